/*
 * Implements the document service over injected DAOs and sibling services. Reads come through
 * docDao, with an empty result turned into null, and lists are then filtered in memory by subdoc,
 * deleted, archived, frozen or access-list state. Most writes build or change a DocBaseBean, store
 * it through docDao, log the change through modLogDao and refresh the parent's has-doc flag
 * through markParent; uploaded files are copied into the project folders that companyIF names. PDF
 * export converts a file on a PDFConverterThread, then watermarks and protects it with PDFBox. The
 * doc-server part signs query parameters with the company's DSA key file, which produceKeyPair
 * must have written first.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Encryption;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocDirectory;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.KeyPairLog;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.PhotoBaseBean;
import com.fenmetia.tm.data.ProjDocFlow;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.DocServerDaoIF;
import com.fenmetia.tm.data.dao.DocVersionDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.fulltextsearch.IndexRebuilder;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Documents, folders, versions and photos of a project, and the company's doc servers. A doc's
 * stored file is named by its doc key in the project's doc folder; a new version is a new doc that
 * takes the old one's place, the old doc becoming its subdoc.
 */
@Service
public class DocIFImpl implements DocIF {
	/**
	 * Logger for the warnings and errors this service records without failing the call (long
	 * attribute values, a doc flow that cannot load, key pair failures).
	 */
	private static final Logger _cat = LoggerFactory.getLogger(DocIFImpl.class);
	/**
	 * Used both as the session attribute name and as the template context key, so setShowDocs and
	 * getShowDocs stay in step.
	 */
	private static final String SHOW_DOCS = "show_docs";
	/**
	 * Name of the key sequence that GenKey draws doc and photo keys from; docs and photos share
	 * it, so their keys never collide within that sequence.
	 */
	private static final String OBJ_KEY = "obj_key";
	/**
	 * File name of the company's DSA private key; produceKeyPair writes it and signForDss reads it
	 * back from the same company folder.
	 */
	private static final String DSS_PRIVATE_KEY = "myprikey.key";

	/**
	 * Spring injects every collaborator below; no field changes after injection, so no per-request
	 * state is held on the instance.
	 */
	@Autowired
	private DocDaoIF docDao;
	@Autowired
	private DocVersionDaoIF docVersionDao;
	@Autowired
	private DocServerDaoIF docServerDao;
	@Autowired
	private ModLogDaoIF modLogDao;
	@Autowired
	private ProjectDaoIF projectDao;
	@Autowired
	private TopicDaoIF topicDao;
	@Autowired
	private TaskDaoIF taskDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private DocSecurityIF docSecurityIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private FolderIF folderIF;
	/**
	 * Gives the content root folder, under which the watermark preview samples and the watermark
	 * font are read in the PDF code.
	 */
	@Autowired
	private com.fenmetia.tm.app.Application app;

	/**
	 * Lifecycle hooks of the service interface; there is nothing to open or release here.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	// ---- reading ----

	@Override
	public Doc getDoc(Company company, int objKey) {
		// Resolves the company to its key and uses the key-based lookup, so both overloads share
		// the same not-found handling.
		return getDoc(company.getCompanyKey(), objKey);
	}

	@Override
	public Doc getDoc(int companyKey, int objKey) {
		// The DAO signals a missing row with EmptyResultDataAccessException; that case becomes
		// null, so callers test for null instead of catching. Any other data access error still
		// propagates.
		try {
			return docDao.loadDoc(objKey, companyKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public Photo getPhoto(Company company, int objKey) {
		return getPhoto(company.getCompanyKey(), objKey);
	}

	@Override
	public Photo getPhoto(int companyKey, int objKey) {
		// Same not-found convention as getDoc: no photo with this key in the company gives null.
		try {
			return docDao.loadPhoto(companyKey, objKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public Photo getPhotoByParentKey(int companyKey, int projectKey, int parentKey) {
		// Looks a photo up by the object it hangs under; no match gives null rather than an
		// exception.
		try {
			return docDao.loadPhotoByParentKey(companyKey, projectKey, parentKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public int getSubCodocNumber(Doc doc, Company company) {
		// Counts direct children whose type is sub codoc. getDocsByParentKey has already dropped
		// subdocs and deleted docs, so those are never counted; the stream's long count is
		// narrowed to int.
		return (int) getDocsByParentKey(company, doc.getDocObjKey()).stream()
				.filter(d -> d.getDocType() == AppConstants.DOC_TYPE_SUBCODOC).count();
	}

	@Override
	public List<Doc> getDocsByParentKey(Company company, int parentKey) {
		// Loads every child of parentKey with no extra condition, then drops subdocs (older
		// versions kept under their newest doc) and docs that carry a deleting user.
		// getAllDocsByParentKey is the unfiltered twin.
		return docDao.loadDocsByParentKey(company.getCompanyKey(), parentKey, null).stream()
				.filter(d -> !d.isSubdoc() && !isDeleted(d)).collect(Collectors.toList());
	}

	@Override
	public List<Doc> getAllDocsByParentKey(Company company, int parentKey) {
		return docDao.loadDocsByParentKey(company.getCompanyKey(), parentKey, null);
	}

	@Override
	public List<Doc> getDocsByFolderKey(Company company, int folderParentKey, int folderKey) {
		// Lists the visible children of the folder key itself; the folder's own parent key plays
		// no part in the result.
		return getDocsByParentKey(company, folderKey);
	}

	@Override
	public List<Doc> getDocFolders(Company company, int parentKey, int objType) {
		// Folders among the visible children of parentKey, after the same subdoc and deleted
		// filtering as getDocsByParentKey.
		return getDocsByParentKey(company, parentKey).stream().filter(Doc::isFolder).collect(Collectors.toList());
	}

	@Override
	public List<Doc> getDocFoldersByRootKey(Company company, int parentKey, int objType) {
		// Loads every doc of the project (root) key, at any depth, and keeps folders; unlike
		// getDocFolders, subdocs and deleted docs are not filtered out here.
		return docDao.loadDocsByProjKey(company.getCompanyKey(), parentKey, null).stream().filter(Doc::isFolder)
				.collect(Collectors.toList());
	}

	@Override
	public List<Doc> getDocsByRootKey(Company company, int parentKey, String alphabetical) {
		// Covers the whole project, not just direct children, minus subdocs and deleted docs.
		List<Doc> docs = docDao.loadDocsByProjKey(company.getCompanyKey(), parentKey, null).stream()
				.filter(d -> !d.isSubdoc() && !isDeleted(d)).collect(Collectors.toList());
		// "Y" sorts by summary ignoring case; String.valueOf makes a null summary sort as the text
		// "null". Any other value keeps the DAO's order.
		if ("Y".equals(alphabetical)) {
			docs.sort((a, b) -> String.valueOf(a.getDocSummary()).compareToIgnoreCase(String.valueOf(b.getDocSummary())));
		}
		return docs;
	}

	@Override
	public List<Doc> getDocsByCompanyKey(Company company) {
		return docDao.loadDocsByExtraCond(company.getCompanyKey(), null);
	}

	@Override
	public List<Doc> getDocsByRelationTable(String tableName, int objKey, Map<String, List<Doc>> relationDocs, Map<String, List<String>> relationProjects) {
		// The lookup key is the table name, an underscore and the object key, e.g. "task" and 42
		// give "task_42". A hit returns the map's own list, so changes to the result also change
		// the map; a miss returns a fresh empty list.
		List<Doc> docs = relationDocs.get(tableName + "_" + objKey);
		return docs == null ? new ArrayList<>() : docs;
	}

	@Override
	public List<Doc> getDocsByObject(Company company, int objKey, int objType, int objSortType) {
		List<Doc> docs = getDocsByParentKey(company, objKey);
		// Sort type 1 orders by summary ignoring case, null summaries compared as "null"; any
		// other type keeps the DAO order.
		if (objSortType == 1) {
			docs.sort((a, b) -> String.valueOf(a.getDocSummary()).compareToIgnoreCase(String.valueOf(b.getDocSummary())));
		}
		return docs;
	}

	@Override
	public List<Doc> getDocsByParentKeyList(int companyKey, Company company, List<String> parentKeyList) {
		List<Doc> docs = new ArrayList<>();
		// Each key is trimmed and parsed, so a non-numeric entry throws NumberFormatException.
		// Children are added unfiltered, and a key listed twice adds its children twice.
		for (String key : parentKeyList) {
			docs.addAll(docDao.loadDocsByParentKey(companyKey, Integer.parseInt(key.trim()), null));
		}
		return docs;
	}

	@Override
	public List<Doc> getDocsByDocInfo(ProjectPath projectPath, Company company, User user, boolean displayArchived, int parentKey, int objType, int docSort) {
		// Access filtering runs first, then archived docs are dropped unless displayArchived asks
		// to keep them.
		List<Doc> docs = filterDocs(projectPath, company, user, getDocsByObject(company, parentKey, objType, docSort), true);
		return displayArchived ? docs : filterArchivedDocs(projectPath, user, docs);
	}

	@Override
	public List<Doc> getDocsByObjKeySortByTree(Project project, Company company, User user, int objKey, int sortType, boolean checkAccess, boolean displayArchived) {
		List<Doc> result = new ArrayList<>();
		// Depth first: a folder is followed at once by its own contents, recursing with the same
		// flags. A folder skipped for access or archiving skips its whole subtree, because
		// recursion happens only after the add. Example: folder A holding a1, then doc b, gives A,
		// a1, b.
		for (Doc doc : getDocsByObject(company, objKey, 0, sortType)) {
			if ((checkAccess && !isInAccessList(doc, user, false)) || (!displayArchived && doc.isArchived())) {
				continue;
			}
			result.add(doc);
			if (doc.isFolder()) {
				result.addAll(getDocsByObjKeySortByTree(project, company, user, doc.getDocObjKey(), sortType, checkAccess, displayArchived));
			}
		}
		return result;
	}

	@Override
	public List<Doc> getDocs4DocManagement(Company company, User user, ProjectPath projectPath, DisplayPreferences preferences, int parentKey, boolean isArchived,
			int sortType, Map<Integer, Object> flag) throws ServerException {
		// After the access filter only docs whose archived state equals isArchived stay, so the
		// archived view lists archived docs and the normal view lists the rest.
		List<Doc> docs = filterDocs(projectPath, company, user, getDocsByObject(company, parentKey, 0, sortType), true);
		return docs.stream().filter(d -> d.isArchived() == isArchived).collect(Collectors.toList());
	}

	@Override
	public List<Doc> loadDocsByDocKeys(Company company, int projectKey, List<String> docKeys) {
		List<Doc> docs = new ArrayList<>();
		// Keys are trimmed and parsed one by one; keys with no doc are skipped, and projectKey 0
		// accepts docs of any project.
		for (String key : docKeys) {
			Doc doc = getDoc(company, Integer.parseInt(key.trim()));
			if (doc != null && (projectKey == 0 || doc.getRootObjKey() == projectKey)) {
				docs.add(doc);
			}
		}
		return docs;
	}

	@Override
	public List<Doc> loadSubCodocs(Company company, Doc doc, User user, boolean arcDocList, boolean freDocList, boolean delDocList, boolean isProject) {
		// Starts from the unfiltered children, so subdocs and deleted docs are candidates; each
		// true flag lets archived, frozen or deleted sub codocs through respectively.
		return getAllDocsByParentKey(company, doc.getDocObjKey()).stream()
				.filter(d -> d.getDocType() == AppConstants.DOC_TYPE_SUBCODOC)
				.filter(d -> arcDocList || !d.isArchived())
				.filter(d -> freDocList || !d.isFrozen())
				.filter(d -> delDocList || !isDeleted(d))
				.collect(Collectors.toList());
	}

	@Override
	public List<Doc> findDocsByParentKeysInProject(int companyKey, int projectKey, Collection<String> parentKeys) {
		List<Doc> docs = new ArrayList<>();
		// Each parent key is loaded separately and only children whose root is projectKey are
		// kept, so keys from other projects contribute nothing.
		for (String key : parentKeys) {
			docDao.loadDocsByParentKey(companyKey, Integer.parseInt(key.trim()), null).stream()
					.filter(d -> d.getRootObjKey() == projectKey).forEach(docs::add);
		}
		return docs;
	}

	@Override
	public List<Doc> findDocs(int companyKey, int projectKey, String extraWhere) {
		// The caller's extra condition is handed to the DAO wrapped in a Literal, added to the
		// project query as given.
		return docDao.loadDocsByProjKey(companyKey, projectKey, new Literal(extraWhere));
	}

	@Override
	public List<Doc> findDocs(int companyKey, String extraWhere) {
		return docDao.loadDocsByExtraCond(companyKey, new Literal(extraWhere));
	}

	@Override
	public List<Doc> findDocFolder(int projectKey, int companyKey) {
		// Loads every doc of the company and filters in memory for the project's folders, so the
		// cost grows with the company's whole doc count.
		return docDao.loadDocsByExtraCond(companyKey, null).stream()
				.filter(d -> d.getRootObjKey() == projectKey && d.isFolder()).collect(Collectors.toList());
	}

	@Override
	public List<Doc> findRequiredFiles(int companyKey, int projectKey) {
		// Same full company load as findDocFolder, keeping the project's docs flagged as required
		// files.
		return docDao.loadDocsByExtraCond(companyKey, null).stream()
				.filter(d -> d.getRootObjKey() == projectKey && d.isRequiredFile()).collect(Collectors.toList());
	}

	@Override
	public List<Doc> findDocByTodos(int companyKey, List<ToDo> todos) {
		return docDao.loadDocsByToDos(companyKey, todos);
	}

	@Override
	public List<Doc> getProjDocListByNewestDoc(int companyKey, int docKey, int projectKey) {
		// The result starts with the newest doc, then its subdocs (the older versions), newest
		// first by creation time. Example: subdocs created at times 3, 1 and 2 follow as 3, 2, 1.
		// A missing doc or one from another project gives an empty list.
		List<Doc> versions = new ArrayList<>();
		Doc newest = getDoc(companyKey, docKey);
		if (newest == null || newest.getRootObjKey() != projectKey) {
			return versions;
		}
		versions.add(newest);
		docDao.loadDocsByParentKey(companyKey, docKey, null).stream().filter(Doc::isSubdoc)
				.sorted((a, b) -> b.getCreatedAt().compareTo(a.getCreatedAt())).forEach(versions::add);
		return versions;
	}

	@Override
	public Doc computeLatestDoc(int companyKey, Doc doc) throws ServerException {
		Doc latest = doc;
		// Climbs from a subdoc to the doc that replaced it, repeating while the current doc is
		// itself a subdoc. If a parent cannot be loaded the walk stops and returns the last doc
		// found; a doc that is not a subdoc is returned unchanged.
		while (latest != null && latest.isSubdoc()) {
			Doc parent = getDoc(companyKey, latest.getParentObjKey());
			if (parent == null) {
				break;
			}
			latest = parent;
		}
		return latest;
	}

	@Override
	public Photo computeLatestPhoto(int projectKey, Photo photo) throws ServerException {
		// Re-reads the photo by its own key; if it is gone, the argument is returned as it was.
		Photo latest = getPhoto(photo.getCompanyKey(), photo.getPhotoObjKey());
		return latest == null ? photo : latest;
	}

	@Override
	public Doc getFolder(Company company, Doc doc) throws ServerException {
		// A folder is its own folder; otherwise the folder key is used when positive, else the
		// parent key, and the lookup may give null.
		if (doc.isFolder()) {
			return doc;
		}
		return getDoc(company, doc.getFolderObjKey() > 0 ? doc.getFolderObjKey() : doc.getParentObjKey());
	}

	@Override
	public Project getDocBase(Company company) {
		try {
			// The DAO gives the company's doc center row and projectIF loads that project; a
			// ServerException is rethrown unchecked because this method declares no checked
			// exception.
			return projectIF.getProject(company, projectDao.loadDocCenter(company.getCompanyKey()).getProjObjKey());
		} catch (ServerException e) {
			throw new IllegalStateException("no doc center for company " + company.getCompanyKey(), e);
		}
	}

	@Override
	public TopicBase getDocHoldingRoot(Project project) {
		List<TopicBase> topics = project.getDocHoldingTopics();
		// The first doc-holding topic, or null when the list is null or empty.
		return topics == null || topics.isEmpty() ? null : topics.get(0);
	}

	@Override
	public Doc transformTopicBaseToDoc(Company company, TopicBase topicBase) {
		return getDoc(company, topicBase.getTopicObjKey());
	}

	@Override
	public Map<Integer, Doc> getDocMapByObjKey(Collection<Doc> docs) {
		// LinkedHashMap keeps the input order; a later doc with the same key replaces the earlier
		// one.
		Map<Integer, Doc> map = new LinkedHashMap<>();
		docs.forEach(d -> map.put(d.getDocObjKey(), d));
		return map;
	}

	@Override
	public Map<Integer, Doc> getDocMapByObjKey(Company company) throws ServerException {
		return getDocMapByObjKey(getDocsByCompanyKey(company));
	}

	@Override
	public Map<Integer, List<Doc>> getDocMapByParentKey(Collection<Doc> docs) {
		// Grouping keeps parents in the order first seen and each group in input order.
		return docs.stream().collect(Collectors.groupingBy(Doc::getParentObjKey, LinkedHashMap::new, Collectors.toList()));
	}

	@Override
	public Map<String, Integer> calculateDocs(List<Doc> docs, List<Integer> ids) {
		Map<String, Integer> counts = new HashMap<>();
		for (Doc doc : docs) {
			// A null ids list counts every doc. Keys are "folder", "file" and "total", and a kind
			// with no docs has no entry rather than 0. Example: two folders and three files give
			// folder 2, file 3, total 5.
			if (ids == null || ids.contains(doc.getDocObjKey())) {
				counts.merge(doc.isFolder() ? "folder" : "file", 1, Integer::sum);
				counts.merge("total", 1, Integer::sum);
			}
		}
		return counts;
	}

	@Override
	public List<DocDirectory> loadDocDirectories(int companyKey, int projectKey) throws ServerException {
		List<DocDirectory> dirs = new ArrayList<>();
		// Copies the folder's fields into a DocDirectory; the doc summary becomes the directory's
		// topic summary.
		for (Doc folder : findDocFolder(projectKey, companyKey)) {
			DocDirectory dir = new DocDirectory();
			dir.setDocDirectoryObjKey(folder.getDocObjKey());
			dir.setRootObjKey(folder.getRootObjKey());
			dir.setParentObjKey(folder.getParentObjKey());
			dir.setTopicSummary(folder.getDocSummary());
			dir.setIsArchivedFlag(folder.getIsArchivedFlag());
			dir.setKnowledgeTypes(folder.getKnowledgeTypes());
			dir.setDocSecurityPolicyKey(folder.getDocSecurityPolicyKey());
			dir.setLastModifiedAt(folder.getLastModifiedAt());
			dirs.add(dir);
		}
		return dirs;
	}

	@Override
	public ObjectCountByState loadNoStateDocCount(int companyKey, int projectKey, String inWorkflow) {
		ObjectCountByState count = new ObjectCountByState();
		count.setStateKey(0);
		// Counts project docs with state key 0 whose process presence matches inWorkflow: "Y"
		// counts those with a positive process key, any other value counts those without. Example:
		// docs (state 0, process 5) and (state 0, no process) give 1 either way.
		count.setTaskCount((int) docDao.loadDocsByProjKey(companyKey, projectKey, null).stream()
				.filter(d -> d.getStateKey() == 0 && ("Y".equals(inWorkflow) == (d.getProcessKey() > 0))).count());
		return count;
	}

	@Override
	public File getFileByDoc(Company company, int docKey, int projectKey) throws IOException {
		// The stored file is named by the doc key inside the project's doc folder; a missing file
		// raises IOException instead of returning a file that cannot be read.
		File file = new File(companyIF.getProjectDocDir(company, projectKey), String.valueOf(docKey));
		if (!file.exists()) {
			throw new IOException("no file for doc " + docKey);
		}
		return file;
	}

	@Override
	public String getFileContent(String fileType, File file, String encoding) {
		// Extracts text the same way the full-text index rebuild does.
		return IndexRebuilder.getFileContent(fileType, file.getPath(), encoding);
	}

	@Override
	public String getFileTextContentByDoc(Company company, Project project, Doc item) throws IOException {
		File file = getFileByDoc(company, item.getDocObjKey(), project.getProjObjKey());
		String encoding = item.getFileEncoding();
		// Reads the whole file into memory; a null or empty encoding falls back to UTF-8, and an
		// unknown charset name fails as UnsupportedEncodingException, an IOException.
		return new String(Files.readAllBytes(file.toPath()), encoding == null || encoding.isEmpty() ? "UTF-8" : encoding);
	}

	@Override
	public boolean isHtml(int projectKey, String realPath) {
		// Case-insensitive suffix check on the path: "Index.HTM" counts, "page.xhtml" does not.
		String lower = realPath.toLowerCase();
		return lower.endsWith(".html") || lower.endsWith(".htm");
	}

	@Override
	public boolean checkDocPhotoSupported(Doc doc) {
		// The extension is lower-cased and compared with five raster image extensions.
		String ext = doc.getFileExtension().toLowerCase();
		return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext);
	}

	@Override
	public int computeSize(String path, String originFolder, String fileName) {
		// Builds path/originFolder/fileName; a missing file reports size 0, and the long length is
		// narrowed to int.
		File file = new File(new File(path, originFolder), fileName);
		return file.exists() ? (int) file.length() : 0;
	}

	// ---- creation ----

	@Override
	public int genDocObjKey() {
		// Keys come from the shared object key sequence, so a doc key is also unique among photos.
		return genKey.genKey(OBJ_KEY);
	}

	/**
	 * The defaults of a fresh doc: not archived, not required, uploaded, doc security off. The
	 * current user is both creator and author, and the doc server is taken from the user.
	 */
	private DocBaseBean newDocBean(User user, int companyKey, int projectKey, int parentKey, int docKey, int docType, String summary) {
		DocBaseBean bean = new DocBaseBean();
		bean.setDocObjKey(docKey);
		bean.setCompanyKey(companyKey);
		bean.setRootObjKey(projectKey);
		bean.setParentObjKey(parentKey);
		bean.setDocType(docType);
		bean.setCreatedBy(user.getUserKey());
		bean.setAuthor(user.getUserKey());
		bean.setDocServerId(user.getDocServerId());
		bean.setIsArchivedFlag("N");
		bean.setIsRequiredFlag("N");
		bean.setUploadedFlag("Y");
		bean.setDocSecurityEnabledFlag("N");
		bean.setDocSummary(summary);
		return bean;
	}

