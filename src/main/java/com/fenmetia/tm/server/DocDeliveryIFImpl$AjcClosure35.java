/*
 * Lets around advice proceed into executeDocDeliveryProcess_aroundBody34 with a company, a user, a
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
public class DocDeliveryIFImpl$AjcClosure35 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure35(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver comes from run's argument array rather than slot 0 of the kept state, and
		  // the int result is boxed with Conversions.intObject so run can return it as an Object.
		  return Conversions.intObject(DocDeliveryIFImpl.executeDocDeliveryProcess_aroundBody34((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], (Company) state[1], (User) state[2], (Project) state[3], (DocDelivery) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]),(JoinPoint) state[8]));
	} 

}
