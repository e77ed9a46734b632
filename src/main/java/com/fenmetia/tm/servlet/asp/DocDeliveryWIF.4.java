package com.fenmetia.tm.servlet.asp;
import static com.fenmetia.tm.servlet.TMWMUtil.getCompany;
import static com.fenmetia.tm.servlet.TMWMUtil.getUser;
import static com.fenmetia.tm.servlet.TMWMUtil.newFormSetting;
import static com.fenmetia.tm.servlet.TMWMUtil.setDisplay;
import static com.fenmetia.tm.servlet.TMWMUtil.setDoneButton;
import static com.fenmetia.tm.servlet.TMWMUtil.setDoneMessage;
import static com.fenmetia.tm.servlet.TMWMUtil.setFormSetting;
import static com.fenmetia.tm.servlet.TMWMUtil.setResponseDataToJSONType;
import static com.fenmetia.tm.servlet.TMWMUtil.setValidationMessages;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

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
	private ResourceIF resourceIF = null;

	@Autowired
	private NotifierIF notifierIF = null;
	
	@Autowired
	private FileIF fileIF;
	@Autowired
	private GenKey genKey;
	@Autowired
	private DigitalRecordIF digitalRecordIF;
	
	
	private void emailDocDelivery(Company company, User user, FormSetting<?> fs,@Nullable ProjectPath pp, int docDeliveryKey) {
		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo=fs.getValue("extra_email_list","");
				String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list","");
				String emailSubject = fs.getValue("email_subject", "");
				String emailContents = fs.getValue("email_contents", "");
				notifierIF.emailDocDelivery(company, user, pp, docDeliveryKey, emailTo, emailSubject, emailContents,extraEmailTo,hiddenExtraEmailTo);
			} catch (Exception e) {
				_cat.warn("fail to send email notification for new docDelivery");
			}
		}
	}

	private void doAddProjDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = newFormSetting(cont);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
		ValidationException uploadedFilesVe = new ValidationException();
		List<UploadedFile> uploadedFiles = null;

		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, pp.getProjObjKey(), docDeliveryKey, true);
		} catch (ValidationException ve) {
			uploadedFilesVe=ve;
		}

		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve,false, response);
			return;
		}
		prepareDigitalRecordOrganizationHashMap(cont,company);
		try {
			_docDeliveryIF.createDocDeliveryOut(company, pp.getProjObjKey(), docDeliveryKey, user, fs, uploadedFiles,projCompanyId,uploadedFilesVe);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
		} catch (ValidationException ve) {
			addProjDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesVe);
			return;
		}
		String cmdStr = String.format("%s?projCompanyId=%d", "p_doc_delivery_dispatch", projCompanyId);
		setDoneMessage(cont, "msg.done.create_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", cmdStr, "SelectedView",
				"p_doc_delivery_out");
		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		response.put("projObjKey", pp.getProjObjKey());
		setResponseDataToJSONType(cont, uploadedFilesVe, false, response);

	}
	
	

	private void doAddDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		checkCrossProjectPermission(user, null);
		int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
		List<UploadedFile> uploadedFiles = null;
		ValidationException uploadedFilesVe = new ValidationException();
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, 0, docDeliveryKey, true);
		} catch (ValidationException ve) {
			uploadedFilesVe=ve;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}
		try {
			_docDeliveryIF.createDocDeliveryOut(company, 0, docDeliveryKey, user, fs, uploadedFiles,0,uploadedFilesVe);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
		} catch (ValidationException ve) {
			addDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesVe);
			return;
		}

		setDoneMessage(cont, "msg.done.create_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", "doc_delivery_dispatch", "SelectedView",
				"p_doc_delivery_out");
		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		setResponseDataToJSONType(cont, uploadedFilesVe, false, response);

	}

	private void prepareCanEditPermissionContext(WebContext cont, DocDelivery docDelivery, boolean isCrossProject) {
		Company company = getCompany(cont);
		User user = getUser(cont);
		cont.put("processActivated", _docDeliveryIF.isDocDeliveryProcessActivated(company));
		cont.put("canEdit", _docDeliveryIF.canEdit(docDelivery, company, user, isCrossProject));
		cont.put("canChangeState", _docDeliveryIF.canChangeState(docDelivery, company, user, isCrossProject));
	}

	@Nullable
	private ProjectPath tryComputeProjectPath(WebContext cont, Company company, User user, int projObjKey) {
		if (projObjKey <= 0) {
			return null;
		}
		try {
			ProjectPath pp = new ProjectPath(company, user, projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
			return pp;
		} catch (Exception e) {
			_cat.error("fail to compute project path", e);
		}
		return null;
	}

	private void updateProjDocDeliveryOut(WebContext cont) throws ServerException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
		if (docDeliveryKey == 0 || projObjKey == -1 || pp == null) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey,
				docDeliveryKey);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		cont.put("KnowledgeRoot", getKnowledgeRoot(company));

		if (docDelivery.getDelivery().equals("5")) {
			prepareDigitalRecordOrganizationHashMap(cont,company);
		}

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot<OrganizationBase> obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		cont.put("ObsRoot", obsTree);

		prepareDigitalRecordOrganizationHashMap(cont,company);
		digitalRecordIF.injectDocDeliveryIssuedToNames(company, docDelivery);

		cont.put("docDelivery", docDelivery);
		cont.put("isProjDelivery", true);
		cont.put("isAdd", false);
		CtuDate ctuDate = new CtuDate();
		cont.put("ctuDate", ctuDate);
		prepareCanEditPermissionContext(cont, docDelivery, false);
		prepareProcessContext(cont);
		cont.put("progenitorStatus", docDelivery.getProgenitorStatus());
		setFormSetting(cont, fs);
		setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
	}

	private void doUpdateProjDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		if (fs.getValue("department_title_ext", "").trim().equalsIgnoreCase(company.getResourceBundle().getString("wm.label.please_key_in_or_blank"))) {
			fs.put("department_title_ext", "");
		}
		
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		if (docDeliveryKey == 0 || projObjKey == -1) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey,
				docDeliveryKey);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		boolean uploadedFileHasBeenSuccess = true;
		ValidationException uploadedFileValidation = new ValidationException();
		List<UploadedFile> uploadedFiles=null;
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, pp.getProjObjKey(), docDeliveryKey, true);
			for(UploadedFile f:uploadedFiles) {
				_docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
			}
			
		} catch (ValidationException ex) {
			uploadedFileHasBeenSuccess = false;
			uploadedFileValidation = ex;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}
		try {
			_docDeliveryIF.updateDocDeliveryOut(company, docDelivery, user, fs, uploadedFiles,uploadedFileValidation);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
			if (!uploadedFileHasBeenSuccess)
				throw uploadedFileValidation;
		} catch (ValidationException ve) {
			updateProjDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFileValidation);
			return;
		}

		String cmdStr = String.format("%s?projCompanyId=%d", "p_doc_delivery_receipt", projCompanyId);
		setDoneMessage(cont, "msg.done.update_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", cmdStr, "SelectedView",
				"p_doc_delivery_out");

		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		response.put("projObjKey", projObjKey);
		setResponseDataToJSONType(cont, uploadedFileValidation, false, response);
	}
	
	private UploadedFile getAttachment(Company company, FormSetting<?> fs) throws ValidationException, ServerException {
		return fileIF.getUploadedFile(fs, companyIF.getDocDeliveryFileDir(company),
				""+genKey.genKey("doc_delivery_key"));
	}

	private void updateDocDeliveryOut(WebContext cont) throws ServerException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		if (docDeliveryKey == 0) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		int companyKey = company.getCompanyKey();
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkCrossProjectPermission(user, docDelivery);

		if (docDelivery.getDelivery().equals(String.valueOf(5))) {
			prepareDigitalRecordOrganizationHashMap(cont,company);
		}

		cont.put("KnowledgeRoot", getKnowledgeRoot(company));

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsTree = resourceIF.getOBSTree(companyKey, 0, isLdap);
		cont.put("ObsRoot", obsTree);

		digitalRecordIF.injectDocDeliveryIssuedToNames(company, docDelivery);

		cont.put("docDelivery", docDelivery);
		cont.put("isProjDelivery", false);
		cont.put("isAdd", false);
		CtuDate ctuDate = new CtuDate();
		cont.put("ctuDate", ctuDate);

		prepareCanEditPermissionContext(cont, docDelivery, true);
		prepareProcessContext(cont);

		Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
		if(result.isEmpty()) {
			_docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
			Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
			docDeliveryAutoGenerateRule.ifPresent(deliveryAutoGenerateRule -> //if present
					cont.put("docDeliveryAutoGenerateRule", deliveryAutoGenerateRule));
		}else {
			cont.put("docDeliveryAutoGenerateRule", result.get());
		}

		cont.put("progenitorStatus", docDelivery.getProgenitorStatus());
		setFormSetting(cont, fs);
		setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
	}

	private void doUpdateDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		if (fs.getValue("department_title_ext", "").trim().equalsIgnoreCase(company.getResourceBundle().getString("wm.label.please_key_in_or_blank"))) {
			fs.put("department_title_ext", "");
		}
		
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		if (docDeliveryKey == 0) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
				docDeliveryKey);

		List<UploadedFile> uploadedFiles = null;
		ValidationException uploadedFilesValidation = new ValidationException();
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, docDelivery.getRootObjKey(), docDeliveryKey,
					true);
			for(UploadedFile f:uploadedFiles) {
				_docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
			}
		} catch (ValidationException ex) {
			uploadedFilesValidation = ex;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}

		checkCrossProjectPermission(user, docDelivery);

		fs.put("projCompanyId", "0");
		try {
			_docDeliveryIF.updateDocDeliveryOut(company, docDelivery, user, fs, uploadedFiles,uploadedFilesValidation);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);

		} catch (ValidationException ve) {
			updateDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesValidation);
			return;
		}

		setDoneMessage(cont, "msg.done.update_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", "doc_delivery_dispatch", "SelectedView",
				"p_doc_delivery_out");

		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);
	}

}
