/*
 * Spring controller for the forum: it registers request commands with the ASP dispatch manager at
 * startup and implements each handler. Most handlers follow one pattern. They read the company,
 * user and request form from the WebContext and check the company's forum feature. They then check
 * per-board rights through BulletinPath, with super_user and admin overriding, call BulletinIF and
 * other service interfaces, put results into the context, and pick a template or a done message
 * with a continue button. Shared state lives in the VirtualSession keyed by domain ID: the cached
 * forum position, the filtered post list used for paging, filter choices and OBS tree selections.
 * Digest mode comes from the command name, so one handler serves both ordinary and digest
 * commands.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinThread;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.BulletinPath;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Stateless apart from injected services; per-request data travels in the WebContext and
 * cross-request data in the domain-scoped VirtualSession.
 */
@Controller
public class BulletinWIF {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * Supplies the page size used for every paged list and the maximum attachment size shown in
	 * upload errors.
	 */
	@Autowired
	private Application app;
	/**
	 * Domain-scoped store holding the cached forum position, the cached post list, filter
	 * selections and OBS tree selections between requests.
	 */
	@Autowired
	private VirtualSession session;

	/**
	 * Dispatch manager for the ASP command space; handlers are registered on it at startup, and
	 * some handlers forward to other commands through it.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private KnowledgeIF _knowledgeIF = null;

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private TopicIF _topicIF = null;

	/**
	 * Handles most board, post, thread, subscription and attachment operations in this class.
	 */
	@Autowired
	private BulletinIF _bulletinIF = null;

	@Autowired
	private ResourceIF _resourceIF = null;

	@Autowired
	private MainpageIF _mainpageIF = null;

	/**
	 * Used here only to re-read a newly created post or reply before sending its email
	 * notification.
	 */
	@Autowired
	private BulletinIF bulletinIF;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private DocIF docIF;

	@Autowired
	private NotifierIF notifierIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private LicenseIF licenseIF;

	@Autowired
	private FileIF fileIF;

