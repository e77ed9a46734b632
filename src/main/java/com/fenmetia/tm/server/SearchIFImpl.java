/*
 * Maps search requests onto a full-text index kept per company and handled by Indexer and
 * Searcher. Every operation first resolves the index directory through initSearchDB, which takes
 * the company's search directory from companyIF. Indexing removes the object's existing entry
 * before adding the new one. advancedSearch builds comma-separated key lists from the injected
 * services: accessible projects, bulletin boards, meetings, standalone issues and actions. It
 * passes them with the form's filters to Searcher. Results can then be pruned with
 * checkSearchResultPermission and given display locations with computeDocLocation, which climbs
 * the project's WBS tree.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.LuceneSubject;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.IterationDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;
import com.fenmetia.tm.server.fulltextsearch.Indexer;
import com.fenmetia.tm.server.fulltextsearch.Searcher;
import com.fenmetia.tm.server.fulltextsearch.auth.Authorizer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation for Search Service<br/>
 * 
 */
@Service
public class SearchIFImpl implements SearchIF {
	private static final Logger logger = LoggerFactory
			.getLogger(SearchIFImpl.class);

	@Autowired
	protected Application _app = null;

	/**
	 * Connection source for the standalone issue and action loaders, which open a connection
	 * before the DAO call and close it quietly in finally.
	 */
	@Autowired
	private DataSource tmDB;
	@Autowired
	private MarsDaoIF marsDao;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private BulletinIF bulletinIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private IterationDaoIF iterationDaoIF;

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	/**
	 * Hands the company id and its search directory to Indexer.initSearchDB and returns the path
	 * every index and search call below uses. An IOException propagates, and each caller handles
	 * it in its own way: logging, an empty list, null or ServerException.
	 */
	private String initSearchDB(Company company) throws IOException {
		String indexPath = this.companyIF.getSearchDir(company);
		return Indexer.initSearchDB(company.getCompanyId(), indexPath);
	}

	@Override
	public void createSearchIndex(Company company, int rootObjKey,
			int parentObjKey, int parentObjType, int objKey, int udaSet,
			int searchType, String summary, String description,
			boolean descIsHTML, String attributeData, int createdBy,
			int createdAt, int lastModifiedAt, String knowledgeTypes,
			String isArchived) {
		String indexPath;
		// Deleting before creating keeps one entry per objKey and searchType. If either step
		// throws, the method logs a warning and returns without indexing.
		try {
			indexPath = initSearchDB(company);
			Indexer.deleteSearchIndex(indexPath, objKey, searchType);
		} catch (Exception e) {
			logger.warn("Failed to create index ", e);
			return;
		}
		// Runs outside the try block, so an exception thrown while adding the entry reaches the
		// caller instead of being logged.
		Indexer.createSearchIndex(indexPath, rootObjKey, parentObjKey,
				parentObjType, objKey, udaSet, searchType, summary,
				description, descIsHTML, attributeData, createdBy, createdAt,
				lastModifiedAt, knowledgeTypes, isArchived);
	}

	/**
	 * Same delete-then-create sequence as the overload above, but every indexed field except the
	 * two timestamps is read from the LuceneSubject.
	 */
	@Override
	public void createSearchIndex(Company company, int searchType,
			LuceneSubject docSubject, int createdAt, int lastModifiedAt) {
		String indexPath;
		try {
			indexPath = initSearchDB(company);
			Indexer.deleteSearchIndex(indexPath, docSubject.getObjKey(),
					searchType);
		} catch (Exception e) {
			logger.warn("Failed to create index ", e);
			return;
		}
		Indexer.createSearchIndex(indexPath, docSubject.getRootObjKey(),
				docSubject.getParentObjKey(), docSubject.getParentObjType(),
				docSubject.getObjKey(), docSubject.getUdaSet(), searchType,
				docSubject.getSummary(), docSubject.getDescription(),
				docSubject.descIsHTML(), docSubject.getAttributeData(),
				docSubject.getCreatedBy(), createdAt, lastModifiedAt,
				docSubject.getKnowledgeTypes(),
				docSubject.getIsArchivedFlag());
	}

