/*
 * Provides project-level server operations for tasks and topics. Uniqueness checking builds an SQL
 * condition from the constrained attribute values and queries the task or topic DAO for clashing
 * rows. Attribute names come from makeXdaRefNotoXdaName, which merges the UDA map with the SDA
 * map; SDA keys are offset by 10000 so the two sets of keys never collide. Other methods turn CSV
 * topic conflicts into a validation message, collect distinct projects for to-do items, rebuild
 * sub-team member lists, map project and level keys to labels, and filter a project list in place
 * by search-form fields. A uda_set of 1 means topics throughout; any other value means a task
 * level.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements
		UserIFListener, ProjectIF {
	private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private TopicDaoIF TopicDao;
	 

	@Autowired
	private DBUtil dbUtil;
	
	@Autowired
	private TaskIF taskIF;
	
	@Autowired
	private TaskFlowIF taskflowIF;
	
	@Autowired
	private KnowledgeIF knowledgeIF;
 
	@Autowired
	private TopicIF topicIF;
 
	/**
	 * Returns true when the constraint list is empty, when any constrained value is empty, when no
	 * other non-archived row in the project matches every value, or when a caller key is already
	 * archived and newArchivedStatus is set. errKey receives the column key of each constraint
	 * examined, and composedKey receives one display string, so both lists act as outputs.
	 */
	@Override
	public boolean validateUniqueConstraint2(int companyKey, Project proj,
			CtuResourceBundle rb, List<Integer> objKeys, String[] udaValues, String[] sdaValues,
			String constraints, int uda_set,String topic_summary ,List errKey, List composedKey
			,boolean newArchivedStatus)
			throws ServerException {
		boolean isPass = false;
		// Archived keys are read before the early return below, and they are later added to the
		// NOT IN exclusion list.
		HashSet  archivedTaskObjKey = getArchivedTaskObjKey(proj);
		if (constraints.equals(""))
			return true;

		if (udaValues == null) {
			throw new ServerException(
					"UdaEnabled object is NULL!!");
		}
		HashMap refNoToNameMap = makeXdaRefNotoXdaName(proj, uda_set);

		List constraints_str = CtuUtil.makeTokens(constraints, ",");
		StringBuilder sql = new StringBuilder();
		StringBuilder compose = new StringBuilder();
		
		// Once set here, isPass is never reset to false, so the query result below cannot change
		// the outcome.
		for(Integer objKeyInList : objKeys){
			if(archivedTaskObjKey.contains(objKeyInList) && newArchivedStatus){
				isPass = true;
			}
		}
		
		// Each token is a reference number. For example, "3,10002" checks column uda3 against
		// udaValues[udaLevelRefNo_2_SeqBasedOnZero(3)] and column sda2 against sdaValues[2].
		for (int i = 0; i < constraints_str.size(); i++) {
			String constraint = (String) constraints_str.get(i);
			int refNo = -1;
			// A token that is not a number aborts the whole check with a ServerException instead
			// of being skipped.
			try {
				refNo = Integer.parseInt(constraint);
			} catch (Exception ex) {
				logger.warn("Parsing constraint failed!!");
				throw new ServerException(
						"Parsing constraint failed!!");
			}
			
		

			String xdaName = (String) refNoToNameMap.get(constraint);
			String xdaValue = "";
			// Among BIA reference numbers, only 2000 on topics (uda_set 1) adds a condition, on
			// topic_summary. Any other BIA number leaves xdaValue empty, so the check returns true
			// below.
			if ( ProjBia.isBiaRefNo( refNo ) ) {
				int biaRefNo = refNo;
				switch(biaRefNo){
					case 2000:
					if(uda_set == 1){
						sql.append(" AND topic_summary like '"+ dbUtil.escapeSpecialCharacters4LikeCondition( topic_summary ) +"' ");
						errKey.add( "topic_summary" );
						xdaValue = new String( topic_summary );
					}
					break;
					default:
				} 
			} else 
			if(sdaValues != null && refNo >= 10000 ) {
				int sdaRefNo = refNo - 10000;
				
				xdaValue = sdaValues[sdaRefNo];
				
				sql.append(" AND t.sda" + sdaRefNo + " like '"
						+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ");
			
				errKey.add( "sda" + sdaRefNo );
				
			}
			else {
				xdaValue = udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(refNo)];
				sql.append(" AND t.uda" + refNo + " like '"
						+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) + "' ");
				 
				errKey.add( "uda" + refNo );
			
			}
			
			// An empty value makes the combination impossible to compare, so the method passes at
			// once. composedKey then gets no entry, and errKey keeps only the keys added so far.
			if(xdaValue == null || xdaValue.equals("") ) return true;
			
			if ( compose.length() > 0 ) compose.append(", ");
			// Removes one leading and one trailing comma, so ",a,b," becomes "a,b" before it is
			// shown in the composed key.
			xdaValue = xdaValue.replaceAll( "^,|,$","" );
			compose.append( taskIF.makeComposedKey( xdaName, xdaValue ) );
			
			
		}
		// Adds a single entry that joins all the name/value pairs with ", ".
		composedKey.add(compose.toString());

 
		// Rows are limited to the same level only for tasks; topics have no uda_set filter.
		if (uda_set != 1) {
			sql.append(" AND t.uda_set = " + uda_set);
		}

		// Excludes the caller's own records, so a record is not compared with itself, and also
		// excludes archived rows. For example, objKeys [5,7] with archived {9} gives " NOT IN(
		// 5,7,9 ) ". The pushed flag decides whether a comma comes before each archived key.
		if (objKeys != null && ((objKeys.size() > 0) || (!archivedTaskObjKey.isEmpty())) ) {
			if (uda_set != 1) {
				sql.append(" AND t.task_obj_key NOT IN( ");
			} else
				sql.append(" AND t.topic_obj_key NOT IN( ");
			for(int i=0 ; i<objKeys.size() ; i++) {
				if(i>0) {
					sql.append(",");
				}
				sql.append(""+objKeys.get(i));
			}
			boolean pushed = (objKeys.size() > 0)?true:false;
			for(int key : (HashSet<Integer>) archivedTaskObjKey){
				if(pushed){
					sql.append(",");
				}
				sql.append(key);
				pushed=true;
			}
			sql.append(" ) ");
		}
		// Only live rows of the same project count as duplicates.
		sql.append(" AND t.is_archived_flag = 'N' ");
		sql.append(" AND t.proj_obj_key = " + proj.getProjObjKey());
 
		List lis = new LinkedList();
		if (uda_set != 1) {

			lis = TaskDao.findTasks(companyKey, new Literal(sql.toString()));
		} else {
			lis = TopicDao.findTopics(companyKey, new Literal(sql.toString()));
		}
		 
		for (Object Lis : lis){
			TaskBase base = (TaskBase) Lis;
		}
		 
		// Any returned row is a clash, so isPass stays false unless the archived case above
		// already set it.
		if (lis.size() <= 0) {
			isPass = true;
		}

		 
		return isPass;
	}

	// Map<udaRefNo, udaName>
	/**
	 * make uda refNo to uda name
	 */
	@Override
	public HashMap makeUdaRefNotoUdaName(Project proj, int udaSet) {
		HashMap udaRefNotoUdaNameMap = new HashMap();
		ProjUda projUda = proj.getProjUda();
		List taskUdaOrder = projUda.getTaskUdaOrder(udaSet);

		for (int i = 0; i < taskUdaOrder.size(); i++) {
			UdaDef udaDef = (UdaDef) taskUdaOrder.get(i);

			int udaRefNo = udaDef.getUdaRefNo();
			String udaName = udaDef.getUdaName();

			udaRefNotoUdaNameMap.put("" + udaRefNo, udaName);

		}

		return udaRefNotoUdaNameMap;
	}
	
	/**
	 * Same as makeUdaRefNotoUdaName, but reads the project's topic UDA order, which needs no
	 * level.
	 */
	@Override
	public HashMap makeTopicUdaRefNotoUdaName(Project proj) {
		HashMap udaRefNotoUdaNameMap = new HashMap();
		ProjUda projUda = proj.getProjUda();
		List topicUdaOrder = projUda.getTopicUdaOrder();

		for (int i = 0; i < topicUdaOrder.size(); i++) {
			UdaDef udaDef = (UdaDef) topicUdaOrder.get(i);

			int udaRefNo = udaDef.getUdaRefNo();
			String udaName = udaDef.getUdaName();

			udaRefNotoUdaNameMap.put("" + udaRefNo, udaName);

		}

		return udaRefNotoUdaNameMap;
	}


	// Map<sdaRefNo, sdaName>
	@Override
	public HashMap makeSdaRefNotoSdaName(Project proj, int udaSet) {
		HashMap sdaRefNotoSdaNameMap = new HashMap();
		ProjSda projSda = proj.getProjSda();
		List taskSdaOrder = projSda.getSdaOrder(udaSet);

		for (int i = 0; i < taskSdaOrder.size(); i++) {
			SdaDef sdaDef = (SdaDef) taskSdaOrder.get(i);

			// For example, SDA reference 3 is stored under "10003", which keeps it apart from UDA
			// keys in the merged map.
			int sdaRefNo = 10000 + sdaDef.getSdaRefNo();
			String sdaName = sdaDef.getSdaName();

			sdaRefNotoSdaNameMap.put("" + sdaRefNo, sdaName);

		}

		return sdaRefNotoSdaNameMap;
	}

	// Map<refNo,name> : uda only for topics, uda and sda for tasks
	@Override
	public HashMap makeXdaRefNotoXdaName(Project proj, int udaSet) {
		HashMap refNotoXdaNameMap = new HashMap();

		// Topics have only UDAs. For task levels, SDA entries are added after UDA entries, and the
		// 10000 offset keeps the two key ranges separate.
		if (udaSet == 1) //topic map
		{
			HashMap udaRefNotoUdaNameMap = makeTopicUdaRefNotoUdaName(proj);

			refNotoXdaNameMap.putAll(udaRefNotoUdaNameMap);
		}
		else{
			HashMap udaRefNotoUdaNameMap = makeUdaRefNotoUdaName(proj, udaSet);
			HashMap sdaRefNotoSdaNameMap = makeSdaRefNotoSdaName(proj, udaSet);
			
			refNotoXdaNameMap.putAll(udaRefNotoUdaNameMap);
			refNotoXdaNameMap.putAll(sdaRefNotoSdaNameMap);
		}

		return refNotoXdaNameMap;
	}

	/**
	 * Returns false and adds one combined message to ve when any conflict is found; otherwise it
	 * returns true and leaves ve unchanged.
	 */
	@Override
	public boolean validateCsvTopicsUniqueConstraint(int companyKey,
			Project proj, boolean isCreate, List updateTopicKeys,
			List topicDataInfoList, List udaNumberList, CtuResourceBundle rb,
			ValidationException ve) throws ServerException {
		HashMap conflict = new HashMap();
		HashMap conflictDB = new HashMap();
		boolean isPassUniqueValidation = true;
		// Fills two maps keyed by the composed value. conflict maps each repeated value to a
		// StringBuilder of the file rows that share it, and conflictDB maps each value that
		// already exists in stored data to a row-number string.
		topicIF.validateCsvTopicsUnique(companyKey, proj,
				rb, isCreate, updateTopicKeys, topicDataInfoList,
				udaNumberList, conflict, conflictDB);
		StringBuilder errMsg = new StringBuilder();
		String errRowNumStr = rb
				.getString("msg.validation.batch_create_topic");
		String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
		if (conflict.size() > 0 || conflictDB.size() > 0) {
			Set keySet = conflict.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String compose_data = (String) it.next();
				StringBuilder rowNumList = (StringBuilder) conflict
						.get(compose_data);
				// Each conflict adds two HTML lines: the row numbers, then the repeated value.
				errMsg.append(errRowNumStr + rowNumList + "<br>");
				errMsg.append(compose_data + "!  " + errRepeatStr + "<br>");
			}

			Set keySetDB = conflictDB.keySet();
			Iterator itDB = keySetDB.iterator();
			while (itDB.hasNext()) {
				String compose_data = (String) itDB.next();
				String rowNum = (String) conflictDB.get(compose_data);
				errMsg.append(errRowNumStr + rowNum + "<br>");
				errMsg.append(compose_data + "!  " + errRepeatStr + "<br>");
			}

			String msg = rb.getString("");

			errMsg.append(msg);
			ve.addMessage(errMsg.toString());
			isPassUniqueValidation = false;
		}

		return isPassUniqueValidation;
	}

	@Override
	public List getProjectBaseByToDoList(int companyKey, List toDoList) {
		List result = new LinkedList();
		List record = new LinkedList();
		if (toDoList != null) {
			for (int i = 0; i < toDoList.size(); i++) {
				ToDo td = (ToDo) toDoList.get(i);
				int projObjKey = td.getProjObjKey();
				// The record list holds project keys as strings, so each project is loaded only
				// once.
				if (!record.contains("" + projObjKey)) {
					record.add("" + projObjKey);
					ProjectBase pb = getProjectBase(companyKey, projObjKey);
					if (pb != null) {
						result.add(pb);
					} else {
						// Projects that cannot be found are logged and skipped instead of failing
						// the call.
						logger.warn("Project key in to_do is not in projects: "
								+ projObjKey);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void refreshProjSubTeams(ProjectPath pp,	Company company) {
		String trackStepString = "";
		try {
			List subTeamsList = pp.getProjSubTeams();
			Project newProject = getProject(company, pp.getProjObjKey());
			ProjTeam pTeam = newProject.getProjTeam();
			// trackStepString gathers progress markers and is logged only when an exception is
			// caught.
			trackStepString += " ; 1";
			Iterator ite = subTeamsList.iterator();
			while (ite.hasNext()) {
				ProjSubTeamBase subTeamBase = (ProjSubTeamBase) ite.next();
				trackStepString += " ; subTeamKey:"
						+ subTeamBase.getProjSubTeamKey();
				List subTeamMembers = taskflowIF.getSubTeamMembers(subTeamBase
						.getProjSubTeamKey());
				trackStepString += " ; subTeamMember numbers:"
						+ subTeamMembers.size();
				Iterator it = subTeamMembers.iterator();
				String mgmtTeamString = "";
				while (it.hasNext()) {
					ProjSubTeamMember subTeamMember = (ProjSubTeamMember) it
							.next();
					mgmtTeamString += subTeamMember.getUserID() + ",";
				}
				// Removes the trailing comma, so "u1,u2," becomes "u1,u2". A sub-team with no
				// members keeps an empty string.
				if (mgmtTeamString.length() > 0) {
					mgmtTeamString = mgmtTeamString.substring(0,
							mgmtTeamString.length() - 1);
				}
				trackStepString += " ; teamString:" + mgmtTeamString;
				taskflowIF.deleteProjSubTeamMember(subTeamBase
						.getProjSubTeamKey());

				taskflowIF.createSubTeamMember(subTeamBase.getProjSubTeamKey(),
						mgmtTeamString, pTeam);

				 
				trackStepString += " ; finish one subTema refresh!! ";
			}
		} catch (Exception ex) {
			logger.warn("refresh proj subteam member failed", ex.fillInStackTrace());
			logger.warn(trackStepString);
		}

	}
	
	/**
	 * @param  projectBaseList project bases
	 * @param  rb ResourceBundle
	 * @return  map of "projObjKey_udaSet" to label
	 */
	@Override
	public HashMap makeProjKeyAndUdaSetToUdaLabelMap(List projectBaseList, CtuResourceBundle rb) {
		// Keys have the form "projObjKey_n". n is 8 for the topic label and 1, 2, 3, 4, 6 or 7 for
		// task levels; no key uses _5. For example, project 12 with task label "Story" gets "12_1"
		// mapped to "Story".
		HashMap result = new HashMap();
		if(projectBaseList != null){
			for(int i=0 ; i<projectBaseList.size() ; i++){
				// Defaults are read again for each project, so one project's custom label does not
				// carry over to the next.
				String label1 = rb.getString("wm.label.task_level_1");
				String label2 = rb.getString("wm.label.task_level_2");
				String label3 = rb.getString("wm.label.task_level_3");
				String label4 = rb.getString("wm.label.task_level_4");
				String label5 = rb.getString("wm.label.task_level_6");
				String label6 = rb.getString("wm.label.task_level_7");
				String label8 = rb.getString("wm.label.topic");
				
				ProjectBase pb = (ProjectBase)projectBaseList.get(i);
				// Null entries add nothing to the map.
				if(pb != null){
					int projObjKey = pb.getProjObjKey();
					if(!pb.getTopicLabel().equals("")){
						label8 = pb.getTopicLabel();
					}
					result.put(projObjKey+"_8", label8);
					
					if(!pb.getTaskLabel().equals("")){
						label1 = pb.getTaskLabel();
					}
					result.put(projObjKey+"_1", label1);
					
					if(!pb.getSecondTaskLabel().equals("")){
						label2 = pb.getSecondTaskLabel();
					}
					result.put(projObjKey+"_2", label2);
					
					if(!pb.getThirdTaskLabel().equals("")){
						label3 = pb.getThirdTaskLabel();
					}
					result.put(projObjKey+"_3", label3);
					
					if(!pb.getFourthTaskLabel().equals("")){
						label4 = pb.getFourthTaskLabel();
					}
					result.put(projObjKey+"_4", label4);
					
					if(!pb.getFifthTaskLabel().equals("")){
						label5 = pb.getFifthTaskLabel();
					}
					result.put(projObjKey+"_6", label5);
					
					if(!pb.getSixthTaskLabel().equals("")){
						label6 = pb.getSixthTaskLabel();
					}
					result.put(projObjKey+"_7", label6);
				}
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.ProjectIF#filterQueryConditionProjList(com.fenmetia.tm.data.Company, java.util.List, com.fenmetia.tm.data.User, com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public void filterQueryConditionProjList(Company company, List projList, User user, FormSetting fs)
		throws ServerException
	{
		// input form fields
		boolean checkProjStatus = false;
		boolean checkTeamRole = false;
		boolean fsCanManage = false;
		boolean fsCanWork = false;
		boolean fsCanBrowse = false;
		String fsProjName = fs.getValue("proj_name").trim();
		String fsProjId = fs.getValue("proj_id").trim();

		int queryProjStatus = fs.getInt("proj_status",0); // 1-running, 2-terminated, 3-closed, 0-all
		checkProjStatus = (queryProjStatus > 0)?true:false;
		int fsProjStructureType = fs.getInt("proj_structure_type",0); // 1-flat, 2-hierachical, 0-all
		String fsProjType 		= fs.getValue("proj_type").trim();
		CtuDate fsBeginDate = null;
		CtuDate fsEndDate = null;
		// Each date bound is set only when its field is non-blank.
		if (fs.getValue("proj_start_date_0").trim().length() > 0){
			fsBeginDate = new CtuDate(fs.getValue("proj_start_date_0").trim());
		 
		}
			
		if (fs.getValue("proj_start_date_1").trim().length() > 0){
			fsEndDate = new CtuDate(fs.getValue("proj_start_date_1").trim());
	
		}
			
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company, user);
		// Each selected knowledge key is expanded into itself plus all of its descendants, all
		// stored as strings. A non-numeric key throws NumberFormatException.
		List queryKnowList = CtuUtil.makeTokens( fs.getValue("knowledges"), ",");
		List allKnowList = new LinkedList();
		if ((queryKnowList != null) && (queryKnowList.size() > 0)) {
			Iterator it = queryKnowList.iterator();
			while (it.hasNext()) {
				String knowledgeKeyStr = (String) it.next();
				int knowledgeKey = Integer.parseInt(knowledgeKeyStr);
				allKnowList.add( ""+knowledgeKey );
				
				List tmpList = new LinkedList();
				TreeNode parentNode = knowledgeRoot.getTreeNode(knowledgeKey);
				knowledgeRoot.getAllChildren(tmpList, parentNode);
				if (tmpList != null && tmpList.size() > 0) {
					for (int i = 0; i < tmpList.size(); i++) {
						TreeNode node = (TreeNode) tmpList.get(i);
						Knowledge knowledge = (Knowledge) node.getValue();
						
						if ( !allKnowList.contains(""+knowledge.getKnowledgeObjKey()) ) allKnowList.add(""+knowledge.getKnowledgeObjKey()); // full list
					}
				}
			} // done with querykn
		} // found queryKnowList
		
		String teamRole = "";
		// Only "manage", "work" and "browse" set a role flag. Any other non-blank value turns on
		// the role check but removes nothing.
		if(fs.containsKey("team_role") && fs.getValue("team_role").trim().length() > 0){
			checkTeamRole = true;
			teamRole = fs.getValue("team_role").trim();
			if(teamRole.equalsIgnoreCase("manage")){
				fsCanManage = true;
			} else if(teamRole.equalsIgnoreCase("work")){
				fsCanWork = true;
			} else if(teamRole.equalsIgnoreCase("browse")){
				fsCanBrowse = true;
			}
		}

		Iterator it = projList.iterator();
		while (it.hasNext()) { // for each of proj in project list
	 
			ProjectBase projBase = (ProjectBase) it.next();
			
			String projName = (projBase.getProjName()!=null)?projBase.getProjName():"";
			String projId = (projBase.getProjID()!=null)?projBase.getProjID():"";
			int processKey = projBase.getProcessKey();
			if(processKey == 0){
				processKey = taskflowIF.loadDefaultProcessKey(company.getCompanyKey(), projBase.getProjObjKey(), -1);
			}
			String projType = (projBase.getProjType()!=null)?projBase.getProjType():"";
			CtuDate startDate = projBase.getStartCtuDate();
			String knowledgeType = (projBase.getKnowledgeTypes()!=null)?projBase.getKnowledgeTypes():"";
		
			
			boolean isMatched = false; //check status
			
			// Name and ID use a case-sensitive substring match.
			if ( fsProjName.length() > 0 && projName.indexOf(fsProjName) == -1) { // Not matched
				it.remove(); 
				continue;
			}
	 
			if(fsProjId.length() > 0 && projId.indexOf(fsProjId) == -1){ // Not matched
				it.remove(); 
				continue;
			}
	 
			if ( checkProjStatus ) { //queryProjStatus
				if(
					( queryProjStatus == 1 && projBase.isRunning () ) ||
					( queryProjStatus == 2 && projBase.isTerminated ()) || 
					( queryProjStatus == 3 && projBase.isClosed ())
				) {
					isMatched = true;
				}
				if (!isMatched) {
					it.remove();
					continue;
				}
			}
 
			// projType
	 
			if (fsProjType.length() > 0 && !projType.equalsIgnoreCase(fsProjType) ) {// Not match
				it.remove();
				continue;
 
			} 

			// fsProjStructureType: 1 keeps non-SP projects, 2 keeps SP projects
			
			if (fsProjStructureType == 1 ){
				if (projBase.isSPProject()) {
					it.remove();
					continue;
				}
			} else if (fsProjStructureType == 2 ) {
				if (!projBase.isSPProject()) {
					it.remove();
					continue;
				}
			}
			 
			// Together with the next check, keeps projects whose start date falls between the two
			// bounds, with the bounds included.
			if (fsBeginDate != null && !fsBeginDate.isOlderOrEqual(startDate)){// Not match
				it.remove();
				continue;
 
			}
			if(fsEndDate != null && !startDate.isOlderOrEqual(fsEndDate)){ /* Not match */
				it.remove();
				continue;
 
			}
			
			// Keeps the project if any of its comma-separated knowledge types is in the expanded
			// list. A project with no knowledge types is removed whenever a knowledge filter is
			// given.
			if ( queryKnowList != null && queryKnowList.size() > 0 ) {
				//knowledgeType
			 
				if (knowledgeType != null && knowledgeType.length() > 0) {
					List knowTypeList = CtuUtil.makeTokens(knowledgeType, ",");
					Iterator kt = knowTypeList.iterator();
					boolean isRemove = true;
					
					while (kt.hasNext()) { // check to see if matching knowledge
						String knowType = ((String) kt.next()).trim();
	 
						if ( allKnowList.contains(knowType) ) {
							isRemove = false;
							break;
						} 
					}
					
					if (isRemove) {
						it.remove();
						continue;
			 
					} // Not Match
					
				} else { // Not match
 
					it.remove();
					continue;
					
				}
				// found queryKnowList done
			}
			
			if(checkTeamRole){
				String projRoleStr = getProjRoleInProjMember(company,projBase,user);
				// Roles are compared ignoring case: "manage" accepts "i" or "m", "work" accepts
				// "w", and "browse" accepts "b".
				if(fsCanManage){
					if(!projRoleStr.equalsIgnoreCase("i") && !projRoleStr.equalsIgnoreCase("m")){
						it.remove();
						continue;
					}
				} else if(fsCanWork){
					if(!projRoleStr.equalsIgnoreCase("w")){
						it.remove();
						continue;
					}
				} else if (fsCanBrowse){
					if(!projRoleStr.equalsIgnoreCase("b")){
						it.remove();
						continue;
					}
				}
			}

		} // DONE FOR EACH PROJ
	} // DONE FILTER PROJLIST USING QUERY INPUT
	
}
