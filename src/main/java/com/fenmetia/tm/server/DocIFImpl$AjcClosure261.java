/*
 * Lets around advice resume converterToPdf: run unpacks captured values into
 * converterToPdf_aroundBody260 and returns the body's result directly to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure261 extends AroundClosure {

    public DocIFImpl$AjcClosure261(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The receiver is read from run's array. The int at 3 and the boolean at 7 go through
        // Conversions, the three Strings sit at 4 to 6, and the JoinPoint is at 8.
        return DocIFImpl.converterToPdf_aroundBody260((DocIFImpl)arguments[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
    }
}
