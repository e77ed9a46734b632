/*
 * AspectJ around-closure that proceeds into updateIssueSignature_aroundBody880 and returns that
 * body's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure881 extends AroundClosure {

    public MarsIFImpl$AjcClosure881(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's argument array; state supplies the Company, User and
        // Issue, an int unboxed by Conversions.intValue, an InputStream and the join point.
        return MarsIFImpl.updateIssueSignature_aroundBody880((MarsIFImpl) args[0], (Company) state[1], (User) state[2], (Issue) state[3], Conversions.intValue(state[4]), (InputStream) state[5], (JoinPoint) state[6]);
    }
}
