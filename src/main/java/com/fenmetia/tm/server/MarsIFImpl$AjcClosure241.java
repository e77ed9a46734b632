/*
 * Holds the arguments of a batchUpdateMarsAction call so around advice can run
 * batchUpdateMarsAction_aroundBody240 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure241 extends AroundClosure {
    public MarsIFImpl$AjcClosure241(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from args[0], company, user and the raw List from state; the result
        // is returned as is.
        return MarsIFImpl.batchUpdateMarsAction_aroundBody240((MarsIFImpl) args[0], (Company) state[1], (User) state[2],
                (List) state[3], (JoinPoint) state[4]);
    }
}
