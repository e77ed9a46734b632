/*
 * Serves the resource reports. It works out which staff and projects a user may see. It turns a
 * form's date range setting into begin and end dates. It builds SQL condition Literals that load
 * resource usage rows (u alias) and time report rows (s alias). It folds those rows into chart
 * data maps, Excel files and per-resource money tables. A saved report keeps its settings as query
 * and format strings of "code:value" entries joined by ";". The get*Query/get*Format methods build
 * those strings from a FormSetting, and the matching populate* methods parse them back into one.
 * Many methods write into lists, maps, StringBuilders and CtuDate objects the caller passes in, so
 * callers must supply them and read them after the call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.MultiValueLinkedHashMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UserProjCost;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose collaborators are all field-injected. Dates travel as yyyymmdd integers
 * through CtuDate. Chart rows are maps with "category", "series" and "value" keys, sometimes with
 * "itemLabel". Money tables use four-Float lists of regular time, regular cost, overtime and
 * overtime cost.
 */
@Service
public class ResourceReportIFImpl implements ResourceReportIF {

	/**
	 * Logger named after the runtime class. Accident cases are logged with a "~accident~" prefix.
	 */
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
	/**
	 * Reference to this same service through its interface. prepareHRWorkSummary and
	 * getResourceReportBySharedReportKey call through it instead of through this, so their calls
	 * go through the Spring bean and pick up any behaviour the container adds to it.
	 */
	@Autowired
	private ResourceReportIF resourceReportIF;
	
	/**
	 * Session holder used only by prepareHRWorkSummary to keep the built report and its
	 * FormSetting under the domain ID.
	 */
	@Autowired
	private VirtualSession session;
	/**
	 * Looks up shared reports so that a shared report key can be resolved to the underlying
	 * ResourceReport.
	 */
	@Autowired
	private SharedReportIF sharedReportIF;


	/**
	 * Nothing is prepared when the service starts, and stop below releases nothing either.
	 */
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

		// The company OBS tree is loaded once and reused for every org key in the loop below. The
		// caller's allSubStaffList is filled in place, and the boolean result only reports the
		// org-0 supervisor case.
		CompanyOBS comOBS = resourceIF.getCompanyOBS( companyKey);
		
		// The org passed in is checked first, followed by any extra orgs the user directs. An org
		// the user supervises adds its whole internal subtree, and an org the user only belongs to
		// adds just the user's own brief.
		List extDirectedOrgKeyList = user.getExtDirectedOrgKeys();
		List orgKeyList = new ArrayList();
		orgKeyList.add( inOrgKey);
		if ( extDirectedOrgKeyList != null && extDirectedOrgKeyList.size() > 0) {
			orgKeyList.addAll( extDirectedOrgKeyList);
		}
		