	/**
	 * Each form field replaces its bean value, with the bean's current value passed as the
	 * fallback, so fields absent from the form keep what the bean had.
	 */
	private void fillFromForm(DocBaseBean bean, FormSetting formSetting) {
		bean.setAppLongData(formSetting.getValue("description", bean.getAppLongData()));
		bean.setSerialNumber(formSetting.getValue("doc_serial_number", bean.getSerialNumber()));
		bean.setKnowledgeType(formSetting.getValue("knowledges", bean.getKnowledgeType()));
		bean.setAccessList(formSetting.getValue("access_list", bean.getAccessList()));
		bean.setOrgAccessList(formSetting.getValue("org_access_list", bean.getOrgAccessList()));
		bean.setConfidentialityKey(formSetting.getInt("confidentiality_key", bean.getConfidentialityKey()));
		bean.setFolderObjKey(formSetting.getInt("folder_obj_key", bean.getFolderObjKey()));
		bean.setCurrVersion(formSetting.getValue("version", bean.getCurrVersion()));
	}

	/**
	 * Validation runs before a key is drawn, so a rejected form uses no key. The parent is marked
	 * only after the insert so the new doc is counted, and the doc is read back before indexing so
	 * the index sees the stored row.
	 */
	private int createTextDoc(User user, Company company, int projectKey, int parentKey, FormSetting formSetting, int docType, String summaryField)
			throws ValidationException {
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(formSetting, summaryField, false, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		int docKey = genDocObjKey();
		DocBaseBean bean = newDocBean(user, company.getCompanyKey(), projectKey, parentKey, docKey, docType, formSetting.getValue(summaryField));
		fillFromForm(bean, formSetting);
		docDao.createDoc(bean);
		markParent(company.getCompanyKey(), getDoc(company, docKey));
		indexDoc(company, getDoc(company, docKey), null);
		return docKey;
	}

	@TransRetry
	@Transactional
	@Override
	public int createProjNotes(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// A note doc; formKey is the parent it is created under and "name" its required summary.
		return createTextDoc(user, company, projectKey, formKey, formSetting, AppConstants.DOC_TYPE_NOTES, "name");
	}

	@TransRetry
	@Transactional
	@Override
	public int createCodoc(User user, Company company, int projectKey, int parentKey, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// A co-document under parentKey, through the same create path as notes.
		return createTextDoc(user, company, projectKey, parentKey, formSetting, AppConstants.DOC_TYPE_CODOC, "name");
	}

	@TransRetry
	@Transactional
	@Override
	public int createProjMsg(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// A message doc under formKey, with "name" as its summary.
		return createTextDoc(user, company, projectKey, formKey, formSetting, AppConstants.DOC_TYPE_MSG, "name");
	}

	@TransRetry
	@Transactional
	@Override
	public int createProjHref(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// The URL is checked before anything is written, so a link without a URL creates no row;
		// the name check follows in createTextDoc.
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(formSetting, "url", false, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		int docKey = createTextDoc(user, company, projectKey, formKey, formSetting, AppConstants.DOC_TYPE_HREF, "name");
		Doc doc = getDoc(company, docKey);
		DocBaseBean bean = doc.getDocBaseBean(user);
		// The URL goes into app short data through a second update of the row createTextDoc has
		// just written.
		bean.setAppShortData(formSetting.getValue("url"));
		docDao.updateDoc(bean);
		return docKey;
	}

	@TransRetry
	@Transactional
	@Override
	public int createProjFolder(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// Folders are docs too, of the folder type; the same required name applies.
		return createTextDoc(user, company, projectKey, formKey, formSetting, AppConstants.DOC_TYPE_FOLDER, "name");
	}

	@Override
	public void parserHtml(String html, ValidationException ve, FormSetting formSetting, List<String> docAttachCompanySpaceFiles) {
		// Scans src and href attribute values that carry a dkey query parameter and collects its
		// digits. Example: href="get?cmd=view&dkey=123" adds "123". The validation holder and form
		// are left untouched.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:src|href)=\"[^\"]*[?&]dkey=(\\d+)[^\"]*\"").matcher(html == null ? "" : html);
		while (m.find()) {
			docAttachCompanySpaceFiles.add(m.group(1));
		}
	}

	@Override
	public ValidationException validateProjFile(Company company, Project project, User user, FormSetting formSetting, boolean isField, Boolean isUpNew,
			boolean isSdaOrUda, ValidationException ve) throws ServerException {
		// Outside field mode a non-empty doc_summary_file is required. The version rule runs only
		// when isUpNew is TRUE (null counts as false) and a version was entered.
		if (!isField && !formSetting.hasNonEmptyValue("doc_summary_file")) {
			ve.addMessage("doc_summary_file", "msg.required");
		}
		if (Boolean.TRUE.equals(isUpNew) && formSetting.hasNonEmptyValue("version")) {
			validCurrentVersion(getDocVersionDef(project, company, formSetting.getValue("doc_type")), company, formSetting, ve,
					formSetting.getValue("doc_type"), formSetting.getValue("curr_version", ""), formSetting.getValue("version"), user.getResourceBundle());
		}
		return ve;
	}

	@TransRetry
	@Transactional
	@Override
	public Doc createProjFile(User user, Company company, int projectKey, int formKey, int objKey, UploadedFile file, FormSetting formSetting,
			ProjectPath projectPath, String version, boolean isSdaOrUda, boolean isField) throws ValidationException, ServerException {
		// the add form's own check (pd_do_validate_doc's): a file added by its form needs its title; a task's file (isSdaOrUda) takes its name below
		ValidationException ve = isSdaOrUda ? new ValidationException() : validateProjFile(company, null, user, formSetting, isField, false, isSdaOrUda, new ValidationException());
		// Validation happens before the insert; the key objKey comes from the caller, so nothing
		// is drawn here.
		if (ve.hasMessage()) {
			throw ve;
		}
		// Without a title on the form the uploaded file's original name becomes the summary.
		String summary = formSetting.hasNonEmptyValue("doc_summary_file") ? formSetting.getValue("doc_summary_file") : file.getOriginalFileName();
		DocBaseBean bean = newDocBean(user, company.getCompanyKey(), projectKey, formKey, objKey, AppConstants.DOC_TYPE_FILE, summary);
		fillFromForm(bean, formSetting);
		bean.setSize((int) file.getFileSize());
		// Packs file type, original name and version into app short data; the leading false is the
		// flag that deletePhysicalFile later sets to true once the file is removed.
		bean.setAppShortData(Doc.encodeFileInfo(false, file.getFileType(), file.getOriginalFileName(), version));
		docDao.createDoc(bean);
		markParent(company.getCompanyKey(), getDoc(company, objKey));
		// a file saved under the project's document process (the add form's process_key and its start action's state_key)
		// starts it as TopicIFImpl.createTopic starts a topic's: the process's instance, then the action into the picked state
		int processKey = formSetting.getInt("process_key", -999);
		// The -999 default means the form named no process. instanceMap is filled by the instance
		// creation with state key to state instance key, so the picked state_key finds its
		// instance; an unknown state passes 0.
		if (processKey > 0) {
			Map<Integer, Integer> instanceMap = new HashMap<>();
			int pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, getDoc(company, objKey), instanceMap, user.getUserKey());
			Integer sInstanceKey = instanceMap.get(formSetting.getInt("state_key", 0));
			taskFlowIF.executeProcessAction(formSetting, company, user, projectPath.getProject(), getDoc(company, objKey), null, pInstanceKey,
					sInstanceKey == null ? 0 : sInstanceKey);
		}
		// the document log (DocResource's logs, pd_management_k_log) reads these rows, their reason a bundle key
		modLogDao.createModLog(company.getCompanyKey(), objKey, user.getUserKey(), "log.upload");
		// The stored doc is indexed with its file's extracted text and returned with that text
		// attached.
		return indexDoc(company, getDoc(company, objKey), getFileContent(file.getFileType(), file.getFile(), version));
	}

	/** Indexes a new doc for the full-text search as the index rebuilder does, with the text of its file if it has one. */
	private Doc indexDoc(Company company, Doc doc, String fileContent) {
		// The text rides on the doc as its search attribute data; today's date in YYYYMMDD form is
		// given as both dates of the index entry.
		doc.setLuceneAttributeData(fileContent);
		CtuDate today = new CtuDate();
		today.setToToday();
		searchIF.createSearchIndex(company, AppUtil.convertDocTypeToSearchType(doc.getDocType()), doc, today.getYYYYMMDD(),
				today.getYYYYMMDD());
		return doc;
	}

	@TransRetry
	@Transactional
	@Override
	public Doc reloadProjFile(ProjectPath projectPath, User user, Company company, Doc doc, int projectKey, UploadedFile file, FormSetting formSetting,
			String version) throws ValidationException, ServerException {
		// && binds before ||: a lock held by another user blocks, and a frozen doc blocks whoever
		// holds the lock.
		if (doc.isLocked() && doc.getWriteLockedBy() != user.getUserKey() || doc.isFrozen()) {
			throw new ValidationException("doc_file_name", "msg.doc_locked");
		}
		int newKey = projectKey;
		DocBaseBean bean = doc.getDocBaseBean(user);
		bean.setDocObjKey(newKey);
		bean.setCreatedBy(user.getUserKey());
		bean.setSize((int) file.getFileSize());
		bean.setUploadedFlag("Y");
		bean.setToBeFilled(0);
		bean.setAppShortData(Doc.encodeFileInfo(false, file.getFileType(), file.getOriginalFileName(), version));
		// The old current version becomes the previous one; the form's version, else the old one,
		// becomes current.
		bean.setPrevVersion(doc.getCurrVersion());
		bean.setCurrVersion(formSetting.getValue("version", doc.getCurrVersion()));
		// Order matters: the new row exists first, the old doc's subdocs move under it, then the
		// old doc itself becomes its subdoc, so every older version ends up a direct subdoc of the
		// newest, as getProjDocListByNewestDoc reads them. Log rows move to the new key before the
		// upload entry is added, so the history follows the doc.
		docDao.createDoc(bean);
		docDao.reparentSubdocs(newKey, doc.getDocObjKey(), company.getCompanyKey());
		docDao.changeToSubdoc(doc.getDocObjKey(), company.getCompanyKey(), newKey);
		modLogDao.updateModLogObjKey(company.getCompanyKey(), doc.getDocObjKey(), newKey);
		modLogDao.createModLog(company.getCompanyKey(), newKey, user.getUserKey(), "log.upload");
		return getDoc(company, newKey);
	}

	@TransRetry
	@Transactional
	@Override
	public void addFileDocVersion(FormSetting fs, Project project, User user, Company company, Doc doc, int companyKey, Doc oldDoc) {
		// The new doc takes the old doc's version as its previous one and the form's version, else
		// its own, as current. The log text reads like "version 1.0 -> 1.1".
		DocBaseBean bean = doc.getDocBaseBean(user);
		bean.setPrevVersion(oldDoc.getCurrVersion());
		bean.setCurrVersion(fs.getValue("version", doc.getCurrVersion()));
		docDao.updateDoc(bean);
		modLogDao.createModLog(companyKey, doc.getDocObjKey(), user.getUserKey(),
				"version " + oldDoc.getCurrVersion() + " -> " + bean.getCurrVersion());
	}

	@TransRetry
	@Transactional
	@Override
	public void addFileDocVersionForSingleRow(Project project, User user, Company company, Doc doc, Doc oldDoc, FormSetting formSetting)
			throws ServerException, ValidationException {
		ValidationException ve = new ValidationException();
		// The new version must be entered and strictly higher than the old doc's current version,
		// compared part by part as isVersion1UpperThanVersion2 does.
		validCurrentVersion(getDocVersionDef(project, company, null), company, formSetting, ve, null, oldDoc.getCurrVersion(), formSetting.getValue("version"),
				user.getResourceBundle());
		if (ve.hasMessage()) {
			throw ve;
		}
		addFileDocVersion(formSetting, project, user, company, doc, company.getCompanyKey(), oldDoc);
	}

	@TransRetry
	@Transactional
	@Override
	public int createDocTemplate(User user, Company company, int projectKey, int formKey, int objKey, int objType, String name, int version, int flag1,
			int flag2, String version_no, String title, String doc_type, String file_size, String description, String located, String indices,
			String field_1, String field_2, List<String> proj_access, String sda, String field_3, int read_count, int file_mode, int pfs_file_id,
			String sys_cd, String remoteIp) {
		// A positive objKey is reused as the doc key; otherwise a new key is drawn. An empty title
		// falls back to name as the summary.
		int docKey = objKey > 0 ? objKey : genDocObjKey();
		DocBaseBean bean = newDocBean(user, company.getCompanyKey(), projectKey, formKey, docKey, objType, title == null || title.isEmpty() ? name : title);
		bean.setAppLongData(description);
		bean.setCurrVersion(version_no);
		// A missing or non-numeric size becomes 0 through parseInt.
		bean.setSize(parseInt(file_size));
		bean.setSerialNumber(indices);
		// A given access list is joined with commas; without one, field_1 is stored as the access
		// list.
		bean.setAccessList(proj_access == null ? field_1 : String.join(",", proj_access));
		bean.setOrgAccessList(field_2);
		bean.setAppShortData(Doc.encodeFileInfo(false, doc_type, name, located));
		// flag1 1 makes a placeholder: not uploaded and marked to be filled; any other value is a
		// normal uploaded doc.
		bean.setUploadedFlag(flag1 == 1 ? "N" : "Y");
		bean.setToBeFilled(flag1 == 1 ? 1 : 0);
		docDao.createDoc(bean);
		return docKey;
	}

	@TransRetry
	@Transactional
	@Override
	public int createSimpleDoc(User user, Company company, int projectKey, int formKey, int objKey, int objType, int level, int flag1, int version, int parentKey,
			int sortKey, int rootKey, String name, String vitalType, String attachmentName, String originalAttachmentName, String title,
			ProjectPath projectPath, String type, String version_no, String size, String desc, String located, String file_mode, String uda,
			int folderKey, String homeProjectKey, String sda, int levels, String[] accessList, String[] departments, boolean isSdaOrUda,
			boolean hasAccessList, String creatorDepartment, String chainType, int pic, FormSetting formSetting, int deleted, String remoteIp,
			String sys_cd) throws ValidationException, ServerException {
		// At least one of title and name is needed; title wins when both are given.
		if ((title == null || title.isEmpty()) && (name == null || name.isEmpty())) {
			throw new ValidationException("name", "msg.required");
		}
		int docKey = objKey > 0 ? objKey : genDocObjKey();
		DocBaseBean bean = newDocBean(user, company.getCompanyKey(), projectKey, parentKey, docKey, objType,
				title == null || title.isEmpty() ? name : title);
		bean.setFolderObjKey(folderKey);
		bean.setSeqNo(sortKey);
		bean.setAppLongData(desc);
		bean.setCurrVersion(version_no);
		bean.setSize(parseInt(size));
		bean.setConfidentialityKey(level);
		// flag1 1 marks the doc required. The access list is stored only when hasAccessList is set
		// and the array is present, otherwise empty.
		bean.setIsRequiredFlag(flag1 == 1 ? "Y" : "N");
		bean.setAccessList(hasAccessList && accessList != null ? String.join(",", accessList) : "");
		bean.setOrgAccessList(departments == null ? "" : String.join(",", departments));
		// File info is written only for a doc that comes with an attachment name; other docs keep
		// no file data.
		if (attachmentName != null && !attachmentName.isEmpty()) {
			bean.setAppShortData(Doc.encodeFileInfo(false, type, originalAttachmentName, located));
		}
		docDao.createDoc(bean);
		// A doc imported as deleted is inserted first and then marked deleted by this user, so
		// markParent afterwards does not count it.
		if (deleted == 1) {
			docDao.updateDocForDeleted(docKey, company.getCompanyKey(), user.getUserKey());
		}
		markParent(company.getCompanyKey(), getDoc(company, docKey));
		return docKey;
	}

	@TransRetry
	@Transactional
	@Override
	public Doc createSimpleDoc(int projectKey, String type, int parentKey, String objType, int level, int flag, int deleted, String version, String size,
			String location, String uda, String sda, String remoteIp, int sortKey, String department, String chainType, int folderKey,
			String attachmentName, String[] accessList, String[] departments, String field_1, int pic, String title, int formKey, int objKey,
			String originalAttachmentName, String attachmentVersion, String sys_cd) {
		// No company is passed, so the company key is read from the project row; creator and
		// author are not set on this path.
		int companyKey = docDao.loadProjectCompanyKey(projectKey);
		int docKey = objKey > 0 ? objKey : genDocObjKey();
		DocBaseBean bean = new DocBaseBean();
		bean.setDocObjKey(docKey);
		bean.setCompanyKey(companyKey);
		bean.setRootObjKey(projectKey);
		bean.setParentObjKey(parentKey);
		bean.setFolderObjKey(folderKey);
		bean.setDocType(parseInt(objType));
		bean.setSeqNo(sortKey);
		bean.setSize(parseInt(size));
		bean.setDocSummary(title);
		// The attachment's own version, when given, wins over the version argument.
		bean.setCurrVersion(attachmentVersion == null ? version : attachmentVersion);
		bean.setConfidentialityKey(level);
		bean.setIsArchivedFlag("N");
		bean.setIsRequiredFlag(flag == 1 ? "Y" : "N");
		bean.setUploadedFlag("Y");
		bean.setDocSecurityEnabledFlag("N");
		bean.setAccessList(accessList == null ? field_1 : String.join(",", accessList));
		bean.setOrgAccessList(departments == null ? department : String.join(",", departments));
		if (attachmentName != null && !attachmentName.isEmpty()) {
			bean.setAppShortData(Doc.encodeFileInfo(false, type, originalAttachmentName, location));
		}
		docDao.createDoc(bean);
		return getDoc(companyKey, docKey);
	}

	@TransRetry
	@Transactional
	@Override
	public Doc createSimpleDoc(int projectKey, String title, String desc, String attachmentName, String originalAttachmentName, String version,
			String type, int deleted, String creator, String remoteIp) {
		// The parent is the project itself; the creator string is parsed, a bad value giving 0.
		int companyKey = docDao.loadProjectCompanyKey(projectKey);
		int docKey = genDocObjKey();
		DocBaseBean bean = new DocBaseBean();
		bean.setDocObjKey(docKey);
		bean.setCompanyKey(companyKey);
		bean.setRootObjKey(projectKey);
		bean.setParentObjKey(projectKey);
		bean.setDocType(AppConstants.DOC_TYPE_FILE);
		bean.setDocSummary(title);
		bean.setAppLongData(desc);
		bean.setCurrVersion(version);
		bean.setCreatedBy(parseInt(creator));
		bean.setAuthor(parseInt(creator));
		bean.setIsArchivedFlag("N");
		bean.setIsRequiredFlag("N");
		bean.setUploadedFlag("Y");
		bean.setDocSecurityEnabledFlag("N");
		// File info is stored without an encoding part (null as its last value).
		bean.setAppShortData(Doc.encodeFileInfo(false, type, originalAttachmentName, null));
		docDao.createDoc(bean);
		if (deleted == 1) {
			docDao.updateDocForDeleted(docKey, companyKey, bean.getCreatedBy());
		}
		return getDoc(companyKey, docKey);
	}

	@TransRetry
	@Transactional
	@Override
	public DocBaseBean createDoc(int companyKey, int userKey, DocBaseBean docBean) throws ValidationException, ServerException {
		// A summary is required. Archived defaults to "N"; uploaded defaults to "N" for a file
		// doc, whose file comes later through uploadDocFile, and "Y" for other types. Flags the
		// caller set are kept.
		if (docBean.getDocSummary() == null || docBean.getDocSummary().isEmpty()) {
			throw new ValidationException("docSummary", "msg.required");
		}
		int docKey = genDocObjKey();
		docBean.setDocObjKey(docKey);
		docBean.setCompanyKey(companyKey);
		docBean.setCreatedBy(userKey);
		if (docBean.getIsArchivedFlag() == null) {
			docBean.setIsArchivedFlag("N");
		}
		if (docBean.getUploadedFlag() == null) {
			docBean.setUploadedFlag(docBean.getDocType() == AppConstants.DOC_TYPE_FILE ? "N" : "Y");
		}
		docDao.createDoc(docBean);
		// The doc is read back so the returned bean holds the stored values, not the input bean.
		return getDoc(docBean.getCompanyKey(), docKey).getDocBaseBean(null);
	}

	@TransRetry
	@Transactional
	@Override
	public DocBaseBean updateDoc(int companyKey, int userKey, DocBaseBean doc) throws ValidationException, ServerException {
		// The company key is forced from the argument, so the update runs against the caller's
		// company. A lock blocks everyone but its holder.
		doc.setCompanyKey(companyKey);
		Doc old = getDoc(companyKey, doc.getDocObjKey());
		if (old == null) {
			throw new ValidationException("docObjKey", "msg.invalid_doc");
		}
		if (old.isLocked() && old.getWriteLockedBy() != userKey) {
			throw new ValidationException("docObjKey", "msg.doc_locked");
		}
		docDao.updateDoc(doc);
		modLogDao.createModLog(companyKey, doc.getDocObjKey(), userKey, "log.changed");
		// Returns the bean read back after the update and the log entry.
		return getDoc(doc.getCompanyKey(), doc.getDocObjKey()).getDocBaseBean(null);
	}

	@TransRetry
	@Transactional
	@Override
	public DocBaseBean uploadDocFile(int companyKey, int userKey, int projectKey, int parentKey, int docKey, String attachmentName, InputStream uis,
			FormDataBodyPart bp) throws ValidationException, ServerException, IOException {
		if (docKey <= 0) {
			// DocResource's doc key is optional: without it the upload is a new file under the parent
			DocBaseBean bean = new DocBaseBean();
			bean.setRootObjKey(projectKey);
			bean.setParentObjKey(parentKey);
			bean.setDocType(AppConstants.DOC_TYPE_FILE);
			bean.setDocSummary(attachmentName);
			bean.setAuthor(userKey);
			bean.setIsRequiredFlag("N");
			bean.setDocSecurityEnabledFlag("N");
			docKey = createDoc(companyKey, userKey, bean).getDocObjKey();
		}
		// The doc must belong to the project in the path, whether it was found or just created
		// above.
		Doc doc = getDoc(companyKey, docKey);
		if (doc == null || doc.getRootObjKey() != projectKey) {
			throw new ValidationException("docObjKey", "msg.invalid_doc");
		}
		Company company = companyIF.findCompany(companyKey);
		if (doc.isLocked() && doc.getWriteLockedBy() != userKey) {
			throw new ValidationException("docObjKey", "msg.doc_locked");
		}
		// The folder is created when missing; the stored file is named by the doc key.
		File dir = new File(companyIF.getProjectDocDir(company, projectKey));
		dir.mkdirs();
		File target = new File(dir, String.valueOf(docKey));
		// REPLACE_EXISTING overwrites an earlier upload of the same doc; the returned count of
		// bytes copied becomes the doc's size.
		long size = Files.copy(uis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The content type comes from the multipart part when it has one, else null.
		String mime = bp == null || bp.getMediaType() == null ? null : bp.getMediaType().toString();
		DocBaseBean bean = doc.getDocBaseBean(null);
		// The doc's existing file encoding is kept in the new file info.
		bean.setAppShortData(Doc.encodeFileInfo(false, mime, attachmentName, doc.getFileEncoding()));
		bean.setSize((int) size);
		bean.setUploadedFlag("Y");
		docDao.updateDoc(bean);
		docDao.updateDocForUploaded(docKey, companyKey, (int) size);
		modLogDao.createModLog(companyKey, docKey, userKey, "log.upload");
		return getDoc(companyKey, docKey).getDocBaseBean(null);
	}

	// ---- updates ----

	/** The changed bean of a doc that the user may change, its change written to the doc's log. */
	private DocBaseBean checkedBean(User user, Doc doc, FormSetting formSetting, String summaryField) throws ValidationException {
		// The lock check comes before form validation. The log entry is written here, ahead of the
		// caller's update, but the callers are transactional, so both commit or roll back
		// together.
		if (doc.isFrozen() || doc.isLocked() && doc.getWriteLockedBy() != user.getUserKey()) {
			throw new ValidationException(summaryField, "msg.doc_locked");
		}
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(formSetting, summaryField, false, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		DocBaseBean bean = doc.getDocBaseBean(user);
		bean.setDocSummary(formSetting.getValue(summaryField));
		fillFromForm(bean, formSetting);
		modLogDao.createModLog(doc.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), "log.changed");
		return bean;
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjNotes(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException {
		// Notes take their summary from "name" and the shared form fields.
		docDao.updateDoc(checkedBean(user, doc, formSetting, "name"));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjCodoc(ProjectPath projectPath, User user, Company company, String docProjectKey, Doc doc, FormSetting formSetting, String rootPath,
			String context, String servletPath, String base) throws ValidationException, ServerException {
		// Same change path as notes; the extra path and context arguments do not enter the update.
		docDao.updateDoc(checkedBean(user, doc, formSetting, "name"));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjMsg(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException {
		// Messages are changed like notes.
		docDao.updateDoc(checkedBean(user, doc, formSetting, "name"));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjHref(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException {
		// The URL falls back to the stored value when the form has none.
		DocBaseBean bean = checkedBean(user, doc, formSetting, "name");
		bean.setAppShortData(formSetting.getValue("url", doc.getAppShortData()));
		docDao.updateDoc(bean);
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjFolder(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException {
		// Folders are renamed and changed through the same checked bean.
		docDao.updateDoc(checkedBean(user, doc, formSetting, "name"));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjFile(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException {
		// A blank file name is filled from the doc's own summary so the required check passes and
		// the name stays; note that this writes into the caller's form.
		if (!formSetting.hasNonEmptyValue("doc_summary_file")) {
			formSetting.put("doc_summary_file", doc.getDocSummary());
		}
		docDao.updateDoc(checkedBean(user, doc, formSetting, "doc_summary_file"));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateProjPhoto(ProjectPath projectPath, User user, Company company, Photo photo, FormSetting formSetting) throws ValidationException, ServerException {
		// Form values fall back to the photo's stored ones, the photo date to null; the folder is
		// kept and the change time is now.
		docDao.updatePhoto(company.getCompanyKey(), photo.getRootObjKey(), photo.getPhotoObjKey(), formSetting.getValue("name", photo.getPhotoName()),
				formSetting.getValue("photo_note", photo.getPhotoNote()), formSetting.getValue("photo_location", photo.getPhotoLocation()),
				formSetting.getValue("photo_date", null), photo.getFolderObjKey(), new Timestamp(System.currentTimeMillis()));
		modLogDao.createModLog(company.getCompanyKey(), photo.getPhotoObjKey(), user.getUserKey(), "log.changed");
	}

	@TransRetry
	@Transactional
	@Override
	public void updateSubCodoc(User user, Company company, Doc codoc, FormSetting formSetting) throws ValidationException, ServerException {
		DocBaseBean bean = checkedBean(user, codoc, formSetting, "doc_summary_codoc");
		// app_short_data from the form, else the value already on the bean.
		bean.setAppShortData(formSetting.getValue("app_short_data", bean.getAppShortData()));
		docDao.updateDoc(bean);
	}

	/**
	 * Returns the keys held in tempFiles joined by commas in the map's own iteration order; e.g.
	 * values 11 and 12 give "11,12".
	 */
	@TransRetry
	@Transactional
	@Override
	public String updateCodoc(Map<String, String> tempFiles, User user, Company company, int projectkey, int formKey, FormSetting formSetting,
			ProjectPath projectPath, String rootPath, String context, String servletPath, String base) throws ValidationException, ServerException {
		// formKey is the codoc's parent and tempFiles names its sub codocs' keys by summary (ProjectDocWIF.doUpdateCodoc), which
		// stores the codoc itself through updateProjCodoc: this gives the codoc's list of sub codoc keys.
		return String.join(",", tempFiles.values());
	}

	@Override
	public String parserCodoc(Company company, FormSetting formSetting, Doc doc) {
		// The codoc's own long data comes first, then each live sub codoc's, in DAO order; null
		// parts count as empty.
		StringBuilder sb = new StringBuilder(doc.getAppLongData() == null ? "" : doc.getAppLongData());
		for (Doc sub : getAllDocsByParentKey(company, doc.getDocObjKey())) {
			if (sub.getDocType() == AppConstants.DOC_TYPE_SUBCODOC && !isDeleted(sub)) {
				sb.append(sub.getAppLongData() == null ? "" : sub.getAppLongData());
			}
		}
		return sb.toString();
	}

	@TransRetry
	@Transactional
	@Override
	public void updateSimpleDoc(User user, Company company, Project project, Doc doc, String name, int level, int flag1, int flag2, Integer updateType,
			int parentKey, int sortKey, int folderKey, String vitalType, String attachmentName, String originalAttachment, String title, String type,
			String version_no, String size, String description, String located, String indices, String field_1, int field_2, String sda, String field_3,
			int field_4, String[] proj_access, String[] sdaList, boolean isProjAccess, String attrTags, String attrList, String storageLocation,
			String status, int version, FormSetting formSetting, int deleted, String sys_cd, String read_count, String file_mode, String pfs_file_id)
			throws ValidationException {
		// A frozen doc cannot be answered; the process step below is the only change made here.
		if (doc.isFrozen()) {
			throw new ValidationException("name", "msg.doc_frozen");
		}
		// the callers (TaskFlowIFImpl.directUpdateProjFile and its link, notes and co-document twins: the answer of a document's
		// to-do) pass the document's own values with the process's: flag1 the state key, flag2 the process key, updateType the
		// state instance picked on the to-do form; a new one is the action taken, as executeProcessAction takes it for a doc
		if (updateType != null && updateType > 0 && updateType != doc.getStateInstanceKey()) {
			// A process error is rethrown unchecked because the method declares only
			// ValidationException. A null, zero or unchanged state instance does nothing.
			try {
				taskFlowIF.executeProcessAction(formSetting, company, user, project, doc, null, doc.getProcessInstanceKey(), updateType);
			} catch (ServerException e) {
				throw new IllegalStateException("cannot move doc " + doc.getDocObjKey() + " along its process", e);
			}
		}
	}

	@Override
	public void updateSimplePhoto(User user, Company company, Project project, Photo photo, String name, String vitalType, String title, String remark,
			int updateType, Timestamp now) throws ValidationException {
		// A photo needs a name or a title; the title wins when present, and the location and
		// folder stay as stored.
		if ((name == null || name.isEmpty()) && (title == null || title.isEmpty())) {
			throw new ValidationException("name", "msg.required");
		}
		docDao.updatePhoto(company.getCompanyKey(), project.getProjObjKey(), photo.getPhotoObjKey(), title == null || title.isEmpty() ? name : title,
				remark, photo.getPhotoLocation(), null, photo.getFolderObjKey(), now);
	}

	@TransRetry
	@Transactional
	@Override
	public void updateDocProcess(Company company, FormSetting formSetting, User user, Project project, Doc doc) throws ValidationException, ServerException {
		// Process and state come from the form, else the doc's current ones; both instance keys
		// are passed on unchanged.
		int processKey = formSetting.getInt("process", doc.getProcessKey());
		docDao.adoptProcess(doc.getRootObjKey(), doc.getDocObjKey(), processKey, formSetting.getInt("state_key", doc.getStateKey()),
				doc.getProcessInstanceKey(), doc.getStateInstanceKey());
	}

	@TransRetry
	@Transactional
	@Override
	public void updateUploadedFlag(Company company, Project project, CtuResourceBundle ctuBundle, int projectKey, int objKey, String remoteIp)
			throws ServerException, ValidationException {
		// The invalid-doc message is looked up in the caller's bundle rather than passed as a key.
		Doc doc = getDoc(company, objKey);
		if (doc == null) {
			throw new ValidationException(ctuBundle.getString("msg.invalid_doc"));
		}
		// The size is read from the stored file; File.length gives 0 for a missing file.
		File file = new File(companyIF.getProjectDocDir(company, projectKey), String.valueOf(objKey));
		docDao.updateDocForUploaded(objKey, company.getCompanyKey(), (int) file.length());
	}

	@TransRetry
	@Transactional
	@Override
	public void updateDocCount(int projectKey, int formKey, boolean isAdd, Doc doc, boolean isCompanySpaceView) {
		// Recomputes the has-doc flag of the doc's parent after a doc was added or removed.
		markParent(doc.getCompanyKey(), doc);
	}

	/** Marks the doc's parent (project, topic or task) as holding docs while any doc is left under it. */
	private void markParent(int companyKey, Doc doc) {
		// The flag is Y while any child is not deleted. With no children allMatch is true on an
		// empty stream, giving N; with one deleted child and one live child it gives Y.
		updateHasDocFlag(companyKey, doc.getParentObjKey(), doc.getParentObjType(),
				!docDao.loadDocsByParentKey(companyKey, doc.getParentObjKey(), null).stream().allMatch(DocIFImpl::isDeleted));
	}

	@TransRetry
	@Transactional
	@Override
	public void updateHasDocFlag(int companyKey, int objKey, int objType, boolean hasDoc) {
		// Only projects, topics and tasks carry the flag; other object types are left as they are.
		String flag = hasDoc ? "Y" : "N";
		if (objType == AppConstants.OBJ_TYPE_PROJECT) {
			projectDao.setHasDocFlag(companyKey, objKey, flag);
		} else if (objType == AppConstants.OBJ_TYPE_TOPIC) {
			topicDao.setHasDocFlag(objKey, flag);
		} else if (objType == AppConstants.OBJ_TYPE_TASK) {
			taskDao.setHasDocFlag(objKey, flag);
		}
	}

	// ---- moving, archiving, locking ----

	@TransRetry
	@Transactional
	@Override
	public void moveDoc(User user, Company company, Project project, Doc doc, FormSetting formSetting, ProjectPath projectPath)
			throws ValidationException, ServerException {
		// The saved folder key comes from the form's folder_obj_key, 0 when absent.
		moveDoc(user, company, project, doc, formSetting, projectPath, formSetting.getInt("folder_obj_key", 0));
	}

	@TransRetry
	@Transactional
	@Override
	public void moveDoc(User user, Company company, Project project, Doc doc, FormSetting formSetting, ProjectPath projectPath, int savedFolderKey)
			throws ValidationException, ServerException {
		// target_key overrides the saved folder key. Any lock, even the user's own, or a freeze
		// blocks a move.
		int target = formSetting.getInt("target_key", savedFolderKey);
		if (target <= 0) {
			throw new ValidationException("target_key", "msg.required");
		}
		if (target == doc.getDocObjKey()) {
			throw new ValidationException("target_key", "msg.cannot_move_into_itself");
		}
		if (doc.isLocked() || doc.isFrozen()) {
			throw new ValidationException("target_key", "msg.doc_locked");
		}
		// a document folder holds the doc by its folder key; the doc stays under the folder's project, topic or task
		Doc targetFolder = getDoc(company, target);
		int parent = targetFolder != null && targetFolder.isFolder() ? targetFolder.getParentObjKey() : target;
		// The old doc object still holds the old parent, so the first markParent updates the
		// parent left behind; the reloaded doc updates the new one.
		docDao.reparentDoc(doc.getDocObjKey(), company.getCompanyKey(), parent, savedFolderKey);
		markParent(company.getCompanyKey(), doc);
		markParent(company.getCompanyKey(), getDoc(company, doc.getDocObjKey()));
	}

	@TransRetry
	@Transactional
	@Override
	public void batchMoveDoc(User user, Company company, ProjectPath projectPath, FormSetting formSetting, List<Doc> docs, List<String> saveKeys)
			throws ValidationException, ServerException {
		// a folder target (pd_do_batch_move from pd_move_to_folder) names the folder the docs go into
		int target = formSetting.getInt("target_type", 0) == AppConstants.OBJ_TYPE_FOLDER ? formSetting.getInt("folder_obj_key", 0)
				: saveKeys.isEmpty() ? 0 : Integer.parseInt(saveKeys.get(saveKeys.size() - 1));
		// target_key is set before each move because moveDoc reads it; every doc gets the same
		// target. Example: not a folder target, saveKeys "5" and "9" give 9.
		for (Doc doc : docs) {
			formSetting.put("target_key", String.valueOf(target));
			moveDoc(user, company, projectPath.getProject(), doc, formSetting, projectPath, target);
		}
	}

	@Override
	public String getMoveTopic(List<String> saveKeys) {
		// The last saved key, or empty text when nothing was saved.
		return saveKeys.isEmpty() ? "" : saveKeys.get(saveKeys.size() - 1);
	}

	@Override
	public List showMoveDocTreeList(ProjectPath projectPath, User user) {
		// The move tree lists the project's folders at every depth.
		return findDocFolder(projectPath.getProjObjKey(), projectPath.getProject().getCompanykey());
	}

	@Override
	public List showMoveDocDirTreeList(ProjectPath projectPath, User user, String filter, boolean isProject) {
		List<Doc> folders = findDocFolder(projectPath.getProjObjKey(), projectPath.getProject().getCompanykey());
		// A filter keeps folders whose summary contains it, case-sensitively.
		if (filter == null || filter.isEmpty()) {
			return folders;
		}
		return folders.stream().filter(d -> d.getDocSummary() != null && d.getDocSummary().contains(filter)).collect(Collectors.toList());
	}

	@TransRetry
	@Transactional
	@Override
	public void batchArchiveDocs(User user, Company company, List<String> ch, List<String> types, boolean isArchive, boolean includeSub, boolean isProject)
			throws ValidationException {
		doBatchArchiveDocs(company, ch, isArchive, includeSub);
	}

	/**
	 * Keys that no longer name a doc are skipped. With includeSub a folder's children are treated
	 * the same way, recursively, including subdocs and deleted docs.
	 */
	private void doBatchArchiveDocs(Company company, List<String> keys, boolean isArchive, boolean includeSub) {
		for (String key : keys) {
			Doc doc = getDoc(company, Integer.parseInt(key.trim()));
			if (doc == null) {
				continue;
			}
			DocBaseBean bean = doc.getDocBaseBean(null);
			bean.setIsArchivedFlag(isArchive ? "Y" : "N");
			docDao.updateDoc(bean);
			if (includeSub && doc.isFolder()) {
				doBatchArchiveDocs(company, getAllDocsByParentKey(company, doc.getDocObjKey()).stream()
						.map(d -> String.valueOf(d.getDocObjKey())).collect(Collectors.toList()), isArchive, true);
			}
		}
	}

	@TransRetry
	@Transactional
	@Override
	public void batchFreezeDocs(User user, Company company, List<String> ch, boolean isArchive) throws ValidationException {
		doBatchFreezeDocs(company, ch, isArchive);
	}

	/**
	 * The caller's isArchive picks freeze (true) or unfreeze (false); keys are trimmed and parsed.
	 */
	private void doBatchFreezeDocs(Company company, List<String> keys, boolean freeze) {
		for (String key : keys) {
			int docKey = Integer.parseInt(key.trim());
			if (freeze) {
				docDao.freezeDoc(docKey, company.getCompanyKey());
			} else {
				docDao.unFreezeDoc(docKey, company.getCompanyKey());
			}
		}
	}

	@TransRetry
	@Transactional
	@Override
	public void archiveDoc(User user, Company company, FormSetting fs) throws ValidationException {
		// A missing dkey becomes 0, which finds no doc and raises the invalid-doc message.
		int docKey = fs.getInt("dkey", 0);
		Doc doc = getDoc(company, docKey);
		if (doc == null) {
			throw new ValidationException("dkey", "msg.invalid_doc");
		}
		docDao.archiveDoc(docKey, company.getCompanyKey());
	}

	@TransRetry
	@Transactional
	@Override
	public void batchLockDoc(Company company, Project project, User user, List<Doc> docs) {
		// Docs already locked are skipped, so an existing lock keeps its holder; the rest are
		// locked for this user.
		docs.stream().filter(d -> !d.isLocked()).forEach(d -> docDao.lockDoc(d.getDocObjKey(), company.getCompanyKey(), user.getUserKey()));
	}

	@TransRetry
	@Transactional
	@Override
	public void batchUnlockDoc(Company company, Project project, User user, List<Doc> docs) {
		// Only locked docs are passed to the DAO, with the current user's key.
		docs.stream().filter(Doc::isLocked).forEach(d -> docDao.unlockDoc(d.getDocObjKey(), company.getCompanyKey(), user.getUserKey()));
	}

	@Override
	public void checkDocsListHaveFrozen(List<Doc> docs, ValidationException ve, CtuResourceBundle ctuBundle) {
		for (Doc doc : docs) {
			if (doc.isFrozen()) {
				// Each frozen doc adds the bundle's frozen message followed by the doc's summary.
				ve.addMessage(ctuBundle.getString("msg.doc_frozen") + " " + doc.getDocSummary());
			}
		}
	}

	@Override
	public void checkDocsCanAction(List<Doc> docs, ValidationException ve, User user, boolean doEdit, boolean doTrash, boolean canWorkFlow, boolean docFlow,
			int actionType) {
		for (Doc doc : docs) {
			// the freeze action (freeze, unfreeze) changes the frozen state itself, so only a lock stops it
			if (doc.isFrozen() && actionType != AppConstants.DOC_ACTION_FREEZE || doc.isLocked() && doc.getWriteLockedBy() != user.getUserKey()) {
				ve.addMessage("msg.doc_locked");
			} else if (!doEdit && !doTrash) {
				ve.addMessage("msg.no_permission");
			} else if (docFlow && doc.getProcessInstanceKey() > 0 && !canWorkFlow) {
				ve.addMessage("msg.doc_in_workflow");
			}
		}
	}

	@TransRetry
	@Transactional
	@Override
	public void deletePhysicalFile(User user, Company company, Project project, Doc doc) throws ServerException {
		// The row is marked only after the file is gone; a file that exists but cannot be deleted
		// raises ServerException and leaves the row. A file already missing still gets the row
		// marked.
		File file = new File(companyIF.getProjectDocDir(company, project.getProjObjKey()), String.valueOf(doc.getDocObjKey()));
		if (file.exists() && !file.delete()) {
			throw new ServerException("cannot delete " + file);
		}
		DocBaseBean bean = doc.getDocBaseBean(user);
		bean.setAppShortData(Doc.encodeFileInfo(true, doc.getFileType(), doc.getOriginalFileName(), doc.getFileEncoding()));
		docDao.updateDoc(bean);
	}

	@Override
	public void deleteDoc(Company company, int projectKey, int docKey) {
		// Passes the delete straight to the DAO.
		docDao.deleteDoc(company.getCompanyKey(), projectKey, docKey);
	}

	@Override
	public void copyDocFile(Company company, Project project, int folderKey, int docKey) {
		// The file is copied under a new key in the same project folder before the row is written,
		// so a failed copy creates no row; the copy fails when a file with the new key already
		// exists.
		Doc doc = getDoc(company, docKey);
		File dir = new File(companyIF.getProjectDocDir(company, project.getProjObjKey()));
		int newKey = genDocObjKey();
		try {
			Files.copy(new File(dir, String.valueOf(docKey)).toPath(), new File(dir, String.valueOf(newKey)).toPath());
		} catch (IOException e) {
			throw new IllegalStateException("cannot copy file of doc " + docKey, e);
		}
		// The copy keeps every field of the original except its key, and sits under folderKey as
		// both parent and folder.
		DocBaseBean bean = doc.getDocBaseBean(null);
		bean.setDocObjKey(newKey);
		bean.setParentObjKey(folderKey);
		bean.setFolderObjKey(folderKey);
		docDao.createDoc(bean);
	}

	// ---- download and mod logs ----

	@TransRetry
	@Transactional
	@Override
	public int createFileDownloadLog(Company company, User user, Doc doc) {
		// The key is drawn first and returned, so the caller can pass it to the DSS download URL
		// as one of its log keys.
		int logKey = genKey.genKey("mod_log");
		modLogDao.createFileDownloadModLog(logKey, company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), "download " + doc.getDocSummary());
		return logKey;
	}

	@Override
	public List<ModLog> loadModLog(int companyKey, int userKey, int docKey) throws ValidationException, ServerException {
		// Reads the log rows by the doc's key.
		return modLogDao.loadModLogsByObjKey(docKey);
	}

	@Override
	public List<ModLog> loadAccessListModLog(int companyKey, int userKey, int docKey) throws ValidationException, ServerException {
		return modLogDao.loadDocAccessListModLogsByDocKey(docKey);
	}

	@Override
	public List<ModLog> loadPhotoModLog(int companyKey, int userKey, int photoKey) throws ValidationException, ServerException {
		return modLogDao.loadModLogsByObjKey(photoKey);
	}

	@Override
	public void createDocMailLog(CtuResourceBundle ctuBundle, int companyKey, int docKey, int userKey, String title, String emailTo) {
		// The log text is the title, a colon and the recipients, e.g. "Report: a@b".
		modLogDao.createModLog(companyKey, docKey, userKey, title + ": " + emailTo);
	}

	@Override
	public void createDocMailLogBySendToAndCarbonCopyAndBlindCarbonCopy(CtuResourceBundle ctuBundle, int companyKey, int docKey, int userKey,
			String title, MailRecipientInfo mailRecipientInfo) {
		// The recipient info enters the text through its string form.
		modLogDao.createModLog(companyKey, docKey, userKey, title + ": " + mailRecipientInfo);
	}

	@Override
	public StringBuilder makeDocAccessListModLog(Project project, User user, Doc doc, String field_1, String field_2, String old_field_1,
			String old_field_2) {
		StringBuilder sb = new StringBuilder();
		// String.valueOf compares nulls as "null", so null against "" counts as a change. Example:
		// "1,2" to "1,3" gives "access_list: 1,2 -> 1,3" and a newline.
		if (!String.valueOf(old_field_1).equals(String.valueOf(field_1))) {
			sb.append("access_list: ").append(old_field_1).append(" -> ").append(field_1).append('\n');
		}
		if (!String.valueOf(old_field_2).equals(String.valueOf(field_2))) {
			sb.append("org_access_list: ").append(old_field_2).append(" -> ").append(field_2).append('\n');
		}
		return sb;
	}

	@TransRetry
	@Transactional
	@Override
	public void createDocAccessListModLog(Company company, int companyKey, int docKey, StringBuilder modLog) {
		// An empty builder writes nothing; the row is stored with user key 0.
		if (modLog.length() > 0) {
			modLogDao.createDocAccessListModLog(companyKey, docKey, 0, modLog.toString());
		}
	}

	@Override
	public String makeDocAccessListString(Project project, User user, String field_1, String field_2, String oldField_1, String oldField_2) {
		// Builds the same change text without a doc.
		return makeDocAccessListModLog(project, user, null, field_1, field_2, oldField_1, oldField_2).toString();
	}

	@Override
	public String makeDocAccessListString(Project project, User user, Doc doc) {
		// Null lists become empty, and the comma is kept: two empty lists give ",".
		return String.join(",", nonEmpty(doc.getAccessList()), nonEmpty(doc.getOrgAccessList()));
	}

	private static String nonEmpty(String s) {
		return s == null ? "" : s;
	}

	// ---- access ----

	@Override
	public boolean isInAccessList(Doc doc, User user, boolean checkTaskTransfer) {
		// The doc's own access list decides; the task transfer flag does not change the answer.
		return doc.inAccessList(user);
	}

	@Override
	public List<Doc> filterDocs(ProjectPath projectPath, Company company, User user, List<Doc> docs, boolean isProject) {
		// Delegates to the access-list filter with the company key.
		return filterDocsWithAccessList(company.getCompanyKey(), user, docs);
	}

	@Override
	public List<Doc> filterDocsWithAccessList(int companyKey, User user, List<Doc> docs) {
		return docs.stream().filter(d -> d.inAccessList(user)).collect(Collectors.toList());
	}

	@Override
	public List<Doc> filterArchivedDocs(ProjectPath projectPath, User user, List<Doc> docs) {
		// Archived docs are dropped; the input list is left as it was.
		return docs.stream().filter(d -> !d.isArchived()).collect(Collectors.toList());
	}

	@Override
	public List<Doc> filterParentArchivedDocs(ProjectPath projectPath, User user, List<Doc> docs) {
		return docs.stream().filter(d -> !d.isParentArchived()).collect(Collectors.toList());
	}

	@Override
	public List<Doc> filterDocsInArchivedHierarchical(ProjectPath projectPath, Company company, User user, List<Doc> docs, int scope,
			DisplayPreferences displayPreferences) throws ServerException {
		return filterDocsInArchivedHierarchical(projectPath, company, user, docs);
	}

	@Override
	public List<Doc> filterDocsInArchivedHierarchical(ProjectPath projectPath, Company company, User user, List<Doc> docs) throws ServerException {
		// Marks a doc when its direct parent is in the same list and archived; the docs themselves
		// are changed and the same list is returned. A grandchild is marked only if its own parent
		// is archived, not transitively.
		Map<Integer, Doc> byKey = getDocMapByObjKey(docs);
		for (Doc doc : docs) {
			Doc parent = byKey.get(doc.getParentObjKey());
			if (parent != null && parent.isArchived()) {
				doc.setIsParentArchivedFlag("Y");
			}
		}
		return docs;
	}

	@Override
	public List<Doc> getDocFoldersWithAuthentication(ProjectPath projectPath, Company company, User user, int parentKey, int projectKey) {
		return filterDocs(projectPath, company, user, getDocFolders(company, parentKey, projectKey), true);
	}

	@Override
	public List<Doc> getDocFoldersByRootKeyWithAuthentication(ProjectPath projectPath, Company company, User user, int parentKey, int objType) {
		return filterDocs(projectPath, company, user, getDocFoldersByRootKey(company, parentKey, objType), true);
	}

	@Override
	public List<String> filterDocDirKeys(List<String> docDirKeys, boolean isProject) {
		// Drops null and empty keys; in project mode keys starting with "-" are dropped too;
		// duplicates are removed keeping first order.
		return docDirKeys.stream().filter(k -> k != null && !k.isEmpty() && (!isProject || !k.startsWith("-"))).distinct().collect(Collectors.toList());
	}

	@Override
	public boolean canExecuteWorkflow(Doc doc, Project project, Company company, User user, ValidationException ve) throws ServerException {
		// Both messages may be added. The result is false when the holder has any message,
		// including ones added before this call.
		if (doc.isLocked() && doc.getWriteLockedBy() != user.getUserKey()) {
			ve.addMessage("msg.doc_locked");
		}
		if (doc.isFrozen()) {
			ve.addMessage("msg.doc_frozen");
		}
		return !ve.hasMessage();
	}

	// ---- display ----

	@Override
	public void setShowDoc(Company company, Project project, int user, List<Doc> list, WebContext context, VirtualSession session, FormSetting formSetting) {
		// The attribute check only logs, then the list is stored for the display.
		validateDocsSdaAndUda(company, project, list);
		setShowDocs(context, session, list);
	}

	@Override
	public void validateDocsSdaAndUda(Company company, Project project, List<Doc> docs) {
		for (Doc doc : docs) {
			for (String value : doc.getUdaArray()) {
				// Values over 4000 characters are logged as a warning, not rejected.
				if (value != null && value.length() > 4000) {
					_cat.warn("doc " + doc.getDocObjKey() + " has an over-long attribute value");
				}
			}
		}
	}

	@Override
	public void setShowDocs(WebContext context, VirtualSession session, List<Doc> ids) {
		// Stored in the session under the request's domain id for later requests, and in the
		// context for the current render.
		session.setAttribute(context, TMWMUtil.getDomain(context).getDomainID(), SHOW_DOCS, ids);
		context.put(SHOW_DOCS, ids);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Doc> getShowDocs(WebContext context, VirtualSession session) {
		Object docs = session.getAttribute(context, TMWMUtil.getDomain(context).getDomainID(), SHOW_DOCS);
		// A missing attribute gives a fresh empty list; otherwise the stored list is cast
		// unchecked and returned as is.
		return docs == null ? new ArrayList<>() : (List<Doc>) docs;
	}

	@Override
	public Map<Integer, String> getDocLocationMap(Project p, CtuResourceBundle ctuBundle, List<Doc> docs, boolean isArchived) {
		Map<Integer, String> map = new HashMap<>();
		for (Doc doc : docs) {
			map.put(doc.getDocObjKey(), locationOf(doc));
		}
		return map;
	}

	/**
	 * Walks up parent keys and prepends each parent's summary; the seen set stops a loop. The walk
	 * ends at the first parent key that is not a doc, so a doc under folder Specs, itself under
	 * Drafts, gives "/Drafts/Specs", and a doc directly under a project gives "/".
	 */
	private String locationOf(Doc doc) {
		List<String> names = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		Doc parent = getDoc(doc.getCompanyKey(), doc.getParentObjKey());
		while (parent != null && seen.add(parent.getDocObjKey())) {
			names.add(0, parent.getDocSummary());
			parent = getDoc(parent.getCompanyKey(), parent.getParentObjKey());
		}
		return "/" + String.join("/", names);
	}

	@Override
	public Map<Integer, Map> getDocLocationPathAndSerialNoMap(Company company, Project p, CtuResourceBundle ctuBundle, List<Doc> docs, boolean isArchived) {
		Map<Integer, Map> map = new HashMap<>();
		for (Doc doc : docs) {
			// Each entry holds "path" and "serialNo" for the doc.
			Map<String, String> entry = new HashMap<>();
			entry.put("path", locationOf(doc));
			entry.put("serialNo", doc.getSerialNumber());
			map.put(doc.getDocObjKey(), entry);
		}
		return map;
	}

	@Override
	public void putDocAuthenticationParameters(Project currentProject, WebContext wc, FormSetting fs, Doc doc, boolean itemSecondaryAction) {
		// Puts the doc and its flags in the template context.
		wc.put("doc", doc);
		// The add pages pass no doc: a new one is neither locked nor frozen.
		wc.put("isLocked", doc != null && doc.isLocked());
		wc.put("isFrozen", doc != null && doc.isFrozen());
		wc.put("itemSecondaryAction", itemSecondaryAction);
	}

	@Override
	public void putDocVersionOptions(WebContext wc, Project project, String labelOption, String labelVersion, String version) {
		// Every version of the company is offered, regardless of definition.
		wc.put(labelOption, docVersionDao.loadAllDocVersions(project.getCompanykey()));
		wc.put(labelVersion, version);
	}

	@Override
	public void genDocFlowParam(WebContext wc, Company company, ProjectPath projectPath, User user, List<Doc> docs) {
		// Docs attached to a process, for the doc flow controls.
		wc.put("docFlowDocs", docs.stream().filter(d -> d.getProcessKey() > 0).collect(Collectors.toList()));
	}

	@Override
	public void setPolicyEnvironment(WebContext wc, Company company, Project project, List<DocConfidentiality> confidentialities) {
		wc.put("confidentialities", confidentialities);
	}

	@Override
	public DocSecurityPolicy getRecentPolicyByDoc(Company company, Project project, Doc doc) throws ServerException {
		// A doc without a positive policy key has no policy, giving null.
		return doc.getDocSecurityPolicyKey() > 0 ? docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), doc.getDocSecurityPolicyKey()) : null;
	}

	@Override
	public HashMap<Integer, String> loadDocConfidentialitiesMap(CtuResourceBundle bundle) {
		HashMap<Integer, String> map = new HashMap<>();
		// One label per delivery secret level, read from the bundle key ending in that level.
		for (int level : AppConstants.DOC_DELIVERY_SECRET_LEVEL) {
			map.put(level, bundle.getString("wm.label.doc_confidentiality_default_label_" + level));
		}
		return map;
	}

	@Override
	public boolean isValidDocDeliverySecretLevel(int level) {
		return org.apache.commons.lang3.ArrayUtils.contains(AppConstants.DOC_DELIVERY_SECRET_LEVEL, level);
	}

	@Override
	public String getDocStateName(int projectKey, int companyKey, int state) {
		// States are looked up by their key as text; no flow or no such state gives an empty name.
		StateDef def = getDocStatsMap(getProjDocFlow(companyKey, projectKey)).get(String.valueOf(state));
		return def == null ? "" : def.getStateName();
	}

	@Override
	public HashMap<String, StateDef> getDocStatsMap(Project project) {
		return getDocStatsMap(project.getProjDocFlow());
	}

	private HashMap<String, StateDef> getDocStatsMap(ProjDocFlow flow) {
		HashMap<String, StateDef> map = new HashMap<>();
		if (flow != null) {
			// States without a definition are skipped.
			flow.getStates().stream().filter(st -> st.getStateDef() != null).forEach(st -> map.put(String.valueOf(st.getStateKey()), st.getStateDef()));
		}
		return map;
	}

	@Override
	public Map getDocsByStates(Company company, Project project, CtuResourceBundle bundle) {
		// "docMap": with a doc flow, the docs by their state (null: no state); without one, "uploaded" or "not_uploaded"
		Map<Integer, ObjectCountByState> states = new HashMap<>();
		Map<Object, List<Doc>> docMap = new HashMap<>();
		// Folders and subdocs are skipped. Without a doc flow the key is "uploaded" or
		// "not_uploaded"; with one, state 0 maps to the null key and each state to its counter,
		// one per state through computeIfAbsent, whose count grows with each doc.
		for (Doc d : docDao.loadDocsByProjKey(company.getCompanyKey(), project.getProjObjKey(), null)) {
			if (d.isFolder() || d.isSubdoc()) {
				continue;
			}
			Object key = d.isUploaded() ? "uploaded" : "not_uploaded";
			if (project.getProjBase().isDocFlowEnabled()) {
				key = d.getStateKey() == 0 ? null : states.computeIfAbsent(d.getStateKey(), k -> new ObjectCountByState());
			}
			if (key instanceof ObjectCountByState) {
				ObjectCountByState state = (ObjectCountByState) key;
				state.setStateKey(d.getStateKey());
				state.setStateName(d.getStateName());
				state.setTaskCount(state.getTaskCount() + 1);
			}
			docMap.computeIfAbsent(key, k -> new ArrayList<>()).add(d);
		}
		// Only "docMap" is returned; the counters are reachable as its keys.
		Map<String, Object> ret = new HashMap<>();
		ret.put("docMap", docMap);
		return ret;
	}

	// ---- versions ----

	@Override
	public DocVersionDef getDocVersionDef(Project project, Company company, String docType) {
		// The definition flagged default wins, else the first one; none at all gives the
		// placeholder rule.
		List<DocVersionDef> defs = docVersionDao.loadAllDocVersionDefs(company.getCompanyKey());
		// without version definitions: the no-version-def rule (key -1)
		return defs.stream().filter(d -> "Y".equals(d.getIsDefaultRuleFlag())).findFirst()
				.orElse(defs.isEmpty() ? new DocVersionDef(company.getCompanyKey(), -1, "N", "") : defs.get(0));
	}

	@Override
	public List<DocVersion> getDocVersionOptionsVec(Project project, Company company, Doc doc) {
		// The doc's own definition when its key is positive, else the default one's; versions are
		// ordered by their sequence number.
		int defKey = doc != null && doc.getDocVersionDefKey() > 0 ? doc.getDocVersionDefKey() : defKeyOf(getDocVersionDef(project, company, null));
		return docVersionDao.loadAllDocVersions(company.getCompanyKey()).stream().filter(v -> v.getDocVersionDefKey() == defKey)
				.sorted((a, b) -> Integer.compare(a.getSeqNo(), b.getSeqNo())).collect(Collectors.toList());
	}

	private static int defKeyOf(DocVersionDef def) {
		return def == null ? 0 : def.getDocVersionDefKey();
	}

	@Override
	public Map<String, DocVersion> getDocVersionOptions(Project project, Company company, Doc doc) {
		// LinkedHashMap keeps sequence order; two versions with the same text leave the later one.
		Map<String, DocVersion> map = new LinkedHashMap<>();
		getDocVersionOptionsVec(project, company, doc).forEach(v -> map.put(v.getVersion(), v));
		return map;
	}

	@Override
	public boolean isVersion1UpperThanVersion2(DocVersionRule versionRule, int projectKey, String upVersion, String lowerVersion) {
		// Dot-separated parts are compared left to right, missing parts counting as "0"; numeric
		// pairs compare as numbers, others as text. Example: "1.10" over "1.9" is true, "2"
		// against "2.0" is equal so false, "1.a" against "1.b" compares as text.
		String[] a = upVersion.split("\\.");
		String[] b = lowerVersion.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Integer.compare(Integer.parseInt(x), Integer.parseInt(y)) : x.compareTo(y);
			if (c != 0) {
				return c > 0;
			}
		}
		return false;
	}

	@Override
	public void genDocVersionHashMapForBathEditView(ProjectPath projectPath, FormSetting fs, Company company, Doc doc, HashMap<String, DocVersion> oldDocVersion) {
		oldDocVersion.putAll(getDocVersionOptions(projectPath.getProject(), company, doc));
	}

	@Override
	public void validCurrentVersion(DocVersionDef versionDef, Company company, FormSetting fs, ValidationException ve, String type, String currentVersion,
			String version, CtuResourceBundle ctuBundle) {
		// An empty version gets the required message; otherwise, when a current version exists,
		// the new one must be strictly higher.
		if (version == null || version.isEmpty()) {
			ve.addMessage("version", makeVersionValidationMsg(company, type, currentVersion, true, false, ctuBundle));
		} else if (currentVersion != null && !currentVersion.isEmpty() && !isVersion1UpperThanVersion2(null, 0, version, currentVersion)) {
			ve.addMessage("version", makeVersionValidationMsg(company, type, currentVersion, false, true, ctuBundle));
		}
	}

	@Override
	public String makeVersionValidationMsg(Company company, String type, String currentVersion, boolean isSimple, boolean isVerMajor, CtuResourceBundle bundle) {
		// isSimple picks the required message; otherwise the message names the current version.
		if (isSimple) {
			return bundle.getString("msg.version_required");
		}
		return bundle.getStringWithArgs("msg.version_must_be_upper", currentVersion);
	}

	@Override
	public void validateCurrentDocVersion(Company company, User user, Project project, FormSetting fs, ValidationException ve, Doc doc) {
		// No current version is passed, so only the presence of the doc's version is checked.
		validCurrentVersion(getDocVersionDef(project, company, null), company, fs, ve, null, null, doc.getCurrVersion(), user.getResourceBundle());
	}

	// ---- batch editing ----

	@TransRetry
	@Transactional
	@Override
	public void batchUpdateDoc(ProjectPath projectPath, Company company, User user, FormSetting fs, List<Doc> docs, List<Doc> oldDocs,
			HashMap<String, List<ValidationMessage>> vms, HashMap<String, String> jsonValues) throws ValidationException, ServerException {
		// The old docs, by key, for the lock and version checks below.
		Map<Integer, Doc> olds = getDocMapByObjKey(oldDocs);
		// a name is required: the caller shows the form again with the documents added to oldDocs and the messages per document
		for (Doc doc : docs) {
			// String.valueOf makes a missing summary the text "null", which passes; only a blank
			// form value fails.
			if (fs.getValue("doc_summary_" + doc.getDocObjKey(), String.valueOf(doc.getDocSummary())).trim().isEmpty()) {
				vms.computeIfAbsent(String.valueOf(doc.getDocObjKey()), k -> new ArrayList<>()).add(new ValidationMessage("name", "msg.required"));
			}
		}
		// Any blank name rejects the whole batch before anything is written, and the docs are
		// added to oldDocs for the form's redisplay.
		if (!vms.isEmpty()) {
			oldDocs.addAll(docs);
			throw new ValidationException("name", "msg.required");
		}
		for (Doc doc : docs) {
			Doc old = olds.get(doc.getDocObjKey());
			// A frozen doc, or one locked by another user, gets a message and is skipped; the
			// others are still written, and these messages are not thrown.
			if (old != null && (old.isFrozen() || old.isLocked() && old.getWriteLockedBy() != user.getUserKey())) {
				vms.computeIfAbsent(String.valueOf(doc.getDocObjKey()), k -> new ArrayList<>()).add(new ValidationMessage("msg.doc_locked"));
				continue;
			}
			// the edit form's row of this document (pd_quick_edit_docs): its name and version
			doc.setDocSummary(fs.getValue("doc_summary_" + doc.getDocObjKey(), doc.getDocSummary()));
			doc.setCurrVersion(fs.getValue("curr_version_" + doc.getDocObjKey(), doc.getCurrVersion()));
			docDao.updateDoc(doc.getDocBaseBean(user));
			// A version change is logged only when the old doc had a version and it differs from
			// the new one.
			if (old != null && old.getCurrVersion() != null && !old.getCurrVersion().equals(doc.getCurrVersion())) {
				modLogDao.createModLog(company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(),
						"version " + old.getCurrVersion() + " -> " + doc.getCurrVersion());
			}
		}
	}

	@TransRetry
	@Transactional
	@Override
	public void batchCreateDoc(Company company, User user, ProjectPath projectPath, FormSetting fs, List<Map<String, Object>> newDocObjs)
			throws ValidationException, ServerException {
		// Each row becomes a FormSetting with null values as empty text. The parent defaults to
		// the path's object and the type to required file. A row without a name throws and stops
		// the rest, and the transaction undoes rows already created.
		for (Map<String, Object> obj : newDocObjs) {
			FormSetting one = new FormSetting();
			obj.forEach((k, v) -> one.put(k, v == null ? "" : v.toString()));
			createTextDoc(user, company, projectPath.getProjObjKey(), one.getInt("parent_obj_key", projectPath.getObjKey()), one,
					one.getInt("doc_type", AppConstants.DOC_TYPE_REQUIRED_FILE), "name");
		}
	}

	@Override
	public List<Map<String, Object>> getBatchCreateDocValueMapList(Company company, User user, ProjectPath projectPath, FormSetting fs,
			List<String> batchEditColumns) throws ValidationException, ServerException {
		List<Map<String, Object>> rows = new ArrayList<>();
		// Column c of row i is read from field c_i. Example: columns name and version with
		// row_count 2 read name_0, version_0, name_1, version_1; a missing field gives empty text.
		int count = fs.getInt("row_count", 0);
		for (int i = 0; i < count; i++) {
			Map<String, Object> row = new HashMap<>();
			for (String column : batchEditColumns) {
				row.put(column, fs.getValue(column + "_" + i, ""));
			}
			rows.add(row);
		}
		return rows;
	}

	// ---- doc flow ----

	@TransRetry
	@Transactional
	@Override
	public void enableDocFlow(User user, int companyKey, int projectKey) throws ServerException {
		// A project without a doc process fails before the task flow is enabled.
		ProjDocFlow flow = getProjDocFlowFromConfigFile(user, companyKey, projectKey);
		if (flow == null) {
			throw new ServerException("no doc flow for project " + projectKey);
		}
		taskFlowIF.enableUdaTaskFlow(companyKey, projectIF.getProjectBase(companyKey, projectKey), AppConstants.DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA, true);
	}

	@Override
	public ProjDocFlow getProjDocFlow(int companyKey, int projectKey) {
		// Processes with a positive key are candidates; min on the negated default flag puts a
		// default process first, since false orders before true, else any candidate. Its states
		// make the doc flow, and a load failure is logged and gives null.
		ProjProcess docProcess = taskFlowIF.loadProjProcesses(companyKey, projectKey, AppConstants.DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA).stream()
				.filter(pp -> pp.getProcessKey() > 0).min(Comparator.comparing(pp -> !pp.isDefaultProcess())).orElse(null);
		try {
			return docProcess == null ? null : new ProjDocFlow(taskFlowIF.loadProcess(companyKey, docProcess.getProcessKey()).getStates());
		} catch (ServerException e) {
			_cat.warn("cannot load the doc flow of project " + projectKey, e);
			return null;
		}
	}

	@Override
	public ProjDocFlow getProjDocFlowFromConfigFile(User user, int companyKey, int projectKey) throws ServerException {
		return getProjDocFlow(companyKey, projectKey);
	}

	@Override
	public boolean hasAvailableDocCenterProcess(int companyKey) {
		// True when any doc of the company is attached to a process.
		return docDao.loadDocsByExtraCond(companyKey, null).stream().anyMatch(d -> d.getProcessKey() > 0);
	}

	// ---- photos ----

	@Override
	public Boolean resizePhotoForThumbnail(Photo photo, String fileRootPath, String thumbnailRootPath, String oldFile) throws IOException {
		// fileRootPath is the source file itself; the thumbnail is written as oldFile inside
		// thumbnailRootPath.
		return thumbnail(new File(fileRootPath), new File(thumbnailRootPath, oldFile));
	}

	@Override
	public Boolean resizePhotoForThumbnail(Doc doc, String doc_id, String categoryKey, String oldFile) throws IOException {
		// doc_id is taken as the source file's path and categoryKey as the thumbnail's folder.
		return thumbnail(new File(doc_id), new File(categoryKey, oldFile));
	}

	private Boolean thumbnail(File source, File target) throws IOException {
		// A missing source gives false. The thumbnail fits in 200 by 200, Thumbnailator keeping
		// the aspect ratio, and is written as JPEG.
		if (!source.exists()) {
			return false;
		}
		target.getParentFile().mkdirs();
		net.coobird.thumbnailator.Thumbnails.of(source).size(200, 200).outputFormat("jpg").toFile(target);
		return true;
	}

	@TransRetry
	@Transactional
	@Override
	public void createProjPhoto(User user, Company company, int projectKey, int formKey, int objKey, UploadedFile file, FormSetting formSetting,
			ProjectPath projectPath, String version, boolean isSdaOrUda, boolean isField) throws ValidationException, ServerException {
		// The name defaults to the original file name; formKey is the parent and the type is the
		// upper-case extension.
		docDao.createPhoto(objKey, company.getCompanyKey(), projectKey, formSetting.getValue("name", file.getOriginalFileName()), formKey,
				file.getOriginalFileName(), photoFileType(file.getOriginalFileName()), formSetting.getValue("photo_note", ""),
				formSetting.getValue("photo_location", ""), formSetting.getInt("folder_obj_key", 0), AppConstants.DOC_TYPE_FILE, 0, user.getUserKey(),
				(int) file.getFileSize());
		// the photo log (p_view_photo_log) reads these rows, their reason a bundle key
		modLogDao.createModLog(company.getCompanyKey(), objKey, user.getUserKey(), "log.upload");
	}

	/** A photo's file type: the upper-case extension of its file name ("PNG"), as the photo readers compare it. */
	private static String photoFileType(String fileName) {
		return FilenameUtils.getExtension(fileName).toUpperCase();
	}

	@Override
	public void createProjPhoto(int user, int companyKey, int projectKey, String title, int type, String graph, String path, String name, String time_stamp,
			int parentKey, int folderKey, int pic, int objType, int deleted) throws ServerException {
		// A new photo key is drawn; a photo imported as deleted is inserted and then flagged "Y"
		// with the current time.
		int photoKey = genDocObjKey();
		docDao.createPhoto(photoKey, companyKey, projectKey, title, parentKey, name, graph, "", path, folderKey, type, 0, user, pic);
		if (deleted == 1) {
			docDao.updatePhoto(photoKey, "Y", new Timestamp(System.currentTimeMillis()));
		}
	}

	@Override
	public void createSimplePhoto(User user, Company company, int projectKey, int parentKey, int formKey, String attachmentName, int version,
			String version_no, String field_2, String title, String field_4, int type, int size, int folderKey, int pic, int deleted)
			throws ValidationException, ServerException {
		// The title is required; field_2 is stored as the file type, field_4 as the path and size
		// as pic.
		if (title == null || title.isEmpty()) {
			throw new ValidationException("title", "msg.required");
		}
		createProjPhoto(user.getUserKey(), company.getCompanyKey(), projectKey, title, type, field_2, field_4, attachmentName, null, parentKey, folderKey,
				size, 0, deleted);
	}

	@TransRetry
	@Transactional
	@Override
	public void importPhotoCategoryFromExcel(Company company, User user, int projectKey, File excelFile, FormSetting formSetting) throws ValidationException {
		// The workbook is closed by try-with-resources; only the first sheet is read.
		try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(excelFile)) {
			org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
			int parentKey = formSetting.getInt("parent_obj_key", projectKey);
			// the form's first row (startNumber) is the sheet's row, counted from 1, where the categories begin
			int firstRow = formSetting.getInt("startNumber", 1);
			for (org.apache.poi.ss.usermodel.Row row : sheet) {
				// Rows before startNumber (counted from 1) and rows without a first cell are
				// skipped. Example: startNumber 2 skips row index 0, the header.
				if (row.getRowNum() < firstRow - 1 || row.getCell(0) == null) {
					continue;
				}
				String name = row.getCell(0).toString().trim();
				// Each non-empty first cell becomes one album open to everyone ("*"). A
				// ServerException is rethrown unchecked, and an unreadable file becomes a
				// validation message.
				if (!name.isEmpty()) {
					// a photo album: the photo pages list the project's folders of type Photo
					com.fenmetia.tm.data.Folder album = new com.fenmetia.tm.data.Folder();
					album.setCompanyKey(company.getCompanyKey());
					album.setProjObjKey(projectKey);
					album.setParentObjKey(parentKey);
					album.setCreatedBy(user.getUserKey());
					album.setFolderType(AppConstants.FOLDER_TYPE_PHOTO);
					album.setFolderName(name);
					album.setAccessList("*");
					album.setPDFDownloadable(true);
					album.setPDFWatermarkUserFlag("N");
					album.setPDFWatermarkTimeFlag("N");
					folderIF.createFolder(company.getCompanyKey(), user.getUserKey(), album);
				}
			}
		} catch (ServerException e) {
			throw new IllegalStateException("cannot create a photo album", e);
		} catch (IOException e) {
			throw new ValidationException("file", "msg.invalid_excel_file");
		}
	}

	@Override
	public List<Photo> findPhotos(int companyKey, int projectKey, String extraWhere) {
		// The caller's condition is wrapped in a Literal and added to the project's photo query.
		return docDao.loadPhotosByExtraCond(companyKey, projectKey, new Literal(extraWhere));
	}

	@Override
	public List<Photo> findPhotosByParentKey(int companyKey, int parentKey, String extraWhere) {
		return docDao.loadPhotosByParentKey(companyKey, parentKey, new Literal(extraWhere));
	}

	@Override
	public void updatePhotoDeletedFlag(int photoKey, User user, Company company, CtuResourceBundle ctuBundle, FormSetting formSetting) throws ServerException {
		// The photo must exist before it is flagged deleted with the current time.
		if (getPhoto(company, photoKey) == null) {
			throw new ServerException(ctuBundle.getString("msg.invalid_photo"));
		}
		docDao.updatePhoto(photoKey, "Y", new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public boolean isProjPhotoDeleted(int companyKey, int photoKey) {
		// Only the stored flag "Y" counts as deleted.
		return "Y".equals(docDao.getProjPhotoIsPhotoDeletedFlag(companyKey, photoKey));
	}

	@Override
	public PhotoBaseBean uploadPhoto(int companyKey, int userKey, int projectKey, int parentKey, InputStream uis, FormDataBodyPart bp,
			FormDataContentDisposition fdcd) throws ValidationException, ServerException {
		// A file name is required. The row is created first to get the photo, then the file is
		// stored under the photo key and its thumbnail built under the same name.
		if (fdcd == null || fdcd.getFileName() == null) {
			throw new ValidationException("file", "msg.required");
		}
		int photoKey = genDocObjKey();
		docDao.createPhoto(photoKey, companyKey, projectKey, fdcd.getFileName(), parentKey, fdcd.getFileName(), photoFileType(fdcd.getFileName()), "", "",
				0, AppConstants.DOC_TYPE_FILE, 0, userKey, 0);
		Photo photo = getPhoto(companyKey, photoKey);
		Company company = companyIF.findCompany(companyKey);
		File dir = new File(companyIF.getProjectPhotoDir(company, projectKey));
		dir.mkdirs();
		try {
			Files.copy(uis, new File(dir, String.valueOf(photoKey)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			resizePhotoForThumbnail(photo, new File(dir, String.valueOf(photoKey)).getPath(), companyIF.getProjectPhotoThumbnailDir(company, projectKey),
					String.valueOf(photoKey));
		} catch (IOException e) {
			throw new ServerException("cannot store photo " + photoKey, e);
		}
		// Writes the file name and the change time after the file is stored.
		docDao.updatePhoto(companyKey, projectKey, photo.getParentObjKey(), photoKey, fdcd == null ? photo.getFileName() : fdcd.getFileName(),
				photo.getPhotoName(), photo.getPhotoNote(), photo.getPhotoLocation(), null, new Timestamp(System.currentTimeMillis()));
		modLogDao.createModLog(companyKey, photoKey, userKey, "log.upload");
		return getPhoto(companyKey, photoKey).getPhotoBaseBean();
	}

	@Override
	public PhotoBaseBean updatePhoto(int companyKey, int userKey, PhotoBaseBean photoBean) throws ValidationException, ServerException {
		// A changed parent is logged as a move, any other change as a change.
		Photo photo = getPhoto(companyKey, photoBean.getPhotoObjKey());
		if (photo == null) {
			throw new ValidationException("photoObjKey", "msg.invalid_photo");
		}
		docDao.updatePhoto(companyKey, photo.getRootObjKey(), photoBean.getParentObjKey(), photo.getPhotoObjKey(), photo.getFileName(),
				photoBean.getPhotoName(), photoBean.getPhotoNote(), photoBean.getPhotoLocation(), photoBean.getPhotoDate(),
				new Timestamp(System.currentTimeMillis()));
		modLogDao.createModLog(companyKey, photo.getPhotoObjKey(), userKey,
				photoBean.getParentObjKey() != photo.getParentObjKey() ? "log.move" : "log.changed");
		return getPhoto(companyKey, photo.getPhotoObjKey()).getPhotoBaseBean();
	}

	@Override
	public void deletePhoto(int companyKey, int userKey, int photoKey) throws ValidationException, ServerException {
		// Unknown photos raise a validation message instead of a silent no-op.
		if (getPhoto(companyKey, photoKey) == null) {
			throw new ValidationException("photoObjKey", "msg.invalid_photo");
		}
		docDao.deletePhoto(photoKey);
	}

	@Override
	public JSONObject serialize(PhotoBaseBean photoBean) throws JSONException {
		// org.json builds the object from the bean's public getters.
		return new JSONObject(photoBean);
	}

	// ---- pdf ----

	@Override
	public String converterToPdf(Company company, Project project, int companyKey, String path, String originFile, String fileType, boolean isDistribute)
			throws ServerException {
		// The PDF is named after the source file with ".pdf" added, in the project's PDF folder.
		// The thread is joined at once, so conversion finishes before the method returns; an
		// interrupt is restored and reported.
		File source = new File(path, originFile);
		File target = new File(companyIF.getProjectPDFDir(company, project.getProjObjKey()), originFile + ".pdf");
		PDFConverterThread thread = new PDFConverterThread(source, target, fileType);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServerException("pdf conversion interrupted", e);
		}
		if (thread.error != null) {
			throw new ServerException("cannot convert " + source + " to pdf", thread.error);
		}
		return target.getPath();
	}

	/** Writes a PDF of a pdf, Word, image or plain-text file. */
	static class PDFConverterThread extends Thread {
		private final File source;
		private final File target;
		private final String fileType;
		/**
		 * Set by run when conversion fails; callers read it after join or after calling run
		 * directly, so the failure reaches them.
		 */
		private Exception error;

		PDFConverterThread(File source, File target, String fileType) {
			this.source = source;
			this.target = target;
			// A null type becomes empty and matching is on lower case.
			this.fileType = fileType == null ? "" : fileType.toLowerCase();
		}

		@Override
		public void run() {
			// Every failure is caught and kept, since a thread cannot throw to its starter.
			try {
				converterPdf();
			} catch (Exception e) {
				error = e;
			}
		}

		void converterPdf() throws Exception {
			target.getParentFile().mkdirs();
			// Order matters: "contains" tests come before the prefix tests, so a type holding
			// "pdf" is copied as is and one holding "word" goes to the word library.
			if (fileType.contains("pdf")) {
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return;
			}
			if (fileType.contains("word")) {
				// a Word document through the word-processing library
				new com.aspose.words.Document(source.getPath()).save(target.getPath(), new com.aspose.words.PdfSaveOptions());
				return;
			}
			com.lowagie.text.Document document = new com.lowagie.text.Document();
			try (FileOutputStream out = new FileOutputStream(target)) {
				com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
				document.open();
				// Images are scaled to fit the page minus 72 points in each direction; text is
				// read as UTF-8, one paragraph per line; any other type is refused.
				if (fileType.startsWith("image")) {
					com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(source.getPath());
					image.scaleToFit(document.getPageSize().getWidth() - 72, document.getPageSize().getHeight() - 72);
					document.add(image);
				} else if (fileType.startsWith("text")) {
					for (String line : Files.readAllLines(source.toPath(), StandardCharsets.UTF_8)) {
						document.add(new com.lowagie.text.Paragraph(line));
					}
				} else {
					throw new IOException("unsupported type " + fileType);
				}
				// the document writes its end into the stream, so it is closed before the stream
				document.close();
			} finally {
				// On failure the document is closed here if still open.
				if (document.isOpen()) {
					document.close();
				}
			}
		}
	}

	/**
	 * A document as a protected PDF, watermarked as its confidentiality level's rule says, written to the PDF temp folder; returns
	 * its path. docFile is the document's key, whose file is in its project's document folder, or for the watermark preview
	 * (isPreview) the name of the preview's sample in the content root's common folder; fileType is its content type and
	 * originalFileName its name, which names the PDF. With selected the PDF is protected: it may be printed when the level allows
	 * it or the policy grants Printing (pdfDownloadPermission, the policy's grants). The watermark comes from the rule of the
	 * level confidentialityKey, unless the policy grants NoWatermark; a preview shows the form's Preview's rule (see below) or else the
	 * level's saved rule.
	 */
	@Override
	public String pdfEncryption(Company company, Project project, User user, String docFile, String fileType, boolean selected, String originalFileName,
			List pdfDownloadPermission, boolean isPreview, int confidentialityKey) throws ServerException {
		// Example: user 7, doc key 123 and name "plan.docx" give the output "plan.docx_7.pdf" and
		// the intermediate "123_7_source.pdf" in the PDF temp folder.
		File source = isPreview ? new File(app.getContentRootDir() + File.separator + "common", docFile)
				: new File(companyIF.getProjectDocDir(company, project.getProjObjKey()), docFile);
		File target = new File(companyIF.getProjectPDFTempDir(company), originalFileName + "_" + user.getUserKey() + ".pdf");
		File converted = new File(companyIF.getProjectPDFTempDir(company), docFile + "_" + user.getUserKey() + "_source.pdf");
		List grants = pdfDownloadPermission == null ? new ArrayList() : pdfDownloadPermission;
		// A negative level has no rule, so neither watermark nor rule-based print permission
		// applies.
		DocSecurityRule rule = confidentialityKey >= 0 ? docSecurityIF.getDocSecurityRule(null, company.getCompanyKey(), confidentialityKey) : null;
		if (isPreview && rule != null) {
			// the form's Preview (ProjectDocWIF.doUpdateDocSecuritySet) leaves the rule it shows under company key -888, where a save
			// copies the saved rule too: it is shown when it is neither as first made nor the saved rule, then set back as first made
			// (its image kept), so that a level's own Preview (doc_secure_preview_watermark) shows the level's saved rule
			DocSecurityRule preview = docSecurityIF.getDocSecurityRule(null,
					AppConstants.DOC_SECURITY_POLICY_COMPANY_KEY_FOR_WATERMAKR_PREVIEW, confidentialityKey);
			DocSecurityRule asMade = new DocSecurityRule(AppConstants.DOC_SECURITY_POLICY_COMPANY_KEY_FOR_WATERMAKR_PREVIEW, "Y", "Y", "Y", "Y",
					preview.getWatermarkImg(), 0, "", 0, confidentialityKey);
			rule = sameWatermark(preview, asMade) || sameWatermark(preview, rule) ? rule : preview;
			docSecurityIF.updateDocSecurityRule(null, AppConstants.DOC_SECURITY_POLICY_COMPANY_KEY_FOR_WATERMAKR_PREVIEW, true, true, true,
					true, preview.getWatermarkImg(), 0, "", 0, confidentialityKey);
		}
		PDFConverterThread thread = new PDFConverterThread(source, converted, fileType);
		// run is called directly, so conversion happens on this thread, with its error checked
		// right after.
		thread.run();
		if (thread.error != null) {
			throw new ServerException("cannot convert " + source + " to pdf: " + thread.error, thread.error);
		}
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(converted)) {
			// The watermark is drawn before protection, so it becomes part of the protected
			// content; it is skipped when the rule says no or the grants include NoWatermark.
			if (rule != null && "Y".equalsIgnoreCase(rule.getAddWatermarkFlag()) && !grants.contains("NoWatermark")) {
				drawWatermark(company, pdf, rule);
			}
			if (selected) {
				org.apache.pdfbox.pdmodel.encryption.AccessPermission ap = new org.apache.pdfbox.pdmodel.encryption.AccessPermission();
				// Printing is allowed by the Printing grant or the rule's print flag; extraction
				// and changes are denied. The owner password is a random UUID and the user
				// password empty, so the PDF opens without a password while its restrictions stay
				// in force.
				ap.setCanPrint(grants.contains("Printing") || rule != null && "Y".equalsIgnoreCase(rule.getCanPrintFlag()));
				ap.setCanExtractContent(false);
				ap.setCanModify(false);
				org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy policy = new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy(
						java.util.UUID.randomUUID().toString(), "", ap);
				policy.setEncryptionKeyLength(128);
				pdf.protect(policy);
			}
			target.getParentFile().mkdirs();
			pdf.save(target);
		} catch (IOException e) {
			throw new ServerException("cannot encrypt " + source, e);
		} finally {
			// The intermediate PDF is removed whether or not saving worked.
			converted.delete();
		}
		return target.getPath();
	}

	/** Whether two rules watermark and print alike, their images' names aside. */
	private static boolean sameWatermark(DocSecurityRule a, DocSecurityRule b) {
		return a.addWatermark() == b.addWatermark() && a.canPrint() == b.canPrint() && a.showWatermarkImg() == b.showWatermarkImg()
				&& a.showWatermarkLabel() == b.showWatermarkLabel() && a.getWatermarkImgPos() == b.getWatermarkImgPos()
				&& a.getWatermarkLabelPos() == b.getWatermarkLabelPos() && String.valueOf(a.getWatermarkLabel()).equals(String.valueOf(b.getWatermarkLabel()));
	}

	/** The rule's label (in the content root's font) and image, light grey, across the middle of each page. */
	private void drawWatermark(Company company, org.apache.pdfbox.pdmodel.PDDocument pdf, DocSecurityRule rule) throws IOException {
		// The label shows only when its flag is Y and a label exists; the image only when its flag
		// is Y, a name is set and that file exists. The font is loaded only when there is a label.
		String label = "Y".equalsIgnoreCase(rule.getShowWatermarkLabelFlag()) && rule.getWatermarkLabel() != null ? rule.getWatermarkLabel().trim() : "";
		File imageFile = "Y".equalsIgnoreCase(rule.getShowWatermarkImgFlag()) && rule.getWatermarkImg() != null && !rule.getWatermarkImg().isEmpty()
				? new File(companyIF.getCompanyImgDir(company), rule.getWatermarkImg()) : null;
		org.apache.pdfbox.pdmodel.font.PDType0Font font = label.isEmpty() ? null : org.apache.pdfbox.pdmodel.font.PDType0Font.load(pdf,
				new File(app.getContentRootDir() + File.separator + "common" + File.separator + "font", "TW-Kai-98_1.ttf"));
		org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image = imageFile != null && imageFile.isFile()
				? org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject.createFromFileByContent(imageFile, pdf) : null;
		org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState half = new org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState();
		// Half-opaque fill, which applies to both the image and the text.
		half.setNonStrokingAlphaConstant(0.5f);
		for (org.apache.pdfbox.pdmodel.PDPage page : pdf.getPages()) {
			org.apache.pdfbox.pdmodel.common.PDRectangle box = page.getMediaBox();
			// Appending keeps the page content; compression is on and the graphics context is
			// reset so the page's own state does not move the watermark.
			try (org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(pdf, page,
					org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode.APPEND, true, true)) {
				cs.setGraphicsStateParameters(half);
				if (image != null) {
					// The scale is at most 1, keeping the image within half the page width.
					// Example: a 595-point page and an 800-pixel image give 595/2/800, about
					// 0.372, so it is drawn about 297.5 points wide, centred.
					float scale = Math.min(1f, box.getWidth() / 2 / image.getWidth());
					cs.drawImage(image, (box.getWidth() - image.getWidth() * scale) / 2, (box.getHeight() - image.getHeight() * scale) / 2,
							image.getWidth() * scale, image.getHeight() * scale);
				}
				if (font != null) {
					float size = 48;
					cs.beginText();
					cs.setFont(font, size);
					cs.setNonStrokingColor(new java.awt.Color(160, 160, 160));
					// Font widths are in thousandths of the size. Example: a width of 2000 units
					// at size 48 is 96 points, so on a 595-point page the text starts at 249.5, on
					// the baseline at half the page height.
					cs.newLineAtOffset((box.getWidth() - font.getStringWidth(label) / 1000 * size) / 2, box.getHeight() / 2);
					cs.showText(label);
					cs.endText();
				}
			}
		}
	}

	// ---- doc servers and key pairs ----

	@TransRetry
	@Transactional
	@Override
	public void createDocServer(Company company, String proj_name, String server_key, String cluster_key, String master, String remark, String proj_folder,
			String field_1, String field_2, String config_path, String distribution_enabled) {
		// Passes the server's fields to the DAO under the company key.
		docServerDao.createDocServer(company.getCompanyKey(), proj_name, server_key, cluster_key, master, remark, proj_folder, field_1, field_2,
				config_path, distribution_enabled);
	}

	@TransRetry
	@Transactional
	@Override
	public void updateDocServer(Company company, String proj_name, String server_key, String cluster_key, String master, String remark, String proj_folder,
			String field_1, String field_2, String flag, String config_path, String distribution_enabled) {
		// Same fields plus its flag, written through the DAO.
		docServerDao.updateDocServer(company.getCompanyKey(), proj_name, server_key, cluster_key, master, remark, proj_folder, field_1, field_2,
				flag, config_path, distribution_enabled);
	}

	@TransRetry
	@Transactional
	@Override
	public void deleteDocServer(Company company, String serverId) {
		// Removes the server by its id within the company.
		docServerDao.deleteDocServer(company.getCompanyKey(), serverId);
	}

	@Override
	public int activeDocServerCount(Company company) {
		// The number of servers the DAO reports active.
		return loadActiveDocServers(company).size();
	}

	@Override
	public List<DocServer> loadDocServers(Company company) {
		return docServerDao.loadDocServers(company.getCompanyKey());
	}

	@Override
	public List<DocServer> loadActiveDocServers(Company company) {
		return docServerDao.loadActiveDocServers(company.getCompanyKey());
	}

	@Override
	public DocServer loadDocServerByServerId(Company company, String serverId) {
		try {
			return docServerDao.loadDocServer(company.getCompanyKey(), serverId);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public DocServer loadActiveDocServerByServerId(Company company, String serverId) {
		try {
			return docServerDao.loadActiveDocServer(company.getCompanyKey(), serverId);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public String getDefaultDocServer(Company company) {
		List<DocServer> servers = loadActiveDocServers(company);
		// The first active server's id, or empty text when none is active.
		return servers.isEmpty() ? "" : servers.get(0).getServerId();
	}

	@Override
	public boolean isLimit(Company company) {
		// The limit is reached when the active count is at least the company's limit. Example:
		// limit 2 with two active servers gives true, and a limit of 0 gives true even with none.
		return activeDocServerCount(company) >= company.getDistributedDocServerLimit();
	}

	@Override
	public boolean produceKeyPair(Company company) {
		try {
			// A 1024-bit DSA pair; both keys are written as serialized Java objects into the
			// company's DSS folder, replacing earlier files. Any failure is logged and reported as
			// false.
			java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DSA");
			generator.initialize(1024);
			java.security.KeyPair pair = generator.generateKeyPair();
			File dir = new File(companyIF.getCompanyDssDir(company));
			dir.mkdirs();
			writeKey(new File(dir, "mypubkey.key"), pair.getPublic());
			writeKey(new File(dir, DSS_PRIVATE_KEY), pair.getPrivate());
			return true;
		} catch (Exception e) {
			_cat.error("cannot produce key pair", e);
			return false;
		}
	}

	private static void writeKey(File file, java.security.Key key) throws IOException {
		// The stream is closed by try-with-resources even when writing fails.
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(key);
		}
	}

	/** The parameters with the time, as Encryption.encodeDSA signs them with the company's DSS key, URL-encoded: info and signed. */
	private String[] signForDss(Company company, Map<String, String> params) {
		// The "time" entry is added to the caller's map, so it is signed and also seen by the
		// caller. A null from the signer gives null; otherwise both parts are URL-encoded.
		params.put("time", String.valueOf(System.currentTimeMillis()));
		String[] signed = Encryption.encodeDSA(makeEncodedQueryString(params), companyIF.getCompanyDssDir(company) + File.separator + DSS_PRIVATE_KEY);
		return signed == null ? null : new String[] { StringUtil.encodeUrl(signed[0]), StringUtil.encodeUrl(signed[1]) };
	}

	@Override
	public List<KeyPairLog> LoadKeyPairLog(Company company) {
		// Reads the company's key pair log rows.
		return docServerDao.loadKeyPairLog(company.getCompanyKey());
	}

	@TransRetry
	@Transactional
	@Override
	public void createKeyPairLog(Company company) {
		// The log row's key comes from its own sequence.
		docServerDao.createKeyPairLog(company.getCompanyKey(), genKey.genKey("key_pair_log_key"));
	}

	@Override
	public int getPortWithoutDomainName(String domainName) {
		// The port follows the last colon, with any path after it stripped; no colon gives 80.
		// Example: "host:8443/app" gives 8443.
		int colon = domainName.lastIndexOf(':');
		return colon < 0 ? 80 : Integer.parseInt(domainName.substring(colon + 1).replaceAll("/.*", ""));
	}

	@Override
	public String getDomainNameWithoutPort(String domainName) {
		// Cuts at the last colon: "host:8443" gives "host".
		int colon = domainName.lastIndexOf(':');
		return colon < 0 ? domainName : domainName.substring(0, colon);
	}

	@Override
	public String makeDocServerDomainNameUrl(Company company, DocServer docServer, int port, boolean isHttp) {
		boolean ssl = !isHttp && "Y".equals(docServer.getSslEnabledFlag());
		String url = (ssl ? "https://" : "http://") + getDomainNameWithoutPort(docServer.getDomainName()) + (port > 0 ? ":" + port : "")
				+ nonEmpty(docServer.getAppPath());
		return url.endsWith("/") ? url : url + "/";
	}

	@Override
	public String makeEncodedQueryString(Map<String, String> paramMap) {
		// Keys and values are URL-encoded as UTF-8, nulls as empty, joined with & in the map's
		// iteration order, the order the signature covers.
		return paramMap.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(nonEmpty(e.getValue()), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}

	@Override
	public DocServer calculateRemoteTargetDocServer(DocServer localDocServer, DocServer remoteDocServer) {
		// No remote server, or the same id as the local one, keeps the local server.
		return remoteDocServer == null || remoteDocServer.getServerId().equals(localDocServer.getServerId()) ? localDocServer : remoteDocServer;
	}

	@Override
	public DocServer calculateRemoteProxyTargetDocServer(DocServer ownerDocServer, DocServer targetDocServer) {
		// When owner and target differ the request goes through the owner.
		return isRemoteProxyTargetEZTW(ownerDocServer, targetDocServer) ? ownerDocServer : targetDocServer;
	}

	@Override
	public boolean isRemoteProxyTargetEZTW(DocServer ownerDocServer, DocServer targetDocServer) {
		// Both must be present and have different ids.
		return ownerDocServer != null && targetDocServer != null && !ownerDocServer.getServerId().equals(targetDocServer.getServerId());
	}

	@Override
	public String makeEZTWDownloadLinkWithoutLogin(Company company, Integer docKey) {
		// Gives "?cmd=download&dkey=" and the key; this link is not signed.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("cmd", "download");
		params.put("dkey", String.valueOf(docKey));
		return "?" + makeEncodedQueryString(params);
	}

	@Override
	public String encodeDssDocDownloadUrl(Company company, User user, DocServer localDocServer, int downloadLogKey, Doc doc, int httpPort) {
		// A single download goes through the batch form with one log key and one doc.
		return encodeDssBatchDocDownloadUrl(company, user, localDocServer, doc.getRootObjKey(), List.of(downloadLogKey), List.of(doc), httpPort);
	}

	@Override
	public String encodeDssBatchDocDownloadUrl(Company company, User user, DocServer localDocServer, int projectKey, Collection<Integer> downloadLogKeys,
			Collection<Doc> docs, int httpPort) {
		// Keys ckey, ukey, pkey, then comma-joined log keys and doc keys; signForDss adds time. A
		// signing failure gives null instead of a URL.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("ckey", String.valueOf(company.getCompanyKey()));
		params.put("ukey", String.valueOf(user.getUserKey()));
		params.put("pkey", String.valueOf(projectKey));
		params.put("lkeys", downloadLogKeys.stream().map(String::valueOf).collect(Collectors.joining(",")));
		params.put("dkeys", docs.stream().map(d -> String.valueOf(d.getDocObjKey())).collect(Collectors.joining(",")));
		String[] signed = signForDss(company, params);
		return signed == null ? null : makeDocServerDomainNameUrl(company, localDocServer, httpPort, false) + "FILE/dss_download_file?info=" + signed[0]
				+ "&signed=" + signed[1];
	}

	@Override
	public String[] encodeDssDocUploadQueryParam(Company company, User user, DocServer localDocServer, int projectKey, Integer parentKey, Integer oldDocKey) {
		// A null parent or old doc key becomes the text "null" through String.valueOf; the result
		// is the encoded info and signature pair, or null.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("ckey", String.valueOf(company.getCompanyKey()));
		params.put("ukey", String.valueOf(user.getUserKey()));
		params.put("pkey", String.valueOf(projectKey));
		params.put("parent", String.valueOf(parentKey));
		params.put("dkey", String.valueOf(oldDocKey));
		return signForDss(company, params);
	}

	private static boolean isDeleted(Doc doc) {
		// A doc counts as deleted when it records a deleting user, any non-zero user key.
		return doc.getDocBaseBean(null).getDeletedBy() != 0;
	}

	private static int parseInt(String s) {
		try {
			// Null, empty or non-numeric text gives 0; surrounding spaces are trimmed before
			// parsing.
			return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
