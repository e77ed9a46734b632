/*
 * Proceeds into doSetDefaultDocServer_aroundBody158, reading the receiver and all arguments from
 * saved state, and boxes its boolean result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure159 extends AroundClosure {
    public UserIFImpl$AjcClosure159(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // Slots 1 to 3 must hold a Company, a String and a JoinPoint in that order.
        Object result = Conversions.booleanObject(UserIFImpl.doSetDefaultDocServer_aroundBody158((UserIFImpl)state[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]));
        return result;
    }
}
