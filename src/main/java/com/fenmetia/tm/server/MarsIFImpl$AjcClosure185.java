/*
 * Resumes MarsIFImpl.batchCreateMarsIssue_aroundBody184 for an around advice. Every argument,
 * including the receiver in slot 0, is read from the state array stored by the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure185
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure185(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 4 is passed as a raw List, and slots 5 and 6 are unboxed to ints. The result is
    // returned unchanged.
    return MarsIFImpl.batchCreateMarsIssue_aroundBody184((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (List)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint)state[7]);
  }
}
