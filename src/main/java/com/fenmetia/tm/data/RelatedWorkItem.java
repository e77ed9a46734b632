/*
 * Holds one related-work row: keys, a note, a creation time, an object type, project fields and
 * three parallel sets of name, owner id and owner name. getSummary, getOwnerID and getOwnerName
 * pick one set by objType. An instance comes from an 18-column result set read by position or from
 * the full constructor. As a FormBean, toFormSetting copies every readable bean property into a
 * FormSetting under input column names, suffixed by the bean serial number when one is set. It
 * then marks labels for the properties recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class RelatedWorkItem implements FormBean {
	private int objKey;
	private int relatedIssueObjKey;
	private String relationNote;
	private Timestamp createdAt;
	/**
	 * Selects which pseduObj* set the derived getters read; only 1, 2 and 3 are mapped, and any
	 * other value gives "".
	 */
	private int objType;
	private int rootObjKey;
	private String projName;
	private String projOwnerID;
	private String projOwnerName;
	private String pseduObjNameForProject;
	private String pseduObjNameForTopic;
	private String pseduObjNameForTask;
	private String pseduObjOwnerIDForProject;
	private String pseduObjOwnerIDForTopic;
	private String pseduObjOwnerIDForTask;
	private String pseduObjOwnerNameForProject;
  private String pseduObjOwnerNameForTopic;
  private String pseduObjOwnerNameForTask;


	public RelatedWorkItem(int objKey, int relatedIssueObjKey, String relationNote,
      Timestamp createdAt, int objType, int rootObjKey, String projName,
      String projOwnerID, String projOwnerName, String pseduObjNameForProject,
      String pseduObjNameForTopic, String pseduObjNameForTask,
      String pseduObjOwnerIDForProject, String pseduObjOwnerIDForTopic,
      String pseduObjOwnerIDForTask, String pseduObjOwnerNameForProject,
      String pseduObjOwnerNameForTopic, String pseduObjOwnerNameForTask) {
    super();
    this.objKey = objKey;
    this.relatedIssueObjKey = relatedIssueObjKey;
    this.relationNote = relationNote;
    this.createdAt = createdAt;
    this.objType = objType;
    this.rootObjKey = rootObjKey;
    this.projName = projName;
    this.projOwnerID = projOwnerID;
    this.projOwnerName = projOwnerName;
    this.pseduObjNameForProject = pseduObjNameForProject;
    this.pseduObjNameForTopic = pseduObjNameForTopic;
    this.pseduObjNameForTask = pseduObjNameForTask;
    this.pseduObjOwnerIDForProject = pseduObjOwnerIDForProject;
    this.pseduObjOwnerIDForTopic = pseduObjOwnerIDForTopic;
    this.pseduObjOwnerIDForTask = pseduObjOwnerIDForTask;
    this.pseduObjOwnerNameForProject = pseduObjOwnerNameForProject;
    this.pseduObjOwnerNameForTopic = pseduObjOwnerNameForTopic;
    this.pseduObjOwnerNameForTask = pseduObjOwnerNameForTask;
  }

  /**
   * Fields are read strictly by column position, 1 to 18 in declaration order, so the query's
   * select list must keep exactly this order or values land in the wrong fields.
   */
  public RelatedWorkItem(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    this.objKey = _rs.getInt(1);
    this.relatedIssueObjKey = _rs.getInt(2);
    this.relationNote = _rs.getString(3);
    this.createdAt = _rs.getTimestamp(4);
    this.objType = _rs.getInt(5);
    this.rootObjKey = _rs.getInt(6);
    this.projName = _rs.getString(7);
    this.projOwnerID = _rs.getString(8);
    this.projOwnerName = _rs.getString(9);
    this.pseduObjNameForProject = _rs.getString(10);
    this.pseduObjNameForTopic = _rs.getString(11);
    this.pseduObjNameForTask = _rs.getString(12);
    this.pseduObjOwnerIDForProject = _rs.getString(13);
    this.pseduObjOwnerIDForTopic = _rs.getString(14);
    this.pseduObjOwnerIDForTask = _rs.getString(15);
    this.pseduObjOwnerNameForProject = _rs.getString(16);
    this.pseduObjOwnerNameForTopic = _rs.getString(17);
    this.pseduObjOwnerNameForTask = _rs.getString(18);
  }
	
	/**
	 * objType 1 returns the project name field, 2 the topic one and 3 the task one. Unlike the
	 * per-field getters below, this returns the raw field, so a null column yields null here, not
	 * "".
	 */
	public String getSummary() {
    String summary = "";
    switch (this.objType) {
    case 1:
      summary = this.pseduObjNameForProject;
      break;
    case 2:
      summary = this.pseduObjNameForTopic;
      break;
    case 3:
      summary = this.pseduObjNameForTask;
      break;
    }
    return summary;
	}
	
	/**
	 * Uses the same objType mapping as getSummary: 1 project, 2 topic, 3 task, otherwise "". A
	 * null field is returned as null.
	 */
	public String getOwnerID() {
	  String id = "";
    switch (this.objType) {
    case 1:
      id = this.pseduObjOwnerIDForProject;
      break;
    case 2:
      id = this.pseduObjOwnerIDForTopic;
      break;
    case 3:
      id = this.pseduObjOwnerIDForTask;
      break;
    }
    return id;
  }
  
  /**
   * Uses the same objType mapping as getSummary. With objType 3 and a null task owner name, this
   * returns null, not "".
   */
  public String getOwnerName() {
    String name = "";
    switch (this.objType) {
    case 1:
      name = this.pseduObjOwnerNameForProject;
      break;
    case 2:
      name = this.pseduObjOwnerNameForTopic;
      break;
    case 3:
      name = this.pseduObjOwnerNameForTask;
      break;
    }
    return name;
  }

  public int getObjKey() {
    return objKey;
  }

  public void setObjKey(int objKey) {
    this.objKey = objKey;
  }

  public int getRelatedIssueObjKey() {
    return relatedIssueObjKey;
  }

  public void setRelatedIssueObjKey(int relatedIssueObjKey) {
    this.relatedIssueObjKey = relatedIssueObjKey;
  }

  public String getRelationNote() {
    // A null note becomes "", as in every String getter below, so form output never shows a
    // missing value as null.
    return this.relationNote == null ? "" : relationNote;
  }

  public void setRelationNote(String relationNote) {
    this.relationNote = relationNote;
  }

  /**
   * May return null. getValue then turns it into "" through its catch, because toString fails on
   * null.
   */
  public Timestamp getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Timestamp createdAt) {
    this.createdAt = createdAt;
  }

  public int getObjType() {
    return objType;
  }

  public void setObjType(int objType) {
    this.objType = objType;
  }

  public int getRootObjKey() {
    return rootObjKey;
  }

  public void setRootObjKey(int rootObjKey) {
    this.rootObjKey = rootObjKey;
  }

  public String getProjName() {
    return this.projName == null ? "" : projName;
  }

  public void setProjName(String projName) {
    this.projName = projName;
  }

  public String getProjOwnerID() {
    return this.projOwnerID == null ? "" : projOwnerID;
  }

  public void setProjOwnerID(String projOwnerID) {
    this.projOwnerID = projOwnerID;
  }

  public String getProjOwnerName() {
    return this.projOwnerName == null ? "" : projOwnerName;
  }

  public void setProjOwnerName(String projOwnerName) {
    this.projOwnerName = projOwnerName;
  }

  public String getPseduObjNameForProject() {
    return this.pseduObjNameForProject == null ? "" : this.pseduObjNameForProject;
  }

  public void setPseduObjNameForProject(String pseduObjNameForProject) {
    this.pseduObjNameForProject = pseduObjNameForProject;
  }

  public String getPseduObjNameForTopic() {
    return this.pseduObjNameForTopic == null ? "" : this.pseduObjNameForTopic;
  }

  public void setPseduObjNameForTopic(String pseduObjNameForTopic) {
    this.pseduObjNameForTopic = pseduObjNameForTopic;
  }

  public String getPseduObjNameForTask() {
    return this.pseduObjNameForTask == null ? "" : this.pseduObjNameForTask;
  }

  public void setPseduObjNameForTask(String pseduObjNameForTask) {
    this.pseduObjNameForTask = pseduObjNameForTask;
  }

  public String getPseduObjOwnerIDForProject() {
    return this.pseduObjOwnerIDForProject == null ? "" : this.pseduObjOwnerIDForProject;
  }

  public void setPseduObjOwnerIDForProject(String pseduObjOwnerIDForProject) {
    this.pseduObjOwnerIDForProject = pseduObjOwnerIDForProject;
  }

  public String getPseduObjOwnerIDForTopic() {
    return this.pseduObjOwnerIDForTopic == null ? "" : this.pseduObjOwnerIDForTopic;
  }

  public void setPseduObjOwnerIDForTopic(String pseduObjOwnerIDForTopic) {
    this.pseduObjOwnerIDForTopic = pseduObjOwnerIDForTopic;
  }

  public String getPseduObjOwnerIDForTask() {
    return this.pseduObjOwnerIDForTask == null ? "" : this.pseduObjOwnerIDForTask;
  }

  public void setPseduObjOwnerIDForTask(String pseduObjOwnerIDForTask) {
    this.pseduObjOwnerIDForTask = pseduObjOwnerIDForTask;
  }

  public String getPseduObjOwnerNameForProject() {
    return this.pseduObjOwnerNameForProject == null ? "" : this.pseduObjOwnerNameForProject;
  }

  public void setPseduObjOwnerNameForProject(
      String pseduObjOwnerNameForProject) {
    this.pseduObjOwnerNameForProject = pseduObjOwnerNameForProject;
  }

  public String getPseduObjOwnerNameForTopic() {
    return this.pseduObjOwnerNameForTopic == null ? "" : this.pseduObjOwnerNameForTopic;
  }

  public void setPseduObjOwnerNameForTopic(String pseduObjOwnerNameForTopic) {
    this.pseduObjOwnerNameForTopic = pseduObjOwnerNameForTopic;
  }

  public String getPseduObjOwnerNameForTask() {
    return this.pseduObjOwnerNameForTask == null ? "" : this.pseduObjOwnerNameForTask;
  }

  public void setPseduObjOwnerNameForTask(String pseduObjOwnerNameForTask) {
    this.pseduObjOwnerNameForTask = pseduObjOwnerNameForTask;
  }
	
	
	//FormBean Implementation
	private int beanSerialNumber = -1;
	/**
	 * The default of -1 means no suffix. Any value of 0 or more appends "_n" to every input column
	 * name, keeping apart the names of beans with different serials in one FormSetting.
	 */
	public void setBeanSerialNumber(int serialNumber) {beanSerialNumber = serialNumber;}
	public int getBeanSerialNumber() {return beanSerialNumber;}
	
	/**
	 * Property names recorded by markLabel. The list is never cleared, so each toFormSetting call
	 * marks them all again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
  /**
   * Takes a bean property name, not an input column name; it is converted only when the labels are
   * written out.
   */
  public void markLabel(String name) {invalidFieldNames.add(name);}
  private void markFormSettingLabel(FormSetting fs) {
    for (String label: invalidFieldNames)
      fs.markLabel(computeInputColumnName(label));
  }
  	
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();	
	/**
	 * Reads through the bean getter, so "summary" calls getSummary. Any failure gives "": an
	 * unknown name, a getter exception, or a null result, whose toString throws.
	 */
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch(Exception e){
			return "";
		}
	}
	
	/**
	 * With serial 2, the converted property name gets "_2" appended. Serial 0 still appends "_0",
	 * because only negative values skip the suffix.
	 */
	private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }
  }
	
	/**
	 * The descriptors include the read-only derived properties such as summary, ownerID and
	 * ownerName, so they are written too. If reading stops partway, the entries already put stay
	 * in fs.
	 */
	public void toFormSetting(FormSetting fs) {
	  try {
  	  PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
  	  for(int i = 0; i < descriptors.length; i++){
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    }
    catch(Exception e) {
      //do nothing
    }
	  // This runs outside the try, so invalid labels are marked even when copying the properties
	  // failed.
	  markFormSettingLabel(fs);
	}

	/**
	 * Leaves the ints at 0 and the Strings null. With objType 0, the derived getters return "".
	 */
	public RelatedWorkItem() {}

}
