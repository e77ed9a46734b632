/*
 * Represents one knowledge entry in a company's hierarchy: keys, its parent, a sequence number,
 * name, description, archive flag and a document security policy. It serves as a tree element
 * through getKey and getTreeParentObjKey, which return its own key and its parent's key. It is
 * also a form bean: toFormSetting copies every readable property into a FormSetting under a column
 * name derived from the property name and beanSerialNumber, then marks the columns for names
 * passed to markLabel. The String getters return "" instead of null, which KnowledgeRoot relies on
 * when it tests name length.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Knowledge implements FormBean, TreeNodeElement {

     /** 公司代碼 */
     private int companyKey;

     /** 文件知識物件代碼 */
     private int knowledgeObjKey;
     
     /** 上層文件知識物件代碼 */
     private int parentObjKey;

     /** 排序順序代號 */
     private int seqNO;

     /** 文件知識名稱 */
     private String name;

     /** 文件知識說明 */
     private String description;

     /** 刪除註記旗標 */
     private String isArchivedFlag;

     /** 文件檔案權限政策設定檔代碼 */
     private int docSecurityPolicyKey;

     /** 文件檔案權限政策名稱 */
     private String docSecurityPolicyName;
     
    public Knowledge(
              int companyKey,
              int knowledgeObjKey,
              int parentObjKey,
              int seqNO,
              String name,
              String description,
              String isArchivedFlag,
              int docSecurityPolicyKey,
              String docSecurityPolicyName)
    {
        this.companyKey = companyKey;
        this.knowledgeObjKey = knowledgeObjKey;
        this.parentObjKey = parentObjKey;
        this.seqNO = seqNO;
        this.name = name;
        this.description = description;
        this.isArchivedFlag = isArchivedFlag;
        this.docSecurityPolicyKey = docSecurityPolicyKey;
        this.docSecurityPolicyName = docSecurityPolicyName;
    }

    /**
     * Column positions 1 to 9 must follow this order: company key, object key, parent key,
     * sequence number, name, description, archive flag, policy key, policy name.
     */
    public Knowledge(ResultSet rs) throws SQLException 
    {
         CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

         this.companyKey = _rs.getInt(1);
         this.knowledgeObjKey = _rs.getInt(2);
         this.parentObjKey = _rs.getInt(3);
         this.seqNO = _rs.getInt(4);
         this.name = _rs.getString(5);
         this.description = _rs.getString(6);
         this.isArchivedFlag = _rs.getString(7);
         this.docSecurityPolicyKey = _rs.getInt(8);
         this.docSecurityPolicyName = _rs.getString(9);
    }
     
    /**
     * Only the exact text "Y" means archived; null or any other value reads as not archived.
     */
    public boolean isArchived() {
    	return "Y".equals(this.isArchivedFlag);
    }
    
    /**
     * Supplies knowledgeObjKey as this element's tree key; KnowledgeRoot looks entries up by the
     * same key.
     */
    @Override
    public int getKey() {
    	return this.getKnowledgeObjKey();
    }
    
    /**
     * Returns -1 for every entry. Introspection also exposes it as an "objType" property, so
     * toFormSetting writes "-1" for it.
     */
    @Override
	public int getObjType() {		
		return -1;
	}
    
	@Override
	public int getTreeParentObjKey() {
		return this.getParentObjKey();
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getKnowledgeObjKey() {
		return knowledgeObjKey;
	}

	public void setKnowledgeObjKey(int knowledgeObjKey) {
		this.knowledgeObjKey = knowledgeObjKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	@Override
	public String getName() {
		// Returns "" for a null name, so getName().length() never throws; KnowledgeRoot skips
		// entries whose name has length 0.
		return (name==null?"":name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return (description==null?"":description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsArchivedFlag() {
		return (isArchivedFlag==null?"":isArchivedFlag);
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public int getDocSecurityPolicyKey() {
		return docSecurityPolicyKey;
	}

	public void setDocSecurityPolicyKey(int docSecurityPolicyKey) {
		this.docSecurityPolicyKey = docSecurityPolicyKey;
	}

	public String getDocSecurityPolicyName() {
		return (docSecurityPolicyName==null?"":docSecurityPolicyName);
	}

	public void setDocSecurityPolicyName(String docSecurityPolicyName) {
		this.docSecurityPolicyName = docSecurityPolicyName;
	}

	/**
	 * -1 means no suffix on column names; 0 or more appends "_" and the number, for example "_0"
	 * for serial 0.
	 */
	private int beanSerialNumber = -1;
	
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Names are kept as given, duplicates included, and converted to column names only when
	 * toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// Because the String getters never return null, those properties give their text or
			// "", and boolean ones such as archived give "true" or "false"; only an unknown
			// property reaches the catch and gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) 
					+ "_"
					+ this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Besides the stored fields, this includes derived getters such as archived, key,
			// objType and treeParentObjKey, each written under its own column.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		}catch(Exception e) {}
		
		markFormSettingLabel(fs);
	}

	/**
	 * Ints start at 0 and Strings at null, though the String getters still return "".
	 */
	public Knowledge() {
	}
}
