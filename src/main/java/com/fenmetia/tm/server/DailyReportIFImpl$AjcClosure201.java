/*
 * Lets around advice proceed into the contract-version update body of DailyReportIFImpl and hands
 * its result straight back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReportContractVersion;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure201 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure201(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver comes from ajc$args[0]. The version object and the JoinPoint are read from
		// state, and slot 2 is unboxed to int.
		return DailyReportIFImpl.updateDailyReportContractVersion_aroundBody200( 
(DailyReportIFImpl) ajc$args[0], 
(DailyReportContractVersion) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
	}
}
