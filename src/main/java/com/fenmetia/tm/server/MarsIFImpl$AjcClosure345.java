/*
 * Replays updateIssueType_aroundBody344 from a receiver, an IssueType and a join point held in
 * state slots 0 to 2, for around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.IssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure345 extends AroundClosure {

    public MarsIFImpl$AjcClosure345(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        IssueType arg0 = (IssueType) state[1];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[2];
        // The body's int result is wrapped in an Integer to fit the Object return type.
        return Conversions.intObject(MarsIFImpl.updateIssueType_aroundBody344(ajc$this, arg0, ajc$tjp$0));
    }
}
