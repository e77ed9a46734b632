/*
 * Resumes MarsIFImpl.createIssueForXls_aroundBody168 for an around advice. Every argument, from
 * the receiver in slot 0 to the JoinPoint in slot 9, is read from the state array stored by the
 * constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure169
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure169(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 5 is unboxed to an int and slots 7 and 8 to booleans. The result is returned unchanged.
    return MarsIFImpl.createIssueForXls_aroundBody168((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (Project)state[4], Conversions.intValue(state[5]), (UploadedFile)state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
  }
}
