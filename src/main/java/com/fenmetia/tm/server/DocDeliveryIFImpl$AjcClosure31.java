/*
 * Lets around advice proceed into deleteAttachment_aroundBody30 with a company, a user, a
 * delivery, an attachment and a flag, then answers null.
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
public class DocDeliveryIFImpl$AjcClosure31 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure31(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Every value, the receiver included, comes from the captured state in slots 0 to 6, so
		  // the array passed to run is not read.
		  DocDeliveryIFImpl.deleteAttachment_aroundBody30((DocDeliveryIFImpl) state[0], (Company) state[1], (User) state[2], (DocDelivery) state[3], (DocDeliveryAttachment) state[4], Conversions.booleanValue(state[5]),(JoinPoint) state[6]);
		return null; 
	} 

}
