/*
 * AspectJ around-closure that proceeds into setIssueArchivedFlag_aroundBody856 and returns
 * whatever that body produces.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure857 extends AroundClosure {

    public MarsIFImpl$AjcClosure857(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Every argument, receiver included, is read from captured state: company, user, resource
        // bundle, raw List, boxed Boolean, a ValidationException and the join point follow the
        // receiver in that order.
        return MarsIFImpl.setIssueArchivedFlag_aroundBody856((MarsIFImpl) state[0], (Company) state[1], (User) state[2], (CtuResourceBundle) state[3], (List) state[4], (Boolean) state[5], (ValidationException) state[6], (JoinPoint) state[7]);
    }
}
