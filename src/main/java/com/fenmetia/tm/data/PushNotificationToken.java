package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * A mobile device token that push notifications for a user are sent to (one per device and app).
 */
public class PushNotificationToken {

	private int companyKey;
	private String userId;
	private String packageName;
	private String token;
	private Timestamp createdAt;

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
}
