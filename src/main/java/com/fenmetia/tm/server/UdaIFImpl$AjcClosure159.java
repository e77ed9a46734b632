/*
 * AspectJ around-closure through which around advice proceeds into
 * deleteAggregatedUda_aroundBody158.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure159 extends AroundClosure {
    public UdaIFImpl$AjcClosure159(Object[] args) {
        super(args);
    }

    /**
     * The target comes from args[0]. State slots 1 to 5 supply Company, User, Project, a raw List
     * and the JoinPoint, and slot 0 is skipped. The result is null.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteAggregatedUda_aroundBody158((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (Project) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
