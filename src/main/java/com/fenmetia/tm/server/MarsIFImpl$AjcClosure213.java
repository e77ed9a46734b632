/*
 * Captures the arguments of an executeIssueProcessOrAddCounterSign call so around advice can run
 * executeIssueProcessOrAddCounterSign_aroundBody212 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure213 extends AroundClosure {
    public MarsIFImpl$AjcClosure213(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All seven values, the instance at slot 0 included, come from state; slot 5 unboxes to
        // boolean and the boolean result is boxed again for the Object return.
        return Conversions.booleanObject(
                MarsIFImpl.executeIssueProcessOrAddCounterSign_aroundBody212((MarsIFImpl) state[0], (Company) state[1],
                        (User) state[2], (Issue) state[3], (FormSetting) state[4], Conversions.booleanValue(state[5]),
                        (JoinPoint) state[6]));
    }
}
