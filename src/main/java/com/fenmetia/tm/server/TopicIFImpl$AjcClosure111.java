/*
 * Replays genNewTopicBaseByCopy_aroundBody110 and passes its result straight back. The receiver
 * comes from run's args[0] and the other values come from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure111 extends AroundClosure {

    public TopicIFImpl$AjcClosure111(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 1 to 4 are Company, User, Project and TopicBase; slots 5 and 8 unbox to int, slots
        // 6, 7 and 9 to boolean, and slot 10 is the join point.
        return TopicIFImpl.genNewTopicBaseByCopy_aroundBody110(((TopicIFImpl)args[0]), ((Company)state[1]), ((User)state[2]), ((Project)state[3]), ((TopicBase)state[4]), Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.intValue(state[8]), Conversions.booleanValue(state[9]), ((JoinPoint)state[10]));
    }
}
