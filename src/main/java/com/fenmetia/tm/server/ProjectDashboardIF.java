/*
 * Declares server operations that build JFreeChart charts, pie datasets and paint maps from issue
 * priorities and string-keyed counts, and others that gather milestone history and project
 * resource usage data. Several chart methods take a CtuResourceBundle. The milestone and report
 * lookups declare ParseException or ServerException, so callers must handle these checked
 * exceptions.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MilestoneHistory;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;

import java.awt.Font;
import java.awt.Paint;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeriesCollection;

public interface ProjectDashboardIF extends IFServer
{
	public JFreeChart createXYLineChart(XYSeriesCollection dataset, CtuResourceBundle resource, String xAxis, String yAxis);
	public JFreeChart modifyBarChartSetting(ResourceChart rChart, String seriesName);
	public JFreeChart createStackedBarChart(CategoryDataset dataset, CtuResourceBundle resource, List<IssuePriority> priorities, String title, String categoryAxisName, IssueType type);
	public void setRendererSeriesPaintForPieChart(List<IssuePriority> priorities, ResourceChart chart, DefaultPieDataset dataset);
	public DefaultPieDataset createPieDataset(Map<String, Integer> pieMap);
	public JFreeChart createPieChart(Map<String, Integer> pieMap, List<IssuePriority> priorities, String title, int width);
	public boolean setLegendItemFontSize(JFreeChart chart, Font font);
	public Map<String, Paint> setPriorityPaintColor();
	/**
	 * Declares the checked ParseException, as the next method also does, so callers must catch or
	 * rethrow it.
	 */
	public List<Integer> getMilestoneRangeList(String issueDate, List<MilestoneHistory> milestoneHistory) throws ParseException ;
	public List<MilestoneHistory> getLatestMilestoneHistoryByTaskObjKey(String taskObjKey, List<MilestoneHistory> milestoneHistory) throws ParseException ;
	/**
	 * Returns history grouped under Integer keys; this method and the next two declare
	 * ServerException, which callers must handle.
	 */
	public Map<Integer, List<MilestoneHistory>> getProjMilestoneHistoryByTaskObjKey(int projObjKey, int projTemplateRootObjKey, List<MilestoneHistory> milestoneHistory)throws ServerException;
	public List<MilestoneHistory> getAllMilestoneHistoryByProjObjKey(int projObjKey)throws ServerException;
	/**
	 * Returns a raw List, so element types are not checked at compile time and callers must cast
	 * the elements.
	 */
	public List makeProjResourceChartDataList(FormSetting formSettingData, ProjectResourceUsageReport reportData, boolean isMonth, CtuResourceBundle resource) throws ServerException;
	/**
	 * Takes the form settings and a report and returns a ProjectResourceUsageReport; unlike
	 * makeProjResourceChartDataList, it declares no checked exception.
	 */
	public ProjectResourceUsageReport filterHRCostReport(FormSetting formSettingData, ProjectResourceUsageReport reportData);
}
