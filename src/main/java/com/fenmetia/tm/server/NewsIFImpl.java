/*
 * Serves news items attached to projects and to worksheets, with plain reads going straight to
 * NewsDaoIF under the company key. Each create or update collects validation messages in a
 * ValidationException that is thrown before any write, then writes through the DAO, reloads the
 * saved row and hands it to searchIF so the search index follows the change; the creates also drop
 * the parent's cached object. It also turns recent modification records into Lucene documents and
 * filters a document list down to the type 6 entries the user may see. Apart from the logger,
 * every field is an injected collaborator.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ModObj;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetNews;
import com.fenmetia.tm.data.dao.ModListDaoIF;
import com.fenmetia.tm.data.dao.NewsDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * start and stop do nothing here.
 */
@Service
public class NewsIFImpl implements NewsIF {

	/**
	 * Used only for the debug traces in filterDocAuthenticationList.
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private Application _app;

	@Autowired
	private NewsDaoIF NewsDao;

	@Autowired
	private ModListDaoIF ModListDao;

	@Autowired
	private GenKey genKey;

	@Autowired
	private DocIF docIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private SearchIF searchIF;
	
	@Autowired
	private TaskIF taskIF;

	public NewsIFImpl() {
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public News getNews(Company company, int newsObjKey) {
		return NewsDao.loadNews(newsObjKey, company.getCompanyKey());
	}

	@Override
	public List<News> getNewsListByProjKey(Company company, int projObjKey) {
		return NewsDao.loadNewsListByProjKey(projObjKey, company.getCompanyKey());
	}

	@Override
	public List<News> getAllNewsListByProjKey(Company company, int projObjKey) {
		return NewsDao.loadAllNewsListByProjKey(projObjKey, company.getCompanyKey());
	}

	/**
	 * Builds two SQL fragments by hand, one for project news and one for worksheet news, each
	 * optionally limited to unexpired rows, and passes them with the company key to
	 * NewsDao.findNewsList.
	 */
	@Override
	public List<News> getNewsListByProjObjKeys(Company company, Set<Integer> projObjKeys, boolean includesExpired,
			Set<Integer> workSheetObjKeys) {

		// A null or empty project set returns a new empty list without any query, even when
		// worksheet keys are given.
		if (projObjKeys == null || projObjKeys.isEmpty())
			return new ArrayList<News>();

		StringBuilder extraWhere = new StringBuilder();

		for (int projObjKey : projObjKeys) {
			// A comma goes before every key but the first, so keys 3 and 7 give "3,7" (or "7,3",
			// as the set's order allows).
			extraWhere.append((extraWhere.length() == 0) ? "" : ",").append(projObjKey);
		}

		// The prefix is added after the loop, giving " AND proj_obj_key in(3,7)".
		extraWhere.insert(0, " AND proj_obj_key in(").append(")");

		boolean hasWorkSheetNews = false;

		StringBuilder workSheetExtraWhere = new StringBuilder();

		// True only for a non-null, non-empty set; the flag goes to the DAO next to the fragment.
		if (workSheetObjKeys != null && workSheetObjKeys.size() > 0)
			hasWorkSheetNews = true;

		if (hasWorkSheetNews) {
			for (int workSheetObjKey : workSheetObjKeys) {
				workSheetExtraWhere.append((workSheetExtraWhere.length() == 0) ? "" : ",").append(workSheetObjKey);
			}
		}

		// The prefix is added even with no keys, leaving " AND wsa_obj_key in()"; hasWorkSheetNews
		// is false in that case.
		workSheetExtraWhere.insert(0, " AND wsa_obj_key in(").append(")");

		// Unless expired rows are wanted, both fragments keep rows whose expiration date is today
		// or later, or null.
		if (!includesExpired) {
			// A database type of 1 gets the getdate() form; any other value gets current_date.
			if (_app.getDbType() == 1) {
				extraWhere.append(" AND (expiration_date >= getdate() OR expiration_date is null)");
				workSheetExtraWhere.append(" AND (expiration_date >= getdate() OR expiration_date is null)");
			} else {
				extraWhere.append(" AND (expiration_date >= current_date OR expiration_date is null)");
				workSheetExtraWhere.append(" AND (expiration_date >= current_date OR expiration_date is null)");
			}
		}

		return NewsDao.findNewsList(company.getCompanyKey(), new Literal(extraWhere.toString()), hasWorkSheetNews,
				new Literal(workSheetExtraWhere.toString()));
	}

