/*
 * Holds the saved arguments of an intercepted updateTopicFromWebService call. When the advice
 * proceeds, run hands them to updateTopicFromWebService_aroundBody188 and returns null, because
 * that body gives no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure189 extends AroundClosure {

  /**
   * AroundClosure keeps this array as its state field, which run reads back by index.
   */
  public TopicIFImpl$AjcClosure189(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The instance comes from args[0] of run, and state[0] is not read; state[1] is unboxed to an
    // int, with null read as 0.
    com.fenmetia.tm.server.TopicIFImpl.updateTopicFromWebService_aroundBody188((com.fenmetia.tm.server.TopicIFImpl) args[0], Conversions.intValue(state[1]),
        (Project) state[2],
        (TopicBase) state[3],
        (RuleParameter) state[4],
        (String) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
