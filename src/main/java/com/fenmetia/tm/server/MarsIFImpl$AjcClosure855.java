/*
 * AspectJ around-closure that proceeds into setIssueArchivedFlag_aroundBody854 and passes that
 * body's result back to the advice unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure855 extends AroundClosure {

    public MarsIFImpl$AjcClosure855(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's argument array; state supplies company, user, resource
        // bundle, a raw List, a Boolean kept boxed, a ValidationException and the join point, in
        // that fixed order.
        return MarsIFImpl.setIssueArchivedFlag_aroundBody854((MarsIFImpl) args[0], (Company) state[1], (User) state[2], (CtuResourceBundle) state[3], (List) state[4], (Boolean) state[5], (ValidationException) state[6], (JoinPoint) state[7]);
    }
}
