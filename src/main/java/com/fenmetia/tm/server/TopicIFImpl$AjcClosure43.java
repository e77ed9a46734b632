/*
 * Replays an intercepted updateTopic call into updateTopic_aroundBody42 using seven state slots
 * and returns null, the body having no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure43 extends AroundClosure {

  public TopicIFImpl$AjcClosure43(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance comes from state[0], and run's args are not read. Every slot is only cast,
    // never unboxed.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody42((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.User) state[1],
        (com.fenmetia.tm.data.Company) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        (com.fenmetia.framework.servlet.FormSetting) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
