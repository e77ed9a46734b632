/*
 * Lets AspectJ around advice call `UdaIFImpl.enableSda_aroundBody222` through `run`, with all
 * arguments read from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure223 extends AroundClosure {

    public UdaIFImpl$AjcClosure223(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds five entries: receiver, `Company`, `Project`, `FormSetting` and the join
        // point. No `User` takes part in this call.
        UdaIFImpl.enableSda_aroundBody222((UdaIFImpl) state[0], (Company) state[1], (Project) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
