package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {

	private final Logger log = LoggerFactory.getLogger( this.getClass());
	@Autowired
	private Application _app;
	@Autowired
	private DataSource tmDB;
	@Autowired
	private ResourceDaoIF resourceDao;
	@Autowired
	private TaskReportDaoIF taskReportDao;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private GenKey genKey;
	@Autowired
	private CalendarIF calendarIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private NotifierIF notifierIF;
	@Autowired
	private OrganizationIF organizationIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private UserIF userIF = null;
	@Autowired
	private ResourceReportIF resourceReportIF;
	
	@Autowired
	private VirtualSession session;
	@Autowired
	private SharedReportIF sharedReportIF;

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;

	static {
		ajc$preClinit();
	}

	@Override
	public void start() {
		
	}
	
	@Override
	public void stop() {
		
	}
	
	/**
	 * Load user and hr-supervised sub staff. Permission authority will be
	 * checked.
	 * 
	 * @param companyKey the company key
	 * @param inOrgKey sealed org key
	 * @param user the user object
	 * @param allSubStaffList empty substaff pojo list
	 * @return whether a true supervisor
	 * @throws ServerException the server exception
	 */
	@Override
	public boolean loadSelfAndSubStaffByOrgKey( int companyKey, int inOrgKey, User user, List<UserBrief> allSubStaffList) throws ServerException {

		CompanyOBS comOBS = resourceIF.getCompanyOBS( companyKey);
		
		List extDirectedOrgKeyList = user.getExtDirectedOrgKeys();
		List orgKeyList = new ArrayList();
		orgKeyList.add( inOrgKey);
		if ( extDirectedOrgKeyList != null && extDirectedOrgKeyList.size() > 0) {
			orgKeyList.addAll( extDirectedOrgKeyList);
		}
		
		for ( Iterator it = orgKeyList.iterator(); it.hasNext();) {
			
			Integer orgKey = (Integer) it.next();
			
			if ( orgKey.intValue() < 0) {
				continue;
			}
			
			if ( orgKey.intValue() == 0) {
				boolean isSupervisor = false;
				Department dep = organizationIF.getDepartment( companyKey, orgKey);
				if ( dep != null) {
					isSupervisor = dep.managedBy( user.getUserKey());
				}
				if ( isSupervisor) { // View all
					return true;
				} else {
					String userCompanyName = null;
					if (user.isVendor() || user.isCustomer()) {
						userCompanyName = dep.getName();
					} else {
						userCompanyName = companyIF.findCompany( companyKey).getCompanyName();
					}
					String userCompanyLang = companyIF.findCompany( companyKey).getLanguage();
						allSubStaffList.add( new UserBrief( user.getUserKey(), user.getOrgKey(), user.getOrgType(), user.getOrg(),
							user.getUserID(), user.getUserName(), user.getTitle(), user.getAdminByKey(), user.getAdminByID(),
							user.getSeqNO(), user.getUserStatus(), user.getUserType(), user.getUserLicenseType(), user.getUserRoles(), 
							user.getWorkPhone(), user.getWorkPhoneExt(), user.getHomePhone(), user.getMobilePhone(), user.getFax(),
							user.getEmail(), user.getDocServerId(), user.getMobileEmail(), user.getCreatedAt(), 
							user.getLastLogin(), user.getIsFromLdapFlag(), user.getIsArchivedFlag(), user.getLdapCN(), 
							user.getLdapOU(), user.getLdapID(), user.getIsOrgSupervisorFlag(), user.getExtDirectedOrgList(),
							user.getClassLevel(), user.getValidDuration(), user.getCostStdTime(),user.getCostOverTime(), 
							user.getExDepartmentName(),  user.getCaptchaEnabled(), user.getCountLoginError(),
							 user.getLastLoginError(), userCompanyName, userCompanyLang, user.getCompanyKey(), 
							 user.getUserModuleSetting(), user.getPasswordLastChanged()));
				}
			} else {
				TreeNode treeNode = null;
				treeNode = comOBS.getTreeNode( orgKey);
				Organization nowOrg = (Organization)treeNode.getValue();
				
				boolean isSupervisor = false;
				if ( nowOrg.getOrgBase().isInternal()) {
					Department dep = (Department) nowOrg.getOrgBase();
					isSupervisor = dep.managedBy( user.getUserKey());
				}
				
				if ( isSupervisor) { //View all
					List allNodeList = new LinkedList();
					allNodeList.add( treeNode);
					comOBS.getInternalOBS().getAllChildren( allNodeList, treeNode);
					for ( Iterator ite = allNodeList.iterator(); ite.hasNext(); ) {
						TreeNode node = (TreeNode) ite.next();
						Organization org = (Organization) node.getValue();
						if ( org.getOrgBase().getStatus().equals( "A")) {
							allSubStaffList.addAll( org.getActivePersonnels());
						}
					}
				} else {
					List briefList = nowOrg.getActivePersonnels();
					for ( Iterator ite = briefList.iterator(); ite.hasNext(); ) {
						UserBrief brief = (UserBrief) ite.next();
						if ( brief.getUserKey() == user.getUserKey()) {
							allSubStaffList.add( brief );
							break;
						}
					}
				}
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getManageProjBaseListByUserList(com.fenmetia.tm.data.Company, java.util.List, boolean, boolean)
	 */
	@Override
	public List getManageProjBaseListByUserList( Company company, List userBriefList, boolean isBossAuthority,
			boolean isHrbsAdmin) throws ServerException {

		return getManageProjBaseListByUserList(company, userBriefList, isBossAuthority, isHrbsAdmin, true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getManageProjBaseListByUserList(com.fenmetia.tm.data.Company, java.util.List, boolean, boolean, boolean)
	 */
	@Override
	public List<ProjectBase> getManageProjBaseListByUserList( Company company, List<UserBrief> userBriefList,
			boolean isBossAuthority, boolean isHrbsAdmin, boolean isNeedFilterProj) throws ServerException {

		int companyKey = company.getCompanyKey();
		List projects = projectIF.getProjects( companyKey);

		List projBaseList = new LinkedList();
		for ( Iterator it = projects.iterator(); it.hasNext(); ) {
			ProjectBase projBase = (ProjectBase)it.next();
			if ( projBase.isDocHolder() ) {
				continue;
			}
			if ( isHrbsAdmin ) {
				projBaseList.add( projBase);
			} else if ( isNeedFilterProj && projBase.isClosedOrTerminated() ) {
				continue;
			} else {
				if ( isBossAuthority ) {
					projBaseList.add( projBase);
				} else {
					for ( Iterator ite = userBriefList.iterator(); ite.hasNext();) {
						UserBrief userBrief = (UserBrief)ite.next();
						if ( userBrief.isSuperUser() ) {
							projBaseList.add( projBase);
							break;
						}
						ProjTeam team = projectIF.getProjTeam( company, projBase.getProjObjKey());
						UserProjRole upr = team.getUserProjRole( userBrief.getUserKey() );
						if ( upr != null ) {
							projBaseList.add( projBase);
							break;
						}
					}
				}
			}
		}
		return projBaseList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#setBeginAndEndDateFromDateRangeType(com.fenmetia.framework.servlet.FormSetting, com.fenmetia.framework.common.CtuDate, com.fenmetia.framework.common.CtuDate)
	 */
	@Override
	public void setBeginAndEndDateFromDateRangeType( FormSetting fs, CtuDate beginDate,
		CtuDate endDate) throws ParseException {
		
		String rangeType = fs.getValue("range_type");
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		if (rangeType.equals("all")) {
			beginDate.setDate( 19000101);
			endDate.setDate( 30000101);
		// next week
		} else if (rangeType.equals("nw")) {
			beginDate.setToToday();
			beginDate.setToFirstDayOfWeek();
			beginDate.addDays( 7);
			endDate.setToToday();
			endDate.setToLastDayOfWeek();
			endDate.addDays( 7);
		// next month
		} else if (rangeType.equals("nm")) {
			beginDate.setToToday();
			beginDate.setToFirstDayOfMonthsLater( 1);
			endDate.setToToday();
			endDate.setToLastDayOfMonthsLater( 1);
		// next season
		} else if (rangeType.equals("ns")) {
			int nowMonth = nowDate.getMonth();
			beginDate.setToToday();
			beginDate.setToFirstDayOfYearsLater(0);
			endDate.setToToday();
			endDate.setToFirstDayOfYearsLater(0);
			if (nowMonth > 0 && nowMonth < 4) {
				beginDate.setToFirstDayOfMonthsLater(3);
				endDate.setToLastDayOfMonthsLater(5);
			} else if (nowMonth > 3 && nowMonth < 7) {
				beginDate.setToFirstDayOfMonthsLater(6);
				endDate.setToLastDayOfMonthsLater(8);
			} else if (nowMonth > 6 && nowMonth < 10) {
				beginDate.setToFirstDayOfMonthsLater(9);
				endDate.setToLastDayOfMonthsLater(11);
			} else if (nowMonth > 9) {
				beginDate.setToFirstDayOfMonthsLater(0);
				endDate.setToLastDayOfMonthsLater(2);
			}
		} else if (rangeType.equals("pw")) {
			beginDate.setToToday();;
			beginDate.setToFirstDayOfWeek();
			beginDate.addDays( -7);
			endDate.setToToday();
			endDate.setToLastDayOfWeek();
			endDate.addDays( -7);
		} else if (rangeType.equals("pm")) {
			beginDate.setToToday();
			beginDate.setToFirstDayOfMonthsLater( -1);
			endDate.setToToday();
			endDate.setToLastDayOfMonthsLater( -1);
		} else if (rangeType.equals("ps")) {
			int nowMonth = nowDate.getMonth();
			beginDate.setToToday();
			beginDate.setToFirstDayOfYearsLater(0);
			endDate.setToToday();
			endDate.setToFirstDayOfYearsLater(0);
			if (nowMonth > 0 && nowMonth < 4) {
				beginDate.setToFirstDayOfMonthsLater(9);
				endDate.setToLastDayOfMonthsLater(11);
			} else if (nowMonth > 3 && nowMonth < 7) {
				beginDate.setToFirstDayOfMonthsLater(0);
				endDate.setToLastDayOfMonthsLater(2);
			} else if (nowMonth > 6 && nowMonth < 10) {
				beginDate.setToFirstDayOfMonthsLater(3);
				endDate.setToLastDayOfMonthsLater(5);
			} else if (nowMonth > 9) {
				beginDate.setToFirstDayOfMonthsLater(6);
				endDate.setToLastDayOfMonthsLater(8);
			}
		} else if (rangeType.equals("ud")) {
			if ( fs.getValue("created_at_0").trim().length() > 0) {
				beginDate.setDate( fs.getValue("created_at_0"));
			} else {
				beginDate.setDate( 19000101 );
			}
			if ( fs.getValue("created_at_1").trim().length() > 0) {
				endDate.setDate( fs.getValue("created_at_1"));
			} else {
				endDate.setDate( 30000101 );
			}
		}
	}
	
	@Override
	public List<ResourceUsage> getResourceUsageByProjKeys( int companyKey, String usageType,
			List<String> projKeys, FormSetting fs, CtuDate reportBeginDate, CtuDate reportEndDate) throws ServerException {
		String rangeType = fs.getValue("range_type");
		CtuDate beginDate = new CtuDate();
		CtuDate endDate = new CtuDate();
		
		try {
			if ( usageType.equals("R")) {
				setBeginAndEndDateFromDateRangeType( fs, beginDate, endDate);
			}
			
			if (! (rangeType.equals("all")) ) {//得到链接页面搜索框的开始结束时间
				reportBeginDate.setDate( beginDate.getYYYYMMDD() );
				reportEndDate.setDate( endDate.getYYYYMMDD() );
			}
		} catch ( ParseException e) {
			log.warn("~accident~ parse date failed! :", e);
		}
		
		String inProjKeys = dbUtil.genInClause( projKeys, false);

		List match = new LinkedList();
		if ( usageType.equals("R")) {
			match = findResourceUsages( companyKey, new Literal( 
				"AND u.type='" + usageType + "' AND u.res_type='H" + 
				"' AND u.proj_obj_key " + inProjKeys + 
				" AND u.booked_on>=" + beginDate.getYYYYMMDD() +
				" AND u.booked_on<=" + endDate.getYYYYMMDD()
				));
		} else {
			match = findResourceUsagesJoinTask( companyKey, new Literal( 
				"AND u.type='" + usageType + "' AND u.res_type='H" + 
				"' AND u.proj_obj_key " + inProjKeys + 
				" AND t.is_archived_flag = 'N'"
				)); 
		}
		return match;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#canUserViewAcrossProjResourceReport(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User)
	 */
	@Override
	public boolean canUserViewAcrossProjResourceReport( Company company, User user) throws ServerException {
		boolean hasProjFeature = company.hasAMModule() || company.hasWMModule() || company.hasPMModule();
		if ( hasProjFeature && ( isUserCanViewHumanResporceReport( user) ||
			projectIF.getProjectsByUserCanManage( company.getCompanyKey(), user).size() > 0) ) {

			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#canUserViewFinancialReport(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User)
	 */
	@Override
	public boolean canUserViewFinancialReport( Company company, User user) throws ServerException {
		boolean hasProjFeature = company.hasAMModule() || company.hasWMModule() || company.hasPMModule();
		boolean servedAsProjOwner = projectIF.getProjectsByOnwerUser( company.getCompanyKey(), user).size() > 0;
		boolean haveRunFinancialReportRole = user.hasRole( "can_run_cash_flow");
		
		if ( hasProjFeature && ( servedAsProjOwner || haveRunFinancialReportRole) ) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#isUserCanViewHumanResporceReport(com.fenmetia.tm.data.User)
	 */
	@Override
	public boolean isUserCanViewHumanResporceReport( User user) {
		if ( ! user.isInternal() ) { // Customer and Vendor has no right
			return false;
		}

		if ( user.hasRole( "hrbs_admin")) {
			return true;
		}
		
		boolean canManageOrg = false;
		canManageOrg = user.isOrgSupervisor();
		
		return canManageOrg;
	}

	@Override
	public String transferDataListToXlsBytes( Company company, User user, FormSetting fs, ProjectPath pp, CtuResourceBundle rb, HttpLanguage language,
			List csvList, boolean autoSizeColWidth) throws ServerException  {
		ProjectIF projectIFRef = projectIF;
		Sheet sheet;
		Workbook book;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream( _app.getContentRootDir()+"/common/sample_basic.xls");
			book = WorkbookFactory.create( fis);
		} catch (FileNotFoundException e) {
			log.warn( "~accident~ :"+e.fillInStackTrace() );
			throw new ServerException( "default basic excel file is not found!");
		} catch (IOException e) {
			log.warn( "~accident~ :"+e.fillInStackTrace() );
			throw new ServerException( "IoException happen in reading  default basic excel file ");
		}finally {
			IOUtils.closeQuietly( fis);
		}
		sheet = book.getSheetAt( 0);

		int rowIndex = 0;
		TMServerUtil.addRowDataToSheet( "", sheet, rowIndex++);
		int maxColNum = 0; //column number
		for ( Iterator it = csvList.iterator(); it.hasNext();) {
			String rowStr = (String) it.next();
			if (autoSizeColWidth) {
				int currColNum = CtuUtil.makeTokens( rowStr, AppConstants.XLS_SEPARATE_COMMA).size();
				maxColNum = Math.max( maxColNum, currColNum);
			}
			TMServerUtil.addRowDataToSheet( rowStr, sheet, rowIndex++);
		}

		if ( autoSizeColWidth) {
			for ( int i = 0; i < maxColNum; i++) {
				sheet.autoSizeColumn( i, true);
			}
		}
		
		String filePath = companyIF.makeResourceExcelFilePath( company, user.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( filePath);
			book.write( fos);
		} catch (FileNotFoundException e) {
			log.warn( "~accident~ : file not found when output a excel file ", e);
		}catch (IOException e) {
			log.warn( "~accident~ : Io Exception happen when output a excel file ", e);
		}finally {
			IOUtils.closeQuietly(fos);
		}
			
		
		return filePath;
		
	}

	/**
	 * Defines report save
	 */
	@Override
	@Transactional
	public int createResourceReport( Company company, User user, int projObjKey, String reportName, int reportSet,
		String query, String format) {

		// The report is created through the transaction retry aspect
		try {
			Object[] jpArgs = new Object[7];
			jpArgs[0] = company;
			jpArgs[1] = user;
			jpArgs[2] = Conversions.intObject( projObjKey);
			jpArgs[3] = reportName;
			jpArgs[4] = Conversions.intObject( reportSet);
			jpArgs[5] = query;
			jpArgs[6] = format;
			JoinPoint joinPoint = Factory.makeJP( ajc$tjp_0, this, this, jpArgs);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[9];
			closureArgs[0] = this;
			closureArgs[1] = company;
			closureArgs[2] = user;
			closureArgs[3] = Conversions.intObject( projObjKey);
			closureArgs[4] = reportName;
			closureArgs[5] = Conversions.intObject( reportSet);
			closureArgs[6] = query;
			closureArgs[7] = format;
			closureArgs[8] = joinPoint;
			AroundClosure closure = new ResourceReportIFImpl$AjcClosure3( closureArgs);
			return Conversions.intValue( retryAspect.annoteAboveMethod( closure.linkClosureAndJoinPoint( 69648)));
		} catch (Throwable undeclared$) {
			throw rethrow$( undeclared$);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getQueryFromAcrossProjReportFs(com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public String getQueryFromAcrossProjReportFs(FormSetting styleFs) {

		String query = "";
		String queryScope = styleFs.getValue( "query_scope" );
		String rangeType = styleFs.getValue( "range_type" );
		String beginDate = "";
		String endDate = "";
		boolean dateUserDefine = false;

		// 若是ud:自定义日期则存储
		if (rangeType.equals("ud")) {
			dateUserDefine = true;
			try {
				beginDate = new CtuDate( styleFs.getValue( "created_at_0" )).toYYYYMMDD();
				endDate = new CtuDate( styleFs.getValue( "created_at_1" )).toYYYYMMDD();
			} catch (Exception e) {
				//no need to do
			}
		}

		query = "1001:" + queryScope + ";"
			+ "1003:" + rangeType
			+ ( dateUserDefine ? ":" + beginDate + ":" + endDate : "");

		return query;


	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getQueryFromProjTasksStatisticsReportFs(com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public String getQueryFromProjTasksStatisticsReportFs(FormSetting styleFs) {

		String query = "";
		String queryScope = styleFs.getValue( "query_scope" );

		query = "1001:" + queryScope + ";";

		return query;


	}
	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getFormatFromAcrossProjReportFs(com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public String getFormatFromAcrossProjReportFs(FormSetting styleFs) {

		String format = "";

		format = "1004:" + styleFs.getValue( "display_item" )
		+ ";" + "1005:" + styleFs.getValue( "spend_type" )
		+ ";" + "1006:" + styleFs.getValue( "time_type" )
		+ ";" + "1007:" + styleFs.getValue( "choose_type" )
		+ ";" + "1013:" + styleFs.getValue("textProjName");

		return format;
	}

}
