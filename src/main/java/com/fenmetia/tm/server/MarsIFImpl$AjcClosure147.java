/*
 * Lets an around advice resume one call to
 * MarsIFImpl.separateBatchUpdateMarsIssueFormSetting_aroundBody146. The constructor stores the
 * argument array as AroundClosure state, and run casts each slot back to its parameter type before
 * invoking the body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure147
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure147(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 5 to 7 are unboxed to booleans, and the body's result is returned unchanged.
    return MarsIFImpl.separateBatchUpdateMarsIssueFormSetting_aroundBody146((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (Project)state[4], Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
  }
}
