/*
 * Holds the arguments of ProjTemplateIFImpl.updateProjectTemplate_aroundBody4 in an AspectJ
 * AroundClosure and calls that body when run executes. Unlike the closures carrying two
 * ProjTemplateIFImpl references, this state has one instance in slot 0, followed by the project,
 * company, form setting, web context and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.webmacro.servlet.WebContext;

public class ProjTemplateIFImpl$AjcClosure5 extends AroundClosure {

    public ProjTemplateIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ProjTemplateIFImpl ajc$this = (ProjTemplateIFImpl) state[0];
        Project proj = (Project) state[1];
        Company company0 = (Company) state[2];
        FormSetting setting = (FormSetting) state[3];
        WebContext ctx = (WebContext) state[4];
        JoinPoint joinPoint = (JoinPoint) state[5];
        ProjTemplateIFImpl.updateProjectTemplate_aroundBody4(ajc$this, proj, company0, setting, ctx, joinPoint);
        // The body is void, so null is returned.
        return null;
    }
}
