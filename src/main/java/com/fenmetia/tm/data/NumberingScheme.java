/*
 * Holds one company's numbering scheme: its key, name, pattern and serial-number bounds with the
 * last number used, exposed through plain getters and setters. newNonScheme builds a placeholder
 * entry labelled from the user's resource bundle.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

/**
 * The NumberingScheme Class.
 * 
 */
public class NumberingScheme
{
	private int companyKey;
	private int schemeKey;
	private String schemeName;
	private String schemePattern;
	/**
	 * snMin, snMax and snLast are stored as given; no setter checks that snLast lies between the
	 * bounds.
	 */
	private long snMin;
	private long snMax;
	private long snLast;
	
	public int getCompanyKey()
	{
		return companyKey;
	}
	public void setCompanyKey(int companyKey)
	{
		this.companyKey = companyKey;
	}
	public int getSchemeKey()
	{
		return schemeKey;
	}
	public void setSchemeKey(int schemeKey)
	{
		this.schemeKey = schemeKey;
	}
	public String getSchemeName()
	{
		return schemeName;
	}
	public void setSchemeName(String schemeName)
	{
		this.schemeName = schemeName;
	}
	public String getSchemePattern()
	{
		return schemePattern;
	}
	public void setSchemePattern(String schemePattern)
	{
		this.schemePattern = schemePattern;
	}
	public long getSnMin()
	{
		return snMin;
	}
	public void setSnMin(long snMin)
	{
		this.snMin = snMin;
	}
	public long getSnMax()
	{
		return snMax;
	}
	public void setSnMax(long snMax)
	{
		this.snMax = snMax;
	}
	public long getSnLast()
	{
		return snLast;
	}
	public void setSnLast(long snLast)
	{
		this.snLast = snLast;
	}	
	
	/**
	 * Helper Method.<br>
	 * 建立一個沒有schemePattern的空白NumberingScheme
	 * @param company
	 * @param user
	 * @return
	 */
	public static NumberingScheme newNonScheme(Company company, User user)
	{
		// The placeholder takes the company's key, schemeKey -1 and a name localized through the
		// user's resource bundle; its pattern stays null and all serial numbers stay 0.
		CtuResourceBundle rb = user.getResourceBundle();
		NumberingScheme noneScheme = new NumberingScheme();
		noneScheme.setCompanyKey(company.getCompanyKey());	
		noneScheme.setSchemeKey(-1);
		noneScheme.setSchemeName(rb.getString("wm.label.numbering_scheme_generator_none"));
		return noneScheme;
	}
}
