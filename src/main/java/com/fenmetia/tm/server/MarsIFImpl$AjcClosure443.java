/*
 * Continues into the second issue solution update body, with the receiver, Issue, solution string
 * and join point all read from state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure443 extends AroundClosure {

    public MarsIFImpl$AjcClosure443(Object[] args) {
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
        ajc$this = (MarsIFImpl) state[0];
        issue = (Issue) state[1];
        ls_solution = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // The void body leaves run returning null to the advice.
        ajc$result = null;
        MarsIFImpl.updateIssueSolution_aroundBody442(ajc$this, issue, ls_solution, ajc$this_jp);
        return ajc$result;
    }
}
