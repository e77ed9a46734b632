/*
 * Persists the side effects of creating a topic and applies form edits to an existing topic. After
 * a creation, logCreateTopic may recompute aggregated attribute values on the parent in three-tier
 * projects. It then evicts cached objects, runs triggers and writes a search index entry.
 * pureUpdateTopic merges FormSetting values over the old topic's values and writes the row inside
 * a block synchronized on this service. It then adjusts counts, parent flags, process instances
 * and the modification log. After that block it reindexes the topic, runs the process action and
 * evicts the topic and its subtopics from cache.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateTopicUda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton-style service with field-injected collaborators; the synchronized block in
 * pureUpdateTopic locks on this bean, so concurrent updates through it run that block one at a
 * time.
 */
@Service
public class TopicIFImpl implements TopicIF {

    private static final Logger    logger;

    @SuppressWarnings("TransientFieldNotInitialized")
    @Autowired
    private Application            _app          = null;

    @Autowired
    private ModLogDaoIF            ModLogDao;
    @Autowired
    private TopicDaoIF             TopicDao;

    @Autowired
    private ObjIF                  objIF;
    @Autowired
    private SearchIF               searchIF;
    @Autowired
    private TaskFlowIF             taskFlowIF;
    @Autowired
    private TriggerIF              triggerIF;
    @Autowired
    private UdaIF                  udaIF;
    @SuppressWarnings("TransientFieldNotInitialized")
    @Autowired
    private UserIF                  userIF = null;

