package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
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
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
	private TopicIF topicIF = null;
	@Autowired
	private FileIF fileIF = null;
	@Autowired
	private GenKey genKey = null;

	// import budget from Excel
	public void importDataFromExcelToSpBudget(WebContext cont)
			throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		UploadedFile uFile = null;

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();
		SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);

		String menuTag = "p_view_sp_budget_list";
		String doneCmd = menuTag;

		if (fs.hasUploadedFile()) {
			try {
				uFile = fileIF.getUploadedFile(
                                    fs, _companyIF.getProjSpDir(company, project.getProjObjKey()),
                                    "" + genKey.genKey("sp_key"));                                
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setDoneButton(cont, 1,
						"button.continue", menuTag, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, "upload_error");
                                              
				return;
			}
		}
		
		int parentObjKey = fs.getInt("objKey", project.getProjObjKey());
                try {
			if (uFile == null) {
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			_spProjIF.createOrUpdateSpBudgetByExcel(company, user, spProjBase,
					parentObjKey, uFile.getFile());
		} catch (ValidationException ve) {
			uploadExcelProjSpBudget(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
                        
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.edit_sp_budget");
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", doneCmd, "objKey", ""
						+ fs.getInt("objKey", project.getProjObjKey()));
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	// import subprojects from Excel
	public void importDataFromExcelToSpSubproj(WebContext cont)
			throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		UploadedFile uFile = null;

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int parentObjKey = pp.getObjKey();
		int projVersion = pp.getProjVersion();

		String menuTag = "p_view_sp_subproj_list";
		String doneCmd = menuTag;

		if (fs.hasUploadedFile()) {
			try {
				uFile = fileIF.getUploadedFile(
                            fs, _companyIF.getProjSpDir(company, project.getProjObjKey()),
                            "" + genKey.genKey("sp_key"));                                    
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setDoneButton(cont, 1,
						"button.continue", menuTag, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, "upload_error");

				return;
			} catch (ServerException ex) {
				throw new ServerException(ex);
			}
		}

		try {
			if (uFile == null) {
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			_spProjIF.createOrUpdateSpSubprojByExcel(company, user, project, projVersion,
					parentObjKey, uFile.getFile());
		} catch (ValidationException ve) {
			uploadExcelProjSpSubproj(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (Exception e) {
			_cat.warn("Import Data From Excel To Sp Subproj failed!", e);
			throw new ServerException(e);
		} finally {
			// always delete the file.
			FileUtil.deleteFile(uFile);
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_subproj");
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void sampleExcelProjSpManpowerRequirement(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		_spProjIF.composeSpMrColumnNameAndExplainToString(fs, user, pp.getProjObjKey(), pp.getProjVersion());
		String filePath = _spProjIF.transferCsvToXlsBytes(company, user, fs, 106);

		File file = null;
		try {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls",
					"application/octet-stream");
		} catch (SkipTemplateException e) {
			// just throw SkipTemplateException, let template be skipped.
			throw e;
		} finally {
			file.delete();
		}
		
		throw new InvalidParameterServerException("cannot download file");
	}

	public void sampleExcelProjSpBudget(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();
		SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
		_spProjIF.composeSpBudgetColumnNameAndExplainToString(user, fs, spProjBase, true);

		String filePath = _spProjIF.transferCsvToXlsBytes(company, user, fs, 107);

		File file = null;
		try {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls",
					"application/octet-stream");
		} catch (SkipTemplateException e) {
			// just throw SkipTemplateException, let template be skipped.
			throw e;
		} finally {
			file.delete();
		}
		
		throw new InvalidParameterServerException("cannot download file");
	}

	public void sampleExcelProjSpSubproj(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();

                _spProjIF.composeSpSubprojColumnNameAndExplainToString(user, fs, proj, pp.getProjVersion(), true);
                
		String filePath = _spProjIF.transferCsvToXlsBytes(company, user, fs, 108);

		File file = null;
		try {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls",
					"application/octet-stream");
		} catch (SkipTemplateException e) {
			// just throw SkipTemplateException, let template be skipped.
			throw e;
		} finally {
			file.delete();
		}
		
		throw new InvalidParameterServerException("cannot download file");
	}

	// upload
	public void uploadExcelProjSpManpowerRequirement(WebContext cont)
			throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		
		if (!pp.canManage()) {
            throw new AccessViolationServerException("user "
                            + user.getUserKey() + " cannot upLoad csv to create manpower"
                            + pp.getProjObjKey());
		}
		
		Project project = pp.getProject();
        cont.put("ViewProject", project);
        computeTreeInfo(cont, pp, fs);
		Map<Integer, List<WorkPackage>> allSpecWpLocationMap = topicIF.getAllSpecWorkPackageChainMapByObjKey(project, false, true);
		cont.put("allSpecWpLocationMap", allSpecWpLocationMap);
        
		TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_sp_mr_upload_excel");
	}
        
	private void uploadExcelProjSpBudget(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

		if (!pp.canManage()) {
            throw new AccessViolationServerException("user "
                            + user.getUserKey() + " cannot upLoad csv to create budget"
                            + pp.getProjObjKey());
		}

                computeTreeInfo(cont, pp, fs);

		cont.put("ViewProject", project);

		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list",
				"p_sp_budget_upload_excel");
	}
        
	public void uploadExcelProjSpSubproj(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

		if (!pp.canManage()) {
            throw new AccessViolationServerException("user "
                            + user.getUserKey() + " cannot upLoad csv to create budget"
                            + pp.getProjObjKey());
		}

                computeTreeInfo(cont, pp, fs);

		cont.put("ViewProject", project);

		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list",
				"p_sp_subproj_upload_excel");
	}
	
	public void addProjSpManpowerRequirement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
                throws ServerException {
		editProjSpManpowerRequirement(cont, fs, true, isIgnoreDefaultData);
	}

	public void doAddProjSpManpowerRequirement(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		Project project = pp.getProject();
		int parentObjKey = pp.getObjKey();
		int projVersion = pp.getProjVersion();

		String menuTag = "p_view_sp_mr_list";
		String doneCmd = "p_view_sp_mr_list";

		List<String> extraDoneMessageList = new ArrayList<String>();
		
		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fs, project.getProjBase(), projVersion, extraDoneMessageList);
			_spProjIF.batchCreateSpManpowerRequirement(user, project.getProjBase(), allFsList, parentObjKey, projVersion);
		} catch (ValidationException ve) {
			addProjSpManpowerRequirement(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Sp Manpower Requirement failed!", se);
			throw se;
		}

		// Done
		TMWMUtil.setDoneMessage(cont,
				_spProjIF.makeExtraDoneMessage(rb.getString("msg.done.add_sp_mr"), extraDoneMessageList));
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void editProjSpManpowerRequirement(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData)
                throws ServerException {
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
                
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		
		if (!isAddMode) {
			List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
			Map<String, SpManpowerRequirement> spMrMapByObjKey = new HashMap<String, SpManpowerRequirement>();
			for (String manpowerKey : manpowerKeyList) {
				SpManpowerRequirement spMr = null;
				try {
					if ((spMr = _spProjIF.getSpManpowerRequirement(Integer.parseInt(manpowerKey))) == null) {
						throw new Exception();
					}
				} catch (Exception e) {
					continue;
				}
				spMrMapByObjKey.put(manpowerKey, spMr);
				if (!isIgnoreDefaultData) {
					spMr.toFormSetting(fs, "_" + manpowerKey);
				}
			}
			cont.put("spMrMapByObjKey", spMrMapByObjKey);
		}

		cont.put("ViewProject", project);
		cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));//print current page
        
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_edit_sp_mr");
	}
	
	// create subproject
	public void addProjSpSubproj(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
                throws ServerException {
		editProjSpSubproj(cont, fs, true, isIgnoreDefaultData);
	}

	public void doAddProjSpSubproj(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		Project project = pp.getProject();
		int parentObjKey = pp.getObjKey();
		int projVersion = pp.getProjVersion();

		String menuTag = "p_view_sp_subproj_list";
		String doneCmd = "p_view_sp_subproj_list";

		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpSubprojFormSetting(user, fs);
			Collection<Integer> resultSubprojectKeyList = 
					_spProjIF.batchCreateSpSubproj(company, user, project.getProjBase(), allFsList, parentObjKey, projVersion);
			if (resultSubprojectKeyList != null && resultSubprojectKeyList.size() == 1) {
				int subprojectKey = resultSubprojectKeyList.iterator().next();
				doneCmd = doneCmd + "?objKey=" + subprojectKey;
			}
		} catch (ValidationException ve) {
			addProjSpSubproj(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;                        
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Sp Subproj failed!", se);
			throw se;
		}

		// Done
		TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_subproj");
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void editProjSpSubproj(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData)
                throws ServerException {
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();

		if (!isAddMode) {
			List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
			Map<String, SpSubproject> spSubprojMapByObjKey = new HashMap<String, SpSubproject>();
			for (String subprojectKey : subprojectKeyList) {
				SpSubproject spSubproj = null;
				try {
					if ((spSubproj = _spProjIF.getSpSubproj(Integer.parseInt(subprojectKey))) == null) {
						throw new Exception();
					}
				} catch (Exception e) {
					continue;
				}
				spSubprojMapByObjKey.put(subprojectKey, spSubproj);
				if (!isIgnoreDefaultData) {
					spSubproj.toFormSetting(fs, "_" + subprojectKey);
				}
			}
			cont.put("spSubprojMapByObjKey", spSubprojMapByObjKey);
		}
		List<TaskBase> laborBudgetTaskList = _spProjIF.getAllLaborBudgetTask(project, projVersion);
		
		cont.put("ViewProject", project);
		cont.put("laborBudgetTaskList", laborBudgetTaskList);
		cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));//print current page
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_edit_sp_subproj");
	}
	
	public void setProjSpManpowerRequirementArchived(WebContext cont)
			throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");

		try {
			ValidationException ve = new ValidationException();
			if (manpowerKeyList.size() == 0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_mr")));
			} else {
				_spProjIF.setSpManpowerRequirementArchived(manpowerKeyList);
			}
			if (ve.hasMessage()) {
				throw ve;
			}
		} catch (ValidationException ve) {
			viewProjSpManpowerRequirementList(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Manpower Requirement Archived failed!", se);
			throw se;
		}

		// Done
		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_mr_success");
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", "p_view_sp_mr_list", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", null);
	}

	// archive subproject
	public void setProjSpSubprojArchived(WebContext cont) throws ServerException,
			SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();
		SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);

		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");

		try {
			ValidationException ve = new ValidationException();
			if (subprojectKeyList.size() == 0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj")));
			} else {
				_spProjIF.setSpSubprojArchived(company, user, spProjBase, subprojectKeyList);
			}
			if (ve.hasMessage()) {
				throw ve;
			}
		} catch (ValidationException ve) {
			viewProjSpSubprojList(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Subproj Archived failed!", se);
			throw se;
		}

		// Done
		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_subproj_success");
		TMWMUtil.setDoneButton(cont, 1,
				"button.continue", "p_view_sp_subproj_list", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", null);
	}
	
}
