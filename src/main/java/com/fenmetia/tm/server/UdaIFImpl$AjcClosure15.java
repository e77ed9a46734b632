/*
 * AspectJ around-closure through which around advice proceeds into
 * updateUdaDefForIssue_aroundBody14, using arguments captured in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure15 extends AroundClosure {
    public UdaIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    /**
     * Slots 0 to 4 map in order to target, Company, User, FormSetting and JoinPoint. The args
     * parameter goes unread, and the result is always null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.updateUdaDefForIssue_aroundBody14((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
