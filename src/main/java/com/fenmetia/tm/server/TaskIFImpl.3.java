/*
 * Serves task operations for a project. Most public methods are transactional entry points that
 * pack their arguments into an AspectJ join point and a closure, then pass both to
 * TransRetryAspect.annoteAboveMethod. showMoveTaskTreeList and getTargetListToMoveTo build in
 * memory the list of places a task may be moved to. They walk the project's TreeRoot and, for
 * topics, its document-holding tree. showMoveTaskTreeList seeds the walk from the first tree
 * level, and getTargetListToMoveTo recurses depth-first, appending to one shared list so rows come
 * out in display order, each with an indent level.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskIFImpl implements TaskIF
{
	// needed for logging
	static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);

	/**
	 * DAO that, among the methods shown, only getTaskKey calls.
	 */
	@Autowired
	private TaskDaoIF TaskDao;

	// join point descriptors of the methods whose bodies run through TransRetryAspect
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_51;

	/**
	 * Entry point for a task update. The parameters are not used directly here; they become both
	 * the join point arguments and the closure state passed to TransRetryAspect.
	 */
	@Override
	@Transactional
	public void updateTask(User user, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker, boolean doAggregate) throws ValidationException,ServerException
	{
		try {
			User userArg = user;
			Company companyArg = company;
			Project projectArg = project;
			TaskBase taskArg = oldTask;
			FormSetting settingArg = fs;
			boolean byWorkerArg = byWorker;
			boolean doAggregateArg = doAggregate;
			JoinPoint.StaticPart part = ajc$tjp_24;
			// Join point arguments keep parameter order, and the two booleans are boxed through
			// Conversions so they fit the Object array.
			Object[] jpArgs = new Object[7];
			jpArgs[0] = userArg;
			jpArgs[1] = companyArg;
			jpArgs[2] = projectArg;
			jpArgs[3] = taskArg;
			jpArgs[4] = settingArg;
			jpArgs[5] = Conversions.booleanObject(byWorkerArg);
			jpArgs[6] = Conversions.booleanObject(doAggregateArg);
			// The same instance is given as both the executing object and the target of the join
			// point.
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// Closure state has one slot per parameter, with this at index 0 and the join point at
			// the last index, so it is two slots longer than the argument array; changing a
			// parameter means changing both arrays in step.
			Object[] closureArgs = new Object[9];
			closureArgs[0] = this;
			closureArgs[1] = userArg;
			closureArgs[2] = companyArg;
			closureArgs[3] = projectArg;
			closureArgs[4] = taskArg;
			closureArgs[5] = settingArg;
			closureArgs[6] = Conversions.booleanObject(byWorkerArg);
			closureArgs[7] = Conversions.booleanObject(doAggregateArg);
			closureArgs[8] = point;
			TaskIFImpl$AjcClosure71 closure;
			// The closure is linked to its join point with the fixed flag value that every wrapper
			// in this class uses, then handed to annoteAboveMethod; anything that call throws
			// reaches the catch below.
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure71(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Any Throwable, checked or unchecked, is passed to rethrow$, and the value it returns
			// is what gets thrown.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Hands company, user, task and memo text to the aspect in that order; note the company comes
	 * first here, unlike updateTask.
	 */
	@Override
	@Transactional
	public void updateTaskMemo(Company company, User user, TaskBase oldTask, String appendMemo) {
		try {
			Company companyArg = company;
			User userArg = user;
			TaskBase taskArg = oldTask;
			String memoArg = appendMemo;
			JoinPoint.StaticPart part = ajc$tjp_26;
			Object[] jpArgs = new Object[4];
			jpArgs[0] = companyArg;
			jpArgs[1] = userArg;
			jpArgs[2] = taskArg;
			jpArgs[3] = memoArg;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = companyArg;
			closureArgs[2] = userArg;
			closureArgs[3] = taskArg;
			closureArgs[4] = memoArg;
			closureArgs[5] = point;
			TaskIFImpl$AjcClosure77 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure77(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Both int keys and the three flags are boxed via Conversions into the join point and again
	 * into the closure, in parameter order, with the join point last at closure index 6.
	 */
	@Override
	@Transactional
	public void updateTaskCount(int companyKey, int projObjKey, boolean setArch, boolean isArch, boolean isNewTask) throws ServerException{
		try {
			int companyKeyArg = companyKey;
			int projObjKeyArg = projObjKey;
			boolean setArchArg = setArch;
			boolean isArchArg = isArch;
			boolean isNewTaskArg = isNewTask;
			JoinPoint.StaticPart part = ajc$tjp_27;
			Object[] jpArgs = new Object[5];
			jpArgs[0] = Conversions.intObject(companyKeyArg);
			jpArgs[1] = Conversions.intObject(projObjKeyArg);
			jpArgs[2] = Conversions.booleanObject(setArchArg);
			jpArgs[3] = Conversions.booleanObject(isArchArg);
			jpArgs[4] = Conversions.booleanObject(isNewTaskArg);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(companyKeyArg);
			closureArgs[2] = Conversions.intObject(projObjKeyArg);
			closureArgs[3] = Conversions.booleanObject(setArchArg);
			closureArgs[4] = Conversions.booleanObject(isArchArg);
			closureArgs[5] = Conversions.booleanObject(isNewTaskArg);
			closureArgs[6] = point;
			TaskIFImpl$AjcClosure81 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure81(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public int getTaskKey(int comKey, int objKey, String taskID){
		// The lookup uses objKey and taskID through TaskDao.getTaskObjKey, and its result is
		// returned as is.
		return TaskDao.getTaskObjKey(objKey,taskID);
	}

	/**
	 * Package-private transactional entry point that forwards company, project, udaRefNO and
	 * udaSet to the aspect, with the two ints boxed.
	 */
	@Transactional
	void setOwnerByUDA(Company company, Project proj, int udaRefNO, int udaSet) throws ServerException{
		try {
			Company companyArg = company;
			Project projectArg = proj;
			int udaRefNoArg = udaRefNO;
			int udaSetArg = udaSet;
			JoinPoint.StaticPart part = ajc$tjp_28;
			Object[] jpArgs = new Object[4];
			jpArgs[0] = companyArg;
			jpArgs[1] = projectArg;
			jpArgs[2] = Conversions.intObject(udaRefNoArg);
			jpArgs[3] = Conversions.intObject(udaSetArg);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = companyArg;
			closureArgs[2] = projectArg;
			closureArgs[3] = Conversions.intObject(udaRefNoArg);
			closureArgs[4] = Conversions.intObject(udaSetArg);
			closureArgs[5] = point;
			TaskIFImpl$AjcClosure85 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure85(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Appends wp and then, depth-first, each eligible descendant to showTreeList, so a parent row
	 * always comes before its subtree. seqLevel is the indent level as a decimal string and grows
	 * by one per tree level, while targetPathStr collects child sequence numbers. Example with
	 * target_type 3: a topic called with path "1" and level "1" adds a node for path "1" at level
	 * 1, and its child with seqNo 4 is visited with path "1.4" and level "2".
	 */
	@Override
	public void getTargetListToMoveTo(WorkPackage wp, String seqLevel, List showTreeList, String taskKeyBad, User user, ProjectPath pp, LicenseKey lic, String targetPathStr, int target_type)
	throws ServerException
	{
		// A null path is treated as empty, so the concatenations below never produce the text
		// null.
		if(targetPathStr == null)
			targetPathStr = "";

		// Topics may hang in the document-holding tree as well as the main tree, so both roots are
		// read once up front.
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		TreeRoot docTreeRoot = pp.getProject().getDocHoldingTreeRoot();
		int wpObjType = wp.getWorkPackageType();

		// Only a topic under target type 3 becomes a Gantt node. Its path gains a dot so child
		// sequence numbers join as dotted segments, whereas other rows just concatenate the
		// digits.
		if(target_type == 3 && wpObjType == 2){
			TopicBase topicBase = (TopicBase) wp;
			// Integer.parseInt throws NumberFormatException if seqLevel is not a decimal integer,
			// so callers must pass a numeric level.
			TMNodeInfoGantt tmNode = new TMNodeInfoGantt(targetPathStr, topicBase.getTopicSummary(), topicBase.getTopicObjKey(), Integer.parseInt(seqLevel), 2, topicBase);
			seqLevel = String.valueOf(Integer.parseInt(seqLevel) + 1);
			targetPathStr = targetPathStr + ".";
			showTreeList.add(tmNode);
		}else{
			// Any other combination, including a non-topic under target type 3, builds a
			// four-element row: name, key string, level string and the object itself.
			List keyValue = new ArrayList();
			keyValue.add(wp.getWorkPackageName());			//name
			keyValue.add(Integer.toString(wp.getWorkPackageKey())); //objKey
			keyValue.add(seqLevel);//indention level (string)
			keyValue.add(wp);
			seqLevel = String.valueOf(Integer.parseInt(seqLevel) + 1);

			//将所有可选WP列表加入showTreeList
			switch(target_type){
				// Types 0 to 2 add the row. Any other type only logs, yet the children below are
				// still walked at the increased level.
				case 0:
				case 1:
				case 2: showTreeList.add(keyValue);
					break;
				default:logger.info("~accident~ input targetType does not exist! targetType: "+target_type);
			}
		}

		// The excluded keys are split on commas for the child checks below; each recursive call
		// splits the same string again.
		List taskKeysBadList = CtuUtil.makeTokens(taskKeyBad, ",");
		List subTreeNodeList = new ArrayList();
		TreeNode tmpTreeNode = null;
		// For a topic the children come first from the document-holding tree. If the main tree
		// also has a node for the key, its children replace that list, so the main tree wins.
		if (wpObjType == 2){
			tmpTreeNode = docTreeRoot.getTreeNode(wp.getWorkPackageKey());
			if (tmpTreeNode != null){
				subTreeNodeList = tmpTreeNode.getChildren();
			}
		}
		tmpTreeNode = treeRoot.getTreeNode(wp.getWorkPackageKey());
		if (tmpTreeNode != null){
			subTreeNodeList = tmpTreeNode.getChildren();
		}

		//loop through and test each wp in the list
		if(!subTreeNodeList.isEmpty()){
			// Children are visited in the order getChildren returns them, and each recursion
			// shares showTreeList and the already incremented seqLevel.
			for(TreeNode subTreeNode : (List<TreeNode>)subTreeNodeList){
				WorkPackage subWp = (WorkPackage)subTreeNode.getValue();
				// The child's sequence number becomes its path segment.
				int num = subWp.getSeqNo();

				//是否为不可选择的任务
				if(subWp.getWorkPackageType() == 2){
					TopicBase subTopic = (TopicBase) subWp;
					//skip archived topics and topics the user may not access
					if((pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() &&!subTopic.inAccessList(user)) || subTopic.isArchived()){
						continue;
					}
				} else if(subWp.getWorkPackageType() == 3){
					TaskBase subTask = (TaskBase) subWp;
					// Archived tasks are skipped along with their subtree; work packages of other
					// types are not checked for archiving at this level.
					if(subTask.isArchived()){
						continue;
					}
				}
				//判断子节点是否为要避免的任务
				if(taskKeyBad != null && taskKeyBad.length() != 0){
					// Exclusion compares the key as a decimal string against the tokens, and an
					// excluded child also hides all of its descendants.
					if(taskKeysBadList.contains(String.valueOf(subWp.getWorkPackageKey())))
						continue;
					else
						getTargetListToMoveTo(subWp, seqLevel, showTreeList, taskKeyBad, user, pp, lic, targetPathStr+num, target_type);
				}else{
					// With no exclusions the recursion passes an empty string, so a null
					// taskKeyBad never reaches deeper calls.
					getTargetListToMoveTo(subWp, seqLevel, showTreeList, "", user, pp, lic, targetPathStr+num, target_type);
				}
			}
		}
	}

	/**
	 * Returns rows for every move target of the project: an optional project row, then each
	 * top-level work package with its eligible subtree, in tree order, with top-level rows at
	 * level 1. taskKeyBad must not be null, because matches is called on it directly.
	 */
	@Override
	public List showMoveTaskTreeList(Company com, ProjectPath pp, User user, String taskKeyBad) throws ServerException
	{
		// only the set of first children of the tree is needed
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		List baseNodes = treeRoot.getList(0);

		Project proj = pp.getProject();

		List treeList = new ArrayList();

		// if two tier project prepend one parent project
		if(proj.getProjBase().isTwoTier())
		{
			// This row has three elements (name, key and level "0") and carries no object, unlike
			// the four-element rows built by getTargetListToMoveTo.
			List projList = new ArrayList(3);
			projList.add(proj.getProjBase().getProjName());
			projList.add(String.valueOf(proj.getProjObjKey()));
			projList.add("0");
			treeList.add(projList);
		}

		for(TreeNode treeNode : (List<TreeNode>)baseNodes)
		{
			WorkPackage wp = (WorkPackage)treeNode.getValue();
			int wpType = ObjIFImpl.getObjBaseType(wp);

			// do not include null objs
			if(wp == null || wpType == -1)
				continue;
			// Top-level entries are skipped when archived whatever their type, while deeper levels
			// check archiving only for topics and tasks.
			if(wp.isArchived()){
				continue;
			}
			// Matches when the key is a whole entry of the comma list. With key 12, "5,12,30" and
			// "12," match, while "112" and "5,123" do not: the key must be preceded by nothing,
			// one comma, or digits ending in a comma, and followed by nothing, one comma, or
			// comma-led digits.
			if(taskKeyBad.matches("^(,?|(\\d+,)+)" + wp.getWorkPackageKey() + "(,?|(,\\d+)+)$"))
				continue;
			if(wpType == 2){
				TopicBase tb = (TopicBase) wp;
				//skip topics the user may not access
				if(proj.getProjBase().checkTopicAccess() && !pp.canManage() && !tb.inAccessList(user))
					continue;
			}
			// The top level starts at indent "1", with lic and the path passed as null and target
			// type 0, so rows are plain four-element lists rather than Gantt nodes.
			getTargetListToMoveTo(wp, "1", treeList, taskKeyBad, user, pp, null, null,0);
		}

		return treeList;
	}

	/**
	 * Forwards the project key, parent key and udaSet, all boxed, to the aspect; the closure holds
	 * them between this and the join point.
	 */
	@Override
	@Transactional
	public void resequenceTasks(int projObjKey, int parentObjKey, int udaSet)
	{
		try {
			int projObjKeyArg = projObjKey;
			int parentObjKeyArg = parentObjKey;
			int udaSetArg = udaSet;
			JoinPoint.StaticPart part = ajc$tjp_29;
			Object[] jpArgs = new Object[3];
			jpArgs[0] = Conversions.intObject(projObjKeyArg);
			jpArgs[1] = Conversions.intObject(parentObjKeyArg);
			jpArgs[2] = Conversions.intObject(udaSetArg);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[5];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(projObjKeyArg);
			closureArgs[2] = Conversions.intObject(parentObjKeyArg);
			closureArgs[3] = Conversions.intObject(udaSetArg);
			closureArgs[4] = point;
			TaskIFImpl$AjcClosure89 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure89(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void resequenceAllTasksByProj(int parentObjKey, int udaSet){
		try {
			int parentObjKeyArg = parentObjKey;
			int udaSetArg = udaSet;
			// This join point is built with the two-argument form of Factory.makeJP instead of an
			// explicit array; the closure still lists the same values in the same order.
			JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, Conversions.intObject(parentObjKeyArg),
					Conversions.intObject(udaSetArg));
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[4];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(parentObjKeyArg);
			closureArgs[2] = Conversions.intObject(udaSetArg);
			closureArgs[3] = point;
			TaskIFImpl$AjcClosure93 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure93(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Hands user, company, project path and form settings to the aspect in parameter order; a
	 * ProjectPath rather than a Project is passed, as in the tree-building methods.
	 */
	@Override
	@Transactional
	public void moveTask(User user, Company company, ProjectPath pp, FormSetting<FormBean> fs)throws ValidationException,ServerException{
		try {
			User userArg = user;
			Company companyArg = company;
			ProjectPath pathArg = pp;
			FormSetting settingArg = fs;
			JoinPoint.StaticPart part = ajc$tjp_36;
			Object[] jpArgs = new Object[4];
			jpArgs[0] = userArg;
			jpArgs[1] = companyArg;
			jpArgs[2] = pathArg;
			jpArgs[3] = settingArg;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = userArg;
			closureArgs[2] = companyArg;
			closureArgs[3] = pathArg;
			closureArgs[4] = settingArg;
			closureArgs[5] = point;
			TaskIFImpl$AjcClosure107 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure107(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void reCountTaskSeqNo(int projObjKey, Set<Integer> parentObjKeys){
		try {
			int projObjKeyArg = projObjKey;
			Set parentKeysArg = parentObjKeys;
			// The set of parent keys goes by reference into both the join point and the closure;
			// no copy is made here.
			JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, Conversions.intObject(projObjKeyArg), parentKeysArg);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[4];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(projObjKeyArg);
			closureArgs[2] = parentKeysArg;
			closureArgs[3] = point;
			TaskIFImpl$AjcClosure111 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure111(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void moveOtherUdaSetTasks(User user, Company company, ProjectPath pp, int udaSet, FormSetting<FormBean> fs) throws ValidationException,ServerException{
		try {
			User userArg = user;
			Company companyArg = company;
			ProjectPath pathArg = pp;
			int udaSetArg = udaSet;
			FormSetting settingArg = fs;
			JoinPoint.StaticPart part = ajc$tjp_44;
			Object[] jpArgs = new Object[5];
			jpArgs[0] = userArg;
			jpArgs[1] = companyArg;
			jpArgs[2] = pathArg;
			jpArgs[3] = Conversions.intObject(udaSetArg);
			jpArgs[4] = settingArg;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = userArg;
			closureArgs[2] = companyArg;
			closureArgs[3] = pathArg;
			closureArgs[4] = Conversions.intObject(udaSetArg);
			closureArgs[5] = settingArg;
			closureArgs[6] = point;
			TaskIFImpl$AjcClosure127 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure127(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void resetTaskCriticalPath(Company company, Project proj) throws ServerException{
		try {
			Company companyArg = company;
			Project projectArg = proj;
			// Only two arguments, so the join point again uses the two-argument makeJP form.
			JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, companyArg, projectArg);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[4];
			closureArgs[0] = this;
			closureArgs[1] = companyArg;
			closureArgs[2] = projectArg;
			closureArgs[3] = point;
			TaskIFImpl$AjcClosure131 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure131(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void setTaskArchived(Company company, User user, Project project, FormSetting<FormBean> fs, int udaSet) throws ServerException{
		try {
			Company companyArg = company;
			User userArg = user;
			Project projectArg = project;
			FormSetting settingArg = fs;
			int udaSetArg = udaSet;
			JoinPoint.StaticPart part = ajc$tjp_48;
			Object[] jpArgs = new Object[5];
			jpArgs[0] = companyArg;
			jpArgs[1] = userArg;
			jpArgs[2] = projectArg;
			jpArgs[3] = settingArg;
			jpArgs[4] = Conversions.intObject(udaSetArg);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = companyArg;
			closureArgs[2] = userArg;
			closureArgs[3] = projectArg;
			closureArgs[4] = settingArg;
			closureArgs[5] = Conversions.intObject(udaSetArg);
			closureArgs[6] = point;
			TaskIFImpl$AjcClosure139 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure139(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void batchUpdateTask(User user, Company company, Project project, boolean byWorker, int udaSet, FormSetting<FormBean> fs) throws ValidationException,ServerException{
		try {
			User userArg = user;
			Company companyArg = company;
			Project projectArg = project;
			boolean byWorkerArg = byWorker;
			int udaSetArg = udaSet;
			FormSetting settingArg = fs;
			JoinPoint.StaticPart part = ajc$tjp_51;
			Object[] jpArgs = new Object[6];
			jpArgs[0] = userArg;
			jpArgs[1] = companyArg;
			jpArgs[2] = projectArg;
			jpArgs[3] = Conversions.booleanObject(byWorkerArg);
			jpArgs[4] = Conversions.intObject(udaSetArg);
			jpArgs[5] = settingArg;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[8];
			closureArgs[0] = this;
			closureArgs[1] = userArg;
			closureArgs[2] = companyArg;
			closureArgs[3] = projectArg;
			closureArgs[4] = Conversions.booleanObject(byWorkerArg);
			closureArgs[5] = Conversions.intObject(udaSetArg);
			closureArgs[6] = settingArg;
			closureArgs[7] = point;
			TaskIFImpl$AjcClosure147 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new TaskIFImpl$AjcClosure147(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
