/*
 * Replays an updateResource4User call through ResourceIFImpl.updateResource4User_aroundBody68 and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure69 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args, and state slot 1 is unboxed to an int. Slots 2 to 6
        // supply the two users, the FormSetting, the List and the JoinPoint.
        ResourceIFImpl.updateResource4User_aroundBody68((ResourceIFImpl) args[0], Conversions.intValue(state[1]), (User) state[2], (User) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }

    public ResourceIFImpl$AjcClosure69(Object[] args) {
        super(args);
    }
}
