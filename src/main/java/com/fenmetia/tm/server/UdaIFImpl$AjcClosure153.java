/*
 * AspectJ around-closure through which around advice proceeds into
 * deleteProjectUdaAndAggregatedUda_aroundBody152.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure153 extends AroundClosure {
    public UdaIFImpl$AjcClosure153(Object[] args) {
        super(args);
    }

    /**
     * The UdaIFImpl target is taken from args[0], the array handed to run. Company, User, Project,
     * UdaDef, FormSetting and JoinPoint come from state slots 1 to 6, and state[0] is not read.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        UdaIFImpl.deleteProjectUdaAndAggregatedUda_aroundBody152((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (Project) state[3],
                (UdaDef) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
