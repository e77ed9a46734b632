/*
 * Lets around advice resume fetchSn: run unpacks eight captured values into fetchSn_aroundBody244
 * and returns that body's result as is, with no boxing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure245 extends AroundClosure {

    public DocIFImpl$AjcClosure245(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // SnGeneratorIF sits at index 1 after the receiver, the int at 3 is unboxed through
        // Conversions, and the two Strings are at 5 and 6.
        return DocIFImpl.fetchSn_aroundBody244((DocIFImpl)state[0], (SnGeneratorIF)state[1], (Company)state[2], Conversions.intValue(state[3]), (Doc)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
    }
}
