/*
 * Serves project screens by building uda set choices, writing chosen task-level labels into a
 * form, grouping topics by tree depth, and flattening the project tree into the visible node list.
 * getTreeNodeList picks the root nodes and recursively calls getTreeNodeToShow, which applies the
 * same access and self-exclusion rules to every child. The three transactional methods pack their
 * arguments into a join point and a closure and run them through TransRetryAspect. All tree
 * methods read the Project reached through the given ProjectPath.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	
	/**
	 * Static join-point parts for createTopicsUnderProject, deleteProjMember and
	 * updateResourceViewFlag, in that order.
	 */
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	
	/**
	 * Form keys for the labels of uda sets 2, 3, 4, 6 and 7; the fifth and sixth labels belong to
	 * sets 6 and 7, and set 5 has no key.
	 */
	private static final String SECOND_TASK_LABEL = "second_task_label";
	private static final String THIRD_TASK_LABEL = "third_task_label";
	private static final String FOURTH_TASK_LABEL = "fourth_task_label";
	private static final String FIFTH_TASK_LABEL = "fifth_task_label";
	private static final String SIXTH_TASK_LABEL = "sixth_task_label";
	
	@Override
	@Transactional
	public void createTopicsUnderProject(HashMap allTopicInfoMap, User user, Company company, 
									ProjectPath pp, List validationList, boolean isCreate, List udaNumberList, 
									String access_list_all, int tiersOfUnData, boolean isByPassMilestone) throws ValidationException, ServerException {
		try {
			// the method body runs inside the closure, wrapped by the transaction retry aspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] {
					allTopicInfoMap, user, company, pp, validationList, Conversions.booleanObject(isCreate),
					udaNumberList, access_list_all, Conversions.intObject(tiersOfUnData),
					Conversions.booleanObject(isByPassMilestone)});
			Object[] closureArgs = new Object[] {
					this, allTopicInfoMap, user, company, pp, validationList, Conversions.booleanObject(isCreate),
					udaNumberList, access_list_all, Conversions.intObject(tiersOfUnData),
					Conversions.booleanObject(isByPassMilestone), joinPoint};
			// Any Throwable, including checked ones that are not declared, is handed to rethrow$,
			// and the throwable it returns is thrown.
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new ProjectIFImpl$AjcClosure73(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/* entries in the format index-udaSet, e.g. 0-3, 1-4, 2-5
	 */
	@Override
	public List getUdaSetList(LicenseKey _licenseKey, ProjectBase projbase, boolean enabled) { 
		// Each entry is a two-element list holding the "row-set" key and the resource key of the
		// set's label.
		List udaSetList = new LinkedList();
		// idx counts only the sets that were added, so it is the row number the form later uses to
		// index its label lists.
		int idx = 0;
		// The bound is inclusive. With getMaxUdaSets() of 8, sets 2 to 6 are tried, and if 5 is
		// not a task-level set the result is 0-2, 1-3, 2-4, 3-6.
		for (int i = 2, end = _licenseKey.getMaxUdaSets() - 2; i <= end; i++) {
			if (ProjUda.isNonDefaultUdaSetOfTaskLevel(i) == false) {
				continue;
			}			
			// With no project every task-level set is listed; otherwise enabled picks either the
			// project's enabled sets or its disabled ones.
			if (projbase == null) {
				udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
				++idx;
			} else if (enabled) {				
				if (projbase.isUdaSetEnabled(i)) {
					udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
					++idx;
				}				
			} else if (projbase.isUdaSetEnabled(i) == false) {
				udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
				++idx;
			}
		}
		return udaSetList;
	}
	
	//enabled_uda_sets: the project's existing sets followed by the newly added ones
	@Override
	public void putMultipleUdaInFormSetting(FormSetting fs, ProjectBase projBase) {
		// Each key is "row-set". The row indexes addTaskLabel and defaultValue, so both lists need
		// an entry at every row used, or get throws.
		List udaSetKeys = CtuUtil.makeTokens(fs.getValue("addUdaSet"), ","); // a list of 0-2, 1-3, 2-4
		List udaSetLabels = CtuUtil.makeTokens(fs.getValue("addTaskLabel"), ",");
		List defaultLabels = CtuUtil.makeTokens(fs.getValue("defaultValue"), ",");
		
		//create new enabledUdaSets
		String enabled_uda_sets = "";
		Iterator it = udaSetKeys.iterator();				
		while (it.hasNext()) {
			String tmpStr = (String) it.next();			
			List dataList = CtuUtil.makeTokens(tmpStr, "-");
			int treeRow = Integer.parseInt("" + dataList.get(0));
			int udaSet = Integer.parseInt("" + dataList.get(1));
			// An empty typed label falls back to the default. For example, keys "0-2,1-6" with
			// labels ",Phase" and defaults "Step,Stage" store Step under second_task_label and
			// Phase under fifth_task_label.
			String udaLabel = ((String) udaSetLabels.get(treeRow)).length() > 0 ? 
								(String) udaSetLabels.get(treeRow)
								: (String) defaultLabels.get(treeRow);
			
			if (udaSet == 2) {
				fs.put(SECOND_TASK_LABEL, udaLabel);
			} else if (udaSet == 3) {
				fs.put(THIRD_TASK_LABEL, udaLabel);
				
			} else if (udaSet == 4) {
				fs.put(FOURTH_TASK_LABEL, udaLabel);
			} else if (udaSet == 6) {
				fs.put(FIFTH_TASK_LABEL, udaLabel);
			} else if (udaSet == 7) {
				fs.put(SIXTH_TASK_LABEL, udaLabel);
			}
			// Sets without a label key, such as 5, are still appended. Duplicate sets are not
			// removed.
			if (enabled_uda_sets.length() == 0) {
				enabled_uda_sets = "" + udaSet;
			} else {
				enabled_uda_sets += "," + udaSet;
			}
		}
		// The project's existing sets go first, so in the example above an existing "3" gives
		// "3,2,6".
		if (projBase != null && projBase.getEnabledUdaSets() != null && projBase.getEnabledUdaSets().length() > 0) {
			enabled_uda_sets = projBase.getEnabledUdaSets() + "," + enabled_uda_sets;		
		}
		// A proj_name already in the form is kept.
		if (!fs.containsKey("proj_name") && projBase != null) {
			fs.put("proj_name", projBase.getProjName());
		}
		fs.put("enabled_uda_sets", enabled_uda_sets);
	}
	
	@Override
	@Deprecated
	public TreeMap getProjectAllLevelMap(Project proj) {
		TreeRoot treeRoot = proj.getTreeRoot();
		List allNodesList = treeRoot.getAllNodesInOrder();
		Iterator allNodesIt = allNodesList.iterator();
		TreeMap topicByTierMap = new TreeMap();
		while (allNodesIt.hasNext()) {
			TreeNode treeNode = (TreeNode) allNodesIt.next();
			TopicBase topicBase = (TopicBase) treeNode.getValue();
			// The keys are strings, and TreeMap orders them as text. While the offset keeps five
			// digits, that order matches the numbers, so deeper tiers come first: level 3 gives
			// "99996", which sorts before level 1's "99998".
			int offsetTier = 99999 - treeNode.getTreeLevel();
			// Within a tier, topics stay in the order getAllNodesInOrder returns them.
			if (topicByTierMap.containsKey("" + offsetTier) == false) {
				List tierList = new LinkedList();
				tierList.add(topicBase);
				topicByTierMap.put("" + offsetTier, tierList);
			} else {
				((List) topicByTierMap.get("" + offsetTier)).add(topicBase);
			}
		}
		return topicByTierMap;
	}
	
	@Override
	public List<TreeNode> getTreeNodeList(Company company, ProjectPath pp, List<String> tkey1List, 
											List<String> tkey2List, boolean isPureDetailNoExpand, 
											boolean showsAllNode, String selfTopicKey, User user) {
		// Same as the full overload, but it never starts from the doc-holding tree.
		return getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, 
				showsAllNode, selfTopicKey, user, false);
	}
	
	@Override
	public List<TreeNode> getTreeNodeList(Company company, ProjectPath pp, List<String> tkey1List, 
			List<String> tkey2List, boolean isPureDetailNoExpand, 
			boolean showsAllNode, String selfNodeKey, User user, boolean isIncludeDocHolding) {
			Project proj = pp.getProject();
			TreeRoot treeRoot = proj.getTreeRoot();
			TreeRoot docTreeRoot = proj.getDocHoldingTreeRoot();
			List baseNodes = null;
			if (isIncludeDocHolding) {
				// Only the top-level list of the chosen tree is read here; deeper nodes are
				// reached by recursion in getTreeNodeToShow.
				baseNodes = docTreeRoot.getList(0);
			} else {
				baseNodes = treeRoot.getList(0);
			}
			List treeList = new LinkedList();
			List selfNodeKeyList = new LinkedList();
			boolean isMultiSelfNode = false;
			// A comma marks a list of keys to exclude. Without one, the key is parsed as a single
			// int, so a non-numeric key throws NumberFormatException.
			if (selfNodeKey != null && selfNodeKey.indexOf(',') != -1) {
				selfNodeKeyList = CtuUtil.makeTokens(selfNodeKey, ","); 
				isMultiSelfNode = true;
				}
			for (Iterator it = baseNodes.iterator(); it.hasNext(); ) {
				TreeNode tmpNode = (TreeNode) it.next();
				WorkPackage wp = (WorkPackage) tmpNode.getValue();
				// Nodes without a value are skipped.
				if (wp == null) {
					continue;
				}
				int objType = wp.getWorkPackageType();
				// Type 2 is treated as a topic and type 3 as a task. Either is hidden only when
				// the project checks that kind of access, the path cannot manage, and the user is
				// missing from the item's access list.
				if (objType == 2) {
					TopicBase topicBase = (TopicBase) wp;
					if (proj.getProjBase().checkTopicAccess() && pp.canManage() == false) {
						if (topicBase.inAccessList(user) == false) {
							continue;
						}
					}
				} else if (objType == 3) {
					TaskBase taskBase = (TaskBase) wp;
					if (proj.getProjBase().checkTaskAccess() && pp.canManage() == false) {
						if (taskBase.inAccessList(user) == false) {
							continue;
						}
					}
				}
				if (isMultiSelfNode) { // multi avoid self
					// Keys are compared as strings, so the tokens must match the decimal form of
					// the key.
					if (selfNodeKeyList.contains("" + wp.getWorkPackageKey())) {
						continue;
					}
					// The full selfNodeKey string is passed on, so children are excluded by the
					// same rule as roots.
					getTreeNodeToShow(company, treeList, tmpNode, tkey1List, tkey2List, 
						isPureDetailNoExpand, showsAllNode, selfNodeKey, user, pp);					
				} else if (selfNodeKey == null || selfNodeKey.length() == 0 || 
						Integer.parseInt(selfNodeKey) != wp.getWorkPackageKey()) {
					getTreeNodeToShow(company, treeList, tmpNode, tkey1List, tkey2List, 
						isPureDetailNoExpand, showsAllNode, selfNodeKey, user, pp);
				}
			}
			return treeList;
		}
	
	@Override
	public void getTreeNodeToShow(Company company, List<TreeNode> treeList, TreeNode treeNode, List<String> tkey1List, 
									List<String> tkey2List, boolean isPureDetailNoExpand, 
									boolean showsAllNode, String avoidSelfNode, User user, ProjectPath pp) {
		WorkPackage wp = (WorkPackage) treeNode.getValue();
		ProjectBase projBase = pp.getProject().getProjBase();
		// The node is added before anything else, giving pre-order output. The node itself is
		// never filtered here, so callers must filter it first.
		treeList.add(treeNode);
		
		List avoidSelfNodeList = new LinkedList();
		boolean isMultiAvoidSelfNode = false;
		if (avoidSelfNode != null && avoidSelfNode.indexOf(',') != -1) {
			avoidSelfNodeList = CtuUtil.makeTokens(avoidSelfNode, ","); 
			isMultiAvoidSelfNode = true;
			}
		// Children are expanded when everything is shown, when the key is in tkey1List, or when it
		// is in tkey2List and isPureDetailNoExpand is false. Otherwise the node stays collapsed.
		if (showsAllNode || (tkey2List != null && tkey2List.contains("" + wp.getWorkPackageKey()) && 
				isPureDetailNoExpand == false) || ( tkey1List != null && tkey1List.contains("" + wp.getWorkPackageKey()))) {
			if (treeNode.hasChildren()) {
				for (Iterator ite = treeNode.getChildren().iterator(); ite.hasNext(); ) {
					TreeNode subTreeNode = (TreeNode) ite.next();
					WorkPackage subWp = (WorkPackage) subTreeNode.getValue();
					
					//see if access list is on or to see if the current user has access
					int subObjType = ObjIFImpl.getObjBaseType(subWp);
					if (subObjType == 2) {
						TopicBase subTopicBase = (TopicBase)subWp;
						// Same access rule as for roots. A hidden child also hides its whole
						// subtree, because no recursion happens.
						if (projBase.checkTopicAccess() && pp.canManage() == false) {
							if (subTopicBase.inAccessList(user) == false) {
								continue;
							}
						}
					} else if (subObjType == 3) {
						TaskBase subTaskBase = (TaskBase)subWp;
						if (projBase.checkTaskAccess() && pp.canManage() == false) {
							if (subTaskBase.inAccessList(user) == false) {
								continue;
							}
						}
					}
					// An excluded child is skipped together with all of its descendants.
					if (avoidSelfNode == null || avoidSelfNode.length() == 0 ) {
						getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
								isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);
					} else if (isMultiAvoidSelfNode) {
						if (avoidSelfNodeList.contains("" + subWp.getWorkPackageKey())) {
							continue;
						}
						getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
								isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);						
					} else {
						// The single key is parsed again for every child that passes, and it
						// throws if the key is not numeric.
						int avoidObjKey = Integer.parseInt(avoidSelfNode);
						if (subWp.getWorkPackageKey() != avoidObjKey) { 
							getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
									isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);
						}
					}						
				}								
			}
		}
	}
	
	@Override
	@Transactional
	public void deleteProjMember(int projObjKey, int memberKey, String memberType) {
		try {
			// the method body runs inside the closure, wrapped by the transaction retry aspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] {
					Conversions.intObject(projObjKey), Conversions.intObject(memberKey), memberType});
			Object[] closureArgs = new Object[] {
					this, Conversions.intObject(projObjKey), Conversions.intObject(memberKey), memberType, joinPoint};
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new ProjectIFImpl$AjcClosure77(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			// Undeclared throwables are converted the same way as in createTopicsUnderProject.
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	public String getUdaTypeName(CtuResourceBundle rb, int udaRefNo) {
		// The key is built from the number, so 5 looks up "uda_type.5".
		return rb.getString("uda_type." + udaRefNo);
	}
	
	@Override
	public String getSdaTypeName(CtuResourceBundle rb, int sdaRefNo) {
		// Same pattern with the "sda_type." prefix.
		return rb.getString("sda_type." + sdaRefNo);
	}
	
	@Override
	@Transactional
	public void updateResourceViewFlag(int companyKey, int projObjKey, String showResourceInManDaysFlag, 
			String showResourceInManMonthsFlag) {
		try {
			// the method body runs inside the closure, wrapped by the transaction retry aspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(projObjKey),
					showResourceInManDaysFlag, showResourceInManMonthsFlag});
			Object[] closureArgs = new Object[] {
					this, Conversions.intObject(companyKey), Conversions.intObject(projObjKey),
					showResourceInManDaysFlag, showResourceInManMonthsFlag, joinPoint};
			// The two flag strings are passed through as given, without being checked.
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new ProjectIFImpl$AjcClosure81(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}		
}
