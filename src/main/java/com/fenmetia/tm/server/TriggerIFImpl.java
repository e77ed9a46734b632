/*
 * Runs the project trigger service: rules are loaded with their conditions and parameters through
 * TriggerDao, wrapped as Trigger objects and handed to the Coordinator when objects change. Two
 * scheduled walks send email. The due-day walk goes domain, company, project, object, and records
 * the mailed object keys per rule and day after the company step clears older records. The
 * repeater walk resends mails on their repeat gap. The rest builds HTML rule and condition
 * descriptions and creates, edits, clones, enables and deletes email and web-service rules from
 * FormSetting values, keeping the project's comma-separated notify-rule list in step.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskNotificationRecord;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.dao.ProjTemplateDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.trigger.CoordinationHelper;
import com.fenmetia.tm.server.trigger.Coordinator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.sql.DataSource;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.GenericRemoteClient;
import com.fenmetia.framework.common.RemoteClientFactory;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UserGroup;
import java.util.HashMap;
import java.util.StringTokenizer;
import com.fenmetia.tm.data.StateDef;
import java.util.Locale;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.TriggerMailRepeater;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.ProjUda;
import java.util.Map;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.WsdlDescription;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.File;
import org.apache.woden.WSDLFactory;
import org.apache.woden.WSDLReader;
import org.apache.woden.wsdl20.xml.DescriptionElement;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.google.common.collect.Lists;
import java.util.Objects;
import org.apache.woden.schema.Schema;
import org.apache.woden.wsdl20.xml.TypesElement;
import org.springframework.lang.Nullable;
import com.fenmetia.tm.data.ProjBia;


/**
 * Every field is an injected collaborator except the static logger, so no call leaves data in the
 * instance; state shared between steps goes through the DAOs and the project cache.
 */
@Service
public class TriggerIFImpl implements TriggerIF
{
	
	/**
	 * Read only by moveTask, which opens a connection from it around the DAO move and closes it
	 * afterwards.
	 */
	@Autowired private DataSource tmDB;
	@Autowired private TaskDaoIF TaskDao;
	@Autowired private ProjectDaoIF ProjectDao;
	@Autowired private WorkSheetDaoIF workSheetDaoIF;
	@Autowired private TriggerDaoIF TriggerDao;
	@Autowired private ProjTemplateDaoIF ProjTemplateDao;
	/**
	 * Every passTriggers variant ends by giving this collaborator the object or objects, the old
	 * object or objects, the project, the acting user and a trigger list.
	 */
	@Autowired private Coordinator _coordinator;
	/**
	 * Issues all new keys. Rule, condition, parameter, service and log keys come from the
	 * trigger_key sequence, mail keys from tm_mail_key and notification keys from
	 * task_notification_key.
	 */
	@Autowired private GenKey genKey;
	@Autowired private CompanyIF companyIF;
	/**
	 * The null initializers here and on objIF and userIF are overwritten when Spring injects the
	 * fields.
	 */
	@Autowired private DomainIF domainIF = null;
	@Autowired private DocIF docIF;
	@Autowired private NotifierIF notifierIF;
	@Autowired private ObjIF objIF = null;
	@Autowired private ProjectIF projectIF;
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;
	@Autowired private UserIF userIF = null;
	/**
	 * Used only to load issue states by issue type for the web-service trigger screens.
	 */
	@Autowired private MarsIF marsIF;
	
	
	/**
	 * Lifecycle hook with nothing to do, like stop below: the instance holds no resources of its
	 * own to open or release.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	/**
	 * Returns the project's rules as the DAO stores them, archived and disabled ones included;
	 * callers such as validRepeatRuleName and loadTriggerList apply their own tests.
	 */
	private List<Rule> loadRules(int proj_obj_key)
	{
		//load triggers on project
		return TriggerDao.loadTriggerRules(proj_obj_key);
	}

	/**
	 * Used by getTrigger, which passes the result on without a null check.
	 */
	Rule loadRule(int rule_obj_key)
	{
		Rule rule = TriggerDao.loadRule(rule_obj_key);
		return rule;
	}
	
	/**
	 * Returns the mail settings of one rule; both email paths stop without sending when this is
	 * null.
	 */
	TriggerMail loadTriggerMail(int companyKey, int projObjKey, int ruleObjKey)
	{
		return TriggerDao.loadTriggerMail(companyKey, projObjKey, ruleObjKey);
	}

	/**
	 * Notification settings of a rule: type flag, main condition key and additional condition
	 * keys. A null result makes the email paths skip the rule.
	 */
	@Override
	public TaskNotification loadTaskNotification(int companyKey, int projObjKey, int ruleObjKey)
	{
		return TriggerDao.loadTaskNotification(companyKey, projObjKey, ruleObjKey);
	}

	/**
	 * Bundles the object keys already stored for this rule on noticedAt (yyyyMMdd) into a record;
	 * the due-day path tests it with containsObjKey and adds to it after a successful send.
	 */
	@Override
	public TaskNotificationRecord getTaskNotificationRecord(final Company company, final Rule rule, final int noticedAt)
	{
		List<Integer> objKeys = TriggerDao.loadNotifiedObjKeys(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey(), noticedAt);
		TaskNotificationRecord record = new TaskNotificationRecord(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey(), noticedAt, objKeys);
		return record;
	}
	
	/**
	 * companyKey is not forwarded: the DAO looks the condition up by condition key first and rule
	 * key second, the reverse of this method's argument order.
	 */
	@Override
	public Condition loadCondition(int companyKey, int ruleObjKey, int condObjKey)
	{
		Condition cond = TriggerDao.loadCondition(condObjKey, ruleObjKey);
		return cond;
	}

	private List<Condition> loadCondList(int rule_obj_key)
	{
		return TriggerDao.loadTriggerConditions(rule_obj_key);
	}

	/**
	 * Builds one Trigger per stored rule of the project, each with its conditions and rule
	 * parameters, so the cost is two extra DAO reads per rule. Nothing is filtered here: disabled
	 * and archived rules are included, and every caller applies its own tests.
	 */
	@Override
	public List<Trigger> loadTriggerList(int companyKey, int projObjKey)
	{
		List<Trigger> triggerList = new ArrayList<Trigger>();

		List<Rule> ruleList = loadRules(projObjKey);

		ruleList.forEach((r) -> {
			Trigger trigger = new Trigger(r, loadCondList(r.getRuleObjKey()), loadRuleParams(companyKey, r.getRuleObjKey()));
			triggerList.add(trigger);
		});

		return triggerList;
	}

	/**
	 * Narrows loadTriggerList to triggers that report isValid and whose rule calls a remote
	 * service, keeping the DAO's order.
	 */
	@Override
	public List<Trigger> loadWsTriggerList(int companyKey, int projObjKey)
	{
		List<Trigger> result = new ArrayList<>();
		
		this.loadTriggerList(companyKey, projObjKey).stream()
			.filter(Trigger::isValid)
			.filter(t -> t.getRule().isToCallRemoteService())
			.forEach(result::add);
		
		return result;
	}

	/**
	 * Assembles a trigger for one rule key from three independent reads; the rule, condition list
	 * and parameter list go into the Trigger exactly as loaded.
	 */
	@Override
	public Trigger getTrigger(int companyKey, int ruleObjKey)
	{
		Rule rule = this.loadRule(ruleObjKey);
		List<Condition> conds = this.loadCondList(ruleObjKey);
		List params = this.loadRuleParams(companyKey, ruleObjKey);
		Trigger trigger = new Trigger(rule, conds, params);
		return trigger;
	}

	/**
	 * Entry point of the daily due-day mailing. The try wraps the whole loop, so a throwable
	 * escaping one domain would end the run for the domains after it; since the per-domain method
	 * catches its own throwables, this mainly guards the getDomains call.
	 */
	@Override
	public void sendEmailNotificationByDueDayWholeSys()
	{
		log.info("sendEmailNotificationByDueDayWholeSys(): start ...");
		try
		{
			for (Domain domain : this.domainIF.getDomains())
			{
				this.sendEmailNotificationByDueDayWholeDomain(domain);
			}
		} catch (Throwable e)
		{
			log.warn("sendEmailNotificationByDueDayWholeSys(): occur error when sendEmailNotificationByDueDayWholeDomain()!", e);
		}
		log.info("sendEmailNotificationByDueDayWholeSys(): ...end");
	}
	
	/**
	 * Walks one domain's companies. Suspended domains end the call after the end log line. Each
	 * company is fetched and processed in its own try, so a failure in one company is logged with
	 * its id and the loop moves on. A null domain still gets the id "null" for logging, but
	 * isSuspended then throws and the outer catch logs it.
	 */
	private void sendEmailNotificationByDueDayWholeDomain(Domain domain)
	{
		String domainId = (domain == null) ? "null" : String.valueOf(domain.getDomainID());
		log.info("sendEmailNotificationByDueDayWholeDomain(" + domainId + "): start ...");
		try
		{
			if (domain.isSuspended())
			{
				log.info("sendEmailNotificationByDueDayWholeDomain(" + domainId + "): ... end");
				return;
			}
			List<String> companyIds = this.companyIF.loadCompanyIDsByDomainID(domain.getDomainID());
			for (String companyId : companyIds)
			{
				try
				{
					Company company = this.companyIF.findCompany(domain.getDomainID(), companyId);
					// Passing null for today lets the company step compute the date in the
					// company's own time zone.
					this.sendEmailNotificationByDueDayWholeCompany(company, null);
				} catch (Throwable e)
				{
					log.warn("sendEmailNotificationByDueDayWholeDomain(): occur error when sendEmailNotificationByDueDayWholeCompany() for company(companyId=" + companyId + ")"
							+ " of domain(=" + domainId + ")!", e);
				}
			}
		} catch (Throwable e)
		{
			log.warn("sendEmailNotificationByDueDayWholeDomain(): occur error when sending EmailNotificationByDueDay whole domain(=" + domainId + ")!", e);
		}
		log.info("sendEmailNotificationByDueDayWholeDomain(" + domainId + "): ... end");
	}
	
	/**
	 * Walks one company's projects. Suspended or expired companies are skipped. A null today is
	 * set in the company's time zone, and its yyyyMMdd value keys every notification record
	 * written during this company's pass.
	 */
	private void sendEmailNotificationByDueDayWholeCompany(Company company, CtuDate today)
	{
		String companyKeyStr = (company == null) ? "null" : String.valueOf(company.getCompanyKey());
		log.info("sendEmailNotificationByDueDayWholeCompany(" + companyKeyStr + "): start ...");
		try
		{
			if (company.isSuspended() || company.isExpired())
			{
				log.info("sendEmailNotificationByDueDayWholeCompany(" + companyKeyStr + "): ... end");
				return;
			}
			if (today == null)
			{
				today = new CtuDate();
				today.setToToday(company.getTimeZone());
			}
			int noticedAt = today.getYYYYMMDD();
			int companyKey = company.getCompanyKey();
			// clears the records not noticed at today. This clear step runs once per company before
			// any project is visited. If it throws, the outer catch skips every project of this
			// company for this run.
			this.clearTaskNotificationRecordNotNoticedAt(companyKey, noticedAt);
			// Project keys are fetched once; each project runs in its own try, so one failing
			// project is logged and the next one still runs.
			for (Integer projObjKey : this.projectIF.findProjObjKeys(company.getCompanyKey(), ""))
			{
				try
				{
					ProjectBase pb = this.projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
					// The light project base is checked first so that projects with triggers off,
					// or closed or terminated, are skipped before the full project is loaded.
					if (!pb.isTriggerEnabled() || pb.isClosedOrTerminated())
					{
						continue;
					}
					Project proj = this.projectIF.getProject(company, projObjKey);
					// A null from getProject skips the project without a log entry.
					if (proj == null)
					{
						continue;
					}
					this.sendEmailNotificationByDueDayWholeProject(company, proj, today);
					// Evicts the project from the project cache after a successful pass; when the
					// pass throws, the catch is reached first and the eviction does not happen.
					this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
				} catch (Throwable e)
				{
					log.warn("sendEmailNotificationByDueDayWholeCompany(): occur error when sendEmailNotificationByDueDayWholeProject() for project(projObjKey=" + projObjKey + ")"
							+ " of company(=" + companyKeyStr + ")!", e);
				}
			}
		} catch (Throwable e)
		{
			log.warn("sendEmailNotificationByDueDayWholeCompany(): occur error when sending EmailNotificationByDueDay whole company(=" + companyKeyStr + ")!", e);
		}
		log.info("sendEmailNotificationByDueDayWholeCompany(" + companyKeyStr + "): ... end");
	}
	
