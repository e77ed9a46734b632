/*
 * Replays an intercepted createTopic call into createTopic_aroundBody28 and returns its int as an
 * Integer. The instance is read from args[0] of run, and the remaining arguments come from slots 1
 * to 8 of the state array the constructor stored.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure29 extends AroundClosure {

  public TopicIFImpl$AjcClosure29(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 0 of state is skipped because args[0] supplies the instance. Slots 5 to 7 are unboxed
    // booleans, with null read as false, and slot 8 is the join point.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopic_aroundBody28((com.fenmetia.tm.server.TopicIFImpl) args[0], (com.fenmetia.tm.data.User) state[1],
                                                                                         (com.fenmetia.tm.data.Company) state[2],
                                                                                         (com.fenmetia.tm.data.Project) state[3],
                                                                                         (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                         Conversions.booleanValue(state[5]),
                                                                                         Conversions.booleanValue(state[6]),
                                                                                         Conversions.booleanValue(state[7]),
                                                                                         (JoinPoint) state[8]));
  }
}
