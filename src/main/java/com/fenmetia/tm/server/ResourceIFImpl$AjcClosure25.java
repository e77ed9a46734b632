/*
 * Lets around advice proceed into updateNormalResourceCategory_aroundBody24, a void body, so run
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure25 extends AroundClosure {
    public ResourceIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target comes from run's args[0]; slots 3 and 4 are unboxed to float by
        // Conversions.floatValue, and state slot 0 is skipped.
        ResourceIFImpl.updateNormalResourceCategory_aroundBody24((ResourceIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.floatValue(state[3]), Conversions.floatValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
