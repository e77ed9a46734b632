/*
 * AspectJ around-closure through which around advice proceeds into addUdaDefForIssue_aroundBody18
 * and receives an int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure19 extends AroundClosure {
    public UdaIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    /**
     * All arguments are read from state slots 0 to 4, so args goes unused. The int result is boxed
     * by Conversions.intObject because run must return Object.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.addUdaDefForIssue_aroundBody18((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
