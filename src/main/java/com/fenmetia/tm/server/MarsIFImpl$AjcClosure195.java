/*
 * Resumes MarsIFImpl.batchCreateMarsAction_aroundBody194 for an around advice. The receiver is
 * taken from the array given to run, and the Company, User, Project, List and Issue come from the
 * stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure195
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure195(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // os[0] is the receiver here, not state[0]. The body's result is returned unchanged.
    return MarsIFImpl.batchCreateMarsAction_aroundBody194((MarsIFImpl)os[0], (Company)state[1], (User)state[2], (Project)state[3], (List)state[4], (Issue)state[5], (JoinPoint)state[6]);
  }
}
