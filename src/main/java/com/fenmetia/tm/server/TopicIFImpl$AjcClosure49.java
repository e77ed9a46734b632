/*
 * Replays an intercepted updateTopic call into updateTopic_aroundBody48 from a ten-entry state
 * array and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure49 extends AroundClosure {

  public TopicIFImpl$AjcClosure49(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 are both TopicIFImpl. Two booleans are unboxed, slot 6 before the form setting
    // and slot 8 after it.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody48((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (com.fenmetia.tm.data.Company) state[3],
        (com.fenmetia.tm.data.Project) state[4],
        (com.fenmetia.tm.data.TopicBase) state[5],
        Conversions.booleanValue(state[6]),
        (com.fenmetia.framework.servlet.FormSetting) state[7],
        Conversions.booleanValue(state[8]),
        (JoinPoint) state[9]);
    return null;
  }
}
