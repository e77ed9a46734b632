/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.doAddUdaDef_aroundBody38 and
 * returns its int result boxed, so the advice gets an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure39 extends AroundClosure {

    public UdaIFImpl$AjcClosure39(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // State slots 0 and 1 both supply UdaIFImpl values, then Company, User, Project and
        // FormSetting in slots 2 to 5, and the JoinPoint in slot 6. Conversions.intObject wraps
        // the int result.
        return Conversions.intObject(UdaIFImpl.doAddUdaDef_aroundBody38((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], (FormSetting) state[5], (JoinPoint) state[6]));
    }
}
