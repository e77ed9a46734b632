/*
 * Holds one news entry attached to a worksheet and moves it between a database row, an HTML form
 * and a search index. The ResultSet constructor fills every field by column position, while the
 * no-arg constructor and the setters serve form binding. toFormSetting copies the editable fields
 * into a FormSetting and then marks any labels recorded by markLabel, suffixed with
 * beanSerialNumber when it is set. The overridden LuceneSubject methods expose keys and text,
 * mapping the worksheet key to the root key and the news key to the object key.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class WorkSheetNews implements com.fenmetia.framework.servlet.FormBean
, LuceneSubject {

	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("is_archived_flag", isArchivedFlag);
		fs.put("wsa_news_summary", newsSummary);
		fs.put("wsa_news_desc", newsDesc);
		fs.put("wsa_news_is_html", newsIsHtml);
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f, so the first ten characters keep only
		// the date part; a null date becomes an empty string.
		fs.put("expiration_date", expirationDate == null ? "" : expirationDate.toString().substring(0,10));
		markFormSettingLabel(fs);
	}

	public boolean isArchived(){
		return isArchivedFlag.equals("Y");
	}
	
	public boolean isHTML(){
		return newsIsHtml.equals("Y");
	}
	
	@Override
	public int getRootObjKey() {
		return workSheetObjKey;
	}

	@Override
	public int getParentObjType() {
		return 1;
	}

	@Override
	public int getObjKey() {
		return getNewsObjKey();
	}

	@Override
	public int getUdaSet() {
		return -999;
	}

	@Override
	public String getSummary() {
		return getNewsSummary();
	}

	@Override
	public String getDescription() {
		return getNewsDesc();
	}

	private boolean isHTML = false;
	public void setDescIsHTML(boolean isHTML){
		this.isHTML = isHTML;
	}
	/**
	 * Returns only the flag set through setDescIsHTML, which is false by default; it is
	 * independent of newsIsHtml, which isHTML() reads.
	 */
	@Override
	public boolean descIsHTML() {
		return isHTML;
	}

	@Override
	public String getAttributeData() {
		return "";
	}

	@Override
	public String getKnowledgeTypes() {
		return "";
	}
	
	private int newsObjKey;
	public int getNewsObjKey() {
		return newsObjKey;
	}
	public void setNewsObjKey(int newsObjKey) {
		this.newsObjKey = newsObjKey;
	}

	private int companyKey;
	private int workSheetObjKey;
	public int getWorkSheetObjKey() {
		return workSheetObjKey;
	}
	public void setWorkSheetObjKey(int workSheetObjKey) {
		this.workSheetObjKey = workSheetObjKey;
	}
	
	private int parentObjKey;
	@Override
	public int getParentObjKey() {
		return parentObjKey;
	}
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	private Timestamp createdAt;
	public Timestamp getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	
	private Timestamp lastModifiedAt;
	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}
	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
	
	private Timestamp expirationDate;
	public Timestamp getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(Timestamp expirationDate) {
		this.expirationDate = expirationDate;
	}

	private int createdBy;
	@Override
	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	private String createdByName;
	/**
	 * Like the other String getters here, this maps a null field to an empty string so callers can
	 * skip null checks.
	 */
	public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	private String isArchivedFlag;
	@Override
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	private String newsSummary;
	public String getNewsSummary() {
		return newsSummary == null ? "" : newsSummary;
	}

	public void setNewsSummary(String newsSummary) {
		this.newsSummary = newsSummary;
	}

	private String newsDesc;
	public String getNewsDesc() {
		return newsDesc == null ? "" : newsDesc;
	}

	public void setNewsDesc(String newsDesc) {
		this.newsDesc = newsDesc;
	}
	
	private String newsIsHtml;
	public String getNewsIsHtml() {
		return newsIsHtml == null ? "" : newsIsHtml;
	}
	
	public void setNewsIsHtml(String newsIsHtml) {
		this.newsIsHtml = newsIsHtml;
	}

	/**
	 * A negative value means input names get no suffix; zero or more is appended as a suffix by
	 * computeInputColumnName.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber(){
		return beanSerialNumber;
	}

	/**
	 * Holds the property names recorded by markLabel in call order, with duplicates kept; they
	 * reach a FormSetting only when toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs){
		for (String label:invalidFieldNames){
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e){
			return "";
		}
	}

	/**
	 * With serial number 3 the converted name gets "_3" appended; with the default of -1 it is
	 * returned unchanged.
	 */
	private String computeInputColumnName(String propertyName){
		if (beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	public WorkSheetNews() {
	}

	/**
	 * Reads thirteen columns strictly by position, so the query's select list must follow this
	 * order: news key, company key, worksheet key, parent key, created-at, creator name,
	 * last-modified, creator key, archived flag, summary, description, HTML flag, expiration.
	 */
	public WorkSheetNews(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		int c = 1;
		newsObjKey = _rs.getInt(c++);
		companyKey = _rs.getInt(c++);
		workSheetObjKey = _rs.getInt(c++);
		parentObjKey = _rs.getInt(c++);

		createdAt = _rs.getTimestamp(c++);

		createdByName = _rs.getString(c++);

		lastModifiedAt = _rs.getTimestamp(c++);
		createdBy = _rs.getInt(c++);
		isArchivedFlag = _rs.getString(c++);

		newsSummary = _rs.getString(c++);
		newsDesc = _rs.getString(c++);
		newsIsHtml = _rs.getString(c++);
		expirationDate = _rs.getTimestamp(c++);
	}
	
	/**
	 * Parses a yyyy-MM-dd string in the default time zone and moves it to 23:59:59 on that day;
	 * any parse failure, including null input, returns null.
	 */
	public static Timestamp getExpirationDate(String dateString){
		java.text.SimpleDateFormat sdf;
		sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try{
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(sdf.parse(dateString));
			cal.set(java.util.Calendar.SECOND, 59);
			cal.set(java.util.Calendar.MINUTE, 59);
			cal.set(java.util.Calendar.HOUR, 23);
			return new Timestamp(cal.getTime().getTime());
		}catch (Exception e){
			return null;
		}
	}
}
