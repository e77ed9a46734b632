package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.server.excel.export.ExcelFactory;
import com.fenmetia.tm.server.report.HumanResourceUsageChart;
import com.fenmetia.tm.server.report.HumanResourceUsageReport;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;
import com.fenmetia.tm.server.report.ProjectWorkHourStatisticsReport;
import com.fenmetia.tm.server.report.ProjectWorkHourStatisticsReportBuilder;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Spring service that builds and mails scheduled resource reports. Each report kind fills a
 * WebMacro context, may attach a generated spreadsheet, and is sent as HTML mail.
 */
@Service
public class NotifierIFImpl implements NotifierIF {

    private static final Logger log = LoggerFactory.getLogger( NotifierIFImpl.class );

    private AppConstants _appConstants = AppConstants.getInstance();

    @Autowired
    private Application _app;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private DomainIF domainIF = null;

    @Autowired
    private CalendarIF calendarIF;

    @Autowired
    private LicenseIF licenseIF;

    private AppUtil _appUtil = AppUtil.getInstance();

    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private ResourceReportIF resourceReportIF;

    @Autowired
    private TaskIF taskIF;

    private WebMacro _wm = CtuWMUtil.createWm();

    /**
     * Renders the report chosen by report.getReportSet() and mails it to the resolved recipients,
     * with the owning user as sender. Throws ServerException when the report's user is unknown or
     * sending fails. Returns without mailing when the user can no longer work in the project (set
     * 4), when the recipient list is blank, when set 4 finds no reserved usage, and on the second
     * set 5 branch.
     */
    protected void emailResourceReport(Company company, ResourceReport report,
                                       Alarm alarm)  throws ServerException {

        // A fresh context is taken from the shared WebMacro instance on each call, so values from
        // one report do not leak into the next.
        Context cont = _wm.getContext();

        LicenseIF _licenseIF = licenseIF;

        LicenseKey _licenseKey =  _licenseIF.getLicenseKey( company );

        ResourceReportIF _resourceReportIF = resourceReportIF;

        HttpLanguage language = company.getHttpLanguage();

        // The user is the sender and the subject of the report. Without one nothing can be built,
        // so this fails hard instead of returning.
        User user = userIF.getUserByUserKey(company, report.getUserKey());
        if ( user == null ) {
            throw new ServerException( "invalid user " + report.getUserKey() );
        }

        int reportSet = report.getReportSet();
        Project proj = null;
        ProjectPath pp = null;
        // Only set 4 loads the project here. The worker check must happen before recipients are
        // resolved, and the set 4 branch below relies on proj and pp being non-null.
        if (reportSet == 4) {
            proj = projectIF.getProject(company, report.getProjObjKey());

            pp = new ProjectPath(company, user, proj);
            // if the person is no longer a worker, no need to send this report
            if(!pp.canWork()){
                log.info("user " + user.getUserKey() + " is no longer a worker in project "+ proj.getProjObjKey());
                 return;
            }
        }

        String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
        List ownerEmailsList = new LinkedList();
        // The project is null for every set except 4.
        String emailToList = computeEmailToList(company, proj, user,
                report.getEmailTo(), expandEmail, true, ownerEmailsList);
        // trim() makes a whitespace-only list count as empty, so no mail goes out with no real
        // recipient.
        if ( emailToList.trim().isEmpty() ) {
            log.info("email emailResourceReport in email notification: no mail sent! email List is empty.");
            return;
        }

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = company.getResourceBundle();
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);

        /*
         * Populate webmacro context
         */
        cont.put( "Application", _app );
        cont.put( "AppConstants", _appConstants );
        cont.put( "AppUtil",      _appUtil );
        cont.put( "WMHelper",     wmHelper );
        cont.put( "HTTP",  http );
        cont.put( "HTTPS",  https );
        /** for wm extension **/
        TMWMUtil.setCHTTP(cont, https);
        cont.put( "LicenseKey",   _licenseKey );

