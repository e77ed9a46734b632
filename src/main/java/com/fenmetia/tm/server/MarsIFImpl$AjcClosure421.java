/*
 * Runs the third issue actual-finish body on behalf of around advice, rebuilding its five
 * arguments from the state array captured when the closure was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure421 extends AroundClosure {

    public MarsIFImpl$AjcClosure421(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        Issue issue;
        Timestamp at;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        issue = (Issue) state[2];
        at = (Timestamp) state[3];
        ajc$this_jp = (JoinPoint) state[4];
        // The body is void, so null is what proceed sees from this closure.
        ajc$result = null;
        MarsIFImpl.updateIssueActualFinish_aroundBody420(ajc$this, target, issue, at, ajc$this_jp);
        return ajc$result;
    }
}