    /**
     * Joins the caller's transaction or starts one; steps run in order: aggregation, cache
     * eviction, triggers, then search indexing, all against the topic loaded once up front.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void logCreateTopic(
            final User user
            , final Company company
            , final Project project
            , final FormSetting fs
            , final int topicObjKey
            , final boolean isInBatchMode
            , final boolean doAggregate
            , final boolean isDocHolder
            ) {
        try {
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			// Without parent_obj_key the topic is treated as sitting directly under the project,
			// so the parent key equals the project key.
			int parentObjKey = fs.getInt("parent_obj_key", projObjKey);
			String knowledgeTypes = fs.getValue("knowledges");
			knowledgeTypes = udaIF.makeMultipleSelectionString(knowledgeTypes);
			// The same TopicBase instance is handed to triggers and the search index, so both see
			// the state read here.
			TopicBase baseTopic = this.getTopicBase(companyKey, topicObjKey);
            ProjUda taskProjUda = project.getProjUda();
            // Example: three-tier project, doAggregate false, canAggregated true, not batch mode,
            // so the parent update below still runs; in batch mode it never runs.
            boolean canAggregated = canUpdateAggregated(taskProjUda, null, null);
			if(project.getProjBase().isThreeTier() &&
			        (doAggregate || canAggregated) && !isInBatchMode){
			        	// A ValidationException does not abort creation; other exceptions
			        	// propagate to the outer catch.
			        	try {
			        		AggregateTopicUda atUda = new AggregateTopicUda();
			        		atUda.updateAggregatedUdaOfParentObject(project, parentObjKey, topicObjKey, company, user, fs, "p_do_add_topic", 1);
		        	} catch (ValidationException ve) {
		                // keep the validation exception on the form instead of failing the creation
		                logger.warn("~accident~ accidentional validationException !", ve);  
		                fs.putObject( "accidententValidationException", ve );
		            }
			}
            // This second pass depends only on three-tier and non-batch mode, not on doAggregate,
            // and any Exception from it is logged and swallowed.
            if(project.getProjBase().isThreeTier() && !isInBatchMode)
            {
                try {
                	boolean isNotArchived = false;
                	AggregateTopicUda atUda = new AggregateTopicUda();
                	atUda.aggregatedByTopicAggregateUdaMain(project, null, company, topicObjKey, isNotArchived, true);
                } catch (Exception e) {
                    logger.warn("aggregatedByTopicAggregateUdaMain hava some problem!",e);
                }
            }

			// When parent_obj_key was absent, parentObjKey equals projObjKey and the same cache
			// entry is removed twice.
			this.objIF.removeCachedObject(companyKey, projObjKey);
			this.objIF.removeCachedObject(companyKey, topicObjKey);
			this.objIF.removeCachedObject(companyKey, parentObjKey);

			// run triggers
			if (this._app.isTriggerEnabled() &&
			    project.getProjBase().isTriggerEnabled()
			) {
			    logger.debug("search for applicable triggers");
                triggerIF.passTriggers(baseTopic, null, companyKey, project, user);
			}

			// update search index
			CtuDate cd = new CtuDate();
            cd.setToToday();
			// Doc-holder topics get index type 15, others 2; both date arguments are today's date.
			int indexType = isDocHolder ? 15 : 2;
			this.searchIF.createSearchIndex
			    (company, indexType, baseTopic
			    , cd.getYYYYMMDD()
			    , cd.getYYYYMMDD());
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, is passed to rethrow$ and its result is thrown.
            throw rethrow$(thrown);
        }
		}
    
    /**
     * Form values override oldTopic's fields; udaValues must hold at least 40 entries, since
     * indices 0 to 39 are read.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void  pureUpdateTopic( final User user
    								, final Company company
    								, final Project project
    								, final TopicBase oldTopic
    								, final FormSetting fs
    								, final int seqNo
    								, final String accessList
    								, final String userGroupAccessList
    								, final String subTeamAccessList
    								, final String            orgAccessList
    								, final String []         udaValues ) {
      try {
        CtuResourceBundle cb        = user.getResourceBundle();

        ProjUda           projUda   = project.getProjUda();

        StringBuilder modLog = new StringBuilder();

        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopic.getTopicObjKey();
        int projObjKey = project.getProjObjKey();
        // stateKey is not written to the row; it only selects the state instance after a process
        // instance is created below.
        int stateKey = fs.getInt("state_key", oldTopic.getStateKey());

        int  processKey   = fs.getInt("process_key", 0);
        int  pInstanceKey = fs.getInt("pInstanceKey", 0);
        Integer  sInstanceKey = fs.getInt("state_instance_key", 0);

        // The fallback depends on whether the key is present: 0 if topic_owner_key is in the form,
        // the old owner otherwise.
        int  topicOwnerKey = fs.getInt("topic_owner_key", fs.containsKey("topic_owner_key") ? 0 : oldTopic.getTopicOwnerKey());

        String isArchivedFlag =
            CtuUtil.normalizeYesNo(
               fs.getValue("is_archived_flag")
              ,oldTopic.getIsArchivedFlag()
            );
        String topicSummary = fs.getValue("topic_summary", oldTopic.getTopicSummary());
        String topicDesc = fs.getValue("topic_desc", oldTopic.getTopicDesc());
        String containSubTopicFlag = fs.getValue("contain_subtopic_flag", oldTopic.getContainSubTopicFlag());

        //Gantt Chart
        String isMilestoneFlag = fs.getValue("is_milestone_flag", oldTopic.getIsMilestoneFlag() );

        // Both owners are looked up before the update so makeTopicDataModifiedLog can describe an
        // owner change.
        User oldTopicOwner = this.userIF.getUserByUserKey(company, oldTopic.getTopicOwnerKey());
        User newTopicOwner = this.userIF.getUserByUserKey(company, topicOwnerKey);

        //~ Get parent topic objkey from topic in case it has been updated
        int parentObjKey = fs.getInt("parent_obj_key", oldTopic.getParentObjKey());

        // The mod log author is create_by_user_key (default 100) when create_by_user_id is
        // non-empty, otherwise the current user.
        int userKey = 0;
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = user.getUserKey();
		}
        
        //Gantt Chart
        if (isMilestoneFlag.equals("Y")||isMilestoneFlag.equals("N")) {
        	;
        }
        else {
        	isMilestoneFlag="N";
        }
        
        // With no process key in the form and an existing state instance, the old process and
        // process instance keys are kept.
        if(processKey ==0 && oldTopic.getStateInstanceKey() !=0) {
        	processKey =oldTopic.getProcessKey();
        }
        if(pInstanceKey == 0 && oldTopic.getStateInstanceKey() != 0){
        	pInstanceKey = oldTopic.getProcessInstanceKey();
        }
        
        int docSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
        
        // Subtopic keys are gathered before the update so their cache entries can be evicted at
        // the end; doc holders use the DAO list, others the project tree.
        List subtopicsKey = new ArrayList();
        synchronized (this)
        {
        	if(oldTopic.isDocHolder())
        	{
        		List subtopics = TopicDao.loadDocHoldingTopics(oldTopic.getProjObjKey(), topicObjKey);
            	for(Iterator iterSub = subtopics.iterator(); iterSub.hasNext();)
            	{
            		TopicBase aSubtopics = (TopicBase)iterSub.next();
            		subtopicsKey.add(aSubtopics.getTopicObjKey());
            	}
        	}
        	else
        	{
        		List subNodesList = project.getTreeRoot().getAllChildren( topicObjKey );
            	for(Iterator iterSub1 = subNodesList.iterator(); iterSub1.hasNext();)
            	{
            		TreeNode aSubTopicNode = (TreeNode)iterSub1.next();
            		subtopicsKey.add(aSubTopicNode.getNodeKey());
            	}
        	}
	
	        // The row keeps the old state key, process instance key, state instance key and
	        // doc-holder flag; any new process instance is only passed to executeProcessAction.
	        this.TopicDao.updateTopic
	            (topicObjKey
	            ,companyKey
	            ,topicOwnerKey
	            ,parentObjKey
	            ,oldTopic.getStateKey()
	            ,processKey
            	,oldTopic.getProcessInstanceKey()
            	,oldTopic.getStateInstanceKey()
	            ,seqNo
	            ,isArchivedFlag
	            ,topicSummary
	            ,topicDesc
	            ,accessList
	            ,userGroupAccessList
	            ,subTeamAccessList
			    ,orgAccessList
	            ,containSubTopicFlag
	            ,oldTopic.getIsDocHolderFlag()
	            ,udaValues[ 0 ]
	            ,udaValues[ 1 ]
	            ,udaValues[ 2 ]
	            ,udaValues[ 3 ]
	            ,udaValues[ 4 ]
	            ,udaValues[ 5 ]
	            ,udaValues[ 6 ]
	            ,udaValues[ 7 ]
	            ,udaValues[ 8 ]
	            ,udaValues[ 9 ]
	            ,udaValues[ 10 ]
	            ,udaValues[ 11 ]
	            ,udaValues[ 12 ]
	            ,udaValues[ 13 ]
	            ,udaValues[ 14 ]
	            ,udaValues[ 15 ]
	            ,udaValues[ 16 ]
	            ,udaValues[ 17 ]
	            ,udaValues[ 18 ]
	            ,udaValues[ 19 ]
	            ,udaValues[ 20 ]
	            ,udaValues[ 21 ]
	            ,udaValues[ 22 ]
	            ,udaValues[ 23 ]
	            ,udaValues[ 24 ]
	            ,udaValues[ 25 ]
	            ,udaValues[ 26 ]
	            ,udaValues[ 27 ]
	            ,udaValues[ 28 ]
	            ,udaValues[ 29 ]
	            ,udaValues[ 30 ]
	            ,udaValues[ 31 ]
	            ,udaValues[ 32 ]
	            ,udaValues[ 33 ]
	            ,udaValues[ 34 ]
	            ,udaValues[ 35 ]
	            ,udaValues[ 36 ]
	            ,udaValues[ 37 ]
	            ,udaValues[ 38 ]
	            ,udaValues[ 39 ]
				,this.udaIF.makeMultipleSelectionString(fs.getValue("knowledges", oldTopic.getKnowledgeTypes()))
				,isMilestoneFlag
				,docSecurityPolicyKey
	            );
	        
	        boolean setArchivedFlag;
	        boolean oldArchivedFlag;
	        // Stays false here even when the parent changed, so updateTopicCount sees only the
	        // archive transition.
	        boolean isNewTopicOrParentObjChanged = false;
	
	        // for tracking the update of topic count
	        // we got to check to see if the topic is changed from unarchived to archived, vice versa
	        setArchivedFlag = (isArchivedFlag.equals("Y"));
	        oldArchivedFlag = oldTopic.isArchived();

	        //update topic count
	        this.updateTopicCount(companyKey
			    ,projObjKey
			    ,setArchivedFlag
			    ,oldArchivedFlag
			    ,isNewTopicOrParentObjChanged
			    );
	        
	        //~ Parent is a topic: refresh its contain_topics_flag
	        if ( parentObjKey != projObjKey )
	        {
	            boolean hasValidTopic = ( this.TopicDao.countActiveTopicByParent( companyKey, projObjKey, parentObjKey ) > 0 );
	
	            if ( hasValidTopic )
	            {
	                this.TopicDao.setContainTopicsFlag( parentObjKey );
	            }
	            else
	            {
	                this.TopicDao.clearContainTopicsFlag( parentObjKey );
	            }
	        }
	
	        // A process key with no state instance from the form creates fresh instances;
	        // otherwise an owner change on a topic already in a process rebuilds them from the old
	        // process key.
	        if ( project.getProjBase().isTaskFlowEnabled(1) && ( processKey>0 && sInstanceKey==0 ) )
	        {
	            Map stateKeyToStateInstKeyMap = new HashMap();
	            pInstanceKey =
	                this.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey,
	                	oldTopic, stateKeyToStateInstKeyMap, user.getUserKey());
	            // The map is keyed by state key; a state absent from the map yields null, which is
	            // turned into 0.
	            sInstanceKey = (Integer) stateKeyToStateInstKeyMap.get(stateKey);
	            if(sInstanceKey==null)
	            	sInstanceKey=0;
	        }
	        else if ( project.getProjBase().isTaskFlowEnabled(1) && topicOwnerKey!=oldTopic.getTopicOwnerKey() && sInstanceKey==0)
	        {
	        	// owner changed on a topic already in a process: rebuild the process instance
	        	if ( project.getProjBase().isTaskFlowEnabled(1) && oldTopic.getStateInstanceKey() > 0)
	            {
	        		logger.warn("refresh Topic Process after change owner!");
	        		Map stateKeyToStateInstKeyMap = new HashMap();
	                pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, oldTopic.getProcessKey(), oldTopic, stateKeyToStateInstKeyMap, user.getUserKey());
	                sInstanceKey = (Integer) stateKeyToStateInstKeyMap.get(stateKey);
	                if(sInstanceKey==null)
	                	sInstanceKey=0;
	            }
	        }

	        this.makeTopicDataModifiedLog( company,
	        		user,
	        		project,
	        		oldTopic,
	        		fs,
	        		cb,
	        		modLog,
	        		projUda,
	        		udaValues,
	        		accessList,
	        		userGroupAccessList,
	        		subTeamAccessList,
	        		topicSummary,
	        		topicDesc,
	        		containSubTopicFlag,
	        		seqNo,
	        		isArchivedFlag,
	        		oldTopicOwner,
	        		newTopicOwner);

	        // To-do summaries are rewritten only when the summary text actually changed.
	        if ( !oldTopic.getTopicSummary().equals( topicSummary ) )
	        {
	        	this.taskFlowIF.updateToDoSummary(projObjKey, topicObjKey, topicSummary);
	        }

	        // The log is written only if makeTopicDataModifiedLog appended something, using the
	        // author chosen earlier.
	        if ( modLog.length() > 0 )
	        {
	        	this.ModLogDao.createModLog(companyKey, topicObjKey, userKey, modLog.toString());
	        }
		}

		  // The topic is reloaded after the write so the index reflects stored values rather than
		  // form input.
		  TopicBase newTopic = this.getTopicBase(companyKey, topicObjKey);
		  CtuDate cd = new CtuDate();
		  CtuDate creationDate;
	       try {
	            // If the creation time cannot be parsed in the company time zone, today is used as
	            // the creation date.
	            creationDate = new CtuDate(oldTopic.getCreatedAt(), company.getTimeZone());
	        } catch (Exception e) {
	            creationDate = new CtuDate();
	            creationDate.setToToday();
	        }
	       cd.setToToday();
	        
	        searchIF.createSearchIndex(company, 2, newTopic,creationDate.getYYYYMMDD(),cd.getYYYYMMDD());

			// Receives the possibly newly created process and state instance keys from the
			// branches above.
			this.taskFlowIF.executeProcessAction(fs, company, user, project, newTopic, null, pInstanceKey, sInstanceKey);
	
			// The topic and each subtopic collected before the update are evicted so later reads
			// reload them.
			this.removeCachedTopic(companyKey, topicObjKey);

			for(Iterator iterSub = subtopicsKey.iterator(); iterSub.hasNext();)
			{
				// Keys were added as Integer from getTopicObjKey or getNodeKey and are unboxed
				// here.
				int subtopicKey = (Integer)iterSub.next();
            	
            	this.removeCachedTopic(companyKey, subtopicKey);
			}
      } catch (Throwable thrown) {
          throw rethrow$(thrown);
      }
    }

}
