/*
 * Builds and styles JFreeChart charts for a project dashboard and prepares the data those charts
 * show. The chart methods create an XY line chart, a grouped stacked bar chart and a 3D pie chart,
 * or restyle an existing bar chart. They share one five-entry gradient palette keyed p1 to p5, so
 * a series, pie section or legend item at the same priority index gets the same colour. The
 * milestone methods group history records by task key, turn their dates into sorted period keys,
 * and pick the records dated yesterday or on a period's last day. The resource-usage methods walk
 * a nested report of projects, rc entries and sl entries, and either flatten it into chart rows or
 * prune it in place, both filtered by the resType_select form value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MilestoneHistory;
import com.fenmetia.tm.data.dao.DashboardDaoIF;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SubCategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GroupedStackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.KeyToGroupMap;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service; the colour and name arrays below are only read after construction, and every
 * chart method builds new chart objects on each call, so no per-call state is kept in fields.
 */
@Service
public class ProjectDashboardIFImpl implements ProjectDashboardIF{

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	/**
	 * Injected DAO; getAllMilestoneHistoryByProjObjKey is the only method that uses it.
	 */
	@Autowired
	private DashboardDaoIF dashboardDao;
	
	/**
	 * Injected data source that getAllMilestoneHistoryByProjObjKey borrows a connection from
	 * around its DAO call.
	 */
	@Autowired
	private DataSource tmDB;
	
	/**
	 * Start colours of the five gradients; entry i pairs with entry i of _colorSet_2nd and with
	 * paint name paintNameList[i] in setPriorityPaintColor.
	 */
	private Color[] _colorSet_1st = 
	{
			new Color(222,58,71),
			new Color(250,178,67),
			new Color(110,167,103),
			new Color(63,118,148),
			new Color(147,71,139)
	};
	/**
	 * End colours of the five gradients, indexed the same way as _colorSet_1st.
	 */
	private Color[] _colorSet_2nd = 
	{
			new Color(246,120,132),
			new Color(252,211,152),
			new Color(201,248,195),
			new Color(169,217,242),
			new Color(244,189,238)
	};
	
	/**
	 * Bar colours used by modifyBarChartSetting: planned for series 1 in "cost" and "role",
	 * reserved and actual for the following series.
	 */
	Color PLANNED_COLOR = Color.decode("#2d95cc");
    Color RESERVED_COLOR = Color.decode("#7cc343");
    Color ACTUAL_COLOR = Color.decode("#f36921");
	
	/**
	 * Keys of the map built by setPriorityPaintColor; index i is the paint for priority i, series
	 * i and pie section i, so callers can colour at most five entries.
	 */
	private String[] paintNameList = {"p1","p2","p3","p4","p5"};
	
	/**
	 * Used only as map keys in genUserDefinedLegendItemCollection to give legend items a fixed
	 * order; the names themselves are never drawn.
	 */
	private String[] priorityColorList = {"Red","Orange","Yellow","Green","Blue"};
	
	public ProjectDashboardIFImpl(){

	}
	

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
	
