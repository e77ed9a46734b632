package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass());
	@Autowired
	private VirtualSession session;
	@Autowired
	private CompanyIF _companyIF = null;
	@Autowired
	private SPProjIF _spProjIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private FileIF fileIF = null;
	@Autowired
	private GenKey genKey = null;

	public void doReloadProjSpWpFile(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		String menuTag = "p_view_sp_wp_phasereport_list";
		String doneCmd = menuTag;
		UploadedFile uFile = null;
		if (fs.hasUploadedFile()) {
			try {
				uFile = fileIF.getUploadedFile(fs, _companyIF.getProjSpDir(company, project.getProjObjKey()), genKey.genKey("sp_key") + "");
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, "upload_error");
				return;
			}
		}
		int attachKey = fs.getInt("attach_key", -1);
		SpAttachment attachment = null;
		if ((attachKey > 0) && (attachment = _spProjIF.getSpAttachment(attachKey)) != null) {
			doneCmd = "p_view_sp_wp_phasereport?reportKey=" + attachment.getReportKey();
			try {
				_spProjIF.reloadSpWpAttachment(company, user, fs, attachment, uFile);
			} catch (ValidationException ve) {
				reloadProjSpWpFile(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				return;
			}
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} else
			throw new InvalidParameterServerException("cannot reload file" + attachKey);
	}

	public void deleteProjSpWpFile(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		ProjectPath.getCachedProjectPath(cont, session, true);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		int attachKey = fs.getInt("attach_key", -1);
		SpAttachment attachment = null;
		if ((attachKey > 0) && (attachment = _spProjIF.getSpAttachment(attachKey)) != null) {
			String menuTag = "p_view_sp_wp_phasereport_list";
			String doneCmd = "p_view_sp_wp_phasereport?reportKey=" + attachment.getReportKey();
			try {
				_spProjIF.deleteSpAttachment(user, attachment);
			} catch (ServerException se) {
				_cat.warn("Delete Proj Sp Wp File failed!", se);
				throw se;
			}
			TMWMUtil.setDoneMessage(cont, "msg.done.delete_file");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} else
			throw new InvalidParameterServerException("cannot delete file" + attachKey);
	}
	
	public void downloadProjSpFile(WebContext cont) throws ServerException,SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int attachKey = fs.getInt("attach_key", -1);
		SpAttachment attachment = null;
		if ((attachKey > 0) && (attachment = _spProjIF.getSpAttachment(attachKey))!=null && !attachment.isArchived()) {
			String filePath = _companyIF.makeProjSpPath(company, project.getProjObjKey(), attachment.getAttachObjKey());
			_spProjIF.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), attachment.getAttachObjKey(), rb.getString("log.download_document"));
			SimpleFiles.sendFile(cont, new File(filePath), attachment.getOriginalFileName(),attachment.getFileType());
		}
		throw new InvalidParameterServerException("cannot download file" + attachKey);
	}
	public void deleteProjSpAttachment(WebContext cont) throws SkipTemplateException, ServerException {
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			CtuResourceBundle rb = user.getResourceBundle();
			FormSetting fs = new FormSetting<>(cont.getRequest());
			ValidationException ve = new ValidationException();
			int attachObjKey = fs.getInt("attachKey", -1);
			try {
				SpAttachment att = null;
				if (attachObjKey <= 0 || (att = _spProjIF.getSpAttachment(attachObjKey)) == null)
					throw new Exception("attachObjKey: " + attachObjKey);
				_spProjIF.deleteSpAttachment(user, att);
				StringBuilder logs=new StringBuilder();
				LogUtil.makeEventLog(logs, rb.getString("wm.label.sp_delete_attachment"), att.getOriginalFileName());
				_spProjIF.createSpModLogs(null, company.getCompanyKey(),user.getUserKey() , att.getParentObjKey(), logs);
			} catch (Exception e) {
				ve.addMessage("msg.validation.sp_delete_sp_attachment_failed");
				_cat.warn("Delete Proj Sp Attachment failed!", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, ve);
	}

	public void addProjSpAttachment(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		UploadedFile uFile = null;
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int attachObjKey = 0;
		if (fs.hasUploadedFile()) {
			attachObjKey = genKey.genKey("sp_key");
			try {
				uFile = fileIF.getUploadedFile(fs, _companyIF.getProjSpDir(company, project.getProjObjKey()), attachObjKey + "");
			} catch (ValidationException vex) {
				ve = vex;
			}
		}
		int parentType = fs.getInt("parentType", 0);
		int reportKey = fs.getInt("reportKey", 0);
		int parantObjKey = fs.getInt("parantObjKey", 0);
		String attachSummary = fs.getValue("attachSummary").trim();
		if (attachSummary.trim().length() == 0) {
			ve.addMessage("msg.validation.sp_attachment_desc_not_empty");
			TMWMUtil.setResponseDataToJSONType(cont, ve, true, null);
			return;
		}
		JSONObject responseData = new JSONObject();
		try {
			if ((uFile != null) && (parentType >= 0)) {
				_spProjIF.addSpAttachment(company,user, uFile,project.getProjObjKey(),parantObjKey,parentType,reportKey, attachSummary);
				SpAttachment att = _spProjIF.getSpAttachment(attachObjKey);
				String fileInfo =att.getAppLongData()+" "+FileUtil.bytesToDisplaySize(att.getFileSize());
				responseData.put("attachSummary", attachSummary);
				responseData.put("fileInfo", fileInfo);
				responseData.put("attachObjKey", attachObjKey + "");
			}
		} catch (Exception e) {
			ve.addMessage("msg.sp_add_sp_attachment_failed");
			_cat.warn("Add Proj Sp Attachment failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, true, responseData);
	}

	public void editProjSpManpowerRequirementChange(WebContext cont, FormSetting fs, boolean isAddMode , boolean isIgnoreDefaultData) throws ServerException {
		if(fs==null)
			fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		if(!isAddMode) {
			List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"),",");
			Map<String,SpManpowerRequirementChange> spMrcMapByObjKey = new HashMap<String,SpManpowerRequirementChange>();
			for(String manpowerKey:manpowerKeyList ) {
				SpManpowerRequirementChange spMrc = null;
				try {
					if ((spMrc = _spProjIF.getSpManpowerRequirementChange(Integer.parseInt(manpowerKey))) == null) 
						throw new Exception();
				}catch(Exception e) {
					continue;
				}
				spMrcMapByObjKey.put(manpowerKey, spMrc);
				if (!isIgnoreDefaultData)
					spMrc.toFormSetting(fs, "_"+manpowerKey);
			}
			cont.put("spMrcMapByObjKey", spMrcMapByObjKey);
		}
		cont.put("ViewProject", project);
		cont.put("isAddMode", isAddMode);
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_mrc_phasereport_list", "p_edit_sp_mrc");
	}

	public void addProjSpManpowerRequirementChange(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
		editProjSpManpowerRequirementChange(cont, fs, true , isIgnoreDefaultData);
	}

	public void doAddProjSpManpowerRequirementChange(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if(spPhaseReport == null || !spPhaseReport.isEditable())
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || spPhaseReportProj.getProjBase().isSPProject() == false)
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		String menuTag = "p_view_sp_mrc_phasereport_list";
		String doneCmd = "p_view_sp_mrc_phasereport?reportKey=" + spPhaseReport.getReportKey();
		List<String> extraDoneMessageList = new ArrayList<>();
		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpManpowerRequirementChangeFormSetting(company,user,fs,spPhaseReportProj.getProjBase(),spPhaseReport.getCurrentVersion(),extraDoneMessageList);
			_spProjIF.batchCreateSpManpowerRequirementChange(user, spPhaseReportProj.getProjBase(),allFsList,spPhaseReport);
		} catch (ValidationException ve) {
			addProjSpManpowerRequirementChange(cont, fs,true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Sp Manpower Requirement Change failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.add_sp_mrc") , extraDoneMessageList));
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	
	public void quickEditProjSpManpowerRequirementChange(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {	
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if(fs==null)
			fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if(spPhaseReport == null || !spPhaseReport.isEditable())
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_mrc_phasereport_list";
		List<SpManpowerRequirementChange> selectedPointList = _spProjIF.getSpManpowerRequirementChangesByManpowerKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"),","),false);
		if(!isIgnoreDefaultData) {
			for(SpManpowerRequirementChange spMrc : selectedPointList)
				spMrc.toFormSetting(fs, String.format("_%s",spMrc.getManpowerKey()));
		}
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", project);
		if(selectedPointList == null || selectedPointList.size()==0)
			ve.addMessage(String.format("%s %s!",rb.getString("msg.validation.at_least_select_one"),rb.getString("wm.label.sp_mrc")));
		if(ve.hasMessage()) {
			viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_mrc");
	}

	public void doQuickEditProjSpManpowerRequirementChange(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if(spPhaseReport == null || !spPhaseReport.isEditable())
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || spPhaseReportProj.getProjBase().isSPProject() == false)
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		String menuTag = "p_view_sp_mrc_phasereport_list";
		String doneCmd = "p_view_sp_mrc_phasereport?reportKey=" + reportKey;
		List<String> extraDoneMessageList = new ArrayList<>();
		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpManpowerRequirementChangeFormSetting(company, user, fs, spPhaseReportProj.getProjBase(), spPhaseReport.getCurrentVersion(),extraDoneMessageList);
			_spProjIF.batchUpdateSpManpowerRequirementChange(company,user,allFsList);
		} catch (ValidationException ve) {
			quickEditProjSpManpowerRequirementChange(cont, fs , true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Manpower Requirement Change failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.edit_sp_mrc") , extraDoneMessageList));
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void setProjSpManpowerRequirementChangeArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", -1);
		List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"),",");
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if(spPhaseReport == null || !spPhaseReport.isEditable())
			throw new InvalidParameterServerException("invalid reportKey! " +reportKey);
		String menuTag = "p_view_sp_mrc_phasereport_list";
		String doneCmd = "p_view_sp_mrc_phasereport?reportKey=" + reportKey;
		try {
			ValidationException ve = new ValidationException();
			if(manpowerKeyList.size() == 0)
				ve.addMessage(String.format("%s %s!",rb.getString("msg.validation.at_least_select_one"),rb.getString("wm.label.sp_mrc")));
			else
				_spProjIF.setSpManpowerRequirementChangeArchived(manpowerKeyList);
			if(ve.hasMessage())
				throw ve;
		} catch (ValidationException ve) {
			viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}catch (ServerException se) {
			_cat.warn("Set Proj Sp Manpower Requirement Change Archived failed! ", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_mrc_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

}
