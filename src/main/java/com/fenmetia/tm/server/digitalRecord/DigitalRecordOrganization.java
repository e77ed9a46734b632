package com.fenmetia.tm.server.digitalRecord;

/**
 * An organisation (unit) of the digital record exchange's address book. The status code is "T"
 * for a unit that exchanges documents normally, "D" for one that is inactive and "F" for one
 * that has failed. Test units of the exchange are named as such ("測試").
 */
public class DigitalRecordOrganization {

    private static final String TEST_ORG_MARK = "測試";

    private final String orgId;
    private final String orgName;
    private final String statusCode;
    private final String updateTime;

    public DigitalRecordOrganization(String orgId, String orgName, String statusCode, String updateTime) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.statusCode = statusCode;
        this.updateTime = updateTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isTestOrg() {
        return orgName != null && orgName.contains(TEST_ORG_MARK);
    }

    public boolean isProductionOrg() {
        return !isTestOrg();
    }
}
