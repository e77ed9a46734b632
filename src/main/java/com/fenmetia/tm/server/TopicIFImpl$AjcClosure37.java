/*
 * Replays an intercepted updateTopicIsConvection call into updateTopicIsConvection_aroundBody36
 * from its eight saved state slots. It returns null, since the body has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure37 extends AroundClosure {

  public TopicIFImpl$AjcClosure37(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Every argument, including the instance in slot 0, comes from state, and the argument array
    // given to run is not read.
    com.fenmetia.tm.server.TopicIFImpl.updateTopicIsConvection_aroundBody36((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
        (com.fenmetia.tm.data.Company) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        Conversions.booleanValue(state[5]),
        (com.fenmetia.framework.servlet.FormSetting) state[6],
        (JoinPoint) state[7]);
    return null;
  }
}
