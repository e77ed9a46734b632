/*
 * Replays a call to ResourceIFImpl.sortSkillLevel_aroundBody42 from the argument array kept as
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure43 extends AroundClosure {

    public ResourceIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // All five arguments are read from state slots 0 to 4, in the order of the method's
        // parameters.
        ResourceIFImpl.sortSkillLevel_aroundBody42(
                (ResourceIFImpl) temp[0],
                (List) temp[1],
                (FormSetting) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
