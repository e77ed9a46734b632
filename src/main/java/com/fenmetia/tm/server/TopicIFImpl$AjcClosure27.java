/*
 * Lets advice proceed with an intercepted logCreateTopic call by feeding the eleven saved values
 * to logCreateTopic_aroundBody26. The body has no result, so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure27 extends AroundClosure {

  public TopicIFImpl$AjcClosure27(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 6 is unboxed to an int and slots 7 to 9 to booleans before the call.
    com.fenmetia.tm.server.TopicIFImpl.logCreateTopic_aroundBody26((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (Company) state[3],
        (Project) state[4],
        (com.fenmetia.framework.servlet.FormSetting) state[5],
        Conversions.intValue(state[6]),
        Conversions.booleanValue(state[7]),
        Conversions.booleanValue(state[8]),
        Conversions.booleanValue(state[9]),
        (JoinPoint) state[10]);
    return null;
  }
}
