/*
 * Mutable carrier of one drawing-list report's settings and loaded data: identifying values,
 * selected sda IDs and column definitions, version data, document maps and the caller's
 * DisplayPreferences. Callers fill it through setters and the add/put methods and read it back
 * through getters. The collections are handed out by reference, so changes a caller makes to a
 * returned list or map are seen by every other reader of this object. The constructor makes every
 * collection non-null and empty.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DrawingListReportInfo {

	/**
	 * Package-visible and starts empty; setList ignores null, so that call cannot clear it.
	 */
	List<Doc> docList = new LinkedList<Doc>();

	public List<Doc> getList() {
		return this.docList;
	}

	public void setList(List<Doc> docs) {
		if (docs != null) {
			this.docList = docs;
		}
	}

	/**
	 * reportName starts as "" and reportNameMap is created in the constructor.
	 */
	private String reportName = "";
	private HashMap<Integer, String> reportNameMap;

	/**
	 * Stays -1 until setReportKey is called; userKey likewise stays 0.
	 */
	private int reportKey = -1;

	private String condition = "";

	private int userKey = 0;

	/**
	 * sdas, docSdas and udas have no setters, so they remain the LinkedLists created in the
	 * constructor and are only grown through the add methods.
	 */
	private List<Integer> sdas;

	private List<SdaDef> docSdas;

	private List<UdaDef> udas;

	private DocVersionDef docVersionDef;

	private List<DocVersion> versionLabels;

	/**
	 * Outer key is an Integer and inner key a String, each mapping to a Doc; the constructor
	 * starts it empty.
	 */
	private HashMap<Integer, HashMap<String, Doc>> docsMap;

	private boolean versionProgressBeSelected;

	private boolean stateBeSelected;

	/**
	 * Not set by the constructor, so it is null until setDisplayPreferences is called.
	 */
	private DisplayPreferences dp;

	/**
	 * Unlike setList, the remaining setters store whatever they are given, so passing null to
	 * setVersionLabels makes getVersionLabels return null afterwards.
	 */
	public DrawingListReportInfo() {
		super();
		this.reportNameMap = new HashMap<Integer, String>();
		this.sdas = new LinkedList<Integer>();
		this.docSdas = new LinkedList<SdaDef>();
		this.udas = new LinkedList<UdaDef>();
		this.stateBeSelected = false;
		this.versionProgressBeSelected = false;
		this.versionLabels = new LinkedList<DocVersion>();
		this.docsMap = new HashMap<Integer, HashMap<String, Doc>>();
		this.docVersionDef = null;
	}

	public String getReportName() {
		return this.reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public int getUserKey() {
		return this.userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public String getCondition() {
		return this.condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getReportKey() {
		return this.reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public DisplayPreferences getDisplayPreferences() {
		return this.dp;
	}

	public void setDisplayPreferences(DisplayPreferences dp) {
		this.dp = dp;
	}

	public List<Integer> getSdas() {
		return this.sdas;
	}

	public List<SdaDef> getDocSdas() {
		return this.docSdas;
	}

	public List<UdaDef> getUdas() {
		return this.udas;
	}

	/**
	 * Appends in call order and keeps duplicates, so calling addSda(7) twice leaves 7 in the list
	 * twice.
	 */
	public void addSda(int sda) {
		this.sdas.add(sda);
	}

	public void addUda(UdaDef ud) {
		this.udas.add(ud);
	}

	public void addDocSdas(SdaDef sd) {
		this.docSdas.add(sd);
	}

	public boolean isVersionProgressBeSelected() {
		return this.versionProgressBeSelected;
	}

	public void setVersionProgressBeSelected(boolean versionProgressBeSelected) {
		this.versionProgressBeSelected = versionProgressBeSelected;
	}

	public boolean isStateBeSelected() {
		return this.stateBeSelected;
	}

	public void setStateBeSelected(boolean stateBeSelected) {
		this.stateBeSelected = stateBeSelected;
	}

	public List<DocVersion> getVersionLabels() {
		return this.versionLabels;
	}

	public void setVersionLabels(List<DocVersion> versionLabels) {
		this.versionLabels = versionLabels;
	}

	public HashMap<Integer, HashMap<String, Doc>> getDocsMap() {
		return this.docsMap;
	}

	public void setDocsMap(HashMap<Integer, HashMap<String, Doc>> docsMap) {
		this.docsMap = docsMap;
	}

	public DocVersionDef getDocVersionDef() {
		return this.docVersionDef;
	}

	public void setDocVersionDef(DocVersionDef docVersionDef) {
		this.docVersionDef = docVersionDef;
	}

	public HashMap<Integer, String> getReportNameMap() {
		return this.reportNameMap;
	}

	public void setReportNameMap(HashMap<Integer, String> reportNameMap) {
		this.reportNameMap = reportNameMap;
	}

	/**
	 * A second put for the same docKey replaces the earlier name.
	 */
	public void putReportNameFromMap(int docKey, String reportName) {
		this.reportNameMap.put(docKey, reportName);
	}

	/**
	 * Returns "" rather than null when docKey is absent or mapped to null. For example, after
	 * putReportNameFromMap(5, "A"), key 5 gives "A" and key 6 gives "".
	 */
	public String getReportNameFromMap(int docKey) {
		Object result = this.reportNameMap.get(docKey);

		String strResult = "";
		if (result != null) {
			strResult = (String) result;
		}

		return strResult;
	}

}
