/*
 * Holds the bodies behind the topic service's create and update calls, each split into static
 * steps that take the service instance as ajc$this. A transaction step passes the arguments and
 * the incoming JoinPoint to AnnotationTransactionAspect's around advice as a closure. A retry step
 * packs the arguments into a fresh JoinPoint and a closure for TransRetryAspect.annoteAboveMethod.
 * The bodies that take a target call the matching public overload on it. createTopic_aroundBody28
 * reads validated values from a map and chains two retry-wrapped steps, and
 * makeTopicDataModifiedLog_aroundBody44 appends old-versus-new change lines to a caller-owned
 * StringBuilder.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import java.util.HashMap;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service bean whose instance state is the two injected collaborators below; the static
 * bodies reach them through ajc$this.
 */
@Service
public class TopicIFImpl implements TopicIF {

	/**
	 * Used by the change-log body to fetch the KnowledgeRoot that turns knowledge-type keys into
	 * display names.
	 */
	@Autowired
	private KnowledgeIF knowledgeIF;
	/**
	 * Used by the change-log body to normalise the submitted knowledges value through
	 * makeMultipleSelectionString before its names are looked up.
	 */
	@Autowired
	private UdaIF udaIF;

	/**
	 * Static join point descriptors, each paired with one body: 8 and 9 for the create and
	 * follow-up steps, 10 for the create transaction, 11 and 12 for the convection update, 13, 14
	 * and 16 to 19 for the updateTopic overloads, and 15 for the change-log transaction.
	 */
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

