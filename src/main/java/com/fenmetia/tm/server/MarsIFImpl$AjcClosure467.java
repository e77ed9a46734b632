/*
 * Proceeds into the third modification log creation body, casting self, target, three boxed int
 * keys, the changed-item text and the join point from state, and returning the int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure467 extends AroundClosure {

    public MarsIFImpl$AjcClosure467(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object result;
        MarsIFImpl self;
        MarsIFImpl target;
        int use_key;
        int issue_key;
        int issueprogress_key;
        CharSequence changeditem;
        JoinPoint thisJoinPoint;
        self = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        // Conversions.intValue unboxes each key; slots 2, 3 and 4 map to use_key, issue_key and
        // issueprogress_key.
        use_key = Conversions.intValue(state[2]);
        issue_key = Conversions.intValue(state[3]);
        issueprogress_key = Conversions.intValue(state[4]);
        changeditem = (CharSequence) state[5];
        thisJoinPoint = (JoinPoint) state[6];
        // Boxing lets run return the int result as an Object.
        result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody466(self, target, use_key, issue_key, issueprogress_key, changeditem, thisJoinPoint));
        return result;
    }
}
