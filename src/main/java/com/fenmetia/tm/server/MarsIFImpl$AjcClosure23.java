/*
 * Holds the arguments of a createDefaultIssueTypePriority call so around advice can run
 * createDefaultIssueTypePriority_aroundBody22 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.IssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure23 extends AroundClosure {
    public MarsIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All values, the instance at slot 0 included, come from the captured state, so args is
        // not read; run returns null.
        MarsIFImpl.createDefaultIssueTypePriority_aroundBody22((MarsIFImpl) state[0], (IssueType) state[1],
                (CtuResourceBundle) state[2], (JoinPoint) state[3]);
        return null;
    }
}
