/*
 * Replays an intercepted updateTopic call into updateTopic_aroundBody40 and returns null. No
 * primitive arguments are involved, so only casts are needed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure41 extends AroundClosure {

  public TopicIFImpl$AjcClosure41(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance is args[0] of run, and state[0] is not read.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody40((com.fenmetia.tm.server.TopicIFImpl) args[0], (com.fenmetia.tm.data.User) state[1],
        (com.fenmetia.tm.data.Company) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        (com.fenmetia.framework.servlet.FormSetting) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
