/*
 * Defers StatisticsIFImpl.updateCpiSetting_aroundBody28 so around advice can run it later with
 * captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure29 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure29(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from args[0]; state[1] to state[4] give the Company, the FormSetting,
      // an int unboxed by Conversions and the JoinPoint.
      StatisticsIFImpl.updateCpiSetting_aroundBody28((StatisticsIFImpl)args[0], (Company)state[1], (FormSetting)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
