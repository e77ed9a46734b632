package com.fenmetia.tm.server;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
	
	private static final Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);

	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired
	private ObjIF objIF;
	
	@Transactional
	public void updateTopicFromWebService(int companyKey, Project proj, TopicBase topicBase,
			RuleParameter param, String returnValue)  {

		// Any failed check returns before the cache eviction below, so nothing is updated or
		// evicted. A valueColumn of 0 to 99 passes this check and gives a negative udaRefNo.
		if (companyKey <= 0 || topicBase == null || param == null || param.getValueColumn() < 0 || returnValue == null) {
			return;
		}
		int topicObjKey = topicBase.getTopicObjKey();
		String[] udaArray = topicBase.getUdaArray();

		// valueColumn carries a 100 offset, so a valueColumn of 103 targets UDA ref no 3.
		int udaRefNo = param.getValueColumn() - 100;
		if (ProjUda.isTopicUDA(udaRefNo)) {
			String returnString = returnValue;
			UdaDef udaDef = proj.getProjUda().getUdaDef(1,
					udaRefNo);
			// values of UDA types 4 and 5 are stored wrapped in commas
			if (udaDef.getUdaType() == 4
					|| udaDef.getUdaType() == 5) {
				returnString = "," + returnString + ",";
			}

			// This writes into topicBase's own array, so the caller's topicBase also holds the new
			// value.
			udaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)] = returnString;

			// Rewrites the whole topic row from topicBase, so udaArray must hold at least 40
			// entries.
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
			logger.warn("the field of topic not found! uda ref no: "+udaRefNo);
		}


		// Runs whether or not the update happened.
		objIF.removeCachedObject(companyKey, topicObjKey);
		objIF.removeCachedObject(companyKey, topicBase.getParentObjKey());
		objIF.removeCachedObject(companyKey, proj.getProjObjKey());
	}
}
