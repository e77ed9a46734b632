/*
 * Turns one project's task statistics into milestone chart data and renders that chart into a
 * cache directory. It writes one PNG for each combination of day span, past months, future months
 * and color setting, plus an XML properties file of tooltips. The constructor stores the project,
 * its statistics and its task statistics. calculateMilestones joins tasks to their statistics by
 * task object key and wraps the matching milestones, with the project dates, in a MilestoneChart.
 * storeAllImages renders that chart, while the static storeEmptyImage writes blank charts under
 * the same file names.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.MilestoneBean;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.server.MilestoneChart;
import com.fenmetia.tm.server.TaskIF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public class Milestones {
	private static Logger _cat = LoggerFactory.getLogger(Milestones.class);
	
	@Autowired
	private TaskIF		taskIF = null;	

    private Project								proj = null;	
    private ProjStatistics						projStatistics = null;
    private Collection<TaskStatistics>			taskStatisticList = null;    
	
	public Milestones(Project proj, ProjStatistics projStatistics,
			Collection<TaskStatistics> taskStatisticList)
			throws ServerException
	{
		this.proj = proj;
		this.projStatistics = projStatistics;
		this.taskStatisticList = taskStatisticList;
	}
	
	/**
	 * Each date is built in its own try block, so an exception while building one date leaves only
	 * that date null and the chart is still created. The planned end comes from the project base,
	 * not from the statistics.
	 */
	public MilestoneChart calculateMilestones() throws ServerException {
		List<MilestoneBean> 	milestoneBean_list = this.getMilestoneBeanList();

		CtuDate 				startDate = null;
		CtuDate 				endDate = null;
		CtuDate 				actualBeginDate = null;
		CtuDate 				actualFinishDate = null;

		try {
			startDate = new CtuDate(projStatistics.getStartDate());
		} catch (Exception ex) {}

		try {
			endDate = new CtuDate(proj.getProjBase().getPlannedFinish());
		} catch (Exception ex) {}

		try {
			actualBeginDate = new CtuDate(projStatistics.getActualBeginDate());
		} catch (Exception ex) {}

		try {
			actualFinishDate = new CtuDate(projStatistics.getActualEndDate());
		} catch (Exception ex) {}
		
		return new MilestoneChart(startDate, endDate, actualBeginDate, actualFinishDate, milestoneBean_list);
	}	
	
	/**
	 * Output order follows proj.getTasks(). A task is skipped if it is null, has no statistics
	 * entry, is archived, is not a milestone, or has a null or empty planned finish day.
	 */
	private List<MilestoneBean> getMilestoneBeanList()
			throws ServerException
	{
		List<MilestoneBean> retList = new ArrayList<MilestoneBean>();

		Map<Integer, TaskStatistics> 	taskStatisticsObjKeyMap = this.getTaskStatisticsMapByObjKey(taskStatisticList);
		List<TaskBase> 					taskBaseList = proj.getTasks();
		if (taskBaseList != null) {
			for (TaskBase taskChild : taskBaseList) {
				TaskStatistics taskStats = null;
				// The statistics lookup runs before the archived and milestone checks, and the
				// assignment keeps the found statistics for use inside the block.
				if (taskChild != null && (taskStats = taskStatisticsObjKeyMap.get(taskChild.getTaskObjKey())) != null
						&& !taskChild.isArchived() && taskChild.isMilestone()) {
					CtuDate estEndDate = taskStats.getPlannedFinishDay();
					if (estEndDate != null && !estEndDate.isEmpty()) {
						String milestoneName = taskIF.getTaskSummaryByIndexKey(taskChild);

						MilestoneBean bean = new MilestoneBean();
						bean.setObjKey(taskChild.getTaskObjKey());
						bean.setMilestone(milestoneName);
						bean.setPlanEnd(estEndDate);
						CtuDate actEndDate = taskStats.getActualFinishDay();
						// The actual end is set only when present, so an unfinished milestone
						// keeps the bean's default actual end.
						if (actEndDate != null && !actEndDate.isEmpty()) {
							bean.setActualEnd(actEndDate);
						}

						retList.add(bean);
					}
				}

			}
		}
		
		return retList;
	}	
	
    /**
     * A null collection gives an empty map, and null entries are skipped. If two statistics share
     * a task object key, the later one in iteration order replaces the earlier.
     */
    public Map<Integer, TaskStatistics> getTaskStatisticsMapByObjKey(Collection<TaskStatistics> taskStatisticsList) {
    	Map<Integer, TaskStatistics> retMap = new HashMap<Integer, TaskStatistics>();
    	if (taskStatisticsList != null) {
        	Iterator<TaskStatistics> taskStatisticsListIt = taskStatisticsList.iterator();
        	TaskStatistics taskStats = null;
    		while(taskStatisticsListIt.hasNext()) {
    			taskStats = taskStatisticsListIt.next();
    			if (taskStats != null) {
    				retMap.put(taskStats.getTaskObjKey(), taskStats);
    			}
    		}    		
    	}
    	return retMap; 
    }
   	
  /**
   * For example, days 7, past 3, future 6 and colors 2 give "milestone_7-3-6-2".
   */
  public static String getCachedFileName(int days, int pastMonths, int futureMonths, int colors) {
   		return String.format("milestone_%s-%s-%s-%s", days, pastMonths, futureMonths, colors);
    }
	
   	/**
   	 * Returns null when no directory is given; otherwise the cache directory, the platform
   	 * separator and the name from getCachedFileName.
   	 */
   	public static String getCachedFilePath(String cachedDirPath, int days, int pastMonths, int futureMonths, int colors) {
   		if (cachedDirPath != null) {
			StringBuilder cachedFile = new StringBuilder();
			cachedFile.append(cachedDirPath);
			cachedFile.append(File.separator);
			cachedFile.append(getCachedFileName(days, pastMonths, futureMonths, colors));
			return cachedFile.toString();
        }
		return null;        
    }

   	/**
   	 * The result is the directory plus "milestone_properties"; storeAllImages appends ".xml" when
   	 * opening the file.
   	 */
   	public static String getCachedPropertiesFileName(String cachedDirPath, int projObjKey) {
		if (cachedDirPath != null) {
			StringBuilder cachedFile = new StringBuilder();
			cachedFile.append(cachedDirPath);
			cachedFile.append(File.separator);
			cachedFile.append("milestone_properties");			
			return cachedFile.toString();
		}		
		return null;
	}
		
    public void storeAllImages(String cachedDirPath)
            throws ServerException 
    {
    	// With no directory, nothing is calculated or written.
    	if (cachedDirPath == null)
    		return;
    	
		// 2 × 3 × 3 × 2 gives 36 images; storeEmptyImage uses the same arrays so the empty files
		// carry the same names.
		int[] days = { 7, 30 };
		int[] pastMonths = { 3, 6, 12 };
		int[] futureMonths = { 3, 6, 12 };
		int[] colors = { 2, 1 };
		
		// Calculate Milestones chart
		MilestoneChart milestoneChart = this.calculateMilestones();
		
		// Generate new chart
		XYDataset milestoneDataSet = milestoneChart.createMainpageMilestoneDataset();
		
		// Generate tooltips
    	Properties tooltipProps = new Properties();			
		
		for (int i = 0; i < days.length; i++)
			for (int j = 0; j < pastMonths.length; j++)
				for (int k = 0; k < futureMonths.length; k++)
					for (int l = 0; l < colors.length; l++) {
						int projDays = days[i];
						int pastMonth = pastMonths[j];
						int futureMonth = futureMonths[k];
						int color = colors[l];

						// Store the image to the cached folder.
						String imageFile = getCachedFilePath(cachedDirPath, projDays, pastMonth, futureMonth, color);
						// The dataset is built once and reused for every combination; only the
						// chart settings change between iterations.
						milestoneChart.setMainpageMilestoneChart(milestoneDataSet, projDays, pastMonth, futureMonth, color, proj.getProjObjKey());
						// Width is 56 pixels per month shown, counting the current month. For
						// example, past 3 and future 12 give 56 × 16 = 896 pixels, with a fixed
						// height of 30.
						ChartRenderingInfo chartInfo = milestoneChart.saveChartAsPNGWithInfo(imageFile, 56 * (pastMonth + futureMonth + 1), 30);
						String tooltips = milestoneChart.generateTooltips(proj.getProjBase(), chartInfo);
						// Because both colors map to one key, the second write replaces the first,
						// so the stored tooltips come from the color 1 rendering.
						tooltipProps.put(getCachedFileName(projDays, pastMonth, futureMonth, 0), tooltips); // Keyed with color 0, shared by all colors
					}

		// Store tooltips properties
		FileOutputStream fos = null;
		// Any failure while writing the properties file is swallowed; the PNGs already written
		// stay in place.
		try {
			String cachedPropertiesFilePath = getCachedPropertiesFileName(cachedDirPath, proj.getProjObjKey());
			fos = new java.io.FileOutputStream(cachedPropertiesFilePath + ".xml");
			tooltipProps.storeToXML(fos, null);			
		} catch (Exception ignored) {
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception ex) {}		
			}		
		}
    }
    
    public static void storeEmptyImage(String cachedDirPath) {
    	if (cachedDirPath == null) {
    		return;
    	}
    	
		int[] days = { 7, 30 };
		int[] pastMonths = { 3, 6, 12 };
		int[] futureMonths = { 3, 6, 12 };
		int[] colors = { 2, 1 };
		// Null dates and an empty milestone list give a blank chart, and no tooltip file is
		// written for it.
		MilestoneChart milestoneChart = new MilestoneChart(null, null, null, null, new ArrayList<MilestoneBean>());
		XYDataset milestoneDataSet = milestoneChart.createMainpageMilestoneDataset();
		
		for (int i = 0; i < days.length; i++)
			for (int j = 0; j < pastMonths.length; j++)
				for (int k = 0; k < futureMonths.length; k++)
					for (int l = 0; l < colors.length; l++) {
						int projDays = days[i];
						int pastMonth = pastMonths[j];
						int futureMonth = futureMonths[k];
						int color = colors[l];

						// Store the image to the cached folder.
						String imageFile = getCachedFilePath(cachedDirPath, projDays, pastMonth, futureMonth, color);						
						milestoneChart.setEmptyMainpageMilestoneChart(milestoneDataSet, projDays, pastMonth, futureMonth, color);
						// Uses the same width formula as storeAllImages, so a blank image has the
						// same size as a real one.
						milestoneChart.saveChartAsPNG(imageFile, 56 * (pastMonth + futureMonth + 1), 30);
					}
    }
    
	public Project getProj() {
		return proj;
	}
	
	/**
	 * calculateMilestones reads these fields when called, so setters take effect on the next
	 * calculation.
	 */
	public void setProj(Project proj) {
		this.proj = proj;
	}

	public ProjStatistics getProjStatistics() {
		return projStatistics;
	}

	public void setProjStatistics(ProjStatistics projStatistics) {
		this.projStatistics = projStatistics;
	}

	public Collection<TaskStatistics> getTaskStatisticList() {
		return taskStatisticList;
	}

	public void setTaskStatisticList(Collection<TaskStatistics> taskStatisticList) {
		this.taskStatisticList = taskStatisticList;
	}
	
}
