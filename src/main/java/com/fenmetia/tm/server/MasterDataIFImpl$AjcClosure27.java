/*
 * AspectJ around closure: when advice proceeds, run replays importMasterDataFromExcel_aroundBody26
 * using only the ten-slot state array captured by the constructor, and returns null because that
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
public class MasterDataIFImpl$AjcClosure27 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is fixed: two MasterDataIFImpl references, Company, User, WorkSheet, File,
        // CtuResourceBundle, a boxed boolean unboxed by Conversions, ValidationException, then the
        // join point; any slot of another type makes its cast throw ClassCastException.
        MasterDataIFImpl.importMasterDataFromExcel_aroundBody26((MasterDataIFImpl)state[0],(MasterDataIFImpl)state[1],(Company)state[2],(User)state[3],(WorkSheet)state[4],(File)state[5],(CtuResourceBundle)state[6],Conversions.booleanValue(state[7]),(ValidationException)state[8],(JoinPoint)state[9]);
        return null;
    }
}
