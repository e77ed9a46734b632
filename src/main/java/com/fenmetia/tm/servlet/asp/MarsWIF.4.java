/*
 * Builds the web pages for searching meetings and actions and for meeting settings, and collects
 * issue keys to leave out when searching issues to relate. Each page handler reads request values
 * into a FormSetting, rewrites some of them, queries _marsIF and puts the results, permission maps
 * and form values into the WebContext before choosing a display template. Search state lives in
 * the session under the domain ID: the last query form ("queryFs"), sort and paging info through
 * SortUtil, and the meeting view and edit maps. A request with paging, sorting or cache keys but
 * no new-search key reuses that stored state instead of running the query again.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Handles Mars meeting, action and search web requests.
 */
@Controller
public class MarsWIF
{
	// FIELDS
	@Autowired
	private Application app;
	
	/**
	 * Virtual session whose attributes are keyed by the domain ID. The search methods keep their
	 * cached query form and permission maps here, and they also pass it to SortUtil.
	 */
	@Autowired
	private com.fenmetia.framework.servlet.VirtualSession session;
	
	/**
	 * The null initializer only holds until Spring injects the bean.
	 */
	@Autowired
	private com.fenmetia.tm.server.MarsIF _marsIF = null;
	
	@Autowired
	private com.fenmetia.tm.server.CompanyIF companyIF;


