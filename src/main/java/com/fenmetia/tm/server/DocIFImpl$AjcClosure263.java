/*
 * Lets around advice resume converterToPdf by replaying nine captured values into
 * converterToPdf_aroundBody262 and returning that body's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure263 extends AroundClosure {

    public DocIFImpl$AjcClosure263(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Every value, the receiver included, comes from state. The int at 3 and the boolean at 7
        // are unboxed through Conversions, and the three Strings sit between them.
        return DocIFImpl.converterToPdf_aroundBody262((DocIFImpl)state[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
    }
}
