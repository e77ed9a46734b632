/*
 * Compact, serializable user summary built from a User, from four raw values, or from a result set
 * read by column label. Only the three-argument User constructor sets displayName, through
 * handleCompleteDisplay, which picks an owner, archived or plain form. Summary and suspended are
 * copied only in the User-based constructors; the others leave them null and false.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserMiniBean implements Serializable {
    /**
     * Keeps the serialized form readable across builds as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
	private int userKey;
	private int companyKey;
	private String userName;
	private String userID;
	private String summary;

	private String displayName;
	private boolean suspended;
	
	public UserMiniBean() {}
	
	public UserMiniBean(int userKey, int companyKey, String userName, String userID) {
		super();
		this.userKey = userKey;
		this.companyKey = companyKey;
		this.userName = userName;
		this.userID = userID;
	}
	
	public UserMiniBean(User user) {
		this.userKey = user.getUserKey();
		this.userID = user.getUserID();
		this.companyKey = user.getCompanyKey();
		this.userName = user.getUserName();
		this.summary = user.getSummary();
		this.suspended = user.isSuspended();
	}
	
	public UserMiniBean(int workSheetOwnerKey,User user, CtuResourceBundle rb) {
		this.userKey = user.getUserKey();
		this.userID = user.getUserID();
		this.companyKey = user.getCompanyKey();
		this.userName = user.getUserName();
		this.summary = user.getSummary();
		this.suspended = user.isSuspended();
		handleCompleteDisplay(workSheetOwnerKey,user,rb);
	}
	
	/**
	 * Columns are read by label, so their order in the query does not matter, but all four labels
	 * must be present.
	 */
	public UserMiniBean(ResultSet resultSet) throws SQLException {
		this.userKey = resultSet.getInt("user_key");
		this.companyKey = resultSet.getInt("company_key");
		this.userName = resultSet.getString("user_name");
		this.userID = resultSet.getString("user_id");
	}
	

	public int getUserKey() {
		return this.userKey;
	}
	
	/**
	 * The owner check comes first, so an archived owner still gets the owner suffix. Example:
	 * owner key 7 and user key 7 give summary, " - " and the owner label. The archived flag, not
	 * suspended, decides the bracketed prefix. A null summary is rendered as "null".
	 */
	private void handleCompleteDisplay(int workSheetOwnerKey,User user, CtuResourceBundle rb) {
		if(user.getUserKey() == workSheetOwnerKey) {
			this.displayName =  summary +" - " + rb.getString("wm.label.worksheet_owner");
		}else if(user.isArchived() ) {
		    this.displayName =  "[" + rb.getString("wm.label.is.suspended") + "] " +  summary;
		}else {
			this.displayName =  summary;
		}
	}
	
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSummary() {
		return summary;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * The property is a primitive boolean, which is never null, so Jackson always writes it.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public boolean isSuspended() {
		return this.suspended;
	}
	
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	
}
