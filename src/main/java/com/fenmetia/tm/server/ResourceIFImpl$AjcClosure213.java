/*
 * Lets around advice proceed into resplitClearTaskReservedResourceUsages_aroundBody212, filling
 * every parameter from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure213 extends AroundClosure {
    public ResourceIFImpl$AjcClosure213(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The List slot is cast as a raw type, so its element type is not checked here.
        ResourceIFImpl.resplitClearTaskReservedResourceUsages_aroundBody212((ResourceIFImpl) state[0], (Company) state[1], (List) state[2], (JoinPoint) state[3]);
        return null;
    }
}
