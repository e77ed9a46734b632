/*
 * Contract item record built from a fourteen-column query row or from explicit values, with a
 * float quantity and unit price and the item's tree-position fields. toFormSetting writes every
 * data field except companyKey under fixed snake_case keys. getContractBaseBean converts the
 * record into a DailyReportContract carrying the same fourteen values. The remaining FormBean
 * methods are no-ops or return null.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 施工日誌契約項目的 object data
 *
 */
public class DailyReportContractBase implements FormBean {

	private int companyKey;
	private int projObjKey;
	private String independenceNumber;
	private String combinationNumber; 
	private String item;
	private String unit;
	private float contractQuantity; //契約數量
	private float unitPrice; //單位工程單價
	
	private int numberRule;
	private int numberLevel;
	private int id;
	private int parentId;
	private int seqNo; // 同一 level 的順序
	private int version;

	/**
	 * The Float parameters are auto-unboxed into float fields, so passing null for
	 * contractQuantity or unitPrice throws NullPointerException. The parameter order matches
	 * DailyReportContract's fourteen-value constructor.
	 */
	public DailyReportContractBase(int companyKey, int projObjKey, String independenceNumber, String combinationNumber, String item, String unit, java.lang.Float contractQuantity, java.lang.Float unitPrice, int id, int parentId, int numberRule, int numberLevel, int seqNo, int version) {
		this.companyKey=companyKey;
		this.projObjKey= projObjKey;
		this.independenceNumber= independenceNumber;
		this.combinationNumber= combinationNumber;
		this.item= item;
		this.unit=unit;
		this.contractQuantity= contractQuantity;
		this.unitPrice= unitPrice;
		this.id=id;
		this.parentId=parentId;
		this.numberRule=numberRule;
		this.numberLevel=numberLevel;
		this.seqNo= seqNo;
		this.version=version;
	}

	/**
	 * Column positions follow the constructor's parameter order: id and parentId are columns 9 and
	 * 10, before numberRule and numberLevel at 11 and 12. The query's select list must match this
	 * order, and rs must already be on a row.
	 */
	public DailyReportContractBase(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs= new CtuResultSetAdapter(rs);
		
		this.companyKey=_rs.getInt(1);
		this.projObjKey= _rs.getInt(2);
		this.independenceNumber= _rs.getString(3);
		this.combinationNumber= _rs.getString(4);
		this.item= _rs.getString(5);
		this.unit= _rs.getString(6);
		this.contractQuantity= _rs.getFloat(7);
		this.unitPrice= _rs.getFloat(8);
		this.id= _rs.getInt(9);
		this.parentId = _rs.getInt(10);
		
		this.numberRule = _rs.getInt(11);
		this.numberLevel = _rs.getInt(12);
		this.seqNo = _rs.getInt(13);
		this.version = _rs.getInt(14);
	}

	/**
	 * Ignores the name, so no field of this bean is ever marked.
	 */
	@Override
	public void markLabel(String name) {
	}

	/**
	 * Returns null for every name. Values are reachable only through the getters.
	 */
	@Override
	public String getValue(String name) {
		return null;
	}

	/**
	 * Uses the same keys as DailyReportContract.toFormSetting, except that companyKey is not
	 * written. Concatenating "" with a float gives the same text as String.valueOf, for example
	 * "3.0" for 3f. String fields such as item may be put as null.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("proj_obj_key", ""+ projObjKey);
		fs.put("independence_number", independenceNumber);
		fs.put("combination_number", combinationNumber);
		fs.put("item", item);
		fs.put("unit", unit);
		fs.put("contract_quantity", ""+ contractQuantity);
		fs.put("unit_price", ""+ unitPrice);
		fs.put("id", ""+ id);
		fs.put("parent_id", ""+ parentId);
		fs.put("number_rule", ""+ numberRule);
		fs.put("number_level", ""+ numberLevel);
		fs.put("seq_no", ""+ seqNo);
		fs.put("version", ""+ version);
	}

	/**
	 * There is no getter for companyKey. Its value leaves this object only through
	 * getContractBaseBean.
	 */
	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getindependenceNumber() {
		return independenceNumber;
	}

	public void setindependenceNumber(String independenceNumber) {
		this.independenceNumber = independenceNumber;
	}
	public String getcombinationNumber() {
		return combinationNumber;
	}

	public void setcombinationNumber(String combinationNumber) {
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
	
	/**
	 * The getter and setter use a primitive float, unlike the constructor's boxed Float, so null
	 * cannot reach this field through them.
	 */
	public float getcontractQuantity() {
		return contractQuantity;
	}

	public void setcontractQuantity(float contractQuantity) {
		this.contractQuantity= contractQuantity;
	}

	public float getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(float unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getnumberRule() {
		return numberRule;
	}

	public void setnumberRule(int numberRule) {
		this.numberRule = numberRule;
	}

	public int getnumberLevel() {
		return numberLevel;
	}

	public void setnumberLevel(int numberLevel) {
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
	 * Does nothing, so the keys written by toFormSetting never carry a row suffix.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
	}

	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private ObjIF objIF;

	Logger log = LoggerFactory.getLogger(TaskBase.class);
	private Company company = null;
	private Project project = null;

	
	public DailyReportContract getContractBaseBean() { 
		// Keeps every value, including companyKey, which toFormSetting here leaves out. A new
		// object is created on each call.
		DailyReportContract dailyReportContract = new DailyReportContract(this.companyKey, this.projObjKey, this.independenceNumber, this.combinationNumber, this.item, this.unit, this.contractQuantity, this.unitPrice, this.id, this.parentId, this.numberRule, this.numberLevel, this.seqNo, this.version);
		return dailyReportContract;
	}
	/**
	 * userKey is not used. The result equals that of getContractBaseBean() with no argument.
	 */
	public DailyReportContract getContractBaseBean(int userKey) {
        DailyReportContract dailyReportContract = getContractBaseBean();
        return dailyReportContract;
    }

	/**
	 * Leaves all numeric fields at 0 and the String fields at null, for filling through the
	 * setters.
	 */
	public DailyReportContractBase() {
	}
	
}
