/*
 * Holds the arguments of a batchUpdateMarsAction call so around advice can run
 * batchUpdateMarsAction_aroundBody242 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure243 extends AroundClosure {
    public MarsIFImpl$AjcClosure243(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, slot 0 included, comes from state, so args is not read; the result is
        // returned as is.
        return MarsIFImpl.batchUpdateMarsAction_aroundBody242((MarsIFImpl) state[0], (Company) state[1],
                (User) state[2], (List) state[3], (JoinPoint) state[4]);
    }
}
