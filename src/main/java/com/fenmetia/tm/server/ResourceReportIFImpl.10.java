/*
 * Spring service behind ResourceReportIF that gathers data for resource reports. It passes usage
 * and frequent-report queries through to the resource and task-report DAOs, maps tasks to the key
 * of their top-level work package, and stores per-user FreqReport records. Its largest method
 * turns planned ResourceUsage rows or actual TimeReport rows into chart points: it groups rows by
 * organization and/or ResourceCategory or skill level key, walks the time units of the report
 * period, sums each group's hours, days, months or cost per unit, then adds zero points for
 * checked keys that had no rows. Callers pre-load the row lists, trees and per-project
 * WorkMonthCalculator map and pass them in; beyond its injected collaborators the service keeps no
 * state.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.MultiValueLinkedHashMap;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring bean; the four collaborators below are field-injected with the default
 * required setting, so each must exist in the container.
 */
@Service
public class ResourceReportIFImpl implements ResourceReportIF {
    @Autowired
    private ResourceDaoIF resourceDao;

    @Autowired
    private TaskReportDaoIF taskReportDao;
    
    @Autowired
    private ResourceIF resourceIF;
    
    @Autowired
    private TaskIF taskIF; 
    
    /**
     * Straight pass-through; whatever filtering extraWhere carries is applied by the DAO query,
     * not here.
     */
    @Override
    public List<ResourceUsage> findResourceUsagesJoinTask(int companyKey, Literal extraWhere) {
        return resourceDao.findResourceUsagesJoinTask(companyKey, extraWhere);
    }

    /**
     * Maps each task key found in the usages or time reports to its top-level work package key. A
     * task whose parent key equals its project key maps to itself. Otherwise the tree node chain
     * from its parent is scanned and the node whose parent key is 0 is taken. Tasks unknown to
     * taskIF are skipped, and either list may be null.
     */
    @Override
    public HashMap<Integer, Integer> getActiveAndTopWorkPackageKeyMap(int companyKey, TreeRoot treeRoot,
            List<ResourceUsage> resourceUsageList, List<TimeReport> timeReportsList) {
        HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
        
        if (resourceUsageList != null) {
            for (ResourceUsage resourceUsage : resourceUsageList) {
                TaskBase taskBase = taskIF.getTaskBase(companyKey, resourceUsage.getRootObjKey());
                if (taskBase == null) {
                    continue;
                }
                // Parent equal to project means the task sits directly under the project, which
                // makes it its own top work package.
                if (taskBase.getProjObjKey() != taskBase.getParentObjKey()) {
                    List<TreeNode> treeNodeList = treeRoot.getTreeNodeChain(taskBase.getParentObjKey());
                    for (TreeNode treeNode : treeNodeList) {
                        // Only the root-level node is recorded; e.g. a chain of node 12 (parent 5)
                        // and node 5 (parent 0) maps the task to 5. If no node in the chain has
                        // parent 0, the task gets no entry.
                        if (treeNode.getParentNodeKey() == 0) {
                            keyMap.put(taskBase.getTaskObjKey(), treeNode.getNodeKey());
                        }
                    }
                } else {
                    keyMap.put(taskBase.getTaskObjKey(), taskBase.getTaskObjKey());
                }
            }
        }
        
        if (timeReportsList != null) {
            for (TimeReport timeReport : timeReportsList) {
                TaskBase taskBase = taskIF.getTaskBase(companyKey, timeReport.getTaskObjKey());
                if (taskBase != null) {
                    // Usages are handled first, so time reports only add tasks not already mapped;
                    // the mapping depends only on the task, so skipping them changes no result.
                    if (!keyMap.containsKey(taskBase.getTaskObjKey())) {
                        if (taskBase.getProjObjKey() != taskBase.getParentObjKey()) {
                            List<TreeNode> treeNodeList = treeRoot.getTreeNodeChain(taskBase.getParentObjKey());
                            for (TreeNode treeNode : treeNodeList) {
                                if (treeNode.getParentNodeKey() == 0) {
                                    keyMap.put(taskBase.getTaskObjKey(), treeNode.getNodeKey());
                                }
                            }
                        } else {
                            keyMap.put(taskBase.getTaskObjKey(), taskBase.getTaskObjKey());
                        }
                    }
                }
            }
        }
        return keyMap;
    }
    
