/*
 * Gathers static helpers for the server layer: date-range arithmetic on Calendar, splitting
 * batched form fields into per-key FormSettings, JSON response fragments, reading and writing
 * spreadsheet rows with Apache POI, finding and filling report templates, exporting JasperReports
 * output, and building or merging PDFBox documents. Report paths are resolved through CompanyIF
 * and NotifierIF beans taken from the Spring context when the class loads. A report request first
 * resolves a template path, then fills it with compileJasperPrint, then writes xlsx, pdf or rtf
 * with exportJasperReport. The web variants always end by throwing SkipTemplateException.
 */
package com.fenmetia.tm.server;

import com.aspose.words.Document;
import com.aspose.words.NodeCollection;
import com.aspose.words.Run;
import com.aspose.words.Shape;
import com.aspose.words.StructuredDocumentTag;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaEnabled;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseStyle;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.fill.JRParameterDefaultValuesEvaluator;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.webmacro.servlet.WebContext;

public class TMServerUtil {
	
	private static final Logger _cat      = LoggerFactory.getLogger(TMServerUtil.class);
	/**
	 * Read once at class load; the static block below takes beans from it, so the context must
	 * already exist when this class is first used.
	 */
	private static ApplicationContext ctx = AppUtil.getApplicationContext();
	private static String contentRootDir;
	private static CompanyIF companyIF;
	private static NotifierIF notifierIF;

