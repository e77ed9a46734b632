/*
 * Restores the target, user, company, source project, document, FormSetting, ProjectPath and
 * JoinPoint from state slots 0 to 7. It invokes DocIFImpl.moveDoc_aroundBody118 with them and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure119 extends AroundClosure {
    public DocIFImpl$AjcClosure119(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        Project fromProject = (Project)state[3];
        Doc doc = (Doc)state[4];
        FormSetting physicalPath = (FormSetting)state[5];
        ProjectPath pPath = (ProjectPath)state[6];
        // The args passed to run are not read, so the advice cannot swap arguments through proceed
        // for this call.
        JoinPoint joinPoint = (JoinPoint) state[7];
        
        DocIFImpl.moveDoc_aroundBody118((DocIFImpl)_this  , u, c, fromProject, doc, physicalPath, pPath, joinPoint);
        return null;
    }
}
