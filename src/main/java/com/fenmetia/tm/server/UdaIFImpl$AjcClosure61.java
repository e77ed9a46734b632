/*
 * Lets an around advice proceed into addAggregatedUda_aroundBody60, unpacking eight saved
 * arguments from the state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure61 extends AroundClosure {

	public UdaIFImpl$AjcClosure61(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Whatever the target produces is handed straight back, so the advice receives it as the
		// proceed result.
		return UdaIFImpl.addAggregatedUda_aroundBody60((UdaIFImpl)state[0], (UdaIFImpl)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (Project)state[6], (JoinPoint)state[7]);
	}
}
