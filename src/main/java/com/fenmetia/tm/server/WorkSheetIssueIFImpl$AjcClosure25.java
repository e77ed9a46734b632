/*
 * Around closure that returns the result of batchCreateMarsIssueForWorkSheet_aroundBody24 after
 * unpacking eight stored values, one more than the other batch closures.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure25 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure25(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// Both state[0] and state[1] are cast to WorkSheetIssueIFImpl and passed as the first two
		// arguments. This shifts Company to state[2] and the unboxed boolean to state[6], and args
		// is not read.
		return
		WorkSheetIssueIFImpl.batchCreateMarsIssueForWorkSheet_aroundBody24((WorkSheetIssueIFImpl) state[0],
				(WorkSheetIssueIFImpl) state[1],
				
			(Company)state[2], 
			(User)state[3], 
			(WorkSheet)state[4], 
			(List)state[5], 
			Conversions.booleanValue(state[6]), 
			(JoinPoint) state[7]
		); 
	} 
}
