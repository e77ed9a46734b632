/*
 * Holds one attendant record, with its meeting, instance and minutes keys, the person's identity,
 * organisation and contact details, and several one-letter flags. Instances are built from
 * explicit values, from a 25-column ResultSet read by position, or empty and filled through
 * setters. The boolean predicates turn the stored numeric codes and flag strings into categories.
 * localizeUser swaps in display text for the user ID and name. As a FormBean, toFormSetting copies
 * every readable bean property into a FormSetting under derived input column names, then flags the
 * fields that were recorded earlier through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

// declare it as FormBean so that its property values can be
// wrapped into a FormSetting, and markLabel() can flag
// invalid fields
public class MeetingAttendant implements FormBean {
    private int meetingObjKey;
    /**
     * Zero makes isFromMeeting true; a positive value makes isFromMeetingInstance true, but only
     * while mmObjKey is also zero.
     */
    private int meetingInstanceID;
    /**
     * isFromMeetingMinutes needs this to be positive and mode to equal "C".
     */
    private int mmObjKey;
    private int meetingAttendantID;
    
    /**
     * equalsAttendant compares this key instead of userKey when this attendant's isFromOutsideFlag
     * is "Y".
     */
    private int identifiedID;
    private int userKey;
    private int orgKey;
    /**
     * The predicates read 0 as internal, 1 as vendor and 2 as customer; any other value is neither
     * internal nor external.
     */
    private int orgType; 
    private String org;
    /**
     * Serves as a resource bundle key in localizeUser, and hasTMAccount compares it with the
     * decimal text of userKey.
     */
    private String userIDInDB;
    private String userNameInDB;
    private String title;
    private String userStatus;
    /**
     * The predicates test the codes 1, 3, 4, 7 and 8; any other value matches none of them.
     */
    private int userType;
    /**
     * isSuperUser searches this text for the substring "super_user" rather than parsing it into
     * separate roles.
     */
    private String userRoles;

    private String workPhone;
    private String workPhoneExt;
    private String homePhone;
    private String mobilePhone;
    private String fax;
    private String email;
    private String mobileEmail;
    /**
     * isArchived and isFromOutside call equals on these raw fields, so a null value here throws
     * NullPointerException, even though the getters report null as "".
     */
    private String isArchivedFlag; 
    private String isFromOutsideFlag; 

    private String mode;


    /**
     * Stores every argument unchanged; strings are not converted from null to "", so the flag
     * predicates depend on non-null values being passed.
     */
    public MeetingAttendant(
        int meetingObjKey ,
        int meetingInstanceID ,
        int mmObjKey ,
        int meetingAttendantID,

        int identifiedID,
    
        int userKey ,
        int orgKey ,
        int orgType ,    
        String org ,
        String userIDInDB ,
        String userNameInDB ,
        String title ,
        String userStatus ,
        int userType ,
        String userRoles ,

        String workPhone ,
        String workPhoneExt ,
        String homePhone ,
        String mobilePhone ,
        String fax ,
        String email ,
        String mobileEmail ,
        String isArchivedFlag , 
        String isFromOutsideFlag, 
        
        String mode) {
        
        this.meetingObjKey=meetingObjKey;
        this.meetingInstanceID=meetingInstanceID;
        this.mmObjKey=mmObjKey;
        this.meetingAttendantID=meetingAttendantID;        

        this.identifiedID=identifiedID;
        
        this.userKey=userKey;
        this.orgKey=orgKey;
        this.orgType=orgType;    
        this.org=org;
        this.userIDInDB=userIDInDB;
        this.userNameInDB=userNameInDB;
        this.title=title;
        this.userStatus=userStatus;
        this.userType=userType;
        this.userRoles=userRoles;

        this.workPhone=workPhone;
        this.workPhoneExt=workPhoneExt;
        this.homePhone=homePhone;
        this.mobilePhone=mobilePhone;
        this.fax=fax;
        this.email=email;
        this.mobileEmail=mobileEmail;
        this.isArchivedFlag=isArchivedFlag; 
        this.isFromOutsideFlag=isFromOutsideFlag; 

        this.mode=mode;        
        
    }
    
    /**
     * Reads columns 1 to 25 by position, so the query must return them in exactly this field
     * order; a reordered select puts values into the wrong fields or fails on type conversion.
     */
    public MeetingAttendant(ResultSet rs) throws java.sql.SQLException {
        CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);
        meetingObjKey = adapter.getInt(1);
        meetingInstanceID = adapter.getInt(2);
        mmObjKey = adapter.getInt(3);
        meetingAttendantID = adapter.getInt(4);        
    
        identifiedID=adapter.getInt(5);        
        
        userKey = adapter.getInt(6);
        orgKey = adapter.getInt(7);
        orgType = adapter.getInt(8);
        org = adapter.getString(9);
        userIDInDB = adapter.getString(10);
        userNameInDB = adapter.getString(11);
        title = adapter.getString(12);
        userStatus = adapter.getString(13);
        userType = adapter.getInt(14);
        userRoles = adapter.getString(15);
        workPhone = adapter.getString(16);
        workPhoneExt = adapter.getString(17);
        homePhone = adapter.getString(18);
        mobilePhone = adapter.getString(19);
        fax = adapter.getString(20);
        email = adapter.getString(21);
        mobileEmail = adapter.getString(22);

        isArchivedFlag=adapter.getString(23);
        isFromOutsideFlag=adapter.getString(24);

        mode=adapter.getString(25);        
    }

    /**
     * Any status other than exactly "A", including "", counts as suspended through isSuspended; a
     * null status throws.
     */
    public boolean isActive() {
        return userStatus.equals("A");        
    }
    public boolean isSuspended() {
        return !isActive();        
    }
    public boolean isArchived() {
        return isArchivedFlag.equals("Y");        
    }
    public boolean isAdmin() {
        return userType==1;        
    }
    public boolean isGuest() {
        return userType==3;        
    }    
    public boolean isGroup() {
        return userType==4;        
    }        
    /**
     * Types 7 and 8 both count as unprivileged, while isUnprivilegedEmployee accepts only 7.
     */
    public boolean isUnprivileged() {
        return userType==7||
               userType==8;
    }     
    /**
     * A null roles string gives false; otherwise any occurrence of the substring matches, wherever
     * it appears in the text.
     */
    public boolean isSuperUser() {
        return userRoles!=null&&userRoles.indexOf("super_user")>=0;        
    }     
    
    public boolean isInternal() {
        return orgType==0;        
    }     

    /**
     * True only for orgType 1 or 2, so an unknown orgType is neither external nor internal.
     */
    public boolean isExternal() {
        return isVendor()||isCustomer();        
    }         
    
    public boolean isVendor() {
        return orgType==1;        
    }     

    public boolean isCustomer() {
        return orgType==2;        
    }         

    public boolean isFromOutside() {
        return isFromOutsideFlag.equals("Y");        
    }         
    /**
     * Example: userKey 42 with userIDInDB "42" gives false, and "jdoe" gives true; a null
     * userIDInDB throws.
     */
    public boolean hasTMAccount() {
        return !userIDInDB.equals(""+userKey);        
    }         

    
    /**
     * These start empty, so getUserID and getUserName fall back to the stored database values
     * until localizeUser finds bundle text.
     */
    private String localizedUserID="";
    private String localizedUserName="";
    
    
    /**
     * Uses the stored ID and name themselves as bundle keys; it must run before the getters if
     * localized text is wanted, and calling it again overwrites both results.
     */
    public void localizeUser(CtuResourceBundle rb) {
        localizedUserID=rb.getString(userIDInDB);
        localizedUserName=rb.getString(userNameInDB);            
    }
    
    /**
     * Example: if localizeUser produced "", this returns userIDInDB unchanged; otherwise the
     * localized text wins.
     */
    public String getUserID() {
        return localizedUserID.equals("")?userIDInDB:localizedUserID;            
    }
    public String getUserName() {
        return localizedUserName.equals("")?userNameInDB:localizedUserName;            
    }

        
    public boolean isUnprivilegedEmployee() {
        return userType==7;            
    }

    /**
     * The three source predicates overlap: meetingInstanceID 0, mmObjKey 5 and mode "C" make both
     * this one and isFromMeetingMinutes true.
     */
    public boolean isFromMeeting() {
        return meetingInstanceID==0;        
    }

    public boolean isFromMeetingInstance() {
        return meetingInstanceID>0&&mmObjKey==0;        
    }
    
    /**
     * Because of short-circuit evaluation, mode is read only when mmObjKey is positive, so a null
     * mode throws only in that case.
     */
    public boolean isFromMeetingMinutes() {
        return mmObjKey>0&&mode.equals("C");        
    }    

    /**
     * The key used is chosen by this object's flag alone: an outside attendant with identifiedID 9
     * equals any ma whose identifiedID is 9, whatever ma's own flag says; a null ma throws.
     */
    public boolean equalsAttendant(MeetingAttendant ma) {
        if (this.isFromOutside()){
            return this.identifiedID==ma.getIdentifiedID();
        }
        else{
            return this.userKey == ma.getUserKey();
        }
    }    
    
        /**
         * @return the meetingObjKey
         */
        public int getMeetingObjKey() {
                return meetingObjKey;
        }
    
        /**
         * @param meetingObjKey the meetingObjKey to set
         */
        public void setMeetingObjKey(int meetingObjKey) {
                this.meetingObjKey = meetingObjKey;
        }
    
        /**
         * @return the meetingInstanceID
         */
        public int getMeetingInstanceID() {
                return meetingInstanceID;
        }
    
        /**
         * @param meetingInstanceID the meetingInstanceID to set
         */
        public void setMeetingInstanceID(int meetingInstanceID) {
                this.meetingInstanceID = meetingInstanceID;
        }
    
        /**
         * @return the mmObjKey
         */
        public int getMmObjKey() {
                return mmObjKey;
        }
    
        /**
         * @param mmObjKey the mmObjKey to set
         */
        public void setMmObjKey(int mmObjKey) {
                this.mmObjKey = mmObjKey;
        }
    
        /**
         * @return the meetingAttendantID
         */
        public int getMeetingAttendantID() {
                return meetingAttendantID;
        }
    
        /**
         * @param meetingAttendantID the meetingAttendantID to set
         */
        public void setMeetingAttendantID(int meetingAttendantID) {
                this.meetingAttendantID = meetingAttendantID;
        }


        /**
         * @return the identifiedID
         */
        public int getIdentifiedID() {
            return identifiedID;
        }

        /**
         * @param identifiedID the identifiedID to set
         */
        public void setIdentifiedID(int identifiedID) {
            this.identifiedID = identifiedID;
        }
        
        /**
         * @return the userKey
         */
        public int getUserKey() {
                return userKey;
        }
    
        /**
         * @param userKey the userKey to set
         */
        public void setUserKey(int userKey) {
                this.userKey = userKey;
        }
    
        /**
         * @return the orgKey
         */
        public int getOrgKey() {
                return orgKey;
        }
    
        /**
         * @param orgKey the orgKey to set
         */
        public void setOrgKey(int orgKey) {
                this.orgKey = orgKey;
        }
    
        /**
         * @return the orgType
         */
        public int getOrgType() {
                return orgType;
        }
    
        /**
         * @param orgType the orgType to set
         */
        public void setOrgType(int orgType) {
                this.orgType = orgType;
        }
    
        /**
         * @return the org
         */
        public String getOrg() {
                // As with the other String getters, null is reported as "" so that form values
                // never carry null; the field itself still holds null.
                return org==null?"":org;
        }
    
        /**
         * @param org the org to set
         */
        public void setOrg(String org) {
                this.org = org;
        }
    
        /**
         * @return the userIDInDB
         */
        public String getUserIDInDB() {
                return userIDInDB==null?"":userIDInDB;
        }
    
        /**
         * @param userIDInDB the userIDInDB to set
         */
        public void setUserIDInDB(String userIDInDB) {
                this.userIDInDB = userIDInDB;
        }
    
        /**
         * @return the userNameInDB
         */
        public String getUserNameInDB() {
                return userNameInDB==null?"":userNameInDB;
        }
    
        /**
         * @param userNameInDB the userNameInDB to set
         */
        public void setUserNameInDB(String userNameInDB) {
                this.userNameInDB = userNameInDB;
        }
    
        /**
         * @return the title
         */
        public String getTitle() {
                return title==null?"":title;
        }
    
        /**
         * @param title the title to set
         */
        public void setTitle(String title) {
                this.title = title;
        }
    
        /**
         * @return the userStatus
         */
        public String getUserStatus() {
                return userStatus==null?"":userStatus;
        }
    
        /**
         * @param userStatus the userStatus to set
         */
        public void setUserStatus(String userStatus) {
                this.userStatus = userStatus;
        }
    
        /**
         * @return the userType
         */
        public int getUserType() {
                return userType;
        }
    
        /**
         * @param userType the userType to set
         */
        public void setUserType(int userType) {
                this.userType = userType;
        }
    
        /**
         * @return the userRoles
         */
        public String getUserRoles() {
                return userRoles==null?"":userRoles;
        }
    
        /**
         * @param userRoles the userRoles to set
         */
        public void setUserRoles(String userRoles) {
                this.userRoles = userRoles;
        }
    
        /**
         * @return the workPhone
         */
        public String getWorkPhone() {
                return workPhone==null?"":workPhone;
        }
    
        /**
         * @param workPhone the workPhone to set
         */
        public void setWorkPhone(String workPhone) {
                this.workPhone = workPhone;
        }
    
        /**
         * @return the workPhoneExt
         */
        public String getWorkPhoneExt() {
                return workPhoneExt==null?"":workPhoneExt;
        }
    
        /**
         * @param workPhoneExt the workPhoneExt to set
         */
        public void setWorkPhoneExt(String workPhoneExt) {
                this.workPhoneExt = workPhoneExt;
        }
    
        /**
         * @return the homePhone
         */
        public String getHomePhone() {
                return homePhone==null?"":homePhone;
        }
    
        /**
         * @param homePhone the homePhone to set
         */
        public void setHomePhone(String homePhone) {
                this.homePhone = homePhone;
        }
    
        /**
         * @return the mobilePhone
         */
        public String getMobilePhone() {
                return mobilePhone==null?"":mobilePhone;
        }
    
        /**
         * @param mobilePhone the mobilePhone to set
         */
        public void setMobilePhone(String mobilePhone) {
                this.mobilePhone = mobilePhone;
        }
    
        /**
         * @return the fax
         */
        public String getFax() {
                return fax==null?"":fax;
        }
    
        /**
         * @param fax the fax to set
         */
        public void setFax(String fax) {
                this.fax = fax;
        }
    
        /**
         * @return the email
         */
        public String getEmail() {
                return email==null?"":email;
        }
    
        /**
         * @param email the email to set
         */
        public void setEmail(String email) {
                this.email = email;
        }
    
        /**
         * @return the mobileEmail
         */
        public String getMobileEmail() {
                return mobileEmail==null?"":mobileEmail;
        }
    
        /**
         * @param mobileEmail the mobileEmail to set
         */
        public void setMobileEmail(String mobileEmail) {
                this.mobileEmail = mobileEmail;
        }

        /**
         * @return the isArchivedFlag
         */
        public String getIsArchivedFlag() {
                return isArchivedFlag==null?"":isArchivedFlag;
        }
    
        /**
         * @param isArchivedFlag the isArchivedFlag to set
         */
        public void setIsArchivedFlag(String isArchivedFlag) {
                this.isArchivedFlag = isArchivedFlag;
        }

        /**
         * @return the isFromOutsideFlag
         */
        public String getIsFromOutsideFlag() {
                return isFromOutsideFlag==null?"":isFromOutsideFlag;
        }
    
        /**
         * @param isFromOutsideFlag the isFromOutsideFlag to set
         */
        public void setIsFromOutsideFlag(String isFromOutsideFlag) {
                this.isFromOutsideFlag = isFromOutsideFlag;
        }
                
        /**
         * @return the mode
         */
        public String getMode() {
                return mode==null?"":mode;
        }
    
        /**
         * @param mode the mode to set
         */
        public void setMode(String mode) {
                this.mode = mode;
        }
        
        ////////////////////////////////////////////////////////////////////////           
        // implement FormBean
        ////////////////////////////////////////////////////////////////////////           
        private int beanSerialNumber=-1;
        /**
         * -1 means no suffix on input column names; a non-negative number is appended so several
         * beans can share one form without name clashes.
         */
        public void setBeanSerialNumber(int serialNumber) {
                            beanSerialNumber=serialNumber;
        }
        public int getBeanSerialNumber() {
                            return beanSerialNumber;
        }
        
        
        /**
         * Holds bean property names, not column names; this class only appends to the list, so
         * repeated or duplicate marks stay until toFormSetting converts them.
         */
        private List<String> invalidFieldNames=new ArrayList<String>();
        
        /**
         * Records the name now; the conversion to a column name waits until markFormSettingLabel,
         * so the serial number in effect at that time is the one used.
         */
        public void markLabel(String invalidFieldNamem) {
            invalidFieldNames.add(invalidFieldNamem);
        }
        
        /**
         * Must use the same name conversion as toFormSetting, so that each flagged label matches
         * the key the value was stored under.
         */
        private void markFormSettingLabel(FormSetting fs) {
            for (String fieldName:invalidFieldNames) {
                fs.markLabel(this.computeInputColumnName(fieldName));
            }
        }
        
         /**
          * Each bean creates its own instance for property lookup by name.
          */
         private PropertyUtilsBean pUtil=new PropertyUtilsBean();
            
        /**
         * Reads the property through its getter; an unknown name, a getter that throws, or a null
         * result turns into "". Numbers and booleans come back as their decimal or true/false
         * text.
         */
        public String getValue (String field) {
            try {              
                return pUtil.getSimpleProperty(this,field).toString();
            }
            catch (Exception e) {
                return "";                      
            }    
        }
        
        /**
         * Example: with serial -1, property "userKey" maps to the plain converted name; with
         * serial 2 the same name gets "_2" appended.
         */
        private String computeInputColumnName (String propertyName) {
            return beanSerialNumber<0?
                    CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName):
                    CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
        }        
            
        /**
         * Under JavaBeans rules, the descriptors include the is-predicates, such as active and
         * archived, so their results are written to the form as well; a predicate that throws on a
         * null flag writes "" through getValue.
         */
        public void toFormSetting(FormSetting fs){         
            try {
                // If introspection fails, the empty catch ends the copying early without reporting
                // it, and the labels are still marked afterwards.
                java.beans.PropertyDescriptor[] fieldNames= pUtil.getPropertyDescriptors(this);
                for (int i=0;i<fieldNames.length;++i) {
                    String propertyName=fieldNames[i].getName();
                    String inputColumnName=computeInputColumnName (propertyName);
                    fs.put(inputColumnName,this.getValue(propertyName));
                }
            }
            catch (Exception e) {
            }
            // Runs after all values are written, so the invalid-field marks apply whether or not
            // copying completed.
            markFormSettingLabel(fs);
        }            

        /**
         * Leaves ints at 0 and strings at null, so the flag predicates throw until the related
         * setters have supplied values.
         */
        public MeetingAttendant() {}
}