	@Override
	public void deleteSearchIndex(Company company, int objKey, int searchType) {
		try {
			String indexPath = initSearchDB(company);
			Indexer.deleteSearchIndex(indexPath, objKey, searchType);
		} catch (Exception e) {
			// The exception is swallowed, so a caller cannot tell whether the entry was removed.
			logger.warn("Failed to delete index ");
		}
	}

	@Override
	public void rebuildSearchDB(Company company) {
	}

	/**
	 * Substituted when query_item contains '*'. Because it contains 21, 18 and 19, a wildcard
	 * search also runs all three access-key lookups in advancedSearch.
	 */
	private static final String SEARCH_TYPES_FOR_WILDCARD = "1,2,3,21,18,19,4,9,10,12,16,17,24,25,26,27,28";

	/**
	 * Note search types added when doc library items are searched
	 */
	private static final String SEARCH_TYPES_FOR_DOC_NOTES = "5,6,7,8,13,14";

	@Override
	public List<CtuSearchDocument> basicSearch(Company company,
			String rootObjKeys, String queryString) throws ServerException {
		try {
			String indexPath = initSearchDB(company);
			return Searcher.search(company, indexPath, rootObjKeys, queryString);
		} catch (Exception e) {
			// Any failure, including index setup, is logged with the company id and the converted
			// query. An empty list is returned instead of throwing ServerException.
			logger.warn("basic search failed: {} {} {}", company.getCompanyId(),
					Searcher.convertString(queryString), e.getMessage());
			return new ArrayList<CtuSearchDocument>();
		}
	}

