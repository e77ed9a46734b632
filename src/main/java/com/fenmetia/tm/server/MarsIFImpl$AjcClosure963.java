/*
 * Lets around advice resume updateHasIssueFlag_aroundBody962 through proceed, entirely from
 * captured state: two MarsIFImpl slots, three boxed ints, a boxed boolean, then the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure963 extends AroundClosure {
    public MarsIFImpl$AjcClosure963(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Slots 2 to 4 go through Conversions.intValue and slot 5 through booleanValue to match
        // the body's primitive parameters; nothing is returned by the body.
        MarsIFImpl.updateHasIssueFlag_aroundBody962((MarsIFImpl)ajc$state[0], (MarsIFImpl)ajc$state[1], Conversions.intValue(ajc$state[2]), Conversions.intValue(ajc$state[3]), Conversions.intValue(ajc$state[4]), Conversions.booleanValue(ajc$state[5]), (JoinPoint)ajc$state[6]);
        return null;
    }
}
