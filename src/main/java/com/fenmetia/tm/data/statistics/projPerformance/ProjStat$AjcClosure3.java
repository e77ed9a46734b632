/*
 * AspectJ around-closure that resumes ProjStat.store_aroundBody2, taking both the ProjStat and its
 * JoinPoint from the state captured at construction.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjStat$AjcClosure3 extends AroundClosure {

	 public ProjStat$AjcClosure3(Object[] args) {
		 super(args);
	 }

	 @Override
	 public Object run(Object[] args) {
		 Object[] state = this.state;
		 ProjStat.store_aroundBody2((ProjStat) state[0], (JoinPoint) state[1]);
		 return null;
	 }
}
