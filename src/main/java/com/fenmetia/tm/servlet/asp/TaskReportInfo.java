/*
 * Holds the state of one task report: its key, name, form setting, user key, a parent-to-task map,
 * and a ListSortInfo that stores the report's task list and hands it back through getList. The
 * report key and user key start at -1 until their setters are called.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.TreeRoot;

import java.util.HashMap;
import java.util.List;

public class TaskReportInfo {

	// private attributes
	private int _reportKey;
	private String _reportName;
	private FormSetting _fs;
	private ListSortInfo _listSortInfo;
	private HashMap _parentToTaskMap;
	private int _userKey;

	// constructors
	public TaskReportInfo(FormSetting fs) {
		_reportKey = -1;
		_reportName = null;
		_fs = null;
		// Created with type code 0 so a list holder exists before setList is ever called.
		_listSortInfo = new ListSortInfo(0);
		_parentToTaskMap = null;
		_userKey = -1;

		_fs = fs;
	}

	// public methods
	public void setReportKey(int reportKey) {
		_reportKey = reportKey;
	}

	public void setReportName(String reportName) {
		_reportName = reportName;
	}

	/**
	 * Sets the tree root on the ListSortInfo before passing it the list with projObjKey; getList
	 * later reads the result back from that same object.
	 */
	public void setList(int projObjKey, List list, ProjUda projUda, TreeRoot treeRoot) {
		_listSortInfo.setTreeRoot(treeRoot);
		_listSortInfo.setList(projObjKey, list);
	}

	public void setParentToTaskMap(HashMap parentToTaskMap) {
		_parentToTaskMap = parentToTaskMap;
	}

	public void setUserKey(int userKey) {
		_userKey = userKey;
	}

	public int getReportKey() {
		return _reportKey;
	}

	public String getReportName() {
		return _reportName;
	}

	public FormSetting getFormSetting() {
		return _fs;
	}

	public ListSortInfo getListSortInfo() {
		return _listSortInfo;
	}

	public List getList() {
		return _listSortInfo.getList();
	}

	public HashMap getParentToTaskMap() {
		return _parentToTaskMap;
	}

	public int getUserKey() {
		return _userKey;
	}
}
