/*
 * Declares the topic service contract. It covers lookups of topics by project, parent or key.
 * Creation and update each come as a chain of overloads that add flags such as aggregation, owner
 * change, logging or skipping the required-UDA check, and they are also split into separate
 * validate, pure and log steps that a caller can run itself. Access lists are computed from a
 * FormSetting, and tree and work-package views are filtered by user visibility. Cloning, copying,
 * CSV and batch uniqueness checks, ordering and owner handover complete the surface.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webmacro.servlet.WebContext;

/**
 * Extends IFServer, so an implementer also owes whatever that interface declares. The callback
 * parameter type used by getAllSpecWorkPackage and getWorkPackageDescendingChain is nested in
 * TopicIFImpl, which ties this contract to that class.
 */
public interface TopicIF extends IFServer {

    /**
     * Takes both a topic key and a project key but no Company, and declares no checked exception.
     * By contrast, getTopic takes a Company and returns a full Topic that may fail with
     * ServerException.
     */
    public TopicBase getTopicBase(int topicObjKey, int projObjKey);

    /**
     * 获取topic对象
     * 
     * @param company
     * @param topicObjKey
     * @return
     * @throws ServerException
     */
    public Topic getTopic(Company company, int topicObjKey) throws ServerException;

    /**
     * Overload with only the project key. The two-argument form below also takes a parent topic
     * key, and neither form declares a checked exception.
     */
    public List<TopicBase> getTopics(int projObjKey);

    public List<TopicBase> getTopics(int projObjKey, int parentTopicObjKey);

    /**
     * 创建topic
     *
     * @param loginUser
     * @param company
     * @param project
     * @param formSetting
     * @param isConvection 是否是转单主题
     * @throws ValidationException
     * @throws ServerException
     */
    public int createTopicIsConvection(User loginUser, Company company, Project project, FormSetting formSetting, boolean isConvection)
            throws ValidationException, ServerException;

    /**
     * 创建 topic，非转单
     */
    public int createTopic(User loginUser, Company company, Project project, FormSetting formSetting) throws ValidationException, ServerException;

    /**
     * 创建 topic，是否聚集，非转单
     */
    public int createTopicDoAggregat(User loginUser, Company company, Project project, FormSetting formSetting, boolean isDoAggregat)
            throws ValidationException, ServerException;

    /**
     * 创建 topic，可忽略UDA必填检查
     */
    public int createTopicIgnoreUdaIsReuired(User loginUser, Company company, Project project, FormSetting formSetting, boolean isDoAggregat,
            boolean isChangeOwner, boolean ignoreUdaIsReuired) throws ValidationException, ServerException;

    /**
     * 创建 topic
     */
    public int createTopic(User loginUser, Company company, Project project, FormSetting formSetting, boolean isDoAggregat, boolean isChangeOwner,
            boolean isConvection) throws ValidationException, ServerException;

    /**
     * 更新topic
     * 
     * @param user
     * @param company
     * @param project
     * @param topicBase
     * @param isConvection
     * @param formSetting
     * @throws ValidationException
     * @throws ServerException
     */
    public void updateTopicIsConvection(User user, Company company, Project project, TopicBase topicBase, boolean isConvection, FormSetting formSetting)
            throws ValidationException, ServerException;

    /**
     * 修改 topic，非转单
     */
    public void updateTopic(User user, Company company, Project project, TopicBase topicBase, FormSetting formSetting) throws ValidationException,
            ServerException;

    /**
     * The return type is void, so any text it produces can reach the caller only through the
     * mutable logComment builder or through stored state. The earlier org, department-version and
     * user-group lists arrive as plain strings next to topicBase.
     */
    public void makeTopicAccessChangeLog(Project project, TopicBase topicBase, CtuResourceBundle crb, StringBuilder logComment, String oldOrgList,
            String oldDepartVerList, String oldUserGroupList);

    /**
     * 修改 topic，是否记录日志
     */
    public void updateTopic(User user, Company company, Project project, TopicBase topicBase, boolean createLog, FormSetting formSetting)
            throws ValidationException, ServerException;

