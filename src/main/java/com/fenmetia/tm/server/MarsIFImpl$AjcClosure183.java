/*
 * Resumes MarsIFImpl.batchCreateMarsIssue_aroundBody182 for an around advice. The receiver comes
 * from the array handed to run, and the Company, User, Project, List and two ints come from the
 * state array stored by the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure183
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure183(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // os[0] is the receiver here, not state[0]. Slots 5 and 6 are unboxed to ints, and the result
    // is returned unchanged.
    return MarsIFImpl.batchCreateMarsIssue_aroundBody182((MarsIFImpl)os[0], (Company)state[1], (User)state[2], (Project)state[3], (List)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint)state[7]);
  }
}
