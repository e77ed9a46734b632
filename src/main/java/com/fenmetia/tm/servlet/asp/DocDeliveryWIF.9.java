package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF  {
	private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);
	
	@Autowired
	private VirtualSession session;

	@Autowired
	private DocDeliveryIF _docDeliveryIF = null;

	@Autowired
	private ResourceIF resourceIF = null;
	
	@Autowired
	private ResourceReportIF _resourceReportIF = null;

	@Autowired
	private ProjectIF _projectIF = null;

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

	private void unlockAttachment(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		
		// projCompanyId is passed on so the continue link and the view keep the same company.
		cont.put("projCompanyId", projCompanyId);
		
		// This check runs before any attachment is loaded. The later loads use the delivery's own
		// project key, not proj_obj_key from the request.
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false, session, cont);
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
				docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
				docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);
		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		try {
			_docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user, _docDeliveryIF
					.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,
							attachObjKey));
			TMWMUtil.setDoneMessage(cont, "msg.done.unlock");
			String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d",
					"p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdStr, null, null);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException v) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
					+ ") attempt to unlock a non-locked doc delivery attachment!");
		}
	}
	
	private void selectProjectForDocDelivery(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		Map<String, ProjectBase> projBaseMap = new HashMap<>();
		List<String> projQueryResult = new LinkedList<>();
		try {
			List<ProjectBase> projBaseList = _resourceReportIF.getManageProjBaseListByUserList(company, new LinkedList<>(), true, true, false);
			projBaseMap = resourceIF.makeProjSelectMap(projBaseList);
			// Each date pair is checked only when one of its two fields has text. The second field
			// is checked only if the first passed, so a pair adds at most one message.
			if (fs.getValue("start_created_at_0").trim().length() > 0
					|| fs.getValue("start_created_at_1").trim().length() > 0) {
				boolean gotMessage = false;
				gotMessage = !BasicValidation.validateDate(fs, "start_created_at_0",
						rb.getString("wm.label.proj_start_date"), false, false, ve);
				if (!gotMessage) {
					BasicValidation.validateDate(fs, "start_created_at_1", rb.getString("wm.label.proj_start_date"),
							false, false, ve);
				}
			}
			if (fs.getValue("end_created_at_0").trim().length() > 0
					|| fs.getValue("end_created_at_1").trim().length() > 0) {
				boolean gotMessage = false;
				gotMessage = !BasicValidation.validateDate(fs, "end_created_at_0",
						rb.getString("wm.label.must_finish_date"), false, false, ve);
				if (!gotMessage) {
					BasicValidation.validateDate(fs, "end_created_at_1", rb.getString("wm.label.must_finish_date"),
							false, false, ve);
				}
			}
			// Throwing the collected messages skips the filter step. The catch then leaves
			// projQueryResult empty and "query" unset.
			if (ve.hasMessage()) {
				throw ve;
			}
			projQueryResult = resourceIF.filterProjSelect(projBaseList, fs);
			cont.put("query", true);
		} catch (ValidationException vee) {
			TMWMUtil.setValidationMessages(cont, vee.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
		}
		cont.put("Printable", true);
		cont.put("projBaseMap", projBaseMap);
		cont.put("projQueryResult", projQueryResult);
		
		JSONArray projectInGrid = new JSONArray();
		// Every key in projQueryResult must be present in projBaseMap, or the lookup below returns
		// null.
		for (String proj: projQueryResult) {
			JSONObject projBaseObject = new JSONObject();
			ProjectBase projBaseData = projBaseMap.get(proj);
			projBaseObject.put("objKey", projBaseData.getProjObjKey());
			projBaseObject.put("name", projBaseData.getProjName());
			projBaseObject.put("ID", projBaseData.getProjID());
			projectInGrid.put(projBaseObject);
		}
		cont.put("projectInGrid", projectInGrid);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_delivery_select_project", "doc_delivery_select_project");	
	}
	
	private void doSelectProjectForDocDelivery(WebContext cont) throws AccessViolationServerException, ServerException {
		selectProjectForDocDelivery(cont);
	}

	/**
	 * All five values are stored under the company's domain ID, where showObsTree reads them back.
	 */
	private void setObsSessionValueForShowObsPopup(WebContext cont, List hrbsNodeList, List plusList, List focusList,
			List onCheckList, String focusKeyString) {
		Company company = TMWMUtil.getCompany(cont);
		String domainID = company.getDomainId();
		session.setAttribute(cont, domainID, "hrbsNodeList_Popup", hrbsNodeList);
		session.setAttribute(cont, domainID, "orgPlusList", plusList);
		session.setAttribute(cont, domainID, "orgFocusList", focusList);
		session.setAttribute(cont, domainID, "orgOnCheckBoxList", onCheckList);
		session.setAttribute(cont, domainID, "orgFocusKeyString", focusKeyString);
	}

	private void showObsTree(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		String domainID = company.getDomainId();
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		// The flag must be "Y", in any case. A missing value becomes the string "null" and counts
		// as false.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));		
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		String newObs = fs.getValue("newObs").trim();
		boolean isNewObs = false;
		if (!newObs.equals(""))
			isNewObs = true;
		List plusList = (List) session.getAttribute(cont, domainID, "orgPlusList");
		List focusList = (List) session.getAttribute(cont, domainID, "orgFocusList");
		List onCheckList = (List) session.getAttribute(cont, domainID, "orgOnCheckBoxList");
		// A non-empty newObs starts the popup over, so all three lists are replaced even when the
		// session already holds them.
		if (plusList == null || isNewObs) {
			plusList = new LinkedList();
		}
		if (focusList == null || isNewObs) {
			focusList = new LinkedList();
		}
		if (onCheckList == null || isNewObs) {
			onCheckList = new LinkedList();
		}
		// When the tree starts over, every ancestor of each checked organization is added to
		// plusList, so the checked nodes show up expanded.
		if (isNewObs) {
			String saveOrgs = fs.getValue("select_orgs");
			if (saveOrgs.length() > 0) {
				List<String> saveOrgList = CtuUtil.makeTokens(saveOrgs, ",");
				onCheckList.addAll(saveOrgList);
			}
			Iterator it = onCheckList.iterator();
			while (it.hasNext()) {
				int checkOrgKey = 0;
				String checkOrgKeyStr = "";
				try {
					checkOrgKeyStr = (String) it.next();
					checkOrgKey = Integer.parseInt(checkOrgKeyStr);
					List checkOrgParetnList = obsRoot.getTreeNodeChain(checkOrgKey);
					Iterator ite = checkOrgParetnList.iterator();
					while (ite.hasNext()) {
						TreeNode node = (TreeNode) ite.next();
						Organization org = (Organization) node.getValue();
						OrganizationBase checkOrgBase = org.getOrgBase();
						// plusList holds parent keys as strings, so the int key is turned into a
						// string before the lookup. The contains check keeps a parent from being
						// added twice when checked nodes share ancestors.
						if (!plusList.contains("" + checkOrgBase.getParentObjKey())) {
							plusList.add("" + checkOrgBase.getParentObjKey());
						}
					}
				} catch (NumberFormatException nfe) {
					_cat.warn("~accident~ parse int failed :" + checkOrgKeyStr);
				}
			}
		}
		// -1 is used when no checkBoxType is sent.
		int checkBoxType = fs.getInt("checkBoxType", -1);
		String checkBoxKey = fs.getValue("checkBoxKey");
		_docDeliveryIF.ctrlObsCheckBox(checkBoxType, onCheckList, checkBoxKey);
		int orgKey = fs.getInt("org_key", 0);
		String focusKeyString = (String) session.getAttribute(cont, domainID, "orgFocusKeyString");
		int focusKey = fs.getInt("focusKey", 0);
		// A focusKey sent with the request wins over the session value. With neither one, the
		// focus falls back to "0".
		if (fs.containsKey("focusKey")) {
			focusKeyString = "" + focusKey;
		} else if (focusKeyString == null || focusKeyString.equals("")) {
			focusKeyString = "0";
		}
		List obsNodeList = new ArrayList();
		// The session receives obsNodeList while it is still empty; the nodes are added to that
		// same list object right after.
		setObsSessionValueForShowObsPopup(cont, obsNodeList, plusList, focusList, onCheckList, focusKeyString);
		List obsNodeList2 = _docDeliveryIF.getShowObsTree(obsRoot, plusList, focusList, orgKey, focusKey);
		obsNodeList.addAll(obsNodeList2);
		String sourceFormName = "";
		String sourceFieldName = "";
		String sourceHiddenFieldName = "";
		// Only a request that carries form_name resets the target form fields. Later requests
		// without it reuse the names stored in the session.
		if (fs.containsKey("form_name")) {
			sourceFormName = fs.getValue("form_name");
			sourceFieldName = fs.getValue("field_name");
			sourceHiddenFieldName = fs.getValue("hidden_field_name");
			session.setAttribute(cont, domainID, "obs_form_name", sourceFormName);
			session.setAttribute(cont, domainID, "obs_field_name", sourceFieldName);
			session.setAttribute(cont, domainID, "obs_hidden_field_name", sourceHiddenFieldName);
		} else {
			sourceFormName = (String) session.getAttribute(cont, domainID, "obs_form_name");
			sourceFieldName = (String) session.getAttribute(cont, domainID, "obs_field_name");
			sourceHiddenFieldName = (String) session.getAttribute(cont, domainID, "obs_hidden_field_name");
		}
		cont.put("sourceFormName", sourceFormName);
		cont.put("sourceFieldName", sourceFieldName);
		// The template reads this under the key sourceHiddenFileName, so the key must stay spelled
		// this way.
		cont.put("sourceHiddenFileName", sourceHiddenFieldName);
		// The template gets a separate list here, so later changes to onCheckList do not alter it.
		List cloneOnCheckList = new LinkedList();
		cloneOnCheckList.addAll(onCheckList);
		cont.put("allOrganizations", obsRoot.getAllOrganizations());
		cont.put("cloneOnCheckList", cloneOnCheckList);
		cont.put("plusList", plusList);
		cont.put("focusList", focusList);
		cont.put("onCheckList", onCheckList);
		cont.put("obsNodeList", obsNodeList);
		cont.put("Printable", true);

		// size is the deepest tree level in the list and sets how many slots treeData has. Levels
		// are used as 1-based, so a node at level 0 would index slot -1.
		int size = 0;
		for (int i = 0; i < obsNodeList.size(); i++) {
			if (size < ((TreeNode) obsNodeList.get(i)).getTreeLevel()) {
				size = ((TreeNode) obsNodeList.get(i)).getTreeLevel();
			}
		}

		ArrayList<String> treeData = new ArrayList<String>(Collections.nCopies(size, ""));

		JSONArray obsNodeListInGrid = new JSONArray();
		for (int i = 0; i < obsNodeList.size(); i++) {
			JSONObject obsNodeObject = new JSONObject();

			int treeLevel = ((TreeNode) obsNodeList.get(i)).getTreeLevel();
			// treeData keeps the last name seen at each level, so this relies on obsNodeList
			// listing every parent before its children. For example, with A(1), B(2), C(3), D(2),
			// node D gets TreeData [A, D], because B's slot is overwritten and only levels 1..2
			// are read.
			treeData.set(treeLevel - 1, ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getName());

			JSONArray obsNodeData = new JSONArray();
			for (int j = 0; j < treeLevel; j++) {
				obsNodeData.put(treeData.get(j));
			}
			int nodeKey = ((TreeNode) obsNodeList.get(i)).getNodeKey();
			String nodeKeyToString = "" + nodeKey;
			obsNodeObject.put("TreeData", obsNodeData);
			obsNodeObject.put("TreeLevel", treeLevel);
			obsNodeObject.put("NodeName", ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getName());
			obsNodeObject.put("NodeKey", nodeKey);
			obsNodeObject.put("Status", ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getStatus());
			if (onCheckList.contains(nodeKeyToString)) {
				obsNodeObject.put("isChecked", true);
			} else {
				obsNodeObject.put("isChecked", false);
			}
			obsNodeListInGrid.put(obsNodeObject);
		}
		cont.put("obsNodeListInGrid", obsNodeListInGrid);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "show_obs_tree", "show_obs_tree");
	}
	
	private void docDeliverySettingSaveData(WebContext cont) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_setting_save_data");

		// Same access check as in docDeliveryConfigure. The cached path is dropped when the
		// project can no longer be reached.
		try {
			pp = new ProjectPath(company, user, pp.getProjObjKey());
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		} catch (AccessViolationServerException e) {
			// can't find accessible path
			ProjectPath.cacheProjectPath(cont, session, null);
		}
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}
	private void docDeliveryConfigure(WebContext cont) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		boolean enable = fs.getValue("isEnable","N").equalsIgnoreCase("Y");
		
		// A "Y" already in the context forces enabling. It can never turn enabling off.
		if (cont.containsKey("isEnable") && ((String) cont.get("isEnable")).equalsIgnoreCase("Y")) {
			enable = true;
		}

		// Only managers change the setting, but the enabled or disabled message is shown either
		// way.
		if (pp.canManage()) {
			_projectIF.updateDocDelivery(company.getCompanyKey(), project.getProjObjKey(), enable);
		}
		if(enable) {
			TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_enabled");
		} else {
			TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_disabled");
		}

		// The path is rebuilt to find out whether the project is still reachable. If it is not,
		// the cached path is cleared and no continue button is set.
		try {
			pp = new ProjectPath(company, user, pp.getProjObjKey());
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		} catch (AccessViolationServerException e) {
			// can't find accessible path
			ProjectPath.cacheProjectPath(cont, session, (ProjectPath)null);
		}
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void docDeliverySetting(WebContext cont) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		cont.put("project", project);
		
		ProjectBase projectBase = project.getProjBase();
		cont.put("projectBase", projectBase);
		
		ProjTeam projTeam = project.getProjTeam();
		cont.put("projTeam", projTeam);
		
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		
		// These are members whose role can work and who are not suspended.
		List<ProjMember> projMemberList = projTeam.getProjMembers().stream().filter(projMember -> projMember.getMemberProjRole().canWork()).filter(
				projMember -> !projMember.isSuspended()).collect(Collectors.toCollection(ArrayList::new));
		cont.put("projMemberList", projMemberList);
		
		// This is a superset of projMemberList, since members who can only browse are added too.
		List<ProjMember> projMemberCanBrowseList = projTeam.getProjMembers().stream().filter(
				projMember -> projMember.getMemberProjRole().canWork() || projMember.getMemberProjRole().canBrowse())
				.filter(projMember -> !projMember.isSuspended()).collect(Collectors.toCollection(ArrayList::new));
		cont.put("projMemberCanBrowseList", projMemberCanBrowseList);
		
		List<DocDeliveryProjCompanyWithCount> projCompanyList = docDeliveryProjCompanyIFImpl.getAllDocDeliveryProjCompanyWithCount(company, projectBase.getProjObjKey());
		cont.put("docDeliveryDataList", projCompanyList); 

		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_doc_delivery_setting");
	}
	
	private String tryToGetDocDeliveryType(FormSetting<?> fs) throws InvalidParameterServerException {
		String docDeliveryType = fs.getValue("docDeliveryType");
		// Only "I" or "O" are accepted. A missing value fails too, because the literal is on the
		// left of equals.
		if (!"I".equals(docDeliveryType) && !"O".equals(docDeliveryType)) {
			throw new InvalidParameterServerException("Invalid parameter : docDeliveryType = "
					+ docDeliveryType);
		}
		return docDeliveryType;
	}

	@Deprecated
	private void updateAuthOfDocDelivery(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		// Only internal users who are admins or hold super_user or doc_delivery_admin get past
		// this check.
		if (!user.isInternal()
				|| (!user.isAdmin() && !user.hasRole("super_user") && !user.hasRole("doc_delivery_admin"))) {
			throw new AccessViolationServerException("Update Auth Of Cross DocDelivery Failed! " + user.getUserID()
					+ "/" + user.getUserKey());
		}
		String docDeliveryType = tryToGetDocDeliveryType(fs);
		int porjObjKey = 0;
		DocDelivery defaultDocDelivery = null;
		String defaultDocDeliveryType = null;
		String menuTag = computeDocDeliveryMenuTag(true, "O".equals(docDeliveryType));
		if (defaultDocDeliveryType != null) {
			List<DocDelivery> docDeliveryList = _docDeliveryIF.getDocDeliveriesByDocDeliveryType(
					company.getCompanyKey(), porjObjKey, defaultDocDeliveryType);
			if (docDeliveryList.size() > 0) {
				defaultDocDelivery = docDeliveryList.get(0);
				defaultDocDelivery.toFormSetting(fs);
			}
		}
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		Map<Integer, List<User>> groupKeyM2User = new HashMap<Integer, List<User>>();
		for (UserGroup group : userGroupList) {
			// Suspended groups get no map entry, but they stay in userGroupList as passed to the
			// view.
			if (group.isSuspended()) {
				continue;
			}
			if (group.isVirtualGroup()) {
				group.setLocalizedGroupID(rb);
			}
			// Virtual groups get an empty user list and no member lookup.
			groupKeyM2User.put(group.getGroupKey(), group.isVirtualGroup() ? new ArrayList<User>() : userIF
					.getUsersByGroupKey(company, group.getGroupKey()));
		}
		List<String> selectedGroupKeyList = new LinkedList<String>();
		if (defaultDocDelivery != null) {
			selectedGroupKeyList = CtuUtil.makeTokens(defaultDocDelivery.getUserGroupAccessList(), ",");
		}
		cont.put("isDocDeliveryHolder", true);
		cont.put("UserGroupList", userGroupList);
		cont.put("GroupKeyM2User", groupKeyM2User);
		cont.put("SelectedGroupKeyList", selectedGroupKeyList);
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));		
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap); 

		cont.put("obsRoot", obsRoot);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "doc_delivery_update_auth");
	}
}
