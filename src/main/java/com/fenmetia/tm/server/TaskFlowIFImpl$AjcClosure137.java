/*
 * Holds a directUpdateProjFile call's Project, User, Company, Doc and FormSetting so that around
 * advice can resume it through TaskFlowIFImpl.directUpdateProjFile_aroundBody136.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure137 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure137(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Every slot is an object reference, so nothing needs unboxing and Conversions is not
        // imported. The receiver is args[0].
        TaskFlowIFImpl.directUpdateProjFile_aroundBody136((TaskFlowIFImpl) args[0], (Project) state[1], (User) state[2], (Company) state[3], (Doc) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        return null;
    }
}
