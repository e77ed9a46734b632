/*
 * Around-advice closure that proceeds into updateMeetingAlarmWhen_aroundBody62 and returns its int
 * result boxed by intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure63 extends AroundClosure {

   public CompanyIFImpl$AjcClosure63(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, while the Company and the String are read from state
      // slots 1 and 2.
      return Conversions.intObject(CompanyIFImpl. updateMeetingAlarmWhen_aroundBody62((CompanyIFImpl)args[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
