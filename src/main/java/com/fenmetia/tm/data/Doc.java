package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.server.AuthorizationUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.TaskFlowIF;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * One document row (tm_doc with its state, process, user and policy columns) as DocDao's
 * generateDocSQL selects it. Like TaskBase, the ResultSet constructor fills the fields and then
 * builds the uda and sda slots and the access map once; setters do not rebuild them.
 * The file columns are packed in app_short_data as "deleted flag;mime type;file name;encoding",
 * the layout encodeFileInfo writes.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class Doc implements UdaEnabled, ParentArchiveEnabled, Authorization, LuceneSubject, Comparable<Doc>
{
	@Autowired
	private transient TaskFlowIF taskFlowIF;

	@Autowired
	private transient FolderIF folderIF;

	@Autowired
	private transient DocDaoIF docDao;

	@Autowired
	private transient TaskDaoIF taskDao;

	@Autowired
	private transient ModLogDaoIF modLogDao;

	@Autowired
	private transient CompanyIF companyIF;

	@Autowired
	private transient ProjectIF projectIF;

	// ---- columns, in the order of DocDao's select list ----
	private int companyKey;
	private int docObjKey;
	private int rootObjKey;
	private int parentObjKey;
	private int parentObjType;
	private int folderObjKey;
	private String docServerId;
	private String docServerName;
	private int stateKey;
	private String stateName;
	private int permission;
	private int processKey;
	private String processID;
	private String processName;
	private int processInstanceKey;
	private int stateInstanceKey;
	private Timestamp deadline;
	private String nextInCharge;
	private int docType;
	private int seqNo;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private int size;
	private String isArchivedFlag;
	private String docSummary;
	private String appLongData;
	private String appShortData;
	private int deletedBy;
	private String deletedByID;
	private String deletedByName;
	private Timestamp deletedAt;
	private String verifiedAt;
	private String isSubdocFlag;
	private String writeLockFlag;
	private int writeLockedBy;
	private String isFrozenFlag;
	private int projStatus;
	private String projIsFinishedStateFlag;
	private String projIsRejectedStateFlag;
	private String knowledgeTypes;
	private String isRequiredFlag;
	private int toBeFilled;
	private String serialNumber;
	private String accessList;
	private String userGroupAccessList;
	private String subTeamAccessList;
	private String orgAccessList;
	private String uploadedFlag;
	private int docVersionDefKey;
	private String currVersion;
	private String prevVersion;
	private String docSecurityEnabledFlag;
	private String convertToPDFFlag;
	private int convertToPDFSize;
	private int confidentialityKey;
	private String isMultiDecisionFlag;
	private String sda0;
	private String sda1;
	private String sda2;
	private String sda3;
	private String sda4;
	private String sda5;
	private String sda6;
	private String sda7;
	private String sda8;
	private String sda9;
	private String sda10;
	private String sda11;
	private String sda12;
	private String sda13;
	private String sda14;
	private String sda15;
	private String sda16;
	private String sda17;
	private String sda18;
	private String sda19;
	private String uda0;
	private String uda1;
	private String uda2;
	private String uda3;
	private String uda4;
	private String uda5;
	private String uda6;
	private String uda7;
	private String uda8;
	private String uda9;
	private String uda10;
	private String uda11;
	private String uda12;
	private String uda13;
	private String uda14;
	private String uda15;
	private String uda16;
	private String uda17;
	private String uda18;
	private String uda19;
	private String uda60;
	private String uda61;
	private String uda62;
	private String uda63;
	private String uda64;
	private String uda65;
	private String uda66;
	private String uda67;
	private String uda68;
	private String uda69;
	private String uda70;
	private String uda71;
	private String uda72;
	private String uda73;
	private String uda74;
	private String uda75;
	private String uda76;
	private String uda77;
	private String uda78;
	private String uda79;
	private int docSecurityPolicyKey;
	private String docSecurityPolicyName;
	private int author;
	private String authorID;
	private String authorName;
	private String note;
	private String restrictActualDate;
	private String photoDate;
	private String photoLocation;
	private String isAppliedSignatureFlag;

	private String[] _udaArray = new String[40];
	private String[] _sdaArray = new String[20];
	private HashMap<String, String> _accessMap = new HashMap<>();
	private boolean _allowAll = false;
	private String isParentArchivedFlag = "N";
	/** Text for the full-text index beside the file content; set by whoever builds the index. */
	private String luceneAttributeData;
	/** The description the full-text index takes instead of app_long_data, when set. */
	private String luceneDesc;
	/** Modification log rows: the doc's own (mod_log) until a view attaches others for display. */
	private List<ModLog> modLog;
	private List<DocVersionHistory> versionHistory = new ArrayList<>();

	/** An empty doc, for callers that fill only what they show (e.g. an entry of an upload list). */
	public Doc() {
	}

	/**
	 * Reads columns 1 through 129 by position (several user columns share a name), so the select
	 * list of DocDao.generateDocSQL() must keep exactly this order.
	 */
	public Doc(ResultSet rs) throws SQLException {
		CtuResultSetAdapter rsAdapter = new CtuResultSetAdapter(rs);
		this.companyKey = rsAdapter.getInt(1);
		this.docObjKey = rsAdapter.getInt(2);
		this.rootObjKey = rsAdapter.getInt(3);
		this.parentObjKey = rsAdapter.getInt(4);
		this.parentObjType = rsAdapter.getInt(5);
		this.folderObjKey = rsAdapter.getInt(6);
		this.docServerId = rsAdapter.getString(7);
		this.docServerName = rsAdapter.getString(8);
		this.stateKey = rsAdapter.getInt(9);
		this.stateName = rsAdapter.getString(10);
		this.permission = rsAdapter.getInt(11);
		this.processKey = rsAdapter.getInt(12);
		this.processID = rsAdapter.getString(13);
		this.processName = rsAdapter.getString(14);
		this.processInstanceKey = rsAdapter.getInt(15);
		this.stateInstanceKey = rsAdapter.getInt(16);
		this.deadline = rsAdapter.getTimestamp(17);
		this.nextInCharge = rsAdapter.getString(18);
		this.docType = rsAdapter.getInt(19);
		this.seqNo = rsAdapter.getInt(20);
		this.createdAt = rsAdapter.getTimestamp(21);
		this.lastModifiedAt = rsAdapter.getTimestamp(22);
		this.createdBy = rsAdapter.getInt(23);
		this.createdByID = rsAdapter.getString(24);
		this.createdByName = rsAdapter.getString(25);
		this.size = rsAdapter.getInt(26);
		this.isArchivedFlag = rsAdapter.getString(27);
		this.docSummary = rsAdapter.getString(28);
		this.appLongData = rsAdapter.getString(29);
		this.appShortData = rsAdapter.getString(30);
		this.deletedBy = rsAdapter.getInt(31);
		this.deletedByID = rsAdapter.getString(32);
		this.deletedByName = rsAdapter.getString(33);
		this.deletedAt = rsAdapter.getTimestamp(34);
		this.verifiedAt = rsAdapter.getString(35);
		this.isSubdocFlag = rsAdapter.getString(36);
		this.writeLockFlag = rsAdapter.getString(37);
		this.writeLockedBy = rsAdapter.getInt(38);
		this.isFrozenFlag = rsAdapter.getString(39);
		this.projStatus = rsAdapter.getInt(40);
		this.projIsFinishedStateFlag = rsAdapter.getString(41);
		this.projIsRejectedStateFlag = rsAdapter.getString(42);
		this.knowledgeTypes = rsAdapter.getString(43);
		this.isRequiredFlag = rsAdapter.getString(44);
		this.toBeFilled = rsAdapter.getInt(45);
		this.serialNumber = rsAdapter.getString(46);
		this.accessList = rsAdapter.getString(47);
		this.userGroupAccessList = rsAdapter.getString(48);
		this.subTeamAccessList = rsAdapter.getString(49);
		this.orgAccessList = rsAdapter.getString(50);
		this.uploadedFlag = rsAdapter.getString(51);
		this.docVersionDefKey = rsAdapter.getInt(52);
		this.currVersion = rsAdapter.getString(53);
		this.prevVersion = rsAdapter.getString(54);
		this.docSecurityEnabledFlag = rsAdapter.getString(55);
		this.convertToPDFFlag = rsAdapter.getString(56);
		this.convertToPDFSize = rsAdapter.getInt(57);
		this.confidentialityKey = rsAdapter.getInt(58);
		this.isMultiDecisionFlag = rsAdapter.getString(59);
		this.sda0 = rsAdapter.getString(60);
		this.sda1 = rsAdapter.getString(61);
		this.sda2 = rsAdapter.getString(62);
		this.sda3 = rsAdapter.getString(63);
		this.sda4 = rsAdapter.getString(64);
		this.sda5 = rsAdapter.getString(65);
		this.sda6 = rsAdapter.getString(66);
		this.sda7 = rsAdapter.getString(67);
		this.sda8 = rsAdapter.getString(68);
		this.sda9 = rsAdapter.getString(69);
		this.sda10 = rsAdapter.getString(70);
		this.sda11 = rsAdapter.getString(71);
		this.sda12 = rsAdapter.getString(72);
		this.sda13 = rsAdapter.getString(73);
		this.sda14 = rsAdapter.getString(74);
		this.sda15 = rsAdapter.getString(75);
		this.sda16 = rsAdapter.getString(76);
		this.sda17 = rsAdapter.getString(77);
		this.sda18 = rsAdapter.getString(78);
		this.sda19 = rsAdapter.getString(79);
		this.uda0 = rsAdapter.getString(80);
		this.uda1 = rsAdapter.getString(81);
		this.uda2 = rsAdapter.getString(82);
		this.uda3 = rsAdapter.getString(83);
		this.uda4 = rsAdapter.getString(84);
		this.uda5 = rsAdapter.getString(85);
		this.uda6 = rsAdapter.getString(86);
		this.uda7 = rsAdapter.getString(87);
		this.uda8 = rsAdapter.getString(88);
		this.uda9 = rsAdapter.getString(89);
		this.uda10 = rsAdapter.getString(90);
		this.uda11 = rsAdapter.getString(91);
		this.uda12 = rsAdapter.getString(92);
		this.uda13 = rsAdapter.getString(93);
		this.uda14 = rsAdapter.getString(94);
		this.uda15 = rsAdapter.getString(95);
		this.uda16 = rsAdapter.getString(96);
		this.uda17 = rsAdapter.getString(97);
		this.uda18 = rsAdapter.getString(98);
		this.uda19 = rsAdapter.getString(99);
		this.uda60 = rsAdapter.getString(100);
		this.uda61 = rsAdapter.getString(101);
		this.uda62 = rsAdapter.getString(102);
		this.uda63 = rsAdapter.getString(103);
		this.uda64 = rsAdapter.getString(104);
		this.uda65 = rsAdapter.getString(105);
		this.uda66 = rsAdapter.getString(106);
		this.uda67 = rsAdapter.getString(107);
		this.uda68 = rsAdapter.getString(108);
		this.uda69 = rsAdapter.getString(109);
		this.uda70 = rsAdapter.getString(110);
		this.uda71 = rsAdapter.getString(111);
		this.uda72 = rsAdapter.getString(112);
		this.uda73 = rsAdapter.getString(113);
		this.uda74 = rsAdapter.getString(114);
		this.uda75 = rsAdapter.getString(115);
		this.uda76 = rsAdapter.getString(116);
		this.uda77 = rsAdapter.getString(117);
		this.uda78 = rsAdapter.getString(118);
		this.uda79 = rsAdapter.getString(119);
		this.docSecurityPolicyKey = rsAdapter.getInt(120);
		this.docSecurityPolicyName = rsAdapter.getString(121);
		this.author = rsAdapter.getInt(122);
		this.authorID = rsAdapter.getString(123);
		this.authorName = rsAdapter.getString(124);
		this.note = rsAdapter.getString(125);
		this.restrictActualDate = rsAdapter.getString(126);
		this.photoDate = rsAdapter.getString(127);
		this.photoLocation = rsAdapter.getString(128);
		this.isAppliedSignatureFlag = rsAdapter.getString(129);
		init();
	}

	private void init() {
		String[] udas = { uda0, uda1, uda2, uda3, uda4, uda5, uda6, uda7, uda8, uda9, uda10, uda11, uda12, uda13, uda14,
				uda15, uda16, uda17, uda18, uda19, uda60, uda61, uda62, uda63, uda64, uda65, uda66, uda67, uda68, uda69, uda70,
				uda71, uda72, uda73, uda74, uda75, uda76, uda77, uda78, uda79 };
		this._udaArray = udas;
		String[] sdas = { sda0, sda1, sda2, sda3, sda4, sda5, sda6, sda7, sda8, sda9, sda10, sda11, sda12, sda13, sda14,
				sda15, sda16, sda17, sda18, sda19 };
		this._sdaArray = sdas;
		initAccess();
	}

	/**
	 * Same keys as TaskBase: plain user IDs, and "G#", "S#" and "O#" before group, subteam and org
	 * tokens. An access list of exactly "*" opens the doc to everyone.
	 */
	private void initAccess() {
		if (this.accessList != null) {
			if (this.accessList.equals("*")) {
				this._allowAll = true;
				return;
			}
			putTokens(this.accessList, "");
		}
		putTokens(this.userGroupAccessList, "G#");
		putTokens(this.subTeamAccessList, "S#");
		putTokens(this.orgAccessList, "O#");
	}

	private void putTokens(String list, String prefix) {
		if (list == null) {
			return;
		}
		StringTokenizer tokens = new StringTokenizer(list, ",");
		while (tokens.hasMoreTokens()) {
			String token = prefix + tokens.nextToken().trim();
			this._accessMap.put(token, token);
		}
	}

	private boolean containsToken(String list, String prefix) {
		if (list == null) {
			return false;
		}
		StringTokenizer tokens = new StringTokenizer(list, ",");
		while (tokens.hasMoreTokens()) {
			if (this._accessMap.containsKey(prefix + tokens.nextToken().trim())) {
				return true;
			}
		}
		return false;
	}

	/** Open to all, the creator, then the user ID, its groups, its subteams and its organization. */
	@Override
	public boolean inAccessList(User user) {
		if (this._allowAll || user.getUserKey() == this.createdBy) {
			return true;
		}
		if (this._accessMap.containsKey(user.getUserID()) || this._accessMap.containsKey("O#" + user.getOrgKey())) {
			return true;
		}
		return containsToken(user.getUserGroups(), "G#") || containsToken(user.getProjSubteams(), "S#");
	}

	// ---- next in charge ----
	/**
	 * Matches userID inside parentheses, as TaskBase does; an entry marked done with "*" counts
	 * only when containsDone is true.
	 */
	public boolean isAppointedTo(String userID, boolean containsDone) {
		if (this.nextInCharge == null) {
			return false;
		}
		if (containsDone) {
			return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
		}
		return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
	}

	public boolean isAppointedTo(String userID) {
		return isAppointedTo(userID, false);
	}

	// ---- state permissions ----
	/**
	 * The state's permission holds four groups of four bits (AppConstants.OTHERS_*,
	 * DOCUMENT_OWNER_*, PROJECT_MANAGER_*, AUTHOR_*; the author being the user in charge), each
	 * with other action, download, upload and modify attribute from the low bit up. A permission
	 * of 0 means no state restricts the doc. As in AuthorizationUtil.canLockDoc, a user with none
	 * of the three roles falls back to the others' group; a user with a role gets that role's bits.
	 */
	private boolean isPermittedByState(User user, boolean canManage, int othersBit) {
		if (this.permission == 0 || user.isSuperUser()) {
			return true;
		}
		boolean isAuthor = isAppointedTo(user.getUserID());
		boolean isOwner = user.getUserKey() == this.createdBy;
		if (!canManage && !isOwner && !isAuthor) {
			return hasBit(othersBit);
		}
		return (canManage && hasBit(othersBit + AppConstants.PROJECT_MANAGER_OTHER_ACTION))
				|| (isOwner && hasBit(othersBit + AppConstants.DOCUMENT_OWNER_OTHER_ACTION))
				|| (isAuthor && hasBit(othersBit + AppConstants.AUTHOR_OTHER_ACTION));
	}

	private boolean hasBit(int bit) {
		return (this.permission & (1 << bit)) != 0;
	}

	/** Managers, cross-project doc holders and project workers with access reach the doc. */
	private boolean canReach(User user, boolean canManage, boolean canWork, boolean isDocHolder) {
		if (user.isSuperUser() || canManage || isDocHolder) {
			return true;
		}
		return canWork && inAccessList(user);
	}

	/**
	 * Changes need doc-center access for the user's class, an unarchived and unfrozen doc, a
	 * running project (managers excepted), no lock by another user and the reach above.
	 */
	private boolean canChange(User user, boolean canManage, boolean canWork, boolean docCenterAccess, boolean isDocHolder) {
		if (!docCenterAccess || isArchived() || isFrozen()) {
			return false;
		}
		if (!canManage && ("Y".equals(this.projIsFinishedStateFlag) || "Y".equals(this.projIsRejectedStateFlag))) {
			return false;
		}
		if (isLocked() && this.writeLockedBy != user.getUserKey() && !canManage) {
			return false;
		}
		return canReach(user, canManage, canWork, isDocHolder);
	}

	/** Attributes may be modified (state bit "modify attribute"). */
	public boolean canBeEditedBy(User user, boolean canManage, boolean canWork, boolean docCenterAccess, boolean isDocHolder) {
		return canChange(user, canManage, canWork, docCenterAccess, isDocHolder)
				&& isPermittedByState(user, canManage, AppConstants.OTHERS_MODIFY_ATTRIBUTE);
	}

	/** A new file may be uploaded (state bit "upload file"). */
	public boolean canBeUpdatedBy(User user, boolean canManage, boolean canWork, boolean docCenterAccess, boolean isDocHolder) {
		return canChange(user, canManage, canWork, docCenterAccess, isDocHolder)
				&& isPermittedByState(user, canManage, AppConstants.OTHERS_UPLOAD_FILE);
	}

	/** The file may be downloaded (state bit "download file"); a deleted file never. */
	public boolean canBeDownloadedBy(User user, boolean canManage, boolean canWork, boolean isDocHolder) {
		return !isFileDeleted() && canReach(user, canManage, canWork, isDocHolder)
				&& isPermittedByState(user, canManage, AppConstants.OTHERS_DOWNLOAD_FILE);
	}

	/** Other actions such as move or archive (state bit "other action"). */
	public boolean canBeDoneOtherThingsBy(User user, boolean canManage, boolean canWork, boolean isDocHolder) {
		return canReach(user, canManage, canWork, isDocHolder)
				&& isPermittedByState(user, canManage, AppConstants.OTHERS_OTHER_ACTION);
	}

	/**
	 * Without a running process (no state, or a finished or rejected one) whoever may edit the doc
	 * may start one; a running process is driven by the users in charge and by managers.
	 */
	public boolean canExecuteProcess(User user, StateInstance state, boolean canManage, boolean canWork, boolean docCenterAccess, boolean isDocHolder) {
		if (state == null || state.isFinishedState() || state.isRejectedState()) {
			return canBeEditedBy(user, canManage, canWork, docCenterAccess, isDocHolder);
		}
		return docCenterAccess && (canManage || isAppointedTo(user.getUserID(), true));
	}

	/**
	 * A folder marked "only show docs after process" hides its docs from preview and download
	 * until their process has finished; the creator still sees his own. A doc outside a folder
	 * (folder 0) is not hidden; folder or state that cannot be loaded count as hidden.
	 */
	public boolean canPreviewAndDownloadDocInFolder(int companyKey, int userKey) {
		if (this.folderObjKey == 0) {
			return true;
		}
		Folder folder;
		try {
			folder = this.folderIF.getFolder(companyKey, this.rootObjKey, this.folderObjKey);
		} catch (Exception e) {
			return false;
		}
		if (folder == null || !folder.isOnlyShowDocAfterProcess() || userKey == this.createdBy) {
			return true;
		}
		if (this.stateInstanceKey <= 0) {
			return false;
		}
		try {
			StateInstance state = this.taskFlowIF.loadStateInstance(companyKey, this.stateInstanceKey);
			return state != null && state.isFinishedState();
		} catch (Exception e) {
			return false;
		}
	}

	// ---- Authorization ----
	@Override
	public boolean canLock(User user, ProjTeam projTeam) {
		return AuthorizationUtil.canLock(this, user, projTeam);
	}

	@Override
	public boolean canUnlock(User user, ProjTeam projTeam) {
		return AuthorizationUtil.canUnlock(this, user, projTeam);
	}

	@Override
	public boolean canEdit(User user, ProjTeam projTeam) {
		return AuthorizationUtil.canEdit(this, user, projTeam);
	}

	// ---- flags ----
	public boolean isArchived() {
		return "Y".equals(this.isArchivedFlag) || isParentArchived();
	}

	@Override
	public void setIsParentArchivedFlag(String isParentArchivedFlag) {
		this.isParentArchivedFlag = isParentArchivedFlag;
	}

	@Override
	public boolean isParentArchived() {
		return "Y".equals(this.isParentArchivedFlag);
	}

	public boolean isSubdoc() {
		return "Y".equals(this.isSubdocFlag);
	}

	public boolean isLocked() {
		return "Y".equals(this.writeLockFlag);
	}

	public boolean isFrozen() {
		return "Y".equals(this.isFrozenFlag);
	}

	public boolean isRequired() {
		return "Y".equals(this.isRequiredFlag);
	}

	public boolean isRequiredFile() {
		return this.docType == AppConstants.DOC_TYPE_REQUIRED_FILE;
	}

	/** A required file whose file is still to be filled in. */
	public boolean isUnfinished() {
		return this.toBeFilled == 1;
	}

	public boolean isUploaded() {
		return "Y".equals(this.uploadedFlag);
	}

	public boolean isFolder() {
		return this.docType == AppConstants.DOC_TYPE_FOLDER;
	}

	/** True when a required doc-level sda or uda of the doc's project is empty in this doc. */
	public boolean hasInvalidSdaOrUda() throws ServerException {
		Project project = this.projectIF.getProject(this.companyIF.findCompany(this.companyKey), this.rootObjKey);
		for (SdaDef sda : project.getProjSda().getSdaOrder(AppConstants.DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA)) {
			String value = getSdaValue(sda.getRefNo());
			if (sda.isRequired() && (value == null || value.isEmpty())) {
				return true;
			}
		}
		for (UdaDef uda : project.getProjUda().getUdaOrderByUdaSet(AppConstants.DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA)) {
			String value = getUdaValue(uda.getRefNo());
			if (uda.isRequired() && (value == null || value.isEmpty())) {
				return true;
			}
		}
		return false;
	}

	/** The docs placed directly under this doc. */
	public List<Doc> getChildren() {
		return this.docDao.loadDocsByParentKey(this.companyKey, this.docObjKey, null);
	}

	/**
	 * The status the doc list filters on: 4 for co-docs and their sub co-docs, 2 for subdocs, 1
	 * for the other (primary) docs.
	 */
	public int getStatus() {
		if (this.docType == AppConstants.DOC_TYPE_CODOC || this.docType == AppConstants.DOC_TYPE_SUBCODOC) {
			return 4;
		}
		return isSubdoc() ? 2 : 1;
	}

	/** True when the doc lives on a distributed doc server other than the user's. */
	public boolean isExternalDoc(String docServerId) {
		return this.docServerId != null && !this.docServerId.isEmpty() && !this.docServerId.equals(docServerId);
	}

	/** The project key; docs keep it in root_obj_key. */
	@Override
	public int getProjObjKey() {
		return this.rootObjKey;
	}

	/** The WBS item (project, topic or task) the doc hangs under. */
	public int getDocWBSParentObjKey() {
		return this.parentObjKey;
	}

	/** The doc category: the uda set of the parent task, or 0 when the parent is no task. */
	public int getDocParentUdaSet() {
		if (this.parentObjType != AppConstants.OBJ_TYPE_TASK) {
			return 0;
		}
		return this.taskDao.loadTask(this.parentObjKey, this.companyKey).getUdaSet();
	}

	// ---- file info in app_short_data ----
	/** Packs the file columns as "deleted flag;mime type;file name;encoding". */
	public static String encodeFileInfo(boolean isFileDeleted, String fileType, String originalFileName, String encoding) {
		return (isFileDeleted ? "Y" : "N") + ";" + fileType + ";" + originalFileName + ";" + encoding;
	}

	/** The i-th field of app_short_data, or null when the doc has none. */
	private String fileInfo(int index) {
		if (this.appShortData == null) {
			return null;
		}
		String[] parts = this.appShortData.split(";", 3);
		if (index < 2 || parts.length < 3) {
			return index < parts.length ? parts[index] : null;
		}
		// the file name may itself hold ';', so the encoding is whatever follows the last one
		int last = parts[2].lastIndexOf(';');
		if (last < 0) {
			return index == 2 ? parts[2] : null;
		}
		return index == 2 ? parts[2].substring(0, last) : parts[2].substring(last + 1);
	}

	public boolean isFileDeleted() {
		return "Y".equals(fileInfo(0));
	}

	/** The mime type. */
	public String getFileType() {
		return fileInfo(1);
	}

	public String getOriginalFileName() {
		return fileInfo(2);
	}

	public String getFileEncoding() {
		return fileInfo(3);
	}

	/** The file name's extension without the dot, "" when it has none. */
	public String getFileExtension() {
		String name = getOriginalFileName();
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public void setLuceneAttributeData(String luceneAttributeData) {
		this.luceneAttributeData = luceneAttributeData;
	}

	/** The text indexed beside the file content; "" when none was set. */
	public String getSearchIndexData() {
		return this.luceneAttributeData == null ? "" : this.luceneAttributeData;
	}

	public void setLuceneDesc(String luceneDesc) {
		this.luceneDesc = luceneDesc;
	}

	// ---- LuceneSubject ----
	@Override
	public int getObjKey() {
		return this.docObjKey;
	}

	/** Doc udas all belong to the doc-level uda set. */
	@Override
	public int getUdaSet() {
		return AppConstants.DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA;
	}

	@Override
	public String getSummary() {
		return this.docSummary;
	}

	@Override
	public String getDescription() {
		return this.luceneDesc != null ? this.luceneDesc : this.appLongData;
	}

	@Override
	public boolean descIsHTML() {
		return false;
	}

	@Override
	public String getAttributeData() {
		return getSearchIndexData();
	}

	/** Category 1 reads a bia, 2 an sda and 3 a uda, as in TopicBase; any other gives "". */
	public String getAttributeValue(int category, int refNo) {
		switch (category) {
		case 1:
			return getBiaValue(refNo);
		case 2:
			return getSdaValue(refNo);
		case 3:
			return getUdaValue(refNo);
		default:
			return "";
		}
	}

	/** Puts the editable columns under their column names, ints as decimal text. */
	public void toFormSetting(FormSetting fs) {
		fs.put("doc_type", "" + this.docType);
		fs.put("doc_summary", this.docSummary);
		fs.put("app_long_data", this.appLongData);
		fs.put("serial_number", this.serialNumber);
		fs.put("knowledges", this.knowledgeTypes);
		fs.put("is_required_flag", this.isRequiredFlag);
		fs.put("curr_version", this.currVersion);
		fs.put("folder_obj_key", "" + this.folderObjKey);
		fs.put("process_key", "" + this.processKey);
		fs.put("state_key", "" + this.stateKey);
		fs.put("state_instance_key", "" + this.stateInstanceKey);
		fs.put("is_multi_decision_flag", this.isMultiDecisionFlag);
		fs.put("doc_security_enabled_flag", this.docSecurityEnabledFlag);
		fs.put("policy_key", "" + this.docSecurityPolicyKey);
		fs.put("access_list", this.accessList);
		fs.put("user_group_access_list", this.userGroupAccessList);
		fs.put("subteam_access_list", this.subTeamAccessList);
		fs.put("org_access_list", this.orgAccessList);
		fs.put("note", this.note);
		fs.put("restrict_actual_date", this.restrictActualDate);
		fs.put("photo_date", this.photoDate);
		fs.put("photo_location", this.photoLocation);
		for (int i = 0; i < this._sdaArray.length; i++) {
			fs.put("sda" + i, this._sdaArray[i]);
		}
		for (int i = 0; i < this._udaArray.length; i++) {
			fs.put("uda" + (i < 20 ? i : i + 40), this._udaArray[i]);
		}
	}

	public List<ModLog> getModLog() {
		if (this.modLog == null) {
			this.modLog = this.modLogDao.loadModLogsByObjKey(this.docObjKey);
		}
		return this.modLog;
	}

	public void setModLog(List<ModLog> modLog) {
		this.modLog = modLog;
	}

	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	// ---- uda / sda / bia ----
	private static int udaSlot(int udaRefNo) {
		return udaRefNo < 20 ? udaRefNo : udaRefNo - 40;
	}

	/** Doc udas use ref numbers 0-19 and 60-79 like tasks; any other number gives null. */
	@Override
	public String getUdaValue(int udaRefNo) {
		if (ProjUda.isTaskUDA(udaRefNo)) {
			return this._udaArray[udaSlot(udaRefNo)];
		}
		return null;
	}

	@Override
	public String getSdaValue(int sdaRefNo) {
		if (sdaRefNo >= 0 && sdaRefNo < this._sdaArray.length) {
			return this._sdaArray[sdaRefNo];
		}
		return null;
	}

	public String[] getUdaArray() {
		return this._udaArray;
	}

	public String[] getSdaArray() {
		return this._sdaArray;
	}

	@Override
	public int getUdaSize() {
		return 40;
	}

	@Override
	public int getMinUdaRefNo() {
		return 0;
	}

	@Override
	public int getMaxUdaRefNo() {
		return 79;
	}

	/** The value of a built-in attribute (AppConstants.DOC_BIA_*) the row holds, else null. */
	@Override
	public String getBiaValue(int biaRefNo) {
		switch (biaRefNo) {
		case AppConstants.DOC_BIA_SERIAL_NUMBER:
			return this.serialNumber;
		case AppConstants.DOC_BIA_SUMMARY:
			return this.docSummary;
		case AppConstants.DOC_BIA_TYPE:
			return String.valueOf(this.docType);
		case AppConstants.DOC_BIA_LAST_MODIFIED_AT:
			return dateText(this.lastModifiedAt);
		case AppConstants.DOC_BIA_ARCHIVED_FLAG:
			return this.isArchivedFlag;
		case AppConstants.DOC_BIA_VERSION:
			return this.currVersion;
		case AppConstants.DOC_BIA_DOCOBJKEY:
			return String.valueOf(this.docObjKey);
		case AppConstants.DOC_BIA_STATE:
		case AppConstants.DOC_BIA_PROCESS_FLOW_STATE:
			return this.stateName;
		case AppConstants.DOC_BIA_PROCESS_EXECUTIVE:
			return this.nextInCharge;
		case AppConstants.DOC_BIA_KNOWLEDGEKEYS:
			return this.knowledgeTypes;
		case AppConstants.DOC_BIA_VERIFIED_AT:
			return this.verifiedAt;
		case AppConstants.DOC_BIA_CONFIDENTIAL:
			return String.valueOf(this.confidentialityKey);
		case AppConstants.DOC_BIA_AUTHOR:
			return this.authorName;
		case AppConstants.DOC_BIA_NOTE:
			return this.note;
		case AppConstants.DOC_BIA_CREATE_AT:
			return dateText(this.createdAt);
		case AppConstants.DOC_BIA_CREATE_BY:
			return this.createdByName;
		case AppConstants.DOC_BIA_ACCESS_LIST:
			return this.accessList;
		case AppConstants.DOC_BIA_SECURITY_POLICY:
			return this.docSecurityPolicyName;
		case AppConstants.DOC_BIA_RESTRICT_ACTUAL_DATE:
			return this.restrictActualDate;
		case AppConstants.DOC_BIA_PHOTO_DATE:
			return this.photoDate;
		case AppConstants.DOC_BIA_PHOTO_LOCATION:
			return this.photoLocation;
		default:
			return null;
		}
	}

	/** yyyymmdd text, blank for a missing or unreadable time. */
	private static String dateText(Timestamp time) {
		if (time == null) {
			return "";
		}
		try {
			return new CtuDate(time).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Siblings sort as DocDao lists them: by sequence number, then by key. */
	@Override
	public int compareTo(Doc other) {
		int bySeqNo = Integer.compare(this.seqNo, other.seqNo);
		return bySeqNo != 0 ? bySeqNo : Integer.compare(this.docObjKey, other.docObjKey);
	}

	// ---- bean for the views ----
	private static Long millis(Timestamp time) {
		return time == null ? null : time.getTime();
	}

	/**
	 * The doc as the views show it. With a user, the lock and external-server flags are computed
	 * for that user; the can-be flags start at "Y" and the caller clears those its rights deny.
	 */
	public DocBaseBean getDocBaseBean(User user) {
		String lockedByMyself = "N";
		String lockedByOthers = "N";
		String isExternal = "N";
		if (user != null) {
			if (isLocked()) {
				lockedByMyself = this.writeLockedBy == user.getUserKey() ? "Y" : "N";
				lockedByOthers = this.writeLockedBy == user.getUserKey() ? "N" : "Y";
			}
			isExternal = isExternalDoc(user.getDocServerId()) ? "Y" : "N";
		}
		DocBaseBean bean = new DocBaseBean(docObjKey, rootObjKey, parentObjKey, folderObjKey, docServerId, stateKey,
				stateName, permission, processKey, processID, processName, processInstanceKey,
				stateInstanceKey, nextInCharge, docType, seqNo, millis(createdAt), millis(lastModifiedAt),
				createdBy, createdByID, createdByName, size, isArchivedFlag, docSummary,
				appLongData, appShortData, deletedBy, deletedByID, deletedByName,
				millis(deletedAt), verifiedAt, isSubdocFlag, writeLockFlag, writeLockedBy,
				isFrozenFlag, projStatus, projIsFinishedStateFlag, projIsRejectedStateFlag,
				knowledgeTypes, isRequiredFlag, toBeFilled, serialNumber, accessList,
				userGroupAccessList, subTeamAccessList, orgAccessList, uploadedFlag,
				docVersionDefKey, currVersion, prevVersion, docSecurityEnabledFlag,
				convertToPDFFlag, convertToPDFSize, confidentialityKey, String.valueOf(confidentialityKey),
				isMultiDecisionFlag, sda0, sda1, sda2, sda3, sda4, sda5,
				sda6, sda7, sda8, sda9, sda10, sda11, sda12, sda13,
				sda14, sda15, sda16, sda17, sda18, sda19, uda0, uda1,
				uda2, uda3, uda4, uda5, uda6, uda7, uda8, uda9,
				uda10, uda11, uda12, uda13, uda14, uda15, uda16,
				uda17, uda18, uda19, uda60, uda61, uda62, uda63,
				uda64, uda65, uda66, uda67, uda68, uda69, uda70,
				uda71, uda72, uda73, uda74, uda75, uda76, uda77,
				uda78, uda79, docSecurityPolicyKey, docSecurityPolicyName, author,
				authorID, authorName, note, "", lockedByMyself,
				lockedByOthers, isExternal, "N", isUnfinished() ? "Y" : "N",
				"Y", "Y", "Y", "Y",
				photoDate, photoLocation, getFileExtension(), isAppliedSignatureFlag);
		bean.setCompanyKey(this.companyKey);
		bean.setRestrictActualDate(this.restrictActualDate);
		return bean;
	}

	// ---- version history of the doc report ----
	public List<DocVersionHistory> getVersionHistory() {
		return this.versionHistory;
	}

	public void setVersionHistory(List<DocVersionHistory> versionHistory) {
		this.versionHistory = versionHistory;
	}

	/** One version of the doc with the day it was made and the state it reached. */
	public class DocVersionHistory {
		private String version;
		private String createdAt;
		private String state;

		public DocVersionHistory(String version, String createdAt, String state) {
			this.version = version;
			this.createdAt = createdAt;
			this.state = state;
		}

		public String getVersion() {
			return this.version;
		}

		public String getCreatedAt() {
			return this.createdAt;
		}

		public String getState() {
			return this.state;
		}
	}

	// ---- accessors ----
	public int getCompanyKey() {
		return this.companyKey;
	}

	public int getDocObjKey() {
		return this.docObjKey;
	}

	public int getRootObjKey() {
		return this.rootObjKey;
	}

	public int getParentObjKey() {
		return this.parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getParentObjType() {
		return this.parentObjType;
	}

	public int getFolderObjKey() {
		return this.folderObjKey;
	}

	public int getStateKey() {
		return this.stateKey;
	}

	public String getStateName() {
		return this.stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getPermission() {
		return this.permission;
	}

	public int getProcessKey() {
		return this.processKey;
	}

	public int getProcessInstanceKey() {
		return this.processInstanceKey;
	}

	public int getStateInstanceKey() {
		return this.stateInstanceKey;
	}

	public Timestamp getDeadline() {
		return this.deadline;
	}

	public int getDocType() {
		return this.docType;
	}

	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public Timestamp getLastModifiedAt() {
		return this.lastModifiedAt;
	}

	public int getCreatedBy() {
		return this.createdBy;
	}

	public String getCreatedByName() {
		return this.createdByName;
	}

	public int getSize() {
		return this.size;
	}

	public String getIsArchivedFlag() {
		return this.isArchivedFlag;
	}

	public String getDocSummary() {
		return this.docSummary;
	}

	public void setDocSummary(String docSummary) {
		this.docSummary = docSummary;
	}

	public String getAppLongData() {
		return this.appLongData;
	}

	public String getAppShortData() {
		return this.appShortData;
	}

	public String getVerifiedAt() {
		return this.verifiedAt;
	}

	public int getWriteLockedBy() {
		return this.writeLockedBy;
	}

	public String getProjIsFinishedStateFlag() {
		return this.projIsFinishedStateFlag;
	}

	public String getProjIsRejectedStateFlag() {
		return this.projIsRejectedStateFlag;
	}

	public String getKnowledgeTypes() {
		return this.knowledgeTypes;
	}

	public String getIsRequiredFlag() {
		return this.isRequiredFlag;
	}

	public int getToBeFilled() {
		return this.toBeFilled;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getAccessList() {
		return this.accessList;
	}

	public String getUserGroupAccessList() {
		return this.userGroupAccessList;
	}

	public String getSubTeamAccessList() {
		return this.subTeamAccessList;
	}

	public String getOrgAccessList() {
		return this.orgAccessList;
	}

	public String getUploadedFlag() {
		return this.uploadedFlag;
	}

	public int getDocVersionDefKey() {
		return this.docVersionDefKey;
	}

	public String getCurrVersion() {
		return this.currVersion;
	}

	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}

	public String getPrevVersion() {
		return this.prevVersion;
	}

	public String getDocSecurityEnabledFlag() {
		return this.docSecurityEnabledFlag;
	}

	public int getConfidentialityKey() {
		return this.confidentialityKey;
	}

	public int getDocSecurityPolicyKey() {
		return this.docSecurityPolicyKey;
	}

	public int getAuthor() {
		return this.author;
	}

	public String getAuthorName() {
		return this.authorName;
	}

	public String getNote() {
		return this.note;
	}

	public String getRestrictActualDate() {
		return this.restrictActualDate;
	}

	public String getPhotoDate() {
		return this.photoDate;
	}

	public String getPhotoLocation() {
		return this.photoLocation;
	}
}
