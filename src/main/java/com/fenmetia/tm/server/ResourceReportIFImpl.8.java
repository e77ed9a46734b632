package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {

    @Override
	public void computeTimeReportsForOrgResReport(HashMap<String, RmReportOrgResTypeBean> dataBeanMap,Company company,FormSetting fs,Map<Integer,WorkMonthCalculator> projKeyToCalculator,
			List<TimeReport> timeReportsList,CtuDate reportBeginDate,CtuDate reportEndDate,CompanyOBS comOBS,HRBSRoot hrbsTree)
	{
		int timeType = 0; //HOUR,DAY,MONTH
		int minDate = -1;
		int maxDate = -1;

		final int HOUR = 1,DAY =2 ,MONTH = 3;
		String timeTypeStr = fs.getValue("time_type");
		String orgSelect = fs.getValue("org_select").trim();
		String resTypeSelect = fs.getValue("resType_select").trim();

		boolean isOrgOnly = false;
		boolean isResTypeOnly = false;
		boolean isBothSelected = false;
		// If both selections are empty, this falls into the res-type-only branch, not org-only.
		if(!orgSelect.equals("") && !resTypeSelect.equals(""))
		{
			isBothSelected = true;
		}
		else if(orgSelect.equals(""))
		{
			isResTypeOnly = true;
		}
		else if(resTypeSelect.equals(""))
		{
			isOrgOnly = true;
		}
		if(timeTypeStr.equals("hour"))
		{
			timeType = HOUR;
		}
		else if(timeTypeStr.equals("day"))
		{
			timeType = DAY;
		}
		else if(timeTypeStr.equals("month"))
		{
			timeType = MONTH;
		}
		else
		{
			// Any unrecognized time_type is reported in hours.
			timeType = HOUR;
		}

		CtuDate date = new CtuDate();

		Iterator trIterator = timeReportsList.iterator();
		while (trIterator.hasNext())
		{
			TimeReport report = (TimeReport)trIterator.next();

			int orgKey = report.getOrgObjKey();
			int rcKey = report.getRcObjKey();
			int slKey = report.getSlObjKey();
			int reportDate = report.getReportDay();

			date.setDate(reportDate);

			if(minDate==-1 || minDate >reportDate)
				minDate = reportDate;
			if(maxDate==-1 || maxDate <reportDate)
				maxDate=reportDate;

			float manpowerTime = 0;
			float manpowerCost = 0;
			
			Organization org = null;
			ResourceCategory rc = null;

			String key = "";
			if(isBothSelected)
			{
				// A nonzero skill level key takes the place of the resource category key, so
				// reports with a skill level are grouped per level. Example: org 5 with sl 7 gives
				// "5/7", and org 5 with sl 0 and rc 9 gives "5/9".
				key = orgKey + "/" + ((slKey != 0) ? (slKey) : rcKey);
				org = comOBS.getOrganization(orgKey); 
				rc = hrbsTree.getRC(rcKey);
			}
			else if(isResTypeOnly)
			{
				key = String.valueOf((slKey != 0) ? (slKey) : rcKey);
				rc = hrbsTree.getRC(rcKey);
			}
			else if(isOrgOnly)
			{
				key = String.valueOf(orgKey);
				org = comOBS.getOrganization(orgKey); 
			}
			
			RmReportOrgResTypeBean bean = null;		
			if(dataBeanMap.containsKey(key))
			{
				bean = (RmReportOrgResTypeBean)dataBeanMap.get(key);
				manpowerTime = bean.getTotalActualManpowerTime();
				manpowerCost = bean.getTotalActualManpowerCost();
			}
			else
			{            
				// Names are set only when a key is first seen. Later reports with the same key
				// only add to its time and cost.
				bean = new RmReportOrgResTypeBean();                
				if(isBothSelected)
				{
					bean.setOrgName(org.getOrgBase().getName());

					if(rc.getRcBase().containsSL())
					{
						List slList = rc.getSkillLevels();
						for(int i=0;i<slList.size();i++)
						{
							SkillLevel sl = (SkillLevel)slList.get(i);

							// Only the skill level whose key equals slKey names the bean. If none
							// match, only the RC name is set.
							if( slKey == sl.getSlBase().getSlObjKey())
								bean.setSlName(sl.getSlBase().getName());
						}
						bean.setRcName(rc.getRcBase().getName());
					}
					else
					{
                        bean.setRcName(rc.getRcBase().getName());
					}
				}

				if(isResTypeOnly)
				{
					if(rc.getRcBase().containsSL())
					{
						List slList = rc.getSkillLevels();
						for(int i=0;i<slList.size();i++)
						{
							SkillLevel sl = (SkillLevel)slList.get(i);

							if( slKey == sl.getSlBase().getSlObjKey())
								bean.setSlName(sl.getSlBase().getName());
						}
						bean.setRcName(rc.getRcBase().getName());
					}
					else 
					{
						bean.setRcName(rc.getRcBase().getName());
					}    
				}

				if(isOrgOnly)
				{
					bean.setOrgName(org.getOrgBase().getName());
				}
			}
			int workHoursPerDay = company.getWorkhoursPerDay();
			WorkMonthCalculator calculator = (WorkMonthCalculator)projKeyToCalculator.get(report.getProjObjKey());
			// The calculator is read before the switch, even in hour mode, so every report's
			// project must have an entry in projKeyToCalculator.
			int workHoursPerMonth = workHoursPerDay * calculator.getDaysInMonth(report.getReportDay()); // get workdays in this month.
			float tempRt = 0;
			float tempOt = 0;

			switch(timeType)
			{
			case HOUR:
				bean.setTotalActualManpowerTime(manpowerTime + report.getRt() + report.getOt());
				break;
			case DAY:
				tempRt = report.getRt()/(workHoursPerDay);
				tempOt = report.getOt()/(workHoursPerDay);
				bean.setTotalActualManpowerTime(manpowerTime + tempRt + tempOt);
				break;
			case MONTH:
				tempRt = report.getRt()/workHoursPerMonth;
				tempOt = report.getOt()/workHoursPerMonth;
				bean.setTotalActualManpowerTime(manpowerTime + tempRt + tempOt);
				break;
			}

			// Cost is summed the same way for every time type. Only the time figure is converted
			// to days or months.
			bean.setTotalActualManpowerCost(manpowerCost + report.getRtCost() + report.getOtCost());

			dataBeanMap.put(key, bean);

		}
		String rangeType = fs.getValue("range_type");
		if(rangeType.equals("all"))
		{
			// For "all", the caller's begin and end dates are changed in place to the span of the
			// reports when they are blank, narrower than that span, or hold the 19000101 /
			// 30000101 bounds. With no reports (-1), they are left as they are.
			if( minDate!=-1 && (reportBeginDate.toString().equals("") || minDate < reportBeginDate.getYYYYMMDD() || reportBeginDate.getYYYYMMDD()==19000101))
				reportBeginDate.setDate(minDate);

			if( maxDate!=-1 && (reportEndDate.toString().equals("") || maxDate > reportEndDate.getYYYYMMDD() || reportEndDate.getYYYYMMDD()==30000101))
				reportEndDate.setDate(maxDate);
		}
	}

    @Override
	public List<Integer> computeTimeIntervals(CtuDate reportBeginDate, CtuDate reportEndDate, String timeUnitType) 
	{
		CtuDate beginDate = null;
		CtuDate endDate = null;

		// These are copies, so advancing them never moves the caller's report dates.
		beginDate = new CtuDate(reportBeginDate.getYYYYMMDD());
		endDate = new CtuDate(reportEndDate.getYYYYMMDD());

		List  timeUnitsList= new LinkedList();

		if(timeUnitType.equals("day"))
		{
			// The list holds back-to-back [start, nextStart] pairs, so each interval's start is
			// repeated as the previous one's end. A two-day range gives four entries: d1, d2, d2,
			// d3. A begin after the end, or an unknown unit, gives an empty list.
			while ( beginDate.isOlderOrEqual(endDate) )
			{
				timeUnitsList.add(beginDate.getYYYYMMDD());
				beginDate.addDays(1);
				timeUnitsList.add(beginDate.getYYYYMMDD());
			}         
		}
		else if(timeUnitType.equals("week"))
		{
			// This aligns to the first day of the week, so the first interval can start before
			// reportBeginDate. The month and season branches align the same way.
			beginDate.setToFirstDayOfWeek();
			while ( beginDate.isOlderOrEqual(endDate) )
			{
				timeUnitsList.add(beginDate.getYYYYMMDD());
				beginDate.addDays(7);
				timeUnitsList.add(beginDate.getYYYYMMDD());
			}  
		}
		else if(timeUnitType.equals("month"))
		{
			beginDate.setToFirstDayOfMonthsLater(0);
			while ( beginDate.isOlderOrEqual(endDate) )
			{
				timeUnitsList.add(beginDate.getYYYYMMDD());
				beginDate.setToFirstDayOfMonthsLater(1);
				timeUnitsList.add(beginDate.getYYYYMMDD());
			}  
		}
		else if(timeUnitType.equals("season"))
		{
			beginDate.setToFirstDayOfQuartersLater(0);
			while ( beginDate.isOlderOrEqual(endDate) )
			{
				timeUnitsList.add(beginDate.getYYYYMMDD());
				beginDate.setToFirstDayOfQuartersLater(1);
				timeUnitsList.add(beginDate.getYYYYMMDD());
			}  
		}

		return timeUnitsList;
	}

    @Override
	public ResourceChart getOrgResReportBarChart (FormSetting fs,CtuResourceBundle rb,List chartDataList,
			CtuDate reportBeginDate,CtuDate reportEndDate,boolean isCost,String unit,String timeTypeUnit)
	{

		StringBuilder chartTitle = new StringBuilder();

		String categoryAxisLabel = "";
		String seriesAxisLabel = "";

		String resTypeSelect = fs.getValue("resType_select");

		if(resTypeSelect.equals(""))
		{
			if(isCost)
			{
				seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_cost")
						+ "(" + unit + ")";

			}
			else
			{
				seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join")
						+ "(" + unit + ")";

			}
		}
		else
		{
			if(isCost)
			{
				seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_cost")
						+ "(" + unit + ")";
			}
			else
			{
				seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join")
						+ "(" + unit + ")";
			}
		}

		// The title and category label are empty. Only the series axis is labeled.
		ResourceChart resourceChart = new ResourceChart(chartTitle.toString(), categoryAxisLabel, seriesAxisLabel);

		resourceChart.makeBarChart(chartDataList,false,true, true, true,null);
		return resourceChart;

	}

    @Override
	public List<TimeReport> getTimeReportForProjectTimeReport(String userKeys,int companyKey ,
			CtuDate reportBeginDate,CtuDate reportEndDate)
					throws ServerException
	{
		List timeReportsList = null;
		StringBuilder buffer = new StringBuilder();
		// The user keys are inserted as a list of parsed integers. Dates are inserted as YYYYMMDD
		// numbers, and both ends are inclusive.
		buffer.append("AND s.user_key IN (" + toKeyList(userKeys) + ") AND (s.report_day >= " +
				reportBeginDate.getYYYYMMDD() + " AND s.report_day <= " + reportEndDate.getYYYYMMDD() + ")");

		Literal extraStatement = new Literal(buffer.toString());
		timeReportsList = findTimeReports(companyKey,extraStatement);

		return timeReportsList;
	}


    @Override
	public List<TimeReport> getTimeReportForHumanResourceReport(String userKeys,int companyKey ,
			CtuDate reportBeginDate,CtuDate reportEndDate)
					throws ServerException
	{
		List timeReportsList = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append("AND s.user_key IN (" + toKeyList(userKeys) + ") AND (s.report_day >= " +
				reportBeginDate.getYYYYMMDD() + " AND s.report_day <= " + reportEndDate.getYYYYMMDD() + ")");

		Literal extraStatement = new Literal(buffer.toString());
		timeReportsList = findTimeReports(companyKey,extraStatement);

		return timeReportsList;
	}

    @Override
	public List<ResourceUsage> getResUsageForProjectTimeReport(String userKeys,
			int companyKey,
			CtuDate reportBeginDate,
			CtuDate reportEndDate) 
					throws ServerException 
	{
		List resUsagesList = null;
		StringBuilder buffer = new StringBuilder();
		// Only usages of type 'R' are selected. Both booked_on bounds are inclusive.
		buffer.append("AND u.type = 'R' AND r.user_key IN (" + toKeyList(userKeys) + ") AND (u.booked_on >= " + 
				reportBeginDate.getYYYYMMDD() + " AND u.booked_on <= " + reportEndDate.getYYYYMMDD() + ")");
		Literal extraStatement = new Literal(buffer.toString());
		resUsagesList = findResourceUsages(companyKey,extraStatement);

		return resUsagesList;
	}

    @Override
	public List<ResourceUsage> getResUsageForHumanResourceReport(String userKeys,
			int companyKey,
			CtuDate reportBeginDate,
			CtuDate reportEndDate) 
					throws ServerException 
	{
		List resUsagesList = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append("AND u.type = 'R' AND r.user_key IN (" + toKeyList(userKeys) + ") AND (u.booked_on >= " + 
				reportBeginDate.getYYYYMMDD() + " AND u.booked_on <= " + reportEndDate.getYYYYMMDD() + ")");
		Literal extraStatement = new Literal(buffer.toString());
		resUsagesList = findResourceUsages(companyKey,extraStatement);

		return resUsagesList;
	}

    @Override
	public List<TimeReport> getTimeReportForHumanResourceReportByUserAndProject(int companyKey,int userKey,int projObjKey ,
			CtuDate reportBeginDate,CtuDate reportEndDate)
					throws ServerException
	{
		List timeReportsList = null;
		StringBuilder buffer = new StringBuilder();
		// Both keys are int parameters, so only digits go into the fragment.
		buffer.append("AND s.user_key = " + userKey + " AND c.proj_obj_key = " + projObjKey + " " +
				"AND (s.report_day >= " + reportBeginDate.getYYYYMMDD() + " " +
				"AND s.report_day <= " + reportEndDate.getYYYYMMDD() + ")");

		Literal extraStatement = new Literal(buffer.toString());

		timeReportsList = findTimeReports(companyKey,extraStatement);

		return timeReportsList;
	}

    @Override
	public List<ResourceUsage> getResUsageForHumanResourceReportByUserAndProject(int companyKey,int userKey,int projObjKey,
			CtuDate reportBeginDate,
			CtuDate reportEndDate) 
					throws ServerException 
	{
		List resUsagesList = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append("AND u.type = 'R' AND r.user_key = " + userKey + " AND u.proj_obj_key = " + projObjKey + " AND (u.booked_on >= " +
				reportBeginDate.getYYYYMMDD() + " AND u.booked_on <= " + reportEndDate.getYYYYMMDD() + ")");

		Literal extraStatement = new Literal(buffer.toString());
		resUsagesList = findResourceUsages(companyKey,extraStatement);

		return resUsagesList;
	}

    @Override
	public List<TimeReport> getTimeReportForProjectTimeReportByProjObjKeys(String projObjKeys,
			int companyKey, 
			CtuDate begin,
			CtuDate end) 
					throws ServerException 
	{
		StringBuilder query = new StringBuilder();
		query.append("AND c.proj_obj_key IN (").append(toKeyList(projObjKeys)).append(") ");
		query.append("AND (s.report_day >= ").append(begin.getYYYYMMDD()).append(" ");
		query.append("AND s.report_day <= ").append(end.getYYYYMMDD()).append(")");

		Literal extraStatement = new Literal(query.toString());
		return findTimeReports(companyKey, extraStatement);
	}

    @Override
	public List<ResourceUsage> getResUsageForProjectTimeReportByProjObjKeys(String projObjKeys,
			int companyKey,
			CtuDate begin,
			CtuDate end) 
					throws ServerException 
	{
		StringBuilder query = new StringBuilder();
		query.append("AND u.type = 'R' ");
		query.append("AND u.proj_obj_key IN (").append(toKeyList(projObjKeys)).append(") ");
		query.append("AND (u.booked_on >= ").append(begin.getYYYYMMDD()).append(" ");
		query.append("AND u.booked_on <= ").append(end.getYYYYMMDD()).append(")");

		Literal extraStatement = new Literal(query.toString());
		return findResourceUsages(companyKey, extraStatement);
	}

    @Override
	public String getProjectTimeReportQuery(FormSetting fs)
	{
		String userKeys = fs.getValue("query_scope");  
		String rangeType = fs.getValue("range_type"); 

		String beginDate = "";
		String endDate = "";

		boolean dateUserDefined = false;
		if (rangeType.equals("ud"))
		{
			dateUserDefined=true;
			// Both dates are kept in YYYYMMDD form, as populate reads them back with
			// Integer.parseInt.
			beginDate = new CtuDate(fs.getValue("created_at_0")).toYYYYMMDD();
			endDate = new CtuDate(fs.getValue("created_at_1")).toYYYYMMDD();
		}     

		// The layout is "1011:<keys>;1003:<range>", with ":<begin>:<end>" added only for "ud". The
		// populate method splits on ';' and ':', so keys and range must not contain either
		// character.
		String query =	"1011:" + userKeys + ";1003:" + rangeType + (dateUserDefined? (":" + beginDate + ":" + endDate) : "");

		return query;
	}

    @Override
	public String getHumanResourceReportQuery(FormSetting fs)
	{
		String userKeys = fs.getValue("query_scope");  
		String rangeType = fs.getValue("range_type"); 

		String beginDate = "";
		String endDate = "";

		boolean dateUserDefined = false;
		if (rangeType.equals("ud"))
		{
			dateUserDefined=true;
			beginDate = new CtuDate(fs.getValue("created_at_0")).toYYYYMMDD();
			endDate = new CtuDate(fs.getValue("created_at_1")).toYYYYMMDD();
		}     

		String query =	"1011:" + userKeys + ";1003:" + rangeType + (dateUserDefined? (":" + beginDate + ":" + endDate) : "");

		return query;
	}

    @Override
	public String getProjectTimeReportFormat(FormSetting fs)
	{
		String spendType = fs.getValue("spend_type"); //1005
		String projName = fs.getValue("textProjName");//projName
		String displayItem = fs.getValue("display_item");//1004
		String chooseType = fs.getValue("choose_type");//1020
		String rangeType = fs.getValue("range_type"); //1003
		String timeType = fs.getValue("time_type"); //1006

		// This is read back by populateProjectTimeReportFormSetting. The project name must not
		// contain ';' or ':', or its entry will not round-trip.
		String format = "1004:" + displayItem + ";1005:" + spendType + ";projName:" +projName + ";1003:" 
				+ rangeType + ";1020:" + chooseType+ ";1006:" + timeType;
		return format;

	}

    @Override
	public String getHumanResourceReportFormat(FormSetting fs)
	{
		// Each entry is "<code>:<value>;" with a trailing ';'. Readers split on ';' and ':' in the
		// same way.
		StringBuilder format = new StringBuilder();
		format.append(1004).append(":");
		format.append( fs.getValue("display_item")).append(";");
		format.append( 1005).append(":");
		format.append( fs.getValue("spend_type")).append(";");
		format.append( 1008).append(":");
		format.append( fs.getValue("textUserName")).append(";");
		format.append( 1020).append(":");
		format.append( fs.getValue("choose_type")).append(";");
		format.append( 1021).append(":");
		format.append( fs.getValue("time_unit_type")).append(";");
		return format.toString();
	}

    @Override
	public String getHumanResourceWorkSummaryReportFormat(FormSetting fs)
	{
		StringBuilder format = new StringBuilder();

		format.append( 1008).append(":");
		format.append( fs.getValue("textUserName")).append(";");

		return format.toString();
	}

    @Override
	public void populateProjectTimeReportFormSetting(ResourceReport report, 
			FormSetting fs) 
	{
		String queryStr = report.getQuery();		
		List queryList = CtuUtil.makeTokens(queryStr, ";");//split by ; into entries such as "1011:..." and "1003:..."

		Iterator queryIterator = queryList.iterator();
		while(queryIterator.hasNext())
		{
			String query = (String)queryIterator.next();

			// Only the piece after the first ':' is kept as the value, so a value that itself
			// contains ':' is cut short.
			String[] queryArray = query.split(":");

			String key = queryArray[0];//1011,1003
			String value = "";
			if (queryArray.length > 1)
			{
				value = queryArray[1];
			}

			// This skips empty tokens, such as one left by a trailing ';'.
			if (key==null || key.equals(""))
			{
				continue;
			}

			if (key.equals("1011"))
			{
				fs.putCommaSeparatedStrings("query_scope", value);
			}
			else if (key.equals("1003"))
			{
				fs.put("range_type", value);
				if (value.equals("ud")) // user define
				{
					// This depends on the "ud" entry carrying both dates, as written by the query
					// builder. A shorter entry throws ArrayIndexOutOfBoundsException.
					String beginDate = queryArray[2];
					String endDate = queryArray[3];
					fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
					fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());	
				}
			}
		}//while queryIterator.hasNext()

		String formatStr = report.getFormat();
		List formatList = CtuUtil.makeTokens(formatStr, ";");
		Iterator formatIterator = formatList.iterator();
		while(formatIterator.hasNext())
		{
			String format = (String)formatIterator.next();
			String[] formatArray = format.split(":");
			String key = formatArray[0];
			String value = "";
			if (formatArray.length > 1)
			{
				value = formatArray[1];
			}

			if (key==null || key.equals(""))
			{
				continue;
			}

			if (key.equals("1005"))//spend type
			{
				fs.putString("spend_type", value);
			}
			else if (key.equals("projName"))
			{
				fs.putCommaSeparatedStrings("textProjName", value);
			}
			else if (key.equals("1004")) // display item
			{
				fs.put("display_item", value);
			}
			else if (key.equals("1020"))
			{
				fs.put("choose_type",value);
			}
			else if (key.equals("1003"))
			{
				fs.put("range_type", value); 

			}
			else if(key.equals("1006"))
			{
				fs.put("time_type", value);

			}
		}

		// This runs after the format is read, so "both" overrides any stored 1006 time type with
		// hours.
		if(fs.getValue("spend_type").equals("both"))
		{	
			fs.put("time_type", "hour");
		}
	}

	/**
	 * Every token is run through Integer.parseInt, so only integers reach the IN list, and a
	 * non-numeric token throws NumberFormatException. Blank tokens are skipped, so " 3, ,12"
	 * becomes "3,12". Empty input gives "".
	 */
	private static String toKeyList(String keys)
	{
		StringBuilder list = new StringBuilder();
		for (String token : keys.split(","))
		{
			String trimmed = token.trim();
			if (trimmed.isEmpty())
			{
				continue;
			}
			if (list.length() > 0)
			{
				list.append(",");
			}
			list.append(Integer.parseInt(trimmed));
		}
		return list.toString();
	}

}
