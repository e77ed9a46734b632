/*
 * Holds the saved arguments of an intercepted createTopicIgnoreUdaIsReuired call and replays them
 * into createTopicIgnoreUdaIsReuired_aroundBody20 when run is called, boxing the int result. The
 * target instance is taken from run's own argument array and the rest from the state array given
 * to the constructor, so a caller must supply both.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure21 extends AroundClosure {

  public TopicIFImpl$AjcClosure21(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // state[0] is never read. Slots 1 to 4 are cast to user, company, project and form setting,
    // slots 5 to 7 become booleans (null gives false) and slot 8 is the join point.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopicIgnoreUdaIsReuired_aroundBody20((com.fenmetia.tm.server.TopicIFImpl) args[0], (com.fenmetia.tm.data.User) state[1],
                                                                                                           (Company) state[2],
                                                                                                           (Project) state[3],
                                                                                                           (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                                           Conversions.booleanValue(state[5]),
                                                                                                           Conversions.booleanValue(state[6]),
                                                                                                           Conversions.booleanValue(state[7]),
                                                                                                           (JoinPoint) state[8]));
  }
}
