/*
 * Lets around advice proceed into updateDocDeliveryAttachment_aroundBody16, a body with no result
 * that takes an int, a user, five ints, five strings, a flag and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure17 extends AroundClosure { 
	
	/**
	 * The array must hold fifteen values in the slot order run reads: receiver, the thirteen
	 * arguments, then the join point.
	 */
	public DocDeliveryIFImpl$AjcClosure17(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The receiver is taken from run's argument array, while slots 1 to 14 of the kept state
		  // supply the arguments; a slot of the wrong type fails with ClassCastException at its
		  // cast.
		  DocDeliveryIFImpl.updateDocDeliveryAttachment_aroundBody16((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], Conversions.booleanValue(state[13]),(JoinPoint) state[14]);
		return null; 
	} 

}
