/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processFolder_aroundBody76, taking the
 * target object from run's args and the other arguments from the stored state.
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

public class ProjTemplateIFImpl$AjcClosure77 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure77(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is skipped because args[0] supplies the instance; state[4] is unboxed to int,
        // and null is returned because the body yields no value.
        ProjTemplateIFImpl.processFolder_aroundBody76((ProjTemplateIFImpl) args[0], (Company) state[1], (User) state[2], (ProjectBase) state[3], Conversions.intValue(state[4]), (Element) state[5], (Map) state[6], (Map) state[7], (Set) state[8], (Map) state[9], (JoinPoint) state[10]);
        return null;
    }
}
