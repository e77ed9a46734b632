/*
 * Backs saved resource and project reports: it loads, checks ownership of, deletes and saves
 * report records through the resource DAO, and converts between a report's stored query and format
 * strings and the form settings that edit them. Query and format are semicolon-separated entries
 * of colon-separated tokens whose first token is a numeric code; the getFormat methods write such
 * strings from form values and the populate methods read them back into form fields. Time reports
 * are loaded without costs and then priced from a per-user cost map built once per call. Chart
 * helpers turn booked resource usage and actual time reports into series rows and save a bar chart
 * as a spreadsheet in the company's chart directory.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjCost;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service; both collaborators are field-injected, so the methods below assume the container
 * has set them before any call.
 */
@Service
public class ResourceReportIFImpl implements ResourceReportIF {

    /**
     * Used only for info and warning messages when a report is missing, a stored date cannot be
     * read or a chart save fails.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of all report, usage, time-report and user-cost rows read or written here.
     */
    @Autowired
    private ResourceDaoIF resourceDao;

    /**
     * Consulted only to find the directory where charts are saved.
     */
    @Autowired
    private CompanyIF companyIF;

    /**
     * Builds the stored format string for the project-tasks statistics form as three code:value
     * entries joined by semicolons, e.g. display_item "a,b" gives "1004:a,b;1013:...;1022:...".
     * Values are concatenated as returned, so a null value becomes the text null, and a value
     * containing ';' or ':' splits into extra tokens when
     * populateProjTasksStatisticsReportFormSetting reads it back.
     */
    @Override
    public String getFormatFromProjTasksStatisticsReportFs(FormSetting styleFs) {
        String format = "";
        format = "1004:"
                + styleFs.getValue("display_item") + ";"
                + "1013:"
                + styleFs.getValue("textProjName") + ";"
                + "1022:"
                + styleFs.getValue("report_format");
        return format;
    }

    /**
     * Same encoding with the schedule-statistics fields; code 1025 is written last, but the
     * populate loop matches codes wherever they appear, so entry order does not matter when
     * reading back.
     */
    @Override
    public String getFormatFromProjScheduleStatisticsReportFs(FormSetting styleFs) {
        String format = "";
        format = "1004:"
                + styleFs.getValue("display_item") + ";"
                + "1013:"
                + styleFs.getValue("textProjName") + ";"
                + "1022:"
                + styleFs.getValue("report_format") + ";"
                + "1023:"
                + styleFs.getValue("sort_item") + ";"
                + "1024:"
                + styleFs.getValue("setPlanEstDuration") + ";"
                + "1026:"
                + styleFs.getValue("order") + ";"
                + "1027:"
                + styleFs.getValue("group_sort_item") + ";"
                + "1028:"
                + styleFs.getValue("group_order") + ";"
                + "1025:"
                + styleFs.getValue("setActuEstDuration");
        return format;
    }

    /**
     * Pass-through listing a company's reports filtered by user, project and report set, with no
     * ownership check.
     */
    @Override
    public List<ResourceReport> getResourceReports(Company company,
            int userKey, int projObjKey, int reportSet) {
        return resourceDao.loadProjResourceReports(company.getCompanyKey(),
                userKey, projObjKey, reportSet);
    }

    /**
     * Loads with checkAuthority true, so a report owned by another user raises
     * AccessViolationServerException before anything is deleted; a missing report is only logged.
     * projObjKey is not used.
     */
    @Override
    @Transactional
    public void deleteTaskReport(Company company, User user, int projObjKey, int reportKey)
            throws ServerException {
        ResourceReport report = getResourceReport(company, reportKey, user.getUserKey(), true);
        if (report != null) {
            // A report whose book key is 0 is left in place; only a non-zero book key leads to the
            // DAO delete.
            if (report.getBookKey() != 0) {
                resourceDao.deleteProjResourceReport(report);
            }
        } else {
            log.info("------Cannot find the resource report, please reset search filter!");
        }
    }

