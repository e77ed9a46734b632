/*
 * Lets around advice resume createSimpleDoc by replaying a 43-value state array into
 * createSimpleDoc_aroundBody22. The int result is boxed with Conversions.intObject, because run
 * must return an Object to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure23 extends AroundClosure {

    public DocIFImpl$AjcClosure23(Object[] arguments) {
        // AroundClosure keeps this array as state; run reads it by fixed index, so its length and
        // order must match the body's parameters.
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Two DocIFImpl values lead at indexes 0 and 1, and the JoinPoint closes at 42. Int and
        // boolean slots are unboxed through Conversions, while the other slots are cast directly
        // and throw ClassCastException if they hold another type. Reordering the body's parameters
        // means updating every index here to match.
        return Conversions.intObject(DocIFImpl.createSimpleDoc_aroundBody22((DocIFImpl)state[0], (DocIFImpl)state[1], (User)state[2], (Company)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), Conversions.intValue(state[10]), Conversions.intValue(state[11]), Conversions.intValue(state[12]), Conversions.intValue(state[13]), (String)state[14], (String)state[15], (String)state[16], (String)state[17], (String)state[18], (ProjectPath)state[19], (String)state[20], (String)state[21], (String)state[22], (String)state[23], (String)state[24], (String)state[25], (String)state[26], Conversions.intValue(state[27]), (String)state[28], (String)state[29], Conversions.intValue(state[30]), (String[])state[31], (String[])state[32], Conversions.booleanValue(state[33]), Conversions.booleanValue(state[34]), (String)state[35], (String)state[36], Conversions.intValue(state[37]), (FormSetting)state[38], Conversions.intValue(state[39]), (String)state[40], (String)state[41], (JoinPoint)state[42]));
    }
}
