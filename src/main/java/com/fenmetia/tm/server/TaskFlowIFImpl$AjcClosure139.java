/*
 * Carries the same directUpdateProjFile arguments as the Closure137 wrapper, sent to
 * directUpdateProjFile_aroundBody138 with the receiver from state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure139 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure139(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // run ignores args, so the receiver captured in state[0] is always the target.
        TaskFlowIFImpl.directUpdateProjFile_aroundBody138((TaskFlowIFImpl) state[0], (Project) state[1], (User) state[2], (Company) state[3], (Doc) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
