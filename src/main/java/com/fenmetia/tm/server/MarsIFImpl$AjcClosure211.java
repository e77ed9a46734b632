/*
 * Captures the arguments of an executeIssueProcessOrAddCounterSign call so around advice can run
 * executeIssueProcessOrAddCounterSign_aroundBody210 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure211 extends AroundClosure {
    public MarsIFImpl$AjcClosure211(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from args[0]; slot 5 is unboxed with Conversions.booleanValue, null
        // giving false, and the boolean result is boxed with booleanObject so run can return it as
        // an Object.
        return Conversions.booleanObject(
                MarsIFImpl.executeIssueProcessOrAddCounterSign_aroundBody210((MarsIFImpl) args[0], (Company) state[1],
                        (User) state[2], (Issue) state[3], (FormSetting) state[4], Conversions.booleanValue(state[5]),
                        (JoinPoint) state[6]));
    }
}
