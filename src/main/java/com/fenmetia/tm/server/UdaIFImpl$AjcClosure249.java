/*
 * Lets AspectJ around advice call `UdaIFImpl.enableProjBias_aroundBody248` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure249 extends AroundClosure {

    public UdaIFImpl$AjcClosure249(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`. State slots 1 to 3 give `Company`, `Project` and a raw `List`
        // whose elements are not checked here, and slot 4 is the join point.
        UdaIFImpl.enableProjBias_aroundBody248((UdaIFImpl) args[0], (Company) state[1], (Project) state[2], (List) state[3], (JoinPoint) state[4]);
        return null;
    }
}
