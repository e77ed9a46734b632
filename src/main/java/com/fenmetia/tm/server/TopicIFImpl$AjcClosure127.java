/*
 * Replays logCopyTopic_aroundBody126 with every argument, the receiver included, taken from the
 * state array, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 logCopyTopic_aroundBody126 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure127 extends AroundClosure {

    public TopicIFImpl$AjcClosure127(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The order is TopicIFImpl, Company, Project, TopicBase, a boxed boolean, then the
        // JoinPoint; the boolean is unboxed through Conversions.booleanValue.
        TopicIFImpl.logCopyTopic_aroundBody126(((TopicIFImpl)state[0]), ((Company)state[1]), ((Project)state[2]), ((TopicBase)state[3]), Conversions.booleanValue(state[4]), ((JoinPoint)state[5]));
        return null;
    }
}
