/*
 * Replays pureCopyTopic_aroundBody118 and returns null because the body has no result. The
 * receiver comes from run's args[0], and the Company, TopicBase and join point come from state
 * slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// --- 该闭包函数对应的方法 pureCopyTopic_aroundBody118 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure119 extends AroundClosure {

    public TopicIFImpl$AjcClosure119(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        TopicIFImpl.pureCopyTopic_aroundBody118(((TopicIFImpl)args[0]), ((Company)state[1]), ((TopicBase)state[2]), ((JoinPoint)state[3]));
        return null;
    }
}
