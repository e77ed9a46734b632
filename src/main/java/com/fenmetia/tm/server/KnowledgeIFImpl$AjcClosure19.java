/*
 * Lets an AspectJ around advice resume a deferred moveKnowledges_aroundBody18 call with the user,
 * company and form setting stored at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KnowledgeIFImpl$AjcClosure19 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All values come from the stored state, including the receiver in state[0], so any args
        // that run receives are unused.
        KnowledgeIFImpl.moveKnowledges_aroundBody18((KnowledgeIFImpl) state[0], (User) state[1], (Company) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