    /**
     * Returns null both when the DAO returns null and when it throws
     * EmptyResultDataAccessException, so callers need only a null check. The ownership check runs
     * only when checkAuthority is true and a report was found.
     */
    @Override
    public ResourceReport getResourceReport(Company company, int reportKey, int userKey,
            boolean checkAuthority) throws ServerException {
        try {
            Optional<ResourceReport> report = Optional.ofNullable(resourceDao.loadProjResourceReport(company.getCompanyKey(), reportKey));
            // Ownership compares the report's user key with the caller's; a mismatch throws, and
            // that exception leaves the method because only EmptyResultDataAccessException is
            // caught.
            if (report.isPresent() && checkAuthority && report.get().getUserKey() != userKey) {
                throw new AccessViolationServerException("User "
                        + userKey + " dose not authorized to access ResourceReport " + reportKey);
            }
            return report.orElse(null);
        } catch (org.springframework.dao.EmptyResultDataAccessException e) {
            return null;
        }
    }

    @Override
    public List<ResourceUsage> findResourceUsages(int companyKey, Literal extraWhere) {
        // extraWhere is forwarded unchanged to the DAO.
        return resourceDao.findResourceUsages(companyKey, extraWhere);
    }

    /**
     * Raw time reports come back without costs; when the list is non-empty their costs are reset
     * in place, and the DAO's own list object is returned.
     */
    @Override
    public List<TimeReport> findTimeReports(int companyKey, Literal extraWhere) {
        List result = resourceDao.findTimeReports(companyKey, extraWhere);
        // Skipping the empty case avoids loading the company's whole cost table for nothing.
        if (!result.isEmpty()) {
            computeTimeReports(companyKey, result);
        }
        return result;
    }

    /**
     * For each report looks up two cost rows: the user's general row stored with project key 0 and
     * the row for the report's own project. Example: company 5, user 12, project 40 gives keys
     * "5#12#0" and "5#12#40". Either may be absent, in which case resetCost receives null for it.
     */
    private void computeTimeReports(int companyKey, List<TimeReport> rawTimeReports) {
        Map<String, UserProjCost> userCosts = getUserCostMap(companyKey);
        for (TimeReport timeReport : rawTimeReports) {
            // This key only matches cost rows whose project key is 0, which is how the general,
            // non-project cost is told apart.
            String nonProjCostkey = timeReport.getCompanyKey() + "#"
                    + timeReport.getUserKey() + "#"
                    + 0;
            String projCostkey = timeReport.getCompanyKey() + "#"
                    + timeReport.getUserKey() + "#"
                    + timeReport.getProjObjKey();
            UserProjCost nonProjCost = userCosts.get(nonProjCostkey);
            UserProjCost projCost = userCosts.get(projCostkey);
            timeReport.resetCost(nonProjCost, projCost);
        }
    }

    /**
     * Indexes every cost row of the company by companyKey#userKey#projObjKey, the same text form
     * computeTimeReports builds; if two rows share a key, the later one in DAO order replaces the
     * earlier.
     */
    private HashMap<String, UserProjCost> getUserCostMap(int companyKey) {
        List<UserProjCost> userCosts = new ArrayList<UserProjCost>();
        userCosts.addAll(resourceDao.loadUserCosts(companyKey));
        HashMap<String, UserProjCost> userCostMap = new HashMap<String, UserProjCost>();
        for (UserProjCost userCost : userCosts) {
            StringBuilder key = new StringBuilder();
            key.append(userCost.getCompanyKey()).append("#");
            key.append(userCost.getUserKey()).append("#");
            key.append(userCost.getProjObjKey());
            userCostMap.put(key.toString(), userCost);
        }
        return userCostMap;
    }

