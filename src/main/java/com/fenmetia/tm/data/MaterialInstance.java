/*
 * Holds one material instance record and exposes it both as reference-numbered attribute values
 * and as a bean for form binding. An instance is built from explicit values, from a JDBC row read
 * by column position, or empty, and every constructor ends in init(), which copies the twenty uda
 * fields and twenty-four derived strings into two arrays. getUdaValue and getBiaValue answer from
 * those arrays, so they show the state as of the last init() rather than the live fields.
 * toFormSetting turns every bean property into a string keyed by an input column name and then
 * marks the labels collected by markLabel. An attached Bom decides hasSubItem and canPublish.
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
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Field values are stored as given, nulls included; the String getters map null to "", so callers
 * reading through getters never see null strings.
 */
public class MaterialInstance implements FormBean, UdaEnabled {
    private int companyKey;
    private int materialInstanceKey;
    private int materialKey;
    private int categoryKey;
    private String categoryName;
    private String materialId;
    private int createdBy;
    private String materialNo;
    private String name;
    private String revision;
    private Timestamp publishedAt;
    private int publishedBy;
    private String publishedDesc;
    private int status;
    private Timestamp lastModifiedAt;
    private String nameOnInvoice;
    private String model;
    private String manufacturer;
    private String manufacturingLocation;
    private String unit;
    private float pricePerUnit;
    private int unitPerPackage;
    private int basicQuantity;
    private int leadTime;
    private int warrantyDuration;
    private int maintenanceCycle;
    private String note;
    private String uda0;
    private String uda1;
    private String uda2;
    private String uda3;
    private String uda4;
    private String uda5;
    private String uda6;
    private String uda7;
    private String uda8;
    private String uda9;
    private String uda10;
    private String uda11;
    private String uda12;
    private String uda13;
    private String uda14;
    private String uda15;
    private String uda16;
    private String uda17;
    private String uda18;
    private String uda19;
    private String isCurrentFlag;

    /**
     * Parameters follow the same order as the result set columns read by the other constructor.
     * init() runs last so that both lookup arrays reflect these values.
     */
    public MaterialInstance(
        final int companyKey, final int materialInstanceKey, final int materialKey, final int categoryKey,
        final String categoryName, final String materialId, final int createdBy, final String materialNo,
        final String name, final String revision, final Timestamp publishedAt, final int publishedBy,
        final String publishedDesc, final int status, final Timestamp lastModifiedAt, final String nameOnInvoice,
        final String model, final String manufacturer, final String manufacturingLocation, final String unit,
        final float pricePerUnit, final int unitPerPackage, final int basicQuantity, final int leadTime,
        final int warrantyDuration, final int maintenanceCycle, final String note, final String uda0, final String uda1,
        final String uda2, final String uda3, final String uda4,
        final String uda5, final String uda6, final String uda7, final String uda8,
        final String uda9,
        final String uda10, final String uda11, final String uda12, final String uda13,
        final String uda14,
        final String uda15, final String uda16, final String uda17, final String uda18,
        final String uda19, final String isCurrentFlag
    ) {
        this.companyKey = companyKey;
        this.materialInstanceKey = materialInstanceKey;
        this.materialKey = materialKey;
        this.categoryKey = categoryKey;
        this.categoryName = categoryName;
        this.materialId = materialId;
        this.createdBy = createdBy;
        this.materialNo = materialNo;
        this.name = name;
        this.revision = revision;
        this.publishedAt = publishedAt;
        this.publishedBy = publishedBy;
        this.publishedDesc = publishedDesc;
        this.status = status;
        this.lastModifiedAt = lastModifiedAt;
        this.nameOnInvoice = nameOnInvoice;
        this.model = model;
        this.manufacturer = manufacturer;
        this.manufacturingLocation = manufacturingLocation;
        this.unit = unit;
        this.pricePerUnit = pricePerUnit;
        this.unitPerPackage = unitPerPackage;
        this.basicQuantity = basicQuantity;
        this.leadTime = leadTime;
        this.warrantyDuration = warrantyDuration;
        this.maintenanceCycle = maintenanceCycle;
        this.note = note;
        this.uda0 = uda0;
        this.uda1 = uda1;
        this.uda2 = uda2;
        this.uda3 = uda3;
        this.uda4 = uda4;
        this.uda5 = uda5;
        this.uda6 = uda6;
        this.uda7 = uda7;
        this.uda8 = uda8;
        this.uda9 = uda9;
        this.uda10 = uda10;
        this.uda11 = uda11;
        this.uda12 = uda12;
        this.uda13 = uda13;
        this.uda14 = uda14;
        this.uda15 = uda15;
        this.uda16 = uda16;
        this.uda17 = uda17;
        this.uda18 = uda18;
        this.uda19 = uda19;
        this.isCurrentFlag = isCurrentFlag;
        init();
    }