	/**
	 * Runs once after injection, mapping each command name to a handler. Several names share one
	 * handler: the digest variants reuse the ordinary handlers and are told apart later by
	 * isDigestModeCommand, which reads the command name. The delete and archive commands are told
	 * apart the same way inside deleteWholeBulletinPost.
	 */
	@PostConstruct
	private void registerRequests() {
		// Both forum and forum_homepage show the same homepage, which also stores the board list
		// that forum_homepage_view reads from the session.
		rm.registerProcessRequest("forum", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showForumHomepage(cont);
			}
		});
		rm.registerProcessRequest("forum_homepage", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showForumHomepage(cont);
			}
		});
		rm.registerProcessRequest("km", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewKnowledgeManage(cont);
			}
		});
		// Shares showAllBulletinPostsOnBoard with f_project_bulletin_digest_board; only the
		// command name switches the digest listing on.
		rm.registerProcessRequest("f_project_bulletin_board", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showAllBulletinPostsOnBoard(cont);
			}
		});
		rm.registerProcessRequest("f_owner_area", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showBoardOwnerArea(cont);
			}
		});
		rm.registerProcessRequest("f_add_member", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				addAuthorizedMember(cont);
			}
		});
		rm.registerProcessRequest("f_do_add_member", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddAuthorizedMember(cont);
			}
		});
		rm.registerProcessRequest("f_view_bulletin_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewBulletinPost(cont);
			}
		});
		rm.registerProcessRequest("f_create_bulletin_board", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				createBulletinBoard(cont);
			}
		});
		rm.registerProcessRequest("f_do_create_bulletin_board", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doCreateBulletinBoard(cont);
			}
		});
		rm.registerProcessRequest("f_create_bulletin_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				createBulletinPost(cont);
			}
		});
		rm.registerProcessRequest("f_do_create_bulletin_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doCreateBulletinPost(cont);
			}
		});

		rm.registerProcessRequest("f_add_accessional_file", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				testForBulletin(cont);
			}
		});

		rm.registerProcessRequest("f_clear_accessional_file", new ProcessRequest() {

			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				testForBulletin(cont);
			}
		});

		rm.registerProcessRequest("f_create_post_reply", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				createPostReply(cont);
			}
		});
		rm.registerProcessRequest("f_do_create_post_reply", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doCreatePostReply(cont);
			}
		});
		rm.registerProcessRequest("f_delete_bulletin_message", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteBulletinPost(cont);
			}
		});
		rm.registerProcessRequest("f_download_file", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				downloadFile(cont);
			}
		});
		rm.registerProcessRequest("rm_select_obs_member", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				selectOBSMember(cont);
			}
		});
		rm.registerProcessRequest("forum_edit_forum", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				editForumInfo(cont);
			}
		});
		rm.registerProcessRequest("forum_do_edit_forum", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doEditForumInfo(cont);
			}
		});

		rm.registerProcessRequest("f_edit_bulletin_board_setting", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				editBulletinBoardSetting(cont);
			}
		});

		rm.registerProcessRequest("f_do_edit_bulletin_board_setting", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doEditBulletinBoardSetting(cont);
			}
		});

		rm.registerProcessRequest("f_do_edit_bulletin_post_setting", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doEditBulletinPostSetting(cont);
			}
		});

		rm.registerProcessRequest("f_obs_select_with_filter", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				selectBulletinMembersFromOBSWithFilter(cont);
			}
		});

		rm.registerProcessRequest("forum_homepage_view", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showForumHomepageView(cont, null);
			}
		});

		rm.registerProcessRequest("forum_homepage_sub_view", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showSubForumHomepageView(cont);
			}
		});
		rm.registerProcessRequest("f_project_bulletin_digest_board", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				showAllBulletinPostsOnBoard(cont);
			}
		});
		rm.registerProcessRequest("f_create_bulletin_digest_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				createBulletinPost(cont);
			}
		});
		rm.registerProcessRequest("f_do_create_bulletin_digest_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doCreateBulletinPost(cont);

			}
		});
		rm.registerProcessRequest("f_view_bulletin_digest_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				viewBulletinPost(cont);
			}
		});
		// Goes to createPostReply, which in digest mode builds a digest draft from the posts
		// selected on the thread page instead of preparing a plain reply.
		rm.registerProcessRequest("f_to_be_bulletin_digest_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				createPostReply(cont);
			}
		});

		rm.registerProcessRequest("f_do_update_digest_post", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUpdateDigestPost(cont);

			}
		});

		rm.registerProcessRequest("f_do_without_publish", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doWithoutPublish(cont);

			}
		});

		rm.registerProcessRequest("f_do_without_draft", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doWithoutDraft(cont);

			}
		});

		// This command and f_do_archive_digest_message both run deleteWholeBulletinPost; only this
		// name makes it delete, and the other archives.
		rm.registerProcessRequest("f_delete_whole_bulletin_message", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteWholeBulletinPost(cont);
			}
		});

		rm.registerProcessRequest("f_do_archive_digest_message", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				deleteWholeBulletinPost(cont);
			}
		});

		rm.registerProcessRequest("create_subscribe_bulletin_thread", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doEditSubscribeBulletinThread(cont);
			}
		});

		rm.registerProcessRequest("unsubscribe_bulletin_thread", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUnSubscribeBulletinThread(cont);
			}
		});

		rm.registerProcessRequest("f_set_digest_post_unarchived", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				setDigestPostUnarchived(cont);

			}
		});
	}

	/**
	 * Guard that nearly every forum handler runs first; it throws unless the company has optional
	 * feature 1001 enabled.
	 */
	private void checkAuthorityToForum(Company company) throws AccessViolationServerException {
		if (!company.withOptionalFeature(1001)) {
			throw new AccessViolationServerException(
					"company doest have authority to Forum, please buy authority of Forum");
		}
	}

	/**
	 * Called only by the fallback path in viewKnowledgeManage, after the forum check has failed.
	 */
	private void checkAuthorityToKnowledgeMap(Company company) throws AccessViolationServerException {
		if (!company.withOptionalFeature(1000)) {
			throw new AccessViolationServerException(
					"company doest have authority to Knowledge Map, please buy authority of Knowledge Map");
		}
	}

	/**
	 * Resolves the object a board view is scoped to into its project, topic, task, bug or document
	 * chain. It puts that chain into the context and stores the key, project and forumKey in the
	 * session so getCachedBulletinPath can rebuild it on a later request. With no project or a key
	 * of -1 it returns at once, so independent boards leave both context and session untouched.
	 */
	private void cacheBulletinPath(WebContext cont, int objKeyInBulletinBoard, Project bulletinProject, int forumKey,
			User user) throws ServerException {
		if (bulletinProject == null || objKeyInBulletinBoard == -1) {
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		// Stays 1 when the key is the project's own key, meaning a project-level view with no
		// topic, task or doc.
		int searchTypeInBulletinBoard = 1;
		Topic bulletinTopic = null;
		Task bulletinTask = null;
		Task bulletinBug = null;
		Doc bulletinDoc = null;

		// Tried first: if the key names a document, the search type comes from the document type
		// and the chain is walked upward from its parent.
		bulletinDoc = docIF.getDoc(company, objKeyInBulletinBoard);
		if (objKeyInBulletinBoard != bulletinProject.getProjObjKey()) {
			if (bulletinDoc != null) {
				searchTypeInBulletinBoard = AppUtil.convertDocTypeToSearchType(bulletinDoc.getDocType());
				Object docParent = objIF.getObject(company, bulletinDoc.getParentObjKey());
				// A parent of object type 3 is cast to Task; udaSet 0 marks a plain task, while
				// any other value treats the task as a bug whose own parent may be the task.
				if (ObjIFImpl.getObjType(docParent) == 3) {
					if (((Task) docParent).getTaskBase().getUdaSet() == 0) {
						bulletinTask = (Task) docParent;
					} else {
						bulletinBug = (Task) docParent;
						Object bugParent = objIF.getObject(company, bulletinBug.getTaskBase().getParentObjKey());
						if (ObjIFImpl.getObjType(bugParent) == 3) {
							bulletinTask = (Task) bugParent;
						}
					}
					// Topics sit above tasks only in three-tier projects, so the topic is looked
					// up from the task's parent key only there.
					if (bulletinTask != null && bulletinProject.getProjBase().isThreeTier()) {
						bulletinTopic = _topicIF.getTopic(company, bulletinTask.getTaskBase().getParentObjKey());
					}
				} else if (ObjIFImpl.getObjType(docParent) == 2) {
					bulletinTopic = (Topic) docParent;
				}
			} else {
				// Not a document: the key itself names a task, bug or topic, and the search type
				// is set to that object type, 3 or 2.
				Object _parent = objIF.getObject(company, objKeyInBulletinBoard);
				if (ObjIFImpl.getObjType(_parent) == 3) {
					searchTypeInBulletinBoard = 3;
					Task _parentTask = (Task) _parent;
					if (_parentTask.getTaskBase().getUdaSet() != 0) {
						bulletinBug = (Task) _parent;
						Object bugParent = objIF.getObject(company, bulletinBug.getTaskBase().getParentObjKey());
						if (ObjIFImpl.getObjType(bugParent) == 3) {
							bulletinTask = (Task) bugParent;
							if (bulletinProject.getProjBase().isThreeTier()) {
								bulletinTopic = _topicIF.getTopic(company,
										bulletinTask.getTaskBase().getParentObjKey());
							}
						} else if (ObjIFImpl.getObjType(bugParent) == 2) {
							// A bug may hang directly under a topic, in which case no task is set.
							bulletinTopic = (Topic) bugParent;
						}
					} else {
						bulletinTask = (Task) _parent;
						if (bulletinProject.getProjBase().isThreeTier()) {
							bulletinTopic = _topicIF.getTopic(company, bulletinTask.getTaskBase().getParentObjKey());
						}
					}
				} else if (ObjIFImpl.getObjType(_parent) == 2) {
					searchTypeInBulletinBoard = 2;
					bulletinTopic = (Topic) _parent;
				}
			}
		}

		// The user's role in the project is recomputed on each call, so templates see rights as of
		// this request.
		UserProjRole userProjRole = projectIF.computeUserProjRole(company, bulletinProject.getProjBase(), user);
		cont.put("bulletinProject", bulletinProject);
		cont.put("bulletinTopic", bulletinTopic);
		cont.put("bulletinTask", bulletinTask);
		cont.put("bulletinBug", bulletinBug);
		cont.put("bulletinDoc", bulletinDoc);
		cont.put("objKeyInBulletinBoard", objKeyInBulletinBoard);
		cont.put("searchTypeInBulletinBoard", searchTypeInBulletinBoard);
		cont.put("forumKey", forumKey);
		cont.put("userProjRole", userProjRole);
		// Keys are stored as strings and parsed back with Integer.parseInt in
		// getCachedBulletinPath. All three attributes are written together, which is what lets
		// that method read forumKey whenever objKeyInBulletinBoard exists.
		session.setAttribute(cont, domainID, "objKeyInBulletinBoard", "" + objKeyInBulletinBoard);
		session.setAttribute(cont, domainID, "bulletinProject", bulletinProject);
		session.setAttribute(cont, domainID, "forumKey", "" + forumKey);
	}

	/**
	 * Rebuilds the forum position from the session and refills the context through
	 * cacheBulletinPath. It returns -1 for a null board, and 0 for an independent board or when
	 * nothing is cached. Otherwise it returns the cached object key when returnObjKey is true, or
	 * the forumKey when it is false. Example: with "57", a project and "12" in the session, true
	 * gives 57 and false gives 12. Several callers ignore the result and call it only to fill the
	 * context.
	 */
	private int getCachedBulletinPath(WebContext cont, BulletinBoard _board, boolean returnObjKey)
			throws ServerException {
		if (_board == null) {
			return -1;
		}

		if (_bulletinIF.isIndependentBulletinBoard(_board)) {
			return 0;
		}

		Company company = TMWMUtil.getCompany(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		User user = TMWMUtil.getUser(cont);

		String objKeyStr = (String) session.getAttribute(cont, domainID, "objKeyInBulletinBoard");

		if (objKeyStr == null) {
			return 0;
		}

		int objKeyInBulletinBoard = Integer.parseInt(objKeyStr);

		Project bulletinProject = (Project) session.getAttribute(cont, domainID, "bulletinProject");

		String forumKeyStr = (String) session.getAttribute(cont, domainID, "forumKey");

		int forumKey = Integer.parseInt(forumKeyStr);

		// Reloads the project by key so the context carries current project data rather than the
		// copy held in the session.
		bulletinProject = projectIF.getProject(company, bulletinProject.getProjObjKey());

		cacheBulletinPath(cont, objKeyInBulletinBoard, bulletinProject, forumKey, user);
		if (returnObjKey) {
			return objKeyInBulletinBoard;
		} else {
			return forumKey;
		}
	}

	/**
	 * Returns the fixed menu tag "forum" whatever the context holds; handlers pass it to
	 * setDisplay so the forum menu stays selected.
	 */
	private String getMenuTag(WebContext cont) {
		return "forum";
	}

	/**
	 * Needs both bulletin_board_key and file_key to be zero or more. If either is missing, the
	 * result is the "missing file_key" error, even when only the board key is absent. A key pair
	 * with no stored attachment is reported as an invalid attachObjKey.
	 */
	private BulletinAttachment computeBulletinAttachment(Company company, FormSetting fs) throws ServerException {
		int rootObjKey = fs.getInt("bulletin_board_key", -1);
		int attachObjKey = fs.getInt("file_key", -1);

		if (attachObjKey >= 0 && rootObjKey >= 0) {
			BulletinAttachment bulletinAttachment = _bulletinIF.getBulletinAttachment(company.getCompanyKey(),
					rootObjKey, attachObjKey);

			if (bulletinAttachment == null) {
				throw new InvalidParameterServerException("invalid attachObjKey " + attachObjKey);
			}
			return bulletinAttachment;

		} else {
			throw new InvalidParameterServerException("missing file_key ");
		}
	}

	/**
	 * Lists the posts of one board, or of one object inside a project board, one page at a time. A
	 * first visit loads, filters and caches the list in the session. Requests carrying "page"
	 * reuse that cached list, so paging keeps the filter that was in force when the list was
	 * built.
	 */
	private void showAllBulletinPostsOnBoard(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();

		BulletinBoard bulletinBoard = null;
		BulletinPath bulletinPath = null;
		Project bulletinProject = null;

		int recordNumPerPage;
		int pageNum;
		int totalPages;

		recordNumPerPage = app.getRecordsPerPage();
		int objKey = fs.getInt("obj_key", -1);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		// The board key is taken from bulletin_board_key, then bbObjKey, and finally from the
		// board attached to proj_obj_key.
		if (bbObjKey == -1) {
			bbObjKey = fs.getInt("bbObjKey", -1);
		}
		if (bbObjKey == -1) {
			BulletinBoard bb = _bulletinIF.getBulletinBoardByProjKey(company.getCompanyKey(), projObjKey);
			if (bb != null) {
				bbObjKey = bb.getBbObjKey();
			}
		}
		boolean isDigestMode = isDigestModeCommand(cont);

		if (bbObjKey != -1) {
			// Post key 0 asks for board-level rights; rights are checked only when a board key was
			// found here.
			bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);
			if (!bulletinPath.canBrowse() && !user.hasRole("super_user") && !user.isAdmin()) {
				throw new AccessViolationServerException("Access deny, user " + user.getUserID()
						+ " has no right to browse this forum.");
			}
		}

		pageNum = fs.getInt("page", 1);
		// Toggling archived display resets to page 1, since the filtered list may be shorter than
		// the page the user was on.
		if (fs.containsKey("archived") || fs.containsKey("no_archived")) {
			pageNum = 1;
		}

		if (pageNum < 1)
			pageNum = 1;

		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		boolean isShowArchived = dp.getDigestShowArchived();

		// At least a board key or obj_key is needed, and obj_key is meaningless without
		// proj_obj_key.
		if ((objKey == -1 && bbObjKey == -1)) {
			throw new InvalidParameterServerException("invalid bulletinBoardKey:" + fs.getValue("bulletin_board_key"));
		}
		if (objKey != -1 && projObjKey == -1) {
			throw new InvalidParameterServerException("invalid projObjKey:" + fs.getValue("proj_obj_key"));
		}

		// Both obj_key and proj_obj_key default to -1, so a request carrying only
		// bulletin_board_key=5 takes this branch. If the board has a project, both keys become
		// that project's key; for a board with no project they stay -1.
		if (bbObjKey > 0 && objKey == projObjKey) {
			bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
			bulletinProject = projectIF.getProject(company, bulletinBoard.getProjObjKey());
			if (bulletinProject != null) {
				projObjKey = bulletinProject.getProjObjKey();
				objKey = projObjKey;
			}
		} else {
			// A project board is created on first visit when none exists yet, then read back so
			// the rest of the method has its key.
			bulletinBoard = _bulletinIF.getBulletinBoardByProjKey(company.getCompanyKey(), projObjKey);
			if (bulletinBoard == null) {
				try {
					_bulletinIF.createBulletinBoard(company.getCompanyKey(), user.getUserKey(), projObjKey, fs, true);
				} catch (ValidationException ex) {
					TMWMUtil.setValidationMessages(cont, ex.getMessages());
					_cat.warn("~accident~ what exception can hpeeen ? " + ex.fillInStackTrace());
					throw new ServerException(ex);
				}
				bulletinBoard = _bulletinIF.getBulletinBoardByProjKey(company.getCompanyKey(), projObjKey);

			}
			bbObjKey = bulletinBoard.getBbObjKey();
			bulletinProject = projectIF.getProject(company, bulletinBoard.getProjObjKey());
		}

		// Owners see posts that are being edited or not yet published; everyone else has them
		// removed below.
		boolean isForumOwner = user.hasRole("super_user") || user.isAdmin();

		if (bulletinPath != null) {
			isForumOwner |= bulletinPath.canManage();
		}

		{
			// forumKey equals objKey here, so for a project-level view it is the project key;
			// viewBulletinPost compares it with the board's project key to decide which list to
			// page through.
			int forumKey = objKey;
			cacheBulletinPath(cont, objKey, bulletinProject, forumKey, user);
		}

		List cachedForumList = null;
		// A page change reuses the cached list and restores the non-digest filters from the
		// session. A request with isDelete, sent by deleteWholeBulletinPost's continue link,
		// forces a reload so removed threads disappear.
		if (fs.containsKey("page") && !fs.containsKey("isDelete")) {
			cachedForumList = (List) session.getAttribute(cont, domainID, "CachedForumList");
			if (!isDigestMode) {
				String selectState = (String) session.getAttribute(cont, domainID, "selectState");
				String selectCategory = (String) session.getAttribute(cont, domainID, "selectCategory");
				fs.put("selectState", selectState);
				fs.put("selectCategory", selectCategory);
			}
		} else {
			List bulletinPosts = null;
			// A whole-board load when the view is project-level; otherwise posts are gathered from
			// every tier under objKey.
			if (bbObjKey > 0 && objKey == projObjKey) {
				bulletinPosts = _bulletinIF.loadAllBulletinPosts(company.getCompanyKey(), user.getUserKey(), bbObjKey,
						isDigestMode);
			} else if (objKey == projObjKey) {
				bulletinPosts = _bulletinIF.loadAllBulletinPosts(company.getCompanyKey(), user.getUserKey(),
						bulletinBoard.getBbObjKey(), isDigestMode);
			} else {
				bulletinPosts = _bulletinIF.findAllTiersPostListByParentObjKey(company, user, objKey, bulletinProject,
						isDigestMode);
			}
			// Removes posts in place from the loaded list: deleted ones always, archived ones
			// unless the display preference shows them, and being-edited or unpublished ones for
			// non-owners.
			Iterator<BulletinPostBase> bpIterator = bulletinPosts.iterator();
			while (bpIterator.hasNext()) {
				BulletinPostBase bulletinPostBase = bpIterator.next();
				if (bulletinPostBase.isDeleted()) {
					bpIterator.remove();
					continue;
				} else if (!isShowArchived && bulletinPostBase.isArchived()) {
					bpIterator.remove();
					continue;
				}
				if (!isForumOwner && (bulletinPostBase.isBeingEdited() || bulletinPostBase.isNotPublished())) {
					bpIterator.remove();
					continue;
				}
			}

			String selectState = fs.getValue("selectState");
			String selectCategory = fs.getValue("selectCategory");

			if ((selectState == null || selectState.length() == 0)
					&& (selectCategory == null || selectCategory.length() == 0)) {
				cachedForumList = bulletinPosts;
			} else {

				cachedForumList = new LinkedList();
				Iterator itBulletinPost = bulletinPosts.iterator();
				BulletinPostBase bulletinPostBase = null;

				while (itBulletinPost.hasNext()) {
					bulletinPostBase = (BulletinPostBase) itBulletinPost.next();

					// State must match exactly. Category matches when any comma-separated entry
					// equals the selection; entries are not trimmed, so "A,B" matches "B" but "A,
					// B" does not.
					if ((selectState != null && selectState.length() > 0)
							&& !selectState.equals(bulletinPostBase.getPostState())) {
						continue;
					}

					if (selectCategory != null && selectCategory.length() > 0) {
						boolean isKeyExisted = false;
						String[] arrayCategory = bulletinPostBase.getPostCategory().split(",");
						for (int i = 0; i < arrayCategory.length; i++) {
							if (arrayCategory[i] != null && selectCategory.equals(arrayCategory[i])) {
								isKeyExisted = true;
								break;
							}
						}
						if (!isKeyExisted) {
							continue;
						}
					}
					cachedForumList.add(bulletinPostBase);
				}
			}
			// Digest mode caches the list but not the filter choices, so it neither reuses nor
			// overwrites the ordinary board's selections.
			session.setAttribute(cont, domainID, "CachedForumList", cachedForumList);
			if (!isDigestMode) {
				session.setAttribute(cont, domainID, "selectState", selectState);
				session.setAttribute(cont, domainID, "selectCategory", selectCategory);
			}
		}
		// makePage slices out the requested page, and the total page count comes from the full
		// filtered list.
		List resultList = CtuWMUtil.makePage(cachedForumList, pageNum, recordNumPerPage);
		totalPages = CtuWMUtil.calculateTotalPages(cachedForumList, recordNumPerPage);

		cont.put("bulletinPath", bulletinPath);
		cont.put("resultList", resultList);
		cont.put("pageNum", pageNum);
		cont.put("totalPages", totalPages);
		cont.put("bulletinPosts", resultList);
		cont.put("bulletinBoard", bulletinBoard);
		cont.put("obj_key", String.valueOf(objKey));
		cont.put("proj_obj_key", String.valueOf(projObjKey));
		cont.put("isDigestMode", isDigestMode);
		cont.put("isShowArchived", isShowArchived);
		TMWMUtil.setFormSetting(cont, fs);
		// With no project found the independent-board template is used; otherwise the
		// project-board template is used.
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont),
				bulletinProject == null ? "f_independent_bulletin_board" : "f_project_bulletin_board");
	}

	/**
	 * Shows the new-post form after checking post rights on the board named by bulletin_board_key.
	 */
	private void createBulletinPost(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		boolean isDigestMode = isDigestModeCommand(cont);
		BulletinPath bulletinPath = null;

		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		BulletinBoard bulletinBoard = null;
		// A failing board lookup is reported as a bad board key rather than a runtime error.
		try {
			bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		} catch (RuntimeException re) {
			throw new InvalidParameterServerException(
					"invalid bulletinBoardKey:" + fs.getValue("bulletin_board_key"));
		}

		// Called only so the context gets the cached project chain for the form's breadcrumb data;
		// the returned key is unused.
		getCachedBulletinPath(cont, bulletinBoard, true);

		bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canPost() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to create post this forum.");
		}

		cont.put("bulletinPath", bulletinPath);
		cont.put("bulletinBoard", bulletinBoard);
		// Echoes parent_obj_key, or -1 when absent, so the submitted form can return to the same
		// sub-view.
		cont.put("obj_key", "" + fs.getInt("parent_obj_key", -1));
		cont.put("proj_obj_key", "" + bulletinBoard.getProjObjKey());
		cont.put("isDigestMode", isDigestMode);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_bulletin_post");
	}

	/**
	 * Creates a post from the submitted form, optionally stores one uploaded file and optionally
	 * emails a notice. It then shows a done message whose continue link returns to the board list,
	 * or to the digest list in digest mode.
	 */
	private void doCreateBulletinPost(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		boolean isDigestMode = isDigestModeCommand(cont);

		// A blank digestState means publish and anything else means save as draft; it only chooses
		// the done message below.
		boolean isBaseDigest = fs.getValue("digestState", "").trim().equals("") ? true : false;

		// The board key comes from the outRunner_boardKey field, not bulletin_board_key as on the
		// form-display commands.
		int bbObjKey = fs.getInt("outRunner_boardKey", -1);
		if (bbObjKey == -1) {
			throw new InvalidParameterServerException(
					"invalid bulletinBoardKey:" + fs.getValue("outRunner_boardKey"));
		}

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canPost() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to create post this forum.");
		}
		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		UploadedFile uFile = null;
		int bpObjKey;

		try {
			// The file is saved into the board's file directory under a freshly generated bulletin
			// key before the post is created.
			if (fs.hasUploadedFile()) {
				uFile = fs.getUploadedFile(companyIF.getBulletinFileDir(company, bulletinBoard),
						"" + _bulletinIF.genBulletinKey());
			}

			// The service learns the digest mode through the form as "Y" or "N", alongside the
			// explicit isDigestMode argument.
			fs.putString("isDigestFlag", isDigestMode ? "Y" : "N");

			bpObjKey = _bulletinIF.createBulletinPost(company, user, fs, uFile, bulletinBoard.getKnowledgeType(),
					isDigestMode);
		} catch (FileSizeLimitException ex) {
			TMWMUtil.setValidationMessageWithArgs(cont, "msg.validation.file.size.limit.exceed",
					FileUtil.bytesToDisplaySize(app.getMaxAttachmentSize()));
			String cmd = "f_project_bulletin_board";
			TMWMUtil.setDisplay(cont, null, cmd, "upload_error");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", cmd,
					"bulletin_board_key", "" + bulletinPath.getBulletinObjKey());
			return;
		} catch (ValidationException ve) {
			getCachedBulletinPath(cont, bulletinBoard, true);

			cont.put("bulletinBoard", bulletinBoard);
			cont.put("isDigestMode", isDigestMode);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_bulletin_post");
			return;
		}

		// Mail is sent only when notification_flag is "Y"; any failure is logged and swallowed, so
		// the post stays created and the done page still shows.
		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				BulletinPost bulletinPost = bulletinIF.getBulletinPost(company.getCompanyKey(), user.getUserKey(),
						bpObjKey);
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");

				notifierIF.emailBulletin(company, user, 1, bulletinBoard,
						bulletinPost, emailTo, extraEmailTo, hiddenExtraEmailTo);
			} catch (Exception e) {
				_cat.warn("fail to send email notification for task update");
			}
		}

		// Project boards return to the sub-view. Example: project 30, parent 45, board 7 gives
		// "?proj_obj_key=30&obj_key=45&bbObjKey=7"; independent boards get only "?bbObjKey=7".
		String parameterStr = "";
		if (bulletinBoard.getProjObjKey() != 0) {
			parameterStr = "?proj_obj_key=" + bulletinBoard.getProjObjKey() + "&obj_key="
					+ fs.getValue("parent_obj_key") + "&bbObjKey=" + bulletinBoard.getBbObjKey();
		} else {
			parameterStr = "?bbObjKey=" + bulletinBoard.getBbObjKey();
		}

		String doneMessage = "msg.done.create_bulletin_post";
		String doneMenuTag = "f_project_bulletin_board" + parameterStr;

		// Digest mode replaces both the message and the link, pointing at the digest board with
		// bulletin_board_key and parent_obj_key.
		if (isDigestMode) {
			if (isBaseDigest) {
				doneMessage = "msg.done.publish_bulletin_digest_post";
			} else {
				doneMessage = "msg.forum.save_draft_ok";
			}
			parameterStr = "?bulletin_board_key=" + bulletinBoard.getBbObjKey() + "&parent_obj_key="
					+ fs.getValue("parent_obj_key");

			doneMenuTag = "f_project_bulletin_digest_board" + parameterStr;
		}

		TMWMUtil.setDoneMessage(cont, doneMessage);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneMenuTag, "",
				"");

		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Shows one thread with paging, previous and next links among the forum's posts, and an
	 * optional jump to the user's own last post. In digest mode only the main post is shown, with
	 * a pending draft's text substituted in for managers.
	 */
	private void viewBulletinPost(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();

		boolean isDigestMode = isDigestModeCommand(cont);

		int bpObjKey = fs.getInt("bulletin_post_key", -1);
		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		boolean isShowMyLastPost = fs.getValue("showMyLastPost", "N").equals("Y");

		// Keys placed in the context take priority over the form; createPostReply puts them there
		// when it forwards here.
		if (cont.containsKey("bulletin_post_key") && cont.containsKey("bulletin_board_key")) {
			bpObjKey = (Integer) cont.get("bulletin_post_key");
			bbObjKey = (Integer) cont.get("bulletin_board_key");
		}

		if (bpObjKey == -1 || bbObjKey == -1) {
			throw new InvalidParameterServerException("Invalid Bulletin Post Key:" + fs.getValue("bulletin_post_key")
					+ " Invalid Bulletin Board Key:" + fs.getValue("bulletin_board_key"));
		}

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, bpObjKey, true,
				isDigestMode);
		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());

		// Passing the post key lets BulletinPath judge rights for this specific post rather than
		// the board only.
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, bpObjKey);

		if (!bulletinPath.canBrowse() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " has no right to view this forum.");
		}

		int pageNum = 1;
		int recordNumPerPage = app.getRecordsPerPage();
		int totalPages;

		// A missing page parameter yields -1, which the next check turns into page 1.
		pageNum = fs.getInt("page", -1);

		if (pageNum < 1)
			pageNum = 1;

		int forumKey;
		List<BulletinPostBase> postBaseList = null;
		int objKeyInBulletinBoard = bulletinThread.getMainPost().getBulletinPostBase().getParentObjKey();
		// directExpand scopes the neighbour list to the post's own parent object, with -1 mapped
		// to 0. Without it, the forum position cached by the last board view is used.
		if (fs.containsKey("directExpand")) {
			forumKey = objKeyInBulletinBoard;
			if (forumKey == -1) {
				forumKey = 0;
			}
		} else {
			forumKey = getCachedBulletinPath(cont, bulletinBoard, false);
		}

		// Caches the post's parent object as the current position, so returning to the board shows
		// the same sub-view.
		cacheBulletinPath(cont, objKeyInBulletinBoard,
				projectIF.getProject(company, bulletinBoard.getProjObjKey()), forumKey, user);

		// When forumKey is the board's project key the whole board is used. Otherwise posts under
		// forumKey are used, falling back to the whole board when that yields nothing.
		if (forumKey == bulletinBoard.getProjObjKey()) {
			postBaseList = _bulletinIF.loadAllBulletinPosts(company.getCompanyKey(), user.getUserKey(),
					bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey(), isDigestMode);
		} else {
			postBaseList = _bulletinIF.findAllTiersPostListByParentObjKey(company, user, forumKey,
					projectIF.getProject(company, bulletinBoard.getProjObjKey()), isDigestMode);
			if (postBaseList.isEmpty()) {
				postBaseList = _bulletinIF.loadAllBulletinPosts(company.getCompanyKey(), user.getUserKey(),
						bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey(), isDigestMode);
			}
		}

		int postBaseListSize = postBaseList.size();

		// A digest post being edited keeps its draft as a non-deleted reply. For managers that
		// reply's summary and description replace the displayed main post, with the last such
		// reply winning, and the replies are then cleared so the draft is not listed.
		if (bulletinThread != null) {
			BulletinPostBase bulletinPostBase = bulletinThread.getMainPost().getBulletinPostBase();
			if (bulletinPostBase.isBeingEdited() && isDigestMode) {
				List<BulletinPost> bulletinPostBaseList = bulletinThread.getReplies();
				if (bulletinPostBaseList != null && bulletinPostBaseList.size() > 0 && bulletinPath.canManage()) {
					for (BulletinPost draftBulletinPost : bulletinPostBaseList) {
						if (!draftBulletinPost.getBulletinPostBase().isDeleted()) {
							String summary = draftBulletinPost.getBulletinPostBase().getSummary();
							String description = draftBulletinPost.getBulletinPostBase().getDescription();
							BulletinPost tmpBulletinPost = bulletinThread.getMainPost();
							BulletinPostBase tmpBulletinPostBase = tmpBulletinPost.getBulletinPostBase();
							tmpBulletinPostBase.setDescription(description);
							tmpBulletinPostBase.setSummary(summary);
						}
					}
				}
				bulletinPostBaseList.clear();
			}
		}
		if (postBaseList == null || postBaseListSize == 0) {
			throw new InvalidParameterServerException(
					"invalid condition (view post thread not in postBaseList !  objKey in bulletinBoard :" + forumKey);
		}

		BulletinPostBase previousPostBase = null;
		BulletinPostBase nextPostBase = null;

		// Finds the main post in the list and takes the nearest non-archived, non-deleted post on
		// each side. Example: [A archived, B, C, D deleted, E] viewing C gives previous B and next
		// E.
		for (int i = 0; i < postBaseListSize; i++) {
			BulletinPostBase postBase = postBaseList.get(i);
			if (postBase.getBpObjKey() == bulletinThread.getMainPost().getBulletinPostObjKey()) {
				BulletinPostBase tempPostBase = null;
				for (int j = i - 1; j >= 0; j--) {
					tempPostBase = postBaseList.get(j);
					if (!tempPostBase.isArchived() && !tempPostBase.isDeleted()) {
						previousPostBase = tempPostBase;
						break;
					}
				}
				for (int j = i + 1; j < postBaseListSize; j++) {
					tempPostBase = postBaseList.get(j);
					if (!tempPostBase.isArchived() && !tempPostBase.isDeleted()) {
						nextPostBase = tempPostBase;
						break;
					}
				}
				break;
			}
		}

		// With no earlier or later post, flags tell the template to hide that link.
		if (previousPostBase == null) {
			cont.put("isFirst", true);
		} else {
			cont.put("previousKey", previousPostBase.getBpObjKey());
		}

		if (nextPostBase == null) {
			cont.put("isLast", true);
		} else {
			cont.put("nextKey", nextPostBase.getBpObjKey());
		}

		List<BulletinPost> allPosts = new LinkedList<BulletinPost>();
		allPosts.add(bulletinThread.getMainPost());

		// Digest pages show only the main post; ordinary pages append all replies.
		if (!isDigestMode) {
			allPosts.addAll(bulletinThread.getReplies());
		}

		int anchorKey = 0;
		// Scans from the end for the user's latest post and computes its page as the ceiling of
		// its 1-based position over the page size. Example: size 10, position 23 gives 23/10=2
		// with remainder 3, so page 3; position 20 gives page 2.
		if (isShowMyLastPost) {
			for (int i = allPosts.size(); i > 0; i--) {
				BulletinPost bpb = allPosts.get(i - 1);
				if (bpb.getBulletinPostBase().getCreatedBy() == user.getUserKey()) {
					anchorKey = bpb.getBulletinPostObjKey();
					pageNum = 1;
					if (i > recordNumPerPage) {
						int mod = i % recordNumPerPage;
						pageNum = i / recordNumPerPage;
						if (mod > 0) {
							pageNum += 1;
						}
					}
					break;
				}
			}
		}

		List resultList = CtuWMUtil.makePage(allPosts, pageNum, recordNumPerPage);
		totalPages = CtuWMUtil.calculateTotalPages(allPosts, recordNumPerPage);

		cont.put("anchorKey", anchorKey);
		cont.put("resultList", resultList);
		cont.put("pageNum", pageNum);
		cont.put("totalPages", totalPages);
		cont.put("recordNumPerPage", recordNumPerPage);

		// The page shown is remembered in the session for later requests.
		session.setAttribute(cont, domainID, "bulletin_post_pageNum", pageNum);
		cont.put("bulletinThread", bulletinThread);
		cont.put("bulletinBoard", bulletinBoard);
		cont.put("bulletinPath", bulletinPath);
		// Stored comma-separated on the post; split so the template can list each state and
		// category.
		cont.put("arrayPostBaseState",
				bulletinThread.getMainPost().getBulletinPostBase().getPostState().split(","));
		cont.put("arrayPostBaseCategory",
				bulletinThread.getMainPost().getBulletinPostBase().getPostCategory().split(","));
		cont.put("isDigestMode", isDigestMode);
		String displayPage = "f_view_bulletin_post";
		if (isDigestMode) {
			displayPage = "f_view_bulletin_digest_post";
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), displayPage);
	}

	/**
	 * Prepares the reply form for a thread, optionally quoting one post. In digest mode it instead
	 * builds a digest draft from the posts listed in postmove, merging their text and gathering
	 * their attachments.
	 */
	private void createPostReply(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		boolean isDigestMode = isDigestModeCommand(cont);

		boolean removeQuote = fs.getValue("removeQuote").equals("true");
		int parentPostKey = fs.getInt("parent_post_key", -1);
		int replyBulletinKey = fs.getInt("bulletin_post_key", -1);

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, parentPostKey,
				false, false);

		int bbObjKey = bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey();
		// Post-level rights are used when replying to a specific post; otherwise board-level
		// rights are used, with key 0.
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey,
				replyBulletinKey == -1 ? 0 : replyBulletinKey);

		if (!bulletinPath.canPost() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to create reply in this forum.");
		}

		if (parentPostKey != -1 && bulletinThread != null) {
			if (replyBulletinKey != -1) {
				// Exposed so the form can quote the post being answered.
				cont.put("replyBulletinPost", bulletinThread.getPost(replyBulletinKey));
			}

			BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
			getCachedBulletinPath(cont, bulletinBoard, true);

			if (isDigestMode) {
				String postmove = fs.getValue("postmove");
				List<String> postKeys = CtuUtil.makeTokens(postmove, ",");

				// With nothing selected it renders the ordinary thread view with an error. The
				// process command is switched first so isDigestModeCommand reports false inside
				// viewBulletinPost.
				if (postKeys.size() == 0) {
					cont.put("bulletin_post_key", bulletinThread.getMainPost().getBulletinPostObjKey());
					cont.put("bulletin_board_key", bbObjKey);
					TMWMUtil.setProcessCommand(cont, "f_view_bulletin_post");
					viewBulletinPost(cont);
					cont.put("isDigestMode", false);
					ValidationException ve = new ValidationException("msg.validation.at_least_one_post");
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_view_bulletin_post");
					return;
				}
				List<BulletinPostBase> posts = new ArrayList<BulletinPostBase>();

				BulletinPost mainPost = bulletinThread.getMainPost();
				// Same draft substitution as in viewBulletinPost, so the digest is built from the
				// latest draft text.
				if (mainPost.getBulletinPostBase().isBeingEdited()) {
					List<BulletinPost> lisBulletinPost = bulletinThread.getReplies();
					if (lisBulletinPost != null && lisBulletinPost.size() > 0) {
						for (BulletinPost bulletinPost : lisBulletinPost) {
							if (!bulletinPost.getBulletinPostBase().isDeleted()) {
								BulletinPostBase bpb = bulletinPost.getBulletinPostBase();
								BulletinPostBase bulletinPostBase = mainPost.getBulletinPostBase();
								bulletinPostBase.setDescription(bpb.getDescription());
								bulletinPostBase.setSummary(bpb.getSummary());
							}
						}
						lisBulletinPost.clear();
					}

				}

				List<BulletinAttachment> attachmentList = new ArrayList<BulletinAttachment>();
				// Selection keys are compared as strings; the main post comes first, then replies
				// in thread order, and each chosen post's attachments are collected.
				if (postKeys.contains(Integer.toString(mainPost.getBulletinPostObjKey()))) {
					posts.add(mainPost.getBulletinPostBase());
					attachmentList.addAll(mainPost.getAttachments());
				}

				List<BulletinPost> replies = bulletinThread.getReplies();

				for (BulletinPost reply : replies) {
					String repKey = Integer.toString(reply.getBulletinPostObjKey());
					if (postKeys.contains(repKey)) {
						posts.add(reply.getBulletinPostBase());
						attachmentList.addAll(reply.getAttachments());
					}
				}
				StringBuilder removedQuote = new StringBuilder();
				HttpLanguage language = TMWMUtil.getLanguage(cont);
				TimeZone timeZone = company.getTimeZone();

				// The service writes the combined text into removedQuote, formatted with the
				// user's locale and the company time zone; it becomes the form's description.
				_bulletinIF.postProcessorForDigest(posts, removedQuote, language.getLocale(), timeZone,
						removeQuote);
				fs.putString("description", removedQuote.toString());
				cont.put("attachmentList", attachmentList);
			}

			cont.put("bulletinBoard", bulletinBoard);
			cont.put("mainPost", bulletinThread.getMainPost());
			cont.put("isDigestMode", isDigestMode);

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_post_reply");
			return;
		} else {
			throw new InvalidParameterServerException(
					"invalid parentPostKey Key ! parentKey:" + fs.getValue("parent_post_key"));
		}
	}

	/**
	 * Stores a reply under the thread named by fs_parent_post_key, optionally with one upload and
	 * an email notice. The continue link lands on the page where the new reply should appear.
	 */
	private void doCreatePostReply(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		int bbObjKey = fs.getInt("outRunner_boardKey", -1);
		if (bbObjKey == -1) {
			throw new InvalidParameterServerException(
					"invalid bulletinBoardKey:" + fs.getValue("outRunner_boardKey"));
		}
		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		BulletinThread bulletinThread = null;

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canPost() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to create reply in this forum.");
		}

		int parentPostKey = fs.getInt("fs_parent_post_key", -1);

		// The thread is loaded before the key check; a key of -1 is still rejected together with a
		// missing thread.
		bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, parentPostKey, false, false);
		if (parentPostKey == -1 || bulletinThread == null) {
			throw new InvalidParameterServerException("invalid parentPostKey Key!");
		}
		UploadedFile uFile = null;
		int bpObjKey;

		try {
			if (fs.hasUploadedFile()) {
				uFile = fileIF.getUploadedFile(fs, companyIF.getBulletinFileDir(company, bulletinBoard),
						"" + _bulletinIF.genBulletinKey());
			}
			// The reply is attached to the main post's parent object, not to any object key sent
			// with the form.
			bpObjKey = _bulletinIF.createPostReply(company, user, bulletinBoard.getBbObjKey(),
					bulletinThread.getMainPost().getBulletinPostBase().getParentObjKey(), fs, uFile);
		} catch (ValidationException ex) {
			getCachedBulletinPath(cont, bulletinBoard, true);

			cont.put("bulletinBoard", bulletinBoard);
			cont.put("mainPost", bulletinThread.getMainPost());

			TMWMUtil.setValidationMessages(cont, ex.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_post_reply");
			return;
		}

		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				BulletinPost bulletinPost = bulletinIF.getBulletinPost(company.getCompanyKey(), user.getUserKey(),
						bpObjKey);
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");

				notifierIF.emailBulletin(company, user, 1, bulletinBoard,
						bulletinPost, emailTo, extraEmailTo, hiddenExtraEmailTo);
			} catch (Exception e) {
				_cat.warn("fail to send email notification for task update");
			}
		}

		// Counts the posts in the thread object loaded before the reply was stored. Example: 10
		// per page and 20 posts gives 2, so the link asks for page 3, where a 21st post falls.
		// Fewer than 10 posts means no page parameter.
		int recordNumPerPage = app.getRecordsPerPage();
		List<BulletinPost> allPosts = new LinkedList<BulletinPost>();
		allPosts.add(bulletinThread.getMainPost());
		allPosts.addAll(bulletinThread.getReplies());
		int page = allPosts.size() / recordNumPerPage;
		String parameter = "?bulletin_post_key="
				+ bulletinThread.getMainPost().getBulletinPostBase().getBpObjKey() + "&bulletin_board_key="
				+ bulletinBoard.getBbObjKey();
		if (page > 0) {
			parameter += "&page=" + (page + 1);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.create_bulletin_reply");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_view_bulletin_post" + parameter, "", "");

		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Owner area for a board: lists posts, resolves knowledge type IDs to names, and splits
	 * company users into board members and others.
	 */
	private void showBoardOwnerArea(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		int bbObjKey = fs.getInt("bulletin_board_key", -1);
		if (bbObjKey == -1) {
			throw new InvalidParameterServerException("invalid bulletinBoardKey:" + fs.getValue("bulletin_board_key"));
		}

		BulletinPath bulletinPath = null;

		bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canBrowse() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " has no right to browse this forum.");
		}

		List bulletinPosts = _bulletinIF.loadAllBulletinPosts(company.getCompanyKey(), user.getUserKey(), bbObjKey,
				false);

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		getCachedBulletinPath(cont, bulletinBoard, true);
		Project boardProject = null;

		if (bulletinBoard.getProjObjKey() > 0) {
			boardProject = projectIF.getProject(company, bulletinBoard.getProjObjKey());
		}

		String knowledge = "";
		// knowledgeType is a comma-separated list of numeric IDs; empty entries are skipped and
		// names are joined with commas. Example: "3,,8" gives the names of 3 and 8 with the
		// trailing comma removed below.
		String[] knowledges = bulletinBoard.getKnowledgeType().split(",");
		if (knowledges != null) {
			for (int i = 0; i < knowledges.length; i++) {
				if (knowledges[i].length() > 0) {
					knowledge += this._knowledgeIF
							.getKnowledge(user, company, Integer.parseInt(knowledges[i])).getName()
							+ ",";
				}
			}
		}
		if (knowledge.length() > 0) {
			knowledge = knowledge.substring(0, knowledge.length() - 1);
		}
		// User and group ID lists are trimmed and merged, and any company user whose user ID
		// appears is moved from allUsers into memberList.
		List allUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		List accessIdList = new LinkedList();
		List accessUserIdList = CtuUtil
				.makeTokens(bulletinBoard.getAccessList() != null ? bulletinBoard.getAccessList() : "", ",");
		List accessGroupIdList = CtuUtil.makeTokens(
				bulletinBoard.getUserGroupAccessList() != null ? bulletinBoard.getUserGroupAccessList() : "", ",");
		accessIdList.addAll(removeOverSpaceOfStrList(accessUserIdList));
		accessIdList.addAll(removeOverSpaceOfStrList(accessGroupIdList));

		List memberList = new LinkedList();
		Iterator it = allUsers.iterator();
		while (it.hasNext()) {
			UserBrief userBrief = (UserBrief) it.next();
			if (accessIdList.contains(userBrief.getUserID())) {
				it.remove();
				memberList.add(userBrief);
			}
		}
		fs.put("security_level", bulletinBoard.getBulletinType());
		cont.put("knowledge", knowledge);
		cont.put("boardProject", boardProject);
		cont.put("bulletinBoard", bulletinBoard);
		cont.put("bulletinPosts", bulletinPosts);
		cont.put("bulletinPath", bulletinPath);
		cont.put("memberList", memberList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_owner_area");
	}

	/**
	 * Returns a new list of the trimmed strings, leaving the input list unchanged.
	 */
	private List removeOverSpaceOfStrList(List strList) {
		List resultList = new LinkedList();
		Iterator it = strList.iterator();
		String tmpStr = null;
		while (it.hasNext()) {
			tmpStr = (String) it.next();
			resultList.add(tmpStr.trim());
		}
		return resultList;
	}

	/**
	 * Shows the member-editing form to board managers, with current members separated from other
	 * company users and the project team for picking.
	 */
	private void addAuthorizedMember(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		BulletinBoard bulletinBoard = null;
		BulletinPath bulletinPath = null;
		ProjectPath.getCachedProjectPath(cont, session, false);

		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		try {
			bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		} catch (RuntimeException re) {
			throw new InvalidParameterServerException("invalid bulletinBoardKey:" + fs.getValue("bulletin_board_key"));
		}

		bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (bulletinPath == null || (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin())) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " can't add Authorized members");
		}

		// Used for its team and base below, so this form expects a board attached to a project.
		Project bulletinProject = projectIF.getProject(company, bulletinBoard.getProjObjKey());

		List allUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		List accessIdList = new LinkedList();
		List accessUserIdList = CtuUtil
				.makeTokens(bulletinBoard.getAccessList() != null ? bulletinBoard.getAccessList() : "", ",");
		List accessGroupIdList = CtuUtil.makeTokens(
				bulletinBoard.getUserGroupAccessList() != null ? bulletinBoard.getUserGroupAccessList() : "", ",");

		accessIdList.addAll(removeOverSpaceOfStrList(accessUserIdList));
		accessIdList.addAll(removeOverSpaceOfStrList(accessGroupIdList));

		List memberList = new LinkedList();
		Iterator it = allUsers.iterator();

		while (it.hasNext()) {
			UserBrief userBrief = (UserBrief) it.next();
			if (accessIdList.contains(userBrief.getUserID())) {
				it.remove();
				memberList.add(userBrief);
			}
		}

		cont.put("memberList", memberList);
		cont.put("bulletinBoard", bulletinBoard);
		cont.put("ProjTeam", bulletinProject.getProjTeam());
		cont.put("allUsers", allUsers);
		cont.put("bulletinProject", bulletinProject.getProjBase());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_add_member");
	}

	/**
	 * Saves the submitted access list for a board through updateBulletinBoard, keeping current
	 * owners and members. On validation errors it redisplays the form built from the submitted
	 * list.
	 */
	private void doAddAuthorizedMember(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath.getCachedProjectPath(cont, session, false);
		BulletinPath bulletinPath = null;

		int bbObjKey = fs.getInt("bulletin_board_key", -1);
		if (bbObjKey == -1) {
			throw new InvalidParameterServerException("invalid bulletinBoardKey:" + fs.getValue("bulletin_board_key"));
		}

		bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (bulletinPath == null || (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin())) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " can't add Authorized members");
		}

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		try {
			// The project flag passed to the service is true exactly when the board has a positive
			// project key.
			_bulletinIF.updateBulletinBoard(company, user, bulletinBoard, bulletinBoard.getOwners(),
					bulletinBoard.getMembers(), fs, bulletinBoard.getProjObjKey() > 0 ? true : false, true);
		} catch (ValidationException ex) {
			TMWMUtil.setValidationMessages(cont, ex.getMessages());
			List allUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
			// The redisplay uses the submitted accessList untrimmed and without group IDs, so it
			// reflects what the user entered.
			List accessIdList = CtuUtil.makeTokens(fs.getValue("accessList"), ",");

			List memberList = new LinkedList();
			Iterator it = allUsers.iterator();
			while (it.hasNext()) {
				UserBrief userBrief = (UserBrief) it.next();
				if (accessIdList.contains(userBrief.getUserID())) {
					it.remove();
					memberList.add(userBrief);
				}
			}
			cont.put("memberList", memberList);
			cont.put("bulletinBoard", bulletinBoard);
			cont.put("allUsers", allUsers);
			Project bulletinProject = projectIF.getProject(company, bulletinBoard.getProjObjKey());
			cont.put("ProjTeam", bulletinProject.getProjTeam());

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_add_member");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.create_access_list");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_owner_area", "bulletin_board_key", "" + bbObjKey);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Streams a stored attachment back, using the simple main page. The attachment key pair is
	 * checked first, and the file path is built from the company, board and attachment key.
	 */
	private void downloadFile(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		TMWMUtil.setMainPage(cont, "main-simple");

		BulletinAttachment bulletinAttachment = computeBulletinAttachment(company, fs);

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				fs.getInt("bulletin_board_key", -1));

		String filePath = companyIF.makeBulletinFilePath(company, bulletinBoard,
				bulletinAttachment.getAttachObjKey());

		SimpleFiles.sendFile(cont, new File(filePath), bulletinAttachment.getOriginalFileName(),
				bulletinAttachment.getFileType());
		throw new InvalidParameterServerException("cannot download file");
	}

	/**
	 * Deletes one post from a thread, refusing to delete a main post that still has replies.
	 * Attachments are removed after the post.
	 */
	private void deleteBulletinPost(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		ValidationException ve = new ValidationException();

		int bpObjKey = fs.getInt("bulletin_post_key", -1);
		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		if (bpObjKey == -1 || bbObjKey == -1) {
			throw new InvalidParameterServerException("Invalid Bulletin Post Key:" + fs.getValue("bulletin_post_key")
					+ " Invalid Bulletin Board Key:" + fs.getValue("bulletin_board_key"));
		}

		// parent_post_key names the thread, while bulletin_post_key names the post inside it to
		// delete.
		int parentPostKey = fs.getInt("parent_post_key", -1);
		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, parentPostKey,
				false, false);

		if (parentPostKey == -1 || bulletinThread == null) {
			throw new InvalidParameterServerException(
					"invalid parentPostKey Key ! parentKey:" + fs.getValue("parent_post_key"));
		}

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey,
				bpObjKey);

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());

		BulletinPost delPost = bulletinThread.getPost(bpObjKey);

		if (!bulletinPath.canDelete() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new InvalidParameterServerException("The user : " + user.getUserID()
					+ " have no right to delete this post , post key :" + delPost.getBulletinPostObjKey());
		}

		if (delPost.getBulletinPostBase().isDeleted()) {
			throw new AccessViolationServerException(
					"The delPost : " + delPost.getBulletinPostObjKey() + " already deleted !!");
		}

		// A main post with replies cannot be removed; the request is forwarded to the thread view
		// and the message is attached.
		if ((bulletinThread.getMainPost().getBulletinPostObjKey() == delPost.getBulletinPostObjKey())
				&& (bulletinThread.getMainPost().getBulletinPostBase().getReplyCount() > 0)) {
			ve.addMessage("wm.msg.forum.can_only_delete_non_reply_subject");
		}

		if (ve.hasMessage()) {
			rm.forwardRequest(cont, "f_view_bulletin_post");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		try {
			int deleteKey = -1;
			// The board key is passed only when the thread's own main post is being deleted; for a
			// reply it is -1.
			if (bulletinThread.getBulletinPostObjKey() == bpObjKey) {
				deleteKey = bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey();
			}
			_bulletinIF.deleteBulletinPost(company, bpObjKey, bulletinThread.getBulletinPostObjKey(), deleteKey);

			if (delPost.hasDoc()) {
				for (Object o : delPost.getAttachments()) {
					BulletinAttachment ba = (BulletinAttachment) o;
					_bulletinIF.deleteBulletinAttachment(ba.getAttachObjKey(), company.getCompanyKey(),
							bulletinBoard.getBbObjKey());
				}
			}

		} catch (Exception e) {
			_cat.warn("~accident~ what exception can hpeeen ? " + e.fillInStackTrace());
			throw new ServerException(e);
		}

		String parameters = "?bulletin_post_key=" + parentPostKey + "&bulletin_board_key=" + bbObjKey;

		TMWMUtil.setDoneMessage(cont, "msg.done.delete_bulletin_post");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_view_bulletin_post" + parameters, null, null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Shows the new independent-board form to users allowed to create forums, with security level
	 * defaulted to "N".
	 */
	private void createBulletinBoard(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);

		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);

		ProjectPath.getCachedProjectPath(cont, session, false);
		if (!user.canCreateForum()) {
			throw new AccessViolationServerException("User " + user.getUserID() + " can not create bulletin board!");
		}
		fs.put("security_level", "N");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_bulletin_board");
	}

	/**
	 * Creates an independent board after checking that title and owners are present and that no
	 * person is both owner and member. Cancel "Y" goes back to the forum homepage.
	 */
	private void doCreateBulletinBoard(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		String cancel = fs.getValue("cancel");
		int bulletinBoardKey = 0;

		if (!user.canCreateForum()) {
			throw new AccessViolationServerException("User " + user.getUserID() + " can not create bulletin board!");
		}

		if (cancel.equals("Y")) {
			showForumHomepage(cont);
			return;
		} else if (cancel.equals("N")) {
			String bulletinName = fs.getValue("title");
			// Splitting an empty value gives one empty element, which is why the overlap check is
			// skipped for [""].
			String[] bulletinOwners = fs.getValue("bulletin_owner").split(",");
			String[] bulletinMembers = fs.getValue("bulletin_member").split(",");
			String knowledges = fs.getValue("knowledges");
			String securityLevel = fs.getValue("security_level");
			try {
				BasicValidation.validateEmpty(fs, "title", rb.getString("wm.label.bulletin_name"), false, ve);
				BasicValidation.validateEmpty(fs, "bulletin_owner_show",
						rb.getString("wm.label.forum_board_owner"), false, ve);
				if (bulletinOwners.length != 1 || !bulletinOwners[0].equals("")) {
					// a person may not be both owner and member; report the first overlap only
					ownerLoop: for (String owner : bulletinOwners) {
						for (String member : bulletinMembers) {
							if (owner.equals(member)) {
								ve.addMessage("bulletin_owner_show", rb.getString("wm.label.forum_board_owner"),
										false, "msg.validation.people_select_duplicated");
								ve.addMessage("bulletin_member_show",
										rb.getString("wm.label.forum_board_member"), false,
										"msg.validation.people_select_duplicated");
								fs.markLabel("bulletin_owner_show");
								fs.markLabel("bulletin_member_show");
								break ownerLoop;
							}
						}
					}

				}

				// Thrown here so local checks and service validation share one redisplay path.
				if (ve.hasMessage()) {
					throw ve;
				}

				bulletinBoardKey = _bulletinIF.createIndependentBulletinBoard(company, bulletinName,
						bulletinOwners, bulletinMembers, securityLevel, knowledges, false);
			} catch (ValidationException ex) {
				fs.put("title", bulletinName);
				fs.put("bulletin_owner", bulletinOwners);
				fs.put("bulletin_member", bulletinMembers);
				fs.put("knowledges", knowledges);
				fs.put("bulletin_owner_show", fs.getValue("bulletin_owner_show"));
				fs.put("bulletin_member_show", fs.getValue("bulletin_member_show"));
				fs.put("knowledges_show", fs.getValue("knowledges_show"));
				cont.put("security_level", securityLevel);
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ex.getMessages());
				TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_create_bulletin_board");
				return;
			}
		}

		String parameterStr = "?bulletin_board_key=" + bulletinBoardKey;
		TMWMUtil.setDoneMessage(cont, "msg.done.create_bulletin_board");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_project_bulletin_board" + parameterStr, "", "");

		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Builds the organisation tree picker for choosing forum owners ("A") or members ("M"), with
	 * user briefs keyed by user key as strings.
	 */
	private void selectOBSMember(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		ValidationException ve = new ValidationException();

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		String ownerOrMember = fs.getValue("ownerOrMember");
		// Resources already picked come from the session; when absent an empty map is used for
		// this request only.
		Map alreadyAddResource = (Map) session.getAttribute(cont, domainID, "alreadyAddResource");

		if (!ownerOrMember.equals("A") && !ownerOrMember.equals("M")) {
			throw new InvalidParameterServerException(
					"Parameter : ownerOrMember has invalid value " + ownerOrMember);
		}

		if (alreadyAddResource == null) {
			alreadyAddResource = new HashMap();
		}
		String prefix = "addProjectTeamTree";
		cont.put("prefix", prefix);

		// type is fixed at 1, so the internal organisation tree branch below is the one taken.
		Integer type = 1;
		Map userKeyToBriefMap = new HashMap();
		List allUser = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());

		if (allUser != null) {
			for (int i = 0; i < allUser.size(); i++) {
				UserBrief ub = (UserBrief) allUser.get(i);
				int ubKey = ub.getUserKey();
				userKeyToBriefMap.put(Integer.toString(ubKey), ub);
			}
		}

		if (type.intValue() == 1) {
			makeAddResourceInternalObsTree(cont, userKeyToBriefMap, prefix);
			// Read from the context as a string and compared case-insensitively with "Y"; when
			// absent, valueOf gives "null", so the result is false.
			boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
			OBSRoot inOrgTree = getSelectOBSTree(cont, 0, isLdap, prefix, ve);

			Organization in_OutOrg = _resourceIF.getOrganizationRoot(company.getCompanyKey(), 0, isLdap);

			List inShowOrgList = new ArrayList();
			List inShowPersonList = new ArrayList();
			_resourceIF.genShowAddTeamPersonList(inShowOrgList, inShowPersonList, inOrgTree, in_OutOrg, true);

			// "0" is appended after the lists are generated, adding the root organisation key to
			// the shown organisations.
			inShowOrgList.add("0");

			if (inShowPersonList.size() < 1) {
				cont.put("noPersonValue", true);
			} else {
				cont.put("noPersonValue", false);
			}
			cont.put("in_showOrgList", inShowOrgList);
			cont.put("in_showPersonList", inShowPersonList);
		}
		cont.put("alreadyAddResource", alreadyAddResource);
		cont.put("userKeyToBriefMap", userKeyToBriefMap);
		cont.put("type", type);
		cont.put("ownerOrMember", ownerOrMember);
		cont.put("Printable", true);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null, "rm_select_obs_member");
	}

	/**
	 * Fills the board-editing form from the stored board, turning owner and member display strings
	 * back into comma-separated user keys and knowledge IDs into names.
	 */
	private void editForumInfo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		int bbObjKey = fs.getInt("bbObjKey", 0);
		String cancel = fs.getValue("cancel");

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "f_project_bulletin_board");
			return;
		}

		if (bbObjKey == 0) {
			throw new AccessViolationServerException("Invalid bbObjKey " + bbObjKey);
		}

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " has no right to edit this forum.");
		}

		BulletinBoard bb = bulletinPath.getBulletinBoard();

		StringBuilder ownersKey = new StringBuilder();
		StringBuilder membersKey = new StringBuilder();
		StringBuilder knowledgesShow = new StringBuilder();

		Map<String, UserBrief> userIdM2UserBrief = userIF.getUserIdM2UserBriefByCompany(company.getCompanyKey(),
				true);

		// Matches "(ID)" optionally followed by "*" and then whitespace, a comma or the end; group
		// 1 is the ID. Example: "Ann (ann01)*, Bob (bob2)" gives ann01 and bob2.
		Pattern pattern = Pattern.compile("\\(([\\S&&[^\\(\\)]]+)\\)\\*?(\\s|,|$)");
		Matcher ownerMatcher = pattern.matcher(bb.getOwners());
		while (ownerMatcher.find()) {
			String userID = ownerMatcher.group(1);
			UserBrief u = null;
			// IDs are looked up lowercased, and IDs with no known user are skipped.
			if (userID != null && (u = userIdM2UserBrief.get(userID.toLowerCase())) != null) {
				ownersKey.append(u.getUserKey());
				ownersKey.append(",");
			}
		}
		int ownersKeySize = ownersKey.length();
		if (ownersKeySize >= 1) {
			// 刪除最後的逗點
			ownersKey.deleteCharAt(ownersKeySize - 1);
		}

		Matcher memberMatcher = pattern.matcher(bb.getMembers());
		while (memberMatcher.find()) {
			String userID = memberMatcher.group(1);
			UserBrief u = null;
			if (userID != null && (u = userIdM2UserBrief.get(userID.toLowerCase())) != null) {
				membersKey.append(u.getUserKey());
				membersKey.append(",");
			}
		}
		int membersKeySize = membersKey.length();
		if (membersKeySize >= 1) {
			// 刪除最後的逗點
			membersKey.deleteCharAt(membersKeySize - 1);
		}

		// Each numeric ID is resolved to a name; a failing lookup or a non-numeric entry is
		// skipped silently.
		String[] knowledgwsKey = bb.getKnowledgeType().split(",");
		for (String key : knowledgwsKey) {
			try {
				if (key.length() > 0) {
					Knowledge k = _knowledgeIF.getKnowledge(user, company, Integer.parseInt(key));
					knowledgesShow.append(k.getName());
					knowledgesShow.append(",");
				}
			} catch (Exception e) {

			}
		}

		// 刪除最後的逗點
		if (knowledgesShow.length() > 0) {
			knowledgesShow.deleteCharAt(knowledgesShow.length() - 1);
		}

		fs.put("title", bb.getTitle());
		fs.put("bulletin_owner_show", bb.getOwners());
		fs.put("bulletin_owner", ownersKey.toString());
		fs.put("bulletin_member_show", bb.getMembers());
		fs.put("bulletin_member", membersKey.toString());
		fs.put("knowledges", bb.getKnowledgeType());
		fs.put("knowledges_show", knowledgesShow.toString());
		fs.put("security_level", bb.getBulletinType());

		cont.put("bulletin_board_key", bb.getBbObjKey());
		cont.put("isEdit", true);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "forum_edit_forum");
	}

	/**
	 * Saves title, owners, knowledge types and security level for a board managed by the user.
	 */
	private void doEditForumInfo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		String cancel = fs.getValue("cancel");
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		// The path is built before the cancel check, so a cancel still performs the cached-path
		// lookup.
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "f_owner_area");
			return;
		}

		if (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Update forum info, permission deny.");
		}
		String bulletinName = fs.getValue("title");
		String bulletinOwners = fs.getValue("bulletin_owner");
		String knowledges = fs.getValue("knowledges");
		String securityLevel = fs.getValue("security_level");

		try {
			BasicValidation.validateEmpty(fs, "title", rb.getString("wm.label.bulletin_name"), false, ve);
			BasicValidation.validateEmpty(fs, "bulletin_owner", rb.getString("wm.label.forum_board_owner"),
					false, ve);
			if (ve.hasMessage()) {
				throw ve;
			}

			_bulletinIF.updateIndependentBulletinBoard(company, user, bulletinPath.getBulletinBoard(), fs);
			// Dropping the cached path makes the next request rebuild rights from the updated
			// owners.
			BulletinPath.removeCacheBulletinPath(cont, session);
		} catch (ValidationException ex) {
			fs.put("title", bulletinName);
			fs.put("bulletin_owner", bulletinOwners);
			fs.put("knowledges", knowledges);
			fs.put("bulletin_owner_show", fs.getValue("bulletin_owner_show"));
			fs.put("knowledges_show", fs.getValue("knowledges_show"));
			cont.put("security_level", securityLevel);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ex.getMessages());
			cont.put("bulletin_board_key", bbObjKey);
			cont.put("isEdit", true);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "forum_edit_forum");
			return;
		}

		String parameterStr = "?bulletin_board_key=" + bbObjKey;
		TMWMUtil.setDoneMessage(cont, "msg.done.update_bulletin_board");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_project_bulletin_board" + parameterStr, "", "");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Shows the board's post categories and states for editing, one per line.
	 */
	private void editBulletinBoardSetting(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		String cancel = fs.getValue("cancel");
		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "f_project_bulletin_board");
			return;
		}

		if (bbObjKey == 0) {
			throw new AccessViolationServerException("Invalid bbObjKey " + bbObjKey);
		}

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		BulletinBoard bb = bulletinPath.getBulletinBoard();

		// Allowed for the board owner, board managers, super users and admins.
		if (!(user.getUserKey() == bb.getOwnerKey() || bulletinPath.canManage())
				&& !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException(
					"Access deny, user " + user.getUserID() + " has no right to edit this forum.");
		}

		// Entries are joined with encoded CR LF entities so the textarea shows one per line.
		// Example: ["Bug","Idea"] gives "Bug&#13;&#10;Idea&#13;&#10;".
		StringBuilder areaCategory = new StringBuilder();
		String[] arrayCategory = bb.getPostCategories();
		if (arrayCategory != null) {
			for (int i = 0; i < arrayCategory.length; i++) {
				if (arrayCategory[i] != null && arrayCategory[i].length() > 0) {
					areaCategory.append(arrayCategory[i]);
					areaCategory.append("&#13;&#10;"); // 換行

				}
			}
		}

		StringBuilder areaState = new StringBuilder();

		String[] arrayState = bb.getPostStates();
		if (arrayState != null) {
			for (int i = 0; i < arrayState.length; i++) {
				if (arrayState[i] != null && arrayState[i].length() > 0) {
					areaState.append(arrayState[i]);
					areaState.append("&#13;&#10;"); // 換行
				}
			}
		}

		fs.put("areaCategory", areaCategory.toString());
		fs.put("areaState", areaState.toString());

		cont.put("bulletin_board_key", bb.getBbObjKey());
		cont.put("obj_key", String.valueOf(fs.getInt("parent_obj_key", -1)));
		cont.put("proj_obj_key", String.valueOf(bb.getProjObjKey()));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_edit_bulletin_board_setting");
	}

	/**
	 * Saves the board's category and state settings for the owner, managers, super users or
	 * admins, then drops the cached path.
	 */
	private void doEditBulletinBoardSetting(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		int bbObjKey = fs.getInt("bulletin_board_key", -1);
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		// A non-positive key is refused along with missing rights; the board is read before this
		// check.
		if (bbObjKey <= 0 || (!(user.getUserKey() == bulletinBoard.getOwnerKey() || bulletinPath.canManage())
				&& !user.hasRole("super_user") && !user.isAdmin())) {
			throw new AccessViolationServerException("Update forum setting info, permission deny.");
		}

		try {
			// Nothing adds messages before this point, so only updateBulletinBoardAttr can lead to
			// the catch.
			if (ve.hasMessage()) {
				throw ve;
			}

			_bulletinIF.updateBulletinBoardAttr(company, bulletinPath.getBulletinBoard(), fs);
			BulletinPath.removeCacheBulletinPath(cont, session);

		} catch (ValidationException ex) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ex.getMessages());
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "f_edit_bulletin_board_setting");
			return;
		}

		String parameterStr = "?bulletin_board_key=" + bbObjKey;
		TMWMUtil.setDoneMessage(cont, "msg.done.update_bulletin_board_setting");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_project_bulletin_board" + parameterStr, "", "");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);

	}

	/**
	 * Updates attributes of a thread's main post and returns to the same thread page.
	 */
	private void doEditBulletinPostSetting(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());

		int bbObjKey = fs.getInt("bulletin_board_key", -1);
		int bpObjKey = fs.getInt("bulletin_post_key", -1);
		int pageNum = fs.getInt("page", 1);

		if (pageNum < 1) {
			pageNum = 1;
		}

		if (bpObjKey == -1 || bbObjKey == -1) {
			throw new InvalidParameterServerException("Invalid Bulletin Post Key:" + fs.getValue("bulletin_post_key")
					+ " Invalid Bulletin Board Key:" + fs.getValue("bulletin_board_key"));
		}

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, bpObjKey,
				false, false);

		if (bulletinThread == null) {
			throw new InvalidParameterServerException("invalid bpObjKey Key ! bpObjKey:"
					+ fs.getValue("bulletin_post_key"));
		}
		// Rights are taken from the board the post belongs to, not from the bulletin_board_key
		// sent with the form.
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app,
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey(), 0);

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());
		BulletinPostBase bulletinPostBase = bulletinThread.getMainPost().getBulletinPostBase();

		// board owner, super user, forum manager, or the post's author when allowed to post
		if (user.getUserKey() != bulletinBoard.getOwnerKey() && !user.hasRole("super_user")
				&& !bulletinPath.canManage()
				&& (bulletinPostBase.getCreatedBy() != user.getUserKey() || !bulletinPath.canPost())) {
			throw new AccessViolationServerException("Update forum setting info, permission deny.");
		}

		try {
			// Any failure, validation included, surfaces as a ServerException.
			_bulletinIF.updateBulletinPostAttr(company, bulletinPostBase, fs);
		} catch (Exception e) {
			throw new ServerException(e);
		}
		String parameters = "?bulletin_post_key=" + bpObjKey + "&bulletin_board_key=" + bbObjKey + "&page="
				+ pageNum;

		TMWMUtil.setDoneMessage(cont, "msg.done.update_bulletin_post_setting");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_view_bulletin_post" + parameters, null, null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Renders the filterable OBS selector for owners ("A") or members ("M"); any other value is
	 * refused.
	 */
	private void selectBulletinMembersFromOBSWithFilter(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		String ownerOrMember = fs.getValue("ownerOrMember");
		if (!ownerOrMember.equals("A") && !ownerOrMember.equals("M")) {
			throw new InvalidParameterServerException(
					"Parameter : ownerOrMember has invalid value " + ownerOrMember);
		}
		_resourceIF.putAllOfOBS(cont, true, false);

		cont.put("ownerOrMember", ownerOrMember);
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setDisplay(cont, null, "f_obs_select_with_filter", "f_obs_select_with_filter");
	}

	/**
	 * Prepares the OBS tree picker. On first entry, with neither okey nor ukey present, stored
	 * selections for organisation type 0 are cleared. The request is then forwarded to
	 * rm_obs_tree_select. The clearOBS flag is set only for prefixes other than
	 * addProjectTeamTree.
	 */
	private void makeAddResourceInternalObsTree(WebContext cont, Map userKeyToBriefMap, String prefix)
			throws SkipTemplateException, ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		if (!fs.containsKey("okey") && !fs.containsKey("ukey")) {
			// 第一次進這裡進行OBSTree的初始化
			clearOBSTreeSelect(cont, prefix, 0);
			if (!prefix.equals("addProjectTeamTree")) {
				cont.put("clearOBS", "Y");
			}
		}
		rm.forwardRequest(cont, "rm_obs_tree_select");
		Boolean isShowAll = false;
		cont.put("in_isShowAll", isShowAll);
	}

	/**
	 * Clears the two session entries named prefix + "selectOBSTree_" or "checkedPersons_" +
	 * orgType, for example "addProjectTeamTreeselectOBSTree_0".
	 */
	@Deprecated
	private void clearOBSTreeSelect(WebContext cont, String prefix, int orgType) {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		session.setAttribute(cont, domainID, prefix + "selectOBSTree_" + orgType, null);
		session.setAttribute(cont, domainID, prefix + "checkedPersons_" + orgType, null);
	}

	/**
	 * Returns the tree kept in the session, loading and storing a fresh one when none is held or
	 * when clearOBS is in the context.
	 */
	@Deprecated
	private OBSRoot getSelectOBSTree(WebContext cont, int orgType, boolean isLdap, String prefix,
			ValidationException ve) throws ServerException {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot selectOBSTree = (OBSRoot) session.getAttribute(cont, domainID,
				prefix + "selectOBSTree_" + orgType);
		if (selectOBSTree == null) {
			_cat.info("selectOBSTree is Null");
		}
		if (selectOBSTree == null || cont.containsKey("clearOBS")) {
			selectOBSTree = _resourceIF.getOBSTree(company.getCompanyKey(), orgType, isLdap);
			session.setAttribute(cont, domainID, prefix + "selectOBSTree_" + orgType, selectOBSTree);
		}
		return selectOBSTree;
	}

	/**
	 * Opens the forum when the company has it. Any exception in that attempt falls back to the
	 * knowledge map, and if that feature is missing too, its exception propagates.
	 */
	private void viewKnowledgeManage(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		try {
			checkAuthorityToForum(company);
			rm.forwardRequest(cont, "forum");
		} catch (Exception e) {
			checkAuthorityToKnowledgeMap(company);
			rm.forwardRequest(cont, "km_map");
		}
	}

	/**
	 * Loads the boards visible to the user by role and stores them in the session;
	 * showForumHomepageView reads that list for all views except archived ones.
	 */
	private void showForumHomepage(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());
		Map<Integer, ProjectBase> allProjects = _mainpageIF.getProjObjKeyM2CompanyProj(company, user);
		Map<Integer, ProjectBase> allProjectsByUser = _mainpageIF.getProjObjKeyM2UserProj(company, user);
		List<BulletinBoard> bulletinBoardsList = _bulletinIF.getAllBullietnBoardsByUserRole(company, user, false,
				allProjects, allProjectsByUser);

		session.setAttribute(cont, domain.getDomainID(), "AllBullietnBoardsByUserRole", bulletinBoardsList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "forum", "forum_homepage");
	}

	/**
	 * Renders one homepage view of boards, selected by viewType. View 0 keeps boards without a
	 * project, view 8 keeps project boards, and view 7 is the only one that honours the
	 * show-archived preference. Unless archived boards are shown, it expects the list stored by
	 * showForumHomepage.
	 */
	private void showForumHomepageView(WebContext cont, ValidationException ve)
			throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting(cont.getRequest());

		int viewType = fs.getInt("viewType", -1);
		int pageNum = fs.getInt("pageNum", 1);
		List viewValueList = new ArrayList();
		List bulletinBoardsList;
		Iterator bulletinBoardsIt;
		Set notShowLinkeKeySet = new HashSet();

		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		boolean showArchived = dp.getForumShowArchived();
		if (viewType != 7) {
			showArchived = false;
		}
		BulletinBoard board;

		Map<Integer, ProjectBase> allProjects = _mainpageIF.getProjObjKeyM2CompanyProj(company, user);
		if (!showArchived) {
			bulletinBoardsList = (List) session.getAttribute(cont, domain.getDomainID(),
					"AllBullietnBoardsByUserRole");
		} else {
			Map<Integer, ProjectBase> allProjectsByUser = _mainpageIF.getProjObjKeyM2UserProj(company, user);
			bulletinBoardsList = _bulletinIF.getAllBullietnBoardsByUserRole(company, user, showArchived, allProjects,
					allProjectsByUser);
		}

		bulletinBoardsIt = bulletinBoardsList.iterator();
		while (bulletinBoardsIt.hasNext()) {
			board = (BulletinBoard) bulletinBoardsIt.next();

			if ((viewType == 0 && board.getProjObjKey() > 0)
					|| (viewType == 8 && board.getProjObjKey() <= 0)) {
				continue;
			}

			// For non-admins, independent boards not of type "P" are kept only when browsable.
			// Hidden "C" boards are recorded so other views can show them without a link.
			if (board.getProjObjKey() == 0 && !user.isAdmin() && !user.hasRole("super_user")
					&& !board.getBulletinType().equals("P")) {
				BulletinPath bpath = new BulletinPath(company, user, board, 0);
				if (!bpath.canBrowse()) {
					if (viewType != 0 && board.getBulletinType().equals("C")) {
						notShowLinkeKeySet.add(board.getBbObjKey());
					}
					continue;
				}
			}
			viewValueList.add(board);
		}

		// Views 0 and 8 page by 8; the others use the application page size.
		int recordNumPerPage = app.getRecordsPerPage();
		if (viewType == 0 || viewType == 8) {
			recordNumPerPage = 8;
		}

		viewValueList = _bulletinIF.getBulletinHomePageViewValue(company, user, viewType, recordNumPerPage,
				viewValueList);

		List resultList = CtuWMUtil.makePage(viewValueList, pageNum, recordNumPerPage);

		// For views 7 and 8 it maps each project board's project key, as a string, to whether the
		// project is closed or terminated, and flags whether any is. A project missing from the
		// user's map counts as open.
		if (viewType == 8 || viewType == 7) {
			boolean isThereArchivedProj = false;
			boolean showArchivedButton = false;
			List<BulletinBoard> borderList = _bulletinIF.loadAllBulletinBoards(company.getCompanyKey());
			Map<String, Boolean> forumToIsArchivedProjMap = new HashMap<String, Boolean>();
			for (BulletinBoard loadedBoard : borderList) {
				if (loadedBoard.getProjObjKey() <= 0) {
					continue;
				}
				ProjectBase pb = allProjects.get(loadedBoard.getProjObjKey());
				boolean isProjClosed = false;
				if (pb != null) {
					isProjClosed = pb.isClosedOrTerminated();
				}

				forumToIsArchivedProjMap.put(String.valueOf(loadedBoard.getProjObjKey()), isProjClosed);
				if (!isThereArchivedProj && isProjClosed) {
					isThereArchivedProj = true;
					showArchivedButton = true;
				}

			}
			cont.put("showArchivedButton", showArchivedButton);
			cont.put("forumToIsArchivedProjMap", forumToIsArchivedProjMap);
			cont.put("isThereArchivedProj", isThereArchivedProj);
		}

		// The page count is computed from the full list and passed to the template as a string.
		int totalPages = CtuWMUtil.calculateTotalPages(viewValueList, recordNumPerPage);
		cont.put("pageNum", pageNum);
		cont.put("totalPages", String.valueOf(totalPages));

		cont.put("notShowLinkeKeySet", notShowLinkeKeySet);
		cont.put("resultList", resultList);
		cont.put("ajaxPage", true);
		cont.put("bulletinPosts", resultList);
		cont.put("isShowArchived", showArchived);
		String display = "forum_homepage_view";
		if (viewType == 0 || viewType == 8 || viewType == 1) {
			display = "forum_homepage_sub_view";
		}

		if (ve != null && ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null, display);
	}

	private void showSubForumHomepageView(WebContext cont) throws SkipTemplateException, ServerException {

	}

	/**
	 * True when the trimmed process command is one of the listed digest commands; a null command
	 * counts as empty and gives false.
	 */
	private boolean isDigestModeCommand(WebContext cont) {
		String processCommand = TMWMUtil.getProcessCommand(cont);
		if (processCommand == null) {
			processCommand = "";
		}
		processCommand = processCommand.trim();
		String[] digestCommandArray = { "f_project_bulletin_digest_board", "f_view_bulletin_digest_post",
				"f_create_bulletin_digest_post", "f_do_create_bulletin_digest_post",
				"f_to_be_bulletin_digest_post", "f_do_update_digest_post", "f_do_without_publish",
				"f_do_without_draft", "f_do_archive_digest_message", "digest_set_view" };
		boolean isTargetCommand = false;

		for (String digestCommand : digestCommandArray) {
			if (isTargetCommand) {
				break;
			}
			isTargetCommand |= processCommand.equals(digestCommand);
		}

		return isTargetCommand;
	}

	/**
	 * Handles three thread actions chosen by flags, checked in this order. isDelete "Y"
	 * unsubscribes. isUpdateTop "Y" toggles the main post's top flag and needs manage rights.
	 * Anything else subscribes. All three require browse rights.
	 */
	private void doEditSubscribeBulletinThread(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);

		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		int parentPostKey = fs.getInt("parent_post_key", -1);
		boolean canDelete = fs.getValue("isDelete", "N").equals("Y");
		boolean isUpdateTop = fs.getValue("isUpdateTop", "N").equals("Y");

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, parentPostKey,
				false, false);

		if (parentPostKey == -1 || bulletinThread == null) {
			throw new InvalidParameterServerException(
					"invalid parentPostKey Key ! parentKey:" + fs.getValue("parent_post_key"));
		}

		int bbObjKey = bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey();
		if (bbObjKey == -1) {
			throw new InvalidParameterServerException(
					"invalid bulletinBoardKey:" + fs.getValue("parent_post_key"));
		}

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canBrowse() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to create reply in this forum.");
		}

		int mainBpKey = bulletinThread.getMainPost().getBulletinPostObjKey();
		int page = fs.getInt("page", 1);
		String msg = user.getResourceBundle().getString("msg.forum_subscribe");
		String cmd = "forum";
		if (canDelete) {
			_bulletinIF.deleteSubscribe(company.getCompanyKey(), userKey, mainBpKey);
			msg = user.getResourceBundle().getString("msg.remove_forum_subscribe");
			cmd = "forum?selectedValue=2";
		} else if (isUpdateTop) {
			if (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin()) {
				throw new AccessViolationServerException("Access deny, user " + user.getUserID()
						+ " has no right to change top post in this forum.");
			}
			BulletinPostBase bpb = bulletinThread.getMainPost().getBulletinPostBase();
			_bulletinIF.updateTopBulletinPost(bpb, companyKey);
			// The message is chosen from the post's top flag as read after updateTopBulletinPost.
			if (bpb.isAtTop()) {
				msg = user.getResourceBundle().getString("msg.forum.post.utop");
			} else {
				msg = user.getResourceBundle().getString("msg.forum.post.top");
			}
			// Top changes return to the same thread page; subscription changes return to the
			// forum's subscription view.
			cmd = "f_view_bulletin_post?bulletin_post_key="
					+ bulletinThread.getMainPost().getBulletinPostBase().getBpObjKey() + "&bulletin_board_key="
					+ bulletinBoard.getBbObjKey() + "&page=" + page;
		} else {
			_bulletinIF.createSubscribe(companyKey, userKey, mainBpKey);
			cmd = "forum?selectedValue=2";
		}

		TMWMUtil.setDoneMessage(cont, msg);

		TMWMUtil.setDoneButton(cont, 1, "button.continue", cmd, "",
				"");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Unsubscribes from each comma-separated post key, then redraws the homepage view. A
	 * non-numeric key fails the request, and an empty list shows a validation message instead.
	 */
	private void doUnSubscribeBulletinThread(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);

		FormSetting fs = new FormSetting<>(cont.getRequest());
		String bpKeys = fs.getValue("bulletin_post_keys");
		ValidationException ve = new ValidationException();
		List<String> bpKeysList = CtuUtil.makeTokens(bpKeys, ",");

		if (bpKeysList.size() > 0) {
			for (String bpKey : bpKeysList) {
				try {
					_bulletinIF.deleteSubscribe(company.getCompanyKey(), user.getUserKey(),
							Integer.parseInt(bpKey));
				} catch (Exception e) {
					throw new ServerException(e);
				}
			}
		} else {
			ve.addMessage("msg.validation.at_least_one_post");
		}
		showForumHomepageView(cont, ve);
	}

	/**
	 * Saves edits to a digest post and any upload, then deletes the thread's last non-deleted
	 * reply, which holds the pending draft. A draft key above 1 is required for that delete.
	 */
	private void doUpdateDigestPost(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		boolean isDigestMode = isDigestModeCommand(cont);

		int bbObjKey = fs.getInt("outRunner_boardKey", -1);
		int bpObjKey = fs.getInt("bulletin_post_key", -1);

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, bpObjKey,
				false, isDigestMode);

		if (bulletinThread == null) {
			throw new InvalidParameterServerException("invalid bpObjKey Key ! bpObjKey:"
					+ fs.getValue("bulletin_post_key"));
		}
		BulletinPath bulletinPath = checkDigestPostRight(cont, user, bulletinThread.getMainPost().getBulletinPostBase());

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());
		BulletinPostBase bulletinPostBase = bulletinThread.getMainPost().getBulletinPostBase();
		UploadedFile uFile = null;

		try {
			if (fs.hasUploadedFile()) {
				uFile = fileIF.getUploadedFile(fs, companyIF.getBulletinFileDir(company, bulletinBoard),
						"" + _bulletinIF.genBulletinKey());
			}

			int draftBulletinPostKey = -1;
			_bulletinIF.updateBulletinPost(company, user, bulletinPostBase, fs, uFile);
			List<BulletinPost> lisBulletinPost = bulletinThread.getReplies();
			if (lisBulletinPost != null && lisBulletinPost.size() > 0) {
				for (BulletinPost bulletinPost : lisBulletinPost) {
					if (!bulletinPost.getBulletinPostBase().isDeleted()) {
						draftBulletinPostKey = bulletinPost.getBulletinPostBase().getBpObjKey();
					}
				}
			}

			if (draftBulletinPostKey > 1) {
				_bulletinIF.deleteBulletinPost(company, draftBulletinPostKey, draftBulletinPostKey,
						bulletinPath.getBulletinObjKey());
			}

		} catch (ValidationException ex) {
			// Validation errors show upload_error with a button back to the digest post.
			String cmd = "f_view_bulletin_digest_post";
			TMWMUtil.setValidationMessages(cont, ex.getMessages());
			TMWMUtil.setDisplay(cont, null, cmd, "upload_error");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					cmd + "?bulletin_post_key=" + bpObjKey, "bulletin_board_key", "" + bbObjKey);
			return;
		}

		// Falls back to the post's current digest state; an empty state means the post is
		// published, otherwise a draft was saved.
		String digestState = fs.getValue("digestState", bulletinPostBase.getDigestState());
		String msg = "msg.forum.save_draft_ok";
		if (digestState.equals("")) {
			msg = "msg.done.post_bulletin_digest";
		}
		// Example: post 101 on board 7 gives
		// "f_view_bulletin_digest_post?bulletin_post_key=101&bulletin_board_key=7".
		String menuTag = String.format("%s?bulletin_post_key=%d&bulletin_board_key=%d",
				"f_view_bulletin_digest_post", bpObjKey, bbObjKey);
		TMWMUtil.setDoneMessage(cont, msg);

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
				"", "");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Allows managers, super users, admins, or the post's author when the author may still post;
	 * it returns the path so callers can reuse it.
	 */
	private BulletinPath checkDigestPostRight(WebContext cont, User user, BulletinPostBase postBase)
			throws ServerException {
		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, postBase.getBbObjKey(), 0);
		if (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin()
				&& (postBase.getCreatedBy() != user.getUserKey() || !bulletinPath.canPost())) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to change this post.");
		}
		return bulletinPath;
	}

	/**
	 * Abandons a digest post by deleting it, using the post key as both post and thread key and
	 * the board key from outRunner_boardKey. The link returns to the digest board for the post's
	 * parent object.
	 */
	private void doWithoutPublish(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		int bbObjKey = fs.getInt("outRunner_boardKey", -1);
		int bpObjKey = fs.getInt("bulletin_post_key", -1);

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, bpObjKey,
				false, true);

		if (bulletinThread == null) {
			throw new InvalidParameterServerException("invalid bpObjKey Key ! bpObjKey:"
					+ fs.getValue("bulletin_post_key"));
		}
		_bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());
		BulletinPostBase bulletinPostBase = bulletinThread.getMainPost().getBulletinPostBase();
		checkDigestPostRight(cont, user, bulletinPostBase);

		fs.put("summary", bulletinPostBase.getSummary());
		fs.put("description", bulletinPostBase.getDescription());
		fs.put("digestState", "D");

		_bulletinIF.deleteBulletinPost(company, bpObjKey, bpObjKey, bbObjKey);

		String menuTag = String.format("%s?parent_obj_key=%d&bulletin_board_key=%d",
				"f_project_bulletin_digest_board", bulletinPostBase.getParentObjKey(), bbObjKey);
		TMWMUtil.setDoneMessage(cont, "msg.done.forum.abandon_publish");

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
				"", "");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Abandons a draft. If the digest post is not being edited, the post itself is deleted.
	 * Otherwise each non-deleted reply draft is deleted and the main post's digest state is
	 * cleared to "".
	 */
	private void doWithoutDraft(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		checkAuthorityToForum(company);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		int bbObjKey = fs.getInt("outRunner_boardKey", -1);
		int bpObjKey = fs.getInt("bulletin_post_key", -1);

		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, bpObjKey,
				false, true);

		if (bulletinThread == null) {
			throw new InvalidParameterServerException("invalid bpObjKey Key ! bpObjKey:"
					+ fs.getValue("bulletin_post_key"));
		}

		_bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(),
				bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey());
		BulletinPostBase bulletinPostBase = bulletinThread.getMainPost().getBulletinPostBase();
		checkDigestPostRight(cont, user, bulletinPostBase);

		fs.put("summary", bulletinPostBase.getSummary());
		fs.put("description", bulletinPostBase.getDescription());
		fs.put("digestState", "E");

		if (bulletinPostBase == null || bulletinPostBase.isBeingEdited() == false) {
			_bulletinIF.deleteBulletinPost(company, bpObjKey, bpObjKey, bbObjKey);
		} else {
			List<BulletinPost> bulletinPostBaseList = bulletinThread.getReplies();
			for (BulletinPost draftBulletinPost : bulletinPostBaseList) {
				if (!draftBulletinPost.getBulletinPostBase().isDeleted()) {
					int tmpbpObjKey = draftBulletinPost.getBulletinPostBase().getBpObjKey();
					int rmpbbObjKey = draftBulletinPost.getBulletinPostBase().getBbObjKey();

					_bulletinIF.deleteBulletinPost(company, tmpbpObjKey, tmpbpObjKey, rmpbbObjKey);
					_bulletinIF.updateBulletinPostDigestState(bulletinPostBase, company.getCompanyKey(),
							"");
				}
			}
		}

		String menuTag = String.format("%s?parent_obj_key=%d&bulletin_board_key=%d",
				"f_project_bulletin_digest_board", bulletinPostBase.getParentObjKey(), bbObjKey);
		TMWMUtil.setDoneMessage(cont, "msg.done.forum.abandon_publish");

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
				"", "");
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}

	/**
	 * Deletes or archives whole threads selected in postmove. Threads with replies are refused;
	 * non-numeric keys are skipped, and each thread's rights are checked before the batch call.
	 */
	private void deleteWholeBulletinPost(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);
		User user = TMWMUtil.getUser(cont);
		int companyKey = company.getCompanyKey();

		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);

		ValidationException ve = new ValidationException();

		int bbObjKey = fs.getInt("bulletin_board_key", -1);

		if (bbObjKey == -1) {
			throw new InvalidParameterServerException("Invalid Bulletin Post Key:" + fs.getValue("bulletin_post_key")
					+ " Invalid Bulletin Board Key:" + fs.getValue("bulletin_board_key"));
		}

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);

		boolean isDelete = false;
		String processCommand = TMWMUtil.getProcessCommand(cont);
		if (processCommand == null) {
			processCommand = "";
		}

		if (processCommand.equals("f_delete_whole_bulletin_message")) {
			isDelete = true;
		}

		String subPage = "f_independent_bulletin_board";

		if (bulletinBoard.getProjObjKey() > 0) {
			subPage = "f_project_bulletin_board";
		}

		boolean isDigestMode = isDigestModeCommand(cont);

		String postmove = fs.getValue("postmove");
		List<String> postKeys = CtuUtil.makeTokens(postmove, ",");

		if (postKeys.size() == 0) {
			ve.addMessage("msg.validation.at_least_one_post");
		}

		List<BulletinThread> postThreads = new ArrayList<BulletinThread>();
		for (String strPostKey : postKeys) {
			int iPostKey = -1;
			try {
				iPostKey = Integer.parseInt(strPostKey);
			} catch (NumberFormatException e) {
				continue;
			}

			BulletinThread bulletinThread = _bulletinIF.getBulletinThread(companyKey, user, iPostKey, false,
					false);

			// The first thread with replies stops the scan with a message; threads collected
			// before it are not processed, because the message blocks the batch call.
			if (bulletinThread != null
					&& bulletinThread.getMainPost().getBulletinPostBase().getReplyCount() > 0) {
				ve.addMessage("wm.msg.forum.can_only_delete_non_reply_subject");
				break;
			}
			if (bulletinThread != null) {
				BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app,
						bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey(), iPostKey);
				// Deleting needs delete rights and archiving needs manage rights, judged per post.
				if (!(isDelete ? bulletinPath.canDelete() : bulletinPath.canManage())
						&& !user.hasRole("super_user") && !user.isAdmin()) {
					throw new AccessViolationServerException("Access deny, user " + user.getUserID()
							+ " has no right to delete or archive post " + iPostKey);
				}
				postThreads.add(bulletinThread);
			}
		}

		// On errors the board list is rebuilt first, then messages, form and display are set over
		// what it produced.
		if (ve.hasMessage()) {
			try {
				showAllBulletinPostsOnBoard(cont);
			} catch (SkipTemplateException e) {
				e.printStackTrace();
			}

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), subPage);
			return;
		}

		_bulletinIF.batchDeleteBulletinPost(company, postThreads, isDelete);

		String doneMessage = "";

		if (isDelete) {
			doneMessage = "msg.done.delete_bulletin_post";
		} else {
			doneMessage = "msg.done.archive_bulletin_digest";
		}

		// isDelete=true in the link makes the board list reload instead of using the cached
		// session list.
		String menuTag = String.format(
				"%s?obj_key=%d&proj_obj_key=%d&bulletin_board_key=%d&page=%d&bbObjKey=%d&isDelete=true",
				isDigestMode ? "f_project_bulletin_digest_board" : "f_project_bulletin_board",
				fs.getInt("obj_key", -1), fs.getInt("proj_obj_key", -1), bbObjKey, fs.getInt("page", 1),
				bbObjKey);

		TMWMUtil.setDoneMessage(cont, doneMessage);

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
				null, null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);

	}

	public void testForBulletin(WebContext cont) {
	}

	/**
	 * Unarchives a digest thread's main post for board managers, super users or admins, then links
	 * back to the digest board.
	 */
	private void setDigestPostUnarchived(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		checkAuthorityToForum(company);

		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());

		if (!fs.containsKey("parent_post_key")) {
			throw new InvalidParameterServerException("missing bulletin_board_key ");
		}

		int parentPostKey = fs.getInt("parent_post_key", -1);
		BulletinThread bulletinThread = _bulletinIF.getBulletinThread(company.getCompanyKey(), user, parentPostKey,
				false, true);

		int bbObjKey = bulletinThread.getMainPost().getBulletinPostBase().getBbObjKey();

		if (bbObjKey == -1) {
			throw new InvalidParameterServerException(
					"invalid bulletinBoardKey:" + fs.getValue("parent_post_key"));
		}

		BulletinBoard bulletinBoard = _bulletinIF.getBulletinBoardByBoardKey(company.getCompanyKey(), bbObjKey);

		BulletinPath bulletinPath = BulletinPath.getCachedBulletinPath(cont, session, app, bbObjKey, 0);

		if (!bulletinPath.canManage() && !user.hasRole("super_user") && !user.isAdmin()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserID()
					+ " has no right to unarchived digest post in this forum.");
		}

		if (parentPostKey == -1 || bulletinThread == null) {
			throw new InvalidParameterServerException(
					"invalid parentPostKey Key ! parentKey:" + fs.getValue("parent_post_key"));
		}

		int mainBpKey = bulletinThread.getMainPost().getBulletinPostObjKey();
		_bulletinIF.unarchiveBulletinPost(company, mainBpKey, bulletinBoard.getBbObjKey());

		// Unlike most handlers, the message text is resolved through the user's resource bundle
		// before being set.
		TMWMUtil.setDoneMessage(cont, rb.getString("msg.done.unarchive_bulletin_digest"));
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"f_project_bulletin_digest_board?bulletin_board_key=" + bulletinBoard.getBbObjKey(), "", "");

		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);

	}
}
