package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, com.fenmetia.tm.data.MarsModule> implements MarsIF
{
    final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private GenKey genKey;
    
    @Autowired
    private UserDaoIF userDaoIF;

    @Autowired
    private OrganizationIF organizationIF;

    private static class DocSubstitutionPlan
    {
        int docObjKey;
        String docName;
        String mode;
        JSONObject item;
        int processKey;
        int workflowStateKey;
        int rootObjKey;
        String summary;
        Issue issue;
        int workflowStateInstanceKey;
    }

    private JSONObject buildDocResult(DocSubstitutionPlan plan, int issueObjKey, String mode)
    {
        JSONObject result = new JSONObject();
        result.put("docObjKey", plan.docObjKey);
        result.put("documentName", plan.docName != null ? plan.docName : "");
        result.put("issueObjKey", issueObjKey);
        result.put("mode", mode);
        result.put("result", "OK");
        return result;
    }

    // Joins the localized validation messages; otherwise falls back to the exception message
    private String describeException(CtuResourceBundle rb, Exception ex)
    {
        if (ex instanceof ValidationException) {
            StringBuilder text = new StringBuilder();
            for (ValidationMessage message : ((ValidationException) ex).getMessages()) {
                if (!text.isEmpty()) {
                    text.append("; ");
                }
                String key = message.getMessage();
                try {
                    text.append(rb.getString(key));
                } catch (Exception ignore) {
                    text.append(key);
                }
            }
            if (!text.isEmpty()) {
                return text.toString();
            }
        }
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    @Override
    public Optional<IssueType> findProcessSubstitutionIssueType(int companyKey)
    {
        return MarsDao.findProcessSubstitutionIssueType(companyKey);
    }

    @Override
    public Optional<Issue> findIssueWithProcessInstance(int companyKey, int processInstanceKey)
    {
        if (processInstanceKey == 0) return Optional.empty();
        return MarsDao.findIssueWithProcessInstance(companyKey, processInstanceKey);

    }

    @Override
    public Optional<Issue> findLastExecutedProcessFromProcessSubstitution(int companyKey, int originatorKey, int taskObjectType, int processInstanceKey)
    {
        return MarsDao
                .findAllIssueWithOriginator(companyKey, originatorKey, taskObjectType)
                .stream()
                .filter(d -> d.getProcessInstanceKey() != processInstanceKey)
                .max(Comparator.comparing(Issue::getIssueObjKey));
    }

    @Override
    public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveIssueType, int wsaKey, int userKey)
    {
        return MarsDao.getLeaveRecordIssueOfYear(companyKey, year, leaveIssueType, wsaKey, userKey);
    }

    @Override
    public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveSettlementIssueType, String date, int wsaKey, int userKey)
    {
        return MarsDao.getLeaveRecordIssueInSettlement(companyKey, leaveSettlementIssueType, date, wsaKey, userKey);
    }

    @Override
    public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int wsaKey, int leaveType, String startDate, String endDate, int masterKey)
    {
        return MarsDao.isLeaveRecordIssueInSettlementHasOverInSettlement(companyKey, wsaKey, leaveType, startDate, endDate, masterKey);
    }

    @Override
    public JSONArray getIssueCounterSignObjects(Issue issue)
    {
        Set<Integer> alreadyAdded = new HashSet<>(taskFlowIF.getCounterSignToUserListByTypeAndObjKey(
                "I",
                issue.getIssueObjKey(),
                issue.getCompanyKey(),
                issue.getProcessKey(),
                issue.getProcessInstanceKey(),
                issue.getWorkflowStateKey(),
                issue.getWorkflowStateInstanceKey()));

        List<UserBrief> users = userIF.getUserBriefsByCompanyKey(issue.getCompanyKey()).stream()
                .filter((u) -> alreadyAdded.contains(u.getUserKey()))
                .sorted(userIF.getDefaultUserComparator())
                .collect(Collectors.toList());

        JSONArray output = new JSONArray();
        users.forEach(u -> output.put(OrgTreeNodeHelper.userToJSON(u)));
        return output;
    }

    protected List<UserBrief> getAdditionalSignatureUserList(int companyKey) {
       return userDaoIF.loadUserBriefsByCompanyKey(companyKey)
                       .stream()
                       .filter(u -> u.getUserType() == 1 || u.getUserType() == 2)
                       .filter(u -> u.getOrgType() == 0)
                       .filter(u -> !u.isSuspended() && !u.isArchived())
                       .sorted(userIF.getDefaultUserComparator())
                       .collect(Collectors.toList());
    }

    @Override
    public JSONObject getIssueAdditionalSignatureTreeSelection(Company company,
                                                               Project project,
                                                               Issue issue,
                                                               User currentUser,
                                                               boolean excludeTodoOwners) throws ServerException {
        JSONObject outputs = new JSONObject();

        JSONArray members = new JSONArray();
        for (ProjMember member : project.getProjTeam().getProjMembers()) {
            MemberProjRole role = member.getMemberProjRole();
            for (User u : member.getUsers()) {
                JSONObject m = new JSONObject();
                m.put("key", u.getUserKey());
                m.put("name", u.getUserName());
                m.put("id", u.getUserID());
                m.put("email", u.getActiveEmail());
                m.put("canAdmin", role.canAdmin());
                m.put("canManage", role.canManage());
                m.put("canWork", role.canWork());
                m.put("suspended", u.isSuspended());
                m.put("user_type", u.getUserType());
                members.put(m);
            }
        }
        outputs.put("members", members);
        List<UserBrief> allUsers = getAdditionalSignatureUserList(company.getCompanyKey());
        var users = OrgTreeNodeHelper.createUserAdjacencyList(allUsers);
        var departments = organizationIF.getDepartments(company.getCompanyKey());
        outputs.put("departments", OrgTreeNodeHelper.createOrgTree(departments, 0, users));

        JSONArray disable = new JSONArray();
        disable.put(OrgTreeNodeHelper.userToJSON(currentUser.toUserBrief()));
        if (excludeTodoOwners) {
            List<UserBrief> todoOwners = issue == null ? new ArrayList<>() :
                    taskFlowIF.getTodoOwnersByObjKey(issue.getCompanyKey(), issue.getIssueObjKey(), 10);

            todoOwners.forEach(u -> disable.put(OrgTreeNodeHelper.userToJSON(u)));
        }
        outputs.put("disable", disable);
        return outputs;
    }

    @Override
    public JSONArray getIssueAdditionalSignatureListSelection(Company company, Issue issue, User currentUser, boolean excludeToDoOwners) throws ServerException {
        Set<Integer> todoOwnerKeys = issue != null ?
                taskFlowIF.getTodoOwnersByObjKey(issue.getCompanyKey(), issue.getIssueObjKey(), 10)
                        .stream()
                        .map(UserBrief::getUserKey)
                        .collect(Collectors.toSet())
                : new HashSet<>();
        List<UserBrief> allUsers = getAdditionalSignatureUserList(company.getCompanyKey())
                .stream()
                .filter(u -> !excludeToDoOwners || !todoOwnerKeys.contains(u.getUserKey()))
                // Filter out the current user (fully disable)
                .filter(u -> u.getUserKey() != currentUser.getUserKey())
                .collect(Collectors.toList());

        var users = OrgTreeNodeHelper.createUserAdjacencyList(allUsers);
        JSONArray output = new JSONArray();
        allUsers.forEach(u -> output.put(OrgTreeNodeHelper.userToJSON(u)));

        var departments = organizationIF.getDepartments(company.getCompanyKey());
        return OrgTreeNodeHelper.createUserList(departments, 0, users);
    }


