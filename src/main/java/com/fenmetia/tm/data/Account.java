/*
 * Holds one user account's type, status, validity duration, license type and module setting,
 * filled by column position from a result set or through setters, and answers role questions from
 * them. The is...Of... checks combine the account type (2 regular, 3 guest) and a license letter
 * (N or F) with a module flag from a UserModuleInfo that init builds from the module setting. As a
 * FormBean it copies its readable properties into a FormSetting under input column names, suffixed
 * with the bean serial number when one is set. It also marks the invalid fields recorded through
 * markLabel as error labels.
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

/**
 * 該類別部分功能為 :tm 的作法，唯其用 :ui, :ejb 混和架構所使用的資料類別
 */
public class Account implements FormBean
{
    // -----

    public Account(ResultSet rs) throws SQLException
    {
        // Columns are read by position 1 to 5, so the query must select type, status, valid
        // duration, license type and module setting in that order.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        userType = _rs.getInt(1);
        userStatus = _rs.getString(2);
        validDuration = _rs.getInt(3);
        userLicenseType = _rs.getString(4);
        userModuleSetting = _rs.getString(5);

        // init must run after userModuleSetting is assigned, because UserModuleInfo is built from
        // it; a later setUserModuleSetting call does not rebuild it.
        init();
    }

    //----

