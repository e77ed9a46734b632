/*
 * Represents one searchable object row (a task, document or bulletin post, told apart by objType)
 * with its project, topic, parent and task keys, summary text and timestamps. It can be built from
 * explicit values or from a ResultSet. Values are exposed three ways: typed getters, a snake_case
 * string lookup through get(), and the FormBean path, where toFormSetting writes each readable
 * property into a FormSetting and then marks queued labels. The get() map is filled once on first
 * use and is not kept in step with later setter calls.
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
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

@SuppressWarnings("SpellCheckingInspection")
public class ModObj implements FormBean {

    /**
     * Parameters follow the same order as the ResultSet columns read by the other constructor,
     * with taskObjKey last.
     */
    public ModObj(int objKey, int bbObjKey,
             int objType, int projObjKey, int topicObjKey, int parentObjKey, int udaSet, int searchType,
             String projName,String summary,
             Timestamp createdAt,Timestamp lastModifiedAt, int taskObjKey) {
        this.objKey = objKey;
        this.bbObjKey = bbObjKey;
        this.objType = objType;
        this.projObjKey = projObjKey;
        this.topicObjKey = topicObjKey;
        this.parentObjKey = parentObjKey;
        this.udaSet = udaSet;
        this.searchType = searchType;

        this.projName = projName;
        this.summary = summary;
        this.createdAt = createdAt;
        this.lastModifiedAt = lastModifiedAt;

        this.taskObjKey = taskObjKey;
    }

    /**
     * Columns 1 to 13 must arrive as objKey, bbObjKey, objType, projObjKey, topicObjKey,
     * parentObjKey, udaSet, searchType, projName, summary, createdAt, lastModifiedAt, taskObjKey.
     */
    public ModObj(ResultSet rs) throws SQLException{
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.objKey = _rs.getInt(1);
        this.bbObjKey = _rs.getInt(2);
        this.objType = _rs.getInt(3);
        this.projObjKey = _rs.getInt(4);
        this.topicObjKey = _rs.getInt(5);
        this.parentObjKey = _rs.getInt(6);
        this.udaSet = _rs.getInt(7);
        this.searchType = _rs.getInt(8);
        this.projName = _rs.getString(9);
        this.summary = _rs.getString(10);
        this.createdAt = _rs.getTimestamp(11);
        this.lastModifiedAt = _rs.getTimestamp(12);
        this.taskObjKey = _rs.getInt(13);
    }

    /**
     * Guards the one-time fill of _fields; once it is true, the map keeps the values it had at
     * that moment.
     */
    private boolean hasInitializedFieldData = false;
    /**
     * Package-visible, so code in this package can read it directly; it stays empty until get()
     * has run once.
     */
    Hashtable<String,String> _fields = new Hashtable<String,String>();
    private void initialFieldData(){
        if (hasInitializedFieldData) {
            return;
        }
        // Only the nine integer keys are stored, each as decimal text. projObjKey is filed under
        // "root_obj_key", so projObjKey 42 gives get("root_obj_key") "42".
        _fields.put("root_obj_key", ""+projObjKey);
        _fields.put("bb_obj_key", ""+bbObjKey);
        _fields.put("topic_obj_key", ""+topicObjKey);
        _fields.put("task_obj_key", ""+taskObjKey);
        _fields.put("uda_set", ""+udaSet);
        _fields.put("obj_type", ""+objType);
        _fields.put("obj_key", ""+objKey);
        _fields.put("search_type", ""+searchType);
        _fields.put("parent_obj_key", ""+parentObjKey);
        hasInitializedFieldData = true;
    }

    /**
     * Returns null for any name outside the nine keys, such as "summary" or "proj_name". Values
     * reflect the fields at the first call: once get() has run, setObjKey(5) leaves get("obj_key")
     * unchanged.
     */
    public String get(String fieldName){
        initialFieldData();
        return _fields.get(fieldName);
    }

    /**
     * objType 0, 1 and 2 select task, document and bulletin post; any other value makes all three
     * checks false.
     */
    public boolean isTask(){
        return this.objType == 0 ;
    }

    public boolean isDoc(){
        return this.objType == 1 ;
    }

    public boolean isBulletinPost(){
        return this.objType == 2 ;
    }

    private int objKey;

    public int getObjKey()
    {
        return this.objKey;  
    }      

    public void setObjKey(int argObjKey)
    {
        this.objKey = argObjKey;
    }

    private int bbObjKey;

    public int getBbObjKey()
    {
        return this.bbObjKey;  
    }      

    public void setBbObjKey(int argBbObjKey)
    {
        this.bbObjKey = argBbObjKey;
    }

    private int objType;

    public int getObjType()
    {
        return this.objType;  
    }      

    public void setObjType(int argObjType)
    {
        this.objType = argObjType;
    }

    private int projObjKey;

    public int getProjObjKey()
    {
        return this.projObjKey;  
    }      

    public void setProjObjKey(int argProjObjKey)
    {
        this.projObjKey = argProjObjKey;
    }

    private int topicObjKey;

    public int getTopicObjKey()
    {
        return this.topicObjKey;  
    }      

    public void setTopicObjKey(int argTopicObjKey)
    {
        this.topicObjKey = argTopicObjKey;
    }

    private int parentObjKey;

    public int getParentObjKey()
    {
        return this.parentObjKey;  
    }      

    public void setParentObjKey(int argParentObjKey)
    {
        this.parentObjKey = argParentObjKey;
    }

    private int udaSet;

    public int getUdaSet()
    {
        return this.udaSet;  
    }      

    public void setUdaSet(int argUdaSet)
    {
        this.udaSet = argUdaSet;
    }

    private int searchType;

    public int getSearchType()
    {
        return this.searchType;  
    }      

    public void setSearchType(int argSearchType)
    {
        this.searchType = argSearchType;
    }

    private String projName;

    /**
     * Null text is returned as "", so getValue yields "" for a missing name or summary without
     * relying on the exception path.
     */
    public String getProjName()
    {
        return this.projName == null ? "" : this.projName;  
    }      

    public void setProjName(String argProjName)
    {
        this.projName = argProjName;
    }

    private String summary;

    public String getSummary()
    {
        return this.summary == null ? "" : this.summary;  
    }      

    public void setSummary(String argSummary)
    {
        this.summary = argSummary;
    }

    private Timestamp createdAt;

    public Timestamp getCreatedAt()
    {
        return this.createdAt;  
    }      

    public void setCreatedAt(Timestamp argCreatedAt)
    {
        this.createdAt = argCreatedAt;
    }

    private Timestamp lastModifiedAt;

    public Timestamp getLastModifiedAt()
    {
        return this.lastModifiedAt;  
    }      

    public void setLastModifiedAt(Timestamp argLastModifiedAt)
    {
        this.lastModifiedAt = argLastModifiedAt;
    }

    private int taskObjKey;

    public int getTaskObjKey()
    {
        return this.taskObjKey;  
    }

    public void setTaskObjKey(int argTaskObjKey)
    {
        this.taskObjKey = argTaskObjKey;
    }

    // An added serial number of this Bean, initial value < 0 (default -1) means no bean serial number 
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int argSN)
    {
        beanSerialNumber = argSN;
    }
    public int getBeanSerialNumber()
    {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Queued names keep their order and duplicates, and are converted with the serial number in
     * effect when toFormSetting runs.
     */
    public void markLabel(String argName)
    {
        invalidFieldNames.add(argName);
    }

    private void markFormSettingLabel(FormSetting fs)
    {
        for(String label : invalidFieldNames)
        {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
    * This method is often called by Validator to obtain the value of specified property in the data bean.
    */
    public String getValue(String argFieldName)
    {
        try
        {
            // Null values, such as an unset timestamp, throw on toString, and unknown names throw
            // in getSimpleProperty; both return "".
            return pUtil.getSimpleProperty(this, argFieldName).toString();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    private String computeInputColumnName(String argPropertyName)
    {
        // Serial number 1 appends "_1"; negative values, the default -1 included, add nothing.
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(argPropertyName);

        return CtuUtil.convertBeanPropertyNameToInputColumnName(argPropertyName) + "_" + beanSerialNumber;
    }
    /**
    * Get the property values of this bean.
    */
    public void toFormSetting(FormSetting fs)
    {
        try
        {
            // Introspection also picks up the derived boolean getters task, doc and bulletinPost,
            // along with beanSerialNumber, so these are written too. An exception ends the loop
            // silently, and labels are marked regardless.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for(int i=0; i < descriptors.length; i++)
            {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        }
        catch(Exception e)
        {
        }

        markFormSettingLabel(fs);
    }

    public ModObj()
    {
    }
}
