/*
 * Replays pureCopyTask_aroundBody116 from the stored state only and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 pureCopyTask_aroundBody116 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure117 extends AroundClosure {

    public TopicIFImpl$AjcClosure117(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 to 2 are cast to TopicIFImpl, Company and TaskBase, slot 3 is unboxed to int
        // with Conversions.intValue, and slot 4 is the join point.
        TopicIFImpl.pureCopyTask_aroundBody116(((TopicIFImpl)state[0]), ((Company)state[1]), ((TaskBase)state[2]), Conversions.intValue(state[3]), ((JoinPoint)state[4]));
        return null;
    }
}
