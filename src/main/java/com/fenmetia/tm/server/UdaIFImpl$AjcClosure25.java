/*
 * Lets AspectJ around advice call `UdaIFImpl.updateUdaDefForMaterial_aroundBody24` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure25 extends AroundClosure {

    public UdaIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`, while `Company`, `User`, `FormSetting` and the join point
        // come from state slots 1 to 4.
        UdaIFImpl.updateUdaDefForMaterial_aroundBody24((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        // The body returns nothing, so `run` hands null back to the advice.
        return null;
    }
}
