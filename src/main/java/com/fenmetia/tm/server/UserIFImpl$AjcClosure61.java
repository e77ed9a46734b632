/*
 * Resumes the changeExtDirectedOrg body for an AspectJ around advice, taking the receiver from the
 * run arguments and the Company, unboxed int, String and JoinPoint from captured state; run
 * returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure61 extends AroundClosure {
    public UserIFImpl$AjcClosure61(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.changeExtDirectedOrg_aroundBody60(
                ajc$this, (Company) state[1], Conversions
                        .intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
