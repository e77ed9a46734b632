/*
 * Lets AspectJ around advice proceed into the static generateLogMessage body by unpacking sixteen
 * captured values: the instance, company, worksheet, master data, user, resource bundle, strings,
 * flags and an output builder.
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

public class MasterDataIFImpl$AjcClosure7 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 4 and 11 are unboxed with Conversions.booleanValue and slot 9 with intValue. The
        // StringBuilder in slot 14 is passed as the same reference, so anything the body appends
        // stays visible to the holder of that builder, even though run itself returns null.
        MasterDataIFImpl.generateLogMessage_aroundBody6((MasterDataIFImpl) state[0], (Company) state[1], (WorkSheet) state[2], (MasterDataBase) state[3], Conversions.booleanValue(state[4]), (User) state[5], (CtuResourceBundle) state[6], (String) state[7], (String) state[8], Conversions.intValue(state[9]), (String[]) state[10], Conversions.booleanValue(state[11]), (String) state[12], (String) state[13], (StringBuilder) state[14], (JoinPoint) state[15]);
        return null;
    }
}
