/*
 * AspectJ around-closure that resumes ProjStat.store_aroundBody4, reading the ProjStat, the
 * ParentStat and the JoinPoint from captured state in that order.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjStat$AjcClosure5 extends AroundClosure {

	 public ProjStat$AjcClosure5(Object[] args) {
		 super(args);
 	 }

	 @Override
	 public Object run(Object[] args) {
		 Object[] state = this.state;
		 ProjStat.store_aroundBody4((ProjStat) state[0], (ParentStat) state[1], (JoinPoint) state[2]);
		 return null;
	}
}
