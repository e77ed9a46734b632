/*
 * Resumes an intercepted updateTopicIsConvection call through
 * updateTopicIsConvection_aroundBody38, taking nine values from the state array. It returns null
 * because the body has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure39 extends AroundClosure {

  public TopicIFImpl$AjcClosure39(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 both go in as TopicIFImpl, and slot 6 is unboxed to a boolean.
    com.fenmetia.tm.server.TopicIFImpl.updateTopicIsConvection_aroundBody38((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (com.fenmetia.tm.data.Company) state[3],
        (com.fenmetia.tm.data.Project) state[4],
        (com.fenmetia.tm.data.TopicBase) state[5],
        Conversions.booleanValue(state[6]),
        (com.fenmetia.framework.servlet.FormSetting) state[7],
        (JoinPoint) state[8]);
    return null;
  }
}