    /**
     * Columns are read strictly by position, 1 to 48, so the query's select list must list them in
     * exactly this order; inserting a column anywhere shifts every later field.
     */
    public MaterialInstance(final ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        this.companyKey = _rs.getInt(1);
        this.materialInstanceKey = _rs.getInt(2);
        this.materialKey = _rs.getInt(3);
        this.categoryKey = _rs.getInt(4);
        this.categoryName = _rs.getString(5);
        this.materialId = _rs.getString(6);
        this.createdBy = _rs.getInt(7);
        this.materialNo = _rs.getString(8);
        this.name = _rs.getString(9);
        this.revision = _rs.getString(10);
        this.publishedAt = _rs.getTimestamp(11);
        this.publishedBy = _rs.getInt(12);
        this.publishedDesc = _rs.getString(13);
        this.status = _rs.getInt(14);
        this.lastModifiedAt = _rs.getTimestamp(15);
        this.nameOnInvoice = _rs.getString(16);
        this.model = _rs.getString(17);
        this.manufacturer = _rs.getString(18);
        this.manufacturingLocation = _rs.getString(19);
        this.unit = _rs.getString(20);
        this.pricePerUnit = _rs.getFloat(21);
        this.unitPerPackage = _rs.getInt(22);
        this.basicQuantity = _rs.getInt(23);
        this.leadTime = _rs.getInt(24);
        this.warrantyDuration = _rs.getInt(25);
        this.maintenanceCycle = _rs.getInt(26);
        this.note = _rs.getString(27);
        this.uda0 = _rs.getString(28);
        this.uda1 = _rs.getString(29);
        this.uda2 = _rs.getString(30);
        this.uda3 = _rs.getString(31);
        this.uda4 = _rs.getString(32);
        this.uda5 = _rs.getString(33);
        this.uda6 = _rs.getString(34);
        this.uda7 = _rs.getString(35);
        this.uda8 = _rs.getString(36);
        this.uda9 = _rs.getString(37);
        this.uda10 = _rs.getString(38);
        this.uda11 = _rs.getString(39);
        this.uda12 = _rs.getString(40);
        this.uda13 = _rs.getString(41);
        this.uda14 = _rs.getString(42);
        this.uda15 = _rs.getString(43);
        this.uda16 = _rs.getString(44);
        this.uda17 = _rs.getString(45);
        this.uda18 = _rs.getString(46);
        this.uda19 = _rs.getString(47);
        // Column 48 is the last one read; any extra columns in the row are ignored.
        this.isCurrentFlag = _rs.getString(48);
        // Runs after every field is assigned, since init() reads the fields and several getters.
        init();
    }

    /**
     * Instance initializers run before each constructor body, so both arrays exist when a
     * constructor calls init() even though they are declared below the constructors. _biaArray
     * slot n answers reference number 8000 + n.
     */
    private String[] _biaArray = new String[24];
    private String[] _udaArray = new String[20];

