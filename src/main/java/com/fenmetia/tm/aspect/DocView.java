/*
 * While PRODUCTION_MODE is true, marks each Doc returned by a DocDao implementation whose parent
 * WBS item, or any ancestor of it, is archived. A single Doc is wrapped in a one-element list and
 * a list of Docs is passed as it is, so both go through BaseClass.computeIsArchivedFlag, which
 * sets the flag to Y in place before the result is returned.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ParentArchiveEnabled;

import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DocView extends BaseClass {

	// Matches only while PRODUCTION_MODE is set
	@Pointcut("execution(com.fenmetia.tm.data.Doc com.fenmetia.tm.data.dao.DocDao+.*(..)) && if()")
	public static boolean loadDocPointcut() {
		return PRODUCTION_MODE;
	}

	// Matches only while PRODUCTION_MODE is set
	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.Doc> com.fenmetia.tm.data.dao.DocDao+.*(..)) && if()")
	public static boolean loadDocsPointcut() {
		return PRODUCTION_MODE;
	}

	@Around("loadDocPointcut()")
	public Object aroundLoadDoc(ProceedingJoinPoint pjp) {
		Object obj = null;
		try {
			obj = pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}
		List<Doc> archiveList = Arrays.asList((Doc)obj);
		computeIsArchivedFlag(archiveList);
		return obj;
	}

	@Around("loadDocsPointcut()")
	public List<Doc> aroundLoadDocs(ProceedingJoinPoint pjp) {
		List<Doc> docList = null;
		try {
			// The raw cast lets the proceed result be assigned to List<Doc> without a generic
			// cast.
			docList = (List) pjp.proceed();
		} catch (Throwable th) {
			throw rethrow(th);
		}
		computeIsArchivedFlagForDocs(docList);
		return docList;
	}

	private void computeIsArchivedFlagForDocs(List<? extends ParentArchiveEnabled> parentArchiveList) {
		super.computeIsArchivedFlag(parentArchiveList);
	}

	// Rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
