/*
 * Builds JFreeChart charts from caller-supplied lists and maps: 2D/3D bar, stacked and line
 * charts, 3D pies, period time series, S-curve progress curves and two financial report charts.
 * The last chart built is kept in _chart, which the render and export methods read to produce a
 * buffered image, PNG, HTML image map, XLSX workbook with a native chart, or Plotly JSON. Each
 * make method builds a dataset, creates the chart, then runs the label, font and title setters,
 * which do nothing until _chart is set. Category datasets wrap the real series in two invisible
 * padding series, which both exports skip.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.SeasonDateFormat;
import com.fenmetia.tm.server.report.FinancialReportLineChartSeries;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.PresetColor;
import org.apache.poi.xddf.usermodel.XDDFColor;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xddf.usermodel.XDDFShapeProperties;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.apache.poi.xddf.usermodel.chart.AxisCrossBetween;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.AxisTickMark;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFPieChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.AbstractCategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategorySeriesLabelGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategorySeriesLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GroupedStackedBarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.KeyToGroupMap;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.Quarter;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.Rotation;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.STDLblPos;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are stateful: each make or create call replaces _chart, while palettes, label maps and
 * the legend and gridline flags stay as last set, so one instance builds and exports one chart at
 * a time. Setters that call getCategoryPlot fit only category charts; on a pie or time series
 * chart JFreeChart's cast there throws ClassCastException.
 */
public class ResourceChart {

	private static final Logger _cat = LoggerFactory.getLogger(ResourceChart.class);

