/*
 * Lets an AspectJ around advice proceed into ProjTemplateIFImpl.processFolder_aroundBody74 by
 * replaying the arguments kept in the state array given to the constructor.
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

public class ProjTemplateIFImpl$AjcClosure75 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure75(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args array is ignored; state[0] and state[1] are both cast to ProjTemplateIFImpl,
        // and state[5] is unboxed to int.
        ProjTemplateIFImpl.processFolder_aroundBody74((ProjTemplateIFImpl) state[0], (ProjTemplateIFImpl) state[1], (Company) state[2], (User) state[3], (ProjectBase) state[4], Conversions.intValue(state[5]), (Element) state[6], (Map) state[7], (Map) state[8], (Set) state[9], (Map) state[10], (JoinPoint) state[11]);
        return null;
    }
}
