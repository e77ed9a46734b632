/*
 * Holds the arguments of one intercepted createProject call for AspectJ around advice. When the
 * advice proceeds, run invokes the original body with a user, company, form setting and join
 * point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure9 extends AroundClosure {
    public ProjectIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The target comes from run's own args array while the other arguments come from the
        // stored state; the int result is boxed because run must return Object.
        Object[] state = this.state;
        return Conversions.intObject(ProjectIFImpl.createProject_aroundBody8((ProjectIFImpl)args[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]));
    }
}
