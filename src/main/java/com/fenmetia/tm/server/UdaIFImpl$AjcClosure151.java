/*
 * AspectJ around-closure that lets around advice proceed into doDeleteUdaDef_aroundBody150, using
 * the arguments captured in its state array when it was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure151 extends AroundClosure {
    public UdaIFImpl$AjcClosure151(Object[] args) {
        super(args);
    }

    /**
     * The first two slots are both cast to UdaIFImpl, and slots 5 and 6 are boxed ints that
     * Conversions.intValue unboxes. Null is returned because the body's result is not kept.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.doDeleteUdaDef_aroundBody150((UdaIFImpl) state[0], (UdaIFImpl) state[1],
                (Company) state[2], (User) state[3], (Project) state[4],
                Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
