/*
 * Holds one user account, loaded either from a 65-column database row or field by field, and
 * answers the permission, status and display questions other code asks about it. Raw column values
 * stay in fields. Derived views are built lazily on first read and then cached: recent-item lists,
 * the org fallback, the expiry date, the resource bundle and the language. Role checks need
 * setComputedRoles to have been called, and module checks need the UserModuleInfo built at
 * construction. Project, worksheet and document-delivery checks need the services that Spring
 * injects. The same data is exported as JSON, as form settings, as brief or base beans and as
 * search-index text.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.BizLogicIntegrator;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.MalformedServerException;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public class User implements SimpleUser, Serializable, LuceneSubject, FormBean
{

	/**
	 * Identity of the user: equals(Object), equals(User) and hashCode compare or return only this
	 * key.
	 */
	private int userKey;
	private String userID;
	private int companyKey;
	private int orgKey;
	private int orgType;
	private String password;
	private String userName;
	private int adminByKey;
	private String adminByID;
	private int seqNO;
	/**
	 * Status code; isActive and canLoginAccount look for "A", isSuspended for "S".
	 */
	private String userStatus;
	/**
	 * Numeric type code tested by isAdmin (1), isGuest (3), isGroup (4) and isUnprivileged (7 or
	 * 8).
	 */
	private int userType;
	/**
	 * License code; isNamedUser tests "N", isFloatingUser "F".
	 */
	private String userLicenseType;
	/**
	 * Comma-separated role keys as stored. getRoleKeys splits them, canCreateProj searches them
	 * for "proj", and toFormSetting puts them as separate strings. Checks through hasRole use
	 * _computedRoles instead.
	 */
	private String userRoles;
	private String prefix;
	private String title;
	private String org;
	private String workPhone;
	private String workPhoneExt;
	private String homePhone;
	private String mobilePhone;
	private String fax;
	private String email;
	private String docServerId;
	private String mobileEmail;
	private String attr1;
	private String attr2;
	private String attr3;
	private String attr4;
	private String aboutMe;
	/**
	 * Comma-separated project keys, oldest first; getRecentProjObjKeyList parses this text once,
	 * and setMostRecentProjObjKey writes the list back here.
	 */
	private String recentProjObjKeys;
	private String recentBpObjKeys;
	private Timestamp createdAt;
	private Timestamp lastLogin;
	private String defaultLoginGoto;
	// Where UserIF.determineLoginGoto sends a user who is not an administrator and has no goto
	// parameter (one of the LOGIN_GOTO_ pages); nothing sets another page than the dashboard.
	private int userLoginGoto = LOGIN_GOTO_DASHBOARD;
	public static final int LOGIN_GOTO_DASHBOARD = 0;
	public static final int LOGIN_GOTO_DSS = 1;
	public static final int LOGIN_GOTO_PBS = 2;
	public static final int LOGIN_GOTO_MDR = 3;
	public static final int LOGIN_GOTO_RDR = 4;
	public static final int LOGIN_GOTO_SDR = 5;
	public static final int LOGIN_GOTO_NM = 6;
	// com.fenmetia.tm.server.NamedObject state, as UserIFImpl.openAccountByRM reads and sets it; not stored
	private int state;
	/**
	 * Flag text compared with "Y"; isFromLdap reads the field itself, so it must not be null
	 * there.
	 */
	private String isFromLdapFlag;
	private String isArchivedFlag;
	private String ldapCN;
	private String ldapOU;
	private String ldapID;
	private String isOrgSupervisorFlag;
	/**
	 * Comma-separated org keys besides orgKey; read by isExtSupervisor, canManageOrg,
	 * getExtDirectedOrgKeys and the document-delivery check.
	 */
	private String extDirectedOrgList;
	private String loadWelcomePageFlag;
	/**
	 * Tested against 1000, 2000 and 3000 by the class-level methods; 0 also passes
	 * isValidClassLevel.
	 */
	private int classLevel;
	/**
	 * Stored number that getValidDurationDay turns into a CtuDate once; isExpired, and through it
	 * isActive, isSuspended and isArchived, depend on that date.
	 */
	private int validDuration;
	private int costStdTime;
	private int costOverTime;
	private String vintage;
	private String career;
	private String expertise;
	private String exDepartmentName;
	private String contactAddress;
	private String residenceAddress;
	private String sex;
	private String  identityNumber;
	private String  captchaEnabled;
	private int     countLoginError;
	private Timestamp  lastLoginError;
	private String  companyName;
	private String  companyLang;
	private String historyPasswd1;
	private String historyPasswd2;
	private String resetPasswd;
	/**
	 * Text from which UserModuleInfo is built at construction; the canAccess methods read only
	 * that parsed object, not this string.
	 */
	private String userModuleSetting;
	private Timestamp  passwordLastChanged;

	/**
	 * Built by processUserModuleInfo at the end of the two loading constructors; the no-argument
	 * constructor leaves it null, so the canAccess methods need an object made by one of those
	 * two.
	 */
	private UserModuleInfo userModuleInfo = null;
	@Autowired
	private Application _app;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private DocDeliveryIF _docDeliveryIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	/**
	 * 上级用户主键集合
	 */
	private Set<Integer>     supervisorKeys;
	/**
	 * Keys of users this one supervises; appendSubordinateKeys fills it, isSuperVisorOf and
	 * canManage read it.
	 */
	private Set<Integer>     subordinateKeys;
	/**
	 * Filled by appendImmediateSupervisorKeys and handed out as the live set by
	 * getImmediateSupervisorKeys.
	 */
	private Set<Integer>     immediateSupervisorKeys;
	/**
	 * 用户所在的部门key
	 */
	private int inOrgObjKey;

	/**
	 * 用户所在的部门
	 */
	private String           inOrg;

	/**
	 * 最近访问的项目key列表
	 */
	private List<Integer>    recentProjObjKeyList;

	/**
	 * 最新访问的业务流程key列表
	 */
	private List<Integer>    recentBpObjKeyList;
	/**
	 * Client language; null until setLanguage or getLanguage sets it, the latter falling back to
	 * US.
	 */
	private HttpLanguage     currentLanguage;

	/**
	 * 快速访问的项目列表
	 */
	private List             _quickAccessProjects;

	/**
	 * 用户所在的所有小组字符串
	 */
	private String           userGroups;

	/**
	 * 用户所在的所有小组主键字符串
	 */
	private String           userGroupKeys;

	/**
	 * 用户所在的所有子任务名称
	 */
	private String           projSubteams;

	/**
	 * Cached "message" bundle for currentLanguage and companyKey; setLanguage and getLanguage
	 * replace it together with the language, getResourceBundle builds it when still null.
	 */
	private CtuResourceBundle _rb;

	private static final long serialVersionUID = 1;

	/**
	 * Roles handed in by setComputedRoles; hasRole, and every check built on it such as
	 * isSuperUser, isDocAdmin and canManage, needs it set first.
	 */
	private Roles _computedRoles;

	/*
	 * 用户有效期
	 */
	private CtuDate          validDurationDay;

	/**
	 * Can this client access dashboard?
	 */
	private boolean          canUseDashboard;
	/**
	 * Written by setPartial_client; no method in this class reads it.
	 */
	private boolean          partial_client;

	/**
	 * -1 means a single bean on the form; a value of 0 or more makes computeInputColumnName add
	 * "_" and the number to each column name.
	 */
	private int              beanSerialNumber;

	/**
	 * Property names passed to markLabel, in arrival order, duplicates kept.
	 */
	private List<String>     invalidFieldNames;

	/**
	 * Being transient, it is null again after deserialization, which is why getValue falls back to
	 * a fresh PropertyUtilsBean.
	 */
	private transient PropertyUtilsBean pUtil;

	/* constructor */
	public User(int userKey, String userID, int companyKey, int orgKey, int orgType, String password, String userName,
			int adminByKey, String adminByID, int seqNO, String userStatus, int userType, String userLicenseType,
			String userRoles, String prefix, String title, String org, String workPhone, String workPhoneExt,
			String homePhone, String mobilePhone, String fax, String email, String docServerId, String mobileEmail,
			String attr1, String attr2, String attr3, String attr4, String aboutMe, String recentProjObjKeys,
			String recentBpObjKeys, Timestamp createdAt, Timestamp lastLogin, String defaultLoginGoto,
			String isFromLdapFlag, String isArchivedFlag, String ldapCN, String ldapOU, String ldapID,
			String isOrgSupervisorFlag, String extDirectedOrgList, String loadWelcomePageFlag, int classLevel,
			int validDuration, int costStdTime, int costOverTime, String vintage, String career, String expertise,
			String exDepartmentName, String contactAddress, String residenceAddress, String sex, String identityNumber,
			String captchaEnabled, int countLoginError, Timestamp lastLoginError, String companyName, String companyLang,
			String historyPasswd1, String historyPasswd2, String resetPasswd,String userModuleSetting,
			Timestamp passwordLastChanged)
    {
		// Resets the caches and then copies every argument as given, nulls included; the derived
		// views fill on first use.
		super();

		/* 在构造函数中, 必须 reset 所有这些集合 */
		userModuleInfo = null;
		_rb = null;
		supervisorKeys = new HashSet<Integer>();
		subordinateKeys = new HashSet<Integer>();
		immediateSupervisorKeys = new HashSet<Integer>();
		inOrgObjKey = -999;
		inOrg = "";
		recentProjObjKeyList = null;
		recentBpObjKeyList = null;
		currentLanguage = null;
		_quickAccessProjects = null;
		userGroups = "";
		userGroupKeys = "";
		projSubteams = "";
		_computedRoles = null;
		validDurationDay = null;
		canUseDashboard = false;
		beanSerialNumber = -1;
		invalidFieldNames = new LinkedList<String>();
		pUtil = new PropertyUtilsBean();

		this.userKey = userKey;
		this.userID = userID;
		this.companyKey = companyKey;
		this.orgKey = orgKey;
		this.orgType = orgType;
		this.password = password;
		this.userName = userName;
		this.adminByKey = adminByKey;
		this.adminByID = adminByID;
		this.seqNO = seqNO;
		this.userStatus = userStatus;
		this.userType = userType;
		this.userLicenseType = userLicenseType;
		this.userRoles = userRoles;
		this.prefix = prefix;
		this.title = title;
		this.org = org;
		this.workPhone = workPhone;
		this.workPhoneExt = workPhoneExt;
		this.homePhone = homePhone;
		this.mobilePhone = mobilePhone;
		this.fax = fax;
		this.email = email;
		this.docServerId = docServerId;
		this.mobileEmail = mobileEmail;
		this.attr1 = attr1;
		this.attr2 = attr2;
		this.attr3 = attr3;
		this.attr4 = attr4;
		this.aboutMe = aboutMe;
		this.recentProjObjKeys = recentProjObjKeys;
		this.recentBpObjKeys = recentBpObjKeys;
		this.createdAt = createdAt;
		this.lastLogin = lastLogin;
		this.defaultLoginGoto = defaultLoginGoto;
		this.isFromLdapFlag = isFromLdapFlag;
		this.isArchivedFlag = isArchivedFlag;
		this.ldapCN = ldapCN;
		this.ldapOU = ldapOU;
		this.ldapID = ldapID;
		this.isOrgSupervisorFlag = isOrgSupervisorFlag;
		this.extDirectedOrgList = extDirectedOrgList;
		this.loadWelcomePageFlag = loadWelcomePageFlag;
		this.classLevel = classLevel;
		this.validDuration = validDuration;
		this.costStdTime = costStdTime;
		this.costOverTime = costOverTime;
		this.vintage = vintage;
		this.career = career;
		this.expertise = expertise;
		this.exDepartmentName = exDepartmentName;
		this.contactAddress = contactAddress;
		this.residenceAddress = residenceAddress;
		this.sex = sex;
		this.identityNumber = identityNumber;
		this.captchaEnabled = captchaEnabled;
		this.countLoginError = countLoginError;
		this.lastLoginError = lastLoginError;
		this.companyName = companyName;
		this.companyLang = companyLang;
		this.historyPasswd1 = historyPasswd1;
		this.historyPasswd2 = historyPasswd2;
		this.resetPasswd = resetPasswd;
		this.userModuleSetting = userModuleSetting;
		this.passwordLastChanged = passwordLastChanged;
		// processUserModuleInfo reads userModuleSetting, so it has to come after that field is
		// assigned.
		processUserModuleInfo();
	}
	/* constructor */
	public User(ResultSet rs) throws SQLException
	{
		// Reads the current row of rs by column position 1 to 65, so the query has to select the
		// user columns in exactly the order assigned below.
		super();

		/* 在构造函数中, 必须 reset 所有这些集合 */
		userModuleInfo = null;
		_rb = null;
		supervisorKeys = new HashSet<Integer>();
		subordinateKeys = new HashSet<Integer>();
		immediateSupervisorKeys = new HashSet<Integer>();
		inOrgObjKey = -999;
		inOrg = "";
		recentProjObjKeyList = null;
		recentBpObjKeyList = null;
		currentLanguage = null;
		_quickAccessProjects = null;
		userGroups = "";
		userGroupKeys = "";
		projSubteams = "";
		_computedRoles = null;
		validDurationDay = null;
		canUseDashboard = false;
		beanSerialNumber = -1;
		invalidFieldNames = new LinkedList<String>();
		pUtil = new PropertyUtilsBean();

		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		userKey =  _rs.getInt(1);
		userID =  _rs.getString(2);
		companyKey =  _rs.getInt(3);
		orgKey =  _rs.getInt(4);
		orgType =  _rs.getInt(5);
		password =  _rs.getString(6);
		userName =  _rs.getString(7);
		adminByKey =  _rs.getInt(8);
		adminByID =  _rs.getString(9);
		seqNO =  _rs.getInt(10);
		userStatus =  _rs.getString(11);
		userType =  _rs.getInt(12);
		userLicenseType =  _rs.getString(13);
		userRoles =  _rs.getString(14);
		prefix =  _rs.getString(15);
		title =  _rs.getString(16);
		org =  _rs.getString(17);
		workPhone =  _rs.getString(18);
		workPhoneExt =  _rs.getString(19);
		homePhone =  _rs.getString(20);
		mobilePhone =  _rs.getString(21);
		fax =  _rs.getString(22);
		email =  _rs.getString(23);
		docServerId =  _rs.getString(24);
		mobileEmail =  _rs.getString(25);
		attr1 =  _rs.getString(26);
		attr2 =  _rs.getString(27);
		attr3 =  _rs.getString(28);
		attr4 =  _rs.getString(29);
		aboutMe =  _rs.getString(30);
		recentProjObjKeys =  _rs.getString(31);
		recentBpObjKeys =  _rs.getString(32);
		createdAt =  _rs.getTimestamp(33);
		lastLogin =  _rs.getTimestamp(34);
		defaultLoginGoto =  _rs.getString(35);
		isFromLdapFlag =  _rs.getString(36);
		isArchivedFlag =  _rs.getString(37);
		ldapCN =  _rs.getString(38);
		ldapOU =  _rs.getString(39);
		ldapID =  _rs.getString(40);
		isOrgSupervisorFlag =  _rs.getString(41);
		extDirectedOrgList =  _rs.getString(42);
		loadWelcomePageFlag =  _rs.getString(43);
		classLevel =  _rs.getInt(44);
		validDuration =  _rs.getInt(45);
		costStdTime =  _rs.getInt(46);
		costOverTime =  _rs.getInt(47);
		vintage =  _rs.getString(48);
		career =  _rs.getString(49);
		expertise =  _rs.getString(50);
		exDepartmentName =  _rs.getString(51);
		contactAddress =  _rs.getString(52);
		residenceAddress =  _rs.getString(53);
		sex =  _rs.getString(54);
		identityNumber =  _rs.getString(55);
		captchaEnabled =  _rs.getString(56);
		countLoginError =  _rs.getInt(57);
		lastLoginError =  _rs.getTimestamp(58);
		companyName =  _rs.getString(59);
		companyLang =  _rs.getString(60);
		historyPasswd1 =  _rs.getString(61);
		historyPasswd2 =  _rs.getString(62);
		resetPasswd =  _rs.getString(63);
		userModuleSetting =  _rs.getString(64);
		passwordLastChanged =  _rs.getTimestamp(65);
		processUserModuleInfo();
	}


	/**
	 * Maps null to "" so every text value in the JSON is a string; non-null text passes through
	 * unchanged.
	 */
	private static String getNullValueAsEmpty(final String value) {
		return value == null ? "" : value;
	}


	/**
	 * Builds a flat JSON view keyed by camel-case names. Null text becomes "" and timestamps
	 * become Timestamp.toString() or "". Derived flags such as isAdmin, isActive and isExpired are
	 * computed at call time. Password, both history passwords and userModuleSetting are not put
	 * in.
	 */
	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		jo.put("userKey",getUserKey());
		jo.put("userId",getNullValueAsEmpty(getUserID()));
		jo.put("companyKey",getCompanyKey());
		jo.put("orgKey",getOrgKey());
		jo.put("orgType",getOrgType());
		jo.put("userName",getNullValueAsEmpty(getUserName()));
		jo.put("adminByKey",getAdminByKey());
		jo.put("adminById",getNullValueAsEmpty(getAdminByID()));
		jo.put("seqNO",getSeqNO());
		jo.put("userStatus",getNullValueAsEmpty(getUserStatus()));
		jo.put("userType",getUserType());
		jo.put("userLicenseType",getNullValueAsEmpty(getUserLicenseType()));
		jo.put("userRoles",getNullValueAsEmpty(getUserRoles()));
		jo.put("prefix",getNullValueAsEmpty(getPrefix()));
		jo.put("title",getNullValueAsEmpty(getTitle()));
		jo.put("org",getNullValueAsEmpty(getOrg()));
		jo.put("workPhone",getNullValueAsEmpty(getWorkPhone()));
		jo.put("workPhoneExt",getNullValueAsEmpty(getWorkPhoneExt()));
		jo.put("homePhone",getNullValueAsEmpty(getHomePhone()));
		jo.put("mobilePhone",getNullValueAsEmpty(getMobilePhone()));
		jo.put("fax",getNullValueAsEmpty(getFax()));
		jo.put("email",getNullValueAsEmpty(getEmail()));
		jo.put("docServerId",getNullValueAsEmpty(getDocServerId()));
		jo.put("mobileEmail",getNullValueAsEmpty(getMobileEmail()));
		jo.put("attr1",getNullValueAsEmpty(getAttr1()));
		jo.put("attr2",getNullValueAsEmpty(getAttr2()));
		jo.put("attr3",getNullValueAsEmpty(getAttr3()));
		jo.put("attr4",getNullValueAsEmpty(getAttr4()));
		jo.put("aboutMe",getNullValueAsEmpty(getAboutMe()));
		jo.put("recentProjObjKeys",getNullValueAsEmpty(getRecentProjObjKeys()));
		jo.put("recentBpObjKeys",getNullValueAsEmpty(getRecentBpObjKeys()));
		jo.put("createdAt",getNullValueAsEmpty(getCreatedAt()==null?"":getCreatedAt().toString()));
		jo.put("lastLogin",getNullValueAsEmpty(getLastLogin()==null?"":getLastLogin().toString()));
		jo.put("defaultLoginGoto",getNullValueAsEmpty(getDefaultLoginGoto()));
		jo.put("isFromLdapFlag",getNullValueAsEmpty(getIsFromLdapFlag()));
		jo.put("isArchivedFlag",getNullValueAsEmpty(getIsArchivedFlag()));
		jo.put("ldapCN",getNullValueAsEmpty(getLdapCN()));
		jo.put("ldapOU",getNullValueAsEmpty(getLdapOU()));
		jo.put("ldapID",getNullValueAsEmpty(getLdapID()));
		jo.put("isOrgSupervisorFlag",getNullValueAsEmpty(getIsOrgSupervisorFlag()));
		jo.put("extDirectedOrgList",getNullValueAsEmpty(getExtDirectedOrgList()));
		jo.put("loadWelcomePageFlag",getNullValueAsEmpty(getLoadWelcomePageFlag()));
		jo.put("classLevel",getClassLevel());
		jo.put("validDuration",getValidDuration());
		jo.put("costStdTime",getCostStdTime());
		jo.put("costOverTime",getCostOverTime());
		jo.put("vintage",getNullValueAsEmpty(getVintage()));
		jo.put("career",getNullValueAsEmpty(getCareer()));
		jo.put("expertise",getNullValueAsEmpty(getExpertise()));
		jo.put("exDepartmentName",getNullValueAsEmpty(getExDepartmentName()));
		jo.put("contactAddress",getNullValueAsEmpty(getContactAddress()));
		jo.put("residenceAddress",getNullValueAsEmpty(getResidenceAddress()));
		jo.put("sex",getNullValueAsEmpty(getSex()));
		jo.put("identityNumber",getNullValueAsEmpty(getIdentityNumber()));
		jo.put("captchaEnabled",getNullValueAsEmpty(getCaptchaEnabled()));
		jo.put("countLoginError",getCountLoginError());
		jo.put("lastLoginError",getNullValueAsEmpty(getLastLoginError()==null?"":getLastLoginError().toString()));
		jo.put("companyName",getNullValueAsEmpty(getCompanyName()));
		jo.put("companyLang",getNullValueAsEmpty(getCompanyLang()));
		jo.put("resetPasswd",getNullValueAsEmpty(getResetPasswd()));
		jo.put("isAdmin",isAdmin());
		jo.put("isActive",isActive());
		jo.put("isExpired",isExpired());
		jo.put("isSuspended",isSuspended());
		// For groups, getDisplayName uses the resource bundle and the raw userID; any exception
		// there becomes an empty display name, so the rest of the export still completes.
		String displayName = null;
		try {
			displayName = getDisplayName();
		} catch (Exception e) {
			displayName = "";
		}
		jo.put("displayName",getNullValueAsEmpty(displayName));
		jo.put("inOrgObjKey",getInOrgObjKey());
		jo.put("isUnprivileged",isUnprivileged());
		jo.put("isUnprivilegedEmployee",isUnprivilegedEmployee());
		jo.put("isOrgSupervisor",isOrgSupervisor());
		jo.put("extDirectedOrgList",getExtDirectedOrgList());
		jo.put("passwordLastChanged",getNullValueAsEmpty(getPasswordLastChanged()==null?"":getPasswordLastChanged().toString()));
		return jo;
	}

	/**
	 * Parses userModuleSetting into a new UserModuleInfo; there is no setter for that text, so the
	 * constructors are the only callers.
	 */
	private void processUserModuleInfo()
	{
		userModuleInfo = new UserModuleInfo(userModuleSetting);
	}

	public UserModuleInfo getUserModuleInfo()
	{
		return userModuleInfo;
	}
	/**
	 * A module counts as accessible when either its NU or its CU flag is set in userModuleInfo;
	 * the other module checks follow the same pattern.
	 */
	public boolean canAccessEpm()
	{
		return userModuleInfo.isEpmNU() || userModuleInfo.isEpmCU();
	}
	public boolean canAccessEKban()
	{
		return userModuleInfo.isEKbanNU() || userModuleInfo.isEKbanCU();
	}
	/**
	 * Union of the Epm and EKban checks: any one of the four flags grants project access.
	 */
	public boolean canAccessProject()
	{
		return userModuleInfo.isEpmNU() || userModuleInfo.isEpmCU() || userModuleInfo.isEKbanNU() || userModuleInfo.isEKbanCU();
	}
	public boolean canAccessEWorksheet()
	{
		return userModuleInfo.isEWorksheetNU() || userModuleInfo.isEWorksheetCU();
	}
	public boolean canAccessMeeting()
	{
		return userModuleInfo.isMeetingNU() || userModuleInfo.isMeetingCU();
	}
	public boolean canAccessEzDoc()
	{
		return userModuleInfo.isEzDocNU() || userModuleInfo.isEzDocCU();
	}
	public boolean canAccessDocEx()
	{
		return userModuleInfo.isDocExNU() || userModuleInfo.isDocExCU();
	}
	public boolean canAccessEzClock()
	{
		return userModuleInfo.isEzClockNU() || userModuleInfo.isEzClockCU();
	}
	/**
	 * Asks the injected projectIF for the projects this user can manage in its company; one entry
	 * is enough for true.
	 */
	public boolean isUserAsProjManager() throws ServerException
	{
		return projectIF.getProjectsByUserCanManage(getCompanyKey(), this).size() > 0;
	}
	/**
	 * Same idea for worksheets, through the injected workSheetIF.
	 */
	public boolean isUserAsWorkSheetManager() throws ServerException
	{
		return !workSheetIF.getManageableWorkSheetsByUser(getCompanyKey(), this).isEmpty();
	}
	/* 是否为文档投递系统授权用户, 或者属于文档投递系统授权组织 */
	public boolean isUserAsDocDeliveryAuthorizedMember()
	{
		// Returns true if any of three lookups matches. The first looks for a user permission row
		// for userKey. The second looks for an org permission row for getInOrgObjKey. The third,
		// run only when extDirectedOrgList is non-empty, checks the extra directed orgs. Later
		// lookups still run after an earlier one matched. The filters are SQL fragments built from
		// the keys.
		boolean isAuthDocDelivery = false;
		/* 用户授权 */
		List docDeliveryUserPermissionList = _docDeliveryIF.loadDocDeliveryPremissionUserListByCompany(getCompanyKey(),
				" AND user_key='" + getUserKey() + "' AND is_authorized_member='Y' ");
		if (docDeliveryUserPermissionList.size() > 0)
		{
			isAuthDocDelivery = true;
		}

		/* 常规部门授权 */
		List docDeliveryOrgPermissionList = _docDeliveryIF.loadDocDeliveryPremissionOrgListByCompany(getCompanyKey(),
				" AND org_obj_key='" + getInOrgObjKey() + "' AND is_authorized_member='Y' ");
		if (docDeliveryOrgPermissionList.size() > 0)
		{
			isAuthDocDelivery = true;
		}

		/* 跨部门授权 */
		if(getExtDirectedOrgList().length() > 0)
		{
			// getExtDirectedOrgKeys parses the same list into integers for this lookup.
			boolean isExtDirectedAuthOrg = _docDeliveryIF.isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(getCompanyKey(),
					getExtDirectedOrgKeys(), " AND is_authorized_member='Y' ");
			if(isExtDirectedAuthOrg)
			{
				isAuthDocDelivery = true;
			}
		}
		return isAuthDocDelivery;
	}
	/**
	 * Gives "name (id)" when both trimmed values are non-blank, else the id, else the name; null
	 * counts as empty. Example: "Sales Desk" and "desk1" give "Sales Desk (desk1)"; "" and "desk1"
	 * give "desk1"; two blanks give the untrimmed name.
	 */
	public static String composeDisplayName(final String userName, final String userID)
	{
		String result = "";

		String _userName = (userName == null)? "" : userName;
		String _userId = (userID == null)? "" : userID;
		int userIDSize = _userId.trim().length();
		if (_userName.trim().length()>0 && (userIDSize > 0))
		{
			// Trimming was only for the test; the untrimmed values go into the result, so
			// surrounding spaces stay.
			result = String.format("%s (%s)",_userName, _userId);
		}
		else if (userIDSize > 0)
		{
			result = _userId;
		}
		else
		{
			result = _userName;
		}

		return result;
	}

	/**
	 * Passing -999 restores the fallback to orgKey, since getInOrgObjKey treats that value as
	 * unset.
	 */
	public void setInOrgObjKey(int inOrgkey)
	{
		this.inOrgObjKey = inOrgkey;
	}

	/**
	 * The first read replaces -999 with orgKey and keeps it, so a later setOrgKey no longer
	 * changes the result. Example: orgKey 12 and no setInOrgObjKey call give 12.
	 */
	public int getInOrgObjKey()
	{
		if (this.inOrgObjKey == -999)
		{
			this.inOrgObjKey = orgKey;
		}
		return this.inOrgObjKey;
	}

	public void setInOrg(String inOrgName)
	{
		this.inOrg = inOrgName;
	}

	/**
	 * An empty inOrg is replaced by getOrg() and cached; the field must not be null here, because
	 * isEmpty is called on it.
	 */
	public String getInOrg()
	{
		if (this.inOrg.isEmpty())
		{
			this.inOrg = getOrg();
		}
		return this.inOrg;
	}

	/**
	 * Splits on commas, trims each token and adds the numeric ones; tokens failing parseInt are
	 * skipped silently and repeats collapse in the set. Example: "3, 5,x,3" adds 3 and 5.
	 */
	public void appendSupervisorKeys(String userKeys)
	{
		for (String keyStr : CtuUtil.makeTokens(userKeys,","))
		{
			try
			{
				int key = Integer.parseInt(keyStr.trim());
				this.supervisorKeys.add(key);
			}
			catch (NumberFormatException e) {}
		}
	}

	/**
	 * Applies the same parsing as appendSupervisorKeys to each string of the list, collecting into
	 * immediateSupervisorKeys.
	 */
	public void appendImmediateSupervisorKeys(List< String> userKeyList)
	{
		for (String userKeys:userKeyList)
		{
			for (String keyStr : CtuUtil.makeTokens(userKeys,","))
			{
				try
				{
					int key = Integer.parseInt(keyStr.trim());
					this.immediateSupervisorKeys.add(key);
				}
				catch (NumberFormatException e) {}
			}
		}
	}

	/**
	 * Same parsing, into the set isSuperVisorOf reads.
	 */
	public void appendSubordinateKeys(String userKeys)
	{
		for (String keyStr : CtuUtil.makeTokens(userKeys,","))
		{
			try
			{
				int key = Integer.parseInt(keyStr.trim());
				this.subordinateKeys.add(key);
			}
			catch (NumberFormatException e) {}
		}
	}

	/**
	 * Joins supervisorKeys with commas and no trailing comma; order follows HashSet iteration, not
	 * the order in which keys were appended.
	 */
	@Deprecated
	public String getSupervisorKeys()
	{
		StringBuilder ret = new StringBuilder();
		for (int key : this.supervisorKeys)
		{
			ret.append((ret.length() > 0) ? "," : "").append(key);
		}
		return ret.toString();
	}

	/**
	 * Returns the field itself, so changes made by the caller change this user.
	 */
	@Deprecated
	public Set<Integer> getSupervisorKeysSet()
	{
		return this.supervisorKeys;
	}

	public Set<Integer> getImmediateSupervisorKeys()
	{
		return this.immediateSupervisorKeys;
	}

	public Set<Integer> getSubordinateKeysSet()
	{
		return this.subordinateKeys;
	}

	/**
	 * Same joining as getSupervisorKeys, for subordinateKeys.
	 */
	public String getSubordinateKeys()
	{
		StringBuilder ret = new StringBuilder();
		for (int key : this.subordinateKeys)
		{
			ret.append((ret.length() > 0) ? "," : "").append(key);
		}
		return ret.toString();
	}

	/**
	 * 最近访问的一个项目
	 */
	public int getMostRecentProjObjKey()
	{
		// The list keeps the newest key at its end, so the last element is the answer; -1 when the
		// list is empty.
		int recentProjObjKeyListSize = 0;
		if ((recentProjObjKeyListSize=getRecentProjObjKeyList().size()) > 0)
		{
			return getRecentProjObjKeyList().get((recentProjObjKeyListSize - 1));
		}
		return -1;
	}

	/**
	 * 最近访问的一个业务流程
	 */
	public int getMostRecentBpObjKey()
	{
		// Same rule as getMostRecentProjObjKey for the business-process list.
		int recentBpObjKeyListSize = 0;
		if ((recentBpObjKeyListSize=getRecentBpObjKeyList().size()) > 0)
		{
			return (Integer) getRecentBpObjKeyList().get((recentBpObjKeyListSize - 1));
		}
		return -1;
	}

	/**
	 * Parsed once from recentProjObjKeys and cached; a later setRecentProjObjKeys leaves the
	 * cached list as it was, while setMostRecentProjObjKey keeps both in step.
	 */
	public List<Integer> getRecentProjObjKeyList()
	{
		if (this.recentProjObjKeyList == null)
		{
			this.recentProjObjKeyList = CtuUtil.parseIntegers(CtuUtil.makeTokens(this.recentProjObjKeys, ","));
		}
		return this.recentProjObjKeyList;

	}

	/**
	 * Same caching as getRecentProjObjKeyList, with recentBpObjKeys as the source.
	 */
	public List<Integer> getRecentBpObjKeyList()
	{
		if (this.recentBpObjKeyList == null)
		{
			this.recentBpObjKeyList = CtuUtil.parseIntegers(CtuUtil.makeTokens(this.recentBpObjKeys, ","));
		}
		return this.recentBpObjKeyList;
	}

	/**
	 * 将项目放到最近访问列表末尾, 列表不重复, 最多保留8个
	 */
	public void setMostRecentProjObjKey(int projObjKey)
	{
		// Size is taken before any removal. A key already listed moves to the end and the count
		// stays the same. A new key drops the oldest entry, index 0, only when 8 are held.
		// Example: [1..8] plus 9 gives [2..9]; [1,4,7] plus 4 gives [1,7,4].
		int size = getRecentProjObjKeyList().size();

		if (getRecentProjObjKeyList().contains(projObjKey))
		{
			// Integer.valueOf makes this a removal by value; remove(int) would take the element at
			// that index instead.
			getRecentProjObjKeyList().remove(Integer.valueOf(projObjKey));
		}
		else
		{
			if (size >= 8)
			{
				getRecentProjObjKeyList().remove(0);
			}
		}
		getRecentProjObjKeyList().add(projObjKey);
		// Rewrites the stored text to match the list, e.g. "1,7,4" after the example above.
		recentProjObjKeys = CtuUtil.joinTokens(getRecentProjObjKeyList(), ",");
	}

	/**
	 * 将业务流程放到最近访问列表末尾, 列表不重复, 最多保留8个
	 */
	public void setMostRecentBpObjKey(int bpObjKey)
	{
		// Same move-to-end and cap-of-8 rule as setMostRecentProjObjKey, for business processes.
		int size = getRecentBpObjKeyList().size();

		if (getRecentBpObjKeyList().contains(bpObjKey))
		{
			// Removal by value, as in setMostRecentProjObjKey.
			getRecentBpObjKeyList().remove(Integer.valueOf(bpObjKey));
		}
		else
		{
			if (size >= 8)
			{
				getRecentBpObjKeyList().remove(0);
			}
		}
		getRecentBpObjKeyList().add(bpObjKey);
		recentBpObjKeys = CtuUtil.joinTokens(getRecentBpObjKeyList(), ",");
	}

	/**
	 * Needs status "A" and an unexpired date; an expired "A" user is not active but counts as
	 * suspended.
	 */
	public boolean isActive()
	{
		return "A".equals(userStatus) && !isExpired();
	}

	public boolean isSuspended()
	{
		// Expiry counts as suspension whatever the status, so getActiveEmail returns null for
		// expired users too.
		return "S".equals(userStatus) || isExpired();
	}

	public boolean loadWelcomePage()
	{
		// Compares the raw field, so loadWelcomePageFlag must be non-null here, unlike through its
		// null-safe getter.
		return loadWelcomePageFlag.equals("Y");
	}

	public boolean isFromLdap()
	{
		return isFromLdapFlag.equals("Y");
	}

	public boolean isUnprivilegedEmployee()
	{
		return userType == 7;
	}

	public boolean isUnprivileged()
	{
		// Type 7 passes both this and isUnprivilegedEmployee; type 8 passes only this one.
		return (userType == 7) ||
				(userType == 8);
	}

	/**
	 * Not expired when there is no date, the date is empty, or anything throws. Otherwise the
	 * answer is whether the stored date isOlder than a CtuDate set to today. A date that cannot be
	 * built or compared therefore counts as not expired.
	 */
	public boolean isExpired()
	{
		try
		{
			if ((getValidDurationDay() == null) || (getValidDurationDay().isEmpty()))
			{
				return false;
			}
			else
			{
				CtuDate today = new CtuDate();
				today.setToToday();
				return getValidDurationDay().isOlder(today);
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 是否处于归档状态
	 */
	public boolean isArchived()
	{
		// The getter maps a null flag to "", so a null flag reads as not archived unless the user
		// has expired.
		return getIsArchivedFlag().equals("Y") || isExpired();
	}

	public boolean isInternal()
	{
		// orgType 0 is internal, 1 vendor and 2 customer; any other value is neither internal nor
		// external.
		return orgType == 0;
	}

	public boolean isExternal()
	{
		return isVendor() || isCustomer();
	}

	public boolean isVendor()
	{
		return orgType == 1;
	}

	public boolean isCustomer()
	{
		return orgType == 2;
	}

	public boolean isNamedUser()
	{
		// Reads the raw field, so userLicenseType must be non-null here; the same holds for
		// isFloatingUser.
		return userLicenseType.equals("N");
	}

	public boolean isFloatingUser()
	{
		return userLicenseType.equals("F");
	}

	public boolean isOrgSupervisor()
	{
		// Reads the raw flag, so it must be non-null here; toJSONObject and canManageOrg reach
		// this too.
		return isOrgSupervisorFlag.equals("Y");
	}

	public boolean isExtSupervisor(int orgObjKey)
	{
		// Tokens are compared as text with the decimal form of orgObjKey: a token "12" matches 12,
		// a token written any other way does not.
		List extDKeys = CtuUtil.makeTokens(extDirectedOrgList, ",");
		return extDKeys.contains(String.valueOf(orgObjKey));
	}

	/**
	 * A null language is ignored and the current one kept; otherwise language and bundle are
	 * replaced together, so they stay consistent.
	 */
	public void setLanguage(HttpLanguage language)
	{
		/* 当前客户端语言 */
		if (language != null)
		{
			currentLanguage = language;
			_rb = CtuResourceBundle.getCtuResourceBundle("message", this.currentLanguage.getLocale(), getCompanyKey());
		}
	}

	/**
	 * Built on first use for the current language; when none was set, getLanguage supplies US.
	 */
	public CtuResourceBundle getResourceBundle()
	{
		if (_rb == null)
		{
			_rb = CtuResourceBundle.getCtuResourceBundle("message", getLanguage().getLocale(), getCompanyKey());
		}
		return _rb;
	}

	/**
	 * Falling back to US also sets _rb, so a later getResourceBundle finds the bundle ready.
	 */
	public HttpLanguage getLanguage()
	{
		if (currentLanguage == null)
		{
			currentLanguage = HttpLanguage.getUS();
			_rb = CtuResourceBundle.getCtuResourceBundle("message", this.currentLanguage.getLocale(), getCompanyKey());
		}
		return currentLanguage;
	}

	public String getActiveEmail()
	{
		// Null rather than "" means no usable address: suspended or expired users, and null or
		// blank email. Otherwise the address is returned trimmed, e.g. " a@b " gives "a@b".
		if (isSuspended() || email == null || email.trim().length() == 0)
			return null;
		return email.trim();
	}

	public boolean hasActiveEmail()
	{
		return getActiveEmail() != null;
	}

	/**
	 * 快速访问的项目列表
	 */
	public void setQuickAccessProjects(List list)
	{
		_quickAccessProjects = list;
	}

	public List getQuickAccessProjects()
	{
		return _quickAccessProjects;
	}

	/**
	 * 用户所有组字符串
	 */
	public void setUserGroups(String _userGroups)
	{
		this.userGroups = _userGroups;
	}

	public String getUserGroups()
	{
		return this.userGroups;
	}
	/**
	 * 用户所有组主键字符串
	 */
	public void setUserGroupKeys(String _userGroupKeys)
	{
		this.userGroupKeys = _userGroupKeys;
	}

	public String getUserGroupKeys()
	{
		return this.userGroupKeys;
	}

	/**
	 * 用户所属的项目子任务数据
	 */
	public void setProjSubteams(String _projSubteams)
	{
		this.projSubteams = _projSubteams;
	}

	public String getProjSubteams()
	{
		return this.projSubteams;
	}


	/**
	 * 返回用于显示的名称
	 *
	 * @return (DisplayName)
	 */
	public String getDisplayName()
	{
		// Groups (type 4) with one of the two reserved userIDs get localized text from the
		// resource bundle, and other groups get their name. Unprivileged users (type 7 or 8) show
		// only their name; everyone else shows name and ID through composeDisplayName. The userID
		// field is read directly, so it has to be non-null for groups.
		if (isGroup())
		{
			if (userID.equals("all_internal_user_virtual_group"))
			{
				return getResourceBundle().getString("all_internal_user_virtual_group");
			}
			else if (userID.equals("all_external_user_virtual_group"))
			{
				return getResourceBundle().getString("all_external_user_virtual_group");
			}
			else
			{
				return getUserName();
			}
		}
		else
		{
			if (isUnprivileged())
			{
				return getUserName();
			}
			else
			{
				return composeDisplayName(getUserName(), getUserID());
			}
		}
	}

	/**
	 * Turns a reference number into a field as text by indexing refNo-5100. 5100 is userID, 5101
	 * userName, 5117 email and 5132 isOrgSupervisorFlag. The slots at 5107, 5111 and 5130 return
	 * "". Numbers outside 5100 to 5132 throw ArrayIndexOutOfBoundsException. Raw fields are used,
	 * so the result can be null.
	 */
	public String getBiaValue(final int refNo)
	{
		String[] biaValue ={ userID,
							 userName,
							 userStatus,
							 adminByID,
							 String.valueOf(validDuration),
							 String.valueOf(costStdTime),
							 String.valueOf(costOverTime),
							 "",
							 org,
							 prefix,
							 title,
							 "",
							 workPhone,
							 workPhoneExt,
							 homePhone,
							 mobilePhone,
							 fax,
							 email,
							 mobileEmail,
							 contactAddress,
							 residenceAddress,
							 sex,
							 identityNumber,
							 vintage,
							 career,
							 expertise,
							 attr1,
							 attr2,
							 attr3,
							 attr4,
							 "",
							 aboutMe,
							 isOrgSupervisorFlag
				           };
		return biaValue[refNo-5100];
	}

	/**
	 * Appends one space after every character that is not a letter or digit, so parts joined by
	 * punctuation become separate index words: "a.b-c" becomes "a. b- c". The parameter hides the
	 * field of the same name, and null input throws.
	 */
	public String sliceName(String userName)
	{
		StringBuilder sb = new StringBuilder();
		@SuppressWarnings("unused")
		int tmp = sb.length();
		for (char c : userName.toCharArray())
		{
			/* 非字母数字字符后补一个空格 */
			sb.append(c);
			if (!Character.isLetterOrDigit(c))
			{
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Starts with a space and userKey, then adds the value for each code in
	 * AppConstants.EMPLOYEE_SEARCH_INDEX_BIA, each after a space. Example: key 42 with codes 5100
	 * and 5101, id "u1" and name "a.b" gives " 42 u1 a. b". A null field value is appended by
	 * StringBuilder as the text "null".
	 */
	public String getSearchIndexData()
	{
		StringBuilder searchIndexData = new StringBuilder();
		String tmp = "";
		searchIndexData.append(" ");
		searchIndexData.append(userKey);

		for (int i : AppConstants.EMPLOYEE_SEARCH_INDEX_BIA)
		{
			// Code 5101 is the user name; it goes through sliceName so each punctuation-separated
			// part can be found on its own.
			if (i == 5101)
			{
				searchIndexData.append(" ");
				searchIndexData.append(sliceName(getUserName()));
			}
			else
			{
				searchIndexData.append(" ");
				searchIndexData.append(getBiaValue(i));
			}
		}
		return searchIndexData.toString();
	}

	/**
	 * True when user is a subordinate of this one, or when this user holds the super_user or
	 * hrbs_admin role; the role checks need setComputedRoles first.
	 */
	public boolean canManage(User user)
	{
		return isSuperVisorOf(user.getUserKey()) || isSuperUser() || hasRole("hrbs_admin");
	}

	/**
	 * An overload, not an override: a User-typed argument lands here and is compared by userKey
	 * just as equals(Object) compares; a null argument throws.
	 */
	public boolean equals(User user)
	{
		return userKey == user.getUserKey();
	}

	/**
	 * Passes the raw inOrg field, which stays "" unless setInOrg or getInOrg filled it earlier;
	 * password, history and address fields are not passed on.
	 */
	public UserBrief toUserBrief()
	{
		UserBrief ub = new UserBrief(userKey, orgKey, orgType, inOrg, userID, userName, title, adminByKey, adminByID,
				seqNO, userStatus, userType, userLicenseType, userRoles, workPhone, workPhoneExt, homePhone,
				mobilePhone, fax, email, docServerId, mobileEmail, createdAt, lastLogin, isFromLdapFlag,
				isArchivedFlag, ldapCN, ldapOU, ldapID, isOrgSupervisorFlag, extDirectedOrgList, classLevel,
				validDuration, costStdTime, costOverTime, exDepartmentName, captchaEnabled, countLoginError,
				lastLoginError, companyName, companyLang, companyKey,userModuleSetting,passwordLastChanged);
		return ub;
	}

	/**
	 * Fills the form under snake_case keys from the raw fields. user_roles is split at commas, the
	 * LDAP flag goes under both is_from_ldap_flag and set_ldap_flag, and valid_duration is the
	 * text of the CtuDate from getValidDurationDay.
	 */
	@Override
	public void toFormSetting(FormSetting fs)
	{
		fs.put("user_id", userID);
		fs.put("user_name", userName);
		fs.put("admin_by", adminByID);
		fs.put("user_status", userStatus);
		fs.put("user_type", (Integer.toString(userType)));
		fs.put("user_license_type", userLicenseType);
		fs.putCommaSeparatedStrings("user_roles", userRoles);
		fs.put("prefix", prefix);
		fs.put("title", title);
		fs.put("org", org);
		fs.put("work_phone", workPhone);
		fs.put("work_phone_ext", workPhoneExt);
		fs.put("home_phone", homePhone);
		fs.put("mobile_phone", mobilePhone);
		fs.put("fax", fax);
		fs.put("email", email);
		fs.put("doc_server_id", docServerId);
		fs.put("mobile_email", mobileEmail);
		fs.put("attr1", attr1);
		fs.put("attr2", attr2);
		fs.put("attr3", attr3);
		fs.put("attr4", attr4);
		fs.put("about_me", aboutMe);
		fs.put("is_from_ldap_flag", isFromLdapFlag);
		fs.put("set_ldap_flag", isFromLdapFlag);
		fs.put("is_archived_flag", isArchivedFlag);
		fs.put("class_level", "" + classLevel);
		fs.put("valid_duration", getValidDurationDay().toString());
		fs.put("cost_std_time", "" + costStdTime);
		fs.put("cost_over_time", "" + costOverTime);
		fs.put("vintage", vintage);
		fs.put("career", career);
		fs.put("expertise", expertise);
		fs.put("ex_department_name", exDepartmentName);
		fs.put("contact_address", contactAddress);
		fs.put("residence_address", residenceAddress);
		fs.put("sex", sex);
		fs.put("identity_number", identityNumber);
		fs.put("captcha_enabled", captchaEnabled);
	}

	public void setComputedRoles(final Roles roles)
	{
		this._computedRoles = roles;
	}

	public Roles getComputedRoles()
	{
		return this._computedRoles;
	}

	/**
	 * Delegates to the roles given to setComputedRoles; before that _computedRoles is null and the
	 * call throws NullPointerException.
	 */
	public boolean hasRole(String role)
	{
		return _computedRoles.hasRole(role);
	}

	public boolean isAdmin()
	{
		return this.userType == 1;
	}

	public boolean isGuest()
	{
		return this.userType == 3;
	}

	public boolean isGroup()
	{
		return this.userType == 4;
	}

	public boolean isSuperUser()
	{
		return hasRole("super_user");
	}
	public boolean isMeetingAdmin()
	{
		// hasRole is evaluated before isAdmin, so computed roles must be set even for admins.
		return hasRole("meeting_admin") || isAdmin();
	}
	public boolean isDocAdmin()
	{
		return hasRole("doc_admin");
	}
	public boolean isDocDeliveryAdmin()
	{
		return hasRole("doc_delivery_admin");
	}

	public boolean canCreateForum()
	{
		// isAdmin is tested first, so an admin passes without hasRole being reached; a non-admin
		// needs km_forum.
		return isAdmin() || (!isAdmin() && hasRole("km_forum"));
	}

	public boolean canCreateProj()
	{
		// The pattern matches role text containing "proj" anywhere, e.g. "doc,proj_admin", not
		// only a role named exactly proj.
		return getUserRoles().matches("(.*)proj(.*)") || isAdmin();
	}

	public boolean canLoginAccount()
	{
		// Only the status counts here; unlike isActive, an expired user with status "A" passes.
		return getUserStatus().equals("A");
	}

	public boolean isSuperVisorOf(int userKey)
	{
		return subordinateKeys.contains(userKey);
	}

	@Deprecated
	public boolean isSubordinateOf(int userKey)
	{
		return supervisorKeys.contains(userKey);
	}

	/**
	 * 是否可以管理指定部门
	 */
	public boolean canManageOrg(int orgObjKeyKey)
	{
		// The own-org case compares orgKey, not getInOrgObjKey, and needs the supervisor flag. An
		// org listed in extDirectedOrgList grants access without the flag. Example: orgKey 5, flag
		// "Y" and list "7,9" give true for 5, 7 and 9, and false for 8.
		List _otherOrgObjKeys = CtuUtil.makeTokens(extDirectedOrgList, ",");
		/* 本部门的情况下，经理具有管理权限! */
		if ((orgObjKeyKey == orgKey) && isOrgSupervisor())
		{
			return true;
		}
		/* 若为兼部门经理的话，判断该部门是否在跨部门主键列表中 */
		else
		{
			for (int i=0; i < _otherOrgObjKeys.size(); i++)
			{
				String _orgKey = (String) _otherOrgObjKeys.get(i);
				if (_orgKey.equals( "" + orgObjKeyKey))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean canManageOrg(final String orgObjKeyStr)
	{
		int orgObjKeyKey = -1;
		try
		{
			// Unparsable or null text leaves -1, which then matches only a listed "-1", or an
			// orgKey of -1 with the supervisor flag set.
			orgObjKeyKey = Integer.parseInt(orgObjKeyStr);
		}
		catch (Exception e)
		{}
		return canManageOrg(orgObjKeyKey);
	}
	/**
	 * 用户是否在某个组里面
	 */
	public boolean isUserInGroup(int groupKey)
	{
		// Exact text match against each comma-separated key, without trimming: "3,12" contains 12,
		// "3, 12" does not. An empty userGroupKeys holds no key.
		boolean result = false;
		String[] userGroupKeys = getUserGroupKeys().split(",");
		for (String userGroupKey : userGroupKeys)
		{
			if (userGroupKey.equals("" + groupKey))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Built once from validDuration and cached. If the CtuDate constructor throws, a plain new
	 * CtuDate() is used instead. Calling setValidDuration after the first call leaves the cached
	 * date unchanged.
	 */
	public CtuDate getValidDurationDay()
	{
		if (validDurationDay == null)
		{
			try
			{
				validDurationDay = new CtuDate(validDuration);
			}
			catch (Exception e)
			{
				validDurationDay = new CtuDate();
			}
		}
		return validDurationDay;
	}

	/**
	 * 0 counts as valid here even though isNoneClassLevel treats it as having no level.
	 */
	public static boolean isValidClassLevel(final int classLevel)
	{
		switch (classLevel)
		{
		case 0:
		case 1000:
		case 2000:
		case 3000:
			return true;
        default:
            return false;
		}
	}
	/**
	 * True for 0 and for any value other than 1000, 2000 or 3000.
	 */
	public boolean isNoneClassLevel()
	{
		switch (classLevel)
		{
		case 1000:
		case 2000:
		case 3000:
			return false;
        default:
        	return true;
		}
	}
	public boolean isBasicClassLevel() {
		return classLevel == 1000;
	}

	public boolean isProClassLevel() {
		return classLevel == 2000;

	}

	public boolean isAdvancedClassLevel() {
		return classLevel == 3000;
	}
	/**
	 * Inclusive: a level of 2000 compared with 2000 gives true.
	 */
	public boolean isClassLevelHigherThan(int classLevel)
	{
		return this.classLevel >= classLevel;
	}

	public List<Integer> getExtDirectedOrgKeys()
	{
		return CtuUtil.parseIntegers(CtuUtil.makeTokens(extDirectedOrgList));
	}

	/**
	 * True when resetPasswd is "N" in any case and LDAP does not cover this user, because the
	 * application has no LDAP support or the user is not from LDAP. Example: LDAP support on and
	 * flag "Y" give false whatever resetPasswd says. Needs the injected _app.
	 */
	public boolean mustResetPasswd()
	{
		return getResetPasswd().equalsIgnoreCase("N")
				&& (!_app.isLdapSupport() || !isFromLdap());
	}

	/**
	 * Equal when userKey matches and null gives false; the argument is cast to User, so it has to
	 * be a User.
	 */
	@Override
	public boolean equals(Object otherUser)
	{
		if (otherUser == null)
		{
			return false;
		}
		if (this.getUserKey() !=  ((User)otherUser).getUserKey())
		{
			return false;
		}

		return true;
	}
	/**
	 * Uses the same key as equals, so equal users hash alike.
	 */
	@Override
	public int hashCode()
	{
		return this.getUserKey();
	}
	/**
	 * Copies the profile fields; passwords, timestamps, login-error data, company name and
	 * language, and the module setting are not passed on.
	 */
	public UserBaseBean getUserBaseBean()
	{
		return new UserBaseBean(userKey, userID, companyKey, orgKey, orgType,
				userName, adminByKey, adminByID, seqNO, userStatus, userType,
				userLicenseType, userRoles, prefix, title, org, workPhone,
				workPhoneExt, homePhone, mobilePhone, fax, email, docServerId,
				mobileEmail, attr1, attr2, attr3, attr4, aboutMe,
				recentProjObjKeys, recentBpObjKeys,
				isFromLdapFlag, isArchivedFlag, ldapCN, ldapOU, ldapID,
				isOrgSupervisorFlag, extDirectedOrgList, loadWelcomePageFlag,
				classLevel, validDuration, costStdTime, costOverTime, vintage, career,
				expertise, exDepartmentName, contactAddress, residenceAddress,
				sex, identityNumber, captchaEnabled);
	}

	/**
	 * The index-subject methods below map the user onto generic keys: orgType as root, orgKey as
	 * parent with the fixed parent type 13, and userKey as the user's own key.
	 */
	@Override
	public int getRootObjKey()
	{
		return getOrgType();
	}
	@Override
	public int getParentObjKey()
	{
		return getOrgKey();
	}
	@Override
	public int getParentObjType()
	{
		return 13;
	}
	@Override
	public int getObjKey()
	{
		return getUserKey();
	}
	@Override
	public int getUdaSet()
	{
		return -999;
	}
	@Override
	public String getSummary()
	{
		return getDisplayName();
	}
	/**
	 * Title followed by salutation words for "M" or "F"; other values add nothing. Example: title
	 * "Engineer" and sex "F" give "Engineer 小姐 Miss Mistress Ms. Mrs.".
	 */
	@Override
	public String getDescription()
	{
		String tmp = "";
		if ("M".equals(getSex()))
		{
			tmp = " 先生 Mister Mr.";
		}
		else if ("F".equals(getSex()))
		{
			tmp = " 小姐 Miss Mistress Ms. Mrs.";
		}
		return getTitle() + tmp;
	}
	@Override
	public boolean descIsHTML()
	{
		return false;
	}
	/**
	 * Reuses the search-index text, so index data and search text come from one place.
	 */
	@Override
	public String getAttributeData()
	{
		return getSearchIndexData();
	}
	/**
	 * The key of the administrating user stands in as creator.
	 */
	@Override
	public int getCreatedBy()
	{
		return getAdminByKey();
	}
	@Override
	public String getKnowledgeTypes()
	{
		return "";
	}

	/** Marks a user that came in through a security token rather than a login. */
	public void setPartial_client(boolean val)
	{
		partial_client = val;
	}

	public void setCanUseDashboard(boolean val)
	{
		this.canUseDashboard = val;
	}

	/**
	 * False until setCanUseDashboard(true) is called.
	 */
	public boolean canUseDashboard()
	{
		return this.canUseDashboard;
	}

	@Override
	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	@Override
	public String getUserID() {
		return (userID == null) ? "" : userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Same value under the property name userId, so lookups such as getValue("userId") find it.
	 */
	public String getUserId() {
		return getUserID();
	}

	/**
	 * The code-sync URL of an action (setting CodeSync.<action>, e.g. CodeSync.create), with the
	 * placeholders <PROJECT> and <SUMMARY_DESCRIPTION> left for the caller; "" when not set.
	 */
	public String getCodeSyncAction(String action) {
		return _app.getProperty("CodeSync." + action);
	}

	/** The business-logic integration this user's events go to (setting BizLogicIntegratorURL). */
	public BizLogicIntegrator getIntegrator() throws MalformedServerException {
		// Builds a new integrator on every call from the current setting; construction can fail
		// with MalformedServerException.
		return new BizLogicIntegrator(_app.getProperty("BizLogicIntegratorURL"));
	}

	/**
	 * One Token per user, created with it and never replaced; it is serialized along with the
	 * user.
	 */
	private final Token token = new Token();

	public Token getToken() {
		return token;
	}

	/** What the web layer records of this user's requests. */
	public static class Token implements Serializable {
		/**
		 * Starts as "", so callers see no null before the first request is recorded.
		 */
		private String previousRequestRemoteHost = "";

		public String getPreviousRequestRemoteHost() {
			return previousRequestRemoteHost;
		}

		public void setPreviousRequestRemoteHost(String previousRequestRemoteHost) {
			this.previousRequestRemoteHost = previousRequestRemoteHost;
		}
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(int orgKey) {
		this.orgKey = orgKey;
	}

	public int getOrgType() {
		return orgType;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	public String getPassword() {
		return (password == null) ? "" : password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHistoryPasswd1() {
		return (historyPasswd1 == null) ? "" : historyPasswd1;
	}

	public void setHistoryPasswd1(String historyPasswd1) {
		this.historyPasswd1 = historyPasswd1;
	}

	public String getHistoryPasswd2() {
		return (historyPasswd2 == null) ? "" : historyPasswd2;
	}

	public void setHistoryPasswd2(String historyPasswd2) {
		this.historyPasswd2 = historyPasswd2;
	}

	public String getResetPasswd() {
		return (resetPasswd == null) ? "" : resetPasswd;
	}

	public void setResetPasswd(String resetPasswd) {
		this.resetPasswd = resetPasswd;
	}

	@Override
	public String getUserName() {
		return (userName == null) ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAdminByKey() {
		return adminByKey;
	}

	public void setAdminByKey(int adminByKey) {
		this.adminByKey = adminByKey;
	}

	public String getAdminByID() {
		return (adminByID == null) ? "" : adminByID;
	}

	public void setAdminByID(String adminByID) {
		this.adminByID = adminByID;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	public String getUserStatus() {
		return (userStatus == null) ? "" : userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserLicenseType() {
		return (userLicenseType == null) ? "" : userLicenseType;
	}

	public void setUserLicenseType(String userLicenseType) {
		this.userLicenseType = userLicenseType;
	}

	public String getUserRoles() {
		return (userRoles == null) ? "" : userRoles;
	}

	public void setUserRoles(String userRoles) {
		this.userRoles = userRoles;
	}

	/** The keys of getUserRoles, stored between commas. */
	public String[] getRoleKeys() {
		// Splits at commas and drops empty pieces without trimming: "a,,b," gives a and b, " b"
		// stays " b", and "" gives an empty array.
		return Arrays.stream(getUserRoles().split(",")).filter(key -> !key.isEmpty()).toArray(String[]::new);
	}

	public int getUserLoginGoto() {
		return userLoginGoto;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPrefix() {
		return (prefix == null) ? "" : prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getTitle() {
		return (title == null) ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrg() {
		return (org == null) ? "" : org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getWorkPhone() {
		return (workPhone == null) ? "" : workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getWorkPhoneExt() {
		return (workPhoneExt == null) ? "" : workPhoneExt;
	}

	public void setWorkPhoneExt(String workPhoneExt) {
		this.workPhoneExt = workPhoneExt;
	}

	public String getHomePhone() {
		return (homePhone == null) ? "" : homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getMobilePhone() {
		return (mobilePhone == null) ? "" : mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFax() {
		return (fax == null) ? "" : fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return (email == null) ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDocServerId() {
		return (docServerId == null) ? "" : docServerId;
	}

	public void setDocServerId(String docServerId) {
		this.docServerId = docServerId;
	}

	public String getMobileEmail() {
		return (mobileEmail == null) ? "" : mobileEmail;
	}

	public void setMobileEmail(String mobileEmail) {
		this.mobileEmail = mobileEmail;
	}

	public String getAttr1() {
		return (attr1 == null) ? "" : attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public String getAttr2() {
		return (attr2 == null) ? "" : attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public String getAttr3() {
		return (attr3 == null) ? "" : attr3;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public String getAttr4() {
		return (attr4 == null) ? "" : attr4;
	}

	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	public String getAboutMe() {
		return (aboutMe == null) ? "" : aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getRecentProjObjKeys() {
		return (recentProjObjKeys == null) ? "" : recentProjObjKeys;
	}

	public void setRecentProjObjKeys(String recentProjObjKeys) {
		this.recentProjObjKeys = recentProjObjKeys;
	}

	public String getRecentBpObjKeys() {
		return (recentBpObjKeys == null) ? "" : recentBpObjKeys;
	}

	public void setRecentBpObjKeys(String recentBpObjKeys) {
		this.recentBpObjKeys = recentBpObjKeys;
	}

	public Timestamp getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Timestamp lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getDefaultLoginGoto() {
		return (defaultLoginGoto == null) ? "" : defaultLoginGoto;
	}

	public void setDefaultLoginGoto(String defaultLoginGoto) {
		this.defaultLoginGoto = defaultLoginGoto;
	}

	public String getIsFromLdapFlag() {
		return (isFromLdapFlag == null) ? "" : isFromLdapFlag;
	}

	public void setIsFromLdapFlag(String isFromLdapFlag) {
		this.isFromLdapFlag = isFromLdapFlag;
	}

	@Override
	public String getIsArchivedFlag() {
		return (isArchivedFlag == null) ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getLdapCN() {
		return (ldapCN == null) ? "" : ldapCN;
	}

	public void setLdapCN(String ldapCN) {
		this.ldapCN = ldapCN;
	}

	public String getLdapOU() {
		return (ldapOU == null) ? "" : ldapOU;
	}

	public void setLdapOU(String ldapOU) {
		this.ldapOU = ldapOU;
	}

	public String getLdapID() {
		return (ldapID == null) ? "" : ldapID;
	}

	public void setLdapID(String ldapID) {
		this.ldapID = ldapID;
	}

	public String getIsOrgSupervisorFlag() {
		return (isOrgSupervisorFlag == null) ? "" : isOrgSupervisorFlag;
	}

	public void setIsOrgSupervisorFlag(String isOrgSupervisorFlag) {
		this.isOrgSupervisorFlag = isOrgSupervisorFlag;
	}

	public String getExtDirectedOrgList() {
		return (extDirectedOrgList == null) ? "" : extDirectedOrgList;
	}

	public void setExtDirectedOrgList(String extDirectedOrgList) {
		this.extDirectedOrgList = extDirectedOrgList;
	}

	public String getLoadWelcomePageFlag() {
		return (loadWelcomePageFlag == null) ? "" : loadWelcomePageFlag;
	}

	public void setLoadWelcomePageFlag(String loadWelcomePageFlag) {
		this.loadWelcomePageFlag = loadWelcomePageFlag;
	}

	public int getClassLevel() {
		return classLevel;
	}

	public void setClassLevel(int classLevel) {
		this.classLevel = classLevel;
	}

	public int getValidDuration() {
		return validDuration;
	}

	public void setValidDuration(int validDuration) {
		this.validDuration = validDuration;
	}

	public int getCostStdTime() {
		return costStdTime;
	}

	public void setCostStdTime(int costStdTime) {
		this.costStdTime = costStdTime;
	}

	public int getCostOverTime() {
		return costOverTime;
	}

	public void setCostOverTime(int costOverTime) {
		this.costOverTime = costOverTime;
	}

	public String getVintage() {
		return (vintage == null) ? "" : vintage;
	}

	public void setVintage(String vintage) {
		this.vintage = vintage;
	}

	public String getCareer() {
		return (career == null) ? "" : career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getExpertise() {
		return (expertise == null) ? "" : expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	public String getExDepartmentName() {
		return (exDepartmentName == null) ? "" : exDepartmentName;
	}

	public void setExDepartmentName(String exDepartmentName) {
		this.exDepartmentName = exDepartmentName;
	}

	public String getContactAddress() {
		return (contactAddress == null) ? "" : contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getResidenceAddress() {
		return (residenceAddress == null) ? "" : residenceAddress;
	}

	public void setResidenceAddress(String residenceAddress) {
		this.residenceAddress = residenceAddress;
	}

	public String getSex() {
		return (sex == null) ? "" : sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdentityNumber() {
		return (identityNumber == null) ? "" : identityNumber;
	}

	public void setIdentityNumber(String identityNumber) {
		this.identityNumber = identityNumber;
	}

	public String getCaptchaEnabled() {
		return (captchaEnabled == null) ? "" : captchaEnabled;
	}

	public void setCaptchaEnabled(String captchaEnabled) {
		this.captchaEnabled = captchaEnabled;
	}

	public int getCountLoginError() {
		return countLoginError;
	}

	public void setCountLoginError(int countLoginError) {
		this.countLoginError = countLoginError;
	}

	public Timestamp getLastLoginError() {
		return lastLoginError;
	}

	public void setLastLoginError(Timestamp lastLoginError) {
		this.lastLoginError = lastLoginError;
	}

	public String getCompanyName() {
		return (companyName == null) ? "" : companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLang() {
		return (companyLang == null) ? "" : companyLang;
	}

	public void setCompanyLang(String companyLang) {
		this.companyLang = companyLang;
	}

	/**
	 * Any number of 0 or more turns on the "_n" suffix in computeInputColumnName.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber)
	{
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber()
	{
		return this.beanSerialNumber;
	}
	/**
	 * Records the property name; markFormSettingLabel later turns each recorded name into a form
	 * column name.
	 */
	@Override
	public void markLabel(String name)
	{
		invalidFieldNames.add(name);
	}

	/**
	 * Converts each recorded name with computeInputColumnName, so labels carry this bean's serial
	 * suffix.
	 */
	private void markFormSettingLabel(FormSetting fs)
	{
		for(String label : invalidFieldNames)
		{
			fs.markLabel(computeInputColumnName(label));
		}
	}

	/**
	 * Reads a property through its getter by name and returns its toString; a missing property, a
	 * null value or any other error gives "". Example: "email" gives getEmail().
	 */
	@Override
	public String getValue(String name)
	{
		try
		{
			return (pUtil != null ? pUtil : new PropertyUtilsBean()).getSimpleProperty(this,name).toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * Example: with serial number 2 the converted column name gets "_2" appended; at the default
	 * -1 it is left as converted.
	 */
	private String computeInputColumnName(String propertyName)
	{
		if(beanSerialNumber < 0)
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
	}

	/**
	 * Unlike the two loading constructors, this one leaves every column field at its Java default
	 * and userModuleInfo null; setters fill the fields afterwards.
	 */
	public User()
	{
		super();

		/* 在构造函数中, 必须 reset 所有这些集合 */
		userModuleInfo = null;
		_rb = null;
		supervisorKeys = new HashSet<Integer>();
		subordinateKeys = new HashSet<Integer>();
		immediateSupervisorKeys = new HashSet<Integer>();
		inOrgObjKey = -999;
		inOrg = "";
		recentProjObjKeyList = null;
		recentBpObjKeyList = null;
		currentLanguage = null;
		_quickAccessProjects = null;
		userGroups = "";
		userGroupKeys = "";
		projSubteams = "";
		_computedRoles = null;
		validDurationDay = null;
		canUseDashboard = false;
		beanSerialNumber = -1;
		invalidFieldNames = new LinkedList<String>();
		pUtil = new PropertyUtilsBean();
	}
	/**
	 * Returns the raw value, possibly null, unlike most text getters here.
	 */
	public String getUserModuleSetting() {
		return userModuleSetting;
	}
	public Timestamp getPasswordLastChanged() {
		return passwordLastChanged;
	}
	public void setPasswordLastChanged(Timestamp passwordLastChanged) {
		this.passwordLastChanged = passwordLastChanged;
	}
	public Timestamp getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
}
