/*
 * Lets around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody2 with three ints and
 * returns that body's object result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure3 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure3(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slot 0 is the receiver, slots 1 to 3 are unboxed to ints, and slot 4 is the join
		  // point.
		  return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody2((DocDeliveryIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]),(JoinPoint) state[4]);
	} 

}
