/*
 * Lets around advice proceed into createOBSAllFromLdap_aroundBody242, which returns a boolean; the
 * target comes from run's args[0] and the other ten arguments from state slots 1 to 10.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure243 extends AroundClosure {
    public ResourceIFImpl$AjcClosure243(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // State slot 0 is not read, and slots 3 to 5 become ints and slot 9 a boolean before the
        // call.
        return Conversions.booleanObject(ResourceIFImpl.createOBSAllFromLdap_aroundBody242((ResourceIFImpl) args[0], (OBSRoot) state[1], (Organization) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (User) state[6], (Map) state[7], (Map) state[8], Conversions.booleanValue(state[9]), (JoinPoint) state[10]));
    }
}
