/*
 * Carries one modification-log row for a document delivery: who changed it, when, why, and the
 * resulting process and status codes. The constructor reads ten columns by position. The String
 * getters turn null into an empty string. The FormBean part flattens every bean property into a
 * FormSetting under column names derived by CtuUtil, adding a suffix when a serial number is set.
 * It also marks the fields named through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DocDeliveryModLog implements FormBean {

    private int companyKey;
    private int modLogKey;
    private int objKey;
    private Timestamp modifiedAt;
    private int modifiedBy;
    private String modifiedByID;
    private String modifiedByName;
    private String reason;
    private String processId;
    private String StatusCode;

    /**
     * Column order must be company key, log key, object key, timestamp, user key, user ID, user
     * name, reason, process ID and status code. A change to the query's select list must keep this
     * order.
     */
    public DocDeliveryModLog(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.modLogKey = _rs.getInt(2);
        this.objKey = _rs.getInt(3);
        // May be null; getValue then gives an empty string instead of the Timestamp text.
        this.modifiedAt = _rs.getTimestamp(4);
        this.modifiedBy = _rs.getInt(5);
        this.modifiedByID = _rs.getString(6);
        this.modifiedByName = _rs.getString(7);
        this.reason = _rs.getString(8);
        this.processId = _rs.getString(9);
        this.StatusCode = _rs.getString(10);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getModLogKey() {
        return modLogKey;
    }

    public void setModLogKey(int modLogKey) {
        this.modLogKey = modLogKey;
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

    /**
     * Null is returned as an empty string so form and page code never receive null. The same holds
     * for the other String getters here.
     */
    public String getModifiedByID() {
        return (modifiedByID == null) ? "" : modifiedByID;
    }

    public void setModifiedByID(String modifiedByID) {
        this.modifiedByID = modifiedByID;
    }

    public String getModifiedByName() { return (modifiedByName == null) ? "" : modifiedByName; }

    public void setModifiedByName(String modifiedByName) { this.modifiedByName = modifiedByName; }

    public String getReason() {
        return (reason == null) ? "" : reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProcessId() { return (processId == null) ? "" : processId; }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    /**
     * The property name comes from this getter, so the form sees statusCode even though the field
     * is spelled StatusCode.
     */
    public String getStatusCode() {
        return (StatusCode == null) ? "" : StatusCode;
    }

    public void setStatusCode(String StatusCode) {
        this.StatusCode = StatusCode;
    }

    /**
     * A value of -1 leaves column names bare. With serial 2, each name gets "_2", so several log
     * rows can share one FormSetting.
     */
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        Iterator<String> it = invalidFieldNames.iterator();
        while (it.hasNext()) {
            String _name = it.next();
            fs.markLabel(this.computeInputColumnName(_name));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Resolved by reflection through PropertyUtilsBean. Any failure, such as a missing getter or a
     * null value, falls back to an empty string.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception ex) {
        }
        return "";
    }

    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    /**
     * Every readable property is written, including beanSerialNumber. If introspection throws, the
     * loop stops, but the label marking below still runs.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = this.computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception ex) {
        }
        markFormSettingLabel(fs);
    }

    public DocDeliveryModLog() {

    }

}
