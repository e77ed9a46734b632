/*
 * AspectJ around-closure through which around advice proceeds into updateSdaSetBase_aroundBody190.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure191 extends AroundClosure {
    public UdaIFImpl$AjcClosure191(Object[] args) {
        super(args);
    }

    /**
     * The target is taken from args[0], and state slots 1 to 5 supply Company, User, SdaSetBase,
     * FormSetting and JoinPoint. The body's outcome is discarded and null returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateSdaSetBase_aroundBody190((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (SdaSetBase) state[3],
                (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
