/*
 * Replays pureCopyTask_aroundBody136 from the state array and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 pureCopyTask_aroundBody136 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure137 extends AroundClosure {

    public TopicIFImpl$AjcClosure137(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are TopicIFImpl, followed by Company, TaskBase and a boxed int unboxed by
        // Conversions.intValue, with the join point at slot 5.
        TopicIFImpl.pureCopyTask_aroundBody136(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((Company)state[2]), ((TaskBase)state[3]), Conversions.intValue(state[4]), ((JoinPoint)state[5]));
        return null;
    }
}
