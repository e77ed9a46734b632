/*
 * Proceeds into the issue memo update body; run uses its own first argument as receiver and pulls
 * the issue, memo text and join point from state slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure445 extends AroundClosure {

    public MarsIFImpl$AjcClosure445(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        Issue issue;
        String ls_memo;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) args[0];
        issue = (Issue) state[1];
        ls_memo = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // Null is returned because the body is void.
        ajc$result = null;
        MarsIFImpl.updateIssueMemo_aroundBody444(ajc$this, issue, ls_memo, ajc$this_jp);
        return ajc$result;
    }
}
