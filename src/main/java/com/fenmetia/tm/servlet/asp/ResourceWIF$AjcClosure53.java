/*
 * Holds a doAssignedWorkingHours call, the largest here at ten state slots, so around advice can
 * resume it; run unpacks company, form setting, task, project, list, usage and a flag between the
 * receiver pair and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskResourceUsage;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure53 extends AroundClosure {

   public ResourceWIF$AjcClosure53(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 8 is unboxed to boolean with Conversions.booleanValue.
      ResourceWIF.doAssignedWorkingHours_aroundBody52((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (FormSetting)state[3], (TaskBase)state[4], (Project)state[5], (List)state[6], (TaskResourceUsage)state[7], Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
      return null;
   }
}
