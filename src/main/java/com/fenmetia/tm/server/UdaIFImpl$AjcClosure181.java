/*
 * AspectJ around-closure through which around advice proceeds into deleteSdaSetDef_aroundBody180.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure181 extends AroundClosure {
    public UdaIFImpl$AjcClosure181(Object[] args) {
        super(args);
    }

    /**
     * Every argument comes from state slots 0 to 4: target, Company, User, FormSetting, JoinPoint.
     * The args parameter is unused, and the result is null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetDef_aroundBody180((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
