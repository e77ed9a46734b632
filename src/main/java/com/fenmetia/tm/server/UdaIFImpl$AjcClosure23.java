/*
 * Lets AspectJ around advice call `UdaIFImpl.addUdaDefForMaterial_aroundBody22` through `run` and
 * pass back its int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure23 extends AroundClosure {

    public UdaIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument, including the receiver in slot 0, is read from state.
        int result = UdaIFImpl.addUdaDefForMaterial_aroundBody22((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        // `Conversions.intObject` boxes the int because `run` returns `Object`. For example, a
        // result of 0 reaches the advice as an `Integer` of 0.
        return Conversions.intObject(result);
    }
}
