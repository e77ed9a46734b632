/*
 * AspectJ around-closure through which around advice proceeds into
 * deleteProjectUdaAndAggregatedUda_aroundBody154, with all arguments taken from the captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure155 extends AroundClosure {
    public UdaIFImpl$AjcClosure155(Object[] args) {
        super(args);
    }

    /**
     * Every argument, the target included, is read from state slots 0 to 6, so the args passed to
     * run are ignored. The call's outcome is discarded and null is returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteProjectUdaAndAggregatedUda_aroundBody154((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (Project) state[3],
                (UdaDef) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
