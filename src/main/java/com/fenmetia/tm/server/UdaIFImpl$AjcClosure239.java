/*
 * Lets AspectJ around advice call `UdaIFImpl.updateProjectInvisibleBIAs_aroundBody238` through
 * `run`, with every argument from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure239 extends AroundClosure {

    public UdaIFImpl$AjcClosure239(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order is receiver, `Company`, `User`, `Project`, `FormSetting`, then the join
        // point. A wrong type in any slot raises a `ClassCastException` here.
        UdaIFImpl.updateProjectInvisibleBIAs_aroundBody238((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
