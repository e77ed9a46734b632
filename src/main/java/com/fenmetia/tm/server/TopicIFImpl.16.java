package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateUda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
	 private final static Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);
	
	@Autowired
	private Application _app = null;
	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired
	private GanttIF ganttIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private StatisticsIF statisticsIF;
	@Autowired
	private TriggerIF triggerIF;
	@Autowired
	private UdaIF udaIF;
	

	/**
	 * @see TopicIF#updateTopics(Company, User, ProjectPath, FormSetting)
	 */
	@Transactional
	public void updateTopics(Company company, User user, ProjectPath pp, FormSetting fs) {
		try {
		int companyKey = company.getCompanyKey();
		
		Project project = pp.getProject();
		ProjUda projUda = project.getProjUda();
		ProjectBase projBase = project.getProjBase();

		// Set 1 matches the set whose unique constraint is checked below and whose aggregates are
		// refreshed at the end.
		int udaSet = 1;

		List udas = projUda.getTopicUdaOrder();
		List sdas = project.getProjSda().getAllSdaOrder(udaSet);

		// "topicmove" holds comma-separated topic object keys, for example "12,15" selects topics
		// 12 and 15.
		List topicsKeyList = CtuUtil.makeTokens(fs.getValue("topicmove"), ",");
		List topics = this.getTopicsByTopicObjKeys(companyKey, topicsKeyList);

		HashMap topicKeyToFsMap = new HashMap();
		
		List topicFsList = new ArrayList();
		List updateTopicKeys = new ArrayList();
		// build one form setting per topic, used for validation and update
		for (Iterator iterCom = topics.iterator(); iterCom.hasNext();) {

			TopicBase topicBase = (TopicBase) iterCom.next();

			FormSetting fs2 = makeFormSettingFormBatchUpdateTopic(project, fs, topicBase, sdas, udas);
			// Keyed by the topic key as a string so the update loop below finds the same per-topic
			// form setting built here.
			topicKeyToFsMap.put(topicBase.getTopicObjKey()+"", fs2);
			topicFsList.add(fs2);
			updateTopicKeys.add(topicBase.getTopicObjKey()+"");
		}
		
		// for unique validation
		if (fs.containsKey("ignoreUnique")) {
			// Once the user has been offered the ignore option, it stays visible on the
			// redisplayed form.
			fs.put("showIgnoreUniqueBt", "Y");
		}
		
		String ignoreUnique = fs.getValue("ignoreUnique");
		ValidationException uniqueVe = new ValidationException();
		if (!ignoreUnique.equals("Y")) {
			String constraints = projBase.getUdaSet1UniqueConstraint();
			// Uniqueness is only checked when the project defines a constraint for set 1.
			if (!constraints.equals("")) {
				boolean isPassUniqueValidation = validateBatchUpdateTopicsUniqueConstraint(company.getCompanyKey(), project, updateTopicKeys, topicFsList, user.getResourceBundle(), uniqueVe);
				if (!isPassUniqueValidation) {
					fs.put("showIgnoreUniqueBt", "Y");
				}
			}
		}
		
		// Uniqueness errors for the whole batch are thrown before any topic is written.
		if (uniqueVe.hasMessage()) {
			throw uniqueVe;
		}
		
		for (Iterator iterCom = topics.iterator(); iterCom.hasNext();) {

			TopicBase topicBase = (TopicBase) iterCom.next();
			
			HashMap topicDataMap = new HashMap();
			FormSetting fs2 = (FormSetting)topicKeyToFsMap.get(topicBase.getTopicObjKey()+"");
			
			try {
				this.validateUpdateTopic(topicDataMap, user, company, project, topicBase, false, fs2, true, false, false, true);
			}
			catch (ValidationException ve) {
				throw ve;
			}	
			
			// validateUpdateTopic fills topicDataMap, including "seqNo" as a string and
			// "udaValues".
			int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo"));
			// A field missing from the form keeps the topic's current value.
			String accessList = fs2.getValue("accessList", topicBase.getAccessList());
			String userGroupAccessList = fs2.getValue("userGroupAccessList", topicBase.getUserGroupAccessList());
			String subTeamAccessList = fs2.getValue("subTeamAccessList", topicBase.getSubTeamAccessList());
			// The org access list is always written as empty.
			String orgAccessList = "";
			
			String[] udaValues = (String[])topicDataMap.get("udaValues");
			
			this.pureUpdateTopic( user,  company,  project,  topicBase,
									fs2,  seqNo,  accessList,  userGroupAccessList,
									subTeamAccessList,  orgAccessList,  udaValues);
			
			try {
				this.logUpdateTopic( user,  company,  project,  topicBase,
										fs2,  seqNo,  accessList,  userGroupAccessList,
										subTeamAccessList,  orgAccessList,  udaValues, true, false);
			}
			catch (ValidationException ve) {
				throw ve;
			}
			
		}
		
		// Cleared before the aggregate refresh so it reads the updated project, and again
		// afterwards so nothing cached during the refresh remains.
		objIF.removeCachedObject(companyKey, project.getProjObjKey());
		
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
        while (updateIter.hasNext()) {
            objKeyOwnerKeyPair = (String) updateIter.next();
            // An entry "12,34" sets owner 34 on topic 12; tokens after the second are ignored, and
            // a non-numeric key makes parseInt throw.
            objKeyOwnerKeyList = CtuUtil.makeTokens(objKeyOwnerKeyPair, ",");
            objKey = Integer.parseInt((String)objKeyOwnerKeyList.get(0));
            ownerKey = Integer.parseInt((String)objKeyOwnerKeyList.get(1));

            TopicDao.updateTopicOwner(objKey, ownerKey);
        }

    }

}
