package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Handles the to-do pages that show and update a document directly. Each page fills the WebContext
 * for its template.
 */
@Controller
public class TaskFlowWIF
{
	private Logger LOG = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private VirtualSession session;
	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private NotifierIF notifierIF = null;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;

	/**
	 * Returns this domain's menu tag from the session. On first use it stores to_do, so later
	 * calls agree on the same value.
	 */
	private String getMenuCache(WebContext cont)
	{
		Company company = TMWMUtil.getCompany(cont);
		String showMenu = (String) session.getAttribute(cont, company.getDomainId(),
				"menuTag");
		if (showMenu == null)
		{
			showMenu = "to_do";
			session.setAttribute(cont, company.getDomainId(), "menuTag",
					showMenu);
		}
		return showMenu;
	}

	private void getPreviousProcessState(Company company, WebContext cont, int objKey, int objProcessInstanceKey)
			throws ServerException
	{
		TaskflowBase previousProcessState = _taskFlowIF.loadLatestExecutedProcessState(company, objKey,
				objProcessInstanceKey);
		cont.put("previousProcessState", previousProcessState);
	}

	/**
	 * Renders a to-do document in place: it resolves the top-level document, works out read-only
	 * mode and parent topic and task, then hands off by document type.
	 */
	private void directExpandDoc(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs);

		// A document that is neither uploaded nor a subdoc is shown through its parent when that
		// parent exists; otherwise the document itself is kept.
		if (!doc.isUploaded() && !doc.isSubdoc())
		{
			Doc docTmp = docIF.getDoc(company, doc.getParentObjKey());
			if (docTmp != null)
			{
				// the parent may not be found
				doc = docTmp;
			}
		}
		// Climb to the top-level document. A missing parent anywhere in the chain is an error
		// rather than a silent stop.
		while (doc.isSubdoc())
		{
			Doc doc1 = docIF.getDoc(company, doc.getParentObjKey());
			if (doc1 == null)
				throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
			doc = doc1;
		}

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		Project proj = projectIF.getProject(company, doc.getRootObjKey());

		ValidationException ve = new ValidationException();
		String access_list_string;
		String objKey;
		String uda_set;

		ProjectPath pp = null;
		String menuTag = null;
		// A negative proj_obj_key selects the super boss path. An absent key reads as 0 and takes
		// the normal path.
		if (fs.getInt("proj_obj_key", 0) < 0)
		{
			// super boss operation
			pp = new ProjectPath(company, user, doc, true);
			ProjectPath.cacheProjectPath(cont, session, pp, proj.getProjBase().isDocHolder());
			menuTag = "to_do";
		} else
		{
			pp = new ProjectPath(company, user, doc);
			ProjectPath.cacheProjectPath(cont, session, pp, proj.getProjBase().isDocHolder());
			menuTag = "pd_management";
		}

