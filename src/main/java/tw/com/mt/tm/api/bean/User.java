/*
 * Holds one user's profile, contact, organization, cost and status data for API callers as a
 * mutable bean, with a plain getter and setter per field and no validation. Ints default to 0 and
 * object fields to null, including the three key lists, so callers must check those for null. The
 * lists and the Timestamp are stored and returned by reference, not copied, so a change made
 * through one holder shows through the other.
 */
package tw.com.mt.tm.api.bean;

import java.sql.Timestamp;
import java.util.List;

/**
 * A user as given to API users.
 */
public class User {

    private int companyKey;
    private int key;
    private String id;
    private String name;
    private String password;
    /**
     * orgKey and org are set separately; this class does not keep the int key and the String in
     * step.
     */
    private int orgKey;
    private int orgType;
    /**
     * adminKey and adminId are also independent, so changing one leaves the other as it was.
     */
    private int adminKey;
    private String adminId;
    /**
     * This field is spelled seqNO, unlike seqNo in the other beans, so its accessors are getSeqNO
     * and setSeqNO. The JavaBeans property name derived from them is seqNO.
     */
    private int seqNO;
    /**
     * status is a String, while type, orgType and classLevel are ints; nothing here limits any of
     * them to a fixed set of values.
     */
    private String status;
    private int type;
    /**
     * roles is a single String, not a list, and this class sets no format for holding several
     * values in it.
     */
    private String roles;
    private String prefix;
    private String title;
    private String org;
    /**
     * Phone, fax and email fields are plain Strings, and no format check happens when they are
     * set.
     */
    private String workPhone;
    private String workPhoneExt;
    private String homePhone;
    private String mobilePhone;
    private String fax;
    private String email;
    private String mobileEmail;
    /**
     * attr1 and attr2 are free Strings whose meaning this class does not fix.
     */
    private String attr1;
    private String attr2;
    private String aboutMe;
    private String docServerId;
    /**
     * validDuration, costStdTime and costOverTime are ints, so they hold only whole numbers and
     * default to 0. No unit or range is enforced here.
     */
    private int validDuration;
    private int costStdTime;
    private int costOverTime;
    /**
     * vintage, career and expertise are free text with no format imposed here.
     */
    private String vintage;
    private String career;
    private String expertise;
    /**
     * lastLogin is null until set and is stored by reference.
     */
    private Timestamp lastLogin;
    private String exDepartmentName;
    /**
     * These three flags are Strings, not booleans: they start as null and accept any value.
     */
    private String isFromLdapFlag;
    private String isArchivedFlag;
    private String isOrgSupervisorFlag;
    /**
     * The list fields are never initialized here, so a new User returns null from their getters
     * rather than an empty list. The setters keep the caller's own list, so later edits to that
     * list also change the user. Elements are boxed Integers and may be null.
     */
    private List<Integer> extDirectedOrgKeys;
    private List<Integer> recentProjObjKeys;
    private List<Integer> recentBpObjKeys;
    private int classLevel;
    private String licenseType;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public int getAdminKey() {
        return adminKey;
    }

    public void setAdminKey(int adminKey) {
        this.adminKey = adminKey;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public int getSeqNO() {
        return seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getWorkPhoneExt() {
        return workPhoneExt;
    }

    public void setWorkPhoneExt(String workPhoneExt) {
        this.workPhoneExt = workPhoneExt;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileEmail() {
        return mobileEmail;
    }

    public void setMobileEmail(String mobileEmail) {
        this.mobileEmail = mobileEmail;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getDocServerId() {
        return docServerId;
    }

    public void setDocServerId(String docServerId) {
        this.docServerId = docServerId;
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
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public Timestamp getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Timestamp lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getExDepartmentName() {
        return exDepartmentName;
    }

    public void setExDepartmentName(String exDepartmentName) {
        this.exDepartmentName = exDepartmentName;
    }

    public String getIsFromLdapFlag() {
        return isFromLdapFlag;
    }

    public void setIsFromLdapFlag(String isFromLdapFlag) {
        this.isFromLdapFlag = isFromLdapFlag;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getIsOrgSupervisorFlag() {
        return isOrgSupervisorFlag;
    }

    public void setIsOrgSupervisorFlag(String isOrgSupervisorFlag) {
        this.isOrgSupervisorFlag = isOrgSupervisorFlag;
    }

    /**
     * Returns the stored list itself, so a caller can add or remove keys on this user without
     * calling a setter.
     */
    public List<Integer> getExtDirectedOrgKeys() {
        return extDirectedOrgKeys;
    }

    public void setExtDirectedOrgKeys(List<Integer> extDirectedOrgKeys) {
        this.extDirectedOrgKeys = extDirectedOrgKeys;
    }

    public List<Integer> getRecentProjObjKeys() {
        return recentProjObjKeys;
    }

    public void setRecentProjObjKeys(List<Integer> recentProjObjKeys) {
        this.recentProjObjKeys = recentProjObjKeys;
    }

    public List<Integer> getRecentBpObjKeys() {
        return recentBpObjKeys;
    }

    public void setRecentBpObjKeys(List<Integer> recentBpObjKeys) {
        this.recentBpObjKeys = recentBpObjKeys;
    }

    public int getClassLevel() {
        return classLevel;
    }

    public void setClassLevel(int classLevel) {
        this.classLevel = classLevel;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }
}