    /**
     * 修改 topic，是否聚集
     */
    public void updateTopic(User user, Company company, Project project, TopicBase topicBase, boolean createLog, FormSetting formSetting, boolean isDoAggregat)
            throws ValidationException, ServerException;

    /**
     * 修改 topic，是否聚集、是否变更负责人、是否忽略UDA必填检查
     */
    public void updateTopic(User user, Company company, Project project, TopicBase topicBase, boolean createLog, FormSetting formSetting, boolean isDoAggregat,
            boolean isChangeOwner, boolean ignoreUdaIsReuired) throws ValidationException, ServerException;

    /**
     * 过滤accessList中的异常Id
     * 
     * @param fs
     * @param project
     */
    public void filterAccessList(FormSetting fs, Project project);

    /**
     * 计算topic的访问权限列表
     */
    public String computeAccessList(Project project, FormSetting fs) throws ServerException;

    /**
     * Companion of computeAccessList for user-group entries. It takes the same Project and
     * FormSetting pair and likewise may throw ServerException.
     */
    public String computeUserGroupAccessList(Project project, FormSetting fs) throws ServerException;

    /**
     * Same signature shape, for subteam entries. getSubteamString and makeSubteamString further
     * down produce subteam strings from a topic or a user id instead of a form.
     */
    public String computeSubteamAccessList(Project project, FormSetting fs) throws ServerException;

    /**
     * 重新编排主题序号
     */
    public void resequenceTopics(int topicTempletKey, boolean ingoreUserData);

