/*
 * Lets around advice resume moveMarsIssueTask_aroundBody974 through proceed, taking the receiver
 * from run's argument and a WebContext, FormSetting, three boxed ints and the JoinPoint from
 * captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.servlet.WebContext;

public class MarsIFImpl$AjcClosure975 extends AroundClosure {
    public MarsIFImpl$AjcClosure975(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Slots 3 to 5 are unboxed to int; the object result returns unchanged.
        return MarsIFImpl.moveMarsIssueTask_aroundBody974((MarsIFImpl)state[0], (WebContext)ajc$state[1], (FormSetting)ajc$state[2], Conversions.intValue(ajc$state[3]), Conversions.intValue(ajc$state[4]), Conversions.intValue(ajc$state[5]), (JoinPoint)ajc$state[6]);
    }
}
