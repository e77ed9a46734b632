/*
 * Lets around advice resume enableDocFlow: the constructor stores the call's values in the closure
 * state, and run replays them into the static body method, which returns nothing, so run hands
 * null back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure229 extends AroundClosure {

    public DocIFImpl$AjcClosure229(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The values sit in state in body order: the DocIFImpl receiver, then the User, two ints
        // unboxed through Conversions, and the JoinPoint last, at index 4.
        DocIFImpl.enableDocFlow_aroundBody228((DocIFImpl)state[0], (User)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
