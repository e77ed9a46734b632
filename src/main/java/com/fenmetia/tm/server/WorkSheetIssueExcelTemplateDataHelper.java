/*
 * Builds the content of an Excel import template for worksheet issues with Apache POI.
 * fillWorkSheetIssueSampleXlsHeaders writes fixed explanation rows, then has fillHeaderColumns
 * collect three parallel lists (type, reference number, title) from the attribute order and writes
 * each list as one row through fillHeaderArrayHelper. fillWorkSheetIssueSampleXlsData then appends
 * one row per issue, walking the same attribute order so each value lands under its header column,
 * with URL values split into two cells and multi-layer selections into one cell per layer. A row
 * index is passed into and returned from each writer, so the header goes first and the data starts
 * at the index it returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.UdaMultiLayerSelection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetIssueExcelTemplateDataHelper {
    /**
     * Used only to log UDA date values that fail to parse while filling data rows.
     */
    private static Logger logger = LoggerFactory.getLogger(WorkSheetIssueExcelTemplateDataHelper.class);
    /**
     * Writes the values into a new row at rowIndex and returns the index of the next row.
     */
    public static int fillHeaderArrayHelper(Sheet sheet, List<String> values, int rowIndex) {
        // Post-increment creates the row at the given index and leaves rowIndex one past it, e.g.
        // rowIndex 13 writes row 13 and returns 14, so callers chain writes by feeding the result
        // back; cell i takes values.get(i), so list order is column order and an empty list still
        // creates an empty row.
        Row row = sheet.createRow(rowIndex++);
        for (int i = 0; i < values.size(); i++) {
            Cell c = row.createCell(i);
            c.setCellValue(values.get(i));
        }
        return rowIndex;
    }

    /**
     * Fills the three header rows (type, reference number, title) for the given attribute order.
     */
    public static void fillHeaderColumns(List<String> typeList, List<String> issueRefNoList, List<String> issueTitleList,
                                         CtuResourceBundle rb, boolean includeData, List<CommonAttributeDef> attributeOrder,
                                         MarsBia marsBia, IssueType issueType) {
        // The three lists are filled in lockstep: every branch below adds the same number of
        // entries to each, so index i of all three describes column i; this first column holds the
        // row labels, which the data writer leaves blank.
        typeList.add(rb.getString("wm.label.csv_column_style"));
        issueRefNoList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
        issueTitleList.add(rb.getString("wm.label.csv_column_name"));

        // Without data, an extra required column for the sequence number is placed right after the
        // label column, carrying the fixed reference number 10101010.
        if (!includeData) {
            typeList.add(rb.getString("mars.uda_type.2"));
            issueRefNoList.add(String.valueOf(10101010));
            String createAt = rb.getString("wm.label.csv_at_sequence_no");
            issueTitleList.add("*" + createAt);
        }

        // Category 1 attributes other than 6000, 6018 and 6027 get a column only if their ref
        // number is in this set; all others are left out of the template.
        HashSet<Integer> includedBIA = new HashSet<>() {{
            add(6003);
            add(6004);
            add(6005);
            add(6010);
            add(6011);
            add(6012);
            add(6013);
            add(6015);
            add(6016);
        }};
        // Category 3 attributes whose type is in this set get no column at all.
        HashSet<Integer> skipUDAType = new HashSet<>() {{
            add(14);
            add(13);
            add(15);
            add(16);
            add(18);
        }};
        // Attributes are visited in the given order, which becomes the column order; categories
        // other than 1 and 3 add nothing.
        for (CommonAttributeDef attribute : attributeOrder) {
            int category = attribute.getCategory();
            int refNo = attribute.getRefNo();
            String type = "mars.uda_type." + attribute.getType();
            if (category == 1) {
                // Ref number 6027 gets a column only when data is included and is otherwise
                // dropped.
                if (refNo == 6027) {
                    if (includeData) {
                        typeList.add(rb.getString(type));
                        issueRefNoList.add(String.valueOf(attribute.getRefNo()));
                        issueTitleList.add(marsBia.getBiaName(issueType.getIssueTypeKey(), attribute.getRefNo()));
                    }
                    continue;
                }
                // Ref number 6018 is written under reference number 6020 with the state label, and
                // only when the issue type has processing-mode status on.
                if (refNo == 6018) {
                    if (issueType.isIssueProcessingModeStatus()) {
                        typeList.add(rb.getString(type));
                        issueRefNoList.add(String.valueOf(6020));
                        issueTitleList.add(rb.getString("wm.label.mars.state"));
                    }
                    continue;
                }
                // Ref number 6000 always gets a column and is always marked required with a
                // leading "*".
                if (refNo == 6000) {
                    typeList.add(rb.getString(type));
                    issueRefNoList.add(String.valueOf(attribute.getRefNo()));
                    issueTitleList.add("*" + marsBia.getBiaName(issueType.getIssueTypeKey(), attribute.getRefNo()));
                    continue;
                }
                if (includedBIA.contains(refNo)) {
                    typeList.add(rb.getString(type));
                    issueRefNoList.add(String.valueOf(attribute.getRefNo()));
                    issueTitleList.add(marsBia.getBiaName(issueType.getIssueTypeKey(), attribute.getRefNo()));
                }
            } else if (category == 3) {
                if (skipUDAType.contains(attribute.getType())) {
                    continue;
                }
                // The "*" goes before the address title and each layer title of a required UDA,
                // but never before the URL summary title.
                String isRequired = attribute.isRequired() ? "*" : "";
                if (attribute.getType() == 9) {
                    // A type 9 UDA takes two columns; the type label appears only above the first
                    // and the second type cell is blank.
                    typeList.add(rb.getString(type));
                    typeList.add("");
                    issueRefNoList.add(refNo + "_0");// the suffix of 0 and 1 means the first and second part of url uda
                    issueRefNoList.add(refNo + "_1");
                    issueTitleList.add(isRequired + attribute.getName() + "-" + rb.getString("wm.label.url_uda_address"));
                    issueTitleList.add(attribute.getName() + "-" + rb.getString("wm.label.url_uda_summary"));
                    continue;
                }
                else if (attribute.getType() == 17) {
                    // Type 17 casts the definition to MarsUdaDef and reads a "layers" array from
                    // the JSON in getUdaAttr4; each layer adds one column with the same ref
                    // number, titled by the layer entry, and an empty array adds none.
                    MarsUdaDef marsUdaDef = (MarsUdaDef)attribute;
                    JSONArray layers = new JSONObject(marsUdaDef.getUdaAttr4()).getJSONArray("layers");
                    layers.forEach(o -> {
                        typeList.add(rb.getString(type));
                        issueRefNoList.add(String.valueOf(refNo));
                        // one column per layer, marked with "*" when the uda is required
                        issueTitleList.add(isRequired + o.toString());
                    });
                    continue;
                }
                // Every other UDA type takes one column titled by its name.
                typeList.add(rb.getString(type));
                issueRefNoList.add(String.valueOf(refNo));
                issueTitleList.add(isRequired + attribute.getName());
            }
        }
    }

    /**
     * Writes the 13 explanation lines into column 0 of rows 0 to 12, then the type, reference
     * number and title rows at 13, 14 and 15, and returns 16 as the first free row; includeData
     * changes the columns but not this row layout.
     */
    public static int fillWorkSheetIssueSampleXlsHeaders(Sheet sheet, CtuResourceBundle rb, boolean includeData, List<CommonAttributeDef> attributeOrder,
                                                         MarsBia marsBia, IssueType issueType) {
        int rowIndex = 0;

        String[] explanationArray = {
                rb.getString("wm.label.csv_explain_title_xls"),
                rb.getString("wm.label.csv_explain_number_xls"),
                rb.getString("wm.label.csv_explain_date_xls"),
                rb.getString("wm.label.csv_explain_time_xls"),
                rb.getString("wm.label.csv_explain_issue_date_time_xls"),
                rb.getString("wm.label.csv_explain_integer_xls"),
                rb.getString("wm.label.csv_explain_userId_xls"),
                rb.getString("wm.label.csv_explain_selection_xls"),
                rb.getString("wm.label.csv_explain_string_xls"),
                rb.getString("wm.label.csv_explain_input_title_xls"),
                rb.getString("wm.label.csv_explain_input_one_xls"),
                rb.getString("wm.label.csv_explain_input_two_xls"),
                rb.getString("wm.label.csv_explain_input_three_xls")
        };

        for (String s : explanationArray) {
            Row row = sheet.createRow(rowIndex++);
            Cell cell = row.createCell(0);
            cell.setCellValue(s);
        }

        // The lists go to fillHeaderColumns empty, come back the same length, and are written in
        // this order as three consecutive rows.
        List<String> typeList = new ArrayList<>();
        List<String> issueRefNoList = new ArrayList<>();
        List<String> issueTitleList = new ArrayList<>();
        fillHeaderColumns(typeList, issueRefNoList, issueTitleList, rb, includeData, attributeOrder, marsBia, issueType);
        rowIndex = fillHeaderArrayHelper(sheet, typeList, rowIndex);
        rowIndex = fillHeaderArrayHelper(sheet, issueRefNoList, rowIndex);
        rowIndex = fillHeaderArrayHelper(sheet, issueTitleList, rowIndex);
        return rowIndex;
    }

    /**
     * Writes one row per issue, with the columns in the same order as the header rows.
     * @param rowIndex - if the sheet already contains some data, the starting row index needs to be passed
     */
    public static void fillWorkSheetIssueSampleXlsData(Sheet sheet, HashMap<Integer, Integer> orderMapping, List<Issue> issues, IssueType issueType,
                                                       MarsUda marsUda, List<CommonAttributeDef> attributeOrder, int rowIndex) {
        // Category 1 ref numbers that get a cell in each data row; 6018 is added in the condition
        // below only when processing-mode status is on.
        HashSet<Integer> includedBIAs = new HashSet<>() {{
            add(6027);
            add(6000);
            add(6003);
            add(6004);
            add(6005);
            add(6010);
            add(6011);
            add(6012);
            add(6013);
            add(6015);
            add(6016);
        }};
        HashSet<Integer> skipUDAType = new HashSet<>() {{
            add(14);
            add(13);
            add(15);
            add(16);
            add(18);
        }};
        // Drops issues whose parent key has no entry in orderMapping and sorts the rest by the
        // mapped value ascending, e.g. mapping {7→2, 5→1} puts an issue under parent 5 first and
        // drops one under parent 9; the parameter is reassigned to a new list, so the caller's
        // list is not modified.
        issues = issues.stream()
                .filter(i -> orderMapping.containsKey(i.getParentObjKey()))
                .sorted(Comparator.comparingInt(i -> orderMapping.get(i.getParentObjKey()))).collect(Collectors.toList());
        for (Issue issue : issues) {
            //data will be appended when traverse the headers columns and same as the order of columns
            List<String> data = new ArrayList<>() {{ add(""); }};// this "" is the pre-insert style column
            for (CommonAttributeDef cad : attributeOrder) {//columns are of the same order
                int category = cad.getCategory();
                int refNo = cad.getRefNo();
                if (category == 1) {
                    // The cell for 6016 is always written empty, but it still takes its place so
                    // later columns stay aligned.
                    if (includedBIAs.contains(refNo) || (refNo == 6018 && issueType.isIssueProcessingModeStatus())) {
                        String biaValue = (refNo == 6016) ? "" : issue.getBiaValue(refNo);
                        data.add(biaValue);
                    }
                } else if (category == 3) {
                    // The definition is looked up by issue type and ref number, and its own UDA
                    // type, not the attribute's, decides skipping and formatting.
                    MarsUdaDef marsUdaDef = marsUda.getMarsUdaDef(issueType.getIssueTypeKey(), refNo);
                    if (skipUDAType.contains(marsUdaDef.getUdaType())) {
                        continue;
                    }
                    String udaValue = issue.getUdaValue(marsUdaDef.getUdaRefNo());
                    if (marsUdaDef.getUdaType() == 9) {
                        String value_0 = "", value_1 = "";
                        // Address and summary are split at the first ";": "a;b;c" gives "a" and
                        // "b;c"; a null or empty value, or one without ";", leaves both cells
                        // empty.
                        if (udaValue != null && udaValue.length() > 0) {
                            int semicolonIndex = udaValue.indexOf(";");
                            if (semicolonIndex != -1) {
                                value_0 = udaValue.substring(0, semicolonIndex);
                                value_1 = udaValue.substring(semicolonIndex + 1);
                            }
                        }
                        // url have two cells to fill address and summary
                        data.add(value_0);
                        data.add(value_1);
                        continue;
                    }
                    else {
                        String comma = ",";
                        UdaMultiLayerSelection tree = null;
                        if (marsUdaDef.getUdaType() == 4) {
                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                        } else if (marsUdaDef.getUdaType() == 12) {
                            // Only the text after the last space is formatted, e.g. "abc 42"
                            // becomes formatUda("42"); with no space lastIndexOf returns -1 and
                            // the whole value is used.
                            udaValue = marsUdaDef.formatUda(udaValue.substring(udaValue.lastIndexOf(" ") + 1));
                        } else if (marsUdaDef.getUdaType() == 5) {
                            // trim the entries and drop empty ones so that stray commas don't produce empty selections
                            List<String> selectionUdaValueList = Stream.of(udaValue.split(","))
                                    .map(String::trim).collect(Collectors.toList());
                            // For example " a, ,b," splits into " a", " " and "b", trims to "a",
                            // "" and "b", and is joined back as "a,b".
                            selectionUdaValueList.removeAll(Collections.singletonList(""));
                            udaValue = String.join(",", selectionUdaValueList);
                        } else if (marsUdaDef.getUdaType() == 17) {
                            JSONObject selection = new JSONObject(marsUdaDef.getUdaAttr4());
                            tree = UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(), issueType.getIssueTypeKey(), selection);
                            // A blank value or the root key gives an empty string; any other key
                            // is turned by the tree into its comma-separated values, one per
                            // layer.
                            int leafObjKey = udaValue.isBlank() ? tree.getRootObjKey() : Integer.parseInt(udaValue);
                            udaValue = leafObjKey == tree.getRootObjKey() ? "" : tree.getValueListFromNodeObjKey(leafObjKey);
                            JSONArray layers = tree.getLayers();
                            // pad with blank entries so that every layer gets its own column
                            if (udaValue.split(comma).length < layers.length()) {
                                // With three layers "A,B" has two parts, so one ", " is appended
                                // to give "A,B, "; an empty value has one part and becomes ", , ".
                                // The padding uses ", " rather than "," because split drops
                                // trailing empty strings, while a trailing " " survives.
                                udaValue = udaValue + ", ".repeat(Math.max(0, layers.length() - udaValue.split(comma).length));
                            }
                        } else if (marsUdaDef.getUdaType() == 3) {
                            if (udaValue.length() > 0) {
                                try {
                                    // Converts a yyyyMMdd value to yyyy-MM-dd; an empty value is
                                    // skipped, and on a parse failure the error is logged and the
                                    // raw value is written unchanged.
                                    Date dateObj = new SimpleDateFormat("yyyyMMdd").parse(udaValue);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    udaValue = sdf.format(dateObj);
                                } catch (Exception e) {
                                    logger.error("fail to parse uda date:" + e);
                                }
                            }
                        } else if (marsUdaDef.getUdaType() == 1 || marsUdaDef.getUdaType() == 11 || marsUdaDef.getUdaType() == 8) {
                            udaValue = marsUdaDef.formatUda(udaValue);
                        }
                        if (marsUdaDef.getUdaType() == 17) {
                            if (tree != null && tree.getLayers().length() > 0) {
                                // Each comma-separated part becomes its own cell, one per layer
                                // column; when the tree has no layers nothing is added for this
                                // UDA.
                                data.addAll(Arrays.stream(udaValue.split(comma)).collect(Collectors.toList()));
                            }
                        } else {
                            data.add(udaValue);
                        }
                    }
                }
            }
            // Reuses the header writer to put the row at rowIndex and advance it, so the starting
            // index must point past the header rows, e.g. the 16 returned by
            // fillWorkSheetIssueSampleXlsHeaders.
            rowIndex = fillHeaderArrayHelper(sheet, data, rowIndex);
        }
    }
}
