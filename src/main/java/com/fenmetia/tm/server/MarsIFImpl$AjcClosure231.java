/*
 * Holds an updateIssueActualFinish call so around advice can run
 * updateIssueActualFinish_aroundBody230 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure231 extends AroundClosure {
    public MarsIFImpl$AjcClosure231(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is cast to Issue and slot 3 to Timestamp; run returns null.
        MarsIFImpl.updateIssueActualFinish_aroundBody230((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Issue) state[2], (Timestamp) state[3], (JoinPoint) state[4]);
        return null;
    }
}
