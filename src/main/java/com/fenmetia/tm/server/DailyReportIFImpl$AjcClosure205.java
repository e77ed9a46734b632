/*
 * Proceeds into the contract-version migration body, giving it only a receiver and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure205 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure205(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is read from the proceed arguments, and the body's void result is reported
		// as null.
		DailyReportIFImpl.tryMigrateDailyReportContractVersion_aroundBody204( 
(DailyReportIFImpl) ajc$args[0], 
(JoinPoint) ajc$state[1]);
		return null;
	}
}
