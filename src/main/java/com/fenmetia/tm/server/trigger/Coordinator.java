/*
 * Checks configured triggers against a changed project, topic, task, document or issue, or against
 * a batch of tasks or issues, and runs the actions of each trigger whose conditions match. The two
 * public passTriggers methods work out the object type, skip disabled or archived rules, stop when
 * the project is closed, and pass each trigger to the doTriggerAction overload for that type. Each
 * overload matches the trigger's conditions in the same way, then sends email, moves tasks or
 * calls a remote service through TriggerIF. Web service arguments come from getWebServiceValues,
 * which reads object, project and user fields through getParamValue.
 */
package com.fenmetia.tm.server.trigger;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TriggerIF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container build a new Coordinator for each injection or lookup;
 * its only fields are a logger and injected collaborators, so no per-call state is kept between
 * calls.
 */
@Service
@Scope("prototype")
public class Coordinator {
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	private Application app;

	/**
	 * Used to look up external services, send email notifications, move tasks and make remote
	 * calls that are not web service calls.
	 */
	@Autowired
	private TriggerIF triggerIF = null;

	public Coordinator() {

	}

	/**
	 * Handles one changed object. obj is the new state and oldObj the prior one, and both go to
	 * the condition matcher so conditions can compare them; isRelated is passed only to the issue
	 * overload. Nothing runs when the type is unknown (-1), when there are no triggers, or when
	 * the project check below fails.
	 */
	public void passTriggers(UdaEnabled obj, UdaEnabled oldObj,
					  int companyKey, Project proj, User user,
					  List<Trigger> triggers, boolean isRelated)
			throws ServerException {
		// The type picks the overload: 1 casts to ProjectBase, 2 to TopicBase, 3 to TaskBase, 6 to
		// Doc and 10 to Issue. Any other value falls through the switch, so no trigger fires.
		int objType = TMServerUtil.computeObjType(obj);
		Rule rule;
		Trigger trigger;

		if (objType == -1)
			return;

		if (triggers == null || triggers.isEmpty())
			return;

		for (Iterator iter = triggers.iterator(); iter.hasNext(); ) {
			trigger = (Trigger) iter.next();

			// This depends only on proj, so a missing, baseless, closed or terminated project
			// makes the first iteration return and no trigger runs at all; only a WorkSheet skips
			// the check.
			if (!(proj instanceof WorkSheet) &&
					(proj == null || proj.getProjBase() == null || proj.getProjBase().isClosedOrTerminated()))
				return;
			// A disabled or archived rule skips only this trigger, while a failed project check
			// ends the whole pass.
			rule = trigger.getRule();
			if (!rule.isEnabled() || rule.isArchived())
				continue;
			switch (objType) {
				case 1:
					// Each case also needs the rule to declare that it applies to this kind of
					// object, so one trigger list can hold rules for several kinds.
					if (trigger.getRule().isAppliedForProj())
						doTriggerAction((ProjectBase) obj, (ProjectBase) oldObj, trigger, companyKey);
					break;
				case 2:
					if (trigger.getRule().isAppliedForTopic())
						doTriggerAction((TopicBase) obj, (TopicBase) oldObj, trigger, companyKey, proj, user);
					break;
				case 3:
					if (trigger.getRule().isAppliedForTask() && obj != null)
						doTriggerAction((TaskBase) obj, (TaskBase) oldObj, trigger, companyKey, proj, user);
					break;
				case 6:
					if (trigger.getRule().isAppliedForDoc())
						doTriggerAction((Doc) obj, (Doc) oldObj, trigger, companyKey, proj);
					break;
				case 10:
					if (trigger.getRule().isAppliedForIssue())
						doTriggerAction((Issue) obj, (Issue) oldObj, trigger, companyKey, proj, user, isRelated);
					break;
			}
		}
	}

