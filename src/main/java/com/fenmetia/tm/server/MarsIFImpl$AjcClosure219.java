/*
 * Holds the arguments of a resetIssueProcess call so around advice can run
 * resetIssueProcess_aroundBody218 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure219 extends AroundClosure {
    public MarsIFImpl$AjcClosure219(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State must hold seven entries: two MarsIFImpl values, company, user, project, issue and
        // the JoinPoint; run returns null.
        MarsIFImpl.resetIssueProcess_aroundBody218((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Company) state[2], (User) state[3], (Project) state[4], (Issue) state[5], (JoinPoint) state[6]);
        return null;
    }
}
