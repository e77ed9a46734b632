/*
 * Logs every completed call to a public method of a SOAP service class whose name ends in WSIF, at
 * info level on a normal return and at warn level when the method throws. Both advices build the
 * message from the runtime class of the target object and the method name taken from the static
 * join point.
 */
package com.fenmetia.tm.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class ApiLogging{
	private final static Logger log = LoggerFactory.getLogger(ApiLogging.class);
	
	/**
	 * Matches public methods of com.fenmetia.tm.ws.soap classes whose names end with WSIF.
	 */
	@Pointcut("execution(public * com.fenmetia.tm.ws.soap.*WSIF.*(..))")
	void methods() {}
	
	@AfterReturning(pointcut = "methods()")
	public void logSuccess(JoinPoint.StaticPart joinPoint, JoinPoint target) {
			Class cls = target.getTarget().getClass();
			String serviceName = cls.getName();
			String signatureName = joinPoint.getSignature().getName();
			log.info("EZTW API " + serviceName + "." + signatureName + " has been called successfully");
			
		
	}

	/**
	 * Runs after the exception has left the method, and the exception still reaches the caller.
	 */
	@AfterThrowing(pointcut = "methods()")
	public void logFailure(JoinPoint.StaticPart joinPoint, JoinPoint target) {
			Class cls = target.getTarget().getClass();
			String serviceName = cls.getName();
			String signatureName = joinPoint.getSignature().getName();
			log.warn("EZTW API " + serviceName + "." + signatureName + " has been called with something wrong");
		
	}
}
