/*
 * Validates the create and update topic forms and packs the normalised results into a
 * caller-supplied map whose keys (isDocHolderFlag, udaValues, the four access lists, seqNo and
 * newStateDef) line up with the parameters of the transactional create and update methods. Each
 * validate method gathers every problem into one ValidationException and throws it before
 * computing the sequence number. Along the way it writes into the shared FormSetting: access lists
 * are filtered, and missing UDA values and the old access list are copied in. The create, log and
 * update entry points only open a transaction and delegate to their NoneTrans counterparts, so a
 * validate call is expected to run first and feed them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
    /**
     * Used to load a process definition, a process instance or a state instance when the owner
     * requirement or the current state has to be worked out.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * Requires a topic owner when any state of the process (or process instance) authorizes
     * the owner, the owner's director or a sign chain starting from the owner or creator.
     */
    private void validateOwner(Object obj, int stateOrInstanceKey, FormSetting fs, CtuResourceBundle rb,
                               ValidationException ve) {

        // With no process object there is nothing to check, so no owner requirement is added.
        if (obj == null) {
            return;
        }
        // Set by the first condition found that involves the owner; both loops then stop, because
        // one such condition is enough to make the owner required.
        boolean isNeedToCheck = false;
        if (obj instanceof com.fenmetia.tm.data.Process) {
            com.fenmetia.tm.data.Process process = (com.fenmetia.tm.data.Process) obj;
            // A process that has no positive key adds no requirement.
            if (process.getProcessKey() <= 0) {
                return;
            }
            List states = process.getStates();
            if (states != null) {
                for (Iterator iterator = states.iterator(); iterator.hasNext(); ) {
                    State childState = (State) iterator.next();
                    if (childState.getAuthToConds() != null) {
                        for (AuthToCondition authToCondition : childState.getAuthToConds()) {
                            // Any one of these four owner-related authorisations in any state
                            // makes an owner necessary.
                            if (authToCondition.authToOwner() || authToCondition.authToOwnerDirector()
                                    || authToCondition.authToUpSignNTierFromOwnerOrCreator()
                                    || authToCondition.authToSignToNTierFromOwnerOrCreator()) {
                                isNeedToCheck = true;
                                break;
                            }
                        }
                    }
                    if (isNeedToCheck)
                        break;
                }
            }
        } else if (obj instanceof ProcessInstance) {
            ProcessInstance processInstance = (ProcessInstance) obj;
            // The runtime branch mirrors the definition branch, but it reads the per-instance
            // conditions of each runtime state.
            if (processInstance.getProcessInstanceKey() <= 0) {
                return;
            }
            List states = processInstance.getStates();
            if (states != null) {
                for (Iterator iterator = states.iterator(); iterator.hasNext(); ) {
                    RuntimeState childRuntimeState = (RuntimeState) iterator.next();
                    if (childRuntimeState.getAuthToConds() != null) {
                        for (AuthToConditionInstance authToConditionInstance : childRuntimeState.getAuthToConds()) {
                            if (authToConditionInstance.authToOwner() || authToConditionInstance.authToOwnerDirector()
                                    || authToConditionInstance.authToUpSignNTierFromOwnerOrCreator()
                                    || authToConditionInstance.authToSignToNTierFromOwnerOrCreator()) {
                                isNeedToCheck = true;
                                break;
                            }
                        }
                    }
                    if (isNeedToCheck)
                        break;
                }
            }
        }
        // Objects of any other type leave the flag false, so nothing is validated for them.
        if (isNeedToCheck) {
            // The topic_owner_key field is validated under the localised task-owner label, and the
            // owner-required message is added only when that validation fails.
            if (!BasicValidation.validateEmpty(fs, "topic_owner_key", 
                    rb.getString("wm.label.task_owner"), false, ve)) {
                ve.addMessage("msg.validation.topic_owner_required");
            }
        }
    }

    /**
     * Validates the create topic form and collects the UDA, access, doc holder and sequence values
     * into topicDataMap for the later pure create step.
     */
    @Override
    public void validateCreateTopic(Map<String, Object> topicDataMap, User user, Company company, Project project,
                                    FormSetting fs, boolean isInBatchMode, boolean ignoreUdaIsRequired, boolean doAggregate, boolean isDocHolder)
            throws ServerException, ValidationException {

        // Any key that is absent from the form falls back to a default here, and the code that
        // follows relies on those defaults.
        int companyKey = company.getCompanyKey();
        int projObjKey = project.getProjObjKey();
        // UDA set 1 is the only set used; it selects both the task key index and the BIA order.
        int udaSet = 1;

        TreeRoot treeRoot = null;

        int parentObjKey = 0;
        int seqNo = 0;
        // Stays 0 for a new topic, and is passed in the single-element list that the uniqueness
        // check receives.
        int topicObjKey = 0;
        int processKey = 0;
        int stateKey = 0;
        CtuResourceBundle rb = user.getResourceBundle();
        boolean cloneOtherTopic = false;

        // ------------ step 1: Validate the data

        ValidationException ve = new ValidationException();

        // project data
        String isDocHolderFlag = "N";
        ProjUda projUda = project.getProjUda();
        // An absent process_key yields -999, and an absent state_key yields 0; either value skips
        // the owner check further down.
        processKey = fs.getInt("process_key", -999);
        stateKey = fs.getInt("state_key", 0);
        // A doc holder topic is placed in the project's doc-holding tree instead of the main tree,
        // which decides where the parent node is looked up in step 2.
        if (isDocHolder) {
            // doc holder topic
            treeRoot = project.getDocHoldingTreeRoot();
            isDocHolderFlag = "Y";
        } else {
            treeRoot = project.getTreeRoot();
            isDocHolderFlag = "N";
        }
        topicDataMap.put("isDocHolderFlag", isDocHolderFlag);

        // With no parent in the form, the project's own key is used, which step 2 maps to root
        // node 0.
        parentObjKey = fs.getInt("parent_obj_key", projObjKey);
        cloneOtherTopic = fs.getValue("cloneOtherTopic").equalsIgnoreCase("Y");

        // Filtering runs before the access lists are computed further down, so they are built from
        // the filtered form values.
        if (project.getProjBase().checkTopicAccess()) {
            filterAccessList(fs, project);
        }

        // general data
        BasicValidation.validateEmpty(fs, "topic_summary", false, ve);

        // uda
        int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
        // These values come from the posted form; a positive cloneTopicKey later replaces them
        // with the source topic's stored array.
        String[] udaValues = projUda.processUdaInputValues(null, 40,
                20,
                taskKeyIndex, projUda.getTopicUdaOrder(), fs, ve, false, ignoreUdaIsRequired);
        // The return value is discarded, so this call matters only for what it does through fs and
        // ve.
        project.getProjBia().processBiaInputValues(null, 38,
                2000, project.getProjBia().getBiaOrder(udaSet), fs, ve, udaSet, true, ignoreUdaIsRequired);
        String topicOwnerKeyString = fs.getValue("topic_owner_key");
        validateTopicOwnerIsProjectMember(ve, rb, project, topicOwnerKeyString);

        // topic access
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        if (project.getProjBase().checkTopicAccess()) {
            accessList = computeAccessList(project, fs);
            userGroupAccessList = computeUserGroupAccessList(project, fs);
            subTeamAccessList = computeSubteamAccessList(project, fs);
            orgAccessList = computeOrgAccessList(fs);
        }
        topicDataMap.put("accessList", accessList);
        topicDataMap.put("userGroupAccessList", userGroupAccessList);
        topicDataMap.put("subTeamAccessList", subTeamAccessList);
        topicDataMap.put("orgAccessList", orgAccessList);

        //if the cloneTopicKey(topic) is selected, use its udaValues
        if (fs.getInt("cloneTopicKey", -1) > 0) {
            // The replacement happens before the uniqueness check, so that check sees the cloned
            // values rather than the posted ones.
            TopicBase cloneTopicBase = getTopicBase(companyKey, fs.getInt("cloneTopicKey", -1));
            udaValues = cloneTopicBase.getUdaArray();
        }

        // Uniqueness is skipped for doc holders, batch mode and aggregate runs; the create path
        // passes true here, while update passes false.
        if (!isDocHolder && !isInBatchMode && !doAggregate) {
            List<Integer> topicObjKeyList = new ArrayList<>();
            topicObjKeyList.add(topicObjKey);
            validateTopicUnique(companyKey, fs, project, topicObjKeyList, udaValues, true, rb, ve);
        }

        // When cloning another topic, the source topic key is required
        if (cloneOtherTopic) {
            // If the source key is missing, the cloneOtherTopic label is also marked on the form,
            // next to the field itself.
            boolean cloneTopicKeyIsValid = BasicValidation.validateEmpty(fs, "cloneTopicKey", 
                    rb.getString("wm.label.copy_data_from_subproject"), false, ve);
            if (!cloneTopicKeyIsValid) {
                fs.markLabel("cloneOtherTopic");
            }
        }

        topicDataMap.put("udaValues", udaValues);

        // Owner validation needs both a real process and a state, so the -999 and 0 defaults skip
        // it.
        if (processKey > 0 && stateKey > 0) {
            com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
            validateOwner(process, stateKey, fs, rb, ve);
        }

        // Every step 1 message is thrown together, so step 2 never runs on invalid input.
        if (ve.hasMessage()) {
            throw ve;
        }

        // ------------ step 2: Compute the sequence number

        boolean useExternalSeqNo = fs.containsKey("seq_no");

        // Presence is recorded separately because a posted seq_no lets an unknown parent pass;
        // negative values are turned into 0, meaning "append".
        seqNo = fs.getInt("seq_no", 0);
        if (seqNo < 0)
            seqNo = 0;

        // For example, parent_obj_key equal to the project key gives node 0, and any other key is
        // looked up as a node of the chosen tree.
        TreeNode treeNode = null;
        // the project itself stands for the tree's root node
        if (parentObjKey == project.getProjObjKey())
            treeNode = treeRoot.getTreeNode(0);
        else
            treeNode = treeRoot.getTreeNode(parentObjKey);

        // An unknown parent is rejected only when no seq_no was posted.
        if (treeNode == null && !useExternalSeqNo) {
            throw new InvalidParameterServerException("invalid parent ObjKey ");
        }

        // without an explicit sequence number the topic goes after the parent's last child
        if (treeNode != null && seqNo == 0) {
            // For example, a parent with 3 children and no posted seq_no gives seqNo 4; when the
            // parent node is unknown, the posted value is kept as it is, 0 included.
            seqNo = treeNode.getChildrenSize() + 1;
        }

        // Stored as a String, like the other scalar entries in the map.
        topicDataMap.put("seqNo", seqNo + "");
    }

    private void validateTopicOwnerIsProjectMember(ValidationException ve, CtuResourceBundle rb, Project project,
                                                   String topicOwnerKeyString) {
        // A blank or missing owner adds no message, since whether an owner is required is decided
        // in validateOwner.
        if (topicOwnerKeyString != null && topicOwnerKeyString.trim().length() != 0) {
            int topicOwnerKey = -1;
            try {
                // A non-numeric key adds the inactive-human message with the raw text and ends the
                // check; keys of 0 or below are skipped without a message.
                topicOwnerKey = Integer.parseInt(topicOwnerKeyString);
            } catch (Exception e) {
                ve.addMessageWithArgs("msg.validation.is_inactive_human", topicOwnerKeyString);
                return;
            }
            if (topicOwnerKey <= 0) {
                return;
            }
            if (!project.getProjTeam().containsUser(topicOwnerKey)) {
                ve.addMessage(rb.getString("msg.validation.user_is_not_project_member"));
            }
        }
    }

    /**
     * Transactional wrapper that creates a topic from validated values and returns the result.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public int pureCreateTopic(User user, Company company, Project project, FormSetting fs, int topicObjKey,
                               int seqNo, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues,
                               String isDocHolderFlag) throws ServerException, ValidationException {

        // Because rollbackFor is Throwable, checked exceptions such as ValidationException also
        // roll back everything the delegate has written.
        return pureCreateTopicNoneTrans(user, company, project, fs, topicObjKey, seqNo, accessList,
                userGroupAccessList, subTeamAccessList, orgAccessList, udaValues, isDocHolderFlag);
    }

    /**
     * This uses Spring's default rollback rule, which rolls back on unchecked exceptions and
     * errors but not on checked ServerException, unlike the two pure methods.
     */
    @Override
    @Transactional
    public void logCreateTopic(User user, Company company, Project project, FormSetting fs, int topicObjKey,
                               boolean isInBatchMode, boolean doAggregate, boolean isDocHolder) throws ServerException {
        logCreateTopicNoneTrans(user, company, project, fs, topicObjKey, isInBatchMode, doAggregate,
                isDocHolder);
    }

    /**
     * Validates the update topic form and gathers normalized values for later pure update work.
     */
    @Override
    public void validateUpdateTopic(Map<String, Object> topicDataMap, User user, Company company, Project project,
                                    TopicBase oldTopic, boolean doAggregate, FormSetting fs, boolean isInBatchMode,
                                    boolean isDocHolder, boolean ignoreUdaIsRequired, boolean ignoreStateCheck) throws ServerException, ValidationException {

        // -------- step 1: Validate the Data

        TaskFlowIF taskFlow = taskFlowIF;

        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopic.getTopicObjKey();
        int udaSet = 1;
        CtuResourceBundle rb = user.getResourceBundle();
        ProjUda projUda = project.getProjUda();

        ValidationException ve = new ValidationException();

        // general data
        BasicValidation.validateEmpty(fs, "topic_summary", false, ve);

        // uda
        List topicUdaList = projUda.getTopicUdaOrder();
        // Each key falls back to the stored topic's value, so a partial form leaves these fields
        // unchanged.
        int stateKey = fs.getInt("state_key", oldTopic.getStateKey());
        int oldProcessKey = fs.getInt("oldProcessKey", oldTopic.getProcessKey());
        int processKey = fs.getInt("process_key", oldTopic.getProcessKey());
        int pInstanceKey = fs.getInt("pInstanceKey", oldTopic.getProcessInstanceKey());
        int sInstanceKey = fs.getInt("state_instance_key", oldTopic.getStateInstanceKey());
        // With the process unchanged and a state instance known, the state is taken from that
        // instance; process_key -999 clears the process instance, state and state instance; any
        // other case keeps the state but drops both instance keys. For example, changing the
        // process from 5 to 7 sets pInstanceKey and sInstanceKey to 0.
        if (oldProcessKey == processKey && sInstanceKey > 0) {
            // same process with a state instance: take the state from that instance
            StateInstance newStateInstance = taskFlow.loadStateInstance(companyKey, sInstanceKey);
            stateKey = newStateInstance.getStateKey();
        } else if (processKey == -999) {
            pInstanceKey = 0;
            stateKey = 0;
            sInstanceKey = 0;
        } else {
            pInstanceKey = 0;
            sInstanceKey = 0;
        }

        // UDAs missing from the form are filled with the old topic's values so that the
        // following statements handle them as well
        String value;
        UdaDef udaDef;
        int refNo;
        // Only UDAs with neither a plain uda<ref> key nor an indexed uda<ref>_0 key in the form
        // are refilled, so posted values always take priority over stored ones.
        for (Iterator it = topicUdaList.iterator(); it.hasNext(); ) {
            udaDef = (UdaDef) it.next();
            refNo = udaDef.getUdaRefNo();
            if (!fs.containsKey("uda" + refNo) && !fs.containsKey("uda" + refNo + "_0")) {
                value = oldTopic.getUdaValue(udaDef.getUdaRefNo());
                if (value != null && !value.equals("")) {
                    // For type 9, each token that CtuUtil.makeTokens returns for the stored value
                    // is written under uda<ref>_<index>, starting at index 0.
                    if (udaDef.getUdaType() == 9) {
                        List makeValue = CtuUtil.makeTokens(value, ";");
                        for (int i = 0; i < makeValue.size(); i++)
                            fs.put("uda" + refNo + "_" + i, "" + (String) makeValue.get(i));
                    } else if (udaDef.getUdaType() == 3) {
                        // For type 3, the stored value is parsed as an integer and written in
                        // CtuDate DB form; if parsing fails, the UDA stays absent from the form.
                        try {
                            if (!value.equals("")) {
                                int dateValue = Integer.parseInt(value);
                                CtuDate ctuDate = new CtuDate(dateValue);
                                fs.put("uda" + refNo, ctuDate.toDBValue());
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        fs.put("uda" + refNo, value);
                    }
                }
            }
        }
        // Set from the stored topic before UDA processing, whatever the form posted.
        fs.put("isWorkpackage", Boolean.toString(oldTopic.hasTask()));

        // Doc holder topics keep this array of 40 null entries, since they have no UDAs.
        String[] udaValues = new String[40];
        // Document holding topic doesn't have UDA
        if (!isDocHolder) {
            int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
            udaValues = projUda.processUdaInputValues(null, 40,
                    20, taskKeyIndex, projUda.getTopicUdaOrder(), fs, ve,
                    false, ignoreUdaIsRequired);
        }
        topicDataMap.put("udaValues", udaValues);
        String topicOwnerKeyString = fs.getValue("topic_owner_key");
        validateTopicOwnerIsProjectMember(ve, rb, project, topicOwnerKeyString);

        // topic access
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        // The access lists are recomputed only when the form posts access_list_all; otherwise the
        // stored lists are kept, and "*" is used where a stored list is null.
        if (project.getProjBase().checkTopicAccess() && fs.containsKey("access_list_all")) {
            filterAccessList(fs, project);
            accessList = computeAccessList(project, fs);
            userGroupAccessList = computeUserGroupAccessList(project, fs);
            subTeamAccessList = computeSubteamAccessList(project, fs);
            orgAccessList = computeOrgAccessList(fs);
        } else {
            if (oldTopic.getAccessList() != null) {
                accessList = oldTopic.getAccessList();
                // The old list is put into the form so computeAccessList can normalise it the same
                // way as posted input.
                fs.put("access_list_all", accessList);
                // Both form keys are overwritten, so the stored list replaces whatever partial
                // access input was posted.
                fs.put("access_list", accessList);
                accessList = computeAccessList(project, fs);
            }
            if (oldTopic.getUserGroupAccessList() != null) {
                userGroupAccessList = oldTopic.getUserGroupAccessList();
            }
            if (oldTopic.getSubTeamAccessList() != null) {
                subTeamAccessList = oldTopic.getSubTeamAccessList();
            }
            if (oldTopic.getOrgAccessList() != null) {
                orgAccessList = oldTopic.getOrgAccessList();
            }
        }
        topicDataMap.put("accessList", accessList);
        topicDataMap.put("userGroupAccessList", userGroupAccessList);
        topicDataMap.put("subTeamAccessList", subTeamAccessList);
        topicDataMap.put("orgAccessList", orgAccessList);

        if (!isDocHolder && !isInBatchMode && !doAggregate) {
            List<Integer> topicObjKeyList = new ArrayList<>();
            topicObjKeyList.add(topicObjKey);
            // The topic's own key is passed so that the check can tell this topic apart from the
            // others.
            validateTopicUnique(companyKey, fs, project, topicObjKeyList, udaValues, false, rb, ve);
        }

        if (!ignoreStateCheck) {
            // sInstanceKey is positive only when the process is unchanged, because the other
            // branches above reset it, so the runtime owner rules apply only in that case.
            if (sInstanceKey > 0) {
                ProcessInstance processInstance = taskFlow.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
                RuntimeState runtimeState = processInstance.getRuntimeState(sInstanceKey);
                validateOwner(processInstance, sInstanceKey, fs, rb, ve);
                // The target state instance is handed on through the map as newStateDef; the
                // definition path puts no such entry.
                topicDataMap.put("newStateDef", runtimeState.getStateInstance());
            } else if (stateKey > 0) {
                com.fenmetia.tm.data.Process process = taskFlow.loadProcess(company.getCompanyKey(), processKey);
                // After a process change, the owner rules come from the process definition.
                validateOwner(process, stateKey, fs, rb, ve);
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Unlike create, a seq_no of 0 is kept as it is, and only a negative value falls back to
        // the stored sequence number.
        int seqNo = fs.getInt("seq_no", oldTopic.getSeqNo());

        if (seqNo < 0) {
            seqNo = oldTopic.getSeqNo();
        }
        topicDataMap.put("seqNo", seqNo + "");
    }

    /**
     * Transactional wrapper that updates a topic from validated values.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public void pureUpdateTopic(User user, Company company, Project project, TopicBase oldTopic, FormSetting fs, int seqNo, String accessList,
                                String userGroupAccessList, String subTeamAccessList, String orgAccessList, String[] udaValues)
            throws ServerException, ValidationException {
        // With rollbackFor Throwable, a ValidationException thrown during the update also undoes
        // its earlier writes.
        pureUpdateTopicNoneTrans(user, company, project, oldTopic, fs, seqNo, accessList, userGroupAccessList,
                subTeamAccessList, orgAccessList, udaValues);

    }

}
