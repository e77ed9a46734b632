/*
 * Wraps one call to DocInBatchCreate.create_aroundBody0 so that around advice can resume it later:
 * the constructor keeps the argument array, and run casts its slots back into a Company, two ints,
 * a User and a JoinPoint.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocInBatchCreate$AjcClosure1 extends AroundClosure{
	
	public DocInBatchCreate$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] paramArrayOfObject){
		
		Object[] state = super.state;
		// The target object is read from the array passed to run, not from state[0]; slots 1 to 5
		// come from the stored state, and Conversions unboxes the two ints.
		DocInBatchCreate.create_aroundBody0((DocInBatchCreate)paramArrayOfObject[0], (Company)state[1], 
                Conversions.intValue(state[2]), (User)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
