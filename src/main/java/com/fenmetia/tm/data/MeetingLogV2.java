package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One change log entry of a meeting or meeting instance (obj_key holds either key), mapped by
 * name (BeanPropertyRowMapper) from MeetingDao.loadLogs. Sent to the client as JSON.
 */
public class MeetingLogV2 {
    private int companyKey;
    private int objKey;
    private Timestamp modifiedAt;
    private int modifiedBy;
    private String reason;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getObjKey() {
        return objKey;
    }

    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }

    public Timestamp getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Timestamp modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
