/*
 * Replays genNewTopicBaseByCopy_aroundBody112 entirely from the state array, the receiver
 * included, and returns the body's result unchanged as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 genNewTopicBaseByCopy_aroundBody112 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure113 extends AroundClosure {

    public TopicIFImpl$AjcClosure113(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Eleven slots are read: receiver, Company, User, Project, TopicBase, an int, two
        // booleans, another int, a boolean, then the join point. The packing side must use this
        // exact order.
        return TopicIFImpl.genNewTopicBaseByCopy_aroundBody112(((TopicIFImpl)state[0]), ((Company)state[1]), ((User)state[2]), ((Project)state[3]), ((TopicBase)state[4]), Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.intValue(state[8]), Conversions.booleanValue(state[9]), ((JoinPoint)state[10]));
    }
}
