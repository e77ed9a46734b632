package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Process;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.StateDaoIF;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
    private Logger logger=  LoggerFactory.getLogger(getClass());

    @Autowired
    private StateDaoIF StateDao;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF = null;

    @Transactional(propagation=Propagation.REQUIRED)
    private void createTransitionByTransList(final Map<Integer,Integer> stateTransKeyToStateTransInsKeyMap, final List<StateTransition> transList, final Map<Integer,Integer> stateKeyToStateInstKey, final int companyKey, final int processKey, final int stateKey ) {
        Iterator<StateTransition> itx = transList.iterator();
        while (itx.hasNext())
        {
            StateTransition trans = itx.next();

          // Every transition key and target state key must be in the maps. A missing entry unboxes
          // null and throws NullPointerException.
          int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
          int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());


            // All transitions in the list are created with stateKey as their source state.
            StateDao.createStateTransition(companyKey, processKey, stateTransitionInstanceKey, stateKey,
                   stateInst2Key, trans.getAction(), trans.getDirectionFlag());

        }
    }

    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    private void createTransitionInstanceByTransList(final Map<Integer,Integer> stateTransKeyToStateTransInsKeyMap, final List<StateTransition> transList, final List<StateTransitionCond> transCondList,  final Map<Integer,Integer> stateKeyToStateInstKey, final int companyKey, final int processInstanceKey, final int stateInstKey, final int parentObjKey){
        Iterator<StateTransition> itx = transList.iterator();
        // Plain transitions are all written before any conditional ones.
        Iterator<StateTransitionCond> itxCond = transCondList.iterator();
        while (itx.hasNext())
        {
            StateTransition trans = itx.next();

            int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
            int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());

            StateDao.createStateTransitionInstance(companyKey, trans.getProcessKey(), processInstanceKey,
                    stateTransitionInstanceKey, stateInstKey, stateInst2Key, trans.getAction(), trans.getDirectionFlag());
        }

        while (itxCond.hasNext())
        {
            StateTransitionCond trans = itxCond.next();
            int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
            // As above, a conditional transition whose keys are not in the maps throws
            // NullPointerException.
            int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());


            //Add transition instance point to a defaule name
            StateDef state2def = StateDao.loadStateDef(companyKey, trans.getProcessKey(), trans.getState2Key());

            String state2Name = state2def.getStateName();
            // Each conditional transition also gets an ordinary transition instance, named after
            // its target state, with an empty direction flag.
            StateDao.createStateTransitionInstance(companyKey, trans.getProcessKey(), processInstanceKey,
                    stateTransitionInstanceKey, stateInstKey, stateInst2Key, state2Name, "");

            // The -1 values are kept for default transitions and when no condition setting exists.
            int arg1Key = -1;
            int arg2Key = -1;
            int arg1Category = -1;
            int arg2Category = -1;
            int sdaSet = -1;
            int udaSet = -1;

            StateCondDef stateCondDef = null;
            // The flag must be non-null, or this throws. Only non-default transitions read a
            // condition setting.
            if(!trans.getIsDefaultTransitionFlag().equals("Y")) {
                try {
                    // The setting is looked up by parentObjKey and the transition's source state.
                    // parentObjKey is the project for a Doc, the issue type for an Issue, and 0
                    // otherwise.
                    stateCondDef = StateDao.loadProjProcessStateTranCondSetting(companyKey, parentObjKey, trans.getProcessKey(), trans.getState1Key());
                    arg1Key = stateCondDef.getArg1Key();
                    arg2Key = stateCondDef.getArg2Key();
                    arg1Category = stateCondDef.getArg1Category();
                    arg2Category = stateCondDef.getArg2Category();
                    sdaSet = stateCondDef.getSdaSet();
                    udaSet = stateCondDef.getUdaSet();
                } catch (EmptyResultDataAccessException e) {
                    // A missing setting is not an error. The condition instance is still created
                    // with the -1 arguments.
                    logger.info("state transition condition is null " + e);
                }
            }
            StateDao.createStateTransitionCondInstance(stateTransitionInstanceKey, companyKey, parentObjKey, trans.getProcessKey(), processInstanceKey,
                    stateInstKey, stateInst2Key,  trans.getIsDefaultTransitionFlag(), trans.getType(), trans.getArg1(), trans.getMathSymbol1(),
                    trans.getArg2(), trans.getMathSymbol2(), trans.getArg3(), arg1Key, arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
         }
    }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    int createAllProcessInstanceObjByProcess(final Company company,
                                                    final int processKey, final Object obj, final Map<Integer, Integer> stateMapTemplateToRuntime, final int createdBy) {

            // Loads the Process by key, then uses the overload that takes the loaded Process.
            Process proc = loadProcess(company.getCompanyKey(), processKey);

            return createAllProcessInstanceObjByProcess(company, proc, obj,
                    stateMapTemplateToRuntime

                    , createdBy);
    }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    int createAllProcessInstanceObjByProcess(final Company company,
                                             final Process proc, final Object obj, final Map<Integer, Integer> stateMapTemplateToRuntime

                                             , final int createdBy){
            // If obj matches no branch below, objKey stays 0, objType stays -1 and there is no
            // owner.
            int objKey = 0;
            int objType = -1;
            User owner = null;
            User manager = null;
            int parentObjKey = 0;
            // Only the first matching instanceof branch applies.
            if (obj instanceof TaskBase) {
                TaskBase tb = (TaskBase) obj;
                objKey = tb.getTaskObjKey();
                objType = 3;
                owner = userIF.getUserByUserKey(company, tb.getTaskOwnerKey());
                // If the owner key resolves to no user, the creator is used as owner.
                if (owner == null)
                    owner = userIF.getUserByUserKey(company, tb.getCreatedBy());

            } else if (obj instanceof TopicBase) {
                TopicBase topicBase = (TopicBase) obj;
                objKey = topicBase.getTopicObjKey();
                objType = 2;
                owner = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                if (owner == null)
                    owner = userIF.getUserByUserKey(company, topicBase.getCreatedBy());
            } else if (obj instanceof Doc) {
                Doc doc = (Doc) obj;
                objKey = doc.getDocObjKey();
                objType = 6;
                // A Doc's owner is always its creator.
                owner = userIF.getUserByUserKey(company, doc.getCreatedBy());
                parentObjKey = doc.getProjObjKey();

            } else if (obj instanceof ProjectBase) {
                ProjectBase projBase = (ProjectBase) obj;
                objKey = projBase.getProjObjKey();
                objType = 1;
                owner = userIF.getUserByUserKey(company, projBase.getProjOwnerKey());
            } else if (obj instanceof ScheduleDraft) {
                ScheduleDraft sd = (ScheduleDraft) obj;
                objKey = sd.getDraftKey();
                objType = 8;
                // The draft's project must exist. A null ProjectBase throws NullPointerException
                // on the next line.
                ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), sd.getProjObjKey());
                owner = userIF.getUserByUserKey(company, pb.getProjOwnerKey());
            } else if (obj instanceof Issue) {
                Issue issue = (Issue) obj;
                objKey = issue.getIssueObjKey();
                objType = 10;

                // For processes applied to documents, the owner is the document's creator, not the
                // issue owner.
                if (proc.isAppliedForDoc())
                    owner = userIF.getUserByUserKey(company, issue.getDocCreatedBy());
                else
                    owner = userIF.getUserByUserKey(company, issue.getOwnerKey());

                // Issue is the only type that sets a manager. Every other path passes a null
                // manager on.
                manager = userIF.getUserByUserKey(company, issue.getManagerKey());

                parentObjKey = issue.getIssueTypeKey();

                //Validate Owner/Manager when  process executor has the role for owner/manager
                List<?> stateWithProcessExecutorAndAuthRoleIsOwner = proc.getStates()
                        .stream()
                        .filter(state -> state.getAuthToConds()!=null && !state.getAuthToConds().isEmpty())
                        .filter(state -> state.getAuthToConds().stream().anyMatch(authToCond -> authToCond.getAuthRole().equals("i")
                                || authToCond.getAuthRole().equals("a")
                                || authToCond.getAuthRole().equals("g")
                                || authToCond.getAuthRole().equals("l")))
                        .collect(Collectors.toList());

                // Same filter for role codes "7", "8", "x" and "y". A non-empty result requires a
                // manager.
                List<?> stateWithProcessExecutorAndAuthRoleIsManager = proc.getStates()
                        .stream()
                        .filter(state -> state.getAuthToConds()!=null && !state.getAuthToConds().isEmpty())
                        .filter(state -> state.getAuthToConds().stream().anyMatch(authToCond -> authToCond.getAuthRole().equals("7")
                                || authToCond.getAuthRole().equals("8")
                                || authToCond.getAuthRole().equals("x")
                                || authToCond.getAuthRole().equals("y")))
                        .collect(Collectors.toList());

                boolean processExecutorContainsOwner = !stateWithProcessExecutorAndAuthRoleIsOwner.isEmpty();
                boolean processExecutorContainsManager = !stateWithProcessExecutorAndAuthRoleIsManager.isEmpty();
                boolean processExecutorContainsOwnerAndManager = processExecutorContainsOwner && processExecutorContainsManager;

                // This runs first so that when both users are missing, the message reports both
                // instead of only the owner.
                if (processExecutorContainsOwnerAndManager && owner ==  null && manager ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find both");

                if (processExecutorContainsOwner && owner ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find owner");

                if (processExecutorContainsManager && manager ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find manager");

            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                objKey = action.getActionObjKey();
                objType = 11;
                owner = userIF.getUserByUserKey(company, action.getOwnerKey());

            } else if (obj instanceof DocDelivery) {
                DocDelivery docDelivery = (DocDelivery) obj;
                objKey = docDelivery.getDocDeliveryKey();
                // DocDelivery sets no owner and no parent key.
                objType = 24;
            }

            return createAllProcessInstanceObjByProcess(company, proc, objKey, objType,
                    owner, manager, stateMapTemplateToRuntime
                    , createdBy, parentObjKey);
    }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    int createAllProcessInstanceObjByProcess(final Company company,
                                                    final Process proc, final int objKey, final int objType,
                                                    final User owner, final Map<Integer, Integer> stateMapTemplateToRuntime

                                                    , final int createdBy, final int parentObjKey){
            // This overload always passes a null manager.
            return createAllProcessInstanceObjByProcess(company, proc,
                    objKey, objType, owner, null
                    , stateMapTemplateToRuntime
                    , createdBy, parentObjKey);
    }
}
