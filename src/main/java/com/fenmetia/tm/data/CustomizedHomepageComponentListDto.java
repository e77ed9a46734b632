package com.fenmetia.tm.data;

/**
 * One row of the customized homepage component list, with the number of members authorized.
 */
public class CustomizedHomepageComponentListDto {

	private int id;
	private String name;
	private int authMemberCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAuthMemberCount() {
		return authMemberCount;
	}

	public void setAuthMemberCount(int authMemberCount) {
		this.authMemberCount = authMemberCount;
	}
}
