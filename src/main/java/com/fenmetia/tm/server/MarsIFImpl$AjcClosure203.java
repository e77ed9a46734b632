/*
 * Holds the arguments of a resetIssueProcess call so around advice can run
 * resetIssueProcess_aroundBody202 by calling run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure203 extends AroundClosure {
    public MarsIFImpl$AjcClosure203(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, including the instance at slot 0, comes from the state captured at
        // construction, so the args given to run are not read.
        MarsIFImpl.resetIssueProcess_aroundBody202((MarsIFImpl) state[0], (Company) state[1], (User) state[2],
                (Project) state[3], (Issue) state[4], (JoinPoint) state[5]);
        return null;
    }
}
