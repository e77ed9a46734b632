/*
 * Spring service that sorts project lists for display, builds the pie charts of a project's
 * progress, and removes per-udaset filter fields from a project form. Sorting works in place on
 * the caller's list through a TreeMap keyed by a display string plus a counter. Chart building
 * reads the project's flow switches and labels, asks the statistics, task-report and doc services
 * for counts, and fills a map keyed by display slot. Form trimming first builds a comma-separated
 * constraint string from the license key, then parses it back into set numbers to pick which
 * fields to drop.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	/**
	 * Supplies the license key whose getMaxUdaSets bounds the range of udasets checked.
	 */
	@Autowired
	private LicenseIF licenseIF;
	/**
	 * Supplies the no-state document count and the required-file list for the charts.
	 */
	@Autowired
	private DocIF docIF;
	/**
	 * Used only for Gantt-enabled projects, whose task states come back as a map keyed 0 to 4.
	 */
	@Autowired
	private StatisticsIF statisticsIF;
	/**
	 * Returns per-state counts for topics, task levels and documents, plus the no-state counts.
	 */
	@Autowired
	private TaskReportIF taskReportIF;

	@Override
	public void sortProjList(boolean isSortedUp, int indexKey, List projList, User user, Company company) throws ServerException {
		String key = "";
		CtuResourceBundle rb = user.getResourceBundle();
		if (projList == null || projList.size() == 0)
			return;

		// TreeMap orders by the string key, so every sort is lexicographic; dates sort correctly
		// because they become fixed-width yyyyMMdd strings.
		TreeMap treeMap = new TreeMap();

		// The counter is appended to each key so that equal names, dates or roles still give
		// distinct keys and no project overwrites another in the map.
		int repeatI = 0;
		for (Iterator it = projList.iterator(); it.hasNext(); ) {
			ProjectBase proj = (ProjectBase)it.next();
			// For example, names "B" and "A" give keys "B0" and "A1", so ascending order yields A
			// then B.
			if (indexKey == 20000) {
				key = proj.getProjName() + repeatI;
			}
			else if (indexKey == 20001) {
				// An empty ID is keyed as "0" so the project still gets a numeric-looking key.
				String projID = proj.getProjID().isEmpty() ? "0" : proj.getProjID();
				key = projID + repeatI;
			}
			else if (indexKey == 20002) {
				// Sorting uses the localized label text, not the raw status code, so the order
				// depends on the user's resource bundle.
				key = rb.getString("wm.label.proj_status_" + proj.getProjStatus()) + repeatI;
			}
			else if (indexKey == 20049) {
				if (!proj.isSPProject())
					key = rb.getString("wm.label.proj_structure_type_proj") + repeatI;
				else
					key = rb.getString("wm.label.proj_structure_type_sp") + repeatI;
			}
			else if (indexKey == 20003) {
				key = rb.getString("proj_type." + proj.getProjType()) + repeatI;
			}
			else if (indexKey == 20004) {
				// A date whose YYYYMMDD value is 0 counts as unset and becomes "00000000", placing
				// it before every real date in ascending order.
				String dateStr = proj.getStartCtuDate().getYYYYMMDD() != 0 ? proj.getStartCtuDate().toYYYYMMDD() : "00000000";
				key = dateStr + repeatI;
			}
			else if (indexKey == 20005) {
				String dateStr = proj.getEndCtuDate().getYYYYMMDD() != 0 ? proj.getEndCtuDate().toYYYYMMDD() : "00000000";
				key = dateStr + repeatI;
			}
			else if (indexKey == 20006) {
				String _role = "";
				// The owner check comes first, so an owner is labeled owner whatever role
				// computeUserProjRole would report.
				if (user.getUserID().equals(proj.getProjOwnerID())) {
					_role = rb.getString("wm.label.proj_owner");
				} else {
					UserProjRole role = computeUserProjRole(company, proj, user);
					// When none of the three role checks holds, the role text stays empty.
					if (role.canManageOnly())
						_role = rb.getString("wm.label.proj_manager");
					else if (role.canWorkOnly())
						_role = rb.getString("wm.label.proj_work_team");
					else if (role.canBrowseOnly())
						_role = rb.getString("wm.label.proj_guest_team");
				}
				key = _role + repeatI;
			}
			else if (indexKey == 20008) {
				key = proj.getProjOwnerID() + repeatI;
			}
			treeMap.put(key + "\u0000" + repeatI, proj);
			repeatI++;
		}

		// The list is cleared and refilled in place, so it must be modifiable and the caller's
		// reference sees the new order.
		projList.clear();
		if (isSortedUp) {
			for (Iterator it = treeMap.values().iterator(); it.hasNext(); )
				projList.add(it.next());
		}
		else {
			// Inserting each value at position 0 reverses the ascending order, e.g. A, B, C
			// becomes C, B, A.
			for (Iterator it = treeMap.values().iterator(); it.hasNext(); )
				projList.add(0, it.next());
		}
	}

	/**
	 * Returns charts keyed by display slot: 0 topics, 1 first task level, 2 documents, 3 to 5 task
	 * levels two to four, 6 and 7 the last two levels; a slot stays only if its data has a nonzero
	 * count.
	 */
	@Override
	public HashMap<Integer, ResourceChart> getDisplayableProjectProgressPieCharts(WebContext cont, ProjectPath pp) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Project proj = pp.getProject();
		ProjectBase projBase = proj.getProjBase();
		HashMap<Integer,ResourceChart> ans = new HashMap<Integer, ResourceChart>();
		HashMap<String,Integer> state;
		List<ObjectCountByState> list;
		// Blank custom labels on the project fall back to the bundle's generic labels.
		String topicLabel = (projBase.getTopicLabel().equals("")) ? rb.getString("wm.label.topic") : projBase.getTopicLabel();
		String taskLabel = (projBase.getTaskLabel().equals("")) ? rb.getString("wm.label.task") : projBase.getTaskLabel();
		String taskLabel2 = projBase.getSecondTaskLabel().equals("") ? rb.getString("wm.label.task_level_2") : projBase.getSecondTaskLabel();
		String taskLabel3 = projBase.getThirdTaskLabel().equals("") ? rb.getString("wm.label.task_level_3") : projBase.getThirdTaskLabel();
		String taskLabel4 = projBase.getFourthTaskLabel().equals("") ? rb.getString("wm.label.task_level_4") : projBase.getFourthTaskLabel();
		String taskLabel5 = projBase.getFifthTaskLabel().equals("") ? rb.getString("wm.label.task_level_6") : projBase.getFifthTaskLabel();
		String taskLabel6 = projBase.getSixthTaskLabel().equals("") ? rb.getString("wm.label.task_level_7") : projBase.getSixthTaskLabel();
		String docLabel = rb.getString("wm.label.document");
		String running = rb.getString("wm.label.task_status_running") + "(" + rb.getString("wm.label.task_abbreviation_InProgress") + ")";
		String unBegin = rb.getString("wm.label.task_status_expired_not_begin") + "(" + rb.getString("wm.label.task_abbreviation_LateStart") + ")";
		String unFinish = rb.getString("wm.label.task_status_expired_not_finish") + "(" + rb.getString("wm.label.task_abbreviation_Delay") + ")";
		String future = rb.getString("wm.label.task_status_future") + "(" + rb.getString("wm.label.task_abbreviation_Future") + ")";
		String finish = rb.getString("wm.label.task_status_finish") + "(" + rb.getString("wm.label.task_abbreviation_Complete") + ")";
		boolean isSda = projBase.isGanttEnabled();
		boolean toShow = false;
		Integer previous;
		// Index i of show matches the switch cases below: index 5 is the document flow, the others
		// are task flows by level, and a Gantt project forces index 0 on.
		boolean[] show = { (isSda ? true : projBase.isTaskFlowEnabled(0)), projBase.isTaskFlowEnabled(1), projBase.isTaskFlowEnabled(2), projBase.isTaskFlowEnabled(3), projBase.isTaskFlowEnabled(4), projBase.isDocFlowEnabled(), projBase.isTaskFlowEnabled(6), projBase.isTaskFlowEnabled(7) };
		int i = 0;
		if (isSda) { // Gantt-enabled projects chart the task state statistics
			HashMap hm = statisticsIF.showTaskStateStatisticsOfProject(company, proj);
			if (hm != null){
				// Each key 0 to 4 must be present in the map, since a missing one would unbox
				// null; the chart is built only if some count is nonzero.
				if ( ((Integer)hm.get(4)).intValue() != 0 )
					toShow = true;
				if (((Integer)hm.get(3)).intValue() != 0)
					toShow = true;
				if ( ((Integer)hm.get(2)).intValue() != 0 )
					toShow = true;
				if ( ((Integer)hm.get(1)).intValue() != 0 )
					toShow = true;
				if ( ((Integer)hm.get(0)).intValue() != 0)
					toShow = true;
				if (toShow) {
					state = new HashMap<String, Integer>();
					// Statistics keys map to states as 0 finished, 1 future, 2 delayed, 3 late
					// start, 4 in progress.
					state.put(unFinish,(Integer)hm.get((Integer)2));
					state.put(future,(Integer)hm.get((Integer)1));
					state.put(running,(Integer)hm.get((Integer)4));
					state.put(unBegin,(Integer)hm.get((Integer)3));
					state.put(finish,(Integer)hm.get((Integer)0));
					ResourceChart chart = new ResourceChart(taskLabel,"","");
					chart.makePieChart(state,  false, false, false, 2);
					ans.put(1, chart);
				}
			}
			// Starting the loop at 1 skips case 0, whose slot 1 already holds the Gantt chart or
			// stays empty.
			i = 1;
		}
		int displaySequence = 0;
		for ( ; i < show.length; i++) {
			if (show[i]) {
				toShow = false;
				list = new ArrayList<ObjectCountByState>();
				switch(i) {
				case 0:
					displaySequence = 1;	// 工作
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			// The no-state entry is appended to each list, so the size check below runs on
          			// a non-empty list.
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					// A chart placeholder is stored first and is later either filled or removed
					// once the counts are known.
					ans.put(displaySequence, new ResourceChart(taskLabel,"",""));
					break;
				case 1:
					displaySequence = 0;
					list = taskReportIF.countTopicsByStates(company.getCompanyKey(), proj.getProjObjKey());
          			list.add(taskReportIF.loadNoStateTopicCount(company.getCompanyKey(), proj.getProjObjKey(), rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(topicLabel,"",""));
					break;
				case 2:
					displaySequence = 3;	// 工作
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel2,"",""));
					break;
				case 3:
					displaySequence = 4;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel3,"",""));
					break;
				case 4:
					displaySequence = 5;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel4,"",""));
					break;
				case 5:
					displaySequence = 2;	// 文件
					list = taskReportIF.countDocsByStates(company.getCompanyKey(), proj.getProjObjKey());
          			list.add(docIF.loadNoStateDocCount(company.getCompanyKey(), proj.getProjObjKey(), rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(docLabel,"",""));
					break;
				case 6:
					displaySequence = 6;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel5,"",""));
					break;
				case 7:
					displaySequence = 7;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel6,"",""));
					break;
				}
				if (list.size() != 0) {
					state = new HashMap<String, Integer>();
					for (ObjectCountByState oc : list) {
						if (oc.getTaskCount() != 0)
							toShow = true;
						// Counts sharing a state name are summed, e.g. two entries with the same
						// name and counts 3 and 2 give 5.
						previous = state.put(oc.getStateName(), oc.getTaskCount());
						if (previous != null)
							state.put(oc.getStateName(), oc.getTaskCount() + previous);
					}

					// If every count is zero the placeholder is dropped, so no empty pie is
					// returned.
					if (toShow)
						ans.get(displaySequence).makePieChart(state, false, false, false, 2);
					else
						ans.remove(displaySequence);
				}
			}
		}
		// Without a document flow, chart the required files by upload state
		if (show[5])
			return ans;
		// Files count as uploaded unless isUnfinished holds; e.g. 5 required files with 2
		// unfinished give 3 uploaded and 2 not uploaded.
		List temp = docIF.findRequiredFiles(company.getCompanyKey(), proj.getProjObjKey());
		int unfinishCount = 0;
		// With no required files, slot 2 stays empty.
		if (temp.size() == 0)
			return ans;
		for (Iterator it = temp.iterator(); it.hasNext(); ) {
			Doc d = (Doc)it.next();
			if (d.isUnfinished())
				unfinishCount++;
		}
		state = new HashMap<String, Integer>();

		state.put(rb.getString("wm.label.include_required_doc") + " " + rb.getString("wm.label.doc_file_uploaded"), temp.size() - unfinishCount);
		state.put(rb.getString("wm.label.include_required_doc") + " " + rb.getString("wm.label.doc_file_not_uploaded"), unfinishCount);
		ResourceChart docRChart = new ResourceChart(docLabel,"","");
		docRChart.makePieChart(state, false, false, false, 2);
		// Slot 2 is free here because case 5 only runs when the document flow is enabled.
		ans.put(2, docRChart);
		return ans;
	}

	/**
	 * Drops the alert level, dependency and Gantt filter fields of each listed udaset from the
	 * form, and the state field too except for ProjUda.DEFAULT_SET.
	 */
	@Override
	@TransRetry
	@Transactional
	public void updateEnabledUdasetConstraint(Company company, int projObjKey, FormSetting fs) throws ServerException {
		String enabledUdasetConstraint = getEnabledUdasetAllConstraint(company, fs.getFieldValue("project_structure_type"));
		// Dropping the leading comma and the :15 or :9 suffixes turns ",2:15,3:15" into
		// "2:15,3:15" and then "2,3", leaving only set numbers; the string must be non-empty for
		// substring(1).
		enabledUdasetConstraint = enabledUdasetConstraint.substring(1);
		enabledUdasetConstraint = enabledUdasetConstraint.replaceAll(":15" , "");
		enabledUdasetConstraint = enabledUdasetConstraint.replaceAll(":9" , "");
		String[] states = enabledUdasetConstraint.split(",");
		for (int i = 0; i < states.length; i++) {
			int index = Integer.parseInt(states[i]);
			// Without braces, only the state removal depends on this check; the next three lines
			// run for every set.
			if (index != ProjUda.DEFAULT_SET)
				fs.getFields().remove("filter_" + index + "_state");
			fs.getFields().remove("filter_" + index + "_alertLevel");
			fs.getFields().remove("filter_" + index + "_dependency");
			fs.getFields().remove("filter_" + index + "_gantt");
		}

	}

	/**
	 * Appends ",i:mod" for each i from 2 to getMaxUdaSets() - 2 inclusive that ProjUda reports as
	 * a non-default task-level set, e.g. a maximum of 6 checks 2, 3 and 4; mod is 9 when the flag
	 * equals N in any case, otherwise 15, and the flag must not be null.
	 */
	private String getEnabledUdasetAllConstraint(Company company, String isThreeTierFlag) throws ServerException {
		StringBuilder enabledUdasetConstraint = new StringBuilder();
		String modValue = "15";
		if (isThreeTierFlag.equalsIgnoreCase("N"))
			modValue = "9";
		LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
		for (int i = 2, last = _licenseKey.getMaxUdaSets() - 2; i <= last; i++) {
			if (ProjUda.isNonDefaultUdaSetOfTaskLevel(i)) {
				enabledUdasetConstraint.append(",").append(i).append(":").append(modValue);
			}
		}
		return enabledUdasetConstraint.toString();
	}
}
