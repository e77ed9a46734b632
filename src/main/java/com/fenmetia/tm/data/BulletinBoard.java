/*
 * Holds one bulletin board row, answers access, knowledge and board-type questions about it, and
 * copies its properties into a FormSetting for form display. The ResultSet constructor fills the
 * fields by column position and then calls init. init builds an access map from accessList and a
 * knowledge key list from knowledgeType. Callers may widen access with appendAccessMap before
 * asking inAccessList. The form methods key each property by a converted input name, suffixed with
 * beanSerialNumber when one is set, and then mark the labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class BulletinBoard implements FormBean {
    private int companyKey;
    private int bbObjKey;
    private int projObjKey;
    private String title;
    private int ownerKey;
    private String ownerID;
    private String owners;
    private String members;
	private String accessList;  // User List having access to this board, User ID's are used
	private String userGroupAccessList;
    private String bulletinType;    // P: Public
                                    // C: Classified
                                    // N: authorized
    private int postCount;
    private int replyCount;
    private String knowledgeType;
    private String postCategorieAttr;
    private String postStateAttr;
    private Timestamp lastPostedAt;

    /**
     * Reads columns 1 to 17 by position, so the query's select list must return them in exactly
     * this order; init runs last because it reads accessList and knowledgeType.
     */
    public BulletinBoard(ResultSet rs)
            throws SQLException {
        CtuResultSetAdapter rsa = new CtuResultSetAdapter(rs);
        companyKey = rsa.getInt(1);
        bbObjKey = rsa.getInt(2);
        projObjKey = rsa.getInt(3);
        title = rsa.getString(4);
        ownerKey = rsa.getInt(5);
        ownerID = rsa.getString(6);
        owners = rsa.getString(7);
        members = rsa.getString(8);
        accessList = rsa.getString(9);
        userGroupAccessList = rsa.getString(10);
        bulletinType = rsa.getString(11);
        postCount = rsa.getInt(12);
        replyCount = rsa.getInt(13);
        knowledgeType = rsa.getString(14);
        postCategorieAttr = rsa.getString(15);
        postStateAttr = rsa.getString(16);
        lastPostedAt = rsa.getTimestamp(17);
		
		init();
	}

    /**
     * Field initializers run before either constructor body, so this list and the access fields
     * exist when init is called; init then replaces this list with string tokens.
     */
    private List _knowledgeKeys = new LinkedList();
	private void init() {
		initAccess();
        _knowledgeKeys = CtuUtil.makeTokens(knowledgeType, ",");
	}

    private HashMap _accessMap = new HashMap();
	private boolean _allowAll = false;
	/**
	 * Builds the lookup once, from accessList as it is at construction, and setAccessList does not
	 * rebuild it. An exact "*" admits everyone, while null or empty leaves the map empty. Comma
	 * and space both act as separators, so "u1, u2,u3" yields u1, u2 and u3, and repeated IDs
	 * collapse into one entry.
	 */
	private void initAccess() {
		if (accessList == null || accessList.length() == 0) return;
		if (accessList.equals("*")) {
			_allowAll = true;
			return;
		}
		StringTokenizer st = new StringTokenizer(accessList, ", ");
		while (st.hasMoreTokens()) {
			String id = st.nextToken();
			_accessMap.put(id,id);
		}
	}
	/**
	 * The "*" flag wins over the map; otherwise only an exact, case-sensitive ID taken from
	 * accessList or from appendAccessMap passes.
	 */
	public boolean inAccessList(String userID) {
		if (_allowAll) return true;
		if (_accessMap == null) return false;
		return _accessMap.get(userID) != null;
	}
	
	// Adds the user IDs permitted through user groups to the access map
	public void appendAccessMap(String subscribersFromUserGroup){
		// Tokenizes the same way as initAccess and only adds entries, so repeated calls
		// accumulate; null or empty input changes nothing.
		if(subscribersFromUserGroup != null && subscribersFromUserGroup.length() > 0){
			StringTokenizer st = new StringTokenizer(subscribersFromUserGroup, ", ");
			while (st.hasMoreTokens()) {
				String id = st.nextToken();
				_accessMap.put(id,id);
			}
		}
	}


    /**
     * Matches on the decimal string form: 12 becomes "12" and must equal a stored token exactly.
     */
    public boolean containsKnowledge(int k) {
        return _knowledgeKeys.contains(k + "");
    }

    /**
     * The three type checks compare the raw field with one uppercase letter, so null, lower case
     * or any other code makes all three false.
     */
    public boolean isPublic() {
        return bulletinType != null && bulletinType.equals("P");
    }

	public boolean isAuthorized() {
		return bulletinType != null && bulletinType.equals("N");
	}

    public boolean isClassified() {
        return bulletinType != null && bulletinType.equals("C");
    }	

    /**
     * Splits postCategorieAttr on commas into an array sized to the token count. A null token list
     * gives a one-element array whose slot is null, so callers see length 1, not 0.
     */
    public String[] getPostCategories() {
        int i = 0;
        String s[] = new String[1]; // returned instead of null when there are no tokens
        List ttt = CtuUtil.makeTokens(postCategorieAttr, ",");
        if (ttt == null)
            return s;
        s = new String[ttt.size()];
        for (Iterator iterator = ttt.iterator(); iterator.hasNext();) {
            s[i++] = (String) iterator.next();
        }
        return s;
    }

    /**
     * Same shape as getPostCategories, applied to postStateAttr.
     */
    public String[] getPostStates() {
        int i = 0;
        String s[] = new String[1]; // returned instead of null when there are no tokens
        List ttt = CtuUtil.makeTokens(postStateAttr, ",");
        if (ttt == null)
            return s;
        s = new String[ttt.size()];
        for (Iterator iterator = ttt.iterator(); iterator.hasNext();) {
            s[i++] = (String) iterator.next();
        }
        return s;
    }
    /**
     * Runs init on all-null fields, so the access map and knowledge keys start empty and later
     * setters do not refill them.
     */
    public BulletinBoard() {
		init();
    }
    public int getCompanyKey() {
        return companyKey;
    }
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }
    public int getBbObjKey() {
        return bbObjKey;
    }
    public void setBbObjKey(int bbObjKey) {
        this.bbObjKey = bbObjKey;
    }
    public int getProjObjKey() {
        return projObjKey;
    }
    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }
    public String getTitle() {
        return title == null ? "" : title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getOwnerKey() {
        return ownerKey;
    }
    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }
    public String getOwnerID() {
        return ownerID == null ? "" : ownerID;
    }
    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }
    public String getOwners() {
        return owners == null ? "" : owners;
    }
    public void setOwners(String owners) {
        this.owners = owners;
    }
    public String getMembers() {
        return members == null ? "" : members;
    }
    public void setMembers(String members) {
        this.members = members;
    }
    public String getAccessList() {
        return accessList == null ? "" : accessList;
    }
    public void setAccessList(String accessList) {
        this.accessList = accessList;
    }
    
    public String getUserGroupAccessList() {
        return userGroupAccessList == null ? "" : userGroupAccessList;
    }
    
    public void setUserGroupAccessList(String userGroupAccessList) {
        this.userGroupAccessList = userGroupAccessList;
    }
    public String getBulletinType() {
        return bulletinType == null ? "" : bulletinType;
    }
    public void setBulletinType(String bulletinType) {
        this.bulletinType = bulletinType;
    }
    public int getPostCount() {
        return postCount;
    }
    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
    public int getReplyCount() {
        return replyCount;
    }
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    public String getKnowledgeType() {
        return knowledgeType == null ? "" : knowledgeType;
    }
    public void setKnowledgeType(String knowledgeType) {
        this.knowledgeType = knowledgeType;
    }
    public String getPostCategorieAttr() {
        return postCategorieAttr == null ? "" : postCategorieAttr;
    }
    public void setPostCategorieAttr(String postCategorieAttr) {
        this.postCategorieAttr = postCategorieAttr;
    }
    public String getPostStateAttr() {
        return postStateAttr == null ? "" : postStateAttr;
    }
    public void setPostStateAttr(String postStateAttr) {
        this.postStateAttr = postStateAttr;
    }
    public Timestamp getLastPostedAt() {
        return lastPostedAt;
    }
    public void setLastPostedAt(Timestamp lastPostedAt) {
        this.lastPostedAt = lastPostedAt;
    }


    /**
     * The default of -1, or any negative value, means no suffix; zero or more is appended to input
     * names.
     */
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int i) {
        beanSerialNumber = i;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    /**
     * Stores bean property names; they are converted only when toFormSetting runs, using the
     * serial number current at that time.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    public void markLabel(String bean_property) {
        invalidFieldNames.add(bean_property);
    }
    private void markFormSettingLabel(FormSetting fs) {
        for (String f : invalidFieldNames) {
            String inputColumnName = computeInputColumnName(f);
            fs.markLabel(inputColumnName);
        }
    }
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * Reads the property through its getter by reflection and calls toString on it. An unknown
     * name, a failing getter or a null value such as an unset lastPostedAt all yield an empty
     * string.
     */
    public String getValue(String property) {
        try{
            return pUtil.getSimpleProperty(this, property).toString();
        }catch(Exception e){
            return "";
        }
    }
    /**
     * Example: with serial number 3 the converted name gains "_3", so several boards on one form
     * get distinct inputs; with -1 it is used as is.
     */
    private String computeInputColumnName(String bean_property) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property) + "_" + beanSerialNumber;

        }
    }
    /**
     * Copies every readable property the bean introspector reports, including ones derived from
     * is-methods such as "public". An exception stops the remaining copies silently, but labels
     * are still marked because that call sits outside the try.
     */
    public void toFormSetting(FormSetting fs) {
        try{
            PropertyDescriptor pd[] = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < pd.length; i++) {
                String bean_property = pd[i].getName();
                String inputColumnName = computeInputColumnName(bean_property);
                fs.put(inputColumnName, getValue(bean_property));
            }
        }catch(Exception e){}
        markFormSettingLabel(fs);
    }
}