	/**
	 * Batch form for objects that change together, for example on create (isCreate). The first
	 * element's type decides the branch, so the list is expected to hold one kind of object; only
	 * task (3) and issue (10) batches are handled, both by the list overload. A null or empty list
	 * returns before obj.get(0) is read.
	 */
	public void passTriggers(List<? extends  UdaEnabled> obj, List<? extends UdaEnabled> oldObj,
					  int companyKey, Project proj, User user,
					  List<Trigger> triggers, boolean isCreate)
			throws ServerException {
		if (obj == null || obj.isEmpty())
			return;
		int objType = TMServerUtil.computeObjType(obj.get(0));
		Rule rule;
		Trigger trigger;

		if (objType == -1)
			return;

		if (triggers == null || triggers.isEmpty())
			return;

		for (Iterator iter = triggers.iterator(); iter.hasNext(); ) {
			trigger = (Trigger) iter.next();

			// Same project gate as the single-object form: a failure ends the pass for every
			// remaining trigger.
			if (!(proj instanceof WorkSheet) &&
					(proj == null || proj.getProjBase() == null || proj.getProjBase().isClosedOrTerminated()))
				return;
			rule = trigger.getRule();
			if (!rule.isEnabled() || rule.isArchived())
				continue;
			switch (objType) {
				case 3:
					if (trigger.getRule().isAppliedForTask())
						doTriggerAction(obj, oldObj, trigger, companyKey, proj, user, isCreate);
					break;
                case 10:
                    if (trigger.getRule().isAppliedForIssue())
                        doTriggerAction(obj, oldObj, trigger, companyKey, proj, user, isCreate);
                    break;
			}
		}
	}

