package com.fenmetia.tm.server.migration;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * migrate existing non-project issues to admin's worksheets
 * 
 * main steps:
 * 
 * 1. find all the non project issues in the current companies
 * 2. create WorkSheet based on issue type names, worksheets of archived issue types are not enabled
 * 3. move issues into the admin's work sheets based on issue type
 * 4. add the issues' owners/managers (other than admin) into the work sheet team
 * 5. add related issue types into the work sheet
 * 6. add issue to the lucene index
 */
public class MigrateNonProjectIssue {

	@Configurable(preConstruction = true, autowire=Autowire.BY_TYPE)
	static class MigrationHelper implements Runnable {
		
		@Autowired
		private DomainIF domainIF;

		@Autowired
		private CompanyIF companyIF;
		
		@Autowired
		private UserDaoIF userDaoIF;
		
		@Autowired
		private MarsDaoIF marsDaoIF;

		@Autowired
		private MarsIF marsIF;
		
		@Autowired
		private WorkSheetIF workSheetIF;
		
		@Autowired
		private WorkSheetDaoIF workSheetDaoIF;

		@Autowired
		private SearchIF searchIF;
		
		@Autowired
		private ToDoDaoIF toDoDaoIF;

		public void createIssueLuceneIndexes(Company myco, Issue issue) {
			// Starts from a default date so there is a value to fall back on if the conversion
			// below throws.
			CtuDate cDate = new CtuDate();
			try {
				cDate = new CtuDate(issue.getCreatedAt(), myco.getTimeZone());
			} catch(Exception e) {
				// If building the date from the creation time and the company time zone throws,
				// today's date is used, so indexing still goes ahead.
				cDate.setToToday();
			}
			
			searchIF.createSearchIndex(myco, 18, issue,
					cDate.getYYYYMMDD(), 0);
		}
		
		/**
		 * Builds the link between the new worksheet and the issue type, with sequence number 0,
		 * not archived and app-archived set.
		 */
		private WorkSheetIssueType convert(IssueType issueType, int workSheetObjKey) {
			WorkSheetIssueType workSheetIssueType = new WorkSheetIssueType();
			workSheetIssueType.setWsaObjKey(workSheetObjKey);
			workSheetIssueType.setIssueTypeKey(issueType.getIssueTypeKey());
			workSheetIssueType.setCompanyKey(issueType.getCompanyKey());
			workSheetIssueType.setIssueTypeSeqNo(0.00);
			workSheetIssueType.setArchived(false);
			workSheetIssueType.setAppArchived(true);
			
			// Entries that do not parse, or that parse to zero or less, are dropped. For example,
			// ["3","x","-2","7"] becomes [3,7].
			int[] relatedIssueTypes = issueType.getRelatedIssueTypeList().stream().map(s -> {
				try {
					return Integer.parseInt(s);
				} catch(Exception e) {
					return 0;
				}
			}).filter(t -> t > 0).mapToInt(Integer::intValue).toArray();
			workSheetIssueType.setRelatedIssueTypes(relatedIssueTypes);
			
			return workSheetIssueType;
		}
		
		@Transactional
		public void updateWorkSheetTeam(Company company, User admin, WorkSheet workSheet, List<Issue> nonProjectIssues) throws Exception {
			for(Issue issue: nonProjectIssues) {
				// Only the in-memory copies are re-rooted here; the database rows were updated
				// earlier by key, and this keeps the search index consistent with them.
				issue.setRootObjKey(workSheet.getWorkSheetObjKey());
				issue.setParentObjKey(workSheet.getWorkSheetObjKey());
				
				createIssueLuceneIndexes(company, issue);
			}
			
			// A set keeps each manager and owner once and skips the admin. With admin 1 and issues
			// (manager 1, owner 5) and (manager 5, owner 8), the result is {5,8}, joined as "5,8"
			// in HashSet order. If every key is the admin's, the worker team is an empty string.
			Set<Integer> memberObjKey = new HashSet<Integer>();
			for(Issue issue: nonProjectIssues) {
				if (issue.getManagerKey() != admin.getUserKey()) memberObjKey.add(issue.getManagerKey());
				if (issue.getOwnerKey() != admin.getUserKey()) memberObjKey.add(issue.getOwnerKey());
			}
			
			ProjTeam projTeam = workSheet.getProjTeam();
			FormSetting fs = new FormSetting();
			String workerTeam = memberObjKey.stream()
						.map(Object::toString)
						.collect(Collectors.joining(","));
			fs.put("worker_team", workerTeam);
			fs.put("guest_team", String.valueOf(-99999));
			
			logger.info("update worksheet team: {}", workSheet.getWorkSheetObjKey());
			logger.info("worker team: {}", fs.getValue("worker_team"));
			logger.info("guest team: {}", fs.getValue("guest_team"));
			
			// The sheet's current members are passed together with the form values, so the service
			// gets both the existing and the requested team.
			workSheetIF.updateTeam(company, admin, workSheet, projTeam.getProjMembers(), fs, null);

		}
		
		@Transactional
		public void enableWorkSheet(WorkSheet workSheet, User admin) throws Exception {
			// The request is sent as a JSON string carrying the worksheet id and the "Y" flag, the
			// form the toggle service takes.
			JSONObject data = new JSONObject();
			data.put("id", workSheet.getWorkSheetObjKey());
			data.put("isWorkSheetEnabledFlag", "Y");
			
			workSheetIF.toggleWorkSheetActivated(workSheet.getCompanyKey(), 
					admin.getUserKey(), 
					data.toString(), new ValidationException());
		}
		
