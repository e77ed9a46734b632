/*
 * Handles the "display" request and a set of "*_set_view" requests in the ASP dispatcher, each
 * registered once after Spring injection as a ProcessRequest that delegates to a private method.
 * Each set-view handler builds a FormSetting from the request and copies any supplied show flags
 * into the session's DisplayPreferences. It then forwards either to a fixed page or, for topics
 * and tasks, through display. display picks the target from the cached ProjectPath and the
 * "uda_set" parameter. doc_set_view instead forwards to a menu tag kept in the VirtualSession per
 * company domain, which cacheUDAMenu writes beforehand whenever uda_set is nonzero.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * WIF for performing display related request.
 * 
 */
@Controller
public class DisplayWIF {

	private Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private Application app;

	@Autowired
	private VirtualSession session;

	/**
	 * The dispatcher qualified as "ASP". Every handler is registered in it, and every forward in
	 * this class goes through it.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	/**
	 * Runs once after field injection, so rm is already set when the registrations run. Each
	 * ProcessRequest only calls the private method of the matching name, so the request logic
	 * stays in this bean and can use its injected fields.
	 */
	@PostConstruct
	private void registerRequests() {
		this.rm.registerProcessRequest("display", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				display(cont);
			}
		});
		this.rm.registerProcessRequest("doc_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				docSetView(cont);
			}
		});
		this.rm.registerProcessRequest("topic_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				topicSetView(cont);
			}
		});
		this.rm.registerProcessRequest("task_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				taskSetView(cont);
			}
		});
		this.rm.registerProcessRequest("forum_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				forumSetView(cont);
			}
		});
		this.rm.registerProcessRequest("digest_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				digestSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_mr_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spManpowerRequirementSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_budget_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spBudgetSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_subproj_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spSubprojSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_mrc_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spManpowerRequirementChangeSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_subproj_info_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spSubprojInfoSetView(cont);
			}
		});
		this.rm.registerProcessRequest("sp_ra_set_view", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				spResearchAchievementSetView(cont);
			}
		});
	}

	/**
	 * Determine what to forward to.
	 * 
	 * @param cont
	 *        The WebContext
	 */
	private void display(WebContext cont) throws ServerException, SkipTemplateException {
		// Also reached from topicSetView and taskSetView after they update their flags, so the
		// same request parameters decide the page in all three cases.
		FormSetting fs = new FormSetting(cont.getRequest());
		// Defaults to 0 when "uda_set" is absent, which selects the task/topic branch below.
		int udaSet = fs.getInt("uda_set", 0);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
		// With no cached project path nothing is forwarded and the method returns normally.
		if (pp != null) {
			// Checked before uda_set, so it takes priority: with a doc-holding topic,
			// "isDocHolder" present and uda_set=3, the target is pd_management rather than
			// p_view_task3.
			if (pp.getDocHoldingTopic() != null && fs.containsKey("isDocHolder")) {
				this.rm.forwardRequest(cont, "pd_management");
				return;
			}
			// With uda_set 0 the most specific item wins: a cached task gives p_view_task,
			// otherwise a topic gives p_view_topic, otherwise p_view_task0.
			if (udaSet == 0) {
				if (pp.getTask() != null) {
					this.rm.forwardRequest(cont, "p_view_task");
				} else if (pp.getTopic() != null) {
					this.rm.forwardRequest(cont, "p_view_topic");
				} else {
					this.rm.forwardRequest(cont, "p_view_task0");
				}
			} else if (udaSet == 2) {
				this.rm.forwardRequest(cont, "p_view_task2");
			} else if (udaSet == 3) {
				this.rm.forwardRequest(cont, "p_view_task3");
			} else if (udaSet == 4) {
				this.rm.forwardRequest(cont, "p_view_task4");
			} else if (udaSet == 6) {
				this.rm.forwardRequest(cont, "p_view_task6");
			} else if (udaSet == 7) {
				this.rm.forwardRequest(cont, "p_view_task7");
			} else if (udaSet == 9) {
				this.rm.forwardRequest(cont, "p_cmgt_view_cash_in");
			} else if (udaSet == 11) {
				this.rm.forwardRequest(cont, "p_cmgt_view_cash_out");
			}
		}
	}

	private void docSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		// Both keys may arrive together; each updates its own flag, and because "show_archived" is
		// handled second, its value is what ends up in isIncludeArchived.
		if (fs.containsKey("proj_show_archived")) {
			dp.setProjDocShowArchived(fs.getBool("proj_show_archived"));

			cont.put("isIncludeArchived", fs.getBool("proj_show_archived"));
		}
		if (fs.containsKey("show_archived")) {
			dp.setDocShowArchived(fs.getBool("show_archived"));

			cont.put("isIncludeArchived", fs.getBool("show_archived"));
		}
		int nUdaSet = fs.getInt("uda_set", 0);
		// Must run before the menu tag is read, so a nonzero uda_set in this request already
		// decides the target. With uda_set 0 the tag stored by an earlier request is used.
		cacheUDAMenu(cont, nUdaSet);
		Company company = TMWMUtil.getCompany(cont);
		// Read with the same company-domain key that cacheUDAMenu writes, so both steps must
		// resolve the same company for the tag to be found.
		String showMenu = (String) this.session.getAttribute(cont, company.getDomainId(), "menuTag");
		this.rm.forwardRequest(cont, showMenu);
	}

	/**
	 * Example: uda_set=3 stores p_view_task0, while uda_set=9 (or any other nonzero value outside
	 * 2, 3, 4, 6 and 7) stores p_view_proj. uda_set=0 leaves the stored tag untouched.
	 */
	private void cacheUDAMenu(WebContext cont, int nUdaSet) {
		if (nUdaSet == 0)
			return;
		String menuTag = "p_view_proj";
		if (nUdaSet == 2 || nUdaSet == 3
				|| nUdaSet == 4 || nUdaSet == 6
				|| nUdaSet == 7) {
			menuTag = "p_view_task0";
		}
		Company company = TMWMUtil.getCompany(cont);
		this.session.setAttribute(cont, company.getDomainId(), "menuTag", menuTag);
	}

	/**
	 * Each flag changes only if its parameter is sent. The forward is then left to display rather
	 * than a fixed page, so the caller's ProjectPath and uda_set pick the view.
	 */
	private void topicSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setTopicShowArchived(fs.getBool("show_archived"));
		}
		if (fs.containsKey("show_all_attr")) {
			dp.setTopicShowAllAttr(fs.getBool("show_all_attr"));
		}
		display(cont);
	}

	/**
	 * Same pattern as topicSetView, but writes the task flags.
	 */
	private void taskSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setTaskShowArchived(fs.getBool("show_archived"));
		}
		if (fs.containsKey("show_all_attr")) {
			dp.setTaskShowAllAttr(fs.getBool("show_all_attr"));
		}
		display(cont);
	}

	/**
	 * Absent "show_archived" leaves the forum flag as it was; the forward to the forum homepage
	 * happens either way.
	 */
	private void forumSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setForumShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "forum_homepage_view");
	}

	/**
	 * Same conditional update as forumSetView for the digest flag, then always forwards to the
	 * bulletin digest board.
	 */
	private void digestSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setDigestShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "f_project_bulletin_digest_board");
	}

	/**
	 * The sp_* handlers below share one shape: update their single flag only when "show_archived"
	 * is present, then always forward to one fixed page for that list.
	 */
	private void spManpowerRequirementSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpMrShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "p_view_sp_mr_list");
	}

	private void spBudgetSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpBudgetShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "p_view_sp_budget_list");
	}

	private void spSubprojSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpSubprojShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "p_view_sp_subproj_list");
	}

	private void spManpowerRequirementChangeSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpMrcShowArchived(fs.getBool("show_archived"));
		}
		// The target here is a phase report page, like spSubprojInfoSetView's, not a list page.
		this.rm.forwardRequest(cont, "p_view_sp_mrc_phasereport");
	}

	private void spSubprojInfoSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpSubprojInfoShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "p_view_sp_subproj_info_phasereport");
	}

	/**
	 * Registered as "sp_ra_set_view" and writes only the _spRaShowArchived flag.
	 */
	private void spResearchAchievementSetView(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		if (fs.containsKey("show_archived")) {
			dp.setSpRaShowArchived(fs.getBool("show_archived"));
		}
		this.rm.forwardRequest(cont, "p_view_sp_ra");
	}
}
