/*
 * Resumes an enableDocBias call. The target comes from args[0]; Company, Project, List and
 * JoinPoint are cast from state slots 1 to 4 in parameter order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure303 extends AroundClosure{

	public UdaIFImpl$AjcClosure303(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is not read here, so args must supply a UdaIFImpl at index 0 or the call
		// throws.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.enableDocBias_aroundBody302(
							(UdaIFImpl) args[0],
							(Company) state[1],
							(Project) state[2],
							(List) state[3],
							(JoinPoint) state[4]);
		return ret;
	}

}
