/*
 * Holds one piece of equipment together with its category and owner, built from constructor
 * arguments or from seventeen result-set columns read in the constructor's parameter order.
 * Derived views sit on top of the raw fields: archived status from a flag, whether an owner is
 * set, an owner display string and a purchase date object. clone gives a shallow copy.
 * toFormSetting writes every introspected property into a form, including beanSerialNumber and
 * derived getters such as purchaseDate, ownerDisplayName and archived, and then marks the labels
 * recorded by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Equipment implements Cloneable, FormBean {

  private int companyKey;
  private int categoryObjKey;
  private String categoryId;
  private String categoryName;
  private int equipmentObjKey;
  private int seqNo;
  private String name;
  private String id;
  private int ownerKey;
  private String ownerId;
  private String ownerName;
  private float costPerHour;
  private int purchasePrice;
  private int purchasedAt;
  private String memo;
  private String isArchivedFlag; //Y: 已歸檔
  private String unit;
  
  public Equipment(int companyKey, int categoryObjKey, String categoryId, String categoryName, int equipmentObjKey, int seqNo, String name, String id, int ownerKey, String ownerId, String ownerName, float costPerHour, int purchasePrice, int purchasedAt, String memo, String isArchivedFlag, String unit) {
    this.companyKey = companyKey;
    this.categoryObjKey = categoryObjKey;
    this.categoryId = categoryId;
    this.categoryName = categoryName;
    this.equipmentObjKey = equipmentObjKey;
    this.seqNo = seqNo;
    this.name = name;
    this.id = id;
    this.ownerKey = ownerKey;
    this.ownerId = ownerId;
    this.ownerName = ownerName;
    this.costPerHour = costPerHour;
    this.purchasePrice = purchasePrice;
    this.purchasedAt = purchasedAt;
    this.memo = memo;
    this.isArchivedFlag = isArchivedFlag;
    this.unit = unit;
  }

  /**
   * Column order must match the other constructor's parameter order exactly; column 12 is read as
   * a float for the hourly cost.
   */
  public Equipment(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    companyKey = _rs.getInt(1);
    categoryObjKey = _rs.getInt(2);
    categoryId = _rs.getString(3);
    categoryName = _rs.getString(4);
    equipmentObjKey = _rs.getInt(5);
    seqNo = _rs.getInt(6);
    name = _rs.getString(7);
    id = _rs.getString(8);
    ownerKey = _rs.getInt(9);
    ownerId = _rs.getString(10);
    ownerName = _rs.getString(11);
    costPerHour = _rs.getFloat(12);
    purchasePrice = _rs.getInt(13);
    purchasedAt = _rs.getInt(14);
    memo = _rs.getString(15);
    isArchivedFlag = _rs.getString(16);
    unit = _rs.getString(17);
  }

  /**
   * Builds a new CtuDate from purchasedAt on every call, so no date object is shared between
   * calls.
   */
  public CtuDate getPurchaseDate() {
    return new CtuDate(purchasedAt);
  }

  /**
   * Only the exact flag "Y" counts as archived; null or any other value means the equipment is
   * active.
   */
  public boolean isArchived() {
    return "Y".equals(isArchivedFlag);
  }

  public boolean hasOwner() {
    // An owner key of 0 or below means there is no owner.
    return (ownerKey > 0);
  }

  public String getOwnerDisplayName() {
    // Example: owner name "Tools" and ID "T01" give "Tools (T01)". With no owner the result is
    // empty even if the name fields are set, and a null name part prints as empty text, as in "
    // (T01)".
    if (hasOwner()) {
      return String.format("%s (%s)", getOwnerName(), getOwnerId());
    }
    return "";
  }
  
  /**
   * Object.clone copies the fields one by one, so the clone shares the invalidFieldNames list and
   * the property helper with the original; markLabel on either one adds to both.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch(CloneNotSupportedException e) {
      // Cannot occur while the class implements Cloneable; it is rethrown unchecked so that
      // callers need no try block.
      throw new RuntimeException("Exception in clone Equipment", e);
    }
  }
  
  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getCategoryObjKey() {
    return categoryObjKey;
  }

  public void setCategoryObjKey(int categoryObjKey) {
    this.categoryObjKey = categoryObjKey;
  }

  public String getCategoryId() {
    return categoryId == null ? "" : categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getCategoryName() {
    return categoryName == null ? "" : categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public int getEquipmentObjKey() {
    return equipmentObjKey;
  }

  public void setEquipmentObjKey(int equipmentObjKey) {
    this.equipmentObjKey = equipmentObjKey;
  }

  public int getSeqNo() {
    return seqNo;
  }

  public void setSeqNo(int seqNo) {
    this.seqNo = seqNo;
  }

  public String getName() {
    return name == null ? "" : name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id == null ? "" : id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getOwnerKey() {
    return ownerKey;
  }

  public void setOwnerKey(int ownerKey) {
    this.ownerKey = ownerKey;
  }

  public String getOwnerId() {
    return ownerId == null ? "" : ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public String getOwnerName() {
    return ownerName == null ? "" : ownerName;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public float getCostPerHour() {
    return costPerHour;
  }

  public void setCostPerHour(float costPerHour) {
    this.costPerHour = costPerHour;
  }

  public int getPurchasePrice() {
    return purchasePrice;
  }

  public void setPurchasePrice(int purchasePrice) {
    this.purchasePrice = purchasePrice;
  }

  public int getPurchasedAt() {
    return purchasedAt;
  }

  public void setPurchasedAt(int purchasedAt) {
    this.purchasedAt = purchasedAt;
  }

  public String getMemo() {
    return memo == null ? "" : memo;
  }

  public void setMemo(String memo) {
    this.memo = memo;
  }

  public String getIsArchivedFlag() {
    return isArchivedFlag == null ? "" : isArchivedFlag;
  }

  public void setIsArchivedFlag(String isArchivedFlag) {
    this.isArchivedFlag = isArchivedFlag;
  }

  public String getUnit() {
    return unit == null ? "" : unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  /**
   * -1 means unnumbered; otherwise the number is appended as "_n" to each input name.
   */
  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  /**
   * Failures and null values give an empty string; numbers come out through their own toString, so
   * a costPerHour of 12.5 becomes "12.5".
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
   * A serial number of 0 still adds "_0"; only a negative serial number leaves the name bare.
   */
  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
  }

  public void toFormSetting(FormSetting fs) {
    // An exception outside getValue ends the whole loop, yet the marked labels below are still
    // applied.
    try {
      PropertyDescriptor descriptors[] = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; ++i) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);

        fs.put(inputColumnName, getValue(propertyName));
      }
    }
    catch (Exception e) {
    }
    markFormSettingLabel(fs);
  }

  public Equipment() {
  }
}
