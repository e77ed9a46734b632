/*
 * Handles the web requests for project templates: saving or updating a project as a template,
 * creating a project from a template, and listing, viewing, editing, importing, exporting and
 * deleting templates. At startup each request name is registered with the dispatch manager, and
 * the manager calls the matching handler. A handler reads the form, checks permission, delegates
 * the work to ProjTemplateIF, then puts values into the WebContext and picks a display. Validation
 * failures are caught and the form is shown again with messages. projtemplate_data calls
 * projtemplate_data_determineValidUdaSet first so that the uda_set parameters hold valid sets
 * before it reads them back.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * A Spring controller with no request mappings of its own; requests reach it only through the
 * handlers registered with the dispatch manager.
 */
@Controller
public class ProjectTemplateWIF {
	/**
	 * Used only by doImport, to log unexpected import failures before they are wrapped.
	 */
	private static final Logger	_cat	= LoggerFactory.getLogger(ProjectTemplateWIF.class);
	
	@Autowired private Application							app;
	@Autowired private VirtualSession						session;
	/**
	 * The dispatch manager qualified as "ASP". registerRequests adds every handler to it, and the
	 * cancel paths use it to forward to other requests.
	 */
	@Autowired @Qualifier("ASP") private RequestDispatchManager				rm;
	/**
	 * Does all template persistence, lookup, import and export for the handlers below; injection
	 * replaces the null initializer.
	 */
	@Autowired private ProjTemplateIF _projTemplateIF	=  null;
	/**
	 * Gives each uploaded import file a fresh key, which becomes its file name under the import
	 * directory.
	 */
	@Autowired private GenKey genKey;
	@Autowired private MarsIF	marsIF;
	@Autowired private TaskFlowIF taskFlowIF;
	
	/**
	 * Base path passed to getImportPath when doImport resolves the upload directory.
	 */
	private String projTemplatePath	= "/templates";
	