    /**
     * Both date methods share one helper; true asks for the latest date across usages and reports,
     * false for the earliest.
     */
    @Override
    public CtuDate getMaxiumDateWithin(List<ResourceUsage> usages, List<TimeReport> reports){
        return getExtremeDateWithin(usages, reports, true);
    };
    
    @Override
    public CtuDate getMiniumDateWithin(List<ResourceUsage> usages, List<TimeReport> reports){
        return getExtremeDateWithin(usages, reports, false);
    }
    
    /**
     * Sets whether reportKey is a frequent report for the resource linked to the user. A
     * FreqReport is written when a row already exists, or when the requested flag differs from
     * what a fresh ResourceData reports for that key. Each write stamps a newly incremented
     * company remote version on the record. Runs inside a Spring transaction.
     */
    @Override
    @Transactional
    public void setFreqResourceReportForUser(Company company, int userKey, int reportKey, boolean isFreqReport)
            throws ServerException {
        ResourceData resData = new ResourceData();
        // FreqReport rows here are keyed by the resource object key, not the user key, so the
        // user's resource base is looked up first.
        ResourceBase resourceBase = resourceDao.getResourceBaseForUser(company.getCompanyKey(), userKey);
        FreqReport freqReport = taskReportDao.loadResourceFreqReport(resourceBase.getResourceObjKey(), reportKey);
        
        // The fresh ResourceData supplies the default state, so a missing row is created only when
        // the request departs from it; e.g. if the default for reportKey already matches
        // isFreqReport and no row exists, nothing is written.
        boolean bModifyFreq= isFreqReport!=resData.isFreqReportOf(reportKey);
        if(freqReport!=null || bModifyFreq){
            if (freqReport==null) {
                freqReport = new FreqReport();
                freqReport.setReportType(reportKey);
                // The resource object key is stored in the record's user key field, matching how
                // the row was looked up above.
                freqReport.setUserObjKey(resourceBase.getResourceObjKey()); 
            }

            freqReport.setFreq(isFreqReport);
            // Every insert or update takes a new value from company.incrFreqRemoteVersion().
            freqReport.setRemoteUpdateVersion(company.incrFreqRemoteVersion());
            // A report object key of 0 or less is treated as not yet stored and inserted; any
            // positive key is updated in place.
            if (freqReport.getReportObjKey() <= 0) {
                taskReportDao.insertObject(company.getCompanyKey(), freqReport);
            } else {
                taskReportDao.updateObject(company.getCompanyKey(), freqReport);
            }
        }

        switch (reportKey) {
        case ResConstant.ResStartFinishReport:
            resData.setStartResGroup(1);
            break;
        case ResConstant.ResProgressStatusReport:
            resData.setProgressResGroup(1);
            break;
        // Both monthly plan report kinds set the same group.
        case ResConstant.ResClMonthlyPlanReport:
        case ResConstant.ResClDisMonthlyPlanReport:
            resData.setClplanResGroup(1);
            break;
        case ResConstant.ResRlPlanMonthlyActualReport:
            resData.setRlplanResGroup(1);
            break;
        case ResConstant.ResMonthlyEfficiencyReport:
            resData.setEffiResGroup(1);
            break;
        case ResConstant.ResPlanProgressVarianceReport:
            resData.setPropaResGroup(1);
            break;

        }
    }

    /**
     * Upserts the flag by the given key alone: unlike setFreqResourceReportForUser it resolves no
     * resource, compares with no default and does not bump the remote version.
     */
    @Override
    @Transactional
    public void setFreqForUser(int companyKey, int reportKey, int userKey, boolean isFreqReport) {
        FreqReport freqReport = taskReportDao.loadResourceFreqReport(userKey, reportKey);
        if (freqReport != null) {
            freqReport.setFreq(isFreqReport);
            taskReportDao.updateObject(companyKey, freqReport);
        } else {
            freqReport = new FreqReport();
            freqReport.setFreq(isFreqReport);
            freqReport.setReportType(reportKey);
            freqReport.setUserObjKey(userKey);
            taskReportDao.insertObject(companyKey, freqReport);
        }
    }

