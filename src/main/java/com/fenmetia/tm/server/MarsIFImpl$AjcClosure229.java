/*
 * Holds the arguments of an updateMeetingResolution call so around advice can run
 * updateMeetingResolution_aroundBody228 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure229 extends AroundClosure {
    public MarsIFImpl$AjcClosure229(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 unboxes to int, with null giving 0, and slots 4 to 6 are cast to String; the body
        // is void, so run returns null.
        MarsIFImpl.updateMeetingResolution_aroundBody228((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Company) state[2], Conversions.intValue(state[3]), (String) state[4], (String) state[5],
                (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
