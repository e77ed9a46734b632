/*
 * Lets AspectJ around advice call `UdaIFImpl.enableProjBias_aroundBody234` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure235 extends AroundClosure {

    public UdaIFImpl$AjcClosure235(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to `UdaIFImpl`. `Company`, `Project` and a raw `List`
        // follow, then the join point in slot 5.
        UdaIFImpl.enableProjBias_aroundBody234((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (Project) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
