/*
 * Around closure that returns the result of batchUpdateMarsIssueForWorkSheet_aroundBody8 for a
 * company, user, worksheet and list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure9 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure9(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// args[0] supplies the instance while state[0] is unread. state[5] is unboxed to boolean,
		// and the List is passed raw, so its element types are not checked here.
		return
		WorkSheetIssueIFImpl.batchUpdateMarsIssueForWorkSheet_aroundBody8((WorkSheetIssueIFImpl) args[0],
				
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			Conversions.booleanValue(state[5]), 
			(JoinPoint) state[6]
		); 
	} 
}
