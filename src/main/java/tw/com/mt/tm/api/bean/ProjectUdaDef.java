/*
 * Holds one project UDA definition as a mutable bean: each field has a plain getter and setter,
 * with no checks, so every value is whatever the last setter stored. Unset ints read as 0, the
 * boolean as false and the Strings as null.
 */
package tw.com.mt.tm.api.bean;

/**
 * The definition of one project UDA as given to API users.
 */
public class ProjectUdaDef {

    private int projectKey;
    private int companyKey;
    private String name;
    private int type;
    /**
     * refNo and seqNo are separate ints; nothing here keeps either one unique or ties one to the
     * other.
     */
    private int refNo;
    private int seqNo;
    /**
     * required is a primitive boolean, so it can never be unknown and starts as false.
     * allowWorkerEdit below is a String, and this class places no limit on its values.
     */
    private boolean required;
    private String allowWorkerEdit;
    private int udaSet;

    public int getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(int projectKey) {
        this.projectKey = projectKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRefNo() {
        return refNo;
    }

    public void setRefNo(int refNo) {
        this.refNo = refNo;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getAllowWorkerEdit() {
        return allowWorkerEdit;
    }

    public void setAllowWorkerEdit(String allowWorkerEdit) {
        this.allowWorkerEdit = allowWorkerEdit;
    }

    public int getUdaSet() {
        return udaSet;
    }

    public void setUdaSet(int udaSet) {
        this.udaSet = udaSet;
    }
}
