/*
 * Continues into the notification log body for a user, an issue and a result string; the receiver
 * comes from run's args, the rest from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure431 extends AroundClosure {

    public MarsIFImpl$AjcClosure431(Object[] args) {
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
        ajc$this = (MarsIFImpl) args[0];
        u = (User) state[1];
        issue = (Issue) state[2];
        result = (String) state[3];
        ajc$this_jp = (JoinPoint) state[4];
        // The body is void, so run returns null.
        ajc$result = null;
        MarsIFImpl.addNotificationLog_aroundBody430(ajc$this, u, issue, result, ajc$this_jp);
        return ajc$result;
    }
}
