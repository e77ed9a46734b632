/*
 * Lets AspectJ around advice call `UdaIFImpl.addSdaSetBase_aroundBody200` through `run`, using
 * values kept in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure201 extends AroundClosure {

    public UdaIFImpl$AjcClosure201(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from `args[0]`, the array handed to `run`; `Company`, `User`,
        // `FormSetting` and the join point come from state slots 1 to 4.
        UdaIFImpl.addSdaSetBase_aroundBody200((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        // The body returns nothing, so `run` gives null back to the advice.
        return null;
    }
}
