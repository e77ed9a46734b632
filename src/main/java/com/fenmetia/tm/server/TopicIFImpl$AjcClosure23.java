/*
 * Replays a saved createTopicIgnoreUdaIsReuired call into
 * createTopicIgnoreUdaIsReuired_aroundBody22. Every argument, the instance included, comes from
 * the nine-entry state array, and the int result is returned boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure23 extends AroundClosure {

  public TopicIFImpl$AjcClosure23(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The args parameter of run is not read, so the call depends only on state. A slot holding the
    // wrong type fails at its cast, and a non-Boolean in slots 5 to 7 makes Conversions throw.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopicIgnoreUdaIsReuired_aroundBody22((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
                                                                                                           (com.fenmetia.tm.data.Company) state[2],
                                                                                                           (com.fenmetia.tm.data.Project) state[3],
                                                                                                           (com.fenmetia.framework.servlet.FormSetting) state[4],
                                                                                                           Conversions.booleanValue(state[5]),
                                                                                                           Conversions.booleanValue(state[6]),
                                                                                                           Conversions.booleanValue(state[7]),
                                                                                                           (JoinPoint) state[8]));
  }
}
