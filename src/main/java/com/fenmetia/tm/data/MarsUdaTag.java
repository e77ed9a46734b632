/*
 * Plain holder for an attribute tag row: issue type key, reference number, set number, company
 * key, tag name and type. It has getters, setters and a toString that lists all six fields.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MarsUdaTag {
   
    private Integer issueTypeKey;
    private Integer udaRefNo;
    private Integer udaSet;
    private Integer companyKey;
    private String udaTagName;
    private Integer udaType;
    
    /**
     * Leaves every field null until the setters run.
     */
    public MarsUdaTag() {
        super();
    }
    /**
     * Columns are read by position, 1 to 6, in field declaration order, so the query must select
     * them in that order.
     */
    public MarsUdaTag(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.issueTypeKey = _rs.getInt(1);
        this.udaRefNo = _rs.getInt(2);
        this.udaSet = _rs.getInt(3);
        this.companyKey = _rs.getInt(4);
        this.udaTagName = _rs.getString(5);
        this.udaType = _rs.getInt(6);
    }
    public Integer getIssueTypeKey() {
        return issueTypeKey;
    }
    public void setIssueTypeKey(Integer issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }
    public Integer getUdaRefNo() {
        return udaRefNo;
    }
    public void setUdaRefNo(Integer udaRefNo) {
        this.udaRefNo = udaRefNo;
    }
    public Integer getUdaSet() {
        return udaSet;
    }
    public void setUdaSet(Integer udaSet) {
        this.udaSet = udaSet;
    }
    public Integer getCompanyKey() {
        return companyKey;
    }
    public void setCompanyKey(Integer companyKey) {
        this.companyKey = companyKey;
    }
    public String getUdaTagName() {
        return udaTagName;
    }
    public void setUdaTagName(String udaTagName) {
        this.udaTagName = udaTagName;
    }
    public Integer getUdaType() {
        return udaType;
    }
    public void setUdaType(Integer udaType) {
        this.udaType = udaType;
    }
    @Override
    public String toString() {
        return "MarsUdaTag [issueTypeKey=" + issueTypeKey + ", udaRefNo=" + udaRefNo + ", udaSet=" + udaSet + ", companyKey=" + companyKey + ", udaTagName=" + udaTagName + ", udaType=" + udaType + "]";
    }    
}
