/*
 * Replays moveTopic_aroundBody102 with every argument, the receiver included, read from the state
 * array, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure103 extends AroundClosure {

    public TopicIFImpl$AjcClosure103(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The slot order must be receiver, User, Company, ProjectPath, FormSetting, then the join
        // point, or the casts throw ClassCastException.
        TopicIFImpl.moveTopic_aroundBody102(((TopicIFImpl)state[0]), ((User)state[1]), ((Company)state[2]), ((ProjectPath)state[3]), ((FormSetting)state[4]), ((JoinPoint)state[5]));
        return null;
    }
}
