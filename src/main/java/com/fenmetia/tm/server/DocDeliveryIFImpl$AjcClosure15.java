/*
 * Lets around advice proceed into attach_aroundBody14 with a company, a user, two ints, an
 * uploaded file, a list, a flag and the join point, and hands the body's int result back to the
 * advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-advice closure: unpacks the captured state and invokes the woven method body.
public class DocDeliveryIFImpl$AjcClosure15 extends AroundClosure { 
	
	public DocDeliveryIFImpl$AjcClosure15(Object[] state) { 
		super(state); 
	} 


	  @Override
	  public Object run(Object[] _AroundClosurestate) {
 
		  Object[] state = super.state;
		  // The int result is boxed with Conversions.intObject because run must return an Object;
		  // every slot is cast by position, so slot order must match the body's parameters.
		  return Conversions.intObject(DocDeliveryIFImpl.attach_aroundBody14((DocDeliveryIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (UploadedFile) state[5], (List) state[6], Conversions.booleanValue(state[7]), (JoinPoint) state[8]));
	} 

}
