package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.server.MasterDataBaseBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * One master data record of a work sheet (obj type 22, search type 25), as MasterDataDao's
 * generateMasterDataSQL selects it. The stored columns are those of WorkSheetMasterDataBase, whose
 * uda slots 0..39 hold the record's udas of ref no 20..59; the owner's name and the group columns
 * come on top.
 */
public class MasterDataBase extends WorkSheetMasterDataBase implements UdaEnabled, LuceneSubject
{
	/** The uda ref numbers of master data run from 20 to 59 (uda set 17). */
	private static final int MIN_UDA_REF_NO = 20;
	private static final int MAX_UDA_REF_NO = 59;

	private String masterDataOwnerName;
	private String isGroupFlag;
	private int groupKey;

	private final String[] _udaArray = new String[40];

	/**
	 * Keys and values are the same token: plain user IDs, and "G#", "S#" and "O#" before group,
	 * subteam and org keys.
	 */
	private final HashMap<String, String> _accessMap = new HashMap<>();
	private boolean _allowAll = false;

	/**
	 * Reads the current row by column name; string columns that are SQL NULL read as "".
	 */
	public MasterDataBase(ResultSet rs) throws SQLException
	{
		super(rs.getInt("wsam_obj_key"), rs.getInt("company_key"), rs.getInt("wsa_obj_key"), rs.getInt("parent_obj_key"),
				rs.getTimestamp("created_at"), rs.getTimestamp("last_modified_at"), rs.getInt("created_by"),
				text(rs, "is_archived_flag"), text(rs, "wsam_id"), text(rs, "wsam_name"), text(rs, "wsam_desc"), rs.getInt("wsam_owner_key"),
				text(rs, "locked"), rs.getInt("locked_by"), rs.getInt("seq_no"),
				text(rs, "has_wsam"), text(rs, "contain_wsam"), text(rs, "has_issue"),
				text(rs, "access_list"), text(rs, "user_group_access_list"), text(rs, "subteam_access_list"), text(rs, "org_access_list"),
				text(rs, "wsam_setting"),
				text(rs, "uda20"), text(rs, "uda21"), text(rs, "uda22"), text(rs, "uda23"), text(rs, "uda24"),
				text(rs, "uda25"), text(rs, "uda26"), text(rs, "uda27"), text(rs, "uda28"), text(rs, "uda29"),
				text(rs, "uda30"), text(rs, "uda31"), text(rs, "uda32"), text(rs, "uda33"), text(rs, "uda34"),
				text(rs, "uda35"), text(rs, "uda36"), text(rs, "uda37"), text(rs, "uda38"), text(rs, "uda39"),
				text(rs, "uda40"), text(rs, "uda41"), text(rs, "uda42"), text(rs, "uda43"), text(rs, "uda44"),
				text(rs, "uda45"), text(rs, "uda46"), text(rs, "uda47"), text(rs, "uda48"), text(rs, "uda49"),
				text(rs, "uda50"), text(rs, "uda51"), text(rs, "uda52"), text(rs, "uda53"), text(rs, "uda54"),
				text(rs, "uda55"), text(rs, "uda56"), text(rs, "uda57"), text(rs, "uda58"), text(rs, "uda59"));
		this.masterDataOwnerName = text(rs, "user_name");
		this.isGroupFlag = text(rs, "is_group_flag");
		this.groupKey = rs.getInt("group_key");
		init();
	}

	private static String text(ResultSet rs, String column) throws SQLException
	{
		String value = rs.getString(column);
		return value == null ? "" : value;
	}

