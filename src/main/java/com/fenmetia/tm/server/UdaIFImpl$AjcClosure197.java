/*
 * AspectJ around-closure through which around advice proceeds into updateSdaDef_aroundBody196.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure197 extends AroundClosure {
    public UdaIFImpl$AjcClosure197(Object[] args) {
        super(args);
    }

    /**
     * The target is read from args[0], and state slot 0 is skipped. Slot 3 is a boxed int unboxed
     * via Conversions.intValue, between the User and the SdaDef. Null is returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateSdaDef_aroundBody196((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], Conversions.intValue(state[3]),
                (SdaDef) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
