package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetAccumulationPhaseReportBean;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpManpowerRequirementChangePhaseReportBean;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.SpSubprojectInfoPhaseReportBean;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIFImpl;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller whose shown work is to bind request names to its own methods in the "ASP"
 * dispatch manager at startup. Spring creates a single instance by default, so every request runs
 * on these same fields, and per-request data has to travel in the WebContext passed to each
 * handler.
 */
@Controller
public class SPProjWIF {

	//----
	// Attributes
	//----
	/** Logger. */
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private Application   app;
	/**
	 * http session instance
	 *
	 * Session object.
	 */
	@Autowired
	private VirtualSession session;
	/**
	 * The "ASP" qualifier picks which RequestDispatchManager bean is injected. Every name in
	 * registerRequests is registered only with this one, so a request routed through another
	 * manager will not find these names.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager   rm;

	/**
	 * The null initializers are replaced by Spring's field injection before registerRequests runs.
	 * None of these fields is used from a constructor, where it would still be null.
	 */
	@Autowired
	private CompanyIF            _companyIF = null;
	@Autowired
	private SPProjIF             _spProjIF = null;
	@Autowired
	private ProjectIF            projectIF   = null;
	@Autowired
	private TopicIF              topicIF     = null;
	@Autowired
	private TaskIF               _taskIF = null;
	@Autowired
	private UserIF               _userIF  = null;
	@Autowired
	private GanttIF              ganttIF = null;
	@Autowired
	private FileIF               fileIF = null;
	@Autowired
	private GenKey               genKey = null;

	// Maps each request name to the handler that serves it
	@PostConstruct
	private void registerRequests() {
               //拟补助计划书，委派、委托或共同计画书首页(View_ProjSpProj)
        rm.registerProcessRequest("p_view_sp_proj",new ProcessRequest(){
            // Each anonymous ProcessRequest is an inner class and calls back into this controller
            // instance. Nothing here catches exceptions, so SkipTemplateException and
            // ServerException pass straight to the dispatch manager.
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The string passed to registerProcessRequest is the key the dispatch manager
            	// looks up. Renaming it changes which incoming request reaches this method. Within
            	// this method every name is used once.
            	viewProjSpProj(cont);
            }
        });

