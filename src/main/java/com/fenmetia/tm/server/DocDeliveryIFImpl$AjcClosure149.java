/*
 * Lets around advice proceed into switchTagByUserKey_aroundBody148 with the receiver, three int
 * arguments and the join point, then answers null because that body returns nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure149 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure149(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver comes from slot 0 of the array handed to run, not from the captured
		  // state, so that slot of the kept array is never read here.
		  DocDeliveryIFImpl.switchTagByUserKey_aroundBody148((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]),(JoinPoint) state[4]);
		return null; 
	} 

}
