/*
 * Holds a pending call to MarsIFImpl.updateActionActualFinish_aroundBody192 with an Action and a
 * Timestamp, so that an around advice can resume it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure193
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure193(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 2 must be an Action and slot 3 a Timestamp.
    MarsIFImpl.updateActionActualFinish_aroundBody192((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Action)state[2], (Timestamp)state[3], (JoinPoint)state[4]);
    // The body returns nothing, so run returns null.
    return null;
  }
}
