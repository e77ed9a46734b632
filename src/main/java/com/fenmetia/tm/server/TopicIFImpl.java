/*
 * Loads, creates, updates, moves, archives and copies topics (nodes of a project tree that hold
 * either subtopics or tasks), validates topic forms and access lists, and walks the project tree
 * to build work-package lists, chains and weighted values. Reads go through getTopic, which first
 * checks the shared object cache kept by objIF, then assembles a Topic from several DAO loads and
 * caches it. Creates and updates run in three steps: validateCreateTopic or validateUpdateTopic
 * fills a map with normalized values, pureCreateTopic or pureUpdateTopic writes the rows, and
 * logCreateTopic or logUpdateTopic does aggregation, triggers and search indexing. Write paths end
 * by removing cache entries for the topic, its parent and the project so later reads rebuild them.
 * Most transactional methods catch every Throwable and pass it to rethrow$, so checked exceptions
 * reach callers unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TaskBase;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.Task;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.WorkPackage;
import java.util.Collection;
import org.apache.commons.collections.map.MultiValueMap;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.servlet.TMWMUtil;
import org.webmacro.servlet.WebContext;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.Usage;
import java.util.TreeMap;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.aggregate.AggregateTopicUda;
import org.springframework.transaction.annotation.Propagation;


/**
 * Spring singleton whose fields are all injected collaborators; it keeps no topic data of its own,
 * so the synchronized blocks in pureCreateTopic, pureUpdateTopic and moveTopic lock this one
 * shared instance and serialize those sections among the threads that use it.
 */
@Service
public class TopicIFImpl implements TopicIF {
    /**
     * Global application settings, consulted for whether triggers are enabled at all and for the
     * database type that picks a timestamp format.
     */
    @Autowired
    private Application _app = null;
    @Autowired
    private DataSource tmDB;
    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private ObjectDaoIF ObjectDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private UsageDaoIF UsageDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    /**
     * Builds SQL fragments: the IN clause in getAllTasksOnThisBranch and the timestamp literals in
     * findTopicsByUserKeyAndProjObjKey.
     */
    @Autowired
    private DBUtil dbUtil;
    /**
     * Source of new object keys from the "obj_key" sequence; topics, copied tasks and placeholder
     * documents created here all draw from it.
     */
    @Autowired
    private GenKey genKey;
    @Autowired
    private CalendarIF calendarIF;
    @Autowired
    private DocIF docIF;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private KnowledgeIF knowledgeIF;
    /**
     * Owns the shared object cache that getTopic reads and that nearly every write path clears by
     * object key after changing rows.
     */
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private StatisticsIF statisticsIF;
    @Autowired
    private TaskReportIF taskReportIF;
    @Autowired
    private TriggerIF triggerIF;
    @Autowired
    private UdaIF udaIF;
    /**
     * Used for owner look-ups by key and by ID, and to list the users of an organization for the
     * supervisor visibility check.
     */
    @Autowired
    private UserIF userIF = null;


    /**
     * Lifecycle hooks required by TopicIF; this implementation needs no set-up or tear-down.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Cache entries are keyed only by company and object key, so topics share one key space with
     * the projects and tasks stored through the same objIF cache.
     */
    private void cacheTopic(int companyKey, int topicObjKey, Topic topic) {
        objIF.cacheObject(companyKey, topicObjKey, topic);
    }

    private Topic getCachedTopic(int companyKey, int topicObjKey) {
        Object obj = objIF.getCachedObject(companyKey, topicObjKey);
        // A cached entry of another type under this key, or no entry at all, gives null, so
        // getTopic falls through to the database.
        if (obj instanceof Topic) {
            return (Topic) obj;
        }

        return null;
    }

    /**
     * Dropping the entry makes the next getTopic rebuild the Topic with fresh subtopics, tasks,
     * logs and documents.
     */
    private void removeCachedTopic(int companyKey, int topicObjKey) {
        objIF.removeCachedObject(companyKey, topicObjKey);
    }

    @Override
    public TopicBase getTopicBase(int companyKey, int topicObjKey) {
        // Reads the row straight from the DAO without the cache; the DAO takes the object key
        // before the company key. getTopic catches EmptyResultDataAccessException from this same
        // call, while here it reaches the caller.
        return TopicDao.loadTopic(topicObjKey, companyKey);
    }

    /**
     * Returns the cached Topic if there is one; otherwise it assembles a Topic from the topic row,
     * its subtopics, tasks, modification log, trigger log and documents, caches it, and for a
     * task-holding topic in a Gantt-enabled project fills in schedule dates. A missing row gives
     * null; other failures of the DAO loads are logged and wrapped in ServerException.
     */
    @Override
    public Topic getTopic(Company company, int topicObjKey)
        throws ServerException {
        int companyKey = company.getCompanyKey();

        // Negative keys never name a topic, so null is returned before the cache or the database
        // is touched.
        if (topicObjKey < 0) {
            return null;
        }

        // 先從共享物件快取區域尋找主題
        Topic topic = getCachedTopic(companyKey, topicObjKey);
        if (topic != null) {
            return topic;
        }

        // Declared before the try so the loaded lists stay in scope for the project-dependent
        // steps that follow it.
        TopicBase topicBase = null;
        List subtopics = null;
        List tasks = null;
        List modLog = null;
        List triggerLog = null;

        try {
            try {
                topicBase = TopicDao.loadTopic(topicObjKey, companyKey);
            } catch (EmptyResultDataAccessException e) {
                // A missing row is not an error here; callers such as computeTopic turn the null
                // into their own invalid-key exception.
                return null;
            }

            topic = new Topic(topicBase);

            // 文件持有主題只載入持有文件的子主題
            if (topicBase.isDocHolder()) {
                // A document-holding topic lists only document-holding children, so its children
                // come from a different DAO query than those of a regular topic.
                subtopics = TopicDao.loadDocHoldingTopics(topicBase.getProjObjKey(), topicObjKey);
            } else {
                subtopics = TopicDao.loadTopics(topicBase.getProjObjKey(), topicObjKey);
            }
            tasks = TaskDao.loadTasks(topicObjKey, 0);
            modLog = ModLogDao.loadModLogsByObjKey(topicObjKey);
            triggerLog = triggerIF.loadTriggerLogs(topicObjKey);

        } catch (Exception e) {
            // Any failure of the five loads, checked or not, is logged and rethrown as
            // ServerException; the project and document loads after the try are outside this
            // wrapping.
            logger.warn("getTopic failed!", e);
            throw new ServerException(e);
        }

        // The project is needed both for the default task-list sorting and for the Gantt condition
        // below.
        Project proj = projectIF.getProject(company, topicBase.getProjObjKey());
        topic.setSubtopics(subtopics);
        topic.setTasks(tasks);
        // Sorting depends on project settings and on the task list, so it has to follow setTasks.
        topic.makeDefaultTaskListSorting(proj);
        topic.setModLog(modLog);
        topic.setTriggerLog(triggerLog);
        List docs = docIF.getDocsByParentKey(company, topicObjKey);
        topic.setDocs(docs);

        // 快取主題物件
        cacheTopic(companyKey, topicObjKey, topic);

        // Schedule dates are derived only for leaf topics that hold tasks in a Gantt-enabled
        // project; a topic allowed to contain subtopics keeps the dates stored on its row.
        if (!topic.getTopicBase().canContainSubTopics()
            && topic.getTopicBase().hasTask()
            && proj.getProjBase().isGanttEnabled()) {

            List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(),
                topic.getTopicBase().getProjObjKey());
            // The project's working-day setting is passed on as the includeWkEnds argument of
            // setTopicSchedule.
            setTopicSchedule(topic.getTopicBase(), topic.getTasks(), TMCalendarList,
                proj.getProjBase().useWorkingDay());
        }