	/**
	 * Derived once from the shared TrueType font, so every chart uses one typeface at four sizes;
	 * public so callers can hand them to setTitle, setSubTitle or the font-taking constructor.
	 */
	public static final Font DEFAULT_FONT_UMING_SMALL = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 11);
	public static final Font DEFAULT_FONT_UMING_MEDIUM = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 12);
	public static final Font DEFAULT_FONT_UMING_BIG  = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 14);
	public static final Font DEFAULT_FONT_UMING_LARGE = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 18);

	// font
	private static final Font DEFAULT_TITLE_LABEL_FONT = DEFAULT_FONT_UMING_BIG;
	/**
	 * Role fonts that the make methods apply after the chart exists; the label fonts here are only
	 * defaults that the font-taking constructor can replace for the two axes.
	 */
	private static final Font DEFAULT_LEGEND_LABEL_FONT = DEFAULT_FONT_UMING_MEDIUM;
	private static final Font DEFAULT_CATEGORY_LABEL_FONT = DEFAULT_FONT_UMING_MEDIUM;
	private static final Font DEFAULT_SERIES_LABEL_FONT = DEFAULT_FONT_UMING_MEDIUM;

	/**
	 * The category tick font doubles as the item label font in the stacked, line and time series
	 * charts, so changing it also resizes the value labels there.
	 */
	private static final Font DEFAULT_CATEGORY_TICK_FONT = DEFAULT_FONT_UMING_SMALL;
	private static final Font DEFAULT_SERIES_TICK_FONT = DEFAULT_FONT_UMING_SMALL;

	private static final Font DEFAULT_ANNOTATION_FONT = DEFAULT_FONT_UMING_SMALL;
	
	// line style
	private static final Stroke DEFAULT_LINE_STYLE_DOTTED = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 5.0f, new float[]{5.0f}, 0.0f);
	
	// private members
	private JFreeChart _chart = null;
	/**
	 * Applied by setTitle after creation in place of the factory placeholder, and reused as the
	 * workbook chart title and the Plotly layout title.
	 */
	private String _chartTitle = null;

	/**
	 * Used as the domain axis label for category charts and as the x axis label of the period time
	 * series chart.
	 */
	private String _categoryAxisLabel = null;
	/**
	 * A divisor of PI in setCategoryLabel: a positive value sets the label angle to PI / angle,
	 * while 0 keeps the angle chosen during chart creation.
	 */
	private float _categoryAxisLabelAngle = 0f;
	private Font _categoryAxisLabelFont = DEFAULT_CATEGORY_LABEL_FONT;

	/**
	 * Used as the range axis label, and as the y axis title in the workbook and Plotly exports.
	 */
	private String _seriesAxisLabel = null;
	private float _seriesAxisLabelAngle = 0f;
	private Font _seriesAxisLabelFont = DEFAULT_SERIES_LABEL_FONT;

	/**
	 * Maps "category_series" keys to item label text. createDataset adds entries from each item's
	 * itemLabel, LabelGenerator reads them, and entries persist across charts built by the same
	 * instance.
	 */
	private Map _seriesItemLabels = new HashMap();
	/**
	 * Maps series keys to text that LegendLabelGenerator appends to each legend entry; series
	 * without an entry get no suffix.
	 */
	private Map _legendItemLabels = new HashMap();

	/**
	 * Default palette for bar, stacked, line and period time series charts, indexed by series row
	 * modulo its length; forceBarChartColors replaces it.
	 */
	private Color[] _colorSet1 = {
			new Color(135,206,235),//Sky Blue  天蓝色
			new Color(255,153,153),//Japanese pink  日本薄红色
			new Color(218,112,214),//Orchid  紫色
			new Color(245,243,219),//Old Ivory  旧象牙色
			new Color(129,129,129),//Gray  灰色
			new Color(254,217,0),//Yellow  正黄色
			new Color(144,238,217),//Pale turquoise  淡蓝绿色
			new Color(211,200,25),
			new Color(102,153,204),//Azure blue  蓝色
			new Color(255,255,153),//Light yellow  浅黄色
			new Color(178,107,107),//Rose red  红色
			new Color(255,220,153),//Cream light yellow  极浅奶黄色
			new Color(184,153,255),//Pale lavender purple   淡紫色
			new Color(206,255,153),//Light apple green  浅苹果绿色
			new Color(132,100,170)
	};

    /**
     * Pie slice palette, used only when showAllLegend is set and cycled by slice position;
     * forcePieChartColors replaces it.
     */
    private Color[] _colorSet2 = {
    		new Color(0x9DBB61),
    		new Color(0xE1EC19),
    		new Color(0x689ECA),
    		new Color(0xEB3F35),
    		new Color(0xA8E2E3)
	};

    /**
     * Palette for the two financial report charts; the cash chart reads entries 0 to 3 directly,
     * so it needs at least four colors.
     */
    private Color[] _colorSet3 = {
    		new Color(142, 180, 227),
    		new Color(31, 73, 125),
    		new Color(252, 213, 181),
    		new Color(152, 72, 7)
	};    

    /**
     * Plot background of the bar, stacked and line charts; the padding series are painted with
     * plot.getBackgroundPaint(), which is this paint, so their bars blend in.
     */
    private final GradientPaint backGroundGP3 = new GradientPaint(0, 0,
            new Color(205,205,206), 0, 0,
            new Color(249,250,253));
    private final Color domainGridLine1 = Color.BLACK;
    private final Color rangeGridLine1 = Color.BLACK;

    /**
     * Passed to every ChartFactory call except the S-curve and financial charts; when false
     * getLegend returns null, which is why legend code is guarded by this flag.
     */
    private boolean _includeLegend = true;  // defalut
    /**
     * Read only while a chart is being created, so setShowDomainGridlinesVisible must be called
     * before the make method to take effect.
     */
    private boolean _showDomainGridlinesVisible = true; // default
    
	/**
	 '
	 '
	 ' Default constructor
	 '
	 '
	*/
	public ResourceChart() {
	}

	/**
	 '
	 '
	 ' constructor
	 '
	 '
	*/
	public ResourceChart(String chartTitle, String categoryAxisLabel, String seriesAxisLabel) {
		// Fonts, label angles, the legend flag and the label maps keep their field defaults here;
		// the other constructors chain to this one and then override them.
		_chartTitle         = chartTitle;
		_categoryAxisLabel  = categoryAxisLabel;
		_seriesAxisLabel    = seriesAxisLabel;
	}
	
	/**
	 * Delegates the labels, then overrides the legend flag that every later ChartFactory call
	 * reads.
	 */
	public ResourceChart(String chartTitle, String categoryAxisLabel, String seriesAxisLabel, boolean includeLegend) {
		this(chartTitle, categoryAxisLabel, seriesAxisLabel);
		_includeLegend = includeLegend;
	}
	
	/**
	 * Fonts replace the defaults used by setCategoryLabel and setSeriesLabel, and each angle
	 * becomes a divisor of PI there, e.g. 2 turns the label by PI/2.
	 */
	public ResourceChart(
	    String title,
	    Font categoryAxisLabelFont, String categoryAxisLabel, float categoryAxisLabelAngle,
	    Font seriesAxisLabelFont, String seriesAxisLabel, float seriesAxisLabelAngle,
	    boolean includeLegend) {

	        this(title, categoryAxisLabel, seriesAxisLabel);

	    _includeLegend = includeLegend;

	    _categoryAxisLabelFont = categoryAxisLabelFont;
	    _categoryAxisLabelAngle = categoryAxisLabelAngle;

	    _seriesAxisLabelFont = seriesAxisLabelFont;
	    _seriesAxisLabelAngle = seriesAxisLabelAngle;
	 
 	}

	/**
	 * Keeps the legend flag of the four-argument constructor and can seed both label maps before
	 * any chart is built.
	 */
	public ResourceChart(
	    String chartTitle,
	    String categoryAxisLabel,
	    String seriesAxisLabel,
	    Map seriesItemLabels,
	    Map legendItemLabels,
	    boolean includeLegend) {
		this(chartTitle, categoryAxisLabel, seriesAxisLabel, includeLegend);

		// A null map leaves the initial empty map in place, so makeSeriesItemLabels still gets a
		// map to read.
		if (seriesItemLabels != null)
			_seriesItemLabels = seriesItemLabels;

		if (legendItemLabels != null)
			_legendItemLabels = legendItemLabels;
	}

	/**
	 '
	 '
	 ' valueList:
	 '
	 ' {
	 '   Map data = {category:"MAR 2005", series:"A", value:new Double(10.5)}
	 '   valueList.add(data);
	 '
	 '   data = {category:"APR 2005", series:"A", value:new Double(20.5), itemLabel:"Booster has it’s drawbacks, but often these can be avoided"}
	 ' 
	 '   if itemLabel is specified, the specfied _seriesItemLabels is ignored for this item
	 ' }
	 '
	 '
	*/
	public boolean makeBarChart(
	    List valueList,
	    boolean is3DChart,       // false: 2D bar chart, true: 3D bar chart
	    boolean isVertical,      // true: vertical bar chart, false: horizontal bar chart
	    boolean rotateTickLabel, // true: rotate tick labels
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap
	) {
		// Returns before touching _chart, so a previously built chart stays in place when the list
		// is null or empty.
		if ((valueList == null) || (valueList.isEmpty()))
			return false;

		// Besides filling the dataset, this records any per-item itemLabel in _seriesItemLabels,
		// which must happen before makeSeriesItemLabels reads the map.
		CategoryDataset dataset = createDataset(valueList);
		// createChart assigns _chart itself, and the setters below depend on it being set because
		// each returns false on a null chart.
		_chart = createChart(dataset, is3DChart, isVertical, rotateTickLabel, showValuePerSeries, tickLabelColorsMap);

		// labels
		if (_seriesItemLabels != null)
			makeSeriesItemLabels();

		// 凡例表示
		setSeriesLabel(_seriesAxisLabel, _seriesAxisLabelFont);
		// These setters replace the placeholder title and axis labels passed to the factory, so
		// they must run after createChart; the axis label angles from the constructor are applied
		// here too.
		setCategoryLabel(_categoryAxisLabel, _categoryAxisLabelFont);
		// Does nothing when the legend is excluded, because the chart then has no legend title.
		setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
		setCategoryTickLabel(DEFAULT_CATEGORY_TICK_FONT);
		setSeriesTickLabel(DEFAULT_SERIES_TICK_FONT);
		return true;
	}

	/**
	 * @param valueList
	 * @param is3DChart
	 * @param isVertical
	 * @param rotateTickLabel
	 * @param showValuePerSeries
	 * @param tickLabelColorsMap
	 * @param markerValue
	 * @return
	 */
	public boolean makeBarChartWithMarker(
	    List valueList,
	    boolean is3DChart,       // false: 2D bar chart, true: 3D bar chart
	    boolean isVertical,      // true: vertical bar chart, false: horizontal bar chart
	    boolean rotateTickLabel, // true: rotate tick labels
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap,
	    Double markerValue
		) {
		// Only null is rejected here, so an empty list still builds a chart whose dataset holds no
		// rows.
		if ((valueList == null)) {
			return false;
		}

		CategoryDataset dataset = createDataset(valueList);
		_chart = createChart(dataset, is3DChart, isVertical, rotateTickLabel, showValuePerSeries, tickLabelColorsMap);

		// labels
		if (_seriesItemLabels != null)
			makeSeriesItemLabels();

		// 凡例表示
		setSeriesLabel(_seriesAxisLabel, _seriesAxisLabelFont);
		setCategoryLabel(_categoryAxisLabel, _categoryAxisLabelFont);
		setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
		setCategoryTickLabel(DEFAULT_CATEGORY_TICK_FONT);
		setSeriesTickLabel(DEFAULT_SERIES_TICK_FONT);
		
		//marker(基準線)の表示
		if(markerValue != null){
		    // The marker is a horizontal line at markerValue on the value axis, added after the
		    // axes are configured, so it sits within the range fixed by createChart.
		    ValueMarker marker = new ValueMarker(markerValue);   // position is the value on the axis
		    marker.setPaint(Color.red);
		    marker.setStroke(new BasicStroke(2.0f));

		    CategoryPlot plot = _chart.getCategoryPlot();
		    plot.addRangeMarker(marker);
		}
		
		return true;
	}

	
	
	/**
	 'makePieChart
	 '
	 '
	 '
	 '
	*/
	public boolean makePieChart(
	    Map<String, Integer> rawData,
	    boolean legendAlignTop,
	    boolean showAllLegend,
	    boolean isProjHome,
	    int decimalPoint
	    ) {
		// Pie charts skip the axis setters because a pie plot has no category plot; only the
		// legend font is applied.
		if (rawData == null)
			return false;

		PieDataset p = createPieDataset(rawData);
		// showAllLegend controls two things in createPieChart: whether zero and null slices stay
		// visible, and whether slices are colored from _colorSet2.
		_chart = createPieChart(p,legendAlignTop,showAllLegend, isProjHome, decimalPoint);
		setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		return true;
	}

	/**
	 'makePieChart
	 '
	 '
	*/
	public boolean makePieChart(
	    Map<String, Integer> rawData,
	    boolean legendAlignTop,
	    boolean isProjHome,
	    RectangleInsets legendMargin,
	    int decimalPoint
	    ) {
		// Same as the other overload, except every slice is kept and colored and the legend margin
		// is set afterwards.
		if (rawData == null)
			return false;

		PieDataset p = createPieDataset(rawData);
		_chart = createPieChart(p,legendAlignTop,true,isProjHome, decimalPoint);
		LegendTitle legend = _chart.getLegend();
		setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		// Requires a legend: with _includeLegend false getLegend returns null and this call fails.
		legend.setMargin(legendMargin);
		return true;
	}
	
	/**
	 * @param forcedColors
	 */
    public void forcePieChartColors(List<Color> forcedColors) {
    	// Copies the list into a fresh array; must run before makePieChart because colors are
    	// applied only while the pie is created. An empty list leaves a zero-length palette, and
    	// the modulo in createPieChart then throws ArithmeticException when showAllLegend is set.
    	_colorSet2 = new Color[forcedColors.size()];
    	for (int i = 0; i < forcedColors.size(); i++) {
    		_colorSet2[i] = forcedColors.get(i);
    	}
    }

    public void forceBarChartColors(List<Color> forcedColors) {
    	// Replaces the palette for charts built afterwards; charts that already exist keep their
    	// colors.
    	_colorSet1 = forcedColors.toArray(new Color[forcedColors.size()]);
    }
	
	
	/**
	 * @param seriesM2yyyymmdd2Val
	 * @param timeUnit
	 * @param rotateTickLabel 日付ラベルを回転して表示する
	 * @return
	 */
	public boolean makeTimeSeriesChart(Map seriesM2yyyymmdd2Val,
	                                   int timeUnit,
	                                   boolean rotateTickLabel,
	                                   boolean isShowIssueStateNew,
	  								   boolean isShowIssueStateFinished
			) {
		// The map goes from series name to a map of yyyymmdd int keys to counts.
		if(seriesM2yyyymmdd2Val == null){
			return false;
		}
		// timeUnit picks the period class in createTimeSeriesDataset and the tick unit and format
		// in createMarsReportTimeSeriesChart.
		XYDataset dataset = createTimeSeriesDataset(timeUnit, seriesM2yyyymmdd2Val);
		// The created chart is stored in _chart inside the call, so the return value is not needed
		// here.
		createMarsReportTimeSeriesChart(dataset,timeUnit,rotateTickLabel, isShowIssueStateNew, isShowIssueStateFinished);
		return true;
	}

	/**
	 ' 
	 ' valueList:
	 ' Series,Category,Value can contain null elements (means don't display the value)
	 '
	 ' {
	 '   Map data = {category:"MAR 2005", series:"A", value:new Double(10)}
	 '   valueList.add(data);
	 '
	 '   data = {category:"APR 2005", series:"A", value:null, itemLabel:"Booster has it’s drawbacks, but often these can be avoided"}
	 '   valueList.add(data);
	 '
	 ' 
	 ' if itemLabel is specified, the specfied _seriesItemLabels is ignored for this item
	 ' }
	 ' 
	 '
	*/
	public boolean makeStackedBarChart(
	    List<Map<String,Comparable>> valueList,
	    boolean is3DChart,       // false: 2D bar chart, true: 3D bar chart
	    boolean isVertical,      // true: vertical bar chart, false: horizontal bar chart
	    boolean rotateTickLabel, // true: rotate tick labels
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap,
	    Map<Comparable,Comparable> seriesM2StackedGroup) {
	  
			// As in makeBarChartWithMarker, only null is rejected.
			if ((valueList == null))
				return false;

			CategoryDataset dataset = createDataset(valueList);
			// seriesM2StackedGroup maps series keys to stack groups; null or empty keeps plain
			// stacking.
			_chart = createStackedBarChart(dataset, is3DChart, isVertical, rotateTickLabel, showValuePerSeries, tickLabelColorsMap, seriesM2StackedGroup);

			// labels
			if (_seriesItemLabels != null)
			  makeSeriesItemLabels();

			// 凡例表示
		    setSeriesLabel(_seriesAxisLabel, _seriesAxisLabelFont);
		    setCategoryLabel(_categoryAxisLabel, _categoryAxisLabelFont);
			setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		    setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
			setCategoryTickLabel(DEFAULT_CATEGORY_TICK_FONT);
			setSeriesTickLabel(DEFAULT_SERIES_TICK_FONT);

			return true;
	}
	
	public boolean makeLineChart(
	    List<Map<String,Comparable>> valueList,
	    boolean is3DChart,       // false: 2D bar chart, true: 3D bar chart
	    boolean isVertical,      // true: vertical bar chart, false: horizontal bar chart
	    boolean rotateTickLabel, // true: rotate tick labels
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap){
		// Returns before touching _chart, so the previous chart stays when there is no list.
		if(valueList == null){
			return false;
		}
		CategoryDataset dataset = createDataset(valueList);
		// Builds the line chart from the same padded dataset as the bar charts, so the padding
		// rows exist here as well.
		_chart = createLineChart(dataset, is3DChart, isVertical, rotateTickLabel, showValuePerSeries, tickLabelColorsMap);

		// labels
		if (_seriesItemLabels != null){
		  makeSeriesItemLabels();
		}

		// 凡例表示
	    setSeriesLabel(_seriesAxisLabel, _seriesAxisLabelFont);
	    setCategoryLabel(_categoryAxisLabel, _categoryAxisLabelFont);
		setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
	    setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
		setCategoryTickLabel(DEFAULT_CATEGORY_TICK_FONT);
		setSeriesTickLabel(DEFAULT_SERIES_TICK_FONT);

		return true;
	}
	
	/**
	 '
	 '
	 ' create Dataset
	 '
	 '
	*/
	private CategoryDataset createDataset(List valueList) {

	    // Each map must hold a String "category", a String "series" and a Double "value"; other
	    // types fail the casts with ClassCastException. A repeated category and series pair
	    // overwrites the earlier value.
	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    if (valueList == null){
	    	return dataset;
	    }

		// Rows and columns of DefaultCategoryDataset follow first insertion, so series appear in
		// the order first seen and categories in the order first seen.
		for (int i = 0; i < valueList.size(); i++) {
			Map data = (Map) valueList.get(i);
			String category = (String) data.get("category");
			String series   = (String) data.get("series");
			Double value    = (Double) data.get("value");

			// The first padding series is added before any real row, so it is always row 0.
			// Example: items (MAR,A,10),(APR,A,20) give rows [first padding, A, last padding] and
			// columns [MAR, APR]; the first padding row holds 0 at MAR, the last holds 0 at APR,
			// and the other padding cells stay null.
			if (i == 0)
				dataset.addValue(0.0d, "qwertyuiop", category);
			// A null value leaves the cell empty, so no bar or label appears there.
			dataset.addValue(value, series, category);
			// Added after every real row exists, so this padding series is always the last row;
			// renderers and exports rely on rows 0 and rowCount - 1 being padding.
			if (i == (valueList.size() - 1))
				dataset.addValue(0.0d, "asdfgfhjkl", category);

			// if itemLabel is specified,
			// the specified _seriesLabel for (category + "_" + series) is replaced by this value
			String itemLabel = (String) data.get("itemLabel");
			// Item labels are written into the shared field map, so they also stay for later
			// charts built by this instance unless the map is replaced.
			if (itemLabel != null)
				_seriesItemLabels.put(category + "_" + series, itemLabel);
		}

		return dataset;
	}
	
	/**
	 '
	 ' create pie Dataset
	 '
	*/
	private PieDataset createPieDataset(Map<String,Integer> rawData) {
	    DefaultPieDataset dataset = new DefaultPieDataset();
	    if (rawData == null)
	      return null;

	    // Slices follow the map's iteration order, which is also the order in which _colorSet2
	    // colors are assigned.
	    for (String data:rawData.keySet()) {
	    	dataset.setValue(data, rawData.get(data));
	    }
	    return dataset;
	}
	
	/**
	 * @param timeUnit
	 * @param seriesM2yyyymmdd2Val
	 * @return
	 */
	private XYDataset createTimeSeriesDataset(int timeUnit, Map<String, Map<Integer, Integer>> seriesM2yyyymmdd2Val) {
		
		TimeSeriesCollection ret = new TimeSeriesCollection();
		
		Class timePeriodClass = null;
		// Period codes: 0 day, 1 week, 3 quarter, 4 year, and 2 or any other value build months.
		// The axis setup in createMarsReportTimeSeriesChart uses 2 for months and falls back to
		// days, so only the listed codes give matching periods and tick units.
		switch (timeUnit) {
		case 0: // day
			timePeriodClass = Day.class;
			break;
		case 1: // week
			timePeriodClass = Week.class;
			break;
		case 3: // quarter
			timePeriodClass = Quarter.class;
			break;
		case 4: // year
			timePeriodClass = Year.class;
			break;
		default:  // month
			timePeriodClass = Month.class;
			break;
		}

		// One TimeSeries per map key, named by the key, added to the collection in the map's
		// iteration order.
		for(String seriesName :seriesM2yyyymmdd2Val.keySet()){
			TimeSeries timeSeries = new TimeSeries(seriesName, timePeriodClass);
			Map<Integer, Integer> issuesM = seriesM2yyyymmdd2Val.get(seriesName);
			// Each key is a yyyymmdd int that CtuDate parses; the period is built from the date's
			// fields rather than from the raw number.
			for(int yyyymmdd : issuesM.keySet()){
				CtuDate dateAtPeriod = new CtuDate();
				dateAtPeriod.setDate(yyyymmdd);
				RegularTimePeriod timePeriod = null;
				switch(timeUnit){
				case 0:
					timePeriod = new Day(dateAtPeriod.getDay(),dateAtPeriod.getMonth(),dateAtPeriod.getYear());
					break;
				case 1:
					// When CtuDate reports week 1, the date is moved with setToLastDayOfWeek
					// before week and year are read; the week tick formatter applies the same
					// adjustment, so data periods and tick labels are derived alike.
					if(dateAtPeriod.getWeek() == 1){
						dateAtPeriod.setToLastDayOfWeek();
					}
					timePeriod = new Week(dateAtPeriod.getWeek(),dateAtPeriod.getYear());
					break;
				case 3:
					timePeriod = new Quarter(dateAtPeriod.getQuarter(),dateAtPeriod.getYear());
					break;
				case 4:
					timePeriod = new Year(dateAtPeriod.getYear());
					break;
				default:
					timePeriod = new Month(dateAtPeriod.getMonth(),dateAtPeriod.getYear());
					break;
				}
				if(timePeriod != null){
					Number val = issuesM.get(yyyymmdd);
					// TimeSeries.add throws SeriesException for a period it already holds, so two
					// keys falling in the same week, month, quarter or year cannot both be added.
					timeSeries.add(timePeriod, val);
				}
			}
			ret.addSeries(timeSeries);
		}
		
		return ret;
	}
	
	/**
	 ' create pie chart
	 '
	 '
	 '
	 '
	*/
	private JFreeChart createPieChart(
	    PieDataset dataset,
	    boolean legendAlignTop,
	    boolean showAllLegend,
	    boolean isProjHome,
	    int decimalPoint
	    ) {

		//isProjHome:true-プロジェクトホーム画面用 false-レポート画面用
		boolean showToolTip = isProjHome;

	    // Title is empty; tooltips are enabled only for the project home variant, and the chart is
	    // also stored in _chart here.
	    _chart = ChartFactory.createPieChart3D(
	      "",
	      dataset,    // data    
	      _includeLegend,    // include legend
	      showToolTip,    // tooltips
	      false      // urls
	      );
	    // backgroudPaint
        _chart.setBackgroundPaint(java.awt.Color.white);

	    // The factory makes a PiePlot3D, so the cast holds; the plot is drawn circular and
	    // clockwise without section outlines.
	    PiePlot3D plot = (PiePlot3D) _chart.getPlot();
	    plot.setCircular(true);
	    plot.setDirection(Rotation.CLOCKWISE );   
	    plot.setSectionOutlinesVisible(false); 
	    plot.setLabelFont(DEFAULT_FONT_UMING_MEDIUM);
	    //0消去
	    plot.setIgnoreNullValues(!showAllLegend); 
	    // With showAllLegend false, zero and null slices disappear from both the pie and the
	    // legend; with it true they stay listed.
	    plot.setIgnoreZeroValues(!showAllLegend); 
	    
	    // Partial transparency lets the 3D pie depth show through the front faces.
	    plot.setForegroundAlpha(0.8f);
	    plot.setBackgroundPaint(Color.white);
	    plot.setOutlineVisible(false);
	    
	    // Counts every item, including zero or null ones hidden above; only the coloring loop
	    // below uses it.
	    int dataCount = plot.getDataset().getItemCount();
	    int colorIndex = 0;
	    
	    // The legend exists only when _includeLegend is set, so all legend styling is skipped
	    // otherwise.
	    if(_includeLegend){
	    	//legendの表示
			if(isProjHome){
			    // Legend entries show key, value and percentage, e.g. a slice of 3 in a total of 8
			    // reads as the key, then 3(37.50%); the tooltip shows only value and percentage.
			    plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator(
				 	        "{0}  {1}({2})",
					        NumberFormat.getNumberInstance(),
					        new DecimalFormat("0.00%")));
				//ToolTip
				plot.setToolTipGenerator(new StandardPieToolTipGenerator(
				    "{1}({2})",
				    NumberFormat.getNumberInstance(),
				    new DecimalFormat("0.00%")));
			} 		
		    
		    // Non-null here because the factory was told to include a legend.
		    LegendTitle legend = this._chart.getLegend();
		    //コンポーネントをセンターに配置する
		    legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
			//表示位置を指定する
		    if(legendAlignTop){
			    legend.setVerticalAlignment(VerticalAlignment.TOP);//TOP/BOTTOM/CENTER
			    legend.setPosition(RectangleEdge.TOP);
		    }
		    else{
			    legend.setVerticalAlignment(VerticalAlignment.BOTTOM);//TOP/BOTTOM/CENTER
			    legend.setPosition(RectangleEdge.BOTTOM);
		    }
		    //凡例表示位置調整
		    legend.setItemLabelPadding(RectangleInsets.ZERO_INSETS);
		    //凡例に枠線なし   
		    legend.setFrame(BlockBorder.NONE); 
	    }
	    // decimalPoint n builds n zeros after a dot, e.g. 2 gives ".00", which is appended to the
	    // percent pattern, and also sets a line break so value and percentage sit on separate
	    // lines; 0 or a negative count keeps both on one line.
	    String decimalPointLabel = "";
	    String nextLineLabel ="";

	    for (int dp = 0; dp < decimalPoint; dp++){
	    	decimalPointLabel += "0";	
	    }
	    if (decimalPointLabel.length() > 0){
	    	decimalPointLabel = "." + decimalPointLabel;
	    	nextLineLabel = "\n";
	    }
	    // The project home pie shows no labels on the slices and relies on the legend and tooltips
	    // instead.
	    if(isProjHome){
	    // データラベル
		    plot.setLabelGenerator(null);//表示しない
	    }
	    else{
	        // Slice labels show the value as a whole number followed by the percentage in
	        // parentheses.
	        plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
	            "{1}" + nextLineLabel + "({2})",
                    new DecimalFormat("0"),
                    new DecimalFormat("0%" + decimalPointLabel)));//扇形内に表示される抽出なし
	    }
	    for(int index = 0;index < dataCount; index++){
	    	if(showAllLegend){
	    		// Colors follow slice order and wrap, e.g. seven slices with five colors give
	    		// slices 6 and 7 the first two colors; without showAllLegend JFreeChart's own
	    		// colors stay.
	    		plot.setSectionPaint(plot.getDataset().getKey(index),_colorSet2[colorIndex++%(_colorSet2.length)]);
	    	}
	    }
	    
    	return _chart;
    }
	
	/**
	 '
	 '
	 ' create jfreechart
	 '
	 '
	*/
	private JFreeChart createChart(
	    CategoryDataset dataset,
	    boolean is3DChart,
	    boolean isVertical,
	    boolean rotateTickLabel,
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap
	) {

	    // Title and axis texts are placeholders that the make methods replace through setTitle,
	    // setSeriesLabel and setCategoryLabel; tooltips are always on.
	    if (is3DChart) {
	      _chart = ChartFactory.createBarChart3D(
	        "chart title",  // chart title
	        "domain axis label",           // domain axis label
	        "range axis label",            // range axis label
	        dataset,                  // data
	        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
	        _includeLegend,                       // include legend
	        true,                     // tooltips?
	        false                     // URL generator?  Not required...
	        );
	    } else {
	      _chart = ChartFactory.createBarChart(
	        "chart title",  // chart title
	        "domain axis label",           // domain axis label
	        "range axis label",            // range axis label
	        dataset,                  // data
	        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
	        _includeLegend,                       // include legend
	        true,                     // tooltips?
	        false                     // URL generator?  Not required...
	        );
	    }
	    
	    // backgroudPaint
        _chart.setBackgroundPaint(java.awt.Color.white);

	    CategoryPlot plot = _chart.getCategoryPlot();
	    // Bars are drawn at 80 percent opacity.
	    plot.setForegroundAlpha(0.8f);

	    // domain axis
	    plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

	    // series axis
	    plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);


	    //2D軸色の設定( (and?) 背景色を指定)
        plot.setBackgroundPaint(backGroundGP3); 
        plot.setDomainGridlinePaint(domainGridLine1);

        // domain grid line position
        plot.setDomainGridlinePosition(CategoryAnchor.START);
        // Reads the flag at creation time; changing it later does not affect this chart.
        plot.setDomainGridlinesVisible(isShowDomainGridlinesVisible());
        
        //グリッド線の色
        plot.setRangeGridlinePaint(rangeGridLine1);

	    // series axis
	    if (isVertical) {
	        // Vertical charts turn the value axis label by PI/2; the tick rotation call reads
	        // _chart, which was assigned above.
	        ValueAxis rangeAxis = plot.getRangeAxis();
	        rangeAxis.setLabelAngle(Math.PI / 2.0);

			// rotate tick label position
			if (rotateTickLabel)
				rotateCategoryLabelPositions(4);
	    } else {
	    	// Horizontal charts turn the category axis label instead, because that axis now runs
	    	// vertically.
	    	CategoryAxis domainAxis = plot.getDomainAxis();
	        domainAxis.setLabelAngle(Math.PI / 2.0);
	    }
	    
	    // domain axis
	    CategoryAxis domainAxis = plot.getDomainAxis();

        // Half a percent margin at each end and no gap between categories, so adjacent category
        // groups touch.
        domainAxis.setUpperMargin(0.005); 
        domainAxis.setLowerMargin(0.005); 
        domainAxis.setCategoryMargin(0.0d); //bar间距0

        // bar tick label color
        if (tickLabelColorsMap != null) {
        	// Keys must equal the category strings used as column keys for a tick label color to
        	// apply.
        	for (String tickName : tickLabelColorsMap.keySet()) {
	        	domainAxis.setTickLabelPaint(tickName, tickLabelColorsMap.get(tickName));
        	}
        }

	    // range axis
	    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
	    // Integer tick units keep counts from showing fractional ticks.
	    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	    // Fixing the lower bound stops auto ranging, so the upper bound read next is the one
	    // computed from the data at creation.
	    rangeAxis.setLowerBound(0);

	    // 上端に余白を追加
	    double shift = rangeAxis.getUpperBound() / 10;
	    // Example: an upper bound of 50 gives shift 5 and a new bound of 55; an upper bound of 8
	    // gives 0.8, raised to the minimum 2, so the bound becomes 10.
	    if (shift < 2) shift = 2;
	    rangeAxis.setUpperBound(rangeAxis.getUpperBound() + shift);
    	
	    if(_includeLegend){
	    	LegendTitle legend = this._chart.getLegend();
	    	// The legend is placed to the right only when it exists.
	    	legend.setPosition(RectangleEdge.RIGHT);
	    }
	    
	    // Both factory variants use a BarRenderer or a subclass, so the cast holds for 2D and 3D.
	    BarRenderer renderer = (BarRenderer) plot.getRenderer();

	    // outline
	    renderer.setDrawBarOutline(true);
        //棒の間のマージンー
	    renderer.setItemMargin(0);
		// labelValue
		renderer.setBaseItemLabelsVisible(true);
		// Base labels are switched on, but the per-series visibility set in the loop below
		// overrides this for each row.
		renderer.setBaseItemLabelFont(DEFAULT_FONT_UMING_SMALL);
		// The row count includes both padding series, so indices 0 and seriesNum - 1 are always
		// the padding rows and are left out of the legend. An empty dataset skips this, as in the
		// stacked and line variants.
		int seriesNum = plot.getDataset().getRowCount();
		//最初と最後の項目を凡例に表示しない
		if (seriesNum > 0) {
			renderer.setSeriesVisibleInLegend(0, false);
			renderer.setSeriesVisibleInLegend(seriesNum - 1, false);
		}
		
		// One shared standard generator is set per row here; makeSeriesItemLabels later replaces
		// it with a LabelGenerator for every row.
		StandardCategoryItemLabelGenerator scilg = new StandardCategoryItemLabelGenerator(); 

		for(int i=0; i<seriesNum; i++){
			renderer.setSeriesItemLabelGenerator(i, scilg);
			//color
			renderer.setSeriesPaint(i,_colorSet1[i%(_colorSet1.length)]);
			// Real series start at row 1, so the first real series gets _colorSet1[1]; entry 0 is
			// reached only after the palette wraps. Both padding rows are then repainted with the
			// plot background.
			if(i == 0){
				renderer.setSeriesPaint(i, plot.getBackgroundPaint());
			}
			if(i == seriesNum - 1){
				renderer.setSeriesPaint(i, plot.getBackgroundPaint());
			}

			// Value labels for a series show only when showValuePerSeries is set, even after
			// makeSeriesItemLabels installs its generator.
			renderer.setSeriesItemLabelsVisible(i, showValuePerSeries);

			renderer.setSeriesOutlinePaint(i, Color.BLACK);

			if (isVertical) {
		        // On vertical charts positive value labels sit above the bar, turned -PI/2 so they
		        // read upward.
		        ItemLabelPosition p2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
		          TextAnchor.BOTTOM_LEFT,TextAnchor.CENTER_LEFT,-Math.PI / 2.0);

		        renderer.setSeriesPositiveItemLabelPosition(i, p2);
			}
		}

	    return _chart;
    }

	
	/**
	 'MarsReport用 時系列チャート作成
	 ' 
	 ' 
	 '
	 '
	*/
	private JFreeChart createMarsReportTimeSeriesChart(
	    XYDataset dataset,
	    int timeUnit,
	    boolean rotateTickLabel,
	  	boolean isShowIssueStateNew,
	  	boolean isShowIssueStateFinished
	  	) {
		// No title is passed to the factory; setTitle then applies _chartTitle with the title
		// font.
		String title = null;
		_chart = ChartFactory.createTimeSeriesChart(
				title,
				_categoryAxisLabel,
				_seriesAxisLabel,
				dataset,
				_includeLegend,
				false,
				false);
		setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
		
        //backgroudPaint
        _chart.setBackgroundPaint(java.awt.Color.white);
        // Text anti-aliasing is turned off for this chart.
        _chart.setTextAntiAlias(false);
        
		if(_includeLegend){
			LegendTitle legend = this._chart.getLegend();
			legend.setItemFont(DEFAULT_LEGEND_LABEL_FONT);
			legend.setPosition(RectangleEdge.RIGHT);
		}
		
		// The factory builds an XYPlot with a DateAxis, so the later DateAxis cast holds both with
		// and without the rotating subclass.
		XYPlot plot = _chart.getXYPlot();
		if(rotateTickLabel){
			// This subclass lets JFreeChart compute ticks, then rebuilds each with the same date
			// and text but rotated -PI/4 and anchored top-right, so each label ends at its tick.
			DateAxis dateAxis = new DateAxis(){
				@Override
				protected List<DateTick> refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge){
					List<Object> ticks = super.refreshTicksHorizontal(g2, dataArea, edge);
					List<DateTick> newTicks = new ArrayList<DateTick>();
					for(Iterator it = ticks.iterator();it.hasNext();){
						DateTick tick = (DateTick) it.next();
						newTicks.add(new DateTick(tick.getDate(), tick.getText(), TextAnchor.TOP_RIGHT, TextAnchor.TOP_RIGHT, -Math.PI/4));
					}
					return newTicks;
				}
			};
			// Must replace the axis before the DateAxis is fetched below, so the font, unit and
			// format settings apply to this new axis.
			plot.setDomainAxis(dateAxis);
		}
		// Leaves 10 units between the data area and each axis.
		plot.setAxisOffset(new RectangleInsets(10,10,10,10));
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		
		//目盛と軸設定
		int itemCount = 0;
		for(int series = 0; series < plot.getDataset().getSeriesCount();series++){
			int newItemCount = plot.getDataset().getItemCount(series);
			if(newItemCount > itemCount){
				itemCount = newItemCount;
			}
		}
		
		DateAxis domainAxis = (DateAxis)plot.getDomainAxis();
		domainAxis.setLabelFont(DEFAULT_CATEGORY_LABEL_FONT);
		domainAxis.setTickLabelFont(DEFAULT_FONT_UMING_BIG);
		// Standard units are set first, then overridden by the fixed unit chosen in the switch
		// below.
		domainAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits());
		DateTickUnit dateTickUnit = null;
		DateFormat dateFormat = null;
		// Unlike createTimeSeriesDataset, code 2 is months here and any unlisted code falls back
		// to days.
		switch (timeUnit) {
		case 1: // week
			dateTickUnit = new DateTickUnit(DateTickUnit.DAY,7);
			// The empty pattern formats nothing, so the label is only what is appended: the year,
			// a W and a two-digit week, e.g. week 5 gives the year followed by W05 and week 12 the
			// year followed by W12.
			dateFormat = new SimpleDateFormat("") {
				@Override
				public StringBuffer format(Date date, StringBuffer toAppendTo,
						FieldPosition pos){
					CtuDate d = null;
					d = new CtuDate (date);
					// Same week-1 adjustment as in createTimeSeriesDataset, keeping labels in step
					// with the weekly periods.
					if(d.getWeek() == 1){
						d.setToLastDayOfWeek();
					}
					return super.format(date, toAppendTo, pos).append(d.getYear()).append("W").append(
							d.getWeek() < 10?("0" + d.getWeek()):d.getWeek());
				}
			};
			break;
		case 2: // month
			dateTickUnit = new DateTickUnit(DateTickUnit.MONTH,1);
			dateFormat = new SimpleDateFormat("yyyy-MM");
			break;
		case 3: // quarter
			dateTickUnit = new DateTickUnit(DateTickUnit.MONTH,3);
			dateFormat = new SimpleDateFormat("") {
				@Override
				public StringBuffer format(Date date, StringBuffer toAppendTo,
						FieldPosition pos){
					CtuDate d = null;
					d = new CtuDate (date);
					// Label is the year, a Q and the quarter number from CtuDate, e.g. the year
					// followed by Q3.
					return super.format(date, toAppendTo, pos).append(d.getYear()).append("Q").append(
							d.getQuarter());
				}
			};
			break;
		case 4: // year
			dateTickUnit = new DateTickUnit(DateTickUnit.YEAR,1);
			dateFormat = new SimpleDateFormat("yyyy");
			break;
		default: // day
			dateTickUnit = new DateTickUnit(DateTickUnit.DAY,1);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			break;
		}
		// The second argument skips the change event and the third turns off automatic unit
		// selection, so this unit stays until setAutoTickUnitSelectionForCategory enables auto
		// selection again.
		domainAxis.setTickUnit(dateTickUnit,false,true);
		domainAxis.setDateFormatOverride(dateFormat);
		// Tick labels are drawn vertical as well; the rotated ticks from the subclass above carry
		// their own angle.
		domainAxis.setVerticalTickLabels(true);
		
		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(DEFAULT_SERIES_LABEL_FONT);
		rangeAxis.setTickLabelFont(DEFAULT_SERIES_TICK_FONT);
		// Integer units keep count axes free of fractional ticks; the upper margin adds 10 percent
		// headroom above the largest value.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.1);
		rangeAxis.setLabelAngle(Math.PI / 2.0);
		
		//レンダラー 色、スタイル、形
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Point shapes are shown and filled at each data item so single values remain visible.
		renderer.setShapesVisible(true);
		//数値表示
		renderer.setBaseItemLabelsVisible(true);
		//数値フォント変更
		renderer.setBaseItemLabelFont(DEFAULT_CATEGORY_TICK_FONT);
		
		for(int i = 0; i < dataset.getSeriesCount(); i++){
			// With both flags set, consecutive series share one color: series 0 and 1 use
			// _colorSet1[0], 2 and 3 use _colorSet1[1], with even series dotted and odd series
			// solid. The pairing therefore depends on the iteration order of the map passed to
			// makeTimeSeriesChart.
			if(isShowIssueStateNew && isShowIssueStateFinished){
				if (i % 2 == 0) {
					// 偶数番目は点線
					renderer.setSeriesPaint(i, _colorSet1[(i/2) % (_colorSet1.length)]);
					renderer.setSeriesStroke(i, DEFAULT_LINE_STYLE_DOTTED);
				} else {
					// 奇数番目は実線
					renderer.setSeriesPaint(i, _colorSet1[(i/2) % (_colorSet1.length)]);
					renderer.setSeriesStroke(i, new BasicStroke(1.0f));
				}
			}else{
				// With one flag set every series gets its own color and that flag's stroke; with
				// neither, the renderer defaults stay.
				if(isShowIssueStateNew) {
					// 点線
					renderer.setSeriesPaint(i, _colorSet1[i % (_colorSet1.length)]);
					renderer.setSeriesStroke(i, DEFAULT_LINE_STYLE_DOTTED);
				}
				if (isShowIssueStateFinished) {
					// 実線
					renderer.setSeriesPaint(i, _colorSet1[i % (_colorSet1.length)]);
					renderer.setSeriesStroke(i, new BasicStroke(1.0f));
				}
			}
		}
		renderer.setBaseShapesFilled(true);
		// Replaces the factory's renderer, so every style set above applies only after this call.
		plot.setRenderer(renderer);
		return _chart;
	}
	
	/**
	 * Same axis, margin, legend and padding-row handling as createChart, plus bar tooltips, the
	 * category tick font for value labels, and optional grouped stacking.
	 */
	private JFreeChart createStackedBarChart(
	    CategoryDataset dataset,
	    boolean is3DChart,
	    boolean isVertical,
	    boolean rotateTickLabel,
	    boolean showValuePerSeries,	// if true show value for each series
	    Map<String, Color> tickLabelColorsMap,
	    Map<Comparable,Comparable> seriesM2StackedGroup
		) {  
	     // Title and axis texts are placeholders replaced by the setters in makeStackedBarChart.
	     if (is3DChart) {
		      _chart = ChartFactory.createStackedBarChart3D(
		        "chart title",  // chart title
		        "domain axis label",           // domain axis label
		        "range axis label",            // range axis label
		        dataset,                  // data
		        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
		        _includeLegend,                       // include legend
		        true,                     // tooltips?
		        false                     // URL generator?  Not required...
		        );
		    } else {
		      _chart = ChartFactory.createStackedBarChart(
		        "chart title",  // chart title
		        "domain axis label",           // domain axis label
		        "range axis label",            // range axis label
		        dataset,                  // data
		        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
		        _includeLegend,                       // include legend
		        true,                     // tooltips?
		        false                     // URL generator?  Not required...
		        );
		    }

	     // backgroudPaint
	     _chart.setBackgroundPaint(java.awt.Color.white);

		    CategoryPlot plot = _chart.getCategoryPlot();
		    plot.setForegroundAlpha(0.8f);

		    // domain axis
		    plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		    // series axis
		    plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);


		    //2D軸色の設定( (and?) 背景色を指定)
	        plot.setBackgroundPaint(backGroundGP3); 
	        plot.setDomainGridlinePaint(domainGridLine1);

	        // domain grid line position
	        plot.setDomainGridlinePosition(CategoryAnchor.START);
	        plot.setDomainGridlinesVisible(isShowDomainGridlinesVisible());
	        
	        //縦向きstackedBarのグリッド
	        plot.setRangeGridlinePaint(rangeGridLine1);
	        

		    // series axis
		    if (isVertical) {
		        ValueAxis rangeAxis = plot.getRangeAxis();
		        rangeAxis.setLabelAngle(Math.PI / 2.0);

				// rotate tick label position
				if (rotateTickLabel)
					rotateCategoryLabelPositions(4);
		    } else {
		    	CategoryAxis domainAxis = plot.getDomainAxis();
		        domainAxis.setLabelAngle(Math.PI / 2.0);
		    }
		    
		    // domain axis
        	CategoryAxis domainAxis = plot.getDomainAxis();

	        domainAxis.setUpperMargin(0.005); 
	        domainAxis.setLowerMargin(0.005); 
	        domainAxis.setCategoryMargin(0.0d); //bar間距0
	        
	        // bar tick label color
	        if (tickLabelColorsMap != null) {
	        	for (String tickName : tickLabelColorsMap.keySet()) {
		        	domainAxis.setTickLabelPaint(tickName, tickLabelColorsMap.get(tickName));
	        	}
	        }

		    // range axis
		    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		    rangeAxis.setLowerBound(0);

		    // 上端に余白を追加
		    double shift = rangeAxis.getUpperBound() / 10;
		    if (shift < 2) shift = 2;
		    rangeAxis.setUpperBound(rangeAxis.getUpperBound() + shift);
        	
		    if(_includeLegend){
		    	LegendTitle legend = this._chart.getLegend();
		    	legend.setPosition(RectangleEdge.RIGHT);
		    }
		   		    
		    //「縦のstackedBar」のRenderer
		    BarRenderer renderer = (BarRenderer) plot.getRenderer();
		    // When groups are given, a GroupedStackedBarRenderer replaces the default and the
		    // local variable is reassigned, so every setting below lands on the new renderer.
		    // Series missing from the map fall into the KeyToGroupMap default group.
		    if(seriesM2StackedGroup != null && !seriesM2StackedGroup.isEmpty()){
		    	//Grouped用renderer設定、データ設定
			    renderer = new GroupedStackedBarRenderer();
			    plot.setRenderer(renderer);
			    KeyToGroupMap seriesToGroupMap = new KeyToGroupMap();
			    for(Comparable series :seriesM2StackedGroup.keySet()){
			    	seriesToGroupMap.mapKeyToGroup(series, seriesM2StackedGroup.get(series));
			    }
			    ((GroupedStackedBarRenderer)renderer).setSeriesToGroupMap(seriesToGroupMap);
		    }

		    // ToolTip
		    renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());

		    // outline
		    renderer.setDrawBarOutline(true);
	        //棒の間のマージンー
		    renderer.setItemMargin(0);
			// labelValue
			renderer.setBaseItemLabelsVisible(true);
			// Value labels use the small category tick font rather than the font used in
			// createChart.
			renderer.setBaseItemLabelFont(DEFAULT_CATEGORY_TICK_FONT);
			// Includes both padding rows, which are hidden from the legend and painted with the
			// background like in createChart.
			int seriesNum = plot.getDataset().getRowCount();
			//最初と最後の項目を凡例に表示しない
			if(seriesNum > 0) {
				renderer.setSeriesVisibleInLegend(0, false);
				renderer.setSeriesVisibleInLegend(seriesNum - 1, false);
			}
			
			StandardCategoryItemLabelGenerator scilg = new StandardCategoryItemLabelGenerator(); 

			// Same per-row loop as createChart: shared generator, palette color, background paint
			// for rows 0 and seriesNum - 1, visibility and a black outline.
			for(int i=0; i<seriesNum; i++){
				renderer.setSeriesItemLabelGenerator(i, scilg);
				//color
				renderer.setSeriesPaint(i,_colorSet1[i%(_colorSet1.length)]);
				if(i == 0){
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}
				if(i == seriesNum - 1){
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}
				renderer.setSeriesItemLabelsVisible(i, showValuePerSeries);

				renderer.setSeriesOutlinePaint(i, Color.BLACK);

				if (isVertical) {
			        ItemLabelPosition p2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
			          TextAnchor.BOTTOM_LEFT,TextAnchor.CENTER_LEFT,-Math.PI / 2.0);

			        renderer.setSeriesPositiveItemLabelPosition(i, p2);
				}
			}
		    return _chart;
		    
	}
	
	/**
	 * Mirrors createChart for a LineAndShapeRenderer: the padded dataset, axis bounds with
	 * headroom, padding rows hidden from the legend and painted with the background.
	 */
	private JFreeChart createLineChart(CategoryDataset dataset,
        boolean is3DChart,
        boolean isVertical,
        boolean rotateTickLabel,
        boolean showValuePerSeries,
        Map<String, Color> tickLabelColorsMap) {
		if (is3DChart) {
		      _chart = ChartFactory.createLineChart3D(
		        "chart title",  // chart title
		        "domain axis label",           // domain axis label
		        "range axis label",            // range axis label
		        dataset,                  // data
		        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
		        _includeLegend,                       // include legend
		        true,                     // tooltips?
		        false                     // URL generator?  Not required...
		        );
		    } else {
		      _chart = ChartFactory.createLineChart(
		        "chart title",  // chart title
		        "domain axis label",           // domain axis label
		        "range axis label",            // range axis label
		        dataset,                  // data
		        ((isVertical) ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL),// orientation
		        _includeLegend,                       // include legend
		        true,                     // tooltips?
		        false                     // URL generator?  Not required...
		        );
		    }
		    
		    // backgroudPaint
	        _chart.setBackgroundPaint(java.awt.Color.white);

		    CategoryPlot plot = _chart.getCategoryPlot();
		    plot.setForegroundAlpha(0.8f);

		    // domain axis
		    plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		    // series axis
		    plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);


		    //2D軸色の設定( (and?) 背景色を指定)
	        plot.setBackgroundPaint(backGroundGP3); 
	        plot.setDomainGridlinePaint(domainGridLine1);

	        // domain grid line position
	        plot.setDomainGridlinePosition(CategoryAnchor.START);
	        plot.setDomainGridlinesVisible(isShowDomainGridlinesVisible());
	        
	        //グリッド線の色
	        plot.setRangeGridlinePaint(rangeGridLine1);

		    // series axis
		    if (isVertical) {
		        ValueAxis rangeAxis = plot.getRangeAxis();
		        rangeAxis.setLabelAngle(Math.PI / 2.0);

				// rotate tick label position
				if (rotateTickLabel)
					rotateCategoryLabelPositions(4);
		    } else {
		    	CategoryAxis domainAxis = plot.getDomainAxis();
		        domainAxis.setLabelAngle(Math.PI / 2.0);
		    }
		    
		    // domain axis
        	CategoryAxis domainAxis = plot.getDomainAxis();

	        domainAxis.setUpperMargin(0.005); 
	        domainAxis.setLowerMargin(0.005); 
	        domainAxis.setCategoryMargin(0.0d); //bar間距0

	        // bar tick label color
	        if (tickLabelColorsMap != null) {
	        	for (String tickName : tickLabelColorsMap.keySet()) {
		        	domainAxis.setTickLabelPaint(tickName, tickLabelColorsMap.get(tickName));
	        	}
	        }

		    // range axis
		    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		    rangeAxis.setLowerBound(0);

		    // 上端に余白を追加
		    double shift = rangeAxis.getUpperBound() / 10;
		    if (shift < 2) shift = 2;
		    rangeAxis.setUpperBound(rangeAxis.getUpperBound() + shift);
        	
		    if(_includeLegend){
		    	LegendTitle legend = this._chart.getLegend();
		    	legend.setPosition(RectangleEdge.RIGHT);
		    }
		   		    
		    // Both the 2D and 3D factory renderers are LineAndShapeRenderer instances, so the cast
		    // holds.
		    LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();


		    // Adds category tooltips so each point reports its series, category and value.
		    renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());

		    renderer.setDrawOutlines(true);
		    // labelValue
			renderer.setBaseItemLabelsVisible(true);
			renderer.setBaseItemLabelFont(DEFAULT_CATEGORY_TICK_FONT);
			int seriesNum = plot.getDataset().getRowCount();
			if(seriesNum > 0) {
				renderer.setSeriesVisibleInLegend(0, false);
				renderer.setSeriesVisibleInLegend(seriesNum - 1, false);
			}
			
			StandardCategoryItemLabelGenerator scilg = new StandardCategoryItemLabelGenerator(); 

			// Same per-row styling as the bar charts; the padding rows' zero points are drawn in
			// the background paint.
			for(int i=0; i<seriesNum; i++){
				renderer.setSeriesItemLabelGenerator(i, scilg);
				//color
				renderer.setSeriesPaint(i,_colorSet1[i%(_colorSet1.length)]);
				if(i == 0){
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}
				if(i == seriesNum - 1){
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}

				renderer.setSeriesItemLabelsVisible(i, showValuePerSeries);

				renderer.setSeriesOutlinePaint(i, Color.BLACK);

				if (isVertical) {
					ItemLabelPosition p2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
					  TextAnchor.BOTTOM_LEFT,TextAnchor.CENTER_LEFT,-Math.PI / 2.0);

					renderer.setSeriesPositiveItemLabelPosition(i, p2);
				}
			}

		    return _chart;
	}

	/**
	 '
	 '
	 ' create bufferedImage
	 '
	 '
	*/
	public BufferedImage createBufferedImage(int width, int height) {
		// Returns null when no chart has been built yet.
		if (_chart == null)
			return null;

		return (_chart.createBufferedImage(width, height));
	}

	/**
	 '
	 '
	 ' save jfreechart to png
	 '
	 '
	*/
	public boolean saveChartAsPNG(File file) {
        	if (_chart == null){
        		_cat.warn("saveChartAsPNG(): _chart is null!");
        		return false;
        	}
        	try{
        		// Always written at 900 by 500 pixels; any failure is logged and reported as
        		// false.
        		ChartUtilities.saveChartAsPNG(file, _chart, 900, 500);
        	}catch(Exception e){
        		_cat.warn("saveChartAsPNG()", e);
        		return false;
        	}
        	return true;
	}

	public boolean saveChartAsExcel(File file) {
		// Writes the chart's data to a sheet named "Data" and adds a native clustered column chart
		// that references those cells.
		if (_chart == null) {
			_cat.warn("saveChartAsExcel(): _chart is null!");
			return false;
		}

		try {
			XSSFWorkbook workbook = null;
			try {
				workbook = new XSSFWorkbook();
				XSSFSheet dataSheet = workbook.createSheet("Data");
				
				// Get original data from _chart
				CategoryPlot plot = _chart.getCategoryPlot();
				// getCategoryPlot fits only category charts; for a pie or time series chart the
				// cast fails and the outer catch returns false.
				CategoryDataset dataset = plot.getDataset();
				int columnCount = dataset.getColumnCount();
				// Row count minus the two padding rows. Sheet row r holds dataset row r, so rows 1
				// to rowCount - 2 are written and padding rows 0 and rowCount - 1 are left out;
				// e.g. 5 dataset rows give sheet rows 1 to 3.
				int actualDataRowCount = (int) dataset.getRowCount() - 2;
				Row headerRow = dataSheet.createRow(0);
				headerRow.createCell(0).setCellValue("Series/Category");
				
				// Header row 0 holds the categories in columns 1 to columnCount, the range the
				// chart reads its categories from.
				for (int col = 0; col < columnCount; col++) {
					String category = dataset.getColumnKey(col).toString();
					headerRow.createCell(col + 1).setCellValue(category);
				}
				
				// Series and values
				CellStyle numberFormatStyle = workbook.createCellStyle();
				// One cell style is created and shared by all value cells.
				numberFormatStyle.setDataFormat(workbook.createDataFormat().getFormat("#,##0.0"));
				for (int rowIndex = 1; rowIndex <= actualDataRowCount; rowIndex++) {
					String seriesName = dataset.getRowKey(rowIndex).toString();
					Row dataRow = dataSheet.createRow(rowIndex);
					dataRow.createCell(0).setCellValue(seriesName);
					for (int colIndex = 0; colIndex < columnCount; colIndex++) {
						Number value = dataset.getValue(rowIndex, colIndex);
						// Null values leave the cell absent, so that column shows no bar for the
						// series.
						if (value != null) {
							Cell cell = dataRow.createCell(colIndex + 1);
							cell.setCellValue(value.doubleValue());
							cell.setCellStyle(numberFormatStyle);
						}
					}
				}
				
				// Create chart using the data from dataSheet
				XSSFDrawing drawing = dataSheet.createDrawingPatriarch();
				// The chart is anchored from column 1, row 5 to column 16, row 30, with zero
				// offsets inside the corner cells.
				XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 1, 5, 16, 30);  // Chart
				XSSFChart chart = drawing.createChart(anchor);
				chart.setTitleText(getChartTitle());
				chart.setTitleOverlay(false);
				XDDFChartLegend legend = chart.getOrAddLegend();
				legend.setPosition(LegendPosition.TOP_RIGHT);
				
				// Categories are read back from the header cells, so the workbook chart follows
				// the written cells rather than in-memory values.
				XDDFCategoryDataSource source = XDDFDataSourcesFactory.fromStringCellRange(dataSheet, new CellRangeAddress(0, 0, 1, columnCount));
				XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
				bottomAxis.setTitle(getCategoryAxisLabel());
				XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
				leftAxis.setTitle(getSeriesAxisLabel());
				// Add axis tick marks
				leftAxis.setMajorTickMark(AxisTickMark.OUT);
				leftAxis.setMinorTickMark(AxisTickMark.NONE);
				leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);
				leftAxis.setCrossBetween(AxisCrossBetween.BETWEEN);
				XDDFLineProperties gridLineProps = new XDDFLineProperties();
				gridLineProps.setFillProperties(new XDDFSolidFillProperties(XDDFColor.from(PresetColor.GRAY)));
				leftAxis.getOrAddMajorGridProperties().setLineProperties(gridLineProps);

				// Column bars on a bottom category axis and a left value axis crossing between
				// categories.
				XDDFBarChartData barData = (XDDFBarChartData) chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
				barData.setBarDirection(BarDirection.COL);
				// Plotly default color sequence
				byte plotlyColors[][] = {
					{(byte)0x1f, (byte)0x77, (byte)0xb4},
					{(byte)0xff, (byte)0x7f, (byte)0x0e},
					{(byte)0x2c, (byte)0xa0, (byte)0x2c},
					{(byte)0xd6, (byte)0x27, (byte)0x28},
					{(byte)0x94, (byte)0x67, (byte)0xbd},
					{(byte)0x8c, (byte)0x56, (byte)0x4b},
					{(byte)0xe3, (byte)0x77, (byte)0xc2},
					{(byte)0x7f, (byte)0x7f, (byte)0x7f},
					{(byte)0xbc, (byte)0xbd, (byte)0x22},
					{(byte)0x17, (byte)0xbe, (byte)0xcf}
				};

				// One workbook series per written row, with values from columns 1 to columnCount
				// and the title from the series name in column 0.
				for (int rowIndex = 1; rowIndex <= actualDataRowCount; rowIndex++) {
					XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(dataSheet, new CellRangeAddress(rowIndex, rowIndex, 1, columnCount));
					XDDFChartData.Series series = barData.addSeries(source, values);
					series.setTitle(dataSheet.getRow(rowIndex).getCell(0).getStringCellValue(), null);
					// Customize series color
					byte[] color = plotlyColors[(rowIndex - 1) % plotlyColors.length];
					// Series are added in row order, so index rowIndex - 1 is the series just
					// added; colors cycle through the table by that index modulo its length.
					solidFillSeries(barData, rowIndex - 1, color);
				}

				// Add border to the chart
				XDDFShapeProperties chartProperties = chart.getOrAddShapeProperties(); // Chart border
				XDDFLineProperties outline = new XDDFLineProperties();
				outline.setFillProperties(new XDDFSolidFillProperties(XDDFColor.from(PresetColor.BLACK)));
				chartProperties.setLineProperties(outline);
				// The chart area gets a black outline and white fill.
				chartProperties.setFillProperties(new XDDFSolidFillProperties(XDDFColor.from(PresetColor.WHITE)));

				// Nothing is drawn into the chart XML until plot is called with the configured
				// data.
				chart.plot(barData);

				// The stream is closed before the workbook is closed in the finally block; write
				// errors reach the outer catch and return false.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					workbook.write(fos);
				}
				return true;
			} finally {
				if (workbook != null) {
					workbook.close();
				}
			}
		} catch (Exception e) {
			_cat.warn("saveChartAsExcel()", e);
			return false;
		}
	}

	/**
	 * Gives the series at index a solid fill from three RGB bytes, starting from the series'
	 * current shape properties when it has them so other shape settings are kept.
	 */
	private static void solidFillSeries(XDDFChartData data, int index, byte[] rgb) {
		XDDFSolidFillProperties fill = new XDDFSolidFillProperties(XDDFColor.from(rgb));
		XDDFChartData.Series series = data.getSeries().get(index);
		XDDFShapeProperties properties = series.getShapeProperties();
		if (properties == null) {
			properties = new XDDFShapeProperties();
		}
		properties.setFillProperties(fill);
		series.setShapeProperties(properties);
	}

	private void setDataLabels(XDDFChartData.Series series, int pos, int fontSize, boolean ... show) {
	    try {
	        CTDLbls ctDLbls = null;
	        if (series instanceof XDDFBarChartData.Series) {
	            java.lang.reflect.Field _ctBarSer = XDDFBarChartData.Series.class.getDeclaredField("series");
	            _ctBarSer.setAccessible(true);
	            CTBarSer ctBarSer = (CTBarSer) _ctBarSer.get((XDDFBarChartData.Series) series);
	            if (ctBarSer.isSetDLbls()) {
	                ctBarSer.unsetDLbls();
	            }
	            ctDLbls = ctBarSer.addNewDLbls();
	            if (pos != 3 && pos != 4 && pos != 5 && pos != 7) {
	                pos = 3;
	            }
	            ctDLbls.addNewDLblPos().setVal(STDLblPos.Enum.forInt(pos));
	        } else if (series instanceof XDDFLineChartData.Series) {
	            java.lang.reflect.Field _ctLineSer = XDDFLineChartData.Series.class.getDeclaredField("series");
	            _ctLineSer.setAccessible(true);
	            CTLineSer ctLineSer = (CTLineSer) _ctLineSer.get((XDDFLineChartData.Series) series);
	            if (ctLineSer.isSetDLbls()) {
	                ctLineSer.unsetDLbls();
	            }
	            ctDLbls = ctLineSer.addNewDLbls();
	            if (pos != 3 && pos != 6 && pos != 8 && pos != 9 && pos != 2) {
	                pos = 3;
	            }
	            ctDLbls.addNewDLblPos().setVal(STDLblPos.Enum.forInt(pos));
	        } else if (series instanceof XDDFPieChartData.Series) {
	            java.lang.reflect.Field _ctPieSer = XDDFPieChartData.Series.class.getDeclaredField("series");
	            _ctPieSer.setAccessible(true);
	            CTPieSer ctPieSer = (CTPieSer) _ctPieSer.get((XDDFPieChartData.Series) series);
	            if (ctPieSer.isSetDLbls()) {
	                ctPieSer.unsetDLbls();
	            }
	            ctDLbls = ctPieSer.addNewDLbls();
	            if (pos != 3 && pos != 1 && pos != 4 && pos != 5) {
	                pos = 3;
	            }
	            ctDLbls.addNewDLblPos().setVal(STDLblPos.Enum.forInt(pos));
	        }
	        if (ctDLbls != null) {
	            ctDLbls.addNewShowVal().setVal(show.length > 0 ? show[0] : false);
	            ctDLbls.addNewShowLegendKey().setVal(show.length > 1 ? show[1] : false);
	            ctDLbls.addNewShowCatName().setVal(show.length > 2 ? show[2] : false);
	            ctDLbls.addNewShowSerName().setVal(show.length > 3 ? show[3] : false);
	            ctDLbls.addNewShowPercent().setVal(show.length > 4 ? show[4] : false);
	            ctDLbls.addNewShowBubbleSize().setVal(show.length > 5 ? show[5] : false);
	            ctDLbls.addNewShowLeaderLines().setVal(show.length > 6 ? show[6] : false);
	            // Set Font Size "sz" 1pt = 100
	            CTTextBody textBody = ctDLbls.addNewTxPr();
	            CTTextParagraph textParagraph = textBody.addNewP();
	            CTTextCharacterProperties textCharacterProperties = textParagraph.addNewPPr().addNewDefRPr();
	            textCharacterProperties.setSz(fontSize * 100);
	        }
	    } catch (Exception e) {
            _cat.warn("setDataLabels()", e);
		}
	}

	/**
	 * Writes to the caller's stream at the requested size; any exception is turned into false.
	 */
	public boolean writeChartAsPNG(OutputStream out, int chartWidth, int chartHeight) {
		if (_chart == null) 
			return false;
		try {
			ChartUtilities.writeChartAsPNG(out, _chart, chartWidth, chartHeight);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 '
	 '
	 ' set chart title
	 '
	 '
	*/
	public boolean setTitle(String title, Font font) {
	    // Replaces the whole title, including the factory's placeholder text.
	    if (_chart == null)  return false;

	    _chart.setTitle(new TextTitle(title, font));
	    return true;
    }
	
	/**
	 * Replaces every existing subtitle with the given list.
	 */
	public boolean setSubTitles(List<Title> subtitles) {
	    if (_chart == null) return false;
	    _chart.setSubtitles(subtitles);
	    return true;
	}


	/**
	 '
	 '
	 ' set chart sub title
	 '
	 '
	*/
	public boolean setSubTitle(String subTitle, Font font) {
	    // Adds one more subtitle below any already present.
	    if (_chart == null) return false;

	    _chart.addSubtitle(new TextTitle(subTitle, font));
	    return true;
    }


	/**
	 '
	 '
	 ' set category label
	 '
	 '
	*/
	public boolean setCategoryLabel(String categoryLabael, Font font) {
	    // Needs a category chart, because the domain axis is reached through getCategoryPlot.
	    if (_chart == null){
	    	return false;
	    }
	    CategoryPlot plot = _chart.getCategoryPlot();
	    CategoryAxis domainAxis = plot.getDomainAxis();
	    // A positive angle sets the label to PI / angle radians, e.g. 4 gives PI/4 (45 degrees); 0
	    // or a negative value keeps the angle set during chart creation.
	    if(_categoryAxisLabelAngle > 0){
	    	domainAxis.setLabelAngle(Math.PI / _categoryAxisLabelAngle);
	    }

	    domainAxis.setLabel(categoryLabael);
	    domainAxis.setLabelFont(font);
	    return true;
    }


	/**
	 '
	 '
	 ' set category tick label
	 '
	 '
	*/
	public boolean setCategoryTickLabel(Font font) {
	    // Only the tick label font changes; positions and rotation stay as set.
	    if (_chart == null) return false;

	    CategoryPlot plot = _chart.getCategoryPlot();
	    CategoryAxis domainAxis = plot.getDomainAxis();

	    domainAxis.setTickLabelFont(font);
	    return true;
    }


	/**
	 '
	 '
	 ' set series label
	 '
	 '
	*/
	public boolean setSeriesLabel(String seriesLabael, Font font) {
	    if (_chart == null) return false;

	    CategoryPlot plot = _chart.getCategoryPlot();
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    // Same PI / angle rule as setCategoryLabel, applied to the value axis label.
	    if(_seriesAxisLabelAngle > 0){
	    	rangeAxis.setLabelAngle(Math.PI / _seriesAxisLabelAngle);
	    }

	    rangeAxis.setLabel(seriesLabael);
	    rangeAxis.setLabelFont(font);
	    return true;
    }


	/**
	 '
	 '
	 ' set series tick label
	 '
	 '
	*/
	public boolean setSeriesTickLabel(Font font) {
	    if (_chart == null) return false;

	    CategoryPlot plot = _chart.getCategoryPlot();

	    ValueAxis rangeAxis = plot.getRangeAxis();

	    rangeAxis.setTickLabelFont(font);
	    return true;
    }

	
	public boolean setSeriesColor(Color[] colors) {
		if (_chart == null) return false;
		CategoryPlot plot = _chart.getCategoryPlot();
		
		int seriesNum = plot.getDataset().getRowCount();  // truth series including the first and the last
		// seriesNum includes both padding rows, so colors needs one entry per dataset row, and
		// colors[0] and the last used entry repaint the padding bars. With fewer colors it returns
		// false and changes nothing.
		if (colors.length < seriesNum) return false;
		
		// The renderer must be a BarRenderer; a line chart's renderer fails this cast.
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		for (int i = 0; i < seriesNum; i++) {
			// Both ends of the gradient use the same color, so each bar is filled solid.
			GradientPaint gp = new GradientPaint(
					0.0f, 0.0f, colors[i],
					0.0f, 0.0f, colors[i]);
			renderer.setSeriesPaint(i, gp);
		}
		return true;
	}

	/**
	 '
	 '
	 ' get series
	 '
	 '
	*/
    public List getSeries() {
    	// Returns an empty list when no chart exists.
    	List result = new ArrayList();

    	if (_chart != null) {
			CategoryPlot plot = _chart.getCategoryPlot();

			// Row keys include the two padding series keys, at the first and last positions.
			result = plot.getDataset().getRowKeys();
    	}

		return (result);
	}
    
    /**
	 '
	 '
	 ' get categories
	 '
	 '
	*/
    public List getCategories() {
    	List result = new ArrayList();

    	if (_chart != null) {
			CategoryPlot plot = _chart.getCategoryPlot();

			// Column keys are the categories in first-appearance order, as created by
			// createDataset.
			result = plot.getDataset().getColumnKeys();
    	}

		return (result);
	}
	
    /**
	 '
	 '
	 ' set legend font
	 '
	 '
	*/
	public boolean setLegendItemFontSize(Font font) {
		// Acts only when the chart has a legend; otherwise returns false.
		if ((_chart != null) && (_includeLegend)) {
		    LegendTitle legend = this._chart.getLegend();
		    legend.setItemFont(font);
			//凡例大きさ
		    legend.setHeight(2);
		    // The legend block is given a fixed height and width of 2.
		    legend.setWidth(2);
			return true;
		}
		return false;
	}


	/**
	 '
	 '
	 ' set orientation
	 '
	 '
	*/
	public boolean setOrientation(boolean isVertical) {
	    // Switches orientation after creation and moves the axis label angles and item label
	    // anchors to match; the renderer must be a BarRenderer.
	    if (_chart == null)  return false;

	    CategoryPlot plot = _chart.getCategoryPlot();

	    // Vertical: positive labels sit above bars and negative ones below, and category ticks are
	    // rotated by PI/4.
	    if (isVertical) {
	      plot.setOrientation(PlotOrientation.VERTICAL);
	      ValueAxis rangeAxis = plot.getRangeAxis();
	      rangeAxis.setLabelAngle(Math.PI / 2.0);
	      rotateCategoryLabelPositions(4);

	      BarRenderer renderer = (BarRenderer) plot.getRenderer();
	      ItemLabelPosition position1 = new ItemLabelPosition(
	          ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER);
	      renderer.setBasePositiveItemLabelPosition(position1);

	      ItemLabelPosition position2 = new ItemLabelPosition(
	          ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER);
	      renderer.setBaseNegativeItemLabelPosition(position2);      
	    } else {

	      plot.setOrientation(PlotOrientation.HORIZONTAL);
	      final CategoryAxis domainAxis = plot.getDomainAxis();
	      domainAxis.setLabelAngle(Math.PI / 2.0);

	     BarRenderer renderer = (BarRenderer) plot.getRenderer();

	       // Horizontal: positive labels sit to the right of the bar end and negative ones to the
	       // left.
	       ItemLabelPosition position1 = new ItemLabelPosition(
	          ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT);
	      renderer.setBasePositiveItemLabelPosition(position1);
	      
	       ItemLabelPosition position2 = new ItemLabelPosition(
	          ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT);
	      renderer.setBaseNegativeItemLabelPosition(position2);
	    }

	    return true;
    }

	
	/**
	 '
	 '
	 ' set MaximumBarWidth
	 '
	 '
	*/
    
	public boolean setMaximumBarWidth(double percent) {
		if (_chart == null) return false;

		CategoryPlot plot = _chart.getCategoryPlot();

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// JFreeChart treats the value as a fraction of the available space, e.g. 0.05 caps each
		// bar at 5 percent of it.
		renderer.setMaximumBarWidth(percent);

		return true;
	}


	/**
	 '
	 '
	 ' is orientation vertical
	 '
	 '
	*/
	public boolean isOrientationVertical() {
	    if (_chart == null) ;

	    // Needs a category chart; a time series or pie chart fails the getCategoryPlot cast.
	    CategoryPlot plot = _chart.getCategoryPlot();

	    if (plot.getOrientation() == PlotOrientation.VERTICAL) {
	        return true;
	    } else {
	        return false;
	    }

    }


	/**
	 '
	 '
	 ' is orientation horizontal
	 '
	 '
	*/
	public boolean isOrientationHorizontal() {
	    // Needs an existing category chart; a null _chart fails here.
	    CategoryPlot plot = _chart.getCategoryPlot();

	    if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
	        return true;
	    } else {
	        return false;
	    }
    }

	/**
	 '
	 '
	 ' rotate category label positions for chart's domain
	 '
	 '
	*/
	public boolean rotateCategoryLabelPositions(double tin) {
	    // Rotation is PI / tin radians upward, e.g. 4 gives 45 degrees and 2 gives 90 degrees.
	    if (_chart == null) return false;

	    CategoryPlot plot = _chart.getCategoryPlot();
	    CategoryAxis domainAxis = plot.getDomainAxis();

	    domainAxis.setCategoryLabelPositions(
            CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / tin));
        return true;
	}

	/**
	 * Replaces the map and installs it right away, so a category chart must already exist; a null
	 * map makes every positive value's label empty.
	 */
	public void setSeriesItemLabels(Map seriesItemLabels) {
		_seriesItemLabels = seriesItemLabels;
		makeSeriesItemLabels();
	}
	
	/**
	 * Replaces the per-row generators set during chart creation with one LabelGenerator; each
	 * row's own visibility flag from showValuePerSeries still decides whether text appears.
	 * Requires a category chart, since _chart is not checked.
	 */
	public void makeSeriesItemLabels() {
		LabelGenerator ilg = new LabelGenerator(_seriesItemLabels);
		CategoryPlot plot = _chart.getCategoryPlot();
		CategoryItemRenderer renderer = plot.getRenderer();
		renderer.setBaseItemLabelsVisible(true);
		int seriesNum = plot.getDataset().getRowCount();
		// Covers every row, padding rows included; their zero values get empty labels from the
		// generator.
		for (int i = 0; i < seriesNum; i++) {
			renderer.setSeriesItemLabelGenerator(i, ilg);
		}
	}


	public void setLegendItemLabels(Map legendItemLabels) {
		_legendItemLabels = legendItemLabels;
		makeLegendItemLabels();
	}

	/**
	 * Applies the legend suffix map; the renderer must be a BarRenderer and a category chart must
	 * exist.
	 */
	public void makeLegendItemLabels() {
		LegendLabelGenerator ilg = new LegendLabelGenerator(_legendItemLabels);
		CategoryPlot plot = _chart.getCategoryPlot();
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setLegendItemLabelGenerator(ilg);
	}


	/**
	 * Item label generator that uses caller text from the "category_series" map when present and
	 * the raw number otherwise, and hides labels for zero or negative values.
	 */
	private class LabelGenerator extends AbstractCategoryItemLabelGenerator
	implements CategoryItemLabelGenerator {

		private static final long serialVersionUID = 1L;

		private Map _itemLabels = null;

		/**
		 * Creates a new item label generator using default number formatter.
		 * @param itemLabels :  maps category_series to itemLabel
		 */
		public LabelGenerator(Map itemLabels) {
			// The empty format string is never used because generateLabel is overridden.
			super("", NumberFormat.getInstance());
			_itemLabels = itemLabels;
		}

		/**
		 * Example: value 10 for category MAR and series A with no map entry gives "10.0"; with
		 * MAR_A mapped to some text that text is returned; value 0 or -3 gives ""; a null value
		 * gives null.
		 */
		public String generateLabel(CategoryDataset dataset, int seriesIndex, int categoryIndex) {
			String result = null;
			Number value = dataset.getValue(seriesIndex, categoryIndex);
			if (value != null) {
				double v = value.doubleValue();
				if (v <= 0)
					result = "";
				else {
					String category = (String) dataset.getColumnKeys().get(categoryIndex);
					String series = (String) dataset.getRowKeys().get(seriesIndex);
					// The key is built as category + "_" + series, the same form createDataset
					// uses when storing itemLabel, so both sides must keep this format.
					result = (_itemLabels == null) ? "" : (String) _itemLabels.get(category + "_" + series);
					// A value without a map entry falls back to its double text, which always
					// carries a decimal part, e.g. 10 becomes "10.0".
					if (result == null)
						result = "" + v;
				}
			}
			return (result);
		}

		/**
		 * Column and row labels are not produced by this generator.
		 */
		public String generateColumnLabel(CategoryDataset dataset, int columnIndex) {
			return (null);
		}

		public String generateRowLabel(CategoryDataset dataset, int rowIndex) {
			return (null);
		}
	}


	/**
	 * Legend label generator that appends a per-series suffix from a map to the standard series
	 * label.
	 */
	private class LegendLabelGenerator extends StandardCategorySeriesLabelGenerator
	implements CategorySeriesLabelGenerator {

		private static final long serialVersionUID = 1L;

		private Map _legendItemLabels = null;

		/**
		 * take _legendItemLabels copy (as like LabelGenerator, labels may not be specified for serices)
		 * @param legendItemLabels
		 */
		public LegendLabelGenerator(Map legendItemLabels) {
			super();

			_legendItemLabels = legendItemLabels;
		}

		/**
		 * A null dataset is rejected with IllegalArgumentException before any lookup.
		 */
		public String generateLabel(CategoryDataset dataset, int seriesIndex) {
			if (dataset == null)
				throw new IllegalArgumentException("Dataset cannot be null");

			super.generateLabel(dataset, seriesIndex);
			String series = (String) dataset.getRowKeys().get(seriesIndex);

			// A missing map or missing entry gives an empty suffix, so the standard label is shown
			// unchanged.
			String legendItemLabel = (_legendItemLabels == null) ? "" : (String) _legendItemLabels.get(series);
			if (legendItemLabel == null)
				legendItemLabel = "";

			// The standard format gives the series key, so series "A" with suffix " (plan)"
			// becomes "A (plan)".
			String label = super.generateLabel(dataset, seriesIndex) + legendItemLabel;
			return label;
		}
	}


	/**
	 '
	 '
	 ' get char title
	 '
	 '
	*/
    public String getChartTitle() {
		return (_chartTitle);
	}


	/**
	 '
	 '
	 ' get category axis label
	 '
	 '
	*/
    public String getCategoryAxisLabel() {
		return (_categoryAxisLabel);
	}


	/**
	 '
	 '
	 ' get series axis label
	 '
	 '
	*/
    public String getSeriesAxisLabel() {
		return (_seriesAxisLabel);
	}
    
    /**
     '
     ' getter
     '
    */
    public JFreeChart getChart() {
    	return _chart;
    }

    /**
     * True once any make or create method has stored a chart.
     */
    public boolean isValidChart() {
    	return (_chart != null);
    }

	/**
	 * Read by the chart builders at creation time; setting it later does not change an existing
	 * chart.
	 */
	public boolean isShowDomainGridlinesVisible() {
		return _showDomainGridlinesVisible;
	}

	public void setShowDomainGridlinesVisible(boolean showDomainGridlinesVisible) {
		this._showDomainGridlinesVisible = showDomainGridlinesVisible;
	}

	/**
	 * Adds a horizontal line at markValue on the value axis; needs an existing category chart.
	 */
	public void addValueMarker(double markValue, Color markColor, int strokeSize) {
	    ValueMarker marker = new ValueMarker(markValue);   // position is the value on the axis
	    marker.setPaint(markColor);
	    // The int width is widened to a float stroke width.
	    marker.setStroke(new BasicStroke(strokeSize));

	    CategoryPlot plot = _chart.getCategoryPlot();
	    plot.addRangeMarker(marker);
	}

	/**
	 * Returns an HTML image map whose tooltips drop everything up to the first "=", or an empty
	 * string when any step fails, including when no chart exists.
	 */
	public String getImgMap(String imgMapID, int chartWidth, int chartHeight) {
      //START---------ToolTipを編集するための処理
		String mapCode = "";
		try{
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			// Renders once at the given size only to collect chart entities; the image itself is
			// not kept.
			_chart.createBufferedImage(chartWidth, chartHeight, info);
			EntityCollection entities = info.getEntityCollection();
			StandardEntityCollection newEntities = new StandardEntityCollection();
			Iterator<ChartEntity> i = entities.iterator();
			while(i.hasNext()){
				ChartEntity entity = i.next();
				if(entity == null){
					continue;
				}
				String toolTip = entity.getToolTipText();
				if(toolTip == null){
					continue;
				}
				// Example: the standard category tooltip "(A, MAR) = 10" becomes "10"; text
				// without "=" gives index -1, so substring(0) keeps it whole.
				int equalsPosition = toolTip.indexOf("=");
				//key= がついていたら取り除く
				String newToolTip = toolTip.substring(equalsPosition + 1).trim();
				entity.setToolTipText(newToolTip);
				newEntities.add(entity);
			}
			// Only entities that have a tooltip are carried over, so areas without one are left
			// out of the map.
			info.setEntityCollection(newEntities);
			mapCode = ChartUtilities.getImageMap(imgMapID, info);
		}catch(Exception e){
			
		}
		return mapCode;
	  //END--------ToolTipを編集するための処理
	}
	
	/**
	 * Re-enables or disables automatic tick unit choice on the date axis of a time series chart;
	 * getXYPlot casts the plot, so on a category chart it throws ClassCastException instead of
	 * returning false.
	 */
	public boolean setAutoTickUnitSelectionForCategory(boolean flag) {
		if (_chart == null)
			return false;
		if (_chart.getXYPlot() == null)
			return false;
		if (_chart.getXYPlot().getDomainAxis() == null)
			return false;

		_chart.getXYPlot().getDomainAxis().setAutoTickUnitSelection(flag);
		return true;
	}

	/**
	 * Returns the largest item count among the series of an XY chart, or 0 when there is no chart
	 * or dataset.
	 */
	public int getMaxSeriesItemCountForXYDataset() {
		if (_chart == null)
			return 0;
		if (_chart.getXYPlot() == null)
			return 0;
		if (_chart.getXYPlot().getDataset() == null)
			return 0;

	    int itemCount = 0;
	    XYDataset dataset = _chart.getXYPlot().getDataset();
	    for (int series = 0; series < dataset.getSeriesCount();series++){
	        int newItemCount = dataset.getItemCount(series);
	        if(newItemCount > itemCount){
	            itemCount = newItemCount;
	        }
	    }

	    return itemCount;
	}

	/**
	 * Builds up to three daily curves (basic, plan, actual) from the S-curve data, places a status
	 * date marker, chooses tick spacing from the plotted date span, and stores the chart in
	 * _chart.
	 */
	public void createSCurveDiagram(SCurveTaskData data, CtuDate statusDate, int interval, CtuResourceBundle rb) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		// date for casting
		CtuDate d = null;
		// Turns false once any enabled series holds a point with isShow set; basic is checked
		// first, and the later checks run only while it is still true.
		boolean isNoData = true;
		
		int plotSize = 0;
		CtuDate beginDate = null;
		CtuDate endDate = null;
		
		// 表示指定のデータがあるか判定
		if(data.isBasicEnable()){
			for(SCurveDateAndValue v:data.getBasicDataList()){
				if(v != null && v.isShow()){
					isNoData = false;
					break;
				}
			}
		}
		if(data.isPlannedEnable() && isNoData){
			for(SCurveDateAndValue sv :data.getPlannedData()){
				if(sv != null && sv.isShow()){
					isNoData = false;
					break;
				}
			}
		}
		if(data.isActualEnable() && isNoData){
			for(SCurveDateAndValue v:data.getActualData()){
				if(v != null && v.isShow()){
					isNoData = false;
					break;
				}
			}
		}	
		// When nothing is marked for display, every non-null point of each enabled series is added
		// regardless of isShow and the series are hidden further down; their dates still set
		// beginDate and endDate for tick spacing.
		if(isNoData){
			if(data.isBasicEnable()) {
				// Series names come from the resource bundle, so the legend follows its locale.
				TimeSeries s1 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.basic"));
				List<SCurveDateAndValue> list = data.getBasicData();
				for(SCurveDateAndValue v:list) {
					if (v != null) {
						d = v.getDate();
						// Values are divided by 100, e.g. a stored 45 becomes 0.45, which the
						// percent axis format shows as 45%.
						s1.add(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							// Tracks the earliest and latest plotted dates as fresh CtuDate copies
							// built from getYYYYMMDD, using isOlder to move each bound. Exceptions
							// are swallowed, so a failing date leaves the bounds unchanged; the
							// plan and actual loops repeat this.
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {
						}
					}
				}
				dataset.addSeries(s1);
			}
			if(data.isPlannedEnable()) {
				TimeSeries s2 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.plan"));
		    	SCurveDateAndValue actualPoint = null;
	            // Keeps the last actual point with isShow set, in list order, so the plan series
	            // also contains the latest shown actual point.
	            for(SCurveDateAndValue sv :data.getActualData()){
	            	if(sv.isShow()){
	            		actualPoint = sv;
	            	};
	            }
				List<SCurveDateAndValue> list = data.getPlannedData();
				// The inserted element may be null here; the loop's null check skips it.
				list.add(0, actualPoint);
				for(SCurveDateAndValue v:list) {
					if (v != null) {
						d = v.getDate();
						s2.add(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {
						}
					}
				}
				dataset.addSeries(s2);
			}
			if(data.isActualEnable()) {
				TimeSeries s3 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.actual"));
				List<SCurveDateAndValue> list = data.getActualData();
				for(SCurveDateAndValue v:list) {
					if (v != null) {
						d = v.getDate();
						s3.add(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {
						}
					}
				}
				dataset.addSeries(s3);
			}
		}else{
			if(data.isBasicEnable()) {
				TimeSeries s1 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.basic"));
				List<SCurveDateAndValue> list = data.getBasicData();
				for(SCurveDateAndValue v:list) {
					// In this branch only points marked with isShow are plotted, unlike the branch
					// above.
					if (v != null && v.isShow()) {
						d = v.getDate();
						s1.add(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {

						}
					}
				}
				dataset.addSeries(s1);
			}
			if(data.isPlannedEnable()) {
				TimeSeries s2 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.plan"));
		    	SCurveDateAndValue actualPoint = null;
	            for(SCurveDateAndValue sv :data.getActualData()){
	            	if(sv.isShow()){
	            		actualPoint = sv;
	            	};
	            }
				List<SCurveDateAndValue> list = data.getPlannedData();
				// The actual point is prepended only when one exists.
				if (actualPoint != null) {
					list.add(0, actualPoint);
				}
				for(SCurveDateAndValue v:list) {
					if (v != null && v.isShow()) {
						d = v.getDate();
						// addOrUpdate instead of add: when a planned point falls on the same day
						// as the prepended actual point, the later planned value replaces it
						// instead of TimeSeries.add throwing SeriesException.
						s2.addOrUpdate(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {

						}
					}
				}
				dataset.addSeries(s2);
			}
			if(data.isActualEnable()) {
				TimeSeries s3 = new TimeSeries(rb.getString("wm.label.p_gantt_working_progress.display_data.actual"));
				List<SCurveDateAndValue> list = data.getActualData();
				for(SCurveDateAndValue v:list) {
					if (v != null && v.isShow()) {
						d = v.getDate();
						s3.add(new Day(d.getDay(), d.getMonth(), d.getYear()), v.getValue() / 100.0f);
						try{
							if(beginDate == null){
								beginDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(endDate == null){
								endDate = new CtuDate (v.getDate().getYYYYMMDD());
							}
							if(v.getDate().isOlder(beginDate)){
								beginDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
							if(endDate.isOlder(v.getDate())){
								endDate = new CtuDate(v.getDate().getYYYYMMDD());
							}
						}catch(Exception e) {

						}
					}
				}
				dataset.addSeries(s3);
			}
		}
		// Title and axis labels are empty and the legend and tooltips are on; the chart is
		// assigned to _chart only at the end of this method.
		JFreeChart result  = ChartFactory.createTimeSeriesChart(
				"",
				"",
				"",
				dataset,
				true,
				true,
				false);
		//backgroudPaint
		result.setBackgroundPaint(java.awt.Color.white);
		// The empty title still creates a title object, so getTitle is non-null; the legend exists
		// because it was requested.
		result.getTitle().setFont(DEFAULT_TITLE_LABEL_FONT);
		result.getLegend().setItemFont(DEFAULT_LEGEND_LABEL_FONT);
		// for x axis - date
		XYPlot plot = (XYPlot)result.getPlot();
		DateAxis axis = (DateAxis)plot.getDomainAxis();
		// Without a plotted point beginDate stays null and the span counts as 0. plotSize starts
		// as the span in days and is then turned into the number of interval units.
		plotSize = (beginDate == null) ? 0 : beginDate.daysBetween(endDate);
		// Interval codes here run from 1 day to 5 year, unlike the 0-based timeUnit of
		// makeTimeSeriesChart. Example: a span of 200 days with interval 2 becomes 200 / 7 = 28
		// weeks.
		if(interval == 2){ // week
			plotSize /= 7; 
		}else if(interval == 3){ // month
			plotSize /= 30; 
		}else if(interval == 4){ // quarter
			plotSize /= 120; 
		}else if(interval == 5){ // year
			plotSize /= 365; 
		}
		
		// plus widens the tick step so about ten or fewer ticks appear: 28 / 10 + 1 = 3, giving
		// weekly ticks every 21 days; any span under ten units gives plus 1.
		int plus = plotSize/10 + 1;
		if(plus < 1){
			plus = 1;
		}
		// Codes outside 1 to 5 set no format or unit, so the axis keeps JFreeChart's automatic
		// ticks.
		if (interval == 1) { // day
			axis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd"));
			axis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 1*plus));
		} else if (interval == 2) { // week
			// In SimpleDateFormat, Y is the week-based year and w the week in year, both following
			// the default locale's week rules; the quoted W is a literal.
			axis.setDateFormatOverride(new SimpleDateFormat(" YYYY/'W'w "));
			axis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 7*plus));
		} else if (interval == 3) { // month
			axis.setDateFormatOverride(new SimpleDateFormat(" yyyy/MM "));
			axis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1*plus));
		} else if (interval == 4) { // quarter
			axis.setDateFormatOverride(new SeasonDateFormat());
			axis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 3*plus));
		} else if (interval == 5) { // year
			axis.setDateFormatOverride(new SimpleDateFormat(" yyyy "));
			axis.setTickUnit(new DateTickUnit(DateTickUnit.YEAR, 1*plus));
		}
		axis.setLabelFont(DEFAULT_CATEGORY_LABEL_FONT);
		axis.setTickLabelFont(DEFAULT_CATEGORY_TICK_FONT);
		// Leaves 10 percent of the span as room after the last date.
		axis.setUpperMargin(0.1);
		
		// for y axis - SCurveData
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.BLACK);
		plot.setRangeGridlinePaint(Color.BLACK);
		plot.setAxisOffset(new RectangleInsets(5,5,5,20));
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		
		// add data date line 
		if(!statusDate.isEmpty()){
			Paint p = new Color(0,0,255);
			Stroke s = new BasicStroke(3.0f,//記号の線の太さ
		            						BasicStroke.CAP_BUTT, //線の終わり方
		            						BasicStroke.JOIN_BEVEL, //線の連結部分の処理
		            						0.0f,
		            						new float[]{4.0f,4.0f}, //破線の線長パターン  
					                        0.0f);
		                   

			Day markerDay = new Day(statusDate.getDay(), statusDate.getMonth(), statusDate.getYear());

			// The marker sits at the first millisecond of the status day, drawn as a dashed blue
			// line of width 3.
			ValueMarker marker = new ValueMarker(markerDay.getFirstMillisecond(), p, s);

			plot.addDomainMarker(marker);
		}
		
		// set XYItemRenderer
		XYItemRenderer r = plot.getRenderer();
		// The default time series renderer is an XYLineAndShapeRenderer; the check guards the
		// cast, and shapes are turned off so only lines show.
		if (r instanceof XYLineAndShapeRenderer) {
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
			renderer.setBaseShapesVisible(false);
			renderer.setBaseShapesFilled(true);
			renderer.setDrawSeriesLineAsPath(false);
		}
		// Counts only enabled series, in the same basic, plan, actual order they were added to the
		// dataset, so each style lands on the right curve; e.g. with basic disabled, plan is index
		// 0 and actual is index 1.
		int series = 0;
		if(data.isBasicEnable()) {
			r.setSeriesPaint(series,Color.YELLOW);
			if(isNoData){
				r.setSeriesVisible(series, false);
			}
			r.setSeriesStroke(series, new BasicStroke(3.0f));
			series++;
		}
		if(data.isPlannedEnable()) {
			r.setSeriesPaint(series, Color.GREEN);
			// The plan curve gets a short-dashed green stroke, while the basic and actual curves
			// are solid.
			r.setSeriesStroke(series, new BasicStroke(3.0f, //記号の線の太さ
		    		   BasicStroke.CAP_BUTT, //線の終わり方
					    BasicStroke.JOIN_MITER, //線の連結部分の処理
					    2.0f, //マイター限界値 
					    new float[]{2.0f}, //破線の線長パターン  
					    0.0f)); //破線の開始位置
			if(isNoData){
				r.setSeriesVisible(series,false);
			}
			series++;
		}
		if(data.isActualEnable()) {
			r.setSeriesPaint(series, Color.BLUE);
			if(isNoData){
				r.setSeriesVisible(series,false);
			}
			r.setSeriesStroke(series, new BasicStroke(3.0f));
			series++;
		}
		NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
		// Combined with the division by 100 above, stored percentages appear as whole percent
		// ticks.
		rangeAxis.setNumberFormatOverride(new DecimalFormat("0%"));
		_chart = result;
	}
	
	/**
	 * 
	 * @param seriesList				予算・発生の系列リスト
	 * @param solidSeriesIndexs			実線にする系列番号
	 * @param strokeSeriesIndexs		点線にする系列番号（一部月）
	 * @param scale						桁数（10^x）
	 * @return
	 */
	public boolean makeFRCashXYLineChart(
			List<FinancialReportLineChartSeries> seriesList,
			List<Integer> solidSeriesIndexs,
			List<Integer> strokeSeriesIndexs,
			int scale) {
		// Builds a monthly multi-line chart whose series styles are chosen by position after
		// sorting, with a dashed marker at the start of the current month.
		if (seriesList == null)
			return false;
		final TimeSeriesCollection ret = new TimeSeriesCollection();
		// Sorts the caller's list in place by getIndex ascending; the sorted position is the
		// series index used by the stroke lists and the four _colorSet3 colors.
		Collections.sort(seriesList, new Comparator<FinancialReportLineChartSeries>() {
			@Override
			public int compare(FinancialReportLineChartSeries o1,
					FinancialReportLineChartSeries o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});
		for(FinancialReportLineChartSeries series : seriesList) {
			// Each yyyymmdd key is reduced to its month, so two keys in one month make
			// TimeSeries.add throw SeriesException; one value per month is required.
			TimeSeries timeSeries = new TimeSeries(series.getDisplayName(), Month.class);
			for(int yyyymmdd : series.getPeriodToValue().keySet()) {
				CtuDate dateAtPeriod = new CtuDate();
				dateAtPeriod.setDate(yyyymmdd);
				RegularTimePeriod timePeriod = new Month(dateAtPeriod.getMonth(), dateAtPeriod.getYear());
				Number val = (Number) series.getPeriodToValue().get(yyyymmdd);
				timeSeries.add(timePeriod, val);
			}
			ret.addSeries(timeSeries);
		}
		// Legend and tooltips are always on here, whatever _includeLegend holds; the empty title
		// still yields a title object for the font call below.
		_chart = ChartFactory.createTimeSeriesChart("", "", "", ret, true,
				true, false);
		_chart.setTextAntiAlias(false);
		_chart.getTitle().setFont(DEFAULT_TITLE_LABEL_FONT);
		_chart.getLegend().setItemFont(DEFAULT_LEGEND_LABEL_FONT);
		final XYPlot categoryplot = (XYPlot) _chart.getXYPlot();
		categoryplot.setBackgroundPaint(Color.WHITE);// 背景色
		categoryplot.setDomainGridlinePaint(domainGridLine1);// 域轴网格线
		// Range gridlines use the gradient paint that the category charts use as plot background.
		categoryplot.setRangeGridlinePaint(backGroundGP3);// 范围轴网格线

		categoryplot.setDomainGridlinesVisible(isShowDomainGridlinesVisible());
		final DateAxis domainAxis = (DateAxis) categoryplot.getDomainAxis();
		// 1か月ごとの目盛り
		domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1));
		// Monthly ticks are labeled as year/month and drawn vertical.
		domainAxis.setDateFormatOverride(new SimpleDateFormat("yyyy/MM"));
		domainAxis.setLabelFont(DEFAULT_CATEGORY_LABEL_FONT);

		domainAxis.setVerticalTickLabels(true);// tickLabel 表示方向を変更
		final Stroke s = new BasicStroke(4.0f, // 記号の線の太さ
				BasicStroke.CAP_BUTT, // 線の終わり方
				BasicStroke.JOIN_BEVEL, // 線の連結部分の処理
				0.0f, new float[] { 4.0f, 4.0f }, // 破線の線長パターン
				0.0f); // 破線の開始位置

		// 当月の縦線のスタイル
		final Stroke dms = new BasicStroke(2.0f, // 記号の線の太さ
				BasicStroke.CAP_BUTT, // 線の終わり方
				BasicStroke.JOIN_BEVEL, // 線の連結部分の処理
				0.0f, new float[] { 4.0f, 4.0f }, // 破線の線長パターン
				0.0f); // 破線の開始位置

		categoryplot.setRangeGridlinesVisible(true);// 縦持時はTrue
		categoryplot.setOrientation(PlotOrientation.VERTICAL); // 坐标轴方向模式

		// Dashed strokes are applied first and solid ones after, so an index in both lists ends up
		// solid.
		for (Integer i : strokeSeriesIndexs) {
			categoryplot.getRenderer().setSeriesStroke(i, s);// 点線
		}

		for (Integer i : solidSeriesIndexs) {
			categoryplot.getRenderer().setSeriesStroke(i,
					new BasicStroke(4.0f));// 実線
		}

		Paint p = new Color(0, 0, 255);

		final Day nowData = new Day();
		// Day() is today in the default time zone; the marker marks the first day of the current
		// month at its first millisecond, using the dashed stroke dms.
		final Day domainMarkerDay = new Day(1, nowData.getMonth(),
				nowData.getYear());

		final ValueMarker marker = new ValueMarker(
				domainMarkerDay.getFirstMillisecond(), p, dms);// position is
																// the value on
																// the axis
		categoryplot.addDomainMarker(marker);// 当前月分表明

		// 色
		final XYLineAndShapeRenderer lineandshaperenderer = (XYLineAndShapeRenderer) categoryplot
				.getRenderer();
		// 离散点可见
		lineandshaperenderer.setBaseShapesVisible(true);
		// Only the first four series get palette colors; any further series keep renderer
		// defaults.
		lineandshaperenderer.setSeriesPaint(0, _colorSet3[0]);
		lineandshaperenderer.setSeriesPaint(1, _colorSet3[1]);
		lineandshaperenderer.setSeriesPaint(2, _colorSet3[2]);
		lineandshaperenderer.setSeriesPaint(3, _colorSet3[3]);
		final NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();

		final NumberFormat nf = CtuUtil.getDecimalFormat(true, scale, false);
		numberaxis.setNumberFormatOverride(nf);
		// 目盛りを整数単位に
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// Keeps zero inside the automatic range even when every value lies above or below it.
		numberaxis.setAutoRangeIncludesZero(true);
		// 余白設定
		numberaxis.setUpperMargin(0.12);
		return true;
	}

	/**
	 * グラフの下限が0固定
	 * @param valueList
	 * @param scale
	 * @return
	 */
	public boolean makeFRMonthlyARAPBarChart(List valueList, int scale) {
		// Unlike makeBarChart, the legend is always created, the value axis starts at 0, ticks are
		// rotated 45 degrees, and colors come from _colorSet3.
		if ((valueList == null) || (valueList.isEmpty()))
			return false;

		// Uses the same padded dataset, so rows 0 and rowCount - 1 are padding here too.
		CategoryDataset dataset = createDataset(valueList);
		// Empty placeholders; the title and axis labels come from the shared setters at the end.
		_chart = ChartFactory.createBarChart(
			      "",          // chart title
			      "",                  // domain axis label
			      "",                 // range axis label
			      dataset,                  // data    
			      PlotOrientation.VERTICAL,// orientation
			      true,                     // include legend
			      true,                     // tooltips?
			      false                     // URL generator?  Not required...
			      );
		// background
		 _chart.setBackgroundPaint(java.awt.Color.white);
		 _chart.setTextAntiAlias(false);
		    CategoryPlot plot = (CategoryPlot) _chart.getCategoryPlot();
		    plot.setForegroundAlpha(0.8f);

		    // domain axis
		    plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		    // series axis
		    plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		    //背景色
		    plot.setBackgroundPaint(Color.WHITE);
		    plot.setDomainGridlinePaint(domainGridLine1);

		    // domain grid line position
		    plot.setDomainGridlinePosition(CategoryAnchor.START);
		    plot.setDomainGridlinesVisible(isShowDomainGridlinesVisible());
		    //グリッド線の色
		    plot.setRangeGridlinePaint(rangeGridLine1);

		    //range
			CategoryAxis domainAxis = plot.getDomainAxis();

	        domainAxis.setUpperMargin(0.005); 
	        domainAxis.setLowerMargin(0.005); 
	        domainAxis.setCategoryMargin(0d); //bar間距0

	        //X目盛りラベルを45度をの傾けます
	        CategoryLabelPositions labelPositions = CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 4.0);
	        // Category labels are rotated upward by PI/4, i.e. 45 degrees.
	        domainAxis.setCategoryLabelPositions(labelPositions);

		    NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
		    //表示桁数処理
			NumberFormat nf = CtuUtil.getDecimalFormat(true, scale, false);
			numberaxis.setNumberFormatOverride(nf);
		    numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());// 端数出さない
		    // Fixing the lower bound stops auto ranging, so the upper bound read below is the one
		    // computed from the data.
		    numberaxis.setLowerBound(0D);// 0始まり

		    // タイトル、凡例、目盛り文字スタイル 微調整
			numberaxis.setLabelFont(DEFAULT_SERIES_LABEL_FONT);
			numberaxis.setTickLabelFont(DEFAULT_SERIES_TICK_FONT);
			
			numberaxis.setUpperMargin(0.1);
			
			//最大値の10%上に余白をとる
			double shift = numberaxis.getUpperBound() / 10;
			if (shift < 2)
				shift = 2;
			// Example: an upper bound of 1200 gives shift 120 and a new bound of 1320; a bound of
			// 15 gives 1.5, raised to 2, so 17.
			numberaxis.setUpperBound(numberaxis.getUpperBound() + shift);
			
		    if(_includeLegend){
		    	LegendTitle legend = this._chart.getLegend();
		    	legend.setPosition(RectangleEdge.RIGHT);
		    }
		    
		    BarRenderer renderer = (BarRenderer) plot.getRenderer();

			// outline
			renderer.setDrawBarOutline(true);
			//棒の間隔をなくす
			renderer.setItemMargin(0.0);
			// Includes both padding rows, which are hidden from the legend.
			int seriesNum = plot.getDataset().getRowCount();
			//最初と最後の項目を凡例に表示しない
			if (seriesNum > 0) {
				renderer.setSeriesVisibleInLegend(0, false);
				renderer.setSeriesVisibleInLegend(seriesNum - 1, false);
			}

			for(int i=0; i<seriesNum; i++){
				if (i != 0 && i != seriesNum - 1) {
					// The offset i - 1 makes the first real row use _colorSet3[0]; e.g. four real
					// series in rows 1 to 4 get colors 0 to 3, and a fifth would wrap back to 0.
					renderer.setSeriesPaint(i, _colorSet3[(i-1)%(_colorSet3.length)]);
				}
				if(i == 0){
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}else if (i == seriesNum - 1) {
					renderer.setSeriesPaint(i, plot.getBackgroundPaint());
				}
				renderer.setSeriesOutlinePaint(i, Color.BLACK);
			}	

		    // Same label, font and title setters as the other bar charts, run after all plot
		    // styling.
		    setSeriesLabel(_seriesAxisLabel, _seriesAxisLabelFont);
		    setCategoryLabel(_categoryAxisLabel, _categoryAxisLabelFont);
			setLegendItemFontSize(DEFAULT_LEGEND_LABEL_FONT);
		    setTitle(_chartTitle, DEFAULT_TITLE_LABEL_FONT);
			setCategoryTickLabel(DEFAULT_CATEGORY_TICK_FONT);
			setSeriesTickLabel(DEFAULT_SERIES_TICK_FONT);

		return true;
	}

	/**
	 * Serializes the current category chart's real series as Plotly bar traces with a layout,
	 * using Jackson; with no chart the trace list is empty and the layout is still built.
	 */
	public String toPlotlyJson() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, Object>> plotlyDataList = new ArrayList<>();
		Map<String, Object> plotlyLayout = new HashMap<>();
		List<String> categories = new ArrayList<>();
		int textFontSize = 16;
		int tickFontSize = 16;
		int legendFontSize = 14;
		int titleFontSize = 20;
		double yAxisRangeFactor = 1.20;
		double barGap = 0.5;
		double barGroupGap = 0.0;
		int columnCount = 0;
		int actualDataRowCount = 1;
		
		if (_chart != null) {
			CategoryPlot plot = (CategoryPlot) _chart.getCategoryPlot();
			CategoryDataset dataset = plot.getDataset();
			// Needs a category chart; other chart types fail the getCategoryPlot cast and the
			// exception propagates to the caller.
			columnCount = dataset.getColumnCount();
			// Get categories
			for (int i = 0; i < columnCount; i++) {
				String category = (String) dataset.getColumnKey(i);
				categories.add(category);
			}
			
			// Skips both padding rows; rows 1 to rowCount - 2 become traces, in dataset order.
			actualDataRowCount = (int) dataset.getRowCount() - 2;
			barGap = Math.max(0.2, 1 - (0.05 * columnCount * actualDataRowCount));	
			if (columnCount == 1 && actualDataRowCount != 1) {
				barGap = 0.5;
				barGroupGap = 0.75;
			}

			for (int rowIndex = 1; rowIndex <= actualDataRowCount; rowIndex++) {
				String seriesName = dataset.getRowKey(rowIndex).toString();
				List<Double> values = new ArrayList<>();
				List<String> textLabels = new ArrayList<>();
				// Labels use grouping and at most one decimal, e.g. 12345.67 becomes "12,345.7" in
				// an English locale.
				DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					Number value = dataset.getValue(rowIndex, columnIndex);
					if (value != null) {
						values.add(value.doubleValue());
						// Zero values get an empty label so no "0" is printed above empty bars;
						// null values become JSON null and leave a gap.
						if (value.doubleValue() != 0.0 ) {
							textLabels.add(decimalFormat.format(value.doubleValue()));
						} else {
							textLabels.add("");
						}
					} else {
						values.add(null);
						textLabels.add("");
					}
				}
				
				// Every trace shares the same categories list as its x values.
				Map<String, Object> plotlyData = new HashMap<>();
				plotlyData.put("x", categories);
				plotlyData.put("y", values);
				plotlyData.put("type", "bar");
				plotlyData.put("text", textLabels);
				plotlyData.put("textposition", "outside");
				plotlyData.put("textfont", Map.of("size", textFontSize));
				plotlyData.put("name", seriesName);
		
				plotlyDataList.add(plotlyData);
			}
		}
		
		// Calculate dynamic chart width
		double averageStringLength = categories.stream()
			.mapToInt(String::length)
			.average()
			.orElse(0.0) * 5.0;
		// Example: categories averaging 8 characters give 40; with 10 categories and 3 series the
		// width is 1200. The width never drops below 1000, including when no chart exists.
		double dynamicWidth = Math.max(1000, averageStringLength * columnCount * actualDataRowCount);
		
		// Map.of rejects null values, so the chart title and both axis labels must be non-null or
		// a NullPointerException is thrown.
		plotlyLayout.put("title", Map.of("text", getChartTitle(), "font", Map.of("size", titleFontSize)));
		
		Map<String, Object> xaxis = new HashMap<>();
		xaxis.put("title", Map.of("text", getCategoryAxisLabel(), "font", Map.of("size", titleFontSize)));
		xaxis.put("automargin", true);
		xaxis.put("tickfont", Map.of("size", tickFontSize));
		plotlyLayout.put("xaxis", xaxis);
		
		Map<String, Object> yaxis = new HashMap<>();
		yaxis.put("title", Map.of("text", getSeriesAxisLabel(), "font", Map.of("size", titleFontSize), "standoff", 20));
		yaxis.put("automargin", true);
		// Takes the largest non-null value over all traces, or 0.0 when there is none.
		double maxValue = plotlyDataList.stream()
								.flatMap(data -> ((List<Double>) data.get("y")).stream())
								.filter(v -> v != null)
								.max(Double::compare)
								.orElse(0.0);
		// Example: a maximum of 250 gives a range of 0 to 300; with no positive values the range
		// collapses to 0 to 0.
		yaxis.put("range", List.of(0, maxValue * yAxisRangeFactor));

		yaxis.put("tickfont", Map.of("size", tickFontSize));
		// In d3 format syntax ",.2r" also rounds tick labels to two significant digits.
		yaxis.put("tickformat", ",.2r");// Thousands separator format
		plotlyLayout.put("yaxis", yaxis);
		
		Map<String, Object> legend = new HashMap<>();
		legend.put("font", Map.of("size", legendFontSize));
		plotlyLayout.put("showlegend", true);
		plotlyLayout.put("legend", legend);
		plotlyLayout.put("width", dynamicWidth);
		
		Map<String, Object> finalData = new HashMap<>();
		finalData.put("data", plotlyDataList);
		finalData.put("layout", plotlyLayout);

		// The result holds "data" and "layout" keys, the shape that Plotly's plotting call takes.
		return mapper.writeValueAsString(finalData);
	}
}
