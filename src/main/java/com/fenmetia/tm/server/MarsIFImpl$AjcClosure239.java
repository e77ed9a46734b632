/*
 * Holds an updateActionActualFinish call so around advice can run
 * updateActionActualFinish_aroundBody238 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure239 extends AroundClosure {
    public MarsIFImpl$AjcClosure239(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is cast to Action and slot 3 to Timestamp; run returns null.
        MarsIFImpl.updateActionActualFinish_aroundBody238((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Action) state[2], (Timestamp) state[3], (JoinPoint) state[4]);
        return null;
    }
}
