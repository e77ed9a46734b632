/*
 * Applies a user's saved personal project filter to topic, task and document lists, and opens up
 * access on every task and topic of a project. Filters are kept per company, project, user and uda
 * set: createProjFilter writes one and loadProjFilter reads it back. When applying a stored filter
 * throws a ServerException, the filter is overwritten with empty values. The document path also
 * writes the filter state and the selectable options into the form and the WebMacro context. The
 * access methods update each item through a DAO, build a change text through TaskIF or TopicIF,
 * and store it as a mod log entry.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Spring bean whose collaborators are injected by field, so they stay null if the class is built
 * with new outside the container.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements ProjectIF, UserIFListener 
{

	@Autowired
	private UserIF userIF;
	
	@Autowired 
	private TaskDaoIF TaskDao;
	
	@Autowired
	private ModLogDaoIF ModLogDao;
	
	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired 
	private TaskIF taskIF;
	
	@Autowired
    private TopicIF topicIF;
	
	@SneakyThrows
	@Transactional
	private List<TopicBase> filterByTopicFilter(Company company, User user, ProjectBase projBase, ProjFilter projectFilter, List<TopicBase> rawTopicList) {
		
		if(rawTopicList == null)
			return new ArrayList<TopicBase>();
		
		if(projectFilter == null)
			return rawTopicList;
		
		// Stays null if the lookup throws, so the caller then receives null rather than
		// rawTopicList.
		List<TopicBase> topicByPersonalFilters = null;
		try{
			topicByPersonalFilters = findTopicsByPersonalFilter(company, projBase, user, rawTopicList, projectFilter);
		}
		catch(ServerException se) {
			// reset the personal filter when it cannot be applied
			try {
				// Replaces the stored filter for uda set 1 with empty type, selection and text
				// values; a ValidationException from this reset is ignored.
				createProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), 1, user.getUserKey(), "", "", "");
			}
			catch(ValidationException ve) {
				// the filter creation failed
			}
		}
		
		return topicByPersonalFilters;
	}
	
	/**
	 * Same flow as the topic variant, but the lookup and the reset both use the caller's udaSet
	 * instead of a fixed set.
	 */
	@SneakyThrows
	@Transactional
	private List<TaskBase> filterByTaskFilter(Company company, User user, ProjectBase projBase, int udaSet, ProjFilter projectFilter, List<TaskBase> rawTaskList) {
		
		if(rawTaskList == null)
			return new ArrayList<TaskBase>();
		
		if(projectFilter == null)
			return rawTaskList;
		
		List<TaskBase> taskByPersonalFilters = null;
		try{
			taskByPersonalFilters = findTasksByPersonalFilter(company, projBase, user, rawTaskList, udaSet, projectFilter);
		}
		catch(ServerException se) {
			// reset the personal filter when it cannot be applied
			try {
				createProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), udaSet, user.getUserKey(), "", "", "");
			}
			catch(ValidationException ve) {
			}
		}
		
		return taskByPersonalFilters;
	}
	
	/**
	 * Optionally saves a submitted filter, loads the stored one and applies it. It then fills the
	 * form and context for redisplay and removes from rootDocList, in place, every root doc that
	 * did not pass. It returns the same list object.
	 */
	@SneakyThrows
	@Transactional
	public List<Doc> prepareParametersForDocumentFilter(WebContext context, FormSetting formSetting, ProjectBase projBaseObj, List<Doc> rootDocList)
	{
		int udaSet = 5;
		// Doc holders read the filter text from a different form field, chosen below.
		boolean isDoc = false;
		
		if(projBaseObj == null) 
		{
			isDoc = false;
		}
		else 
		{
			isDoc = projBaseObj.isDocHolder();
		}
		
		Company company = TMWMUtil.getCompany(context);
		User user = TMWMUtil.getUser(context);

		List<Doc> filteredDocTrees = null;
		// Keys of the docs that passed the filter; the pruning loop at the end checks membership
		// against this list.
		List<Integer> filteredDocTreeKeys = new ArrayList<Integer>();
		// A null list or a null project returns the list before any filter is saved or loaded.
		if(rootDocList == null || projBaseObj == null) 
		{
			return rootDocList;
		}
		// The submitted filter is saved only when doQuery equals "true", ignoring case.
		if(formSetting.getValue("doQuery").equalsIgnoreCase("true")) 
		{
			try {
				String proj_filters_text="";
				// For doc holders, the hidden field wins when present. The visible field holds
				// display names written at 198, while the hidden one holds the raw user keys that
				// must be stored.
				if(isDoc) 
				{
					if(formSetting.containsKey("hidden_proj_filters_text")) {
						proj_filters_text = formSetting.getValue("hidden_proj_filters_text", "");
					} else {
						proj_filters_text = formSetting.getValue("proj_filters_text", "");
					}
				}
				else 
				{
					proj_filters_text = formSetting.getValue("proj_filters_text", "");
				}
				// Saving before the load at 159 makes the just-submitted filter the one applied on
				// this same request.
				createProjFilter(company.getCompanyKey(), projBaseObj.getProjObjKey(), udaSet, user.getUserKey(), formSetting.getValue("proj_filters_type", ""), formSetting.getValue("proj_filters_select", ""), proj_filters_text);
			}
			catch(ValidationException ve) 
			{
				TMWMUtil.setValidationMessages(context, ve.getMessages());
				TMWMUtil.setFormSetting(context, formSetting);
				context.put("isDocManagementException", true);
			}
		}
		
		Optional<ProjFilter> savedProjectFilter = loadProjFilter(company.getCompanyKey(), projBaseObj.getProjObjKey(), user.getUserKey(), udaSet);
		try{
			filteredDocTrees = findDocsByPersonalFilter(company, projBaseObj, user, rootDocList, udaSet, savedProjectFilter);
			
			for (Doc doc : filteredDocTrees) {
				filteredDocTreeKeys.add(doc.getDocObjKey());
			}
		}
		catch(ServerException se) {
			for (Doc doc : rootDocList) {
				filteredDocTreeKeys.add(doc.getDocObjKey());
			}
			// reset the personal filter when it cannot be applied
			try {
				// This reset clears the filter stored for the current project.
				createProjFilter(company.getCompanyKey(), projBaseObj.getProjObjKey(), udaSet, user.getUserKey(), "", "", "");
			}
			catch(ValidationException ve) {
			}
		}
		// Defaults when no filter is stored: an empty type and uda set -1 are passed to
		// getRecentlySelectedOption.
		String pft = "";
		String pfk = "";
		int filterUdaSet = -1;
		ProjFilter projectFilter = null;
    	
		if(savedProjectFilter.isPresent())
		{
			projectFilter = savedProjectFilter.get();

			// Combines the attribute type, ref number and udaSet into the value used for the
			// proj_filters_type select.
			pft = encodeFilterKey(projectFilter.getAttrRefType(), projectFilter.getAttrRefNo(), udaSet);
			pfk = projectFilter.getAttrValue();

			formSetting.put("proj_filters_type", pft);
			// Text-type filters refill the text field; all other types refill the multi-select.
			if(isTextProjFiltersKey(projectFilter.getAttrRefType(), projectFilter.getAttrRefNo()))
			{	
				// Here the stored value is a comma-separated list of user keys. For example,
				// "12,40" shows each user as "name(id) " in the text field, while "12,40" goes to
				// the hidden field.
				if(isDoc && projectFilter.getAttrRefNo() == 21007) {
					List userKeysList = CtuUtil.makeTokens(pfk, ",");
					List<UserBrief> users = this.userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), userKeysList);
					StringBuilder companyUsersString = new StringBuilder();
					for(UserBrief userBrief : users) {
						companyUsersString.append(String.format("%s(%s) ", userBrief.getUserName(), userBrief.getUserID()));
					}
					
					formSetting.putString("proj_filters_text", companyUsersString.toString());
					formSetting.putString("hidden_proj_filters_text", pfk);
				} else {
					formSetting.putCommaSeparatedStrings("proj_filters_text", pfk);
				}
			}
			else
			{
				formSetting.putCommaSeparatedStrings("proj_filters_select", pfk);
			}

			filterUdaSet = projectFilter.getUdaSet();

			context.put("savedProjectFilter", savedProjectFilter.get());
		}
		
		// Option lists the page needs whether or not a filter is stored.
		List<HashMap<String, String>> selectable_proj_filters_type = getProjFiltersTypes(company, user, projBaseObj, udaSet, false, true, true);
		context.put("selectable_proj_filters_type", selectable_proj_filters_type);
		
		context.put("recently_selected_option", getRecentlySelectedOption(pft, filterUdaSet, company, projBaseObj, user));
		
		List<HashMap<String, String>> selectableUserKeyOptions = getProjMemberOptions(company, projBaseObj, user, false, true);
		context.put("selectable_UserKey_options", selectableUserKeyOptions);
		
		HashMap<String, List<HashMap<String, String>>> selectableSDAOptionGroups = getXDAOptionsGroupByRefNo(company, user, projBaseObj.getProjObjKey(), udaSet, false, true, true);
		context.put("selectable_SDA_options", selectableSDAOptionGroups);
		
		// Iterator.remove is required, because removing inside a for-each would throw
		// ConcurrentModificationException. If the filter lookup threw, the key list holds every
		// root doc and none is removed.
		Iterator<Doc> iter = rootDocList.iterator();
		while(iter.hasNext()) 
		{
			Doc doc = iter.next();
			if(!filteredDocTreeKeys.contains(doc.getDocObjKey())) {
				iter.remove();
			}
		}
		return rootDocList;
	}

	/**
	 * Sets all four access lists of every task to "*" through the DAO. It then lets taskIF append
	 * change text to one shared builder and writes any non-empty text as a mod log under the
	 * task's company key.
	 */
	@Override
	@Transactional
    public void activeTaskAccessRestriction(Project project, int userKey, CtuResourceBundle rb) 
	{
    	StringBuilder accesslog = new StringBuilder();
    	String roleListStr = "*";
    	String userKeyListStr = "*";
    	String initRoleListStr = "*";
    	String initUserKeyListStr = "*";
    	
        for (final TaskBase task : project.getTasks()){
        	int taskObjKey = task.getTaskObjKey();
        	
        	this.TaskDao.updateTaskAccessLists(taskObjKey, roleListStr, userKeyListStr, initRoleListStr, initUserKeyListStr);
        	
        	taskIF.makeTaskAccessChangeLog(project, rb, task, userKeyListStr, initUserKeyListStr, roleListStr, initRoleListStr, accesslog);
			if(accesslog.length() > 0) {
				ModLogDao.createModLog(task.getCompanyKey(), taskObjKey, userKey, accesslog.toString());
				// Clearing the reused builder keeps each mod log limited to its own task's
				// changes.
				accesslog.delete(0, accesslog.length());
			}
        }
    }
	
	/**
	 * Topic counterpart; unlike the task version, it logs under the companyKey argument rather
	 * than a key read from each topic.
	 */
	@Override
	@Transactional
    public void activeTopicAccessRestriction(Project proj, int userKey, int companyKey, CtuResourceBundle rb) 
	{
		StringBuilder accesslog = new StringBuilder();
		String permitIDListStr = "*";
		String permitRoleListStr = "*";
		String initPermitListStr = "*";
		for (Object obj : proj.getTopics()){
		    // Topics come back as Object and are cast, so any element that is not a TopicBase
		    // raises ClassCastException.
		    TopicBase topic = (TopicBase)obj;
		    
		    // The same "*" value is passed for both initial permit lists.
		    this.TopicDao.updateTopicAccessLists(topic.getTopicObjKey(), permitIDListStr, permitRoleListStr, initPermitListStr, initPermitListStr);
		    
		    topicIF.makeTopicAccessChangeLog(proj, topic, rb, accesslog, permitIDListStr, permitRoleListStr, initPermitListStr);
		    if( accesslog.length() >0 ) {
		        this.ModLogDao.createModLog(companyKey, topic.getTopicObjKey(), userKey, accesslog.toString());
		        accesslog.delete(0, accesslog.length());
		    }
		}
    }
	
}
