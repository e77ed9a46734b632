/*
 * AspectJ around-closure through which around advice proceeds into addSdaSetDef_aroundBody172 and
 * receives an int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure173 extends AroundClosure {
    public UdaIFImpl$AjcClosure173(Object[] args) {
        super(args);
    }

    /**
     * All five arguments are read from state slots 0 to 4, leaving the args parameter unused. The
     * int result is boxed through Conversions.intObject to satisfy run's Object return type.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.addSdaSetDef_aroundBody172((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
