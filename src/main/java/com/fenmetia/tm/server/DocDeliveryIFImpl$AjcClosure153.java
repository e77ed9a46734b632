/*
 * Lets around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody152 and returns
 * whatever object that body produces, unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure153 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure153(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slots 0 and 1 both hold DocDeliveryIFImpl references and are passed in that order,
		  // then three ints from slots 2 to 4 and the join point from slot 5.
		  return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody152((DocDeliveryIFImpl) state[0], (DocDeliveryIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),(JoinPoint) state[5]);
	} 

}
