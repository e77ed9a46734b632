/*
 * Lets around advice resume executeIssueProcessOrAddCounterSign_aroundBody966 through proceed,
 * passing captured state: two MarsIFImpl slots, Company, User, Issue, FormSetting, a boxed boolean
 * and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure967 extends AroundClosure {
    public MarsIFImpl$AjcClosure967(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Slot 6 is unboxed to boolean for the call, and the body's boolean result is boxed again
        // with Conversions.booleanObject for run's Object return.
        return Conversions.booleanObject(MarsIFImpl.executeIssueProcessOrAddCounterSign_aroundBody966((MarsIFImpl)ajc$state[0], (MarsIFImpl)ajc$state[1], (Company)ajc$state[2], (User)ajc$state[3], (Issue)ajc$state[4], (FormSetting)ajc$state[5], Conversions.booleanValue(ajc$state[6]), (JoinPoint)ajc$state[7]));
    }
}
