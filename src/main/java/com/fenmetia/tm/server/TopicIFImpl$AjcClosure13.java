/*
 * Continues a createTopicIgnoreUdaIsReuired call under around advice. Run calls
 * createTopicIgnoreUdaIsReuired_aroundBody12 on the stored state and boxes its int result so it
 * can be returned as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure13 extends AroundClosure {

    public TopicIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots 0 and 1 are both TopicIFImpl, slots 2 to 5 are User, Company, Project and
        // FormSetting, slots 6 to 8 are booleans and slot 9 is the join point.
        return Conversions.intObject(TopicIFImpl.createTopicIgnoreUdaIsReuired_aroundBody12(((TopicIFImpl)state[0]), ((TopicIFImpl)state[1]), ((User)state[2]), ((Company)state[3]), ((Project)state[4]), ((FormSetting)state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), ((JoinPoint)state[9])));
    }
}
