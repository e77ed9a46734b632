/*
 * Holds one authorization condition row for a process and state instance. It stores the current
 * role, organization key, organization role and level, a parallel set of origin values, and the
 * preassigned user keys with their display text. Instances are built either from explicit values
 * or from a query row, then tested through single-character codes on authRole and orgRole. For
 * form binding, toFormSetting walks the bean properties through PropertyUtilsBean. It writes each
 * value as text under a column name that carries the serial suffix when one is set, then marks any
 * labels recorded earlier by markLabel.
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

/**
 * A mutable bean. The no-argument constructor at the end leaves the int keys at 0 and the strings
 * null, so every string getter then returns "" and every role test returns false.
 */
public class AuthToConditionInstance implements FormBean {
       private int processInstanceKey;
       private int stateInstanceKey;
       private int condObjKey;
       private String authRole;
       private int authToOrgKey;
       private String orgRole;
       private int authToLevel;
       /**
        * The origin fields mirror authRole, authToOrgKey, orgRole and authToLevel but are set
        * separately, and none of the role tests below read them.
        */
       private String originAuthRole;
       private int originAuthToOrgKey;
       private String originOrgRole;
       private int originAuthToLevel;
       /**
        * Kept as one string with no parsing in this class; its getter maps null to "".
        */
       private String preassignedUserKeys;
       private String preassignedUserDisplay;
       
       public AuthToConditionInstance(
               int _processInstanceKey,
               int _stateInstanceKey,
               int _condObjKey,
               String _authRole,
               int _authToOrgKey,
               String _orgRole,
               int _authToLevel,
               String _originAuthRole,
               int _originAuthToOrgKey,
               String _originOrgRole,
               int _originAuthToLevel,
               String _preassignedUserKeys,
               String _preassignedUserDisplay) {
            processInstanceKey = _processInstanceKey;
            stateInstanceKey = _stateInstanceKey;
            condObjKey = _condObjKey;
            authRole = _authRole;
            authToOrgKey = _authToOrgKey;
            orgRole = _orgRole;
            authToLevel = _authToLevel;
            originAuthRole = _originAuthRole;
            originAuthToOrgKey = _originAuthToOrgKey;
            originOrgRole = _originOrgRole;
            originAuthToLevel = _originAuthToLevel;
            preassignedUserKeys = _preassignedUserKeys;
            preassignedUserDisplay = _preassignedUserDisplay;
        }
       
        /**
         * Reads columns strictly by position 1 to 13, in the field order declared above, so the
         * query feeding this must select them in that order. A reordered query swaps same-typed
         * fields such as authRole and orgRole instead of failing.
         */
        public AuthToConditionInstance(ResultSet rs) throws SQLException {
            CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
            processInstanceKey = _rs.getInt(1);
            stateInstanceKey = _rs.getInt(2);
            condObjKey = _rs.getInt(3);
            authRole = _rs.getString(4);
            authToOrgKey = _rs.getInt(5);
            orgRole = _rs.getString(6);
            authToLevel = _rs.getInt(7);
            originAuthRole = _rs.getString(8);
            originAuthToOrgKey = _rs.getInt(9);
            originOrgRole = _rs.getString(10);
            originAuthToLevel = _rs.getInt(11);
            preassignedUserKeys = _rs.getString(12);
            preassignedUserDisplay = _rs.getString(13);
        }

        /**
         * Role tests read the raw field, not the getter, and check null first, so an unset role
         * yields false rather than a NullPointerException. This test and authToOrgStaffs look at
         * orgRole; the rest look at authRole.
         */
        public boolean authToOrgManager() {
            return (orgRole != null && orgRole.equals("o"));
        }

        public boolean authToOrgStaffs() {
            return (orgRole != null && orgRole.equals("q"));
        }

        public boolean authToManager() {
            return (authRole != null && authRole.equals("m"));
        }

        public boolean authToWorker() {
            return (authRole != null && authRole.equals("w"));
        }

        public boolean authToBrowser() {
            return (authRole != null && authRole.equals("b"));
        }

        /**
         * True for any of five codes. Because equals is case-sensitive, "c" matches here while "C"
         * belongs to authToUpSignNTierFromStateStarter, and "d" in authToOwnerDirector differs
         * from "D" in authToSignToNTierFromStateStarter.
         */
        public boolean authToOwner() {
            return (authRole != null && (authRole.equals("i") || authRole.equals("p") || authRole.equals("k") || authRole.equals("e") || authRole.equals("c")));
        }

        public boolean authToOwnerDirector() {
            return (authRole != null && (authRole.equals("a") || authRole.equals("r") || authRole.equals("t") || authRole.equals("d") || authRole.equals("f")));
        }

        public boolean authToUpSignNTierFromOwnerOrCreator() {
            return (authRole != null && authRole.equals("g"));
        }

        public boolean authToSignToNTierFromOwnerOrCreator() {
            return (authRole != null && authRole.equals("l"));
        }

        public boolean authToUpSignNTierFromManager() {
            return (authRole != null && authRole.equals("x"));
        }

        public boolean authToSignToNTierFromManager() {
            return (authRole != null && authRole.equals("y"));
        }

        public boolean authToUpSignNTierFromStateStarter() {
            return (authRole != null && authRole.equals("C"));
        }

        public boolean authToSignToNTierFromStateStarter() {
            return (authRole != null && authRole.equals("D"));
        }

        /**
         * Digit codes are compared as strings, so an authRole of "9" matches but " 9" or "09" does
         * not.
         */
        public boolean authToIssueOwner() {
            return (authRole != null && authRole.equals("9"));
        }

        public boolean authToIssueOwnerDirector() {
            return (authRole != null && authRole.equals("3"));
        }

