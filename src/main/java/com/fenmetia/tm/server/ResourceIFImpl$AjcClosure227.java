/*
 * Lets around advice proceed into createTimeCodeForWizard_aroundBody226, returning null since the
 * body yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure227 extends AroundClosure {
    public ResourceIFImpl$AjcClosure227(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target comes from run's args[0]; the company, form setting, user and join point come
        // from state slots 1 to 4.
        ResourceIFImpl.createTimeCodeForWizard_aroundBody226((ResourceIFImpl) args[0], (Company) state[1], (FormSetting) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }
}
