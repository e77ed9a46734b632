/*
 * Implements project-template operations whose work runs inside Spring's AspectJ transaction
 * aspect. Each wrapper packs its arguments into an Object array and hands a closure plus a static
 * join-point descriptor to AnnotationTransactionAspect, and the matching body does the work inside
 * that transaction. The bodies copy sub teams into a template and map old sub team keys to new
 * ones, recreate trigger rules with their conditions, notifications and mails under freshly
 * generated keys, and delete a template's triggers. The export body gathers project, template,
 * task, document, trigger and folder data into a WebMacro Context, renders project.xml in a
 * per-template temp directory, zips it and then flags the template's XML as created.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjTemplateDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StatusDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.w3c.dom.Element;
import org.webmacro.Context;

/**
 * Spring service; its transactional entry points reach the bodies below through the aspect
 * wrappers, so the DAOs and services injected here are used from static methods through the passed
 * impl reference.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {

	/* DAO to get data from database */
	@Autowired
	private ProjectDaoIF ProjectDao;
	
	/* DAO to get data from database */
	@Autowired
	private ProjSubTeamDaoIF ProjSubTeamDao;
	
	/* DAO to get data from database */
	@Autowired
	ProjTemplateDaoIF ProjTemplateDao;
	
	/**
	 * Reads and writes trigger rules, conditions, task notifications and trigger mails for a
	 * template.
	 */
	@Autowired
	private TriggerDaoIF TriggerDao;
	
	/**
	 * Generates new object keys from named sequences; the trigger code below draws from
	 * "trigger_key", "task_notification_key" and "tm_mail_key".
	 */
	@Autowired
	GenKey genKey;
	
	/**
	 * Resolves a company from domain and company IDs and supplies the company's temp directory
	 * used for the XML export.
	 */
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private DocIF docIF;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private UdaIF udaIF;
	
	@Autowired
	private GanttIF ganttIF;
	
	@Autowired
	MarsDaoIF marsDao;
	
	@Autowired
	private ResourceReportIF resourceReportIF;
	
	@Autowired
	private TaskIF taskIF;

    @Autowired
    private FolderDaoIF folderDao;

    /**
     * Loads project statuses, used only when the project management type is agile or hybrid.
     */
    @Autowired
    private StatusDaoIF statusDao;

    /**
     * Looks up color tags both by project key and by status key.
     */
    @Autowired
    private ColorTagDaoIF colorTagDao;

	/**
	 * Static join-point descriptors handed to the transaction aspect: 34 for template creation
	 * from XML, 35 for sub team creation, 36 for trigger creation, 37 for trigger deletion and 39
	 * for the XML export.
	 */
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_39;

	// Runs the template creation inside the transaction aspect
	static final int createProjectTemplateFromXML_aroundBody98(ProjTemplateIFImpl impl, Company company, User user,
			String filePath, Element element, JoinPoint point) {
		// Argument order in the state array must match what the closure unpacks; the aspect's
		// Object result is unboxed to the int the method returns.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] state = new Object[6];
		state[0] = impl;
		state[1] = company;
		state[2] = user;
		state[3] = filePath;
		state[4] = element;
		state[5] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ProjTemplateIFImpl$AjcClosure97(state), ajc$tjp_34));
	}

	static final Map createSubTeam_aroundBody100(ProjTemplateIFImpl impl, int companyKey, int templateKey,
			List subTeamKeys, List SubTeam, JoinPoint point) {
        try {
            // The two lists are paired by position, so differing lengths are rejected before
            // anything is written.
            if (subTeamKeys.size() != SubTeam.size()) {
            throw new ServerException("subTeamKeys.size() != SubTeam.size()");
            }

            // Maps each old sub team key to its new key, e.g. subTeamKeys [101, 102] with sub
            // teams keyed 5 and 7 gives {5=101, 7=102}.
            Map subTeamKeyMap = new HashMap(SubTeam.size());
            int idx = 0;
            int subteamkey = 0;
            String subteamname="";
            for (Iterator rit = SubTeam.iterator(); rit.hasNext(); ) {
                ProjSubTeamBase projSubTeamBase = (ProjSubTeamBase)rit.next();
                // Each element of subTeamKeys must be an Integer; the cast and unboxing assume it.
                subteamkey = (Integer)subTeamKeys.get(idx);
                subTeamKeyMap.put(projSubTeamBase.getProjSubTeamKey(), subteamkey);
                // A sub team with an empty name reuses the name of the previous sub team in the
                // loop, or "" if it is the first one.
                if (!projSubTeamBase.getSubTeamName().equals(""))
                    subteamname = projSubTeamBase.getSubTeamName();
                // Each sub team row is written under the template key with its new key, one call
                // per list element.
                impl.ProjSubTeamDao.createProjSubTeam(templateKey, subteamkey, subteamname);
                idx++;
            }
            return subTeamKeyMap;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

	// Runs the sub team creation inside the transaction aspect
	static final Map createSubTeam_aroundBody102(ProjTemplateIFImpl impl, int companyKey, int templateKey,
			List subTeamKeys, List SubTeam, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] state = new Object[6];
		state[0] = impl;
		// The int keys are boxed because the state array holds only objects.
		state[1] = Conversions.intObject(companyKey);
		state[2] = Conversions.intObject(templateKey);
		state[3] = subTeamKeys;
		state[4] = SubTeam;
		state[5] = point;
		return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ProjTemplateIFImpl$AjcClosure101(state), ajc$tjp_35);
	}

	static final void createTaskEmailNotificationTriggers_aroundBody104(ProjTemplateIFImpl impl, int companyKey,
			int templateKey, List ruleInfos, JoinPoint point) {
		// Each entry is a map with keys "rule", "conditions" (a list of Condition),
		// "taskNotification" and "triggerMail"; all four are read without null checks.
		for(int i=0; i<ruleInfos.size(); i++) {
			Map ruleMap = (Map) ruleInfos.get(i);
			Rule rule = (Rule) ruleMap.get("rule");
			List conditions = (List) ruleMap.get("conditions"); // List of Condition
			TaskNotification taskNotification = (TaskNotification) ruleMap.get("taskNotification");
			TriggerMail triggerMail = (TriggerMail) ruleMap.get("triggerMail");
			
			// Create rule
			int mainConditionObjKey = taskNotification.getMainCondKey();
			// The rule key is drawn first, so conditions, notification and mail can all reference
			// it.
			int ruleObjKey = impl.genKey.genKey("trigger_key");
			impl.TriggerDao.createTriggerRule(ruleObjKey, templateKey, rule.getRuleName(), rule.getApplyForFlag(),
					rule.getToEmailFlag(), rule.getToAlertFlag(), rule.getToMoveToFlag(), rule.getToSetValueFlag(),
					rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(), rule.getServiceObjKey(), rule.getAlertObjKey(),
					rule.getMovetoObjKey(), rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(),
					rule.getIsEnabledFlag());
			
			// Create condition
			StringBuilder additionalCondKeys = new StringBuilder();	
			for (Iterator rit = conditions.iterator(); rit.hasNext(); ) {
				Condition cond = (Condition)rit.next();
				int condObjKey = impl.genKey.genKey("trigger_key");
				// Remaps the notification's main condition from its old key to the new one; every
				// other condition key is appended with a trailing comma. Example: main key 40,
				// conditions with old keys 40 and 41, new keys 900 and 901, gives main 900 and
				// additional "901,". If no condition matches, the old main key is kept as is.
				if (mainConditionObjKey == cond.getCondObjKey()) {
					mainConditionObjKey = condObjKey;
				} else {
					additionalCondKeys.append(condObjKey).append(",");
				}
				impl.TriggerDao.createTriggerCondition(condObjKey, ruleObjKey, cond.getCaseOn(), cond.getUdaSet(), cond.getUdaRefNo(),
						cond.getOperator(), cond.getThreshold(), cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
			}
			
			// Create notification
			int taskNotificationObjKey = impl.genKey.genKey("task_notification_key");
			// The notification takes its company key from the stored notification, while the mail
			// below uses the companyKey argument.
			impl.TriggerDao.createTaskNotification(taskNotificationObjKey, ruleObjKey, taskNotification.getCompanyKey(), templateKey, 
					mainConditionObjKey, additionalCondKeys.toString(), taskNotification.getNotifyTypeFlag(), taskNotification.getSendAsOutlookEventFlag());
			
			// create mail
			int triggerMailKey = impl.genKey.genKey("tm_mail_key");
			impl.TriggerDao.createTriggerMail(triggerMailKey, ruleObjKey, companyKey, templateKey, triggerMail.getRepeatGap(), triggerMail.getMailTo(),
					triggerMail.getSubTeams(), triggerMail.getRcptList(), triggerMail.getUserGroupList(), triggerMail.getContactList(),
					triggerMail.getUidSpecifiedInUda(), triggerMail.getFuncMgrOfUidSpecifiedInUda(), triggerMail.getSubject(), triggerMail.getBody());
			
		}
	}

	// Runs the trigger creation inside the transaction aspect
	static final void createTaskEmailNotificationTriggers_aroundBody106(ProjTemplateIFImpl impl, int companyKey,
			int templateKey, List ruleInfos, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] state = new Object[5];
		state[0] = impl;
		state[1] = Conversions.intObject(companyKey);
		state[2] = Conversions.intObject(templateKey);
		state[3] = ruleInfos;
		state[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ProjTemplateIFImpl$AjcClosure105(state), ajc$tjp_36);
	}

	/**
	 * Removes every trigger rule of the template together with its conditions and rule parameters.
	 */
	static final void deleteTriggers_aroundBody108(ProjTemplateIFImpl impl, int companyKey, int templateKey,
			JoinPoint point) {
		List<Rule> rules = impl.TriggerDao.loadTriggerRules(templateKey);
		for (Rule rule : rules) {
			// Load conditions
			List<Condition> conditions = impl.TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
			
			// Delete rule
			int ruleObjKey = rule.getRuleObjKey();
			impl.TriggerDao.deleteRule(ruleObjKey);
			
			// Delete condition
			for (Condition cond: conditions) {
				int condObjKey = cond.getCondObjKey();
				impl.TriggerDao.deleteCondition(ruleObjKey, condObjKey);
			}
			
			// Rule parameters are deleted per rule and scoped by company key.
			impl.TriggerDao.deleteRuleParameter(companyKey, rule.getRuleObjKey());
		}
		
	}

	// Runs the trigger deletion inside the transaction aspect
	static final void deleteTriggers_aroundBody110(ProjTemplateIFImpl impl, int companyKey, int templateKey,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Four slots: the instance, both boxed keys and the join point.
		Object[] state = new Object[4];
		state[0] = impl;
		state[1] = Conversions.intObject(companyKey);
		state[2] = Conversions.intObject(templateKey);
		state[3] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ProjTemplateIFImpl$AjcClosure109(state), ajc$tjp_37);
	}

	// Performs the call of exportDataAsXMLFiles on the target instance
	static final void exportDataAsXMLFiles_aroundBody112(ProjTemplateIFImpl impl, ProjTemplateIFImpl target,
			String domainID, String companyID, int projObjKey, int template_key, Context cont, boolean all_topics,
			boolean all_tasks, boolean mars_issue_type_settings, boolean all_required_doc, boolean all_doc_dirs,
			boolean public_report, boolean trigger_enabled, List udaSetList, JoinPoint point) {
		try {
			target.exportDataAsXMLFiles(domainID, companyID, projObjKey, template_key, cont, all_topics, all_tasks,
					mars_issue_type_settings, all_required_doc, all_doc_dirs, public_report, trigger_enabled, udaSetList);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	static final void exportDataAsXMLFiles_aroundBody114(ProjTemplateIFImpl impl, String domainID, String companyID,
			int projObjKey, int template_key, Context cont, boolean all_topics, boolean all_tasks,
			boolean mars_issue_type_settings, boolean all_required_doc, boolean all_doc_dirs, boolean public_report,
			boolean trigger_enabled, List udaSetList, JoinPoint point) {
		try {
			// A non-positive template key returns at once, so no context entries, files or flag
			// are written.
			if (template_key<=0) return;
			
		   	// The rendering language is fixed here and does not depend on the request.
		   	HttpLanguage lang = HttpLanguage.getTAIWANUTF();
			Company company = impl.companyIF.findCompany(domainID, companyID);
			Project proj = impl.projectIF.getProject(company, projObjKey);
			TMTemplate template = impl.getTMTemplate(template_key, company);
			ProjTemplate tmpl = template.getProjTemplate();
			
			List udaDefs = impl.udaIF.getUdaDefs(company, template_key);
			List sdaDefs = impl.udaIF.getSdaDefs(company, template_key);
			List biaDefs = impl.udaIF.getBiaDefs(company.getCompanyKey(), template_key);
			List subTeams = proj.getProjSubTeams();
			List docs = new ArrayList();
			List tasks = new ArrayList();
			List taskDependencies = new ArrayList();
			List taskConstraints = new ArrayList();
			TreeRoot tRoot = proj.getTreeRoot();
			TreeRoot dRoot = proj.getDocHoldingTreeRoot();
			List publicReports = new ArrayList();
			List rules = new ArrayList();
			List conditions = new ArrayList();
			List taskNotifications = new ArrayList();
			List triggerMails = new ArrayList();
			Map toBeFilled = new HashMap();
			
			// Dependencies and constraints are gathered only when all tasks are exported;
			// otherwise empty lists reach the context.
			if (all_tasks==true) {
				taskDependencies = impl.ganttIF.getTaskDependencyByProjectKey(proj.getProjObjKey());
				taskConstraints = impl.ganttIF.getTaskConstraintByProj(proj.getProjObjKey(), false);
			}
			
			if (all_tasks==true) {
				// Three-tier templates load tasks from the task service; the others take the task
				// tree's node values in tree order.
				if(tmpl.isThreeTier()){
					tasks = impl.taskIF.loadTasksByProject(projObjKey, 0);
				} else {
					for (Iterator nit = tRoot.getAllNodesInOrder().iterator(); nit.hasNext(); ) {
						TreeNode treeNode = (TreeNode)nit.next();
						tasks.add(treeNode.getValue());
					}
				}
				
			}			
			
			// Dependencies among the selected UDA sets are checked before any of their tasks are
			// loaded.
			if(udaSetList != null) {
            	impl.checkUdaSetDependencies(udaSetList);
            	
        		for (Iterator<String> iterator = udaSetList.iterator(); iterator.hasNext();) {
                    try {
                        // Entries that are not integers are skipped, as is 0; for example "abc"
                        // and "0" add nothing, while "5" adds the tasks of set 5 that the
                        // context's user can access.
                        int udaSet = Integer.parseInt(iterator.next());
                        
                        if (udaSet != 0) {
                	        User user = TMWMUtil.getUser(cont);
                	        
                            List otherTasks = impl.taskIF.getAllTasksByUdaSetWithAccess(company, proj, user, udaSet, true);
                            if(otherTasks != null)
                            	tasks.addAll(otherTasks);
                        }
                    } catch(NumberFormatException nfe) {
                        continue;
                    }
                }
            }
			
			List issueTypes;
			List issueTypeMenuGroups;
			// Without MARS issue type settings, empty lists are put in the context so the template
			// still finds both keys.
			if(mars_issue_type_settings) {
				issueTypes = impl.marsDao.loadAllProjIssueTypes(company.getCompanyKey(), proj.getProjObjKey(), new Literal(""));
				issueTypeMenuGroups = impl.marsDao.loadIssueTypeMenuGroups(company.getCompanyKey(), proj.getProjObjKey());
			} else {
				issueTypes = new ArrayList();
				issueTypeMenuGroups = new ArrayList();
			}
			
			if (all_required_doc==true) {
				List docTemp = impl.docIF.getDocsByRootKey(company, proj.getProjObjKey(),"");
				Map docObjKeyMap = impl.docIF.getDocMapByObjKey(docTemp);
				Iterator docTempIte = docTemp.iterator();
				// Keys of every task collected so far, including UDA-set tasks, are passed to
				// setRequireDoc.
				Set existTaskKeySet = new HashSet();
				
				for (Iterator eit = tasks.iterator(); eit.hasNext(); ) {
					TaskBase task = (TaskBase)eit.next();
					
					existTaskKeySet.add(task.getTaskObjKey());
				}
				
				while (docTempIte.hasNext()) {
					Doc doc = (Doc) docTempIte.next();
					// Documents in archived folders are skipped; if the folder lookup or the
					// archived check throws, the exception is ignored and the document is still
					// considered.
					try {
						Folder folder = impl.folderDao.getFolder(doc.getParentObjKey());
						if(folder.isArchived())
							continue;
					} catch(Exception e) {}
					int level = impl.getLevel(proj,doc.getParentObjKey());
					// A document counts as another's when its parent key is a node of the
					// document-holding tree.
					boolean isOthersDoc = (dRoot.getTreeNode(doc.getParentObjKey())!=null);

					// Since && binds tighter than ||, a document is included when its level is 2,
					// or level 1 in a three-tier project with all_topics and not in the document
					// tree, or level 1 in the document tree with all_doc_dirs, or level 0 with
					// all_tasks.
					if ((level == 2) || (proj.getProjBase().isThreeTier()&&all_topics&&!isOthersDoc&&level==1) || (all_doc_dirs==true) && isOthersDoc && level==1||(all_tasks==true&&level==0))	
						impl.setRequireDoc(level, doc, docs, toBeFilled, existTaskKeySet, company, docObjKeyMap);
								
				}
			}
			
			if (public_report) {
				// Public reports are read from the template and converted from brief form to full
				// task reports.
				publicReports = impl.getTaskReportFromTaskReportBrief(impl.getPublicReportsFromProjTemplate(company.getCompanyKey(), template_key));
			}
			
			// Rules that call a remote service are left out together with their conditions,
			// notification and mail. For the rules kept, rules, taskNotifications and triggerMails
			// stay aligned by index, while conditions is one flat list across all rules.
			if (trigger_enabled) {
				List originalRules = impl.TriggerDao.loadTriggerRules(template_key);
				for (Iterator rit = originalRules.iterator(); rit.hasNext(); ) {
					Rule rule = (Rule)rit.next();
					if(rule.isToCallRemoteService())
						continue;
					rules.add(rule);
					// Load conditions
					List cs = impl.TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
					conditions.addAll(cs);
					
					// Load notification
					TaskNotification taskNotification = impl.TriggerDao.loadTaskNotification(company.getCompanyKey(), template_key, rule.getRuleObjKey());
					taskNotifications.add(taskNotification);
					
					//Load mail
					TriggerMail triggerMail = impl.TriggerDao.loadTriggerMail(company.getCompanyKey(), template_key, rule.getRuleObjKey());
					triggerMails.add(triggerMail);
				}
			}

            // Only folders that are not archived are exported.
            List<Folder> folders = impl.folderDao.loadFoldersByProject(company.getCompanyKey(), projObjKey).stream().filter(f -> !f.isArchived()).collect(Collectors.toList());
            List projectColorTags = impl.colorTagDao.getColorTags(projObjKey);

			// Builds an extra WHERE fragment limiting resource usages to roots that are
			// non-archived tasks of this project and to usage type 'E'; only the project key, an
			// int, is appended.
			StringBuilder sb = new StringBuilder();
			sb.append(" AND u.root_obj_key IN (");
			sb.append("SELECT task_obj_key FROM task WHERE proj_obj_key=");
			sb.append(proj.getProjObjKey());
			sb.append(" AND is_archived_flag = 'N'");
			sb.append(")");
			sb.append(" AND u.type='E'");
			Literal extraWhere = new Literal(sb.toString());
			List resourceEstimates = impl.resourceReportIF.findResourceUsages(company.getCompanyKey(), extraWhere);
			
			CtuUtil ctuUtil = new CtuUtil();
			
			// These keys are the names the template xml/project.wm reads; renaming one here
			// requires the same change in the template.
			cont.put("ProjTemplate", tmpl);
			cont.put("UdaDefs", udaDefs);	
			cont.put("SdaDefs", sdaDefs);
			cont.put("BiaDefs", biaDefs);
			cont.put("SubTeams", subTeams);	
			cont.put("TreeRoot", tRoot);
			cont.put("DocTreeRoot", dRoot);
			cont.put("all_topics", all_topics);
			cont.put("all_tasks", all_tasks);
			cont.put("issue_types", issueTypes);
			cont.put("issue_type_menu_groups", issueTypeMenuGroups);
			cont.put("mars_issue_type_settings", mars_issue_type_settings);
			cont.put("all_required_doc", all_required_doc);
			cont.put("all_doc_dirs", all_doc_dirs);
			
			cont.put("tasks", tasks);
			cont.put("TaskDependencies", taskDependencies);
			cont.put("TaskConstraints", taskConstraints);
			cont.put("docs",docs);
			cont.put("toBeFilled",toBeFilled);
			cont.put("ProjUda", proj.getProjUda());
			cont.put("ProjSda", proj.getProjSda());
			cont.put("CtuUtil", ctuUtil);
			cont.put("ResourceEstimates", resourceEstimates);
			cont.put("public_report", public_report);
			cont.put("publicReports", publicReports);
			cont.put("rules", rules);
			cont.put("conditions", conditions);
			cont.put("taskNotifications", taskNotifications);
			cont.put("triggerMails", triggerMails);
			cont.put("folders", folders);
		    cont.put("colorTags", projectColorTags);

            String projectManagementType = impl.ProjectDao.getProjectManagementType(company.getCompanyKey(), projObjKey);
            cont.put("projectManagementType", projectManagementType);

            // Statuses are exported only for agile or hybrid projects; each status takes the first
            // color tag stored under its own key, if there is one.
            if (projectManagementType.equals("agile") || projectManagementType.equals("hybrid")) {
                List status = impl.statusDao.loadProjectStatus(company.getCompanyKey(), projObjKey);

                for (Iterator it = status.iterator(); it.hasNext(); ) {
                    Status statusItem = (Status)it.next();

                    List<ColorTag> colorTags = impl.colorTagDao.getColorTags(statusItem.getStatusObjKey());
                    if (colorTags.size() > 0)
                        statusItem.setColorTag(colorTags.get(0));
                }

                cont.put("status", status);
            }

			try {
			    // The working directory is the company temp directory plus the template key, so
			    // each template has its own directory; mkdir creates only the last path level.
			    String tmpDirPath = impl.companyIF.getTmpDir(company);
		        String xmlDirPath = tmpDirPath + "/" + tmpl.getTemplateKey();
				File xmlDir = new File(xmlDirPath);
				
				if (!xmlDir.exists()) 
					xmlDir.mkdir();
							 
				// Renders the populated context through xml/project.wm into project.xml inside the
				// working directory, then zips the whole directory to the template's zip path.
				impl.createXMLFile(xmlDirPath, "xml/project.wm", "project.xml", cont, lang);
				
				String filePath = impl.makeXMLZipFilePath(company, template_key);
				CtuUtil.zip(xmlDirPath, filePath);

				// The working directory is removed after zipping, so only the zip file remains.
				if (xmlDir.exists()) {
					impl.deleteTempXmlDir(xmlDir);
				}

	        } catch (IOException ioe) {
                throw new ServerException(ioe);
            }
			
			// Runs only after the zip has been written, so the flag marks a finished export.
			impl.ProjTemplateDao.setXMLCreatedFlag(company.getCompanyKey(), template_key);
			
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

		
	}

	// Runs the XML export inside the transaction aspect
	static final void exportDataAsXMLFiles_aroundBody116(ProjTemplateIFImpl impl, String domainID, String companyID,
			int projObjKey, int template_key, Context cont, boolean all_topics, boolean all_tasks,
			boolean mars_issue_type_settings, boolean all_required_doc, boolean all_doc_dirs, boolean public_report,
			boolean trigger_enabled, List udaSetList, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Fifteen slots: the instance, thirteen arguments with ints and booleans boxed, and the
		// join point, in the order the closure unpacks them.
		Object[] state = new Object[15];
		state[0] = impl;
		state[1] = domainID;
		state[2] = companyID;
		state[3] = Conversions.intObject(projObjKey);
		state[4] = Conversions.intObject(template_key);
		state[5] = cont;
		state[6] = Conversions.booleanObject(all_topics);
		state[7] = Conversions.booleanObject(all_tasks);
		state[8] = Conversions.booleanObject(mars_issue_type_settings);
		state[9] = Conversions.booleanObject(all_required_doc);
		state[10] = Conversions.booleanObject(all_doc_dirs);
		state[11] = Conversions.booleanObject(public_report);
		state[12] = Conversions.booleanObject(trigger_enabled);
		state[13] = udaSetList;
		state[14] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ProjTemplateIFImpl$AjcClosure115(state), ajc$tjp_39);
	}

}
