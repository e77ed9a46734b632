/*
 * Replays a call to ResourceIFImpl.createSkillLevel_aroundBody4 with a FormSetting, Company and
 * User, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure5 extends AroundClosure {

    public ResourceIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is ajcArgs[0], the array passed to run; the other four values come from
        // state slots 1 to 4.
        ResourceIFImpl.createSkillLevel_aroundBody4(
                (ResourceIFImpl) ajcArgs[0],
                (FormSetting) temp[1],
                (Company) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
