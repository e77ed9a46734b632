/*
 * Lets AspectJ around advice call `UdaIFImpl.addSdaSetBase_aroundBody202` through `run`, with
 * every argument taken from the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure203 extends AroundClosure {

    public UdaIFImpl$AjcClosure203(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from state slot 0, not from the `args` passed to `run`, so the call
        // depends only on what the constructor stored.
        UdaIFImpl.addSdaSetBase_aroundBody202((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
