/*
 * Builds a new project from an MPP schedule file, parsed with MPXJ. read() loads the file and
 * builds the project record from the form values, the file's dates and its first top-level task.
 * It then runs the inherited task reader and turns the file's default calendar into project
 * calendar rows. save() then writes the project, its supporting records and the tasks in a fixed
 * order. read() must come first, because save() only persists the project and task list that
 * read() leaves in the inherited fields. Calendar rows are written during read() itself, keyed by
 * the project key that makeNewProject generated.
 */
package com.fenmetia.tm.server.project;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.builder.ProjectBaseBuilder;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TMCalendarDao;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.UdaIF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class MppToNewProject extends ImportMppBase {

    private final static Logger logger = LoggerFactory.getLogger(MppToNewProject.class);
    /**
     * Import form values; makeNewProject reads the project's name, ID, description and other
     * descriptive fields from it by key.
     */
    private FormSetting<?> fs;
    /**
     * Supplies the label used as the name of every holiday row generated from the weekly working
     * pattern.
     */
    private CtuResourceBundle rb;
    /**
     * Handed unchanged to the builder as the project's enabled UDA set constraint.
     */
    private String enabledUdasetAllConstraint;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private StatisticsIF statisticsIF;

    @Autowired
    private TopicDaoIF topicDao;

    @Autowired
    private ProjMemberDaoIF projMemberDao;

    @Autowired
    private SdaDefDaoIF sdaDefDao;

    @Autowired
    private BulletinDaoIF bulletinDao;

    @Autowired
    private ObjectDaoIF objectDao;

    @Autowired
    private LogDaoIF logDao;

    @Autowired
    private ModLogDaoIF modLogDao;

    @Autowired
    private UsageDaoIF usageDao;

    @Autowired
    private StatisticsDaoIF statisticsDao;

    @Autowired
    private ResourceDaoIF resourceDao;

    @Autowired
    private StateDaoIF stateDao;

    @Autowired
    private ProjectIF projectIF = null;
    
    /**
     * Writes every holiday and recurring non-working row that creatMPPCalendar produces.
     */
    @Autowired
    private TMCalendarDao tmcalendarDao;

    public MppToNewProject(int companyKey, FormSetting<?> fs, User owner, String enabledUdasetAllConstraint, CtuResourceBundle rb) throws ServerException {
        // Fills the inherited companyKey, owner and mppFileName fields that the read and save
        // steps rely on.
        super();
        this.companyKey = companyKey;
        this.fs = fs;
        this.owner = owner;
        this.enabledUdasetAllConstraint = enabledUdasetAllConstraint;
        // The file name comes from the form, and saveProject later records it in the dashboard mod
        // log.
        this.mppFileName = fs.getValue("MppFileName");
        this.rb = rb;
    }

    @Override
    public void read() throws ServerException {
        // Must run first, because makeNewProject and the calendar step both read pFile.
        this.readMppFile();
        this.project = this.makeNewProject();
        this.readMppTasks();
        
        try {
			// Needs the project key and yyyyMMdd dates from makeNewProject, so it runs after the
			// project is built. A ParseException is swallowed, which leaves in place any rows
			// already written.
			this.creatMPPCalendar(this.project.getProjObjKey(), this.project.getStartDate(), this.project.getEndDate(), rb);
		} catch (ParseException e) {
		}
        
    }

    /**
     * 创建日历
     * @param projObjKey
     * @param rb
     * @throws ParseException
     */
    private void creatMPPCalendar(int projObjKey, int projStartDate, int projEndDate, CtuResourceBundle rb) throws ParseException {
        ProjectCalendar defaultCalendar = pFile.getDefaultCalendar();
        // Dates in this method are ints of the form yyyyMMdd, and this formatter converts between
        // that form and Date.
        SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");
        int calObjKey = -1;
        Calendar c = Calendar.getInstance();
      // c walks day by day from the project start. The int is split by digit position (chars 0-3
      // year, 4-5 month, 6-7 day), and the month is lowered by one because Calendar months start
      // at 0.
      c.set(Calendar.YEAR, Integer.parseInt((String.valueOf(projStartDate)).substring(0, 4)));
      c.set(Calendar.MONTH, Integer.parseInt((String.valueOf(projStartDate)).substring(4, 6))-1);
      c.set(Calendar.DATE, Integer.parseInt((String.valueOf(projStartDate)).substring(6, 8)));
        if(defaultCalendar != null){
            // weekly is indexed 0 for Sunday through 6 for Saturday, the same numbering as
            // Date.getDay, so d can index it directly.
            int[] weekly = isWorkingDay (defaultCalendar);  //先得到默认的
            Date d1 = sdf1.parse(String.valueOf(projStartDate));
            Date d2 = sdf1.parse(String.valueOf(projEndDate));
            int days = daysBetween(d1,d2);
            // d starts at the start date's weekday. When a week is finished, the outer loop resets
            // d to 0, so every later week begins on Sunday.
            int d = d1.getDay();
            for(int count = 0; count < days; d = 0) {
               // Each pass checks one date. A day whose weekly value is 0 becomes a holiday unless
               // the date is both a working date and has an exception. A day valued 2 becomes a
               // holiday only when the calendar says the date is not working. Any other value
               // never does.
               for(; d < 7; d++)
               { 
                   // 非工作日（且不是工作例外日）时创建假日
                   if ((weekly[d] == 0 || weekly[d] == 2)
                           && (!defaultCalendar.isWorkingDate(c.getTime()) || defaultCalendar.getException(c.getTime()) == null)
                           && (weekly[d] == 0 || weekly[d] == 2 && !defaultCalendar.isWorkingDate(c.getTime()))) {
                       try {
                        	// Each holiday gets a fresh object key and is written as a one-day
                        	// row, with repeat type and gap 0. The parameters are reused as
                        	// scratch and are not read after this loop. A failing write is ignored
                        	// and the walk goes on.
                        	calObjKey = genKey.genKey("obj_key");
                        	projStartDate = Integer.parseInt(sdf1.format(c.getTime()));
                        	projEndDate = projStartDate;
                            tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, rb.getString("wm.label.import_mpp_holiday_default_name"), owner.getUserKey(), projStartDate, 0, 0, projEndDate, "");
						} catch (Exception e) {
						}
                   }
                   // c advances whether or not a row was written, which keeps it in step with d
                   // and count.
                   c.add(Calendar.DATE, 1); 
                   count++;
                   // Stops once count exceeds days. Traced with days 2 from a Sunday: dates 0, 1
                   // and 2 are checked, and count 3 breaks. If the week ends first, with d
                   // reaching 7, the outer test count < days decides whether another week starts.
                   if(count > days) { 
                       break;
                   }
               }
            }
        }
         // Calendar exceptions are read only when the file has a default calendar.
         if(defaultCalendar == null) return;
         for(ProjectCalendarException pce : defaultCalendar.getCalendarExceptions()){
            // Only non-working exceptions become rows; working exceptions are skipped.
            if(pce.getWorking() == false) {     
                // Date.getYear counts from 1900 and getMonth from 0, hence +1900 and +1. Month and
                // day are zero-padded so that the string parses as yyyyMMdd: month 3 and day 7
                // append "0307".
                String calDate = Integer.toString((pce.getFromDate().getYear()+1900));
                int startDate , endDate;
                int month = pce.getFromDate().getMonth()+1;
                int date = pce.getFromDate().getDate();
                if(month < 10) calDate +="0"+month;
                else calDate +=month;
                if(date < 10) calDate += "0" + date;
                else calDate += date;
                // Year, month and day of endDate all come from the to-date, zero-padded the same
                // way as calDate.
                String repeatEndDate = Integer.toString(pce.getToDate().getYear()+1900);
                int toMonth = pce.getToDate().getMonth()+1;
                int toDate = pce.getToDate().getDate();
                if(toMonth < 10) repeatEndDate +="0"+toMonth;
                else repeatEndDate +=toMonth;
                if(toDate < 10) repeatEndDate += "0" + toDate;
                else repeatEndDate += toDate;
                startDate =  Integer.parseInt(calDate); 
                endDate =  Integer.parseInt(repeatEndDate);
                // -1 marks a recurrence kind not handled below. The final check then writes
                // nothing for it.
                int repeatType = -1;
                int repeatGap = -1;
                boolean isCorrect = false;
                String repeatModifier = "";
                RecurringData rd = pce.getRecurring();
                if(rd != null){
                    if(rd.getRecurrenceType().toString().equalsIgnoreCase("DAILY")){
                        repeatType = 0;
                        repeatGap = 0;
                        // Reuses the calendar from the holiday walk and resets it to the
                        // exception's start date.
                        c.set(Calendar.YEAR, Integer.parseInt((String.valueOf(startDate)).substring(0, 4)));
                        c.set(Calendar.MONTH, Integer.parseInt((String.valueOf(startDate)).substring(4, 6))-1);
                        c.set(Calendar.DATE, Integer.parseInt((String.valueOf(startDate)).substring(6, 8)));
                        // Writes one single-day row per occurrence, each frequency days after the
                        // last. With 3 occurrences and frequency 2, rows fall at start, start+2
                        // and start+4 days. Since type and gap stay 0, the final check adds
                        // nothing more.
                        for(int k = 0; k < rd.getOccurrences(); k++){
                         
                            if(k == 0) endDate = startDate;
                            else{
                             c.add(Calendar.DATE, rd.getFrequency());
                             String nextDate = sdf1.format(c.getTime());
                             startDate = Integer.parseInt(nextDate);
                             endDate =  Integer.parseInt(nextDate);
                            }
                            
                            calObjKey = genKey.genKey("obj_key");
                            tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(), owner.getUserKey(), startDate, repeatType, repeatGap, endDate,"");
                        }
                    }else if(rd.getRecurrenceType().toString().equalsIgnoreCase("WEEKLY")){
                        // Weekly rows carry the frequency as gap and the selected weekdays as a
                        // comma list in the modifier.
                        repeatType = 2;
                        repeatGap = rd.getFrequency();
                        repeatModifier = getWeeklyDay(rd);
                    }else if(rd.getRecurrenceType().toString().equalsIgnoreCase("MONTHLY")){
                        repeatType = 3;
                        repeatGap = rd.getFrequency();
                        // Without a weekday, the modifier is the day number. Otherwise it is the
                        // day number, "0", then the weekday number: day number 2 with Tuesday
                        // gives "203".
                        if(rd.getDayOfWeek() == null) repeatModifier = rd.getDayNumber().toString();
                        else repeatModifier = rd.getDayNumber()+"0"+getWeekNumber(rd.getDayOfWeek().toString().trim());
                    }else if(rd.getRecurrenceType().toString().equalsIgnoreCase("YEARLY")){
                        // Yearly recurrence is stored as monthly every 12 months. The start is
                        // rebuilt from the exception's year plus the recurrence month and day:
                        // month 4 and day 9 append "0409".
                        String yearStartDate = String.valueOf(startDate).substring(0,4);
                        repeatType = 3;
                        repeatGap = 12;
                        if(rd.getMonthNumber() < 10) yearStartDate += "0"+rd.getMonthNumber();
                        else yearStartDate += rd.getMonthNumber();
                        if(rd.getDayNumber() < 10) yearStartDate += "0"+rd.getDayNumber();
                        else yearStartDate += rd.getDayNumber();
                        startDate =  Integer.parseInt(yearStartDate);
                        if(rd.getDayOfWeek() != null) repeatModifier = rd.getDayNumber()+"0"+getWeekNumber(rd.getDayOfWeek().toString().trim());
                        else repeatModifier = rd.getDayNumber().toString();
                    }
                    
                }else {
                    // A non-recurring exception becomes one row spanning its from-date to its
                    // to-date, with repeat type and gap 0.
                    repeatType = 0;
                    repeatGap = 0;
                    String tmpDate = Integer.toString((pce.getFromDate().getYear()+1900));
                    if(month < 10) tmpDate +="0"+month;
                    else tmpDate +=month;
                    if(date < 10) tmpDate += "0" + date;
                    else tmpDate += date;
                    startDate =  Integer.parseInt(tmpDate);
                    calObjKey = genKey.genKey("obj_key");
                    tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(), owner.getUserKey(), startDate, repeatType, repeatGap, endDate,repeatModifier);
                }
                try {
                    // Only rows whose type and gap are neither -1 nor 0 are written here. That
                    // covers weekly, monthly and yearly recurrences with a nonzero frequency,
                    // since daily and non-recurring exceptions were already written. A failing
                    // write is ignored.
                    if(repeatType != -1 && repeatGap != -1 && repeatType != 0 && repeatGap !=0) isCorrect = true;
                    if(isCorrect){
                     calObjKey = genKey.genKey("obj_key");
                  
                     tmcalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey, pce.getName(), owner.getUserKey(), startDate, repeatType, repeatGap, endDate,repeatModifier);
                   
                    }
                } catch (Exception e) {
				}
            }
         }

    }
    
    
    /**
     * Returns whole days from smdate to bdate, negative when bdate is earlier.
     */
    private int daysBetween(Date smdate, Date bdate) throws ParseException{    
        Calendar cal = Calendar.getInstance();    
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        // Rounds to the nearest day, so a span one hour off a full day, as across a
        // daylight-saving change, still counts as whole days.
        long between_days = Math.round((time2-time1)/(1000.0*3600*24));  
        // The string round-trip throws NumberFormatException if the count leaves int range.
        return Integer.parseInt(String.valueOf(between_days));           
    }
    
    /**
     * 判断项目的日历是工作日还是非工作日
     * @param dfc
     * @return
     */
    private int[] isWorkingDay ( ProjectCalendar dfc ) {
        // Slot 0 holds Sunday and slots 1-6 Monday to Saturday, lining up with Date.getDay. Each
        // slot stores the numeric value of that weekday's day type in the calendar.
        int[] week = new int[7];
                week[1] =  dfc.getWorkingDay(Day.MONDAY).getValue();
                week[2] =  dfc.getWorkingDay(Day.TUESDAY).getValue();
                week[3] =  dfc.getWorkingDay(Day.WEDNESDAY).getValue();
                week[4] =  dfc.getWorkingDay(Day.THURSDAY).getValue();
                week[5] =  dfc.getWorkingDay(Day.FRIDAY).getValue();
                week[6] =  dfc.getWorkingDay(Day.SATURDAY).getValue();
                week[0] =  dfc.getWorkingDay(Day.SUNDAY).getValue();
        return week;
    }
    
    /**
     * 获取星期名称对应的数字索引
     * @param week 星期名称
     * @return 星期的数字索引
     */
    private int getWeekNumber( String week) {
        // Sunday maps to 1 through Friday 6, matching Calendar.DAY_OF_WEEK. Saturday and any
        // unmatched name fall through to 7.
        int num;
        if (week.equalsIgnoreCase("Sunday")){
         num=1;
         }else if (week.equalsIgnoreCase("Monday")){
         num=2;
         }else if (week.equalsIgnoreCase("Tuesday")){
         num=3;
         }else if (week.equalsIgnoreCase("Wednesday")){
         num=4;
         }else if (week.equalsIgnoreCase("Thursday")){
         num=5;
         }else if (week.equalsIgnoreCase("Friday")){
         num=6;
         }else {
         num=7;
         }
        return num;
    }
    
    /**
     * 获取重复周期的日期
     * @param rd 包含日历日期的对象
     * @return 重复周期的日期
     */
    private String getWeeklyDay(RecurringData rd){
        // Lists the selected weekdays in Sunday-first order, using the 1-7 numbers of
        // getWeekNumber: Monday and Wednesday give "2,4". The result is empty when no day is set.
        String weeklyDay = "";
        if(rd.getWeeklyDay(Day.SUNDAY)) weeklyDay += "1";
        if(rd.getWeeklyDay(Day.MONDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "2";
            }
        if(rd.getWeeklyDay(Day.TUESDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "3";
            }
        if(rd.getWeeklyDay(Day.WEDNESDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "4";
            }
        if(rd.getWeeklyDay(Day.THURSDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "5";
            }
        if(rd.getWeeklyDay(Day.FRIDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "6";
            }
        if(rd.getWeeklyDay(Day.SATURDAY)) {
                if(!weeklyDay.isEmpty()) weeklyDay += ",";
                weeklyDay += "7";
            }
        return weeklyDay;
    }
    
    @Transactional
    @Override
    public void save() throws ServerException {
        this.saveProject();
        this.projectIF.setToNotApplySystemHolidayProj(this.project.getProjObjKey());
        this.enableDefaultProjProcess();
        this.createProjDocRepository();
        this.createProjBulletin();
        this.createCpiSpiSettings();
        this.saveTasks();
        this.createScheduleConstraint();
        this.createDependencies();
        this.createDefaultBias();
        this.resetProjTaskCounter();
    }

    @Transactional
    private void saveProject() {
        // Registers the project key as object kind 1. In this class, document roots use kind 2 and
        // tasks use kind 3.
        this.objectDao.createObjRef(this.companyKey, this.project.getProjObjKey(), 1);

        //Add Proj
        this.projectDao.saveProject(this.project);

        //Add Proj Member
        this.projMemberDao.addProjMember(this.companyKey,
                this.project.getProjObjKey(),
                this.owner.getUserKey(),
                "i",
                "U", "");

        //Add Status Day
        this.projectDao.createProjStatusDays(this.project.getProjObjKey(), this.project.getStatusDayVal(), 0, 0);

        //Add Proj SDA
        this.sdaDefDao.cloneSDADefsFromSdaSetBase(this.companyKey, 0, 0, this.project.getProjObjKey());

        // Sync data in PROJ_TASK_NO
        this.projectDao.createProjTaskNo(this.companyKey, this.project.getProjObjKey(), 0);

        //Add TimeCode
        this.resourceDao.createTimeCode(this.companyKey, this.genTimecodeKey(), this.project.getProjObjKey(), this.project.getProjName(), this.project.getProjID());

        // Sync with SCHEDULE_DRAFT
        this.taskDao.createScheduleDraft(this.companyKey, this.project.getProjObjKey(), this.genScheduleDraftKey(), 1, "F", 0, 0, 0, 0, 0, "N");

        //Add usage
        this.usageDao.createProjUsage(this.companyKey, this.project.getProjObjKey());

        //Log
        this.logDao.log(this.companyKey, this.owner.getUserKey(), "new project: " + this.project.getProjObjKey());

        //Log for Dashboard
        this.modLogDao.createModLog(this.companyKey, this.project.getProjObjKey(),
                this.owner.getUserKey(), "import mpp file: " + this.mppFileName);
    }

    private int genTimecodeKey() {
        return this.genKey.genKey("timecode_key");
    }

    private int genScheduleDraftKey() {
        return this.genKey.genKey("schedule_draft_key");
    }

    @Transactional
    private void enableDefaultProjProcess() {
        this.stateDao.createProjProcess(this.companyKey, this.project.getProjObjKey(), -1, 2, "Y", "Y");

        // Set Flow for specified udaset
        this.projectDao.setTaskFlowForSpecifiedUdaSet(this.companyKey, this.project.getProjObjKey(), "-1");
    }

    @Transactional
    private void createProjBulletin() {
        this.bulletinDao.createBulletinBoard(
                this.companyKey,
                this.genBulletinKey(),
                this.project.getProjObjKey(),
                this.project.getProjName(),
                this.owner.getUserKey(),
                "", "", "", "", "", this.project.getKnowledgeTypes());
    }

    private int genBulletinKey() {
        return this.genKey.genKey("bb_key");
    }

    @Transactional
    private void createProjDocRepository() {
        // The repository root is a topic with its own fresh object key, registered as kind 2
        // before the topic row named DOC_HOLDER_ROOT is created under the project key.
        int tObjKey = this.genKey.genKey("obj_key");
        this.objectDao.createObjRef(this.companyKey, tObjKey, 2);
        this.topicDao.createTopic(tObjKey, this.companyKey, this.project.getProjObjKey(), this.project.getProjObjKey(), 0, 0, 0, 999, this.owner.getUserKey(), "DOC_HOLDER_ROOT", "", "*", "*", "*", "*", "Y", "Y", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", 0);
    }

    @Transactional
    private void createCpiSpiSettings() {
        // Copies the company's default SPI settings into the new project's SPI row. The CPI row
        // reuses the same warning and reminding values but takes no SPI option.
        SpiSetting spiSetting = this.statisticsIF.loadDefaultSpiSettingByCompanyKey(this.companyKey);
        this.statisticsDao.createSPISetting(this.companyKey, this.project.getProjObjKey(), spiSetting.getWarning(), spiSetting.getReminding(), spiSetting.getSpiOption());
        this.statisticsDao.createCPISetting(this.companyKey, this.project.getProjObjKey(), spiSetting.getWarning(), spiSetting.getReminding());
    }

    @Transactional
    public void saveTasks() {
        // Each task is registered as object kind 3 before it is saved, then gets its schedule info
        // and has-task flag, using keys assigned during read().
        for (TaskBase task : this.tasks) {
            this.objectDao.createObjRef(this.companyKey, task.getTaskObjKey(), 3);
            this.taskDao.saveTask(task);
            this.createScheduleInfo(task);
            this.markHasTaskFlag(task);
        }
    }

    @Transactional
    private void createDefaultBias() {
        this.udaIF.createDefaultBia(this.companyKey, this.project.getProjObjKey(), false);
    }

    private ProjectBase makeNewProject() {
        // The project key derives from the unique ID of the file's first top-level task, so the
        // file needs at least one, or List.get throws.
        Task mppTask = pFile.getChildTasks().get(0);
        Integer tempId = this.genObjKey(mppTask.getUniqueID());
        // Form values fill the descriptive fields, with type "N", importance 0 and budget 0 when
        // absent. The file supplies the start, finish and critical slack limit. Everything else is
        // fixed: task key index 10009, other key indexes -1, sorting indexes -999, and UDA sets
        // "5,".
        return new ProjectBaseBuilder()
                .projObjKey(tempId)
                .companykey(companyKey)
                .projName(fs.getValue("proj_name"))
                .projID(fs.getValue("proj_id"))
                .projDesc(fs.getValue("proj_desc"))
                .projOwnerKey(owner.getUserKey())
                .projOwnerID(owner.getUserID())
                .projType(fs.getValue("proj_type", "N"))
                .projImportance(fs.getInt("project_importance", 0))
                .projSponsor(fs.getValue("proj_sponsor").trim())
                .projOfficeAddress(fs.getValue("proj_office_address"))
                .startDate(dateToInt(pFile.getProjectProperties().getStartDate()))
                .endDate(dateToInt(pFile.getFinishDate()))
                .projStatus(0)
                .createdBy(owner.getUserKey())
                .isThreeTierFlag("N")
                .taskKeyIndex(10009)
                .secondTaskKeyIndex(-1)
                .thirdTaskKeyIndex(-1)
                .fourthTaskKeyIndex(-1)
                .fifthTaskKeyIndex(-1)
                .sixthTaskKeyIndex(-1)
                .taskSortingIndex(-999)
                .secondTaskSortingIndex(-999)
                .thirdTaskSortingIndex(-999)
                .fourthTaskSortingIndex(-999)
                .fifthTaskSortingIndex(-999)
                .sixthTaskSortingIndex(-999)
                .projBIAInvisibility(udaIF.getDefaultInvisibleProjBIA())
                .isDocHolderFlag("N")
                .isEnabledFlag("Y")
                .isGanttEnabledFlag("Y")
                .useWorkingDayFlag("Y")
                .cpMarkedByFlag("F")
                .cpFloatCriteria(pFile.getProjectProperties().getCriticalSlackLimit())
                .enabledUdaSets("5,")
                .enabledSdaSets("0:0")
                .enabledUdasetConstraint(enabledUdasetAllConstraint)
                .knowledgeType(udaIF.makeMultipleSelectionString(fs.getValue("knowledges")))
                .objective(fs.getValue("objective"))
                .deliverables(fs.getValue("deliverables"))
                .budget(fs.getLong("budget", 0L))
                .resources(fs.getValue("resources"))
                .assumptions(fs.getValue("assumptions"))
                .constraints(fs.getValue("constraints"))
                .others(fs.getValue("others"))
                .isArchivedFlag("N")
                .checkTopicAccessFlag("N")
                .checkTaskAccessFlag("N")
                .build();
    }
}
