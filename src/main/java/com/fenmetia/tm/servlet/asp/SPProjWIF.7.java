package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpManpowerRequirementChangePhaseReportBean;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web controller for special-project phase reports: listing, adding, signing and viewing them and
 * their attachments.
 */
@Controller
public class SPProjWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * http session instance
	 */
	@Autowired
	private VirtualSession session;

	@Autowired
	private SPProjIF _spProjIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private GanttIF ganttIF = null;
	
	public void viewProjSpManpowerRequirementChangePhaseReportList(WebContext cont)
			throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		pp.toProjectView();
		Project project = pp.getProject();

		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		
		List<SpPhaseReport> allPhaseReportList = _spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, true, true);
		
		List<SpManpowerRequirementChangePhaseReportBean> spMrcPhaseReportBeanList = new ArrayList<>();
		
		// One bean is built per phase report, in the order the reports were returned.
		for (SpPhaseReport spPhaseReport : allPhaseReportList) {
			SpManpowerRequirementChangePhaseReportBean spMrcPhaseReportBean = _spProjIF.makeSpManpowerRequirementChangePhaseReportBean(company, spPhaseReport, latestFormalSpProjBase);
			spMrcPhaseReportBeanList.add(spMrcPhaseReportBean);
		}
		
		cont.put("spMrcPhaseReportBeanList", spMrcPhaseReportBeanList);
		cont.put("spProjBase", latestFormalSpProjBase);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_mrc_phasereport_list", "p_view_sp_mrc_phasereport_list");
	}

	public void addProjSpPhaseReportByPeriod(WebContext cont, FormSetting fs)
			throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		// fs is non-null when called from doAddProjSpPhaseReportByPeriod after a validation
		// failure. That fs is reused so the entered values survive.
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();

		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		// The next start date is offered only for user-defined periods. Fixed-period projects get
		// no start date on the form.
		if (latestFormalSpProjBase.isUserDefinedPeriod()) {
			SpPhaseReport latestExistedFormalSpPhaseReport = _spProjIF.getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
			CtuDate nextAvailableRangeStartDate = _spProjIF.genNextAvailableRangeStartDate(latestFormalSpProjBase, latestExistedFormalSpPhaseReport);
			cont.put("nextAvailableRangeStartDate", nextAvailableRangeStartDate);
		}
		
		cont.put("ViewProject", project);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_add_sp_phasereport_by_period");
	}

	/**
	 *
	 * @param cont - WebContext
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	public void doAddProjSpPhaseReportByPeriod(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// Works on the project path already cached in the session rather than computing one from
		// the request.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		Project latestFormalSpProject = _spProjIF.getLatestFormalSpProject(company, project, false);
		SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();

		// need to check corresponding report_period_type, otherwise, throw msg
		String reportPeriodType = fs.getValue("report_period_type");
		// A "U" (user-defined) request is rejected unless the latest formal base really uses
		// user-defined periods.
		if (reportPeriodType.equals("U") && !latestFormalSpProjBase.isUserDefinedPeriod()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + project.getProjObjKey());
		}

		if (reportPeriodType.equals("U")) {
			SpPhaseReport latestExistedFormalSpPhaseReport = _spProjIF.getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
			CtuDate nextAvailableRangeStartDate = _spProjIF.genNextAvailableRangeStartDate(latestFormalSpProjBase, latestExistedFormalSpPhaseReport);
			// A computed start date replaces any report_begin_at sent by the client, so the new
			// range follows on from the latest formal report. If the date is null or empty, the
			// submitted value is kept.
			if (nextAvailableRangeStartDate != null && !nextAvailableRangeStartDate.isEmpty()) {
				fs.put("report_begin_at", nextAvailableRangeStartDate.toString());
			}
		}

		String menuTag  = "p_view_sp_wp_phasereport_list";
		String doneCmd  = "p_view_sp_wp_phasereport_list";
		try {
			_spProjIF.createSpPhaseReportByPeriod(company, user, fs, latestFormalSpProject);
		}
		catch (ValidationException ve) {
			// set the param back for display
			this.addProjSpPhaseReportByPeriod(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}
		catch (ServerException se) {
			_cat.warn("Do Add Proj Sp PhaseReport By Period failed!", se);
			throw se;
		}
		catch (Exception e) {
			_cat.warn("Do Add Proj Sp PhaseReport By Period failed!", e);
			throw new ServerException(e);
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_phasereport_range");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjSpWorkingProgressPhaseReport(WebContext cont, FormSetting fs)
			throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		
		// fs is null on a direct request, and a new one is built from it.
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		pp.toProjectView();
		Project project = pp.getProject();

		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		// A missing reportKey becomes -1, which finds no report and ends in
		// InvalidParameterServerException.
		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		// The report is shown against the project version recorded on the report, not the project
		// in the current path. That version must exist and be an SP project.
		Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		
		List<WorkPackage> allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(spPhaseReportProj, user, false, false, false, true);
		Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
		
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);
		cont.put("allSpecWorkPackageList", allSpecWorkPackageList);
		cont.put("allSeqNoMap", allSeqNoMap);

		SpWorkingProgressPhaseReportBean spWpPhaseReportBean = _spProjIF.makeSpWorkingProgressPhaseReportBean(company, user, spPhaseReport, latestFormalSpProjBase, null);

		// init additional info map 
		SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(spPhaseReportProj.getProjObjKey(), 8, reportKey);
		// Stored additional attributes, when present, are copied into fs before fs is put in the
		// context, so they override request values of the same name.
		if (spReportAdditionalAttr != null) {
			spReportAdditionalAttr.toFormSetting(fs);
		}
		
		// sort...the spWP modLog lst	 
		List<SpModLog> spWpModLogList = new ArrayList<>();
		// The bean or its map may be null. In that case the log list stays empty and the page
		// still renders.
		if (spWpPhaseReportBean != null && spWpPhaseReportBean.getSpWorkingProgressObjKeyMap() != null) {
			Iterator<SpWorkingProgress> spWpObjKeyMapIt = spWpPhaseReportBean.getSpWorkingProgressObjKeyMap().values().iterator();
			while (spWpObjKeyMapIt.hasNext()) {
				SpWorkingProgress spWp = (SpWorkingProgress) spWpObjKeyMapIt.next();
				spWpModLogList.addAll(_spProjIF.getSpModLogs(spWp.getProgressKey()));
			}
		}
		// Logs from all working-progress items are merged into one list, so a single ordering is
		// applied across them.
		Collections.sort(spWpModLogList, new SpModLogComparator());
		
		cont.put("spWpPhaseReportBean", spWpPhaseReportBean);
		cont.put("spWpModLogList", spWpModLogList);
		// including all spwpAttachmentList 
		cont.put("allSpWpAttachList", _spProjIF.getSpAttachmentsByCriteria(spPhaseReportProj.getProjObjKey(), 0, spPhaseReport.getReportKey(), 0, false));
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_view_sp_wp_phasereport");
	}

	public void viewProjSpManpowerRequirementChangePhaseReport(WebContext cont, FormSetting fs)
			throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		pp.toProjectView();
		Project project = pp.getProject();
		
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		
		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		
		Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);

		ListSortInfo listSortInfo = SortUtil.makeSessionSpMrcSortInfo(cont, session);
		// A sort or page parameter means the list cached in the session is only re-sorted or
		// re-paged. Otherwise the list is reloaded from the store for this report, honouring the
		// show-archived preference.
		if (fs.containsKey("sort_sp_mrc") || fs.containsKey("page")) {
			listSortInfo.setAttrIndex(fs.getInt("sort_sp_mrc", -1));
			listSortInfo.setPageNum(fs.getInt("page", -1));
		} else {
			listSortInfo.setList(reportKey, _spProjIF.getAllSpManpowerRequirementChangeByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey(), dp.getSpMrcShowArchived()), 0);
		}
		
		List<SpManpowerRequirementChange> resultSpMrcList = listSortInfo.getList();
		SpManpowerRequirementChangePhaseReportBean spMrcPhaseReportBean = _spProjIF.makeSpManpowerRequirementChangePhaseReportBean(company, spPhaseReport, latestFormalSpProjBase);
		cont.put("spMrcPhaseReportBean", spMrcPhaseReportBean);
		
		List<SpModLog> spMrcModLogList = new ArrayList<>();
		// Modification logs are collected only for the entries held in listSortInfo, then merged
		// and ordered by SpModLogComparator.
		for (SpManpowerRequirementChange spMrc : resultSpMrcList) {
			spMrcModLogList.addAll(_spProjIF.getSpModLogs(spMrc.getManpowerKey()));
		}
		Collections.sort(spMrcModLogList, new SpModLogComparator());
		cont.put("spMrcModLogList", spMrcModLogList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_mrc_phasereport_list", "p_view_sp_mrc_phasereport");		
	}

	/**
	  	 * Changes the unsigned version of the spProj into a formal version.
	  	 * For a fixed period, creates an unsigned formal phasereport if none exists.
	  	 * Need to add the BudgetExpenditure if at version 0
	  
	  * @param cont
	  * @throws ServerException
	  * @throws SkipTemplateException
	  */
	 public void changeProjSpToFormal(WebContext cont)
		    throws ServerException, SkipTemplateException
	 {
		 Company company = TMWMUtil.getCompany(cont);
		 User user = TMWMUtil.getUser(cont);
		 FormSetting fs = new FormSetting(cont.getRequest());
		 
		 ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		 Project project = pp.getProject();
		 // Only a manager or the project owner may do this, and the project must be an SP project
		 // whose version is still unsigned.
		 if ((!pp.canManage() && (user.getUserKey() != project.getProjBase().getProjOwnerKey())) 
				 || !project.getProjBase().isSPProject() || project.getProjBase().isVersionSigned()) {  // must be SigProject which is Unsigned version
			 throw new AccessViolationServerException("Change Proj Sp To Formal failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
		 }
		 Project latestFormalSpProject = _spProjIF.getLatestFormalSpProject(company, project, false);	// latest formal version of the Special Project
		 // Null when the project has no formal version yet. That null is passed straight to
		 // changeSpProjVersionToFormal.
		 SPProjectBase latestFormalSpProjBase = (latestFormalSpProject!=null)?(SPProjectBase) latestFormalSpProject.getProjBase():null;
			 
		 String menuTag  = "p_view_sp_proj";
		 String doneCmd  = "p_view_sp_proj";
		 try {
			 int version = _spProjIF.changeSpProjVersionToFormal(company, project, latestFormalSpProjBase, user);
			 // A negative version means no formal version was created, so none of the follow-up
			 // steps run.
			 if ( version>=0 ) {	 
				// Read again after the change so the base is computed for the version just
				// created, not the one fetched before.
				latestFormalSpProject = _spProjIF.getLatestFormalSpProject(company, project, true);
				latestFormalSpProjBase = _spProjIF.computeSPProjectBase(latestFormalSpProject.getProjBase(), version);
				// fixed period: create the unsigned formal phase report if there's none yet
				if (!latestFormalSpProjBase.isUserDefinedPeriod() && _spProjIF.getAllUnsignedSpPhaseReport(latestFormalSpProjBase).size() == 0 ) {
					_spProjIF.createUnsignedFormalSpPhaseReport(company, latestFormalSpProject, user, null);
				}
			 
				// Version 0 is the first formal version, so budget expenditure is generated only
				// once.
				if ( version==0 ) {	// if being FORMAL version 0 now, need to generate the BudgetExpenditure
					_spProjIF.createSpBudgetExpenditure(project.getProjBase(), user);
				}
			 }
		 }
		 catch (ValidationException ve) {
			 // On validation failure the project view is redrawn with the messages, and the method
			 // returns before the cache is cleared.
			 this.viewProjSpProj(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		 }
		 catch (ServerException se) {
			_cat.warn("Change Proj Sp To Formal failed!", se);
			throw se;
		 }
		 
		 // remove project from cache so that the updated lists can be shown
		 projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		 // Runs only after a successful change, so the next view reloads the updated project
		 // instead of the cached copy.
		 pp.resetCachedProject(cont, session);
		 
		 TMWMUtil.setDoneMessage(cont, "msg.done.update_project");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);		
		}	

	 	// Change current selected Unsigned spPhaseReport to signed

	 public void changeProjSpPhaseReportToSigned(WebContext cont)
		    throws ServerException, SkipTemplateException {

	 		Company company = TMWMUtil.getCompany(cont);
	 		User user = TMWMUtil.getUser(cont);
	 		FormSetting fs = new FormSetting(cont.getRequest());
	 		
	 		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
	 		Project project = pp.getProject();
	 		Project latestFormalSpProject = _spProjIF.getLatestFormalSpProject(company, project, false);
	 		SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
	 		// Unlike changeProjSpToFormal, this check does not require the project version to be
	 		// unsigned. Only the report's signed state is checked below.
	 		if ((!pp.canManage() && (user.getUserKey() != project.getProjBase().getProjOwnerKey())) 
	 				 || !project.getProjBase().isSPProject()) {
	 			throw new AccessViolationServerException("Change Proj Sp PhaseReport To Signed failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
	 		}
	 		
	 		int reportKey = fs.getInt("reportKey", -1);
	 		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
	 		// An already-signed report cannot be signed again. It is rejected the same way as an
	 		// unknown key.
	 		if (spPhaseReport == null || spPhaseReport.isSigned()) {
	 			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
	 		}
	 		Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(), spPhaseReport.getCurrentVersion());
	 		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
	 			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
	 		}
	 		cont.put("ViewProject", spPhaseReportProj);
	 		cont.put("spPhaseReport", spPhaseReport);			

	 		String menuTag  = "p_view_sp_wp_phasereport_list";
	 		// The done button leads back to the report that was just signed.
	 		String doneCmd  = "p_view_sp_wp_phasereport?reportKey=" + reportKey;
	 		try {
	 			int version = _spProjIF.changeSpPhaseReportToSigned(latestFormalSpProjBase, spPhaseReport);
	 			
	 			// Gantt rescheduling and creating the next unsigned report happen only when a
	 			// formal report was signed and a non-negative version came back. A negative
	 			// version skips both.
	 			if (spPhaseReport.isFormal() && (version>=0) ) {	// only when formal signed version is created, need to check for ganttModel change
					// A finish time of zero or less means there is no finish date, so the Gantt
					// model is not rescheduled. The next unsigned report is still created.
					if (spPhaseReport.getReportFinishAt() > 0 ) {
						CtuDate pssd = spPhaseReport.getVisibleReportFinishAtDay();
						// Cloned so that adding one day leaves pssd unchanged. For example, a
						// report whose visible finish day is day N reschedules with sd set to day
						// N+1 and pssd still day N.
						CtuDate sd = pssd.clone();
						sd.addDays(1);
						ganttIF.rescheduleForGanttModelWithNewStatusDate(company, user, latestFormalSpProject, sd, pssd);// reschedule due to updated actual progress
					}
					// create the next formal unsigned phase report
					_spProjIF.createUnsignedFormalSpPhaseReport(company, latestFormalSpProject, user, null);
		 		}
	 		}
	 		catch (ServerException se) {
	 			_cat.warn("Change Proj Sp PhaseReport To Signed failed!", se);
	 			throw se;
	 		}
	 		TMWMUtil.setDoneMessage(cont, "msg.done.update_project");
	 		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
	 		TMWMUtil.setDisplay(cont, null, menuTag, null);
	 	}
	 
	 	public void viewProjSpWpFile(WebContext cont)
	 			throws ServerException, SkipTemplateException
	 	{
	 		Company company = TMWMUtil.getCompany(cont);
	 		FormSetting fs = new FormSetting(cont.getRequest());
	 		
	 		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
	 		pp.toProjectView();
	 		Project project = pp.getProject();

	 		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

	 		int attachKey = fs.getInt("attach_key", -1);
	 		SpAttachment attachment = null;
	 		// The key must be positive and must resolve to an attachment. Otherwise the request
	 		// fails below.
	 		if (attachKey > 0 && (attachment = _spProjIF.getSpAttachment(attachKey)) != null) {		
	 			// The attachment's report must belong to the latest formal base of the project in
	 			// the path. This ties the attachment to that project.
	 			SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, attachment.getReportKey());
	 			if (spPhaseReport == null) {
	 				throw new InvalidParameterServerException("invalid reportKey! " + attachment.getReportKey());
	 			}
	 			List<SpAttachment> spAttachmentList = new ArrayList<SpAttachment>();
	 			// The selected attachment comes first, followed by the others with the same root,
	 			// parent type, report and attached object.
	 			spAttachmentList.add(attachment);
	 			spAttachmentList.addAll(_spProjIF.getSpAttachmentsByCriteria(attachment.getRootObjKey(), attachment.getParentType(), attachment.getReportKey(), attachment.getAttachObjKey(), false));
	 			
	 			cont.put("spPhaseReport", spPhaseReport);
	 			cont.put("attachment", attachment);
	 			cont.put("spAttachmentList", spAttachmentList);
	 			cont.put("spAttachmentModLogList", _spProjIF.getSpModLogs(attachKey));
	 			
	 			TMWMUtil.setFormSetting(cont, fs);
	 			TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_view_sp_wp_file");
	 			return;
	 		}
	 		else {
	 			throw new InvalidParameterServerException("cannot view file" + attachKey);
	 		}
	 	}	

	 	public void reloadProjSpWpFile(WebContext cont, FormSetting fs)
	 			throws ServerException, SkipTemplateException
	 	{
	 		// fs is null on a direct request. Callers may pass an existing fs to keep its values.
	 		if (fs == null) {
	 			fs = new FormSetting(cont.getRequest());
	 		}

	 		Company company = TMWMUtil.getCompany(cont);
	 		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
	 		Project project = pp.getProject();

	 		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

	 		int attachKey = fs.getInt("attach_key", -1);
	 		SpAttachment attachment = null;
	 		if (attachKey > 0 && (attachment = _spProjIF.getSpAttachment(attachKey)) != null) {
	 			// Same ownership check as in viewProjSpWpFile. Only the attachment itself is put
	 			// in the context.
	 			SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, attachment.getReportKey());
	 			if (spPhaseReport == null) {
	 				throw new InvalidParameterServerException("invalid reportKey! " + attachment.getReportKey());
	 			}
	 			cont.put("attachment", attachment);
	 			
	 			TMWMUtil.setFormSetting(cont, fs);
	 			TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_reload_sp_wp_file");
	 			return;
	 		}
	 		else {
	 			throw new InvalidParameterServerException("cannot reload file" + attachKey);
	 		}
	 	}			
}
