/*
 * Around closure whose run unpacks seven stored values and returns the result of
 * batchUpdateMarsIssueForWorkSheet_aroundBody10 unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure11 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure11(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// Every argument, including the target at state[0], is read from state, and args is
		// ignored. state[5] is unboxed to boolean, and a value of another type in any slot raises
		// ClassCastException.
		return
		WorkSheetIssueIFImpl.batchUpdateMarsIssueForWorkSheet_aroundBody10( 
			(WorkSheetIssueIFImpl) state[0],
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			Conversions.booleanValue(state[5]), 
			(JoinPoint) state[6]
		); 
	} 
}
