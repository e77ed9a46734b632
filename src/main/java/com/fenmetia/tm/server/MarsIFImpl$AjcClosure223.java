/*
 * Captures the arguments of a makeMarsIssueModLogs call so around advice can run
 * makeMarsIssueModLogs_aroundBody222 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure223 extends AroundClosure {
    public MarsIFImpl$AjcClosure223(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 4 and 5 are both cast to Issue and slot 6 to String[]; slot 7 unboxes to boolean,
        // with null giving false, and run returns null.
        MarsIFImpl.makeMarsIssueModLogs_aroundBody222((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Company) state[2], (User) state[3], (Issue) state[4], (Issue) state[5],
                (String[]) state[6], Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
        return null;
    }
}
