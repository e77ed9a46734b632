/*
 * Holds a pending call to MarsIFImpl.updateIssueActualFinish_aroundBody150 with an Issue and a
 * Timestamp, so that an around advice can resume it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Issue;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure151
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure151(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // A slot of the wrong type fails here with a ClassCastException.
    MarsIFImpl.updateIssueActualFinish_aroundBody150((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Issue)state[2], (Timestamp)state[3], (JoinPoint)state[4]);
    // The body returns nothing, so run returns null.
    return null;
  }
}
