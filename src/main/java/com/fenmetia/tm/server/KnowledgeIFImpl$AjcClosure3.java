/*
 * Lets an AspectJ around advice resume a deferred createKnowledge_aroundBody2 call, using the
 * user, company and form setting captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure3 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from state[0], not from run's args, and the int result is boxed so
        // that run can return it as an Object.
        return Conversions.intObject(KnowledgeIFImpl.createKnowledge_aroundBody2((KnowledgeIFImpl) state[0], (User) state[1], (Company) state[2], (FormSetting) state[3], (JoinPoint) state[4]));
    }
}
