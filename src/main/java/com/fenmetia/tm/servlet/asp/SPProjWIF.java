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
import org.webmacro.servlet.WebContext;

/**
 * Spring controller whose shown work is to bind request names to its own methods in the "ASP"
 * dispatch manager at startup. Spring creates a single instance by default, so every request runs
 * on these same fields, and per-request data has to travel in the WebContext passed to each
 * handler.
 */
@Controller
public class SPProjWIF {

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private Application   app;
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
}
