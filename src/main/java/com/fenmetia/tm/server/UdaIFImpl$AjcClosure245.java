/*
 * Lets AspectJ around advice call `UdaIFImpl.updateWorkSheetInvisibleBIAs_aroundBody244` through
 * `run`, with all values from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure245 extends AroundClosure {

    public UdaIFImpl$AjcClosure245(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds six entries in this order: receiver, `Company`, `User`, `WorkSheet`,
        // `FormSetting` and the join point. A wrong type in any slot raises a `ClassCastException`
        // here.
        UdaIFImpl.updateWorkSheetInvisibleBIAs_aroundBody244((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
