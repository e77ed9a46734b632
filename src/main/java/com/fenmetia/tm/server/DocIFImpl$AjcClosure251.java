/*
 * Lets around advice resume fetchSn by replaying eight captured values into fetchSn_aroundBody250
 * and returning its result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure251 extends AroundClosure {

    public DocIFImpl$AjcClosure251(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // All values, including the receiver at index 0, come from state. The int at 3 is unboxed
        // through Conversions, and the JoinPoint sits last, at 7.
        return DocIFImpl.fetchSn_aroundBody250((DocIFImpl)state[0], (SnGeneratorIF)state[1], (Company)state[2], Conversions.intValue(state[3]), (Doc)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
    }
}
