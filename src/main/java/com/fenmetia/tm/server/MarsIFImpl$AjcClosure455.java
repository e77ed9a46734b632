/*
 * Proceeds into another actual-finish update body, this time casting the receiver, Issue,
 * Timestamp and join point all from state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure455 extends AroundClosure {

    public MarsIFImpl$AjcClosure455(Object[] args) {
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
        ajc$this = (MarsIFImpl) state[0];
        issue = (Issue) state[1];
        at = (Timestamp) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // Null is returned because the body produces no value; any unchecked exception from the
        // body propagates, since run catches nothing.
        ajc$result = null;
        MarsIFImpl.updateIssueActualFinish_aroundBody454(ajc$this, issue, at, ajc$this_jp);
        return ajc$result;
    }
}
