/*
 * Lets around advice proceed into unlockDocDeliveryAttachment_aroundBody26 with an int, a user and
 * an attachment, then answers null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure27 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure27(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver and every argument come from the captured state in slots 0 to 4, so the
		  // array passed to run is not read.
		  DocDeliveryIFImpl.unlockDocDeliveryAttachment_aroundBody26((DocDeliveryIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], (DocDeliveryAttachment) state[3],(JoinPoint) state[4]);
		return null; 
	} 

}