	/**
	 * Validates the form data, creates the topic and then runs the follow-up step,
	 * each inside the transaction retry aspect.
	 */
	static final int createTopic_aroundBody28(TopicIFImpl ajc$this, User user, Company company, Project project,
			FormSetting fs, boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder, JoinPoint point) {
		// Everything below sits in one try, so a failure in validation, parsing or either wrapped
		// step ends the create and goes to rethrow$.
		try {
			int topicObjKey = 0;
			// Raw map that validateCreateTopic fills; the typed reads below depend on the keys it
			// writes and the types it stores under them.
			Map topicDataMap = new HashMap<>();
			// The literal false in the sixth position is sent regardless of the caller, while
			// ignoreUdaIsRequired, doAggregate and isDocHolder pass through; ignoreUdaIsRequired
			// goes nowhere else in this method.
			ajc$this.validateCreateTopic(topicDataMap, user, company, project, fs, false, ignoreUdaIsRequired,
					doAggregate, isDocHolder);
			// Integer.parseInt throws NumberFormatException if "seqNo" is absent (null) or not
			// numeric, and the cast throws ClassCastException if a non-String was stored; both end
			// in the catch below.
			int seqNo = Integer.parseInt((String) topicDataMap.get("seqNo"));
			String accessList = (String) topicDataMap.get("accessList");
			String userGroupAccessList = (String) topicDataMap.get("userGroupAccessList");
			String subTeamAccessList = (String) topicDataMap.get("subTeamAccessList");
			String orgAccessList = (String) topicDataMap.get("orgAccessList");
			// Expected to be stored as a String[]; a different type fails the cast here, before
			// anything is created.
			String[] udaValues = (String[]) topicDataMap.get("udaValues");
			String isDocHolderFlag = (String) topicDataMap.get("isDocHolderFlag");

			// Twelve slots in a fixed order: user, company, project, fs, a fixed zero, seqNo, the
			// four access lists, udaValues and isDocHolderFlag.
			Object[] joinPointArgs = new Object[12];
			joinPointArgs[0] = user;
			joinPointArgs[1] = company;
			joinPointArgs[2] = project;
			joinPointArgs[3] = fs;
			// Slot 4 always gets the constant 0 rather than a caller value.
			joinPointArgs[4] = Conversions.intObject(0);
			joinPointArgs[5] = Conversions.intObject(seqNo);
			joinPointArgs[6] = accessList;
			joinPointArgs[7] = userGroupAccessList;
			joinPointArgs[8] = subTeamAccessList;
			joinPointArgs[9] = orgAccessList;
			joinPointArgs[10] = udaValues;
			joinPointArgs[11] = isDocHolderFlag;
			// The service instance is passed as both the executing object and the target.
			JoinPoint createPoint = Factory.makeJP(ajc$tjp_8, ajc$this, ajc$this, joinPointArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			// Same values as the join point arguments, shifted by two: ajc$this twice at the front
			// and the new JoinPoint in the last slot, so both arrays must be kept aligned when a
			// parameter is added.
			Object[] closureArgs = new Object[15];
			closureArgs[0] = ajc$this;
			closureArgs[1] = ajc$this;
			closureArgs[2] = user;
			closureArgs[3] = company;
			closureArgs[4] = project;
			closureArgs[5] = fs;
			closureArgs[6] = Conversions.intObject(0);
			closureArgs[7] = Conversions.intObject(seqNo);
			closureArgs[8] = accessList;
			closureArgs[9] = userGroupAccessList;
			closureArgs[10] = subTeamAccessList;
			closureArgs[11] = orgAccessList;
			closureArgs[12] = udaValues;
			closureArgs[13] = isDocHolderFlag;
			closureArgs[14] = createPoint;
			// The advice result is unboxed with Conversions.intValue and becomes topicObjKey,
			// which the follow-up step needs and the method returns.
			topicObjKey = Conversions.intValue(retryAspect.annoteAboveMethod(
					new TopicIFImpl$AjcClosure25(closureArgs).linkClosureAndJoinPoint(4112)));

			// The follow-up step runs only after the create step returns, because its slot 4
			// carries the key just produced; for example a returned key of 1207 is boxed here and
			// again in followUpClosureArgs[6].
			Object[] followUpArgs = new Object[8];
			followUpArgs[0] = user;
			followUpArgs[1] = company;
			followUpArgs[2] = project;
			followUpArgs[3] = fs;
			followUpArgs[4] = Conversions.intObject(topicObjKey);
			// Slot 5 is fixed to false, while doAggregate and isDocHolder keep the caller's
			// values.
			followUpArgs[5] = Conversions.booleanObject(false);
			followUpArgs[6] = Conversions.booleanObject(doAggregate);
			followUpArgs[7] = Conversions.booleanObject(isDocHolder);
			JoinPoint followUpPoint = Factory.makeJP(ajc$tjp_9, ajc$this, ajc$this, followUpArgs);
			TransRetryAspect followUpAspect = TransRetryAspect.aspectOf();
			// Same layout rule as the create closure: ajc$this twice, then the eight arguments,
			// then followUpPoint.
			Object[] followUpClosureArgs = new Object[11];
			followUpClosureArgs[0] = ajc$this;
			followUpClosureArgs[1] = ajc$this;
			followUpClosureArgs[2] = user;
			followUpClosureArgs[3] = company;
			followUpClosureArgs[4] = project;
			followUpClosureArgs[5] = fs;
			followUpClosureArgs[6] = Conversions.intObject(topicObjKey);
			followUpClosureArgs[7] = Conversions.booleanObject(false);
			followUpClosureArgs[8] = Conversions.booleanObject(doAggregate);
			followUpClosureArgs[9] = Conversions.booleanObject(isDocHolder);
			followUpClosureArgs[10] = followUpPoint;
			followUpAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure27(followUpClosureArgs)
					.linkClosureAndJoinPoint(4112));
			// Reached only when both wrapped steps complete; the follow-up step's result is
			// discarded.
			return topicObjKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transaction step for createTopic: it hands the original arguments and point to the around
	 * advice with ajc$tjp_10 and unboxes the advice's result to the int key.
	 */
	static final int createTopic_aroundBody30(TopicIFImpl ajc$this, User user, Company company, Project project,
			FormSetting fs, boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Unlike the retry closures, this array starts with ajc$this once and ends with the
		// JoinPoint received from the caller, not a new one.
		Object[] closureArgs = new Object[9];
		closureArgs[0] = ajc$this;
		closureArgs[1] = user;
		closureArgs[2] = company;
		closureArgs[3] = project;
		closureArgs[4] = fs;
		closureArgs[5] = Conversions.booleanObject(ignoreUdaIsRequired);
		closureArgs[6] = Conversions.booleanObject(doAggregate);
		closureArgs[7] = Conversions.booleanObject(isDocHolder);
		closureArgs[8] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure29(closureArgs), ajc$tjp_10));
	}

