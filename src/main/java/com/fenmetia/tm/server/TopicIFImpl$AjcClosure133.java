/*
 * Replays genNewTopicBaseByCopy_aroundBody132 from twelve state slots and hands back its result as
 * it is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 genNewTopicBaseByCopy_aroundBody132 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure133 extends AroundClosure {

    public TopicIFImpl$AjcClosure133(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both TopicIFImpl, which moves every later value one place on from the
        // closure numbered 113. Company is at slot 2, the final boolean at slot 10 and the join
        // point at slot 11.
        return TopicIFImpl.genNewTopicBaseByCopy_aroundBody132(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((Company)state[2]), ((User)state[3]), ((Project)state[4]), ((TopicBase)state[5]), Conversions.intValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.intValue(state[9]), Conversions.booleanValue(state[10]), ((JoinPoint)state[11]));
    }
}
