/*
 * Proceeds into the second related-issue adding body, reading target, User, boxed int, id list and
 * join point from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure465 extends AroundClosure {

    public MarsIFImpl$AjcClosure465(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        MarsIFImpl target;
        User user;
        int t;
        List selIds;
        JoinPoint thisJoinPoint;
        target = (MarsIFImpl) state[0];
        user = (User) state[1];
        t = Conversions.intValue(state[2]);
        selIds = (List) state[3];
        thisJoinPoint = (JoinPoint) state[4];
        // The body already returns an Object, so no boxing step is needed before returning it.
        return MarsIFImpl.addRelatedIssues_aroundBody464(target, user, t, selIds, thisJoinPoint);
    }
}
