/*
 * Proceeds into the second issue memo update body, casting receiver, Issue, memo string and join
 * point from state slots 0 to 3 and ignoring run's args.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure447 extends AroundClosure {

    public MarsIFImpl$AjcClosure447(Object[] args) {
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
        ajc$this = (MarsIFImpl) state[0];
        issue = (Issue) state[1];
        ls_memo = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // The body returns nothing, so run yields null.
        ajc$result = null;
        MarsIFImpl.updateIssueMemo_aroundBody446(ajc$this, issue, ls_memo, ajc$this_jp);
        return ajc$result;
    }
}
