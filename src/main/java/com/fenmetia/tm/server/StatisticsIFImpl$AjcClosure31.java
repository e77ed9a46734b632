/*
 * Defers StatisticsIFImpl.updateCpiSetting_aroundBody30 so around advice can run it later with
 * captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure31 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure31(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // All five values come from state: the instance, the Company, the FormSetting, an int
      // unboxed from state[3] and the JoinPoint in state[4].
      StatisticsIFImpl.updateCpiSetting_aroundBody30((StatisticsIFImpl)state[0], (Company)state[1], (FormSetting)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
