/*
 * Proceeds into the contract-version migration body using only captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure207 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure207(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slot 0 is the receiver and slot 1 the JoinPoint. The body is void, so run returns null.
		DailyReportIFImpl.tryMigrateDailyReportContractVersion_aroundBody206( 
(DailyReportIFImpl) ajc$state[0], 
(JoinPoint) ajc$state[1]);
		return null;
	}
}
