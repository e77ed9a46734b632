/*
 * Proceeds into the modification log creation body: run rebuilds receiver, target, three int keys,
 * the changed-item text and the join point from state, then returns the body's int boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure459 extends AroundClosure {

    public MarsIFImpl$AjcClosure459(Object[] args) {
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
        // Slots 2 to 4 are boxed keys, unboxed in the order use_key, issue_key, issueprogress_key.
        use_key = Conversions.intValue(state[2]);
        issue_key = Conversions.intValue(state[3]);
        issueprogress_key = Conversions.intValue(state[4]);
        // Any CharSequence, such as a String or a StringBuilder, fits slot 5.
        changeditem = (CharSequence) state[5];
        ajc$this_jp = (JoinPoint) state[6];
        ajc$result = Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody458(ajc$this, target, use_key, issue_key, issueprogress_key, changeditem, ajc$this_jp));
        return ajc$result;
    }
}
