/*
 * AspectJ around-closure through which around advice proceeds into updateSdaSetDef_aroundBody176.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure177 extends AroundClosure {
    public UdaIFImpl$AjcClosure177(Object[] args) {
        super(args);
    }

    /**
     * State slots 0 to 4 hold target, Company, User, FormSetting and JoinPoint in order. The args
     * array goes unread, and the method always returns null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateSdaSetDef_aroundBody176((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
