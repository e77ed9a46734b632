/*
 * Replays pureCopyTask_aroundBody114 for around advice and returns null because the body has no
 * result. The receiver comes from run's args[0], and the Company, TaskBase, int and join point
 * come from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 pureCopyTask_aroundBody114 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure115 extends AroundClosure {

    public TopicIFImpl$AjcClosure115(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        TopicIFImpl.pureCopyTask_aroundBody114(((TopicIFImpl)args[0]), ((Company)state[1]), ((TaskBase)state[2]), Conversions.intValue(state[3]), ((JoinPoint)state[4]));
        return null;
    }
}
