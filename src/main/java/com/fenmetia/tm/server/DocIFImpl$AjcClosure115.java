/*
 * Restores ten state slots and passes them to DocIFImpl.moveDoc_aroundBody114, then returns null.
 * The slots hold the target, a second DocIFImpl, user, company, source project, document, a
 * FormSetting path, a ProjectPath, an isCodoc int and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class DocIFImpl$AjcClosure115 extends AroundClosure {
    public DocIFImpl$AjcClosure115(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        User u = (User)state[2];
        Company c = (Company)state[3];
        Project fromProject = (Project)state[4];
        Doc doc = (Doc)state[5];
        FormSetting physicalPath = (FormSetting)state[6];
        ProjectPath pPath = (ProjectPath)state[7];
        // isCodoc is an int, not a boolean, and a null in slot 8 becomes 0.
        int isCodoc = Conversions.intValue(state[8]);
        JoinPoint joinPoint = (JoinPoint) state[9];
        
        DocIFImpl.moveDoc_aroundBody114((DocIFImpl)_this  , docObj, u, c, fromProject, doc, physicalPath, pPath, isCodoc, joinPoint);
        return null;
    }
}
