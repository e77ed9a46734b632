/*
 * Lets AspectJ around advice call `UdaIFImpl.addSdaDef_aroundBody228` through `run`, with all
 * values kept in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure229 extends AroundClosure {

    public UdaIFImpl$AjcClosure229(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver as well as the `Company`, `User`, `FormSetting` and join point come from
        // state slots 0 to 4, in that order.
        UdaIFImpl.addSdaDef_aroundBody228((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
