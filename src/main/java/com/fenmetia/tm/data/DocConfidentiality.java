/*
 * Holds one confidentiality setting: company, object keys, policy key, a label and a
 * watermark-layout flag. It is built either from explicit values or from the current row of a JDBC
 * result set, and it can copy itself into a FormSetting as text. All fields are final, so an
 * instance never changes after it is constructed.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DocConfidentiality {
	
	private final int companyKey;
	private final int confObjKey;
	private final int confObjID;
	private final int policyObjKey;
	private final String confObjLabel;
	private final String useDefaultWatermarkLayoutFlag;
	
	public DocConfidentiality(int companyKey, int confObjKey, int confObjID, int policyObjKey, String confObjLabel, String useDefaultWatermarkLayoutFlag) {
		this.companyKey=companyKey;
		this.confObjKey=confObjKey;
		this.confObjID=confObjID;
		this.policyObjKey=policyObjKey;
		this.confObjLabel=confObjLabel;
		this.useDefaultWatermarkLayoutFlag=useDefaultWatermarkLayoutFlag;
	}
	
	/**
	 * Reads columns 1 to 6 by position, so the query feeding this row must select company key,
	 * object key, object ID, policy key, label and flag in that order.
	 */
	public DocConfidentiality(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey=_rs.getInt(1);
		confObjKey=_rs.getInt(2);
		confObjID=_rs.getInt(3);
		policyObjKey=_rs.getInt(4);
		confObjLabel=_rs.getString(5);
		useDefaultWatermarkLayoutFlag=_rs.getString(6);
	}
	
	public void toFormSetting(FormSetting fs) {
		fs.put("companyKey", ""+companyKey);
		fs.put("confObjKey", ""+confObjKey);
		fs.put("confObjID", ""+confObjID);
		fs.put("policyObjKey", ""+policyObjKey);
		fs.put("confObjLabel", confObjLabel);
		fs.put("useDefaultWatermarkLayoutFlag", useDefaultWatermarkLayoutFlag);
	}
	
	
	/**
	 * Only an exact, case-sensitive "Y" gives true. Null, "y" and any other value give false.
	 */
	public boolean useDefaultWatermarkLayout() {
		if("Y".equals(useDefaultWatermarkLayoutFlag)) {
			return true;
		}
		return false;
	}
	

	public int getCompanyKey() { return companyKey; }
	public int getConfObjKey() { return confObjKey; }
	public int getConfObjID() { return confObjID; }
	public int getPolicyObjKey() { return policyObjKey; }
	public String getConfObjLabel() { return confObjLabel==null ? "" : confObjLabel; }	
	public String getUseDefaultWatermarkLayoutFlag() { return useDefaultWatermarkLayoutFlag==null ? "" : useDefaultWatermarkLayoutFlag; }


}
