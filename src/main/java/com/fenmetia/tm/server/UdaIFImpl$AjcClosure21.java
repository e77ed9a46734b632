/*
 * Lets AspectJ around advice call `UdaIFImpl.addUdaDefForMaterial_aroundBody20` through `run` and
 * return its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure21 extends AroundClosure {

    public UdaIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`, while `Company`, `User`, `FormSetting` and the join point are
        // state slots 1 to 4.
        int result = UdaIFImpl.addUdaDefForMaterial_aroundBody20((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        // `run` must return an `Object`, so `Conversions.intObject` boxes the int. For example, a
        // body result of 5 reaches the advice as an `Integer` of 5.
        return Conversions.intObject(result);
    }
}
