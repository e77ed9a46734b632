package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TopicIFImpl implements TopicIF {
	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired
	private UsageDaoIF UsageDao;
	
	@Autowired
	private ObjIF objIF;

	@Autowired
	private UserIF userIF = null;

	// static join point parts used by the woven aspects
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;

	/**
	 * Calls logUpdateTopic on the target topic service.
	 */
	static final void logUpdateTopic_aroundBody62(TopicIFImpl ajc$this, TopicIFImpl target, User user,
			Company company, Project project, TopicBase topic, FormSetting fs, int seqNo, String accessList,
			String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues,
			boolean isNewTopic, boolean doAggregate, JoinPoint point) {
		try {
			target.logUpdateTopic(user, company, project, topic, fs, seqNo, accessList, userGroupAccessList,
					subTeamAccessList, orgAccessList, udaValues, isNewTopic, doAggregate);
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	/**
	 * Validates the topic input and logs the update, each step wrapped by the retry aspect.
	 */
	static final void updateTopic_aroundBody64(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder, boolean ignoreUdaIsRequired,
			boolean ignoreStateCheck, JoinPoint point) {
		try {
			Map topicDataMap = new HashMap<>();
			ajc$this.validateUpdateTopic(topicDataMap, user, company, project, oldTopic, doAggregate, fs, false,
					isDocHolder, ignoreUdaIsRequired, ignoreStateCheck);
			// validateUpdateTopic fills topicDataMap, and seqNo comes back as a String, so a
			// missing or non-numeric entry fails here before either wrapped call runs.
			int seqNo = Integer.parseInt((String) topicDataMap.get("seqNo"));
			String accessList = (String) topicDataMap.get("accessList");
			String userGroupAccessList = (String) topicDataMap.get("userGroupAccessList");
			String subTeamAccessList = (String) topicDataMap.get("subTeamAccessList");
			String orgAccessList = (String) topicDataMap.get("orgAccessList");
			String[] udaValues = (String[]) topicDataMap.get("udaValues");

			// The order of args must match the parameters of the closure's body, with user first
			// and udaValues last.
			Object[] args = new Object[] { user, company, project, oldTopic, fs, Conversions.intObject(seqNo),
					accessList, userGroupAccessList, subTeamAccessList, orgAccessList, udaValues };
			JoinPoint firstJoinPoint = Factory.makeJP(ajc$tjp_20, ajc$this, ajc$this, args);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { ajc$this, ajc$this, user, company, project, oldTopic, fs,
					Conversions.intObject(seqNo), accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
					udaValues, firstJoinPoint };
			// This first retry-wrapped call must finish before the log call below is made. Both
			// calls use the same validated values.
			retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure61(closureArgs).linkClosureAndJoinPoint(4112));

			// isNewTopic is always false on this path. doAggregate is passed through unchanged.
			Object[] logArgs = new Object[] { user, company, project, oldTopic, fs, Conversions.intObject(seqNo),
					accessList, userGroupAccessList, subTeamAccessList, orgAccessList, udaValues,
					Conversions.booleanObject(false), Conversions.booleanObject(doAggregate) };
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_21, ajc$this, ajc$this, logArgs);
			TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[] { ajc$this, ajc$this, user, company, project, oldTopic, fs,
					Conversions.intObject(seqNo), accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
					udaValues, Conversions.booleanObject(false), Conversions.booleanObject(doAggregate), logJoinPoint };
			logRetryAspect
					.annoteAboveMethod(new TopicIFImpl$AjcClosure63(logClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	/**
	 * Runs updateTopic inside the transaction aspect.
	 */
	static final void updateTopic_aroundBody66(TopicIFImpl ajc$this, User user, Company company, Project project,
			TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isDocHolder, boolean ignoreUdaIsRequired,
			boolean ignoreStateCheck, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The args order must match the parameters of updateTopic_aroundBody64, with ajc$this
		// first and the join point last. The transaction advice passes them back in that order.
		Object[] args = new Object[] { ajc$this, user, company, project, oldTopic,
				Conversions.booleanObject(doAggregate), fs, Conversions.booleanObject(isDocHolder),
				Conversions.booleanObject(ignoreUdaIsRequired), Conversions.booleanObject(ignoreStateCheck), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure65(args), ajc$tjp_22);
	}

	/**
	 * Get owner by UDA.
	 * @param ajc$this
	 * @param company
	 * @param project
	 * @param udaRefNO
	 * @param point
	 */
	static final void setOwnerByUDA_aroundBody68(TopicIFImpl ajc$this, Company company, Project project,
			int udaRefNO, JoinPoint point) {
		try {
			ProjUda projUda = project.getProjUda();
			UdaDef udaDef = projUda.getUdaDef(udaRefNO);
			
			List<TopicBase> topicsList = ajc$this.getTopics(project.getProjObjKey());
			
			for (TopicBase topicBase : topicsList) {
				
				int ownerKey = 0;
				
				// Topics with a null or empty value for this UDA keep ownerKey 0 and are skipped.
				// Their owner is left unchanged.
				if (topicBase.getUdaValue(udaRefNO) != null 
				 && !topicBase.getUdaValue(udaRefNO).equals("")) {
				
					// The raw UDA value is formatted by its UdaDef before being used as a user ID.
					User user = ajc$this.userIF.getUserByUserID(company
						  , udaDef.formatUda(topicBase.getUdaValue(udaRefNO)));
					
					ownerKey = user.getUserKey();
				}
				
				// Only a positive user key is written. A lookup that yields key 0 changes nothing.
				if (ownerKey > 0) {
					ajc$this.setOwnerByUDA(topicBase.getTopicObjKey(), ownerKey);
				}
			}
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	/**
	 * Runs setOwnerByUDA inside the transaction aspect.
	 */
	static final void setOwnerByUDA_aroundBody70(TopicIFImpl ajc$this, Company company, Project project,
			int udaRefNO, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { ajc$this, company, project, Conversions.intObject(udaRefNO), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure69(args), ajc$tjp_23);
	}

	/**
	 * Renumbers the child topics of the given parent starting at 1.
	 */
	static final void resequenceTopics_aroundBody72(TopicIFImpl ajc$this, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		List result;
		// When isAcrossProjDoc is true, every child is renumbered. Otherwise the keys come from
		// getTopicObjKeysExceptantDocHolder.
		if (isAcrossProjDoc) {
			result = ajc$this.TopicDao.getTopicObjKeys(parentObjKey);
		} else {
			result = ajc$this.TopicDao.getTopicObjKeysExceptantDocHolder(parentObjKey);
		}
		// Numbers start at 1 and follow the order the DAO returns, so three children get 1, 2 and
		// 3 whatever their old values were.
		int i = 1;
		for (Iterator itrt = result.iterator(); itrt.hasNext();) {
			ajc$this.TopicDao.updateTopicSeqNo((Integer) itrt.next(), i++);
		}
	}

	/**
	 * Runs resequenceTopics inside the transaction aspect.
	 */
	static final void resequenceTopics_aroundBody74(TopicIFImpl ajc$this, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { ajc$this, Conversions.intObject(parentObjKey),
				Conversions.booleanObject(isAcrossProjDoc), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure73(args), ajc$tjp_24);
	}
	
	/**
	 * This method is used to modify the topic or record count for discussion.
	 * @param ajc$this
	 * @param companyKey
	 * @param projObjKey
	 * @param setArch
	 * @param isArch
	 * @param isNewTopic
	 * @param point
	 */
	static final void updateTopicCount_aroundBody76(TopicIFImpl ajc$this, int companyKey, int projObjKey,
			boolean setArch, boolean isArch, boolean isNewTopic, JoinPoint point) {

        Usage usage = ajc$this.UsageDao.loadProjUsage(companyKey, projObjKey);
        int act = usage.getActiveTopicCount();
        int inact = usage.getInactiveTopicCount();

        // A new topic only adds to the active count. Otherwise a change of archive state moves one
        // topic between the counts. For example, archiving with 5 active and 2 inactive gives 4
        // and 3. When setArch equals isArch, the counts are written back unchanged.
        if(isNewTopic){
            act++;
        }else {
            if (setArch && !isArch) {
                act--;
                inact++;
            } else if (!setArch && isArch) {
                act++;
                inact--;
            }
        }

        ajc$this.UsageDao.updateTopicCount(companyKey, projObjKey, act, inact);
		// The cached project is evicted after the write so the next read sees the new counts.
		ajc$this.objIF.removeCachedObject(companyKey, projObjKey);

	}

	/**
	 * Runs updateTopicCount inside the transaction aspect.
	 */
	static final void updateTopicCount_aroundBody78(TopicIFImpl ajc$this, int companyKey, int projObjKey,
			boolean setArch, boolean isArch, boolean isNewTopic, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { ajc$this, Conversions.intObject(companyKey),
				Conversions.intObject(projObjKey), Conversions.booleanObject(setArch),
				Conversions.booleanObject(isArch), Conversions.booleanObject(isNewTopic), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure77(args), ajc$tjp_25);
	}
	
	/**
	 * Assign order sequence to each topic.
	 * @param ajc$this
	 * @param company
	 * @param user
	 * @param project
	 * @param fs
	 * @param projPath
	 * @param point
	 */
	static final void defineTopicsSequence_aroundBody80(TopicIFImpl ajc$this, Company company, User user,
			Project project, FormSetting fs, ProjectPath projPath, JoinPoint point) {
		try {
			ValidationException ve = new ValidationException();
			
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			TreeRoot treeRoot = project.getTreeRoot();
			CtuResourceBundle rb = user.getResourceBundle();
			List<String> archivedList = new ArrayList<String>();
			Set<Integer> nodeTopicKeys = new HashSet<Integer>();
			List topics;
			
			// A path that points at the project itself uses the tree root's top-level list (key
			// 0). Any other path uses the children of its topic.
			if (projPath.getObjKey() == projPath.getProjObjKey())
				topics = treeRoot.getList(0);
			else
				topics = treeRoot.getList(projPath.getTopic().getTopicObjKey());

			// collect the seq nos of archived topics
			for (Iterator itrt = topics.iterator(); itrt.hasNext();) {
				TopicBase tb = (TopicBase) ((TreeNode) itrt.next()).getValue();
				nodeTopicKeys.add(tb.getTopicObjKey());
				if (tb.isArchived()) {
					archivedList.add("" + tb.getSeqNo());
				}
			}

			Map sortMap = new TreeMap();// save the sorted form input Id
			String zero = "0000000";// for order number
			
			// topicKeyList and seq_no are parallel lists. Entry i of each describes the same
			// topic, so topicKeyList needs at least as many entries as seq_no.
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
					// Each value is stored as seqNo0, seqNo1 and so on, so that every failing
					// entry gets its own validation message.
					fs.put("seqNo"+i, seqNo);
					BasicValidation.validatePositiveInteger(fs, "seqNo"+i, rb
							.getString("wm.label.uda_seq_no"), false, true, ve, true,
							"msg.validation.no_value",
							"msg.validation.value_must_be_positive",
							"msg.validation.value_must_be_int");
					
					String topicKey = (String)topicKeyList.get(i);				
					
					// Values are left-padded with zeros to 7 characters, so the TreeMap's string
					// order matches numeric order. For example, "3" becomes "0000003" and "12"
					// becomes "0000012", so 3 sorts before 12. Values of 7 or more digits are not
					// padded.
					int len = seqNo.length();
					String resultStr = (len >= 7) ? "" : zero.substring(0, 7 - len);
					seqNo = resultStr + seqNo;				
					
					// equal seq nos get a suffix so that both are kept
					if (sortMap.containsKey(seqNo)) {
						sortMap.put(seqNo + (voidRepeatNumber), topicKey);
						voidRepeatNumber++;
					} else {
						sortMap.put(seqNo, topicKey);
					}				
				}			
			}
			
			// All entries are validated before this throw, so every message is reported together
			// and nothing is written when any entry fails.
			if(ve.hasMessage()){
				throw ve;
			}
			
			List<Integer> sortedTopicKeys = new ArrayList<Integer>();
			for (Iterator itrt = sortMap.values().iterator(); itrt.hasNext();) {
				// Keys that are not children of the chosen node are dropped. The remaining
				// children are numbered 1..n in sorted order, and children missing from the form
				// keep their old seq no.
				int topicObjKey = Integer.parseInt((String) itrt.next());
				if (nodeTopicKeys.contains(topicObjKey)) {
					sortedTopicKeys.add(topicObjKey);
				}
			}

			int seqNo = 1;
			for (Integer topicObjKey : sortedTopicKeys) {
				ajc$this.TopicDao.updateTopicSeqNo(topicObjKey, seqNo++);
			}

			// Caches are evicted only after all seq nos are written: first the renumbered topics,
			// then the parent topic when it is not the project, then the project.
			for (Integer topicObjKey : sortedTopicKeys) {
				ajc$this.objIF.removeCachedObject(companyKey, topicObjKey);
			}

			if (projPath.getObjKey() != projPath.getProjObjKey())
				ajc$this.objIF.removeCachedObject(companyKey, projPath.getObjKey());

			ajc$this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	/**
	 * Runs defineTopicsSequence inside the transaction aspect.
	 */
	static final void defineTopicsSequence_aroundBody82(TopicIFImpl ajc$this, Company company, User user,
			Project project, FormSetting fs, ProjectPath projPath, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { ajc$this, company, user, project, fs, projPath, point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TopicIFImpl$AjcClosure81(args), ajc$tjp_26);
	}

	/**
	 * The following bodies are identical. Each calls resequenceTopics on target rather than
	 * running the renumbering itself.
	 */
	static final void resequenceTopics_aroundBody84(TopicIFImpl ajc$this, TopicIFImpl target, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		target.resequenceTopics(parentObjKey, isAcrossProjDoc);
	}

	static final void resequenceTopics_aroundBody86(TopicIFImpl ajc$this, TopicIFImpl target, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		target.resequenceTopics(parentObjKey, isAcrossProjDoc);
	}

	static final void resequenceTopics_aroundBody88(TopicIFImpl ajc$this, TopicIFImpl target, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		target.resequenceTopics(parentObjKey, isAcrossProjDoc);
	}

	static final void resequenceTopics_aroundBody90(TopicIFImpl ajc$this, TopicIFImpl target, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		target.resequenceTopics(parentObjKey, isAcrossProjDoc);
	}

	static final void resequenceTopics_aroundBody92(TopicIFImpl ajc$this, TopicIFImpl target, int parentObjKey,
			boolean isAcrossProjDoc, JoinPoint point) {
		target.resequenceTopics(parentObjKey, isAcrossProjDoc);
	}
}