    /**
     * Rebuilds both arrays from the current fields; setters do not call it, so array contents go
     * stale until it runs again.
     */
    private void init() {
        String temp = "";

        // init _udaArray
        _udaArray[0] = this.uda0;
        _udaArray[1] = this.uda1;
        _udaArray[2] = this.uda2;
        _udaArray[3] = this.uda3;
        _udaArray[4] = this.uda4;
        _udaArray[5] = this.uda5;

        _udaArray[6] = this.uda6;
        _udaArray[7] = this.uda7;
        _udaArray[8] = this.uda8;
        _udaArray[9] = this.uda9;

        _udaArray[10] = this.uda10;
        _udaArray[11] = this.uda11;
        _udaArray[12] = this.uda12;
        _udaArray[13] = this.uda13;
        _udaArray[14] = this.uda14;

        _udaArray[15] = this.uda15;
        _udaArray[16] = this.uda16;
        _udaArray[17] = this.uda17;
        _udaArray[18] = this.uda18;
        _udaArray[19] = this.uda19;

        // init _biaArray
        _biaArray[0] = String.valueOf(getMaterialKey());
        _biaArray[1] = getMaterialId();
        _biaArray[2] = String.valueOf(getMaterialInstanceKey());
        _biaArray[3] = getMaterialNo();
        _biaArray[4] = getName();
        _biaArray[5] = getRevision();
        // Slot 6 is the publish time turned into a date string by CtuDate.toYYYYMMDD; a null
        // timestamp gives "" instead of a formatted value.
        _biaArray[6] =
        (this.publishedAt == null ? "" : new CtuDate(new Date(this.publishedAt.getTime())).toYYYYMMDD());
        _biaArray[7] = String.valueOf(getPublishedBy());

        _biaArray[8] = getPublishedDesc();
        _biaArray[9] = String.valueOf(getStatus());
        // Slot 10 is lastModifiedAt, formatted the same way as slot 6, with "" when it is null.
        _biaArray[10] =
        (this.lastModifiedAt == null ? "" : new CtuDate(new Date(this.lastModifiedAt.getTime())).toYYYYMMDD());
        _biaArray[11] = getNameOnInvoice();

        _biaArray[12] = getModel();
        _biaArray[13] = getManufacturer();
        _biaArray[14] = getManufacturingLocation();
        _biaArray[15] = getUnit();
        // Uses Float's own text form, e.g. 12.5f gives "12.5" and 3f gives "3.0", not the
        // two-decimal form of getFormattedPricePerUnit.
        _biaArray[16] = String.valueOf(getPricePerUnit());

        _biaArray[17] = String.valueOf(getUnitPerPackage());
        _biaArray[18] = String.valueOf(getBasicQuantity());
        _biaArray[19] = String.valueOf(getLeadTime());
        _biaArray[20] = String.valueOf(getWarrantyDuration());
        _biaArray[21] = String.valueOf(getMaintenanceCycle());

        // The last two slots hold the current flag, then the note, which is a different order from
        // the field declarations; reference numbers 8022 and 8023 depend on this.
        _biaArray[22] = getIsCurrentFlag();
        _biaArray[23] = getNote();
    }

    /**
     * The range 0 to 19 matches the twenty slots of _udaArray; getUdaSize must stay consistent
     * with it.
     */
    @Override public int getMaxUdaRefNo() {
        return 19;
    }

    @Override public int getMinUdaRefNo() {
        return 0;
    }

    @Override public int getUdaSize() {
        return 20;
    }

    /**
     * Calls init() first, so a value changed through a setter is seen here; as a side effect
     * _biaArray is refreshed too. The result may be null, and a number outside 0 to 19 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override public String getUdaValue(final int udaRefNo) {
        this.init();
        return _udaArray[udaRefNo];
    }

    /**
     * Maps 8000 to 8023 onto slots 0 to 23, e.g. 8006 gives slot 6, the publish date. It does not
     * call init(), so it reflects the last constructor or getUdaValue call; any other number gives
     * null.
     */
    @Override public String getBiaValue(final int biaRefNo) {
        if (biaRefNo >= 8000 && biaRefNo <= 8023) {
            return _biaArray[biaRefNo - 8000];
        }
        return null;
    }

    /**
     * Returns "" for every reference number.
     */
    @Override public String getSdaValue(final int sdaRefNo) {
        return "";
    }

