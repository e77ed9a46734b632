package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure51 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure51(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The target comes from the run argument. state[1] is the DocDelivery, and state[2] is
		  // the join point.
		  DocDeliveryIFImpl.updateDocDeliveryAttachmentsField_aroundBody50((DocDeliveryIFImpl) _AroundClosurestate[ 0 ], (DocDelivery) state[1],(JoinPoint) state[2]);
// The body is void, so null is returned.
return null; 
	} 

}
