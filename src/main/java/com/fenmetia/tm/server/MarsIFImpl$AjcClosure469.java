/*
 * Proceeds into the related-issue deletion body: the receiver is run's first argument, while the
 * user, the two issue keys and the join point come from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure469 extends AroundClosure {

    public MarsIFImpl$AjcClosure469(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        User user;
        int issue_key;
        int relatedissue_key;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) args[0];
        user = (User) state[1];
        issue_key = Conversions.intValue(state[2]);
        relatedissue_key = Conversions.intValue(state[3]);
        ajc$this_jp = (JoinPoint) state[4];
        // The int the body returns is boxed with Conversions.intObject for the advice.
        ajc$result = Conversions.intObject(MarsIFImpl.deleteRelatedIssue_aroundBody468(ajc$this, user, issue_key, relatedissue_key, ajc$this_jp));
        return ajc$result;
    }
}
