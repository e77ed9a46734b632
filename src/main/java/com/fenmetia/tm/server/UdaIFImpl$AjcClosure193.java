/*
 * AspectJ around-closure through which around advice proceeds into updateSdaSetBase_aroundBody192.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure193 extends AroundClosure {
    public UdaIFImpl$AjcClosure193(Object[] args) {
        super(args);
    }

    /**
     * State slots 0 to 5 give target, Company, User, SdaSetBase, FormSetting and JoinPoint,
     * leaving the args parameter unread. Null is returned because the body returns nothing.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateSdaSetBase_aroundBody192((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (SdaSetBase) state[3], (FormSetting) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
