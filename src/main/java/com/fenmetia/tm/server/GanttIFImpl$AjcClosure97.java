/*
 * Lets AspectJ around advice go on to deleteTaskDependencyCollectionFromDb_aroundBody96 with a
 * captured Company, ProjectBase and TaskDependencyCollection.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GanttIFImpl$AjcClosure97 extends AroundClosure {
   public GanttIFImpl$AjcClosure97(Object[] args) {
      super(args);
   }

   /**
    * No unboxing is needed because every argument is a reference; the target comes from args[0]
    * and the rest from state slots 1 to 4.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.deleteTaskDependencyCollectionFromDb_aroundBody96((GanttIFImpl)args[0], (Company)state[1], (ProjectBase)state[2], (TaskDependencyCollection)state[3], (JoinPoint)state[4]);
      return null;
   }
}
