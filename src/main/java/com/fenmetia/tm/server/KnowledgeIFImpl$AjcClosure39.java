/*
 * Lets an AspectJ around advice resume a deferred batchUpdateReqForViewings_aroundBody38 call that
 * holds a company, a user, two Lists and a form setting in its state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure39 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, the receiver included, is read from state, so run's args are unused, and
        // the int result is boxed with Conversions.intObject.
        return Conversions.intObject(KnowledgeIFImpl.batchUpdateReqForViewings_aroundBody38((KnowledgeIFImpl) state[0], (Company) state[1], (User) state[2], (List) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]));
    }
}