	/**
	 * '*' is the default for query_scope and knowledges and the value given to superusers for both
	 * project and board keys. Every other key list is comma-terminated.
	 */
	@Override
	public List<CtuSearchDocument> advancedSearch(Company company, User user,
			FormSetting<?> fs) throws ServerException {
		String accessibleProjObjKeys;
		String accessibleBulletinBoardKeys;
		// These stay empty unless their search type is requested below, so Searcher gets no extra
		// keys for types not searched.
		String accessibleMeetingInstanceIDs = "";
		String accessibleStandaloneIssueKeys = "";
		String accessibleStandaloneActionObjKeysByOwner = "";
		// Stays '*' when no scope is given or when no board belongs to the scoped projects.
		String userSpecifiedBulletinBoardKeys = "*";

		// Get params from form
		String rootObjKeys = fs.getValue("query_scope", "*");
		String queryStr = fs.getValue("query");
		String createdAt0 = fs.getValue("created_at_0");
		String createdAt1 = fs.getValue("created_at_1");
		String lastModifiedAt0 = fs.getValue("last_modified_at_0");
		String lastModifiedAt1 = fs.getValue("last_modified_at_1");
		String knowledgeKeys = fs.getValue("knowledges", "*");
		/** comma-separated list of search types */
		String searchTypes = fs.getValue("query_item");

		CtuDate createdAfter = null;
		CtuDate createdBefore = null;
		CtuDate modifiedAfter = null;
		CtuDate modifiedBefore = null;

		StringBuilder sb = new StringBuilder();

		// An empty date field leaves its bound null when it is passed to Searcher.
		if (!createdAt0.isEmpty()) {
			createdAfter = new CtuDate(createdAt0);
		}
		if (!createdAt1.isEmpty()) {
			createdBefore = new CtuDate(createdAt1);
		}
		if (!lastModifiedAt0.isEmpty()) {
			modifiedAfter = new CtuDate(lastModifiedAt0);
		}
		if (!lastModifiedAt1.isEmpty()) {
			modifiedBefore = new CtuDate(lastModifiedAt1);
		}
		// prepare bulletin boards user declared
		if (!"*".equals(rootObjKeys)) {
			List<BulletinBoard> boards = this.bulletinIF
					.loadAllBulletinBoards(company.getCompanyKey());
			// Matching is by whole token. For example, scope '12,15' keeps only boards of projects
			// 12 and 15, and scope '1' does not pick a board of project 12. The result looks like
			// '301,302,'.
			List<String> projObjKeys = CtuUtil.makeTokens(rootObjKeys, ",");
			for (BulletinBoard board : boards) {
				if (projObjKeys.contains(Integer.toString(board
						.getProjObjKey()))) {
					sb.append(board.getBbObjKey());
					sb.append(",");
				}
			}
			if (sb.length() > 0) {
				userSpecifiedBulletinBoardKeys = sb.toString();
			}
		}

		if (user.isSuperUser()) {
			accessibleProjObjKeys = "*";
			accessibleBulletinBoardKeys = "*";
		} else {
			List<ProjectBase> accessibleProjects = this.projectIF
					.getProjectsByUser(company.getCompanyKey(), user);
			List<WorkSheetBase> accessibleWorkSheets = this.workSheetIF
					.getWorkSheetsByUser(company.getCompanyKey(), user);

			// keys of all projects of type 'N'
			List<Integer> allAuthorizedProjKeys = this.projectIF
					.findProjObjKeys(company.getCompanyKey(),
							" AND proj_type = 'N'");

			// The builder is shared, so it must be cleared, or the scoped board keys would lead
			// the project list. The leading '0,' means the list is never empty for a
			// non-superuser.
			sb.setLength(0);
			sb.append("0,");
			for (ProjectBase pb : accessibleProjects) {
				sb.append(pb.getProjObjKey());
				sb.append(",");
			}

			// all authorized projects will search be allowed
			for (Integer pKey : allAuthorizedProjKeys) {
				sb.append(pKey);
				sb.append(",");
			}

			for (WorkSheetBase wsb : accessibleWorkSheets) {
				sb.append(wsb.getWorkSheetObjKey());
				sb.append(",");
			}

			// Example: projects 5 and 7, type 'N' project 9 and worksheet 40 give '0,5,7,9,40,'.
			// Duplicates are kept.
			accessibleProjObjKeys = sb.toString();
			// append document center
			if (company.checkDocCenterAccessByUserClassLevel(user
					.getClassLevel())) {
				accessibleProjObjKeys += company.getDocCenterObjKey() + ",";
			}

			// prepare bulletin boards which user can see
			List<BulletinBoard> accessibleBoards = this.bulletinIF
					.getSearchableBulletinBoards(company.getCompanyKey(),
							accessibleProjObjKeys, user);

			sb.setLength(0);
			for (BulletinBoard bb : accessibleBoards) {
				sb.append(bb.getBbObjKey());
				sb.append(",");
			}

			accessibleBulletinBoardKeys = sb.toString();
		}

		// prepare accessible objects for meeting, issues and action that in
		// accessible projects
		if (searchTypes.contains("*")) {
			searchTypes = SEARCH_TYPES_FOR_WILDCARD;
		}
		// These checks match substrings of the comma-separated list, unlike the whole-token check
		// used for doc notes below.
		if (searchTypes.contains("21")) {
			accessibleMeetingInstanceIDs = loadAccessibleMeetingInstanceIDsForSearch(
					company.getCompanyKey(), user.getUserKey());
		}
		if (searchTypes.contains("18")) {
			accessibleStandaloneIssueKeys = loadAccessibleStandaloneIssueKeysForSearch(
					company.getCompanyKey(), user.getUserKey());
		}
		if (searchTypes.contains("19")) {
			accessibleStandaloneActionObjKeysByOwner = loadAccessibleStandaloneActionObjKeysByOwnerForSearch(
					company.getCompanyKey(), user.getUserKey());
		}

		// handle search type for doc notes
		if (CtuUtil.makeTokens(searchTypes, ",").contains(Integer.toString(AppConstants.SEARCH_TYPE_DOC_NOTES))) {
			// Appended after the lookups above, so the added note types play no part in choosing
			// them.
			searchTypes = searchTypes + "," + SEARCH_TYPES_FOR_DOC_NOTES;
		}

		String indexPath;
		try {
			indexPath = initSearchDB(company);
		} catch (IOException e) {
			// Unlike basicSearch, an index setup failure here surfaces to the caller as a
			// ServerException.
			throw new ServerException("initialize index path failed! " + e);
		}

		return (Searcher.search(user.getUserKey(), company, indexPath,
				accessibleProjObjKeys, rootObjKeys, accessibleBulletinBoardKeys,
				userSpecifiedBulletinBoardKeys, accessibleMeetingInstanceIDs,
				accessibleStandaloneIssueKeys,
				accessibleStandaloneActionObjKeysByOwner, searchTypes,
				createdAfter, createdBefore, modifiedAfter, modifiedBefore,
				knowledgeKeys, queryStr));
	}

