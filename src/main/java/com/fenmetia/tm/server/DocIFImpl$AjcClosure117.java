/*
 * Calls DocIFImpl.moveDoc_aroundBody116 with the target taken from the run arguments and six
 * values plus the JoinPoint from state slots 1 to 7. State slot 0 is not read, and run returns
 * null.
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
	public class DocIFImpl$AjcClosure117 extends AroundClosure {
    public DocIFImpl$AjcClosure117(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // the target object is taken from the arguments passed to run
        Object _this = args[0];
        // Unlike the 114 variant there is no second DocIFImpl or isCodoc value, so state needs at
        // least 8 slots.
        User u = (User)state[1];
        Company c = (Company)state[2];
        Project fromProject = (Project)state[3];
        Doc doc = (Doc)state[4];
        FormSetting physicalPath = (FormSetting)state[5];
        ProjectPath pPath = (ProjectPath)state[6];
        JoinPoint joinPoint = (JoinPoint) state[7];
        
        DocIFImpl.moveDoc_aroundBody116((DocIFImpl)_this  , u, c, fromProject, doc, physicalPath, pPath, joinPoint);
        return null;
    }
}
