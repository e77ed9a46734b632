/*
 * Lets around advice continue into DailyReportIFImpl's Excel contract-data import body: run reads
 * the captured values and forwards them in slot order, returning nothing useful.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure197 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure197(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is taken from the proceed arguments, so advice can substitute it. Slots 1
		// to 14 come from the state array given to the constructor. Slots 4, 11 and 12 are unboxed
		// to int, and a slot of the wrong type fails its cast.
		DailyReportIFImpl.importDailyReportContractDataFromExcel_aroundBody196( 
(DailyReportIFImpl) ajc$args[0], 
(CtuResourceBundle) ajc$state[1], 
(Company) ajc$state[2], 
(User) ajc$state[3], 
Conversions.intValue(ajc$state[4]), 
(UploadedFile) ajc$state[5], 
(String) ajc$state[6], 
(String) ajc$state[7], 
(String) ajc$state[8], 
(String) ajc$state[9], 
(String) ajc$state[10], 
Conversions.intValue(ajc$state[11]), 
Conversions.intValue(ajc$state[12]), 
(CtuDate) ajc$state[13], 
(JoinPoint) ajc$state[14]);
		// The body is void, so null fills the required Object result.
		return null;
	}
}
