/*
 * Lets around advice proceed into createTimeCodeForWizard_aroundBody228, unpacking the target and
 * the remaining arguments from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure229 extends AroundClosure {
    public ResourceIFImpl$AjcClosure229(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot order must match the body's parameters, and a mismatched slot makes its cast throw
        // ClassCastException.
        ResourceIFImpl.createTimeCodeForWizard_aroundBody228((ResourceIFImpl) state[0], (Company) state[1], (FormSetting) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }
}
