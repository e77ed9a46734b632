/*
 * Lets around advice resume moveMarsIssueTask_aroundBody976 through proceed, reading every
 * argument from captured state, with a WebContext, FormSetting, three boxed ints and the JoinPoint
 * following the receiver.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.servlet.WebContext;

public class MarsIFImpl$AjcClosure977 extends AroundClosure {
    public MarsIFImpl$AjcClosure977(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The three ints are unboxed from slots 3 to 5, and the body's object result is returned
        // as is.
        return MarsIFImpl.moveMarsIssueTask_aroundBody976((MarsIFImpl)ajc$state[0], (WebContext)ajc$state[1], (FormSetting)ajc$state[2], Conversions.intValue(ajc$state[3]), Conversions.intValue(ajc$state[4]), Conversions.intValue(ajc$state[5]), (JoinPoint)ajc$state[6]);
    }
}
