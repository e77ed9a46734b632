/*
 * Holds the definition of one project SDA as a plain mutable bean, with a getter and a setter per
 * field and no logic. Unset ints read 0 and unset Strings read null.
 */
package tw.com.mt.tm.api.bean;

/**
 * The definition of one project SDA as given to API users.
 */
public class ProjectSdaDef {

    private int companyKey;
    /**
     * parentObjKey is stored as given and is not checked against any project.
     */
    private int parentObjKey;
    /**
     * udaSet and sdaSet are two distinct int fields with their own accessors; setting one does not
     * change the other.
     */
    private int udaSet;
    /**
     * sdaRefNo is an int, so it can be passed directly as the refNo argument of Project.getPda or
     * Project.getUda.
     */
    private int sdaRefNo;
    private int sdaType;
    private int sdaSet;
    private String sdaName;
    private int sdaSeqNo;
    /**
     * sdaIsInSummaryView and the other flag-like settings are Strings: sdaAllowMultipleSelection,
     * allowWorkerEdit, sdaIsRequired and enabledFlag. Any value is accepted, so callers must
     * compare the text themselves.
     */
    private String sdaIsInSummaryView;
    /**
     * sdaSelections keeps every choice in one String; this class neither splits it nor counts its
     * entries.
     */
    private String sdaSelections;
    /**
     * The default index is not checked against sdaSelections, so a negative value or one past the
     * last choice is stored as is. An unset index reads 0, which cannot be told apart from an
     * explicit 0.
     */
    private int sdaDefaultSelectionIndex;
    private String sdaAllowMultipleSelection;
    /**
     * These are six generic attribute slots, two fewer than MarsUdaDef has; each is stored and
     * returned unchanged.
     */
    private String sdaAttr1;
    private String sdaAttr2;
    private String sdaAttr3;
    private String sdaAttr4;
    private String sdaAttr5;
    private String sdaAttr6;
    private String allowWorkerEdit;
    private String sdaIsRequired;
    private String enabledFlag;
    /**
     * appearForSetting is a String kept as given; nothing in this class reads it.
     */
    private String appearForSetting;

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

    public int getUdaSet() {
        return udaSet;
    }

    public void setUdaSet(int udaSet) {
        this.udaSet = udaSet;
    }

    public int getSdaRefNo() {
        return sdaRefNo;
    }

    public void setSdaRefNo(int sdaRefNo) {
        this.sdaRefNo = sdaRefNo;
    }

    public int getSdaType() {
        return sdaType;
    }

    public void setSdaType(int sdaType) {
        this.sdaType = sdaType;
    }

    public int getSdaSet() {
        return sdaSet;
    }

    public void setSdaSet(int sdaSet) {
        this.sdaSet = sdaSet;
    }

    public String getSdaName() {
        return sdaName;
    }

    public void setSdaName(String sdaName) {
        this.sdaName = sdaName;
    }

    public int getSdaSeqNo() {
        return sdaSeqNo;
    }

    public void setSdaSeqNo(int sdaSeqNo) {
        this.sdaSeqNo = sdaSeqNo;
    }

    public String getSdaIsInSummaryView() {
        return sdaIsInSummaryView;
    }

    public void setSdaIsInSummaryView(String sdaIsInSummaryView) {
        this.sdaIsInSummaryView = sdaIsInSummaryView;
    }

    public String getSdaSelections() {
        return sdaSelections;
    }

    public void setSdaSelections(String sdaSelections) {
        this.sdaSelections = sdaSelections;
    }

    public int getSdaDefaultSelectionIndex() {
        return sdaDefaultSelectionIndex;
    }

    public void setSdaDefaultSelectionIndex(int sdaDefaultSelectionIndex) {
        this.sdaDefaultSelectionIndex = sdaDefaultSelectionIndex;
    }

    public String getSdaAllowMultipleSelection() {
        return sdaAllowMultipleSelection;
    }

    public void setSdaAllowMultipleSelection(String sdaAllowMultipleSelection) {
        this.sdaAllowMultipleSelection = sdaAllowMultipleSelection;
    }

    public String getSdaAttr1() {
        return sdaAttr1;
    }

    public void setSdaAttr1(String sdaAttr1) {
        this.sdaAttr1 = sdaAttr1;
    }

    public String getSdaAttr2() {
        return sdaAttr2;
    }

    public void setSdaAttr2(String sdaAttr2) {
        this.sdaAttr2 = sdaAttr2;
    }

    public String getSdaAttr3() {
        return sdaAttr3;
    }

    public void setSdaAttr3(String sdaAttr3) {
        this.sdaAttr3 = sdaAttr3;
    }

    public String getSdaAttr4() {
        return sdaAttr4;
    }

    public void setSdaAttr4(String sdaAttr4) {
        this.sdaAttr4 = sdaAttr4;
    }

    public String getSdaAttr5() {
        return sdaAttr5;
    }

    public void setSdaAttr5(String sdaAttr5) {
        this.sdaAttr5 = sdaAttr5;
    }

    public String getSdaAttr6() {
        return sdaAttr6;
    }

    public void setSdaAttr6(String sdaAttr6) {
        this.sdaAttr6 = sdaAttr6;
    }

    public String getAllowWorkerEdit() {
        return allowWorkerEdit;
    }

    public void setAllowWorkerEdit(String allowWorkerEdit) {
        this.allowWorkerEdit = allowWorkerEdit;
    }

    public String getSdaIsRequired() {
        return sdaIsRequired;
    }

    public void setSdaIsRequired(String sdaIsRequired) {
        this.sdaIsRequired = sdaIsRequired;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(String enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getAppearForSetting() {
        return appearForSetting;
    }

    public void setAppearForSetting(String appearForSetting) {
        this.appearForSetting = appearForSetting;
    }
}
