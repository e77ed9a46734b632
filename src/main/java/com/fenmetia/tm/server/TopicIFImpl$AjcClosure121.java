/*
 * Replays pureCopyTopic_aroundBody120 with all four values, the receiver included, read from the
 * state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// --- 该闭包函数对应的方法 pureCopyTopic_aroundBody120 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure121 extends AroundClosure {

    public TopicIFImpl$AjcClosure121(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The casts fix the slot order to TopicIFImpl, Company, TopicBase, JoinPoint; a mismatch
        // throws ClassCastException here.
        TopicIFImpl.pureCopyTopic_aroundBody120(((TopicIFImpl)state[0]), ((Company)state[1]), ((TopicBase)state[2]), ((JoinPoint)state[3]));
        return null;
    }
}
