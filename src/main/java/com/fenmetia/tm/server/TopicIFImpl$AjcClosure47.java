/*
 * Resumes an intercepted makeTopicDataModifiedLog call by passing all twenty-one state slots,
 * including the instance in slot 0, to makeTopicDataModifiedLog_aroundBody46. It returns null
 * because that body has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure47 extends AroundClosure {

  public TopicIFImpl$AjcClosure47(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The args array of run is not read. Slot 16 is the only unboxed value, an int, and slot 20 is
    // the join point. The order of the many string slots must match the body's parameter order
    // exactly.
    com.fenmetia.tm.server.TopicIFImpl.makeTopicDataModifiedLog_aroundBody46((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (com.fenmetia.tm.data.Project) state[3],
        (com.fenmetia.tm.data.TopicBase) state[4],
        (com.fenmetia.framework.servlet.FormSetting) state[5],
        (com.fenmetia.framework.common.CtuResourceBundle) state[6],
        (java.lang.StringBuilder) state[7],
        (com.fenmetia.tm.data.ProjUda) state[8],
        (java.lang.String[]) state[9],
        (java.lang.String) state[10],
        (java.lang.String) state[11],
        (java.lang.String) state[12],
        (java.lang.String) state[13],
        (java.lang.String) state[14],
        (java.lang.String) state[15],
        Conversions.intValue(state[16]),
        (java.lang.String) state[17],
        (com.fenmetia.tm.data.User) state[18],
        (com.fenmetia.tm.data.User) state[19],
        (JoinPoint) state[20]);
    return null;
  }
}
