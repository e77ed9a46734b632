/*
 * Calls DocIFImpl.createCodoc_aroundBody12 with the target from the run arguments and returns the
 * body's int as an Object. User, company, project id, document version id, FormSetting,
 * ProjectPath and JoinPoint come from state slots 1 to 7.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure13 extends AroundClosure {
    public DocIFImpl$AjcClosure13(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // the target object is taken from the arguments passed to run
        Object _this = args[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        int projectId = Conversions.intValue(state[3]);
        int docVersionId = Conversions.intValue(state[4]);
        FormSetting rptgFileNameField = (FormSetting)state[5];
        ProjectPath pPath = (ProjectPath)state[6];
        JoinPoint joinPoint = (JoinPoint) state[7];
        // Conversions.intObject boxes the int, so a body result of 7 leaves run as an Integer
        // holding 7.
        return Conversions.intObject(DocIFImpl.createCodoc_aroundBody12((DocIFImpl)_this  , u, c, projectId, docVersionId, rptgFileNameField, pPath, joinPoint));
    }
}
