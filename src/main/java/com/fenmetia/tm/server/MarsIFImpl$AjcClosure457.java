/*
 * Continues into a memo update body that takes both receiver and target: run casts five state
 * slots (receiver, target, Issue, memo string, join point) and forwards them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure457 extends AroundClosure {

    public MarsIFImpl$AjcClosure457(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        Issue issue;
        String ls_memo;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        issue = (Issue) state[2];
        ls_memo = (String) state[3];
        ajc$this_jp = (JoinPoint) state[4];
        // No return value exists, so the advice receives null.
        ajc$result = null;
        MarsIFImpl.updateIssueMemo_aroundBody456(ajc$this, target, issue, ls_memo, ajc$this_jp);
        return ajc$result;
    }
}