		// read-only unless the to-do can be executed by this user
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, doc,
				menuTag != "to_do" && doc.getStateInstanceKey() == 0, false, ve);

		// Messages from the executability check are only displayed here; they decide
		// isReadOnlyMode but do not stop the page.
		if (ve.hasMessage())
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		ProjTeam projTeam = proj.getProjTeam();

		access_list_string = docIF.makeDocAccessListString(proj, user, doc);

		cont.put("access_list_string", access_list_string);
		cont.put("ProjTeam", projTeam);
		cont.put("ProjMembers", projTeam.getAllUserFromProjectMembers());

		// Defaults let the template read both flags even when the user has no role in the project
		// team.
		cont.put("canMange", false);
		cont.put("canWork", false);
		UserProjRole upr = projTeam.getUserProjRole(user.getUserKey());
		if (upr != null)
		{
			cont.put("canMange", upr.canManage());
			cont.put("canWork", upr.canWork());
		}

		// An access list of just "*", ignoring surrounding spaces, is reported as open to all.
		if (doc.getAccessList().trim().equals("*"))
			cont.put("access_list_all", "Y");
		else
			cont.put("access_list_all", "N");

		//load parent topic & task 
		TopicBase _parentTopic;
		TaskBase _parentTask;

		objKey = Integer.toString(doc.getParentObjKey());
		uda_set = "0";

		ObjIF objIF1 = objIF;
		int parentKey = doc.getParentObjKey();

		Object _parent = objIF1.getObject(company, parentKey);

		int parentType = ObjIFImpl.getObjType(_parent);

		// Type 2 is cast to Topic and type 3 to Task. Any type other than 1, 2 or 3 leaves both
		// parent flags unset.
		if (parentType == 1)
		{
			cont.put("hasTopicParent", "N");
			cont.put("hasTaskParent", "N");
		} else if (parentType == 2)
		{
			cont.put("hasTopicParent", "Y");
			cont.put("hasTaskParent", "N");
			_parentTopic = ((Topic) _parent).getTopicBase();

			cont.put("TopicBaseObject", _parentTopic);
		} else if (parentType == 3)
		{
			_parentTask = ((Task) _parent).getTaskBase();
			cont.put("hasTaskParent", "Y");
			cont.put("TaskBaseObject", _parentTask);
			// Climb through task ancestors. Each task found overwrites TaskBaseObject, so the
			// outermost task wins. The climb stops at the first topic, a type-1 object, a missing
			// object or any other type. Example: doc under task A, under task B, under topic T
			// gives TaskBaseObject = B and TopicBaseObject = T.
			do
			{
				parentKey = _parentTask.getParentObjKey();
				Object parent2 = objIF1.getObject(company, parentKey);
				if (parent2 == null)
					break;
				int parentType2 = ObjIFImpl.getObjType(parent2);
				if (parentType2 == 1)
				{
					break;
				} else if (parentType2 == 2)
				{
					TopicBase parentTopic2 = ((Topic) parent2).getTopicBase();
					cont.put("hasTopicParent", "Y");
					cont.put("TopicBaseObject", parentTopic2);
					break;
				} else if (parentType2 == 3)
				{
					_parentTask = ((Task) parent2).getTaskBase();
					cont.put("hasTaskParent", "Y");
					cont.put("TaskBaseObject", _parentTask);
					continue;
				} else
				{
					break;
				}
			} while (true);
		}

		cont.put("uda_set", uda_set);
		cont.put("objKey", objKey);
		fs.put("directExpandFromToDo", "Y");
		fs.put("isDirectBoss", "Y");
		TMWMUtil.setFormSetting(cont, fs);
		// The session menu is forced to to_do whichever branch ran above. The local menuTag only
		// influences the executability check.
		session.setAttribute(cont, company.getDomainId(),
				"menuTag", "to_do");

		cont.put("Project", proj);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		// The toggle view is offered when requested or whenever the page is read-only.
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt"));
		putProcessDetermineParameters(company, doc, 6, cont, fs);

		// Each handler below builds its own FormSetting from the request. Types 0 to 2 reload the
		// document from it, while 3 and 4 receive the resolved top-level document. Type 6 adds
		// nothing, and any other type is rejected.
		switch (doc.getDocType())
		{
			case 0:
				directUpdateNotes(cont);
				break;
			case 1:
				directUpdateHref(cont);
				break;
			case 2:
				directUpdateFile(cont);
				break;
			case 3:
				directViewFolder(cont, doc);
				break;
			case 4:
				directViewMsg(cont, doc);
				break;
			case 5:
				// Co-documents need their sub co-documents loaded before the update form is built.
				List subCodocs = docIF.loadSubCodocs(company, doc, user, false, false, false, proj.getProjBase().isDocHolder());
				cont.put("SubDocs", subCodocs);
				directUpdateCodoc(cont);
				break;
			case 6:
				break;
			default:
				throw new InvalidParameterServerException("invalid doc type " + doc.getDocType());
		}

	}


	private void directUpdateFile(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		// Cancel leaves before anything is loaded or validated.
		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// 2 matches the document type that is dispatched to this handler.
		Doc doc = computeDoc(company, fs, 2);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();

		// An unfinished document has no current version to validate, so a file is required
		// instead.
		if (!doc.isUnfinished())
		{
			docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);
		} else
		{
			cont.put("defineRequiredFile", true);
		}

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		doc.toFormSetting(fs);

		List<Doc> subdocs = _taskFlowIF.retriveSubDocs(doc, company);
		cont.put("SubdocList", subdocs);

		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));
		// The document category is cached in the session under the project key followed by
		// doc_category.
		cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(),
				project.getProjObjKey() + "doc_category"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		// 以前のステート情報
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);

		// 以前のプロセス情報
		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		fs.put("isDirectUpdateFile", "Y");

		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_file");
	}

	/**
	 * Only a positive process_instance_key is checked. A lookup that returns null adds a message
	 * naming the document, and the method throws only then. Lookup exceptions are swallowed, so
	 * the check passes.
	 */
	private void checkProcessInstanceExists(Company company, User user, Doc doc, FormSetting fs)
			throws ValidationException
	{
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		int processInstanceKey = fs.getInt("process_instance_key", 0);
		if (processInstanceKey > 0)
		{
			try
			{
				ProcessInstance p = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),
						processInstanceKey);
				if (p == null)
					ve.addMessage(doc.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
			} catch (Exception e)
			{
			}
		}

		if (ve.hasMessage())
			throw ve;
	}

	private void doDirectUpdateFile(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 2);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		// Subdocument files cannot be updated directly.
		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot update sub doc file");

		if (doc.isUnfinished())
		{
			cont.put("defineRequiredFile", true);
		}

		// A ValidationException from the existence check or from the update itself lands in the
		// catch, which redisplays the page.
		try
		{
			checkProcessInstanceExists(company, user, doc, fs);

			_taskFlowIF.directUpdateProjFile(project, user, company, doc, fs);

			// Notification is sent only when notification_flag is exactly Y; it defaults to N.
			String notify = fs.getValue("notification_flag", "N");

			if (notify.equals("Y"))
			{
				// Mail failure is only logged. The update has already been applied and is still
				// reported as done.
				try
				{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");

					// Reload so the mail describes the document as stored after the update, not
					// the copy read before it.
					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());

					notifierIF.emailDocThree(company, user, project, newDoc,
							emailTo, emailSubject, emailContents, extraEmailTo,
							3, hiddenExtraEmailTo,
							TMWMUtil.getLanguage(cont));
				} catch (Exception e)
				{
					LOG.warn("fail to send email notification for file update");
				}
			}
			String menuTag = getMenuCache(cont);
			// The continue button returns to the cached menu, carrying the to-do context as query
			// parameters.
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag + "?" + dispatchToDoContextVarByGetParam(fs), null, null);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);

			List<Doc> subdocs = _taskFlowIF.retriveSubDocs(doc, company);
			cont.put("SubdocList", subdocs);

			cont.put("Doc", doc);

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			putProcessDetermineParameters(company, doc, 6, cont, null);
			// The result is discarded; the call only makes sure the session holds a menu tag.
			getMenuCache(cont);
			// Redisplay goes through directExpandDoc, which re-resolves the document and
			// dispatches on its type again, so the messages set above appear on the rebuilt page.
			directExpandDoc(cont);
		}
	}

	/**
	 * Folders and messages share one display template.
	 */
	private void directViewFolder(WebContext cont, Doc doc) throws ServerException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		cont.put("Doc", doc);

		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_expand_doc");
	}

	private void directViewMsg(WebContext cont, Doc doc) throws ServerException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		cont.put("Doc", doc);

		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_expand_doc");
	}

	private void directUpdateHref(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 1);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		docIF.getFolder(company, doc);

		docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		doc.toFormSetting(fs);

		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_href");
	}

	private void doDirectUpdateHref(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 1);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		try
		{
			_taskFlowIF.directUpdateProjHref(project, user, company, doc, fs);

			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y"))
			{
				try
				{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");

					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());

					notifierIF.emailDocThree(company, user, project, newDoc,
							emailTo, emailSubject, emailContents, extraEmailTo,
							3, hiddenExtraEmailTo,
							TMWMUtil.getLanguage(cont));
				} catch (Exception e)
				{
					LOG.warn("fail to send email notification for url update");
				}
			}
			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag + "?" + dispatchToDoContextVarByGetParam(fs), null, null);

			TMWMUtil.setDisplay(cont, null, menuTag, null);

		} catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);

			cont.put("Doc", doc);

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			putProcessDetermineParameters(company, doc, 6, cont, null);

			TMWMUtil.setFormSetting(cont, fs);
			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_href");
		}
	}

	private void directUpdateNotes(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 0);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		Doc folder = docIF.getFolder(company, doc);
		if (folder != null)
		{
			bFolderPermission = folder.inAccessList(user);
		}

		docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		cont.put("user", user);

		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_notes");
	}
}
