/*
 * Captures the arguments of an executeIssueProcessOrAddCounterSign call so around advice can run
 * executeIssueProcessOrAddCounterSign_aroundBody224 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure225 extends AroundClosure {
    public MarsIFImpl$AjcClosure225(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds eight entries, starting with two MarsIFImpl values; slot 6 unboxes to
        // boolean, with null giving false, and the boolean result is boxed for the Object return.
        return Conversions.booleanObject(
                MarsIFImpl.executeIssueProcessOrAddCounterSign_aroundBody224((MarsIFImpl) state[0],
                        (MarsIFImpl) state[1], (Company) state[2], (User) state[3], (Issue) state[4],
                        (FormSetting) state[5], Conversions.booleanValue(state[6]), (JoinPoint) state[7]));
    }
}
