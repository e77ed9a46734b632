/*
 * Continues into the issue solution update body: the receiver comes from run's args, the issue and
 * solution text from state slots 1 and 2, and the join point from slot 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure441 extends AroundClosure {

    public MarsIFImpl$AjcClosure441(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        Issue issue;
        String ls_solution;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) args[0];
        issue = (Issue) state[1];
        ls_solution = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // Always null, since the body is void.
        ajc$result = null;
        MarsIFImpl.updateIssueSolution_aroundBody440(ajc$this, issue, ls_solution, ajc$this_jp);
        return ajc$result;
    }
}
