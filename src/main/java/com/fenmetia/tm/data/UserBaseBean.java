/*
 * Holds one user's base record as a value object: a single 52-argument constructor copies every
 * value into a field, and getters read them back. Every field is final except the two
 * recent-object key strings, which have setters, so those two are the only values that can change
 * after construction. No value is checked or converted, so nulls and empty strings pass through
 * unchanged and flag-like values stay as strings.
 */
package com.fenmetia.tm.data;

/** Base data of a TM user. */
public class UserBaseBean {
	/**
	 * Numeric keys are held as ints and identifiers as Strings; the bean keeps pairs such as
	 * userKey and userID, or adminByKey and adminByID, side by side without checking that they
	 * refer to the same record.
	 */
	private final int userKey;
	private final String userID;
	private final int companyKey;
	private final int orgKey;
	private final int orgType;
	private final String userName;
	private final int adminByKey;
	private final String adminByID;
	private final int seqNO;
	private final String userStatus;
	private final int userType;
	private final String userLicenseType;
	private final String userRoles;
	private final String prefix;
	private final String title;
	private final String org;
	private final String workPhone;
	private final String workPhoneExt;
	private final String homePhone;
	private final String mobilePhone;
	private final String fax;
	private final String email;
	private final String docServerId;
	private final String mobileEmail;
	private final String attr1;
	private final String attr2;
	private final String attr3;
	private final String attr4;
	private final String aboutMe;
	/**
	 * Not final, unlike the fields around it; setRecentProjObjKeys replaces it after construction,
	 * so any holder of this bean can see it change.
	 */
	private String recentProjObjKeys;
	private String recentBpObjKeys;
	/**
	 * Flags from here on are Strings, not booleans; the bean stores the caller's text as is, so
	 * any comparison on them happens in the calling code.
	 */
	private final String isFromLdapFlag;
	private final String isArchivedFlag;
	private final String ldapCN;
	private final String ldapOU;
	private final String ldapID;
	private final String isOrgSupervisorFlag;
	private final String extDirectedOrgList;
	/**
	 * Still set by the constructor and returned by getLoadWelcomePageFlag; the deprecation marks
	 * the field only, so the matching constructor argument must still be supplied in its position.
	 */
	@Deprecated
	private final String loadWelcomePageFlag;

	// START Properties for cost calculation.
	private final int classLevel;
	/**
	 * The four cost-calculation values are plain ints with no range check; a caller has no
	 * overload with defaults, so each one must be passed explicitly.
	 */
	private final int validDuration;
	private final int costStdTime;
	private final int costOverTime;
	// END Properties for cost calculation.

	// START Properties for profile.
    private final String vintage;
    private final String career;
    private final String expertise;
    private final String exDepartmentName;
	// END Properties for profile.

	// START Properties of personal user info.
    private final String contactAddress;
    private final String residenceAddress;
    private final String sex;
    private final String identityNumber;
	// END Properties of personal user info.

	// START Properties for Captcha
    private final String captchaEnabled;
	// END Properties for Captcha

	public UserBaseBean(int userKey, String userID, int companyKey, int orgKey, int orgType, String userName, int adminByKey, String adminByID, int seqNO, String userStatus, int userType, String userLicenseType, String userRoles,
			String prefix, String title, String org, String workPhone, String workPhoneExt, String homePhone, String mobilePhone, String fax, String email,
			String docServerId, String mobileEmail, String attr1, String attr2, String attr3, String attr4, String aboutMe,
			String recentProjObjKeys, String recentBpObjKeys,
			String isFromLdapFlag, String isArchivedFlag, String ldapCN, String ldapOU, String ldapID, String isOrgSupervisorFlag, String extDirectedOrgList, String loadWelcomePageFlag,
			int classLevel, int validDuration, int costStdTime, int costOverTime, String vintage, String career, String expertise, String exDepartmentName,
			String contactAddress, String residenceAddress, String sex, String identityNumber, String captchaEnabled) {
		// Arguments are bound purely by position, and many adjacent parameters share the type
		// String or int, so swapping two of them still compiles and stores values in the wrong
		// fields. The assignments follow the parameter order, which makes a mismatch easier to
		// spot.
		this.userKey = userKey;
		this.userID = userID;
		this.companyKey = companyKey;
		this.orgKey = orgKey;
		this.orgType = orgType;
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
		// These two are the only assignments to non-final fields; every other field is fixed from
		// here on.
		this.recentProjObjKeys = recentProjObjKeys;
		this.recentBpObjKeys = recentBpObjKeys;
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
	}

	public int getUserKey() {
		return userKey;
	}

	public String getUserID() {
		return userID;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public int getOrgKey() {
		return orgKey;
	}

	public int getOrgType() {
		return orgType;
	}

	public String getUserName() {
		return userName;
	}

	public int getAdminByKey() {
		return adminByKey;
	}

	public String getAdminByID() {
		return adminByID;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserLicenseType() {
		return userLicenseType;
	}

	public String getUserRoles() {
		return userRoles;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getTitle() {
		return title;
	}

	public String getOrg() {
		return org;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public String getWorkPhoneExt() {
		return workPhoneExt;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getDocServerId() {
		return docServerId;
	}

	public String getMobileEmail() {
		return mobileEmail;
	}

	public String getAttr1() {
		return attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public String getAttr3() {
		return attr3;
	}

	public String getAttr4() {
		return attr4;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public String getRecentProjObjKeys() {
		return recentProjObjKeys;
	}

	/**
	 * Replaces the stored string wholesale; no parsing or merging with the previous value is done,
	 * and null is accepted.
	 */
	public void setRecentProjObjKeys(String recentProjObjKeys) {
		this.recentProjObjKeys = recentProjObjKeys;
	}

	public String getRecentBpObjKeys() {
		return recentBpObjKeys;
	}

	/**
	 * Same contract as setRecentProjObjKeys, applied to the other recent-key string.
	 */
	public void setRecentBpObjKeys(String recentBpObjKeys) {
		this.recentBpObjKeys = recentBpObjKeys;
	}

	public String getIsFromLdapFlag() {
		return isFromLdapFlag;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag;
	}

	public String getLdapCN() {
		return ldapCN;
	}

	public String getLdapOU() {
		return ldapOU;
	}

	public String getLdapID() {
		return ldapID;
	}

	public String getIsOrgSupervisorFlag() {
		return isOrgSupervisorFlag;
	}

	public String getExtDirectedOrgList() {
		return extDirectedOrgList;
	}

	/**
	 * The getter itself is not marked deprecated, so callers get no warning when reading this
	 * value.
	 */
	public String getLoadWelcomePageFlag() {
		return loadWelcomePageFlag;
	}

	/**
	 * Cost values come back exactly as passed to the constructor; no unit conversion happens in
	 * this bean.
	 */
	public int getClassLevel() {
		return classLevel;
	}

	public int getValidDuration() {
		return validDuration;
	}

	public int getCostStdTime() {
		return costStdTime;
	}

	public int getCostOverTime() {
		return costOverTime;
	}

	public String getVintage() {
		return vintage;
	}

	public String getCareer() {
		return career;
	}

	public String getExpertise() {
		return expertise;
	}

	public String getExDepartmentName() {
		return exDepartmentName;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public String getResidenceAddress() {
		return residenceAddress;
	}

	public String getSex() {
		return sex;
	}

	public String getIdentityNumber() {
		return identityNumber;
	}

	public String getCaptchaEnabled() {
		return captchaEnabled;
	}
}
