/*
 * Proceeds into the issue progress report body for around advice: run restores ten state slots,
 * unboxes the three int values, and passes them to the static method, which returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure419 extends AroundClosure {

    public MarsIFImpl$AjcClosure419(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        Company fcy;
        User fu;
        int plan;
        int percentdone;
        int getDisplay;
        String userdatekey;
        String but;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        fcy = (Company) state[2];
        fu = (User) state[3];
        // Slots 4 to 6 are stored boxed, so Conversions.intValue unboxes plan, percentdone and
        // getDisplay before the call; their order must match the body's parameter order.
        plan = Conversions.intValue(state[4]);
        percentdone = Conversions.intValue(state[5]);
        getDisplay = Conversions.intValue(state[6]);
        userdatekey = (String) state[7];
        but = (String) state[8];
        ajc$this_jp = (JoinPoint) state[9];
        // Always null, since the body is void.
        ajc$result = null;
        MarsIFImpl.reportIssueProgress_aroundBody418(ajc$this, target, fcy, fu, plan, percentdone, getDisplay, userdatekey, but, ajc$this_jp);
        return ajc$result;
    }
}
