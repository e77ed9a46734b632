/*
 * Lets AspectJ around advice call `UdaIFImpl.unsetSdaSetFromUdaSet_aroundBody208` through `run`,
 * with the receiver and all other arguments read from the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure209 extends AroundClosure {

    public UdaIFImpl$AjcClosure209(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold seven entries in this order: receiver, `Company`, `User`, `Project`,
        // two boxed ints that `Conversions.intValue` unboxes, then the join point.
        UdaIFImpl.unsetSdaSetFromUdaSet_aroundBody208((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
