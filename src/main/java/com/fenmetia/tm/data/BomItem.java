/*
 * Holds one bill-of-materials line: keys of the parent material plus the key, revision,
 * identifiers, status, unit, unit price, quantity and text of one subitem. Each constructor ends
 * with init(), which copies twelve subitem values into a string array that getBiaValue serves by
 * reference number; setters called later change the fields but not that array. The FormBean
 * methods write every readable bean property into a form under optionally suffixed column names
 * and flag the labels recorded through markLabel.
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
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class BomItem implements
    Cloneable,
    FormBean,
    UdaEnabled
{

    private int materialInstanceKey;
    private int materialKey;
    private String materialId;
    private int subitemInstanceKey;
    private int subitemKey;
    private String subitemRevision;
    private String subitemId;
    private String subitemNo;
    private String subitemName;
    private int subitemStatus;
    private String subitemUnit;
    private float pricePerUnit;
    private float quantity;
    private String description;
    private String note;

    /**
     * Stores every argument and then snapshots the subitem values through init(). The array
     * declared further down is already allocated by then, since field initializers run before any
     * constructor body.
     */
    public BomItem(
        int materialInstanceKey,
        int materialKey,
        String materialId,
        int subitemInstanceKey,
        int subitemKey,
        String subitemRevision,
        String subitemId,
        String subitemNo,
        String subitemName,
        int subitemStatus,
        String subitemUnit,
        float pricePerUnit,
        float quantity,
        String description,
        String note) {
        this.materialInstanceKey = materialInstanceKey;
        this.materialKey = materialKey;
        this.materialId = materialId;
        this.subitemInstanceKey = subitemInstanceKey;
        this.subitemKey = subitemKey;
        this.subitemRevision = subitemRevision;
        this.subitemId = subitemId;
        this.subitemNo = subitemNo;
        this.subitemName = subitemName;
        this.subitemStatus = subitemStatus;
        this.subitemUnit = subitemUnit;
        this.pricePerUnit = pricePerUnit;
        this.quantity = quantity;
        this.description = description;
        this.note = note;
        init();
    }

    /**
     * Reads columns 1 to 15 by position, so the query must select material instance key, material
     * key and material ID first, then the subitem fields down to note, in exactly this order.
     */
    public BomItem(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.materialInstanceKey = _rs.getInt(1);
        this.materialKey = _rs.getInt(2);
        this.materialId = _rs.getString(3);
        this.subitemInstanceKey = _rs.getInt(4);
        this.subitemKey = _rs.getInt(5);
        this.subitemRevision = _rs.getString(6);
        this.subitemId = _rs.getString(7);
        this.subitemNo = _rs.getString(8);
        this.subitemName = _rs.getString(9);
        this.subitemStatus = _rs.getInt(10);
        this.subitemUnit = _rs.getString(11);
        this.pricePerUnit = _rs.getFloat(12);
        this.quantity = _rs.getFloat(13);
        this.description = _rs.getString(14);
        this.note = _rs.getString(15);

        init();
    }

    private String[] _biaArray = new String[12];
    private String bsCode;

    /**
     * Goes through the getters, so null strings land as "" and numbers as String.valueOf text; a
     * unit price of 2.5f becomes "2.5". After the no-argument constructor, keys and status read
     * "0" and price and quantity read "0.0".
     */
    private void init() {
        this._biaArray[0] = String.valueOf(this.getSubitemInstanceKey());
        this._biaArray[1] = String.valueOf(this.getSubitemKey());
        this._biaArray[2] = this.getSubitemId();
        this._biaArray[3] = this.getSubitemRevision();
        this._biaArray[4] = this.getSubitemNo();
        this._biaArray[5] = this.getSubitemName();
        this._biaArray[6] = String.valueOf(this.getSubitemStatus());
        this._biaArray[7] = this.getSubitemUnit();
        this._biaArray[8] = String.valueOf(this.getPricePerUnit());
        this._biaArray[9] = String.valueOf(this.getQuantity());
        this._biaArray[10] = this.getDescription();
        this._biaArray[11] = this.getNote();
    }

    /**
     * Maps 8031 to 8042 onto slots 0 to 11; for example, 8035 gives slot 4, the subitem number.
     * Any other number returns null, and values reflect construction time only.
     */
    @Override
    public String getBiaValue(int biaRefNo) {
        if (biaRefNo >= 8031 && biaRefNo <= 8042) {
            return this._biaArray[biaRefNo-8031];
        }
        else {
            return null;
        }
    }

    /**
     * This lookup and getSdaValue return "" for any number, and the size and bound methods below
     * return 0, so nothing is served outside the fixed range above.
     */
    @Override
    public String getUdaValue(int udaRefNo) {
        return "";
    }

    @Override
    public String getSdaValue(int sdaRefNo) {
        return "";
    }

    @Override
    public int getUdaSize() {
        return 0;
    }

    @Override
    public int getMinUdaRefNo() {
        return 0;
    }

    @Override
    public int getMaxUdaRefNo() {
        return 0;
    }

    /**
     * Unlike the other string getters, this returns the raw field, so it can be null, and it never
     * enters the reference array.
     */
    public String getBsCode() {
        return bsCode;
    }

    public void setBsCode(String bsCode) {
        this.bsCode = bsCode;
    }

    /**
     * Line total; for example, unit price 2.5 times quantity 4 gives 10.0, in float arithmetic.
     */
    public float getPrice() {
        return pricePerUnit*quantity;
    }

    /**
     * Compares subitem keys only; a null target throws NullPointerException.
     */
    public boolean comesFromTheSameMaterial(BomItem target) {
        return this.subitemKey == target.getSubitemKey();
    }

    /**
     * Field-by-field copy, so the copy shares the snapshot array, the label list and the property
     * utility with the original. Since the class implements Cloneable, the catch is not reached
     * and the result is not null.
     */
    public BomItem clone() {
        BomItem clone = null;
        try {
            clone = (BomItem)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // @ignored
        }
        return clone;
    }

    public int getMaterialInstanceKey() {
        return materialInstanceKey;
    }

    public void setMaterialInstanceKey(int materialInstanceKey) {
        this.materialInstanceKey = materialInstanceKey;
    }

    public int getMaterialKey() {
        return materialKey;
    }

    public void setMaterialKey(int materialKey) {
        this.materialKey = materialKey;
    }

    /**
     * This and the other string getters below turn a stored null into "", so init() never stores
     * null.
     */
    public String getMaterialId() {
        return materialId==null?"":materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public int getSubitemInstanceKey() {
        return subitemInstanceKey;
    }

    public void setSubitemInstanceKey(int subitemInstanceKey) {
        this.subitemInstanceKey = subitemInstanceKey;
    }

    public int getSubitemKey() {
        return subitemKey;
    }

    public void setSubitemKey(int subitemKey) {
        this.subitemKey = subitemKey;
    }

    public String getSubitemRevision() {
        return subitemRevision==null?"":subitemRevision;
    }

    public void setSubitemRevision(String subitemRevision) {
        this.subitemRevision = subitemRevision;
    }

    public String getSubitemId() {
        return subitemId==null?"":subitemId;
    }

    public void setSubitemId(String subitemId) {
        this.subitemId = subitemId;
    }

    public String getSubitemNo() {
        return subitemNo==null?"":subitemNo;
    }

    public void setSubitemNo(String subitemNo) {
        this.subitemNo = subitemNo;
    }

    public String getSubitemName() {
        return subitemName==null?"":subitemName;
    }

    public void setSubitemName(String subitemName) {
        this.subitemName = subitemName;
    }

    public int getSubitemStatus() {
        return subitemStatus;
    }

    public void setSubitemStatus(int subitemStatus) {
        this.subitemStatus = subitemStatus;
    }

    public String getSubitemUnit() {
        return subitemUnit==null?"":subitemUnit;
    }

    public void setSubitemUnit(String subitemUnit) {
        this.subitemUnit = subitemUnit;
    }

    public float getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(float pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description==null?"":description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note==null?"":note;
    }

    public void setNote(String note) {
        this.note = note;
    }


	// ---------------------------------------
	// implement FormBean methods
	// ---------------------------------------

	private int beanSerialNumber = -1;

	/**
	 * The default serial of -1 means column names carry no suffix; 0 or more appends "_" and the
	 * number.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Property names are kept in call order, with duplicates. They become column names only when
	 * toFormSetting runs, so the serial in force then decides the suffix.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * An unknown name, a failing getter or a null value (toString on null throws inside the try)
	 * all yield "", so an unset bsCode reads as "".
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {
		}
		return "";
	}

	/**
	 * With serial 3, the converted name is followed by "_3".
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + '_' + beanSerialNumber;
		}
	}

	/**
	 * Writes every property that bean introspection finds, read-only ones such as price included.
	 * An exception ends the loop early, but labels are still marked because that call sits outside
	 * the try.
	 */
	public void toFormSetting(FormSetting fs) {

		try {
			// extract property names and values
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}

		}
		catch (Exception e) {
		}

		this.markFormSettingLabel(fs);
	}

	/**
	 * Fields stay at 0 or null, but init() still fills the array with their defaults.
	 */
	public BomItem() {
		init();
	}

}