        cont.put( "Alarm", alarm );
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);

        /** wm extension **/
        TMWMUtil.setCompany( cont, company );
        TMWMUtil.setLanguage(cont, language);

        // These four locals are filled by whichever branch runs. notNeedWm set to true means the
        // chart file alone is the content and no template is rendered.
        String wmName = "";
        boolean hasAttachment = false;
        Vector attachmentVector = new Vector();
        boolean notNeedWm = false;

        FormSetting fs = new FormSetting();

        // Dispatch on reportSet. Any value not matched below leaves wmName empty, so the template
        // name becomes ".wm".
        if(reportSet == 0){
            prepareTasksStatisticsReportEmailContent(cont, fs, company, report);
            wmName = "show_proj_tasks_statistics_report";

        }else if(reportSet == 5){
            prepareScheduleStatisticsReportEmailContent(cont, fs, company, report);
            wmName = "show_proj_schedule_statistics_report";

        }else if(reportSet == 1){//cross project report

            _resourceReportIF.populateAcrossProjSourceReportFormSetting(report, fs);
            fs.putString("report_key", "" + report.getReportKey());

            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);
            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            // query_scope is a comma-separated list of project keys. Each token is parsed as an
            // int below, so a non-numeric token throws NumberFormatException.
            String projKeysStr = fs.getValue("query_scope");
            List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
            List allEstResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);
            List allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);

            List allTimeReportList = _resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList
                    , fs, reportBeginDate, reportEndDate);

            List projBasesList = new ArrayList();
            for(String projObjKey : (List<String>)projKeyList){
                ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKey));
                projBasesList.add(pb);
            }

            // An empty time_type falls back to "hour" for the usage report.
            String timeType = fs.getValue("time_type");
            if (timeType.equals(""))
                timeType = "hour";
            Map projKeyToCalculator = calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
            ProjectResourceUsageReport rmMultiReprot = new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay()
                                    , projKeyToCalculator, allEstResUsageList, allResResUsageList, allTimeReportList, projBasesList, rb);
            cont.put("rmMultiReprot", rmMultiReprot);

            HashMap projIdToProjBaseMap = knowledgeIF.getProjKeyToProjBaseMap(company);

            boolean isCost = false;
            // Substring match: any spend_type containing "money" switches to cost figures.
            if(fs.getValue("spend_type").indexOf("money") != -1){
                isCost = true;
            }

            if (fs.getValue("choose_type").equals("chart")) {
                hasAttachment = true;
            }
            List chartDataList = _resourceReportIF.makeProjResourceChartDataList(rmMultiReprot, isCost, company.getResourceBundle());

            String unit = "";
            if (isCost) {
                unit = "NTD";
            } else {
                if (fs.getValue("time_type").equals("hour")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_hour");
                } else if (fs.getValue("time_type").equals("day")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_day");
                } else if (fs.getValue("time_type").equals("month")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_month");
                }
            }

            // The chart is always saved. It is attached only when the chart view was chosen and a
            // non-empty path came back.
            String filePath = _resourceReportIF.saveProjResourceChart(company, rb, chartDataList,
                    reportBeginDate, reportEndDate, isCost, unit, report.getReportName());

            if(hasAttachment) {//report_type = chart
                if(filePath != null && filePath.length() > 0){
                    attachmentVector.add(new File(filePath));
                    // With the chart attached, the HTML body is skipped and the message stays
                    // empty.
                    notNeedWm = true;
                }
            }

            List noDetailProjKeyList = resourceIF.getHasNoUnarchivedFirstTierTopicProjKeyList(company, projKeyList);

            cont.put("noDetailProjKeyList", noDetailProjKeyList);

            cont.put("projKeyList", projKeyList);

            cont.put("projKeyToProjBaseMap", projIdToProjBaseMap);

            cont.put("reportBeginDate", reportBeginDate);

            cont.put("reportEndDate", reportEndDate);

            NumberFormat nf = NumberFormat.getInstance();
            cont.put("nf", nf);
            String sessionKey = "acrossProjReportFs";
            cont.put("sessionKey", sessionKey);

            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_multi_report_show";

        }else if (reportSet == 2) {//Org Resource report
            int companyKey = company.getCompanyKey();

            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            _resourceReportIF.populateOrgResReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            //build data structures
            List orgToCheckList = new LinkedList();
            _resourceReportIF.prepareOrgResReportOrgList(companyKey, user, fs, orgToCheckList);
            List rcToCheckList = new LinkedList();
            List slToCheckList = new LinkedList();
            _resourceReportIF.prepareOrgResReportRcSlList(companyKey, fs, rcToCheckList, slToCheckList);

            try
            {
                // A date parse failure is only logged. The report then continues with the dates as
                // they were constructed.
                _resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
            }
            catch (ParseException e)
            {
                log.warn( "setBeginAndDateFromDateRangeType() error !", e);
            }

            HRBSRoot hrbsTree = resourceIF.getHRBSTree(companyKey);
            CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
            List slBasesList = resourceIF.getSkillLevelBySlKeyList(companyKey, slToCheckList);
            Organization org = null;
            ResourceCategory rc = null;
            SkillLevelBase sl = null;
            RmReportOrgResTypeBean bean;
            String orgSelect = fs.getValue("org_select").trim();
            String resTypeSelect = fs.getValue("resType_select").trim();
            // Each flag is assigned exactly once in every path of the chain below. This keeps them
            // effectively final, which the anonymous Comparator at the sort needs.
            boolean isBoth;
            boolean isRes;
            boolean isOrg;
            // When both selections are empty, the res-type-only branch runs, because the empty org
            // check comes first.
            if (orgSelect.equals("") == false && resTypeSelect.equals("") == false) {//both
                isBoth = true;
                isRes = false;
                isOrg = false;
            } else if (orgSelect.equals("")) {//res type only
                isBoth = false;
                isRes = true;
                isOrg = false;
            } else if (resTypeSelect.equals("")) {//org only
                isBoth = false;
                isRes = false;
                isOrg = true;
            } else {
                isBoth = false;
                isRes = false;
                isOrg = false;
            }
            // Keys depend on the mode. Both mode uses "org/rc" or "org/sl", for example org 12
            // with rc 5 gives "12/5". Res mode uses the bare rc or sl key, and org mode uses the
            // bare org key.
            HashMap dataBeanMap = new HashMap();
            if (isBoth) {
                for (Iterator i1 = orgToCheckList.iterator(); i1.hasNext(); ) {
                    Integer orgKey = (Integer) i1.next();
                    org = (Organization) comOBS.getOrganization(orgKey.intValue());
                    List orgChain = comOBS.getTreeNodeChain(orgKey.intValue());
                    for (Iterator i2 = rcToCheckList.iterator(); i2.hasNext(); ) {
                        Integer rcKey = (Integer) i2.next();
                        rc = (ResourceCategory) hrbsTree.getRC(rcKey.intValue());
                        bean = new RmReportOrgResTypeBean();
                        bean.setOrgObjKey(orgKey.intValue());
                        bean.setOrgName(org.getOrgBase().getName());
                        // One chain name is added per node, in the order getTreeNodeChain returns
                        // them.
                        for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                            TreeNode node = (TreeNode) i3.next();
                            Organization parent = (Organization) node.getValue();
                            bean.addOrgChainName(parent.getOrgBase().getName());
                        }
                        bean.setRcObjKey(rcKey.intValue());
                        bean.setRcName(rc.getRcBase().getName());
                        List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
                        for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                           TreeNode node = (TreeNode) i3.next();
                           // rc is overwritten by the chain walk. The next iteration fetches it
                           // again, so nothing depends on its value after the loop.
                           rc = (ResourceCategory) node.getValue();
                           bean.addRcChainName(rc.getRcBase().getName());
                        }
                        dataBeanMap.put(orgKey + "/" + rcKey, bean);
                    }
                    for (Iterator i2 = slBasesList.iterator(); i2.hasNext(); ) {
                        sl = (SkillLevelBase) i2.next();
                        int rcKey = sl.getRcObjKey();
                        rc = (ResourceCategory) hrbsTree.getRC(rcKey);
                        bean = new RmReportOrgResTypeBean();
                        bean.setOrgObjKey(orgKey.intValue());
                        bean.setOrgName(org.getOrgBase().getName());
                        for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                            TreeNode node = (TreeNode) i3.next();
                            Organization parent = (Organization) node.getValue();
                            bean.addOrgChainName(parent.getOrgBase().getName());
                        }
                        bean.setRcObjKey(rcKey);
                        bean.setRcName(rc.getRcBase().getName());
                        bean.setSlObjKey(sl.getSlObjKey());
                        bean.setSlName(sl.getName());
                        List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
                        for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                           TreeNode node = (TreeNode) i3.next();
                           rc = (ResourceCategory) node.getValue();
                           bean.addRcChainName(rc.getRcBase().getName());
                        }
                        // Skill-level beans share the "org/" key form with category beans, keyed
                        // by the skill level key instead of the rc key.
                        dataBeanMap.put(orgKey + "/" + sl.getSlObjKey(), bean);
                    }
                }
            } else if (isRes) {
                for (Iterator i1 = rcToCheckList.iterator(); i1.hasNext(); ) {
                    Integer rcKey = (Integer) i1.next();
                    rc = (ResourceCategory) hrbsTree.getRC(rcKey.intValue());
                    bean = new RmReportOrgResTypeBean();
                    bean.setRcObjKey(rcKey.intValue());
                    bean.setRcName(rc.getRcBase().getName());
                    List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
                    for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                       TreeNode node = (TreeNode) i3.next();
                       rc = (ResourceCategory) node.getValue();
                       bean.addRcChainName(rc.getRcBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(rcKey), bean);
                }
                for (Iterator i2 = slBasesList.iterator(); i2.hasNext(); ) {
                    sl = (SkillLevelBase) i2.next();
                    int rcKey = sl.getRcObjKey();
                    rc = (ResourceCategory) hrbsTree.getRC(rcKey);
                    bean = new RmReportOrgResTypeBean();
                    bean.setRcObjKey(rcKey);
                    bean.setRcName(rc.getRcBase().getName());
                    bean.setSlObjKey(sl.getSlObjKey());
                    bean.setSlName(sl.getName());
                    List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
                    for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                       TreeNode node = (TreeNode) i3.next();
                       rc = (ResourceCategory) node.getValue();
                       bean.addRcChainName(rc.getRcBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(sl.getSlObjKey()), bean);
                }
            } else if (isOrg) {
                for (Iterator i1 = orgToCheckList.iterator(); i1.hasNext(); ) {
                    Integer orgKey = (Integer) i1.next();
                    org = (Organization) comOBS.getOrganization(orgKey.intValue());
                    List orgChain = comOBS.getTreeNodeChain(orgKey.intValue());
                    bean = new RmReportOrgResTypeBean();
                    bean.setOrgObjKey(orgKey.intValue());
                    bean.setOrgName(org.getOrgBase().getName());
                    for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                        TreeNode node = (TreeNode) i3.next();
                        org = (Organization) node.getValue();
                        bean.addOrgChainName(org.getOrgBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(orgKey), bean);
                }
            }
            // "both" turns on reserve and actual together. Any other value leaves both false, so
            // neither list is fetched and both stay null.
            boolean isReserve = fs.getValue("content_type").equals("reserve");
            boolean isActual = fs.getValue("content_type").equals("actual");
            boolean isBothReserveActual = fs.getValue("content_type").equals("both");
            if (isBothReserveActual) {
                isReserve = true;
                isActual = true;
            }
            List timeReportsList = null;
            if (isActual) {
                timeReportsList = _resourceReportIF.getTimeReportForOrgResReport(fs, company, orgToCheckList, rcToCheckList, slToCheckList, reportBeginDate, reportEndDate);
            }
            List reserveResUsageList = null;
            if (isReserve) {
                reserveResUsageList = _resourceReportIF.getReserveResUsageForOrgResReport(fs, company, orgToCheckList, rcToCheckList, slToCheckList, reportBeginDate, reportEndDate);
            }
            // Either list may be null here, depending on content_type.
            Map projKeyToCalculator = _resourceReportIF.getWorkMonthCalculators(reserveResUsageList, timeReportsList);

            //process data and bean
            if (isActual) {
                _resourceReportIF.computeTimeReportsForOrgResReport(dataBeanMap, company, fs, projKeyToCalculator, timeReportsList, reportBeginDate, reportEndDate, comOBS, hrbsTree);
            }
            if (isReserve) {
                _resourceReportIF.computeReserveResUsagesForOrgResReport(dataBeanMap, fs, projKeyToCalculator, reserveResUsageList, reportBeginDate, reportEndDate, comOBS, hrbsTree);
            }


            String orgKeyStr = fs.getValue("org_select");
            List orgKeyList = CtuUtil.makeTokens(orgKeyStr, ",");
            String rcslKeyStr = fs.getValue("resType_select");
            List rcslKeyList = CtuUtil.makeTokens(rcslKeyStr, ",");
            boolean canShowTimeIntervalReserveActualChart = false;
            // The mixed reserve/actual time chart needs content_type "both" and at most one org
            // and one res-type token. Otherwise a time-based chart uses the separate layout.
            if (fs.getValue("choose_type").equals("chart") && (isBothReserveActual == true) && orgKeyList.size() <= 1 && rcslKeyList.size() <= 1) {
                canShowTimeIntervalReserveActualChart = true;
            }

            if(fs.getValue("choose_type").equals("chart")){//if choose chart
                String timeUnitType = fs.getValue("time_unit");
                boolean isCost = fs.getValue("unit_type").equals("money");
                List dataList = new LinkedList();
                // time_unit "none" gives a chart without time intervals.
                if (timeUnitType.equals("none")) {
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeOne(dataBeanMap, isReserve, isActual, isCost, rb);
                } else if (canShowTimeIntervalReserveActualChart == true) {//time interval, reserve, actual mixed
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeTwo(company, fs, reportBeginDate, reportEndDate, projKeyToCalculator, reserveResUsageList, timeReportsList, isCost, rb);
                } else {//time interval, separate
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeThree(fs, company, reportBeginDate, reportEndDate, orgToCheckList, rcToCheckList, slToCheckList, isReserve, isActual, isCost, comOBS, hrbsTree, rb, projKeyToCalculator, reserveResUsageList, timeReportsList);
                }
                String unit = "";
                if (isCost) {
                    unit = "NTD";
                } else {
                    String timeType = fs.getValue("time_type");
                    if (timeType.equals("hour")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_hour");
                    } else if (timeType.equals("day")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_day");
                    } else if (timeType.equals("month")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_month");
                    }
                }
                ResourceChart chart = _resourceReportIF.getOrgResReportBarChart(fs, rb, dataList, reportBeginDate, reportEndDate, isCost, unit, timeUnitType);
                // Fixed file names in the company chart dir mean each run overwrites the previous
                // chart of the same kind. Cost charts use chart_2 and time charts use chart_1.
                String filename = "chart_1";
                if (isCost) {
                    filename = "chart_2";
                }
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                // A failed save is only logged. The path is still attached and the mail still goes
                // out.
                if(chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            }
            String condition = fs.getValue("condition_type");
            // Only "OrgThenRes" orders by organization first. Every other value, including empty,
            // orders by resource first.
            boolean isOrderOrgFirst = condition.equals("OrgThenRes") ? true : false;
            // The map's values have no defined order, so the rows are sorted before they reach the
            // template.
            List reportList = new LinkedList(dataBeanMap.values());
            Collections.sort(reportList, new Comparator<RmReportOrgResTypeBean>() {
                public int compare(RmReportOrgResTypeBean o1, RmReportOrgResTypeBean o2) {
                    return o1.compare(o2, hrbsTree, comOBS, isOrg, isRes, isBoth, isOrderOrgFirst);
                }
            });
            //set vars in template
            cont.put("reportList", reportList);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);
            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_org_resource_report_show";
        } else if (reportSet == 3) {//human resource report
            _resourceReportIF.populateHumanResourceReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            // Both dates are passed to the date-range call and then put into the context for the
            // template.
            CtuDate reportBeginDate = new CtuDate(), reportEndDate = new CtuDate();
            try {
                _resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
            } catch (ParseException e) {
                log.warn("setBeginAndEndDateFromDateRangeType error", e);
            }
            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);
            // userKeysStr is passed unsplit to the usage and time report queries. The tokenized
            // list is used only for the user briefs.
            String userKeysStr = fs.getValue("query_scope");
            List userKeyList = CtuUtil.makeTokens(userKeysStr, ",");
            int companyKey = company.getCompanyKey();
            //setup reportList
            List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, userKeyList);
            List resUsagesList = _resourceReportIF.getResUsageForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);
            List timeReportsList = _resourceReportIF.getTimeReportForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);

            //setup taskKeysToTaskBasesMap
            Map taskKeysToTaskBasesMap = new HashMap();
            // Only the first TaskBase seen for a task key is kept. Usage rows are scanned before
            // time reports.
            for (Iterator i2 = resUsagesList.iterator(); i2.hasNext(); ) {
                ResourceUsage resUsage = (ResourceUsage) i2.next();
                int taskObjKey = resUsage.getRootObjKey();
                TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
                if (!taskKeysToTaskBasesMap.containsKey(taskObjKey))
                    taskKeysToTaskBasesMap.put(taskObjKey, tb);
            }
            for (Iterator i3 = timeReportsList.iterator(); i3.hasNext(); ) {
                TimeReport timeReport = (TimeReport) i3.next();
                int taskObjKey = timeReport.getTaskObjKey();
                TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
                if (!taskKeysToTaskBasesMap.containsKey(taskObjKey))
                    taskKeysToTaskBasesMap.put(taskObjKey, tb);
            }

            //setup projectKeysToProjBasesMap
            HashMap projKeysToProjBasesMap = new HashMap();
            // Same rule as above: the first ProjectBase per project key wins, with usage rows
            // scanned first.
            for (Iterator i2 = resUsagesList.iterator(); i2.hasNext(); ) {
                ResourceUsage resUsage = (ResourceUsage) i2.next();
                int projObjKey = resUsage.getProjObjKey();
                ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
                if (!projKeysToProjBasesMap.containsKey(projObjKey))
                    projKeysToProjBasesMap.put(projObjKey, pb);
            }
            for (Iterator i3 = timeReportsList.iterator(); i3.hasNext(); ) {
                TimeReport timeReport = (TimeReport) i3.next();
                int projObjKey = timeReport.getProjObjKey();
                ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
                if (!projKeysToProjBasesMap.containsKey(projObjKey))
                    projKeysToProjBasesMap.put(projObjKey, pb);
            }
            // Chart mode attaches a spreadsheet and skips the template. Table mode builds the
            // report object the template renders.
            boolean showChart = fs.getValue("choose_type").equals("chart");
            if (showChart) {
                List timeIntervals = _resourceReportIF.computeTimeIntervals(reportBeginDate, reportEndDate, fs.getValue("time_unit_type"));
                HumanResourceUsageChart reportChart = new HumanResourceUsageChart(userBriefsList, resUsagesList, timeReportsList, company, fs, timeIntervals);
                ResourceChart chart = reportChart.genChart();
                String filename = "human_resource_usage_report_chart";
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                if(chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            } else {//table
                List timeCodes = resourceIF.getAllTimeCodes(companyKey);
                Map timeCodeKeyToTimeCode = new HashMap();
                for (Iterator i4 = timeCodes.iterator(); i4.hasNext(); ) {
                    TimeCode code = (TimeCode) i4.next();
                    // Keys are time code keys. A duplicate key keeps the last TimeCode listed.
                    timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
                }
                HumanResourceUsageReport humanResourceReport = new HumanResourceUsageReport(resUsagesList, timeReportsList, projKeysToProjBasesMap, timeCodeKeyToTimeCode, userBriefsList, rb);
                cont.put("humanResourceReport", humanResourceReport);
            }
            List holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);
            cont.put("holidaysList", holidaysList);
            String sessionKey = "humanResourceReport";
            cont.put("sessionKey", sessionKey);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            TMWMUtil.setFormSetting(cont, fs);
            wmName = "rm_hr_report_show";

        }else if(reportSet == 4){
            //project acting resource reserved report
            cont.put("TaskReport", report);
            cont.put("ProjectPath", pp);
            cont.put("Project", proj);

            _resourceReportIF.populateProjResourceReservedReportFormSetting(report, fs);
            fs.putString("report_key", "" + report.getReportKey());

            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            List allResResUsageList = null;
            List projKeyList = new LinkedList();
            // The project key is passed as a String, matching the token lists used by the
            // cross-project branch.
            projKeyList.add("" + pp.getProjObjKey());
            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);
            TreeMap resourceToMoneyMap = new TreeMap();

            //display every day in time interval
            HashMap anyObjDailyDetailMap = new HashMap();
            //resources by key
            HashMap resourceKeyToResourceMap = new HashMap();

            //display resource childnumbers
            HashMap resourceKeyToTopicChildNumbersMap = new HashMap();
            //max topic tier to show
            StringBuilder showTopicMaxTierStr = new StringBuilder();

            // The maps and the StringBuilder are filled in by this call and read back below.
            _resourceReportIF.setResourceToMoneyMap(company, fs, allResResUsageList, "R", reportBeginDate, reportEndDate, pp.getProject(), resourceToMoneyMap, anyObjDailyDetailMap, resourceKeyToResourceMap, resourceKeyToTopicChildNumbersMap, showTopicMaxTierStr);

            // When no reserved usage is found, nothing is mailed. The context is marked and the
            // method returns here.
            if (allResResUsageList == null || allResResUsageList.size() == 0) {
                cont.put("findNothing", true);
                TMWMUtil.setDisplay(cont, null, "tr", "rm_proj_reserved_report_show");
                return;
            }

            List holidayStrList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, company.getCompanyKey(), pp.getProjObjKey());
            cont.put("holidayStrList", holidayStrList);

            cont.put("resourceToMoneyMap", resourceToMoneyMap);

            cont.put("anyObjDailyDetailMap", anyObjDailyDetailMap);

            cont.put("resourceKeyToResourceMap", resourceKeyToResourceMap);

            cont.put("resourceKeyToTopicChildNumbersMap", resourceKeyToTopicChildNumbersMap);

            // The builder must hold an integer string at this point. An empty or non-numeric value
            // makes parseInt throw.
            cont.put("showTopicMaxTier", Integer.parseInt(showTopicMaxTierStr.toString()));

            cont.put("everyDayDateList", resourceReportIF.getEveryDayDateListByBeginAndEndDate(reportBeginDate, reportEndDate));

            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);

            NumberFormat nf = NumberFormat.getInstance();
            cont.put("nf", nf);
            String sessionKey = "projResourceReservedReport";
            cont.put("sessionKey", sessionKey);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_proj_reserved_report_show";
        }else if(reportSet == 5) {
            //deprecated
            log.debug("This report are deprecated, skip");
            return;
        }else if(reportSet == 6){
            //project time report
            _resourceReportIF.populateProjectTimeReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            ProjectWorkHourStatisticsReportBuilder builder = new ProjectWorkHourStatisticsReportBuilder(company, fs, rb);
            ProjectWorkHourStatisticsReport projectWorkHourStatisticsReport = builder.buildSummaryReport();
            // The summary report goes into the context whether or not a chart is attached.
            if (fs.getValue("choose_type").equals("chart")) {
                ResourceChart chart = builder.buildSummaryChart();

                String filename = "project_workhour_statistics_report";
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                if (chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            }
            cont.put("projectTimeReport", projectWorkHourStatisticsReport);
            cont.put("reportBeginDate", builder.getReportBeginDate());
            cont.put("reportEndDate", builder.getReportEndDate());
            String sessionKey = "projectTimeReportStatisticReport";
            cont.put("sessionKey", sessionKey);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            TMWMUtil.setFormSetting(cont, fs);
            wmName = "rm_project_time_report_display";

        } else if (reportSet == 7) {
            _resourceReportIF.populateHumanResourceWorkSummaryReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            // prepareHRWorkSummary stores its result in the context under
            // "humanResourceWorkSummaryReport", and the line below reads it back from there.
            resourceReportIF.prepareHRWorkSummary(cont, fs);
            HumanResourceWorkSummaryReport workSummaryReport = (HumanResourceWorkSummaryReport) cont.get("humanResourceWorkSummaryReport");


            // The file name is the user's localized title in the company tmp dir, so repeated runs
            // overwrite the same file.
            File file = new File(companyIF.getTmpDir(company)
                    + File.separator + user.getResourceBundle().getString("wm.label.title.hr_work_summary")
                    + ".xlsx");
            // try-with-resources closes both the workbook and the stream, including when write()
            // throws.
            try(FileOutputStream out = new FileOutputStream(file);
                Workbook wb = ExcelFactory.getHumanResourceWorkSummaryExcelTemplate(workSummaryReport, user)) {
                wb.write(out);
                out.flush();
                // The attachment is added only after a successful write. On IOException the mail
                // goes out without it. notNeedWm stays false, so the template is still rendered.
                hasAttachment = true;
                attachmentVector.add(file);
            } catch (IOException e) {
                log.warn("write hr work summary excel fail", e);
            }
            wmName = "rm_hr_work_summary_report_show";
        }


        // This guarantees the template always has a form setting, including for branches that
        // never set one.
        if( !cont.containsKey( "FS" )) {
            TMWMUtil.setFormSetting( cont, new FormSetting() );
        }
        // Flag for the templates, set after the branch has filled the context.
        cont.put( "autoSendResourceReport", true);
        String subject = rb.getString(
                "msg.alarm.task_report_subject" ) + ": " + report.getReportName();
        subject = computeEmailSubject(subject, "Resource Report");

        String message = "";
        // Chart-only reports send an empty body, which is still passed through
        // prepareHTMLMailMessage below.
        if(!notNeedWm){
            message = writeTemplateToString(wmName + ".wm", cont);
        }
        // The report owner is the sender, so both the From address and the display name come from
        // the same user.
        final String from = getSenderEmail(user);
        message = prepareHTMLMailMessage( message, rb, from );
        MailRecipientInfo receiverInfo = new MailRecipientInfo( user.getActiveEmail() , null, emailToList);
        mailDebugLog( receiverInfo, "email resource report notification", _app.getSystemEmailID(), subject, message );
        try
        {
            // The attachment path needs both the flag and a non-empty vector. A set 7 write
            // failure leaves the flag false and falls back to plain HTML mail.
            if(hasAttachment && (attachmentVector.size() > 0)) {
                Mailer.sendHtmlMailWithAttachments( from, user.getUserName(),
                        receiverInfo,
                        StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message),
                        attachmentVector);
            }
            else {
                Mailer.sendHtmlMail( from, user.getUserName(),
                        receiverInfo,
                        StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message));
            }
        }
        catch( Exception e )
        {
            // Every send failure, checked or not, is turned into a ServerException. The cause is
            // only logged, not chained.
            log.warn("Notifier failed to email resource report due to ", e);
            throw new ServerException( "Notifier failed to email resource report" );
        }
    }

}
