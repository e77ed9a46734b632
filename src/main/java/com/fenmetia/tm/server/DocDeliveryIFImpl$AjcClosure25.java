/*
 * Lets around advice proceed into unlockDocDeliveryAttachment_aroundBody24 with an int, a user, an
 * attachment and the join point, answering null since the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure25 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure25(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver is taken from run's argument array, and slots 1 to 4 of the kept state
		  // supply the arguments and the join point.
		  DocDeliveryIFImpl.unlockDocDeliveryAttachment_aroundBody24((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], Conversions.intValue(state[1]), (User) state[2], (DocDeliveryAttachment) state[3],(JoinPoint) state[4]);
		return null; 
	} 

}
