/*
 * Extends the shared User record with customer-only contact, secretary, bank and duration columns,
 * and exposes the whole record in three ways: as positional values looked up by reference number,
 * as one space-joined search string, and as named entries in a FormSetting. The ResultSet
 * constructor reads each extra column once and turns SQL NULL text into empty strings. The
 * no-argument constructor leaves those fields null, and only the getters mask that.
 * getSearchIndexData depends on getBiaValue, so every reference number listed in AppConstants must
 * fall inside the array's range. Field names reported through markLabel are kept until
 * toFormSetting, which marks them on the form after all values are written.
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
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class CustomerUser extends User implements FormBean {

    private String mailingAddress;
    private int customerUserType;
    private String secretaryName;
    private String secretaryPhone;
    private String secretaryEmail;
    private String personalWebsite;
    private String bankName;
    private String bankBranch;
    private String bankAccount;
    /**
     * Held as a raw int; getPersonalInfoValidDurationDay turns it into a CtuDate for the form.
     */
    private int personalInfoValidDuration;

    /**
     * User's constructor runs first, so the shared columns come from the same current row; the
     * cursor must already be on that row. Each int column here gives 0 for SQL NULL, as
     * ResultSet.getInt does.
     */
    public CustomerUser(ResultSet _rs) throws SQLException {
        super(_rs);
        String _tmpStrValue = null;
        _tmpStrValue = _rs.getString("mailing_address");
        this.mailingAddress = (_tmpStrValue == null) ? "" : _tmpStrValue;
        this.customerUserType = _rs.getInt("customer_user_type");
        _tmpStrValue = _rs.getString("secretary_name");
        this.secretaryName = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("secretary_phone");
        this.secretaryPhone = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("secretary_email");
        this.secretaryEmail = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("personal_website");
        this.personalWebsite = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("bank_name");
        this.bankName = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("bank_branch");
        this.bankBranch = (_tmpStrValue == null) ? "" : _tmpStrValue;
        _tmpStrValue = _rs.getString("bank_account");
        this.bankAccount = (_tmpStrValue == null) ? "" : _tmpStrValue;
        this.personalInfoValidDuration = _rs.getInt("personal_info_valid_duration");
    }

    /**
     * Leaves every customer field at its Java default, null or 0.
     */
    public CustomerUser() {
    }

    /**
     * Builds the full value list on every call and picks one entry by its offset from 5300. For
     * example, 5300 gives the user ID, 5334 the mailing address and 5343 the duration; any number
     * below 5300 or above 5343 throws ArrayIndexOutOfBoundsException. Positions 7, 13 and 32 hold
     * empty strings, so inserting or removing an entry shifts every later reference number.
     */
    @Override
	public String getBiaValue(int refNo) {
    	String[] biaValue = new String[]{
    			this.getUserID(),
    			this.getUserName(),
    			this.getUserStatus(),
    			this.getAdminByID(),
    			String.valueOf(this.getValidDuration()),
    			String.valueOf(this.getCostStdTime()),
    			String.valueOf(this.getCostOverTime()),
    			"",
    			this.getOrg(),
    			this.getExDepartmentName(),
    			this.getPrefix(),
    			this.getTitle(),
    			String.valueOf(this.getClassLevel()),
    			"",
    			this.getWorkPhone(),
    			this.getWorkPhoneExt(),
    			this.getHomePhone(),
    			this.getMobilePhone(),
    			this.getFax(),
    			this.getEmail(),
    			this.getMobileEmail(),
    			this.getContactAddress(),
    			this.getResidenceAddress(),
    			this.getSex(),
    			this.getIdentityNumber(),
    			this.getVintage(),
    			this.getCareer(),
    			this.getExpertise(),
    			this.getAttr1(),
    			this.getAttr2(),
    			this.getAttr3(),
    			this.getAttr4(),
    			"",
    			this.getAboutMe(),
    			
    			this.mailingAddress,
    			String.valueOf(this.customerUserType),
    			this.secretaryName,
    			this.secretaryPhone,
    			this.secretaryEmail,
    			this.personalWebsite,
    			this.bankName,
    			this.bankBranch,
    			this.bankAccount,
    			String.valueOf(this.personalInfoValidDuration),
    	};
		
		// BIA reference numbers for customer users start at 5300
		return biaValue[refNo - 5300];
	}
    
    @Override
    public String getSearchIndexData() {
		StringBuffer searchIndexData = new StringBuffer();
		
		String tmp = "";
		
		// The result starts with a space and the user key, then adds a space and one value per
		// reference number. For key 12 and values Ann and Lee this gives " 12 Ann Lee".
		searchIndexData.append(" ").append(this.getUserKey());
		// Each listed number must lie between 5300 and 5343, or getBiaValue throws and no string
		// is returned.
		for (int i: AppConstants.CUSTOMER_EMPLOYEE_SEARCH_INDEX_BIA)
			searchIndexData.append(" ").append(this.getBiaValue(i));
		
		return searchIndexData.toString();	
	}

	@Override
	public void toFormSetting(FormSetting fs) {
        // Shared User entries go in first, then the customer columns under the same snake_case
        // names the ResultSet constructor reads.
        super.toFormSetting(fs);
        fs.put("mailing_address", this.mailingAddress);
        fs.put("customer_user_type", "" + this.customerUserType);
        fs.put("secretary_name", this.secretaryName);
        fs.put("secretary_phone", this.secretaryPhone);
        fs.put("secretary_email", this.secretaryEmail);
        fs.put("personal_website", this.personalWebsite);
        fs.put("bank_name", this.bankName);
        fs.put("bank_branch", this.bankBranch);
        fs.put("bank_account", this.bankAccount);
        // The duration is written as the CtuDate's text, not as the raw int.
        fs.put("personal_info_valid_duration", this.getPersonalInfoValidDurationDay().toString());
        // Runs after every value is put, so labels are marked on a fully filled form.
        this.markFormSettingLabel(fs);
    }
    
    /**
     * If the CtuDate constructor throws for the stored int, the exception is dropped and a
     * no-argument CtuDate is returned instead, so the result is never null.
     */
    public CtuDate getPersonalInfoValidDurationDay() {
        try {
            return new CtuDate(this.personalInfoValidDuration);
        }
        catch(Exception e) {
        }
        return new CtuDate();
    }
    
    /**
     * Null only reaches a field through the no-argument constructor or a setter; the getter
     * returns empty text instead.
     */
    public String getMailingAddress() {
        return (this.mailingAddress == null) ? "" : this.mailingAddress;
    }
    
    /**
     * Stores the value as given, null included; getBiaValue and toFormSetting read the field
     * directly rather than through the getter.
     */
    public void setMailingAddress(final String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }
    
    public int getCustomerUserType() {
        return this.customerUserType;
    }
    
    public void setCustomerUserType(final int customerUserType) {
        this.customerUserType = customerUserType;
    }
    
    public String getSecretaryName() {
        return (this.secretaryName == null) ? "" : this.secretaryName;
    }
    
    public void setSecretaryName(final String secretaryName) {
        this.secretaryName = secretaryName;
    }
    
    public String getSecretaryPhone() {
        return (this.secretaryPhone == null) ? "" : this.secretaryPhone;
    }
    
    public void setSecretaryPhone(final String secretaryPhone) {
        this.secretaryPhone = secretaryPhone;
    }
    
    public String getSecretaryEmail() {
        return (this.secretaryEmail == null) ? "" : this.secretaryEmail;
    }
    
    public void setSecretaryEmail(final String secretaryEmail) {
        this.secretaryEmail = secretaryEmail;
    }
    
    public String getPersonalWebsite() {
        return (this.personalWebsite == null) ? "" : this.personalWebsite;
    }
    
    public void setPersonalWebsite(final String personalWebsite) {
        this.personalWebsite = personalWebsite;
    }
    
    public String getBankName() {
        return (this.bankName == null) ? "" : this.bankName;
    }
    
    public void setBankName(final String bankName) {
        this.bankName = bankName;
    }
    
    public String getBankBranch() {
        return (this.bankBranch == null) ? "" : this.bankBranch;
    }
    
    public void setBankBranch(final String bankBranch) {
        this.bankBranch = bankBranch;
    }
    
    public String getBankAccount() {
        return (this.bankAccount == null) ? "" : this.bankAccount;
    }
    
    public void setBankAccount(final String bankAccount) {
        this.bankAccount = bankAccount;
    }
    
    public int getPersonalInfoValidDuration() {
        return this.personalInfoValidDuration;
    }
    
    public void setPersonalInfoValidDuration(final int personalInfoValidDuration) {
        this.personalInfoValidDuration = personalInfoValidDuration;
    }

	
	/**
	 * -1 means the bean has no serial number, and input names get no suffix; 0 or more adds an
	 * underscore and the number.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	@Override
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Names from markLabel pile up here, duplicates included. This class never clears the list, so
	 * each toFormSetting call marks all of them again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	@Override
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {
		// set invalid entry
		for (String label : invalidFieldNames) {
			// Converted the same way as input names, so the marked label matches the input
			// belonging to this bean's serial number.
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	/**
	 * Being transient, this field comes back null if the bean is deserialized; getValue then
	 * builds a fresh PropertyUtilsBean.
	 */
	private transient PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			// A getter name that doesn't exist, or a property whose value is null and so fails on
			// toString, lands in the catch and yields empty text.
			return (pUtil != null ? pUtil : new PropertyUtilsBean()).getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * With serial number 2, a property gives its converted input name followed by "_2"; with -1 it
	 * gives the converted name alone.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}
}