    /**
     * Fills the across-project form from a saved report. Query codes read are 1001 and 1003;
     * format codes read are 1004, 1005, 1006, 1007 and 1013. Entries with fewer than two tokens
     * and unknown codes are skipped, while a first token that is not a number makes
     * Integer.parseInt throw out of the method.
     */
    @Override
    public void populateAcrossProjSourceReportFormSetting(ResourceReport report,
            FormSetting fs) {
        String query = report.getQuery();
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1001) {
                    String queryScope = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("query_scope", queryScope);
                } else if (key == 1003) {
                    String rangeType = keyValueList.get(1);
                    fs.putString("range_type", rangeType);
                    // Only the user-defined range "ud" carries dates, as tokens 2 and 3, e.g.
                    // "1003:ud:B:E"; each is an integer date key turned into CtuDate text. If the
                    // begin value fails, neither field is set; if only the end fails, created_at_0
                    // is already set. Either failure is only logged.
                    if (rangeType.equals("ud")) {
                        String beginDateStr = keyValueList.get(2);
                        String endDateStr = keyValueList.get(3);
                        try {
                            fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDateStr)).toString());
                            fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDateStr)).toString());
                        } catch (Exception ex) {
                            log.warn("~accident~ :" + ex.fillInStackTrace());
                        }
                    }
                }
            }
        }
        // The format string is parsed after the query with the same split on ';' and ':' and the
        // same skip rules.
        String format = report.getFormat();
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));
                if (key == 1004) {
                    String displeyItem = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("display_item", displeyItem);
                } else if (key == 1005) {
                    String spendType = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("spend_type", spendType);
                } else if (key == 1006) {
                    String timeType = keyValueList.get(1);
                    fs.putString("time_type", timeType);
                } else if (key == 1007) {
                    String show_what = keyValueList.get(1);
                    fs.putString("choose_type", show_what);
                } else if (key == 1013) {
                    String projNames = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("textProjName", projNames);
                }
            }
        }
    }

    /**
     * Restores the project-tasks statistics form, reading only query code 1001 and format codes
     * 1004, 1013 and 1022 through 1028, each stored as comma-separated values; this is the reverse
     * of the two getFormat methods. Short entries and unknown codes are skipped as in the
     * across-project variant.
     */
    @Override
    public void populateProjTasksStatisticsReportFormSetting(ResourceReport report,
            FormSetting fs) {
        String query = report.getQuery();
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1001) {
                    String queryScope = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("query_scope", queryScope);
                }
            }
        }
        String format = report.getFormat();
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));
                if (key == 1004) {
                    String displeyItem = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("display_item", displeyItem);
                } else if (key == 1013) {
                    String projNames = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("textProjName", projNames);
                } else if (key == 1022) {
                    String reportFormat = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("report_format", reportFormat);
                } else if (key == 1023) {
                    String sort_item = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("sort_item", sort_item);
                } else if (key == 1024) {
                    String setPlanEstDuration = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("setPlanEstDuration", setPlanEstDuration);
                } else if (key == 1025) {
                    String setActuEstDuration = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("setActuEstDuration", setActuEstDuration);
                } else if (key == 1026) {
                    String order = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("order", order);
                } else if (key == 1027) {
                    String group_sort_item = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("group_sort_item", group_sort_item);
                } else if (key == 1028) {
                    String group_order = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("group_order", group_order);
                }
            }
        }
    }

    /**
     * Restores the resource-reserved form from query codes 1002, 1003 and 1008 and format codes
     * 1005, 1009 and 1010; other codes are ignored.
     */
    @Override
    public void populateProjResourceReservedReportFormSetting(ResourceReport report,
            FormSetting fs) {
        String query = report.getQuery();
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1002) {
                    String tkey = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("tkey", tkey);
                } else if (key == 1003) {
                    String rangeType = keyValueList.get(1);
                    fs.putString("range_type", rangeType);
                    if (rangeType.equals("ud")) {
                        String beginDateStr = keyValueList.get(2);
                        String endDateStr = keyValueList.get(3);
                        try {
                            fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDateStr)).toString());
                            fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDateStr)).toString());
                        } catch (NumberFormatException nfe) {
                            log.warn("~accident~ :" + nfe.fillInStackTrace());
                            log.info("~accident~ --keyValueList:" + keyValueList);
                        } catch (Exception ex) {
                            log.warn("~accident~ :" + ex.fillInStackTrace());
                            log.info("~accident~ --keyValueList:" + keyValueList);
                        }
                    }
                } else if (key == 1008) {
                    String memberList = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("member_list", memberList);
                }
            }
        }
        String format = report.getFormat();
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1005) {
                    String spendType = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("spend_type", spendType);
                } else if (key == 1009) {
                    String isShowDailyDetail = keyValueList.get(1);
                    fs.putString("is_show_daily_detail", isShowDailyDetail);
                } else if (key == 1010) {
                    String displayOrder = keyValueList.get(1);
                    fs.putString("display_task_order", displayOrder);
                    // Only the "tiers" order carries a third token, e.g. "1010:tiers:2" sets
                    // what_tier to "2"; other orders read just token 1.
                    if (displayOrder.equals("tiers")) {
                        String whatTier = keyValueList.get(2);
                        fs.putString("what_tier", whatTier);
                    }
                }
            }
        }
    }

    /**
     * Saves a report definition. With a non-null report it overwrites name, query, format,
     * modification stamp and recipients on that object; with null it builds a new report owned and
     * generated by the user, marked not repeating, and inserts it. The DAO insert is called only
     * in the new-report branch.
     */
    @Override
    @Transactional
    public void updateResourceReport(Company company, User user, int projObjKey, ResourceReport report,
            String reportName, String query, String format, int emailTime,
            int repeatType, String repeatModifier, String emailTo, String emailList)
            throws ServerException {
        if (report != null) {
            report.setName(reportName);
            report.setDateModiKey(CtuDate.getCurrentDateKey());
            report.setTimeModiKey(CtuDate.getCurrentTimeKey());
            report.setUserModiKey(user.getUserKey());
            report.setQuery(query);
            report.setFormat(format);
            // A non-positive email time or repeat type means keep the current value, so an
            // existing report's schedule changes only when a positive value is passed.
            if (emailTime > 0) {
                report.setEmailTime(emailTime);
            }
            if (repeatType > 0) {
                report.setRepeatType(repeatType);
                // repeatModifier is read only when repeatType is positive, and then must be
                // non-null; an empty modifier keeps the previous one.
                if (!repeatModifier.isEmpty()) {
                    report.setRepeatModifier(repeatModifier);
                }
            }
            // emailTo must be non-null. "me" sends to the user's own address and clears the other
            // list; any other value clears the personal address and uses emailList.
            if (emailTo.equals("me")) {
                report.setMeSendTo(user.getEmail());
                report.setOtherSendTo("");
            } else {
                report.setMeSendTo("");
                report.setOtherSendTo(emailList);
            }
        } else { //cannot find report, add new one
            // The new report gets false as its fourth constructor argument, and its frequency type
            // is set to not-repeat whatever repeatType is.
            report = new ResourceReport(company.getCompanyKey(), user.getUserKey(),
                    projObjKey, false, reportName, query, format);
            report.setGeneratorKey(user.getUserKey());
            report.setFrequencyType(ResourceReport.FREQ_TYPE_NOT_REPEAT);
            if (emailTime > 0) {
                report.setEmailTime(emailTime);
            }
            if (repeatType > 0) {
                report.setRepeatType(repeatType);
                if (!repeatModifier.isEmpty()) {
                    report.setRepeatModifier(repeatModifier);
                }
            }
            if (emailTo.equals("me")) {
                report.setMeSendTo(user.getEmail());
                report.setOtherSendTo("");
            } else {
                report.setMeSendTo("");
                report.setOtherSendTo(emailList);
            }
            resourceDao.insertProjResourceReport(report);
        }

    }

    /**
     * Builds a project-level, non-three-tier bar chart for the given date range and writes it as
     * an .xlsx file in the company chart directory. The file name depends only on isCost, chart_1
     * for time and chart_2 for cost, so every call for the same company and kind targets the same
     * path. Returns that path, or null when the save reports failure.
     */
    @Override
    public String saveProjResourceChart(Company company, CtuResourceBundle rb, List chartDataList,
                                        CtuDate reportBeginDate, CtuDate reportEndDate, boolean isCost, String unit, String reportName){

        final boolean isProject=true;
        final boolean isThreeTier=false;
        String filename="chart_1";
        if (isCost) filename="chart_2";
        String targetDir = companyIF.getCompanyChartDir(company);
        String filePath = null;
        // Begin and end dates are handed over in their YYYYMMDD form, together with the fixed
        // project and tier flags above.
        ResourceChart resourceChart = getProjectResourceBarChart(rb, chartDataList, reportBeginDate.getYYYYMMDD(), reportEndDate.getYYYYMMDD(), isCost, unit, reportName, isThreeTier, isProject);
        String newFilePath = targetDir + File.separator + filename + ".xlsx";
        File newFile = new File(newFilePath);
        if (!resourceChart.saveChartAsExcel(newFile)) {
            log.warn("Save chart file as excel failed!!");
            return null;
        }

        return  newFilePath;
    }

    /**
     * Produces bar-chart rows, each a map of series label, category and value. For a non-empty
     * user list it emits one booked row per user, then one actual row per user, both in sorted
     * user order. Cost mode sums regular plus overtime cost and ignores timeType; otherwise
     * timeType hour, day or month picks the unit, and any other value leaves every value at 0.
     */
    @Override
    public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(float workHoursPerDay, Map<Integer, WorkMonthCalculator> projKeyToCalculator, String timeType, List<ResourceUsage> resUsagesList, List<TimeReport> timeReportsList, List<UserBrief> userList, boolean isCost, CtuResourceBundle rb) { //day;hour;month
        List result = new LinkedList();
        // Sorts the caller's list in place by UserBrief's natural order; this fixes the category
        // order for both series.
        Collections.sort(userList);
        // With no users, one zero row with an empty category is returned per series, so the chart
        // still receives both series.
        if (userList.isEmpty()) {
            Map resMap = new HashMap();
            resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
            resMap.put("category", "");
            resMap.put("value", 0.0);
            result.add(resMap);
            Map actualMap = new HashMap();
            actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
            actualMap.put("category", "");
            actualMap.put("value", 0.0);
            result.add(actualMap);
            return result;
        }

        for (UserBrief ub : userList) {
            double resverationValue = 0;

            for (ResourceUsage usage : resUsagesList) {
                // Usages are matched to users by resource root key, while time reports below match
                // on user key; each user scans the full list.
                if (usage.getResRootKey() != ub.getUserKey()) {
                    continue;
                }
                if (isCost) {
                    resverationValue += (double) (usage.getRtCost() + usage.getOtCost());
                } else {
                    if (timeType.equals("hour")) {
                        resverationValue += (double) (usage.getRt() + usage.getOt());
                    } else if (timeType.equals("day")) {
                        resverationValue += (double) (usage.getRtInDays() + usage.getOtInDays());
                    } else if (timeType.equals("month")) {
                        // Month mode needs a calculator for every project key in the usages; a
                        // missing entry makes get return null and the next call throw. Booked days
                        // are divided by that month's work days for the booking date.
                        WorkMonthCalculator calculator = projKeyToCalculator.get(usage.getProjObjKey());
                        int workDaysInMonth = calculator.getDaysInMonth(usage.getBookedOn());
                        resverationValue += (double) ((usage.getRtInDays() + usage.getOtInDays())/workDaysInMonth);
                    }
                }
            }

            Map resMap = new HashMap();
            resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
            resMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
            // Rounds to one decimal, half up, from the exact binary value of the double, so 2.26
            // becomes 2.3 but 0.15, stored as slightly less, becomes 0.1.
            resMap.put("value", new BigDecimal(resverationValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
            result.add(resMap);
        }

        for (UserBrief ub : userList) {
            double actualValue = 0;
            for (TimeReport report : timeReportsList) {
                if (report.getUserKey() != ub.getUserKey()) {
                    continue;
                }
                if (isCost) {
                    actualValue += (double) (report.getRtCost() + report.getOtCost());
                } else {
                    if (timeType.equals("hour")) {
                        actualValue += (double) (report.getRt() + report.getOt());
                    } else if (timeType.equals("day")) {
                        // Actual hours become days by dividing by workHoursPerDay, e.g. 6 regular
                        // plus 2 overtime hours at 8 per day add 1.0 day.
                        actualValue += (double) ((report.getRt() + report.getOt())/workHoursPerDay);
                    } else if (timeType.equals("month")) {
                        // Month mode divides hours by hours per month, workHoursPerDay times the
                        // calculator's work days for the report day; e.g. 16 hours at 8 per day in
                        // a 20-day month add 0.1. The same calculator requirement as for usages
                        // applies.
                        WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
                        int workDaysInMonth = calculator.getDaysInMonth(report.getReportDay());
                        actualValue += (report.getRt() + report.getOt()) / (workHoursPerDay * workDaysInMonth);
                    }
                }
            }
            Map actualMap = new HashMap();
            actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
            actualMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
            actualMap.put("value", new BigDecimal(actualValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
            result.add(actualMap);
        }

        return result;
    }
}
