/*
 * Lets around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody4 with two ints and
 * returns that body's object result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure5 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure5(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver comes from run's argument array, while slots 1 and 2 of the kept state
		  // are unboxed to ints and slot 3 is the join point.
		  return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody4((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], Conversions.intValue(state[1]), Conversions.intValue(state[2]),(JoinPoint) state[3]);
	} 

}
