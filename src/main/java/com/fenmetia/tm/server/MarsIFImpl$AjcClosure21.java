/*
 * Holds the arguments of a createDefaultIssueTypePriority call so around advice can run
 * createDefaultIssueTypePriority_aroundBody20 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.IssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure21 extends AroundClosure {
    public MarsIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from args[0], while the issue type and resource bundle come from the
        // captured state; run returns null.
        MarsIFImpl.createDefaultIssueTypePriority_aroundBody20((MarsIFImpl) args[0], (IssueType) state[1],
                (CtuResourceBundle) state[2], (JoinPoint) state[3]);
        return null;
    }
}
