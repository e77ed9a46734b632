/*
 * Holds one working-progress row attached to a phase report, with stored fields and display-only
 * progress figures. It is built either from explicit values or from a JDBC row, and both paths
 * finish with init(), which turns the integer start and finish values into CtuDate objects. The
 * double progress fields use -99999.0 as a marker for no value: the Str getters turn the marker
 * into an empty string, the Value getters turn it into a caller-chosen default, and the Value
 * setters store it for null. The cumulative and variance fields are never loaded here; callers
 * fill them through the setters.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 工作進度. 附屬於SpPhaseReport
 */
public class SpWorkingProgress {
	
	// Readonly parameters (而且從constructor取得)
	private final int projObjKey;
	private final int progressKey;
	private final int objKey;
	private final int reportKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final Timestamp createdAt;
	private final int actualStart;
	private final int actualFinish;
	// Normal parameters (而且從constructor取得)
	private double actualProgress;
	private String executiveSummary;
	private String note;
	/**
	 * Kept as the raw stored flag; isArchived() treats only an exact "Y" as archived, and
	 * getIsArchivedFlag() returns "" for null.
	 */
	private final String isArchivedFlag;
	// 不會存進DB的暫存屬性; -99999 表示無值
	private CtuDate actualStartDay = new CtuDate();
	private CtuDate actualFinishDay = new CtuDate();
	/**
	 * All four figures start at the no-value marker, so they format as empty and read as the
	 * caller's default until a setter assigns them.
	 */
	private double planProgress = -99999.0;
	private double planProgressCumulative = -99999.0;
	private double actualProgressCumulative = -99999.0;
	private double progressVarianceCumulative = -99999.0;

	
	/**
	 * The arguments map one-to-one onto the fields; init() runs last because it reads actualStart
	 * and actualFinish.
	 */
	public SpWorkingProgress(int projObjKey, int progressKey, int objKey, int reportKey,
			int createdBy, String createdByID, String createdByName, java.sql.Timestamp createdAt,
			int actualStart, int actualFinish, double actualProgress, 
			String executiveSummary, String note, String isArchivedFlag) {
		
		this.projObjKey = projObjKey;
		this.progressKey = progressKey;
		this.objKey = objKey;
		this.reportKey = reportKey;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.actualStart = actualStart;
		this.actualFinish = actualFinish;
		
		this.actualProgress = actualProgress;
		this.executiveSummary = executiveSummary;
		this.note = note;
		this.isArchivedFlag = isArchivedFlag;
		
		init();
	}
	
	/**
	 * Columns are read by position, so the query must return the 14 columns in exactly this order:
	 * keys 1-4, creator 5-7, created time 8, start/finish 9-10, progress 11, summary 12, note 13,
	 * archived flag 14.
	 */
	public SpWorkingProgress(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		
		projObjKey = _rs.getInt(1);
		progressKey = _rs.getInt(2);
		objKey = _rs.getInt(3);
		reportKey = _rs.getInt(4);
		createdBy = _rs.getInt(5);
		createdByID = _rs.getString(6);
		createdByName = _rs.getString(7);
		createdAt = _rs.getTimestamp(8);
		
		actualStart = _rs.getInt(9);
		actualFinish = _rs.getInt(10);
		
		actualProgress = _rs.getDouble(11);
		executiveSummary = _rs.getString(12);
		note = _rs.getString(13);
		isArchivedFlag = _rs.getString(14);
		
		init();
	}
	
	/**
	 * If a CtuDate cannot be built from the integer, the exception is swallowed and the field
	 * keeps the default CtuDate set at its declaration.
	 */
	private void init() {
		try { actualStartDay = new CtuDate(actualStart); } catch (Exception e) {}
		try { actualFinishDay = new CtuDate(actualFinish); } catch (Exception e) {}
	}
	