               //拟补助计划书，委派、委托或共同摘要表列表(View_ProjSpManpowerRequirementList)
        rm.registerProcessRequest("p_view_sp_mr_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The route always passes null as the second argument. Other values can only come
            	// from a direct call inside this class.
            	viewProjSpManpowerRequirementList(cont,null);
            }
        });

               //拟补助计划书，委派、委托或共同编辑计画书内容(Edit_ProjSpProj)
        rm.registerProcessRequest("p_edit_sp_proj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The route always calls with null and false. The p_do_edit_sp_proj route below
            	// saves what this page submits.
            	editProjSpProj(cont,null,false);
            }
        });

               //拟补助计划书，委派、委托或共同储存计画书(Do_EditProjSpProj)
        rm.registerProcessRequest("p_do_edit_sp_proj",new ProcessRequest(){
            // Save step for the p_edit_sp_proj page. Form routes and their p_do_ save routes are
            // kept as pairs with the same suffix.
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doEditProjSpProj(cont);
            }
        });

               //更新专案拨款进度(UpdateProjSpAppropriatedProgress)
        rm.registerProcessRequest("p_update_sp_appropriated_progress",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	updateProjSpAppropriatedProgress(cont);
            }
        });

               //拟补助计划书(委派委托共同)摘要表导入excel里的数据(ImportDataFromExcelToSpManpowerRequirement)
        rm.registerProcessRequest("p_sp_mr_import_data_from_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Import step that takes the data from an uploaded Excel file. The sample and
            	// upload routes below serve the same manpower-requirement table.
            	importDataFromExcelToSpManpowerRequirement(cont);
            }
        });

               //拟补助计划书摘要表导入Excel样本(SampleExcelProjSpManpowerRequirement)
        rm.registerProcessRequest("p_sp_mr_sample_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	sampleExcelProjSpManpowerRequirement(cont);
            }
        });

               //拟补助计画汇入人力需求excel(UploadExcelProjSpManpowerRequirement)
        rm.registerProcessRequest("p_sp_mr_upload_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	uploadExcelProjSpManpowerRequirement(cont);
            }
        });

               //拟补助计划书，委派、委托或共同新增摘要表(Add_ProjSpManpowerRequirement)
        rm.registerProcessRequest("p_add_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Form route, always entered with null and false. The matching save is
            	// p_do_add_sp_mr.
            	addProjSpManpowerRequirement(cont,null,false);
            }
        });

               //拟补助计划书，委派、委托或共同新增摘要表 - 儲存(Do_AddProjSpManpowerRequirement)
        rm.registerProcessRequest("p_do_add_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpManpowerRequirement(cont);
            }
        });

               //拟补助计划书，委派、委托或共同摘要表移到封存(SetProjSpManpowerRequirementArchived)
        rm.registerProcessRequest("p_set_sp_mr_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjSpManpowerRequirementArchived(cont);
            }
        });

               //拟补助计划书，委派、委托或共同快速编辑摘要表(QuickEdit_ProjSpManpowerRequirement)
        rm.registerProcessRequest("p_quick_edit_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Quick-edit form route, always entered with null and false. Its save is
            	// p_do_quick_edit_sp_mr.
            	quickEditProjSpManpowerRequirement(cont,null,false);
            }
        });

               //拟补助计划书，委派、委托或共同儲存摘要表 - 快速编辑(Do_QuickEditProjSpManpowerRequirement)
        rm.registerProcessRequest("p_do_quick_edit_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpManpowerRequirement(cont);
            }
        });

               //拟补助计划书，委派、委托或共同调整摘要表排序(DefineProjSpManpowerRequirementOrder)
        rm.registerProcessRequest("p_define_sp_mr_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Order page route, always entered with null and false. The new order is stored by
            	// p_do_define_sp_mr_order.
            	defineProjSpManpowerRequirementOrder(cont,null,false);
            }
        });

               //拟补助计划书，委派、委托或共同储存摘要表排序(Do_DefineProjSpManpowerRequirementOrder)
        rm.registerProcessRequest("p_do_define_sp_mr_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doDefineProjSpManpowerRequirementOrder(cont);
            }
        });

               //拟补助计划书，委派、委托或共同经费规模和预算表清单(View_ProjSpBudgetList)
        rm.registerProcessRequest("p_view_sp_budget_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation runs first, and both calls share one toProcess. If it throws
            	// SkipTemplateException or ServerException, viewProjSpBudgetList is never reached.
            	// Keep this order so the check always comes before any budget data is read.
            	blockiolation(cont);
            	viewProjSpBudgetList(cont);
            }
        });

               //拟补助新增经费规模和预算表内容(AddSpBudgets)
        rm.registerProcessRequest("p_add_sp_budget",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Same pattern as the budget list: blockiolation must come first, so an exception
            	// from it means addSpBudgets does not run.
            	blockiolation(cont);
            	addSpBudgets(cont);
            }
        });

               //拟补助储存新增经费规模和预算表(DoAddSpBudgets)
        rm.registerProcessRequest("p_do_add_sp_budget",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation is called before the save. If it throws, doAddSpBudgets writes
            	// nothing.
            	blockiolation(cont);
            	doAddSpBudgets(cont);
            }
        });

               //拟补助计划书，委派、委托或共同快速编辑预算(EditSpBudgets)
        rm.registerProcessRequest("p_quick_edit_sp_budget",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation runs before the quick-edit page is built. An exception from it
            	// skips editSpBudgets.
            	blockiolation(cont);
            	editSpBudgets(cont);
            }
        });

               //拟补助计划书，委派、委托或共同保存快速编辑预算(DoEditSpBudgets)
        rm.registerProcessRequest("p_do_quick_edit_sp_budget",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation runs before the quick-edit save. An exception from it skips
            	// doEditSpBudgets.
            	blockiolation(cont);
            	doEditSpBudgets(cont);
            }
        });

               //拟补助计划书，委派、委托或共同调整预算排序(DefineSpBudgetOrder)
        rm.registerProcessRequest("p_define_sp_budget_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation comes first here as well, so the order page is only built if it
            	// returns normally.
            	blockiolation(cont);
            	defineSpBudgetOrder(cont);
            }
        });

               //拟补助计划书，委派、委托或共同储存预算排序(DoDefineSpBudgetOrder)
        rm.registerProcessRequest("p_do_define_sp_budget_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation runs before the new order is stored. If it throws,
            	// doDefineSpBudgetOrder is skipped.
            	blockiolation(cont);
            	doDefineSpBudgetOrder(cont);
            }
        });

               //拟补助计划书，委派、委托或共同move to trashbin in budget(SetSpBudgetArchived)
        rm.registerProcessRequest("p_set_sp_budget_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// blockiolation runs before archiving. If it throws, setSpBudgetArchived does not
            	// run.
            	blockiolation(cont);
            	setSpBudgetArchived(cont);
            }
        });

               //拟补助计画预算汇入excel(UploadExcelProjSpBudget)
        rm.registerProcessRequest("p_sp_budget_upload_excel",new ProcessRequest(){
            // Unlike the budget list, edit, order and archive routes above, this Excel upload
            // route does not call blockiolation first. The same holds for the sample and import
            // routes below. Adding such a call here changes which requests reach
            // uploadExcelProjSpBudget.
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	uploadExcelProjSpBudget(cont);
            }
        });

               //拟补助计划书经费预算样本(SampleExcelProjSpBudget)
        rm.registerProcessRequest("p_sp_budget_sample_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	sampleExcelProjSpBudget(cont);
            }
        });

               //拟补助计划书经费预算Excel轉換(ImportDataFromExcelToSpBudget)
        rm.registerProcessRequest("p_sp_budget_import_data_from_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	importDataFromExcelToSpBudget(cont);
            }
        });

               //拟补助计划书，委派、委托或共同分办理表列表(View_ProjSpSubproj List)
        rm.registerProcessRequest("p_view_sp_subproj_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The route passes null as the second argument, like the other list views.
            	viewProjSpSubprojList(cont,null);
            }
        });

               //拟补助新增分办理表(Add_ProjSpSubproj)
        rm.registerProcessRequest("p_add_sp_subproj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Add form for the sub-project table, always entered with null and false. It is
            	// saved by p_do_add_sp_subproj.
            	addProjSpSubproj(cont,null,false);
            }
        });

               //拟补助新增分办理表（保存)(Do_AddProjSpSubproj)
        rm.registerProcessRequest("p_do_add_sp_subproj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpSubproj(cont);
            }
        });

               //拟补助计划书，委派、委托或共同trash和分办理表列表(SetProjSpSubprojArchived)
        rm.registerProcessRequest("p_set_sp_subproj_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjSpSubprojArchived(cont);
            }
        });

               //拟补助计划书，委派、委托或共同分办理表排序(DefineProjSpSubprojOrder)
        rm.registerProcessRequest("p_define_sp_subproj_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Order page for the sub-project table, always entered with null and false. The
            	// order is stored by p_do_define_sp_subproj_order.
            	defineProjSpSubprojOrder(cont, null, false);
            }
        });

               //拟补助计划书，委派、委托或共同分办理表排序（儲存)(Do_DefineProjSpSubprojOrder)
        rm.registerProcessRequest("p_do_define_sp_subproj_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doDefineProjSpSubprojOrder(cont);
            }
        });

               //拟补助计划书，委派、委托或共同quick edit 分办理表(QuickEdit_ProjSpSubproj)
        rm.registerProcessRequest("p_quick_edit_sp_subproj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Quick-edit form for the sub-project table, always entered with null and false.
            	// It is saved by p_do_quick_edit_sp_subproj.
            	quickEditProjSpSubproj(cont,null,false);
            }
        });

               //拟补助计划书，委派、委托或共同储存分办理表(Do_QuickEdit_ProjSpSubproj)
        rm.registerProcessRequest("p_do_quick_edit_sp_subproj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpSubproj(cont);
            }
        });

               //拟补助计划书，委派、委托或共同分办理表详情(View_ProjSpSubproj)
        rm.registerProcessRequest("p_view_sp_subproj",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpSubproj(cont);
            }
        });

               //拟补助计划书共同补助和分办理表Excel汇入uploadExcelProjSpSubproj
        rm.registerProcessRequest("p_sp_subproj_upload_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	uploadExcelProjSpSubproj(cont);
            }
        });

               //拟补助计划共同补助ExcelSampleProjSpSubproj
        rm.registerProcessRequest("p_sp_subproj_sample_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	sampleExcelProjSpSubproj(cont);
            }
        });

               //拟补助计划书，委派、委托或共同分办理表导入excel里的数据(ImportDataFromExcelToSpSubproj)
        rm.registerProcessRequest("p_sp_subproj_import_data_from_excel",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	importDataFromExcelToSpSubproj(cont);
            }
        });


               //工作进度和期中报告列表view_ProjSpWorkingProgressPhaseReport list
        rm.registerProcessRequest("p_view_sp_wp_phasereport_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Phase-report list. The route passes null as the second argument.
            	viewProjSpWorkingProgressPhaseReportList(cont,null);
            }
        });

               //工作进度和期中报告和新增期间报告页面add_ProjSpPhaseReportByPeriod
        rm.registerProcessRequest("p_add_sp_phasereport_by_period",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Period report add page. It takes only the context and null, with no boolean
            	// flag, unlike most add routes.
            	addProjSpPhaseReportByPeriod(cont,null);
            }
        });

               //工作进度和期中报告和儲存新增期间报告(Do_AddProjSpPhaseReportByPeriod)
        rm.registerProcessRequest("p_do_add_sp_phasereport_by_period",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpPhaseReportByPeriod(cont);
            }
        });

               //工作进度和期中报告和快速编辑期间报告页面(QuickEdit_ProjSpPhaseReportByPeriod)
        rm.registerProcessRequest("p_quick_edit_sp_phasereport_by_period",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Quick-edit page for a period report, always entered with null and false. It is
            	// saved by p_do_quick_edit_sp_phasereport_by_period.
            	quickEditProjSpPhaseReportByPeriod(cont,null,false);
            }
        });

               //工作进度和期中报告和儲存快速编辑期间报告(Do_QuickEdit_ProjSpPhaseReportByPeriod)
        rm.registerProcessRequest("p_do_quick_edit_sp_phasereport_by_period",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpPhaseReportByPeriod(cont);
            }
        });

               //工作进度和期中报告和归档期间报告(Archive_ProjSpPhaseReportByPeriod)
        rm.registerProcessRequest("p_archive_sp_phasereport_by_period",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	archiveSpPhaseReport(cont);
            }
        });

               //工作进度和期中报告和检视计划期(View_ProjSpPhaseReport)
        rm.registerProcessRequest("p_view_sp_wp_phasereport",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Single phase-report view. The route passes null as the second argument.
            	viewProjSpWorkingProgressPhaseReport(cont,null);
            }
        });

               //工作进度和期中报告和快速编辑工作进度(QuickEdit_ProjSpWP)
        rm.registerProcessRequest("p_quick_edit_sp_wp",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Working-progress quick edit, always entered with null and false. It is saved by
            	// p_do_quick_edit_sp_wp.
            	quickEditProjSpWorkingProgress(cont,null,false);
            }
        });

               //工作进度和期中报告和储存快速编辑工作进度(Do_QuickEdit_ProjSpWP)
        rm.registerProcessRequest("p_do_quick_edit_sp_wp",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpWorkingProgress(cont);
            }
        });

               //计画书转为正式(ChangeProjSpToFormal)
        rm.registerProcessRequest("p_change_sp_to_formal",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Turns the plan into its formal state. This is a state change reached by a single
            	// request, with no form or confirmation route registered for it here.
            	changeProjSpToFormal(cont);
            }
        });

               //期中报告改为已签核(ChangeProjSpPhaseReportToSigned)
        rm.registerProcessRequest("p_change_sp_phasereport_to_signed",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Marks a phase report as signed. Like p_change_sp_to_formal, it is a
            	// single-request state change.
            	changeProjSpPhaseReportToSigned(cont);
            }
        });


               //工作进度和期中报告和检视工作进度档案(ViewProjSpWpFile)
        rm.registerProcessRequest("p_view_sp_wp_file",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpWpFile(cont);
            }
        });

               //工作进度和期中报告和重新上传工作进度档案(ReloadProjSpWpFile)
        rm.registerProcessRequest("p_reload_sp_wp_file",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Re-upload page for a working-progress file. It takes only the context and null.
            	// The upload itself is saved by p_do_reload_sp_wp_file.
            	reloadProjSpWpFile(cont, null);
            }
        });

               //工作进度和期中报告和储存重新上传的工作进度档案(Do_ReloadProjSpWpFile)
        rm.registerProcessRequest("p_do_reload_sp_wp_file",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doReloadProjSpWpFile(cont);
            }
        });

               //工作进度和期中报告和删除工作进度档案(DeleteProjSpWpFile)
        rm.registerProcessRequest("p_delete_sp_wp_file",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	deleteProjSpWpFile(cont);
            }
        });


               //人力需求异动汇总表列表(View_ProjSpManpowerRequirementChangePhaseReportList)
        rm.registerProcessRequest("p_view_sp_mrc_phasereport_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpManpowerRequirementChangePhaseReportList(cont);
            }
        });

               //人力需求异动汇总表(View_ProjSpManpowerRequirementChangePhaseReport)
        rm.registerProcessRequest("p_view_sp_mrc_phasereport",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The route passes null as the second argument.
            	viewProjSpManpowerRequirementChangePhaseReport(cont,null);
            }
        });

               //人力需求异动汇总表和新增人力异动(Add_ProjSpManpowerRequirementChange)
        rm.registerProcessRequest("p_add_sp_mrc",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Add page for a manpower change, always entered with null and false. It is saved
            	// by p_do_add_sp_mrc.
            	addProjSpManpowerRequirementChange(cont,null,false);
            }
        });

               //人力需求异动汇总表和新增人力异动（儲存）(Do_AddProjSpManpowerRequirementChange)
        rm.registerProcessRequest("p_do_add_sp_mrc",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpManpowerRequirementChange(cont);
            }
        });

               //quick edit汇总单页面(QuickEdit_ProjSpManpowerRequirementChange)
        rm.registerProcessRequest("p_quick_edit_sp_mrc",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	quickEditProjSpManpowerRequirementChange(cont,null,false);
            }
        });

               //quick edit儲存汇总单(Do_QuickEdit_ProjSpManpowerRequirementChange)
        rm.registerProcessRequest("p_do_quick_edit_sp_mrc",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpManpowerRequirementChange(cont);
            }
        });

               //人力需求异动汇总表和封存人力异动(SetProjSpManpowerRequirementChangeArchived)
        rm.registerProcessRequest("p_set_sp_mrc_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjSpManpowerRequirementChangeArchived(cont);
            }
        });

               //人力需求异动汇总表排序(DefineProjSpManpowerRequirementChangeOrder)
        rm.registerProcessRequest("p_define_sp_mrc_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	defineProjSpManpowerRequirementChangeOrder(cont,null,false);
            }
        });

               //人力需求异动汇总表储存排序(Do_DefineProjSpManpowerRequirementChangeOrder)
        rm.registerProcessRequest("p_do_define_sp_mrc_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doDefineProjSpManpowerRequirementChangeOrder(cont);
            }
        });

               //人力需求异动汇总和选择人力需求(SelectProjSpManpowerRequirement)
        rm.registerProcessRequest("p_select_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Lets the user pick existing manpower requirements. The chosen ones are added by
            	// p_add_original_sp_mr.
            	selectProjSpManpowerRequirement(cont);
            }
        });

               //人力需求异动汇总表和加入原有人力需求(AddProjOriginalSpManpowerRequirement)
        rm.registerProcessRequest("p_add_original_sp_mr",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	addProjOriginalSpManpowerRequirement(cont);
            }
        });


               //分办理资讯期中报告列表(ViewProjSpSubprojInfoPhaseReportList)
        rm.registerProcessRequest("p_view_sp_subproj_info_phasereport_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpSubprojInfoPhaseReportList(cont);
            }
        });

               //检视分办理资讯期中报告(View_ProjSpSubprojInfoPhaseReport)
        rm.registerProcessRequest("p_view_sp_subproj_info_phasereport",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// The route passes null as the second argument.
            	viewProjSpSubprojInfoPhaseReport(cont,null);
            }
        });

               //新增分办理资讯(Add_ProjSpSubprojInfo)
        rm.registerProcessRequest("p_add_sp_subproj_info",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Add page for sub-project info, always entered with null and false. It is saved
            	// by p_do_add_sp_subproj_info.
            	addProjSpSubprojInfo(cont,null,false);
            }
        });

               //新增分办理资讯（儲存）(Do_AddProjSpSubprojInfo)
        rm.registerProcessRequest("p_do_add_sp_subproj_info",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpSubprojInfo(cont);
            }
        });

               //快速编辑分办理资讯(QuickEdit_ProjSpSubprojInfo)
        rm.registerProcessRequest("p_quick_edit_sp_subproj_info",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	quickEditProjSpSubprojInfo(cont,null,false);
            }
        });

               //quick edit分办理资讯儲存(Do_QuickEdit_ProjSpSubprojInfo)
        rm.registerProcessRequest("p_do_quick_edit_sp_subproj_info",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpSubprojInfo(cont);
            }
        });

               //分办理资讯trash bin(SetProjSpSubprojInfoArchived)
        rm.registerProcessRequest("p_set_sp_subproj_info_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjSpSubprojInfoArchived(cont);
            }
        });

               //分办理资讯排序(DefineProjSpSubprojInfoOrder)
        rm.registerProcessRequest("p_define_sp_subproj_info_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	defineProjSpSubprojInfoOrder(cont,null,false);
            }
        });

               //储存分办理资讯排序(Do_DefineProjSpSubprojInfoOrder)
        rm.registerProcessRequest("p_do_define_sp_subproj_info_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doDefineProjSpSubprojInfoOrder(cont);
            }
        });



        // Lists project versions. This route, the add and save routes, and the archive route below
        // together form the project-version pages.
        rm.registerProcessRequest("p_view_proj_version_list",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjVersionList(cont);
            }
        });

        // 新增专案版本
        rm.registerProcessRequest("p_add_proj_version",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	// Takes only the context and null, with no boolean flag. The version is saved by
            	// p_do_add_proj_version.
            	addProjVersion(cont,null);
            }
        });

        // Save step for the p_add_proj_version page.
        rm.registerProcessRequest("p_do_add_proj_version",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjVersion(cont);
            }
        });

        // Archives a project version.
        rm.registerProcessRequest("p_set_proj_version_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjVersionArchived(cont);
            }
        });


        // 拟补助研究成果列表
        rm.registerProcessRequest("p_view_sp_ra_list",new ProcessRequest(){
            // Research-achievement pages follow the same view, add, quick-edit, archive and order
            // pattern as the tables above.
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpResearchAchievementList(cont);
            }
        });

        // Single research-achievement view. The route passes null as the second argument.
        rm.registerProcessRequest("p_view_sp_ra",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	viewProjSpResearchAchievement(cont,null);
            }
        });

        // Add form, always entered with null and false. It is saved by p_do_add_sp_ra.
        rm.registerProcessRequest("p_add_sp_ra",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	addProjSpResearchAchievement(cont,null,false);
            }
        });

        // Save step for the p_add_sp_ra form.
        rm.registerProcessRequest("p_do_add_sp_ra",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doAddProjSpResearchAchievement(cont);
            }
        });

        // Quick-edit form, always entered with null and false. It is saved by
        // p_do_quick_edit_sp_ra.
        rm.registerProcessRequest("p_quick_edit_sp_ra",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	quickEditProjSpResearchAchievement(cont,null,false);
            }
        });

        // Save step for the p_quick_edit_sp_ra form.
        rm.registerProcessRequest("p_do_quick_edit_sp_ra",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doQuickEditProjSpResearchAchievement(cont);
            }
        });

        // Archives a research achievement.
        rm.registerProcessRequest("p_set_sp_ra_archived",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	setProjSpResearchAchievementArchived(cont);
            }
        });

        // Order page, always entered with null and false. The order is stored by
        // p_do_define_sp_ra_order.
        rm.registerProcessRequest("p_define_sp_ra_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	defineProjSpResearchAchievementOrder(cont,null,false);
            }
        });

        // Stores the order chosen on the p_define_sp_ra_order page.
        rm.registerProcessRequest("p_do_define_sp_ra_order",new ProcessRequest(){
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
            	doDefineProjSpResearchAchievementOrder(cont);
            }
        });


        //执行中计划书，委派、委托或共同经费支用总表
                rm.registerProcessRequest("p_view_sp_be_list",new ProcessRequest(){
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
                    {
                            // Budget expenditure list. The route passes null as the second
                            // argument. No add or archive route is registered for expenditures,
                            // only view and quick edit.
                            viewProjSpBudgetExpenditureList(cont,null);
                    }
                });

                //执行中计划书，委派、委托或共同经费支用总表quick edit
                rm.registerProcessRequest("p_quick_edit_sp_be", new ProcessRequest(){
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        quickEditProjSpBudgetExpenditure(cont,null,false);
                    }
                });

                //储存经费支用快速编辑
                rm.registerProcessRequest("p_do_quick_edit_sp_be", new ProcessRequest(){
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doQuickEditProjSpBudgetExpenditure(cont);
                    }
                });

        //补助款明细汇总
                //补助款明细汇总列表
                rm.registerProcessRequest("p_view_sp_budget_accumulation_phasereport_list",new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        // The route passes null as the second argument.
                        viewProjSpBudgetAccumulationPhaseReportList(cont,null);
                    }
                });

                //检视补助款明细汇总
                rm.registerProcessRequest("p_view_sp_budget_accumulation_phasereport", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewProjSpBudgetAccumulationPhaseReport(cont,null);
                    }
                });

                //补助款明细快速编辑
                rm.registerProcessRequest("p_quick_edit_sp_budget_accumulation", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        quickEditProjSpBudgetAccumulation(cont,null,false);
                    }
                });

                //所有明细储存
                rm.registerProcessRequest("p_do_quick_edit_sp_budget_accumulation", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doQuickEditProjSpBudgetAccumulation(cont);
                    }
                });

        //补助款报销
                //补助款报销新增页面
                rm.registerProcessRequest("p_add_sp_budget_settlement", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        // Settlement add form, always entered with null and false. It is saved by
                        // p_do_add_sp_budget_settlement.
                        addProjSpBudgetSettlement(cont,null,false);
                    }
                });

                //新增补助款报销
                rm.registerProcessRequest("p_do_add_sp_budget_settlement", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doAddProjSpBudgetSettlement(cont);
                    }
                });

                // Edit form of the entries named by their keys.
                rm.registerProcessRequest("p_edit_sp_budget_settlement", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        editProjSpBudgetSettlement(cont, null, false, false);
                    }
                });

                //补助款报销quick edit
                rm.registerProcessRequest("p_quick_edit_sp_budget_settlement", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        quickEditProjSpBudgetSettlement(cont,null,false);
                    }
                });

                //储存补助款报销
                rm.registerProcessRequest("p_do_quick_edit_sp_budget_settlement", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doQuickEditProjSpBudgetSettlement(cont);
                    }
                });

        //封存补助款报销
                rm.registerProcessRequest("p_set_sp_budget_settlement_archived", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        setProjSpBudgetSettlementArchived(cont);
                    }
                });




        //执行中计划书，委派、委托或共同外部补助款汇总
                //检视外部补助款汇总
                rm.registerProcessRequest("p_view_sp_owned_vendor_fund_phasereport", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        viewProjSpOwnedVendorFundPhaseReport(cont,null);
                    }
                });


                //新增外部补助
                rm.registerProcessRequest("p_add_sp_owned_vendor_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        addProjSpOwnedVendorFund(cont,null,false);
                    }
                });
                //储存新增外部补助
                rm.registerProcessRequest("p_do_add_sp_owned_vendor_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doAddProjSpOwnedVendorFund(cont);
                    }
                });

                // Edit form of the entries named by their keys.
                rm.registerProcessRequest("p_edit_sp_owned_vendor_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        editProjSpOwnedVendorFund(cont, null, false, false);
                    }
                });

                //外部补助quick edit
                rm.registerProcessRequest("p_quick_edit_sp_owned_vendor_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        quickEditProjSpOwnedVendorFund(cont,null,false);
                    }
                });

                //储存外部补助
                rm.registerProcessRequest("p_do_quick_edit_sp_owned_vendor_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doQuickEditProjSpOwnedVendorFund(cont);
                    }
                });

                // Archives an external vendor fund entry.
                rm.registerProcessRequest("p_set_sp_owned_vendor_fund_archived", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        setProjSpOwnedVendorFundArchived(cont);
                    }
                });



                // Order page for external vendor funds, always entered with null and false.
                rm.registerProcessRequest("p_define_sp_owned_vendor_fund_order", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        defineProjSpOwnedVendorFundOrder(cont,null,false);
                    }
                });
                // Stores the order chosen on the p_define_sp_owned_vendor_fund_order page.
                rm.registerProcessRequest("p_do_define_sp_owned_vendor_fund_order", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doDefineProjSpOwnedVendorFundOrder(cont);
                    }
                });


        //执行中计划书外部课程收入
                //检视课程收入汇总
                rm.registerProcessRequest("p_view_sp_owned_curriculum_fund_phasereport", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        viewProjSpOwnedCurriculumFundPhaseReport(cont,null);
                    }
                });

                //新增课程收入
                rm.registerProcessRequest("p_add_sp_owned_curriculum_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        addProjSpOwnedCurriculumFund(cont,null,false);
                    }
                });
                //储存新增课程收入
                rm.registerProcessRequest("p_do_add_sp_owned_curriculum_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doAddProjSpOwnedCurriculumFund(cont);
                    }
                });

                // Edit form of the entries named by their keys.
                rm.registerProcessRequest("p_edit_sp_owned_curriculum_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        editProjSpOwnedCurriculumFund(cont, null, false, false);
                    }
                });

                //课程收入quick edit
                rm.registerProcessRequest("p_quick_edit_sp_owned_curriculum_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        quickEditProjSpOwnedCurriculumFund(cont,null,false);
                    }
                });

                //储存课程收入
                rm.registerProcessRequest("p_do_quick_edit_sp_owned_curriculum_fund", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        doQuickEditProjSpOwnedCurriculumFund(cont);
                    }
                });

                // Archives a curriculum fund entry.
                rm.registerProcessRequest("p_set_sp_owned_curriculum_fund_archived", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        setProjSpOwnedCurriculumFundArchived(cont);
                    }
                });


                // Order page for curriculum funds, always entered with null and false.
                rm.registerProcessRequest("p_define_sp_owned_curriculum_fund_order", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        defineProjSpOwnedCurriculumFundOrder(cont,null,false);
                    }
                });


                // Stores the order chosen on the p_define_sp_owned_curriculum_fund_order page.
                rm.registerProcessRequest("p_do_define_sp_owned_curriculum_fund_order", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doDefineProjSpOwnedCurriculumFundOrder(cont);
                    }
                });


        //执行中计画书，委派、委托或共同更新报告的其他属性
                rm.registerProcessRequest("p_update_sp_report_additional_attr", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        updateProjSpReportAdditionalAttr(cont);
                    }
                });


        //附件
                rm.registerProcessRequest("p_add_sp_attachment", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        // Attachment routes take only the context. Add, delete and download are
                        // separate request names.
                        addProjSpAttachment(cont);
                    }
                });

                // Deletes an attachment.
                rm.registerProcessRequest("p_delete_sp_attachment", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        deleteProjSpAttachment(cont);
                    }
                });

                // Downloads a file.
                rm.registerProcessRequest("p_download_sp_file", new ProcessRequest() {
                    @Override
                    public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                        downloadProjSpFile(cont);
                    }
                });
	}

    public int computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();

        int level = 1;
        int objKey = fs.getInt("objKey", project.getProjObjKey());
        // Without a level in the form, the selection comes from the current project path: 3 for a
        // task, 2 for a topic, otherwise 1 with the project key.
        if (fs.containsKey("level") == false) { // no level given, take it from the project path
            if (pp.getTask() != null) { // spec. work package
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            }
            else if (pp.getTopic() != null) { // spec. work package
                level = 2;
                objKey = pp.getTopic().getTopicObjKey();
            }
            else {
                objKey = pp.getProjObjKey();
            }
        }
        else { // build up pp from the given cmd
            // With a level given, the path is rebuilt from the form and cached, so later requests
            // start from this selection.
            level = fs.getInt("level", 1);
            if (level == 3) {
                Task task = _taskIF.computeTask(cont, session, fs);
                objKey = task.getTaskObjKey();
                pp = new ProjectPath(company, user, task);
            }
            else if (level == 2) {
                Topic topic = topicIF.computeTopic(cont, session, fs);
                objKey = topic.getTopicObjKey();
                pp = new ProjectPath(company, user, topic);
            }
            else {
                pp = new ProjectPath(company, user, project);
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        WorkPackage wp1 = null;
        int tkey1 = fs.getInt("tkey1", -1);
        // A missing key (-1), a non-positive key or the project's own key means there is no branch
        // to toggle, and wp1 stays null.
        if (tkey1 > 0 && tkey1 != project.getProjObjKey()) {
            // A failing tree lookup is ignored here and falls back to the project's task lookup.
            // Only when both fail is the request rejected.
            try {
                wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
            }
            catch (Exception e) {
            }
            if (wp1 == null) {
                wp1 = project.getTaskByTaskObjKey(tkey1);
            }
            if (wp1 == null) {
                throw
                    new InvalidParameterServerException(
                        "invalid work package key");
            }
        }
        computeTreeInfo(cont, pp, fs, wp1, level, objKey);
        return objKey;
    }

    @SuppressWarnings({ "squid:S3776", "squid:MethodCyclomaticComplexity", "unchecked" })
    public void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();

        WorkPackage wp = null;
        // A task path is used only in two-tier projects; otherwise the topic, if any, supplies the
        // work package.
        if (project.getProjBase().isTwoTier() && pp.getTask() != null) { // spec. work package
            wp = pp.getTask().getTaskBase();
        }
        else if (pp.getTopic() != null) { // spec. work package
            wp = pp.getTopic().getTopicBase();
        }

        // get the list for the tkey1-tkey2-pair
        boolean isPureDetailNoExpand = false;
        boolean showsAllWorkPackage = false;
        boolean isDetailWpExpand = true;

        List<String> tkey1List = (List<String>) session.getAttribute(cont, domain.getDomainID(), "tkey1List");
        if (tkey1List == null) {
            tkey1List = new LinkedList<String>();
        }
        List<String> tkey2List = (List<String>) session.getAttribute(cont, domain.getDomainID(), "tkey2List");
        if (tkey2List == null) {
            tkey2List = new LinkedList<String>();
        }

        // apply a pending direct-expand request from the session
        if (null != fs) {
            // Must run before the directExpand check further down, because it may put
            // "directExpand" into fs. It also resets the session flag, so a pending request fires
            // only once.
            checkCmdExtends(cont, fs, domain.getDomainID());
        }

        if (wp1 != null) {
            // wp1 toggles its own branch. If it is already expanded it is contracted, if it is the
            // focused detail key the focus is dropped, and otherwise it is expanded.
            if (tkey1List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                // contract the branch
                tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
            }
            else if (tkey2List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                // turn off detail/expand mode for the branch
                tkey2List.remove(String.valueOf(wp1.getWorkPackageKey()));
                // Keeps the block below from putting the same key straight back into tkey2List on
                // this request.
                isDetailWpExpand = false;
            }
            else {
                // expand the branch within the normal mode
                tkey1List.add(String.valueOf(wp1.getWorkPackageKey()));
            }
        }

        if (tkey2List.size() > 0 && wp != null) {
            // Only the first entry is read, because tkey2List holds at most the single focused key
            // once the block below has run. Entries are always written with String.valueOf, so
            // they parse as ints.
            int previousObjKey = Integer.parseInt(tkey2List.get(0));
            WorkPackage previousWorkPackage = null;
            try {
                previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
            }
            catch (Exception e) {
            }
            if (previousWorkPackage == null) {
                previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
            }

            // When the focus moves to a work package under a different parent, the previously
            // focused branch stays expanded in tkey1List, but only if it has children.
            if (previousWorkPackage != null &&
                previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()) {
                // keep the previously focused branch expanded in tkey1List when it has children
                boolean doesPreviousObjHasChidren = false;
                // Only cases 2 and 3 are cast to TopicBase and TaskBase. Any other type leaves the
                // flag false and adds nothing.
                switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
                case 2:
                    TopicBase tp = (TopicBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tp.hasTopic() || tp.hasTask();
                    break;
                case 3:
                    TaskBase tkb = (TaskBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tkb.hasTask();
                    break;
                }
                if (doesPreviousObjHasChidren) {
                    tkey1List.add(String.valueOf(previousObjKey));
                }
            }
        }
        if (fs != null && fs.containsKey("tkey") && isDetailWpExpand && wp != null) {
            // The focus list is replaced, not appended to, so it never holds more than one key.
            tkey2List.clear();
            tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
        }

        // remove the work package key from the tkey1List when it is also in the tkey2List
        if (wp != null && tkey1List.contains("" + wp.getWorkPackageKey()) &&
            tkey2List.contains("" + wp.getWorkPackageKey())) {
            tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
        }

        // hasSubOnFocus drops the focus even if it was set just above.
        if (null != fs && fs.containsKey("hasSubOnFocus")) {
            tkey2List.clear();
        }
        if (wp != null && null != fs && fs.containsKey("directExpand")) {
            // Expands every node on the chain returned for wp, skipping keys already in either
            // list so that no key is added twice.
            List<TreeNode> parentKeyList = treeRoot.getTreeNodeChain(wp.getWorkPackageKey());
            for (Iterator<TreeNode> it = parentKeyList.iterator(); it.hasNext();) {
                TreeNode currentNode = it.next();
                int parentKey = currentNode.getNodeKey();
                if (!tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey))) {
                    tkey1List.add(String.valueOf(parentKey));
                }
            }
        }
        cont.put("ViewProject", project);
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
        cont.put("objSeqNoMap", project.getWbsCodeMap());

        // Both flags are always false in this method.
        List treeList =
            projectIF.getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, showsAllWorkPackage,
                                      "", user);

        cacheHierarchyTreeInfo(cont, project, level, objKey, tkey1List, tkey2List, treeList);
    }

    public void cacheHierarchyTreeInfo(WebContext cont, Project ViewProject, int level, int objKey, List tkey1List,
                                       List tkey2List, List treeList) {
        // save the tree info to the session
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "ViewProject", ViewProject);
        // Negative level or objKey values leave the earlier session values unchanged.
        if (level >= 0) {
            session.setAttribute(cont, domainID, "level", String.valueOf(level));
        }
        if (objKey >= 0) {
            session.setAttribute(cont, domainID, "SelectedObjKey", String.valueOf(objKey));
        }
        session.setAttribute(cont, domainID, "tkey1List", tkey1List);
        session.setAttribute(cont, domainID, "tkey2List", tkey2List);
        session.setAttribute(cont, domainID, "treeList", treeList);
        // Failures of the forward are ignored; the session attributes are already written by then.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        }
        catch (Exception e) {
        }
    }

    /**
     * Moves a pending direct-expand flag from the session into the form settings.
     */
    public void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        // The null check prevents unboxing a missing attribute.
        if (directExpandBoolean != null && directExpandBoolean) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    public void viewProjSpProj(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = projectIF.computeProjOverview(cont, session);
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true); // info about the current project

        // set project version
        if (fs.containsKey("projVersion")) {
            // The path is rebuilt from the project key before the requested version is set, then
            // cached for later requests.
            pp = new ProjectPath(company, user, pp.getProjObjKey());
            pp.setCurrentProjVersion(cont, session, fs.getInt("projVersion", 0));
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // get the root of SpProjBase
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

        // get the first-tier of SpTaskBase
        List<SPTaskBase> firstTierSPTaskList =
            _spProjIF.getAllSPTaskByParentKey(company.getCompanyKey(), project.getProjObjKey(), projVersion);
        // sort the firstTierSPTaskList before showing
        SortUtil.sortTasksByDefault(project, firstTierSPTaskList, 0);

        // remove the archived record and calculate the sum for fund
        double govCommissionedFundTotal = 0;
        double govGrantsFundTotal = 0;
        double govOthersFundTotal = 0;
        double govOwnedFundTotal = 0;
        // Walk backwards so that removing entry i does not shift the entries still to be visited;
        // a forward loop would skip the element after each removal.
        for (int i = firstTierSPTaskList.size() - 1; i >= 0; i--) {
            SPTaskBase spTaskBase = firstTierSPTaskList.get(i);
            // Archived tasks are always dropped. When the project checks task access, non-managers
            // keep only the tasks whose access list includes them.
            if (spTaskBase.isArchived() ||
                (project.getProjBase().checkTaskAccess() && !pp.canManage() && !spTaskBase.inAccessList(user))) {
                firstTierSPTaskList.remove(i);
            }
            else {
                // calculate the sum for fund
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovCommissionedFund())) {
                    govCommissionedFundTotal += spTaskBase.getGovCommissionedFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovGrantsFund())) {
                    govGrantsFundTotal += spTaskBase.getGovGrantsFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovOthersFund())) {
                    govOthersFundTotal += spTaskBase.getGovOthersFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovOwnedFund())) {
                    govOwnedFundTotal += spTaskBase.getGovOwnedFund();
                }
            }
        }

        cont.put("ViewProject", project);
        cont.put("spProjBase", spProjBase);
        // The archive hint is computed only for unsigned versions; signed versions put no value
        // into the context.
        if (!spProjBase.isVersionSigned()) {
            cont.put("isUnsignedSpPhaseReportShouldBeArchived",
                     _spProjIF.isUnsignedSpPhaseReportShouldBeArchived(latestFormalSpProjBase, spProjBase));
        }
        cont.put("firstTierSPTaskList", firstTierSPTaskList);
        cont.put("allSeqNoMap", project.getWbsCodeMap());
        cont.put("govCommissionedFundTotal", govCommissionedFundTotal);
        cont.put("govGrantsFundTotal", govGrantsFundTotal);
        cont.put("govOthersFundTotal", govOthersFundTotal);
        cont.put("govOwnedFundTotal", govOwnedFundTotal);

        // build the monthly data when the project date range is known
        CtuDate projRangeBeginDate = _spProjIF.getSpProjRangeStartDate(project.getProjBase());
        CtuDate projRangeEndDate = _spProjIF.getSpProjRangeEndDate(project.getProjBase());
        // Monthly data needs both range dates. If either is missing, none of the monthly maps are
        // put into the context.
        if (projRangeBeginDate != null && projRangeEndDate != null) {
            // get all the months from startTime to endTime
            List<CtuDate> spProjRangeDateList = _spProjIF.genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
            cont.put("spProjRangeDateList", spProjRangeDateList);

            // get the planned data inside the date range
            List<SCurveTaskData> scTaskDataList =
                ganttIF.getSCurveRawData(company, project, projRangeBeginDate, projRangeEndDate, false, false, true, 0,
                                         0, 3, 1, 0);
            // Only the first entry is read. Hidden points are skipped, and each remaining value is
            // keyed by its YYYYMMDD date.
            if (scTaskDataList != null && !scTaskDataList.isEmpty()) {
                // the first entry holds the planned data
                Map<Integer, Double> spWpPlanValueMap = new HashMap<Integer, Double>();
                SCurveTaskData scTaskData = scTaskDataList.get(0);
                List<SCurveDateAndValue> scDataList = scTaskData.getPlannedData();
                for (SCurveDateAndValue scData : scDataList) {
                    if (!scData.isShow()) {
                        continue;
                    }
                    spWpPlanValueMap.put(scData.getDate().getYYYYMMDD(), (double) scData.getValue());
                }
                cont.put("spWpPlanValueMap", spWpPlanValueMap);

                // This value is passed to the cumulative map as padding, so the plan curve's
                // cumulative totals include it.
                float planProgressCumulativePaddingValue = scTaskData.getActivePercentCompletionByActiveData();
                cont.put("spWpPlanValueCumulativeMap",
                         _spProjIF.getCumulativeMapByDate(spProjRangeDateList, spWpPlanValueMap,
                                                          Double.valueOf(planProgressCumulativePaddingValue)));
            }

            // get the progress report data
            if (!spProjRangeDateList.isEmpty()) {
                Map<Integer, Double> spAppropriatedProgressMap =
                    _spProjIF.getSpAppropriatedProgressReportMapByDate(project.getProjObjKey(), projVersion,
                                                                       spProjRangeDateList);
                cont.put("spAppropriatedProgressMap", spAppropriatedProgressMap);
                cont.put("spAppropriatedProgressCumulativeMap",
                         _spProjIF.getCumulativeMapByDate(spProjRangeDateList, spAppropriatedProgressMap, null));
            }
        }

        // get all the modification of current spProj
        cont.put("spProjModLogList", _spProjIF.getSpModLogs(project.getProjObjKey()));

        // get the creator of current project
        cont.put("projCreator", _userIF.getUserByUserKey(company, project.getProjBase().getCreatedBy()));

        cont.put("allProjVersionList", _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey()));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", "p_view_sp_proj");
    }

    public void viewProjSpManpowerRequirementList(WebContext cont, @SuppressWarnings("rawtypes") FormSetting fs)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        // Callers may pass null, and the settings are then read from the request.
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        // Must run before objKey is used below. It returns the selected key and stores the tree
        // state in the session.
        int objKey = computeTreeInfo(cont, pp, fs);

        // get the show_all_sp_mr of current branch
        if (!fs.containsKey("show_all_sp_mr")) {
            String showAllSpMr =
                (String) session.getAttribute(cont, company.getDomainId(), "show_all_sp_mr");
            if (showAllSpMr != null) {
                fs.put("show_all_sp_mr", showAllSpMr);
            }
            else {
                fs.put("show_all_sp_mr", "N");
            }
        }
        session.setAttribute(cont, company.getDomainId(), "show_all_sp_mr",
                             fs.getValue("show_all_sp_mr", "N"));
        boolean isShowAllSpMrOnThisBranch = fs.getValue("show_all_sp_mr").equals("Y") ? true : false;

        // get the sort info from the session
        ListSortInfo listSortInfo = SortUtil.makeSessionSpMrSortInfo(cont, session);

        // The list is rebuilt only for a plain view. Sort and page requests reuse the list already
        // held by the session sort info.
        if ((fs.containsKey("sort_sp_mr") || fs.containsKey("page")) == false) { // no sorting or paging request
            List<SpManpowerRequirement> allSpMrList =
                _spProjIF.getAllSpManpowerRequirementByProjKey(project.getProjObjKey(), projVersion,
                                                               dp.getSpMrShowArchived());
            Map<Integer, List<SpManpowerRequirement>> spMrMapByParentKey =
                _spProjIF.getSpManpowerRequirementMapByParentKey(allSpMrList);

            List<SpManpowerRequirement> originalSpMrList = new ArrayList<SpManpowerRequirement>();
            if (isShowAllSpMrOnThisBranch) {
                // get all spec. WP on the current branch
                List<WorkPackage> allSpecWorkPackageList =
                    topicIF.getAllSpecWorkPackage(project, user, false, objKey, false, false, true, true);

                // collect the manpower requirements of the branch
                List<SpManpowerRequirement> childSpMrList = null;
                // Requirements stored under the project key are included only when the project
                // itself is selected.
                if (objKey == project.getProjObjKey() &&
                    (childSpMrList = spMrMapByParentKey.get(project.getProjObjKey())) != null) { // Project Level MR
                    originalSpMrList.addAll(childSpMrList);
                }
                for (WorkPackage childSpecWp : allSpecWorkPackageList) {
                    if ((childSpMrList = spMrMapByParentKey.get(childSpecWp.getWorkPackageKey())) != null) {
                        originalSpMrList.addAll(childSpMrList);
                    }
                }
            }
            else {
                // get the manpower requirements of the current work package
                List<SpManpowerRequirement> childSpMrList = spMrMapByParentKey.get(objKey);
                if (childSpMrList != null) {
                    originalSpMrList.addAll(childSpMrList);
                }
            }
            listSortInfo.setList(objKey, originalSpMrList, 0);
        }
        else {
            // -1 is passed when the parameter is absent.
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_mr", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        }

        // get all spec. WP from rootTreeNode of current project
        if (isShowAllSpMrOnThisBranch) {
            Map<Integer, List<WorkPackage>> allSpecWpLocationMap =
                topicIF.getAllSpecWorkPackageChainMapByObjKey(project, false, true);
            cont.put("allSpecWpLocationMap", allSpecWpLocationMap);
        }

        List<SpManpowerRequirement> resultSpMrList = listSortInfo.getList();
        double totalInvestedMonth = 0;

        // calculate the total invested month for current list
        // get the spModLogList for each spMr in current list
        List<SpModLog> spMrModLogList = new ArrayList<SpModLog>();
        for (SpManpowerRequirement spMr : resultSpMrList) {
            // Null-valued months are excluded from the total.
            if (!_spProjIF.isNullSpValue(spMr.getInvestedMonth())) {
                totalInvestedMonth += spMr.getInvestedMonth();
            }
            spMrModLogList.addAll(_spProjIF.getSpModLogs(spMr.getManpowerKey()));
        }
        // Logs of all listed requirements are merged first, then sorted together with
        // SpModLogComparator.
        Collections.sort(spMrModLogList, new SpModLogComparator());

        cont.put("totalInvestedMonth", totalInvestedMonth);
        cont.put("spMrModLogList", spMrModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_view_sp_mr_list");
    }

    /**
     * A null fs is built from the request, so callers may pass a prepared FormSetting or none.
     */
    public void viewProjSpSubprojList(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        // When subcontracting is disabled, only a warning page is shown and no tree or list data
        // is computed.
        if (spProjBase.isSubcontractEnabled() == false) {
            TMWMUtil.setWarning(cont, "msg.validation.sp_subproj_not_enabled");
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "warning");
            return;
        }

        int objKey = computeTreeInfo(cont, pp, fs);

        ListSortInfo listSortInfo = SortUtil.makeSessionSpSubprojSortInfo(cont, session);
        // A sort or page parameter means the request only re-sorts or re-pages the list already
        // held in the session. Any other request reloads the subprojects from storage.
        if (fs.containsKey("sort_sp_subproj") || fs.containsKey("page")) {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_subproj", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        } else {
            List<SpSubproject> originalSpSubprojList = _spProjIF.getAllSpSubprojByParentKey(project.getProjObjKey(), objKey, projVersion, dp.getSpSubprojShowArchived());
            listSortInfo.setList(objKey, originalSpSubprojList, 0);
        }

        List<SpSubproject> resultSpSubprojList = listSortInfo.getList();

        double totalCommissionedFund = 0d;
        double totalOwnedFund = 0d;
        List<SpModLog> spSubprojModLogList = new ArrayList<SpModLog>();
        // Values flagged by isNullSpValue are skipped, so an empty list or all-null values give
        // totals of 0.
        for (SpSubproject spSubproj : resultSpSubprojList) {
            if (_spProjIF.isNullSpValue(spSubproj.getCommissionedFund()) == false) {
                totalCommissionedFund += spSubproj.getCommissionedFund();
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOwnedFund()) == false) {
                totalOwnedFund += spSubproj.getOwnedFund();
            }

            spSubprojModLogList.addAll(_spProjIF.getSpModLogs(spSubproj.getSubprojectKey()));
        }

        // Logs are gathered one subproject at a time, so the combined list must be sorted to get a
        // single order across subprojects.
        Collections.sort(spSubprojModLogList, new SpModLogComparator());

        cont.put("totalCommissionedFund", totalCommissionedFund);
        cont.put("totalOwnedFund", totalOwnedFund);
        cont.put("spSubprojModLogList", spSubprojModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_view_sp_subproj_list");
    }

    public void viewProjSpSubproj(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());

        // A missing objKey defaults to -1. A key with no subproject ends in an
        // InvalidParameterServerException.
        int objKey = fs.getInt("objKey", -1);
        SpSubproject spSubproj = _spProjIF.getSpSubproj(objKey);
        if (spSubproj == null) {
            throw new InvalidParameterServerException("invalid subprojectKey! " + objKey);
        }

        // pkey is overwritten with the subproject's own project, so the project path is resolved
        // for that project whatever the request sent.
        fs.put("pkey", String.valueOf(spSubproj.getProjObjKey()));
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        if (spProjBase.isSubcontractEnabled() == false) {
            TMWMUtil.setWarning(cont, "msg.validation.sp_subproj_not_enabled");
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "warning");
            return;
        }

        computeTreeInfo(cont, pp, fs, null, -1, spSubproj.getParentObjKey());

        // A one-element list reuses the same aggregation that fills the commissioned-cost figures.
        List<SpSubproject> commissionedCostList = new ArrayList<SpSubproject>();
        commissionedCostList.add(spSubproj);
        showProjSpSubprojCommissionedCost(cont, commissionedCostList);

        cont.put("ViewProject", project);
        cont.put("spSubproj", spSubproj);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_view_sp_subproj");
    }

    /**
     * A null list puts nothing into the context. Each category accumulator stays null until a
     * subproject supplies a non-null value, so a category with no values at all is put into the
     * context as null.
     */
    public void showProjSpSubprojCommissionedCost(WebContext cont, List<SpSubproject> spSubprojList) {
        if (spSubprojList == null) {
            return;
        }

        cont.put("commissionedCostList", spSubprojList);

        Double salaryCommissionedFund = null;
        Double managementCommissionedFund = null;
        Double othersCommissionedFund = null;
        Double businessTaxCommissionedFund = null;
        Double publicCommissionedFund = null;
        Double salaryOwnedFund = null;
        Double managementOwnedFund = null;
        Double othersOwnedFund = null;
        Double businessTaxOwnedFund = null;
        Double publicOwnedFund = null;

        for (SpSubproject spSubproj : spSubprojList) {
            if (_spProjIF.isNullSpValue(spSubproj.getSalaryCommissionedFund()) == false) {
                salaryCommissionedFund = CtuUtil.countDoubleAdd(salaryCommissionedFund, spSubproj.getSalaryCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getManagementCommissionedFund()) == false) {
                managementCommissionedFund = CtuUtil.countDoubleAdd(managementCommissionedFund,
                        spSubproj.getManagementCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOthersCommissionedFund()) == false) {
                othersCommissionedFund = CtuUtil.countDoubleAdd(othersCommissionedFund, spSubproj.getOthersCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getBusinessTaxCommissionedFund()) == false) {
                businessTaxCommissionedFund = CtuUtil.countDoubleAdd(businessTaxCommissionedFund,
                        spSubproj.getBusinessTaxCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getPublicCommissionedFund()) == false) {
                publicCommissionedFund = CtuUtil.countDoubleAdd(publicCommissionedFund, spSubproj.getPublicCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getSalaryOwnedFund()) == false) {
                salaryOwnedFund = CtuUtil.countDoubleAdd(salaryOwnedFund, spSubproj.getSalaryOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getManagementOwnedFund()) == false) {
                managementOwnedFund = CtuUtil.countDoubleAdd(managementOwnedFund, spSubproj.getManagementOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOthersOwnedFund()) == false) {
                othersOwnedFund = CtuUtil.countDoubleAdd(othersOwnedFund, spSubproj.getOthersOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getBusinessTaxOwnedFund()) == false) {
                businessTaxOwnedFund = CtuUtil.countDoubleAdd(businessTaxOwnedFund, spSubproj.getBusinessTaxOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getPublicOwnedFund()) == false) {
                publicOwnedFund = CtuUtil.countDoubleAdd(publicOwnedFund, spSubproj.getPublicOwnedFund());
            }
        }

        // Row totals combine the commissioned and owned sum of each category. The commissioned and
        // owned totals combine the five categories, and allFundTotal combines those two.
        Double salaryFundTotal = CtuUtil.countDoubleAdd(0, salaryCommissionedFund, salaryOwnedFund);
        Double managementFundTotal = CtuUtil.countDoubleAdd(0, managementCommissionedFund, managementOwnedFund);
        Double othersFundTotal = CtuUtil.countDoubleAdd(0, othersCommissionedFund, othersOwnedFund);
        Double businessTaxFundTotal = CtuUtil.countDoubleAdd(0, businessTaxCommissionedFund, businessTaxOwnedFund);
        Double publicFundTotal = CtuUtil.countDoubleAdd(0, publicCommissionedFund, publicOwnedFund);
        Double commissionedFundTotal = CtuUtil.countDoubleAdd(0, salaryCommissionedFund, managementCommissionedFund,
                othersCommissionedFund, businessTaxCommissionedFund, publicCommissionedFund);
        Double ownedFundTotal = CtuUtil.countDoubleAdd(0, salaryOwnedFund, managementOwnedFund, othersOwnedFund,
                businessTaxOwnedFund, publicOwnedFund);
        Double allFundTotal = CtuUtil.countDoubleAdd(0, commissionedFundTotal, ownedFundTotal);

        cont.put("salaryCommissionedFund", salaryCommissionedFund);
        cont.put("managementCommissionedFund", managementCommissionedFund);
        cont.put("othersCommissionedFund", othersCommissionedFund);
        cont.put("businessTaxCommissionedFund", businessTaxCommissionedFund);
        cont.put("publicCommissionedFund", publicCommissionedFund);
        cont.put("salaryOwnedFund", salaryOwnedFund);
        cont.put("managementOwnedFund", managementOwnedFund);
        cont.put("othersOwnedFund", othersOwnedFund);
        cont.put("businessTaxOwnedFund", businessTaxOwnedFund);
        cont.put("publicOwnedFund", publicOwnedFund);

        cont.put("salaryFundTotal", salaryFundTotal);
        cont.put("managementFundTotal", managementFundTotal);
        cont.put("othersFundTotal", othersFundTotal);
        cont.put("businessTaxFundTotal", businessTaxFundTotal);
        cont.put("publicFundTotal", publicFundTotal);
        cont.put("commissionedFundTotal", commissionedFundTotal);
        cont.put("ownedFundTotal", ownedFundTotal);
        cont.put("allFundTotal", allFundTotal);
    }

    /**
     * isIgnoreDefaultData is true when the form is redrawn after a failed save. This keeps the
     * submitted values in fs instead of overwriting them with the stored ones.
     */
    public void editProjSpProj(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // Access requires manage rights or being the project owner, and the project must be an SP
        // project.
        if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) == false
                || project.getProjBase().isSPProject() == false) {
            throw new AccessViolationServerException(
                    "edit Proj Sp Proj failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
        }

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<SpPhaseReport> signedSpPhaseReportList = _spProjIF.getAllSignedSpPhaseReport(latestFormalSpProjBase);

        if (isIgnoreDefaultData == false) {
            spProjBase.toFormSetting(fs);
        }

        cont.put("signedSpPhaseReportList", signedSpPhaseReportList);
        cont.put("isAllBudgetArchived", _spProjIF.isAllBudgetArchived(spProjBase));
        cont.put("ViewProject", project);
        cont.put("spProjBase", spProjBase);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", "p_edit_sp_proj");
    }

    public void doEditProjSpProj(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // Same access rule as the edit form, checked again because the update request can arrive
        // directly.
        if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) == false
                || project.getProjBase().isSPProject() == false) {
            throw new AccessViolationServerException(
                    "do Edit Proj Sp Proj failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
        }

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<String> extraDoneMessageList = new ArrayList<String>();

        try {
            _spProjIF.updateSpProj(company, user, fs, spProjBase, projVersion, latestFormalSpProjBase,
                    extraDoneMessageList);
        } catch (ValidationException ve) {
            editProjSpProj(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (ServerException se) {
            _cat.warn("Do Edit SP Proj failed!", se);
            throw se;
        }

        // The cached project is dropped only after a successful update, so later views reload the
        // new data.
        projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
        pp.resetCachedProject(cont, session);
        TMWMUtil.setDoneMessage(cont,
                _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.update_project"), extraDoneMessageList));
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_proj", null, null);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", null);
    }

    /**
     * Saves the appropriated-progress percentage for each month of the SP project's range and
     * answers with JSON. Cumulative totals above 100 are rejected.
     */
    public void updateProjSpAppropriatedProgress(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        ValidationException ve = new ValidationException();

        JSONObject responseData = new JSONObject();

        try {
            if (!project.getProjBase().isSPProject()) {
                throw new Exception("projObjKey: " + project.getProjObjKey());
            }

            List<CtuDate> spProjRangeDateList = _spProjIF.genSpProjMonthRangeCtuDateList(project.getProjBase());
            Map<Integer, Double> spAppropriatedProgressMap = new HashMap<Integer, Double>();

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                // The field name is "sap_" followed by the month's YYYYMMDD integer. The same name
                // is rebuilt in the save loop and used as the key in the JSON response, so the
                // three places must agree.
                String fieldName = String.format("sap_%s", rangeDate.getYYYYMMDD());
                // A blank field is skipped and never reaches the map, which is different from an
                // entered zero. A zero is stored and counts toward the cumulative totals.
                if (fs.getValue(fieldName).length() == 0) {
                    continue;
                }
                // The value goes into the map before it is validated. This is harmless because any
                // validation message makes the method throw at the hasMessage check, before
                // anything is persisted.
                spAppropriatedProgressMap.put(rangeDate.getYYYYMMDD(), fs.getDouble(fieldName, 0, 0, 2));

                BasicValidation.validateDouble(fs, fieldName, rb.getString("wm.label.sp_projappropriated_progress"), false,
                        true, ve);
            }

            Map<Integer, Double> spAppropriatedProgressCumulativeMap = _spProjIF
                    .getCumulativeMapByDate(spProjRangeDateList, spAppropriatedProgressMap, null);

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                Double progressCumulative = spAppropriatedProgressCumulativeMap.get(rangeDate.getYYYYMMDD());
                if (progressCumulative == null) {
                    continue;
                }

                // Any month whose running total exceeds 100 adds a single message and stops the
                // scan, so the user sees the range error once however many months overflow.
                if (progressCumulative > 100) {
                    ve.addMessage(rb.getString("msg.validation.sp_projappropriated_progress_cumulative_out_of_range"));
                    break;
                }
            }

            // All validation messages, both per-field and cumulative, are thrown together here,
            // before anything is written.
            if (ve.hasMessage()) {
                throw ve;
            }

            // Existing reports are cleared only after every check above has passed, so invalid
            // input never wipes the stored progress. Months left blank in the form get no new
            // report, so blanking a field deletes that month's value.
            _spProjIF.clearAllSpAppropriatedProgressReport(project.getProjObjKey(), projVersion);

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                String fieldName = String.format("sap_%s", rangeDate.getYYYYMMDD());
                String cumulativeFieldName = String.format("sap_%s_cumulative", rangeDate.getYYYYMMDD());

                Double progressValue = spAppropriatedProgressMap.get(rangeDate.getYYYYMMDD());
                if (progressValue != null) {
                    _spProjIF.createSpAppropriatedProgressReport(project.getProjObjKey(), user, projVersion,
                            rangeDate.getYYYYMMDD(), progressValue);
                    responseData.put(fieldName, FormSetting.formatDouble(progressValue, true, 2));
                }

                Double progressCumulative = spAppropriatedProgressCumulativeMap.get(rangeDate.getYYYYMMDD());
                // Every month gets a cumulative entry, an empty string when there is no total, so
                // the page can overwrite stale cumulative cells as well as fill new ones.
                responseData.put(cumulativeFieldName,
                        progressCumulative != null ? FormSetting.formatDouble(progressCumulative, true, 2) : "");
            }
        } catch (ValidationException e) {
            ve = e;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (Exception e) {
            ve.addMessage("msg.validation.sp_updateappropriated_progress_failed");
            _cat.warn("Update Proj Sp Appropriated Progress failed!", e);
        }

        // The reply is always JSON, on success and on failure, carrying ve as it stands at this
        // point.
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Imports manpower requirements from an uploaded Excel file under the subproject given by
     * objKey. When no objKey is sent, the project itself is the parent.
     */
    public void importDataFromExcelToSpManpowerRequirement(WebContext cont) throws SkipTemplateException, ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        UploadedFile uFile = null;
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);

        String menuTag = "p_view_sp_mr_list";
        String doneCmd = menuTag;

        if (fs.hasUploadedFile()) {
            try {
                // The stored file is named by a key from genKey and kept in the project's SP
                // directory.
                uFile = fileIF.getUploadedFile(fs, _companyIF.getProjSpDir(company, project.getProjObjKey()),
                        "" + genKey.genKey("sp_key"));
            } catch (ValidationException ve) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
                TMWMUtil.setDisplay(cont, null, menuTag, "upload_error");
                return;
            }
        }

        int parentObjKey = fs.getInt("objKey", project.getProjObjKey());

        List<String> extraDoneMessageList = new ArrayList<String>();

        try {
            // With no uploaded file, uFile stays null, and this is reported as an invalid Excel
            // file on the upload form.
            if (uFile == null) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            _spProjIF.createOrUpdateSpManpowerRequirementByExcel(company, user, spProjBase, parentObjKey, uFile.getFile(),
                    extraDoneMessageList);
        } catch (ValidationException ve) {
            uploadExcelProjSpManpowerRequirement(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } finally {
            FileUtil.deleteFile(uFile);
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont,
                _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.update_or_add_sp_mr"), extraDoneMessageList));
        // The continue button carries objKey back, so the user returns to the same parent list.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, "objKey", "" + fs.getInt("objKey", project.getProjObjKey()));
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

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

		if (!pp.canManage()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot import excel to create budget"
					+ pp.getProjObjKey());
		}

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
		} finally {
			FileUtil.deleteFile(uFile);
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

    /**
 * Servlet actions for SP projects: quick editing and ordering of manpower requirements,
 * subprojects and working progress.
 */

  /**
   * Enforces access for SP budget commands. The company must have the sci project module, whatever
   * the command. The list command also needs browse rights and the add, edit, order and archive
   * commands need work rights.
   */
  private void blockiolation(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    String cmd = TMWMUtil.getProcessCommand(cont);
    FormSetting fs = TMWMUtil.getFormSetting(cont);
    // A FormSetting already stored in the context is reused. Otherwise one is built from the
    // request, so computeProjectPath always receives a non-null form.
    boolean forwardsFs = (fs != null);
    if (!forwardsFs) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);

    if (!(company.hasSciProjModule())) {
      throw new AccessViolationServerException("License has no sci module!");
    }

    if (cmd.equals("p_view_sp_budget_list")) {
      if (!(pp.canBrowse())) {
        throw new AccessViolationServerException("User(=" + user.getUserID() + ") cannot access project(="
          + pp.getProjObjKey() + ") via command(=" + cmd + ")");
      }
    } else if (cmd.equals("p_add_sp_budget") || cmd.equals("p_do_add_sp_budget")
        || cmd.equals("p_quick_edit_sp_budget") || cmd.equals("p_do_quick_edit_sp_budget")
        || cmd.equals("p_define_sp_budget_order") || cmd.equals("p_do_define_sp_budget_order")
        || cmd.equals("p_set_sp_budget_archived")) {
      if (!(pp.canWork())) {
        throw new AccessViolationServerException("User(=" + user.getUserID() + ") cannot access project(="
          + pp.getProjObjKey() + ") via command(=" + cmd + ")");
      }
    }

  }

  /**
   * Prepares the quick edit page for the manpower requirements whose keys arrive comma-separated
   * in "taskmove". isIgnoreDefaultData is true when redisplaying after a failed submit, so the
   * user's input in fs is not overwritten by stored values.
   */
  public void quickEditProjSpManpowerRequirement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();

    ValidationException ve = new ValidationException();

    List<SpManpowerRequirement> selectedPointList =
      _spProjIF.getSpManpowerRequirementsByManpowerKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

    if (!isIgnoreDefaultData) {
      for (SpManpowerRequirement spMr : selectedPointList) {
        // Each record writes its fields with a suffix of its key, e.g. key 12 gives fields ending
        // in "_12", so many records share one form.
        spMr.toFormSetting(fs, String.format("_%s", spMr.getManpowerKey()));
      }
    }

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_mr")));
    }

    // With nothing selected, the list page is shown with the message instead of the edit page.
    if (ve.hasMessage()) {
      viewProjSpManpowerRequirementList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_quick_edit_sp_mr");
  }

  /**
   * Saves all edited requirements from one request. On a validation failure the edit page is
   * rebuilt from the submitted form with isIgnoreDefaultData set, so the entered values stay.
   * Other server errors are logged and rethrown.
   */
  public void doQuickEditProjSpManpowerRequirement(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();
    String menuTag = "p_view_sp_mr_list";
    List<String> extraDoneMessageList = new ArrayList<String>();

    try {
      // Splits the request form into one FormSetting per record. Notes added to
      // extraDoneMessageList are appended to the done message.
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fs, project.getProjBase(), projVersion, extraDoneMessageList);

      _spProjIF.batchUpdateSpManpowerRequirement(company, user, allFsList);
    } catch (ValidationException ve) {
      quickEditProjSpManpowerRequirement(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Manpower Requirement failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.edit_sp_mr"), extraDoneMessageList));
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  public void quickEditProjSpSubproj(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpSubproject> selectedPointList =
      _spProjIF.getSpSubprojsBySubprojectKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

    if (!isIgnoreDefaultData) {
      for (SpSubproject spSubproj : selectedPointList) {
        spSubproj.toFormSetting(fs, String.format("_%s", spSubproj.getSubprojectKey()));
      }
    }

    // The subproject edit page also needs the project's labor budget tasks for the path version.
    List<TaskBase> laborBudgetTaskList = _spProjIF.getAllLaborBudgetTask(project, projVersion);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    cont.put("laborBudgetTaskList", laborBudgetTaskList);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj")));
    }

    if (ve.hasMessage()) {
      viewProjSpSubprojList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_quick_edit_sp_subproj");
  }

  /**
   * Same flow as the manpower requirement save. The done message here is passed as a resource key.
   */
  public void doQuickEditProjSpSubproj(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();

    String menuTag = "p_view_sp_subproj_list";

    try {
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpSubprojFormSetting(user, fs);
      _spProjIF.batchUpdateSpSubproj(company, user, project, projVersion, allFsList);
    } catch (ValidationException ve) {
      quickEditProjSpSubproj(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Subproj failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_subproj");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Builds the quick edit page for working progress under one phase report. Invalid report
   * parameters throw rather than returning to a list.
   */
  public void quickEditProjSpWorkingProgress(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();

    // The report must belong to the latest formal SP version and be editable. A missing reportKey
    // is read as -1.
    SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
    int reportKey = fs.getInt("reportKey", -1);
    SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if ((spPhaseReport == null) || !(spPhaseReport.isEditable())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }
    // The page shows the report's project at the report's current version, not the project on the
    // path. That project must also be an SP project.
    Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
      spPhaseReport.getCurrentVersion());
    if ((spPhaseReportProj == null) || !(spPhaseReportProj.getProjBase().isSPProject())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }

    ValidationException ve = new ValidationException();

    String menuTag = "p_view_sp_wp_phasereport_list";

    Map<Integer, WorkPackage> allSpecWorkPackageMap =
      topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(spPhaseReportProj, user, false, false, false, true));
    Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);

    Map<Integer, SpWorkingProgress> spWpObjKeyMap = _spProjIF.getSpWorkingProgressMapByObjKey(_spProjIF.
      getAllSpWorkingProgressByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey()));

    Map<Integer, List<WorkPackage>> level2SpWpDescendingChainObjKeyMap =
      topicIF.getWorkPackageDescendingChainMapByObjKey(spPhaseReportProj, user, false, 2, false, false, false, true);

    List<WorkPackage> selectedPointList = new ArrayList<WorkPackage>();

    // Tokens are parsed one by one, and any failure is logged and skipped, so one bad token does
    // not stop the rest. Keys that match no spec work package are dropped without a message.
    for (Object selectedKey : CtuUtil.makeTokens(fs.getValue("taskmove"), ",")) {
      try {
        WorkPackage selectedWp = allSpecWorkPackageMap.get(Integer.parseInt((String) selectedKey));
        if (selectedWp == null) {
          continue;
        }
        selectedPointList.add(selectedWp);

        if (!isIgnoreDefaultData) {
          // Progress is looked up by work package key, but its form fields are suffixed with the
          // progress record's own obj key.
          SpWorkingProgress spWp = spWpObjKeyMap.get(selectedWp.getWorkPackageKey());
          if (spWp != null) {
            spWp.toFormSetting(fs, String.format("_%s", spWp.getObjKey()));
          }
        }

        // The level-2 descendants of a selected work package are appended right after it, so the
        // list keeps each parent followed by its chain.
        List<WorkPackage> childWpDescendingChainList = null;
        if ((childWpDescendingChainList = level2SpWpDescendingChainObjKeyMap.get(selectedWp.getWorkPackageKey())) != null) {
          for (WorkPackage childWp : childWpDescendingChainList) {
            selectedPointList.add(childWp);

            if (!isIgnoreDefaultData) {
              SpWorkingProgress childSpWp = spWpObjKeyMap.get(childWp.getWorkPackageKey());
              if (childSpWp != null) {
                childSpWp.toFormSetting(fs, String.format("_%s", childSpWp.getObjKey()));
              }
            }
          }
        }
      } catch (Exception e) {
        _cat.warn("Quick Edit Proj Sp Working Progress failed!", e);
      }
    }

    cont.put("ViewProject", spPhaseReportProj);
    cont.put("allSeqNoMap", allSeqNoMap);
    cont.put("selectedPointList", selectedPointList);

    // No null check is needed because the list is built locally.
    if (selectedPointList.size() == 0) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_wp")));
    }

    if (ve.hasMessage()) {
      viewProjSpWorkingProgressPhaseReport(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_wp");
  }

  public void doQuickEditProjSpWorkingProgress(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    // The path project must be an SP project. Its latest version is loaded and its base is cast to
    // SPProjectBase.
    if (!(project.getProjBase().isSPProject())) {
      throw new InvalidParameterServerException("invalid projObjKey! " + project.getProjObjKey());
    }
    Project latestFormalSpProj = projectIF.getProject(company, project.getProjObjKey(),
      project.getProjBase().getLatestVersion());
    SPProjectBase latestFormalSpProjBase = (SPProjectBase) (latestFormalSpProj.getProjBase());

    int reportKey = fs.getInt("reportKey", -1);
    SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if ((spPhaseReport == null) || !(spPhaseReport.isEditable())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }
    Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
      spPhaseReport.getCurrentVersion());

    String menuTag = "p_view_sp_wp_phasereport_list";
    // The done button returns to the same report, e.g. reportKey 7 gives
    // "p_view_sp_wp_phasereport?reportKey=7".
    String doneCmd = "p_view_sp_wp_phasereport?reportKey=" + reportKey;

    try {
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpWorkingProgressFormSetting(user, fs);

      Collection<Integer> resultWpKeyList = _spProjIF.batchUpdateSpWorkingProgress(company, user,
        spPhaseReportProj, allFsList, spPhaseReport);

      // Only formal reports feed back into the project. Schedule and percent completion are reset
      // for the updated work packages first, then performance is refreshed from cleared caches,
      // then task schedules are aggregated.
      if (spPhaseReport.isFormal()) {

        _spProjIF.resetSpWorkingProgressScheduleAndPercentCompletion(company, user,
          latestFormalSpProj, resultWpKeyList);
        ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, latestFormalSpProj.getProjObjKey());

        ganttIF.aggregateTaskScheduleInfo(company, latestFormalSpProj.getProjBase());
      }
      // Both caches are dropped for formal and non-formal reports alike, so later reads reload the
      // project.
      projectIF.removeCachedProject(company.getCompanyKey(), latestFormalSpProj.getProjObjKey());
      pp.resetCachedProject(cont, session);
    } catch (ValidationException ve) {
      quickEditProjSpWorkingProgress(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Working Progress failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_wp");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Loads every manpower requirement under the path's object at the path version for reordering.
   * An empty result sends the user to the list with a message passed as a resource key, not as
   * formatted text.
   */
  public void defineProjSpManpowerRequirementOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int selectedPoint = pp.getObjKey();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpManpowerRequirement> selectedPointList =
      _spProjIF.getAllSpManpowerRequirementByParentKey(project.getProjObjKey(), selectedPoint, projVersion, true);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage("msg.validation.at_least_define_order_sp_mr");
    } else if (!isIgnoreDefaultData) {
      for (SpManpowerRequirement spMr : selectedPointList) {
        spMr.toFormSetting(fs, String.format("_%s", spMr.getManpowerKey()));
      }
    }

    if (ve.hasMessage()) {
      viewProjSpManpowerRequirementList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_define_sp_mr_order");
  }

  public void doDefineProjSpManpowerRequirementOrder(WebContext cont)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    // Only the call's effects matter; the returned path is not used.
    ProjectPath.getCachedProjectPath(cont, session, true);

    String menuTag = "p_view_sp_mr_list";

    try {
      // The new sequence is read entirely from the request form.
      _spProjIF.defineSpManpowerRequirementSequence(user, fs);
    } catch (ValidationException ve) {
      defineProjSpManpowerRequirementOrder(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Define Proj Sp Manpower Requirement Order failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Same flow as the manpower requirement ordering, applied to subprojects keyed by subproject
   * key.
   */
  public void defineProjSpSubprojOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int selectedPoint = pp.getObjKey();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpSubproject> selectedPointList =
      _spProjIF.getAllSpSubprojByParentKey(project.getProjObjKey(), selectedPoint, projVersion, true);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage("msg.validation.at_least_define_order_sp_subproj");
    } else if (!isIgnoreDefaultData) {
      for (SpSubproject spSubproj : selectedPointList) {
        spSubproj.toFormSetting(fs, String.format("_%s", spSubproj.getSubprojectKey()));
      }
    }

    if (ve.hasMessage()) {
      viewProjSpSubprojList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_define_sp_subproj_order");
  }

  public void doDefineProjSpSubprojOrder(WebContext cont)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, session, true);

    String menuTag = "p_view_sp_subproj_list";

    try {
      _spProjIF.defineSpSubprojSequence(user, fs);
    } catch (ValidationException ve) {
      defineProjSpSubprojOrder(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Define Proj Sp Subproj Order failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

	private void prepareCommonContext4SpBudget(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException {
		String cmd = TMWMUtil.getProcessCommand(cont);
		SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(pp.getProject().getProjBase(), pp.getProjVersion());

		// The two ifs nest without braces, so the list view skips this check and still renders
		// when SpBudget is not enabled. Every other command throws unless the valuate type enables
		// it.
		if (!cmd.equals("p_view_sp_budget_list"))
		if (!_spProjIF.isSpBudgetEnabled(spProjBase))
			throw new AccessViolationServerException("SpProj(="  + pp.getProjObjKey() + ") has invalid valuateType(=" +
				spProjBase.getValuateType() + "), so SpBudget is not enabled!");

		// Callers read "SpProjBase" back from the context right after this call, so that key must
		// not change.
		cont.put("budget_api", _spProjIF);
		cont.put("SpProjBase", spProjBase);
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
	}

	private void viewProjSpBudgetList(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// Without objKey the path falls back to the project view.
		if (!fs.containsKey("objKey")) pp.toProjectView();
		int objKey = computeTreeInfo(cont, pp, fs);
		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");
		int version = spProjBase.getVersion();
		// When the form has no objKey, the list is for the path's own object. isProjLevel is true
		// only when that object is the project itself.
		int parentObjKey = fs.getInt("objKey", pp.getObjKey());
		boolean isProjLevel = parentObjKey == spProjBase.getProjObjKey();

		TaskBase task = pp.getProject().getTaskByTaskObjKey(objKey);
		// Pseudo budgets are created for a task only when it is a direct child of the project. A
		// deeper task gets none. When objKey matches no task, they are created at project level.
		if (task != null) {
			if (task.getParentObjKey() == spProjBase.getProjObjKey())
			_spProjIF.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(),
				task.getTaskObjKey(), version);
		} else
			_spProjIF.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(),
				spProjBase.getProjObjKey(), version);

		List<Integer> rootSubjects = SPProjIFImpl.getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
		List<Integer> taxRootSubjects = SPProjIFImpl.getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());

		// A missing preference object means archived budgets stay hidden.
		boolean isShowArchived = dp != null && dp.getSpBudgetShowArchived();
		Map<Integer, List<SpBudget>> rootSubjectM2Budgets = _spProjIF.getRootSubjectM2SpBudgetBySpProj(null, spProjBase,
			parentObjKey, isShowArchived);
		List<SpBudget> budgets = new ArrayList();
        List<SpBudget> nonArchivedBudgets = new ArrayList();
		// Budgets are gathered in the order of rootSubjects. Entries whose root subject is not in
		// that list, such as pseudo subjects, never reach budget_list.
		for (int rootSubject: rootSubjects)
		if (rootSubjectM2Budgets.containsKey(rootSubject))
		for (SpBudget budget: rootSubjectM2Budgets.get(rootSubject)) {
			budgets.add(budget);
            if(!budget.isArchived())
                nonArchivedBudgets.add(budget);
        }

		// This is a separate lookup at project level that never includes archived budgets,
		// whatever parentObjKey is. The fund comparisons below always use the project-level
		// budget.
		Map<Integer, List<SpBudget>> rootSubjectBudgets = _spProjIF.getRootSubjectM2SpBudgetBySpProj(null, spProjBase,
			pp.getProjObjKey(), false);
		SpBudget psBudget4Proj = null;
		// If key -10 is absent, null is passed to the equals* calls below. If it is present, only
		// the first budget in its list is used.
		if (rootSubjectBudgets.containsKey(-10)) {
			psBudget4Proj = rootSubjectBudgets.get(-10).get(0);
		}

		// Logs cover every listed budget, including archived ones when shown, and are merged into
		// one sorted list.
		List<SpModLog> budgetModLog = new ArrayList();
		for (SpBudget budget: budgets)
			budgetModLog.addAll(_spProjIF.getSpModLogs(budget.getBudgetKey()));
		Collections.sort(budgetModLog, new SpModLogComparator());

		// Commissioned cost is read for objKey from the tree, not for parentObjKey.
		List<SpSubproject> commissionedCostList = _spProjIF.getAllSpSubprojByParentKey(spProjBase.getProjObjKey(),
			objKey, version, false);
		showProjSpSubprojCommissionedCost(cont, commissionedCostList);

		Map<String, Object> info = new HashMap();
		info.put("root_subject_list", rootSubjects);
		info.put("tax_root_subject_list", taxRootSubjects);
		info.put("root_subject_m2_budget_list", rootSubjectM2Budgets);
		info.put("budget_list", budgets);
        info.put("non_archived_budget_list", nonArchivedBudgets);
		info.put("gov_fund_of_sp_proj", _spProjIF.getSpProjGovFund4Budget(spProjBase));
		info.put("owned_fund_of_sp_proj", _spProjIF.getSpProjOwnedFund4Budget(spProjBase));
		info.put("fund_sum_of_sp_proj", _spProjIF.getSpProjFundSum4Budget(spProjBase));
		info.put("equals_gov_fund_of_sp_proj", _spProjIF.equalsGovFund(spProjBase, psBudget4Proj));
		info.put("equals_owned_fund_of_sp_proj", _spProjIF.equalsOwnedFund(spProjBase, psBudget4Proj));
		info.put("equals_fund_sum_of_sp_proj", _spProjIF.equalsFundSum(spProjBase, psBudget4Proj));
		info.put("budget_mod_log_list", budgetModLog);

		cont.put("Info", info);
		cont.put("isProjLevel", isProjLevel);
		cont.put("budget_api", _spProjIF);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_view_sp_budget_list");
	}

	private void addSpBudgets(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		prepareCommonContext4SpBudget(cont, pp, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_add_sp_budget");
	}

	private void doAddSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.createSpBudgets(company, user, spProjBase, fs, false);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_add_sp_budget");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.add_sp_budget");
		// Continue returns to the list of the submitted objKey, or to the project when there is
		// none.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("objKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	private void editSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");
		int parentObjKey = fs.getInt("parentObjKey", spProjBase.getProjObjKey());

		// doEditSpBudgets stores the submitted form on the context in
		// prepareCommonContext4SpBudget before forwarding here. A non-null fs is therefore
		// rejected input, and it is shown as is instead of being reloaded from stored budgets.
		if (!forwardsFs) {
			Set<Integer> budgetKeys = new LinkedHashSet();
			Set<Integer> pseudoBudgetKeys = new LinkedHashSet();
			if (fs.containsKey("budget_key")) {
				Map<Integer, SpBudget> keyM2Budget = _spProjIF.getKeyM2SpBudget(null,
					spProjBase.getProjObjKey(), spProjBase.getVersion());
				// Non-numeric tokens and keys not in this project version are dropped silently.
				// The LinkedHashSet collapses duplicates and keeps the submitted order.
				for (String keyStr: CtuUtil.makeTokens(fs.getValue("budget_key"), ","))
				try {
					int budgetKey = Integer.parseInt(keyStr);
					if (keyM2Budget.containsKey(budgetKey)) {
						SpBudget budget = keyM2Budget.get(budgetKey);
						// When several budgets are selected, the last valid one's parent wins.
						// That parent decides isProjLevel below.
						parentObjKey = budget.getParentObjKey();
						String fsNameSuffix = "_" + budgetKey;
						// Each budget's fields go into fs under its own "_<budgetKey>" suffix, so
						// one form can carry many budgets.
						budget.toFormSetting(fs, fsNameSuffix);
						if (SPProjIFImpl.isPseudoRootBudgetSubject(budget.getRootSubject())) {
							pseudoBudgetKeys.add(budget.getBudgetKey());
							fs.put("pseudo_budget_name" + fsNameSuffix, rb.getString(
								"wm.label.sp_budget.subject." + budget.getRootSubject()));
						} else
							budgetKeys.add(budgetKey);
					}
				} catch (NumberFormatException nfe) { }
			}

			// If no token resolved to a known budget, the user goes back to the list with a
			// message.
			if (budgetKeys.isEmpty() && pseudoBudgetKeys.isEmpty()) {
				ValidationException ve = new ValidationException();
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
					rb.getString("wm.label.sp_budget")));
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "p_view_sp_budget_list");
				return;
			}
			// The raw comma-separated values are replaced by the validated keys. Pseudo and
			// regular keys are split so the edit page can treat them apart.
			fs.remove("budget_key");
			fs.remove("pseudo_budget_key");
			fs.putMultiValues("budget_key", budgetKeys);
			fs.putMultiValues("pseudo_budget_key", pseudoBudgetKeys);

			SpBudget commissionedBudget = _spProjIF.getSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), spProjBase.getProjObjKey(), spProjBase.getVersion());
			// "0" marks that the project has no commissioned labor budget.
			fs.put("commissioned_labor_budget_key", commissionedBudget == null ? "0" :
				commissionedBudget.getBudgetKey() + "");
		}
		boolean isProjLevel = parentObjKey == spProjBase.getProjObjKey();

		cont.put("parentObjKey", parentObjKey);
		cont.put("isProjLevel", isProjLevel);

		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_quick_edit_sp_budget");
	}

	private void doEditSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.updateSpBudgets(company, user, spProjBase, fs, false);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_quick_edit_sp_budget");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.edit_sp_budget");
		// Continue returns to the parent the edit form was opened for.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("parentObjKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	private void defineSpBudgetOrder(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		// Only project-level, non-archived budgets take part in ordering.
		Map<Integer, List<SpBudget>> rootSubjectM2Budgets = _spProjIF.getRootSubjectM2NonArchivedSpBudgetBySpProj(null,
			spProjBase, spProjBase.getProjObjKey());
		List<Integer> rootSubjects = SPProjIFImpl.getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());

		// Seeding is skipped when the form was forwarded back, so the order the user entered
		// survives a failed save.
		if (!forwardsFs) {
			for (int rootSubject: rootSubjects)
			if (rootSubjectM2Budgets.containsKey(rootSubject)) {
				// Numbering restarts at 1 for each root subject. Two budgets under one subject and
				// three under the next get 1, 2 and 1, 2, 3.
				int seqNo = 1;
				for (SpBudget budget: rootSubjectM2Budgets.get(rootSubject))
					fs.put("seq_no_" + budget.getBudgetKey(), seqNo++ + "");
			}
		}

		cont.put("RootSubjectM2BudgetList", rootSubjectM2Budgets);
		cont.put("RootSubjectList", rootSubjects);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_define_sp_budget_order");
	}

	private void doDefineSpBudgetOrder(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.defineSpBudgetsSeq(user, spProjBase, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_define_sp_budget_order");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	private void setSpBudgetArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		Set<Integer> budgetKeys = new LinkedHashSet();
		// Invalid tokens are ignored and duplicates collapse. If no key remains, nothing is
		// archived.
		for (String keyStr: CtuUtil.makeTokens(fs.getValue("budget_key"), ","))
		try {
			budgetKeys.add(Integer.parseInt(keyStr));
		} catch (NumberFormatException nfe) { }

		if (budgetKeys.isEmpty()) {
			ValidationException ve = new ValidationException();
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
				rb.getString("wm.label.sp_budget")));
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_view_sp_budget_list");
			return;
		}

		// Archiving runs first, so the subproject flag is reset from the budgets as they stand
		// after archiving.
		_spProjIF.archiveSpBudgets(company, user, spProjBase, budgetKeys);
		_spProjIF.resetSpProjSubprojFlag(null, company, spProjBase);

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.archive_sp_budget");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("objKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	/**
	 * A null fs is replaced by one built from the request.
	 */
	public void viewProjSpWorkingProgressPhaseReportList (WebContext cont, FormSetting fs) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// This page always works at project level, whatever object the path pointed to.
		pp.toProjectView();
		Project project = pp.getProject();

		// Reports and beans are computed against the latest formal version of the project.
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		List<SpPhaseReport> spPhaseReports = _spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase,
			true, true, true);
		List<SpWorkingProgressPhaseReportBean> spWpPhaseReportBeanList = new ArrayList();

		SpWorkingProgressPhaseReportBean previousSpWpPhaseReportBean = null;

		List<Integer> reportKeys = new ArrayList();

		for (SpPhaseReport spPhaseReport: spPhaseReports) {
			reportKeys.add(spPhaseReport.getReportKey());

			SpWorkingProgressPhaseReportBean spWpPhaseReportBean = null;

			// Only formal reports chain. Each formal bean is built from the previous formal bean,
			// while non-formal reports get null and do not advance the chain. For F1, draft D, F2,
			// the bean for F2 is built from F1's bean.
			if(spPhaseReport.isFormal()) {
				spWpPhaseReportBean = _spProjIF.makeSpWorkingProgressPhaseReportBean(company
					, user, spPhaseReport, latestFormalSpProjBase, previousSpWpPhaseReportBean);

				previousSpWpPhaseReportBean = spWpPhaseReportBean;
			}else
				spWpPhaseReportBean = _spProjIF.makeSpWorkingProgressPhaseReportBean(company
					, user, spPhaseReport, latestFormalSpProjBase, null);

			spWpPhaseReportBeanList.add(spWpPhaseReportBean);
		}

		// Archived report keys are added so the log list below covers archived reports as well as
		// active ones.
		List<SpPhaseReport> archivedReports = _spProjIF.getAllArchivedSpPhaseReportByProjKey(project.getProjObjKey());

		for (SpPhaseReport archivedReport : archivedReports) {
			reportKeys.add(archivedReport.getReportKey());
		}

		List<SpPhaseReport> allActiveSpPhaseReports = new ArrayList();
		for (SpPhaseReport spPhaseReport: spPhaseReports) {
			if (spPhaseReport.isStoredInDb()) // 只存資料庫存的資料
			allActiveSpPhaseReports.add(spPhaseReport);
		}
		// Archived reports follow the active ones in this list.
		allActiveSpPhaseReports.addAll(archivedReports);

		List<SpModLog> logs = _spProjIF.getSpModLogs(company.getCompanyKey(), reportKeys);
		Collections.sort(logs, new SpModLogComparator());

		cont.put("spPhaseReports", spPhaseReports);
		cont.put("allSpPhaseReports", allActiveSpPhaseReports);
		cont.put("spWpPhaseReportBeanList", spWpPhaseReportBeanList);
		cont.put("spProjBase", latestFormalSpProjBase);
		cont.put("spModLogs", logs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_view_sp_wp_phasereport_list");
	}

    /**
 * Web controller for special-project phase reports: listing, adding, signing and viewing them and
 * their attachments.
 */
	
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
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		int attachKey = fs.getInt("attach_key", -1);
		SpAttachment attachment = null;
		if ((attachKey > 0) && (attachment = _spProjIF.getSpAttachment(attachKey)) != null) {
			SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
			if (_spProjIF.getSpPhaseReport(latestFormalSpProjBase, attachment.getReportKey()) == null) {
				throw new InvalidParameterServerException("invalid reportKey! " + attachment.getReportKey());
			}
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
				if (attachObjKey <= 0 || (att = _spProjIF.getSpAttachment(attachObjKey)) == null
						|| att.getRootObjKey() != ProjectPath.getCachedProjectPath(cont, session, true).getProjObjKey())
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

    /*************************************************************************************
*
* SP project related option handler.
*
*************************************************************************************/

    //----
    // Methods
    //----
    /**
     * Default define Sp project Phase Report related Manpower Requirement Change Order.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isIgnoreDefaultData indicate ignore default value or not
     * @throws ServerException
     * @throws SkipTemplateException
     */
    public void defineProjSpManpowerRequirementChangeOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException, SkipTemplateException
    {
        final Company company=TMWMUtil.getCompany(cont);
        
        // A null form means a direct request. A non-null form means a re-display after a failed
        // submit, which carries the user's input.
        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        // Only editable reports from the latest formal SP base are accepted. The view method
        // checks existence only, so locked reports can still be viewed.
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        // The project is loaded at the report's current version so the work uses that version's
        // data. A null result or a non-SP project is rejected with the same error.
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        ValidationException ve=new ValidationException();
        String menuTag="p_view_sp_mrc_phasereport_list";
        List<SpManpowerRequirementChange> selectedPointList=_spProjIF.getAllSpManpowerRequirementChangeByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),true);
        
        cont.put("selectedPointList",selectedPointList);
        cont.put("ViewProject",spPhaseReportProj);

        // An empty or null change list is refused with a validation message, and the phase report
        // page is shown instead of the ordering page.
        if (selectedPointList==null || selectedPointList.size()==0)
        {
            ve.addMessage("msg.validation.at_least_define_order_sp_mrc");
        }
        else
        {
            // When the form is re-shown after a failed submit, isIgnoreDefaultData is true so the
            // user's submitted values stay and are not overwritten by the stored ones.
            if (!isIgnoreDefaultData)
            {
                for(SpManpowerRequirementChange spMrc : selectedPointList)
                {
                    // Each row's stored values go into the shared form under a suffix built from
                    // its manpower key, so rows do not collide; manpowerKey 12 fills fields ending
                    // in "_12".
                    spMrc.toFormSetting(fs,String.format("_%s",spMrc.getManpowerKey()));
                }
            }
        }

        if (ve.hasMessage())
        {
            viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            return;
        }
        
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,menuTag,"p_define_sp_mrc_order");
    }

    /**
     * Do define Sp project Phase Report related Manpower Requirement Change Order.
     * @param cont WebContext
     * @throws ServerException
     * @throws SkipTemplateException
     */
    public void doDefineProjSpManpowerRequirementChangeOrder(WebContext cont) throws ServerException, SkipTemplateException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        // The done button sends the user back to the phase report named by the request's
        // reportKey.
        String menuTag="p_view_sp_mrc_phasereport_list",doneCmd="p_view_sp_mrc_phasereport?reportKey="+reportKey;
        
        try
        {
            // A ValidationException leaves the user on the ordering page. Any other
            // ServerException is logged and rethrown.
            _spProjIF.defineSpManpowerRequirementChangeSequence(user,fs);
        }
        catch (ValidationException ve)
        {
            // The ordering page is rebuilt with isIgnoreDefaultData true so the rejected input
            // stays on screen next to the messages.
            defineProjSpManpowerRequirementChangeOrder(cont,fs,true);        
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            return;
        }
        catch (ServerException se)
        {
            _cat.warn("Do Define Proj Sp Manpower Requirement Change Order failed!",se);
            throw se;
        }
        
        TMWMUtil.setDoneMessage(cont,"msg.done.update_general");
        TMWMUtil.setDoneButton(cont,1,"button.continue",doneCmd,null,null);
        TMWMUtil.setDisplay(cont,null,menuTag,null);
    }

    /**
     * Select Sp project Phase Report related Manpower Requirement.
     * @param cont WebContext
     * @throws ServerException
     */
    public void selectProjSpManpowerRequirement(WebContext cont) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        FormSetting fs=new FormSetting(cont.getRequest());
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        // With no do_query in the request, the query runs on the first visit. Any value other than
        // "true" shows the form with no result list.
        if (!fs.containsKey("do_query"))
        {
            fs.put("do_query","true");
        }
        
        if (fs.getValue("do_query").equals("true"))
        {
            final String name=fs.getValue("name");
            final int officialRank=fs.getInt("official_rank",0);
            // The map is keyed by the original manpower key; the loop below uses it only to test
            // whether a requirement is already in the report.
            final Map<Integer, List<SpManpowerRequirementChange>> existedSpMrcOriginalObjKeyMap=_spProjIF.getSpManpowerRequirementChangeMapByOriginalObjKey(_spProjIF.getAllSpManpowerRequirementChangeByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),false));
            final List<SpManpowerRequirement> allSpMrList=_spProjIF.getAllFormalSpManpowerRequirementByProjKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getCurrentVersion());
            final List<SpManpowerRequirement> resultList=new ArrayList();
            
            for(SpManpowerRequirement spMr : allSpMrList)
            {
                // A requirement is skipped if this report already has a change for it, so it
                // cannot be picked twice. The name filter is a case-insensitive substring match
                // ("eng" matches "Senior Engineer") and an empty name turns it off. An official
                // rank of 0 or less turns off the rank filter.
                if (existedSpMrcOriginalObjKeyMap.containsKey(spMr.getManpowerKey())
                    || (name.length()>0 && !spMr.getName().toUpperCase().contains(name.toUpperCase()))
                    || (officialRank>0 && officialRank!=spMr.getOfficialRank())
                    )
                {
                    continue;
                }
                
                resultList.add(spMr);
            }
            
            cont.put("resultList",resultList);
        }
        
        // Only the presence of "prt" matters; its value is ignored.
        cont.put("Printable",fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont,fs);        
        TMWMUtil.setDisplay(cont,null,"p_select_sp_mr","p_select_sp_mr");
    }

    /**
     * Batch add project original Sp Manpower Requirement.
     * @param cont WebContext
     * @throws ServerException
     */
    public void addProjOriginalSpManpowerRequirement(WebContext cont) throws ServerException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        List<String> manpowerKeyStrList=CtuUtil.makeTokens(fs.getValue("originalManpowerKey"),",");
        Set<Integer> manpowerKeyList=new HashSet();
        
        // Keys come from a comma-separated field. Tokens that are not numbers are dropped, and the
        // set removes duplicates, so "3,x,3,5" gives {3, 5}.
        for(String manpowerKeyStr : manpowerKeyStrList)
        {
            try
            {
                manpowerKeyList.add(Integer.parseInt(manpowerKeyStr));
            }
            catch (Exception e)
            {
                // skip keys that are not numbers
            }
        }

        try
        {
            _spProjIF.createOriginalSpManpowerRequirementChange(user,spPhaseReportProj.getProjBase(),spPhaseReport,manpowerKeyList);
        }
        catch (ServerException se)
        {
            // The failure is logged here and then rethrown, so the caller still receives it.
            _cat.warn("Add Proj Original Sp Manpower Requirement failed!",se);
            throw se;
        }
        
        // After creating, the phase report view is drawn from the same form, which still carries
        // reportKey.
        viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
    }

    /**
     * Show Phase Report overview of specified Sp Subproject Info.
     * @param cont WebContext
     * @throws ServerException
     */
    public void viewProjSpSubprojInfoPhaseReportList(WebContext cont) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        FormSetting fs=new FormSetting(cont.getRequest());

        // The view methods build the project path from the request. The edit and do methods use
        // the cached path instead.
        ProjectPath pp=projectIF.computeProjectPath(cont,session,fs,true);
        pp.toProjectView();

        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        final List<SpPhaseReport> allPhaseReportList=_spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,true);
        final List<SpSubprojectInfoPhaseReportBean> spSubprojInfoPhaseReportBeanList=new ArrayList();
        // Each bean is built against the one before it, so the order of the report list matters.
        // The first bean gets null.
        SpSubprojectInfoPhaseReportBean previousSpSubprojInfoPhaseReportBean=null;
        
        for(SpPhaseReport spPhaseReport : allPhaseReportList)
        {
            final SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean=_spProjIF.makeSpSubprojInfoPhaseReportBean(company,spPhaseReport,null,latestFormalSpProjBase,previousSpSubprojInfoPhaseReportBean);
            spSubprojInfoPhaseReportBeanList.add(spSubprojInfoPhaseReportBean);
            previousSpSubprojInfoPhaseReportBean=spSubprojInfoPhaseReportBean;
        }
        
        cont.put("spSubprojInfoPhaseReportBeanList",spSubprojInfoPhaseReportBeanList);
        cont.put("spProjBase",latestFormalSpProjBase);

        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_view_sp_subproj_info_phasereport_list");
    }

    /**
     * Show Sp Subproject Info in specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @throws ServerException
     */
    public void viewProjSpSubprojInfoPhaseReport(WebContext cont, FormSetting fs) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);

        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=projectIF.computeProjectPath(cont,session,fs,true);
        pp.toProjectView();

        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        DisplayPreferences dp=TMWMUtil.getDisplayPreferences(cont);
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        // Unlike the edit paths, a report that is not editable is still accepted here, because
        // this method only displays it.
        if (spPhaseReport==null)
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        cont.put("ViewProject",spPhaseReportProj);
        cont.put("spPhaseReport",spPhaseReport);
        
        ListSortInfo listSortInfo=SortUtil.makeSessionSpSubprojInfoSortInfo(cont,session);
        
        // A sort or page request reuses the list already held in the session sort info, so it is
        // not fetched again. Any other request reloads the list for this report and stores it
        // under reportKey.
        if (fs.containsKey("sort_sp_subproj_info") || fs.containsKey("page"))
        {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_subproj_info",-1));
            // If only one of the two parameters is sent, the other is set to -1.
            listSortInfo.setPageNum(fs.getInt("page",-1));
        }
        else
        {
            listSortInfo.setList(reportKey,_spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),dp.getSpSubprojInfoShowArchived()),0);
        }
        
        List<SpSubprojectInfo> resultSpSubprojInfoList=listSortInfo.getList();
        
        // No previous bean is passed here, unlike the overview list, which chains beans from one
        // report to the next.
        SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean=_spProjIF.makeSpSubprojInfoPhaseReportBean(company,spPhaseReport,resultSpSubprojInfoList,latestFormalSpProjBase,null);
        cont.put("spSubprojInfoPhaseReportBean",spSubprojInfoPhaseReportBean);
        
        final List<SpModLog> spSubprojInfoModLogList=new ArrayList();
        
        // Logs are gathered for every listed subproject and then sorted as one list, so entries
        // from different subprojects interleave in comparator order.
        for(SpSubprojectInfo spSubprojInfo : resultSpSubprojInfoList)
        {
            spSubprojInfoModLogList.addAll(_spProjIF.getSpModLogs(spSubprojInfo.getSubprojectKey()));
        }
        
        Collections.sort(spSubprojInfoModLogList,new SpModLogComparator());
        
        cont.put("spSubprojInfoModLogList",spSubprojInfoModLogList);

        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_view_sp_subproj_info_phasereport");
    }

    /**
     * Add / Edit Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isAddMode indicate Add mode or edit mode
     * @param isIgnoreDefaultData indicate ignore default data or not
     * @throws ServerException
     */
    public void editProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        
        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        if (!isAddMode)
        {
            // In edit mode the subproject keys come as a comma-separated list. Any key that cannot
            // be parsed or found is silently left out.
            List<String> subprojectKeyList=CtuUtil.makeTokens(fs.getValue("subprojectKey"),",");
            Map<String, SpSubprojectInfo> spSubprojInfoMapByObjKey=new HashMap();
            
            for(String subprojectKey : subprojectKeyList)
            {
                SpSubprojectInfo spSubprojInfo=null;
                
                try
                {
                    // A null lookup is turned into an exception so that unknown keys and
                    // unparseable keys are skipped by the same catch.
                    if ((spSubprojInfo=_spProjIF.getSpSubprojInfo(Integer.parseInt(subprojectKey)))==null)
                    {
                        throw new Exception();
                    }
                }
                catch (Exception e)
                {
                    continue;
                }
        
                // The map is keyed by the token as submitted, and that same token forms the field
                // suffix, so "07" gives fields ending in "_07" and the map key "07".
                spSubprojInfoMapByObjKey.put(subprojectKey,spSubprojInfo);
                
                if (!isIgnoreDefaultData)
                {
                    spSubprojInfo.toFormSetting(fs,"_"+subprojectKey);
                }
            }
        
            cont.put("spSubprojInfoMapByObjKey",spSubprojInfoMapByObjKey);
        }
        
        List<TaskBase> laborBudgetTaskList=_spProjIF.getAllLaborBudgetTask(spPhaseReportProj,spPhaseReport.getCurrentVersion());
        
        cont.put("ViewProject",project);
        cont.put("laborBudgetTaskList",laborBudgetTaskList);
        cont.put("isAddMode",isAddMode);
        cont.put("Printable",fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_edit_sp_subproj_info");
    }

    /**
     * Default Add Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isIgnoreDefaultData indicate ignore default data or not
     * @throws ServerException
     */
    public void addProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException
    {
        // In add mode the edit loop never runs, so isIgnoreDefaultData has no effect here.
        editProjSpSubprojInfo(cont,fs,true,isIgnoreDefaultData);
    }

    /**
     * Do Add Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @throws ServerException
     */
    public void doAddProjSpSubprojInfo(WebContext cont) throws ServerException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        final ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        final Project project=pp.getProject();
        final SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        // The done button goes back to the same phase report, using the key read from the stored
        // report.
        String menuTag="p_view_sp_subproj_info_phasereport_list",doneCmd="p_view_sp_subproj_info_phasereport?reportKey="+spPhaseReport.getReportKey();
        
        try
        {
            // The batch form is first split into one FormSetting per subproject. A
            // ValidationException from either step re-shows the add form with the user's input.
            final List<FormSetting> allFsList=_spProjIF.separateBatchUpdateSpSubprojInfoFormSetting(user,fs);
                
            _spProjIF.batchCreateSpSubprojInfo(user,spPhaseReportProj.getProjBase(),allFsList,spPhaseReport);
        }
        catch (ValidationException ve)
        {
            // Validation messages and the form are set after the add form is rebuilt so the page
            // shows them with the submitted values.
            addProjSpSubprojInfo(cont,fs,true);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            return;
        }
        catch (ServerException se)
        {
            // The failure is logged here and then rethrown, so the caller still receives it.
            _cat.warn("Do Add Proj Sp Subproj Info failed!",se);
            throw se;
        }
        
        TMWMUtil.setDoneMessage(cont,"msg.done.add_sp_subproj_info");
        TMWMUtil.setDoneButton(cont,1,"button.continue",doneCmd,null,null);
        TMWMUtil.setDisplay(cont,null,menuTag,null);
    }

	public void quickEditProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		List<SpSubprojectInfo> selectedPointList = _spProjIF.getSpSubprojInfosBySubprojectKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
		if (!isIgnoreDefaultData) {
		for (SpSubprojectInfo spSubprojInfo : selectedPointList) {
				spSubprojInfo.toFormSetting(fs, String.format("_%s", spSubprojInfo.getSubprojectKey()));
		}
		}

		// 取得所有專案人力任務
		List<TaskBase> laborBudgetTaskList = _spProjIF.getAllLaborBudgetTask(spPhaseReportProj, spPhaseReport.getCurrentVersion());
		// 將參數放入頁面context
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("laborBudgetTaskList", laborBudgetTaskList);

		if (selectedPointList == null || selectedPointList.size() == 0) {
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj_info")));
		}

		if (ve.hasMessage()) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_subproj_info");
	}

	public void doQuickEditProjSpSubprojInfo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpSubprojInfoFormSetting(user, fs);
			_spProjIF.batchUpdateSpSubprojInfo(company, user, spPhaseReportProj, allFsList);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			quickEditProjSpSubprojInfo(cont, fs, true);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Subproj Info failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_subproj_info");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void setProjSpSubprojInfoArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		// 檢核子計畫皆屬於此階段結報
		List<SpSubprojectInfo> reportSubprojInfoList = _spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey(), true);
		Set<String> reportSubprojectKeys = new HashSet<>();
		if (reportSubprojInfoList != null) {
			for (SpSubprojectInfo spSubprojInfo : reportSubprojInfoList) {
				reportSubprojectKeys.add(String.valueOf(spSubprojInfo.getSubprojectKey()));
			}
		}
		for (String subprojectKey : subprojectKeyList) {
			if (!reportSubprojectKeys.contains(subprojectKey)) {
				throw new InvalidParameterServerException("invalid subprojectKey! " + subprojectKey);
			}
		}

		try {
			ValidationException ve = new ValidationException();
			if (subprojectKeyList.size() == 0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj_info")));
			} else {
				_spProjIF.setSpSubprojInfoArchived(subprojectKeyList);
			}

			if (ve.hasMessage())
			 	throw ve;
		} catch (ValidationException ve) {
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Subproj Info Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_subproj_info_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void defineProjSpSubprojInfoOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		List<SpSubprojectInfo> selectedPointList = _spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey(), true);
		
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", spPhaseReportProj);

		if (selectedPointList != null && selectedPointList.size() != 0) {
		if (!isIgnoreDefaultData) {
			for (SpSubprojectInfo spSubprojInfo : selectedPointList) {
					spSubprojInfo.toFormSetting(fs, String.format("_%s", spSubprojInfo.getSubprojectKey()));
			}
			}
		} else {
			ve.addMessage("msg.validation.at_least_define_order_sp_subproj_info");
		}
		

		if (ve.hasMessage()) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_subproj_info_order");
	}

	public void doDefineProjSpSubprojInfoOrder(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		try {
			_spProjIF.defineSpSubprojInfoSequence(user, fs);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			defineProjSpSubprojInfoOrder(cont, fs, true);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Subproj Info Order failed! ", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjVersionList(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		// 取得該專案所有版本
		List<ProjVersion> allProjVersionList = _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey());
		int allProjVersionListSize = allProjVersionList.size();
		ProjVersion latestProjVersion = null;
		if(allProjVersionListSize > 0) {
			// 取最後一筆作為最新版本
			latestProjVersion = allProjVersionList.get(allProjVersionListSize - 1);
		}

		// 取得該專案所有版本之修改紀錄
		List<SpModLog> projVersionModLogList = new ArrayList<>();
		for (ProjVersion projVersion : allProjVersionList) {
			projVersionModLogList.addAll(_spProjIF.getSpModLogs(projVersion.getVersionKey()));
		}
		// 排序修改紀錄
		Collections.sort(projVersionModLogList, new SpModLogComparator());
		// 反轉版本清單順序
		Collections.reverse(allProjVersionList);
		cont.put("ViewProject", project);
		cont.put("allProjVersionList", allProjVersionList);
		cont.put("latestProjVersion", latestProjVersion);
		cont.put("projVersionModLogList", projVersionModLogList);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "p_view_proj_version_list", "p_view_proj_version_list");
	}

	public void addProjVersion(WebContext cont, FormSetting fs) throws ServerException {
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) && project.getProjBase().isSPProject()) {
		} else {
			throw new AccessViolationServerException("Add Proj Version failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
		}
		// 取得該專案所有版本
		List<ProjVersion> allProjVersionList = _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey());
		cont.put("allProjVersionList", allProjVersionList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj_version_list", "p_add_proj_version");
	}

	public void doAddProjVersion(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();

		if ((!pp.canManage() && user.getUserKey() != project.getProjBase().getProjOwnerKey()) || !project.getProjBase().isSPProject()) {
			throw new AccessViolationServerException("Do Add Proj Version failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
		}

		_spProjIF.computeSPProjectBase(project.getProjBase(), projVersion); 

		String menuTag = "p_view_proj_version_list";
		String doneCmd = "p_view_proj_version_list";

		try {
			ValidationException ve = new ValidationException();
			// 驗證欄位不為空
			BasicValidation.validateEmpty(fs, "select_version", rb.getString("wm.label.select_version"), false, ve);
			if (ve.hasMessage()) {
				throw ve;
			}
			
			projVersion = _spProjIF.createUnsignedSpProjVersion(company, project.getProjBase(), user, fs);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到專案版本,直接取之前的作爲表單的值
			addProjVersion(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Version failed! ", se);
			throw se;
		}

		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		pp = new ProjectPath(company, user, project.getProjObjKey());
		pp.setCurrentProjVersion(cont, session, projVersion);
		
		ProjectPath.cacheProjectPath(cont, session, pp);
		TMWMUtil.setDoneMessage(cont, "msg.done.add_proj_version");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void setProjVersionArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int version = fs.getInt("version", -1);
		ProjVersion projVersion = _spProjIF.getProjVersion(project.getProjObjKey(), version);
		// 檢核版本物件不為空且可封存
		if (projVersion == null || !projVersion.canArchived(project.getProjBase().getVersion(), project.getProjBase().getLatestVersion())) {
			throw new InvalidParameterServerException("invalid version! " + version);
		}

		String menuTag = "p_view_proj_version_list";
		String doneCmd = "p_view_proj_version_list";

		try {
			_spProjIF.setProjVersionArchived(company, user, projVersion);
		} catch (ServerException se) {
			_cat.warn("Set Proj Version Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_proj_version_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjSpResearchAchievementList(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// 轉到專案查看頁面
		pp.toProjectView();
		Project project = pp.getProject();

		// 將專案所有研發成果依成果種類分組
		Map<Integer, List<SpResearchAchievement>> allSpRaTypeMap = _spProjIF.getSpResearchAchievementMapByAchievementType(_spProjIF.getAllSpResearchAchievementByProjKey(project.getProjObjKey(), false));

		cont.put("allSpRaTypeMap", allSpRaTypeMap);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_view_sp_ra_list");
	}

    /**
 * Web actions for project-level sp research achievement, budget expenditure
 * and budget accumulation phase report screens: viewing, adding, quick editing,
 * archiving and ordering their records, and preparing the matching templates.
 */

    /**
     * Shows one achievement type's list for the project. Sorting and paging reuse the list kept in
     * the session, and the change logs of every listed record are merged into one list.
     */
    public void viewProjSpResearchAchievement(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) fs = new FormSetting(cont.getRequest());
        // View screens build the project path from the request. The follow-up actions below read
        // it with getCachedProjectPath instead.
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        int objType = fs.getInt("objType", -1);
        // A missing objType reads as -1 and is rejected. Only indexes into
        // SP_RESEARCH_ACHIEVEMENT_TYPE pass, and message and label keys are later built from this
        // number.
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
        ListSortInfo listSortInfo = SortUtil.makeSessionSpRaSortInfo(cont, session);
        // A sort or page request re-sorts or re-pages the list already held in the session without
        // reading the store. Any other request reloads the list, honouring the user's
        // show-archived preference.
        if (fs.containsKey("sort_sp_ra") || fs.containsKey("page")) {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_ra", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        } else {
            List<SpResearchAchievement> originalSpRaList = _spProjIF.getAllSpResearchAchievementByAchievementType(project.getProjObjKey(), objType, dp.getSpRaShowArchived());
            listSortInfo.setList(objType, originalSpRaList, 0);
        }
    	List<SpResearchAchievement> resultSpRaList = listSortInfo.getList();
    	List<SpModLog> spRaModLogList = new ArrayList<SpModLog>();
    	for (SpResearchAchievement spRa : resultSpRaList) {
    		spRaModLogList.addAll(_spProjIF.getSpModLogs(spRa.getAchievementKey()));
    	}
        // Logs are gathered per record, so they arrive grouped by record. Sorting with
        // SpModLogComparator merges them into one order across all records.
        Collections.sort(spRaModLogList, new SpModLogComparator());
        cont.put("ViewProject", project);
        cont.put("spRaModLogList", spRaModLogList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_view_sp_ra");
    }

    /**
     * Prepares the add form or the edit form for the records named in achievementKey. When
     * isIgnoreDefaultData is true, the stored values are not copied over what the form already
     * holds. The catch blocks pass true so a rejected submission keeps the user's input.
     */
    public void editProjSpResearchAchievement(
            WebContext cont,
            FormSetting fs,
            boolean isAddMode,
            boolean isIgnoreDefaultData)
    throws ServerException {
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
        if (!isAddMode) {
	        // achievementKey is a comma separated list of record keys. A token that is not a
	        // number, or that names no record, is skipped without a message. A repeated token maps
	        // to the same entry.
	        List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("achievementKey"), ",");
	        Map<String, SpResearchAchievement> spRaMapByObjKey = new HashMap<String, SpResearchAchievement>();
	        for (String achievementKey : achievementKeyList) {
	        	SpResearchAchievement spRa = null;
	        	try {
	        	    // Throwing on a null lookup sends a missing record down the same skip path as
	        	    // a parse failure.
	        	    if (null == (spRa = _spProjIF.getSpResearchAchievement(Integer.parseInt(achievementKey)))) throw new Exception();
				} catch (Exception e) {
					continue;
				}
		        spRaMapByObjKey.put(achievementKey, spRa);
		        if (!isIgnoreDefaultData) {
		        	// Each record's fields get the suffix "_" plus its key, for example "_42", so
		        	// several records can share one form without name clashes.
		        	spRa.toFormSetting(fs, "_" + achievementKey);
		        }
	        }
	        cont.put("spRaMapByObjKey", spRaMapByObjKey);
		}
        cont.put("ViewProject", project);
        cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_edit_sp_ra");
    }
    
    public void addProjSpResearchAchievement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
		editProjSpResearchAchievement(cont, fs, true, isIgnoreDefaultData);
    }

    public void doAddProjSpResearchAchievement(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		// Carrying objType in the done command makes Continue return to the list of the same type.
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    // The submitted form is split into one FormSetting per record before the batch create.
		    // A ValidationException from either step redisplays the add form.
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpResearchAchievementFormSetting(user, fs, objType);
		    _spProjIF.batchCreateSpResearchAchievement(user, project.getProjBase(), allFsList, objType);
		} catch (ValidationException ve) {
			// True keeps the submitted values on the redisplayed form.
			addProjSpResearchAchievement(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Sp Research Achievement failed!", se);
			throw se;
		}
		// The message key depends on the type, so objType 2 reads "msg.done.add_sp_ra_2", and each
		// valid type needs its own key.
		TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Opens the quick edit form for the records ticked in the list. The "taskmove" parameter
     * carries their keys, comma separated.
     */
    public void quickEditProjSpResearchAchievement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_ra_list";
        List<SpResearchAchievement> selectedPointList = _spProjIF.getSpResearchAchievementsByAchievementKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
        if (!isIgnoreDefaultData) {
        	for (SpResearchAchievement spRa : selectedPointList) {
        		spRa.toFormSetting(fs, String.format("_%s", spRa.getAchievementKey()));
        	}
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        // With nothing selected, the user goes back to the list screen with a message instead of
        // getting an empty edit form.
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ra_" + objType)));
        }
		if (ve.hasMessage()) {
			// The same fs still holds objType, so the list view can validate it and reload that
			// type.
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_ra");
    }
    
    public void doQuickEditProjSpResearchAchievement(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpResearchAchievementFormSetting(user, fs, objType);
		    _spProjIF.batchUpdateSpResearchAchievement(company, user, allFsList, objType);
		} catch (ValidationException ve) {
			// Redisplays the quick edit form with the submitted values rather than the stored
			// ones.
			quickEditProjSpResearchAchievement(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Research Achievement failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Archives the selected records of one type. An empty selection archives nothing and returns
     * to the list with a message.
     */
    public void setProjSpResearchAchievementArchived(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
		try {
			ValidationException ve = new ValidationException();
			if (achievementKeyList.size() == 0) {
		        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ra_" + objType)));
			} else {
			    _spProjIF.setSpResearchAchievementArchived(achievementKeyList);
			}
			// Throwing the collected messages reuses the catch block below, so both failure paths
			// redisplay the list the same way.
			if (ve.hasMessage()) throw ve;
		} catch (ValidationException ve) {
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Research Achievement Archived failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.validation.archive_success_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Opens the ordering form for every record of the type, archived ones included. If there are
     * none, the user returns to the list with a message.
     */
    public void defineProjSpResearchAchievementOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_ra_list";
        List<SpResearchAchievement> selectedPointList = _spProjIF.getAllSpResearchAchievementByAchievementType(project.getProjObjKey(), objType, true);
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        // This message is added as a key, not looked up in the resource bundle as the quick
	        // edit messages are.
	        ve.addMessage("msg.validation.at_least_define_order_sp_ra_" + objType);
        } else if (!isIgnoreDefaultData){
        	for (SpResearchAchievement spRa : selectedPointList) {
        		spRa.toFormSetting(fs, String.format("_%s", spRa.getAchievementKey()));
        	}
        }
		if (ve.hasMessage()) {
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_ra_order");
    }
    
    public void doDefineProjSpResearchAchievementOrder(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    _spProjIF.defineSpResearchAchievementSequence(user, fs);
		} catch (ValidationException ve) {
			// True keeps the order the user submitted on the redisplayed form.
			defineProjSpResearchAchievementOrder(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Research Achievement Order failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * Lists budget expenditures for the project's valuate type and merges their change logs into
     * one sorted list.
     */
    public void viewProjSpBudgetExpenditureList(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) fs = new FormSetting(cont.getRequest());
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        // The valuate type comes from the SP base computed for the project version held in the
        // path.
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), pp.getProjVersion());
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        int spValuateType = spProjBase.getValuateType();
        // Only positive valuate types are accepted. Zero or a negative value stops the screen with
        // an InvalidParameterServerException.
        if (!(spValuateType > 0)) {
            throw new InvalidParameterServerException("spValuateType: " + spValuateType);
        }
    	List<SpBudgetExpenditure> allSpBeTypeList = _spProjIF.getAllSpBudgetExpenditureByValuateType(project.getProjObjKey(), spValuateType, dp.getSpBeShowArchived());
        List<SpModLog> spBeModLogList = new ArrayList<SpModLog>();
    	for (SpBudgetExpenditure spBe : allSpBeTypeList) {
    		spBeModLogList.addAll(_spProjIF.getSpModLogs(spBe.getExpenditureKey()));
    	}
        Collections.sort(spBeModLogList, new SpModLogComparator());
        cont.put("ViewProject", project);
        cont.put("allSpBeTypeList", allSpBeTypeList);
        cont.put("spBeModLogList", spBeModLogList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_be_list", "p_view_sp_be_list");
    }
    
    /**
     * Budget expenditure counterpart of the research achievement quick edit, with the keys also
     * taken from "taskmove". It has no objType.
     */
    public void quickEditProjSpBudgetExpenditure(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_be_list";
        List<SpBudgetExpenditure> selectedPointList = _spProjIF.getSpBudgetExpendituresByExpenditureKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
        if (!isIgnoreDefaultData) {
        	for (SpBudgetExpenditure spBe : selectedPointList) {
        		spBe.toFormSetting(fs, String.format("_%s", spBe.getExpenditureKey()));
        	}
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        // With nothing selected, the user goes back to the expenditure list with a message.
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_be_service")));
        }
		if (ve.hasMessage()) {
			viewProjSpBudgetExpenditureList(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_be");
    }
    
    public void doQuickEditProjSpBudgetExpenditure(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
        String menuTag = "p_view_sp_be_list";
        String doneCmd = "p_view_sp_be_list";
		try {
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetExpenditureFormSetting(user, fs);
		    _spProjIF.batchUpdateSpBudgetExpenditure(company, user, allFsList);
		} catch (ValidationException ve) {
			// Redisplays the form with the submitted values after a validation failure.
			quickEditProjSpBudgetExpenditure(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Research Achievement failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_be_service");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * Builds one report bean per phase report of the latest formal SP base, keeping the report
     * order returned by the store.
     */
    public void viewProjSpBudgetAccumulationPhaseReportList(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        if (fs == null) fs = new FormSetting(cont.getRequest());
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<SpPhaseReport> allPhaseReportList = _spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, true, true);
    	List<SpBudgetAccumulationPhaseReportBean> spBaPhaseReportBeanList = new ArrayList<SpBudgetAccumulationPhaseReportBean>();
    	SpBudgetAccumulationPhaseReportBean spBaPhaseReportBean;
    	for (SpPhaseReport spPhaseReport : allPhaseReportList) {
    		// Each bean is built against the same latest formal base that the reports were loaded
    		// from.
    		spBaPhaseReportBean = _spProjIF.makeSpBudgetAccumulationPhaseReportBean(company, spPhaseReport, latestFormalSpProjBase);
    		spBaPhaseReportBeanList.add(spBaPhaseReportBean);
    	}
        cont.put("spBaPhaseReportBeanList", spBaPhaseReportBeanList);
        cont.put("spProjBase", latestFormalSpProjBase);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_view_sp_budget_accumulation_phasereport_list");
    }

    /**
 * Builds the pages for viewing and batch-editing the budget accumulation of one phase report.
 * Every entry point resolves the report against the latest formal SP project base, then works on
 * the project as it stood at that report's current version.
 */

	/*行政院補助經費計畫申請書作業(SP_BudgetAccumulation_PhaseReport)*/
    public void viewProjSpBudgetAccumulationPhaseReport(WebContext cont, FormSetting fs) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		// Callers such as the validation fallback in quickEditProjSpBudgetAccumulation pass their
		// own FormSetting, so submitted values carry into this page; otherwise it is rebuilt from
		// the request.
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		// 行政院補助經費計畫：取得目前修改作業的需求建置計畫
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", 0);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		// The version must exist and be an SP project, because the cast to SPProjectBase below
		// depends on isSPProject.
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		int projObjKey = spPhaseReportProj.getProjObjKey();
		int spValuateType = ((SPProjectBase) spPhaseReportProj.getProjBase()).getValuateType();

		int spReportCategory = fs.getInt("spReportCategory", -1);
		// 若是沒有明確指定要看哪一類別，則預設用需求建置計畫裡面設定的補助類別來判斷
		{
			// Only when the request has no spReportCategory at all is the category derived from
			// the valuate type. An explicit but invalid value is kept and rejected by the check
			// below.
			if (!fs.containsKey("spReportCategory"))
				spReportCategory = _spProjIF.getSpReportCategoryBySpValuateType(spValuateType);
		}
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		if (spValuateType <= 0 || spReportCategory <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spValuateType: " + spValuateType + ", spReportCategory: "
					+ spReportCategory + ", accumulationType: " + accumulationType);
		}
		_spProjIF.validateSpValuateTypeAndSpReportCategory(spValuateType, spReportCategory);

		// 檢查是否有選定子功能點
		int parentObjKey = computeTreeInfo(cont, pp, fs);
		// Selecting the project root itself is treated as selecting no sub-point, so 0 means the
		// whole report in every branch below.
		if (parentObjKey == projObjKey)
			parentObjKey = 0;
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);
		

		// 取得功能點列表
		List<WorkPackage> specWorkPackageList = topicIF.getAllSpecWorkPackage(spPhaseReportProj, user, false,
				parentObjKey, false, false, true, true);
		cont.put("specWorkPackageList", specWorkPackageList);

		Map<Integer, String> allSeqNoMap = null;
		if("I".equals(accumulationType)) {			
			// 取得行政院序號-需求建置計劃編號
			allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
			cont.put("allSeqNoMap", allSeqNoMap);
		}
		
		List<SpBudgetAccumulation> resultSpBaList = new ArrayList<>(); // 用來計算 Table 資料用
		// 取得計畫對應的經費項目
		if (parentObjKey > 0) {
			// For "O", the whole report is loaded and only rows whose parent key is one of the
			// listed work packages are kept. For "I", the service filters by parent key directly.
			if ("O".equals(accumulationType)) {
				Map<Integer, List<SpBudgetAccumulation>> spBaParentKeyMap = _spProjIF.getSpBudgetAccumulationMapByParentKey(
						(_spProjIF.getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType,
								reportKey)));
				for (WorkPackage wp : specWorkPackageList) {
					List<SpBudgetAccumulation> childSpBaList = spBaParentKeyMap.get(wp.getWorkPackageKey());
					if (childSpBaList != null)
						resultSpBaList.addAll(childSpBaList);
				}
			} else if ("I".equals(accumulationType)){
				resultSpBaList = _spProjIF.getAllSpBudgetAccumulationByParentKey(projObjKey,
						accumulationType, reportKey, parentObjKey);
			}
		} else if (parentObjKey == 0) {
			resultSpBaList = _spProjIF.getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType, reportKey);
		}
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = null;
		/* 計算合計用 */
		SpBudgetAccumulation totalSpBa = null;
		if("O".equals(accumulationType)) {
			List<SpBudgetAccumulation> groupedSpBaList = _spProjIF.makeGroupedSpBudgetAccumulationSuborderAggregated(resultSpBaList, parentObjKey);
			spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(groupedSpBaList);
			totalSpBa = _spProjIF.makeSpBudgetAccumulationOrderListSubtotalSum(groupedSpBaList);
			SpBudgetAccumulation suborderSum = _spProjIF.makeSpBudgetAccumulationOrderListSuborderSum(groupedSpBaList);
			// Flags the template when the suborder sum and the subtotal sum of the grouped rows
			// differ.
			cont.put("isSpBaTotalEquals", _spProjIF.isSpBudgetAccumulationEquals(suborderSum, totalSpBa));
		}else if("I".equals(accumulationType)) { 
			SpBudgetAccumulation topicSpBa = _spProjIF.getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, parentObjKey);
			if(topicSpBa!=null) {				
				// The topic row has no children to add up, so its total column is simply its own
				// actual government fund.
				topicSpBa.setActualGovFundUntilTotal(topicSpBa.getActualGovFundUntil()); //計算表格中合計欄位用
				// The topic row is appended so it also appears in spBaObjKeyMap and its
				// modification logs are collected below.
				resultSpBaList.add(topicSpBa);
			}
			totalSpBa = topicSpBa;
			spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(resultSpBaList);
		}
		
		/* 政府機關經費基準 */
		List<SpBudgetSettlement> spBsList = null;
		// Category 5 gets no settlement table, and spBsList stays null, which also skips
		// settlement logs below.
		if("I".equals(accumulationType) && spReportCategory != 5) {
			
			List<SpBudgetSettlement> originalSpBsList = new ArrayList<>();
			// 取得計畫對應的政府機關經費基準
			if (parentObjKey > 0) {
				originalSpBsList = _spProjIF.getAllSpBudgetSettlementByParentKey(projObjKey, reportKey,
						parentObjKey, false);
			} else if (parentObjKey == 0) {
				originalSpBsList = _spProjIF.getAllSpBudgetSettlementByReportKey(null, projObjKey, reportKey,
						false);
			}
			
			spBsList = new ArrayList<>();
			
			Map<String, List<SpBudgetSettlement>> spBsTypeMap = _spProjIF.getSpBudgetSettlementMapByType(originalSpBsList);
			// 符合建議經費 的政府機關經費基準
			List<SpBudgetSettlement> spBsDeclareList = spBsTypeMap.get("D");
			// Each group's sum row goes before its detail rows. When a type has no rows, the map
			// gives null and only the sum row is added.
			SpBudgetSettlement spBsDeclareSum = _spProjIF.makeSpBudgetSettlementListSum(spBsDeclareList);
			spBsDeclareSum.setSummary(rb.getString("wm.label.sp_bs_item_group_D"));
			spBsList.add(spBsDeclareSum);
			if(spBsDeclareList != null ) spBsList.addAll(spBsDeclareList);
			// 符合實作經費 的政府機關經費基準
			List<SpBudgetSettlement> spBsActualList = spBsTypeMap.get("A");
			SpBudgetSettlement spBsActualSum = _spProjIF.makeSpBudgetSettlementListSum(spBsActualList);
			spBsActualSum.setSummary(rb.getString("wm.label.sp_bs_item_group_A"));
			spBsList.add(spBsActualSum);
			if(spBsActualList != null ) spBsList.addAll(spBsActualList);
			
			List<SpBudgetSettlement> spBsGroupSumList = new ArrayList<>();
			spBsGroupSumList.add(spBsDeclareSum);
			spBsGroupSumList.add(spBsActualSum);
			
			// The grand total is taken from the two group sums rather than from spBsList, which
			// already holds those sum rows and would count them twice.
			SpBudgetSettlement totalSpBs = _spProjIF.makeSpBudgetSettlementListSum(spBsGroupSumList);
			cont.put("spBsList", spBsList);
			cont.put("totalSpBs", totalSpBs);
		}
		// 取得補助-附加資訊
		SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF
				.getSpReportAdditionalAttrByReportKey(projObjKey, spReportCategory, reportKey);
		if (spReportAdditionalAttr != null) {
			spReportAdditionalAttr.toFormSetting(fs);
		}
		// 取得附件資訊
		if(parentObjKey==0) {
			List<SpAttachment> attachmentsList = _spProjIF.getSpAttachmentsByCriteria(projObjKey, spReportCategory, reportKey, parentObjKey, false);
			cont.put("attachmentsList", attachmentsList);
		}

		// 取得異動紀錄
		List<SpModLog> spBaModLogList = new ArrayList<SpModLog>();
		for (SpBudgetAccumulation spBa : resultSpBaList) {
			// Rows not stored in the database are skipped.
			if(spBa.isStoredInDb()) {
				spBaModLogList.addAll(_spProjIF.getSpModLogs(spBa.getBudgetAccumulationKey()));
			}
		}
		if( spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				spBaModLogList.addAll(_spProjIF.getSpModLogs(spBs.getBudgetSettlementKey()));
			}
		}
		// Logs from accumulations and settlements are merged, then sorted into one list.
		Collections.sort(spBaModLogList, new SpModLogComparator());

		cont.put("spReportCategory", spReportCategory);
		cont.put("accumulationType", accumulationType);
		cont.put("totalSpBa", totalSpBa);
		cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
		cont.put("spBaObjKeyMap", spBaObjKeyMap);
		cont.put("spBaModLogList", spBaModLogList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list",
				"p_view_sp_budget_accumulation_phasereport");
	}
	
	/**
	 * 快速修改行政院經費
	 */
    public void quickEditProjSpBudgetAccumulation(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    		throws ServerException, SkipTemplateException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		// 行政院補助經費計畫：取得目前修改作業的需求建置計畫
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		// 檢查是否有選定補助類別、reportKey、子功能點
		int spReportCategory = fs.getInt("spReportCategory", -1);
		int reportKey = fs.getInt("reportKey", 0);
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		if (spReportCategory <= 0 || reportKey <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spReportCategory: " + spReportCategory + 
					", reportKey: " + reportKey + ", accumulationType: " + accumulationType);
		}
		// 取得本次修改作業要更動的 "階段審查報告"
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		// Unlike the view, editing requires the report to be editable.
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		int parentObjKey = fs.getInt("parentObjKey", 0);

		// 取得所有功能點歷史記錄
		Map<Integer, TaskBase> allSpecWorkPackageMap = _taskIF.getTaskBaseMapByObjKey(spPhaseReportProj,0);
		// 取得需要編輯"政府經費基準細項"的功能點
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(
				_spProjIF.getAllSpBudgetAccumulationByParentKey(
					spPhaseReportProj.getProjObjKey(), accumulationType, reportKey, parentObjKey));
		
		Map<Integer, String> allSeqNoMap = null;
		if("I".equals(accumulationType)) {
			// 取得行政院序號-需求建置計劃編號
			allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
			cont.put("allSeqNoMap", allSeqNoMap);
		}

		List<Object> selectedPointList = new ArrayList<>();
		List<Integer> reportAdditionalAttrRefNoList = new ArrayList<>();
		// taskmove is a comma-separated key list. Any token whose handling throws, including a
		// non-numeric one, is skipped without a message.
		for (String selectedKey : CtuUtil.makeTokens(fs.getValue("taskmove"), ",")) {
			try {
				int spBaObjKey = Integer.parseInt(selectedKey);
				// Keys of -10000 or lower refer to additional report items, not budget rows, and
				// skip the rest of the loop.
				if (spBaObjKey <= -10000) {
					// "附加項目"相關資訊
					reportAdditionalAttrRefNoList.add(spBaObjKey);
					continue;
				}
				
				// "O" keeps the raw key. "I" resolves it to a work package and silently drops keys
				// with no history entry.
				if ("O".equals(accumulationType)) {
					// 合併後的政府機關經費基準
					selectedPointList.add(spBaObjKey);
				} else if ("I".equals(accumulationType)) {
					// 實體映射的功能點
					TaskBase selectedWp = allSpecWorkPackageMap.get(spBaObjKey);
					if (selectedWp != null) {
						selectedPointList.add(selectedWp);
					}
				}

				// isIgnoreDefaultData is true when the form is redisplayed after a failed save, so
				// the user's submitted values are not overwritten by stored ones.
				if(!isIgnoreDefaultData) {
					// 現有款細項預設值
					SpBudgetAccumulation spBa = spBaObjKeyMap.get(spBaObjKey);
					if (spBa != null) {
						// A suffix keeps each row's fields apart, e.g. objKey 42 fills fields
						// ending in "_42".
						spBa.toFormSetting(fs, String.format("_%s", spBa.getObjKey()));
					}
				}
			} catch (Exception e) {
			}
		}

		if (!isIgnoreDefaultData) {
			// 現有"計畫附加項目"預設值
			SpReportAdditionalAttr spReportAdditionAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(spPhaseReportProj.getProjObjKey(),
					spReportCategory, reportKey);
			if (spReportAdditionAttr != null) {
				spReportAdditionAttr.toFormSetting(fs);
			}
		}

		cont.put("selectedPointList", selectedPointList);
		cont.put("accumulationType", accumulationType);
		cont.put("reportAdditionalAttrRefNoList", reportAdditionalAttrRefNoList);
		cont.put("spBaObjKeyMap", spBaObjKeyMap);
		cont.put("ViewProject", spPhaseReportProj);

		// 檢查是否選擇政府機關經費基準、附加項目
		if (selectedPointList.size() == 0 && reportAdditionalAttrRefNoList.size() == 0) {
			ve.addMessage(
					String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ba_item")));
		}

		if (ve.hasMessage()) {
			// With nothing selected, the report view is shown again. Messages are set after it has
			// filled the context.
			viewProjSpBudgetAccumulationPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_budget_accumulation");

	}
	
	/**
	 * 批次編輯或新增政府機關經費基準
	 */
	public void doQuickEditProjSpBudgetAccumulation(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		// 行政院補助經費計畫：取得進行批次更新政府機關經費基準的階段審查報告
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int spReportCategory = fs.getInt("spReportCategory", -1);
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		int reportKey = fs.getInt("reportKey", 0);
		if (spReportCategory <= 0 || reportKey <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spReportCategory: " + spReportCategory + 
					", reportKey: " + reportKey + ", accumulationType: " + accumulationType);
		}
		// 取得本次修改作業要更動的 "階段審查報告"
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		int parentObjKey = fs.getInt("parentObjKey", 0);
		
		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		// Returns to the same report, category and sub-point after saving.
		String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey=" + reportKey + 
				"&spReportCategory=" + spReportCategory + "&parentObjKey=" + parentObjKey;

		try {
			// Additional attributes are validated before any write, so a bad value stops the whole
			// save.
			_spProjIF.validateSpReportAdditionalAttr(user, fs);
			// Splitting the batch form can also raise a ValidationException. This happens before
			// the attribute and accumulation updates run.
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetAccumulationFormSetting(user, fs);
			_spProjIF.updateSpReportAdditionalAttr(user, spPhaseReportProj.getProjObjKey(),
					spReportCategory, reportKey, fs);
			_spProjIF.batchUpdateSpBudgetAccumulation(company, user, spPhaseReportProj, latestFormalSpProjBase, 
					accumulationType, reportKey, parentObjKey, allFsList);
		} catch (ValidationException ve) {
			// Redisplays the edit form with stored defaults ignored, keeping what the user
			// entered.
			quickEditProjSpBudgetAccumulation(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			// Logged here and rethrown so the caller still sees the failure.
			_cat.warn("Do Quick Edit Proj Sp Budget Accumulation failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ba");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}	
    
    /**
     * update SP Project Report Additional Attr.
     */
    public void updateProjSpReportAdditionalAttr(WebContext cont) throws ServerException, SkipTemplateException {
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);

        if (spReportCategory <= 0) {
            throw new InvalidParameterServerException();
        }

        String menuTag  = "p_update_sp_report_additional_attr";
        String doneCmd  = null;
        String doneParam= "";
        switch (spReportCategory) {
        case 2:
        case 3:
        case 4:
        case 5:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_budget_accumulation_phasereport";
            doneParam= "?reportKey="+reportKey+"&spReportCategory="+spReportCategory;
        	break;
        case 6:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_owned_vendor_fund_phasereport";
            doneParam= "?reportKey="+reportKey;
            break;
        case 7:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_owned_curriculum_fund_phasereport";
            doneParam= "?reportKey="+reportKey;
        	break;
        case 8:
            menuTag  = "p_view_sp_wp_phasereport_list";
            doneCmd  = "p_view_sp_wp_phasereport";
            doneParam= "?reportKey="+reportKey;
        	break;  
        }

        if (doneCmd != null && doneCmd.length() > 0) {
			if (fs.containsKey("updateIsIgnored") && !fs.containsKey("is_ignored_flag")) {
	            fs.put("is_ignored_flag", "N");
			}
        	
        	try {
        		_spProjIF.validateSpReportAdditionalAttr(user, fs);
                _spProjIF.updateSpReportAdditionalAttr(user, project.getProjObjKey(), spReportCategory, reportKey, fs);
            } catch (ValidationException ve) {
                rm.forwardRequest(cont, doneCmd);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);   
                return;
            }
            catch (ServerException se) {
                _cat.warn("Update Proj Sp Report Range Between failed!",se);
                throw se;
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd+doneParam, null, null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        else {
	        throw new InvalidParameterServerException();
        }
    }

    /**
     * edit SP Project BS.
     */
    public void editProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {        
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        if (!isAddMode) {
            List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("settlementKey"), ",");
            Map<String, SpBudgetSettlement> spBsMapByObjKey = new HashMap<String, SpBudgetSettlement> ();

            for (String settlementKey: settlementKeyList) {
                SpBudgetSettlement spBs = null;
            	try {
            	    spBs = _spProjIF.getSpBudgetSettlement(Integer.parseInt(settlementKey));
            		if (spBs == null) {
            		    throw new Exception();
            		}
            	}
            	catch(Exception e) {
            	    continue;
            	}
            	spBsMapByObjKey.put(settlementKey, spBs);
            	
            	if (!isIgnoreDefaultData) {
            		spBs.toFormSetting(fs, "_" + settlementKey);
            	}
            }
            cont.put("spBsMapByObjKey", spBsMapByObjKey);
        }
        
        cont.put("ViewProject", project);
        cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_edit_sp_budget_settlement");
    }
    
    public void addProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
    	editProjSpBudgetSettlement(cont, fs, true, isIgnoreDefaultData);
    }
    
    
    /**
     * do Add ProjSpBudgetSettlement.
     */
    public void doAddProjSpBudgetSettlement(WebContext cont) throws ServerException {
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        String settlementType = fs.getValue("settlementType");
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
        	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetSettlementFormSetting(user, fs);
            _spProjIF.batchCreateSpBudgetSettlement(user, project.getProjObjKey(), reportKey, parentObjKey, settlementType, allFsList);
        } catch (ValidationException ve) {
        	addProjSpBudgetSettlement(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Do Add Proj Sp Budget Request failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_bs");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    public void quickEditProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

        List<SpBudgetSettlement> selectedPointList = _spProjIF.getSpBudgetSettlementsBySettlementKeyList(CtuUtil.makeTokens(fs.getValue("taskmove2"),","), false);

        if (!isIgnoreDefaultData) {
	        for (SpBudgetSettlement spBs : selectedPointList) {
	            spBs.toFormSetting(fs, String.format("_%s",spBs.getBudgetSettlementKey()));
	        }
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
    
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_bs")));
        }

        if (ve.hasMessage()) {
        	viewProjSpBudgetAccumulationPhaseReport(cont, fs);
        	TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
        }
    
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_budget_settlement");
    }
    
    public void doQuickEditProjSpBudgetSettlement(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
        	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetSettlementFormSetting(user, fs);
            _spProjIF.batchUpdateSpBudgetSettlement(company, user, project.getProjObjKey(), allFsList);
        } catch (ValidationException ve) {
        	quickEditProjSpBudgetSettlement(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Do Quick Edit Proj Sp Budget Settlement failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_bs");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * set ProjSp BudgetSettlement Archived.
     */
    public void setProjSpBudgetSettlementArchived(WebContext cont) throws ServerException, SkipTemplateException {
        User user       = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath.getCachedProjectPath(cont,session,true);
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("taskmove2"), ",");
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
            ValidationException ve = new ValidationException();
        	if (settlementKeyList.size() == 0) {
		        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_bs")));
        	}
        	else {
                _spProjIF.setSpBudgetSettlementArchived(settlementKeyList);	            
        	}
			if (ve.hasMessage()) {
				throw ve;
			}
        } catch (ValidationException ve) {
        	viewProjSpBudgetAccumulationPhaseReport(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Set Proj Sp Budget Settlement Archived failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_bs_success");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    
    /**
     * view Spec Project Owned Vendor Fund Phase Report
     */
    public void viewProjSpOwnedVendorFundPhaseReport(WebContext cont, FormSetting fs)  throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        int reportKey = fs.getInt("reportKey", 0);
        SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

        if (spPhaseReport == null) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
        if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        int projObjKey = spPhaseReportProj.getProjObjKey();
        int parentObjKey = this.computeTreeInfo(cont, pp, fs);
        if (parentObjKey == projObjKey) {
            parentObjKey = 0;
        }
        
        Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
        List<WorkPackage> specWorkPackageList = topicIF.getWorkPackageDescendingChain(spPhaseReportProj, user, false, parentObjKey, false, false, true, true);
        cont.put("ViewProject", spPhaseReportProj);
        cont.put("spPhaseReport", spPhaseReport);
        cont.put("specWorkPackageList", specWorkPackageList);
        cont.put("allSeqNoMap", allSeqNoMap);
        
        List<SpOwnedVendorFund> spOvfList = new ArrayList<SpOwnedVendorFund>();
        if (parentObjKey > 0) { 
        	spOvfList = _spProjIF.getAllSpOwnedVendorFundByParentKey(projObjKey, reportKey, parentObjKey, false);
        }
        else if (parentObjKey == 0) {
        	spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(projObjKey, reportKey, false);
        }

        Map<Integer,List<SpOwnedVendorFund>> spOvfTaskKeyMap = _spProjIF.getSpOwnedVendorFundMapByObjKey(spOvfList, true);
        Map<Integer,SpOwnedVendorFund> spOvfAggregatedTaskKeyMap = _spProjIF.makeSpOwnedVendorFundAggregatedMapByTaskKey(spPhaseReportProj, user, spOvfTaskKeyMap, parentObjKey, false);
        SpOwnedVendorFund totalSpOvf = spOvfAggregatedTaskKeyMap.get(0); 
        SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(projObjKey, 6, reportKey);
        if (spReportAdditionalAttr != null) {
        	spReportAdditionalAttr.toFormSetting(fs);
        }
        
        List<SpModLog> spOvfModLogList = new ArrayList<SpModLog>();
        for (SpOwnedVendorFund spOvf: spOvfList) {
        	spOvfModLogList.addAll(_spProjIF.getSpModLogs(spOvf.getVendorFundKey()));
        }
        Collections.sort(spOvfModLogList, new SpModLogComparator());

        cont.put("spOvfTaskKeyMap", spOvfTaskKeyMap);              
        cont.put("spOvfAggregatedTaskKeyMap", spOvfAggregatedTaskKeyMap);
        cont.put("totalSpOvf", totalSpOvf);
        cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
        cont.put("spOvfModLogList", spOvfModLogList);                

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_budget_accumulation_phasereport_list", "p_view_sp_owned_vendor_fund_phasereport");
    }

    /**
     * edit Proj Sp Owned Vendor Fund  .
     */
    public void editProjSpOwnedVendorFund(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        int reportKey = fs.getInt("reportKey", -1);
        SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

        if (spPhaseReport == null || !spPhaseReport.isEditable()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
        if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        if (!isAddMode) {
            List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
            Map<String, SpOwnedVendorFund> spOvfMapByObjKey = new HashMap<String, SpOwnedVendorFund> ();

            for (String vendorFundKey: vendorFundKeyList) {
                SpOwnedVendorFund spOvf = null;
            	try {
            	    spOvf = _spProjIF.getSpOwnedVendorFund(Integer.parseInt(vendorFundKey));
            		if (spOvf == null) {
            		    throw new Exception();
            		}
            	}
            	catch(Exception e) {
            	    continue;
            	}
            	spOvfMapByObjKey.put(vendorFundKey, spOvf);
            	
            	if (!isIgnoreDefaultData) {
            		spOvf.toFormSetting(fs, "_" + vendorFundKey);
            	}
            }
            cont.put("spOvfMapByObjKey", spOvfMapByObjKey);
        }

        List<WorkPackage> level2SpecWorkPackageList = topicIF.getSpecWorkPackageByTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
        cont.put("ViewProject", spPhaseReportProj);
        cont.put("isAddMode", isAddMode);
        cont.put("level2SpecWorkPackageList", level2SpecWorkPackageList);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_edit_sp_owned_vendor_fund");
    }

    
    public void addProjSpOwnedVendorFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
    	editProjSpOwnedVendorFund(cont, fs, true, isIgnoreDefaultData);
    }

	public void doAddProjSpOwnedVendorFund(final WebContext cont) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
				String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

				try {
					List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedVendorFundFormSetting(user, fs);
					_spProjIF.batchCreateSpOwnedVendorFund(user, spPhaseReportProj, reportKey, allFsList);
				} catch (ValidationException ve) {
					addProjSpOwnedVendorFund(cont, fs, true);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				} catch (ServerException se) {
					_cat.warn("Do Add Proj Sp Owned Vendor Fund failed!", se);
					throw se;
				}

				TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ovf");
				TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void quickEditProjSpOwnedVendorFund(final WebContext cont, FormSetting fs, final boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

		List<SpOwnedVendorFund> selectedPointList = _spProjIF.getSpOwnedVendorFundsByVendorFundKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
		if (!isIgnoreDefaultData) {
			for (SpOwnedVendorFund spOvf : selectedPointList) {
				spOvf.toFormSetting(fs, String.format("_%s", spOvf.getVendorFundKey()));
			}
		}
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", project);

		if (selectedPointList==null || selectedPointList.size()==0) {
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
		}

		if (ve.hasMessage()) {
			viewProjSpOwnedVendorFundPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_owned_vendor_fund");
	}

	public void doQuickEditProjSpOwnedVendorFund(final WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
				String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

				try {
					List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedVendorFundFormSetting(user, fs);
					_spProjIF.batchUpdateSpOwnedVendorFund(company, user, allFsList);
				} catch (ValidationException ve) {
					quickEditProjSpOwnedVendorFund(cont, fs, true);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				} catch (ServerException se) {
					_cat.warn("Do Quick Edit Proj Sp Owned Vendor Fund failed!", se);
					throw se;
				}

				TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ovf");
				TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void setProjSpOwnedVendorFundArchived(final WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		int reportKey = fs.getInt("reportKey", 0);
		int parentObjKey = fs.getInt("parentObjKey", 0);

		List<String> vendorFundKeyList = new ArrayList<String>(CtuUtil.makeTokens(fs.getValue("taskmove"), ","));
		vendorFundKeyList.retainAll(getReportVendorFundKeys(company, project, reportKey));

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

		try {
			ValidationException ve = new ValidationException();

			if (vendorFundKeyList.size()==0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
			} else {
				_spProjIF.setSpOwnedVendorFundArchived(vendorFundKeyList);
			}

			if (ve.hasMessage()) {
				throw ve;
			}
		} catch (ValidationException ve) {
			viewProjSpOwnedVendorFundPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Owned Vendor Fund Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_ovf_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private Set<String> getReportVendorFundKeys(final Company company, final Project project, final int reportKey) throws ServerException {
		Set<String> keys = new HashSet<String>();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			return keys;
		}
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			return keys;
		}
		for (boolean flag : new boolean[] {true, false}) {
			List<SpOwnedVendorFund> spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(spPhaseReportProj.getProjObjKey(), reportKey, flag);
			if (spOvfList != null) {
				for (SpOwnedVendorFund spOvf : spOvfList) {
					keys.add(String.valueOf(spOvf.getVendorFundKey()));
				}
			}
		}
		return keys;
	}

	public void defineProjSpOwnedVendorFundOrder(final WebContext cont, FormSetting fs, final boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
				List<WorkPackage> limitedLevel2SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
				cont.put("allSeqNoMap", allSeqNoMap);
				cont.put("limitedLevel2SpecWorkPackageList", limitedLevel2SpecWorkPackageList);
				ValidationException ve = new ValidationException();

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

				List<SpOwnedVendorFund> spOvfList = new ArrayList<SpOwnedVendorFund>();
				if (parentObjKey > 0) {
					spOvfList = _spProjIF.getAllSpOwnedVendorFundByParentKey(spPhaseReportProj.getProjObjKey(), reportKey, parentObjKey, true);
				} else if (parentObjKey == 0) {
					spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(spPhaseReportProj.getProjObjKey(), reportKey, true);
				}
				Map<Integer, List<SpOwnedVendorFund>> spOvfTaskKeyMap = _spProjIF.getSpOwnedVendorFundMapByObjKey(spOvfList, true);
				cont.put("spOvfTaskKeyMap", spOvfTaskKeyMap);
				cont.put("ViewProject", spPhaseReportProj);

				if (spOvfList==null || spOvfList.size()==0) {
					ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
				} else if (!isIgnoreDefaultData) {
					for (SpOwnedVendorFund spOvf : spOvfList) {
						spOvf.toFormSetting(fs, String.format("_%s", spOvf.getVendorFundKey()));
					}
				}

				if (ve.hasMessage()) {
					viewProjSpOwnedVendorFundPhaseReport(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				}
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_owned_vendor_fund_order");
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void doDefineProjSpOwnedVendorFundOrder(final WebContext cont) throws ServerException, SkipTemplateException {
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);

		int reportKey = fs.getInt("reportKey", 0);
		int parentObjKey = fs.getInt("parentObjKey", 0);

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

		try {
			_spProjIF.defineSpOwnedVendorFundSequence(user, fs);
		} catch (ValidationException ve) {
			defineProjSpOwnedVendorFundOrder(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Owned Vendor Fund Order failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjSpOwnedCurriculumFundPhaseReport(final WebContext cont, FormSetting fs) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", 0);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport==null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		// 專案期別階段報告(建置損益報告)
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		int projObjKey = spPhaseReportProj.getProjObjKey();

		int parentObjKey = computeTreeInfo(cont, pp, fs);

		if (parentObjKey == projObjKey) {
			parentObjKey = 0;
		}

		Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
		List<WorkPackage> specWorkPackageList = topicIF.getWorkPackageDescendingChain(spPhaseReportProj, user, false, parentObjKey, false, false, true, true);
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);
		cont.put("specWorkPackageList", specWorkPackageList);
		cont.put("allSeqNoMap", allSeqNoMap);

		List<SpOwnedCurriculumFund> spOcfList = new ArrayList<SpOwnedCurriculumFund>();
		if (parentObjKey > 0) {
			spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByParentKey(projObjKey, reportKey, parentObjKey, false);
		} else if (parentObjKey == 0) {
			spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByReportKey(projObjKey, reportKey, false);
		}
		Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap = _spProjIF.getSpOwnedCurriculumFundMapByObjKey(spOcfList, true);
		Map<Integer, SpOwnedCurriculumFund> spOcfAggregatedTaskKeyMap = _spProjIF.makeSpOwnedCurriculumFundAggregatedMapByTaskKey(spPhaseReportProj, user, spOcfTaskKeyMap, parentObjKey, false);
		SpOwnedCurriculumFund totalSpOcf = spOcfAggregatedTaskKeyMap.get(0);

		SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(projObjKey, 7, reportKey);
		if (spReportAdditionalAttr != null) {
			spReportAdditionalAttr.toFormSetting(fs);
		}

		List<SpModLog> spOcfModLogList = new ArrayList<>();
		for (SpOwnedCurriculumFund spOcf : spOcfList) {
			spOcfModLogList.addAll(_spProjIF.getSpModLogs(spOcf.getCurriculumFundKey()));
		}
		Collections.sort(spOcfModLogList, new SpModLogComparator());

		cont.put("spOcfTaskKeyMap", spOcfTaskKeyMap);
		cont.put("spOcfAggregatedTaskKeyMap", spOcfAggregatedTaskKeyMap);
		cont.put("totalSpOcf", totalSpOcf);
		cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
		cont.put("spOcfModLogList", spOcfModLogList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,
				"p_view_sp_budget_accumulation_phasereport_list",
				"p_view_sp_owned_curriculum_fund_phasereport");
	}

	public void editProjSpOwnedCurriculumFund(final WebContext cont, FormSetting fs, boolean isAddMode, final boolean isIgnoreDefaultData) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {

				if (!isAddMode) {
					List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");

					Map<String, SpOwnedCurriculumFund> spOcfMapByObjKey = new HashMap<>();
					for (String curriculumFundKey : curriculumFundKeyList) {
						SpOwnedCurriculumFund spOcf = null;
						try {
							spOcf = _spProjIF.getSpOwnedCurriculumFund(Integer.parseInt(curriculumFundKey));
							if (spOcf==null) {
								throw new Exception();
							}
						} catch (Exception e) {
							continue;
						}
						spOcfMapByObjKey.put(curriculumFundKey, spOcf);
						if (!isIgnoreDefaultData) {
							spOcf.toFormSetting(fs, "_" + curriculumFundKey);
						}
					}
					cont.put("spOcfMapByObjKey", spOcfMapByObjKey);
				}

				List<WorkPackage> level2SpecWorkPackageList = topicIF.getSpecWorkPackageByTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
				cont.put("ViewProject", spPhaseReportProj);
				cont.put("isAddMode", isAddMode);
				cont.put("level2SpecWorkPackageList", level2SpecWorkPackageList);
				cont.put("Printable", fs.containsKey("prt"));
				TMWMUtil.setFormSetting(cont, fs);

				TMWMUtil.setDisplay(cont, null,
						"p_view_sp_budget_accumulation_phasereport_list",
						"p_edit_sp_owned_curriculum_fund");
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}
	
	// Sp Owned Curriculum Fund
	// * Add
	public void addProjSpOwnedCurriculumFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException{
		editProjSpOwnedCurriculumFund(cont, fs, true, isIgnoreDefaultData);
	}
	public void doAddProjSpOwnedCurriculumFund(WebContext cont)
									throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  											project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
		
    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
    						+"&parentObjKey="+parentObjKey;

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedCurriculumFundFormSetting(
    													user, fs);
    	_spProjIF.batchCreateSpOwnedCurriculumFund(user, spPhaseReportProj, reportKey, allFsList);
    }catch(ValidationException ve){
    	addProjSpOwnedCurriculumFund(cont, fs, true);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }catch(ServerException se){
      _cat.warn("Do Add Proj Sp Owned Curriculum Fund failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ocf");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
    						doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Quick Edit
	public void quickEditProjSpOwnedCurriculumFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException, SkipTemplateException{
		// Get user info
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    List<SpOwnedCurriculumFund> selectedPointList =
    		_spProjIF.getSpOwnedCurriculumFundsByCurriculumFundKeyList(
    								CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

		// form setting
		if(!isIgnoreDefaultData)
    	for(SpOwnedCurriculumFund spOcf : selectedPointList)
    		spOcf.toFormSetting(fs, String.format("_%s", spOcf.getCurriculumFundKey()));
    
    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    
    if(selectedPointList == null || selectedPointList.size() == 0){
      ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
      										rb.getString("wm.label.sp_ocf")));
    }
    
    // If there are validation messages
    if(ve.hasMessage()){
    	viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_owned_curriculum_fund");
	}
	// * doQuickEdit
	public void doQuickEditProjSpOwnedCurriculumFund(WebContext cont)
									throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  											project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
			+"&parentObjKey="+parentObjKey;

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedCurriculumFundFormSetting(
    													user, fs);
    	_spProjIF.batchUpdateSpOwnedCurriculumFund(company, user, allFsList);
    }catch(ValidationException ve){
     	quickEditProjSpOwnedCurriculumFund(cont, fs, true);
     	TMWMUtil.setValidationMessages(cont, ve.getMessages());
     	return;
    }catch(ServerException se){
      _cat.warn("Do Quick Edit Proj Sp Owned Curriculum Fund failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ocf");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
   							doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Archived
	public void setProjSpOwnedCurriculumFundArchived(WebContext cont)
										throws ServerException, SkipTemplateException{
		// Get user info
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    FormSetting fs = new FormSetting(cont.getRequest());
    
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    int reportKey = fs.getInt("reportKey", 0);
    int parentObjKey = fs.getInt("parentObjKey", 0);
    List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");

    Company company = TMWMUtil.getCompany(cont);
    Project project = pp.getProject();
    SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
    										project.getProjBase());
    SpPhaseReport spPhaseReport =
    		_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if(spPhaseReport == null || !spPhaseReport.isEditable())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    Project spPhaseReportProj = projectIF.getProject(company,
    										project.getProjObjKey(), spPhaseReport.getCurrentVersion());
    if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    if(curriculumFundKeyList.size() > 0){
    	List<SpOwnedCurriculumFund> reportSpOcfList =
    			_spProjIF.getAllSpOwnedCurriculumFundByReportKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, true);
    	List<String> reportFundKeyList = new ArrayList<String>();
    	if(reportSpOcfList != null)
    		for(SpOwnedCurriculumFund spOcf : reportSpOcfList)
    			reportFundKeyList.add(String.valueOf(spOcf.getCurriculumFundKey()));
    	for(String curriculumFundKey : curriculumFundKeyList)
    		if(curriculumFundKey == null || !reportFundKeyList.contains(curriculumFundKey.trim()))
    			throw new InvalidParameterServerException("invalid curriculumFundKey! "+curriculumFundKey);
    }
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
    										+"&parentObjKey="+parentObjKey;

    try{
    	ValidationException ve = new ValidationException();
    	if(curriculumFundKeyList.size() == 0)
    		ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
  										rb.getString("wm.label.sp_ocf")));
    	else
    		_spProjIF.setSpOwnedCurriculumFundArchived(curriculumFundKeyList);
    	
    	if(ve.hasMessage())
    		throw ve;
    	
    }catch(ValidationException ve){
    	viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }catch(ServerException se){
      _cat.warn("Set Proj Sp Owned Curriculum Fund Archived failed!", se);
      throw se;
    }

    // Jump to the done page
    TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_ocf_success");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
    							doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Order
	public void defineProjSpOwnedCurriculumFundOrder(WebContext cont,
							FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException, SkipTemplateException{
		// Get user info
  	Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
   	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  																									project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
    int parentObjKey = fs.getInt("parentObjKey", 0);
    Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
    List<WorkPackage> limitedLevel2SpecWorkPackageList =
    				topicIF.getSpecWorkPackageByLimitedTreeLevel(spPhaseReportProj, user,
    																false, false, false, true, 2);
    
    cont.put("allSeqNoMap", allSeqNoMap);
    cont.put("limitedLevel2SpecWorkPackageList", limitedLevel2SpecWorkPackageList);
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    List<SpOwnedCurriculumFund> spOcfList = new ArrayList<SpOwnedCurriculumFund>();
    if(parentObjKey > 0)
    	spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByParentKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, parentObjKey, true);
    else if(parentObjKey == 0)
    	spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByReportKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, true);
    Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap =
    			_spProjIF.getSpOwnedCurriculumFundMapByObjKey(spOcfList, true);
    
    cont.put("spOcfTaskKeyMap", spOcfTaskKeyMap);

    // Form setting
    cont.put("ViewProject", spPhaseReportProj);
    
    if(spOcfList == null || spOcfList.size() == 0){
      ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
      						rb.getString("wm.label.sp_ocf")));
    }else{
	    // form setting
	    if(!isIgnoreDefaultData){
	    	for(SpOwnedCurriculumFund spOcf : spOcfList)
	    		spOcf.toFormSetting(fs, String.format("_%s", spOcf.getCurriculumFundKey()));
	    }
    }

    if(ve.hasMessage()){
	    viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
	    TMWMUtil.setValidationMessages(cont, ve.getMessages());
	    return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_owned_curriculum_fund_order");
	}
	// * doWork
	public void doDefineProjSpOwnedCurriculumFundOrder(WebContext cont)
								throws ServerException, SkipTemplateException{
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

    int reportKey = fs.getInt("reportKey", 0);
    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
      					+"&parentObjKey="+parentObjKey;

    try{
    	// 1. defineSpOwnedCurriculumFundSequence
    	_spProjIF.defineSpOwnedCurriculumFundSequence(user, fs);
    }catch(ValidationException ve){
    	defineProjSpOwnedCurriculumFundOrder(cont, fs, true);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	TMWMUtil.setFormSetting(cont, fs);
    	return;
    }catch(ServerException se){
      _cat.warn("Do Define Proj Sp Owned Curriculum Fund Order failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);  //back to parent page
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	
	// Sp Phase Report
	// * Quick Edit By Period
	public void quickEditProjSpPhaseReportByPeriod(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
			throws ServerException, SkipTemplateException{
		// Get user info
  	Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  																									project.getProjBase());
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_wp_phasereport_list";
    List<SpPhaseReport> selectedPointList = _spProjIF.getSpPhaseReportsByReportKeyList(CtuUtil
    		.makeTokens(fs.getValue("reportKey"), ","), latestFormalSpProjBase);

    // remove the point with un-editable
    for(int i = selectedPointList.size() - 1; i >= 0; i--){
    	SpPhaseReport spPhaseReport = selectedPointList.get(i);
    	
    	if(spPhaseReport == null || !spPhaseReport.isPeriodEditable())
    		selectedPointList.remove(i);
    }
    
    // form setting
		if(!isIgnoreDefaultData)
	    for(SpPhaseReport spPhaseReport : selectedPointList)
	    	spPhaseReport.toFormSetting(fs, String.format("_%s", spPhaseReport.getReportKey()));
    
    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    
    if(selectedPointList.size() == 0){
    	ve.addMessage( String.format("%s %s!",
      		rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_phasereport_period_no")));
    }
    
    // If there are validation messages
    if(ve.hasMessage()){
    	viewProjSpWorkingProgressPhaseReportList(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_phasereport_by_period");
	}
	// * doQuickEdit By Period
	public void doQuickEditProjSpPhaseReportByPeriod(WebContext cont)
									throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    SPProjectBase formalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

    SpPhaseReport latestExistedFormalSpPhaseReport =
    			_spProjIF.getLatestExistedFormalSpPhaseReport(formalSpProjBase);
    String menuTag = "p_view_sp_wp_phasereport_list";
    String doneCmd = "p_view_sp_wp_phasereport_list";

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpPhaseReportFormSetting(
    						user, fs, formalSpProjBase, latestExistedFormalSpPhaseReport);
    	_spProjIF.batchUpdateSpPhaseReport(company, user, allFsList, formalSpProjBase);
    }catch(ValidationException ve){
     	quickEditProjSpPhaseReportByPeriod(cont, fs, true);
     	TMWMUtil.setValidationMessages(cont, ve.getMessages());
     	TMWMUtil.setFormSetting(cont, fs);
     	return;
    }catch(ServerException se){
      _cat.warn("Do Quick Edit Proj Sp PhaseReport By Period failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_phasereport");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Archive
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void archiveSpPhaseReport(WebContext cont) throws ServerException{

		// get parameters from request
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

		try {
		_spProjIF.validateSpPhaseReportsToBeArchived(fs, latestFormalSpProjBase, rb);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			viewProjSpWorkingProgressPhaseReportList(cont, fs);
			return;
		}
		
		User user = TMWMUtil.getUser(cont);
		List<String> reportKeys = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		List<SpPhaseReport> phaseReports =
			_spProjIF.getSpPhaseReportsByReportKeyList(reportKeys, latestFormalSpProjBase);
		
		// archive Sp Phase Report and log
		for(SpPhaseReport spPhaseReport : phaseReports){
			_spProjIF.archiveSpPhaseReport(null, spPhaseReport.getReportKey());
			_spProjIF.createArchiveSpPhaseReportLog(null, spPhaseReport, company.getCompanyKey(),
					user.getUserKey(), rb);
		}

		// jump page
		String menuTag = "p_view_sp_wp_phasereport_list";
		String cmdForwardTo = "p_view_sp_wp_phasereport_list";

		TMWMUtil.setDoneMessage(cont, "msg.done.archive_sp_phasereport");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdForwardTo, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null); //jump page
	}
}
