/*
 * Continues into the second notification log body, taking the receiver, User, Issue, result string
 * and join point from state slots 0 to 4 in that order; run ignores its own args.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure433 extends AroundClosure {

    public MarsIFImpl$AjcClosure433(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        User u;
        Issue issue;
        String result;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        u = (User) state[1];
        issue = (Issue) state[2];
        result = (String) state[3];
        ajc$this_jp = (JoinPoint) state[4];
        // No value is produced; the advice sees null.
        ajc$result = null;
        MarsIFImpl.addNotificationLog_aroundBody432(ajc$this, u, issue, result, ajc$this_jp);
        return ajc$result;
    }
}
