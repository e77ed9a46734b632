package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.SCurveDateAndValue;

import java.util.List;

/**
 * The Interface GanttDaoIF.
 */
public abstract interface GanttDaoIF {

	/**
	 * Load gantt settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 * @return the gantt settings
	 */
	public abstract GanttSettings loadGanttSettings(int companyKey, int userKey, int projObjKey);

	/**
	 * Load gantt edit settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 * @return the gantt edit settings
	 */
	public abstract GanttEditSettings loadGanttEditSettings(int companyKey, int userKey, int projObjKey);

	/**
	 * Load percent completions.
	 *
	 * @param objKey the obj key
	 * @return the list
	 */
	public abstract List<PercentCompletion> loadPercentCompletions(int objKey);
	
	/**
	 * Load percent completions by proj key.
	 *
	 * @param projObjKey the proj obj key
	 * @return the list
	 */
	public abstract List<PercentCompletion> loadPercentCompletionsByProjKey(int projObjKey);
	
	/**
	 * Load percent completion in period.
	 *
	 * @param objKey the obj key
	 * @return the percent completion
	 */
	public abstract PercentCompletion loadPercentCompletionInPeriod(int objKey);

	/**
	 * Creates the gantt settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 * @param showTasksFlag the show tasks flag
	 * @param fromDate the from date
	 * @param toDate the to date
	 * @param interval the interval
	 * @param startingPoint the starting point
	 * @param wbsDepth the wbs depth
	 * @param showColumns the show columns
	 */
	public abstract void createGanttSettings(int companyKey, int userKey, int projObjKey, String showTasksFlag, int fromDate, int toDate, String interval, int startingPoint, int wbsDepth, String showColumns);

	/**
	 * Creates the gantt edit settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 * @param fixedColumns the fixed columns
	 * @param normalColumns the normal columns
	 */
	public abstract void createGanttEditSettings(int companyKey, int userKey, int projObjKey, String fixedColumns, String normalColumns);

	/**
	 * Creates the percent completion.
	 *
	 * @param pcObjKey the pc obj key
	 * @param projObjKey the proj obj key
	 * @param objKey the obj key
	 * @param percentage the percentage
	 */
	public abstract void createPercentCompletion(int pcObjKey, int projObjKey, int objKey, float percentage);
	
	/**
	 * Update percent completion.
	 *
	 * @param pcObjKey the pc obj key
	 * @param percentage the percentage
	 */
	public abstract void updatePercentCompletion(int pcObjKey, float percentage);
	
	/**
	 * Update percent completion by obj key.
	 *
	 * @param objKey the obj key
	 * @param percentage the percentage
	 */	
	public abstract void updatePercentCompletionByObjKey(int objKey, float percentage);
	
	/**
	 * Delete percent completion by obj key.
	 *
	 * @param objKey the obj key
	 */
	public abstract void deletePercentCompletionByObjKey(int objKey);
	
	/**
	 * Commit percent completion.
	 *
	 * @param pcObjKey the pc obj key
	 * @param committedAt the committed at
	 */
	public abstract void commitPercentCompletion(int pcObjKey, int committedAt);

	/**
	 * Delete gantt settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 */
	public abstract void deleteGanttSettings(int companyKey, int userKey, int projObjKey);

	/**
	 * Delete gantt edit settings.
	 *
	 * @param companyKey the company key
	 * @param userKey the user key
	 * @param projObjKey the proj obj key
	 */
	public abstract void deleteGanttEditSettings(int companyKey, int userKey, int projObjKey);
	
	/**
	 * Enable gantt.
	 *
	 * @param companyKey the company key
	 * @param projObjKey the proj obj key
	 * @param enable the enable
	 */
	public abstract void enableGantt(int companyKey, int projObjKey, boolean enable);
	
	/**
	 * Inserts one row per list entry in a single JDBC batch, all under the same company and
	 * project. Existing rows are not removed first, so re-inserting the same dates adds duplicates
	 * unless deleteNightlySCurveData runs before.
	 */
	public abstract int[] createNightlySCurveData(int company_key, int proj_obj_key, List<SCurveDateAndValue> valueList);

	/**
	 * Deletes every nightly S-curve row of the project for the company and returns the deleted
	 * count, zero when none.
	 */
	public abstract int deleteNightlySCurveData(int company_key, int proj_obj_key);

	/**
	 * Loads the single row for the company, project and working date. In GanttDao a missing row
	 * throws EmptyResultDataAccessException rather than returning null.
	 */
	public abstract SCurveDateAndValue loadNightlySCurveData(int company_key, float proj_obj_key, int workingDateValue);
}
