/*
 * Holds one authorization-target condition tied to a company, process and state, created either
 * empty or from the current row of a JDBC result set read by column position. Its predicates
 * decode the single-character authRole code, and two decode orgRole; each answers false when the
 * code is null or different, and codes are case-sensitive. The authRole codes tested are all
 * distinct, so at most one authRole predicate is true at a time. The FormBean part exports
 * properties as text into a FormSetting with an optional "_n" suffix and then marks recorded
 * labels.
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

public class AuthToCondition implements FormBean {
    private int companyKey;
    private int processKey;
    private int stateKey;
    private int condObjKey;
    private String authRole;
    private int authToOrgKey;
    private String orgRole;
    private int authToLevel;
    private String preassignedUserKeys;
    private String preassignedUserDisplay;

    /**
     * Reads columns 1 to 10 of the row the cursor is on, by position and without moving the
     * cursor. The query must therefore return companyKey, processKey, stateKey, condObjKey,
     * authRole, authToOrgKey, orgRole, authToLevel, preassignedUserKeys and preassignedUserDisplay
     * in exactly that order. Any SQLException propagates to the caller.
     */
    public AuthToCondition(ResultSet rs) throws SQLException {
        CtuResultSetAdapter resultSetAdapter = new CtuResultSetAdapter(rs);
        this.companyKey = resultSetAdapter.getInt(1);
        this.processKey = resultSetAdapter.getInt(2);
        this.stateKey = resultSetAdapter.getInt(3);
        this.condObjKey = resultSetAdapter.getInt(4);
        this.authRole = resultSetAdapter.getString(5);
        this.authToOrgKey = resultSetAdapter.getInt(6);
        this.orgRole = resultSetAdapter.getString(7);
        this.authToLevel = resultSetAdapter.getInt(8);
        this.preassignedUserKeys = resultSetAdapter.getString(9);
        this.preassignedUserDisplay = resultSetAdapter.getString(10);
    }

    /**
     * orgRole is separate from authRole, so this and an authRole predicate can both be true; only
     * "o" matches.
     */
    public boolean authToOrgManager() {
        boolean result = (this.orgRole == null || !this.orgRole.equals("o")) ? false : true;
        return result;
    }

    public boolean authToOrgStaffs() {
        // An orgRole of "q" is true here and false for authToOrgManager.
        boolean result = (this.orgRole == null || !this.orgRole.equals("q")) ? false : true;
        return result;
    }

    public boolean authToManager() {
        // Exact string match, so "M" or "m " do not count.
        boolean result = (this.authRole == null || !this.authRole.equals("m")) ? false : true;
        return result;
    }

    public boolean authToWorker() { // Worker處理者
        boolean result = (this.authRole == null || !this.authRole.equals("w")) ? false : true;
        return result;
    }

    public boolean authToBrowser() { // Browser公開觀看者
        boolean result = (this.authRole == null || !this.authRole.equals("b")) ? false : true;
        return result;
    }

    public boolean authToOwner() {
        boolean result;
        // True for any of the five codes i, p, k, e or c; the lowercase "c" is distinct from the
        // uppercase "C" tested by authToUpSignNTierFromStateStarter.
        if (this.authRole == null || !(this.authRole.equals("i") || this.authRole.equals("p")
                || this.authRole.equals("k") || this.authRole.equals("e") || this.authRole.equals("c"))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public boolean authToOwnerDirector() {
        boolean result;
        // Five codes a, r, t, d and f, none shared with the owner set, so authToOwner and
        // authToOwnerDirector are never both true.
        if (this.authRole == null || !(this.authRole.equals("a") || this.authRole.equals("r")
                || this.authRole.equals("t") || this.authRole.equals("d") || this.authRole.equals("f"))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public boolean authToUpSignNTierFromOwnerOrCreator() {
        boolean result = (this.authRole == null || !this.authRole.equals("g")) ? false : true;
        return result;
    }

    public boolean authToSignToNTierFromOwnerOrCreator() {
        // Lowercase "l" only; the uppercase "L" is checked by authToSelectedUsers instead.
        boolean result = (this.authRole == null || !this.authRole.equals("l")) ? false : true;
        return result;
    }

    public boolean authToUpSignNTierFromManager() {
        boolean result = (this.authRole == null || !this.authRole.equals("x")) ? false : true;
        return result;
    }

    public boolean authToSignToNTierFromManager() {
        boolean result = (this.authRole == null || !this.authRole.equals("y")) ? false : true;
        return result;
    }

    public boolean authToUpSignNTierFromStateStarter() {
        // Uppercase "C" only; the lowercase "c" falls under authToOwner.
        boolean result = (this.authRole == null || !this.authRole.equals("C")) ? false : true;
        return result;
    }

    public boolean authToSignToNTierFromStateStarter() {
        boolean result = (this.authRole == null || !this.authRole.equals("D")) ? false : true;
        return result;
    }

    public boolean authToIssueOwner() {
        // Digit codes are compared as strings, so "9" matches but "09" does not.
        boolean result = (this.authRole == null || !this.authRole.equals("9")) ? false : true;
        return result;
    }

    public boolean authToIssueOwnerDirector() {
        boolean result = (this.authRole == null || !this.authRole.equals("3")) ? false : true;
        return result;
    }

    public boolean authToIssueManager() {
        boolean result = (this.authRole == null || !this.authRole.equals("7")) ? false : true;
        return result;
    }

    public boolean authToManagerDirector() {
        boolean result = (this.authRole == null || !this.authRole.equals("8")) ? false : true;
        return result;
    }

    public boolean authToRelatedProjectItemOwner() {
        boolean result = (this.authRole == null || !this.authRole.equals("v")) ? false : true;
        return result;
    }

    public boolean authToActionOwner() {
        boolean result = (this.authRole == null || !this.authRole.equals("5")) ? false : true;
        return result;
    }

    public boolean authToActionOwnerDirector() {
        boolean result = (this.authRole == null || !this.authRole.equals("6")) ? false : true;
        return result;
    }

    public boolean authToPreassignedUsers() { // H
        // Checks only the code; the preassignedUserKeys and preassignedUserDisplay fields are not
        // consulted here.
        boolean result = (this.authRole == null || !this.authRole.equals("H")) ? false : true;
        return result;
    }

    public boolean authToSelectedUsers() { // L
        boolean result = (this.authRole == null || !this.authRole.equals("L")) ? false : true;
        return result;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getProcessKey() {
        return processKey;
    }

    public void setProcessKey(int processKey) {
        this.processKey = processKey;
    }

    public int getStateKey() {
        return stateKey;
    }

    public void setStateKey(int stateKey) {
        this.stateKey = stateKey;
    }

    public int getCondObjKey() {
        return condObjKey;
    }

    public void setCondObjKey(int condObjKey) {
        this.condObjKey = condObjKey;
    }

    public String getAuthRole() {
        // Null is reported as "" to callers and to getValue, while the predicates read the field
        // directly and still see null.
        return (this.authRole == null) ? "" : this.authRole;
    }

    public void setAuthRole(String authRole) {
        this.authRole = authRole;
    }

    public int getAuthToOrgKey() {
        return authToOrgKey;
    }

    public void setAuthToOrgKey(int authToOrgKey) {
        this.authToOrgKey = authToOrgKey;
    }

    public String getOrgRole() {
        return (this.orgRole == null) ? "" : this.orgRole;
    }

    public void setOrgRole(String orgRole) {
        this.orgRole = orgRole;
    }

    public int getAuthToLevel() {
        return authToLevel;
    }

    public void setAuthToLevel(int authToLevel) {
        this.authToLevel = authToLevel;
    }

    public String getPreassignedUserKeys() {
        // Returns "" for null, so callers cannot tell an unset value from an empty one.
        return (this.preassignedUserKeys == null) ? "" : this.preassignedUserKeys;
    }

    public void setPreassignedUserKeys(String preassignedUserKeys) {
        this.preassignedUserKeys = preassignedUserKeys;
    }

    public String getPreassignedUserDisplay() {
        return (this.preassignedUserDisplay == null) ? "" : this.preassignedUserDisplay;
    }

    public void setPreassignedUserDisplay(String preassignedUserDisplay) {
        this.preassignedUserDisplay = preassignedUserDisplay;
    }


    /**
     * For implementations of the FormBean
     */

    // For array of beans
    private int beanSerialNumber = -1;

    /**
     * The default -1 gives plain column names; a value n of 0 or more makes every column name end
     * in "_n", so entries from beans with different serial numbers get distinct names.
     */
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Names passed to markLabel, kept with duplicates and converted to column names only inside
     * toFormSetting.
     */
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
        String value = "";
        try {
            // Reads through bean getters, so null strings come back as "" from their getters.
            // Predicates such as authToOwner are not bean getters and cannot be read by name; an
            // unknown name gives "".
            value = pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    private String computeInputColumnName(String propertyName) {
        // With serial 0 a property maps to its converted column name plus "_0"; only negative
        // values omit the suffix.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    @Override
    public void toFormSetting(FormSetting fs) {
        try {
            // An exception partway is ignored without logging, and entries put before it remain in
            // fs.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                String value = getValue(propertyName);
                fs.put(inputColumnName, value);
            }
        } catch (Exception e) {
            ;
        }
        // Labels are marked even when the value export stopped early.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves every int at 0 and every string null; the string getters present those nulls as "".
     */
    public AuthToCondition() {}

}
