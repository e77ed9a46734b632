/*
 * Imports an MPP schedule file into an existing project. read() loads the file, checks that each
 * leaf task's resource is a working member of the project team, replaces the project's start, end
 * and status dates, and for import types 0 and 1 writes the file's non-working days and
 * non-working calendar exceptions as project calendar entries. It then builds tasks and matches
 * them to the project's stored tasks by MPP unique ID; matched tasks keep stored workflow, access,
 * weight, description and custom attribute values, and unmatched ones are treated as new. save()
 * writes the project and tasks, then constraints and dependencies, and archives stored MPP tasks
 * that are gone from the file, so read() must run before save().
 */
package com.fenmetia.tm.server.project;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.TMCalendarDao;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import net.sf.mpxj.Day;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.RecurringData;
import net.sf.mpxj.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MppToProject extends ImportMppBase {
	private static final Logger _cat = LoggerFactory.getLogger(MppToProject.class);
	/**
	 * Object key of the project being imported into; computeProject maps MPP unique ID 0 to it.
	 */
	protected int projObjKey;
	/**
	 * Values 0 and 1 make read() build project calendar entries from the file, and 1 also deletes
	 * the project's existing entries first; other values skip calendars.
	 */
	private int importType;
	/**
	 * Optional bundle for the default holiday name; when null, the owner's bundle is used.
	 */
	private CtuResourceBundle rb;
	/**
	 * Team used to turn resource names and owner IDs into users and to check work roles.
	 */
	protected ProjTeam team;
	/**
	 * Stored, non-archived tasks of the project, loaded in readTmTasks and reused by merging and
	 * by archiveTasks.
	 */
	protected List<TaskBase> tmTasks;
	@Autowired
	protected ProjectIF projectIF;
	@Autowired
	protected TaskIF taskIF;
	@Autowired
	protected ObjectDaoIF objectDao;
	@Autowired
	private TMCalendarDao tmcalendarDao;
	protected List<Integer> lockMessage; // store locked tasks' mpp id
	
	/**
	 * Leaves importType at 0 and rb null, so read() still builds calendars and names holidays from
	 * the owner's resource bundle.
	 */
	public MppToProject(int companyKey, int projectObjKey, User owner,
			ProjTeam projTeam, String mppFileName) {
		this.lockMessage = new ArrayList<Integer>();
		this.companyKey = companyKey;
		this.projObjKey = projectObjKey;
		this.owner = owner;
		this.team = projTeam;
		this.mppFileName = mppFileName;
	}
	
	public MppToProject(int companyKey, int projectObjKey, User owner,
			ProjTeam projTeam, String mppFileName, int importType, CtuResourceBundle rb) {
		this.lockMessage = new ArrayList<Integer>();
		this.companyKey = companyKey;
		this.projObjKey = projectObjKey;
		this.owner = owner;
		this.team = projTeam;
		this.mppFileName = mppFileName;
		
		this.importType = importType;
		this.rb = rb;
	}

	@Override
	public void read() throws ServerException, ValidationException {
		readMppFile();
		validateTaskResources();
		project = computeProject();
		
		try {
			if(importType == 0 || importType == 1){ // Import Mpp or Import Mpp to an Exist Project
				creatMPPCalendar(project.getStartDate(),project.getEndDate());
			}
		} catch (Exception e) {}
		
		computeTasks();
	}

	/**
	 * Loads the stored project and replaces only its start, end and status dates with those of the
	 * file; its other fields keep their stored values.
	 */
	protected ProjectBase computeProject() {
		idKeyTable.put(0, projObjKey); // project as parent for root task of
										// project
		ProjectBase pb = this.projectIF.getProjectBase(companyKey, projObjKey);
		pb.setStartDate(dateToInt(pFile.getProjectProperties().getStartDate()));
		pb.setEndDate(dateToInt(pFile.getFinishDate()));
		pb.setStatusDayVal(dateToInt(pFile.getProjectProperties()
				.getStatusDate()));
		return pb;
	}
	
	/**
	 * set mpp project calendar into calendar tables
	 * @param startDate	project startdate
	 * @param endDate	project enddate
	 * @throws ParseException 
	 */
	private void creatMPPCalendar(int startDate, int endDate) throws ParseException {
		// Walks the dates from the project start, writing one single-day holiday per non-working
		// day, then writes one or more entries per non-working calendar exception. startDate and
		// endDate are reused as scratch values for each entry.
		ProjectCalendar defaultCalendar = pFile.getDefaultCalendar();
		
		try{
			if(importType == 1){ //Clear this Project calendar list
				tmcalendarDao.deleteTMCalendarByProjectKey(companyKey, projObjKey);
			}
		} catch (Exception e) {}
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		
		int calObjKey = -1;
		// Seats c on the project start by slicing the yyyyMMdd digits, e.g. 20240305 gives year
		// 2024, month index 2 (March), day 5; the time of day stays at the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(String.valueOf(startDate).substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(String.valueOf(startDate).substring(4, 6))-1);
		c.set(Calendar.DATE, Integer.parseInt(String.valueOf(startDate).substring(6, 8)));
		
		if(defaultCalendar!=null){
			
			// weekly is indexed like Date.getDay, so d and c advance together one day per step.
			int[] weekly = isWorkingDay(defaultCalendar);
			Date d1 = sdf1.parse(String.valueOf(startDate));
			Date d2 = sdf1.parse(String.valueOf(endDate));

			int days = daysBetween(d1, d2);
			int count = 0;
			// d starts at the weekday of the start date and resets to 0 after Saturday, keeping
			// weekly[d] matched to c's date.
			int d = d1.getDay();
			while(count < days) {
				while (d < 7) {
					// A day typed 0 is a holiday unless the date is working through a calendar
					// exception, and a day typed 2 is a holiday only when the calendar reports the
					// date as not working.
					if(weekly[d]==0 || weekly[d]==2){ // is not working day by default
						if(defaultCalendar.isWorkingDate(c.getTime())
								&& defaultCalendar.getException(c.getTime())!=null){ // by Exception Date
							_cat.debug("This is WorkingdDay by Exception date! "+sdf1.format(c.getTime()));
						} else if(weekly[d]==0 || (weekly[d]==2 && !defaultCalendar.isWorkingDate(c.getTime()))){ //is not Working day by default
							_cat.debug("This is Not WorkingdDay by default! "+sdf1.format(c.getTime()));
							// Each holiday is a one-day entry with repeat type 0, gap 0 and no
							// modifier, named by the default holiday label.
							try {
								calObjKey = genKey.genKey("obj_key");
								startDate = Integer.parseInt(sdf1.format(c.getTime()));
								endDate = startDate;
								tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, (rb != null ? rb : owner.getResourceBundle()).getString("wm.label.import_mpp_holiday_default_name"),
							    		owner.getUserKey(), startDate, 0, 0, endDate, "");
							} catch (Exception e) {
								
							}
						}
					}
					c.add(Calendar.DATE, 1);
					d++;
					count++;
					if (count > days)
						break;
				}
				d = 0;
			}
		}
		
		ProjectCalendarException pce;
		List<ProjectCalendarException> calendarException = defaultCalendar.getCalendarExceptions();
		for(int i=0; i<calendarException.size(); i++){
			pce =  calendarException.get(i);
			// Working exceptions add no entry; only non-working exceptions become calendar
			// entries.
			if(pce.getWorking()){
				continue;
			}
			
			// Builds yyyyMMdd from the from-date with zero padding, e.g. 5 March 2024 gives 2024,
			// then 03, then 05, so 20240305.
			String calDate = Integer.toString(pce.getFromDate().getYear()+1900);
			int month = pce.getFromDate().getMonth()+1;
			int date = pce.getFromDate().getDate();
			if(month<10){
				calDate += "0"+month;
			}else{
				calDate += month;
			}
			if(date<10){
				calDate += "0"+date;
			}else{
				calDate += date;
			}
			
			// The end date takes year, month and day from the to-date, e.g. from 2024-03-05 to
			// 2026-07-01 gives 20260701.
			String repeatEndDate = Integer.toString(pce.getToDate().getYear()+1900);
			int toMonth = pce.getToDate().getMonth()+1;
			int toDate = pce.getToDate().getDate();
			if(toMonth<10){
				repeatEndDate += "0"+toMonth;
			}else{
				repeatEndDate += toMonth;
			}
			if(toDate<10){
				repeatEndDate += "0"+toDate;
			}else{
				repeatEndDate += toDate;
			}

			startDate = Integer.parseInt(calDate);
			endDate = Integer.parseInt(repeatEndDate);
			// -1 stays for a recurrence type not handled below, and such an exception writes no
			// entry.
			int repeatType = -1;
			int repeatGap = -1;
			boolean isCorrect = false;
			String repeatModifier = "";
			RecurringData rd = pce.getRecurring();
			if(rd!=null){
				// Daily recurrence is expanded into separate single-day entries, one per
				// occurrence, each advanced by the frequency in days, e.g. from 20240305 with
				// frequency 2 and 3 occurrences gives 20240305, 20240307 and 20240309.
				if(rd.getRecurrenceType().toString().equalsIgnoreCase("DAILY")){
					repeatType = 0;
					repeatGap = 0;
					// Re-seats c, which the weekday walk moved, on this exception's start.
					c.set(Calendar.YEAR, Integer.parseInt(String.valueOf(startDate).substring(0, 4)));
					c.set(Calendar.MONTH, Integer.parseInt(String.valueOf(startDate).substring(4, 6))-1);
					c.set(Calendar.DATE, Integer.parseInt(String.valueOf(startDate).substring(6, 8)));
					
					for(int k=0; k<rd.getOccurrences().intValue(); k++){
						if(k==0){
							endDate = startDate;
						}else{
							c.add(Calendar.DATE,  rd.getFrequency());
							String nextDate = sdf1.format(c.getTime());
							startDate = Integer.parseInt(nextDate);
							endDate = Integer.parseInt(nextDate);
						}
						calObjKey = genKey.genKey("obj_key");
						tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(),
					    		owner.getUserKey(), startDate, repeatType, repeatGap, endDate, repeatModifier);
					}
					
				}else if(rd.getRecurrenceType().toString().equalsIgnoreCase("WEEKLY")){
					// Weekly keeps one repeating entry with the frequency as gap and the chosen
					// weekdays as modifier, e.g. Monday and Friday give "2,6".
					repeatType = 2;
					repeatGap = rd.getFrequency();
					repeatModifier = getWeeklyDay(rd);
					
				}else if(rd.getRecurrenceType().toString().equalsIgnoreCase("MONTHLY")){
					// Monthly uses type 3 with the frequency as gap; the modifier is the day
					// number alone, or the day number, a 0 and the weekday number when a weekday
					// is set, e.g. day number 2 and Tuesday give "203".
					repeatType = 3;
					repeatGap = rd.getFrequency();
					if(rd.getDayOfWeek()==null){
						repeatModifier = rd.getDayNumber().toString();
					}else{
						repeatModifier = rd.getDayNumber()+"0"+getWeekNumber(rd.getDayOfWeek().toString().trim());
					}
					
				}else if(rd.getRecurrenceType().toString().equalsIgnoreCase("YEARLY")){
					// Yearly is stored as monthly every 12 months, starting in the from-date's
					// year on the recurrence's month and day, e.g. year 2024, month 7, day number
					// 4 give 20240704.
					String yearStartDate = String.valueOf(startDate).substring(0, 4);
					repeatType = 3;
					repeatGap = 12;
					
					if(rd.getMonthNumber()<10){
						yearStartDate += "0"+rd.getMonthNumber();
					}else{
						yearStartDate += rd.getMonthNumber();
					}
					if(rd.getDayNumber()<10){
						yearStartDate += "0"+rd.getDayNumber();
					}else{
						yearStartDate += rd.getDayNumber();
					}
					startDate = Integer.parseInt(yearStartDate);
					
					if(rd.getDayOfWeek()!=null){
						repeatModifier = rd.getDayNumber()+"0"+getWeekNumber(rd.getDayOfWeek().toString().trim());
					}else{
						repeatModifier = rd.getDayNumber().toString();
					}
				}
			}else{
				// Without recurrence, one entry spans from the from-date to the to-date with
				// repeat type 0.
				repeatType = 0;
				repeatGap = 0;
				String tmpDate = Integer.toString(pce.getFromDate().getYear()+1900);
				if(month<10){
					tmpDate += "0"+month;
				}else{
					tmpDate += month;
				}
				if(date<10){
					tmpDate += "0"+date;
				}else{
					tmpDate += date;
				}
				startDate = Integer.parseInt(tmpDate);
				calObjKey = genKey.genKey("obj_key");
				tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(),
			    		owner.getUserKey(), startDate, repeatType, repeatGap, endDate, repeatModifier);
			}
			
			try {
				// Only weekly, monthly and yearly results reach the write with both values set and
				// non-zero; daily and non-recurring exceptions were written above, and a zero
				// frequency writes nothing.
				if(repeatType!=-1 && repeatGap!=-1 && repeatType!=0 && repeatGap!=0){
					isCorrect = true;
				}
				if(isCorrect){
					calObjKey = genKey.genKey("obj_key");
					tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(),
				    		owner.getUserKey(), startDate, repeatType, repeatGap, endDate, repeatModifier);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	  /**
	   * Negative when bdate precedes smdate.
	   */
	  private int daysBetween(Date smdate, Date bdate) {    
        
        // Whole days, rounded, e.g. 20240101 to 20240108 gives 7 even across a daylight-saving change.
        return (int)Math.round((bdate.getTime() - smdate.getTime()) / (24 * 60 * 60 * 1000.0));
        
    }    
	
	/**
	 * read the working-day type of every weekday from the calendar
	 * @return int[7], indexed from Sunday = 0
	 */
	private int[] isWorkingDay(ProjectCalendar dfc){
		// Filled out of weekday order so each slot matches Date.getDay, which the walk in
		// creatMPPCalendar uses as the index.
		int weekInt[] = new int[7];
		weekInt[1] = dfc.getWorkingDay(Day.MONDAY).getValue();
		weekInt[2] = dfc.getWorkingDay(Day.TUESDAY).getValue();
		weekInt[3] = dfc.getWorkingDay(Day.WEDNESDAY).getValue();
		weekInt[4] = dfc.getWorkingDay(Day.THURSDAY).getValue();
		weekInt[5] = dfc.getWorkingDay(Day.FRIDAY).getValue();
		weekInt[6] = dfc.getWorkingDay(Day.SATURDAY).getValue();
		weekInt[0] = dfc.getWorkingDay(Day.SUNDAY).getValue();
		return weekInt;
	}
	
	/**
	 * process String to week.number
	 * @param week (Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday)
	 * @return	int num
	 */
	private int getWeekNumber(String week){
		// Numbers follow Calendar.DAY_OF_WEEK, Sunday 1 to Saturday 7, unlike the 0-based index of
		// isWorkingDay; any unmatched name, not only Saturday, gives 7.
		int num;
		if(week.equalsIgnoreCase("Sunday")){
			num = 1;
		}else if(week.equalsIgnoreCase("Monday")){
			num = 2;
		}else if(week.equalsIgnoreCase("Tuesday")){
			num = 3;
		}else if(week.equalsIgnoreCase("Wednesday")){
			num = 4;
		}else if(week.equalsIgnoreCase("Thursday")){
			num = 5;
		}else if(week.equalsIgnoreCase("Friday")){
			num = 6;
		}else{
			num = 7;
		}
		return num;
	}
	
	/**
	 * @return week numbers from every day
	 */
	private String getWeeklyDay(RecurringData rd){
		// Lists set weekdays in Sunday-to-Saturday order with the getWeekNumber numbering, comma
		// separated, e.g. Sunday and Wednesday give "1,4"; empty when none is set.
		String weeklyDay = "";
		if(rd.getWeeklyDay(Day.SUNDAY)){
			weeklyDay += "1";
		}
		if(rd.getWeeklyDay(Day.MONDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "2";
		}
		if(rd.getWeeklyDay(Day.TUESDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "3";
		}
		if(rd.getWeeklyDay(Day.WEDNESDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "4";
		}
		if(rd.getWeeklyDay(Day.THURSDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "5";
		}
		if(rd.getWeeklyDay(Day.FRIDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "6";
		}
		if(rd.getWeeklyDay(Day.SATURDAY)){
			if(!weeklyDay.isEmpty()){
				weeklyDay += ",";
			}
			weeklyDay += "7";
		}
		return weeklyDay;
	}

	protected void computeTasks() throws ServerException {
		// readTmTasks must run first so the ID tables hold stored tasks before the file's tasks
		// are read, and taskCounter starts from the highest stored task ID.
		readTmTasks();
		taskCounter = findMaxTaskID(tmTasks);
		readMppTasks();
		mergeTmTasks();
	}
	
	protected void readTmTasks() throws ServerException {
		// Archived tasks are left out, so they are neither matched nor archived again.
		tmTasks = taskIF.loadTasksByProject(projObjKey, 0)
				.stream()
				.filter(t -> !t.isArchived())
				.collect(Collectors.toList());
		// Only tasks with a positive MPP unique ID are registered, mapping that ID to the stored
		// object key and task ID.
		tmTasks.stream()
				.filter(t -> t.getMppTaskUniqueID() > 0)
				.forEach(t -> {
					idKeyTable.put(t.getMppTaskUniqueID(), t.getTaskObjKey());
					idTable.put(t.getMppTaskUniqueID(), t.getTaskId());
	    		});
	}
	
	protected void mergeTmTasks(){
		tasks.forEach(t -> mergeTmTask(t));
	}
	
	/**
	 * Merge mpp task and tm task(from db) by  mppTaskUniqueID
	 * @param task
	 */
	protected void mergeTmTask(TaskBase task) {
		// Matching is by MPP unique ID and the first match wins; a file task with no stored match
		// stays unpersisted and is created as new by saveTasks.
		Optional<TaskBase> tmTask = tmTasks.stream()
				.filter(t -> t.getMppTaskUniqueID() == task.getMppTaskUniqueID())
				.findFirst();
		if(!tmTask.isPresent()) return;
		
		// Values copied from the stored task override the file, so workflow state, description,
		// access lists, weights, knowledge types and locked columns survive re-import; only the
		// owner key is resolved from the file's owner ID.
		task.setPersistedInDb(true);
		task.setProcessKey(tmTask.get().getProcessKey());
		task.setProcessInstanceKey(tmTask.get().getProcessInstanceKey());
		task.setStateKey(tmTask.get().getStateKey());
		task.setStateInstanceKey(tmTask.get().getStateInstanceKey());				
		task.setTaskOwnerKey(computeTaskOwnerKey(task.getTaskOwnerID()));
		task.setTaskDesc(tmTask.get().getTaskDesc());
		task.setAccessList(tmTask.get().getAccessList());
		task.setOrgAccessList(tmTask.get().getOrgAccessList());
		task.setSubTeamAccessList(tmTask.get().getSubTeamAccessList());
		task.setNormalWeight(tmTask.get().getNormalWeight());
		task.setAbsWeight(tmTask.get().getAbsWeight());
		task.setKnowledgeTypes(tmTask.get().getKnowledgeTypes());
		task.setLockedColumnsRefNumbers(tmTask.get().getLockedColumnsRefNumbers());
		
		//---Percent completion
		task.setPercentCompletionInPeriod(
				task.getPercentCompletion() 
				- tmTask.get().getPercentCompletionToDate());
		//---lock actual finish
		if(taskIF.isLockActualFinish(companyIF.findCompany(companyKey), tmTask.get().getTaskObjKey())){
			task.setActualFinish(tmTask.get().getActualFinish());
			lockMessage.add(task.getMppTaskUniqueID());
		}
		
		mergeTaskAttributes(task, tmTask.get());
	}

	protected int computeTaskOwnerKey(String taskOwnerID) {
		// An empty owner ID maps to key 0.
		if(taskOwnerID.isEmpty()) return 0;
		return team.getUserByUserID(taskOwnerID).getUserKey();
	}
	
	/**
	 * Copies the stored Sda and Uda custom attribute values onto the file task, so stored values
	 * replace whatever the file task held.
	 */
	protected void mergeTaskAttributes(TaskBase mppTask, TaskBase tmTask){
		mppTask.setSda0(tmTask.getSda0());
		mppTask.setSda1(tmTask.getSda1());
		mppTask.setSda2(tmTask.getSda2());
		mppTask.setSda3(tmTask.getSda3());
		mppTask.setSda4(tmTask.getSda4());
		mppTask.setSda5(tmTask.getSda5());
		mppTask.setSda6(tmTask.getSda6());
		mppTask.setSda7(tmTask.getSda7());
		mppTask.setSda8(tmTask.getSda8());
		mppTask.setSda10(tmTask.getSda10());
		mppTask.setSda11(tmTask.getSda11());
		mppTask.setSda12(tmTask.getSda12());
		mppTask.setSda13(tmTask.getSda13());
		mppTask.setSda14(tmTask.getSda14());
		mppTask.setSda15(tmTask.getSda15());
		mppTask.setSda16(tmTask.getSda16());
		mppTask.setSda17(tmTask.getSda17());
		mppTask.setSda18(tmTask.getSda18());
		mppTask.setSda19(tmTask.getSda19());	
		mppTask.setUda0(tmTask.getUda0());
		mppTask.setUda1(tmTask.getUda1());
		mppTask.setUda2(tmTask.getUda2());
		mppTask.setUda3(tmTask.getUda3());
		mppTask.setUda4(tmTask.getUda4());
		mppTask.setUda5(tmTask.getUda5());
		mppTask.setUda6(tmTask.getUda6());
		mppTask.setUda7(tmTask.getUda7());
		mppTask.setUda8(tmTask.getUda8());
		mppTask.setUda9(tmTask.getUda9());
		mppTask.setUda10(tmTask.getUda10());
		mppTask.setUda11(tmTask.getUda11());
		mppTask.setUda12(tmTask.getUda12());
		mppTask.setUda13(tmTask.getUda13());
		mppTask.setUda14(tmTask.getUda14());
		mppTask.setUda15(tmTask.getUda15());
		mppTask.setUda16(tmTask.getUda16());
		mppTask.setUda17(tmTask.getUda17());
		mppTask.setUda18(tmTask.getUda18());
		mppTask.setUda19(tmTask.getUda19());
		mppTask.setUda60(tmTask.getUda60());
		mppTask.setUda61(tmTask.getUda61());
		mppTask.setUda62(tmTask.getUda62());
		mppTask.setUda63(tmTask.getUda63());
		mppTask.setUda64(tmTask.getUda64());
		mppTask.setUda65(tmTask.getUda65());
		mppTask.setUda66(tmTask.getUda66());
		mppTask.setUda67(tmTask.getUda67());
		mppTask.setUda68(tmTask.getUda68());
		mppTask.setUda69(tmTask.getUda69());
		mppTask.setUda70(tmTask.getUda70());
		mppTask.setUda71(tmTask.getUda71());
		mppTask.setUda72(tmTask.getUda72());
		mppTask.setUda73(tmTask.getUda73());
		mppTask.setUda74(tmTask.getUda74());
		mppTask.setUda75(tmTask.getUda75());
		mppTask.setUda76(tmTask.getUda76());
		mppTask.setUda77(tmTask.getUda77());
		mppTask.setUda78(tmTask.getUda78());
		mppTask.setUda79(tmTask.getUda79());
	}

	@Override
	@Transactional
	public void save() {
		// Tasks are written before the constraints and dependencies that refer to them, and
		// archiving runs last against the tasks loaded in read().
		saveProject();
		saveTasks();
		createScheduleConstraint();
		createDependencies();
		archiveTasks();
	}

	@Transactional
	protected void saveProject() {
		this.projectDao.saveProject(this.project);
		// Status days are replaced, not merged: the old rows are deleted before the new set is
		// created.
		this.projectDao.deleteProjStatusDay(projObjKey);
		this.projectDao.createProjStatusDays(projObjKey,
											 this.project.getStatusDayVal(),
											 this.project.getCommittedStatusDayVal(),
											 this.project.getRescheduledAt());
		resetProjTaskCounter();
	}
	
	@Transactional
	protected void saveTasks() {
		// New tasks get an object reference of type 3 and fresh schedule info before saveTask
		// writes them.
		tasks.stream()
			.filter(t -> !t.isPersistedInDb())
			.forEach(t -> {
				this.objectDao.createObjRef(companyKey, t.getTaskObjKey(), 3/*TASK*/);
				createScheduleInfo(t);
			});
		tasks.stream()
			.filter(TaskBase::isPersistedInDb)
			.forEach(t -> {
				// Stored tasks lose their constraints here; save() recreates constraints from the
				// file afterwards through createScheduleConstraint.
				taskDao.deleteTaskConstraint(t.getTaskObjKey());
				updateTaskSchedule(t);
				updatePercentCompletion(t);
			});
		// Owner keys are resolved for every task with an owner ID, including new tasks that
		// mergeTmTask never touched.
		tasks.forEach(t -> {
				if(!t.getTaskOwnerID().isEmpty()){
					t.setTaskOwnerKey(team.getUserByUserID(t.getTaskOwnerID()).getUserKey());
				}							
			});
		tasks.forEach(t -> this.taskDao.saveTask(t));
	}
	
	@Transactional
	protected void archiveTasks() {
		// Only stored tasks flagged as from the MPP whose unique ID is gone from the file are
		// archived; tasks without that flag are left alone.
		this.tmTasks.stream()
			.filter(t -> t.isFromMpp() 
				&& pFile.getTaskByUniqueID(t.getMppTaskUniqueID()) == null)
			.forEach(t -> taskDao.archiveTask(t.getTaskObjKey()));
	}
	
	protected int findMaxTaskID(List<TaskBase> list) {
		// Task IDs are parsed as integers, e.g. "3", "12" and "7" give 12; an empty list gives 0,
		// and a non-numeric ID throws NumberFormatException.
		OptionalInt obj = list.stream()
				.mapToInt(t -> Integer.parseInt(t.getTaskId()))
				.max();
		if(obj.isPresent())
			return obj.getAsInt();
		else
			return 0;
	}
	
	@Transactional
	protected void updateTaskSchedule(TaskBase task){
        // Remaining duration is passed only once the task has an actual start, otherwise 0.
        taskDao.updateTaskSchedule(
        		task.getTaskObjKey(),
        		task.getEarlyStart(),
    			task.getEarlyFinish(),
    			task.getLateStart(),
    			task.getLateFinish(),
    			task.getActualStart(),
    			task.getActualFinish(),
    			task.getPlannedStart(),
    			task.getPlannedFinish(), 
    			0,
    			task.getActualStart() > 0 ? task.getRemainingDuration() : 0,		// remain duration
    			task.getOriginalDuration(),
    			0,
    			0,
    			0,
    			0,
    			0
        		);    

	}
  
	@Transactional
	protected void updatePercentCompletion(TaskBase task){
		// Only a positive gain since the stored value is written.
		if(task.getPercentCompletionInPeriod() <= 0){
			return;
		}
		
		//---Sync percent completion only
		PercentCompletion pc = this.ganttDao.loadPercentCompletionInPeriod(task.getTaskObjKey());
		// An existing in-period record is updated in place; otherwise a new one is created under a
		// freshly generated key.
		if(pc != null){
			this.ganttDao.updatePercentCompletion(pc.getPcObjKey(), task.getPercentCompletionInPeriod());
		} else {
			this.ganttDao.createPercentCompletion(genPercentCompletionKey(),
					projObjKey, task.getTaskObjKey(), task.getPercentCompletionInPeriod());
		}
	}

	private void validateTaskResources() throws ValidationException {		
		//The parent is original a Project-Task, here we look for the parent-tasks
		ValidationException ve = new ValidationException();
		// The first top-level task is taken as the project summary task, and its whole subtree is
		// checked.
		Task parent = (Task) this.pFile.getChildTasks().get(0);
		validateTaskResourcesByParent(parent, ve);
		// All problems are collected first, so one exception lists every invalid task.
		if(ve.hasMessage()){
			throw ve;
		}
	}
	
	private void validateTaskResourcesByParent(Task task, ValidationException ve) {
		// Only leaf tasks are checked; summary tasks pass their children down, and leaves without
		// an owner are skipped.
		if(!task.getChildTasks().isEmpty()){
			task.getChildTasks().forEach(c -> validateTaskResourcesByParent(c, ve));
		} else {
			if(mppTaskHasNoAssignedOwner(task))
				return;
			validateTaskResource(task, ve);
		}
	}
	
	private void validateTaskResource(Task task, ValidationException ve) {
		// At most one message per task: more than one owner, an unknown user, or a user whose
		// project role cannot work.
		if(mppTaskAssignedMoreThanOneOwner(task)){
			ve.addMessage(task.getName(), "msg.invalid_mpp_resource");
			return;
		}			
		
		// The resource name, lowercased, is used as the user ID, e.g. a resource named DEV1 is
		// looked up as dev1.
		User user = team.getUserByUserID(task.getResourceAssignments().get(0)
				.getResource().getName().toLowerCase());
		if(user == null){
			ve.addMessage(task.getName(), "msg.mpp_resource_not_user");
			return;
		}
		if(!team.getUserProjRole(user.getUserKey()).canWork()){
			ve.addMessage(task.getName(), "msg.mpp_resource_not_proj_worker");
		}
	}

	/**
	 * Returns the field's own list, filled during read() with the MPP unique IDs of tasks whose
	 * actual finish was kept from the stored task.
	 */
	public List<Integer> getLockMessage() {
		return lockMessage;
	}

}