		@Transactional
		public void migrateNonProjectIssues(Company company, int issueTypeKey, List<Issue> nonProjectIssues) throws Exception {
			/* 1. find issue type */
			IssueType issueType = marsDaoIF.loadIssueType(issueTypeKey);
			logger.info("issue type: {}", issueType.getIssueTypeName());
			
			/* 2. find admin */
			User admin = userDaoIF.loadUserByUserID(company.getCompanyKey(), "admin");
			logger.info("admin user: {} ({})", admin.getUserName(), admin.getUserID());
			
			/* 3. create work sheet */
			JSONObject data = new JSONObject();
			// The worksheet is named after the issue type, so each group produces one sheet named
			// after its type.
			data.put("worksheetName", issueType.getIssueTypeName());
			int workSheetObjKey = workSheetIF.createWorkSheet(company.getCompanyKey(), 
					admin.getUserKey(), data.toString());

			/* 4. update work sheet issue type */	
			WorkSheetIssueType workSheetIssueType = convert(issueType, workSheetObjKey); 
			
			workSheetIF.updateWorkSheetIssueType(workSheetIssueType);
			// Flags the new sheet as holding issues, since the issues are moved into it directly
			// rather than through the worksheet service.
			workSheetDaoIF.updateWorkSheetHasIssue(company.getCompanyKey(), workSheetObjKey, true);
			
			/* 5. move issues */
			logger.info("moving {} issues", nonProjectIssues.size());
			Set<Integer> issueObjKeys = nonProjectIssues.stream()
					.map(Issue::getIssueObjKey)
					.collect(Collectors.toSet()); 
			marsDaoIF.updateIssueRootObjKey(company.getCompanyKey(), issueObjKeys, workSheetObjKey);

			/* 6. move todos */
			logger.info("update issue todos...");
			toDoDaoIF.updateNonProjectIssueTodoWorksheetObjKey(issueObjKeys, workSheetObjKey);
			
			/* 7. update team */
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
			updateWorkSheetTeam(company, admin, workSheet, nonProjectIssues);
			
			/* 8. enable worksheet */
			if (!issueType.isArchived()) {
				enableWorkSheet(workSheet, admin);
			}
			
			/* 9. for issue type with process mode, enable task flow */
			if (issueType.isIssueProcessingModeProcess()) {
				logger.info("enable taskflow for worksheet");
				workSheetIF.enableTaskFlowFlag(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
			}
		}
		
		public void migrate(Company company) throws ServerException {
			logger.info("migrate company non project issue: {} {}", company.getDomainId(), company.getCompanyId());

			/* 1. find all the non-project issues */
			StringBuilder s = new StringBuilder();
			s.append(" AND isu.root_obj_key = 0 \n");
			// The extra SQL condition limits the query to issues with no root object, which are
			// the non-project issues.
			List<Issue> nonProjectIssues = marsDaoIF.findIssuesByCompany(company.getCompanyKey(), new Literal(s.toString()), "-1");
			logger.info("found: {} non-project issues", nonProjectIssues.size());
			
			/* 2. group by issue type */
			Map<Integer, List<Issue>> groups = new HashMap<Integer, List<Issue>>();
			for(Issue issue: nonProjectIssues) {
				groups.computeIfAbsent(issue.getIssueTypeKey(), k -> new ArrayList<Issue>())
					.add(issue);
			}
			logger.info("found: {} issue types", groups.size());
			
			/* 3. migrate per group - issueTypes*/
			for(int issueTypeKey: groups.keySet()) {
				// Each group is wrapped in its own try, so a failure in one issue type does not
				// stop the remaining types.
				try {
					migrateNonProjectIssues(company, issueTypeKey, groups.get(issueTypeKey));
				} catch(Exception e) {
					logger.error("fail to migrate", e);
				}
			}
		}
		
		public void run() {
			// A failure to start the domain service is only logged; the loop over domains below
			// still runs.
			try {
				domainIF.start();
			} catch(Exception e) {
				logger.error("fail to setup domain", e);
			}
			
			List<Domain> domains = domainIF.getDomains();
			for(Domain domain : domains) {
				String domainId = domain.getDomainID();
				List<String> companyIds = companyIF.loadCompanyIDsByDomainID(domainId);
				for(String companyId : companyIds) {
					Company company = companyIF.findCompany(domainId, companyId);
					try {
						// Errors are caught per company, so the remaining companies are still
						// migrated.
						migrate(company);
					} catch (Exception e) {
						logger.error("fail to migrate", e);
					}
				}
			}
		}
	}

	private static Logger logger	= LoggerFactory.getLogger(MigrateNonProjectIssue.class);

	public static void main(String [] args) {
		BaseClass.PRODUCTION_MODE = true;
		
		final String [] SPRING_PROFILES = { "pgsql", "mssql", "oracle" };
		
		try {
			Configuration	config	= new Configurations().properties("tm.properties");
			
			// BackEndDB picks the profile by index (0 pgsql, 1 mssql, 2 oracle) and defaults to 0.
			// An index outside 0 to 2 throws inside the try and ends the run with -1.
			int	dbType		= config.getInt("BackEndDB", 0);

			AnnotationConfigApplicationContext ctx 	= new AnnotationConfigApplicationContext();
			ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
			ctx.register(AppConfig.class);
			// The context must be refreshed before the helper is created, so that its injected
			// services exist.
			ctx.refresh();
		} catch(Exception e) {
			logger.error("Unable to initialize the spring context", e);
			System.exit(-1);
			return;
		}
		
		MigrationHelper helper = new MigrationHelper();
		helper.run();
		
		// The exit code is 0 even when groups or companies failed, because those errors are only
		// logged.
		System.exit(0);
	}
}