	/**
	 * 提供這個Row的資料給<form>片段做資料轉換.
	 * @param suffix 需有"_"
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		// Each key gets the caller's suffix, so several rows can share one form, e.g. suffix "_3"
		// gives "actual_start_3".
		fs.put("actual_start"+suffix, this.actualStartDay.toString());
		fs.put("actual_finish"+suffix, this.actualFinishDay.toString());
		fs.put("actual_progress"+suffix, this.getActualProgressStr(false));
		// Summary and note are put as stored and may be null, unlike their getters, which return
		// "".
		fs.put("executive_summary"+suffix, this.executiveSummary);
		fs.put("note"+suffix, this.note);
	}
	
	/**
	 * A row counts as persisted only when it carries a creation timestamp; the field-by-field
	 * constructor with a null createdAt yields an unsaved row.
	 */
	public boolean isStoredInDb() {
		return createdAt != null;
	}
	
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}
	
	/**
	 * 計畫進度. 期間內.
	 */
	public double getPlanProgress() {
		return planProgress;
	}
	public void setPlanProgress(double planProgress) {
		this.planProgress = planProgress;
	}
	public double getPlanProgressCumulative() {
		return planProgressCumulative;
	}
	public void setPlanProgressCumulative(double planProgressCumulative) {
		this.planProgressCumulative = planProgressCumulative;
	}
	public double getActualProgressCumulative() {
		return actualProgressCumulative;
	}
	public void setActualProgressCumulative(double actualProgressCumulative) {
		this.actualProgressCumulative = actualProgressCumulative;
	}
	public double getProgressVarianceCumulative() {
		return progressVarianceCumulative;
	}
	public void setProgressVarianceCumulative(double progressVarianceCumulative) {
		this.progressVarianceCumulative = progressVarianceCumulative;
	}

    /**
     * @param isShowThousand 參考FormSetting.formatDouble
     */
    public String getActualProgressStr(boolean isShowThousand) {
        // Only an exact -99999.0 is treated as empty; any other value, negative ones included, is
        // formatted with 2 passed as the last argument of formatDouble.
        return (actualProgress != -99999.0) ? FormSetting.formatDouble(actualProgress, isShowThousand, 2) : "";
    }
    
    /**
     * @param isShowThousand 參考FormSetting.formatDouble
     */
    public String getPlanProgressStr(boolean isShowThousand) {
        return (planProgress != -99999.0) ? FormSetting.formatDouble(planProgress, isShowThousand, 2) : "";
    }
    
    /**
     * @param isShowThousand 參考FormSetting.formatDouble
     */
    public String getPlanProgressCumulativeStr(boolean isShowThousand) {
        return (planProgressCumulative != -99999.0) ? FormSetting.formatDouble(planProgressCumulative, isShowThousand, 2) : "";
    }
    
    /**
     * @param isShowThousand 參考FormSetting.formatDouble
     */
    public String getActualProgressCumulativeStr(boolean isShowThousand) {
        return (actualProgressCumulative != -99999.0) ? FormSetting.formatDouble(actualProgressCumulative, isShowThousand, 2) : "";
    }
    
    /**
     * @param isShowThousand 參考FormSetting.formatDouble
     */
    public String getProgressVarianceCumulativeStr(boolean isShowThousand) {
        return (progressVarianceCumulative != -99999.0) ? FormSetting.formatDouble(progressVarianceCumulative, isShowThousand, 2) : "";
    }
    
    /**
     * @param defaultValue 當private值==-99999, 會回傳這個defaultValue
     */
    public Double getPlanProgressValue(Double defaultValue) {
        // A real progress value of exactly -99999.0 cannot be told apart from no value; it also
        // returns defaultValue.
        return (planProgress != -99999.0) ? new Double(planProgress) : defaultValue;
    }
    
    /**
     * @param defaultValue 當private值==-99999, 會回傳這個defaultValue
     */
    public Double getActualProgressValue(Double defaultValue) {
        return (actualProgress != -99999.0) ? new Double(actualProgress) : defaultValue;
    }
    
    /**
     * @param defaultValue 當private值==-99999, 會回傳這個defaultValue
     */
    public Double getPlanProgressCumulativeValue(Double defaultValue) {
        return (planProgressCumulative != -99999.0) ? new Double(planProgressCumulative) : defaultValue;
    }
    
    /**
     * @param defaultValue 當private值==-99999, 會回傳這個defaultValue
     */
    public Double getActualProgressCumulativeValue(Double defaultValue) {
        return (actualProgressCumulative != -99999.0) ? new Double(actualProgressCumulative) : defaultValue;
    }
    
    /**
     * @param defaultValue 當private值==-99999, 會回傳這個defaultValue
     */
    public Double getProgressVarianceCumulativeValue(Double defaultValue) {
        return (progressVarianceCumulative != -99999.0) ? new Double(progressVarianceCumulative) : defaultValue;
    }
	
	/**
	 * @param planProgress null表示無值, 存為-99999
	 */
	public void setPlanProgressValue(Double planProgress) {
		// Unlike the plain double setters above, these map null to the marker, so getX(default)
		// later returns the default.
		this.planProgress = (planProgress != null) ? planProgress : -99999.0;
	}
    
    /**
     * @param actualProgress null表示無值, 存為-99999
     */
    public void setActualProgressValue(Double actualProgress) {
        this.actualProgress = (actualProgress != null) ? actualProgress : -99999.0;
    }
	
    /**
     * @param planProgressCumulative null表示無值, 存為-99999
     */
    public void setPlanProgressCumulativeValue(Double planProgressCumulative) {
        this.planProgressCumulative = (planProgressCumulative != null) ? planProgressCumulative : -99999.0;
    }
    
    /**
     * @param actualProgressCumulative null表示無值, 存為-99999
     */
    public void setActualProgressCumulativeValue(Double actualProgressCumulative) {
        this.actualProgressCumulative = (actualProgressCumulative != null) ? actualProgressCumulative : -99999.0;
    }
    
    /**
     * @param progressVarianceCumulative null表示無值, 存為-99999
     */
    public void setProgressVarianceCumulativeValue(Double progressVarianceCumulative) {
        this.progressVarianceCumulative = (progressVarianceCumulative != null) ? progressVarianceCumulative : -99999.0;
    }
	
	/**
	 * The returned CtuDate is the object this row holds, so changes made by the caller show up in
	 * this row.
	 */
	public CtuDate getActualStartDay() {
		return actualStartDay;
	}

	public CtuDate getActualFinishDay() {
		return actualFinishDay;
	}
	
	public int getProjObjKey() {
		return projObjKey;
	}

	public int getProgressKey() {
		return progressKey;
	}

	public int getObjKey() {
		return objKey;
	}

	public int getReportKey() {
		return reportKey;
	}

	public int getCreatedBy() {
		return createdBy;
	}
    
    public String getCreatedByID() {
        // Null creator ID and name come back as empty strings, so callers need no null check.
        return (createdByID == null) ? "" : createdByID;
    }

    public String getCreatedByName() {
        return (createdByName == null) ? "" : createdByName;
    }

    public Timestamp getCreatedAt() {
		return createdAt;
	}

	public int getActualStart() {
		return actualStart;
	}

	public int getActualFinish() {
		return actualFinish;
	}

	public double getActualProgress() {
		return actualProgress;
	}

	/**
	 * This raw setter stores -99999.0 as given, which later reads as no value.
	 */
	public void setActualProgress(double actualProgress) {
		this.actualProgress = actualProgress;
	}

	public String getExecutiveSummary() {
		return (executiveSummary == null) ? "" : executiveSummary;
	}

	public void setExecutiveSummary(String executiveSummary) {
		this.executiveSummary = executiveSummary;
	}

	public String getNote() {
        return (note == null) ? "" : note;
	}

	public void setNote(String note) {
		this.note = note;
	}

    /** 預設不會有null */
	public String getIsArchivedFlag() {
        return (isArchivedFlag == null) ? "" : isArchivedFlag;
	}


}
