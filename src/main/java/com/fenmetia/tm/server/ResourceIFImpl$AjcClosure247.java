/*
 * Lets around advice proceed into createPersionsUnderOrg_aroundBody246 and returns the body's
 * result unchanged, since it is already an object.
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

public class ResourceIFImpl$AjcClosure247 extends AroundClosure {
    public ResourceIFImpl$AjcClosure247(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target is run's args[0]; state slots 1 to 10 supply three raw lists, a user, a
        // company, an organization, a boolean, an int, the OBSRoot and the join point.
        return ResourceIFImpl.createPersionsUnderOrg_aroundBody246((ResourceIFImpl) args[0], (List) state[1], (User) state[2], (Company) state[3], (List) state[4], (Organization) state[5], Conversions.booleanValue(state[6]), (List) state[7], Conversions.intValue(state[8]), (OBSRoot) state[9], (JoinPoint) state[10]);
    }
}
