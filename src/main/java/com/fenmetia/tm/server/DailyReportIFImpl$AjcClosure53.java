/*
 * Proceeds into the company default-settings clone body using only captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure53 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure53(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is state slot 0 and ajc$args is not read. The void body makes run return
		// null.
		DailyReportIFImpl.cloneCompanyDailyReportDefaultSettings_aroundBody52( 
(DailyReportIFImpl) ajc$state[0], 
Conversions.intValue(ajc$state[1]), 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
		return null;
	}
}
