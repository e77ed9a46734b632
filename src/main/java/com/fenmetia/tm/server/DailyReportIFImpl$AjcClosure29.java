/*
 * Proceeds into the snapshot save body with the receiver and all arguments read from captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure29 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure29(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// ajc$args is ignored, so any values advice passes to proceed have no effect here.
		DailyReportIFImpl.saveDailyReportSnapshot_aroundBody28( 
(DailyReportIFImpl) ajc$state[0], 
(Company) ajc$state[1], 
(User) ajc$state[2], 
(DailyReport) ajc$state[3], 
(JoinPoint) ajc$state[4]);
		// The body is void, so run returns null.
		return null;
	}
}
