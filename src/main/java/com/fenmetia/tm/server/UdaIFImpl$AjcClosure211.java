/*
 * Lets AspectJ around advice call `UdaIFImpl.doUpdateProjBase_aroundBody210` through `run` with a
 * receiver and stored arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure211 extends AroundClosure {

    public UdaIFImpl$AjcClosure211(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from `args[0]`. State slots 1 to 3 give `Company`, `User` and
        // `Project`, slots 4 and 5 are unboxed to int, and slot 6 is the join point.
        UdaIFImpl.doUpdateProjBase_aroundBody210((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
