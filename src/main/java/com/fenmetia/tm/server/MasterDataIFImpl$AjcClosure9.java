/*
 * Lets AspectJ around advice proceed into the static generateLogMessage body by unpacking
 * seventeen captured values. Two MasterDataIFImpl references come first, followed by company,
 * worksheet, master data, user, bundle, strings, flags and an output builder.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MasterDataIFImpl$AjcClosure9 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every index is one higher than in the sixteen-slot variant. Slots 5 and 12 are booleans,
        // slot 10 is an int, and the StringBuilder in slot 15 is shared by reference with whoever
        // supplied it.
        MasterDataIFImpl.generateLogMessage_aroundBody8((MasterDataIFImpl) state[0], (MasterDataIFImpl) state[1], (Company) state[2], (WorkSheet) state[3], (MasterDataBase) state[4], Conversions.booleanValue(state[5]), (User) state[6], (CtuResourceBundle) state[7], (String) state[8], (String) state[9], Conversions.intValue(state[10]), (String[]) state[11], Conversions.booleanValue(state[12]), (String) state[13], (String) state[14], (StringBuilder) state[15], (JoinPoint) state[16]);
        return null;
    }
}
