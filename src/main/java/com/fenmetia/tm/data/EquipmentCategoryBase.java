/*
 * Holds one equipment category row: company, parent and own keys, a sequence number, name, code,
 * memo and three flag strings, filled either field by field or from the current row of a JDBC
 * ResultSet. The flag predicates turn the flags into booleans, and the string getters turn null
 * into an empty string. For form display, toFormSetting reads every bean property through Commons
 * BeanUtils and writes it into a FormSetting under an input column name, suffixed with the bean's
 * serial number when one is set. It then marks the labels of any property names recorded with
 * markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EquipmentCategoryBase implements Cloneable, FormBean {
    private int companyKey;
    private int parentObjKey;
    private int categoryObjKey;
    private int seqNo;
    private String name;
    private String code;
    private String memo;
    private String isDeletedFlag;
    private String hasSubCategoriesFlag;
    private String hasEquipmentsFlag;

    public EquipmentCategoryBase(int companyKey, int parentObjKey, int categoryObjKey, int seqNo, String name, String code,
                                 String memo, String isDeletedFlag, String hasSubCategoriesFlag, String hasEquipmentsFlag) {
        this.companyKey = companyKey;
        this.parentObjKey = parentObjKey;
        this.categoryObjKey = categoryObjKey;
        this.seqNo = seqNo;
        this.name = name;
        this.code = code;
        this.memo = memo;
        this.isDeletedFlag = isDeletedFlag;
        this.hasSubCategoriesFlag = hasSubCategoriesFlag;
        this.hasEquipmentsFlag = hasEquipmentsFlag;
    }

    /**
     * Reads columns 1 to 10 by position from the row the cursor already points at, so the query's
     * select list must put its columns in exactly this order.
     */
    public EquipmentCategoryBase(final ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.parentObjKey = _rs.getInt(2);
        this.categoryObjKey = _rs.getInt(3);
        this.seqNo = _rs.getInt(4);
        this.name = _rs.getString(5);
        this.code = _rs.getString(6);
        this.memo = _rs.getString(7);
        this.isDeletedFlag = _rs.getString(8);
        this.hasSubCategoriesFlag = _rs.getString(9);
        this.hasEquipmentsFlag = _rs.getString(10);
    }

    private static final Logger LOG = LoggerFactory.getLogger(EquipmentCategoryBase.class);

    /**
     * Only the exact string "Y" counts as true; null, "", "y" or "N" all give false, and the other
     * flag predicates follow the same rule.
     */
    public boolean hasSubCategories() {
        return "Y".equals(hasSubCategoriesFlag);
    }

    public boolean hasEquipments() {
        return "Y".equals(hasEquipmentsFlag);
    }

    public boolean hasChildren() {
        return hasSubCategories() || hasEquipments();
    }


    /**
     * Object.clone copies fields shallowly, so a clone shares invalidFieldNames and pUtil with the
     * original, and a label marked on either shows up on both.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Exception in clone EquipmentCategoryBase", e);
        }
    }

    public boolean isDeleted() {
        return "Y".equals(isDeletedFlag);
    }

    /**
     * Orders ascending by seqNo: comparing seqNo 3 with seqNo 5 returns -2, so the first sorts
     * earlier, and equal numbers return 0.
     */
    public static final Comparator<EquipmentCategoryBase> BY_SEQ_NO = new Comparator<EquipmentCategoryBase>() {
        public int compare(EquipmentCategoryBase b1, EquipmentCategoryBase b2) {
            return b1.getSeqNo() - b2.getSeqNo();
        }
    };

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

    public int getCategoryObjKey() {
        return categoryObjKey;
    }

    public void setCategoryObjKey(int categoryObjKey) {
        this.categoryObjKey = categoryObjKey;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * The null-to-empty conversion here and in the other string getters means getValue never sees
     * null from these properties, even though the fields may hold null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo == null ? "" : memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getIsDeletedFlag() {
        return isDeletedFlag == null ? "" : isDeletedFlag;
    }

    public void setIsDeletedFlag(String isDeletedFlag) {
        this.isDeletedFlag = isDeletedFlag;
    }

    public String getHasSubCategoriesFlag() {
        return hasSubCategoriesFlag == null ? "" : hasSubCategoriesFlag;
    }

    public void setHasSubCategoriesFlag(String hasSubCategoriesFlag) {
        this.hasSubCategoriesFlag = hasSubCategoriesFlag;
    }

    public String getHasEquipmentsFlag() {
        return hasEquipmentsFlag == null ? "" : hasEquipmentsFlag;
    }

    public void setHasEquipmentsFlag(String hasEquipmentsFlag) {
        this.hasEquipmentsFlag = hasEquipmentsFlag;
    }

    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Names are stored as property names and converted only inside toFormSetting, so the serial
     * number in force at that moment decides the suffix.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(final String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (final String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the named property through its getter; any failure, such as an unknown name or a
     * getter returning null so that toString throws, yields "" instead of an exception.
     */
    public String getValue(final String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With beanSerialNumber 2 the converted name gets "_2" appended, while the default -1 leaves
     * it unsuffixed, so beans numbered 0 and 1 produce different names for the same property.
     */
    private String computeInputColumnName(final String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    /**
     * An exception while listing or writing properties ends the loop quietly and keeps the entries
     * already written; label marking runs afterwards either way.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }
        markFormSettingLabel(fs);
    }

    public EquipmentCategoryBase() {
        super();
    }
}
