/*
 * Resumes a call to MarsIFImpl.createQualityIssue_aroundBody156 for an around advice. Every
 * argument, including the receiver in slot 0, is read from the state array stored by the
 * constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure157
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure157(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 4 to 6 are unboxed to ints, and slot 7 must hold an UploadedFile.
    MarsIFImpl.createQualityIssue_aroundBody156((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Map)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (UploadedFile)state[7], (JoinPoint)state[8]);
    // Nothing is produced by the body, so run returns null.
    return null;
  }
}
