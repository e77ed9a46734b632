/*
 * Wraps the attribute-definition DAO methods, those in classes whose names end in aDefDao, so that
 * each definition they return, alone or in a list, gets its company OBS filled in before it
 * reaches the caller. Each around advice proceeds to the DAO, rethrows any failure unchanged, then
 * passes every result through injectCompanyOBS, which asks the resourceIF autowired in BaseClass
 * for the OBS. The single-object pointcut matches any return type that is CommonAttributeDef or a
 * subtype, while the four list pointcuts match by the list's element type.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class AttributeDef extends BaseClass {
	private static Logger _cat = LoggerFactory.getLogger(AttributeDef.class);

	@Pointcut("execution(com.fenmetia.tm.data.CommonAttributeDef+ com.fenmetia.tm.data.dao.*aDefDao.*(..))")
	void loadXdaDef() {
	}

	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.UdaDef> com.fenmetia.tm.data.dao.*aDefDao.*(..))")
	void loadUdaDefs() {
	}

	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.MarsUdaDef> com.fenmetia.tm.data.dao.*aDefDao.*(..))")
	void loadMarsUdaDefs() {
	}

	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.SdaDef> com.fenmetia.tm.data.dao.*aDefDao.*(..))")
	void loadSdaDefs() {
	}

	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.BiaDef> com.fenmetia.tm.data.dao.*aDefDao.*(..))")
	void loadBiaDefs() {
	}


	@Around("loadXdaDef()")
	public Object aroundLoadXdaDef(ProceedingJoinPoint pjp) {
		Object obj = null;
		try {
			obj = pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}
		// A DAO method may return null, which is passed back untouched.
		if (obj != null) injectCompanyOBS((CommonAttributeDef) obj);
		return obj;
	}

	@Around("loadUdaDefs()")
	public List<UdaDef> aroundLoadUdaDefs(ProceedingJoinPoint pjp) {
		List<UdaDef> dataList = null;
		try {
			dataList = (List<UdaDef>) pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}

		for (UdaDef udaDef : dataList) injectCompanyOBS(udaDef);
		return dataList;
	}

	@Around("loadSdaDefs()")
	public List<SdaDef> aroundLoadSdaDefs(ProceedingJoinPoint pjp) {
		List<SdaDef> dataList = null;
		try {
			dataList = (List<SdaDef>) pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}

		for (SdaDef sdaDef : dataList) injectCompanyOBS(sdaDef);
		return dataList;
	}

	@Around("loadBiaDefs()")
	public List<BiaDef> aroundLoadBiaDefs(ProceedingJoinPoint pjp) {
		List<BiaDef> dataList = null;
		try {
			dataList = (List<BiaDef>) pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}

		for (BiaDef biaDef : dataList) injectCompanyOBS(biaDef);
		return dataList;
	}
	@Around("loadMarsUdaDefs()")
	public List<MarsUdaDef> aroundLoadMarsUdaDefs(ProceedingJoinPoint pjp) {
		List<MarsUdaDef> dataList = null;
		try {
			dataList = (List<MarsUdaDef>) pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}

		for (MarsUdaDef udaDef : dataList) injectCompanyOBS(udaDef);
		return dataList;
	}

	private void injectCompanyOBS(CommonAttributeDef attrDef) {
		// Definitions without a positive company key, such as key 0, are left unchanged, and only
		// definitions of type 4 get the lookup.
		if (attrDef.getCompanyKey() <= 0) return;
		if (attrDef.getType() == 4) {
			try {
				attrDef.setCompanyOBS(resourceIF.getCompanyOBS(attrDef.getCompanyKey()));
			} catch (Exception e) {
			}
		}
	}

	// Rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so a checked exception escapes as it is; callers
		// write throw rethrow(th) only to satisfy the compiler, since this method never returns.
		throw (T) thrown;
	}
}
