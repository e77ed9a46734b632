/*
 * Lets around advice proceed into resplitClearTaskReservedResourceUsages_aroundBody210, a void
 * body, so run returns null after the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure211 extends AroundClosure {
    public ResourceIFImpl$AjcClosure211(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Only args[0] is read from run's arguments, as the target, and state[0] is skipped.
        ResourceIFImpl.resplitClearTaskReservedResourceUsages_aroundBody210((ResourceIFImpl) args[0], (Company) state[1], (List) state[2], (JoinPoint) state[3]);
        return null;
    }
}
