/*
 * Plain holder for one contract item in a project's daily report hierarchy. It carries the item's
 * numbers, text, quantity and unit price, its tree position (id, parentId, level, rule, sequence)
 * and a version. It is built empty or from all fourteen values, and toFormSetting writes each
 * field under a fixed snake_case key. Its other FormBean methods do nothing or return null, so
 * marked labels and row serial numbers have no effect. getContractBaseBean returns a
 * field-by-field copy.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

/**
 * 施工日誌單位
 *
 */
public class DailyReportContract implements FormBean {

    private int companyKey;
    private int projObjKey;
    private String independenceNumber;
    private String combinationNumber; // 用於顯示施工日誌的階層中的位置
    private String item;
    private String unit;
    private float contractQuantity; // 契約數量
    private float unitPrice; // 單位工程單價
    private int numberRule; // 階層中的位置
    private int numberLevel; // 位於第幾層
    private int id; // 表的流水號 PK
    private int parentId; // parent id
    private int seqNo; // 同一 level 的順序
    private int version;

    public DailyReportContract() {
    }

    /**
     * 以各欄位值建立的建構式
     */
    public DailyReportContract(int companyKey, int projObjKey, String independenceNumber, String combinationNumber,
            String item, String unit, float contractQuantity, float unitPrice, int id, int parentId, int numberRule,
            int numberLevel, int seqNo, int version) {
        // The parameter order puts id and parentId before numberRule and numberLevel, unlike the
        // field order. Callers passing positional ints must follow the signature, or the hierarchy
        // values end up swapped.
        super();
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.independenceNumber = independenceNumber;
        this.combinationNumber = combinationNumber;
        this.item = item;
        this.unit = unit;
        this.contractQuantity = contractQuantity;
        this.unitPrice = unitPrice;
        this.numberRule = numberRule;
        this.numberLevel = numberLevel;
        this.id = id;
        this.parentId = parentId;
        this.seqNo = seqNo;
        this.version = version;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getIndependenceNumber() {
        return independenceNumber;
    }

    public void setIndependenceNumber(String independenceNumber) {
        this.independenceNumber = independenceNumber;
    }

    public String getCombinationNumber() {
        return combinationNumber;
    }

    public void setCombinationNumber(String combinationNumber) {
        this.combinationNumber = combinationNumber;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getContractQuantity() {
        return contractQuantity;
    }

    public void setContractQuantity(float contractQuantity) {
        this.contractQuantity = contractQuantity;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getNumberRule() {
        return numberRule;
    }

    public void setNumberRule(int numberRule) {
        this.numberRule = numberRule;
    }

    public int getNumberLevel() {
        return numberLevel;
    }

    public void setNumberLevel(int numberLevel) {
        this.numberLevel = numberLevel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Ignores the name, so fields flagged for this bean are never marked on a FormSetting.
     */
    @Override
    public void markLabel(String name) {
    }

    /**
     * Returns null for every name, because properties are not read reflectively here. Callers that
     * need a value must use the getters.
     */
    @Override
    public String getValue(String name) {
        return null;
    }

    /**
     * Keys are fixed and carry no row suffix, so two of these beans written into one FormSetting
     * use the same keys. String fields go in as they are, null included.
     */
    @Override
    public void toFormSetting(FormSetting fs) {
        fs.put("", "" + companyKey);
        fs.put("proj_obj_key", "" + projObjKey);
        fs.put("independence_number", independenceNumber);
        fs.put("combination_number", combinationNumber);
        fs.put("item", item);
        fs.put("unit", unit);
        // String.valueOf on a float always shows a fractional part: 12.5f becomes "12.5" and 3f
        // becomes "3.0". Very large or very small values come out in exponent form.
        fs.put("contract_quantity", String.valueOf(contractQuantity));
        fs.put("unit_price", String.valueOf(unitPrice));
        fs.put("id", String.valueOf(id));
        fs.put("parent_id", String.valueOf(parentId));
        fs.put("number_rule", String.valueOf(numberRule));
        fs.put("number_level", String.valueOf(numberLevel));
        fs.put("seq_no", String.valueOf(seqNo));
        fs.put("version", String.valueOf(version));
    }

    /**
     * Does nothing, so the toFormSetting keys stay the same whatever serial is passed.
     */
    @Override
    public void setBeanSerialNumber(int serialNumber) {
    }

    public DailyReportContract getContractBaseBean() {
        // Copies every field into a fresh object. The copy shares the String references, which
        // cannot change, so later setter calls on either object do not affect the other.
        DailyReportContract dailyReportContract = new DailyReportContract(this.companyKey, this.projObjKey,
                this.independenceNumber, this.combinationNumber, this.item, this.unit, this.contractQuantity,
                this.unitPrice, this.id, this.parentId, this.numberRule, this.numberLevel, this.seqNo, this.version);
        return dailyReportContract;
    }

}
