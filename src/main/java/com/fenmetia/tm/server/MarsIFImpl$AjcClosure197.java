/*
 * Resumes MarsIFImpl.batchCreateMarsAction_aroundBody196 for an around advice. Every argument,
 * including the receiver in slot 0, is read from the state array stored by the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure197
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure197(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 4 is passed as a raw List and slot 5 as an Issue. The result is returned unchanged.
    return MarsIFImpl.batchCreateMarsAction_aroundBody196((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (List)state[4], (Issue)state[5], (JoinPoint)state[6]);
  }
}
