/*
 * Imports a project template, given as XML DOM elements, into a new project by creating topics,
 * tasks, resource estimates and task schedules through the DAOs, using object keys the caller
 * allocated beforehand. Some static aroundBody methods hold the work of one step; others box the
 * same arguments into an Object array and pass them to Spring's AspectJ transaction aspect
 * together with a static join point. Shared maps carry old template keys to new keys: topic
 * processing fills parentObjKeysOfTopicType, task processing fills parentObjKeysOfTaskType, and
 * later steps pass these maps to computeParentObjKey or computeNewTaskObjKey. The task step
 * therefore sees topic mappings only if the topic step ran first. Key lists are consumed by index,
 * in the document order of the XML elements.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF
{
    /**
     * Used for per-item progress messages at debug level while topics and tasks are created.
     */
    private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
    /**
     * The DAOs are injected by Spring. Because the work methods are static, they reach these
     * fields through the this_ parameter.
     */
    @Autowired private ObjectDaoIF ObjectDao;
    @Autowired private ProjectDaoIF ProjectDao;
    @Autowired private TopicDaoIF TopicDao;
    @Autowired private TaskDaoIF TaskDao;
    @Autowired private UsageDaoIF UsageDao;
    @Autowired private ResourceDaoIF ResourceDao;
    @Autowired private SPProjDaoIF SPProjDao;
    /**
     * Rolls back and closes, without throwing, the JDBC connection that task processing opens
     * itself for SP project attributes.
     */
    @Autowired private DBUtil dbUtil;
    /**
     * Source of the separate connection used for SP task attributes; that work is committed or
     * rolled back on its own, apart from the DAO calls.
     */
    @Autowired
    private DataSource tmDB;
    /**
     * Turns the knowledges form value into the multiple-selection string stored on new topics and
     * tasks.
     */
    @Autowired private UdaIF udaIF;
    /**
     * Sets the has-document flag on a new topic or task when its old template key appears in
     * parentObjKeysOfDocType.
     */
    @Autowired private DocIF docIF;
    /**
     * Static join points handed to the transaction aspect: 21 for processData, 22 for topics, 23
     * for tasks and 24 for resource estimates.
     */
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    
    
    /**
     * Runs processData under the transaction aspect's around advice. The int draftKey is boxed by
     * Conversions.intObject because the argument array holds only Objects.
     */
    static final void processData_aroundBody52(ProjTemplateIFImpl this_, Company comp,
        User u, int draftKey, ProjUda projUda, ProjSda projSda,
        Element data, List ignores, ProjTemplate pt,
        Element projs, List warnings, List processKeys, List topicKeys,
        List taskObjKeys, Map parentObjKeys, JoinPoint point)
        {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this_, new ProjTemplateIFImpl$AjcClosure51(new Object[] {this_ , comp , u , Conversions.intObject(draftKey) , projUda , projSda , data , ignores , pt , projs , warnings , processKeys , topicKeys , taskObjKeys , parentObjKeys , point}), ajc$tjp_21);
    }



    /**
     * Creates one topic per topic element. The i-th element takes the i-th key in topicKeys, so
     * that list needs at least as many entries as there are elements. For each element it
     * registers an object reference, resolves UDA values, creates the topic, sets weights and
     * parent flags, records the old-to-new key mapping, sets the document flag and adopts a
     * declared process. At the end, the project's topic count rises by the number of elements.
     */
    static final void processTopics_aroundBody54(ProjTemplateIFImpl this_, Company comp, 
        User u, ProjectBase pb, ProjUda projUda, Map processKeyM2ProjProcess, Element topics, 
        Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType,
        Map parentObjKeysOfDocType, List pcTopicKeys, List topicKeys,
        String inputMustCheckTopicAccessPerm, JoinPoint point)
    {
        // With no topics element nothing is created, and the topic count update at the end is
        // skipped as well.
        if (topics == null) return;
        
        // Collects validation messages produced by UDA processing for the topics.
        ValidationException ve = new ValidationException();
        // getElementsByTagName returns matching descendants at any depth in document order, so the
        // index i lines up with topicKeys in that order.
        NodeList ts = topics.getElementsByTagName("topic");
        
        // Shared across the whole loop and passed to getSeqNo with each topic's parent key, so
        // sequence numbers are worked out per parent within this call.
        Map seqNOs = new HashMap();
        
        log.debug("Number of topics need to be created: " + ts.getLength());
        for (int i = 0; i < ts.getLength(); i++)
        {
            log.debug("begin to process topic no." + (i+1) + "/" + ts.getLength());
            Element topic = (Element)ts.item(i);

            // The topic key map goes to the FormSetting conversion while it is still being filled,
            // so it holds mappings only for topics handled earlier in this loop.
            FormSetting fs = this_.topicElementToFormSetting(topic, parentObjKeysOfTopicType);

            // A topicKeys list shorter than the number of topic elements throws
            // IndexOutOfBoundsException here.
            int topicObjKey = ((Integer)topicKeys.get(i)).intValue();
            
            // Topics are registered with object type 2; tasks use 3. The same codes are passed to
            // updateHasDocFlag later.
            this_.ObjectDao.createObjRef(
                comp.getCompanyKey(),
                topicObjKey,
                2
            );
        
            // The returned array is read at indexes 0 to 39 in createTopic, which matches the
            // count of 40 requested here.
            String[] udaValues = projUda.processUdaInputValues(null, 40, 20, -1, projUda.getTopicUdaOrder(), fs, ve, false, false);

            // A topic with no parent_obj_key in its form setting is placed directly under the
            // project object.
            int parentObjKey = fs.getInt("parent_obj_key", pb.getProjObjKey());
            int topicOwnerKey = fs.getInt("topic_owner_key", 0);

	    // A null flag is treated as empty so that equalsIgnoreCase can be called. Reassigning the
	    // parameter keeps that value for later iterations.
	    if (inputMustCheckTopicAccessPerm == null) { inputMustCheckTopicAccessPerm = ""; }
	    
            // Only a "Y" flag, in any letter case, sets all four access lists to "*". Any other
            // value leaves all four empty.
            String accessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String userGroupAccessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String subTeamAccessList =  (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String orgAccessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";

            // always is N when importing project templates
            String isMilestoneFlag = "N";

            // -999 is the value for no process, used when the element has no process_key.
            int processKey = fs.getInt("process_key", -999);
            
            // only keep processes declared on the project
            boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
            // containsKey boxes the int to an Integer, so a match needs Integer map keys. For
            // example, process_key 7 missing from the map becomes -999.
            processKey = (isDeclaredOnProjProcess) ? processKey : -999;
    
            this_.TopicDao.createTopic(
                topicObjKey, // topicobjkey
                comp.getCompanyKey(), // compobjkey
                pb.getProjObjKey(), // projobjkey
                parentObjKey, // parentobjkey
		processKey, // process-key
		0, // session-key
                topicOwnerKey, // owner
                this_.getSeqNo(seqNOs, parentObjKey), // seqno
                u.getUserKey(), // creator
                fs.getValue("topic_summary"), // title
		fs.getValue("topic_desc"),
                accessList, // accesslist
                userGroupAccessList, // grouplist
                subTeamAccessList, // subteam
                orgAccessList, // orglist
                fs.getValue("contain_subtopic_flag", "N"),
                fs.getValue("is_doc_holder_flag", "N"),
                udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],
                udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19],
                udaValues[20], udaValues[21], udaValues[22], udaValues[23], udaValues[24], udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29],
                udaValues[30], udaValues[31], udaValues[32], udaValues[33], udaValues[34], udaValues[35], udaValues[36], udaValues[37], udaValues[38], udaValues[39],
                
                this_.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
                
                isMilestoneFlag,
                
                fs.getInt("policy_obj_key", 0)
            );
    
            // Weight defaults to 1 and absolute weight to -999 when the element gives none.
            this_.TopicDao.updateTopicWeight(topicObjKey,
                                    fs.getInt("weight", 1),
                                    fs.getInt("abs_weight", -999)
                                   );
    
            // Reads parent_obj_key with the same default as above, so the flag is set on the same
            // parent the topic was created under.
            this_.TopicDao.setHasTopicAndContainTopicsFlag(fs.getInt("parent_obj_key", pb.getProjObjKey()));
    
            String topicObjKeyOld = this_.getElementValue(topic, "topic_obj_key");
            // Stores the new key as a String under the template's old key, so later topics and
            // tasks can resolve this topic as their parent.
            parentObjKeysOfTopicType.put(this_.getElementValue(topic, "topic_obj_key"), Integer.toString(topicObjKey));
		
            // The document map is keyed by old template keys, so the lookup uses the key read from
            // the element, not the new one.
            if (parentObjKeysOfDocType.containsKey(topicObjKeyOld))
            {
                this_.docIF.updateHasDocFlag(comp.getCompanyKey(), topicObjKey, 2, true);
            }

            // The -999 value and any other non-positive key skip process adoption.
            boolean hasAppliedProcess = processKey > 0;
            if (hasAppliedProcess)
            {
                this_.TopicDao.adoptProcess(pb.getProjObjKey(), topicObjKey, 0, 0);
            }
	    
	    
            // New topic keys are returned to the caller as strings in document order.
            pcTopicKeys.add(Integer.toString(topicObjKey));
            
            if (log.isDebugEnabled()) log.debug("topic no." + (i+1)+ "/" + ts.getLength() + " created");
        }
        
        // update topic count
        this_.UsageDao.updateTopicCount(comp.getCompanyKey(), pb.getProjObjKey(), ts.getLength(), 0);

    }

    /**
     * Runs processTopics under the transaction aspect, with the topic arguments boxed into the
     * closure's Object array and join point 22.
     */
    static final void processTopics_aroundBody56(ProjTemplateIFImpl this_, Company com, 
        User u, ProjectBase pb, ProjUda projUda, Map processKeyM2ProjProcess, Element topics, 
        Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType,
        Map parentObjKeysOfDocType, List pcTopicKeys, List topicKeys,
        String inputMustCheckTopicAccessPerm, JoinPoint point)
        {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this_, new ProjTemplateIFImpl$AjcClosure55(new Object[] {this_ , com , u , pb , projUda , processKeyM2ProjProcess , topics , parentObjKeysOfTopicType , parentObjKeysOfTaskType , parentObjKeysOfDocType , pcTopicKeys , topicKeys , inputMustCheckTopicAccessPerm , point}), ajc$tjp_22);
    }



    /**
     * Creates one task per task element. The i-th element takes the i-th key in pckeys. Each
     * task's parent is resolved through the topic and task key maps, SDA and UDA values are
     * validated, and the task row is written. Depending on the project, it also writes SP
     * attributes, parent flags, a Gantt schedule and process adoption. The old-to-new task mapping
     * is recorded for later elements and later steps, and the project's task number is then set.
     */
    static final void processTasks_aroundBody58(ProjTemplateIFImpl this_, Company comp, 
        User u, ProjectBase pb, ProjUda projUda, ProjSda projSda,
        Map processKeyM2ProjProcess, List pckeys, int draftKey, Element tasks,
        Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType, // will put
        Map parentObjKeysOfDocType, Element sdas, boolean isNewScheduleVersion, Map subTeamKeyMap, JoinPoint point
        )
    {
      // Any Throwable from the body is passed to rethrow$, and what that call returns is thrown.
      try
      {
        ValidationException ve = new ValidationException();

        // Maps each sda_ref_no to its sda_type so the task FormSetting conversion can look types
        // up by reference number. If a reference number repeats, the later entry wins.
        Map sdaTypeMap = new HashMap();
        {
            NodeList ts = sdas.getElementsByTagName("sda");
            for (int i = 0; i < ts.getLength(); i++)
            {
                Element sda = (Element)ts.item(i);
                
                String sda_ref_no = this_.getElementValue(sda, "sda_ref_no");
                String sda_type = this_.getElementValue(sda, "sda_type");
                sdaTypeMap.put(sda_ref_no, sda_type);
            }
        }

        
        // The SDA map is built even when there are no tasks. With no tasks element the method
        // returns early, so setProjTaskNo is not called.
        if (tasks == null) return;
        
        NodeList ts = tasks.getElementsByTagName("task");
        // i is declared outside the loop so that afterwards it equals the number of task elements,
        // the value handed to setProjTaskNo.
        int i;
        for (i = 0; i < ts.getLength(); i++)
        {
            Element task = (Element)ts.item(i);
            
            String parentObjKeyString = this_.getElementValue(task, "parent_obj_key");
            // The parent reference from the template is resolved through both key maps, so a task
            // can sit under a topic or under an earlier task.
            int parentObjKey = this_.computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeyString);
            FormSetting fs = this_.taskElementToFormSetting(task, sdaTypeMap);

            int udaSet = this_.getElementAsInt(task, "uda_set");
            int sdaSet = this_.getElementAsInt(task, "sda_set");
            
            // The task key index depends on the UDA set, and both value arrays below are resolved
            // with that index.
            int taskKeyIndex = pb.getTaskKeyIndex(udaSet);
            // Twenty SDA and forty UDA values are requested; createTask reads exactly those
            // indexes.
            String[] sdaValues = projSda.processSdaInputValues(null, 20, 0, taskKeyIndex, projSda.getSdaOrder(udaSet), fs, ve, false, null, true);
            String[] udaValues = projUda.processUdaInputValues(null, 40, 0, taskKeyIndex, projUda.getTaskUdaOrder(udaSet), fs, ve, false, true);
            // The first task with validation messages stops the import before its object reference
            // is created.
            if (ve.hasMessage()) throw ve;

            int taskObjKey = ((Integer)pckeys.get(i)).intValue();
            
            // Object type 3 marks a task; the same code is used for its document flag further
            // down.
            this_.ObjectDao.createObjRef(
                comp.getCompanyKey(),
                taskObjKey,
                3
            );
            
            String isMilestoneFlag = fs.getValue("is_milestone_flag", "N");
            int taskOwnerKey = fs.getInt("task_owner_key", 0);
            
            // only keep processes declared on the project
            int processKey = fs.getInt("process_key", -999);
            // Same filter as for topics: a process not declared on the project becomes -999.
            boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
            processKey = (isDeclaredOnProjProcess) ? processKey : -999;
            
                String subTeamAccessList;
                // A missing sub_team_access_list counts as "*", which opens all four access lists.
                subTeamAccessList = fs.getValue("sub_team_access_list", "*");
                String accessList;
                String userGroupAccessList;
                String orgAccessList;
                
                // A restricted sub-team list empties the user, group and org lists and keeps only
                // the sub-teams, renumbered to their new keys.
                if ("*".equals(subTeamAccessList) == false)
                {
                    accessList = "";
                    userGroupAccessList = "";
                    orgAccessList = "";
                    
		    // map the old sub-team keys to the new ones
		    if (subTeamAccessList.length() > 0) {
			    
			    // Example: "5,8" with subTeamKeyMap {5→12} becomes "12,8". Keys missing from the
			    // map stay as they are. Each entry must parse as an Integer, and the map must use
			    // Integer keys.
			    String[] oldStmarr = subTeamAccessList.split(",");
			    
			    for (int l=0; l < oldStmarr.length ; l++) {
				    
				    String b = oldStmarr[l];
				    Integer stupdated = (Integer)subTeamKeyMap.get(Integer.valueOf(b));
				    
				    if (stupdated != null) {
					    oldStmarr[l] = String.valueOf(stupdated);
				    }
			    }
			    subTeamAccessList = String.join(",",oldStmarr);
		    }
                }
                else
                {
                    accessList = "*";
                    userGroupAccessList = "*";
                    subTeamAccessList =  "*";
                    orgAccessList = "*";
                }


	    String lockedColumnsRefNumbers = this_.getElementValue(task, "locked_columns_ref_numbers");
		    
	    // Tasks whose udaSet is not 0 get sequence 999999. For udaSet 0 the value is the maximum
	    // among siblings plus one, so a maximum of 4 gives 5.
	    int seqNo = 999999;
	    
		if (udaSet == 0)
		{
			seqNo = this_.TaskDao.getTasksMaxSeqNoByParentObjKey(pb.getProjObjKey(), parentObjKey, udaSet) + 1;
		}
		
		
            // The task ID comes from the 1-based position, i+1. The external key is the new task
            // key offset by MSPROJ_UNIQUE_ID_BIAS.
            this_.TaskDao.createTask(
                taskObjKey, // task-obj-key
                comp.getCompanyKey(),
                
                pb.getProjObjKey(),
                parentObjKey, // parent-obj-key
                
                seqNo, // seq-no
                
                processKey, // process-key
                0, // session-key
                taskOwnerKey, // task-owner-key
                u.getUserKey(), // creator-key
                
                TMServerUtil.genTaskID("", i+1), // taskID
                "", // granularity,
                
                accessList, // acl
                userGroupAccessList, // gal
                subTeamAccessList, // stal
                orgAccessList, // oal
                
                udaSet,
                sdaSet,
                
                fs.getInt("percentage_est_method", 0), // percentage method

                fs.getInt("weight", 1), // weight

                fs.getInt("abs_weight", -999),
                
                
                sdaValues[0], sdaValues[1], sdaValues[2], sdaValues[3], sdaValues[4],
                sdaValues[5], sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9],
                
                sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14],
                sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18], sdaValues[19],
                
                
		udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4],
                udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],

                udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14],
                udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19],
                udaValues[20], udaValues[21], udaValues[22], udaValues[23], udaValues[24],
                udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29],

                udaValues[30], udaValues[31], udaValues[32], udaValues[33], udaValues[34],
                udaValues[35], udaValues[36], udaValues[37], udaValues[38], udaValues[39],
		
                this_.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
                
                isMilestoneFlag,

                (taskObjKey + AppConstants.MSPROJ_UNIQUE_ID_BIAS), // external key

                "N", // role permission
		
		lockedColumnsRefNumbers
            );
            
            // Tasks with udaSet 0 in SP projects get additional attributes on their own
            // connection. Auto-commit is turned off so the attribute row and the parent flag are
            // committed together.
            if (pb.isSPProject() && udaSet == 0) {
		   
		    Connection conn = null;
		    
		    try
		    {
			    conn = this_.tmDB.getConnection();
			    conn.setAutoCommit(false);
			    
			    this_.SPProjDao.createSpTaskAdditionalAttr(conn, taskObjKey, 0, parentObjKey, "N", "N", "N", accessList, userGroupAccessList, subTeamAccessList,
				-99999.0, -99999.0, -99999.0, -99999.0);
			    
			    
			    // The parent's has-task flags are updated only when the parent is not the project
			    // object itself.
			    if (parentObjKey != pb.getProjObjKey())
			    {
				this_.SPProjDao.updateSpTaskHasTaskFlag(conn, parentObjKey, 0, "Y", "Y");
			    }
			    conn.commit();
			    
		    } catch (Exception e) {
		    
		    	// On any failure the connection is rolled back and the cause is wrapped in a
		    	// ServerException. The finally block closes the connection on every path.
		    	this_.dbUtil.rollbackQuietly(conn);
			throw new ServerException("create/update SpProj tasks failed! Exception:",e);
			
		    } finally {
			    this_.dbUtil.closeQuietly(conn);
		    }
	    }
            String taskObjKeyOld = this_.getElementValue(task, "task_obj_key");
            // Records the old-to-new mapping for this task, so later tasks, resource estimates and
            // schedules can refer to it by its template key.
            parentObjKeysOfTaskType.put(taskObjKeyOld, Integer.toString(taskObjKey));
            // In a three-tier project the parent is flagged as a topic holding tasks; otherwise
            // the parent task is flagged and marked as a sub-task container.
            if (pb.isThreeTier())
            {
                this_.TopicDao.setHasTaskFlag(parentObjKey);
            }
            else
            {
                this_.TaskDao.setHasTaskFlag(parentObjKey);
                this_.TaskDao.markTaskAsSubTaskContainer(parentObjKey);
            }
                    
            if (parentObjKeysOfDocType.containsKey(taskObjKeyOld))
            {
                this_.docIF.updateHasDocFlag(comp.getCompanyKey(), taskObjKey, 3, true);
            }
            
            // A Gantt schedule is written here only for tasks in UDA set 0 and SDA set 0, and only
            // when this is not a new schedule version.
            if (pb.isGanttEnabled() && isNewScheduleVersion == false && udaSet == 0 && sdaSet == 0)
            {
                int originalDuration = 0;
                // A non-numeric sda1 is ignored and leaves the duration at 0. A missing sda1 reads
                // as -1. In both cases no schedule is created.
                try
                {
                    originalDuration = fs.getInt("sda1", -1);
                }
                catch (NumberFormatException e)
                {
                }
                
                if(originalDuration > 0)
                {
                    final int actualDuration = 0;
                    final int totalFloat = 0;
                    final int startDateVariance = 0;
                    final int finishDateVariance = 0;
                    
                    // schedule here
                    this_.TaskDao.createTaskSchedule(
                        comp.getCompanyKey(),
                        pb.getProjObjKey(),
                        taskObjKey,
                  
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        
                        originalDuration,
                        0,
                        actualDuration,
                        totalFloat, // float
                        startDateVariance,
                        finishDateVariance
                    );
                }
            }            

            // processKey is already -999 when the process is undeclared, so only declared positive
            // keys reach adoption.
            boolean hasAppliedProcess = processKey > 0;
            if (hasAppliedProcess && isDeclaredOnProjProcess)
            {
                this_.TaskDao.adoptProcess(pb.getProjObjKey(), taskObjKey, 0, 0);
            }
            
            if (log.isDebugEnabled()) log.debug("task no." + (i+1)+ "/" + ts.getLength() + " created");
        }
        
        // i now equals the number of task elements processed.
        this_.ProjectDao.setProjTaskNo(pb.getProjObjKey(), i);
      }
      catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
    }

    /**
     * Runs processTasks under the transaction aspect. draftKey and isNewScheduleVersion are boxed
     * for the argument array, which goes out with join point 23.
     */
    static final void processTasks_aroundBody60(ProjTemplateIFImpl this_, Company comp, 
        User u, ProjectBase pb, ProjUda projUda, ProjSda projSda,
        Map processKeyM2ProjProcess, List pckeys, int draftKey, Element tasks,
        Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType, // will put
        Map parentObjKeysOfDocType, Element sdas, boolean isNewScheduleVersion, Map subTeamKeyMap, JoinPoint point)
        {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this_, new ProjTemplateIFImpl$AjcClosure59(new Object[] {this_ , comp , u , pb , projUda , projSda , processKeyM2ProjProcess , pckeys , Conversions.intObject(draftKey) , tasks , parentObjKeysOfTopicType , parentObjKeysOfTaskType , parentObjKeysOfDocType , sdas , Conversions.booleanObject(isNewScheduleVersion) , subTeamKeyMap , point}), ajc$tjp_23);
    }



    /**
     * Creates one resource usage per resource_est element. The i-th element takes the i-th key in
     * resourceEstimates. Only the root key is translated through the topic and task maps; the sl
     * and rc keys are parsed and used as written, and rt is parsed as a float. A value that fails
     * to parse stops the loop, and the error reaches rethrow$.
     */
    static final void processResourceEstimates_aroundBody62(ProjTemplateIFImpl this_, int companyKey, int projObjKey, List resourceEstimates,  
        Element resourceEstimatesDom, Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType,
        Map parentObjKeysOfDocType, JoinPoint point)
    {
      try
      {
        // With no resource estimate element nothing is created.
        if (resourceEstimatesDom == null) return;

        NodeList resEsts= resourceEstimatesDom.getElementsByTagName("resource_est");
        for (int i = 0; i < resEsts.getLength(); i++)
        {
            Element resEst = (Element)resEsts.item(i);
            
            String rootObjKeyString = this_.getElementValue(resEst, "root_obj_key");
            String rcObjKeyString = this_.getElementValue(resEst, "rc_obj_key");
            String slObjKeyString = this_.getElementValue(resEst, "sl_obj_key");
            String rtString = this_.getElementValue(resEst, "rt");
            
            int rootObjKey = this_.computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, rootObjKeyString);
            // The fixed arguments "E" and "H" and the zero values are the same for every estimate
            // imported here.
            this_.ResourceDao.createResourceUsage(
                (Integer)resourceEstimates.get(i),
                Integer.parseInt(slObjKeyString),
                Integer.parseInt(rcObjKeyString),
                0,
                projObjKey,
                companyKey,
                rootObjKey,
                Float.parseFloat(rtString),
                0.0F,
                "E",
                "H",
                0
            );
        }
      }
      catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
    }

    /**
     * Runs processResourceEstimates under the transaction aspect. The two int keys are boxed for
     * the argument array, which goes out with join point 24.
     */
    static final void processResourceEstimates_aroundBody64(ProjTemplateIFImpl this_, int companyKey, int projObjKey, List resourceEstimates,  
        Element resourceEstimatesDom, Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType,
        Map parentObjKeysOfDocType, JoinPoint point)
        {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this_, new ProjTemplateIFImpl$AjcClosure63(new Object[] {this_ , Conversions.intObject(companyKey) , Conversions.intObject(projObjKey) , resourceEstimates , resourceEstimatesDom , parentObjKeysOfTopicType , parentObjKeysOfTaskType , parentObjKeysOfDocType , point}), ajc$tjp_24);
    }



    /**
     * Writes a schedule for each task_schedule element, taking only the original duration from the
     * template and setting every other schedule value to zero. The old task key is translated
     * through the map filled during task processing.
     */
    static final void processTaskSchedules_aroundBody66(ProjTemplateIFImpl this_, Company comp, 
        ProjectBase projBase, Element taskSchedulesDom, Map parentObjKeysOfTaskType, JoinPoint point)
    {
        if (taskSchedulesDom == null) return;
        
        
        NodeList scheduledTasks = taskSchedulesDom.getElementsByTagName("task_schedule");
        for (int i = 0; i < scheduledTasks.getLength(); i++)
        {
            Element taskSchedule = (Element)scheduledTasks.item(i);

            String oldTaskObjKey = this_.getElementValue(taskSchedule, "task_obj_key");
            // When the old key yields 0, the element is skipped and no schedule is written.
            int taskObjKey = this_.computeNewTaskObjKey(oldTaskObjKey, parentObjKeysOfTaskType);
            if (taskObjKey == 0) continue;

            int originalDuration = this_.getElementAsInt(taskSchedule, "original_duration");

            final int actualDuration = 0;
            final int totalFloat = 0;
            final int startDateVariance = 0;
            final int finishDateVariance = 0;
            
            // The zeros are the same for each imported schedule; only the company, project, task
            // and original duration vary.
            this_.TaskDao.createTaskSchedule(
                comp.getCompanyKey(), // companyKey
                projBase.getProjObjKey(),
                taskObjKey,
                
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                
                originalDuration,
                0,
                actualDuration,
                totalFloat, // float
                startDateVariance,
                finishDateVariance
            );
        }
    }
}
