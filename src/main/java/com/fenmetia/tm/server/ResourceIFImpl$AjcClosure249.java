/*
 * Lets around advice proceed into createPersionsUnderOrg_aroundBody248, reading every argument
 * from the saved state and passing the body's object result straight back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure249 extends AroundClosure {
    public ResourceIFImpl$AjcClosure249(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot 6 is unboxed to boolean and slot 8 to int, and run's own args are never consulted.
        return ResourceIFImpl.createPersionsUnderOrg_aroundBody248((ResourceIFImpl) state[0], (List) state[1], (User) state[2], (Company) state[3], (List) state[4], (Organization) state[5], Conversions.booleanValue(state[6]), (List) state[7], Conversions.intValue(state[8]), (OBSRoot) state[9], (JoinPoint) state[10]);
    }
}
