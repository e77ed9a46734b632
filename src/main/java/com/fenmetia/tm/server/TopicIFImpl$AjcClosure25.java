/*
 * Resumes an intercepted pureCreateTopic call whose fifteen arguments were stored as an Object
 * array. run casts or unboxes each slot, passes them in order to pureCreateTopic_aroundBody24 and
 * wraps the returned int. All values are positional, so adding or reordering a parameter of the
 * body means changing both the array the closure is built with and the index list here.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure25 extends AroundClosure {

  public TopicIFImpl$AjcClosure25(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 are both TopicIFImpl, and slots 6 and 7 are unboxed ints, with null becoming
    // 0. Slots 8 to 11 and 13 are strings, slot 12 is a string array and slot 14 is the join
    // point. For example, an Integer 3 in slot 6 arrives as the int 3.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.pureCreateTopic_aroundBody24((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
                                                                                             (com.fenmetia.tm.data.User) state[2],
                                                                                             (Company) state[3],
                                                                                             (Project) state[4],
                                                                                             (com.fenmetia.framework.servlet.FormSetting) state[5],
                                                                                             Conversions.intValue(state[6]),
                                                                                             Conversions.intValue(state[7]),
                                                                                             (java.lang.String) state[8],
                                                                                             (java.lang.String) state[9],
                                                                                             (java.lang.String) state[10],
                                                                                             (java.lang.String) state[11],
                                                                                             (java.lang.String[]) state[12],
                                                                                             (java.lang.String) state[13],
                                                                                             (JoinPoint) state[14]));
  }
}
