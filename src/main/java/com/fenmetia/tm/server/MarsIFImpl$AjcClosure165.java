/*
 * Holds a pending call to MarsIFImpl.updateIssueActualFinish_aroundBody164 with an Issue and a
 * Timestamp, so that an around advice can resume it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure165
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure165(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 2 must be an Issue and slot 3 a Timestamp.
    MarsIFImpl.updateIssueActualFinish_aroundBody164((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Issue)state[2], (Timestamp)state[3], (JoinPoint)state[4]);
    // The body returns nothing, so run returns null.
    return null;
  }
}
