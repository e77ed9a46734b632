/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.doAddWorkSheetUdaDef_aroundBody56 and returns its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure57 extends AroundClosure {

    public UdaIFImpl$AjcClosure57(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // All arguments come from state: slot 0 UdaIFImpl, then Company, User, WorkSheet and
        // FormSetting in slots 1 to 4, and the JoinPoint in slot 5. The run argument os is not
        // read.
        return Conversions.intObject(UdaIFImpl.doAddWorkSheetUdaDef_aroundBody56((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], (FormSetting) state[4], (JoinPoint) state[5]));
    }
}
