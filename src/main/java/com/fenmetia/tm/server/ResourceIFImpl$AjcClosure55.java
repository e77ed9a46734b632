/*
 * Holds the arguments of an updateResource4User call and replays them through
 * ResourceIFImpl.updateResource4User_aroundBody54 when run is invoked.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure55 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold ResourceIFImpl instances, and slot 2 is unboxed to an int. The
        // body returns nothing, so run gives null.
        ResourceIFImpl.updateResource4User_aroundBody54((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], Conversions.intValue(state[2]), (User) state[3], (User) state[4], (FormSetting) state[5], (List) state[6], (JoinPoint) state[7]);
        return null;
    }

    public ResourceIFImpl$AjcClosure55(Object[] args) {
        super(args);
    }
}
