/*
 * Migrates each project's documents and photos into a folder hierarchy, through two web-service
 * entry points guarded by a security token and a lock file. For each project and each of the types
 * "Doc" and "Photo", migrateProject builds a tree of Node objects from the project's tasks and
 * doc-holding topics, with their docs or photos attached. It turns tasks, topics and type-3 docs
 * into Folder nodes, drops folders that end up empty, and gives the remaining folders fresh object
 * keys. Folders are inserted first; only then are docs or photos reparented under the new folder
 * keys, with every write mod-logged under a migration reason.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class FolderWSIF extends WSIFBase {
	private final Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * Reason written to the mod log when no admin user exists or the localized text cannot be
	 * read.
	 */
	private final static String DEFAULT_REASON = "Data Migration";
	private final static String DEFAULT_FOLDER_NAME = "Folder";
	/**
	 * Built by decoding a fixed UTF-8 byte sequence; used as the folder name for the topic whose
	 * summary is "DOC_HOLDER_ROOT".
	 */
	private final static String DOC_HOLDER_NAME = new String(
			new byte[] { -27, -123, -74, -28, -69, -106, -26, -106, -121, -28, -69, -74 },
			Charset.forName("UTF-8"));
	
	@Autowired
	private Application application;

	@Autowired
	private CompanyDaoIF companyDao;

	@Autowired
	private DocDaoIF docDao;

	@Autowired
	private TaskDaoIF taskDao;

	@Autowired
	private TopicDaoIF topicDao;

	@Autowired
	private FolderDaoIF folderDao;

	@Autowired
	private ModLogDaoIF modLogDao;

	@Autowired
	private ObjectDaoIF objectDao;

	@Autowired
	private ProjectDaoIF projectDao;

	@Autowired
	private GenKey genKey;

	@Autowired
	private UserDaoIF userDao;

	/**
	 * Tree node shared by every stage of the migration. obj holds a TaskBase, TopicBase, Doc,
	 * Photo or Folder, and children holds the nodes beneath it.
	 */
	class Node {
		public Object obj;
		public List<Node> children = new ArrayList<Node>();

		public Node() {
		}

		public Node(final Object obj) {
			this.obj = obj;
		}
	}

	/**
	 * Path of the marker file whose existence means a migration is in progress; both entry points
	 * share it.
	 */
	private String getLockFilePath() {
		return application.getContentRootDir() + "/migration.lock";
	}

	private boolean createLockFile() {
		try {
			final File file = new File(getLockFilePath());
			// already exists
			if (!file.createNewFile()) {
				return false;
			}
		} catch (final Exception e) {
			// Any I/O or security failure is also reported as "not locked", so callers answer
			// "task running..." in that case too.
			return false;
		}
		return true;
	}

	private boolean releaseLockFile() {
		try {
			final File file = new File(getLockFilePath());
			return file.delete();
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Migrates every company. Any exception stops the remaining companies and projects and returns
	 * "failed". Work already done for earlier projects is not undone here.
	 */
	public String createFoldersForDocsAndPhoto(final String securityToken) {
		_cat.info("createFoldersForDocsAndPhoto");

		int secResult = checkSecurity(securityToken);
		if (secResult < 0) {
			_cat.warn("check Security is failed");
			return "invalid security token";
		}

		// The lock must be taken after the token check, because the finally block that deletes the
		// file runs only once the lock has been acquired.
		boolean locked = createLockFile();
		if (!locked) {
			_cat.info("service running, please wait for it to finish");
			return "task running...";
		}

		try {
			List<Company> companies = companyDao.loadCompanies();
			_cat.info("number of companies: " + companies.size());

			for (Company company : companies) {
				processCompany(company);
			}
		} catch (final Exception e) {
			_cat.error("Fail to load copy", e);
			return "failed";
		} finally {
			// Releasing in finally keeps a failed run from leaving the lock file behind, which
			// would otherwise block every later call.
			releaseLockFile();
		}

		return "success";
	}

	/**
	 * Same flow as the all-company run, but for one project. It runs Doc and then Photo, and
	 * migrateProject still skips three-tier projects.
	 */
	public String createFoldersForDocsAndPhotoForProject(final String securityToken, int companyKey, int projObjKey) {
		_cat.info("createFoldersForDocsAndPhotoForProject");

		int secResult = checkSecurity(securityToken);
		if (secResult < 0) {
			_cat.warn("check Security is failed");
			return "invalid security token";
		}

		boolean locked = createLockFile();
		if (!locked) {
			_cat.info("service running, please wait for it to finish");
			return "task running...";
		}

		try {
			Company company = companyDao.loadCompanyByKey(companyKey);
			User user = maybeGetAdminUser(company);
			String[] types = { "Doc", "Photo" };

			ProjectBase project = projectDao.loadProjectBase(companyKey, projObjKey);
			for (String type : types) {
				migrateProject(companyKey, user, project, type);
			}
		} catch (final Exception e) {
			_cat.error("Fail to load copy", e);
			return "failed";
		} finally {
			releaseLockFile();
		}

		return "success";
	}

	/**
	 * Returns the first user of the company whose user type is 1, or null when none exists. A null
	 * result makes migrateProject fall back to its default key and getReason fall back to
	 * DEFAULT_REASON.
	 */
	private User maybeGetAdminUser(final Company company) {
		User admin = null;
		List<User> users = userDao.loadAllUsersByCompanyKey(company.getCompanyKey());
		for (final User user : users) {
			if (user.getUserType() == 1) {
				admin = user;
				break;
			}
		}

		return admin;
	}

	private String getReason(User user) {
		try {
			// The localized reason comes from the admin's resource bundle. A missing key or any
			// other exception falls back to the default text.
			return (user != null ? user.getResourceBundle().getString("v9.log.data_migration") : DEFAULT_REASON);
		} catch (Exception e) {
			return DEFAULT_REASON;
		}
	}

	private void processCompany(final Company company) {
		User admin = maybeGetAdminUser(company);
		int companyKey = company.getCompanyKey();
		List<ProjectBase> projects = projectIF.getProjects(companyKey);
		String[] processTypes = { "Doc", "Photo" };
		// Types form the outer loop, so every project is migrated for "Doc" before any project is
		// migrated for "Photo".
		for (String type : processTypes) {
			_cat.info("Processing: " + type);
			for (ProjectBase project : projects) {
				migrateProject(companyKey, admin, project, type);
			}
		}
	}

	private void migrateProject(int companyKey, User admin, ProjectBase project, String migrationType) {
		int adminKey = 100; // default user key

		if (admin != null) {
			adminKey = admin.getUserKey();
		}

		String reason = getReason(admin);

		int projObjKey = project.getProjObjKey();

		// Projects with the three-tier flag "Y" are left untouched. Only other values go on to
		// migration.
		boolean isV9Project = project.getIsThreeTierFlag().equals("Y");
		if (isV9Project) {
			_cat.info("skip project: " + projObjKey);
			return;
		}

		_cat.info("building folder tree for project: " + projObjKey);
		_cat.info("query task tree...");
		List<Node> taskTree = createTaskTree(companyKey, projObjKey, migrationType);

		_cat.info("query topic tree...");
		List<Node> topicTree = createTopicTree(companyKey, projObjKey, projObjKey, migrationType);

		// mergedList is the same list object as taskTree, so addAll appends the topic roots to the
		// task tree's list itself.
		List<Node> mergedList = taskTree;
		mergedList.addAll(topicTree);

		printTree(mergedList, 0);

		_cat.info("convert to folder tree...");
		List<Node> folderTree = convertToFolderTree(mergedList, projObjKey, migrationType, project.getTaskKeyIndex(),
				companyKey, adminKey);

		printTree(folderTree, 0);

		_cat.info("filter empty folder...");
		// Empty folders must be removed before extractFolders so that no key is generated and no
		// row is inserted for them.
		folderTree = filterEmptyFolder(folderTree);
		printTree(folderTree, 0);

		_cat.info("extracting folders...");
		// extractFolders replaces each folder's object key and parent key, and the doc and photo
		// extraction below reads those new keys. This call must therefore come first.
		List<Node> folders = extractFolders(folderTree, projObjKey);
		_cat.info("number of folders: " + folders.size());
		insertFolders(folders, reason);

		if (migrationType.equals("Doc")) {
			_cat.info("extracting docs...");
			List<Node> docs = extractDocs(folderTree, projObjKey);
			_cat.info("number of docs: " + docs.size());
			updateDocs(docs, adminKey, reason);
		} else if (migrationType.equals("Photo")) {
			_cat.info("extracting photos...");
			List<Node> photos = extractPhotos(folderTree, projObjKey);
			_cat.info("number of photos: " + photos.size());
			updatePhotos(photos, adminKey, reason);
		}

	}

	/**
	 * Builds doc nodes recursively: each doc's children are the docs whose parent is that doc.
	 */
	private List<Node> getDocsByParent(int companyKey, int parentObjKey) {
		List<Node> result = new ArrayList<Node>();

		List<Doc> docs = docDao.loadDocsByParentKey(companyKey, parentObjKey, new Literal(""));
		for (Doc doc : docs) {
			Node node = new Node(doc);
			node.children = getDocsByParent(companyKey, doc.getDocObjKey());
			result.add(node);
		}

		return result;
	}

	/**
	 * Photo nodes are always leaves; no lookup is made below a photo.
	 */
	private List<Node> getPhotosByParent(int companyKey, int parentObjKey) {
		List<Node> result = new ArrayList<Node>();

		List<Photo> photos = docDao.loadPhotosByParentKey(companyKey, parentObjKey, new Literal(""));
		for (Photo photo : photos) {
			Node node = new Node(photo);
			result.add(node);
		}

		return result;
	}

	/**
	 * Recursive task tree starting from the given parent key (the project key at the top). Each
	 * task's children are its subtasks first, followed by the docs or photos attached to that
	 * task, according to migrationType.
	 */
	private List<Node> createTaskTree(int companyKey, int parentObjKey, String migrationType) {
		List<Node> result = new ArrayList<Node>();
		List<TaskBase> tasks = taskDao.loadTasks(parentObjKey, 0);
		for (TaskBase task : tasks) {
			Node node = new Node();
			node.obj = task;

			int taskObjKey = task.getTaskObjKey();
			List<Node> children = createTaskTree(companyKey, taskObjKey, migrationType);

			if (migrationType.equals("Doc")) {
				children.addAll(getDocsByParent(companyKey, taskObjKey));
			} else if (migrationType.equals("Photo")) {
				children.addAll(getPhotosByParent(companyKey, taskObjKey));
			}

			node.children = children;
			result.add(node);
		}

		return result;
	}

	/**
	 * Same shape as createTaskTree, but for topics returned by loadDocHoldingTopics. projObjKey is
	 * passed unchanged through the recursion while parentObjKey descends.
	 */
	private List<Node> createTopicTree(int companyKey, int projObjKey, int parentObjKey, String migrationType) {
		List<Node> result = new ArrayList<Node>();

		List<TopicBase> topics = topicDao.loadDocHoldingTopics(projObjKey, parentObjKey);
		for (TopicBase topic : topics) {
			Node node = new Node();
			node.obj = topic;
			int topicObjKey = topic.getTopicObjKey();
			List<Node> children = createTopicTree(companyKey, projObjKey, topicObjKey, migrationType);

			if (migrationType.equals("Doc")) {
				children.addAll(getDocsByParent(companyKey, topicObjKey));
			} else if (migrationType.equals("Photo")) {
				children.addAll(getPhotosByParent(companyKey, topicObjKey));
			}

			node.children = children;
			result.add(node);
		}

		return result;
	}

	/**
	 * Picks the folder name for a task. A negative index uses the task id; an index from 0 to 9999
	 * reads field "uda" + index; an index of 10000 or more reads "sda" + (index - 10000). For
	 * example, 7 gives "uda7" and 10003 gives "sda3". A null value yields DEFAULT_FOLDER_NAME.
	 */
	private String getTaskIndexData(TaskBase task, int taskKeyIndex) {
		if (taskKeyIndex < 0) {
			return task.getTaskId() != null ? task.getTaskId() : DEFAULT_FOLDER_NAME;
		}

		// read the uda/sda field selected by the index via reflection
		try {
			String fieldName = "uda" + taskKeyIndex;
			if  (taskKeyIndex >= 10000) {
				fieldName = "sda" + (taskKeyIndex - 10000);
			}
			Field field = TaskBase.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			String folderName = (String) field.get(task);
			return folderName != null ? folderName : DEFAULT_FOLDER_NAME;
		} catch (Exception e) {
			_cat.error("fail to use reflection: ", e);
			// If reflection fails (no such field, or a value that is not a String), sda9 is used
			// instead.
			return task.getSda9() != null ? task.getSda9() : DEFAULT_FOLDER_NAME;
		}
	}

	/**
	 * Replaces each task, topic and type-3 doc with a Folder node that keeps the original
	 * children. Other docs and photos pass through unchanged. The function then recurses into the
	 * children of the node just added, passing the key of the last converted object as lastParent.
	 */
	private List<Node> convertToFolderTree(
			List<Node> nodes, 
			int lastParent, 
			String folderType, 
			int taskKeyIndex, 
			int companyKey, 
			int adminUserKey) {
		List<Node> result = new ArrayList<Node>();

		for (Node node : nodes) {
			Node newNode;
			Folder folder = new Folder();
			if (node.obj instanceof TaskBase) {
				TaskBase t = (TaskBase) node.obj;
				String folderName = getTaskIndexData(t, taskKeyIndex);

				// The folder takes the source object's key for now; extractFolderHelper later
				// overwrites both this key and the parent key with generated values.
				folder.setFolderObjKey(t.getTaskObjKey());
				folder.setCompanyKey(companyKey);
				folder.setProjObjKey(t.getProjObjKey());
				folder.setTaskObjKey(t.getTaskObjKey());
				folder.setParentObjKey(lastParent);
				folder.setCreatedAt(new Timestamp(new Date().getTime()));
				folder.setCreatedBy(adminUserKey);
				folder.setLastModifiedAt(new Timestamp(new Date().getTime()));
				// Only the exact flag "Y" marks the folder archived; any other non-null value
				// leaves it active.
				folder.setArchived(t.getIsArchivedFlag().equals("Y") ? true : false);
				folder.setFolderType(folderType);
				folder.setFolderName(folderName);
				folder.setAccessList(t.getAccessList());

				lastParent = t.getTaskObjKey();

				newNode = new Node(folder);
				newNode.children = node.children;
				result.add(newNode);
			}
			else if (node.obj instanceof Doc && ((Doc) node.obj).getDocType() == 3) {
				Doc d = (Doc) node.obj;

				folder.setFolderObjKey(d.getDocObjKey());
				folder.setCompanyKey(companyKey);
				folder.setProjObjKey(d.getProjObjKey());
				// Folders made from docs or topics carry task key 0; only task-derived folders
				// keep a task reference.
				folder.setTaskObjKey(0);
				folder.setParentObjKey(lastParent);
				folder.setCreatedAt(new Timestamp(new Date().getTime()));
				folder.setCreatedBy(adminUserKey);
				folder.setLastModifiedAt(new Timestamp(new Date().getTime()));
				folder.setArchived(d.getIsArchivedFlag().equals("Y") ? true : false);
				folder.setFolderType(folderType);
				folder.setFolderName(d.getDocSummary());
				folder.setAccessList(d.getAccessList());

				lastParent = d.getDocObjKey();

				newNode = new Node(folder);
				newNode.children = node.children;
				result.add(newNode);
			} else if (node.obj instanceof TopicBase) {
				TopicBase t = (TopicBase) node.obj;
				
				folder.setFolderObjKey(t.getTopicObjKey());
				folder.setCompanyKey(companyKey);
				folder.setProjObjKey(t.getProjObjKey());
				folder.setTaskObjKey(0);
				folder.setParentObjKey(lastParent);
				folder.setCreatedAt(new Timestamp(new Date().getTime()));
				folder.setCreatedBy(adminUserKey);
				folder.setLastModifiedAt(new Timestamp(new Date().getTime()));
				folder.setArchived(t.getIsArchivedFlag().equals("Y") ? true : false);
				folder.setFolderType(folderType);

				String folderName = t.getTopicSummary().equals("DOC_HOLDER_ROOT") ? DOC_HOLDER_NAME
						: t.getTopicSummary();
				folder.setFolderName(folderName);
				folder.setAccessList(t.getAccessList());

				lastParent = t.getTopicObjKey();

				newNode = new Node(folder);
				newNode.children = node.children;
				result.add(newNode);
			} else {
				// Plain docs and photos are kept as the same node, so the leaves still hold the
				// original Doc or Photo objects that are updated later.
				result.add(node);
			}

			// The node just appended is this iteration's node, whether converted or passed
			// through, so its subtree is converted next.
			Node lastNode = result.get(result.size() - 1);
			lastNode.children = convertToFolderTree(lastNode.children, lastParent, folderType, taskKeyIndex, companyKey,
					adminUserKey);
		}

		return result;
	}

	/**
	 * Works bottom-up: children are filtered before the parent is tested. A chain of folders that
	 * leads only to other empty folders is therefore removed as a whole. Non-folder nodes are
	 * always kept.
	 */
	private List<Node> filterEmptyFolder(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();

		for (Node node : nodes) {
			node.children = filterEmptyFolder(node.children);

			if (node.obj instanceof Folder) {
				if (node.children.size() > 0) {
					result.add(node);
				}
			} else {
				result.add(node);
			}
		}

		return result;
	}

	/**
	 * Draws a new key from the "obj_key" sequence; each call consumes one key.
	 */
	private int generateObjKey() {
		return genKey.genKey("obj_key");
	}

	/**
	 * Pre-order walk that gives every folder a new key and sets its parent to the nearest
	 * enclosing folder's key, or to the project key at the top. Non-folder nodes pass the current
	 * parent through to their children. Parents are listed before their subfolders.
	 */
	private void extractFolderHelper(List<Node> nodes, List<Node> result, int parentObjKey) {
		for (Node node : nodes) {
			if (node.obj instanceof Folder) {
				Folder folder = (Folder) node.obj;
				folder.setFolderObjKey(generateObjKey());
				folder.setParentObjKey(parentObjKey);
				result.add(node);
				extractFolderHelper(node.children, result, folder.getFolderObjKey());
			} else {
				extractFolderHelper(node.children, result, parentObjKey);
			}
		}
	}

	private List<Node> extractFolders(List<Node> nodes, int parentObjKey) {
		List<Node> result = new ArrayList<Node>();
		extractFolderHelper(nodes, result, parentObjKey);
		return result;
	}

	/**
	 * Each folder produces three writes: the folder row, an object reference of type 4, and a
	 * mod-log entry attributed to the folder's creator.
	 */
	private void createFolder(Folder folder, String reason) {
		folderDao.createFolder(folder);
		objectDao.createObjRef(folder.getCompanyKey(), folder.getFolderObjKey(), 4);
		modLogDao.createModLog(folder.getCompanyKey(), folder.getFolderObjKey(), folder.getCreatedBy(), reason);
	}

	@Transactional
	private void insertFolders(List<Node> nodes, String reason) {
		for (Node node : nodes) {
			Folder folder = (Folder) node.obj;
			createFolder(folder, reason);
		}
	}

	/**
	 * Collects docs and sets each doc's parent to the new key of the closest enclosing folder. The
	 * walk descends only through Folder nodes, so children of a Doc node are not visited.
	 */
	private void extractDocHelper(List<Node> nodes, List<Node> result, int parentObjKey) {
		for (Node node : nodes) {
			if (node.obj instanceof Doc) {
				Doc doc = (Doc) node.obj;
				doc.setParentObjKey(parentObjKey);
				result.add(node);
			} else if (node.obj instanceof Folder) {
				Folder folder = (Folder) node.obj;
				extractDocHelper(node.children, result, folder.getFolderObjKey());
			}
		}
	}

	private List<Node> extractDocs(List<Node> nodes, int parentObjKey) {
		List<Node> result = new ArrayList<Node>();
		extractDocHelper(nodes, result, parentObjKey);
		return result;
	}

	/**
	 * Mirrors extractDocHelper for photos. Photos under non-folder nodes are not collected.
	 */
	private void extractPhotoHelper(List<Node> nodes, List<Node> result, int parentObjKey) {
		for (Node node : nodes) {
			if (node.obj instanceof Photo) {
				Photo photo = (Photo) node.obj;
				photo.setParentObjKey(parentObjKey);
				result.add(node);
			} else if (node.obj instanceof Folder) {
				Folder folder = (Folder) node.obj;
				extractPhotoHelper(node.children, result, folder.getFolderObjKey());
			}
		}
	}

	private List<Node> extractPhotos(List<Node> nodes, int parentObjKey) {
		List<Node> result = new ArrayList<Node>();
		extractPhotoHelper(nodes, result, parentObjKey);
		return result;
	}

	private void updateDoc(Doc doc, int adminUserKey, String reason) {
		// Persists only the new parent key set during extraction, then logs the change under the
		// admin key.
		docDao.updateDocParentObjKey(doc, doc.getParentObjKey());
		modLogDao.createModLog(doc.getCompanyKey(), doc.getDocObjKey(), adminUserKey, reason);
	}

	@Transactional
	private void updateDocs(List<Node> nodes, int userKey, String reason) {
		for (Node node : nodes) {
			Doc doc = (Doc) node.obj;
			updateDoc(doc, userKey, reason);
		}
	}

	private void updatePhoto(Photo photo, int userKey, String reason) {
		// Writes the photo back with its current fields, the parent key set during extraction, and
		// the current time as the final argument.
		docDao.updatePhoto(
				photo.getCompanyKey(), 
				photo.getRootObjKey(), 
				photo.getParentObjKey(), 
				photo.getPhotoObjKey(), 
				photo.getFileName(), 
				photo.getPhotoName(), 
				photo.getPhotoNote(), 
				photo.getPhotoLocation(), 
				photo.getPhotoDate(),
				new Timestamp(new Date().getTime())
		);
		modLogDao.createModLog(photo.getCompanyKey(), photo.getPhotoObjKey(), userKey, reason);
	}

	@Transactional
	private void updatePhotos(List<Node> nodes, int userKey, String reason) {
		for (Node node : nodes) {
			Photo photo = (Photo) node.obj;
			updatePhoto(photo, userKey, reason);
		}
	}

	/**
	 * Logs the tree with two extra spaces of indent per level. Tasks are labelled with their sda9
	 * value, and nodes of any other type print nothing but are still descended into.
	 */
	private void printTree(List<Node> nodes, int tabWidth) {
		for (Node node : nodes) {
			String tab = "";
			for (int i = 0; i < tabWidth; i++) {
				tab += " ";
			}
			if (node.obj instanceof Photo) {
				Photo p = (Photo) node.obj;
				_cat.info(tab + "(photo) " + p.getPhotoObjKey() + " " + p.getFileName());
			} else if (node.obj instanceof Doc) {
				Doc d = (Doc) node.obj;
				_cat.info(tab + "(doc) " + d.getDocObjKey() + " " + d.getDocSummary());
			} else if (node.obj instanceof Folder) {
				Folder f = (Folder) node.obj;
				_cat.info(tab + "(folder) " + f.getFolderObjKey() + " " + f.getFolderName());
			} else if (node.obj instanceof TopicBase) {
				TopicBase t = (TopicBase) node.obj;
				_cat.info(tab + "(topic) " + t.getTopicObjKey() + " " + t.getTopicSummary());
			} else if (node.obj instanceof TaskBase) {
				TaskBase t = (TaskBase) node.obj;
				_cat.info(tab + "(task) " + t.getTaskObjKey() + " " + t.getSda9());
			}
			printTree(node.children, tabWidth + 2);
		}
	}
}
