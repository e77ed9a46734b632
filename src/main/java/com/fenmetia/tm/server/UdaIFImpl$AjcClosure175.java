/*
 * AspectJ around-closure through which around advice proceeds into updateSdaSetDef_aroundBody174.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure175 extends AroundClosure {
    public UdaIFImpl$AjcClosure175(Object[] args) {
        super(args);
    }

    /**
     * The target is taken from args[0], and Company, User, FormSetting and JoinPoint come from
     * state slots 1 to 4. Null is returned since the body returns nothing.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateSdaSetDef_aroundBody174((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
