/*
 * Lets an AspectJ around advice resume a deferred moveKnowledges_aroundBody16 call with the user,
 * company and form setting captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KnowledgeIFImpl$AjcClosure17 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Only the receiver comes from run's args[0], the remaining values come from state, and
        // null is returned for the void body.
        KnowledgeIFImpl.moveKnowledges_aroundBody16((KnowledgeIFImpl) args[0], (User) state[1], (Company) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
