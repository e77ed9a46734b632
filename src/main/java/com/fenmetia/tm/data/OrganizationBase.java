/*
 * Holds one organization record, built from explicit values, from setters after the no-argument
 * constructor, or from a JDBC row read by column position. The type code classifies the record: 0
 * is internal, 1 vendor, 2 customer, and any other value is neither. A status of "S" marks it
 * suspended. The LuceneSubject methods expose its company key, key, name and note, and return
 * fixed values for the rest. toFormSetting copies every readable bean property into a FormSetting
 * under input-column names, suffixed by beanSerialNumber when that is zero or more, then marks the
 * labels gathered by markLabel, so markLabel must be called first for those labels to appear.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class OrganizationBase implements FormBean, LuceneSubject {

    private int orgObjKey;
    private int companyKey;
    private int parentObjKey;
    private String id;
    private String name;
    private String shortName;
    private String docServerId;
    private String docServerName;
    private String note;
    private int seqNO;
    private String status;
    /**
     * JAXB writes and reads this field as the element orgType instead of type.
     */
    @XmlElement(name = "orgType")
    private int type;

    public OrganizationBase(int orgObjKey, int companyKey, int parentObjKey, String id, String name, String shortName, String docServerId, String docServerName,
            String note, int seqNO, String status, int type) {
        this.orgObjKey = orgObjKey;
        this.companyKey = companyKey;
        this.parentObjKey = parentObjKey;
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.docServerId = docServerId;
        this.docServerName = docServerName;
        this.note = note;
        this.seqNO = seqNO;
        this.status = status;
        this.type = type;
    }

    /**
     * Reads columns 1 to 12 by position, so the query's select list must match the field order of
     * the other constructor. SQL NULL becomes "" for text columns and, as getInt does, 0 for
     * number columns; a NULL status therefore reads as not suspended.
     */
    public OrganizationBase(ResultSet resultSet) throws SQLException {
        String value = null;
        this.orgObjKey = resultSet.getInt(1);
        this.companyKey = resultSet.getInt(2);
        this.parentObjKey = resultSet.getInt(3);
        value = resultSet.getString(4);
        this.id = (value == null) ? "" : value;
        value = resultSet.getString(5);
        this.name = (value == null) ? "" : value;
        value = resultSet.getString(6);
        this.shortName = (value == null) ? "" : value;
        value = resultSet.getString(7);
        this.docServerId = (value == null) ? "" : value;
        value = resultSet.getString(8);
        this.docServerName = (value == null) ? "" : value;
        value = resultSet.getString(9);
        this.note = (value == null) ? "" : value;
        this.seqNO = resultSet.getInt(10);
        value = resultSet.getString(11);
        this.status = (value == null) ? "" : value;
        this.type = resultSet.getInt(12);
    }

    public boolean isSuspended() {
        // The match is exact and case-sensitive, so "s" or " S" is not suspended.
        return this.status.equals("S");
    }

    public boolean isRoot() {
        // Key 0 counts as the root, which also holds for a bean from the no-argument constructor
        // before setOrgObjKey runs.
        return this.orgObjKey == 0;
    }

    public boolean isInternal() {
        return this.type == 0;
    }

    public boolean isExternal() {
        // Type 0 is internal and not external; a type such as 3 is neither.
        return (isVendor() || isCustomer());
    }

    public boolean isVendor() {
        return this.type == 1;
    }

    public boolean isCustomer() {
        return this.type == 2;
    }

    public int getOrgObjKey() {
        return this.orgObjKey;
    }

    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public int getCompanyKey() {
        return this.companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getParentObjKey() {
        return this.parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDocServerId() {
        return this.docServerId;
    }

    public void setDocServerId(String docServerId) {
        this.docServerId = docServerId;
    }

    public String getDocServerName() {
        return this.docServerName;
    }

    public void setDocServerName(String docServerName) {
        this.docServerName = docServerName;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getSeqNO() {
        return this.seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 用于标示属性的顺序，同一个对象属性有可能会出现多个实例，不同实例通过这个顺序区分
     */
    private int beanSerialNumber = -1;

    /**
     * Any value of zero or more adds an underscore suffix to every input-column name; the default
     * -1 adds none.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * From here down, the LuceneSubject methods return the company key, organization key, name and
     * note; the rest return the same constants for every instance.
     */
    @Override
    public int getRootObjKey() {
        return getCompanyKey();
    }

    @Override
    public int getParentObjType() {
        return -1;
    }

    @Override
    public int getObjKey() {
        return getOrgObjKey();
    }

    @Override
    public int getUdaSet() {
        return -999;
    }

    @Override
    public String getSummary() {
        return getName();
    }

    @Override
    public String getDescription() {
        return getNote();
    }

    @Override
    public boolean descIsHTML() {
        return false;
    }

    @Override
    public String getAttributeData() {
        return "";
    }

    @Override
    public int getCreatedBy() {
        return 0;
    }

    @Override
    public String getKnowledgeTypes() {
        return "";
    }

    /**
     * Bean property names collected by markLabel. Duplicates are kept and the list is never
     * cleared, so each toFormSetting marks all names added so far.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }

    /**
     * Converts each stored property name with the same rule used for the values, so a label lines
     * up with its input column.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the property through its getter by reflection. Any failure yields "": an unknown name,
     * a getter that throws, or a null value whose toString throws. With seqNO 3, getValue("seqNO")
     * gives "3".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * With serial number 2, "name" becomes the converted column name plus "_2"; with -1 it is the
     * converted name alone.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public void toFormSetting(FormSetting fs) {
        try {
            // The descriptors include read-only properties from is- and get- methods, such as
            // suspended, root, summary and class, so these are written to the form as well.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);

                // An exception here ends the loop, and properties not yet reached are skipped
                // without notice.
                fs.put(inputColumnName, getValue(propertyName));
            }
        }
        catch (Exception e) {
        }

        // Runs outside the try, so labels are marked even when copying values stopped early.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves text fields null and numbers 0; set status before calling isSuspended.
     */
    public OrganizationBase() {
    }

}
