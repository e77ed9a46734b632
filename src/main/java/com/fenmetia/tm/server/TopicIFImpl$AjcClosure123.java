/*
 * Replays updateTopicCount_aroundBody122 from the state array and returns null, in the same way as
 * the closure numbered 105 but for a different body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 updateTopicCount_aroundBody122 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure123 extends AroundClosure {

    public TopicIFImpl$AjcClosure123(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Two TopicIFImpl slots lead, followed by two ints, three booleans and the join point; the
        // primitives travel boxed in the array and are unboxed through Conversions.
        TopicIFImpl.updateTopicCount_aroundBody122(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), ((JoinPoint)state[7]));
        return null;
    }
}
