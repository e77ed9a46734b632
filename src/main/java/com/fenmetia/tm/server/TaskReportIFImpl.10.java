/*
 * Handles task reports. It saves report definitions together with their per-column sum and average
 * rules, loads a user's saved reports across several report sets, and fills a JasperReports print
 * from a company's customized .jrxml files. It also summarizes company-level bulletin boards and
 * builds topic breadcrumb paths for tasks. Spring injects the DAOs, the key generator and the
 * bulletin, company, object, topic and user services; methods either return new lists or fill maps
 * the caller passes in. updateFreqReport and the saved-report body run through TransRetryAspect,
 * while findScheduleDuration and rePuzzleEmailList turn form values into a SQL WHERE fragment and
 * an email token list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TaskReportRuleDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {
	
	private static final Logger log = LoggerFactory.getLogger(TaskReportIFImpl.class);
	/**
	 * Source of the JDBC connections used to fill Jasper reports; each fill borrows one connection
	 * and closes it in a finally block.
	 */
	@Autowired
	private DataSource tmDB;
	@Autowired
	private TaskReportDaoIF TaskReportDao;
	@Autowired
	private TaskReportRuleDaoIF TaskReportRuleDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private BulletinIF bulletinIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private UserIF userIF = null;
	/**
	 * Static join-point description reused by every updateFreqReport call when it builds its
	 * JoinPoint.
	 */
	private static JoinPoint.StaticPart ajc$tjp_8;

		
	/**
	 * The arguments are boxed twice: once into the JoinPoint the aspect inspects, and once into
	 * the closure array, where index 0 holds this and index 7 holds the join point, so the closure
	 * can run the body with the same values. Any Throwable is passed to rethrow$ and the result is
	 * thrown, which leaves the signature without a throws clause.
	 */
	@Override
	@Transactional
	public void updateFreqReport(int companyKey, int userKey, int reportKey, int projectKey,
			String isCustomizedReportFlag, boolean isFreqReport) {
		try {
			JoinPoint.StaticPart staticPart = ajc$tjp_8;
			Object[] args = new Object[6];
			args[0] = Conversions.intObject(companyKey);
			args[1] = Conversions.intObject(userKey);
			args[2] = Conversions.intObject(reportKey);
			args[3] = Conversions.intObject(projectKey);
			args[4] = isCustomizedReportFlag;
			args[5] = Conversions.booleanObject(isFreqReport);
			JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[8];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(companyKey);
			closureArgs[2] = Conversions.intObject(userKey);
			closureArgs[3] = Conversions.intObject(reportKey);
			closureArgs[4] = Conversions.intObject(projectKey);
			closureArgs[5] = isCustomizedReportFlag;
			closureArgs[6] = Conversions.booleanObject(isFreqReport);
			closureArgs[7] = joinPoint;
			// the method body runs inside the transaction retry aspect through the closure
			aspect.annoteAboveMethod(new TaskReportIFImpl$AjcClosure35(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	
	/**
	 * Looks in <company report dir>/customized_report/<reportKey> for files whose names contain
	 * "jrxml" after the first character. It compiles each one and fills it against a fresh
	 * connection with an empty parameter map. Each success replaces the previous print, so the
	 * last one filled in listing order is returned. Failures are logged and skipped. Returns null
	 * when the directory is absent or nothing fills. Example: if a.jrxml fills and b.jrxml then
	 * fails to compile, a's print is returned.
	 */
	@Override
	public JasperPrint exportMyCustomizeRpeort(Company company, int reportKey){
		String reportDir = companyIF.getCompanyReportDir(company);
		String jrxmlDire =  reportDir + File.separator + "customized_report" + File.separator +reportKey;
		File jrxmlFiles = new File( jrxmlDire);
		JasperPrint print = null;
		if(jrxmlFiles.exists() ){
			File[] filesList = jrxmlFiles.listFiles();
			for(File f: filesList){
				if(f.getName().indexOf("jrxml")>0){ //jrxml 的副檔名是 .jrxml
					Connection conn= null;
					try {
						
						JasperReport jasperReport= JasperCompileManager.compileReport( f.getPath() ) ;					 
						Map hash = new HashMap();
						conn = tmDB.getConnection();
						print= JasperFillManager.fillReport(jasperReport, hash, conn);
					
					} catch (Exception e) {
						log.warn("can show Jrxml Exception:" + e);
					}finally{
						if(conn != null ){
							// Close errors are swallowed so that one file's cleanup cannot stop
							// the remaining files from being processed.
							try{  conn.close(); }catch(Exception e){};
						}
					}
				}
			}
		}
		return print ;
	}
	
	/**
	 * Returns one map per board with project key 0, in board-load order, keyed NAME, CREATED_AT,
	 * LAST_REPLY_AT, VIEW_COUNT, POST_COUNT, TOPIC_COUNT and REPLY_COUNT. No boards gives an empty
	 * list.
	 */
	@Override
	public List<HashMap<String,Object>>  getBulletinStatisticsInfo(int companyKey, int userKey) throws ServerException {

		List<BulletinBoard> allBulletins = bulletinIF.loadAllBulletinBoards(companyKey);
		
		//只顯示 projObjKey == 0;
		List<BulletinBoard> bulletins = new LinkedList<BulletinBoard>();
		for( BulletinBoard bb: allBulletins ){
			if( bb.getProjObjKey() ==0 ){
				bulletins.add( bb );
			}
		}

	
		List<HashMap<String,Object>> statisticsInfo =  new LinkedList<HashMap<String,Object>>();
		for( BulletinBoard bb: bulletins ){
			String boardName = bb.getTitle();
			// The creation time starts as the board's last-posted time and is replaced below only
			// when a post with no parent is found.
			String boardCreatedAt =CtuUtil.formatDate(  bb.getLastPostedAt()) ;
	
			String topicLastReplyAt = CtuUtil.formatDate( bb.getLastPostedAt()) ; 
			int viewCount = 0;
			int postCount = bb.getPostCount();
			int topicCount = 0;
			int topicReplyCount = bb.getReplyCount();
			
		 	List<BulletinPostBase>  posts =  bulletinIF.loadAllBulletinPosts(companyKey, userKey, bb.getBbObjKey(), false);
			//找出主文 (parentPostKey == 0)
			BulletinPostBase topicPost=null;
			for( BulletinPostBase bpb : posts){
				if (topicPost==null && bpb.getParentPostKey()==0 ){
					topicPost =bpb;
					break;
				}
			}
			// Without a root post, the view and topic counts stay 0. With one, TOPIC_COUNT is the
			// size of the whole post list, replies included; for example, a root post with 3
			// replies gives 4.
			if(topicPost!=null){
				boardCreatedAt =	CtuUtil.formatDate(topicPost.getCreatedAt() ) ;
				viewCount = topicPost.getViewCount();
				topicCount =  posts.size();
			}
			
			HashMap<String, Object> boardInfo = new HashMap<String, Object>();
			boardInfo.put("NAME", boardName);
			boardInfo.put("CREATED_AT", boardCreatedAt);
			boardInfo.put("LAST_REPLY_AT", topicLastReplyAt);
			boardInfo.put("VIEW_COUNT", viewCount);
			boardInfo.put("POST_COUNT", postCount);
			boardInfo.put("TOPIC_COUNT", topicCount);
			boardInfo.put("REPLY_COUNT", topicReplyCount);
			statisticsInfo.add( boardInfo);

		}
		return statisticsInfo;
	}
	
	
	/**
	 * Walks up from the task's parent while each object is a topic, collecting each topic's
	 * summary and link. It stores the names root-first under the task key and the URLs under the
	 * negated key, then returns the depth. Example: task k under topic C, with C under B and B
	 * under a non-topic object, gives k → [B, C], -k → [urlB, urlC] and a return of 2. A non-topic
	 * parent gives empty lists and 0.
	 */
	@Override
	public int getTaskPath(Company company, Project project, TaskBase task, HashMap<Integer, List> taskPath)
			throws ServerException {
		
		boolean isThreeTier =  project.getProjBase().isThreeTier();
		ArrayList<String> ary = new ArrayList<String>(), aysUrl = new ArrayList<String>();
		LinkedList<String> names= new LinkedList<String>(), links= new LinkedList<String>();
		
		//加入直屬的topic
		if(isTopicObj(company.getCompanyKey(), task.getParentObjKey())){
			TopicBase topic = topicIF.getTopicBase(company.getCompanyKey(), task.getParentObjKey());
			
			names.add(topic.getTopicSummary());
			links.add( makePathLink( company, isThreeTier, project, topic) );
			
			//topic的往上增列
			while(topic.getParentObjKey()>0 && isTopicObj(company.getCompanyKey(), topic.getParentObjKey()) ){
				topic  = topicIF.getTopicBase(company.getCompanyKey(), topic.getParentObjKey());				
				names.add(topic.getTopicSummary());
				links.add( makePathLink( company, isThreeTier, project, topic) );
			}
		
		}
		// Calling removeLast on both lists in step reverses them together, so name i and URL i
		// still describe the same topic.
		while(! names.isEmpty()){
			ary.add(names.removeLast());
			aysUrl.add(links.removeLast());
		}
		taskPath.put(task.getTaskObjKey(), ary);
		taskPath.put(task.getTaskObjKey()*-1, aysUrl);
		return ary.size();
	}
	
	private boolean isTopicObj(int companyKey, int objKey) {
		// object type 2 is a topic
		return (objIF.getObjType(companyKey, objKey) == 2);
	}
	
	
	/**
	 * Three-tier projects link to the topic view; topic key 57 gives
	 * "p_view_topic?objKey=57&directExpand=true&level=2", and a null topic yields "". Two-tier
	 * projects ignore the topic; project key 9 gives "p_view_proj?pKey=9", so every topic on such
	 * a path gets the same URL.
	 */
	private String makePathLink(Company company, boolean isThreeTier, Project project, TopicBase topic) {
		String url= "";
		
		//url 帶 objKey 與展開層級
		String command= "";
		if(isThreeTier){
			command = "p_view_topic";
		}else{
			command = "p_view_proj";
		}
		
		
        if (isThreeTier) {
        	if(topic==null){ return ""; }
        	url= String.format("%s?objKey=%d&directExpand=true&level=%d",
        				command, topic.getTopicObjKey(), 2);
         } 
        else { //two tier
        	url = String.format("%s?pKey=%d", command, project.getProjObjKey());
        	
        }
		return url;
	}

	// rebuilds the email list, turning group and contact names back into their key tokens
	private String rePuzzleEmailList(Company company, FormSetting fs) throws ServerException {

		// An entry made of a number followed by this token is read as a group or contact key
		// rather than a mailbox.
		String groupToken = "@fakeMail.com.tw";
		StringBuilder emailList = new StringBuilder();

		String expandEventAlarmEmailList = fs.getValue("expandEventAlarmEmailList");
		String extra_email_list = fs.getValue("extra_email_list");

		// Both lists are split on commas, spaces and newlines, so a name containing a space
		// becomes separate tokens.
		StringTokenizer st1 = new StringTokenizer(expandEventAlarmEmailList, ", \n");
		StringTokenizer st2 = new StringTokenizer(extra_email_list, ", \n");

		List<String> st1List = new ArrayList<String>();
		while (st1.hasMoreTokens()) {
			st1List.add(st1.nextToken());
		}

		List<String> st2List = new ArrayList<String>();
		while (st2.hasMoreTokens()) {
			st2List.add(st2.nextToken());
		}

		List<String> groupNameList = new ArrayList<String>();
		List<String> groupKeyList = new ArrayList<String>();

		int tokenIndex = 0;
		// Maps each key token in the expanded list to its display name. A key found both as a
		// group and as a contact adds two names that share that key.
		for (String email : st1List) {

			tokenIndex = email.indexOf(groupToken);
			if (tokenIndex == -1) {
				continue;
			}

			// -1 marks an unparsable prefix, so such entries are skipped, and so is a literal -1
			// key.
			int groupKey = -1;
			try {
				groupKey = Integer.parseInt(email.substring(0, tokenIndex));
			} catch (NumberFormatException e) {
				// NOP
			}

			if (groupKey == -1) {
				continue;
			}

			UserGroup group = userIF.getUserGroupByGroupKey(groupKey);
			Contact contact = userIF.getContactByContactKey(groupKey);

			if (group != null) {
				groupKeyList.add(Integer.toString(groupKey));
				groupNameList.add(group.getGroupName());
			}
			if (contact != null) {
				groupKeyList.add(Integer.toString(groupKey));
				groupNameList.add(contact.getContactName());
			}
		}

		// A real address is kept only when it appears in both lists and is not a looked-up name.
		for (String st1Email : st1List) {
			if (st2List.contains(st1Email) && !groupNameList.contains(st1Email)) {
				emailList.append(st1Email);
				emailList.append(", ");

			}
		}

		for (String st2Email : st2List) {
			if (st2Email.indexOf("@") == -1 && groupNameList.contains(st2Email)) {
				int keyIndex = groupNameList.indexOf(st2Email);
				emailList.append(groupKeyList.get(keyIndex) + groupToken);
				emailList.append(", ");
			}
		}

		// A non-empty result ends with ", ", since every entry is appended with that separator.
		return emailList.toString();

	}
	
	/**
	 * Fills fresh maps through extrachPathNames, then copies them into the caller's maps with
	 * putAll, so entries already there under the same keys are replaced and the others are kept.
	 */
	@Override
	public void comuterPathInfo(Project proj, Company company, List<TaskBase> list,  HashMap<Integer, List<String>> allPathNames,
			HashMap<Integer, List<Integer>> allPathKeys,  Map<Integer, String> subTaskBaseMap,int udaSet) throws ServerException {
		
		HashMap pathNames = new HashMap();
		HashMap pathKeys = new HashMap();
		
		extrachPathNames(udaSet, company, proj, list, pathNames, pathKeys, subTaskBaseMap);
		allPathNames.putAll(pathNames);
		allPathKeys.putAll(pathKeys);
	}
	
	/**
	 * For each label whose processDateRange result is not null, appends one line to extraWhereBuf
	 * that starts with " AND " and ends with a newline. Labels pair with fields by index:
	 * schedule_duration_1027 filters ts.planned_start, 1028 filters ts.planned_finish, and so on
	 * through sa.finish_date.
	 */
	private void findScheduleDuration(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		CtuDate currDate = new CtuDate();
		currDate.setToToday();
		CtuDate cdNextDay = currDate.clone();
		cdNextDay.addDays(1);
		//所有 依據 時間  查詢的欄位
		List<String> dateLabelList = new ArrayList<String>();
		List<String> dateFieldList = new ArrayList<String>();

		//start label + finish label -> start tableField + finish tableField
		dateLabelList.add("schedule_duration_1027");
		dateLabelList.add("schedule_duration_1028");
		dateFieldList.add("ts.planned_start");
		dateFieldList.add("ts.planned_finish");
		dateLabelList.add("schedule_duration_1025");
		dateLabelList.add("schedule_duration_1026");
		dateFieldList.add("ts.actual_start");
		dateFieldList.add("ts.actual_finish");
		dateLabelList.add("schedule_duration_1029");
		dateLabelList.add("schedule_duration_1030");
		dateFieldList.add("ts.early_start");
		dateFieldList.add("ts.early_finish");
		dateLabelList.add("schedule_duration_1031");
		dateLabelList.add("schedule_duration_1032");
		dateFieldList.add("ts.late_start");
		dateFieldList.add("ts.late_finish");
		dateLabelList.add("schedule_duration_1033");
		dateLabelList.add("schedule_duration_1034");
		dateFieldList.add("sa.start_date");
		dateFieldList.add("sa.finish_date");
		
		StringBuilder buf = null;
		for (int sd=0; sd< dateLabelList.size(); sd++) {
			String dateLabel = dateLabelList.get(sd);
			String dateField = dateFieldList.get(sd);
			// cd holds four dates: [0] and [1] are a from/to range, [2] starts a range running to
			// the end of today, and [3] ends a range starting today.
			CtuDate[] cd = processDateRange(fs, currDate, dateLabel, null, ve);
			if (cd != null) {
				//三組條件皆有
				boolean isAllCases = (cd[0]!=null || cd[1]!=null) && cd[2]!=null && cd[3]!=null;
				// withn packs which condition groups are present into digits: 1 for the from/to
				// range, 10 for cd[2] and 100 for cd[3]. isAllCases equals withn==111.
				int diff1 = (cd[0]==null && cd[1]==null)? 0:1;
				int diff2 = (cd[2]!=null)? 10:0;
				int diff3 = (cd[3]!=null)? 100:0;
				int withn = diff1 + diff2 + diff3;
				//至少兩組條件
				boolean isLeastTowCases = withn > (diff1!=0?diff1:
												  (diff2!=0?diff2:
												  (diff3!=0?diff3:0)));				
				
				buf = new StringBuilder();
				buf.append(" AND ");
				// With two or more groups, each is wrapped so they combine by OR, as in " AND ((
				// range ) OR ( ... ))".
				if (isAllCases || isLeastTowCases) {
					buf.append("((");
				}

							
				//基本 條件
				if (cd[0]!=null || cd[1]!=null) {
					// The lower bound is written when the from field is filled or the to field is
					// empty. " AND " joins the two bounds only when both fields are filled.
					if (cd[0]!=null && (fs.getValue(dateLabel+"_1").isEmpty() || 
						!fs.getValue(dateLabel+"_0").isEmpty())) {
						  buf.append(String.format(" %s >= %s ", dateField, cd[0].toYYYYMMDD()));
					}
					if (cd[1]!=null && !fs.getValue(dateLabel+"_0").isEmpty()
					 && !fs.getValue(dateLabel+"_1").isEmpty()	
					 ) {
						 buf.append(" AND ");
					}
					if (cd[1]!=null && (fs.getValue(dateLabel+"_0").isEmpty() || 
						!fs.getValue(dateLabel+"_1").isEmpty())) {
						 buf.append(String.format(" %s <= %s ", dateField, cd[1].toYYYYMMDD()));
					}
					//特別處理, 第一個日並未填寫: date field 須不為0, 上行已加入條件
					if (cd[1]!=null && fs.getValue(dateLabel+"_0").isEmpty()
							 && !fs.getValue(dateLabel+"_1").isEmpty()	
							 ) {
								 buf.append(String.format(" AND %s > 0 ", dateField));
							}
				}
				// A separator follows the range group only when a later group exists: 11 and 101
				// have one more group, and 111 has both.
				if (isAllCases || withn==11 || withn==101) {
					buf.append(") OR (");
				}

				//前日超過 条件
				if (cd[2]!=null) {
					// cdNextDay is tomorrow, so the < bound takes in all of today. Example: cd[2]
					// alone yields " AND  field >= X AND field < tomorrow" with no parentheses.
					String sql = String.format(" %s >= %s AND %s < %s", dateField, cd[2].toYYYYMMDD(), dateField, cdNextDay.getYYYYMMDD());
					buf.append(sql);
				}
				// This separator sits between the cd[2] group and the cd[3] group, needed when
				// both are present (110 or 111).
				if (isAllCases || withn==110) {
					buf.append(") OR (");
				}

				// & 至當天之內
				if (cd[3]!=null) {
					// Matches dates from today through cd[3], both ends inclusive.
					buf.append(" ").append(dateField).append(" <= '").append(cd[3].toYYYYMMDD()).append("'")
					.append(" AND ").append(dateField).append(" >= '").append(currDate.toYYYYMMDD()).append("'");
				}		
				if (isAllCases || isLeastTowCases) {
					buf.append("))");
				}
				buf.append("\n");

				extraWhereBuf.append(buf.toString());
			}
		}
	}
	
	
	/**
	 * Concatenates the user's reports from report sets 0, 2, 3, 4, 6 and 7 in that order. No
	 * duplicates are removed, and no other set is loaded here.
	 */
	@Override
	public List<TaskReport> loadAllTaskReports(int companyKey, int userKey) {
		int reportSet = 0;
		List<TaskReport> taskReports = new ArrayList<TaskReport>();
		List<TaskReport> taskReport = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
	
		reportSet = 2;
		List<TaskReport> dataItem1Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 3;
		List<TaskReport> dataItem2Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 4;
		List<TaskReport> dataItem3Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 6;
		List<TaskReport> dataItem4Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 7;
		List<TaskReport> dataItem5Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		
		taskReports.addAll(taskReport);
		taskReports.addAll(dataItem1Report);
		taskReports.addAll(dataItem2Report);
		taskReports.addAll(dataItem3Report);
		taskReports.addAll(dataItem4Report);
		taskReports.addAll(dataItem5Report);
		
		return taskReports;
	}
	
	
	/**
	 * Passes straight through to the DAO with no checks here; an empty key list is passed on as
	 * is.
	 */
	@Override
	public void batchUpdateTaskReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateTaskReport) {

		TaskReportDao.batchUpdateTaskReport(companyKey, userKey, targetUserKey, reportKeysForUpdateTaskReport);
	}

	// body of createTaskReport, run inside the transaction retry aspect
	static final int createTaskReport_aroundBody0(TaskReportIFImpl self, int companyKey, int userKey, Project proj,
			String reportName, int udaSet, FormSetting fs, HashMap TaskReportLayout, JoinPoint joinPoint) {
		// A new key from genKey under "task_report_key" becomes the report's key and the key every
		// rule row refers to, and it is returned. The layout map must hold lists under taskUDA,
		// taskSDA and the four doSum/doAvg keys, since they are iterated or searched without null
		// checks.
		int reportKey = self.genKey.genKey("task_report_key");
		self.TaskReportDao.createTaskReport(companyKey, userKey, proj.getProjObjKey(), udaSet, reportKey,
				reportName, self.encodeQuery(proj, fs),
				self.encodeSelections((List) TaskReportLayout.get("taskUDA"),
				(List) TaskReportLayout.get("taskSDA")),
				self.encodeSelections((List) TaskReportLayout.get("topicUDA"), null),
				(String) TaskReportLayout.get("format"), (String) TaskReportLayout.get("show_task_id"),
				(String) TaskReportLayout.get("show_task_desc"), (String) TaskReportLayout.get("show_created_at"),
				(String) TaskReportLayout.get("show_created_by"),
				(String) TaskReportLayout.get("show_last_modified_at"),
				(String) TaskReportLayout.get("show_is_archived"), (String) TaskReportLayout.get("show_task_filter"),
				(String) TaskReportLayout.get("show_topic_owner"), (String) TaskReportLayout.get("show_owner"),
				(String) TaskReportLayout.get("show_state"), (String) TaskReportLayout.get("show_path"),
				(String) TaskReportLayout.get("grouping"), (String) TaskReportLayout.get("sorting"),
				(String) TaskReportLayout.get("show_wbs_code"), (String) TaskReportLayout.get("show_task_status"));
		List<Integer> taskUDAs = (List<Integer>) TaskReportLayout.get("taskUDA");
		List doSumTaskUDA = (List) TaskReportLayout.get("doSumTaskUDA");
		List doAvgTaskUDA = (List) TaskReportLayout.get("doAvgTaskUDA");
		// The sum and average flags are "Y" when the number, boxed as Integer, is in the matching
		// list, and the last two flags are always "N". Example: taskUDA [5, 8] with doSumTaskUDA
		// [8] writes (5, N, ...) and (8, Y, ...).
		for (Integer udaRef : taskUDAs) {
			int udaRefNo = udaRef;
			self.TaskReportRuleDao.createTaskReportRule(reportKey, udaRefNo,
					doSumTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N",
					doAvgTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N", "N", "N");
		}
		List<Integer> taskSDAs = (List<Integer>) TaskReportLayout.get("taskSDA");
		List doSumTaskSDA = (List) TaskReportLayout.get("doSumTaskSDA");
		List doAvgTaskSDA = (List) TaskReportLayout.get("doAvgTaskSDA");
		// SDA rules are stored with their reference number offset by 10000
		for (Integer sdaRef : taskSDAs) {
			int sdaRefNo = sdaRef;
			// Example: SDA 3, with 3 in doAvgTaskSDA, is written as rule 10003 with average "Y";
			// the membership test uses the unshifted number.
			self.TaskReportRuleDao.createTaskReportRule(reportKey, sdaRefNo + 10000,
					doSumTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N",
					doAvgTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N", "N", "N");
		}
		return reportKey;
	}

}
