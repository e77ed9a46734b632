/*
 * Resumes an intercepted updateTopicFromWebService call by passing its seven saved state slots to
 * updateTopicFromWebService_aroundBody190. The body returns nothing, so run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure191 extends AroundClosure {

  public TopicIFImpl$AjcClosure191(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance is state[0] here, so the argument array given to run is not read at all.
    com.fenmetia.tm.server.TopicIFImpl.updateTopicFromWebService_aroundBody190((com.fenmetia.tm.server.TopicIFImpl) state[0], Conversions.intValue(state[1]),
        (Project) state[2],
        (TopicBase) state[3],
        (RuleParameter) state[4],
        (String) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
