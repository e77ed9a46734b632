/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.doAddWorkSheetUdaDef_aroundBody54 and returns its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure55 extends AroundClosure {

    public UdaIFImpl$AjcClosure55(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target is taken from os[0]. Company, User, WorkSheet and FormSetting come from state
        // slots 1 to 4, and the JoinPoint from slot 5. Conversions.intObject boxes the int for the
        // advice.
        return Conversions.intObject(UdaIFImpl.doAddWorkSheetUdaDef_aroundBody54((UdaIFImpl) os[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], (FormSetting) state[4], (JoinPoint) state[5]));
    }
}
