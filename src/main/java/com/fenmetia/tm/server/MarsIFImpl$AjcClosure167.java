/*
 * Resumes MarsIFImpl.createIssueForXls_aroundBody166 for an around advice. The receiver is taken
 * from the array given to run, and the Company, User, FormSetting, Project, int, UploadedFile and
 * two booleans come from the state array stored by the constructor.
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

public class MarsIFImpl$AjcClosure167
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure167(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // os[0] is the receiver here, not state[0]. Slot 5 is unboxed to an int and slots 7 and 8 to
    // booleans.
    return MarsIFImpl.createIssueForXls_aroundBody166((MarsIFImpl)os[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (Project)state[4], Conversions.intValue(state[5]), (UploadedFile)state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
  }
}
