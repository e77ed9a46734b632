/*
 * Manages a project's notification trigger rules: it deletes selected rules, updates a due-date
 * rule, and routes these calls through Spring's AspectJ transaction aspect and a transaction-retry
 * aspect. Each wrapper body packs its parameters into an Object array, wraps that array in a
 * closure and passes it, with a static join point, to the transaction aspect's around advice.
 * deleteRule_aroundBody26 removes rule rows through TriggerDao, rewrites the project's email
 * notify rule list and then drops the cached project. updateDueDateRule_aroundBody34 compares the
 * submitted due-date settings with the stored main condition to choose one of two rebuild paths,
 * then clears that rule's task notification records.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered as a Spring service, so both DAO and ProjectIF collaborators are injected before any
 * of these bodies run.
 */
@Service
public class TriggerIFImpl implements TriggerIF 
{
	/**
	 * Used here only for a debug message in updateDueDateRule_aroundBody34.
	 */
	private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);
	
	/**
	 * Performs rule deletion and clears task notification records for a rule key.
	 */
	@Autowired
	private TriggerDaoIF TriggerDao;
	
	/**
	 * Used only to evict the cached project once its rule list has been rewritten.
	 */
	@Autowired
	private ProjectIF projectIF;
	
	/**
	 * Static join point passed to the transaction advice for enableRule.
	 */
	private static JoinPoint.StaticPart ajc$tjp_6;
	/**
	 * Static join point passed to the transaction advice for deleteRule.
	 */
	private static JoinPoint.StaticPart ajc$tjp_7;
	/**
	 * Static join point used to build the retry join point when the due-date settings are
	 * unchanged.
	 */
	private static JoinPoint.StaticPart ajc$tjp_9;
	/**
	 * Static join point passed to the transaction advice for updateDueDateRule.
	 */
	private static JoinPoint.StaticPart ajc$tjp_10;
	
	// runs enableRule inside the transaction aspect
	static final void enableRule_aroundBody24(TriggerIFImpl ajc$this, Project project, Company company, User user, String noticeKeys,
			boolean isRuleType, boolean isEnable, JoinPoint joinPoint) {
		// Uses the single instance of the annotation transaction aspect that the around advice is
		// called on.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[8];
		args[0] = ajc$this;
		args[1] = project;
		args[2] = company;
		args[3] = user;
		args[4] = noticeKeys;
		// The closure array holds only objects, so both flags are boxed at slots 5 and 6. The
		// slots follow this method's parameter order, with the join point last.
		args[5] = Conversions.booleanObject(isRuleType);
		args[6] = Conversions.booleanObject(isEnable);
		args[7] = joinPoint;
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TriggerIFImpl$AjcClosure23(args), ajc$tjp_6);
	}
	
	static final void deleteRule_aroundBody26(TriggerIFImpl ajc$this, ProjectBase projBase, Integer newRuleObjKey,
			Company company, FormSetting fs, JoinPoint joinPoint) {
		// Any Throwable, checked or not, is passed to rethrow$ and its result is thrown, so the
		// method can exit with an exception it does not declare.
		try {
			// Collects validation messages and is thrown only once the selection check below has
			// run.
			ValidationException ve=new ValidationException();
			// When a new key is given, projBase is replaced by a copy whose email notify rules end
			// with that key. Everything after this block, including the clean-up loop, works on
			// the copy.
			if (newRuleObjKey != null) {
				// add the new rule key to the project's email notify rules
				String[] sdaValues = projBase.getSdaArray();
				// Both arrays are read at indexes 0 to 19 in the constructor call, so each must
				// hold at least twenty entries or an ArrayIndexOutOfBoundsException is raised.
				String[] udaValues = projBase.getUdaArray();
				// The schedule values are read into locals first and passed back in the same order
				// near the end of the constructor arguments.
				int earlyStart = projBase.getEarlyStart();
				int earlyFinish = projBase.getEarlyFinish();
				int lateStart = projBase.getLateStart();
				int lateFinish = projBase.getLateFinish();
				int actualStart = projBase.getActualStart();
				int actualFinish = projBase.getActualFinish();
				int plannedStart = projBase.getPlannedStart();
				int plannedFinish = projBase.getPlannedFinish();
				int baselineStart = projBase.getBaselineStart();
				int baselineFinish = projBase.getBaselineFinish();
				int remainingDuration = projBase.getRemainingDuration();
				int originalDuration = projBase.getOriginalDuration();
				int durationAtCompletion = projBase.getDurationAtCompletion();
				int actualDuration = projBase.getActualDuration();
				int baselineDuration = projBase.getBaselineDuration();
				int startDateVariance = projBase.getStartDateVariance();
				int finishDateVariance = projBase.getFinishDateVariance();
				float percentCompletion = projBase.getPercentCompletion();
				int projFloat = projBase.getProjFloat();
				// Appends the key after a comma: rules "3,5" with key 9 give "3,5,9".
				String ruleObjKeys = String.format("%s,%d", projBase.getEmailNotifyRules(), newRuleObjKey);
				// Copies every field with ruleObjKeys in place of the stored email notify rules.
				// The argument order must match the ProjectBase constructor exactly, since many
				// neighbouring parameters share a type and a swap would still compile.
				projBase = new ProjectBase(projBase.getProjObjKey(), projBase.getCompanyKey(), 
						projBase.getProjName(), projBase.getProjID(), projBase.getProjDesc(), 
						projBase.getProjOwnerKey(), projBase.getProjOwnerID(), projBase.getProjOwnerName(), 
						projBase.getProjType(), projBase.getProjImportance(), projBase.getProjSponsor(), 
						projBase.getProjOfficeAddress(), projBase.getStartDate(), projBase.getEndDate(), 
						projBase.getSpi(), projBase.getSpiStatus(), projBase.getProjStatus(), projBase.getStateName(),
						projBase.getCreatedAt(), projBase.getCreatedBy(), projBase.getCreateFromTemplateKey(),
						projBase.getLatestVersion(), 
						projBase.getTopicLabel(), projBase.getTaskLabel(), projBase.getSecondTaskLabel(),
						projBase.getThirdTaskLabel(), projBase.getFourthTaskLabel(), projBase.getFifthTaskLabel(), projBase.getSixthTaskLabel(), 
						projBase.getCheckTopicAccessFlag(), projBase.getCheckTaskAccessFlag(), projBase.getIsThreeTierFlag(),
						projBase.getTaskKeyIndex(), projBase.getSecondTaskKeyIndex(), projBase.getThirdTaskKeyIndex(), projBase.getFourthTaskKeyIndex(), projBase.getFifthTaskKeyIndex(), projBase.getSixthTaskKeyIndex(), 
						projBase.getTaskSortingIndex(), projBase.getSecondTaskSortingIndex(), projBase.getThirdTaskSortingIndex(), projBase.getFourthTaskSortingIndex(), projBase.getFifthTaskSortingIndex(), projBase.getSixthTaskSortingIndex(), 
						projBase.getTaskSortingOrder(), projBase.getSecondTaskSortingOrder(), projBase.getThirdTaskSortingOrder(), projBase.getFourthTaskSortingOrder(), projBase.getFifthTaskSortingOrder(), projBase.getSixthTaskSortingOrder(), 
						projBase.getProjBIAInvisibility(),
						projBase.getProhibitTaskBatchEdit(), projBase.getProhibitTaskArchive(), projBase.getProhibitTaskMove(), projBase.getIsEnabledFlag(), projBase.getIsArchivedFlag(), projBase.getIsGanttEnabledFlag(), projBase.getIsDocVersionEnabledFlag(),
						projBase.getIsTaskFlowEnabledFlag(), projBase.getIsTriggerEnabledFlag(), projBase.getIsDocDeliveryEnabledFlag(), 
						projBase.getIsDocSecurityEnabledFlag(), projBase.getIsProjSettingAlterableFlag(),  projBase.getIsMultiDecisionFlag(), projBase.getUseWorkingDayFlag(), 
						projBase.getCpMarkedByFlag(), projBase.getCpFloatCriteria(), projBase.getIsDocHolderFlag(), projBase.getIsSPProjFlag(),
						projBase.getLoadCustomizedRptFlag(), projBase.getEnabledUdaSets(), projBase.getEnabledSdaSets(), 
						projBase.getTaskflowEnabledUdaSets(), 
						projBase.getEnabledUdasetConstraint(),
						projBase.getKnowledgeTypes(), projBase.getStatisticReportKey(), projBase.getSpiOption(), projBase.getSpiWarningFactor(), 
						projBase.getSpiRemindingFactor(), projBase.getCpiWarningFactor(), projBase.getCpiRemindingFactor(), projBase.getComputeSpiByOldFormulaFlag(),
						projBase.getShowResourceInManDaysFlag(), projBase.getShowResourceInManMonthsFlag(), projBase.getProjResourceEnabledFlag(), projBase.getMarsEnabledFlag(),
						projBase.getHasDocFlag(), projBase.getHasUdaSet2TaskFlag(), projBase.getHasUdaSet3TaskFlag(), projBase.getHasUdaSet4TaskFlag(), projBase.getHasUdaSet6TaskFlag(), projBase.getHasUdaSet7TaskFlag(), projBase.getHasIssueFlag(), 
						projBase.getObjective(), projBase.getDeliverables(), projBase.getBudget(), projBase.getResources(), projBase.getAssumptions(), projBase.getConstraints(), projBase.getOthers(), projBase.getAuthorizedAt(), ruleObjKeys, 
						projBase.getUdaSet0UniqueConstraint(), projBase.getUdaSet1UniqueConstraint(),projBase.getUdaSet2UniqueConstraint(), projBase.getUdaSet3UniqueConstraint(),projBase.getUdaSet4UniqueConstraint(), projBase.getUdaSet6UniqueConstraint(),projBase.getUdaSet7UniqueConstraint(),
						projBase.getDefaultProjLevelProcessKey(), projBase.getDefaultTopicLevelProcessKey(), projBase.getDfUdaset0TaskLevelProcessKey(), projBase.getDfUdaset2TaskLevelProcessKey(), projBase.getDfUdaset3TaskLevelProcessKey(), projBase.getDfUdaset4TaskLevelProcessKey(), projBase.getDfUdaset6TaskLevelProcessKey(), projBase.getDfUdaset7TaskLevelProcessKey(), 
						projBase.getDefaultDocProcessKey(), projBase.getProcessKey(), projBase.getProcessID(), projBase.getProcessName(), projBase.getProcessInstanceKey(), 
						projBase.getStateInstanceKey(), projBase.getIsFinishedStateFlag(), projBase.getIsRejectedStateFlag(), projBase.getDeadline(),
						projBase.getNextInCharge(), projBase.getStatusDayVal(), projBase.getCommittedStatusDayVal(), projBase.getRescheduledAt(),
						earlyStart, earlyFinish, lateStart, lateFinish, actualStart, actualFinish, plannedStart, plannedFinish, baselineStart, baselineFinish,
						remainingDuration, originalDuration, durationAtCompletion, actualDuration, baselineDuration, startDateVariance, finishDateVariance, percentCompletion, 
						projFloat, projBase.getSchedulePercentage(), projBase.getPerformancePercentage(),
						projBase.getCostManagementEnableFlag(), projBase.getDailyReportEnabledFlag(), projBase.getQualityIssueEnabledFlag(), projBase.getProjPhotoEnabledFlag(), projBase.getCustomerKey(), projBase.getIsScheduledFlag(),
						sdaValues[0], sdaValues[1], sdaValues[2], sdaValues[3], sdaValues[4], sdaValues[5], sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9], sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14], sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18], sdaValues[19],
						udaValues[0], udaValues[1],  udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19]
						,projBase.getManagementType(),projBase.getAllowProjInfoEditByManager());
			}
			
			// The comma-separated form value becomes a token list. An empty list means nothing was
			// selected and is rejected before anything is deleted.
			String noticeKeys = fs.getValue("notice_keys");
			List noticeKeyList = CtuUtil.makeTokens(noticeKeys, ",");
			if (noticeKeyList.size() == 0) {
				ve.addMessage("msg.validation.select_one_rule_at_least_for_delete");
			}
			if (ve.hasMessage())
				throw ve;
			//delete rule
			List<String> deletedKeys = new ArrayList<String>();
			for (String strNoticeKey : (List<String>) noticeKeyList) {
				// -1 marks a token that is blank or not a number, so that token is skipped instead
				// of aborting the whole batch. A literal "-1" is skipped as well.
				int ruleKey = -1;
				try {
					if (strNoticeKey.trim().length() == 0)
						continue;
					ruleKey = Integer.parseInt(strNoticeKey);
				} catch (NumberFormatException e) {
				}
				if (ruleKey == -1)
					continue;
				// The rule row is deleted before the project's list is rewritten, so the stored
				// list is never left without a deleted key's row behind it.
				ajc$this.TriggerDao.deleteRule(ruleKey);
				// deletedKeys grows with each iteration, so every rewrite leaves out all keys
				// deleted so far, not just the current one.
				deletedKeys.add(Integer.toString(ruleKey));
				// Rebuilds the list from projBase, comparing trimmed keys. For example, keys
				// "3,5,9" with 5 deleted give "3,9," with a trailing comma.
				StringBuilder ruleKeys = new StringBuilder();
				for (Object sEle : projBase.getEmailNotifyRuleKeys()) {
					if (!deletedKeys.contains(((String) sEle).trim())) {
						ruleKeys.append(((String) sEle).trim()).append(",");
					}
				}
				// Runs once per deleted key, and each write replaces the previous one, so the last
				// write holds the full deletion set.
				ajc$this.ProjectDao.setProjEmailNotifyRules(projBase.getProjObjKey(), ruleKeys.toString());
			}		
			// Evicts the cached project after all writes, so later reads don't return the rule
			// list from before the change.
			ajc$this.projectIF.removeCachedProject(company.getCompanyKey(), projBase.getProjObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	// runs deleteRule inside the transaction aspect
	static final void deleteRule_aroundBody28(TriggerIFImpl ajc$this, ProjectBase projBase, Integer newRuleObjKey, Company company,
			FormSetting fs, JoinPoint joinPoint) {
		// Same packing as enableRule: the arguments in parameter order, then the join point,
		// handed to the transaction advice with ajc$tjp_7.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = ajc$this;
		args[1] = projBase;
		args[2] = newRuleObjKey;
		args[3] = company;
		args[4] = fs;
		args[5] = joinPoint;
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TriggerIFImpl$AjcClosure27(args), ajc$tjp_7);
	}
	
	/**
	 * Calls deleteRule on the given target rather than on ajc$this, and passes any Throwable
	 * through rethrow$.
	 */
	static final void deleteRule_aroundBody30(TriggerIFImpl ajc$this, TriggerIFImpl target, ProjectBase projBase,
			Integer newRuleObjKey, Company company, FormSetting fs, JoinPoint joinPoint) {
		try {
			target.deleteRule(projBase, newRuleObjKey, company, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Forwards to removeAndCreateAdditionalConditionForDueDate on the target, with the same
	 * rethrow handling.
	 */
	static final void removeAndCreateAdditionalConditionForDueDate_aroundBody32(TriggerIFImpl ajc$this, TriggerIFImpl target,
			int oldRuleObjKey, Project project, Company company, User user, FormSetting fs, JoinPoint joinPoint) {
		try {
			target.removeAndCreateAdditionalConditionForDueDate(oldRuleObjKey, project, company, user, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	static final void updateDueDateRule_aroundBody34(TriggerIFImpl ajc$this, Project project, Company company,
			User user, FormSetting fs, JoinPoint joinPoint) {
		try {
			// With no rule key in the form, the -1 default is rejected using the same message as
			// deletion.
			int ruleObjKey = fs.getInt("ruleObjKey", -1);
			if (ruleObjKey == -1) {
				throw new ValidationException("msg.validation.select_one_rule_at_least_for_delete");
			}
			int udaSetType = fs.getInt("uda_set_type", -1);
			int udaRefNo = fs.getInt("uda_field_1", -1);
			// -999 is the fallback for due_days. oldDueDays also keeps -999 when the stored
			// threshold isn't numeric, so the two fallbacks compare as equal.
			int dueDays = fs.getInt("due_days", -999);
			// If actualDate is present but not an integer, parseInt throws NumberFormatException,
			// which reaches the outer handler and rethrow$.
			int conditionRefNo = Integer.parseInt(fs.getValue("actualDate", "-48763"));
			// Rejects a condition that compares a date field with itself, for example uda_field_1
			// and actualDate both 12 with select_actual_date "Y".
			if (udaRefNo == conditionRefNo && fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
				throw new ValidationException("msg.validation.invalid_condition");
			}
			// Any value other than "before", ignoring case, flips the sign: 3 days after becomes
			// -3. The sign therefore carries the direction into the comparison below.
			if (!fs.getValue("beforeorafter").equalsIgnoreCase("before")) {
				dueDays *= -1;
			}
			// The mainCondition entry is cast directly, so the map must hold a Condition under
			// that key.
			HashMap ruleMap = ajc$this.getSingleRuleInfo(ruleObjKey, project, company, user);
			log.debug("pat message #1 ");
			Condition mainCondition = (Condition) ruleMap.get("mainCondition");
			int oldUdaSetType = mainCondition.getUdaSet();
			int oldUdaRefNo = mainCondition.getUdaRefNo();
			int oldDueDays = -999;
			try {
				oldDueDays = Integer.parseInt(mainCondition.getThreshold());
			} catch (NumberFormatException e) {
			}
			// The retry path runs only when the set type, the field and the signed day count all
			// equal the stored ones. Any difference rebuilds the rule through
			// removeAndCreateDueDate.
			if (udaSetType == oldUdaSetType && udaRefNo == oldUdaRefNo && dueDays == oldDueDays) {
				// same due date settings: keep the old due days as an additional condition, with transaction retry
				Object[] joinPointArgs = new Object[5];
				joinPointArgs[0] = Conversions.intObject(ruleObjKey);
				joinPointArgs[1] = project;
				joinPointArgs[2] = company;
				joinPointArgs[3] = user;
				joinPointArgs[4] = fs;
				// The join point carries the five method arguments, the same values placed in
				// slots 2 to 6 of the closure array.
				JoinPoint retryJoinPoint = Factory.makeJP(ajc$tjp_9, ajc$this, ajc$this, joinPointArgs);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[8];
				closureArgs[0] = ajc$this;
				closureArgs[1] = ajc$this;
				closureArgs[2] = Conversions.intObject(ruleObjKey);
				closureArgs[3] = project;
				closureArgs[4] = company;
				closureArgs[5] = user;
				closureArgs[6] = fs;
				closureArgs[7] = retryJoinPoint;
				AroundClosure closure = new TriggerIFImpl$AjcClosure33(closureArgs);
				// Hands the linked closure to the retry aspect's advice, which decides whether and
				// how often the wrapped call proceeds.
				retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(4112));
			} else {
				ajc$this.removeAndCreateDueDate(ruleObjKey, project, company, user, fs);
			}
			// Runs on both paths after the rule has been rebuilt, clearing the stored notification
			// records for that rule key.
			ajc$this.TriggerDao.deleteTaskNotificationRecord(ruleObjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	// runs updateDueDateRule inside the transaction aspect
	static final void updateDueDateRule_aroundBody36(TriggerIFImpl ajc$this, Project project, Company company, User user,
			FormSetting fs, JoinPoint joinPoint) {
		// Wraps updateDueDateRule in the transaction advice with ajc$tjp_10, using the same
		// parameter-order packing as the other wrappers.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = ajc$this;
		args[1] = project;
		args[2] = company;
		args[3] = user;
		args[4] = fs;
		args[5] = joinPoint;
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TriggerIFImpl$AjcClosure35(args), ajc$tjp_10);
	}
	
	/**
	 * Forwards all due-date condition strings and the signed day count unchanged to
	 * createDueDateTrigger on the target, returning its int result.
	 */
	static final int createDueDateTrigger_aroundBody38(TriggerIFImpl ajc$this, TriggerIFImpl target, FormSetting fs,
			ValidationException ve, Project project, Company company, User user, HashMap thisRuleObj,
			String updatedRefnoWhichRefLaterTo, String mainCondition_lessThan, String mainCondition_lessThanOrEqualTo,
			String mainCondition_moreThan, String mainCondition_moreThanOrEqualTo, String mainCondition_equalsTo,
			String mainCondition_basedon, String mainCondition_dateRefUdasetIndex, int dueDays, JoinPoint joinPoint) {
		try {
			return target.createDueDateTrigger(fs, ve, project, company, user, thisRuleObj,
					updatedRefnoWhichRefLaterTo, mainCondition_lessThan, mainCondition_lessThanOrEqualTo,
					mainCondition_moreThan, mainCondition_moreThanOrEqualTo, mainCondition_equalsTo,
					mainCondition_basedon, mainCondition_dateRefUdasetIndex, dueDays);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Same forwarding as deleteRule_aroundBody30: deleteRule runs on the target, and any Throwable
	 * is passed through rethrow$.
	 */
	static final void deleteRule_aroundBody40(TriggerIFImpl ajc$this, TriggerIFImpl target, ProjectBase projBase,
			Integer newRuleObjKey, Company company, FormSetting fs, JoinPoint joinPoint) {
		try {
			target.deleteRule(projBase, newRuleObjKey, company, fs);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
}
