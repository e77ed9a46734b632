package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	@Autowired
	private VirtualSession session;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	@Autowired
	private ObjIF objIF;
	
	/**
	 * Builds the doc-base settings page. External users are rejected before any path or session
	 * attribute is written.
	 */
	private void docBaseSetting(WebContext cont) throws ServerException {
		final Company		company = TMWMUtil.getCompany(cont);
		final User			user = TMWMUtil.getUser(cont);
		@SuppressWarnings("rawtypes")
		FormSetting			fs = new FormSetting(cont.getRequest());
		
		if(user.isExternal()) {
			throw new ServerException("External user is not allowed !!");
		}
		
		int objKey = 0;
		ProjectPath			p = ProjectPath.getCachedProjectPath(cont, session, false, true);
		if(p != null) {
			objKey = p.getObjKey();
		}
		// Falls back to the doc base project when no path is cached or the cached one holds no
		// positive key.
		if (objKey <= 0) {
			objKey = docIF.getDocBase(company).getProjObjKey();
		}
		
		// The path is rebuilt for the current user and cached again before docManagement runs.
		ProjectPath				pp = new ProjectPath(company, user, objKey);
		ProjectPath.cacheProjectPath(cont, session, pp, true);
		
		/* Retrieve workflow process list */
		if(company.hasWorkflowModule()) {
			cont.put("has_workflow_module", "Y");

			List<ProcessBase> processList = this._taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 6);

			if (processList != null) {
				// Filters in place through the iterator, so removal does not break the loop. Only
				// processes that are not suspended, are activated and are applied for docs are
				// kept.
				Iterator<ProcessBase> it = processList.iterator();
				while (it.hasNext()) {
					ProcessBase aProcess = it.next();
					if (aProcess.isSuspended()) {
						it.remove();
						continue;
					}
					
					if (!aProcess.isActivated()) {
						it.remove();
						continue;
					}
					
					if (!aProcess.isAppliedForDoc()) {
						it.remove();
					}
				}
				
				if (processList.size() > 0) {
					cont.put("has_docbase_processes", "Y");
				}
			}
			// Put even when the loaded list is null, so the template sees null rather than a
			// missing key.
			cont.put("processList", processList);
			
			if(pp.getProject().getProjBase().isTaskFlowEnabled()) {
				final int			companyKey = company.getCompanyKey();
				final int			projObjKey = pp.getProjObjKey();
				final int			udaSet = 5;
				String				sendEmailNotifyFlag = "";
				String				defaultProcessKey = "";
	
				// Find out existing defaultProcess records
				List<ProjProcess> projProcessList = this._taskFlowIF.loadProjProcesses(companyKey, projObjKey, udaSet);
				// Stops at the first default process. The notify flag therefore comes from that
				// record, or from the last record when none is default. An empty list leaves both
				// values as empty strings.
				Iterator<ProjProcess> it = projProcessList.iterator();
				while(it.hasNext()) {
					ProjProcess aProjProcess = it.next();
					sendEmailNotifyFlag = aProjProcess.getSendEmailNotifyFlag();		// We just need latest information
					if (aProjProcess.isDefaultProcess()) {
						defaultProcessKey = "" + aProjProcess.getProcessKey();
						break;
					}
				}
	
				fs.put("send_email_notify_flag", sendEmailNotifyFlag);
				fs.put("default_process_key", defaultProcessKey);
			}
		} else {
			cont.put("has_workflow_module", "N");
		}

		boolean hasPrivilege = (user.isAdmin() || pp.canManage());
		boolean hasDocSecurityModule = company.hasDocSecurityModule();
		// "Y" only when the user is admin or can manage the path, and the company also has the doc
		// security module.
		cont.put("has_doc_security_module", (hasPrivilege && hasDocSecurityModule) ? "Y" : "N");
		
		// The menu tag must be set before docManagement is called.
		session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_base_setting");
		session.setAttribute(cont, company.getDomainId(), "docBase", "Y");

		docManagement(cont);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_base_setting");
	}

	private void docBase(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// When both checks fail, the class-level warning takes precedence over the module warning.
		if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()) || !company.hasDMModule()) {
			if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				TMWMUtil.setWarning(cont, "msg.topic_access_violation");
			} else {
				TMWMUtil.setWarning(cont, "msg.access_violation");
			}
			TMWMUtil.setDisplay(cont, null, null, "warning");
		} else {
			if (company.hasDMModule() == false) {
				throw new AccessViolationServerException("no permission to access ezDoc");
			}
			if (!user.canAccessEzDoc()) {
				TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
				return;
			}
			// If the concurrent user limit is hit, the response is forbidden and nothing is
			// cached.
			try {
				session.maintainSessionTrackingTable(company, user, domain.getDomainID(),
						cont.getRequest().getSession(), VirtualSession.Module.ezDoc);
			} catch (ConcurrentUserLimitViolationServerException ex) {
				TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "ezDoc"));
				return;
			}

			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false, true);
			int objKey = 0;
			if (pp != null) {
				objKey = pp.getObjKey();
			}
			if (objKey <= 0) {
				Project proj = docIF.getDocBase(company);
				objKey = proj.getProjObjKey();
			}

			pp = new ProjectPath(company, user, objKey);
			ProjectPath.cacheProjectPath(cont, session, pp, true);

			cacheDocManagementMenu(cont, false);
			docManagement(cont);

		}
	}

	/**
	 * true clears the docBase flag and selects pd_management. false marks docBase and selects
	 * doc_base.
	 */
	private void cacheDocManagementMenu(WebContext cont, boolean isProjDocHolder) {
		Domain domain = TMWMUtil.getDomain(cont);
		if(isProjDocHolder) {
			session.removeAttribute(cont, domain.getDomainID(), "docBase");
			session.setAttribute(cont, domain.getDomainID(), "menuTag", "pd_management");
		} else {
			session.setAttribute(cont, domain.getDomainID(), "docBase", "Y");
			session.setAttribute(cont, domain.getDomainID(), "menuTag", "doc_base");
		} 
	}

	private String getDocManagementMenu(WebContext cont) {
		Domain domain = TMWMUtil.getDomain(cont);
		String showMenu = (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
		// With no tag stored, the project doc management menu is assumed.
		if (showMenu == null) {
			return "pd_management";
		}
		return showMenu;	
	}

	/*
	 *	Puts the multi-UDA settings of the doc's parent task and its path up to the project into cont
	 */
	private void multiUDAProcess(WebContext cont, Doc doc) throws ServerException {
		final Company	company = TMWMUtil.getCompany(cont);
		Task			task = null;
		TaskBase		_parentTask = null;
		int				uda_set = 0;

		int		objKey = doc.getParentObjKey();
		Object	_parent = objIF.getObject(company, doc.getParentObjKey());
		// Only a parent of object type 3 is cast to Task and gives a non-zero uda_set.
		if(ObjIFImpl.getObjType(_parent) == 3) {
			task = (Task)_parent;
			_parentTask = task.getTaskBase();
			uda_set = _parentTask.getUdaSet();
			translateViewTask(cont, company, uda_set, objKey);
		}

		cont.put("uda_set", Integer.toString(uda_set));
		cont.put("objKey", Integer.toString(objKey));

		Vector listPathText = new Vector();
		if(uda_set != 0) {
			Object	obj = null;
			int		nParentKey = 0;
			int		nObjType = 0;
			
			while(true) {
				nParentKey = 0;

				final HashMap	node = new HashMap();
				
				// The first pass adds no node. It only starts the walk at the doc's parent.
				if(obj == null) {
					nParentKey = doc.getParentObjKey();
				} else {
					nObjType = ObjIFImpl.getObjType(obj);
					if(nObjType == 3) {
						nParentKey = ((Task)obj).getTaskBase().getParentObjKey();
						node.put("TYPE", "TASK" + ((Task)obj).getTaskBase().getUdaSet());
						TaskBase nowTaskBase = ((Task)obj).getTaskBase();
						node.put("NAME", nowTaskBase.getName());					// 顯示之案名
					} else if(nObjType == 2) {
						nParentKey = ((Topic)obj).getTopicBase().getParentObjKey();
						node.put("TYPE", "TOPIC");
						node.put("NAME", ((Topic)obj).getTopicBase().getTopicSummary());	// 顯示之主旨
					} else if(nObjType == 1) {
						nParentKey = ((Project)obj).getProjObjKey();
						node.put("TYPE", "PROJECT");
						node.put("NAME", ((Project)obj).getProjBase().getProjName());		// 顯示之案名
					}
					listPathText.add(node);

					// A Project ends the walk. Nodes were gathered child first, so they are
					// reversed. For example, task, topic, project becomes project, topic, task.
					if(nObjType == 1) {
						Vector listPathTextForUDA234 = new Vector();
						for(int i=listPathText.size()-1; i >= 0; i--) {
							listPathTextForUDA234.add(listPathText.get(i));
						}
						cont.put("PathTextForUDA234", listPathTextForUDA234);
						return;														// No other parent element
					}
				}

				// 取得下一 parent 物件
				obj = objIF.getObject(company, nParentKey);
			}
		}
	}

	/**
	 *	process fs (FormSetting) 的 multi-UDA 相關參數資料 
	 */
	private int[] processMultiUDAParameters(WebContext cont, ProjectPath pp, Company company, @SuppressWarnings("rawtypes") FormSetting fs) throws ServerException {
		int[]	aryResult = new int[2];
		// The objKey from the form is used only when uda_set is non-zero. Otherwise the path's key
		// is kept.
		int		nUdaSet = fs.getInt("uda_set", 0);
		int		nObjKey = pp.getObjKey();

		if(nUdaSet != 0) {
			nObjKey = fs.getInt("objKey", pp.getObjKey());
		}

		cont.put("uda_set", nUdaSet);
		cont.put("objKey", nObjKey);
		
		// translateViewTask itself does nothing unless both uda_set and objKey are non-zero.
		if(nUdaSet != -1) {
			translateViewTask(cont, company, nUdaSet, nObjKey);
		}
		
		aryResult[0] = nUdaSet;
		aryResult[1] = nObjKey;
		
		return aryResult;
	}
	
	/**
	 * 依照 nUdaSet 和 objKey, 處理 cont 中各頁面之 Task 物件, 讓 .VTL 自行處理標籤的畫面呈現
	 */
	private void translateViewTask(WebContext cont, Company company, int uda_set, int objKey) throws ServerException {
		Task	task = null;
		// ViewTask is put into cont only when both values are non-zero.
		if(uda_set != 0 && objKey != 0) {
			task = taskIF.getTask(company, objKey);
			cont.put("ViewTask", task);
		}
	}
	
	private String makeForwardPageForMultiUDA(WebContext cont, ProjectPath pp, Doc doc) throws ServerException {
		final Company		company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("rawtypes")
		FormSetting			fs = new FormSetting(cont.getRequest());
		String				forwardPage = "";
		
		// 處理 multi-UDA 參數
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		final int nUdaSet = aryMultiUDAParameters[0];
		final int nObjKey = aryMultiUDAParameters[1];

		/*
		 * 若 Doc 本身為 subdoc, 則向上找其第一個 parent 的 doc
		 */
		while(doc.isSubdoc()) {
			// Climbs until a doc that is not a subdoc is found. A missing parent throws with the
			// parent key.
			Doc doc1 = docIF.getDoc(company, doc.getParentObjKey());
			if (doc1 == null) {
				throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
			}
			doc = doc1;
		}
		
		String menuTag = getDocManagementMenu(cont);
		
		if(menuTag.equals("pd_management")) {
			/*
			 *	frmDoc 由 pd_management 中叫出來時
			 */
			forwardPage = "pd_management";
			/*
			 * 依照 doc 的 level, 設定要回到 PDM2 之 Task/Topic/Project
			 */
			int nTreeObjKey = getDocsParentKey(cont, doc);
			int nParentType	= objIF.getObjType(company.getCompanyKey(), nTreeObjKey);
			// For example, parent type 3 and key 120 give "pd_management?level=3&objKey=120".
			forwardPage = String.format("%s?level=%d&objKey=%d", "pd_management", nParentType, nTreeObjKey);		// Type and ObjKey
		} else {
			int nParentType	= objIF.getObjType(company.getCompanyKey(), doc.getParentObjKey());
			
			// Only parent type 3 maps to a page. For other types the page name stays empty.
			switch(nParentType) {
			case 3:
				forwardPage = "p_view_task";
				break;
			default:
				break;
			}

			// UDA parameters are appended only outside pd_management. For example,
			// "p_view_task?uda_set=2&objKey=57".
			if(nUdaSet != 0 && nObjKey != 0) {
				forwardPage = String.format("%s?uda_set=%d&objKey=%d", forwardPage, nUdaSet, nObjKey);			// UdaSet and ObjKey
			}
		}
		
		return forwardPage;
	}
	
}