	/**
	 * Topic overload; it throws ServerException when the trigger has no condition list. A rule
	 * that calls a remote service first needs its external service to exist, be enabled, not be
	 * archived and include the topic's project in its access list. If any of these fails, the
	 * trigger is dropped without error.
	 */
	private void doTriggerAction(TopicBase topic, TopicBase oldTopic, Trigger trigger,
								 int companyKey, Project proj, User user)
			throws ServerException {
		Rule rule = trigger.getRule();
		Condition cond;
		List condList = trigger.getCondition();

		if (condList == null)
			throw new ServerException();

		if (rule.isToCallRemoteService()) {
			int serviceObjKey = rule.getServiceObjKey();
			int projObjKey = topic.getProjObjKey();
			ExternalService s = triggerIF.getExternalService(companyKey, serviceObjKey);
			if (s == null || s.isArchived() || !s.isEnabled() || !s.inAccessList(projObjKey))
				return;

		}

		// Every overload matches in the same way: a failed condition marked must ends the trigger
		// at once, and result turns true once any condition matches. Example: [must A matched, B
		// not matched] gives true; [A not matched, B not matched] with neither marked must gives
		// false; an empty list also gives false, so no action runs.
		boolean result = false;
		boolean matched = false;
		boolean isWsTrigger = rule.isToCallRemoteService();

		for (Iterator iter = condList.iterator(); iter.hasNext(); ) {
			cond = (Condition) iter.next();
			matched = CoordinationHelper.matchCondition(companyKey, topic, oldTopic, cond, proj, null);
			// For a remote-service rule the web-service-specific check runs only after the general
			// match succeeds, so it is skipped for conditions that already failed.
			if (isWsTrigger && matched) {
				matched = CoordinationHelper.matchWsConditions(companyKey, topic, cond, proj);
			}
			log.debug("match topic(" + topic.getTopicObjKey()
					+ ") with condition(" + cond.getCondObjKey() + "): "
					+ matched);
			if (!matched && cond.isMust())
				return;

			if (!result && matched)
				result = matched;
		}

		if (result) {
			// Email needs three things: the rule asks for it, the topic is not archived, and the
			// project lists this rule among its email notification rules.
			if (rule.isToEmail() && !topic.isArchived() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey())) {
				triggerIF.sendEmailNotification(companyKey, proj, topic, oldTopic, trigger);
			}
			// For topics only the "web service" protocol is handled; a remote-service rule with
			// any other protocol does nothing here, unlike in the task and issue overloads.
			if (rule.isToCallRemoteService() && "web service".equals(rule.getRemoteProtocol())) {
				// Parameter values are resolved here in the calling thread, before any hand-off to
				// another thread.
				List<Object> values = getWebServiceValues(trigger.getParams(), proj, topic, user);
				WebServiceCall wsCall = new WebServiceCall(user.getResourceBundle(), companyKey,
						user.getUserKey(), proj,
						topic, rule.getRemoteHost(), rule.getRemoteProtocol(),
						rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
						rule.getOpNamespaceURI(), rule.getOpName(),
						rule.getSoapAction(), "",
						rule.getRemoteClientClass(), trigger.getParams(), values,
						rule.getRuleName(), rule.isLocal());

				// An async rule runs the call on a new daemon thread, which cannot keep the JVM
				// alive, and the trigger pass goes on without waiting; otherwise run() executes in
				// the caller's thread and blocks until the call ends.
				if (rule.isAsync()) { // run async thread
					Thread t = new Thread(wsCall);
					t.setDaemon(true);
					t.start();
				} else { // sync
					wsCall.run(); // eventual runner
				}
			}
		}
	}

	/**
	 * Document overload: there is no service or UDA check, and the only action is email, sent when
	 * conditions match and the project enables this rule for email.
	 */
	private void doTriggerAction(Doc doc, Doc oldDoc, Trigger trigger,
								 int companyKey, Project proj)
			throws ServerException {
		boolean matched = false;
		Rule rule = trigger.getRule();
		List condList = trigger.getCondition();

		if (condList == null)
			throw new ServerException();

		boolean result = false;

		for (Iterator iter = condList.iterator(); iter.hasNext(); ) {
			Condition cond = (Condition) iter.next();
			matched = CoordinationHelper.matchCondition(companyKey, doc, oldDoc, cond, proj, null);
			log.debug("match doc(" + doc.getDocObjKey()
					+ ") with condition(" + cond.getCondObjKey() + "): "
					+ matched);
			if (!matched && cond.isMust())
				return;

			if (!result && matched)
				result = matched;
		}

		if (result) {
			if (rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey())) {
				triggerIF.sendEmailNotification(companyKey, proj, doc, oldDoc, trigger);
			}
		}
	}

	/**
	 * Project overload: conditions are matched on the project pair alone, without company key or
	 * project context. On a match only the remote-service branch acts, passing the project key and
	 * 0 for the task key to doRemoteServiceCall.
	 */
	private void doTriggerAction(ProjectBase proj, ProjectBase oldProj, Trigger trigger,
								 int companyKey)
			throws ServerException {
		boolean matched = false;
		Rule rule = trigger.getRule();
		Condition cond;
		List condList = trigger.getCondition();

		if (condList == null)
			throw new ServerException();

		boolean result = false;

		for (Iterator iter = condList.iterator(); iter.hasNext(); ) {
			cond = (Condition) iter.next();
			matched = CoordinationHelper.matchCondition(proj, oldProj, cond);
			log.debug("match project(" + proj.getProjObjKey()
					+ ") with condition(" + cond.getCondObjKey() + "): "
					+ matched);
			if (!matched && cond.isMust())
				return;

			if (!result && matched)
				result = matched;
		}

		if (result) {
			if (rule.isToEmail()) {
			}
			if (rule.isToAlert()) {
			}
			if (rule.isToArchive()) {
			}
			if (rule.isToCallRemoteService()) {

				triggerIF.doRemoteServiceCall(
						proj.getProjObjKey(), 0,
						rule.getRemoteHost(), rule.getRemoteProtocol(),
						rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
						rule.getOpNamespaceURI(), rule.getOpName(), "",
						rule.getRemoteClientClass());
			}
		}
	}

	/**
	 * Task overload. It reads proj.getProjBase() directly, so proj must have a project base.
	 * Matching follows the topic form, including the extra web service check for remote-service
	 * rules.
	 */
	private void doTriggerAction(TaskBase task, TaskBase oldTask, Trigger trigger,
								 int companyKey, Project proj, User user)
			throws ServerException {
		log.debug("doTriggerAction is invoked");
		Rule rule = trigger.getRule();
		List condList = trigger.getCondition();

		if (condList == null) {
			log.debug("condList is null");
			throw new ServerException();
		}
		// If the UDA set referenced by the first condition is not enabled,
		// the trigger is skipped. The other conditions and the actions are
		// assumed to use the same UDA set, so they are not checked.

		if (condList != null && condList.size() > 0) {
			int udaSet = ((Condition) condList.get(0)).getUdaSet();
			if (!proj.getProjBase().isUdaSetEnabled(udaSet)) {
				log.debug("UdaSet " + udaSet + " is not enabled");
				return;
			}
		}

		// check the service key
		if (rule.isToCallRemoteService()) {
			// Same service gate as the topic overload, split into single checks; the access list
			// is keyed by the task's own project key, not by proj.
			int serviceObjKey = rule.getServiceObjKey();
			int projObjKey = task.getProjObjKey();
			ExternalService s = triggerIF.getExternalService(companyKey, serviceObjKey);
			if (s == null)
				return;
			if (s.isArchived())
				return;
			if (!s.isEnabled())
				return;
			if (!s.inAccessList(projObjKey))
				return;
		}

		boolean result = false;
		boolean matched = false;
		boolean isWsTrigger = rule.isToCallRemoteService();

		for (Object o : condList) {
			Condition cond = (Condition) o;
			matched = CoordinationHelper.matchCondition(companyKey, task, oldTask, cond, proj, null);
			if (isWsTrigger && matched) {
				matched = CoordinationHelper.matchWsConditions(companyKey, task, cond, proj);
			}
			log.debug("match task(" + task.getTaskObjKey()
					+ ") with condition(" + cond.getCondObjKey() + "): "
					+ matched);
			if (!matched && cond.isMust())
				return;

			if (!result && matched)
				result = matched;
		}

		if (result) {
			if (rule.isToEmail() && !task.isArchived() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey())) {
				triggerIF.sendEmailNotification(companyKey, proj, task, oldTask, trigger);
			}
			if (rule.isToAlert()) {
			}
			if (rule.isToArchive()) {
			}
			// The task key, the rule's target key and the company are passed to TriggerIF, with no
			// further checks here.
			if (rule.isToMove())
				triggerIF.moveTask(task.getTaskObjKey(),
						rule.getMovetoObjKey(), companyKey);
			if (rule.isToSetValue()) {

			}
			if (rule.isToCallRemoteService()) {
				// Web-service rules build a WebServiceCall from the task; any other protocol goes
				// through TriggerIF with 0 for the project key and the task key in the second
				// position.
				if ("web service".equals(rule.getRemoteProtocol())) {
					List<Object> values = getWebServiceValues(trigger.getParams(), proj, task, user);
					WebServiceCall wsCall = new WebServiceCall(user.getResourceBundle(), companyKey,
							user.getUserKey(), proj,
							task, rule.getRemoteHost(), rule.getRemoteProtocol(),
							rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
							rule.getOpNamespaceURI(), rule.getOpName(),
							rule.getSoapAction(),
							"", rule.getRemoteClientClass(), trigger.getParams(),
							values, rule.getRuleName(), rule.isLocal());

					if (rule.isAsync()) { // run async thread
						Thread t = new Thread(wsCall);
						t.setDaemon(true);
						t.start();
					} else { // sync
						wsCall.run(); // eventual runner
					}
				} else {
					triggerIF.doRemoteServiceCall(
						0, task.getTaskObjKey(),
						rule.getRemoteHost(), rule.getRemoteProtocol(),
						rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
						rule.getOpNamespaceURI(), rule.getOpName(), "",
						rule.getRemoteClientClass());
				}
			}
		}
	}

	/**
	 * Issue overload. isRelated reaches only the condition matcher. The service gate checks
	 * existence, enabled and archived state but not a project access list. Conditions are read
	 * directly as typed Condition objects.
	 */
	private void doTriggerAction(Issue issue, Issue oldIssue, Trigger trigger,
								 int companyKey, Project proj, User user, boolean isRelated)
			throws ServerException {
		log.debug("doTriggerAction is invoked for Issue");
		Rule rule = trigger.getRule();

		if (trigger.getCondition() == null) {
			log.debug("condList is null");
			throw new ServerException();
		}

		if (rule.isToCallRemoteService()) {
			int serviceObjKey = rule.getServiceObjKey();
			ExternalService s = triggerIF.getExternalService(companyKey, serviceObjKey);
			if (s == null) {
				return;
			}
			if (s.isArchived()) {
				return;
			}
			if (!s.isEnabled()) {
				return;
			}
		}

		boolean result = false;
		for (Condition cond : trigger.getCondition()) {
			boolean matched = CoordinationHelper.matchCondition(issue, oldIssue, cond, isRelated);
			log.debug("match with condition( {} ): {}", cond.getCondObjKey(), matched);
			if (!matched && cond.isMust()) {
				return;
			}
			if (!result && matched) {
				result = true;
			}
		}

		// Actions run only on a match; the remote call also needs a rule that calls a remote
		// service.
		if (result) {
			// Email depends only on the rule flag and the project's email rule list; the issue's
			// archived state is not consulted.
			if (rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey())) {
				triggerIF.sendEmailNotification(companyKey, proj, issue, oldIssue, trigger);
			}

			if (rule.isToAlert()) {
			}

			if (rule.isToArchive()) {
			}

			if (rule.isToSetValue()) {
				// TODO: Support SetValue
			}
			if (rule.isToCallRemoteService()) {
				if ("web service".equals(rule.getRemoteProtocol())) {
					List<Object> values = getWebServiceValues(trigger.getParams(), proj, issue, user);
					WebServiceCall wsCall = new WebServiceCall(user.getResourceBundle(), companyKey,
							user.getUserKey(), proj,
							issue, rule.getRemoteHost(), rule.getRemoteProtocol(),
							rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
							rule.getOpNamespaceURI(), rule.getOpName(),
							rule.getSoapAction(),
							"", rule.getRemoteClientClass(), trigger.getParams(),
							values, rule.getRuleName(), rule.isLocal());

					if (rule.isAsync()) { // run async thread
						Thread t = new Thread(wsCall);
						t.setDaemon(true);
						t.start();
					} else { // sync
						wsCall.run(); // eventual runner
					}
				} else {
					// Non-web-service protocols get 0 for the project key and the issue key in the
					// second position.
					triggerIF.doRemoteServiceCall(
							0,
							issue.getIssueObjKey(),
							rule.getRemoteHost(),
							rule.getRemoteProtocol(),
							rule.getRemoteTCPPort(),
							rule.getRemoteURLPath(),
							rule.getOpNamespaceURI(),
							rule.getOpName(),
							"",
							rule.getRemoteClientClass());
				}
			}
		}
	}

	/**
	 * Batch overload for task or issue lists. Conditions are matched with only the condition and
	 * isCreate, never with object values, so one evaluation decides for the whole batch. The
	 * service gate skips the access list for a WorkSheet and otherwise uses proj's key, so proj
	 * must be non-null there.
	 */
	private void doTriggerAction(List<? extends UdaEnabled> objList, List<? extends UdaEnabled> oldObjList, Trigger trigger,
								 int companyKey, Project proj, User user, boolean isCreate)
			throws ServerException {
		log.debug("doTriggerAction is invoked");
		Rule rule = trigger.getRule();
		List condList = trigger.getCondition();

		if (condList == null) {
			log.debug("condList is null");
			throw new ServerException();
		}

		// check the service key
		if (rule.isToCallRemoteService()) {
			int serviceObjKey = rule.getServiceObjKey();
			ExternalService s = triggerIF.getExternalService(companyKey, serviceObjKey);
			if (s == null)
				return;
			if (s.isArchived())
				return;
			if (!s.isEnabled())
				return;

			if (!(proj instanceof WorkSheet) && !s.inAccessList(proj.getProjObjKey()))
				return;
		}

		boolean result = false;
		boolean matched = false;

		for (Object o : condList) {
			Condition cond = (Condition) o;
			matched = CoordinationHelper.matchCondition(cond, isCreate);
			if (!matched && cond.isMust())
				return;

			if (!result && matched)
				result = matched;
		}

		if (result) {
			if (rule.isToEmail() && CoordinationHelper.isProjEmailNotifcationRule(proj, rule.getRuleObjKey())) {
				// Email goes out for each object; oldObjList is read at the same index, so it must
				// be at least as long as objList and hold each object's prior state in the same
				// order. Objects that are archived, or are neither TaskBase nor Issue, get no
				// mail.
				for (int i = 0; i < objList.size(); i++) {
					UdaEnabled obj = objList.get(i);
					UdaEnabled oldObj = oldObjList.get(i);
					if ((obj instanceof TaskBase && !((TaskBase) obj).isArchived()) ||
							(obj instanceof Issue && !((Issue) obj).isArchived())) {
						triggerIF.sendEmailNotification(companyKey, proj, obj, oldObj, trigger);
					}
				}
			}

			if (rule.isToAlert()) {
			}
			if (rule.isToArchive()) {
			}
			if (rule.isToMove()) {
				// Only TaskBase entries are moved; issues in the list are skipped.
				for (UdaEnabled obj : objList) {
					if (obj instanceof TaskBase) {
						triggerIF.moveTask(((TaskBase) obj).getTaskObjKey(),
								rule.getMovetoObjKey(), companyKey);
					}
				}
			}
			if (rule.isToSetValue()) {
			}
			if (rule.isToCallRemoteService()) {
				if ("web service".equals(rule.getRemoteProtocol())) {
					// The whole list is passed as the object, so getParamValue returns key arrays
					// for columns 1013 and 6029; its other columns expect a single object.
					List<Object> values = getWebServiceValues(trigger.getParams(), proj, objList, user);
					WebServiceCall wsCall = new WebServiceCall(user.getResourceBundle(), companyKey,
							user.getUserKey(), proj,
							objList, rule.getRemoteHost(), rule.getRemoteProtocol(),
							rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
							rule.getOpNamespaceURI(), rule.getOpName(),
							rule.getSoapAction(),
							"", rule.getRemoteClientClass(), trigger.getParams(),
							values, rule.getRuleName(), rule.isLocal());

					if (rule.isAsync()) { // run async thread
						Thread t = new Thread(wsCall);
						t.setDaemon(true);
						t.start();
					} else { // sync
						wsCall.run(); // eventual runner
					}
				} else {
					// A batch has no single object key, so both key positions are 0.
					triggerIF.doRemoteServiceCall(
							0, 0,
							rule.getRemoteHost(), rule.getRemoteProtocol(),
							rule.getRemoteTCPPort(), rule.getRemoteURLPath(),
							rule.getOpNamespaceURI(), rule.getOpName(), "",
							rule.getRemoteClientClass());
				}
			}
		}
	}

	/**
	 * Builds the argument list for a web service call, with one entry for each input parameter in
	 * parameter order. Non-input parameters are skipped, so the list can be shorter than params. A
	 * value column of -1 means the parameter's fixed value is used; any other column is read
	 * through getParamValue.
	 */
	private List<Object> getWebServiceValues(List<RuleParameter> params, Project proj, Object obj, User user) {
		List<Object> result = new ArrayList<>();
		RuleParameter rp;
		String value;
		Object item = null;

		for (Iterator iter = params.iterator(); iter.hasNext(); ) {
			rp = (RuleParameter) iter.next();
			if (rp.isInputType()) {
				int dataType = rp.getDataType();
				if (rp.getValueColumn() == -1)
					item = rp.getValue();
				else
					item = getParamValue(proj, obj, user, rp);

				// Values that are not strings, such as the int arrays returned for list key
				// columns, are added as they are, without conversion.
				if (!(item instanceof String)) {
					result.add(item);
					continue;
				}
				value = (String) item;
				// Strings are converted by data type: 1 Boolean, 2 Byte, 3 Short, 4 Integer, 5
				// Long, 6 Float, 7 Double, and 8 stays a String. A parse failure logs a warning
				// and uses false or zero of that type, so type 4 turns "42" into Integer 42 and
				// "abc" into Integer 0. An unknown type keeps the string and logs a warning.
				if (dataType == 1) {
					try {
						item = Boolean.valueOf(value);
					} catch (Exception e) {
						item = false;
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 2) {
					try {
						item = Byte.valueOf(value);
					} catch (Exception e) {
						item = Byte.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 3) {
					try {
						item = Short.valueOf(value);
					} catch (Exception e) {
						item = Short.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 4) {
					try {
						item = Integer.valueOf(value);
					} catch (Exception e) {
						item = Integer.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 5) {
					try {
						item = Long.valueOf(value);
					} catch (Exception e) {
						item = Long.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 6) {
					try {
						item = Float.valueOf(value);
					} catch (Exception e) {
						item = Float.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 7) {
					try {
						item = Double.valueOf(value);
					} catch (Exception e) {
						item = Double.valueOf("0");
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else if (dataType == 8) {
					try {
						item = value;
					} catch (Exception e) {
						item = "";
						log.warn("Cast param failed! " + rp.getName() + " : " + value);
					}
				} else {
					item = value;
					log.warn("Unsupported param type! " + rp.getName() + " : " + value);
				}
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * Resolves a parameter's value column against the object, project or user. Exact codes are
	 * tested before the two ranges, so 20000, 20001, 20021 and 99999 take priority over the column
	 * >= 10000 branch, and every exact code from 100 up over the UDA branch. Columns below 100
	 * that match no code give "". Most branches return strings, but list input for 1013 or 6029
	 * gives an int array.
	 */
	private Object getParamValue(Project proj, Object obj, User user, RuleParameter param) {
		Object result;
		String value = "";
		String typeConverted;
		int sdaType;

		if (param.getValueColumn() == 1013) {
			// For a list, which must be non-empty because get(0) is read first, the first element
			// decides: TaskBase elements yield all their task keys as an int array, and anything
			// else an empty array. A single TaskBase gives its key as a string, and any other
			// object gives "0".
			if (obj instanceof List) {
				if (((List) obj).get(0) instanceof TaskBase) {
					result = ((List) obj).stream().mapToInt(x -> ((TaskBase) x).getTaskObjKey()).toArray();
				} else {
					result = new int[0];
				}
			} else if (obj instanceof TaskBase) {
				result = "" + ((TaskBase) obj).getTaskObjKey();
			} else {
				result = String.valueOf(0);
			}
		} else if (param.getValueColumn() == 1000) {
			// These task columns cast obj straight to TaskBase, so they need a single task; the
			// date columns call toString on the stored value, so it must be non-null.
			result = ((TaskBase) obj).getTaskId();
		} else if (param.getValueColumn() == 1009) {
			result = ((TaskBase) obj).getTaskDesc();
		} else if (param.getValueColumn() == 1007) {
			result = ((TaskBase) obj).getTaskOwnerName();
		} else if (param.getValueColumn() == 1002) {
			result = ((TaskBase) obj).getCreatedAt().toString();
		} else if (param.getValueColumn() == 1003) {
			result = ((TaskBase) obj).getCreatedByName();
		} else if (param.getValueColumn() == 1004) {
			result = ((TaskBase) obj).getLastModifiedAt().toString();
		} else if (param.getValueColumn() == 20021) {
			result = "" + proj.getProjObjKey();
		} else if (param.getValueColumn() == 20000) {
			result = proj.getProjBase().getProjName();
		} else if (param.getValueColumn() == 20001) {
			result = proj.getProjBase().getProjID();
		} else if (param.getValueColumn() == 6029) {
			if (obj instanceof List) {
				if (((List) obj).get(0) instanceof Issue) {
					result = ((List) obj).stream().mapToInt(x -> ((Issue) x).getIssueObjKey()).toArray();
				} else {
					result = new int[0];
				}
			} else if (obj instanceof Issue) {
				result = "" + ((Issue) obj).getIssueObjKey();
			} else {
				result = String.valueOf(0);
			}
		} else if (param.getValueColumn() == 2037) {
			// Topic columns likewise cast obj to a single TopicBase.
			result = "" + ((TopicBase) obj).getTopicObjKey();
		} else if (param.getValueColumn() == 2000) {
			result = ((TopicBase) obj).getTopicSummary();
		} else if (param.getValueColumn() == 2006) {
			result = ((TopicBase) obj).getTopicDesc();
		} else if (param.getValueColumn() == 2005) {
			result = ((TopicBase) obj).getTopicOwnerName();
		} else if (param.getValueColumn() == 2001) {
			result = ((TopicBase) obj).getCreatedAt().toString();
		} else if (param.getValueColumn() == 2002) {
			result = ((TopicBase) obj).getCreatedByName();
		} else if (param.getValueColumn() == 2003) {
			result = ((TopicBase) obj).getLastModifiedAt().toString();
		} else if (param.getValueColumn() == 99999) {
			result = String.valueOf(user.getUserKey());
		} else if (param.getValueColumn() >= 10000) {
			// Columns from 10000 up address a system-defined attribute by offset, so 10005 reads
			// reference 5. Only references 0 to 19 are read; 20002, for example, gives reference
			// 10002, which yields "" with a warning. obj must be a TaskBase, and the definition is
			// looked up in the task's UDA set before the range check.
			int sdaRefNo = param.getValueColumn() - 10000;
			TaskBase task = (TaskBase) obj;
			int udaSet = task.getUdaSet();
			SdaDef def = proj.getProjSda().getSdaDef(udaSet, sdaRefNo);
			if (sdaRefNo >= 0 && sdaRefNo <= 19) {
				value = task.getSdaValue(sdaRefNo);
				sdaType = def.getSdaType();
				// multi-value types: strip leading and trailing separators
				if (sdaType == 4
						|| sdaType == 5) {
					// At most one leading and one trailing comma are removed: ",a,b," becomes
					// "a,b", while ",,a" becomes ",a".
					typeConverted = value;
					if (typeConverted.startsWith(","))
						typeConverted = typeConverted.substring(1);
					if (typeConverted.endsWith(","))
						typeConverted = typeConverted.substring(0, typeConverted.length() - 1);
				} else {
					typeConverted = value;
				}
			} else {
				typeConverted = "";
				log.warn("get param value have error! sda ref no: " + sdaRefNo);
			}
			result = typeConverted;
		} else if (param.getValueColumn() >= 100) {
			// Columns from 100 to 9999 that match no exact code address a user-defined attribute
			// by offset, so 105 reads reference 5. ProjUda decides whether a reference belongs to
			// tasks or topics. Task attributes use the task's own UDA set and topic attributes
			// always use set 1; a reference that is neither gives "" with a warning. Types 4 and 5
			// get the same comma trimming as above.
			int udaRefNo = param.getValueColumn() - 100;
			if (ProjUda.isTaskUDA(udaRefNo)) {
				TaskBase task = (TaskBase) obj;
				UdaDef def = proj.getProjUda().getUdaDef(task.getUdaSet(), udaRefNo);
				value = task.getUdaValue(udaRefNo);
				sdaType = def.getUdaType();
				if (sdaType == 4
						|| sdaType == 5) {
					typeConverted = value;
					if (typeConverted.startsWith(","))
						typeConverted = typeConverted.substring(1);
					if (typeConverted.endsWith(","))
						typeConverted = typeConverted.substring(0, typeConverted.length() - 1);
				} else {
					typeConverted = value;
				}
			} else if (ProjUda.isTopicUDA(udaRefNo)) {
				UdaDef def = proj.getProjUda().getUdaDef(1, udaRefNo);
				TopicBase topic = (TopicBase) obj;
				value = topic.getUdaValue(udaRefNo);
				sdaType = def.getUdaType();
				if (sdaType == 4
						|| sdaType == 5) {
					typeConverted = value;
					if (typeConverted.startsWith(","))
						typeConverted = typeConverted.substring(1);
					if (typeConverted.endsWith(","))
						typeConverted = typeConverted.substring(0, typeConverted.length() - 1);
				} else {
					typeConverted = value;
				}
			} else {
				typeConverted = "";
				log.warn("get param value have error! uda ref no: " + udaRefNo);
			}
			result = typeConverted;
		} else // default, no replace
			result = "";

		return result;
	}
}
