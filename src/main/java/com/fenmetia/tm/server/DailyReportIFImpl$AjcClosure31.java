/*
 * Proceeds into the batch daily-report update body and returns whatever that body produces.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure31 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure31(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The first two state slots are both cast to DailyReportIFImpl. They are followed by a
		// Company, a User, an int unboxed from slot 4, a FormSetting and a raw List. Only captured
		// state is read.
		return DailyReportIFImpl.batchUpdateDailyReport_aroundBody30( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
(Company) ajc$state[2], 
(User) ajc$state[3], 
Conversions.intValue(ajc$state[4]), 
(FormSetting) ajc$state[5], 
(List) ajc$state[6], 
(JoinPoint) ajc$state[7]);
	}
}