	static {
        // A failed lookup is only printed and leaves companyIF or notifierIF null; the report-path
        // methods then fail with NullPointerException on first use.
        try {
        	companyIF = ctx.getBean(CompanyIF.class);
        	notifierIF = ctx.getBean(NotifierIF.class);
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Granularity for getFirstDateOfDateRange and getLastDateOfDateRange; DATE leaves the calendar
	 * unchanged.
	 */
	public enum DateRange {
		DATE, WEEK, MONTH
	}
	
	/**
	 * ObjectType
	 */
	public static int computeObjType(UdaEnabled obj) {
		// Matches substrings of the fully qualified runtime class name, package included, in a
		// fixed order, so the first match wins; a name containing both TaskBase and Doc yields 3.
		// A class that matches none of the tests yields -1.
		int objType = -1;
		String className = obj.getClass().getName();
		if (className.contains("ProjectBase"))
			objType = 1;
		else if (className.contains("TopicBase"))
			objType = 2;
		else if (className.contains("TaskBase"))
			objType = 3;
		else if (className.contains("Doc"))
			objType = 6;
		else if (className.contains("Issue"))
			objType = 10;
		return objType;
	}
    /**
     * Utility method to generate the task-id in a strange way.
     *
     * @param prefix label name prefix
     * @param taskNo task key
     * @return task-id
     */
    public static String genTaskID(String prefix, int taskNo) {
        // Left-pads the number with zeros to five digits and leaves numbers of five or more digits
        // as they are: prefix "T" and 42 give length 2, filler "000", result "T00042", while
        // 123456 gives "T123456".
        String    s   = Integer.toString(taskNo);
        int       len = s.length();
        String ooooooo = "0000000";
        String filler = (len >= 5) ? "" : ooooooo.substring(0, 5 - len);
        return prefix + filler + s;
    }
    
	public static String removeInvalidCharacters(String str) {
		if (str == null) return null;
		// Removes every occurrence of the control character with code 16 and keeps all other
		// characters; null is returned as null.
		char invalidate = (char)16;
		return str.replace(invalidate + "", "");
	}
	
	/**
	 * Parse the given in [String:integerStr] into a int.
	 * if fail then return the value of defaultValue.
	 *
	 * @return int 
	 */
	@Deprecated
	public static int parseInt(String integerStr, int defaultValue) {
		// A null or non-numeric string also raises NumberFormatException, so both yield
		// defaultValue.
		int reValue = defaultValue;
		try {
			reValue = Integer.parseInt(integerStr);
		} catch (NumberFormatException nfe) {
			reValue = defaultValue;
		}
		return reValue;
	}
	
	/**
	 * Separates a collection into multiple lists of at most count elements each.
	 */
	@Deprecated
	public <T> List<T>[] separateCollection(Collection<T> list, int count) {
		// Elements are dealt out in iteration order, and index / count picks the list: 5 elements
		// with count 2 give ceil(2.5) = 3 lists of sizes 2, 2 and 1. A null collection or a
		// non-positive count gives an empty array. The method is not static, so it needs an
		// instance.
		if (list != null && count > 0) {
			int arraySize = (int) Math.ceil((double) list.size() / count);
			List<T>[] result = new ArrayList[arraySize];
			for (int i = 0; i < arraySize; i++)
				result[i] = new ArrayList<T>();

			int eleIndex = 0;
			for (T obj : list) {
				result[eleIndex / count].add(obj);
				eleIndex++;
			}
			return result;
		}
		return new ArrayList[0];
	}
	/**
	 * get last date of current date-range.
	 */
	public static Calendar getLastDateOfDateRange(Calendar cal, DateRange range) {
		// Changes and returns the same Calendar and keeps the time of day. DAY_OF_WEEK runs from
		// Sunday=1 to Saturday=7, so WEEK moves forward to Saturday: a Wednesday (4) gets 7 - 4 =
		// 3 days added. MONTH moves to the month's last day, so the 10th of a 30-day month gets 20
		// days added. range must not be null.
		if (cal != null) {
			if (!range.equals(DateRange.DATE)) {
				if (range.equals(DateRange.WEEK)) {
					int maxUnit = cal.getActualMaximum(Calendar.DAY_OF_WEEK);
					cal.add(Calendar.DATE, maxUnit - cal.get(Calendar.DAY_OF_WEEK));
				} else if (range.equals(DateRange.MONTH)) {
					int maxUnit = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					cal.add(Calendar.DATE, maxUnit - cal.get(Calendar.DAY_OF_MONTH));
				}
			}
			return cal;
		} else
			throw new RuntimeException("Calendar is null or DateRange is illegal");
	}
	/**
	 * get first date of current date-range.
	 */
	public static Calendar getFirstDateOfDateRange(Calendar cal, DateRange range) {
		// Changes the given Calendar in place and keeps the time of day. WEEK steps back to
		// Sunday, so a Wednesday (4) loses 3 days; MONTH sets the day to 1.
		if (cal != null) {
			if (!range.equals(DateRange.DATE)) {
				if (range.equals(DateRange.WEEK)) {
					cal.add(Calendar.DATE, -1 * (cal.get(Calendar.DAY_OF_WEEK) - 1));
				} else if (range.equals(DateRange.MONTH)) {
					cal.set(Calendar.DAY_OF_MONTH, 1);
				}
			}
			return cal;
		} else
			throw new RuntimeException("Calendar is null or DateRange is illegal");
	}
	/**
	 * Sets the hour of day to 12 and then steps back one millisecond.
	 */
	public static Calendar toMidDay(Calendar cal) {
		if (cal != null) {
			// Only the hour is replaced, so minutes, seconds and milliseconds are kept:
			// 08:00:00.000 becomes 11:59:59.999, while 08:30:00.000 becomes 12:29:59.999. A null
			// calendar is returned unchanged.
			cal.set(Calendar.HOUR_OF_DAY, 12);
			cal.add(Calendar.MILLISECOND, -1);
		}
		return cal;
	}
	/**
	 * Convert String list to Integer list.
	 */
	public static List<Integer> toIntegerList(Collection<String> strList) {
		// Entries that fail to parse, nulls included, are dropped without notice, so the result
		// can be shorter than the input; a null collection gives an empty list.
		List<Integer> result = new ArrayList<Integer>();
		if (strList != null)
			for (String str : strList) {
				try {
					result.add(Integer.parseInt(str));
				} catch (NumberFormatException nfe) {
				}
			}
		return result;
	}
    /**
     * Seperate separateBatchFormSetting to FormSetting.
     * 
     * @param batchFs      all batch settings.
     * @param fieldName    the field name.
     * @param batchAttrSuffix  the suffix string for field name.
     * @param childFs      a child setting.
     */
    public static void separateBatchFormSettingValue(FormSetting batchFs, String fieldName, String batchAttrSuffix, FormSetting childFs) {
        // Copies one field: with fieldName "title" and suffix "_7", batchFs's "title_7" is put
        // into childFs as "title". Nothing is put when the suffixed key is absent.
        String key = fieldName + batchAttrSuffix;
        if (batchFs.containsKey(key))
            childFs.put(fieldName, batchFs.getValue(key));
    }
    /**
     * Seperate a list of batch settings to a list of FormSetting.
     * 
     * @param fs           the request param's settings
     * @param batchKeyList the batch key list
     */
    public static List<FormSetting> separateBatchFormSetting(FormSetting fs, List<Integer> batchKeyList) {
        // Builds one FormSetting per batch key, in the order of batchKeyList; an empty key list
        // returns an empty list without reading fs.
        List<FormSetting> result = new ArrayList<>();
        if (batchKeyList.size() <= 0)
            return result;

        Set<String> fieldNameList = fs.getMap().keySet();
        for (Integer batchKey : batchKeyList) {
            FormSetting childFs = new FormSetting();
            // Each child records its own key, so callers can tell the split settings apart.
            childFs.put("batchKey", "" + batchKey);
            String batchAttrSuffix = "_" + batchKey;
            // Any parameter ending with "_" plus the key is copied with that suffix cut off: with
            // key 3, "name_3" becomes "name" and "a_1_3" becomes "a_1", while "name_13" is not
            // matched. Parameters without a suffix are not copied.
            for (String fieldName : fieldNameList)
                if (fieldName.endsWith(batchAttrSuffix)) {
                    String realFieldName = fieldName.substring(0, fieldName.length() - batchAttrSuffix.length());
                    childFs.put(realFieldName, fs.getValue(fieldName));
                }
            result.add(childFs);
        }
        return result;
    }
	/**
	 * Put the marked input names of the form setting into the response data.
	 * 
	 * @param responseData
	 * @param fs
	 * @throws ServerException 
	 */
	public static void setJSONMarkedData(JSONObject responseData, FormSetting fs) throws ServerException {
		// The marked array is always written, empty when fs is null, and each marked key gets the
		// prefix marked_.
		JSONArray markedData = new JSONArray();
		if (fs != null) {
			Set<String> marked_input = fs.getMarkedMap().keySet();
			for(String marked : marked_input) {
				markedData.put("marked_" + marked);
			}
		}
		try {
			responseData.put("marked", markedData);
		} catch (JSONException e) {
			throw new ServerException("Set Response Data JSON Marked Data failed!", e);
		}
	}
	/**
	 * Set the parameters which the client side need into jsonResponse.
	 * 
	 * @param responseData
	 * @throws ServerException 
	 */
	public static void setJSONDoneParamData(JSONObject responseData, Boolean isDocBase, String menuTag, 
			String attrName, String attrValue, String doneMsg, String redirCmd) throws ServerException {
		try {
			JSONObject doneParamObj = new JSONObject();

			// org.json drops a key whose value is null, so null arguments leave their key out of
			// doneData; isDocBase is written as Y or N.
			if (isDocBase != null)
				doneParamObj.put("isDocBase", isDocBase ? "Y" : "N");
			doneParamObj.put("menuTag", menuTag);
			doneParamObj.put("attrName", attrName);
			doneParamObj.put("attrValue", attrValue);
			doneParamObj.put("doneMsg", doneMsg);
			doneParamObj.put("redirCmd", redirCmd);
			
			responseData.put("doneData", doneParamObj);
		}
		catch(Exception e) {
			throw new ServerException("Make JSON Done Param Object failed!", e);
		}		
	}
	
	/**
	 * True only for organization types 1 and 2.
	 */
	public static boolean checkExternalOrg(int orgType) {
		return (orgType == 1 || 
		  	            orgType == 2);
	}
	
	public static void copyFile(String srcFilePath, String destFilePath) {
	    // Does nothing when either path is null, both paths are equal or the source does not
	    // exist; only a failed copy raises, wrapped in RuntimeException.
	    if(srcFilePath == null || destFilePath == null || srcFilePath.equals(destFilePath)) {
	        return;
	    }
	    File srcFile = new File(srcFilePath);
	    if(!srcFile.exists()) {
            return;
        }
	    try {
            FileUtils.copyFile(srcFile, new File(destFilePath));
        } catch (IOException e) {
            throw new RuntimeException("copy file failed!", e);
        }
	}
    public static void copyFile(String targetDir, int oldObjKey, int newObjKey) {
        // Copies the file named by the old key to a file named by the new key in the same
        // directory, so directory "/d" with keys 5 and 9 copies /d/5 to /d/9. A missing trailing
        // separator is added first.
        if(targetDir == null || oldObjKey == newObjKey) return;
        if(!targetDir.endsWith(File.separator)) targetDir += File.separator;
        
        copyFile(targetDir + oldObjKey, targetDir + newObjKey);
    }
    /**
     * Convert Excel file to String[][] array form.
     * 
     * @param file     the Excel document file.
     * @throws IOException 
     * @throws InvalidFormatException 
     */
    public static String[][] processExcelToStringArray(File file) 
    		throws IOException, InvalidFormatException {
    	// Reads only the first sheet. The outer array is indexed by the sheet's row index, so rows
    	// absent from the sheet leave null slots, and each present row becomes an array of cell
    	// strings.
    	String[][] allRowDataArray = null;
    	FileInputStream fis = null;
    	Workbook wb = null;
		try {
			fis = new FileInputStream(file);
			wb = WorkbookFactory.create(fis);
	        Sheet sheet = wb.getSheetAt(0);
	        // rows are stored at their sheet index, so the array must reach the last row
	        int rowNumbers = sheet.getLastRowNum() + 1;
	        allRowDataArray = new String[rowNumbers][];

	        for (int rowNum = sheet.getFirstRowNum(); rowNum <= sheet.getLastRowNum(); rowNum++) {
	            Row row = sheet.getRow(rowNum);
	            if (row == null)
	                continue;
	            // POI's getLastCellNum is already one past the last cell index, so this array and
	            // the loop below reach one slot beyond the last cell, and that slot becomes an
	            // empty string. Missing cells in between also become empty strings.
	            String[] rowDataArray = new String[row.getLastCellNum() + 1];
	            for (int cellNum = 0; cellNum <= row.getLastCellNum(); cellNum++) {
	                Cell _cell = row.getCell(cellNum);
	                if (_cell == null) {
	                    rowDataArray[cellNum] = "";
	                    continue;
	                }
	                CellType _cellType = _cell.getCellType();
	                // Numbers are printed with six decimals in the default locale, and the
	                // fraction is dropped only when it is all zeros: 42.0 gives "42.000000" and
	                // then "42", while 3.5 stays "3.500000" and 3.05 stays "3.050000".
	                if (_cellType == CellType.NUMERIC) {
	                    Double doubleObj = null;
	                    doubleObj = _cell.getNumericCellValue();
	                    String strValue = String.format("%f", doubleObj); 
	                    int removePosition = strValue.indexOf(".0");
	                    if (removePosition != -1 && strValue.substring(removePosition).matches("\\.0+"))
	                        strValue = strValue.substring(0, removePosition);
	                    rowDataArray[cellNum] = strValue;
	                } else if(_cellType == CellType.STRING) {
						rowDataArray[cellNum] = _cell.getRichStringCellValue().getString();
	                } else {
	                    rowDataArray[cellNum] = "";
	                }
	            }
	            allRowDataArray[rowNum] = rowDataArray;
	            if (_cat.isDebugEnabled())
	                _cat.debug("the " + rowNum + ". rowDataArray= " + Arrays.toString(rowDataArray));
	        }
		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			// closeQuietly swallows an IOException from the workbook, so the stream close below
			// always runs; an IOException from that close itself propagates.
			closeQuietly(wb);
			if (fis != null) {
				fis.close();
			}
		}
        return allRowDataArray;
    }
    /**
     * Add List<String> content to sheet.
     * 
     * @param rowDataList the row data list
     * @param sheet       the sheet component of Excel file
     */
    public static void addMultiRowDataToSheet(List<String> rowDataList, Sheet sheet) {
        // Writes the list entries to consecutive rows starting at row 0, one entry per row.
        int rowIndex = 0;
        for (String rowData : rowDataList) {
            addRowDataToSheet(rowData, sheet, rowIndex);
            rowIndex++;
        }
    }
    /**
     * Add String content to sheet.
     * 
     * @param multiRowData a String with multi lines.
     * @param sheet        the sheet component of Excel file
     * @param rowIndex     the row index
     */
    public static void addMultiRowDataToSheet(String multiRowData, Sheet sheet, int rowIndex) {
        // Splits the text on AppConstants.XLS_BR and writes each piece to its own row starting at
        // rowIndex; the caller's rowIndex is not advanced.
        List<String> rowDataList = CtuUtil.makeTokens(multiRowData, AppConstants.XLS_BR);
        for (String rowData : rowDataList) {
            addRowDataToSheet(rowData, sheet, rowIndex);
            rowIndex++;
        }
    }
    /**
     * Add String content to sheet.
     * 
     * @param rowData    the row data
     * @param sheet      the sheet component of Excel file
     * @param rowIndex   the row index
     * @throws IllegalArgumentException 
     */
    public static void addRowDataToSheet(String rowData, Sheet sheet, int rowIndex) throws IllegalArgumentException {
        // Passing null for all styles selects the unchecked mode below, where every cell is
        // written as text.
        addRowDataToSheet(rowData, sheet, rowIndex, null, null, null);
    }

    public static void addRowDataToSheet(String rowData, Sheet sheet, int rowIndex,
            CellStyle longCellStyle, CellStyle numberCellStyle, CellStyle generalCellStyle) throws IllegalArgumentException {
        Row row = sheet.createRow(rowIndex);
        CreationHelper creationHelper = sheet.getWorkbook().getCreationHelper();
        if (rowData == null)
            rowData = "";
        
        // The row is split into cells only if it contains XLS_INPUT_COMMA, and the split itself
        // uses XLS_SEPARATE_COMMA; a row without it is written whole into column 0 as text.
        boolean containsComma = rowData.contains(AppConstants.XLS_INPUT_COMMA);
        if (containsComma) {
            List<String> dataList = CtuUtil.makeTokens(rowData, AppConstants.XLS_SEPARATE_COMMA);
            int cellIndex = -1;
            for (String tmpStr : dataList) {
                cellIndex++;
                if (tmpStr == null)
                	tmpStr = "";
                tmpStr = tmpStr.trim();
                Cell cell = row.createCell(cellIndex);
                // A cell may end with a colour marker: the text before the first
                // XLS_CELL_COLOR_SEPARATOR is the value, and the text after it is compared with
                // the red and yellow constants after removing a separator-length prefix from them.
                // A solid fill pattern is set even when the colour matches neither.
                if (tmpStr.contains(AppConstants.XLS_CELL_COLOR_SEPARATOR)) {
                    int length = AppConstants.XLS_CELL_COLOR_SEPARATOR.length();
                    int startloc = tmpStr.indexOf(AppConstants.XLS_CELL_COLOR_SEPARATOR);
                    String tmpStrValue = tmpStr.substring(0, startloc);
                    String tmpStrColor = tmpStr.substring(startloc + length);

                    Workbook wb = sheet.getWorkbook();
                    Map<String, Object> styleProperties = new HashMap<>();
                    if (AppConstants.XLS_CELL_COLOR_RED.substring(length).equals(tmpStrColor)) {
                        styleProperties.put(CellUtil.FILL_FOREGROUND_COLOR, IndexedColors.RED.index);
                    }
                    if (AppConstants.XLS_CELL_COLOR_YELLOW.substring(length).equals(tmpStrColor)) {
                        styleProperties.put(CellUtil.FILL_FOREGROUND_COLOR, IndexedColors.YELLOW.index);
                    }
                    styleProperties.put(CellUtil.FILL_PATTERN, FillPatternType.SOLID_FOREGROUND);
                    CellUtil.setCellStyleProperties(cell, styleProperties);

                    tmpStr = tmpStrValue;
                }

                // check and make value of the cell:
                if (numberCellStyle == null) {
                    // not check the value
                    if (tmpStr.contains("url-type-~@$")) {
                        // The link text comes from the first ">text</a>" and the address from the
                        // first href="..."; neither may contain whitespace, and a missing match
                        // leaves the text or address empty.
                        Pattern pURL = Pattern.compile(">(\\S+)</a>");
                        Matcher mURL = pURL.matcher(tmpStr);
                        String urlName = "";
                        if(mURL.find()) {
                            urlName  = mURL.group(1);
                        }
                        
                        Pattern pAddr = Pattern.compile("href=\"(\\S+)\"");
                        Matcher mAddr = pAddr.matcher(tmpStr);
                        String address = "";
                        if(mAddr.find()) {
                            address  = mAddr.group(1);
                        }
                        Hyperlink link = creationHelper.createHyperlink(HyperlinkType.URL);
                        link.setAddress(address);
                        cell.setHyperlink(link);
                        cell.setCellType(CellType.STRING);
                        cell.setCellValue(creationHelper.createRichTextString(urlName));
                    } else {
                        cell.setCellType(CellType.STRING);
                        cell.setCellValue(creationHelper.createRichTextString(tmpStr));
                    }
                } else {
                    // check the value
                    if (tmpStr.contains(AppConstants.KEY_OF_URL_TYPE)) {
                        if (tmpStr.length() > AppConstants.KEY_OF_URL_TYPE.length()) {
                            String udaValue = tmpStr.substring(tmpStr.indexOf(AppConstants.KEY_OF_URL_TYPE) + AppConstants.KEY_OF_URL_TYPE.length());
                            tmpStr = parsePureUrlTypeDataToViewStyleOfExcel(udaValue);
                        } else {
                            tmpStr = "";
                        }                        
                        cell.setCellType(CellType.STRING);
                        cell.setCellValue(creationHelper.createRichTextString(tmpStr));
                    } else {
                        // An empty value gets the general style and skips the number checks.
                        if (tmpStr.length() == 0) { 
                            cell.setCellStyle(generalCellStyle);
                            cell.setCellValue(tmpStr);// the cell is a empty string.
                            continue;
                        }
                        Double d = null;
                        // Values starting with 0 are parsed only as decimals such as "0.5", so
                        // "007" and even a bare "0" stay text and keep their exact form.
                        // Double.valueOf also accepts forms such as "1e5", "NaN" or a trailing d
                        // or f, and these then count as numbers.
                        if (!(tmpStr.charAt(0) == '0') || tmpStr.startsWith("0.")) {
                            try {
                                d = Double.valueOf(tmpStr);
                            } catch(NumberFormatException e) {
                            }
                        }
                        
                        if(d == null) {
                            cell.setCellType(CellType.STRING);
                            cell.setCellValue(creationHelper.createRichTextString(tmpStr));
                        } else if(tmpStr.indexOf('.') == -1) {
                            cell.setCellStyle(longCellStyle);
                            cell.setCellType(CellType.NUMERIC);
                            cell.setCellValue(d.doubleValue());
                        } else {
                            cell.setCellStyle(numberCellStyle);
                            cell.setCellType(CellType.NUMERIC);
                            cell.setCellValue(d.doubleValue());
                        }
                    }
                }
            }
        } else {// no comma
            Cell cell = row.createCell(0);
            cell.setCellType(CellType.STRING);
            cell.setCellValue(creationHelper.createRichTextString(rowData));
        }
    }

    private static String parsePureUrlTypeDataToViewStyleOfExcel(String udaValue) {
        String viewUdaValue = "";
        int semicolonIndex = udaValue.indexOf(";");
        if (semicolonIndex != -1) {
            String address = udaValue.substring(0, semicolonIndex);
            String summary = udaValue.substring(semicolonIndex + 1);
            if (address.length() > 0 && !address.contains("://")) 
                address = "http://" + address;
            if (summary.length() > 0) {
                if (address.length() == 0)
                    viewUdaValue = summary;
                else
                    viewUdaValue = summary + "(" + address + ")";
            } else {
                viewUdaValue = address;
            }
        } else {
            viewUdaValue = "";
        }
        return viewUdaValue;
    }

    /**
     * Scans row by row and returns the first cell exactly equal to keyword, with the row index in
     * x and the column index in y. Null rows are skipped. Null is returned when nothing matches or
     * an argument is null.
     */
    public static Point getStartingPointOfExcel(String[][] array, String keyword) {
        if(array == null || keyword == null) {
            return null;
        }
        
        for(int i = 0; i < array.length; i ++) {
            if(array[i] == null) {
                continue;
            }
            
            for(int j = 0; j < array[i].length; j ++) {
                if(keyword.equals(array[i][j])) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }
    
    /**
     * True when the row is null or every entry from startingPoint on is null or empty; cells
     * before startingPoint are ignored.
     */
    public static boolean isEmptyRowDataOfExcel(String[] rowData, int startingPoint) {
        boolean isEmptyRow = true;
        
        if(rowData == null) {
            return true;
        }
        
        for(int i = startingPoint; i < rowData.length; i ++) {
            if(rowData[i] != null && rowData[i].length() > 0) {
                isEmptyRow = false;
                break;
            }
        }
        return isEmptyRow;
    }
    
	/** Close a Closeable silently. */
	public static void closeQuietly(Closeable c) {
		// Only IOException is swallowed and logged at debug level; runtime exceptions from close
		// still propagate.
		if (c != null) {
			try {
				c.close();
			} catch (IOException ioe) {
			    _cat.debug("Unexpected exception on closing", ioe);
			}
		}
	}

    /**
     * Fills the structured document tags of a Word template with sample content.
     */
    public static void fillWordTemplate(String wordTemplateFile, List<?> beans, Map<String, Object> parameterValues) throws ServerException {
        try {
            // Loads the template with Aspose.Words and walks every structured document tag at any
            // depth. Each handled tag has its content overwritten with fixed sample values and is
            // then unwrapped with removeSelfOnly, which keeps the content but drops the tag
            // itself.
            Document doc = new Document(wordTemplateFile);
            // 28: structured document tag nodes
            for (Object t : doc.getChildNodes(28, true)) {
                StructuredDocumentTag sdt = (StructuredDocumentTag) t;
                // 12: rich text
                if (sdt.getSdtType() == 12) {
                    sdt.getTitle();
                    if (sdt.hasChildNodes()) {
                        NodeCollection<?> nc = sdt.getChildNodes(0, true);
                        for (Object o : nc) {
                            if (o instanceof Run) {
                                Run r = (Run) o;
                                // Every run in a rich-text tag gets the same fixed text, followed
                                // by the tag's whole text in parentheses.
                                r.setText("我是鄭成功" + "(" + sdt.getText() + ")");
                            }
                        }
                        sdt.removeSelfOnly();
                    }
                } else if (sdt.getSdtType() == 11) {// 11: plain text
                    NodeCollection<?> nc = sdt.getChildNodes(0, true);
                    // Assumes the first descendant of a plain-text tag is a Run; any other node
                    // type makes this cast throw, and the exception is wrapped below.
                    Run r = (Run) nc.get(0);
                    r.setText("blah.....");
                    sdt.removeSelfOnly();
                } else if  (sdt.getSdtType() == 10) {// 10: picture
                    _cat.debug("picture sdt found. tag={}, title={}", sdt.getTag(), sdt.getTitle());
                    NodeCollection<?> nc = sdt.getChildNodes(0, true);
                    _cat.debug("picture sdt child node count={}", nc.getCount());
                    _cat.debug("picture sdt first child node type={}", nc.get(0).getNodeType());
                    // Assumes the picture tag's first descendant is a Shape and replaces its image
                    // with bytes read from a fixed file path.
                    Shape s = (Shape)nc.get(0);
                    s.getImageData().setImageBytes(FileUtils.readFileToByteArray(new File("J:\\data\\documents\\pic\\國旗.jpg")));
                    sdt.removeSelfOnly();
                }
            }
        } catch (Exception e) {
            throw new ServerException("Get JasperPrint failed!", e);
        }
    }

	public static JasperPrint compileJasperPrint(InputStream jrxmlFileInputStream, List<?> beans, Map<String, Object> parameterValues) throws ServerException {
		try {
			// Compiles the jrxml on every call. The report's evaluated parameter defaults are then
			// merged into the caller's map, so that map is modified and must be mutable. The
			// report is filled with beans as JavaBean rows. The input stream is always closed
			// here, so the caller hands over ownership.
			JasperReport jasperReport  = JasperCompileManager.compileReport(jrxmlFileInputStream);
			Map<String, Object> jrxmlDafaultParameters = JRParameterDefaultValuesEvaluator.evaluateParameterDefaultValues(jasperReport, parameterValues);
			parameterValues.putAll(jrxmlDafaultParameters);
			return JasperFillManager.fillReport(jasperReport, parameterValues, new JRBeanCollectionDataSource(beans));
		} catch (JRException e) {
			throw new ServerException("Get JasperPrint failed!", e);
		} finally {
			closeQuietly(jrxmlFileInputStream);
		}
	}
	
	public static JasperPrint compileJasperPrint(String jrxmlFilePath, List<?> beans, Map<String, Object> parameterValues) throws ServerException {
	    try {
	        // The stream opened here is closed by the InputStream overload; a missing file becomes
	        // ServerException.
	        return compileJasperPrint(new FileInputStream(jrxmlFilePath), beans, parameterValues);
        } catch (FileNotFoundException e) {
            throw new ServerException("Get JasperPrint failed!", e);
        }
	}
	
	/** Use JasperReport to export JasperPrint to xlsx(.excel), pdf or rtf(.word). */
	public static void exportJasperReport(OutputStream out, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType) {
	    // Same as the font overload with an empty font name, so PDF output keeps the report's own
	    // fonts.
	    exportJasperReport(out, jasperPrintList, printType, isAutoDetectCellType, "");
	}

	public static void exportJasperReport(OutputStream out, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType, String specifiedFontName) {		
		// Never throws: failures are logged and swallowed, and out is always closed, so callers
		// cannot detect a failed export from this method.
		try {
			if (specifiedFontName != null && !specifiedFontName.isBlank()) {
				exportJasperReportLogic(out, jasperPrintList, printType, isAutoDetectCellType, specifiedFontName);
			} else {
				exportJasperReportLogic(out, jasperPrintList, printType, isAutoDetectCellType);
			}
		} catch (Exception e) {
			_cat.warn("Export JasperReport failed", e);
		} finally {
			closeQuietly(out);
		}
	}
	
	/**
	 * Unlike exportJasperReport, this rethrows failures and leaves out open for the caller to
	 * close.
	 */
	public static void exportJasperReportLogic(OutputStream out, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType) throws Exception {
	    exportJasperReportLogic(out, jasperPrintList, printType, isAutoDetectCellType, "");
	}
	
	public static void exportJasperReportLogic(OutputStream out, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType, String specifiedFontName) throws Exception {
		try {
			// printType selects the format: 5 is xlsx, 6 is pdf and 2 is rtf, and any other value
			// throws. All prints in the list go into one exported output.
			if (jasperPrintList == null) 
				throw new Exception("jasperPrint undefined!");
			if (printType == 5) {// xlsx
				JRXlsxExporter xlsExporter = new JRXlsxExporter();
				SimpleXlsxReportConfiguration configuration = new SimpleXlsxReportConfiguration();
				configuration.setIgnoreGraphics(false);
				configuration.setFontSizeFixEnabled(true);
				configuration.setDetectCellType(isAutoDetectCellType);
		        xlsExporter.setConfiguration(configuration);
				xlsExporter.setExporterInput(SimpleExporterInput.getInstance(jasperPrintList));
				xlsExporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
				xlsExporter.exportReport();
			} else if (printType == 6) {// pdf
				// Set specifiedFontName to jasperPrintList.jasperStyle. Instead of setting attribute in jrxml report file.
				if (specifiedFontName != null && !specifiedFontName.isBlank()) {
					for (JasperPrint jasperPrint : jasperPrintList) {
						JRStyle defaultStyle = jasperPrint.getDefaultStyle();
						if (defaultStyle != null) {
							defaultStyle.setPdfFontName(specifiedFontName);
						} else {
							JRStyle style = new JRBaseStyle();
							style.setPdfFontName(specifiedFontName); 
							jasperPrint.setDefaultStyle(style);
						}
					}
				}
				JRPdfExporter pdfExporter = new JRPdfExporter();
				pdfExporter.setExporterInput(SimpleExporterInput.getInstance(jasperPrintList));
				pdfExporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
				pdfExporter.exportReport();
			} else if (printType == 2) {// rtf
				JRRtfExporter jRRtfExporter = new JRRtfExporter();
				jRRtfExporter.setExporterInput(SimpleExporterInput.getInstance(jasperPrintList));
				// RTF is text, so it goes through a writer output over the same stream.
				jRRtfExporter.setExporterOutput(new SimpleWriterExporterOutput(out));
				jRRtfExporter.exportReport();
			}else
				throw new Exception("wrong printType: " + printType);
			// Flushed but not closed; closing is left to the caller.
			out.flush();
		} catch (Exception e) {
			_cat.warn("Export JasperReport failed", e);
			// Logged here and rethrown; exportJasperReport logs the same failure again.
			throw e;
		}
	}

	public static void exportJasperReport(OutputStream out, JasperPrint jasperPrint, int printType, boolean isAutoDetectCellType) {
		// Wraps the single print in an immutable one-element list.
		exportJasperReport(out, Collections.singletonList(jasperPrint), printType, isAutoDetectCellType);
	}
	
	public static void exportJasperReport(WebContext cont, String reportFileName, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType) throws SkipTemplateException {
	    exportJasperReport(cont, reportFileName, jasperPrintList, printType, isAutoDetectCellType, "");
	}
	
	public static void exportJasperReport(WebContext cont, String reportFileName, List<JasperPrint> jasperPrintList, int printType, boolean isAutoDetectCellType, String specifiedFontName) throws SkipTemplateException {
		// PDF is sent as application/pdf with no Content-Disposition header. xlsx and rtf are sent
		// as octet-stream attachments named after reportFileName. Any other type still gets
		// octet-stream and then fails inside the export.
		HttpServletResponse response = cont.getResponse();
		response.setContentType("application/" + (printType == 6 ? "pdf" : "octet-stream"));
		if(printType == 5 || printType == 2) { 
			response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, reportFileName));
		}


		OutputStream out = null;
		try {
			out = response.getOutputStream();
			if (specifiedFontName != null && !specifiedFontName.isBlank()) {
				exportJasperReport(out, jasperPrintList, printType, isAutoDetectCellType, specifiedFontName);
			} else {
				exportJasperReport(out, jasperPrintList, printType, isAutoDetectCellType);
			}
		} catch (Exception e) {
			_cat.warn("wrong printType Exception:", e);
		} finally {
			closeQuietly(out);
		}
		// Thrown on every path, success or failure, so callers must catch SkipTemplateException
		// rather than expect a normal return.
		throw new SkipTemplateException();
	}
	
	public static void exportJasperReport(WebContext cont, String reportFileName, JasperPrint jasperPrint, 
			int printType, boolean isAutoDetectCellType) throws SkipTemplateException {
		exportJasperReport(cont, reportFileName, Collections.singletonList(jasperPrint), printType, isAutoDetectCellType);
	}
	
	/**
	 * Builds contentRootDir/common/font/fontFileName with the platform separator, so "/srv" and
	 * "a.ttf" give "/srv/common/font/a.ttf" on Unix; nothing checks that the file exists.
	 */
	public static String computeFontFilePath(String contentRootDir, String fontFileName) {
		return  contentRootDir + File.separator + "common" + File.separator + "font" + File.separator + fontFileName;
	
	}

	/**
	 * Searches the project report folder (only when projObjKey is positive), then the company
	 * report folder, then the template path's jasperreports folder. In each folder it tries every
	 * extension of JASPER_REPORT_FILE_SUB_NAME_ARRAY in order. On a hit it appends "." and the
	 * extension to reportName, which the caller reads back, and returns the directory rather than
	 * the file path. Only the last folder skips reportDir when it is null. If no file exists,
	 * RuntimeException is thrown.
	 */
	@Deprecated
	public static String computeJrxmlFilePath(Company company, int projObjKey, String reportDir, StringBuilder reportName) {
		// check the Project Report-folder
		if (projObjKey > 0) {
			String path = companyIF.getProjectReportDir(company, projObjKey) + File.separator + reportDir;
			for(String subName : AppConstants.JASPER_REPORT_FILE_SUB_NAME_ARRAY) {
				File projectReportFile = new File(path + File.separator
						+ reportName.toString() + "." + subName);
    			if (projectReportFile.exists()) {
    				reportName.append(".");
    				reportName.append(subName);
    				return path;// project-report-folder
    			}
			}
		};
		// check the Company Report-folder
		String companyReportPath = companyIF.getCompanyReportDir(company) + File.separator + reportDir;
		for(String subName : AppConstants.JASPER_REPORT_FILE_SUB_NAME_ARRAY) {
			String reportFilePath = companyReportPath + File.separator + reportName.toString() + "." + subName;
			File companyReportFile = new File(reportFilePath);
			if (companyReportFile.exists()) {
				reportName.append(".");
				reportName.append(subName);
				return companyReportPath;// company-report-folder
			}
		}
		// check the Common Report-folder
		String templatePath = notifierIF.getTemplatePath();
		if (templatePath != null) {
			String reportPath =  templatePath + File.separator + "jasperreports";
			if (reportDir != null) reportPath = reportPath + File.separator + reportDir;
			for(String subName : AppConstants.JASPER_REPORT_FILE_SUB_NAME_ARRAY) {
    			String reportFilePath = reportPath + File.separator + reportName.toString() + "." + subName;
    			File reportFile = new File(reportFilePath);
    			if (reportFile.exists()) {
    				reportName.append(".");
    				reportName.append(subName);
    				return reportPath;
    			}
			}
		}
		throw new RuntimeException(String.format("jrxml file: %s not found!", reportName));
	}
	
	/**
	 * Uses the same folder order as the older overload, but jrxmlFileName already carries its
	 * extension and the full file path is returned; with no match in any folder it throws
	 * RuntimeException.
	 */
	public static String computeJrxmlFilePath(Company company, int projObjKey, String jrxmlFileName){
 		if (projObjKey > 0) {
			String projReportPath = companyIF.getProjectReportDir(company, projObjKey)
					+ File.separator + jrxmlFileName; 
 			if (new File(projReportPath).exists()) {
 				return projReportPath;// project-report-folder
 			}
		};
		String companyReportPath = companyIF.getCompanyReportDir(company)
				+ File.separator + jrxmlFileName;
  		if (new File(companyReportPath).exists()) {
 			return companyReportPath;// company-report-folder
 		}
		//check the Common Report-folder
 		String templateReportPath = notifierIF.getTemplatePath()
 				+ File.separator + "jasperreports" + File.separator 
 				+ jrxmlFileName;
  		if (new File(templateReportPath).exists()) {
 			return templateReportPath;// template-report-folder
 		}
 		
 		throw new RuntimeException(String.format("jrxml file: %s not found!", jrxmlFileName));
	}
	
	/**
	 * Tries the project folder, then the company folder, for the name plus ".docx", then
	 * contentRootDir/common/word_reports. Unlike the jrxml lookups it returns null instead of
	 * throwing and logs only the last path tried, so callers must check for null.
	 */
	public static String computeWordTemplateFilePath(Company company, int projObjKey, String wordTemplateFileName) {
		// check the Project Report-folder
		if (projObjKey > 0) {
			String projReportPath = companyIF.getProjectReportDir(company, projObjKey)
					+ File.separator + wordTemplateFileName + "." + "docx"; 
 			if (new File(projReportPath).exists()) {
 				return projReportPath;// project-report-folder
 			}
		};
		// check the Company Report-folder
		String companyReportPath = new StringBuilder(companyIF.getCompanyReportDir(company))
				.append(File.separator).append(wordTemplateFileName).append(".").append("docx").toString();
		if (new File(companyReportPath).exists()) {
			return companyReportPath;// company-report-folder
		}
		//check the Common template-folder
		String content_root_path = Application.getInstance().getContentRootDir();
		String templateReportPath = new StringBuilder(content_root_path).append(File.separator).append("common").append(File.separator)
				.append("word_reports").append(File.separator)
				.append(wordTemplateFileName).append(".").append("docx").toString();
		if (new File(templateReportPath).exists()) {
			return templateReportPath;// template-report-folder
		}

		_cat.error("word template file \"{}\" not found", templateReportPath);
		return null;
	}

	/** Create a one-page PDF document holding the given image. */
	public static PDDocument convertImageToPdfDoc(String imagePath) throws ServerException {
		InputStream in = null;
		PDDocument document = null;
		PDPageContentStream contentStream = null;
		try {
			// PDPage() uses PDFBox's default Letter size of 612 by 792 points, and the image is
			// fitted within 538 by 785 and centred. The returned document is open, and the caller
			// owns it and must close it; on failure the stream and the document are both closed
			// before ServerException.
			document = new PDDocument();
			// The image format is detected from the file content, not from the extension.
			PDImageXObject pdImage = PDImageXObject.createFromFileByContent(new File(imagePath),
					document);

			PDPage page = new PDPage();
			document.addPage(page);
			// APPEND mode with compression adds the drawing after any content the page already
			// has.
			contentStream = new PDPageContentStream(document, page,
					PDPageContentStream.AppendMode.APPEND, true);
	
			convertToPdfWithResizeImage(pdImage, contentStream, page, 538, 785);

			// The content stream must be closed before the document is saved, or the drawing is
			// not written.
			contentStream.close();
		} catch(Exception e) {
			closeQuietly(contentStream);
			closeQuietly(document);
			_cat.error("fail to convert image to pdf", e);
			throw new ServerException("convertImageToPdfDoc failed!", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return document;
	}

	/** Scale the image to fit into the given size and draw it centred on the page. */
	public static void convertToPdfWithResizeImage(PDImageXObject img, PDPageContentStream contentStream, PDPage page, int width, int height)
			throws ServerException {

		// 获得图片宽度高度
		int h = img.getHeight();
		// Shrinks the image in two steps with integer arithmetic and never enlarges it: first to
		// the width if it is wider, then to the height if it is still taller, keeping the ratio. A
		// 1000x3000 image in a 538x785 box becomes 538x1614 after the width step; the height step
		// then gives 785 high and 538*785/1614 = 261 wide. Non-positive box or image sizes leave
		// the image at its own size.
		int w = img.getWidth();
	
		int tempWidth = 0;
		int tempHeight = 0;
		if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
		} else {// 大于指定宽度高度时进行压缩
			if (w > width) {
				tempWidth = (w * width) / w;// 等比宽度
				tempHeight = (h * width) / w;// 等比高度
			} else {
				tempWidth = w;
				tempHeight = h;
			}
			if (tempHeight > height) {
				h = (tempHeight * height) / tempHeight;// 等比高度
				w = (tempWidth * height) / tempHeight;// 等比宽度
			} else {
				w = tempWidth;
				h = tempHeight;	
			}	
		}
		try {
		// 获得PDF页面长度宽度
			float x = (page.getMediaBox().getWidth() - w) / 2;
			float y = (page.getMediaBox().getHeight() - h) / 2;
			contentStream.drawImage(img, x, y, w, h);
		} catch(IOException e) {
			throw new ServerException("Draw image with pdfbox failed!", e);
		}
	}

	/** Create a document object which wrapped pdfbox PDDocument from a byte[] file. */
	public static PDDocument convertByteArrayToPdfDoc(byte[] input) throws ServerException {
		try {
			// Parses the bytes into an open document that the caller must close; any parse failure
			// is wrapped in ServerException.
			return Loader.loadPDF(input);
		} catch(Exception e) {
			throw new ServerException("convertByteArrayToPdfDoc failed!", e);
		}
	}

	/** Create a byte[] file from the list of PDDocument. */
	public static byte[] mergePdDocumentToByteArray(List<PDDocument> pdDocList) throws ServerException {
		PDDocument outputDoc = null;
		ByteArrayOutputStream out = null;
		
		try {
			out = new ByteArrayOutputStream();
			outputDoc = new PDDocument();
			// Pages are added by reference, not copied, so the source documents must stay open
			// until the save below. They are not closed here, so the caller still owns them. An
			// empty list yields a PDF with no pages.
			for (PDDocument pdDoc : pdDocList) {
				for (int p = 0; p < pdDoc.getNumberOfPages(); p++) {
					outputDoc.addPage(pdDoc.getPage(p));
				}
			}
			outputDoc.save(out);
		} catch(Exception e) {
			_cat.error("fail to merge PDDocument", e);
			throw new ServerException("mergePdDocument failed!", e);
		} finally {
			try {
				// outputDoc is closed after saving. Closing a ByteArrayOutputStream has no effect,
				// so toByteArray after the finally block still returns the bytes.
				outputDoc.close();
			} catch(Exception e) {}
			IOUtils.closeQuietly(out);
		}
		return out.toByteArray();
	}

	public static void exportByteArrayToPdf(ServletResponse response, byte[] output) throws ServerException, SkipTemplateException {
		// The content length is set from the array before writing, so the whole array must be sent
		// unchanged.
		response.setContentType("application/pdf");
		response.setContentLength(output.length);
		
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			IOUtils.write(output, out);
			out.flush();
		} catch(IOException e) {
			throw new ServerException("exportByteArrayToPdf failed!", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		// Thrown after a successful write; an IOException surfaces as ServerException instead.
		throw new SkipTemplateException();
	}
	
	public static void setContentRootDir(String contentRootDir) {
		TMServerUtil.contentRootDir = contentRootDir;
	}
	
	public static String getValueByClassField (Object ObjName, String fieldName) throws ServerException {
		// Reads the property through commons-beanutils getters, so nested paths such as "a.b" are
		// accepted; a null property value comes back as the string "null".
		PropertyUtilsBean bean = new PropertyUtilsBean();
		try {
			return String.valueOf(bean.getProperty(ObjName, fieldName));
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new ServerException("Get value by field name from some Class failed!", e);	
		}
	}
	/**
	 * The map lives inside the returned predicate, so each call gives fresh de-duplication state:
	 * the first element with a key passes and later elements with an equal key fail.
	 * ConcurrentHashMap allows use from a parallel stream but rejects null keys, so a key
	 * extractor that returns null throws NullPointerException.
	 */
	public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
            return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
	}
}
