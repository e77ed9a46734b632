/*
 * Lets an AspectJ around advice resume a deferred createReqForViewing_aroundBody20 call, keeping
 * its company, user, three int values, a string and a form setting in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KnowledgeIFImpl$AjcClosure21 extends AroundClosure {

    public KnowledgeIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0], state[3], state[4] and state[6] are unboxed to
        // int, and the int result is boxed back for the Object return.
        return Conversions.intObject(KnowledgeIFImpl.createReqForViewing_aroundBody20((KnowledgeIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String) state[5], Conversions.intValue(state[6]), (FormSetting) state[7], (JoinPoint) state[8]));
    }
}
