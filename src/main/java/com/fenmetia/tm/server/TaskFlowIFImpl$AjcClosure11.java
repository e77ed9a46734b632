/*
 * Lets around advice resume a createSubTeamMember call through
 * TaskFlowIFImpl.createSubTeamMember_aroundBody10 and returns that body's Object result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjTeam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure11 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Both state[0] and state[1] are cast to TaskFlowIFImpl and passed as separate parameters,
        // and args is never read.
        Object ajc$result = TaskFlowIFImpl.createSubTeamMember_aroundBody10((TaskFlowIFImpl) state[0], (TaskFlowIFImpl) state[1], Conversions.intValue(state[2]), (String) state[3], (ProjTeam) state[4], (JoinPoint) state[5]);
        return ajc$result;
    }
}
