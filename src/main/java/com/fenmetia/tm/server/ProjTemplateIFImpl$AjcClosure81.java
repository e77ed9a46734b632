/*
 * Lets an around advice proceed into ProjTemplateIFImpl.processDocs_aroundBody80, with the
 * instance taken from run's args and every other argument taken from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure81 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure81(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is never read here; the three Map slots 6 to 8 must keep their order, or the
        // body would receive its map parameters swapped.
        ProjTemplateIFImpl.processDocs_aroundBody80((ProjTemplateIFImpl) args[0], (Company) state[1], (User) state[2], (ProjectBase) state[3], (Map) state[4], (Element) state[5], (Map) state[6], (Map) state[7], (Map) state[8], (JoinPoint) state[9]);
        return null;
    }
}
