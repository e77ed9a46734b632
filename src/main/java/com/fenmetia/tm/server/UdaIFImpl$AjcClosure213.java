/*
 * Lets AspectJ around advice call `UdaIFImpl.doUpdateProjBase_aroundBody212` through `run`, taking
 * every value from the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure213 extends AroundClosure {

    public UdaIFImpl$AjcClosure213(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 supplies the receiver. Slots 4 and 5 must hold boxed numbers for
        // `Conversions.intValue` to turn into the two int arguments.
        UdaIFImpl.doUpdateProjBase_aroundBody212((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