@Override
    public Map<String, Map<String, String>> getIssueProjectWorkSheetInfo(int companyKey, Set<Integer> issueObjKeys) {
        return MarsDao.getIssueProjectWorkSheetInfo(companyKey, issueObjKeys)
                .stream()
                .collect(Collectors.toMap(r -> r.get("issueObjKey"), r -> r, (a, b) -> a));
    }

    @Override
    public void updateMarsFieldPermission(int company_key, int issue_type_key, String jsonString) {
        /*
            selectCharacter: String
            addPermissionList: []
            editPermissionList:[]
            viewPermissionList[]
         */
        JSONObject jsonObj = new JSONObject(jsonString);
        String selectCharacter = jsonObj.getString("selectCharacter");
        JSONArray addPermissionList = jsonObj.getJSONArray("addPermissionList");
        JSONArray editPermissionList = jsonObj.getJSONArray("editPermissionList");
        JSONArray viewPermissionList = jsonObj.getJSONArray("viewPermissionList");

        if (selectCharacter.length() > 0) {
            deleteMarsPermissionByCompanyAndRole(company_key, issue_type_key, selectCharacter);

            // each entry is "attributeSet-refNo-permission"
            for (Object addPermission : addPermissionList) {
                String addPermissonStr = String.valueOf(addPermission);
                String[] addPermissAry = addPermissonStr.split("-");
                if (addPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(addPermissAry[1]), Integer.valueOf(addPermissAry[0]), "create", addPermissAry[2], selectCharacter);
                }
            }

            for (Object editPermission : editPermissionList) {
                String editPermissionStr = String.valueOf(editPermission);
                String[] editPermissAry = editPermissionStr.split("-");
                if (editPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(editPermissAry[1]), Integer.valueOf(editPermissAry[0]), "edit", editPermissAry[2], selectCharacter);
                }
            }

            for (Object viewPermission : viewPermissionList) {
                String viewPermissonStr = String.valueOf(viewPermission);
                String[] viewPermissAry = viewPermissonStr.split("-");
                if (viewPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(viewPermissAry[1]), Integer.valueOf(viewPermissAry[0]), "view", viewPermissAry[2], selectCharacter);
                }
            }
        }


    }

    @Override
    public void insertMarsPermission(int company_key, int issue_type_key, int ref_no, int attrSet, String action, String permission, String role) {
        MarsDao.insertMarsPermission(company_key, issue_type_key, ref_no, attrSet, action, permission, role);
    }

    @Override
    public List<MarsAttributePermission> getAllMarsPermissionByCompany(int company_key, int issue_type_key, String sqlAnd) {
        return MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, sqlAnd);
    }

    @Override
    public Map<String, Map<Integer, String>> getMarsBiaPermissionByRoleMapByAction(String role, String action, int company_key, int issue_type_key) {
        Map<String, Map<Integer, String>> result = new HashMap<>();
        result.put("create", getMarsBiaPermissionMapByRefNo(role, "create", action,  company_key, issue_type_key));
        result.put("edit", getMarsBiaPermissionMapByRefNo(role, "edit", action, company_key, issue_type_key));
        result.put("view", getMarsBiaPermissionMapByRefNo(role, "view", action, company_key, issue_type_key));
        return result;
    }

    @Override
    public Map<String, Map<Integer, String>> getMarsUdaPermissionByRoleMapByAction(String role, int company_key, int issue_type_key) {
        Map<String, Map<Integer, String>> result = new HashMap<>();
        result.put("create", getMarsUdaPermissionMapByRefNo("create", role, company_key, issue_type_key));
        result.put("edit", getMarsUdaPermissionMapByRefNo("edit", role, company_key, issue_type_key));
        result.put("view", getMarsUdaPermissionMapByRefNo("view", role, company_key, issue_type_key));
        return result;
    }

    @Override
    public String getMarsPermissionByRefNo(String projectStatus, String role, String action, int company_key, int issue_type_key, int attributeSet, int ref_no) {
        String permission = "";
        if (attributeSet == 1) {
            Map<Integer, String> biaMarsPermissionMapByRefNo = getMarsBiaPermissionMapByRefNo(projectStatus, action, role, company_key, issue_type_key);
            if (biaMarsPermissionMapByRefNo.containsKey(ref_no)) {
                return biaMarsPermissionMapByRefNo.get(ref_no);
            }
        } else if (attributeSet == 3) {
            Map<Integer, String> udaMarsPermissionMapByRefNo = getMarsUdaPermissionMapByRefNo(action, role, company_key, issue_type_key);
            if (udaMarsPermissionMapByRefNo.containsKey(ref_no)) {
                return udaMarsPermissionMapByRefNo.get(ref_no);
            }
        }

        return permission;
    }

    @Override
    public Map<Integer, String> getMarsBiaPermissionMapByRefNo(String projectStatus, String action, String role, int company_key, int issue_type_key) {
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();
        IssueType issueType = getIssueType(issue_type_key);

        String issueTypeProcessMode = "";
        if (issueType.isIssueProcessingModeStatus()) {
            issueTypeProcessMode = "S";
        } else if (issueType.isIssueProcessingModeProcess()) {
            issueTypeProcessMode = "P";
        }

        Map<Integer, String> marsAttributePermissionMap = marsAttributePermissionHelper.getDefaultMarsAttributePermissionForBia(projectStatus, action, role, issueTypeProcessMode);
        if (!role.equals("superUser")) {
            List<MarsAttributePermission> marsAttributePermissionList = MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, " AND attribute_set='1' AND role='" + role.replace("'", "''") + "' AND action='" + action.replace("'", "''") + "' ");
            for (MarsAttributePermission marsAttributePermission : marsAttributePermissionList) {
                marsAttributePermissionMap.put(marsAttributePermission.getAttributeRefNo(), marsAttributePermission.getPermission());
            }
        }
        return marsAttributePermissionMap;
    }

    @Override
    public Map<Integer, String> getMarsUdaPermissionMapByRefNo(String action, String role, int company_key, int issue_type_key) {
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();

        Map<Integer, String> marsAttributePermissionMap = new HashMap<>();

        try {
            Company company = companyIF.findCompany(company_key);
            MarsModule marsModule = loadMarsModule(company);
            List<CommonAttributeDef> marsAttributes = marsModule.getMarsAttributeByIssueTypeKey(issue_type_key).getAllAttributeOrder();

            List<Integer> udaList = new ArrayList<>();
            for (CommonAttributeDef field : marsAttributes) {
                if (field.getCategory() == 3) {
                    udaList.add(field.getRefNo());
                }
            }

            marsAttributePermissionMap = marsAttributePermissionHelper.getDefaultMarsAttributePermissionForUda(udaList, action, role);
            if (!role.equals("superUser")) {
                List<MarsAttributePermission> marsAttributePermissionList = MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, " AND attribute_set='3' AND role='" + role.replace("'", "''") + "' AND action='" + action.replace("'", "''") + "' ");
                for (MarsAttributePermission marsAttributePermission : marsAttributePermissionList) {
                    marsAttributePermissionMap.put(marsAttributePermission.getAttributeRefNo(), marsAttributePermission.getPermission());
                }
            }
        } catch (Exception e) {
            LOGGER.info("[fail] fail to get uda permission:" + e);
        }
        return marsAttributePermissionMap;
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRole(int company_key, int issue_type_key, String role) {
        MarsDao.deleteMarsPermissionByCompanyAndRole(company_key, issue_type_key, role);
    }
    
    @Override
    public void deleteMarsPermissionByCompanyAndRef(int company_key, int issue_type_key, int attributeSet, int daValueRefNo) {
        MarsDao.deleteMarsPermissionByCompanyAndRef(company_key, issue_type_key, attributeSet, daValueRefNo);
    }

    @Override
    public int genMultiLayerKey()
    {
        return genKey.genKey("multi_layer_key");
    }


    @Override
    @Transactional(rollbackFor = {Exception.class})
    public JSONObject moveMarsIssueTask(WebContext cont,
                                         FormSetting fs,
                                         int companyKey,
                                         int userKey,
                                         int projObjKey) throws Exception
    {
        return null;
    }

    @Override
    public List<Map<String, Object>> getMyTaskflowIssue(int company_key, int user_key) {
    	return MarsDao.getMyTaskflowIssue(company_key, user_key);
    }
}
