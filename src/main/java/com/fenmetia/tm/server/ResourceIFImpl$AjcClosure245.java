/*
 * Lets around advice proceed into createOBSAllFromLdap_aroundBody244, reading the target and ten
 * more arguments from the saved state and boxing the boolean result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure245 extends AroundClosure {
    public ResourceIFImpl$AjcClosure245(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Unlike the variants in this package that hold two ResourceIFImpl values, this one has a
        // single target in slot 0, so each later slot is shifted down by one.
        return Conversions.booleanObject(ResourceIFImpl.createOBSAllFromLdap_aroundBody244((ResourceIFImpl) state[0], (OBSRoot) state[1], (Organization) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (User) state[6], (Map) state[7], (Map) state[8], Conversions.booleanValue(state[9]), (JoinPoint) state[10]));
    }
}
