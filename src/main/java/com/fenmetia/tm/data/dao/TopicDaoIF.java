/*
 * Declares the topic persistence calls with no implementation of their own. Reads return TopicBase
 * rows or lists, and writes return nothing; getTopicObjKeys, getTopicObjKeysExceptantDocHolder and
 * countActiveTopicByParent return keys or a count instead. Topics are addressed by object key and
 * scoped by project, parent and company keys. A process and state pair is passed both to
 * adoptProcess and to updateTopic. The flag calls come as setters that take a caller-chosen flag
 * value, as set and clear pairs that take no value, and as resets keyed by project rather than
 * topic.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.TopicBase;
import java.util.List;

/**
 * Data access contract for topics: their rows, flags, uda values and adopted processes.
 */
public interface TopicDaoIF {

	/**
	 * Takes a company key besides the topic key, unlike the weight, sequence, owner and flag
	 * calls, which take the topic key alone.
	 */
	TopicBase loadTopic(int topicObjKey, int companyKey);

	/**
	 * The overload with parentObjKey narrows to one parent; loadTopics(int) takes only the project
	 * key.
	 */
	List<TopicBase> loadTopics(int projObjKey, int parentObjKey);

	List<TopicBase> loadDocHoldingTopics(int projObjKey, int parentObjKey);

	List<TopicBase> loadTopics(int projObjKey);

	/**
	 * Takes a draft key besides the project key, which none of the other list reads do.
	 */
	List<TopicBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey);

	List<TopicBase> loadDocHoldingTopics(int projObjKey);

	/**
	 * extraWhere arrives as a Literal rather than a String; the project-scoped overload below adds
	 * projObjKey.
	 */
	List<TopicBase> findTopics(int companyKey, Literal extraWhere);

	List<TopicBase> findTopics(int companyKey, int projObjKey, Literal extraWhere);

	/**
	 * The uda values come in two runs, uda20 to uda39 and uda80 to uda99, forty in all; created-by
	 * and project keys are taken here, while process instance, state instance and archived flag
	 * are not.
	 */
	void createTopic(int topicObjKey, int companyKey, int projObjKey, int parentObjKey, int processKey, int stateKey, int topicOwnerKey, int seqNo, int createdBy, String topicSummary, String topicDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType, String isMilestoneFlag, int docSecurityPolicyKey);

	/**
	 * Unlike createTopic, takes no project key or creator but adds processInstanceKey,
	 * stateInstanceKey and isArchivedFlag before the same forty uda values.
	 */
	void updateTopic(int topicObjKey, int companyKey, int topicOwnerKey, int parentObjKey, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey, int seqNo, String isArchivedFlag, String topicSummary, String topicDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType, String isMilestoneFlag, int docSecurityPolicyKey);

	void updateTopicWeight(int topicObjKey, int weight, int absWeight);

	void updateTopicSeqNo(int topicObjKey, int seqNo);

	void updateTopicOwner(int topicObjKey, int topicOwnerKey);

	List<Integer> getTopicObjKeys(int parentObjKey);

	List<Integer> getTopicObjKeysExceptantDocHolder(int parentObjKey);

	void setHasDocFlag(int topicObjKey, String flag);

	void setHasUdaSet2TaskFlag(int topicObjKey, String flag);

	void setHasUdaSet3TaskFlag(int topicObjKey, String flag);

	void setHasUdaSet4TaskFlag(int topicObjKey, String flag);

	void setHasUdaSet6TaskFlag(int topicObjKey, String flag);

	void setHasUdaSet7TaskFlag(int topicObjKey, String flag);

	void setHasIssueFlag(int topicObjKey, String flag);

	void setHasTaskFlag(int topicObjKey);

	void clearHasTaskFlag(int topicObjKey);

	void clearContainTopicsFlag(int topicObjKey);

	void setHasTopicFlag(int topicObjKey);

	void setContainTopicsFlag(int topicObjKey);

	void setHasTopicAndContainTopicsFlag(int topicObjKey);

	/**
	 * Keyed by project, so it addresses the whole project rather than one topic; resetHasTaskFlag
	 * below has the same shape.
	 */
	void resetHasTopicFlag(int projObjKey);

	void resetHasTaskFlag(int projObjKey);

	void clearHasTopicAndContainTopicsFlag(int topicObjKey);

	int countActiveTopicByParent(int companyKey, int projObjKey, int parentObjKey);

	void clearUda(int projObjKey, int companyKey, Literal uda);

	void moveTopic(int topicObjKey, int parentObjKey, int seqNo);

	void archiveTopic(int topicObjKey);

	/**
	 * The shorter overload passes only the instance keys; the one below also passes the process
	 * and state keys themselves.
	 */
	void adoptProcess(int projObjKey, int topicObjKey, int processInstanceKey, int stateInstanceKey);

	void adoptProcess(int projObjKey, int topicObjKey, int processKey, int stateKey, int processInstanceKey, int stateInstanceKey);

	void updateTopicAccessLists(int topicObjKey, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList);
}
