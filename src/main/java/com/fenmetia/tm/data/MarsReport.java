/*
 * Holds one saved report definition: owner keys, report type, XML query, layout attributes and
 * auto-email schedule. Instances come from a database row, the full constructor or the two
 * factories. getMarsReportHandler lazily builds and caches a type-specific handler, which form
 * conversion, validation and store() all use. store() inserts or updates through marsDao depending
 * on _isStoredInDb, and remove() clears the report and its dependent rows. The query is kept as an
 * XML properties string and can be mirrored into queryJSON and into a URL-safe Base64 parameter.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AutoEmailInfo;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.google.common.base.CaseFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class MarsReport implements FormBean {	
	
	private static final Logger logger = LoggerFactory.getLogger(MarsReport.class);
	
	@Autowired
	protected MarsReportAux marsReportAux;
	
	@Autowired
	protected DataSource tmDB;
	
	/**
	 * The DAO accessor of Mars.
	 */
	@Autowired
	protected MarsDaoIF marsDao;
	
	/**
	 * The DAO accessor of TaskReport.
	 */
	@Autowired
	protected TaskReportDaoIF taskReportDao;

	/**
	 * The MARS Module.
	 */
	@Autowired
	protected MarsIF marsIF;

	/**
	 * The notifier for CRUD of notification. 
	 */
	@Autowired
	protected NotifierIF notifierIF;

	/**
	 * Used to look up the report's company.
	 */
	@Autowired
	protected CompanyIF companyIF;

	/**
	 * Used only by store() to allocate a key when a report has none yet.
	 */
	@Autowired
	protected GenKey genKey;

	@Autowired
	protected DBUtil dbUtil;
	
	private int companyKey;
	private int userKey;
	private int reportKey;
	private int issueType;
	private int reportType;
	private String reportName;
	/**
	 * An XML Properties document; convertXMLQueryToJSON and convertQueryJSONToXML translate it to
	 * and from queryJSON.
	 */
	private String query;
	private String issueAttrs;
	private int relatedIssueType;
	private String relatedIssueAttrs;
	private String actionAttrs;
	private String format;
	private String groupingAttrs;
	private String sortingAttrs;
	private String showOnHomepageFlag;
	/**
	 * Packed as hour*100+minute, as autoEmailInfoToFormSetting decodes it; 1430 means 14:30.
	 */
	private int emailTime;
	/**
	 * Per the switch in autoEmailInfoToFormSetting, 2 is weekly and 3 is monthly; repeatModifier
	 * then holds comma-separated weekdays or a DayInMonth string.
	 */
	private int repeatType;
	private String repeatModifier;
	private String emailTo;
	private String emailList;
	/**
	 * Starts empty and is filled only by getQueryJSON, setQueryJSON or parseUrlQueryParam; nothing
	 * here keeps it in step with query automatically.
	 */
	private JSONObject queryJSON = new JSONObject();
		
	/**
	 * Defaults to true, so objects from the constructors count as persisted; the factories set it
	 * false so the first store() inserts.
	 */
	protected boolean _isStoredInDb = true;
	/**
	 * Set only by remove(); once true, store(), setFreqForUser and the database part of
	 * setupAutoEmail do nothing.
	 */
	protected boolean _isRemovedInDb = false;
	
	/**
	 * Built on the first getMarsReportHandler call and never rebuilt, so changing reportType later
	 * keeps the handler chosen for the old type.
	 */
	protected MarsReportHandler _reportQuery = null;
	/**
	 * Taken from the latest non-null user passed to getMarsReportHandler; stays null until then.
	 */
	protected CtuResourceBundle _rb = null;
	
	/**
	 * support FormBean interface.
	 */
	private int beanSerialNumber = -1;
	/**
	 * Collected by markLabel and replayed into a FormSetting by markFormSettingLabel.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();
	
	/**
	 * Only used by getValue(), which supports FormBean field inspection.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
    /**
     * Leaves numeric fields 0 and strings null; most string getters turn null into "".
     */
    public MarsReport() {
    }

    /**
     * Related-issue values come last here although their fields sit mid-class; keep callers'
     * argument order in step with this signature.
     */
    public MarsReport(int companyKey, int userKey, int reportKey, int issueType, int reportType, String reportName, 
            String query, String issueAttrs, String actionAttrs, String format, String groupingAttrs, String sortingAttrs, 
            String showOnHomepageFlag, int emailTime, int repeatType, String repeatModifier, String emailTo, String emailList, 
            int relatedIssueType, String relatedIssueAttrs) {
        
        this.companyKey=companyKey;
        this.userKey=userKey;
        this.reportKey=reportKey;
        this.issueType=issueType;
        this.reportType=reportType;
        this.reportName=reportName;
        this.query=query;
        this.issueAttrs=issueAttrs;
        this.actionAttrs=actionAttrs;
        this.format=format;
        this.groupingAttrs=groupingAttrs;
        this.sortingAttrs=sortingAttrs;
        this.showOnHomepageFlag=showOnHomepageFlag;
        this.emailTime=emailTime;
        this.repeatType=repeatType;
        this.repeatModifier=repeatModifier;
        this.emailTo=emailTo;
        this.emailList=emailList;
        this.relatedIssueType=relatedIssueType;
        this.relatedIssueAttrs=relatedIssueAttrs;
    }
	
	/**
	 * Reads the current row by column position, 1 to 20, in the order of the assignments below, so
	 * the SELECT must list columns in exactly that order; the cursor is not moved.
	 */
	public MarsReport(ResultSet rs) throws SQLException {		
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);        
        this.companyKey = _rs.getInt(1);
        this.userKey = _rs.getInt(2);
        this.reportKey = _rs.getInt(3);
        this.issueType = _rs.getInt(4);
        this.reportType = _rs.getInt(5);
        this.reportName = _rs.getString(6);
        this.query = _rs.getString(7);
        this.issueAttrs = _rs.getString(8);
        this.actionAttrs = _rs.getString(9);
        this.format = _rs.getString(10);
        this.groupingAttrs = _rs.getString(11);
        this.sortingAttrs = _rs.getString(12);
        this.showOnHomepageFlag = _rs.getString(13);
        this.emailTime = _rs.getInt(14);
        this.repeatType = _rs.getInt(15);
        this.repeatModifier = _rs.getString(16);
        this.emailTo = _rs.getString(17);
        this.emailList = _rs.getString(18);
        this.relatedIssueType = _rs.getInt(19);
        this.relatedIssueAttrs = _rs.getString(20);
		
	}
	
    /**
     * Inclusive range: 3 and 8 pass, 2 and 9 fail. Only types 5 and 8 get a handler in
     * getMarsReportHandler; the other valid types get none.
     */
    public boolean isReportTypeValid(int reportType) {
        return reportType >= 3 && 
               reportType <= 8;
    }
    
    /**
     * Instantiate a mars report that is not yet stored in the database.
     * @param reportType must be in range of 3 to 8.
     * @throws ServerException 
     */
    public static MarsReport newInstance(int companyKey, int userKey,  int reportType, int reportKey) 
            throws ServerException {
        // The factory takes reportType before reportKey, but the constructor expects reportKey
        // before issueType; issueType is fixed at 0 and the homepage flag at "N".
        MarsReport ret = new MarsReport(companyKey, userKey, reportKey, 0, 
                reportType, "", "", "", "", "", "", "", "N", 0, 
                0, "", "", "", 0, "");
        // Validation runs after construction, so an invalid type throws and the built object is
        // discarded.
        if ( !ret.isReportTypeValid(reportType)) {
            throw new InvalidParameterServerException("reportType(" + reportType + ") is invalid");
        }
        
        // Makes the first store() call createMarsReport instead of updateMarsReport.
        ret._isStoredInDb=false;
        return ret;
    }
    
    /**
     * Instantiate a mars report that is not yet stored in the database, without a report key.
     * @param reportType must be in range of 3 to 8.
     * @throws ServerException 
     */
    public static MarsReport newInstanceTmp(int companyKey, int userKey,  int issueType, int reportType) 
            throws ServerException {
        // A negative key tells store() to draw a fresh key from genKey before inserting.
        int reportKey = -1;
        MarsReport ret = new MarsReport(companyKey, userKey, reportKey, issueType, reportType, "", "", "", "", "", "", "", "N", 0, 
                0, "", "", "", 0, "");
        if ( !ret.isReportTypeValid(reportType)) {
            throw new InvalidParameterServerException("reportType(" + reportType + ") is invalid");
        }
        
        ret._isStoredInDb=false;
        return ret;
    }
	
	/**
	 * Obtain form settings allowing configure query and layout for mars report. 
	 * @throws ServerException 
	 */
	public void toFormSetting(FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs, Company company, User user) 
	        throws ServerException {
        // An empty suffix makes every field name plain, such as "report_name".
        toFormSetting(queryFs, layoutFs, groupingFs, "", company, user);
    }
	
	public void toFormSetting(FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs, String fsNameSuffix, Company company, User user) 
            throws ServerException {
	    
	    // Each name gets fsNameSuffix appended; suffix "_2" gives "company_key_2" and
	    // "report_name_2", so several reports can share one form.
	    queryFs.put("company_key" + fsNameSuffix, Integer.toString(getCompanyKey()));
	    queryFs.put("user_key" + fsNameSuffix, Integer.toString(getUserKey()));
	    queryFs.put("report_key" + fsNameSuffix, Integer.toString(getReportKey()));
	    queryFs.put("issue_type" + fsNameSuffix, Integer.toString(getIssueType()));
	    queryFs.put("report_type" + fsNameSuffix, Integer.toString(getReportType()));
	    queryFs.put("report_name" + fsNameSuffix, getReportName());
	    queryFs.put("query" + fsNameSuffix , getQuery());
	    queryFs.put("issue_attrs" + fsNameSuffix, getIssueAttrs());
	    queryFs.put("related_issue_attrs" + fsNameSuffix, getRelatedIssueAttrs());
	    queryFs.put("action_attrs" + fsNameSuffix, getActionAttrs());
	    queryFs.put("format" + fsNameSuffix, getFormat());
	    queryFs.put("grouping_attrs" + fsNameSuffix, getGroupingAttrs());
	    queryFs.put("sorting_attrs" + fsNameSuffix, getSortingAttrs());
	    queryFs.put("show_on_homepage_flag" + fsNameSuffix, getShowOnHomepageFlag());
	    
	    // Type 5 handlers also fill the layout and grouping settings; type 8 handlers receive the
	    // company but write only to queryFs.
	    MarsReportHandler handler = getMarsReportHandler(company, user);
	    if ( handler != null) {
	        if ( getReportType() == 5) {  // customize report
	            handler.toFormSetting(queryFs, layoutFs, groupingFs, fsNameSuffix, company);
                                        
	        }else if (getReportType() == 8) {  // taskflow report
                handler.toFormSetting(queryFs, fsNameSuffix, company);
                                            
	        }else {
	            handler.toFormSetting(queryFs, fsNameSuffix);
	        }
	       
	    }
	}
	
    public void fromFormSetting(ValidationException ve, FormSetting queryFs, FormSetting layoutFs, 
            FormSetting groupingFs, String fsNameSuffix, CtuResourceBundle rb, Company company, User user)
            throws ValidationException, ServerException {
        
        // Remembers whether the caller supplied ve, because that decides below whether errors are
        // thrown or left for the caller.
        boolean isLocalVe = (ve == null);
        
        if (ve == null) {
            ve = new ValidationException();
        }
        
        if ( !validateFormSetting(ve, queryFs, fsNameSuffix, rb, company, user)) {
            // With a caller-supplied ve the messages stay in it and the method just returns; with
            // a local ve it returns only when validation failed without any message, and otherwise
            // throws.
            if ( !isLocalVe || !ve.hasMessage() ) {
                return;
            }
            throw ve;
        }
        // Only the name and homepage flag are read here; query and layout values are taken from
        // the form by the handler.
        setReportName(queryFs.getValue("report_name" + fsNameSuffix));        
        // Normalised to exactly "Y" or "N": " y " becomes "Y" and any other text, including empty,
        // becomes "N".
        setShowOnHomepageFlag(queryFs.getValue("show_on_homepage_flag" + fsNameSuffix).trim().equalsIgnoreCase("Y") ? "Y" : "N");   
        
        MarsReportHandler handler = getMarsReportHandler(company, user);
        if ( handler != null) {
            // The handler adds its messages to the same ve; this method does not throw them
            // afterwards, even when ve was created locally.
            handler.fromFormSetting(ve, queryFs, layoutFs, groupingFs, fsNameSuffix, rb, company);
        }
    }
    
    public boolean validateFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix, CtuResourceBundle rb, 
            Company company, User user) {
        boolean isValid = BasicValidation.validateEmpty(fs, "report_name" + fsNameSuffix, rb.getString(""), false, ve);
        MarsReportHandler handler = getMarsReportHandler(company, user);
        if ( handler != null) {
            // Uses &= rather than && so the handler still validates when the name is empty, and ve
            // collects every message in one pass.
            isValid &= handler.validateFormSetting(ve, fs, fsNameSuffix);
        }
        return isValid;
    }
    
    /**
     * Obtain report query handler. May return null.
     * @param user may be null.
     */
    public synchronized MarsReportHandler getMarsReportHandler(Company company, User user) {
        // The bundle is refreshed on every call with a user, even after the handler is cached; a
        // null user keeps the previous one.
        if ( user != null) {
            _rb = user.getResourceBundle();
        }
        
        // Synchronized so concurrent callers share one handler. If the module lookup throws, the
        // error is logged and _reportQuery stays null, so the next call retries; types other than
        // 5 and 8 always give null.
        if ( _reportQuery == null) {
            switch( getReportType()) {
                case 5:  // customize report
                    try {
                        MarsModule marsModule = marsIF.getMarsModule(company);
                        _reportQuery = new MarsReportHandler4CustomizeReport(this, company, user, marsModule);
                    } catch ( ServerException e) {
                        logger.error("new MarsReportHandler4CustomizeReport fails", e);
                    }
                    break;
                case 8:  // taskflow report
                    try {
                        MarsModule marsModule = marsIF.getMarsModule(company);
                        _reportQuery = new MarsReportHandler4TaskflowReport(this, company, user, marsModule);
                    } catch ( ServerException e) {
                        logger.error("new MarsReportHandler4TaskflowReport fails", e);
                    }
                    break;
                default:
                    break;
            }
        }
        return _reportQuery;
    }
    
    /**
     * Returns null when the report is not type 5 or handler creation failed, since instanceof is
     * false for null.
     */
    public synchronized MarsReportHandler4CustomizeReport getMarsReportHandler4CustomizeReport(Company company, User user) {
        MarsReportHandler ret = getMarsReportHandler(company, user);
        if ( ret instanceof MarsReportHandler4CustomizeReport) {
            return (MarsReportHandler4CustomizeReport)ret;
        }else {
            return null;
        }
    }
    
    /**
     * Returns null unless the cached handler was built for type 8.
     */
    public synchronized MarsReportHandler4TaskflowReport getMarsReportHandler4TaskflowReport(Company company, User user) {
        MarsReportHandler ret = getMarsReportHandler(company, user);
        if ( ret instanceof MarsReportHandler4TaskflowReport) {
            return (MarsReportHandler4TaskflowReport)ret;
        }else {
            return null;
        }
    }
    
    /**
     * Persist to the database.
     * @param company
     * @param user
     */
	@Transactional
    public synchronized void store(Company company, User user) {

        // A removed report is never written back, even when its fields were changed afterwards.
        if (_isRemovedInDb)
            return;
        
        // Runs before either DAO call, so whatever the handler writes into this report is in place
        // when the getters below are read.
        MarsReportHandler handler = getMarsReportHandler(company, user);
        if ( handler != null) {
            handler.storeQueryCondToMaster();
        }
        
        if (_isStoredInDb) {
            // The update omits companyKey, userKey and reportType, so changing them on a stored
            // report has no effect in the database.
            marsDao.updateMarsReport(getReportKey(), getIssueType(), 
                    getReportName(), getQuery(), getIssueAttrs(),
                    getActionAttrs(), getFormat(), getGroupingAttrs(), 
                    getSortingAttrs(), getShowOnHomepageFlag(), getEmailTime(), 
                    getRepeatType(), getRepeatModifier(), getEmailTo(), getEmailList(), getRelatedIssueType(), getRelatedIssueAttrs());
            
        } else {
            
            // generate a key for a report created without one
            if ( getReportKey() < 0) {
                // Covers newInstanceTmp's -1; a report from newInstance keeps the non-negative key
                // it was given.
                setReportKey(genKey.genKey("task_report_key"));
            }
            marsDao.createMarsReport(getCompanyKey(), getUserKey(), getReportKey(), 
                    getIssueType(), 
                    getReportType(), getReportName(), getQuery(), getIssueAttrs(), getActionAttrs(), getFormat(),
                    getGroupingAttrs(), getSortingAttrs(), getShowOnHomepageFlag(), getEmailTime(), getRepeatType(), getRepeatModifier(), 
                    getEmailTo(), getEmailList(), getRelatedIssueType(), getRelatedIssueAttrs());
            // From now on store() takes the update branch.
            _isStoredInDb=true;
            
        }
    }
    
	@Transactional
    public synchronized void remove() {
        // Dependent rows go first, frequently-used entries and then rules, before the report row
        // itself; a report never stored has no rows and is skipped.
        if ( !_isRemovedInDb && _isStoredInDb) {
            
            taskReportDao.deleteFreqReports(getCompanyKey(), getReportKey());
            marsDao.deleteMarsReportRules(getReportKey());
            marsDao.deleteMarsReport(getReportKey());
            
            // Makes repeated remove() calls no-ops and blocks later store() calls.
            _isRemovedInDb = true;
        }
    }

    /**
     * Obtain marsReportFreq for userKey.
     * 
     * @param userKey
     * @return null if userKey doesn't set the mars report as a frequently-used.
     */
    public FreqReport getFreqReportForUser(int userKey) {
        try {
            // The DAO signals a missing row with EmptyResultDataAccessException, which becomes
            // null here. This call takes the user key before the report key, while
            // createFreqReport takes them in the opposite order.
            return taskReportDao.loadMarsFreqReport(getCompanyKey(), userKey, getReportKey());
        }
        catch ( EmptyResultDataAccessException e) {
            return null;
        }
    }
    
    /**
     * Check isFreqReport for userKey.
     * 
     * @param userKey
     * @return true if userKey sets the mars report as a frequently-used.
     */
    public boolean isFreqForUser(int userKey) {
        return getFreqReportForUser(userKey) != null;
    }
    
    /**
     * Create or remove marsReportFreq for userKey.
     */
	@Transactional
    public synchronized void setFreqForUser(int userKey, boolean isFreqReport) {
        
        if ( !_isRemovedInDb && _isStoredInDb) {
            if ( isFreqReport) {
                // The lookup prevents a duplicate entry when the report is already marked for this
                // user.
                if ( !isFreqForUser(userKey)) {  // mark frequently-used
                    taskReportDao.createFreqReport(getCompanyKey(), getReportKey(), userKey, 0, "N");
                }
            }else {  // mark un-frequently-used
                // Runs even when no entry exists for the user.
                taskReportDao.deleteFreqReport(getCompanyKey(), getReportKey(), userKey);
            }
        }
    }
	
    public synchronized Alarm computeAlarm(Company company) 
            throws ServerException {
        AutoEmailInfo info = new AutoEmailInfo(getEmailTime(), getRepeatType(), getRepeatModifier());
        // The same 9, together with the report key, identifies this report's alarm in
        // removeAutoEmail and setupAutoEmail.
        return info.computeAlarm(company, 9, getReportKey());
    }
    
	@Transactional
    public synchronized void removeAutoEmail() throws ServerException {

        // Zeroes the schedule and empties the recipient fields, then deletes the stored alarm
        // before dropping the scheduled one; unlike setupAutoEmail, it does not check the stored
        // or removed flags.
        marsDao.updateMarsReportEmailInfo(getCompanyKey(), getUserKey(), getReportKey(), 0, 0, "", "", "");
       
        notifierIF.deleteAlarmFromDB(9, getReportKey());
        notifierIF.removeAlarm(9, getReportKey(), 0);
    }
    
    /**
     * 
     * @param company
     * @param user
     * @param fs
     * @throws ServerException
     * @throws ValidationException 
     */
	@Transactional
    public synchronized void setupAutoEmail(Company company, User user, FormSetting<FormBean> fs) throws ServerException, ValidationException
    {
        ValidationException ve = new ValidationException();
        
        //1.add for auto email
        String eventAlarmEmailList = fs.getValue("extra_email_list");
        String hiddenEventAlarmEmailList = fs.getValue("hidden_extra_email_list", "");
        // The expanded recipient list is put into fs before AutoEmailInfo is built from it.
        String expandEventAlarmEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, hiddenEventAlarmEmailList,company,user, 1);
        fs.put("expandEventAlarmEmailList", expandEventAlarmEmailList);
        
        AutoEmailInfo autoEmailInfo = new AutoEmailInfo(fs, ve, true);
        
        // A zero repeat type is reported as a server error before any validation message, so a
        // form with both problems gets the InvalidParameterServerException.
        if ( autoEmailInfo.repeatType == 0) {
            throw new InvalidParameterServerException("invalid auto email repeat type");
            
        }else if ( ve.hasMessage()) {
            throw ve;
        }
        //2.store in DB and add the email alarm
        
        if ( !_isRemovedInDb && _isStoredInDb) {
            
            marsDao.updateMarsReportEmailInfo(getCompanyKey(), getUserKey(), getReportKey(), 
                autoEmailInfo.emailTime, autoEmailInfo.repeatType, 
                autoEmailInfo.repeatModifier, autoEmailInfo.emailTo, autoEmailInfo.emailList);
                
            notifierIF.createAlarmInDB(getCompanyKey(), 9, getReportKey());
            notifierIF.addAlarm(company, 9, getReportKey(), 0);
        }
    }
    
    public Company getCompany() {
        // Looks the company up again on every call; nothing is cached.
        return companyIF.findCompany(getCompanyKey());
    }
    
    public boolean hasTmModule() {
        Company company = getCompany();
        // A company that cannot be found counts as having no TM module.
        return company != null && company.hasTMModule();
    }

    public CtuResourceBundle getResourceBundle() {
        return _rb;
    }
	
	@Override
	public void toFormSetting(FormSetting fs) {
	    // The FormBean form carries only the layout attributes, not the name, query or email
	    // schedule.
	    reportFormatToFormSetting(fs);
	}
	
	public void reportFormatToFormSetting(FormSetting fs){
	    fs.put("issue_attrs", issueAttrs);
	    // Field names carry no suffix, unlike the suffixed names written by the query form.
	    fs.put("related_issue_type",String.valueOf(relatedIssueType));
		fs.put("related_issue_type_attrs", relatedIssueAttrs);
		fs.put("action_attrs", actionAttrs);
		fs.put("format", format);
		fs.put("grouping_attrs", groupingAttrs);
		fs.put("sorting_attrs", sortingAttrs);
	}

	
	
	public void setDefaultAutoEmailInfoToFormSetting(FormSetting fs) {
        // Defaults are 00:00, repeat type 1 and recipient setting "4", with no extra addresses.
        fs.put("email_time_hh", Integer.toString(0));
        fs.put("email_time_mm", Integer.toString(0));
        fs.put("repeat_type", Integer.toString(1)); 
        fs.put("email_to", Integer.toString(4));
        fs.put("email_list", "");

        DayInMonth.setDefaultToFormSetting(fs);
    }
	public void autoEmailInfoToFormSetting(FormSetting fs) {
        int emailTimeHour = 0;
        int emailTimeMinute = 0;
        // A negative emailTime shows as 00:00. Hours wrap at 24, so 2530 gives hour 1 and minute
        // 30.
        if (emailTime >= 0) {
            emailTimeHour = (emailTime/100) % 24;
            emailTimeMinute = emailTime % 100;
        }
        fs.put("email_time_hh", Integer.toString(emailTimeHour));
        fs.put("email_time_mm", Integer.toString(emailTimeMinute));
        fs.put("repeat_type", "" + repeatType);
        // Only weekly and monthly schedules add modifier fields; other repeat types write none.
        switch (repeatType) {
            case 2:  // weekly
                fs.putCommaSeparatedStrings("repeat_weekday", repeatModifier);
                break;
            case 3:  // monthly
                DayInMonth dayInMonth = new DayInMonth(repeatModifier);
                dayInMonth.toFormSetting(fs);
                break;
            default:
                break;
        }
        fs.putCommaSeparatedStrings("email_to", emailTo);
        fs.put("email_list", emailList);
        
    }
    
	public int getCompanyKey() {
        return companyKey;
    }
    
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }
    
    public int getUserKey() {
        return userKey;
    }
    
    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }
    
    public int getReportKey() {
        return reportKey;
    }
    
    public void setReportKey(int reportKey) {
        this.reportKey = reportKey;
    }
    
    public int getIssueType() {
        return issueType;
    }
    
    public void setIssueType(int issueType) {
        this.issueType = issueType;
    }
    
    public int getReportType() {
        return reportType;
    }
    
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
    
    public String getReportName() {
        return (reportName == null ? "" : reportName);
    }
    
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
    
    public String getQuery() {
        return (query == null ? "" : query);
    }
    
    public void setQuery(String query) {
        this.query = query;
    }
    
    public String getIssueAttrs() {
        return (issueAttrs == null ? "" : issueAttrs);
    }
    
    public void setIssueAttrs(String issueAttrs) {
        this.issueAttrs = issueAttrs;
    }
    
    public int getRelatedIssueType() {
        return relatedIssueType;
    }

    public void setRelatedIssueType(int relatedIssueType) {
        this.relatedIssueType = relatedIssueType;
    }

    /**
     * Unlike the other string getters, this one can return null.
     */
    public String getRelatedIssueAttrs() {
        return relatedIssueAttrs;
    }

    public void setRelatedIssueAttrs(String relatedIssueAttrs) {
        this.relatedIssueAttrs = relatedIssueAttrs;
    }

    public String getActionAttrs() {
        return (actionAttrs == null ? "" : actionAttrs);
    }
    
    public void setActionAttrs(String actionAttrs) {
        this.actionAttrs = actionAttrs;
    }
    
    public String getFormat() {
        return (format == null ? "" : format);
    }
    
    public void setFormat(String format) {
        this.format = format;
    }
    
    public String getGroupingAttrs() {
        return (groupingAttrs == null ? "" : groupingAttrs);
    }
    
    public void setGroupingAttrs(String groupingAttrs) {
        this.groupingAttrs = groupingAttrs;
    }
    
    public String getSortingAttrs() {
        return (sortingAttrs == null ? "" : sortingAttrs);
    }
    
    public void setSortingAttrs(String sortingAttrs) {
        this.sortingAttrs = sortingAttrs;
    }
    
    public String getShowOnHomepageFlag() {
        return (showOnHomepageFlag == null ? "" : showOnHomepageFlag);
    }
    
    public void setShowOnHomepageFlag(String showOnHomepageFlag) {
        this.showOnHomepageFlag = showOnHomepageFlag;
    }
    
    public int getEmailTime() {
        return emailTime;
    }
    
    public void setEmailTime(int emailTime) {
        this.emailTime = emailTime;
    }
    
    public int getRepeatType() {
        return repeatType;
    }
    
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }
    
    public String getRepeatModifier() {
        return (repeatModifier == null ? "" : repeatModifier);
    }
    
    public void setRepeatModifier(String repeatModifier) {
        this.repeatModifier = repeatModifier;
    }
    
    public String getEmailTo() {
        return (emailTo == null ? "" : emailTo);
    }
    
    public void setEmailTo(String emailTo) {
        this.emailTo = emailTo;
    }
    
    public String getEmailList() {
        return (emailList == null ? "" : emailList);
    }
    
    public void setEmailList(String emailList) {
        this.emailList = emailList;
    }


	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}


	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}


	@Override
	public void markLabel(String name) {
		// Names are appended without checking, so a field marked twice appears twice.
		invalidFieldNames.add(name);	
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for ( String name : invalidFieldNames) {
			// Each property name is converted to its input column name and suffixed with the
			// serial number when one is set.
			fs.markLabel(computeInputColumnName(name));
		}
	}


	@Override
	public String getValue(String name) {
		try {
	        // Reads through the bean getter, so "reportName" calls getReportName(). An unknown
	        // name or a null value, such as a null relatedIssueAttrs hitting toString, is caught
	        // and yields "".
	        return pUtil.getSimpleProperty(this, name).toString();
		}catch ( Exception e) {
			return "";
		}
	}
	
	
	private String computeInputColumnName(String propertyName) {
		
		// A negative serial means a single bean with unsuffixed names; serial 2 makes every name
		// end in "_2".
		if ( beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber; 
		}

	}
	public void convertXMLQueryToJSON() {
	    
	    Properties properties = new Properties();
	    try {
	        // An empty, null or non-XML query throws here; the error is logged and queryJSON keeps
	        // its previous content.
	        properties.loadFromXML(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)));
	        
	        for ( Object key : properties.keySet()) {
	            
	            // Keys go from lower_underscore to lowerCamel, so "issue_type" becomes
	            // "issueType". Entries are merged into the existing queryJSON, so keys absent from
	            // the XML keep their old values.
	            queryJSON.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toString()), properties.getProperty(key.toString(), ""));
	        }
	        
	    } catch ( Exception e) {	
	        logger.error("fail to convert xml properties to json", e);
	    }
	}
	
	public JSONObject getQueryJSON() {
	    // Re-parses query on every call, overwriting matching keys in the returned object with the
	    // values from the XML.
	    convertXMLQueryToJSON();
	    return queryJSON;
    }

	    public void convertQueryJSONToXML() {
        
        try {
            Properties properties = new Properties();
            // Keys are converted back to lower_underscore. org.json's getString throws for
            // non-string values, which aborts the whole conversion and leaves query unchanged.
            for (String key : queryJSON.keySet()) {
                properties.put(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, key), queryJSON.getString(key));
            }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            properties.storeToXML(o, "");
            // Replaces query only after the whole XML document has been written successfully.
            query = o.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("fail to parse query json to xml", e);
        }
    }
    
    public void setQueryJSON(JSONObject queryJSON) {
        // Stores the given object itself, so later changes by the caller show through until the
        // next conversion.
        this.queryJSON = queryJSON;      
        convertQueryJSONToXML();
    }
    
    public String getUrlQueryParam() {
        // Encodes queryJSON exactly as it stands, without re-reading query. Call getQueryJSON
        // first for a report loaded from the database, or the result encodes "{}". The bytes use
        // the default charset, matching the decoding in parseUrlQueryParam.
        String q = queryJSON.toString();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(q.getBytes());
    }
	    public void parseUrlQueryParam(String q) {
	        // Decoding sits outside the try, so malformed Base64 throws IllegalArgumentException
	        // to the caller instead of being logged.
	        byte[] data = Base64.getUrlDecoder().decode(q);
	        try {
                // Going through setQueryJSON rebuilds the query XML, so the decoded parameter also
                // replaces the query that store() persists.
                setQueryJSON(new JSONObject(new String(data)));
            }
            catch (Exception e) {
                logger.error("fail to parse url param param", e);
            }
	    }
}
