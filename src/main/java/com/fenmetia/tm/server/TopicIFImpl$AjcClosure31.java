/*
 * Replays a saved createTopic call into createTopic_aroundBody30 using only the nine-entry state
 * array. The args passed to run are ignored, and the int result comes back boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure31 extends AroundClosure {

  public TopicIFImpl$AjcClosure31(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 0 is the instance and slots 1 to 4 are the user, company, project and form setting.
    // Slots 5 to 7 are booleans unboxed with null read as false, and slot 8 is the join point. A
    // slot of another type fails here before the body runs.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopic_aroundBody30((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
                                                                                         (com.fenmetia.tm.data.Company) state[2],
                                                                                         (Project) state[3],
                                                                                         (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                         Conversions.booleanValue(state[5]),
                                                                                         Conversions.booleanValue(state[6]),
                                                                                         Conversions.booleanValue(state[7]),
                                                                                         (JoinPoint) state[8]));
  }
}
