/*
 * Drives a multi-step project creation wizard plus a welcome page. registerRequests binds each
 * command name to a private handler. Each wizard step checks that the user may create projects,
 * puts its Cancel/Back/Next/Finish commands and a comma-joined step history into the template
 * context, and renders the shared wizard_p_page view. Values posted on the steps are merged into
 * one FormSetting kept in the VirtualSession under SavedTempFormSetting_Project for the company's
 * domain, so later steps and doProjectFinish see earlier answers. doProjectFinish builds the
 * project from scratch, from an existing project, from a template or from an uploaded MPP file,
 * then clears that saved state; doProjectCancel only clears it.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.mpxj.mpp.MPPReader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring creates this as a controller bean, but every handler is private and is reached through
 * the command names registered in registerRequests.
 */
@Controller
public class WizardWIF {
	private final static Logger _cat = LoggerFactory.getLogger(WizardWIF.class);

	@Autowired
	private Application app;

	/**
	 * Holds the per-domain attributes this class reads and writes: the saved wizard FormSetting
	 * and OriginalMppFileName, each keyed by the company's domain ID.
	 */
	@Autowired
	private VirtualSession session;

	/**
	 * The RequestDispatchManager bean with the ASP qualifier; commands are registered on it at
	 * startup and the handlers call its forwardRequest and redirectRequest.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	/**
	 * Used here only to find the company document directory that receives uploaded MPP files.
	 */
	@Autowired
	private CompanyIF _companyIF = null;
	@Autowired
	private DomainIF _domainIF = null;
	@Autowired
	private ResourceIF _resourceIF = null;
	@Autowired
	private StatisticsIF _statisticsIF = null;
	/**
	 * Supplies the create-permission check, project lists and sorting, single-project loads with
	 * role checks, and the create and MPP import calls used at finish.
	 */
	@Autowired
	private ProjectIF _projectIF = null;
	/**
	 * Only its license key is read, to reload the UDA set list after a failed finish.
	 */
	@Autowired
	private LicenseIF _licenseIF = null;
	/**
	 * Used only to reload SDA definitions after a failed finish.
	 */
	@Autowired
	private UdaIF _udaIF = null;
	/**
	 * Provides the knowledge tree shown on the last wizard step.
	 */
	@Autowired
	private KnowledgeIF _knowledgeIF = null;
	/**
	 * Lists templates for the selection steps, loads one template for the basic step and turns a
	 * template into a project at finish.
	 */
	@Autowired
	private ProjTemplateIF _projTemplateIF = null;
	/**
	 * Its cached per-user objects are cleared after a project is created, and doProjectFinish also
	 * casts it to TimestampedObjectCacheManager to clear its whole cache.
	 */
	@Autowired
	private MainpageIF _mainpageIF = null;
	@Autowired
	private DocIF docIF;

