/*
 * Lets around advice proceed into deleteAttachment_aroundBody28 with a company, a user, a
 * delivery, an attachment, a flag and the join point, answering null since the body returns
 * nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure29 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure29(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver comes from run's argument array, while slots 1 to 6 of the kept state
		  // give the arguments; the flag in slot 5 is unboxed with Conversions.booleanValue.
		  DocDeliveryIFImpl.deleteAttachment_aroundBody28((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], (Company) state[1], (User) state[2], (DocDelivery) state[3], (DocDeliveryAttachment) state[4], Conversions.booleanValue(state[5]),(JoinPoint) state[6]);
		return null; 
	} 

}
