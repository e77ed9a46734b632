/*
 * Declares saving, reading, listing and deleting of per-user drafts keyed by company, issue
 * object, process instance, state instance and user.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.PdfAnnotationDraft;

import java.util.List;

public interface PdfAnnotationDraftDaoIF {

	public void saveDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey,
			String content);

	/**
	 * In the shown implementation this returns null when no draft exists for the five keys.
	 */
	public String getDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey);

	public List<PdfAnnotationDraft> getDraftsByProcess(int companyKey, int issueObjKey, int processInstanceKey);

	public void deleteDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey);
}
