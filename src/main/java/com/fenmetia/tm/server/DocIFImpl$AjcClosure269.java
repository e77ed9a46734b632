/*
 * Lets around advice resume createDocAccessListModLog by replaying six captured values into
 * createDocAccessListModLog_aroundBody268 and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure269 extends AroundClosure {

    public DocIFImpl$AjcClosure269(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // All values, including the receiver, come from state. The body gets the same
        // StringBuilder object, so what it appends shows through every reference to that builder.
        DocIFImpl.createDocAccessListModLog_aroundBody268((DocIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (StringBuilder)state[4], (JoinPoint)state[5]);
        return null;
    }
}
