/*
 * Replays copyRequiredFileUnderCopyTopic_aroundBody140 from ten state slots and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 copyRequiredFileUnderCopyTopic_aroundBody140 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure141 extends AroundClosure {

    public TopicIFImpl$AjcClosure141(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Compared with the closure numbered 131, an extra TopicIFImpl sits at slot 1. Doc moves
        // to slot 2, the int to 5, ProjectPath to 6, the boolean to 7, FormSetting to 8 and the
        // join point to 9.
        TopicIFImpl.copyRequiredFileUnderCopyTopic_aroundBody140(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((Doc)state[2]), ((Company)state[3]), ((User)state[4]), Conversions.intValue(state[5]), ((ProjectPath)state[6]), Conversions.booleanValue(state[7]), ((FormSetting)state[8]), ((JoinPoint)state[9]));
        return null;
    }
}
