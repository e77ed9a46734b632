package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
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
	private ProjectIF _projectIF = null;

	@Autowired
	private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

	@Autowired
	private FolderIF folderIF;

	@Deprecated
	private void doUpdateAuthOfDocDelivery(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		if (!user.isInternal() || !(user.isAdmin() || user.hasRole("super_user") || user.hasRole("doc_delivery_admin")))
		{
			throw new AccessViolationServerException("Update Auth Of Cross DocDelivery Failed! " + user.getUserID()
				+ "/" + user.getUserKey());
		}

		String docDeliveryType = tryToGetDocDeliveryType(fs);
		boolean isOutbound = "O".equals(docDeliveryType);
		int projObjKey = 0;
		String defaultDocDeliveryType = null;
		String menuTag = computeDocDeliveryMenuTag(true, "O".equals(docDeliveryType));

		if (defaultDocDeliveryType != null)
		{
			List<DocDelivery> docDeliveryList = _docDeliveryIF.getDocDeliveriesByDocDeliveryType(company.getCompanyKey(),
				projObjKey, defaultDocDeliveryType);
			if (docDeliveryList.size() > 0)
			{
				_docDeliveryIF.updateDocDeliveriesAccessList(company.getCompanyKey(), projObjKey, defaultDocDeliveryType,
					fs.getValue("can_be_accessed_by_org_staffs_flag", "N"), fs.getValue("user_group_access_list"),
					fs.getValue("org_access_list"));
			}
			else
			{
				_docDeliveryIF.createDocDeliveryByType(company.getCompanyKey(), projObjKey, user,
					defaultDocDeliveryType, fs);
			}

			_docDeliveryIF.updateDocDeliveriesAccessList(company.getCompanyKey(), projObjKey, docDeliveryType,
				fs.getValue("can_be_accessed_by_org_staffs_flag", "N"), fs.getValue("user_group_access_list"),
				fs.getValue("org_access_list"));
		}

		if (isOutbound)
		{
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_send_auth_setting");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?SelectedView=p_doc_delivery_out");
		}
		else
		{
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_receive_auth_setting");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?SelectedView=p_doc_delivery_in");
		}

		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void docInBatchCreate(WebContext cont) {
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		boolean isCrossProject = fs.getBool("is_cross_project");
		cont.put("isCrossProject", isCrossProject);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		if (fs.containsKey("batAddDocIn"))
		{
			cont.put("batAddDocIn", "true");
		}
		cont.put("objKey", objKey);
		cont.put("ajaxPage", true);
		TMWMUtil.setDisplay(cont, null, null, "p_doc_in_upload_xls_k");
	}

	private void docOutBatchCreate(WebContext cont) {
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		if (fs.containsKey("batAddDocOut"))
		{
			cont.put("batAddDocOut", "true");
		}
		cont.put("objKey", objKey);
		cont.put("ajaxPage", true);
		TMWMUtil.setDisplay(cont, null, null, "p_doc_out_upload_xls_k");
	}

	/**
	 * Converts the column titles and sends a sample spreadsheet for the inbound doc import.
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	private void createDocInSampleXls(WebContext cont) throws ServerException, SkipTemplateException {
		_cat.debug("createDocInSampleXls");
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		_docDeliveryIF.convertTitleString(company, user, fs, objKey);
		String filePath = _docDeliveryIF.createSampleXls(company, user, fs, objKey);
		File file = null;
		try
		{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
		}
		finally
		{
			if (file != null)
			{
				if (file.delete())
				{
					_cat.info("file deleted: {}", filePath);
				}
			}
		}
	}

	private void createDocOutSampleXls(WebContext cont) throws ServerException, SkipTemplateException {
		_cat.debug("createDocOutSampleXls");
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		_docDeliveryIF.convertDocOutTitle(company, user, fs, objKey);
		String filePath = _docDeliveryIF.createSampleXlsDocOut(company, user, fs, objKey);
		File file = null;
		try
		{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
		}
		finally
		{
			if (file != null)
			{
				if (file.delete())
				{
					_cat.info("file deleted: {}", filePath);
				}
			}
		}
	}

	private void importDocInFromXls(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);

		UploadedFile uFile = null;
		try
		{
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
			if (uFile == null)
			{
				throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
			}
			_docDeliveryIF.getDocInDataFromXls(company, user, uFile.getFile(), objKey, projCompanyId);
			JSONObject responseData = new JSONObject();
			try
			{
				responseData.put("DoneMsg", fs.get("lockMessage"));
			}
			catch (JSONException e)
			{
				_cat.warn("Reorder Issue failed!", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		}
		catch (ValidationException ve)
		{
			cont.put("msg", ve.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			FileUtil.deleteFile(uFile);
		}
	}

	private void importDocOutFromXls(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);

		UploadedFile uFile = null;
		try
		{
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
			if (uFile == null)
			{
				throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
			}

			String fileName = uFile.getOriginalFileName();
			if (!fileName.matches(".*\\.xlsx") && !fileName.matches(".*\\.xls"))
			{
				throw new ValidationException(rb.getString("msg.validation.read_excel_file_fails"));
			}

			_docDeliveryIF.getDocOutDataFromXls(company, user, uFile.getFile(), objKey, projCompanyId);
			JSONObject responseData = new JSONObject();
			try
			{
				responseData.put("DoneMsg", fs.get("lockMessage"));
			}
			catch (JSONException e)
			{
				_cat.warn("Import doc failed!", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		}
		catch (ValidationException ve)
		{
			cont.put("msg", ve.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			FileUtil.deleteFile(uFile);
		}
	}

	protected void importBulkAttachment(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		FormSetting fsPrevious = (FormSetting) cont.get("FS");
		if (null != fsPrevious)
		{
			if (null != fsPrevious.get("notifyMsg"))
			{
				fs.put("notifyMsg", (String) fsPrevious.get("notifyMsg"));
			}
			if (null != fsPrevious.get("ufsFileName"))
			{
				fs.put("ufsFileName", (String) fsPrevious.get("ufsFileName"));
			}
			if (null != fsPrevious.get("ufsSerialNumberCol"))
			{
				fs.put("ufsSerialNumberCol", (String) fsPrevious.get("ufsSerialNumberCol"));
			}
			if (null != fsPrevious.get("ufsStartNumber"))
			{
				fs.put("ufsStartNumber", (String) fsPrevious.get("ufsStartNumber"));
			}
		}

		boolean isCrossProject = fs.getBool("isCrossProject");
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company,
				isCrossProject ? 0 : (pp == null ? 0 : pp.getProjObjKey()), fs.getInt("projCompanyId", 0));

		if (isCrossProject)
		{
			if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
			{
				_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access cross project doc_delivery");
			}
		}
		else
		{
			if (!projCompany.canBeManagedBy(user))
			{
				_cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access project doc_delivery");
			}
		}

		String selectedView = fs.getValue("SelectedView").trim();
		if (selectedView.length() > 0)
		{
			cont.put("SelectedView", selectedView);
		}

		if (isCrossProject)
		{
			CtuResourceBundle rb = user.getResourceBundle();
			ProjectBase docCenter = _projectIF.getCompanyDocCenter(company.getCompanyKey());
			docCenter.setProjName(rb.getString("wm.label.doc_base"));
			cont.put("ProjectBase", docCenter);
		}
		else
		{
			cont.put("ProjectPath", pp);
			if (pp != null)
			{
				cont.put("ProjectBase", pp.getProject().getProjBase());
			}
		}
		TMWMUtil.setFormSetting(cont, fs);

		String menuTag = getMenuTag(cont);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_doc_delivery_import_bulk_attachment");
		return;
	}

	private JSONArray toJSON(List<Folder> folders, User user, boolean canManage, HashSet<Integer> visited) {
		JSONArray output = new JSONArray();
		if (folders == null)
			return output;
		for (Folder folder : folders)
		{
			if ((canManage || folderIF.isInAccessList(folder, user)) && !folder.isArchived())
			{

				// Make sure there's no DUPLICATE JSON objects for a Folder
				if (visited.contains(folder.getFolderObjKey()))
					continue;
				visited.add(folder.getFolderObjKey());
				JSONObject folderObject = new JSONObject();
				folderObject.put("folderObjKey", folder.getFolderObjKey());
				if ("cross_proj_doc_holder".equals(folder.getFolderName()))
				{
					folderObject.put("folderName", user.getResourceBundle().getString("wm.label.doc_base"));
				}
				else
				{
					folderObject.put("folderName", folder.getFolderName());
				}
				folderObject.put("items", toJSON(folder.getItems(), user, canManage, visited));
				output.put(folderObject);
			}
		}
		return output;
	}

	protected void docDeliveryAttachmentLocation(WebContext cont) throws ServerException, SkipTemplateException {
		JSONObject response = new JSONObject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		response.put("data", new JSONArray());

		try
		{
			String folderType = "Doc";
			int folderTypeKey = 0;

			int projObjKey = fs.getInt("pkey", 0);
			Project project = _projectIF.getProject(company, projObjKey);

			List<Folder> docFolders = folderIF.getSortedProjectFolderPath(project, "Doc", 0);
			HashSet<Integer> visited = new HashSet<>();
			UserProjRole role = _projectIF.computeUserProjRole(project, user);
			JSONArray paths = toJSON(docFolders, user, role.canManage(), visited);

			response.put("data", paths);

		}
		catch (Exception e)
		{
			_cat.error("fail to load doc delivery attachment location", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, null, false, response);
	}

	protected void doImportBulkAttachment(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());

		String fsFileNameCol = fs.getValue("fsFileName").trim();
		String fsSerialNumberCol = fs.getValue("fsSerialNumber").trim();
		String fsStartNumber = fs.getValue("fsStartNumber").trim();
		String selectedView = fs.getValue("SelectedView").trim();
		boolean isCrossProject = fs.getBool("isCrossProject");
		boolean isOutbound = false;

		if (selectedView.length() > 0)
		{
			if (selectedView.equalsIgnoreCase("p_doc_delivery_out"))
			{
				isOutbound = true;
			}
			else
			{
				isOutbound = false;
			}
		}

		if (isCrossProject)
		{
			if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
			{
				_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access cross project doc_delivery");
			}
		}

		try
		{
			int projObjKey = isCrossProject ? company.getDocCenterObjKey() : pp.getProjObjKey();

			ValidationException ve = _docDeliveryIF.importBulkAttachmentFromExcel(company, user, projObjKey, fs,
					isOutbound, isCrossProject);

			if (ve.getMessageSize() > 0)
			{
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
			else
			{
				fs.put("notifyMsg", "msg.done.doc_delivery_import_bulk_attachment_success");
			}
		}
		catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			fs.put("ufsFileName", fsFileNameCol);
			fs.put("ufsSerialNumberCol", fsSerialNumberCol);
			fs.put("ufsStartNumber", fsStartNumber);
			TMWMUtil.setFormSetting(cont, fs);
			importBulkAttachment(cont);
		}
	}

	private void changeDocDeliveryState(WebContext cont, int state, String stateResourceName, int targetState)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		List<Integer> docs = fs.getIntegers("docDeliveryList");
		List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryByObjKey(company, user, docs);

		List<Integer> invalidKeys = _docDeliveryIF.checkState(docDeliveryList, state, rb.getString(stateResourceName),
				rb, ve);
		JSONObject extraData = new JSONObject();
		extraData.put("notValid", invalidKeys);
		if (!ve.hasMessage())
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				_docDeliveryIF.updateDocDeliveryState(company.getCompanyKey(), docDelivery.getObjKey(), "" + targetState);
			}
		}
		if (pp != null)
		{
			session.removeAttribute(cont, company.getDomainId(), "DocDelivery_list" + pp.getObjKey());
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
	}

	private void revertDocDeliveryState(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		List<Integer> docs = fs.getIntegers("docDeliveryList");
		List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryByObjKey(company, user, docs);
		List<Integer> notValid = new ArrayList<>();

		for (DocDelivery docDelivery : docDeliveryList)
		{
			if (docDelivery.getType().equals("I"))
			{
				if (!docDelivery.getState().equals("3"))
				{
					String msg = String.format("%s \"%s\", %s, {0}",
							rb.getString("msg.error.doc_delivery.doc_delivery_must_have_state"),
						rb.getString("wm.label.doc_delivery_inbound_state_assigned_in_project"), rb.getString("wm.label.subject"));
					ve.addMessageWithArgs(msg, docDelivery.getSubject());
					notValid.add(docDelivery.getDocDeliveryKey());
				}
			}
			else if (docDelivery.getType().equals("O"))
			{
				if (!docDelivery.getState().equals("1"))
				{
					String msg = String.format("%s \"%s\", %s, {0}",
							rb.getString("msg.error.doc_delivery.doc_delivery_must_have_state"),
						rb.getString("wm.label.doc_delivery_outbound_state_waiting"), rb.getString("wm.label.subject"));
					ve.addMessageWithArgs(msg, docDelivery.getSubject());
					notValid.add(docDelivery.getDocDeliveryKey());
				}
			}
		}
		JSONObject extraData = new JSONObject();
		extraData.put("notValid", notValid);
		if (!ve.hasMessage())
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				if (docDelivery.getType().equals("I"))
				{
					_docDeliveryIF.updateDocDeliveryProjObjKey(company.getCompanyKey(), docDelivery.getObjKey(), 0);
				}
				else if (docDelivery.getType().equals("O"))
				{
					String state = "5";
					if (!"5".equals(docDelivery.getState()))
					{
						_docDeliveryIF.updateDocDeliveryState(company.getCompanyKey(), docDelivery.getObjKey(), "5");
					}
				}
			}
		}
		if (pp != null)
		{
			session.removeAttribute(cont, company.getDomainId(), "DocDelivery_list" + pp.getObjKey());
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
	}
}
