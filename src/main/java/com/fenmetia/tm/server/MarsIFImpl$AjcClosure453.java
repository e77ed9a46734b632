/*
 * Proceeds into an actual-finish update body that takes no separate target: the receiver comes
 * from run's args, the Issue and Timestamp from state slots 1 and 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure453 extends AroundClosure {

    public MarsIFImpl$AjcClosure453(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        Issue issue;
        Timestamp at;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) args[0];
        issue = (Issue) state[1];
        at = (Timestamp) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // The body returns nothing, so run hands null back to the advice.
        ajc$result = null;
        MarsIFImpl.updateIssueActualFinish_aroundBody452(ajc$this, issue, at, ajc$this_jp);
        return ajc$result;
    }
}
