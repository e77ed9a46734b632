/*
 * Lets around advice proceed into deleteResource_aroundBody20, taking the target from run's
 * args[0] and the other four arguments from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure21 extends AroundClosure {
    public ResourceIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ResourceIFImpl.deleteResource_aroundBody20((ResourceIFImpl) args[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (JoinPoint) state[4]);
        // The body is void, so null goes back to the advice.
        return null;
    }
}
