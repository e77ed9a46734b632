/*
 * Lets around advice proceed into createDocDeliveryOut_aroundBody46 with a company, two ints, a
 * user, a form setting, a list, an int, a validation exception and the join point, answering null
 * afterwards.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure47 extends AroundClosure { 
	
	/**
	 * The array must hold ten values in the slot order run reads: receiver, eight arguments, then
	 * the join point.
	 */
	public DocDeliveryIFImpl$AjcClosure47(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver is taken from run's argument array, while slots 1 to 9 of the kept state
		  // supply the arguments; the ValidationException is passed in as a value, not thrown
		  // here.
		  DocDeliveryIFImpl.createDocDeliveryOut_aroundBody46((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User) state[4], (FormSetting) state[5], (List) state[6], Conversions.intValue(state[7]), (ValidationException) state[8],(JoinPoint) state[9]);
		return null; 
	} 

}
