/*
 * Resumes an intercepted updateTopic call by handing its nine saved values to
 * updateTopic_aroundBody32. The body returns nothing, so run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure33 extends AroundClosure {

  public TopicIFImpl$AjcClosure33(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Both slot 0 and slot 1 are cast to TopicIFImpl, and the boolean in slot 6 sits between the
    // topic and the form setting.
    com.fenmetia.tm.server.TopicIFImpl.updateTopic_aroundBody32((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (Company) state[3],
        (Project) state[4],
        (TopicBase) state[5],
        Conversions.booleanValue(state[6]),
        (com.fenmetia.framework.servlet.FormSetting) state[7],
        (JoinPoint) state[8]);
    return null;
  }
}
