/*
 * Holds a sub-team's keys and name, built either from explicit values or from the first three
 * columns of a result-set row, and exposes them as a form bean with three fixed form keys.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjSubTeamBase implements FormBean {

    private int projObjKey;

    private int projSubTeamKey;

    private String subTeamName;

    public ProjSubTeamBase(int projObjKey, int projSubTeamKey, String subTeamName) {
        this.projObjKey = projObjKey;
        this.projSubTeamKey = projSubTeamKey;
        this.subTeamName = subTeamName;
    }

    /**
     * Reads columns 1 to 3 of the current row as project key, sub-team key and name, so the query
     * must select them in that order.
     */
    public ProjSubTeamBase(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.projObjKey = _rs.getInt(1);
        this.projSubTeamKey = _rs.getInt(2);
        this.subTeamName = _rs.getString(3);
    }

    /**
     * Writes three fixed keys with no serial-number suffix and does not apply labels recorded by
     * markLabel, so setBeanSerialNumber and markLabel do not change this output. subTeamName goes
     * in as held, possibly null, rather than through its empty-string getter. The int keys become
     * decimal strings, so 42 becomes "42".
     */
    @Override
    public void toFormSetting(FormSetting fs) {
        fs.put("proj_obj_key", "" + projObjKey);
        fs.put("proj_sub_team_key", "" + projSubTeamKey);
        fs.put("sub_team_name", subTeamName);
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public int getProjSubTeamKey() {
        return projSubTeamKey;
    }

    public void setProjSubTeamKey(int projSubTeamKey) {
        this.projSubTeamKey = projSubTeamKey;
    }

    public String getSubTeamName() {
        return subTeamName == null ? "" : subTeamName;
    }

    public void setSubTeamName(String subTeamName) {
        this.subTeamName = subTeamName;
    }

	// FormBean implementation

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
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
	 * Looks up one property by reflection for the FormBean interface. An unknown name, a failing
	 * getter or a null value gives an empty string.
	 */
	@Override
	public String getValue(String name) {
		try {
			return (pUtil.getSimpleProperty(this, name)).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	public ProjSubTeamBase() {
	}
}
