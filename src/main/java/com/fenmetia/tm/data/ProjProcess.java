/*
 * Holds one process definition of a project, read positionally from a query row. It exposes its
 * "Y"/"N" flags as booleans and carries a caller-supplied list of state definitions. Form export
 * works like ProjMember's: toFormSetting copies each bean property into a FormSetting under a
 * column name suffixed with the serial number when one is set, then marks the property names
 * recorded by markLabel.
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

public class ProjProcess implements FormBean {
    private int companyKey;
    private int projObjKey;
    private int udaSet;
    private int processKey;
    private String processName;
    private String sendEmailNotifyFlag;
    private String isDefaultProcessFlag;
    private String isAppliedSignatureFlag;
    
    /**
     * Column order: 1 company key, 2 project object key, 3 uda set, 4 process key, 5 name, 6 email
     * notify flag, 7 default flag, 8 signature flag.
     */
    public ProjProcess(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.projObjKey = _rs.getInt(2);
        this.udaSet = _rs.getInt(3);
        this.processKey = _rs.getInt(4);
        this.processName = _rs.getString(5);
        this.sendEmailNotifyFlag = _rs.getString(6);
        this.isDefaultProcessFlag = _rs.getString(7);
        this.isAppliedSignatureFlag = _rs.getString(8);
    }
    
    /**
     * Only the exact value "Y" counts; null, "N" or lowercase "y" all give false.
     */
    public boolean isDefaultProcess() {
        return null != isDefaultProcessFlag && isDefaultProcessFlag.equals("Y");
    }
    
    public boolean needToSendEmailNotification() {
        return null != sendEmailNotifyFlag && sendEmailNotifyFlag.equals("Y");
    }
    
    /**
     * Not filled by either constructor; it stays null until setStateDefs is called.
     */
    List<StateDef> stateDefs;
    public List<StateDef> getStateDefs() {
        return this.stateDefs;
    }
    
    public void setStateDefs(List<StateDef> stateDefs) {
        this.stateDefs = stateDefs;
    }

    public boolean isAppliedSignature() {
        // The same "Y" test, written with the constant first so a null flag gives false.
        return "Y".equals(isAppliedSignatureFlag);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getUdaSet() {
		return udaSet;
	}

	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}

	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	/**
	 * String getters return "" for null, so form export writes empty text for unset columns.
	 */
	public String getProcessName() {
		return processName == null ? "" : processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getSendEmailNotifyFlag() {
		return sendEmailNotifyFlag == null ? "" : sendEmailNotifyFlag;
	}

	public void setSendEmailNotifyFlag(String sendEmailNotifyFlag) {
		this.sendEmailNotifyFlag = sendEmailNotifyFlag;
	}

	public String getIsDefaultProcessFlag() {
		return isDefaultProcessFlag == null ? "" : isDefaultProcessFlag;
	}

	public void setIsDefaultProcessFlag(String isDefaultProcessFlag) {
		this.isDefaultProcessFlag = isDefaultProcessFlag;
	}

	public String getIsAppliedSignatureFlag() {
		return isAppliedSignatureFlag == null ? "" : isAppliedSignatureFlag;
	}

	public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
	}
	
    /**
     * -1 means no serial suffix; 0 or more is appended to every input column name.
     */
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
      beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
      return beanSerialNumber;
    }
    //如果是無效的field name,必須加入到 invalidFieldNames list中
    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Property names added here are marked on the form by toFormSetting; duplicates are marked
     * again.
     */
    public void markLabel(String name) {
      invalidFieldNames.add(name);
    }
    private void markFormSettingLabel(FormSetting fs) {
      for(String label : invalidFieldNames) {
        fs.markLabel(computeInputColumnName(label));
      }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * A failed lookup or a null property value ends in a caught exception and gives "".
     */
    public String getValue(String name) {
      try {
        return pUtil.getSimpleProperty(this, name).toString();
      }
      catch (Exception e) {
        return "";
      }
    }

    /**
     * e.g. serial 2 turns the converted name of processKey into that name plus "_2".
     */
    private String computeInputColumnName(String propertyName) {
      if(beanSerialNumber < 0)
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
      else
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * JavaBeans introspection also yields read-only properties such as defaultProcess and
     * appliedSignature, but not needToSendEmailNotification, whose name is not a getter; any
     * exception stops the loop quietly before labels are marked.
     */
    public void toFormSetting(FormSetting fs) {
      try {
        PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
        for(int i = 0;i < descriptors.length; i ++) {
          String propertyName = descriptors[i].getName();
          String inputColumnName = computeInputColumnName(propertyName);
          fs.put(inputColumnName, getValue(propertyName));
        }
      } catch(Exception e) {}
      markFormSettingLabel(fs);
    }

    public ProjProcess() {
        super();
    }
   
    
}
