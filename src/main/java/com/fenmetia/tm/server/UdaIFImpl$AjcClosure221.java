/*
 * Lets AspectJ around advice call `UdaIFImpl.enableSda_aroundBody220` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure221 extends AroundClosure {

    public UdaIFImpl$AjcClosure221(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`. State slots 1 to 3 give `Company`, `Project` and
        // `FormSetting`, with no `User`, and slot 4 holds the join point.
        UdaIFImpl.enableSda_aroundBody220((UdaIFImpl) args[0], (Company) state[1], (Project) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
