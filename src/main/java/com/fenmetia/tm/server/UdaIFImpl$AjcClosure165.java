/*
 * AspectJ around-closure through which around advice proceeds into doAddUdaDef_aroundBody164 and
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

public class UdaIFImpl$AjcClosure165 extends AroundClosure {
    public UdaIFImpl$AjcClosure165(Object[] args) {
        super(args);
    }

    /**
     * Conversions.intObject boxes the body's int so it fits run's Object return type. Slots 0 and
     * 1 both hold UdaIFImpl values, followed by Company, User, Project, FormSetting and JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(UdaIFImpl.doAddUdaDef_aroundBody164((UdaIFImpl) state[0],
                (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4],
                (FormSetting) state[5], (JoinPoint) state[6]));
    }
}
