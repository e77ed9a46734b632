/*
 * Lets around advice resume converterToPdf by replaying ten captured values into
 * converterToPdf_aroundBody264 and returning the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure265 extends AroundClosure {

    public DocIFImpl$AjcClosure265(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // DocIFImpl fills both index 0 and index 1, which moves every later slot up by one
        // compared with nine-value layouts: the int is at 4, the Strings at 5 to 7, and the
        // boolean at 8.
        return DocIFImpl.converterToPdf_aroundBody264((DocIFImpl)state[0], (DocIFImpl)state[1], (Company)state[2], (Project)state[3], Conversions.intValue(state[4]), (String)state[5], (String)state[6], (String)state[7], Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
    }
}
