/*
 * Builds JFreeChart time-series charts of project and milestone dates, renders them to PNG, and
 * produces HTML hover anchors placed over the plotted points. There are two paths.
 * setMilestoneChart draws start, end, actual and expected dates on three stacked rows, labelled
 * from showChartLabelMap. setMainpageMilestoneChart draws a compact single-row strip around today,
 * and its points carry image-map URLs. Both store the result in the shared chart field, which the
 * write and save methods render; for hover anchors, call a main-page setter, then
 * saveChartAsPNGWithInfo, and pass its ChartRenderingInfo to generateTooltips.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.MilestoneBean;
import com.fenmetia.tm.data.ProjectBase;
import com.google.common.collect.Lists;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.urls.TimeSeriesURLGenerator;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimePeriodAnchor;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.util.HTMLEscaper;

public class MilestoneChart {
	
	/**
	 * Used only to log PNG export failures, which the export methods swallow instead of
	 * rethrowing.
	 */
	private Logger _cat = LoggerFactory.getLogger(getClass());
	
    /**
     * These values do two jobs. They are the y values of the three rows drawn by createDataset,
     * and, minus 2, the renderer series indexes (ACTUAL is series 0, PLAN_DATE 1, TODAY 2).
     * MyStandardXYItemLabelGenerator adds 2 back to map a series to its type.
     */
    public static final int ACTUAL = 2;
    public static final int PLAN_DATE = 3;
    public static final int TODAY = 4;
    public static final int INTERVAL=5;

    /**
     * Prefixes of showChartLabelMap keys; the label generator appends the point's yyyyMMdd to one
     * of them to find the labels for that day.
     */
    public static final String ACTUAL_KEY = "ACTUAL_KEY";
    public static final String PLAN_DATE_KEY = "PLAN_DATE_KEY";

    /**
     * Holds the last chart built by any setter; the write and save methods do nothing while it is
     * null.
     */
    private JFreeChart chart = null;

    private List<CtuDate> actualDateList = new ArrayList<CtuDate>();
    private List<CtuDate> expectDateList = new ArrayList<CtuDate>();
    /**
     * Keys are ACTUAL_KEY or PLAN_DATE_KEY followed by yyyyMMdd. Values are used as lists of
     * MilestoneBean, so another element type fails with a ClassCastException when labels are
     * generated.
     */
    private Map<String, List> showChartLabelMap = new HashMap<String, List>();

    /**
     * Read by both chart paths; createDataset and createChart need both to be non-null, while the
     * main-page dataset and tooltips skip them when null or empty.
     */
    private CtuDate startDate = null;
    private CtuDate endDate = null;

    /**
     * Only the main-page dataset and generateTooltips read these; when present they take the place
     * of startDate and endDate.
     */
    private CtuDate actualBeginDate = null;
    private CtuDate actualFinishDate = null;
    private List<MilestoneBean> milestoneBeanList = null;
    
    public MilestoneChart() {
    }

    /**
     * Supplies only the outer dates; the date lists stay empty and milestoneBeanList stays null.
     */
    public MilestoneChart(CtuDate startDate, CtuDate endDate) {
        this();
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Inputs for the labelled three-row chart built by setMilestoneChart.
     */
    public MilestoneChart(List<CtuDate> actualDateList, List<CtuDate> expectDateList, CtuDate startDate, CtuDate endDate, Map<String, List> showChartLabelMap) {
        this(startDate, endDate);
        this.actualDateList = actualDateList;
        this.expectDateList = expectDateList;
        this.showChartLabelMap = showChartLabelMap;
    }

    /**
     * Inputs for the main-page strip and for generateTooltips; the label map and date lists keep
     * their empty defaults.
     */
    public MilestoneChart(CtuDate startDate, CtuDate endDate, CtuDate actualBeginDate, CtuDate actualFinishDate, List<MilestoneBean> milestoneBeanList) {
        this(startDate, endDate);
        this.actualBeginDate = actualBeginDate;
        this.actualFinishDate = actualFinishDate;
        this.milestoneBeanList = milestoneBeanList;
    }

    /**
     * Each series starts and ends with startDate and endDate, so a row spans the whole period even
     * when its list is empty. TimeSeries.add rejects a second value for a Day already in the
     * series, so listed dates must differ from each other and from the two ends. Series order
     * (reality, default, today) must match the constants minus 2.
     */
    private XYDataset createDataset() {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        TimeSeries reality = new TimeSeries("reality", Day.class);
        TimeSeries defaultT = new TimeSeries("default", Day.class);
        TimeSeries todayTimeseries = new TimeSeries("", Day.class);
        reality.add(new Day(startDate.getDay(), startDate.getMonth(), startDate.getYear()), MilestoneChart.ACTUAL);
        for (CtuDate date : actualDateList) {
            reality.add(new Day(date.getDay(), date.getMonth(), date.getYear()), MilestoneChart.ACTUAL);
        }
        reality.add(new Day(endDate.getDay(), endDate.getMonth(), endDate.getYear()), MilestoneChart.ACTUAL);
        defaultT.add(new Day(startDate.getDay(), startDate.getMonth(), startDate.getYear()), MilestoneChart.PLAN_DATE);
        for (CtuDate date : expectDateList) {
            defaultT.add(new Day(date.getDay(), date.getMonth(), date.getYear()), MilestoneChart.PLAN_DATE);
        }
        defaultT.add(new Day(endDate.getDay(), endDate.getMonth(), endDate.getYear()), MilestoneChart.PLAN_DATE);
        // A single point at the current day on row 4, the top of the visible range.
        todayTimeseries.add(new Day(), MilestoneChart.TODAY);

        dataset.addSeries(reality);
        dataset.addSeries(defaultT);
        dataset.addSeries(todayTimeseries);
        return dataset;
    }

    private JFreeChart createChart(final XYDataset dataset) {
        // Arguments: empty title and x label, y label "Y", no legend, tooltips on, URLs off.
        chart = ChartFactory.createTimeSeriesChart("", "", "Y", dataset, false, true, false);
        chart.setBackgroundPaint(Color.white);
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setOutlineVisible(false);
        plot.setAxisOffset(new RectangleInsets(1, 1, 1, 1));
        plot.setRangeGridlinesVisible(false);
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setShapesVisible(true);
        renderer.setShapesFilled(true);
        renderer.setUseFillPaint(true);
        Color color = new Color(0x98CDFF);
        // Index is type minus 2, so this is series 1 (planned), drawn hollow; series 0 (actual)
        // gets light blue and series 2 (today) red.
        renderer.setSeriesFillPaint(MilestoneChart.PLAN_DATE - 2, Color.WHITE);
        renderer.setSeriesFillPaint(MilestoneChart.ACTUAL - 2, color);
        renderer.setSeriesFillPaint(MilestoneChart.TODAY - 2, Color.RED);
        renderer.setSeriesFillPaint(MilestoneChart.INTERVAL - 2, Color.BLACK);
        
        // The shapes are centred on the origin because the renderer places them with their origin
        // at the data point.
        renderer.setSeriesShape(MilestoneChart.ACTUAL - 2, genRhombus());
        renderer.setSeriesShape(MilestoneChart.PLAN_DATE - 2, genRhombus());
        renderer.setSeriesShape(MilestoneChart.TODAY - 2, genTriangle());
        renderer.setSeriesShape(MilestoneChart.INTERVAL - 2, new Rectangle2D.Double(-3,-3,3,15));// introduce interval
        
        renderer.setItemLabelsVisible(true);
        // Replaces default value labels with milestone labels and short dates; see the inner
        // class.
        XYItemLabelGenerator xYItemLabelGenerator = new MyStandardXYItemLabelGenerator();
        renderer.setItemLabelGenerator(xYItemLabelGenerator);
        // One wide stroke for every series, drawing each row as a thick bar between its points.
        renderer.setStroke(new BasicStroke(8));
        Color color2 = new Color(0x1A82BF);
        renderer.setSeriesPaint(MilestoneChart.INTERVAL - 2, Color.BLACK);
        renderer.setSeriesPaint(MilestoneChart.TODAY - 2, Color.RED);
        renderer.setSeriesPaint(MilestoneChart.PLAN_DATE - 2, color2);
        renderer.setSeriesPaint(MilestoneChart.ACTUAL - 2, color2);
        renderer.setItemLabelAnchorOffset(3); 
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        // addDays is called with +4 and -5 before the day, month and year are read, and the
        // opposite offsets follow. The axis bounds come from the shifted dates, while startDate
        // and endDate are back to their old values for later use. The end points drawn on the rows
        // therefore sit just outside the visible range.
        startDate.addDays(4);
        endDate.addDays(-5);
        // The java.util.Date(int, int, int) constructor counts years from 1900 and months from 0,
        // so a CtuDate month of 3 becomes 2 here.
        int startYear = startDate.getYear() - 1900;
        int startMonth = startDate.getMonth() - 1;
        int startDay = startDate.getDay();
        int endYear = endDate.getYear() - 1900;
        int endMonth = endDate.getMonth() - 1;
        int endDay = endDate.getDay();
        startDate.addDays(-4);
        endDate.addDays(5);
        Date minDate = new Date(startYear, startMonth, startDay);
        Date maxDate = new Date(endYear, endMonth, endDay);
        axis.setMinimumDate(minDate);
        axis.setMaximumDate(maxDate);
        // Auto range and auto tick selection are turned off, or JFreeChart would replace the fixed
        // bounds and the monthly tick unit set here.
        axis.setAutoRange(false);
        axis.setAutoTickUnitSelection(false);
        axis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1));
        axis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd"));
        axis.setPositiveArrowVisible(true);
        plot.setDomainAxisLocation(AxisLocation.TOP_OR_LEFT);
        NumberAxis valueAxis = (NumberAxis) plot.getRangeAxis();
        // Rows sit at y 2, 3 and 4; the bounds 1.8 to 4.0 keep all three in view with little
        // margin, and the hidden axis leaves only the date axis showing.
        valueAxis.setUpperBound(4.0);
        valueAxis.setLowerBound(1.8);
        valueAxis.setVisible(false);
        axis.setVisible(true);
        return chart;
    }

    /**
     * timePeriod 7 or 30 picks weeks or months; rangeBefore and rangeAfter count those periods
     * before and after today. bgColorSeq picks the background. A null imageMapPrefix leaves points
     * without URLs. Every dataset point has y 0, so the chart is one horizontal strip.
     */
    private JFreeChart createMainpageMilestoneChart(XYDataset dataset, int timePeriod, int rangeBefore, int rangeAfter, int bgColorSeq, final String imageMapPrefix) {
        // Title, axis labels and legend are off; tooltips and URLs are on, so entities are
        // recorded for image maps.
        chart = ChartFactory.createTimeSeriesChart(null, null, null, dataset, false, true, true);

        XYPlot plot = (XYPlot) chart.getPlot();
        // 2 gives white and 1 light grey; any other value keeps the JFreeChart default background.
        if (bgColorSeq == 2) {
            plot.setBackgroundPaint(Color.white);
        } else if (bgColorSeq == 1) {
            plot.setBackgroundPaint(new Color(0xF5F5F5));
        }
        plot.setOutlineVisible(false);
        // Negative insets pull the data area past the chart edges so the strip fills a small
        // image.
        plot.setInsets(new RectangleInsets(-5, -5, -5, -5));
        plot.setRangeGridlinesVisible(false);
        plot.setDomainGridlinesVisible(false);

        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setShapesVisible(true);
        renderer.setShapesFilled(true);
        renderer.setUseFillPaint(true);

        if (imageMapPrefix != null) {
            // Each point's URL is the prefix plus its day as yyyyMMdd, for example "#imageMap42_"
            // followed by eight digits. generateTooltips splits on "_" to get the date back, so
            // the prefix itself must not contain "_" beyond its final one.
            renderer.setURLGenerator(new TimeSeriesURLGenerator(new SimpleDateFormat("yyyyMMdd"), "", "", "") {

                private static final long serialVersionUID = 1L;

                public String generateURL(XYDataset dataset, int series, int item) {
                    return imageMapPrefix + getDateFormat().format(dataset.getXValue(series, item));
                }
            });
        }

        // Series 0 to 4 follow createMainpageMilestoneDataset: milestone actual, milestone
        // planned, project actual, project planned, and the connecting line.
        renderer.setSeriesStroke(0, new BasicStroke(6));
        renderer.setSeriesStroke(1, new BasicStroke(6));
        renderer.setSeriesStroke(2, new BasicStroke(6));
        renderer.setSeriesStroke(3, new BasicStroke(6));
        renderer.setSeriesStroke(4, new BasicStroke(6));

        renderer.setSeriesPaint(0, new Color(0x1A82BF));
        renderer.setSeriesPaint(1, new Color(0x1A82BF));
        renderer.setSeriesPaint(2, new Color(0x1A82BF));
        renderer.setSeriesPaint(3, new Color(0x1A82BF));
        renderer.setSeriesPaint(4, new Color(0x1A82BF));

        // Only series 4 draws a line; the other four series are point markers.
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesLinesVisible(1, false);
        renderer.setSeriesLinesVisible(2, false);
        renderer.setSeriesLinesVisible(3, false);
        renderer.setSeriesLinesVisible(4, true);

        // Actual dates (series 0 and 2) get a light blue fill and planned ones (1 and 3) a white
        // fill, so planned markers look hollow.
        renderer.setSeriesFillPaint(0, new Color(0x98CDFF));// 填充颜色——蓝
        renderer.setSeriesFillPaint(1, Color.white);
        renderer.setSeriesFillPaint(2, new Color(0x98CDFF));
        renderer.setSeriesFillPaint(3, Color.white);

        Shape circle = new Ellipse2D.Double(-8, -8, 16, 16);
        // A 16-pixel diamond centred on the origin marks milestones; the 16-pixel circle marks
        // project start and finish.
        Shape rhomb = new Polygon(new int[]{0, 8, 0, -8}, new int[]{8, 0, -8, 0}, 4);
        renderer.setSeriesShape(0, rhomb);
        renderer.setSeriesShape(1, rhomb);
        renderer.setSeriesShape(2, circle);
        renderer.setSeriesShape(3, circle);    
        
        renderer.setSeriesShapesVisible(0, true);
        renderer.setSeriesShapesVisible(1, true);
        renderer.setSeriesShapesVisible(2, true);
        renderer.setSeriesShapesVisible(3, true);
        renderer.setSeriesShapesVisible(4, false);

        Calendar today = Calendar.getInstance();
        Calendar todayDate = Calendar.getInstance();
        todayDate.clear();
        todayDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        todayDate = TMServerUtil.toMidDay(today);
        // A red vertical marker at today's position.
        ValueMarker domainMaker = new ValueMarker(todayDate.getTimeInMillis());
        domainMaker.setPaint(Color.red);
        domainMaker.setStroke(new BasicStroke(2));
        chart.getXYPlot().addDomainMarker(domainMaker);

        // 设置X轴
        DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
        // The date axis is hidden; grey period markers added further down take the place of tick
        // lines.
        domainAxis.setVisible(false);

        // Any timePeriod other than 7 or 30 leaves periodType at -1. In that case neither bound is
        // set, so the axis auto-ranges, and no grey markers are added.
        int periodType = -1;
        TMServerUtil.DateRange dateRange = TMServerUtil.DateRange.DATE;
        if (timePeriod == 7) {
            periodType = Calendar.WEEK_OF_MONTH;
            dateRange = TMServerUtil.DateRange.WEEK;
        } else if (timePeriod == 30) {
            periodType = Calendar.MONTH;
            dateRange = TMServerUtil.DateRange.MONTH;
        }

        Calendar minDate = Calendar.getInstance();
        minDate.clear();
        minDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        if (periodType != -1) {
            // Moves back rangeBefore weeks or months from today, then to the first day of that
            // period, so the strip starts on a period boundary.
            minDate.add(periodType, -1 * rangeBefore);
            minDate = TMServerUtil.getFirstDateOfDateRange(minDate, dateRange);
            minDate = TMServerUtil.toMidDay(minDate);
            domainAxis.setMinimumDate(minDate.getTime());
        }

        Calendar maxDate = Calendar.getInstance();
        maxDate.clear();
        maxDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        if (periodType != -1) {
            // Moves forward rangeAfter periods, takes the last day of that period, then adds one
            // day and subtracts one millisecond to reach the last instant of that day.
            maxDate.add(periodType, rangeAfter);
            maxDate = TMServerUtil.getLastDateOfDateRange(maxDate, dateRange);
            maxDate.add(Calendar.DATE, 1);
            maxDate.add(Calendar.MILLISECOND, -1);
            maxDate = TMServerUtil.toMidDay(maxDate);
            domainAxis.setMaximumDate(maxDate.getTime());
        }

        // 设置X轴分割线
        Color grayColor = new Color(0xDBDBDB);
        // Reuses minDate and steps it forward one period per pass, drawing one grey line at each
        // boundary between periods. With months, rangeBefore 2 and rangeAfter 3 give 6 months and
        // 5 lines.
        for (int i = 1; periodType != -1 && i < rangeBefore + rangeAfter + 1; i++) {
            minDate.add(periodType, 1);
            ValueMarker marker = new ValueMarker(minDate.getTimeInMillis());
            marker.setPaint(grayColor);
            marker.setStroke(new BasicStroke(1));
            chart.getXYPlot().addDomainMarker(marker);
        }

        // 设置Y轴
        NumberAxis nb = (NumberAxis) plot.getRangeAxis();
        nb.setVisible(false);

        return chart;
    }

    /**
     * Builds the data for createMainpageMilestoneChart; every value is 0, so only the dates
     * matter. addOrUpdate keeps one point per day in a series, so repeated dates collapse. Series
     * order must match the renderer settings in createMainpageMilestoneChart.
     */
    public XYDataset createMainpageMilestoneDataset() {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        // Points are placed at the middle of their day rather than at its start.
        dataset.setXPosition(TimePeriodAnchor.MIDDLE);
        TimeSeries plan = new TimeSeries("Line", Day.class);
        TimeSeries projPlanDate = new TimeSeries("Project Plan Date", Day.class);
        TimeSeries projActualDate = new TimeSeries("Project Actual Date", Day.class);
        // An actual begin date, when present, is drawn instead of the planned start; the same
        // choice is made for the finish below.
        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            projActualDate.addOrUpdate(new Day(actualBeginDate.getDay(), actualBeginDate.getMonth(), actualBeginDate.getYear()), 0);
            plan.addOrUpdate(new Day(actualBeginDate.getDay(), actualBeginDate.getMonth(), actualBeginDate.getYear()), 0);
        } else if (startDate != null && !startDate.isEmpty()) {
            projPlanDate.addOrUpdate(new Day(startDate.getDay(), startDate.getMonth(), startDate.getYear()), 0);
            plan.addOrUpdate(new Day(startDate.getDay(), startDate.getMonth(), startDate.getYear()), 0);
        }

        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            projActualDate.addOrUpdate(new Day(actualFinishDate.getDay(), actualFinishDate.getMonth(), actualFinishDate.getYear()), 0);
            plan.addOrUpdate(new Day(actualFinishDate.getDay(), actualFinishDate.getMonth(), actualFinishDate.getYear()), 0);
        } else if (endDate != null && !endDate.isEmpty()) {
            projPlanDate.addOrUpdate(new Day(endDate.getDay(), endDate.getMonth(), endDate.getYear()), 0);
            plan.addOrUpdate(new Day(endDate.getDay(), endDate.getMonth(), endDate.getYear()), 0);
        }

        TimeSeries milPlanDate = new TimeSeries("Milestone Plan Date", Day.class);
        TimeSeries milActualDate = new TimeSeries("Milestone Actual Date", Day.class);
        // A milestone with an actual end is drawn as actual. Otherwise its planned end is drawn,
        // and a milestone with neither is skipped. Each drawn date is also added to plan, so the
        // line series covers every point.
        if (milestoneBeanList != null) {
        	CtuDate estEndDate = null;
        	CtuDate actualEndDate = null;
            for (MilestoneBean mPojo : milestoneBeanList) {
                estEndDate = mPojo.getPlanEnd();
                actualEndDate = mPojo.getActualEnd();
                if (actualEndDate != null) {
                    milActualDate.addOrUpdate(new Day(actualEndDate.getDay(), actualEndDate.getMonth(), actualEndDate.getYear()), 0);
                    plan.addOrUpdate(new Day(actualEndDate.getDay(), actualEndDate.getMonth(), actualEndDate.getYear()), 0);
                } else {
                    if (estEndDate != null) {
                        milPlanDate.addOrUpdate(new Day(estEndDate.getDay(), estEndDate.getMonth(), estEndDate.getYear()), 0);
                        plan.addOrUpdate(new Day(estEndDate.getDay(), estEndDate.getMonth(), estEndDate.getYear()), 0);
                    }
                }
            }
        }

        dataset.addSeries(milActualDate);
        dataset.addSeries(milPlanDate);
        dataset.addSeries(projActualDate);
        dataset.addSeries(projPlanDate);
        dataset.addSeries(plan);

        return dataset;
    }

    /**
     * A 20 by 20 diamond centred on the origin, shared by the actual and planned rows.
     */
    public static GeneralPath genRhombus() {
        GeneralPath gp1 = new GeneralPath();
        gp1.moveTo(0, -10);
        gp1.lineTo(-10, 0);
        gp1.lineTo(0, 10);
        gp1.lineTo(10, 0);
        gp1.closePath();
        return gp1;
    }

    /**
     * A 10-pixel triangle centred on the origin; with Java2D's downward y axis its tip points
     * down.
     */
    public static GeneralPath genTriangle() {
        GeneralPath result = new GeneralPath();
        result.moveTo(0, 5);
        result.lineTo(5, -5);
        result.lineTo(-5, -5);
        result.closePath();
        return result;
    }

    /**
     * Needs startDate and endDate set, because createDataset and createChart read them without a
     * null check.
     */
    public void setMilestoneChart() {
        chart = createChart(createDataset());
    }

    /**
     * 获得image map的前缀
     *
     * @param projObjKey
     * @param isIncludeIDPrefix ID的前缀, 指html的标识
     * @return
     */
    private String getImageMapPrefix(int projObjKey, boolean isIncludeIDPrefix) {
        // The "#" form is what the URL generator uses, so the URLs point to in-page anchors.
        if (isIncludeIDPrefix) {
            return "#imageMap" + projObjKey + "_";
        }
        return "imageMap" + projObjKey + "_";
    }

    /**
     * Passing the "#"-prefixed image-map prefix is what later lets generateTooltips find each
     * point's date in its URL.
     */
    public void setMainpageMilestoneChart(XYDataset dataset, int timePeriod, int rangeBefore, int rangeAfter, int bgColorSeq, int projObjKey) {
        chart = createMainpageMilestoneChart(dataset, timePeriod, rangeBefore, rangeAfter, bgColorSeq, getImageMapPrefix(projObjKey, true));
    }

    /**
     * 用于Project中的empty的小图片
     */
    public void setEmptyMainpageMilestoneChart(XYDataset dataset, int timePeriod, int rangeBefore, int rangeAfter, int bgColorSeq) {
        // With a null prefix no URLs are generated, so generateTooltips finds no positions for
        // this chart.
        chart = createMainpageMilestoneChart(dataset, timePeriod, rangeBefore, rangeAfter, bgColorSeq, null);
    }

    /**
     * Builds the dataset from the fields set by the milestone-list constructor.
     */
    public void setMainpageMilestoneChart(int timePeriod, int rangeBefore, int rangeAfter, int bgColorSeq, int projObjKey) {
        setMainpageMilestoneChart(createMainpageMilestoneDataset(), timePeriod, rangeBefore, rangeAfter, bgColorSeq, projObjKey);
    }

    /*
     * 输出为PNG至输出流
     */
    public boolean writeChartAsPNG(OutputStream out, int chartPixWidth, int chartPixHeight) {
        // Returns false both when no chart has been built and when rendering fails; any failure is
        // logged, not thrown.
        boolean result = false;
        if (chart != null) {
            try {
                ChartUtilities.writeChartAsPNG(out, chart, chartPixWidth, chartPixHeight);
                result = true;
            } catch (Exception e) {
            	this._cat.warn("Export Milestone PNG IOException:", e);
                result = false;
            }
        }
        return result;
    }

    public void saveChartAsPNG(String path, int chartPixWidth, int chartPixHeight) {
        // Does nothing without a chart, and only logs a failure, so the caller cannot tell whether
        // the file was written.
        if (chart != null) {
            try {
                ChartUtilities.saveChartAsPNG(new File(path), chart, chartPixWidth, chartPixHeight);
            } catch (Exception e) {
            	this._cat.warn("Export Milestone PNG IOException:", e);
            }
        }
    }

    /**
     * Returns null when there is no chart or saving fails. Otherwise it returns the rendering
     * info, whose entity collection holds each point's screen area and URL for generateTooltips.
     */
    public ChartRenderingInfo saveChartAsPNGWithInfo(String path, int chartPixWidth, int chartPixHeight) {
        ChartRenderingInfo info = null;
        if (chart != null) {
            try {
                info = new ChartRenderingInfo(new StandardEntityCollection());
                ChartUtilities.saveChartAsPNG(new File(path), chart, chartPixWidth, chartPixHeight, info);
            } catch (Exception e) {
            	this._cat.warn("Export Milestone PNG IOException:", e);
                info = null;
            }
        }
        return info;
    }

    /**
     * Returns one HTML anchor per date that has a tooltip, with the title listing each project or
     * milestone on that day. info must be non-null; if its entity collection is null, the anchors
     * are built without positions.
     */
    public String generateTooltips(ProjectBase projectBase, ChartRenderingInfo info) {
        Map<String, ArrayList<Double>> coordList = new HashMap<String, ArrayList<Double>>();
        EntityCollection entities = info.getEntityCollection();
        if (entities != null) {
            int count = entities.getEntityCount();
            ChartEntity entity = null;
            // Walks the entities from last to first and keeps the first one found per date. When
            // several share a date, the one with the highest index supplies the position.
            int i = count - 1;
            for (; i >= 0; i--) {
                entity = entities.getEntity(i);
                entity.getURLText();
                if (entity.getURLText() != null && entity.getURLText().split("_").length >= 2) {
                    // For a URL of prefix "#imageMap42_" plus an eight-digit day, element 1 is the
                    // eight-digit day, which becomes the position key.
                    String milestone = entity.getURLText().split("_")[1];
                    Rectangle2D coord = entity.getArea().getBounds2D();
                    if (!coordList.containsKey(milestone)) {
                        coordList.put(milestone, Lists.newArrayList(coord.getMinX(), coord.getMinY()));
                    }
                }
            }
        }

        // 收集tooltip
        /** key:yyyyMMdd value:Map<MilestoneID, MilestoneBean> */
        Map<Integer, Map<Integer, MilestoneBean>> toolTipMap = new HashMap<Integer, Map<Integer, MilestoneBean>>();
        Map<Integer, MilestoneBean> toolTipValueMap = null;
        MilestoneBean milestoneBean = null;
        // Mirrors createMainpageMilestoneDataset: the actual begin date wins over the planned
        // start. The planned start is still shown in the tooltip when both exist.
        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            toolTipValueMap = toolTipMap.get(actualBeginDate.getYYYYMMDD());
            if (toolTipValueMap == null) {
                toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                toolTipMap.put(actualBeginDate.getYYYYMMDD(), toolTipValueMap);
            }
            milestoneBean = toolTipValueMap.get(projectBase.getProjObjKey());
            if (milestoneBean == null) {
                milestoneBean = new MilestoneBean();
                toolTipValueMap.put(projectBase.getProjObjKey(), milestoneBean);
            }
            milestoneBean.setMilestone(projectBase.getProjName());
            milestoneBean.setActualStart(actualBeginDate);
            if (startDate != null && !startDate.isEmpty()) {
                milestoneBean.setPlanStart(startDate);
            }
        } else if (startDate != null && !startDate.isEmpty()) {
            toolTipValueMap = toolTipMap.get(startDate.getYYYYMMDD());
            if (toolTipValueMap == null) {
                toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                toolTipMap.put(startDate.getYYYYMMDD(), toolTipValueMap);
            }
            milestoneBean = toolTipValueMap.get(projectBase.getProjObjKey());
            if (milestoneBean == null) {
                milestoneBean = new MilestoneBean();
                toolTipValueMap.put(projectBase.getProjObjKey(), milestoneBean);
            }
            milestoneBean.setMilestone(projectBase.getProjName());
            milestoneBean.setPlanStart(startDate);
        }

        // The finish follows the same rule. If start and finish fall on the same day, one bean
        // holds all four dates.
        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            toolTipValueMap = toolTipMap.get(actualFinishDate.getYYYYMMDD());
            if (toolTipValueMap == null) {
                toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                toolTipMap.put(actualFinishDate.getYYYYMMDD(), toolTipValueMap);
            }
            milestoneBean = toolTipValueMap.get(projectBase.getProjObjKey());
            if (milestoneBean == null) {
                milestoneBean = new MilestoneBean();
                toolTipValueMap.put(projectBase.getProjObjKey(), milestoneBean);
            }
            milestoneBean.setMilestone(projectBase.getProjName());
            milestoneBean.setActualEnd(actualFinishDate);
            if (endDate != null && !endDate.isEmpty()) {
                milestoneBean.setPlanEnd(endDate);
            }
        } else if (endDate != null && !endDate.isEmpty()) {
            toolTipValueMap = toolTipMap.get(endDate.getYYYYMMDD());
            if (toolTipValueMap == null) {
                toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                toolTipMap.put(endDate.getYYYYMMDD(), toolTipValueMap);
            }
            milestoneBean = toolTipValueMap.get(projectBase.getProjObjKey());
            if (milestoneBean == null) {
                milestoneBean = new MilestoneBean();
                toolTipValueMap.put(projectBase.getProjObjKey(), milestoneBean);
            }
            milestoneBean.setMilestone(projectBase.getProjName());
            milestoneBean.setPlanEnd(endDate);
        }
        // Same actual-over-planned rule as the dataset, so each tooltip date matches a drawn
        // point.
        if (milestoneBeanList != null) {
        	CtuDate estEndDate = null;
        	CtuDate actualEndDate = null;
            for (MilestoneBean mPojo : milestoneBeanList) {
                estEndDate = mPojo.getPlanEnd();
                actualEndDate = mPojo.getActualEnd();
                if (actualEndDate != null) {
                    toolTipValueMap = toolTipMap.get(actualEndDate.getYYYYMMDD());
                    if (toolTipValueMap == null) {
                        toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                        toolTipMap.put(actualEndDate.getYYYYMMDD(), toolTipValueMap);
                    }
                    milestoneBean = toolTipValueMap.get(mPojo.getObjKey());
                    if (milestoneBean == null) {
                        milestoneBean = new MilestoneBean();
                        toolTipValueMap.put(mPojo.getObjKey(), milestoneBean);
                    }
                    milestoneBean.setMilestone(mPojo.getMilestone());
                    milestoneBean.setActualEnd(actualEndDate);
                    if (estEndDate != null) {
                        milestoneBean.setPlanEnd(estEndDate);
                    }
                } else {
                    if (estEndDate != null) {
                        toolTipValueMap = toolTipMap.get(estEndDate.getYYYYMMDD());
                        if (toolTipValueMap == null) {
                            toolTipValueMap = new HashMap<Integer, MilestoneBean>();
                            toolTipMap.put(estEndDate.getYYYYMMDD(), toolTipValueMap);
                        }
                        milestoneBean = toolTipValueMap.get(mPojo.getObjKey());
                        if (milestoneBean == null) {
                            milestoneBean = new MilestoneBean();
                            toolTipValueMap.put(mPojo.getObjKey(), milestoneBean);
                        }
                        milestoneBean.setMilestone(mPojo.getMilestone());
                        milestoneBean.setPlanEnd(estEndDate);
                    }
                }
            }
        }

        StringBuilder tooltips = new StringBuilder();
        List<Double> coord = null;
        for (Integer toolTipMapKey : toolTipMap.keySet()) {
            if (toolTipMapKey == null) {
                continue;
            }
            // The title attribute holds the whole tooltip text, including the <b> and <br/> tags.
            tooltips.append("<a href=\"#\"");
            tooltips.append("title=\"");
            for (MilestoneBean mPojo : toolTipMap.get(toolTipMapKey).values()) {
                tooltips.append("<b>[");
                // Only the name is escaped; the dates are written as toDBValue returns them.
                tooltips.append(HTMLEscaper.escape(mPojo.getMilestone()));
                tooltips.append("]</b><br/>");
                if (mPojo.getPlanStart() != null) {
                    tooltips.append("PS : ");
                    tooltips.append(mPojo.getPlanStart().toDBValue());
                    tooltips.append("<br/>");
                }

                if (mPojo.getActualStart() != null) {
                    tooltips.append("AS : ");
                    tooltips.append(mPojo.getActualStart().toDBValue());
                    tooltips.append("<br/>");
                }

                if (mPojo.getPlanEnd() != null) {
                    tooltips.append("PF : ");
                    tooltips.append(mPojo.getPlanEnd().toDBValue());
                    tooltips.append("<br/>");
                }

                if (mPojo.getActualEnd() != null) {
                    tooltips.append("AF : ");
                    tooltips.append(mPojo.getActualEnd().toDBValue());
                    tooltips.append("<br/>");
                }
            }
            tooltips.append("\" ");

            // Rebuilds the eight-digit string from the integer key to find the entity position.
            // When none matches, the anchor is written without a style.
            coord = coordList.get("" + toolTipMapKey);
            if (coord != null) {
                // The entity area's minimum y becomes top and minimum x becomes left, both in
                // image pixels and truncated to int.
                tooltips.append("style=\"top: ");
                tooltips.append(coord.get(1).intValue());
                tooltips.append("px; left: ");
                tooltips.append(coord.get(0).intValue());
                tooltips.append("px;");
            }
            tooltips.append("\"></a>");
        }
        return tooltips.toString();
    }

    public static void main(String args[]) throws Exception {
    }

    @SuppressWarnings("serial")
    public class MyStandardXYItemLabelGenerator extends StandardXYItemLabelGenerator {

        @Override
        public String generateLabel(XYDataset dataset, int series, int item) {
            // Adds back the 2 subtracted when the renderer series were set, turning series 0, 1
            // and 2 into ACTUAL, PLAN_DATE and TODAY.
            int valueType = series + 2;
            TimeSeriesCollection timeSeriesCollection = (TimeSeriesCollection) dataset;
            TimeSeries timeSeries = timeSeriesCollection.getSeries(series);
            Day day = (Day) timeSeries.getTimePeriod(item);
            // Zero-pads month and day, so numKey has the yyyyMMdd shape used in showChartLabelMap
            // keys and shortDate has the form "(MM-dd)".
            String mm=day.getMonth() < 10 ? "0" + day.getMonth() : "" + day.getMonth();
            String dd = day.getDayOfMonth() < 10 ? "0" + day.getDayOfMonth() : "" + day.getDayOfMonth();
            String shortDate = "(" + mm + "-" + dd + ")";
            String numKey = day.getYear() + mm + dd;
            if (MilestoneChart.INTERVAL==valueType&&day!=null) {
               return day.getYear()+" "+day.getMonth();
            }
            // The today point is labelled only with its short date.
            if (MilestoneChart.TODAY == valueType && day != null) {
                return shortDate;
            }
            StringBuilder returnString = new StringBuilder();
            int i = 1;
            List<MilestoneBean> list = null;
            String key = "test";
            if (valueType == MilestoneChart.ACTUAL) {
                key = MilestoneChart.ACTUAL_KEY + numKey;
            } else if (valueType == MilestoneChart.PLAN_DATE) {
                key = MilestoneChart.PLAN_DATE_KEY + numKey;
            }
            // Labels of all beans stored for the key are joined with commas, followed by the short
            // date. Two beans labelled A and B give "A,B(MM-dd)". With no entry the label is
            // empty, so the point shows no text.
            if (MilestoneChart.this.showChartLabelMap.containsKey(key)) {
                list = MilestoneChart.this.showChartLabelMap.get(key);
                for (MilestoneBean l : list) {
                    String value = l.getLabel();
                    returnString.append(value);
                    if (i < list.size()) { // 说明 还有一个或者一个以上，很明显这个值会大于0
                        returnString.append(",");
                    }
                    i = i + 1;
                }
                returnString.append(shortDate);
            }
            return returnString.toString();
        }
    }
}
