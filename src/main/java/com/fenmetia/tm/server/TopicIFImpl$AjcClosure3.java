/*
 * Resumes an intercepted createTopicIsConvection call. run passes args[0] as the instance and
 * state slots 1 to 6 as the other arguments to createTopicIsConvection_aroundBody2, boxing the int
 * it returns so that run can return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure3 extends AroundClosure {

  public TopicIFImpl$AjcClosure3(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // state[0] is not read. Slot 5 is unboxed to a boolean, with null becoming false, and slot 6
    // carries the join point.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopicIsConvection_aroundBody2((com.fenmetia.tm.server.TopicIFImpl) args[0], (com.fenmetia.tm.data.User) state[1],
                                                                                                    (com.fenmetia.tm.data.Company) state[2],
                                                                                                    (com.fenmetia.tm.data.Project) state[3],
                                                                                                    (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                                    Conversions.booleanValue(state[5]),
                                                                                                    (JoinPoint) state[6]));
  }
}
