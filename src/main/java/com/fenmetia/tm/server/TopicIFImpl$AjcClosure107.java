/*
 * Replays setTopicsArchived_aroundBody106 with the receiver taken from run's own args and the rest
 * taken from state, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// --- 该闭包函数对应的方法 setTopicsArchived_aroundBody106 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure107 extends AroundClosure {

    public TopicIFImpl$AjcClosure107(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Reading args[0] lets the advice proceed on a different TopicIFImpl than the one
        // captured; User, Company, Project and FormSetting stay as stored in slots 1 to 4.
        TopicIFImpl.setTopicsArchived_aroundBody106(((TopicIFImpl)args[0]), ((User)state[1]), ((Company)state[2]), ((Project)state[3]), ((FormSetting)state[4]), ((JoinPoint)state[5]));
        return null;
    }
}
