/*
 * Carries the inputs for adding a department as plain mutable properties: three integer object
 * keys, a sequence number, a directed-by key and a type, plus text fields for identifiers, names,
 * a document server, a note, directed-by lists, a status and three LDAP values. Each getter
 * returns its field unchanged and each setter overwrites it, with no validation or defaulting, so
 * a caller fills the object through setters and the receiver reads it back through getters.
 */
package com.fenmetia.tm.data;

public class AddDepartmentParameter {
    /**
     * The int keys start at 0 when no setter is called, so a reader cannot tell an unset key from
     * one explicitly set to 0.
     */
    private int orgObjKey;
    private int companyKey;
    private int parentObjKey;
    /**
     * String fields start as null and the getters return null as is; unlike Alarm's getCompanyID,
     * no empty-string substitution is made.
     */
    private String id;
    private String name;
    private String shortName;
    private String docServerId;
    private String docServerName;
    private String note;
    private int seqNO;
    /**
     * directedBy is an int key while directedByID and the two list fields are free text; nothing
     * here keeps them consistent with one another.
     */
    private int directedBy;
    private String directedByID;
    private String directedByList;
    private String extDirectedByList;
    private String status;
    /**
     * The three LDAP values are stored independently and are not checked against each other.
     */
    private String ldapCN;
    private String ldapOU;
    private String ldapID;
    /**
     * type is an unrestricted int; setType accepts any value, including negatives.
     */
    private int type;

    public int getOrgObjKey() {
        return orgObjKey;
    }

    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDocServerId() {
        return docServerId;
    }

    public void setDocServerId(String docServerId) {
        this.docServerId = docServerId;
    }

    public String getDocServerName() {
        return docServerName;
    }

    public void setDocServerName(String docServerName) {
        this.docServerName = docServerName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getSeqNO() {
        return seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }

    public int getDirectedBy() {
        return directedBy;
    }

    public void setDirectedBy(int directedBy) {
        this.directedBy = directedBy;
    }

    public String getDirectedByID() {
        return directedByID;
    }

    public void setDirectedByID(String directedByID) {
        this.directedByID = directedByID;
    }

    public String getDirectedByList() {
        return directedByList;
    }

    public void setDirectedByList(String directedByList) {
        this.directedByList = directedByList;
    }

    public String getExtDirectedByList() {
        return extDirectedByList;
    }

    public void setExtDirectedByList(String extDirectedByList) {
        this.extDirectedByList = extDirectedByList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLdapCN() {
        return ldapCN;
    }

    public void setLdapCN(String ldapCN) {
        this.ldapCN = ldapCN;
    }

    public String getLdapOU() {
        return ldapOU;
    }

    public void setLdapOU(String ldapOU) {
        this.ldapOU = ldapOU;
    }

    public String getLdapID() {
        return ldapID;
    }

    public void setLdapID(String ldapID) {
        this.ldapID = ldapID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
