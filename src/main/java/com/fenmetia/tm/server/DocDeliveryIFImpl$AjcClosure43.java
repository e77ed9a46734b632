/*
 * Lets around advice proceed into getNextFormattedSerialNumber_aroundBody42 and returns whatever
 * object that body produces.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure43 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure43(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slots 0 and 1 both hold DocDeliveryIFImpl references passed in that order, then two
		  // ints, a flag unboxed with Conversions.booleanValue, and the join point.
		  return DocDeliveryIFImpl.getNextFormattedSerialNumber_aroundBody42((DocDeliveryIFImpl) state[0], (DocDeliveryIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]),(JoinPoint) state[5]);
	} 

}
