package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for task, tree and upload pages. Each handler reads the company and user from
 * the WebContext and puts its results back into the context for the template or JSON response.
 */
@Controller
public class TaskWIF {
	private final static Logger _cat = LoggerFactory.getLogger(TaskWIF.class);

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TopicIF _topicIF = null;
	@Autowired
	private GanttIF _ganttIF = null;
	@Autowired
	private GenKey genKey;

	/**
	 * Updates one task's schedule. Predecessor decoding and schedule validation both run before
	 * anything is written, so a request with any error changes nothing.
	 */
	private void doUpdateTaskSchedule(final WebContext cont)
			throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		int taskObjKey = fs.getInt("task_obj_key", 0);
		Task task = taskIF.getTask(company, taskObjKey);
		TaskBase taskBase = task.getTaskBase();
		ProjectPath pp = new ProjectPath(company, user, task);

		ScheduleDraft scheduleDraft = _ganttIF.computeCurrentScheduleDraft(company, pp.getProject().getProjBase());

		HashMap numberToTaskKeyMap = new HashMap();
		HashMap taskKeyToNumberMap = new HashMap();
		HashMap taskKeyToTaskBaseMap = new HashMap();
		HashMap projectGanttInfo = new HashMap();
		List unauthorizedObjKeyList = new ArrayList();
		// Fills the four maps and the unauthorized list from the current draft.
		// decodeGanttPredecessors below resolves row numbers through numberToTaskKeyMap and
		// taskKeyToTaskBaseMap, so this call must come first.
		_ganttIF.show2TiersCompleteTreeList(company, pp.getProject(), user, numberToTaskKeyMap, taskKeyToNumberMap,
				taskKeyToTaskBaseMap, projectGanttInfo, scheduleDraft,unauthorizedObjKeyList);

