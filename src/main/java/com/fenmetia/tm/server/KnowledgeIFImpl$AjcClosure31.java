/*
 * Lets an AspectJ around advice resume a deferred batchCreateReqForViewings_aroundBody30 call that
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

public class KnowledgeIFImpl$AjcClosure31 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0], the values at state[3] and state[5] are cast to
        // raw List, and the int result is boxed for the Object return.
        return Conversions.intObject(KnowledgeIFImpl.batchCreateReqForViewings_aroundBody30((KnowledgeIFImpl) args[0], (Company) state[1], (User) state[2], (List) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]));
    }
}
