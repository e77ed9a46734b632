/*
 * Resumes updateIssueType_aroundBody342 for around advice with an IssueType and a join point from
 * state slots 1 and 2, returning its int boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.IssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure343 extends AroundClosure {

    public MarsIFImpl$AjcClosure343(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from the run arguments rather than state.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        IssueType arg1 = (IssueType) state[1];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[2];
        return Conversions.intObject(MarsIFImpl.updateIssueType_aroundBody342(ajc$this, arg1, ajc$tjp$0));
    }
}