	private void init()
	{
		this._udaArray[0] = getUda0();
		this._udaArray[1] = getUda1();
		this._udaArray[2] = getUda2();
		this._udaArray[3] = getUda3();
		this._udaArray[4] = getUda4();
		this._udaArray[5] = getUda5();
		this._udaArray[6] = getUda6();
		this._udaArray[7] = getUda7();
		this._udaArray[8] = getUda8();
		this._udaArray[9] = getUda9();
		this._udaArray[10] = getUda10();
		this._udaArray[11] = getUda11();
		this._udaArray[12] = getUda12();
		this._udaArray[13] = getUda13();
		this._udaArray[14] = getUda14();
		this._udaArray[15] = getUda15();
		this._udaArray[16] = getUda16();
		this._udaArray[17] = getUda17();
		this._udaArray[18] = getUda18();
		this._udaArray[19] = getUda19();
		this._udaArray[20] = getUda20();
		this._udaArray[21] = getUda21();
		this._udaArray[22] = getUda22();
		this._udaArray[23] = getUda23();
		this._udaArray[24] = getUda24();
		this._udaArray[25] = getUda25();
		this._udaArray[26] = getUda26();
		this._udaArray[27] = getUda27();
		this._udaArray[28] = getUda28();
		this._udaArray[29] = getUda29();
		this._udaArray[30] = getUda30();
		this._udaArray[31] = getUda31();
		this._udaArray[32] = getUda32();
		this._udaArray[33] = getUda33();
		this._udaArray[34] = getUda34();
		this._udaArray[35] = getUda35();
		this._udaArray[36] = getUda36();
		this._udaArray[37] = getUda37();
		this._udaArray[38] = getUda38();
		this._udaArray[39] = getUda39();
		initAccess();
	}

	/**
	 * The record is open to the whole team when all four lists are "*"; otherwise a list that is
	 * "*" or empty grants nothing on its own.
	 */
	private void initAccess()
	{
		if ("*".equals(getAccessList()) && "*".equals(getUserGroupAccessList())
				&& "*".equals(getSubTeamAccessList()) && "*".equals(getOrgAccessList())) {
			this._allowAll = true;
			return;
		}
		putTokens(getAccessList(), "");
		putTokens(getUserGroupAccessList(), "G#");
		putTokens(getSubTeamAccessList(), "S#");
		putTokens(getOrgAccessList(), "O#");
	}

	private void putTokens(String list, String prefix)
	{
		if (list == null || list.equals("*")) {
			return;
		}
		StringTokenizer tokens = new StringTokenizer(list, ",");
		while (tokens.hasMoreTokens()) {
			String token = prefix + tokens.nextToken().trim();
			this._accessMap.put(token, token);
		}
	}

	/**
	 * Whether the user is named by the record's lists: by user ID, by one of the user's group keys
	 * or subteam keys, or by organization key. Managers are let through by the callers.
	 */
	public boolean inAccessList(User user)
	{
		if (this._allowAll) {
			return true;
		}
		if (this._accessMap.containsKey(user.getUserID()) || this._accessMap.containsKey("O#" + user.getOrgKey())) {
			return true;
		}
		return containsToken(user.getUserGroupKeys(), "G#") || containsToken(user.getProjSubteams(), "S#");
	}