		ValidationException ve = new ValidationException();
		// The field name carries the task key; for task 42 the form field is "predecessors_42".
		String predecessorValue = fs.getValue("predecessors_" + taskObjKey);
		List predecessors = _ganttIF.decodeGanttPredecessors(rb, taskObjKey, predecessorValue,
				numberToTaskKeyMap, taskKeyToTaskBaseMap);
		// A decoded entry with an "error" key failed to parse. Its message is collected so all
		// errors are reported in one response.
		for (Iterator iterator = predecessors.iterator(); iterator.hasNext();) {
			Map predecessorMap = (Map) iterator.next();
			if (predecessorMap.containsKey("error")) {
				ve.addMessage((String) predecessorMap.get("error"));
			}
		}
		_ganttIF.validateUpdateTaskSchedule(user, task, fs, ve);
		// Any message from decoding or validation returns the errors as JSON and skips the update.
		if (ve.hasMessage()) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		}
		taskIF.updateTaskSchedule(fs, company, user.getUserKey(), taskBase.getProjObjKey(), taskBase, predecessors);
		// Cached project objects are dropped after the update so later reads see the new schedule.
		projectIF.removeCachedObjectsOfProject(company, taskBase.getProjObjKey());
		if (fs.getBool("is_detail")) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		}
	}

	/**
	 * Builds the tree dialog's visible nodes. Archived tasks are always hidden. Per-task access is
	 * checked only when the user cannot manage the project and the project has task access
	 * checking turned on.
	 */
	protected void viewProjTree(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int projObjKey = fs.getInt("projObjKey", -1);
		int udaSet = fs.getInt("uda_set", -1);
		String nextAction = fs.getValue("dialog_next_action");
		String parentDialogId = fs.getValue("parent_dialog_id");
		if (nextAction.equals("p_add_task_k")) {
			cont.put("position", fs.getInt("position", -1));
		}

		Project project = projectIF.getProject(company, projObjKey);
		boolean userCanManageProj = projectIF.computeUserProjRole(company, project.getProjBase(), user).canManage();
		boolean needCheckTaskAccess = !userCanManageProj && project.getProjBase().checkTaskAccess();
		List canShowNodes = new ArrayList();
		for (TreeNode treeNode : project.getTreeRoot().getAllNodesInOrder()) {
			TaskBase tb = (TaskBase) treeNode.getValue();
			if (tb.isArchived() || (needCheckTaskAccess && !hasAccessPermission(project, tb, user))) {
				continue;
			}
			canShowNodes.add(treeNode);
		}
		// For a task move in uda set 0, the selected tasks and all their descendants are removed
		// from the choices. A task therefore cannot be picked as a target under itself or its own
		// subtree.
		if (nextAction.equals("do_task_move") && udaSet == 0) {
			List selectedItems = fs.getIntegers("taskmove");
			List tempList = new ArrayList();
			for (Integer integer : (List<Integer>) selectedItems) {
				int item = integer;
				for (TreeNode node : (List<TreeNode>) canShowNodes) {
					if (node.getNodeKey() == item) {
						tempList.add(node);
						// A selected key that is not among canShowNodes matches nothing, so its
						// children are not removed either.
						tempList.addAll(project.getTreeRoot().getAllChildren(node.getNodeKey()));
					}
				}
			}
			canShowNodes.removeAll(tempList);
		}
		String issueParentObjKey = fs.getValue("issue_parent_obj_key");
		String WBSLocation = fs.getValue("wbs_location");
		String issueRootObjKey = fs.getValue("projObjKey");
		String archivedFlag = null;
		// If either value is empty, only an empty issueParentObjKey is set, and WBSLocation and
		// archivedFlag stay unset.
		if (issueParentObjKey.isEmpty() || WBSLocation.isEmpty()) {
			cont.put("issueParentObjKey", "");
		} else {
			// A parent key equal to the project key means the project root, and archivedFlag is
			// then put as null. Any other key must parse as an int or Integer.parseInt throws.
			if (!issueParentObjKey.equals(issueRootObjKey)) {
				taskIF.getTask(company, Integer.parseInt(issueParentObjKey));
				archivedFlag = taskIF.getTaskBase(company.getCompanyKey(), Integer.parseInt(issueParentObjKey))
						.getIsArchivedFlag();
			}
			cont.put("issueParentObjKey", issueParentObjKey);
			cont.put("WBSLocation", WBSLocation);
			cont.put("archivedFlag", archivedFlag);
		}
		cont.put("ViewProject", project);
		cont.put("projTreeRoot", project.getTreeRoot());
		cont.put("canShowNodes", canShowNodes);
		cont.put("nextAction", nextAction);
		cont.put("parentDialogId", parentDialogId);
		// uda_set is passed to the template for every action except a task move.
		if (!nextAction.equals("do_task_move")) {
			cont.put("uda_set", udaSet);
		}
		cont.put("isPopup", fs.getBool("popup"));
		if (fs.containsKey("wbs_location") || fs.containsKey("showText")) {
			cont.put("showText", true);
		}
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_tree_k");
	}

	/**
	 * A task in another uda set is checked through its parent's key; any other task is checked by
	 * its own key.
	 */
	private boolean hasAccessPermission(Project project, TaskBase targetTask, User user) throws ServerException {
		int wbsObjKey = 0;
		if (targetTask.isInOtherUdaSet()) {
			wbsObjKey = targetTask.getParentObjKey();
		} else {
			wbsObjKey = targetTask.getTaskObjKey();
		}
		return hasAccessPermission(project, user, wbsObjKey);
	}

	/**
	 * The project root itself is always visible. Otherwise every work package in the chain must be
	 * visible: one hidden package denies access, and an empty chain allows it.
	 */
	private boolean hasAccessPermission(Project project, User user, int wbsObjKey) throws ServerException {

		if (wbsObjKey == project.getProjObjKey()) {
			return true;
		}

		List wpList = _topicIF.getWorkPackageChain(project, false, wbsObjKey);
		for (WorkPackage wp : (List<WorkPackage>) wpList) {
			if (!_topicIF.isWorkPackageVisible(user, wp, project.getProjBase().checkTopicAccess(),
					project.getProjBase().checkTaskAccess(), true, true, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Management rights are required only for uda set 0; other sets pass this check. Only the
	 * first flag found in the order below is set.
	 */
	private void uploadXls(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		ProjectPath pp = new ProjectPath(company, user, objKey);

		if (!pp.canManage() && udaSet == 0) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot upLoad csv to create tasks"
					+ pp.getProjObjKey());
		}
		if (fs.containsKey("batAddTask")) {
			cont.put("batAddTask", "true");
		} else if (fs.containsKey("batUpdateTask")) {
			cont.put("batUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkUpdateTask")) {
			cont.put("issuesBulkUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkCreateTask")) {
			cont.put("issuesBulkCreateTask", "true");
		}
		// Forwards to the task view for sets 0, 2, 3, 4, 6 and 7 only. Any other set forwards
		// nothing and goes straight to the upload page.
		if (udaSet == 0) {
			rm.forwardRequest(cont, "p_view_task0");
		} else if (udaSet == 2) {
			rm.forwardRequest(cont, "p_view_task2");
		} else if (udaSet == 3) {
			rm.forwardRequest(cont, "p_view_task3");
		} else if (udaSet == 4) {
			rm.forwardRequest(cont, "p_view_task4");
		} else if (udaSet == 6) {
			rm.forwardRequest(cont, "p_view_task6");
		} else if (udaSet == 7) {
			rm.forwardRequest(cont, "p_view_task7");
		}
		cont.put("ProjectPath", pp);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("objKey", objKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("ajaxPage", true);
		// True when the upload starts from the project itself rather than from a task under it.
		cont.put("isInProjDIPage", objKey == pp.getProjObjKey());
		TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_upload_xls_k");
	}

	/**
	 * Same checks and context as uploadXls, but it never forwards and shows the resource
	 * management upload page.
	 */
	private void uploadResourceManagementXls(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		ProjectPath pp = new ProjectPath(company, user, objKey);

		if (!pp.canManage() && udaSet == 0) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot upLoad csv to create tasks"
					+ pp.getProjObjKey());
		}
		if (fs.containsKey("batAddTask")) {
			cont.put("batAddTask", "true");
		} else if (fs.containsKey("batUpdateTask")) {
			cont.put("batUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkUpdateTask")) {
			cont.put("issuesBulkUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkCreateTask")) {
			cont.put("issuesBulkCreateTask", "true");
		}
		cont.put("ProjectPath", pp);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("objKey", objKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("ajaxPage", true);
		cont.put("isInProjDIPage", objKey == pp.getProjObjKey());
		TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_upload_xls_k_resource_management");
	}

	/**
	 * Shows the attachment-name import form. The user must be able to work in the cached project.
	 */
	private void showUploadWindow(final WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update di attachment name " + pp.getProjObjKey());
		}
		int udaSet = fs.getInt("udaSet", 0);
		cont.get("msg");
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("SelectedUdaSet", udaSet);
		_cat.debug((String) cont.get("msg"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category", "p_upload_di_attachment_category");
	}

	/**
	 * Checks run in order: startNumber must parse as an int, a file must have been stored, and its
	 * original name must contain ".xls". Any failure shows the form again with its messages. The
	 * finally block deletes the stored file whether the import succeeds or fails.
	 */
	private void doImportDiAttachmentCategory(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		pp.getProject().getProjBase();

		FormSetting fs = new FormSetting(cont.getRequest());
		String diFileName = fs.getValue("diFileName").trim();
		String diName = fs.getValue("diName").trim();
		String startNumber = fs.getValue("startNumber").trim();
		int udaSet = fs.getInt("udaSet", -1);
		int projObjKey = pp.getProjObjKey();

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update di attachment name " + projObjKey);
		}

		UploadedFile uFile = null;
		try {
			ValidationException ve = new ValidationException();
			try {
				Integer.parseInt(startNumber);
			} catch (NumberFormatException e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			// A freshly generated key is used as the stored file name, so concurrent uploads into
			// the same project directory get distinct names.
			int newObjKey = genKey.genKey("obj_key");
			try {
				uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), "" + newObjKey);
			} catch (FileSizeLimitException e) {
				e.printStackTrace();
			}

			if (uFile == null) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			String xlsName = uFile.getOriginalFileName();
			if (!xlsName.contains(".xls") && !xlsName.contains(".xlsx")) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			taskIF.importDiAttachmentNameFromExcel(company, user, projObjKey, uFile.getFile(), diFileName, diName,
					startNumber, udaSet);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("msg", ve.getMessage());
			cont.put("Printable", fs.containsKey("prt"));
			cont.put("SelectedUdaSet", udaSet);
			TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category", "p_upload_di_attachment_category");
			return;
		} finally {
			try {
				if (uFile != null) {
					Files.deleteIfExists(uFile.getFile().toPath());
				}
			} catch (IOException ioe) {
				_cat.error(ioe.getMessage(), ioe);
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("editOK", "Y");
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_management_k", "p_upload_di_attachment_category");
	}

	/**
	 * Same upload and validation flow as doImportDiAttachmentCategory, plus per-column options for
	 * the category import.
	 */
	protected void importDiAttachmentCategoryFromXls(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		pp.getProject().getProjBase();
		FormSetting fs = new FormSetting(cont.getRequest());
		String startNumber = fs.getValue("startNumber").trim();
		int udaSet = fs.getInt("udaSet", -1);
		// The column numbers default to -2 when the field is absent.
		int defaultIndexNumber = fs.getInt("defaultIndexNumber", -2);
		int uniqNumber1 = fs.getInt("uniqNumber1", -2);
		int uniqNumber2 = fs.getInt("uniqNumber2", -2);
		int uniqNumber3 = fs.getInt("uniqNumber3", -2);

		int projObjKey = pp.getProjObjKey();

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update attachment " + projObjKey);
		}

		UploadedFile uFile = null;
		try {
			ValidationException ve = new ValidationException();
			try {
				Integer.parseInt(startNumber);
			} catch (NumberFormatException e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			int newObjKey = genKey.genKey("obj_key");
			try {
				uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), "" + newObjKey);
			} catch (FileSizeLimitException e) {
				e.printStackTrace();
			}

			if (uFile == null) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			String xlsName = uFile.getOriginalFileName();
			if (!xlsName.contains(".xls") && !xlsName.contains(".xlsx")) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			boolean isDefaultField = fs.getBool("isDefaultField");
			boolean isUniqName1 = fs.getBool("isUniqName1");
			boolean isUniqName2 = fs.getBool("isUniqName2");
			boolean isUniqName3 = fs.getBool("isUniqName3");
			// 勾选文件类型是否使用自编号，指定列编号
			boolean isIndexFieldUseUda = fs.getBool("isIndexFieldUseUda");
			boolean isUniq1UseUda = fs.getBool("isUniq1UseUda");
			boolean isUniq2UseUda = fs.getBool("isUniq2UseUda");
			boolean isUniq3UseUda = fs.getBool("isUniq3UseUda");

			taskIF.importDiAttachmentCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs, udaSet,
					isDefaultField, isUniqName1, isUniqName2, isUniqName3, defaultIndexNumber, uniqNumber1, uniqNumber2,
					uniqNumber3, isIndexFieldUseUda, isUniq1UseUda, isUniq2UseUda, isUniq3UseUda);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("indexFiled", fs.getValue("indexFiled").trim());
			cont.put("msg", ve.getMessage());
			cont.put("Printable", fs.containsKey("prt"));
			cont.put("SelectedUdaSet", udaSet);
			// The category field data is loaded again so the form shown after an error has the
			// same choices as the first display.
			getDiAttachmentCategoryField(cont, company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category_with_doc",
					"p_upload_di_attachment_category_with_doc");
			return;
		} finally {
			try {
				if (uFile != null) {
					Files.deleteIfExists(uFile.getFile().toPath());
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("editOK", "Y");
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_data_items", "p_upload_di_attachment_category_with_doc");
	}

	/**
	 * Shows the category import form. It requires work rights and loads the category fields for
	 * the selected uda set.
	 */
	protected void uploadDiCategory(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update attachment " + pp.getProjObjKey());
		}
		int udaSet = fs.getInt("udaSet", 0);
		cont.get("msg");
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("SelectedUdaSet", udaSet);
		getDiAttachmentCategoryField(cont, company.getCompanyKey(), pp.getProjObjKey(), udaSet);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category_with_doc",
				"p_upload_di_attachment_category_with_doc");
	}
}
