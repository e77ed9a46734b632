/*
 * Lets AspectJ around advice go on to deleteTaskDependencyCollectionFromDb_aroundBody98 with a
 * captured Company, ProjectBase and TaskDependencyCollection.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure99 extends AroundClosure {
   public GanttIFImpl$AjcClosure99(Object[] args) {
      super(args);
   }

   /**
    * Every value, target included, is cast straight from state slots 0 to 4 without unboxing, and
    * run returns null because the body is void.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.deleteTaskDependencyCollectionFromDb_aroundBody98((GanttIFImpl)state[0], (Company)state[1], (ProjectBase)state[2], (TaskDependencyCollection)state[3], (JoinPoint)state[4]);
      return null;
   }
}
