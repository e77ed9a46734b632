/*
 * AspectJ around-closure through which around advice proceeds into addUdaDefForIssue_aroundBody16
 * and receives an int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure17 extends AroundClosure {
    public UdaIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    /**
     * The target is read from args[0], and Company, User, FormSetting and JoinPoint from state
     * slots 1 to 4. The int result is boxed by Conversions.intObject for the Object return.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.addUdaDefForIssue_aroundBody16((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
