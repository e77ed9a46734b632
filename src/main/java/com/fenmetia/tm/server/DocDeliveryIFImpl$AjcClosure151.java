/*
 * Lets around advice proceed into switchTagByUserKey_aroundBody150 using the receiver, three ints
 * and the join point kept at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure151 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure151(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Every value, the receiver included, comes from the captured state, so the array passed
		  // to run is ignored and run answers null.
		  DocDeliveryIFImpl.switchTagByUserKey_aroundBody150((DocDeliveryIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]),(JoinPoint) state[4]);
		return null; 
	} 

}
