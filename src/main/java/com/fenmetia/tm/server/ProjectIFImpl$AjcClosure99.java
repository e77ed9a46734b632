/*
 * Holds the arguments of one intercepted updateProjProcess call for AspectJ around advice. When
 * the advice proceeds, run invokes the original body with a company, form setting, user, project
 * and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure99 extends AroundClosure {
    public ProjectIFImpl$AjcClosure99(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The target is read from run's args parameter and the other five values from the stored
        // state; the body is void, so null is returned.
        Object[] state = this.state;
        ProjectIFImpl.updateProjProcess_aroundBody98((ProjectIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (User)state[3], (Project)state[4], (JoinPoint)state[5]);
        return null;
    }
}
