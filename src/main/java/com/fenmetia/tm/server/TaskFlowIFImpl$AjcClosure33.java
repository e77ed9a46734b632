/*
 * Lets around advice proceed into UDAtoStateDef_aroundBody32 using the Company, ProjectPath,
 * String and int saved in the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure33 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The JoinPoint sits last, at slot 5, and run returns null to the advice.
        TaskFlowIFImpl.UDAtoStateDef_aroundBody32((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(ProjectPath)state[2],(java.lang.String)state[3],Conversions.intValue(state[4]),(JoinPoint)state[5]);
        return null;
    }
}
