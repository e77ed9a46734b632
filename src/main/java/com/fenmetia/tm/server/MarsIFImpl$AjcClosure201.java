/*
 * Holds the arguments of a resetIssueProcess call so around advice can run
 * resetIssueProcess_aroundBody200 by calling run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure201 extends AroundClosure {
    public MarsIFImpl$AjcClosure201(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiving instance is read from args[0], the array passed to run, while company,
        // user, project and issue come from the captured state.
        MarsIFImpl.resetIssueProcess_aroundBody200((MarsIFImpl) args[0], (Company) state[1], (User) state[2],
                (Project) state[3], (Issue) state[4], (JoinPoint) state[5]);
        // The body returns nothing, so run reports null to its caller.
        return null;
    }
}
