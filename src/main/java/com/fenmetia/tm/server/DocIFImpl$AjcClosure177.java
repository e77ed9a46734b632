/*
 * Replays one batchLockDoc_aroundBody176 call: the DocIFImpl receiver comes from the run argument,
 * while company, project, user, list and JoinPoint come from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure177 extends AroundClosure {
    public DocIFImpl$AjcClosure177(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The caller must put a DocIFImpl in os[0]; state[0] is never read, and slot 4 is passed
        // on as a raw List.
        DocIFImpl.batchLockDoc_aroundBody176((DocIFImpl)os[0], (Company)state[1], (Project)state[2], (User)state[3], (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
