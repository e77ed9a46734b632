/*
 * AspectJ around-closure that resumes ProjStat.store_aroundBody0, taking the ProjStat from the run
 * arguments and the JoinPoint from the saved state.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjStat$AjcClosure1 extends AroundClosure {

	 public ProjStat$AjcClosure1(Object[] args) {
		 super(args);
 	 }

 	 @Override
 	 public Object run(Object[] args) {
		 Object[] state = this.state;
		 ProjStat.store_aroundBody0((ProjStat) args[0], (JoinPoint) state[1]);
		 return null;
	 }
}
