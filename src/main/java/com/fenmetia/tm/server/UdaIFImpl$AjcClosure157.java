/*
 * AspectJ around-closure that lets around advice proceed into doDeleteUdaDef_aroundBody156, using
 * the arguments captured in its state array when it was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure157 extends AroundClosure {
    public UdaIFImpl$AjcClosure157(Object[] args) {
        super(args);
    }

    /**
     * State slots 0 and 1 are both cast to UdaIFImpl, slots 5 and 6 are boxed ints unboxed through
     * Conversions, and the method returns null since nothing comes back.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.doDeleteUdaDef_aroundBody156((UdaIFImpl) state[0], (UdaIFImpl) state[1],
                (Company) state[2], (User) state[3], (Project) state[4],
                Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
