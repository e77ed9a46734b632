/*
 * Lets an around advice proceed into deleteAggregatedUda_aroundBody58, unpacking the seven saved
 * arguments from the state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure59 extends AroundClosure {

	public UdaIFImpl$AjcClosure59(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The casts follow slot order, so a wrongly typed slot throws ClassCastException before
		// the target runs.
		UdaIFImpl.deleteAggregatedUda_aroundBody58((UdaIFImpl)state[0], (UdaIFImpl)state[1], (Company)state[2], (User)state[3], (Project)state[4], (List)state[5], (JoinPoint)state[6]);
		// The target returns nothing, so null is the proceed result.
		return null;
	}
}
