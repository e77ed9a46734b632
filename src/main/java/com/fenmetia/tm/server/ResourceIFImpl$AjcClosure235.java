/*
 * Lets around advice proceed into createOBSAllFromLdap_aroundBody234, which takes twelve
 * parameters and returns a boolean; run unpacks them from the saved state and boxes the result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure235 extends AroundClosure {
    public ResourceIFImpl$AjcClosure235(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slots 0 and 1 are both ResourceIFImpl, slots 4 to 6 are unboxed to int, slot 10 to
        // boolean, and slot 11 is the join point.
        return Conversions.booleanObject(ResourceIFImpl.createOBSAllFromLdap_aroundBody234((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (OBSRoot) state[2], (Organization) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (User) state[7], (Map) state[8], (Map) state[9], Conversions.booleanValue(state[10]), (JoinPoint) state[11]));
    }
}
