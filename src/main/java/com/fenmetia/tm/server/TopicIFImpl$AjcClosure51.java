/*
 * Replays an intercepted updateTopic call into updateTopic_aroundBody50 and returns null, the body
 * having no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure51 extends AroundClosure {

  public TopicIFImpl$AjcClosure51(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance is args[0] of run. state[0] is skipped, and slot 5 is unboxed to a boolean.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody50((com.fenmetia.tm.server.TopicIFImpl) args[0], (com.fenmetia.tm.data.User) state[1],
        (com.fenmetia.tm.data.Company) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        Conversions.booleanValue(state[5]),
        (com.fenmetia.framework.servlet.FormSetting) state[6],
        (JoinPoint) state[7]);
    return null;
  }
}
