/*
 * Replays copyRequiredFileUnderCopyTopic_aroundBody128 for around advice and returns null. The
 * receiver is run's args[0], and the other eight values come from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// --- 该闭包函数对应的方法 copyRequiredFileUnderCopyTopic_aroundBody128 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure129 extends AroundClosure {

    public TopicIFImpl$AjcClosure129(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // State slots 1 to 8 are, in order, Doc, Company, User, a boxed int, ProjectPath, a boxed
        // boolean, FormSetting and the join point.
        TopicIFImpl.copyRequiredFileUnderCopyTopic_aroundBody128(((TopicIFImpl)args[0]), ((Doc)state[1]), ((Company)state[2]), ((User)state[3]), Conversions.intValue(state[4]), ((ProjectPath)state[5]), Conversions.booleanValue(state[6]), ((FormSetting)state[7]), ((JoinPoint)state[8]));
        return null;
    }
}