	/**
	* Collect the ignored issue key list while doing a newly relating.
	*
	* @param company the company.
	* @param user the user.
	* @param fs the form-submit module.
	* @return the ignored issue key list.
	* @throws ServerException if a lookup fails.
	*/
	public Set<Integer> collectIgnoreIssueKeyListForSearchingIssue(Company company,
	                                                              User user,
	                                                              FormSetting<?> fs)
		throws ServerException
	{
		// A set, so a key found through several of the sources below is kept only once.
		Set<Integer> ignoreIssueKeyList = new HashSet<Integer>();

		// Both keys are needed. A negative value, including the -1 default, skips the child and
		// referenced issue lookups.
		if (fs.containsKey("ignoreReferencedObjKey") && fs.containsKey("rootObjKey"))
		{
			int rootObjKey = fs.getInt("rootObjKey", -1);
			int referencedObjKey = fs.getInt("ignoreReferencedObjKey", -1);
			if (rootObjKey >= 0 && referencedObjKey >= 0)
			{
				//Collect the issues of children issues.
				List<Issue> childIssueList = _marsIF
					.getAllIssuesByParentKey(
						rootObjKey,
						referencedObjKey);
				for (Issue childIssue : childIssueList)
				{
					ignoreIssueKeyList.add(childIssue.getIssueObjKey());
				} //End of for(Issue childIssue : childIssueList)

				//Collect the issues of referenced issues.
				List<RelatedIssue> findReferencedIssues = _marsIF
					.getReferencedIssues(referencedObjKey);
				// Only the referenced issues that the security filter returns for this user are
				// added to the ignore set.
				List<RelatedIssue> referencedIssueList = _marsIF
					.filterRelatedIssueBySecurity(user, findReferencedIssues);
				for (RelatedIssue referencedIssue : referencedIssueList)
				{
					ignoreIssueKeyList.add(referencedIssue.getIssueObjKey());
				} //End of for(RelatedIssue referencedIssue :
				  //referencedIssueList)
			}
		}

		// Any one of the three keys enters this block, but the discussion lookup runs only when
		// ignoreMeetingObjKey is zero or more.
		if (fs.containsKey("ignoreMeetingObjKey") || fs.containsKey("ignoreMeetingInstanceID") ||
		    fs.containsKey("ignoreMmObjKey"))
		{
			int meetingObjKey = fs.getInt("ignoreMeetingObjKey", -1);
			int instanceID = fs.getInt("ignoreMeetingInstanceID", -1);
			int mmObjKey = fs.getInt("ignoreMmObjKey", -1);
			if (meetingObjKey >= 0)
			{
				List<MeetingDiscussion> childDiscussionList = new ArrayList<MeetingDiscussion>();

				// If the instance ID is zero or negative, every discussion of the meeting is
				// ignored. Otherwise only that instance's discussions are ignored, plus those of
				// the given minutes when mmObjKey is positive. For example, meeting 5, instance 2
				// and minutes 0 takes the instance discussions only.
				if (instanceID <= 0)
				{
					childDiscussionList.addAll(_marsIF
						.getMeetingDiscussionsByMeeting(
							meetingObjKey,
							company));
				}
				else
				{
					childDiscussionList.addAll(_marsIF
						.getMeetingDiscussionsByMeetingInstance(
							meetingObjKey,
							instanceID,
							company));

					if (mmObjKey > 0)
						childDiscussionList.addAll(_marsIF
							.getMeetingDiscussionsByMeetingMinutes(
								meetingObjKey,
								instanceID,
								mmObjKey,
								company));
				}

				for (MeetingDiscussion childDiscussion : childDiscussionList)
				{
					ignoreIssueKeyList.add(childDiscussion.getIssueObjKey());
				} //End of for(MeetingDiscussion childDiscussion : childDiscussionList)
			}
		}

		// Comma-separated keys typed by the caller. Blank tokens are skipped, and a token that
		// fails to parse is dropped without any error.
		if (fs.containsKey("ignoreIssueKeys"))
		{
			List<String> ignoreIssueKeys = com.fenmetia.framework.common.CtuUtil
				.makeTokens(fs.getValue("ignoreIssueKeys"), ",");
			for (String issueKeyText : ignoreIssueKeys)
			{
				if (issueKeyText.trim().length() > 0)
				{
					try
					{
						int issueKey = Integer.parseInt(issueKeyText);
						ignoreIssueKeyList.add(issueKey);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		return ignoreIssueKeyList;
	}


	/**
	* Search meetings.
	*/
	private void marsSearchMeeting(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		// The module check comes first, so a company without it sees only the access-violation
		// warning.
		if (!company.hasMeetingModule())
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		//JSP file dir.
		getMarsMeetingOrInstancePath(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		List<MeetingInstanceBase> result = new ArrayList<MeetingInstanceBase>();
		int queryType = fs.getInt("query_type", 0);
		boolean isAdvancedSearch = (queryType == 1);

		String showByPage = fs.getValue("show_by_page", "Y");
		// An explicit isPage value wins over show_by_page. Either is compared case-insensitively
		// with "Y", and paging defaults to on.
		boolean isPage = fs.getValue("isPage", showByPage).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");

		// When true, the form shown at the end is the cached "queryFs" from the session, not this
		// request's form.
		boolean usePreviousQueryValue = false;
		//First into this page
		if (!fs.containsKey("btnSearch")
		  && !fs.containsKey("do_cache")
		  && !fs.containsKey("sort_mars_meeting_instance")
		  && !fs.containsKey("page"))
		{
			// First visit with none of the four trigger keys: the default range runs from the
			// start of the period containing today minus 7 days to the end of the period
			// containing today plus 7 days.
			CtuDate fromCtuDate = companyIF.getToday(company);
			CtuDate toCtuDate = companyIF.getToday(company);
			fromCtuDate.addDays(-7);
			toCtuDate.addDays(7);
			CalendarParams params = new CalendarParams(1, fromCtuDate);
			
			fs.put("from_meeting_date", params.getStartDate().toString());
			
			params = new CalendarParams(1, toCtuDate);
			fs.put("to_meeting_date", params.getEndDate().toString());
		}

		try
		{
			// Sorting, paging, cache or paging-mode requests without btnSearch skip validation and
			// the query. They reuse the session's sort info and permission maps and only change
			// the page size, sort attribute and page number.
			if (!fs.containsKey("btnSearch") &&
			  (fs.containsKey("do_cache")
			    || fs.containsKey("sort_mars_meeting_instance")
			    || fs.containsKey("page")
			    || fs.containsKey("isPage")))
			{
				ListSortInfo listSortInfo = SortUtil.makeSessionMarsMeetingInstanceSortInfo(cont,
					session);
				usePreviousQueryValue = true;

				if (fs.containsKey("isPage"))
				{
					// A page size of 0 is used when paging is turned off.
					int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
					listSortInfo.setRecordNumPerPage(recordsPerPage);
				} //End of if(fs.containsKey("isPage"))

				makeSessionMarsSearchMeetingAndMinute(cont);
				// A value of -1 is passed when the request has no sort or page key.
				listSortInfo.setAttrIndex(fs.getInt("sort_mars_meeting_instance", -1));
				listSortInfo.setPageNum(fs.getInt("page", -1));
			}
			else
			{
				/////////////////////////////////////////////
				//(1)Check the validation
				_marsIF.validationMarsSearchMeeting(rb, fs);

				//(2)Retrieve the query values from different start choice.
				if (isAdvancedSearch)
				{
					// Advanced search copies its as_ fields into the shared keys read by
					// searchMeetingsAndMinutes. Quick search does the same with its qs_ fields.
					fs.put("summary", fs.getValue("as_summary"));
					fs.put("keyProjects", fs.getValue("as_keyProjects"));
					fs.put("txtProjects", fs.getValue("as_txtProjects"));

					String meetingDateFrom = fs.getValue("from_meeting_date");
					String meetingDateTo = fs.getValue("to_meeting_date");
					CtuDate meetingCtuDateFrom = null;
					CtuDate meetingCutDateTo = null;

					CtuDate today = companyIF.getToday(company);
					CalendarParams todayParams = new CalendarParams(1, today);
					CtuDate thisWeekFirstDate = todayParams.getStartDate();

					meetingCtuDateFrom = new CtuDate(meetingDateFrom);
					meetingCutDateTo = new CtuDate(meetingDateTo);

					// The explicit dates are turned back into week counts so the quick-search
					// duration fields match them. A from date whose period starts on or after this
					// week's first date gives 1. Otherwise the day count is divided by 7 with
					// integer division, so 21 days gives 3 and 10 days gives 1, and a count of 0
					// gives 1.
					int meetingDurationFrom = 0, meetingDurationTo = 0;
					if (!meetingDateFrom.trim().isEmpty())
					{
						CalendarParams params = new CalendarParams(1,
							meetingCtuDateFrom);

						if (thisWeekFirstDate.isOlderOrEqual(params.getStartDate()))
						{
							meetingDurationFrom = 1;
						}
						else
						{
							int days = thisWeekFirstDate.daysBetween(params.getStartDate());
							int weeks = 0;
							if (days == 0)
								weeks = 1;
							else
								weeks = days / 7;
							meetingDurationFrom = weeks;
						}
					}

					if (!meetingDateTo.trim().isEmpty())
					{
						CalendarParams params = new CalendarParams(1,
							meetingCutDateTo);

						// For the to date, a period start that this week's first date is not older
						// than gives 1. Other dates use the same days / 7 rule.
						if (!thisWeekFirstDate.isOlder(params.getStartDate()))
						{
							meetingDurationTo = 1;
						}
						else
						{
							int days = thisWeekFirstDate.daysBetween(params.getStartDate());
							int weeks = 0;
							if (days == 0)
								weeks = 1;
							else
								weeks = days / 7;
							meetingDurationTo = weeks;
						}
					}

					fs.put("from_meeting_duration","" + meetingDurationFrom);
					fs.put("to_meeting_duration", "" + meetingDurationTo);
					
				}
				else
				{
					fs.put("summary", fs.getValue("qs_summary"));
					fs.put("keyProjects", fs.getValue("qs_keyProjects"));
					fs.put("txtProjects", fs.getValue("qs_txtProjects"));

					// Quick search works the other way round, from durations in weeks (default 1)
					// to dates. A from duration of 2 gives today minus 14 days, moved to the start
					// of its period. A duration of zero or less clears that date bound.
					int meetingDurationFrom = fs.getInt("from_meeting_duration", 1);
					int meetingDurationTo = fs.getInt("to_meeting_duration", 1);
					CtuDate fromCtuDate = companyIF.getToday(company);
					CtuDate toCtuDate = companyIF.getToday(company);
					fromCtuDate.addDays(-7 * meetingDurationFrom);
					toCtuDate.addDays(7 * meetingDurationTo);
					CalendarParams params = new CalendarParams(1, fromCtuDate);

					if (meetingDurationFrom > 0)
						fs.put("from_meeting_date", params.getStartDate().toString());
					else
						fs.put("from_meeting_date", "");

					params = new CalendarParams(1, toCtuDate);
					if (meetingDurationTo > 0)
						fs.put("to_meeting_date", params.getEndDate().toString());
					else
						fs.put("to_meeting_date", "");
				}

				//(3)Do query
				Map<Integer,Boolean> canViewInstance = new HashMap<Integer,Boolean>();
				Map<Integer,Boolean> canEditInstance = new HashMap<Integer,Boolean>();
				
				result = _marsIF.searchMeetingsAndMinutes(user,
					company,
					fs,
					canViewInstance,
					canEditInstance);
					
				//(4)Create the sorted list
				ListSortInfo listSortInfo = new ListSortInfo(9);
				// A null result becomes an empty list, so the sort info and the page always get a
				// list.
				if (result == null)
					result = new ArrayList<MeetingInstanceBase>();
				listSortInfo.setList(-1, result, (isPage ? app.getRecordsPerPage() : 0));
				setSessionMarsSearchMeetingAndMinute(cont,canViewInstance, canEditInstance);
				
				SortUtil.setMarsMeetingInstanceListSortInfo(cont, session, listSortInfo);

				// The query form is cached so that later sorting and paging requests redisplay the
				// same criteria.
				session.setAttribute(cont, domainID, "queryFs", fs);

			}
		}
		catch (ValidationException ve)
		{
			// On a validation failure the earlier sort info and permission maps stay in use. The
			// rejected form is cached so the user sees the values they entered together with the
			// messages.
			SortUtil.makeSessionMarsMeetingInstanceSortInfo(cont, session);
			makeSessionMarsSearchMeetingAndMinute(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			session.setAttribute(cont, domainID, "queryFs", fs);
		}

		List<MeetingClassification> meetingClassifications = _marsIF
			.getMeetingClassifications(company.getCompanyKey());
		cont.put("meetingClassificationList", meetingClassifications);

		// For paging and sorting requests the cached form is shown, because this request holds
		// only navigation keys.
		if (usePreviousQueryValue)
		{
			TMWMUtil.setFormSetting(cont, (FormSetting<?>) session
				.getAttribute(cont, domainID, "queryFs"));
		}
		else
		{
			TMWMUtil.setFormSetting(cont, fs);
		}

		TMWMUtil.setDisplay(cont, null, "mars_meeting", "mars_search_meeting");
	}


	/**
	* Stores the per-instance view and edit permission maps in the session
	* and puts them into <code>cont</code>.
	*/
	private void setSessionMarsSearchMeetingAndMinute(WebContext cont, Map canViewInstance, Map canEditInstance)
	{
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		
		// Domain-scoped keys that makeSessionMarsSearchMeetingAndMinute reads back on later
		// requests.
		session.setAttribute(cont,domainID, "MarsCanViewMeetingInstance", canViewInstance);
		session.setAttribute(cont,domainID, "MarsCanEditMeetingInstance", canEditInstance);
		
		cont.put("MarsCanViewMeetingInstance",canViewInstance);
		cont.put("MarsCanEditMeetingInstance",canEditInstance);
		
	}
	
	/**
	* Reads the cached per-instance view and edit permission maps from the
	* session, stores them back and puts them into <code>cont</code>.
	*/
	private void makeSessionMarsSearchMeetingAndMinute(WebContext cont)
	{
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		// If no search has stored them yet, both are null, and null is written back and put into
		// the context.
		Map canViewInstance = (Map)session.getAttribute(cont, domainID, "MarsCanViewMeetingInstance");
		Map canEditInstance = (Map)session.getAttribute(cont, domainID, "MarsCanEditMeetingInstance");
		
		session.setAttribute(cont,domainID, "MarsCanViewMeetingInstance", canViewInstance);
		session.setAttribute(cont,domainID, "MarsCanEditMeetingInstance", canEditInstance);
		
		cont.put("MarsCanViewMeetingInstance",canViewInstance);
		cont.put("MarsCanEditMeetingInstance",canEditInstance);
	}
	
	/**
	* Search a list of actions.
	*/
	private void marsSearchAction(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		int queryType = fs.getInt("query_type", 0);
		boolean isAdvancedSearch = (queryType == 1);
		String showByPage = fs.getValue("show_by_page", "Y");
		boolean isPage = fs.getValue("isPage", showByPage).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");

		// The request counts as a first visit only when none of the five keys is present. It then
		// gets a quick search, paging on, the current user as owner and state "2", and do_query is
		// forced to "true" so the query runs at once.
		boolean notFirstIn = true;
		if (!fs.containsKey("do_query")
		    && (!fs.containsKey("do_cache"))
		    && (!fs.containsKey("sort_mars_action"))
		    && (!fs.containsKey("page"))
		    && (!fs.containsKey("isPage"))
		    )
		{
			notFirstIn = false;
			fs.put("show_by_page", "Y");
			fs.put("query_type", "0");
			fs.put("do_query", "true");
			fs.put("owner_key", String.valueOf(user.getUserKey()));

			fs.put("owner_key_show", user.getDisplayName());
			fs.put("state", "2");
		}

		// This stays true except for sorting and paging requests, which keep the cached query
		// form.
		boolean isResetCachedQueryFs = true;
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsActionSortInfo(cont,
			session);
		if (fs.getValue("do_query").equals("true"))
		{
			try
			{
				// On a first visit the defaults were written straight into the shared keys, so
				// copying from the qs_ or as_ fields is done only afterwards.
				if (notFirstIn)
				{
					String summary = fs.getValue("qs_summary");
					String owner_key_show = fs.getValue("qs_owner_key_show");
					String owner_key = fs.getValue("qs_owner_key");
					String state = fs.getValue("qs_state");
					String stateExtra = fs.getValue("qs_state_extra");
					if (isAdvancedSearch)
					{
						summary = fs.getValue("as_summary");
						owner_key_show = fs.getValue("as_owner_key_show");
						owner_key = fs.getValue("as_owner_key");
						state = fs.getValue("as_state");
						stateExtra = fs.getValue("as_state_extra");
					}

					fs.put("summary", summary);
					fs.put("owner_key_show", owner_key_show);
					fs.put("owner_key", owner_key);
					fs.put("state", state);
					fs.put("state_extra", stateExtra.trim());
				} //End of if(notFirstIn)

				List<Action> searchResult = new ArrayList<Action>(_marsIF
					.queryMarsAction(
						company,
						user,
						fs,
						isAdvancedSearch));

				int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
				
				// If validation fails, this is skipped and the session's sort info keeps its
				// earlier list.
				listSortInfo.setList(-1, searchResult, recordsPerPage);
			}
			catch (ValidationException ve)
			{
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
		}
		else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_action") || fs.containsKey("page")
		    ||fs.containsKey("isPage"))
		{
			if (fs.containsKey("isPage"))
			{
				int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
				listSortInfo.setRecordNumPerPage(recordsPerPage);
			} //End of if(fs.containsKey("isPage"))
			
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_action", -1));
			listSortInfo.setPageNum(fs.getInt("page", -1));
			isResetCachedQueryFs = false;
		}

		// Report permissions are worked out only for the actions in the list returned by the sort
		// info.
		List<Action> actionsInCurrentPage = listSortInfo.getList();
		cont.put("canReportActionKeys", _marsIF
			.getCanReportActionKeyList(
				company,
				user,
				actionsInCurrentPage));
		setupMarsIssueMenu(cont);

		cont.put("Printable", fs.containsKey("prt"));

		// A new query replaces the cached form. The form shown is always read back from the
		// session, so sorting and paging display the earlier criteria.
		if (isResetCachedQueryFs)
			session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);

		TMWMUtil.setFormSetting(cont, (FormSetting<?>) session
			.getAttribute(cont, domain.getDomainID(), "queryFs"));
	
		TMWMUtil.setDisplay(cont, null, "mars_search_action", "mars_search_action");
	}


	/**
	* Retrieve all information in meeting setting page.
	*/
	private void marsMeetingSetting(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		//JSP file dir.
		getMarsMeetingOrInstancePath(cont);

		// Any of the meeting_admin role, admin status or the super_user role lets the user
		// continue. Anyone else gets an AccessViolationServerException before any data is loaded.
		if (user.hasRole("meeting_admin") || user.isAdmin() || user.hasRole("super_user")) {}
		else
			throw new AccessViolationServerException("Access deny, user "
				+ user.getUserKey()
				+ " can't edit meeting setting");

		// Meeting rooms are shown as the location list and classifications as the security-level
		// list.
		List meetingRooms = _marsIF.getAllMeetingRooms(company.getCompanyKey());
		List meetingClassifications = _marsIF.getMeetingClassifications(company.getCompanyKey());

		cont.put("meetingLocationList", meetingRooms);
		cont.put("securityLevelList", meetingClassifications);
		cont.put("defaultAlarmWhen", company.getMeetingAlarmWhen());
		cont.put("companyKey", company.getCompanyKey());
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "mars_meeting_setting", "mars_meeting_setting");
	}

}
