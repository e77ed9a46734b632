/*
 * AspectJ around-closure through which around advice proceeds into deleteSdaSetDef_aroundBody178.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure179 extends AroundClosure {
    public UdaIFImpl$AjcClosure179(Object[] args) {
        super(args);
    }

    /**
     * The target comes from args[0], while Company, User, FormSetting and JoinPoint are read from
     * state slots 1 to 4. The method always returns null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteSdaSetDef_aroundBody178((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
