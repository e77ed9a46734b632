/*
 * Reads a worksheet's JSON settings text and keeps three language variants of a master-data
 * summary, then chooses one for a user with a resource-bundle fallback. Only the String
 * constructor parses. The no-arg constructor leaves every field null for the setters or a JSON
 * binder, and the Jackson annotations give the getters the same keys that the parser reads.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetSetting {

	private Logger cat = LoggerFactory.getLogger(this.getClass());
	private String workSheetSetting;
	private String masterDataBiaSummaryTW;
	private String masterDataBiaSummaryCN;
	private String masterDataBiaSummaryEN;
	
	public WorkSheetSetting(String workSheetSetting) {
		this.workSheetSetting = workSheetSetting;
		init();
	}

	public WorkSheetSetting() {}

	private void init(){
		try {
			// A missing key yields an empty string, but malformed JSON is only logged at debug
			// level and leaves all three fields null.
			JSONObject jsonObject = new JSONObject(workSheetSetting);
			masterDataBiaSummaryTW = jsonObject.has("md_bia_summary_tw") ? jsonObject.getString("md_bia_summary_tw") : "";
			masterDataBiaSummaryCN = jsonObject.has("md_bia_summary_cn") ? jsonObject.getString("md_bia_summary_cn") : "";
			masterDataBiaSummaryEN = jsonObject.has("md_bia_summary_en") ? jsonObject.getString("md_bia_summary_en") : "";
		} catch (JSONException e) {
			cat.debug("Fail to parsing masterdata summary, "+ e);
		}
	}

	@JsonProperty("md_bia_summary_tw")
	public String getMasterDataBiaSummaryTW() {
		return masterDataBiaSummaryTW;
	}

	public void setMasterDataBiaSummaryTW(String masterDataBiaSummaryTW) {
		this.masterDataBiaSummaryTW = masterDataBiaSummaryTW;
	}

	@JsonProperty("md_bia_summary_cn")
	public String getMasterDataBiaSummaryCN() {
		return masterDataBiaSummaryCN;
	}

	public void setMasterDataBiaSummaryCN(String masterDataBiaSummaryCN) {
		this.masterDataBiaSummaryCN = masterDataBiaSummaryCN;
	}

	@JsonProperty("md_bia_summary_en")
	public String getMasterDataBiaSummaryEN() {
		return masterDataBiaSummaryEN;
	}

	public void setMasterDataBiaSummaryEN(String masterDataBiaSummaryEN) {
		this.masterDataBiaSummaryEN = masterDataBiaSummaryEN;
	}

	/**
	 * Returns the text for the first language check that matches and has non-empty text. For
	 * example, a Taiwan user whose TW text is empty, or a user with any other language, gets the
	 * bundle label instead.
	 */
	public String getBiaSummaryByLang(User user) {
		HttpLanguage language = user.getLanguage();
		if ( language.isTaiwan() && masterDataBiaSummaryTW != null && !masterDataBiaSummaryTW.isEmpty() ) return masterDataBiaSummaryTW;
		if ( language.isChina()  && masterDataBiaSummaryCN != null && !masterDataBiaSummaryCN.isEmpty() ) return masterDataBiaSummaryCN;
		if ( language.isUS()     && masterDataBiaSummaryEN != null && !masterDataBiaSummaryEN.isEmpty() ) return masterDataBiaSummaryEN;
		CtuResourceBundle rb = user.getResourceBundle();
		return rb.getString("wm.label.masterdata.bia_40002");
	}
}
