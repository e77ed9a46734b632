/*
 * Packages the ten saved values of an intercepted createTopic call so that advice can resume it.
 * run unpacks the state array that the constructor stored, casts or unboxes each slot and passes
 * it to createTopic_aroundBody18, then boxes the int that comes back. The slot order must match
 * that method's parameter list exactly.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure19 extends AroundClosure {

  public TopicIFImpl$AjcClosure19(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 both go in as TopicIFImpl, slots 6 to 8 are unboxed booleans and slot 9 is the
    // join point. Conversions.intObject turns the int result into an Integer because run must
    // return an Object.
    return Conversions.intObject(com.fenmetia.tm.server.TopicIFImpl.createTopic_aroundBody18((com.fenmetia.tm.server.TopicIFImpl) state[0], (com.fenmetia.tm.server.TopicIFImpl) state[1],
                                                                                         (com.fenmetia.tm.data.User) state[2],
                                                                                         (Company) state[3],
                                                                                         (Project) state[4],
                                                                                         (com.fenmetia.framework.servlet.FormSetting) state[5],
                                                                                         Conversions.booleanValue(state[6]),
                                                                                         Conversions.booleanValue(state[7]),
                                                                                         Conversions.booleanValue(state[8]),
                                                                                         (JoinPoint) state[9]));
  }
}
