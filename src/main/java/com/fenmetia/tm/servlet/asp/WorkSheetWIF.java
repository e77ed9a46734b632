package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeam;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.WorkSheetNews;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * A Spring-managed controller. Its handlers are reached through the request names bound in
 * registerRequests, not through Spring mapping annotations, and every handler takes the
 * per-request WebContext as its only input.
 */
@Controller
public class WorkSheetWIF {
	/**
	 * Logger used for warnings when team updates fail validation, for errors on issue-process and
	 * preview failures, and for info traces of issue authorizer results.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(WorkSheetWIF.class);

	/**
	 * The ASP dispatcher. Handlers are registered on it once at startup. It also forwards a
	 * request to another registered name, as on cancel, or redirects to one, as after saving
	 * process conditions.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	/**
	 * Per-user virtual session. It holds the cached ProjectPath of the current worksheet and the
	 * state that carries the add-team and update-team flows across requests. Every attribute read
	 * or written here is scoped by the domain ID taken from the context.
	 */
	@Autowired
	private VirtualSession session;
	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private UserIF userIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private WorkSheetIF workSheetIF;

	@Autowired
	private LicenseIF licenseIF;

	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private TaskFlowExternalIF taskFlowExternalIF;
	@Autowired
	private ProjTemplateIF projTemplateIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private TriggerIF triggerIF;
	@Autowired
	private UdaIF udaIF;
	@Autowired
	private IterationIF iterationIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private PersonalInfoIF personalInfoIF;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;
	@Autowired
	private MasterDataIF masterDataIF;

	@Autowired
	private NewsIF _newsIF;
	@Autowired
	private NotifierIF _notifierIF = null;
	/**
	 * A second injection of the same UserIF type as userIF. The news list handler passes this one
	 * to the template as WorkSheetNewsUserIF.
	 */
	@Autowired
	private UserIF _userIF = null;
	@Autowired
	private SearchIF searchIF;

