/*
 * Holds one row that links a report key to an attribute reference number, with sum, average,
 * minimum and maximum flags. Each flag counts as on only when it equals "Y". The row is built from
 * a query result, from the field constructor, or by setters. toFormSetting writes it into a
 * FormSetting under keys suffixed with the reference number, then applies any labels recorded by
 * markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MarsReportRule implements FormBean {
	
	private int reportKey;
   	private int udaRefNo;
	private String doSum;
	private String doAvg;
	private String doMin;
	private String doMax;
	
	

	public MarsReportRule(int reportKey, int udaRefNo, String doSum,
			String doAvg, String doMin, String doMax) {
		super();
		this.reportKey = reportKey;
		this.udaRefNo = udaRefNo;
		this.doSum = doSum;
		this.doAvg = doAvg;
		this.doMin = doMin;
		this.doMax = doMax;
	}

	/**
	 * Reads columns 1 to 6 as report key, ref number, sum, avg, min and max, so the query must
	 * select them in that order.
	 */
	public MarsReportRule(ResultSet rs) throws SQLException{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.reportKey = _rs.getInt(1);
		this.udaRefNo = _rs.getInt(2);
		this.doSum = _rs.getString(3);
		this.doAvg = _rs.getString(4);
		this.doMin = _rs.getString(5);
		this.doMax = _rs.getString(6);
	}
    public void toFormSetting(FormSetting fs) {
        
        // Flag keys carry the ref number; for example ref 12 writes do_sum-12, so several rules
        // can share one FormSetting. report_key and uda_ref_no have no suffix, so the last rule
        // written sets those.
        String suffix = "-" + Integer.toString(udaRefNo);       
        fs.put("report_key", "" + reportKey);
        fs.put("uda_ref_no", "" + udaRefNo);
        fs.put("do_sum" + suffix, doSum);
        fs.put("do_avg" + suffix, doAvg);
        fs.put("do_min" + suffix, doMin);        
        fs.put("do_max" + suffix, doMax);
        markFormSettingLabel(fs);
    }
	
	public boolean showSum() {
		return doSum != null && doSum.equals("Y");
	} 
	public boolean showAvg() {
		return doAvg != null && doAvg.equals("Y");
	}
	public boolean showMin() {
		return doMin != null && doMin.equals("Y");
	}
	public boolean showMax() {
		return doMax!= null && doMax.equals("Y");
	}
	
	public int getReportKey() {
		return reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public int getUdaRefNo() {
		return udaRefNo;
	}

	public void setUdaRefNo(int udaRefNo) {
		this.udaRefNo = udaRefNo;
	}

	/**
	 * The flag getters return "" for null, while the show methods treat null as off.
	 */
	public String getDoSum() {
		return doSum == null ? "" : doSum;
	}

	public void setDoSum(String doSum) {
		this.doSum = doSum;
	}

	public String getDoAvg() {
		return doAvg == null ? "" : doAvg;
	}

	public void setDoAvg(String doAvg) {
		this.doAvg = doAvg;
	}

	public String getDoMin() {
		return doMin == null ? "" : doMin;
	}

	public void setDoMin(String doMin) {
		this.doMin = doMin;
	}

	public String getDoMax() {
		return doMax == null ? "" : doMax;
	}

	public void setDoMax(String doMax) {
		this.doMax = doMax;
	}

	//FormBean support
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Recorded names reach a FormSetting only when toFormSetting runs markFormSettingLabel.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);        
    }
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel( computeInputColumnName(label));            
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * Reads the named property by reflection. Any failure, including a missing property or a null
     * value whose toString throws, returns "".
     */
    public String getValue(String name) {
        try {                        
            Object obj = pUtil.getSimpleProperty(this, name);                                    
            return obj.toString();
        }
        catch (Exception e) {
            return "";
        }               
    }

    /**
     * With serial number 2 the converted column name gets "_2" appended. The default of -1 adds no
     * suffix.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)  {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        else {
            return (CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber);
        }            
    }

    public MarsReportRule() {
    }
}
