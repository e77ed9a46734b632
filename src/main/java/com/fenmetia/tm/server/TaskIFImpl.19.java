/*
 * A Spring service that writes schedule drafts, schedule activities, schedule-change logs,
 * attachments and task field updates through the injected DAOs. Most operations come as a pair of
 * static methods. A body does the work, and a wrapper boxes the same arguments into an Object
 * array and hands them to AnnotationTransactionAspect's around advice with a closure and its own
 * StaticPart field. In the two methods taking a caller and a target, the body instead calls the
 * target's public method. Data goes from plain keys or domain objects into TaskDao or SCLogDao,
 * and then objIF drops cached entries for the tasks, parents or project it touched.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.dao.SCLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Implements TaskIF as a Spring bean, so the autowired fields below are filled by the container
 * before any body can use them through thiz.
 */
@Service
public class TaskIFImpl implements TaskIF {
	
	/**
	 * Shared by every instance; used for the debug note on an unparsable attachment name and the
	 * warnings on unknown task fields.
	 */
	static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);
	
	/**
	 * Takes the schedule draft, schedule activity, planning-schedule and full task-row writes; the
	 * bodies reach it only through thiz.
	 */
	@Autowired
	private TaskDaoIF TaskDao;
	
	/**
	 * Receives the schedule-change log rows and their attachment rows.
	 */
	@Autowired
	private SCLogDaoIF SCLogDao;
	
	/**
	 * Hands out new integer keys by sequence name: "schedule_draft_key" for drafts and "mod_log"
	 * for change logs.
	 */
	@Autowired
	private GenKey genKey;
	
	/**
	 * Used only to evict cached objects after writes, keyed by company key plus object key.
	 */
	@Autowired
	private ObjIF objIF;
	
	@Autowired
	private StatisticsIF statisticsIF;
	
	/**
	 * Each wrapper passes exactly one of these to the advice: 61 createScheduleActivity, 62
	 * archiveScheduleDraft, 65 draft2LatestFundamental, 66
	 * backupCurrentLatestFundamentalActivities, 67 createSCLog, 68 createSCLogAttachment, 69
	 * updateTaskFromWebService, 70 batchChangeTaskOwner.
	 */
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	
	/**
	 * Passes all eight values unchanged to TaskDao.createScheduleActivity; thisJoinPoint is not
	 * read.
	 */
	static final void createScheduleActivity_aroundBody178(TaskIFImpl thiz, int companyKey,
			int projObjKey, int taskObjKey, int draftKey, int planStart, int planFinish,
			int duration, String isMilestoneFlag, JoinPoint thisJoinPoint) {
		thiz.TaskDao.createScheduleActivity(companyKey,
				projObjKey,
				taskObjKey,
				draftKey,
				planStart,
				planFinish,
				duration,
				isMilestoneFlag);
	}
	
	// runs createScheduleActivity_aroundBody178 inside the transaction advice
	static final void createScheduleActivity_aroundBody180(TaskIFImpl thiz, int companyKey,
			int projObjKey, int taskObjKey, int draftKey, int planStart, int planFinish,
			int duration, String isMilestoneFlag, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The array follows the body's parameter order: slot 0 is the instance, slots 1 to 8 hold
		// the arguments with ints boxed through Conversions, and the last slot holds the join
		// point.
		Object[] args = new Object[10];
		args[0] = thiz;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(taskObjKey);
		args[4] = Conversions.intObject(draftKey);
		args[5] = Conversions.intObject(planStart);
		args[6] = Conversions.intObject(planFinish);
		args[7] = Conversions.intObject(duration);
		args[8] = isMilestoneFlag;
		args[9] = thisJoinPoint;
		// The advice returns an Object, which is dropped here because the body returns void.
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure179(args), ajc$tjp_61);
	}
	
	static final void archiveScheduleDraft_aroundBody182(TaskIFImpl thiz, int companyKey,
			int projObjKey, int draftKey, JoinPoint thisJoinPoint) {
		// Forwards the three keys unchanged, so which draft gets archived depends entirely on the
		// DAO.
		thiz.TaskDao.archiveScheduleDraft(companyKey, projObjKey, draftKey);
	}
	
	// runs archiveScheduleDraft_aroundBody182 inside the transaction advice
	static final void archiveScheduleDraft_aroundBody184(TaskIFImpl thiz, int companyKey,
			int projObjKey, int draftKey, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = thiz;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(draftKey);
		args[4] = thisJoinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure183(args), ajc$tjp_62);
	}
	
	/**
	 * Unlike the thiz bodies, this one calls the public method on target, so that call goes
	 * through whatever wraps the public method. Any Throwable it raises is passed to rethrow$ and
	 * the result is thrown.
	 */
	static final int copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody186(TaskIFImpl caller,
			TaskIFImpl target, Company company, ProjectBase projBase, ScheduleDraft scheduleDraft,
			JoinPoint thisJoinPoint) {
		try {
			return target.copyScheduleDraftToFormalTask_draft2LatestFundamental(company, projBase, scheduleDraft);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Same caller/target pattern as above, for the backup step; nothing is returned.
	 */
	static final void copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody188(TaskIFImpl caller,
			TaskIFImpl target, Company company, int projObjKey, int copyToDraftKey, JoinPoint thisJoinPoint) {
		try {
			target.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities(company, projObjKey, copyToDraftKey);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	static final int copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody190(TaskIFImpl thiz,
			Company company, ProjectBase project, ScheduleDraft scheduleDraft, JoinPoint thisJoinPoint) {
		try {
			// The project key comes from the draft, not from the project argument, so the two
			// should describe the same project.
			int companyKey = company.getCompanyKey();
			int projObjKey = scheduleDraft.getProjObjKey();
			List<TaskBase> allTask = thiz.loadScheduleActivities(company, projObjKey, projObjKey, scheduleDraft);
			// A null or empty activity list skips the copy loop, but a new baseline draft is still
			// created and its key returned.
			if(allTask != null && allTask.size() > 0) {
				for(TaskBase taskBase : allTask) {
					// Only sda0, sda1 and sda6 of each loaded activity become the task's planning
					// schedule; its other fields are left alone here.
					thiz.TaskDao.setTaskScheduleForPlanning(taskBase.getTaskObjKey(), taskBase.getSda0(), taskBase.getSda1(),
							taskBase.getSda6());
					thiz.TaskDao.markTaskWithoutPredecessor(taskBase.getTaskObjKey());
					// Evicts each activity's parent from the cache, so later reads of the parent
					// pick up the changed schedule.
					thiz.objIF.removeCachedObject(company.getCompanyKey(), taskBase.getParentObjKey());
				}
			}
			
			// create the next baseline draft
			int draftKey = thiz.genKey.genKey("schedule_draft_key");
			String draftType = "B";
			// The version is requested for draft type "B" only; for example, if the DAO answers 4,
			// the new draft is stored as version 4.
			int version = thiz.TaskDao.getNextVersionOfScheduleDraft(companyKey, projObjKey, draftType);
			// The project's start and finish are stored as YYYYMMDD ints together with its status
			// day; the two zeros and "N" are fixed for every draft made here.
			thiz.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, version, draftType,
					project.getProjStart().getYYYYMMDD(), project.getProjFinish().getYYYYMMDD(),
					project.getStatusDayVal(), 0, 0, "N");
			// The caller gets the freshly generated draft key, not the key of the draft that was
			// copied.
			return draftKey;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	// runs copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody190 inside the transaction advice
	static final int copyScheduleDraftToFormalTask_draft2LatestFundamental_aroundBody192(TaskIFImpl thiz,
			Company company, ProjectBase projBase, ScheduleDraft scheduleDraft, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = thiz;
		args[1] = company;
		args[2] = projBase;
		args[3] = scheduleDraft;
		args[4] = thisJoinPoint;
		// Conversions.intValue unboxes the advice's Object result back into the new draft key.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure191(args), ajc$tjp_65));
	}
	
	static final void copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody194(TaskIFImpl thiz,
			Company company, int projObjKey, int copyToDraftKey, JoinPoint thisJoinPoint) {
		if (copyToDraftKey <= 0) {
			// nothing to back up
			return;
		}
		// back up all current activities into the given draft
		List<TaskBase> allCurTask = thiz.loadTasksByProject(projObjKey, 0);
		// Each current task of the project becomes one activity in the target draft, with its
		// start and finish as YYYYMMDD and its milestone flag. The duration is always written as
		// 0.
		for (TaskBase curTask : allCurTask) {
			int durationVal = 0;
			thiz.TaskDao.createScheduleActivity(company.getCompanyKey(),
					projObjKey,
					curTask.getTaskObjKey(),
					copyToDraftKey,
					curTask.getStart().getYYYYMMDD(),
					curTask.getFinish().getYYYYMMDD(),
					durationVal,
					curTask.getIsMilestoneFlag());
		}
	}
	
	// runs copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody194 inside the transaction advice
	static final void copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities_aroundBody196(TaskIFImpl thiz,
			Company company, int projObjKey, int copyToDraftKey, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = thiz;
		args[1] = company;
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(copyToDraftKey);
		args[4] = thisJoinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure195(args), ajc$tjp_66);
	}
	
	static final int createSCLog_aroundBody198(TaskIFImpl thiz, int companyKey,
			int projObjKey, int draftKey, int processInstanceKey, int createdBy,
			String scLogType, String logShortData, String logLongData, JoinPoint thisJoinPoint) {
		// The key is generated inside the body, so each call writes a new log row under a new
		// "mod_log" key.
		int retKey = 0;
		{
			retKey = thiz.genKey.genKey("mod_log");
			// The generated key goes in as the log row's own key, between processInstanceKey and
			// createdBy, and is then returned so the caller can refer to the row.
			thiz.SCLogDao.createSCLog(companyKey,
					projObjKey,
					draftKey,
					processInstanceKey,
					retKey,
					createdBy,
					scLogType,
					logShortData,
					logLongData);
		}
		return retKey;
	}
	
	// runs createSCLog_aroundBody198 inside the transaction advice
	static final int createSCLog_aroundBody200(TaskIFImpl thiz, int companyKey,
			int projObjKey, int draftKey, int processInstanceKey, int createdBy,
			String scLogType, String logShortData, String logLongData, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[10];
		args[0] = thiz;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(draftKey);
		args[4] = Conversions.intObject(processInstanceKey);
		args[5] = Conversions.intObject(createdBy);
		args[6] = scLogType;
		args[7] = logShortData;
		args[8] = logLongData;
		args[9] = thisJoinPoint;
		// The int returned to the caller is the advice's result unboxed, which carries the body's
		// retKey.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure199(args), ajc$tjp_67));
	}
	
	static final int createSCLogAttachment_aroundBody202(TaskIFImpl thiz, FormSetting formSet,
			Company company, int projObjKey, int parentObjKey,
			UploadedFile uFile, JoinPoint thisJoinPoint) {
 
		// -1 is the result when no file was given, and also the fallback when the stored file name
		// is not a number.
		int retKey = -1;
		if (uFile == null) {
			return retKey;
		}
		try {
			// The attachment key is taken from the stored file's name; for example, a file named
			// "5120" yields key 5120.
			retKey = Integer.parseInt(uFile.getFile().getName());
		} catch (NumberFormatException ne) {
			// On a parse failure, retKey stays -1 and the method goes on to write the attachment
			// row with it.
			logger.debug("Fail to parse String to int", ne);
		}

		// The description defaults to the empty string when there is no form, and otherwise is the
		// form's "desc" value.
		String desc = "";
		if (formSet != null) {
			desc = formSet.getValue("desc");
		}
		{
			// The row records the uploaded file's size cast to int, its original name and its
			// type, under the parent object key given by the caller.
			thiz.SCLogDao.createSCLogAttachment(
					company.getCompanyKey(),
					projObjKey,
					retKey,
					parentObjKey,
					(int) uFile.getFileSize(),
					desc,
					uFile.getOriginalFileName(),
					uFile.getFileType());
		}
		return retKey;
	}
	
	// runs createSCLogAttachment_aroundBody202 inside the transaction advice
	static final int createSCLogAttachment_aroundBody204(TaskIFImpl thiz, FormSetting formSet,
			Company company, int projObjKey, int parentObjKey,
			UploadedFile uFile, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[7];
		args[0] = thiz;
		args[1] = formSet;
		args[2] = company;
		args[3] = Conversions.intObject(projObjKey);
		args[4] = Conversions.intObject(parentObjKey);
		args[5] = uFile;
		args[6] = thisJoinPoint;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure203(args), ajc$tjp_68));
	}
	
	static final void updateTaskFromWebService_aroundBody206(TaskIFImpl thiz, 
			int companyKey, Project proj, TaskBase task, RuleParameter param, String value,
			JoinPoint thisJoinPoint) {

		// Each guard returns silently without writing anything; proj is not checked and is
		// dereferenced later.
		if(companyKey<=0)
			return;
		
		if(task == null)
			return;
		
		if(param == null)
			return;
		
		if(param.getValueColumn()<0)
			return;
		
		if(value == null)
			return;
		
		// get task field
		int taskObjKey = task.getTaskObjKey();
		int parentObjKey = task.getParentObjKey();
		int processKey = task.getProcessKey();
		int processInstanceKey = task.getProcessInstanceKey();
		int stateKey = task.getStateKey();
		int stateInstanceKey = task.getStateInstanceKey();
		int taskOwnerKey = task.getTaskOwnerKey();
		String isArchivedFlag = task.getIsArchivedFlag();
		String taskDesc = task.getTaskDesc();
		int udaSet = task.getUdaSet();
		int sdaSet = task.getSdaSet();
		String sda0 = task.getSda0();
		String sda1 = task.getSda1();
		String sda2 = task.getSda2();  
		String sda3 = task.getSda3();
		String sda4 = task.getSda4();
		String sda5 = task.getSda5();
		String sda6 = task.getSda6();
		String sda7 = task.getSda7();
		String sda8 = task.getSda8();
		String sda9 = task.getSda9();
		String sda10 = task.getSda10();
		String sda11 = task.getSda11();
		String sda12 = task.getSda12();
		String sda13 = task.getSda13();
		String sda14 = task.getSda14();
		String sda15 = task.getSda15();
		String sda16 = task.getSda16();
		String sda17 = task.getSda17();
		String sda18 = task.getSda18();
		String sda19 = task.getSda19();
		String[] udaArray = task.getUdaArray();
		String knowledgeTypes = task.getKnowledgeTypes();
			
		String isMilestone = task.getIsMilestoneFlag();
		String isParent = task.getHasTaskFlag();
		String isOnCP = task.getIsOnCPFlag();
		String containSubTask = task.getContainSubTaskFlag();
		int pctMethod = task.getPercentageEstMethod();
		int weight = task.getWeight();
		int absWeight = task.getAbsWeight();
		String accessList = task.getAccessList();
		String userGroupAccessList = task.getUserGroupAccessList();
		String subTeamAccessList = task.getSubTeamAccessList();
		String orgAccessList = task.getOrgAccessList();
		String lockedColRefs = task.getLockedColumnsRefNumbers();
		
		
		// update task summary data field
		if(param.getValueColumn()>=10000) {
			int sdaRefNo = param.getValueColumn() - 10000;
			// Only twenty summary fields, sda0 to sda19, exist, so columns above 10019 are logged
			// and ignored.
			if (sdaRefNo<0 || sdaRefNo>19) {
				logger.warn("update task value have error! sda ref no: "+sdaRefNo);
			} else {
				String val = value;
				SdaDef sdaDef = proj.getProjSda().getSdaDef(udaSet, sdaRefNo);
				// For definition types 4 or 5 the value is wrapped in commas, so "a" is stored as
				// ",a,".
				if(sdaDef.getSdaType()==4||sdaDef.getSdaType()==5)
					val = "," + val + ",";
				// The chain picks the one local matching the ref number; the locals not picked
				// keep the task's current values.
				if(sdaRefNo==0)
					sda0 = val;
				else if(sdaRefNo==1)
					sda1 = val;
				else if(sdaRefNo==2)
					sda2 = val;
				else if(sdaRefNo==3)
					sda3 = val;
				else if(sdaRefNo==4)
					sda4 = val;
				else if(sdaRefNo==5)
					sda5 = val;
				else if(sdaRefNo==6)
					sda6 = val;
				else if(sdaRefNo==7)
					sda7 = val;
				else if(sdaRefNo==8)
					sda8 = val;
				else if(sdaRefNo==9)
					sda9 = val;
				else if(sdaRefNo==10)
					sda10 = val;
				else if(sdaRefNo==11)
					sda11 = val;
				else if(sdaRefNo==12)
					sda12 = val;
				else if(sdaRefNo==13)
					sda13 = val;
				else if(sdaRefNo==14)
					sda14 = val;
				else if(sdaRefNo==15)
					sda15 = val;
				else if(sdaRefNo==16)
					sda16 = val;
				else if(sdaRefNo==17)
					sda17 = val;
				else if(sdaRefNo==18)
					sda18 = val;
				else if(sdaRefNo==19)
					sda19 = val;
			}
		// update task user data field
		} else if(param.getValueColumn()>=100) {
			int udaRefNo = param.getValueColumn() - 100;
			// ProjUda decides which user refs belong to tasks; refs it rejects are only logged.
			if (ProjUda.isTaskUDA(udaRefNo)) {
				String val = value;
				UdaDef udaDef = proj.getProjUda().getUdaDef(udaSet, udaRefNo);
				if(udaDef.getUdaType()==4||udaDef.getUdaType()==5)
					val = "," + val + ",";
				// The task-level ref number is turned into a zero-based slot of udaArray before it
				// is overwritten.
				int index = ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
				udaArray[index] = val;
			} else {
				logger.warn("update task value have error! uda ref no: "+udaRefNo);
			}
		// unknown field
		} else {
			// Even after any of these warnings, the task row below is still rewritten with its
			// unchanged values and the cache entries are still evicted.
			logger.warn("the field of task not found! "+param.getValueColumn());
		}

		// Reads udaArray slots 0 to 39, so the task's array must hold at least forty entries or
		// this call throws.
		thiz.TaskDao.updateTask(
			taskObjKey,
			companyKey,
			parentObjKey,
			processKey,
			processInstanceKey,
			stateKey,
			stateInstanceKey,
			taskOwnerKey,
			isArchivedFlag,
			taskDesc,
			accessList,
			userGroupAccessList,
			subTeamAccessList,
			orgAccessList,
			udaSet,
			sdaSet,
			pctMethod, weight, absWeight,
			sda0,
			sda1,
			sda2,
			sda3,
			sda4,
			sda5,
			sda6,
			sda7,
			sda8,
			sda9,
			sda10,
			sda11,
			sda12,
			sda13,
			sda14,
			sda15,
			sda16,
			sda17,
			sda18,
			sda19,
			udaArray[0],
		 	udaArray[1],
		 	udaArray[2],
		 	udaArray[3],
		 	udaArray[4],
		 	udaArray[5],
		 	udaArray[6],
		 	udaArray[7],
		 	udaArray[8],
		 	udaArray[9],
		 	udaArray[10],
		 	udaArray[11],
		 	udaArray[12],
		 	udaArray[13],
		 	udaArray[14],
		 	udaArray[15],
		 	udaArray[16],
		 	udaArray[17],
		 	udaArray[18],
		 	udaArray[19],
		 	udaArray[20],
		 	udaArray[21],
		 	udaArray[22],
		 	udaArray[23],
		 	udaArray[24],
		 	udaArray[25],
		 	udaArray[26],
		 	udaArray[27],
		 	udaArray[28],
		 	udaArray[29],
		 	udaArray[30],
		 	udaArray[31],
		 	udaArray[32],
		 	udaArray[33],
		 	udaArray[34],
		 	udaArray[35],
		 	udaArray[36],
		 	udaArray[37],
		 	udaArray[38],
		 	udaArray[39],
		 	knowledgeTypes,
            isMilestone,
            isParent,
            isOnCP,
            lockedColRefs,
            containSubTask
            );
		
		// Evicts the task, its parent and the project, so none of the three is served stale from
		// the cache after the change.
		thiz.objIF.removeCachedObject(companyKey, taskObjKey);
		thiz.objIF.removeCachedObject(companyKey, parentObjKey);
		thiz.objIF.removeCachedObject(companyKey, proj.getProjObjKey());
	}
	
	// runs updateTaskFromWebService_aroundBody206 inside the transaction advice
	static final void updateTaskFromWebService_aroundBody208(TaskIFImpl thiz, 
			int companyKey, Project proj, TaskBase task, RuleParameter param, String value,
			JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[7];
		args[0] = thiz;
		args[1] = Conversions.intObject(companyKey);
		args[2] = proj;
		args[3] = task;
		args[4] = param;
		args[5] = value;
		args[6] = thisJoinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure207(args), ajc$tjp_69);
	}
	
	static final void batchChangeTaskOwner_aroundBody210(TaskIFImpl thiz, Company company,
			List updateList, JoinPoint thisJoinPoint) {
		// Each entry must be a String of the form "taskKey,userKey"; for example, "120,45" makes
		// user 45 the owner of task 120.
		Iterator itr = updateList.iterator();
		while(itr.hasNext()) {
			String data = ((String)itr.next());
			List la =CtuUtil.makeTokens(data, ",");
			// A token that is not a decimal int throws NumberFormatException, which stops the loop
			// and leaves the remaining entries unprocessed.
			int taskObjkey = Integer.parseInt((String)la.get(0));
			int userkey = Integer.parseInt((String)la.get(1));
			// Entries are applied one at a time, the owner row first and then the statistics, so
			// statistics for each entry follow its owner change.
			thiz.TaskDao.updateTaskOwner(taskObjkey, company.getCompanyKey(), userkey);
			
			// the task owner changed, so the statistics follow it
			thiz.statisticsIF.updateTaskOwnerToStatistics(taskObjkey, userkey);
		}
	}
	
	// runs batchChangeTaskOwner_aroundBody210 inside the transaction advice
	static final void batchChangeTaskOwner_aroundBody212(TaskIFImpl thiz, Company company,
			List updateList, JoinPoint thisJoinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots hold the instance, company, the raw update list and the join point, in the body's
		// parameter order.
		Object[] args = new Object[4];
		args[0] = thiz;
		args[1] = company;
		args[2] = updateList;
		args[3] = thisJoinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(thiz,
				new TaskIFImpl$AjcClosure211(args), ajc$tjp_70);
	}
	
}