	@Override
	public List<CtuSearchDocument> userSearch(Company company, String keyword) {

		try {
			String indexPath = initSearchDB(company);
			return (Searcher.doUserSearch(company, indexPath, keyword));
		} catch (IOException e) {
			logger.warn("load index db fail", e);
			// Returns null rather than an empty list when the index cannot be opened, so callers
			// must check for it.
			return null;
		}
	}

	@Override
	public List<CtuSearchDocument> orgSearch(Company company, String keyword) {
		try {
			String indexPath = initSearchDB(company);
			return (Searcher.doOrgSearch(company, indexPath, keyword));
		} catch (IOException e) {
			logger.warn("load index db fail", e);
			// Same null-on-failure result as userSearch.
			return null;
		}
	}

	/**
	 * Load accessible meeting instance ids for search
	 * 
	 * @param companyKey
	 *            company key
	 * @param userKey
	 *            user key
	 * @return accessible meeting instance ids for search
	 */
	private String loadAccessibleMeetingInstanceIDsForSearch(int companyKey,
			int userKey) {
		List<Integer> accessibleMeetingInstanceIDs = marsDao
				.findCanSearchMeetingInstanceIdList(companyKey, userKey, null);
		// Joined by CtuUtil.joinTokens, whereas the two loaders below end every key with a comma.
		return CtuUtil.joinTokens(accessibleMeetingInstanceIDs, ",");
	}

