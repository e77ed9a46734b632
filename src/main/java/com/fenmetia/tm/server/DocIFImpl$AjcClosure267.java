/*
 * Lets around advice resume createDocAccessListModLog: run unpacks a Company, two ints, a
 * StringBuilder and the JoinPoint into createDocAccessListModLog_aroundBody266, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure267 extends AroundClosure {

    public DocIFImpl$AjcClosure267(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The receiver comes from run's array. The StringBuilder at index 4 is passed as the same
        // object held in state, so text the body appends is visible through any other reference to
        // it.
        DocIFImpl.createDocAccessListModLog_aroundBody266((DocIFImpl)arguments[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (StringBuilder)state[4], (JoinPoint)state[5]);
        return null;
    }
}
