package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.CompanyIFImpl;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Handles the attachment actions of a doc delivery: edit, delete, update, download and lock. Each
 * action reads its keys from request parameters, where a missing key defaults to 0.
 */
@Controller
public class DocDeliveryWIF {
	private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);
	@Autowired
	private VirtualSession session;
	@Autowired
	private DocDeliveryIF _docDeliveryIF = null;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;
	
	
	/**
	 * Saves description, reason and archive changes to an attachment, or cancels the edit. In both
	 * cases the attachment's lock is released.
	 */
	private void doEditAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		// Validate submitted data.
		BasicValidation.validateEmpty(fs, "edit_desc", false, ve);

		// user input data
		String editReason = fs.getValue("edit_reason");
		String editDesc = fs.getValue("edit_desc");
		String archive = fs.getValue("archive");
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		boolean cancel = fs.getValue("cancel").equals("Y");

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment docDeliveryAttachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);

		// Access defaults to granted. Only when proj_obj_key is positive does the project
		// company's canBeManagedBy decide it; cross-project deliveries (0) skip the check.
		boolean attachmentAccessRight = true;
		// When doc delivery isn't cross-project, check the project company's canBeManagedBy right.
		if (projObjKey > 0) {
			DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company,
				projObjKey, docDelivery.getProjCompanyId());
			attachmentAccessRight = projCompany.canBeManagedBy(user);
		}
		// The attachment's existence is checked before the access result is applied, so an unknown
		// key is reported as an invalid parameter.
		if (docDeliveryAttachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		else if (!attachmentAccessRight) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
				+ ") can not access attachments in this doc delivery! doc delivery key : "
				+ docDelivery.getDocDeliveryKey());
			throw new AccessViolationServerException("User " + user.getUserName() + "(" + user.getUserID()
				+ ") can not access attachments in this doc delivery! doc delivery key : "
				+ docDelivery.getDocDeliveryKey());
		}

		try {
			// Cancel releases the lock and returns without saving the edit.
			if (cancel) {
				// Unlock attachment.
				this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
					this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
						docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));

				TMWMUtil.setDoneMessage(cont, "wm.label.doc_edit_file_was_canceled");
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"p_doc_delivery_view_attachment?" + "proj_obj_key=" + projObjKey + "&" + "doc_delivery_key="
						+ docDeliveryKey + "&" + "attach_obj_key=" + attachObjKey, null, null);
				TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
				return;
			}
			// The attachment is unlocked even when edit_desc failed validation above, so it ends
			// unlocked whether the edit is saved or the form is shown again.
			this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
				this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(),
					docDeliveryKey, attachObjKey));
		} catch (ValidationException v) {
			ve.addMessage(v.getMessage());
		}

		if (ve.hasMessage()) {
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("attachment", docDeliveryAttachment);
			// A proj_obj_key of 0 marks the delivery as cross-project.
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			// The archive field is refilled from the stored deleted flag, not from the value the
			// user submitted.
			fs.put("archive", docDeliveryAttachment.getIsDeletedFlag());
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_edit_attachment");
			return;
		}

		// Only the description, reason and archive flag come from the form; creator, file size and
		// app data are passed back from the stored attachment. The last argument is true only for
		// type "O".
		this._docDeliveryIF.updateDocDeliveryAttachment(company.getCompanyKey(), user, attachObjKey, projObjKey,
			docDeliveryKey, docDeliveryAttachment.getCreatedBy(), docDeliveryAttachment.getFileSize(), editDesc,
			editReason, docDeliveryAttachment.getAppLongData(), docDeliveryAttachment.getAppShortData(), archive,
			docDelivery.getType().equals("O"));

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_docdelivery_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_view_attachment?" + "proj_obj_key="
			+ projObjKey + "&" + "doc_delivery_key=" + docDeliveryKey + "&" + "attach_obj_key=" + attachObjKey, null,
			null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}
	
	
	
	
	/**
	 * Deletes an attachment, then shows a continue button back to the page the request came from.
	 */
	private void deleteAttachment(WebContext cont) throws ServerException, IllegalStateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		// Only "Y" in detail returns to the attachment page; any other value returns to the
		// delivery view.
		String subPage = fs.getValue("detail").equals("Y") ? "p_doc_delivery_view_attachment" : "p_view_doc_delivery";
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int parentObjKey = fs.getInt("parent_obj_key", 0);
		int rootAttachObjKey = fs.getInt("root_attach_obj_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		// Looked up under parent_obj_key rather than the delivery key, so a nested attachment can
		// be found.
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), parentObjKey, attachObjKey);


		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		else if (subPage.equals("p_doc_delivery_view_attachment") && parentObjKey == docDeliveryKey) {
			_cat.warn("Can not delete root attachment of docdelivery : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException(
				"Can not delete root attachment of docdelivery : attach_obj_key = " + attachObjKey + ".");
		}

		// Permission is checked after the root-attachment rule and before anything is deleted.
		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		// Delete attachment.
		this._docDeliveryIF.deleteAttachment(company, user, docDelivery, attachment,
			docDelivery.getType().equals("O"));

		TMWMUtil.setDoneMessage(cont, "msg.done.delete_file");
		// Returns to root_attach_obj_key, because the deleted attachment can no longer be shown.
		// For example, subPage p_view_doc_delivery with keys 5, 9, 12 and 3 gives
		// "p_view_doc_delivery?proj_obj_key=5&doc_delivery_key=9&attach_obj_key=12&projCompanyId=3".
		String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", subPage, projObjKey, docDeliveryKey, rootAttachObjKey, projCompanyId);
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
			cmdStr
			, null, null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);

	}
	
	
	
	
	/**
	 * Locks the attachment if needed and shows the page for uploading a replacement.
	 */
	private void updateAttachment(WebContext cont) throws AccessViolationServerException, ServerException,
		IllegalStateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

		// The project path is only used when locking fails, to render the delivery view.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		cont.put("docDelivery", docDelivery);

		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}

		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		try {
			// Lock attachment.
			if (!attachment.isLocked()) {
				this._docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, attachment);
			}
			// Show update attachment page.
			cont.put("attachment", attachment);
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("update", "Y");
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_attach");
		} catch (ValidationException v) {
			this._docDeliveryIF.viewDocDeliveryWithValidationMessages(company, user, pp, projObjKey, docDeliveryKey,
				docDelivery, cont, v);

			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_view_doc_delivery");
		}
	}
	
	
	/**
	 * Replaces an attachment with an uploaded file and moves its older versions under the new
	 * attachment.
	 */
	private void doUpdateAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		UploadedFile uFile = null;

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		boolean cancel = fs.getValue("cancel").equals("Y");

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		// A missing delivery is rejected here before its project key is read below.
		if (docDelivery == null) {
			_cat.warn("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
		}

		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		try {
			if (cancel) {
				// Unlock attachment.
				this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
					this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
						docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));
				TMWMUtil.setDoneMessage(cont, "wm.label.doc_file_was_canceled");
				String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
					cmdStr
					, null, null);
				TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
				return;
			}
			uFile = getAttachment(company, fs);
			// A missing upload is raised as a validation error so the catch below shows the upload
			// form again with the message.
			if (uFile == null || uFile.getFile() == null) { throw new ValidationException(
				"msg.doc.upload_file_name_is_null"); }
			// Obtaining attachments source with newer versions.
			List<DocDeliveryAttachment> attachments = this._docDeliveryIF.loadDocDeliveryAttachments(
				company.getCompanyKey(), docDelivery.getProjObjKey(), attachObjKey, false);

			// Obtaining the updated attachment.
			DocDeliveryAttachment docDeliveryAttachment;
			// The replaced attachment joins the list of versions to re-parent; if it is null, the
			// check below throws before anything is attached.
			attachments.add(docDeliveryAttachment = this._docDeliveryIF.loadDocDeliveryAttachment(
				company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));

			if (docDeliveryAttachment == null) {
				_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
				throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			}
			// Unlock current attachment.
			this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user, docDeliveryAttachment);

			// Mod logs are read under the old attach_obj_key, so this must stay before
			// attachObjKey is reassigned to the new attachment's key below.
			List<DocDeliveryModLog> modLogs = this._docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(),
				docDelivery.getProjObjKey(), attachObjKey);
			// Add attachment.
			attachObjKey = this._docDeliveryIF.attach(company, user, docDelivery.getProjObjKey(), docDeliveryKey,
				uFile, modLogs, docDelivery.getType().equals("O"));
			// Set whether this attachment is after workflow.
			this._docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, attachObjKey);

			// Add attachments to the latest version.
			for (DocDeliveryAttachment attachment : attachments) {
				// Each older version and the replaced one get the new attachment's key in the
				// parent position, keep their own summary and flags, and get an empty edit reason.
				this._docDeliveryIF.updateDocDeliveryAttachment(company.getCompanyKey(), user,
					attachment.getAttachObjKey(), docDelivery.getProjObjKey(), attachObjKey,
					attachment.getCreatedBy(), attachment.getFileSize(), attachment.getSummary(), "",
					attachment.getAppLongData(), attachment.getAppShortData(), attachment.getIsDeletedFlag(),
					docDelivery.getType().equals("O"));
			}

			TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
			String cmdStr2 = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
				cmdStr2, null, null);

			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException ve) {
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("update", "Y");
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			cont.put("docDelivery", docDelivery);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_attach");
		}
	}
	
	
	
	/**
	 * Sends an attachment's file to the client and records the download.
	 */
	private void downloadAttachment(WebContext cont) throws ServerException, SkipTemplateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int parentObjKey = fs.getInt("parent_obj_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, true,
			session, cont);

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), parentObjKey, attachObjKey);

		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		// The MIME type is the second ";"-separated token of the app short data; for example,
		// "x;y" gives "y". Fewer than two tokens makes this lookup fail.
		String type = (String) CtuUtil.makeTokens(attachment.getAppShortData(), ";").get(1);
		// The download is logged before the file is sent.
		_docDeliveryIF.createDownloadAttachmentModLog(company, user, docDeliveryKey, attachment);
		// The file on disk is named by the attachment's own key under the company's doc delivery
		// directory.
		String filePath = CompanyIFImpl.makeDocFilePath(
			companyIF.getDocDeliveryFileDir(company),
			attachment.getAttachObjKey());
		SimpleFiles.sendFile(cont, new File(filePath), attachment.getAppLongData(), type);

	}
	
	
	
	
	/**
	 * Locks an attachment and offers a link back to the delivery view.
	 */
	private void lockAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

		ProjectPath.getCachedProjectPath(cont, session, false);

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);
		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}

		try {
			// Lock attachment.
			_docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, _docDeliveryIF
				.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,
					attachObjKey));
			TMWMUtil.setDoneMessage(cont, "msg.done.file_locked");
			String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
				cmdStr, null, null);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException v) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
				+ ") attempt to lock an already locked doc delivery attachment!");
		}
	}

}