	// accessible standalone issue objKeys which belongs to current user and it
	// is a string format which contains ","
	private String loadAccessibleStandaloneIssueKeysForSearch(int companyKey,
			int userKey) {
		Connection conn = null;
		List<Integer> accessibleStandaloneIssueObjKeys = new LinkedList<Integer>();
		try {
			conn = this.tmDB.getConnection();
			accessibleStandaloneIssueObjKeys = this.marsDao
					.loadStandaloneIssuesByUser(companyKey, userKey);
		} catch (SQLException sqlEx) {
			logger.warn("loadAccessibleStandaloneIssuesForSearch fails ! ",
					sqlEx);
		} finally {
			this.dbUtil.closeQuietly(conn);
		}
		// An empty result, including after a logged SQLException, yields an empty string.
		// Otherwise, for example, [8, 11] gives '8,11,'.
		if (accessibleStandaloneIssueObjKeys.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (Integer accessibleStandaloneIssueObjKey : accessibleStandaloneIssueObjKeys) {
			sb.append(accessibleStandaloneIssueObjKey).append(",");
		}
		return sb.toString();
	}

	// loading standalone actions that current user is the owner of actions
	// it is a string format which contains ","
	private String loadAccessibleStandaloneActionObjKeysByOwnerForSearch(
			int companyKey, int userKey) {
		Connection conn = null;
		List<Integer> accessibleStandaloneActionObjKeysByOwner = new LinkedList<Integer>();
		try {
			conn = this.tmDB.getConnection();
			accessibleStandaloneActionObjKeysByOwner = this.marsDao
					.loadStandAloneActionsByActionOwner(companyKey, userKey);
		} catch (SQLException sqlEx) {
			logger.warn("loadAccessibleStandaloneIssuesForSearch fails ! ",
					sqlEx);
		} finally {
			this.dbUtil.closeQuietly(conn);
		}
		// Same format as the issue keys: [3] gives '3,' and no keys give an empty string.
		if (accessibleStandaloneActionObjKeysByOwner.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (Integer integer : accessibleStandaloneActionObjKeysByOwner) {
			sb.append(integer).append(",");
		}
		return sb.toString();
	}

	/**
	 * The document's flags are read only after its Authorizer has run checkAuthorization. TM
	 * documents outside the project, and master data, are dropped when they still need
	 * authorization. Removal waits for a single removeAll after the loop, because removing inside
	 * the for-each would throw ConcurrentModificationException. docs must therefore be a
	 * modifiable list.
	 */
	@Override
	public void checkSearchResultPermission(List<CtuSearchDocument> docs, User user) {
		Authorizer authorizer;
		List<CtuSearchDocument> removeIndexes = new ArrayList<CtuSearchDocument>();
		for (CtuSearchDocument doc : docs) {
			authorizer = new Authorizer(doc, user);
			authorizer.checkAuthorization();
			if (doc.isTMDoc() && doc.isOutsidesProject() && doc.needAuthorization()) {
				removeIndexes.add(doc);
			} else if (doc.isMasterData() && doc.needAuthorization()) {
				removeIndexes.add(doc);
			}
		}
		if (!removeIndexes.isEmpty()) {
			docs.removeAll(removeIndexes);
		}
	}

	@Override
	public void computeDocLocation(List<CtuSearchDocument> docs, Project project) {
		// Iteration names are loaded only for agile projects, so for other projects the map stays
		// empty. When two iterations share a key, the first name wins.
		Map<Integer, String> iterationNames = new HashMap<>();
		if ("agile".equals(project.getProjBase().getManagementType())) {
			List<Iteration> iterationList = iterationDaoIF.loadIteration(project.getCompanykey(), project.getProjObjKey());
			iterationNames = iterationList.stream()
					.collect(Collectors.toMap(Iteration::getIterationObjKey, Iteration::getIterationName, (it1, it2) -> it1));
		}
		for (CtuSearchDocument doc : docs) {
			// Only documents inside this project that are not attached directly to its root get a
			// location. Bulletin posts, events and news are skipped.
			if (!doc.isOutsidesProject()
					&& doc.getRootObjKey() == project.getProjObjKey()
					&& doc.getParentObjKey() != doc.getRootObjKey()
					&& !doc.isBulletinPost()
					&& !doc.isEvent()
					&& !doc.isNews()) {
				WorkPackage nearestParentOnWBSTree = findNearestParentObjectOnWBSTree(project, doc.getParentObjKey());
				logger.debug("find nearest parent on wbs ? {}", nearestParentOnWBSTree != null);
				if (nearestParentOnWBSTree != null) {
					doc.setLocation(project.getAbsolutePath(nearestParentOnWBSTree));
				}
				// work items placed directly under an iteration (object type 25)
				if (doc.isWorkItem() && doc.getParentObjType() == 25) {
					// This overrides any WBS location set above. Example: project 'Alpha' and
					// iteration 'Sprint 3' give 'Alpha \ Sprint 3', and an unknown iteration key
					// gives 'Alpha \ '.
					String iterationName = iterationNames.getOrDefault(doc.getParentObjKey(), "");
					doc.setLocation(String.format("%s \\ %s", project.getProjBase().getProjName(), iterationName));
				}
			}
		}
	}

	/**
	 * If the key's node on the project tree holds a topic or task, that value is returned.
	 * Otherwise the key is loaded as a task and the search recurses on its parent, climbing until
	 * a topic or task node is found.
	 */
	private WorkPackage findNearestParentObjectOnWBSTree(Project project, int parentObjKey) {
		TreeNode node = project.getTreeRoot().getTreeNode(parentObjKey);
		if (node != null) {
			logger.debug("find node: {}", node.getClass().getName());
			if (node.getValue() instanceof TopicBase) {
				return (TopicBase)node.getValue();
			} else if (node.getValue() instanceof TaskBase) {
				return (TaskBase)node.getValue();
			}
		}

		try {
			TaskBase task = taskIF.getTaskBase(project.getCompanykey(), parentObjKey);
			return findNearestParentObjectOnWBSTree(project, task.getParentObjKey());
		} catch (RuntimeException re) {
			return null;
		}
	}
}
