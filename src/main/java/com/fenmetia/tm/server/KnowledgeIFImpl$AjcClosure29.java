/*
 * Lets an AspectJ around advice resume a deferred createReqForViewing_aroundBody28 call, whose
 * state holds two KnowledgeIFImpl values followed by a company, user, three ints, a string and a
 * form setting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure29 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every index here is one higher than in the single-receiver createReqForViewing closures
        // because state[1] is a second KnowledgeIFImpl, and the int result is boxed.
        return Conversions.intObject(KnowledgeIFImpl.createReqForViewing_aroundBody28((KnowledgeIFImpl) state[0], (KnowledgeIFImpl) state[1], (Company) state[2], (User) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (String) state[6], Conversions.intValue(state[7]), (FormSetting) state[8], (JoinPoint) state[9]));
    }
}
