/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.addUdaDef_aroundBody40 and
 * returns its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure41 extends AroundClosure {

    public UdaIFImpl$AjcClosure41(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target comes from os[0], the run argument. Company, User, Project and FormSetting
        // come from state slots 1 to 4, and the JoinPoint from slot 5. Conversions.intObject boxes
        // the result.
        return Conversions.intObject(UdaIFImpl.addUdaDef_aroundBody40((UdaIFImpl) os[0], (Company) state[1], (User) state[2], (Project) state[3], (FormSetting) state[4], (JoinPoint) state[5]));
    }
}
