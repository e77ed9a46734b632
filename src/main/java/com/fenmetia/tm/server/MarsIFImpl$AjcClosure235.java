/*
 * Captures the arguments of a batchUpdateMarsIssue call so around advice can run
 * batchUpdateMarsIssue_aroundBody234 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure235 extends AroundClosure {
    public MarsIFImpl$AjcClosure235(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All values, slot 0 included, come from state; the list at slot 4 is passed as a raw
        // List, and slot 6 unboxes to boolean with null giving false.
        return MarsIFImpl.batchUpdateMarsIssue_aroundBody234((MarsIFImpl) state[0], (Company) state[1],
                (User) state[2], (Project) state[3], (List) state[4], (MeetingDiscussion) state[5],
                Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
    }
}