    /**
     * Null until setParentInstances is called; nothing in this class fills it.
     */
    private List<MaterialInstance> parentInstances;

    public void setParentInstances(final List<MaterialInstance> parentInstances) {
        this.parentInstances = parentInstances;
    }

    public List<MaterialInstance> getParentInstances() {
        return this.parentInstances;
    }

    private Bom bom;

    public void setBom(final Bom bom) {
        this.bom = bom;
    }

    public Bom getBom() {
        return bom;
    }

    /**
     * True only when a Bom is attached and it has at least one item.
     */
    public boolean hasSubItem() {
        return getBom() != null && !getBom().getAllItems().isEmpty();
    }

    /**
     * Returns true when no Bom is attached or it has no items; otherwise every item's sub-item
     * status must be 1, the same code isPublished treats as published. The first item with any
     * other status makes it false.
     */
    public boolean canPublish() {
        if (getBom() != null) {
            for (BomItem item : bom.getAllItems()) {
                // every sub item must be published
                if (item.getSubitemStatus() != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies through the getters, so null string fields become "" in the copy, and the Timestamp
     * objects themselves are passed on rather than new ones. parentInstances, bom,
     * beanSerialNumber and the marked labels are not carried over; the copy starts with null, -1
     * and an empty list.
     */
    public static MaterialInstance clone(final MaterialInstance origin) {
        return new MaterialInstance(
            origin.getCompanyKey(), origin.getMaterialInstanceKey(), origin.getMaterialKey(),
                   origin.getCategoryKey(),
            origin.getCategoryName(), origin.getMaterialId(), origin.getCreatedBy(), origin.getMaterialNo(),
            origin.getName(), origin.getRevision(), origin.getPublishedAt(), origin.getPublishedBy(),
            origin.getPublishedDesc(), origin.getStatus(), origin.getLastModifiedAt(), origin.getNameOnInvoice(),
            origin.getModel(), origin.getManufacturer(), origin.getManufacturingLocation(), origin.getUnit(),
            origin.getPricePerUnit(), origin.getUnitPerPackage(), origin.getBasicQuantity(), origin.getLeadTime(),
            origin.getWarrantyDuration(), origin.getMaintenanceCycle(), origin.getNote(),
            origin.getUda0(), origin.getUda1(), origin.getUda2(), origin.getUda3(), origin.getUda4(), origin.getUda5(),
            origin.getUda6(), origin.getUda7(), origin.getUda8(), origin.getUda9(), origin.getUda10(), origin.getUda11(),
            origin.getUda12(), origin.getUda13(), origin.getUda14(), origin.getUda15(), origin.getUda16(),
            origin.getUda17(),
            origin.getUda18(), origin.getUda19(), origin.getIsCurrentFlag()
        );
    }

    /**
     * Status codes: 0 pending change, 1 published, 2 invalid, 3 disabled, 4 deleted. Any other
     * value makes all five checks false.
     */
    public boolean isPendingChange() {
        return this.status == 0;
    }

    public boolean isPublished() {
        return this.status == 1;
    }

    public boolean isInvalid() {
        return this.status == 2;
    }

    public boolean isDisabled() {
        return this.status == 3;
    }

    public boolean isDeleted() {
        return this.status == 4;
    }

    /**
     * Matches only an exact uppercase "Y"; null, "y" or "" all count as not current.
     */
    public boolean isCurrent() {
        return "Y".equals(this.isCurrentFlag);
    }

    /**
     * Pattern "0.00" always prints two decimals, e.g. 3.456f gives "3.46" and 0 gives "0.00"; the
     * decimal separator follows the default locale.
     */
    private DecimalFormat floatFormat = new DecimalFormat("0.00");

    public String getFormattedPricePerUnit() {
        return floatFormat.format(pricePerUnit);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(final int companyKey) {
        this.companyKey = companyKey;
    }

    public int getMaterialInstanceKey() {
        return materialInstanceKey;
    }

    public void setMaterialInstanceKey(final int materialInstanceKey) {
        this.materialInstanceKey = materialInstanceKey;
    }

    public int getMaterialKey() {
        return materialKey;
    }

    public void setMaterialKey(final int materialKey) {
        this.materialKey = materialKey;
    }

    public int getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(final int categoryKey) {
        this.categoryKey = categoryKey;
    }

    /**
     * Maps a null name to "", the pattern every String getter in this class follows.
     */
    public String getCategoryName() {
        return categoryName == null ? "" : categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMaterialId() {
        return materialId == null ? "" : materialId;
    }

    public void setMaterialId(final String materialId) {
        this.materialId = materialId;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(final int createdBy) {
        this.createdBy = createdBy;
    }

    public String getMaterialNo() {
        return materialNo == null ? "" : materialNo;
    }

    public void setMaterialNo(final String materialNo) {
        this.materialNo = materialNo;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getRevision() {
        return revision == null ? "" : revision;
    }

    public void setRevision(final String revision) {
        this.revision = revision;
    }

    /**
     * Returns the stored object itself, which may be null.
     */
    public Timestamp getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(final Timestamp publishedAt) {
        this.publishedAt = publishedAt;
    }

    public int getPublishedBy() {
        return publishedBy;
    }

    public void setPublishedBy(final int publishedBy) {
        this.publishedBy = publishedBy;
    }

    public String getPublishedDesc() {
        return publishedDesc == null ? "" : publishedDesc;
    }

    public void setPublishedDesc(final String publishedDesc) {
        this.publishedDesc = publishedDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(final Timestamp lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public String getNameOnInvoice() {
        return nameOnInvoice == null ? "" : nameOnInvoice;
    }

    public void setNameOnInvoice(final String nameOnInvoice) {
        this.nameOnInvoice = nameOnInvoice;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer == null ? "" : manufacturer;
    }

    public void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturingLocation() {
        return manufacturingLocation == null ? "" : manufacturingLocation;
    }

    public void setManufacturingLocation(final String manufacturingLocation) {
        this.manufacturingLocation = manufacturingLocation;
    }

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    public void setUnit(final String unit) {
        this.unit = unit;
    }

    public float getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(final float pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    public int getUnitPerPackage() {
        return unitPerPackage;
    }

    public void setUnitPerPackage(final int unitPerPackage) {
        this.unitPerPackage = unitPerPackage;
    }

    public int getBasicQuantity() {
        return basicQuantity;
    }

    public void setBasicQuantity(final int basicQuantity) {
        this.basicQuantity = basicQuantity;
    }

    public int getLeadTime() {
        return leadTime;
    }

    public void setLeadTime(final int leadTime) {
        this.leadTime = leadTime;
    }

    public int getWarrantyDuration() {
        return warrantyDuration;
    }

    public void setWarrantyDuration(final int warrantyDuration) {
        this.warrantyDuration = warrantyDuration;
    }

    public int getMaintenanceCycle() {
        return maintenanceCycle;
    }

    public void setMaintenanceCycle(final int maintenanceCycle) {
        this.maintenanceCycle = maintenanceCycle;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getUda0() {
        return uda0 == null ? "" : uda0;
    }

    public void setUda0(final String uda0) {
        this.uda0 = uda0;
    }

    public String getUda1() {
        return uda1 == null ? "" : uda1;
    }

    public void setUda1(final String uda1) {
        this.uda1 = uda1;
    }

    public String getUda2() {
        return uda2 == null ? "" : uda2;
    }

    public void setUda2(final String uda2) {
        this.uda2 = uda2;
    }

    public String getUda3() {
        return uda3 == null ? "" : uda3;
    }

    public void setUda3(final String uda3) {
        this.uda3 = uda3;
    }

    public String getUda4() {
        return uda4 == null ? "" : uda4;
    }

    public void setUda4(final String uda4) {
        this.uda4 = uda4;
    }

    public String getUda5() {
        return uda5 == null ? "" : uda5;
    }

    public void setUda5(final String uda5) {
        this.uda5 = uda5;
    }

    public String getUda6() {
        return uda6 == null ? "" : uda6;
    }

    public void setUda6(final String uda6) {
        this.uda6 = uda6;
    }

    public String getUda7() {
        return uda7 == null ? "" : uda7;
    }

    public void setUda7(final String uda7) {
        this.uda7 = uda7;
    }

    public String getUda8() {
        return uda8 == null ? "" : uda8;
    }

    public void setUda8(final String uda8) {
        this.uda8 = uda8;
    }

    public String getUda9() {
        return uda9 == null ? "" : uda9;
    }

    public void setUda9(final String uda9) {
        this.uda9 = uda9;
    }

    public String getUda10() {
        return uda10 == null ? "" : uda10;
    }

    public void setUda10(final String uda10) {
        this.uda10 = uda10;
    }

    public String getUda11() {
        return uda11 == null ? "" : uda11;
    }

    public void setUda11(final String uda11) {
        this.uda11 = uda11;
    }

    public String getUda12() {
        return uda12 == null ? "" : uda12;
    }

    public void setUda12(final String uda12) {
        this.uda12 = uda12;
    }

    public String getUda13() {
        return uda13 == null ? "" : uda13;
    }

    public void setUda13(final String uda13) {
        this.uda13 = uda13;
    }

    public String getUda14() {
        return uda14 == null ? "" : uda14;
    }

    public void setUda14(final String uda14) {
        this.uda14 = uda14;
    }

    public String getUda15() {
        return uda15 == null ? "" : uda15;
    }

    public void setUda15(final String uda15) {
        this.uda15 = uda15;
    }

    public String getUda16() {
        return uda16 == null ? "" : uda16;
    }

    public void setUda16(final String uda16) {
        this.uda16 = uda16;
    }

    public String getUda17() {
        return uda17 == null ? "" : uda17;
    }

    public void setUda17(final String uda17) {
        this.uda17 = uda17;
    }

    public String getUda18() {
        return uda18 == null ? "" : uda18;
    }

    public void setUda18(final String uda18) {
        this.uda18 = uda18;
    }

    public String getUda19() {
        return uda19 == null ? "" : uda19;
    }

    public void setUda19(final String uda19) {
        this.uda19 = uda19;
    }

    public String getIsCurrentFlag() {
        return isCurrentFlag == null ? "" : isCurrentFlag;
    }

    public void setIsCurrentFlag(final String isCurrentFlag) {
        this.isCurrentFlag = isCurrentFlag;
    }

    /**
     * -1 means input column names carry no suffix; a value of 0 or more appends "_" plus the
     * number, so several beans can share one form.
     */
    private int beanSerialNumber = -1;

    @Override
    public void setBeanSerialNumber(final int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Names accumulate in call order with duplicates kept; nothing in this class removes entries.
     */
    private List<String> invalidFieldNames = new ArrayList<>();

    @Override
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Each collected property name is converted to its input column name, serial suffix included,
     * before being marked on the form.
     */
    private void markFormSettingLabel(final FormSetting fs) {
        for (String label : this.invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    @Override
    public String getValue(final String name) {
        // Reads the property through its bean getter and converts it with toString. An unknown
        // name, a missing getter, or a null value that fails on toString is caught, so the method
        // returns "".
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            //Do Nothing
        }
        return "";
    }

    /**
     * With beanSerialNumber 2, the converted name gets "_2" appended; with -1 it is used as
     * converted.
     */
    private String computeInputColumnName(final String propertyName) {
        if (this.beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
        }
    }

    /**
     * Every readable bean property is put into the form, derived ones such as
     * formattedPricePerUnit and is-prefixed booleans such as published included, each as the
     * string from getValue.
     */
    @Override
    public void toFormSetting(final FormSetting fs) {

        // An exception from introspection stops the remaining puts but is swallowed, so the form
        // may be only partly filled.
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
            //Do Nothing
        }

        // Runs outside the try, so labels are marked even when filling values failed.
        markFormSettingLabel(fs);
    }

    /**
     * Fields keep Java defaults, so init() fills _biaArray with "0" for numbers and "" for strings
     * and dates, and _udaArray with nulls.
     */
    public MaterialInstance() {
        init();
    }
}
