/*
 * Lets around advice continue a createTopic call. Run calls createTopic_aroundBody10 with the six
 * stored slots and boxes the int result through Conversions.intObject, because run must return an
 * Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure11 extends AroundClosure {

    /**
     * The args array becomes the closure's state, which run reads back by slot.
     */
    public TopicIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return Conversions.intObject(TopicIFImpl.createTopic_aroundBody10(((TopicIFImpl)state[0]), ((User)state[1]), ((Company)state[2]), ((Project)state[3]), ((FormSetting)state[4]), ((JoinPoint)state[5])));
    }
}
