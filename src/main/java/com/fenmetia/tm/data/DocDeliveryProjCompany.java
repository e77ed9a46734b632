/*
 * Describes one company taking part in a project, with comma-separated access lists for managers
 * and browsers. The ResultSet constructor reads columns by name and splits the lists into entries.
 * canBeAccessedBy first asks canBeManagedBy, which lets super users through and otherwise checks
 * the manager list. If that fails, it checks the browser list through userInList.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DocDeliveryProjCompany {
	private int id;
	private int companyKey;
	private int projObjKey;
	private String companyName = "";
	private List<String> managerList = new ArrayList<>();
	private List<String> browserList = new ArrayList<>();
	private int orderNo;

	public DocDeliveryProjCompany() {
	}

	/**
	 * A null user_list or browser_list keeps the empty default list. Entries are not trimmed. An
	 * empty string yields a list holding one empty entry.
	 */
	public DocDeliveryProjCompany(ResultSet rs) throws SQLException {
		this.id = rs.getInt("id");
		this.companyKey = rs.getInt("company_key");
		this.projObjKey = rs.getInt("proj_obj_key");
		// A null column replaces the "" default with null.
		this.companyName = rs.getString("company_name");
		String userList = rs.getString("user_list");
		if (userList != null) {
			this.managerList = Arrays.stream(userList.split(",")).collect(Collectors.toList());
		}
		this.orderNo = rs.getInt("order_no");
		String browserList = rs.getString("browser_list");
		if (browserList != null) {
			this.browserList = Arrays.stream(browserList.split(",")).collect(Collectors.toList());
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public List<String> getManagerList() {
		return managerList;
	}

	public void setManagerList(List<String> managerList) {
		this.managerList = managerList;
	}

	public List<String> getBrowserList() {
		return browserList;
	}

	public void setBrowserList(List<String> browserList) {
		this.browserList = browserList;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Builds the user's keys and reports whether any appears in the list. For user 12 in org 4
	 * with groups "3,7", the keys are G#3, G#7, U#12 and O#4, so a list holding O#4 matches.
	 * getUserGroupKeys must not be null, because split is called on it.
	 */
	protected boolean userInList(User user, List<String> list) {
		// 使用者所屬群組
		Set<String> keys = Arrays.stream(
			user.getUserGroupKeys().split(",")).map(key -> String.format("%s#%s", "G", key)
		).collect(Collectors.toSet());

		// 使用者
		keys.add(String.format("%s#%d", "U", user.getUserKey()));

		// 使用者所屬組織
		keys.add(String.format("%s#%d", "O", user.getOrgKey()));

		// 只留下在名單中的項目
		keys.retainAll(list);

		return keys.size() > 0;
	}

	public boolean canBeManagedBy(User user) {
		// 檢查 是否為系統管理員
		if (user.isSuperUser()) {
			return true;
		}

		// 檢查 是否在管理名單中
		return userInList(user, managerList);
	}

	/**
	 * Managing implies access, so the browser list is checked only for users who cannot manage.
	 */
	public boolean canBeAccessedBy(User user) {
		// 檢查 編輯權限，可編輯 表示一定有 檢視權限
		if (this.canBeManagedBy(user)) {
			return true;
		}

		// 檢查 是否在檢視名單中
		return userInList(user, browserList);
	}
}
