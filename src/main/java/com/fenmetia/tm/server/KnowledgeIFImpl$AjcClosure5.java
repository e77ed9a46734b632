/*
 * Lets an AspectJ around advice resume a deferred updateKnowledge_aroundBody4 call with the user,
 * company, Knowledge and form setting stored at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KnowledgeIFImpl$AjcClosure5 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Only the receiver comes from run's args[0], the rest are cast from state, and null is
        // returned because the body returns nothing.
        KnowledgeIFImpl.updateKnowledge_aroundBody4((KnowledgeIFImpl) args[0], (User) state[1], (Company) state[2], (Knowledge) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
