package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {

    private static final Logger logger;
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
    @Autowired
    private DBUtil dbUtil;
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
    @Autowired
    private UserIF userIF = null;

    // 交易重試切面所使用的連接點
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;

    static {
        // Fills the join-point fields used by the transactional methods below. It must run before
        // any of those methods is called.
        ajc$preClinit();
        logger = LoggerFactory.getLogger(TopicIFImpl.class);
    }

    /**
     * Lifecycle hooks; this service has nothing to set up or release.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Entries share the object cache with other object types and are keyed by company and object
     * key.
     */
    private void cacheTopic(int companyKey, int topicObjKey, Topic topic) {
        objIF.cacheObject(companyKey, topicObjKey, topic);
    }

    private Topic getCachedTopic(int companyKey, int topicObjKey) {
        Object obj = objIF.getCachedObject(companyKey, topicObjKey);
        // Also returns null when the key holds an object of another type, because instanceof is
        // false for both null and other types.
        if (obj instanceof Topic) {
            return (Topic) obj;
        }

        return null;
    }

    private void removeCachedTopic(int companyKey, int topicObjKey) {
        objIF.removeCachedObject(companyKey, topicObjKey);
    }

    @Override
    public TopicBase getTopicBase(int companyKey, int topicObjKey) {
        // Bypasses the cache, and a missing row is not turned into null. Whatever loadTopic throws
        // reaches the caller.
        return TopicDao.loadTopic(topicObjKey, companyKey);
    }

    @Override
    public Topic getTopic(Company company, int topicObjKey)
        throws ServerException {
        // The company key is read before the key check, so a null company fails even when the
        // topic key is negative.
        int companyKey = company.getCompanyKey();

        // Negative keys never reach the cache or the database; the caller gets null.
        if (topicObjKey < 0) {
            return null;
        }

        // 先從共享物件快取區域尋找主題
        Topic topic = getCachedTopic(companyKey, topicObjKey);
        // A cache hit returns the shared cached instance as is, and the schedule step further down
        // is skipped.
        if (topic != null) {
            return topic;
        }

        TopicBase topicBase = null;
        List subtopics = null;
        List tasks = null;
        List modLog = null;
        List triggerLog = null;

        // Only failures while loading the topic row, subtopics, tasks, modification log and
        // trigger log are logged and wrapped in ServerException. Failures in the project, document
        // or schedule steps below reach the caller unwrapped.
        try {
            try {
                topicBase = TopicDao.loadTopic(topicObjKey, companyKey);
            } catch (EmptyResultDataAccessException e) {
                return null;
            }

            // topicBase is always non-null from here on, because a failed load has already
            // returned or thrown.
            topic = new Topic(topicBase);

            // 文件持有主題只載入持有文件的子主題
            if (topicBase.isDocHolder()) {
                subtopics = TopicDao.loadDocHoldingTopics(topicBase.getProjObjKey(), topicObjKey);
            } else {
                subtopics = TopicDao.loadTopics(topicBase.getProjObjKey(), topicObjKey);
            }
            tasks = TaskDao.loadTasks(topicObjKey, 0);
            modLog = ModLogDao.loadModLogsByObjKey(topicObjKey);
            triggerLog = triggerIF.loadTriggerLogs(topicObjKey);

        } catch (Exception e) {
            logger.warn("getTopic failed!", e);
            throw new ServerException(e);
        }

        Project proj = projectIF.getProject(company, topicBase.getProjObjKey());
        topic.setSubtopics(subtopics);
        topic.setTasks(tasks);
        // Task sorting needs the project and the task list, so it runs after setTasks.
        topic.makeDefaultTaskListSorting(proj);
        topic.setModLog(modLog);
        topic.setTriggerLog(triggerLog);
        List docs = docIF.getDocsByParentKey(company, topicObjKey);
        topic.setDocs(docs);

        // 快取主題物件
        cacheTopic(companyKey, topicObjKey, topic);

        // The schedule is computed only for a topic that cannot hold subtopics, has tasks, and
        // belongs to a Gantt-enabled project.
        if (!topic.getTopicBase().canContainSubTopics()
            && topic.getTopicBase().hasTask()
            && proj.getProjBase().isGanttEnabled()) {

            List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(),
                topic.getTopicBase().getProjObjKey());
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
        // Returns every topic of the project, without filtering by parent.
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
    @Override
    public int createTopicIsConvection(User user, Company company, Project project, FormSetting fs, boolean convection)
        throws ValidationException, ServerException {
        try {
            // The join point carries the same arguments as the call. The boolean is boxed because
            // the array holds objects only.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this,
                new Object[] {user, company, project, fs, Conversions.booleanObject(convection)});
            // 經由交易重試切面執行
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure5(new Object[] {this, user, company, project, fs,
                    Conversions.booleanObject(convection), joinPoint}).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect or the body is handed to rethrow$ and thrown from
            // here, so the declared ValidationException and ServerException can pass through the
            // catch.
            throw rethrow$(thrown);
        }
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @Override
    public int createTopic(User user, Company company, Project project, FormSetting fs)
        throws ValidationException, ServerException {
        try {
            // This overload carries no flags, so only the four form arguments go into the join
            // point and the closure.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this,
                new Object[] {user, company, project, fs});
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure11(new Object[] {this, user, company, project, fs, joinPoint})
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Transactional
    @Override
    public int createTopicDoAggregat(User user, Company company, Project project, FormSetting fs, boolean doAggregate)
        throws ValidationException, ServerException {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this,
                new Object[] {user, company, project, fs, Conversions.booleanObject(doAggregate)});
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure17(new Object[] {this, user, company, project, fs,
                    Conversions.booleanObject(doAggregate), joinPoint}).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @Override
    public int createTopicIgnoreUdaIsReuired(User user, Company company, Project project, FormSetting fs,
                                             boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
        throws ValidationException, ServerException {
        try {
            // The three flags are boxed in the same order as the parameters, both in the join
            // point and in the closure array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this,
                new Object[] {user, company, project, fs, Conversions.booleanObject(ignoreUdaIsRequired),
                    Conversions.booleanObject(doAggregate), Conversions.booleanObject(isDocHolder)});
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure23(new Object[] {this, user, company, project, fs,
                    Conversions.booleanObject(ignoreUdaIsRequired), Conversions.booleanObject(doAggregate),
                    Conversions.booleanObject(isDocHolder), joinPoint}).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 新增主題(Topic)
     */
    @Transactional
    @Override
    public int createTopic(User user, Company company, Project project, FormSetting fs,
                           boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
        throws ValidationException, ServerException {
        try {
            // Same arguments as createTopicIgnoreUdaIsReuired, but this method builds a separate
            // join point and closure for itself.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this,
                new Object[] {user, company, project, fs, Conversions.booleanObject(ignoreUdaIsRequired),
                    Conversions.booleanObject(doAggregate), Conversions.booleanObject(isDocHolder)});
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure31(new Object[] {this, user, company, project, fs,
                    Conversions.booleanObject(ignoreUdaIsRequired), Conversions.booleanObject(doAggregate),
                    Conversions.booleanObject(isDocHolder), joinPoint}).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Transactional
    @Override
    public void updateTopicIsConvection(User user, Company company, Project project, TopicBase oldTopic,
                                        boolean convection, FormSetting fs)
        throws ValidationException, ServerException {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this,
                new Object[] {user, company, project, oldTopic, Conversions.booleanObject(convection), fs});
            // The method returns nothing, so the aspect's result is discarded.
            TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure37(new Object[] {this, user, company, project, oldTopic,
                    Conversions.booleanObject(convection), fs, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 更新主題(Topic)
     */
    @Transactional
    @Override
    public void updateTopic(User user, Company company, Project project, TopicBase oldTopic,
                            FormSetting fs)
        throws ValidationException, ServerException {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this,
                new Object[] {user, company, project, oldTopic, fs});
            // The old topic is passed through to the body unchanged, together with the form
            // settings.
            TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure43(new Object[] {this, user, company, project, oldTopic, fs, joinPoint})
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 記錄主題(Topic)基本資料被修改的修改記錄
     *
     * @throws ServerException if some errors happen
     */
    @Transactional
    private void makeTopicDataModifiedLog(Company company, User user, Project project, TopicBase oldTopic,
                                          FormSetting fs, CtuResourceBundle rb, StringBuilder log,
                                          ProjUda projUda, String[] udaValues, String accessList,
                                          String userGroupAccessList, String subTeamAccessList, String summary,
                                          String desc, String containSubTopicFlag, int seqNo,
                                          String isArchivedFlag, User u1, User u2)
        throws ServerException {
        try {
            // seqNo is boxed as an Integer because the join point and closure take object arrays.
            // Every other argument is passed through as given.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this,
                new Object[] {company, user, project, oldTopic, fs, rb, log, projUda, udaValues, accessList,
                    userGroupAccessList, subTeamAccessList, summary, desc, containSubTopicFlag,
                    Conversions.intObject(seqNo), isArchivedFlag, u1, u2});
            // The log builder and the resource bundle go to the body by reference, together with
            // the user, company and project.
            TransRetryAspect.aspectOf().annoteAboveMethod(
                new TopicIFImpl$AjcClosure47(new Object[] {this, company, user, project, oldTopic, fs, rb, log,
                    projUda, udaValues, accessList, userGroupAccessList, subTeamAccessList, summary, desc,
                    containSubTopicFlag, Conversions.intObject(seqNo), isArchivedFlag, u1, u2, joinPoint})
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