    /**
     * Both reads go straight to the task-report DAO; which rows each includes is decided by its
     * query.
     */
    @Override
    public List<FreqReport> getFreqReportsForUser(int companyKey, int userKey) {
        return taskReportDao.loadResourceFreqReports(companyKey, userKey);
    }

    @Override
    public List<FreqReport> getOnlyFreqReportsByUser(int companyKey, int userKey) {
        return taskReportDao.loadOnlyFreqReportsByUser(companyKey, userKey);
    }
    
    /**
     * Builds chart points, each a HashMap of category (time-unit label), series (organization
     * and/or category/skill name) and value. isReserve picks planned ResourceUsage rows; otherwise
     * isActual picks TimeReport rows; with neither set, only zero points for keys without time
     * reports are produced. isCost sums cost instead of time. The form's selection values only
     * choose the grouping by their counts; the keys to zero-fill come from orgToCheckList,
     * rcToCheckList and slToCheckList.
     */
    @Override
    public List getDataForOrgResReportChartTypeThree(FormSetting fs, Company company, 
            CtuDate reportBeginDate, CtuDate reportEndDate,
            List<Integer> orgToCheckList, List<Integer> rcToCheckList, List<Integer> slToCheckList, 
            boolean isReserve, boolean isActual, boolean isCost,
            CompanyOBS comOBS, HRBSRoot hrbsTree, CtuResourceBundle rb, 
            Map<Integer, WorkMonthCalculator> projKeyToCalculator,
            List<ResourceUsage> planResUsageList, List<TimeReport> timeReportsList) throws ServerException {
        
        String timeUnitType = fs.getValue("time_unit");
        String timeType = fs.getValue("time_type");
        
        // Only the sizes of these two token lists are used below, to decide which grouping
        // applies.
        List orgKeyList = CtuUtil.makeTokens(fs.getValue("org_select"), ","); // 选择的组织
        List rcslKeyList = CtuUtil.makeTokens(fs.getValue("resType_select"), ","); // 资源类别或者技能等级
        int orgSelectedNum = orgKeyList.size();
        int resTypeSelectedNum = rcslKeyList.size();
        
        // 根据“组织id/资源类型或者技能等级”进行分组成map<,>
        // key: 根据“组织id/资源类型或者技能等级”进行分组
        // value：该key对应的值
        MultiValueLinkedHashMap groupMap = new MultiValueLinkedHashMap(); 
        // Group keys are strings: org key and type key joined by a slash when both are selected,
        // otherwise one of them alone. The type key is the skill level key when nonzero, else the
        // category key; e.g. org 7, skill level 0, category 31 gives "7/31". With nothing selected
        // groupMap stays empty and no points are produced.
        if (isReserve) {
            if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                // 根据“组织id/资源类型或者技能等级”进行分组成map<,>
                for (ResourceUsage resUsage : planResUsageList) {
                    int orgKey = resUsage.getResOrgKey();
                    int slrcKey = (resUsage.getSlObjKey() != 0 ? resUsage.getSlObjKey() : resUsage.getRcObjKey());
                    groupMap.put(orgKey + "/" + slrcKey, resUsage);
                }
            } else if (orgSelectedNum > 0) {
                // 根据组织id分组成map<,>
                for (ResourceUsage resUsage : planResUsageList) {
                    int orgKey = resUsage.getResOrgKey();
                    groupMap.put(String.valueOf(orgKey), resUsage);
                }
            } else if (resTypeSelectedNum > 0) {
                // 根据资源类别或者技能等级进行分组成map<,>
                for (ResourceUsage resUsage : planResUsageList) {
                    int slrcKey = (resUsage.getSlObjKey() != 0 ? resUsage.getSlObjKey() : resUsage.getRcObjKey());
                    groupMap.put(String.valueOf(slrcKey), resUsage);
                }
            }
        } else {
            // Time reports are grouped the same way, using the report's own org key; this branch
            // also runs when isActual is false.
            if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                // 根据“组织id/资源类型或者技能等级”进行分组成map<,>
                for (TimeReport report : timeReportsList) {
                    int orgKey = report.getOrgObjKey();
                    int slrcKey = (report.getSlObjKey() != 0 ? report.getSlObjKey() : report.getRcObjKey());
                    groupMap.put(orgKey + "/" + slrcKey, report);
                }
            } else if (orgSelectedNum > 0) {
                // 根据组织id分组成map<,>
                for (TimeReport report : timeReportsList) {
                    int orgKey = report.getOrgObjKey();
                    groupMap.put(String.valueOf(orgKey), report);
                }
            } else if (resTypeSelectedNum > 0) {
                // 根据资源类别或者技能等级进行分组成map<,>
                for (TimeReport report : timeReportsList) {
                    int slrcKey = (report.getSlObjKey() != 0 ? report.getSlObjKey() : report.getRcObjKey());
                    groupMap.put(String.valueOf(slrcKey), report);
                }
            }
        }
        
        List dataList = new LinkedList<Object>();
        // 计算时间单元(开始结束时间组成list)
        CtuDate startDate = null;
        // The result is a flat list of alternating start and end day values; the loop reads it in
        // pairs, so its size is expected to be even.
        List timeUnitsList = computeTimeIntervals(reportBeginDate, reportEndDate, timeUnitType);
        // 按时间单元填充数据
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            int startFrom = (Integer) timeUnitsList.get(i);
            int endAt = (Integer) timeUnitsList.get(i + 1);
            // 根据时间间隔单元，计算category
            startDate = new CtuDate(startFrom);
            String category = "";
            // Labels use the localized year, month and season words from rb; a time unit type
            // other than these four leaves the label empty.
            if (timeUnitType.equals("day")) {
                category = startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("week")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " W" + startDate.getWeek() + " " + startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("month")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getMonth() + rb.getString("wm.label.month");
            } else if (timeUnitType.equals("season")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getQuarter() + rb.getString("wm.label.season");
            }
            // 增加子项:组织/类别+值
            // 有数据，循环增加
            for (Object keyObj : groupMap.keySet()) {
                List list = (List) groupMap.get(keyObj);
                if (isReserve) {
                    ResourceUsage ru = (ResourceUsage)list.get(0);
                    String series = "";
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(ru.getResOrgKey());
                        Organization org = (Organization) orgNode.getValue();
                        String orgName = org.getOrgBase().getName();
                        // A nonzero skill level key appends the skill level name, e.g.
                        // "Developer/Senior"; otherwise only the category name is used.
                        String rcslName = (ru.getSlObjKey() != 0 ? ru.getRcName() + "/" + ru.getSlName() : ru.getRcName());
                        series = orgName + " " + rcslName;
                    } else if (orgSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(ru.getResOrgKey());
                        Organization org = (Organization) orgNode.getValue();
                        series = org.getOrgBase().getName();
                    } else if (resTypeSelectedNum > 0) {
                        String rcslName = (ru.getSlObjKey() != 0 ? ru.getRcName() + "/" + ru.getSlName() : ru.getRcName());
                        series = rcslName;
                    }

                    float value = 0;
                    int reportDay = 0;
                    for (Object ruObj : list) {
                        ResourceUsage resUsage = (ResourceUsage)ruObj;
                        reportDay = resUsage.getBookedOn();
                        // A row counts toward this unit only when booked on a day in the half-open
                        // range from startFrom up to but not including endAt.
                        if (reportDay >= startFrom && reportDay < endAt) {
                            if (isCost) {
                                value += (resUsage.getRtCost() + resUsage.getOtCost());
                            } else {
                                if (timeType.equals("hour")) {
                                    value += (resUsage.getRt() + resUsage.getOt());
                                } else if (timeType.equals("day")) {
                                    value += (resUsage.getRtInDays() + resUsage.getOtInDays());
                                } else if (timeType.equals("month")) {
                                    // Month values divide each usage's days by the days in the
                                    // booking month under its own project's calendar, so
                                    // projKeyToCalculator needs an entry for every project whose
                                    // usages fall inside a unit.
                                    WorkMonthCalculator calculator = projKeyToCalculator.get(resUsage.getProjObjKey());
                                    int daysInMonth = calculator.getDaysInMonth(reportDay);
                                    value += (resUsage.getRtInDays() / daysInMonth + resUsage.getOtInDays() / daysInMonth);
                                }
                            }
                        }
                    }
                    HashMap map = new HashMap();
                    map.put("category", category);
                    map.put("series", series);
                    // The float sum is rounded half-up to one decimal; e.g. 2.25 becomes 2.3.
                    BigDecimal bd = new BigDecimal(value);
                    map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue());
                    dataList.add(map);
                } else if (isActual) {
                    TimeReport tr = (TimeReport)list.get(0);
                    String series = "";
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(tr.getOrgObjKey());
                        Organization org = (Organization) orgNode.getValue();
                        
                        // Time reports carry only keys, so names come from the org tree and the
                        // ResourceCategory tree; a skill level name is appended only when the
                        // category contains skill levels and one matches the report's key.
                        TreeNode rcNode = hrbsTree.getTreeNode(tr.getRcObjKey());
                        ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                        
                        String rcslName = rc.getRcBase().getName();
                        if (rc.getRcBase().containsSL()) {
                            List slList = rc.getSkillLevels();
                            for (Object slObj :slList) {
                                SkillLevel sl = (SkillLevel)slObj;
                                SkillLevelBase slb = sl.getSlBase();
                                if (slb.getSlObjKey() == tr.getSlObjKey()) {
                                    rcslName += ("/" + slb.getName());
                                }
                            }
                        }
                        String orgName = org.getOrgBase().getName();
                        series = orgName + " " + rcslName;
                    } else if (orgSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(tr.getOrgObjKey());
                        Organization org = (Organization) orgNode.getValue();
                        series = org.getOrgBase().getName();
                    } else if (resTypeSelectedNum > 0) {
                        TreeNode rcNode = hrbsTree.getTreeNode(tr.getRcObjKey());
                        ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                        series = rc.getRcBase().getName();
                        if (rc.getRcBase().containsSL()) {
                            List slList = rc.getSkillLevels();
                            for (Object slObj :slList) {
                                SkillLevel sl = (SkillLevel)slObj;
                                SkillLevelBase slb = sl.getSlBase();
                                if (slb.getSlObjKey() == tr.getSlObjKey()) {
                                    series += ("/" + slb.getName());
                                }
                            }
                        }
                    }
                    float value = 0;
                    int reportDay = 0;
                    for (Object trObj : list) {
                        TimeReport report = (TimeReport)trObj;
                        reportDay = report.getReportDay();
                        // Hours convert to days by the company's work hours per day and to months
                        // by that times the project calendar's days in the report month; e.g. 8
                        // hours a day over 20 days gives 160 hours per month. The calculator is
                        // fetched for every row, even rows outside this unit, so the map must
                        // cover every project in the group.
                        int workHoursPerDay = company.getWorkhoursPerDay();
                        WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
                        int daysInMonth = calculator.getDaysInMonth(reportDay);
                        int workHoursPerMonth = workHoursPerDay * daysInMonth;
                        if (reportDay >= startFrom && reportDay < endAt) {
                            if (isCost) {
                                value += (report.getRtCost() + report.getOtCost());
                            } else {
                                if (timeType.equals("hour")) {
                                    value += (report.getRt() + report.getOt());
                                } else if (timeType.equals("day")) {
                                    value += (report.getRt() / workHoursPerDay + report.getOt() / workHoursPerDay);
                                } else if (timeType.equals("month")) {
                                    value += (report.getRt() / workHoursPerMonth + report.getOt() / workHoursPerMonth);
                                }
                            }
                        }
                    }
                    HashMap map = new HashMap();
                    map.put("category", category);
                    map.put("series", series);
                    BigDecimal bd = new BigDecimal(value);
                    map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue());
                    dataList.add(map);
                }
            }
            // 无数据，补0
            List keyList = new LinkedList();
            if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                // 按“组织id/资源类型或者技能等级”生成key
                for (Integer orgKey: orgToCheckList) {
                    for (Integer rcKey: rcToCheckList) {
                        keyList.add(orgKey + "/" + rcKey);
                    }
                    for (Integer slKey : slToCheckList) {
                        keyList.add(orgKey + "/" + slKey);
                    }
                }
            } else if (orgSelectedNum > 0) {
                // 按组织id生成key
                for (Integer orgKey: orgToCheckList) {
                    keyList.add(String.valueOf(orgKey));
                }
            } else if (resTypeSelectedNum > 0) {
                // 按资源类别或者技能等级生成key
                for (Integer rcKey: rcToCheckList) {
                    keyList.add(String.valueOf(rcKey));
                }
                for (Integer slKey: slToCheckList) {
                    keyList.add(String.valueOf(slKey));
                }
            }
            // Fetched once per time unit; it resolves skill level keys that are not nodes of the
            // ResourceCategory tree.
            List allSlList = resourceIF.getSkillLevelByCompanyKey(company.getCompanyKey());
            for (String keyStr : (List<String>)keyList) {
                if (!groupMap.containsKey(keyStr)) {
                    String series = "";
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        int orgKey = Integer.parseInt(keyStr.split("/")[0]);
                        int rcslKey = Integer.parseInt(keyStr.split("/")[1]);
                        TreeNode orgNode = comOBS.getTreeNode(orgKey);
                        Organization org = (Organization) orgNode.getValue();
                        
                        String orgName = org.getOrgBase().getName();
                        String rcslName = "";
                        // A key not found in the ResourceCategory tree is treated as a skill level
                        // key; its name and owning category come from the company's skill level
                        // list, giving a "Category/Skill" name.
                        TreeNode rcNode = hrbsTree.getTreeNode(rcslKey);
                        if (rcNode == null) {
                            int rcKey = 0;
                            String slName = "";
                            for (Object slObj : allSlList) {
                                SkillLevelBase slb = (SkillLevelBase)slObj;
                                if (slb.getSlObjKey() == rcslKey) {
                                    slName = slb.getName();
                                    rcKey = slb.getRcObjKey();
                                }
                            }
                            rcNode = hrbsTree.getTreeNode(rcKey);
                            ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                            rcslName = rc.getRcBase().getName() + "/" + slName;
                        } else {
                            ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                            rcslName = rc.getRcBase().getName();
                        }
                        series = orgName + " " + rcslName;
                    } else if (orgSelectedNum > 0) {
                        int orgKey = Integer.parseInt(keyStr);
                        TreeNode orgNode = comOBS.getTreeNode(orgKey);
                        Organization org = (Organization) orgNode.getValue();
                        series = org.getOrgBase().getName();
                    } else if (resTypeSelectedNum > 0) {
                        // Without an org part the whole key string is the category or skill level
                        // key, resolved the same way as above.
                        int rcslKey = Integer.parseInt(keyStr);
                        TreeNode rcNode = hrbsTree.getTreeNode(rcslKey);
                        if (rcNode == null) {
                            int rcKey = 0;
                            String slName = "";
                            for (Object slObj : allSlList) {
                                SkillLevelBase slb = (SkillLevelBase)slObj;
                                if (slb.getSlObjKey() == rcslKey) {
                                    slName = slb.getName();
                                    rcKey = slb.getRcObjKey();
                                }
                            }
                            rcNode = hrbsTree.getTreeNode(rcKey);
                            ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                            series = rc.getRcBase().getName() + "/" + slName;
                        } else {
                            ResourceCategory rc = (ResourceCategory) rcNode.getValue();
                            series = rc.getRcBase().getName();
                        }
                    }
                    HashMap map = new HashMap();
                    map.put("category", category);
                    map.put("series", series);
                    // Zero is stored as a double so it has the same type as the rounded sums.
                    map.put("value", 0d);
                    dataList.add(map);
                }
            }
        }
        // Points are ordered by time unit; within a unit, group points come first, then the zero
        // points.
        return dataList;
    }
}
