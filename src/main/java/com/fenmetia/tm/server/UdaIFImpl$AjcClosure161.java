/*
 * AspectJ around-closure through which around advice proceeds into
 * deleteAggregatedUda_aroundBody160, with every argument taken from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure161 extends AroundClosure {
    public UdaIFImpl$AjcClosure161(Object[] args) {
        super(args);
    }

    /**
     * Slots 0 to 5 give target, Company, User, Project, a raw List and JoinPoint in that order.
     * The args parameter is ignored and null is returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteAggregatedUda_aroundBody160((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (Project) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