    public boolean isValidDurationExpired()
    {
        // A zero or negative duration means no expiry; a positive value is turned into a CtuDate
        // and compared with today's date.
        if( validDuration > 0 )
        {
            CtuDate validDurationExpDate = new CtuDate(validDuration);

            CtuDate today = new CtuDate();
            today.setToToday();

            if( validDurationExpDate.isOlder(today) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    public boolean isEpmRegularNu()
    {
        // License letters are compared case-insensitively, and a null license type matches neither
        // N nor F, so such an account is neither NU nor CU.
        if( isRegularAccount() && "N".equalsIgnoreCase(userLicenseType) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isEpmRegularCu()
    {
        if( isRegularAccount() && "F".equalsIgnoreCase(userLicenseType) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isEpmGuestNu()
    {
        if( isGuestAccount() && "N".equalsIgnoreCase(userLicenseType) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isEpmGuestCu()
    {
        if( isGuestAccount() && "F".equalsIgnoreCase(userLicenseType) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // *** User Type ***
    //  2: 一般用戶 (regular)
    //  3: 訪客用戶 (guest)
    //  1、2、3 皆為有效帳號
    ///////////////////////////////////////////////////////////////////////////

    public boolean isRegularAccount()
    {
        // Only 2 counts as regular and 3 as guest; type 1 is valid but is neither, so every
        // license and module check returns false for it.
        return userType == 2;
    }

    public boolean isGuestAccount()
    {
        return userType == 3;
    }

    public boolean isValidAccount()
    {
        return userType == 1 || userType == 2 || userType == 3;
    }

    public boolean isEffectiveAccount()
    {
        // Status must be A in any letter case and the duration must not be expired; a null status
        // reads as "" here, so that account is not effective.
        return ( getUserStatus().equalsIgnoreCase("A") && !isValidDurationExpired() );
    }

    private void init()
    {
        processUserModuleInfo();
    }

    private UserModuleInfo userModuleInfo = null;

    private void processUserModuleInfo()
    {
        userModuleInfo = new UserModuleInfo( userModuleSetting );
    }

    public UserModuleInfo getUserModuleInfo()
    {
        return userModuleInfo;
    }

    /**
     * Each module check needs both the account's type and license combination and the matching NU
     * or CU flag in userModuleInfo; the groups below repeat this pattern for the other modules.
     */
    public boolean isRegularNUOfEpm()
    {
        return isEpmRegularNu() && userModuleInfo.isEpmNU();
    }

    public boolean isRegularCuOfEpm()
    {
        return isEpmRegularCu() && userModuleInfo.isEpmCU();
    }

    public boolean isGuestNuOfEpm()
    {
        return isEpmGuestNu() && userModuleInfo.isEpmNU();
    }

    public boolean isGuestCuOfEpm()
    {
        return isEpmGuestCu() && userModuleInfo.isEpmCU();
    }

    // -----

    public boolean isRegularNUOfEWorksheet()
    {
        return isEpmRegularNu() && userModuleInfo.isEWorksheetNU();
    }

    public boolean isRegularCuOfEWorksheet()
    {
        return isEpmRegularCu() && userModuleInfo.isEWorksheetCU();
    }

    public boolean isGuestNuOfEWorksheet()
    {
        return isEpmGuestNu() && userModuleInfo.isEWorksheetNU();
    }

    public boolean isGuestCuOfEWorksheet()
    {
        return isEpmGuestCu() && userModuleInfo.isEWorksheetCU();
    }

    // -----

    public boolean isRegularNUOfEzDoc()
    {
        return isEpmRegularNu() && userModuleInfo.isEzDocNU();
    }

    public boolean isRegularCuOfEzDoc()
    {
        return isEpmRegularCu() && userModuleInfo.isEzDocCU();
    }

    public boolean isGuestNuOfEzDoc()
    {
        return isEpmGuestNu() && userModuleInfo.isEzDocNU();
    }

    public boolean isGuestCuOfEzDoc()
    {
        return isEpmGuestCu() && userModuleInfo.isEzDocCU();
    }

    // -----

    public boolean isRegularNUOfEKban()
    {
        return isEpmRegularNu() && userModuleInfo.isEKbanNU();
    }

    public boolean isRegularCuOfEKban()
    {
        return isEpmRegularCu() && userModuleInfo.isEKbanCU();
    }

    public boolean isGuestNuOfEKban()
    {
        return isEpmGuestNu() && userModuleInfo.isEKbanNU();
    }

    public boolean isGuestCuOfEKban()
    {
        return isEpmGuestCu() && userModuleInfo.isEKbanCU();
    }

    // -----

    public boolean isRegularNUOfDocEx()
    {
        return isEpmRegularNu() && userModuleInfo.isDocExNU();
    }

    public boolean isRegularCuOfDocEx()
    {
        return isEpmRegularCu() && userModuleInfo.isDocExCU();
    }

    public boolean isGuestNuOfDocEx()
    {
        return isEpmGuestNu() && userModuleInfo.isDocExNU();
    }

    public boolean isGuestCuOfDocEx()
    {
        return isEpmGuestCu() && userModuleInfo.isDocExCU();
    }

    // -----

    public boolean isRegularNUOfEzClock()
    {
        return isEpmRegularNu() && userModuleInfo.isEzClockNU();
    }

    public boolean isRegularCuOfEzClock()
    {
        return isEpmRegularCu() && userModuleInfo.isEzClockCU();
    }

    public boolean isGuestNuOfEzClock()
    {
        return isEpmGuestNu() && userModuleInfo.isEzClockNU();
    }

    public boolean isGuestCuOfEzClock()
    {
        return isEpmGuestCu() && userModuleInfo.isEzClockCU();
    }

    // -----

    public boolean isRegularNUOfMeeting()
    {
        return isEpmRegularNu() && userModuleInfo.isMeetingNU();
    }

    public boolean isRegularCuOfMeeting()
    {
        return isEpmRegularCu() && userModuleInfo.isMeetingCU();
    }

    public boolean isGuestNuOfMeeting()
    {
        return isEpmGuestNu() && userModuleInfo.isMeetingNU();
    }

    public boolean isGuestCuOfMeeting()
    {
        return isEpmGuestCu() && userModuleInfo.isMeetingCU();
    }

    /**
     * The role checks read these raw fields directly, while the getters turn null strings into "".
     */
    private int userType;
    private String userStatus;
    private int validDuration;

    private String userLicenseType;
    private String userModuleSetting;

    public int getUserType()
    {
        return userType;
    }

    public void setUserType(int userType)
    {
        this.userType = userType;
    }

    public String getUserStatus()
    {
        return userStatus == null ? "" : userStatus;
    }

    public void setUserStatus(String userStatus)
    {
        this.userStatus = userStatus;
    }

    public int getValidDuration()
    {
        return validDuration;
    }

    public void setValidDuration(int validDuration)
    {
        this.validDuration = validDuration;
    }

    public String getUserLicenseType()
    {
        return userLicenseType == null ? "" : userLicenseType;
    }

    public void setUserLicenseType(String userLicenseType)
    {
        this.userLicenseType = userLicenseType;
    }

    public String getUserModuleSetting()
    {
        return userModuleSetting == null ? "" : userModuleSetting;
    }

    public void setUserModuleSetting(String userModuleSetting)
    {
        this.userModuleSetting = userModuleSetting;
    }

    /*--- FormBean Implement ---*/

    private int beanSerialNumber = -1; // DEFAULT: SINGLE_BEAN.

    public void setBeanSerialNumber(int serialNumber)
    {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber()
    {
        return beanSerialNumber;
    }

    /**
     * Names of the invalid fields, later marked as error labels
     * on the FormSetting.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Records the property name of an invalid field; it is converted to the
     * input column name when the labels are marked to FormSetting.
     */
    public void markLabel(String inputColumnErrorName)
    {
        invalidFieldNames.add(inputColumnErrorName);
    }

    private void markFormSettingLabel(FormSetting fs)
    {
        for(String label : invalidFieldNames)
        {
            // Conversion happens here rather than in markLabel, so the bean serial number in
            // effect when toFormSetting runs decides the suffix.
            label = computeInputColumnName(label);
            fs.markLabel(label);
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Returns the bean property "name" as text, or "" if it cannot be read.
     * The name is a property name and is not converted via computeInputColumnName().
     */
    public String getValue(String name)
    {
        try {
            // A null property value fails on toString, and that exception is caught too, so the
            // result is also "".
            return pUtil.getSimpleProperty(this, name).toString();
        } catch(Exception e) {
            return "";
        }
    }

    private String computeInputColumnName(String propertyName)
    {
        /*** THE MAGIC RULE OF Multi Bean ***/
        if( beanSerialNumber < 0 ) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        // For example, serial number 2 turns converted name X into X_2, so several beans of one
        // type can share a form; serial 0 still gets the _0 suffix.
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * Puts every bean property into the FormSetting under its input column
     * name, then marks the invalid field labels.
     */
    public void toFormSetting(FormSetting fs)
    {
        try {
            // Any exception stops the copy and is caught silently, leaving fs with the properties
            // put so far; the labels are marked either way.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

            for(int i=0; i<descriptors.length; i++){
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            };
        } catch(Exception e) {}

        markFormSettingLabel(fs);
    }

    public Account()
    {
        // With no values set yet, userModuleInfo is built from a null module setting, and later
        // setters do not rebuild it.
        init();
    }

}
