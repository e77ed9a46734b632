/*
 * Lets around advice proceed into deleteResource_aroundBody22, reading the target and all
 * arguments from saved state and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure23 extends AroundClosure {
    public ResourceIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Here the form setting sits in slot 1 and the company in slot 2, matching the body's
        // parameter order.
        ResourceIFImpl.deleteResource_aroundBody22((ResourceIFImpl) state[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }
}
