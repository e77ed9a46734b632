package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
    private final static Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);

    @Autowired
    private ObjectDaoIF ObjectDao;

    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private GenKey genKey;

    @Autowired
    private DocIF docIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private SearchIF searchIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private UdaIF udaIF;

	@Override
	@Transactional
	public void copyDataUnderTopic(Company company, ProjectPath pp, User user,
			int sourceTopicKey, int targetTopicKey,
			boolean containsArchived, boolean onlyZeroUdaSetTask, FormSetting fs) throws ServerException {

		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		Topic sourceTopic = getTopic(company, sourceTopicKey);
		TopicBase sourceBase = null;
		List topicBaseList = new ArrayList();
		List taskBaseList = new ArrayList();
		HashMap oldKeyToNewKeyMap = new HashMap();
		List oldRequiredFileList = new ArrayList();
		Iterator it = null;

		if (sourceTopic == null) {
			logger.warn("sourceTopicKey:" + sourceTopicKey);
			throw new InvalidParameterServerException("invalid source topic key");
		} else {
			sourceBase = sourceTopic.getTopicBase();
		}

		if (sourceBase.canContainSubTopics()) {
			TreeNode sourceTopicNode = treeRoot.getTreeNode(sourceBase.getTopicObjKey());
			HashMap nowSeqNoUnderTopicMap = new HashMap(); // to keep track of each topic object's next count(sequence number) for its child object.
			List allArchivedKeyList = new ArrayList();
			List topicNodeList = new ArrayList();
			treeRoot.getAllChildren(topicNodeList, sourceTopicNode);
			for (it = topicNodeList.iterator(); it.hasNext();) {
				TreeNode copyTopicNode = (TreeNode) it.next();
				TopicBase copyTopicBase = (TopicBase) copyTopicNode.getValue();

				if (copyTopicBase.isArchived()) {
					// if archived then add topic's obj key to allArchivedKeyList
					allArchivedKeyList.add("" + copyTopicBase.getTopicObjKey());
				} else {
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

				TopicBase newTopicBase = pureCreateTopic(company, user, project, copyTopicBase, parentObjKey, false,
						false, seqNo, false);

				oldKeyToNewKeyMap.put("" + copyTopicBase.getTopicObjKey(), "" + newTopicBase.getTopicObjKey());
				topicBaseList.add(newTopicBase);

				if (copyTopicBase.hasDoc()) {
					Topic copyTopic = getTopic(company, copyTopicBase.getTopicObjKey());
					if (copyTopic != null && copyTopic.getDocs() != null) {
						for (Iterator dit = copyTopic.getDocs().iterator(); dit.hasNext();) {
							Doc copyDoc = (Doc) dit.next();
							if (copyDoc.isRequiredFile() && !copyDoc.isArchived()) {
								oldRequiredFileList.add(copyDoc);
							}
						}
					}
				}

				if (copyTopicBase.hasTask()) {
					Topic copyTopic = getTopic(company, copyTopicBase.getTopicObjKey());
					List taskList = null;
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

		for (it = topicBaseList.iterator(); it.hasNext();) {
			TopicBase topicBase = (TopicBase) it.next();
			pureCreateTopic(company, topicBase);
		}
		for (it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			pureCreateTask(company, taskBase, 0);
		}

		for (it = topicBaseList.iterator(); it.hasNext();) {
			TopicBase topicBase = (TopicBase) it.next();
			processDocNumberingAndUpdateParentCount(company, project, topicBase, false);
		}

		CtuDate today = new CtuDate();
		today.setToToday();

		for (it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			taskIF.logCreateTask(user, company, project, taskBase.getParentObjKey(), taskBase.getParentObjKey(), 2,
					taskBase.getUdaSet(), taskBase.getSdaSet(), fs, taskBase.getTaskObjKey(), taskBase.getTaskId(), false);

			TaskBase newTaskBase = taskIF.getTaskBase(company.getCompanyKey(), taskBase.getTaskObjKey());

			this.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskBase, null, -1, -1);

			searchIF.createSearchIndex(company, project.getProjObjKey(), newTaskBase.getParentObjKey(), 2,
					newTaskBase.getTaskObjKey(), newTaskBase.getUdaSet(), 3, taskIF.getTaskSummaryByIndexKey(taskBase), fs.getValue("task_desc"),
					false, taskBase.getSearchIndexData(), user.getUserKey(), today.getYYYYMMDD(), today.getYYYYMMDD(),
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), "N");
		}

		for (it = oldRequiredFileList.iterator(); it.hasNext();) {
			Doc oldDoc = (Doc) it.next();
			int newParentObjKey = Integer.parseInt((String) oldKeyToNewKeyMap.get("" + oldDoc.getParentObjKey()));
			copyDoc(oldDoc, company, user, newParentObjKey, pp, true, fs);
		}

		objIF.removeCachedObject(company.getCompanyKey(), targetTopicKey);
		objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public int pureCreateTopic(User user, Company company, Project project, FormSetting fs, int topicObjKey, int seqNo, String accessList,
			String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues, String isDocHolderFlag)
			throws ServerException {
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
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = user.getUserKey();
		}

		// default constructing this topicBase.
		synchronized (this) {
			if (topicObjKey == 0) {
				topicObjKey = genKey.genKey("obj_key");
			}

			ObjectDao.createObjRef(companyKey, topicObjKey, 2);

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
			updateTopicCount(companyKey, projObjKey, false, false, true);
		}
		TopicBase base = getTopicBase(companyKey, topicObjKey);

		int pInstanceKey = 0;
		Integer sInstanceKey = 0;
		if (processKey != -999) {
			Map instanceMap = new HashMap();
			pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, base, instanceMap, user.getUserKey());
			sInstanceKey = (Integer) instanceMap.get(stateKey);
			if (sInstanceKey == null)
				sInstanceKey = 0;
		}

		this.taskFlowIF.executeProcessAction(fs, company, user, project, base, null, pInstanceKey, sInstanceKey);

		return topicObjKey;
	}
}
