/*
 * Holds one titled group of issue report items with its column titles, and builds the group's
 * footer rows of totals and averages. Items are added and may be sorted with the report's
 * comparator. toProcessGroup then fills four parallel lists: a sum row and an average row, each
 * with a matching list of cell colors. Each row starts with a localized label, then gets one cell
 * per shown attribute, plus blank padding cells for multi-level select columns, so the rows line
 * up with the item columns. Callers read the rows and the hasShowSum/hasShowAvg flags afterward to
 * decide which footer rows to render.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueReportDataItemGroup {

    private static final Logger _cat = LoggerFactory.getLogger(MarsReportHandler4CustomizeReport.class);

    /**
     * Codes looked for inside an attribute's operation string; an operation string such as "SA"
     * asks for both a sum and an average.
     */
    public static final String _sumCode = "S";
    public static final String _avgCode = "A";
    private final List<IssueReportDataItem> _issueReportDataItems = new ArrayList<>();
    private final String _groupTitle;

    /**
     * The four footer lists are parallel: index 0 is the label cell and each later index matches a
     * rendered column, so every branch below appends to a row list and its color list together.
     */
    private final List<String> _sumList = new ArrayList<>();
    private final List<String> _sumListColor = new ArrayList<>();
    private final List<String> _avgList = new ArrayList<>();
    private final List<String> _avgListColor = new ArrayList<>();
    private List<String> _columnTitleList = new ArrayList<>();
    private List<String> _columnXlsTitleList = new ArrayList<>();
    private final Map<String, String> _doWhatOperationUDAMap;  //key = UDA的Key
    private final List<String> _showAttrs; //key = UDA的Key
    /**
     * Colors are indexed like _showAttrs; a negative total takes the color at its attribute's
     * index, and attributes past the end of this list get "".
     */
    private List<String> _showAttrColors = new ArrayList<>();

    /**
     * Set once any item has added to any sum or average, so a renderer can skip footer rows that
     * no attribute uses.
     */
    private boolean _hasShowSum = false;
    private boolean _hasShowAvg = false;

    /**
     * The lists and map are kept as given, not copied, so later changes by the caller show through
     * here.
     */
    public IssueReportDataItemGroup(List<String> showAttrs, List<String> showAttrColors, Map<String, String> doWhatOperationUDAMap, String groupTitle, List<String> columnTitleList, List<String> columnXlsTitleList) {
        _doWhatOperationUDAMap = doWhatOperationUDAMap;
        _showAttrs = showAttrs;
        _showAttrColors = showAttrColors;
        _groupTitle = groupTitle;
        _columnTitleList = columnTitleList;
        _columnXlsTitleList = columnXlsTitleList;
    }

    public void addItemToGroup(IssueReportDataItem item) {
        _issueReportDataItems.add(item);
    }

    public void addAllItemToGroup(List<IssueReportDataItem> itemList) {
        _issueReportDataItems.addAll(itemList);
    }

    /**
     * Sorts the items in place with the given sort conditions; sort before rendering, since
     * getItem reads by position.
     */
    public void doSort(List<Map<String, String>> sortCond) {
        _issueReportDataItems.sort(new MarsReportHandler4CustomizeReport.IssueDataItemComparator(sortCond));
    }

    public List<IssueReportDataItem> getItemList() {
        return _issueReportDataItems;
    }

    /**
     * Call once, after all items are added: totals reflect only the items present now, and a
     * second call would append another label and another full set of cells to each row.
     */
    public void toProcessGroup(CtuResourceBundle rb) {
        doSumOrAvg(rb);
    }

    private void doSumOrAvg(CtuResourceBundle rb) {
        // The label goes first, and on the empty list add(0, ...) acts as a plain add; the label
        // cell's color is blank.
        _sumList.add(0, rb.getString("wm.label.task_report_rule_sum"));
        _sumListColor.add("");
        _avgList.add(0, rb.getString("wm.label.task_report_rule_avg"));
        _avgListColor.add("");
        for (int i = 0; i < _showAttrs.size(); i++) {
            String showAttribute = _showAttrs.get(i);
            // The text after the key's first character is its number, e.g. a key ending in "-3"
            // gives -3 and one ending in "12" gives 12; a non-numeric tail throws
            // NumberFormatException.
            int refNo = Integer.parseInt(showAttribute.substring(1));
            String ops = _doWhatOperationUDAMap.get(showAttribute); //UDA屬性是否需計算總和、平均
            // With no operation entry, neither a sum nor an average is computed, but the column
            // still gets blank cells.
            if (ops == null) {
                ops = "";
            }
            // Negative numbers use values the item has already parsed; items with no value are
            // skipped, so they count toward neither the sum nor the average's count.
            if (refNo < 0) {
                BigDecimal sum = BigDecimal.ZERO;
                BigDecimal sum4avg = BigDecimal.ZERO; //平均數的分子
                int count = 0; //平均數的分母 (參與平均的Item數)
                boolean showSum = false;
                boolean showAvg = false;
                MarsUdaDef virtualUdaDef = null;
                // The first item that knows this attribute's definition supplies the formatting
                // for both footer cells.
                for (IssueReportDataItem dataItem : _issueReportDataItems) {
                    virtualUdaDef = dataItem.getUDADefByAttr(showAttribute);
                    if (virtualUdaDef != null) {
                        break;
                    }
                }
                for (IssueReportDataItem dataItem : _issueReportDataItems) {
                    BigDecimal v = dataItem.getNumericValueByAttr(showAttribute);
                    if (v == null) {
                        continue;
                    }
                    if (ops.contains(_sumCode)) {
                        sum = sum.add(v);
                        showSum = true;
                        _hasShowSum = true;
                    }
                    if (ops.contains(_avgCode)) {
                        sum4avg = sum4avg.add(v);
                        count++;
                        showAvg = true;
                        _hasShowAvg = true;
                    }
                }
                // Without a definition the total is formatted with two decimals through
                // FormSetting; a column with no sum gets a single space so the cell is not empty.
                if (showSum) {
                    if (virtualUdaDef != null) {
                        _sumList.add(virtualUdaDef.formatUda(sum.toString()));
                        if (virtualUdaDef.isFloatNegative(sum.toString())) {
                            _sumListColor.add(i < _showAttrColors.size() ? _showAttrColors.get(i) : "");
                        } else {
                            _sumListColor.add("");
                        }
                    } else {
                        _sumList.add(FormSetting.formatDouble(sum.toString(), true, 2));
                        _sumListColor.add("");
                    }
                } else {
                    _sumList.add(" ");
                    _sumListColor.add("");
                }
                // The average is rounded half up to five decimal places before formatting; e.g.
                // values 1, 2 and 2 give 5 / 3 = 1.66667.
                if (showAvg && count > 0) {
                    BigDecimal avg = sum4avg.divide(new BigDecimal(count), 5, RoundingMode.HALF_UP);
                    if (virtualUdaDef != null) {
                        _avgList.add(virtualUdaDef.formatUda(avg.toString()));
                        if (virtualUdaDef.isFloatNegative(avg.toString())) {
                            _avgListColor.add(i < _showAttrColors.size() ? _showAttrColors.get(i) : "");
                        } else {
                            _avgListColor.add("");
                        }
                    } else {
                        _avgList.add(FormSetting.formatDouble(avg.toString(), true, 2));
                        _avgListColor.add("");
                    }
                } else {
                    _avgList.add(" ");
                    _avgListColor.add("");
                }
            } else {
                // Numbers 0 to 199 read each item's raw content string; numbers above 199 add
                // nothing, so those columns get blank cells.
                MarsUdaDef itemUdaDef = null;
                BigDecimal sum = new BigDecimal(0);
                BigDecimal avg = new BigDecimal(0);

                BigDecimal sum4avg = new BigDecimal(0); //平均數的分子
                int count = 0; //平均數的分母 (參與平均的Item數)

                boolean showSum = false;
                boolean showAvg = false;

                if (refNo >= 0 && refNo <= 199) {
                    for (IssueReportDataItem dataItem : _issueReportDataItems) {
                        // Reassigned for every item, so formatting uses the definition from the
                        // last item.
                        itemUdaDef = dataItem.getUDADefByAttr(showAttribute);
                        if (ops.contains(_sumCode)) {
                            _hasShowSum = true;
                            String udaValueStr = dataItem.getUDAContentByAttr(showAttribute); //UDA值
                            // Thousands separators are removed and blank content counts as zero,
                            // e.g. "1,250" becomes 1250 and "" becomes 0; any other non-numeric
                            // text makes the BigDecimal constructor throw.
                            udaValueStr = udaValueStr.replaceAll(",", "");
                            if (udaValueStr.trim().length() == 0) {
                                udaValueStr = "0";
                            }
                            _cat.info("attribute: {}, value: {}", showAttribute, udaValueStr);
                            BigDecimal udaValue = new BigDecimal(udaValueStr);
                            sum = sum.add(udaValue);
                            showSum = true;
                        }
                        if (ops.contains(_avgCode)) {
                            _hasShowAvg = true;
                            String udaValueStr = dataItem.getUDAContentByAttr(showAttribute); //UDA值
                            udaValueStr = udaValueStr.replaceAll(",", "");
                            if (udaValueStr.trim().length() == 0) {
                                udaValueStr = "0";
                            }
                            _cat.info("attribute: {}, value: {}", showAttribute, udaValueStr);
                            BigDecimal udaValue = new BigDecimal(udaValueStr);
                            sum4avg = sum4avg.add(udaValue);
                            // Unlike the negative-number path, a blank value here still adds one
                            // to the average's count.
                            count++;
                            showAvg = true;
                        }
                    }
                }

                if (showSum) {
                    _cat.info("sum=" + sum.toString());
                    // Negativity is tested on the double form of the total, while the displayed
                    // text comes from the exact BigDecimal.
                    if ((itemUdaDef != null) && itemUdaDef.isFloatNegative(String.valueOf(sum.doubleValue()))) {
                        _sumListColor.add(i < _showAttrColors.size() ? _showAttrColors.get(i) : "");
                    } else {
                        _sumListColor.add("");
                    }
                    if (itemUdaDef != null) {
                        _sumList.add(itemUdaDef.formatUda(sum.toString()));
                    } else {
                        _sumList.add(FormSetting.formatDouble(sum.toString(), true, 2));
                    }
                } else {
                    _sumList.add(" ");
                    _sumListColor.add("");
                    // For a multi-level select column, judged from the first item's definition,
                    // the column spans one cell per depth level, so depth count minus one empty
                    // cells are added to keep later columns aligned; e.g. three levels add two
                    // cells.
                    int c = 0;
                    if((i > 0) && !_issueReportDataItems.isEmpty()
                        && (_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)) != null)
                        && (_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)).getType() == 17)){ //若欄位為多層級選單
                        UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
                        c = MultiLayerSelect.getDepthList(_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)).getUdaAttr4()).size() - 1; //計算多的cell數量
                    }
                    for (int j=0; j<c; j++){ //補齊多的cell
                        _sumList.add("");
                        _sumListColor.add("");
                    }
                }

                if (showAvg) {
                    // count is at least one here, because showAvg is only set in the same step
                    // that increments it.
                    avg = sum4avg.divide(new BigDecimal(count), 5, RoundingMode.HALF_UP);
                    _cat.info("avg=" + avg.toString());
                    if ((itemUdaDef != null) && itemUdaDef.isFloatNegative(String.valueOf(avg.doubleValue()))) {
                        _avgListColor.add(i < _showAttrColors.size() ? _showAttrColors.get(i) : "");
                    } else {
                        _avgListColor.add("");
                    }
                    if (itemUdaDef != null) {
                        _avgList.add(itemUdaDef.formatUda(avg.toString()));
                    } else {
                        _avgList.add(FormSetting.formatDouble(avg.toString(), true, 2));
                    }
                } else {
                    _avgList.add(" ");
                    _avgListColor.add("");
                    // The same padding as in the sum row, so both footer rows keep the same width.
                    int c = 0;
                    if((i > 0) && !_issueReportDataItems.isEmpty()
                        && (_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)) != null)
                        && (_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)).getType() == 17)){ //若欄位為多層級選單
                        UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
                        c = MultiLayerSelect.getDepthList(_issueReportDataItems.get(0).getUDADefByAttr(_showAttrs.get(i)).getUdaAttr4()).size() - 1; //計算多的cell數量
                    }
                    for (int j=0; j<c; j++){ //補齊多的cell
                        _avgList.add("");
                        _avgListColor.add("");
                    }
                }
            }
        }
    }

    public boolean hasShowSum() {
        return _hasShowSum;
    }

    public boolean hasShowAvg() {
        return _hasShowAvg;
    }

    public List<String> getSumList() {
        return _sumList;
    }

    public List<String> getAvgList() {
        return _avgList;
    }

    public List<String> getSumListColor() {
        return _sumListColor;
    }

    public List<String> getAvgListColor() {
        return _avgListColor;
    }

    /**
     * Returns null rather than throwing for an index past the end; a negative index still throws.
     */
    public IssueReportDataItem getItem(int itemIndex) {
        if (itemIndex < _issueReportDataItems.size()) {
            return _issueReportDataItems.get(itemIndex);
        }
        return null;
    }

    public int getTotalItemNum() {
        return _issueReportDataItems.size();
    }

    /**
     * Adds up each item's issue count; an empty group gives "0".
     */
    public String getTotalIssueNumStr() {
        int totalIssueNum = 0;
        for (IssueReportDataItem item : _issueReportDataItems) {
            totalIssueNum += item.getIssueNum();
        }
        return Integer.toString(totalIssueNum);
    }

    /**
     * Returns null when no item shows actions, even though action counts are still added up.
     */
    public String getTotalActionNumStr() {
        boolean isShowAction = false;
        int totalActionNum = 0;
        for (IssueReportDataItem item : _issueReportDataItems) {
            if (item.isShowAction()) {
                isShowAction = true;
            }
            totalActionNum += item.getActionNum();
        }
        if (isShowAction) {
            return Integer.toString(totalActionNum);
        }
        return null;
    }

    public int getColumnNum() {
        return _columnTitleList.size();
    }

    public int getColumnXlsNum() {
        return _columnXlsTitleList.size();
    }

    /**
     * Titles past the end of the list give null; the XLS titles below follow the same rule and may
     * differ in number from the screen titles.
     */
    public String getColumnTitle(int index) {
        if (index < _columnTitleList.size()) {
            return _columnTitleList.get(index);
        }
        return null;
    }

    public String getColumnXlsTitle(int index) {
        return index < _columnXlsTitleList.size() ? _columnXlsTitleList.get(index) : null;
    }

    public String getGroupTitle() {
        return _groupTitle;
    }

    /**
     * True when any item has a group name; an empty group gives false.
     */
    public boolean hasIssueGroupName() {
        return _issueReportDataItems.stream().anyMatch(IssueReportDataItem::isIssueHasGroupName);
    }

    public boolean hasRelativeIssueGroupName() {
        return _issueReportDataItems.stream().anyMatch(IssueReportDataItem::isRelativeIssueHasGroupName);
    }

}
