/*
 * Packs an updateProjSubTeam call's Company, User, int, ProjSubTeamBase, two Strings and ProjTeam
 * so that around advice can resume it through TaskFlowIFImpl.updateProjSubTeam_aroundBody12.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure13 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Only slot 3 needs unboxing. The receiver is args[0], so the target supplied when run is
        // called is the one used.
        TaskFlowIFImpl.updateProjSubTeam_aroundBody12((TaskFlowIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (ProjSubTeamBase) state[4], (String) state[5], (String) state[6], (ProjTeam) state[7], (JoinPoint) state[8]);
        return null;
    }
}
