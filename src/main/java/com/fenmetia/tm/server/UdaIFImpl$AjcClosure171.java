/*
 * AspectJ around-closure through which around advice proceeds into addSdaSetDef_aroundBody170 and
 * receives an int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure171 extends AroundClosure {
    public UdaIFImpl$AjcClosure171(Object[] args) {
        super(args);
    }

    /**
     * The target comes from args[0] while state slots 1 to 4 give Company, User, FormSetting and
     * JoinPoint. Conversions.intObject boxes the int so run can return it as Object.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.addSdaSetDef_aroundBody170((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