    /**
     * 获取树形结构的数据，此方法会过滤到没有权限的主题
     * 
     * @param company
     * @param projectPath
     * @param remitChainStr
     * @param loginUser
     * @param licenseKey
     * @return
     * @throws ServerException
     */
    public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath projectPath, String remitChainStr, User loginUser, LicenseKey licenseKey)
            throws ServerException;

    /**
     * 获取树形结构的数据，此方法会过滤到没有权限的节点
     * 
     * @param company
     * @param projectPath
     * @param remitChainStr
     * @param loginUser
     * @param is20MyToDo
     * @param licenseKey
     * @return
     * @throws ServerException
     */
    public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath projectPath, String remitChainStr, User loginUser,
            boolean is20MyToDo, LicenseKey licenseKey) throws ServerException;

    /**
     * Unlike the two topic-tree overloads above, it takes a treeType string and no Company or
     * remit-chain string. It returns a raw List, so callers have to cast the elements.
     */
    public List showTreeListAvoidUnavailableDirs(ProjectPath projectPath, String treeType, User loginUser, LicenseKey licenseKey) throws ServerException;

    /*
     * 将前台从URL中传递来的UDA数据保存到formSetting中
     */
    public void processUrlUdaDataToFormSetting(List udaSettingVoList, ProjUda projUda, int udaDataMgrTypeId, FormSetting fs, List udaDictVoList, int i);

    /**
     * 对同一WP下的主题进行排序，此方法接收前台传来的list
     * 
     * @param company
     * @param loginUser
     * @param project
     * @param fs
     * @param projectPath
     * @throws ValidationException
     */
    public void defineTopicsSequence(Company company, User loginUser, Project project, FormSetting fs, ProjectPath projectPath) throws ValidationException;

    /**
     * 前端topic 树调整
     *
     * @param loginUser
     * @param company
     * @param projectPath
     * @param projTempletKey
     * @param topic
     * @param clientTime
     */
    public void moveTopic(User loginUser, Company company, ProjectPath projectPath, int projTempletKey, Topic topic, String clientTime)
            throws ValidationException, ServerException;

    /**
     * Form-driven overload of moveTopic. It takes one FormSetting in place of the template key,
     * Topic and client time string of the overload above, and declares the same two checked
     * exceptions.
     */
    public void moveTopic(User loginUser, Company company, ProjectPath projectPath, FormSetting fs) throws ServerException, ValidationException;

    /**
     * <p>
     * <B>Function</B>
     * <p>
     * delete topics, but doesn't delete them from the database, just set their
     * 'archived' field
     * <p>
     * <B>Return Value</B>
     * <p>
     * none
     * <p>
     * <B>Exceptions Thrown</B>
     * <p>
     * ServerException
     *
     */
    public void setTopicsArchived(User loginUser, Company company, Project project, FormSetting fs) throws ServerException;

    /**
     * 获取Topic节点下所有的Task
     * 
     * @param company
     * @param loginUser
     * @param projectBase
     * @param topicBase
     * @param access
     * @param canIgnoreAvailableTask
     * @return
     * @throws ServerException
     */
    public List<TaskBase> getAllTasksOnThisBranch(Company company, User loginUser, Project projectBase, Topic topicBase, int access,
            boolean canIgnoreAvailableTask) throws ServerException;

    /**
     * @param company
     * @param projectBase
     * @param topicBase
     * @param access
     * @param taskObjKeyList
     * @param loginUser
     * @param canIgnoreAvailableTask
     * @throws ServerException
     *             获取该topic下面的所有task
     */
    public void getAllObjKeysOnThisBranch(Company company, Project projectBase, Topic topicBase, int access, List<String> taskObjKeyList, User loginUser,
            boolean canIgnoreAvailableTask) throws ServerException;

    /*
     * 获得一个新的主题objKey
     */
    public int genTopicObjKey();

    /**
     * The project keys to match are passed as strings, so numeric keys have to be converted before
     * the call. No checked exception is declared.
     */
    public List<TopicBase> getTopicsByProjKeys(int projObjKey, List<String> projKeys);

    /**
     * makeOrgString, makeSubteamString and getSubteamString all return plain Strings and declare
     * no checked exceptions. The first two take a user id, with a ProjTeam or a Project
     * respectively, while the third takes a TopicBase.
     */
    public String makeOrgString(ProjTeam projTeam, String userId);

    public String makeSubteamString(Project project, String userId);

    public String getSubteamString(Project project, TopicBase topicBase);

    /**
     * 检查CSV文件中的TOPIC记录是否存在
     */
    void validateCsvTopicsUnique(int loginUserKey, Project project, CtuResourceBundle crb, boolean ignoreTopicName, List topicKeyList,
            List topicNameList, List parentTopicKeyList, HashMap uniqueHashTopicKey, HashMap uniqueHashTopicName)
            throws ServerException;

    /**
     * The keys to exclude are given as strings and the result is a raw List.
     * findTopicsByNotTopicKeysAndIsNotArchived below takes the same inputs plus a projObjKey.
     */
    public List findTopicsByNotTopicKeys(int projTempletKey, int topicTempletKey, List<String> notTopicKeys);

    /*
     * 根据parentKey返回子树
     */
    public List<TopicBase> findTopics(int projTempletKey, int parentTopicObjKey, String notArchived);

    /**
     * @param projTempletKey
     * @param projObjKey
     * @param topicTempletKey
     * @param notTopicKeys
     * @return
     */
    public List findTopicsByNotTopicKeysAndIsNotArchived(int projTempletKey, int projObjKey, int topicTempletKey, List<String> notTopicKeys);

    /**
     * Takes the project template key and a string key list, and returns typed TopicBase entries.
     * The two find methods above return raw lists.
     */
    public List<TopicBase> getTopicsByTopicObjKeys(int projTempletKey, List<String> notTopicKeys);

    /**
     * @param projTempletKey
     * @param notArchived
     * @return
     */
    public List<TopicBase> findTopics(int projTempletKey, String notArchived);

    /**
     * Takes only the template key and has no notArchived string. The two findTopics overloads
     * accept that string as an extra filter argument.
     */
    public List<TopicBase> getAllTopics(int projTempletKey);

    /**
     * 获取可以克隆的主题
     * 
     * @param company
     * @param project
     * @param projTempletKey
     * @param notArchived
     * @param containPauseProj
     * @param containHistoryProj
     * @return
     * @throws ServerException
     */
    public List<TopicBase> getCanBeCloneTopics(Company company, Project project, int projTempletKey, String notArchived, boolean containPauseProj,
            boolean containHistoryProj) throws ServerException;

    /**
     * 获取所有可以克隆的主题
     * 
     * @param company
     * @param project
     * @param projTempletKey
     * @param containPauseProj
     * @param containHistoryProj
     * @return
     * @throws ServerException
     */
    public List<TopicBase> getAllCanBeCloneTopics(Company company, Project project, int projTempletKey, boolean containPauseProj, boolean containHistoryProj)
            throws ServerException;

    /**
     * 复制Task
     * 
     * @param company
     * @param taskBase
     * @param cloneTaskObjKey
     */
    public void pureCopyTask(Company company, TaskBase taskBase, int cloneTaskObjKey);

    /*
     * 纯拷贝topic
     */
    public void pureCopyTopic(Company company, TopicBase srcTopic);

    /**
     * copy topic
     * 
     * @param company
     * @param projectPath
     * @param loginUser
     * @param mergeSequence
     * @param topicTempletKey
     * @param isDevTransfer
     * @param isModifyRootTopic
     * @param fs
     * @throws ValidationException
     * @throws ServerException
     */
    public void copyDataUnderTopic(Company company, ProjectPath projectPath, User loginUser, int mergeSequence, int topicTempletKey, boolean isDevTransfer,
            boolean isModifyRootTopic, FormSetting fs) throws ServerException, ValidationException;

    /**
     * First of the split create steps. alreadyValidatedTmpKeys is a map owned by the caller, and
     * validateUpdateTopic accepts it too, so one map can be carried across several validation
     * calls. isDoAggregat and ignoreUdaIsReuired share their names with parameters of the
     * createTopic overloads.
     */
    public void validateCreateTopic(Map<String, Object> alreadyValidatedTmpKeys, User loginUser, Company company, Project project, FormSetting fs,
            boolean ignoreReqNum4FromWs, boolean isDoAggregat, boolean ignoreUdaIsReuired, boolean doAttached) throws ServerException, ValidationException;

    /**
     * Besides fs, it takes every topic field explicitly: the parent key, template id, number,
     * name, owner code, access list, upload file names and a reason string. It returns an int and
     * can fail with either checked exception.
     */
    public int pureCreateTopic(User loginUser, Company company, Project project, FormSetting fs, int parentTopicObjKey, int topicTempId, String topicNo,
            String topicName, String ownerCode, String accessList, String[] uploadFileNames, String reason) throws ServerException, ValidationException;

    /**
     * Takes topicObjKey as an int, the same type that pureCreateTopic returns, plus one
     * test-arrangement flag and two multi-task flags. Only ServerException is declared, so this
     * step cannot report a ValidationException.
     */
    public void logCreateTopic(User loginUser, Company company, Project project, FormSetting fs, int topicObjKey, boolean cannotArrangeTest,
            boolean ignoreMultiTaskForAllResps, boolean ignoreMultiTaskForArrange2Resps) throws ServerException;

    /**
     * Update counterpart of validateCreateTopic. It adds the existing oldTopic and a silence flag,
     * and otherwise keeps the same shared map, fs and boolean flags.
     */
    public void validateUpdateTopic(Map<String, Object> alreadyValidatedTmpKeys, User loginUser, Company company, Project project, TopicBase oldTopic,
            boolean silence, FormSetting fs, boolean ignoreReqNum4FromWs, boolean isDoAggregat, boolean ignoreUdaIsReuired, boolean doAttached)
            throws ServerException, ValidationException;

    /**
     * Update counterpart of pureCreateTopic. It has no template id or reason parameter, takes
     * oldTopic, and returns nothing.
     */
    public void pureUpdateTopic(User loginUser, Company company, Project project, TopicBase oldTopic, FormSetting fs, int parentTopicObjKey, String topicNo,
            String topicName, String ownerCode, String accessList, String[] uploadFileNames) throws ServerException, ValidationException;

    /**
     * Its field parameters match pureUpdateTopic one for one, followed by two multi-task flags. A
     * caller can therefore pass the same values to both steps.
     */
    public void logUpdateTopic(User loginUser, Company company, Project project, TopicBase oldTopic, FormSetting fs, int parentTopicObjKey, String topicNo,
            String topicName, String ownerCode, String accessList, String[] uploadFileNames, boolean ignoreMultiTaskForAllResps,
            boolean ignoreMultiTaskForArrange2Resps) throws ServerException, ValidationException;

    /**
     * Returns a String-to-String map built from the project path, a root topic and a template key.
     * It may throw ServerException.
     */
    public Map<String, String> prepareForTopicOrder(ProjectPath projectPath, Topic rootTopic, int projTemplateKey) throws ServerException;

    /**
     * Takes a map of task lists keyed by Integer along with a ScheduleDraft and a root topic, and
     * returns a single TopicBase rather than a list.
     */
    public TopicBase getScheduleWorkPackage(Company company, ProjectBase projectBase, TopicBase rootTopic, ScheduleDraft draft,
            Map<Integer, List<TaskBase>> tasksByWorkPack) throws ServerException;

    /**
     * 检查批量更新的TOPIC记录是否存在
     */
    public void validateBatchUpdateTopicsUnique(int loginUserKey, Project project, CtuResourceBundle crb, List topicObjKeyList,
            List topicKeyList, HashMap uniqueUdaNameHash, HashMap uniqueUdaSeqHash) throws ServerException;

    /*
     * 批量修改保存的唯一性校验
     */
    public boolean validateBatchUpdateTopicsUniqueConstraint(int loginUserObjKey, Project project, List updateTopicObjKeyList,
            List newAddTopicKeyList, CtuResourceBundle crb, ValidationException e) throws ServerException;

    /**
     * Batch update driven by a ProjectPath and a FormSetting, rather than by the single Project
     * and TopicBase that updateTopic takes.
     */
    public void updateTopics(Company company, User loginUser, ProjectPath projectPath, FormSetting fs) throws ValidationException, ServerException;

    /**
     * 控制显示主管登录用户可以显示主题
     * 
     * @param projTeam
     * @param loginUserObjKey
     * @param topic
     * @param topicOwner
     * @return
     * @throws ServerException
     */
    public boolean canShowTopicByLoginUserIsOrgSupervisor(ProjTeam projTeam, int loginUserObjKey, TopicBase topic, User topicOwner) throws ServerException;

    /**
     * Takes a Project instead of a Company and declares no checked exception. getTopic above may
     * throw ServerException.
     */
    public TopicBase getTopicByTopicObjKey(Project project, int topicObjKey);

    /**
     * 主题是否可见
     * 
     * @param user
     * @param workPackage
     * @param checkLogicArchived
     * @param checkPhyArchived
     * @param ignoreAuth
     * @param ignoreStatus
     * @param ignoreAuthForLeader
     * @return
     */
    public boolean isWorkPackageVisible(User user, WorkPackage workPackage, boolean checkLogicArchived, boolean checkPhyArchived, boolean ignoreAuth,
            boolean ignoreStatus, boolean ignoreAuthForLeader);

    /**
     * Same flag set as isWorkPackageVisible, applied to a TreeNode. Neither method declares a
     * checked exception.
     */
    public boolean isTreeNodeVisible(User user, TreeNode treeNode, boolean checkLogicArchived, boolean checkPhyArchived, boolean ignoreAuth,
            boolean ignoreStatus, boolean ignoreAuthForLeader);

    /**
     * Drops the User and both auth flags, keeping only the two archive checks and the status flag.
     */
    public boolean isTreeNodeVisibleWithoutAccess(TreeNode treeNode, boolean checkLogicArchived, boolean checkPhyArchived, boolean ignoreStatus);

    /**
     * 取得所有的主题，树型结构
     * 
     * @param project
     * @param ignoreAuth
     * @param loginUserObjKey
     * @param includeArchivedWpForAll
     * @param callback
     * @return
     */
    public List<WorkPackage> getAllSpecWorkPackage(Project project, boolean ignoreAuth, int loginUserObjKey, boolean includeArchivedWpForAll,
            TopicIFImpl.SpecWorkPackageAuthCallBack callback);

    /*
     * 根据登陆用户，查找出取得所有的按树型结构
     */
    public List<WorkPackage> getAllSpecWorkPackage(Project project, User user, boolean ignoreAuth, int projObjKey, boolean ignoreAuthForLeader,
            boolean containCloseProj, boolean includeArchivedWpFromMap, boolean ignoreStatus) throws ServerException;

    /**
     * This method and getSpecWorkPackageByLimitedTreeLevel below have identical parameter lists,
     * including the int treeLevel, and differ only in name.
     */
    public List<WorkPackage> getSpecWorkPackageByTreeLevel(Project project, User user, boolean ignoreAuth, boolean ignoreAuthForLeader,
            boolean includeArchivedWpForAll, boolean includeArchivedWpFromMap, int treeLevel) throws ServerException;

    public List<WorkPackage> getSpecWorkPackageByLimitedTreeLevel(Project project, User user, boolean ignoreAuth, boolean ignoreAuthForLeader,
            boolean includeArchivedWpForAll, boolean includeArchivedWpFromMap, int treeLevel) throws ServerException;

    /**
     * Overload without projObjKey, includeArchivedWpFromMap or ignoreStatus. In their place it
     * takes includeArchivedWpForAll next to containCloseProj.
     */
    public List<WorkPackage> getAllSpecWorkPackage(Project project, User user, boolean ignoreAuth, boolean ignoreAuthForLeader,
            boolean includeArchivedWpForAll, boolean containCloseProj) throws ServerException;

    /**
     * In-memory form. It works from an existing WorkPackage list, a TreeNode and a task map keyed
     * by Integer, takes the TopicIFImpl callback, and declares no checked exception. The overload
     * below starts from a Project and a User and may throw ServerException.
     */
    public List<WorkPackage> getWorkPackageDescendingChain(List<WorkPackage> workPackageList, TreeNode workPackage,
            Map<Integer, List<TaskBase>> workPackTaskFiltedByWorkPack, boolean includeArchivedWorkPack,
            TopicIFImpl.SpecWorkPackageAuthCallBack callback);

    /**
     * Starts from startWorkPackObjKey, with containSelf as a separate flag.
     * getWorkPackageDescendingChainMapByObjKey takes exactly the same parameters but returns the
     * lists in a map keyed by Integer.
     */
    public List<WorkPackage> getWorkPackageDescendingChain(Project project, User user, boolean containSelf, int startWorkPackObjKey, boolean ignorePrivilege,
            boolean ignoreAuthForLeader, boolean includeArchivedWorkPack, boolean containCloseProj) throws ServerException;

    /*
     * 计算出所有主题的链条数据
     */
    public Map<Integer, List<WorkPackage>> getWorkPackageDescendingChainMapByObjKey(Project project, User user, boolean containSelf, int startWorkPackObjKey,
            boolean ignorePrivilege, boolean ignoreAuthForLeader, boolean includeArchivedWorkPack, boolean containCloseProj) throws ServerException;

    /**
     * Returns an Integer-to-Integer map computed from a TreeRoot and a starting TreeNode. It
     * declares no exception.
     */
    public Map<Integer, Integer> getTreeNodeLevelMap(TreeRoot treeRoot, TreeNode rootTreeNode);

    /**
     * No User or auth flags are involved, only an archive flag and a work package key, and no
     * checked exception is declared.
     */
    public List<WorkPackage> getWorkPackageChain(Project project, boolean includeArchivedWorkPackForAll, int workPackObjKey);

    public Map<Integer, List<WorkPackage>> getAllSpecWorkPackageChainMapByObjKey(Project project, boolean ignoreAuth, boolean ignoreAuthForLeader);

    /**
     * The input value map, workPackValueWhithWeightMap and the return value all have the type
     * Map<Integer, Double>, keyed by work package object key.
     */
    public Map<Integer, Double> getWorkPackageValueWithWeightMapByObjKey(Map<Integer, Double> workPackageValueMapBySelfObjKey, TreeNode rootWorkPack,
            boolean containSelf, Map<Integer, Double> workPackValueWhithWeightMap, Map<Integer, List<TaskBase>> workPackTaskFiltedByWorkPack);

    /**
     * Project-wide counterpart. It takes the Project and a pause-or-history flag in place of a
     * root node and a task map, and may throw ServerException.
     */
    public Map<Integer, Double> getAllWorkPackageValueWithWeightMapByObjKey(Project project, boolean containPauseOrHistoryProj,
            Map<Integer, Double> workPackageValueMapBySelfObjKey) throws ServerException;

    /**
     * 这里是最终显示时所用的主题名格式化
     * 
     * @param crb
     * @param containPauseProj
     * @param workPack
     * @return
     */
    public String getTopicSummary(CtuResourceBundle crb, boolean containPauseProj, TopicBase workPack);

    /**
     * 这里是最终显示时所用的主题名格式化
     * 
     * @param crb
     * @param containPauseProj
     * @param workPack
     * @return
     */
    public String getWorkPackageSummary(CtuResourceBundle crb, boolean containPauseProj, WorkPackage workPack);

    /**
     * 按主题objKey建立映射
     * 
     * @param workPackageList
     * @return
     */
    public Map<Integer, WorkPackage> getWorkPackageMapByObjKey(Collection<WorkPackage> workPackageList);

    /**
     * 按上级主题objKey建立映射
     * 
     * @param workPackageList
     * @return
     */
    public Map<Integer, List<WorkPackage>> getWorkPackageMapByParentObjKey(Collection<WorkPackage> workPackageList);

    /**
     * 按主题objKey建立映射
     * 
     * @param workPackageList
     * @return
     */
    public Map<Integer, TopicBase> getTopicBaseMapByObjKey(Collection<TopicBase> workPackageList);

    /**
     * Overload keyed by a Project and a ScheduleDraft. The overload below takes two int keys
     * instead, a project key and a parent topic key.
     */
    public List<TopicBase> loadScheduleActivitiesByProject(Project project, ScheduleDraft draft);

    public List<TopicBase> loadScheduleActivitiesByProject(int projObjKey, int parentTopicObjKey);

    /**
     * Takes four CtuDate bounds, two for the start date and two for the end date, and a
     * notArchived string like the one findTopics takes.
     */
    public List<TopicBase> findTopicsByUserKeyAndProjObjKey(int loginUserKey, int projObjKey, String notArchived, CtuDate minStartDate, CtuDate maxStartDate,
            CtuDate minEndDate, CtuDate maxEndDate);

    /**
     * Returns void, so its results can reach the caller only through the passed maps and name list
     * or through stored state.
     */
    public void getBatchChangeTopicOwnerDataList(Map<Integer, List<HandoverItem>> orgUserKey2conflictData, Company company, int orgKey,
            User supervisorWhoConfirmed, Map<Integer, String> uKeyHtmlCssMap, List<String> loginedUserNames) throws ServerException;

    /**
     * Handover items are passed as strings, not as the HandoverItem objects used by
     * getBatchChangeTopicOwnerDataList above.
     */
    public void batchChangeTopicOwner(List<String> listHandoverItem);

    /**
     * 通过客户端传来的formSetting来填充Topic.
     * 
     * @param req
     * @param loginedUser
     * @param fs
     * @return
     */
    public Topic computeTopic(WebContext req, VirtualSession loginedUser, FormSetting fs) throws ServerException;

    /**
     * Unlike computeAccessList and its user-group and subteam siblings, it takes only the
     * FormSetting, with no Project, and declares no checked exception.
     */
    public String computeOrgAccessList(FormSetting fs);

    /**
     * Declares no checked exceptions, unlike the updateTopic overloads. It takes a prepared log
     * comment string, a RuleParameter and the previous topic template key.
     */
    public void updateTopicFromWebService(int oldTopicTempletKey, Project project, TopicBase topic, RuleParameter rule, String logComment);
}
