/*
 * Replays copyDataUnderTopic_aroundBody142 for around advice and returns null. The receiver is
 * read from run's args[0] and the rest from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 copyDataUnderTopic_aroundBody142 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure143 extends AroundClosure {

    public TopicIFImpl$AjcClosure143(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // State slots 1 to 9 are Company, ProjectPath, User, two boxed ints, two boxed booleans,
        // FormSetting and the join point.
        TopicIFImpl.copyDataUnderTopic_aroundBody142(((TopicIFImpl)args[0]), ((Company)state[1]), ((ProjectPath)state[2]), ((User)state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), ((FormSetting)state[8]), ((JoinPoint)state[9]));
        return null;
    }
}
