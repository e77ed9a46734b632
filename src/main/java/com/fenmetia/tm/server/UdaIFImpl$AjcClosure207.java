/*
 * Lets AspectJ around advice call `UdaIFImpl.unsetSdaSetFromUdaSet_aroundBody206` through `run`,
 * using the stored state together with the array passed to `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure207 extends AroundClosure {

    public UdaIFImpl$AjcClosure207(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`. The `Company`, `User` and `Project` come from state slots 1
        // to 3, slots 4 and 5 are unboxed to int, and slot 6 is the join point.
        UdaIFImpl.unsetSdaSetFromUdaSet_aroundBody206((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
