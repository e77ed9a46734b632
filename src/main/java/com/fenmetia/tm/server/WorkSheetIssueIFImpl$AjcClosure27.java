/*
 * Around closure that returns the result of batchUpdateMarsIssueForWorkSheet_aroundBody26 from
 * eight stored values.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure27 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure27(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// state[0] and state[1] both supply WorkSheetIssueIFImpl arguments, so Company sits at
		// state[2], the List at state[5], the boolean at state[6] and the JoinPoint at state[7];
		// args is ignored.
		return
		WorkSheetIssueIFImpl.batchUpdateMarsIssueForWorkSheet_aroundBody26((WorkSheetIssueIFImpl) state[0],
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
