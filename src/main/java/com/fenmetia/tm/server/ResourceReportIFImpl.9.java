package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service that builds resource report form settings, query and format strings,
 * chart data and resource category or skill level lists.
 */
@Service
public class ResourceReportIFImpl implements ResourceReportIF {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private ResourceIF resourceIF;

    /**
     * 从ResourceReport对象里填充FormSetting参数
     */
    @Override
    public void populateHumanResourceReportFormSetting(ResourceReport report, FormSetting fs) {

        // populate query string
        String queryStr = report.getQuery();
        List<String> queryList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : queryList) {
            // Only the text between the first and second colon becomes the value. An empty token,
            // or one starting with ":", gives an empty key and is skipped below.
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }

            if (key.equals("1011")) {
                fs.putCommaSeparatedStrings("query_scope", value);

            } else if (key.equals("1003")) {
                // "ps" is mapped to "pw" before it is stored. It is also mapped before the "ud"
                // check, so the stored range_type never holds "ps".
                if (value.equals("ps")) {
                    value = "pw";
                }
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    // A "ud" range carries two more colon-separated fields, begin and end. If
                    // either is missing this throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric field throws NumberFormatException.
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }

            }
        }

        //populate format string
        String formatStr = report.getFormat();
        List<String> formats = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formats) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }

            // String.valueOf(1005) is "1005", so this matches the same literal text the query loop
            // compares.
            if (key.equals(String.valueOf(1005))) {
                if (value.equals("money")) {
                    value = "cost";
                }
                // The value "time,money" keeps its comma because tokens split only on ";" and ":".
                if (value.equals("time,money")) {
                    value = "both";
                }
                fs.putString("spend_type", value);

            } else if (key.equals(String.valueOf(1008))) {
                fs.putCommaSeparatedStrings("textUserName", value);

            } else if (key.equals(String.valueOf(1004))) {
                fs.put("display_item", value);

            } else if (key.equals(String.valueOf(1020)) || key.equals(String.valueOf(1007))) {
                fs.put("choose_type", value);

            } else if (key.equals(String.valueOf(1021))) {
                fs.put("time_unit_type", value);

            }
        }


    }

    /**
     * This only restores query scope, range type with its dates, and user names. All other format
     * keys are ignored.
     */
    @Override
    public void populateHumanResourceWorkSummaryReportFormSetting(ResourceReport report, FormSetting fs) {

        // populate query string
        String queryStr = report.getQuery();
        List<String> queryList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : queryList) {
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.isEmpty()) {
                continue;
            }
            if (key.equals("1011")) {
                fs.putCommaSeparatedStrings("query_scope", value);
            } else if (key.equals("1003")) {
                if (value.equals("ps")) {
                    value = "pw";
                }
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }

            }
        }

        //populate format string
        String formatStr = report.getFormat();
        List<String> formats = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formats) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.isEmpty()) {
                continue;
            }
            if (key.equals(String.valueOf(1008))) {
                fs.putCommaSeparatedStrings("textUserName", value);
            }
        }


    }


    /**
     * Builds the query string that populateOrgResReportFormSetting parses back.
     */
    @Override
    public String getQueryFromOrgResReport(FormSetting fs) {

        String orgSelect = fs.getValue("org_select");
        String resTypeSelect = fs.getValue("resType_select");
        String rangeType = fs.getValue("range_type");
        String beginDate = "";
        String endDate = "";
        boolean dateUserDefined = false;
        if (rangeType.equals("ud")) {
            dateUserDefined = true;
            // User-defined dates are stored as yyyymmdd. The populate methods turn them back into
            // dates with Integer.parseInt.
            beginDate = new CtuDate(fs.getValue("created_at_0")).toYYYYMMDD();
            endDate = new CtuDate(fs.getValue("created_at_1")).toYYYYMMDD();
        }
        // This writes "1014:orgs;1015:types;1003:range", plus ":begin:end" for "ud".
        // populateOrgResReportFormSetting reads this layout back, so the two must change together.
        String query = "1014:" + orgSelect
                + ";1015:" + resTypeSelect
                + ";1003:" + rangeType
                + (dateUserDefined ? ":" + beginDate + ":" + endDate : "");
        return query;
    }

    /**
     * Builds the format string with ";" after every entry. The trailing empty token is skipped
     * when it is parsed back.
     */
    @Override
    public String getFormatFromOrgResReport(FormSetting fs) {

        String conditionType = fs.getValue("condition_type");
        String contentType = fs.getValue("content_type");
        String unitType = fs.getValue("unit_type");
        String timeType = fs.getValue("time_type");
        String chooseType = fs.getValue("choose_type");
        String timeUnit = fs.getValue("time_unit"); // season, month, week, day

        StringBuilder format = new StringBuilder();
        format.append("1016:" + conditionType + ";");
        format.append("1017:" + contentType + ";");
        format.append("1018:" + unitType + ";");
        // Empty time type and time unit are left out. When the format is read back, their form
        // fields are then left as they were, not cleared.
        if (!timeType.equals("")) {
            format.append("1006:" + timeType + ";");
        }
        format.append("1020:" + chooseType + ";");
        if (!timeUnit.equals("")) {
            format.append("1021:" + timeUnit + ";");
        }
        // This entry uses the literal name as its key instead of a numeric code.
        // populateOrgResReportFormSetting matches the same literal.
        if (!fs.getValue("canShowTimeIntervalChart").equals("")) {
            format.append("canShowTimeIntervalChart" + ":" + fs.getValue("canShowTimeIntervalChart") + ";");
        }
        return format.toString();
    }

    @Override
    public void populateOrgResReportFormSetting(ResourceReport report, FormSetting fs) {

        String queryStr = report.getQuery();
        List<String> querysList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : querysList) {
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }
            if (key.equals("1014")) {
                fs.putCommaSeparatedStrings("org_select", value);

            } else if (key.equals("1015")) {
                fs.putCommaSeparatedStrings("resType_select", value);


            } else if (key.equals("1003")) {
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }
            }
        }

        String formatStr = report.getFormat();
        List<String> formatsList = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formatsList) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }
            if (key.equals("1016")) {
                fs.putString("condition_type", value);

            } else if (key.equals("1017")) {
                fs.putString("content_type", value);

            } else if (key.equals("1018")) {
                fs.putString("unit_type", value);

            } else if (key.equals("1006")) {
                fs.putString("time_type", value);

            } else if (key.equals("1020")) {
                fs.putString("choose_type", value);

            } else if (key.equals("1021")) {
                fs.putString("time_unit", value);
            } else if (key.equals("canShowTimeIntervalChart")) {
                fs.put("canShowTimeIntervalChart", value);
            }

        }
    }

    @Override
    public void prepareOrgResReportOrgList(int companyKey, User user, FormSetting fs, List<Integer> orgToCheckList) throws ServerException {
        // This appends to the caller's list and skips keys already present, so the list keeps no
        // duplicates.
        List<Integer> orgKeyList = fs.getIntegers("org_select");
        for (int key : orgKeyList) {
            if (!orgToCheckList.contains(key)) {
                orgToCheckList.add(key);
            }
        }
    }

    /**
     * Expands the selected categories and skill levels into keys to check. Both lists are filled
     * in place.
     */
    @Override
    public void prepareOrgResReportRcSlList(int companyKey, FormSetting fs, List<Integer> rcToCheckList, List<Integer> slToCheckList) throws ServerException {


        String resTypeKeyStr = fs.getValue("resType_select"); // format:  "resCategory%-2,skillLevel%924"
        List resTypeKeyList = CtuUtil.makeTokens(resTypeKeyStr, ",");
        TreeRoot hrbsTree = resourceIF.getHRBSTree(companyKey);

        for (Object keyObj : resTypeKeyList) {
            String keyStr = (String) keyObj;
            // Each token must look like "type%key". A token without "%" throws
            // ArrayIndexOutOfBoundsException, and a non-numeric key throws NumberFormatException.
            String objType = keyStr.split("%")[0];
            int objKey = Integer.parseInt(keyStr.split("%")[1]);

            if (objType.equals("resCategory")) {
                // 传入的为rc,　先将rc自身加入list, 然后获取所有子节点中的rc和sl放入list
                TreeNode rcNode = hrbsTree.getTreeNode(objKey);
                ResourceCategory rc = (ResourceCategory) rcNode.getValue();

                // A category that holds resources is listed itself. Otherwise its skill levels are
                // listed instead, each at most once.
                if (rc.getRcBase().containsResource() && !rcToCheckList.contains(objKey)) {
                    rcToCheckList.add(objKey);

                } else { // 加入rc的sl
                    if (rc.getRcBase().containsSL()) {
                        List slList = rc.getSkillLevels();
                        // When there is no skill level list, the category is added without a
                        // duplicate check. The continue also skips its child nodes.
                        if (slList == null) { //if not sl exist, add this rc
                            rcToCheckList.add(objKey);
                            continue;
                        }
                        for (Object slObj : slList) {
                            SkillLevel sl = (SkillLevel) slObj;
                            if (!slToCheckList.contains(sl.getSLObjKey())) {
                                slToCheckList.add(sl.getSLObjKey());
                            }
                        }
                    }
                }

                // Child nodes are walked only for categories that can contain categories.
                if (!rc.getRcBase().containsRC()) {
                    continue;
                }

                List childNodeList = hrbsTree.getAllChildren(objKey);
                // With no child nodes, the category itself is added, again without a duplicate
                // check.
                if (childNodeList.size() == 0) {
                    rcToCheckList.add(objKey);
                    continue;
                }

                for (Object obj : childNodeList) {
                    TreeNode node = (TreeNode) obj;
                    ResourceCategory child = (ResourceCategory) node.getValue();
                    // Children follow the same rule as the selected node: list the category if it
                    // holds resources, else list its skill levels. A null skill level list is
                    // skipped here, not added.
                    if (child.getRcBase().containsResource() && !rcToCheckList.contains(node.getNodeKey())) {
                        rcToCheckList.add(node.getNodeKey());

                    } else if (child.getRcBase().containsSL()) {
                        // 将树rc的sl放入list
                        List slList = child.getSkillLevels();
                        if (slList != null) {
                            for (Object slObj : slList) {
                                SkillLevel sl = (SkillLevel) slObj;
                                if (!slToCheckList.contains(sl.getSLObjKey())) {
                                    slToCheckList.add(sl.getSLObjKey());
                                }
                            }
                        }

                    }
                }


            } else if (objType.equals("skillLevel")) {
                if (!slToCheckList.contains(objKey)) {
                    slToCheckList.add(objKey);
                }

            } else {
                // Unknown types are logged and skipped. Parsing goes on with the next token.
                log.warn("resTypeKeyList parse keys error: \"" + keyStr + "\", skipping this data");
            }
        }

    }

    /**
     * Each bean gives one point per selected series, so with both flags set there are two points
     * per bean. Point order follows the HashMap's iteration order.
     */
    @Override
    public List getDataForOrgResReportChartTypeOne(HashMap<String, RmReportOrgResTypeBean> dataBeanMap, boolean isReserve, boolean isActual, boolean isCost, CtuResourceBundle rb) {
        List dataList = new LinkedList();

        for (RmReportOrgResTypeBean bean : dataBeanMap.values()) {
            String orgName = bean.getOrgName();
            String rcName = bean.getRcName();
            String slName = bean.getSlName();
            // The category joins org, category and skill level names with spaces. Beans with equal
            // names share one chart group.
            String category = orgName + " " + rcName + " " + slName; // 分组名称

            if (isReserve) {
                HashMap map = new HashMap();
                map.put("category", category);
                map.put("series", rb.getString("wm.label.multi_proj_report_book")); // 数据类别
                double value = bean.getTotalReserveManPowerTime();
                if (isCost) {
                    value = bean.getTotalReserveManPowerCost();
                }
                // The value is rounded half-up to one decimal place, for example 7.25 gives 7.3
                // and 12.34 gives 12.3.
                BigDecimal bd = new BigDecimal(value);
                map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
                dataList.add(map);
            }

            if (isActual) {
                HashMap map = new HashMap();
                map.put("category", category);
                map.put("series", rb.getString("wm.label.multi_proj_report_actual")); // 数据类别
                double value = bean.getTotalActualManpowerTime();
                if (isCost) {
                    value = bean.getTotalActualManpowerCost();
                }
                BigDecimal bd = new BigDecimal(value);
                map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
                dataList.add(map);
            }
        }
        return dataList;
    }

    /**
     * Builds one booked point and one actual point per time interval, labelled by the interval's
     * start date.
     */
    @Override
    public List getDataForOrgResReportChartTypeTwo(Company company, FormSetting fs, CtuDate reportBeginDate, CtuDate reportEndDate, Map<Integer, WorkMonthCalculator> projKeyToCalculator, List<ResourceUsage> planResUsageList, List<TimeReport> timeReportsList, boolean isCost, CtuResourceBundle rb) {
        List dataList = new LinkedList();
        String timeType = fs.getValue("time_type");
        String timeUnitType = fs.getValue("time_unit");
        CtuDate startDate = null;
        float reserveTotal = 0;
        int workDaysInMonths; // 项目所在月份含有的工作天数
        int bookDate = 0;
        int workHoursPerDay;

        // The interval list is flat: each boundary pair sits at index i and i + 1, and the pair is
        // the half-open range [start, end). Both loops below step by two, so the list must have an
        // even length.
        List timeUnitsList = computeTimeIntervals(reportBeginDate, reportEndDate, timeUnitType);
        // timeUnitsList holds pairs of [start, end) dates
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            int startFrom = (int) timeUnitsList.get(i);
            int endAt = (int) timeUnitsList.get(i + 1);

            reserveTotal = 0;
            for (ResourceUsage resUsage : planResUsageList) {
                bookDate = resUsage.getBookedOn();
                // Because the range is half-open, a booking dated exactly on a boundary counts
                // only in the later interval.
                if (bookDate >= startFrom && bookDate < endAt) {
                    // Every booking inside the interval needs a calculator for its project. The
                    // day count is read even in cost or hour mode.
                    WorkMonthCalculator calculator = projKeyToCalculator.get(resUsage.getProjObjKey());
                    workDaysInMonths = calculator.getDaysInMonth(bookDate);
                    if (isCost) {
                        reserveTotal += resUsage.getRtCost() + resUsage.getOtCost();
                    } else {
                        if (timeType.equals("hour")) {
                            reserveTotal += resUsage.getRt() + resUsage.getOt();
                        } else if (timeType.equals("day")) {
                            reserveTotal += resUsage.getRtInDays() + resUsage.getOtInDays();
                        } else if (timeType.equals("month")) {
                            // Month figures divide booked days by the working days of the
                            // booking's month in its project calendar.
                            reserveTotal += (resUsage.getRtInDays() / workDaysInMonths) + (resUsage.getOtInDays() / workDaysInMonths);
                        }
                    }
                }
            }

            startDate = new CtuDate(startFrom);
            String category = "";
            // An unknown time unit leaves the category empty. The point is still added.
            if (timeUnitType.equals("day")) {
                category = startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("week")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " W" + startDate.getWeek() + " " + startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("month")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getMonth() + rb.getString("wm.label.month");
            } else if (timeUnitType.equals("season")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getQuarter() + rb.getString("wm.label.season");
            }

            HashMap map = new HashMap();
            map.put("category", category);
            map.put("series", rb.getString("wm.label.multi_proj_report_book")); // 数据类别
            BigDecimal bd = new BigDecimal(reserveTotal);
            map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
            dataList.add(map);

        }

        // The actual series is built in a second pass. The returned list holds every booked point
        // first, then every actual point, one per interval in each case.
        float actualTotal = 0;
        int reportDate;
        int workHoursPerMonth;
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            int startFrom = (int) timeUnitsList.get(i);
            int endAt = (int) timeUnitsList.get(i + 1);

            actualTotal = 0;
            for (TimeReport report : timeReportsList) {
                // The calculator is looked up for every report, including reports outside the
                // interval. So each report's project key must be in projKeyToCalculator, or this
                // throws.
                workHoursPerDay = company.getWorkhoursPerDay();
                WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
                // Hours per month is the company's daily hours times the working days in the
                // report day's month. The day and month modes divide by these.
                workHoursPerMonth = workHoursPerDay * calculator.getDaysInMonth(report.getReportDay());

                reportDate = report.getReportDay();
                if (reportDate >= startFrom && reportDate < endAt) {
                    if (isCost) {
                        actualTotal += report.getRtCost() + report.getOtCost();
                    } else {
                        if (timeType.equals("hour")) {
                            actualTotal += (report.getRt() + report.getOt());
                        } else if (timeType.equals("day")) {
                            actualTotal += (report.getRt() / workHoursPerDay) + (report.getOt() / workHoursPerDay);
                        } else if (timeType.equals("month")) {
                            actualTotal += (report.getRt() / workHoursPerMonth) + (report.getOt() / workHoursPerMonth);
                        }
                    }
                }
            }
            startDate = new CtuDate(startFrom);
            String category = "";
            if (timeUnitType.equals("day")) {
                category = startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("week")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " W" + startDate.getWeek() + " " + startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("month")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getMonth() + rb.getString("wm.label.month");
            } else if (timeUnitType.equals("season")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getQuarter() + rb.getString("wm.label.season");
            }

            HashMap map = new HashMap();
            map.put("category", category);
            map.put("series", rb.getString("wm.label.multi_proj_report_actual")); // 数据类别
            BigDecimal bd = new BigDecimal(actualTotal);
            map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
            dataList.add(map);

        }

        return dataList;
    }

}
