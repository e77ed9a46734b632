package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF
{
	private static final Logger log;
	
	@Autowired private DataSource tmDB;
	@Autowired private TaskDaoIF TaskDao;
	@Autowired private ProjectDaoIF ProjectDao;
	@Autowired private WorkSheetDaoIF workSheetDaoIF;
	@Autowired private TriggerDaoIF TriggerDao;
	@Autowired private Coordinator _coordinator;
	@Autowired private GenKey genKey;
	@Autowired private CompanyIF companyIF;
	@Autowired private DomainIF domainIF = null;
	@Autowired private DocIF docIF;
	@Autowired private NotifierIF notifierIF;
	@Autowired private ObjIF objIF = null;
	@Autowired private ProjectIF projectIF;
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;
	@Autowired private UserIF userIF = null;
	@Autowired private MarsIF marsIF;
	
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	
	static
	{
		ajc$preClinit();
		log = LoggerFactory.getLogger(TriggerIFImpl.class);
	}
	
	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	private List<Rule> loadRules(int proj_obj_key)
	{
		//load triggers on project
		return TriggerDao.loadTriggerRules(proj_obj_key);
	}

	Rule loadRule(int rule_obj_key)
	{
		Rule rule = TriggerDao.loadRule(rule_obj_key);
		return rule;
	}
	
	TriggerMail loadTriggerMail(int companyKey, int projObjKey, int ruleObjKey)
	{
		return TriggerDao.loadTriggerMail(companyKey, projObjKey, ruleObjKey);
	}

	@Override
	public TaskNotification loadTaskNotification(int companyKey, int projObjKey, int ruleObjKey)
	{
		return TriggerDao.loadTaskNotification(companyKey, projObjKey, ruleObjKey);
	}

	@Override
	public TaskNotificationRecord getTaskNotificationRecord(final Company company, final Rule rule, final int noticedAt)
	{
		// The record holds the object keys already notified for this company, project and rule on
		// the day given by noticedAt.
		List<Integer> objKeys = TriggerDao.loadNotifiedObjKeys(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey(), noticedAt);
		TaskNotificationRecord record = new TaskNotificationRecord(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey(), noticedAt, objKeys);
		return record;
	}
	
	@Override
	@Transactional
	public void updateTaskNotificationRecord(TaskNotificationRecord record)
	{
		// The body runs inside TransRetryAspect within this transaction. Anything the aspect
		// throws is passed on through rethrow$.
		try
		{
			// runs the method body through the transaction retry aspect
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, record);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] os = new Object[3];
			os[0] = this;
			os[1] = record;
			os[2] = point;
			aspect.annoteAboveMethod(((AroundClosure) new TriggerIFImpl$AjcClosure3(os)).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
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
		try
		{
			// runs the method body through the transaction retry aspect
			JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.intObject(companyKey), Conversions.intObject(noticedAt));
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] os = new Object[4];
			os[0] = this;
			os[1] = Conversions.intObject(companyKey);
			os[2] = Conversions.intObject(noticedAt);
			os[3] = point;
			aspect.annoteAboveMethod(((AroundClosure) new TriggerIFImpl$AjcClosure7(os)).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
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

	@Override
	public List<Trigger> loadTriggerList(int companyKey, int projObjKey)
	{
		List<Trigger> triggerList = new ArrayList<Trigger>();

		List<Rule> ruleList = loadRules(projObjKey);

		// Each rule costs two more loads, one for conditions and one for params. A project with N
		// rules therefore takes 1 + 2N loads.
		ruleList.forEach((r) -> {
			Trigger trigger = new Trigger(r, loadCondList(r.getRuleObjKey()), loadRuleParams(companyKey, r.getRuleObjKey()));
			triggerList.add(trigger);
		});

		return triggerList;
	}

	@Override
	public List<Trigger> loadWsTriggerList(int companyKey, int projObjKey)
	{
		List<Trigger> result = new ArrayList<>();
		
		// Only valid triggers whose rule calls a remote service are kept, in the order
		// loadTriggerList returns them.
		this.loadTriggerList(companyKey, projObjKey).stream()
			.filter(Trigger::isValid)
			.filter(t -> t.getRule().isToCallRemoteService())
			.forEach(result::add);
		
		return result;
	}

	@Override
	public Trigger getTrigger(int companyKey, int ruleObjKey)
	{
		Rule rule = this.loadRule(ruleObjKey);
		List<Condition> conds = this.loadCondList(ruleObjKey);
		List params = this.loadRuleParams(companyKey, ruleObjKey);
		Trigger trigger = new Trigger(rule, conds, params);
		return trigger;
	}

	@Override
	public void sendEmailNotificationByDueDayWholeSys()
	{
		log.info("sendEmailNotificationByDueDayWholeSys(): start ...");
		try
		{
			// An error in one domain is caught inside the per-domain method, so this loop goes on.
			// Only a failure of getDomains itself ends the run early.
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
	
	private void sendEmailNotificationByDueDayWholeDomain(Domain domain)
	{
		String domainId = (domain == null) ? "null" : String.valueOf(domain.getDomainID());
		log.info("sendEmailNotificationByDueDayWholeDomain(" + domainId + "): start ...");
		try
		{
			// A null domain throws here and is caught by the outer catch. domainId already holds
			// "null" so the log line can still be built.
			if (domain.isSuspended())
			{
				log.info("sendEmailNotificationByDueDayWholeDomain(" + domainId + "): ... end");
				return;
			}
			List<String> companyIds = this.companyIF.loadCompanyIDsByDomainID(domain.getDomainID());
			for (String companyId : companyIds)
			{
				// Each company has its own try, so one failing company is logged and the rest of
				// the domain still gets its notifications.
				try
				{
					Company company = this.companyIF.findCompany(domain.getDomainID(), companyId);
					// today is passed as null so that each company works out its own today from
					// its own time zone.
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
	
	private void sendEmailNotificationByDueDayWholeCompany(Company company, CtuDate today)
	{
		String companyKeyStr = (company == null) ? "null" : String.valueOf(company.getCompanyKey());
		log.info("sendEmailNotificationByDueDayWholeCompany(" + companyKeyStr + "): start ...");
		try
		{
			// A null company throws here and is caught by the outer catch. Suspended or expired
			// companies get no notifications.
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
			// noticedAt is the yyyyMMdd form of today in the company's own time zone, so the day
			// boundary follows the company rather than the server.
			int noticedAt = today.getYYYYMMDD();
			int companyKey = company.getCompanyKey();
			// clears the records not noticed at today, through the transaction retry aspect
			JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(companyKey), Conversions.intObject(noticedAt));
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] os = new Object[5];
			os[0] = this;
			os[1] = this;
			os[2] = Conversions.intObject(companyKey);
			os[3] = Conversions.intObject(noticedAt);
			os[4] = point;
			// This clear step runs once per company before any project is visited. If it throws,
			// the outer catch skips every project of this company for this run.
			aspect.annoteAboveMethod(((AroundClosure) new TriggerIFImpl$AjcClosure9(os)).linkClosureAndJoinPoint(4112));
			for (Integer projObjKey : this.projectIF.findProjObjKeys(company.getCompanyKey(), ""))
			{
				try
				{
					ProjectBase pb = this.projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
					// The cheap ProjectBase check comes before the full project load, so disabled,
					// closed or terminated projects are never loaded.
					if (!pb.isTriggerEnabled() || pb.isClosedOrTerminated())
					{
						continue;
					}
					Project proj = this.projectIF.getProject(company, projObjKey);
					if (proj == null)
					{
						continue;
					}
					this.sendEmailNotificationByDueDayWholeProject(company, proj, today);
					// This evicts the project loaded above so a whole-company pass does not keep
					// every project cached. The eviction is skipped when sending throws.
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
	
	private void sendEmailNotificationByDueDayWholeProject(Company company, Project proj, CtuDate today) throws ServerException
	{
		String projObjKeyStr = (proj == null) ? "null" : String.valueOf(proj.getProjObjKey());
		log.info("sendEmailNotificationByDueDayWholeProject(" + projObjKeyStr + "): start ...");
		// A null today falls back to today in the company's time zone.
		if (today == null)
		{
			today = new CtuDate();
			today.setToToday(company.getTimeZone());
		}
		// Triggers are filtered once per project, so the per-object loop below does not reload a
		// TaskNotification for every object.
		List<Trigger> triggerList = this.loadTriggerList(company.getCompanyKey(), proj.getProjObjKey());
		if (triggerList != null && !triggerList.isEmpty())
		{
			// keep only enabled email rules notifying by due day
			Iterator<Trigger> triggerListItr = triggerList.iterator();
			while (triggerListItr.hasNext())
			{
				Trigger trigger = triggerListItr.next();
				Rule rule = trigger.getRule();
				if (rule.isEnabled() && !rule.isArchived() && rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey()))
				{
					TaskNotification tNotify = this.loadTaskNotification(company.getCompanyKey(), rule.getProjObjKey(), rule.getRuleObjKey());
					if (tNotify == null || !tNotify.byDueDay())
					{
						// Iterator.remove is needed to drop items while iterating. loadTriggerList
						// builds a new list on each call, so removing here affects only this pass.
						triggerListItr.remove();
					}
				} else
				{
					triggerListItr.remove();
				}
			}
			// If no due-day email rule is left, nothing is loaded for this project.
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
		// The project base always comes first. Topics are added only for three-tier projects. Then
		// come the project's tasks, the tasks of non-default UDA sets, and finally docs.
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
			// If the doc lookup fails, the doc list is empty, so notifications for the project,
			// topics and tasks still go out.
			docList = this.docIF.getDocsByRootKey(company, proj.getProjObjKey(), " AND d.parent_obj_key NOT IN (SELECT doc_obj_key FROM tm_doc)");
		} catch (Throwable e)
		{
			log.warn("sendEmailNotificationByDueDayWholeProject():occurs error when DocIF.getDocsByRootKey() at project(projObjKey=" + projObjKeyStr + ")!", e);
			docList = new ArrayList<>();
		}
		for(Doc doc : docList)
		{
			objList.add(doc);
			// For docs of type 3, their children are checked as well.
			if (doc.getDocType() == 3)
			{
				objList.addAll(doc.getChildren());
			}
		}
		for(UdaEnabled obj : objList)
		{
			// Each object has its own try, so one failing object does not stop notifications for
			// the others.
			try
			{
				this.sendEmailNotificationByDueDay(triggerList, obj, company, proj, today);
			} catch (Throwable e)
			{
				// objKey stays 0 and objName stays "unknown" when the object matches none of the
				// listed types.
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
	
	private void sendEmailNotificationByDueDay(List<Trigger> triggerList, UdaEnabled obj, Company company, Project proj, CtuDate today) throws ServerException
	{
		ProjectBase pb = proj.getProjBase();
		int objType = TMServerUtil.computeObjType(obj);
		// Objects whose type computes to -1 are skipped and no mail is sent for them.
		if (objType == -1)
		{
			return;
		}
		// A missing project base or a closed or terminated project sends nothing, even when the
		// caller has already filtered the triggers.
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
				// This repeats the rule checks from the project-level filter, so any trigger list
				// passed in is screened again.
				if (rule.isEnabled() && !rule.isArchived() && rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey()))
				{
					this.sendEmailNotificationByDueDay(trigger, obj, company, proj, today);
				}
			}
		}
	}
}
