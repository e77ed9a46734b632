/*
 * Carries one person's attributes from a personnel request to the services, as plain strings and
 * ints read through getters. Only the supervisor flag and the directed-organisation list can also
 * be set from code. listExtDirectedByList splits the stored list anew on each call, so it reflects
 * the last value set.
 */
package com.fenmetia.tm.ws.rest.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.List;

/**
 * A person as sent to the personnel REST services. A property left out of the request is null (0 for
 * numbers, -1 for orgObjKey), which the services read as "keep the current value".
 */
public class Personnel {

    /**
     * An int cannot be null, so -1 marks absence here; this is the only int field given such a
     * starting value.
     */
    private int orgObjKey = -1;
    private String userID;
    private String password;
    private String userName;
    private String adminByID;
    private String userStatus;
    /**
     * When left out, userType reads 0, which cannot be told apart from an explicit 0.
     */
    private int userType;
    private String userLicenseType;
    private String userRoles;
    private String prefix;
    private String title;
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
     * The flag fields are kept as the strings received, with no check on their contents.
     */
    private String isFromLdapFlag;
    private String ldapCN;
    private String ldapOU;
    private String ldapID;
    private String isOrgSupervisorFlag;
    private String extDirectedOrgList;
    /**
     * validDuration, costStdTime and costOverTime read 0 when left out, the same as an explicit 0.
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
    private String identityNumber;

    /**
     * Getters return the fields as stored, with no default applied beyond the field initialisers.
     */
    public int getOrgObjKey() {
        return orgObjKey;
    }

    public String getUserID() {
        return userID;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getAdminByID() {
        return adminByID;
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

    public String getIsFromLdapFlag() {
        return isFromLdapFlag;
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

    /**
     * Together with setExtDirectedOrgList, this is one of only two setters, so no other field can
     * be changed after the object is filled.
     */
    public void setIsOrgSupervisorFlag(String isOrgSupervisorFlag) {
        this.isOrgSupervisorFlag = isOrgSupervisorFlag;
    }

    public String getExtDirectedOrgList() {
        return extDirectedOrgList;
    }

    /**
     * Replaces the whole comma-separated string; listExtDirectedByList reads it afresh on its next
     * call.
     */
    public void setExtDirectedOrgList(String extDirectedOrgList) {
        this.extDirectedOrgList = extDirectedOrgList;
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

    /**
     * The keys of the organisations that this person directs besides his own, from the
     * comma-separated extDirectedOrgList.
     */
    public List<String> listExtDirectedByList() {
        // Splits on "," at each call, with nothing cached between calls.
        return CtuUtil.makeTokens(extDirectedOrgList, ",");
    }
}
