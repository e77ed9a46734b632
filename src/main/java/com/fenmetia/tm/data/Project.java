/*
 * Holds one loaded project: its base record, team, topics, inherited task list, processes,
 * issue-type groupings, WBS code map and two trees, most of them filled through setters after
 * construction. The trees, built by makeProjTree or passed through setters, must exist before
 * calcParentArchived or getObjByWBSCode runs, and both trees and lookups read the same topic and
 * task lists. As a FormBean it reads its own bean properties through commons-beanutils into a
 * FormSetting. Input names get a serial-number suffix, and labels for field names recorded by
 * markLabel are marked after the values are written.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONObject;

public class Project extends TaskContainer  implements FormBean {

	
	/**
	 * Most methods dereference this without a null check, so with the no-arg constructor they
	 * throw NullPointerException until setProjBase is called.
	 */
	private ProjectBase projBase;
	private ProjTeam projTeam;
	private List<TopicBase> topics;
	private List<TopicBase> docHoldingTopics;
	private List<ProjSubTeamBase> projSubTeams;
	private List<ProjProcess> projProcesses;
	/**
	 * getProjUda, getProjSda and getProjBia dereference this directly, so it must be set before
	 * they are called.
	 */
	private ProjAttribute projAttribute;
	/**
	 * Built from topics in three-tier projects and from the inherited task list otherwise;
	 * calcParentArchived and getObjByWBSCode walk it.
	 */
	private TreeRoot<WorkPackage> treeRoot;
	/**
	 * Built from docHoldingTopics by makeProjTree; calcParentArchived reads its nodes as TopicBase
	 * values.
	 */
	private TreeRoot docHoldingTreeRoot;
	private ProjDocFlow projDocFlow;
	
	/**
	 * Reverse lookups scan the values linearly, so if two keys share a code, the first entry met
	 * in map iteration wins.
	 */
	private Map<Integer, String> wbsCodeMap;	//maps task or topic obj key to WBS code
	
	private List<IssueType> issueTypes;
	private List<IssueTypeGroup> issueTypeGroups;
	private Map<Integer,List<ProjIssueType>> issueTypeByGroups;
	
	private List<IssueTypeMenuGroup> issueTypeMenuGroups;
	private Map<Integer,List<IssueTypeGroup>> issueTypeGroupsByMenuGroup;
	/**
	 * Keys join the two group keys with an underscore, e.g. menu group 3 and issue type group 12
	 * give "3_12", the form getIssueTypesByMenuGroup looks up.
	 */
	private Map<String,List<ProjIssueType>> issueTypesByMenuGroup;
	
	private List<JSONObject> externalLinks;
	private List<CustomizedReport> customizedReports;

	
	public Project(ProjectBase _projBase) {
		this.projBase = _projBase;
	}
	
	public int getProjObjKey() {
		return this.projBase.getProjObjKey();
	}
	
	public int getCompanykey() {
		return this.projBase.getCompanyKey();
	}
	
	public ProjUda getProjUda() {
		return this.projAttribute.getProjUda();
	}
	
	public ProjSda getProjSda() {
		return this.projAttribute.getProjSda();
	}
	
	public ProjBia getProjBia() {
		return this.projAttribute.getProjBia();
	}
	
	/**
	 * Searches regular topics first, then doc-holding topics, skipping whichever list is null; a
	 * match in either returns true.
	 */
	public boolean hasTopic(int topicObjKey) {
		if (this.topics == null && this.docHoldingTopics == null) return false;
		
		if (this.topics != null) {
			for (TopicBase topic : this.topics) {
				if (topic.getTopicObjKey() == topicObjKey) return true;
			}
		}
		
		if (this.docHoldingTopics != null) {
			for (TopicBase topic : this.docHoldingTopics) {
				if (topic.getTopicObjKey() == topicObjKey) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The project's own key is tested before any topic, and only regular topics are searched, so a
	 * doc-holding topic's key yields null.
	 */
	public String getParentName(int parentObjKey) {
		
		if (parentObjKey == this.projBase.getProjObjKey()) return this.projBase.getProjName();
		if (this.topics == null) return null;
		for (TopicBase topic : this.topics) {
			if (topic.getTopicObjKey() == parentObjKey) return topic.getTopicSummary();
		}
		
		return null;
	}
	
	/**
	 * Replaces both stored trees; the main tree's source depends on the tier setting, while the
	 * doc-holding tree always uses docHoldingTopics.
	 */
	public void makeProjTree(int companyKey) {
		TreeRoot troot = null;
		if (this.getProjBase().isThreeTier()) {
			troot = new TreeRoot(companyKey, this.topics);	
		} else {
			troot = new TreeRoot(companyKey, this.getTasks());
		}
		this.treeRoot = troot;
		
		TreeRoot dtroot = new TreeRoot(companyKey, this.docHoldingTopics);
		this.docHoldingTreeRoot = dtroot;
	}
	
	/**
	 * Builds a fresh tree with the same source choice as makeProjTree but does not store it, so
	 * treeRoot is left unchanged.
	 */
	public TreeRoot getProjTree(int companyKey) {
		TreeRoot troot = null;
		if (this.getProjBase().isThreeTier()) {
			troot = new TreeRoot(companyKey, this.topics);	
		} else {
			troot = new TreeRoot(companyKey, this.getTasks());
		}
		return troot;
	}
	
	/**
	 * Passes the six sorting indexes followed by the six sorting orders, first to sixth, in that
	 * fixed order.
	 */
	public ProjectSortInfo getProjectSortInfo() {
		
		return new ProjectSortInfo(this.getProjAttribute(),
								   this.projBase.getTaskSortingIndex(),
								   this.projBase.getSecondTaskSortingIndex(),
								   this.projBase.getThirdTaskSortingIndex(),
								   this.projBase.getFourthTaskSortingIndex(),
								   this.projBase.getFifthTaskSortingIndex(),
								   this.projBase.getSixthTaskSortingIndex(),
								   this.projBase.getTaskSortingOrder(),
								   this.projBase.getSecondTaskSortingOrder(),
								   this.projBase.getThirdTaskSortingOrder(),
								   this.projBase.getFourthTaskSortingOrder(),
								   this.projBase.getFifthTaskSortingOrder(),
								   this.projBase.getSixthTaskSortingOrder());
	}
	
	/**
	 * Always returns a new list, empty when projProcesses is null or no process has the requested
	 * UDA set.
	 */
	public List<ProjProcess> getProjProcesses(int udaSet) {
		List<ProjProcess> _processes = new ArrayList<ProjProcess>();
		
		if (this.projProcesses != null) {
			for (ProjProcess pp : this.projProcesses) {
				if (pp.getUdaSet() == udaSet) 
					_processes.add(pp);
			}
		}
		
		return _processes;
	}
	
	/**
	 * Example: with task flow on, two processes in set 101 give true even if one has key -999; a
	 * single process gives true unless its key is -999; none gives false.
	 */
	public boolean isBaselineEnabled() {
		boolean result = false;
		if (!this.getProjBase().isTaskFlowEnabled()) return false;
		
		// 101: baseline UDA set; -999: no process assigned
		List<ProjProcess> list = this.getProjProcesses(101);
		if (list.size() > 1) {
			result = true;
		} else if (list.size() == 1) {
			for (ProjProcess p : list) {
				result = (p.getProcessKey() != -999);
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Same rule as isBaselineEnabled for set 102: more than one process means enabled, exactly one
	 * means enabled unless its key is -999.
	 */
	public boolean isProgressEnabled() {
		boolean result = false;
		if (!this.getProjBase().isTaskFlowEnabled()) return false;
		
		// 102: progress UDA set; -999: no process assigned
		List<ProjProcess> list = this.getProjProcesses(102);
		if (list.size() > 1) {
			result = true;
		} else if (list.size() == 1) {
			for (ProjProcess p : list) {
				result = (p.getProcessKey() != -999);
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Each node's flag is first reset, then set when its parent key is already in one shared set,
	 * so nodes must come parent before child. Example: topic 10 archived, task 20 under 10, task
	 * 30 under 20 gives 10 added, then 20 flagged and added, then 30 flagged. Projects that are
	 * neither two- nor three-tier are left untouched.
	 */
	public void calcParentArchived() {
		Set<Integer> archivedParentKeys = new HashSet<Integer>();
		
		if (this.getProjBase().isTwoTier()) {
			List<TreeNode> topicTree = this.getDocHoldingTreeRoot().getAllNodesInOrder();
			for (TreeNode node : topicTree) {
				TopicBase topicBase = (TopicBase) node.getValue();
				topicBase.setParentArchived(false);
				if (topicBase.isArchived()) {
					archivedParentKeys.add(topicBase.getTopicObjKey());
				}
				if (archivedParentKeys.contains(topicBase.getParentObjKey())) {
					topicBase.setParentArchived(true);
					archivedParentKeys.add(topicBase.getTopicObjKey());
				}
			}
			
			//check in orders
			List<TreeNode<WorkPackage>> taskTree = this.getTreeRoot().getAllNodesInOrder();
			for (TreeNode node : taskTree) {
				TaskBase tb = (TaskBase) node.getValue();
				tb.setParentArchived(false);
				if (tb.isArchived()) {
					archivedParentKeys.add(tb.getTaskObjKey());
				}
				if (archivedParentKeys.contains(tb.getParentObjKey())) {
					tb.setParentArchived(true);
					archivedParentKeys.add(tb.getTaskObjKey());
				}
			}
		} else if (this.getProjBase().isThreeTier()) {
			// In three-tier projects this tree holds topics, so values are cast to TopicBase here.
			List<TreeNode<WorkPackage>> tree = this.getTreeRoot().getAllNodesInOrder();
			for (TreeNode node : tree) {
				TopicBase tb = (TopicBase) node.getValue();
				tb.setParentArchived(false);
				if (tb.isArchived()) {
					archivedParentKeys.add(tb.getTopicObjKey());
				}
				if (archivedParentKeys.contains(tb.getParentObjKey())) {
					tb.setParentArchived(true);
					archivedParentKeys.add(tb.getTopicObjKey());
				}
			}
			
			tree = this.getDocHoldingTreeRoot().getAllNodesInOrder();
			for (TreeNode node : tree) {
				TopicBase tb = (TopicBase) node.getValue();
				tb.setParentArchived(false);
				if (tb.isArchived()) {
					archivedParentKeys.add(tb.getTopicObjKey());
				}
				if (archivedParentKeys.contains(tb.getParentObjKey())) {
					tb.setParentArchived(true);
					archivedParentKeys.add(tb.getTopicObjKey());
				}
			}
			
			// Tasks come from the flat list rather than a tree; a task is flagged when its parent
			// key was added earlier, either by a topic pass above or by a task earlier in the
			// list.
			List<TaskBase> tasks = this.getTasks();
			for (TaskBase t : tasks) {
				t.setParentArchived(false);
				if (t.isArchived()) {
					archivedParentKeys.add(t.getTaskObjKey());
				}
				if (archivedParentKeys.contains(t.getParentObjKey())) {
					t.setParentArchived(true);
					archivedParentKeys.add(t.getTaskObjKey());
				}
			}
		}
	}
	
	/**
	 * Linear search; returns null when the list is null or no sub-team has the key.
	 */
	public ProjSubTeamBase getProjSubTeam(int projSubTeamKey) {
		if (this.projSubTeams != null) {
			for (ProjSubTeamBase _projSubTeam : this.projSubTeams) {
				if (_projSubTeam.getProjSubTeamKey() == projSubTeamKey) {
					return _projSubTeam;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True only when there are no topics (checked only for three-tier), no tasks, and none of the
	 * listed UDA-set task flags on the base record is set.
	 */
	public boolean isNewborn() {
		if (this.projBase.isThreeTier()) {
			if (this.topics != null && this.topics.size() > 0) return false;
		}
		
		if (this.getTasks().size() > 0) return false;
		
		if (this.projBase.hasUdaSet2Task() || this.projBase.hasUdaSet3Task() || this.projBase.hasUdaSet4Task() 
			|| this.projBase.hasUdaSet6Task() || this.projBase.hasUdaSet7Task()) return false;
		
		return true;
	}
	
	/**
	 * Reads getTopics without a null check, so topics must be set first.
	 */
	public List<TopicBase> getTopicsByParentObjKey(int objKey) {
		List<TopicBase> result = new ArrayList<TopicBase>();
		for (TopicBase topicBase : this.getTopics()) {
			if (topicBase.getParentObjKey() == objKey) {
				result.add(topicBase);
			}
		}
		
		return result;
	}
	
	public List<TaskBase> getTasksByParentObjKey(int objKey) {
		return this.getTasksByParentObjKey(objKey, true);
	}
	
	/**
	 * With includeArchived false, archived tasks are left out; the one-argument form keeps them.
	 */
	public List<TaskBase> getTasksByParentObjKey(int objKey, boolean includeArchived) {
		List<TaskBase> result = new ArrayList<TaskBase>();
		for (TaskBase taskBase : this.getTasks()) {
			if (taskBase.getParentObjKey() == objKey && 
				(includeArchived || !taskBase.isArchived())) {
				result.add(taskBase);
			}
		}
		
		return result;
	}

	public String getWBSCodeByObjKey(int objKey) {
		if (this.wbsCodeMap == null) return null;
		
		return this.wbsCodeMap.get(objKey);
	}

	/**
	 * Returns -1 when the map or code is null or nothing matches, which getObjByWBSCode treats as
	 * not found.
	 */
	public int getObjKeyByWBSCode(String wbsCode) {
		if (this.wbsCodeMap != null && wbsCode != null) {
			for (Map.Entry<Integer, String> wbsCodeMapEntry : wbsCodeMap.entrySet()) {
				if (wbsCode.equals(wbsCodeMapEntry.getValue())) {
					return wbsCodeMapEntry.getKey();
				}
			}
		}
		return -1;
	}
	
	/**
	 * A task counts only if it is a non-archived milestone with a planned finish above zero.
	 */
	public boolean hasMilestones() {
		for (TaskBase taskBase : this.getTasks()) {
			if (taskBase.isMilestone()
					&& !taskBase.isArchived()
					&& taskBase.getPlannedFinish() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When the key has no node in treeRoot, three-tier projects fall back to the task list,
	 * because their tree holds topics; otherwise null. treeRoot must already exist once a code
	 * resolves.
	 */
	public WorkPackage getObjByWBSCode(String wbsCode) {
		int objKey = this.getObjKeyByWBSCode(wbsCode);
		if (objKey >= 0) {
			TreeNode treeNode = this.treeRoot.getTreeNode(objKey);
			if (treeNode != null) {
				return (WorkPackage) treeNode.getValue();
			}
			else if (this.projBase.isThreeTier()) {
				return this.getTaskByTaskObjKey(objKey);
			}
		}
		return null;
	}
	
	public String getAbsolutePath(WorkPackage wp) {
		return WorkPackagePathMaker.create(this).make(wp);
	}

	public ProjectBase getProjBase() {
		return projBase;
	}

	public void setProjBase(ProjectBase projBase) {
		this.projBase = projBase;
	}

	public ProjTeam getProjTeam() {
		return projTeam;
	}

	public void setProjTeam(ProjTeam projTeam) {
		this.projTeam = projTeam;
	}

	public List<TopicBase> getTopics() {
		return topics;
	}

	public void setTopics(List<TopicBase> topics) {
		this.topics = topics;
	}

	public List<TopicBase> getDocHoldingTopics() {
		return docHoldingTopics;
	}

	public void setDocHoldingTopics(List<TopicBase> docHoldingTopics) {
		this.docHoldingTopics = docHoldingTopics;
	}

	public List<ProjSubTeamBase> getProjSubTeams() {
		return projSubTeams;
	}

	public void setProjSubTeams(List<ProjSubTeamBase> projSubTeams) {
		this.projSubTeams = projSubTeams;
	}

	public List<ProjProcess> getProjProcesses() {
		return projProcesses;
	}

	public void setProjProcesses(List<ProjProcess> projProcesses) {
		this.projProcesses = projProcesses;
	}

	public ProjAttribute getProjAttribute() {
		return projAttribute;
	}

	public void setProjAttribute(ProjAttribute projAttribute) {
		this.projAttribute = projAttribute;
	}

	public TreeRoot<WorkPackage> getTreeRoot() {
		return treeRoot;
	}

	public void setTreeRoot(TreeRoot<WorkPackage> treeRoot) {
		this.treeRoot = treeRoot;
	}

	public TreeRoot getDocHoldingTreeRoot() {
		return docHoldingTreeRoot;
	}

	public void setDocHoldingTreeRoot(TreeRoot docHoldingTreeRoot) {
		this.docHoldingTreeRoot = docHoldingTreeRoot;
	}

	public ProjDocFlow getProjDocFlow() {
		return projDocFlow;
	}

	public void setProjDocFlow(ProjDocFlow projDocFlow) {
		this.projDocFlow = projDocFlow;
	}

	public Map<Integer, String> getWbsCodeMap() {
		return wbsCodeMap;
	}

	public void setWbsCodeMap(Map<Integer, String> wbsCodeMap) {
		this.wbsCodeMap = wbsCodeMap;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public List<IssueTypeGroup> getIssueTypeGroups() {
		return issueTypeGroups;
	}

	public void setIssueTypeGroups(List<IssueTypeGroup> issueTypeGroups) {
		this.issueTypeGroups = issueTypeGroups;
	}

	public Map<Integer,List<ProjIssueType>> getIssueTypeByGroups() {
		return issueTypeByGroups;
	}
	
	public void setIssueTypeByGroups(Map<Integer,List<ProjIssueType>> issueTypeByGroups) {
		this.issueTypeByGroups = issueTypeByGroups;
	}
	
	public List<IssueTypeMenuGroup> getIssueTypeMenuGroups() {
		// Never returns null, so callers can iterate directly.
		return this.issueTypeMenuGroups == null ? Collections.emptyList() : this.issueTypeMenuGroups;
	}
	
	public void setIssueTypeMenuGroups(List<IssueTypeMenuGroup> issueTypeMenuGroups) {
		this.issueTypeMenuGroups = issueTypeMenuGroups;
	}	
	
	/**
	 * Empty when the map is null or lacks the key; a key mapped to null still returns null.
	 */
	public List<IssueTypeGroup> getIssueTypeGroupsByMenuGroup(int menuGroupKey) {
		return this.issueTypeGroupsByMenuGroup != null && this.issueTypeGroupsByMenuGroup.containsKey(menuGroupKey) ?
				this.issueTypeGroupsByMenuGroup.get(menuGroupKey)
				:
				Collections.emptyList();
	}
	
	public void setIssueTypeGroupsByMenuGroup(Map<Integer,List<IssueTypeGroup>> issueTypeGroupsByMenuGroup) {
		this.issueTypeGroupsByMenuGroup = issueTypeGroupsByMenuGroup;
	}
	
	/**
	 * Builds the same underscore-joined key as the map uses; empty list when map or entry is
	 * missing.
	 */
	public List<ProjIssueType> getIssueTypesByMenuGroup(int menuGroupKey,int issueTypeGroupKey) {
		if(this.issueTypesByMenuGroup == null)
			return Collections.emptyList();
		List<ProjIssueType> types = this.issueTypesByMenuGroup.get(menuGroupKey + "_" + issueTypeGroupKey);
		return types == null ? Collections.emptyList() : types; 
	}
	
	public void setIssueTypesByMenuGroup(Map<String,List<ProjIssueType>> issueTypesByMenuGroup) {
		this.issueTypesByMenuGroup = issueTypesByMenuGroup;
	}

	public List<JSONObject> getExternalLinks() {
		return this.externalLinks;
	}

	public void setExternalLinks(List<JSONObject> externalLinks) {
		this.externalLinks = externalLinks;
	}

	public List<CustomizedReport> getCustomizedReports() {
		return customizedReports;
	}

	public void setCustomizedReports(List<CustomizedReport> customizedReports) {
		this.customizedReports = customizedReports;
	}
	
	/**
	 * Negative means no suffix is added to input column names; set a serial to tell apart several
	 * beans on one form.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Filled by markLabel with bean property names; duplicates are kept and each is passed on to
	 * the FormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Any exception, including a null property value failing toString or an unknown name, yields
	 * the empty string.
	 */
	public String getValue(String propName) {
		String result = "";
		try {
			result = pUtil.getSimpleProperty(this, propName).toString();
		}
		catch (Exception _ex) {
			
		}
		return result;
	}
	
	/**
	 * Example: with serial number 2 the converted name gets "_2" appended; with the default -1 it
	 * is returned unsuffixed.
	 */
	private String computeInputColumnName(String propertyName) {
		
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
	}
	
	/**
	 * Puts every bean property's string value under its input column name; if descriptor retrieval
	 * throws, the loop is skipped silently, but labels are still marked afterwards with the same
	 * naming rule.
	 */
	public void toFormSetting(FormSetting fs) {
		PropertyDescriptor[] propDesc;
		try {
			propDesc = pUtil.getPropertyDescriptors(this);
			for (PropertyDescriptor pd : propDesc) {
				String propertyName = pd.getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		}
		catch (Exception e) {
			
		}
		this.markFormSettingLabel(fs);
	}
	
	/**
	 * Leaves projBase null; setProjBase must be called before base-dependent methods.
	 */
	public Project() {}
	
}
