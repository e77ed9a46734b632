/*
 * Proceeds into the second modification log creation body, unpacking seven state slots and
 * returning the body's int result wrapped by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure461 extends AroundClosure {

    public MarsIFImpl$AjcClosure461(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        int use_key;
        int issue_key;
        int issueprogress_key;
        CharSequence changeditem;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        // The three keys are stored boxed; each is unboxed before the call, and their order must
        // line up with the body's parameters.
        use_key = Conversions.intValue(state[2]);
        issue_key = Conversions.intValue(state[3]);
        issueprogress_key = Conversions.intValue(state[4]);
        changeditem = (CharSequence) state[5];
        // Slot 6 carries the join point the advice was invoked with.
        ajc$this_jp = (JoinPoint) state[6];
        ajc$result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody460(ajc$this, target, use_key, issue_key, issueprogress_key, changeditem, ajc$this_jp));
        return ajc$result;
    }
}
