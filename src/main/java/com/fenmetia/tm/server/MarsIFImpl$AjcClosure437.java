/*
 * Proceeds into a progress report body that takes no separate receiver: the target comes from
 * run's args, while company, user, three ints, two strings and the join point come from state
 * slots 1 to 8.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure437 extends AroundClosure {

    public MarsIFImpl$AjcClosure437(Object[] args) {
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
        target = (MarsIFImpl) args[0];
        fcy = (Company) state[1];
        fu = (User) state[2];
        // Slots 3 to 5 are unboxed in this order into plan, percentdone and getDisplay; a
        // reordered state array would silently swap them.
        plan = Conversions.intValue(state[3]);
        percentdone = Conversions.intValue(state[4]);
        getDisplay = Conversions.intValue(state[5]);
        userdatekey = (String) state[6];
        but = (String) state[7];
        thisJoinPoint = (JoinPoint) state[8];
        result = null;
        MarsIFImpl.reportIssueProgress_aroundBody436(target, fcy, fu, plan, percentdone, getDisplay, userdatekey, but, thisJoinPoint);
        return result;
    }
}
