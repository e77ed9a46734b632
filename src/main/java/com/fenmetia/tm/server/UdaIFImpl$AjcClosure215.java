/*
 * Lets AspectJ around advice call `UdaIFImpl.setSdaSetToUdaSet_aroundBody214` through `run` using
 * the captured values.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure215 extends AroundClosure {

    public UdaIFImpl$AjcClosure215(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`. Slot 5 is cast to a raw `List`, so the type of its elements
        // is not checked at this point.
        UdaIFImpl.setSdaSetToUdaSet_aroundBody214((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (Project) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }
}