	/**
	 * Runs under the retry advice, which wraps the transaction. Returns the new news key.
	 */
	@TransRetry
	@Override
	@Transactional
	public int createNews(User user, Company company, Project project, News news)
			throws ValidationException {
		int companyKey = company.getCompanyKey();

		// With no project, the project key and the parent key both stay 0.
		int projObjKey = 0;
		if (project != null)
			projObjKey = project.getProjObjKey();
		int parentObjKey = projObjKey;

		ValidationException ve = new ValidationException();
		// Only the summary is checked; messages gather in ve and are thrown before a key is drawn
		// or anything is written.
		BasicValidation.validateEmpty(news, "newsSummary", false, ve);

		if (ve.hasMessage())
			throw ve;

		String summary = news.getNewsSummary();
		String desc = news.getNewsDesc();
		// The HTML flag is normalized with "N" as the fallback; this same string is stored and
		// later compared with "Y".
		String isHtmlFlag = CtuUtil.normalizeYesNo(news.getNewsIsHtml(), "N");
		Timestamp expirationDate = news.getExpirationDate();
		// The key is drawn before the insert so the insert, the reload and the return value share
		// it.
		int newsObjKey = genKey.genKey("obj_key");

		NewsDao.createNews(newsObjKey, companyKey, projObjKey, parentObjKey, user.getUserKey(),
				expirationDate, summary, desc, isHtmlFlag);
		// Drops the cached parent object after the insert; with no project that is key 0.
		objIF.removeCachedObject(companyKey, parentObjKey);

		CtuDate _cDate = new CtuDate();
		_cDate.setToToday();
		// Reloads the saved row over the parameter so the index gets what the DAO stored, then
		// sets descIsHTML from the normalized flag.
		news = getNews(company, newsObjKey);
		news.setDescIsHTML(isHtmlFlag.equals("Y"));
		// A new item is indexed with today as both its created and its modified day.
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_NEWS, news, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
		return newsObjKey;
	}

	/**
	 * Runs under the retry advice, which wraps the transaction. The parent stays the news item's
	 * current project.
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateNews(User user, Company company, News oldNews, FormSetting fs) throws ValidationException {
		int companyKey = company.getCompanyKey();

		int newsObjKey = oldNews.getNewsObjKey();
		int projObjKey = oldNews.getProjObjKey();

		ValidationException ve = new ValidationException();
		int newParentObjKey = projObjKey;

		// The summary must be present and the expiration date must pass the date check before
		// anything is written.
		BasicValidation.validateEmpty(fs, "news_summary", false, ve);
		BasicValidation.validateDate(fs, "expiration_date", true, ve);

		if (ve.hasMessage())
			throw ve;

		// Stringを取得
		String summary = fs.getValue("news_summary");
		String desc = fs.getValue("news_desc");
		String expirationDate = fs.getValue("expiration_date");
		CtuDate deadline = null;
		// getValue must not return null here, since equals is called on it; an empty string stores
		// a null deadline, any other value the end of that day in the company time zone.
		if (!expirationDate.equals("")) {
			deadline = new CtuDate(expirationDate);
		}
		// The stored archived flag is the fallback handed to normalizeYesNo.
		String isArchivedFlag = CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"),
				oldNews.getIsArchivedFlag());
		// The stored HTML flag serves both as the form default and as the normalizeYesNo fallback.
		String isHtml = CtuUtil.normalizeYesNo(fs.getValue("news_is_html", oldNews.getNewsIsHtml()),
				oldNews.getNewsIsHtml());

		NewsDao.updateNews(newsObjKey, companyKey, newParentObjKey,
				(deadline == null) ? null : deadline.toTimestampAsEndOfTheDay(company.getTimeZone()),
				isArchivedFlag, summary, desc, isHtml);

		// 検索エンジンへの変更通知
		CtuDate _cDate = new CtuDate();
		// The index keeps the original creation day, read from the old item in the company time
		// zone; if that throws, today is used so reindexing still runs.
		try {
			_cDate = new CtuDate(oldNews.getCreatedAt(), company.getTimeZone());
		} catch (Exception e) {
			_cDate.setToToday();
		}
		CtuDate _mDate = new CtuDate();
		_mDate.setToToday();
		// Reloads the row after the update so the index gets the stored values.
		News news = getNews(company, newsObjKey);
		news.setDescIsHTML(isHtml.equals("Y"));
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_NEWS, news, _cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());
	}

	/**
	 * The day becomes its start in the company time zone, and that timestamp goes with the company
	 * key to loadLatestModObjList.
	 */
	private List<ModObj> getModList(Company company, CtuDate ctuDate, User user) {
		int companyKey = company.getCompanyKey();
		Timestamp modDate = ctuDate.toTimestampAsBeginOfTheDay(company.getTimeZone());
		return ModListDao.loadLatestModObjList(companyKey, modDate);

	}

