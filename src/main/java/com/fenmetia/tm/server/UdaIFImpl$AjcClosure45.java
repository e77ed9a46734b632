/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.doAddWorkSheetUdaDef_aroundBody44 and returns its int result boxed, so the advice
 * receives an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure45 extends AroundClosure {

    public UdaIFImpl$AjcClosure45(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // State slots 0 and 1 both hold UdaIFImpl values, then Company, User, WorkSheet and
        // FormSetting in slots 2 to 5, and the JoinPoint in slot 6. Conversions.intObject wraps
        // the int.
        return Conversions.intObject(UdaIFImpl.doAddWorkSheetUdaDef_aroundBody44((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (WorkSheet) state[4], (FormSetting) state[5], (JoinPoint) state[6]));
    }
}
