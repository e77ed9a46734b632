package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure53 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure53(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // Both the target and the DocDelivery come from captured state, with the join point at
		  // state[2]. run must return Object, so null follows.
		  DocDeliveryIFImpl.updateDocDeliveryAttachmentsField_aroundBody52((DocDeliveryIFImpl) state[0], (DocDelivery) state[1],(JoinPoint) state[2]);
return null; 
	} 

}
