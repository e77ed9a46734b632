/*
 * Represents one user's membership in a sub-team (user key, ID, name, status and numeric type),
 * loaded from six result-set columns or given directly. Helper methods derive the active, guest,
 * group and display-name answers from those fields. As a form bean, toFormSetting lists the
 * properties, builds column names with an optional serial suffix, stores each value as a string,
 * then marks labels recorded by markLabel.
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

public class ProjSubTeamMember implements FormBean {

    private int projSubTeamKey;

    private int userKey;

    private String userID;

    private String userName;

    private String userStatus;

    private int userType;

    public ProjSubTeamMember(int projSubTeamKey, int userKey, String userID, String userName, String userStatus, int userType) {
        this.projSubTeamKey = projSubTeamKey;
        this.userKey = userKey;
        this.userID = userID;
        this.userName = userName;
        this.userStatus = userStatus;
        this.userType = userType;
    }

    /**
     * Column order is fixed: sub-team key, user key, user ID, user name, status, type. The query
     * must return them in positions 1 to 6 of the current row.
     */
    public ProjSubTeamMember(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.projSubTeamKey = _rs.getInt(1);
        this.userKey = _rs.getInt(2);
        this.userID = _rs.getString(3);
        this.userName = _rs.getString(4);
        this.userStatus = _rs.getString(5);
        this.userType = _rs.getInt(6);
    }

    /**
     * Only the exact string "Y" counts as active, so "y", "N", "" or a null status all give false.
     * The null check is needed because the raw field is read here, not the null-safe getter.
     */
    public boolean isActive() {
        return (this.userStatus != null && this.userStatus.equals("Y")) ? true : false;
    }

    // user type 3 marks a guest
    public boolean isGuest() {
        return this.userType == 3;
    }

    // user type 4 marks a group
    public boolean isGroup() {
        return this.userType == 4;
    }

    /**
     * Passes the null-safe getters, so User.composeDisplayName receives empty strings rather than
     * nulls when name or ID is unset.
     */
    public String getDisplayName() {
        return User.composeDisplayName(this.getUserName(), this.getUserID());
    }

    public int getProjSubTeamKey() {
        return projSubTeamKey;
    }

    public void setProjSubTeamKey(int projSubTeamKey) {
        this.projSubTeamKey = projSubTeamKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public String getUserID() {
        return userID == null ? "" : userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserStatus() {
        return userStatus == null ? "" : userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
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

	/**
	 * Introspection also finds the derived read-only properties active, guest, group and
	 * displayName. Their values are written as column entries next to the stored fields, with
	 * booleans as "true" or "false".
	 */
	@Override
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

	/**
	 * Leaves userType 0 and userStatus null, so isGuest, isGroup and isActive all return false
	 * until those fields are set.
	 */
	public ProjSubTeamMember() {
	}
}
