/*
 * Holds the arguments of an `updateSdaDef` call in the closure state so that AspectJ around advice
 * can later call `UdaIFImpl.updateSdaDef_aroundBody198` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure199 extends AroundClosure {

    public UdaIFImpl$AjcClosure199(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Each state slot is cast to the parameter type at its position, so the array must be
        // filled in this exact order: receiver, `Company`, `User`, an int that
        // `Conversions.intValue` unboxes from slot 3, then `SdaDef`, `FormSetting` and the join
        // point.
        UdaIFImpl.updateSdaDef_aroundBody198((UdaIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (SdaDef) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
