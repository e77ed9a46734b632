/*
 * Carries one department's data as a plain mutable bean, with one getter and one setter per field.
 * Each getter returns its field and each setter replaces it, with no checks, conversions or links
 * between fields. Until a setter runs, int fields read 0 and String fields read null, so callers
 * cannot tell an unset key from a stored 0.
 */
package tw.com.mt.tm.api.bean;

/**
 * An internal department as given to API users.
 */
public class Department {

    /**
     * The int directedBy and the String directedByID are separate fields, and setting one never
     * updates the other. A caller that reads both must fill both itself.
     */
    private int directedBy;
    private String directedByID;
    /**
     * Both list fields are single Strings kept as given; nothing here splits, parses or checks
     * their contents.
     */
    private String directedByList;
    private String extDirectedByList;
    /**
     * The three LDAP values are stored independently of each other, and any of them may be null.
     */
    private String ldapCN;
    private String ldapID;
    private String ldapOU;
    private int companyKey;
    private String docServerId;
    private String docServerName;
    private String id;
    private String name;
    private String note;
    /**
     * orgObjKey and parentObjKey are plain ints. Nothing checks that the parent exists or differs
     * from this department, and a parent of 0 reads the same as one never set.
     */
    private int orgObjKey;
    private int parentObjKey;
    /**
     * seqNO is stored as given; this bean does not sort or renumber departments by it.
     */
    private int seqNO;
    private String shortName;
    /**
     * status is free text and type is an int; neither is checked against a set of allowed values.
     */
    private String status;
    private int type;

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

    public String getLdapCN() {
        return ldapCN;
    }

    public void setLdapCN(String ldapCN) {
        this.ldapCN = ldapCN;
    }

    public String getLdapID() {
        return ldapID;
    }

    public void setLdapID(String ldapID) {
        this.ldapID = ldapID;
    }

    public String getLdapOU() {
        return ldapOU;
    }

    public void setLdapOU(String ldapOU) {
        this.ldapOU = ldapOU;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getOrgObjKey() {
        return orgObjKey;
    }

    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public int getSeqNO() {
        return seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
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
}
