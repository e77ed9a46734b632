/*
 * Resumes an intercepted createTopicIsConvection call with createTopicIsConvection_aroundBody4,
 * reading all seven arguments, the instance included, from the state array. The int result is
 * boxed into an Integer for run's Object return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure5 extends AroundClosure {

  public TopicIFImpl$AjcClosure5(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The args parameter of run is ignored. Slot 5 is unboxed to a boolean, where null yields
    // false and a non-Boolean throws.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopicIsConvection_aroundBody4((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
                                                                                                    (com.fenmetia.tm.data.Company) state[2],
                                                                                                    (com.fenmetia.tm.data.Project) state[3],
                                                                                                    (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                                    Conversions.booleanValue(state[5]),
                                                                                                    (JoinPoint) state[6]));
  }
}
