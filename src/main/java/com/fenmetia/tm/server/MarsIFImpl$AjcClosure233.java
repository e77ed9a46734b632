/*
 * Captures the arguments of a batchUpdateMarsIssue call so around advice can run
 * batchUpdateMarsIssue_aroundBody232 through run.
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

public class MarsIFImpl$AjcClosure233 extends AroundClosure {
    public MarsIFImpl$AjcClosure233(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from args[0]; the list at slot 4 is passed as a raw List, slot 6
        // unboxes to boolean with null giving false, and the object result is returned unchanged.
        return MarsIFImpl.batchUpdateMarsIssue_aroundBody232((MarsIFImpl) args[0], (Company) state[1], (User) state[2],
                (Project) state[3], (List) state[4], (MeetingDiscussion) state[5], Conversions.booleanValue(state[6]),
                (JoinPoint) state[7]);
    }
}
