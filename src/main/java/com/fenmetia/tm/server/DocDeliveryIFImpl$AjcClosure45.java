/*
 * Lets around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody44 and returns whatever
 * object that body produces.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure45 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure45(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Slots 0 and 1 both hold DocDeliveryIFImpl references passed in that order, followed by
		  // two ints and the join point in slot 4.
		  return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody44((DocDeliveryIFImpl) state[0], (DocDeliveryIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),(JoinPoint) state[4]);
	} 

}
