/*
 * Proceeds into the contract-version update body with every value, receiver included, read from
 * the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReportContractVersion;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure203 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure203(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The body's result is returned as is. Slot 2 is unboxed to int, and ajc$args is not read.
		return DailyReportIFImpl.updateDailyReportContractVersion_aroundBody202( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportContractVersion) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
	}
}
