/*
 * AspectJ around-closure that proceeds into updateDefaultIssuePrintSetting_aroundBody890 and
 * returns that body's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure891 extends AroundClosure {

    public MarsIFImpl$AjcClosure891(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's argument array; state supplies the Company and User, an
        // int unboxed at slot 3, a String and the join point.
        return MarsIFImpl.updateDefaultIssuePrintSetting_aroundBody890((MarsIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
    }
}
