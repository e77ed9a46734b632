/*
 * Extends User with vendor personal, secretary and bank fields loaded from a ResultSet row. It
 * implements FormBean so the data can be pushed into a FormSetting for form display. getBiaValue
 * maps reference numbers 5200 to 5243 onto string values of user and vendor fields.
 * getSearchIndexData joins the values for the numbers listed in
 * AppConstants.VENDOR_EMPLOYEE_SEARCH_INDEX_BIA. Labels recorded through markLabel are replayed
 * onto the FormSetting at the end of toFormSetting, suffixed with the bean serial number once one
 * is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class VendorUser extends User implements FormBean {
	/**
	 * super reads the User columns from the same row first. The vendor string columns then map SQL
	 * NULL to "", and the two int columns to 0.
	 */
	public VendorUser(ResultSet _rs) throws SQLException {
        super(_rs);
        String _tmpStrValue = null;

        _tmpStrValue = _rs.getString("mailing_address"); mailingAddress = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        vendorUserType = _rs.getInt("vendor_user_type");
        _tmpStrValue = _rs.getString("secretary_name"); secretaryName = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("secretary_phone"); secretaryPhone = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("secretary_email"); secretaryEmail = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("personal_website"); personalWebsite = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("bank_name"); bankName = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("bank_branch"); bankBranch = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("bank_account"); bankAccount = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        personalInfoValidDuration = _rs.getInt("personal_info_valid_duration");
    }
	
	/**
	 * Builds the full 44-entry array on every call and indexes it with refNo - 5200. Valid numbers
	 * run from 5200 (user ID) to 5243 (personalInfoValidDuration); any other number throws
	 * ArrayIndexOutOfBoundsException. Example: 5234 gives index 34, which is mailingAddress.
	 * Entries are matched by position, so inserting or removing one renumbers every entry after
	 * it. The "" entries hold their slots empty.
	 */
	public String getBiaValue(int refNo) {
        String[] biaValue = new String[] {
        		getUserID(),
        		getUserName(),
        		getUserStatus(),
        		getAdminByID(),
    			String.valueOf(getValidDuration()),
    			String.valueOf(getCostStdTime()),
    			String.valueOf(getCostOverTime()),
    			"", // verinfo
    			getOrg(),
    			getExDepartmentName(),
    			getPrefix(),
    			getTitle(),
    			String.valueOf(getClassLevel()), // ClevelString
        		"", // UISTDLevel
        		getWorkPhone(),
        		getWorkPhoneExt(),
        		getHomePhone(),
        		getMobilePhone(),
        		getFax(),
        		getEmail(),
        		getMobileEmail(),
        		getContactAddress(),
        		getResidenceAddress(),
        		getSex(),
        		getIdentityNumber(),
        		getVintage(),
        		getCareer(),
        		getExpertise(),
        		getAttr1(),
        		getAttr2(),
        		getAttr3(),
        		getAttr4(),
        		"", // notes
        		getAboutMe(),
        		mailingAddress,
        		String.valueOf(vendorUserType),
        		secretaryName,
        		secretaryPhone,
        		secretaryEmail,
        		personalWebsite,
        		bankName,
        		bankBranch,
        		bankAccount,
        		String.valueOf(personalInfoValidDuration),
        		};
        
        // reference numbers start at 5200
        return biaValue[refNo - 5200];
	}

    /**
     * Example: userKey 12 and a list holding 5200 and 5201 yield " 12 <userID> <userName>". Each
     * value is preceded by one space, including the first.
     */
    public String getSearchIndexData() {
        StringBuffer searchIndexData = new StringBuffer();
        String tmp = "";

        searchIndexData.append(" ");
        searchIndexData.append(getUserKey());
        // Each listed number must fall in 5200 to 5243, or getBiaValue throws.
        for (int biaNo : AppConstants.VENDOR_EMPLOYEE_SEARCH_INDEX_BIA) {
            searchIndexData.append(" ");
            searchIndexData.append(getBiaValue(biaNo));
        }

        return searchIndexData.toString();
    }

    /**
     * Fills the User fields first and the vendor fields next. Labels are marked last, so they
     * apply to inputs already placed in fs.
     */
    public void toFormSetting(FormSetting fs) {
    	super.toFormSetting(fs);
    	fs.put("mailing_address", mailingAddress);
        fs.put("vendor_user_type", "" + vendorUserType);
        fs.put("secretary_name", secretaryName);
        fs.put("secretary_phone", secretaryPhone);
        fs.put("secretary_email", secretaryEmail);
        fs.put("personal_website", personalWebsite);
        fs.put("bank_name", bankName);
        fs.put("bank_branch", bankBranch);
        fs.put("bank_account", bankAccount);
        // Writes the duration through getPersonalInfoValidDurationDay. The form therefore receives
        // the text of a CtuDate built from the int, not the raw number.
        fs.put("personal_info_valid_duration", getPersonalInfoValidDurationDay().toString());
        markFormSettingLabel(fs);
	}
        
	/**
	 * Passes the stored int to the CtuDate constructor. If construction throws anything, it falls
	 * back to the no-argument CtuDate instead of propagating.
	 */
	public CtuDate getPersonalInfoValidDurationDay() {
		try {
			return (new CtuDate(personalInfoValidDuration));

	    } catch (Exception e) {
	    	return (new CtuDate());
		}
    }

    public String getMailingAddress() {
		return (mailingAddress == null) ? "" : mailingAddress;
	}


	public void setMailingAddress(String mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	public int getVendorUserType() {
		return vendorUserType;
	}


	public void setVendorUserType(int vendorUserType) {
		this.vendorUserType = vendorUserType;
	}


	public String getSecretaryName() {
		return (secretaryName == null) ? "" : secretaryName;
	}


	public void setSecretaryName(String bossName) {
		this.secretaryName = bossName;
	}


	public String getSecretaryPhone() {
		return (secretaryPhone == null) ? "" : secretaryPhone;
	}


	public void setSecretaryPhone(String bossPhone) {
		this.secretaryPhone = bossPhone;
	}


	public String getSecretaryEmail() {
		return (secretaryEmail == null) ? "" : secretaryEmail;
	}


	public void setSecretaryEmail(String bossEmail) {
		this.secretaryEmail = bossEmail;
	}


	public String getPersonalWebsite() {
		return (personalWebsite == null) ? "" : personalWebsite;
	}


	public void setPersonalWebsite(String personalWebsite) {
		this.personalWebsite = personalWebsite;
	}


	public String getBankName() {
		return (bankName == null) ? "" : bankName;
	}


	public void setBankName(String bankName) {
		this.bankName = bankName;
	}


	public String getBankBranch() {
		return (bankBranch == null) ? "" : bankBranch;
	}


	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}


	public String getBankAccount() {
		return (bankAccount == null) ? "" : bankAccount;
	}


	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}


	public int getPersonalInfoValidDuration() {
		return personalInfoValidDuration;
	}


	public void setPersonalInfoValidDuration(int personalInfoValidDuration) {
		this.personalInfoValidDuration = personalInfoValidDuration;
	}
	
    // BEGIN - Implement FormBean
    
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    /**
     * Collects property names passed to markLabel. Nothing here clears it, and a name added twice
     * is marked twice.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        Iterator<String> it = invalidFieldNames.iterator(); 
        String label = null;
    
        while(it.hasNext()) {
            label = it.next();
            fs.markLabel(computeInputColumnName(label));
        }    
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    
    /**
     * Reads a simple bean property by name through commons-beanutils and converts it with
     * toString. An unknown name, an access failure or a null property value (toString throws) all
     * return "".
     */
    public String getValue(String name) {
        try {
            return (pUtil.getSimpleProperty(this, name)).toString();
        } catch (Exception e) {
            return "";
        }        
    }
       
    /**
     * Example: with serial 3, the converted name of "bankName" gets "_3" appended, keeping the
     * names of several beans on one form distinct.
     */
    private String computeInputColumnName(String propertyName) {
        if(beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    } 

    // END - Implement FormBean
    
    public VendorUser() {
        // Leaves the vendor strings null and the ints 0. The getters map those nulls to "".
        super();
    }
        
    /**
     * Loaded by the ResultSet constructor or the setters. The null-safe getters and getBiaValue
     * read them.
     */
    private String mailingAddress;
    private int vendorUserType;
    private String secretaryName;
    private String secretaryPhone;
    private String secretaryEmail;
    private String personalWebsite;
    private String bankName;
    private String bankBranch;
    private String bankAccount;
    private int personalInfoValidDuration;
}
