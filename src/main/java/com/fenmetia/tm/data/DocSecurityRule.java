/*
 * Holds one company's print and watermark settings as an immutable object, built either from
 * explicit values or from the current row of a ResultSet. The flag methods answer yes/no
 * questions, and toFormSetting copies every field into a FormSetting for display. Flags are kept
 * as raw strings and interpreted only when asked, so a null or unexpected flag is stored as is and
 * reads as false.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DocSecurityRule {
    private final int companyKey;
	private final String addWatermarkFlag;
	private final String canPrintFlag;
	private final String showWatermarkImgFlag;
	private final String showWatermarkLabelFlag;
	private final String watermarkImg;
	private final int watermarkImgPos;
	private final String watermarkLabel;
	private final int watermarkLabelPos;
	private final int conf_obj_id;

	public DocSecurityRule(int companyKey,
		    String addWatermarkFlag,
		    String canPrintFlag,
		    String showWatermarkImgFlag, 
		    String showWatermarkLabelFlag,
		    String watermarkImg,
		    int watermarkImgPos,
		    String watermarkLabel,
		    int watermarkLabelPos,
		    int conf_obj_id
	) {
		this.companyKey = companyKey;
		this.addWatermarkFlag = addWatermarkFlag;
		this.canPrintFlag = canPrintFlag;
		this.showWatermarkImgFlag = showWatermarkImgFlag;
		this.showWatermarkLabelFlag = showWatermarkLabelFlag;
		this.watermarkImg = watermarkImg;
		this.watermarkImgPos = watermarkImgPos;
		this.watermarkLabel = watermarkLabel;
		this.watermarkLabelPos = watermarkLabelPos;
		this.conf_obj_id = conf_obj_id;
	}
	
	/**
	 * Reads the cursor's current row by column position 1 to 10, so the select list must return
	 * the columns in the same order as the fields are declared. The caller positions the cursor
	 * first.
	 */
	public DocSecurityRule(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.addWatermarkFlag = _rs.getString(2);
		this.canPrintFlag = _rs.getString(3);
		this.showWatermarkImgFlag = _rs.getString(4);
		this.showWatermarkLabelFlag = _rs.getString(5);
		this.watermarkImg = _rs.getString(6);
		this.watermarkImgPos = _rs.getInt(7);
		this.watermarkLabel = _rs.getString(8);
		this.watermarkLabelPos = _rs.getInt(9);
		this.conf_obj_id = _rs.getInt(10);
}
	
	/**
	 * Each flag test matches exactly "Y" and is case-sensitive; null, "N", "y" or any other value
	 * gives false. The null check comes first, so no exception is thrown.
	 */
	public boolean canPrint() {
		return canPrintFlag != null && canPrintFlag.equals("Y");
	}
	
	public boolean showWatermarkImg() {
		return showWatermarkImgFlag != null && showWatermarkImgFlag.equals("Y");
	}
	
	public boolean showWatermarkLabel() {
		return showWatermarkLabelFlag != null && showWatermarkLabelFlag.equals("Y");
	}
	
	public boolean addWatermark() {
		return addWatermarkFlag != null && addWatermarkFlag.equals("Y");
	}

	/**
	 * Ints become decimal text by string concatenation (watermarkImgPos 3 becomes "3"). String
	 * fields go in unchanged, so a null flag reaches the FormSetting as null rather than the empty
	 * string the getters return.
	 */
	public void toFormSetting(FormSetting fs) {
		fs.put("companyKey", "" + companyKey);
		fs.put("addWatermarkFlag", addWatermarkFlag);
		fs.put("canPrintFlag", canPrintFlag);
		fs.put("showWatermarkImgFlag", showWatermarkImgFlag);
		fs.put("showWatermarkLabelFlag", showWatermarkLabelFlag);
		fs.put("watermarkImg", watermarkImg);
		fs.put("watermarkImgPos", "" + watermarkImgPos);
		fs.put("watermarkLabel", watermarkLabel);
		fs.put("watermarkLabelPos", "" + watermarkLabelPos);
		fs.put("conf_obj_id", "" + conf_obj_id);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public String getAddWatermarkFlag() {
		return addWatermarkFlag == null ? "" : addWatermarkFlag;
	}

	public String getCanPrintFlag() {
		return canPrintFlag == null ? "" : canPrintFlag;
	}

	public String getShowWatermarkImgFlag() {
		return showWatermarkImgFlag == null ? "" : showWatermarkImgFlag;
	}

	public String getShowWatermarkLabelFlag() {
		return showWatermarkLabelFlag == null ? "" : showWatermarkLabelFlag;
	}

	public String getWatermarkImg() {
		return watermarkImg == null ? "" : watermarkImg;
	}

	public int getWatermarkImgPos() {
		return watermarkImgPos;
	}

	public String getWatermarkLabel() {
		return watermarkLabel == null ? "" : watermarkLabel;
	}

	public int getWatermarkLabelPos() {
		return watermarkLabelPos;
	}

	public int getConf_obj_id() {
		return conf_obj_id;
	}
	
}
