/*
 * Wraps one call to AggregateTopicUda.updateAggregatedUdaOfProject_aroundBody50 in an AspectJ
 * AroundClosure, so advice can proceed into the method body later using the arguments captured
 * when the closure was built.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure51 extends AroundClosure {

    public AggregateTopicUda$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored; slots 0 to 9 of the captured state must be, in order, the
        // target, user, form setting, company, project, topic, a string, a boxed boolean, a boxed
        // int and the join point.
        AggregateTopicUda.updateAggregatedUdaOfProject_aroundBody50((AggregateTopicUda)state[0], (User)state[1], (FormSetting)state[2], (Company)state[3], (Project)state[4], (TopicBase)state[5], (String)state[6], Conversions.booleanValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]);
        return null;
    }
}
