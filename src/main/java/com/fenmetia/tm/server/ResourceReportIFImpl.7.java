package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {
	private final Logger log = LoggerFactory.getLogger(getClass());
	@Autowired private CalendarIF calendarIF;
	@Autowired private ResourceIF resourceIF;
	@Autowired private UserIF userIF = null;

	@Override
	public void setResourceToMoneyMap(Company	company, FormSetting fs, List allResResUsageList, String usageType,
			CtuDate reportBeginDate, CtuDate reportEndDate, Project project,
			TreeMap resourceToMoneyMap, HashMap anyObjDailyDetailMap, HashMap resourceKeyToResourceMap,
			HashMap resourceKeyToTopicChildNumbersMap, StringBuilder showTopicMaxTierStr) throws ServerException
	{
		// With no usages nothing is added to any output map or to showTopicMaxTierStr.
		if (allResResUsageList == null || allResResUsageList.size() == 0) {
			return;
		}

		boolean isProjectTier = false;

		if (fs.getValue("display_task_order").equals("project")) {
			isProjectTier = true;
		}

		List userKeyList = CtuUtil.makeTokens(fs.getValue("member_list"),",");
		List tkeyList = CtuUtil.makeTokens(fs.getValue("tkey"),",");

		HashMap mapUsers = getUsersWithResource(company, userKeyList, allResResUsageList);

		filterResourceUsageByUserKeysAndTopicKeys(company, allResResUsageList, userKeyList, tkeyList, project,
				resourceKeyToResourceMap);

		// Checked again after filtering. When nothing is left, neither report builder runs and
		// showTopicMaxTierStr is left untouched.
		if (allResResUsageList == null || allResResUsageList.size() == 0) {
			return;
		}

		if (isProjectTier) {
			//sign the fact that the task not has child topic
			parseToProjectTierReport(allResResUsageList, resourceToMoneyMap,
					anyObjDailyDetailMap, reportBeginDate, reportEndDate, mapUsers);

			showTopicMaxTierStr.append("0");
		} else {
			parseToNonProjTierReport(company, allResResUsageList, resourceToMoneyMap,
					anyObjDailyDetailMap, reportBeginDate, reportEndDate, project,
					resourceKeyToResourceMap, fs, resourceKeyToTopicChildNumbersMap,
					showTopicMaxTierStr, mapUsers);
		}
	}

	/**
	 * Maps each human resource key, as a string, to its user. A resource whose attr2 matches none
	 * of the fetched users still gets an entry with a null value, so containsKey is true while get
	 * returns null.
	 */
	private HashMap getUsersWithResource(Company company, List userKeyList, List allResResUsageList) throws ServerException{
		HashMap mapUsers = new HashMap();
		List members = userIF.getUsersByCompany(company, userKeyList);

		HashMap membersMap = new HashMap();
		for (int i = 0; i < members.size(); i++) {
			User u = (User) members.get(i);
			membersMap.put(Integer.toString(u.getUserKey()), u);
		}
		List listResourceKeys =  new LinkedList();
		Iterator it = allResResUsageList.iterator();
		while(it.hasNext()) {
			ResourceUsage resUsage = (ResourceUsage)it.next();
			String strResKey = Integer.toString(resUsage.getResObjKey());
			listResourceKeys.add(strResKey);
		}
		List listHumanResource = resourceIF.getHumanResourcesByUserKeys(company.getCompanyKey(), userKeyList, false);
		for (int i = 0; i < listHumanResource.size(); i++) {
			Resource res = (Resource)listHumanResource.get(i);
			// attr2 is compared with Integer.toString of the user key, so it must hold the bare
			// decimal key.
			String userkey = res.getAttr2();
			User user = (User) membersMap.get(userkey);
			if(user!=null){
				mapUsers.put(Integer.toString(res.getResObjKey()), user);
			}else{
				mapUsers.put(Integer.toString(res.getResObjKey()), null);
			}
		}
		return mapUsers;
	}

	@Override
	public String getQueryFromProjResourceReservedReportFs(FormSetting styleFs)
	{
		String query = "";
		String tkey = styleFs.getValue("tkey");
		String rangeType = styleFs.getValue("range_type");
		String beginDate = "";
		String endDate = "";
		String memberList=styleFs.getValue("member_list");
		boolean dateUserDefine = false;

		if(rangeType.equals("ud")) {
			dateUserDefine = true;
			try{
				beginDate = new CtuDate(styleFs.getValue("created_at_0")).toYYYYMMDD();
				endDate = new CtuDate(styleFs.getValue("created_at_1")).toYYYYMMDD();
			}catch(Exception ex){
				log.warn("~accident~ : impossible parse begin/end CtuDate failed in getQueryFromProjResourceReservedReportFs , "+ex.fillInStackTrace());
			}
		}

		// Builds e.g. "1002:5;1003:ud:<begin>:<end>;1008:3,4". Begin and end are appended only for
		// range "ud"; a failed date parse leaves them empty, giving "1003:ud::".
		query = "1002:" + tkey + ";" + "1003:" + rangeType
				+ (dateUserDefine?":" + beginDate + ":" + endDate:"")+";"+"1008:" + memberList;

		return query;
	}

	@Override
	public String getFormatFromProjResourceReservedReportFs(FormSetting styleFs)
	{
		boolean topicTierUserDefine = false;
		String whatTier = "";

		if(styleFs.getValue("display_task_order").equals("tiers")) {
			topicTierUserDefine = true;
			whatTier = styleFs.getValue("what_tier");
		}

		String format = "";
		// Builds e.g. "1005:<spend>;1009:<daily>;1010:tiers:2". The tier is appended only when
		// display_task_order is "tiers".
		format = "1005:"+ styleFs.getValue("spend_type")+";"+"1009:"+styleFs.getValue("is_show_daily_detail")+";" + "1010:" + styleFs.getValue("display_task_order") + (topicTierUserDefine?":" + whatTier:"");

		return format;
	}

	@Override
	public List getEveryDayDateListByBeginAndEndDate(CtuDate beginDate,CtuDate endDate)
	{
		List everyDayDateList = new LinkedList();

		// Walks one day at a time and advances the caller's beginDate itself, so afterwards it
		// sits one day past endDate. Clones are stored so each entry keeps its own day. Both ends
		// are included, and a begin after end yields an empty list.
		while(beginDate.getYYYYMMDD() <= endDate.getYYYYMMDD()) {
			everyDayDateList.add(beginDate.clone());
			beginDate.addDays(1);
		}

		return everyDayDateList;
	}

	@Override
	public List getResourceChartsSelectingItemsList(Company company, User user) throws ServerException
	{
		List itemList = new LinkedList();
		HashMap userMap = new HashMap();

		boolean  isDeptAuth = resourceIF.canManageOrganization(company, user, user.getOrgKey());
		boolean isSuperUser = resourceIF.isSuperUser(user);
		boolean isHRBSadmin = resourceIF.isHRBSadmin(user);

		// Admins and super users see every user. Others get their organisation's users (only with
		// department rights) plus their projects' members, one entry per map key.
		if(isHRBSadmin || isSuperUser) {
			userMap = userIF.getAllUserBriefHashMap(company);
		} else {
			if(isDeptAuth) {
				resourceIF.getUsersByOrgList(company, user, userMap);
			}

			resourceIF.getAllProjMembersByProject(company, user, userMap);
		}

		itemList.addAll(userMap.values());

		return itemList;
	}

	@Override
	public List getHumanSelectingItemsList(Company company, User user) throws ServerException
	{
		List itemList = new LinkedList();

		boolean  isHrbsadmin = resourceIF.isHRBSadmin(user);
		boolean isProjManager = resourceIF.canManageProj(company, user);
		boolean getAlluser = false;
		// HRBS admins skip this load. For others, loadSelfAndSubStaffByOrgKey fills itemList,
		// which the not-archived lookup below then receives. When it returns true, or the user is
		// an admin or project manager, that list is replaced by all company users.
		if(!isHrbsadmin) {
			getAlluser = loadSelfAndSubStaffByOrgKey(company.getCompanyKey(), user.getOrgKey(), user, itemList);
		}
		if(getAlluser || isHrbsadmin || isProjManager) {
			itemList = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		} else  {
			itemList = userIF.getNotArchivedUserBriefsByCompanyKey(company.getCompanyKey(), itemList);
		}

		return itemList;
	}

	@Override
	public List<ResourceUsage> getReserveResUsageForOrgResReport(FormSetting fs, Company company,
			List<Integer> orgToCheckList, List<Integer> rcToCheckList, List<Integer> slToCheckList,
			CtuDate reportBeginDate, CtuDate reportEndDate) throws ServerException {
		//1. prepare the condition
		StringBuilder orgBuffer = new StringBuilder();
		//get the org_obj_keys
		for (Integer orgObjKey : orgToCheckList) {
			// A key counts as first when indexOf finds it at position 0. An empty list leaves the
			// string empty, and its IN clause is then left out.
			if(orgToCheckList.indexOf(orgObjKey) == 0) {
				orgBuffer.append(orgObjKey);
			} else {
				orgBuffer.append("," + orgObjKey);
			}
		}
		String orgObjKeys = orgBuffer.toString();

		StringBuilder rcBuffer = new StringBuilder();
		//get the rc_obj_keys
		for (Integer rcObjKey: rcToCheckList) {
			if(rcToCheckList.indexOf(rcObjKey) == 0) {
				rcBuffer.append(rcObjKey);
			} else {
				rcBuffer.append("," + rcObjKey);
			}
		}
		String rcObjKeys = rcBuffer.toString();

		StringBuilder slBuffer = new StringBuilder();
		//get the sl_obj_keys
		for (Integer slObjKey: slToCheckList) {
			if(slToCheckList.indexOf(slObjKey) == 0) {
				slBuffer.append(slObjKey);
			} else {
				// The space after the comma is harmless inside an SQL IN list.
				slBuffer.append(", " + slObjKey);
			}
		}
		String slObjKeys = slBuffer.toString();

		//2. prepare the extra condition
		StringBuilder query = new StringBuilder();

		query.append("AND u.type = 'R' AND u.res_type = 'H' ");

		//according to the org_obj_key
		if(orgObjKeys.length() > 0) {
			query.append("AND r.org_obj_key IN (" + orgObjKeys + ") ");
		}

		//based on the rc_obj_key and sl_obj_key
		if (rcObjKeys.length() > 0 && slObjKeys.length() > 0){//rc&sl 选中
			// With both categories and skill levels chosen, a row matches when either of its keys
			// is in the list, not only when both are.
			query.append("AND (u.rc_obj_key IN (" + rcObjKeys + ") OR u.sl_obj_key IN (" + slObjKeys + ")) ");
		} else if(rcObjKeys.length() > 0) {
			query.append("AND u.rc_obj_key IN (" + rcObjKeys + ") ");
		} else if(slObjKeys.length() > 0) {
			query.append("AND u.sl_obj_key IN (" + slObjKeys + ") ");
		}

		//条件中加上日期的限制
		query.append("AND (u.booked_on >= " + reportBeginDate.getYYYYMMDD() + " AND u.booked_on <= " + reportEndDate.getYYYYMMDD() + ")");

		Literal extraCondition = new Literal(query.toString());
		int companyKey = company.getCompanyKey();

		//3. get the result from db
		List queryResult = findResourceUsages(companyKey, extraCondition);

		return queryResult;
	}

	@Override
	public void computeReserveResUsagesForOrgResReport(HashMap<String, RmReportOrgResTypeBean> dataBeanMap, FormSetting fs,
			Map<Integer, WorkMonthCalculator> projKeyToCalculator, List<ResourceUsage> reservationResUsagesList,
			CtuDate reportBeginDate, CtuDate reportEndDate, CompanyOBS comOBS, HRBSRoot hrbsTree) {
		int timeType = 0;
		//controll the begin and report date
		int minDate = -1;
		int maxDate = -1;

		final int HOUR = 1;
		final int DAY = 2;
		final int MONTH = 3;
		String timeTypeStr = fs.getValue("time_type");

		String orgSelect = fs.getValue("org_select").trim();
		String resTypeSelect = fs.getValue("resType_select").trim();
		boolean isOrgOnly = false;
		boolean isResTypeOnly = false;
		boolean isBothSelected = false;
		// Exactly one flag ends up set. Both selects filled gives org plus type; an empty org
		// select gives type only, also when both are empty; otherwise org only.
		if(!orgSelect.equals("") && !resTypeSelect.equals("")) {//both org and resource type are selected
			isBothSelected = true;
		} else if(orgSelect.equals("")) {//just resource tpye selected
			isResTypeOnly = true;
		} else if(resTypeSelect.equals("")) {//just org selected
			isOrgOnly = true;
		}

		if(timeTypeStr.equals("hour")) {
			timeType = HOUR;
		} else if(timeTypeStr.equals("day")) {
			timeType = DAY;
		}else if(timeTypeStr.equals("month")) {
			timeType = MONTH;
		} else {
			// Any unrecognised time_type counts in hours.
			timeType = HOUR;
		}

		//获取日期 要根据date确定时间范围
		CtuDate date = new CtuDate();
		Iterator ruIterator = reservationResUsagesList.iterator();
		while(ruIterator.hasNext()) {
			ResourceUsage resUsage = (ResourceUsage) ruIterator.next();

			int orgKey = resUsage.getResOrgKey();
			int rcKey = resUsage.getRcObjKey();
			int slKey = resUsage.getSlObjKey();
			int bookedDate = resUsage.getBookedOn();

			//get booked date and put it into date
			date.setDate(bookedDate);

			// -1 marks that no row has been seen yet.
			if(minDate == -1 || minDate > bookedDate) {
				minDate = bookedDate;
			}

			if(maxDate == -1 || maxDate < bookedDate) {
				maxDate = bookedDate;
			}

			float manpowerTime = 0;
			float manpowerCost = 0;

			//organization and resourceCategory
			Organization org = null;
			ResourceCategory rc = null;

			String key = "";
			if(isBothSelected) {
				// A non-zero skill level wins over the resource category. Org 12 with sl 0 and rc
				// 7 gives key "12/7"; with sl 9 it gives "12/9".
				key = orgKey + "/" + (slKey != 0?slKey:rcKey);
				org = comOBS.getOrganization(orgKey);
				rc = hrbsTree.getRC(rcKey);
			} else if(isResTypeOnly) {//only rc or sl
				key = String.valueOf((slKey != 0?slKey:rcKey));
				rc = hrbsTree.getRC(rcKey);
			} else if(isOrgOnly) {
				key = String.valueOf(orgKey);
				org = comOBS.getOrganization(orgKey);
			}

			RmReportOrgResTypeBean bean = null;
			// Totals are read from the existing bean and the row's amounts added below, so one
			// bean accumulates every row with the same key. Names are set only when the bean is
			// first created.
			if(dataBeanMap.containsKey(key)) {
				bean = dataBeanMap.get(key);

				manpowerTime = bean.getTotalReserveManPowerTime();
				manpowerCost = bean.getTotalReserveManPowerCost();
			} else {
				bean = new RmReportOrgResTypeBean();
				if(isBothSelected) {
					bean.setOrgName(org.getOrgBase().getName());
					// The resource category name is set either way; a skill level name only when
					// one of the category's levels has the row's sl key.
					if(rc.getRcBase().containsSL()) {
						List slList = rc.getSkillLevels();
						for(int i = 0; i < slList.size(); i++) {
							SkillLevel sl = (SkillLevel) slList.get(i);
							if(slKey == sl.getSlBase().getSlObjKey()){
								bean.setSlName(sl.getSlBase().getName());
							}
						}
						bean.setRcName(rc.getRcBase().getName());
					} else {
						bean.setRcName(rc.getRcBase().getName());
					}
				}
				if(isResTypeOnly) {
					if(rc.getRcBase().containsSL()) {
						List slList = rc.getSkillLevels();
						for(int i = 0; i < slList.size(); i++) {
							SkillLevel sl = (SkillLevel) slList.get(i);
							if(slKey == sl.getSlBase().getSlObjKey()){
								bean.setSlName(sl.getSlBase().getName());
							}
						}
						bean.setRcName(rc.getRcBase().getName());
					} else {
						bean.setRcName(rc.getRcBase().getName());
					}
				}
				if(isOrgOnly) {
					bean.setOrgName(org.getOrgBase().getName());
				}
			}

			//manpower time
			//根据用户设定日历计算工时：开始
			switch (timeType) {
			case HOUR:
				bean.setTotalReserveManPowerTime(manpowerTime + resUsage.getRt() + resUsage.getOt());
				break;
			case DAY:
				bean.setTotalReserveManPowerTime(manpowerTime + resUsage.getRtInDays() + resUsage.getOtInDays());
				break;
			case MONTH:
				// Needs a calculator for every project in the list, as built by
				// getWorkMonthCalculators. Days become months by dividing by the project's working
				// days in the booked month, so 20 reserved days in a 20-day month add 1.
				WorkMonthCalculator calculator = projKeyToCalculator.get(resUsage.getProjObjKey());
				int workDaysInMonth = calculator.getDaysInMonth(resUsage.getBookedOn());
				bean.setTotalReserveManPowerTime(manpowerTime + (resUsage.getRtInDays() / workDaysInMonth) + (resUsage.getOtInDays() / workDaysInMonth));
				break;
			default:
				break;
			}
			//工时计算：结束

			//manpower cost
			bean.setTotalReserveManPowerCost(manpowerCost + resUsage.getRtCost() + resUsage.getOtCost());

			dataBeanMap.put(key, bean);
		}

		//if rangeType is all , begin / end date
		String rangeType = fs.getValue("range_type");
		if(rangeType.equals("all")) {
			// With range "all", the caller's reportBeginDate and reportEndDate are overwritten in
			// place. Begin takes the earliest booked day when it is empty, equals 19000101, or is
			// later than that day. End takes the latest booked day when it is empty, equals
			// 30000101, or is later than that day. With no rows both stay as they were.
			if(minDate != -1 && (reportBeginDate.toString().equals("") || minDate < reportBeginDate.getYYYYMMDD() || reportBeginDate.getYYYYMMDD() == 19000101)) {
				reportBeginDate.setDate(minDate);
			}

			if(maxDate != -1 && (reportEndDate.toString().equals("") || maxDate < reportEndDate.getYYYYMMDD() || reportEndDate.getYYYYMMDD() == 30000101)) {
				reportEndDate.setDate(maxDate);
			}
		}
	}

	@Override
	public List<TimeReport> getTimeReportForOrgResReport(FormSetting fs, Company company,
			List<Integer> orgToCheckList, List<Integer> rcToCheckList, List<Integer> slToCheckList,
			CtuDate reportBeginDate, CtuDate reportEndDate) throws ServerException {
		//1. prepare the condition
		StringBuilder orgBuffer = new StringBuilder();
		//get the org_obj_keys
		for (Integer orgObjKey : orgToCheckList) {
			if(orgToCheckList.indexOf(orgObjKey) == 0) {
				orgBuffer.append(orgObjKey);
			} else {
				orgBuffer.append("," + orgObjKey);
			}
		}
		String orgObjKeys = orgBuffer.toString();

		StringBuilder rcBuffer = new StringBuilder();
		//get the rc_obj_keys
		for (Integer rcObjKey: rcToCheckList) {
			if(rcToCheckList.indexOf(rcObjKey) == 0) {
				rcBuffer.append(rcObjKey);
			} else {
				rcBuffer.append("," + rcObjKey);
			}
		}
		String rcObjKeys = rcBuffer.toString();

		StringBuilder slBuffer = new StringBuilder();
		//get the sl_obj_keys
		for (Integer slObjKey: slToCheckList) {
			if(slToCheckList.indexOf(slObjKey) == 0) {
				slBuffer.append(slObjKey);
			} else {
				slBuffer.append(", " + slObjKey);
			}
		}
		String slObjKeys = slBuffer.toString();

		//2. prepare the extra condition
		StringBuilder query = new StringBuilder();

		//according to the org_obj_key
		if(orgObjKeys.length() > 0) {
			query.append("AND u.org_obj_key IN (" + orgObjKeys + ") ");
		}

		//based on the rc_obj_key and sl_obj_key
		if(rcObjKeys.length() > 0 && slObjKeys.length() > 0) {
			query.append("AND (ru.rc_obj_key IN (" + rcObjKeys + ") OR ru.sl_obj_key IN (" + slObjKeys + ")) ");
		} else if(rcObjKeys.length() > 0) {
			query.append("AND ru.rc_obj_key IN (" + rcObjKeys + ") ");
		} else if(slObjKeys.length() > 0) {
			query.append("AND ru.sl_obj_key IN (" + slObjKeys + ") ");
		}

		//条件中加上日期的限制
		query.append("AND (s.report_day >=" + reportBeginDate.getYYYYMMDD() +" AND s.report_day <=" + reportEndDate.getYYYYMMDD() + ")");

		Literal extraCondition = new Literal(query.toString());
		int companyKey = company.getCompanyKey();

		//3. get the result from db
		List queryResult = findTimeReports(companyKey, extraCondition);

		return queryResult;
	}

	@Override
	public Map<Integer, WorkMonthCalculator> getWorkMonthCalculators(List<ResourceUsage> resourceUsages,
			List<TimeReport> timeReports) throws ServerException {
		Map projKeyToCalculators = new HashMap<Integer, WorkMonthCalculator>();
		// One calculator per project key, fetched on first sight and shared across both lists; a
		// null list is skipped. The company key used is the one on the first row seen for each
		// project.
		if(resourceUsages != null) {
			for (ResourceUsage ru : resourceUsages) {
				if(!projKeyToCalculators.containsKey(ru.getProjObjKey())) {
					WorkMonthCalculator calculator
					= calendarIF.getWorkMonthCalculator(ru.getCompanyKey(), ru.getProjObjKey());
					projKeyToCalculators.put(ru.getProjObjKey(), calculator);
				}
			}
		}

		if (timeReports != null) {
			for (TimeReport report : timeReports) {
				if(!projKeyToCalculators.containsKey(report.getProjObjKey())) {
					WorkMonthCalculator calculator
					= calendarIF.getWorkMonthCalculator(report.getCompanyKey(), report.getProjObjKey());
					projKeyToCalculators.put(report.getProjObjKey(), calculator);
				}
			}
		}

		return projKeyToCalculators;
	}
}
