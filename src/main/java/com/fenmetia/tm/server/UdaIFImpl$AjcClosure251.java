/*
 * Replays a held enableProjBias call. run unpacks the saved state array by position and passes the
 * target, Company, Project, List and JoinPoint to the around body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure251 extends AroundClosure{

	public UdaIFImpl$AjcClosure251(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.enableProjBias_aroundBody250(
							(UdaIFImpl) state[0],
							(Company) state[1],
							(Project) state[2],
							(List) state[3],
							(JoinPoint) state[4]);
		// ret is never assigned, so proceeding through this closure always yields null.
		return ret;
	}

}
