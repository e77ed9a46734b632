package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.json.JSONArray;

/**
 * Persistence API for in-progress PDF review drafts and their conversion into
 * annotation files.
 */
public interface PdfReviewAnnotationIF {
	/** Saves the user's draft for a document. */
	public void saveDraft(Company company, User user, int documentId, String data);

	/** As {@link #saveDraft}, also recording the state the draft was taken in. */
	public void saveDraftForState(Company company, User user, int documentId, int stateId, String data);

	/** Returns the user's draft for a document. */
	public String getDraft(Company company, User user, int documentId);

	/** Returns the drafts of other users for the given document. */
	public JSONArray getPeerDrafts(Company company, User user, int documentId);

	/** Returns the drafts saved for a process. */
	public JSONArray getProcessDrafts(Company company, int processId);

	/** Returns the annotations of a process for viewing. */
	public JSONArray getAnnotationsForView(Company company, int processId);

	/** Converts the user's draft into an annotation file and returns the result. */
	public String finalizeDraftToAnnotationFile(Company company, User user, int documentId, int processId,
			int documentProcessId);
}