	/**
	 * One Lucene document per record, in the order the DAO returns them.
	 */
	@Override
	public List<Document> getModDocumentList(CtuDate ctuDate, Company company, User user) throws ServerException {
		List<Document> ret = new ArrayList<Document>();
		for (ModObj modObj : this.getModList(company, ctuDate, user)) {
			ret.add(this.modObj2Document(company, modObj, user.getResourceBundle()));
		}

		return ret;
	}

	/**
	 * Maps one modification record to a Lucene document of untokenized, unstored string fields;
	 * for types 3 and 6 whose parent is not the project, it recomputes the topic key from the
	 * project's trees or from the task's parent.
	 */
	private Document modObj2Document(Company company, ModObj modObj, CtuResourceBundle ref_rb)
			throws ServerException {
		// A user with no resource bundle gets the company's.
		if (ref_rb == null)
			ref_rb = company.getResourceBundle();

		Document document = new Document();
		int projectKey = modObj.getProjObjKey();
		int topicObjKey = modObj.getTopicObjKey();
		String summary = modObj.getSummary();
		// parent_obj_keyがtopic_obj_keyならroot_obj_key、それ以外ならtopic_obj_keyを設定
		// ただし、Docの場合、フォルダをたどっていくとタスク・プロジェクトがないところに
		// 行くことがあり、その場合は共通Docなど、projectKey以外にする
		boolean isTaskOrDoc = (modObj.getObjType() == 6 || modObj.getObjType() == 3);

		boolean isParentAProj = (modObj.getParentObjKey() == projectKey);
		// Only types 3 and 6 load the project; for every other type project stays null, which the
		// doc-holder check below allows for.
		Project project = isTaskOrDoc ? projectIF.getProject(company, projectKey) : null;
		// 親がプロジェクトでない場合はトピックを探す
		if (!isParentAProj && isTaskOrDoc) {
			TreeRoot treeRoot = project.getTreeRoot();

			// Both trees are searched with the record's own topic key, before any switch to the
			// task key below.
			TreeNode treeNode = treeRoot.getTreeNode(topicObjKey);

			TreeRoot docTreeRoot = project.getDocHoldingTreeRoot();
			TreeNode docTreeNode = docTreeRoot.getTreeNode(topicObjKey);

			// Docの場合、ドキュメント・ホルダーのフォルダを指しているので、Taskに変える
			// でも、見つかった場合は、すでに ドキュメント・ホルダーのフォルダ
			if (modObj.getObjType() == 6 && modObj.getTaskObjKey() != 0) {
				topicObjKey = modObj.getTaskObjKey();
			}

			// ツリーに見つからない場合はDBからタスクを取得する
			if (treeNode == null && docTreeNode == null) {
				TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), topicObjKey);
				if (taskBase == null) {
					throw new ServerException("Exception not search task task Key is:" + topicObjKey);
				}

				// In a three-tier project, a task whose parent isn't the project must sit under a
				// topic node in the task tree, and that topic's key is used; every other case ends
				// with topic key 0.
				if (taskBase.getParentObjKey() != projectKey && project.getProjBase().isThreeTier()) {
					treeNode = treeRoot.getTreeNode(taskBase.getParentObjKey());
					if (treeNode == null)
						throw new ServerException("Exception not search Topic :" + taskBase.getParentObjKey());
					TopicBase topicBase = (TopicBase) treeNode.getValue();
					topicObjKey = topicBase.getTopicObjKey();
				} else {
					topicObjKey = 0;
				}
			}
		}

		// Type 3 records show the task name as summary; a task that can't be loaded gives "",
		// which is then written as "-".
		if (modObj.getObjType() == 3) {
			// タスクの時はSummaryにタスク名を設定
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), modObj.getTaskObjKey());
			summary = (taskBase != null) ? taskBase.getName() : "";
		}
		// 0がでる場合もあるかもしれないが、その場合は該当する親がいない
		document.add(new StringField("obj_key", String.valueOf(modObj.getObjKey()), Store.NO));
		document.add(new StringField("bb_obj_key", String.valueOf(modObj.getBbObjKey()), Store.NO));
		// root_obj_key always holds the record's project key, even when the topic key was changed.
		document.add(new StringField("root_obj_key", String.valueOf(projectKey), Store.NO));
		document.add(new StringField("topic_obj_key", String.valueOf(topicObjKey), Store.NO));

		document.add(new StringField("parent_obj_key", String.valueOf(modObj.getParentObjKey()), Store.NO));
		document.add(new StringField("task_obj_key", String.valueOf(modObj.getTaskObjKey()), Store.NO));

		document.add(new StringField("uda_set", String.valueOf(modObj.getUdaSet()), Store.NO));

		document.add(new StringField("obj_key", String.valueOf(modObj.getObjKey()), Store.NO));
		// 共通ドキュメント・ドキュメント・ホルダーの場合は名前をきりかえる
		boolean isDocHolder = (project != null && project.getProjBase().isDocHolder());
		document.add(new StringField("proj_name",
				isDocHolder ? ref_rb.getString("menu.doc_base") : modObj.getProjName(), Store.NO));
		// Summaryが登録されていない場合は-に
		document.add(
				new StringField("summary", (summary == null || summary.isBlank()) ? "-" : summary, Store.NO));

		document.add(new StringField("obj_type", String.valueOf(modObj.getObjType()), Store.NO));
		// The task label for the record's uda set is filled only for type 3 outside a doc holder;
		// other records get an empty label.
		document.add(new StringField("obj_type_label",
				(modObj.getObjType() == 3 && !isDocHolder)
						? project.getProjBase().getTaskLabel(modObj.getUdaSet())
						: "",
				Store.NO));
		// Both timestamps are written as text formatted with the company's locale and time zone.
		document.add(new StringField("created_at",
				CtuUtil.formatDateTime(modObj.getCreatedAt(), company.getHttpLanguage().getLocale(),
						company.getTimeZone()),
				Store.NO));
		document.add(new StringField("last_modified_at",
				CtuUtil.formatDateTime(modObj.getLastModifiedAt(), company.getHttpLanguage().getLocale(),
						company.getTimeZone()),
				Store.NO));
		document.add(new StringField("type", "" + modObj.getSearchType(), Store.NO));
		return document;
	}

	/**
	 * Keeps the input order and can drop only type 6 entries: such an entry survives when its Doc
	 * loads and the user either can manage the Doc's root project or is on the Doc's access list.
	 * Each distinct root project is loaded once, before the filtering pass.
	 */
	@Override
	public List filterDocAuthenticationList(Company company, User user, List originalDocumentList)
			throws ServerException {
		List filteredListAfterDocAuthentication = new LinkedList();
		Map pureDocsMap = new HashMap();
		for (int i = 0; i < originalDocumentList.size(); i++) {
			org.apache.lucene.document.Document document = (org.apache.lucene.document.Document) originalDocumentList
					.get(i);
			// Entries lacking either field are skipped here but passed through unchanged by the
			// final loop.
			if (document.get("obj_type") == null || document.get("obj_key") == null)
				continue;
			String strType = document.get("obj_type").trim();
			String strKey = document.get("obj_key").trim();

			if (strType.length() == 0 || strKey.length() == 0) {
				continue;
			}

			// A non-numeric value throws NumberFormatException out of the method.
			int nObjType = Integer.parseInt(strType);
			int nObjKey = Integer.parseInt(strKey);

			if (nObjType == 6) {
				// Docオブジェクトを得る
				Doc doc = docIF.getDoc(company, nObjKey);
				// A Doc that can't be loaded stays out of the map, which later drops its entry.
				if (doc != null)
					pureDocsMap.put(nObjKey, doc);
			}
		}

		// projectを重複することなく、所属しているprojectと対応するdocumentをmapに組み入れる
		Map mapDocsProject = new HashMap();
		Iterator keys = pureDocsMap.keySet().iterator();
		while (keys.hasNext()) {
			Integer docKey = (Integer) keys.next();
			Doc doc = (Doc) pureDocsMap.get(docKey);
			int nProjectKey = doc.getRootObjKey();
			// Docs sharing a root project cause only one getProject call.
			if (mapDocsProject.containsKey(nProjectKey)) {
				continue;
			}
			// projectを得る
			Project project = projectIF.getProject(company, nProjectKey);
			mapDocsProject.put(nProjectKey, project);
		}

		// 1つずつチェックして、Authenticationにパスしないdocumentをfilterする
		for (int i = 0; i < originalDocumentList.size(); i++) {

			org.apache.lucene.document.Document document = (org.apache.lucene.document.Document) originalDocumentList
					.get(i);

			// Entries the first pass skipped are kept as they are, and so are the other types
			// below.
			if (document.get("obj_type") == null || document.get("obj_key") == null) {
				filteredListAfterDocAuthentication.add(document);
				continue;
			}

			String strType = document.get("obj_type").trim();
			String strKey = document.get("obj_key").trim();
			log.debug(String.format("NewsWIF.showModList() => strType = [%s] strKey=[%s]", strType, strKey));

			if (strType.length() == 0 || strKey.length() == 0) {
				filteredListAfterDocAuthentication.add(document);
				continue;
			}

			int nObjType = Integer.parseInt(strType);
			int nObjKey = Integer.parseInt(strKey);
			log.debug(String.format("NewsWIF.showModList() => doc type = [%d] key=[%d]", nObjType, nObjKey));

			if (nObjType != 6) {
				filteredListAfterDocAuthentication.add(document);
				continue;
			}

			// Type 6 entries whose Doc wasn't found are dropped.
			Doc doc = (Doc) pureDocsMap.get(nObjKey);

			if (doc != null) {
				// projectを得る
				Project proj = (Project) mapDocsProject.get(doc.getRootObjKey());
				// A manage-level role on the root project or a place on the Doc's access list
				// keeps the entry.
				if ((proj != null && projectIF.computeUserProjRole(proj, user).canManage())
						|| doc.inAccessList(user)) {
					filteredListAfterDocAuthentication.add(document);
				}
			}
		}

		return filteredListAfterDocAuthentication;
	}

	@Override
	public WorkSheetNews getWorkSheetNews(Company company, int workSheetNewsObjKey) {
		return NewsDao.loadWorkSheetNews(workSheetNewsObjKey, company.getCompanyKey());
	}

	@Override
	public List<WorkSheetNews> getNewsListByWorkSheetObjKey(Company company, int workSheetObjKey) {
		return NewsDao.loadNewsListByWorkSheetObjKey(workSheetObjKey, company.getCompanyKey());
	}

	@Override
	public List<WorkSheetNews> getAllNewsListByWorkSheetObjKey(Company company, int workSheetObjKey) {
		return NewsDao.loadAllNewsListByWorkSheetObjKey(workSheetObjKey, company.getCompanyKey());
	}

	@Override
	public List<WorkSheetNews> getWorkSheetNewsByNewsKey(Company company, int newsKey) {
		return NewsDao.loadWorkSheetNewsByNewsKey(newsKey, company.getCompanyKey());
	}

	/**
	 * Same layering as createNews. Returns the new worksheet news key. With no worksheet, both the
	 * worksheet key and the parent key are 0.
	 */
	@TransRetry
	@Override
	@Transactional
	public int createWorkSheetNews(User user, Company company, WorkSheet workSheet, FormSetting fs)
			throws ValidationException {
		int companyKey = company.getCompanyKey();

		int workSheetObjKey = 0;
		boolean return0 = false;
		if (workSheet != null)
			workSheetObjKey = workSheet.getWorkSheetObjKey();
		int parentObjKey = workSheetObjKey;

		ValidationException ve = new ValidationException();
		// Only the summary is validated before the write.
		BasicValidation.validateEmpty(fs, "wsa_news_summary", false, ve);

		if (ve.hasMessage())
			throw ve;

		String summary = fs.getValue("wsa_news_summary");
		String desc = fs.getValue("wsa_news_desc");
		String isHtmlFlag = CtuUtil.normalizeYesNo(fs.getValue("wsa_news_is_html"), "N");

		// The raw expiration_date string is converted by WorkSheetNews.getExpirationDate.
		Timestamp expirationDate = WorkSheetNews.getExpirationDate(fs.getValue("expiration_date"));
		int workSheetNewsObjKey = genKey.genKey("obj_key");

		NewsDao.createWorkSheetNews(workSheetNewsObjKey, companyKey, workSheetObjKey, parentObjKey,
				user.getUserKey(), expirationDate, summary, desc, isHtmlFlag);
		// Drops the cached worksheet object, key 0 when there is no worksheet.
		objIF.removeCachedObject(companyKey, parentObjKey);

		CtuDate _cDate = new CtuDate();
		_cDate.setToToday();
		// The reloaded worksheet news is indexed under the same search type as project news, with
		// today as both days.
		WorkSheetNews workSheetNews = getWorkSheetNews(company, workSheetNewsObjKey);
		workSheetNews.setDescIsHTML(isHtmlFlag.equals("Y"));
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_NEWS, workSheetNews, _cDate.getYYYYMMDD(),
				_cDate.getYYYYMMDD());

		return return0 ? 0 : workSheetNewsObjKey;
	}

	/**
	 * Same layering as updateNews. Keeps the worksheet as the parent. An empty expiration date
	 * clears the deadline; a non-empty one is stored as the end of that day in the company time zone.
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateWorkSheetNews(User user, Company company, WorkSheetNews oldWorkSheetNews, FormSetting fs)
			throws ValidationException {
		int companyKey = company.getCompanyKey();

		int workSheetNewsObjKey = oldWorkSheetNews.getNewsObjKey();
		int workSheetObjKey = oldWorkSheetNews.getWorkSheetObjKey();

		ValidationException ve = new ValidationException();
		int newParentObjKey = workSheetObjKey;

		// Mirrors updateNews with the wsa_ form fields; expiration_date and is_archived_flag keep
		// their unprefixed names.
		BasicValidation.validateEmpty(fs, "wsa_news_summary", false, ve);
		BasicValidation.validateDate(fs, "expiration_date", true, ve);

		if (ve.hasMessage())
			throw ve;

		// Stringを取得
		String summary = fs.getValue("wsa_news_summary");
		String desc = fs.getValue("wsa_news_desc");
		String expirationDate = fs.getValue("expiration_date");
		CtuDate deadline = null;
		if (!expirationDate.equals("")) {
			deadline = new CtuDate(expirationDate);
		}
		// The stored archived flag is the normalizeYesNo fallback.
		String isArchivedFlag = CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"),
				oldWorkSheetNews.getIsArchivedFlag());
		// The stored HTML flag is both the form default and the fallback.
		String isHtml = CtuUtil.normalizeYesNo(
				fs.getValue("wsa_news_is_html", oldWorkSheetNews.getNewsIsHtml()),
				oldWorkSheetNews.getNewsIsHtml());

		NewsDao.updateWorkSheetNews(workSheetNewsObjKey, companyKey, newParentObjKey,
				(deadline == null) ? null : deadline.toTimestampAsEndOfTheDay(company.getTimeZone()),
				isArchivedFlag, summary, desc, isHtml);

		// 検索エンジンへの変更通知
		CtuDate _cDate = new CtuDate();
		// The original creation day is kept in the index; if reading it throws, today is used.
		try {
			_cDate = new CtuDate(oldWorkSheetNews.getCreatedAt(), company.getTimeZone());
		} catch (Exception e) {
			_cDate.setToToday();
		}
		CtuDate _mDate = new CtuDate();
		_mDate.setToToday();
		// Reloads the row so the index gets the stored values.
		WorkSheetNews workSheetNews = getWorkSheetNews(company, workSheetNewsObjKey);
		workSheetNews.setDescIsHTML(isHtml.equals("Y"));
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_NEWS, workSheetNews, _cDate.getYYYYMMDD(),
				_mDate.getYYYYMMDD());
	}
}
