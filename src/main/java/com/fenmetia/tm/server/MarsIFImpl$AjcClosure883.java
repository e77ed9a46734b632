/*
 * AspectJ around-closure that proceeds into updateIssueSignature_aroundBody882 and hands that
 * body's result back to the advice as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure883 extends AroundClosure {

    public MarsIFImpl$AjcClosure883(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Every argument is read from captured state: the receiver, then Company, User, Issue, a
        // boxed int, an InputStream and the join point.
        return MarsIFImpl.updateIssueSignature_aroundBody882((MarsIFImpl) state[0], (Company) state[1], (User) state[2], (Issue) state[3], Conversions.intValue(state[4]), (InputStream) state[5], (JoinPoint) state[6]);
    }
}
