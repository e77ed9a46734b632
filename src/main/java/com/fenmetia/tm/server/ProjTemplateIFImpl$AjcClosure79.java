/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processFolder_aroundBody78 using only the
 * state array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure79 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure79(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from state[0] and run's args are ignored, so arguments passed to
        // proceed never reach the body; state[4] is unboxed to int, and null is returned because
        // the body yields nothing.
        ProjTemplateIFImpl.processFolder_aroundBody78((ProjTemplateIFImpl) state[0], (Company) state[1], (User) state[2], (ProjectBase) state[3], Conversions.intValue(state[4]), (Element) state[5], (Map) state[6], (Map) state[7], (Set) state[8], (Map) state[9], (JoinPoint) state[10]);
        return null;
    }
}