	/**
	 * Runs once after injection, so rm is set before any registration. The names do not always
	 * match the handler: p_edit_projtemplate runs toNewProject and p_create_projtemplate runs
	 * CreateAndUpeate.
	 */
	@PostConstruct
	private void registerRequests() {
		rm.registerProcessRequest("p_save_template", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				saveProjTemplate(cont);	
			}
		});
		rm.registerProcessRequest("p_delete_projtemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteProjTemplate( cont);	
			}
		});
		rm.registerProcessRequest("cross_projtemplates_view", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				projTemplates_view(cont);	
			}
		});
		rm.registerProcessRequest("p_update_template", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateProjTemplate(cont);	
			}
		});
		
		rm.registerProcessRequest("p_create_projtemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				CreateAndUpeate(cont);	
			}
		});
		
		rm.registerProcessRequest("p_projtemplate_data", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				projtemplate_data(cont);		
			}
		});

		rm.registerProcessRequest("p_edit_projtemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				toNewProject(cont);		
			}
		});
		rm.registerProcessRequest("p_export_template", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				template_to_xml(cont);		
			}
		});
		rm.registerProcessRequest("p_admin_do_update", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				admin_do_update(cont);		
			}
		});
		rm.registerProcessRequest("p_admin_updateProjTemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				Admin_Update_projTemplate(cont);		
			}
		});
		rm.registerProcessRequest("p_import_projtemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doImport(cont);		
			}
		});
		rm.registerProcessRequest("p_view_projtemplate", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewTemplate(cont);		
			}
		});
		
	}
	/**
	 * A cancel button counts as pressed whenever the parameter is present, whatever its value.
	 */
	private boolean isCancel(WebContext cont) {
		return cont.getRequest().getParameter("cancel") != null;
	}
	//save to and update project template based  the company whether has project Template
	private void CreateAndUpeate(WebContext cont) throws SkipTemplateException, ServerException {
		// The form setting is stored on the context so that a view shown again sees the submitted
		// values.
		FormSetting fs				= new FormSetting<Object>(cont.getRequest());
		ProjectPath pp				= ProjectPath.getCachedProjectPath(cont, session, true);
		Project project				= pp.getProject();
		TMTemplate temp = null;
		User user 					= TMWMUtil.getUser(cont);
		ProjectBase projbase = project.getProjBase();
		TMWMUtil.setFormSetting(cont, fs);
		Company company             = TMWMUtil.getCompany(cont);
		// Permission is checked here and again inside whichever handler is chosen below.
		if (!pp.canManage()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot save or update project template "
					+ pp.getProjObjKey());
		}
		// A returned key of 0 means the project has no template yet, so a new one is saved.
		// Otherwise the template is loaded and updated only if it exists; when getTMTemplate
		// returns null, neither branch runs and no display is set.
		int ProjTempKey = _projTemplateIF.getProjTempKey(projbase.getProjObjKey(), company);
		if (ProjTempKey == 0) {
			saveProjTemplate( cont);
		}  else {
			temp = _projTemplateIF.getTMTemplate(ProjTempKey, company);
			if (temp != null) {
				updateProjTemplate( cont);
			}
		}
	}
	// save project template, project as template
	private void saveProjTemplate(WebContext cont) throws SkipTemplateException, ServerException {
		// Cancel returns to the project configuration before any permission check is made.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		FormSetting fs = new FormSetting<Object>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// Only users who can manage the cached project may turn it into a template.
		if (!pp.canManage()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot save or update project template "
					+ pp.getProjObjKey());
		}
		
		_projTemplateIF.createProjectTemplate(user.getUserKey(), project, company, fs, cont, 0);
		try {
			// If building a fresh ProjectPath throws, the cached path is cleared and no continue
			// button is set; the done message and display below are still set in both cases.
			pp = new ProjectPath(company, user , pp.getProjObjKey());
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_projtemplate", null, null);
			
		} catch (Exception e) {
			ProjectPath.cacheProjectPath(cont, session, null);
		}	
		TMWMUtil.setDoneMessage(cont, "wm.label.save_project_template");
		TMWMUtil.setDisplay(cont, null, "p_view_projtemplate", null);
	}
	
	// update project template
	private void updateProjTemplate(WebContext cont) throws SkipTemplateException, ServerException {
      // Cancel leaves for the project configuration before the form is read.
      if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		FormSetting fs = new FormSetting<Object>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		if (!pp.canManage()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot save or update project template "
					+ pp.getProjObjKey());
		}
		
		// Overwrites the existing template of this project with the submitted form values.
		_projTemplateIF.updateProjectTemplate(project, company, fs, cont);
		try {
			pp = new ProjectPath(company, user , pp.getProjObjKey());
			// Uses the four-argument setDoneButton overload, while the save path passes two extra
			// nulls.
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_projtemplate");
		} catch (Exception e) {
			ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null);
		}
		TMWMUtil.setDoneMessage(cont, "wm.label.update_project_template_successfully");
		TMWMUtil.setDisplay(cont, null, "p_view_projtemplate", null);
	}
	
	//  delete project template
	private void deleteProjTemplate (WebContext cont) throws  ServerException {
		Company company             = TMWMUtil.getCompany(cont);
		FormSetting fs              = new FormSetting<Object>(cont.getRequest());
		// The template key comes from the form, so the cached project path serves only for the
		// error message.
		ProjectPath pp			    = ProjectPath.getCachedProjectPath(cont, session, false);
		User user 					= TMWMUtil.getUser(cont);
		int projTemplateKey         = fs.getInt("projTemplateObjKey", 0);
		
		// Only administrators may delete, and this is checked before the key is validated.
		if (!user.isAdmin()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot delete project template " + pp.getProjObjKey());
		}
		// A missing key (default 0) shows a warning and the template list again instead of
		// deleting.
		if(projTemplateKey == 0){
			TMWMUtil.setWarning(cont, "msg.warning.proj_config_not_set");
			projTemplates_view(cont);
			return;
		}
		
		_projTemplateIF.deleteProjTemplate(projTemplateKey, company, fs);
		// The success message and continue button lead back to the cross-project template list.
		TMWMUtil.setDoneMessage(cont, "wm.label.delete_project_template");
		try {
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projtemplates_view", null, null);
	    } catch (Exception e) {
		  ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null);
		}		
		TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", null);
	}
	// View project template
	private void projTemplates_view(WebContext cont) throws  ServerException {
		Company company             = TMWMUtil.getCompany(cont);
		// Its return value is not used here; the list below depends only on the company.
		ProjectPath.getCachedProjectPath(cont, session, false);
		List projtemplates = _projTemplateIF.loadProjTemplates(company);
		// The view uses the count and the template list together.
		cont.put("count", projtemplates.size());
		cont.put("ProjectTemplates", projtemplates);

		// Shows the template list inside the admin area.
		TMWMUtil.setDisplay(cont, null,"admin", "cross_projtemplates_view");
	}
	// create new project from project template
	private void toNewProject(WebContext cont) throws SkipTemplateException, ServerException {
		if (isCancel(cont)) {
			// Cancel returns to the first step of new-project creation.
			rm.forwardRequest(cont, "p_new_proj0");
			return;
		}
		FormSetting fs = new FormSetting<Object>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		ProjTemplate cloneProj = null;
		// With no template key (0) the service call is skipped, and control reaches the success
		// branch with projObjKey still 0.
		int ProjTempKey =  fs.getInt("clone_proj_template", 0);
		// Flags from the form are echoed back so the form can be shown again; the failure branch
		// overrides IsTemplate with "Y".
		cont.put("IsTemplate", fs.getValue("IsTemplate"));
		cont.put("isGanttEnabled", fs.getValue("isGanttEnabled"));
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int projObjKey = 0;
		try {
			if (ProjTempKey != 0) {
				projObjKey = _projTemplateIF.toNewProject(user, company, ProjTempKey, fs);
		    }
		} catch (ValidationException ve) {
			if (ProjTempKey != 0) {
				TMTemplate template = _projTemplateIF.getTMTemplate(ProjTempKey, company);
				List<UdaDef> udas = template.getProjUda().getProjectUdaOrder();
		  		Iterator<UdaDef> iUdas = udas.iterator();
		  		while (iUdas.hasNext()) {
		  			UdaDef uda = iUdas.next();
		  			if (uda.getUdaType() == 4) {
		  				iUdas.remove();
		  			}
		  		}
		  		cont.put("CloneProjectUda", udas);

		  		// Requests set -1, the lowest set that projtemplate_data_determineValidUdaSet also
		  		// scans.
		  		List<SdaDef> sdas = template.getProjSda().getSdaOrder(-1);
		  		Iterator<SdaDef> iSdas = sdas.iterator();
		  		while (iSdas.hasNext()) {
		  			SdaDef sda = iSdas.next();
		  			if (sda.getSdaType() == 4) {
		  				iSdas.remove();
		  			}
		  		}
		  		cont.put("CloneProjectSda", sdas);
		  		cloneProj = template.getProjTemplate();
		  		// A template key whose template has no ProjTemplate is reported as an invalid
		  		// parameter rather than shown.
		  		if (cloneProj == null) {
		  			throw new InvalidParameterServerException("invalid proj key " + ProjTempKey);
		  		}
			}
			// These values, taken from the template, fill the new-project form again beside the
			// validation messages.
			boolean hasData  = cloneProj.includeData();
	  		cont.put("hasData", hasData);
            cont.put("IsTemplate", "Y");
	  		cont.put("CloneProject", cloneProj);
	  		cont.put("IsThreeTierFlag", cloneProj.getIsThreeTierFlag());
            cont.put("proj_desc", cloneProj.getTmplDesc());
	  		cont.put("proj_type", cloneProj.getProjType());
	      	cont.put("check_topic_access", cloneProj.getCheckTopicAccessFlag());
	  		// The messages and the submitted form are put back so the user can fix the input and
	  		// submit again.
	  		TMWMUtil.setValidationMessages(cont, ve.getMessages());
	  		TMWMUtil.setFormSetting(cont, fs);
	  		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj");
	   		return;
		}	
		
	    TMWMUtil.setDoneMessage(cont, "msg.done.new_project");
	    try {
	      // On success the new project's path is cached so the configuration view that follows
	      // opens that project; if building it fails, the cache is cleared instead.
	      ProjectPath pp = new ProjectPath(company, user, projObjKey);
	      ProjectPath.cacheProjectPath(cont, session, pp);
	      TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
	    }
	    catch (Exception e) {
	      ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null);
	    }
	    TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	  }
	/**
	 * Saves an administrator's edits to a template chosen by templateObjKey, a different parameter
	 * name from the projTemplateObjKey used elsewhere. A key of 0 updates nothing but still
	 * reports success.
	 */
	private void admin_do_update(WebContext cont) throws SkipTemplateException, ServerException {
		// Cancel goes back to the template list.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "cross_projtemplates_view");
			return;
		}
		FormSetting fs = new FormSetting<Object>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		Company company = TMWMUtil.getCompany(cont);
		int ProjTempKey = fs.getInt("templateObjKey", 0);
		User user = TMWMUtil.getUser(cont);
		// Non-administrators are rejected before the template is loaded.
		if (!user.isAdmin()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project template " + ProjTempKey);
		}
		ProjTemplate projtemplate = null;
	
		try {
			 if (ProjTempKey != 0) {
					TMTemplate template = _projTemplateIF.getTMTemplate(ProjTempKey, company);
					projtemplate = template.getProjTemplate();
					_projTemplateIF.admin_do_update(projtemplate, company, fs);
			 }
		} catch (ValidationException ve) {
	  		// Fills the edit form again with the same values as Admin_Update_projTemplate, plus Ex
	  		// so the view shows the warning.
	  		cont.put("projtemplate", projtemplate);           
            // An empty or null project type defaults to "N"; the access flag is "Y" only for an
            // exact "Y", so "y" or "X" becomes "N".
            String projType = projtemplate.getProjType() != null && projtemplate.getProjType().length() > 0 ? projtemplate.getProjType():"N";
			String isAccessFlag = projtemplate.getCheckTopicAccessFlag().equals("Y")?"Y":"N";
	  		cont.put("templateObjKey", ProjTempKey);
	  		cont.put("update_proj_template_name", projtemplate.getTmplName());
	  		cont.put("TmplDescUpdate", projtemplate.getTmplDesc());
	  		cont.put("proj_type", projType);
	  		cont.put("check_topic_access", isAccessFlag);
	  		cont.put("Ex", "Y");
	  		TMWMUtil.setValidationMessages(cont, ve.getMessages());
	  		TMWMUtil.setFormSetting(cont, fs);
	  		TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", "p_admin_updateProjTemplate");
	  		return;
		}
		
	    TMWMUtil.setDoneMessage(cont, "wm.label.update_project_template_successfully");
		try {
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projtemplates_view", null, null);
	    }
	    catch (Exception e) {
	    	ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null);
	    }		
		TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", null);
	}
	/**
	 * export project template data to xml file
	 * @param cont			web context
	 */
	private void template_to_xml(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		// Unlike the other admin handlers, a non-administrator is forwarded to the list quietly
		// instead of getting an exception.
		if (!user.isAdmin()) {
			rm.forwardRequest(cont, "cross_projtemplates_view");
			return;
		}
		FormSetting fs 	   = new FormSetting<Object>(cont.getRequest());
		int projTemplateObjKey = fs.getInt("projTemplateObjKey", 0);
		Company company = TMWMUtil.getCompany(cont);
		// The service builds a zip for the template and returns its path; a null path sends
		// nothing.
		String zipFileName = _projTemplateIF.getXMLFileForDownload(company, projTemplateObjKey, cont);
		
		if(zipFileName != null) {
			File zipFile = new File(zipFileName);
			// The download always carries the name project.zip, whatever the template is called.
			SimpleFiles.sendFile(cont, zipFile, "project.zip", "application/zip");
		}	
	}
	/**
	 * Fills the administrator's edit form for a template. This handler checks no admin rights, and
	 * a key of 0 or less shows the form without values.
	 */
	private void Admin_Update_projTemplate(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<Object>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont ,session, false);
		Company company = TMWMUtil.getCompany(cont);
		int projTemplateKey = fs.getInt("projTemplateObjKey", 0);
		if (projTemplateKey > 0) {
		  TMTemplate template = _projTemplateIF.getTMTemplate(projTemplateKey, company);
		  ProjTemplate projtemplate = template.getProjTemplate();
          // The same defaults as in admin_do_update: an empty type becomes "N", and any flag other
          // than "Y" becomes "N".
          String projType = projtemplate.getProjType() != null && projtemplate.getProjType().length() > 0 ? projtemplate.getProjType():"N";
		  String isAccessFlag = projtemplate.getCheckTopicAccessFlag().equals("Y")? "Y":"N";    
		  cont.put("projtemplate", projtemplate);
		  cont.put("templateObjKey", projTemplateKey);
		  cont.put("update_proj_template_name", projtemplate.getTmplName());
		  cont.put("TmplDescUpdate", projtemplate.getTmplDesc());
          cont.put("proj_type", projType);
		  cont.put("check_topic_access", isAccessFlag);
		}
		TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", "p_admin_updateProjTemplate");
	}
	/**
	 * When do import, write the data to database.
	 * @param cont			web context
	 */
	private void doImport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// Import is limited to administrators, checked before anything is read or uploaded.
		if (!user.isAdmin()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import project template");
		}
		ProjectPath.getCachedProjectPath(cont, session, false);
		UploadedFile uFile = null;
		FormSetting<?> fs 		= TMWMUtil.newFormSetting(cont);
		// The key is taken before cancel is checked, so a cancelled import still uses up one key.
		int newObjKey = genKey.genKey("obj_key");
		String path ="";
		try {
		     // The path is resolved inside the try, so a failure here is logged and wrapped like
		     // any other import error.
		     path = _projTemplateIF.getImportPath(company, projTemplatePath);
			 // Cancel is checked on the form setting built from the context rather than through
			 // isCancel.
			 if (fs.containsKey("cancel")) {
				rm.forwardRequest(cont, "cross_projtemplates_view");
				return;
			 }
			 // The upload is stored under the import path and named by the new key, which is the
			 // same path parseXMLTemplate reads below.
			 uFile = fs.getUploadedFile(path, newObjKey + "");
			 if (uFile == null) {
				rm.forwardRequest(cont, "cross_projtemplates_view");
				return;
			 }	
			 File xmlFile = uFile.getFile();
			 // An empty upload is treated as a validation error, so the template list is shown
			 // again with a message.
			 if (xmlFile.length() == 0) {
				throw new ValidationException("msg.xml_template_upload_failed");
			 }
			 _projTemplateIF.parseXMLTemplate(company, user, path + "/" + newObjKey, fs);  
		} catch (ValidationException ve) {
			// A validation failure shows the list again with the messages; Ex tells the view to
			// show the warning.
			List<ProjTemplate> projtemplates = _projTemplateIF.loadProjTemplates(company);
			cont.put("count", projtemplates.size());
			cont.put("ProjectTemplates", projtemplates);
			cont.put("Ex", "Y");     // this is used for showing warning message	
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", "cross_projtemplates_view");
		    return;
		} catch (Exception e) {
			// Any other failure is logged and rethrown wrapped in ServerException.
			_cat.warn("do_import()", e);
			throw new ServerException(e);
			
		}
	   finally {
			// Deletes the upload on every exit from the try, including the early cancel returns,
			// validation failures and success.
			FileUtil.deleteFile(uFile);
		} 	
			
		TMWMUtil.setDoneMessage(cont, "wm.label.import_project_template");
		try {
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projtemplates_view", null, null);
		}
		catch (Exception e) {
				ProjectPath.getCachedProjectPath(cont, session, false);
			}
		TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", null);
	}
	// view project template data
	private void projtemplate_data(WebContext cont) throws ServerException {
		  Company company = TMWMUtil.getCompany(cont);
		  FormSetting fs = new FormSetting<Object>(cont.getRequest());
		  // The template may be missing, so template is guarded before its ProjTemplate is read; a
		  // key of 0 falls through to the not-found message.
		  int projTemplateKey = fs.getInt("projTemplateObjKey", 0);
		  TMTemplate template = _projTemplateIF.getTMTemplate(projTemplateKey, company);
		  ProjTemplate projtemplate = template != null ? template.getProjTemplate() : null;
		  if (projTemplateKey > 0 && projtemplate != null) {
            String projType = projtemplate.getProjType() != null && projtemplate.getProjType().length() > 0 ? projtemplate.getProjType():"N";
			String isAccessFlag = projtemplate.getCheckTopicAccessFlag().equals("Y")? "Y":"N";

				/*
				 * precalc if uda tab sets should show in navigation tab
				 * 
				 * if any of project uda, project sda, and non-project-uda is assigned to this uda_set
				 * */
				HashMap<Integer, Boolean> udaSetM2HasDefinedAttr = new HashMap<Integer, Boolean>();
					{
					// Scans sets 0 through 8 inclusive, nine sets. A set counts as having
					// attributes only if it is enabled and has at least one uda or sda definition.
					int start = 0;
					int end = 8;

					for (int udaSet = start; udaSet <= end; udaSet++) {
					boolean isUdaSetEnabled =  projtemplate.isUdaSetEnabled(udaSet);
					boolean hasUdaDef = isUdaSetEnabled && !template.getProjUda().getUdaOrderByUdaSet(udaSet).isEmpty();
					boolean hasSdaDef = isUdaSetEnabled && !template.getProjSda().getSdaOrder(udaSet).isEmpty();
					udaSetM2HasDefinedAttr.put(udaSet, (hasUdaDef || hasSdaDef));
					}
					}
					// Must run before the two reads below, because it rewrites uda_set and
					// uda_set_2 in the form setting to sets that have attributes.
					projtemplate_data_determineValidUdaSet(template, fs);
					// -999 is the same fallback the helper writes when no set of that level has
					// attributes.
					int udaSet_taskLevel = fs.getInt("uda_set", 
  					  -999);
					  int udaSet_nonTaskLevel = fs.getInt("uda_set_2", 
					  -999);
		  List<IssueType> issueTypeList=null;
		  Map issueProcessesMap = new HashMap();
		  // Lists the issue types of the template's company; for each type, the issue processes of
		  // the template's project are mapped by type key.
		  issueTypeList = marsIF.getIssueTypes(projtemplate.getCompanyKey());
		  for (IssueType type: issueTypeList) {
			  int issueTypeKey = type.getIssueTypeKey();
			  List<IssueProcess> ls = marsIF.getIssueProcesses(projtemplate.getProjObjKey(), issueTypeKey);
			  issueProcessesMap.put(issueTypeKey, ls);
		  }
		  // The view gets the template, the issue data and the task flow interface, together with
		  // the chosen task-level and non-task-level sets.
		  cont.put("Template", template);
		  cont.put("templateObjKey", projTemplateKey);
		  cont.put("taskFlowIF", taskFlowIF);
		  cont.put("issueTypeList", issueTypeList);
		  cont.put("issueProcessesMap", issueProcessesMap);
		  cont.put("update_proj_template_name", projtemplate.getTmplName());
		  cont.put("TmplDescUpdate", projtemplate.getTmplDesc());
		  cont.put("proj_type", projType);
		  cont.put("check_topic_access", isAccessFlag);
		  cont.put("SelectedUdaSet", udaSet_taskLevel);
		  cont.put("SelectedUdaSet2", udaSet_nonTaskLevel);
		  
		  TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", "p_projtemplate_data");
		 }  else {
	       // An unknown or zero key shows a not-found message with a button back to the list.
	       TMWMUtil.setDoneMessage(cont,  "wm.label.project_template_not_exist");
	       try {
		     TMWMUtil.setDoneButton(cont, 1 , "wm.label.to_break", "cross_projtemplates_view", null, null);
	       } catch (Exception e) {
		     ProjectPath.getCachedProjectPath(cont, session, false);
	       }
	       TMWMUtil.setDisplay(cont, null, "cross_projtemplates_view", null);
	    }   
	}
	/*
	 * fetch first uda_set for associate project attributes
	 * 
	 */
	private void projtemplate_data_determineValidUdaSet(TMTemplate template, FormSetting fs) {
		// The sentinel -999 lies outside the scanned range -1 to 8, so it can never be taken for a
		// real set.
		int noDefinedAttr = -999;
		int firstValidNonTaskLevelUdaSet = noDefinedAttr;
		int firstValidTaskLevelUdaSet = noDefinedAttr;
		HashMap<Integer, Boolean> udaSetM2HasDefinedAttr = new HashMap<Integer, Boolean>();
		{
			int start = -1;
			int end = 8;
			// Scans ten sets, -1 through 8, in ascending order. The first set with attributes at
			// each level is kept, so the lowest qualifying set wins.
			for (int udaSet = start; udaSet <= end; udaSet++) {
				boolean isUdaSetEnabled = template.getProjTemplate().isUdaSetEnabled(udaSet);
	
				boolean hasUdaDef = isUdaSetEnabled &&  !template.getProjUda().getUdaOrderByUdaSet(udaSet).isEmpty();
				
	
				boolean hasSdaDef = isUdaSetEnabled && !template.getProjSda().getSdaOrder(udaSet).isEmpty();
				
				boolean hasDefinedAttr = hasUdaDef || hasSdaDef;
				udaSetM2HasDefinedAttr.put(udaSet, hasDefinedAttr);
				
				if (hasDefinedAttr) {
					// ProjUda decides whether a set belongs to the task level or the non-task
					// level.
					if (ProjUda.isUdaSetOfTaskLevel(udaSet)) {
						if (firstValidTaskLevelUdaSet == noDefinedAttr) {
							firstValidTaskLevelUdaSet = udaSet;
						}
					} else {
						// non-task level
						if (firstValidNonTaskLevelUdaSet == noDefinedAttr) {
							firstValidNonTaskLevelUdaSet = udaSet;
						}
					}
				}
			}
		}
	
		/*
		 * determine to show which uda_set defined project attribure
		 * if uda_set from get-parameter has project attributes defined,
		 * 	 show this one.
		 * otherwise
		 * 	 show first uda_set that has project attributes defined.
		 * */
		int udaSet_taskLevel = fs.getInt("uda_set", 
				noDefinedAttr); 
		// containsKey guards the unboxing of get. A requested set that lies outside the range or
		// has no attributes falls back to the first valid set; for example, if uda_set=3 has no
		// definitions and set 5 is the first valid task-level set, uda_set becomes "5", or "-999"
		// if there is none.
		boolean hasDefinedAttr = udaSetM2HasDefinedAttr.containsKey(udaSet_taskLevel) 
				&& udaSetM2HasDefinedAttr.get(udaSet_taskLevel);
		
		fs.put("uda_set", ( hasDefinedAttr  ? 
				String.valueOf(udaSet_taskLevel) 
				: String.valueOf(firstValidTaskLevelUdaSet) ));
	
		int udaSet_nonTaskLevel = fs.getInt("uda_set_2", 
				noDefinedAttr);
		hasDefinedAttr = udaSetM2HasDefinedAttr.containsKey(udaSet_nonTaskLevel) 
				&& udaSetM2HasDefinedAttr.get(udaSet_nonTaskLevel);
		
		// Same choice for the non-task level, written back under uda_set_2.
		fs.put("uda_set_2", ( hasDefinedAttr  ? 
				String.valueOf(udaSet_nonTaskLevel) 
				: String.valueOf(firstValidNonTaskLevelUdaSet) ));
	
	}
	//view template data  to project.
	private void viewTemplate(WebContext cont) throws ServerException {
		Company company             = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// The cached path supplies the project whose template state is shown.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);  //pp has project obj_key
		// A key of 0 means the project has no template yet, so the view offers to create one
		// ("Y").
		int projTemplateKey = _projTemplateIF.getProjTempKey(pp.getProjObjKey(), company);
		cont.put("ViewProject", pp.getProject());
		cont.put("isCreate", projTemplateKey == 0? "Y" : "N");
		// Permission is checked after the context is filled; a user who cannot manage the project
		// gets an exception instead of the view.
		if (pp.canManage()) {
			TMWMUtil.setDisplay(cont, null, "p_view_projtemplate", "p_view_projtemplate");
		    return;
		} else {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot do update project " + pp.getProjObjKey());
		}
	}
}
