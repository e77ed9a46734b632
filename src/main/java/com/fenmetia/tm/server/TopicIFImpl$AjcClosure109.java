/*
 * Replays setTopicsArchived_aroundBody108 using only the stored state, the receiver included, and
 * returns null because the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// --- 该闭包函数对应的方法 setTopicsArchived_aroundBody108 --- //
// --- 闭包函数主要进行环绕通知的{proceed(.,.)}相关调用,如果环绕通知不进行{proceed(.,.)}
//     调用则不会带有该闭包函数
public class TopicIFImpl$AjcClosure109 extends AroundClosure {

    public TopicIFImpl$AjcClosure109(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The slots must hold, in order, TopicIFImpl, User, Company, Project, FormSetting and the
        // JoinPoint, or the casts throw ClassCastException.
        TopicIFImpl.setTopicsArchived_aroundBody108(((TopicIFImpl)state[0]), ((User)state[1]), ((Company)state[2]), ((Project)state[3]), ((FormSetting)state[4]), ((JoinPoint)state[5]));
        return null;
    }
}
