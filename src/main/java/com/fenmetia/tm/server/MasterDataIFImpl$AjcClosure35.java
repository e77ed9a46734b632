/*
 * AspectJ around closure: when advice proceeds, run replays importMasterDataFromExcel_aroundBody34
 * using only the nine-slot state array captured by the constructor, and returns null because that
 * body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure35 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the MasterDataIFImpl instance, followed by Company, User, WorkSheet, File,
        // CtuResourceBundle, a boxed boolean unboxed by Conversions, ValidationException and
        // finally the join point in slot 8.
        MasterDataIFImpl.importMasterDataFromExcel_aroundBody34((MasterDataIFImpl)state[0],(Company)state[1],(User)state[2],(WorkSheet)state[3],(File)state[4],(CtuResourceBundle)state[5],Conversions.booleanValue(state[6]),(ValidationException)state[7],(JoinPoint)state[8]);
        return null;
    }
}
