/*
 * Proceeds into the body that adds related issues for a user: the receiver comes from run's args,
 * the user, int and id list from state, and the body's object result is returned as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure463 extends AroundClosure {

    public MarsIFImpl$AjcClosure463(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        MarsIFImpl ajc$this;
        User user;
        int t;
        List selIds;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) args[0];
        user = (User) state[1];
        // Slot 2 is unboxed to an int.
        t = Conversions.intValue(state[2]);
        selIds = (List) state[3];
        ajc$this_jp = (JoinPoint) state[4];
        return MarsIFImpl.addRelatedIssues_aroundBody462(ajc$this, user, t, selIds, ajc$this_jp);
    }
}
