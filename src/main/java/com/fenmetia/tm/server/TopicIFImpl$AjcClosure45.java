/*
 * Resumes an intercepted makeTopicDataModifiedLog call. run takes the instance from args[0] and
 * twenty more values from state slots 1 to 20, passes them in order to
 * makeTopicDataModifiedLog_aroundBody44 and returns null, since the body gives no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure45 extends AroundClosure {

  public TopicIFImpl$AjcClosure45(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // state[0] is unused, and the company comes before the user here. Slot 7 is a StringBuilder,
    // slot 16 is unboxed to an int with null read as 0, and slots 18 and 19 are two further users.
    com.fenmetia.tm.server.TopicIFImpl.makeTopicDataModifiedLog_aroundBody44((com.fenmetia.tm.server.TopicIFImpl) args[0], (Company) state[1],
        (com.fenmetia.tm.data.User) state[2],
        (Project) state[3],
        (TopicBase) state[4],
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
