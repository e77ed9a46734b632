/*
 * Proceeds into another progress report body, with all nine values, including the target in slot
 * 0, read from the stored state and the args passed to run ignored.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure439 extends AroundClosure {

    public MarsIFImpl$AjcClosure439(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object result;
        MarsIFImpl target;
        Company fcy;
        User fu;
        int plan;
        int percentdone;
        int getDisplay;
        String userdatekey;
        String but;
        JoinPoint thisJoinPoint;
        target = (MarsIFImpl) state[0];
        fcy = (Company) state[1];
        fu = (User) state[2];
        // Three int parameters travel boxed in slots 3 to 5 and are unboxed before the call.
        plan = Conversions.intValue(state[3]);
        percentdone = Conversions.intValue(state[4]);
        getDisplay = Conversions.intValue(state[5]);
        userdatekey = (String) state[6];
        but = (String) state[7];
        thisJoinPoint = (JoinPoint) state[8];
        // The body returns nothing, so null is returned.
        result = null;
        MarsIFImpl.reportIssueProgress_aroundBody438(target, fcy, fu, plan, percentdone, getDisplay, userdatekey, but, thisJoinPoint);
        return result;
    }
}
