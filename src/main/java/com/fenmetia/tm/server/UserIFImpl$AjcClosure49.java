/*
 * Resumes the doChangUserType body for an AspectJ around advice: state holds the values captured
 * at the join point, and run casts and unboxes them into the static body method's arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure49 extends AroundClosure {
    public UserIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.doChangUserType_aroundBody48(
                ajc$this, (Company) state[1], Conversions
                        .intValue(state[2]), Conversions.intValue(state[3]),
                Conversions.intValue(state[4]), (JoinPoint) state[5]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
