/*
 * Continues into the action memo update body: the receiver is the first element of run's args, and
 * the Action, memo and join point come from state slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure449 extends AroundClosure {

    public MarsIFImpl$AjcClosure449(Object[] args) {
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
        ajc$this = (MarsIFImpl) args[0];
        action = (Action) state[1];
        memo = (String) state[2];
        ajc$this_jp = (JoinPoint) state[3];
        // Void body, so the result is null.
        ajc$result = null;
        MarsIFImpl.updateActionMemo_aroundBody448(ajc$this, action, memo, ajc$this_jp);
        return ajc$result;
    }
}
