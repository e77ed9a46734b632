/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.doAddUdaDef_aroundBody52 and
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

public class UdaIFImpl$AjcClosure53 extends AroundClosure {

    public UdaIFImpl$AjcClosure53(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // Every argument comes from state: slot 0 UdaIFImpl, then Company, User, Project and
        // FormSetting in slots 1 to 4, and the JoinPoint in slot 5. Conversions.intObject boxes
        // the result.
        return Conversions.intObject(UdaIFImpl.doAddUdaDef_aroundBody52((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], (FormSetting) state[4], (JoinPoint) state[5]));
    }
}