		for ( Iterator it = orgKeyList.iterator(); it.hasNext();) {
			
			Integer orgKey = (Integer) it.next();
			
			// Negative org keys carry no organization and are skipped without touching the list.
			if ( orgKey.intValue() < 0) {
				continue;
			}
			
			// Org key 0 is looked up as a Department directly instead of through the OBS tree. If
			// the user manages it, the method returns true at once, and getHumanSelectingItemsList
			// then loads every user of the company.
			if ( orgKey.intValue() == 0) {
				boolean isSupervisor = false;
				Department dep = organizationIF.getDepartment( companyKey, orgKey);
				if ( dep != null) {
					isSupervisor = dep.managedBy( user.getUserKey());
				}
				if ( isSupervisor) { // View all
					return true;
				} else {
					// Vendor and customer users get their department name as the company name on
					// their brief. Internal users get the company's own name. Both kinds take the
					// company's language setting.
					String userCompanyName = null;
					if (user.isVendor() || user.isCustomer()) {
						userCompanyName = dep.getName();
					} else {
						userCompanyName = companyIF.findCompany( companyKey).getCompanyName();
					}
					String userCompanyLang = companyIF.findCompany( companyKey).getLanguage();
						// When the user does not supervise org 0, only the user's own brief is
						// added, rebuilt field by field from the User object.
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
				// Keys other than 0 are resolved through the OBS tree. The node's value must be an
				// Organization, because its base decides whether a supervisor check is possible at
				// all.
				TreeNode treeNode = null;
				treeNode = comOBS.getTreeNode( orgKey);
				Organization nowOrg = (Organization)treeNode.getValue();
				
				boolean isSupervisor = false;
				// Only internal organizations are Departments with a manager. For external ones
				// isSupervisor stays false and the user only finds themselves.
				if ( nowOrg.getOrgBase().isInternal()) {
					Department dep = (Department) nowOrg.getOrgBase();
					isSupervisor = dep.managedBy( user.getUserKey());
				}
				
				// A supervisor collects the active personnel of this org and of every internal
				// descendant. The loop goes on to the remaining keys and never returns true from
				// here.
				if ( isSupervisor) { //View all
					List allNodeList = new LinkedList();
					allNodeList.add( treeNode);
					// getAllChildren appends the descendants to allNodeList after the starting
					// node, so the starting org's own staff are included too.
					comOBS.getInternalOBS().getAllChildren( allNodeList, treeNode);
					for ( Iterator ite = allNodeList.iterator(); ite.hasNext(); ) {
						TreeNode node = (TreeNode) ite.next();
						Organization org = (Organization) node.getValue();
						// Orgs whose base status is not "A" add nobody, but their children are
						// still visited because they are already in the flattened list.
						if ( org.getOrgBase().getStatus().equals( "A")) {
							// addAll keeps whatever is already in the list. A person reachable
							// through two of the user's directed orgs is therefore added once per
							// org.
							allSubStaffList.addAll( org.getActivePersonnels());
						}
					}
				} else {
					// A non-supervisor only adds their own entry from this org's active list. The
					// loop stops at the first matching user key, so at most one brief is added per
					// org.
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
		// False is also the result for supervisors of orgs other than 0; their staff are in the
		// filled list instead.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getManageProjBaseListByUserList(com.fenmetia.tm.data.Company, java.util.List, boolean, boolean)
	 */
	@Override
	public List getManageProjBaseListByUserList( Company company, List userBriefList, boolean isBossAuthority,
			boolean isHrbsAdmin) throws ServerException {

		// Delegates with isNeedFilterProj set to true, so closed or terminated projects are
		// dropped for everyone except HRBS admins.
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
		// Every project of the company is loaded and filtered in memory. The returned list keeps
		// the order of projectIF.getProjects.
		List projects = projectIF.getProjects( companyKey);

		List projBaseList = new LinkedList();
		for ( Iterator it = projects.iterator(); it.hasNext(); ) {
			ProjectBase projBase = (ProjectBase)it.next();
			// Document-holder projects are skipped before any permission check, so even HRBS
			// admins never receive them.
			if ( projBase.isDocHolder() ) {
				continue;
			}
			// The HRBS admin test comes before the closed/terminated filter, so admins also see
			// closed projects. Bosses only see them when isNeedFilterProj is false.
			if ( isHrbsAdmin ) {
				projBaseList.add( projBase);
			} else if ( isNeedFilterProj && projBase.isClosedOrTerminated() ) {
				continue;
			} else {
				if ( isBossAuthority ) {
					projBaseList.add( projBase);
				} else {
					// For other users a project is kept if any listed user is a super user or has
					// a role in the project team. The break makes sure a project is added at most
					// once, however many users match.
					for ( Iterator ite = userBriefList.iterator(); ite.hasNext();) {
						UserBrief userBrief = (UserBrief)ite.next();
						if ( userBrief.isSuperUser() ) {
							projBaseList.add( projBase);
							break;
						}
						// The project team is fetched inside the user loop, once per user checked.
						// For users A (no role) and B (role), the project is added while B is
						// checked.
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
		
		// The range code selects how both dates are set in place: all, nw, nm, ns, pw, pm, ps or
		// ud. Any other code leaves beginDate and endDate exactly as the caller passed them.
		String rangeType = fs.getValue("range_type");
		// nowDate is only used to read the current month for the season cases.
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		if (rangeType.equals("all")) {
			// "all" uses 19000101 and 30000101 as open bounds. parseToProjectTierReport,
			// parseToNonProjTierReport and the org report methods test for these exact values to
			// replace them with the first and last dates found in the data.
			beginDate.setDate( 19000101);
			endDate.setDate( 30000101);
		// next week
		} else if (rangeType.equals("nw")) {
			// Next week: both dates start from today, move to the first or last day of the current
			// week, and then shift forward 7 days.
			beginDate.setToToday();
			beginDate.setToFirstDayOfWeek();
			beginDate.addDays( 7);
			endDate.setToToday();
			endDate.setToLastDayOfWeek();
			endDate.addDays( 7);
		// next month
		} else if (rangeType.equals("nm")) {
			// Next month: begin becomes the first day and end the last day of the month one month
			// after the current one.
			beginDate.setToToday();
			beginDate.setToFirstDayOfMonthsLater( 1);
			endDate.setToToday();
			endDate.setToLastDayOfMonthsLater( 1);
		// next season
		} else if (rangeType.equals("ns")) {
			// Next season: both dates are first anchored with setToFirstDayOfYearsLater(0), and
			// then month offsets counted from that anchor are applied. The offsets are chosen from
			// the current month in steps of three.
			int nowMonth = nowDate.getMonth();
			beginDate.setToToday();
			beginDate.setToFirstDayOfYearsLater(0);
			endDate.setToToday();
			endDate.setToFirstDayOfYearsLater(0);
			// Months 1-3 use offsets 3 and 5, 4-6 use 6 and 8, 7-9 use 9 and 11, and 10-12 use 12
			// and 14. In May, for example, the offsets 6 and 8 cover the quarter that starts in
			// July.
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
				beginDate.setToFirstDayOfMonthsLater(12);
				endDate.setToLastDayOfMonthsLater(14);
			}
		} else if (rangeType.equals("pw")) {
			// Previous week mirrors next week with a 7-day shift backwards.
			beginDate.setToToday();;
			beginDate.setToFirstDayOfWeek();
			beginDate.addDays( -7);
			endDate.setToToday();
			endDate.setToLastDayOfWeek();
			endDate.addDays( -7);
		} else if (rangeType.equals("pm")) {
			// Previous month uses a month offset of -1 for both ends.
			beginDate.setToToday();
			beginDate.setToFirstDayOfMonthsLater( -1);
			endDate.setToToday();
			endDate.setToLastDayOfMonthsLater( -1);
		} else if (rangeType.equals("ps")) {
			// Previous season uses the same year anchor as "ns" with offsets three months lower.
			// In months 1-3 the offsets -3 and -1 reach into the year before, and in months 4-6
			// the offsets 0 and 2 cover the first quarter.
			int nowMonth = nowDate.getMonth();
			beginDate.setToToday();
			beginDate.setToFirstDayOfYearsLater(0);
			endDate.setToToday();
			endDate.setToFirstDayOfYearsLater(0);
			if (nowMonth > 0 && nowMonth < 4) {
				beginDate.setToFirstDayOfMonthsLater(-3);
				endDate.setToLastDayOfMonthsLater(-1);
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
			// User-defined range: a blank or whitespace-only created_at field falls back to the
			// open bound of "all". setDate(String) may throw ParseException, and the method passes
			// it on to the caller.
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
		// The range is computed only for usage type "R". For any other type the local dates keep
		// their freshly constructed values.
		String rangeType = fs.getValue("range_type");
		CtuDate beginDate = new CtuDate();
		CtuDate endDate = new CtuDate();
		
		try {
			if ( usageType.equals("R")) {
				setBeginAndEndDateFromDateRangeType( fs, beginDate, endDate);
			}
			
			// The caller's report dates are output parameters. For "all" they are left untouched
			// so that formatReportDateRange can later fill them from the data.
			if (! (rangeType.equals("all")) ) {//得到链接页面搜索框的开始结束时间
				reportBeginDate.setDate( beginDate.getYYYYMMDD() );
				reportEndDate.setDate( endDate.getYYYYMMDD() );
			}
		} catch ( ParseException e) {
			// A date parse failure is only logged. The query below then runs with whatever the
			// local dates held at that point.
			log.warn("~accident~ parse date failed! :", e);
		}
		
		// The project keys are turned into an IN clause by DBUtil and placed straight after
		// "u.proj_obj_key".
		String inProjKeys = dbUtil.genInClause( projKeys, false);

		List match = new LinkedList();
		// "R" rows are filtered by res_type 'H', the given projects and an inclusive booked_on
		// range in yyyymmdd form.
		if ( usageType.equals("R")) {
			match = findResourceUsages( companyKey, new Literal( 
				"AND u.type='" + usageType + "' AND u.res_type='H" + 
				"' AND u.proj_obj_key " + inProjKeys + 
				" AND u.booked_on>=" + beginDate.getYYYYMMDD() +
				" AND u.booked_on<=" + endDate.getYYYYMMDD()
				));
		} else {
			// Other usage types are read through the task join with no date limit, keeping only
			// rows whose task is not archived.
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
		// Needs at least one of the AM, WM or PM modules. Because of the short-circuit ||, the
		// manageable-project list is only loaded when the human-resource report check fails.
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
		// The owned-project lookup runs on every call, before the module check is evaluated.
		boolean servedAsProjOwner = projectIF.getProjectsByOnwerUser( company.getCompanyKey(), user).size() > 0;
		boolean haveRunFinancialReportRole = user.hasRole( "can_run_cash_flow");
		
		// Either owning a project or holding the "can_run_cash_flow" role is enough, as long as
		// the company has a project module.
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
		// Non-internal users are refused before the role check, so an hrbs_admin role on a
		// customer or vendor account has no effect here.
		if ( ! user.isInternal() ) { // Customer and Vendor has no right
			return false;
		}

		if ( user.hasRole( "hrbs_admin")) {
			return true;
		}
		
		boolean canManageOrg = false;
		// Apart from hrbs_admin, only an org supervisor may view the human resource report.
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
			// The workbook is built from the sample_basic.xls template under the content root, and
			// only its first sheet is written. Missing-file and IO errors become ServerExceptions
			// with fixed messages.
			fis = new FileInputStream( _app.getContentRootDir()+"/common/sample_basic.xls");
			book = WorkbookFactory.create( fis);
		} catch (FileNotFoundException e) {
			log.warn( "~accident~ :"+e.fillInStackTrace() );
			throw new ServerException( "default basic excel file is not found!");
		} catch (IOException e) {
			log.warn( "~accident~ :"+e.fillInStackTrace() );
			throw new ServerException( "IoException happen in reading  default basic excel file ");
		}finally {
			// The input stream is closed in finally, after WorkbookFactory.create has read it, on
			// both success and failure paths.
			IOUtils.closeQuietly( fis);
		}
		sheet = book.getSheetAt( 0);

		int rowIndex = 0;
		// Row 0 gets an empty string, so the data rows start at index 1 in the order of csvList.
		TMServerUtil.addRowDataToSheet( "", sheet, rowIndex++);
		int maxColNum = 0; //column number
		for ( Iterator it = csvList.iterator(); it.hasNext();) {
			String rowStr = (String) it.next();
			// Column counting is only done when autosizing. Each row is tokenized with
			// XLS_SEPARATE_COMMA and the widest row decides how many columns are sized.
			if (autoSizeColWidth) {
				// For rows of 3 and 5 tokens, maxColNum ends at 5 and columns 0 to 4 are
				// autosized.
				int currColNum = CtuUtil.makeTokens( rowStr, AppConstants.XLS_SEPARATE_COMMA).size();
				maxColNum = Math.max( maxColNum, currColNum);
			}
			TMServerUtil.addRowDataToSheet( rowStr, sheet, rowIndex++);
		}

		if ( autoSizeColWidth) {
			for ( int i = 0; i < maxColNum; i++) {
				// The second argument to autoSizeColumn makes POI take merged cells into account
				// when it measures widths.
				sheet.autoSizeColumn( i, true);
			}
		}
		
		// The file name is the user ID followed by the current epoch milliseconds. The returned
		// value is this path on the server, not file content.
		String filePath = companyIF.makeResourceExcelFilePath( company, user.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( filePath);
			book.write( fos);
		} catch (FileNotFoundException e) {
			log.warn( "~accident~ : file not found when output a excel file ", e);
			throw new ServerException( "excel file could not be created");
		}catch (IOException e) {
			log.warn( "~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException( "IoException happen in writing excel file");
		}finally {
			// The output stream is closed quietly on every path, so a failed write leaves whatever
			// was written so far at filePath.
			IOUtils.closeQuietly(fos);
		}
			
		
		return filePath;
		
	}

	/**
	 * Defines report save
	 */
	// Body of createResourceReport
	@TransRetry
	@Override
	@Transactional
	public int createResourceReport(Company company, User user, int projObjKey, String reportName, int reportSet, String query, String format) {
		// Creates a saved report with a fresh key and no auto email: email time 0, repeat type 0
		// and empty modifier, recipients and list. setupAutoEmail fills those fields in later.
		int companyKey = company.getCompanyKey();
		int reportKey = 0;
		// The key comes from the "task_report_key" sequence through GenKey, and the same value is
		// returned to the caller.
		reportKey = this.genKey.genKey("task_report_key");
		this.resourceDao.createResourceReport(companyKey, user.getUserKey(), projObjKey, reportKey, reportSet,
				reportName, query, format, 0, 0, "", "", "");
		return reportKey;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmetia.tm.server.ResourceReportIF#getQueryFromAcrossProjReportFs(com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public String getQueryFromAcrossProjReportFs(FormSetting styleFs) {

		// The result has the form "1001:<scope>;1003:<range>", with ":<begin>:<end>" in yyyymmdd
		// added only for the user-defined range. populateAcrossProjSourceReportFormSetting reads
		// this layout back.
		String query = "";
		String queryScope = styleFs.getValue( "query_scope" );
		String rangeType = styleFs.getValue( "range_type" );
		String beginDate = "";
		String endDate = "";
		boolean dateUserDefine = false;

		// 若是ud:自定义日期则存储
		if (rangeType.equals("ud")) {
			dateUserDefine = true;
			// If either date fails to parse, the exception is swallowed and the date strings stay
			// empty, so the stored query ends in "1003:ud::".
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

		// Only the query scope is stored, with a trailing ";" that the tokenizer ignores on
		// reading.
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

		// Values are stored raw. A form value containing ";" or ":" would be split into extra
		// entries when the populate method reads it back.
		format = "1004:" + styleFs.getValue( "display_item" )
		+ ";" + "1005:" + styleFs.getValue( "spend_type" )
		+ ";" + "1006:" + styleFs.getValue( "time_type" )
		+ ";" + "1007:" + styleFs.getValue( "choose_type" )
		+ ";" + "1013:" + styleFs.getValue("textProjName");

		return format;
	}

    @Override
    public String getFormatFromProjTasksStatisticsReportFs(FormSetting styleFs) {
        // Codes 1004, 1013 and 1022 are read back by populateProjTasksStatisticsReportFormSetting.
        String format = "";
        format = "1004:"
                + styleFs.getValue("display_item") + ";"
                + "1013:"
                + styleFs.getValue("textProjName") + ";"
                + "1022:"
                + styleFs.getValue("report_format");
        return format;
    }

    @Override
    public String getFormatFromProjScheduleStatisticsReportFs(FormSetting styleFs) {
        // The keys do not need to be in numeric order, because the reader dispatches on each key
        // and not on its position. 1025 is written last but is matched like the others.
        String format = "";
        format = "1004:"
                + styleFs.getValue("display_item") + ";"
                + "1013:"
                + styleFs.getValue("textProjName") + ";"
                + "1022:"
                + styleFs.getValue("report_format") + ";"
                + "1023:"
                + styleFs.getValue("sort_item") + ";"
                + "1024:"
                + styleFs.getValue("setPlanEstDuration") + ";"
                + "1026:"
                + styleFs.getValue("order") + ";"
                + "1027:"
                + styleFs.getValue("group_sort_item") + ";"
                + "1028:"
                + styleFs.getValue("group_order") + ";"
                + "1025:"
                + styleFs.getValue("setActuEstDuration");
        return format;
    }

    @Override
    public List<ResourceReport> getResourceReports(Company company,
            int userKey, int projObjKey, int reportSet) {
        // Loads the saved reports of one report set for this user and project.
        return resourceDao.loadProjResourceReports(company.getCompanyKey(),
                userKey, projObjKey, reportSet);
    }

    // Body of deleteTaskReport: removes the report and its alarms
    @Override
    @Transactional
    public void deleteTaskReport(Company company, User user, int projObjKey, int reportKey)
            throws ServerException {
		// The delete is limited by user key and project, so it matches only the caller's own
		// report in that project.
		this.resourceDao.deleteResourceReport(reportKey, user.getUserKey(), projObjKey);
		// The alarm type constant for resource reports identifies both the stored alarm row and
		// the alarm registered with the notifier, which is removed next.
		this.notifierIF.deleteAlarmFromDB(AppConstants.ALARM_TYPE_RESOURCE_REPORT, reportKey);
		this.notifierIF.removeAlarm(AppConstants.ALARM_TYPE_RESOURCE_REPORT, reportKey, 0);
    }

    @Override
    public ResourceReport getResourceReport(Company company, int reportKey, int userKey,
            boolean checkAuthority) throws ServerException {
        try {
            // If the DAO throws EmptyResultDataAccessException for a missing report, the catch
            // below returns null.
            Optional<ResourceReport> report = Optional.of(resourceDao.loadProjResourceReport(company.getCompanyKey(), reportKey));
            // The owner check runs only when checkAuthority is set. A report created by another
            // user then raises AccessViolationServerException instead of being returned.
            if (report.isPresent() && checkAuthority && report.get().getUserKey() != userKey) {
                throw new AccessViolationServerException("User "
                        + userKey + " dose not authorized to access ResourceReport " + reportKey);
            }
            return report.get();
        } catch (org.springframework.dao.EmptyResultDataAccessException e) {
            return null;
        }
    }

    @Override
    public List<ResourceUsage> findResourceUsages(int companyKey, Literal extraWhere) {
        // Thin pass-through. extraWhere is appended to the DAO's usage query, so it must start
        // with "AND" and use the DAO's aliases u and r.
        return resourceDao.findResourceUsages(companyKey, extraWhere);
    }

    @Override
    public List<TimeReport> findTimeReports(int companyKey, Literal extraWhere) {
        // Raw time report rows get their cost fields recomputed from the user cost table. The cost
        // map is not loaded at all when no rows were found.
        List result = resourceDao.findTimeReports(companyKey, extraWhere);
        if (!result.isEmpty()) {
            computeTimeReports(companyKey, result);
        }
        return result;
    }

    private void computeTimeReports(int companyKey, List<TimeReport> rawTimeReports) {
        // The whole cost table of the company is loaded once per call and then looked up per row.
        Map<String, UserProjCost> userCosts = getUserCostMap(companyKey);
        for (TimeReport timeReport : rawTimeReports) {
            // The key with project 0 addresses the user's general cost. For company 3, user 7 and
            // project 42 the keys are "3#7#0" and "3#7#42". Either lookup may be null, and both
            // are passed to resetCost.
            String nonProjCostkey = timeReport.getCompanyKey() + "#"
                    + timeReport.getUserKey() + "#"
                    + 0;
            String projCostkey = timeReport.getCompanyKey() + "#"
                    + timeReport.getUserKey() + "#"
                    + timeReport.getProjObjKey();
            UserProjCost nonProjCost = userCosts.get(nonProjCostkey);
            UserProjCost projCost = userCosts.get(projCostkey);
            timeReport.resetCost(nonProjCost, projCost);
        }
    }

    private HashMap<String, UserProjCost> getUserCostMap(int companyKey) {
        // The DAO result is copied into a fresh ArrayList before it is indexed.
        List<UserProjCost> userCosts = new ArrayList<UserProjCost>();
        userCosts.addAll(resourceDao.loadUserCosts(companyKey));
        HashMap<String, UserProjCost> userCostMap = new HashMap<String, UserProjCost>();
        for (UserProjCost userCost : userCosts) {
            StringBuilder key = new StringBuilder();
            key.append(userCost.getCompanyKey()).append("#");
            key.append(userCost.getUserKey()).append("#");
            key.append(userCost.getProjObjKey());
            // If two cost rows share company, user and project, the later row overwrites the
            // earlier one in the map.
            userCostMap.put(key.toString(), userCost);
        }
        return userCostMap;
    }

    @Override
    public void populateAcrossProjSourceReportFormSetting(ResourceReport report,
            FormSetting fs) {
        String query = report.getQuery();
        // Each ";" entry is split on ":". Entries without a value are skipped, and a non-numeric
        // code throws NumberFormatException from parseInt.
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                // 1001 holds a comma list of scopes, and putCommaSeparatedStrings restores it as
                // several values.
                if (key == 1001) {
                    String queryScope = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("query_scope", queryScope);
                } else if (key == 1003) {
                    String rangeType = keyValueList.get(1);
                    fs.putString("range_type", rangeType);
                    // For "ud" the two date tokens are read with get(2) and get(3) before the try
                    // block. Only errors while building the CtuDate values are caught and logged.
                    if (rangeType.equals("ud")) {
                        String beginDateStr = keyValueList.get(2);
                        String endDateStr = keyValueList.get(3);
                        try {
                            // Stored yyyymmdd integers are turned back into CtuDate text for the
                            // created_at form fields.
                            fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDateStr)).toString());
                            fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDateStr)).toString());
                        } catch (Exception ex) {
                            log.warn("~accident~ :" + ex.fillInStackTrace());
                        }
                    }
                }
            }
        }
        String format = report.getFormat();
        // Codes 1004, 1005 and 1013 restore multi-value fields. 1006 and 1007 restore single
        // values. Unknown codes are ignored.
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));
                if (key == 1004) {
                    String displeyItem = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("display_item", displeyItem);
                } else if (key == 1005) {
                    String spendType = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("spend_type", spendType);
                } else if (key == 1006) {
                    String timeType = keyValueList.get(1);
                    fs.putString("time_type", timeType);
                } else if (key == 1007) {
                    String show_what = keyValueList.get(1);
                    fs.putString("choose_type", show_what);
                } else if (key == 1013) {
                    String projNames = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("textProjName", projNames);
                }
            }
        }
    }

    @Override
    public void populateProjTasksStatisticsReportFormSetting(ResourceReport report,
            FormSetting fs) {
        // The query side only restores 1001.
        String query = report.getQuery();
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1001) {
                    String queryScope = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("query_scope", queryScope);
                }
            }
        }
        String format = report.getFormat();
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));
                // The format side also accepts 1023-1028. These are written by
                // getFormatFromProjScheduleStatisticsReportFs, so this reader serves both the task
                // statistics and the schedule statistics reports.
                if (key == 1004) {
                    String displeyItem = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("display_item", displeyItem);
                } else if (key == 1013) {
                    String projNames = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("textProjName", projNames);
                } else if (key == 1022) {
                    String reportFormat = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("report_format", reportFormat);
                } else if (key == 1023) {
                    String sort_item = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("sort_item", sort_item);
                } else if (key == 1024) {
                    String setPlanEstDuration = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("setPlanEstDuration", setPlanEstDuration);
                } else if (key == 1025) {
                    String setActuEstDuration = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("setActuEstDuration", setActuEstDuration);
                } else if (key == 1026) {
                    String order = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("order", order);
                } else if (key == 1027) {
                    String group_sort_item = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("group_sort_item", group_sort_item);
                } else if (key == 1028) {
                    String group_order = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("group_order", group_order);
                }
            }
        }
    }

    @Override
    public void populateProjResourceReservedReportFormSetting(ResourceReport report,
            FormSetting fs) {
        // Reads the layout written by getQueryFromProjResourceReservedReportFs: 1002 topic keys,
        // 1003 range with optional dates, and 1008 member keys.
        String query = report.getQuery();
        List<String> conditionList = (List) CtuUtil.makeTokens(query, ";");
        for (String condition : conditionList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(condition, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1002) {
                    String tkey = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("tkey", tkey);
                } else if (key == 1003) {
                    String rangeType = keyValueList.get(1);
                    fs.putString("range_type", rangeType);
                    // A "ud" range must carry both date tokens. Parse failures of either date are
                    // logged together with the whole token list.
                    if (rangeType.equals("ud")) {
                        String beginDateStr = keyValueList.get(2);
                        String endDateStr = keyValueList.get(3);
                        try {
                            fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDateStr)).toString());
                            fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDateStr)).toString());
                        } catch (NumberFormatException nfe) {
                            log.warn("~accident~ :" + nfe.fillInStackTrace());
                            log.info("~accident~ --keyValueList:" + keyValueList);
                        } catch (Exception ex) {
                            log.warn("~accident~ :" + ex.fillInStackTrace());
                            log.info("~accident~ --keyValueList:" + keyValueList);
                        }
                    }
                } else if (key == 1008) {
                    String memberList = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("member_list", memberList);
                }
            }
        }
        String format = report.getFormat();
        List<String> styleList = (List) CtuUtil.makeTokens(format, ";");
        for (String style : styleList) {
            List<String> keyValueList = (List) CtuUtil.makeTokens(style, ":");
            if (keyValueList != null && keyValueList.size() > 1) {
                int key = Integer.parseInt(keyValueList.get(0));

                if (key == 1005) {
                    String spendType = keyValueList.get(1);
                    fs.putCommaSeparatedStrings("spend_type", spendType);
                } else if (key == 1009) {
                    String isShowDailyDetail = keyValueList.get(1);
                    fs.putString("is_show_daily_detail", isShowDailyDetail);
                } else if (key == 1010) {
                    String displayOrder = keyValueList.get(1);
                    fs.putString("display_task_order", displayOrder);
                    // Only the "tiers" display order carries a third token, which holds the topic
                    // depth later read by parseToNonProjTierReport as what_tier.
                    if (displayOrder.equals("tiers")) {
                        String whatTier = keyValueList.get(2);
                        fs.putString("what_tier", whatTier);
                    }
                }
            }
        }
    }

    // Body of updateResourceReport
    @Override
    @Transactional
    public void updateResourceReport(Company company, User user, int projObjKey, ResourceReport report, String reportName, String query, String format, int emailTime, int repeatType, String repeatModifier, String emailTo, String emailList)
            throws ServerException {
		int companyKey = company.getCompanyKey();
		// Rewrites the report's name, query, format and email settings in one DAO call, keyed by
		// the report's key and the acting user.
		this.resourceDao.updateResourceReport(companyKey, user.getUserKey(), report.getReportKey(), reportName,
				query, format, emailTime, repeatType, repeatModifier, emailTo, emailList);
    }

    @Override
    public String saveProjResourceChart(Company company, CtuResourceBundle rb, List chartDataList,
                                        CtuDate reportBeginDate, CtuDate reportEndDate, boolean isCost, String unit, String reportName){

        // The chart is always built as a two-tier project chart. Time charts are written as
        // chart_1.xlsx and cost charts as chart_2.xlsx in the company chart directory, so each
        // save replaces the previous file of the same kind.
        final boolean isProject=true;
        final boolean isThreeTier=false;
        String filename="chart_1";
        if (isCost) filename="chart_2";
        String targetDir = companyIF.getCompanyChartDir(company);
        String filePath = null;
        // The report dates are passed to the chart builder as yyyymmdd integers.
        ResourceChart resourceChart = getProjectResourceBarChart(rb, chartDataList, reportBeginDate.getYYYYMMDD(), reportEndDate.getYYYYMMDD(), isCost, unit, reportName, isThreeTier, isProject);
        String newFilePath = targetDir + File.separator + filename + ".xlsx";
        File newFile = new File(newFilePath);
        // A failed save is logged and reported as a null path.
        if (!resourceChart.saveChartAsExcel(newFile)) {
            log.warn("Save chart file as excel failed!!");
            return null;
        }

        return  newFilePath;
    }

    @Override
    public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(float workHoursPerDay, Map<Integer, WorkMonthCalculator> projKeyToCalculator, String timeType, List<ResourceUsage> resUsagesList, List<TimeReport> timeReportsList, List<UserBrief> userList, boolean isCost, CtuResourceBundle rb) { //day;hour;month
        List result = new LinkedList();
        // userList is sorted in place by its natural order, which also reorders the caller's list.
        // The chart categories follow that order.
        Collections.sort(userList);
        // With no users the chart still gets one zero entry for each series, with an empty
        // category, so both series labels exist.
        if (userList.isEmpty()) {
            Map resMap = new HashMap();
            resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
            resMap.put("category", "");
            resMap.put("value", 0.0);
            result.add(resMap);
            Map actualMap = new HashMap();
            actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
            actualMap.put("category", "");
            actualMap.put("value", 0.0);
            result.add(actualMap);
            return result;
        }

        // All booking entries are added first, then all actual entries, one per user in each pass.
        // Rows are matched to a user by resource root key (booking) or user key (actual).
        for (UserBrief ub : userList) {
            double resverationValue = 0;

            for (ResourceUsage usage : resUsagesList) {
                if (usage.getResRootKey() != ub.getUserKey()) {
                    continue;
                }
                // In cost mode regular and overtime cost are summed and timeType is ignored. An
                // unknown timeType in time mode leaves the value at 0.
                if (isCost) {
                    resverationValue += (double) (usage.getRtCost() + usage.getOtCost());
                } else {
                    if (timeType.equals("hour")) {
                        resverationValue += (double) (usage.getRt() + usage.getOt());
                    } else if (timeType.equals("day")) {
                        resverationValue += (double) (usage.getRtInDays() + usage.getOtInDays());
                    } else if (timeType.equals("month")) {
                        // In month mode each project's calendar gives the working days of the
                        // booked month. projKeyToCalculator must therefore hold every project in
                        // the rows; getWorkMonthCalculators builds such a map. For example, 10
                        // booked days in a 20-day month add 0.5.
                        WorkMonthCalculator calculator = projKeyToCalculator.get(usage.getProjObjKey());
                        int workDaysInMonth = calculator.getDaysInMonth(usage.getBookedOn());
                        resverationValue += (double) ((usage.getRtInDays() + usage.getOtInDays())/workDaysInMonth);
                    }
                }
            }

            Map resMap = new HashMap();
            resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
            resMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
            // Values are rounded half-up to one decimal. The category text is "name(userID)".
            resMap.put("value", new BigDecimal(resverationValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
            result.add(resMap);
        }

        for (UserBrief ub : userList) {
            double actualValue = 0;
            for (TimeReport report : timeReportsList) {
                if (report.getUserKey() != ub.getUserKey()) {
                    continue;
                }
                if (isCost) {
                    actualValue += (double) (report.getRtCost() + report.getOtCost());
                } else {
                    if (timeType.equals("hour")) {
                        actualValue += (double) (report.getRt() + report.getOt());
                    } else if (timeType.equals("day")) {
                        // Actual rows hold hours. Day mode divides by the company hours per day;
                        // for example, 12 hours at 8 hours per day adds 1.5.
                        actualValue += (double) ((report.getRt() + report.getOt())/workHoursPerDay);
                    } else if (timeType.equals("month")) {
                        WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
                        int workDaysInMonth = calculator.getDaysInMonth(report.getReportDay());
                        // Month mode divides by hours per day times working days. For example, 16
                        // hours at 8 hours per day in a 20-day month adds 0.1.
                        actualValue += (report.getRt() + report.getOt()) / (workHoursPerDay * workDaysInMonth);
                    }
                }
            }
            Map actualMap = new HashMap();
            actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
            actualMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
            actualMap.put("value", new BigDecimal(actualValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
            result.add(actualMap);
        }

        return result;
    }

	@Override
	public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(float workHoursPerDay, Map<Integer, WorkMonthCalculator> projKeyToCalculator,
			String timeType, List<ResourceUsage> resUsagesList,
			List<TimeReport> timeReportsList, List<UserBrief> userList,
			boolean isCost, CtuResourceBundle rb, String displayItem) {
		// Unlike the overload above, this one does not sort userList. displayItem selects the
		// series, so a list of users with neither "reserve" nor "actual" in displayItem returns an
		// empty list.
		List result = new LinkedList();
		
		// The zero placeholders are returned whatever displayItem contains.
		if (userList.isEmpty()) {
			//如果userList为空，则初始化返回结果
			Map resMap = new HashMap();
			resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
			resMap.put("category", "");
			resMap.put("value", 0.0);
			
			result.add(resMap);
			
			Map actualMap = new HashMap();
			actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			actualMap.put("category",  "");
			actualMap.put("value", 0.0);
			
			result.add(actualMap);
			
			return result;
		}
		
		// A substring test on displayItem, so a combined value such as "reserve,actual" produces
		// both series, booking entries first.
		if (displayItem.contains("reserve")) {
			//计算报表预订数
			for (UserBrief ub : userList) {
				double resverationValue = 0.0;
				for (ResourceUsage usage : resUsagesList) {
					if (usage.getResRootKey() != ub.getUserKey()) {
						continue;
					}
					
					if (isCost) {
						resverationValue += usage.getRtCost() + usage.getOtCost();
					} else {
						if (timeType.equals("hour")) {
							resverationValue += (usage.getRt() + usage.getOt());
						} else if (timeType.equals("day")) {
							resverationValue += (usage.getRtInDays() + usage.getOtInDays());
						} else if (timeType.equals("month")) {
							WorkMonthCalculator calculator = projKeyToCalculator.get(usage.getProjObjKey());
							
							int workDaysInMonth = calculator.getDaysInMonth(usage.getBookedOn());
							
							resverationValue += (usage.getRtInDays() + usage.getOtInDays()) / workDaysInMonth;
						}
					}
				}
				
				Map resMap = new HashMap();
				resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
				resMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
				resMap.put("value", new BigDecimal(resverationValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
				
				result.add(resMap);
			}
		}
		
		// Actual values are converted the same way as in the overload above: hours, hours per day,
		// or hours per working month.
		if (displayItem.contains("actual")) {
			//计算报表报工数
			for (UserBrief ub : userList) {
				double actualValue = 0.0;
				for (TimeReport report : timeReportsList) {
					if (report.getUserKey() != ub.getUserKey()) {
						continue;
					}
					
					if (isCost) {
						actualValue += (report.getRtCost() + report.getOtCost());
					} else {
						if (timeType.equals("hour")) {
							actualValue += (report.getRt() + report.getOt());
						} else if (timeType.equals("day")) {
							actualValue += ((report.getRt() + report.getOt()) / workHoursPerDay);
						} else if (timeType.equals("month")) {
							WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
							
							int workDaysInMonth = calculator.getDaysInMonth(report.getReportDay());
							
							actualValue += (report.getRt() + report.getOt()) / (workDaysInMonth * workHoursPerDay);
						}
					}
				}
				
				Map actualMap = new HashMap();
				actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
				actualMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
				actualMap.put("value", new BigDecimal(actualValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
				
				result.add(actualMap);
			}
		}
		
		return result;
	}
	
	@Override
	public List makeProjResourceChartDataList(ProjectResourceUsageReport rmMultiReprot, boolean isCost, CtuResourceBundle rb) {
		// Three entries per project (estimate, booking, actual) share the project name as category
		// and come in map iteration order.
		List result = new LinkedList();
		
		int scale = 1;
		
		Map proReportsMap = rmMultiReprot.getProjReportsMap();
		for (Iterator itr = proReportsMap.values().iterator(); itr.hasNext(); ) {
			ProjectResourceUsageReport.PtrProjectReport projReport = (ProjectResourceUsageReport.PtrProjectReport)itr.next();
			Float estTime = projReport.getProjTotalEstTime();
			Float estMoney = projReport.getProjTotalEstMoney();
			Float resTime = projReport.getProjTotalResTime();
			Float resMoney = projReport.getProjTotalResMoney();
			Float actualTime = projReport.getProjTotalActualTime();
			Float actualMoney = projReport.getProjTotalActualMoney();
			
			HashMap estHM = new HashMap();
			estHM.put("category", projReport.getProjName());
			estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
			if (isCost) {
				// The float goes through its decimal string before BigDecimal, so 0.1f becomes 0.1
				// and not 0.100000001490116….
				BigDecimal preciseEstMoneyValue = new BigDecimal(estMoney.floatValue() + "");
				
				estHM.put("value", preciseEstMoneyValue.doubleValue());
				String label = "";
				// All three labels of a project are shown only when its estimate is above zero. A
				// project with no estimate gets empty labels even when it has bookings or actual
				// time.
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(estMoney.floatValue(), scale);
				}
				estHM.put("itemLabel", label);
			} else {
				BigDecimal preciseEstTimeValue = new BigDecimal(estTime.floatValue() + "");
				
				estHM.put("value", preciseEstTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(estTime.doubleValue(), scale);
				}
				estHM.put("itemLabel", label);
			}
			
			HashMap resHM = new HashMap();
			resHM.put("category", projReport.getProjName());
			resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
			if (isCost) {
				BigDecimal preciseResMoneyValue = new BigDecimal(resMoney.floatValue() + "");
				
				resHM.put("value", preciseResMoneyValue.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(resMoney.floatValue(), scale);
				}
				resHM.put("itemLabel", label);
			} else {
				BigDecimal preciseResTimeValue = new BigDecimal(resTime.floatValue() + "");
				
				resHM.put("value", preciseResTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(resTime.doubleValue(), scale);
				}
				resHM.put("itemLabel", label);
			}
			
			HashMap timeHM = new HashMap();
			timeHM.put("category", projReport.getProjName());
			timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			if (isCost) {
				BigDecimal preciseActualMoneyValue = new BigDecimal(actualMoney.floatValue() + "");
				
				timeHM.put("value", preciseActualMoneyValue.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(actualMoney.floatValue(), scale);
				}
				timeHM.put("itemLabel", label);
			} else {
				BigDecimal preciseActualTimeValue = new BigDecimal(actualTime.floatValue() + "");
				
				timeHM.put("value", preciseActualTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(actualTime.doubleValue(), scale);
				}
				timeHM.put("itemLabel", label);
			}
			
			result.add(estHM);
			result.add(resHM);
			result.add(timeHM);
		}
		
		return result;
	}

	@Override
	public List makeTopicResourceChartDataList(ProjectResourceUsageReport rmMultiReprot, boolean isCost, CtuResourceBundle rb) {
		// Same three-entry layout as the project version, but for work package reports. Values are
		// widened from float directly, without the string step.
		List result = new LinkedList();
		
		int scale = 1;
		
		Map workPackageReportsMap = rmMultiReprot.getWorkPackageReportsMap();
		for (Iterator itr = workPackageReportsMap.values().iterator(); itr.hasNext(); ) {
			ProjectResourceUsageReport.PtrWorkPackageReport workPackageReport = (ProjectResourceUsageReport.PtrWorkPackageReport)itr.next();
			Float estTime = workPackageReport.getProjTotalEstTime();
			Float estMoney = workPackageReport.getProjTotalEstMoney();
			Float resTime = workPackageReport.getProjTotalResTime();
			Float resMoney = workPackageReport.getProjTotalResMoney();
			Float actualTime = workPackageReport.getProjTotalActualTime();
			Float actualMoney = workPackageReport.getProjTotalActualMoney();
			
			HashMap estHM = new HashMap();
			estHM.put("category", workPackageReport.getProjName());
			estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
			if (isCost) {
				estHM.put("value", estMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(estMoney.floatValue(), scale);
				}
				estHM.put("itemLabel", label);
			} else {
				estHM.put("value", estTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(estTime.doubleValue(), scale);
				}
				estHM.put("itemLabel", label);
			}
			
			HashMap resHM = new HashMap();
			resHM.put("category", workPackageReport.getProjName());
			resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
			if (isCost) {
				resHM.put("value", resMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(resMoney.floatValue(), scale);
				}
				resHM.put("itemLabel", label);
			} else {
				resHM.put("value", resTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(resTime.doubleValue(), scale);
				}
				resHM.put("itemLabel", label);
			}
			
			HashMap timeHM = new HashMap();
			timeHM.put("category", workPackageReport.getProjName());
			timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			if (isCost) {
				timeHM.put("value", actualMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(actualMoney.floatValue(), scale);
				}
				timeHM.put("itemLabel", label);
			} else {
				timeHM.put("value", actualTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(actualTime.doubleValue(), scale);
				}
				timeHM.put("itemLabel", label);
			}
			
			result.add(estHM);
			result.add(resHM);
			result.add(timeHM);
		}
		
		return result;
	}
	
	@Override
	public ResourceChart getProjectTimeReportResourceBarChart(CtuResourceBundle rb, List<Map<String, Comparable<?>>> chartDataList, boolean isCost, String unit) {
		// The title stays empty. The value axis reads "<person-cost or person-join label>(<unit>)"
		// and the category axis names human resources.
		StringBuilder chartTitle = new StringBuilder();
		
		String categoryAxisLabel = rb.getString("wm.label.resource_chart_human_resource");
		String label = isCost ? rb.getString("wm.label.multi_proj_report_person_cost") : rb.getString("wm.label.multi_proj_report_person_join");
		String seriesAxisLabel = String.format("%s(%s)", label, unit);
		
		ResourceChart resourceChart = new ResourceChart(chartTitle.toString(), categoryAxisLabel, seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);

		return resourceChart;
	}
	
	@Override
	public ResourceChart getProjectResourceBarChart(CtuResourceBundle rb, List chartDataList, int bDate, int eDate, boolean isCost, String unit, String reportName, boolean isThreeTier, boolean isProject) {
		StringBuilder chartTitle = new StringBuilder();
		
		// The category axis names projects, or topics or tasks for non-project charts depending on
		// isThreeTier. The title builder is never filled, so the chart has no title text.
		String categoryAxisLabel = rb.getString("wm.label.project");
		if (!isProject) {
			if (isThreeTier)
				categoryAxisLabel = rb.getString("wm.label.gantt_topics");
			else
				categoryAxisLabel = rb.getString("wm.label.gantt_tasks");
		}
		String seriesAxisLabel = null;
		if (isCost) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_cost") + "(" + unit + ")";
		} else {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "(" + unit + ")";
		}
		
		if (!reportName.equals("")) {
		}
		
		ResourceChart resourceChart = new ResourceChart(chartTitle.toString(), categoryAxisLabel, seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);

		return resourceChart;
	}
	
	@Override
	public ResourceChart getHrBarChart(Company company, CtuResourceBundle rb, String title, List chartDataList, int bDate, int eDate, int time_unit, int cost_unit, HashMap legendLabelDatas) {
		StringBuilder chartTitle = new StringBuilder();
		
		String categoryAxisLabel = null;
		
		String seriesAxisLabel = null;
		
		// The caller's title comes first. The date range line is appended below it before the
		// chart is created.
		chartTitle.append(title);
		
		/* 组织分类轴标题信息 */
		if (time_unit == 0) {
			// time_unit 0-3 selects day, week, month or season for the category axis label. Other
			// values leave the label null.
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_day") + ")";
		} else if (time_unit == 1) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_week") + ")";
		} else if (time_unit == 2) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_month") + ")";
		} else if (time_unit == 3) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_season") + ")";
		}
		
		/* 组织值标题信息 */
		if (cost_unit == 0) {
			// cost_unit 0-2 selects hour, day or month for the value axis. The "\n" puts the unit
			// on its own line.
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_hour") + ")";
		} else if (cost_unit == 1) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_day") + ")";
		} else if (cost_unit == 2) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_month") + ")";
		}
		
		// bDate and eDate are yyyymmdd integers, shown through CtuDate.toString in the second
		// title line.
		CtuDate beginDate = new CtuDate(bDate);
		CtuDate endDate = new CtuDate(eDate);
		if ( beginDate != null && endDate != null ) {
			chartTitle.append("\n");
			chartTitle.append("<" + rb.getString("wm.label.multi_proj_report_date_range") 
					+ ":" + beginDate.toString() + " ~ " + endDate.toString() + ">");
		}
		
		ResourceChart resourceChart = new ResourceChart(
				chartTitle.toString(), 
				categoryAxisLabel, 
				seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);
		
		// Legend labels are only built when the caller collected totals with setLegendLabelData
		// during the data-list step. Each series is looked up by its "rt_"/"ot_" key.
		if ( legendLabelDatas != null ) {
			HashMap legendItemLabels = new HashMap();
			
			// Divisor and scale follow cost_unit, so legend totals use the same unit as the bars.
			int divisor = getDivisorByCostUnit(company, cost_unit);
			int scale = getScaleByCostUnit(company, cost_unit);
			
			List series = resourceChart.getSeries();
			if ( series != null ) {
				for ( int i=0; i<series.size(); i++ ) {
					String seriesName = (String)series.get(i);
					String rtSeriesField = getRtSeriesFieldKey(seriesName);
					String otSeriesField = getOtSeriesFieldKey(seriesName);
					
					Number rtNum = (Number)legendLabelDatas.get(rtSeriesField);
					Number otNum = (Number)legendLabelDatas.get(otSeriesField);
					// Totals are rounded to whole hours before division. For example, 43.6 regular
					// hours become 44, which gives 5.5 at a divisor of 8.
					Integer tmpTotalRt = rtNum == null ? null : Integer.valueOf(Math.round(rtNum.floatValue()));
					Integer tmpTotalOt = otNum == null ? null : Integer.valueOf(Math.round(otNum.floatValue()));
					
					// makeLegendLabel returns text whenever the divisor is non-zero, zero totals
					// included. An empty label only occurs when the divisor is 0.
					String label = makeLegendLabel(tmpTotalRt, tmpTotalOt, divisor, scale);
					String legendLabel = "";
					if ( label.length() > 0 ) {
						legendLabel = "  " + rb.getString("wm.label.rm_chart_legend_sum") + label; 
					}
					legendItemLabels.put(
							seriesName, 
							legendLabel);
				}
			}
			
			resourceChart.setLegendItemLabels(legendItemLabels);
		}

		return resourceChart;
	}
	
	@Override
	public List makeCompareResourceChartDataList(
			Company company,
			CtuResourceBundle rb, 
			List RUs,
			List TRs,
			int time_unit, 
			int cost_unit,
			List dateRange,
			HashMap legendLabelDatas) {
		List result = new LinkedList();
		
		// A null list on either side gives an empty result without touching legendLabelDatas.
		if ( TRs==null || RUs==null ) {
			return result;
		}
		
		/* 设定分类轴上的时间数据 */
		List category = new LinkedList();
		// Categories come from dateRange alone, so periods without data still appear, with value
		// 0.
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		
		/* 以RU为基础组织值轴信息 */
		for (int i=0; i<RUs.size(); i++) {
			ResourceUsage ru = (ResourceUsage)RUs.get(i);

			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			
			// Legend totals are keyed by the localized series name. The chart values are keyed by
			// the fixed series keys "RU" and "TR", which makeCompareChartDataList expects.
			String seriesName = rb.getString("wm.label.multi_proj_report_book");
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);

			// Booking rows are bucketed by their booked_on date.
			makeChartTempDataSet("RU", 
					booked_on, rt, ot, time_unit, 
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		/* 以TR为基础组织值轴信息 */
		for (int i=0; i<TRs.size(); i++) {
			TimeReport tr = (TimeReport)TRs.get(i);
			
			// Time report rows are bucketed by report day into the same three accumulator maps,
			// under "TR".
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();
			
			String seriesName = rb.getString("wm.label.multi_proj_report_actual");
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			makeChartTempDataSet("TR", 
					booked_on, rt, ot, time_unit,
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		makeCompareChartDataList(company, rb, category, tmpValue, tmpRtValue, tmpOtValue, cost_unit, result);
		
		return result;
	}
	
	private void setLegendLabelData(String seriesName, float rt, float ot, HashMap legendLabelDatas) {
		String rtSeriesField = getRtSeriesFieldKey(seriesName);
		String otSeriesField = getOtSeriesFieldKey(seriesName);
		
		// Stored totals must be Floats, because the previous values are cast to Float before
		// adding. A null seriesName still works and is stored under "rt_null"/"ot_null".
		Float tmpTotalRt = (Float)legendLabelDatas.get(rtSeriesField);
		Float tmpTotalOt = (Float)legendLabelDatas.get(otSeriesField);
		
		if ( tmpTotalRt == null ) {
			tmpTotalRt = 0F;
		} 
		if ( tmpTotalOt == null ) {
			tmpTotalOt = 0F;
		}
        
	    // The running regular and overtime totals are written back under the series-prefixed keys.
	    legendLabelDatas.put(rtSeriesField, tmpTotalRt + rt);
	    legendLabelDatas.put(otSeriesField, tmpTotalOt + ot);
	}

	@Override
	public List makeResourceChartDataList(
			Company company,
			List userKeyList,
			HashMap resKeyToUserKeyMap,
			HashMap userKeyToUserNameMap,
			List RUs,
			int time_unit, 
			int cost_unit,
			List dateRange,
			HashMap legendLabelDatas) {
		List result = new LinkedList();
		
		// Maps are keyed by strings. The resource key is looked up as "" + resKey, and the series
		// key is the user key string, which must match the entries of userKeyList.
		if ( resKeyToUserKeyMap==null || RUs==null ) {
			return result;
		}
		
		/* 设定分类轴上的时间数据 */
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		
		/* 以RU为基础组织值轴信息 */
		for (int i=0; i<RUs.size(); i++) {
			ResourceUsage ru = (ResourceUsage)RUs.get(i);

			int resKey = ru.getResObjKey();
			// A resource missing from the map gives a null user key. Its hours are bucketed under
			// "null" and never drawn, because keyList holds no such key, but they still count
			// toward the legend of a null series name.
			String userKey = (String)resKeyToUserKeyMap.get("" + resKey);
			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			
			String seriesName = (String)userKeyToUserNameMap.get(userKey);
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			makeChartTempDataSet("" + userKey, 
					booked_on, rt, ot, time_unit,
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		// One entry is emitted for every category and listed user, with 0 where no hours were
		// booked.
		makeChartDataList(company, category, userKeyList, tmpValue, userKeyToUserNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		
		return result;
	}
	
	private String getRtSeriesFieldKey(String seriesName) {
		return "rt_" + seriesName;
	}
	
	private String getOtSeriesFieldKey(String seriesName) {
		return "ot_" + seriesName;
	}

	@Override
	public int getDivisorByCostUnit(Company company, int cost_unit){
		// Cost unit 0 keeps hours (divisor 1), 1 divides by the company hours per day, and 2
		// divides by hours per day times a fixed 22 days. At 8 hours per day, unit 2 divides by
		// 176.
		int divisor = 1;
		if(cost_unit == 1) divisor = company.getWorkhoursPerDay();
		else if(cost_unit == 2) divisor = company.getWorkhoursPerDay() * 22;
		return divisor;
	}
	
	@Override
	public int getScaleByCostUnit(Company company, int cost_unit){
		// Hour labels are shown without decimals; day and month labels with one decimal.
		int scale = 1;
		if(cost_unit == 0) scale = 0;
		return scale;
	}
	
	@Override
	public List makeOBSResourceChartDataList(Company company, OBSRoot orgTree, List orgKeyList, HashMap resKeyToUserKeyMap, HashMap userKeyToOrgKeyMap, HashMap userKeyToUserBrief, List RUs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		// A null resource map or usage list gives an empty result.
		if(resKeyToUserKeyMap == null || RUs == null) return result;
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		// Org names for the series come from the tree, limited to the orgs in orgKeyList.
		Map orgKeyToOrgNameMap = this.resourceIF.makeOrgKeyToOrg(orgTree, orgKeyList);
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<RUs.size();i++){
			ResourceUsage ru = (ResourceUsage) RUs.get(i);
			
			int resKey = ru.getResObjKey();
			String userKey = (String)resKeyToUserKeyMap.get(resKey + "");
			String orgKey = (String)userKeyToOrgKeyMap.get(userKey);
			
			UserBrief ub = (UserBrief)userKeyToUserBrief.get(userKey);
			// Rows of unknown or archived users are dropped before they reach the legend or the
			// chart totals.
			if(ub == null || ub.isArchived()) continue;
			
			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			// The legend is credited only to the user's own org name. The chart totals below are
			// added to every node of that org's tree node chain.
			String seriesName = (String)orgKeyToOrgNameMap.get(orgKey);
			
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			if(orgKey != null){
				// Each node in the chain gets the same hours, so an org's bar includes hours
				// booked by users of other orgs on its chain. Only orgs in orgKeyList are drawn.
				List parentOrgs = orgTree.getTreeNodeChain(Integer.parseInt(orgKey));
				for(Iterator itt = parentOrgs.iterator();itt.hasNext();){
					TreeNode pTn = (TreeNode)itt.next();
					makeChartTempDataSet(String.valueOf(pTn.getNodeKey()), booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
				}
			}
		}
		makeChartDataList(company, category, orgKeyList, tmpValue, orgKeyToOrgNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	@Override
	public List makeTimeReportsChartDataList(Company company, List userKeyList, HashMap userKeyToUserNameMap, List TRs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		// Time reports carry the user key directly, so no resource mapping is needed. Archived
		// users are not filtered in this per-user variant.
		if(TRs == null) return result;
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<TRs.size();i++){
			TimeReport tr = (TimeReport)TRs.get(i);
			int userKey = tr.getUserKey();
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();

			// The series name is looked up by the user key string. Missing names become a null
			// series in the legend.
			String seriesName = (String)userKeyToUserNameMap.get(userKey + "");
			
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			makeChartTempDataSet(userKey + "", booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
		}
		
		makeChartDataList(company, category, userKeyList, tmpValue, userKeyToUserNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	@Override
	public List makeOBSTimeReportsChartDataList(Company company, OBSRoot orgTree, List orgKeyList, HashMap userKeyToOrgKeyMap, HashMap userKeyToUserBrief, List TRs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		if(TRs == null) return result;
		Map orgKeyToOrgNameMap = this.resourceIF.makeOrgKeyToOrg(orgTree, orgKeyList);
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<TRs.size();i++){
			TimeReport tr = (TimeReport)TRs.get(i);
			int userKey = tr.getUserKey();
			// Users are mapped to orgs through userKeyToOrgKeyMap. Unknown or archived users are
			// skipped before any total is added.
			String orgKey = (String)userKeyToOrgKeyMap.get(userKey + "");
			
			UserBrief ub = (UserBrief)userKeyToUserBrief.get(userKey + "");
			if(ub == null || ub.isArchived()) continue;
			
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();

			String seriesName = (String)orgKeyToOrgNameMap.get(orgKey);
			
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			if(orgKey != null){
				List parentOrgs = orgTree.getTreeNodeChain(Integer.parseInt(orgKey));
				for(Iterator itt = parentOrgs.iterator();itt.hasNext();){
					TreeNode pTn = (TreeNode)itt.next();
					makeChartTempDataSet(String.valueOf(pTn.getNodeKey()), booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
				}
			}
		}
		
		makeChartDataList(company, category, orgKeyList, tmpValue, orgKeyToOrgNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	private void makeChartTempDataSet(String seriesKey, int booked_on, float rt, float ot, int time_unit, Map tmpValue, Map tmpRtValue, Map tmpOtValue){
		// Adds one row's hours to three accumulators keyed "<category>_<series>": total, regular
		// and overtime. For a week bucket and series "7", regular 6 and overtime 2 add 8 to the
		// total entry.
		float totalHours = rt + ot;
		CtuDate bookDate = null;
		
		// A fresh CtuDate is built for each row, because the week category code moves the date it
		// receives.
		bookDate = new CtuDate(booked_on);
		String categoryKey = "";
		categoryKey = getCategoryKeyByTimeUnit(bookDate, time_unit);
		String fieldKey = categoryKey + "_" + seriesKey;
		// Sums are carried as float and stored as Double, so stored totals have float precision.
		Double tmpTotal = (Double)tmpValue.get(fieldKey);
		if(tmpTotal != null) totalHours = tmpTotal.floatValue() + totalHours;
		tmpValue.put(fieldKey, Double.valueOf(totalHours));
		
		Double tmpRtTotal = (Double)tmpRtValue.get(fieldKey);
		if(tmpRtTotal != null) rt = tmpRtTotal.floatValue() + rt;
		tmpRtValue.put(fieldKey, Double.valueOf(rt));
		
		Double tmpOtTotal = (Double)tmpOtValue.get(fieldKey);
		if(tmpOtTotal != null) ot = tmpOtTotal.floatValue() + ot;
		tmpOtValue.put(fieldKey, Double.valueOf(ot));
	}
	
	private void makeChartDataList(Company company, List category, List keyList, Map tmpValue, Map keyToNameMap, Map tmpRtValue, Map tmpOtValue, int cost_unit, List result){
		// One map per category and key pair is emitted, category-major, even where no data exist,
		// so every series has a value for every category.
		if(keyList == null || result == null) return;
		int divisor = getDivisorByCostUnit(company, cost_unit);
		int scale = getScaleByCostUnit(company, cost_unit);
		
		for(int i=0;i<category.size();i++)
		{
			String categoryKey = (String)category.get(i);
			for(int j=0;j<keyList.size();j++)
			{
				String seriesKey = (String)keyList.get(j);
				String seriesName = (String)keyToNameMap.get(seriesKey);
				
				String fieldKey = categoryKey + "_" + seriesKey;
				
				HashMap hm = new HashMap();
				
				hm.put("category", categoryKey);
				hm.put("series", seriesName);
				Double value = (Double)tmpValue.get(fieldKey);
				if(value != null)
				{
					double v = value.doubleValue();
					// The total is divided by the cost-unit divisor and rounded half-up to one
					// decimal (rounding mode 4 is HALF_UP). At 8 hours per day, 13 hours gives
					// 1.625, stored as 1.6.
					v = v / divisor;
					BigDecimal bd = new BigDecimal(v);
					BigDecimal bd1 = bd.setScale(1, 4);
					v = bd1.doubleValue();
					hm.put("value", Double.valueOf(v));
				}
				else
				{
					hm.put("value", Double.valueOf(0));
				}
				
				Double rt = (Double)tmpRtValue.get(fieldKey);
				Double ot = (Double)tmpOtValue.get(fieldKey);
				
				// The label shows regular time with overtime in parentheses, in the same unit as
				// the value.
				String label = makeItemLabel(rt, ot, divisor, scale);
				
				hm.put("itemLabel", label);
				
				result.add(hm);
			}
		}
	}
	
	private String makeItemLabel(Double rt, Double ot, int divisor, int scale){
		String label = "";
		// Missing or zero parts are left out of item labels, so an entry with regular time only
		// shows no parentheses.
		if(rt != null && divisor != 0){
			double d_rt = rt.doubleValue()/divisor;
			if(d_rt > 0){
				label += CtuUtil.formatFloatPoint(d_rt, scale);
			}
		}
		if(ot != null && divisor != 0){
			double d_ot = ot.doubleValue()/divisor;
			if(d_ot > 0){
				label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
			}
		}
		return label;
	}
	
	private String makeLegendLabel(Integer rt, Integer ot, int divisor, int scale){
		String label = "";
		// Unlike item labels, legend parts treat null as 0 and still print zeros. Both the regular
		// and the overtime part appear whenever the divisor is non-zero.
		if(divisor != 0){
			if(rt == null) rt = Integer.valueOf(0);
			double d_rt = rt.intValue()*1.0/divisor;
			if(d_rt >= 0){
				label += CtuUtil.formatFloatPoint(d_rt, scale);
			}
		}
		if(divisor != 0){
			if(ot == null) ot = Integer.valueOf(0);
			double d_ot = ot.intValue()*1.0/divisor;
			if(d_ot >= 0){
				label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
			}
		}
		return label;
	}
	
	private void makeCompareChartDataList(Company company, CtuResourceBundle rb, List category, HashMap tmpValue, HashMap tmpRtValue, HashMap tmpOtValue, int cost_unit, List result) {
		// Emits a booking entry ("RU") then an actual entry ("TR") for each category. The raw hour
		// totals are kept in the map under "rt" and "ot" next to the converted value.
		if(result == null) return;
		for(int i =0;i<category.size();i++)
		{
			String categoryKey = (String)category.get(i);
			for(int j=0;j<2;j++)
			{
				String seriesKey = "RU";
				String seriesName = rb.getString("wm.label.multi_proj_report_book");
				if(j == 1){
					seriesKey = "TR";
					seriesName = rb.getString("wm.label.multi_proj_report_actual");
				}
				String fieldKey = categoryKey + "_" + seriesKey;
				
				HashMap hm = new HashMap();
				
				hm.put("category", categoryKey);
				hm.put("series", seriesName);
				Double value = (Double)tmpValue.get(fieldKey);
				if(value != null)
				{
					double v = value.doubleValue();
					// Same conversion as getDivisorByCostUnit, written inline: hours per day for
					// unit 1, and hours per day times 22 for unit 2.
					if(cost_unit == 1){
						v = value.doubleValue()/company.getWorkhoursPerDay();
					}
					else if(cost_unit == 2){
						v = value.doubleValue()/(company.getWorkhoursPerDay() * 22);
					}
					BigDecimal bd = new BigDecimal(v);
					BigDecimal bd1 = bd.setScale(1, 4);
					v = bd1.doubleValue();
					hm.put("value", Double.valueOf(v));
				}
				else
				{
					hm.put("value", Double.valueOf(0));
				}
				
				String label = "";
				Double rt = (Double)tmpRtValue.get(fieldKey);
				// Labels use whole hours without decimals for cost unit 0, and one decimal
				// otherwise.
				int dividor = 1;
				int scale = 1;
				if(cost_unit == 1){
					dividor = company.getWorkhoursPerDay();
				}
				else if(cost_unit == 2){
					dividor = company.getWorkhoursPerDay()*22;
				}
				else{
					scale = 0;
				}
				if(rt != null){
					double d_rt = rt.doubleValue();
					d_rt = rt.doubleValue()/dividor;
					if(d_rt > 0){
						label += CtuUtil.formatFloatPoint(d_rt, scale);
					}
					hm.put("rt", rt);
				}
				Double ot = (Double)tmpOtValue.get(fieldKey);
				if(ot != null){
					double d_ot = ot.doubleValue();
					d_ot = ot.doubleValue()/dividor;
					if(d_ot > 0){
						label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
					}
					hm.put("ot", ot);
				}
				
				hm.put("itemLabel", label);
				
				result.add(hm);
			}
		}
	}
	
	private void makeCategoryByTimeUnit(List category, List dateRange, int time_unit){
		// Categories keep the order of their first appearance in dateRange, and duplicates from
		// several days in the same period are removed.
		if(category == null) return;
		if(time_unit == 0){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByDay(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 1){
			// For weekly categories getCategoryKeyByWeek changes each CtuDate in dateRange in
			// place, so the caller's list holds moved dates after this call.
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByWeek(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 2){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByMonth(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 3){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyBySeason(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
	}
	
	private String getCategoryKeyByTimeUnit(CtuDate bookDate, int time_unit){
		// Builds the category key for one date. An unknown time unit or a null date gives the
		// empty key.
		String categoryKey = "";
		if(bookDate == null) return categoryKey;
		if(time_unit == 0){
			categoryKey = getCategoryKeyByDay(bookDate);
		}
		else if(time_unit == 1){
			categoryKey = getCategoryKeyByWeek(bookDate);
		}
		else if(time_unit == 2){
			categoryKey = getCategoryKeyByMonth(bookDate);
		}
		else if(time_unit == 3){
			categoryKey = getCategoryKeyBySeason(bookDate);
		}
		return categoryKey;
	}
	
	private String getCategoryKeyByDay(CtuDate bookDate){
		String categoryKey = "";
		// Day keys are the plain yyyymmdd number as text.
		categoryKey = "" + bookDate.getYYYYMMDD();
		return categoryKey;
	}
	
	private String getCategoryKeyByWeek(CtuDate bookDate){
		String categoryKey = "";
		// The passed date is moved to the first and then the last day of its week. Both toString
		// results are joined with " ~ ", and the date object is left changed.
		bookDate.setToFirstDayOfWeek();
		String begin = "" + bookDate.toString();
		bookDate.setToLastDayOfWeek();
		String end = "" + bookDate.toString();
		
		categoryKey = begin + " ~ " + end;
		return categoryKey;
	}
	
	private String getCategoryKeyByMonth(CtuDate bookDate){
		String categoryKey = "";
		// Months are zero-padded to two digits, so month 3 gives the year followed by "03" and
		// keys sort by text.
		if(bookDate.getMonth() < 10){
			categoryKey = bookDate.getYear() + "0" + bookDate.getMonth();
		}
		else{
			categoryKey = "" + bookDate.getYear() + bookDate.getMonth();
		}
		return categoryKey;
	}
	
	private String getCategoryKeyBySeason(CtuDate bookDate){
		String categoryKey = "";
		int theMonth = bookDate.getMonth();
		// Months 1-3 map to Q1 and so on up to Q4. A month outside 1-12 gives the empty key.
		if(theMonth >= 1 && theMonth <= 3){
			categoryKey = bookDate.getYear() + "Q1";
		}
		else if(theMonth >= 4 && theMonth <= 6){
			categoryKey = bookDate.getYear() + "Q2";
		}
		else if(theMonth >= 7 && theMonth <= 9){
			categoryKey = bookDate.getYear() + "Q3";
		}
		else if(theMonth >= 10 && theMonth <= 12){
			categoryKey = bookDate.getYear() + "Q4";
		}
		return categoryKey;
	}
	
	@Override
	public Alarm computeAlarm(Company company, ResourceReport report) throws ServerException{
		// The report's stored email time, repeat type and modifier are turned into the next alarm.
		// Job type 2 is the same type setupAutoEmail schedules.
		AutoEmailInfo emailInfo = new AutoEmailInfo(report.getEmailTime(), report.getRepeatType(), report.getRepeatModifier());
		return emailInfo.computeAlarm(company, 2, report.getReportKey());
	}

	@Override
	public List<TimeReport> getTimeReportsByProjKeys(int companyKey,
			List<String> projKeys, FormSetting fs, CtuDate reportBeginDate,
			CtuDate reportEndDate) throws ServerException {

		// Time reports are found through time codes. Each project with a non-zero project key maps
		// to one time code key; if a project has several codes, the last one read wins.
		List timeCodes = this.resourceIF.getAllTimeCodes(companyKey);
		String rangeType = fs.getValue("range_type");
		HashMap projKeyToTimeCodeKey = new HashMap();

		for (Iterator it = timeCodes.iterator(); it.hasNext();) {
			TimeCode timeCode = (TimeCode) it.next();
			int projObjKey = timeCode.getProjObjKey();
			int timecodeKey = timeCode.getTimecodeKey();
			if (projObjKey != 0) {
				projKeyToTimeCodeKey.put(Integer.toString(projObjKey),
						Integer.toString(timecodeKey));
			}
		}

		CtuDate beginDate = new CtuDate();
		CtuDate endDate = new CtuDate();
		try {

			// Here the range is always computed. The report dates are copied out except for "all",
			// which leaves them to be filled from the data.
			setBeginAndEndDateFromDateRangeType(fs, beginDate, endDate);

			if (!rangeType.equals("all")) {
				reportBeginDate.setDate(beginDate.getYYYYMMDD());
				reportEndDate.setDate(endDate.getYYYYMMDD());
			}

		} catch (ParseException e) {
			this.log.warn("~accident~ parse date failed! :", e);
		}

		StringBuilder timeCodeKeys = new StringBuilder();

		// Projects without a time code are logged and skipped. If none of the requested projects
		// has one, an empty list is returned without a query.
		Iterator it = projKeys.iterator();
		while (it.hasNext()) {
			String projKey = (String) it.next();
			if (!projKeyToTimeCodeKey.containsKey(projKey)) {
				log.warn("timeCodeKey of project not exist , projKey:" + projKey);
				continue;
			}
			String timeCodeKey = (String) projKeyToTimeCodeKey.get(projKey);
			if (timeCodeKeys.length() > 0) {
				timeCodeKeys.append(",");
			}
			timeCodeKeys.append(timeCodeKey);
		}

		if (timeCodeKeys.length() == 0) {
			return new LinkedList<TimeReport>();
		}
		// Both bounds are inclusive and compared as yyyymmdd integers. A project list with no
		// mapped time code returns an empty list above.
		List match = findTimeReports(
				companyKey,
				new Literal("AND s.timecode_key IN ("
						+ timeCodeKeys.toString() + ")"
						+ " AND s.report_day>=" + beginDate.getYYYYMMDD()
						+ " AND s.report_day<=" + endDate.getYYYYMMDD()));

		return match;
	}

	@Override
	public void formatReportDateRange(FormSetting fs,
			List<ResourceUsage> allEstResUsageList,
			List<ResourceUsage> allResResUsageList,
			List<TimeReport> allTimeReportList, CtuDate reportBeginDate,
			CtuDate reportEndDate) {
		// Finds the earliest and latest date among the row kinds named in display_item: estimate
		// usages, booking usages and actual reports.
		int minDate = 0;
		int maxDate = 0;

		String rangeType = fs.getValue("range_type");

		if (fs.getValue("display_item").indexOf("estimate") != -1) {
			for (ResourceUsage resourceUsage : allEstResUsageList) {
				// A date replaces minDate only when it is smaller and positive. The very first row
				// is taken even if its date is 0.
				if (minDate == 0
						|| (minDate > resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					minDate = resourceUsage.getBookedOn();
				}
				if (maxDate == 0
						|| (maxDate < resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					maxDate = resourceUsage.getBookedOn();
				}
			}
		}

		if (fs.getValue("display_item").indexOf("reserve") != -1) {
			for (ResourceUsage resourceUsage : allResResUsageList) {
				if (minDate == 0
						|| (minDate > resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					minDate = resourceUsage.getBookedOn();
				}
				if (maxDate == 0
						|| (maxDate < resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					maxDate = resourceUsage.getBookedOn();
				}
			}
		}

		if (fs.getValue("display_item").indexOf("actual") != -1) {
			for (TimeReport timeReport : allTimeReportList) {
				if (minDate == 0
						|| (minDate > timeReport.getReportDay() && timeReport
								.getReportDay() > 0)) {
					minDate = timeReport.getReportDay();
				}
				if (maxDate == 0
						|| (maxDate < timeReport.getReportDay() && timeReport
								.getReportDay() > 0)) {
					maxDate = timeReport.getReportDay();
				}
			}
		}

		// Only the "all" range overwrites the report dates. With no matching rows both become 0.
		if (rangeType.equals("all")) {
			reportBeginDate.setDate(minDate);
			reportEndDate.setDate(maxDate);
		}

	}

	/************************************************************************************************************************
	 * Get the resource utilization data that meets the conditions
	 * (filter the data according to the specified work task resources and summary topics)
	 *
	 * @param company
	 * @param usageList
	 * @param userKeys
	 * @param topicKeys
	 * @param project
	 * @param resourceKeyToResourceMap
	 * @throws ServerException
	 ************************************************************************************************************************/
	private void filterResourceUsageByUserKeysAndTopicKeys(Company company,
			List usageList, List userKeys, List topicKeys, Project project,
			HashMap resourceKeyToResourceMap) throws ServerException {

		// Filters usageList in place through its iterator, so the list must support remove. It
		// also fills resourceKeyToResourceMap for the later table steps.
		TreeRoot treeRoot = project.getTreeRoot();
		// No selected topic means every topic node of the project counts as selected.
		boolean selectZeroTopic = topicKeys.size() == 0; // is select 0 topic

		Iterator it = null;
		Iterator ite = null;

		// The allowed resources are the human resources of the chosen users, including archived
		// ones, since the flag passed is false.
		List userResourceList = this.resourceIF.getHumanResourcesByUserKeys(
				company.getCompanyKey(), userKeys, false);

		List resKeyList = new LinkedList();
		List unArchivedTaskKeyList = new LinkedList();

		for (it = userResourceList.iterator(); it.hasNext();) {
			Resource resource = (Resource) it.next();
			resKeyList.add("" + resource.getResObjKey());
			resourceKeyToResourceMap.put("" + resource.getResObjKey(), resource);
		}

		HashMap taskKeyToTopicKeyMap = new HashMap();
		List containsTkeyList = new LinkedList();

		// Topic and task keys are compared as strings throughout this method.
		if (selectZeroTopic) {
			List allTopicList = treeRoot.getAllNodesInOrder();
			for (ite = allTopicList.iterator(); ite.hasNext();) {
				TreeNode subNode = (TreeNode) ite.next();
				TopicBase subTopic = (TopicBase) subNode.getValue();
				containsTkeyList.add("" + subTopic.getTopicObjKey());
			}

		} else {
			// Each selected topic adds itself and all of its descendants to the allowed topic
			// keys.
			for (it = topicKeys.iterator(); it.hasNext();) {
				int topicKey = (Integer.parseInt((String) it.next()));
				TreeNode treeNode = treeRoot.getTreeNode(topicKey);

				List allSubTopicList = new LinkedList();
				allSubTopicList.add(treeNode);
				treeRoot.getAllChildren(allSubTopicList, treeNode);
				for (ite = allSubTopicList.iterator(); ite.hasNext();) {
					TreeNode subNode = (TreeNode) ite.next();
					TopicBase subTopic = (TopicBase) subNode.getValue();
					containsTkeyList.add("" + subTopic.getTopicObjKey());
				}
			}
		}

		// load the task entities referenced by the usage list
		Set taskKeyList = new HashSet();
		// Every task referenced by the usages is loaded once, because the Set removes repeated
		// keys.
		for (it = usageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			taskKeyList.add(resUsage.getRootObjKey());
		}

		List allTaskList = this.taskIF.loadTasksByTaskKeys(
				company.getCompanyKey(), taskKeyList);
		for (it = allTaskList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();

			taskKeyToTopicKeyMap.put("" + taskBase.getTaskObjKey(), ""
					+ taskBase.getParentObjKey());

			// Only tasks loaded here and not archived are kept. A usage whose task did not load
			// counts as archived and is removed.
			if (!unArchivedTaskKeyList.contains("" + taskBase.getTaskObjKey())
					&& !taskBase.isArchived()) {
				unArchivedTaskKeyList.add("" + taskBase.getTaskObjKey());
			}
		}

		boolean isToBeRemove = true;
		String parentTopicKeyOfResourceTask = "";

		for (it = usageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			parentTopicKeyOfResourceTask = (String) taskKeyToTopicKeyMap.get(""
					+ resUsage.getRootObjKey());

			// A usage is removed if its resource was not chosen, if its task's parent topic is
			// outside the selection in a three-tier project, or if its task is archived. Two-tier
			// projects skip the topic test.
			isToBeRemove = !resKeyList.contains("" + resUsage.getResObjKey())
					|| (project.getProjBase().isThreeTier() && !containsTkeyList
							.contains(parentTopicKeyOfResourceTask))
					|| !unArchivedTaskKeyList.contains(""
							+ resUsage.getRootObjKey());
			if (isToBeRemove) {

				it.remove();

			}
		}
	}

	/************************************************************************************************************************
	 * Generate user and money data for project resource details
	 *
	 * @param allResResUsageList
	 * @param resourceToMoneyMap
	 * @param dailyDetailMap
	 * @param reportBeginDate
	 * @param reportEndDate
	 * @param mapUsers
	 ************************************************************************************************************************/
	private void parseToProjectTierReport(List allResResUsageList,
			TreeMap resourceToMoneyMap, HashMap dailyDetailMap,
			CtuDate reportBeginDate, CtuDate reportEndDate, HashMap mapUsers) {
		// Folds usages into one row per resource. Rows are keyed in a TreeMap by display name and
		// resource key, so they come out sorted by that text.
		int minDate = 0;
		int maxDate = 0;
		for (Iterator it = allResResUsageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			// The display key defaults to "<resource name>_<resource key>" and is replaced when a
			// User is mapped to the resource.
			String keyStr = resUsage.getResName() + "_"
					+ resUsage.getResObjKey();

			String strResKey = Integer.toString(resUsage.getResObjKey());
			User user = (User) mapUsers.get(strResKey);
			if (user != null) {
				int nUserType = user.getUserType();
				// User types 7 and 8 show only the user name. Other types show "name(userID)_key"
				// through formatedResName.
				if (nUserType == 7 || nUserType == 8) {
					keyStr = user.getUserName() + "_" + resUsage.getResObjKey();
				} else {
					keyStr = formatedResName(user, resUsage.getResObjKey());
				}
			}

			if (minDate == 0
					|| (minDate > resUsage.getBookedOn() && resUsage
							.getBookedOn() > 0)) {
				minDate = resUsage.getBookedOn();
			}
			if (maxDate == 0
					|| (maxDate < resUsage.getBookedOn() && resUsage
							.getBookedOn() > 0)) {
				maxDate = resUsage.getBookedOn();
			}

			// Row lists hold [resource name, skill level name if a skill level is set else
			// category name, regular time, regular cost, overtime, overtime cost]. On repeat the
			// list is cleared and rebuilt with the added totals.
			if (resourceToMoneyMap.containsKey(keyStr)) {
				List saveList = (List) resourceToMoneyMap.get("" + keyStr);
				Float regularTime = (Float) saveList.get(2);
				Float regularMoney = (Float) saveList.get(3);
				Float overTime = (Float) saveList.get(4);
				Float overMoney = (Float) saveList.get(5);

				saveList.clear();
				saveList.add(resUsage.getResName());
				saveList.add(resUsage.getSlObjKey() > 0 ? resUsage.getSlName()
						: resUsage.getRcName());
				saveList.add(Float.valueOf(regularTime.floatValue()
						+ resUsage.getRt()));
				saveList.add(Float.valueOf(regularMoney.floatValue()
						+ resUsage.getRtCost()));
				saveList.add(Float.valueOf(overTime.floatValue()
						+ resUsage.getOt()));
				saveList.add(Float.valueOf(overMoney.floatValue()
						+ resUsage.getOtCost()));
				// The daily map of a key already in resourceToMoneyMap is always present, because
				// both are created together in the else branch.
				HashMap dailyMap = (HashMap) dailyDetailMap.get(keyStr);

				// Daily entries are keyed "<yyyymmdd>_r" for regular and "_o" for overtime, and
				// both are always written as a pair.
				if (dailyMap.containsKey(resUsage.getBookedOn() + "_r")) {
					Float dayRegularTime = (Float) dailyMap.get(resUsage
							.getBookedOn() + "_r");
					Float dayOverTime = (Float) dailyMap.get(resUsage
							.getBookedOn() + "_o");
					dailyMap.put(resUsage.getBookedOn() + "_r", dayRegularTime
							+ resUsage.getRt());
					dailyMap.put(resUsage.getBookedOn() + "_o", dayOverTime
							+ resUsage.getOt());
				} else {
					dailyMap.put(resUsage.getBookedOn() + "_r",
							resUsage.getRt());
					dailyMap.put(resUsage.getBookedOn() + "_o",
							resUsage.getOt());
				}
				resourceToMoneyMap.put(keyStr, saveList);
				dailyDetailMap.put(keyStr, dailyMap);
			} else {
				List saveList = new LinkedList();
				saveList.add(resUsage.getResName());
				saveList.add(resUsage.getSlObjKey() > 0 ? resUsage.getSlName()
						: resUsage.getRcName());
				saveList.add(Float.valueOf(resUsage.getRt()));
				saveList.add(Float.valueOf(resUsage.getRtCost()));
				saveList.add(Float.valueOf(resUsage.getOt()));
				saveList.add(Float.valueOf(resUsage.getOtCost()));

				HashMap dailyMap = new HashMap();
				dailyMap.put(resUsage.getBookedOn() + "_r", resUsage.getRt());
				dailyMap.put(resUsage.getBookedOn() + "_o", resUsage.getOt());
				resourceToMoneyMap.put(keyStr, saveList);
				dailyDetailMap.put(keyStr, dailyMap);
			}
		}

		// Open-ended or unset report dates (0 or the 19000101/30000101 bounds) are replaced by the
		// first and last booking dates found.
		if (reportBeginDate.getYYYYMMDD() == 0
				|| reportBeginDate.getYYYYMMDD() == 19000101) {
			reportBeginDate.setDate(minDate);
		}
		if (reportEndDate.getYYYYMMDD() == 0
				|| reportEndDate.getYYYYMMDD() == 30000101) {
			reportEndDate.setDate(maxDate);
		}
	}

	/************************************************************************************************************************
	 * Add money information to resourceKeyToEachTopicMoneyMap
	 *
	 * @param resourceKeyToEachTopicMoneyMap:  resource->summary topic-> topic panel
	 * @param anyObjDailyDetailMap: Design to detail daily data at multiple levels and correspond to resourceKeyToEachTopicMoneyMap
	 * @param targetResourceKey:The key of the resource to be processed
	 * @param targetTopicKey: Processed summary topic bond
	 * @param addSaveList: List of topic data to be added
	 * @param addDailyMap: Topic-level daily data to be added
	 ************************************************************************************************************************/
	private void addMoneyToResourceKeyToEachTopicMoneyMap(
			HashMap resourceKeyToEachTopicMoneyMap,
			HashMap anyObjDailyDetailMap, String targetResourceKey,
			String targetTopicKey, List addSaveList, HashMap addDailyMap) {

		// Adds a four-Float list [regular time, regular cost, overtime, overtime cost] to a
		// resource's total for one topic, creating the nested maps on first use.
		if (resourceKeyToEachTopicMoneyMap.containsKey(targetResourceKey)) {
			// only if exist
			HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap
					.get(targetResourceKey);

			// An existing list is cleared and refilled with the element-wise sums. The list object
			// stays the same, so other holders of it see the new totals.
			if (topicKeyToMoneyMap.containsKey(targetTopicKey)) {
				// only if exist
				List saveList = (List) topicKeyToMoneyMap.get(targetTopicKey);
				Float originRegularTime = (Float) saveList.get(0);
				Float originRegularMoney = (Float) saveList.get(1);
				Float originOverTime = (Float) saveList.get(2);
				Float originOverMoney = (Float) saveList.get(3);

				Float addRegularTime = (Float) addSaveList.get(0);
				Float addRegularMoney = (Float) addSaveList.get(1);
				Float addOverTime = (Float) addSaveList.get(2);
				Float addOverMoney = (Float) addSaveList.get(3);

				saveList.clear();
				saveList.add(Float.valueOf(originRegularTime.floatValue()
						+ addRegularTime.floatValue()));
				saveList.add(Float.valueOf(originRegularMoney.floatValue()
						+ addRegularMoney.floatValue()));
				saveList.add(Float.valueOf(originOverTime.floatValue()
						+ addOverTime.floatValue()));
				saveList.add(Float.valueOf(originOverMoney.floatValue()
						+ addOverMoney.floatValue()));
			} else {
				// New entries copy addSaveList, so later additions to this topic never change the
				// task or child-topic list they came from.
				List saveList = new LinkedList();
				saveList.addAll(addSaveList);
				topicKeyToMoneyMap.put(targetTopicKey, saveList);
			}

		} else {

			HashMap topicKeyToMoneyMap = new HashMap();
			List saveList = new LinkedList();
			saveList.addAll(addSaveList);
			topicKeyToMoneyMap.put(targetTopicKey, saveList);
			resourceKeyToEachTopicMoneyMap
					.put(targetResourceKey, topicKeyToMoneyMap);
		}
		// daily data
		String dailyKeyStr = targetResourceKey + "_topic_" + targetTopicKey;

		// Topic-level daily totals live in the shared daily map under "<resource>_topic_<topic>",
		// next to the task-level "<resource>_task_<task>" entries.
		if (anyObjDailyDetailMap.containsKey(dailyKeyStr)) {

			HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get(dailyKeyStr);
			Iterator it = addDailyMap.keySet().iterator();
			while (it.hasNext()) {
				String bookOnYyyymmddStr = (String) it.next();
				Float addTime = (Float) addDailyMap.get(bookOnYyyymmddStr);

				// Existing day keys are summed and new ones are copied over, so the topic map ends
				// up as the union of all added days.
				if (dailyMap.containsKey(bookOnYyyymmddStr)) {
					Float originTime = (Float) dailyMap
							.get(bookOnYyyymmddStr);

					dailyMap.put(bookOnYyyymmddStr, originTime + addTime);

				} else {
					dailyMap.put(bookOnYyyymmddStr, addTime);
				}
			}

		} else {
			// The first contribution is cloned so that later sums into the topic map do not change
			// the source task's daily map.
			anyObjDailyDetailMap.put(dailyKeyStr, addDailyMap.clone());
		}
	}

	/************************************************************************************************************************
	 * Generate cost data corresponding to each task grouped by resources
	 * (because it is a two-tier project, resourceKeyToEachTaskMoneyMap and taskBaseList data is processed)
	 *
	 * @param resourceToMoneyMap: The data to be generated is group key name -> list of each profit statistics
	 * @param resourceKeyToResourceMap: Resource key to resource object mapping of home resources
	 * @param taskIndex
	 * @param taskKeyToTaskBaseMap
	 * @param resourceKeyToEachTaskMoneyMap: The original data needs to be processed is group key name -> task panel
	 * @param taskBaseList: The applicable task list during the filtering conditions
	 * @param mapUsers: Map of resource key to user
	 ************************************************************************************************************************/
	private void processTwoTierResourceToMoneyMap(TreeMap resourceToMoneyMap,
			HashMap resourceKeyToResourceMap, final int taskIndex,
			HashMap taskKeyToTaskBaseMap, HashMap resourceKeyToEachTaskMoneyMap,
			List taskBaseList, HashMap mapUsers) {

		// Indexes the loaded tasks by key string for the row lookups below.
		for (Iterator it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			taskKeyToTaskBaseMap.put("" + taskBase.getTaskObjKey(), taskBase);

		}

		// For each resource and each task it booked, a row {taskObjKey, taskName, saveList} is
		// appended under the resource's display key. Task order follows HashMap iteration.
		for (Iterator it = resourceKeyToEachTaskMoneyMap.keySet().iterator(); it
				.hasNext();) {

			String resourceKey = (String) it.next();
			Resource resource = (Resource) resourceKeyToResourceMap
					.get(resourceKey);

			HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap
					.get(resourceKey);

			for (Iterator ite = taskKeyToMoneyMap.keySet().iterator(); ite
					.hasNext();) {
				// The task must be among the loaded tasks.
				// filterResourceUsageByUserKeysAndTopicKeys has already removed usages whose task
				// was not loaded.
				String taskKey = (String) ite.next();
				TaskBase taskBase = (TaskBase) taskKeyToTaskBaseMap
						.get(taskKey);
				// target key and targetlist
				List saveList = (List) taskKeyToMoneyMap.get(taskKey);

				// Same display key rules as parseToProjectTierReport, so both report modes label a
				// resource the same way.
				String resNameAndResKeyName = resource.getName() + "_"
						+ resource.getResObjKey();

				String strResKey = Integer.toString(resource.getResObjKey());
				User user = (User) mapUsers.get(strResKey);
				if (user != null) {
					int nUserType = user.getUserType();
					if (nUserType == 7 || nUserType == 8) {
						resNameAndResKeyName = user.getUserName() + "_"
								+ resource.getResObjKey();
					} else {
						resNameAndResKeyName = formatedResName(user,
								resource.getResObjKey());
					}
				}

				if (resourceToMoneyMap.containsKey(resNameAndResKeyName)) {
					List allRowDataMapList = (List) resourceToMoneyMap
							.get(resNameAndResKeyName);

					// taskName is taken from the project's configured task key column, through
					// getKeyValue(taskIndex).
					HashMap rowDataMap = new HashMap();
					rowDataMap.put("taskObjKey", "" + taskBase.getTaskObjKey());
					rowDataMap
							.put("taskName", taskBase.getKeyValue(taskIndex));
					rowDataMap.put("saveList", saveList);
					allRowDataMapList.add(rowDataMap);
				} else {
					HashMap rowDataMap = new HashMap();
					rowDataMap.put("taskObjKey", "" + taskBase.getTaskObjKey());
					rowDataMap
							.put("taskName", taskBase.getKeyValue(taskIndex));
					rowDataMap.put("saveList", saveList);

					List allRowDataMapList = new LinkedList();
					allRowDataMapList.add(rowDataMap);
					resourceToMoneyMap.put(resNameAndResKeyName,
							allRowDataMapList);
				}
			}
		}
	}

	private void setTaskAndTopicInfoMap(HashMap taskKeyToParentKeyMap,
			HashMap taskKeyToTaskBaseMap, HashMap topicKeyToTaskKeyListMap,
			List taskBaseList) {
		// Fills three lookups from the loaded tasks: task to parent topic, task to TaskBase, and
		// topic to the keys of its direct tasks.
		for (Iterator it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			taskKeyToParentKeyMap.put("" + taskBase.getTaskObjKey(), ""
					+ taskBase.getParentObjKey());
			taskKeyToTaskBaseMap.put("" + taskBase.getTaskObjKey(), taskBase);

			if (topicKeyToTaskKeyListMap.containsKey(""
					+ taskBase.getParentObjKey())) {
				((List) topicKeyToTaskKeyListMap
						.get("" + taskBase.getParentObjKey())).add(""
						+ taskBase.getTaskObjKey());
			} else {
				List childrenTaskKeyList = new LinkedList();
				childrenTaskKeyList.add("" + taskBase.getTaskObjKey());
				topicKeyToTaskKeyListMap.put("" + taskBase.getParentObjKey(),
						childrenTaskKeyList);
			}
		}
	}

	/************************************************************************************************************************
	 * Add topic row information to resourceToMoneyMap
	 *
	 * @param resourceToMoneyMap
	 * @param resNameAndResKeyName
	 * @param treeNode
	 * @param topicBase
	 * @param saveList
	 ************************************************************************************************************************/
	private void addTopicRowDataToResourceToMoneyMap(TreeMap resourceToMoneyMap,
			String resNameAndResKeyName, TreeNode treeNode,
			TopicBase topicBase, List saveList) {
		// Appends a topic row {topicObjKey, topicName, topicTier, saveList} to the resource's row
		// list, creating the list for the first row.
		if (resourceToMoneyMap.containsKey(resNameAndResKeyName)) {
			List allRowDataMapList = (List) resourceToMoneyMap
					.get(resNameAndResKeyName);

			HashMap rowDataMap = new HashMap();
			rowDataMap.put("topicObjKey", topicBase.getTopicObjKey());
			rowDataMap.put("topicName", topicBase.getTopicSummary());
			rowDataMap.put("topicTier", treeNode.getTreeLevel());
			rowDataMap.put("saveList", saveList);
			allRowDataMapList.add(rowDataMap);

		} else {
			HashMap rowDataMap = new HashMap();
			rowDataMap.put("topicObjKey", topicBase.getTopicObjKey());
			rowDataMap.put("topicName", topicBase.getTopicSummary());
			rowDataMap.put("topicTier", treeNode.getTreeLevel());
			rowDataMap.put("saveList", saveList);

			List allRowDataMapList = new LinkedList();
			allRowDataMapList.add(rowDataMap);
			resourceToMoneyMap.put(resNameAndResKeyName, allRowDataMapList);
		}
	}

    /*
     * 计算每个资源，在每个主题下各有多少子任务
     * 参数1：保存计算结果，referenceParameter
     * 参数2：当前的主题引用
     * 参数3：保存任务与父主题的映射
     * 参数4：当前资源引用
     * 参数5：当前任务引用或主题引用
     **/
    private void recordResourceKeyToTopicChildNumbersMap
        (
            HashMap resourceKeyToTopicChildNumbersMap,
            TreeRoot treeRoot,
            HashMap taskKeyToParentKeyMap ,
            String resourceKey,
            int nowKey
        )
    {
        // Counts, per resource, how many rows sit under each topic node. Counts are stored as
        // decimal strings and incremented by parsing them.
        Iterator it  = null;
        boolean   isTask = false;
        String    nowBottomTopicKey = null;
        // A key found in the task-to-parent map is treated as a task and replaced by its parent
        // topic. Any other key is treated as a topic key.
        if( taskKeyToParentKeyMap.containsKey( "" + nowKey ) )
        {
            isTask = true;
        }
        
        if( isTask )
        {
            nowBottomTopicKey = (String) taskKeyToParentKeyMap.get( "" + nowKey );
        }
        else
        {
            nowBottomTopicKey = "" + nowKey;
        }

        // The chain's last element is dropped. A task then adds its parent topic node back, so it
        // counts for its parent and for the nodes before it in the chain, while a topic counts
        // only for the nodes before it.
        List parentChainList = treeRoot.getTreeNodeChain( Integer.parseInt( nowBottomTopicKey ) );
        if( parentChainList != null )
        {
            //  教训：此parentChainList包含自己，本程序将其去掉了（非常重要！）
            parentChainList.remove( parentChainList.size() - 1 );
        }

        if( isTask )
        {
            parentChainList.add( treeRoot.getTreeNode( Integer.parseInt( nowBottomTopicKey ) ) );
        }

        it = parentChainList.iterator();
        while( it.hasNext() )
        {
            com.fenmetia.tm.data.TreeNode treeNode = (com.fenmetia.tm.data.TreeNode) it.next();
            if( resourceKeyToTopicChildNumbersMap.containsKey( resourceKey ) )
            {
                HashMap topicChildNumbersMap = (HashMap) resourceKeyToTopicChildNumbersMap.get( resourceKey );
                if( topicChildNumbersMap.containsKey( "" + treeNode.getNodeKey() ) )
                {
                    // For a topic R with child topic T and one task under T, processing T adds 1
                    // to R, and processing the task adds 1 to both R and T, giving R=2 and T=1.
                    int childNumber = Integer.parseInt( (String) topicChildNumbersMap.get( "" + treeNode.getNodeKey() ) );
                    topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "" + ( childNumber + 1 ) );
                }
                else
                {
                    topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "1" );
                }
            }
            else
            {
                HashMap topicChildNumbersMap = new HashMap();
                topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "1" );
                resourceKeyToTopicChildNumbersMap.put( resourceKey, topicChildNumbersMap );
            }
        }
    }
	
    private String formatedResName(User user, int resObjKey) {
    	// Produces "<name>(<userID>)_<resObjKey>", or "<name>_<resObjKey>" when the user ID is
    	// empty. A resource key of 15 ends the key with "_15".
    	if(user.getUserID() != null && user.getUserID().length() > 0)
    		return String.format("%s(%s)_%d", user.getUserName(), user.getUserID(), resObjKey);
    	else
    		return String.format("%s_%d", user.getUserName(), resObjKey);
    }
    /*
     * 将所有者的工作量变为表VIEW
     * 参数（out）：resourceToMoneyMap
     */
    private void parseToNonProjTierReport
        (
            Company company,
            List allResResUsageList,
            TreeMap resourceToMoneyMap,
            HashMap anyObjDailyDetailMap,
            CtuDate reportBeginDate,
            CtuDate reportEndDate ,
            Project project,
            HashMap resourceKeyToResourceMap,
            FormSetting fs,
            HashMap resourceKeyToTopicChildNumbersMap,
            StringBuilder showTopicMaxTierStr,
            HashMap mapUsers
        )
        throws ServerException
    {
        // Builds task or topic rows per resource for two-tier and three-tier projects. Its outputs
        // are resourceToMoneyMap, the shared daily map, the child counts, the maximum topic tier
        // and possibly the report dates.
        boolean isThreeTier  = project.getProjBase().isThreeTier();
        int     taskIndex    = project.getProjBase().getTaskKeyIndex();

        String  displayTaskOrder = fs.getValue( "display_task_order" );
        boolean isTopicTier      = false;      //  排除到主题层
        boolean isTaskTier       = false;      //  全展开
        boolean isAssignedTier   = false;      //  展开到任务向下几层
        int     whatTier         = 0;
        // display_task_order selects topics only, everything down to tasks, or topics down to
        // what_tier. With any other value none of the flags is set, and three-tier projects then
        // get no rows.
        if( displayTaskOrder.equals( "topic" ) == true )
        {
            isTopicTier = true;
        }
        else if( displayTaskOrder.equals( "task" ) == true )
        {
            isTaskTier = true;
        }
        else if( displayTaskOrder.equals( "tiers" ) == true )
        {
            isAssignedTier = true;
            whatTier       = fs.getInt( "what_tier", -1 );

            // The "tiers" mode must have a what_tier value, otherwise the report is refused with
            // InvalidParameterServerException.
            if( whatTier == -1 )
            {
                throw new InvalidParameterServerException( "whatTier not be -1" );
            }
        }
        TreeRoot treeRoot = project.getTreeRoot();

        int showTopicMaxTier  = 0;
        Set hasResTaskIntegerKeyList = new HashSet();
        HashMap resourceKeyToTaskKeyListMap = new HashMap();       //  key = resObjKey
                                                                   //  value = taskKeyList（List<String>）

        //   每个任务的所有者和主题映射
        HashMap taskKeyToParentKeyMap        = new HashMap();
        HashMap taskKeyToTaskBaseMap         = new HashMap();
        HashMap topicKeyToTaskKeyListMap     = new HashMap();
        HashMap resourceKeyToEachTaskMoneyMap = new HashMap();                  //  最底层: 任务层

        //  for 3 tier
        HashMap resourceKeyToAllTierTopicMap   = new HashMap();
        HashMap resourceKeyToEachTopicMoneyMap = new HashMap();
        HashMap resourceKeyToTopicKeyListMap = new HashMap();

        Iterator it = null;
        Iterator ite = null;
        Iterator itit = null;
        Iterator itite = null;
        int minDate = 0;
        int maxDate = 0;

        //  1）  tracking step: 0
        it = allResResUsageList.iterator();
        while( it.hasNext() )
        {
            ResourceUsage resUsage           = (ResourceUsage) it.next();
            // This pass keys resources by their key string, not by display name. Display names are
            // applied only when the rows are built.
            String keyStr = "" + resUsage.getResObjKey();
            //  daily机制：key的name要唯一
            String dailyKeyStr = resUsage.getResObjKey() + "_task_" + resUsage.getRootObjKey();
            if( hasResTaskIntegerKeyList.contains( resUsage.getRootObjKey() ) == false )
            {
                hasResTaskIntegerKeyList.add( resUsage.getRootObjKey() );  //  取出2Tier目录下的任务
            }

            //  得到最前面和最后面的时间（第一次使用和最后一次使用时间）
            if( ( minDate == 0 ) || ( ( minDate > resUsage.getBookedOn() ) && ( resUsage.getBookedOn() > 0 ) ) )
            {
                // The first row's date is taken as both min and max even if it is 0; after that
                // only positive dates move the bounds.
                minDate = resUsage.getBookedOn();
            }
            if( ( maxDate == 0 ) || ( ( maxDate < resUsage.getBookedOn() ) && ( resUsage.getBookedOn() > 0 ) ) )
            {
                maxDate = resUsage.getBookedOn();
            }
            // The first usage of a resource creates its task key list, its task money map and the
            // task's daily map. Later usages add to them or start new task entries.
            if( resourceKeyToEachTaskMoneyMap.containsKey( keyStr ) )
            {
                List taskKeyList = (List) resourceKeyToTaskKeyListMap.get( keyStr );
                if( taskKeyList.contains( "" + resUsage.getRootObjKey() ) == false )
                {
                    taskKeyList.add( "" + resUsage.getRootObjKey() );
                }

                HashMap taskKeyToMoneyMap  = (HashMap) resourceKeyToEachTaskMoneyMap.get( keyStr );  //  每个任务的时间和金额
                if( taskKeyToMoneyMap.containsKey( "" + resUsage.getRootObjKey() ) )
                {
                    List saveList = (List) taskKeyToMoneyMap.get( "" + resUsage.getRootObjKey() );
                    Float regularTime  = (Float) saveList.get( 0 );
                    Float regularMoney = (Float) saveList.get( 1 );
                    Float overTime     = (Float) saveList.get( 2 );
                    Float overMoney    = (Float) saveList.get( 3 );
                    saveList.clear();
                    saveList.add( new Float( regularTime.floatValue() + resUsage.getRt() ) );
                    saveList.add( new Float( regularMoney.floatValue() + resUsage.getRtCost() ) );
                    saveList.add( new Float( overTime.floatValue() + resUsage.getOt() ) );
                    saveList.add( new Float( overMoney.floatValue() + resUsage.getOtCost() ) );
                    
                    //  更新日明细：daily细明
                    HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                    // Day keys use the same "_r"/"_o" pair as the project-tier report, so the
                    // daily map of a task always holds both halves for a booked day.
                    if( dailyMap.containsKey( "" + resUsage.getBookedOn() + "_r" ) )
                    {
                        Float dayRegularTime = (Float) dailyMap.get( "" + resUsage.getBookedOn() + "_r" );
                        Float dayOverTime    = (Float) dailyMap.get( "" + resUsage.getBookedOn() + "_o" );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_r", dayRegularTime + resUsage.getRt() );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_o", dayOverTime + resUsage.getOt() );
                    }
                    else  //  第一次录此主题的逐日情况
                    {
                        dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                    }
                }
                else
                {
                    List saveList = new LinkedList();
                    saveList.add( new Float( resUsage.getRt() ) );
                    saveList.add( new Float( resUsage.getRtCost() ) );
                    saveList.add( new Float( resUsage.getOt() ) );
                    saveList.add( new Float( resUsage.getOtCost() ) );

                    HashMap dailyMap = new HashMap();
                    dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                    dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                    taskKeyToMoneyMap.put( "" + resUsage.getRootObjKey(), saveList );
                    
                    //  更新日明细：daily细明
                    anyObjDailyDetailMap.put( dailyKeyStr, dailyMap );
                }
            }
            else
            {
                List taskKeyList = new LinkedList();   //  保存此所有者所有任务键
                taskKeyList.add( "" + resUsage.getRootObjKey() );
                resourceKeyToTaskKeyListMap.put( keyStr, taskKeyList );

                HashMap taskKeyToMoneyMap = new HashMap();
                List saveList = new LinkedList();
                saveList.add( new Float( resUsage.getRt() ) );
                saveList.add( new Float( resUsage.getRtCost() ) );
                saveList.add( new Float( resUsage.getOt() ) );
                saveList.add( new Float( resUsage.getOtCost() ) );

                HashMap dailyMap = new HashMap();
                dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                taskKeyToMoneyMap.put( "" + resUsage.getRootObjKey(), saveList );
                resourceKeyToEachTaskMoneyMap.put( keyStr, taskKeyToMoneyMap );
                
                //  更新日明细：daily细明
                anyObjDailyDetailMap.put( dailyKeyStr, dailyMap );
            }
        }
        // All tasks booked by any resource are loaded in one call and shared by both tier modes.
        List taskBaseList = this.taskIF.loadTasksByTaskKeys( company.getCompanyKey(), hasResTaskIntegerKeyList );  // 2tier目录下所有任务
        //  2)   tracking step: 1
        if( isThreeTier == false )  //  must not be topicTier
        {
        	// Two-tier projects list tasks directly under each resource. The topic flags are not
        	// used on this path.
        	processTwoTierResourceToMoneyMap( 
        			 resourceToMoneyMap, 
        			 resourceKeyToResourceMap,
        			 taskIndex,
        			 taskKeyToTaskBaseMap,
        			 resourceKeyToEachTaskMoneyMap,
        			 taskBaseList,
        			 mapUsers );
        }
        else //  isThreeTier -- has topic yes
        {
            // Three-tier projects need parent-topic and per-topic task lookups before totals can
            // be rolled up through the topic tree.
            this.setTaskAndTopicInfoMap //  将每个任务的Map和每个主题的任务列表合并
            (
                taskKeyToParentKeyMap,
                taskKeyToTaskBaseMap, 
                topicKeyToTaskKeyListMap, 
                taskBaseList
            );

            //  2.1） tracking step: 0.1
            //  下面是得到每个所有者在多个层次包括的主题的情况
            //  从底层计算每个所有者在多个主题层次的时间
            it = resourceKeyToTaskKeyListMap.keySet().iterator();
            // Step one: for each resource, every topic on the chain of each booked task's parent
            // topic is collected once and grouped by tree level.
            while( it.hasNext() )
            {
                String keyStr = (String) it.next();
                List taskKeyList = (List) resourceKeyToTaskKeyListMap.get( keyStr );
                List repeatTopicKeyList = new LinkedList();
                List resourceContainsTopicKeyList = new LinkedList();  //  记录一个所有者在多层主题（所有主题都包括进来）的情况？？？

                //  得到每个所有者在多个层次包括的主题的情况
                //  取出所有者下包含的主题
                TreeMap tierTopicMap = new TreeMap();
                
                ite = taskKeyList.iterator();
                while( ite.hasNext() )
                {
                    String taskKey = (String) ite.next();
                    String topicKey = (String) taskKeyToParentKeyMap.get( taskKey ); //  取父主题

                    if( repeatTopicKeyList.contains( topicKey ) == false )
                    {
                        repeatTopicKeyList.add( topicKey );

                        // getTreeNodeChain's result has the topic node itself appended. The
                        // contains check below keeps each topic key to one entry per resource.
                        List containsSelfTopicChainList = treeRoot.getTreeNodeChain( Integer.parseInt( topicKey ) );
                        containsSelfTopicChainList.add( treeRoot.getTreeNode( Integer.parseInt( topicKey ) ) );

                        itit = containsSelfTopicChainList.iterator();
                        while( itit.hasNext() )
                        {
                            TreeNode treeNode = (TreeNode) itit.next();
                            TopicBase topicBase = (TopicBase) treeNode.getValue();
                            if( resourceContainsTopicKeyList.contains( "" + topicBase.getTopicObjKey() ) == false )
                            {
                                // Levels are stored negated as Float keys, so the TreeMap iterates
                                // deepest tier first. Levels 3, 2 and 1 become -3, -2 and -1 and
                                // are processed in that order.
                                Float tierFloat = new Float( treeNode.getTreeLevel() * -1 );   //  计算每个主题的层次号f
                                if( tierTopicMap.containsKey( tierFloat ) )
                                {
                                    ( (List) tierTopicMap.get( tierFloat ) ).add( "" + topicBase.getTopicObjKey() );
                                }
                                else
                                {
                                    List sameTierKeyList = new LinkedList();
                                    sameTierKeyList.add( "" + topicBase.getTopicObjKey() );
                                    tierTopicMap.put( tierFloat, sameTierKeyList );
                                }
                        
                                resourceContainsTopicKeyList.add( "" + topicBase.getTopicObjKey() );
                            }
                        }
                    }
                }
                resourceKeyToTopicKeyListMap.put( keyStr, resourceContainsTopicKeyList );
                resourceKeyToAllTierTopicMap.put( keyStr, tierTopicMap );
            }

            //  2.2） tracking step: 1.1
            it = resourceKeyToAllTierTopicMap.keySet().iterator();
            // Step two rolls totals upward tier by tier. The deepest-first order makes a child
            // topic's total complete before its parent adds it.
            while( it.hasNext() )
            {
                String resourceKey = (String) it.next();
                TreeMap tierToTopicMap = (TreeMap) resourceKeyToAllTierTopicMap.get( resourceKey );  //  每层次包括的主题列表
                ite = tierToTopicMap.keySet().iterator();
                while( ite.hasNext() )
                {
                    Float tierFloat = (Float) ite.next();  //  key =layer
                    List topicKeyList = (List) tierToTopicMap.get( tierFloat );  //  value
                    itit = topicKeyList.iterator();
                    while( itit.hasNext() )
                    {
                        String topicKey = (String) itit.next();
                        List childTaskKeyList = (List) topicKeyToTaskKeyListMap.get( topicKey );  //  此主题下的所有任务
                        // A topic with direct tasks sums the resource's lists for those tasks.
                        // Tasks the resource never booked have no list and are skipped.
                        if( ( childTaskKeyList != null ) && ( childTaskKeyList.size() > 0 ) )
                        {
                            itite = childTaskKeyList.iterator();
                            while( itite.hasNext() )
                            {
                                String taskKey = (String) itite.next();
                                HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap.get( resourceKey );   //  每所有者底层任务的时间和金额情况
                                List saveList = (List) taskKeyToMoneyMap.get( taskKey );
                                if( saveList == null )
                                {
                                    continue;
                                }
                                //  日志
                                String dailyKeyStr = resourceKey + "_task_" + taskKey;
                                HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                                
                                addMoneyToResourceKeyToEachTopicMoneyMap
                                ( 
                                    resourceKeyToEachTopicMoneyMap, 
                                    anyObjDailyDetailMap,
                                    resourceKey, 
                                    topicKey, 
                                    saveList,
                                    dailyMap 
                                 );
                            }
                            // After summing its tasks a topic goes straight to the next topic, so
                            // a topic with direct tasks does not also add totals from child
                            // topics.
                            continue;
                        }

                        //  计算叶子主题？？？
                        List childTopicNodeList = treeRoot.getList( Integer.parseInt( topicKey ) );
                        // Otherwise each child node from treeRoot.getList that already has a daily
                        // entry for this resource is added into this topic. The daily entry serves
                        // as the marker that the child has totals.
                        if( ( childTopicNodeList != null ) && ( childTopicNodeList.size() > 0 ) )
                        {
                            itite = childTopicNodeList.iterator();
                            while( itite.hasNext() )
                            {
                                TreeNode treeNode = (TreeNode) itite.next();
                                TopicBase	topicBase	   = (TopicBase) treeNode.getValue();
                                String	childTopicKey = "" + topicBase.getTopicObjKey();
                                String dailyKeyStr = resourceKey + "_topic_" + childTopicKey;
                                if( anyObjDailyDetailMap.containsKey( dailyKeyStr ) )	//  是否有日志
                                {
                                    HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                                    HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap.get( resourceKey );
                                    List saveList = (List) topicKeyToMoneyMap.get( childTopicKey );
                                    addMoneyToResourceKeyToEachTopicMoneyMap
                                    ( 
                                        resourceKeyToEachTopicMoneyMap, 
                                        anyObjDailyDetailMap,
                                        resourceKey,
                                        topicKey,
                                        saveList,
                                        dailyMap 
                                     );
                                }
                            }
                        }
                    }
                }
            }

            //  2.3） tracking step: 2.0
            //  将底层数据处理
            it = resourceKeyToEachTaskMoneyMap.keySet().iterator();  //  任务层Map, key==resourceKey, value==taskKeyToMoneyMap
            while( it.hasNext() )
            {
                String resourceKey = (String) it.next();
                Resource resource  = (Resource) resourceKeyToResourceMap.get( resourceKey );
                HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap.get( resourceKey );
                // Step three builds the rows. Display keys follow the same user-type rules as the
                // two-tier path.
                String resNameAndResKeyName = resource.getName() + "_" + resource.getResObjKey();
                User user;
                String strResKey = Integer.toString(resource.getResObjKey());
                user = (User)mapUsers.get(strResKey);
                if(user != null) {
                	int nUserType = user.getUserType();
                	if(nUserType == 7 || nUserType == 8)
                		resNameAndResKeyName = user.getUserName() + "_" + resource.getResObjKey();
                	else {
                		resNameAndResKeyName = formatedResName(user, resource.getResObjKey());
                	}
                }
                
                List resourceContainsTopicKeyList = (List) resourceKeyToTopicKeyListMap.get( resourceKey ); //  包含底层目录的主题列表
                // Topics are visited in tree order from getAllNodesInOrder, so each resource's
                // rows follow the project outline.
                List allTopicNodeList = treeRoot.getAllNodesInOrder();
                //  步骤二：规划目录。生成resName->List<HashMap>的ResUsage结构，即画圆圈的数据结构。
                ite = allTopicNodeList.iterator();
                while( ite.hasNext() )
                {
                    TreeNode treeNode = (TreeNode) ite.next();
                    TopicBase topicBase = (TopicBase) treeNode.getValue();
                    // A topic gets a row when its tier is within the chosen depth (always true for
                    // topic and task modes) and the resource has bookings somewhere under it.
                    if
                    ( 
                        ( ( isTopicTier == true ) ||
                          ( isTaskTier  == true ) ||
                          ( ( isAssignedTier == true ) &&
                            ( treeNode.getTreeLevel() <= whatTier ) 
                          ) 
                        ) &&
                        ( resourceContainsTopicKeyList.contains( "" + topicBase.getTopicObjKey() ) == true ) 
                    )
                    {
                        HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap.get( resourceKey );   //  每所有者底层任务的时间和金额情况
                        List saveList = (List) topicKeyToMoneyMap.get( "" + topicBase.getTopicObjKey() );

                        addTopicRowDataToResourceToMoneyMap
                        (
                            resourceToMoneyMap,
                            resNameAndResKeyName, 
                            treeNode,               //  此目录的treeNOde
                            topicBase, 
                            saveList
                        );

                        // The deepest tier that produced a row is reported through
                        // showTopicMaxTierStr.
                        if( treeNode.getTreeLevel() > showTopicMaxTier )     //  有多少层的主题
                        {
                            showTopicMaxTier = treeNode.getTreeLevel();
                        }
                        //  计算每个资源下主题的个数
                        recordResourceKeyToTopicChildNumbersMap( resourceKeyToTopicChildNumbersMap, 
                                                                 treeRoot,
                                                                 taskKeyToParentKeyMap, 
                                                                 resourceKey, 
                                                                 topicBase.getTopicObjKey() );
                        //  步骤三：画叶子任务数据。
                        if( ( isTaskTier == true ) &&
                            ( topicBase.canContainSubTopics() == false ) &&
                            ( topicBase.hasTask() == true ) 
                          )
                        {
                            // In task mode, leaf topics that hold tasks get one row per task the
                            // resource booked, placed right after the topic row.
                            List taskKeyList = (List) topicKeyToTaskKeyListMap.get( "" + topicBase.getTopicObjKey() );  //  取每个主题的任务
                            if( ( taskKeyList == null ) || ( taskKeyList.size() == 0 ) )
                            {
                            }
                            else
                            {
                                itit = taskKeyList.iterator();
                                while( itit.hasNext() )
                                {
                                    String taskKey = (String) itit.next();
                                    TaskBase taskBase = (TaskBase) taskKeyToTaskBaseMap.get( taskKey );
                                    List taskSaveList = (List) taskKeyToMoneyMap.get( taskKey );  
                                    // Tasks without a booking by this resource are skipped and do
                                    // not change the child counts.
                                    if( taskSaveList == null )      //  资源未在此任务记过账
                                    {
                                        continue;
                                    }
                                    //  每个资源的每个主题下的子任务
                                    recordResourceKeyToTopicChildNumbersMap(  resourceKeyToTopicChildNumbersMap,
                                                                              treeRoot,
                                                                              taskKeyToParentKeyMap, 
                                                                              resourceKey,
                                                                              taskBase.getTaskObjKey() );   
                                    
                                    //  组成每个资源的每个主题的任务（顺序排列）
                                    if( resourceToMoneyMap.containsKey( resNameAndResKeyName ) )
                                    {
                                        List	allRowDataMapList	= (List) resourceToMoneyMap.get( resNameAndResKeyName );
                                        HashMap	rowDataMap			= new HashMap();
                                        rowDataMap.put( "taskObjKey", "" + taskBase.getTaskObjKey() );
                                        rowDataMap.put( "taskName",  taskBase.getKeyValue( taskIndex ) );
                                        rowDataMap.put( "saveList", taskSaveList );
                                        allRowDataMapList.add( rowDataMap );
                                    }
                                    else
                                    {
                                        HashMap	rowDataMap = new HashMap();
                                        rowDataMap.put( "taskObjKey", "" + taskBase.getTaskObjKey() );
                                        rowDataMap.put( "taskName",  taskBase.getKeyValue( taskIndex ) );
                                        rowDataMap.put( "saveList", taskSaveList );
                                        List allRowDataMapList = new LinkedList();
                                        allRowDataMapList.add( rowDataMap );
                                        resourceToMoneyMap.put( resNameAndResKeyName, allRowDataMapList );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The tier count is appended to the caller's builder, so an empty builder must be passed
        // in to read the number back.
        showTopicMaxTierStr.append( showTopicMaxTier );

        // Same replacement of unset or open-ended report dates by the booked min and max as in the
        // project-tier path.
        if( ( reportBeginDate.getYYYYMMDD() == 0 ) ||
        	( reportBeginDate.getYYYYMMDD() == 19000101) )
        {
            reportBeginDate.setDate( minDate );
        }
        if( ( reportEndDate.getYYYYMMDD() == 0 ) ||
        	( reportEndDate.getYYYYMMDD() == 30000101) )
        {
            reportEndDate.setDate( maxDate );
        }
    }

	@Override
	public void setResourceToMoneyMap(Company	company, FormSetting fs, List allResResUsageList, String usageType,
			CtuDate reportBeginDate, CtuDate reportEndDate, Project project,
			TreeMap resourceToMoneyMap, HashMap anyObjDailyDetailMap, HashMap resourceKeyToResourceMap,
			HashMap resourceKeyToTopicChildNumbersMap, StringBuilder showTopicMaxTierStr) throws ServerException
	{
		// With no usages the outputs are left exactly as passed in, and showTopicMaxTierStr stays
		// empty.
		if (allResResUsageList == null || allResResUsageList.size() == 0) {
			return;
		}

		boolean isProjectTier = false;

		if (fs.getValue("display_task_order").equals("project")) {
			isProjectTier = true;
		}

		// Member keys and topic keys come from the form as comma lists.
		List userKeyList = CtuUtil.makeTokens(fs.getValue("member_list"),",");
		List tkeyList = CtuUtil.makeTokens(fs.getValue("tkey"),",");

		// The user mapping is built from the unfiltered usage list, before the filter below
		// removes rows.
		HashMap mapUsers = getUsersWithResource(company, userKeyList, allResResUsageList);

		filterResourceUsageByUserKeysAndTopicKeys(company, allResResUsageList, userKeyList, tkeyList, project,
				resourceKeyToResourceMap);

		// The filter may remove every row, so the emptiness check is repeated before any table is
		// built.
		if (allResResUsageList == null || allResResUsageList.size() == 0) {
			return;
		}

		if (isProjectTier) {
			//sign the fact that the task not has child topic
			parseToProjectTierReport(allResResUsageList, resourceToMoneyMap,
					anyObjDailyDetailMap, reportBeginDate, reportEndDate, mapUsers);

			// The project display order has no topic tiers, so the tier count is reported as "0".
			showTopicMaxTierStr.append("0");
		} else {
			parseToNonProjTierReport(company, allResResUsageList, resourceToMoneyMap,
					anyObjDailyDetailMap, reportBeginDate, reportEndDate, project,
					resourceKeyToResourceMap, fs, resourceKeyToTopicChildNumbersMap,
					showTopicMaxTierStr, mapUsers);
		}
	}

	private HashMap getUsersWithResource(Company company, List userKeyList, List allResResUsageList) throws ServerException{
		HashMap mapUsers = new HashMap();
		// Loads the chosen users and maps each human resource key to its user.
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
			// The code treats the resource's attr2 value as the user key string.
			String userkey = res.getAttr2();
			User user = (User) membersMap.get(userkey);
			if(user!=null){
				mapUsers.put(Integer.toString(res.getResObjKey()), user);
			}else{
				// Resources without a loaded user still get a key with a null value. Callers only
				// switch to user-based names when the value is not null.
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

		// The layout is "1002:<topic keys>;1003:<range>[:<begin>:<end>];1008:<member keys>". It is
		// read back by populateProjResourceReservedReportFormSetting.
		query = "1002:" + tkey + ";" + "1003:" + rangeType
				+ (dateUserDefine?":" + beginDate + ":" + endDate:"")+";"+"1008:" + memberList;

		return query;
	}

	@Override
	public String getFormatFromProjResourceReservedReportFs(FormSetting styleFs)
	{
		// Only the "tiers" display order appends ":<what_tier>" to the 1010 entry.
		boolean topicTierUserDefine = false;
		String whatTier = "";

		if(styleFs.getValue("display_task_order").equals("tiers")) {
			topicTierUserDefine = true;
			whatTier = styleFs.getValue("what_tier");
		}

		String format = "";
		format = "1005:"+ styleFs.getValue("spend_type")+";"+"1009:"+styleFs.getValue("is_show_daily_detail")+";" + "1010:" + styleFs.getValue("display_task_order") + (topicTierUserDefine?":" + whatTier:"");

		return format;
	}

	@Override
	public List getEveryDayDateListByBeginAndEndDate(CtuDate beginDate,CtuDate endDate)
	{
		// beginDate is advanced in place and ends one day after endDate. A clone of each day is
		// stored, so the list holds separate dates, and begin after end gives an empty list.
		List everyDayDateList = new LinkedList();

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

		// All three checks run up front. HRBS admins and super users get every user brief, and the
		// others get org users and project members.
		boolean  isDeptAuth = resourceIF.canManageOrganization(company, user, user.getOrgKey());
		boolean isSuperUser = resourceIF.isSuperUser(user);
		boolean isHRBSadmin = resourceIF.isHRBSadmin(user);

		if(isHRBSadmin || isSuperUser) {
			userMap = userIF.getAllUserBriefHashMap(company);
		} else {
			// Department managers get their org's users, and everyone in this branch also gets the
			// members of projects they take part in. Both calls fill the same map.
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

		// The org walk runs only for non-admins. Its true result means the user supervises org 0,
		// which widens the list to every user.
		boolean  isHrbsadmin = resourceIF.isHRBSadmin(user);
		boolean isProjManager = resourceIF.canManageProj(company, user);
		boolean getAlluser = false;
		if(!isHrbsadmin) {
			getAlluser = loadSelfAndSubStaffByOrgKey(company.getCompanyKey(), user.getOrgKey(), user, itemList);
		}
		// A user with full visibility or proj-manager rights gets every user brief. The sub-staff
		// list gathered above is then discarded.
		if(getAlluser || isHrbsadmin || isProjManager) {
			itemList = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		} else  {
			// Others keep their gathered sub-staff list, passed through
			// getNotArchivedUserBriefsByCompanyKey.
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
			// The element found at index 0 is written without a leading comma and every other one
			// gets one, giving "3,5,8".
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

		// Only "R" usages with res_type 'H' are read. The org condition uses the resource alias r,
		// and the category and level conditions use the usage alias u.
		query.append("AND u.type = 'R' AND u.res_type = 'H' ");

		//according to the org_obj_key
		if(orgObjKeys.length() > 0) {
			query.append("AND r.org_obj_key IN (" + orgObjKeys + ") ");
		}

		//based on the rc_obj_key and sl_obj_key
		if (rcObjKeys.length() > 0 && slObjKeys.length() > 0){//rc&sl 选中
			// When both categories and skill levels are selected, a usage matches if either its
			// category or its level is listed.
			query.append("AND (u.rc_obj_key IN (" + rcObjKeys + ") OR u.sl_obj_key IN (" + slObjKeys + ")) ");
		} else if(rcObjKeys.length() > 0) {
			query.append("AND u.rc_obj_key IN (" + rcObjKeys + ") ");
		} else if(slObjKeys.length() > 0) {
			query.append("AND u.sl_obj_key IN (" + slObjKeys + ") ");
		}

		//条件中加上日期的限制
		query.append("AND (u.booked_on >= " + reportBeginDate.getYYYYMMDD() + " AND u.booked_on <= " + reportEndDate.getYYYYMMDD() + ")");

		// The date bounds are inclusive yyyymmdd comparisons on booked_on.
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
		// minDate and maxDate start at -1 as "unset" markers and only move the report dates when
		// at least one row exists.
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
		// Grouping follows which selections are non-empty. When both are empty, the orgSelect test
		// matches first, so rows are grouped by category or skill level.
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
			timeType = HOUR;
		}

		//获取日期 要根据date确定时间范围
		CtuDate date = new CtuDate();
		Iterator ruIterator = reservationResUsagesList.iterator();
		while(ruIterator.hasNext()) {
			ResourceUsage resUsage = (ResourceUsage) ruIterator.next();

			// Category and skill level objects are looked up through hrbsTree, and orgs through
			// comOBS.
			int orgKey = resUsage.getResOrgKey();
			int rcKey = resUsage.getRcObjKey();
			int slKey = resUsage.getSlObjKey();
			int bookedDate = resUsage.getBookedOn();

			//get booked date and put it into date
			date.setDate(bookedDate);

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
			// Group keys are "<org>/<level>" with the category as fallback when the level key is
			// 0. Org 12 with level 9 gives "12/9", and org 12 with category 5 and no level gives
			// "12/5".
			if(isBothSelected) {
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
			// An existing bean supplies the running totals. A new bean gets its org, category and
			// level names once, from the first row of its group.
			if(dataBeanMap.containsKey(key)) {
				bean = dataBeanMap.get(key);

				manpowerTime = bean.getTotalReserveManPowerTime();
				manpowerCost = bean.getTotalReserveManPowerCost();
			} else {
				bean = new RmReportOrgResTypeBean();
				if(isBothSelected) {
					bean.setOrgName(org.getOrgBase().getName());
					// The skill level name is set only when the row's level key matches one of the
					// category's levels.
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
			// Hour mode adds regular and overtime hours, and day mode adds the day figures.
			case HOUR:
				bean.setTotalReserveManPowerTime(manpowerTime + resUsage.getRt() + resUsage.getOt());
				break;
			case DAY:
				bean.setTotalReserveManPowerTime(manpowerTime + resUsage.getRtInDays() + resUsage.getOtInDays());
				break;
			case MONTH:
				// Month mode divides the day figures by the working days of the booked month from
				// the project calendar. For example, 2 days in a 20-day month add 0.1.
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

			// The bean is stored back under its key, which registers new beans. Cost always adds
			// regular and overtime cost, whatever the time mode.
			dataBeanMap.put(key, bean);
		}

		//if rangeType is all , begin / end date
		String rangeType = fs.getValue("range_type");
		// Only for the "all" range do the data bounds replace report dates that are empty or still
		// at the open bounds.
		if(rangeType.equals("all")) {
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
			// Same comma joining as the usage version. Here the org condition uses the time report
			// alias u, and the category and level conditions use ru.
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
			// The org filter only applies when at least one org is selected.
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

		// report_day bounds are inclusive yyyymmdd comparisons.
		Literal extraCondition = new Literal(query.toString());
		int companyKey = company.getCompanyKey();

		//3. get the result from db
		List queryResult = findTimeReports(companyKey, extraCondition);

		return queryResult;
	}

	@Override
	public Map<Integer, WorkMonthCalculator> getWorkMonthCalculators(List<ResourceUsage> resourceUsages,
			List<TimeReport> timeReports) throws ServerException {
		// One calendar per project key is cached in the map. The company key of the first row met
		// for a project is used to load its calendar.
		Map projKeyToCalculators = new HashMap<Integer, WorkMonthCalculator>();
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

    @Override
	public void computeTimeReportsForOrgResReport(HashMap<String, RmReportOrgResTypeBean> dataBeanMap,Company company,FormSetting fs,Map<Integer,WorkMonthCalculator> projKeyToCalculator,
			List<TimeReport> timeReportsList,CtuDate reportBeginDate,CtuDate reportEndDate,CompanyOBS comOBS,HRBSRoot hrbsTree)
	{
		// Sums actual time and cost into dataBeanMap with the same grouping keys as
		// computeReserveResUsagesForOrgResReport, so booking and actual totals meet in the same
		// beans.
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
		// When neither selection is set, rows are grouped by category or skill level, as in the
		// booking version.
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

			// The first row sets both bounds, and later rows widen them.
			if(minDate==-1 || minDate >reportDate)
				minDate = reportDate;
			if(maxDate==-1 || maxDate <reportDate)
				maxDate=reportDate;

			float manpowerTime = 0;
			float manpowerCost = 0;
			
			Organization org = null;
			ResourceCategory rc = null;

			// Keys are built the same way as for bookings: "<org>/<level or category>", the level
			// or category alone, or the org alone.
			String key = "";
			if(isBothSelected)
			{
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
			// Existing beans supply running actual totals. New beans get their names from the
			// first row of the group.
			if(dataBeanMap.containsKey(key))
			{
				bean = (RmReportOrgResTypeBean)dataBeanMap.get(key);
				manpowerTime = bean.getTotalActualManpowerTime();
				manpowerCost = bean.getTotalActualManpowerCost();
			}
			else
			{            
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
			// The project calendar is looked up for every row, even in hour mode, so every project
			// in the reports must have an entry in projKeyToCalculator.
			WorkMonthCalculator calculator = (WorkMonthCalculator)projKeyToCalculator.get(report.getProjObjKey());
			// Working hours per month are hours per day times the working days of the report's
			// month. At 8 hours and 20 days this gives 160.
			int workHoursPerMonth = workHoursPerDay * calculator.getDaysInMonth(report.getReportDay()); // get workdays in this month.
			float tempRt = 0;
			float tempOt = 0;

			// Day mode divides hours by hours per day, and month mode divides them by the monthly
			// hours computed above.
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

			bean.setTotalActualManpowerCost(manpowerCost + report.getRtCost() + report.getOtCost());

			dataBeanMap.put(key, bean);

		}
		String rangeType = fs.getValue("range_type");
		// For "all", the begin date moves to the earliest row and the end date to the latest row
		// when the stored dates are empty, outside the data, or at the open bounds.
		if(rangeType.equals("all"))
		{
			if( minDate!=-1 && (reportBeginDate.toString().equals("") || minDate < reportBeginDate.getYYYYMMDD() || reportBeginDate.getYYYYMMDD()==19000101))
				reportBeginDate.setDate(minDate);

			if( maxDate!=-1 && (reportEndDate.toString().equals("") || maxDate > reportEndDate.getYYYYMMDD() || reportEndDate.getYYYYMMDD()==30000101))
				reportEndDate.setDate(maxDate);
		}
	}

    @Override
	public List<Integer> computeTimeIntervals(CtuDate reportBeginDate, CtuDate reportEndDate, String timeUnitType) 
	{
		// Works on copies, so the caller's report dates stay unchanged.
		CtuDate beginDate = null;
		CtuDate endDate = null;

		beginDate = new CtuDate(reportBeginDate.getYYYYMMDD());
		endDate = new CtuDate(reportEndDate.getYYYYMMDD());

		// The result is a flat list of pairs: each start is followed by the next period's start,
		// used as an exclusive end. Callers read it two elements at a time.
		List  timeUnitsList= new LinkedList();

		if(timeUnitType.equals("day"))
		{
			// Day mode yields pairs such as (D, D+1) for every day up to endDate inclusive.
			while ( beginDate.isOlderOrEqual(endDate) )
			{
				timeUnitsList.add(beginDate.getYYYYMMDD());
				beginDate.addDays(1);
				timeUnitsList.add(beginDate.getYYYYMMDD());
			}         
		}
		else if(timeUnitType.equals("week"))
		{
			// Weeks start from the first day of begin's week, so the first period may start before
			// reportBeginDate.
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
			// Months start from the first day of begin's month, and each pair spans one calendar
			// month.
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
			// Seasons step by quarters from the first day of begin's quarter. An unknown unit type
			// gives an empty list.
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

		// The title and category axis stay empty. Both branches of the resType_select test build
		// the same value axis label from isCost and unit.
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
		// The user keys are rebuilt by toKeyList, so each must parse as an int. Report days are
		// filtered inclusively.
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
		// Same condition as the project time report version, on the time report alias s.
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
		// Only "R" usages of the listed users are read, with booked_on filtered inclusively.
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
		// Same condition as getResUsageForProjectTimeReport.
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
		// userKey and projObjKey are ints, so the condition holds only numbers besides the aliases
		// s and c.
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
		// Same single-user, single-project filter on usages, via r.user_key and u.proj_obj_key.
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
		// Project keys are checked by toKeyList, and the date range is inclusive on report_day.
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
		// Only "R" usages of the listed projects are read.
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
		// query_scope holds user keys here and is stored under code 1011.
		String userKeys = fs.getValue("query_scope");  
		String rangeType = fs.getValue("range_type"); 

		String beginDate = "";
		String endDate = "";

		// These date parses are not wrapped in a try, so an unparsable created_at value propagates
		// to the caller.
		boolean dateUserDefined = false;
		if (rangeType.equals("ud"))
		{
			dateUserDefined=true;
			beginDate = new CtuDate(fs.getValue("created_at_0")).toYYYYMMDD();
			endDate = new CtuDate(fs.getValue("created_at_1")).toYYYYMMDD();
		}     

		// The layout is "1011:<user keys>;1003:<range>[:<begin>:<end>]".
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
		// Besides numeric codes the format holds a literal "projName" key. The range is stored
		// again under 1003, as the reader expects.
		String spendType = fs.getValue("spend_type"); //1005
		String projName = fs.getValue("textProjName");//projName
		String displayItem = fs.getValue("display_item");//1004
		String chooseType = fs.getValue("choose_type");//1020
		String rangeType = fs.getValue("range_type"); //1003
		String timeType = fs.getValue("time_type"); //1006

		String format = "1004:" + displayItem + ";1005:" + spendType + ";projName:" +projName + ";1003:" 
				+ rangeType + ";1020:" + chooseType+ ";1006:" + timeType;
		return format;

	}

    @Override
	public String getHumanResourceReportFormat(FormSetting fs)
	{
		// Every entry ends with ";". Code 1008 holds user names in this report but member keys in
		// the reserved report, so each code's meaning depends on the report type.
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
		// Only the chosen user names are kept in this report's format.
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
		// Entries are split with String.split(":"). A missing value becomes "", and an empty key
		// is skipped.
		List queryList = CtuUtil.makeTokens(queryStr, ";");//split by ; into entries such as "1011:..." and "1003:..."

		Iterator queryIterator = queryList.iterator();
		while(queryIterator.hasNext())
		{
			String query = (String)queryIterator.next();

			String[] queryArray = query.split(":");

			String key = queryArray[0];//1011,1003
			String value = "";
			if (queryArray.length > 1)
			{
				value = queryArray[1];
			}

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
				// A "ud" range must carry both dates. Missing tokens raise
				// ArrayIndexOutOfBoundsException and non-numeric ones NumberFormatException,
				// neither of which is caught.
				if (value.equals("ud")) // user define
				{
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

			// The recognized keys are 1005, projName, 1004, 1020, 1003 and 1006. 1003 may appear
			// in the format as well, and the later entry overwrites range_type.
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

		// The "both" spend type forces hour units, overriding any time_type read above.
		if(fs.getValue("spend_type").equals("both"))
		{	
			fs.put("time_type", "hour");
		}
	}

	private static String toKeyList(String keys)
	{
		// Rebuilds a comma list of integers: blanks are dropped and every token must parse as an
		// int. " 3, ,15" becomes "3,15", and "abc" throws NumberFormatException.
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

    /**
 * Service that builds resource report form settings, query and format strings,
 * chart data and resource category or skill level lists.
 */

    /**
     * 从ResourceReport对象里填充FormSetting参数
     */
    @Override
    public void populateHumanResourceReportFormSetting(ResourceReport report, FormSetting fs) {

        // populate query string
        String queryStr = report.getQuery();
        // The query part restores 1011 scopes and the 1003 range.
        List<String> queryList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : queryList) {
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }

            if (key.equals("1011")) {
                fs.putCommaSeparatedStrings("query_scope", value);

            } else if (key.equals("1003")) {
                // A stored "ps" range is loaded as "pw".
                if (value.equals("ps")) {
                    value = "pw";
                }
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }

            }
        }

        //populate format string
        String formatStr = report.getFormat();
        List<String> formats = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formats) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }

            if (key.equals(String.valueOf(1005))) {
                // Stored spend types "money" and "time,money" are loaded as "cost" and "both", the
                // values the form uses.
                if (value.equals("money")) {
                    value = "cost";
                }
                if (value.equals("time,money")) {
                    value = "both";
                }
                fs.putString("spend_type", value);

            } else if (key.equals(String.valueOf(1008))) {
                fs.putCommaSeparatedStrings("textUserName", value);

            } else if (key.equals(String.valueOf(1004))) {
                fs.put("display_item", value);

            } else if (key.equals(String.valueOf(1020)) || key.equals(String.valueOf(1007))) {
                // Either 1020 or 1007 fills choose_type, whichever comes later in the string.
                fs.put("choose_type", value);

            } else if (key.equals(String.valueOf(1021))) {
                fs.put("time_unit_type", value);

            }
        }


    }

    @Override
    public void populateHumanResourceWorkSummaryReportFormSetting(ResourceReport report, FormSetting fs) {

        // populate query string
        String queryStr = report.getQuery();
        // The query side matches the human resource reader, including the "ps" to "pw" change.
        List<String> queryList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : queryList) {
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.isEmpty()) {
                continue;
            }
            if (key.equals("1011")) {
                fs.putCommaSeparatedStrings("query_scope", value);
            } else if (key.equals("1003")) {
                if (value.equals("ps")) {
                    value = "pw";
                }
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }

            }
        }

        //populate format string
        String formatStr = report.getFormat();
        List<String> formats = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formats) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.isEmpty()) {
                continue;
            }
            // Only 1008 user names are read from this report's format.
            if (key.equals(String.valueOf(1008))) {
                fs.putCommaSeparatedStrings("textUserName", value);
            }
        }


    }


    @Override
    public String getQueryFromOrgResReport(FormSetting fs) {

        // The layout is "1014:<orgs>;1015:<resource types>;1003:<range>[:<begin>:<end>]". Unlike
        // the across-project version, date parse failures are not caught.
        String orgSelect = fs.getValue("org_select");
        String resTypeSelect = fs.getValue("resType_select");
        String rangeType = fs.getValue("range_type");
        String beginDate = "";
        String endDate = "";
        boolean dateUserDefined = false;
        if (rangeType.equals("ud")) {
            dateUserDefined = true;
            beginDate = new CtuDate(fs.getValue("created_at_0")).toYYYYMMDD();
            endDate = new CtuDate(fs.getValue("created_at_1")).toYYYYMMDD();
        }
        String query = "1014:" + orgSelect
                + ";1015:" + resTypeSelect
                + ";1003:" + rangeType
                + (dateUserDefined ? ":" + beginDate + ":" + endDate : "");
        return query;
    }

    @Override
    public String getFormatFromOrgResReport(FormSetting fs) {

        // Time type, time unit and the interval-chart flag are written only when set. The flag
        // uses its field name as key instead of a number.
        String conditionType = fs.getValue("condition_type");
        String contentType = fs.getValue("content_type");
        String unitType = fs.getValue("unit_type");
        String timeType = fs.getValue("time_type");
        String chooseType = fs.getValue("choose_type");
        String timeUnit = fs.getValue("time_unit"); // season, month, week, day

        StringBuilder format = new StringBuilder();
        format.append("1016:" + conditionType + ";");
        format.append("1017:" + contentType + ";");
        format.append("1018:" + unitType + ";");
        if (!timeType.equals("")) {
            format.append("1006:" + timeType + ";");
        }
        format.append("1020:" + chooseType + ";");
        if (!timeUnit.equals("")) {
            format.append("1021:" + timeUnit + ";");
        }
        if (!fs.getValue("canShowTimeIntervalChart").equals("")) {
            format.append("canShowTimeIntervalChart" + ":" + fs.getValue("canShowTimeIntervalChart") + ";");
        }
        return format.toString();
    }

    @Override
    public void populateOrgResReportFormSetting(ResourceReport report, FormSetting fs) {

        // Restores the org and resource-type selections as multi-value fields, plus the range.
        String queryStr = report.getQuery();
        List<String> querysList = CtuUtil.makeTokens(queryStr, ";");
        for (String query : querysList) {
            String[] queryArray = query.split(":");
            String key = queryArray[0];
            String value = "";
            if (queryArray.length > 1) {
                value = queryArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }
            if (key.equals("1014")) {
                fs.putCommaSeparatedStrings("org_select", value);

            } else if (key.equals("1015")) {
                fs.putCommaSeparatedStrings("resType_select", value);


            } else if (key.equals("1003")) {
                fs.put("range_type", value);

                if (value.equals("ud")) {
                    String beginDate = queryArray[2];
                    String endDate = queryArray[3];
                    fs.putString("created_at_0", new CtuDate(Integer.parseInt(beginDate)).toString());
                    fs.putString("created_at_1", new CtuDate(Integer.parseInt(endDate)).toString());
                }
            }
        }

        // Format codes 1016-1018, 1006, 1020, 1021 and the named interval-chart flag each fill
        // their own field. Unknown keys are ignored.
        String formatStr = report.getFormat();
        List<String> formatsList = CtuUtil.makeTokens(formatStr, ";");
        for (String format : formatsList) {
            String[] formatArray = format.split(":");
            String key = formatArray[0];
            String value = "";
            if (formatArray.length > 1) {
                value = formatArray[1];
            }

            if (key == null || key.equals("")) {
                continue;
            }
            if (key.equals("1016")) {
                fs.putString("condition_type", value);

            } else if (key.equals("1017")) {
                fs.putString("content_type", value);

            } else if (key.equals("1018")) {
                fs.putString("unit_type", value);

            } else if (key.equals("1006")) {
                fs.putString("time_type", value);

            } else if (key.equals("1020")) {
                fs.putString("choose_type", value);

            } else if (key.equals("1021")) {
                fs.putString("time_unit", value);
            } else if (key.equals("canShowTimeIntervalChart")) {
                fs.put("canShowTimeIntervalChart", value);
            }

        }
    }

    @Override
    public void prepareOrgResReportOrgList(int companyKey, User user, FormSetting fs, List<Integer> orgToCheckList) throws ServerException {
        // Appends the selected org keys that are not yet in the caller's list, keeping the
        // first-seen order.
        List<Integer> orgKeyList = fs.getIntegers("org_select");
        for (int key : orgKeyList) {
            if (!orgToCheckList.contains(key)) {
                orgToCheckList.add(key);
            }
        }
    }

    @Override
    public void prepareOrgResReportRcSlList(int companyKey, FormSetting fs, List<Integer> rcToCheckList, List<Integer> slToCheckList) throws ServerException {


        // Each token has the form "<type>%<key>", such as "resCategory%-2" or "skillLevel%924". A
        // token without "%" fails with ArrayIndexOutOfBoundsException.
        String resTypeKeyStr = fs.getValue("resType_select"); // format:  "resCategory%-2,skillLevel%924"
        List resTypeKeyList = CtuUtil.makeTokens(resTypeKeyStr, ",");
        TreeRoot hrbsTree = resourceIF.getHRBSTree(companyKey);

        for (Object keyObj : resTypeKeyList) {
            String keyStr = (String) keyObj;
            String objType = keyStr.split("%")[0];
            int objKey = Integer.parseInt(keyStr.split("%")[1]);

            if (objType.equals("resCategory")) {
                // 传入的为rc,　先将rc自身加入list, 然后获取所有子节点中的rc和sl放入list
                TreeNode rcNode = hrbsTree.getTreeNode(objKey);
                ResourceCategory rc = (ResourceCategory) rcNode.getValue();

                // A category that holds resources is listed itself. Otherwise, if it holds skill
                // levels, all its levels are listed; when getSkillLevels returns null the category
                // itself is added and the token is done.
                if (rc.getRcBase().containsResource() && !rcToCheckList.contains(objKey)) {
                    rcToCheckList.add(objKey);

                } else { // 加入rc的sl
                    if (rc.getRcBase().containsSL()) {
                        List slList = rc.getSkillLevels();
                        if (slList == null) { //if not sl exist, add this rc
                            rcToCheckList.add(objKey);
                            continue;
                        }
                        for (Object slObj : slList) {
                            SkillLevel sl = (SkillLevel) slObj;
                            if (!slToCheckList.contains(sl.getSLObjKey())) {
                                slToCheckList.add(sl.getSLObjKey());
                            }
                        }
                    }
                }

                // Only categories that contain sub-categories go on to examine their descendants.
                if (!rc.getRcBase().containsRC()) {
                    continue;
                }

                // A category without descendants is listed itself, even when it was already added
                // above.
                List childNodeList = hrbsTree.getAllChildren(objKey);
                if (childNodeList.size() == 0) {
                    rcToCheckList.add(objKey);
                    continue;
                }

                // Each descendant category that holds resources is listed itself. Otherwise its
                // skill levels are listed, if it has any.
                for (Object obj : childNodeList) {
                    TreeNode node = (TreeNode) obj;
                    ResourceCategory child = (ResourceCategory) node.getValue();
                    if (child.getRcBase().containsResource() && !rcToCheckList.contains(node.getNodeKey())) {
                        rcToCheckList.add(node.getNodeKey());

                    } else if (child.getRcBase().containsSL()) {
                        // 将树rc的sl放入list
                        List slList = child.getSkillLevels();
                        if (slList != null) {
                            for (Object slObj : slList) {
                                SkillLevel sl = (SkillLevel) slObj;
                                if (!slToCheckList.contains(sl.getSLObjKey())) {
                                    slToCheckList.add(sl.getSLObjKey());
                                }
                            }
                        }

                    }
                }


            } else if (objType.equals("skillLevel")) {
                // Skill level tokens are added directly, without duplicates. Unknown types are
                // logged and skipped.
                if (!slToCheckList.contains(objKey)) {
                    slToCheckList.add(objKey);
                }

            } else {
                log.warn("resTypeKeyList parse keys error: \"" + keyStr + "\", skipping this data");
            }
        }

    }

    @Override
    public List getDataForOrgResReportChartTypeOne(HashMap<String, RmReportOrgResTypeBean> dataBeanMap, boolean isReserve, boolean isActual, boolean isCost, CtuResourceBundle rb) {
        // One booking entry and/or one actual entry per bean, both with the same category. Values
        // are rounded half-up to one decimal.
        List dataList = new LinkedList();

        for (RmReportOrgResTypeBean bean : dataBeanMap.values()) {
            String orgName = bean.getOrgName();
            String rcName = bean.getRcName();
            String slName = bean.getSlName();
            // Names not set on the bean appear as "null" in the category, because String
            // concatenation turns a null into that text.
            String category = orgName + " " + rcName + " " + slName; // 分组名称

            if (isReserve) {
                HashMap map = new HashMap();
                map.put("category", category);
                map.put("series", rb.getString("wm.label.multi_proj_report_book")); // 数据类别
                double value = bean.getTotalReserveManPowerTime();
                if (isCost) {
                    value = bean.getTotalReserveManPowerCost();
                }
                BigDecimal bd = new BigDecimal(value);
                map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
                dataList.add(map);
            }

            if (isActual) {
                HashMap map = new HashMap();
                map.put("category", category);
                map.put("series", rb.getString("wm.label.multi_proj_report_actual")); // 数据类别
                double value = bean.getTotalActualManpowerTime();
                if (isCost) {
                    value = bean.getTotalActualManpowerCost();
                }
                BigDecimal bd = new BigDecimal(value);
                map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
                dataList.add(map);
            }
        }
        return dataList;
    }

    @Override
    public List getDataForOrgResReportChartTypeTwo(Company company, FormSetting fs, CtuDate reportBeginDate, CtuDate reportEndDate, Map<Integer, WorkMonthCalculator> projKeyToCalculator, List<ResourceUsage> planResUsageList, List<TimeReport> timeReportsList, boolean isCost, CtuResourceBundle rb) {
        // Builds two series over the periods from computeTimeIntervals: all booking entries first,
        // then all actual entries, one per period.
        List dataList = new LinkedList();
        String timeType = fs.getValue("time_type");
        String timeUnitType = fs.getValue("time_unit");
        CtuDate startDate = null;
        float reserveTotal = 0;
        int workDaysInMonths; // 项目所在月份含有的工作天数
        int bookDate = 0;
        int workHoursPerDay;

        List timeUnitsList = computeTimeIntervals(reportBeginDate, reportEndDate, timeUnitType);
        // timeUnitsList holds pairs of [start, end) dates
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            // Each pair gives a period start and the next period's start, so rows are counted when
            // start ≤ date < end.
            int startFrom = (int) timeUnitsList.get(i);
            int endAt = (int) timeUnitsList.get(i + 1);

            reserveTotal = 0;
            for (ResourceUsage resUsage : planResUsageList) {
                bookDate = resUsage.getBookedOn();
                if (bookDate >= startFrom && bookDate < endAt) {
                    WorkMonthCalculator calculator = projKeyToCalculator.get(resUsage.getProjObjKey());
                    // The calendar is only consulted for rows inside the period. Month mode uses
                    // it to turn day figures into months.
                    workDaysInMonths = calculator.getDaysInMonth(bookDate);
                    if (isCost) {
                        reserveTotal += resUsage.getRtCost() + resUsage.getOtCost();
                    } else {
                        if (timeType.equals("hour")) {
                            reserveTotal += resUsage.getRt() + resUsage.getOt();
                        } else if (timeType.equals("day")) {
                            reserveTotal += resUsage.getRtInDays() + resUsage.getOtInDays();
                        } else if (timeType.equals("month")) {
                            reserveTotal += (resUsage.getRtInDays() / workDaysInMonths) + (resUsage.getOtInDays() / workDaysInMonths);
                        }
                    }
                }
            }

            startDate = new CtuDate(startFrom);
            String category = "";
            // Category labels depend on the unit: "M/D" for days, year and week number plus the
            // start day for weeks, year and month for months, year and quarter for seasons.
            if (timeUnitType.equals("day")) {
                category = startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("week")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " W" + startDate.getWeek() + " " + startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("month")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getMonth() + rb.getString("wm.label.month");
            } else if (timeUnitType.equals("season")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getQuarter() + rb.getString("wm.label.season");
            }

            HashMap map = new HashMap();
            map.put("category", category);
            map.put("series", rb.getString("wm.label.multi_proj_report_book")); // 数据类别
            BigDecimal bd = new BigDecimal(reserveTotal);
            map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
            dataList.add(map);

        }

        float actualTotal = 0;
        int reportDate;
        int workHoursPerMonth;
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            int startFrom = (int) timeUnitsList.get(i);
            int endAt = (int) timeUnitsList.get(i + 1);

            actualTotal = 0;
            // The actual pass looks up the project calendar for every report, inside or outside
            // the period.
            for (TimeReport report : timeReportsList) {
                workHoursPerDay = company.getWorkhoursPerDay();
                WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
                workHoursPerMonth = workHoursPerDay * calculator.getDaysInMonth(report.getReportDay());

                reportDate = report.getReportDay();
                if (reportDate >= startFrom && reportDate < endAt) {
                    if (isCost) {
                        actualTotal += report.getRtCost() + report.getOtCost();
                    } else {
                        if (timeType.equals("hour")) {
                            actualTotal += (report.getRt() + report.getOt());
                        } else if (timeType.equals("day")) {
                            // Day mode divides hours by the company hours per day, and month mode
                            // divides them by hours per day times the month's working days.
                            actualTotal += (report.getRt() / workHoursPerDay) + (report.getOt() / workHoursPerDay);
                        } else if (timeType.equals("month")) {
                            actualTotal += (report.getRt() / workHoursPerMonth) + (report.getOt() / workHoursPerMonth);
                        }
                    }
                }
            }
            startDate = new CtuDate(startFrom);
            String category = "";
            if (timeUnitType.equals("day")) {
                category = startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("week")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " W" + startDate.getWeek() + " " + startDate.getMonth() + "/" + startDate.getDay();
            } else if (timeUnitType.equals("month")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getMonth() + rb.getString("wm.label.month");
            } else if (timeUnitType.equals("season")) {
                category = startDate.getYear() + rb.getString("wm.label.year") + " " + startDate.getQuarter() + rb.getString("wm.label.season");
            }

            HashMap map = new HashMap();
            map.put("category", category);
            map.put("series", rb.getString("wm.label.multi_proj_report_actual")); // 数据类别
            BigDecimal bd = new BigDecimal(actualTotal);
            map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue()); // 数据值
            dataList.add(map);

        }

        return dataList;
    } 
    
    @Override
    public List<ResourceUsage> findResourceUsagesJoinTask(int companyKey, Literal extraWhere) {
        // Pass-through to the usage query joined with tasks. extraWhere may use the task alias t.
        return resourceDao.findResourceUsagesJoinTask(companyKey, extraWhere);
    }

    @Override
    public HashMap<Integer, Integer> getActiveAndTopWorkPackageKeyMap(int companyKey, TreeRoot treeRoot,
            List<ResourceUsage> resourceUsageList, List<TimeReport> timeReportsList) {
        // Maps each task with a usage or time report to its top-level work package: the chain node
        // whose parent key is 0, or the task itself when it sits directly under the project.
        HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
        
        if (resourceUsageList != null) {
            for (ResourceUsage resourceUsage : resourceUsageList) {
                // Tasks that cannot be loaded are skipped.
                TaskBase taskBase = taskIF.getTaskBase(companyKey, resourceUsage.getRootObjKey());
                if (taskBase == null) {
                    continue;
                }
                // The task's parent topic chain is scanned, and the last node with parent key 0
                // wins.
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
        
        if (timeReportsList != null) {
            for (TimeReport timeReport : timeReportsList) {
                TaskBase taskBase = taskIF.getTaskBase(companyKey, timeReport.getTaskObjKey());
                if (taskBase != null) {
                    // Tasks already mapped from usages are not looked up again for time reports.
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
    
    @Override
    public CtuDate getMaxiumDateWithin(List<ResourceUsage> usages, List<TimeReport> reports){
        // Latest date over both lists. Both lists must be non-null; see getExtremeDateWithin.
        return getExtremeDateWithin(usages, reports, true);
    }
    
    @Override
    public CtuDate getMiniumDateWithin(List<ResourceUsage> usages, List<TimeReport> reports){
        // Earliest date over both lists.
        return getExtremeDateWithin(usages, reports, false);
    }

    @Override
    @Transactional
    public void setFreqForUser(int companyKey, int reportKey, int userKey, boolean isFreqReport) {
        // Marks the report as frequently used by the user with one freq_report row (created only
        // when none is there yet), or removes the user's row for it.
        if (isFreqReport) {
            // The frequent-report row is only created when none exists, so repeated marking leaves
            // one row.
            if (!isFreqReportForUser(companyKey, userKey, reportKey)) {
                taskReportDao.createFreqReport(companyKey, reportKey, userKey, 0, "N");
            }
        } else {
            // Unmarking deletes the user's row for the report, whether it exists or not.
            taskReportDao.deleteFreqReport(companyKey, reportKey, userKey);
        }
    }

    @Override
    public List<FreqReport> getFreqReportsForUser(int companyKey, int userKey) {
        // Loads the rows that mark resource reports as frequent for the user.
        return taskReportDao.loadResourceFreqReports(companyKey, userKey);
    }

    @Override
    public List<FreqReport> getOnlyFreqReportsByUser(int companyKey, int userKey) {
        return taskReportDao.loadOnlyFreqReportsByUser(companyKey, userKey);
    }
    
    @Override
    public List getDataForOrgResReportChartTypeThree(FormSetting fs, Company company, 
            CtuDate reportBeginDate, CtuDate reportEndDate,
            List<Integer> orgToCheckList, List<Integer> rcToCheckList, List<Integer> slToCheckList, 
            boolean isReserve, boolean isActual, boolean isCost,
            CompanyOBS comOBS, HRBSRoot hrbsTree, CtuResourceBundle rb, 
            Map<Integer, WorkMonthCalculator> projKeyToCalculator,
            List<ResourceUsage> planResUsageList, List<TimeReport> timeReportsList) throws ServerException {
        
        // Builds one entry per group and period, then adds zero entries for selected groups that
        // have no data.
        String timeUnitType = fs.getValue("time_unit");
        String timeType = fs.getValue("time_type");
        
        List orgKeyList = CtuUtil.makeTokens(fs.getValue("org_select"), ","); // 选择的组织
        List rcslKeyList = CtuUtil.makeTokens(fs.getValue("resType_select"), ","); // 资源类别或者技能等级
        // Counts of selected orgs and resource types decide how rows are grouped, following the
        // same precedence as the bean-based methods.
        int orgSelectedNum = orgKeyList.size();
        int resTypeSelectedNum = rcslKeyList.size();
        
        // 根据“组织id/资源类型或者技能等级”进行分组成map<,>
        // key: 根据“组织id/资源类型或者技能等级”进行分组
        // value：该key对应的值
        MultiValueLinkedHashMap groupMap = new MultiValueLinkedHashMap(); 
        // Only booking rows are grouped when isReserve is set, otherwise only time reports. A
        // single call never charts both.
        if (isReserve) {
            if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                // 根据“组织id/资源类型或者技能等级”进行分组成map<,>
                for (ResourceUsage resUsage : planResUsageList) {
                    int orgKey = resUsage.getResOrgKey();
                    // Skill level key if set, else category key. "<org>/<level or category>"
                    // groups rows the same way computeReserveResUsagesForOrgResReport does.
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
        List timeUnitsList = computeTimeIntervals(reportBeginDate, reportEndDate, timeUnitType);
        // 按时间单元填充数据
        for (int i = 0; i < timeUnitsList.size(); i = i + 2) {
            // Period bounds come as pairs, and the period's end is exclusive.
            int startFrom = (Integer) timeUnitsList.get(i);
            int endAt = (Integer) timeUnitsList.get(i + 1);
            // 根据时间间隔单元，计算category
            startDate = new CtuDate(startFrom);
            String category = "";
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
                // Each group keeps its rows in a list, and the first row supplies the series name.
                List list = (List) groupMap.get(keyObj);
                if (isReserve) {
                    ResourceUsage ru = (ResourceUsage)list.get(0);
                    String series = "";
                    // Booking series names come from the org tree and the row's category and level
                    // names.
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(ru.getResOrgKey());
                        Organization org = (Organization) orgNode.getValue();
                        String orgName = org.getOrgBase().getName();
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
                        // Only rows inside the period add to the value. Month mode divides day
                        // figures by the working days from the project calendar.
                        if (reportDay >= startFrom && reportDay < endAt) {
                            if (isCost) {
                                value += (resUsage.getRtCost() + resUsage.getOtCost());
                            } else {
                                if (timeType.equals("hour")) {
                                    value += (resUsage.getRt() + resUsage.getOt());
                                } else if (timeType.equals("day")) {
                                    value += (resUsage.getRtInDays() + resUsage.getOtInDays());
                                } else if (timeType.equals("month")) {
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
                    BigDecimal bd = new BigDecimal(value);
                    map.put("value", bd.setScale(1, RoundingMode.HALF_UP).doubleValue());
                    dataList.add(map);
                } else if (isActual) {
                    TimeReport tr = (TimeReport)list.get(0);
                    String series = "";
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        TreeNode orgNode = comOBS.getTreeNode(tr.getOrgObjKey());
                        Organization org = (Organization) orgNode.getValue();
                        
                        // Actual series names are resolved through the HRBS tree, adding "/<level
                        // name>" when the category has levels and one matches the row.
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
                        // Each report contributes hours converted by hours per day or by hours per
                        // working month, and only if its date falls in the period.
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
            // Zero entries cover every selected org-category and org-level pair, or each selected
            // org, or each category and level, so each selected series appears in every period.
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
            // All skill levels of the company are loaded again for each period, to name level keys
            // that are not category nodes.
            List allSlList = resourceIF.getSkillLevelByCompanyKey(company.getCompanyKey());
            for (String keyStr : (List<String>)keyList) {
                // Groups that already produced an entry above are not filled again.
                if (!groupMap.containsKey(keyStr)) {
                    String series = "";
                    if (orgSelectedNum > 0 && resTypeSelectedNum > 0) {
                        int orgKey = Integer.parseInt(keyStr.split("/")[0]);
                        int rcslKey = Integer.parseInt(keyStr.split("/")[1]);
                        TreeNode orgNode = comOBS.getTreeNode(orgKey);
                        Organization org = (Organization) orgNode.getValue();
                        
                        String orgName = org.getOrgBase().getName();
                        String rcslName = "";
                        TreeNode rcNode = hrbsTree.getTreeNode(rcslKey);
                        // A key that is not a category node is treated as a skill level. Its
                        // category is found by scanning all levels for a matching key.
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
                    map.put("value", 0d);
                    dataList.add(map);
                }
            }
        }
        return dataList;
    }
	
	@Override
	public Map<Integer, ResourceReport> getKeyM2ResourceReportByUser(int companyKey,
			int userKey) {

	    // LinkedHashMap keeps the DAO's report order while indexing by report key.
	    HashMap<Integer,  ResourceReport> ret =	new LinkedHashMap<Integer, ResourceReport>();	
		List<ResourceReport> ls = resourceDao.loadResourceReportsByUser(companyKey,userKey);
		for (ResourceReport u : ls) {
			ret.put(u.getReportKey(), u);
		}
		return ret;
	}

	@Override
	public boolean isFreqReportForUser(int companyKey,
			int userKey, int reportKey) {
		// Any runtime failure while loading the row is read as "not frequent".
		boolean ret = false;
		try {
			Object tmp = taskReportDao.loadResourceFreqReport(companyKey, userKey, reportKey);
			ret = (tmp != null); 
		} catch (RuntimeException fe) {
			ret = false;
		}
		return ret;
	}      
	
	private CtuDate getExtremeDateWithin(List<ResourceUsage> usages, List<TimeReport> reports, boolean isMaxium) {
		// The maximum starts at 0 and the minimum at Integer.MAX_VALUE. With dates 20240105... no,
		// with usage dates D1 < D2 and a report date D3 < D1, the minimum is D3 and the maximum
		// D2.
		int extremeDate = isMaxium ? 0 : Integer.MAX_VALUE;
		for(ResourceUsage usage : usages) {
			if(isMaxium ? extremeDate < usage.getBookedOn() : extremeDate > usage.getBookedOn()) {
				extremeDate = usage.getBookedOn();
			}
		}
 		for(TimeReport report : reports) {
			if(isMaxium ? extremeDate < report.getReportDay() : extremeDate > report.getReportDay()) {
				extremeDate = report.getReportDay();
			}
 		}	
 		// When both lists are empty the result is a CtuDate built from 0, not from the MAX_VALUE
 		// start.
 		if(usages.size() == 0 && reports.size() == 0) {
 			extremeDate = 0;
 		}
 		return new CtuDate(extremeDate);
	}
	
	@Override
	public List<ResourceReport> loadAllResourceReports(int companyKey, int userKey) {
		// Report sets are concatenated in the fixed order 0, 5, 1, 2, 3, 6. No other set is
		// loaded.
		List<ResourceReport> resourceReportList = new ArrayList<ResourceReport>();
		List<ResourceReport> projTasksStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 0);
		List<ResourceReport> projectMilestoneSummary = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 5);
		List<ResourceReport> projectSpecificResourceInvestmentStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 1);
		List<ResourceReport> resourceInvestmentStatisticsByOrganizationAndResource = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 2);
		List<ResourceReport> humanResourcesInvestmentStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 3);
		List<ResourceReport> projectWorkTimeDetailedStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 6);

		resourceReportList.addAll(projTasksStatistics);
		resourceReportList.addAll(projectMilestoneSummary);
		resourceReportList.addAll(projectSpecificResourceInvestmentStatistics);
		resourceReportList.addAll(resourceInvestmentStatisticsByOrganizationAndResource);
		resourceReportList.addAll(humanResourcesInvestmentStatistics);
		resourceReportList.addAll(projectWorkTimeDetailedStatistics);
		return resourceReportList;
	}	
	
	@TransRetry
	@Override
	@Transactional
	public void batchUpdateResourceReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateResourceReport) {
		// Reassigns the listed reports between users in one DAO call.
		resourceDao.batchUpdateResourceReport(companyKey, userKey, targetUserKey, reportKeysForUpdateResourceReport);
	}

	
	@Override
	public void prepareHRWorkSummary(Context cont, FormSetting fs) throws ServerException {
		// Company, user and domain are read from the WebMacro context, and labels come from the
		// user's resource bundle.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = user.getResourceBundle();

		// Get begin and end date from the date range setting
		CtuDate reportBeginDate = new CtuDate();
		CtuDate reportEndDate = new CtuDate();
		try {
			// A range parse failure is only logged, and the report dates keep their defaults.
			resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
		} catch (ParseException e) {
			log.warn("setBeginAndEndDateFromDateRangeType error", e);

		}
		//get user briefs list
		String chosenUserKeysString = fs.getValue("query_scope");
		// query_scope holds the chosen user keys as a comma list. The same string is checked again
		// by toKeyList in the time report query.
		List chosenUserKeys = CtuUtil.makeTokens(chosenUserKeysString, ",");
		List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, chosenUserKeys);

		//get time reports
		List<TimeReport> timeReportsList = resourceReportIF.getTimeReportForHumanResourceReport(chosenUserKeysString, companyKey, reportBeginDate, reportEndDate);

		//put keys with its corresponding task/project bases in hash maps
		HashMap<Integer, TaskBase> taskKeysToTaskBases = new HashMap<Integer, TaskBase>();
		HashMap<Integer, ProjectBase> projKeysToProjBases = new HashMap<Integer, ProjectBase>();

		// Task and project bases are cached once per key. A runtime failure on one report is
		// ignored, and that report's entries are then missing from the maps.
		for (TimeReport timeReport : timeReportsList) {
			try {
			int taskObjKey = timeReport.getTaskObjKey();
			if (!taskKeysToTaskBases.containsKey(taskObjKey)) {
				TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
				taskKeysToTaskBases.put(taskObjKey, tb);
			}
			int projObjKey = timeReport.getProjObjKey();
			if (!projKeysToProjBases.containsKey(projObjKey)) {
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
				projKeysToProjBases.put(projObjKey, pb);
			}
			} catch (RuntimeException e) {
				//do nothing
			}
		}
		//report key
		int reportKey = fs.getInt("report_key", -1);
		// A positive shared report key takes precedence over report_key. A saved report is loaded
		// only when report_key is positive and the shared key is negative, so a shared key of
		// exactly 0 loads nothing.
		int sharedReportKey = fs.getInt("shared_report_key", -1);
		ResourceReport resourceReport = null;
		cont.put("reportKey", reportKey);
		if (sharedReportKey > 0) {
			resourceReport = getResourceReportBySharedReportKey(company, sharedReportKey);
		} else if (reportKey > 0 && sharedReportKey < 0) {
			resourceReport = resourceReportIF.getResourceReport(company, reportKey, user.getUserKey(), true);
		}

		//generate HumanResourceWorkSummaryReport
		List<TimeCode> timeCodes = resourceIF.getAllTimeCodes(companyKey);
		Map<Integer, TimeCode> timeCodeKeyToTimeCode = new HashMap<Integer, TimeCode>();
		for (TimeCode code : timeCodes) {
			timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
		}
		
		// The summary is built from the reports, the lookups, the chosen users and the loaded
		// report, which may be null.
		HumanResourceWorkSummaryReport humanResourceWorkSummaryReport
		= new HumanResourceWorkSummaryReport(timeReportsList, projKeysToProjBases, taskKeysToTaskBases,
							timeCodeKeyToTimeCode, userBriefsList, resourceReport, rb, reportBeginDate, reportEndDate);
		cont.put("humanResourceWorkSummaryReport", humanResourceWorkSummaryReport);

		// get holidays List  
		List<String> holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);
		cont.put("holidaysList", holidaysList);
		
		// The range is inclusive, so a single-day report has 1 column.
		int workSummaryDays = humanResourceWorkSummaryReport.getReportBeginDate().daysBetween(humanResourceWorkSummaryReport.getReportEndDate()) + 1;
		
		CtuDate workSummaryDateInTitle = humanResourceWorkSummaryReport.getReportBeginDate().clone();
		JSONArray humanResourceWorkSummaryReportGridColumns = new JSONArray();
		for(int i = 1; i <= workSummaryDays ; i++) {
			JSONObject column = new JSONObject();
			// Headers read "M/D (weekday)". The weekday text comes from
			// "wm.label.weekday_short.<dayOfWeek + 1>", and columns alternate bgColor 1 and 0.
			String headerName = String.format("%d/%d (%s)", workSummaryDateInTitle.getMonth(), workSummaryDateInTitle.getDay(), rb.getString("wm.label.weekday_short." + (workSummaryDateInTitle.getDayOfWeek() + 1)));
			column.put("field", "date" + i);
			column.put("headerName", headerName);
			column.put("bgColor", i % 2);
			String currentDate = String.valueOf(workSummaryDateInTitle.getYYYYMMDD());
			// Holiday dates are compared as yyyymmdd strings.
			if(holidaysList.contains(currentDate)) {
				column.put("isHoliday", true);
			}
			humanResourceWorkSummaryReportGridColumns.put(column);
			workSummaryDateInTitle.addDays(1);
		}
		
		Collection<HumanResourceWorkSummaryReport.UserReport> userReports = humanResourceWorkSummaryReport.getUserReportsMap().values();
		JSONArray humanResourceWorkSummaryReportGridData = new JSONArray();
		for(HumanResourceWorkSummaryReport.UserReport userReport : userReports) {
			
			// One grid row per time code report, with a "date<n>" field for each day of the range
			Collection<HumanResourceWorkSummaryReport.TimeCodeReport> timeCodeReports =  userReport.getTimeCodeReportsMap().values();
			// One grid row per time code of each user, with fields date1 to dateN holding that
			// day's tasks or "".
			for(HumanResourceWorkSummaryReport.TimeCodeReport report : timeCodeReports) {
				CtuDate workSummaryDate = humanResourceWorkSummaryReport.getReportBeginDate().clone();
				JSONObject reportRowData = new JSONObject();
				reportRowData.put("userName", userReport.getUserName());
				reportRowData.put("projName", report.getName());
				reportRowData.put("projId", report.getId());
				reportRowData.put("rtTime", report.getActualRegularTime());
				reportRowData.put("otTime", report.getActualOverTime());
				for(int i = 1 ; i <= workSummaryDays ; i++ ) {
					if(report.containsDayReport(workSummaryDate.getYYYYMMDD())) {
						reportRowData.put("date" + i, report.getDayReport(workSummaryDate.getYYYYMMDD()).getTasks());
					} else {
						reportRowData.put("date" + i, "");
					}
					workSummaryDate.addDays(1);
				}
				humanResourceWorkSummaryReportGridData.put(reportRowData);
			}
			
			// Each user ends with a total row that has no date fields and an empty project ID.
			JSONObject userTotalReportRowData = new JSONObject();
			HumanResourceWorkSummaryReport.TimeCodeReport userTotalReport = userReport.getTimeCodeTotalReport();
			userTotalReportRowData.put("userName", userReport.getUserName());
			userTotalReportRowData.put("projName", userTotalReport.getName());
			userTotalReportRowData.put("projId", "");
			userTotalReportRowData.put("rtTime", userTotalReport.getActualRegularTime());
			userTotalReportRowData.put("otTime", userTotalReport.getActualOverTime());
			humanResourceWorkSummaryReportGridData.put(userTotalReportRowData);
		}
		
		// The grand total row closes the grid and puts the total report's name in the user column.
		JSONObject totalReportRowData = new JSONObject();
		HumanResourceWorkSummaryReport.TimeCodeReport totalReport = humanResourceWorkSummaryReport.getTotalUserReport().getTimeCodeTotalReport();
		totalReportRowData.put("userName", totalReport.getName());
		totalReportRowData.put("projName", "");
		totalReportRowData.put("projId", "");
		totalReportRowData.put("rtTime", totalReport.getActualRegularTime());
		totalReportRowData.put("otTime", totalReport.getActualOverTime());
		humanResourceWorkSummaryReportGridData.put(totalReportRowData);
		
		cont.put("humanResourceWorkSummaryReportGridColumns", humanResourceWorkSummaryReportGridColumns);
		cont.put("humanResourceWorkSummaryReportGridData", humanResourceWorkSummaryReportGridData);
		
		//store report and form setting in session
		String sessionKey = "humanResourceWorkSummaryReport";
		// The report and its FormSetting are kept in the session only for web contexts. Other
		// contexts still receive the grid data and the session key.
		if (cont instanceof WebContext) {
			session.setAttribute((WebContext)cont, domain.getDomainID(), "humanResourceWorkSummaryReportData", humanResourceWorkSummaryReport);
			session.setAttribute((WebContext)cont, domain.getDomainID(), sessionKey, fs);
		}
		cont.put("sessionKey", sessionKey);
		cont.put("nowDate", new CtuDate(new Date()));
		TMWMUtil.setFormSetting(cont, fs);
	}
	
	private ResourceReport getResourceReportBySharedReportKey(Company company, int sharedReportKey) throws ServerException {
		// The shared report's parent key is used as the report key and its creator as the owner,
		// so the ownership check inside getResourceReport passes for that creator.
		SharedReport sharedReport = sharedReportIF.getSharedReportByReportKey(company.getCompanyKey(), sharedReportKey);
		if (sharedReport != null) {
			return resourceReportIF.getResourceReport(company, sharedReport.getParentObjKey(),
					sharedReport.getCreatedBy(), true);
		} else {
			log.warn("Get Shared Report failed!");
			return null;
		}
		
	}

  /**
   * Setup the automatic email of the resource report.
   */
  @Transactional
  public void setupAutoEmail(Company company, User user, Project proj,
      ResourceReport report, FormSetting fs) throws ValidationException, ServerException {
    // Validates the auto email settings, stores them on the report and schedules the job. All of
    // it runs inside one transaction.
    int companyKey = company.getCompanyKey();
    int reportKey = report.getReportKey();
    
    //we expand emailTo and hiddenEmailTo when we setup auto email.
    //we need to store the info to recover the list when editing auto email.    
    ValidationException ve = new ValidationException();    
    
    String eventAlarmEmailList = fs.getValue("extra_email_list");
    // The hidden list defaults to empty when the field is absent. The final argument 1 asks
    // expandEmailTo for the auto email address expansion.
    String hiddenEventAlarmEmailList = fs.getValue("hidden_extra_email_list", "");
    // 1: expand the addresses for auto email
    String expandEventAlarmEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, hiddenEventAlarmEmailList, company, user, 1);
    
    // The expanded list is put into fs before AutoEmailInfo is built from fs.
    fs.put("expandEventAlarmEmailList", expandEventAlarmEmailList);
    
    AutoEmailInfo autoEmailInfo = new AutoEmailInfo(fs, ve, false);

    // repeat type 0 means the email is never sent
    if (autoEmailInfo.repeatType == 0) {
      // Repeat type 0 is refused first, before any validation messages collected in ve are thrown.
      throw new InvalidParameterServerException("invalid auto email repeat type");
    }
    if (ve.hasMessage()) {
      throw ve;
    }

    // Project members who can work on the project but not manage it are limited to sending the
    // email to themselves.
    if (proj != null) {
      UserProjRole upr = projectIF.computeUserProjRole(proj, user);
      // Members who can work on the project but not manage it
      // can only send the email to themselves.
      if (upr.canWork() && !upr.canManage()) {
        autoEmailInfo.sendToSelfOnly();
      }
    }

    //save autoEmailInfo to db
    resourceDao.updateResourceReportEmailInfo(
      companyKey,
      user.getUserKey(), 
      report.getReportKey(), 
      autoEmailInfo.emailTime, 
      autoEmailInfo.repeatType, 
      autoEmailInfo.repeatModifier,
      autoEmailInfo.emailTo,
      autoEmailInfo.emailList
    );

    //schedule the job for auto email (job type 2)
    notifierIF.createAlarmInDB(companyKey, 2, reportKey);
    // The alarm is stored first and then registered with the notifier, both as job type 2.
    notifierIF.addAlarm(company, 2, reportKey, 0);
  }
  
  /**
   * Remove the resource report auto email.
   */
  @Transactional
  public void removeAutoEmail(Company company, User user, int reportKey) throws ServerException {
    // Clears the email fields with zeros and empty strings, then removes both the stored alarm and
    // the registered one.
    resourceDao.updateResourceReportEmailInfo(
      company.getCompanyKey(),
      user.getUserKey(), 
      reportKey, 
      0, 
      0, 
      "",
      "",
      ""
    );
    
    notifierIF.deleteAlarmFromDB(2, reportKey);
    notifierIF.removeAlarm(2, reportKey, 0);
  }

  @Transactional
  public void setFreqResourceReportForUser(Company company, int userKey, int reportKey, boolean isFreqReport) throws ServerException {
    // The report is loaded without an ownership check. A missing report is only logged, and the
    // frequent flag is still set or cleared.
    ResourceReport resourceReport = getResourceReport(company, reportKey, userKey, false);        
    if (resourceReport == null) {
      log.warn("setFreqResourceReportForUser(): ResourceReport(reportKey=" + reportKey + ") not found!");
    }
    setFreqForUser(
        company.getCompanyKey(), 
        reportKey, 
        userKey,
        isFreqReport);
  }
}