	private boolean containsToken(String list, String prefix)
	{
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

	public int getWorkSheetObjKey()
	{
		return getWorksheetObjKey();
	}

	public String getMasterDataOwnerName()
	{
		return this.masterDataOwnerName;
	}

	public String getIsGroupFlag()
	{
		return this.isGroupFlag;
	}

	public int getGroupKey()
	{
		return this.groupKey;
	}

	public boolean isGroup()
	{
		return "Y".equals(this.isGroupFlag);
	}

	public boolean isArchived()
	{
		return "Y".equals(getIsArchivedFlag());
	}

	public boolean isLocked()
	{
		return "Y".equals(getLocked());
	}

	/**
	 * The value the work sheet's key index names: -1 (or 40002) the name, 40001 the ID, anything
	 * else a uda ref number.
	 */
	public String getKeyIndexValue(int keyIndex)
	{
		if (keyIndex == -1 || keyIndex == 40002) {
			return getMasterDataName();
		}
		if (keyIndex == 40001) {
			return getMasterDataId();
		}
		return getUdaValue(keyIndex);
	}

	/**
	 * The record as the views show it: dates in the company's language and time zone, the lock
	 * seen from the given user and the creator's name from the work sheet's team.
	 */
	public MasterDataBaseBean getMasterDataBaseBean(Company company, User user, WorkSheet workSheet)
	{
		boolean lockedByMyself = isLocked() && getLockedBy() == user.getUserKey();
		boolean lockedByOthers = isLocked() && getLockedBy() != user.getUserKey();
		User creator = workSheet.getProjTeam().getUserByUserKey(getCreatedBy());
		String createdByName = creator == null ? "" : creator.getUserName();
		return new MasterDataBaseBean(workSheet, getMasterDataObjKey(), getWorkSheetObjKey(), getParentObjKey(),
				getSeqNo(), getMasterDataId(), getMasterDataName(), getMasterDataDesc(),
				getMasterDataOwnerKey(), this.masterDataOwnerName, getIsArchivedFlag(),
				getLocked(), lockedByMyself, lockedByOthers,
				getCreatedBy(), createdByName, dateTimeText(company, getCreatedAt()), dateTimeText(company, getLastModifiedAt()),
				getAccessList(), getUserGroupAccessList(), getSubTeamAccessList(), getOrgAccessList(),
				getHasIssue(), getMasterDataSetting(),
				getUdaValue(20), getUdaValue(21), getUdaValue(22), getUdaValue(23), getUdaValue(24),
				getUdaValue(25), getUdaValue(26), getUdaValue(27), getUdaValue(28), getUdaValue(29),
				getUdaValue(30), getUdaValue(31), getUdaValue(32), getUdaValue(33), getUdaValue(34),
				getUdaValue(35), getUdaValue(36), getUdaValue(37), getUdaValue(38), getUdaValue(39),
				getUdaValue(40), getUdaValue(41), getUdaValue(42), getUdaValue(43), getUdaValue(44),
				getUdaValue(45), getUdaValue(46), getUdaValue(47), getUdaValue(48), getUdaValue(49),
				getUdaValue(50), getUdaValue(51), getUdaValue(52), getUdaValue(53), getUdaValue(54),
				getUdaValue(55), getUdaValue(56), getUdaValue(57), getUdaValue(58), getUdaValue(59),
				this.isGroupFlag, this.groupKey);
	}

	private static String dateTimeText(Company company, Timestamp timestamp)
	{
		if (timestamp == null) {
			return "";
		}
		return CtuUtil.formatDateTime(timestamp, company.getHttpLanguage().getLocale(), company.getTimeZone());
	}

	private static String dayText(Timestamp timestamp)
	{
		return timestamp == null ? "" : "" + new CtuDate(timestamp).getYYYYMMDD();
	}

	// ---- uda ----
	@Override
	public String getUdaValue(int udaRefNo)
	{
		if (udaRefNo >= MIN_UDA_REF_NO && udaRefNo <= MAX_UDA_REF_NO) {
			return this._udaArray[udaRefNo - MIN_UDA_REF_NO];
		}
		return null;
	}

	/**
	 * The built-in attributes 40001..40008 (ID, name, description, owner, creator, access list,
	 * created and last modified day as yyyymmdd); any other number gives null.
	 */
	@Override
	public String getBiaValue(int biaRefNo)
	{
		switch (biaRefNo) {
		case 40001:
			return getMasterDataId();
		case 40002:
			return getMasterDataName();
		case 40003:
			return getMasterDataDesc();
		case 40004:
			return this.masterDataOwnerName;
		case 40005:
			return "" + getCreatedBy();
		case 40006:
			return getAccessList();
		case 40007:
			return dayText(getCreatedAt());
		case 40008:
			return dayText(getLastModifiedAt());
		default:
			return null;
		}
	}

	/** Master data carry udas only; no sda belongs to them. */
	@Override
	public String getSdaValue(int sdaRefNo)
	{
		return null;
	}

	@Override
	public int getUdaSize()
	{
		return this._udaArray.length;
	}

	@Override
	public int getMinUdaRefNo()
	{
		return MIN_UDA_REF_NO;
	}

	@Override
	public int getMaxUdaRefNo()
	{
		return MAX_UDA_REF_NO;
	}

	// ---- LuceneSubject: indexed under its work sheet, as MasterDataIndexRebuilder does ----
	@Override
	public int getRootObjKey()
	{
		return getWorksheetObjKey();
	}

	/** The parent is the work sheet (type 21). */
	@Override
	public int getParentObjType()
	{
		return 21;
	}

	@Override
	public int getObjKey()
	{
		return getMasterDataObjKey();
	}

	/** Master data udas form uda set 17. */
	@Override
	public int getUdaSet()
	{
		return 17;
	}

	@Override
	public String getSummary()
	{
		return getMasterDataName();
	}

	@Override
	public String getDescription()
	{
		return getMasterDataDesc();
	}

	@Override
	public boolean descIsHTML()
	{
		return false;
	}

	/** Every uda value after a space, for the full text index. */
	@Override
	public String getAttributeData()
	{
		StringBuilder data = new StringBuilder();
		for (String value : this._udaArray) {
			data.append(" ").append(value == null ? "" : value);
		}
		return data.toString();
	}

	/** Master data rows carry no knowledge types. */
	@Override
	public String getKnowledgeTypes()
	{
		return "";
	}
}