        public boolean authToIssueManager() {
            return (authRole != null && authRole.equals("7"));
        }

        public boolean authToManagerDirector() {
            return (authRole != null && authRole.equals("8"));
        }

        public boolean authToRelatedProjectItemOwner() {
            return (authRole != null && authRole.equals("v"));
        }

        public boolean authToActionOwner() {
            return (authRole != null && authRole.equals("5"));
        }

        public boolean authToActionOwnerDirector() {
            return (authRole != null && authRole.equals("6"));
        }

        public boolean authToStateStarter() {
            return (authRole != null && authRole.equals("j"));
        }

        public boolean authToDocDeliveryManagers() {
            return (authRole != null && authRole.equals("E"));
        }
        
        /**
         * Tests authRole only; it does not check whether preassignedUserKeys holds anything.
         */
        public boolean authToPreassignedUsers() {
            return (authRole != null && authRole.equals("H"));
        }

        public boolean authToSelectedUsers() {
            return (authRole != null && authRole.equals("L"));
        }
        
        public int getProcessInstanceKey() {
            return this.processInstanceKey;
        }

        public void setProcessInstanceKey(int processInstanceKey) {
            this.processInstanceKey = processInstanceKey;
        }

        public int getStateInstanceKey() {
            return this.stateInstanceKey;
        }

        public void setStateInstanceKey(int stateInstanceKey) {
            this.stateInstanceKey = stateInstanceKey;
        }

        public int getCondObjKey() {
            return this.condObjKey;
        }

        public void setCondObjKey(int condObjKey) {
            this.condObjKey = condObjKey;
        }

        /**
         * String getters substitute "" for null so form output never carries null, while the role
         * tests above still see the raw null.
         */
        public String getAuthRole() {
            return (this.authRole == null ? "" : this.authRole);
        }

        public void setAuthRole(String authRole) {
            this.authRole = authRole;
        }

        public int getAuthToOrgKey() {
            return this.authToOrgKey;
        }

        public void setAuthToOrgKey(int authToOrgKey) {
            this.authToOrgKey = authToOrgKey;
        }

        public String getOrgRole() {
            return (this.orgRole == null ? "" : this.orgRole);
        }

        public void setOrgRole(String orgRole) {
            this.orgRole = orgRole;
        }

        public int getAuthToLevel() {
            return this.authToLevel;
        }

        public void setAuthToLevel(int authToLevel) {
            this.authToLevel = authToLevel;
        }

        public String getOriginAuthRole() {
            return (this.originAuthRole == null ? "" : this.originAuthRole);
        }

        public void setOriginAuthRole(String originAuthRole) {
            this.originAuthRole = originAuthRole;
        }

        public int getOriginAuthToOrgKey() {
            return this.originAuthToOrgKey;
        }

        public void setOriginAuthToOrgKey(int originAuthToOrgKey) {
            this.originAuthToOrgKey = originAuthToOrgKey;
        }

        public String getOriginOrgRole() {
            return (this.originOrgRole == null ? "" : this.originOrgRole);
        }

        public void setOriginOrgRole(String originOrgRole) {
            this.originOrgRole = originOrgRole;
        }

        public int getOriginAuthToLevel() {
            return this.originAuthToLevel;
        }

        public void setOriginAuthToLevel(int originAuthToLevel) {
            this.originAuthToLevel = originAuthToLevel;
        }

        public String getPreassignedUserKeys() {
            return (this.preassignedUserKeys == null ? "" : this.preassignedUserKeys);
        }

        public void setPreassignedUserKeys(String preassignedUserKeys) {
            this.preassignedUserKeys = preassignedUserKeys;
        }
        
        public String getPreassignedUserDisplay() {
            return (this.preassignedUserDisplay == null ? "" : this.preassignedUserDisplay);
        }

        public void setPreassignedUserDisplay(String preassignedUserDisplay) {
            this.preassignedUserDisplay = preassignedUserDisplay;
        }

        /**
         * A value of -1 means no serial, and computeInputColumnName adds no suffix. Any value of 0
         * or more, including 0, appends "_" and the number.
         */
        private int beanSerialNumber = -1;
        
        @Override
        public void setBeanSerialNumber(int serialNumber) {
            beanSerialNumber = serialNumber;
        }

        public int getBeanSerialNumber() {
            return beanSerialNumber;
        }
        
        /**
         * Holds plain property names without any suffix. Duplicates are kept, and each copy is
         * marked again.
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
        
        /**
         * Returns "" on any failure. That covers an unknown or unreadable property, and also a
         * property whose value is null, because toString on null throws and the catch absorbs it.
         */
        @Override
        public String getValue(String name) {
            try {
                return pUtil.getSimpleProperty(this, name).toString();
            } catch (Exception e) {
                return "";
            }
        }
        
        /**
         * Example: with serial 3, property authRole becomes the converted name of authRole
         * followed by "_3"; with -1 it is the converted name alone.
         */
        private String computeInputColumnName(String propertyName) {
            if (beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
            else return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
        
        /**
         * Writes every readable property the introspector reports, which includes beanSerialNumber
         * alongside the data fields. One exception ends the loop and leaves the remaining
         * properties unwritten.
         */
        @Override
        public void toFormSetting(FormSetting fs) {
            try {
                PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
                for (int i = 0; i < descriptors.length; i++) {
                    String propertyName = descriptors[i].getName();
                    String inputColumnName = computeInputColumnName(propertyName);
                    fs.put(inputColumnName, this.getValue(propertyName));
                }
            } catch (Exception ignored) {
            }
            // Runs after the values are put and outside the try, so recorded labels are marked
            // even when copying properties failed.
            markFormSettingLabel(fs);
        }
        
        public AuthToConditionInstance() {
        }
}