	/**
	 * Runs once after injection and binds each request name to its handler. A page reaches a
	 * handler only through its name string, so renaming an entry here breaks every form or link
	 * that posts to it. Anonymous ProcessRequest classes, lambdas and method references are all
	 * the same single-method callback taking the WebContext.
	 */
	@PostConstruct
	private void registerRequests() {
		rm.registerProcessRequest("ws_pn_view_news", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetNews(cont);
			}
		});
		rm.registerProcessRequest("ws_pn_view_all_news_list", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewAllWorkSheetNewsList(cont);
			}
		});
		rm.registerProcessRequest("ws_pn_view_news_list", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetNewsList(cont);
			}
		});
		rm.registerProcessRequest("ws_pn_add_news", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				addWorkSheetNews(cont);
			}
		});
		rm.registerProcessRequest("ws_pn_do_add_news", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddWorkSheetNews(cont);
			}
		});
		rm.registerProcessRequest("ws_pn_upd_news", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateWorkSheetNews(cont);
			}
		});
		// The news edit form submits under this name, so the form and this registration must keep
		// the same string.
		rm.registerProcessRequest("ws_pn_do_upd_task", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUpdateWorkSheetNews(cont);
			}
		});
		// Both bulletin names call one handler. The boolean picks getAllNewsListByWorkSheetObjKey
		// (true) or getNewsListByWorkSheetObjKey (false) for worksheet key 0.
		rm.registerProcessRequest("cross_ws_bulletin", cont -> viewCrossWorkSheetBulletin(cont, false));
		rm.registerProcessRequest("cross_ws_bulletin_all", cont -> viewCrossWorkSheetBulletin(cont, true));
		rm.registerProcessRequest("ws_do_update_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUpdateWorkSheetInfo(cont);
			}
		});
		rm.registerProcessRequest("ws_edit_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				editWorkSheetInfo(cont);
			}
		});
		rm.registerProcessRequest("ws_update_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateWorkSheetInfo(cont);
			}
		});
		rm.registerProcessRequest("ws_view_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetInfo(cont);
			}
		});

		rm.registerProcessRequest("ws_view_config", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewWorkSheetConfig(cont);
			}
		});
		rm.registerProcessRequest("ws_task_flow_enable", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				enableTaskFlow(cont);
			}
		});
		rm.registerProcessRequest("ws_task_flow_disable", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				disableTaskFlow(cont);
			}
		});

		rm.registerProcessRequest("ws_view_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_add_team_menu", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showAddWorkSheetTeamMenu(cont);
			}
		});
		rm.registerProcessRequest("ws_add_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				addTeamMenu(cont);
			}
		});
		rm.registerProcessRequest("ws_do_add_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddWorkSheetTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_update_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_do_update_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUpdateTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_do_delete_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doDeleteWorkSheetTeam(cont);
			}
		});

		rm.registerProcessRequest("ws_sub_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewSubTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_do_sub_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doSubTeam(cont);
			}
		});
		rm.registerProcessRequest("ws_delete_sub_team", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteSubTeam(cont);
			}
		});
		// Registered on its own as well, and also reached from addTeamMenu when the chosen member
		// type is 4.
		rm.registerProcessRequest("ws_add_team_obs_tree", this::showProjectTeamGroup);
		rm.registerProcessRequest("ws_workflow_config", this::viewWorkSheetWorkflowSetting);
		rm.registerProcessRequest("ws_issue_type_process_config", this::workSheetIssueProcessesConfig);
		rm.registerProcessRequest("ws_query_issue_process", this::queryWorkSheetIssueProcess);
		rm.registerProcessRequest("ws_view_issue_process", this::viewWorkSheetIssueProcess);
		rm.registerProcessRequest("ws_issue_process_cond", this::workSheetIssueProcessCond);
		rm.registerProcessRequest("ws_update_issue_process_cond", this::updateWorkSheetIssueProcessCond);
		rm.registerProcessRequest("ws_update_issue_type_process_config",
				this::updateWorkSheetIssueProcessesConfig);
		rm.registerProcessRequest("ws_view_issue_detail", this::workSheetIssueDetail);
		rm.registerProcessRequest("ws_view_issue_print_preview", this::workSheetIssueDetailPrintPreview);
		rm.registerProcessRequest("ws_edit_issue", this::editWorkSheetIssue);
		rm.registerProcessRequest("ws_edit_issue_generate_attr_async",
				this::editWorkSheetIssueGenerateAttrAsync);
		rm.registerProcessRequest("ws_edit_issue_todo", this::editWorkSheetIssueTodo);
		rm.registerProcessRequest("ws_execute_issue_process", this::executeWorkSheetIssueProcess);
		rm.registerProcessRequest("ws_issue_submit_email_notification",
				this::submitEmailNotification);
		rm.registerProcessRequest("ws_module_setting", this::settingWSModule);
		rm.registerProcessRequest("ws_do_module_setting", this::doSettingWSModule);
	}

	/**
	 * Loads the news item named by wsa_news_key within the caller's company. An absent or negative
	 * key is rejected before any lookup. Any RuntimeException from the lookup is rethrown as
	 * InvalidParameterServerException, so callers see a bad key as a parameter error. Key 0 passes
	 * the first check and goes to the lookup.
	 */
	private WorkSheetNews computeWorkSheetNews(WebContext cont, FormSetting fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		int workSheetNewsKey = fs.getInt("wsa_news_key", -1);
		if (workSheetNewsKey < 0) {
			throw new InvalidParameterServerException("missing worksheet news key");
		}
		try {
			WorkSheetNews workSheetNews = _newsIF.getWorkSheetNews(company, workSheetNewsKey);
			return workSheetNews;
		} catch (RuntimeException re) {
			throw new InvalidParameterServerException("invalid worksheet news key");
		}
	}

	/**
	 * Passes the show-all choice as a request attribute, not a parameter, because
	 * viewWorkSheetNewsList reads the attribute ShowAll. Calling the list handler directly leaves
	 * the attribute unset and gives the default list.
	 */
	private void viewAllWorkSheetNewsList(WebContext cont) throws ServerException {
		cont.getRequest().setAttribute("ShowAll", "Y");
		viewWorkSheetNewsList(cont);
	}

	/**
	 * The news of no worksheet (the latest, or all); ws_pn_view_news and ws_pn_add_news handle one.
	 */
	private void viewCrossWorkSheetBulletin(WebContext cont, boolean all) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// Stores a null ProjectPath in the session cache, so no worksheet stays selected while the
		// company-wide bulletin is on screen.
		ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null, false, true);
		// Worksheet object key 0 stands for news that belongs to no worksheet. viewWorkSheetNews,
		// updateWorkSheetNews and doUpdateWorkSheetNews test that same key to treat an item as a
		// cross-worksheet bulletin.
		cont.put("WorkSheetNewsList", all ? _newsIF.getAllNewsListByWorkSheetObjKey(company, 0)
				: _newsIF.getNewsListByWorkSheetObjKey(company, 0));
		cont.put("ShowAll", all);
		TMWMUtil.setDisplay(cont, null, "cross_ws_bulletin", "cross_ws_bulletin");
	}

	/**
	 * Shows one news item. The item's own worksheet key decides the context. For a non-zero key, a
	 * ProjectPath for that worksheet is built and cached, replacing whatever was cached before.
	 * For key 0 a null path is cached and the bulletin menu is used. The ProjectPath constructor
	 * can throw AccessViolationServerException, as doUpdateWorkSheetInfo expects, so a user who
	 * cannot reach the item's worksheet gets that exception here.
	 */
	private void viewWorkSheetNews(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		WorkSheetNews workSheetNews = computeWorkSheetNews(cont, fs);
		ProjectPath pp = null;
		boolean isCrossWorkSheetBulletin = true;
		if (workSheetNews.getWorkSheetObjKey() != 0) {
			pp = new ProjectPath(company, user, workSheetNews.getWorkSheetObjKey(), false, true);
			isCrossWorkSheetBulletin = false;
		}
		ProjectPath.cacheProjectPath(cont, session, pp, false, true);

		cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
		cont.put("ViewWorkSheetNews", workSheetNews);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
				"ws_pn_view_news");
	}

	/**
	 * Lists the news of the worksheet cached in the session. The path is dereferenced right away,
	 * so a worksheet must already be cached, for example by viewWorkSheetNews or a
	 * computeProjectPath call on an earlier page.
	 */
	private void viewWorkSheetNewsList(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		pp.getWorkSheet();
		boolean showAll = false;
		// The value is read as a request attribute, which viewAllWorkSheetNewsList sets to Y. Any
		// other value, or none, keeps the default list.
		String ShowAll = (String) cont.getRequest().getAttribute("ShowAll");
		if (ShowAll != null && ShowAll.equals("Y")) {
			showAll = true;
		}
		List<WorkSheetNews> workSheetNewsList = null;
		if (showAll) {
			workSheetNewsList = _newsIF.getAllNewsListByWorkSheetObjKey(company, pp.getWorkSheetObjKey());
		} else {
			workSheetNewsList = _newsIF.getNewsListByWorkSheetObjKey(company, pp.getWorkSheetObjKey());
		}
		cont.put("WorkSheetNewsList", workSheetNewsList);
		cont.put("WorkSheetNewsCompany", company);
		cont.put("WorkSheetNewsUserIF", _userIF);
		cont.put("ShowAll", showAll);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_pn_view_news_list", "ws_pn_view_news_list");
	}

	/**
	 * Shows the empty news form. The presence of a cross_worksheet_bulletin parameter, whatever
	 * its value, switches the page to the bulletin menu.
	 */
	private void addWorkSheetNews(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		boolean isCrossWorkSheetBulletin = false;
		if (fs.containsKey("cross_worksheet_bulletin")) {
			isCrossWorkSheetBulletin = true;
		}
		// The canWork check applies only when a ProjectPath is cached. With a null cached path the
		// form is shown directly.
		if (pp != null && !pp.canWork()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot add worksheet news" + pp.getWorkSheetObjKey());
		}
		cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
				"ws_pn_add_news");
	}

	/**
	 * Creates a news item from the posted form. Cancel is tested only after
	 * isCrossWorkSheetBulletin is put into the context, and it forwards to the worksheet news list
	 * in both modes. For a worksheet item the user needs canWork on the cached worksheet, and ws
	 * becomes that worksheet. For a bulletin, ws stays null.
	 */
	private void doAddWorkSheetNews(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<WorkSheetNews> fs = new FormSetting(WorkSheetNews.class, cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		boolean isCrossWorkSheetBulletin = false;
		// Any cross_worksheet_bulletin parameter drops the cached path. The item is then created
		// with a null worksheet, and the canWork check below does not apply.
		if (fs.containsKey("cross_worksheet_bulletin")) {
			isCrossWorkSheetBulletin = true;
			pp = null;
		}
		cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
		if (cont.getRequest().getParameter("cancel") != null) {
			rm.forwardRequest(cont, "ws_pn_view_news_list");
			return;
		}
		WorkSheet ws = null;
		if (pp != null) {
			if (!pp.canWork()) {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot add worksheet news" + pp.getWorkSheetObjKey());
			}
			ws = pp.getWorkSheet();
		}
		WorkSheetNews workSheetNews = null;
		// A ValidationException re-renders the add form with the posted values and messages, and
		// returns before the done page is set.
		try {
			_newsIF.createWorkSheetNews(user, company, ws, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);

			TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
					"ws_pn_add_news");
			return;
		}
		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				String recipientUserKeys = fs.getValue("mail_to", "");
				String extraRecipients = fs.getValue("extra_email_list", "");
				String extraRecipientsWithUserID = fs.getValue("hidden_extra_email_list", "");
				String subject = fs.getValue("subject", "");
				String body = fs.getValue("email_contents", "");
			} catch (Exception e) {
				_cat.warn("fail to send email notification for new worksheet news");
			}
		}
		// On success a done page is shown. Its continue button leads back to the bulletin or to
		// the worksheet news list, matching the mode.
		TMWMUtil.setDoneMessage(cont, "msg.done.new_worksheet_news");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list", null, null);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
				null);
	}

	/**
	 * Shows the edit form for one news item. For worksheet news the rights check uses the
	 * worksheet cached in the session: a manager of it, or the item's creator, may edit. This
	 * differs from doUpdateWorkSheetNews, which builds the path from the item's own worksheet key.
	 * The manager-or-creator rule applies only to worksheet news. A key-0 item caches a null path.
	 * The item's values are copied into the FormSetting so the form opens filled in.
	 */
	private void updateWorkSheetNews(WebContext cont) throws ServerException {
		TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		WorkSheetNews workSheetNews = computeWorkSheetNews(cont, fs);
		ProjectPath pp = null;
		boolean isCrossWorkSheetBulletin = true;
		if (workSheetNews.getWorkSheetObjKey() != 0) {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
			isCrossWorkSheetBulletin = false;
			if (!pp.canManage() && workSheetNews.getCreatedBy() != user.getUserKey()) {
				// only managers or the creator can update
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " cannot update worksheet news " + pp.getWorkSheetObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, session, pp, false, true);
		// Copies the stored fields into fs so the form shows the current title and body as
		// starting values.
		workSheetNews.toFormSetting(fs);
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
		cont.put("WorkSheetEditNews", workSheetNews);
		TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
				"ws_pn_upd_news");
	}

	/**
	 * Cancel is tested before anything else, so a cancelled edit skips the key lookup and the
	 * rights check. The manager-or-creator rule matches updateWorkSheetNews, but here the
	 * ProjectPath comes from the news item's own worksheet key and is then cached for later pages.
	 */
	private void doUpdateWorkSheetNews(WebContext cont) throws ServerException, SkipTemplateException {
		if (cont.getRequest().getParameter("cancel") != null) {
			rm.forwardRequest(cont, "ws_pn_view_news_list");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<News> fs = new FormSetting(News.class, cont.getRequest());
		WorkSheetNews workSheetNews = computeWorkSheetNews(cont, fs);
		ProjectPath pp = null;
		boolean isCrossWorkSheetBulletin = true;
		if (workSheetNews.getWorkSheetObjKey() != 0) {
			pp = new ProjectPath(company, user, workSheetNews.getWorkSheetObjKey(), false, true);
			isCrossWorkSheetBulletin = false;
			if (!pp.canManage() && workSheetNews.getCreatedBy() != user.getUserKey()) {
				// only managers or the creator can update
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " cannot update worksheet news " + pp.getWorkSheetObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, session, pp, false, true);

		try {

			// On a ValidationException the edit form is redrawn with the posted values, the
			// unchanged item and the messages. The done page is not reached.
			_newsIF.updateWorkSheetNews(user, company, workSheetNews, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("WorkSheetEditNews", workSheetNews);
			cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
			TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
					"ws_pn_upd_news");
			return;
		}
		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				String recipientUserKeys = fs.getValue("mail_to", "");
				String extraRecipients = fs.getValue("extra_email_list", "");
				String extraRecipientsWithUserID = fs.getValue("hidden_extra_email_list", "");
				String subject = fs.getValue("subject", "");
				String body = fs.getValue("email_contents", "");
			} catch (Exception e) {
				_cat.warn("fail to send email notification for worksheet news update");
			}
		}
		cont.put("isCrossWorkSheetBulletin", isCrossWorkSheetBulletin);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_worksheet_news");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list", null, null);
		TMWMUtil.setDisplay(cont, null, isCrossWorkSheetBulletin ? "cross_ws_bulletin" : "ws_pn_view_news_list",
				null);
	}

	/**
	 * Saves the worksheet's general info, rewrites its search index entry and then decides where
	 * the user may continue. The ProjectPath is computed before the cancel check, so even a
	 * cancelled request resolves the worksheet and goes through computeProjectPath.
	 */
	private void doUpdateWorkSheetInfo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest(), false);
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		String projMenu = "ws_view_info";
		if (isCancel(cont)) {
			rm.forwardRequest(cont, projMenu);
			return;
		}

		try {
			workSheetIF.updateWorkSheet(user, company, workSheet, fs);
			// The worksheet is read again after the update, and the index entry below takes its
			// name, description and enabled flag from that fresh copy.
			workSheet = workSheetIF.getWorkSheet(company, workSheet.getWorkSheetObjKey());
			WorkSheetBase wsb = workSheet.getWorkSheetBase();
			CtuDate _cDate = new CtuDate();
			_cDate.setToToday();
			// Both date arguments are today's date in YYYYMMDD form. The last argument inverts the
			// enabled flag: an enabled worksheet gives N and a disabled one gives Y.
			searchIF.createSearchIndex(company, 0, 0, -1, workSheet.getWorkSheetObjKey(),
					16, 24,
					wsb.getWorkSheetName(), wsb.getWorkSheetDesc(), false, "", user.getUserKey(),
					_cDate.getYYYYMMDD(), _cDate.getYYYYMMDD(), "", ((wsb.isWorkSheetEnabledFlag() ? "N" : "Y")));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// The failed form is redisplayed with the worksheet as pp held it before the update
			// attempt, together with the posted field values.
			cont.put("editWorkSheet", pp.getWorkSheet());
			TMWMUtil.setDisplay(cont, null, projMenu, "ws_update_info");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_worksheet");

		try {
			// A new ProjectPath with the first flag true checks again whether the user can still
			// reach the worksheet after the edit. If that throws AccessViolationServerException,
			// the cached path is cleared and continue points to cross_projs_profile.
			pp = new ProjectPath(company, user, pp.getWorkSheetObjKey(), true, true);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", projMenu, null, null);
		} catch (AccessViolationServerException e) {
			ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null, false, true);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projs_profile", null, null);
		}
		// A null cached path, as the catch branch above leaves it, sends the display to the
		// cross-project profile menu. Otherwise the page stays on ws_view_info.
		if (ProjectPath.getCachedProjectPath(cont, session, false, false, true) == null) {
			TMWMUtil.setDisplay(cont, null, "cross_projs_profile", null);
		} else {
			TMWMUtil.setDisplay(cont, null, projMenu, null);
		}
	}

	/**
	 * Puts the worksheet and its ProjectPath into the context for the info edit form. Registered
	 * alone as ws_edit_info, it sets no display. updateWorkSheetInfo wraps it and adds the
	 * ws_view_info menu with the ws_update_info subpage.
	 */
	private void editWorkSheetInfo(WebContext cont) throws ServerException {
		TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		cont.put("ProjectPath", pp);
		cont.put("editWorkSheet", workSheet);
		TMWMUtil.setFormSetting(cont, fs);
	}

	private void updateWorkSheetInfo(WebContext cont) throws ServerException {
		editWorkSheetInfo(cont);
		TMWMUtil.setDisplay(cont, null, "ws_view_info", "ws_update_info");
	}

	/**
	 * Shows worksheet info. The creator is resolved from the base's createdBy user key, and the
	 * modification log is fetched by the worksheet object key.
	 */
	private void viewWorkSheetInfo(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		WorkSheetBase wsBase = workSheet.getWorkSheetBase();
		cont.put("workSheet", workSheet);
		cont.put("wsCreator", userIF.getUserByUserKey(company, wsBase.getCreatedBy()));
		cont.put("wsModLog", objIF.getModLogs(pp.getWorkSheet().getWorkSheetObjKey()));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_info", "ws_view_info");
	}

	/**
	 * Shows the configuration page of the current worksheet with license data, the chosen UDA set
	 * and the company processes available for it.
	 */
	private void viewWorkSheetConfig(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
		// uda_set defaults to 17 when the parameter is absent or unreadable, and the page then
		// opens on that set.
		int udaSet = fs.getInt("uda_set", 17);
		cont.put("WorkSheet", workSheet);
		cont.put("LicenseKey", _licenseKey);
		cont.put("HasWorkflowModule", _licenseKey.hasWorkflowModule());
		cont.put("SelectedUdaSet", udaSet);
		// Unique constraints come from the base's set-0 constraint only when the selected set is
		// at master-data level. For any other set, the token list is built from an empty string.
		cont.put("masterData_constraints", CtuUtil.makeTokens(WorkSheetUda.isUdaSetOfMasterDataLevel(udaSet) ? workSheet.getWorkSheetBase().getUdaSet0UniqueConstraint() : "", ","));
		// processes
		List<ProcessBase> processes = taskFlowIF.loadCompanyProcesses(company, 0, "", "A", true);
		// Suspended processes are filtered out after loading, so only active company processes are
		// offered.
		cont.put("CompanyProcesses", processes.stream().filter(p -> !p.isSuspended()).collect(Collectors.toList()));

		cont.put("pp", pp);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", "ws_view_config");
	}

	/**
	 * Turns on task flow for the cached worksheet. Only a manager changes the flag, and if the
	 * worksheet has Mars enabled, default issue processes are created at the same time. The cache
	 * eviction and the done page happen for every caller. The message depends on the license
	 * alone: without the workflow module the unsupported-function text is shown, whether or not
	 * the flag was changed.
	 */
	private void enableTaskFlow(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		int companyKey = company.getCompanyKey();
		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		int workSheetObjKey = pp.getWorkSheetObjKey();
		if (pp.canManage()) {
			workSheetIF.enableTaskFlowFlag(companyKey, workSheetObjKey);
			// create default mars issue processes
			WorkSheet ws = pp.getWorkSheet();
			if (ws.getWorkSheetBase().isMarsEnabledFlag()) {
				workSheetIssueIF.createDefaultWorkSheetIssueProcesses(companyKey, workSheetObjKey);
			}
		}
		// Evicts the cached attributes of this worksheet so the next read reflects the current
		// flag.
		workSheetIF.removeCachedWorkSheetAttribute(workSheetObjKey);
		TMWMUtil.setDoneMessage(cont,
				licenseKey.hasWorkflowModule() ? "wm.label.worksheet_task_flow_enabled"
						: "msg.license_unsupported_function");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_config", null, null);

		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * Counterpart of enableTaskFlow. A manager clears the flag, and the eviction and done page
	 * follow for every caller. The issue processes that enabling created are left in place.
	 */
	private void disableTaskFlow(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		int companyKey = company.getCompanyKey();
		new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, false, true);
		pp.getWorkSheet();
		int workSheetObjKey = pp.getWorkSheetObjKey();
		if (pp.canManage()) {
			workSheetIF.disableTaskFlowFlag(companyKey, workSheetObjKey);
		}
		workSheetIF.removeCachedWorkSheetAttribute(workSheetObjKey);
		TMWMUtil.setDoneMessage(cont, "wm.label.worksheet_task_flow_disabled");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "ws_view_config", null);
	}

	/**
	 * Builds the team page: the team and its users, their resources, the company HR and OBS trees,
	 * sub-teams with members, the owner, planned resource usage, member counts and member change
	 * logs. It also writes a personal-info access log for every team user shown.
	 */
	private void viewTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		// Internal users always pass. External users pass only if they can manage the worksheet.
		// Anyone else gets a warning done page whose continue leads to worksheet. Example: an
		// external user without manage rights sees msg.warning.invalid_user_role.
		if (!user.isInternal() && (!user.isExternal() || !pp.canManage())) {
			TMWMUtil.setDoneMessage(cont, "msg.warning.invalid_user_role", null);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "worksheet", null, null);
			TMWMUtil.setDisplay(cont, null, "ws_view_team", null);
			return;
		}

		// ensure ProjTeam
		workSheetIF.resetWorkSheetTeamByWSKey(company, pp.getWorkSheetObjKey());

		cont.put("ProjTeam", workSheet.getWorkSheetTeam());
		cont.put("UsersInProj", workSheet.getWorkSheetTeam().getAllUserFromProjectMembers());
		cont.put("ProjResource", resourceIF.getProjResource(rb, workSheet.getWorkSheetTeam()));
		HRBSRoot hrbsTree = resourceIF.getHRBSTree(company.getCompanyKey());
		// 保存当前页面资源树
		cont.put("hrbsTree", hrbsTree);
		// 如果该项目分队存在，则显示出来
		List subTeamsList = pp.getWorkSheetSubTeams();
		// Sub-teams are sorted by name. Each is then paired with its members, after
		// correctSubteamMembers has adjusted the member entries with the company resource bundle.
		List sortResultSubTeam = taskFlowIF.sortProjSubTeamBasesByTeamName(subTeamsList);
		Iterator ite = sortResultSubTeam.iterator();
		List SubTeams = new LinkedList();
		while (ite.hasNext()) {
			ProjSubTeamBase subTeamBase = (ProjSubTeamBase) ite.next();
			int subTeamKey = subTeamBase.getProjSubTeamKey();
			List subteamMembers = taskFlowIF.getSubTeamMembers(subTeamKey);
			subteamMembers = taskFlowIF.correctSubteamMembers(company.getResourceBundle(), subteamMembers);
			ProjSubTeam subTeam = new ProjSubTeam(subTeamBase, subteamMembers);
			SubTeams.add(subTeam);
		}
		cont.put("SubTeams", SubTeams);
		cont.put("usedInFlowSubTeamKeyList", new ArrayList());
		int ownerKey = workSheet.getWorkSheetBase().getWorkSheetOwnerKey();
		// The owner is looked up among the members as a user entry, type U, by the owner key. The
		// same object is passed to calWorkSheetMember below.
		ProjMember projOwner = workSheet.getWorkSheetTeam().getProjMemberByKey("U", ownerKey);
		cont.put("Owner", projOwner);
		// isLdap is read from the context as a string. Only Y, in any case, means true. A missing
		// value becomes the string null through String.valueOf and counts as false.
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot interObsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		cont.put("interObsTree", interObsTree);
		// 获得项目所有资源占用关联表
		List<ResourceUsage> allPlanResourceUsageList = resourceIF
				.getAllPlanResourceUsagesByProjObjKey(company, pp.getWorkSheetObjKey());
		List<Integer> allPlanResourceUsageUserKeyList = new ArrayList<Integer>();
		// Each planned usage adds its resource root key to the list, duplicates included.
		for (ResourceUsage resourceUsage : allPlanResourceUsageList) {
			allPlanResourceUsageUserKeyList.add(resourceUsage.getResRootKey());
		}
		cont.put("allPlanResourceUsageUserKeyList", allPlanResourceUsageUserKeyList);

		// calculate project member
		HashMap sumMembers = new HashMap();
		HashMap activeMembers = new HashMap();
		HashMap suspendedMembers = new HashMap();
		// The three maps start empty on every request and are filled by calWorkSheetMember as
		// output parameters: sum, active and suspended members.
		workSheetIF.calWorkSheetMember(company, workSheet.getWorkSheetTeam().getSortedProjMembers(), projOwner,
				sumMembers, activeMembers, suspendedMembers);
		cont.put("sumMembers", sumMembers);
		cont.put("activeMembers", activeMembers);
		cont.put("suspendedMembers", suspendedMembers);
		List<ModLog> projMemberModLogs = workSheetIF.getWorkSheetMemberModLogs(workSheet.getWorkSheetObjKey());
		cont.put("projMemberModLogs", projMemberModLogs);
		Map<SimpleUser, String> userToChangeReason = new HashMap<>();
		// Every user behind the team's members maps to an empty change reason before the batch
		// access-log call below.
		for (User u : workSheet.getWorkSheetTeam().getAllUserFromProjectMembers()) {
			userToChangeReason.put(u, "");
		}
		// 记录团队成员访问日志
		personalInfoIF.batchCreatePersonalInfoAccessLog(company.getCompanyKey(), user.getUserKey(), userToChangeReason, 5, 3);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_view_team");
	}

	/**
	 * First step of adding members, for managers only. It shows ws_add_team_menu. The next step,
	 * addTeamMenu, expects type and auth parameters from it.
	 */
	private void showAddWorkSheetTeamMenu(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update worksheet team" + pp.getWorkSheetObjKey());
		}
		TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_add_team_menu");
	}

	/**
	 * Any value of the cancel parameter, even an empty one, counts as cancel. Only its absence
	 * continues the flow.
	 */
	private boolean isCancel(WebContext cont) {
		return (cont.getRequest().getParameter("cancel") != null);
	}

	/**
	 * Second step of adding members. It settles the member type and authority from the form or
	 * from the session, stores them back in the session for doAddWorkSheetTeam, and routes by
	 * type: 1 and 2 forward to the OBS tree selector, and 4 shows the user-group list. Any other
	 * type passes the checks but matches no case, so no display is chosen. Cancel is tested before
	 * the rights check.
	 */
	private void addTeamMenu(WebContext cont) throws ServerException, SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "ws_view_team");
			return;
		}

		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update project team" + pp.getWorkSheetObjKey());
		}

		int type = fs.getInt("type", -1);
		int auth = fs.getInt("auth", -1);
		String function = fs.getValue("function", "");
		// The function text is kept only for authority 2. For any other authority it is blanked
		// before it is stored in the session.
		if (auth != 2) {
			function = "";
		}

		Integer doAddTeamUserAuth = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		Integer doAddTeamUserType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");

		// The session fallback needs both type and auth to be missing from the request. If only
		// one is posted, the other stays -1 and the request fails just below. Example: re-entering
		// with no parameters after an earlier pass with type 2 and auth 1 reuses 2 and 1 and the
		// stored function.
		if (type == -1 && auth == -1 && doAddTeamUserAuth != null && doAddTeamUserType != null) {
			auth = doAddTeamUserAuth.intValue();
			type = doAddTeamUserType.intValue();
			String setTeamUserFunction = (String) session.getAttribute(cont, domain.getDomainID(),
					"setTeamUserFunction");
			if (setTeamUserFunction != null) {
				function = setTeamUserFunction;
			}
		}

		if (auth == -1 || type == -1) {
			throw new ServerException("Is Not Ok Type");
		}

		// These three session values are the only way doAddWorkSheetTeam learns the chosen type
		// and authority. They are overwritten on every pass through here.
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth", Integer.valueOf(auth));
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserType", Integer.valueOf(type));
		session.setAttribute(cont, domain.getDomainID(), "setTeamUserFunction", new String(function));

		cont.put("auth", Integer.valueOf(auth));
		cont.put("m_type", Integer.valueOf(type));
		cont.put("function", function);

		switch (type) {
		case 1:
		case 2:
			rm.forwardRequest(cont, "rm_obs_tree_select_team_ws");
			break;
		case 4:
			showProjectTeamGroup(cont);
			break;
		}
	}

	/**
	 * Lists the company user groups that can still be added. Groups already in the team as group
	 * members are skipped, and so are suspended groups. Each entry maps the group key, as a
	 * string, to a map holding the group and its users. Virtual groups get a localized ID and an
	 * empty user list. noPersonValue is set when no group remains.
	 */
	private void showProjectTeamGroup(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		HashMap allUserGroupUserTable = new HashMap();
		List projectTeamUserGroupKeyList = new ArrayList();
		ProjTeam projectTeam = pp.getWorkSheet().getWorkSheetTeam();
		for (ProjMember projMember : projectTeam.getProjMembers()) {
			if (projMember.isGroup()) {
				// Group keys are stored and compared as strings, so contains below matches the
				// string form of the key.
				projectTeamUserGroupKeyList.add("" + projMember.getMemberKey());
			}
		}
		List userGroupsList = userIF.getUserGroups(company);
		Iterator userGroupIt = userGroupsList.iterator();
		while (userGroupIt.hasNext()) {
			UserGroup userGroup = (UserGroup) userGroupIt.next();
			int groupKey = userGroup.getGroupKey();
			// 将当前增加成员中已经属于worksheet的分组过虑掉
			if (projectTeamUserGroupKeyList.contains("" + groupKey)) {
				continue;
			}
			if (userGroup.isSuspended()) {
				continue;
			}
			if (userGroup.isVirtualGroup()) {
				userGroup.setLocalizedGroupID(user.getResourceBundle());
			}
			List userList = userIF.getUsersByGroupKey(company, groupKey);
			HashMap userGroupValueTable = new HashMap();
			userGroupValueTable.put("userGroup", userGroup);
			if (userGroup.isVirtualGroup()) {
				userGroupValueTable.put("userList", new LinkedList());
			} else {
				userGroupValueTable.put("userList", userList);
			}
			allUserGroupUserTable.put("" + groupKey, userGroupValueTable);
		}
		if (allUserGroupUserTable.isEmpty()) {
			cont.put("noPersonValue", true);
		}
		cont.put("allUserGroupUserTable", allUserGroupUserTable);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_add_team_obs_tree");
	}

	/**
	 * Final step of adding members. addTeamMenu must have stored doAddTeamUserType and
	 * doAddTeamUserAuth in this session first. The step merges tree selections into Persons,
	 * validates per type, rebuilds every role list from the current team, appends the new keys
	 * under the chosen authority, and hands all six lists to updateTeam. updateTeam therefore
	 * always receives the whole team, not only the additions.
	 */
	private void doAddWorkSheetTeam(WebContext cont) throws ServerException, SkipTemplateException {
		String subpageDone = null;
		String menuTag = "ws_view_team";
		Company company = TMWMUtil.getCompany(cont);

		Domain domain = TMWMUtil.getDomain(cont);

		// Cancel returns to the add-team menu, not to the team page.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "ws_add_team_menu");
			return;
		}

		// 项目设置的人员类型
		Integer doAddTeamUserType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update worksheet team" + pp.getWorkSheetObjKey());
		}

		WorkSheet workSheet = pp.getWorkSheet();
		ProjTeam oldProjTeam = workSheet.getWorkSheetTeam();

		// 调整增加项目成员输入信息格式
		mixOBSTreeCheckedPersons(cont, fs);

		// This runs after mixOBSTreeCheckedPersons, so Persons already includes the tree
		// selections held in the session.
		int usertype = doAddTeamUserType.intValue();
		List personsKeyList = CtuUtil.makeTokens(fs.getValue("Persons"), ",");
		List orgKeyList = CtuUtil.makeTokens(fs.getValue("selectedOrgKeys"), ",");
		List<Resource> resourceList = null;

		// For type 3 the posted keys are human-resource keys. They are replaced by each resource's
		// root object key, and the loaded resources go to updateTeam. For the other types
		// resourceList stays null.
		if (usertype == 3) {
			List<String> resourceKeyList = new ArrayList<String>();
			resourceList = resourceIF.getHumanResourcesByResKeys(company.getCompanyKey(), personsKeyList);
			for (Resource resource : resourceList) {
				resourceKeyList.add("" + resource.getRootObjKey());
			}
			personsKeyList = resourceKeyList;
		}
		// 验证人员列表是否为空
		if (personsKeyList.isEmpty()) {
			// With no persons: type 1 passes if selectedOrgKeys has any entry, types 2 and 3 fail,
			// type 4 fails with the user-group message, and any other type passes.
			switch (usertype) {
			case 1:
				if (orgKeyList.isEmpty()) {
					ve.addMessage(rb.getString("msg.validation.pteam_proj_team_please_check_personnels"));
				}
				break;
			case 2:
			case 3:
				ve.addMessage(rb.getString("msg.validation.pteam_proj_team_please_check_personnels"));
				break;
			case 4:
				ve.addMessage(rb.getString("msg.validation.pteam_proj_team_please_check_user_group"));
				break;
			}
		}
		// Validation failure forwards to ws_add_team, that is addTeamMenu, which can recover type
		// and auth from the session when the request lacks them.
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "ws_add_team");
			return;
		}

		// 合并原有团队成员和新增计划成员
		List<String> managementUserAndGroupList = new ArrayList<String>();
		List<String> workerUserAndGroupList = new ArrayList<String>();
		List<String> guestUserAndGroupList = new ArrayList<String>();
		List<String> managementOrgList = new ArrayList<String>();
		List<String> workerOrgList = new ArrayList<String>();
		List<String> guestOrgList = new ArrayList<String>();

		// Existing members are sorted into lists by role. Users and groups share the team lists,
		// and organizations go to the org lists. A member whose role is none of manage-only,
		// work-only or browse-only ends up in no list. Example: user 5 as manager and org 9 as
		// worker give management_team 5 and worker_org 9.
		List<ProjMember> projMembersList = oldProjTeam.getProjMembers();
		for (ProjMember projMember : projMembersList) {
			if (projMember.isUser() || projMember.isGroup()) {
				int userKey = projMember.getMemberKey();
				MemberProjRole mProjRole = projMember.getMemberProjRole();
				if (mProjRole.canManageOnly()) {
					managementUserAndGroupList.add("" + userKey);
				} else if (mProjRole.canWorkOnly()) {
					workerUserAndGroupList.add("" + userKey);
				} else if (mProjRole.canBrowseOnly()) {
					guestUserAndGroupList.add("" + userKey);
				}
			} else if (projMember.isOrganization()) {
				int orgKey = projMember.getMemberKey();
				MemberProjRole mProjRole = projMember.getMemberProjRole();
				if (mProjRole.canManageOnly()) {
					managementOrgList.add("" + orgKey);
				} else if (mProjRole.canWorkOnly()) {
					workerOrgList.add("" + orgKey);
				} else if (mProjRole.canBrowseOnly()) {
					guestOrgList.add("" + orgKey);
				}
			}
		}
		// The stored authority picks the target list for the additions: 1 management, 2 worker, 3
		// guest. Example: with auth 2 and Persons 7,8 on top of the team above, worker_team
		// becomes 7,8 while management_team stays 5. A key already in the team is appended again,
		// because the lists are not deduplicated here.
		Integer userCategory = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		if (personsKeyList.size() > 0) {
			switch (userCategory.intValue()) {
			case 1:
				managementUserAndGroupList.addAll(personsKeyList);
				break;
			case 2:
				workerUserAndGroupList.addAll(personsKeyList);
				break;
			case 3:
				guestUserAndGroupList.addAll(personsKeyList);
				break;
			}
		}
		if (orgKeyList.size() > 0) {
			switch (userCategory.intValue()) {
			case 1:
				managementOrgList.addAll(orgKeyList);
				break;
			case 2:
				workerOrgList.addAll(orgKeyList);
				break;
			case 3:
				guestOrgList.addAll(orgKeyList);
				break;
			}
		}

		// The lists are joined with commas into the form fields that updateTeam reads. The org
		// fields are set the same way.
		fs.put("management_team", CtuUtil.joinTokens(managementUserAndGroupList, ","));
		fs.put("worker_team", CtuUtil.joinTokens(workerUserAndGroupList, ","));
		fs.put("guest_team", CtuUtil.joinTokens(guestUserAndGroupList, ","));

		fs.put("management_org", CtuUtil.joinTokens(managementOrgList, ","));
		fs.put("worker_org", CtuUtil.joinTokens(workerOrgList, ","));
		fs.put("guest_org", CtuUtil.joinTokens(guestOrgList, ","));

		try {
			// projMembersList is the team before the change. A ValidationException is logged
			// message by message and sends the user back to the selection step with the messages
			// shown.
			workSheetIF.updateTeam(company, user, workSheet, projMembersList, fs, resourceList);
		} catch (ValidationException e) {
			Object[] obj = e.getMessages();
			for (int i = 0; i < obj.length; i++) {
				_cat.warn("updateTeam ValidationException:" + obj[i]);
			}
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			rm.forwardRequest(cont, "ws_add_team");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.add_worksheet_team", subpageDone);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);

		TMWMUtil.setDisplay(cont, null, "ws_view_team", null);
	}

	/**
	 * 将团队成员的增加方式区分开来，批量的结构树保存在session 增加方式是一个个增加的，以string保存在Persons字段中
	 */
	private void mixOBSTreeCheckedPersons(WebContext cont, FormSetting fs) {
		// Merges the selections held in the session tree into the posted Persons list. The session
		// map is found under addProjectTeamTreecheckedPersons_ plus orgType. orgType comes from
		// the context value orgType, default 0, and a non-numeric value throws
		// NumberFormatException.
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();

		int orgType = 0;
		if (cont.containsKey("orgType")) {
			String type = (String) cont.get("orgType");
			orgType = Integer.parseInt(type);
		}

		String prefix = "addProjectTeamTree";
		String persons = fs.getValue("Persons");
		List<String> personsList = CtuUtil.makeTokens(persons, ",");
		Map checkedPersons = (Map) session.getAttribute(cont, domainID, prefix + "checkedPersons_" + orgType);
		if (checkedPersons == null) {
			checkedPersons = new HashMap();
		}
		StringBuilder personsBuffer = new StringBuilder();
		personsBuffer.append(persons);

		// Only entries whose value is Boolean true and whose key is not already among the posted
		// tokens are appended, in the map's iteration order. Example: Persons 3,4 with the session
		// map {4=true, 6=true, 7=false} gives 3,4,6. An empty Persons gives a leading comma, as in
		// ,6.
		Iterator<Integer> userKeys = checkedPersons.keySet().iterator();
		while (userKeys.hasNext()) {
			Integer userKey = userKeys.next();
			Boolean checked = (Boolean) checkedPersons.get(userKey);
			if (userKey != null && checked != null && checked.booleanValue()) {
				String strUserKey = userKey.toString();
				if (!personsList.contains(strUserKey)) {
					personsBuffer.append(",");
					personsBuffer.append(strUserKey);
				}
			}
		}
		fs.put("Persons", personsBuffer.toString());
	}

	/**
	 * Shows the edit form for existing members, for managers only. A member tied to a current
	 * reservation of this worksheet has its type-and-key id added to notShowCheckBoxList, so the
	 * form offers no checkbox for it. A group or organization is listed when any of its users
	 * holds such a reservation. The sorted member list is cached in the session under a fresh uid,
	 * which is sent with the form as cache_uid for doUpdateTeam.
	 */
	private void updateTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update project team" + pp.getWorkSheetObjKey());
		}
		List<ProjMember> teamMembers = pp.getWorkSheet().getWorkSheetTeam().getSortedProjMembers();
		cont.put("ProjMembers", teamMembers);
		//判断worksheet成员是否可以修改的片段
		List<String> notShowCheckBoxList = new ArrayList<>();
		List<String> canCheckuserKeyList = new ArrayList<>();
		for (User u :pp.getWorkSheet().getWorkSheetTeam().getAllUserFromProjectMembers()) {
			canCheckuserKeyList.add("" + u.getUserKey());
		}
		CtuDate today = companyIF.getToday(company);
		// The resource-key-to-user-key map limits the reservation query to team users and also
		// turns each reservation found back into a user key.
		Map<String,String> resKeyToUserKeyMap = resourceIF.makeResKeyToUserKeyMap(company.getCompanyKey(),canCheckuserKeyList);
		List<ResourceUsage> reservationList = resourceIF.getReservationResourceUsageByProjKey(company.getCompanyKey(),
				pp.getWorkSheet().getWorkSheetObjKey(), today, null,resKeyToUserKeyMap,true);
		// 获取团队成员的预留应用
		HashMap<String, ResourceUsage> reservationReskMap = new HashMap<String, ResourceUsage>();
		for (ResourceUsage resourceUsage : reservationList) {
			String userKey = resKeyToUserKeyMap.get("" + resourceUsage.getResObjKey());
			reservationReskMap.put("" + userKey, resourceUsage);
		}
		if (!reservationReskMap.isEmpty()) {
			for (ProjMember projMember : teamMembers) {
				// The member id joins the type and key with no separator, for example U12.
				// doDeleteWorkSheetTeam parses the deleteTeam tokens in this same form.
				String memberTypeAndKey = projMember.getType() + projMember.getMemberKey();
				if (projMember.isUser()) {
					String userKey = "" + projMember.getMemberKey();
					if (reservationReskMap.containsKey(userKey)) {
						notShowCheckBoxList.add(memberTypeAndKey);
					}
				} else if (projMember.isGroup()) {
					int groupKey = projMember.getMemberKey();
					List<User> usersList = userIF.getUsersByGroupKey(company, groupKey);
					for (User u : usersList) {
						if (reservationReskMap.containsKey("" + u.getUserKey())) {
							notShowCheckBoxList.add(memberTypeAndKey);
							break;
						}
					}
				} else if (projMember.isOrganization()) {
					int orgKey = projMember.getMemberKey();
					List<User> usersList = userIF.loadUsersByOrgObjKey(company.getCompanyKey(), orgKey);
					for (User u : usersList) {
						if (reservationReskMap.containsKey("" + u.getUserKey())) {
							notShowCheckBoxList.add(memberTypeAndKey);
							break;
						}
					}
				}
			}
		}
		// Human resources of the team users, grouped by user key, for display next to each member.
		Map<Integer, List<Resource>> hrMap = resourceIF
				.getHumanResourceMapByUserKey(resourceIF.getHumanResourcesByUserKeys(company.getCompanyKey(),
						canCheckuserKeyList, false));
		cont.put("hrMap", hrMap);
		// The hidden-checkbox list also goes into the session, because doDeleteWorkSheetTeam
		// redraws this form on an empty selection without recomputing it.
		session.setAttribute(cont, domain.getDomainID(), "notShowTeamCheckBoxList", notShowCheckBoxList);
		cont.put("notShowCheckBoxList", notShowCheckBoxList);
		// 将团队数据缓存在session中
		String uid = session.cacheObjectToSession(cont, domain.getDomainID(), (Object) teamMembers);
		// The uid ties the form to the cached member list. doUpdateTeam rejects a post whose uid
		// is missing or no longer in the session.
		fs.put("cache_uid", uid);
		projectTeamToFS(fs, teamMembers);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_update_team");
	}

	/**
	 * Applies the edited member list to the worksheet. The team comes from the session entry named
	 * by cache_uid, so the form from updateTeam must have been shown in this session. If the user
	 * can no longer browse the worksheet afterwards, the cached path is cleared and continue goes
	 * to cross_projs_profile. The session entry is removed only after a successful update.
	 */
	private void doUpdateTeam(WebContext cont) throws ServerException, SkipTemplateException {

		String submitButton = "ws_view_team";
		String Display = "ws_view_team";

		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "ws_view_team");
			return;
		}

		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update project team" + pp.getWorkSheetObjKey());
		}

		String cacheUID = fs.getValue("cache_uid");
		if (cacheUID == null) {
			throw new InvalidParameterServerException("missing cache_uid");
		}

		// 从session中取出缓存的团队数据
		List team = (List) session.getAttribute(cont, domain.getDomainID(), cacheUID);
		if (team == null) {
			throw new InvalidParameterServerException("invalid cache_uid");
		}

		try {
			workSheetIF.filterUpdateTeamUser(team, fs);
			workSheetIF.updateTeam(company, user, pp.getWorkSheet(), team, fs, null);
			// The role is computed again after the update, so a manager who removed their own
			// access leaves the worksheet pages instead of being shown one they can no longer
			// browse.
			if (!workSheetIF.computeUserWorkSheetRole(pp.getWorkSheet(), user).canBrowse()) {
				ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null, false, true);
				submitButton = "cross_projs_profile";
				Display = "cross_projs_profile";
			}
		} catch (ValidationException ve) {
			// updateTeam rebuilds the form and caches a fresh uid. The posted FormSetting then
			// replaces the rebuilt one, so the form keeps the old cache_uid, which is still in the
			// session.
			updateTeam(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}

		session.removeAttribute(cont, domain.getDomainID(), cacheUID);

		int ownerKey = pp.getWorkSheet().getWorkSheetBase().getWorkSheetOwnerKey();
		ProjTeam pTeam = pp.getWorkSheet().getWorkSheetTeam();
		List projMembers = pTeam.getProjMembers();
		User owner = userIF.getUserByUserKey(company, ownerKey);

		// 一旦修改了项目团队人员，就要修改项目分队的人员，只要是计划人员里面包含用户的都加进来。先删除用户对于的分队人员，然后计划人员里面有这个用户的，
		// 就把它加到项目分队人员里
		List subTeamsList = pp.getWorkSheetSubTeams();
		// Each sub-team is rebuilt from its current members. A member is kept when some team
		// member has the same key, matched on key alone and not on type, and that member's id is
		// written. The owner's user ID is added when the sub-team member is the owner. Example:
		// members 4 and 9, where only 4 is still in the team and 9 is the owner, give the id of 4,
		// then the owner ID, each followed by a comma.
		Iterator ite = subTeamsList.iterator();
		while (ite.hasNext()) {
			ProjSubTeamBase subTeamBase = (ProjSubTeamBase) ite.next();
			int subTeamKey = subTeamBase.getProjSubTeamKey();
			List subteamMembers = taskFlowIF.getSubTeamMembers(subTeamKey);
			Iterator iteMembers = subteamMembers.iterator();
			String iteMembersString = new String();
			while (iteMembers.hasNext()) {
				ProjSubTeamMember projSubTeamMember = (ProjSubTeamMember) iteMembers.next();
				int TeamMembekey = projSubTeamMember.getUserKey();
				Iterator iteProjMember = projMembers.iterator();
				while (iteProjMember.hasNext()) {
					ProjMember projMember = (ProjMember) iteProjMember.next();
					int projMemberkey = projMember.getMemberKey();
					if (projMemberkey == TeamMembekey) {
						iteMembersString = iteMembersString + projMember.getId() + ",";
					}
				}
				if (owner.getUserKey() == TeamMembekey) {
					iteMembersString = iteMembersString + owner.getUserID() + ",";
				}
			}
			// The old members are deleted before the kept ids are recreated against the current
			// team, so a member not matched above disappears from the sub-team.
			taskFlowIF.deleteProjSubTeamMember(subTeamKey);
			taskFlowIF.createSubTeamMember(subTeamKey, iteMembersString, pTeam);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_worksheet_team", null);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", submitButton, null, null);
		TMWMUtil.setDisplay(cont, null, Display, null);
	}

	/**
	 * Writes the member ids into the three role fields, each id followed by a space. Example:
	 * managers a and b give "a b ". These fields are space-separated, while the add and delete
	 * flows build comma-joined ones. Org fields are not set here, and a null team leaves fs
	 * unchanged.
	 */
	private void projectTeamToFS(FormSetting fs, List team) {
		if (team == null) {
			return;
		}

		StringBuilder mgmtTeam = new StringBuilder();
		StringBuilder workerTeam = new StringBuilder();
		StringBuilder guests = new StringBuilder();

		Iterator it = team.iterator();
		while (it.hasNext()) {
			ProjMember member = (ProjMember) it.next();
			MemberProjRole upr = member.getMemberProjRole();

			if (upr.canManageOnly()) {
				mgmtTeam.append(member.getId()).append(" ");
			} else if (upr.canWorkOnly()) {
				workerTeam.append(member.getId()).append(" ");
			} else if (upr.canBrowseOnly()) {
				guests.append(member.getId()).append(" ");
			}
		}

		fs.put("management_team", mgmtTeam.toString());
		fs.put("worker_team", workerTeam.toString());
		fs.put("guest_team", guests.toString());
	}

	/**
	 * Removes the members whose type-and-key ids are posted in deleteTeam. An empty selection
	 * redraws the update form with the hidden-checkbox list saved by updateTeam and a map of
	 * non-archived user briefs for the owner and the user members. Otherwise every user behind the
	 * selected members is collected, whether direct, through a group or through an organization.
	 * Any current reservation of those users on this worksheet blocks the whole deletion.
	 */
	private void doDeleteWorkSheetTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		String subpageDone = null;
		String menuTag = "ws_view_team";
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update worksheet team" + pp.getWorkSheetObjKey());
		}

		WorkSheet workSheet = pp.getWorkSheet();
		ProjTeam oldProjTeam = workSheet.getWorkSheetTeam();
		List<ProjMember> projMembersList = oldProjTeam.getProjMembers();
		String deleteTeam = fs.getValue("deleteTeam");
		if (deleteTeam.trim().equals("")) {
			ve.addMessage(rb.getString("msg.validation.pteam_proj_team_please_check_team_user"));
			List notShowTeamCheckBoxList = (List) session.getAttribute(cont, domain.getDomainID(),
					"notShowTeamCheckBoxList");
			cont.put("notShowCheckBoxList", notShowTeamCheckBoxList);
			cont.put("ProjMembers", projMembersList);
			List<String> userKeysList = new LinkedList<String>();
			// The owner key goes first, so the owner's brief is in hrMap even when the owner is
			// not a direct user member.
			userKeysList.add(Integer.valueOf(workSheet.getWorkSheetBase().getWorkSheetOwnerKey()).toString());
			for (ProjMember member : projMembersList) {
				if (member.isUser()) {
					userKeysList.add(Integer.valueOf(member.getMemberKey()).toString());
				}
			}
			List humanResources = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), userKeysList);
			HashMap hrMap = new HashMap();
			for (int i = 0; i < humanResources.size(); i++) {
				UserBrief ub = (UserBrief) humanResources.get(i);
				if (ub.isArchived()) {
					continue;
				}
				hrMap.put(ub.getUserKey(), ub);
			}
			cont.put("hrMap", hrMap);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_update_team");
			return;

		}
		// 从资源库中的关系表验证删除的人员是否在资源库有正预留的应用
		HashMap<String, ProjMember> projectUserMap = new HashMap<String, ProjMember>();
		for (ProjMember projMember : projMembersList) {
			projectUserMap.put(projMember.getType() + projMember.getMemberKey(), projMember);
		}
		List<String> checkUserKeyList = new ArrayList<String>();
		List<String> deleteUser = CtuUtil.makeTokens(deleteTeam, ",");
		for (String memberTypeAndKey : deleteUser) {
			// Each token must be a current member id such as U12, looked up in the map built just
			// above.
			ProjMember projMember = projectUserMap.get(memberTypeAndKey);
			if (projMember.isUser()) {
				checkUserKeyList.add("" + projMember.getMemberKey());
			} else if (projMember.isGroup()) {
				int groupKey = projMember.getMemberKey();
				List<User> usersList = userIF.getUsersByGroupKey(company, groupKey);
				for (User groupUser : usersList) {
					checkUserKeyList.add("" + groupUser.getUserKey());
				}
			} else if (projMember.isOrganization()) {
				// 如果是以组织架构加入的成员，得到组织架构下的所有用户
				int orgObjKey = projMember.getMemberKey();
				List<User> usersList = userIF.loadUsersByOrgObjKey(company.getCompanyKey(), orgObjKey);
				for (User u : usersList) {
					checkUserKeyList.add("" + u.getUserKey());
				}
			}
		}
		CtuDate today = companyIF.getToday(company);
		//获取删除的成员在资源库对应的resKey
		Map<String,String> resKeyToUserKeyMap = resourceIF.makeResKeyToUserKeyMap(company.getCompanyKey(),checkUserKeyList);
		List reservationList = resourceIF.getReservationResourceUsageByProjKey(company.getCompanyKey(),
				workSheet.getWorkSheetObjKey(), today, null,resKeyToUserKeyMap,true);
		// One reservation among the collected users is enough to refuse, and the form is shown
		// again with a validation message.
		if (reservationList.size() > 0) {
			ve.addMessage(rb.getString("msg.validation.delete_team_not_because_reservation"));
			cont.put("ProjMembers", projMembersList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_update_team");
			return;
		}
		// 保留未删除的团队成员
		String management_team = "";
		String worker_team = "";
		String guest_team = "";
		String management_org = "";
		String worker_org = "";
		String guest_org = "";

		// The kept members are prepended, so each list comes out in reverse team order with a
		// trailing comma. Example: keeping managers 3 then 5 gives 5,3, in that order.
		for (ProjMember projMember : projMembersList) {
			if (deleteUser.contains(projMember.getType() + projMember.getMemberKey())) {
				continue;
			}
			if (projMember.isUser() || projMember.isGroup()) {
				int userKeyOrGroupKey = projMember.getMemberKey();
				MemberProjRole mProjRole = projMember.getMemberProjRole();
				if (mProjRole.canManageOnly()) {
					management_team = userKeyOrGroupKey + "," + management_team;
				} else if (mProjRole.canWorkOnly()) {
					worker_team = userKeyOrGroupKey + "," + worker_team;
				} else if (mProjRole.canBrowseOnly()) {
					guest_team = userKeyOrGroupKey + "," + guest_team;
				}
			} else if (projMember.isOrganization()) {
				int orgKey = projMember.getMemberKey();
				MemberProjRole mProjRole = projMember.getMemberProjRole();
				if (mProjRole.canManageOnly()) {
					management_org = orgKey + "," + management_org;
				} else if (mProjRole.canWorkOnly()) {
					worker_org = orgKey + "," + worker_org;
				} else if (mProjRole.canBrowseOnly()) {
					guest_org = orgKey + "," + guest_org;
				}
			}
		}
		fs.put("management_team", management_team);
		fs.put("worker_team", worker_team);
		fs.put("guest_team", guest_team);

		fs.put("management_org", management_org);
		fs.put("worker_org", worker_org);
		fs.put("guest_org", guest_org);
		try {
			workSheetIF.updateTeam(company, user, workSheet, projMembersList, fs, null);
		} catch (ValidationException e) {
			Object[] obj = e.getMessages();
			for (int i = 0; i < obj.length; i++) {
				_cat.warn("updateTeam ValidationException:" + obj[i]);
			}
			cont.put("ProjMembers", projMembersList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_update_team");
			return;
		}
		// After a successful update the sub-teams are refreshed against the new team.
		workSheetIF.refreshWorkSheetSubTeams(pp, company);

		// 判断当前登录用户是否还在团队中
		boolean hasCurrentUser = false;
		// The worksheet is reloaded to see the saved team. The user's ID is compared with every
		// user of every member, so membership through a group or organization counts. If the user
		// is not found, the continue button and the display go to worksheet.
		WorkSheet newWorkSheet = workSheetIF.getWorkSheet(company, workSheet.getWorkSheetObjKey());
		List<ProjMember> newMembers = newWorkSheet.getWorkSheetTeam().getProjMembers();
		for (ProjMember mem : newMembers) {
			for (User u : mem.getUsers()) {
				if (u.getUserID().equals(user.getUserID())) {
					hasCurrentUser = true;
					break;
				}
			}
			if (hasCurrentUser) {
				break;
			}
		}
		if (!hasCurrentUser) {
			menuTag = "worksheet";
			_cat.info("Current User " + user.getUserID() + " is remove from the worksheet member List");
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.delete_worksheet_team", subpageDone);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/**
	 * Shows the sub-team page for managers. When subTeamObjKey is non-empty, that sub-team's
	 * members are listed sorted by user ID, and a non-numeric key throws NumberFormatException.
	 * The list of all sub-teams is sorted by name.
	 */
	private void viewSubTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, false);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update worksheet team" + pp.getWorkSheetObjKey());
		}
		String subTeamObjKey = fs.getValue("subTeamObjKey");
		cont.put("subTeamObjKey", subTeamObjKey);
		List<ProjSubTeamMember> subteamMember;
		List sortResultSubTeamMember;
		if (!subTeamObjKey.equals("")) {
			int subTeamKeyNum = Integer.parseInt(subTeamObjKey);
			subteamMember = taskFlowIF.getSubTeamMembers(subTeamKeyNum);
			sortResultSubTeamMember = taskFlowIF.sortProjSubTeamMembersByUserID(subteamMember);
			sortResultSubTeamMember = taskFlowIF.correctSubteamMembers(company.getResourceBundle(),
					sortResultSubTeamMember); // 补充人员状态
			cont.put("subteamMember", sortResultSubTeamMember);
		}
		List subteam = pp.getWorkSheet().getWorkSheetSubTeams();
		List sortResultSubTeam = taskFlowIF.sortProjSubTeamBasesByTeamName(subteam);
		cont.put("SubTeam", sortResultSubTeam);
		cont.put("ProjTeam", pp.getWorkSheet().getWorkSheetTeam());
		int ownerKey = pp.getWorkSheet().getWorkSheetBase().getWorkSheetOwnerKey();
		User owner = userIF.getUserByUserKey(company, ownerKey);
		cont.put("Owner", owner);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", "ws_sub_team");
	}

	/**
	 * Creates a sub-team or renames an existing one. validateProjSubTeam collects its messages in
	 * veTemp, which is thrown so a single catch handles both those messages and any
	 * ValidationException the call throws itself.
	 */
	private void doSubTeam(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "ws_view_team");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, false);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do update worksheet team" + pp.getWorkSheetObjKey());
		}
		String subName = fs.getValue("subName");
		String mgmtTeamString = fs.getValue("management_team");

		ValidationException veTemp = new ValidationException();
		try {
			taskFlowIF.validateProjSubTeam(pp.getWorkSheet(), cont, fs, veTemp);
			if (veTemp.hasMessage()) {
				throw veTemp;
			}
		} catch (ValidationException ve) {
			cont.put("subName", subName);
			List MgmtTeamString = new LinkedList();
			Iterator userIDs = CtuUtil.makeTokens(mgmtTeamString, ", \n\r").iterator();
			while (userIDs.hasNext()) {
				User userID = userIF.getUserByUserID(company, (String) userIDs.next());
				MgmtTeamString.add(userID);
			}
			cont.put("management_team", MgmtTeamString);
			List MgmtTeamString2 = new LinkedList();
			userIDs = CtuUtil.makeTokens(mgmtTeamString, ", \n\r").iterator();
			while (userIDs.hasNext()) {
				HashMap row = new HashMap();
				String UserID2 = "";
				String UserKey = "";
				String UserName = "";
				String UserStatus = "";
				String id = (String) userIDs.next();
				User userID = userIF.getUserByUserID(company, id);

				if (userID != null) { // 因为有时候填入的是一个不存在的人的ID
					UserID2 = userID.getUserID();
					UserKey = Integer.toString(userID.getUserKey());
					UserName = userID.getUserName();
					UserStatus = userID.getUserStatus();
				} else {
					UserID2 = id;
					UserKey = "-999";
					UserName = id;
					UserStatus = "";
				}
				row.put("UserID", UserID2);
				row.put("UserKey", UserKey);
				row.put("UserName", UserName);
				row.put("UserStatus", UserStatus);
				MgmtTeamString2.add(row);
			}

			cont.put("management_team2", MgmtTeamString2);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			viewSubTeam(cont);
			return;

		}
		String subpageDone = null;
		String subTeamObjKey = fs.getValue("subTeamObjKey");
		ProjTeam pTeam = pp.getWorkSheet().getWorkSheetTeam();
		// A non-empty subTeamObjKey edits that sub-team. An empty one creates a new sub-team and
		// then its members from management_team. Both paths evict the cached worksheet so the next
		// load sees the change.
		if (!subTeamObjKey.equals("")) {
			ProjSubTeamBase oldProjSubTeam = null;
			try {
				oldProjSubTeam = pp.getWorkSheet().getProjSubTeam(Integer.parseInt(subTeamObjKey));
			} catch (Exception e) {
				// oldProjSubTeam stays null when the key cannot be parsed
			}
			taskFlowIF.updateProjSubTeam(company, user, pp.getWorkSheetObjKey(), oldProjSubTeam, subName, mgmtTeamString,
					pTeam);
			TMWMUtil.setDoneMessage(cont, "msg.done.update_sub_team", subpageDone);
		} else {
			int projSubTeamKey = taskFlowIF.createProjSubTeam(company, user, pp.getWorkSheetObjKey(), subName);
			taskFlowIF.createSubTeamMember(projSubTeamKey, mgmtTeamString, pTeam);
			TMWMUtil.setDoneMessage(cont, "msg.done.create_sub_team", subpageDone);
		}
		workSheetIF.removeCachedWorkSheet(company.getCompanyKey(), pp.getWorkSheetObjKey());
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", null);
	}
	private void deleteSubTeam(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, false);

		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					"user " + user.getUserKey() + " cannot do delete worksheet team" + pp.getWorkSheetObjKey());
		}
		// Both a missing key (-1) and a key for which this worksheet returns no sub-team are
		// parameter errors. Deletion only goes through for a sub-team found on the current
		// worksheet.
		int delProjSubTeamKey = fs.getInt("delProjSubTeamKey", -1);
		if (delProjSubTeamKey == -1) {
			throw new InvalidParameterServerException("missing delProjSubTeam Key !");
		}
		ProjSubTeamBase oldProjSubTeam = pp.getWorkSheet().getProjSubTeam(delProjSubTeamKey);
		if (oldProjSubTeam == null) {
			throw new InvalidParameterServerException("missing oldProjSubTeam !");
		}
		taskFlowIF.deleteProjSubTeam(company, user, oldProjSubTeam);
		workSheetIF.removeCachedWorkSheet(company.getCompanyKey(), pp.getWorkSheetObjKey());
		TMWMUtil.setDoneMessage(cont, "msg.done.del_project_sub_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "ws_view_team", null);
	}
	/**
	 * Lists the configured issue processes of each active issue type whose processing mode is P,
	 * keyed by issue type key. The cached worksheet is evicted first, so the types are read fresh.
	 */
	public void viewWorkSheetWorkflowSetting(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		Company company = TMWMUtil.getCompany(cont);
		WorkSheet workSheet = pp.getWorkSheet();
		workSheetIF.removeCachedWorkSheet(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
		workSheet.getWorkSheetBase().isMarsEnabledFlag();

		Map<Integer, List<IssueProcess>> processesMap = new HashMap<>();
		List<WorkSheetIssueType> issueTypeList = workSheetIF.getWorkSheetIssueTypes(workSheet).stream()
				.filter(it -> !it.isArchived()).filter(it -> it.getProcessingMode().equals("P"))
				.collect(Collectors.toList());
		for (WorkSheetIssueType type : issueTypeList) {
			int issueTypeKey = type.getIssueTypeKey();
			List<IssueProcess> ls = marsIF.getIssueProcesses(workSheet.getWorkSheetObjKey(), issueTypeKey);
			processesMap.put(issueTypeKey, ls);
		}

		cont.put("WorkSheet", workSheet);
		cont.put("issueTypeList", issueTypeList);
		cont.put("processesMap", processesMap);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", "ws_workflow_config");
	}

	/**
	 * Shows the process setup for one issue type, including the processes just picked in the query
	 * popup.
	 */
	public void workSheetIssueProcessesConfig(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		WorkSheet workSheet = pp.getWorkSheet();
		String processKeys = fs.getValue("processkey_from_query_process");
		// processkey_from_query_process is parsed token by token. Non-numeric and non-positive
		// tokens become -1 and are dropped. Example: 5,x,-2,7 gives [5, 7].
		List<Integer> addProcessKeys = CtuUtil.makeTokens(processKeys, ",").stream().map((k) ->
		{
			try {
				int key = Integer.parseInt(k);
				if (key > 0) {
					return key;
				}
			} catch (NumberFormatException ex) {
			}
			return -1;
		}).filter((key) ->
		{
			return key > 0;
		}).collect(Collectors.toList());
		int issueTypeKey = fs.getInt("issue_type_key", -1);
		WorkSheetIssueType issueType = workSheetIF.getWorkSheetIssueType(workSheet, issueTypeKey);
		List<IssueProcess> issueProcesses = marsIF.getIssueProcesses(pp.getWorkSheetObjKey(), issueTypeKey);
		List<ProcessBase> processFromQueryResult = taskFlowIF.loadProcessListByProcessKeys(company.getCompanyKey(),
				addProcessKeys);

		// findAny takes the email flag of one configured process. With no processes the flag is Y.
		String sendEmailNotifyFlag = issueProcesses.stream().map(IssueProcess::getSendEmailNotifyFlag).findAny()
				.orElse("Y");
		fs.put("send_email_notify_flag", sendEmailNotifyFlag);
		boolean hasIssueProcess = issueProcesses.stream().findAny().isPresent();
		// Process key -999 marks the none-process entry. With no processes at all, both none flags
		// are checked. Otherwise they follow whether a -999 entry exists and, for the default
		// flag, whether that entry is the default. The -999 entry is left out of the list given to
		// the page.
		cont.put("noneProcessIsChecked",
				!hasIssueProcess ? "checked"
						: issueProcesses.stream().filter((ip) -> ip.getProcessKey() == -999).map((ip) -> "checked")
								.findAny().orElse(""));
		cont.put("noneProcessIsDefault",
				!hasIssueProcess ? "checked"
						: issueProcesses.stream().filter((ip) -> ip.getProcessKey() == -999 && ip.isDefaultProcess())
								.map((ip) -> "checked").findAny().orElse(""));

		cont.put("WorkSheet", workSheet);
		cont.put("issueType", issueType);
		cont.put("issueProcesses", issueProcesses.stream().filter((ip) -> ip.getProcessKey() != -999)
				.collect(Collectors.toList()));
		cont.put("processFromQueryResult", processFromQueryResult);
		// 外部流程
		List<ProcessBase> externalProcesses = taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 8);
		HashMap<Integer, ProcessBase> externalProcessesMap = new HashMap<Integer, ProcessBase>();
		for (ProcessBase p : externalProcesses) {
			externalProcessesMap.put(p.getProcessKey(), p);
		}
		// Category 8 processes are mapped by process key so the page can look each one up
		// directly.
		cont.put("externalProcesses", externalProcessesMap);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", "ws_issue_type_process_config");
	}

	/**
	 * Search popup for processes to attach to an issue type.
	 */
	public void queryWorkSheetIssueProcess(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		int udaSet = fs.getInt("uda_set", 0);
		int issueTypeKey = fs.getInt("issue_type_key", 0);
		int queryProcessCategory = fs.getInt("query_process_category", 0);
		String queryProcessName = fs.getValue("query_process_name", "");
		// The search runs only when doQuery equals true, ignoring case. Processes already linked
		// to this worksheet's issue type are filtered out, and for uda_set 103 so are processes
		// applied for documents.
		boolean doQuery = fs.getValue("doQuery").equalsIgnoreCase("true");

		if (doQuery) {
			Set<Integer> used = marsIF.getIssueProcesses(pp.getWorkSheetObjKey(), issueTypeKey).stream()
					.map(IssueProcess::getProcessKey).collect(Collectors.toSet());
			List<ProcessBase> processes = taskFlowIF
					.queryProcesses(company, udaSet, queryProcessCategory, queryProcessName).stream()
					.filter((p) -> !used.contains(p.getProcessKey())).filter((p) -> udaSet != 103 || !p.isAppliedForDoc())
					.collect(Collectors.toList());
			cont.put("processes", processes);
		}
		List<ProcessCategory> categories = taskFlowIF.loadCompanyProcessCategories(company, false, udaSet);
		cont.put("categories", categories);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		cont.put("isMars", fs.getValue("isMars", "N"));
		cont.put("firstAdd", fs.getValue("firstAdd", "N"));
		cont.put("isAction", fs.getValue("isAction", "N"));
		cont.put("forProject", fs.containsKey("forProject"));
		cont.put("issue_type_key", issueTypeKey);
		cont.put("wsaKey", pp.getWorkSheetObjKey());
		// The page treats any positive issue type key as the worksheet issue-process setting.
		cont.put("isProjIssueProcessSetting", issueTypeKey > 0);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", "ws_query_issue_process");
	}

	/**
	 * View of one process for an issue type: its states, ordinary transitions for states not
	 * flagged conditional, condition transitions for states flagged Y, authorization conditions
	 * per state, and saved condition settings. The worksheet is taken from the wsaKey parameter.
	 */
	public void viewWorkSheetIssueProcess(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int wsaKey = fs.getInt("wsaKey", 0);

		int processKey = fs.getInt("processKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		int udaSet = fs.getInt("uda_set", 0);
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);

		if (processKey == 0) {
			throw new InvalidParameterServerException("invalid process key: " + processKey);
		}
		com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaKey);
		List<StateDef> states = process.getStates().stream().map(State::getStateDef).filter(Objects::nonNull)
				.collect(Collectors.toList());
		Map<Integer, StateDef> stateKeyToState = process.getStates().stream().map(State::getStateDef)
				.filter(Objects::nonNull).collect(Collectors.toMap(StateDef::getStateKey, s -> s));
		// Collectors.toMap throws IllegalStateException if two states share a key. The same holds
		// for two condition settings with one state key.
		Map<Integer, List<StateTransition>> transitions = process.getStates().stream()
				.filter(s -> s.getStateDef() != null && !"Y".equals(s.getStateDef().getIsConditionalStateFlag()))
				.collect(Collectors.toMap(State::getStateKey, State::getStateTrans));
		Map<Integer, List<StateTransitionCond>> transitionCond = process.getStates().stream()
				.filter(s -> s.getStateDef() != null && "Y".equals(s.getStateDef().getIsConditionalStateFlag()))
				.collect(Collectors.toMap(State::getStateKey, State::getStateTransCond));
		// State 0 is added to both transition maps explicitly, since the streams above keep only
		// states that have a StateDef.
		transitions.put(0, process.getState(0).getStateTrans());
		transitionCond.put(0, process.getState(0).getStateTransCond());
		Map<Integer, List<AuthToCondition>> authToConditionMap = new HashMap<Integer, List<AuthToCondition>>();
		for (State childState : process.getStates()) {
			StateDef childStateDef = childState.getStateDef();
			if (childStateDef == null) {
				continue;
			}
			authToConditionMap.put(childStateDef.getStateKey(), childState.getAuthToConds());
		}
		MarsModule marsModule = marsIF.getMarsModule(company);
		MarsUda marsUda = marsModule.getMarsUda();
		List<StateCondDef> stateCondDefList = taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
				issueTypeKey, processKey);
		Map<Integer, StateCondDef> stateKeyTostateCondDefMap = stateCondDefList.stream()
				.collect(Collectors.toMap(StateCondDef::getStateKey, s -> s));
		cont.put("processCategoryKey", process.getCategoryKey());
		cont.put("marsUda", marsUda);
		cont.put("stateKeyTostateCondDefMap", stateKeyTostateCondDefMap);
		cont.put("uda_set", udaSet);
		cont.put("process", process);
		cont.put("WorkSheet", workSheet);
		cont.put("stateKeyToState", stateKeyToState);
		cont.put("states", states);
		cont.put("transitions", transitions);
		cont.put("transitionCond", transitionCond);
		cont.put("processReadOnly", fs.getBool("processReadOnly"));
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("Printable", true);
		cont.put("isProcessWCondState",
				(taskFlowIF.isProcessWithConditionalState(company.getCompanyKey(), processKey) ? "Y" : "N"));
		cont.put("obsRoot", obsRoot);
		cont.put("authToConditionMap", authToConditionMap);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", "ws_view_issue_process");
	}

	/**
	 * Editing page for the conditions of the process's conditional states. The issue type's UDAs
	 * are loaded in four orderings, all, value, date and option, to feed the condition choices.
	 */
	public void workSheetIssueProcessCond(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int companyKey = company.getCompanyKey();
		int wsaKey = fs.getInt("wsaKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		int processKey = fs.getInt("processKey", 0);
		int udaSet = fs.getInt("uda_set", 0);

		WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaKey);
		com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
		if (processKey == 0) {
			throw new InvalidParameterServerException("invalid process key: " + processKey);
		}
		MarsModule marsModule = marsIF.getMarsModule(company);
		MarsUda marsUda = marsModule.getMarsUda();
		List<MarsUdaDef> udas = marsUda.getAllUdaOrder(issueTypeKey);
		List<MarsUdaDef> valueUdas = marsUda.getValueUdaOrder(issueTypeKey);
		List<MarsUdaDef> dateUdas = marsUda.getDateUdaOrder(issueTypeKey);
		List<MarsUdaDef> optionUdas = marsUda.getOptionUdaOrder(issueTypeKey);
		List<StateDef> stateDefList = process.getStates().stream().map(State::getStateDef).filter(Objects::nonNull)
				.filter(s -> "Y".equals(s.getIsConditionalStateFlag())).collect(Collectors.toList());
		Map<Integer, List<StateTransitionCond>> transitionCond = process.getStates().stream()
				.filter(s -> s.getStateDef() != null && "Y".equals(s.getStateDef().getIsConditionalStateFlag()))
				.collect(Collectors.toMap(State::getStateKey, State::getStateTransCond));
		List<StateCondDef> stateCondDefList = taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
				issueTypeKey, processKey);
		Map<Integer, StateCondDef> stateKeyTostateCondDefMap = stateCondDefList.stream()
				.collect(Collectors.toMap(StateCondDef::getStateKey, s -> s));

		cont.put("WorkSheet", workSheet);
		cont.put("process", process);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("states", stateDefList);
		cont.put("transitionCond", transitionCond);
		cont.put("marsUda", marsUda);
		cont.put("udas", udas);
		cont.put("stateKeyTostateCondDefMap", stateKeyTostateCondDefMap);
		cont.put("valueUdas", valueUdas);
		cont.put("dateUdas", dateUdas);
		cont.put("optionUdas", optionUdas);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", "ws_issue_process_cond");
	}

	/**
	 * Saves the condition arguments posted in rows 1 to countCond, each row made of state_keyN,
	 * arg1_N and arg2_N. Only a manager may save, and only for a process linked to this worksheet
	 * and issue type. Rows are applied only for a process of category 6 and only when a state key
	 * is given.
	 */
	public void updateWorkSheetIssueProcessCond(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int companyKey = company.getCompanyKey();
		int processKey = fs.getInt("processKey", 0);
		int wsaKey = fs.getInt("wsaKey", 0);
		int countCond = fs.getInt("countCond", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
		if (!pp.canManage() || marsIF.getIssueProcesses(pp.getWorkSheetObjKey(), issueTypeKey).stream()
				.noneMatch(ip -> ip.getProcessKey() == processKey)) {
			throw new AccessViolationServerException("cannot update process " + processKey
					+ " conditions of worksheet " + pp.getWorkSheetObjKey());
		}
		com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);

		for (int i = 1; i <= countCond; i++) {
			int stateKey = fs.getInt("state_key" + i, -1);
			if (process.getCategoryKey() == 6 && stateKey != -1) {

				int arg1Key = fs.getInt("arg1_" + i, -1);
				int arg2Key = fs.getInt("arg2_" + i, -1);
				// The state's condition type decides which arguments must be present. O needs
				// arg1. V needs both when the state takes multiple arguments, and arg1 otherwise.
				// D needs both. When the rule holds, the old setting is deleted and a new one
				// created. Otherwise the row is ignored and the old setting stays. Example: a D
				// row with arg1 12 and arg2 -1 changes nothing.
				String type = taskFlowIF.loadStateTransitionCondType(companyKey, processKey, stateKey);
				if (type.equals("O")) {
					if (arg1Key != -1) {
						taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key, arg2Key);
					}
				} else if (type.equals("V")) {
					boolean applyMultiArg = taskFlowIF.isStateTransitionApplyMultiArg(companyKey, processKey, stateKey);
					if (applyMultiArg) {
						if (!(arg1Key == -1 || arg2Key == -1)) {
							taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					} else {
						if (arg1Key != -1) {
							taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					}
				} else if (type.equals("D")) {
					if (!(arg1Key == -1 || arg2Key == -1)) {
						taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key, arg2Key);
					}
				}
			}
		}

		cont.put("Printable", true);
		TMWMUtil.setFormSetting(cont, fs);
		// Ends with a redirect to the process view carrying the three keys, for example
		// ?processKey=5&issueTypeKey=3&wsaKey=40.
		String queryParams = String.format("?processKey=%d&issueTypeKey=%d&wsaKey=%d", processKey, issueTypeKey,
				wsaKey);
		rm.redirectRequest(cont, "ws_view_issue_process" + queryParams);
	}

	/**
	 * Replaces the set of processes linked to one issue type. The checked keys from isInvolved,
	 * minus blanks, form a set. The default key is added when it is positive or -999, so it is
	 * linked even if unchecked. Example: isInvolved 4,,7 with isDefault 7 gives {4, 7}, and
	 * isDefault 0 adds nothing. Any exception is logged and rethrown.
	 */
	public void updateWorkSheetIssueProcessesConfig(WebContext cont) throws ServerException {
		try {
			Company company = TMWMUtil.getCompany(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
			ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);
			String isInvolved = fs.getValue("isInvolved");
			String sendEmailNotifyFlag = fs.getValue("send_email_notify_flag");
			int issueTypeKey = fs.getInt("issue_type_key", 0);
			int defaultProcessKey = fs.getInt("isDefault", 0);
			Set<String> addProcessKey = CtuUtil.makeTokens(isInvolved, ",").stream().filter(k -> !k.trim().isEmpty())
					.collect(Collectors.toSet());
			if (defaultProcessKey > 0 || defaultProcessKey == -999) {
				addProcessKey.add("" + defaultProcessKey);
			}
			List<String> keys = new ArrayList<>(addProcessKey);
			marsIF.updateIssueProcessByProjObjKey(pp.getWorkSheetObjKey(), issueTypeKey, keys, sendEmailNotifyFlag,
					defaultProcessKey);
			workSheetIF.removeCachedWorkSheet(company.getCompanyKey(), pp.getWorkSheetObjKey());
		} catch (Exception e) {
			_cat.error("fail to update worksheet workflow setting", e);
			throw e;
		}

		TMWMUtil.setDoneMessage(cont, "msg.don.process_involving");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "ws_workflow_config", null, null);
		TMWMUtil.setDisplay(cont, null, "ws_workflow_config", null);
	}

	/**
	 * Shows one issue. The worksheet comes from the issue's root key, not from the request. Access
	 * needs canView from the authorizer plus one of the following: being a workflow executor, a
	 * super user, a counter-sign recipient with view rights, or passing
	 * canUserAccessWorkSheetIssue. Otherwise AccessViolationServerException is thrown.
	 */
	public void workSheetIssueDetail(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners, marsIF, companyIF);
		// A positive workflow state instance key means a process is running, and its state
		// instance is passed to the page.
		if (issue.getWorkflowStateInstanceKey() > 0) {
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(),
					issue.getWorkflowStateInstanceKey());
			cont.put("stateInstance", stateInstance);
			cont.put("processExecuting", true);
		}

		// Related issue types offered are the ones configured on this type that are also active in
		// the worksheet, joined with commas. Example: related 2,5,9 with 5 archived gives 2,9.
		Set<Integer> issueTypeKeys = workSheetIF.getWorkSheetIssueTypes(workSheet).stream()
				.filter(it -> !it.isArchived()).map(WorkSheetIssueType::getIssueTypeKey).collect(Collectors.toSet());
		WorkSheetIssueType issueType = workSheetIF.getWorkSheetIssueType(workSheet, issue.getIssueTypeKey());
		List<String> relatedIssueTypes = Arrays.stream(issueType.getRelatedIssueTypes()).boxed()
				.filter(issueTypeKeys::contains).map(String::valueOf).collect(Collectors.toList());
		cont.put("avaiableRelatedIssueTypes", String.join(",", relatedIssueTypes));

		UserProjRole userProjRole = workSheetIF.computeUserWorkSheetRole(workSheet, user);
		cont.put("UserProjRole", userProjRole);
		// Browsing is allowed by a worksheet role or by being a workflow executor of this issue,
		// even without a role.
		cont.put("canBrowseProject", userProjRole.canBrowse() || issueAuthorizer.isWorkFlowExecutor());
		cont.put("hasReverseRelatedIssues", marsIF.hasReverseRelatedIssues(issue.getIssueObjKey()));

		_cat.info("canView: {}", issueAuthorizer.canView());
		_cat.info("canEdit: {}", issueAuthorizer.canEdit());
		_cat.info("edit id: {}", issueAuthorizer.getEditId());
		_cat.info("canUpdate: {}", issueAuthorizer.canUpdate());

		ProjTeam projTeam = workSheet.getWorkSheetTeam();
		boolean canUserAccessIssue = issueAuthorizer.isWorkFlowExecutor() || user.isSuperUser()
				|| issueAuthorizer.isCanViewByCounterSignToUser(user)
				|| workSheetIssueIF.canUserAccessWorkSheetIssue(company, user, projTeam, issue, new HashMap());

		if (issueAuthorizer.canView() && canUserAccessIssue) {
			MasterDataBase masterDataBase = masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(),
					issue.getRootObjKey(), issue.getParentObjKey());
			boolean showArchivedParent = false;
			// A missing master data record leaves showArchivedParent false.
			if (masterDataBase != null) {
				showArchivedParent = masterDataBase.isArchived();
			}

			cont.put("showArchivedParent", showArchivedParent);
			cont.put("issue", issue);
			cont.put("ViewProject", workSheet);
			cont.put("WorkSheet", workSheet);
			cont.put("processingMode", issue.getIssueTypeProcessingMode());
			MarsModule marsModule = marsIF.getMarsModule(company);
			cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
			cont.put("marsAttributeDetailOrder",
					marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
			cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
			cont.put("issueModLogList", marsIF.getMarsModLogs(issue.getIssueObjKey()));
			cont.put("issueAuthorizer", issueAuthorizer);
			cont.put("isInCharge", taskFlowIF.isInChargeOfTheObject(null, user, issue, true));
			cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(),
					issue.getProcessInstanceKey()));
			cont.put("workSheetIssueType", issueType);
			String counterSignObject = "";
			try {
				counterSignObject = issue.getIssueCounterSignUserDisplay();
			} catch (Exception e) {
				_cat.info("[error] fail to get counterSignObject or empty: " + e.toString());
			}
			cont.put("counterSignObject", counterSignObject);

			if (fs.getValue("isPopup", "false").equals("true")) {
				cont.put("isPopup", true);
			}

			cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
			String accessEmailLinkWithoutLogin = "accessEmailLinkWithoutLogin";
			// When accessEmailLinkWithoutLogin is non-blank and both wsaKey and objKey are
			// positive, a redirect URL back to this page is built from the server base and those
			// two keys.
			if (fs.containsKey(accessEmailLinkWithoutLogin) && !fs.getValue(accessEmailLinkWithoutLogin,"").isBlank()) {
				int wsaKey = fs.getInt("wsaKey", 0);
				int objKey = fs.getInt("objKey", 0);
				if (wsaKey > 0 && objKey > 0) {
					cont.put("redirectUrl", TMWMUtil.getCHTTP(cont)+"/ws_view_issue_detail"+String.format("?wsaKey=%s&objKey=%s",wsaKey,objKey));
				}
			}
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_issue_detail", "worksheet_application");
		} else {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserKey() + " can't view issue");
		}
	}

	/**
	 * Same access rule as workSheetIssueDetail, but without the counter-sign route. A failure
	 * while building the preview HTML is logged, and the page renders without htmlContent.
	 */
	public void workSheetIssueDetailPrintPreview(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners, marsIF, companyIF);

		_cat.info("canView: {}", issueAuthorizer.canView());
		_cat.info("canEdit: {}", issueAuthorizer.canEdit());
		_cat.info("edit id: {}", issueAuthorizer.getEditId());
		_cat.info("canUpdate: {}", issueAuthorizer.canUpdate());

		ProjTeam projTeam = workSheet.getWorkSheetTeam();
		boolean canUserAccessIssue = issueAuthorizer.isWorkFlowExecutor() || user.isSuperUser()
				|| workSheetIssueIF.canUserAccessWorkSheetIssue(company, user, projTeam, issue, new HashMap());

		if (issueAuthorizer.canView() && canUserAccessIssue) {
			try {
				String htmlContent = marsIF.prepareIssuePreview(company, user, issue, true);
				cont.put("htmlContent", htmlContent);
			} catch (Exception e) {
				_cat.error("fail to prepare issue preview", e);
			}

			cont.put("Printable", true);
			cont.put("isIncludeSubpageOnly", true);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_issue_print_preview", "ws_view_issue_print_preview");
		} else {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserKey() + " can't view issue");
		}
	}

	/**
	 * Edit form for one or more issues given as issueObjKey values. In counter-sign mode
	 * issueObjKey is read as a counter-sign key and replaced by that counter-sign's target
	 * objects. The worksheet is the one of the first issue found with a positive root key, and it
	 * is used for every issue. Without such an issue the request is refused.
	 */
	public void editWorkSheetIssue(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		List<Integer> issueObjKeyList = fs.getIntegers("issueObjKey");
		cont.put("isCounterSign", false);
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(),
					fs.getInt("issueObjKey", -1), "");
			if (counterSign != null) {
				issueObjKeyList = new ArrayList<Integer>(counterSign.getTargetObjKey());
			}
			cont.put("isCounterSign", true);
		}
		List<Issue> issueList = workSheetIssueIF.getWorkSheetIssuesByIssueObjKeys(company.getCompanyKey(),
				new HashSet<Integer>(issueObjKeyList));
		Map<String, Issue> issueMapByObjKey = issueList.stream()
				.collect(Collectors.toMap((i) -> String.valueOf(i.getIssueObjKey()), (i) -> i));
		Optional<Integer> rootObjKey = issueList.stream().map(Issue::getRootObjKey).filter(k -> k > 0).findAny();
		if (rootObjKey.isPresent()) {
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, rootObjKey.get().intValue());
			List<WorkSheetIssueAuthorizer> issueAuthorizers = workSheetIssueIF
					.computeWorkSheetIssueAuthorizers(company, user, workSheet, issueList);
			Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<>();
			// Each issue's fields go into fs with the suffix _objKey, for example _1203, so
			// several issues share one form. Authorizers are paired by index, so
			// computeWorkSheetIssueAuthorizers must return them in issueList order.
			for (int i = 0; i < issueList.size(); i++) {
				int issueObjKey = issueList.get(i).getIssueObjKey();
				issueList.get(i).toFormSetting(fs, "_" + issueObjKey);
				issueAuthorizerMap.put(issueObjKey, issueAuthorizers.get(i));
			}
			// Workflow counts as enabled only when the company has the module and the worksheet
			// has task flow on. The null branch yields true, leaving the company license alone to
			// decide.
			boolean isWorkFlowEnabled = company.hasWorkflowModule()
					&& (workSheet == null ? true : workSheet.getWorkSheetBase().isTaskFlowEnabledFlag());
			if (!issueList.isEmpty()) {
				cont.put("issue", (issueList.get(0)));
			}
			cont.put("issueMapByObjKey", issueMapByObjKey);
			cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
			cont.put("issueAuthorizerMap", issueAuthorizerMap);
			cont.put("ViewProject", workSheet);
			cont.put("WorkSheet", workSheet);
			cont.put("isAddMode", false);
			List<IssueType> issueTypes = marsIF.getIssueTypes(company.getCompanyKey(), isWorkFlowEnabled);
			cont.put("issueTypeList", issueTypes);
			// Report mode needs isReport to be exactly Y. Printable only needs the prt key to be
			// present, whatever its value.
			boolean isReportMode = fs.containsKey("isReport") && fs.get("isReport").equals("Y");
			cont.put("isReportMode", isReportMode);
			cont.put("Printable", fs.containsKey("prt"));
			cont.put("alwaysSentMailFlag", false);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "ws_view_issue_detail", "ws_edit_issue");
		} else {
			throw new AccessViolationServerException("no worksheet found");
		}
	}

	/**
	 * Renders the attribute section for an issue type as an AJAX fragment. Labels named in marked
	 * are re-marked on the new FormSetting. issueObjKey defaults to 0, and a null issue is handled
	 * as add mode, so no to-do owners or authorizer are loaded.
	 */
	public void editWorkSheetIssueGenerateAttrAsync(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest(), false);
		int wsaKey = fs.getInt("wsaKey", -1);
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		int issueObjKey = fs.getInt("issueObjKey", 0);//edit mode
		List<String> markedNameList = CtuUtil.makeTokens(fs.getValue("marked"),",");

		for (String markedName : markedNameList) {
			fs.markLabel(markedName);
		}
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaKey);
		cont.put("ViewProject", workSheet);
		cont.put("WorkSheet", workSheet);
		IssueType issueType = marsIF.getIssueType(issueTypeKey);
		fs.put("defaultSecurityLevel", issueType.getDefaultSecurityLevel());
		
		String processingMode = issueType.getProcessingMode();
		List<IssueStateDef> issueStates = marsIF.getIssueStates(issueTypeKey);
		List<IssueProcess> issueProcesses = marsIF.getIssueProcesses(workSheet.getWorkSheetObjKey(), issueTypeKey);

		List<CommonAttributeDef> marsIssueAttrList = marsIF.getMarsModule(company)
				.getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		List<UserBrief> issueToDoOwners = issue == null ? null : taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		MarsIssueAuthorizer issueAuthorizer = issue == null ? null : WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners,marsIF,companyIF);
		cont.put("oldIssue", issue);
		cont.put("issueAuthorizer", issueAuthorizer);
		cont.put("processingMode", processingMode);
		cont.put("issueStateList", issueStates);
		cont.put("issueProcessList", issueProcesses);
		cont.put("marsIssueAttrList", marsIssueAttrList);
		cont.put("issuePriorityList", marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey));
		cont.put("marsUdaList", marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
		cont.put("viewableProjects", projectIF.getProjectUdaInfo(company.getCompanyKey(), user));
		cont.put("ajaxPage", true);
		
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "ws_edit_issue_generate_attr_async", "ws_edit_issue_generate_attr_async");
	}

	/**
	 * To-do view of one issue. computeIssueObjKey4CounterSign runs on every request, but its
	 * result is used only in counter-sign mode with isCounterSignLegal Y. In counter-sign mode
	 * without it, the handler returns having set no display.
	 */
	public void editWorkSheetIssueTodo(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		
		int issueObjKey = fs.getInt("objKey", -1);
		int computedIssueObjKey = taskFlowIF.computeIssueObjKey4CounterSign(cont, fs, company, user, issueObjKey);

		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			if (fs.containsKey("isCounterSignLegal") && fs.getValue("isCounterSignLegal", "N").equals("Y")) {
				issueObjKey = computedIssueObjKey;
			} else {
				return;
			}
		}

		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issue path!");
		}

		// wsaKey is written into fs from the issue's root key, so the page and later posts point
		// at the issue's own worksheet.
		fs.put("wsaKey", String.valueOf(issue.getRootObjKey()));

		WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		cont.put("WorkSheet", workSheet);

		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners,marsIF,companyIF);
		// An originTodoOwnerKey of -1, the default when absent, leaves originOwner null.
		int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
		cont.put("originOwner", originOwnerKey != -1 ? userIF.getUserByUserKey(company, originOwnerKey) : null);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("ViewProject", workSheet);
		cont.put("issue", issue);
		cont.put("issueAuthorizer", issueAuthorizer);
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(),
				issue.getProcessInstanceKey()));
		cont.put("isInCharge", issue.isAppointedTo(user.getUserID(), false));
		cont.put("isSuggestMode", fs.getBool("isSuggestMode"));
		cont.put("alwaysSentMailFlag", false);

		// push counter-sign related objects into the context
		taskFlowIF.computeCounterSignRelatedObjects(cont, fs, company, issue);

		TMWMUtil.setFormSetting(cont, fs);
		String menuTag = "to_do";
		TMWMUtil.setDisplay(cont, null, menuTag, "ws_edit_issue_todo");
	}

	/**
	 * Prepares the process execution panel for an issue. A new random UUID goes to the page on
	 * each render.
	 */
	public void executeWorkSheetIssueProcess(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int issueObjKey = fs.getInt("issueObjKey", -1);
		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		cont.put("issue", issue);
		cont.put("issueProcess", marsIF.getIssueProcesses(issue.getRootObjKey(), issue.getIssueTypeKey()));
		cont.put("uuid", UUID.randomUUID());
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(),
				issue.getProcessInstanceKey()));

		WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), false);
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners,marsIF,companyIF);
		cont.put("issueAuthorizer", issueAuthorizer);

		Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer, String> counterSignUserKeyMapByObjKey = new HashMap<>();
		// The counter-sign recipients of the issue's current state are shown as Name(ID), joined
		// with commas, and their keys are joined the same way, for example 7,9. Both are keyed by
		// the issue object key. With no recipients both maps stay empty.
		List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I",
				issue.getIssueObjKey(), company.getCompanyKey(), issue.getProcessKey(),
				issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
		if (thisCounterSignToUserList.size() > 0) {
			List<String> counterSignFieldList = new ArrayList<>();
			for (Integer userKey : thisCounterSignToUserList) {
				User toUser = userIF.getUserByUserKey(company, userKey);
				counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
			}
			counterSignFieldListMapByObjKey.put(issue.getIssueObjKey(), String.join(",", counterSignFieldList));
			counterSignUserKeyMapByObjKey.put(issue.getIssueObjKey(),
					thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
		}
		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
		TMWMUtil.setDisplay(cont, null, "ws_view_issue_detail", "ws_execute_issue_process");
	}

	/**
	 * Throws AccessViolationServerException unless the issue authorizer grants canView. Unlike
	 * workSheetIssueDetail, no further access check is applied. workSheet may be null when called
	 * from submitEmailNotification.
	 */
	public void checkIssuePermission(WebContext cont, WorkSheet workSheet, Issue issue) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
				issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet,
				issueToDoOwners,marsIF,companyIF);
		if (!issueAuthorizer.canView()) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserKey() + " can't view issue");
		}
	}

	/**
	 * Email notification form for an issue. Loading the worksheet is best effort: a failure is
	 * logged and workSheet stays null for the permission check. masterDataLabel falls back to the
	 * localized default when blank, and it is shown only for issues whose parent is not the
	 * worksheet itself.
	 */
	public void submitEmailNotification(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int issueObjKey = fs.getInt("issueObjKey", 0);
		Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issue path!");
		}
		WorkSheet workSheet = null;
		if (issue.getRootObjKey() > 0) {
			try {
				workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
				cont.put("workSheet", workSheet);
				String masterDataLabel = workSheet.getWorkSheetBase().getMasterDataLabel();
				if (masterDataLabel == null || masterDataLabel.isEmpty()) {
					masterDataLabel = user.getResourceBundle().getString("wm.label.worksheet_masterdata");
				}
				if (issue.getParentObjKey() != issue.getRootObjKey()) {
					cont.put("masterDataLabel", masterDataLabel);
				}
				cont.put("wkey", workSheet.getWorkSheetObjKey());
			} catch (Exception e) {
				_cat.error("no worksheet found", e);
			}
		}
		checkIssuePermission(cont, workSheet, issue);
		cont.put("issue", issue);
		cont.put("Printable", fs.containsKey("prt"));
		// This page always sends mail. The edit and to-do pages put false here.
		cont.put("alwaysSentMailFlag", true);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "ws_issue_submit_email_notification", "ws_issue_submit_email_notification");
	}

	/**
	 * Admin page for the leave-management settings. It lists the worksheets matched by
	 * getWorkSheetWithFuncEnabled for the set {0, 1} and every issue type group. When a leave
	 * setup exists, its worksheet, its leave and leave-record issue types and their groups are
	 * preselected.
	 */
	public void settingWSModule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		Set<Integer> funcEnabled = new HashSet<>();
		funcEnabled.add(0);
		funcEnabled.add(1);
		List<WorkSheetBase> worksheetWithFuncEnabled = workSheetIF
				.getWorkSheetWithFuncEnabled(company.getCompanyKey(), funcEnabled, "");
		cont.put("workSheet", worksheetWithFuncEnabled);

		List<IssueTypeGroup> allIssueTypeGroup = marsIF.getIssueTypesGroup(company.getCompanyKey());
		cont.put("issue_type_group", allIssueTypeGroup);
		LeaveManageIssueType leaveManageIssueType = workSheetIF
				.getLeaveManageIssueTypeByCompany(company.getCompanyKey());
		if (leaveManageIssueType != null) {
			_cat.info("[test][0]");
			cont.put("leaveManageWorkSheetKey", leaveManageIssueType.getWsaObjKey());
			cont.put("leaveIssueType", leaveManageIssueType.getLeaveIssueType());
			IssueTypeGroup leaveIssueTypeGroup = marsIF
					.getIssueTypeGroupByIssueTypeKey(company.getCompanyKey(), leaveManageIssueType.getLeaveIssueType());
			cont.put("leaveIssueTypeGroup", leaveIssueTypeGroup.getIssueTypeGroupKey());
			cont.put("leaveRecordIssueType", leaveManageIssueType.getLeaveRecordIssueType());
			IssueTypeGroup leaveRecordIssueTypeGroup = marsIF.getIssueTypeGroupByIssueTypeKey(company.getCompanyKey(),
					leaveManageIssueType.getLeaveRecordIssueType());
			cont.put("leaveRecordIssueTypeGroup", leaveRecordIssueTypeGroup.getIssueTypeGroupKey());
		}
		_cat.info("[test][1]");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "ws_module_setting");
	}

	/**
	 * Saves the leave-management settings. On a validation failure it rebuilds the worksheet and
	 * group lists as settingWSModule does, leaves out the stored leave setup, and redraws the form
	 * with the posted values. On success it shows the admin page with a done message.
	 */
	public void doSettingWSModule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			workSheetIF.updateWSModuleSettingOfLeaveManage(company, user, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			Set<Integer> funcEnabled = new HashSet<>();
			funcEnabled.add(0);
			funcEnabled.add(1);
			List<WorkSheetBase> worksheetWithFuncEnabled = workSheetIF
					.getWorkSheetWithFuncEnabled(company.getCompanyKey(), funcEnabled, "");
			cont.put("workSheet", worksheetWithFuncEnabled);

			List<IssueTypeGroup> allIssueTypeGroup = marsIF.getIssueTypesGroup(company.getCompanyKey());
			cont.put("issue_type_group", allIssueTypeGroup);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "ws_module_setting");
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDoneMessage(cont, rb.getString("msg.done.edit_mars_issue"));
		TMWMUtil.setDisplay(cont, null, "admin", "admin");
	}
}
