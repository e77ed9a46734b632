/*
 * Mutable holder: the same instance goes through every step of an InterruptCallIF chain, so each
 * step sees what earlier steps left on it. Fields are public and also have getters and setters.
 * company, user, worksheet, issue, issueData and oldIssue start null, while the two Integer maps
 * start as empty HashMaps.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeaveMangeIssueModel {
	public Company company;
	public User user;
	public WorkSheet worksheet;
	public Issue issue;
	/**
	 * ExecuteIssueProcess passes this whole list to the worksheet issue process. UpdateForm reads
	 * issueObjKey from the first element only, so the list must hold at least one entry for
	 * UpdateForm.
	 */
	public List<JSONObject> issueData;
	/**
	 * Null until setOldIssue is called, so readers must check for null first.
	 */
	public Map<Integer, Issue> oldIssue;
	/**
	 * Starts empty so entries can be put without a null check. setLeaveRecordIssueKeyMapByIndex
	 * replaces the instance and may set it to null.
	 */
	public Map<Integer, Integer> leaveRecordIssueKeyMapByIndex = new HashMap<>();
	/**
	 * Same rule as the map above: empty at start, and replaced whole by its setter.
	 */
	public Map<Integer, Integer> changeLeaveRecordIssueKeyMapByLeaveIssueKey = new HashMap<>();

	public LeaveMangeIssueModel() {
	}

	/**
	 * @return the company
	 */
	public Company getCompany() {
		return company;
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the worksheet
	 */
	public WorkSheet getWorksheet() {
		return worksheet;
	}

	/**
	 * @param worksheet
	 *            the worksheet to set
	 */
	public void setWorksheet(WorkSheet worksheet) {
		this.worksheet = worksheet;
	}

	/**
	 * @return the issue
	 */
	public Issue getIssue() {
		return issue;
	}

	/**
	 * @param issue
	 *            the issue to set
	 */
	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	/**
	 * @return the issueData
	 */
	public List<JSONObject> getIssueData() {
		return issueData;
	}

	/**
	 * @param issueData
	 *            the issueData to set
	 */
	public void setIssueData(List<JSONObject> issueData) {
		this.issueData = issueData;
	}

	public Map<Integer, Issue> getOldIssue() {
		return oldIssue;
	}

	public void setOldIssue(Map<Integer, Issue> oldIssue) {
		this.oldIssue = oldIssue;
	}

	public Map<Integer, Integer> getLeaveRecordIssueKeyMapByIndex() {
		return leaveRecordIssueKeyMapByIndex;
	}

	public void setChangeLeaveRecordIssueKeyMapByLeaveIssueKey(
			Map<Integer, Integer> changeLeaveRecordIssueKeyMapByLeaveIssueKey) {
		this.changeLeaveRecordIssueKeyMapByLeaveIssueKey = changeLeaveRecordIssueKeyMapByLeaveIssueKey;
	}

	public Map<Integer, Integer> getChangeLeaveRecordIssueKeyMapByLeaveIssueKey() {
		return changeLeaveRecordIssueKeyMapByLeaveIssueKey;
	}

	public void setLeaveRecordIssueKeyMapByIndex(Map<Integer, Integer> leaveRecordIssueKeyMapByIndex) {
		this.leaveRecordIssueKeyMapByIndex = leaveRecordIssueKeyMapByIndex;
	}
}
