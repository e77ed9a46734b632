/*
 * Lets around advice proceed into executeDocDeliveryProcess_aroundBody36 with a company, a user, a
 * project, a delivery and three ints, and returns the body's int result.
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
public class DocDeliveryIFImpl$AjcClosure37 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure37(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Every value, the receiver included, comes from the captured state; the int result is
		  // boxed with Conversions.intObject because run returns an Object.
		  return Conversions.intObject(DocDeliveryIFImpl.executeDocDeliveryProcess_aroundBody36((DocDeliveryIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], (DocDelivery) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]),(JoinPoint) state[8]));
	} 

}
