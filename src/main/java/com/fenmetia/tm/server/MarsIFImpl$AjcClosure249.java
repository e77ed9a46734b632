/*
 * Lets AspectJ around advice proceed into the makeMarsIssueModLogs body using the captured
 * arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure249 extends AroundClosure {
    public MarsIFImpl$AjcClosure249(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0] passed to run, not from state[0], so advice may supply
        // another target; state[6] is unboxed to boolean.
        MarsIFImpl.makeMarsIssueModLogs_aroundBody248((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (Issue)state[3], (Issue)state[4], (String[])state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
        return null;
    }
}