	/**
	 * Sends due-day mails for every object of one project. The trigger list is loaded once,
	 * narrowed to due-day email rules and reused for all objects, so loading and filtering cost is
	 * paid per project, not per object. today is recomputed only when null.
	 */
	private void sendEmailNotificationByDueDayWholeProject(Company company, Project proj, CtuDate today) throws ServerException
	{
		String projObjKeyStr = (proj == null) ? "null" : String.valueOf(proj.getProjObjKey());
		log.info("sendEmailNotificationByDueDayWholeProject(" + projObjKeyStr + "): start ...");
		if (today == null)
		{
			today = new CtuDate();
			today.setToToday(company.getTimeZone());
		}
		List<Trigger> triggerList = this.loadTriggerList(company.getCompanyKey(), proj.getProjObjKey());
		// A null or empty list, or one with no rule left after filtering, ends the call after the
		// end log line without collecting any objects.
		if (triggerList != null && !triggerList.isEmpty())
		{
			// keep only enabled email rules notifying by due day
			Iterator<Trigger> triggerListItr = triggerList.iterator();
			// Keeps a trigger only when its rule is enabled, not archived, set to email, listed
			// among the project's email notification rules by CoordinationHelper, and has a task
			// notification whose byDueDay is true; everything else is removed through the iterator
			// so the list can change while it is walked.
			while (triggerListItr.hasNext())
			{
				Trigger trigger = triggerListItr.next();
				Rule rule = trigger.getRule();
				if (rule.isEnabled() && !rule.isArchived() && rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey()))
				{
					TaskNotification tNotify = this.loadTaskNotification(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey());
					if (tNotify == null || !tNotify.byDueDay())
					{
						triggerListItr.remove();
					}
				} else
				{
					triggerListItr.remove();
				}
			}
			if (triggerList.isEmpty())
			{
				log.info("sendEmailNotificationByDueDayWholeProject(" + projObjKeyStr + "): ... end");
				return;
			}
		}
		else
		{
			log.info("sendEmailNotificationByDueDayWholeProject(" + projObjKeyStr + "): ... end");
			return;
		}
		// Candidate objects in order: the project base, topics only when the project is
		// three-tier, the project's tasks, then the tasks of non-default UDA sets fetched
		// separately by project key.
		List<UdaEnabled> objList = new ArrayList<>();
		objList.add(proj.getProjBase());
		if (proj.getProjBase().isThreeTier())
		{
			objList.addAll(proj.getTopics());
		}
		objList.addAll(proj.getTasks());
		objList.addAll(this.taskIF.getAllTasksOfNonDefaultUdaSetByProjKey(proj.getProjObjKey()));
		List<Doc> docList;
		try
		{
			// The SQL fragment limits the documents to those whose parent key is not a document
			// key. If the lookup fails, the error is logged and the run continues with no
			// documents.
			docList = this.docIF.getDocsByRootKey(company, proj.getProjObjKey(), " AND d.parent_obj_key NOT IN (SELECT doc_obj_key FROM tm_doc)");
		} catch (Throwable e)
		{
			log.warn("sendEmailNotificationByDueDayWholeProject():occurs error when DocIF.getDocsByRootKey() at project(projObjKey=" + projObjKeyStr + ")!", e);
			docList = new ArrayList<>();
		}
		for(Doc doc : docList)
		{
			objList.add(doc);
			// A document whose type is 3 also contributes its children as separate candidates.
			if (doc.getDocType() == 3)
			{
				objList.addAll(doc.getChildren());
			}
		}
		// Each object is mailed in its own try. The catch only works out a kind name and key for
		// the warning; objects matching none of the four kinds are logged as unknown with key 0.
		for(UdaEnabled obj : objList)
		{
			try
			{
				this.sendEmailNotificationByDueDay(triggerList, obj, company, proj, today);
			} catch (Throwable e)
			{
				int objKey = 0;
				String objName = "unknown";
				if (obj instanceof ProjectBase)
				{
					objKey = ((ProjectBase) obj).getProjObjKey();
					objName = "projectBase";
				} else if (obj instanceof TopicBase)
				{
					objKey = ((TopicBase) obj).getTopicObjKey();
					objName = "topicBase";
				} else if (obj instanceof TaskBase)
				{
					objKey = ((TaskBase) obj).getTaskObjKey();
					objName = "taskBase";
				} else if (obj instanceof Doc)
				{
					objKey = ((Doc) obj).getDocObjKey();
					objName = "doc";
				}
				log.warn("sendEmailNotificationByDueDayWholeProject():occurs error when sendEmailNotificationByDueDay() for " + objName + "(objKey=" + objKey + ") at project(projObjKey=" + projObjKeyStr + ")!", e);
			}
		}
		log.info("sendEmailNotificationByDueDayWholeProject(" + projObjKeyStr + "): ... end");
	}
	
	/**
	 * Fans one object out over the trigger list. Objects whose computeObjType is -1, and closed or
	 * terminated projects, are rejected once here; then each trigger passing the same rule tests
	 * as the project pass goes to the single-trigger overload, which checks them again. today is
	 * filled only when the list is not empty.
	 */
	private void sendEmailNotificationByDueDay(List<Trigger> triggerList, UdaEnabled obj, Company company, Project proj, CtuDate today) throws ServerException
	{
		ProjectBase pb = proj.getProjBase();
		int objType = TMServerUtil.computeObjType(obj);
		if (objType == -1)
		{
			return;
		}
		if (pb == null || pb.isClosedOrTerminated())
		{
			return;
		}
		if (triggerList != null && !triggerList.isEmpty())
		{
			if (today == null)
			{
				today = new CtuDate();
				today.setToToday(company.getTimeZone());
			}
			Iterator<Trigger> triggers = triggerList.iterator();
			while (triggers.hasNext())
			{
				Trigger trigger = triggers.next();
				Rule rule = trigger.getRule();
				if (rule.isEnabled() && !rule.isArchived() && rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey()))
				{
					this.sendEmailNotificationByDueDay(trigger, obj, company, proj, today);
				}
			}
		}
	}

	
    /**
     * Static, so it is ready for every instance method even though it is declared in the middle of
     * the class.
     */
    private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);
	
	/**
	 * Decides for one object and one rule whether to mail today, and records the send. Cheap
	 * checks run first: object type, project state, rule flags, archived object, notification and
	 * mail setup, today's record, main condition and additional conditions. Only then is the email
	 * date worked out and compared with today.
	 */
	private void sendEmailNotificationByDueDay(Trigger _tr, UdaEnabled _obj, Company _company,
			Project _proj, CtuDate _today) throws ServerException{
		if(_today == null){
			_today = new CtuDate();
			_today.setToToday(_company.getTimeZone());
		}
		
		ProjectBase _projBase = _proj.getProjBase();
		int objType = TMServerUtil.computeObjType(_obj);
		
		if(objType == -1)
			return;
		
		if(!(_projBase == null || _projBase.isClosedOrTerminated()) ){
			Rule rule = _tr.getRule();
			if(!(!rule.isEnabled() || rule.isArchived() || !rule.isToEmail() || 
					!CoordinationHelper.isProjEmailNotifcationRule(_proj, rule.getRuleObjKey()))){
				int objKey = 0;
				boolean isArchived = false;
				// objType 1 uses the project key and is never archived; 2, 3 and 6 read the key
				// and archived flag of a topic, task or document. Any other value leaves objKey at
				// 0 and isArchived false.
				switch(objType){
				
				case 1:
					objKey = _proj.getProjObjKey();
					break;
				case 2:
					objKey = ((TopicBase)_obj).getTopicObjKey();
					isArchived = ((TopicBase)_obj).isArchived();
					break;
				case 3:
					objKey = ((TaskBase)_obj).getTaskObjKey();
					isArchived = ((TaskBase)_obj).isArchived();
					break;
				case 6:
					objKey = ((Doc)_obj).getDocObjKey();
					isArchived = ((Doc)_obj).isArchived();
					break;
				}
				if(isArchived)
					return;
				
				//load taskNotification for proj email notificational rule - triggerMail
				TaskNotification tNotify = loadTaskNotification(_company.getCompanyKey(), 
						rule.getProjObjKey(), rule.getRuleObjKey());
				TriggerMail tMail = loadTriggerMail(_company.getCompanyKey(), 
						rule.getProjObjKey(), rule.getRuleObjKey());
				
				//operating record for the triggerMail
				if(tNotify != null && tNotify.byDueDay() && tMail != null)
				{
					int noticedAt = _today.getYYYYMMDD();
					// The record lists the keys already mailed for this rule today. Finding objKey
					// there stops the call, so a second walk on the same day does not mail the
					// object again.
					TaskNotificationRecord tNotifyRecord = getTaskNotificationRecord
							(_company, rule, noticedAt);
					if (tNotifyRecord.containsObjKey(objKey)) {
	 					return;
					}
					
					//check the main condition for the tNotify
					Condition mainCondition = loadCondition(_company.getCompanyKey(), rule.getRuleObjKey(),
							tNotify.getMainCondKey());
					
					//ignore the tNotify when the condition's uda set is not enabled in the project
					if(!_proj.getProjBase().isUdaSetEnabled(mainCondition.getUdaSet()))
						return;
					// Only these case-on values can send; any other value falls to default and
					// nothing happens. The block has no break, so after a normal finish control
					// drops into default, which only breaks.
					switch(mainCondition.getCaseOn()){
					case 104:
					case 105:
					case 109:
					case 110:
					case 111:
					case 112:
					case 114:
					case 120:
					case 200:
					case 300:
					{
						// to account of single condition or multiple conditional notification rule same time.
						Set additionalCondObjKeySet = new HashSet();
						if(tNotify.getAdditionalCondKeys()!=null) {
	    					// parse the additional condition array
	    					additionalCondObjKeySet.addAll(CtuUtil.makeTokens(tNotify.getAdditionalCondKeys().trim(), ","));
	    				}

						// For case-on 105 and 110 with an SDA reference from 0 to 19, the SDA
						// definition must exist and be enabled in the project, or nothing is sent
						// for this object. Other references skip this check.
						if((mainCondition.getCaseOn() == 105 ||
						   mainCondition.getCaseOn() == 110) && 
						   mainCondition.getUdaRefNo() >= 0 && mainCondition.getUdaRefNo() <= 19) {
							SdaDef sdaDef = _proj.getProjSda().getSdaDef(mainCondition.getUdaSet(), mainCondition.getUdaRefNo());
							if(sdaDef == null || sdaDef.isEnabled() == false) {
								return;
							}
						}
						//a required main condition must match unless it's a repeated trigger mail
	    				if(mainCondition.isMust() == true && !tMail.isRepeatedTriggerMail()) {
	    					// A mandatory main condition must match the object unless the mail
	    					// repeats; repeating mails skip this match. No old object is passed to
	    					// the matcher.
	    					if(CoordinationHelper.matchCondition(_company.getCompanyKey(), _obj, null, mainCondition, _proj, _today) == false) {
	    							return;
	    					}
	    				}
	    				
	    				/*
	    				 * check the required additional ("and") conditions; all of them must be
	    				 * satisfied to receive an email.
	    				 */
	    				boolean matchesAdditionalCond = true;
	    				boolean needsToCheckAdditionalCond = !additionalCondObjKeySet.isEmpty();
	    				if(needsToCheckAdditionalCond == true){
	    					// Only conditions that are both listed as additional and flagged must
	    					// take part. The result is ANDed, so one mismatch is enough to stop
	    					// the mail, but the loop still evaluates every listed condition.
	    					Iterator _iter = _tr.getCondition().iterator();
		    				while(_iter.hasNext()){
		    					Condition cond = (Condition)_iter.next();
		    					//check AND conditions
		    					if(additionalCondObjKeySet.contains("" + cond.getCondObjKey()) && cond.isMust()){
		    						matchesAdditionalCond &= CoordinationHelper.matchCondition(_company.getCompanyKey(), _obj, null, cond, _proj, _today);
		    					}
		    				}
	    				}
	    				if(!matchesAdditionalCond){
	    					return;
	    				}
	    				
	    				/*
	    				 * Compute the date the email is due on; emails are only sent on that date
	    				 * (or on repeat days after it).
	    				 */
	    				CtuDate emailDate = new CtuDate();
	    				// The date value comes from the BIA value for case-on 114 (read only when
	    				// the object is a task, objType 3), from the SDA value for 105 and 110,
	    				// and from the UDA value otherwise. Any exception while reading or parsing
	    				// leaves it 0, and a value of 0 or less ends the call just below.
	    				int intXdaDateValue = 0;
	    				int udaRefNo = mainCondition.getUdaRefNo();
	    				try {
			    			// for BIA use
			    			if(mainCondition.getCaseOn() == 114) {
			    				if (objType == 3) {
									intXdaDateValue = Integer.parseInt(
											((TaskBase)_obj).getBiaValue(udaRefNo));
								}
			    			}
			    			// for SDA use
			    			else if(mainCondition.getCaseOn() == 105 || 
			    					mainCondition.getCaseOn() == 110)
								intXdaDateValue = 
										Integer.parseInt(_obj.getSdaValue(udaRefNo));
			    			else
			    				intXdaDateValue = 
			    					Integer.parseInt(_obj.getUdaValue(udaRefNo));
	    				}
	    				catch (Exception e) {
						}
	    				//the date of the value is already 0,donot need to compare whether the date is equal to today;
	    				if(intXdaDateValue <= 0)
	    					return;
	    				// emailDate starts at the stored date value; a floating condition moves it
	    				// back by the threshold in days. Example: threshold 3 makes the email date
	    				// three days before the stored date, threshold -2 two days after it. A
	    				// non-numeric threshold logs a warning and sends nothing.
	    				try{
	    					emailDate.setDate(intXdaDateValue);
	    					if(mainCondition.isFloatingCondition()){
	    						emailDate.addDays(Integer.parseInt(mainCondition.getThreshold()) * -1);
	    					}
	    				}
	    				catch(NumberFormatException nfe){
	    					log.warn("emailDate.setDate failed ! " + nfe);
	    					return;
	    				}
			    		
	    				// A repeating mail may also go out after the email date, on every day
	    				// whose distance from it is a multiple of the repeat gap. Example: gap 7
	    				// with an email date 14 days back gives 14 % 7 == 0 and sends; 10 days
	    				// back leaves 3 and does not. A gap of 0 or less means no repeats.
	    				boolean canSendRepeatedTriggerMail = false;
	    				if(tMail.isRepeatedTriggerMail()){
	    					if(tMail.getRepeatGap()>0)
	    						canSendRepeatedTriggerMail = emailDate.isOlder(_today) && emailDate.daysBetween(_today)%tMail.getRepeatGap()==0;
	    				}
	    				
	    				// Sends on the exact email date, or on a repeat day worked out above; the
	    				// notification's event flag is passed through to the mailer.
	    				if(emailDate.isEqual(_today) || canSendRepeatedTriggerMail){
	    					// The object key is added and stored only when
	    					// sendEmailNotificationImmediately reports that the mail went out.
	    					if(!sendEmailNotificationImmediately(objType, _obj, _company,_proj, mainCondition, tMail,tNotify.isSentAsOutlookEvent()))
	    						return;
	    					// Adding objKey to today's record and calling store is what lets the
	    					// containsObjKey check above skip this object on later walks the same
	    					// day.
	    					tNotifyRecord.addObjKey(objKey);
	    					tNotifyRecord.store(null);
	    					log.info("sendEmailNotificationByDueDay(): stored taskNotifyRecord for ruleObjKey="
	    							+ rule.getRuleObjKey() + ", objKey=" + objKey);
	    				}
					}
					default:
						break;
					}
				}
				
			}
		}
	}

	/**
	 * Same as the five-argument form with no acting user (null).
	 */
	@Override
	public void passTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj)	throws ServerException {
		passTriggers(_obj, _oldObj, _companyKey, _proj, null);
	}
	
	/**
	 * Batch form. When _oldObjList is given it must match _objList in size, pairing old and new
	 * objects by index; a null _oldObjList marks the whole call as creation for the batch steps.
	 */
	@Override
	public void passTriggers(List<? extends UdaEnabled> _objList, List<? extends UdaEnabled> _oldObjList,
			int _companyKey, Project _proj, User _actor)	throws ServerException {
		
		if(_oldObjList != null && _oldObjList.size() != _objList.size())
			throw new ServerException("oldObjects should have the same size as objects");
		
		// Worksheets keep their triggers under the worksheet key, other projects under the project
		// key; every passTriggers variant makes the same choice.
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		
		List<Trigger> triggerList = loadTriggerList(_companyKey, rootObjKey);
		
		// With no triggers the coordinator is not called at all.
		if (triggerList == null || triggerList.isEmpty())
			return;
		
		final boolean isCreate = _oldObjList == null;
		
		//do batch creation of task
		List<Trigger> batchCreateList = (List<Trigger>) triggerList.stream().filter(Trigger::isBatchCreate).collect(Collectors.toList());
		
		if(!batchCreateList.isEmpty()) {
			//exclude the batchCreate trigger from the list
			triggerList = (List<Trigger>) triggerList.stream().filter(x -> !x.isCreate() && !x.isBatchCreate()).collect(Collectors.toList());

			_coordinator.passTriggers(_objList, _oldObjList, _companyKey, _proj, _actor, batchCreateList, isCreate);
		}
		
		//do batch update
		List<Trigger> batchUpdateList = (List<Trigger>) triggerList.stream().filter(Trigger::isBatchUpdate).collect(Collectors.toList());
		
		if(!batchUpdateList.isEmpty()) {
			triggerList = (List<Trigger>) triggerList.stream().filter(x -> !x.isUpdate() && !x.isBatchUpdate()).collect(Collectors.toList());
			_coordinator.passTriggers(_objList, _oldObjList, _companyKey, _proj, _actor, batchUpdateList, isCreate);
		}
		
		// What remains runs per object with the old object at the same index, or null when
		// creating; the final coordinator flag here is false.
		int oldObjCounter = 0;
		for(UdaEnabled _obj: _objList) {
			_coordinator.passTriggers(_obj, _oldObjList != null ? _oldObjList.get(oldObjCounter) : null, _companyKey, _proj, _actor, triggerList, false);
			oldObjCounter++;
		}
	}

	/**
	 * Single-object form; the last coordinator flag is false, while passIssueRelatedTriggers
	 * forwards its own flag in that place.
	 */
	@Override
	public void passTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj, User _actor)	throws ServerException {
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		List TriggerList = loadTriggerList(_companyKey, rootObjKey);
		if (TriggerList==null || TriggerList.isEmpty())
			return;

		_coordinator.passTriggers(_obj, _oldObj, _companyKey, _proj, _actor, TriggerList, false);
	}
	
	/**
	 * Differs from the single-object passTriggers only in forwarding isRelated as the
	 * coordinator's last argument.
	 */
	@Override
	public void passIssueRelatedTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj, User _actor, boolean isRelated) throws ServerException {
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		List TriggerList = loadTriggerList(_companyKey, rootObjKey);
		if (TriggerList==null || TriggerList.isEmpty())
			return;
		_coordinator.passTriggers(_obj, _oldObj, _companyKey, _proj, _actor, TriggerList, isRelated);
	}

	/**
	 * Picks the first return-type parameter that has a value column (anything but -1) and lets
	 * topicIF write returnValue into the topic. Without such a parameter nothing is written.
	 */
	@Override
	public void writeBackRetrunValue(int companyKey, Project proj, TopicBase topic, List<RuleParameter> params, String returnValue)
			throws ServerException {
		boolean isSetReturnValue = false;
		RuleParameter returnParam = null;
		for(RuleParameter p: params){
			if(p.isReturnType()){
				if(p.getValueColumn()!=-1){
					isSetReturnValue = true;
					returnParam = p;
					break;
				}
			}
		}
		if(isSetReturnValue == true)
			topicIF.updateTopicFromWebService(companyKey, proj, topic, returnParam, returnValue);
	}
	
	/**
	 * Task twin of the topic variant, delegating to taskIF; unlike it, this one declares no
	 * checked exception.
	 */
	@Override
	public void writeBackRetrunValue(int companyKey, Project proj, TaskBase task, List<RuleParameter> params, String returnValue) {
		boolean isSetReturnValue = false;
		RuleParameter returnParam = null;
		for(RuleParameter p: params){
			if(p.isReturnType()){
				if(p.getValueColumn()!=-1){
					isSetReturnValue = true;
					returnParam = p;
					break;
				}
			}
		}
		if(isSetReturnValue == true)
			taskIF.updateTaskFromWebService(companyKey, proj, task, returnParam, returnValue);
	}

	/**
	 * Moves a task under a new parent, then evicts the parent from the object cache. A
	 * SQLException while getting or setting up the connection becomes a ServerException; a failure
	 * while closing it is ignored.
	 */
	@Override
	public void moveTask(int task_obj_key, int parent_obj_key, int company_key) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

			TaskDao.moveTask(task_obj_key, parent_obj_key, 1000000);
			objIF.removeCachedObject(company_key, parent_obj_key);
		} catch (SQLException e) {
			throw new ServerException(e);
        } finally {
    		if (conn != null) {
    			try {
    				conn.close();
    			} catch (Exception e2) {}
    		}
    	}
	}

	/**
	 * Calls a remote operation: a client of the named class is created and given host, port,
	 * protocol, URL path, namespace and operation name, then the encoded parameters are decoded
	 * into arguments. A bad number in the parameters logs a warning and skips the call. A
	 * ServerException from invoke is only logged, so the caller cannot tell a failed call from a
	 * successful one.
	 */
	@Override
	public void doRemoteServiceCall(int projObjKey, int taskObjKey, 
			String remoteHost, String remoteProtocol, String remoteTCPPort, 
			String remoteURLPath, String namespaceURI, String opName, 
			String encodedParameters, String remoteClientClass) throws ServerException {

		log.debug("do remote service call");
		
		GenericRemoteClient client = RemoteClientFactory.createClient(remoteClientClass);
		client.setRemoteHost(remoteHost);
		client.setRemoteTCPPort(remoteTCPPort);
		client.setRemoteProtocol(remoteProtocol);
		client.setRemoteURLPath(remoteURLPath);
		client.setRemoteOperationNamespaceURI(namespaceURI);
		client.setRemoteOperationName(opName);

		Vector opArgs = new Vector();
		//compute parameters from encodedParameters
		try{
			computeParameters(projObjKey, taskObjKey, opArgs, encodedParameters);
		}catch(NumberFormatException NFE){
			log.warn("compute parameters failed ! " + NFE);
			return;
		}
		Object[] opArgArray = opArgs.toArray();
		try{
			client.invoke(opArgArray);
		}catch(ServerException se){
			log.warn("do remote service call failed ! " + se);
		}
	}

	/**
	 * Replaces ${proj_obj_key} and ${task_obj_key}, splits on commas, and turns each type:value
	 * token into a typed argument. Example: "2:${task_obj_key},1:abc" with task key 57 gives
	 * Integer 57 and String "abc". Values cannot hold commas but may hold further colons, since
	 * the first colon splits; tokens without a colon are dropped.
	 */
	private void computeParameters(int projObjKey, int taskObjKey, Vector<Object> opArgs, String encodedParameters) 
	throws NumberFormatException{
		if(Pattern.matches(".*\\$\\{proj_obj_key\\}.*", encodedParameters)){
			encodedParameters = encodedParameters.replace("${proj_obj_key}", "" + projObjKey);
		}
		
		if(Pattern.matches(".*\\$\\{task_obj_key\\}.*", encodedParameters)){
			encodedParameters = encodedParameters.replace("${task_obj_key}", "" + taskObjKey);
		}
		
		List params = CtuUtil.makeTokens(encodedParameters, ",");
		//<type:value,type:value,......,> 
		//for array - 1001:1;2;3 ..add 1000 to the original type  
		for(String param: (List<String>)params){
			if(param.contains(":")){
				int _parClassType = 0;
				String _parValue = null;
				// A non-numeric type code throws NumberFormatException, which doRemoteServiceCall
				// catches to abandon the call.
				_parClassType = Integer.parseInt(param.substring(0, param.indexOf(":")));
				_parValue = param.substring(param.indexOf(":") + 1);
				opArgs.add(computeParameter(_parClassType, _parValue));
			}
		}		
	}
	
	/**
	 * Type codes 1 to 5 give String, Integer, Long, Float and Double; codes 1001 to 1005 give
	 * arrays of the same types. An unknown code gives null, which computeParameters still adds as
	 * an argument.
	 */
	private Object computeParameter(int parClassType, String parValue) 
	throws NumberFormatException{
		Object _obj = null;
		switch(parClassType){
		case 1:
			_obj = new String(parValue);
			break;
		case 2:
			_obj = Integer.valueOf(parValue);
			break;
		case 3:
			_obj = Long.valueOf(parValue);
			break;
		case 4:
			_obj = Float.valueOf(parValue);
			break;
		case 5:
			_obj = Double.valueOf(parValue);
			break;
		//array type
		case 1001:
			_obj = getParArray(1, parValue);
			break;
		case 1002:
			_obj = getParArray(2, parValue);
			break;
		case 1003:
			_obj = getParArray(3, parValue);
			break;
		case 1004:
			_obj = getParArray(4, parValue);
			break;
		case 1005:
			_obj = getParArray(5, parValue);
			break;
		}
		return _obj;
	}
	
	/**
	 * Splits on semicolons and converts every item with the same five-type table before
	 * finalizeParArray builds the typed array. Example: type 2 with "1;2;3" gives an Integer array
	 * holding 1, 2 and 3.
	 */
	private Object[] getParArray(int parClassType, String paramValue) 
	throws NumberFormatException{
		Vector tmpBin = new Vector();
		List parValues= CtuUtil.makeTokens(paramValue,";");
		Object _obj = null;
		for(String parValue: (List<String>)parValues){
			switch(parClassType){
			case 1:
				_obj = new String(parValue);
				break;
			case 2:
				_obj = Integer.valueOf(parValue);
				break;
			case 3:
				_obj = Long.valueOf(parValue);
				break;
			case 4:
				_obj = Float.valueOf(parValue);
				break;
			case 5:
				_obj = Double.valueOf(parValue);
				break;
			}
			tmpBin.add(_obj);
		}
		return finalizeParArray(parClassType, tmpBin);
	}
	
	/**
	 * Copies the items into an array of the exact element class (String[], Integer[], Long[],
	 * Float[] or Double[]) so the client receives a typed array; an unknown type returns null.
	 */
	private Object[] finalizeParArray(int parClassType, Vector<Object> tmpParArr){
		int length = tmpParArr.size();
		Object[] result = null;
		switch(parClassType){
		case 1:
			result = new String[length];
			for(int i = 0; i < length; i++)
				result[i] = (String)tmpParArr.get(i);
			break;
		case 2:
			result = new Integer[length];
			for(int i = 0; i < length; i++)
				result[i] = (Integer)tmpParArr.get(i);
			break;
		case 3:
			result = new Long[length];
			for(int i = 0; i < length; i++)
				result[i] = (Long)tmpParArr.get(i);
			break;
		case 4:
			result = new Float[length];
			for(int i = 0; i < length; i++)
				result[i] = (Float)tmpParArr.get(i);
			break;
		case 5:
			result = new Double[length];
			for(int i = 0; i < length; i++)
				result[i] = (Double)tmpParArr.get(i);
			break;
		}
		return result;
	}

	/**
	 * Handles a rule firing on a changed object. Due-day notifications return at once and are left
	 * to the daily walk. Other notifications are mailed right away, and a repeating mail gets its
	 * repeater row for this rule and object replaced so later repeats count from today. Returns
	 * quietly when the object kind is unknown or mail or notification settings are missing.
	 */
	@Override
	@Transactional
	public void sendEmailNotification(int companyKey, Project proj, UdaEnabled obj, UdaEnabled oldObj, Trigger trigger)
			throws ServerException {
		boolean couldBeScheduledEmail = false;
		boolean sendAsOutlookCalendar = false;
		int udaRefNo = -1;
		int b4Notify = 0;
		int hhmm = 0;
		int creator = 0;
		int itemObjType = -1;
		int itemObjKey = -1;
		int alarmType = -1;
		CtuDate emailDate = new CtuDate();
		CtuDate today = new CtuDate();
		Company comp = null;
		Condition mainCondition = null;
		String additionalConditionObjKeys = "";
		
		TriggerMail tMail = null;
		TaskNotification tNotify = null;
		
		itemObjType = TMServerUtil.computeObjType(obj);
		
		if(itemObjType == -1) return;
		
		
		// The company is found by key alone; its time zone sets today below.
		comp = this.companyIF.findCompany(companyKey);
		Rule rule = trigger.getRule();
		tMail = this.loadTriggerMail(companyKey, rule.getProjObjKey(), rule
				.getRuleObjKey());
		tNotify = this.loadTaskNotification(companyKey, rule.getProjObjKey(), rule
				.getRuleObjKey());
		if (tMail == null || tNotify == null) return;
		
		if(tNotify.byDueDay()){
			return;
		}else{
			// mainCondition can be null; the debug line reports it, and the repeater step checks
			// it before use.
			mainCondition = this.loadCondition(companyKey, rule.getRuleObjKey(), tNotify.getMainCondKey());
			log.debug("find main condtion " + tNotify.getMainCondKey() 
					+ (mainCondition == null ? " failed !" : " success !"));
			additionalConditionObjKeys = tNotify.getAdditionalCondKeys();
			
			today.setToToday(comp.getTimeZone());
			
			// Topic, task and document give their key and alarm types 4, 3 and 5; the project and
			// other kinds keep -1 for both.
			switch (itemObjType) {
	
			case 2:
				itemObjKey = ((TopicBase) obj).getTopicObjKey();
				alarmType = 4;
				break;
			case 3:
				itemObjKey = ((TaskBase) obj).getTaskObjKey();
				alarmType = 3;
				break;
			case 6:
				itemObjKey = ((Doc) obj).getDocObjKey();
				alarmType = 5;
				break;
			default:
				break;
			
			}
			
			couldBeScheduledEmail = tNotify.byDueDay();
			sendAsOutlookCalendar = tNotify.isSentAsOutlookEvent();
			
			
			
			log.debug("couldBeScheduledEmail ? " + couldBeScheduledEmail);
			
			if(!couldBeScheduledEmail){
				// The send result is not checked on this path; a failure has already been logged
				// by sendEmailNotificationImmediately.
				this.sendEmailNotificationImmediately(itemObjType, obj, comp, proj, mainCondition, tMail, sendAsOutlookCalendar);
				// For repeating mails the old repeater row of this rule and object is deleted and
				// a new one is created with both date arguments set to today, carrying the main
				// and additional condition keys that processTriggerMailRepeater rechecks later.
				if(mainCondition != null && tMail.isRepeatedTriggerMail()){
					this.TriggerDao.deleteTriggerMailRepeater(rule.getRuleObjKey(), itemObjKey);
					this.TriggerDao.createTriggerMailRepeater(tMail.getMailObjKey(),rule.getRuleObjKey(),companyKey,proj.getProjObjKey(),itemObjKey,mainCondition.getCondObjKey() ,additionalConditionObjKeys, today.getYYYYMMDD(), today.getYYYYMMDD());
				}
				return;//send directly,return here.
			}else{//schedule to send e-mail,but e-mail will be sent on the day before specified due-date,-number of days
				log.debug("match condition: " + mainCondition.getCondObjKey());
				udaRefNo = mainCondition.getUdaRefNo();
				if(mainCondition.getCaseOn() == 114){
					b4Notify = Integer.parseInt(((TaskBase)obj).getBiaValue(udaRefNo));
				}else{
					if(mainCondition.getCaseOn() == 105
							|| mainCondition.getCaseOn() == 110){
						b4Notify = Integer.parseInt(obj.getSdaValue(udaRefNo));
					}else{
						b4Notify = Integer.parseInt(obj.getUdaValue(udaRefNo));
					}
				}
				
				try{
					emailDate.setDate(b4Notify);
					emailDate.addDays(Integer.parseInt(mainCondition.getThreshold()) * -1);
				}catch(NumberFormatException nfe){
					log.debug("emailDate.setDate failed ! " + nfe);
				}
				
				if(today.isEqual(emailDate)){
					this.sendEmailNotificationImmediately(itemObjType, obj, comp, proj, mainCondition, tMail, sendAsOutlookCalendar);
				}else{
					creator = comp.getCompanyKey();
					Alarm alarm = new Alarm(creator, alarmType, itemObjKey,
							rule.getRuleObjKey(),mainCondition.getCondObjKey(),
							comp.getCompanyId(), comp.getDomainId(),
							emailDate.getYYYYMMDD(), hhmm, 0);
					try{
						((NotifierIFImpl)this.notifierIF).addAlarmForProjEmailNotificationRule(alarm);
					}catch(ServerException se){
						log.debug("add alarm for proj email notification rule failed ! " + se);
					}
					
				}
				
				if(mainCondition != null && tMail.isRepeatedTriggerMail()){
					this.TriggerDao.deleteTriggerMailRepeater(rule.getRuleObjKey(), itemObjKey);
					this.TriggerDao.createTriggerMailRepeater(tMail.getMailObjKey(),rule.getRuleObjKey(),companyKey,proj.getProjObjKey(),itemObjKey,mainCondition.getCondObjKey(),additionalConditionObjKeys, emailDate.getYYYYMMDD(), today.isEqual(emailDate)?today.getYYYYMMDD():-1);
				}
			}
		}
	}
	
	/**
	 * Only object types 2, 3 and 6 are mailed. Failures are logged and give false.
	 */
	private boolean sendEmailNotificationImmediately(int objType, Object obj, Company comp, Project proj, Condition condition, TriggerMail tMail, boolean sendAsOutlookEvent){
		try{
			switch(objType){
			case 2:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (TopicBase)obj, condition, tMail, sendAsOutlookEvent);
				break;
			case 3:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (TaskBase)obj, condition, tMail, sendAsOutlookEvent);
				break;
			case 6:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (Doc)obj, condition, tMail, sendAsOutlookEvent);
				break;
			}
			// Object types other than 2, 3 and 6 pass through the switch untouched and still
			// return true. A failed cast of notifierIF is a RuntimeException and so also gives
			// false.
			return true;
		}catch(RuntimeException | ServerException ex){
			log.warn("send email immediately for proj email notification rule failed !", ex);
			return false;
		}
	}

	


	/**
	 * Rewrites the project's comma-separated email notify rule list: every entry equal to ruleKey
	 * after trimming is dropped, and unless isDel the key is appended once at the end. Example:
	 * entries 5 and 7 with ruleKey 7 give "5,7," when adding and "5," when deleting. Each kept
	 * entry is trimmed and followed by a comma.
	 */
	void updateProjectEmailNotifyRules(ProjectBase projBase, int ruleKey, boolean isDel) {
		
		
		String strAddRuleKey = Integer.toString(ruleKey);
		
		List rulesList = projBase.getEmailNotifyRuleKeys();
		
		StringBuilder ruleKeys = new StringBuilder();
				
		
	
		for (int i=0; i<rulesList.size(); i++) {
			
			String sEle = (String) rulesList.get(i);
			
			if (sEle.trim().equals(strAddRuleKey) == false) {
				ruleKeys.append(sEle.trim());
				ruleKeys.append(",");
			}
			
		}
		
		
		if (isDel == false) {
		
	        if (ruleKeys.toString().trim().length() > 0 && ruleKeys.toString().endsWith(",") == false) {
	            
	        	ruleKeys.append(",");
	        	
	        }
	        
	        ruleKeys.append(strAddRuleKey);
			ruleKeys.append(",");
		}
		
		// Writes to the database directly and touches no cache, so callers that need the new list
		// evict the project themselves.
		ProjectDao.setProjEmailNotifyRules(projBase.getProjObjKey(), ruleKeys.toString());
	}

	
	/* Checks each notice target of the form PREFIX_x_refNo against the fields of the given UDA set
	 * and adds a message for every unknown one. Returns the targets whose prefix is SDA, PDA, UDA or TOPIC-UDA.
	 */
	private HashMap validateEmailListWithUdaSet(ValidationException ve, Project project, Company company, User user, int uda_set_type, HashMap valueMap,
			int fieldType) {
		
		
		// The undefined-target message is a format string that receives the map key of the
		// offending entry.
		CtuResourceBundle rb = user.getResourceBundle();
		
				
		String msg1 = rb.getString("wm.label.undefined_notice_target");
		
		
		
		String value;
		String accumulator;
		StringTokenizer st;
		int fieldRefNo = -1;
		
		HashMap validMap = new HashMap();
		
		String sdaKey = "SDA";
		String pdaKey = "PDA";
		String udaKey = "UDA";
		
		String topicUdaKey = "TOPIC-UDA";
		
		String key;
		
		int fieldSet = 0;
		
		
		Iterator i = valueMap.keySet().iterator();
		
		while (i.hasNext()) {
			
			key = (String) i.next();
			
			value = (String) valueMap.get(key);
			fieldSet = 0;
			fieldRefNo = -1;

			// Values that split into fewer than three underscore parts are neither returned nor
			// reported.
			st = new StringTokenizer (value, "_");
			
			if (st.countTokens() >= 3) {
				
				
				accumulator = st.nextToken();
				if (accumulator.equalsIgnoreCase(sdaKey))
					fieldSet = 1;
				else {
					
					if (accumulator.equalsIgnoreCase(pdaKey))
						fieldSet = 2;
					else {
						
						if (accumulator.equalsIgnoreCase(udaKey))
							fieldSet = 3;
						else
							if (accumulator.equalsIgnoreCase(topicUdaKey))
								fieldSet = 4;
					}
					
				}
				
				// A known prefix is enough to be returned, even if the checks below then report
				// the entry; every caller here throws on collected messages before using the map.
				if (fieldSet > 0) {
				
					validMap.put(key, value);
					

				}
				
				
					// Normalises the reference: -998 becomes 0, negatives lose their sign, and
					// values of 10000 or more lose 10000. Example: -10005 turns into 10005 and
					// then 5. A non-numeric reference skips the entry without a message.
					try {
		
						accumulator = st.nextToken();
						
													
				    	accumulator = st.nextToken();
				    	
				    	fieldRefNo = Integer.parseInt(accumulator);
				    	
				    	
				    	if (fieldRefNo == -998) {
				    		fieldRefNo = 0;
				    	}
				    	
				    	if (fieldRefNo < 0)
				    		fieldRefNo *= -1;
				    	
				    	if (fieldRefNo >= 10000)
				    		fieldRefNo -= 10000;
				    	
					
					} catch (NumberFormatException nfe){ 
						continue;
					}
				
					
					
					// SDA entries are compared with fixed reference lists chosen by fieldType and
					// the UDA set instead of project definitions. With fieldType 4 and set 5 every
					// SDA entry is reported, and a fieldType other than 3 or 4 accepts all of
					// them.
					if (fieldSet == 1) {
						
						switch (fieldType) {
						
						case 3:
							
							switch (uda_set_type) {
							
								case 1:
									if (fieldRefNo != 2001 && fieldRefNo != 2003) {
										ve.addMessage(String.format(msg1,key));
									}
									break;
									
								case 5:
									if (fieldRefNo != 3004) {
										ve.addMessage(String.format(msg1,key));
									}
									break;
									
								default:
									if (fieldRefNo != 1002 && fieldRefNo != 1004) {
										ve.addMessage(String.format(msg1,key));
									}
							}
							break;

						case 4:

							switch (uda_set_type) {
							
							case 1:
									
								if (fieldRefNo != 2002 && 
									fieldRefNo != 2005 && fieldRefNo != 2009) {
									ve.addMessage(String.format(msg1,key));
								}
								break;
								
							case 5:
								
									ve.addMessage(String.format(msg1,key));
								break;
								
							default:
								
								if (fieldRefNo != 1003 && fieldRefNo != 1007 && 
										fieldRefNo != 1010 && fieldRefNo != 1012 &&
										fieldRefNo != 2002 && fieldRefNo != 2005) {
									ve.addMessage(String.format(msg1,key));
								}
							}//end of switch
							break;
						default:
							break;
						}
						
						
						// SDA entries never reach the definition lookups below.
						continue;
									
					}
							
					
					boolean valid = true;
					
					
					// PDA entries must name an SDA definition of the set, UDA entries a UDA
					// definition, and TOPIC-UDA entries a UDA present in the project's topic UDA
					// order; entries with an unknown prefix are not checked.
					switch (fieldSet) {
					
						case 2:

							SdaDef sd = project.getProjSda().getSdaDef(uda_set_type, fieldRefNo);
							
							if (sd == null)
								valid = false;
							
							break;
							
						case 3:
							UdaDef ud = project.getProjUda().getUdaDef(uda_set_type, fieldRefNo);
							if (ud == null) {
								valid = false;
							}
							break;
					
						
						case 4:
							valid = false;
							List topicUdaDefList = project.getProjUda().getTopicUdaOrder();
							
							for (int j = 0; j < topicUdaDefList.size(); j++) {
								UdaDef tu = (UdaDef) topicUdaDefList.get(j);
								if (fieldRefNo == tu.getUdaRefNo() ) {
									valid = true;
									break;
								}
							}
							break;
						
						default:
							break;
							
					}
					
					if (valid == false) {
				    	ve.addMessage(String.format(msg1,key));
					}
								    					
				}
				      
		} //end of while
		
		
	
	return validMap;
		
}
	
	


	/**
	 * Turns string keys into rules in list order. Non-numeric keys, key -1, keys the DAO returns
	 * null for, and archived rules are left out.
	 */
	@Override
	public List<Rule> getEmailNotifyRules(List rulesKeyList) {
		
		List rulesList = new ArrayList();
		
		String key;
		
		int iKey = -1;
		
		Rule rule;
		
		for (int i=0; i<rulesKeyList.size(); i++) {
			
			key = (String) rulesKeyList.get(i);
			
			iKey = -1;
			
			try {
				
				iKey = Integer.parseInt(key);
				
			} catch (NumberFormatException nfe) {
				
			}
			
			if (iKey != -1) {
				
				rule = (Rule) TriggerDao.loadRule(iKey);
				
				if (rule != null && rule.isArchived() == false)
					rulesList.add(rule);
			}
			
			
		}
		
		return rulesList;
	}



	/**
	 * Gathers what a rule screen shows into one map: the rule, the non-blank condition
	 * descriptions, recipient text, the raw conditions, the main condition, the mail, the
	 * notification and a repeater list. When the rule has no condition list or no task
	 * notification the map comes back empty, which getProjectsRuleInfo treats as a rule to skip.
	 */
	@Override
	public HashMap<String, Object> getRuleInfo(Project proj, Company company, Rule rule, CtuResourceBundle rb) throws ServerException{
	
		HashMap resultMap = new HashMap();
		
		int ruleObjKey = rule.getRuleObjKey();
		
		List conditionStrList = new ArrayList();
		
		Condition mainCondition = null;
		
		TaskNotification taskNotification = loadTaskNotification(company.getCompanyKey(), proj.getProjObjKey(), ruleObjKey);
		
		List conditionList = TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
		
		TriggerMail triggerMail = TriggerDao.loadTriggerMail(company.getCompanyKey(), proj.getProjObjKey(), ruleObjKey);
		
		
		// today here uses setToToday without a time zone, unlike the due-day walk, which uses the
		// company's.
		CtuDate today = new CtuDate();
		
		today.setToToday();
		
		// The repeater list is whatever the DAO returns for today's date; it is not narrowed to
		// this rule.
		List triggerMailRepeaterList = TriggerDao.loadAllTriggerMailRepeaters(today.getYYYYMMDD());
		
		if (conditionList != null && taskNotification != null) {
			
			
			Condition condition;
			
			int uda_set = 0;
			
			// Descriptions are built in style 1 without task level definitions. uda_set ends up as
			// the set of the last condition and later serves as the default set for recipient keys
			// that carry no set prefix.
			for (int i=0; i<conditionList.size(); i++) {
				
				condition = (Condition) conditionList.get(i);
				
				String conditionDesc = getConditionDesc(proj, company, condition, 1, null, rb);
				
				if (conditionDesc.trim().length() > 0)
					conditionStrList.add(conditionDesc);
				
				uda_set = condition.getUdaSet();
				
			}
			
			
			StringBuilder receivers = new StringBuilder();
			StringBuilder receivers2 = new StringBuilder();
			
			List sendToList = new ArrayList();
			List toSubteams = new ArrayList();
			List toContacts = new ArrayList();
			List toUserGroups = new ArrayList();
			
			List toUids = new ArrayList();
			List toUidBoss = new ArrayList();
			
			List rcptList = new ArrayList();
			
			
			// Without mail settings all recipient lists stay empty and both recipient strings come
			// out empty.
			if (triggerMail != null) {
				sendToList = CtuUtil.makeTokens(triggerMail.getMailTo(), ",");
				toSubteams = CtuUtil.makeTokens(triggerMail.getSubTeams(), ",");
				toContacts = CtuUtil.makeTokens(triggerMail.getContactList(), ",");
				toUserGroups = CtuUtil.makeTokens(triggerMail.getUserGroupList(), ",");
				toUids = CtuUtil.makeTokens(triggerMail.getUidSpecifiedInUda(), ",");
				toUidBoss = CtuUtil.makeTokens(triggerMail.getFuncMgrOfUidSpecifiedInUda(), ",");
				rcptList = CtuUtil.makeTokens(triggerMail.getRcptList(), ",");
			}
			
			String key;
			
			// Numeric mailTo entries become the labels wm.label.send_email_to.<n> in target2;
			// other entries are skipped without notice.
			for (int i=0; i<sendToList.size(); i++) {
				
				key = (String) sendToList.get(i);
				
				try {
					
					int toKey = Integer.parseInt(key);
					
					String toLabel = rb.getString("wm.label.send_email_to." +  toKey);
					
					receivers2.append(toLabel);
					receivers2.append(",");

					
				} catch (NumberFormatException nfe) {
					
				}
				
			}
			
			// Subteam keys are shown by name when found among the project's subteams; unknown or
			// non-numeric keys are skipped.
			List cachedSubteams = proj.getProjSubTeams();
			
			for (int i=0; i<toSubteams.size(); i++) {
				
				key = (String) toSubteams.get(i);
				
				try {
					
					int stKey = Integer.parseInt(key);
					
					if (cachedSubteams != null) {
					
						ProjSubTeamBase stb;
						
						for (int j=0; j<cachedSubteams.size(); j++) {
							
							stb = (ProjSubTeamBase) cachedSubteams.get(j);
							
							if (stb.getProjSubTeamKey() == stKey) {
								
								receivers.append(stb.getSubTeamName());
								receivers.append(",");
								
							}
							
						}
	
					}
											
				} catch (NumberFormatException nfe) {}
				
			}
			
			
			for (int i=0; i<toUserGroups.size(); i++) {
				
				key = (String) toUserGroups.get(i);
				
				try {
					
						int ugKey = Integer.parseInt(key);
					
						// Keys -99999 and -88888 show the all-internal-users and
						// all-external-users group labels; other keys are looked up as real user
						// groups and skipped when missing.
						if (ugKey == -99999) {
							
							receivers.append(rb.getString("all_internal_user_virtual_group"));
							receivers.append(",");
					
						} else if (ugKey == -88888) {
							
							receivers.append(rb.getString("all_external_user_virtual_group"));
							receivers.append(",");

					
					} else {
						UserGroup ug = (UserGroup) userIF.getUserGroupByGroupKey(ugKey);
						
						if (ug != null) {
							receivers.append(ug.getGroupName());
							receivers.append(",");
						}
					}
						
					
				}catch (NumberFormatException nfe) {}
								
			}
			
			Contact contact;
			
			for (int i=0; i<toContacts.size(); i++) {
				
				key = (String) toContacts.get(i);
				
				try {
					
					int cKey = Integer.parseInt(key);
					
					// Contacts are shown by name; unknown or non-numeric keys add nothing.
					contact = (Contact) userIF.getContactByContactKey(cKey);
					
					if (contact != null) {
						receivers.append(contact.getContactName());
						receivers.append(",");
					}
					
				}catch (NumberFormatException nfe) {}
								
			}
			
			//extra receivers
			for (int i=0; i<rcptList.size(); i++) {
				
				key = (String) rcptList.get(i);
				
				// The duplicate test is a substring check on the text built so far, so an entry
				// already contained in an earlier name or address is left out as well.
				if (receivers.toString().contains(key) == false) {
					
					receivers.append(key);
					receivers.append(",");
				}
			}
			
			int iUid;
			int iUdaSet;
			String value;
			
			List uidElements;
			
			String uidUdaKey;
			
			String msg1;
			
			// Each entry is either set-ref, as in 2-1007, or a bare reference that takes uda_set
			// from the condition loop. Entries that do not parse keep iUid -1 and are skipped;
			// getReceiverLabel adds its own trailing comma or returns an empty string.
			for (int i=0; i<toUids.size(); i++) {
				
				uidUdaKey = (String) toUids.get(i);
				
				iUdaSet = -1;
				iUid = -1;
				
				try {
					
					uidElements = CtuUtil.makeTokens(uidUdaKey, "-");
					
					if (uidElements.size() >= 2) {
						
						iUdaSet = Integer.parseInt((String) uidElements.get(0));
						iUid = Integer.parseInt((String) uidElements.get(1));
						
						
					} else {
				
						iUdaSet = uda_set;
						iUid = Integer.parseInt(uidUdaKey);
				
					}
				
					
				} catch (NumberFormatException nfe) {}
				
				if (iUid == -1) continue;
								
				msg1 = getReceiverLabel(proj, rb, iUdaSet, iUid, false, true);
				
				receivers.append(msg1);
				
			}
			
			
			// Functional-manager entries parse the same way and get the boss suffix through the
			// isBoss flag.
			for (int i=0; i<toUidBoss.size(); i++) {
				
				uidUdaKey = (String) toUidBoss.get(i);
				
				iUdaSet = -1;
				iUid = -1;
				
				try {
					
					uidElements = CtuUtil.makeTokens(uidUdaKey, "-");
					
					if (uidElements.size() >= 2) {
						
						iUdaSet = Integer.parseInt((String) uidElements.get(0));
						iUid = Integer.parseInt((String) uidElements.get(1));
						
						
					} else {
				
						iUdaSet = uda_set;
						iUid = Integer.parseInt(uidUdaKey);
				
					}
				
					
				} catch (NumberFormatException nfe) {}
				
				if (iUid == -1) continue;
								
				msg1 = getReceiverLabel(proj, rb, iUdaSet, iUid, true, true);
				
				receivers.append(msg1);
				
			}
			
			// A single trailing comma is trimmed from each recipient string before it goes into
			// the map.
			value = receivers.toString().trim();
			
			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);
			
			String value2 = receivers2.toString().trim();
			
			if (value2.endsWith(","))
				value2 = value2.substring(0, value2.length() - 1);
			
			
			
			// Picks the main condition from the loaded list by the notification's main key; it
			// stays null when no condition has that key.
			int mainCondKey = taskNotification.getMainCondKey();
			
			for (int i=0; i<conditionList.size(); i++) {
				
				condition = (Condition) conditionList.get(i);
				
				if (condition.getCondObjKey() == mainCondKey) {
					
					mainCondition = condition;
					break;
				}
				
			}
			
			resultMap.put("rule", rule);
			resultMap.put("conditionList", conditionStrList);
			
			
			resultMap.put("target", value);
			resultMap.put("target2", value2);
			
			resultMap.put("conditions", conditionList);
			
			resultMap.put("mainCondition", mainCondition);
			
			resultMap.put("triggerMail", triggerMail);
			resultMap.put("taskNotification", taskNotification);
			resultMap.put("triggerMailRepeaters", triggerMailRepeaterList);
			
			return resultMap;
		}
		
		return resultMap;
	}


	/**
	 * 조건 설명 문구(HTML)를 만든다.
	 *
	 * @param style | 1 또는 2 : 설명 문구의 형식
	 * @param taskLevelDefs | style 2 작업할당 문구에서 null 여부만 사용
	 * @throws ServerException
	 */
	@Override
    public String getConditionDesc(Project proj, Company company, Condition cond, int style, List taskLevelDefs, CtuResourceBundle sysRb) throws ServerException {
		// A null condition gives the fixed text "invalid condition" instead of throwing.
		if ( cond == null ) {
			return "invalid condition";
		}

		String conditionDesc = "";

		// 설정 정보
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance();
		String conditionType = cond.getIsFloatingConditionFlag();	// Y=floating
		String notifyType = "D"; 									//  D : 기한 초과, A : 작업 할당

		int company_key = company.getCompanyKey();
		int case_on = cond.getCaseOn();
		int operator = cond.getOperator();
		int task_level = cond.getUdaSet();
		int refNo = cond.getUdaRefNo();
		int cond_obj_key = cond.getCondObjKey();

		// notification을 읽는다
		TaskNotification noti = loadTaskNotification(company_key, proj.getProjObjKey(), cond.getRuleObjKey());

		//=========================================================================
		// 1. 알림 설정 타입이 뭔지 확인한다
		//=========================================================================
		if (noti == null) {
			// Without a notification the type is inferred from the condition: a * threshold and
			// tolerance with operator 0 on the listed case-on values makes it an assignment notice
			// (A); anything else keeps the due-day default D.
			if (case_on == 114 ||
				case_on == 110 ||
				case_on == 109 ||
				case_on == 115 ||
				case_on == 112 ||
				case_on == 111) {
				if ( operator == 3 && conditionType.equalsIgnoreCase("Y")) {
					notifyType = "D";
				}
			}
			if (case_on == 103
				|| case_on == 105 || case_on == 104
				|| case_on == 200
				|| case_on == 300) {
				if (tolerance.equals("*") && threshold.equals("*") && operator == 0) {
					notifyType = "A";
				}
			}
		}

		// A notification's stored type flag always wins over the inference above.
		if (noti != null) {
			notifyType = noti.getNotifyTypeFlag();
		}

		// 알림 설정의 메인 조건이 아닌 조건이면 그냥 리턴
		if ( noti != null && noti.getMainCondKey() != cond_obj_key ) {
			return "";
		}

		// 2. Task에 대한 Morph Label을 설정합니다.
		String morphLabel = "";
		switch (task_level) {
			case 1:	// Topic
				morphLabel = proj.getProjBase().getTopicLabel();
				break;

			case 5:	// Doc.
				morphLabel = sysRb.getString("wm.label.document");
				break;

			default:
				morphLabel = proj.getProjBase().getTaskLabel(task_level);
				break;
		}
		// A blank project label falls back to resource strings: set 0 uses task_level_1, topic and
		// document their own labels, other sets task_level_<n>.
		if (morphLabel == null || morphLabel.trim().length() == 0) {
			switch (task_level) {
				case 0:
					morphLabel = sysRb.getString("wm.label.task_level_1");
					break;
				case 1:
					morphLabel = sysRb.getString("wm.label.topic");
					break;
				case 5:
					morphLabel = sysRb.getString("wm.label.document");
					break;
				default:
					morphLabel = sysRb.getString("wm.label.task_level_" + task_level);
					break;
			}
		}
		morphLabel = FormSetting.toHTMLString(morphLabel);

		//===============================================================
		// 4. 칼럼명을 구한다.
		//===============================================================
		String whenLabel = sysRb.getString("wm.label.notify.condition.literal.when");
		// Due-day descriptions use the when2 literal, assignment descriptions the plain when
		// literal.
		if ( notifyType.equalsIgnoreCase("D") )
			whenLabel = sysRb.getString("wm.label.notify.condition.literal.when2");

		// The column name comes from the BIA name for case-on 114 and 115, from the SDA definition
		// for 105 and 110, stays empty for built-in references 1000 to 3013 except 1057, and comes
		// from the UDA definition otherwise. A missing SDA or UDA definition is logged and leaves
		// the name empty unless a fixed fallback label applies.
		String colName = "";


		CtuDate today = new CtuDate();
		today.setToToday(company.getTimeZone());
		//각 조건 분류에 따라 Column 명을 구한다.
		if ( (case_on == 114) || (case_on == 115) ) {
			proj.getProjBia().setResourceBundle( sysRb );
			colName = proj.getProjBia().getBiaName(refNo);

		} else if ( (case_on == 105) || (case_on == 110) ) {
			SdaDef def = proj.getProjSda().getSdaDef(task_level, refNo);
			if (def != null) {
				colName = def.getSdaName();
			} else {
				log.warn( "proj[" + proj.getProjObjKey() + "] udaSet[" + task_level + "] SDA ref[" + refNo + "] is NULL");
				if (case_on == 110) {
					colName =  sysRb.getString("wm.label.doc.bia_3026");
				}
			}

		} else if (refNo >= 1000 && refNo <= 3013) {
			colName = "";
			if (refNo == 1057) {
				colName = sysRb.getString("wm.label.task.bia_1057");
			}

		} else {
			UdaDef def = proj.getProjUda().getUdaDef(task_level, refNo);
			if (def != null) {
				colName = def.getUdaName();
			} else {
				log.warn( "proj[" + proj.getProjObjKey() + "] udaSet[" + task_level + "] UDA ref[" + refNo + "] is NULL");
				if (refNo == 3016) {
					colName = sysRb.getString("wm.label.doc_delivery.flow.executor");
				}
			}
		}

		// For case-on 103 and 200 a few built-in references get fixed labels, replacing any name
		// found above.
		if (case_on == 103 || case_on == 200) {
			switch (refNo) {
				case 1003:
				case 2002:
					colName = sysRb.getString("wm.label.masterdata.bia_40005");
					break;
				case 1007:
				case 2005:
					colName = sysRb.getString("wm.label.task_owner");
					break;
				case 1010:
					colName = sysRb.getString("wm.label.auth");
					break;
			}
		}
		// HTML용 컬럼 명으로 변환
		colName = FormSetting.toHTMLString( colName );

		//===============================================================
		// 5. 조건식을 설명하는 스트링 셋업
		//===============================================================
		String condDesc = "";
		// D descriptions phrase the threshold in days through the style helpers; A descriptions
		// use a fixed assignment phrase, and in style 2 that phrase depends only on whether
		// taskLevelDefs is null.
		if ( notifyType.equalsIgnoreCase("D") ) // 기한 초과
		{
			switch(style) {
			case 1:
				condDesc = getDueDateConditionDescStyle1(company, cond, sysRb);
				break;
			case 2:
				condDesc = getDueDateConditionDescStyle2(company, cond, sysRb);
				break;
			}//switch
		}
		if ( notifyType.equalsIgnoreCase("A") ) // 작업할당
		{
			switch(style) {
			case 1:
				condDesc = sysRb.getString("wm.label.task_assigned_notice");
				break;
			case 2:
				if(taskLevelDefs != null)
					condDesc = sysRb.getString("wm.label.enter_work_flow3");
				else
					condDesc = sysRb.getString("wm.label.task_assigned_notice");
				break;
			}//switch
		}

		// 7. 최종 스트링 셋업
		//--
		Locale local = sysRb.getLocale();

		// Only Locale.ENGLISH itself matches; Locale.equals also compares the country, so a locale
		// such as en_US takes the non-English word order.
		boolean isUS = local.equals(Locale.ENGLISH);

		switch(style) {
		case 1:
			if ( notifyType.equalsIgnoreCase("D") ) {
				// English puts the day phrase first and the column name last; other languages
				// start with the when label and end with the phrase.
				if (isUS) {
					conditionDesc = String.format("%s%s%s%s",
							condDesc,
							morphLabel,
							sysRb.getString("wm.label.literal.ze"),
							colName);
				}
				else {
					conditionDesc = String.format("%s%s%s%s%s",
							whenLabel,
							morphLabel,
							sysRb.getString("wm.label.literal.ze"),
							colName,
							condDesc);
				}
			}

			if ( notifyType.equalsIgnoreCase("A") ) {
				if (isUS) {
					// The English assignment phrase is cut to start at "being assigned or
					// changed"; the resource string must contain that text, because lastIndexOf
					// returns -1 otherwise and substring then throws.
					condDesc = " " + condDesc.substring(condDesc.lastIndexOf("being assigned or changed"));
				}

				// The &nbsp; entities of the assignment sentence are turned back into plain
				// spaces.
				conditionDesc = String.format("%s%s%s%s%s",
						whenLabel,
						morphLabel,
						sysRb.getString("wm.label.literal.ze"),
						colName,
						condDesc).replaceAll("&nbsp;", " ");
			}
			break;
		case 2:
			conditionDesc = String.format("%s%s%s%s",
					morphLabel,
					sysRb.getString("wm.label.literal.ze"),
					colName,
					condDesc);
			break;
		}//switch
		//-- 조건이 없다면 내용을 지운다 --
		if(morphLabel.isBlank() && colName.isBlank() && condDesc.isBlank())
			conditionDesc = "";
		//-----------------------------------------------------------------------
		// 8. 추가조건이 있는 경우 추가조건설명문구도 포함한다
		// 메인 조건이 이 조건과 같을 때만 추가조건을 조사한다.
		//-----------------------------------------------------------------------
		if ( notifyType.equalsIgnoreCase("D") &&
			 (noti != null && noti.getMainCondKey() == cond_obj_key) ) {
			StringBuilder additionConditionsDesc = new StringBuilder();
			String addCond = noti.getAdditionalCondKeys();
			// Additional keys that are not numbers, or that match no condition of the rule, are
			// skipped. Each described condition adds a line break, the and literal, the field
			// name, the equals literal and its value.
			List tokens = CtuUtil.makeTokens(addCond, ",");
			List allConds = loadCondList( noti.getRuleObjKey() );

			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String temp = (String) it.next();

				int nCondKey = -1;
				try {
					nCondKey = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
				}

				if (nCondKey == -1) {
					continue;
				}


				// 서브조건을 찾는다
				Condition subCond = null;
				for (Iterator itC = allConds.iterator(); itC.hasNext();) {
					Condition aCond = (Condition) itC.next();
					if (aCond.getCondObjKey() == nCondKey) {
						subCond = aCond;
						break;
					}
				}
				// 서브 조건을 설명하는 문구 구하기
				if (subCond != null) {
					StringBuilder str = new StringBuilder(subCond.getThreshold());
					String strColName = "";
					int uda_ref = subCond.getUdaRefNo();
					int uda_set = subCond.getUdaSet();
					int caseOn = subCond.getCaseOn();
					// Change-any conditions (106) are not described. State conditions (107) name
					// the level of the set followed by the task-flow label and list state names
					// taken from the threshold.
					if (caseOn == 106) {
						continue;
					}else if (caseOn == 107) {
						switch (uda_set) {
							case 0:
							case 2:
							case 3:
							case 4:
							case 6:
							case 7:
								strColName += proj.getProjBase().getTaskLabel(uda_set);
								if (strColName.length() == 0) {
									if (uda_set == 0) {
										strColName += sysRb.getString("wm.label.task");
									}else {
										strColName += sysRb.getString("wm.label.task_level_" + uda_set);
									}
								}
								break;
							case 1: // Topic
								strColName += proj.getProjBase().getTopicLabel();
								if (strColName.length() == 0) {
									strColName += sysRb.getString("wm.label.topic");
								}
								break;
							case 5: // Doc.
								strColName += sysRb.getString("msg.doc");
								break;
							case 8: // 프로젝트
								strColName += sysRb.getString("wm.label.project");
								break;
						}
						strColName += " ";
						strColName += sysRb.getString("wm.label.enable_task_flow");

						List addCondTokens = CtuUtil.makeTokens(str.toString(), ",");
						// 작업 프로세스 명칭 조회
						List stateDefsTemp = taskFlowIF.loadStateDefsListByUdaSet(proj, company_key, uda_set);

						str = new StringBuilder();
						for ( int i=1; i<addCondTokens.size();i++ ) { // 시작은 1부터
							String stateKey = (String)addCondTokens.get(i);
							int nStateKey = -1;
							try {
								nStateKey = Integer.parseInt(stateKey);
							} catch (NumberFormatException e) {
							}
							if (nStateKey == -1) {
								continue;
							}
							if ( nStateKey == 0 ) {
								// State key 0 adds the process_none label; other keys are matched
								// against the set's state definitions, and unknown ones add
								// nothing.
								str.append(sysRb.getString("wm.label.process_none")).append(",");
							}
							for (Iterator itT = stateDefsTemp.iterator(); itT.hasNext();) {
								StateDef sd = (StateDef)itT.next();
								if ( nStateKey == sd.getStateKey() ) {
									str.append(sd.getStateName()).append(",");
									break;
								}
							}
						}
					}
					// For BIA, SDA and UDA based cases the field name comes from the project
					// definitions; a missing SDA or UDA definition keeps the name found so far.
					if (caseOn == 114 || caseOn == 115 || caseOn == 120) {
						proj.getProjBia().setResourceBundle(sysRb);
						strColName = proj.getProjBia().getBiaName(uda_ref);
					}
					if (caseOn == 105 || caseOn == 110) {
						SdaDef tempDef = proj.getProjSda().getSdaDef( uda_set, uda_ref );
						if (tempDef != null) {
							strColName = tempDef.getSdaName();
						}
					}
					if (caseOn == 104 || caseOn == 109
							|| caseOn == 200 || caseOn == 300
							|| caseOn == 111 || caseOn == 112) {
						UdaDef tempDef = proj.getProjUda().getUdaDef( uda_set, uda_ref );
						if (tempDef != null) {
							strColName = tempDef.getUdaName();
						}
					}

					// 추가조건 설명 문구
					additionConditionsDesc.append("<br>");
					additionConditionsDesc.append(sysRb.getString("wm.label.trigger.and"));
					additionConditionsDesc.append(" ");
					additionConditionsDesc.append(FormSetting.toHTMLString(strColName));
					additionConditionsDesc.append(" ");
					additionConditionsDesc.append(sysRb.getString("wm.label.trigger.equals"));
					additionConditionsDesc.append(" ");
					// Operator 8, or case-on 120 with operator 0, reads as the empty-value label.
					// Otherwise the text is shown without its trailing comma: the state names for
					// 107, the raw threshold for other cases.
					if(subCond.getOperator() == 8){		//아무것도 입력되지 않은경우
						additionConditionsDesc.append(FormSetting.toHTMLString(sysRb.getString("wm.label.empty_value")));
					}else if (caseOn == 120 && subCond.getOperator() == 0) {
						additionConditionsDesc.append(FormSetting.toHTMLString(sysRb.getString("wm.label.empty_value")));
					}else{
						if (str.toString().endsWith(",")) { // 마지막 컴마 제거
							str = new StringBuilder( str.substring(0, str.length() - 1) );
						}
						additionConditionsDesc.append(FormSetting.toHTMLString(str.toString()));
					}
				}
			}
			if (additionConditionsDesc.toString().length() > 0) {
				conditionDesc += additionConditionsDesc.toString();
			}
		}

		return conditionDesc;
	}


    /**
     * Builds the HTML description of a trigger condition, followed by the descriptions of its
     * additional conditions.
     */
    @Override
    public String getConditionDesc(Project proj, Company company, Condition cond, int style, List arguments,
            CtuResourceBundle rb, UdaEnabled object) throws ServerException {
        String topicLabel = "";

        String desc = "";

        if (cond == null) {
            desc = "invalid condition";
            return desc;
        }

        String tolerance = cond.getTolerance();
        String threshold = cond.getThreshold();
        String isFloatingConditionFlag = cond.getIsFloatingConditionFlag();

        // get tag
        String tag = "D";

        int companyKey = company.getCompanyKey();
        int caseOn = cond.getCaseOn();
        int op = cond.getOperator();
        int udaSet = cond.getUdaSet();
        int udaRef = cond.getUdaRefNo();
        int condKey = cond.getCondObjKey();

        // The notify type is derived exactly as in the five-argument overload: inferred when there
        // is no notification, taken from it otherwise.
        TaskNotification tn = this.loadTaskNotification(companyKey, proj.getProjObjKey(), cond.getRuleObjKey());

        if (tn == null) {
            if ((caseOn == 114 || caseOn == 110 || caseOn == 109 || caseOn == 115 || caseOn == 112 || caseOn == 111)
                && op == 3 && isFloatingConditionFlag.equalsIgnoreCase("Y")) {
                tag = "D";
            }

            if ((caseOn == 103 || caseOn == 105 || caseOn == 104 || caseOn == 200 || caseOn == 300)
                && tolerance.equals("*") && threshold.equals("*") && op == 0) {
                tag = "A";
            }
        }

        if (tn != null) {
            tag = tn.getNotifyTypeFlag();
        }

        // Conditions other than the notification's main condition describe as an empty string.
        if (tn != null) {
            if (tn.getMainCondKey() != condKey) {
                return "";
            }
        }

        // get task or topic level label
        switch (udaSet) {
        case 1:
            topicLabel = proj.getProjBase().getTopicLabel();
            break;

        case 5:
            topicLabel = rb.getString("wm.label.document");
            break;

        default:
            topicLabel = proj.getProjBase().getTaskLabel(udaSet);
            break;
        }

        if (topicLabel == null || topicLabel.trim().length() == 0) {
            switch (udaSet) {
            case 0:
                topicLabel = rb.getString("wm.label.task_level_1");
                break;

            case 1:
                topicLabel = rb.getString("wm.label.topic");
                break;

            case 5:
                topicLabel = rb.getString("wm.label.document");
                break;

            default:
                topicLabel = rb.getString("wm.label.task_level_" + udaSet);
                break;
            }
        }

        topicLabel = FormSetting.toHTMLString(topicLabel);

        String whenLabel = rb.getString("wm.label.notify.condition.literal.when");
        if (tag.equalsIgnoreCase("D")) {
            whenLabel = rb.getString("wm.label.notify.condition.literal.when2");
        }

        String conditionFieldName = "";
        // days from today to the date value, negative while the date is still ahead
        int days = 0;

        // today is taken without a time zone here, while the five-argument overload uses the
        // company's. For a date-typed BIA (type 3), SDA or UDA field the object's stored date is
        // compared with today to get days; an unreadable value returns "invalid condition".
        // Example: a date three days ahead gives -3, three days past gives 3. Non-date fields keep
        // days at 0.
        CtuDate today = new CtuDate();
        today.setToToday();

        // Generate Uda display name
        if (caseOn == 114 || caseOn == 115) {
            proj.getProjBia().setResourceBundle(rb);
            conditionFieldName = proj.getProjBia().getBiaName(udaRef);
            BiaDef bia = proj.getProjBia().getBiaDef(udaRef);
            if (bia != null && bia.getBiaType() == 3) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getBiaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            }
        } else if (caseOn == 105 || caseOn == 110) {
            SdaDef sda = proj.getProjSda().getSdaDef(udaSet, udaRef);
            conditionFieldName = (sda == null) ? "" : sda.getSdaName();
            if (sda != null && sda.getSdaType() == AppConstants.SDA_TYPE_DATE) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getSdaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            } else {
                log.warn("proj[" + proj.getProjObjKey() + "] udaSet[" + udaSet + "] SDA ref[" + udaRef + "] is NULL");
            }
        } else if (udaRef >= 1000 && udaRef <= 3013) {
            conditionFieldName = "";
        } else {
            UdaDef uda = proj.getProjUda().getUdaDef(udaSet, udaRef);
            conditionFieldName = (uda == null) ? "" : uda.getUdaName();
            if (uda != null && uda.getUdaType() == AppConstants.UDA_TYPE_DATE) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getUdaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            } else {
                log.warn("proj[" + proj.getProjObjKey() + "] udaSet[" + udaSet + "] UDA ref[" + udaRef + "] is NULL");
            }
        }

        // For case-on 103 and 200 this overload shows created_by for references 1003 and 2002,
        // where the five-argument overload uses a master-data label.
        if (caseOn == 103 || caseOn == 200) {
            switch (udaRef) {
            case 1003:
            case 2002:
                conditionFieldName = rb.getString("wm.label.created_by");
                break;

            case 1007:
            case 2005:
                conditionFieldName = rb.getString("wm.label.task_owner");
                break;

            case 1010:
                conditionFieldName = rb.getString("wm.label.auth");
                break;
            }
        }

        conditionFieldName = FormSetting.toHTMLString(conditionFieldName);

        // The style helpers here receive the computed days, not the threshold.
        String operator = "";
        if (tag.equalsIgnoreCase("D")) {
            switch (style) {
            case 1:
                operator = getDueDateConditionDescStyle1(company, cond, rb, days);
                break;

            case 2:
                operator = getDueDateConditionDescStyle2(company, cond, rb, days);
                break;

            default:
                break;
            }
        }

        if (tag.equalsIgnoreCase("A")) {
            switch (style) {
            case 1:
                operator = rb.getString("wm.label.task_assigned_notice");
                break;

            case 2:
                if (arguments != null) {
                    operator = rb.getString("wm.label.enter_work_flow3");
                } else {
                    operator = rb.getString("wm.label.task_assigned_notice");
                }
                break;

            default:
                break;
            }
        }

        switch (style) {
        case 1:
            desc =
                String.format("%s%s%s%s%s", whenLabel, topicLabel, rb.getString("wm.label.literal.ze"),
                    conditionFieldName, operator);
            break;
        case 2:
            desc =
                String.format("%s%s%s%s", topicLabel, rb.getString("wm.label.literal.ze"), conditionFieldName, operator);
            break;
        default:
            break;
        }

        // Any blank part (level label, field name or phrase) empties the main description;
        // additional conditions may still be appended below.
        if (topicLabel.trim().length() == 0 || conditionFieldName.trim().length() == 0 || operator.trim().length() == 0) {
            desc = "";
        }

        if (tag.equalsIgnoreCase("D") && tn != null) {

            if (tn.getMainCondKey() != condKey) {
                return desc;
            }

            // Additional conditions are described as in the five-argument overload; non-numeric
            // keys and keys with no matching condition are skipped.
            StringBuilder addDesc = new StringBuilder();
            List tks = CtuUtil.makeTokens(tn.getAdditionalCondKeys(), ",");
            List<Condition> condList = this.loadCondList(tn.getRuleObjKey());
            for (Object obj : tks) {
                String tk = (String) obj;
                int osCondKey = -1;

                try {
                    osCondKey = Integer.parseInt(tk);
                } catch (NumberFormatException numberFormatException) {
                }

                if (osCondKey == -1) {
                    continue;
                }

                Condition osCond = null;
                for (Condition m : condList) {
                    if (m.getCondObjKey() == osCondKey) {
                        osCond = m;
                        break;
                    }
                }

                if (osCond == null) {
                    continue;
                }

                StringBuilder osCondTitle = null;
                int osUdaRef = 0;
                int osUdaSet = 0;
                int osCaseOn = 0;

                osCondTitle = new StringBuilder(osCond.getThreshold());
                String udaName = "";
                osUdaRef = osCond.getUdaRefNo();
                osUdaSet = osCond.getUdaSet();
                osCaseOn = osCond.getCaseOn();

                if (osCaseOn == 106) {
                    continue;
                }

                if (osCaseOn == 107) {

                    switch (osUdaSet) {
                    case 0:
                        udaName += proj.getProjBase().getTaskLabel(0);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task");
                        }
                        break;

                    case 2:
                        udaName += proj.getProjBase().getTaskLabel(2);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 3:
                        udaName += proj.getProjBase().getTaskLabel(3);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 4:
                        udaName += proj.getProjBase().getTaskLabel(4);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 5:
                        udaName += rb.getString("msg.doc");
                        break;

                    case 6:
                        udaName += proj.getProjBase().getTaskLabel(6);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 7:
                        udaName += proj.getProjBase().getTaskLabel(7);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 8:
                        udaName += rb.getString("wm.label.project");
                        break;

                    case 1:
                        udaName += proj.getProjBase().getTopicLabel();
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.topic");
                        }
                        break;
                    }

                    udaName += rb.getString("wm.label.enable_task_flow");

                    // the first token is skipped, the others are state keys
                    List opts = CtuUtil.makeTokens(osCondTitle.toString(), ",");
                    List<StateDef> stateDefs =
                        this.taskFlowIF.loadStateDefsListByUdaSet(proj, companyKey, osUdaSet);
                    osCondTitle = new StringBuilder();
                    // The first threshold token is skipped; each later token is a state key, with
                    // 0 shown as the process_none label.
                    for (int h = 1; h < opts.size(); h++) {

                        String optTitle = "";
                        int optVal = -1;
                        try {
                            optVal = Integer.parseInt((String) opts.get(h));
                        } catch (NumberFormatException numberFormatException) {
                        }

                        if (optVal == -1) {
                            continue;
                        }

                        if (optVal == 0) {
                            osCondTitle.append(rb.getString("wm.label.process_none")).append(",");
                        }

                        for (Iterator iterator = stateDefs.iterator(); iterator.hasNext();) {
                            StateDef sd = (StateDef) iterator.next();
                            if (optVal == sd.getStateKey()) {
                                optTitle = sd.getStateName();
                                osCondTitle.append(optTitle);
                                osCondTitle.append(",");
                                break;
                            }
                        }
                    }

                }

                if (osCaseOn == 114 || osCaseOn == 115 || osCaseOn == 120) {
                    proj.getProjBia().setResourceBundle(rb);
                    udaName = proj.getProjBia().getBiaName(osUdaRef);
                }

                if (osCaseOn == 105 || osCaseOn == 110) {
                    udaName = proj.getProjSda().getSdaDef(osUdaSet, osUdaRef).getSdaName();
                }

                if (osCaseOn == 104 || osCaseOn == 109 || osCaseOn == 200 || osCaseOn == 300 || osCaseOn == 111
                    || osCaseOn == 112) {

                    udaName = proj.getProjUda().getUdaDef(osUdaSet, osUdaRef).getUdaName();
                }

                addDesc.append("<br>");
                addDesc.append(rb.getString("wm.label.trigger.and")).append(" ");
                addDesc.append(FormSetting.toHTMLString(udaName));
                addDesc.append(" ").append(rb.getString("wm.label.trigger.equals")).append(" ");
                // Case-on 120 always shows the empty-value label in this overload, whatever its
                // operator.
                if (osCond.getOperator() == 8 || osCaseOn == 120) {
                    addDesc.append(FormSetting.toHTMLString(rb.getString("wm.label.empty_value")));
                } else {
                    if (osCondTitle.toString().endsWith(",")) {
                        osCondTitle =
                            new StringBuilder(osCondTitle.substring(0, osCondTitle.length() - 1));
                    }
                    addDesc.append(FormSetting.toHTMLString(osCondTitle.toString()));
                }
            }

            if (addDesc.toString().length() > 0) {
                desc += addDesc.toString();
            }

        }

        return desc;
    }

    /**
     * Threshold-based phrase for style 1; a non-numeric threshold gives an empty string. Zero or
     * positive values use before_due and negative ones after_due, with the number shown unsigned.
     * English places the number first, then the due_days literal, then the before or after label.
     * Example: threshold -2 in a non-English locale gives after_due, 2, day.
     */
    private String getDueDateConditionDescStyle1(Company company, Condition cond, CtuResourceBundle rb) {

        final Locale locale = rb.getLocale();
        final boolean isUS = locale.equals(Locale.ENGLISH);

        String description = "";
        int days = 0;
        String str_days = cond.getThreshold();

        try {
            days = Integer.parseInt(str_days);
        } catch (NumberFormatException numberFormatException) {
            return "";
        }

        String beforeorafter = "";
        if (days >= 0) {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.before_due");
        } else {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.after_due");
        }

        if (!isUS) {
            description =
                String.format("%s%s%s", beforeorafter, Math.abs(days), rb.getString("wm.label.literal.day"));
        } else {
            description =
                String.format("%s%s%s", Math.abs(days),
                    rb.getString("wm.label.notify.condition.literal.due_days"), beforeorafter);
        }

        return description;

    }

    /**
     * Non-negative days use the after_due label, negative ones before_due; the number is always
     * shown unsigned. For example, days = -3 yields before_due, "3", day.
     */
    private String getDueDateConditionDescStyle1(Company company, Condition cond, CtuResourceBundle rb, int days) {

        // Unlike the threshold variant, this one has no separate English word order.
        String description = "";

        String beforeorafter = "";
        if (days >= 0) {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.after_due");
        } else {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.before_due");
        }

        description =
            String.format("%s%s%s", beforeorafter, Math.abs(days), rb.getString("wm.label.literal.day"));

        return description;

    }

    /**
     * Threshold-based style 2 phrase: zero or more reads as when N days_to_fall_due, negative as
     * days_expired N day; a non-numeric threshold gives an empty string. Example: threshold 5
     * gives when, 5, days_to_fall_due.
     */
    private String getDueDateConditionDescStyle2(Company company, Condition cond, CtuResourceBundle rb) {

        String description = "";
        int days = 0;
        String str_days = cond.getThreshold();

        try {
            days = Integer.parseInt(str_days);
        } catch (NumberFormatException numberFormatException) {
            return "";
        }

        if (days >= 0) {
            description =
                String.format("%s%s%s", rb.getString("wm.label.when"), Math.abs(days),
                    rb.getString("wm.label.days_to_fall_due"));
        } else {
            description =
                String.format("%s%s%s", rb.getString("wm.label.days_expired"), Math.abs(days),
                    rb.getString("wm.label.literal.day"));
        }

        return description;

    }

    /**
     * Labels mirror the threshold variant, since a positive days value means the date has passed.
     * Example: days 4 gives days_expired, 4, day; days -4 gives when, 4, days_to_fall_due.
     */
    private String getDueDateConditionDescStyle2(Company company, Condition cond, CtuResourceBundle rb, int days) {

        String description = "";

        if (days >= 0) {
            description =
                String.format("%s%s%s", rb.getString("wm.label.days_expired"), Math.abs(days),
                    rb.getString("wm.label.literal.day"));
        } else {
            description =
                String.format("%s%s%s", rb.getString("wm.label.when"), Math.abs(days),
                    rb.getString("wm.label.days_to_fall_due"));
        }

        return description;

    }

    /**
     * Puts the comma-separated keys into a fresh FormSetting under notice_keys and calls the
     * public deleteRule without a new rule key. An empty key string ends in the at-least-one-rule
     * validation error, which the removeTriggersBy callers swallow.
     */
    private void deleteRule(ProjectBase projBase, Company company, String noticeKeys) throws ValidationException,
            ServerException {
        FormSetting fs = new FormSetting();
        fs.put("notice_keys", noticeKeys);
        this.deleteRule(projBase, null, company, fs);
    }


	/**
	 * Replaces an edited due-day rule: a new rule is created from the form, then the old rule is
	 * deleted. When extra entries without @ outnumber the hidden values, hiddenEmailList.next
	 * throws NoSuchElementException.
	 */
	private void removeAndCreateDueDate(int oldRuleObjKey, Project project, Company company, User user, FormSetting fs)throws ValidationException ,ServerException{
		StringTokenizer extraEmailTokens = new StringTokenizer(fs.getValue("extra_email_list"),",");
		Iterator hiddenEmailList =CtuUtil.makeTokens(fs.getValue("hidden_extra_email_list"),",").iterator();
		ArrayList extraEmailList = new ArrayList();
		HashMap oppositeMap = new HashMap();
		while(extraEmailTokens.hasMoreTokens() ){
			extraEmailList.add(extraEmailTokens.nextToken().trim());
		}
		// plain addresses map to themselves, other entries to the next hidden value
		for(int idx = 0;idx<extraEmailList.size() ;idx++){
			String email = (String)extraEmailList.get(idx);
			if(email.contains("@")){
				oppositeMap.put(email,email);
			}else{
				oppositeMap.put(email,(String)hiddenEmailList.next());
			}
		}
		ValidationException validationException = new ValidationException();
		String noticeRuleName = fs.getValue("notice_rule_name");

		// The new rule gets only the email action (first flag Y) and receives the old key, so
		// validRepeatRuleName does not count the old rule's name as a clash.
		int iDueDateTriggerObjKey = createDueDateTrigger(fs,validationException,project,company,user,oppositeMap,
				noticeRuleName,"Y","N","N","N","N","N","",oldRuleObjKey);

		ProjectBase oldPB = project.getProjBase();
		// Both arrays must have at least 20 entries, since indexes 0 to 19 are read below.
		String [] sdaValues = oldPB.getSdaArray();
		String [] udaValues = oldPB.getUdaArray();
		// newPB takes its values from the current project base, with a comma and the new rule key
		// appended to the email notify rule string.
		ProjectBase newPB = new ProjectBase(
				oldPB.getProjObjKey() ,
				oldPB.getCompanyKey() ,
				oldPB.getProjName() ,
				oldPB.getProjID() ,
				oldPB.getProjDesc() ,
				oldPB.getProjOwnerKey() ,
				oldPB.getProjOwnerID() ,
				oldPB.getProjOwnerName() ,
				oldPB.getProjType() ,
				oldPB.getProjImportance() ,
				oldPB.getProjSponsor() ,
				oldPB.getProjOfficeAddress() ,
				oldPB.getStartDate() ,
				oldPB.getEndDate() ,
				oldPB.getSpi() ,
				oldPB.getSpiStatus() ,
				oldPB.getProjStatus() ,
				oldPB.getStateName() ,
				oldPB.getCreatedAt() ,
				oldPB.getCreatedBy() ,
				oldPB.getCreateFromTemplateKey() ,
				oldPB.getLatestVersion() ,
				oldPB.getTopicLabel() ,
				oldPB.getTaskLabel() ,
				oldPB.getSecondTaskLabel() ,
				oldPB.getThirdTaskLabel() ,
				oldPB.getFourthTaskLabel() ,
				oldPB.getFifthTaskLabel() ,
				oldPB.getSixthTaskLabel() ,
				oldPB.getCheckTopicAccessFlag() ,
				oldPB.getCheckTaskAccessFlag() ,
				oldPB.getIsThreeTierFlag() ,
				oldPB.getTaskKeyIndex() ,
				oldPB.getSecondTaskKeyIndex() ,
				oldPB.getThirdTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getFourthTaskKeyIndex() ,
				oldPB.getTaskSortingIndex() ,
				oldPB.getSecondTaskSortingIndex() ,
				oldPB.getThirdTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getFourthTaskSortingIndex() ,
				oldPB.getTaskSortingOrder() ,
				oldPB.getSecondTaskSortingOrder() ,
				oldPB.getThirdTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getFourthTaskSortingOrder() ,
				oldPB.getProjBIAInvisibility() ,
				oldPB.getProhibitTaskBatchEdit() ,
				oldPB.getProhibitTaskArchive() ,
				oldPB.getProhibitTaskMove() ,
				oldPB.getIsEnabledFlag() ,
				oldPB.getIsArchivedFlag() ,
				oldPB.getIsGanttEnabledFlag() ,
				oldPB.getIsDocVersionEnabledFlag() ,
				oldPB.getIsTaskFlowEnabledFlag() ,
				oldPB.getIsTriggerEnabledFlag() ,
				oldPB.getIsDocDeliveryEnabledFlag() ,
				oldPB.getIsDocSecurityEnabledFlag() ,
				oldPB.getIsProjSettingAlterableFlag() ,
				oldPB.getIsMultiDecisionFlag() ,
				oldPB.getUseWorkingDayFlag() ,
				oldPB.getCpMarkedByFlag() ,
				oldPB.getCpFloatCriteria() ,
				oldPB.getIsDocHolderFlag() ,
				oldPB.getIsSPProjFlag() ,
				oldPB.getLoadCustomizedRptFlag() ,
				oldPB.getEnabledUdaSets() ,
				oldPB.getEnabledSdaSets() ,
				oldPB.getTaskflowEnabledUdaSets() ,
				oldPB.getEnabledUdasetConstraint() ,
				oldPB.getKnowledgeTypes() ,
				oldPB.getStatisticReportKey() ,
				oldPB.getSpiOption() ,
				oldPB.getSpiWarningFactor() ,
				oldPB.getSpiRemindingFactor() ,
				oldPB.getCpiWarningFactor() ,
				oldPB.getCpiRemindingFactor() ,
				oldPB.getComputeSpiByOldFormulaFlag() ,
				oldPB.getShowResourceInManDaysFlag() ,
				oldPB.getShowResourceInManMonthsFlag() ,
				oldPB.getProjResourceEnabledFlag() ,
				oldPB.getMarsEnabledFlag() ,
				oldPB.getHasDocFlag() ,
				oldPB.getHasUdaSet2TaskFlag() ,
				oldPB.getHasUdaSet3TaskFlag() ,
				oldPB.getHasUdaSet4TaskFlag() ,
				oldPB.getHasUdaSet6TaskFlag() ,
				oldPB.getHasUdaSet7TaskFlag() ,
				oldPB.getHasIssueFlag() ,
				oldPB.getObjective() ,
				oldPB.getDeliverables() ,
				oldPB.getBudget() ,
				oldPB.getResources() ,
				oldPB.getAssumptions() ,
				oldPB.getConstraints() ,
				oldPB.getOthers() ,
				oldPB.getAuthorizedAt() ,
				oldPB.getEmailNotifyRules()+","+iDueDateTriggerObjKey ,
				oldPB.getUdaSet0UniqueConstraint() ,
				oldPB.getUdaSet1UniqueConstraint() ,
				oldPB.getUdaSet2UniqueConstraint() ,
				oldPB.getUdaSet3UniqueConstraint() ,
				oldPB.getUdaSet4UniqueConstraint() ,
				oldPB.getUdaSet6UniqueConstraint() ,
				oldPB.getUdaSet7UniqueConstraint() ,
				oldPB.getDefaultProjLevelProcessKey() ,
				oldPB.getDefaultTopicLevelProcessKey() ,
				oldPB.getDfUdaset0TaskLevelProcessKey() ,
				oldPB.getDfUdaset2TaskLevelProcessKey() ,
				oldPB.getDfUdaset3TaskLevelProcessKey() ,
				oldPB.getDfUdaset4TaskLevelProcessKey() ,
				oldPB.getDfUdaset6TaskLevelProcessKey() ,
				oldPB.getDfUdaset7TaskLevelProcessKey() ,
				oldPB.getDefaultDocProcessKey() ,
				oldPB.getProcessKey() ,
				oldPB.getProcessID() ,
				oldPB.getProcessName() ,
				oldPB.getProcessInstanceKey() ,
				oldPB.getStateInstanceKey() ,
				oldPB.getIsFinishedStateFlag() ,
				oldPB.getIsRejectedStateFlag() ,
				oldPB.getDeadline() ,
				oldPB.getNextInCharge() ,
				oldPB.getStatusDayVal() ,
				oldPB.getCommittedStatusDayVal() ,
				oldPB.getRescheduledAt() ,
				oldPB.getEarlyStart() ,
				oldPB.getEarlyFinish() ,
				oldPB.getLateStart() ,
				oldPB.getLateFinish() ,
				oldPB.getActualStart() ,
				oldPB.getActualFinish() ,
				oldPB.getPlannedStart() ,
				oldPB.getPlannedFinish() ,
				oldPB.getBaselineStart() ,
				oldPB.getBaselineFinish() ,
				oldPB.getRemainingDuration() ,
				oldPB.getOriginalDuration() ,
				oldPB.getDurationAtCompletion() ,
				oldPB.getActualDuration() ,
				oldPB.getBaselineDuration() ,
				oldPB.getStartDateVariance() ,
				oldPB.getFinishDateVariance() ,
				oldPB.getPercentCompletion() ,
				oldPB.getProjFloat() ,
				oldPB.getSchedulePercentage() ,
				oldPB.getPerformancePercentage() ,
				oldPB.getCostManagementEnableFlag() ,
				oldPB.getDailyReportEnabledFlag() ,
				oldPB.getQualityIssueEnabledFlag() ,
				oldPB.getProjPhotoEnabledFlag() ,
				oldPB.getCustomerKey() ,
				oldPB.getIsScheduledFlag() ,
				sdaValues[0] ,
				sdaValues[1] ,
				sdaValues[2] ,
				sdaValues[3] ,
				sdaValues[4] ,
				sdaValues[5] ,
				sdaValues[6] ,
				sdaValues[7] ,
				sdaValues[8] ,
				sdaValues[9] ,
				sdaValues[10] ,
				sdaValues[11] ,
				sdaValues[12] ,
				sdaValues[13] ,
				sdaValues[14] ,
				sdaValues[15] ,
				sdaValues[16] ,
				sdaValues[17] ,
				sdaValues[18] ,
				sdaValues[19] ,
				udaValues[0] ,
				udaValues[1] ,
				udaValues[2] ,
				udaValues[3] ,
				udaValues[4] ,
				udaValues[5] ,
				udaValues[6] ,
				udaValues[7] ,
				udaValues[8] ,
				udaValues[9] ,
				udaValues[10] ,
				udaValues[11] ,
				udaValues[12] ,
				udaValues[13] ,
				udaValues[14] ,
				udaValues[15] ,
				udaValues[16] ,
				udaValues[17] ,
				udaValues[18] ,
				udaValues[19]  ,
				oldPB.getManagementType() ,
				oldPB.getAllowProjInfoEditByManager()
		);
		// This must be set before deleteRule, which reads the form. newPB is passed
		// instead of the project so that call sees the extended rule list.
		fs.put("notice_keys",Integer.toString(oldRuleObjKey));
		deleteRule(newPB,null,company,fs);
	}


	/**
	 * Sorts hidden recipient tokens into three buffers: SUBTEAM_n keys found among the project's
	 * subteams, CONTACT_n keys found among system or user contacts, and GROUP_n keys found among
	 * the company's user groups. Accepted keys are appended with a trailing comma; tokens with no
	 * known prefix, or with a non-numeric key, add nothing.
	 */
	private void parseHiddenEmailList( Project p,Company c,User u,List hiddenEmailList,StringBuilder subteamKeysBuffer,StringBuilder systemContactBuffer,StringBuilder userContactBuffer) throws ServerException{
		List subteams = p.getProjSubTeams();
		List systemContactList = userIF.getUserContactList(c,true,null);
		List userContactList = this.userIF.getUserContactList(c, false, u );
		List userGroupList = this.userIF.getUserGroups(c);
		Iterator gthdIt = hiddenEmailList.iterator();
		while(gthdIt.hasNext()){
			String he = (String)gthdIt.next();
			int iSystemContactKey = -9999;
			int iSubteamKey = -9999;
			int iUserContactKey = -9999;
			int pstbKey = -9999;
			try{
				// Prefixes are tested with contains and removed with replaceAll, so a token is
				// classified by the first of CONTACT_, SUBTEAM_ and GROUP_ that it contains.
				if(he.contains("CONTACT_")){
					he = he.replaceAll("CONTACT_","");
					iSystemContactKey = Integer.parseInt(he);
				}else if(he.contains("SUBTEAM_")){
					he = he.replaceAll("SUBTEAM_","");
					iSubteamKey = Integer.parseInt(he);
				}else if(he.contains("GROUP_")){
					he = he.replaceAll("GROUP_","");
					iUserContactKey = Integer.parseInt(he);
				}
			}
			catch(NumberFormatException nfexception){
				continue;
			}
			if(iSubteamKey != -9999){
				Iterator pstbIt = subteams.iterator();
				while(pstbIt.hasNext()){
					ProjSubTeamBase pstb = (ProjSubTeamBase)pstbIt.next();
					pstbKey = pstb.getProjSubTeamKey();
					if(iSubteamKey == pstbKey){
						subteamKeysBuffer.append(he);
						subteamKeysBuffer.append(",");
						break;
					}
				}
			}
			if(iSystemContactKey != -9999){
				Iterator systemContactIt = systemContactList.iterator();
				while(systemContactIt.hasNext()){
					Contact contact = (Contact)systemContactIt.next();
					if(contact.getContactKey() == iSystemContactKey){
						systemContactBuffer.append(iSystemContactKey);
						systemContactBuffer.append(",");	
						break;
					}
				}
			}
			if(iUserContactKey != -9999){
				Iterator userGroupIt = userGroupList.iterator();
				while(userGroupIt.hasNext()){
					UserGroup ug = (UserGroup)userGroupIt.next();
					if(ug.getGroupKey() == iUserContactKey){
						userContactBuffer.append(he);
						userContactBuffer.append(",");	
						break;
					}
				}	
			}
			// User contacts are searched after system contacts with the same key; a key found in
			// both lists is appended once per list.
			if(iSystemContactKey != -9999){
				Iterator systemContactIt = userContactList.iterator();
				while(systemContactIt.hasNext()){
					Contact contact = (Contact)systemContactIt.next();
					if(contact.getContactKey() == iSystemContactKey){
						systemContactBuffer.append(iSystemContactKey);
						systemContactBuffer.append(",");	
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads values of exactly three underscore parts, prefix_set_ref; other shapes and non-numeric
	 * parts are skipped. Zero or positive references go to uidSpecifiedInUda as set-ref, negative
	 * ones to the functional-manager buffer with the sign dropped. Example: UDA_2_-1007 adds
	 * "2-1007," to the manager buffer, and UDA_2_-998 adds "2-0,".
	 */
	private void parseUIDEmail(HashMap pureUIDEmail,StringBuilder uidSpecifiedInUda,StringBuilder funcMgrOfUidSpecifiedInUda){
		Iterator uidEmailIt = pureUIDEmail.keySet().iterator();
		while(uidEmailIt.hasNext()){
			String uidName = (String)uidEmailIt.next();
			String value = (String)pureUIDEmail.get(uidName);
			List listToken = CtuUtil.makeTokens(value,"_");
			if(listToken.size() == 3){
				String sUdaSet = (String)listToken.get(1);
				String sRefNo = (String)listToken.get(2);
				int iUdaSet = -1;
				int iRefNo = -1;
				try{
					iRefNo = Integer.parseInt(sRefNo);
					iUdaSet = Integer.parseInt(sUdaSet);
				}catch(NumberFormatException e){
					continue;
				}
				if(iRefNo >= 0){
					uidSpecifiedInUda.append(iUdaSet);
					uidSpecifiedInUda.append("-");
					uidSpecifiedInUda.append(iRefNo);
					uidSpecifiedInUda.append(",");	
				}else{
					// negative reference numbers denote the functional manager; -998 stands for reference 0
					funcMgrOfUidSpecifiedInUda.append(iUdaSet);
					funcMgrOfUidSpecifiedInUda.append("-");
					if(iRefNo == -998)
						iRefNo=0;
					funcMgrOfUidSpecifiedInUda.append(iRefNo*-1);
					funcMgrOfUidSpecifiedInUda.append(",");												
				}
			}
		}
	}

	/**
	 * Daily repeat job: every repeater the DAO returns for today that passes isValid is processed
	 * in turn. A ServerException is logged and the project is still evicted from the cache, since
	 * the eviction follows the try; any other exception leaves the lambda and ends the walk for
	 * the remaining repeaters.
	 */
	@Override
	public void processTriggerMailRepeaters() {
		log.info("start to process repeated trigger email notifications");
		CtuDate today = new CtuDate();
		today.setToToday();
		TriggerDao.loadAllTriggerMailRepeaters(today.getYYYYMMDD()).stream()
				.filter(TriggerMailRepeater::isValid).forEach(r -> {
					try {
						processTriggerMailRepeater(r);
					} catch (ServerException e) {
						log.warn("process trigger mail repeater for obj(" + r.getObjKey() + "),rule(" + r.getRuleObjKey() + ") failed !" + e);
					}
					projectIF.removeCachedProject(r.getCompanyKey(), r.getProjObjKey());
		});
	}


	/**
	 * Sends one repeat mail when the rule, project and object still qualify and today is a repeat
	 * day, then stores today as the repeater's last applied date. A failing additional condition
	 * deletes the repeater row instead, which ends repeats for this rule and object.
	 */
	private void processTriggerMailRepeater(TriggerMailRepeater repeater) throws ServerException {
		UdaEnabled udaEnabledObj = null;
		boolean needToCheckAdditionalConditions = true;
		boolean matchResult = true;
		int ruleObjKey = repeater.getRuleObjKey();
		int companyKey = repeater.getCompanyKey();
		int objType = repeater.getObjType();
		int projObjKey = repeater.getProjObjKey();
		boolean repeaterBeDeleted = false;

		Company company = null;
		Project proj = null;
		Rule rule = null;
		Condition mainCondition = null;
		TriggerMail tMail = null;
		List condList = null;
		String additionalCondObjKeys = repeater.getAdditionalConditionObjKeys();

		// Non-positive rule keys are ignored without touching the row.
		if( ruleObjKey <= 0 ) return;

		// An empty additional key list skips the additional-condition step entirely.
		if( additionalCondObjKeys == null || additionalCondObjKeys.length() == 0) {
			needToCheckAdditionalConditions = false;
		}

		// check company exists
		company = this.companyIF.findCompany(companyKey);
		if( company == null ) return;

		// check whether project exists or not
		proj = this.projectIF.getProject(company, projObjKey);
		// A missing project, or one with triggers turned off, stops the repeater without touching
		// its row.
		if( proj == null || proj.getProjBase().isTriggerEnabled() == false ) return;

		// The object is loaded by the kind recorded on the repeater; for any other kind it stays
		// null.
		if( repeater.isAppliedForTopic() ) {
			TopicBase topicBase = this.topicIF.getTopicBase( company.getCompanyKey(), repeater.getObjKey() );
			udaEnabledObj = topicBase;
		} else if ( repeater.isAppliedForTask() ) {
			TaskBase taskBase = this.taskIF.getTaskBase( company.getCompanyKey(), repeater.getObjKey() );
			udaEnabledObj = taskBase;
		} else if ( repeater.isAppliedForDoc() ) {
			udaEnabledObj = this.docIF.getDoc( company, repeater.getObjKey() );
		}

		List additionalCondObjKeyList = CtuUtil.makeTokens( additionalCondObjKeys, "," );

		// load the rule, its conditions and its mail settings
		try {
			rule                = TriggerDao.loadRule( ruleObjKey );
			mainCondition       = TriggerDao.loadCondition( repeater.getMainConditionObjKey(), ruleObjKey );
			condList	    	= TriggerDao.loadTriggerConditions( ruleObjKey );
			tMail   			= TriggerDao.loadTriggerMail(companyKey, projObjKey, ruleObjKey);
		} catch( IncorrectResultSizeDataAccessException e ) {
			// A result-size error from any of the four loads abandons this repeater with a
			// warning; no rows change.
			log.warn( "load conditions for rule " + ruleObjKey + " failed!", e );
			return;
		}
		// An empty list lets the loop below run when no conditions were returned.
		if( condList == null ) condList = new ArrayList();

		// A null, archived or disabled rule sends nothing and keeps the repeater row.
		if( rule != null && ! rule.isArchived() && rule.isEnabled() ) {
			// The main condition's UDA set must still be enabled in the project.
			if( proj.getProjBase().isUdaSetEnabled(mainCondition.getUdaSet()) == false ) {
				log.warn("udaSet Not enable");
				return;
			}
			// for SDA based conditions the SDA field has to exist and be enabled
			if( ( mainCondition.getCaseOn() == 105 || mainCondition.getCaseOn() == 110 )
					&& mainCondition.getUdaRefNo() >= 0 && mainCondition.getUdaRefNo() <= 19 ) {
				SdaDef sdaDef = proj.getProjSda().getSdaDef( mainCondition.getUdaSet(), mainCondition.getUdaRefNo() );
				if( sdaDef == null ) {
					log.warn(" sdaDef Not exist , projKey / udaSet / udaRefNo :" +
						proj.getProjBase().getProjObjKey() + "/" + mainCondition.getUdaSet() + "/" + mainCondition.getUdaRefNo() );
					return;
				}
				else if( sdaDef.isEnabled() == false ) {
					log.warn(" sdaDef Not enable , projKey / udaSet / udaRefNo :" +
						proj.getProjBase().getProjObjKey() + "/" + mainCondition.getUdaSet() + "/" + mainCondition.getUdaRefNo() );
					return;
				}
			}

			CtuDate today = new CtuDate();
			// today is taken in the company's time zone for both the repeat-day test and condition
			// matching.
			today.setToToday(company.getTimeZone());

			if( this.onTriggerMailRepeatDay( tMail, repeater, today ) == false ) {
				return;
			}

			// 추가된 조건이 있다면 조건을 확인하고 조건에 맞지 않는 경우
			Condition cond = null;
			// Each listed additional condition is matched against the object. matchResult holds
			// only the latest result, but repeaterBeDeleted stays true once any condition fails,
			// which blocks the mail and has already deleted the row.
			if( needToCheckAdditionalConditions ) {
				for(Iterator condIter = condList.iterator(); condIter.hasNext();) {
					cond = (Condition) condIter.next();
					if( additionalCondObjKeyList.contains("" + cond.getCondObjKey()) ) {
						matchResult = CoordinationHelper.matchCondition( companyKey, udaEnabledObj, null, cond, proj, today );
						if( matchResult == false ) {
							repeaterBeDeleted = true;
							TriggerDao.deleteTriggerMailRepeater( ruleObjKey, repeater.getObjKey() );
						}
					}
				}
			}

			if( matchResult == true && repeaterBeDeleted == false ) {
				// Topic, task and document mails are sent with the last flag false; other object
				// types send nothing, yet the last applied date is still updated below.
				switch( objType ) {
				case 2:
					NotifierIFImpl notifierIFImpl = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl.emailProjEmailNotificaion(company, proj, null, (TopicBase) udaEnabledObj, mainCondition, tMail, false);
					break;
				case 3:
					NotifierIFImpl notifierIFImpl2 = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl2.emailProjEmailNotificaion(company, proj, null, (TaskBase) udaEnabledObj, mainCondition, tMail, false);
					break;
				case 6:
					NotifierIFImpl notifierIFImpl3 = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl3.emailProjEmailNotificaion(company, proj, null, (Doc) udaEnabledObj, mainCondition, tMail, false);
					break;
				}

				log.debug("send email notification by trigger mail repeater for obj(" + repeater.getObjKey() + "),rule(" + ruleObjKey + ")");

				// 테이블 업데이트
				TriggerDao.updateMailRepeaterLastAppliedAt( ruleObjKey, repeater.getObjKey(), today.getYYYYMMDD() );
			}
		}
	}

	/**
	 * Today is a repeat day when the days between the repeater's beginAt and today are a multiple
	 * of the mail's repeat gap, the begin day itself (0 days) included. Example: gap 3 with
	 * beginAt six days back gives 6 % 3 == 0, true; seven days back gives false. A gap of 0 or
	 * less, or a beginAt from which CtuDate cannot be built, gives false.
	 */
	private boolean onTriggerMailRepeatDay(TriggerMail tMail, TriggerMailRepeater repeater, CtuDate today) {
		boolean result = false;
		int repeatGap = tMail.getRepeatGap();
		int beginAt = repeater.getBeginAt();
		int daysBetween = -1;

		CtuDate beginDate = null;
		try {
			beginDate = new CtuDate( beginAt );
		} catch( Exception e ) {
			log.debug( "create CtuDate failed! " + e );
		}

		if( repeatGap <= 0 || beginDate == null ) return result;

		daysBetween = beginDate.daysBetween(today);
		if( log.isDebugEnabled() ) log.debug( "days between " + beginAt + " and " + today.getYYYYMMDD() + " are " + daysBetween );

		return (daysBetween % repeatGap) == 0;
	}

	/**
	 * Lists the UDA sets 0 to 8 that offer at least one field of fieldType. Set 1 needs a
	 * three-tier project and task-level sets must be enabled. fieldType 4 takes every remaining
	 * set except 5 without looking at fields. Otherwise a set counts through a non-aggregated UDA,
	 * an enabled SDA or a BIA of that type, tested in that order; for type 3, BIAs that AppUtil
	 * filters out for task notifications are ignored.
	 */
	@Override
	public List<Integer> getVisibleUdaSetWithFieldType(Project project, int fieldType) {
		List udaSetList = new ArrayList();

		for( int taskUdaSet = 0; taskUdaSet <= 8; taskUdaSet++ ) {
			if( taskUdaSet == 1 && ! project.getProjBase().isThreeTier() ) continue;

			if( ProjUda.isUdaSetOfTaskLevel(taskUdaSet) && project.getProjBase().isUdaSetEnabled(taskUdaSet) == false ) continue;

			if( fieldType == 4 && taskUdaSet != 5 ) {
				udaSetList.add(taskUdaSet);
				continue;
			}

			List taskUdaList = project.getProjUda().getTaskUdaOrder(taskUdaSet);
			for( UdaDef ud : (List<UdaDef>)taskUdaList ) {
				if( ud.isAggregated() ) continue;
				if( ud.getUdaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
			if( udaSetList.contains(taskUdaSet) ) continue;

			List taskSdaList = project.getProjSda().getSdaOrder(taskUdaSet);
			for( SdaDef sd : (List<SdaDef>)taskSdaList ) {
				if( sd.isEnabled() == false ) continue;
				if( sd.getSdaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
			if( udaSetList.contains(taskUdaSet) ) continue;

			List taskBiaList = project.getProjBia().getBiaOrder(taskUdaSet);
			for( BiaDef bia : (List<BiaDef>)taskBiaList ) {
				if (fieldType == 3 && AppUtil.isTaskNotificationFilteredOutBia(bia.getBiaRefNo())) continue;
				if( bia.getBiaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
		}

		return udaSetList;
	}

	/**
	 * Builds getRuleInfo maps for the project's email notify rules in list order, optionally only
	 * for enabled rules; rules whose map comes back empty are left out. With onlyWorkflowRelated,
	 * a rule stays only when isRuleRelatedWithWorkflow, given its conditions and no mail, sets bit
	 * 2 or bit 4.
	 */
	@Override
	public List<Map<String, Object>> getProjectsRuleInfo(Project project, Company company, boolean onlyEnabledRule, boolean onlyWorkflowRelated, CtuResourceBundle rb) throws ServerException {
		ProjectBase proj = project.getProjBase();

		List rulesKeyList = project.getProjBase().getEmailNotifyRuleKeys();
		List rules = getEmailNotifyRules( rulesKeyList );
		List rulesInfoList = new ArrayList();

		for( Rule rule : (List<Rule>)rules) {
			if (rule == null) continue;
			if( onlyEnabledRule && !(rule.isEnabled()) ) continue;

			Map map = getRuleInfo(project, company, rule, rb);
			if( map.isEmpty() ) continue;
			if( onlyWorkflowRelated ) {
				List conditions = (List)map.get( "conditions" );
				int relatedWorkflow = isRuleRelatedWithWorkflow( proj, rule, null, conditions );
				if( ( relatedWorkflow & 2 ) > 0 || ( relatedWorkflow & 4 ) > 0 ) {
					rulesInfoList.add( map );
				}
			}
			else {
				rulesInfoList.add(map);
			}
		}

		return rulesInfoList;
	}

	/**
	 * Returns the info map of the matching non-archived notify rule, or an empty map when the key
	 * is not in the project's list.
	 */
	@Override
	public HashMap getSingleRuleInfo(int ruleObjKey, Project project, Company company, User user ) throws ServerException {
		List rulesKeyList = project.getProjBase().getEmailNotifyRuleKeys();
		List rules = getEmailNotifyRules( rulesKeyList );

		HashMap resultRuleMap = new HashMap();

		for( int i = 0 ; i < rules.size() ; i++ ) {
			Rule rule = (Rule)rules.get(i);
			if( rule == null ) continue;
			if( rule.getRuleObjKey() == ruleObjKey ) {
				HashMap map = getRuleInfo(project, company, rule, user.getResourceBundle());
				resultRuleMap = map;
			}
		}

		return resultRuleMap;
	}

	/**
	 * Returns a bit set from the first recipient field, then the first condition, that
	 * isFieldsRelatedWithWorkflow marks with bit 2 or 4; a condition with case-on 107 gives 4.
	 * Archived rules give 0. Example: a task-level condition on reference 1007 returns 6.
	 * Recipient parts that are not numbers throw NumberFormatException.
	 */
	private int isRuleRelatedWithWorkflow( ProjectBase proj, Rule rule, TriggerMail triggerMail, List conditions ) {
		int nResult = 0;

		if( rule.isArchived() ) return 0;

		if( triggerMail != null ) {
			String uidFieldString = triggerMail.getUidSpecifiedInUda();
			String bossFieldString = triggerMail.getFuncMgrOfUidSpecifiedInUda();

			int udaSet = -1;
			int refNo = -1;

			List uidFields = CtuUtil.makeTokens(uidFieldString,",");

			for(String uidFieldElementString: (List<String>)uidFields) {
				List uidFieldElement = CtuUtil.makeTokens(uidFieldElementString,"-");
				if (uidFieldElement.size() < 2) {
					continue;
				}

				udaSet = Integer.parseInt((String)uidFieldElement.get(0));
				refNo = Integer.parseInt((String)uidFieldElement.get(1));
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
			}

			List bossFields = CtuUtil.makeTokens(bossFieldString,",");

			for(String bossFieldElementString: (List<String>)bossFields) {
				List bossFieldElement = CtuUtil.makeTokens(bossFieldElementString,"-");
				if (bossFieldElement.size() < 2) {
					continue;
				}

				udaSet = Integer.parseInt((String)bossFieldElement.get(0));
				refNo = Integer.parseInt((String)bossFieldElement.get(1));
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
			}
		}

		if( conditions != null ) {
			for( int k = 0 ; k < conditions.size() ; k++ ) {
				Condition cond = (Condition)conditions.get(k);
				int udaSet = cond.getUdaSet();
				int refNo = cond.getUdaRefNo();
				int caseOn = cond.getCaseOn();
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( caseOn == 107 ) {
					nResult |= 4;
					return nResult;
				}

			}
		}

		return nResult;
	}

	/**
	 * Bit 2 alone for reference 2005 in set 1; bits 2 and 4 (value 6) for references 1007 and 1010
	 * in task-level sets; 0 otherwise.
	 */
	private int isFieldsRelatedWithWorkflow( int udaSet, int refNo ) {
		int result = 0;
		if( udaSet == 1 ) {
			if( refNo == 2005 ) {
				result |= 2;
			}
		}
		if( ProjUda.isUdaSetOfTaskLevel(udaSet) ) {
			if( refNo == 1007 ||
					refNo == 1010  ) {
				result |= 2;
				result |= 4;
			}
		}
		return result;
	}

	/**
	 * Deletes workflow-bound rules unless task flow is enabled both for the set and project-wide.
	 * With udaSet -1 every rule whose result has bit 2 goes; otherwise only rules of that set
	 * whose result has bit 4. Conditions count only when includeCondition is true. Validation
	 * errors from deleteRule, such as having nothing to delete, are swallowed.
	 */
	@Override
	public void removeTriggersByWorkflow(int udaSet, Project project, Company company,User user, boolean includeMail, boolean includeCondition) throws ServerException {
		if( project.getProjBase().isTaskFlowEnabled(udaSet) &&
				project.getProjBase().isTaskFlowEnabled() ) {
			return;
		}

		List ruleInfos = getProjectsRuleInfo( project, company, false, false, user.getResourceBundle() );
		Rule rule = null;
		StringBuilder disableTriggerKeys = new StringBuilder();
		for( Map ruleInfo : (List<Map>)ruleInfos ) {
			rule = (Rule) ruleInfo.get("rule");
			List conditions = null;
			if(includeCondition==true) {
				conditions = (List) ruleInfo.get( "conditions" );
			}
			if( udaSet != -1 && rule.isForUdaSet(udaSet) != true ) continue;
			int result = isRuleRelatedWithWorkflow( project.getProjBase(), rule, null, conditions );
			if( udaSet == -1 ) {
				if( ( result & 2 ) > 0 ) {
					disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
					disableTriggerKeys.append( "," );
				}
			}
			else {
				if( ( result & 4 ) > 0 ) {
					disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
					disableTriggerKeys.append( "," );
				}
			}
		}
		try {
			deleteRule( project.getProjBase(), company, disableTriggerKeys.toString() );
		}
		catch( ValidationException e ) {
		}
	}


	/**
	 * Deletes every email notify rule that applies to the set; when none does, the resulting
	 * validation error is swallowed.
	 */
	@Override
	public void removeTriggersByUdaSet(int udaSet, Project project, Company company, User user, boolean includeMail, boolean includeCondition) throws ServerException {
		List ruleInfos = getProjectsRuleInfo( project, company, false, false, user.getResourceBundle() );
		Rule rule = null;
		StringBuilder disableTriggerKeys = new StringBuilder();
		for( Map ruleInfo : (List<Map>)ruleInfos ) {
			rule = (Rule) ruleInfo.get("rule");
			boolean result = rule.isForUdaSet( udaSet );
			if( result == true ) {
				disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
				disableTriggerKeys.append( "," );
			}
		}
		try {
			deleteRule( project.getProjBase(), company, disableTriggerKeys.toString() );
		}
		catch( ValidationException e ) {
		}
	}

	/**
	 * Builds "<level label><field name>," for a user-id field, or an empty string when the field
	 * is not one or, with considerAboutWorkflow, the notifier disables it under the workflow.
	 * References of 10000 and up are SDA fields (minus 10000), 1000 to 9999 built-in columns,
	 * lower ones UDA fields; UDA and SDA fields count only with type 4. Example: set 2 and
	 * reference 1007 give the task label, the task_owner label and a comma.
	 */
	private String getReceiverLabel(Project project, CtuResourceBundle rb, int udaSet, int refNo, boolean isBoss, boolean considerAboutWorkflow) {
		StringBuilder resultLabel = new StringBuilder();
		boolean bIsUserID = true;

		if( considerAboutWorkflow ) {
			if( this.notifierIF.isEnabledReceiverWithWorkflow( project.getProjBase(), udaSet, refNo ) == false ) {
				resultLabel = new StringBuilder();
				return resultLabel.toString();
			}
		}
		String topicLabel = project.getProjBase().getTopicLabel();
		if(topicLabel.length() == 0) {
			topicLabel = rb.getString("wm.label.topic_label");
		}

		String taskLabel = project.getProjBase().getTaskLabel( udaSet );
		if(taskLabel.length() == 0) {
			if(udaSet == 0) {
				taskLabel = rb.getString("wm.label.task_level_1");
			}
			else {
				taskLabel = rb.getString( "wm.label.task_level_" + udaSet );
			}
		}

		int fieldsType = 0;
		if(refNo >= 10000) fieldsType = 2;
		else if(refNo >= 1000) fieldsType = 1;

		if(udaSet == 1) {
			switch(fieldsType) {
			case 0: //UDA
				UdaDef ud = project.getProjUda().getUdaDef(udaSet, refNo);
				if(ud != null && ud.getUdaType() == 4) {
					resultLabel.append(topicLabel);
					resultLabel.append(ud.getUdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			case 1: //칼럼
				resultLabel.append(topicLabel);
				switch(refNo) {
				case 2002:
					resultLabel.append(rb.getString("wm.label.created_by"));
					break;
				case 2005:
					resultLabel.append(rb.getString("wm.label.task_owner"));
					break;
				}
				break;
			}
		}
		else if(ProjUda.isUdaSetOfTaskLevel(udaSet) || udaSet == 5) {
			switch(fieldsType) {
			case 0: //UDA
				UdaDef ud = project.getProjUda().getUdaDef(udaSet, refNo);
				if(ud != null && ud.getUdaType() == 4) {
					resultLabel.append(taskLabel);
					resultLabel.append(ud.getUdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			case 1: //칼럼
				resultLabel.append(taskLabel);
				switch(refNo) {
				case 1003:
					resultLabel.append(rb.getString("wm.label.created_by"));
					break;
				case 1007:
					resultLabel.append(rb.getString("wm.label.task_owner"));
					break;
				case 1010:
					resultLabel.append(rb.getString("wm.label.auth"));
					break;
				case 1012:
					resultLabel.append(rb.getString("wm.label.process.executive"));
					break;
				}
				break;

			case 2: //SDA
				SdaDef sd = project.getProjSda().getSdaDef(udaSet, (refNo - 10000));
				if(sd != null && sd.getSdaType() == 4) {
					resultLabel.append(sd.getSdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			}
		}

		// The boss suffix goes before the comma; a non-user field then discards the whole label.
		if( isBoss ) {
			resultLabel.append(rb.getString("wm.label.assigned.user.boss"));
		}
		resultLabel.append(",");


		if( bIsUserID == false ) {
			resultLabel = new StringBuilder();;
		}

		return resultLabel.toString();
	}


    /**
     * Collects condition references of enabled notify rules in the given set, skipping negative
     * references and blank thresholds; duplicates are kept.
     */
    @Override
    public List<Integer> getUdaRefnosInConditions(Project project, Company company, User user, int uda_set) throws ServerException {
        List<Integer> result = new ArrayList<Integer>();
        List<Map<String, Object>> rulesInfoList = getProjectsRuleInfo(project, company, true, false, user.getResourceBundle()); //load project rules
        int k, condUdaSet, condRefNo, caseOn;
        Condition cond;
        String threshold;
        // for every project rule
        for (Map<String, Object> map : rulesInfoList) {
            List<Condition> conditions = (List<Condition>) map.get("conditions");
            // for every condition
            for (k = 0; k < conditions.size(); k++) {
                cond = conditions.get(k);
                // condition uda set
                condUdaSet = cond.getUdaSet();
                // condition uda ref no
                condRefNo = cond.getUdaRefNo();
                threshold = cond.getThreshold();
                if (condRefNo < 0 || threshold.trim().length() == 0) {
                    continue;
                }
                // condition case on
                caseOn = cond.getCaseOn();
                // ref numbers of these case-on types are offset by 10000
                if (caseOn == 110 || caseOn == 105) {
                    condRefNo += 10000;
                }
                if (condUdaSet == uda_set) {
                    result.add(condRefNo);
                }
            }
        }
        return result;
    }

    /**
     * ************** start of validation ******************************
     */
    @Override
    public boolean validRepeatRuleName(ValidationException ve, CtuResourceBundle rb, FormSetting fs, String ruleNameLabel, int projObjKey, int oldRuleKey) throws ServerException {
        // Fails when another non-archived rule of the project has the same name ignoring case; the
        // rule keyed oldRuleKey is ignored so an edited rule may keep its name. The first clash
        // adds a message, marks the label and stops the scan.
        boolean result = true;
        String value_inputed = fs.getValue(ruleNameLabel);
        List<Rule> rules = loadRules(projObjKey); //load exist trigger actions
        for (Rule ro : rules) {
            String value_exist = ro.getRuleName(); // exist trigger action name
            int key_exist = ro.getRuleObjKey(); //  exist trigger action obj key
            if (key_exist == oldRuleKey) {
                continue;
            }
            //if equal(not case sensitive) and not archived, then error
            if (!ro.isArchived()){
                if (value_inputed.equalsIgnoreCase(value_exist)) {
                    ve.addMessage(ruleNameLabel, rb.getString("msg.warning.repeat.rule_name"));
                    fs.markLabel(ruleNameLabel);
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Deletes enabled rules of the set whose conditions refer to a deleted process or state. A
     * threshold is read as process key followed by state keys: token 0 is checked against
     * deletedProcessKeyList, the later tokens against deletedStateKeyList. Thresholds of * are
     * skipped, and nothing is deleted when no rule matches.
     */
    @Override
    public void removeTriggersByDisabledState(int udaSet, Project project, Company company, User user, boolean includeMail, boolean includeCondition, List<Integer> deletedProcessKeyList, List<Integer> deletedStateKeyList) throws ServerException, ValidationException {
        List<Map<String, Object>> ruleInfos = getProjectsRuleInfo(project, company, true, false, user.getResourceBundle());
        StringBuilder deleteRulerKeys = new StringBuilder();
        for (Map<String, Object> m : ruleInfos) {
            Rule rule = (Rule) m.get("rule");
            List<Condition> conditions = (List<Condition>) m.get("conditions");
            boolean found = false;
            if (rule.isForUdaSet(udaSet)){
                for (Condition cond : conditions) {
                    String conditionThreshold = cond.getThreshold();
                    if (conditionThreshold.equals("*")) {
                        continue;
                    }
                    List<String> thresholdList = CtuUtil.makeTokens(conditionThreshold, ",");
                    for (int x = 1; x < thresholdList.size(); x++) { //check state thresholds
                        String strThreshold = thresholdList.get(x);
                        try {
                            int iThreshold = Integer.parseInt(strThreshold);
                            if (deletedStateKeyList.contains(iThreshold)) {
                                deleteRulerKeys.append(rule.getRuleObjKey()).append(",");
                                found = true;
                                break;
                            }
                        } catch (NumberFormatException ex) {

                        }
                    }
                    if (thresholdList.size() > 0){ //check process thresholds
                        String strThresholdProcessKey = thresholdList.get(0);
                        try {
                            int iThresholdProcessKey = Integer.parseInt(strThresholdProcessKey);
                            if (deletedProcessKeyList.contains(iThresholdProcessKey)) {
                                deleteRulerKeys.append(rule.getRuleObjKey()).append(",");
                                found = true;
                            }
                        } catch (NumberFormatException ex) {

                        }

                    }
                    if (found) //for speed
                        break;
                }
            }
        }
        if (deleteRulerKeys.length() > 0) {
            deleteRule(project.getProjBase(), company, deleteRulerKeys.toString());
        }
    }

    /**
     * Sets the enabled flag to Y and writes the whole rule back.
     */
    @Override
    @Transactional
    public void enableTrigger(int ruleObjKey) {
        Rule rule = TriggerDao.loadRule(ruleObjKey);
        rule.setIsEnabledFlag("Y");
        TriggerDao.updateRule(rule);
    }

    /**
     * Parses an uploaded WSDL 2.0 file with Apache Woden into a WsdlDescription. A missing or
     * empty file gives read_file_error and any parsing failure read_file_fail, both as
     * ValidationException message keys.
     */
    @Override
    public WsdlDescription readWsdl4Trigger20(UploadedFile uFile, User user) throws ValidationException, ServerException {
        WsdlDescription result = null;
        if (uFile == null || uFile.getFile() == null) {
            throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_error");
        }
        if (uFile != null) {
            File xmlFile = uFile.getFile();
            if (xmlFile != null && xmlFile.length() == 0) {
                throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_error");
            }
        }
        String wsdlPath = uFile.getFile().getAbsolutePath();
        try {
            // Build a WSDLReader.
            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader reader = factory.newWSDLReader();

            // Read in the WSDL document.
            DescriptionElement descElem = (DescriptionElement) reader.readWSDL(wsdlPath);
            
            result = new WsdlDescription(descElem.toComponent());
        } catch (Exception e) {
            throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_fail");
        }
        return result;
    }

    /**
     * Conditions with reference -1 need a threshold of at least two comma-separated parts; others
     * must not start with a comma. getConditionsFromFormSetting builds thresholds as
     * threshold,subThreshold, and String.split drops trailing empty strings, so "a," has one part
     * and fails the first test, while an empty main threshold fails the second.
     */
    @Override
    public void checkCondition(Company company, FormSetting fs) throws ValidationException {
        List<Condition> conditions = getConditionsFromFormSetting(fs);
        String threshold = "";
        String[] values = null;
        for (Condition c : conditions) {
            threshold = c.getThreshold();
            if (c.getUdaRefNo() == -1) {
                values = threshold.split(",");
                if (values == null) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
                if (values.length < 2) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
            } else {
                if (threshold.startsWith(",")) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
            }
        }
    }

    @Override
    public List<ExternalServiceParam> getParametersFromWsdl(WsdlDescription desc, String operationName) {
        return desc.getParametersFromWsdl(operationName);
    }

    /**
     * Rebuilds an unsaved web-service rule (key 0) from the form for showing the form again;
     * conditions and parameters are null.
     */
    @Override
    public Trigger getBackTrigger(ProjectPath pp, FormSetting fs) {
        Trigger result = null;
        String ruleName = fs.getValue("rule_name", "");
        String remoteUrlPath = fs.getValue("rule_location", ""); //URL
        String remoteProtocol = "web service";
        String remoteHost = "";
        String remoteTcpPort = "";
        String opNamespaceUri = "";
        String opName = fs.getValue("rule_method", "");
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        Rule rule = new Rule(0, pp.getProjObjKey(), ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", "Y", "N", remoteProtocol, remoteHost, remoteTcpPort, remoteUrlPath, "", 0, opNamespaceUri, opName, "", isLocal, isAsync);
        result = new Trigger(rule, null, null);
        return result;
    }

    /**
     * Same shape as getSettedSystemService, but the operation namespace is always empty.
     */
    @Override
    public ExternalService getBackSystemTrigger(Company company, FormSetting fs) {
        ExternalService result = null;
        String ruleName = fs.getValue("service_name", "");
        String remoteUrlPath = fs.getValue("service_location", "");
        String opNamespaceUri = "";
        String opName = fs.getValue("service_method", "");
        String remoteHost = "";
        String remoteProtocol = "web service";
        String remoteTcpPort = "80";
        String remoteClientClass = "";
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        result = new ExternalService(company.getCompanyKey(), 0, ruleName, "N", "N", remoteUrlPath, opNamespaceUri, opName, "", remoteHost, remoteProtocol, remoteTcpPort, remoteClientClass, 0, "", isLocal, isAsync);
        return result;
    }

    /**
     * Maps service form fields into an unsaved ExternalService with key 0, protocol "web service",
     * port "80" and empty host and client class; is_local defaults to N and is_async to Y.
     */
    @Override
    public ExternalService getSettedSystemService(Company company, FormSetting fs) {
        ExternalService result = null;
        String ruleName = fs.getValue("service_name", "");
        String remoteUrlPath = fs.getValue("service_location", ""); //URL
        String opNamespaceUri = fs.getValue("service_method_namespace", "");
        String opName = fs.getValue("service_method", "");
        String remoteHost = "";
        String remoteProtocol = "web service";
        String remoteTcpPort = "80";
        String remoteClientClass = "";
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        result = new ExternalService(company.getCompanyKey(), 0, ruleName, "N", "N", remoteUrlPath, opNamespaceUri, opName, "", remoteHost, remoteProtocol, remoteTcpPort, remoteClientClass, 0, "", isLocal, isAsync);
        return result;
    }

    @Override
    public List<RuleParameter> loadSystemRuleParam(int companyKey, int ruleObjKey) {
        return TriggerDao.loadRuleParameters(companyKey, ruleObjKey);
    }

    
	/**
	 * Lists the namespace of each schema in the WSDL types section, in schema order.
	 */
	@Override
	public List<String> loadNamespaceFromScheme(WsdlDescription wsdlDescription) {
		List<String> result = new ArrayList<String>();
		DescriptionElement descElem = wsdlDescription.getDescription().toElement();
		TypesElement typesElem = descElem.getTypesElement();
		Schema[] schemas = typesElem.getSchemas();
		for (Schema s : schemas) {
			result.add(s.getNamespace().toString());
		}
		return result;
	}

	@Override
	public ExternalService getExternalService(int companyKey, int serviceObjKey) throws ServerException {
		return TriggerDao.loadExternalService(companyKey, serviceObjKey);
	}

	@Override
	public List<ExternalService> loadExternalServices(int companyKey){
		return TriggerDao.loadExternalServices(companyKey);
	}

	/**
	 * Keys each service by its service key; a later service with the same key replaces an earlier
	 * one.
	 */
	@Override
	public Map<Integer, ExternalService> loadExternalServicesMap(int companyKey) throws ServerException {
		Map<Integer, ExternalService> result = new HashMap<Integer, ExternalService>();
		List<ExternalService> services = loadExternalServices(companyKey);
		for (ExternalService s : services) {
			result.put(s.getServiceObjKey(), s);
		}
		return result;
	}

	/**
	 * Loads a company service with its parameters and turns it into an unsaved trigger without
	 * conditions.
	 */
	@Override
	public Trigger getTriggerFromExternalService(int companyKey, int serviceObjKey) throws ServerException {
		ExternalService service = getExternalService(companyKey, serviceObjKey);
		List<ExternalServiceParam> params = loadExternalServiceParams(companyKey, serviceObjKey);
		service.setParams(params);
		return makeExternalServiceToTrigger(service);
	}
	/**
	 * The rule is unsaved (keys 0) with only the remote-call action on; parameters keep sequence,
	 * name, type and description, with value column 0 and an empty value.
	 */
	private Trigger makeExternalServiceToTrigger(ExternalService s) {
		Trigger result = new Trigger(null, null, null);
		Rule rule = null;
		RuleParameter param = null;
		List<RuleParameter> params = new ArrayList<RuleParameter>();

		String ruleName = s.getServiceName();
		String remoteProtocol = s.getRemoteProtocol();
		String remoteHost = s.getRemoteHost();
		String remoteTcpPort = s.getRemoteTcpPort();
		String remoteUrlPath = s.getRemoteUrlPath();
		String opNamespaceUri = s.getOpNamespaceUri();
		String opName = s.getOpName();

		String isLocal = s.getIsLocal();
		String isAsync = s.getIsAsync();

		rule = new Rule(0, 0, ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", 
				"N", "N", remoteProtocol, remoteHost, remoteTcpPort, remoteUrlPath, "", 0, opNamespaceUri, opName, "", isLocal, isAsync);

		int seqNo = 0;
		String name = null;
		int dataType = 0;
		String desc = null;
		for (ExternalServiceParam esp : s.getParams()) {
			seqNo = esp.getSeqNo();
			name = esp.getName();
			dataType = esp.getDataType();
			desc = esp.getDescription();
			param = new RuleParameter(0, 0, seqNo, name, dataType, desc, 0, "");
			params.add(param);
		}

		result.setRule(rule);
		result.setParams(params);

		return result;
	}

	@Override
	@Transactional
	public void updateTriggerSwitch2ProjEnabled(Company company, int templateKey, String flag) {
		ProjTemplateDao.updateTriggerEnabledFlag(company.getCompanyKey(), templateKey, flag);
	}

	/** Stores the web service that the form describes (as getSettedSystemService reads it) and its parameters under a new key. */
	@Override
	@TransRetry
	@Transactional
	public void createExternalService(Company company, FormSetting<?> fs) {
		ExternalService es = getSettedSystemService(company, fs);
		// The service and each of its parameters draw separate keys from the trigger_key sequence,
		// and the transaction covers the service insert together with all parameter inserts.
		int serviceObjKey = genKey.genKey("trigger_key");
		TriggerDao.createExternalService(company.getCompanyKey(), serviceObjKey, es.getServiceName(),
				es.getIsEnabledFlag(), es.getIsArchivedFlag(), es.getRemoteUrlPath(), es.getOpNamespaceUri(),
				es.getOpName(), es.getOpSoapAction(), es.getRemoteHost(), es.getRemoteProtocol(),
				es.getRemoteTcpPort(), es.getRemoteClientClass(), es.getReturnType(), es.getProjAccessList(),
				es.getIsLocal(), es.getIsAsync());
		// the operation's parameters that the form carries (paramLength, param_seq_no_i, param_name_i, ...)
		for (RuleParameter p : getRuleParameterFromFormSetting(fs)) {
			TriggerDao.createExternalServiceParam(genKey.genKey("trigger_key"), serviceObjKey, p.getSeqNO(), p.getName(),
					p.getDataType(), p.getDescription());
		}
	}
	/**
	 * Set 1 gives T, set 8 gives I, every other set K; the web-service create and update paths use
	 * it, while the email rule creators map set 5 to D themselves.
	 */
	public String getApplyForFlag(int udaSet) {
		String result = "K";
		switch (udaSet) {
		case 1 :
			result = "T";
			break;
		case 8 :
			result = "I";
			break;
		}
		return result;
	}

	/**
	 * Rewrites service "service_obj_key" of the company from the form, as createExternalService stores it,
	 * with the projects that may use it (proj_access_list).
	 */
	@Override
	@TransRetry
	@Transactional
	public void updateExternalService(Company company, FormSetting fs) {
		ExternalService es = getSettedSystemService(company, fs);
		// Unlike the create path, the enabled and archived flags are not written, and the project
		// access list is read from the form.
		TriggerDao.updateExternalService(company.getCompanyKey(), fs.getInt("service_obj_key", 0), es.getServiceName(),
				es.getRemoteUrlPath(), es.getOpNamespaceUri(), es.getOpName(), es.getOpSoapAction(),
				es.getRemoteHost(), es.getRemoteProtocol(), es.getRemoteTcpPort(), es.getRemoteClientClass(),
				es.getReturnType(), fs.getValue("proj_access_list"), es.getIsLocal(), es.getIsAsync());
	}

	@Override
	@Transactional
	public void deleteExternalService(int companyKey, int serviceObjKey) {
		TriggerDao.deleteExternalService(companyKey, serviceObjKey);
	}

	@Override
	@Transactional
	public void enableExternalService(int companyKey, int serviceObjKey) {
		TriggerDao.enableExternalService(companyKey, serviceObjKey);
	}

	@Override
	@Transactional
	public void disableExternalService(int companyKey, int serviceObjKey) {
		TriggerDao.disableExternalService(companyKey, serviceObjKey);
	}

	///// Method to handle External Service Parameters /////
	@Override
	public List<ExternalServiceParam> loadExternalServiceParams(int companyKey, int serviceObjKey) throws ServerException {
		// companyKey is not forwarded; parameters are looked up by service key only.
		return TriggerDao.loadExternalServiceParameters(serviceObjKey);
	}

	/**
	 * True when at least one company service lists the project in its access list.
	 */
	@Override
	public boolean haveAvailableExternalServices(int companyKey, int projObjKey) {
		List<ExternalService> services = this.loadExternalServices(companyKey);
		long count = services.stream().filter(s -> s.inAccessList(projObjKey)).count();
		return count > 0;
	}

	@Override
	public List<ExternalService> loadAvailableExternalServices(int companyKey, int projObjKey) {
		List<ExternalService> services = this.loadExternalServices(companyKey);
		List<ExternalService> result = services.stream().filter(s -> s.inAccessList(projObjKey)).collect(Collectors.toList());
		return result;
	}

	/**
	 * Gathers the distinct project keys named in the services' access lists, ignoring empty
	 * entries and *, and asks projectIF for their names; any failure in that lookup yields an
	 * empty map.
	 */
	@Override
	public Map<String, String> loadProjKeyAndName(int companyKey, List<ExternalService> services) {
		Map<String, String> result = null;

		String projsStr = null;
		String[] projsArray = null;
		int length = 0;
		Set<String> keys = new HashSet<String>();
		for (ExternalService s : services) {
			projsStr = s.getProjAccessList();
			projsArray = projsStr.split(",");
			length = projsArray.length;
			for (int i = 0; i < length; i++) {
				if ((!Objects.equals(projsArray[i], "")) && (!Objects.equals(projsArray[i], "*"))) {
					keys.add(projsArray[i]);
				}
			}
		}
		try {
			result = projectIF.getProjectKeyAndName(companyKey, keys);
		} catch (Exception e) {
			result = new HashMap<String, String>();
		}
		return result;
	}

	///// Method to handle Rule related /////
	@Override
	public List<Condition> getDefaultConditions(int udaRefNo, String threshold) {
		// One placeholder condition: case-on 100, the given reference, operator 7, the given
		// threshold, tolerance *, not floating, logical operator A.
		List<Condition> result = new ArrayList<Condition>();
		Condition c = new Condition(0, 0, 100, 0, udaRefNo, 7, threshold, "*", "N", "A");
		result.add(c);
		return result;
	}

	/**
	 * Only a list of exactly one condition whose threshold is * gets a copy with the new
	 * reference; any other single condition is kept as is, and lists of other sizes, or null, are
	 * returned unchanged.
	 */
	@Override
	public List<Condition> changeEditConditions(List<Condition> conditions, int udaRefNo) {
		List<Condition> result = new ArrayList<Condition>();
		if (conditions != null && conditions.size() == 1) {
			Condition oldCond = conditions.get(0);
			if ("*".equals(oldCond.getThreshold())) {
				Condition cond = new Condition(oldCond.getCondObjKey(), oldCond.getRuleObjKey(),
						oldCond.getCaseOn(), oldCond.getUdaSet(), udaRefNo, oldCond.getOperator(),
						oldCond.getThreshold(), oldCond.getTolerance(), oldCond.getIsFloatingConditionFlag(), oldCond.getLogicalOperator());
				result.add(cond);
			} else {
				result.add(oldCond);
			}
		} else {
			result = conditions;
		}
		return result;
	}

	/**
	 * Builds an unsaved rule (keys 0) carrying only the web-service fields from the form.
	 */
	@Override
	public Rule getRuleFromFormSetting(FormSetting fs) {
		Rule result = null;
		String ruleName = fs.getValue("rule_name", "");
		String remoteURLPath = fs.getValue("rule_location", "");
		String opName = fs.getValue("rule_method", "");
		String namespace = fs.getValue("namespace","");

		String isLocal = fs.getValue("is_local", "N");
		String isAsync = fs.getValue("is_async", "Y");
		result = new Rule(0, 0, ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", 
				"N", "N", "", "", "", remoteURLPath, "", 0, namespace, opName, "", isLocal, isAsync);
		return result;
	}

	/**
	 * Reads udaLength rows; each row with cb_i set to Y becomes a condition with operator 7 and
	 * tolerance *. case_on and uda_set are shared by all rows, and the threshold joins threshold_i
	 * and subThreshold_i with a comma. Example: threshold_0 "5" with an empty subThreshold_0 gives
	 * "5,".
	 */
	@Override
	public List<Condition> getConditionsFromFormSetting(FormSetting fs) {
		List<Condition> result = new ArrayList<Condition>();
		Condition c = null;

		int length = fs.getInt("udaLength", 0);
		int caseOn = 0;
		int udaSet = 0;
		int udaRefNo = 0;
		String threshold = "";
		String subThreshold = "";
		boolean isAvailable = false;

		for (int i = 0; i < length; i++) {
			caseOn = fs.getInt("case_on", 0);
			udaSet = fs.getInt("uda_set", 0);
			udaRefNo = fs.getInt("uda_ref_no_" + i, 0);
			threshold = fs.getValue("threshold_" + i, "");
			subThreshold = fs.getValue("subThreshold_" + i,"");
			threshold = threshold + ","+subThreshold;
			isAvailable = fs.getValue("cb_" + i, "N").equals("Y");
			if (isAvailable) {
				c = new Condition(0, 0, caseOn, udaSet, udaRefNo, 7,
						threshold, "*","N","A");
				result.add(c);
			}
		}

		return result;
	}

	@Override
	public List<RuleParameter> getDefaultRuleParameters(Trigger t) {
		return t.getParams();
	}

	/**
	 * Each of paramLength rows either binds to a column (param_value_radio_i Y: value column from
	 * param_setup_value_i, empty value) or carries the default value with value column -1;
	 * writeBackRetrunValue later uses only return-type parameters whose column is not -1.
	 */
	@Override
	public List<RuleParameter> getRuleParameterFromFormSetting(FormSetting fs) {
		List<RuleParameter> result = new ArrayList<RuleParameter>();
		RuleParameter param = null;

		int length = fs.getInt("paramLength", 0);
		int seqNo = 0;
		String name = "";
		int dataType = 0;
		String desc = "";
		int valueColumn = 0;
		String value = "";

		for (int i = 0; i < length ; i++) {
			seqNo = fs.getInt("param_seq_no_" + i, 0);
			name = fs.getValue("param_name_" + i, "");
			dataType = fs.getInt("param_data_type_" + i, 0);
			desc = fs.getValue("param_desc_" + i, "");
			if (fs.getValue("param_value_radio_" + i, "N").equals("Y")) {
				valueColumn = fs.getInt("param_setup_value_" + i, 0);
				value = "";
			} else {
				valueColumn = -1;
				value = fs.getValue("param_default_value_" + i, "");
			}
			param = new RuleParameter(0, 0, seqNo, name, dataType, desc, valueColumn, value);
			result.add(param);
		}
		return result;
	}
	
	/**
	 * A worksheet contributes set 0; a project contributes set 1 when three-tier, then each
	 * enabled set among 0, 2, 3, 4, 6 and 7. A null project gives an empty list.
	 */
	@Override
	public List<UdaDef> getUdaDef4WsTrigger(Project project) {
		List<UdaDef> result = new ArrayList<UdaDef>();
		if (project instanceof WorkSheet) {
			WorkSheet ws = (WorkSheet)project;
			result.addAll(getUdaDef4WsTrigger(ws, 0));
		} else {
			if (project != null) {
				ProjectBase projectBase = project.getProjBase();
				if (projectBase.isThreeTier()) {
					result.addAll(getUdaDef4WsTrigger(project, 1));
				}
				int udaSets[] = {0,2,3,4,6,7};
				for (int j = 0;j<udaSets.length;j++) {
					int udaSet = udaSets[j];
					if (projectBase.isUdaSetEnabled(udaSet)) {
						result.addAll(getUdaDef4WsTrigger(project, udaSet));
					}
				}
			}
		}
		return result;
	}
	/**
	 * Worksheets read UDA order group 2 for set 16 and group 0 otherwise; projects read group 1
	 * for set 1 and group 0 otherwise.
	 */
	@Override
	public List<UdaDef> getUdaDef4WsTrigger(Project project, int udaSet) {
		UdaDef def = null;
		List<UdaDef> tempUda = null;
		if (project instanceof WorkSheet) {
			if (udaSet == 16) {
				WorkSheet ws = (WorkSheet)project;
				tempUda = ws.getWorkSheetUda().getUdaOrder(2, udaSet);
			} else {
				WorkSheet ws = (WorkSheet)project;
				tempUda = ws.getWorkSheetUda().getUdaOrder(0, udaSet);
			}
		} else {
			if (udaSet == 1) {
				tempUda = project.getProjUda().getUdaOrder(1, udaSet);
			} else {
				tempUda = project.getProjUda().getUdaOrder(0, udaSet);
			}
		}
		List<UdaDef> result = Lists.newArrayList();
		for (int i = 0 ; i < tempUda.size() ; i++) {
			def = tempUda.get(i);
			// only UDAs of type 5 are offered
			if (def.getUdaType() == 5) {
				result.add(def);
			}
		}
		return result;
	}
	
	/**
	 * Merges the processes of the project's enabled sets 0, 2, 3, 4, 6 and 7, keeping the first
	 * occurrence of each process key. A worksheet or null project gives an empty list.
	 */
	@Override
	public List<ProjProcess> getProcess4WsTrigger(Company company, Project project) {
		List<ProjProcess> result = new ArrayList<ProjProcess>();
		List<ProjProcess> proc = null;
		List<ProjProcess> tempAll = new ArrayList<ProjProcess>();
		HashSet<Integer> added = new HashSet<Integer>();
		if ((project != null) && !(project instanceof WorkSheet)) {
			ProjectBase projectBase = project.getProjBase();
			int udaSets[] = {0,2,3,4,6,7};
			for (int j = 0;j<udaSets.length;j++) {
				int udaSet = udaSets[j];
				if (projectBase.isUdaSetEnabled(udaSet)) {
					proc = getProcess4WsTrigger(company, project, udaSet);
					if (proc != null) { 
						tempAll.addAll(proc);
					}
				}
			}
		}
		for (ProjProcess p: tempAll) {
			if (added.contains(p.getProcessKey())) {
				continue; 
			} else {
				added.add(p.getProcessKey());
				result.add(p);
			}
		}
		return result;
	}
	/**
	 * Returns null for a worksheet, a null project or a set without task flow. Each process gets
	 * its state definitions attached in place; a failure for one process is logged and the rest
	 * continue.
	 */
	@Override
	@Nullable
	public List<ProjProcess> getProcess4WsTrigger(Company company, Project project, int udaSet) {
		List<ProjProcess> result = null;
		if ((project != null) && !(project instanceof WorkSheet)) {
			ProjectBase projectBase = project.getProjBase();
			boolean isTaskFlowEnabled = projectBase.isTaskFlowEnabled(udaSet);
			if (isTaskFlowEnabled) {
				result = project.getProjProcesses(udaSet);
				if (result!=null) {
					for (ProjProcess proc : result) {
						// a process key of -999 marks an entry without a process
						if (proc.getProcessKey() == -999) {
							continue;
						}
						try {
							List stateDefs = taskFlowIF.loadStateDefs(company.getCompanyKey(), proc.getProcessKey());
							proc.setStateDefs(stateDefs);
						} catch (Exception e) {
							log.error("fail to get state defs for process",e);
						}
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * Concatenates the states of each issue type in order; a state shared by several types appears
	 * once per type.
	 */
	@Override
	@Nullable
	public List<IssueStateDef> getIssueStatus4WsTrigger(Company company, List<IssueType> issueTypes) {
		List<IssueStateDef> result = new ArrayList<IssueStateDef>();
		List stated = null;
		for (IssueType issueType:  issueTypes) {
			int issueTypeKey = issueType.getIssueTypeKey();
			stated = marsIF.getIssueStates(issueTypeKey);
		    result.addAll(stated);
		}
		return result;
	}

	/**
	 * Worksheet twin of getIssueStatus4WsTrigger, reading the issue type keys from worksheet issue
	 * types.
	 */
	@Override
	@Nullable
	public List<IssueStateDef> getIssueStatus4WsTriggerByWorkSheet(Company company, List<WorkSheetIssueType> issueTypes) {
		List<IssueStateDef> result = new ArrayList<IssueStateDef>();
		List stated = null;
		for (WorkSheetIssueType issueType:  issueTypes) {
			int issueTypeKey = issueType.getIssueTypeKey();
			stated = marsIF.getIssueStates(issueTypeKey);
		    result.addAll(stated);
		}
		return result;
	}
	
	@Override
	public List<RuleParameter> loadRuleParams(int companyKey, int ruleObjKey) {
		return TriggerDao.loadRuleParameters(companyKey, ruleObjKey);
	}
	
	///// Method to handle Trigger Log related /////
	@Override
	@Transactional
	@TransRetry
	public void createTriggerLog(int companyKey, int objKey, int triggeredBy, String action) {
		// Writes one log row under a fresh trigger_key.
		int triggerLogKey = this.genKey.genKey("trigger_key");
		TriggerDao.createTriggerLog(triggerLogKey, companyKey, objKey, triggeredBy, action);
	}

	@Override
	public List<TriggerLog> loadTriggerLogs(int objKey) {
		return TriggerDao.loadTriggerLogs(objKey);
	}
	
	/**
	 * Inserts one row per key added to the record; keys the record was loaded with are not written
	 * again.
	 */
	@Override
	@Transactional
	public void updateTaskNotificationRecord(TaskNotificationRecord record)
	{
		for (int objKey : record.getAddedObjKeys()) {
			this.TriggerDao.createTaskNotificationRecord(
					record.getCompanyKey(), 
					record.getProjObjKey(),
					record.getRuleObjKey(),
					objKey,
					record.getNoticedAt());
		}
	}

	
	/**
	 * @param companyKey
	 * @param noticedAt: yyyyMMdd, the date in CtuDate.getYYYYMMDD()
	 */
	@Override
	@Transactional
	public void clearTaskNotificationRecordNotNoticedAt(int companyKey, int noticedAt)
	{
        // Deletes every record of the company whose date differs from noticedAt.
        this.TriggerDao.deleteTaskNotificationRecordNotNoticedAt(companyKey, noticedAt);
        log.info("clearTaskNotificationRecordNotNoticedAt(companyKey=" + companyKey + ", noticedAt=" + noticedAt + "): cleared");
    }



	/**
	 * Creates an assignment (A) email rule from the form and returns its key. All validation
	 * messages are gathered first and thrown together before any row is written. Then the rule,
	 * its mail, the main condition, an optional working-due-date condition, the notify-list entry
	 * and the task notification are stored, and the project is evicted from the cache.
	 */
	@Override
	@Transactional
	public int createAssignedTaskTrigger(FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap, String ruleName, String toEmailFlag, String toAlertFlag, String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String udaValue, int oldRuleKey) throws ServerException, ValidationException {
        try {
        int projObjKey = project.getProjObjKey();
        CtuResourceBundle rb = user.getResourceBundle();
        int creator = company.getCompanyKey();
        ProjectBase proj = project.getProjBase();
        String subject = fs.getValue("subject");
        String mailTo = fs.getValue("mail_to");
        ArrayList hiddenEmailList = new ArrayList(CtuUtil.makeTokens(fs
                .getValue("hidden_extra_email_list"), ","));
        ArrayList extraEmailList = new ArrayList(CtuUtil
                .makeTokens(fs.getValue("extra_email_list"), ","));
        // Extra entries containing @ are added to the hidden list as well, so hiddenExtraEmail
        // stores both the hidden tokens and the plain addresses.
        for(int i=0;i<extraEmailList.size();i++){
            String email = (String)extraEmailList.get(i);
            if(email.contains("@")){
                hiddenEmailList.add(email);
            }
        }
        StringBuilder temp = new StringBuilder();
        for(int i=0;i<hiddenEmailList.size();i++){
            temp.append(((String)hiddenEmailList.get(i)) + ",");
        }
        String hiddenExtraEmail = temp.toString();
        String applyForFlag = "";
        int ruleUdaSet = -1;   
        
        int udaSetType = fs.getInt("uda_set_type", -1);
        if (udaSetType == -1) {
            ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
            fs.markLabel("uda_set_type");
        }
        
        int udaRefNo = fs.getInt("uda_field", -1);
        if (udaRefNo == -1) {
            ve.addMessage(rb.getString("msg.warning.uid_uda_field_empty"));
            fs.markLabel("uda_field");
        }
        
        int udaRefNoForWorkingDueDate = fs.getInt("working_due_date", -1);
        
        // Recipients of the opposite map are checked against set udaSetType with fieldType 4; the
        // returned UDA-based entries feed parseUIDEmail below.
        HashMap pureUID = this.validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
        
        if (!BasicValidation.validateEmpty(fs, "notice_rule_name", rb
                .getString("wm.label.notice_rule_name"), false, ve)) {
            fs.markLabel("notice_rule_name");
        }
        
        if (!BasicValidation.validateEmpty(fs, "subject", rb
                .getString("wm.label.mail_subject"), false, ve)) {
            fs.markLabel("subject");
        }
        
        // At least one receiver is required from the hidden list, mail_to or the extra list.
        if(hiddenEmailList.size() == 0 && mailTo.trim().length() == 0 && extraEmailList.size() == 0){
            ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
            fs.markLabel("email_send_to");
        }
        
        String ruleEnable = fs.getValue("rule_enable");
        String sendAsOutlook = fs.getValue("send_as_outlook");

        this.validRepeatRuleName(ve, rb, fs, "notice_rule_name",proj.getProjObjKey(),oldRuleKey);
        if (ve.hasMessage()) {
            throw ve;
        }
        
        StringBuilder pureEmailAddress = new StringBuilder();
        for(int i=0;i<extraEmailList.size();i++){
            String value = (String)extraEmailList.get(i);
            if(value.indexOf("@") != -1){
                pureEmailAddress.append(value);
                pureEmailAddress.append(",");
            }
        }
        
        StringBuilder uidSpecifiedInUda = new StringBuilder();
        StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
        
        this.parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);
        
        switch (udaSetType) {
        case 1:
            applyForFlag = "T";
            ruleUdaSet = 1;
            break;
        case 5:
            applyForFlag = "D";
            ruleUdaSet = 5;
            break;
        default:
            applyForFlag = "K";
            ruleUdaSet = udaSetType;
            break;
        }

        // A reference of 10000 or more addresses an SDA definition (reference minus 10000), one
        // accepted by isUdaRefNo4UdaSet a UDA definition; a multi-select field gives the main
        // condition operator 6 instead of 0.
        boolean isFieldAllowMultiValue = false;
        if(udaRefNo >= 10000){
            SdaDef sd = project.getProjSda().getSdaDef(udaSetType, udaRefNo-10000);
            isFieldAllowMultiValue = sd.allowMultipleSelection();
        }else if(ProjUda.isUdaRefNo4UdaSet(udaRefNo, udaSetType)){
            UdaDef ud = project.getProjUda().getUdaDef(udaSetType, udaRefNo);
            isFieldAllowMultiValue = ud.allowMultipleSelection();
        }
        
        // All keys are drawn before the inserts; the working-due-date key is drawn even when that
        // condition is not created.
        int ruleObjKey = this.genKey.genKey("trigger_key");
        int alertObjKey = 0;
        int movetoObjKey = 0;
        int condObjKey = this.genKey.genKey("trigger_key");
        int condObjKeyForWorkingDueDate = this.genKey.genKey("trigger_key");
        int mailObjKey = this.genKey.genKey("tm_mail_key");
        int taskNotificationObjKey = this.genKey.genKey("task_notification_key");
        
        
        //prepare the recipient info
        StringBuilder subteamKeysBuffer = new StringBuilder();
        StringBuilder systemContactBuffer = new StringBuilder();
        StringBuilder userContactBuffer = new StringBuilder();
        
        // Hidden tokens are sorted into the subteam, system contact and user group buffers stored
        // on the mail row.
        this.parseHiddenEmailList(project, company, user, hiddenEmailList, subteamKeysBuffer, systemContactBuffer, userContactBuffer);
        
        int udaRefNo2 = udaRefNo ;
        if(udaRefNo2 >= 10000){
            udaRefNo2 = udaRefNo2-10000;
        }
        int udaRefNoForWorkingDueDate2 = udaRefNoForWorkingDueDate;
        if(udaRefNoForWorkingDueDate2 >= 10000){
            udaRefNoForWorkingDueDate2 = udaRefNoForWorkingDueDate2-10000;
        }
        
        
        // Case-on comes from a ladder in which later tests override earlier ones: 103 by default,
        // 105 for SDA references, 200 or 300 for built-in references 1000 to 9999 in sets 1 or 5,
        // 104 for task UDAs in task-level sets, 300 for task UDAs in set 5, and 200 for topic
        // UDAs.
        int caseOn = 103;
        
        if(udaRefNo >= 10000) caseOn = 105;
        if(udaRefNo>=1000&&udaRefNo<10000){
            if(udaSetType == 1){
                caseOn = 200;    
            }else if(udaSetType == 5){
                caseOn = 300;
            }
        }
        if(ProjUda.isTaskUDA(udaRefNo)&&ProjUda.isUdaSetOfTaskLevel(udaSetType)) caseOn = 104;
        if(ProjUda.isTaskUDA(udaRefNo) && udaSetType == 5){
            caseOn = 300;
        }
        if(ProjUda.isTopicUDA(udaRefNo)){
            caseOn = 200;
        }

        /**
         * caseOn for working due date
         * 
         */
        int caseOnForWorkingDueDate = 104;
        
        // Same ladder for the working-due-date field, starting at 104 and with 116 for task BIA
        // references; later tests still override earlier ones.
        if(udaRefNoForWorkingDueDate >= 10000) caseOnForWorkingDueDate = 105;
        if(udaRefNoForWorkingDueDate>=1000&&udaRefNoForWorkingDueDate<10000){
            if(udaSetType == 1){
                caseOnForWorkingDueDate = 200;    
            }else if(udaSetType == 5){
                caseOnForWorkingDueDate = 300;
            }
        }
        if(ProjBia.isTaskBiaRefNo(udaRefNoForWorkingDueDate)) caseOnForWorkingDueDate = 116;
        if(ProjUda.isTaskUDA(udaRefNoForWorkingDueDate)&&ProjUda.isUdaSetOfTaskLevel(udaSetType)) caseOnForWorkingDueDate = 104;
        if(ProjUda.isTaskUDA(udaRefNoForWorkingDueDate) && udaSetType == 5){
            caseOnForWorkingDueDate = 300;
        }
        if(ProjUda.isTopicUDA(udaRefNoForWorkingDueDate)){
            caseOnForWorkingDueDate = 200;
        }
        //caseOn for working due date ends
        
        String additionConditionKeys = "";
        // The working-due-date condition becomes the only additional condition; it is stored with
        // empty threshold and tolerance and logical operator O.
        if(udaRefNoForWorkingDueDate != -1){
            additionConditionKeys += condObjKeyForWorkingDueDate;
            additionConditionKeys += ",";
        }
        
        // Rule row: apply-for flag and rule set from the switch above, service key 0 and reference
        // -1.
        this.TriggerDao.createTriggerRule(ruleObjKey,projObjKey,ruleName,applyForFlag,toEmailFlag,toAlertFlag,toMovetoFlag,toSetValueFlag,toArchiveFlag,toDoRemoteCallFlag,0,alertObjKey,movetoObjKey,ruleUdaSet,-1,udaValue,ruleEnable);
        this.TriggerDao.createTriggerMail(mailObjKey, ruleObjKey, company.getCompanyKey(), project.getProjObjKey(),
                -1, mailTo, subteamKeysBuffer.toString(), pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(), uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject, hiddenExtraEmail);
        int operator = 0;
        if(isFieldAllowMultiValue) operator = 6;
        
        // The main condition gets * as threshold and tolerance, the shape getConditionDesc infers
        // as an assignment notice when no notification is found.
        this.TriggerDao.createTriggerCondition(condObjKey, ruleObjKey, caseOn, udaSetType, udaRefNo2, operator, "*", "*", "N", "A");
        if(udaRefNoForWorkingDueDate != -1){
            int operatorForWorkingDueDate = 0;
            this.TriggerDao.createTriggerCondition(condObjKeyForWorkingDueDate, ruleObjKey, caseOnForWorkingDueDate, udaSetType, udaRefNoForWorkingDueDate2, 
                    operatorForWorkingDueDate, "", "", "N", "O");
        }
        
        
        this.updateProjectEmailNotifyRules(project.getProjBase(), ruleObjKey, false);

        // Turns on the project's trigger flag if it is off, since the due-day and repeat walks
        // skip projects without it.
        if (!project.getProjBase().isTriggerEnabled()) {
            this.ProjectDao.enableTrigger(company.getCompanyKey(), projObjKey);
        }
        //create task notification
        this.TriggerDao.createTaskNotification(taskNotificationObjKey, ruleObjKey, creator, projObjKey, condObjKey, additionConditionKeys, "A", sendAsOutlook);
        
        // Evicts the cached project once all rows are written.
        this.projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
        return ruleObjKey;
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw rethrow$(thrown);
        }
    }

	
	

	
	/**
	 * Creates a due-day (D) email rule and returns its key: a floating main condition on a date
	 * field offset by due_days, an optional actual-date condition, one condition per enabled extra
	 * row, and a change-any condition listing every referenced field. Validation messages are
	 * thrown together before any row is written.
	 */
	@Override
	@Transactional
	public int createDueDateTrigger(FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap, String ruleName, String toEmailFlag, String toAlertFlag, String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String UdaValue, int nOldRuleKey) 
			throws ServerException, ValidationException {
		try {
		int projObjKey =project.getProjObjKey();
		CtuResourceBundle rb=user.getResourceBundle();
		int companyKey = company.getCompanyKey();
		ProjectBase proj = project.getProjBase();
		String subject =fs.getValue("subject");
		String mailTo =fs.getValue("mail_to");
		String hiddenExtraEmail="";
		// Recipients come from oppositeMap: its keys are the extra entries and its values the
		// hidden tokens. hiddenExtraEmail joins the values with commas and no trailing comma, in
		// HashMap iteration order.
		List<?> extraEmailList=new ArrayList<Object>(oppositeMap.keySet());
		List<Object> hiddenEmailList=new ArrayList<Object>();
		for(int i=0;i<extraEmailList.size();i++){
			hiddenEmailList.add(oppositeMap.get(extraEmailList.get(i)));
			hiddenExtraEmail+=oppositeMap.get(extraEmailList.get(i)).toString()+",";
		}
		if(hiddenExtraEmail.length()!=0){
			hiddenExtraEmail=hiddenExtraEmail.substring(0,hiddenExtraEmail.length()-1);
		}
	
		String applyForFlag = "";
		int ruleUdaSet = -1; 
		int udaSetType = fs.getInt("uda_set_type",-1);
		if(udaSetType == -1) {
			ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
			fs.markLabel("uda_set_type");
		}
		
		int udaRefNo = fs.getInt("uda_field_1",-1);		
		if(udaRefNo == -1) {
			ve.addMessage(rb.getString("msg.warning.date_uda_field_empty"));
			fs.markLabel("uda_field_1");
		}
		
		//validateEmpty action, check all the required fields is completed or not
		HashMap<String, String> pureUID=this.validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
		
		// These empty checks add messages but, unlike the assignment creator, mark no labels.
		if(!BasicValidation.validateEmpty(fs, "notice_rule_name", rb.getString("wm.label.notice_rule_name"), false, ve)) {
		}
		if(!BasicValidation.validateEmpty(fs, "subject", rb.getString("wm.label.mail_subject"), false, ve)) {
		}
		
		
		//parse UDA and related those condition UDA	
		StringBuilder thresholdForChangeAny = new StringBuilder();
		// The change-any threshold starts with the main field's reference; each extra row adds its
		// own below.
		thresholdForChangeAny.append(udaRefNo);
		thresholdForChangeAny.append(",");
	
		List<Map<String,Object>> conditionFieldsList = new ArrayList<Map<String,Object>>();
		int rowCount = fs.getInt("row_count",1);
		
		// Extra rows are numbered from 2: loop index i reads the fields named uda_field_<i+1>. A
		// row counts only when its _turnon flag is Y.
		for(int i=1;i<=rowCount;i++) {
			
			int rowOffset= i + 1;
			if(!fs.getValue("uda_field_" + rowOffset + "_turnon").equalsIgnoreCase("Y")) {
				continue;
			}
			
			String optionField = fs.getValue("uda_field_" + rowOffset);
			StringBuilder conditionThreshold = new StringBuilder(fs.getValue("uda_field_" + rowOffset + "_threshold",""));
			
			String conditionThreshold_mustBeEmpty = fs.getValue("uda_field_" + rowOffset + "_threshold_must_be_empty","N");
			
			// an empty value is not allowed unless the threshold must be empty
			if(conditionThreshold.toString().trim().length() == 0 && conditionThreshold_mustBeEmpty.equalsIgnoreCase("N")) {
				String labelName = fs.getValue("uda_field_name_" + optionField);
				ve.addMessage(rb.getString("wm.label.trigger.detail.condition")+" "+ labelName +" "+ rb.getString("wm.msg.reschedule_message.must_be_not_empty"));
			}			
			
			// optionField has the form Type_ref. UdaDef rows get case-on 112 in set 1, 111 in set
			// 5 and 109 otherwise; SdaDef rows get 110 and enter the change-any list as ref plus
			// 10000; StateDef rows get 107, enter the fixed state reference (3009 for set 5,
			// otherwise 1008) and keep reference -1.
			List<String> fieldTokens = CtuUtil.makeTokens(optionField,"_");
			int conditionCaseOn = 109;
			int conditionRefNo = -1;
			
			if(fieldTokens.size() > 1) {
				String val = fieldTokens.get(1).trim();
				try {
					conditionRefNo = Integer.parseInt(val);
				} catch(NumberFormatException ex) {
				
				}
			}
			
			if(fieldTokens.size() > 0) {
				String type = fieldTokens.get(0).trim();
			
				if(type.equalsIgnoreCase("UdaDef")) {
					switch(udaSetType) {
				    	case 1:
				    		conditionCaseOn = 112;
				    		break;
				    	case 5:
				    		conditionCaseOn = 111;
				    		break;
				    }
					thresholdForChangeAny.append(conditionRefNo);
					thresholdForChangeAny.append(",");
				} else if(type.equalsIgnoreCase("SdaDef")) {
					conditionCaseOn = 110;
					thresholdForChangeAny.append(conditionRefNo + 10000);
					thresholdForChangeAny.append(",");
				} else if(type.equalsIgnoreCase("StateDef")) {
					conditionCaseOn = 107;
					int nStateRefNo = -1;
					if(udaSetType == 5) {
						nStateRefNo = 3009;
					}else
						nStateRefNo = 1008;
					thresholdForChangeAny.append(nStateRefNo);
					thresholdForChangeAny.append(",");
				}
			}
			
			if(conditionCaseOn == 107) {
				conditionRefNo = -1;
			}
			
			
			// Tokens are trimmed and blank_field becomes an empty value before rejoining. Example:
			// " A , blank_field ,B" becomes "A,,B".
			List<String> conditionThresholdList = CtuUtil.makeTokens(conditionThreshold.toString(),",");
			List<String> conditionThresholdListTemp = new ArrayList<String>();
			for(String o: conditionThresholdList){
				o=o.trim();
				if(o.equalsIgnoreCase("blank_field"))
					o="";
				conditionThresholdListTemp.add(o);
			}
			conditionThresholdList=conditionThresholdListTemp;
			
			conditionThreshold = new StringBuilder();
			for(int k=0;k<conditionThresholdList.size();k++) {
				conditionThreshold.append(conditionThresholdList.get(k));
				
				if(k+1 < conditionThresholdList.size()) {
					conditionThreshold.append(",");
				}
			}
			
			// A non-state row whose must-be-empty flag is not N gets operator 8 and an empty
			// threshold; otherwise two or more values give operator 7 and a single value keeps 0.
			int conditionOperator = 0;
			
			if(conditionCaseOn != 107 && !conditionThreshold_mustBeEmpty.equals("N")) {
				conditionOperator = 8;
				conditionThreshold = new StringBuilder();
			} else {
				if(conditionThresholdList.size() > 1) {
					conditionOperator = 7;
				}
			}
			
			
			
			HashMap<String,Object> conditionFieldInfoMap = new HashMap<String,Object>();
			conditionFieldInfoMap.put("CONDITION_CASE_ON", conditionCaseOn);
			conditionFieldInfoMap.put("CONDITION_OPERATOR", conditionOperator);
			conditionFieldInfoMap.put("CONDITION_REF_NO", conditionRefNo);
			conditionFieldInfoMap.put("CONDITION_THRESHOLD", conditionThreshold.toString());
			conditionFieldInfoMap.put("CONDITION_THRESHOLD_LIST", conditionThresholdList);
			conditionFieldInfoMap.put("CONDITION_SEQ_KEY", this.genKey.genKey("trigger_key"));
			
			conditionFieldsList.add(conditionFieldInfoMap);
		}
		
		List<String> changeAnyThresholdList = CtuUtil.makeTokens(thresholdForChangeAny.toString(),",");
		
		// The change-any condition (case-on 106, operator 7, reference -1) is always added after
		// the rows.
		HashMap<String,Object> changeAnythingConditionMap = new HashMap<String,Object>();
		changeAnythingConditionMap.put("CONDITION_CASE_ON", 106);
		changeAnythingConditionMap.put("CONDITION_OPERATOR", 7);
		changeAnythingConditionMap.put("CONDITION_REF_NO", -1);
		changeAnythingConditionMap.put("CONDITION_THRESHOLD", thresholdForChangeAny.toString());
		changeAnythingConditionMap.put("CONDITION_THRESHOLD_LIST", changeAnyThresholdList);
		changeAnythingConditionMap.put("CONDITION_SEQ_KEY", this.genKey.genKey("trigger_key"));
		conditionFieldsList.add(changeAnythingConditionMap);
		
		
		String beforeorafter = fs.getValue("beforeorafter");
		String dueDays = fs.getValue("due_days");
		
		// A non-integer due_days marks the condition label; the message itself comes from
		// validateInteger.
		boolean isMarkCondition = !BasicValidation.validateInteger(fs,"due_days", rb.getString("wm.label.due_days"), false, false, ve);
		if(isMarkCondition) {
			fs.markLabel("condition");
		}
		
		if(hiddenEmailList.size()==0&&mailTo.trim().length()==0&&extraEmailList.size()==0){
			ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
			fs.markLabel("email_send_to");
		}
		
		String sendRepeat=fs.getValue("send_repeat","N");
		int nRepeatEachDays = -1; 
		
		// A repeat gap from 1 to 99 is required when send_repeat is Y; without repeats the mail
		// stores -1 as its gap.
		if(sendRepeat.equalsIgnoreCase("Y")){
			nRepeatEachDays = fs.getInt("repeat_each_days",-1);
			if(nRepeatEachDays < 1 || nRepeatEachDays > 99) {
				ve.addMessage(rb.getString("msg.validation.repeat_days.out_of_range"));
				fs.markLabel("send_repeat");
			}
		}
		
		if(sendRepeat.equalsIgnoreCase("Y"))
			sendRepeat="0";
		else
			sendRepeat="-1";
		
		// With an actual date selected, the actual-date field must differ from the main field, and
		// 1025 cannot serve as the actual date of 1050. For main fields 1025 and 1026 actualDate
		// is parsed even without that selection, so it must then hold a number.
		if(udaRefNo==1025||udaRefNo==1026||(udaRefNo==1050&&fs.getValue("select_actual_date").equalsIgnoreCase("Y"))){
			int conditionRefNo = Integer.parseInt(fs.getValue("actualDate"));
			if((udaRefNo==conditionRefNo)&&fs.getValue("select_actual_date").equalsIgnoreCase("Y")){
				ve.addMessage(rb.getString("msg.validation.invalid_condition"));
			}
			if((udaRefNo==1026||udaRefNo==1050)&&conditionRefNo==1025&&udaRefNo!=1026){
				ve.addMessage(rb.getString("msg.validation.invalid_condition"));
			}
		}
		
		String ruleEnable=fs.getValue("rule_enable");
		String sendAsOutlook=fs.getValue("send_as_outlook");
		
		this.validRepeatRuleName(ve, rb, fs, "notice_rule_name", proj.getProjObjKey(), nOldRuleKey);
		
		if(ve.hasMessage()){
			throw ve;
		}
		
		StringBuilder pureEmailAddress=new StringBuilder();
		for(int i=0;i<extraEmailList.size();i++){
			String value=(String)extraEmailList.get(i);
			if(value.contains("@")) {
				pureEmailAddress.append(value);
				pureEmailAddress.append(",");
			}
		}
		
		StringBuilder uidSpecifiedInUda=new StringBuilder();
		StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
		
		this.parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);
		
		switch(udaSetType) {
	    	case 1:
	    		applyForFlag = "T";
	    		ruleUdaSet = 1;
	    		break;
	    	case 5:
	    		applyForFlag = "D";
	    		ruleUdaSet = 5;
	    		break;    	
	    	default:
	    		applyForFlag = "K";
	    		ruleUdaSet = udaSetType;
	    		break;
	    }
		// For BIA references the project's BIA definitions get the user's resource bundle.
		if(ProjBia.isBiaRefNo(udaRefNo)) {
			project.getProjBia().setResourceBundle(rb);
		}
		int ruleObjKey = this.genKey.genKey("trigger_key");
		int alertObjKey = 0;
		int movetoObjKey = 0;
		int mailObjKey=this.genKey.genKey("tm_mail_key");
		int nEventObjKey =this.genKey.genKey("trigger_key");
		int taskNotififcationObjKey = this.genKey.genKey("task_notification_key");
		
		StringBuilder subteamKeysBuffer = new StringBuilder();
		StringBuilder systemContactBuffer = new StringBuilder();
		StringBuilder userContactBuffer = new StringBuilder();
				
		this.parseHiddenEmailList(project,company,user,hiddenEmailList,subteamKeysBuffer,systemContactBuffer,userContactBuffer);
	
		int udaRefNo2 = udaRefNo;
		if(udaRefNo2 >= 10000) {
			udaRefNo2-=10000;
		}
		// Main case-on: 114 for task BIA references, 115 for topic BIA, 111 or 109 for task UDAs
		// (set 5 or not), 112 for topic UDAs, and 110 for everything else, SDA references of 10000
		// and up included.
		int caseOn = 110;
		
		// BIA shares the same trigger rule form with UDA
		if(ProjBia.isTaskBiaRefNo(udaRefNo)) {
			caseOn = 114;
		} else if(ProjBia.isTopicBiaRefNo(udaRefNo)) {
			caseOn = 115;
		} else {
			if(udaRefNo < 10000) {
				if(ProjUda.isTaskUDA(udaRefNo)) {
					if(udaSetType == 5) {
						caseOn = 111;
					}else {
						caseOn = 109;
					}
				} else if(ProjUda.isTopicUDA(udaRefNo)) {
					caseOn = 112;
				}
			}
		}
	
		// The stored threshold is due_days, negated for after: before 3 stores 3 and after 3
		// stores -3, and a non-numeric value stores 0. The due-day walk subtracts the threshold
		// from the date, so before 3 mails three days ahead of it and after 3 three days past it.
		int iDueDays = 0;
		
		try {
			iDueDays = Integer.parseInt(dueDays);
		} catch(NumberFormatException ex) {
		}
	
		if(beforeorafter.equalsIgnoreCase("after")) {
			iDueDays *= -1;
		}		
		
		this.TriggerDao.createTriggerRule(ruleObjKey , projObjKey, ruleName,applyForFlag,toEmailFlag, toAlertFlag, toMovetoFlag, toSetValueFlag, toArchiveFlag, toDoRemoteCallFlag, 0, alertObjKey, movetoObjKey, ruleUdaSet,  -1, UdaValue, ruleEnable);
		this.TriggerDao.createTriggerMail(mailObjKey, ruleObjKey, company.getCompanyKey(), project.getProjObjKey(), nRepeatEachDays, mailTo, subteamKeysBuffer.toString(), pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(), uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject, hiddenExtraEmail);
		
		// main due date condition, offset by the due days
		this.TriggerDao.createTriggerCondition(nEventObjKey, ruleObjKey, caseOn, udaSetType, udaRefNo2, 3, Integer.toString(iDueDays), "", "Y", "A");
		
		// optional actual date condition
		int actDateCondKey = 0;
		// The actual-date condition is case-on 120 with operator 0 and threshold 0, on the field
		// named by actualDate.
		if(fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
			int conditionCaseOn=120;
			int conditionOperator=0;
			int conditionRefNo=Integer.parseInt(fs.getValue("actualDate"));
			String conditionThreshold = "0";
			int additionCondObjKey = this.genKey.genKey("trigger_key");
			actDateCondKey = additionCondObjKey;
			this.TriggerDao.createTriggerCondition( additionCondObjKey, ruleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
		}
		
		for(int i=0;i<conditionFieldsList.size();i++) {
			
			HashMap conditionFieldInfoMap = (HashMap)conditionFieldsList.get(i);
			int conditionCaseOn = (Integer)conditionFieldInfoMap.get("CONDITION_CASE_ON");
			int conditionOperator = (Integer)conditionFieldInfoMap.get("CONDITION_OPERATOR");
			int conditionRefNo = (Integer)conditionFieldInfoMap.get("CONDITION_REF_NO");
			String conditionThreshold = (String)conditionFieldInfoMap.get("CONDITION_THRESHOLD");
			int additionCondObjKey = (Integer)conditionFieldInfoMap.get("CONDITION_SEQ_KEY");
			
			this.TriggerDao.createTriggerCondition( additionCondObjKey, ruleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");	
					
		}
			
		
		this.updateProjectEmailNotifyRules(project.getProjBase(), ruleObjKey, false);
		
		if (!project.getProjBase().isTriggerEnabled()) {
			this.ProjectDao.enableTrigger(company.getCompanyKey(), projObjKey);
		}
		
		// Additional keys list the extra rows, then the change-any condition, then the actual-date
		// condition, each followed by a comma.
		StringBuilder additionConditionKeys = new StringBuilder();
		
		for(int i=0;i<conditionFieldsList.size();i++) {		
			HashMap conditionFieldInfoMap = (HashMap)conditionFieldsList.get(i);		
			additionConditionKeys.append(((Integer)conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).toString());
			additionConditionKeys.append(",");
		}
		
		if(actDateCondKey != 0) {
			additionConditionKeys.append(actDateCondKey).append(",");
		}
		
		// No cache eviction follows here; removeAndCreateDueDate ends in deleteRule, which evicts
		// the project.
		this.TriggerDao.createTaskNotification(taskNotififcationObjKey, ruleObjKey, companyKey, projObjKey, nEventObjKey, additionConditionKeys.toString(), "D", sendAsOutlook);
		
		return ruleObjKey;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

    /**
     * Enables or disables the listed rules of the project. Enabling fails for a selected rule
     * bound to workflow (bit 2 or 4) while neither task flow nor Gantt is on, or whose set is
     * disabled. A rule already in the requested state adds a message too. Messages are thrown
     * unless ignoreValidateMessage; keys that are not numbers or not rules of the project are
     * skipped.
     */
    @Override
    @Transactional
    public void enableRule(Project project, Company company, User user, String notice_keys, boolean isEnable, boolean ignoreValidateMessage) throws ValidationException, ServerException {
		try {
		 ValidationException ve = new ValidationException();
		 
		 List<String> noticeKeyList=CtuUtil.makeTokens(notice_keys, ",");
		 
		 CtuResourceBundle rb=user.getResourceBundle();
		 
		 // An empty selection stores the message key itself rather than a resolved resource
		 // string.
		 if(noticeKeyList.size()==0){
			 if(isEnable)
				 ve.addMessage("msg.validation.select_one_rule_at_least_for_enable");
			 else
				 ve.addMessage("msg.validation.select_one_rule_at_least_for_disable");
		 }
		 
		 ProjectBase proj = project.getProjBase();
		 List<Map<String, Object>> ruleInfos=this.getProjectsRuleInfo(project, company, false, false, user.getResourceBundle());
		 
		 if(isEnable) {
			 for(Map<String, Object> ruleInfo: ruleInfos) {
				 Rule rule = (Rule)ruleInfo.get("rule");
				 List<Map<String, Object>> conditions = (List<Map<String, Object>>)ruleInfo.get("conditions");
			
				 if(!noticeKeyList.contains(Integer.toString(rule.getRuleObjKey()))) {
				 	continue;
				 }
				 // check rule is related to workflow or not
				 int nRelatedWithWorkflow =this.isRuleRelatedWithWorkflow(proj, rule, null, conditions);
				 
				 boolean workflowEnabled = proj.isTaskFlowEnabled() || (proj.isGanttEnabled());
				 boolean bRelatedWithSDAAndSDAIsDisabled = false;
				 
	             boolean bUdaSetEnabled = project.getProjBase().isUdaSetEnabled(rule.getUdaSet());
				 if(!workflowEnabled && (nRelatedWithWorkflow & 2) > 0 || 
	                (!workflowEnabled && (nRelatedWithWorkflow & 4) > 0) ||
		            bRelatedWithSDAAndSDAIsDisabled ||
		            !bUdaSetEnabled) {
					 String message = rb.getString("wm.label.trigger.enable_fail_with_workflow");
					 message = String.format(message, rule.getRuleName());
					 ve.addMessage(message);
				 }
			 }
		 }
		 
		 //validate the rule is enable or disable.
		 for(Map<String, Object> ruleInfo: ruleInfos) {
			 Rule rule = (Rule)ruleInfo.get("rule");
		 
			 if(!noticeKeyList.contains(Integer.toString(rule.getRuleObjKey()))) {
				 continue;
			 }
			 String message = "";

			 if(isEnable && rule.isEnabled()) {
				 message = rb.getString("wm.label.trigger.already_enabled_fail");
			 } else if(!isEnable && !rule.isEnabled()) {
				 message = rb.getString("wm.label.trigger.already_disabled_fail");			
			 }
			 
			 if(message.length() > 0) {
				message = String.format(message, rule.getRuleName());
				ve.addMessage(message);
			 }
		 }
		 
		 if( ve.hasMessage() && !ignoreValidateMessage) {
			 throw ve;
		 }
		 
		 // Only keys of the project's own notify rules are changed, so a key from another project
		 // is left alone.
		 List<Integer> projectRuleKeys = new ArrayList<Integer>();
		 for(Map<String, Object> ruleInfo: ruleInfos) {
			 projectRuleKeys.add(((Rule)ruleInfo.get("rule")).getRuleObjKey());
		 }
		 
		 //enable or disable the rules
		 for(String noticeKey: noticeKeyList){
			 int ruleKey=-1;
			 try {
				 ruleKey = Integer.parseInt(noticeKey);
			 }catch(NumberFormatException e ) {				 
			 }
			 
			 if(ruleKey == -1 || !projectRuleKeys.contains(Integer.valueOf(ruleKey))) {
				 continue;
			 }
			 
			 if(isEnable) {
				 this.TriggerDao.enableRule(ruleKey);
			 } else {
				 this.TriggerDao.disableRule(ruleKey);
			 }
		 }
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}


    /**
     * Deletes each rule key in notice_keys, rewrites the project's notify list without the deleted
     * keys and evicts the project. With newRuleObjKey, a copy of projBase with that key appended
     * to its notify rule string becomes the source list, so the new key stays listed after the
     * rewrite.
     */
    @Override
    @Transactional
    public void deleteRule(ProjectBase projBase, Integer newRuleObjKey, Company company, FormSetting fs) throws ValidationException,
            ServerException {
		try {
			ValidationException ve=new ValidationException();
			if (newRuleObjKey != null) {
				// add the new rule key to the project's email notify rules
				String[] sdaValues = projBase.getSdaArray();
				String[] udaValues = projBase.getUdaArray();
				int earlyStart = projBase.getEarlyStart();
				int earlyFinish = projBase.getEarlyFinish();
				int lateStart = projBase.getLateStart();
				int lateFinish = projBase.getLateFinish();
				int actualStart = projBase.getActualStart();
				int actualFinish = projBase.getActualFinish();
				int plannedStart = projBase.getPlannedStart();
				int plannedFinish = projBase.getPlannedFinish();
				int baselineStart = projBase.getBaselineStart();
				int baselineFinish = projBase.getBaselineFinish();
				int remainingDuration = projBase.getRemainingDuration();
				int originalDuration = projBase.getOriginalDuration();
				int durationAtCompletion = projBase.getDurationAtCompletion();
				int actualDuration = projBase.getActualDuration();
				int baselineDuration = projBase.getBaselineDuration();
				int startDateVariance = projBase.getStartDateVariance();
				int finishDateVariance = projBase.getFinishDateVariance();
				float percentCompletion = projBase.getPercentCompletion();
				int projFloat = projBase.getProjFloat();
				String ruleObjKeys = String.format("%s,%d", projBase.getEmailNotifyRules(), newRuleObjKey);
				projBase = new ProjectBase(projBase.getProjObjKey(), projBase.getCompanyKey(), 
						projBase.getProjName(), projBase.getProjID(), projBase.getProjDesc(), 
						projBase.getProjOwnerKey(), projBase.getProjOwnerID(), projBase.getProjOwnerName(), 
						projBase.getProjType(), projBase.getProjImportance(), projBase.getProjSponsor(), 
						projBase.getProjOfficeAddress(), projBase.getStartDate(), projBase.getEndDate(), 
						projBase.getSpi(), projBase.getSpiStatus(), projBase.getProjStatus(), projBase.getStateName(),
						projBase.getCreatedAt(), projBase.getCreatedBy(), projBase.getCreateFromTemplateKey(),
						projBase.getLatestVersion(), 
						projBase.getTopicLabel(), projBase.getTaskLabel(), projBase.getSecondTaskLabel(),
						projBase.getThirdTaskLabel(), projBase.getFourthTaskLabel(), projBase.getFifthTaskLabel(), projBase.getSixthTaskLabel(), 
						projBase.getCheckTopicAccessFlag(), projBase.getCheckTaskAccessFlag(), projBase.getIsThreeTierFlag(),
						projBase.getTaskKeyIndex(), projBase.getSecondTaskKeyIndex(), projBase.getThirdTaskKeyIndex(), projBase.getFourthTaskKeyIndex(), projBase.getFifthTaskKeyIndex(), projBase.getSixthTaskKeyIndex(), 
						projBase.getTaskSortingIndex(), projBase.getSecondTaskSortingIndex(), projBase.getThirdTaskSortingIndex(), projBase.getFourthTaskSortingIndex(), projBase.getFifthTaskSortingIndex(), projBase.getSixthTaskSortingIndex(), 
						projBase.getTaskSortingOrder(), projBase.getSecondTaskSortingOrder(), projBase.getThirdTaskSortingOrder(), projBase.getFourthTaskSortingOrder(), projBase.getFifthTaskSortingOrder(), projBase.getSixthTaskSortingOrder(), 
						projBase.getProjBIAInvisibility(),
						projBase.getProhibitTaskBatchEdit(), projBase.getProhibitTaskArchive(), projBase.getProhibitTaskMove(), projBase.getIsEnabledFlag(), projBase.getIsArchivedFlag(), projBase.getIsGanttEnabledFlag(), projBase.getIsDocVersionEnabledFlag(),
						projBase.getIsTaskFlowEnabledFlag(), projBase.getIsTriggerEnabledFlag(), projBase.getIsDocDeliveryEnabledFlag(), 
						projBase.getIsDocSecurityEnabledFlag(), projBase.getIsProjSettingAlterableFlag(),  projBase.getIsMultiDecisionFlag(), projBase.getUseWorkingDayFlag(), 
						projBase.getCpMarkedByFlag(), projBase.getCpFloatCriteria(), projBase.getIsDocHolderFlag(), projBase.getIsSPProjFlag(),
						projBase.getLoadCustomizedRptFlag(), projBase.getEnabledUdaSets(), projBase.getEnabledSdaSets(), 
						projBase.getTaskflowEnabledUdaSets(), 
						projBase.getEnabledUdasetConstraint(),
						projBase.getKnowledgeTypes(), projBase.getStatisticReportKey(), projBase.getSpiOption(), projBase.getSpiWarningFactor(), 
						projBase.getSpiRemindingFactor(), projBase.getCpiWarningFactor(), projBase.getCpiRemindingFactor(), projBase.getComputeSpiByOldFormulaFlag(),
						projBase.getShowResourceInManDaysFlag(), projBase.getShowResourceInManMonthsFlag(), projBase.getProjResourceEnabledFlag(), projBase.getMarsEnabledFlag(),
						projBase.getHasDocFlag(), projBase.getHasUdaSet2TaskFlag(), projBase.getHasUdaSet3TaskFlag(), projBase.getHasUdaSet4TaskFlag(), projBase.getHasUdaSet6TaskFlag(), projBase.getHasUdaSet7TaskFlag(), projBase.getHasIssueFlag(), 
						projBase.getObjective(), projBase.getDeliverables(), projBase.getBudget(), projBase.getResources(), projBase.getAssumptions(), projBase.getConstraints(), projBase.getOthers(), projBase.getAuthorizedAt(), ruleObjKeys, 
						projBase.getUdaSet0UniqueConstraint(), projBase.getUdaSet1UniqueConstraint(),projBase.getUdaSet2UniqueConstraint(), projBase.getUdaSet3UniqueConstraint(),projBase.getUdaSet4UniqueConstraint(), projBase.getUdaSet6UniqueConstraint(),projBase.getUdaSet7UniqueConstraint(),
						projBase.getDefaultProjLevelProcessKey(), projBase.getDefaultTopicLevelProcessKey(), projBase.getDfUdaset0TaskLevelProcessKey(), projBase.getDfUdaset2TaskLevelProcessKey(), projBase.getDfUdaset3TaskLevelProcessKey(), projBase.getDfUdaset4TaskLevelProcessKey(), projBase.getDfUdaset6TaskLevelProcessKey(), projBase.getDfUdaset7TaskLevelProcessKey(), 
						projBase.getDefaultDocProcessKey(), projBase.getProcessKey(), projBase.getProcessID(), projBase.getProcessName(), projBase.getProcessInstanceKey(), 
						projBase.getStateInstanceKey(), projBase.getIsFinishedStateFlag(), projBase.getIsRejectedStateFlag(), projBase.getDeadline(),
						projBase.getNextInCharge(), projBase.getStatusDayVal(), projBase.getCommittedStatusDayVal(), projBase.getRescheduledAt(),
						earlyStart, earlyFinish, lateStart, lateFinish, actualStart, actualFinish, plannedStart, plannedFinish, baselineStart, baselineFinish,
						remainingDuration, originalDuration, durationAtCompletion, actualDuration, baselineDuration, startDateVariance, finishDateVariance, percentCompletion, 
						projFloat, projBase.getSchedulePercentage(), projBase.getPerformancePercentage(),
						projBase.getCostManagementEnableFlag(), projBase.getDailyReportEnabledFlag(), projBase.getQualityIssueEnabledFlag(), projBase.getProjPhotoEnabledFlag(), projBase.getCustomerKey(), projBase.getIsScheduledFlag(),
						sdaValues[0], sdaValues[1], sdaValues[2], sdaValues[3], sdaValues[4], sdaValues[5], sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9], sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14], sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18], sdaValues[19],
						udaValues[0], udaValues[1],  udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19]
						,projBase.getManagementType(),projBase.getAllowProjInfoEditByManager());
			}
			
			String noticeKeys = fs.getValue("notice_keys");
			List noticeKeyList = CtuUtil.makeTokens(noticeKeys, ",");
			// An empty selection is a validation error; blank and non-numeric keys are skipped
			// below.
			if (noticeKeyList.size() == 0) {
				ve.addMessage("msg.validation.select_one_rule_at_least_for_delete");
			}
			if (ve.hasMessage())
				throw ve;
			//delete rule
			List<String> deletedKeys = new ArrayList<String>();
			for (String strNoticeKey : (List<String>) noticeKeyList) {
				int ruleKey = -1;
				try {
					if (strNoticeKey.trim().length() == 0)
						continue;
					ruleKey = Integer.parseInt(strNoticeKey);
				} catch (NumberFormatException e) {
				}
				if (ruleKey == -1)
					continue;
				this.TriggerDao.deleteRule(ruleKey);
				deletedKeys.add(Integer.toString(ruleKey));
				StringBuilder ruleKeys = new StringBuilder();
				// The list is rebuilt from the same projBase after each deletion, filtering every
				// key deleted so far, so the last write holds the final list.
				for (Object sEle : projBase.getEmailNotifyRuleKeys()) {
					if (!deletedKeys.contains(((String) sEle).trim())) {
						ruleKeys.append(((String) sEle).trim()).append(",");
					}
				}
				this.ProjectDao.setProjEmailNotifyRules(projBase.getProjObjKey(), ruleKeys.toString());
			}		
			this.projectIF.removeCachedProject(company.getCompanyKey(), projBase.getProjObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Edits a due-day rule. When set, field and signed due days are unchanged the rule is edited
     * in place; otherwise a new rule replaces it. The old key's notification records are deleted
     * in both cases.
     */
    @Override
    @Transactional
    public void updateDueDateRule(Project project, Company company, User user, FormSetting fs) throws ValidationException,
            ServerException {
		try {
			int ruleObjKey = fs.getInt("ruleObjKey", -1);
			if (ruleObjKey == -1) {
				throw new ValidationException("msg.validation.select_one_rule_at_least_for_delete");
			}
			int udaSetType = fs.getInt("uda_set_type", -1);
			int udaRefNo = fs.getInt("uda_field_1", -1);
			// due_days defaults to -999 when absent, and any choice other than before negates it.
			int dueDays = fs.getInt("due_days", -999);
			// When actualDate is absent a fixed numeric default is parsed, so parseInt does not
			// fail here.
			int conditionRefNo = Integer.parseInt(fs.getValue("actualDate", "-48763"));
			if (udaRefNo == conditionRefNo && fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
				throw new ValidationException("msg.validation.invalid_condition");
			}
			if (!fs.getValue("beforeorafter").equalsIgnoreCase("before")) {
				dueDays *= -1;
			}
			HashMap ruleMap = this.getSingleRuleInfo(ruleObjKey, project, company, user);
			log.debug("pat message #1 ");
			// mainCondition comes from the info map, so the rule must be one of the project's
			// non-archived notify rules.
			Condition mainCondition = (Condition) ruleMap.get("mainCondition");
			int oldUdaSetType = mainCondition.getUdaSet();
			int oldUdaRefNo = mainCondition.getUdaRefNo();
			int oldDueDays = -999;
			try {
				oldDueDays = Integer.parseInt(mainCondition.getThreshold());
			} catch (NumberFormatException e) {
			}
			if (udaSetType == oldUdaSetType && udaRefNo == oldUdaRefNo && dueDays == oldDueDays) {
				// same due date settings: keep the old due days as an additional condition
				this.removeAndCreateAdditionalConditionForDueDate(ruleObjKey, project, company, user, fs);
			} else {
				this.removeAndCreateDueDate(ruleObjKey, project, company, user, fs);
			}
			this.TriggerDao.deleteTaskNotificationRecord(ruleObjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}


    /**
     * Edits a due-day rule in place: the main condition and mail row are kept and the mail
     * updated, new additional conditions are created from the form, every other old condition is
     * deleted, and the task notification points at the new keys; the rule is also renamed and
     * enabled or disabled.
     */
    @Transactional
    public void removeAndCreateAdditionalConditionForDueDate(int oldRuleObjKey, Project project, Company company, User user, FormSetting fs) {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            ValidationException ve = new ValidationException();

            HashMap ruleMap = getSingleRuleInfo(oldRuleObjKey, project, company, user);
            List conditions = (List) ruleMap.get("conditions");
            TriggerMail triggerMail = (TriggerMail) ruleMap.get("triggerMail");
            TaskNotification taskNotification = (TaskNotification) ruleMap.get("taskNotification");
            Condition mainCondition = (Condition) ruleMap.get("mainCondition");
            // Extra entries are deduplicated through a HashSet, so their order is not fixed.
            List extraEmailList = new ArrayList(new HashSet(CtuUtil.makeTokens(fs.getValue("extra_email_list"), ",")));

            List hiddenEmailList = new ArrayList(CtuUtil.makeTokens(fs.getValue("hidden_extra_email_list"), ","));

            String ruleName = fs.getValue("notice_rule_name");
            String sendAsOutlook = fs.getValue("send_as_outlook");
            String subject = fs.getValue("subject");
            String mailTo = fs.getValue("mail_to");
            int mainConditionKey = mainCondition.getCondObjKey();
            int udaSetType = fs.getInt("uda_set_type", -1);
            int mailKey = triggerMail.getMailObjKey();

            int nRepeatEachDays = -1;
            if (udaSetType == -1) {
                ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
                fs.markLabel("uda_set_type");
            }
            if (!BasicValidation.validateEmpty(fs, "notice_rule_name", rb.getString("wm.label.notice_rule_name"), false, ve)) {
                fs.markLabel("notice_rule_name");
            }
            if (!BasicValidation.validateEmpty(fs, "subject", rb.getString("wm.label.mail_subject"), false, ve)) {
                fs.markLabel("subject");
            }
            if (fs.getValue("send_repeat", "N").equalsIgnoreCase("Y")) {
                nRepeatEachDays = fs.getInt("repeat_each_days", -1);
                if (nRepeatEachDays < 1 || nRepeatEachDays > 99) {
                    ve.addMessage(rb.getString("msg.validation.repeat_days.out_of_range"));
                    fs.markLabel("send_repeat");
                }
            }

            // Plain addresses join the hidden list, so the receiver check and parseHiddenEmailList
            // both see them.
            for (int i = 0; i < extraEmailList.size(); i++) {
                String s = (String) extraEmailList.get(i);
                if (s.contains("@")) {
                    hiddenEmailList.add(s);
                }
            }

            StringBuilder subteamKeysBuffer = new StringBuilder();
            StringBuilder systemContactBuffer = new StringBuilder();
            StringBuilder userContactBuffer = new StringBuilder();

            parseHiddenEmailList(project, company, user, hiddenEmailList, subteamKeysBuffer, systemContactBuffer, userContactBuffer);
            StringBuilder pureEmailAddress = new StringBuilder();
            for (int i = 0; i < extraEmailList.size(); i++) {
                String value = (String) extraEmailList.get(i);
                if (value.contains("@")) {
                    pureEmailAddress.append(value);
                    pureEmailAddress.append(",");
                }
            }
            // Extra and hidden entries are paired by position; extra entries beyond the hidden
            // list's length get no pair.
            HashMap oppositeMap = new HashMap();
            for (int i = 0; i < extraEmailList.size(); i++) {
                if (i < hiddenEmailList.size()) {
                    oppositeMap.put(extraEmailList.get(i), hiddenEmailList.get(i));
                }
            }
            HashMap pureUID = validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
            StringBuilder uidSpecifiedInUda = new StringBuilder();
            StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
            parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);

            if ((hiddenEmailList.size() == 0) && (mailTo.trim().length() == 0) && (extraEmailList.size() == 0)) {
                ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
            }

            int udaRefNo = fs.getInt("uda_field_1", -1);
            if (udaRefNo == -1) {
                ve.addMessage(rb.getString("msg.warning.date_uda_field_empty"));
                fs.markLabel("uda_field_1");
            }

            StringBuilder thresholdForChangeAny = new StringBuilder();
            thresholdForChangeAny.append(udaRefNo);
            thresholdForChangeAny.append(",");

            List conditionFieldsList = new ArrayList();
            int rowCount = fs.getInt("row_count", 1);
            for (int rowNo = 1; rowNo <= rowCount; rowNo++) {
                int rowOffset = rowNo + 1;
                if (fs.getValue("uda_field_" + rowOffset + "_turnon").equalsIgnoreCase("Y")) {
                    String optionField = fs.getValue("uda_field_" + rowOffset);
                    StringBuilder conditionThreshold = new StringBuilder(fs.getValue("uda_field_" + rowOffset + "_threshold", ""));
                    String conditionThreshold_mustBeEmpty = fs.getValue("uda_field_" + rowOffset + "_threshold_must_be_empty", "N");

                    if ((conditionThreshold.toString().trim().length() == 0) && (conditionThreshold_mustBeEmpty.equalsIgnoreCase("N"))) {
                        String labelName = fs.getValue("uda_field_name_" + optionField);
                        ve.addMessage(rb.getString("wm.label.trigger.detail.condition") + " " + labelName + " " + rb.getString("wm.msg.reschedule_message.must_be_not_empty"));
                    }

                    // option field has the form "<type>_<refNo>"
                    List fieldTokens = CtuUtil.makeTokens(optionField, "_");
                    int conditionCaseOn = 109;
                    int conditionRefNo = -1;

                    if (fieldTokens.size() > 1) {
                        String val = ((String) fieldTokens.get(1)).trim();
                        try {
                            conditionRefNo = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (fieldTokens.size() > 0) {
                        String type = ((String) fieldTokens.get(0)).trim();
                        if (type.equalsIgnoreCase("UdaDef")) {
                            switch (udaSetType) {
                                case 1:
                                    conditionCaseOn = 112;
                                    break;
                                case 5:
                                    conditionCaseOn = 111;
                                    break;
                            }
                            thresholdForChangeAny.append(conditionRefNo);
                            thresholdForChangeAny.append(",");
                        } else if (type.equalsIgnoreCase("SdaDef")) {
                            conditionCaseOn = 110;
                            thresholdForChangeAny.append(Integer.toString(conditionRefNo + 10000));
                            thresholdForChangeAny.append(",");
                        } else if (type.equalsIgnoreCase("StateDef")) {
                            conditionCaseOn = 107;
                            int nStateRefNo = -1;
                            if (udaSetType == 5) {
                                nStateRefNo = 3009;
                            } else {
                                nStateRefNo = 1008;
                            }
                            thresholdForChangeAny.append(nStateRefNo);
                            thresholdForChangeAny.append(",");
                        }
                    }
                    if (conditionCaseOn == 107) {
                        conditionRefNo = -1;
                    }

                    List conditionThresholdList = CtuUtil.makeTokens(conditionThreshold.toString(), ",");
                    List conditionThresholdListTemp = new ArrayList();
                    for (Iterator itr = conditionThresholdList.iterator(); itr.hasNext(); ) {
                        String o = ((String) itr.next()).trim();
                        if (o.equalsIgnoreCase("blank_field")) {
                            o = "";
                        }
                        conditionThresholdListTemp.add(o);
                    }
                    conditionThresholdList = conditionThresholdListTemp;
                    conditionThreshold = new StringBuilder();
                    for (int tokenIndex = 0; tokenIndex < conditionThresholdList.size(); tokenIndex++) {
                        conditionThreshold.append((String) conditionThresholdList.get(tokenIndex));
                        if (tokenIndex + 1 < conditionThresholdList.size()) {
                            conditionThreshold.append(",");
                        }
                    }

                    int conditionOperator = 0;
                    if ((conditionCaseOn != 107) && (!conditionThreshold_mustBeEmpty.equals("N"))) {
                        conditionOperator = 8;
                        conditionThreshold = new StringBuilder();
                    } else if (conditionThresholdList.size() > 1) {
                        conditionOperator = 7;
                    }
                    HashMap conditionFieldInfoMap = new HashMap();
                    conditionFieldInfoMap.put("CONDITION_CASE_ON", Integer.valueOf(conditionCaseOn));
                    conditionFieldInfoMap.put("CONDITION_OPERATOR", Integer.valueOf(conditionOperator));
                    conditionFieldInfoMap.put("CONDITION_REF_NO", Integer.valueOf(conditionRefNo));
                    conditionFieldInfoMap.put("CONDITION_THRESHOLD", conditionThreshold.toString());
                    conditionFieldInfoMap.put("CONDITION_THRESHOLD_LIST", conditionThresholdList);
                    conditionFieldInfoMap.put("CONDITION_SEQ_KEY", genKey.genKey("trigger_key"));

                    conditionFieldsList.add(conditionFieldInfoMap);
                }
            }
            // condition over all referenced fields collected above
            List changeAnyThresholdList = CtuUtil.makeTokens(thresholdForChangeAny.toString(), ",");
            HashMap changeAnythingConditionMap = new HashMap();
            changeAnythingConditionMap.put("CONDITION_CASE_ON", Integer.valueOf(106));
            changeAnythingConditionMap.put("CONDITION_OPERATOR", Integer.valueOf(7));
            changeAnythingConditionMap.put("CONDITION_REF_NO", Integer.valueOf(-1));
            changeAnythingConditionMap.put("CONDITION_THRESHOLD", thresholdForChangeAny.toString());
            changeAnythingConditionMap.put("CONDITION_THRESHOLD_LIST", changeAnyThresholdList);
            changeAnythingConditionMap.put("CONDITION_SEQ_KEY", genKey.genKey("trigger_key"));

            conditionFieldsList.add(changeAnythingConditionMap);

            validRepeatRuleName(ve, rb, fs, "notice_rule_name", project.getProjObjKey(), oldRuleObjKey);

            if (ve.hasMessage()) {
                throw ve;
            }

            // The repeat gap becomes -1 unless send_repeat is Y with a valid gap.
            TriggerDao.updateTriggerMail(mailKey, nRepeatEachDays, mailTo, subteamKeysBuffer.toString(),
                    pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(),
                    uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject);

            int actDateCondKey = 0;

            if (fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
                int conditionCaseOn = 120;
                int conditionOperator = 0;
                int conditionRefNo = Integer.parseInt(fs.getValue("actualDate"));
                String conditionThreshold = "0";
                int additionCondObjKey = this.genKey.genKey("trigger_key");
                actDateCondKey = additionCondObjKey;
                // New conditions are written before the delete loop below, which walks only the
                // conditions loaded before these inserts, so the new ones remain.
                TriggerDao.createTriggerCondition(additionCondObjKey, oldRuleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
            }

            for (int index = 0; index < conditionFieldsList.size(); index++) {
                HashMap conditionFieldInfoMap = (HashMap) conditionFieldsList.get(index);
                int conditionCaseOn = ((Integer) conditionFieldInfoMap.get("CONDITION_CASE_ON")).intValue();
                int conditionOperator = ((Integer) conditionFieldInfoMap.get("CONDITION_OPERATOR")).intValue();
                int conditionRefNo = ((Integer) conditionFieldInfoMap.get("CONDITION_REF_NO")).intValue();
                String conditionThreshold = (String) conditionFieldInfoMap.get("CONDITION_THRESHOLD");
                int additionCondObjKey = ((Integer) conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).intValue();
                TriggerDao.createTriggerCondition(additionCondObjKey, oldRuleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
            }

            if (!project.getProjBase().isTriggerEnabled()) {
                ProjectDao.enableTrigger(company.getCompanyKey(), project.getProjObjKey());
            }

            StringBuilder additionConditionKeys = new StringBuilder();

            for (int index = 0; index < conditionFieldsList.size(); index++) {
                HashMap conditionFieldInfoMap = (HashMap) conditionFieldsList.get(index);
                additionConditionKeys.append(((Integer) conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).toString());
                additionConditionKeys.append(",");
            }

            if (actDateCondKey != 0) {
                additionConditionKeys.append(actDateCondKey).append(",");
            }

            // drop every old condition except the main one
            for (Iterator<?> itr = conditions.iterator(); itr.hasNext(); ) {
                Condition additionalCondition = (Condition) itr.next();
                int additionalConditionKey = additionalCondition.getCondObjKey();
                if (additionalConditionKey != mainConditionKey) {
                    TriggerDao.deleteCondition(oldRuleObjKey, additionalConditionKey);
                }
            }

            // The notification keeps its type flag and main condition key; only the additional
            // keys and the event flag change.
            TriggerDao.updateTaskNotification(taskNotification.getNotifyObjKey(), mainConditionKey,
                    additionConditionKeys.toString(), taskNotification.getNotifyTypeFlag(), sendAsOutlook);

            TriggerDao.renameTaskNotificationRule(oldRuleObjKey, project.getProjObjKey(), ruleName);

            // A rule_enable value other than Y or N leaves the enabled state as it was.
            String isEnabledFlag = fs.getValue("rule_enable");
            if (isEnabledFlag.equalsIgnoreCase("Y")) {
                TriggerDao.enableRule(oldRuleObjKey);
            } else if (isEnabledFlag.equalsIgnoreCase("N")) {
                TriggerDao.disableRule(oldRuleObjKey);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Deletes every condition of the project that refers to the given UDA or SDA field, then
     * deletes each rule that owned one; the set collapses duplicate rule keys.
     */
    @Transactional
    public void removeTriggersByXXdaDef(int udaRef, int udaSet, Project project, Company company, boolean includeMail, boolean includeCondition, boolean isUDA) {
        try {
            List conditions;
            Set rulesKey = new HashSet();

            if (isUDA) {
                conditions = TriggerDao.loadConditionsByUda(project.getProjObjKey(), udaSet, udaRef);
            } else {
                conditions = TriggerDao.loadConditionsBySda(project.getProjObjKey(), udaSet, udaRef);
            }
            for (Iterator<?> itr = conditions.iterator(); itr.hasNext(); ) {
                Condition o = (Condition) itr.next();
                int ruleKey = o.getRuleObjKey();
                TriggerDao.deleteCondition(ruleKey, o.getCondObjKey());
                rulesKey.add(Integer.valueOf(ruleKey));
            }

            StringBuilder rulesKeyBuf = new StringBuilder();
            for (Iterator<?> itr = rulesKey.iterator(); itr.hasNext(); ) {
                int ruleKey = ((Integer) itr.next()).intValue();
                rulesKeyBuf.append(ruleKey);
                rulesKeyBuf.append(",");
            }

            if (rulesKeyBuf.length() > 0) {
                deleteRule(project.getProjBase(), company, rulesKeyBuf.toString());
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

	
	/**
	 * Copies every rule of one project to another under new keys. Rules that do not call a remote
	 * service also copy conditions with the main one remapped, the task notification and the mail;
	 * remote-service rules copy conditions and parameters.
	 */
	@Transactional
	public List<Integer> cloneTriggers(int companyKey, int fromProjKey, int toProjKey)
	{
		try
		{
			List<Integer> newRulesKey = new ArrayList<Integer>();
			
			List<Rule> rules = TriggerDao.loadTriggerRules(fromProjKey);
			for (Rule rule : rules)
			{
				int oldRuleObjKey = rule.getRuleObjKey();
				int newRuleObjKey = genKey.genKey("trigger_key");
				TriggerDao.createTriggerRule(
										newRuleObjKey, toProjKey, rule.getRuleName(), rule.getApplyForFlag() 
										,rule.getToEmailFlag()
										,rule.getToAlertFlag()
										,rule.getToMoveToFlag()
										,rule.getToSetValueFlag()
										,rule.getToArchiveFlag()
										,rule.getToDoRemoteCallFlag()
								
										,rule.getServiceObjKey()
										,rule.getAlertObjKey()
										,rule.getMovetoObjKey()
										,rule.getUdaSet()
										,rule.getUdaRefNo()
										,rule.getUdaValue()
								
										,rule.getIsEnabledFlag());
				if (!rule.isToCallRemoteService())
				{
					TaskNotification TN = TriggerDao.loadTaskNotification(companyKey, fromProjKey, oldRuleObjKey);
					List<Integer> additionalCondsKey = new ArrayList<Integer>();
					int originalCondKey = TN.getMainCondKey();
					
					// The main condition's new key is returned and the other new keys collected,
					// so the cloned notification points at the copies.
					int mainCondKey = cloneConditions(oldRuleObjKey ,newRuleObjKey, toProjKey, originalCondKey, additionalCondsKey);
					
					cloneTaskNotification(companyKey, toProjKey, TN, newRuleObjKey, mainCondKey, additionalCondsKey);
					cloneTriggerMail(companyKey, fromProjKey, toProjKey, oldRuleObjKey, newRuleObjKey);
					// only rules that do not call a remote service are reported back
					newRulesKey.add(newRuleObjKey);
				}
				else
				{
					// With -1 as main key no condition matches, so every copied condition is
					// collected as additional.
					int mainCond =-1;
					List<Integer> conds = new ArrayList<Integer>();
					cloneConditions(oldRuleObjKey, newRuleObjKey, toProjKey, mainCond, conds);
					cloneParameters(companyKey, oldRuleObjKey, newRuleObjKey);
				}
			}
			return newRulesKey;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	/**
	 * Copies each condition under a new key; the one whose old key equals originalMainConditionKey
	 * supplies the returned key, and the rest are appended to additionalCondsKey in load order.
	 * Returns 0 when none matches.
	 */
	@Transactional
	private int cloneConditions(int oldRuleObjKey,int newRuleObjKey,int toProj,int originalMainConditionKey,List<Integer>additionalCondsKey)
	{
		List<Condition> conditions = TriggerDao.loadTriggerConditions(oldRuleObjKey);
		int newMainConditionKey=0;
		
		for (Condition cond : conditions)
		{
			int newConditionObjKey = genKey.genKey("trigger_key");
			if (cond.getCondObjKey() == originalMainConditionKey)
				newMainConditionKey = newConditionObjKey;
			else
				additionalCondsKey.add(newConditionObjKey);
			
			TriggerDao.createTriggerCondition(newConditionObjKey, newRuleObjKey,
					cond.getCaseOn(), cond.getUdaSet(),cond.getUdaRefNo()
					, cond.getOperator(), cond.getThreshold(), cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
		}
		
		return newMainConditionKey;
	}
	
	/**
	 * Copies sequence, value column and value of each parameter under new keys.
	 */
	@Transactional
	private void cloneParameters(int companyKey, int fromRuleObjKey, int toRuleObjKey){
		List<RuleParameter> lstParameters = TriggerDao.loadRuleParameters(companyKey, fromRuleObjKey);
		for (RuleParameter parameter : lstParameters){
			int parameterKey = genKey.genKey("trigger_key");
			TriggerDao.createRuleParameter(companyKey, toRuleObjKey, parameterKey,
					parameter.getSeqNO(),parameter.getValueColumn(),
					parameter.getValue());
		}
	}
	
	/**
	 * Keeps the notify type and event flag of the old notification; additional keys are written
	 * comma-terminated, as in "41,42,".
	 */
	@Transactional
	private void cloneTaskNotification(int companyKey, int to
							, TaskNotification oldTN
							, int newRuleObjKey
							, int newMainConditionKey
							, List<Integer> additionalCondsKey)
	{
		int taskNotificationObjKey = genKey.genKey("task_notification_key");
		StringBuilder strAdditionalCondsKey = new StringBuilder();
		for (int cKey : additionalCondsKey)
		{
			strAdditionalCondsKey.append(cKey);
			strAdditionalCondsKey.append(",");
		}
		TriggerDao.createTaskNotification(taskNotificationObjKey, newRuleObjKey, companyKey
				,to, newMainConditionKey, strAdditionalCondsKey.toString(), oldTN.getNotifyTypeFlag()
				, oldTN.getSendAsOutlookEventFlag());
	}
	
	/**
	 * Copies the stored mail settings, repeat gap included, to the new rule and project under a
	 * new mail key.
	 */
	@Transactional
	private void cloneTriggerMail(int companyKey, int from, int to, int oldRuleObjKey,int newRuleObjKey)
	{
		int newTriggerMailKey = genKey.genKey("tm_mail_key");
		TriggerMail mail = TriggerDao.loadTriggerMail(companyKey, from, oldRuleObjKey);
		TriggerDao.createTriggerMail(
						newTriggerMailKey, newRuleObjKey, companyKey
						, to, mail.getRepeatGap(), mail.getMailTo(), mail.getSubTeams()
						, mail.getRcptList(), mail.getUserGroupList(), mail.getContactList()
						, mail.getUidSpecifiedInUda(), mail.getFuncMgrOfUidSpecifiedInUda()
						, mail.getSubject(), mail.getBody());
	}

	/**
	 * Archiving goes through the DAO's deleteRule; the notify list and cache are not touched here.
	 */
	@Transactional
	public void archiveTrigger(int ruleObjKey)
	{
		TriggerDao.deleteRule(ruleObjKey);
	}
	
	@Transactional
	public void enableProjTrigger(int compKey, int projObjKey)
	{
		ProjectDao.enableTrigger(compKey, projObjKey);
	}

	@Transactional
	public void enableWorkSheetTrigger(int compKey, int workSheetObjKey) {
		workSheetDaoIF.enableTrigger(compKey, workSheetObjKey);
	}

	@Transactional
	public void disableTrigger(int ruleObjKey)
	{
		TriggerDao.disableRule(ruleObjKey);
	}

	
	/**
	 * Rewrites a web-service rule: name, apply-for flag and set come from the form, all other rule
	 * fields are kept. Every condition and parameter is deleted and recreated from the form under
	 * new keys.
	 */
	@Transactional
	@Override
	public void updateWsTrigger(Company company, ProjectPath pp, FormSetting fs){
		
		int ruleObjKey = fs.getInt("triggerKey", 0); 
		Rule rule = TriggerDao.loadRule(ruleObjKey);
		String ruleName = fs.getValue("rule_name", "");
		int udaSet = fs.getInt("uda_set", 0);
		String applyForFlag = this.getApplyForFlag(udaSet);
		
		//re-used fields from the Rule object in current object
		//because it's a Web service trigger type, most fields in the Rule object will not be used
		TriggerDao.updateTriggerRule(ruleObjKey, rule.getProjObjKey(),
				ruleName, applyForFlag, rule.getToEmailFlag(), rule.getToAlertFlag(),
				rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(),
				rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(),udaSet, rule.getUdaRefNo(), 
				rule.getUdaValue(), rule.getIsEnabledFlag());
		
		//be careful about that, conditions carry with uda value for part of trigger type
		TriggerDao.deleteCondition(ruleObjKey);
		List conditions=this.getConditionsFromFormSetting(fs);
		int triggerKey=0,caseOn=0,operator=0,udaRefNo=0;
		String threshold="",tolerance="",isFloatingConditionFlag="",logicalOperator="";
		// With no checked condition rows a single condition still records the form's case_on, with
		// reference 0, operator 7 and * threshold and tolerance.
		if(conditions.size()==0){//default for store the case on value
			caseOn=fs.getInt("case_on", 0);
			Condition c = new Condition(0,0, caseOn,udaSet,udaRefNo, 7,"*","*","N","A");
			conditions.add(c);
		}
		for(Object obj:conditions){
			Condition c = (Condition)obj;
			triggerKey=genKey.genKey("trigger_key");
			caseOn=c.getCaseOn();
			udaSet=c.getUdaSet();
			udaRefNo=c.getUdaRefNo();
			operator=c.getOperator();
			threshold=c.getThreshold();
			tolerance=c.getTolerance();
			isFloatingConditionFlag=c.getIsFloatingConditionFlag();
			logicalOperator=c.getLogicalOperator();
			TriggerDao.createTriggerCondition(triggerKey, ruleObjKey,caseOn,udaSet,udaRefNo,operator,threshold,tolerance,
					isFloatingConditionFlag,logicalOperator);
		}
		
		//rule parameters
		int companyKey = company.getCompanyKey();
		TriggerDao.deleteRuleParameter(companyKey, ruleObjKey);
		List parameters=this.getRuleParameterFromFormSetting(fs);
		triggerKey=0; int seqNo=0,valueColumn=0; String value=""; 
		for(Object obj: parameters)
		{
			RuleParameter parameter=(RuleParameter) obj;
			triggerKey=genKey.genKey("trigger_key");
			seqNo=parameter.getSeqNO();
			valueColumn=parameter.getValueColumn();
			value=parameter.getValue();
			TriggerDao.createRuleParameter(companyKey,ruleObjKey,triggerKey,seqNo,valueColumn,value);
		}
	}
    
	/**
	 * Stores a new web-service rule on the path's root object, bound to the selected service, with
	 * only the remote-call action on and created disabled; its conditions and parameters follow
	 * the same rules as in updateWsTrigger.
	 */
	@Override
	@Transactional
    public void createWsTrigger(Company company, ProjectPath pp, FormSetting fs) throws ServerException{
		int ruleObjKey=genKey.genKey("trigger_key");
		String ruleName=fs.getValue("rule_name", "");
		int serviceObjKey=fs.getInt("selectedServiceKey", 0);
		int udaSet=fs.getInt("uda_set", 0);
		String applyForFlag = this.getApplyForFlag(udaSet);
		int udaRefNo=0;
		
		//save Web service trigger
		TriggerDao.createTriggerRule(ruleObjKey, pp.getRootObjKey(), 
				ruleName, applyForFlag, "N", "N", "N", "N", "N", "Y", serviceObjKey, 0, 0,
				udaSet, udaRefNo, "", "N");
				
		//conditions
		List conditions=this.getConditionsFromFormSetting(fs);
		int triggerKey=0,caseOn=0,operator=0;
		String threshold="",tolerance="",isFloatingConditionFlag="",logicalOperator="";
		if(conditions.size()==0){//default for store the case on value
			caseOn=fs.getInt("case_on", 0);
			Condition c = new Condition(0,0, caseOn,udaSet,udaRefNo, 7,"*","*","N","A");
			conditions.add(c);
		}
		for(Object obj:conditions){
			Condition c = (Condition)obj;
			triggerKey=genKey.genKey("trigger_key");
			caseOn=c.getCaseOn();
			udaSet=c.getUdaSet();
			udaRefNo=c.getUdaRefNo();
			operator=c.getOperator();
			threshold=c.getThreshold();
			tolerance=c.getTolerance();
			isFloatingConditionFlag=c.getIsFloatingConditionFlag();
			logicalOperator=c.getLogicalOperator();
			TriggerDao.createTriggerCondition(triggerKey, ruleObjKey,caseOn,udaSet,udaRefNo,operator,threshold,tolerance,
					isFloatingConditionFlag,logicalOperator);
		}
		
		//parameters
		List parameters=this.getRuleParameterFromFormSetting(fs);
		int companyKey = company.getCompanyKey();
		triggerKey=0; int seqNo=0,valueColumn=0; String value=""; 
		for(Object obj: parameters)
		{
			RuleParameter parameter=(RuleParameter) obj;
			triggerKey=genKey.genKey("trigger_key");
			seqNo=parameter.getSeqNO();
			valueColumn=parameter.getValueColumn();
			value=parameter.getValue();
			TriggerDao.createRuleParameter(companyKey,ruleObjKey,triggerKey,seqNo,valueColumn,value);
		}	
	}
    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException result type lets callers write throw rethrow$(e) and satisfy the
        // compiler.
        throw (T) thrown;
    }

}
