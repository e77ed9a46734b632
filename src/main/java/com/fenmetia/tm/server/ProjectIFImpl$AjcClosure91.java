/*
 * Holds the arguments of one intercepted updateEnabledUdasetConstraint call for AspectJ around
 * advice. When the advice proceeds, run invokes the original body with a company, an int, a form
 * setting and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure91 extends AroundClosure {
    public ProjectIFImpl$AjcClosure91(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The target is read from run's args parameter, while the remaining arguments come from
        // the stored state; the body is void, so null is returned.
        Object[] state = this.state;
        ProjectIFImpl.updateEnabledUdasetConstraint_aroundBody90((ProjectIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (FormSetting)state[3], (JoinPoint)state[4]);
        return null;
    }
}
