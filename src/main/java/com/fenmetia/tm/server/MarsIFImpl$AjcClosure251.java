/*
 * Lets AspectJ around advice proceed into the makeMarsIssueModLogs body with all eight captured
 * state slots.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure251 extends AroundClosure {
    public MarsIFImpl$AjcClosure251(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument comes from captured state, including the receiver in state[0], so the
        // args given to run are ignored; state[6] becomes a boolean.
        MarsIFImpl.makeMarsIssueModLogs_aroundBody250((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Issue)state[3], (Issue)state[4], (String[])state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
        return null;
    }
}
