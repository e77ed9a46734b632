/*
 * Lets AspectJ around advice call `UdaIFImpl.setSdaSetToUdaSet_aroundBody216` through `run`, with
 * every argument read from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure217 extends AroundClosure {

    public UdaIFImpl$AjcClosure217(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order is receiver, `Company`, `User`, `Project`, `FormSetting`, `List`, then
        // the join point. Slot 5 is cast to a raw `List`, so its elements are not checked here.
        UdaIFImpl.setSdaSetToUdaSet_aroundBody216((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }
}