	/**
	 * Runs once after injection, so the dispatch manager is already set when commands are
	 * registered; each anonymous ProcessRequest only delegates, and wizard_p_page and
	 * wizard_p_create_function both lead to showProjectCreateFunction.
	 */
	@PostConstruct
	private void registerRequests() {

		// the wizard's menu item opens the wizard page at its first step
		rm.registerProcessRequest("wizard_p_page", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectCreateFunction(cont);
			}
		});

		// Also the Back target of the architecture, purpose and selection steps.
		rm.registerProcessRequest("wizard_p_create_function", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectCreateFunction(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_architecture", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ShowProjectArchitecture(cont);
			}
		});

		// Next target of the first step; when a project type is already posted it jumps to the
		// matching selection step instead of rendering the purpose page.
		rm.registerProcessRequest("wizard_p_purpose", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ShowProjectPurpose(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_resource_management", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				ShowProjectResourceManagement(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_basic", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectBasic(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_attribute", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectAttribute(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_description", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectDescription(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_stakeholders", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectStakeholders(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_constraints", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectConstraints(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_knowledge", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectKnowledge(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_select_current_project", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectSelectCurrentProject(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_select_template", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectSelecTemplate(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_select_mpp", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectSelectMpp(cont);
			}
		});

		// Finish target, offered from the basic step onward.
		rm.registerProcessRequest("wizard_p_finish", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doProjectFinish(cont);
			}
		});

		rm.registerProcessRequest("wizard_p_cancel", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doProjectCancel(cont);
			}
		});

		rm.registerProcessRequest("welcome", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWelcome(cont);
			}
		});

		// Reached by forwarding from viewWelcome when company.isVeintracePlatform() is true.
		rm.registerProcessRequest("welcome_veintrace", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWelcomeVeinTrace(cont);
			}
		});

		// Next target of the MPP selection step; the uploaded file arrives with this request.
		rm.registerProcessRequest("wizard_p_basic_for_mpp", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showProjectBasicForMPP(cont);
			}
		});
	}

	/**
	 * Every wizard handler calls this near its start, so a user without create rights gets an
	 * AccessViolationServerException naming the user key instead of a page.
	 */
	private void checkCreateProjectAuth(WebContext cont) throws AccessViolationServerException {
		User user = TMWMUtil.getUser(cont);
		if (!_projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot use Create Project Wizard");
		}
	}

	/**
	 * Renders the welcome page, or forwards to welcome_veintrace when
	 * company.isVeintracePlatform() is true; the forwarded handler rereads the request and repeats
	 * the checkbox handling.
	 */
	private void viewWelcome(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		String showWelcomeFirst = fs.getValue("showWelcomeFirst");
		// The checkbox defaults to checked; an empty showWelcomeFirst keeps that, and any other
		// value is checked only if it equals true ignoring case, so TRUE gives true and yes gives
		// false.
		boolean checked = true;
		try {

			if (!showWelcomeFirst.equals(""))
				checked = showWelcomeFirst.equalsIgnoreCase("true");
			cont.put("showWelcomeFirst", checked);
			fs.put("loadWelcomePageFlag", user.getLoadWelcomePageFlag());
		}

		catch (Exception e) {
			// Failures while reading the flag or the user's welcome setting are logged, not
			// thrown, so the page still renders with whatever was put before the failure.
			_cat.warn("viewWelcome failed!", e);
		}

		// The form setting is stored even when the block above failed, so loadWelcomePageFlag is
		// available to the template whenever it was set.
		TMWMUtil.setFormSetting(cont, fs);

		if (company.isVeintracePlatform()) {
			rm.forwardRequest(cont, "welcome_veintrace");
		} else {
			TMWMUtil.setDisplay(cont, null, "welcome", "welcome");
		}

	}

	/**
	 * Same checkbox handling as viewWelcome, but it always renders the welcome_veintrace template
	 * and never looks at the company.
	 */
	private void viewWelcomeVeinTrace(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		String showWelcomeFirst = fs.getValue("showWelcomeFirst");
		boolean checked = true;
		try {

			if (!showWelcomeFirst.equals(""))
				checked = showWelcomeFirst.equalsIgnoreCase("true");
			cont.put("showWelcomeFirst", checked);
			fs.put("loadWelcomePageFlag", user.getLoadWelcomePageFlag());
		}

		catch (Exception e) {
			_cat.warn("viewWelcome failed!", e);
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "welcome", "welcome_veintrace");

	}

	// First wizard step: choose how the new project is created
	private void showProjectCreateFunction(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		// Step one has no Back or Finish; Next goes to wizard_p_purpose, which renders the purpose
		// step or, once new_project_type is nonzero, jumps to a selection step.
		wizardStepCommand = "wizard_p_create_function";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = false;
		backButtonCommand = "";
		isShowNext = true;
		nextButtonCommand = "wizard_p_purpose";
		isShowFinish = false;
		finishButtonCommand = "";

		// The history is read from this request only and gains one entry per rendered step; on a
		// first visit the empty value becomes ,wizard_p_create_function, and split keeps the
		// leading empty element, giving an empty string then wizard_p_create_function.
		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		// bind applicable projects, templates list
		List projects = new ArrayList();
		// Takes the user's projects, ordered by sortProjList, and keeps only those not archived;
		// both selection steps build their lists the same way.
		List<ProjectBase> tmbProjects = _projectIF.getProjectsByUser(company.getCompanyKey(), user);
		_projectIF.sortProjList(true, 20000, tmbProjects, user, company);
		for (Iterator<ProjectBase> it = tmbProjects.iterator(); it.hasNext();) {
			ProjectBase proj = it.next();
			if (!proj.isArchived()) {
				projects.add(proj);
			}
		}

		// Templates are offered alongside projects so the page can show every creation source at
		// once.
		List projTemplates = _projTemplateIF.loadProjTemplates(company);
		cont.put("Projects", projects);
		cont.put("ProjectTemplates", projTemplates);

		// The limit check runs after the context is filled: with a limit of 5 and 5 active
		// projects, 5 <= 5 blocks the wizard, shows the over-limit message from the company bundle
		// and forwards to projects; with 4 active it continues.
		int activeProjectCounts = _projectIF.getActiveProjectCountsByCompanyKey(company.getCompanyKey());
		if (company.isLimitedNumberOfProject() && company.getLimitedNumberOfProject() <= activeProjectCounts) {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = company.getResourceBundle();

			ve.addMessage(rb.getString("msg.error.over.limited.number.of.project"));

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "projects");
			// Returning here skips merging this request into the saved wizard state.
			return;
		}

		// Merges this request into the session copy and gives the merged copy to the template, so
		// fields from earlier visits reappear.
		fs = refreshProjectWizardFormSetting(cont, fs);

		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Project Architecture Screen
	private void ShowProjectArchitecture(WebContext cont) throws ServerException, SkipTemplateException {
		// Unlike most steps, the request is merged first, so new_project_type may come from an
		// earlier step rather than this request.
		checkCreateProjectAuth(cont);
		TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		fs = refreshProjectWizardFormSetting(cont, fs);
		// check new_project_type, if new_project_type exist, forward to target directly.
		int newProjectType = fs.getInt("new_project_type", 0);
		if (newProjectType != 0) {
			if (newProjectType == 1) {
				// New Project - clone from current project
				showProjectSelectCurrentProject(cont);
			} else if (newProjectType == 2) {
				// New Project - clone from project template
				showProjectSelecTemplate(cont);
			} else if (newProjectType == 3) {
				// New Project - clone from MPP file
				showProjectSelectMpp(cont);
			}
			return;
		}

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_architecture";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		// Back returns to the first step and Next goes to the purpose step; the view is the same
		// wizard_p_create_function template the first step uses.
		isShowBack = true;
		backButtonCommand = "wizard_p_create_function";
		isShowNext = true;
		nextButtonCommand = "wizard_p_purpose";
		isShowFinish = false;
		finishButtonCommand = "";

		// With ,wizard_p_create_function posted, the history becomes
		// ,wizard_p_create_function,wizard_p_architecture and splits into an empty string plus the
		// two commands.
		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);

		// This second merge folds the saved copy into itself, since the FormSetting already is the
		// saved copy.
		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Ask for new project structure
	private void ShowProjectPurpose(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// check new_project_type, if new_project_type exist, forward to target directly.
		int newProjectType = fs.getInt("new_project_type", 0);
		if (newProjectType != 0) {
			if (newProjectType == 1) {
				// New Project - clone from current project
				showProjectSelectCurrentProject(cont);
			} else if (newProjectType == 2) {
				// New Project - clone from project template
				showProjectSelecTemplate(cont);
			} else if (newProjectType == 3) {
				// New Project - clone from MPP file
				showProjectSelectMpp(cont);
			}
			return;
		}

		// When is_sp_proj_flag is Y this step is skipped: is_gantt_enabled_flag is set to Y, the
		// merged state is saved and the request is forwarded to wizard_p_basic.
		boolean isSPProj = fs.getValue("is_sp_proj_flag").equals("Y") ? true : false;
		// Defaults to traditional, so projectManagementType is never empty in the context for this
		// step.
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");
		// back case
		if (isSPProj) {
			fs.put("is_gantt_enabled_flag", "Y");
			// continue wizard_p_basic
			fs = refreshProjectWizardFormSetting(cont, fs);
			rm.forwardRequest(cont, "wizard_p_basic");
			return;
		}

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_purpose";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		backButtonCommand = "wizard_p_create_function";
		isShowNext = true;
		nextButtonCommand = "wizard_p_basic";
		isShowFinish = false;
		finishButtonCommand = "";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Resource management step
	private void ShowProjectResourceManagement(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// Both values come from this request only; the saved state is merged at the end, just
		// before rendering.
		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_resource_management";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;

		// back case
		if (newProjectType == 0) { // new project
			backButtonCommand = "wizard_p_purpose";
		} else if (newProjectType == 1) {// copy from current project
			backButtonCommand = "wizard_p_select_current_project";
		} else if (newProjectType == 2) {// copy from template
			backButtonCommand = "wizard_p_select_template";
		} else if (newProjectType == 3) {// copy from mpp
			backButtonCommand = "wizard_p_select_mpp";
		}

		isShowNext = true;
		nextButtonCommand = "wizard_p_basic";
		isShowFinish = false;
		finishButtonCommand = "";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Basic project screen after uploading an MPP file
	private void showProjectBasicForMPP(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		// Built with TMWMUtil.newFormSetting rather than from the plain request, and this is the
		// FormSetting that getUploadedFile is called on.
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);

		// The file name is the millisecond clock narrowed to int, which keeps only the low 32
		// bits: 4294967297 becomes 1, results can be negative, and two uploads in the same
		// millisecond get the same name.
		Calendar _cal = new GregorianCalendar();
		long _timeMilli = _cal.getTimeInMillis();
		String newFileName = "" + Long.valueOf(_timeMilli).intValue();

		ValidationException ve = new ValidationException();
		UploadedFile uFile = null;
		try {
			// Saves the upload into the company document directory under that name; a
			// FileSizeLimitException becomes a validation message and a forward back to the MPP
			// selection step.
			uFile = fs.getUploadedFile(_companyIF.getCompanyDocDir(company), newFileName);

		} catch (FileSizeLimitException e1) {
			ve.addMessage(e1.toValidationMessage());
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "wizard_p_select_mpp");
			return;
		}

		// Read before the upload is checked; it only feeds the three clone flags below.
		int newProjectType = fs.getInt("new_project_type", 0);

		// Buttons here are fixed: Back to the MPP selection step, Next to attributes, and Finish
		// already available.
		String wizardStepCommand = "wizard_p_basic";
		boolean isShowCancel = true;
		String cancelButtonCommand = "wizard_p_cancel";
		boolean isShowBack = true;
		String backButtonCommand = "wizard_p_select_mpp";
		boolean isShowNext = true;
		String nextButtonCommand = "wizard_p_attribute";
		boolean isShowFinish = true;
		String finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		// A request with no file gets msg.invalid_mpp_file and returns to the selection step with
		// the current settings stored.
		if (uFile == null) {
			ve.addMessage("msg.invalid_mpp_file");
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "wizard_p_select_mpp");
			return;
		}

		// MPXJ's MPPReader parses the file only to check that it can be read; the parsed result is
		// dropped, and the import itself is the importMPPFile call in doProjectFinish.
		MPPReader mpxReader = new MPPReader();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(uFile.getFile());
			mpxReader.read(fis);
		} catch (FileNotFoundException e) {
			// FileNotFoundException has to be caught before the general Exception clause because
			// it is a subclass of it; this path forwards back without adding any message.
			_cat.warn("uploaded mpp file is not found! ", e);

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "wizard_p_select_mpp");
			return;
		} catch (Exception e) {
			// IllegalArgumentException and other failures map to two different message keys;
			// either way the user returns to the MPP selection step and, as on the size-limit
			// path, the form setting is not stored first.
			if (e instanceof IllegalArgumentException) {
				ve.addMessage("msg.validation.please_upload_ok_mpp_ansicpg950");
			} else {
				ve.addMessage("msg.validation.please_upload_ok_mpp");
			}
			_cat.warn("read uploaded mpp file fails ! ", e);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "wizard_p_select_mpp");
			return;

		} finally {
			// Runs on success and on every failure; closeQuietly also accepts the null stream left
			// when opening failed.
			IOUtils.closeQuietly(fis);
		}

		// The user's original file name is kept in the session for doProjectFinish, which copies
		// it into the settings as OriginalMppFileName before importing; the generated name goes to
		// the page as MppFileName.
		session.setAttribute(cont, company.getDomainId(), "OriginalMppFileName", uFile.getOriginalFileName());
		cont.put("MppFileName", newFileName);

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		// Exactly one of these flags is true for types 1 to 3, and none for any other type.
		cont.put("cloneFromProj", (newProjectType == 1) ? true : false);
		cont.put("cloneFromTemplate", (newProjectType == 2) ? true : false);
		cont.put("cloneFromMpp", (newProjectType == 3) ? true : false);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");

	}

	// Basic project information screen
	private void showProjectBasic(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Merged first, so the type, flags and clone keys chosen on earlier steps are visible even
		// when this request omits them.
		fs = refreshProjectWizardFormSetting(cont, fs);

		int newProjectType = fs.getInt("new_project_type", 0);

		boolean isSPProj = fs.getValue("is_sp_proj_flag").equals("Y") ? true : false;
		// Defaults to empty here rather than traditional, so the check below can tell that no
		// structure was chosen.
		String newProjectManagementType = fs.getValue("new_project_management_type", "");

		// A new project, meaning any type other than 1, 2 or 3, needs a management type; without
		// one the user is sent back to the purpose step with a message.
		if (newProjectManagementType.isEmpty() && newProjectType != 1 && newProjectType != 2 && newProjectType != 3) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.check_one_proj_structure_at_least");

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "wizard_p_purpose");
			return;
		}

		String wizardStepCommand = "wizard_p_basic";
		boolean isShowCancel = true;
		String cancelButtonCommand = "wizard_p_cancel";
		boolean isShowBack = true;
		String backButtonCommand = "wizard_p_purpose";
		// Back priority: an MppFileName key in the merged settings points to the MPP step, else
		// is_sp_proj_flag points to the architecture step, else the purpose step; types 1 and 2
		// overwrite this below.
		if (fs.containsKey("MppFileName")) // back case
			backButtonCommand = "wizard_p_select_mpp";
		else if (isSPProj) // back case
			backButtonCommand = "wizard_p_architecture";
		boolean isShowNext = true;
		String nextButtonCommand = "wizard_p_attribute";
		boolean isShowFinish = true;
		String finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		if (newProjectType == 1) {
			backButtonCommand = "wizard_p_architecture";
			// A zero or missing clone_proj_key sends the user back to the architecture step with a
			// message, while an unknown key or one the user cannot browse throws
			// InvalidParameterServerException instead.
			int cloneProjKey = fs.getInt("clone_proj_key", 0);
			if (cloneProjKey == 0) {
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.rm_check_one_proj_at_least");

				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "wizard_p_architecture");
				return;
			}
			Project cloneProj = _projectIF.getProject(company, cloneProjKey);
			if (cloneProj == null)
				throw new InvalidParameterServerException("invalid proj key " + cloneProjKey);
			UserProjRole upr = _projectIF.computeUserProjRole(cloneProj, user);
			if (!upr.canBrowse())
				throw new InvalidParameterServerException(
						"user " + user.getUserKey() + " cannot access project " + cloneProjKey);
			// The tier and is_sp flags are taken from the source project's base, not from the
			// form.
			cont.put("CloneProject", cloneProj);
			cont.put("isThreeTierProj", cloneProj.getProjBase().isThreeTier());
			cont.put("isTwoTierProj", cloneProj.getProjBase().isTwoTier());
			cont.put("isSPProj", cloneProj.getProjBase().isSPProject());
		}

		if (newProjectType == 2) {
			backButtonCommand = "wizard_p_architecture";
			// Template key 0 is rejected the same way as a missing project key, with the same
			// message.
			int cloneProjTemplateKey = fs.getInt("clone_proj_template", 0);
			if (cloneProjTemplateKey == 0) {
				ValidationException ve = new ValidationException();

				ve.addMessage("msg.validation.rm_check_one_proj_at_least");

				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "wizard_p_architecture");
				return;
			}

			ProjTemplate cloneProj = null;
			if (cloneProjTemplateKey != 0) {

				TMTemplate template = _projTemplateIF.getTMTemplate(cloneProjTemplateKey, company);

				// filter out the UDAs of type 4
				List<UdaDef> udas = template.getProjUda().getProjectUdaOrder();
				// Removal goes through the iterator, so the list returned by the template is
				// changed in place while it is walked without a ConcurrentModificationException;
				// the SDA list below is handled the same way.
				for (Iterator<UdaDef> iUdas = udas.iterator(); iUdas.hasNext();) {
					UdaDef uda = iUdas.next();
					if (uda.getUdaType() == 4) {
						iUdas.remove();
					}
				}
				cont.put("CloneProjectUda", udas);

				// filter out the SDAs of type 4
				List<SdaDef> sdas = template.getProjSda().getSdaOrder(-1);
				for (Iterator<SdaDef> iSdas = sdas.iterator(); iSdas.hasNext();) {
					SdaDef sda = iSdas.next();
					if (sda.getSdaType() == 4) {
						iSdas.remove();
					}
				}
				cont.put("CloneProjectSda", sdas);

				cloneProj = template.getProjTemplate();
				// A template whose getProjTemplate is null is treated as an invalid key.
				if (cloneProj == null)
					throw new InvalidParameterServerException("invalid proj key " + cloneProjTemplateKey);

				boolean hasData = cloneProj.includeData(); // whether the template includes data
				cont.put("hasData", hasData);
			}
			cont.put("CloneProject", cloneProj);
			cont.put("isThreeTierProj", cloneProj.isThreeTier());
			cont.put("isTwoTierProj", cloneProj.isTwoTier());
			cont.put("isSPProj", cloneProj.isSPProject());
			// IsTemplate is put as the string Y, not as a boolean.
			cont.put("IsTemplate", "Y");

		}

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("cloneFromProj", (newProjectType == 1) ? true : false);
		cont.put("cloneFromTemplate", (newProjectType == 2) ? true : false);
		cont.put("cloneFromMpp", (newProjectType == 3) ? true : false);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Project attribute screen
	private void showProjectAttribute(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_attribute";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		// The middle steps form a fixed chain of basic, attribute, description, stakeholders,
		// constraints and knowledge, each with Back to the previous step and Finish available.
		backButtonCommand = "wizard_p_basic";
		isShowNext = true;
		nextButtonCommand = "wizard_p_description";
		isShowFinish = true;
		finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		// Merging at the end stores the fields this request posted, so they are in the saved state
		// when Finish or a later step runs.
		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Project description screen
	private void showProjectDescription(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_description";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		// Back to the attribute step, Next to stakeholders.
		backButtonCommand = "wizard_p_attribute";
		isShowNext = true;
		nextButtonCommand = "wizard_p_stakeholders";
		isShowFinish = true;
		finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Project stakeholders screen
	private void showProjectStakeholders(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_stakeholders";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		backButtonCommand = "wizard_p_description";
		isShowNext = true;
		nextButtonCommand = "wizard_p_constraints";
		isShowFinish = true;
		finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Project constraints screen
	private void showProjectConstraints(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_constraints";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		backButtonCommand = "wizard_p_stakeholders";
		isShowNext = true;
		// Next leads to the knowledge step, which ends the chain.
		nextButtonCommand = "wizard_p_knowledge";
		isShowFinish = true;
		finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// KnowledgeRoot Select Screen
	private void showProjectKnowledge(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int newProjectType = fs.getInt("new_project_type", 0);
		String newProjectManagementType = fs.getValue("new_project_management_type", "traditional");

		String wizardStepCommand = "";
		boolean isShowCancel = false;
		String cancelButtonCommand = "";
		boolean isShowBack = false;
		String backButtonCommand = "";
		boolean isShowNext = false;
		String nextButtonCommand = "";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		wizardStepCommand = "wizard_p_knowledge";
		isShowCancel = true;
		cancelButtonCommand = "wizard_p_cancel";
		isShowBack = true;
		backButtonCommand = "wizard_p_constraints";
		// Last step: Next is hidden and only Finish moves forward.
		isShowNext = false;
		nextButtonCommand = "";
		isShowFinish = true;
		finishButtonCommand = "wizard_p_finish";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);
		cont.put("projectManagementType", newProjectManagementType);

		// load the knowledge tree to select from
		KnowledgeRoot knowledgeRoot = _knowledgeIF.getKnowledgeRoot(company, user);

		// The knowledge tree loaded for this company and user becomes treeRoot,
		// showAllMapForSelectKnowledge is forced on, and sourceFormName echoes the posted
		// form_name.
		cont.put("sourceFormName", fs.getValue("form_name"));
		cont.put("showAllMapForSelectKnowledge", true);
		cont.put("treeRoot", knowledgeRoot);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Select an existing project to clone
	private void showProjectSelectCurrentProject(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// Defaults to 1 when the request carries no type, so reaching this step through its own
		// command still yields projectType 1.
		int newProjectType = fs.getInt("new_project_type", 1);

		String wizardStepCommand = "wizard_p_select_current_project";
		boolean isShowCancel = true;
		String cancelButtonCommand = "wizard_p_cancel";
		boolean isShowBack = true;
		// Back goes to the first step and Next to the basic step, which validates clone_proj_key
		// and the user's browse right on that project.
		String backButtonCommand = "wizard_p_create_function";
		boolean isShowNext = true;
		String nextButtonCommand = "wizard_p_basic";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);

		List projects = new ArrayList();
		List<ProjectBase> tmbProjects = _projectIF.getProjectsByUser(company.getCompanyKey(), user);
		_projectIF.sortProjList(true, 20000, tmbProjects, user, company);
		for (Iterator<ProjectBase> it = tmbProjects.iterator(); it.hasNext();) {
			ProjectBase proj = it.next();
			if (!proj.isArchived()) {
				projects.add(proj);
			}
		}

		cont.put("Projects", projects);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Select a project template to clone
	private void showProjectSelecTemplate(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// Defaults to 2 when the request carries no type.
		int newProjectType = fs.getInt("new_project_type", 2);

		String wizardStepCommand = "wizard_p_select_template";
		boolean isShowCancel = true;
		String cancelButtonCommand = "wizard_p_cancel";
		boolean isShowBack = true;
		String backButtonCommand = "wizard_p_create_function";
		boolean isShowNext = true;
		String nextButtonCommand = "wizard_p_basic";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);

		// The unarchived project list is loaded here as well as the templates, as on the first
		// step.
		List projects = new ArrayList();
		List<ProjectBase> tmbProjects = _projectIF.getProjectsByUser(company.getCompanyKey(), user);
		_projectIF.sortProjList(true, 20000, tmbProjects, user, company);

		for (Iterator<ProjectBase> it = tmbProjects.iterator(); it.hasNext();) {
			ProjectBase proj = it.next();
			if (!proj.isArchived()) {
				projects.add(proj);
			}
		}

		List projTemplates = _projTemplateIF.loadProjTemplates(company);
		cont.put("Projects", projects);
		cont.put("ProjectTemplates", projTemplates);

		fs = refreshProjectWizardFormSetting(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Select an MPP file to import
	private void showProjectSelectMpp(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// Defaults to 3 when the request carries no type.
		int newProjectType = fs.getInt("new_project_type", 3);

		String wizardStepCommand = "wizard_p_select_mpp";
		boolean isShowCancel = true;
		String cancelButtonCommand = "wizard_p_cancel";
		boolean isShowBack = true;
		String backButtonCommand = "wizard_p_create_function";
		boolean isShowNext = true;
		// Next goes to wizard_p_basic_for_mpp, which receives and checks the upload.
		String nextButtonCommand = "wizard_p_basic_for_mpp";
		boolean isShowFinish = false;
		String finishButtonCommand = "";

		String wizardStepHistory = fs.getValue("wizardStepHistory", "");
		wizardStepHistory += "," + wizardStepCommand;
		String[] wizardStepHistoryArray = wizardStepHistory.split(",");

		cont.put("wizardStepCommand", wizardStepCommand);
		cont.put("isShowCancel", isShowCancel);
		cont.put("cancelButtonCommand", cancelButtonCommand);
		cont.put("isShowBack", isShowBack);
		cont.put("backButtonCommand", backButtonCommand);
		cont.put("isShowNext", isShowNext);
		cont.put("nextButtonCommand", nextButtonCommand);
		cont.put("isShowFinish", isShowFinish);
		cont.put("finishButtonCommand", finishButtonCommand);
		cont.put("wizardStepHistory", wizardStepHistory);
		cont.put("wizardStepHistoryArray", wizardStepHistoryArray);

		cont.put("projectType", newProjectType);

		// Unlike the other steps, this one does not merge the request into the saved wizard state
		// before rendering.
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "wizard_p_create_function", "wizard_p_page");
	}

	// Create the project from the collected wizard settings
	private void doProjectFinish(WebContext cont) throws ServerException, SkipTemplateException {
		checkCreateProjectAuth(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();
		// Merged before the type is read, so choices from every earlier step reach the creation
		// calls.
		fs = refreshProjectWizardFormSetting(cont, fs);
		int newProjectType = fs.getInt("new_project_type", 0);
		Project project = null;
		ProjectPath pp = null;
		try {
			int projObjKey = 0;
			// Type 3 imports the uploaded file, type 2 builds from the template key, and any other
			// type goes to createProject; each path returns the new project's object key, which is
			// then loaded.
			if (newProjectType == 3)
			// New Project - clone from MPP file
			{
				// The original name comes from the session entry written by
				// showProjectBasicForMPP.
				String originalMppFileName = (String) session.getAttribute(cont, company.getDomainId(),
						"OriginalMppFileName");

				fs.put("OriginalMppFileName", originalMppFileName);
				projObjKey = _projectIF.importMPPFile(company, user, fs, rb);
			} else if (newProjectType == 2)
			// New Project - clone from project template
			{
				int ProjTempKey = fs.getInt("clone_proj_template", 0);
				projObjKey = _projTemplateIF.toNewProject(user, company, ProjTempKey, fs);
			} else {
				if (newProjectType == 0) {
					// Type 0 overwrites with 0 any clone_proj_key left in the saved settings by an
					// earlier visit to the project selection step.
					fs.put("clone_proj_key", "0");
				}

				// New Project - from scratch or cloned from current project
				projObjKey = _projectIF.createProject(user, company, fs);
			}
			project = _projectIF.getProject(company, projObjKey);

			// The ProjectPath for the new project is cached with the session, and its management
			// type picks the redirect below.
			pp = new ProjectPath(company, user, project.getProjObjKey());

			ProjectPath.cacheProjectPath(cont, session, pp);

		} catch (ValidationException ve) {

			// reload proj_uda data for the form
			List udaSetList = _projectIF.getUdaSetList(_licenseIF.getLicenseKey(company), null, false);
			// A ValidationException from any creation path reloads the UDA set list and SDA
			// definitions, clears CloneProject and forwards to the basic step with the messages;
			// the saved wizard state is kept so the user can correct it and finish again, while
			// other exceptions propagate.
			cont.put("udaSetList", udaSetList);

			// reload proj_sda data for the form
			List<SdaDef> sdaDefs = _udaIF.getSdaDefsBySdaSet(company, 0, -1);
			cont.put("sda_order", sdaDefs);
			cont.put("CloneProject", null);

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

			rm.forwardRequest(cont, "wizard_p_basic");
			return;
		}

		// Only after success is the wizard state cleared, followed by the user's cached main-page
		// objects and the whole TimestampedObjectCacheManager cache; the cast throws
		// ClassCastException if _mainpageIF is not such a manager.
		clearProjectWizardFormSetting(cont);
		_mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());
		((TimestampedObjectCacheManager) _mainpageIF).clear();
		// agile projects redirect to p_kanban and all others to p_view_task0; success redirects,
		// whereas the error paths forward.
		if (pp != null && pp.getProjectManagementType().equals("agile")) {
			rm.redirectRequest(cont, "p_kanban");
		} else {
			rm.redirectRequest(cont, "p_view_task0");
		}
	}

	// Cancel the wizard and discard its saved settings
	private void doProjectCancel(WebContext cont) throws ServerException, SkipTemplateException {
		// Only the project wizard state is removed before forwarding to proj; the uploaded MPP
		// file and the OriginalMppFileName session entry are left as they are.
		checkCreateProjectAuth(cont);
		clearProjectWizardFormSetting(cont);
		rm.forwardRequest(cont, "proj");
	}

	/**
	 * Merges newFS into the session copy stored under SavedTempFormSetting_ plus suffix for the
	 * company's domain, then stores the result back; keys missing from newFS keep their earlier
	 * values, which is how answers build up across steps, e.g. saved a=1,b=2 merged with b=3,c=4
	 * gives a=1,b=3,c=4.
	 */
	private FormSetting refreshWizardFormSetting(WebContext cont, FormSetting newFS, String suffix) {
		Company company = TMWMUtil.getCompany(cont);

		// A null newFS clears the entry by storing null and returns null.
		if (newFS == null) {
			session.setAttribute(cont, company.getDomainId(), "SavedTempFormSetting_" + suffix, null);
			return null;
		}
		FormSetting savedFS = getWizardFormSetting(cont, suffix);

		HashMap<String, Object> map = newFS.getMap();

		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Each value is stored through putString after toString, so later reads of these keys
			// get the string form.
			savedFS.putString(e.getKey(), e.getValue().toString());
		}

		// Storing back is needed even though the saved object may already be in the session,
		// because on the first call it is a fresh FormSetting.
		session.setAttribute(cont, company.getDomainId(), "SavedTempFormSetting_" + suffix, savedFS);

		return savedFS;
	}

	/**
	 * All project wizard steps use the suffix Project, so they share one session entry.
	 */
	private FormSetting refreshProjectWizardFormSetting(WebContext cont, FormSetting newFS) throws ServerException {
		return refreshWizardFormSetting(cont, newFS, "Project");
	}

	/**
	 * Returns the saved wizard FormSetting for this domain and suffix, or a new one built from the
	 * current request when none is stored.
	 */
	private FormSetting getWizardFormSetting(WebContext cont, String suffix) {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = (FormSetting) session.getAttribute(cont, company.getDomainId(), "SavedTempFormSetting_"
				+ suffix);
		if (fs == null)
			fs = new FormSetting(cont.getRequest());
		return fs;
	}

	/**
	 * Removes the entry outright rather than storing null as refreshWizardFormSetting does;
	 * reached after a successful finish and on cancel.
	 */
	private void clearWizardFormSetting(WebContext cont, String suffix) {
		Company company = TMWMUtil.getCompany(cont);
		session.removeAttribute(cont, company.getDomainId(), "SavedTempFormSetting_" + suffix);
	}

	private void clearProjectWizardFormSetting(WebContext cont) {
		clearWizardFormSetting(cont, "Project");
	}
}
