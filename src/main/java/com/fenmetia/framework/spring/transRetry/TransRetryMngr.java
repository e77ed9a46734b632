/*
 * Looks up the woven aspect singleton and forwards retry policy changes to it, so the new limits
 * apply to every advised call.
 */
package com.fenmetia.framework.spring.transRetry;

import org.aspectj.lang.Aspects;

public class TransRetryMngr {
	
	public TransRetryAspect transRetryAspect() {
		return Aspects.aspectOf(com.fenmetia.framework.spring.transRetry.TransRetryAspect.class);
	}
	
	public void setRetryPolicy(long maxRetryCnt, long maxRetryDelayMs, long minRetryDelayMs) {
		transRetryAspect().setRetryPolicy(maxRetryCnt, maxRetryDelayMs, minRetryDelayMs);
	}
	
}
