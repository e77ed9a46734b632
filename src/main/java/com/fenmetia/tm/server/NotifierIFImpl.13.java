package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PdaComparator;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;

/**
 * Builds template context for notifier emails; all collaborators are injected by Spring.
 */
@Service
public class NotifierIFImpl
    implements NotifierIF
{

    @Autowired
    private OrganizationIF organizationIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private ResourceReportIF resourceReportIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    private StatisticsIF statisticsIF;
    @Autowired
    private UdaIF udaIF;
	
	// Prepares the template context with the sorted and grouped schedule statistics
	// data for the schedule statistics report email.
	private void prepareScheduleStatisticsReportEmailContent( Context cont, FormSetting fs,
            Company company, ResourceReport report )
		    throws ServerException
		{
		// Loads the report's settings into fs; every later fs.getValue read depends on this
		// running first.
		resourceReportIF.populateProjTasksStatisticsReportFormSetting( report, fs );
		fs.putString("report_key", "" +report.getReportKey());
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		cont.put("nowDate", nowDate);
		List scheduleStatisticsList=null;
		// query_scope is a comma-separated list of project object keys, e.g. "12,5,40".
		String projKeysStr = fs.getValue("query_scope");
		List projKeyList = CtuUtil.makeTokens( projKeysStr, "," );
		//按专案id顺序排序
		if(projKeyList == null || projKeyList.size()<=0)
		{
			// With no scope given, the report covers every company project whose status is 31.
			List projects = projectIF.getProjects( company.getCompanyKey() );
			
	  		for( Iterator li=projects.iterator(); li.hasNext();)
        	{
				ProjectBase pb = (ProjectBase)li.next();
				if(pb.getProjStatus() == 31)
					projKeyList.add( String.valueOf( pb.getProjObjKey() ));
        	}
		}
 		
 		List projObjKeys = new ArrayList();
 		for( Iterator li=projKeyList.iterator(); li.hasNext();)
        {
            String projObjKey = (String)li.next();
            // Every token must be an integer string; any other token throws NumberFormatException.
            projObjKeys.add(Integer .parseInt(projObjKey));
        }
 		
 		// Keys are sorted numerically, so proj_obj_key grouping and the per-project loads follow
 		// key order. For example, "12,5,40" becomes [5, 12, 40].
 		Collections.sort(projObjKeys);
		scheduleStatisticsList = statisticsIF.loadScheduleStatisticsByProjObjKeys(company, projObjKeys);
		// sort_item picks the date and order picks the direction: "A" ascending, "D" descending.
		// Any other combination keeps the list in load order. A sort_item value can match at most
		// one of the three date branches.
		if("act_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					// Finish dates are compared as ints, so rows with an unset (zero) date come
					// first in ascending order.
					return s1.getActualFinish()-s2.getActualFinish();
				}
			});
		}else if("act_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getActualFinish()-s2.getActualFinish());
				}
			});
		}
		if("plan_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getPlannedFinish()-s2.getPlannedFinish();
				}
			});
		}else if("plan_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getPlannedFinish()-s2.getPlannedFinish());
				}
			});
		}
		if("est_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getBaselineFinish()-s2.getBaselineFinish();
				}
			});
		}else if("est_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getBaselineFinish()-s2.getBaselineFinish());
				}
			});
		}
		List sdaList = new LinkedList();
		Map refNoMap = new HashMap();
		// Loads the sda definitions of set 0. Each ref number gets an "sdaN" flag telling the
		// template whether display_item lists that column.
		sdaList = udaIF.getSdaDefsBySdaSet(company, 0, -1);
		for (Iterator li = sdaList.iterator(); li.hasNext();) {
			SdaDef sl = (SdaDef) li.next();
			// The refNoMap keys decide below which of sda0..sda19 get formatted through their
			// definitions.
			refNoMap.put(sl.getSdaRefNo(), sl.getSdaName());
			String sda = "sda" + sl.getSdaRefNo();
			if((fs.getValue("display_item").indexOf(String.valueOf(sl.getSdaRefNo()))!=-1))
				cont.put(sda, true);
			else
				cont.put(sda, false);
		}
		cont.put("refNoMap", refNoMap);
		for( Iterator li=scheduleStatisticsList.iterator(); li.hasNext();)
        {
            // Owner department is looked up with the raw owner id, so this must run before the id
            // is rewritten to "name (id)" below. It must also run before the proj_owner_dept group
            // sort, which compares this value.
            ScheduleStatistics ss = (ScheduleStatistics)li.next();
			//添加专案负责人所属部门
			ss.setProjOwnerDept(organizationIF.getOrganizationBase(company.getCompanyKey(), 
					userIF.getUserByUserID(company,ss.getProjOwnerId()).getOrgKey()).getName());
			
			CtuDate baseline = new CtuDate(ss.getBaselineFinish());
			CtuDate plan = new CtuDate(ss.getPlannedFinish());
			CtuDate actual = new CtuDate(ss.getActualFinish());
            // Plan duration needs both baseline and planned finish set (non-zero); otherwise it is
            // blank and never coloured.
            if( (ss.getBaselineFinish() !=0) && (ss.getPlannedFinish() !=0) )
            {
            	//计算计划工期
            	if (plan.isEqual(baseline))
            	{
            		ss.setPlanDuration("0");
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	}
            	else if (plan.isOlder(baseline))
            	{
            		ss.setPlanDuration( String.valueOf( plan.daysBetween(baseline) ) );
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	}
            	else
            	{
            		// A plan later than the baseline gets a leading minus. If daysBetween gives 3,
            		// a plan 3 days early shows "3" and 3 days late shows "-3".
            		ss.setPlanDuration( "-"+String.valueOf( plan.daysBetween(baseline) ) );
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	//---------延迟超预警值染色
            		if(!(fs.getValue("setPlanEstDuration").equals("0"))){
            			// The value "0" turns off alarm colouring; any other value must parse as
            			// an int number of days. With a threshold of 5, "-7" gets the red suffix
            			// and "-2" gets yellow. Only slips reach here; early or on-time plans are
            			// never coloured.
            			int planEstAlarm = Integer.parseInt( fs.getValue("setPlanEstDuration") );
            			// Math.abs drops the minus added above so the day count can be compared
            			// with the threshold.
            			int planDur = Math.abs(Integer.parseInt(ss.getPlanDuration()));
            			if(planDur >= planEstAlarm)
            				ss.setPlanDurationForColor(ss.getPlanDuration() + AppConstants.XLS_CELL_COLOR_RED );
            			else if(planDur < planEstAlarm)
            				ss.setPlanDurationForColor(ss.getPlanDuration() + AppConstants.XLS_CELL_COLOR_YELLOW );
            		}
            	}
            }
            else
            {
            	ss.setPlanDuration( "" );
        		ss.setPlanDurationForColor( ss.getPlanDuration() );
            }
            
            // Same rule for the actual duration: both baseline and actual finish must be non-zero.
            if( (ss.getBaselineFinish() !=0) && (ss.getActualFinish() !=0) )
            {
            	//计算实际工期
            	if (actual.isEqual(baseline))
            	{
            		ss.setActualDuration("0");
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	}
            	else if (actual.isOlder(baseline))
            	{
            		ss.setActualDuration( String.valueOf( actual.daysBetween(baseline) ) );
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	}
            	else 
            	{
            		
            		ss.setActualDuration( "-"+ String.valueOf( actual.daysBetween(baseline) ) );
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	//---------延迟超预警值染色
            		if(!(fs.getValue("setActuEstDuration").equals("0"))){
            			// Actual slips only get the red suffix; below the threshold no colour is
            			// added, unlike the plan duration.
            			int actEstAlarm = Integer.parseInt( fs.getValue("setActuEstDuration") );
            			int actDur = Math.abs(Integer.parseInt(ss.getActualDuration()));
            			if(actDur >= actEstAlarm)
            				ss.setActualDurationForColor(ss.getActualDuration() + AppConstants.XLS_CELL_COLOR_RED );
            		}
            	}
            }
            else
            {
            	ss.setActualDuration( "" );
        		ss.setActualDurationForColor( ss.getActualDuration() );
            }
            
            //显示预估完成、计划、完成日期
         
            ss.setShowBaselineFinish(baseline.toString());
            ss.setShowPlannedFinish(plan.toString());
            ss.setShowActualFinish(actual.toString());
             
            //-- Specific Data Collection
			if (refNoMap.containsKey(0))
				ss.setSda0(udaIF.getSdaDef(company, 0, 0, -1).formatAttributeValue(ss.getSda0()));
			// Raw sda values are replaced by their formatted text. Only ref numbers 0 to 19 are
			// handled, and only those defined in set 0.
			if (refNoMap.containsKey(1))
				ss.setSda1(udaIF.getSdaDef(company, 0, 1, -1).formatAttributeValue(ss.getSda1()));
			if (refNoMap.containsKey(2))
				ss.setSda2(udaIF.getSdaDef(company, 0, 2, -1).formatAttributeValue(ss.getSda2()));
			if (refNoMap.containsKey(3))
				ss.setSda3(udaIF.getSdaDef(company, 0, 3, -1).formatAttributeValue(ss.getSda3()));
			if (refNoMap.containsKey(4))
				ss.setSda4(udaIF.getSdaDef(company, 0, 4, -1).formatAttributeValue(ss.getSda4()));
			if (refNoMap.containsKey(5))
				ss.setSda5(udaIF.getSdaDef(company, 0, 5, -1).formatAttributeValue(ss.getSda5()));
			if (refNoMap.containsKey(6))
				ss.setSda6(udaIF.getSdaDef(company, 0, 6, -1).formatAttributeValue(ss.getSda6()));
			if (refNoMap.containsKey(7))
				ss.setSda7(udaIF.getSdaDef(company, 0, 7, -1).formatAttributeValue(ss.getSda7()));
			if (refNoMap.containsKey(8))
				ss.setSda8(udaIF.getSdaDef(company, 0, 8, -1).formatAttributeValue(ss.getSda8()));
			if (refNoMap.containsKey(9))
				ss.setSda9(udaIF.getSdaDef(company, 0, 9, -1).formatAttributeValue(ss.getSda9()));
			if (refNoMap.containsKey(10))
				ss.setSda10(udaIF.getSdaDef(company, 0, 10, -1).formatAttributeValue(ss.getSda10()));
			if (refNoMap.containsKey(11))
				ss.setSda11(udaIF.getSdaDef(company, 0, 11, -1).formatAttributeValue(ss.getSda11()));
			if (refNoMap.containsKey(12))
				ss.setSda12(udaIF.getSdaDef(company, 0, 12, -1).formatAttributeValue(ss.getSda12()));
			if (refNoMap.containsKey(13))
				ss.setSda13(udaIF.getSdaDef(company, 0, 13, -1).formatAttributeValue(ss.getSda13()));
			if (refNoMap.containsKey(14))
				ss.setSda14(udaIF.getSdaDef(company, 0, 14, -1).formatAttributeValue(ss.getSda14()));
			if (refNoMap.containsKey(15))
				ss.setSda15(udaIF.getSdaDef(company, 0, 15, -1).formatAttributeValue(ss.getSda15()));
			if (refNoMap.containsKey(16))
				ss.setSda16(udaIF.getSdaDef(company, 0, 16, -1).formatAttributeValue(ss.getSda16()));
			if (refNoMap.containsKey(17))
				ss.setSda17(udaIF.getSdaDef(company, 0, 17, -1).formatAttributeValue(ss.getSda17()));
			if (refNoMap.containsKey(18))
				ss.setSda18(udaIF.getSdaDef(company, 0, 18, -1).formatAttributeValue(ss.getSda18()));
			if (refNoMap.containsKey(19))
				ss.setSda19(udaIF.getSdaDef(company, 0, 19, -1).formatAttributeValue(ss.getSda19()));
			
			// display user full name instead of user id for owner
			if(ss.getProjOwnerId().length()>0)
				ss.setProjOwnerId(userIF.getUserBrief(company.getCompanyKey(), ss.getProjOwnerId()).getUserName()+" ("+ss.getProjOwnerId()+")");
			// From here ProjOwnerId holds "name (id)" display text rather than the bare id. The
			// proj_owner_id group sort compares that text.
			if(ss.getUserName().length()>0)
				ss.setUserName(ss.getUserName()+" ("+ss.getUserId()+")");
			if(ss.getIsThreeTier().equals("Y"))
			{
				// three-tier project without a user: take the nearest topic owner above the task
				if((ss.getUserName().length()<=0)&&(ss.getTaskObjKey()!=0))
				{
					// In three-tier projects a task's parent is a topic, so the search for a
					// responsible user starts at that topic.
					TaskBase tb = taskIF.getTaskBase( company.getCompanyKey(), ss.getTaskObjKey() );
					TopicBase topicBase = topicIF.getTopicBase( company.getCompanyKey(), tb.getParentObjKey() );
					if( topicBase.getTopicOwnerName().length() >0 )
					{
						ss.setUserName(topicBase.getTopicOwnerName()+" ("+topicBase.getTopicOwnerID()+")");
						ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
								userIF.getUserByUserKey(company,topicBase.getTopicOwnerKey()).getOrgKey()).getName());
					}
					else
					{// if topic owner id is empty, go up a level until one is found
						// A parent key equal to the project key means the topic sits directly
						// under the project, so there is no higher owner and user and org stay
						// empty.
						if ( topicBase.getProjObjKey() == topicBase.getParentObjKey() )//if upper is proj
						{
							ss.setUserName("");
							ss.setOrgName("");
						}
						else
						{
							// Walks up one topic per pass. It stops at the first topic with an
							// owner name, or at a topic whose parent is the project, clearing user
							// and org in that case.
							while ( topicBase.getProjObjKey() != topicBase.getParentObjKey() )
							{
								topicBase = topicIF.getTopicBase( company.getCompanyKey(), topicBase.getParentObjKey() );
								if( topicBase.getTopicOwnerName().length() >0 )
								{
									ss.setUserName(topicBase.getTopicOwnerName()+" ("+topicBase.getTopicOwnerID()+")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
											userIF.getUserByUserKey(company,topicBase.getTopicOwnerKey()).getOrgKey()).getName());
									break;
								}
								else
								{
									if ( topicBase.getProjObjKey() == topicBase.getParentObjKey() )
									{
										ss.setUserName("");
										ss.setOrgName("");
										break;
									}								
								}						
							}						
						}
					}
				}
			}else{
				// task without a user: take the nearest task owner above it
				if((ss.getUserName().length()<=0)&&(ss.getTaskObjKey()!=0))
				{
					TaskBase tb = taskIF.getTaskBase( company.getCompanyKey(), ss.getTaskObjKey() );
					// A task directly under the project has no parent owner to borrow, so user and
					// org are cleared.
					if (tb.getParentObjKey() == ss.getProjObjKey())//if upper is proj
					{
						ss.setUserName("");
						ss.setOrgName("");
					}
					else
					{
				// Climbs the task parents one level per pass. It stops when a task with an owner
				// id is found or when the parent is the project, clearing user and org in that
				// case.
				while (tb.getParentObjKey() != ss.getProjObjKey())
				{
					tb = taskIF.getTaskBase( company.getCompanyKey(), tb.getParentObjKey() );
					if( tb.getTaskOwnerID().length() >0 )
					{
						ss.setUserName(userIF
							.getUserByUserKey(company,tb.getTaskOwnerKey())
							.getUserName()
							+"("+userIF
							.getUserByUserKey(company,tb.getTaskOwnerKey())
							.getUserID()+")");
						ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
								userIF.getUserByUserKey(company,tb.getTaskOwnerKey()).getOrgKey()).getName());
						break;
					}
					else
					{// if task owner id is empty, go up a level until one is found
						if (tb.getParentObjKey() == tb.getProjObjKey())//if upper is proj
						{
							ss.setUserName("");
							ss.setOrgName("");
							break;
						}
					}						
				}
					}
				}
			}
        }
		//display item
		if(fs.getValue("display_item").indexOf("project_owner_id") != -1)
			cont.put("project_owner_id", true);
		else
			cont.put("project_owner_id", false);
		
		if(fs.getValue("display_item").indexOf("org_name") != -1)
			cont.put("org_name", true);
		else
			cont.put("org_name", false);
		
		if(fs.getValue("display_item").indexOf("user_name") != -1)
			cont.put("user_name", true);
		else
			cont.put("user_name", false);
		
		if(fs.getValue("display_item").indexOf("baseline_finish") != -1)
			cont.put("baseline_finish", true);
		else
			cont.put("baseline_finish", false);
		
		if(fs.getValue("display_item").indexOf("planned_finish") != -1)
			cont.put("planned_finish", true);
		else
			cont.put("planned_finish", false);
		
		if(fs.getValue("display_item").indexOf("actual_finish") != -1)
			cont.put("actual_finish", true);
		else
			cont.put("actual_finish", false);
		//---------添加项目主管所属部门
		if(fs.getValue("display_item").indexOf("project_owner_id_dept") != -1)
			cont.put("project_owner_id_dept", true);
		else
			cont.put("project_owner_id_dept", false);
		
		// delay alarm thresholds
		if(!(fs.getValue("setPlanEstDuration").equals("0")))
			cont.put("setPlanEstDuration", fs.getValue("setPlanEstDuration"));
		if(!(fs.getValue("setActuEstDuration").equals("0")))
			cont.put("setActuEstDuration", fs.getValue("setActuEstDuration"));

		// groupKey collects each project key once, in order of first appearance after the group
		// sort. That order becomes mapKeys unless grouping is by proj_obj_key.
		List groupKey = new LinkedList(); 
		//排序
		if("proj_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjId().compareTo(s2.getProjId());
				}
			});
		}else if("proj_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjId().compareTo(s2.getProjId()));
				}
			});
		}
		if("proj_name".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjName().compareTo(s2.getProjName());
				}
			});
		}else if("proj_name".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjName().compareTo(s2.getProjName()));
				}
			});
		}
		if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
				}
			});
		}else if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjOwnerId().compareTo(s2.getProjOwnerId()));
				}
			});
		}
		if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
				}
			});
		}else if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept()));
				}
			});
		}
		// Reversing affects the mapKeys order for proj_obj_key grouping and the order in which
		// projects are loaded below.
		if("proj_obj_key".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.reverse(projObjKeys);
		}
		// sort by a project specific attribute field
		if(fs.containsKey("group_sort_item") )
		{
			// A group_sort_item shorter than 4 characters is taken as an sda ref number and must
			// parse as an int. The named items above are all longer, so they never reach this
			// branch. The group order ("A" or "D") is passed to PdaComparator.
			if( fs.getValue("group_sort_item").length()<4){//" 专案特殊属性字段的id<4"
				int sdaType = udaIF.getSdaDef(company, 0, Integer.valueOf(fs.getValue("group_sort_item")), -1).getSdaType();
				Collections.sort(scheduleStatisticsList,new PdaComparator(sdaType,Integer.valueOf(fs.getValue("group_sort_item")),fs.getValue("group_order")));
			}
		}
		
		for( Iterator li=scheduleStatisticsList.iterator(); li.hasNext();)
		{
			ScheduleStatistics ss = (ScheduleStatistics)li.next();
		
			if(!(groupKey.contains(ss.getProjObjKey())))
			{
				groupKey.add(ss.getProjObjKey());
			}
		}
		
		HashMap groupMap = new HashMap();
		// Any group_sort_item other than "sort_default" groups rows by project into groupMap.
		if(!("sort_default").equals(fs.getValue("group_sort_item")))
		{
			for( Iterator it=scheduleStatisticsList.iterator(); it.hasNext();)
			{
				ScheduleStatistics groupSS = (ScheduleStatistics)it.next();
				
				// Only the first row of each project keeps its project name, id and sda values.
				// Later rows are blanked in place so each group shows them once. The same objects
				// are in scheduleStatisticsList, so the template sees the blanks there too.
				if(!(groupMap.containsKey(groupSS.getProjObjKey())))
				{
					List groupList = new ArrayList();
					groupList.add(groupSS);
					groupMap.put(groupSS.getProjObjKey(), groupList);
				}else
				{
					groupSS.setProjName("");
					groupSS.setProjId("");
					groupSS.setSda0("");
					groupSS.setSda1("");
					groupSS.setSda2("");
					groupSS.setSda3("");
					groupSS.setSda4("");
					groupSS.setSda5("");
					groupSS.setSda6("");
					groupSS.setSda7("");
					groupSS.setSda8("");
					groupSS.setSda9("");
					groupSS.setSda10("");
					groupSS.setSda11("");
					groupSS.setSda12("");
					groupSS.setSda13("");
					groupSS.setSda14("");
					groupSS.setSda15("");
					groupSS.setSda16("");
					groupSS.setSda17("");
					groupSS.setSda18("");
					groupSS.setSda19("");
					((List)groupMap.get(groupSS.getProjObjKey())).add(groupSS);
				}
			}
			cont.put("groupByProj","groupByProj");
			cont.put("groupMap",groupMap);
			// proj_obj_key grouping uses the sorted, possibly reversed, key list. Other sorts use
			// first-appearance order.
			if("proj_obj_key".equals(fs.getValue("group_sort_item")))
				cont.put("mapKeys",projObjKeys);
			else
				cont.put("mapKeys",groupKey);
		}
		
		// Retrieve project data
		boolean isShowProj=false;
		// The "proj" format skips the per-project task data. Every other format loads one project
		// and two sets of task data per key.
		if(fs.getValue("report_format").equals("proj"))
			isShowProj=true;
		if (!isShowProj)
		{		
			HashMap taskByProjMap = new HashMap();
			HashMap taskStatisticsMap = new HashMap();
			HashMap projMap = new HashMap();
			for(Iterator li = projObjKeys.iterator() ; li.hasNext();){
				int projObjKey = ((Integer)li.next()).intValue();
				Project project = projectIF.getProject(company, projObjKey);
				Map taskMap = taskIF.getTaskBaseMapByObjKey( project, 0 );
				taskByProjMap.put(projObjKey, taskMap);
				List tasks = statisticsIF.loadTaskStatisticsByProj( company, projObjKey );
				taskStatisticsMap.put(projObjKey, tasks);
				projMap.put(projObjKey, project.getProjBase());
				

			}
			cont.put("projMap", projMap);
			cont.put("taskByProjMap", taskByProjMap);
			cont.put("taskStatisticsMap", taskStatisticsMap);
		}
		cont.put("isShowProj", isShowProj);
		// Future Start/End field
		if(fs.getValue("display_item").indexOf("future") != -1)
			cont.put("future", true);
		else
			cont.put("future", false);
		
		cont.put("projKeyList", projKeyList);
		cont.put("scheduleStatisticsList",scheduleStatisticsList);
            
		// Number formatter for the template, using the default locale.
		NumberFormat nf = NumberFormat.getInstance();
		cont.put("nf", nf);
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("report", report);
		}
}
