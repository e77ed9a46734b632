/*
 * Loads a workflow process definition from the state DAO as a Process built from its states,
 * transitions, authorization conditions and transition conditions. It also reads the user-defined
 * attribute array of a topic, doc or task, and maps authorization role codes to per-object-type
 * codes. It checks supervisors by walking upward through an organization tree. The transactional
 * methods do not hold their logic here: each builds a join point from its arguments and passes a
 * closure to TransRetryAspect, returning whatever that call yields. Apart from the injected DAO
 * and services and the static join point parts, the class keeps no state, so calls need no
 * particular order.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.StateDaoIF;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF
  {
    /**
     * loadProcess reads only from this DAO, and every lookup is keyed by company key and process
     * key.
     */
    @Autowired
    private StateDaoIF StateDao;

    @Override
    public com.fenmetia.tm.data.Process loadProcess(int companyKey, int processKey)
        throws ServerException
      {
        com.fenmetia.tm.data.Process process = null;
        ProcessBase pb = null;
        List<State> states = new LinkedList<State>();
        List<StateDef> stateDefs = new LinkedList<StateDef>();
        List<StateTransition> stateTransitions = new LinkedList<StateTransition>();
        List authToConditions = new LinkedList();
        List<StateTransitionCond> stateTransitionCond = new LinkedList<StateTransitionCond>();
        // a process that is created but not saved yet has no attributes
        // except its key
        if (processKey == -999)
          {
            // The sentinel key returns at once with process key 0 and a null state list, without
            // any DAO call.
            pb = new ProcessBase();
            pb.setProcessKey(0);
            process = new com.fenmetia.tm.data.Process(pb, null);
            return process;
          }
        try
          {
            // The first lookup validates the key: if this or any later call in the block throws
            // EmptyResultDataAccessException, it becomes the invalid-parameter error below.
            pb = StateDao.loadProcess(companyKey, processKey);
            // State key 0 loads the transitions and conditions tied to no StateDef. They go into a
            // leading State with a null def and null auth conditions, so the list always starts
            // with this entry, followed by one State per def.
            stateTransitions = StateDao.loadStateTransitions(companyKey, processKey, 0);
            stateTransitionCond = StateDao.loadStateTransitionCond(companyKey, processKey, 0);
            states.add(new State(null, stateTransitions, null, stateTransitionCond));
            // Sort stateDefs captures conditional nodes at the front
            stateDefs = StateDao.loadStateDefs(companyKey, processKey);
            // Boolean.compare(second, first) reverses the natural false-before-true order, so
            // conditional defs come first. Collections.sort is stable, so [A(false), B(true),
            // C(false), D(true)] becomes [B, D, A, C]. The sort changes the list the DAO returned
            // in place.
            Collections.sort(stateDefs, new Comparator<StateDef>()
              {
                @Override
                public int compare(StateDef stateDefs1, StateDef stateDefs2)
                  {

                    return Boolean.compare(stateDefs2.isConditionalState(), stateDefs1
                        .isConditionalState());
                  }
              });
            // Each def costs three more queries, so a process with n defs makes 3n + 4 DAO calls
            // in all.
            for (StateDef sd : stateDefs)
              {
                stateTransitions = StateDao.loadStateTransitions(companyKey, processKey, sd
                    .getStateKey());
                authToConditions = StateDao.loadAuthToConditions(companyKey, processKey, sd
                    .getStateKey());
                stateTransitionCond = StateDao.loadStateTransitionCond(companyKey, processKey, sd
                    .getStateKey());
                states.add(new State(sd, stateTransitions, authToConditions, stateTransitionCond));
              }
            process = new com.fenmetia.tm.data.Process(pb, states);
          }
        catch (EmptyResultDataAccessException e)
          {
            // Only the empty-result case is translated; any other DAO exception propagates
            // unchanged.
            throw new InvalidParameterServerException("invalid processKey " + processKey);
          }

        return process;

      }

    @Autowired
    private DocIF docIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    /**
     * Static join point parts passed to Factory.makeJP; each wrapped method below uses its own.
     */
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_69;

    @Override
    @Transactional
    public void updateStateAttributes(int state_key, String state_name,
        String display, String isFinishedStateFlag, String isRejectedStateFlag,
        String isConditionalStateFlag)
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, new Object[] {
                Conversions.intObject(state_key), state_name, display, isFinishedStateFlag,
                isRejectedStateFlag, isConditionalStateFlag });
            // The closure gets this first, then every argument in declared order with ints boxed
            // by Conversions.intObject, and the join point last.
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure195(new Object[] { this,
                Conversions.intObject(state_key), state_name, display, isFinishedStateFlag,
                isRejectedStateFlag, isConditionalStateFlag, point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            // Every Throwable, checked or not, goes through rethrow$ and is thrown from here, so
            // the method needs no broader throws clause.
            throw rethrow$(thrown);
          }
      }

    @Override
    @Transactional
    public void renameProcessCategory(Company company, int categoryKey, String newCategoryName)
        throws ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, new Object[] { company,
                Conversions.intObject(categoryKey), newCategoryName });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure199(new Object[] { this, company,
                Conversions.intObject(categoryKey), newCategoryName, point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    @Override
    @Transactional
    public void deleteProcessCategory(Company company, int categoryKey)
        throws ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, company,
                Conversions.intObject(categoryKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure203(new Object[] { this, company,
                Conversions.intObject(categoryKey), point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    @Override
    @Transactional
    public void enableProcess(Company company,
        com.fenmetia.tm.data.Process process, String activatedFlag,
        String suspendedFlag)
        throws ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this, new Object[] { company, process,
                activatedFlag, suspendedFlag });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure207(new Object[] { this, company,
                process, activatedFlag, suspendedFlag, point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    @Override
    @Transactional
    public int createExternalProcess(Company company, FormSetting fs,
        CtuResourceBundle rb)
        throws ServerException, ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, new Object[] { company, fs, rb });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // annoteAboveMethod returns an Object, which Conversions.intValue unboxes into the
            // declared int result.
            return Conversions.intValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure217(
                new Object[] { this, company, fs, rb, point })
                .linkClosureAndJoinPoint(69648)));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    /**
     * Returns the user-defined attribute array of the object chosen by objTypeKey, with every null
     * entry turned into an empty string.
     */
    @Override
    public String[] getObjectValues(Company company, int objTypeKey,
        int objKey) throws ServerException
      {
        // For any objTypeKey other than 2, 6 or 3, this array of twenty nulls is kept and returned
        // as twenty empty strings.
        String[] result = new String[20];

        switch (objTypeKey)
          {
            case 2:
              // A topic's attributes come from its TopicBase. A doc's come from the Doc itself,
              // and a task's from a TaskBase looked up by company key alone.
              Topic topic = topicIF.getTopic(company, objKey);
              TopicBase tb = topic.getTopicBase();
              result = tb.getUdaArray();
              break;
            case 6:
              Doc doc = docIF.getDoc(company, objKey);
              result = doc.getUdaArray();
              break;
            case 3:
              TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
              result = taskBase.getUdaArray();
              break;
            default: //ignore
          }
        // The loop runs over whatever array the case produced, so the length is not fixed at
        // twenty.
        for (int i = 0; i < result.length; i++)
          {
            if (result[i] == null)
              {
                result[i] = "";
              }
          }
        return result;
      }

    /**
     * Returns how many tiers lie between the user's org node and the given org tier.
     */
    private int computeTiersFromUserToOrg(User user, OBSRoot obsRoot,
        int orgTier)
      {
        if (user == null)
          {
            // A null user gives 0, the same result as an org key missing from the tree.
            return 0;
          }
        int obsOrgTier = orgTier - 1;
        int nodeTierHeight = 0;
        TreeNode nodeToOrg = obsRoot.getTreeNode(user.getOrgKey());
        if (nodeToOrg != null)
          {
            // For a node at tree level 5 and an orgTier of 3, obsOrgTier is 2, so the height is 5
            // - 2 + 1 = 4.
            nodeTierHeight = nodeToOrg.getTreeLevel() - obsOrgTier + 1;
          }

        return nodeTierHeight;
      }

    /**
     * Three overloads share this name. This one takes only a process key; the other two take a
     * loaded Process.
     */
    @Override
    @Transactional
    public int createAllProcessInstanceObjByProcess(Company company, int processKey, Object obj,
        Map<Integer, Integer> stateKeyToStateInstKeyMap, int createBy)
        throws ServerException, ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this, new Object[] { company,
                Conversions.intObject(processKey), obj, stateKeyToStateInstKeyMap,
                Conversions.intObject(createBy) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            return Conversions.intValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure223(
                new Object[] { this, company, Conversions.intObject(processKey), obj,
                    stateKeyToStateInstKeyMap, Conversions.intObject(createBy), point })
                .linkClosureAndJoinPoint(69648)));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    @Transactional
    private void createTransitionByTransList(
        Map<Integer, Integer> stateTransKeyToStateTransInsKeyMap,
        List<StateTransition> transList,
        Map<Integer, Integer> stateKeyToStateInstKey, int companyKey,
        int processKey, int stateKey)
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, new Object[] {
                stateTransKeyToStateTransInsKeyMap, transList, stateKeyToStateInstKey,
                Conversions.intObject(companyKey), Conversions.intObject(processKey),
                Conversions.intObject(stateKey) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Arguments are packed the same way as in the public methods, with the three ints
            // boxed in order after the two maps and the list.
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure227(new Object[] { this,
                stateTransKeyToStateTransInsKeyMap, transList, stateKeyToStateInstKey,
                Conversions.intObject(companyKey), Conversions.intObject(processKey),
                Conversions.intObject(stateKey), point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    @Transactional
    private void createTransitionInstanceByTransList(
        Map<Integer, Integer> stateTransKeyToStateTransInsKeyMap,
        List<StateTransition> transList, List<StateTransitionCond> transCondList,
        Map<Integer, Integer> stateKeyToStateInstKey, int companyKey,
        int processInstanceKey, int stateInstKey, int parentObjKey)
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, new Object[] {
                stateTransKeyToStateTransInsKeyMap, transList, transCondList, stateKeyToStateInstKey,
                Conversions.intObject(companyKey), Conversions.intObject(processInstanceKey),
                Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Here the transition-condition list follows the transition list, and the parent
            // object key is the last argument before the join point.
            aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure231(new Object[] { this,
                stateTransKeyToStateTransInsKeyMap, transList, transCondList, stateKeyToStateInstKey,
                Conversions.intObject(companyKey), Conversions.intObject(processInstanceKey),
                Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey), point })
                .linkClosureAndJoinPoint(69648));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    /**
     * Rewrites the roles "i" and "a" into a code chosen by objectType; every other role is
     * returned as given.
     */
    private String getInstanceAuthRoleByObj(String authRole, int objectType)
      {
        boolean isProject = false;
        boolean isTopic = false;
        boolean isTask = false;
        boolean isDoc = false;
        boolean isScheduleDraft = false;
        boolean isIssue = false;
        boolean isAction = false;
        // At most one flag is set. An objectType outside 3, 2, 6, 1, 8, 10 and 11 leaves them all
        // false.
        if (objectType == 3)
          {
            isTask = true;
          }
        else if (objectType == 2)
          {
            isTopic = true;
          }
        else if (objectType == 6)
          {
            isDoc = true;
          }
        else if (objectType == 1)
          {
            isProject = true;
          }
        else if (objectType == 8)
          {
            isScheduleDraft = true;
          }
        else if (objectType == 10)
          {
            isIssue = true;
          }
        else if (objectType == 11)
          {
            isAction = true;
          }
        // authRole must be non-null because equals is called on it. For example, ("i", 3) sets
        // isTask and returns "k".
        if (authRole.equals("i"))
          {
            if (isTopic)
              {
                return "p";
              }
            else if (isTask)
              {
                return "k";
              }
            else if (isDoc)
              {
                return "c";
              }
            else if (isProject || isScheduleDraft)
              {
                return "e";
              }
            else if (isIssue)
              {
                return "9";
              }
            else if (isAction)
              {
                return "5";
              }
          }
        else if (authRole.equals("a"))
          {
            if (isTopic)
              {
                return "t";
              }
            else if (isTask)
              {
                return "r";
              }
            else if (isDoc)
              {
                return "d";
              }
            else if (isProject || isScheduleDraft)
              {
                return "f";
              }
            else if (isIssue)
              {
                return "3";
              }
            else if (isAction)
              {
                return "6";
              }
          }
        else
          {
            //authorole remains same for other rules
          }
        // Reached for roles other than "i" and "a", and for those two with an unmatched type:
        // ("a", 5) returns "a".
        return authRole;
      }

    @Override
    @Transactional
    public int createAllProcessInstanceObjByProcess(Company company,
        com.fenmetia.tm.data.Process process, Object obj,
        Map<Integer, Integer> stateKeyToStateInstKeyMap, int createBy)
        throws ServerException, ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, new Object[] { company, process,
                obj, stateKeyToStateInstKeyMap, Conversions.intObject(createBy) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            return Conversions.intValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure237(
                new Object[] { this, company, process, obj, stateKeyToStateInstKeyMap,
                    Conversions.intObject(createBy), point })
                .linkClosureAndJoinPoint(69648)));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    /**
     * Climbs from orgNode's parent toward the root and returns the first node whose department has
     * a supervisor.
     */
    private TreeNode getHasBossDepartInSignFlow(int companyKey,
        List<Integer> signFlowCreators, TreeNode orgNode, Department root)
        throws ServerException
      {
        // orgNode itself is never tested; the walk starts one tier above it.
        TreeNode nextNode = (TreeNode) orgNode.getParent();
        // Will get parent node by step 1
        Iterator<Integer> itt = signFlowCreators.iterator();
        // The list works as a budget: one entry is removed for each department examined, including
        // the one returned, so the caller's list shrinks. With three creators, an unsupervised
        // parent and a supervised grandparent, the grandparent is returned and one entry is left.
        while (itt.hasNext())
          {
            Integer signFlowKey = itt.next();
            if (nextNode == null)
              {
                // Passing the tree's top ends the walk without using up another entry.
                break;
              }
            com.fenmetia.tm.data.Department dep = getDepartment(companyKey, nextNode, root);
            itt.remove();
            if (dep.hasSupervisor())
              {
                return nextNode;
              }
            nextNode = (TreeNode) nextNode.getParent();
          }
        // Null means either the list ran out or no ancestor up to the top has a supervisor.
        return null;
      }

    /**
     * Resolves a tree node to its Department.
     */
    private com.fenmetia.tm.data.Department getDepartment(int companyKey,
        TreeNode node, com.fenmetia.tm.data.Department root) throws ServerException
      {
        // Node key 0 maps to the caller's root Department rather than the node's value. Any other
        // node must hold an Organization whose org base is a Department, or a cast fails.
        if (node.getNodeKey() == 0)
          {
            return root;
          }
        Organization orgby = (Organization) node.getValue();
        Department orgByKey = (Department) orgby.getOrgBase();
        return orgByKey;
      }

    @Override
    @Transactional
    public int createAllProcessInstanceObjByProcess(
        Company company,
        com.fenmetia.tm.data.Process process,
        int objKey,
        int objType,
        User owner,
        Map<Integer, Integer> stateKeyToStateInstKeyMap,
        int createBy,
        int parentObjKey) throws ServerException, ValidationException
      {
        try
          {
            // the body runs through the transaction retry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, new Object[] { company, process,
                Conversions.intObject(objKey), Conversions.intObject(objType), owner,
                stateKeyToStateInstKeyMap, Conversions.intObject(createBy),
                Conversions.intObject(parentObjKey) });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            return Conversions.intValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure243(
                new Object[] { this, company, process, Conversions.intObject(objKey),
                    Conversions.intObject(objType), owner, stateKeyToStateInstKeyMap,
                    Conversions.intObject(createBy), Conversions.intObject(parentObjKey), point })
                .linkClosureAndJoinPoint(69648)));
          }
        catch (Throwable thrown)
          {
            throw rethrow$(thrown);
          }
      }

    /**
     * Returns true when the user is an org supervisor. Otherwise it returns true only if signTier
     * departments in a row, starting at the authorized org, each have a supervisor.
     */
    @Override
    public boolean checkSupervisorsInSignTier(int companyKey, int authToOrgKey, int signTier,
        User user, OBSRoot obsRoot, Department rootDepartment)
      {
        if (!user.isOrgSupervisor())
          {
            // walk up from the authorized org, one department per tier,
            // as long as each of them has a supervisor
            List<Department> departments = new ArrayList<Department>();
            // tier counts the departments accepted so far, and it also indexes the one whose
            // parent is looked up next.
            int tier = 0;
            while (tier < signTier)
              {
                try
                  {
                    // Tier 0 starts at authToOrgKey. Each later tier looks up the parentObjKey of
                    // the department accepted on the tier before, so the list forms a chain going
                    // upward.
                    Department department = getDepartment(companyKey,
                        obsRoot.getTreeNode(tier == 0 ? authToOrgKey
                            : departments.get(tier - 1).getParentObjKey()), rootDepartment);
                    if (department.hasSupervisor())
                      {
                        departments.add(department);
                        tier++;
                        continue;
                      }
                  }
                catch (Exception e)
                  {
                    // any failure ends the walk
                  }
                // Reached when a department has no supervisor, or after any exception, such as a
                // null tree node failing inside getDepartment.
                break;
              }
            // signTier 0 skips the loop and returns true. With signTier 2, a supervised org and an
            // unsupervised parent, the size is 1 and the result is false.
            return departments.size() == signTier;
          }
        return true;
      }
  }
