/*
 * Replays pureCopyTopic_aroundBody134 from the state array and returns null, since run must return
 * an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// --- 该闭包函数对应的方法 pureCopyTopic_aroundBody134 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure135 extends AroundClosure {

    public TopicIFImpl$AjcClosure135(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Two TopicIFImpl slots come first, then Company and TopicBase, with the join point at
        // slot 4.
        TopicIFImpl.pureCopyTopic_aroundBody134(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((Company)state[2]), ((TopicBase)state[3]), ((JoinPoint)state[4]));
        return null;
    }
}
