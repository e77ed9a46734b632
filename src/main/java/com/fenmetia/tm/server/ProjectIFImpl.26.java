/*
 * Creates or updates many topics under a project in bulk, updates project resource-view and
 * resource flags, and imports an MPP file into an existing project. createTopicsUnderProject
 * validates every row first, generating topic keys as it goes, and collects the failures. Only if
 * no row failed does it create or update the topics, evict the cached parent and project objects,
 * resequence the parents and write the log entries. The import path hands the file to an
 * MppToProject reader, which reads and then saves it, then records a modification log and evicts
 * the cached project.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.server.project.MppToProject;
import com.fenmetia.tm.server.project.MppToProjectByWBS;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);
	private static final Logger _cat = LoggerFactory.getLogger(ProjectIFImpl.class);
  
	@Autowired
	private ModLogDaoIF ModLogDao;
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private ProjMemberDaoIF ProjMemberDao;
	@Autowired
	private UserIF userIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private TaskFlowIF taskflowIF;
	@Autowired
	private TopicIF topicIF;

	/**
	 * Runs in two passes over the same rows: a validation pass that builds one topicDataMap per
	 * row, and a write pass that acts only when every row validated. If any row fails, nothing is
	 * created or updated.
	 */
	@Transactional
	public void createTopicsUnderProject(HashMap allTopicInfoMap,User user,Company company,
			ProjectPath pp,List<Object> validationList,boolean isCreate,List udaNumberList,String access_list_all,
			int tiersOfUnData,boolean isByPassMilestone) {
		try {
		// allTopicInfoMap --> map{"1":list1,...},list1--> [lvl,parentSN,SN,sysDataList,udaValueList,rowIdx]
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		ProjUda projUda = pp.getProject().getProjUda();
		Project project = pp.getProject();
		ProjectBase projBase = project.getProjBase();
		// The UDA set is always 1 here; it is passed to isTaskFlowEnabled and
		// processUrlUdaDataToFormSetting.
		int udaSet = 1;
		List<HashMap> topicDataMapList = new LinkedList<HashMap>();
		// Maps a row's serial number to the key generated for it during validation, so a child row
		// in a later tier can find a parent that is not in the tree yet.
		HashMap<String,String> serialNumberToTopicKeyMap = new HashMap<String,String>();
		/* store all parent obj key which need to resequence and clear cache */
		List<String> allParentKeyList = new LinkedList<String>();
		// Keys of topics being updated; their cached objects are evicted after the write pass.
		List<String> allClearKeyList = new LinkedList<String>();
		
		int totalTiers = allTopicInfoMap.size();
		int frequencyOfAppearTiers = 0;
		int nowFloor = 0;
		int anyTier = 1;
		TopicBase oldTopic = null;
		/* 
		 * first valdiate all data
		 */
		while(frequencyOfAppearTiers != totalTiers) {
			List topicDataInfoList = (List)allTopicInfoMap.get(""+anyTier);
			anyTier++;
			if(null==topicDataInfoList) continue;
			frequencyOfAppearTiers++;
			for(int j=0;j<topicDataInfoList.size();j++){
				List topicDataInfo = (List)topicDataInfoList.get(j);
				nowFloor = Integer.parseInt(""+topicDataInfo.get(0));
				String parentStr = (String)topicDataInfo.get(1);
				String selfStr = (String)topicDataInfo.get(2);
				List topicSysData = (List)topicDataInfo.get(3);
				List topicUda = (List)topicDataInfo.get(4);
				String whatRow = (String)topicDataInfo.get(5);

				// Sequence number under the parent, taken from the row's serial number below.
				String seqNo = "0";
				for (int i=0;i<topicUda.size();i++)
					logger.debug("get uda value = "+topicUda.get(i));		

				FormSetting<String> fs = new FormSetting<String>();
				if(isCreate){
					TreeNode parentTreeNode = null;
					// A first-level row hangs directly under the project, and its whole serial
					// number is its sequence number.
					if(nowFloor == 1){
						seqNo = selfStr;
						fs.put("parent_obj_key",""+pp.getProjObjKey());
						fs.put("seq_no",""+seqNo);
						if(!allParentKeyList.contains(""+pp.getProjObjKey()))
							allParentKeyList.add(""+pp.getProjObjKey());
					}
					else{
						// The sequence number is the last dot-separated part: "2.3" gives "3",
						// with parent serial "2".
						seqNo = selfStr.substring(selfStr.lastIndexOf(".")+1);
						// The parent is looked up first among existing tree nodes, then among rows
						// validated earlier in this call; if neither has it, the parent key stays
						// 0.
						parentTreeNode = treeRoot.getTreeNodeBySN(parentStr);
						int parentObjKey = 0;
						if(parentTreeNode!=null){
							parentObjKey = parentTreeNode.getNodeKey();
						}else{
							String parentKeyStr = serialNumberToTopicKeyMap.get(parentStr);
							if(parentKeyStr!=null&&parentKeyStr.length()!=0){
								parentObjKey = Integer.parseInt(parentKeyStr);
							}
						}
						fs.put("parent_obj_key",""+parentObjKey);
						fs.put("seq_no",""+seqNo);
						if(!allParentKeyList.contains(""+parentObjKey))
							allParentKeyList.add(""+parentObjKey);
					}

					fs.put("contain_subtopic_flag","N");
					/* topic owner: user id if known, otherwise the raw value */ 
					if(topicSysData!=null&&topicSysData.size()>1){
						User userOwner = null;
						userOwner = userIF.getUserByUserID(company,(String)topicSysData.get(1));
						if(userOwner!=null)
							fs.put("topic_owner_key",""+userOwner.getUserKey());
						else
							fs.put("topic_owner_key",""+topicSysData.get(1));
					}
					// With task flow on and a topic parent, the new topic starts in the state that
					// is the only next step from state 0 of the parent's process. With zero or
					// several next steps, no state is set.
					if(projBase.isTaskFlowEnabled(udaSet)&&!fs.getValue("parent_obj_key").equals(""+pp.getProjObjKey())){
						TopicBase parentTopic = (TopicBase)parentTreeNode.getValue();
						int processKey = parentTopic.getProcessKey();
						if(processKey>0){
							List nextSteps = taskflowIF.getNextSteps(company.getCompanyKey(),processKey,0);
							if(nextSteps!=null&&nextSteps.size()==1){
								fs.put("state_key",""+((StateDef)nextSteps.get(0)).getStateKey());
							}
						}
					}
				} else {
					// On update, selfStr must name an existing tree node; that topic's key is
					// queued for cache eviction.
					TreeNode treeNode = treeRoot.getTreeNodeBySN(selfStr);
					oldTopic = (TopicBase)treeNode.getValue();
					if(!allClearKeyList.contains(""+oldTopic.getTopicObjKey()))
						allClearKeyList.add(""+oldTopic.getTopicObjKey());
					/* topic owner: user id if known, otherwise the raw value */ 
					if(topicSysData!=null&&topicSysData.size()>1){
						User userOwner = null;
						userOwner = userIF.getUserByUserID(company,(String)topicSysData.get(1));
						if(userOwner!=null)
							fs.put("topic_owner_key",""+userOwner.getUserKey());
						else
							fs.put("topic_owner_key",""+topicSysData.get(1));
					}
					// Updates keep the topic's current state.
					fs.put("state_key",""+oldTopic.getStateKey());
				}
				if(topicSysData!=null&&topicSysData.size()>0)
					fs.put("topic_summary",""+topicSysData.get(0));
				if(topicSysData!=null&&topicSysData.size()>2)
					fs.put("topic_desc",""+topicSysData.get(2));
				// In bypass mode, new topics are never milestones and updated topics keep their
				// current flag.
				if(isByPassMilestone){
					if(isCreate)
						fs.put("is_milestone_flag","N");
					else
						fs.put("is_milestone_flag",oldTopic.getIsMilestoneFlag());
				}else{
					if(topicSysData!=null&&topicSysData.size()>2)
						fs.put("is_milestone_flag",""+topicSysData.get(2));
				}

				// UDA values line up by position with udaNumberList. A position is skipped when it
				// has no entry there or the entry is empty.
				for(int udaI=0;udaI<topicUda.size();udaI++){
					String udaNumber = (udaNumberList !=null && udaI < udaNumberList.size()) ? (String)udaNumberList.get(udaI) : null;
					if(udaNumberList !=null && udaI < udaNumberList.size() && (udaNumber!=null ? udaNumber :"").length() > 0){
						boolean maybeUrlType = false;
						try{
        					Integer.parseInt(udaNumber);
        				}catch(NumberFormatException e){
        					maybeUrlType = true;
        				}
        				// A non-numeric UDA number, such as "7_a", is taken as a URL-type UDA and
        				// handled entirely by processUrlUdaDataToFormSetting.
        				if(maybeUrlType){
        					try{
        						if(udaNumber!=null&&udaNumber.indexOf("_")!=-1)
            						Integer.parseInt(udaNumber.substring(0,udaNumber.indexOf("_")));
        					}catch(NumberFormatException e){
        						maybeUrlType = true;
        					}
        					topicIF.processUrlUdaDataToFormSetting(udaNumberList, projUda, udaSet, fs, topicUda, udaI);
        				}else{
							/* which means the uda is normal uda */
							int refNo = -1;
							try {
								refNo = Integer.parseInt(udaNumber);
							} catch(Exception e) {
								// ignore non-UDA values
							}
							// If the number does not parse, refNo stays -1, and the value is
							// dropped whenever getUdaDef returns null.
							UdaDef udaDef = projUda.getUdaDef(refNo);
							// an aggregated UDA is only set on new topics or on topics that have tasks
							if(udaDef!=null&&(oldTopic == null || oldTopic.hasTask() || !udaDef.aggregateFromHere()))
								fs.put("uda"+udaNumber,""+topicUda.get(udaI));
        				}
					}
				}
				// Validation fills topicDataMap with the values the write pass reads back out of
				// it.
				try{
					if(isCreate){
						fs.put("access_list_all",access_list_all);
						HashMap topicDataMap = new HashMap();
						
						topicIF.validateCreateTopic(topicDataMap,user,company,project,fs,true,false,false,false);
						/* if pass the validation */
						int topicKey = topicIF.genTopicObjKey();
						topicDataMap.put("topicObjKey",""+topicKey);
						topicDataMap.put("fs",fs);
						topicDataMapList.add(topicDataMap);
						serialNumberToTopicKeyMap.put(selfStr,""+topicKey);
					}else{
						HashMap topicDataMap = new HashMap();
						
						topicIF.validateUpdateTopic(topicDataMap,user,company,project,oldTopic,false,fs,true,false,false, !projBase.isTaskFlowEnabled(udaSet));
						/* if pass the validation */
						topicDataMap.put("oldTopic",oldTopic);
						topicDataMap.put("fs",fs);
						topicDataMapList.add(topicDataMap);
					}
				}catch(ValidationException ve){
					// Each failure is recorded as [sheet row, serial number, exception]. The row
					// is whatRow shifted by tiersOfUnData, so row "5" with 2 becomes "7".
					List tmpList = new LinkedList();
					tmpList.add(""+(TMServerUtil.parseInt(whatRow,0)+tiersOfUnData));
					tmpList.add(selfStr);
					tmpList.add(ve);
					validationList.add(tmpList);
				}
			}
		}
		/* 
		 * Now we check if there has any validation error
		 */
		if (validationList.size() > 0) {
			// A single exception covers the whole batch; the caller reads the details from
			// validationList.
			throw new ValidationException("msg.validation.batch_create_topic");
		}
		/* 
		 * Now pure create topic
		 * 
		 */
		
		if (isCreate) {
			Iterator it = topicDataMapList.iterator();
			while (it.hasNext()) {
				HashMap topicDataMap = (HashMap)it.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 	
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				//check doc_holder
				String isDocHolderFlag = (String)topicDataMap.get("isDocHolderFlag");
				int topicObjKey = Integer.parseInt((String)topicDataMap.get("topicObjKey"));
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.pureCreateTopic(user,company,project,fs,topicObjKey,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues,isDocHolderFlag);
			}
		} else {
			// Update rows carry the original TopicBase, stored during validation, next to the new
			// form values.
			Iterator it = topicDataMapList.iterator();
			while (it.hasNext()) {
				HashMap topicDataMap = (HashMap)it.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				TopicBase oldTopicBase = (TopicBase)topicDataMap.get("oldTopic");
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.pureUpdateTopic(user,company,project,oldTopicBase,fs,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues);
			}
		}
		/* 
		 * Now clear caches and resequence topics under the parents
		 * 
		 */
		Iterator itx = allParentKeyList.iterator();
		while (itx.hasNext()) {
			int parentKey = Integer.parseInt((String)itx.next());
			objIF.removeCachedObject(company.getCompanyKey(),parentKey);
			if (isCreate) {
				topicIF.resequenceTopics(parentKey, false);
			}
		}
		// The project itself is always evicted too, along with every updated topic.
		allClearKeyList.add(""+pp.getProjObjKey());
		Iterator itz = allClearKeyList.iterator();
		while (itz.hasNext()) {
			int clearKey = Integer.parseInt((String)itz.next());
			objIF.removeCachedObject(company.getCompanyKey(),clearKey);
		}
		/* 
		 * Now log what have happen.
		 * 
		 */
		if (isCreate) {
			Iterator it1 = topicDataMapList.iterator();
			while (it1.hasNext()) {
				HashMap topicDataMap = (HashMap)it1.next();
				int topicObjKey = Integer.parseInt((String)topicDataMap.get("topicObjKey"));
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.logCreateTopic(user,company,project,fs,topicObjKey,false,false,false);
			}
		} else {
			Iterator it1 = topicDataMapList.iterator();
			while (it1.hasNext()) {
				HashMap topicDataMap = (HashMap)it1.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				TopicBase oldTopicBase = (TopicBase)topicDataMap.get("oldTopic");
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
		
  				topicIF.logUpdateTopic(user,company,project,oldTopicBase,fs,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues,true,false);

			}
			// The project is evicted, fetched again through getProject and then evicted again, so
			// the copy read here does not stay cached.
			objIF.removeCachedObject(company.getCompanyKey(),project.getProjObjKey());
			project = getProject(company,project.getProjObjKey());
			objIF.removeCachedObject(company.getCompanyKey(),project.getProjObjKey());
		}
		} catch (Throwable undeclared$) {
			// Any Throwable, checked ones included, goes through rethrow$, which lets the method
			// leave them undeclared.
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public void updateResourceViewFlag(int companyKey, int projObjKey, String showResourceInManDaysFlag, String showResourceInManMonthsFlag) {
		// Writes both display flags, then evicts the cached project so the next read sees them.
		ProjectDao.updateResourceViewInProject(companyKey,projObjKey,showResourceInManDaysFlag,showResourceInManMonthsFlag);
		removeCachedProject(companyKey,projObjKey);
	}
	
	/*
	 * Import mpp file
	 */
	@Transactional
	public List importMPPFileToUpdateProj(Company company,User user, int pid,String  fileName
			,FormSetting<String> fSet,CtuResourceBundle rb) {
		try {
		logger.debug("start to import mpp file to update proj...");
		// importType must be an integer string and importMethod must be present, or the calls
		// below fail before anything is imported.
		int importType = Integer.valueOf(fSet.getValue("importType"));
		String importMethod = (String)fSet.getValue("importMethod");
		int cid = company.getCompanyKey();
		MppToProject mppToProject = null;
		// the imported project does not apply system holidays
		setToNotApplySystemHolidayProj(pid);
		// "wbs" selects MppToProjectByWBS; any other value uses MppToProject, which the log labels
		// as matching by id.
		if (importMethod.equals("wbs")) {
			mppToProject = new MppToProjectByWBS(cid,pid,user,getProjTeam(company,pid),fileName,importType,rb);
			_cat.debug("importMethod in importMPPFileToUpdateProj is wbs");
		} else {
			mppToProject = new MppToProject(cid,pid,user,getProjTeam(company,pid),fileName,importType,rb);
			_cat.debug("importMethod in importMPPFileToUpdateProj is id");
		}
		
		// read must come before save, which writes what read produced.
		mppToProject.read();
		mppToProject.save();
		// Keys of the tasks the importer holds after saving, returned to the caller.
		final List taskObjKeys = mppToProject.getTasks().stream()
				 .map(TaskBase::getTaskObjKey).collect(Collectors.toList());
		ModLogDao.createModLog(company.getCompanyKey(), pid, user.getUserKey(), rb.getString("wm.label.is_archived_import_mpp"));
		removeCachedProject(company.getCompanyKey(),pid);
		// The result is a two-element list: the task key list, then the importer's lock message.
		List returnList = new ArrayList();
		returnList.add(taskObjKeys);
		returnList.add(mppToProject.getLockMessage());
		return returnList;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public void enableProjectResourceFlag(int companyKey, int projObjKey) {
		// Evicts through objIF directly rather than removeCachedProject, so the next read reloads
		// the project with the flag set.
		ProjectDao.enableProjectResource(companyKey,projObjKey);
		objIF.removeCachedObject(companyKey,projObjKey);
	}
}
