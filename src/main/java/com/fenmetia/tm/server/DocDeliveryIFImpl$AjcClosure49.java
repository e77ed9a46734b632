/*
 * Lets around advice proceed into createDocDeliveryOut_aroundBody48 with a company, two ints, a
 * user, a form setting, a list, an int and a validation exception, then answers null.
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
public class DocDeliveryIFImpl$AjcClosure49 extends AroundClosure { 
	
	/**
	 * The array must hold ten values: slot 0 the receiver, slots 1 to 8 the arguments in body
	 * order, slot 9 the join point.
	 */
	public DocDeliveryIFImpl$AjcClosure49(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Every value, the receiver included, comes from the captured state and is cast by
		  // position, so the array passed to run is not read.
		  DocDeliveryIFImpl.createDocDeliveryOut_aroundBody48((DocDeliveryIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User) state[4], (FormSetting) state[5], (List) state[6], Conversions.intValue(state[7]), (ValidationException) state[8],(JoinPoint) state[9]);
		return null; 
	} 

}
