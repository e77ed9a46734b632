/*
 * Lets around advice proceed into executeDocDeliveryProcess_aroundBody40 with a company, a user, a
 * project, a delivery, three ints and the join point, and returns the body's int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure41 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure41(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slots 0 and 1 both hold DocDeliveryIFImpl references passed in that order, slots 6 to
		  // 8 are unboxed to ints, and the int result is boxed so run can return it.
		  return Conversions.intObject(DocDeliveryIFImpl.executeDocDeliveryProcess_aroundBody40((DocDeliveryIFImpl) state[0], (DocDeliveryIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], (DocDelivery) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]),(JoinPoint) state[9]));
	} 

}
