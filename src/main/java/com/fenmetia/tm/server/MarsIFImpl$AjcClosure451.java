/*
 * Continues into the second action memo update body, reading receiver, Action, memo and join point
 * from state slots 0 to 3; run's own args are not used.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure451 extends AroundClosure {

    public MarsIFImpl$AjcClosure451(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        Action action;
        String memo;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        action = (Action) state[1];
        memo = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // The body is void, so run returns null.
        ajc$result = null;
        MarsIFImpl.updateActionMemo_aroundBody450(ajc$this, action, memo, ajc$this_jp);
        return ajc$result;
    }
}
