/*
 * Continues an advised call into the second issue actual-finish body: run casts five state slots
 * in order (receiver, target, Issue, Timestamp, join point) and invokes the static method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure417 extends AroundClosure {

    public MarsIFImpl$AjcClosure417(Object[] args) {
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
        // Nothing comes back from the body, so the advice always receives null from run.
        ajc$result = null;
        MarsIFImpl.updateIssueActualFinish_aroundBody416(ajc$this, target, issue, at, ajc$this_jp);
        return ajc$result;
    }
}
