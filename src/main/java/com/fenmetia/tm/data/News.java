/*
 * Holds a news record for a project and feeds it both to forms and to generic object accessors.
 * toFormSetting copies the editable fields into a FormSetting and then marks any labels recorded
 * by markLabel, suffixing names with the bean serial number when one is set. getValue reads any
 * simple property by name, and several accessors map the news fields onto generic object key, root
 * key, summary and description methods.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * The News Class.
 * 
 */
public class News implements FormBean, LuceneSubject
{
	private int         newsObjKey;
	private int         projObjKey;
	private int         workSheetObjKey;
	private int         parentObjKey;
	private Timestamp   createdAt;
	private Timestamp   lastModifiedAt;
	private Timestamp   expirationDate;
	private int         createdBy;
	private String      createdByName;
	private String      isArchivedFlag;
										
	private String      newsSummary;
	private String      newsDesc;
	private String      newsIsHtml;
	private String      workSheetNewsSummary;
										
	private String      workSheetNewsDesc;
	private String      workSheetNewsIsHtml;
	
	/**
	 * Call markLabel before this, since labels are applied only at the end; worksheet fields and
	 * keys are not written.
	 */
	public void toFormSetting(FormSetting fs)
	{
		fs.put("is_archived_flag", isArchivedFlag);
		fs.put("news_summary", newsSummary);
		fs.put("news_desc", newsDesc);
		fs.put("news_is_html", newsIsHtml);
		// truncate the time part of date string
		String tmp = expirationDate == null ? "" : expirationDate.toString();
		// Timestamp.toString begins with the yyyy-mm-dd date, so the first ten characters drop the
		// time; a null expiration date gives an empty field.
		fs.put("expiration_date", expirationDate == null ? "" : tmp.substring(0, 10));
		markFormSettingLabel(fs);
	}

	/**
	 * Only the exact raw flag "Y" counts, here and in isHTML; values such as "y" give false.
	 */
	public boolean isArchived()
	{
		return isArchivedFlag.equals("Y");
	}
	
	public boolean isHTML()
	{
		return newsIsHtml.equals("Y");
	}

	/**
	 * The project key serves as the root key and the news key as the object key.
	 */
	public int getRootObjKey()
	{
		return this.getProjObjKey();
	}
	
	public int getParentObjType()
	{
		return 1;
	}
	
	public int getObjKey()
	{
		return this.getNewsObjKey();
	}
	
	public int getUdaSet()
	{
		return -999;
	}
	
	public String getSummary()
	{
		return this.getNewsSummary();
	}
	
	public String getDescription()
	{
		return this.getNewsDesc();
	}
	/**
	 * Separate from newsIsHtml: false until setDescIsHTML is called, and isHTML() never consults
	 * it.
	 */
	private boolean isHTML = false;
	public void setDescIsHTML(boolean isHTML)
	{
		this.isHTML = isHTML;
	}
	public boolean descIsHTML()
	{
		return isHTML;
	}
	
	/**
	 * Both this and getKnowledgeTypes return an empty string, so news carries no attribute data or
	 * knowledge types.
	 */
	public String getAttributeData()
	{
		return "";
	}
	
	public String getKnowledgeTypes()
	{
		return "";
	}
	
	public int getNewsObjKey()
	{
		return newsObjKey;
	}

	public void setNewsObjKey(int newsObjKey)
	{
		this.newsObjKey = newsObjKey;
	}

	public int getProjObjKey()
	{
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey)
	{
		this.projObjKey = projObjKey;
	}

	public int getWorkSheetObjKey()
	{
		return workSheetObjKey;
	}

	public void setWorkSheetObjKey(int workSheetObjKey)
	{
		this.workSheetObjKey = workSheetObjKey;
	}

	public int getParentObjKey()
	{
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey)
	{
		this.parentObjKey = parentObjKey;
	}

	public Timestamp getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt)
	{
		this.createdAt = createdAt;
	}

	public Timestamp getLastModifiedAt()
	{
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt)
	{
		this.lastModifiedAt = lastModifiedAt;
	}

	public Timestamp getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Timestamp expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	public int getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(int createdBy)
	{
		this.createdBy = createdBy;
	}

	/**
	 * These string getters return an empty string in place of null, so callers such as getValue
	 * see "" for unset text.
	 */
	public String getCreatedByName()
	{
		return createdByName == null ? "" : createdByName;
	}

	public void setCreatedByName(String createdByName)
	{
		this.createdByName = createdByName;
	}

	public String getIsArchivedFlag()
	{
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag)
	{
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getNewsSummary()
	{
		return newsSummary == null ? "" : newsSummary;
	}

	public void setNewsSummary(String newsSummary)
	{
		this.newsSummary = newsSummary;
	}

	public String getNewsDesc()
	{
		return newsDesc == null ? "" : newsDesc;
	}

	public void setNewsDesc(String newsDesc)
	{
		this.newsDesc = newsDesc;
	}

	public String getNewsIsHtml()
	{
		return newsIsHtml == null ? "" : newsIsHtml;
	}

	public void setNewsIsHtml(String newsIsHtml)
	{
		this.newsIsHtml = newsIsHtml;
	}
	
	public String getWorkSheetNewsSummary()
	{
		return workSheetNewsSummary == null ? "" : workSheetNewsSummary;
	}
	
	public void setWorkSheetNewsSummary(String workSheetNewsSummary)
	{
		this.workSheetNewsSummary = workSheetNewsSummary;
	}
	
	public String getWorkSheetNewsDesc()
	{
		return workSheetNewsDesc == null ? "" : workSheetNewsDesc;
	}

	public void setWorkSheetNewsDesc(String workSheetNewsDesc)
	{
		this.workSheetNewsDesc = workSheetNewsDesc;
	}

	public String getWorkSheetNewsIsHtml()
	{
		return workSheetNewsIsHtml == null ? "" : workSheetNewsIsHtml;
	} 

	public void setWorkSheetNewsIsHtml(String workSheetNewsIsHtml)
	{
		this.workSheetNewsIsHtml = workSheetNewsIsHtml;
	}
	
	private int beanSerialNumber = -1;	// for building input field name that has bean serial number.
	public void setBeanSerialNumber(int serialNumber)
	{
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber()
	{
		return this.beanSerialNumber;
	}
	
	// FormBean interface method
	private List<String> invalidFieldNames = new ArrayList<String>();
	/**
	 * Names accumulate, duplicates included, and the list is never cleared, so a marked field
	 * stays marked for every later toFormSetting.
	 */
	public void markLabel(String name) 
	{
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs)
	{
		for (String name : invalidFieldNames)
		{
			fs.markLabel(computeInputColumnName(name));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Calls the property's getter through PropertyUtilsBean and stringifies the result; any
	 * failure yields "". For example, "newsSummary" with no summary gives "" from its getter,
	 * while an unset "createdAt" returns null, whose toString throws and is caught, also giving
	 * "".
	 */
	public String getValue(String name)
	{
		String value = "";
		try
		{
			value = pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e)
		{
			value = "";
		}
		return value;
	}	
	
	/**
	 * With the default serial -1 the converted name is used as is; with serial 2 it becomes the
	 * converted name plus "_2", so several beans on one form get distinct input names.
	 */
	private String computeInputColumnName(String propertyName)
	{
		if (this.beanSerialNumber < 0)
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
}
