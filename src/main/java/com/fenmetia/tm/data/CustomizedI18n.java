/*
 * A mutable holder pairing a company key with three language texts, read and written only through
 * plain accessors.
 */
package com.fenmetia.tm.data;

/**
 * A company's own message texts, one properties text per language (customized_i18n row).
 */
public class CustomizedI18n {

	private int companyKey;
	/**
	 * Each language text is independent and may be null; nothing here falls back from one language
	 * to another.
	 */
	private String zh_tw;
	private String zh_cn;
	private String en_us;

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getZh_tw() {
		return zh_tw;
	}

	public void setZh_tw(String zh_tw) {
		this.zh_tw = zh_tw;
	}

	public String getZh_cn() {
		return zh_cn;
	}

	public void setZh_cn(String zh_cn) {
		this.zh_cn = zh_cn;
	}

	public String getEn_us() {
		return en_us;
	}

	public void setEn_us(String en_us) {
		this.en_us = en_us;
	}
}
