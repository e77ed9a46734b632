/*
 * Replays a call to ResourceIFImpl.sortSkillLevel_aroundBody40 with a List, a FormSetting and a
 * User, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure41 extends AroundClosure {

    public ResourceIFImpl$AjcClosure41(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver comes from ajcArgs[0]; the List in slot 1 is cast as a raw List, so its
        // elements are not type-checked here.
        ResourceIFImpl.sortSkillLevel_aroundBody40(
                (ResourceIFImpl) ajcArgs[0],
                (List) temp[1],
                (FormSetting) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
