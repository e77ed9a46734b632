/*
 * Builds one saved resource report and emails it to the requesting user plus any extra addresses
 * from the form. The mail method first collects recipients and returns early if there are none. It
 * then fills a WebMacro context and branches on the report's report set to load statistics through
 * the injected service interfaces. Each branch either puts data in the context for a template or
 * writes a chart or Excel file to attach. The FormSetting is shared, mutable state: every branch
 * first populates it from the saved report and then reads filters, sort keys and display options
 * back from it. A common tail renders the template unless a chart replaced it, wraps the HTML and
 * sends it through Mailer.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.PdaComparator;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TopicBase;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;

/**
 * Spring service; the fields shown are a logger and collaborators injected by Spring.
 */
@Service
public class NotifierIFImpl implements NotifierIF
{
	/**
	 * Used only for warnings: unparseable date ranges, chart or Excel files that fail to save, and
	 * mail failures.
	 */
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);
	/**
	 * Supplies the system email ID written to the mail debug log before sending.
	 */
	@Autowired private Application _app;
	/**
	 * Each report branch uses a different subset of these services, so a change to one branch
	 * touches only the interfaces that branch calls.
	 */
	@Autowired private CalendarIF calendarIF;
	@Autowired private CompanyIF companyIF;
	@Autowired private KnowledgeIF knowledgeIF;
	@Autowired private OrganizationIF organizationIF;
	@Autowired private ProjectIF projectIF;
	@Autowired private ResourceIF resourceIF;
	@Autowired private ResourceReportIF resourceReportIF;
	@Autowired private StatisticsIF statisticsIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;
	@Autowired private UdaIF udaIF;
	@Autowired private UserIF userIF;

	/**
	 *Send Resource Report as email.
	 */
	@Override
	public void sendResourceReportEmailNotification(FormSetting fs, Company company, User user, ResourceReport report)
		throws ServerException {
		//collect recipient emails
		Set emailList = new HashSet();

		// The recipients go into a Set, so an address given both as the user's own and among the
		// extra recipients is mailed once.
		if(user.hasActiveEmail()){
			emailList.add(user.getActiveEmail());
		}

		// The visible and hidden extra-recipient values are expanded together with the company and
		// user, and the result is split on commas into single addresses.
		String extraEmailTo = fs.getValue("extraEmailTo");
		String hiddenExtraEmailTo = fs.getValue("hiddenExtraEmailTo");
		List extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");
		emailList.addAll(extraMailList);

		// Returning here, before any report branch, means no statistics are loaded, no chart files
		// are written and no mail is sent when nobody would receive it.
		if (emailList.isEmpty())   //no one to send.
			return;

		// The user's bundle supplies the template labels, the chart unit labels and the subject
		// prefix, so the whole mail is in the requesting user's language.
		CtuResourceBundle rb = user.getResourceBundle();

		/*Initial WebMarco Context*/
		Context cont = createBasicWebMacroContext(company);
		// The template reads the user and bundle from the context, so these must be set before any
		// branch renders.
		TMWMUtil.setUser(cont,user);
		TMWMUtil.setResourceBundle(cont, rb);

		/*Initialize for resport*/
		ResourceReportIF _resourceReportIF = resourceReportIF;
		// Selects the report branch. Set values 0 and 5 form one if/else-if chain, and 1, 2, 3, 6
		// and 7 are independent ifs. A value matching none leaves every default below unchanged,
		// so no attachment is added and the template name stays empty.
		final int reportSet = report.getReportSet();
		String xlsFilename = "";
		String wmName = "";
		// The attachment path of the tail is taken only when this flag is true and the vector
		// below is non-empty; both must be set together by a branch.
		boolean hasAttachment = false;
		final Vector attachmentVector = new Vector();
		// When true, the tail skips template rendering and the mail carries only the attached
		// chart. Only chart-producing branches set it, after adding their file.
		boolean notNeedWm = false;

		/*********** Generate report HTML content ********** */
		/**** Generate body for "ProjTasksStatisticsReport" ****/
		if (reportSet == 0){
			// The FormSetting must be populated from the saved report before the query scope,
			// display items and report format are read below; otherwise those reads see the
			// caller's values instead of the report's.
			_resourceReportIF.populateProjTasksStatisticsReportFormSetting(report, fs);
			fs.putString("report_key", ""+report.getReportKey());
			// Today's date is given to the template, which renders it in the report.
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			List filteredProjStatisticses = null;

			// The query scope is a comma list of project object keys, e.g. "12,40" gives [12, 40].
			// Each token goes through Integer.parseInt, and a non-numeric token throws
			// NumberFormatException out of this method.
			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List projObjKeys = new ArrayList();

			for(String projObjKey : (List<String>) projKeyList){
				projObjKeys.add(Integer.parseInt(projObjKey));
			}

			filteredProjStatisticses =
				statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);

			// All five flags start true and each is cleared when its keyword is absent from
			// display_item. The match is by substring, e.g. display_item "ordinary,late" keeps
			// ordinary and late true and turns delay, complete and future false. The local flags
			// drive the task filter; the context copies drive the template.
			boolean ordinary = true;
			boolean late = true;
			boolean delay = true;
			boolean complete = true;
			boolean future = true;

			if(fs.getValue("display_item").indexOf("ordinary")!=-1){
				cont.put("ordinary", true);
			}else{
				ordinary = false;
				cont.put("ordinary", false);
			}
			if(fs.getValue("display_item").indexOf("late")!=-1){
				cont.put("late", true);
			}else{
				late = false;
				cont.put("late", false);
			}
			if(fs.getValue("display_item").indexOf("delay")!=-1){
				cont.put("delay", true);
			}else{
				delay = false;
				cont.put("delay", false);
			}
			if(fs.getValue("display_item").indexOf("complete")!=-1){
				cont.put("complete", true);
			}else{
				complete = false;
				cont.put("complete", false);
			}
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				future = false;
				cont.put("future", false);
			}


			/***************** 依計畫輸出Task *******************/
			boolean isShowProj = false;
			// Only the exact report_format value "proj" selects the project-level view; any other
			// value builds the per-task maps below.
			if(fs.getValue("report_format").equals("proj")){
				isShowProj = true;
			}
			if (!isShowProj) {
				//準備要在Spread sheet呈現的任務資料
				HashMap taskByProjMap = new HashMap();
				HashMap taskStatisticsMap = new HashMap();
				HashMap projMap = new HashMap();
				// Builds three maps keyed by the same project object key (task bases, filtered
				// task statistics and the project base), so the template can look up all three by
				// one key.
				for(int projObjKey :(List<Integer>) projObjKeys){
					Project project = projectIF.getProject(company, projObjKey);
					//依照projObjKey取得Task Map
					Map taskMap = taskIF.getTaskBaseMapByObjKey(project, 0);
					taskByProjMap.put(projObjKey, taskMap);

					//取得所有的task statistics
					List tasks = statisticsIF.loadTaskStatisticsByProj(company, projObjKey);
					// The filter's return value is not used; the list object passed in is the one
					// stored in the map.
					filterTasksByUserDefineCondition(tasks, ordinary, late, delay, complete, future);
					taskStatisticsMap.put(projObjKey,tasks);

					//對應到該任務的ProjBase
					projMap.put(projObjKey, project.getProjBase());
				}
				cont.put("projMap",projMap);
				cont.put("taskByProjMap",taskByProjMap);
				cont.put("taskStatisticsMap", taskStatisticsMap);
			}


			// These values are placed after the task maps so the template sees the final view flag
			// together with the data.
			cont.put("isShowProj", isShowProj);
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				cont.put("future", false);
			}
			cont.put("projKeyList", projKeyList);
			cont.put("filteredProjStatisticses", filteredProjStatisticses);
			// NumberFormat for the JVM default locale, used by the template to format numbers.
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "proj_tasks_statistics_report";
			wmName = "show_proj_tasks_statistics_report";
		}
		/**** Generate body for "ProjSchedule Statistics Report" ****/
		else if (reportSet == 5){
			// Same FormSetting population as the task statistics branch; the schedule filters and
			// alarm thresholds read below come from it.
			_resourceReportIF.populateProjTasksStatisticsReportFormSetting(report,fs);
			fs.putString("report_key", ""+report.getReportKey());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			List scheduleStatisticsList = null;

			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List projObjKeys = new ArrayList();

			// When the scope is empty, it falls back to every project of the company whose status
			// equals 31. Their keys are appended as strings so the parsing loop below treats them
			// like user-entered keys.
			if (projKeyList == null || projKeyList.size() <= 0 ) {
				List projects = projectIF.getProjects(company.getCompanyKey());
				for (Object obj : projects) {
					ProjectBase pb = (ProjectBase) obj;
					if (pb.getProjStatus() == 31) 
						projKeyList.add(String.valueOf(pb.getProjObjKey()));
				}
			}

			for(String projObjKey : (List<String>) projKeyList){
				projObjKeys.add(Integer.parseInt(projObjKey));
			}

			// Keys are sorted ascending before loading. The same ordered list later becomes the
			// group order when grouping by project object key.
			Collections.sort(projObjKeys);
			scheduleStatisticsList = statisticsIF.loadScheduleStatisticsByProjObjKeys(company, projObjKeys);

			// sort_item picks which finish value to sort on and order picks direction: A
			// ascending, D descending. Any other pair leaves the load order. The comparators
			// subtract int values, e.g. 5 and 9 give -4, so 5 comes first ascending, and -1 * -4 =
			// 4 puts 9 first descending.
			if( "act_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getActualFinish()-s2.getActualFinish();
					}
				});
			}
			else if("act_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getActualFinish()-s2.getActualFinish());
					}
				});
			}
			if( "plan_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getPlannedFinish()-s2.getPlannedFinish();
					}
				});
			}
			else if("plan_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getPlannedFinish()-s2.getPlannedFinish());
					}
				});
			}
			if( "est_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getBaselineFinish()-s2.getBaselineFinish();
					}
				});
			}
			else if("est_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getBaselineFinish()-s2.getBaselineFinish());
					}
				});
			}
			// Loads the SDA definitions of set 0. It records each reference number's name and sets
			// a context flag "sda" plus the number, for example "sda3", which is true when the
			// number's digits occur anywhere in display_item.
			List sdaList = new LinkedList();
			Map refNoMap = new HashMap();
			sdaList = udaIF.getSdaDefsBySdaSet(company, 0, -1);
			for(Object obj : sdaList){
				SdaDef sl = (SdaDef)obj;
				refNoMap.put(sl.getSdaRefNo(), sl.getSdaName());
				String sda = "sda"+sl.getSdaRefNo();

				if(fs.getValue("display_item").indexOf(String.valueOf(sl.getSdaRefNo()))!=-1){
					cont.put(sda,true);
				}else{
					cont.put(sda, false);
				}
			}
			cont.put("refNoMap",refNoMap);
			// Enriches each row in place for display: owner department, finish-date variances with
			// alarm colours, display dates, formatted SDA values, owner and user labels, and a
			// fallback responsible person.
			for(Object obj: scheduleStatisticsList){
				ScheduleStatistics ss = (ScheduleStatistics)obj;

				// The department is looked up through the raw project owner ID. It must run before
				// that ID is rewritten to "name (id)" further down, or the user lookup would
				// receive the display text.
				ss.setProjOwnerDept(organizationIF.getOrganizationBase(company.getCompanyKey(),userIF.getUserByUserID(company,ss.getProjOwnerId()).getOrgKey()).getName());

				// The int finish values become dates, and a value of 0 counts as missing in the
				// variance checks.
				CtuDate baseline = new CtuDate(ss.getBaselineFinish());
				CtuDate plan = new CtuDate(ss.getPlannedFinish());
				CtuDate actual = new CtuDate(ss.getActualFinish());
				// Plan variance against baseline. It is empty if either value is 0, "0" when
				// equal, a positive day count when the plan is earlier, and a "-" prefixed count
				// when later. Only the late case is coloured, and only when setPlanEstDuration is
				// not "0". For example, 5 days late with threshold 3 gets the red suffix, and with
				// threshold 7 the yellow one.
				if(ss.getBaselineFinish()==0||ss.getPlannedFinish()==0){
					ss.setPlanDuration("");
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else if(plan.isEqual(baseline)){
					ss.setPlanDuration("0");
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else if(plan.isOlder(baseline)){
					ss.setPlanDuration(String.valueOf(plan.daysBetween(baseline)));
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else{
					ss.setPlanDuration("-"+String.valueOf(plan.daysBetween(baseline)));
					ss.setPlanDurationForColor(ss.getPlanDuration());

					if(!fs.getValue("setPlanEstDuration").equals("0")){
						int planEstAlarm = Integer.parseInt(fs.getValue("setPlanEstDuration"));
						// Math.abs removes the sign that was just prefixed, so the threshold
						// compares day counts only.
						int planDur = Math.abs(Integer.parseInt(ss.getPlanDuration()));

						if(planDur>=planEstAlarm){
							ss.setPlanDurationForColor(ss.getPlanDuration()+AppConstants.XLS_CELL_COLOR_RED);
						}else if(planDur<planEstAlarm){
							ss.setPlanDurationForColor(ss.getPlanDuration()+AppConstants.XLS_CELL_COLOR_YELLOW);
						}
					}
				}

				// Same variance rule for the actual finish, except a late value below the
				// threshold stays uncoloured; only the red suffix is ever added.
				if(ss.getBaselineFinish()==0||ss.getActualFinish()==0){
					ss.setActualDuration("");
					ss.setActualDurationForColor(ss.getActualDuration());
				}else if(actual.isEqual(baseline)){
					ss.setActualDuration("0");
					ss.setActualDurationForColor(ss.getActualDuration());
				}else if(actual.isOlder(baseline)){
					ss.setActualDuration(String.valueOf(actual.daysBetween(baseline)));
					ss.setActualDurationForColor(ss.getActualDuration());
				}else{
					ss.setActualDuration("-"+String.valueOf(actual.daysBetween(baseline)));
					ss.setActualDurationForColor(ss.getActualDuration());

					if(!fs.getValue("setActuEstDuration").equals("0")){
						int actEstAlarm = Integer.parseInt(fs.getValue("setActuEstDuration"));
						int actDur = Math.abs(Integer.parseInt(ss.getActualDuration()));

						if(actDur>=actEstAlarm){
							ss.setActualDurationForColor(ss.getActualDuration()+AppConstants.XLS_CELL_COLOR_RED);
						}
					}
				}
				// The display strings are built from the dates even when the underlying value is
				// 0.
				ss.setShowBaselineFinish(baseline.toString());
				ss.setShowPlannedFinish(plan.toString());
				ss.setShowActualFinish(actual.toString());

				// For each reference number 0 through 19 that has a definition, the raw SDA value
				// is replaced by the definition's formatted value. Reference numbers outside that
				// range are not formatted here.
				if(refNoMap.containsKey(0))
					ss.setSda0(udaIF.getSdaDef(company, 0, 0, -1).formatAttributeValue(ss.getSda0()));
				if(refNoMap.containsKey(1))
					ss.setSda1(udaIF.getSdaDef(company, 0, 1, -1).formatAttributeValue(ss.getSda1()));
				if(refNoMap.containsKey(2))
					ss.setSda2(udaIF.getSdaDef(company, 0, 2, -1).formatAttributeValue(ss.getSda2()));
				if(refNoMap.containsKey(3))
					ss.setSda3(udaIF.getSdaDef(company, 0, 3, -1).formatAttributeValue(ss.getSda3()));
				if(refNoMap.containsKey(4))
					ss.setSda4(udaIF.getSdaDef(company, 0, 4, -1).formatAttributeValue(ss.getSda4()));
				if(refNoMap.containsKey(5))
					ss.setSda5(udaIF.getSdaDef(company, 0, 5, -1).formatAttributeValue(ss.getSda5()));
				if(refNoMap.containsKey(6))
					ss.setSda6(udaIF.getSdaDef(company, 0, 6, -1).formatAttributeValue(ss.getSda6()));
				if(refNoMap.containsKey(7))
					ss.setSda7(udaIF.getSdaDef(company, 0, 7, -1).formatAttributeValue(ss.getSda7()));
				if(refNoMap.containsKey(8))
					ss.setSda8(udaIF.getSdaDef(company, 0, 8, -1).formatAttributeValue(ss.getSda8()));
				if(refNoMap.containsKey(9))
					ss.setSda9(udaIF.getSdaDef(company, 0, 9, -1).formatAttributeValue(ss.getSda9()));
				if(refNoMap.containsKey(10))
					ss.setSda10(udaIF.getSdaDef(company, 0, 10, -1).formatAttributeValue(ss.getSda10()));
				if(refNoMap.containsKey(11))
					ss.setSda11(udaIF.getSdaDef(company, 0, 11, -1).formatAttributeValue(ss.getSda11()));
				if(refNoMap.containsKey(12))
					ss.setSda12(udaIF.getSdaDef(company, 0, 12, -1).formatAttributeValue(ss.getSda12()));
				if(refNoMap.containsKey(13))
					ss.setSda13(udaIF.getSdaDef(company, 0, 13, -1).formatAttributeValue(ss.getSda13()));
				if(refNoMap.containsKey(14))
					ss.setSda14(udaIF.getSdaDef(company, 0, 14, -1).formatAttributeValue(ss.getSda14()));
				if(refNoMap.containsKey(15))
					ss.setSda15(udaIF.getSdaDef(company, 0, 15, -1).formatAttributeValue(ss.getSda15()));
				if(refNoMap.containsKey(16))
					ss.setSda16(udaIF.getSdaDef(company, 0, 16, -1).formatAttributeValue(ss.getSda16()));
				if(refNoMap.containsKey(17))
					ss.setSda17(udaIF.getSdaDef(company, 0, 17, -1).formatAttributeValue(ss.getSda17()));
				if(refNoMap.containsKey(18))
					ss.setSda18(udaIF.getSdaDef(company, 0, 18, -1).formatAttributeValue(ss.getSda18()));
				if(refNoMap.containsKey(19))
					ss.setSda19(udaIF.getSdaDef(company, 0, 19, -1).formatAttributeValue(ss.getSda19()));
				// The owner ID becomes "name (id)" for display; an empty ID is left as is.
				if(ss.getProjOwnerId().length()>0)
					ss.setProjOwnerId(userIF.getUserBrief(company.getCompanyKey(), ss.getProjOwnerId()).getUserName()+" ("+ ss.getProjOwnerId() +")");
				if(ss.getUserName().length()>0)
					ss.setUserName(ss.getUserName()+" ("+ ss.getUserId() +")");

				// When a row has no user but has a task, the responsible person is searched
				// upward. In three-tier projects the task's parent is a topic: its owner is used
				// if set, it is cleared if that topic sits directly under the project, and
				// otherwise ancestor topics are climbed. For example, with task, topic B and topic
				// A under the project, if B has no owner and A does, A's owner and A's owner's
				// organization are used.
				if(ss.getIsThreeTier().equals("Y")){
					if(ss.getUserName().length()<=0&&ss.getTaskObjKey()!=0){
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), ss.getTaskObjKey());
						TopicBase topicBase = topicIF.getTopicBase(company.getCompanyKey(), tb.getParentObjKey());
						if(topicBase.getTopicOwnerName().length()>0){
							ss.setUserName(topicBase.getTopicOwnerName()+" ("+ topicBase.getTopicOwnerID()+")");
							ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey()).getOrgKey()).getName());
						}else if(topicBase.getProjObjKey()==topicBase.getParentObjKey()){
							ss.setUserName("");
							ss.setOrgName("");
						}else{
							//往上層主題尋找負責人
							while(topicBase.getProjObjKey()!=topicBase.getParentObjKey()){
								topicBase = topicIF.getTopicBase(company.getCompanyKey(), topicBase.getParentObjKey());
								if(topicBase.getTopicOwnerName().length()>0){
									ss.setUserName(topicBase.getTopicOwnerName()+" ("+ topicBase.getTopicOwnerID()+")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey()).getOrgKey()).getName());
									break;
								}else if(topicBase.getProjObjKey()==topicBase.getParentObjKey()){
									ss.setUserName("");
									ss.setOrgName("");
									break;
								}
							}
						}
					}

				}else{
					// Two-tier projects climb task ancestors, starting with the parent, because
					// the first fetch in the loop is of the parent. The climb stops at the first
					// ancestor with an owner ID or at one whose parent is the project. The label
					// here is "name(id)" without the space used elsewhere.
					if(ss.getUserName().length()<=0&&ss.getTaskObjKey()!=0){
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), ss.getTaskObjKey());
						if(tb.getParentObjKey()==ss.getProjObjKey()){
							ss.setUserName("");
							ss.setOrgName("");
						}else{
							while(tb.getParentObjKey()!=ss.getProjObjKey()){
								tb = taskIF.getTaskBase(company.getCompanyKey(), tb.getParentObjKey());
								if(tb.getTaskOwnerID().length()>0){
									ss.setUserName(userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getUserName()
											+"("+userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getUserID() +")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getOrgKey()).getName());
									break;
								}else if(tb.getParentObjKey()==tb.getProjObjKey()){
									ss.setUserName("");
									ss.setOrgName("");
									break;
								}
							}
						}
					}
				}
			}


			// Matching is by substring; project_owner_id_dept is removed first so it does not turn
			// this flag on.
			if(fs.getValue("display_item").replace("project_owner_id_dept", "").indexOf("project_owner_id")!=-1){
				cont.put("project_owner_id", true);
			}else{
				cont.put("project_owner_id", false);
			}
			// The remaining column flags use the same substring test on display_item, one context
			// flag per column key.
			if(fs.getValue("display_item").indexOf("org_name")!=-1){
				cont.put("org_name", true);
			}else{
				cont.put("org_name", false);
			}
			if(fs.getValue("display_item").indexOf("user_name")!=-1){
				cont.put("user_name", true);
			}else{
				cont.put("user_name", false);
			}
			if(fs.getValue("display_item").indexOf("baseline_finish")!=-1){
				cont.put("baseline_finish", true);
			}else{
				cont.put("baseline_finish", false);
			}
			if(fs.getValue("display_item").indexOf("planned_finish")!=-1){
				cont.put("planned_finish", true);
			}else{
				cont.put("planned_finish", false);
			}
			if(fs.getValue("display_item").indexOf("actual_finish")!=-1){
				cont.put("actual_finish", true);
			}else{
				cont.put("actual_finish", false);
			}
			if(fs.getValue("display_item").indexOf("project_owner_id_dept")!=-1){
				cont.put("project_owner_id_dept", true);
			}else{
				cont.put("project_owner_id_dept", false);
			}
			// The alarm thresholds are passed to the template only when set, that is, not "0".
			if(!fs.getValue("setPlanEstDuration").equals("0")){
				cont.put("setPlanEstDuration", fs.getValue("setPlanEstDuration"));
			}

			if(!fs.getValue("setActuEstDuration").equals("0")){
				cont.put("setActuEstDuration", fs.getValue("setActuEstDuration"));
			}

			//準備依群組輸出 START
			List groupKey = new LinkedList();

			// Group sorting on string fields, with A or D in group_order. Collections.sort is
			// stable, so rows that tie on the group field keep the order from the earlier
			// sort_item sort. The owner ID now holds "name (id)", so grouping by owner effectively
			// sorts by name first.
			if( "proj_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return s1.getProjId().compareTo(s2.getProjId());
					}
				});
			}
			else if( "proj_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override

					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjId().compareTo(s2.getProjId());
					}
				});
			}
			if( "proj_name".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjName().compareTo(s2.getProjName());
					}
				});
			}
			else if("proj_name".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjName().compareTo(s2.getProjName());
					}
				});
			}
			if( "proj_owner_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
					}
				});
			}
			else if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
					}
				});
			}
			if( "proj_owner_dept".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
					}
				});
			}
			else if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
					}
				});
			}
			// Descending grouping by project object key only reverses the ascending key list that
			// becomes mapKeys; the rows themselves are not resorted.
			if("proj_obj_key".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.reverse(projObjKeys);
			}
			// A group_sort_item shorter than 4 characters is taken as an SDA reference number,
			// e.g. "3" sorts by SDA 3 with that definition's type and the group order, while
			// "proj_id" is skipped. A short non-numeric value would throw NumberFormatException
			// from Integer.valueOf.
			if(fs.containsKey("group_sort_item")){
				if(fs.getValue("group_sort_item").length()<4){
					int sdaType = udaIF.getSdaDef(company, 0, Integer.valueOf(fs.getValue("group_sort_item")), -1).getSdaType();
					Collections.sort(scheduleStatisticsList,new PdaComparator(sdaType,Integer.valueOf(fs.getValue("group_sort_item")),fs.getValue("group_order")));

				}
			}
			// Collects distinct project keys in the order the rows now appear, which becomes the
			// group order for every grouping except by project object key.
			for(Object o : scheduleStatisticsList){ //分群組
				ScheduleStatistics ss = (ScheduleStatistics)o;

				if(!groupKey.contains(ss.getProjObjKey())){
					groupKey.add(ss.getProjObjKey());
				}
			}
			HashMap groupMap = new HashMap();

			// Unless sort_default is chosen, rows are grouped per project. The first row of a
			// project keeps its project ID, name and SDA values, and later rows have them blanked
			// so these columns print once per group. The blanking changes the shared row objects,
			// so the flat scheduleStatisticsList in the context shows the blanks too.
			if(!"sort_default".equals(fs.getValue("group_sort_item"))){
				for(Object o : scheduleStatisticsList){
					ScheduleStatistics groupSS = (ScheduleStatistics)o;

					if(!groupMap.containsKey(groupSS.getProjObjKey())){
						List groupList = new ArrayList();
						groupList.add(groupSS);
						groupMap.put(groupSS.getProjObjKey(),groupList);
					}else{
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


						List GList = (List)groupMap.get(groupSS.getProjObjKey());
						GList.add(groupSS);
					}
				}
				// The template checks this marker to render the grouped layout. mapKeys is the
				// project-key list when grouping by project object key, otherwise the order of
				// first appearance.
				cont.put("groupByProj", "groupByProj");
				cont.put("groupMap", groupMap);
				if("proj_obj_key".equals(fs.getValue("group_sort_item"))){
					cont.put("mapKeys",projObjKeys);
				}else{
					cont.put("mapKeys",groupKey);
				}
			}
			//END

			boolean isShowProj = false;
			if(fs.getValue("report_format").equals("proj")){
				isShowProj = true;
			}
			cont.put("isShowProj", isShowProj);
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				cont.put("future", false);
			}
			cont.put("projKeyList", projKeyList);
			cont.put("scheduleStatisticsList", scheduleStatisticsList);
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "proj_schedule_statistics_report";
			wmName = "show_proj_schedule_statistics_report";
		}
		/**** Generate body for "Multi-Project Resource Usage Report" ****/
		if (reportSet == 1){
			// Populates the FormSetting for the multi-project usage report before the scope, time
			// type, spend type and chart choice are read from it.
			_resourceReportIF.populateAcrossProjSourceReportFormSetting(report, fs);
			fs.putString("report_key", ""+report.getReportKey());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			// The same two date objects go to every loader and to the chart saver, and are then
			// put in the context, so any range the loaders set on them is what the template and
			// the chart show.
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();
			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List allEstResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E", projKeyList, fs, reportBeginDate, reportEndDate);
			List allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R", projKeyList, fs, reportBeginDate, reportEndDate);
			List allTimeReportList = _resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);
			List projBasesList = new ArrayList();
			// Each scope key is parsed with Integer.valueOf to fetch its project base, kept in
			// scope order.
			for(Object obj: projKeyList){
				String projObjKey = (String) obj;
				ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKey));
				projBasesList.add(pb);
			}
			// An empty time_type defaults to hours for the report object. The unit label below
			// reads the raw form value, so an empty value leaves that label empty.
			String timeType = fs.getValue("time_type");
			if(timeType.equals("")){
				timeType = "hour";
			}
			//new an map that has work month calculator for all projects
			Map projKeyToCalculator = calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));

			ProjectResourceUsageReport rmMultiReprot =
				new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay(), projKeyToCalculator,
						allEstResUsageList, allResResUsageList, allTimeReportList, projBasesList, rb);

			cont.put("rmMultiReprot", rmMultiReprot);
			HashMap projKeyToProjBaseMap = knowledgeIF.getProjKeyToProjBaseMap(company);

			// Cost mode is on when spend_type contains "money". It switches the chart data to cost
			// and the unit label to the literal "NTD" instead of a person-hour, day or month
			// label.
			boolean isCost = false;
			if(fs.getValue("spend_type").indexOf("money")!=-1){
				isCost = true;
			}

			if(fs.getValue("chooseType").equals("chart")){
				hasAttachment = true;
			}

			List chartDataList =
				_resourceReportIF.makeProjResourceChartDataList(rmMultiReprot, isCost, company.getResourceBundle());

			String unit = "";
			if(isCost){
				unit = "NTD";
			}else{
				if(fs.getValue("time_type").equals("hour")){
					unit = rb.getString("wm.label.multi_proj_report_person_hour");
				}
				else if(fs.getValue("time_type").equals("day")){
					unit = rb.getString("wm.label.multi_proj_report_person_day");
				}
				else if(fs.getValue("time_type").equals("month")){
					unit = rb.getString("wm.label.multi_proj_report_person_month");
				}
			}
			// The chart is saved whether or not chart mode was chosen. It is attached, and the
			// template skipped, only in chart mode with a non-empty returned path.
			String filePath =
				_resourceReportIF.saveProjResourceChart(company,rb,chartDataList,reportBeginDate,reportEndDate,isCost,unit, report.getReportName());

			if(hasAttachment && filePath != null && filePath.length() > 0){
				attachmentVector.add(new File(filePath));
				notNeedWm = true;
			}

			List noDetailProjKeyList = resourceIF.getHasNoUnarchivedFirstTierTopicProjKeyList(company, projKeyList);
			cont.put("noDetailProjKeyList", noDetailProjKeyList);
			cont.put("projKeyList", projKeyList);
			cont.put("projKeyToProjBaseMap", projKeyToProjBaseMap);
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			// The template reads this session key name.
			cont.put("sessionKey", "acrossProjReportFs");
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "project_resource_statistics";
			wmName = "rm_multi_report_show";
		}
		/**** Generate body for "Organization & Resource Type Statistics" ****/
		if (reportSet == 2){
			int companyKey = company.getCompanyKey();
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();

			//prepare org, res type list ready to check
			_resourceReportIF.populateOrgResReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			List orgToCheckList = new LinkedList();
			_resourceReportIF.prepareOrgResReportOrgList(companyKey,user,fs,orgToCheckList);
			List rcToCheckList = new LinkedList();
			List slToCheckList = new LinkedList();
			_resourceReportIF.prepareOrgResReportRcSlList(companyKey,fs,rcToCheckList,slToCheckList);
			// A date-range parse error is only logged, and the report continues with whatever the
			// two date objects hold.
			try {
				_resourceReportIF.setBeginAndEndDateFromDateRangeType(fs,reportBeginDate,reportEndDate);
			} catch (ParseException e) {
				log.warn("setBeginAndDateFromDateRangeType() error !",e);
			}

			//get HRBS tree,org OBS tree and skill level list data from DB
			HRBSRoot hrbsTree = resourceIF.getHRBSTree(companyKey);
			CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
			List slBasesList = resourceIF.getSkillLevelBySlKeyList(companyKey, slToCheckList);

			//prepare variable for classify case
			Organization org = null;
			ResourceCategory rc= null;
			// Classifies the selection. If both org and resource type are non-empty, both are
			// used. An empty org selection means resource type only, even when the resource type
			// is also empty. Otherwise an empty resource type means org only.
			String orgSelect = fs.getValue("org_select").trim();
			String resTypeSelect = fs.getValue("resType_select").trim();
			boolean isBothSelected;
			boolean isResTypeOnly;
			boolean isOrgOnly;

			if(!orgSelect.equals("") && !resTypeSelect.equals("")){
				isBothSelected = true;
				isResTypeOnly = false;
				isOrgOnly = false;
			}
			else if(orgSelect.equals("")){
				isBothSelected = false;
				isResTypeOnly = true;
				isOrgOnly = false;
			}
			else if(resTypeSelect.equals("")){
				isBothSelected = false;
				isResTypeOnly = false;
				isOrgOnly = true;
			}else{
				isBothSelected = false;
				isResTypeOnly = false;
				isOrgOnly = false;
			}

			//create data map container
			HashMap dataBeanMap = new HashMap();

			//fill data map container
			if(isBothSelected){
				// For every selected org, one bean per resource category and one per skill level.
				// Each bean carries the org name, its ancestor chain names, the category name and
				// its chain.
				for(Object obj1 : orgToCheckList){
					Integer orgKey = (Integer) obj1;
					org = comOBS.getOrganization(orgKey);
					List orgChain = comOBS.getTreeNodeChain(orgKey);

					for(Object obj2 : rcToCheckList){
						Integer rcKey = (Integer) obj2;
						rc = hrbsTree.getRC(rcKey);

						RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
						bean.setOrgObjKey(orgKey);
						bean.setOrgName(org.getOrgBase().getName());
						for(Object obj3 : orgChain){
							TreeNode node = (TreeNode)obj3;
							Organization parent = (Organization) node.getValue();
							bean.addOrgChainName(parent.getOrgBase().getName());
						}

						// The category name is taken before the chain loop reuses the same
						// variable for each ancestor.
						bean.setRcObjKey(rcKey);
						bean.setRcName(rc.getRcBase().getName());
						List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
						for(Object obj4 : hrbsChain){
							TreeNode node = (TreeNode)obj4;
							rc = (ResourceCategory)node.getValue();
							bean.addRcChainName(rc.getRcBase().getName());
						}
						dataBeanMap.put(orgKey+"/"+rcKey, bean);
					}

					// Skill-level beans use the category the skill level belongs to, not one from
					// the selected category list.
					for(Object obj3 : slBasesList){
						SkillLevelBase sl = (SkillLevelBase)obj3;
						int rcKey = sl.getRcObjKey();
						rc = hrbsTree.getRC(rcKey);

						RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
						bean.setOrgObjKey(orgKey);
						bean.setOrgName(org.getOrgBase().getName());
						for(Object obj5 : orgChain){
							TreeNode node = (TreeNode)obj5;
							Organization parent = (Organization) node.getValue();
							bean.addOrgChainName(parent.getOrgBase().getName());
						}

						bean.setRcObjKey(rcKey);
						bean.setRcName(rc.getRcBase().getName());
						bean.setSlObjKey(sl.getSlObjKey());
						bean.setSlName(sl.getName());
						List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
						for(Object obj4 : hrbsChain){
							TreeNode node = (TreeNode)obj4;
							rc = (ResourceCategory)node.getValue();
							bean.addRcChainName(rc.getRcBase().getName());
						}
						dataBeanMap.put(orgKey+"/"+sl.getSlObjKey(), bean);
					}
				}
			}
			else if(isResTypeOnly){
				for(Object obj : rcToCheckList){
					Integer rcKey = (Integer) obj;
					rc = hrbsTree.getRC(rcKey);

					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
					bean.setRcObjKey(rcKey);
					bean.setRcName(rc.getRcBase().getName());
					List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
					for(Object o : hrbsChain){
						TreeNode node = (TreeNode)o;
						rc = (ResourceCategory)node.getValue();
						bean.addRcChainName(rc.getRcBase().getName());
					}
					dataBeanMap.put(String.valueOf(rcKey), bean);
				}

				for(Object o2: slBasesList){
					SkillLevelBase sl = (SkillLevelBase) o2;
					int rcKey = sl.getRcObjKey();
					rc = hrbsTree.getRC(rcKey);
					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
					bean.setRcObjKey(rcKey);
					bean.setRcName(rc.getRcBase().getName());
					bean.setSlObjKey(sl.getSlObjKey());
					bean.setSlName(sl.getName());
					List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
					for(Object o : hrbsChain){
						TreeNode node = (TreeNode)o;
						rc = (ResourceCategory)node.getValue();
						bean.addRcChainName(rc.getRcBase().getName());
					}
					dataBeanMap.put(String.valueOf(sl.getSlObjKey()), bean);
				}
			}

			else if(isOrgOnly){
				for(Object obj : orgToCheckList){
					Integer orgKey = (Integer) obj;
					org = comOBS.getOrganization(orgKey);
					List orgChain = comOBS.getTreeNodeChain(orgKey);
					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();

					bean.setOrgObjKey(orgKey);
					bean.setOrgName(org.getOrgBase().getName());
					for(Object obj2: orgChain){
						TreeNode node = (TreeNode)obj2;
						Organization parent = (Organization) node.getValue();
						bean.addOrgChainName(parent.getOrgBase().getName());
					}
					dataBeanMap.put(String.valueOf(orgKey),bean);
				}
			}

			// content_type "both" turns on the reserve and actual flags; any value other than
			// reserve, actual or both leaves both off.
			boolean isReserve = fs.getValue("content_type").equals("reserve");
			boolean isActual= fs.getValue("content_type").equals("actual");
			boolean isBothReserveActual= fs.getValue("content_type").equals("both");
			if(isBothReserveActual){
				isReserve = true;
				isActual = true;
			}

			/**** 由於此報表所需要的工作時數計算機，其涵蓋範圍包含所有具檢查資格的專案
			 * 所以需先取其所有的進度表和實際工時明細，之後將其所屬專案來取出工作時數計算機
			 * 而工作時數計算機需服務於 預定及實際這兩種資料類型  ***/
			List reserveResUsageList = null;
			// A list stays null when its content type is not requested, and the calculator lookup
			// below receives that null.
			List timeReportsList = null;

			//依需求來取出實際資料的list
			if(isActual){
				timeReportsList = _resourceReportIF.getTimeReportForOrgResReport(fs, company, orgToCheckList,
						rcToCheckList, slToCheckList,reportBeginDate, reportEndDate);
			}

			//依需求來取出預定資料的list
			if(isReserve){
				reserveResUsageList = _resourceReportIF.getReserveResUsageForOrgResReport(fs, company, orgToCheckList,
						rcToCheckList, slToCheckList,reportBeginDate, reportEndDate);
			}

			//先把所有具資格可以拿來檢查的專案key list 給構成為工作時數計算機的map
			//all those project can be checked will be collected into a map of work hour calculator
			Map projKeyToCalculator = _resourceReportIF.getWorkMonthCalculators(reserveResUsageList, timeReportsList);

			//計算實際工時資料
			if(isActual){
				_resourceReportIF.computeTimeReportsForOrgResReport(dataBeanMap, company, fs, projKeyToCalculator, timeReportsList,
						reportBeginDate, reportEndDate, comOBS, hrbsTree);
			}
			//計算預定資料
			if(isReserve){
				_resourceReportIF.computeReserveResUsagesForOrgResReport(dataBeanMap, fs, projKeyToCalculator, reserveResUsageList,
						reportBeginDate, reportEndDate, comOBS, hrbsTree);
			}

			// 如果要繪製組織與資源分佈資源量、成本統計圖表
			String orgKeyStr = fs.getValue("org_select");
			List orgKeyList = CtuUtil.makeTokens(orgKeyStr, ",");
			String rcslKeyStr = fs.getValue("resType_select");
			List rcslKeyList = CtuUtil.makeTokens(rcslKeyStr, ",");

			boolean canShowTimeIntervalReserveActualChart = false;
			if(fs.getValue("chooseType").equals("chart") && isBothReserveActual
					&& orgKeyList.size() <=1  && rcslKeyList.size() <=1){
				canShowTimeIntervalReserveActualChart = true;
			}

			// Chart mode alone decides the attachment for this report set.
			hasAttachment = fs.getValue("chooseType").equals("chart");
			if(hasAttachment){
				//依照條件繪製圖表
				String timeUnitType = fs.getValue("time_unit");
				boolean isCost = fs.getValue("unit_type").equals("money");

				List dataList = new LinkedList();
				// time_unit "none" gives the per-bean chart, the overlay condition gives
				// reserve-against-actual over time, and anything else gives per-interval bars for
				// all selections.
				if(timeUnitType.equals("none")){
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeOne(dataBeanMap, isReserve, isActual,isCost,rb);
				}else if(canShowTimeIntervalReserveActualChart){
					//符合canShowTimeIntervalReserveActualChart條件時，作預定及實際的疊圖
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeTwo(company, fs, reportBeginDate, reportEndDate,
							projKeyToCalculator, reserveResUsageList, timeReportsList,isCost,rb);
				}else{
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeThree(fs, company, reportBeginDate, reportEndDate,
							orgToCheckList, rcToCheckList, slToCheckList, isReserve, isActual,isCost, comOBS, hrbsTree, rb,
							projKeyToCalculator, reserveResUsageList, timeReportsList);
				}
				//bar圖的 caption(unit)取得
				String unit = "";
				if(isCost){
					unit = "NTD";
				}else{
					String timeType = fs.getValue("time_type");
					if(timeType.equals("hour")){
						unit = rb.getString("wm.label.multi_proj_report_person_hour");
					}
					else if(timeType.equals("day")){
						unit = rb.getString("wm.label.multi_proj_report_person_day");
					}
					else if(timeType.equals("month")){
						unit = rb.getString("wm.label.multi_proj_report_person_month");
					}
				}
				ResourceChart chart =
					_resourceReportIF.getOrgResReportBarChart(fs, rb, dataList, reportBeginDate, reportEndDate, isCost, unit, timeUnitType);

				//檔案名稱的取得
				String filename = "chart_1";
				if(isCost){ filename = "chart_2"; }
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}

			// Only the exact condition_type "OrgThenRes" orders org before resource type.
			String condition = fs.getValue("condition_type");
			boolean isOrderOrgFirst = condition.equals("OrgThenRes") ? true : false;

			//convert map to list
			List reportList = new LinkedList(dataBeanMap.values());
			// The anonymous comparator captures the trees and the classification flags, so each
			// must stay effectively final; every flag is assigned exactly once in the
			// classification above, and a second assignment would stop this from compiling.
			Collections.sort(reportList, new Comparator<RmReportOrgResTypeBean>() {
				public int compare(RmReportOrgResTypeBean o1,RmReportOrgResTypeBean o2){
					return o1.compare(o2, hrbsTree, comOBS, isOrgOnly, isResTypeOnly, isBothSelected,isOrderOrgFirst);
				}
			});

			/*context*/
			cont.put("reportList", reportList);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);

			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "organization_and_resource_type_statistics";
			wmName = "rm_org_resource_report_show";

		}

		/**** Generate body for "Human Resource Usage Report" ****/
		if (reportSet == 3){
			//prepare form setting
			_resourceReportIF.populateHumanResourceReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));

			//prepare report date range
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();
			// A parse error is only logged, and the report uses whatever the date objects hold.
			try {
				_resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
			} catch (ParseException e) {
				log.warn("setBeginAndEndDateFromDateRangeType error", e);
			}
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);

			// The scope is user keys. The raw comma string goes to the usage and time-report
			// loaders, and the split list fetches the user briefs.
			String userKeysStr = fs.getValue("query_scope");
			List userKeyList = CtuUtil.makeTokens(userKeysStr, ",");
			int companyKey = company.getCompanyKey();

			List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, userKeyList);
			List resUsagesList = _resourceReportIF.getResUsageForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);
			List timeReportsList = _resourceReportIF.getTimeReportForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);

			// Caches one task base per distinct non-zero key: usage root keys first, then
			// time-report task keys, so a key seen in both is fetched once.
			HashMap taskKeysToTaskBasesMap = new HashMap();

			((List<ResourceUsage>) resUsagesList).stream().filter(u -> u.getRootObjKey() != 0 && !taskKeysToTaskBasesMap.containsKey(u.getRootObjKey()))
			.forEach(u -> taskKeysToTaskBasesMap.put(u.getRootObjKey(), taskIF.getTaskBase(companyKey, u.getRootObjKey())));

			((List<TimeReport>) timeReportsList).stream().filter(t -> t.getTaskObjKey() != 0 && !taskKeysToTaskBasesMap.containsKey(t.getTaskObjKey()))
			.forEach(t -> taskKeysToTaskBasesMap.put(t.getTaskObjKey(),taskIF.getTaskBase(companyKey, t.getTaskObjKey())));

			//set projKeysToProjBasesMap
			HashMap projKeysToProjBasesMap = new HashMap();
			for(ResourceUsage resUsage : (List<ResourceUsage>) resUsagesList){
				int projObjKey = resUsage.getProjObjKey();
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);

				if(!projKeysToProjBasesMap.containsKey(projObjKey)){
					projKeysToProjBasesMap.put(projObjKey, pb);
				}
			}
			for(TimeReport timeReport : (List<TimeReport>) timeReportsList){
				int projObjKey = timeReport.getProjObjKey();
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);

				if(!projKeysToProjBasesMap.containsKey(projObjKey)){
					projKeysToProjBasesMap.put(projObjKey, pb);
				}
			}

			//依照條件來建立報表不同的圖表
			boolean showChart = fs.getValue("chooseType").equals("chart");
			if (showChart){
				//需要作成圖表
				List timeIntervals = _resourceReportIF.computeTimeIntervals(reportBeginDate, reportEndDate, fs.getValue("time_unit_type"));
				HumanResourceUsageChart reportChart = new HumanResourceUsageChart(userBriefsList, resUsagesList, timeReportsList, company, fs, timeIntervals);
				ResourceChart chart = reportChart.genChart();

				//檔案名稱的取得
				String filename = "human_resource_usage_report_chart";
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}
			else{
				//需要作成文字格式的報表
				List timeCodes = resourceIF.getAllTimeCodes(companyKey);
				Map timeCodeKeyToTimeCode = new HashMap();
				for (TimeCode code : (List<TimeCode>) timeCodes){
					timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
				}
				HumanResourceUsageReport humanResourceReport = new HumanResourceUsageReport(resUsagesList, timeReportsList,
						projKeysToProjBasesMap, timeCodeKeyToTimeCode,userBriefsList, rb);
				cont.put("humanResourceReport", humanResourceReport);
			}

			// The holiday list for the report range goes to the template in both chart and text
			// mode.
			List holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);

			/*context*/
			cont.put("holidaysList", holidaysList);
			String sessionKey = "humanResourceReport";
			cont.put("sessionKey", sessionKey);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			TMWMUtil.setFormSetting(cont, fs);
			xlsFilename = "human_resource_input_statistics";
			wmName = "rm_hr_report_show";
		}
		/**** Generate body for "Project Time Report Statistics" ****/
		if (reportSet == 6){
			_resourceReportIF.populateProjectTimeReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			// The builder computes the summary from the company, the FormSetting and the bundle.
			// The chart and the begin and end dates are read from the same builder afterwards.
			ProjectWorkHourStatisticsReportBuilder builder = new ProjectWorkHourStatisticsReportBuilder(company, fs, rb);
			ProjectWorkHourStatisticsReport projectWorkHourStatisticsReport = builder.buildSummaryReport();

			//依照條件建立不同的圖表
			boolean isCanvas = fs.getValue("chooseType").equals("chart");
			if(isCanvas){
				ResourceChart chart = builder.buildSummaryChart();

				//檔案名稱的取得
				String filename = "project_workhour_statistics_report";
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}

			/*context*/
			cont.put("projectTimeReport", projectWorkHourStatisticsReport);
			cont.put("reportBeginDate", builder.getReportBeginDate());
			cont.put("reportEndDate", builder.getReportEndDate());
			String sessionKey = "projectTimeReportStatisticReport";
			cont.put("sessionKey", sessionKey);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			TMWMUtil.setFormSetting(cont, fs);
			xlsFilename = "time_report";
			wmName = "rm_project_time_report_display";

		}

		/**** Generate body for "Human Resource Work Summary Report" ****/
		if (reportSet == 7){
			_resourceReportIF.populateHumanResourceWorkSummaryReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			// This call puts the report into the context under "humanResourceWorkSummaryReport",
			// which is read back here. The Excel file is named after the localized title in the
			// company temp directory.
			resourceReportIF.prepareHRWorkSummary(cont, fs);
			HumanResourceWorkSummaryReport workSummaryReport =
				(HumanResourceWorkSummaryReport)cont.get("humanResourceWorkSummaryReport");
			//工時總報表以附加檔案方式發送
			File file = new File(companyIF.getTmpDir(company)+File.separator+
					user.getResourceBundle().getString("wm.label.title.hr_work_summary")+".xlsx");
			//預設將excel檔暫存於server端
			try (
					FileOutputStream out = new FileOutputStream(file);
					Workbook wb = ExcelFactory.getHumanResourceWorkSummaryExcelTemplate(workSummaryReport, user);) {
				// Try-with-resources closes the workbook and the stream. An IOException is only
				// logged; since hasAttachment is set after the write, a failed write sends the
				// mail without the file. notNeedWm stays false, so the template is rendered as
				// well.
				wb.write(out);
				out.flush();
				hasAttachment = true;
				attachmentVector.add(file);
			} catch (IOException e) {
				log.warn("write hr work summary excel fail", e);
			}
			wmName = "rm_hr_work_summary_report_show";
		}
		/**** End ****/

		cont.put("autoSendResourceReport", true);
		// The subject is the localized prefix, ": " and the report name, e.g. "prefix: Weekly",
		// then adjusted by computeEmailSubject with the "Resource Report" label.
		String subject = rb.getString("msg.alarm.task_report_subject")+ ": "+report.getReportName();
		subject = computeEmailSubject(subject, "Resource Report");
		String message = "";

		// Without a rendered template the body stays empty before being wrapped, so a chart-only
		// mail has just the wrapper and the attachment.
		if(!notNeedWm){
			message = writeTemplateToString(wmName+".wm", cont);
		}

		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		
		// All recipients go into one comma-joined To field, with no CC or BCC.
		String emailTo = CtuUtil.joinTokens(emailList, ",");
		MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, null, null);
		mailDebugLog(receiverInfo, "email ResourceReport notification", _app.getSystemEmailID(), subject, message);

		try {
			// Both the flag and a non-empty vector are needed. For example, report set 7 with a
			// failed Excel write leaves the flag false and sends a plain HTML mail.
			if(hasAttachment && attachmentVector.size() > 0){
				Mailer.sendHtmlMailWithAttachments(from, user.getUserName(),
						receiverInfo,
						StringUtil.toHTMLAscii(subject),
						StringUtil.toHTMLAscii(message),
						attachmentVector
				);
			}else{
				Mailer.sendHtmlMail(from, user.getUserName(),
						receiverInfo,
						StringUtil.toHTMLAscii(subject),
						StringUtil.toHTMLAscii(message));
			}
		} catch (Exception e) {

			// Any send failure is logged and reported to the caller as a ServerException with a
			// fixed message.
			log.warn("Notifier failed to email resource report due to ", e);
			throw new ServerException("Notifier failed to email resource report");
		}
	}

	}
