/*
 * Keeps the arguments of a `doUpdateProjBase` call so that AspectJ around advice can call
 * `UdaIFImpl.doUpdateProjBase_aroundBody204` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure205 extends AroundClosure {

    public UdaIFImpl$AjcClosure205(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to `UdaIFImpl` and passed as the first two arguments. Slots
        // 5 and 6 are unboxed to int, and slot 7 holds the join point, so the array needs eight
        // entries.
        UdaIFImpl.doUpdateProjBase_aroundBody204((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
