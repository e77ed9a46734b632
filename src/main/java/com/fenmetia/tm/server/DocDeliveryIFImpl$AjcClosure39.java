/*
 * Lets around advice proceed into resetProcessAndUpdateState_aroundBody38 with a delivery and a
 * user, then answers null since the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure39 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure39(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slots 0 and 1 both hold DocDeliveryIFImpl references and are passed in that order; no
		  // value needs unboxing, so Conversions is not used.
		  DocDeliveryIFImpl.resetProcessAndUpdateState_aroundBody38((DocDeliveryIFImpl) state[0], (DocDeliveryIFImpl) state[1], (DocDelivery) state[2], (User) state[3],(JoinPoint) state[4]);
		return null; 
	} 

}
