/*
 * Holds the definition of one issue UDA as a plain mutable bean. Each getter returns its field and
 * each setter replaces it, with no validation or derived values. Unset int fields read 0 and unset
 * Strings read null.
 */
package tw.com.mt.tm.api.bean;

/**
 * The definition of one issue UDA as given to API users.
 */
public class MarsUdaDef {

    private int companyKey;
    /**
     * parentObjKey is a bare int; nothing here links it to any other object or checks that it
     * exists.
     */
    private int parentObjKey;
    /**
     * udaRefNo is an int, so it can be passed directly as the refNo that IssueType.setUdaName and
     * Project.setUda take as a map key.
     */
    private int udaRefNo;
    /**
     * udaType and udaSet are stored as plain numbers, with no range check and no named constants
     * in this class.
     */
    private int udaType;
    private int udaSet;
    private String udaName;
    private int udaSeqNo;
    /**
     * udaSelections holds every choice in one String; this class does not split it into separate
     * choices.
     */
    private String udaSelections;
    /**
     * These are eight generic attribute slots, each stored and returned as given; this class
     * assigns none of them a meaning.
     */
    private String udaAttr1;
    private String udaAttr2;
    private String udaAttr3;
    private String udaAttr4;
    private String udaAttr5;
    private String udaAttr6;
    private String udaAttr7;
    private String udaAttr8;
    /**
     * udaIsRequired is a String rather than a boolean, so any value is accepted and callers must
     * compare the text themselves.
     */
    private String udaIsRequired;
    /**
     * udaDescription is free text and may be null.
     */
    private String udaDescription;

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

    public int getUdaRefNo() {
        return udaRefNo;
    }

    public void setUdaRefNo(int udaRefNo) {
        this.udaRefNo = udaRefNo;
    }

    public int getUdaType() {
        return udaType;
    }

    public void setUdaType(int udaType) {
        this.udaType = udaType;
    }

    public int getUdaSet() {
        return udaSet;
    }

    public void setUdaSet(int udaSet) {
        this.udaSet = udaSet;
    }

    public String getUdaName() {
        return udaName;
    }

    public void setUdaName(String udaName) {
        this.udaName = udaName;
    }

    public int getUdaSeqNo() {
        return udaSeqNo;
    }

    public void setUdaSeqNo(int udaSeqNo) {
        this.udaSeqNo = udaSeqNo;
    }

    public String getUdaSelections() {
        return udaSelections;
    }

    public void setUdaSelections(String udaSelections) {
        this.udaSelections = udaSelections;
    }

    public String getUdaAttr1() {
        return udaAttr1;
    }

    public void setUdaAttr1(String udaAttr1) {
        this.udaAttr1 = udaAttr1;
    }

    public String getUdaAttr2() {
        return udaAttr2;
    }

    public void setUdaAttr2(String udaAttr2) {
        this.udaAttr2 = udaAttr2;
    }

    public String getUdaAttr3() {
        return udaAttr3;
    }

    public void setUdaAttr3(String udaAttr3) {
        this.udaAttr3 = udaAttr3;
    }

    public String getUdaAttr4() {
        return udaAttr4;
    }

    public void setUdaAttr4(String udaAttr4) {
        this.udaAttr4 = udaAttr4;
    }

    public String getUdaAttr5() {
        return udaAttr5;
    }

    public void setUdaAttr5(String udaAttr5) {
        this.udaAttr5 = udaAttr5;
    }

    public String getUdaAttr6() {
        return udaAttr6;
    }

    public void setUdaAttr6(String udaAttr6) {
        this.udaAttr6 = udaAttr6;
    }

    public String getUdaAttr7() {
        return udaAttr7;
    }

    public void setUdaAttr7(String udaAttr7) {
        this.udaAttr7 = udaAttr7;
    }

    public String getUdaAttr8() {
        return udaAttr8;
    }

    public void setUdaAttr8(String udaAttr8) {
        this.udaAttr8 = udaAttr8;
    }

    public String getUdaIsRequired() {
        return udaIsRequired;
    }

    public void setUdaIsRequired(String udaIsRequired) {
        this.udaIsRequired = udaIsRequired;
    }

    public String getUdaDescription() {
        return udaDescription;
    }

    public void setUdaDescription(String udaDescription) {
        this.udaDescription = udaDescription;
    }
}
