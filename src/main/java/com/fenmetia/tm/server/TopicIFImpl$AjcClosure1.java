/*
 * Lets AspectJ around advice resume a createTopicDoAggregat call. The constructor stores the
 * packed arguments, and run calls createTopicDoAggregat_aroundBody0 with them and boxes its int
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure1 extends AroundClosure {

    public TopicIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to TopicIFImpl, slot 6 is unboxed to boolean and slot 7
        // carries the join point.
        return Conversions.intObject(TopicIFImpl.createTopicDoAggregat_aroundBody0(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((User)state[2]), ((Company)state[3]), ((Project)state[4]), ((FormSetting)state[5]), Conversions.booleanValue(state[6]), ((JoinPoint)state[7])));
    }
}
