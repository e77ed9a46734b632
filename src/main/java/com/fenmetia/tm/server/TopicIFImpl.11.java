package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateUda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TopicIFImpl implements TopicIF {
  private static final Logger logger;

  /**
   * ModLogDao  Data Access Object
   */
  @Autowired
  private ModLogDaoIF ModLogDao;
  /**
   * TopicDao  Data Access Object
   */
  @Autowired
  private TopicDaoIF TopicDao;
  
  /**
   * GanttIF Business Interface
   */
  @Autowired
  private GanttIF ganttIF;
  /**
   * ObjIF Business Interface
   */
  @Autowired
  private ObjIF objIF;
  /**
   * ProjectIF Business Interface
   */
  @Autowired
  private ProjectIF projectIF;
  /**
   * ResourceIF Business Interface
   */
  @Autowired
  private ResourceIF resourceIF;
  /**
   * SearchIF Business Interface
   */
  @Autowired
  private SearchIF searchIF;

  /**
   * Static call point descriptors: 27 to 31 belong to the parent and project updates, 32 and 34 to
   * the transactions, and 33 to the retried move call.
   */
  private static JoinPoint.StaticPart ajc$tjp_27;
  private static JoinPoint.StaticPart ajc$tjp_28;
  private static JoinPoint.StaticPart ajc$tjp_29;
  private static JoinPoint.StaticPart ajc$tjp_30;
  private static JoinPoint.StaticPart ajc$tjp_31;
  private static JoinPoint.StaticPart ajc$tjp_32;
  private static JoinPoint.StaticPart ajc$tjp_33;
  private static JoinPoint.StaticPart ajc$tjp_34;

  /**
   * Moves the comma-separated topic keys in moveKeys under targetKey. Every key is validated
   * before the first write, so a bad key throws InvalidParameterServerException and changes
   * nothing.
   */
  static final void moveTopic_aroundBody94(TopicIFImpl self, User user, Company company, ProjectPath pp,
      int targetKey, Topic moveKeysParentTopic, String moveKeys, JoinPoint joinPoint) {
    try {
    int companyKey = company.getCompanyKey();
    Project project = pp.getProject();
    CtuResourceBundle rb = user.getResourceBundle();
    TreeRoot treeRoot = null;

    // The document holding tree is used for cross-project holders, or whenever the target already
    // lives in it. Otherwise the normal topic tree is used.
    if ( pp.isCrossProjDocHolder()
        || (project.getDocHoldingTreeRoot().getTreeNode(targetKey) != null)
       ) {
      // If the move destination is a document retention project wide section
      treeRoot = project.getDocHoldingTreeRoot();
    } else {
      treeRoot = project.getTreeRoot();
    }

    List moveKeyList = CtuUtil.makeTokens(moveKeys, ",");

    TreeNode targetNode = null;
    // The project key has no node of its own, so it maps to node 0, the tree root.
    if ( targetKey == pp.getProjObjKey() ) {
      // If target is a project, it is a root of the tree
      targetNode = treeRoot.getTreeNode(0);
    } else {
      targetNode = treeRoot.getTreeNode(targetKey);
    }

    if (targetNode == null) {
      throw new InvalidParameterServerException("invalid key:" + targetKey);
    }

    // validate new parent key or not
    try {
      // Any failure here, including a non-numeric key, is reported against targetKey rather than
      // the offending move key.
      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        int moveKey = Integer.parseInt((String) iter.next());
        TreeNode moveNode = treeRoot.getTreeNode(moveKey);
        if (moveNode == null || targetNode.isDescendent(moveNode.getNodeKey())) {
          throw new Exception();
        }
      }
    } catch (Exception e) {
      throw new InvalidParameterServerException("invalid key:" + targetKey);
    }

    // Returning here skips every write, log entry and cache removal, so moving topics onto their
    // current parent leaves sequence numbers unchanged.
    if (moveKeysParentTopic != null) {
      // Nothing to do when the target is the current parent
      if (moveKeysParentTopic.getTopicObjKey() == targetKey) {
        return;
      }
    }
  
    // This second pass checks project membership and reports the offending key itself.
    for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
      String tmpKeyStr = (String) iter.next();

      try {
        int tmpKey = Integer.parseInt(tmpKeyStr);
        if (!project.hasTopic(tmpKey)) {
          throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
        }
      } catch (Exception e) {
        logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
        throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
      }
    }
      // Locking on this service instance means two moves through it cannot interleave the sequence
      // numbering and flag updates below.
      synchronized ( self ) {

      // Groups the moved nodes by their current parent topic so each parent can later be checked
      // for losing all its subtopics. Nodes whose parent is not a topic are left out.
      Map childMapGroupByParentKey = new HashMap();

      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        int childObjKey = Integer.parseInt((String) iter.next());
        TreeNode node = treeRoot.getTreeNode(childObjKey);
        Topic topic = self.getTopic(company, node.getParentNodeKey());
        if (topic == null) {
          continue;
        }
        int topicKey = topic.getTopicObjKey();

        if (childMapGroupByParentKey.containsKey(topicKey)) {
          List childList = (List) childMapGroupByParentKey.get(topicKey);
          childList.add(node);
        } else {
          List childList = new ArrayList();
          childList.add(node);
          childMapGroupByParentKey.put(topicKey, childList);
        }
      }

      int topicObjKey = 0;
      int topicParentKey = 0;
      List topics = project.getTopics();
      TopicBase aTopicBase = null;
      Set refreshPercentCompletionObjKeySet= new HashSet();

      // Moved topics are appended after the target's existing children in list order. For example,
      // a target with 3 children receiving "8,9" gives 8 seqNo 4 and 9 seqNo 5.
      int newSeqNo = targetNode.getChildrenSize() + 1;
      for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
        topicObjKey = Integer.parseInt((String) iter.next());
        Topic originalParentTopic = null;
        TreeNode node = treeRoot.getTreeNode(topicObjKey);

        if (node.getParentNodeKey() != pp.getProjObjKey()) {
          originalParentTopic = self.getTopic(company, node.getParentNodeKey());
        }

        self.TopicDao.moveTopic(topicObjKey, targetKey, newSeqNo );
        newSeqNo++;

        topicParentKey = 0;

        StringBuilder log = new StringBuilder();
        // Reads the old parent from the project's topic list, which was fetched before the moves.
        // That parent's completion is refreshed later. If the topic is absent, the parent stays 0
        // and nothing is queued.
        for (Iterator iter2 = topics.iterator(); iter2.hasNext(); ) {
          aTopicBase = (TopicBase) iter2.next();
          if (aTopicBase.getTopicObjKey() == topicObjKey) {
            topicParentKey = aTopicBase.getParentObjKey();
            refreshPercentCompletionObjKeySet.add(topicParentKey);
            break;
          }
        }
        LogUtil.makeChangeLog(log, rb.getString("wm.label.select_topic"),
            project.getParentName(topicParentKey),
            project.getParentName(targetKey), rb, true);
        // A mod log row is written only when the old and new parent names produced a change entry.
        if (log.length() > 0) {
          self.ModLogDao.createModLog(companyKey, topicObjKey, user.getUserKey(), log.toString());
        }

        if (originalParentTopic != null) {
          if (originalParentTopic.getTopicObjKey() != topicObjKey) {
            // When every subtopic of the old parent is in this move, its flags are cleared
            // directly. Otherwise the parent is re-evaluated through the retry aspect.
            if (originalParentTopic.getSubtopics().size() == ((List) childMapGroupByParentKey.get(originalParentTopic.getTopicObjKey())).size()) {
              // If there are no other subtopics, clear its topic flags
              self.TopicDao.clearHasTopicAndContainTopicsFlag(originalParentTopic.getTopicObjKey());
            } else {
              // Update the original parent through the retry aspect
              int parentKey = originalParentTopic.getTopicObjKey();
              boolean docHolder = project.getProjBase().isDocHolder();
              JoinPoint callPoint = Factory.makeJP(ajc$tjp_27, self, self, Conversions.intObject(parentKey),
                  Conversions.booleanObject(docHolder));
              TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
              Object[] closureArgs = new Object[] { self, self, Conversions.intObject(parentKey),
                  Conversions.booleanObject(docHolder), callPoint };
              retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure85(closureArgs).linkClosureAndJoinPoint(4112));
            }

          } else {
            // The parent topic itself is being moved

            TreeNode parentTreeNode = treeRoot.getTreeNode(originalParentTopic.getTopicBase().getParentObjKey());
            // Clears the grandparent's flags only when the moving parent is its sole child.
            if (parentTreeNode != null && parentTreeNode.getChildrenSize() == 1) {
              // If there are no other subtopics, clear its topic flags
              self.TopicDao.clearHasTopicAndContainTopicsFlag(originalParentTopic.getTopicBase().getParentObjKey());
            }

            int parentObjKey = originalParentTopic.getTopicBase().getParentObjKey();
            boolean docHolder = project.getProjBase().isDocHolder();
            JoinPoint callPoint = Factory.makeJP(ajc$tjp_28, self, self, Conversions.intObject(parentObjKey),
                Conversions.booleanObject(docHolder));
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { self, self, Conversions.intObject(parentObjKey),
                Conversions.booleanObject(docHolder), callPoint };
            retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure87(closureArgs).linkClosureAndJoinPoint(4112));
          }
        }

      }

      // topicObjKey now holds the last key in moveKeys, so only that key is compared with the
      // parent. For "5,7", 7 is checked.
      if (moveKeysParentTopic != null) {
        if (moveKeysParentTopic.getTopicObjKey() != topicObjKey) {
          if (moveKeysParentTopic.getSubtopics().size() == moveKeyList.size()) {
            self.TopicDao.clearHasTopicAndContainTopicsFlag(moveKeysParentTopic.getTopicObjKey());
          } else {
            int parentKey = moveKeysParentTopic.getTopicObjKey();
            boolean docHolder = project.getProjBase().isDocHolder();
            JoinPoint callPoint = Factory.makeJP(ajc$tjp_29, self, self, Conversions.intObject(parentKey),
                Conversions.booleanObject(docHolder));
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { self, self, Conversions.intObject(parentKey),
                Conversions.booleanObject(docHolder), callPoint };
            retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure89(closureArgs).linkClosureAndJoinPoint(4112));
          }

        } else {
          // The parent topic itself is being moved

          TreeNode parentTreeNode = treeRoot.getTreeNode(moveKeysParentTopic.getTopicBase().getParentObjKey());
          if (parentTreeNode != null && parentTreeNode.getChildrenSize() == 1) {
            // If there are no other subtopics, clear its topic flags
            self.TopicDao.clearHasTopicAndContainTopicsFlag(moveKeysParentTopic.getTopicBase().getParentObjKey());
          }
          
          int parentObjKey = moveKeysParentTopic.getTopicBase().getParentObjKey();
          boolean docHolder = project.getProjBase().isDocHolder();
          JoinPoint callPoint = Factory.makeJP(ajc$tjp_30, self, self, Conversions.intObject(parentObjKey),
              Conversions.booleanObject(docHolder));
          TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
          Object[] closureArgs = new Object[] { self, self, Conversions.intObject(parentObjKey),
              Conversions.booleanObject(docHolder), callPoint };
          retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure91(closureArgs).linkClosureAndJoinPoint(4112));

        }
      }

      // The project-level update runs only when the path points at the project itself.
      if (pp.getObjKey() == pp.getProjObjKey() ) {
        int projObjKey = pp.getProjObjKey();
        boolean docHolder = project.getProjBase().isDocHolder();
        JoinPoint callPoint = Factory.makeJP(ajc$tjp_31, self, self, Conversions.intObject(projObjKey),
            Conversions.booleanObject(docHolder));
        TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
        Object[] closureArgs = new Object[] { self, self, Conversions.intObject(projObjKey),
            Conversions.booleanObject(docHolder), callPoint };
        retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure93(closureArgs).linkClosureAndJoinPoint(4112));
      }

      // A topic target always gets the has-topic flag. The contain flag follows whether any active
      // topic now sits under it. A project target gets neither.
      if (targetKey != pp.getProjObjKey()) {
        self.TopicDao.setHasTopicFlag(targetKey);
        boolean hasValidTopic = self.TopicDao.countActiveTopicByParent( companyKey, pp.getProjObjKey(), targetKey) > 0;
                                
        if (hasValidTopic) {
          self.TopicDao. setContainTopicsFlag( targetKey );
        } else {
          self.TopicDao.clearContainTopicsFlag(targetKey);
        }
      }

      // The set removes duplicates, so a target that was also an old parent is refreshed once.
      refreshPercentCompletionObjKeySet.add(targetKey);

      for (Iterator itr = refreshPercentCompletionObjKeySet.iterator(); itr.hasNext();) {
          int objKey = (Integer)itr.next();
        // The project key goes to the project-wide refresh, and topic keys go to the per-topic
        // refresh.
        if ( objKey == pp.getProjObjKey() ) {
          self.ganttIF.refreshPercentCompletionInPeriod4Project(company, pp.getProject().getProjBase());
        } else {
          self.ganttIF.refreshPercentCompletionInPeriod4Topic(company, pp.getProject().getProjBase(), objKey);
        }
      }

      }

    // One modification date, today, is shared by every moved topic's search index entry.
    CtuDate _mDate = new CtuDate();
    _mDate.setToToday();
    // rebuild the search index
    for (Iterator iter = moveKeyList.iterator(); iter.hasNext(); ) {
      int topicObjKey = Integer.parseInt((String) iter.next());

      TreeNode topicNode = treeRoot.getTreeNode( topicObjKey );
      TopicBase topicBase = (TopicBase)topicNode.getValue();

      self.removeCachedTopic(companyKey, topicObjKey);

      CtuDate _cDate = null;
      try {
        // If the creation date cannot be converted in the company time zone, today is used
        // instead.
        _cDate = new CtuDate(topicBase.getCreatedAt(), company.getTimeZone());
      } catch (Exception ignore) {
        _cDate = new CtuDate();
        _cDate.setToToday();
      }
      self.searchIF.createSearchIndex(company, 2, topicBase,
          _cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());

      // Drop cached resource estimates of the moved topic
      if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
        self.resourceIF.removeResourceEstimateCache(companyKey, topicObjKey);
      }
    } // end for
    // The project cache is always dropped after a move.
    self.objIF.removeCachedObject(companyKey, project.getProjObjKey());

    if ( company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
      self.resourceIF.removeResourceEstimateCache(companyKey, targetKey);

      self.resourceIF.removeResourceEstimateCache(companyKey, pp.getProjObjKey());
    }

    // Only the first moved key decides whether the parent itself moved. A task path skips this
    // cleanup.
    if( pp.getTask() == null && moveKeysParentTopic != null )
    {
    	
	    	int nowTopicKey = 0;
	    	
	    	// get the first moved topic key
	    	if( moveKeyList.size() > 0 )
	    	{
	    		nowTopicKey = Integer.parseInt( (String)moveKeyList.get(0) );
	    	}
	
	    	// check if the moved topic is the parent itself or not
	    	if( moveKeysParentTopic.getTopicBase().getTopicObjKey() == nowTopicKey )
	    	{
	    		// remove the cache of the parent of the parent topic
	    		self.objIF.removeCachedObject(companyKey, moveKeysParentTopic.getTopicBase().getParentObjKey() );
	    	}
	    	else
	    	{
	    		// remove the cache of the parent topic
	    		self.objIF.removeCachedObject(companyKey, moveKeysParentTopic.getTopicBase().getTopicObjKey() );
	    	}
    }


    // A project target's cache was already dropped above.
    if (targetKey != project.getProjObjKey()) {
      self.objIF.removeCachedObject(companyKey, targetKey);
    }

    // Update a project total aggregate data
    new AggregateUda().refreshAllAggregatedUda(self.projectIF, company, user, project.getProjObjKey(), 1);
    } catch (Throwable thrown) {
      // Every failure leaves through rethrow$, including checked exceptions and the
      // InvalidParameterServerException thrown above.
      throw rethrow$(thrown);
    }
  }

  /**
   * Runs the move body inside the annotation-driven transaction aspect, so all the DAO writes
   * commit or roll back together.
   */
  static final void moveTopic_aroundBody96(TopicIFImpl self, User user, Company company, ProjectPath pp,
      int targetKey, Topic moveKeysParentTopic, String moveKeys, JoinPoint joinPoint) {
    AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[] { self, user, company, pp, Conversions.intObject(targetKey),
        moveKeysParentTopic, moveKeys, joinPoint };
    transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TopicIFImpl$AjcClosure95(closureArgs), ajc$tjp_32);
  }

  /**
   * Hands the call to the target instance unchanged.
   */
  static final void moveTopic_aroundBody98(TopicIFImpl self, TopicIFImpl target, User user, Company company,
      ProjectPath pp, int targetKey, Topic moveKeysParentTopic, String moveKeys, JoinPoint joinPoint) {
    try {
      target.moveTopic(user, company, pp, targetKey, moveKeysParentTopic, moveKeys);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Form entry point. A missing target_key becomes -1. topicmove holds the comma-separated keys.
   * The parent topic is taken from the document holding side under the same rule used to pick the
   * tree root.
   */
  static final void moveTopic_aroundBody100(TopicIFImpl self, User user, Company company, ProjectPath pp,
      FormSetting fs, JoinPoint joinPoint) {
    try {
      int targetKey = fs.getInt("target_key", -1);
      String moveKeys = fs.getValue("topicmove");
      Topic moveKeysParentTopic = null;
      if( !pp.isCrossProjDocHolder() && pp.getProject().getDocHoldingTreeRoot().getTreeNode(targetKey) == null ){
        moveKeysParentTopic = pp.getTopic();
      }
      else{
        moveKeysParentTopic = pp.getDocHoldingTopic();
      }
      // Call moveTopic through the retry aspect
      Object[] callArgs = new Object[] { user, company, pp, Conversions.intObject(targetKey),
          moveKeysParentTopic, moveKeys };
      // The call point carries all six arguments so the retry aspect can repeat the whole move.
      JoinPoint callPoint = Factory.makeJP(ajc$tjp_33, self, self, callArgs);
      TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
      Object[] closureArgs = new Object[] { self, self, user, company, pp, Conversions.intObject(targetKey),
          moveKeysParentTopic, moveKeys, callPoint };
      retryAspect.annoteAboveMethod(new TopicIFImpl$AjcClosure99(closureArgs).linkClosureAndJoinPoint(4112));
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Wraps the form variant in the same transaction handling as the keyed variant.
   */
  static final void moveTopic_aroundBody102(TopicIFImpl self, User user, Company company, ProjectPath pp,
      FormSetting fs, JoinPoint joinPoint) {
    AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[] { self, user, company, pp, fs, joinPoint };
    transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TopicIFImpl$AjcClosure101(closureArgs), ajc$tjp_34);
  }

  /**
   * Passes the count update straight to the target instance.
   */
  static final void updateTopicCount_aroundBody104(TopicIFImpl self, TopicIFImpl target, int companyKey,
      int projObjKey, boolean setArch, boolean isArch, boolean isNewTopic, JoinPoint joinPoint) {
    target.updateTopicCount(companyKey, projObjKey, setArch, isArch, isNewTopic);
  }
}
