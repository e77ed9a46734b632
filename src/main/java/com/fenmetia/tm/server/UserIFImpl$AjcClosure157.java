/*
 * Proceeds into doSetDefaultDocServer_aroundBody156 and boxes its boolean result, since run must
 * return an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure157 extends AroundClosure {
    public UserIFImpl$AjcClosure157(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The receiver comes from argsToLift[0], the array passed to run, while the company,
        // string and join point come from saved state.
        Object result = Conversions.booleanObject(UserIFImpl.doSetDefaultDocServer_aroundBody156((UserIFImpl)argsToLift[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]));
        return result;
    }
}
