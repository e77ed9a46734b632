/*
 * Replays a call to ResourceIFImpl.updateResourceCategory_aroundBody32 with a FormSetting,
 * Company, User and JoinPoint, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure33 extends AroundClosure {

    public ResourceIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Every argument, including the receiver in slot 0, is taken from the state array the
        // constructor stored.
        ResourceIFImpl.updateResourceCategory_aroundBody32(
                (ResourceIFImpl) temp[0],
                (FormSetting) temp[1],
                (Company) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
