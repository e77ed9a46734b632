/*
 * Serves two endpoints for an issue's merged PDF, each answering with a hand-built JSON string.
 * createMergedPdf checks, in order, that the issue belongs to the company, that merged PDFs apply
 * to it, that it is not in a workflow state and that no merge is already running. Only then does
 * it ask issueMergedPdfIF to create or update the PDF attachment. getAttachmentStatus tells a
 * client holding an attachment whether it is still current, was deleted, is being rebuilt, or has
 * been replaced by a newer merged PDF.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.IssueMergedPdfIF;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Merged PDF APIs
 * 
 * Supports both general Issue and WorkSheetIssue based on root object type.
 */
@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class IssueMergedPdfResource extends ResourceBase {

	private static final Logger _cat = LoggerFactory.getLogger(IssueMergedPdfResource.class);

	@Autowired
	private IssueMergedPdfIF issueMergedPdfIF;

	/**
	 * Values sent in the "status" field of both responses.
	 */
	private static final String STATUS_OK = "OK";
	private static final String STATUS_IN_PROGRESS = "IN_PROGRESS";
	private static final String STATUS_REGENERATED = "REGENERATED";
	private static final String STATUS_DELETED = "DELETED";
	private static final String STATUS_STATE_CHANGED = "STATE_CHANGED";

	@POST
	@Path("/v1/issues/merged-pdf/{company_key: [0-9]+}/{user_key: [0-9]+}")
	public String createMergedPdf(
			@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey,
			@QueryParam("issue_obj_key") int issueObjKey) {

		// isOK starts as "N" and becomes "Y" only after the attachment is created, so every early
		// return and every failure reports "N".
		JSONObject jObj = new JSONObject();
		jObj.put("isOK", "N");

		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);

			Issue issue = marsIF.getIssue(issueObjKey);
			// An issue from another company is answered exactly like a missing one: isOK "N" with
			// no status.
			if (issue == null || issue.getCompanyKey() != companyKey) {
				_cat.warn("createMergedPdf: issue {} not found in company {}", issueObjKey, companyKey);
				return jObj.toString();
			}

			// Re-fetch as WorkSheetIssue if root is a WorkSheet
			int rootObjType = objIF.getObjType(companyKey, issue.getRootObjKey());
			if (rootObjType == 21) {
				// The reloaded object is the one used by every later check.
				issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
			}

			if (!issueMergedPdfIF.isMergedPdfEnabled(issue)) {
				_cat.warn("createMergedPdf: merged PDF is not applicable for issue {}", issueObjKey);
				return jObj.toString();
			}

			// do not merge while issue is in a process state
			if (issue.getProcessInstanceKey() > 0 || !issue.getWorkflowStateName().isEmpty()) {
				// A positive process instance key or any non-empty workflow state name counts as
				// being in process. In that case the reply carries STATE_CHANGED with isOK "N".
				_cat.warn("createMergedPdf: issue {} process state is not blank", issueObjKey);
				jObj.put("status", STATUS_STATE_CHANGED);
				return jObj.toString();
			}

			// This comes after the state checks, so an issue that is both in a workflow state and
			// already merging reports STATE_CHANGED.
			if (issueMergedPdfIF.isMergedPdfInProgress(issueObjKey)) {
				_cat.info("createMergedPdf: merged PDF of issue {} is already in progress", issueObjKey);
				jObj.put("status", STATUS_IN_PROGRESS);
				return jObj.toString();
			}

			Attachment attachment = issueMergedPdfIF.createOrUpdateMergedPdf(company, user, issueObjKey);
			jObj.put("isOK", "Y");
			jObj.put("attachmentObjKey", attachment.getAttachmentObjKey());
			jObj.put("errorCode", 0);
			jObj.put("errorMessage", "");

		} catch (Exception e) {
			_cat.error("fail to create merged PDF for issue {}", issueObjKey, e);
			try {
				// The issue is fetched again so the reply carries its current errorCode and
				// errorMessage, with a null message sent as "". If this lookup also fails, the
				// reply holds only isOK "N".
				Issue latest = marsIF.getIssue(issueObjKey);
				if (latest != null) {
					jObj.put("errorCode", latest.getErrorCode());
					jObj.put("errorMessage", latest.getErrorMessage() == null ? "" : latest.getErrorMessage());
				}
			} catch (Exception ignore) {
				// best effort
			}
		}
		return jObj.toString();
	}

	@GET
	@Path("/v1/issues/merged-pdf/{company_key: [0-9]+}/attachment-status")
	public String getAttachmentStatus(
			@PathParam("company_key") int companyKey,
			@QueryParam("issue_obj_key") int issueObjKey,
			@QueryParam("attachment_obj_key") int attachmentObjKey,
			@QueryParam("file_name") String fileName) {

		JSONObject jObj = new JSONObject();
		// OK is the default, and it is also the answer when the check itself throws.
		jObj.put("status", STATUS_OK);

		try {
			boolean exists = attachmentIF.getAttachment(attachmentObjKey) == null ? false : true;

			// A file name that is not this issue's merged PDF is only checked for existence: OK if
			// the attachment is present, DELETED if not.
			if (!issueMergedPdfIF.isMergedPdfFileName(fileName, issueObjKey)) {
				jObj.put("status", exists ? STATUS_OK : STATUS_DELETED);
				return jObj.toString();
			}

			if (issueMergedPdfIF.isMergedPdfInProgress(issueObjKey)) {
				jObj.put("status", STATUS_IN_PROGRESS);
				return jObj.toString();
			}

			Attachment latest = issueMergedPdfIF.findLatestMergedPdf(issueObjKey);
			// For a merged PDF, REGENERATED means the attachment is gone or a different latest one
			// exists. For example, attachmentObjKey 5 with latest key 8 gives REGENERATED, while
			// latest key 5 gives OK.
			if (!exists || (latest != null && latest.getAttachmentObjKey() != attachmentObjKey)) {
				jObj.put("status", STATUS_REGENERATED);
			}

		} catch (Exception e) {
			_cat.error("fail to check merged PDF attachment status of issue {}", issueObjKey, e);
		}
		return jObj.toString();
	}

}
