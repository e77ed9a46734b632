/*
 * Lets around advice proceed into updateDocDeliveryAttachment_aroundBody18 with an int, a user,
 * five ints, five strings, a flag and the join point, answering null afterwards.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure19 extends AroundClosure { 
	
	/**
	 * The array must hold fifteen values: slot 0 the receiver, slots 1 to 13 the arguments in body
	 * order, slot 14 the join point.
	 */
	public DocDeliveryIFImpl$AjcClosure19(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // All fifteen values, the receiver included, come from the captured state, and each is
		  // cast or unboxed by position, so reordering slots breaks the call.
		  DocDeliveryIFImpl.updateDocDeliveryAttachment_aroundBody18((DocDeliveryIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], Conversions.booleanValue(state[13]),(JoinPoint) state[14]);
		return null; 
	} 

}
