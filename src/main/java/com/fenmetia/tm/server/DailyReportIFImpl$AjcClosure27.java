/*
 * Proceeds into the daily-report snapshot save body for a company, user and report.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure27 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure27(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is the first proceed argument. The company, user, report and JoinPoint are
		// read from state slots 1 to 4.
		DailyReportIFImpl.saveDailyReportSnapshot_aroundBody26( 
(DailyReportIFImpl) ajc$args[0], 
(Company) ajc$state[1], 
(User) ajc$state[2], 
(DailyReport) ajc$state[3], 
(JoinPoint) ajc$state[4]);
		// Null covers the void body's absent result.
		return null;
	}
}
