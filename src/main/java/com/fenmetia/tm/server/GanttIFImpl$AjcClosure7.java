/*
 * Lets AspectJ around advice go on to createGanttEditSettings_aroundBody6 with the three ints and
 * FormSetting captured in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure7 extends AroundClosure {
   public GanttIFImpl$AjcClosure7(Object[] args) {
      super(args);
   }

   /**
    * The body returns nothing, so run returns null; the target, in state[0], and all other
    * arguments come from captured state.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.createGanttEditSettings_aroundBody6((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]);
      return null;
   }
}
