/*
 * Replays logCopyTopic_aroundBody138 entirely from the stored state and returns null, as the body
 * yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 logCopyTopic_aroundBody138 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure139 extends AroundClosure {

    public TopicIFImpl$AjcClosure139(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // After two TopicIFImpl slots come Company, Project and TopicBase, then a boxed boolean at
        // slot 5 and the join point at slot 6.
        TopicIFImpl.logCopyTopic_aroundBody138(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((Company)state[2]), ((Project)state[3]), ((TopicBase)state[4]), Conversions.booleanValue(state[5]), ((JoinPoint)state[6]));
        return null;
    }
}
