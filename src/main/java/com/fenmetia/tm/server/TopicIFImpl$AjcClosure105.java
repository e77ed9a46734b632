/*
 * Replays updateTopicCount_aroundBody104 from the state array and returns null, since run must
 * return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 updateTopicCount_aroundBody104 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure105 extends AroundClosure {

    public TopicIFImpl$AjcClosure105(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both cast to TopicIFImpl, slots 2 and 3 are unboxed to int and slots 4
        // to 6 to boolean; a slot holding another type makes the casts fail.
        TopicIFImpl.updateTopicCount_aroundBody104(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), ((JoinPoint)state[7]));
        return null;
    }
}
