/*
 * Spring service that seeds default per-company Mars configuration and answers read queries, most
 * of which go straight to the injected MarsDaoIF. The seeding methods run fixed sequences of
 * inserts. An issue type is created first. Its BIA definitions and state definitions follow, each
 * keyed by the issue type key fetched at the start, so that key must be obtained before any
 * insert. The class also extends a timestamped cache manager keyed by Integer with MarsModule
 * values, and getMarsAdmin(company) supplies the module used by the user-limit migration and the
 * priority BIA check.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	/**
	 * Used only by tryCreateToDoIssueType, to log an already-present to-do type or a missing issue
	 * type group.
	 */
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	/**
	 * Field-injected DAO; nearly every public method here delegates to it, so it must be wired
	 * before any call.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;

	@Override
	@Transactional
	public void tryCreateProcessSubstitutionIssueType(int companyKey, CtuResourceBundle rb) {
		// This key becomes both the new issue type's key and its sequence number, and it ties the
		// BIA def and the three state defs to this type.
		int issueTypeKey = MarsDao.getIssueTypeMaxKey(companyKey);
		IssueType issueType = new IssueType();
		issueType.setCompanyKey(companyKey);
		issueType.setIssueTypeKey(issueTypeKey);
		// Name, description, remark and state names all come from the bundle, so the stored text
		// is in whatever language rb resolves to.
		issueType.setIssueTypeName(rb.getString("wm.label.default.process_substitution_issue_type_name_process_substitution"));
		issueType.setDescription(rb.getString("wm.label.default.process_substitution_issue_type_description"));
		issueType.setIssueTypeSeqNo(issueTypeKey);
		issueType.setIsArchivedFlag("N");
		issueType.setCanBeDeletedFlag("N");
		issueType.setProcessingMode("S");
		issueType.setActionProcessingMode("S");
		issueType.setIssueTypeCodingNo("");
		issueType.setRecordTimeSheet("N");
		// "Y" here and feature type "P" below are what separate this type from the to-do type,
		// which createCompanyToDoIssueType builds with "N" and "T".
		issueType.setProcessSubstitution("Y");
		issueType.setProperty("B");
		issueType.setFeatureType("P");
		MarsDao.createIssueType(issueType);

		String dpdRemarks = rb.getString("wm.label.default.process_substitution_dpd_remark");
		// The ref no returned by this insert is the input to the next call, so the two calls
		// cannot be reordered.
		int dpdRefNo = MarsBiaDefDao.createMarsDefaultBiaDefForSpecificParent(companyKey, issueTypeKey, dpdRemarks, 1);
		MarsBiaDefDao.setAutoCreateMarsActionForBiaDef(companyKey, dpdRefNo);

		// States are created in the order not started, in progress, completed; only the completed
		// state passes "Y" as its first flag.
		createIssueStateDef(companyKey, issueTypeKey, rb.getString("wm.label.default.process_substitution_state_def_name_not_started"), "", "N", "N");
		createIssueStateDef(companyKey, issueTypeKey, rb.getString("wm.label.default.process_substitution_state_def_name_in_progress"), "", "N", "N");
		createIssueStateDef(companyKey, issueTypeKey, rb.getString("wm.label.default.process_substitution_state_def_name_completed"), "", "Y", "N");
	}

	/**
	 * Unlike the process-substitution method, this one first looks for an existing to-do type, so
	 * a repeat call only logs at info level and writes nothing.
	 */
	@Override
	public void tryCreateToDoIssueType(int companyKey, CtuResourceBundle rb) {
		Optional<IssueType> todo = MarsDao.findToDoIssueType(companyKey);
		if (todo.isPresent()) {
			LOGGER.info("company {} already has a to do issue type", companyKey);
			return;
		}

		// need to write default issue type and bia setting.
		int issueTypeKey = this.getIssueTypeMaxKey();
		// This only builds the object; nothing is persisted until createIssueType on the next
		// line.
		IssueType issueType = this.createCompanyToDoIssueType(companyKey, issueTypeKey, rb);
		// step 1 and 2: create the issue type and its default bia defs.
		MarsDao.createIssueType(issueType);
		MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);

		// to set detailView into the created default BIA defs.
		// under the default general category key = 1.
		Set<Integer> twoColumnsLeftBiaRefNos = Set.of(6000, 6001, 6003,
		                                              6004, 6006, 6011, 6012,
		                                              6025, 6013, 6016, 6018
		);

		// Reloads the default BIA defs just created under category 1 and sets detail view on each
		// one. A ref no in the set gets "Y", anything else gets "N". For example, 6000 maps to "Y"
		// and 6005 maps to "N".
		List<MarsBiaDef> biaDefs = MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, issueTypeKey, 1);
		for (MarsBiaDef biaDef : biaDefs) {
			MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(),
					twoColumnsLeftBiaRefNos.contains(biaDef.getRefNo()) ? "Y" : "N");
		}
		// fixed sequence numbers for two of the default bia defs
		MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, 6018, 8);
		// These run after the detail-view loop and pin ref no 6018 to sequence 8 and 6006 to
		// sequence 17. Both ref nos are also in the two-column set.
		MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, 6006, 17);

		// step 3: creates the defaults.
		this.createIssueTypeDefault(issueType, rb);

		// getIssueStateMaxKey is called again for each of the three inserts instead of once. As in
		// the process-substitution flow, only the completed state gets "Y".
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_not_started"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_in_progress"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_completed"), "", "Y", "N");

		// The new type joins whichever group the DAO returns first. With no groups, the issue type
		// and its defs stay created and only a warning is logged.
		List<IssueTypeGroup> groupList = MarsDao.loadIssueTypesGroupByCompany(companyKey);
		if (!groupList.isEmpty()) {
			MarsDao.insertNewIssueTypeToGroup(companyKey, groupList.get(0).getIssueTypeGroupKey(), issueTypeKey);
		} else {
			LOGGER.warn("no issue type group found: {}", companyKey);
		}
	}

	/**
	 * Pure builder with no DAO access. It matches the process-substitution settings except for an
	 * empty description, process substitution "N" and feature type "T".
	 */
	public IssueType createCompanyToDoIssueType(int companyKey, int issueTypeKey, CtuResourceBundle rb) {
		IssueType issueType = new IssueType();
		issueType.setCompanyKey(companyKey);
		issueType.setIssueTypeKey(issueTypeKey);
		issueType.setIssueTypeName(rb.getString("wm.label.default.issue_type_name_to_do"));
		issueType.setDescription("");
		issueType.setIssueTypeSeqNo(issueTypeKey);
		issueType.setIsArchivedFlag("N");
		issueType.setCanBeDeletedFlag("N");
		issueType.setProcessingMode("S");
		issueType.setActionProcessingMode("S");
		issueType.setIssueTypeCodingNo("");
		issueType.setRecordTimeSheet("N");
		issueType.setProcessSubstitution("N");
		issueType.setProperty("B");
		issueType.setFeatureType("T");
		return issueType;
	}

	@Override
	@Transactional
	public void tryMigrateLegacyUserLimitSettingsToModules(Company company) {
		// One module instance is fetched and shared by every batch call below.
		MarsModule module = getMarsAdmin(company);

		// The two-argument overload runs first. Then the four position roles run with POSITIONS,
		// and LIGHT_USER runs last with ALL.
		createModuleUserBatch(company, module);

		// create user positions.
		List<Integer> userPositionRoles = List.of(
				RoleIntegerEnum.REVIEWER.value(),
				RoleIntegerEnum.COLLABORATOR.value(),
				RoleIntegerEnum.USER.value(),
				RoleIntegerEnum.USER_FINANCE.value()
		);

		for (var userPositionRole : userPositionRoles) {
			createModuleUserBatch(company, module, userPositionRole, UserLimitTypeEnum.POSITIONS);
		}

		// copy all user information to the module light user role
		createModuleUserBatch(company, module, RoleIntegerEnum.LIGHT_USER.value(), UserLimitTypeEnum.ALL);
	}

	@Override
	@Transactional
	public void createMarsDefaultIssuePriority(int companyKey, CtuResourceBundle rb) {
		// The key is fetched once and used for the single default priority; the second constructor
		// argument is 0, the same as for the classifications.
		int priorityKey = this.getIssuePriorityMaxKey(companyKey);

		// Default Priority
		String priorityName = rb.getString("wm.label.default.priority_name_normal");
		IssuePriority defPriority = new IssuePriority(companyKey, 0, priorityKey, priorityName, "");
		MarsDao.createIssuePriority(defPriority);
	}

	@Override
	@Transactional
	public void createMarsDefaultClassifications(int companyKey, CtuResourceBundle rb) {
		// The initial 0 is always overwritten. The key is looked up again before each of the three
		// inserts, so each classification uses the result of a fresh lookup.
		int classificationKey = 0;

		classificationKey = this.getClassificationMaxKey(companyKey);
		String classificationNameBug = rb.getString("wm.label.default.classification_name_bug");
		StatusClassification classBug = new StatusClassification(companyKey, 0, classificationKey, classificationNameBug, "");
		MarsDao.createClassification(classBug);

		classificationKey = this.getClassificationMaxKey(companyKey);
		String classificationNameEnq = rb.getString("wm.label.default.classification_name_enquiry");
		StatusClassification classEnq = new StatusClassification(companyKey, 0, classificationKey, classificationNameEnq, "");
		MarsDao.createClassification(classEnq);

		classificationKey = this.getClassificationMaxKey(companyKey);
		String classificationNameDef = rb.getString("wm.label.default.classification_no_def");
		StatusClassification defClass = new StatusClassification(companyKey, 0, classificationKey, classificationNameDef, "");
		MarsDao.createClassification(defClass);
	}

	@Override
	@Transactional
	public void enableProjMars(int companyKey, int projObjKey) {
		// Only ever writes "Y"; no method in this class sets the flag back.
		MarsDao.setProjMarsFlag(companyKey, projObjKey, "Y");
	}

	@Override
	@Transactional
	public void enableProjQualityIssue(int companyKey, int projObjKey) {
		MarsDao.setProjQualityIssueFlag(companyKey, projObjKey, "Y");
	}

	@Override
	public IssueType getIssueType(int issueTypeKey) {
		return MarsDao.loadIssueType(issueTypeKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey) {
		return MarsDao.loadIssueTypes(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey, Set<Integer> issueTypeKeys) {
		return MarsDao.loadIssueTypes(companyKey, issueTypeKeys);
	}

	@Override
	public List<IssueTypeTagFile> getProjIssueTypeTagFiles(int companyKey, int projObjKey) {
		return MarsDao.loadProjIssueTypeTagFiles(companyKey, projObjKey);
	}

	@Override
	public List<ProjIssueType> getProjIssueTypes(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		// The flag picks the DAO query: true uses the full query, while false uses the
		// WithoutProcessType variant. The same pattern repeats in the getters below.
		if (isTaskFlowEnabled) {
			return MarsDao.loadProjIssueTypes(companyKey, projObjKey);
		}

		return MarsDao.loadProjIssueTypesWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<ProjIssueType> getProjectIssueTypesContainArchived(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadProjIssueTypesContainArchived(companyKey, projObjKey);
		}

		return MarsDao.loadProjIssueTypesContainArchivedWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getUnarchivedProjIssueTypes(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadUnarchivedProjIssueTypes(companyKey, projObjKey);
		}

		return MarsDao.loadUnarchivedProjIssueTypesWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getUnarchivedProjIssueTypesWithProcessType(int companyKey, int projObjKey) {
		return MarsDao.loadUnarchivedProjIssueTypesWithProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadIssueTypes(companyKey);
		}

		return MarsDao.loadIssueTypesWithoutProcessType(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypesContainArchived(int companyKey) {
		return MarsDao.loadIssueTypesContainArchived(companyKey);
	}

	@Override
	public List<IssueType> getArchivedIssueTypes(int companyKey) {
		return MarsDao.loadArchivedIssueTypes(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypesWithConditions(int companyKey, Boolean isArchived, String processingMode) {
		return MarsDao.loadIssueTypesWithConditions(companyKey, isArchived, processingMode);
	}

	@Override
	public IssuePriority getIssuePriority(int issuePriorityKey) {
		return MarsDao.loadIssuePriority(issuePriorityKey);
	}

	@Override
	public List<IssuePriority> getIssuePriorities(int companyKey) {
		return MarsDao.loadIssuePriorities(companyKey);
	}

	@Override
	public List<IssuePriority> getIssuePriorities(int companyKey, int issueTypeKey) {
		// A zero or negative type key returns a new empty mutable list without touching the DAO.
		if (issueTypeKey <= 0) {
			return new ArrayList<>();
		}

		return MarsDao.loadIssuePriorities(companyKey, issueTypeKey);
	}

	@Override
	public List<IssuePriority> getIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey) {
		// Unlike the method above, there is no guard on issueTypeKey here, so every value reaches
		// the DAO.
		return MarsDao.loadIssuePrioritiesIncludeArchived(companyKey, issueTypeKey);
	}

	@Override
	public boolean isUrgentPriority(int companyKey, int issueTypeKey, int priorityKey) throws ServerException {
		if (!isUrgentPriorityApplicable(issueTypeKey)) {
			return false;
		}

		// A priority is urgent only when it is applicable, positive and equal to the type's max
		// key. With a max of 5, key 5 gives true and key 3 gives false. With key 0 and a max of 0,
		// the result is still false.
		return priorityKey > 0 && priorityKey == getMaxPriorityKey(companyKey, issueTypeKey);
	}

	@Override
	public boolean isUrgentPriorityApplicable(int issueTypeKey) {
		// Loads through the DAO on every call; a null result is handled by the rule in the comment
		// below.
		IssueType issueType = getIssueType(issueTypeKey);
		// an unknown issue type counts as applicable, otherwise it must not use status processing mode
		return issueType == null || !issueType.isIssueProcessingModeStatus();
	}

	@Override
	public int getMaxPriorityKey(int companyKey, int issueTypeKey) {
		return MarsDao.loadMaxPriorityKey(companyKey, issueTypeKey);
	}

	@Override
	public boolean isPriorityBiaActivated(Company company, int issueTypeKey) throws ServerException {
		// A non-positive type key returns false before the module is fetched.
		if (issueTypeKey <= 0) {
			return false;
		}

		MarsModule marsModule = getMarsAdmin(company);
		var detailBiaOrder = marsModule.getMarsBia().getDetailBiaOrder(issueTypeKey);

		// The result is true only when the type's detail BIA order contains an entry with BIA ref
		// no 6005.
		return detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6005);
	}

	@Override
	@Transactional
	public void updateIssuePriority(int priorityKey, String summary, String description) {
		MarsDao.updateIssuePriority(priorityKey, summary, description);
	}

	@Override
	@Transactional
	public void setAssignedOwnerSendMail(Company company, boolean notifyIssueOwner, boolean pushNotifyIssueOwner, int issueTypeKey) throws ServerException {
		// Only the company key is read from company; both notification flags and the type key are
		// passed through unchanged.
		MarsDao.setAssignedOwnerSendMail(company.getCompanyKey(), notifyIssueOwner, pushNotifyIssueOwner, issueTypeKey);
	}
}
