package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TriggerMailRepeater;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF
{
	private static final Logger log = LoggerFactory.getLogger( TriggerIFImpl.class );

	@Autowired
	private TriggerDaoIF TriggerDao;
	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private UserIF userIF = null;

	private void removeAndCreateDueDate(int oldRuleObjKey, Project project, Company company, User user, FormSetting fs)throws ValidationException ,ServerException{
		StringTokenizer extraEmailTokens = new StringTokenizer(fs.getValue("extra_email_list"),",");
		Iterator hiddenEmailList =CtuUtil.makeTokens(fs.getValue("hidden_extra_email_list"),",").iterator();
		ArrayList extraEmailList = new ArrayList();
		HashMap oppositeMap = new HashMap();
		while(extraEmailTokens.hasMoreTokens() ){
			extraEmailList.add(extraEmailTokens.nextToken().trim());
		}
		// plain addresses map to themselves, other entries to the next hidden value
		for(int idx = 0;idx<extraEmailList.size() ;idx++){
			String email = (String)extraEmailList.get(idx);
			if(email.contains("@")){
				oppositeMap.put(email,email);
			}else{
				// Each entry without "@" takes the next hidden value in order, so the hidden list
				// needs one value per such entry. If it runs out, next() throws
				// NoSuchElementException. A repeated entry overwrites its earlier mapping but
				// still uses up a hidden value.
				oppositeMap.put(email,(String)hiddenEmailList.next());
			}
		}
		ValidationException validationException = new ValidationException();
		String noticeRuleName = fs.getValue("notice_rule_name");

		// The returned key is what gets appended to the project's email notify rules below.
		int iDueDateTriggerObjKey = createTriggerRule(fs,validationException,project,company,user,oppositeMap,
				noticeRuleName,"Y","N","N","N","N","N","",oldRuleObjKey);

		ProjectBase oldPB = project.getProjBase();
		// Both arrays need at least 20 elements, or building newPB throws
		// ArrayIndexOutOfBoundsException.
		String [] sdaValues = oldPB.getSdaArray();
		String [] udaValues = oldPB.getUdaArray();
		// This copies every field of the old project base except the email notify rules, which get
		// the new rule key appended. For example, "12,15" with key 20 becomes "12,15,20", and an
		// empty list becomes ",20".
		ProjectBase newPB = new ProjectBase(
				oldPB.getProjObjKey() ,
				oldPB.getCompanyKey() ,
				oldPB.getProjName() ,
				oldPB.getProjID() ,
				oldPB.getProjDesc() ,
				oldPB.getProjOwnerKey() ,
				oldPB.getProjOwnerID() ,
				oldPB.getProjOwnerName() ,
				oldPB.getProjType() ,
				oldPB.getProjImportance() ,
				oldPB.getProjSponsor() ,
				oldPB.getProjOfficeAddress() ,
				oldPB.getStartDate() ,
				oldPB.getEndDate() ,
				oldPB.getSpi() ,
				oldPB.getSpiStatus() ,
				oldPB.getProjStatus() ,
				oldPB.getStateName() ,
				oldPB.getCreatedAt() ,
				oldPB.getCreatedBy() ,
				oldPB.getCreateFromTemplateKey() ,
				oldPB.getLatestVersion() ,
				oldPB.getTopicLabel() ,
				oldPB.getTaskLabel() ,
				oldPB.getSecondTaskLabel() ,
				oldPB.getThirdTaskLabel() ,
				oldPB.getFourthTaskLabel() ,
				oldPB.getFifthTaskLabel() ,
				oldPB.getSixthTaskLabel() ,
				oldPB.getCheckTopicAccessFlag() ,
				oldPB.getCheckTaskAccessFlag() ,
				oldPB.getIsThreeTierFlag() ,
				oldPB.getTaskKeyIndex() ,
				oldPB.getSecondTaskKeyIndex() ,
				oldPB.getThirdTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getTaskSortingIndex() ,
				oldPB.getSecondTaskSortingIndex() ,
				oldPB.getThirdTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getTaskSortingOrder() ,
				oldPB.getSecondTaskSortingOrder() ,
				oldPB.getThirdTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getProjBIAInvisibility() ,
				oldPB.getProhibitTaskBatchEdit() ,
				oldPB.getProhibitTaskArchive() ,
				oldPB.getProhibitTaskMove() ,
				oldPB.getIsEnabledFlag() ,
				oldPB.getIsArchivedFlag() ,
				oldPB.getIsGanttEnabledFlag() ,
				oldPB.getIsDocVersionEnabledFlag() ,
				oldPB.getIsTaskFlowEnabledFlag() ,
				oldPB.getIsTriggerEnabledFlag() ,
				oldPB.getIsDocDeliveryEnabledFlag() ,
				oldPB.getIsDocSecurityEnabledFlag() ,
				oldPB.getIsProjSettingAlterableFlag() ,
				oldPB.getIsMultiDecisionFlag() ,
				oldPB.getUseWorkingDayFlag() ,
				oldPB.getCpMarkedByFlag() ,
				oldPB.getCpFloatCriteria() ,
				oldPB.getIsDocHolderFlag() ,
				oldPB.getIsSPProjFlag() ,
				oldPB.getLoadCustomizedRptFlag() ,
				oldPB.getEnabledUdaSets() ,
				oldPB.getEnabledSdaSets() ,
				oldPB.getTaskflowEnabledUdaSets() ,
				oldPB.getEnabledUdasetConstraint() ,
				oldPB.getKnowledgeTypes() ,
				oldPB.getStatisticReportKey() ,
				oldPB.getSpiOption() ,
				oldPB.getSpiWarningFactor() ,
				oldPB.getSpiRemindingFactor() ,
				oldPB.getCpiWarningFactor() ,
				oldPB.getCpiRemindingFactor() ,
				oldPB.getComputeSpiByOldFormulaFlag() ,
				oldPB.getShowResourceInManDaysFlag() ,
				oldPB.getShowResourceInManMonthsFlag() ,
				oldPB.getProjResourceEnabledFlag() ,
				oldPB.getMarsEnabledFlag() ,
				oldPB.getHasDocFlag() ,
				oldPB.getHasUdaSet2TaskFlag() ,
				oldPB.getHasUdaSet3TaskFlag() ,
				oldPB.getHasUdaSet4TaskFlag() ,
				oldPB.getHasUdaSet6TaskFlag() ,
				oldPB.getHasUdaSet7TaskFlag() ,
				oldPB.getHasIssueFlag() ,
				oldPB.getObjective() ,
				oldPB.getDeliverables() ,
				oldPB.getBudget() ,
				oldPB.getResources() ,
				oldPB.getAssumptions() ,
				oldPB.getConstraints() ,
				oldPB.getOthers() ,
				oldPB.getAuthorizedAt() ,
				oldPB.getEmailNotifyRules()+","+iDueDateTriggerObjKey ,
				oldPB.getUdaSet0UniqueConstraint() ,
				oldPB.getUdaSet1UniqueConstraint() ,
				oldPB.getUdaSet2UniqueConstraint() ,
				oldPB.getUdaSet3UniqueConstraint() ,
				oldPB.getUdaSet4UniqueConstraint() ,
				oldPB.getUdaSet6UniqueConstraint() ,
				oldPB.getUdaSet7UniqueConstraint() ,
				oldPB.getDefaultProjLevelProcessKey() ,
				oldPB.getDefaultTopicLevelProcessKey() ,
				oldPB.getDfUdaset0TaskLevelProcessKey() ,
				oldPB.getDfUdaset2TaskLevelProcessKey() ,
				oldPB.getDfUdaset3TaskLevelProcessKey() ,
				oldPB.getDfUdaset4TaskLevelProcessKey() ,
				oldPB.getDfUdaset6TaskLevelProcessKey() ,
				oldPB.getDfUdaset7TaskLevelProcessKey() ,
				oldPB.getDefaultDocProcessKey() ,
				oldPB.getProcessKey() ,
				oldPB.getProcessID() ,
				oldPB.getProcessName() ,
				oldPB.getProcessInstanceKey() ,
				oldPB.getStateInstanceKey() ,
				oldPB.getIsFinishedStateFlag() ,
				oldPB.getIsRejectedStateFlag() ,
				oldPB.getDeadline() ,
				oldPB.getNextInCharge() ,
				oldPB.getStatusDayVal() ,
				oldPB.getCommittedStatusDayVal() ,
				oldPB.getRescheduledAt() ,
				oldPB.getEarlyStart() ,
				oldPB.getEarlyFinish() ,
				oldPB.getLateStart() ,
				oldPB.getLateFinish() ,
				oldPB.getActualStart() ,
				oldPB.getActualFinish() ,
				oldPB.getPlannedStart() ,
				oldPB.getPlannedFinish() ,
				oldPB.getBaselineStart() ,
				oldPB.getBaselineFinish() ,
				oldPB.getRemainingDuration() ,
				oldPB.getOriginalDuration() ,
				oldPB.getDurationAtCompletion() ,
				oldPB.getActualDuration() ,
				oldPB.getBaselineDuration() ,
				oldPB.getStartDateVariance() ,
				oldPB.getFinishDateVariance() ,
				oldPB.getPercentCompletion() ,
				oldPB.getProjFloat() ,
				oldPB.getSchedulePercentage() ,
				oldPB.getPerformancePercentage() ,
				oldPB.getCostManagementEnableFlag() ,
				oldPB.getDailyReportEnabledFlag() ,
				oldPB.getQualityIssueEnabledFlag() ,
				oldPB.getProjPhotoEnabledFlag() ,
				oldPB.getCustomerKey() ,
				oldPB.getIsScheduledFlag() ,
				sdaValues[0] ,
				sdaValues[1] ,
				sdaValues[2] ,
				sdaValues[3] ,
				sdaValues[4] ,
				sdaValues[5] ,
				sdaValues[6] ,
				sdaValues[7] ,
				sdaValues[8] ,
				sdaValues[9] ,
				sdaValues[10] ,
				sdaValues[11] ,
				sdaValues[12] ,
				sdaValues[13] ,
				sdaValues[14] ,
				sdaValues[15] ,
				sdaValues[16] ,
				sdaValues[17] ,
				sdaValues[18] ,
				sdaValues[19] ,
				udaValues[0] ,
				udaValues[1] ,
				udaValues[2] ,
				udaValues[3] ,
				udaValues[4] ,
				udaValues[5] ,
				udaValues[6] ,
				udaValues[7] ,
				udaValues[8] ,
				udaValues[9] ,
				udaValues[10] ,
				udaValues[11] ,
				udaValues[12] ,
				udaValues[13] ,
				udaValues[14] ,
				udaValues[15] ,
				udaValues[16] ,
				udaValues[17] ,
				udaValues[18] ,
				udaValues[19]  ,
				oldPB.getManagementType() ,
				oldPB.getAllowProjInfoEditByManager()
		);
		// This must be set before createDueDateTrigger, which reads the form. newPB is passed
		// instead of the project so that call sees the extended rule list.
		fs.put("notice_keys",Integer.toString(oldRuleObjKey));
		createDueDateTrigger(newPB,null,company,fs);
	}

	/**
	 * The public transactional entry point, so the rule creation and the trigger creation run
	 * inside one Spring transaction.
	 */
	@Override
	@Transactional
	public void removeAndCreateAdditionalConditionForDueDate(int oldRuleObjKey, Project project, Company company, User user, FormSetting fs)throws ValidationException ,ServerException{
		removeAndCreateDueDate(oldRuleObjKey,project,company,user,fs);
	}


	/**
	 * Only CONTACT_, SUBTEAM_ and GROUP_ entries are kept, and only when their key matches an
	 * existing subteam, contact or user group of this project and company. Every appended key is
	 * followed by a comma, so non-empty buffers end with ",". For example, "SUBTEAM_12" with
	 * subteam 12 present appends "12,".
	 */
	private void parseHiddenEmailList( Project p,Company c,User u,List hiddenEmailList,StringBuilder subteamKeysBuffer,StringBuilder systemContactBuffer,StringBuilder userContactBuffer) throws ServerException{
		List subteams = p.getProjSubTeams();
		List systemContactList = userIF.getUserContactList(c,true,null);
		List userContactList = this.userIF.getUserContactList(c, false, u );
		List userGroupList = this.userIF.getUserGroups(c);
		Iterator gthdIt = hiddenEmailList.iterator();
		while(gthdIt.hasNext()){
			String he = (String)gthdIt.next();
			// -9999 marks "no key of this kind". A real key of -9999 would be treated as absent.
			int iSystemContactKey = -9999;
			int iSubteamKey = -9999;
			int iUserContactKey = -9999;
			int pstbKey = -9999;
			try{
				// The prefix is matched anywhere in the entry. Only the first matching prefix in
				// this order is used.
				if(he.contains("CONTACT_")){
					he = he.replaceAll("CONTACT_","");
					iSystemContactKey = Integer.parseInt(he);
				}else if(he.contains("SUBTEAM_")){
					he = he.replaceAll("SUBTEAM_","");
					iSubteamKey = Integer.parseInt(he);
				}else if(he.contains("GROUP_")){
					he = he.replaceAll("GROUP_","");
					iUserContactKey = Integer.parseInt(he);
				}
			}
			catch(NumberFormatException nfexception){
				// Entries whose number does not parse are skipped silently.
				continue;
			}
			if(iSubteamKey != -9999){
				Iterator pstbIt = subteams.iterator();
				while(pstbIt.hasNext()){
					ProjSubTeamBase pstb = (ProjSubTeamBase)pstbIt.next();
					pstbKey = pstb.getProjSubTeamKey();
					if(iSubteamKey == pstbKey){
						subteamKeysBuffer.append(he);
						subteamKeysBuffer.append(",");
						break;
					}
				}
			}
			if(iSystemContactKey != -9999){
				Iterator systemContactIt = systemContactList.iterator();
				while(systemContactIt.hasNext()){
					Contact contact = (Contact)systemContactIt.next();
					if(contact.getContactKey() == iSystemContactKey){
						systemContactBuffer.append(iSystemContactKey);
						systemContactBuffer.append(",");	
						break;
					}
				}
			}
			if(iUserContactKey != -9999){
				Iterator userGroupIt = userGroupList.iterator();
				while(userGroupIt.hasNext()){
					UserGroup ug = (UserGroup)userGroupIt.next();
					if(ug.getGroupKey() == iUserContactKey){
						userContactBuffer.append(he);
						userContactBuffer.append(",");	
						break;
					}
				}	
			}
			// Contact keys are checked against the user contact list as well. A key present in
			// both lists is appended twice.
			if(iSystemContactKey != -9999){
				Iterator systemContactIt = userContactList.iterator();
				while(systemContactIt.hasNext()){
					Contact contact = (Contact)systemContactIt.next();
					if(contact.getContactKey() == iSystemContactKey){
						systemContactBuffer.append(iSystemContactKey);
						systemContactBuffer.append(",");	
						break;
					}
				}
			}
		}
	}

	/**
	 * Only values that split on "_" into exactly three tokens are used. The second token is the
	 * UDA set and the third is the reference number, and the first is ignored. Tokens 3 and 5 give
	 * "3-5,". Tokens 3 and -7 give "3-7," in the functional-manager buffer. Output order follows
	 * HashMap iteration and is not fixed.
	 */
	private void parseUIDEmail(HashMap pureUIDEmail,StringBuilder uidSpecifiedInUda,StringBuilder funcMgrOfUidSpecifiedInUda){
		Iterator uidEmailIt = pureUIDEmail.keySet().iterator();
		while(uidEmailIt.hasNext()){
			String uidName = (String)uidEmailIt.next();
			String value = (String)pureUIDEmail.get(uidName);
			List listToken = CtuUtil.makeTokens(value,"_");
			if(listToken.size() == 3){
				String sUdaSet = (String)listToken.get(1);
				String sRefNo = (String)listToken.get(2);
				int iUdaSet = -1;
				int iRefNo = -1;
				try{
					iRefNo = Integer.parseInt(sRefNo);
					iUdaSet = Integer.parseInt(sUdaSet);
				}catch(NumberFormatException e){
					// If either number fails to parse, the whole entry is skipped.
					continue;
				}
				if(iRefNo >= 0){
					uidSpecifiedInUda.append(iUdaSet);
					uidSpecifiedInUda.append("-");
					uidSpecifiedInUda.append(iRefNo);
					uidSpecifiedInUda.append(",");	
				}else{
					// negative reference numbers denote the functional manager; -998 stands for reference 0
					funcMgrOfUidSpecifiedInUda.append(iUdaSet);
					funcMgrOfUidSpecifiedInUda.append("-");
					if(iRefNo == -998)
						iRefNo=0;
					funcMgrOfUidSpecifiedInUda.append(iRefNo*-1);
					funcMgrOfUidSpecifiedInUda.append(",");												
				}
			}
		}
	}

	/**
	 * Loads the repeaters for today's date and processes only the valid ones. A ServerException on
	 * one repeater is logged and the rest still run. Any other exception ends the loop.
	 */
	@Override
	public void processTriggerMailRepeaters() {
		log.info("start to process repeated trigger email notifications");
		CtuDate today = new CtuDate();
		today.setToToday();
		TriggerDao.loadAllTriggerMailRepeaters(today.getYYYYMMDD()).stream()
				.filter(TriggerMailRepeater::isValid).forEach(r -> {
					try {
						processTriggerMailRepeater(r);
					} catch (ServerException e) {
						log.warn("process trigger mail repeater for obj(" + r.getObjKey() + "),rule(" + r.getRuleObjKey() + ") failed !" + e);
					}
					// The cached project is dropped after every processed repeater, whether it
					// succeeded or failed.
					projectIF.removeCachedProject(r.getCompanyKey(), r.getProjObjKey());
		});
	}
}
