/*
 * AspectJ around-closure through which around advice proceeds into doAddUdaDef_aroundBody162 and
 * receives its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure163 extends AroundClosure {
    public UdaIFImpl$AjcClosure163(Object[] args) {
        super(args);
    }

    /**
     * The int from the body is boxed by Conversions.intObject because run must return Object.
     * State slots 0 and 1 are both cast to UdaIFImpl, ahead of Company, User, Project, FormSetting
     * and JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.doAddUdaDef_aroundBody162((UdaIFImpl) state[0],
                (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4],
                (FormSetting) state[5], (JoinPoint) state[6]));
    }
}
