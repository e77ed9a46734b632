/*
 * Captures the arguments of an executeIssueProcessAction call so around advice can run
 * executeIssueProcessAction_aroundBody206 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure207 extends AroundClosure {
    public MarsIFImpl$AjcClosure207(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All nine values come from state, so args is not read; slots 5 and 6 unbox to int and
        // slot 7 to boolean, with null giving 0 or false, and run returns null.
        MarsIFImpl.executeIssueProcessAction_aroundBody206((MarsIFImpl) state[0], (Company) state[1], (User) state[2],
                (Issue) state[3], (FormSetting) state[4], Conversions.intValue(state[5]),
                Conversions.intValue(state[6]), Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
        return null;
    }
}
