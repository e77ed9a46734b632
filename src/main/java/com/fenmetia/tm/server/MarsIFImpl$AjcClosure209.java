/*
 * Captures the arguments of an executeIssueProcessAction call so around advice can run
 * executeIssueProcessAction_aroundBody208 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure209 extends AroundClosure {
    public MarsIFImpl$AjcClosure209(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State must hold ten entries in this order: two MarsIFImpl values, company, user, issue,
        // form setting, two ints, a boolean and the JoinPoint; a wrong type in any slot throws
        // ClassCastException.
        MarsIFImpl.executeIssueProcessAction_aroundBody208((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Company) state[2], (User) state[3], (Issue) state[4], (FormSetting) state[5], Conversions.intValue(state[6]),
                Conversions.intValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
