/*
 * Lets around advice proceed into createRcOrSlUnderHRBS_aroundBody250, a void body with eleven
 * parameters, and run returns null after the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure251 extends AroundClosure {
    public ResourceIFImpl$AjcClosure251(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target comes from run's args[0]; state slots 1 to 10 give a map, a user, a company,
        // a list, a boolean, the HRBSRoot, the CtuResourceBundle, a StringBuilder, an int and the
        // join point.
        ResourceIFImpl.createRcOrSlUnderHRBS_aroundBody250((ResourceIFImpl) args[0], (Map) state[1], (User) state[2], (Company) state[3], (List) state[4], Conversions.booleanValue(state[5]), (HRBSRoot) state[6], (CtuResourceBundle) state[7], (StringBuilder) state[8], Conversions.intValue(state[9]), (JoinPoint) state[10]);
        return null;
    }
}
