/*
 * Lets around advice proceed with an updateResourceReport call. The constructor keeps the argument
 * array, and run casts the company, user, report, strings and ints back to their parameter types
 * before invoking the body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure9 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The instance comes from args[0], so state[0] goes unread. Ints sit in slots 3, 8 and 9,
		// and the join point is in slot 13.
		ResourceReportIFImpl.updateResourceReport_aroundBody8(target, (Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (ResourceReport) state[4], (String) state[5],
				(String) state[6], (String) state[7], Conversions.intValue(state[8]),
				Conversions.intValue(state[9]), (String) state[10], (String) state[11],
				(String) state[12], (JoinPoint) state[13]);
		return null;
	}
}
