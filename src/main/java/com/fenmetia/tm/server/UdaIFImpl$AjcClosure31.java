/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.updateMaterialUdaIsInSummaryFlag_aroundBody30 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure31 extends AroundClosure {

    public UdaIFImpl$AjcClosure31(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // All four arguments come from state: 0 UdaIFImpl, 1 FormSetting, 2 an int unboxed via
        // Conversions.intValue, and 3 the JoinPoint. The run argument os is not read.
        UdaIFImpl.updateMaterialUdaIsInSummaryFlag_aroundBody30((UdaIFImpl) state[0], (FormSetting) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
