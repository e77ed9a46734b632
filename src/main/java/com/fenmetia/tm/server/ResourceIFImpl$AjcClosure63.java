/*
 * Replays an updateResource4User call through ResourceIFImpl.updateResource4User_aroundBody62 and
 * reads all eight values from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure63 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The slot order must match the body's parameters: two ResourceIFImpl instances, an int
        // unboxed from slot 2, two User values, the FormSetting, a List, then the JoinPoint.
        ResourceIFImpl.updateResource4User_aroundBody62((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], Conversions.intValue(state[2]), (User) state[3], (User) state[4], (FormSetting) state[5], (List) state[6], (JoinPoint) state[7]);
        return null;
    }

    public ResourceIFImpl$AjcClosure63(Object[] args) {
        super(args);
    }
}
