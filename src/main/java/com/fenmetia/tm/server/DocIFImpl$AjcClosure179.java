/*
 * Replays one batchLockDoc_aroundBody178 call with the receiver, company, project, user, list and
 * JoinPoint all read from the six-slot state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure179 extends AroundClosure {
    public DocIFImpl$AjcClosure179(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The os parameter is ignored; slot 4 is cast to a raw List, so its element types are not
        // checked here, and run returns null.
        DocIFImpl.batchLockDoc_aroundBody178((DocIFImpl)state[0], (Company)state[1], (Project)state[2], (User)state[3], (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
