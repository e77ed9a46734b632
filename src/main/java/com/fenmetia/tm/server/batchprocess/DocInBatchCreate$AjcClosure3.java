/*
 * Resumes a call to create_aroundBody2 in the same way as the other closure, except that every
 * argument, including the target at state[0], comes from the stored state array and the array
 * passed to run is not read.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocInBatchCreate$AjcClosure3 extends AroundClosure
{	
	public DocInBatchCreate$AjcClosure3(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args){
		
		Object[] state = super.state;
		DocInBatchCreate.create_aroundBody2((DocInBatchCreate) state[0], (Company)state[1], 
                Conversions.intValue(state[2]), (User)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		// Always returns null because the wrapped body returns nothing.
		return null;
	}
}