	/**
	 * Builds a horizontal XY line chart whose two axes are both date axes. The time-range codes
	 * "w", "ws", "m" and "s" match those of getMilestoneRangeList. Any other code leaves that axis
	 * on the DateAxis default ticks. Both codes are dereferenced with equals, so neither may be
	 * null.
	 */
	@Override
    public JFreeChart createXYLineChart(XYSeriesCollection dataset, CtuResourceBundle rb, String xTimeRange, String yTimeRange) 
    {
        JFreeChart chart = ChartFactory.createXYLineChart(
            "",
            "",
            "",
            dataset,
            PlotOrientation.HORIZONTAL,
            true, 
            true,
            false 
        );
        
        // The domain axis gets its tick step from xTimeRange: "w" ticks every 7 days labelled W
        // plus the week number, "ws" every 14 days, "m" every month with the short month name, and
        // "s" every 3 months.
        DateAxis x = new DateAxis("");
        if(xTimeRange.equals("w")){
        	x.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 7, new SimpleDateFormat("'W'w.")));
      	}else if(xTimeRange.equals("ws")){
      		x.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 14, new SimpleDateFormat("'W'w.")));
      	}else if(xTimeRange.equals("m")){
      		x.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1, new SimpleDateFormat("MMM.")));
      	}else if(xTimeRange.equals("s")){
      		x.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 3, new SimpleDateFormat("MMM.")));
      	}
        
        // The range axis gets its tick step from yTimeRange, with the same four codes and label
        // patterns as the domain axis above.
        DateAxis y = new DateAxis("");
        if(yTimeRange.equals("w")){
            y.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 7, new SimpleDateFormat("'W'w.")));
          }else if(yTimeRange.equals("ws")){
        	  y.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 14, new SimpleDateFormat("'W'w.")));
          }else if(yTimeRange.equals("m")){
        	  y.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1, new SimpleDateFormat("MMM.")));
          }else if(yTimeRange.equals("s")){
        	  y.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 3, new SimpleDateFormat("MMM.")));
          }
          
        // Swapping in the date axes must come after chart creation, because the factory installs
        // number axes.
        XYPlot plot = (XYPlot) chart.getXYPlot();         
        plot.setDomainAxis(x);
        plot.setRangeAxis(y); //(宽度轴) 
        // Inverting the domain axis reverses the direction its dates run. With the horizontal
        // orientation the range axis is placed on the top edge.
        plot.getDomainAxis().setInverted(true);
        plot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);        
        plot.setOrientation(PlotOrientation.HORIZONTAL);
        
        plot.setBackgroundPaint(Color.WHITE);
        plot.setOutlineVisible(false);
        chart.setBackgroundPaint(Color.WHITE);
        
        LegendTitle legend = chart.getLegend();
        legend.setFrame(BlockBorder.NONE);       
        legend.setItemFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
        
        // The cast holds because ChartFactory.createXYLineChart installs an
        // XYLineAndShapeRenderer. Filled point shapes and item labels are then switched on for
        // every series.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer ) plot.getRenderer();            
          renderer.setBaseShapesVisible(true);
          renderer.setBaseShapesFilled(true);
          renderer.setBaseItemLabelsVisible(true);
        return chart;
    }
	
	/**
	 * Restyles the bar chart held by resourceChart for one of three views, "time", "cost" or
	 * "role". Any other value gets only the common styling. An invalid chart is returned
	 * untouched. The first and last dataset rows are treated as hidden edge series; only the rows
	 * between them get legend entries, colours and value labels.
	 */
	@Override
    public JFreeChart modifyBarChartSetting(ResourceChart resourceChart,String fromWhere){
		if(resourceChart.isValidChart()){
			
			JFreeChart jfreeChart = resourceChart.getChart();

			// Text antialiasing is switched off for the chart's rendered labels.
			jfreeChart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

			CategoryPlot plot = (CategoryPlot)jfreeChart.getCategoryPlot();
			CategoryAxis domainAxis=plot.getDomainAxis();
						
			ValueAxis valueAxis = plot.getRangeAxis();
			NumberAxis numberAxis = (NumberAxis)plot.getRangeAxis();
			LegendTitle legend = jfreeChart.getLegend(0);
					
			
			// Installing a fresh BarRenderer discards every series setting of the previous
			// renderer, so all paints and labels below must be set after this line.
			plot.setRenderer(new BarRenderer());
			BarRenderer renderer = (BarRenderer)plot.getRenderer();
			// Row count of the dataset. For example, 5 rows means series 0 and 4 are hidden from
			// the legend, and series 1 to 3 get colours and labels.
			int seriesNum = plot.getDataset().getRowCount();
			
			renderer.setSeriesVisibleInLegend(0, false);
			renderer.setSeriesVisibleInLegend(seriesNum-1, false);
			
			renderer.setBaseItemLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));
			domainAxis.setLabel(null);
			domainAxis.setLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));
			domainAxis.setTickLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));
			plot.setBackgroundPaint(Color.white);
			plot.setForegroundAlpha(1.0f);
			plot.setDomainGridlinesVisible(false);
			
			legend.setItemFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));
			legend.setFrame(BlockBorder.NONE);
			legend.setPosition(RectangleEdge.BOTTOM);
			jfreeChart.setBackgroundPaint(Color.white);			
			resourceChart.setMaximumBarWidth(0.09);
			renderer.setDrawBarOutline(true);
			renderer.setBaseItemLabelsVisible(true);
						
			// The comparison dereferences fromWhere, so it must not be null.
			if(fromWhere.equals("time")){
				// valueAxis and numberAxis are the same range-axis object, so the later
				// setLabelAngle(0) is the angle that holds.
				valueAxis.setLabelAngle(Math.PI/2.0);
				numberAxis.setLabelAngle(0);						
				renderer.setSeriesPaint(1, RESERVED_COLOR);
				renderer.setSeriesPaint(2, ACTUAL_COLOR);
				
				// Labels every series from 1 to seriesNum-2 with its value, anchored above the bar
				// top (OUTSIDE12) and centred on it.
				for(int i=1;i<seriesNum-1;i++){
					renderer.setSeriesItemLabelGenerator(i, new StandardCategoryItemLabelGenerator());
		            renderer.setSeriesPositiveItemLabelPosition(i, new ItemLabelPosition(
		                    ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER, 
		                    TextAnchor.CENTER, 0.0));
				}
								
			}else if(fromWhere.equals("cost")){

                // The cost view formats range-axis ticks as dollar amounts with grouping and up to
                // two decimals, and colours series 1 to 3 as planned, reserved and actual.
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
                numberAxis.setLabelAngle(0);
                numberAxis.setNumberFormatOverride(new DecimalFormat( "$#,##0.##" ));
                numberAxis.setTickLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));

                renderer.setSeriesPaint(1, PLANNED_COLOR);
                renderer.setSeriesPaint(2, RESERVED_COLOR);
                renderer.setSeriesPaint(3, ACTUAL_COLOR);

				// Font size 13 here replaces the size-12 base label font set earlier for all
				// views.
				renderer.setBaseItemLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,13));

                for (int i = 1; i < seriesNum - 1; i++) {

                    // Pattern {2} prints only the bar value, formatted with a dollar sign and up
                    // to two decimals.
                    renderer.setSeriesItemLabelGenerator(i, new StandardCategoryItemLabelGenerator("{2}", new DecimalFormat("$ #,##0.##")));
                    renderer.setSeriesPositiveItemLabelPosition(i, new ItemLabelPosition(
                            ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER,
                            TextAnchor.CENTER, 0.0));
                }

            }else if(fromWhere.equals("role")){

				// In the role view the STANDARD label position is later replaced by UP_45, so role
				// names are drawn tilted at 45 degrees.
				domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
                numberAxis.setLabelAngle(0);
                numberAxis.setNumberFormatOverride(new DecimalFormat( "#,##0.##" ));
                numberAxis.setTickLabelFont(AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN,12));

                renderer.setSeriesPaint(1, PLANNED_COLOR);
                renderer.setSeriesPaint(2, RESERVED_COLOR);
                renderer.setSeriesPaint(3, ACTUAL_COLOR);
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

                for (int i = 1; i < seriesNum - 1; i++) {

                    // Same label placement as the cost view, but plain grouped numbers without a
                    // currency sign.
                    renderer.setSeriesItemLabelGenerator(i, new StandardCategoryItemLabelGenerator("{2}", new DecimalFormat("#,##0.##")));
                    renderer.setSeriesPositiveItemLabelPosition(i, new ItemLabelPosition(
                            ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER,
                            TextAnchor.CENTER, 0.0));
                }
            }
			return jfreeChart;
		}		
		// Reached only when isValidChart() is false; no styling is applied.
		return resourceChart.getChart();
	}
	
	
	/**
	 * Builds a vertical stacked bar chart of issue counts per category, with one stack layer per
	 * priority. For the depart and phase report types, when the issue type's processing mode is
	 * not "N", each category gets two stacks, open and closed, drawn side by side. Otherwise it
	 * gets one stack.
	 */
	@Override
	public JFreeChart createStackedBarChart(CategoryDataset dataset, CtuResourceBundle rb, 
						List<IssuePriority> issuePrioritiesList, 
						String categoryAxislName, String generateType, IssueType issueType) 
	{		
		// Empty title; tooltips on and URLs off. The range-axis label comes from the resource
		// bundle.
		JFreeChart chart = ChartFactory.createStackedBarChart(
				"", 
				"Category",                 
				rb.getString("wm.label.mars_report.chart.qty"), 
				dataset,                    
				PlotOrientation.VERTICAL,    
				true,                        
				true,                        
				false                        
			);
		
		chart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);	
		// Adds the O/C key subtitle, but only in the two-stack case decided below.
		setChartSubTitile(issueType, generateType, chart);
		
		// Grouped renderer, so that series in different groups stack separately within one
		// category.
		GroupedStackedBarRenderer renderer = new GroupedStackedBarRenderer();         
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		
        //每一條所佔百分比
        renderer.setMaximumBarWidth(0.08);
		// Zero item margin keeps the open and closed stacks of a category touching each other.
		renderer.setItemMargin(0);
		
        chart.setBackgroundPaint(Color.white);
       	plot.setBackgroundPaint(Color.white);
       	plot.setOutlineVisible(false);
       	
       	
       	chart.getLegend().setFrame(BlockBorder.NONE);
		                
       	// G1 is the default group; any series key not mapped below also stacks in G1.
       	KeyToGroupMap map = new KeyToGroupMap("G1");
       	
       	if(generateType.equals("p_dashboard_issue_statistics_by_depart") || 
       			generateType.equals("p_dashboard_issue_statistics_by_phase"))
       	{     		
       		// Processing mode "N" uses plain priority keys in one group. Any other mode expects
       		// dataset rows keyed "o-" plus the key (open, group G1) and "c-" plus the key (closed,
       		// group G2). For example, priority key P becomes o-P and c-P.
       		if(issueType.getProcessingMode().equals("N"))
            {
            	for(int i=0;i<issuePrioritiesList.size();i++)
        		{
            		map.mapKeyToGroup(issuePrioritiesList.get(i).getPriorityKey(), "G1");        			
        		}
            }else{
            	for(int i=0;i<issuePrioritiesList.size();i++)
        		{
            		map.mapKeyToGroup("o-"+issuePrioritiesList.get(i).getPriorityKey(), "G1");
            		map.mapKeyToGroup("c-"+issuePrioritiesList.get(i).getPriorityKey(), "G2");
        		}	
            }
       	}else{
       		// Every other report type puts all priority series into the single group G1.
       		for(int i=0;i<issuePrioritiesList.size();i++)
    		{
    			map.mapKeyToGroup(issuePrioritiesList.get(i).getPriorityKey(), "G1");
    			
    		}
       	}
       	        
        renderer.setSeriesToGroupMap(map);
        
        //設定顏色資訊
        Map<String, Paint> paintMap = setPriorityPaintColor();
        // Gives series i and series i+n the same paint, where n is the number of priorities. The
        // open and closed layers of a priority match only if the dataset lists the n open rows
        // first and then the n closed rows.
        setRendererSeriesPaint(issuePrioritiesList, renderer, paintMap);
        
        // The gradient paints are defined at one point; this transformer stretches each one across
        // the bar width.
        renderer.setGradientPaintTransformer(new StandardGradientPaintTransformer(
            GradientPaintTransformType.HORIZONTAL));
                                               
        renderer.setBaseItemLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
       
        SubCategoryAxis subDomainAxis = new SubCategoryAxis("");
        
        subDomainAxis.setCategoryMargin(0.2);        
        
        // The two sub-category labels are added in group order, G1 (open) then G2 (close), so they
        // sit under the matching stacks.
        if(generateType.equals("p_dashboard_issue_statistics_by_depart") ||
           generateType.equals("p_dashboard_issue_statistics_by_phase")){         
         	if(!issueType.getProcessingMode().equals("N"))
         	{
         		subDomainAxis.addSubCategory(rb.getString("wm.label.project.dashboard_issue_state_open"));
         		subDomainAxis.addSubCategory(rb.getString("wm.label.project.dashboard_issue_state_close"));
         	}    	         
        }
        subDomainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        subDomainAxis.setLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
        subDomainAxis.setTickLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
        subDomainAxis.setSubLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
        plot.setDomainAxis(subDomainAxis);
       
        
        plot.setRenderer(renderer);
        NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();     
        
        // Counts are whole numbers, so only integer tick units are offered.
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberaxis.setLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
        
        // A fixed legend shows one entry per priority instead of one per series, so the open and
        // closed copies of a priority do not appear twice.
        LegendItemCollection LegendItemCollectionlic = genUserDefinedLegendItemCollection(issuePrioritiesList, paintMap, issuePrioritiesList.size());
        plot.setFixedLegendItems(LegendItemCollectionlic);
        
        // The cast holds because GroupedStackedBarRenderer extends StackedBarRenderer. It must
        // follow plot.setRenderer(renderer), since getRenderer returns the renderer installed
        // there.
        StackedBarRenderer stackedbarrenderer = (StackedBarRenderer)plot.getRenderer();
        stackedbarrenderer.setDrawBarOutline(false);
        stackedbarrenderer.setBaseItemLabelPaint(Color.black);
        stackedbarrenderer.setBaseItemLabelsVisible(true);
        stackedbarrenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        LegendTitle legend = chart.getLegend();
        
        legend.setItemFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
       
        return chart;
	}
	
	/**
	 * Colours two series blocks with the same palette. With 3 priorities, series 0 to 2 and 3 to 5
	 * get p1, p2, p3 in turn, so series 4 shares p2 with series 1. More than five priorities would
	 * run past paintNameList.
	 */
	private void setRendererSeriesPaint(List<IssuePriority> issuePrioritiesList, GroupedStackedBarRenderer renderer, 
												Map<String, Paint> paintMap)
	{
		for(int i =0; i < issuePrioritiesList.size(); i++){
        	renderer.setSeriesPaint(i, paintMap.get(paintNameList[i]));
        	renderer.setSeriesPaint(i + issuePrioritiesList.size(), paintMap.get(paintNameList[i]));
        }
	}
	
	/**
	 * Colours pie sections by each key's position in the dataset, not by priority. The first key
	 * gets p1, the second p2, and so on. issuePrioritiesList is not read here.
	 */
	@Override
	public void setRendererSeriesPaintForPieChart(List<IssuePriority> issuePrioritiesList, 
			ResourceChart 	resourcePieChart, DefaultPieDataset pieDataSet)
	{
		Map<String, Paint> paintMap = setPriorityPaintColor();
		JFreeChart resourceJfreeChart = resourcePieChart.getChart();
		@SuppressWarnings("rawtypes")
		PiePlot plot = (PiePlot)resourceJfreeChart.getPlot();
		List<?> keys = pieDataSet.getKeys();		
		for(int i =0; i < keys.size(); i++){
			plot.setSectionPaint((Comparable<?>) keys.get(i), paintMap.get(paintNameList[i]));	
        }
		
	}
	
	/**
	 * Copies each map entry into a pie dataset. The dataset's key order, and so each section's
	 * colour, follows the map's iteration order.
	 */
	@Override
	public DefaultPieDataset createPieDataset(Map<String, Integer> rawData)
	{
		 DefaultPieDataset dataset = new DefaultPieDataset();
		 
		 // A null map yields a null dataset rather than an empty one; setPieChart accepts that.
		 if(rawData == null)
		 {
			return null;  
		 }
		 for(String data : rawData.keySet()){
        	dataset.setValue(data, rawData.get(data));        	
		 }
		 return dataset;
	}	
	
	/**
	 * Builds the 3D pie chart, then enlarges the legend font. createPieDataset returns null for
	 * null rawData, and setPieChart handles that without colouring any section.
	 */
	@Override
	public JFreeChart createPieChart(Map<String, Integer> rawData,  
						List<IssuePriority> issuePrioritiesList, String chartTitle, int decimalPoint)
	{	
		PieDataset pieDataSet = createPieDataset(rawData);
		
		JFreeChart jfreeChart = setPieChart(chartTitle, pieDataSet, issuePrioritiesList, decimalPoint);
		setLegendItemFontSize(jfreeChart, ResourceChart.DEFAULT_FONT_UMING_BIG);
		
		return jfreeChart;
	}
	
	/**
	 * Returns false, changing nothing, when the chart is null. Otherwise it expects the chart to
	 * have a legend, applies the font and reports true.
	 */
	@Override
	public boolean setLegendItemFontSize(JFreeChart jfreeChart , Font font)
	{
		if(jfreeChart == null)
		{
			return false;
		}
		
		LegendTitle legend = jfreeChart.getLegend();
        
        legend.setItemFont(font);
        //將buttom label change to flow horizontal
        legend.setHeight(2.0);
        legend.setWidth(2.0);
        return true;
	}
	
	
	/**
	 * Creates a circular 3D pie with a bottom-centred, frameless legend. Each section label shows
	 * the value and its percentage; decimalPoint sets how many zeros follow the percent pattern.
	 */
	private JFreeChart setPieChart(String chartTitle, PieDataset pieDataSet,  
			List<IssuePriority> issuePrioritiesList, int decimalPoint)
	{
		JFreeChart jfreeChart  = ChartFactory.createPieChart3D(chartTitle,pieDataSet, true, true, false);
		jfreeChart.setBackgroundPaint(Color.white);
		LegendTitle legend = jfreeChart.getLegend();
		legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
		legend.setVerticalAlignment(VerticalAlignment.BOTTOM);
		legend.setPosition(RectangleEdge.BOTTOM);
		legend.setItemLabelPadding(RectangleInsets.ZERO_INSETS);
		legend.setFrame(BlockBorder.NONE);
		
		// Builds the optional decimal part. For decimalPoint 2 the suffix is ".00" and the label
		// breaks onto a second line. For 0 or less the suffix stays empty and the value and
		// percentage share one line.
		String decimalPointLabel= "";
		String nextLineLabel= "";
		for (int dp = 0; dp < decimalPoint; dp++) {
			decimalPointLabel+="0";
		}
		if (decimalPointLabel.length()>0) {
			decimalPointLabel="."+decimalPointLabel;
			nextLineLabel="\n";
		}
		
		PiePlot3D plot = (PiePlot3D)jfreeChart.getPlot();
		plot.setCircular(true);
		plot.setBackgroundPaint(Color.white);
		plot.setOutlineVisible(false);
		plot.setSectionOutlinesVisible(false);
		
		plot.setLabelFont(ResourceChart.DEFAULT_FONT_UMING_MEDIUM);
		plot.setForegroundAlpha(0.8f);
		
		// In StandardPieSectionLabelGenerator, {1} is the section value, formatted as a whole
		// number, and {2} is its percentage, formatted with the pattern built above.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{1}"+nextLineLabel+"({2})",new DecimalFormat("0"),new DecimalFormat("0%"+decimalPointLabel)));
		
		//設定顏色資訊
		Map<String, Paint> paintMap = setPriorityPaintColor();
		// A null dataset gives an empty key list, so no section paint is set.
		List<?> keys = pieDataSet == null ? Collections.emptyList() : pieDataSet.getKeys();
        
        for(int i =0; i < keys.size(); i++){
        	plot.setSectionPaint((Comparable<?>) keys.get(i), paintMap.get(paintNameList[i]));	
        }
		return jfreeChart;
	}
	
	// Builds the legend items in the fixed order of priorityColorList.
	private LegendItemCollection genUserDefinedLegendItemCollection(List<IssuePriority> issuePrioritiesList, 
			Map<String, Paint> paintMap, int stepSizeBySeries)
	{		
		// Builds one item per priority index, from 0 to stepSizeBySeries-1. The label is the
		// priority summary and the paint is the same one the series uses.
		LegendItemCollection result = new LegendItemCollection();
		
		Map<String, LegendItem> legendItemMap = new HashMap<String, LegendItem>();
		for(int i =0; i < stepSizeBySeries; i++){
        	
			legendItemMap.put(priorityColorList[i], new LegendItem(issuePrioritiesList.get(i).getSummary(), "", "", "",
	                  Plot.DEFAULT_LEGEND_ITEM_BOX, paintMap.get(paintNameList[i])));			
        }
		
		// Reads the items back by colour name in index order. For example, with three priorities
		// the keys are Red, Orange and Yellow, and the result holds items for priorities 0, 1, 2.
		for(int i =0; i < legendItemMap.keySet().size(); i++)
		{
			result.add(legendItemMap.get(priorityColorList[i]));
		}

        return result;
    }
	
	/**
	 * Returns a new map on each call with p1 to p5. Each entry is a gradient from _colorSet_1st[i]
	 * to _colorSet_2nd[i]. Both gradient points are at the origin; renderers that use a gradient
	 * transformer reposition them per shape.
	 */
	@Override
	public Map<String, Paint> setPriorityPaintColor()
	{
		Map<String, Paint> paintMap = new HashMap<String, Paint>();
		for(int i =0; i < 5; i++){
			paintMap.put(paintNameList[i], new GradientPaint(0.0f, 0.0f, _colorSet_1st[i], 0.0f, 0.0f, _colorSet_2nd[i]));			
        }
		
		return paintMap;
	}
	
	/**
	 * Adds the "O:Open  C:Close" key in the top-right corner, under the same depart/phase and
	 * non-"N" condition that createStackedBarChart uses for two groups.
	 */
	private void setChartSubTitile(IssueType issueType, String generateType, JFreeChart chart)
	{
		if(generateType.equals("p_dashboard_issue_statistics_by_depart") || 
       			generateType.equals("p_dashboard_issue_statistics_by_phase")){
			if(!issueType.getProcessingMode().equals("N")){
        		TextTitle textTitle = new TextTitle("O:Open  C:Close");
        		textTitle.setPosition(RectangleEdge.TOP);
        		textTitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        		textTitle.setFont(ResourceChart.DEFAULT_FONT_UMING_BIG);
        		textTitle.setMargin(4.0, 0.0, 2.0, 10.0);
      	     	chart.addSubtitle(textTitle);
       		}
		}
	}	
	
	//get date list depend on the report range(month. week)
	@Override
	public List<Integer> getMilestoneRangeList(String reportRange, List<MilestoneHistory> list) throws ParseException {
		// Collects distinct period keys from the records' belong dates, then sorts them. Weekly
		// keys are year*100+week and monthly keys are year*100+month. The last two digits
		// therefore hold the week or the month, which getLatestMilestoneHistoryByTaskObjKey splits
		// back out with /100 and %100. An unknown range code yields an empty list.
		List<Integer> scopeDate = new ArrayList<Integer>();
		Iterator<MilestoneHistory> it = list.iterator();
		while (it.hasNext()){
			MilestoneHistory mh = (MilestoneHistory)it.next();
			CtuDate dateInThis = new CtuDate(mh.getBelongDate());
			Calendar nowDateCalendar = Calendar.getInstance();
			// Today's date is rebuilt through a yyyyMMdd integer for each record. It is used only
			// to keep the current week or month in the sparse ranges.
			int yyyyMMddNow = Integer.parseInt(new CtuDate(nowDateCalendar.getTime()).toYYYYMMDD());
			CtuDate dateNow = new CtuDate(yyyyMMddNow);
			if(reportRange.equals("w")){				
                            
                            // With week 7 the key is year*100+7. Duplicates are dropped, so each
                            // week appears once.
                            int yyyyWW = (dateInThis.getYear() * 100) + dateInThis.getWeek();
				if(!scopeDate.contains(yyyyWW)){
					scopeDate.add(yyyyWW);
				}	
			}else if(reportRange.equals("ws")){
                            
                            int yyyyWW = (dateInThis.getYear() * 100) + dateInThis.getWeek();
				// Every other week: even weeks are kept, for example week 6 but not week 7. An odd
				// week is kept only when it is the current week of the current year, so the latest
				// point is not lost.
				if(!scopeDate.contains(yyyyWW) && (((yyyyWW % 100) % 2) == 0)){
					scopeDate.add(yyyyWW);
				}else if(!scopeDate.contains(yyyyWW) && (dateNow.getYear() == dateInThis.getYear())
                        && (dateNow.getWeek() == dateInThis.getWeek())){
					scopeDate.add(yyyyWW);
				}
			}else if(reportRange.equals("m")){
				int yyyyMM = (dateInThis.getYear() * 100) + dateInThis.getMonth();
				if(!scopeDate.contains(yyyyMM)){
					scopeDate.add(yyyyMM);
				}
			}else if(reportRange.equals("s")){
				int yyyyMM = (dateInThis.getYear() * 100) + dateInThis.getMonth();
				// Quarterly: only months whose number divides by 3 are kept (3, 6, 9, 12), because
				// the key's month is 1-based. The current month is added as well.
				if(!scopeDate.contains(yyyyMM) && ((yyyyMM % 100) % 3) == 0){
					scopeDate.add(yyyyMM);
				}else if(!scopeDate.contains(yyyyMM) && (dateNow.getYear() == dateInThis.getYear())
                        && (dateNow.getMonth() == dateInThis.getMonth())){
					scopeDate.add(yyyyMM);
				}				
			}
		}
		// Sorting by integer value orders the keys by time, because the year sits in the higher
		// digits.
		Collections.sort(scopeDate);
		return scopeDate;
	}	

	/**
	 * For each period key, picks the records that are the latest value of that period. A record is
	 * picked when its belong date is yesterday, or when it falls on the period's last day:
	 * Saturday for weeks, or the day derived from the month for "m" and "s". Records dated after a
	 * non-zero actual finish date are skipped.
	 */
	@Override
	public List<MilestoneHistory> getLatestMilestoneHistoryByTaskObjKey(String reportRange, List<MilestoneHistory> list) throws ParseException  {
		List<MilestoneHistory> latestMHplanFinishDateByReportRangeList = new ArrayList<MilestoneHistory>();
		// The period keys drive the outer loop, so a record can be picked once for each period
		// whose last day or yesterday matches its date.
		List<Integer> scopeDate = getMilestoneRangeList(reportRange, list);
		for(Integer i : scopeDate){
			Iterator<MilestoneHistory> its = list.iterator();
			while (its.hasNext()){
				MilestoneHistory mh = (MilestoneHistory)its.next();
                CtuDate ctuDateInThis = new CtuDate(mh.getBelongDate());
                int yyyyMMdd = Integer.parseInt(ctuDateInThis.toYYYYMMDD());
                Calendar nowDateCalendar = Calendar.getInstance();
                // Yesterday, not today, is the cut-off here, unlike getMilestoneRangeList, which
                // compares against today.
                nowDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                int yyyyMMddNow = Integer.parseInt(new CtuDate(nowDateCalendar.getTime()).toYYYYMMDD());
                // An actual finish date of 0 means none is set; only when one is set are later
                // records skipped.
                if(mh.getActualFinishDate()!=0 && (mh.getBelongDate() > mh.getActualFinishDate())){
                    continue;
                }
				if(reportRange.equals("w")){
					// Splits the key back into year and week. For example, a key ending in 07
					// gives week 7, whose Saturday becomes the match date.
					int lastDateInThis = Integer.parseInt(new CtuDate(getLastDayOfWeek(i/100,i%100)).toYYYYMMDD());
					// The yesterday match checks contains so that a record is added only once
					// through this branch.
					if(!latestMHplanFinishDateByReportRangeList.contains(mh) && yyyyMMdd == yyyyMMddNow){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}else if(yyyyMMdd == lastDateInThis){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}					
				}else if(reportRange.equals("ws")){
					int lastDateInThis = Integer.parseInt(new CtuDate(getLastDayOfWeek(i/100,i%100)).toYYYYMMDD());
					if(!latestMHplanFinishDateByReportRangeList.contains(mh) && yyyyMMdd == yyyyMMddNow){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}else if(yyyyMMdd == lastDateInThis){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}
				}else if(reportRange.equals("m")){			
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(Calendar.YEAR, i/100);		
					calendar.set(Calendar.MONTH , (i%100) - 1);
					// Sets the period's year and month (Calendar months are 0-based, hence -1). It
					// then asks TMServerUtil for the range end, adds a day and steps back one
					// millisecond before reading the date as yyyyMMdd.
					calendar = TMServerUtil.getLastDateOfDateRange(calendar, TMServerUtil.DateRange.MONTH);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					calendar.add(Calendar.MILLISECOND, -1);
					int lastDateInThis = CtuDate.getYYYYMMDD(calendar);
					if(!latestMHplanFinishDateByReportRangeList.contains(mh) && yyyyMMdd == yyyyMMddNow){
						latestMHplanFinishDateByReportRangeList.add(mh);
						// Logged at warn level each time a record matches yesterday in the monthly
						// view.
						_cat.warn("in this" + yyyyMMdd);
					}else if(yyyyMMdd == lastDateInThis){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}				
				}else if(reportRange.equals("s")){
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(Calendar.YEAR, i/100);		
					calendar.set(Calendar.MONTH , (i%100) - 1);
					calendar = TMServerUtil.getLastDateOfDateRange(calendar, TMServerUtil.DateRange.MONTH);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					calendar.add(Calendar.MILLISECOND, -1);
					int lastDateInThis = CtuDate.getYYYYMMDD(calendar);
					if(!latestMHplanFinishDateByReportRangeList.contains(mh) && yyyyMMdd == yyyyMMddNow){
						latestMHplanFinishDateByReportRangeList.add(mh);						
					}else if(yyyyMMdd == lastDateInThis){
						latestMHplanFinishDateByReportRangeList.add(mh);
					}	
				}
			}
		}
		return latestMHplanFinishDateByReportRangeList;
	}
	
	/**
	 * Finds the Saturday of a given week number. It takes the Saturday of the week containing the
	 * 7th of January, then adds (week-1)*7 days from that January day and takes that week's
	 * Saturday. For example, if that first Saturday is the 10th, week 3 lands 14 days later on the
	 * 24th.
	 */
	private Date getLastDayOfWeek(int year, int week){
		Calendar calLast = Calendar.getInstance();
		// The 7th of January always lies in the year's first Monday-started week that is fully
		// inside the year, so its Saturday anchors week 1.
		calLast.set(year, Calendar.JANUARY, 7);
		Date firstDate = getLastDayOfWeek(calLast.getTime());
		Calendar firstDateCal = Calendar.getInstance();
		firstDateCal.setTime(firstDate);

		Calendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		// Only the day of month is copied; the year and month are set just above.
		c.set(Calendar.DATE, firstDateCal.get(Calendar.DATE));

		Calendar cal = (GregorianCalendar) c.clone();
		// Each later week is exactly seven days on, so adding (week-1)*7 days keeps the same
		// weekday before snapping to Saturday.
		cal.add(Calendar.DATE, (week - 1) * 7);
		Date lastDate = getLastDayOfWeek(cal.getTime());
		return lastDate;
	}

	/**
	 * Moves a date to Saturday within its Monday-to-Sunday week. A Sunday input therefore moves
	 * back six days to the Saturday before it, not forward.
	 */
	private Date getLastDayOfWeek(Date date) {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 5); // Saturday
		return c.getTime();
	}
	
	//Classify by taskObjKey.
	@Override
	public Map<Integer,List<MilestoneHistory>> getProjMilestoneHistoryByTaskObjKey(int companyKey, int projObjKey, List<MilestoneHistory> allMilestoneHistoryList) throws ServerException 
	{
		// Groups records into one list per task key, keeping each list in input order. companyKey
		// and projObjKey do not affect the grouping.
		Map<Integer,List<MilestoneHistory>> MHToTaskObjKeyMap = new HashMap<Integer, List<MilestoneHistory>>();
			
		Iterator<MilestoneHistory> it = allMilestoneHistoryList.iterator();
		while (it.hasNext()){
			MilestoneHistory mh = (MilestoneHistory)it.next();
			if(MHToTaskObjKeyMap.containsKey(mh.getTaskObjKey())){
				MHToTaskObjKeyMap.get(mh.getTaskObjKey()).add(mh);
			}else{
				List<MilestoneHistory> MHToTaskObjKeyInThis = new ArrayList<MilestoneHistory>();
				MHToTaskObjKeyInThis.add(mh);
				MHToTaskObjKeyMap.put(mh.getTaskObjKey(), MHToTaskObjKeyInThis);
			}
		}
		return MHToTaskObjKeyMap;
	}
	
	/**
	 * Loads every milestone history record of a project through the DAO. A connection is borrowed
	 * from tmDB around the call and closed in finally.
	 */
	@Override
	public List<MilestoneHistory> getAllMilestoneHistoryByProjObjKey(int _projObjKey) throws ServerException
	{
		List<MilestoneHistory> ret = null;
		Connection conn = null;
		try{
			// The DAO call does not receive this connection.
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			ret = dashboardDao.getMilestoneHistoryRecordByProjObjKey(_projObjKey);
		}catch (SQLException e){
			_cat.warn("getMilestoneHistoryByProjObjKey failed", e);
			// Any SQLException is logged and rethrown wrapped in a ServerException. An exception
			// from close is ignored, so it cannot replace the result or the original error.
			throw new ServerException(e);
		}finally{					
			if(conn!=null){
				try{
					conn.close();
				}catch(Exception e){}
			}
		}
		return ret;
	}

	/**
	 * Flattens the report into chart rows, each a map with category, series, value and itemLabel.
	 * Each sl entry that passes the filter adds three rows in the order estimate, book, actual.
	 * With a non-empty time_type the rows carry time figures; otherwise they carry money figures.
	 * With no resType_select value every entry passes.
	 */
	@Override
	public List makeProjResourceChartDataList(FormSetting fs, ProjectResourceUsageReport rmMultiReprot, 
											boolean isCost, CtuResourceBundle rb) throws ServerException 
	{		
		// First pass: maps each rc key to its sl keys as strings, used below to test whether any
		// sl of an unselected rc was chosen. If an rc key appears in several projects, the last
		// project visited sets the entry.
		Map<Integer, List<String>> rcIncludeSlMap = new HashMap<>();
		List<Integer> rcKeyList = new ArrayList<>();
		List<Integer> slKeyList = new ArrayList<>();
		
        Map<Integer, ProjectResourceUsageReport.PtrProjectReport> ptrProjectReportMap = rmMultiReprot.getProjReportsMap();
        Iterator iterProj = ptrProjectReportMap.keySet().iterator();
        while(iterProj.hasNext()){
            int key = (Integer)iterProj.next();
            ProjectResourceUsageReport.PtrProjectReport val = ptrProjectReportMap.get(key);
            Map<Integer, ProjectResourceUsageReport.PtrRcReport> ptrRcReportMap = val.getRcReportsMap();
            
            Iterator iterRc = ptrRcReportMap.keySet().iterator();
            while(iterRc.hasNext()){
                int keyRc = (Integer)iterRc.next();
                ProjectResourceUsageReport.PtrRcReport valRc = ptrRcReportMap.get(keyRc);
                rcKeyList.add(keyRc);
                
                Map<Integer, ProjectResourceUsageReport.PtrSlReport> PtrSlReportMap = valRc.getSlReportsMap();
                Iterator iterSl = PtrSlReportMap.keySet().iterator();
                List<String> tempKeyList = new ArrayList<String>();
                while(iterSl.hasNext()){
                    int keySl = (Integer)iterSl.next();
                    slKeyList.add(keySl);
                    tempKeyList.add(keySl+"");
                }
                
                rcIncludeSlMap.put(keyRc, tempKeyList);
            }
        }
		
		// Raw list of HashMap rows; scale is passed to CtuUtil.formatFloatPoint for every label.
		List result = new LinkedList();
		int scale = 1;
		Map<Integer, ProjectResourceUsageReport.PtrProjectReport> proReportsMap = rmMultiReprot.getProjReportsMap();
		List<String> resTypeSelectedList = new ArrayList<String>();
		boolean formQueryFlag = false;
		// Selection tokens are rc and sl keys as strings in one list. Only a non-blank value turns
		// filtering on.
		if(fs.containsKey("resType_select")){
			String resTypeSelect = fs.getValue("resType_select", "").trim();
			if(resTypeSelect.length()!=0){
				resTypeSelectedList = CtuUtil.makeTokens(resTypeSelect, ",");
				formQueryFlag = true;
			}
		}
		boolean timeTypeFlag = false;
		// Only presence and non-emptiness matter; the value itself is not read.
		if(fs.containsKey("time_type")){//time_type
			String timeType = fs.getValue("time_type", "");
			if(timeType.length()!=0){
				timeTypeFlag = true;
			}
		}
		
		// Second pass, where rows are built. An rc that is selected (or any rc when there is no
		// filter) contributes all of its sl entries. Otherwise the rc contributes only its
		// selected sl entries, handled in the else branch.
		for(ProjectResourceUsageReport.PtrProjectReport projReport : proReportsMap.values()) {

			Map<Integer, ProjectResourceUsageReport.PtrRcReport> map = projReport.getRcReportsMap();
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {				
				int keyRc = (Integer) iter.next();
				
				//only resource category search
				if(resTypeSelectedList.contains(keyRc+"") || !formQueryFlag){
					// The sl keys added to resTypeSelectedList here stay in the list for the rest
					// of the call, so later rc entries see them as selected too.
					ProjectResourceUsageReport.PtrRcReport val = map.get(keyRc);
					Map<Integer, ProjectResourceUsageReport.PtrSlReport> mapSl = val.getSlReportsMap();
					Iterator iterSl = mapSl.keySet().iterator();
					
					while (iterSl.hasNext()) {
						int keySl = (Integer) iterSl.next();
						// a selected resource category selects all of its roles
						if(resTypeSelectedList.contains(keyRc+"") && !resTypeSelectedList.contains(keySl+"")){
							resTypeSelectedList.add(keySl+"");
						}
						//role名稱
						if(resTypeSelectedList.contains(keySl+"") || !formQueryFlag){
							ProjectResourceUsageReport.PtrSlReport valSl = mapSl.get(keySl);
							// The category falls back to the rc name when the sl name is null or
							// empty.
							String categoryName = null;
							if(valSl.getSlName() != null && valSl.getSlName().length()!=0){
								categoryName = valSl.getSlName();
							}else{
								categoryName = (String)val.getRcName();
							}
							
							Float valSlEstTime = 0F;
							Float valSlResTime = 0F;
							Float valSlActualTime = 0F;
							Float valSlEstMoney = 0F;
							Float valSlResMoney = 0F;
							Float valSlActualMoney = 0F;
							
							// Only one set of figures is read. The other stays at 0F, and the rows
							// use only the set that was read.
							if(timeTypeFlag){
								valSlEstTime = valSl.getSlEstReserveTime();
								valSlResTime = valSl.getSlResReserveTime();
								valSlActualTime = valSl.getSlActualTime();
							}else{
								valSlEstMoney = valSl.getSlEstReserveMoney();
								valSlResMoney = valSl.getSlResReserveMoney();
								valSlActualMoney = valSl.getSlActualMoney();
							}
							
							//data for estimate time
							HashMap estHM = new HashMap();
							// Every row of one sl shares this category, and the series label comes
							// from the resource bundle, so a chart gets one three-bar group per
							// sl.
							estHM.put("category", categoryName);
							estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
							if(timeTypeFlag){
								estHM.put("value", valSlEstTime.doubleValue());
								String label = "";
								// Zero or negative values get an empty label, so those bars show
								// no number.
								if(valSlEstTime > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlEstTime, scale);
								}
								estHM.put("itemLabel", label);
							}else{
								estHM.put("value", valSlEstMoney.doubleValue());
								String label = "";
								if(valSlEstMoney > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlEstMoney, scale);
								}
								estHM.put("itemLabel", label);
							}
							
							//data for reserved time
							HashMap resHM = new HashMap();
							resHM.put("category", categoryName);
							resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
							if(timeTypeFlag){
								resHM.put("value", valSlResTime.doubleValue());
								String label = "";
								if(valSlResTime > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlResTime, scale);
								}
								resHM.put("itemLabel", label);
							}else{
								resHM.put("value", valSlResMoney.doubleValue());
								String label = "";
								if(valSlResMoney > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlResMoney, scale);
								}
								resHM.put("itemLabel", label);
							}
							
							//data for actual time
							HashMap timeHM = new HashMap();
							timeHM.put("category", categoryName);
							timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
							if(timeTypeFlag){
								timeHM.put("value", valSlActualTime.doubleValue());
								String label = "";
								if(valSlActualTime > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlActualTime, scale);
								}
								timeHM.put("itemLabel", label);
							}else{
								timeHM.put("value", valSlActualMoney.doubleValue());
								String label = "";
								if(valSlActualMoney > 0.0f)
								{
									label =label+ CtuUtil.formatFloatPoint(valSlActualMoney, scale);
								}
								timeHM.put("itemLabel", label);
							}
							
							//add items to result
							result.add(estHM);
							result.add(resHM);
							
							result.add(timeHM);		
								
						}			
					}//end second while loop					
				}
				else{
					//first layer filter
					if(resTypeSelectedList.contains(keyRc + "") || !formQueryFlag)
					{}
					else{
						
						// Here the rc itself is not selected. Its sl list from the first pass
						// decides whether any of its entries are shown. An rc with no sl list, or
						// none of whose sl keys is selected, is skipped.
						List<String> slKeyStringList = rcIncludeSlMap.get(keyRc);
						if(slKeyStringList !=null)
						{
							boolean slKeySelectedFlag = false;
							for(String slKey:slKeyStringList)
							{
								if(resTypeSelectedList.contains(slKey))
								{
									slKeySelectedFlag = true;
								}
							}
							// Only sl entries that are themselves selected produce rows; the
							// three-row construction below mirrors the branch above.
							if(slKeySelectedFlag || !formQueryFlag)
							{
								ProjectResourceUsageReport.PtrRcReport val = map.get(keyRc);
								Map<Integer, ProjectResourceUsageReport.PtrSlReport> mapSl = val.getSlReportsMap();
								Iterator iterSl = mapSl.keySet().iterator();
								
								while (iterSl.hasNext()) {
									int keySl = (Integer) iterSl.next();
									//role名稱
									if(resTypeSelectedList.contains(keySl+"") || !formQueryFlag){
										ProjectResourceUsageReport.PtrSlReport valSl = mapSl.get(keySl);
										String categoryName = null;
										if(valSl.getSlName() != null && valSl.getSlName().length()!=0){
											categoryName = valSl.getSlName();
										}else{
											categoryName = (String)val.getRcName();
										}
										
										Float valSlEstTime = 0F;
										Float valSlResTime = 0F;
										Float valSlActualTime = 0F;
										Float valSlEstMoney = 0F;
										Float valSlResMoney = 0F;
										Float valSlActualMoney = 0F;
										
										if(timeTypeFlag){
											valSlEstTime = valSl.getSlEstReserveTime();
											valSlResTime = valSl.getSlResReserveTime();
											valSlActualTime = valSl.getSlActualTime();
										}else{
											valSlEstMoney = valSl.getSlEstReserveMoney();
											valSlResMoney = valSl.getSlResReserveMoney();
											valSlActualMoney = valSl.getSlActualMoney();
										}
										
										//data for estimate time
										HashMap estHM = new HashMap();
										estHM.put("category", categoryName);
										estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
										if(timeTypeFlag){
											estHM.put("value", valSlEstTime.doubleValue());
											String label = "";
											if(valSlEstTime > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlEstTime, scale);
											}
											estHM.put("itemLabel", label);
										}else{
											estHM.put("value", valSlEstMoney.doubleValue());
											String label = "";
											if(valSlEstMoney > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlEstMoney, scale);
											}
											estHM.put("itemLabel", label);
										}
										
										//data for reserved time
										HashMap resHM = new HashMap();
										resHM.put("category", categoryName);
										resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
										if(timeTypeFlag){
											resHM.put("value", valSlResTime.doubleValue());
											String label = "";
											if(valSlResTime > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlResTime, scale);
											}
											resHM.put("itemLabel", label);
										}else{
											resHM.put("value", valSlResMoney.doubleValue());
											String label = "";
											if(valSlResMoney > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlResMoney, scale);
											}
											resHM.put("itemLabel", label);
										}
										
										//data for actual time
										HashMap timeHM = new HashMap();
										timeHM.put("category", categoryName);
										timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
										if(timeTypeFlag){
											timeHM.put("value", valSlActualTime.doubleValue());
											String label = "";
											if(valSlActualTime > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlActualTime, scale);
											}
											timeHM.put("itemLabel", label);
										}else{
											timeHM.put("value", valSlActualMoney.doubleValue());
											String label = "";
											if(valSlActualMoney > 0.0f)
											{
												label =label+ CtuUtil.formatFloatPoint(valSlActualMoney, scale);
											}
											timeHM.put("itemLabel", label);
										}
										
										//add items to result
										result.add(estHM);
										result.add(resHM);
										
										result.add(timeHM);			
											
									}									
								}//end second while loop					
							
							}else{
								// The continue statements move on to the next rc without adding
								// rows.
								continue;
							}
							
						}else{
							continue;
						}
					}
				}
			} //end first while loop
          } //end first for loop
		
		return result;
	}

	/**
	 * Prunes the report in place and returns the same object. Removals go through iterators of the
	 * maps returned by getRcReportsMap and getSlReportsMap. With no non-blank resType_select the
	 * loop below never runs, and the report comes back unchanged.
	 */
	@Override
	public ProjectResourceUsageReport filterHRCostReport(FormSetting fs, ProjectResourceUsageReport rmMultiReprot) {
		
		Map<Integer, ProjectResourceUsageReport.PtrProjectReport> proReportsMap = rmMultiReprot.getProjReportsMap();
		List<String> resTypeSelectedList = new ArrayList<String>();
		// Set only when resType_select holds a non-blank value; it is also part of the loop
		// condition below.
		boolean legalFromQueryFlag = false;
		if(fs.containsKey("resType_select")){
			String resTypeSelect = fs.getValue("resType_select", "").trim();
			if(resTypeSelect.length()!=0){
				resTypeSelectedList = CtuUtil.makeTokens(resTypeSelect, ",");
				legalFromQueryFlag = true;
			}
		}
		
		// Built before any removal, so each rc's sl list reflects the unfiltered report.
		Map<Integer, List<String>> rcIncludeSlMap = new HashMap<>();
		List<Integer> rcKeyList = new ArrayList<>();
		List<Integer> slKeyList = new ArrayList<>();
		
        Map<Integer, ProjectResourceUsageReport.PtrProjectReport> ptrProjectReportMap = rmMultiReprot.getProjReportsMap();
        Iterator iterProj = ptrProjectReportMap.keySet().iterator();
        while(iterProj.hasNext()){
            int key = (Integer)iterProj.next();
            ProjectResourceUsageReport.PtrProjectReport val = ptrProjectReportMap.get(key);
            Map<Integer, ProjectResourceUsageReport.PtrRcReport> ptrRcReportMap = val.getRcReportsMap();
            
            Iterator iterRc = ptrRcReportMap.keySet().iterator();
            while(iterRc.hasNext()){
                int keyRc = (Integer)iterRc.next();
                ProjectResourceUsageReport.PtrRcReport valRc = ptrRcReportMap.get(keyRc);
                rcKeyList.add(keyRc);
                
                Map<Integer, ProjectResourceUsageReport.PtrSlReport> PtrSlReportMap = valRc.getSlReportsMap();
                Iterator iterSl = PtrSlReportMap.keySet().iterator();
                List<String> tempKeyList = new ArrayList<String>();
                while(iterSl.hasNext()){
                    int keySl = (Integer)iterSl.next();
                    slKeyList.add(keySl);
                    tempKeyList.add(keySl+"");
                }
                
                rcIncludeSlMap.put(keyRc, tempKeyList);
            }
        }
		
		for(ProjectResourceUsageReport.PtrProjectReport projReport : proReportsMap.values()) {

			Map<Integer, ProjectResourceUsageReport.PtrRcReport> map = projReport.getRcReportsMap();
			Iterator iter = map.keySet().iterator();
			// Each rc is handled in one of three ways. A selected rc keeps every sl. An unselected
			// rc with at least one selected sl keeps only those. An unselected rc with none is
			// removed.
			while (iter.hasNext() && legalFromQueryFlag) {
				int keyRc = (Integer) iter.next();
				//first layer filter
				if(resTypeSelectedList.contains(keyRc + ""))
				{}
				else{
					
					// Lists the rc's sl keys from the first pass; the rc is kept only if one of
					// them is selected.
					List<String> slKeyStringList = rcIncludeSlMap.get(keyRc);
					
					boolean slKeySelectedFlag = false;
					for(String slKey:slKeyStringList)
					{
						if(resTypeSelectedList.contains(slKey))
						{
							slKeySelectedFlag = true;
						}
					}
					if(slKeySelectedFlag)
					{
						ProjectResourceUsageReport.PtrRcReport val = map.get(keyRc);
						Map<Integer, ProjectResourceUsageReport.PtrSlReport> mapSl = val.getSlReportsMap();
						Iterator iterSl = mapSl.keySet().iterator();
						while(iterSl.hasNext())
						{
							int keySl = (Integer) iterSl.next();
							if(resTypeSelectedList.contains(keySl+""))
							{}
							else{
								// Drops each unselected sl from the rc that is being kept.
								iterSl.remove();
							}
						}
					}else{
						// Removing through the iterator avoids a ConcurrentModificationException;
						// continue skips the sl pass below for the removed rc.
						iter.remove();
						continue;
					}
					
					
				}
				
				// Reached for kept rc entries. For a selected rc every sl is added to the
				// selection, so none is removed. For the other kept rc entries, unselected sl keys
				// were already removed above.
				ProjectResourceUsageReport.PtrRcReport val = map.get(keyRc);
				
				Map<Integer, ProjectResourceUsageReport.PtrSlReport> mapSl = val.getSlReportsMap();
				Iterator iterSl = mapSl.keySet().iterator();
				
				while (iterSl.hasNext()) {
					int keySl = (Integer) iterSl.next();
					// a selected resource category selects all of its roles
					if(resTypeSelectedList.contains(keyRc+"") && !resTypeSelectedList.contains(keySl+"")){
						resTypeSelectedList.add(keySl+"");
					}
					if(resTypeSelectedList.contains(keySl+"")){}
					else{
						iterSl.remove();
					}					
				}		
          	}
		}		
		
		// The same instance that was passed in, now pruned.
		return rmMultiReprot;
	}

	
}
