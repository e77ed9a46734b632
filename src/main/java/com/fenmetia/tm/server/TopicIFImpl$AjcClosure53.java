/*
 * Replays an intercepted updateTopic call into updateTopic_aroundBody52 from its eight saved state
 * slots and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure53 extends AroundClosure {

  public TopicIFImpl$AjcClosure53(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance is state[0], so run's args are unused, and slot 5 is unboxed to a boolean with
    // null read as false.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody52((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
        (com.fenmetia.tm.data.Company) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        Conversions.booleanValue(state[5]),
        (com.fenmetia.framework.servlet.FormSetting) state[6],
        (JoinPoint) state[7]);
    return null;
  }
}
