/*
 * Invokes createDefaultIssueTypePriority_aroundBody54 for an IssueType and a CtuResourceBundle
 * held in state, then returns null since no result is taken from the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.IssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure55 extends AroundClosure {

    public MarsIFImpl$AjcClosure55(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slots 0 and 1 must be MarsIFImpl, slot 2 IssueType, slot 3 the bundle and slot 4 the
        // JoinPoint.
        MarsIFImpl.createDefaultIssueTypePriority_aroundBody54((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(IssueType)this.state[2],(CtuResourceBundle)this.state[3],(JoinPoint)this.state[4]);
        return null;
    }
}