        return topic;
    }

    /**
     * Get topics of a project.
     */
    @Override
    public List<TopicBase> getTopics(int projObjKey) {
        // Same DAO query as getAllTopics; no cache and no access filtering.
        return TopicDao.loadTopics(projObjKey);
    }

    /**
     * 取得指定的主題(Topic)清單
     */
    @Override
    public List<TopicBase> getTopics(int projObjKey, int parentObjKey) {
        // 從資料庫中取得主題清單
        return TopicDao.loadTopics(projObjKey, parentObjKey);
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @TransRetry
    @Override
    public int createTopicIsConvection(User user, Company company, Project project, FormSetting fs, boolean convection)
        throws ValidationException, ServerException {
        // As with updateTopicIsConvection, the flag is passed on as doAggregate.
        return this.createTopicDoAggregat(user, company, project, fs, convection);
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @TransRetry
    @Override
    public int createTopic(User user, Company company, Project project, FormSetting fs)
        throws ValidationException, ServerException {
        // Default create: aggregation on, required-UDA checks on and not a document holder,
        // reached through createTopicDoAggregat and createTopicIgnoreUdaIsReuired down to the
        // seven-argument createTopic.
        return this.createTopicDoAggregat(user, company, project, fs, true);
    }

    /**
     * Middle step of the create chain; the hard-coded false values turn off ignoreUdaIsRequired
     * and isDocHolder.
     */
    @Transactional
    @TransRetry
    @Override
    public int createTopicDoAggregat(User user, Company company, Project project, FormSetting fs, boolean doAggregate)
        throws ValidationException, ServerException {
        // UDA required checks apply and the topic is not a document holder.
        return this.createTopicIgnoreUdaIsReuired(user, company, project, fs, false, doAggregate, false);
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @TransRetry
    @Override
    public int createTopicIgnoreUdaIsReuired(User user, Company company, Project project, FormSetting fs,
                                             boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
        throws ValidationException, ServerException {
        // Forwards to the seven-argument createTopic, which validates, writes the row and then
        // runs the follow-up step.
        return this.createTopic(user, company, project, fs, ignoreUdaIsRequired, doAggregate, isDocHolder);
    }


	/**
	 * Builds one-line display strings of the old and new topic access and hands both to
	 * LogUtil.makeChangeLog under the topic access label. User, group and subteam lists are joined
	 * with ", ", subteam keys shown as names, and a user list of "*" shows the localized "all"
	 * label instead. Example: users "u1,u2", group "g1", subteam "3" give "u1,u2, g1, " followed
	 * by the name of subteam 3.
	 */
	@Override
	public void makeTopicAccessChangeLog(Project project, TopicBase oldTopic, CtuResourceBundle rb, StringBuilder log, String accessList, String userGroupAccessList, String subTeamAccessList) {
		String allAccessList              = "";
		String allOldAccessList           = "";
		
		// The pattern "\\*?" matches an empty string or a lone "*", so null, blank and
		// unrestricted lists add nothing to the joined text.
		if (accessList!=null && !accessList.trim().matches("\\*?") ) allAccessList += accessList;
		if (oldTopic.getAccessList()!=null && !oldTopic.getAccessList().trim().matches("\\*?") ) allOldAccessList += oldTopic.getAccessList();
		
		// The separator is added only when text is already present, so an empty user list leaves
		// no leading comma.
		if (userGroupAccessList!=null && !userGroupAccessList.trim().matches("\\*?") ) allAccessList += (allAccessList.equals("") ? "" : ", ") + userGroupAccessList;
		if (oldTopic.getUserGroupAccessList()!=null && !oldTopic.getUserGroupAccessList().trim().matches("\\*?") ) allOldAccessList += (allOldAccessList.equals("") ? "" : ", ") + oldTopic.getUserGroupAccessList();
		
		// Subteam keys are turned into names through makeSubteamString, with the same project for
		// the old and the new value.
		if (subTeamAccessList!=null && !subTeamAccessList.trim().matches("\\*?") ) allAccessList += (allAccessList.equals("") ? "" : ", ") + this.makeSubteamString(project, subTeamAccessList);
		if (oldTopic.getSubTeamAccessList()!=null && !oldTopic.getSubTeamAccessList().trim().matches("\\*?") ) allOldAccessList += (allOldAccessList.equals("") ? "" : ", ") + this.makeSubteamString(project, oldTopic.getSubTeamAccessList());
		
		
		// Applied last, so an unrestricted user list replaces whatever group and subteam text was
		// joined above, on either side.
		if (accessList!=null && accessList.trim().matches("\\*") ) allAccessList = rb.getString("wm.label.access_list_all_yes");
		if (oldTopic.getAccessList()!=null && oldTopic.getAccessList().trim().matches("\\*") ) allOldAccessList = rb.getString("wm.label.access_list_all_yes");
		
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_access_list"), allOldAccessList, allAccessList, rb, true);
	}

	/**
	 * Narrows access_list to tokens that are user IDs or "G" members of the project team and saves
	 * the unfiltered text under original_access_list. computeSubteamAccessList reads that saved
	 * copy, so subteam tokens written as <<<key>>> stay available to it even when this filter
	 * drops them.
	 */
	@Override
	public void filterAccessList(FormSetting fs, Project project) {
		// A missing access_list_all counts as "N", that is, a restricted list.
		String accessListAll  = fs.getValue("access_list_all", "N");
		String accessList     = fs.getValue("access_list");
		// Saved before access_list is overwritten below; it must come first for
		// computeSubteamAccessList to see the raw input.
		fs.put("original_access_list", accessList);
		Set okAccessListAll   = Sets.newHashSet();

		// keep only the users and user groups that belong to the project team
		if (!accessList.equals("") && !accessList.equals("*") && accessListAll.equals("N"))
		{
			ProjTeam projTeam = project.getProjTeam();
			// Tokens are trimmed, so "u1, u2" and "u1,u2" give the same IDs.
			for (String memberKeyOrID : CtuUtil.makeTokens(accessList, ",")) {
				memberKeyOrID = memberKeyOrID.trim();
				// A token survives when it resolves as a team user ID or as a group member;
				// anything else, subteam tokens included, is dropped.
				if (projTeam.getUserByUserID(memberKeyOrID) == null && projTeam.getProjMemberById("G", memberKeyOrID) == null)
					continue;
				okAccessListAll.add(memberKeyOrID);
			}
		}
		// Written back in every case; for an empty list, "*" or a flag other than "N" the set is
		// empty, and since a HashSet is joined, token order is not kept and repeats collapse.
		fs.put("access_list", CtuUtil.joinTokens(okAccessListAll, ","));
	}

	/**
	 * Reports whether saving should re-aggregate: true only when the archived state changes and at
	 * least one UDA in getTaskListUdaOrder(0) is aggregated. With a null flag or null old topic
	 * the defaults are "now archived" and "previously not", which counts as a change, so for
	 * logCreateTopic the result is simply whether any such UDA is aggregated.
	 */
	private boolean canUpdateAggregated(ProjUda projUda, TopicBase oldTopic, String isArchivedFlag) {
		List udaDefList        = projUda.getTaskListUdaOrder(0);
		boolean nowIsArchived  = true;
		boolean oldIsArchived  = false;
		if (isArchivedFlag != null && oldTopic != null)
		{
			// The new state is archived only for exactly "Y"; the old one comes from the stored
			// topic.
			nowIsArchived = isArchivedFlag.equals("Y");
			oldIsArchived = oldTopic.isArchived();
		}

		// only when the archived state changes
		if ((nowIsArchived && !oldIsArchived) || (!nowIsArchived && oldIsArchived))
		{
			// Same as nowIsArchived != oldIsArchived; e.g. "N" on an archived topic is a change,
			// "Y" on an archived topic is not.
			boolean isAggregated = false;
			for (UdaDef udaDef : (List<UdaDef>) udaDefList) {
				if (udaDef.isAggregated())
				{
					isAggregated = true;
					break;
				}
			}
			// The first aggregated definition ends the scan; the order of the list does not change
			// the result.
			return isAggregated;
		}
		// Without an archive change the caller aggregates only if it asked to.
		return false;
	}

	/**
	 * Returns "*" when access_list_all is "Y" or "*". Otherwise it splits access_list on commas
	 * and line breaks, keeps the first occurrence of each token that is a team user ID and joins
	 * them with commas. Example: "a, b,a,x" with x not in the team builds ",a,b" and returns
	 * "a,b"; an empty list gives "".
	 */
	@Override
	public String computeAccessList(Project project, FormSetting fs) throws ServerException {
		String accessListAll = fs.getValue("access_list_all").trim();
		if (!accessListAll.equals("Y") && !accessListAll.equals("*"))
		{
			String accessListValue         = fs.getValue("access_list").trim();
			ProjTeam team                  = project.getProjTeam();
			// Line breaks count as separators, so multi-line input is read the same as a comma
			// list.
			StringTokenizer tokens         = new StringTokenizer(accessListValue, ",\n\r");
			StringBuilder accessListString = new StringBuilder();
			HashSet addedId                = new HashSet();
			while (tokens.hasMoreTokens()) {
				String id = tokens.nextToken().trim();
				// skip duplicates and users that are not in the team
				if (addedId.contains(id) || team.getUserByUserID(id) == null)
					continue;
				// Group and subteam tokens fail the user look-up here and are handled by
				// computeUserGroupAccessList and computeSubteamAccessList.
				accessListString.append(",").append(id);
				addedId.add(id);
			}
			// Every kept ID was written with a leading comma, so removing the first comma leaves
			// the joined list.
			return accessListString.toString().replaceFirst(",", "");
		}
		return "*";
	}

	/**
	 * Keeps, in input order, the first occurrence of each access_list token that is an active "G"
	 * member of the team, stores the result under user_group_access_list and returns it. A missing
	 * access_list_all defaults to "Y" and returns "*"; only "Y" returns early here, so a value of
	 * "*" goes on to parse access_list.
	 */
	@Override
	public String computeUserGroupAccessList(Project project, FormSetting fs) throws ServerException {
		StringBuilder buf    = new StringBuilder();
		String accessListAll = fs.getValue("access_list_all", "Y").trim();
		if (accessListAll.equals("Y"))
			return "*";

		String accessListValue = fs.getValue("access_list").trim();
		StringTokenizer tokens = new StringTokenizer(accessListValue, ",\n\r");
		ProjTeam team          = project.getProjTeam();
		Set set                = new HashSet();
		while (tokens.hasMoreTokens()) {
			String id = tokens.nextToken().trim();
			if (set.contains(id))
				continue;
			ProjMember member = team.getProjMemberById("G", id);
			// Inactive group members are dropped even though the team still lists them.
			if (member != null && member.isActive())
			{
				// The comma goes before each item after the first, so nothing needs trimming at
				// the end.
				if (buf.length() > 0)
					buf.append(",");
				buf.append(id);
				set.add(id);
			}
		}
		// Stored on the form as well as returned, so later reads of the form see the normalized
		// list.
		fs.put("user_group_access_list", buf.toString());
		return buf.toString();
	}

	/**
	 * Extracts subteam keys written as <<<digits>>> from the original access text, keeps those
	 * that are subteams of the project, drops repeats and returns them comma-joined. A missing
	 * access_list_all defaults to "Y" and returns "*". Example: "u1,<<<5>>>,<<<7>>>" collects
	 * "7,5," and returns "7,5" when both subteams exist.
	 */
	@Override
	public String computeSubteamAccessList(Project project, FormSetting fs) throws ServerException {
		StringBuilder buf    = new StringBuilder();
		String accessListAll = fs.getValue("access_list_all", "Y").trim();
		if (accessListAll.equals("Y"))
			return "*";

		String accessList = "";
		// Prefers the copy saved by filterAccessList, because the filtered access_list no longer
		// holds subteam tokens once that filter has run.
		if (fs.getValue("original_access_list").trim().length() > 0)
			accessList = fs.getValue("original_access_list").trim();
		else
			accessList = fs.getValue("access_list").trim();

		// collect the subteam keys written as <<<key>>>
		String subteamAccessList = "";
		// Only the explicit "N" flag collects keys; any other value leaves the intermediate list
		// empty and the result empty.
		if (!accessList.trim().equals("") && !accessList.trim().equals("*") && accessListAll.trim().equals("N"))
		{
			List userIdList = CtuUtil.makeTokens(accessList, ",");
			for (String s : (List<String>) userIdList) {
				String userId = s.trim();
				// The pattern also accepts "<<<>>>", which yields an empty key that the subteam
				// check below rejects.
				if (userId.matches("<<<[0-9]*>>>"))
				{
					userId = userId.replaceAll("<<<", "");
					userId = userId.replaceAll(">>>", "");
					// Each key is prepended, so the collected order is the reverse of the input,
					// with a trailing comma the tokenizer skips.
					subteamAccessList = userId + "," + subteamAccessList;
				}
			}
		}
		// Written to the form and then read back, so the form carries the intermediate list as
		// well.
		fs.put("subteam_access_list", subteamAccessList);

		String accessListValue = fs.getValue("subteam_access_list").trim();
		// Spaces also split tokens here, unlike the user and group parsing.
		StringTokenizer tokens = new StringTokenizer(accessListValue, ", \n\r");
		List listSubteams      = project.getProjSubTeams();
		List listSubteamsKeys  = new ArrayList();
		// Subteam keys are compared as decimal strings, matching the stripped tokens.
		for (ProjSubTeamBase subteamBase : (List<ProjSubTeamBase>) listSubteams) {
			listSubteamsKeys.add(Integer.toString(subteamBase.getProjSubTeamKey()));
		}
		Set set = new HashSet();
		while (tokens.hasMoreTokens()) {
			String id = tokens.nextToken();
			// Skips repeats and keys of subteams that are not in this project.
			if (set.contains(id) || !listSubteamsKeys.contains(id))
				continue;
			if (buf.length() > 0)
				buf.append(",");
			buf.append(id);
			set.add(id);
		}
		return buf.toString();
	}

	private void setOwnerByUDA (int topic_obj_key, int topicOwnerKey)
	{
		// Only the owner column is written; no cache entry is removed here.
		TopicDao.updateTopicOwner (topic_obj_key, topicOwnerKey);
	}


	@Override
	public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath pp, String selfTopicKey, User user, LicenseKey licenseKey)
			throws ServerException {
		// The same picker without the organization-supervisor fallback.
		return showTreeListAvoidUnavailableTopics(company, pp, selfTopicKey, user, false, licenseKey);
	}
	/**
	 * Builds the list of destinations offered when moving topics: a first row of project name,
	 * project key and "0", then, for each non-archived top-level topic the user may see and that
	 * is not being moved, the rows that taskIF.getTargetListToMoveTo appends. selfTopicKey is one
	 * key or a comma list of the topics being moved.
	 */
	@Override
	public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath pp, String selfTopicKey, User user, boolean canShowOrgSupervisor, LicenseKey licenseKey)
			throws ServerException {

		Project proj = pp.getProject();

		TreeRoot treeRoot = proj.getTreeRoot();

		// Key 0 is the tree root, so this lists the project's top-level topics.
		List baseTopics = treeRoot.getList(0);

		List treeList = new ArrayList();
		List projList = new ArrayList();

		// project name, object key and level
		projList.add(proj.getProjBase().getProjName());
		projList.add(String.valueOf(proj.getProjObjKey()));
		projList.add("0");
		treeList.add(projList);
		TopicBase tmpTopic;
		String parentTopic = null;
		TreeNode tmpNode;
		boolean multiTopic = false;
		List selfTopicKeyList;

		// check if there are more than one topics (comma delimiter)
		if (selfTopicKey.indexOf(',') != -1)
		{
			// A comma switches to list mode; a single key is parsed with Integer.parseInt below,
			// so a non-numeric single value throws NumberFormatException.
			selfTopicKeyList = CtuUtil.makeTokens(selfTopicKey, ",");
			multiTopic = true;
		}
		else
		{
			selfTopicKeyList = new ArrayList();
		}

		for (Object baseTopic : baseTopics) {

			tmpNode = (TreeNode) baseTopic;
			tmpTopic = (TopicBase) tmpNode.getValue();
			// Archived topics are left out together with everything under them.
			if (tmpTopic.isArchived()) continue;

			// check if have access for security
			if(   !(
					( ! proj.getProjBase().checkTopicAccess()  ) || ( pp.canManage() ) ||  (tmpTopic.inAccessList(user) ) ) ) {
				// Reached only when topic access is checked, the user cannot manage and is not in
				// the list; an organization supervisor may still see the topic when the flag
				// allows it.
				boolean canShowTopic = false;
				if (canShowOrgSupervisor)
					canShowTopic = this.canShowTopicByLoginUserIsOrgSupervisor(proj.getProjTeam(), company.getCompanyKey(), tmpTopic , user);
				if (!canShowTopic) continue;
			}

			if (multiTopic)
			{
				// Keys are compared in decimal string form, e.g. topic 42 is skipped when the list
				// holds "42".
				if (selfTopicKeyList.contains(tmpTopic.getTopicObjKey()+""))
					continue; // skip the selected topics
			}
			else
			{
				if (Integer.parseInt(selfTopicKey) == tmpTopic.getTopicObjKey())
					continue;
			}
			// Deeper destinations under this topic are appended by taskIF, which also receives
			// selfTopicKey so it can leave out the moved topics there.
			taskIF.getTargetListToMoveTo(tmpTopic, "1", treeList, selfTopicKey, user, pp, licenseKey, parentTopic, 1);
		}

		return treeList;
	}

	/**
	 * Document-holding counterpart of showTreeListAvoidUnavailableTopics: it walks
	 * getDocHoldingTreeRoot, adds no project row and has no supervisor fallback.
	 */
	@Override
	public List showTreeListAvoidUnavailableDirs(ProjectPath pp, String selfTopicKey, User user, LicenseKey licenseKey)
			throws ServerException {

		Project proj = pp.getProject();
		TreeRoot treeRoot = proj.getDocHoldingTreeRoot();

		List baseTopics = treeRoot.getList(0);

		List treeList = new ArrayList();
		TopicBase tmpTopic;
		String parentTopic = null;
		TreeNode tmpNode;

		boolean multiTopic = false;
		List selfTopicKeyList;

		// check if there are more than one topics (comma delimiter)
		if (selfTopicKey.indexOf(',') != -1)
		{
			selfTopicKeyList = CtuUtil.makeTokens(selfTopicKey, ",");
			multiTopic = true;
		}
		else
		{
			selfTopicKeyList = new ArrayList();
		}

		for (Object baseTopic : baseTopics) {
			tmpNode = (TreeNode) baseTopic;
			tmpTopic = (TopicBase) tmpNode.getValue();

			// check if have access to it
			if ((( ( proj.getProjBase().checkTopicAccess()  ) && ( !pp.canManage() )  ) &&  ( !tmpTopic.inAccessList(user) ) ) || tmpTopic.isArchived()) continue;

			// Same list-or-single exclusion as the topic picker, with the same parse failure for a
			// non-numeric single key.
			if (multiTopic)
			{
				if(selfTopicKeyList.contains(tmpTopic.getTopicObjKey()+""))
					continue; // skip the selected topics
			}
			else
			{
				if (Integer.parseInt(selfTopicKey) == tmpTopic.getTopicObjKey())
					continue;
			}
			taskIF.getTargetListToMoveTo(tmpTopic, "1", treeList, selfTopicKey, user, pp, licenseKey, parentTopic, 1);
		}

		return treeList;

	}

	/**
	 * For the entry at udaI of sdaAndUdaNumberList, shaped "<refNo>_<suffix>", copies taskUda's
	 * value at the same index into the form field "uda<entry>" when UDA refNo of udaSet has type
	 * 9. Example: entry "3_0" for a type 9 UDA 3 sets "uda3_0". Entries without "_" or with a
	 * non-numeric prefix are ignored.
	 */
	@Override
	public void processUrlUdaDataToFormSetting(List sdaAndUdaNumberList,
			ProjUda projUda, int udaSet, FormSetting fs, List taskUda, int udaI) {
		String udaStr = (String) sdaAndUdaNumberList.get(udaI);
		if (udaStr != null && udaStr.indexOf("_") != -1) 		// UDA1, UDA2 or ...
		{
			try {
				// The ref no is the text before the first underscore.
				int udaRefNo = Integer.parseInt( udaStr.substring(0, udaStr.indexOf("_")) ); // parseUdaKey
				
				if(projUda.getUdaDef(udaSet, udaRefNo).getUdaType() == 9) {
					
					fs.put("uda"+udaStr , ""+taskUda.get(udaI));
			        
				}
			} catch (NumberFormatException e) {}
		}
	}

 
  private final static Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);

  /**
   * Sets the topic's estimated and real begin/end dates and working days
   * from its non-archived tasks, without saving anything.
   */
  private void setTopicSchedule(TopicBase tpb, List<TaskBase> allTasks, List<TMCalendar> tmCalendars, boolean includeWkEnds) throws ServerException {
    // Each running value starts as a new CtuDate; the begin minima treat a value whose
    // getYYYYMMDD() is 0 as unset, so the first task with a date always replaces it.
    CtuDate min_estBegin = new CtuDate();
    CtuDate max_estEnd = new CtuDate();
    CtuDate min_realBegin = new CtuDate();
    CtuDate max_realEnd = new CtuDate();

    for(TaskBase tb : allTasks) {
      // ignore the archived task
      if (tb.isArchived()) {
        // Archived tasks do not widen the topic's span.
        continue;
      }

      // Earliest estimated begin; a task with a null estimated begin is skipped for this field
      // only.
      if(tb.getEstBeginDate()!=null && (tb.getEstBeginDate().isOlder(min_estBegin) || min_estBegin.getYYYYMMDD()==0)) {
        min_estBegin = tb.getEstBeginDate();
      }
      // Latest estimated end: the running value is replaced whenever it is older than the task's
      // end.
      if(tb.getEstEndDate()!=null && max_estEnd.isOlder(tb.getEstEndDate())) {
        max_estEnd = tb.getEstEndDate();
      }
      // Earliest actual begin, chosen the same way as the estimated one.
      if(tb.getBeginDate()!=null && (tb.getBeginDate().isOlder(min_realBegin) || min_realBegin.getYYYYMMDD()==0)) {
        min_realBegin = tb.getBeginDate();
      }
      if(tb.getEndDate()!=null && max_realEnd.isOlder(tb.getEndDate())) {
        max_realEnd = tb.getEndDate();
      }

      // a task that has begun but has no end date yet: use today as the real end date
      if(tb.getEndDate()==null&&tb.getBeginDate()!=null){
        // A task that has begun without an end sets the actual end to today, even when an earlier
        // task in the loop had a later end; a later task with a later end can still raise it.
        // Example: ends 20 and 30 days ahead followed by an open task give today.
        CtuDate yesterday = new CtuDate();
        yesterday.setToToday();
        max_realEnd = yesterday;
      }

    }

    // Dates are written even when no task supplied one.
    tpb.setEstBeginDate(min_estBegin.toYYYYMMDD());
    tpb.setEstEndDate(max_estEnd.toYYYYMMDD());
    if(!min_estBegin.isEmpty()&&!max_estEnd.isEmpty()){
      // Working days come from the project's calendars; when either end is empty the day count on
      // the topic is left as it was.
      tpb.setEstDays(calendarIF.computeWorkingDays(tmCalendars,min_estBegin, max_estEnd,includeWkEnds));
    }

    tpb.setBeginDate(min_realBegin.toYYYYMMDD());
    tpb.setEndDate(max_realEnd.toYYYYMMDD());
    if(!min_realBegin.isEmpty()&&!max_realEnd.isEmpty()){
      tpb.setDays(calendarIF.computeWorkingDays(tmCalendars,min_realBegin, max_realEnd,includeWkEnds));
    }
  }

  /**
   * Collects the keys of this topic and of every descendant topic and task the user may see, loads
   * the tasks of udaSet whose parent is any of those keys, then applies the topic access filter.
   * Task keys are included so tasks parented by tasks are found too. An archived or inaccessible
   * starting topic yields an empty list.
   */
  @Override
  public List<TaskBase> getAllTasksOnThisBranch(Company comp, User user, Project project, 
                                                Topic topic, int udaSet, boolean canManage) throws ServerException {
    List<String> parentObjKeys = new ArrayList<String>();
    // Fills parentObjKeys in place through recursion; nothing is returned.
    getAllObjKeysOnThisBranch(comp, project, topic, udaSet, parentObjKeys, user, canManage);

    List<TaskBase> allTasks = new ArrayList<TaskBase>();
    // An empty key list would make an empty IN clause, so the query is skipped.
    if (parentObjKeys.isEmpty()) {
      return allTasks;
    }

    // build the IN clause
    String inParentObjKeys = dbUtil.genInClause(parentObjKeys, false);

    StringBuilder sb = new StringBuilder();
    // Every value in this fragment is a number produced here: keys from the object tree and the
    // int udaSet.
    sb.append(" AND t.parent_obj_key ").append(inParentObjKeys);
    sb.append(" AND t.uda_set = ").append(udaSet);

    allTasks = taskIF.findTasks(project.getProjObjKey(), sb.toString());
    // Filtering runs after the query, so the list may shrink here.
    taskIF.topicAccessPermissionFilter(comp, project, user, canManage, allTasks);

    return allTasks;
  }

  /**
   * traversal method to get all children obj keys (both topic and task)
   * Note:
   * if an user is assigned to a topic, he has the access to the topic as well as all its children
   * topics and tasks
   */
  @Override
  public void getAllObjKeysOnThisBranch(Company comp, Project project, Topic topic, int udaSet, 
                                        List<String> outputParentObjKeys, User user, 
                                        boolean canManage) throws ServerException {

    // Depth-first, pre-order walk. An archived topic, or one the user cannot access while checks
    // apply, is skipped with its whole subtree. A leaf topic contributes its own key plus the keys
    // of all its tasks, with no archive or access check on those tasks.
    boolean checkTopicAccess = project.getProjBase().checkTopicAccess();

    boolean isArchived = topic.getTopicBase().isArchived();
    if(isArchived) {
      return;
    }

    // check if user has the access to the topic
    if(checkTopicAccess && !canManage) {
      boolean inAccess = topic.getTopicBase().inAccessList(user);
      if(!inAccess) {
        return;
      }
    }

    // The topic's own key goes in before its children, so parents precede descendants in the list.
    outputParentObjKeys.add(topic.getTopicObjKey()+"");

    if(topic.getTopicBase().canContainSubTopics()) {
      // check the topic which may contain subtopic
      if(topic.hasSubTopics()) {
        List<TopicBase> subTopics = topic.getSubtopics();
        for(TopicBase tb : subTopics) {
          // Subtopics are reloaded as full Topic objects through getTopic, which uses the shared
          // cache when it holds them.
          Topic _topic = this.getTopic(comp, tb.getTopicObjKey());
          getAllObjKeysOnThisBranch(comp, project, _topic, udaSet, outputParentObjKeys, user, canManage);
        }
      }
    } else {
      // the topic holds tasks
      List<TaskBase> tasks = topic.getTasks();
      // Task keys are added as strings because the list later feeds genInClause.
      for(TaskBase tb : tasks) {
        outputParentObjKeys.add(tb.getTaskObjKey()+"");
      }
    }

  }

  @Override
  public int genTopicObjKey() {
    // New keys come from the "obj_key" sequence that also numbers tasks and documents.
    return this.genKey.genKey("obj_key");
  }

  @Override
  public List<TopicBase> getTopicsByProjKeys(int companyKey, List<String> projKeys) {
    StringBuilder extraWhere = new StringBuilder();
    // No keys gives an empty list instead of a query without a project filter.
    if(projKeys == null || projKeys.size() == 0) {
      return new ArrayList<TopicBase>();
    }
    for(int i = 0; i < projKeys.size(); i++) {
      // Each key is parsed, so a non-numeric entry throws NumberFormatException before any query;
      // e.g. ["3","7"] gives " AND t.proj_obj_key in (3,7)".
      int topicKey = Integer.parseInt(projKeys.get(i));
      if(i != 0) {
        extraWhere.append(",");
      }
      extraWhere.append(topicKey);
    }
    String extraSql = " AND t.proj_obj_key in (" + extraWhere + ")";
    Literal literal = new Literal(extraSql);
    return TopicDao.findTopics(companyKey, literal);
  }

  @Override
  public String makeOrgString(ProjTeam team, String orgAccessList) {
    // "*" and an empty list both mean no organization restriction, shown as no names.
    if(orgAccessList.equals("*") || orgAccessList.isEmpty()) {
      return "";
    }
    Set<String> orgNameSet = Sets.newHashSet();
    // Each key must be numeric; a bad token throws NumberFormatException.
    for(String orgKeyString : CtuUtil.makeTokens(orgAccessList)) {
      int orgKey = Integer.parseInt(orgKeyString);
      // Keys are looked up as "O" members; keys not in the team are skipped silently.
      ProjMember member = team.getProjMemberByKey("O", orgKey);
      if(member != null) {
        orgNameSet.add(member.getDisplayName());
      }
    }
    // Names pass through a HashSet, so order is not kept and equal display names appear once.
    return CtuUtil.joinTokens(orgNameSet, ", ");
  }

  @Override
  public String makeSubteamString(Project project, String subTeamAccessList) {
    List<String> result = new ArrayList<String>();
    // A missing project, or a null, empty or "*" list, produces no names.
    if(project == null || subTeamAccessList == null || subTeamAccessList.length() == 0 || subTeamAccessList.equals("*")) {
      return "";
    }
    List<String> subteamKeys = CtuUtil.makeTokens(subTeamAccessList, ",");
    for(String subteamKey : subteamKeys) {
      ProjSubTeamBase projSubTeam = null;
      try {
        // Throwing here routes an unknown key to the same skip as a parse failure; e.g. "5, x,9"
        // gives the names of 5 and 9 when both exist.
        if((projSubTeam = project.getProjSubTeam(Integer.parseInt(subteamKey.trim()))) == null) {
          throw new Exception();
        }
      }catch(Exception e) {
        continue;
      }
      result.add(projSubTeam.getSubTeamName());
    }
    // Names keep the order of the keys and are joined without spaces.
    return CtuUtil.joinTokens(result, ",");
  }

  @Override
  public String getSubteamString(Project project, TopicBase topicBase) {
    if(project == null || topicBase == null) {
      return "";
    }
    // The combined access list decides whether a separator is needed before the subteam names.
    String allAccessList = topicBase.getAllAccessList().trim();
    String subteamString = makeSubteamString(project, topicBase.getSubTeamAccessList()).trim();
    // A combined list longer than one character already holds names, so a leading comma joins the
    // subteam names to it; "*" alone has length 1 and gets none. Example: "u1" with subteam "Ops"
    // returns ",Ops".
    if(allAccessList.length() > 1 && subteamString.length() > 0) {
      return "," + subteamString;
    }
    return subteamString;
  }

  // ================================= unique csv import ============================================   
  private void validateTopicUnique(int companyKey, FormSetting fs, Project proj, 
                                   List<Integer> objKeyList, String[] udaValues, 
                                   boolean isCreate, CtuResourceBundle rb, ValidationException ve) 
  throws ServerException 
  {
    // Checks the form's summary and UDA values against the UDA set 1 unique constraint and adds
    // one message to ve on a clash. The ignore button is offered whenever the request carries the
    // ignoreUnique flag at all.
    if(fs.containsKey("ignoreUnique")) { 
      fs.put("showIgnoreUniqueBt", "Y");
    }

    ProjectBase pb = proj.getProjBase();
    String summary = fs.getValue("topic_summary");

    String ignoreUnique = fs.getValue("ignoreUnique");
    // An explicit "Y" skips the uniqueness check.
    if(ignoreUnique.equals("Y"))
      return;

    String constraints = pb.getUdaSet1UniqueConstraint();
    List<String> errKey = new ArrayList<>();
    List<String> composedKey = new ArrayList<>();
    
    // errKey receives the names of the fields to highlight and composedKey the display text of the
    // clashing combination.
    boolean isPassUniqueValidation = projectIF.validateUniqueConstraint(companyKey, proj, rb, objKeyList, udaValues, null, 
                                      constraints, 1, summary, errKey, composedKey);

    if(!isPassUniqueValidation) {
      String errRepeatStr = rb.getString("msg.validation.data_is_repeat");             
      for(int k = 0; k < errKey.size(); k++) {
        String name = errKey.get(k);
        // Highlights each clashing field on the form.
        fs.markLabel(name);
      }
      fs.put("showIgnoreUniqueBt", "Y");
      StringBuilder errMsg = new StringBuilder();                       
      // The message starts with the first composed key followed by "!  " and the localized
      // "repeated" text.
      String msg = composedKey.get(0);
      errMsg.append(msg).append("!  ").append(errRepeatStr);
      fs.put("showIgnoreUniqueBt", "Y");
      msg = rb.getString("");
      errMsg.append(msg);
      ve.addMessage(errMsg.toString());
    }

  }
 


  /**
   * Finds repeated unique-constraint values among CSV rows and against stored topics. Each row's
   * key joins makeComposedKey(name, value) for every constrained field, the summary as ref no
   * "2000" and UDAs by ref no. A key already stored goes into conflictDB with its first row;
   * repeats within the file go into conflict as a StringBuilder of row numbers, e.g. rows 2, 5 and
   * 7 give "2,5,7".
   */
  @SuppressWarnings("unchecked")
  @Override
  public void validateCsvTopicsUnique(int companyKey, Project proj, 
                                      CtuResourceBundle rb, boolean isCreate, 
                                      List updateTopicKeys, 
                                      List topicDataInfoList, 
                                      List udaNumberList, 
                                      HashMap conflict, 
                                      HashMap conflictDB) 
      throws ServerException 
  {
    // Ref no to display name for UDA set 1, extended with "2000" so the summary has a name in keys
    // and messages.
    HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(proj, 1);
    
    String topic_refNo = "2000";
    String topic_xdaName = rb.getString("wm.label.sda_name");
    refNoToNameMap.put(topic_refNo, topic_xdaName);

    ProjUda projUda = proj.getProjUda();
    ProjectBase pb = proj.getProjBase();
    int projObjKey = proj.getProjObjKey();
    String constraints = pb.getUdaSet1UniqueConstraint();
    List<String> constraintList = (List<String>)CtuUtil.makeTokens(constraints, ",");

    Map<String, String> dataComposeKeyInDB;

    if(isCreate)
    {
      // On create every topic of the project is compared; on update the topics being updated are
      // left out so they do not clash with their own stored values.
      dataComposeKeyInDB = makeComposeKeyByUdaSetAndConstraints(projObjKey, constraintList, refNoToNameMap);
    }else{
      dataComposeKeyInDB = makeUpdateComposeKeyByConstraints(companyKey, projObjKey, updateTopicKeys, constraintList, refNoToNameMap);
    }

    HashMap<String, String> validateMap = new HashMap<String, String>();

    for( int i = 0; i < topicDataInfoList.size(); i++ ) {

      // Row layout: index 3 is system data with the summary first, index 4 the UDA values aligned
      // with udaNumberList, index 5 the row number as text.
      List topicDataInfo = (List)topicDataInfoList.get(i);
      List topicSysData = (List)topicDataInfo.get(3);
      List topicUda = (List)topicDataInfo.get(4);
      String whatRow = (String)topicDataInfo.get(5); 
      StringBuilder compose = new StringBuilder();
      // topic sda - sda name
      if(constraintList.contains(topic_refNo))
      {
        String topic_summary = (String)topicSysData.get(0);
        compose.append(taskIF.makeComposedKey(topic_xdaName, topic_summary));
      }
      // topic uda
      boolean hasEmpty = false;
      // topicUda and udaNumberList are parallel; column j of the row belongs to UDA
      // udaNumberList[j].
      for(int j=0; j<topicUda.size(); j++) {

        String xdaValue = (String)topicUda.get(j);
        String xdaRefNo = (String)udaNumberList.get(j);
        // Columns with both an empty ref no and an empty value are ignored.
        if( xdaRefNo.trim().equals("") && xdaValue.trim().equals("")) {
          continue;
        }
        // A non-numeric ref no is allowed only as "<n>_..." where UDA n of set 1 has type 9, and
        // such columns never join the key; any other ref no throws ServerException.
        try {
          Integer.parseInt(xdaRefNo);
        }
        catch(Exception ex) {
          // a non-numeric ref no is only accepted as "<refNo>_..." of a uda of type 9
          if( xdaRefNo.length()>0 ){
            List urlColList  = CtuUtil.makeTokens(xdaRefNo, "_");
            if(  urlColList.size()>0 ){
              int refNoOfUrlType = 0;
              try {
                refNoOfUrlType = Integer.parseInt((String)urlColList.get(0));
                UdaDef testUdaDef = projUda.getUdaDef(1,refNoOfUrlType);
                if(testUdaDef!=null && testUdaDef.getUdaType() == 9 ) {
                  continue;
                }
              }
              catch( NumberFormatException num ){
                // A non-numeric prefix is logged and then falls through to the exception below.
                logger.warn("~accident~ :"+urlColList);
              } 
            } 
          }
          throw new ServerException("topic uda refNo is invalid!!");
        }

        // Only constrained columns add to the key, in column order.
        if(constraintList.contains(xdaRefNo))
        {
          // One empty constrained value takes the whole row out of the check.
          if(xdaValue == null || xdaValue.trim().equals("")) {
            hasEmpty = true;
            break;
          }

          if( compose.length()>0 ) {
            compose.append(", ");
          }

          String xdaName = (String)refNoToNameMap.get(xdaRefNo);
          compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
        }
      }

      // Rows without UDA columns are skipped too, even when only the summary is constrained.
      if( hasEmpty || topicUda.size()==0 ) {
        continue;
      }

      String key = compose.toString();
      // The first row with a key is remembered so later repeats can list it.
      if(!validateMap.containsKey(key)) {
        validateMap.put(key, whatRow);
        if(dataComposeKeyInDB.containsKey(key))
        {
          // Only the first occurrence is compared with stored data, so a database clash reports
          // that row.
          conflictDB.put(key, whatRow); 
        }
      }else{
        if(!conflict.containsKey(key))
        {
          // The second occurrence creates the entry with both row numbers; further repeats append
          // to the same builder.
          StringBuilder rowNumList = new StringBuilder();
          String rowNum = (String)validateMap.get(key);
          rowNumList.append(rowNum); 
          rowNumList.append(",").append(whatRow);
          conflict.put(key, rowNumList);
        }else{
          StringBuilder rowNumList = (StringBuilder)conflict.get(key);
          rowNumList.append(",").append(whatRow);
        }
      }
    }
  }

  private Map<String, String> makeComposeKeyByUdaSetAndConstraints(int projObjKey, List<String> constraintList, Map<String, String> refNoToNameMap)
  throws ServerException
  {
    Map<String, String> result = new HashMap<String, String>();

    // Loads every topic of the project through the same DAO call as getTopics.
    List<TopicBase> topics = getAllTopics(projObjKey);

    makeComposeKeyByTopics(constraintList, refNoToNameMap, topics, result);

    return result;
  }

  private Map<String, String> makeUpdateComposeKeyByConstraints(int companyKey, int projObjKey, List<String> updateTopicKeys, List<String> constraintList, Map<String, String> refNoToNameMap)
  throws ServerException
  {
    Map<String, String> result = new HashMap<String, String>();
    // Stored topics minus those listed, so updated topics are not compared with their old values.
    List<TopicBase> topics = findTopicsByNotTopicKeys(companyKey, projObjKey, updateTopicKeys);

    makeComposeKeyByTopics(constraintList, refNoToNameMap, topics, result);

    return result;
  }

  @Override
  public List<TopicBase> findTopicsByNotTopicKeys(int companyKey, int projObjKey, List<String> updateTopicKeys)
  {
    StringBuilder sql = new StringBuilder();

    // With no keys the result is empty, not all topics, so the update path then finds no stored
    // clashes.
    if(updateTopicKeys != null && updateTopicKeys.size() > 0)
    {
      sql.append(" AND t.topic_obj_key NOT in ( ");
      for(int i=0; i<updateTopicKeys.size(); i++)
      {
        String tKey = (String)(updateTopicKeys.get(i));
        if(i > 0)
        {
          sql.append(",");
        }
        // keys are numeric; parsing keeps the SQL free of injected text
        sql.append(Integer.parseInt(tKey.trim()));
      }
      sql.append(" ) ");
      // The project filter is written into the fragment as well as passed to findTopics as
      // projObjKey.
      sql.append(" AND t.proj_obj_key=").append(projObjKey);
      return findTopics(companyKey, projObjKey, sql.toString());
    }
    return new ArrayList<TopicBase>();
  }

  @Override
  public List<TopicBase> findTopics(int companyKey, int projObjKey, String extraWhere)
  {
    // The fragment is wrapped in Literal and placed into the DAO query as SQL text; callers in
    // this class build it from parsed numbers, ints and fixed text.
    return TopicDao.findTopics(companyKey, projObjKey, new Literal(extraWhere));
  }

  @Override
  public List findTopicsByNotTopicKeysAndIsNotArchived(int companyKey, int projObjKey, int parentKey, List updateTopicKeys)
  {
    // Stays empty when no keys are given.
    List result = new ArrayList ();
    StringBuilder sql = new StringBuilder();

    if(updateTopicKeys != null && updateTopicKeys.size() > 0)
    {
      sql.append(" AND t.topic_obj_key NOT in ( ");
      for(int i=0; i<updateTopicKeys.size(); i++)
      {
        String tKey = (String)(updateTopicKeys.get(i));
        if(i > 0)
        {
          sql.append(",");
        }
        // keys are numeric; parsing keeps the SQL free of injected text
        sql.append(Integer.parseInt(tKey.trim()));
      }
      sql.append(" ) ");
      sql.append(" AND t.proj_obj_key=" + projObjKey);
      // Limits the result to non-archived topics directly under parentKey, besides excluding the
      // listed ones.
      sql.append(" AND t.is_archived_flag='N'");
      sql.append(" AND t.parent_obj_key=" + parentKey);
      result = findTopics(companyKey, projObjKey, sql.toString());
    }
    return result;
  }

  @Override
  public List<TopicBase> getTopicsByTopicObjKeys(int companyKey, List<String> topicKeys)
  {
    StringBuilder extraWhere = new StringBuilder();
    // No keys gives an empty list instead of an unfiltered query.
    if(topicKeys == null || topicKeys.size() <= 0)
    {
      return new ArrayList<TopicBase>();
    }
    for(int i=0; i<topicKeys.size(); i++)
    {
      // Keys are parsed, so a non-numeric one throws NumberFormatException; unlike
      // findTopicsByNotTopicKeys, no project filter is added.
      int topicKey = Integer.parseInt(topicKeys.get(i));
      if(i != 0)
      {
        extraWhere.append(",");
      }
      extraWhere.append(topicKey);
    }
    String extraSql = " AND t.topic_obj_key in (" + extraWhere + ")";  
    return TopicDao.findTopics(companyKey, new Literal(extraSql));
  }

  @Override
  public List<TopicBase> findTopics(int companyKey, String extraWhere)
  {
    return TopicDao.findTopics(companyKey, new Literal(extraWhere));
  }

  @Override
  public List<TopicBase> getAllTopics(int projObjKey)
  {
    return TopicDao.loadTopics(projObjKey);
  }


    /**
     * 为每个Topic按constraintList拼出组合键，以 "键=键" 的形式放入result并返回<br>
     *
     * @param refNoToNameMap UDA的RefNo对应Name
     */
    private Map<String, String> makeComposeKeyByTopics(List<String> constraintList,
                                                       Map<String, String> refNoToNameMap,
                                                       List<TopicBase> topics,
                                                       Map<String, String> result) throws ServerException {
        // Builds each stored topic's key in the same form as the CSV and batch paths, so equal
        // values give equal strings: constrained fields in constraint order, each through
        // makeComposedKey, joined with ", ". Callers use only containsKey. Example: constraints
        // "2000,3" give the summary part, ", ", then UDA 3's part.
        for (TopicBase topic : topics) {
            StringBuilder compose = new StringBuilder();
            for (String refNo : constraintList) {
                String xdaName = refNoToNameMap.get(refNo);
                int refno;
                // A non-numeric constraint token stops the whole build with ServerException.
                try {
                    refno = Integer.parseInt(refNo);
                } catch (Exception ex) {
                    throw new ServerException("refNo is invalid!!");
                }
                String xdaValue = "";
                // refNo 2000 refers to the topic summary
                if (refno == 2000) {
                    xdaValue = topic.getTopicSummary();
                } else {
                    xdaValue = topic.getUdaValue(refno);
                }
                if (compose.length() > 0) {
                    compose.append(", ");
                }

                // A constrained field with an empty value still adds a part here, whereas CSV and
                // batch rows with such a value are skipped.
                compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
            }
            String key = compose.toString();
            result.put(key, key);
        }
        return result;
    }

    /**
     * Builds an in-memory TaskBase copy of oldTaskBase under targetTopicKey with a new object key
     * and a new task ID, keeping schedule figures, SDA and UDA values, access lists and flags;
     * finishDV, SPpct and PPpct start at 0. The only write is the project's task counter;
     * pureCopyTask inserts the row later.
     */
    private TaskBase genNewTaskBaseByCopy(Company company, User user,
                                          Project project, TaskBase oldTaskBase,
                                          int targetTopicKey) {
        int newTaskObjKey;
        String newTaskID;
        ProjectBase projBase = project.getProjBase();
        int udaSet = oldTaskBase.getUdaSet();
        int projectKey = project.getProjObjKey();
        int companyKey = company.getCompanyKey();
        ProjUda projUda = project.getProjUda();
        ProjSda projSda = project.getProjSda();
        projUda.getTaskUdaOrder(udaSet);
        projSda.getAllSdaOrder(udaSet);
        int state_key = oldTaskBase.getStateKey();
        int task_owner_key = oldTaskBase.getTaskOwnerKey();

        // Cloned so the new task's arrays are separate from the source's.
        String[] sdaValues = oldTaskBase.getSdaArray().clone();
        String[] udaValues = oldTaskBase.getUdaArray().clone();

        String knowledgeType = oldTaskBase.getKnowledgeTypes();
        newTaskObjKey = 0;
        newTaskID = "";

        newTaskObjKey = genKey.genKey("obj_key");
        // Reads, increments and stores the project task counter; e.g. counter 41 gives task number
        // 42 for the new ID.
        int taskNo = ProjectDao.getProjTaskNo(projectKey);
        taskNo++;
        ProjectDao.setProjTaskNo(projectKey, taskNo);
        newTaskID = TMServerUtil.genTaskID("", taskNo);


        int earlyStart = oldTaskBase.getEarlyStart();
        int earlyFinish = oldTaskBase.getEarlyFinish();
        int lateStart = oldTaskBase.getLateStart();
        int lateFinish = oldTaskBase.getLateFinish();
        int actualStart = oldTaskBase.getActualStart();
        int actualFinish = oldTaskBase.getActualFinish();
        int plannedStart = oldTaskBase.getPlannedStart();
        int plannedFinish = oldTaskBase.getPlannedFinish();
        int estimatedFinish = oldTaskBase.getEstimatedFinish();
        int remainingDuration = oldTaskBase.getRemainingDuration();
        int originalDuration = oldTaskBase.getOriginalDuration();
        int percentageEstMethod = oldTaskBase.getPercentageEstMethod();
        int weight = oldTaskBase.getWeight();
        int absWeight = oldTaskBase.getAbsWeight();
        int DAC = oldTaskBase.getDurationAtCompletion();
        int actualDuration = oldTaskBase.getActualDuration();
        int TF = oldTaskBase.getTF();
        int startDV = oldTaskBase.getStartDateVariance();
        int finishDV = 0;
        int SPpct = 0;
        int PPpct = 0;
        int baselineStart = oldTaskBase.getBaselineStart();
        int baselineFinish = oldTaskBase.getBaselineFinish();
        int baselineDuration = oldTaskBase.getBaselineDuration();

        // Positional constructor: the argument order must match TaskBase exactly, and the arrays
        // need at least 20 SDA and 40 UDA entries.
        TaskBase newTaskBase = new TaskBase(
                newTaskObjKey, companyKey, oldTaskBase.getProjObjKey(), targetTopicKey, 2,
                oldTaskBase.getSeqNo(), state_key, task_owner_key, oldTaskBase.getProjName(),
                "", oldTaskBase.getTaskOwnerID(), oldTaskBase.getTaskOwnerName(), 0, "", "", 0, 0, null, "",
                oldTaskBase.getTopicSummary(), null, null,
                user.getUserKey(), user.getUserID(), "", "N", "N", newTaskID, "", oldTaskBase.getAccessList(),
                oldTaskBase.getUserGroupAccessList(), oldTaskBase.getSubTeamAccessList(),
                oldTaskBase.getOrgAccessList(), "N", "N", "N", "N", "N", "N", "N",
                "",
                0,
                projBase.getProjStatus(), projBase.getIsFinishedStateFlag(), projBase.getIsRejectedStateFlag(),
                oldTaskBase.getUdaSet(), oldTaskBase.getSdaSet(),

                earlyStart, earlyFinish, lateStart, lateFinish, actualStart, actualFinish,
                plannedStart, plannedFinish, baselineStart, baselineFinish, estimatedFinish,
                remainingDuration, originalDuration, DAC, actualDuration, baselineDuration, TF,
                startDV, finishDV, SPpct, PPpct, percentageEstMethod, weight, absWeight,
                oldTaskBase.getPercentCompletionInPeriod(), oldTaskBase.getPercentCompletion(),


                sdaValues[0], sdaValues[1],
                sdaValues[2], sdaValues[3], sdaValues[4], sdaValues[5],
                sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9],
                sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13],
                sdaValues[14], sdaValues[15], sdaValues[16], sdaValues[17],
                sdaValues[18], sdaValues[19],

                udaValues[0], udaValues[1], udaValues[2],
                udaValues[3], udaValues[4], udaValues[5],
                udaValues[6], udaValues[7], udaValues[8],
                udaValues[9], udaValues[10], udaValues[11],
                udaValues[12], udaValues[13], udaValues[14],
                udaValues[15], udaValues[16], udaValues[17],
                udaValues[18], udaValues[19], udaValues[20],
                udaValues[21], udaValues[22], udaValues[23],
                udaValues[24], udaValues[25], udaValues[26],
                udaValues[27], udaValues[28], udaValues[29],
                udaValues[30], udaValues[31], udaValues[32],
                udaValues[33], udaValues[34], udaValues[35],
                udaValues[36], udaValues[37], udaValues[38],
                udaValues[39], knowledgeType, oldTaskBase.getIsMilestoneFlag(),
                "N", oldTaskBase.getIsOnCPFlag(), oldTaskBase.getMppTaskUniqueID(),
                "N", oldTaskBase.getLockedColumnsRefNumbers(), "N",
                0, 0, 0
        );
        return newTaskBase;
    }

    /**
     * 返回所有可以clone的Topics<br>
     * 如果containTopicsFlag="Y"，返回的是含有未归档子主题的主题<br>
     * 如果containTopicsFlag="N"，返回的是直接含有未归档任务的主题<br>
     * skipWhenTargetNotEmpty=true 时，若objKey对应的主题下已有未归档的子主题或任务，则返回空列表<br>
     * getSameLevelTopic=true 时，查找与objKey同级的主题，否则查找objKey下的主题
     */
    @Override
    public List<TopicBase> getCanBeCloneTopics(Company company, Project project, int objKey,
                                               String containTopicsFlag, boolean skipWhenTargetNotEmpty, boolean getSameLevelTopic) throws ServerException {
        // Returned empty when the target check below finds content.
        List<TopicBase> canBeCloneTopics = new ArrayList<>();
        int projectKey = project.getProjObjKey();
        // When objKey already holds a non-archived subtopic (for a topic that can contain
        // subtopics) or a non-archived task, nothing is offered.
        if (skipWhenTargetNotEmpty) {
            boolean hasNoArchivedTask = false;
            boolean hasNoArchivedTopic = false;

            // A null result, e.g. when objKey is not a topic, passes this check.
            Topic currentTopicObj = this.getTopic(company, objKey);
            if (currentTopicObj != null) {
                TopicBase topicBase = currentTopicObj.getTopicBase();
                if (topicBase.canContainSubTopics()) {
                    List<TopicBase> tmpList = currentTopicObj.getSubtopics();
                    for (TopicBase topic : tmpList) {
                        if (!topic.isArchived()) {
                            hasNoArchivedTopic = true;
                            break;
                        }
                    }
                } else {
                    List<TaskBase> taskList = currentTopicObj.getTasks();
                    for (TaskBase task : taskList) {
                        if (!task.isArchived()) {
                            hasNoArchivedTask = true;
                            break;
                        }
                    }
                }
            }

            if (hasNoArchivedTask || hasNoArchivedTopic) {
                return canBeCloneTopics;
            }
        }

        List<TopicBase> topicsLevel;
        if (getSameLevelTopic) {
            int parentKey = -1;
            // Same-level search needs the parent of objKey: a project is its own parent, a topic
            // or task gives its parent key, and any other object type throws ServerException.
            Object currentObj = objIF.getObject(company, objKey);
            int currentType = ObjIFImpl.getObjType(currentObj);
            switch (currentType) {
                case 1:
                    parentKey = ((Project) currentObj).getProjObjKey();
                    break;
                case 2:
                    parentKey = ((Topic) currentObj).getTopicBase().getParentObjKey();
                    break;
                case 3:
                    parentKey = ((Task) currentObj).getTaskBase().getParentObjKey();
                    break;
                default:
                    break;
            }
            if (parentKey == -1) {
                throw new ServerException("invalid parentKey=" + parentKey);
            }
            topicsLevel = this.getTopics(projectKey, parentKey);
        } else {
            topicsLevel = this.getTopics(projectKey, objKey);
        }

        // Each candidate's children are loaded: for "Y" its subtopics, otherwise its tasks by
        // parent with 0, looking for one that is not archived.
        for (TopicBase tb : topicsLevel) {
            boolean hasNoArchivedDutyTopicTask = false;
            if (containTopicsFlag.equalsIgnoreCase("Y")) {
                if (tb.hasTopic()) {
                    List<TopicBase> TopicList = this.getTopics(projectKey, tb.getTopicObjKey());
                    for (TopicBase topic : TopicList) {
                        if (!topic.isArchived()) {
                            hasNoArchivedDutyTopicTask = true;
                            break;
                        }
                    }
                }
            } else {
                if (tb.hasTask()) {
                    List<TaskBase> TaskList = taskIF.loadTasksByParent(tb.getTopicObjKey(), 0);
                    for (TaskBase task : TaskList) {
                        if (!task.isArchived()) {
                            hasNoArchivedDutyTopicTask = true;
                            break;
                        }
                    }
                }
            }
            // A candidate must be non-archived, have a contain-subtopic flag equal (ignoring case)
            // to containTopicsFlag, differ from objKey and have at least one non-archived child of
            // the kind checked above.
            if (!tb.isArchived() &&
                    tb.getContainSubTopicFlag().equalsIgnoreCase(containTopicsFlag) &&
                    tb.getTopicObjKey() != objKey && (hasNoArchivedDutyTopicTask)) {
                canBeCloneTopics.add(tb);
            }
        }
        return canBeCloneTopics;
    }

    /**
     * 返回全部可以clone的Topics，先是'含有主题的主题'，再是'包含任务的主题'
     */
    @Override
    public List<TopicBase> getAllCanBeCloneTopics(Company company, Project project, int objKey,
                                                  boolean skipWhenTargetNotEmpty, boolean getSameLevelTopic) throws ServerException {
        List<TopicBase> allTopics = new ArrayList<>();
        // Topics holding subtopics come first, then those holding tasks; no topic passes both,
        // since its flag equals only one of "Y" and "N". Each call repeats the target check.
        List<TopicBase> containTopicTopics = getCanBeCloneTopics(company, project, objKey, "Y", skipWhenTargetNotEmpty, getSameLevelTopic);
        List<TopicBase> containTaskTopics = getCanBeCloneTopics(company, project, objKey, "N", skipWhenTargetNotEmpty, getSameLevelTopic);

        allTopics.addAll(containTopicTopics);
        allTopics.addAll(containTaskTopics);

        return allTopics;
    }


    /**
     * Requires a topic owner when any state of the process (or process instance) authorizes
     * the owner, the owner's director or a sign chain starting from the owner or creator.
     */
    private void validateOwner(Object obj, int stateOrInstanceKey, FormSetting fs, CtuResourceBundle rb,
                               ValidationException ve) {

        // Without a process there is no owner requirement.
        if (obj == null) {
            return;
        }
        boolean isNeedToCheck = false;
        if (obj instanceof com.fenmetia.tm.data.Process) {
            com.fenmetia.tm.data.Process process = (com.fenmetia.tm.data.Process) obj;
            // A key of zero or below stands for no process and needs no owner.
            if (process.getProcessKey() <= 0) {
                return;
            }
            List states = process.getStates();
            if (states != null) {
                for (Iterator iterator = states.iterator(); iterator.hasNext(); ) {
                    State childState = (State) iterator.next();
                    if (childState.getAuthToConds() != null) {
                        for (AuthToCondition authToCondition : childState.getAuthToConds()) {
                            // Any of the four owner-based authorizations on any state makes the
                            // owner required.
                            if (authToCondition.authToOwner() || authToCondition.authToOwnerDirector()
                                    || authToCondition.authToUpSignNTierFromOwnerOrCreator()
                                    || authToCondition.authToSignToNTierFromOwnerOrCreator()) {
                                isNeedToCheck = true;
                                break;
                            }
                        }
                    }
                    // Leaves the state loop once one match is found.
                    if (isNeedToCheck)
                        break;
                }
            }
        } else if (obj instanceof ProcessInstance) {
            ProcessInstance processInstance = (ProcessInstance) obj;
            if (processInstance.getProcessInstanceKey() <= 0) {
                return;
            }
            List states = processInstance.getStates();
            if (states != null) {
                for (Iterator iterator = states.iterator(); iterator.hasNext(); ) {
                    RuntimeState childRuntimeState = (RuntimeState) iterator.next();
                    if (childRuntimeState.getAuthToConds() != null) {
                        for (AuthToConditionInstance authToConditionInstance : childRuntimeState.getAuthToConds()) {
                            if (authToConditionInstance.authToOwner() || authToConditionInstance.authToOwnerDirector()
                                    || authToConditionInstance.authToUpSignNTierFromOwnerOrCreator()
                                    || authToConditionInstance.authToSignToNTierFromOwnerOrCreator()) {
                                isNeedToCheck = true;
                                break;
                            }
                        }
                    }
                    if (isNeedToCheck)
                        break;
                }
            }
        }
        // An empty owner field then adds the topic-owner-required message.
        if (isNeedToCheck) {
            if (!BasicValidation.validateEmpty(fs, "topic_owner_key", 
                    rb.getString("wm.label.task_owner"), false, ve)) {
                ve.addMessage("msg.validation.topic_owner_required");
            }
        }
    }

    /**
     * Validates the create topic form and collects the UDA, access, doc holder and sequence values
     * into topicDataMap for the later pure create step.
     */
    @Override
    public void validateCreateTopic(Map<String, Object> topicDataMap, User user, Company company, Project project,
                                    FormSetting fs, boolean isInBatchMode, boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
            throws ServerException, ValidationException {

        int companyKey = company.getCompanyKey();
        int projObjKey = project.getProjObjKey();
        // Topic UDAs and the BIA check below always use UDA set 1.
        int udaSet = 1;

        TreeRoot treeRoot = null;

        int parentObjKey = 0;
        int seqNo = 0;
        int topicObjKey = 0;
        int processKey = 0;
        int stateKey = 0;
        CtuResourceBundle rb = user.getResourceBundle();
        boolean cloneOtherTopic = false;

        // ------------ step 1: Validate the data

        ValidationException ve = new ValidationException();

        // project data
        String isDocHolderFlag = "N";
        ProjUda projUda = project.getProjUda();
        // -999 is the form default for no process, the same marker pureCreateTopic tests.
        processKey = fs.getInt("process_key", -999);
        stateKey = fs.getInt("state_key", 0);
        // The tree chosen here is where step 2 looks up the parent node.
        if (isDocHolder) {
            // doc holder topic
            treeRoot = project.getDocHoldingTreeRoot();
            isDocHolderFlag = "Y";
        } else {
            treeRoot = project.getTreeRoot();
            isDocHolderFlag = "N";
        }
        topicDataMap.put("isDocHolderFlag", isDocHolderFlag);

        // Without a parent in the form the topic goes directly under the project.
        parentObjKey = fs.getInt("parent_obj_key", projObjKey);
        cloneOtherTopic = fs.getValue("cloneOtherTopic").equalsIgnoreCase("Y");

        // Filtering first stores original_access_list and narrows access_list before the compute
        // calls below read them.
        if (project.getProjBase().checkTopicAccess()) {
            filterAccessList(fs, project);
        }

        // general data
        BasicValidation.validateEmpty(fs, "topic_summary", false, ve);

        // uda
        int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
        // Validates the form's topic UDA inputs, adding errors to ve, and returns the values array
        // that is indexed 0 to 39 when the row is written.
        String[] udaValues = projUda.processUdaInputValues(null, 40,
                20,
                taskKeyIndex, projUda.getTopicUdaOrder(), fs, ve, false, ignoreUdaIsRequired);
        // BIA inputs are validated into the same ve; the processed values are not kept in
        // topicDataMap.
        project.getProjBia().processBiaInputValues(null, 38,
                2000, project.getProjBia().getBiaOrder(udaSet), fs, ve, udaSet, true, ignoreUdaIsRequired);
        String topicOwnerKeyString = fs.getValue("topic_owner_key");
        // Owner errors join the other messages instead of stopping validation early.
        validateTopicOwnerIsProjectMember(ve, rb, project, topicOwnerKeyString);

        // topic access
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        // With topic access checking off all four lists stay "*".
        if (project.getProjBase().checkTopicAccess()) {
            accessList = computeAccessList(project, fs);
            userGroupAccessList = computeUserGroupAccessList(project, fs);
            subTeamAccessList = computeSubteamAccessList(project, fs);
            orgAccessList = computeOrgAccessList(fs);
        }
        topicDataMap.put("accessList", accessList);
        topicDataMap.put("userGroupAccessList", userGroupAccessList);
        topicDataMap.put("subTeamAccessList", subTeamAccessList);
        topicDataMap.put("orgAccessList", orgAccessList);

        //if the cloneTopicKey(topic) is selected, use its udaValues
        if (fs.getInt("cloneTopicKey", -1) > 0) {
            // A chosen source topic replaces the UDA values with its own, after the form inputs
            // were already validated.
            TopicBase cloneTopicBase = getTopicBase(companyKey, fs.getInt("cloneTopicKey", -1));
            udaValues = cloneTopicBase.getUdaArray();
        }

        // Uniqueness is checked only for a single plain create: not a document holder, not batch
        // mode and not with aggregation.
        if (!isDocHolder && !isInBatchMode && !doAggregate) {
            List<Integer> topicObjKeyList = new ArrayList<>();
            // The new topic has no key yet, so 0 is passed as its own key.
            topicObjKeyList.add(topicObjKey);
            validateTopicUnique(companyKey, fs, project, topicObjKeyList, udaValues, true, rb, ve);
        }

        // When cloning another topic, the source topic key is required
        if (cloneOtherTopic) {
            // The clone option needs a source key; a missing one also highlights the option's
            // label.
            boolean cloneTopicKeyIsValid = BasicValidation.validateEmpty(fs, "cloneTopicKey", 
                    rb.getString("wm.label.copy_data_from_subproject"), false, ve);
            if (!cloneTopicKeyIsValid) {
                fs.markLabel("cloneOtherTopic");
            }
        }

        topicDataMap.put("udaValues", udaValues);

        // The owner requirement applies only when both a real process and a state are chosen.
        if (processKey > 0 && stateKey > 0) {
            com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
            validateOwner(process, stateKey, fs, rb, ve);
        }

        // All collected messages are thrown together, so the form can show every problem at once.
        if (ve.hasMessage()) {
            throw ve;
        }

        // ------------ step 2: Compute the sequence number

        boolean useExternalSeqNo = fs.containsKey("seq_no");

        // A negative sequence number is treated as 0, which asks for automatic placement below.
        seqNo = fs.getInt("seq_no", 0);
        if (seqNo < 0)
            seqNo = 0;

        // The project key stands for the root node, which the tree stores under key 0.
        TreeNode treeNode = null;
        // the project itself stands for the tree's root node
        if (parentObjKey == project.getProjObjKey())
            treeNode = treeRoot.getTreeNode(0);
        else
            treeNode = treeRoot.getTreeNode(parentObjKey);

        // An unknown parent is rejected unless the caller supplies its own sequence number.
        if (treeNode == null && !useExternalSeqNo) {
            throw new InvalidParameterServerException("invalid parent ObjKey ");
        }

        // without an explicit sequence number the topic goes after the parent's last child
        if (treeNode != null && seqNo == 0) {
            // Example: a parent with 4 children places the new topic at 5.
            seqNo = treeNode.getChildrenSize() + 1;
        }

        // Stored as a string; createTopic parses it back.
        topicDataMap.put("seqNo", seqNo + "");
    }

    private void validateTopicOwnerIsProjectMember(ValidationException ve, CtuResourceBundle rb, Project project,
                                                   String topicOwnerKeyString) {
        // A blank owner field means no owner and no check.
        if (topicOwnerKeyString != null && topicOwnerKeyString.trim().length() != 0) {
            int topicOwnerKey = -1;
            try {
                topicOwnerKey = Integer.parseInt(topicOwnerKeyString);
            } catch (Exception e) {
                // A non-numeric owner value is reported with the raw text as the message argument.
                ve.addMessageWithArgs("msg.validation.is_inactive_human", topicOwnerKeyString);
                return;
            }
            // Zero or below means no owner and needs no membership check.
            if (topicOwnerKey <= 0) {
                return;
            }
            // Any positive owner key must belong to the project team.
            if (!project.getProjTeam().containsUser(topicOwnerKey)) {
                ve.addMessage(rb.getString("msg.validation.user_is_not_project_member"));
            }
        }
    }

    /**
     * Validates the update topic form and gathers normalized values for later pure update work.
     */
    @Override
    public void validateUpdateTopic(Map<String, Object> topicDataMap, User user, Company company, Project project,
                                    TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isInBatchMode,
                                    boolean isDocHolder, boolean ignoreUdaIsRequired, boolean ignoreStateCheck) throws ServerException, ValidationException {

        // -------- step 1: Validate the Data

        TaskFlowIF taskFlow = taskFlowIF;

        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopic.getTopicObjKey();
        int udaSet = 1;
        CtuResourceBundle rb = user.getResourceBundle();
        ProjUda projUda = project.getProjUda();

        ValidationException ve = new ValidationException();

        // general data
        BasicValidation.validateEmpty(fs, "topic_summary", false, ve);

        // uda
        List topicUdaList = projUda.getTopicUdaOrder();
        // Each value falls back to the stored topic when the form does not carry it.
        int stateKey = fs.getInt("state_key", oldTopic.getStateKey());
        int oldProcessKey = fs.getInt("oldProcessKey", oldTopic.getProcessKey());
        int processKey = fs.getInt("process_key", oldTopic.getProcessKey());
        int pInstanceKey = fs.getInt("pInstanceKey", oldTopic.getProcessInstanceKey());
        int sInstanceKey = fs.getInt("state_instance_key", oldTopic.getStateInstanceKey());
        // Same process with a chosen state instance takes the state from that instance; process
        // -999 clears the instance keys and the state; any other case, such as a new process,
        // clears the instance keys and keeps the form's state. Example: old process 4, form
        // process 7 and state 12 give instance keys 0 and state 12.
        if (oldProcessKey == processKey && sInstanceKey > 0) {
            // same process with a state instance: take the state from that instance
            StateInstance newStateInstance = taskFlow.loadStateInstance(companyKey, sInstanceKey);
            stateKey = newStateInstance.getStateKey();
        } else if (processKey == -999) {
            pInstanceKey = 0;
            stateKey = 0;
            sInstanceKey = 0;
        } else {
            pInstanceKey = 0;
            sInstanceKey = 0;
        }

        // UDAs missing from the form are filled with the old topic's values so that the
        // following statements handle them as well
        String value;
        UdaDef udaDef;
        int refNo;
        // A UDA counts as absent only when neither "uda<n>" nor "uda<n>_0" is in the form; only
        // then is a non-empty stored value copied in.
        for (Iterator it = topicUdaList.iterator(); it.hasNext(); ) {
            udaDef = (UdaDef) it.next();
            refNo = udaDef.getUdaRefNo();
            if (!fs.containsKey("uda" + refNo) && !fs.containsKey("uda" + refNo + "_0")) {
                value = oldTopic.getUdaValue(udaDef.getUdaRefNo());
                if (value != null && !value.equals("")) {
                    if (udaDef.getUdaType() == 9) {
                        // Type 9 values are split on ";" into "uda<n>_0", "uda<n>_1" and so on;
                        // e.g. "a;b" fills two fields.
                        List makeValue = CtuUtil.makeTokens(value, ";");
                        for (int i = 0; i < makeValue.size(); i++)
                            fs.put("uda" + refNo + "_" + i, "" + (String) makeValue.get(i));
                    } else if (udaDef.getUdaType() == 3) {
                        try {
                            if (!value.equals("")) {
                                // Type 3 values are stored as integers and rewritten in database
                                // date form; an unparsable value leaves the field absent.
                                int dateValue = Integer.parseInt(value);
                                CtuDate ctuDate = new CtuDate(dateValue);
                                fs.put("uda" + refNo, ctuDate.toDBValue());
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        fs.put("uda" + refNo, value);
                    }
                }
            }
        }
        // "true" or "false" depending on whether the topic already holds tasks, for the UDA
        // processing below.
        fs.put("isWorkpackage", Boolean.toString(oldTopic.hasTask()));

        // Document holders keep this array of 40 nulls.
        String[] udaValues = new String[40];
        // Document holding topic doesn't have UDA
        if (!isDocHolder) {
            int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
            udaValues = projUda.processUdaInputValues(null, 40,
                    20, taskKeyIndex, projUda.getTopicUdaOrder(), fs, ve,
                    false, ignoreUdaIsRequired);
        }
        topicDataMap.put("udaValues", udaValues);
        String topicOwnerKeyString = fs.getValue("topic_owner_key");
        validateTopicOwnerIsProjectMember(ve, rb, project, topicOwnerKeyString);

        // topic access
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        // Posted access values are used only when checking is on and the form has access_list_all;
        // otherwise the stored lists are kept.
        if (project.getProjBase().checkTopicAccess() && fs.containsKey("access_list_all")) {
            filterAccessList(fs, project);
            accessList = computeAccessList(project, fs);
            userGroupAccessList = computeUserGroupAccessList(project, fs);
            subTeamAccessList = computeSubteamAccessList(project, fs);
            orgAccessList = computeOrgAccessList(fs);
        } else {
            // Example: stored "u1,u2,u9" with u9 no longer in the team becomes "u1,u2"; a stored
            // "*" goes into access_list_all and comes back as "*".
            if (oldTopic.getAccessList() != null) {
                accessList = oldTopic.getAccessList();
                // The old list is put into the form so computeAccessList can normalise it the same
                // way as posted input.
                fs.put("access_list_all", accessList);
                fs.put("access_list", accessList);
                accessList = computeAccessList(project, fs);
            }
            if (oldTopic.getUserGroupAccessList() != null) {
                userGroupAccessList = oldTopic.getUserGroupAccessList();
            }
            if (oldTopic.getSubTeamAccessList() != null) {
                subTeamAccessList = oldTopic.getSubTeamAccessList();
            }
            if (oldTopic.getOrgAccessList() != null) {
                orgAccessList = oldTopic.getOrgAccessList();
            }
        }
        topicDataMap.put("accessList", accessList);
        topicDataMap.put("userGroupAccessList", userGroupAccessList);
        topicDataMap.put("subTeamAccessList", subTeamAccessList);
        topicDataMap.put("orgAccessList", orgAccessList);

        // Same uniqueness conditions as on create, using the topic's own key so it does not clash
        // with itself.
        if (!isDocHolder && !isInBatchMode && !doAggregate) {
            List<Integer> topicObjKeyList = new ArrayList<>();
            topicObjKeyList.add(topicObjKey);
            validateTopicUnique(companyKey, fs, project, topicObjKeyList, udaValues, false, rb, ve);
        }

        if (!ignoreStateCheck) {
            // With a state instance the check runs against the process instance, whose state
            // instance is handed on as newStateDef.
            if (sInstanceKey > 0) {
                ProcessInstance processInstance = taskFlow.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
                RuntimeState runtimeState = processInstance.getRuntimeState(sInstanceKey);
                validateOwner(processInstance, sInstanceKey, fs, rb, ve);
                topicDataMap.put("newStateDef", runtimeState.getStateInstance());
            } else if (stateKey > 0) {
                com.fenmetia.tm.data.Process process = taskFlow.loadProcess(company.getCompanyKey(), processKey);
                validateOwner(process, stateKey, fs, rb, ve);
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // The sequence number falls back to the stored one, and a negative value also restores it.
        int seqNo = fs.getInt("seq_no", oldTopic.getSeqNo());

        if (seqNo < 0) {
            seqNo = oldTopic.getSeqNo();
        }
        topicDataMap.put("seqNo", seqNo + "");
    }


    @Override
    @Transactional
    @TransRetry
    public void logUpdateTopic(User user, Company company, Project project, TopicBase oldTopic, FormSetting fs,
            int seqNo, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList,
            String[] udaValues, boolean isInBatchMode, boolean doAggregate) throws ServerException, ValidationException {
        // Update-side counterpart of logCreateTopic: runs after pureUpdateTopic has written the
        // topic and its mod log, and does the aggregation, cache clearing and triggers.
        int companyKey = company.getCompanyKey();
        int projObjKey = project.getProjObjKey();
        int topicObjKey = oldTopic.getTopicObjKey();
        // Read from the form, so a moved topic aggregates into its new parent.
        int parentObjKey = fs.getInt("parent_obj_key", oldTopic.getParentObjKey());
        // Normalized against the stored flag in the same way pureUpdateTopic decided what it
        // wrote.
        String isArchivedFlag = CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"), oldTopic.getIsArchivedFlag());
        boolean canAggregated = canUpdateAggregated(project.getProjUda(), oldTopic, isArchivedFlag);
        // Runs after pureUpdateTopic. Aggregation runs when the caller asked for it or the
        // archived state changed with an aggregated UDA present, only in three-tier projects and
        // never in batch mode, where updateTopics refreshes once at the end.
        if (project.getProjBase().isThreeTier() && (doAggregate || canAggregated) && !isInBatchMode) {
            try {
                AggregateTopicUda atUda = new AggregateTopicUda();
                atUda.updateAggregatedUdaOfParentObject(project, parentObjKey, topicObjKey, company, user, fs, "p_do_update_topic", 1);
            } catch (ValidationException ve) {
                // keep the validation exception on the form instead of failing the update
                logger.warn("~accident~ accidentional validationException !", ve);
                // Kept on the form under this key for the caller to report; the update itself is
                // not failed.
                fs.putObject("accidententValidationException", ve);
            }
        }
        if (project.getProjBase().isThreeTier() && !isInBatchMode) {
            try {
                AggregateTopicUda atUda = new AggregateTopicUda();
                // Failures of this second aggregation are only logged.
                atUda.aggregatedByTopicAggregateUdaMain(project, oldTopic, company, topicObjKey, !"Y".equals(isArchivedFlag), false);
            } catch (Exception e) {
                logger.warn("aggregatedByTopicAggregateUdaMain hava some problem!", e);
            }
        }

        // Project, topic and parent entries are dropped so later reads rebuild them with the new
        // values.
        this.objIF.removeCachedObject(companyKey, projObjKey);
        this.objIF.removeCachedObject(companyKey, topicObjKey);
        this.objIF.removeCachedObject(companyKey, parentObjKey);

        // run triggers on the new state against the old one
        if (this._app.isTriggerEnabled() && project.getProjBase().isTriggerEnabled()) {
            logger.debug("search for applicable triggers");
            // The trigger check compares the freshly read row with the pre-update topic.
            TopicBase newTopic = this.getTopicBase(companyKey, topicObjKey);
            triggerIF.passTriggers(newTopic, oldTopic, companyKey, project, user);
        }
    }

    /**
     * Builds the topicKeyList and seq_no strings that defineTopicsSequence reads, with the source
     * topic inserted right after afterThisTopic. All siblings are numbered from 1 in tree order,
     * and the source also keeps its old slot. Example: siblings A, S, B with afterThisTopic B give
     * "A,S,B,S," and "1,2,3,4,"; defineTopicsSequence then sets S twice, and its last number, 4,
     * remains.
     */
    @Override
    public Map<String, String> prepareForTopicOrder(ProjectPath projectPath, Topic sourceTopic, int afterThisTopic) throws ServerException {
        Map result = (Map) new HashMap<String, String>();
        int parentTopicObjKey = sourceTopic.getTopicBase().getParentObjKey();
        Project project = projectPath.getProject();
        TreeRoot treeRoot = project.getTreeRoot();
        List<TreeNode> topicList = null;

        // A parent equal to the project key means a top-level topic, whose siblings sit under root
        // key 0.
        if (projectPath.getProjObjKey() == parentTopicObjKey) {
            topicList = treeRoot.getList(0);
        } else {
            topicList = treeRoot.getList(parentTopicObjKey);
        }
        int sequence = 1;
        StringBuilder topicObjKeyList = new StringBuilder();

        StringBuilder seq_no = new StringBuilder();
        for (int i = 0; i < topicList.size(); i++) {
            TreeNode node = (TreeNode) topicList.get(i);
            TopicBase tb = (TopicBase) node.getValue();
            int topicObjKey = tb.getTopicObjKey();

            // If afterThisTopic is not a sibling, the source appears only at its old place.
            if (topicObjKey == afterThisTopic) {
                topicObjKeyList.append(topicObjKey);
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;

                topicObjKeyList.append(sourceTopic.getTopicObjKey());
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;
            } else {

                topicObjKeyList.append(topicObjKey);
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;
            }
        }
        result.put("topicKeyList", topicObjKeyList.toString());
        result.put("seq_no", seq_no.toString());
        return result;
    }

    @Override
    public TopicBase getScheduleWorkPackage(Company company, ProjectBase projectBaseMain, TopicBase topicBase, ScheduleDraft draft, Map<Integer, List<TaskBase>> allTaskBases)
            throws ServerException {

        int projectKey = projectBaseMain.getProjObjKey();

        // Only a draft that is not the latest baseline recomputes the topic span; otherwise the
        // row is returned as given.
        if (draft != null && !draft.isTheLatestBaselineVersion()) {
            List sonAtivities = null;
            int topicKey = topicBase.getTopicObjKey();
            // A prefetched map of activities by parent saves one load per topic when the caller
            // has it.
            if (allTaskBases != null && allTaskBases.containsKey(topicKey)) {
                sonAtivities = allTaskBases.get(topicKey);
            } else {
                sonAtivities = taskIF.loadScheduleActivities(company, projectKey, topicBase.getTopicObjKey(), draft);
            }

            List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), projectKey);

            // Overwrites dates and day counts on the passed object; nothing is saved.
            setTopicSchedule(topicBase, sonAtivities, TMCalendarList, projectBaseMain.useWorkingDay());
            return topicBase;
        } else {
            return topicBase;
        }
    }

    /**
     * Batch counterpart of validateCsvTopicsUnique, reading values from one FormSetting per topic.
     * Type 9 UDAs never join a key, and every entry is labelled "999" instead of a row number, so
     * a repeat shows as "999,999". Stored topics are compared without those being updated.
     */
    @Override
    public void validateBatchUpdateTopicsUnique(int companyKey, Project project, CtuResourceBundle rb, List updateTopicKeys, List topicFsList, HashMap conflict, HashMap conflictDB)
            throws ServerException {
        HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(project, 1);
        String topic_refNo = "2000";
        String topic_xdaName = rb.getString("wm.label.sda_name");

        refNoToNameMap.put(topic_refNo, topic_xdaName);

        ProjUda projUdas = project.getProjUda();

        ProjectBase pb = project.getProjBase();
        int projectKey = project.getProjObjKey();

        String constraints = pb.getUdaSet1UniqueConstraint();
        List constraintList = CtuUtil.makeTokens(constraints, ",");

        Map dataComposeKeyInDB = makeUpdateComposeKeyByConstraints(companyKey, projectKey, updateTopicKeys, constraintList, refNoToNameMap);

        HashMap validateMap = new HashMap();
        for (int i = 0; i < topicFsList.size(); i++) {
            FormSetting topicFs = (FormSetting) topicFsList.get(i);

            StringBuilder compose = new StringBuilder();
            // Ref no "2000" puts the summary into the key under the localized label.
            if (constraintList.contains(topic_refNo)) {
                String topic_summary = topicFs.getValue("topic_summary");
                compose.append(this.taskIF.makeComposedKey(topic_xdaName, topic_summary));
            }

            boolean hasEmpty = false;
            for (UdaDef udaDef : projUdas.getTopicUdaOrder()) {
                if (udaDef.getUdaType() == 9) {
                    continue;
                }
                // Field values come from the per-topic form built by
                // makeFormSettingFormBatchUpdateTopic.
                String xdaValue = topicFs.getValue("uda" + udaDef.getUdaRefNo());
                String xdaRefNo = "" + udaDef.getUdaRefNo();
                if (!constraintList.contains(xdaRefNo)) {
                    continue;
                }

                // One empty constrained value takes the topic out of the check.
                if ((xdaValue == null) || (xdaValue.trim().equals(""))) {
                    hasEmpty = true;
                    break;
                } else {
                    if (compose.length() > 0) {
                        compose.append(", ");
                    }

                    String xdaName = (String) refNoToNameMap.get(xdaRefNo);
                    compose.append(this.taskIF.makeComposedKey(xdaName, xdaValue));
                }

            }

            // Without any topic UDAs no key is checked, even when only the summary is constrained.
            if ((hasEmpty) || (projUdas.getTopicUdaOrder().size() == 0)) {
                continue;
            }

            String key = compose.toString();
            // The first occurrence is recorded and compared with stored data; later ones land in
            // conflict.
            if (!validateMap.containsKey(key)) {
                validateMap.put(key, "999");
                if (dataComposeKeyInDB.containsKey(key)) {

                    conflictDB.put(key, "999");
                }
            } else if (!conflict.containsKey(key)) {
                StringBuilder rowNumList = new StringBuilder();
                String rowNum = (String) validateMap.get(key);
                rowNumList.append(rowNum).append(",").append("999");
                conflict.put(key, rowNumList);
            } else {
                StringBuilder rowNumList = (StringBuilder) conflict.get(key);
                rowNumList.append(",").append("999");
            }
        }
    }

    @Override
    public boolean validateBatchUpdateTopicsUniqueConstraint(int companyKey, Project project, List updateTopicKeys, List topicFsList, CtuResourceBundle rb, ValidationException ve)
            throws ServerException {
        // Filled by validateBatchUpdateTopicsUnique.
        HashMap conflict = new HashMap();
        HashMap conflictDB = new HashMap();

        boolean isPassUniqueValidation = true;
        validateBatchUpdateTopicsUnique(companyKey, project, rb, updateTopicKeys, topicFsList, conflict, conflictDB);
        StringBuilder errMsg = new StringBuilder();
        String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
        // One message lists every clashing key from both maps, each followed by "!  ", the
        // localized repeated text and "<br>"; any clash makes the result false.
        if ((conflict.size() > 0) || (conflictDB.size() > 0)) {
            Set keySet = conflict.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String compose_data = (String) iterator.next();
                errMsg.append(compose_data).append("!  ").append(errRepeatStr).append("<br>");
            }
            Set keySetDB = conflictDB.keySet();
            iterator = keySetDB.iterator();
            while (iterator.hasNext()) {
                String compose_data = (String) iterator.next();
                errMsg.append(compose_data).append("!  ").append(errRepeatStr).append("<br>");
            }
            ve.addMessage(errMsg.toString());

            isPassUniqueValidation = false;
        }
        return isPassUniqueValidation;
    }

    /**
     * The batch form names fields per topic, like "topic_summary_123"; this copies them into a
     * fresh form under plain names, falling back to stored values, so validateUpdateTopic and
     * pureUpdateTopic can run for each topic unchanged.
     */
    private FormSetting makeFormSettingFormBatchUpdateTopic(Project project, FormSetting fs, TopicBase oldTopic, List<SdaDef> sdas, List<UdaDef> udas)
            throws ServerException {
        int topicKey = oldTopic.getTopicObjKey();
        FormSetting resultFS = new FormSetting();

        // Stored process, state and instance keys make validateUpdateTopic see an unchanged
        // process and keep the current state.
        resultFS.put("state_key", Integer.toString(oldTopic.getStateKey()));
        resultFS.put("oldProcessKey", Integer.toString(oldTopic.getProcessKey()));
        resultFS.put("process_key", Integer.toString(oldTopic.getProcessKey()));
        resultFS.put("pInstanceKey", Integer.toString(oldTopic.getProcessInstanceKey()));
        resultFS.put("state_instance_key", Integer.toString(oldTopic.getStateInstanceKey()));
        resultFS.put("seq_no", Integer.toString(oldTopic.getSeqNo()));
        resultFS.put("isWorkpackage", Boolean.toString(oldTopic.hasTask()));

        String topicSummaryKeyKey = String.format("topic_summary_%d", topicKey);
        if (fs.containsKey(topicSummaryKeyKey)) {
            resultFS.put("topic_summary", fs.getValue(topicSummaryKeyKey));
        } else {
            resultFS.put("topic_summary", oldTopic.getTopicSummary());
        }

        String topicOwnerKeyKey = String.format("topic_owner_key_%d", topicKey);
        if (fs.containsKey(topicOwnerKeyKey)) {
            resultFS.put("topic_owner_key", fs.getValue(topicOwnerKeyKey));
        } else {
            resultFS.put("topic_owner_key", Integer.toString(oldTopic.getTopicOwnerKey()));
        }

        String topicDescKeyKey = String.format("topic_desc_%d", topicKey);
        if (fs.containsKey(topicDescKeyKey)) {
            resultFS.put("topic_desc", fs.getValue(topicDescKeyKey));
        } else {
            resultFS.put("topic_desc", oldTopic.getTopicDesc());
        }

        String topicIsMileStoneKeyKey = String.format("is_milestone_flag_%d", topicKey);
        if (fs.containsKey(topicIsMileStoneKeyKey)) {
            resultFS.put("is_milestone_flag", fs.getValue(topicIsMileStoneKeyKey));
        } else {
            resultFS.put("is_milestone_flag", oldTopic.getIsMilestoneFlag());
        }

        String topicAccessListAllKey = String.format("access_list_all_%d", topicKey);
        String topicAccessListKey = String.format("access_list_%d", topicKey);
        // Access lists are recomputed only with checking on and a per-topic flag present; results
        // go under accessList, userGroupAccessList and subTeamAccessList, which updateTopics
        // reads.
        if (fs.containsKey(topicAccessListAllKey) && project.getProjBase().checkTopicAccess()) {
            resultFS.put("access_list_all", fs.getValue(topicAccessListAllKey));
            resultFS.put("access_list", fs.getValue(topicAccessListKey));

            String accessList = computeAccessList(project, resultFS);
            String userGroupAccessList = computeUserGroupAccessList(project, resultFS);
            String subTeamAccessList = computeSubteamAccessList(project, resultFS);

            resultFS.put("accessList", accessList);
            resultFS.put("userGroupAccessList", userGroupAccessList);
            resultFS.put("subTeamAccessList", subTeamAccessList);
        } else {
            resultFS.put("accessList", oldTopic.getAccessList());
            resultFS.put("userGroupAccessList", oldTopic.getUserGroupAccessList());
            resultFS.put("subTeamAccessList", oldTopic.getSubTeamAccessList());
        }

        for (int i = 0; i < sdas.size(); i++) {
            SdaDef sda = (SdaDef) sdas.get(i);

            int sdaRefNo = sda.getSdaRefNo();
            // Type 9 fields come as two parts, "_0" and "_1", copied only when the first is
            // present.
            if (sda.getSdaType() == 9) {
                String urlKey0 = String.format("sda%d_%d_0", new Object[]{sdaRefNo, topicKey});
                String urlKey1 = String.format("sda%d_%d_1", new Object[]{sdaRefNo, topicKey});
                if (fs.containsKey(urlKey0)) {
                    resultFS.put("sda" + sdaRefNo + "_0", fs.getValue(urlKey0));
                    resultFS.put("sda" + sdaRefNo + "_1", fs.getValue(urlKey1));
                }
            } else {
                // Other fields are copied only when posted, so absent ones are filled later from
                // the stored topic by validateUpdateTopic.
                String key = String.format("sda%d_%d", new Object[]{sdaRefNo, topicKey});
                if (fs.containsKey(key)) {
                    resultFS.put("sda" + sdaRefNo, fs.getValue(key));
                }
            }

        }

        for (int i = 0; i < udas.size(); i++) {
            UdaDef uda = (UdaDef) udas.get(i);

            int udaRefNo = uda.getUdaRefNo();
            if (uda.getUdaType() == 9) {
                String urlKey0 = String.format("uda%d_%d_0", new Object[]{udaRefNo, topicKey});
                String urlKey1 = String.format("uda%d_%d_1", new Object[]{udaRefNo, topicKey});
                if (fs.containsKey(urlKey0)) {
                    resultFS.put("uda" + udaRefNo + "_0", fs.getValue(urlKey0));
                    resultFS.put("uda" + udaRefNo + "_1", fs.getValue(urlKey1));
                }
            } else {
                String key = String.format("uda%d_%d", new Object[]{udaRefNo, topicKey});
                if (fs.containsKey(key)) {
                    resultFS.put("uda" + udaRefNo, fs.getValue(key));
                }
            }

        }

        return resultFS;
    }

    /**
     * Lets a supervisor outside the project team see a non-archived topic when any user of the
     * supervisor's organization, or of any extra directed organization, is in its access list.
     * Team members and non-supervisors always get false here.
     */
    @Override
    public boolean canShowTopicByLoginUserIsOrgSupervisor(ProjTeam projTeam, int companyKey, TopicBase topicBase, User loginUser)
            throws ServerException {
        if (topicBase.isArchived()) {
            return false;
        }
        // Both conditions are needed; a supervisor who is also a team member falls through to
        // false.
        if ((!projTeam.containsUser(loginUser.getUserKey())) && (loginUser.isOrgSupervisor())) {
            List usersList = this.userIF.loadUsersByOrgObjKey(companyKey, loginUser.getOrgKey());

            for (Iterator usersIterator = usersList.iterator(); usersIterator.hasNext();) {
                User companyUser = (User) usersIterator.next();
                if (topicBase.inAccessList(companyUser)) {
                    return true;
                }
            }

            List extDirectedOrgKeyList = CtuUtil.makeTokens(loginUser.getExtDirectedOrgList(), ",");

            for (String orgKeyStr : (List<String>) extDirectedOrgKeyList) {
                if (orgKeyStr.trim().length() > 0) {
                    int orgKey = -1;
                    try {
                        // An unparsable organization key stays -1 and is still passed to the
                        // loader.
                        orgKey = Integer.parseInt(orgKeyStr);
                    } catch (Exception ignored) {
                    }
                    List extUsersList = this.userIF.loadUsersByOrgObjKey(companyKey, orgKey);

                    for (Iterator extUsersIterator = extUsersList.iterator(); extUsersIterator.hasNext();) {
                        User companyUser = (User) extUsersIterator.next();
                        if (topicBase.inAccessList(companyUser)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public TopicBase getTopicByTopicObjKey(Project proj, int topicObjKey) {
        if (proj != null) {
            // Linear search of the project's in-memory topics; null when the project is null or
            // the key is absent.
            for (TopicBase tb : proj.getTopics()) {
                if (tb.getTopicObjKey() == topicObjKey) {
                    return tb;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isWorkPackageVisible(User loginUser, WorkPackage wp, boolean isTopicCheckAccessList, boolean isTaskCheckAccessList, boolean isShowArchivedTopic, boolean isShowArchivedTask,
            boolean isShowSubTask) {
        if (wp == null) {
            return false;
        }
        // Type 2 is a topic: shown when archived topics are requested or it is not archived, and
        // when access is not checked or a non-null user is in its list.
        if (wp.getWorkPackageType() == 2) {
            TopicBase topicBase = (TopicBase) wp;
            return ((isShowArchivedTopic) || (!topicBase.isArchived())) && ((!isTopicCheckAccessList) || ((loginUser != null) && (topicBase.inAccessList(loginUser))));
        }
        if ((wp.getWorkPackageType() == 3)) {
            TaskBase taskBase = (TaskBase) wp;
            // Type 3 is a task: subtasks only when requested, archived ones only when requested,
            // and the access list is checked only for tasks of UDA set 0.
            return ((isShowSubTask) || (!taskBase.isSubTask(isShowArchivedTask))) && ((isShowArchivedTask) || (!taskBase.isArchived())) && ((!isTaskCheckAccessList) || (taskBase.getUdaSet() != 0)
                    || ((loginUser != null) && (taskBase.inAccessList(loginUser))));
        }
        // Other work-package types are always shown.
        return true;
    }

    @Override
    public boolean isTreeNodeVisible(User loginUser, TreeNode treeNode, boolean isTopicCheckAccessList, boolean isTaskCheckAccessList, boolean isShowArchivedTopic, boolean isShowArchivedTask,
            boolean isShowSubTask) {
        if (treeNode == null) {
            return false;
        }
        return isWorkPackageVisible(loginUser, (WorkPackage) treeNode.getValue(), isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, isShowSubTask);
    }

    @Override
    public boolean isTreeNodeVisibleWithoutAccess(TreeNode treeNode, boolean isShowArchivedTopic, boolean isShowArchivedTask, boolean isShowSubTask) {
        // No user and no access checks: only the archive and subtask filters apply.
        return isTreeNodeVisible(null, treeNode, false, false, isShowArchivedTopic, isShowArchivedTask, isShowSubTask);
    }

    /**
     * Walks a project tree and collects work packages in pre-order, letting the callback decide
     * what is visited and what is added. A doc-holder request or project uses the document-holding
     * tree and counts as three-tier. The walk starts at the top level (startingPoint 0 or the
     * project), at the children of startingPoint, or, with containsSelf, at that node itself.
     */
    @Override
    public List<WorkPackage> getAllSpecWorkPackage(Project proj, boolean isProjDocHolder, int startingPoint, boolean containsSelf, SpecWorkPackageAuthCallBack specWpAuthCallBack) {
        List<WorkPackage> resultSpecWpList = new ArrayList();
        boolean isThreeTier = proj.getProjBase().isThreeTier();
        TreeRoot treeRoot = proj.getTreeRoot();
        if ((isProjDocHolder) || (proj.getProjBase().isDocHolder())) {
            isThreeTier = true;
            treeRoot = proj.getDocHoldingTreeRoot();
        }
        List<TreeNode> treeNodeList = null;
        // The project key means the whole tree, from root key 0.
        if ((startingPoint == 0) || (startingPoint == proj.getProjObjKey())) {
            treeNodeList = treeRoot.getList(0);
        } else if (!containsSelf) {
            treeNodeList = treeRoot.getList(startingPoint);
        } else {
            TreeNode startingNode = treeRoot.getTreeNode(startingPoint);
            if (startingNode != null) {
                treeNodeList = new ArrayList();
                treeNodeList.add(startingNode);
            }
        }
        // Without a callback, subtasks are included.
        boolean containsSubTask = (specWpAuthCallBack == null) || (specWpAuthCallBack.containsSubTask());
        Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
        if ((isThreeTier) && (containsSubTask)) {
            // Tasks are loaded once per call, grouped by parent key, for the walk to attach under
            // their nodes.
            taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
        }
        // A null list means containsSelf was requested for a key that is not a tree node; in a
        // three-tier walk it is then looked up as a task and added alone if the callback allows.
        if (treeNodeList == null) {
            if ((isThreeTier) && (containsSelf) && (containsSubTask)) {
                TaskBase childTaskBase = proj.getTaskByTaskObjKey(startingPoint);
                // With the callbacks built in this class a task that is not found gives false from
                // isWorkPackageVisible and is not added; without a callback, the look-up result is
                // added as it is.
                if ((specWpAuthCallBack == null) || ((specWpAuthCallBack.canIterate(childTaskBase)) && (specWpAuthCallBack.canAdd(childTaskBase, 1)))) {
                    resultSpecWpList.add(childTaskBase);
                }
            }
        } else {
            for (Iterator nodeIterator = treeNodeList.iterator(); nodeIterator.hasNext();) {
                TreeNode treeNode = (TreeNode) nodeIterator.next();
                // Each start node contributes its whole visible subtree to the same list.
                resultSpecWpList = getWorkPackageDescendingChain(resultSpecWpList, treeNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack);
            }
        }
        return resultSpecWpList;
    }

    /**
     * canIterate decides whether a node and its whole subtree are visited, canAdd whether a
     * visited item goes into the result at its tree level, and containsSubTask whether tasks from
     * the parent-key map are visited.
     */
    public static abstract interface SpecWorkPackageAuthCallBack {

        public abstract boolean canIterate(WorkPackage workPackage);

        public abstract boolean canAdd(WorkPackage workPackage, int level);

        public abstract boolean containsSubTask();
    }


	@Override
	public List<WorkPackage> getAllSpecWorkPackage(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask) throws ServerException {
		// Whole project, top nodes included.
		return getAllSpecWorkPackage(proj, user, isProjDocHolder, 0, isShowArchivedTopic, isShowArchivedTask, true, containsSubTask);
	}

	/**
	 * Managers bypass topic and task access checks; every visible item is added.
	 */
	@Override
	public List<WorkPackage> getAllSpecWorkPackage(final Project proj, final User user, final boolean isProjDocHolder, final int startingPoint, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSelf, final boolean containsSubTask) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int treeLevel) {
				return true;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, startingPoint, containsSelf, specWpAuthCallBack);
	}

	/**
	 * Adds only items exactly at treeLevel, while canIterate still lets the walk pass through
	 * shallower levels to reach them.
	 */
	@Override
	public List<WorkPackage> getSpecWorkPackageByTreeLevel(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask, final int treeLevel) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int thisTreeLevel) {
				// Example: treeLevel 2 returns the items whose level equals 2, including tasks
				// attached at their topic's level plus 1.
				return thisTreeLevel == treeLevel;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, 0, true, specWpAuthCallBack);
	}

	/**
	 * Adds every visible item down to limitedTreeLevel; deeper nodes are still walked but not
	 * added.
	 */
	@Override
	public List<WorkPackage> getSpecWorkPackageByLimitedTreeLevel(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask, final int limitedTreeLevel) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int thisTreeLevel) {
				return thisTreeLevel <= limitedTreeLevel;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, 0, true, specWpAuthCallBack);
	}

	/**
	 * Pre-order walk: the node, then its tasks from the parent-key map at treeLevel + 1, then each
	 * child node recursively. A node failing canIterate is skipped with its whole subtree. Only
	 * tree nodes are looked up in the map, so tasks added here are not expanded further. The
	 * passed list is filled and returned.
	 */
	@Override
	public List<WorkPackage> getWorkPackageDescendingChain(List<WorkPackage> resultSpecWpList, TreeNode treeNode, Map<Integer, List<TaskBase>> taskBaseMapByParentKey, boolean isThreeTier, SpecWorkPackageAuthCallBack specWpAuthCallBack) {
		if (treeNode == null) {
			return resultSpecWpList;
		}

		WorkPackage wp = (WorkPackage) treeNode.getValue();
		int treeLevel = treeNode.getTreeLevel();
		// A null node value ends the branch just like a rejected one.
		if (wp != null && (specWpAuthCallBack == null || specWpAuthCallBack.canIterate(wp))) {
			// Topic is a WorkPackage
			if (specWpAuthCallBack == null || specWpAuthCallBack.canAdd(wp, treeLevel)) {
				resultSpecWpList.add(wp);
			}
			boolean containsSubTask = specWpAuthCallBack == null || specWpAuthCallBack.containsSubTask();
			if (isThreeTier && containsSubTask && taskBaseMapByParentKey != null) {
				// Sub Task follows if the value is true
				List<TaskBase> childTaskBaseList = taskBaseMapByParentKey.get(wp.getWorkPackageKey());
				if (childTaskBaseList != null) {
					for (TaskBase childTaskBase : childTaskBaseList) {
						// Tasks are checked one by one; a hidden task does not hide its siblings.
						if (childTaskBase != null && (specWpAuthCallBack == null || specWpAuthCallBack.canIterate(childTaskBase)) && (specWpAuthCallBack == null || specWpAuthCallBack.canAdd(childTaskBase, treeLevel + 1))) {
							// TaskBase is a WorkPackage
							resultSpecWpList.add(childTaskBase);
						}
					}
				}
			}
			List<TreeNode> childNodeList = treeNode.getChildren();
			for (TreeNode childNode : childNodeList) {
				resultSpecWpList = getWorkPackageDescendingChain(resultSpecWpList, childNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack);
			}
			return resultSpecWpList;
		}

		return resultSpecWpList;
	}

	@Override
	public List<WorkPackage> getWorkPackageDescendingChain(Project proj, User user, boolean isProjDocHolder, int startingPoint, boolean isShowArchivedTopic, boolean isShowArchivedTask, boolean containsSelf, boolean containsSubTask) throws ServerException {
		// Same as getAllSpecWorkPackage with these arguments.
		return getAllSpecWorkPackage(proj, user, isProjDocHolder, startingPoint, isShowArchivedTopic, isShowArchivedTask, containsSelf, containsSubTask);
	}

	/**
	 * For each visible node of the tree, only at limitTreeLevel when that is positive, maps the
	 * node key to the pre-order list of the node and its visible descendants. Tasks are attached
	 * in three-tier projects, and doc-holder requests use the document-holding tree.
	 */
	@Override
	public Map<Integer, List<WorkPackage>> getWorkPackageDescendingChainMapByObjKey(final Project proj, final User user, final boolean isProjDocHolder, int limitTreeLevel, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSelf, final boolean containsSubTask) throws ServerException {
		Map<Integer, List<WorkPackage>> resultWpMap = new HashMap<Integer, List<WorkPackage>>();

		boolean isThreeTier = proj.getProjBase().isThreeTier();
		TreeRoot treeRoot = proj.getTreeRoot();

		// File Holding Project
		if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}

		List<TreeNode> treeNodeList = treeRoot.getAllNodesInOrder();

		// Get all TaskBases of the project
		Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
		if (isThreeTier) {
			taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
		}

		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int treeLevel) {
				return true;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};

		List<WorkPackage> childWpList;
		if (treeNodeList != null) {
			for (TreeNode treeNode : treeNodeList) {
				// A limit of 0 or below maps every level.
				if (limitTreeLevel <= 0 || limitTreeLevel == treeNode.getTreeLevel()) {
					// Visibility and access check of the node
					if (isTreeNodeVisible(user, treeNode, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask)) {
						childWpList = new ArrayList<WorkPackage>();
						// The list is put in the map before the trim below and is the same object,
						// so the map sees the removal.
						resultWpMap.put(treeNode.getNodeKey(), getWorkPackageDescendingChain(childWpList, treeNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack));
						// The node itself comes first in pre-order, so removing index 0 leaves
						// only descendants.
						if (!containsSelf && childWpList.size() > 0) {
							childWpList.remove(0);
						}
					}
				}
			}
		}

		return resultWpMap;
	}

	/**
	 * Maps node keys to depths relative to startingNode, which gets 0; without a starting node,
	 * absolute tree levels are used. Example: start at level 2 and a grandchild at level 4 maps to
	 * 2.
	 */
	@Override
	public Map<Integer, Integer> getTreeNodeLevelMap(TreeRoot treeRoot, TreeNode startingNode) {
		Map<Integer, Integer> layerMap = new HashMap<Integer, Integer>();

		if (treeRoot != null) {
			List<TreeNode> allChildTreeNodeList = new ArrayList<TreeNode>();
			int baseOrgNodeTreeLevel = 0;
			if (startingNode != null) {
				baseOrgNodeTreeLevel = startingNode.getTreeLevel();
				layerMap.put(startingNode.getNodeKey(), startingNode.getTreeLevel() - baseOrgNodeTreeLevel);
				// Collects every descendant of the start, not only its direct children.
				treeRoot.getAllChildren(allChildTreeNodeList, startingNode);
			} else {
				allChildTreeNodeList = treeRoot.getAllNodesInOrder();
			}

			for (TreeNode childTreeNode : allChildTreeNodeList) {
				// Null entries in the descendant list are skipped.
				if (childTreeNode == null) {
					continue;
				}
				layerMap.put(childTreeNode.getNodeKey(), childTreeNode.getTreeLevel() - baseOrgNodeTreeLevel);
			}
		}

		return layerMap;
	}

	/**
	 * Returns the work packages of the tree chain that getTreeNodeChain gives for startingPoint.
	 * In a three-tier project that is not a doc holder, a task key uses its parent's chain and
	 * puts the task last. The project itself, or key 0, gives an empty list.
	 */
	@Override
	public List<WorkPackage> getWorkPackageChain(final Project proj, final boolean isProjDocHolder, int startingPoint) {
		List<WorkPackage> resultWpList = new ArrayList<WorkPackage>();
		if (startingPoint == 0 || startingPoint == proj.getProjObjKey()) {
			return resultWpList;
		}

		boolean isThreeTier = proj.getProjBase().isThreeTier();
		boolean isDocBase = proj.getProjBase().isDocHolder();
		TreeRoot treeRoot = proj.getTreeRoot();
		// File Holding Project
		if (isProjDocHolder || isDocBase) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}
		WorkPackage extraWp = null;

		int nodeKey = startingPoint;
		if (isThreeTier) {
			// Document-holding trees hold no tasks here, so the task look-up is skipped for them.
			if (!isProjDocHolder && !isDocBase) {
				// Actually, we're going to start from the closest parent from this task, rather than using the task id.
				// If it is the task node, we're keeping that task object also.
				TaskBase extraTaskBase = proj.getTaskByTaskObjKey(startingPoint);
				if (extraTaskBase != null) {
					nodeKey = extraTaskBase.getParentObjKey();
					extraWp = extraTaskBase;
				}
			}
		}

		List<TreeNode> treeNodeChainList;
		try {
			// A key missing from the tree ends with no chain entries, leaving at most the task.
			treeNodeChainList = treeRoot.getTreeNodeChain(nodeKey);
			for (TreeNode treeNode : treeNodeChainList) {
				resultWpList.add((WorkPackage) treeNode.getValue());
			}
		} catch (Exception e) {//ignore
		}
		if (extraWp != null) {
			resultWpList.add(extraWp);
		}

		return resultWpList;
	}

	@Override
	public Map<Integer, List<WorkPackage>> getAllSpecWorkPackageChainMapByObjKey(final Project proj, final boolean isProjDocHolder, final boolean containsSelf) {
		Map<Integer, List<WorkPackage>> resultWpMap = new HashMap<Integer, List<WorkPackage>>();

		List<WorkPackage> allWpList = projectIF.getAllWorkPackages(proj, isProjDocHolder);
		for (WorkPackage wp : allWpList) {
			// Each work package maps to the chain ending at itself with containsSelf, or at its
			// parent without.
			resultWpMap.put(wp.getWorkPackageKey(), getWorkPackageChain(proj, isProjDocHolder, containsSelf ? wp.getWorkPackageKey() : wp.getWorkPackageParentKey()));
		}

		return resultWpMap;
	}

	/**
	 * Computes a weighted average bottom-up. A node with visible children or tasks gets sum(value
	 * times weight) over sum(weight), where a child without a value adds its weight but no value;
	 * a leaf keeps its own value from wpValueObjKeyMap. Example: children 50 with weight 2 and 80
	 * with weight 1 give (100 + 80) / 3 = 60.
	 */
	@Override
	public Map<Integer, Double> getWorkPackageValueWithWeightMapByObjKey(Map<Integer, Double> resultWpValueWithWeightObjKeyMap, TreeNode treeNode, boolean isThreeTier, Map<Integer, Double> wpValueObjKeyMap, Map<Integer, List<TaskBase>> taskBaseMapByParentKey) {
		if (treeNode == null || wpValueObjKeyMap == null) {
			return resultWpValueWithWeightObjKeyMap;
		}
		Double spWpValueWithWeight = wpValueObjKeyMap.get(treeNode.getNodeKey());

		List<TreeNode> childNodeList = treeNode.getChildren();
		// Tasks count as children only in three-tier trees and only when the map holds tasks for
		// this node.
		if (childNodeList.size() > 0 || isThreeTier && taskBaseMapByParentKey != null && taskBaseMapByParentKey.containsKey(treeNode.getNodeKey())) {
			double spWpValueTotal = 0;
			double spWpWeightTotal = 0;

			for (TreeNode childNode : childNodeList) {
				// Archived children are left out of both sums; subtasks pass this check.
				if (!isTreeNodeVisibleWithoutAccess(childNode, false, false, true)) {
					continue;
				}
				resultWpValueWithWeightObjKeyMap = getWorkPackageValueWithWeightMapByObjKey(resultWpValueWithWeightObjKeyMap, childNode, isThreeTier, wpValueObjKeyMap, taskBaseMapByParentKey);
				// Three-tier trees hold topics and two-tier trees tasks, so the weight is read
				// through the matching type.
				int childWeight = isThreeTier ? ((TopicBase) childNode.getValue()).getWeight() : ((TaskBase) childNode.getValue()).getWeight();
				Double childResultValue = null;
				if ((childResultValue = resultWpValueWithWeightObjKeyMap.get(childNode.getNodeKey())) != null) {
					spWpValueTotal += childResultValue * childWeight;
				}
				spWpWeightTotal += childWeight;
			}
			List<TaskBase> childTaskBaseList = null;
			if (isThreeTier && taskBaseMapByParentKey != null && (childTaskBaseList = taskBaseMapByParentKey.get(treeNode.getNodeKey())) != null) {
				for (TaskBase childTaskBase : childTaskBaseList) {
					// Archived tasks add neither value nor weight.
					if (childTaskBase.isArchived()) {
						continue;
					}
					double childWeight = childTaskBase.getWeight();
					Double childResultValue = null;
					if ((childResultValue = wpValueObjKeyMap.get(childTaskBase.getTaskObjKey())) != null) {
						spWpValueTotal += childResultValue * childWeight;
					}
					spWpWeightTotal += childWeight;
				}
			}
			// A zero total weight divides by 1 instead, so the node gets the weighted sum, which
			// is 0 when every weight is 0.
			if (spWpWeightTotal == 0) {
				spWpWeightTotal = 1.0D;
			}
			spWpValueWithWeight = spWpValueTotal / spWpWeightTotal;
		}

		// A leaf without a value of its own gets no entry.
		if (spWpValueWithWeight != null) {
			resultWpValueWithWeightObjKeyMap.put(treeNode.getNodeKey(), spWpValueWithWeight);
		}

		return resultWpValueWithWeightObjKeyMap;
	}

	@Override
	public Map<Integer, Double> getAllWorkPackageValueWithWeightMapByObjKey(Project proj, boolean isProjDocHolder, Map<Integer, Double> wpValueObjKeyMap) throws ServerException {
		Map<Integer, Double> resultWpValueWithWeightObjKeyMap = new HashMap<Integer, Double>();
		if (wpValueObjKeyMap == null) {
			return resultWpValueWithWeightObjKeyMap;
		}

		boolean isThreeTier = proj.getProjBase().isThreeTier();
		TreeRoot treeRoot = proj.getTreeRoot();

		// File Holding Project
		if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}

		// Get all TaskBases of the project
		Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
		if (isThreeTier) {
			taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
		}

		// Top-level nodes give the project value by the same rule used inside
		// getWorkPackageValueWithWeightMapByObjKey.
		List<TreeNode> treeNodeList = treeRoot.getList(0);

		double spWpValueTotal = 0;
		double spWpWeightTotal = 0;

		for (TreeNode treeNode : treeNodeList) {
			if (!isTreeNodeVisibleWithoutAccess(treeNode, false, false, true)) {
				continue;
			}
			resultWpValueWithWeightObjKeyMap = getWorkPackageValueWithWeightMapByObjKey(resultWpValueWithWeightObjKeyMap, treeNode, isThreeTier, wpValueObjKeyMap, taskBaseMapByParentKey);
			int childWeight = isThreeTier ? ((TopicBase) treeNode.getValue()).getWeight() : ((TaskBase) treeNode.getValue()).getWeight();
			Double childResultValue = null;
			if ((childResultValue = resultWpValueWithWeightObjKeyMap.get(treeNode.getNodeKey())) != null) {
				spWpValueTotal += childResultValue * childWeight;
			}
			spWpWeightTotal += childWeight;
		}

		if (spWpWeightTotal == 0) {
			spWpWeightTotal = 1.0D;
		}
		// The project's own average is stored under the project key next to the node values.
		resultWpValueWithWeightObjKeyMap.put(proj.getProjObjKey(), spWpValueTotal / spWpWeightTotal);

		return resultWpValueWithWeightObjKeyMap;
	}

	@Override
	public String getTopicSummary(CtuResourceBundle rb, boolean isProjDocHolder, TopicBase topicBase) {
		String ret = "";
		if (topicBase != null) {
			ret = topicBase.getTopicSummary();
			// A top-level topic in document-holding mode shows the localized label instead of its
			// summary.
			if (rb != null && isProjDocHolder && topicBase.getParentObjKey() == topicBase.getProjObjKey()) {
				ret = rb.getString("wm.label.project_doc_holder");
			}
		}

		return ret;
	}

	@Override
	public String getWorkPackageSummary(CtuResourceBundle rb, boolean isProjDocHolder, WorkPackage wp) {
		String ret = "";
		if (wp != null) {
			// 2: topic, 3: task
			if (wp.getWorkPackageType() == 2) {
				ret = getTopicSummary(rb, isProjDocHolder, (TopicBase) wp);
			} else if (wp.getWorkPackageType() == 3) {
				ret = taskIF.getTaskSummaryByIndexKey((TaskBase) wp);
			}
		}

		return ret;
	}

	@Override
	public Map<Integer, WorkPackage> getWorkPackageMapByObjKey(Collection<WorkPackage> wpList) {
		Map<Integer, WorkPackage> wpObjKeyMap = new HashMap<Integer, WorkPackage>();

		if (wpList != null) {
			for (WorkPackage wp : wpList) {
				if (wp != null) {
					// A later package with the same key replaces the earlier one.
					wpObjKeyMap.put(wp.getWorkPackageKey(), wp);
				}
			}
		}

		return wpObjKeyMap;
	}

	@Override
	public Map<Integer, List<WorkPackage>> getWorkPackageMapByParentObjKey(Collection<WorkPackage> wpList) {
		MultiValueMap wpParentKeyMap = new MultiValueMap();

		if (wpList != null) {
			for (WorkPackage wp : wpList) {
				if (wp != null) {
					// MultiValueMap collects every package under its parent key; the values are
					// the collections it creates, ArrayList by default.
					wpParentKeyMap.put(wp.getWorkPackageParentKey(), wp);
				}
			}
		}

		return wpParentKeyMap;
	}

	@Override
	public Map<Integer, TopicBase> getTopicBaseMapByObjKey(Collection<TopicBase> topicBaseList) {
		Map<Integer, TopicBase> topicBaseObjKeyMap = new HashMap<Integer, TopicBase>();

		if (topicBaseList != null) {
			for (TopicBase topicBase : topicBaseList) {
				if (topicBase != null) {
					topicBaseObjKeyMap.put(topicBase.getTopicObjKey(), topicBase);
				}
			}
		}

		return topicBaseObjKeyMap;
	}

	@Override
	public List<TopicBase> loadScheduleActivitiesByProject(Project proj, ScheduleDraft scheduleDraft) {
		// A non-current draft loads its own rows, the current one uses the project's in-memory
		// topics, and a missing project or draft gives an empty list.
		if (proj != null && scheduleDraft != null && !scheduleDraft.isCurrent()) {
			return loadScheduleActivitiesByProject(proj.getProjObjKey(), scheduleDraft.getDraftKey());
		} else if (proj != null && scheduleDraft != null) {
			return proj.getTopics();
		}
		return new ArrayList<TopicBase>();
	}

	@Override
	public List<TopicBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
		return TopicDao.loadScheduleActivitiesByProject(projObjKey, draftKey);
	}

	@Override
	public List<TopicBase> findTopicsByUserKeyAndProjObjKey(int companyKey, int userKey, String projObjKeys,
			CtuDate createdAtFrom, CtuDate createdAtTo, CtuDate modifiedAtFrom, CtuDate modifiedAtTo) {

		// The timestamp pattern depends on the database type.
		String formatDateString = this.taskReportIF.getTimeStampFormatString(this._app.getDbType());

		// WHERE 句の構築
		StringBuilder sql = new StringBuilder();
		sql.append(" AND t.topic_owner_key = ").append(userKey).append(" ");
		if (projObjKeys != null && projObjKeys.trim().length() > 0) {
			// IN 句には数値のキーのみを許可する
			for (String key : projObjKeys.split(",")) {
				// Each key is parsed only to reject non-numeric input with NumberFormatException;
				// the original text is appended afterwards.
				Integer.parseInt(key.trim());
			}
			sql.append(" AND t.proj_obj_key in (").append(projObjKeys).append(") ");
		}
		// Date bounds are inclusive whole days from 00:00:00 to 23:59:59, and an empty date leaves
		// its bound out, so all four dates must be non-null.
		if (!createdAtFrom.isEmpty()) {
			String time = createdAtFrom + " 00:00:00";
			sql.append(" AND t.created_at >= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!createdAtTo.isEmpty()) {
			String time = createdAtTo + " 23:59:59";
			sql.append(" AND t.created_at <= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!modifiedAtFrom.isEmpty()) {
			String time = modifiedAtFrom + " 00:00:00";
			sql.append(" AND t.last_modified_at >= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!modifiedAtTo.isEmpty()) {
			String time = modifiedAtTo + " 23:59:59";
			sql.append(" AND t.last_modified_at <= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}

		return this.findTopics(companyKey, sql.toString());
	}

	@Override
	public void getBatchChangeTopicOwnerDataList(Map<Integer, List<HandoverItem> > handoverData, Company company, int fromUserKey, User modifier, Map<Integer, String> logMap, List<String> updateList)
			throws ServerException {
		// Builds the pending owner changes and their log lines without writing anything;
		// batchChangeTopicOwner applies updateList afterwards.
		CtuResourceBundle rb = modifier.getResourceBundle();
		User u1 = this.userIF.getUserByUserKey(company, fromUserKey);
		for (int userKey : handoverData.keySet())
		{
			User u2 = this.userIF.getUserByUserKey(company, userKey);
			List<HandoverItem> dataList = handoverData.get(userKey);
			for (HandoverItem item : dataList) {
				int topicObjKey = item.getObjKey();
				// "topicObjKey,userKey" is the format batchChangeTopicOwner parses.
				updateList.add(topicObjKey+","+userKey);
				StringBuilder log = new StringBuilder();
				// A user not found shows as an empty name; every topic handed to the same user
				// gets the same line.
				LogUtil.makeChangeLog(log, rb.getString("wm.label.to_do_auth_p"), u1 == null ? "" : u1.getDisplayName(), u2 == null ? "" : u2.getDisplayName(), rb, true);
				// Keyed by topic, so a topic listed twice keeps the log of its last target.
				logMap.put(topicObjKey, log.toString());
			}
		}
	}

	@Override
	public Topic computeTopic(WebContext cont, VirtualSession vs, FormSetting fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		int topicKey = -1;
		Topic topic = null;
		// A key in the form wins over the cached project path, and objKey is preferred over
		// obj_key.
		if (fs.containsKey("objKey") || fs.containsKey("obj_key"))
		{
			topicKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
			// Keys that are missing or negative are rejected before any load.
			if (topicKey < 0) {
				throw new InvalidParameterServerException("missing topic key");
			}
			topic = this.getTopic(company, topicKey);
		}
		else
		{
			// Without a key, the current topic of the session's cached path is used, reloaded
			// through getTopic.
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, vs, false);
			if (pp != null && pp.getTopic() != null)
			{
				topic = this.getTopic(company, pp.getTopic().getTopicObjKey());
			}
		}
		// A deleted topic, or no topic on the path, is reported as an invalid key.
		if (topic == null) {
			throw new InvalidParameterServerException("invalid topic key");
		}
		return topic;
	}

	@Override
	public String computeOrgAccessList(FormSetting fs)
	{
		String accessAll = fs.getValue("access_list_all");
		// "Y" and "*" both mean unrestricted.
		if (accessAll.equals("Y") || accessAll.equals("*"))
		{
			return "*";
		}
		List<?> orgKeys = CtuUtil.makeTokens(fs.getValue("org_access_list"), ",");
		// Duplicates are removed through a HashSet, so order is not kept; keys are not checked
		// against the project.
		Set<Object> uniqueOrgKeys = new HashSet<Object>(orgKeys); // 重複を排除したリスト
		return CtuUtil.joinTokens(uniqueOrgKeys, ","); // カンマ区切りの文字列に変換
	}


    /**
     * 新增主題(Topic)
     */
    @Transactional
    @Override
    public int createTopic(User user, Company company, Project project, FormSetting fs, boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
        throws ValidationException, ServerException {
		// Every Throwable, including the ValidationException from the validation step, leaves
		// through rethrow$ unchanged.
		try {
			int topicObjKey = 0;
			Map topicDataMap = new HashMap<>();
			this.validateCreateTopic(topicDataMap, user, company, project, fs, false, ignoreUdaIsRequired,
					doAggregate, isDocHolder);
			// validateCreateTopic stored the number as text.
			int seqNo = Integer.parseInt((String) topicDataMap.get("seqNo"));
			String accessList = (String) topicDataMap.get("accessList");
			String userGroupAccessList = (String) topicDataMap.get("userGroupAccessList");
			String subTeamAccessList = (String) topicDataMap.get("subTeamAccessList");
			String orgAccessList = (String) topicDataMap.get("orgAccessList");
			String[] udaValues = (String[]) topicDataMap.get("udaValues");
			String isDocHolderFlag = (String) topicDataMap.get("isDocHolderFlag");

			// Passing 0 as topicObjKey makes pureCreateTopic generate the key.
			topicObjKey = this.pureCreateTopic(user, company, project, fs, 0, seqNo, accessList, userGroupAccessList,
					subTeamAccessList, orgAccessList, udaValues, isDocHolderFlag);

			// The follow-up receives the new topicObjKey plus the caller's doAggregate and
			// isDocHolder. The flag at index 5 is always false here.
			// The follow-up result is discarded. The method returns the key from the create step.
			this.logCreateTopic(user, company, project, fs, topicObjKey, false, doAggregate, isDocHolder);
			return topicObjKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    @Transactional
    @Override
    public void updateTopicIsConvection(User user, Company company, Project project, TopicBase oldTopic, boolean convection, FormSetting fs)
        throws ValidationException, ServerException {
		try {
			// Passes the same arguments the method received on, unchanged.
			this.updateTopic(user, company, project, oldTopic, convection, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * 更新主題(Topic)
     */
    @Transactional
    @Override
    public void updateTopic(User user, Company company, Project project, TopicBase oldTopic, FormSetting fs)
        throws ValidationException, ServerException {
		// Chain of the update overloads: this one passes doAggregate false;
		// updateTopicIsConvection passes its flag as doAggregate; the six-argument updateTopic
		// adds isDocHolder false; the seven-argument one derives ignoreStateCheck before the
		// nine-argument method does the work.
		try {
			// This overload has no doAggregate parameter, so false is passed for it.
			this.updateTopicIsConvection(user, company, project, oldTopic, false, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * 記錄主題(Topic)基本資料被修改的修改記錄
     *
     * @throws ServerException if some errors happen
     */
    @Transactional
    private void makeTopicDataModifiedLog(Company company, User user, Project project, TopicBase oldTopic, FormSetting fs, CtuResourceBundle rb, StringBuilder log, ProjUda projUda, String[] udaValues, String accessList, String userGroupAccessList, String subTeamAccessList, String summary, String desc, String containSubTopicFlag, int seqNo, String isArchivedFlag, User u1, User u2)
        throws ServerException {

		// Appends, in a fixed order, change lines for owner, parent key, sequence, archived flag,
		// summary, description, access lists, subtopic flag, knowledge types, milestone and UDAs.
		// Old values come from oldTopic, new ones from the arguments or the form.
		KnowledgeRoot kr = this.knowledgeIF.getKnowledgeRoot(company, user);

		// Requests made through the API name the acting user first.
		if(!fs.getValue("api_user_id").isEmpty()) {
			log.append(rb.getString("wm.label.doc_actual_modified_by")).append(":")
				.append(fs.getValue("api_user_id")).append('\n');
		}
		LogUtil.makeChangeLog(log, rb.getString("wm.label.to_do_auth_p"), u1 == null ? "" : u1.getDisplayName(),
				u2 == null ? "" : u2.getDisplayName(), rb, true);

		// Parent changes are logged as raw object keys, not names.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_parent"), oldTopic.getParentObjKey() + "",
				fs.getInt("parent_obj_key", oldTopic.getParentObjKey()) + "", rb, true);

		LogUtil.makeChangeLog(log, rb.getString("wm.label.sda_seq_no"), oldTopic.getSeqNo() + "", seqNo + "", rb, true);
		//归档状态记录
		LogUtil.makeChangeLog(log, rb.getString("wm.label.doc_is_archived"), oldTopic.getIsArchivedFlag(), isArchivedFlag, rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_summary"), oldTopic.getTopicSummary(), summary, rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_description"), oldTopic.getTopicDesc(), desc, rb, true);
		this.makeTopicAccessChangeLog(project, oldTopic, rb, log, accessList, userGroupAccessList, subTeamAccessList);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.set_subproject_question"), oldTopic.getContainSubTopicFlag(),
				containSubTopicFlag, rb, true);
		// Knowledge types are compared by name, with the form value normalized by
		// makeMultipleSelectionString.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.knowledge_type"),
				kr.getKnowledgesNameByKnowledgesKey(oldTopic.getKnowledgeTypes()),
				kr.getKnowledgesNameByKnowledgesKey(this.udaIF.makeMultipleSelectionString(
						fs.getValue("knowledges", oldTopic.getKnowledgeTypes()))),
				rb, true);
		// Milestone values are shown through the "boolean.Y" and "boolean.N" labels.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.milestone"),
				rb.getString("boolean." + (oldTopic.isMilestone() ? "Y" : "N")),
				rb.getString("boolean." + fs.getValue("is_milestone_flag", (oldTopic.isMilestone() ? "Y" : "N"))), rb, true);

		projUda.generateUDAChangeLog(log, oldTopic, 40, 20, projUda.getTopicUdaOrder(), udaValues,
				user.getResourceBundle(), project.getProjTeam());
	}

	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs)
			throws ValidationException, ServerException {
		try {
			// This overload takes no isDocHolder, so false fills that slot.
			this.updateTopic(user, company, project, oldTopic, doAggregate, fs, false);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @param isDocHolder whether the topic is docHolder
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs, final boolean isDocHolder)
			throws ValidationException, ServerException {
		try {
			// the last flag is set when task flow 1 is not enabled for the project
			boolean taskFlowDisabled = !project.getProjBase().isTaskFlowEnabled(1);
			// With task flow 1 disabled, state and owner checks in validateUpdateTopic are
			// skipped; required UDAs are always checked on this path.
			this.updateTopic(user, company, project, oldTopic, doAggregate, fs, isDocHolder, false, taskFlowDisabled);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	
	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @param isDocHolder whether the topic is docHolder
	 * @param ignoreUdaIsRequired ignore whether the udas are required or not
	 * @param ignoreStateCheck whether to ignore update state or not
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs, final boolean isDocHolder, final boolean ignoreUdaIsRequired, final boolean ignoreStateCheck)
			throws ValidationException, ServerException {
		try {
			// Filled by validateUpdateTopic with the values both write steps need.
			Map topicDataMap = new HashMap<>();
			this.validateUpdateTopic(topicDataMap, user, company, project, oldTopic, doAggregate, fs, false,
					isDocHolder, ignoreUdaIsRequired, ignoreStateCheck);
			// Stored as text by validateUpdateTopic.
			int seqNo = Integer.parseInt((String) topicDataMap.get("seqNo"));
			String accessList = (String) topicDataMap.get("accessList");
			String userGroupAccessList = (String) topicDataMap.get("userGroupAccessList");
			String subTeamAccessList = (String) topicDataMap.get("subTeamAccessList");
			String orgAccessList = (String) topicDataMap.get("orgAccessList");
			String[] udaValues = (String[]) topicDataMap.get("udaValues");

			// This first call must finish before the log call below is made. Both
			// calls use the same validated values.
			this.pureUpdateTopic(user, company, project, oldTopic, fs, seqNo, accessList, userGroupAccessList,
					subTeamAccessList, orgAccessList, udaValues);

			this.logUpdateTopic(user, company, project, oldTopic, fs, seqNo, accessList, userGroupAccessList,
					subTeamAccessList, orgAccessList, udaValues, false, doAggregate);
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	@Transactional @TransRetry
	void setOwnerByUDA (final Company company, final Project project, final int udaRefNO) throws ServerException
	{
		try {
			// For each topic of the project with a value in UDA udaRefNO, the formatted value is
			// taken as a user ID and that user becomes the owner; no cache entries are removed.
			ProjUda projUda = project.getProjUda();
			UdaDef udaDef = projUda.getUdaDef(udaRefNO);
			
			List<TopicBase> topicsList = this.getTopics(project.getProjObjKey());
			
			for (TopicBase topicBase : topicsList) {
				
				int ownerKey = 0;
				
				// Empty values leave the owner unchanged.
				if (topicBase.getUdaValue(udaRefNO) != null 
				 && !topicBase.getUdaValue(udaRefNO).equals("")) {
				
					User user = this.userIF.getUserByUserID(company
						  , udaDef.formatUda(topicBase.getUdaValue(udaRefNO)));
					
					ownerKey = user.getUserKey();
				}
				
				// Only a positive key updates the owner.
				if (ownerKey > 0) {
					this.setOwnerByUDA(topicBase.getTopicObjKey(), ownerKey);
				}
			}
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}


	/**
	 * resequence the order of all the child of the given task
	 * @param parentObjKey the parent key
	 */
	@Override
	@Transactional @TransRetry
	public void resequenceTopics(int parentObjKey, boolean isAcrossProjDoc) {
		// Renumbers the children of parentObjKey from 1 in the order the DAO returns them; e.g.
		// keys [12, 7, 9] get 1, 2 and 3. Document-holding topics are included only with
		// isAcrossProjDoc; otherwise getTopicObjKeysExceptantDocHolder gives the list. Callers
		// drop the affected cache entries.
		List result;
		if (isAcrossProjDoc) {
			result = this.TopicDao.getTopicObjKeys(parentObjKey);
		} else {
			result = this.TopicDao.getTopicObjKeysExceptantDocHolder(parentObjKey);
		}
		int i = 1;
		for (Iterator itrt = result.iterator(); itrt.hasNext();) {
			this.TopicDao.updateTopicSeqNo((Integer) itrt.next(), i++);
		}
	}

	/**
	 * Update the topic count of the project.
	 * @param companyKey the company key
	 * @param projObjKey the project object key
	 */
	@Transactional @TransRetry
	private void updateTopicCount(int companyKey, int projObjKey, boolean setArch, boolean isArch, boolean isNewTopic) {

        // Read-modify-write of the project's usage counts: a new topic adds one active; archiving
        // moves one from active to inactive; unarchiving moves it back; anything else changes
        // nothing. Example: 5 active and 2 inactive become 4 and 3 on archiving.
        Usage usage = this.UsageDao.loadProjUsage(companyKey, projObjKey);
        int act = usage.getActiveTopicCount();
        int inact = usage.getInactiveTopicCount();

        if(isNewTopic){
            act++;
        }else {
            // Archiving an already archived topic changes nothing.
            if (setArch && !isArch) {
                act--;
                inact++;
            } else if (!setArch && isArch) {
                act++;
                inact--;
            }
        }

        this.UsageDao.updateTopicCount(companyKey, projObjKey, act, inact);
		// The project object holds these counts, so its cache entry is dropped.
		this.objIF.removeCachedObject(companyKey, projObjKey);

	}

  /**
   * Applies a posted order to the children of the current node. seq_no and topicKeyList are
   * parallel comma lists, as built by prepareForTopicOrder. Numbers are validated and sorted, only
   * keys that are children of the node are renumbered 1..n, and then the topics, the current topic
   * and the project are dropped from the cache.
   */
  @Override
  @Transactional
  @TransRetry
  public void defineTopicsSequence(Company company, User user, Project project, FormSetting fs, ProjectPath projPath) throws ValidationException {
		try {
			ValidationException ve = new ValidationException();
			
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			TreeRoot treeRoot = project.getTreeRoot();
			CtuResourceBundle rb = user.getResourceBundle();
			List<String> archivedList = new ArrayList<String>();
			Set<Integer> nodeTopicKeys = new HashSet<Integer>();
			List topics;
			
			// At project level the children are the top-level topics under root 0.
			if (projPath.getObjKey() == projPath.getProjObjKey())
				topics = treeRoot.getList(0);
			else
				topics = treeRoot.getList(projPath.getTopic().getTopicObjKey());

			// collect the seq nos of archived topics
			for (Iterator itrt = topics.iterator(); itrt.hasNext();) {
				// Keys of the node's children; posted keys outside this set are ignored.
				TopicBase tb = (TopicBase) ((TreeNode) itrt.next()).getValue();
				nodeTopicKeys.add(tb.getTopicObjKey());
				if (tb.isArchived()) {
					archivedList.add("" + tb.getSeqNo());
				}
			}

			Map sortMap = new TreeMap();// save the sorted form input Id
			String zero = "0000000";// for order number
			
			List topicKeyList = CtuUtil.makeTokens(fs.getValue("topicKeyList"), ",");
			List formSeqNoList  = CtuUtil.makeTokens(fs.getValue("seq_no"), ",");
			int maxLength = 0;
			
			if (formSeqNoList.size() > 0) {
				for (Iterator itrt = formSeqNoList.iterator(); itrt.hasNext();) {
					String seqNo = (String) itrt.next();
					if(maxLength == 0){
						maxLength = seqNo.length();
					} else {
						if(maxLength < seqNo.length()){
							maxLength = seqNo.length();
						}
					}
				}
				
				int voidRepeatNumber = 0;
				for (int i = 0; i < formSeqNoList.size(); i++) {
					//put the form seq_no into fs to make a validation.
					String seqNo = (String)formSeqNoList.get(i);
					// Each number is put into the form as "seqNo<i>" so validatePositiveInteger
					// can check it; all errors are collected before throwing.
					fs.put("seqNo"+i, seqNo);
					BasicValidation.validatePositiveInteger(fs, "seqNo"+i, rb
							.getString("wm.label.uda_seq_no"), false, true, ve, true,
							"msg.validation.no_value",
							"msg.validation.value_must_be_positive",
							"msg.validation.value_must_be_int");
					
					// topicKeyList needs at least as many entries as formSeqNoList.
					String topicKey = (String)topicKeyList.get(i);				
					
					int len = seqNo.length();
					// Zero-padding to seven digits makes the TreeMap's string order follow numeric
					// order; e.g. "12" becomes "0000012". Longer numbers are not padded.
					String resultStr = (len >= 7) ? "" : zero.substring(0, 7 - len);
					seqNo = resultStr + seqNo;				
					
					// equal seq nos get a suffix so that both are kept
					if (sortMap.containsKey(seqNo)) {
						// A repeat gets a counter suffix, which sorts after the plain key and
						// before the next number; e.g. a second "0000003" becomes "00000030",
						// between "0000003" and "0000004".
						sortMap.put(seqNo + (voidRepeatNumber), topicKey);
						voidRepeatNumber++;
					} else {
						sortMap.put(seqNo, topicKey);
					}				
				}			
			}
			
			if(ve.hasMessage()){
				throw ve;
			}
			
			List<Integer> sortedTopicKeys = new ArrayList<Integer>();
			for (Iterator itrt = sortMap.values().iterator(); itrt.hasNext();) {
				// Values come out in key order; keys that are not children are dropped.
				int topicObjKey = Integer.parseInt((String) itrt.next());
				if (nodeTopicKeys.contains(topicObjKey)) {
					sortedTopicKeys.add(topicObjKey);
				}
			}

			int seqNo = 1;
			for (Integer topicObjKey : sortedTopicKeys) {
				// Renumbering is dense from 1 whatever numbers were posted; e.g. 10, 20, 20 give
				// 1, 2, 3.
				this.TopicDao.updateTopicSeqNo(topicObjKey, seqNo++);
			}

			for (Integer topicObjKey : sortedTopicKeys) {
				this.objIF.removeCachedObject(companyKey, topicObjKey);
			}

			// The current topic holds the child list, so its entry is dropped when it is not the
			// project.
			if (projPath.getObjKey() != projPath.getProjObjKey())
				this.objIF.removeCachedObject(companyKey, projPath.getObjKey());

			this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}


  /**
   * Moves the listed topics under targetKey. It picks the tree and checks the target and every
   * move key; then, in a synchronized block, it appends each topic to the target's children, logs
   * the parent change, updates flags and sequences of old parents and target, and refreshes
   * completion. After the block it rebuilds search indexes, drops cache and resource data, and
   * refreshes aggregated UDAs.
   */
  @Override
  @Transactional
  @TransRetry
  public void moveTopic(User user, Company company, ProjectPath pp, int targetKey, Topic moveKeysParentTopic, String moveKeys) throws ValidationException, ServerException {
    try {
    int companyKey = company.getCompanyKey();
    Project project = pp.getProject();
    CtuResourceBundle rb = user.getResourceBundle();
    TreeRoot treeRoot = null;

    // A cross-project document-holding path, or a target found in the document-holding tree, moves
    // within that tree; otherwise the regular tree is used.
    if ( pp.isCrossProjDocHolder()
        || (project.getDocHoldingTreeRoot().getTreeNode(targetKey) != null)
       ) {
      // If the move destination is a document retention project wide section
      treeRoot = project.getDocHoldingTreeRoot();
    } else {
      treeRoot = project.getTreeRoot();
    }

    List moveKeyList = CtuUtil.makeTokens(moveKeys, ",");

    TreeNode targetNode = null;
    // The project is the tree root, stored under key 0.
    if ( targetKey == pp.getProjObjKey() ) {
      // If target is a project, it is a root of the tree
      targetNode = treeRoot.getTreeNode(0);
    } else {
      targetNode = treeRoot.getTreeNode(targetKey);
    }

    if (targetNode == null) {
      throw new InvalidParameterServerException("invalid key:" + targetKey);
    }

    // validate new parent key or not
    try {
      // A key missing from the tree, or one for which targetNode.isDescendent returns true,
      // rejects the move; every failure here, parse errors included, becomes
      // InvalidParameterServerException.
      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        int moveKey = Integer.parseInt((String) iter.next());
        TreeNode moveNode = treeRoot.getTreeNode(moveKey);
        if (moveNode == null || targetNode.isDescendent(moveNode.getNodeKey())) {
          throw new Exception();
        }
      }
    } catch (Exception e) {
      throw new InvalidParameterServerException("invalid key:" + targetKey);
    }

    // Moving topics to their current parent changes nothing.
    if (moveKeysParentTopic != null) {
      // Nothing to do when the target is the current parent
      if (moveKeysParentTopic.getTopicObjKey() == targetKey) {
        return;
      }
    }
  
    for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
      String tmpKeyStr = (String) iter.next();

      try {
        int tmpKey = Integer.parseInt(tmpKeyStr);
        // Every key must be a topic of this project; a parse error or unknown key throws before
        // anything is written.
        if (!project.hasTopic(tmpKey)) {
          throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
        }
      } catch (Exception e) {
        logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
        throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
      }
    }
      // Serializes moves, creates and updates that lock this same service instance within one
      // process.
      synchronized ( this ) {

      // Groups the moved nodes by their parent topic; when getTopic returns null for the parent
      // key the node is not grouped.
      Map childMapGroupByParentKey = new HashMap();

      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        int childObjKey = Integer.parseInt((String) iter.next());
        TreeNode node = treeRoot.getTreeNode(childObjKey);
        Topic topic = this.getTopic(company, node.getParentNodeKey());
        if (topic == null) {
          continue;
        }
        int topicKey = topic.getTopicObjKey();

        if (childMapGroupByParentKey.containsKey(topicKey)) {
          List childList = (List) childMapGroupByParentKey.get(topicKey);
          childList.add(node);
        } else {
          List childList = new ArrayList();
          childList.add(node);
          childMapGroupByParentKey.put(topicKey, childList);
        }
      }

      int topicObjKey = 0;
      int topicParentKey = 0;
      // The project's in-memory topics still hold pre-move parent keys, which the loop reads for
      // logging.
      List topics = project.getTopics();
      TopicBase aTopicBase = null;
      Set refreshPercentCompletionObjKeySet= new HashSet();

      // Moved topics are appended after the target's current children in list order; e.g. 3
      // children and two moved topics give 4 and 5.
      int newSeqNo = targetNode.getChildrenSize() + 1;
      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        topicObjKey = Integer.parseInt((String) iter.next());
        Topic originalParentTopic = null;
        TreeNode node = treeRoot.getTreeNode(topicObjKey);

        // A topic directly under the project has no parent topic to update.
        if (node.getParentNodeKey() != pp.getProjObjKey()) {
          originalParentTopic = this.getTopic(company, node.getParentNodeKey());
        }

        this.TopicDao.moveTopic(topicObjKey, targetKey, newSeqNo );
        newSeqNo++;

        topicParentKey = 0;

        StringBuilder log = new StringBuilder();
        // The old parent comes from the in-memory list, which the DAO move above does not change;
        // it is also queued for a completion refresh.
        for (Iterator iter2 = topics.iterator(); iter2.hasNext(); ) {
          aTopicBase = (TopicBase) iter2.next();
          if (aTopicBase.getTopicObjKey() == topicObjKey) {
            topicParentKey = aTopicBase.getParentObjKey();
            refreshPercentCompletionObjKeySet.add(topicParentKey);
            break;
          }
        }
        LogUtil.makeChangeLog(log, rb.getString("wm.label.select_topic"),
            project.getParentName(topicParentKey),
            project.getParentName(targetKey), rb, true);
        if (log.length() > 0) {
          this.ModLogDao.createModLog(companyKey, topicObjKey, user.getUserKey(), log.toString());
        }

        if (originalParentTopic != null) {
          if (originalParentTopic.getTopicObjKey() != topicObjKey) {
            // Compares the old parent's subtopic count with the number of its children moved in
            // this request.
            if (originalParentTopic.getSubtopics().size() == ((List) childMapGroupByParentKey.get(originalParentTopic.getTopicObjKey())).size()) {
              // If there are no other subtopics, clear its topic flags
              this.TopicDao.clearHasTopicAndContainTopicsFlag(originalParentTopic.getTopicObjKey());
            } else {
              // Update the original parent through the retry aspect
              int parentKey = originalParentTopic.getTopicObjKey();
              boolean docHolder = project.getProjBase().isDocHolder();
              this.resequenceTopics(parentKey, docHolder);
            }

          } else {
            // The parent topic itself is being moved

            TreeNode parentTreeNode = treeRoot.getTreeNode(originalParentTopic.getTopicBase().getParentObjKey());
            if (parentTreeNode != null && parentTreeNode.getChildrenSize() == 1) {
              // If there are no other subtopics, clear its topic flags
              this.TopicDao.clearHasTopicAndContainTopicsFlag(originalParentTopic.getTopicBase().getParentObjKey());
            }

            int parentObjKey = originalParentTopic.getTopicBase().getParentObjKey();
            boolean docHolder = project.getProjBase().isDocHolder();
            this.resequenceTopics(parentObjKey, docHolder);
          }
        }

      }

      // After the loop topicObjKey holds the last moved key, which this comparison uses.
      if (moveKeysParentTopic != null) {
        if (moveKeysParentTopic.getTopicObjKey() != topicObjKey) {
          if (moveKeysParentTopic.getSubtopics().size() == moveKeyList.size()) {
            this.TopicDao.clearHasTopicAndContainTopicsFlag(moveKeysParentTopic.getTopicObjKey());
          } else {
            int parentKey = moveKeysParentTopic.getTopicObjKey();
            boolean docHolder = project.getProjBase().isDocHolder();
            this.resequenceTopics(parentKey, docHolder);
          }

        } else {
          // The parent topic itself is being moved

          TreeNode parentTreeNode = treeRoot.getTreeNode(moveKeysParentTopic.getTopicBase().getParentObjKey());
          if (parentTreeNode != null && parentTreeNode.getChildrenSize() == 1) {
            // If there are no other subtopics, clear its topic flags
            this.TopicDao.clearHasTopicAndContainTopicsFlag(moveKeysParentTopic.getTopicBase().getParentObjKey());
          }
          
          int parentObjKey = moveKeysParentTopic.getTopicBase().getParentObjKey();
          boolean docHolder = project.getProjBase().isDocHolder();
          this.resequenceTopics(parentObjKey, docHolder);

        }
      }

      // At project level the top-level topics are renumbered as well.
      if (pp.getObjKey() == pp.getProjObjKey() ) {
        int projObjKey = pp.getProjObjKey();
        boolean docHolder = project.getProjBase().isDocHolder();
        this.resequenceTopics(projObjKey, docHolder);
      }

      if (targetKey != pp.getProjObjKey()) {
        // The target gains the has-topic flag; its contain flag follows whether any active child
        // remains.
        this.TopicDao.setHasTopicFlag(targetKey);
        boolean hasValidTopic = this.TopicDao.countActiveTopicByParent( companyKey, pp.getProjObjKey(), targetKey) > 0;
                                
        if (hasValidTopic) {
          this.TopicDao. setContainTopicsFlag( targetKey );
        } else {
          this.TopicDao.clearContainTopicsFlag(targetKey);
        }
      }

      // Completion is refreshed for every old parent and for the target; the project key uses the
      // project-wide refresh.
      refreshPercentCompletionObjKeySet.add(targetKey);

      for (Iterator itr = refreshPercentCompletionObjKeySet.iterator(); itr.hasNext();) {
          int objKey = (Integer)itr.next();
        if ( objKey == pp.getProjObjKey() ) {
          this.ganttIF.refreshPercentCompletionInPeriod4Project(company, pp.getProject().getProjBase());
        } else {
          this.ganttIF.refreshPercentCompletionInPeriod4Topic(company, pp.getProject().getProjBase(), objKey);
        }
      }

      }

    // Runs after the synchronized block; the modified date is today for every moved topic.
    CtuDate _mDate = new CtuDate();
    _mDate.setToToday();
    // rebuild the search index
    for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
      int topicObjKey = Integer.parseInt((String) iter.next());

      TreeNode topicNode = treeRoot.getTreeNode( topicObjKey );
      // Node values are the in-memory topics from before the move.
      TopicBase topicBase = (TopicBase)topicNode.getValue();

      this.removeCachedTopic(companyKey, topicObjKey);

      CtuDate _cDate = null;
      try {
        // The creation date is read in the company's time zone, falling back to today when that
        // fails.
        _cDate = new CtuDate(topicBase.getCreatedAt(), company.getTimeZone());
      } catch (Exception ignore) {
        _cDate = new CtuDate();
        _cDate.setToToday();
      }
      this.searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_TOPIC, topicBase,
          _cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());

      // Drop cached resource estimates of the moved topic
      if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
        this.resourceIF.removeResourceEstimateCache(companyKey, topicObjKey);
      }
    } // end for
    // The project holds the tree, so its cache entry is dropped after every move.
    this.objIF.removeCachedObject(companyKey, project.getProjObjKey());

    if ( company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
      this.resourceIF.removeResourceEstimateCache(companyKey, targetKey);

      this.resourceIF.removeResourceEstimateCache(companyKey, pp.getProjObjKey());
    }

    // When the path is not on a task, the parent topic's entry is dropped, or that topic's own
    // parent when the first moved key is the parent topic itself.
    if( pp.getTask() == null && moveKeysParentTopic != null )
    {
    	
	    	int nowTopicKey = 0;
	    	
	    	// get the first moved topic key
	    	if( moveKeyList.size() > 0 )
	    	{
	    		nowTopicKey = Integer.parseInt( (String)moveKeyList.get(0) );
	    	}
	
	    	// check if the moved topic is the parent itself or not
	    	if( moveKeysParentTopic.getTopicBase().getTopicObjKey() == nowTopicKey )
	    	{
	    		// remove the cache of the parent of the parent topic
	    		this.objIF.removeCachedObject(companyKey, moveKeysParentTopic.getTopicBase().getParentObjKey() );
	    	}
	    	else
	    	{
	    		// remove the cache of the parent topic
	    		this.objIF.removeCachedObject(companyKey, moveKeysParentTopic.getTopicBase().getTopicObjKey() );
	    	}
    }


    // The target's entry is dropped unless it is the project, whose entry is already gone;
    // aggregated UDAs of set 1 are then refreshed for the whole project.
    if (targetKey != project.getProjObjKey()) {
      this.objIF.removeCachedObject(companyKey, targetKey);
    }

    // Update a project total aggregate data
    new AggregateUda().refreshAllAggregatedUda(this.projectIF, company, user, project.getProjObjKey(), 1);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Override
  @Transactional
  @TransRetry
  public void moveTopic(User user, Company company, ProjectPath pp, FormSetting fs) throws ServerException, ValidationException {
    try {
      // A missing target gives -1, which moveTopic rejects when it is not a tree node.
      int targetKey = fs.getInt("target_key", -1);
      String moveKeys = fs.getValue("topicmove");
      Topic moveKeysParentTopic = null;
      // Outside document-holding moves the old parent is the path's topic; otherwise the path's
      // document-holding topic.
      if( !pp.isCrossProjDocHolder() && pp.getProject().getDocHoldingTreeRoot().getTreeNode(targetKey) == null ){
        moveKeysParentTopic = pp.getTopic();
      }
      else{
        moveKeysParentTopic = pp.getDocHoldingTopic();
      }
      // Call moveTopic with all six arguments
      this.moveTopic(user, company, pp, targetKey, moveKeysParentTopic, moveKeys);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }



    /**
     * Set topics as archived by given array of topic keys.
     */
    @Transactional
    public void setTopicsArchived(User user, Company company, Project project, FormSetting fs) {
        // Archives the listed topics: validates every key first, then archives each row, logs it
        // and updates counts, clears the contain flag of parents left without active subtopics,
        // drops caches, resource data and to-dos, updates Gantt statistics and fires triggers with
        // the pre-archive topic as old value.
        try {
            int companyKey = company.getCompanyKey();
            int projObjKey = project.getProjObjKey();
            int companyKey1 = companyKey;
            String docHolder = fs.getValue("isDocHolder");
            TreeRoot treeRoot = null;
            // "Y" uses the document-holding tree for node look-ups.
            if (docHolder.equals("Y")) {
                treeRoot = project.getDocHoldingTreeRoot();
            } else {
                treeRoot = project.getTreeRoot();
            }
            List topicList = CtuUtil.makeTokens(fs.getValue("topicmove"), ",");
            Set affectParentObjKeys = new HashSet();
            // check the string to make sure they are
            // string of numbers and can be turned into integer.
            Iterator iter = topicList.iterator();
            int tmpKey = 0;
            while (iter.hasNext()) {
                String tmpKeyStr = (String) iter.next();
                try {
                    // A non-numeric or unknown key stops the request before any row is archived.
                    tmpKey = Integer.parseInt(tmpKeyStr);
                    if (!project.hasTopic(tmpKey)) {
                        throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
                    }
                    TreeNode treeNode = treeRoot.getTreeNode(tmpKey);
                    TopicBase topicBase = (TopicBase) treeNode.getValue();
                    affectParentObjKeys.add(topicBase.getParentObjKey());
                } catch (java.lang.NumberFormatException e) {
                    logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
                    throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
                }
            }
            CtuResourceBundle rb = user.getResourceBundle();
            List oldTopicBaseList = new ArrayList();
            String isArchivedFlag = "Y";
            iter = topicList.iterator();
            int tmpTopicObjKey = 0;
            StringBuilder log = null;

            int userKey = 0;
            // Work done on behalf of another user is logged under create_by_user_key, with 100
            // when that value is missing.
            if (!fs.getValue("create_by_user_id").equals("")) {
                userKey = fs.getInt("create_by_user_key", 100);
            } else {
                userKey = user.getUserKey();
            }

            while (iter.hasNext()) {
                tmpTopicObjKey = Integer.parseInt((String) iter.next());
                // assemble log message
                log = new StringBuilder();
                // The row is archived before the node value is read; the node value is the
                // in-memory topic from before, so it serves as the old topic.
                TopicDao.archiveTopic(tmpTopicObjKey);
                if (!fs.getValue("api_user_id").isEmpty()) {
                    String api_key = rb.getString("wm.label.doc_actual_modified_by");
                    log.append(api_key).append(":").append(fs.getValue("api_user_id")).append('\n');
                }
                String action = rb.getString("wm.label.doc_is_archived");
                LogUtil.makeChangeLog(log, action, "N", isArchivedFlag, rb, true);
                TreeNode treeNode = treeRoot.getTreeNode(tmpTopicObjKey);
                TopicBase topicBase = (TopicBase) treeNode.getValue();
                oldTopicBaseList.add(topicBase);
                //update topic count
                boolean isArch = topicBase.isArchived();
                boolean isNewTopic = false;
                boolean setArch = true;
                updateTopicCount(companyKey1, projObjKey, setArch, isArch, isNewTopic);
                if (log.length() > 0) {
                    ModLogDao.createModLog(companyKey1, tmpTopicObjKey, userKey, log.toString());
                }
            }
            Iterator parentIter = affectParentObjKeys.iterator();
            while (parentIter.hasNext()) {
                Integer integer = (Integer) parentIter.next();
                int affectParentKey = integer.intValue();
                // Parents with no active subtopics left lose the contain flag; the has-topic flag
                // is kept.
                int activeSubCount1 = TopicDao.countActiveTopicByParent(
                        company.getCompanyKey(), project.getProjObjKey(), affectParentKey);
                boolean hasActiveTopics = activeSubCount1 > 0;
                if (!hasActiveTopics) {
                    TopicDao.clearContainTopicsFlag(affectParentKey);
                }
            }
            // remove obj caches of each topic key
            try {
                // A failure in this cleanup is logged and ends it for the remaining keys; the
                // archiving is already done.
                iter = topicList.iterator();
                while (iter.hasNext()) {
                    int topicObjKey = Integer.parseInt((String) iter.next());
                    objIF.removeCachedObject(companyKey1, topicObjKey);

                    // Resource data is released only for regular topics in projects with the
                    // resource module enabled.
                    if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled() && !docHolder.equals("Y")) {
                        // remove cached time phased data on the current task
                        resourceIF.removeResourceEstimateCache(companyKey1, topicObjKey);
                        //remove the corresponding ResourceUsage by topicObjKey
                        resourceIF.releaseResourceUsagesByTopic(company, topicObjKey);
                        //update all time phased cache data whose parent has the key of current toipcobjkey
                        resourceIF.removeResourceEstimateCache(company, project, topicObjKey);
                    }
                    //clear related todo
                    int to_do_type = 6;
                    // Open to-dos of the topic are removed.
                    List toDoslist = taskFlowIF.loadToDoForObjKey(project.getProjObjKey(), topicObjKey);
                    taskFlowIF.deleteToDo(project.getProjObjKey(), to_do_type, topicObjKey, 2, companyKey1, toDoslist);
                }

            } catch (Exception ex) {
                logger.warn("removeResourceEstimateCache Exception:" + ex);
            }

            if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
                resourceIF.removeResourceEstimateCache(companyKey1, project.getProjObjKey());
                resourceIF.removeAllCachedResourceUsageSummaryData();
            }

            parentIter = affectParentObjKeys.iterator();
            while (parentIter.hasNext()) {
                Integer integer = (Integer) parentIter.next();
                int affectParentKey = integer.intValue();
                //remove cache
                objIF.removeCachedObject(companyKey1, affectParentKey);
            }

            // Gantt statistics of each archived topic are updated.
            if (project.getProjBase().isGanttEnabled()) {
                int topicObjKey;
                Iterator iterator = topicList.iterator();
                while (iterator.hasNext()) {
                    // update the statistics
                    topicObjKey = Integer.parseInt((String) iterator.next());
                    statisticsIF.updateTaskTraceToStastisticsByTopic(company, project, topicObjKey,
                            true, false);
                }
            }

            // execute trigger program if appropriate for each topic
            Iterator itx = oldTopicBaseList.iterator();
            while (itx.hasNext()) {
                logger.debug("search for applicable triggers");
                TopicBase oldTopicBase = (TopicBase) itx.next();
                // Each trigger check compares the fresh row with the pre-archive topic.
                TopicBase newTopicBase = getTopicBase(companyKey, oldTopicBase.getTopicObjKey());
                triggerIF.passTriggers(newTopicBase, oldTopicBase, companyKey, project, user);
            }
            //remove cache
            objIF.removeCachedObject(companyKey1, project.getProjObjKey());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }

    }

    // generate a new TopicBase instance with given info
    @Transactional
    public TopicBase genNewTopicBaseByCopy(Company company, User user,
                                               Project project, TopicBase oldTopicBase, int targetTopicKey,
                                               boolean hasTopic, boolean hasTask, int seqNo,
                                               boolean onlyCopyNecessaryValue) {

        // Builds an in-memory copy of oldTopicBase under targetTopicKey with a new key; nothing is
        // written, pureCopyTopic inserts it. Access lists reset to "*", the description is blank,
        // and schedule figures and progress are copied. With onlyCopyNecessaryValue the owner,
        // optional UDAs and knowledge types are cleared; otherwise owner, UDAs and knowledge types
        // are copied.
        int userKey = user.getUserKey();
        String userId = user.getUserID();
        String userName = user.getUserName();
        int projObjKey = project.getProjObjKey();
        ProjUda projUda = project.getProjUda();
        List udaList = projUda.getTopicUdaOrder();
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        float percentCompletion = oldTopicBase.getPercentCompletion();
        String[] udaArray = oldTopicBase.getUdaArray();
        // Edits go to the clone, not to the array oldTopicBase returned.
        String[] tmpUdaArray = (String[]) udaArray.clone();
        String knowledgeType = oldTopicBase.getKnowledgeTypes();
        // for everything being copied, keep the value
        int topicOwnerKey = 0;
        if (onlyCopyNecessaryValue) {
            topicOwnerKey = 0;
            //reset the value of uda
            Iterator iterator = udaList.iterator();
            while (iterator.hasNext()) {
                UdaDef udaDef = (UdaDef) iterator.next();
                boolean isRequired = udaDef.isRequired();
                if (!isRequired) {
                    // Required UDAs keep the copied value; optional ones are blanked at their
                    // zero-based slot.
                    tmpUdaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaDef.getRefNo())] = "";
                }
            }

            //set knowledge type to empty
            knowledgeType = "";
        } else {
            topicOwnerKey = oldTopicBase.getTopicOwnerKey();
            //leave progress same
            //copy uda values
            Iterator iterator = udaList.iterator();
            while (iterator.hasNext()) {
                UdaDef udaDef = (UdaDef) iterator.next();
                tmpUdaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaDef.getRefNo())] = oldTopicBase.getUdaValue(udaDef.getRefNo());
            }

            //leave knowledge type same
            knowledgeType = oldTopicBase.getKnowledgeTypes();
        }

        String hasTaskFlag = hasTask ? "Y" : "N";
        // The new key is generated when the copy is built, before any row is inserted, so
        // copyDataUnderTopic can map old keys to new ones first.
        String hasTopicFlag = hasTopic ? "Y" : "N";

        // generate a topic object key for the new topic object
        int topicObjKey = genKey.genKey("obj_key");

        // generate the new topic table info
        return new TopicBase(topicObjKey, projObjKey,
                targetTopicKey, 0, "", "",
                topicOwnerKey, "", "", 0, "", "",
                0, 0, null, "",
                seqNo, null, null,
                userKey, userId, userName, "N",
                oldTopicBase.getTopicSummary(), "",
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                "N", hasTopicFlag, hasTaskFlag, "N",
                "N", "N",
                "N", "N", "N", oldTopicBase.getContainSubTopicFlag(), "N", "N",
                0, 0, 0, 0, 0, 0,
                percentCompletion, oldTopicBase.getEarlyStart(), oldTopicBase.getEarlyFinish(),
                oldTopicBase.getLateStart(), oldTopicBase.getLateFinish(),
                oldTopicBase.getActualStart(), oldTopicBase.getActualFinish(), oldTopicBase.getEstimatedFinish(),
                oldTopicBase.getRemainingDuration(), oldTopicBase.getOriginalDuration(), oldTopicBase.getActualDuration(), oldTopicBase.getDurationAtCompletion(),
                oldTopicBase.getBaselineDuration(), oldTopicBase.getTotalFloat(), oldTopicBase.getStartDateVariance(), oldTopicBase.getFinishDateVariance(),
                tmpUdaArray[0], tmpUdaArray[1], tmpUdaArray[2], tmpUdaArray[3], tmpUdaArray[4],
                tmpUdaArray[5], tmpUdaArray[6], tmpUdaArray[7], tmpUdaArray[8], tmpUdaArray[9],
                tmpUdaArray[10], tmpUdaArray[11], tmpUdaArray[12],
                tmpUdaArray[13], tmpUdaArray[14], tmpUdaArray[15],
                tmpUdaArray[16], tmpUdaArray[17], tmpUdaArray[18],
                tmpUdaArray[19], tmpUdaArray[20], tmpUdaArray[21],
                tmpUdaArray[22], tmpUdaArray[23], tmpUdaArray[24],
                tmpUdaArray[25], tmpUdaArray[26], tmpUdaArray[27],
                tmpUdaArray[28], tmpUdaArray[29], tmpUdaArray[30],
                tmpUdaArray[31], tmpUdaArray[32], tmpUdaArray[33],
                tmpUdaArray[34], tmpUdaArray[35], tmpUdaArray[36],
                tmpUdaArray[37], tmpUdaArray[38], tmpUdaArray[39],
                knowledgeType,
                oldTopicBase.isMilestone() ? "Y" : "N" //MSPROJECT
                , oldTopicBase.getDocSecurityPolicyKey(), oldTopicBase.getDocSecurityPolicyName());

    }

    // insert a copy of the given task under its parent
    @Transactional
    public void pureCopyTask(Company company, TaskBase oldTaskBase, int parentType) {
        // parent type defaults to topic
        if (parentType == 0) {
            // 0 means the default parent type, 2.
            parentType = 2;
        }
        // Inserts the task built by genNewTaskBaseByCopy, whose key is already new, then marks the
        // parent as holding tasks.
        int projObjKey = oldTaskBase.getProjObjKey();
        int companyKey = company.getCompanyKey();
        int udaSet = oldTaskBase.getUdaSet();
        int taskObjKey = oldTaskBase.getTaskObjKey();
        int parentObjKey = oldTaskBase.getParentObjKey();
        int processKey = oldTaskBase.getProcessKey();
        int stateKey = oldTaskBase.getStateKey();
        int taskOwnerKey = oldTaskBase.getTaskOwnerKey();
        String taskId = oldTaskBase.getTaskId();
        String taskDesc = oldTaskBase.getTaskDesc();
        String accessList = oldTaskBase.getAccessList();
        String userGroupAccessList = oldTaskBase.getUserGroupAccessList();
        String subTeamAccessList = oldTaskBase.getSubTeamAccessList();
        String orgAccessList = oldTaskBase.getOrgAccessList();
        int sdaSet = oldTaskBase.getSdaSet();
        int createdBy = oldTaskBase.getCreatedBy();
        String[] sdaArray = oldTaskBase.getSdaArray();
        String[] udaArray = oldTaskBase.getUdaArray();
        String knowledgeType = oldTaskBase.getKnowledgeTypes();
        String isMilestoneFlag = oldTaskBase.getIsMilestoneFlag();
        String lockedColumnsRefNumbers = oldTaskBase.getLockedColumnsRefNumbers();

        //record the relations
        ObjectDao.createObjRef(companyKey, taskObjKey, 3);

        //add the new task under the project process tree
        int percentageEstMethod = oldTaskBase.getPercentageEstMethod();
        int weight = oldTaskBase.getNormalWeight();
        int absWeight = oldTaskBase.getAbsWeight();
        // Tasks of a UDA set other than 0 get 999999; set 0 tasks go after the highest sibling
        // number, e.g. a maximum of 6 gives 7.
        int seqNo = 999999;
        // tasks with uda set 0 are placed after the last sibling under the parent
        if (udaSet == 0) {
            seqNo = TaskDao.getTasksMaxSeqNoByParentObjKey(projObjKey, parentObjKey, udaSet) + 1;
        }
        // An empty description is stored as a single space; the value after isMilestoneFlag is the
        // key plus MSPROJ_UNIQUE_ID_BIAS.
        TaskDao.createTask(taskObjKey, companyKey, projObjKey, parentObjKey, seqNo,
                processKey, stateKey, taskOwnerKey, createdBy, taskId, (taskDesc.equals("") ? " " : taskDesc),
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                udaSet, sdaSet, percentageEstMethod, weight, absWeight,
                sdaArray[0], sdaArray[1], sdaArray[2], sdaArray[3], sdaArray[4],
                sdaArray[5], sdaArray[6], sdaArray[7], sdaArray[8], sdaArray[9],
                sdaArray[10], sdaArray[11], sdaArray[12], sdaArray[13], sdaArray[14],
                sdaArray[15], sdaArray[16], sdaArray[17], sdaArray[18], sdaArray[19],
                udaArray[0], udaArray[1], udaArray[2], udaArray[3], udaArray[4],
                udaArray[5], udaArray[6], udaArray[7], udaArray[8], udaArray[9],
                udaArray[10], udaArray[11], udaArray[12], udaArray[13], udaArray[14],
                udaArray[15], udaArray[16], udaArray[17], udaArray[18], udaArray[19],
                udaArray[20], udaArray[21], udaArray[22], udaArray[23], udaArray[24],
                udaArray[25], udaArray[26], udaArray[27], udaArray[28], udaArray[29],
                udaArray[30], udaArray[31], udaArray[32], udaArray[33], udaArray[34],
                udaArray[35], udaArray[36], udaArray[37], udaArray[38], udaArray[39],
                knowledgeType, isMilestoneFlag
                , taskObjKey + AppConstants.MSPROJ_UNIQUE_ID_BIAS,
                "N"
                , lockedColumnsRefNumbers);

        // update parent topic contain task flag
        taskIF.updateHasTaskFlag(companyKey, parentObjKey, parentType, udaSet, true);
    }

    @Transactional
    public void pureCopyTopic(Company company, TopicBase oldTopicBase) {

        // Inserts the topic built by genNewTopicBaseByCopy with its sequence and parent as given,
        // then marks the parent as holding topics.
        int projObjKey = oldTopicBase.getProjObjKey();
        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopicBase.getTopicObjKey();
        int parentObjKey = oldTopicBase.getParentObjKey();
        int processKey = oldTopicBase.getProcessKey();
        int stateKey = oldTopicBase.getStateKey();
        int topicOwnerKey = oldTopicBase.getTopicOwnerKey();
        int seqNo = oldTopicBase.getSeqNo();
        int createdBy = oldTopicBase.getCreatedBy();
        String topicSummary = oldTopicBase.getTopicSummary();
        String topicDesc = oldTopicBase.getTopicDesc();
        String accessList = oldTopicBase.getAccessList();
        String userGroupAccessList = oldTopicBase.getUserGroupAccessList();
        String subTeamAccessList = oldTopicBase.getSubTeamAccessList();
        String orgAccessList = oldTopicBase.getOrgAccessList();
        String containSubTopicFlag = oldTopicBase.getContainSubTopicFlag();
        String isDocHolderFlag = oldTopicBase.getIsDocHolderFlag();
        String[] udaArray = oldTopicBase.getUdaArray();
        String knowledgeType = oldTopicBase.getKnowledgeTypes();
        String isMilestoneFlag = oldTopicBase.getIsMilestoneFlag();
        int docSecurityPolicyKey = oldTopicBase.getDocSecurityPolicyKey();

        //record the object tree
        ObjectDao.createObjRef(companyKey, topicObjKey, 2);

        //add the new topic under the project document tree
        TopicDao.createTopic(topicObjKey, companyKey, projObjKey, parentObjKey, processKey,
                stateKey, topicOwnerKey, seqNo, createdBy, topicSummary, topicDesc,
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                containSubTopicFlag, isDocHolderFlag,
                udaArray[0], udaArray[1], udaArray[2], udaArray[3], udaArray[4],
                udaArray[5], udaArray[6], udaArray[7], udaArray[8], udaArray[9],
                udaArray[10], udaArray[11], udaArray[12], udaArray[13],
                udaArray[14], udaArray[15], udaArray[16], udaArray[17],
                udaArray[18], udaArray[19], udaArray[20], udaArray[21],
                udaArray[22], udaArray[23], udaArray[24], udaArray[25],
                udaArray[26], udaArray[27], udaArray[28], udaArray[29],
                udaArray[30], udaArray[31], udaArray[32], udaArray[33],
                udaArray[34], udaArray[35], udaArray[36], udaArray[37],
                udaArray[38], udaArray[39], knowledgeType, isMilestoneFlag,
                docSecurityPolicyKey);
        //update the new topic's parent
        TopicDao.setHasTopicAndContainTopicsFlag(parentObjKey);

    }



    /**
     * 添加一条复制Topic的日志
     *
     * @param isDocHolder 为true时记录目标主题已更新、未选中的任务已归档
     */
    @Transactional
    private void logCopyTopic(Company company, Project project, TopicBase topicBase, boolean isDocHolder)
            throws ServerException {
        try {
            final int comKey = company.getCompanyKey();
            final int projNo = topicBase.getProjObjKey();
            topicBase.getKnowledgeTypes();
            final boolean thirdFlag = true;
            final boolean secondFlag = false;
            final boolean firstFlag = false;

            // Counts the copy as a new active topic.
            this.updateTopicCount(comKey, projNo, firstFlag, secondFlag, thirdFlag);

            final CtuDate cDate = new CtuDate();
            cDate.setToToday();
            // Document-holding copies go into the directory index and others into the topic index,
            // with today as both dates.
            if (isDocHolder) {
                this.searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_DIR, topicBase,cDate.getYYYYMMDD(),cDate.getYYYYMMDD());
            } else {
                this.searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_TOPIC, topicBase,cDate.getYYYYMMDD(),cDate.getYYYYMMDD());
            }
            //fire event
            if (this._app.isTriggerEnabled() && project.getProjBase().isTriggerEnabled()) {
                // Triggers run as for a creation, with no old topic.
                this.triggerIF.passTriggers(topicBase, null, comKey, project);
            }

        } catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }


    /**
     * 把主题下挂的文件复制到新的父对象下
     */
    @Transactional
    private void copyRequiredFileUnderCopyTopic(Doc oldDoc, Company company, User currUser, int newParentObjKey, ProjectPath pp, boolean onlyCopyNecessaryValue, FormSetting fs) throws ServerException, ValidationException {
        try {
            //get doc uda order
            final Project proj = pp.getProject();
            final ProjUda projUda = proj.getProjUda();
            final List docUdaList = projUda.getTaskUdaOrder(5);

            //generate values
            final int newObjKey = this.genKey.genKey("obj_key");
            // Creates an empty required document under the new parent: same summary, author, note
            // and attribute values, no content or file, size 0, unrestricted access, marked to be
            // filled.
            final int rootObjKey = oldDoc.getRootObjKey();
            final int folderObjKey = 0; //no folder under copied topic
            final int stateKey = 0;
            final int processKey = 0;
            final int size = 0;
            final int toBeFilled = 1;

            final String summary = oldDoc.getDocSummary();
            final int author = oldDoc.getAuthor();
            final String note = oldDoc.getNote();
            final String originalFileName = "";
            final String appShortData = "";
            final String content = "";
            final String isRequired = "Y";
            final String knowledgeType = "";
            final String serialNumber = "";
            final String accessList = "*";
            final String userGroupAccessList = "*";
            final String subteamAccessList = "*";
            final String orgAccessList = "*";
            final String uploadedFlag = "Y";
            final int docVersionDefKey = 0;
            final String currVersion = "";
            final String prevVersion = "";
            final int confidentialKey = 0;
            // The sda array is handed to createSimpleDoc as obtained from oldDoc; the uda array is a copy.
            final String[] sda = oldDoc.getSdaArray();
            // Only the UDA array is cloned, because only it is edited below.
            final String[] uda = oldDoc.getUdaArray().clone();
            final String verifiedAt = "";
            final int docSecurityPolicyKey = 0;
            final String externalWorkflowProcessId = "";

            //clear the values of optional udas
            if (onlyCopyNecessaryValue) {
                // With onlyCopyNecessaryValue, optional document UDAs are blanked; required ones
                // keep their values.
                UdaDef udaDef;
                for (final Iterator it = docUdaList.iterator(); it.hasNext();) {
                    udaDef = (UdaDef) it.next();
                    if (!udaDef.isRequired()) {
                        uda[ProjUda.udaLevelRefNo_2_SeqBasedOnZero( udaDef.getUdaRefNo() )] = "";
                    }
                }
            }

            //create doc
            this.docIF.createSimpleDoc(currUser, company, newObjKey, rootObjKey, newParentObjKey, folderObjKey, stateKey, processKey, 2, 0, size, toBeFilled
                    , summary, originalFileName, appShortData, content, isRequired
                    , pp
                    , knowledgeType, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList
                    , uploadedFlag
                    , docVersionDefKey, currVersion, prevVersion, confidentialKey, sda, uda, false, false, verifiedAt, externalWorkflowProcessId, docSecurityPolicyKey, fs, author, note, "N");
        } catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }


	/**
	 * Copies the content of the source topic under the target. For a topic with subtopics it walks
	 * all descendants, building new topics with mapped parents, their tasks and the list of
	 * required documents; otherwise it copies the source's tasks directly. Topics are inserted
	 * first, then tasks, then both are logged and indexed; placeholder documents come last,
	 * followed by cache removal.
	 */
	@Override
	@Transactional
	public void copyDataUnderTopic(Company company, ProjectPath pp, User user,
			int sourceTopicKey, int targetTopicKey,
			boolean containsArchived, boolean onlyZeroUdaSetTask, FormSetting fs) throws ServerException, ValidationException {

		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		Topic sourceTopic = getTopic(company, sourceTopicKey);
		TopicBase sourceBase = null;
		List topicBaseList = new ArrayList();
		List taskBaseList = new ArrayList();
		HashMap oldKeyToNewKeyMap = new HashMap();
		List oldRequiredFileList = new ArrayList();
		Iterator it = null;

		// A missing source topic is rejected before anything is built.
		if (sourceTopic == null) {
			logger.warn("sourceTopicKey:" + sourceTopicKey);
			throw new InvalidParameterServerException("invalid source topic key");
		} else {
			sourceBase = sourceTopic.getTopicBase();
		}

		if (sourceBase.canContainSubTopics()) {
			TreeNode sourceTopicNode = treeRoot.getTreeNode(sourceBase.getTopicObjKey());
			// Next child number per new parent; the first child of each gets 1.
			HashMap nowSeqNoUnderTopicMap = new HashMap(); // to keep track of each topic object's next count(sequence number) for its child object.
			List allArchivedKeyList = new ArrayList();
			List topicNodeList = new ArrayList();
			// The walk relies on parents coming before children, so parent keys are mapped and
			// archive marks propagated first.
			treeRoot.getAllChildren(topicNodeList, sourceTopicNode);
			for (it = topicNodeList.iterator(); it.hasNext();) {
				TreeNode copyTopicNode = (TreeNode) it.next();
				TopicBase copyTopicBase = (TopicBase) copyTopicNode.getValue();

				if (copyTopicBase.isArchived()) {
					// if archived then add topic's obj key to allArchivedKeyList
					allArchivedKeyList.add("" + copyTopicBase.getTopicObjKey());
				} else {
					// A topic under an archived topic is marked too, so a skipped parent never has
					// a copied child without a mapping.
					if (allArchivedKeyList.contains("" + copyTopicBase.getParentObjKey())) {
						allArchivedKeyList.add("" + copyTopicBase.getTopicObjKey());
					}
				}

				// if user selected to copy archived objects, then always copy topic, task, doc.
				// but if not, then skip archived topics and topics whose parent is archived.
				if (!containsArchived && allArchivedKeyList.contains("" + copyTopicBase.getTopicObjKey()))
					continue;

				int parentObjKey = 0;
				int seqNo = 0;
				// Direct children of the source go under the target; deeper ones under the copy of
				// their parent.
				if (copyTopicBase.getParentObjKey() == sourceBase.getTopicObjKey()) {
					parentObjKey = targetTopicKey;
				} else {
					parentObjKey = Integer.parseInt((String) oldKeyToNewKeyMap.get("" + copyTopicBase.getParentObjKey()));
				}

				if (nowSeqNoUnderTopicMap.containsKey("" + parentObjKey)) {
					seqNo = Integer.parseInt((String) nowSeqNoUnderTopicMap.get("" + parentObjKey)) + 1;
					nowSeqNoUnderTopicMap.put("" + parentObjKey, "" + seqNo);
				} else {
					seqNo = 1;
					nowSeqNoUnderTopicMap.put("" + parentObjKey, "" + seqNo);
				}

				// Copies start with no has-topic or has-task flag; pureCopyTopic and pureCopyTask
				// set the parents' flags when rows are inserted.
				TopicBase newTopicBase = genNewTopicBaseByCopy(company, user, project, copyTopicBase, parentObjKey, false,
						false, seqNo, false);

				// Maps old keys to new ones for topics and tasks, so children and documents find
				// their new parent.
				oldKeyToNewKeyMap.put("" + copyTopicBase.getTopicObjKey(), "" + newTopicBase.getTopicObjKey());
				topicBaseList.add(newTopicBase);

				if (copyTopicBase.hasDoc()) {
					Topic copyTopic = getTopic(company, copyTopicBase.getTopicObjKey());
					if (copyTopic != null && copyTopic.getDocs() != null) {
						for (Iterator dit = copyTopic.getDocs().iterator(); dit.hasNext();) {
							Doc copyDoc = (Doc) dit.next();
							// Only non-archived required documents are copied as placeholders.
							if (copyDoc.isRequiredFile() && !copyDoc.isArchived()) {
								oldRequiredFileList.add(copyDoc);
							}
						}
					}
				}

				if (copyTopicBase.hasTask()) {
					Topic copyTopic = getTopic(company, copyTopicBase.getTopicObjKey());
					List taskList = null;
					// On the first pass the iterator is null, so the list is fetched and the pass
					// continues; each later pass copies one task.
					for (Iterator ite = null; ite == null || ite.hasNext();) {
						if (ite == null) {
							// if true, then copy only part which is not defined in UDA
							if (onlyZeroUdaSetTask)
								taskList = copyTopic.getTasks(); // copy the tasks under current topic which udaset is zero
							else // copy all tasks under current topic.
								taskList = taskIF.getAllTasksByTopic(copyTopic);

							ite = taskList.iterator();
							continue;
						}

						TaskBase copyTaskBase = (TaskBase) ite.next();

						// if user selected to copy archived objects, then always copy topic, task, doc.
						// but if not, then skip archived tasks.
						if (!containsArchived && copyTaskBase.isArchived()) {
							continue;
						} else {
							// New tasks go under the new topic.
							TaskBase newTaskBase = genNewTaskBaseByCopy(company, user, project, copyTaskBase, newTopicBase.getTopicObjKey());
							taskBaseList.add(newTaskBase);
							oldKeyToNewKeyMap.put("" + copyTaskBase.getTaskObjKey(), "" + newTaskBase.getTaskObjKey());

							if (copyTaskBase.hasDoc()) {
								List copyDocs = docIF.getDocsByParentKey(company, copyTaskBase.getTaskObjKey());
								if (copyDocs != null) {
									for (Iterator dit = copyDocs.iterator(); dit.hasNext();) {
										Doc copyDoc = (Doc) dit.next();
										if (copyDoc.isRequiredFile() && !copyDoc.isArchived()) {
											oldRequiredFileList.add(copyDoc);
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			List taskList = null;
			// Same null-iterator pattern for a task-holding source.
			for (it = null; it == null || it.hasNext();) {
				if (it == null) {
					// if true, then copy only part which is not defined in UDA
					if (onlyZeroUdaSetTask)
						taskList = taskIF.loadTasksByParent(sourceTopic.getTopicObjKey(), 0);
					else // copy all tasks under current topic.
						taskList = taskIF.loadTasksByParent(sourceTopic.getTopicObjKey());
					it = taskList.iterator();
					continue;
				}

				TaskBase copyTaskBase = (TaskBase) it.next();

				// if user selected to copy archived objects, then always copy topic, task, doc.
				// but if not, then skip archived tasks.
				if (!containsArchived && copyTaskBase.isArchived()) {
					continue;
				} else {
					TaskBase newTaskBase = genNewTaskBaseByCopy(company, user, project, copyTaskBase, targetTopicKey);
					taskBaseList.add(newTaskBase);
					oldKeyToNewKeyMap.put("" + copyTaskBase.getTaskObjKey(), "" + newTaskBase.getTaskObjKey());

					if (copyTaskBase.hasDoc()) {
						List copyDocs = docIF.getDocsByParentKey(company, copyTaskBase.getTaskObjKey());
						if (copyDocs != null) {
							for (Iterator dit = copyDocs.iterator(); dit.hasNext();) {
								Doc copyDoc = (Doc) dit.next();
								if (copyDoc.isRequiredFile() && !copyDoc.isArchived()) {
									oldRequiredFileList.add(copyDoc);
								}
							}
						}
					}
				}
			}
		}

		// All topics are inserted before any task, so every task's parent row exists.
		for (it = topicBaseList.iterator(); it.hasNext();) {
			TopicBase topicBase = (TopicBase) it.next();
			pureCopyTopic(company, topicBase);
		}
		for (it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			pureCopyTask(company, taskBase, 0);
		}

		for (it = topicBaseList.iterator(); it.hasNext();) {
			TopicBase topicBase = (TopicBase) it.next();
			logCopyTopic(company, project, topicBase, false);
		}

		CtuDate today = new CtuDate();
		today.setToToday();

		for (it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			// Each copied task is logged as a creation under its new parent.
			taskIF.logCreateTask(user, company, project, taskBase.getParentObjKey(), taskBase.getParentObjKey(), 2,
					taskBase.getUdaSet(), taskBase.getSdaSet(), fs, taskBase.getTaskObjKey(), taskBase.getTaskId(), false);

			TaskBase newTaskBase = taskIF.getTaskBase(company.getCompanyKey(), taskBase.getTaskObjKey());

			// The process action runs on the stored task, read back after logging.
			this.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskBase, null, -1, -1);

			// The index uses task_desc and knowledges from the request form, not values of the
			// copied task.
			searchIF.createSearchIndex(company, project.getProjObjKey(), newTaskBase.getParentObjKey(), 2,
					newTaskBase.getTaskObjKey(), newTaskBase.getUdaSet(), 3, taskIF.getTaskSummaryByIndexKey(taskBase), fs.getValue("task_desc"),
					false, taskBase.getSearchIndexData(), user.getUserKey(), today.getYYYYMMDD(), today.getYYYYMMDD(),
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), "N");
		}

		for (it = oldRequiredFileList.iterator(); it.hasNext();) {
			Doc oldDoc = (Doc) it.next();
			// The document's old parent must be a copied topic or task; documents were collected
			// only from those.
			int newParentObjKey = Integer.parseInt((String) oldKeyToNewKeyMap.get("" + oldDoc.getParentObjKey()));
			copyRequiredFileUnderCopyTopic(oldDoc, company, user, newParentObjKey, pp, true, fs);
		}

		// Target and project entries are dropped so the copied content is reloaded.
		objIF.removeCachedObject(company.getCompanyKey(), targetTopicKey);
		objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public int pureCreateTopic(User user, Company company, Project project, FormSetting fs, int topicObjKey, int seqNo, String accessList,
			String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues, String isDocHolderFlag)
			throws ServerException, ValidationException {
		// Inside a synchronized block it creates the object reference and topic row, initializes
		// the weight, sets parent flags and adds to project counts; then it reads the row back,
		// creates process instances when a process was chosen and runs the process action. Returns
		// the key, generated when 0 was passed.
		int companyKey = company.getCompanyKey();
		int projObjKey = project.getProjObjKey();
		int parentObjKey = fs.getInt("parent_obj_key", projObjKey);
		String summary = fs.getValue("topic_summary");
		String desc = fs.getValue("topic_desc");
		String containSubTopicFlag = fs.getValue("contain_subtopic_flag", "N");
		// is_milestone_flag : 리소스 계획이 가능한 토픽인지 여부
		// is_milestone_flag = "Y" 리소스 계획 가능
		// is_milestone_flag = "N" 리소스 계획 불가
		String isMilestoneFlag = fs.getValue("is_milestone_flag", "N");
		// Any value other than "Y" or "N" is stored as "N".
		if (!isMilestoneFlag.equals("N") && !isMilestoneFlag.equals("Y")) {
			isMilestoneFlag = "N";
		}

		// -999 marks a topic without a process
		int processKey = fs.getInt("process_key", -999);
		int stateKey = fs.getInt("state_key", 0);
		int topicOwnerKey = fs.getInt("topic_owner_key", 0);
		int docSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
		int userKey;
		// 사용자 아이디를 관리자로 생성할 경우 등록은 관리자로 하되 담당자를 해당 유저로 변경
		if (!fs.getValue("create_by_user_id").equals("")) {
			// Rows created on behalf of another user record create_by_user_key, with 100 when
			// missing.
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = user.getUserKey();
		}

		// default constructing this topicBase.
		synchronized (this) {
			// A caller-supplied key is used as it is.
			if (topicObjKey == 0) {
				topicObjKey = genKey.genKey("obj_key");
			}

			ObjectDao.createObjRef(companyKey, topicObjKey, 2);

			// Passes 0 where pureCopyTopic passes the state key; the chosen state is used only to
			// pick the state instance below.
			TopicDao.createTopic(topicObjKey, companyKey, projObjKey, parentObjKey, processKey, 0, topicOwnerKey, seqNo,
					userKey, summary, desc, accessList, userGroupAccessList, subTeamAccessList, orgAccessList, containSubTopicFlag,
					isDocHolderFlag, udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6],
					udaValues[7], udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14],
					udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19], udaValues[20], udaValues[21], udaValues[22],
					udaValues[23], udaValues[24], udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29], udaValues[30],
					udaValues[31], udaValues[32], udaValues[33], udaValues[34], udaValues[35], udaValues[36], udaValues[37], udaValues[38],
					udaValues[39],
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isMilestoneFlag, docSecurityPolicyKey);

			TopicDao.updateTopicWeight(topicObjKey, 0, -999);
			// some preparation if the parent obj is a topic

			TopicDao.setHasTopicAndContainTopicsFlag(parentObjKey);
			// Counts the topic as a new active one.
			updateTopicCount(companyKey, projObjKey, false, false, true);
		}
		// Read back after the block so process creation sees the stored row.
		TopicBase base = getTopicBase(companyKey, topicObjKey);

		int pInstanceKey = 0;
		Integer sInstanceKey = 0;
		if (processKey != -999) {
			Map instanceMap = new HashMap();
			pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, base, instanceMap, user.getUserKey());
			// Maps the chosen state key to its new state instance; an unknown state gives 0.
			sInstanceKey = (Integer) instanceMap.get(stateKey);
			if (sInstanceKey == null)
				sInstanceKey = 0;
		}

		// Runs even without a process, with instance keys 0.
		this.taskFlowIF.executeProcessAction(fs, company, user, project, base, null, pInstanceKey, sInstanceKey);

		return topicObjKey;
	}


    @Transactional(propagation = Propagation.REQUIRED)
    public void logCreateTopic(
            final User user
            , final Company company
            , final Project project
            , final FormSetting fs
            , final int topicObjKey
            , final boolean isInBatchMode
            , final boolean doAggregate
            , final boolean isDocHolder
            ) {
        try {
			// Follow-up to pureCreateTopic: aggregation, cache removal, triggers and search
			// indexing; every Throwable leaves unchanged through rethrow$.
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			int parentObjKey = fs.getInt("parent_obj_key", projObjKey);
			String knowledgeTypes = fs.getValue("knowledges");
			knowledgeTypes = udaIF.makeMultipleSelectionString(knowledgeTypes);
			// Read before aggregation, so triggers and the index see the row as created.
			TopicBase baseTopic = this.getTopicBase(companyKey, topicObjKey);
            ProjUda taskProjUda = project.getProjUda();
            // With null arguments canUpdateAggregated counts this as an archive change, so it is
            // true whenever an aggregated UDA exists.
            boolean canAggregated = canUpdateAggregated(taskProjUda, null, null);
			if(project.getProjBase().isThreeTier() &&
			        (doAggregate || canAggregated) && !isInBatchMode){
			        	try {
			        		AggregateTopicUda atUda = new AggregateTopicUda();
			        		atUda.updateAggregatedUdaOfParentObject(project, parentObjKey, topicObjKey, company, user, fs, "p_do_add_topic", 1);
		        	} catch (ValidationException ve) {
		                // keep the validation exception on the form instead of failing the creation
		                logger.warn("~accident~ accidentional validationException !", ve);  
		                // Kept on the form under this key; the creation itself is not failed.
		                fs.putObject( "accidententValidationException", ve );
		            }
			}
            if(project.getProjBase().isThreeTier() && !isInBatchMode)
            {
                try {
                	boolean isNotArchived = false;
                	AggregateTopicUda atUda = new AggregateTopicUda();
                	// Failures here are only logged; false and true are passed as its two flags.
                	atUda.aggregatedByTopicAggregateUdaMain(project, null, company, topicObjKey, isNotArchived, true);
                } catch (Exception e) {
                    logger.warn("aggregatedByTopicAggregateUdaMain hava some problem!",e);
                }
            }

			// Project, topic and parent entries are dropped so they are rebuilt with the new
			// topic.
			this.objIF.removeCachedObject(companyKey, projObjKey);
			this.objIF.removeCachedObject(companyKey, topicObjKey);
			this.objIF.removeCachedObject(companyKey, parentObjKey);

			// run triggers
			if (this._app.isTriggerEnabled() &&
			    project.getProjBase().isTriggerEnabled()
			) {
			    logger.debug("search for applicable triggers");
                triggerIF.passTriggers(baseTopic, null, companyKey, project, user);
			}

			// update search index
			CtuDate cd = new CtuDate();
            cd.setToToday();
			// Document holders use index type 15, other topics type 2.
			int indexType = isDocHolder ? 15 : 2;
			this.searchIF.createSearchIndex
			    (company, indexType, baseTopic
			    , cd.getYYYYMMDD()
			    , cd.getYYYYMMDD());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
		}
    
    @Transactional(propagation = Propagation.REQUIRED)
    public void  pureUpdateTopic( final User user
    								, final Company company
    								, final Project project
    								, final TopicBase oldTopic
    								, final FormSetting fs
    								, final int seqNo
    								, final String accessList
    								, final String userGroupAccessList
    								, final String subTeamAccessList
    								, final String            orgAccessList
    								, final String []         udaValues ) {
      try {
        // Reads every value from the form with the stored topic as fallback, updates the row
        // inside a synchronized block, adjusts counts and the parent's contain flag, rebuilds
        // process instances when needed and writes the change log; then it reindexes, runs the
        // process action and drops caches of the topic and its descendants.
        CtuResourceBundle cb        = user.getResourceBundle();

        ProjUda           projUda   = project.getProjUda();

        StringBuilder modLog = new StringBuilder();

        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopic.getTopicObjKey();
        int projObjKey = project.getProjObjKey();
        int stateKey = fs.getInt("state_key", oldTopic.getStateKey());

        // Unlike validateUpdateTopic, missing process values default to 0 here.
        int  processKey   = fs.getInt("process_key", 0);
        int  pInstanceKey = fs.getInt("pInstanceKey", 0);
        Integer  sInstanceKey = fs.getInt("state_instance_key", 0);

        // A posted owner field defaults to 0 when unparsable, clearing the owner; only an absent
        // field keeps the stored owner.
        int  topicOwnerKey = fs.getInt("topic_owner_key", fs.containsKey("topic_owner_key") ? 0 : oldTopic.getTopicOwnerKey());

        // Normalizes the posted flag to Y or N, with the stored flag as fallback.
        String isArchivedFlag =
            CtuUtil.normalizeYesNo(
               fs.getValue("is_archived_flag")
              ,oldTopic.getIsArchivedFlag()
            );
        String topicSummary = fs.getValue("topic_summary", oldTopic.getTopicSummary());
        String topicDesc = fs.getValue("topic_desc", oldTopic.getTopicDesc());
        String containSubTopicFlag = fs.getValue("contain_subtopic_flag", oldTopic.getContainSubTopicFlag());

        //Gantt Chart
        String isMilestoneFlag = fs.getValue("is_milestone_flag", oldTopic.getIsMilestoneFlag() );

        // Both owners are loaded for the change log.
        User oldTopicOwner = this.userIF.getUserByUserKey(company, oldTopic.getTopicOwnerKey());
        User newTopicOwner = this.userIF.getUserByUserKey(company, topicOwnerKey);

        //~ Get parent topic objkey from topic in case it has been updated
        int parentObjKey = fs.getInt("parent_obj_key", oldTopic.getParentObjKey());

        int userKey = 0;
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = user.getUserKey();
		}
        
        //Gantt Chart
        if (isMilestoneFlag.equals("Y")||isMilestoneFlag.equals("N")) {
        	// Any value other than "Y" or "N" becomes "N" in the else branch.
        	;
        }
        else {
        	isMilestoneFlag="N";
        }
        
        // A topic already in a process keeps its process and instance keys when the form carries
        // none.
        if(processKey ==0 && oldTopic.getStateInstanceKey() !=0) {
        	processKey =oldTopic.getProcessKey();
        }
        if(pInstanceKey == 0 && oldTopic.getStateInstanceKey() != 0){
        	pInstanceKey = oldTopic.getProcessInstanceKey();
        }
        
        int docSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
        
        // Keys of descendants whose cached entries are dropped after the update.
        List subtopicsKey = new ArrayList();
        synchronized (this)
        {
        	// Document holders take their children from the DAO; regular topics take all
        	// descendants from the tree.
        	if(oldTopic.isDocHolder())
        	{
        		List subtopics = TopicDao.loadDocHoldingTopics(oldTopic.getProjObjKey(), topicObjKey);
            	for(Iterator iterSub = subtopics.iterator(); iterSub.hasNext();)
            	{
            		TopicBase aSubtopics = (TopicBase)iterSub.next();
            		subtopicsKey.add(aSubtopics.getTopicObjKey());
            	}
        	}
        	else
        	{
        		List subNodesList = project.getTreeRoot().getAllChildren( topicObjKey );
            	for(Iterator iterSub1 = subNodesList.iterator(); iterSub1.hasNext();)
            	{
            		TreeNode aSubTopicNode = (TreeNode)iterSub1.next();
            		subtopicsKey.add(aSubTopicNode.getNodeKey());
            	}
        	}
	
	        // The stored state and instance keys are written back unchanged; only the process key
	        // comes from the form here.
	        this.TopicDao.updateTopic
	            (topicObjKey
	            ,companyKey
	            ,topicOwnerKey
	            ,parentObjKey
	            ,oldTopic.getStateKey()
	            ,processKey
            	,oldTopic.getProcessInstanceKey()
            	,oldTopic.getStateInstanceKey()
	            ,seqNo
	            ,isArchivedFlag
	            ,topicSummary
	            ,topicDesc
	            ,accessList
	            ,userGroupAccessList
	            ,subTeamAccessList
			    ,orgAccessList
	            ,containSubTopicFlag
	            ,oldTopic.getIsDocHolderFlag()
	            ,udaValues[ 0 ]
	            ,udaValues[ 1 ]
	            ,udaValues[ 2 ]
	            ,udaValues[ 3 ]
	            ,udaValues[ 4 ]
	            ,udaValues[ 5 ]
	            ,udaValues[ 6 ]
	            ,udaValues[ 7 ]
	            ,udaValues[ 8 ]
	            ,udaValues[ 9 ]
	            ,udaValues[ 10 ]
	            ,udaValues[ 11 ]
	            ,udaValues[ 12 ]
	            ,udaValues[ 13 ]
	            ,udaValues[ 14 ]
	            ,udaValues[ 15 ]
	            ,udaValues[ 16 ]
	            ,udaValues[ 17 ]
	            ,udaValues[ 18 ]
	            ,udaValues[ 19 ]
	            ,udaValues[ 20 ]
	            ,udaValues[ 21 ]
	            ,udaValues[ 22 ]
	            ,udaValues[ 23 ]
	            ,udaValues[ 24 ]
	            ,udaValues[ 25 ]
	            ,udaValues[ 26 ]
	            ,udaValues[ 27 ]
	            ,udaValues[ 28 ]
	            ,udaValues[ 29 ]
	            ,udaValues[ 30 ]
	            ,udaValues[ 31 ]
	            ,udaValues[ 32 ]
	            ,udaValues[ 33 ]
	            ,udaValues[ 34 ]
	            ,udaValues[ 35 ]
	            ,udaValues[ 36 ]
	            ,udaValues[ 37 ]
	            ,udaValues[ 38 ]
	            ,udaValues[ 39 ]
				,this.udaIF.makeMultipleSelectionString(fs.getValue("knowledges", oldTopic.getKnowledgeTypes()))
				,isMilestoneFlag
				,docSecurityPolicyKey
	            );
	        
	        boolean setArchivedFlag;
	        boolean oldArchivedFlag;
	        // false means counts move only on an archive change.
	        boolean isNewTopicOrParentObjChanged = false;
	
	        // for tracking the update of topic count
	        // we got to check to see if the topic is changed from unarchived to archived, vice versa
	        setArchivedFlag = (isArchivedFlag.equals("Y"));
	        oldArchivedFlag = oldTopic.isArchived();

	        //update topic count
	        this.updateTopicCount(companyKey
			    ,projObjKey
			    ,setArchivedFlag
			    ,oldArchivedFlag
			    ,isNewTopicOrParentObjChanged
			    );
	        
	        //~ Parent is a topic: refresh its contain_topics_flag
	        if ( parentObjKey != projObjKey )
	        {
	            // A topic parent's contain flag follows whether any active subtopic remains.
	            boolean hasValidTopic = ( this.TopicDao.countActiveTopicByParent( companyKey, projObjKey, parentObjKey ) > 0 );
	
	            if ( hasValidTopic )
	            {
	                this.TopicDao.setContainTopicsFlag( parentObjKey );
	            }
	            else
	            {
	                this.TopicDao.clearContainTopicsFlag( parentObjKey );
	            }
	        }
	
	        // A new process without an instance creates instances and maps the state to its
	        // instance.
	        if ( project.getProjBase().isTaskFlowEnabled(1) && ( processKey>0 && sInstanceKey==0 ) )
	        {
	            Map stateKeyToStateInstKeyMap = new HashMap();
	            pInstanceKey =
	                this.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey,
	                	oldTopic, stateKeyToStateInstKeyMap, user.getUserKey());
	            sInstanceKey = (Integer) stateKeyToStateInstKeyMap.get(stateKey);
	            if(sInstanceKey==null)
	            	sInstanceKey=0;
	        }
	        else if ( project.getProjBase().isTaskFlowEnabled(1) && topicOwnerKey!=oldTopic.getTopicOwnerKey() && sInstanceKey==0)
	        {
	        	// owner changed on a topic already in a process: rebuild the process instance
	        	if ( project.getProjBase().isTaskFlowEnabled(1) && oldTopic.getStateInstanceKey() > 0)
	            {
	        		// An owner change on a topic already in a process rebuilds the instances from
	        		// the stored process.
	        		logger.warn("refresh Topic Process after change owner!");
	        		Map stateKeyToStateInstKeyMap = new HashMap();
	                pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, oldTopic.getProcessKey(), oldTopic, stateKeyToStateInstKeyMap, user.getUserKey());
	                sInstanceKey = (Integer) stateKeyToStateInstKeyMap.get(stateKey);
	                if(sInstanceKey==null)
	                	sInstanceKey=0;
	            }
	        }

	        this.makeTopicDataModifiedLog( company,
	        		user,
	        		project,
	        		oldTopic,
	        		fs,
	        		cb,
	        		modLog,
	        		projUda,
	        		udaValues,
	        		accessList,
	        		userGroupAccessList,
	        		subTeamAccessList,
	        		topicSummary,
	        		topicDesc,
	        		containSubTopicFlag,
	        		seqNo,
	        		isArchivedFlag,
	        		oldTopicOwner,
	        		newTopicOwner);

	        // To-do summaries follow a changed topic summary.
	        if ( !oldTopic.getTopicSummary().equals( topicSummary ) )
	        {
	        	this.taskFlowIF.updateToDoSummary(projObjKey, topicObjKey, topicSummary);
	        }

	        // A log entry is created only when some line was added.
	        if ( modLog.length() > 0 )
	        {
	        	this.ModLogDao.createModLog(companyKey, topicObjKey, userKey, modLog.toString());
	        }
		}

		  // Read back after the block for indexing and the process action.
		  TopicBase newTopic = this.getTopicBase(companyKey, topicObjKey);
		  CtuDate cd = new CtuDate();
		  CtuDate creationDate;
	       // Reindexed with the original creation date in the company's time zone, or today when
	       // that fails.
	       try {
	            creationDate = new CtuDate(oldTopic.getCreatedAt(), company.getTimeZone());
	        } catch (Exception e) {
	            creationDate = new CtuDate();
	            creationDate.setToToday();
	        }
	       cd.setToToday();
	        
	        searchIF.createSearchIndex(company, 2, newTopic,creationDate.getYYYYMMDD(),cd.getYYYYMMDD());

			this.taskFlowIF.executeProcessAction(fs, company, user, project, newTopic, null, pInstanceKey, sInstanceKey);
	
			// The topic and every descendant collected above are dropped from the cache.
			this.removeCachedTopic(companyKey, topicObjKey);

			for(Iterator iterSub = subtopicsKey.iterator(); iterSub.hasNext();)
			{
				int subtopicKey = (Integer)iterSub.next();
            	
            	this.removeCachedTopic(companyKey, subtopicKey);
			}
      } catch (Throwable thrown) {
          throw rethrow$(thrown);
      }
    }

	

	/**
	 * @see TopicIF#updateTopics(Company, User, ProjectPath, FormSetting)
	 */
	@Override
	@Transactional
	public void updateTopics(Company company, User user, ProjectPath pp, FormSetting fs) throws ValidationException, ServerException {
		// Batch update: builds one form per listed topic, checks the unique constraint across them
		// all unless ignored, then validates, writes and logs each topic in batch mode, and
		// finally refreshes aggregated UDAs once for the project.
		try {
		int companyKey = company.getCompanyKey();
		
		Project project = pp.getProject();
		ProjUda projUda = project.getProjUda();
		ProjectBase projBase = project.getProjBase();

		int udaSet = 1;

		List udas = projUda.getTopicUdaOrder();
		List sdas = project.getProjSda().getAllSdaOrder(udaSet);

		List topicsKeyList = CtuUtil.makeTokens(fs.getValue("topicmove"), ",");
		// Topics come from the comma list in topicmove, in the order the query returns them.
		List topics = this.getTopicsByTopicObjKeys(companyKey, topicsKeyList);

		HashMap topicKeyToFsMap = new HashMap();
		
		List topicFsList = new ArrayList();
		List updateTopicKeys = new ArrayList();
		// build one form setting per topic, used for validation and update
		for (Iterator iterCom = topics.iterator(); iterCom.hasNext();) {

			TopicBase topicBase = (TopicBase) iterCom.next();

			FormSetting fs2 = makeFormSettingFormBatchUpdateTopic(project, fs, topicBase, sdas, udas);
			topicKeyToFsMap.put(topicBase.getTopicObjKey()+"", fs2);
			topicFsList.add(fs2);
			updateTopicKeys.add(topicBase.getTopicObjKey()+"");
		}
		
		// for unique validation
		if (fs.containsKey("ignoreUnique")) {
			fs.put("showIgnoreUniqueBt", "Y");
		}
		
		String ignoreUnique = fs.getValue("ignoreUnique");
		ValidationException uniqueVe = new ValidationException();
		// Uniqueness runs only when not ignored and a constraint exists.
		if (!ignoreUnique.equals("Y")) {
			String constraints = projBase.getUdaSet1UniqueConstraint();
			if (!constraints.equals("")) {
				boolean isPassUniqueValidation = validateBatchUpdateTopicsUniqueConstraint(company.getCompanyKey(), project, updateTopicKeys, topicFsList, user.getResourceBundle(), uniqueVe);
				if (!isPassUniqueValidation) {
					fs.put("showIgnoreUniqueBt", "Y");
				}
			}
		}
		
		if (uniqueVe.hasMessage()) {
			throw uniqueVe;
		}
		
		for (Iterator iterCom = topics.iterator(); iterCom.hasNext();) {

			TopicBase topicBase = (TopicBase) iterCom.next();
			
			HashMap topicDataMap = new HashMap();
			FormSetting fs2 = (FormSetting)topicKeyToFsMap.get(topicBase.getTopicObjKey()+"");
			
			try {
				// Batch mode skips the per-topic uniqueness check, and the state checks are
				// skipped too.
				this.validateUpdateTopic(topicDataMap, user, company, project, topicBase, false, fs2, true, false, false, true);
			}
			catch (ValidationException ve) {
				throw ve;
			}	
			
			int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo"));
			// Access lists computed by makeFormSettingFormBatchUpdateTopic, or the stored lists
			// when absent; the organization list is always empty here.
			String accessList = fs2.getValue("accessList", topicBase.getAccessList());
			String userGroupAccessList = fs2.getValue("userGroupAccessList", topicBase.getUserGroupAccessList());
			String subTeamAccessList = fs2.getValue("subTeamAccessList", topicBase.getSubTeamAccessList());
			String orgAccessList = "";
			
			String[] udaValues = (String[])topicDataMap.get("udaValues");
			
			this.pureUpdateTopic( user,  company,  project,  topicBase,
									fs2,  seqNo,  accessList,  userGroupAccessList,
									subTeamAccessList,  orgAccessList,  udaValues);
			
			try {
				// Batch mode skips per-topic aggregation; the project refresh below covers it.
				this.logUpdateTopic( user,  company,  project,  topicBase,
										fs2,  seqNo,  accessList,  userGroupAccessList,
										subTeamAccessList,  orgAccessList,  udaValues, true, false);
			}
			catch (ValidationException ve) {
				throw ve;
			}
			
		}
		
		objIF.removeCachedObject(companyKey, project.getProjObjKey());
		
		// One refresh for the project after all topics are written.
		AggregateUda.refreshAllAggregatedUda(projectIF, company, user, projBase.getProjObjKey(), udaSet);
		
		objIF.removeCachedObject( company.getCompanyKey(), project.getProjObjKey() );
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	

    // each entry is "topicObjKey,ownerUserKey"
    @Transactional
    public void batchChangeTopicOwner(List updateList) {
        String objKeyOwnerKeyPair;
        int objKey;
        int ownerKey;
        List objKeyOwnerKeyList;
        Iterator updateIter = updateList.iterator();
        // Each entry is split on ","; a non-numeric part stops the loop with
        // NumberFormatException. No cache entries are removed.
        while (updateIter.hasNext()) {
            objKeyOwnerKeyPair = (String) updateIter.next();
            objKeyOwnerKeyList = CtuUtil.makeTokens(objKeyOwnerKeyPair, ",");
            objKey = Integer.parseInt((String)objKeyOwnerKeyList.get(0));
            ownerKey = Integer.parseInt((String)objKeyOwnerKeyList.get(1));

            TopicDao.updateTopicOwner(objKey, ownerKey);
        }

    }

	
	@Transactional
	public void updateTopicFromWebService(int companyKey, Project proj, TopicBase topicBase,
			RuleParameter param, String returnValue)  {

		// Invalid input returns without writing or clearing caches.
		if (companyKey <= 0 || topicBase == null || param == null || param.getValueColumn() < 0 || returnValue == null) {
			return;
		}
		int topicObjKey = topicBase.getTopicObjKey();
		String[] udaArray = topicBase.getUdaArray();

		// Value columns are offset by 100 from UDA ref nos; e.g. column 103 writes UDA 3.
		int udaRefNo = param.getValueColumn() - 100;
		if (ProjUda.isTopicUDA(udaRefNo)) {
			String returnString = returnValue;
			UdaDef udaDef = proj.getProjUda().getUdaDef(1,
					udaRefNo);
			// values of UDA types 4 and 5 are stored wrapped in commas
			if (udaDef.getUdaType() == 4
					|| udaDef.getUdaType() == 5) {
				// Example: "a" becomes ",a,".
				returnString = "," + returnString + ",";
			}

			// Writes into the array returned by topicBase, then rewrites every column of the row
			// with topicBase's other stored values.
			udaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)] = returnString;

			TopicDao.updateTopic(topicObjKey, companyKey, topicBase
					.getTopicOwnerKey(), topicBase.getParentObjKey(),
					topicBase.getStateKey(), topicBase.getProcessKey(),
					topicBase.getProcessInstanceKey(), topicBase
							.getStateInstanceKey(), topicBase.getSeqNo(), topicBase.getIsArchivedFlag(),
					topicBase.getTopicSummary(), topicBase.getTopicDesc(),
					topicBase.getAccessList(), topicBase.getUserGroupAccessList(),
					topicBase.getSubTeamAccessList(), topicBase
							.getOrgAccessList(),
					topicBase.getContainSubTopicFlag(), topicBase.getIsDocHolderFlag(),
					udaArray[0], udaArray[1], udaArray[2], udaArray[3],
					udaArray[4], udaArray[5], udaArray[6], udaArray[7],
					udaArray[8], udaArray[9], udaArray[10], udaArray[11],
					udaArray[12], udaArray[13], udaArray[14], udaArray[15],
					udaArray[16], udaArray[17], udaArray[18], udaArray[19],
					udaArray[20], udaArray[21], udaArray[22], udaArray[23],
					udaArray[24], udaArray[25], udaArray[26], udaArray[27],
					udaArray[28], udaArray[29], udaArray[30], udaArray[31],
					udaArray[32], udaArray[33], udaArray[34], udaArray[35],
					udaArray[36], udaArray[37], udaArray[38], udaArray[39],
					topicBase.getKnowledgeTypes(), topicBase.getIsMilestoneFlag(), topicBase.getDocSecurityPolicyKey()
			);
		}else{
			// Columns that are not topic UDAs are only logged; caches are still cleared.
			logger.warn("the field of topic not found! uda ref no: "+udaRefNo);
		}


		// Topic, parent and project entries are dropped after any attempt.
		objIF.removeCachedObject(companyKey, topicObjKey);
		objIF.removeCachedObject(companyKey, topicBase.getParentObjKey());
		objIF.removeCachedObject(companyKey, proj.getProjObjKey());
	}
    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Throws the given Throwable unchanged without declaring it: T is inferred as an unchecked
        // type at the call site and the cast is unchecked, so nothing is wrapped. The return type
        // lets callers write throw rethrow$(x) so the path ends there.
        throw (T) thrown;
    }

}
