/*
 * Serves project pages: it turns each user's saved project filter into filtered topic, task and
 * document lists, orders bulletins and to-dos, resolves the ProjectPath for a request, and exports
 * projects to MSPDI. A page first calls prepareParametersForFilter, which saves any submitted
 * filter, reloads the stored one and fills the WebContext with option lists. The ProjFilter it
 * returns, or null, is then passed to filterByTopicFilter or filterByTaskFilter with the
 * unfiltered list. Form values arrive in a FormSetting and results go back through the WebContext,
 * while document filter choices are kept on the User between requests.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocFile;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.project.adapter.mspdiAdapter.MspdiAdapter;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	private final static Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private BiaDefDaoIF BiaDefDao;
	@Autowired
	private UserIF userIF;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private GanttIF ganttIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private NewsIF newsIF;

	@Override
	public ProjFilter prepareParametersForFilter(WebContext cont, FormSetting fs, ProjectBase projBase, int udaSet) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// A submitted query is saved before the load below, so the load returns the filter just
		// entered. When validation fails, the messages and the form are put back on the context
		// with an error flag and the method carries on, so the filter stored earlier is still
		// loaded and applied.
		if (fs.getValue("doQuery").equalsIgnoreCase("true")) {
			try {
				String filtersType = fs.getValue("proj_filters_type", "");
				String filtersSelect = fs.getValue("proj_filters_select", "");
				String filtersText = fs.getValue("proj_filters_text", "");
				saveProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), udaSet, user.getUserKey(),
						filtersType, filtersSelect, filtersText);
			} catch (ValidationException v) {
				TMWMUtil.setValidationMessages(cont, v.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("isTaskManagementException", true);
			}
		}

		Optional<ProjFilter> savedProjectFilter = loadProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), user.getUserKey(), udaSet);
		String refTypeKey = "";
		String refValue = "";
		int refUdaSet = -1;
		if (savedProjectFilter.isPresent()) {
			int refType, refNo;
			refUdaSet = savedProjectFilter.get().getUdaSet();
			refType = savedProjectFilter.get().getAttrRefType();
			refNo = savedProjectFilter.get().getAttrRefNo();
			// The stored type and number are turned back into the same key used by the form's type
			// selector, so the page shows the saved choice.
			refTypeKey = encodeFilterKey(refType, refNo, refUdaSet);
			refValue = savedProjectFilter.get().getAttrValue();

			fs.put("proj_filters_type", refTypeKey);
			// The saved value goes back into the field it came from: the free-text box for text
			// filters and the select list for all others.
			if (isTextProjFiltersKey(refType, refNo))
				fs.put("proj_filters_text", refValue);
			else
				fs.put("proj_filters_select", refValue);

			refUdaSet = savedProjectFilter.get().getUdaSet();
			cont.put("savedProjectFilter", savedProjectFilter.get());
		}
		// The option lists are filled whether or not a filter is stored, so the form can always be
		// drawn.
		cont.put("selectable_proj_filters_type", getProjFiltersTypes(company, user, projBase, udaSet, true, true, true));
		cont.put("recently_selected_option", getRecentlySelectedOption(refTypeKey, refUdaSet, company, projBase, user));
		cont.put("selectable_UserKey_options", getProjMemberOptions(company, projBase, user, false, true));
		cont.put("selectable_UserID_options", getProjMemberOptions(company, projBase, user, true, true));
		HashMap groupedOptionsResult = getXDAOptionsGroupByRefNo(company, user, projBase.getProjObjKey(), udaSet, true, true, true);
		cont.put("selectable_SDA_options", groupedOptionsResult);

		// Null means no filter is stored for this company, project, user and UDA set; both filter
		// methods then return their input list unchanged.
		if (savedProjectFilter.isPresent())
			return savedProjectFilter.get();
		return null;
	}

	@Override
	@Transactional
	public List<TopicBase> filterByTopicFilter(Company company, User user, ProjectBase projBase, ProjFilter savedProjectFilter, List<TopicBase> rawTopicList) throws ServerException {
		ProjectPermission projPerm = getPermissionFromCache(projBase, user);
		// With no filter or no list there is nothing to narrow, so the caller's list comes back as
		// the same object.
		if (savedProjectFilter == null || rawTopicList == null) {
			return rawTopicList;
		}
		int refValue = savedProjectFilter.getIntegerRefValue();
		int attrRefType = savedProjectFilter.getAttrRefType();
		int attrRefNo = savedProjectFilter.getAttrRefNo();
		TopicBase refTopic;
		List<TopicBase> filterTopicList;
		Iterator it;
		switch (attrRefType) {
			case ProjUda.REF_TYPE_ALL:
				switch (attrRefNo) {
					case 0:
						// Finds a reference topic for the given creator value; its dynamic topics,
						// with depth set to -1, are the result. When no topic matches, the break
						// falls through to return the raw list.
						refTopic = getTopicAllByCreateCtUID(rawTopicList, refValue);
						if (refTopic == null)
							break;
						refTopic.setDynamicDepth(-1);
						filterTopicList = refTopic.getDynamicTopics();
						it = filterTopicList.iterator();
						while (it.hasNext()) {
							TopicBase tb = (TopicBase) it.next();
							// Every kept topic is flagged as not filtered under both attribute
							// names, so later display steps show it.
							tb.setAttribute(VirtualSession.NOT_FILTERED, AttrFlag.SHOW_FLAG);
							tb.setAttribute(VirtualSession.NOT_FILTERED_1, AttrFlag.SHOW_FLAG);
						}
						return filterTopicList;
					case -1:
						// create date
						filterTopicList = Topic.getAllTopicListByCreateDate(rawTopicList, company, HtmlUtil.temporalToCtuDate(refValue));
						it = filterTopicList.iterator();
						while (it.hasNext()) {
							TopicBase tb = (TopicBase) it.next();
							tb.setAttribute(VirtualSession.NOT_FILTERED, AttrFlag.SHOW_FLAG);
							tb.setAttribute(VirtualSession.NOT_FILTERED_1, AttrFlag.SHOW_FLAG);
						}
						return filterTopicList;
					case -2:
						// due date
						filterTopicList = Topic.getAllTopicListByDeadLineDate(rawTopicList, company, HtmlUtil.temporalToCtuDate(refValue));
						it = filterTopicList.iterator();
						while (it.hasNext()) {
							TopicBase tb = (TopicBase) it.next();
							tb.setAttribute(VirtualSession.NOT_FILTERED, AttrFlag.SHOW_FLAG);
							tb.setAttribute(VirtualSession.NOT_FILTERED_1, AttrFlag.SHOW_FLAG);
						}
						return filterTopicList;
					case -3:
						// create date & due date
						String[] ds = HtmlUtil.splitStr(refValue, " ");
						CtuDate dt1 = null, dt2 = null;
						if (ds.length > 0)
							dt1 = new CtuDate(ds[0]);
						if (ds.length > 1)
							dt2 = new CtuDate(ds[1]);
						filterTopicList = Topic.getAllTopicListByCreateDateAndDueDate(rawTopicList, company, dt1, dt2);
						it = filterTopicList.iterator();
						while (it.hasNext()) {
							TopicBase tb = (TopicBase) it.next();
							tb.setAttribute(VirtualSession.NOT_FILTERED, AttrFlag.SHOW_FLAG);
							tb.setAttribute(VirtualSession.NOT_FILTERED_1, AttrFlag.SHOW_FLAG);
						}
						return filterTopicList;
				}

				break;
			case ProjUda.REF_TYPE_PROJ:
				switch (attrRefNo) {
					case ProjUda.PROJ_CREATED_USER:
						refTopic = getTopicAllByCreateMembership(company, rawTopicList, refValue);
						if (refTopic == null)
							break;
						refTopic.setDynamicDepth(-1);
						filterTopicList = refTopic.getDynamicTopics();
						it = filterTopicList.iterator();
						while (it.hasNext()) {
							TopicBase tb = (TopicBase) it.next();
							tb.setAttribute(VirtualSession.NOT_FILTERED, AttrFlag.SHOW_FLAG);
							tb.setAttribute(VirtualSession.NOT_FILTERED_1, AttrFlag.SHOW_FLAG);
						}
						return filterTopicList;
					case ProjUda.PROJ_OWN_USER:
						// Filtering by project member uses the permission read from the cache at
						// the top of the method.
						return getTopicListByProjMembership(company, projPerm, rawTopicList, refValue);
				}
				break;
			case ProjUda.REF_TYPE_UDA_TEXT_X_XV:
				// The stored value is decoded into a set of strings, and a topic is kept if its
				// UDA text matches one of them; numeric and member UDAs decode into sets of
				// integers instead.
				HashSet<String> data = savedProjectFilter.decodeDataStringByStringMap((String) savedProjectFilter.getAttrValue());
				return getTopicListByUDATextData(rawTopicList, attrRefNo, data);
			case ProjUda.REF_TYPE_UDA_NUM:
				HashSet<Integer> intData = savedProjectFilter.decodeDataStringByIntMap((String) savedProjectFilter.getAttrValue());
				return getTopicListByUDANumVBAttrData(rawTopicList, attrRefType, attrRefNo, intData);
			case ProjUda.REF_TYPE_UDA_VB:
				intData = savedProjectFilter.decodeDataStringByIntMap((String) savedProjectFilter.getAttrValue());
				return getTopicListByUDAData(rawTopicList, attrRefType, attrRefNo, intData);
			case ProjUda.REF_TYPE_UDA_MEMBER:
				intData = savedProjectFilter.decodeDataStringByIntMap((String) savedProjectFilter.getAttrValue());
				return getTopicListByWriteupPeopleUDAData(rawTopicList, attrRefType, attrRefNo, intData); // UDA: Write up Person
		}
		// Reference types that have no case here also return the list unchanged.
		return rawTopicList;
	}

	@Override
	@Transactional
	public List<TaskBase> filterByTaskFilter(Company company, User user, ProjectBase projBase, int udaSet, ProjFilter savedProjectFilter, List<TaskBase> rawTaskList) throws ServerException {
		ProjectPermission projPerm = getPermissionFromCache(projBase, user);
		if (savedProjectFilter == null || rawTaskList == null) {
			return rawTaskList;
		}

		int refValue = savedProjectFilter.getIntegerRefValue();
		int attrRefType = savedProjectFilter.getAttrRefType();
		int attrRefNo = savedProjectFilter.getAttrRefNo();
		switch (attrRefType) {
			case ProjUda.REF_TYPE_ALL:
				switch (attrRefNo) {
					case 0:
						// These branches mirror the topic filter but call task-list helpers, and
						// here the creator filter also receives the project permission.
						return getTaskListByCreateCtUID(projPerm, rawTaskList, refValue);
					case -1:
						// create date
						return TaskBase.getAllTaskListByCreateDate(rawTaskList, company, HtmlUtil.temporalToCtuDate(refValue));
					case -2:
						// due date
						return TaskBase.getAllTaskListByDeadLineDate(rawTaskList, company, HtmlUtil.temporalToCtuDate(refValue));
					case -3:
						// create date & due date
						String[] ds = HtmlUtil.splitStr(refValue, " ");
						CtuDate dt1 = null, dt2 = null;
						if (ds.length > 0) {
							dt1 = new CtuDate(ds[0]);
						}
						if (ds.length > 1) {
							dt2 = new CtuDate(ds[1]);
						}
						return TaskBase.getAllTaskListByCreateDateAndDueDate(rawTaskList, company, dt1, dt2);
				}

				break;
			case ProjUda.REF_TYPE_PROJ:
				switch (attrRefNo) {
					case ProjUda.PROJ_CREATED_USER:
						return getTaskListByCreateMembership(rawTaskList, refValue);
					case ProjUda.PROJ_OWN_USER:
						return getTaskListByProjMembership(company, projPerm, rawTaskList, refValue);
				}
				break;
			case ProjUda.REF_TYPE_UDA_NUM:
			case ProjUda.REF_TYPE_UDA_VAR:
				// Unlike the topic filter, numeric and VAR UDAs are decoded as floats, so
				// fractional task values can match.
				HashSet<Float> data = savedProjectFilter.decodeDataStringByFloatMap((String) savedProjectFilter.getAttrValue());
				return getTaskListByUDANumVBAttrData(rawTaskList, attrRefType, attrRefNo, data);
			case ProjUda.REF_TYPE_UDA_TEXT:
			case ProjUda.REF_TYPE_UDA_TEXT_X_XV:
				// The reference text is cut to the label length the database engine allows, so it
				// matches values stored at that length. With a limit of 10, a 14-character value
				// is cut to its first 10 characters before comparison.
				int stringLength = company.getDBEngine().GetXDALabelUdaStringLength();
				String refStrVal = (String) savedProjectFilter.getRefValue();
				if (refStrVal.length() > stringLength)
					refStrVal = refStrVal.substring(0, stringLength);
				return getTaskListByUDATextData(rawTaskList, attrRefNo, refStrVal);
			case ProjUda.REF_TYPE_UDA_VB:
				HashSet<Integer> intData = savedProjectFilter.decodeDataStringByIntMap((String) savedProjectFilter.getAttrValue());
				return getTaskListByUDAData(rawTaskList, attrRefType, attrRefNo, intData);
			case ProjUda.REF_TYPE_UDA_MEMBER:
				intData = savedProjectFilter.decodeDataStringByIntMap((String) savedProjectFilter.getAttrValue());
				return getTaskListByWriteupPeopleUDAData(rawTaskList, attrRefType, attrRefNo, intData);
		}

		return rawTaskList;
	}

	@Override
	@Transactional
	public List<Doc> prepareParametersForDocumentFilter(WebContext cont, FormSetting fs, ProjectBase projBase, List<Doc> rawDocList) throws ServerException {
		User user = TMWMUtil.getUser(cont);

		String selectedFolderPath = (String) fs.getValue("proj_docs_folders_path_active_doc", "");
		String selectedFolderPath2 = (String) fs.getValue("tm_doc_folder_path", "");
		String checkAll = fs.getValue("docs_check_all_folder_doc", "");

		List<Doc> filteredDocs = new ArrayList<Doc>();

		String docTypeValues = null;
		// When the all-folders box is ticked, every document is kept unsorted and the filter
		// string is a bare comma.
		if (checkAll.equalsIgnoreCase("on")) {
			filteredDocs = rawDocList;
			docTypeValues = ",";
		} else {
			HashMap<String, String> usr_doc_type_info_temp = user.getDocFilterTemp(projBase);
			String doc_type_info_str = null;
			// The filter string joins the primary, secondary and com status values in that order;
			// it is built only when the primary value is present and is a bare comma otherwise.
			if (fs.getValue("ddl_status_pri_doc", null) != null)
				docTypeValues = fs.getValue("ddl_status_pri_doc", null) + fs.getValue("ddl_status_sec_doc", null) + fs.getValue("ddl_status_com_doc", null);
			else
				docTypeValues = ",";

			if (usr_doc_type_info_temp != null) {
				// The temporary choice is stored under the folder path plus "_type". When the new
				// choice equals the one stored there, it is also saved as the user's filter for
				// that folder.
				doc_type_info_str = usr_doc_type_info_temp.get(selectedFolderPath2 + "_type");
				if (doc_type_info_str != null && doc_type_info_str.equalsIgnoreCase(docTypeValues)) {
					user.setDocFilter(projBase, selectedFolderPath2, doc_type_info_str, null);
					fs.put("tm_doc_filter", doc_type_info_str);
				} else {
					if (docTypeValues != null) {
						user.setDocFilterTemp(projBase, selectedFolderPath2 + "_type", docTypeValues);
						fs.put("tm_doc_filter_temp", doc_type_info_str);
					} else {
						user.setDocFilterTemp(projBase, selectedFolderPath2, "");
						fs.put("tm_doc_filter_temp", "");
					}
				}
			} else {
				if (docTypeValues != null) {
					user.setDocFilterTemp(projBase, selectedFolderPath2 + "_type", docTypeValues);
					fs.put("tm_doc_filter_temp", doc_type_info_str);
				} else {
					user.setDocFilterTemp(projBase, selectedFolderPath2, "");
					fs.put("tm_doc_filter_temp", "");
				}
			}

			if (docTypeValues != null) {
				for (Doc doc : rawDocList) {
					// Folders always stay so the tree remains navigable. Other documents stay when
					// their status digits occur anywhere in the filter string; the test is on
					// substrings, so status 1 also matches a string holding "12".
					if ((doc.isFolder() || (docTypeValues.contains("" + doc.getStatus())))) {
						filteredDocs.add(doc);
					}
				}
			}

			Collections.sort(filteredDocs);
		}
		// After either branch the temporary filter under the plain folder path is overwritten with
		// the final string, so the next request sees the current choice.
		user.setDocFilterTemp(projBase, selectedFolderPath2, docTypeValues);
		fs.put("tm_doc_filter_temp", docTypeValues);

		// The three boxes become a bit mask: primary 1, secondary 2, com 4. With primary and com
		// ticked the value is 1 + 4 = 5; the all-folders box forces 15.
		int fsStatusPriDoc = (fs.containsKey("ddl_status_pri_doc") ? 1 : 0);
		int fsStatusSecDoc = (fs.containsKey("ddl_status_sec_doc") ? 1 : 0);
		int fsStatusComDoc = (fs.containsKey("ddl_status_com_doc") ? 1 : 0);
		int checkBoxChecked = -1;
		if (checkAll.equalsIgnoreCase("on"))
			checkBoxChecked = 15;
		else
			checkBoxChecked = fsStatusPriDoc + (fsStatusSecDoc << 1) + (fsStatusComDoc << 2);
		cont.put("check_box_checked", checkBoxChecked);
		cont.put("default_active_doc_path", selectedFolderPath);

		List<Doc> projFolderList = TMWMUtil.getDocBases(cont);

		List<DocFile> docFileList = new ArrayList<DocFile>();
		// Document files are listed only from the first folder base in the context; with no folder
		// bases the page gets an empty list.
		if (projFolderList != null && projFolderList.size() > 0)
			docFileList = Doc.getDocFilesByFolderName((Doc) projFolderList.get(0));
		TMWMUtil.setDocFiles(cont, docFileList);
		TMWMUtil.setDocFilters(cont, docTypeValues);

		return filteredDocs;
	}

	// Filters whose value is entered as text rather than picked from a list
	private boolean isTextProjFiltersKey(int refType, int refNo) {
		// True for reference types 2, 3 and 6, and for reference number 21007 under any type; type
		// 4 with number 21007 is therefore a text filter.
		if (refType != 2 && refType != 3 && refType != 6 && refNo != 21007)
			return false;
		return true;
	}

	@Override
	public List getBulletinList(Company company, User user, boolean showAll) {
		// Bulletins are gathered from every project the user can see, and showAll picks the full
		// news list over the default one.
		List projBases = getProjectsByUser(company.getCompanyKey(), user);
		TreeMap tMap = new TreeMap();
		List noDateList = new LinkedList();

		Iterator it = projBases.iterator();
		while (it.hasNext()) {
			ProjectBase pb = (ProjectBase) it.next();
			List projBulletinList;
			if (showAll)
				projBulletinList = newsIF.getAllNewsListByProjKey(company, pb.getProjObjKey());
			else
				projBulletinList = newsIF.getNewsListByProjKey(company, pb.getProjObjKey());
			if (projBulletinList != null && projBulletinList.size() > 0) {
				Iterator it2 = projBulletinList.iterator();
				while (it2.hasNext()) {
					News news = (News) it2.next();
					if (news.getCreatedAt() == null)
						noDateList.add(news);
					else {
						// Keys are the negated creation time, so the TreeMap's ascending order
						// puts the newest news first. A taken key is raised by one until it is
						// free, so news with equal times are all kept: two items at time 1000 get
						// keys -1000 and -999, and the later-added one sorts after.
						long key = -1L * news.getCreatedAt().getTime();
						while (tMap.containsKey(key))
							key += 1L;
						tMap.put(key, news);
					}
				}
			}
		}

		List resultList = new LinkedList();
		resultList.addAll(tMap.values());
		// News without a creation time cannot be ordered and is appended after all dated items, in
		// the order it was found.
		resultList.addAll(noDateList);
		return resultList;
	}

	@Override
	public List getSortedToDoList(List toDoList) {
		TreeMap tMap = new TreeMap();
		List noDateList = new LinkedList();

		Iterator it = toDoList.iterator();
		while (it.hasNext()) {
			ToDo todo = (ToDo) it.next();
			if (todo.getDeadline() == null)
				noDateList.add(todo);
			else {
				// Same ordering as the bulletins: negated deadlines put the latest deadline first,
				// ties are kept by stepping the key, and to-dos without a deadline go last.
				long key = -1L * todo.getDeadline().getTime();
				while (tMap.containsKey(key))
					key += 1L;
				tMap.put(key, todo);
			}
		}

		List resultList = new LinkedList();
		resultList.addAll(tMap.values());
		resultList.addAll(noDateList);
		return resultList;
	}

	@Override
	public HashMap getToDoKeyToWorkerStatusMap(Company company, List toDoList) {
		HashMap toDoKeyToWorkerStatus = new HashMap();

		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();

		CtuDate sevenDaysDate = new CtuDate();
		sevenDaysDate.setToToday();
		sevenDaysDate.addDays(7);

		Iterator it = toDoList.iterator();
		while (it.hasNext()) {
			ToDo toDo = (ToDo) it.next();
			// Status codes are returned as strings keyed by the to-do key string. 1 means overdue,
			// 2 due today, 3 due within the next seven days and 4 anything later or undated. A
			// deadline three days away gives 3, ten days away falls through to 4, and yesterday
			// gives 1.
			int status = 4;
			CtuDate dieDate = null;
			boolean dateExist = true;
			if (toDo.getDeadline() == null)
				dateExist = false;
			else
				dieDate = new CtuDate(toDo.getDeadline(), company.getTimeZone());

			// A date whose YYYYMMDD value is zero counts as no date, as does a null deadline.
			if (!dateExist || dieDate.getYYYYMMDD() == 0)
				status = 4;
			else if (dieDate.isOlder(nowDate))
				status = 1;
			else if (dieDate.getYYYYMMDD() == nowDate.getYYYYMMDD())
				status = 2;
			else if (dieDate.isOlderOrEqual(sevenDaysDate))
				status = 3;
			toDoKeyToWorkerStatus.put("" + toDo.getToDoKey(), "" + status);
		}

		return toDoKeyToWorkerStatus;
	}

	@Override
	@Deprecated
	public TaskBase getTaskBaseByKey(Project p, int taskObjKey) {
		if (p == null) {
			return null;
		}
		// Delegates to the project, and a null project gives null.
		TaskBase tb = p.getTaskByTaskObjKey(taskObjKey);
		return tb;
	}

	@Override
	public TopicBase getTopicBaseByKey(Project p, int topicObjKey) {
		TopicBase result = null;

		if (p == null) {
			return null;
		}
		// Linear scan of the project's topics; the first topic with the key wins, and null is
		// returned when none matches.
		List topics = p.getTopics();
		for (Iterator i = topics.iterator(); i.hasNext();) {
			TopicBase tb = (TopicBase) i.next();
			if (tb.getTopicObjKey() == topicObjKey) {
				result = tb;
				break;
			}
		}

		return result;
	}

	@Override
	public Map<String, String> getProjectKeyAndName(int companyKey, Set<String> projObjKeys) {
		Map result = new HashMap();

		int key = 0;
		String value = "";
		for (String keyStr : projObjKeys) {
			try {
				// A key string that is not a number is looked up as project 0. All such strings
				// therefore share the result key "0", and later entries overwrite earlier ones.
				key = Integer.parseInt(keyStr);
			} catch (Exception e) {
				key = 0;
			}
			value = ProjectDao.getProjName(companyKey, key);
			result.put("" + key, value);
		}

		return result;
	}

	@Override
	public HashMap<String, String> computeProjectGanttInfo(int companyKey, ProjectBase projBase, List<TaskBase> tasksList) {
		HashMap result = new HashMap();
		result.put("ActualFinishDate", FormSetting.formatDate("" + projBase.getActualFinish()));
		result.put("ActualStartDate", FormSetting.formatDate("" + projBase.getActualStart()));
		// The status date comes from the latest baseline schedule draft and is an empty string
		// when the project has none. Actual start, actual finish and the deadline come from the
		// ProjectBase.
		ScheduleDraft scheduleDraft = taskIF.getLatestBaseLineScheduleDraft(companyKey, projBase.getProjObjKey());
		String status_date = "";
		String proj_deadLine = "";
		if (scheduleDraft != null) {
			status_date = FormSetting.formatDate(scheduleDraft.getStatusDate().toYYYYMMDD());
		} else {
			status_date = "";
		}
		result.put("StatusDate", status_date);
		proj_deadLine = FormSetting.formatDate(projBase.getEndCtuDate().toYYYYMMDD());
		result.put("ProjectDeadLine", proj_deadLine);
		return result;
	}

	@Override
	public File exportProjToMspdi(Company company, int projObjKey) throws ServerException {
		// Output goes to a new temporary file path from the company service. When the export
		// reports no project, the file is deleted and null is returned.
		File ret = new File(companyIF.getTmpFilePath(company));
		if (!exportProjToMspdi(company, projObjKey, ret)) {
			ret.delete();
			ret = null;
		}
		return ret;
	}

	@Override
	public boolean exportProjToMspdi(Company company, int projObjKey, File ret_file) throws ServerException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(ret_file);

			// The return value tells whether the project was found. The stream is flushed here and
			// always closed in finally, and an IOException is logged and rethrown as a
			// ServerException.
			boolean existsProj = exportProjToMspdi(company, projObjKey, fos);
			fos.flush();
			return existsProj;
		} catch (IOException e) {
			logger.warn("exportProjToMspdi(): occurs error when exporting proj to file", e);
			throw new ServerException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public boolean exportProjToMspdi(Company company, int projObjKey, OutputStream ret_os) throws ServerException {
		// A new adapter is created on every call, so no export state is shared between calls.
		MspdiAdapter adapter = new MspdiAdapter();
		return adapter.exportToMspdi(company, projObjKey, ret_os);
	}

	@Override
	public List<BiaDef> loadDefaultBiaDefsByBiaSet(int biaSet) {
		List result = BiaDefDao.loadDefaultBiaDefsByBiaSet(biaSet);
		// Only for set 5 are the definitions with reference numbers 3018, 3020 and 3021 removed;
		// every other set, or a null result, is returned exactly as the DAO gave it.
		if (biaSet == 5 && result != null) {
			List biaList = new ArrayList();
			for (Iterator i = result.iterator(); i.hasNext();) {
				BiaDef bia = (BiaDef) i.next();
				int biaRefNo = bia.getBiaRefNo();
				if (biaRefNo != 3018 && biaRefNo != 3020 && biaRefNo != 3021)
					biaList.add(bia);
			}
			result = biaList;
		}
		return result;
	}

	@Override
	public FormSetting computeProjOverview(WebContext cont, VirtualSession _virtualSession) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		// If the request already has a FormSetting, it is returned at once and none of the path,
		// schedule or logout-save steps below run.
		if (fs != null)
			return fs;

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		fs = new FormSetting(cont.getRequest());
		TMWMUtil.setFormSetting(cont, fs);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, _virtualSession, false);
		int projKey = fs.getInt("pkey", -1);
		int objKey = fs.getInt("objKey", -1);
		// When no pkey is given but a positive objKey is, that key is used as the project key and
		// written back, so computeProjectPath below loads that project.
		if (projKey < 0 && objKey > 0) {
			projKey = objKey;
			fs.put("pkey", "" + projKey);
		}
		// The path is required here, so this call throws rather than returning null when no
		// project can be resolved.
		pp = computeProjectPath(cont, _virtualSession, fs, true);
		cont.put("pp", pp);
		Project proj = pp.getProject();
		ganttIF.computeCurrentScheduleDraft(company, proj.getProjBase());
		int udaSet = fs.getInt("uda_set", 0);
		cont.put("SelectedUdaSet", udaSet);

		// Passes the project just shown to the user service's save-before-logout step.
		userIF.saveBeforeLogout(user, company, proj);

		return fs;
	}

	@Override
	public ProjectPath computeProjectPath(WebContext cont, VirtualSession vs, FormSetting<?> fs, boolean mustExist, boolean isResetUdaSetCache, boolean forceToBeCanBrowse) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, vs, false, fs.containsKey("isDocBase"));
		// A cached path is reused unless the form names a different project; then that project is
		// loaded, wrapped and cached in the session. A negative or unknown pkey throws
		// InvalidParameterServerException.
		if (fs.containsKey("pkey")) {
			int pKey = fs.getInt("pkey", -1);
			if (pKey < 0) {
				throw new InvalidParameterServerException("invalid pkey " + pKey);
			}
			if (pp == null || pKey != pp.getProjObjKey()) {
				Project proj = getProject(company, pKey);
				if (proj == null) {
					throw new InvalidParameterServerException("invalid pkey " + pKey);
				}
				pp = new ProjectPath(company, user, proj, forceToBeCanBrowse);
				ProjectPath.cacheProjectPath(cont, vs, pp);
			}
		}

		if (mustExist && pp == null) {
			throw new AccessViolationServerException("no cached ProjectPath");
		}

		if (isResetUdaSetCache) {
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			// Clears the cached task-level UDA sets in the session for set numbers 2 up to the
			// license maximum minus 2. With a maximum of 8, sets 2 to 6 are checked and only those
			// ProjUda counts as non-default task-level sets are cleared.
			for (int udaSet = 2; udaSet <= licenseKey.getMaxUdaSets() - 2; udaSet++) {
				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					vs.setAttribute(cont, company.getDomainId(), "UDA_TASK" + udaSet, null);
				}
			}
		}

		return pp;
	}

	@Override
	public ProjectPath computeProjectPath(WebContext cont, VirtualSession _virtualSession, FormSetting<?> fs, boolean mustExist) throws ServerException {
		// The UDA caches are reset only when the form names a project, and this form never forces
		// browse access.
		return computeProjectPath(cont, _virtualSession, fs, mustExist, fs.containsKey("pkey"), false);
	}

	@Override
	public int getObjTypeByObjKey(Project proj, int objKey) {
		// Returns 1 for the project itself, 2 for a topic, 3 for a task and -1 when nothing
		// matches or the project is null. The project key is checked first, then topics, so a key
		// found as both topic and task gives 2.
		if (proj != null) {
			if (objKey == proj.getProjObjKey()) {
				return 1;
			} else if (proj.hasTopic(objKey)) {
				return 2;
			} else {
				TaskBase task = proj.getTaskByTaskObjKey(objKey);
				if (task != null) {
					return 3;
				}
			}
		}
		return -1;
	}

	@Override
	public String makeProjMemberRoleString(CtuResourceBundle rb, String projMemberRoleTag) {
		String result = "";
		// A null or unknown tag gives an empty string; only the four tags below map to labels.
		if (projMemberRoleTag == null) {
			return result;
		}
		if (projMemberRoleTag.equals("m")) {
			result = rb.getString("wm.label.proj_manager"); // 專案經理
		} else if (projMemberRoleTag.equals("w")) {
			result = rb.getString("wm.label.proj_work_team"); // 工作團隊
		} else if (projMemberRoleTag.equals("b")) {
			result = rb.getString("wm.label.proj_guest_team"); // 觀察者
		} else if (projMemberRoleTag.equals("4")) {
			result = rb.getString("wm.label.proj_sponsor"); // 基金贊助者
		}
		return result;
	}
}