	/**
	 * Calls the six-argument updateTopic on target with the same values in the same order;
	 * ajc$this is not read here.
	 */
	static final void updateTopic_aroundBody32(TopicIFImpl ajc$this, TopicIFImpl target, User user, Company company,
			Project project, TopicBase oldTopic, boolean doAggregate, FormSetting fs, JoinPoint point) {
		try {
			target.updateTopic(user, company, project, oldTopic, doAggregate, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Retry step for the convection flag update, describing the call with ajc$tjp_11 and running
	 * it through TransRetryAspect with closure 33.
	 */
	static final void updateTopicIsConvection_aroundBody34(TopicIFImpl ajc$this, User user, Company company,
			Project project, TopicBase oldTopic, boolean convection, FormSetting fs, JoinPoint point) {
		try {
			// Argument order matches updateTopicIsConvection's own parameters, with convection
			// boxed in slot 4.
			Object[] joinPointArgs = new Object[6];
			joinPointArgs[0] = user;
			joinPointArgs[1] = company;
			joinPointArgs[2] = project;
			joinPointArgs[3] = oldTopic;
			joinPointArgs[4] = Conversions.booleanObject(convection);
			joinPointArgs[5] = fs;
			JoinPoint updatePoint = Factory.makeJP(ajc$tjp_11, ajc$this, ajc$this, joinPointArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[9];
			closureArgs[0] = ajc$this;
			closureArgs[1] = ajc$this;
			closureArgs[2] = user;
			closureArgs[3] = company;
			closureArgs[4] = project;
			closureArgs[5] = oldTopic;
			closureArgs[6] = Conversions.booleanObject(convection);
			closureArgs[7] = fs;
			closureArgs[8] = updatePoint;
			retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure33(closureArgs)
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transaction step for the convection update; the around advice receives closure 35 and
	 * ajc$tjp_12, and there is no result to return.
	 */
	static final void updateTopicIsConvection_aroundBody36(TopicIFImpl ajc$this, User user, Company company,
			Project project, TopicBase oldTopic, boolean convection, FormSetting fs, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[8];
		closureArgs[0] = ajc$this;
		closureArgs[1] = user;
		closureArgs[2] = company;
		closureArgs[3] = project;
		closureArgs[4] = oldTopic;
		closureArgs[5] = Conversions.booleanObject(convection);
		closureArgs[6] = fs;
		closureArgs[7] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure35(closureArgs), ajc$tjp_12);
	}

	/**
	 * Calls updateTopicIsConvection on target with the arguments unchanged.
	 */
	static final void updateTopicIsConvection_aroundBody38(TopicIFImpl ajc$this, TopicIFImpl target, User user,
			Company company, Project project, TopicBase oldTopic, boolean convection, FormSetting fs, JoinPoint point) {
		try {
			target.updateTopicIsConvection(user, company, project, oldTopic, convection, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Retry step for the updateTopic overload without doAggregate, described by ajc$tjp_13.
	 */
	static final void updateTopic_aroundBody40(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, FormSetting fs, JoinPoint point) {
		try {
			Object[] joinPointArgs = new Object[6];
			joinPointArgs[0] = user;
			joinPointArgs[1] = company;
			joinPointArgs[2] = project;
			joinPointArgs[3] = oldTopic;
			// false fills the doAggregate position, matching the order in which
			// updateTopic_aroundBody32 calls the six-argument overload.
			joinPointArgs[4] = Conversions.booleanObject(false);
			joinPointArgs[5] = fs;
			JoinPoint updatePoint = Factory.makeJP(ajc$tjp_13, ajc$this, ajc$this, joinPointArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[9];
			closureArgs[0] = ajc$this;
			closureArgs[1] = ajc$this;
			closureArgs[2] = user;
			closureArgs[3] = company;
			closureArgs[4] = project;
			closureArgs[5] = oldTopic;
			closureArgs[6] = Conversions.booleanObject(false);
			closureArgs[7] = fs;
			closureArgs[8] = updatePoint;
			retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure39(closureArgs)
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transaction step for the same overload, wrapping closure 41 with ajc$tjp_14.
	 */
	static final void updateTopic_aroundBody42(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, FormSetting fs, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[7];
		closureArgs[0] = ajc$this;
		closureArgs[1] = user;
		closureArgs[2] = company;
		closureArgs[3] = project;
		closureArgs[4] = oldTopic;
		closureArgs[5] = fs;
		closureArgs[6] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure41(closureArgs), ajc$tjp_14);
	}

	/**
	 * update topic change log
	 */
	static final void makeTopicDataModifiedLog_aroundBody44(TopicIFImpl ajc$this, Company company, User user,
			Project project, TopicBase oldTopic, FormSetting fs, CtuResourceBundle rb, StringBuilder log,
			ProjUda projUda, String[] udaValues, String accessList, String userGroupAccessList,
			String subTeamAccessList, String summary, String desc, String containSubTopicFlag, int seqNo,
			String isArchivedFlag, User u1, User u2, JoinPoint point) {

		// The KnowledgeRoot is fetched on every call and used only for the knowledge-type line
		// below.
		KnowledgeRoot kr = ajc$this.knowledgeIF.getKnowledgeRoot(company, user);

		// An extra line naming the api_user_id value is added only when that form value is
		// non-empty, and it precedes all comparison lines.
		if(!fs.getValue("api_user_id").isEmpty()) {
			log.append(rb.getString("wm.label.doc_actual_modified_by")).append(":")
				.append(fs.getValue("api_user_id")).append('\n');
		}
		// Null users become empty strings, so a change from no user to a named user still compares
		// "" against that display name.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.to_do_auth_p"), u1 == null ? "" : u1.getDisplayName(),
				u2 == null ? "" : u2.getDisplayName(), rb, true);

		// The new parent falls back to the old one when parent_obj_key is not in the form; with an
		// old parent of 15 and no field, "15" is compared with "15".
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_parent"), oldTopic.getParentObjKey() + "",
				fs.getInt("parent_obj_key", oldTopic.getParentObjKey()) + "", rb, true);

		// The new sequence number is the seqNo argument, not a form value.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.sda_seq_no"), oldTopic.getSeqNo() + "", seqNo + "", rb, true);
		//归档状态记录
		LogUtil.makeChangeLog(log, rb.getString("wm.label.doc_is_archived"), oldTopic.getIsArchivedFlag(), isArchivedFlag, rb, true);
		// Summary and description come in as arguments already resolved by the caller.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_summary"), oldTopic.getTopicSummary(), summary, rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_description"), oldTopic.getTopicDesc(), desc, rb, true);
		// The user, user-group and sub-team access lists are compared by makeTopicAccessChangeLog
		// rather than by LogUtil directly.
		ajc$this.makeTopicAccessChangeLog(project, oldTopic, rb, log, accessList, userGroupAccessList, subTeamAccessList);
		// The new containSubTopicFlag is likewise an argument; the old value is read from
		// oldTopic.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.set_subproject_question"), oldTopic.getContainSubTopicFlag(),
				containSubTopicFlag, rb, true);
		// The new knowledge value falls back to the old keys and passes through
		// makeMultipleSelectionString before the name lookup, while the old keys are looked up as
		// stored.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.knowledge_type"),
				kr.getKnowledgesNameByKnowledgesKey(oldTopic.getKnowledgeTypes()),
				kr.getKnowledgesNameByKnowledgesKey(ajc$this.udaIF.makeMultipleSelectionString(
						fs.getValue("knowledges", oldTopic.getKnowledgeTypes()))),
				rb, true);
		// Both sides are shown through the "boolean.Y" or "boolean.N" resource keys; for example
		// an old milestone topic and a form value of "N" compare the texts for boolean.Y and
		// boolean.N, and a missing form value repeats the old flag.
		LogUtil.makeChangeLog(log, rb.getString("wm.label.milestone"),
				rb.getString("boolean." + (oldTopic.isMilestone() ? "Y" : "N")),
				rb.getString("boolean." + fs.getValue("is_milestone_flag", (oldTopic.isMilestone() ? "Y" : "N"))), rb, true);

		// The UDA lines use the topic UDA order and user.getResourceBundle() rather than rb, and
		// are appended last.
		projUda.generateUDAChangeLog(log, oldTopic, 40, 20, projUda.getTopicUdaOrder(), udaValues,
				user.getResourceBundle(), project.getProjTeam());
	}

	/**
	 * Transaction step for the change-log body, wrapping closure 45 with ajc$tjp_15; nothing is
	 * returned, so the caller reads the result from the StringBuilder it passed in.
	 */
	static final void makeTopicDataModifiedLog_aroundBody46(TopicIFImpl ajc$this, Company company, User user,
			Project project, TopicBase oldTopic, FormSetting fs, CtuResourceBundle rb, StringBuilder log,
			ProjUda projUda, String[] udaValues, String accessList, String userGroupAccessList,
			String subTeamAccessList, String summary, String desc, String containSubTopicFlag, int seqNo,
			String isArchivedFlag, User u1, User u2, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Twenty-one slots: ajc$this, the nineteen arguments in parameter order with seqNo boxed,
		// then the incoming JoinPoint.
		Object[] closureArgs = new Object[21];
		closureArgs[0] = ajc$this;
		closureArgs[1] = company;
		closureArgs[2] = user;
		closureArgs[3] = project;
		closureArgs[4] = oldTopic;
		closureArgs[5] = fs;
		closureArgs[6] = rb;
		closureArgs[7] = log;
		closureArgs[8] = projUda;
		closureArgs[9] = udaValues;
		closureArgs[10] = accessList;
		closureArgs[11] = userGroupAccessList;
		closureArgs[12] = subTeamAccessList;
		closureArgs[13] = summary;
		closureArgs[14] = desc;
		closureArgs[15] = containSubTopicFlag;
		closureArgs[16] = Conversions.intObject(seqNo);
		closureArgs[17] = isArchivedFlag;
		closureArgs[18] = u1;
		closureArgs[19] = u2;
		closureArgs[20] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure45(closureArgs), ajc$tjp_15);
	}

	/**
	 * Calls the seven-argument updateTopic on target, which adds isDocHolder after fs.
	 */
	static final void updateTopic_aroundBody48(TopicIFImpl ajc$this, TopicIFImpl target, User user, Company company,
			Project project, TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder,
			JoinPoint point) {
		try {
			target.updateTopic(user, company, project, oldTopic, doAggregate, fs, isDocHolder);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Retry step for the updateTopic overload that takes doAggregate; it forwards to the
	 * seven-argument form with isDocHolder set to false in slot 6.
	 */
	static final void updateTopic_aroundBody50(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, JoinPoint point) {
		try {
			Object[] joinPointArgs = new Object[7];
			joinPointArgs[0] = user;
			joinPointArgs[1] = company;
			joinPointArgs[2] = project;
			joinPointArgs[3] = oldTopic;
			joinPointArgs[4] = Conversions.booleanObject(doAggregate);
			joinPointArgs[5] = fs;
			joinPointArgs[6] = Conversions.booleanObject(false);
			JoinPoint updatePoint = Factory.makeJP(ajc$tjp_16, ajc$this, ajc$this, joinPointArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[10];
			closureArgs[0] = ajc$this;
			closureArgs[1] = ajc$this;
			closureArgs[2] = user;
			closureArgs[3] = company;
			closureArgs[4] = project;
			closureArgs[5] = oldTopic;
			closureArgs[6] = Conversions.booleanObject(doAggregate);
			closureArgs[7] = fs;
			closureArgs[8] = Conversions.booleanObject(false);
			closureArgs[9] = updatePoint;
			retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure49(closureArgs)
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transaction step for the same overload, wrapping closure 51 with ajc$tjp_17.
	 */
	static final void updateTopic_aroundBody52(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[8];
		closureArgs[0] = ajc$this;
		closureArgs[1] = user;
		closureArgs[2] = company;
		closureArgs[3] = project;
		closureArgs[4] = oldTopic;
		closureArgs[5] = Conversions.booleanObject(doAggregate);
		closureArgs[6] = fs;
		closureArgs[7] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure51(closureArgs), ajc$tjp_17);
	}

	/**
	 * Calls the nine-argument updateTopic on target, which adds option and taskFlowDisabled after
	 * isDocHolder.
	 */
	static final void updateTopic_aroundBody54(TopicIFImpl ajc$this, TopicIFImpl target, User user, Company company,
			Project project, TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder,
			boolean option, boolean taskFlowDisabled, JoinPoint point) {
		try {
			target.updateTopic(user, company, project, oldTopic, doAggregate, fs, isDocHolder, option, taskFlowDisabled);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Retry step for the overload that takes isDocHolder; it derives the extra flag and forwards
	 * to the nine-argument form described by ajc$tjp_18.
	 */
	static final void updateTopic_aroundBody56(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder, JoinPoint point) {
		try {
			// the last flag is set when task flow 1 is not enabled for the project
			boolean taskFlowDisabled = !project.getProjBase().isTaskFlowEnabled(1);
			// option goes in slot 7 as a fixed false and the derived flag in slot 8; a project
			// with task flow 1 enabled therefore sends false and false.
			Object[] joinPointArgs = new Object[9];
			joinPointArgs[0] = user;
			joinPointArgs[1] = company;
			joinPointArgs[2] = project;
			joinPointArgs[3] = oldTopic;
			joinPointArgs[4] = Conversions.booleanObject(doAggregate);
			joinPointArgs[5] = fs;
			joinPointArgs[6] = Conversions.booleanObject(isDocHolder);
			joinPointArgs[7] = Conversions.booleanObject(false);
			joinPointArgs[8] = Conversions.booleanObject(taskFlowDisabled);
			JoinPoint updatePoint = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, joinPointArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[12];
			closureArgs[0] = ajc$this;
			closureArgs[1] = ajc$this;
			closureArgs[2] = user;
			closureArgs[3] = company;
			closureArgs[4] = project;
			closureArgs[5] = oldTopic;
			closureArgs[6] = Conversions.booleanObject(doAggregate);
			closureArgs[7] = fs;
			closureArgs[8] = Conversions.booleanObject(isDocHolder);
			closureArgs[9] = Conversions.booleanObject(false);
			closureArgs[10] = Conversions.booleanObject(taskFlowDisabled);
			closureArgs[11] = updatePoint;
			// The closure array repeats the join point arguments after two ajc$this entries and
			// ends with updatePoint, like the other retry steps.
			retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure55(closureArgs)
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transaction step for the isDocHolder overload, wrapping closure 57 with ajc$tjp_19.
	 */
	static final void updateTopic_aroundBody58(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[9];
		closureArgs[0] = ajc$this;
		closureArgs[1] = user;
		closureArgs[2] = company;
		closureArgs[3] = project;
		closureArgs[4] = oldTopic;
		closureArgs[5] = Conversions.booleanObject(doAggregate);
		closureArgs[6] = fs;
		closureArgs[7] = Conversions.booleanObject(isDocHolder);
		closureArgs[8] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure57(closureArgs), ajc$tjp_19);
	}

	/**
	 * Calls pureUpdateTopic on target with seqNo, the four access lists and udaValues already
	 * resolved, the same values createTopic_aroundBody28 reads from its validation map.
	 */
	static final void pureUpdateTopic_aroundBody60(TopicIFImpl ajc$this, TopicIFImpl target, User user, Company company,
			Project project, TopicBase oldTopic, FormSetting fs, int seqNo, String accessList,
			String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues,
			JoinPoint point) {
		try {
			target.pureUpdateTopic(user, company, project, oldTopic, fs, seqNo, accessList, userGroupAccessList,
					subTeamAccessList, orgAccessList, udaValues);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
