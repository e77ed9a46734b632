/*
 * Lets an AspectJ around advice resume a deferred createKnowledge_aroundBody0 call, using the
 * user, company and form setting that the constructor stores as state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure1 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from run's args[0] and the other values from state, and the int
        // result is boxed because run returns Object.
        return Conversions.intObject(KnowledgeIFImpl.createKnowledge_aroundBody0((KnowledgeIFImpl) args[0], (User) state[1], (Company) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
