/*
 * Keeps per-domain list sort state in the virtual session and exposes it to WebMacro templates.
 * Most public methods delegate to makeSessionListSortInfo with a fixed attribute name and sort
 * object type code. That method reads the ListSortInfo stored under the current domain's ID,
 * creates and stores one on first use, and puts it in the WebContext under the same name. The
 * deprecated setters overwrite the stored object instead. sortTasksByDefault builds a local
 * ListSortInfo from a project's saved settings to order a task list, without touching the session.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectSortInfo;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.List;

import org.webmacro.servlet.WebContext;

public class SortUtil {
	
	/**
	 * Only static helpers are offered; the private constructor blocks instantiation from outside.
	 */
	private SortUtil(){}

	/**
	 * The session entry is keyed by both the domain ID and attrName, so each domain keeps its own
	 * sort state within one session. sortObjType only matters when nothing is stored yet: an
	 * existing object is returned as is, even if it was created with a different type code.
	 */
	public static ListSortInfo makeSessionListSortInfo(WebContext cont, VirtualSession vs, String attrName, int sortObjType) {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		ListSortInfo listSortInfo = (ListSortInfo)vs.getAttribute(cont, domainID, attrName);
		
		if (listSortInfo == null) {
			listSortInfo = new ListSortInfo(sortObjType);
			vs.setAttribute(cont, domainID, attrName, listSortInfo);
		}
		// Put on every call, not only on creation, so the template can read the sort state on each
		// request.
		cont.put(attrName, listSortInfo);
		return listSortInfo;
	}
	public static ListSortInfo makeSessionTaskListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "TaskListSortInfo", 0);
	}
	
	/**
	 * Keeps a separate session entry per udaSet (udaSet 3 is stored under
	 * "TaskListSortInfoForUda3") but publishes it under the shared name "TaskListSortInfo", so a
	 * template reading that name sees whichever set was loaded last in this request.
	 */
	public static ListSortInfo makeSessionTaskListSortInfoFoUda2ToUda4(WebContext cont, VirtualSession vs, int udaSet) {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		ListSortInfo listSortInfo = (ListSortInfo)vs.getAttribute(cont, domainID, "TaskListSortInfoForUda" + udaSet);
		
		if (listSortInfo == null) {
			listSortInfo = new ListSortInfo(0);
			vs.setAttribute(cont, domainID, "TaskListSortInfoForUda" + udaSet, listSortInfo);
		}
		cont.put("TaskListSortInfo", listSortInfo);
		return listSortInfo;
	}	
	
	public static ListSortInfo makeSessionModListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "ModListSortInfo", 3);
	}
	
	public static ListSortInfo makeSessionTopicListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "TopicListSortInfo", 1);
	}
	
	public static ListSortInfo makeSessionDocListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "DocListSortInfo", 2);
	}
	
	public static ListSortInfo makeSessionUserListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "UserListSortInfo", 4);
	}
	
	/**
	 * Floating and named user lists reuse type code 4 from the user list but have their own
	 * attribute names, so each list keeps its own sort state.
	 */
	public static ListSortInfo makeSessionFloatingUserListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "FloatingUserListSortInfo", 4);
	}
	
	public static ListSortInfo makeSessionNamedUserListSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "NamedUserListSortInfo", 4);
	}
	
	public static ListSortInfo makeSessionMarsIssueSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "MarsIssueListSortInfo", 7);
	}
	
	public static ListSortInfo makeSessionMarsMeetingInstanceSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "MarsMeetingInstanceListSortInfo", 9);
	}
	
	public static ListSortInfo makeSessionMarsActionSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "MarsActionListSortInfo", 8);
	}

	public static ListSortInfo makeSessionSpMrSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "SpMrListSortInfo", 10);
	}
	
	public static ListSortInfo makeSessionSpSubprojSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "SpSubprojListSortInfo", 12);
	}

	public static ListSortInfo makeSessionSpMrcSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "SpMrcListSortInfo", 13);
	}

	public static ListSortInfo makeSessionSpSubprojInfoSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "SpSubprojInfoListSortInfo", 14);
	}

	public static ListSortInfo makeSessionSpRaSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "SpRaListSortInfo", 15);
	}
	
	public static ListSortInfo makeSessionDailyReportSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "DailyReportSortInfo", 17);
	}
	
	public static ListSortInfo makeSessionWorkSheetMasterDataSortInfo(WebContext cont, VirtualSession vs) {
		return makeSessionListSortInfo(cont, vs, "WorkSheetMasterDataSortInfo", 18);
	}	
	
	/**
	 * Unconditionally replaces the stored entry for attrName in the current domain and republishes
	 * it to the template; unlike makeSessionListSortInfo it never looks for an existing entry.
	 */
	@Deprecated
	public static void setListSortInfo(WebContext cont, 
		VirtualSession vs, String attrName, ListSortInfo listSortInfo) {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		
		vs.setAttribute(cont, domainID, attrName, 
			listSortInfo);
		cont.put(attrName, listSortInfo);
	}
	
	@Deprecated
	public static void setDocListSortInfo (WebContext cont, 
		VirtualSession vs, ListSortInfo listSortInfo) {
		setListSortInfo(cont, vs, "DocListSortInfo", listSortInfo);
	}

	@Deprecated
	public static void setMarsMeetingInstanceListSortInfo (WebContext cont, 
		VirtualSession vs, ListSortInfo listSortInfo) {
		setListSortInfo(cont, vs, "MarsMeetingInstanceListSortInfo", listSortInfo);
	}
	
	/**
	 * Sorts tasks by the project's saved sort index and order for udaSet, grouped by tree level
	 * from the project's tree root. With a null project and a non-null list, the list comes back
	 * unchanged; a null list yields a new empty list rather than null.
	 */
	public static <T extends TaskBase> List<T> sortTasksByDefault(Project proj, List<T> tasks, int udaSet) {
		if (proj != null && tasks != null) {
			ListSortInfo sortInfo = new ListSortInfo(0);
			ProjectSortInfo projSortInfo = proj.getProjectSortInfo();
			sortInfo.setIsSortByTreeLevel(true);
			sortInfo.setTreeRoot(proj.getTreeRoot());
			sortInfo.setList (
					0, tasks, proj.getProjUda(),
					projSortInfo.getTaskSortingIndex(udaSet), proj.getProjSda(), udaSet, projSortInfo.getTaskSortingOrderByUdaSet(udaSet));
			return sortInfo.getList();
		} else if (tasks == null) {
			return new ArrayList<T>();
		} else {
			return tasks;
		}
	}
}
