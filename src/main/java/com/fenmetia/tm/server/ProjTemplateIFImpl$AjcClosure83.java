/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processDocs_aroundBody82, reading the
 * instance and all arguments from the state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure83 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure83(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run's args are ignored, so changed arguments passed to proceed do not reach the body;
        // null is returned because the body yields no value.
        ProjTemplateIFImpl.processDocs_aroundBody82((ProjTemplateIFImpl) state[0], (Company) state[1], (User) state[2], (ProjectBase) state[3], (Map) state[4], (Element) state[5], (Map) state[6], (Map) state[7], (Map) state[8], (JoinPoint) state[9]);
        return null;
    }
}
