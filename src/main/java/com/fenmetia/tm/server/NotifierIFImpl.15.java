package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.HashSet;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {

	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	private AppConstants _appConstants = AppConstants.getInstance();

	@Autowired
	private Application _app;

	@Autowired
	private DomainIF domainIF = null;

	private AppUtil _appUtil = AppUtil.getInstance();

	private final WebMacroHelper wmHelper = new WebMacroHelper();

	@Autowired
	private FileUtil fileUtil;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private ResourceReportIF resourceReportIF;

	@Autowired
	private SharedReportIF sharedReportIF;

	private WebMacro _wm;
	{
		_wm = CtuWMUtil.createWm();

	}

	/**
	 * Returns null, after a warning, when no shared report exists for the key. Otherwise it loads
	 * the resource report of the shared report's parent object as its creator.
	 */
	private ResourceReport getResourceReportBySharedReportKey(Company company, int sharedReportKey) throws ServerException {
		SharedReport sharedReport = sharedReportIF.getSharedReportByReportKey(company.getCompanyKey(), sharedReportKey);
		if (sharedReport != null) {
			return resourceReportIF.getResourceReport(company, sharedReport.getParentObjKey(), sharedReport.getCreatedBy(), true);
		} else {
			log.warn("Get Shared Report failed!");
			return null;
		}
	}

	@Override
	public String emailTaskTrigger(Company company, User user, Project proj, TaskBase task, List additionalConditionsList,
			LicenseKey _licenseKey, List stateDefs, String triggerDesc,
			String emailSubject, int sendCondition, int udaSet,
			HttpLanguage language) throws ServerException {
		String message;
		// The project is checked before anything else, because the later steps read its SDA, UDA,
		// BIA and base data. task must be non-null here for the message.
		if (proj == null) {
			log.warn("emailTask: task " + task.getTaskObjKey() + " has no project ");
			throw new ServerException("task " + task.getTaskObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;

		// The receiving user's bundle takes priority, and the company bundle is used when no user
		// is given. The same bundle localizes the labels and the subject.
		if (user != null)
			rb = user.getResourceBundle();
		else
			rb = company.getResourceBundle();

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		// The user is put into the context only when present, while the bundle, company, language
		// and form settings are always set.
		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		((org.webmacro.Context)cont).put("Task", task);
		((org.webmacro.Context)cont).put("Project", proj);
		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		((org.webmacro.Context)cont).put("LicenseKey", _licenseKey);
		((org.webmacro.Context)cont).put("StateDefs", stateDefs);
		((org.webmacro.Context)cont).put("udaset",Integer.valueOf(udaSet));
		((org.webmacro.Context)cont).put("triggerDesc",triggerDesc);

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		// Only the first condition in the list is consulted. The BIA, SDA and UDA blocks run in
		// that order, so if one condition flags more than one kind, the last matching date
		// attribute sets dateAttributeName and dateUdaValue.
		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForBia()){

			BiaDef biaDef = proj.getProjBia().getBiaDef(firstAdditionalCondition.getUdaRefNo());
			if (biaDef != null && biaDef.getBiaType() == 3 /*date*/){
				proj.getProjBia().setResourceBundle(rb);
				dateAttributeName  = proj.getProjBia().getBiaName(biaDef.getBiaRefNo());
				try{
					// Any parse failure is swallowed, which leaves dateUdaValue as a freshly built
					// CtuDate. The doc and topic variants call setToToday on it first, but this
					// one does not.
					dateUdaValue.setDate(Integer.parseInt(task.getBiaValue(biaDef.getBiaRefNo())));
				}catch(Throwable e){
				}
			}
		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			// The SDA and UDA definitions are looked up in the caller's udaSet, while the doc and
			// topic variants use the fixed sets 5 and 1.
			sdaDef= projSda.getSdaDef(udaSet, firstAdditionalCondition.getUdaRefNo());
			if (sdaDef.getSdaType() == 3 /*date*/) {

				dateAttributeName = sdaDef.getSdaName();
				try {
					dateUdaValue.setDate(Integer.parseInt(task.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(udaSet, firstAdditionalCondition.getUdaRefNo());
			if (udaDef.getUdaType() == 3 /*date*/) {
				dateAttributeName = udaDef.getUdaName();
				try {
					dateUdaValue.setDate(Integer.parseInt(task.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);

		// Taiwan and China languages join subject words with no space; all others use one space.
		// For example, "New" + " " + "Task" gives "New Task".
		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";

		Topic topic = null;

		//put topic into context
		int pkey = task.getParentObjKey();
		Object _parent = objIF.getObject(company, pkey);
		// Only a parent of type 2 is treated as a topic. Otherwise Topic and TopicLabel are left
		// out of the context.
		if (ObjIFImpl.getObjType(_parent) == 2)
			topic = (Topic)_parent;

		if (topic != null) {
			((org.webmacro.Context)cont).put("Topic", topic);
			String topicLabel = proj.getProjBase().getTopicLabel();
			if (topicLabel == null || topicLabel.length() ==0)
				topicLabel = rb.getString("wm.label.topic");
			((org.webmacro.Context)cont).put("TopicLabel", topicLabel);

		}

		// Unlike the doc variant, the task label has no fallback to the wm.label.task bundle
		// string.
		String taskLabel = proj.getProjBase().getTaskLabel(udaSet);

		((org.webmacro.Context)cont).put("TaskLabel", taskLabel);

		String subject = "";

		// emailSubject must be non-null. An empty string makes the subject get built from the
		// resource bundle, and any other value is used as it is.
		if (emailSubject.length() == 0) {

			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space + taskLabel;
					break;
				case 1:
					subject = taskLabel + space + rb.getString("msg.notify.update") ;
					break;
				default:
					subject = taskLabel;
					break;

			}

			// For example, sendCondition 1 with the label "Task" and the project "Alpha" gives
			// "Task Updated Notify (Alpha)", assuming those bundle strings.
			subject += space + rb.getString("msg.notify") + " (" +proj.getProjBase().getProjName() + ")";
		} else
			subject = emailSubject;

		// English fallback passed to computeEmailSubject together with the localized subject.
		// sendCondition 0 and 1 pick specific wording; every other value keeps "Task
		// Notification".
		String defaultSubject = "Task Notification";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);

		// The template reads everything put into the context above, so every put has to come
		// before this call.
		message = writeTemplateToString("mail/trigger_task.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailTaskTrigger generate message body " + message);

		return message;

	}


	@Override
	public String emailDocTrigger(Company company, User user, Project proj, Doc doc, List additionalConditionsList,
							String triggerDesc,
							String emailSubject, int sendCondition,
							HttpLanguage language) throws ServerException {
		String message;
		if (proj == null) {

			log.warn(("emailDoc: doc " + doc.getDocObjKey() + " has no project "));
			throw new ServerException("doc " + doc.getDocObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;
		if (user != null)
			rb = user.getResourceBundle();
		else
			rb = company.getResourceBundle();

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		((org.webmacro.Context)cont).put("File", fileUtil);

		((org.webmacro.Context)cont).put("Doc", doc);
		((org.webmacro.Context)cont).put("Project", proj);

		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		dateUdaValue.setToToday();
		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		// Unlike the task variant, the attribute name is set before the type check, so a non-date
		// attribute still fills dateAttributeName while dateUdaValue stays today.
		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			sdaDef = projSda.getSdaDef(5, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = sdaDef.getSdaName();
			if (sdaDef.getSdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(doc.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(5, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = udaDef.getUdaName();
			if (udaDef.getUdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(doc.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);
		((org.webmacro.Context)cont).put("triggerDesc", triggerDesc);

		//put topic | task into context
		int docParentKey = doc.getParentObjKey();

		Topic topic = null;
		Task task = null;

		Object _parent = objIF.getObject(company, docParentKey);
		int parentType = ObjIFImpl.getObjType(_parent);

		// A parent of type 2 fills Topic and type 3 fills Task. Any other type leaves both null,
		// and Task is then put into the context as null.
		switch(parentType){
			case 2:
				topic = (Topic)_parent;
				break;
			case 3:
				task = (Task) _parent;
				break;
			default:
				break;
		}

		// The topic label falls back to the bundle only when a topic parent exists. Otherwise
		// TopicCaption may carry the raw, possibly null, label.
		String topicLabel = proj.getProjBase().getTopicLabel();

		if (topic != null) {
			if (topicLabel == null || topicLabel.length() ==0)
				topicLabel = rb.getString("wm.label.topic");
			((org.webmacro.Context)cont).put("Topic", topic);
		}


		String strTopicLabel = topicLabel;
		String strTopicSummary = "";

		if (topic != null)
			strTopicSummary = topic.getTopicBase().getTopicSummary();

		// Doc holder topics show the project directory label instead of the topic label. The root
		// holder, found by seqNo 999 or the summary "DOC_HOLDER_ROOT", also shows the localized
		// holder name in place of its raw summary.
		if (topic != null && topic.getTopicBase().isDocHolder()) //node_holder
		{
			strTopicLabel = rb.getString("wm.label.project_directory");

			if ((topic.getTopicBase().getSeqNo() == 999)	||	(topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")))
				strTopicSummary = rb.getString("wm.label.project_doc_holder");
			else
				strTopicSummary = topic.getTopicBase().getTopicSummary();
		}

		((org.webmacro.Context)cont).put("TopicCaption", strTopicLabel);
		((org.webmacro.Context)cont).put("TopicSummary", strTopicSummary);


		// An empty or missing label falls back to the localized "wm.label.task".
		String taskLabel = proj.getProjBase().getTaskLabel();
		if (taskLabel == null || taskLabel.length() ==0) taskLabel = rb.getString("wm.label.task");
		((org.webmacro.Context)cont).put("Task", task);
		((org.webmacro.Context)cont).put("TaskLabel", taskLabel);


		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";
		String rawProjName = proj.getProjBase().getProjName();
		// Both a doc holder project and the project named "cross_proj_doc_holder" (compared
		// ignoring case) show the localized doc base label instead of their raw name.
		boolean isDocCenter = proj.getProjBase().isDocHolder() || "cross_proj_doc_holder".equalsIgnoreCase(rawProjName);
		String projName = isDocCenter?rb.getString("wm.label.doc_base"):rawProjName;

		String subject  = "";
		if (emailSubject.length() == 0) {



			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space +  rb.getString("msg.doc");
					break;
				case 1:
					subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update") ;
					break;
				case 2:
					subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload") ;
					break;
				case 3:
					subject = rb.getString("msg.doc");
					break;
				// Any other sendCondition leaves subject empty, so the result starts with the
				// separator, e.g. " Notify (Proj)".
				default:
					break;
			}

			subject += space + rb.getString("msg.notify") + " (" + projName + ")";
		} else {//subject has value
			subject = emailSubject;
		}

		// sendCondition 1 and 2 share "Documentation Updated". Any value outside 0 to 3 leaves the
		// fallback empty.
		String defaultSubject = "";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Documentation";
				break;
			case 1:
				defaultSubject = "Documentation Updated";
				break;
			case 2:
				defaultSubject = "Documentation Updated";
				break;
			case 3:
				defaultSubject = "Documentation Notification";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);

		message = writeTemplateToString("mail/trigger_doc.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailDocTrigger generate message body " + message );

		return message;
	}

	@Override
	public String emailTopicTrigger(Company company, User user, Project proj, TopicBase topic,
									List	additionalConditionsList,
									String triggerDesc,
									String emailSubject,
									int sendCondition,
									HttpLanguage language) throws ServerException {
		String message;
		if (proj == null) {
			log.warn("emailTopic: topic " + topic.getTopicObjKey() + " has no project ");
			throw new ServerException("topic " + topic.getTopicObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;
		if (user != null) {
			rb = user.getResourceBundle();
		} else {
			rb = company.getResourceBundle();

		}

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		//put topic into context
		((org.webmacro.Context)cont).put("Topic", topic);

		((org.webmacro.Context)cont).put("Project", proj);

		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";

		((org.webmacro.Context)cont).put("triggerDesc",triggerDesc);

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		dateUdaValue.setToToday();
		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			sdaDef = projSda.getSdaDef(1, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = sdaDef.getSdaName();
			if (sdaDef.getSdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(topic.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(1, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = udaDef.getUdaName();
			if (udaDef.getUdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(topic.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
					// The flag is put into the context only after the value parses, so a template
					// sees it only for a UDA date that parsed.
					boolean projUdaDateAttributeFlag = true;
					((org.webmacro.Context)cont).put("projUdaDateAttributeFlag",projUdaDateAttributeFlag);
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);


		String topicLabel = proj.getProjBase().getTopicLabel();
		if (topicLabel == null || topicLabel.length() ==0) topicLabel = rb.getString("wm.label.topic");
		((org.webmacro.Context)cont).put("TopicLabel", topicLabel);

		String subject = "";
		if (emailSubject.length() == 0) {


			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space + topicLabel;
					break;
				case 1:
					subject = topicLabel + space+ rb.getString("msg.notify.update") ;
					break;
				default:
					subject = topicLabel;
					break;
			}

			subject += space + rb.getString("msg.notify") + " (" +proj.getProjBase().getProjName() + ")";
		} else
			subject = emailSubject;

		// English fallback subject. Only 0 and 1 pick specific wording.
		String defaultSubject = "Topic Notification";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Topic";
				break;
			case 1:
				defaultSubject = "Topic Updated";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);
		message = writeTemplateToString("mail/trigger_topic.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailTopicTrigger generated message body " + message);

		return message;
	}



	/**
	 * Returns true for any refNo other than 1007, 1010 and 2005. 1007 needs both project and task
	 * workflow, or Gantt. 1010 needs both workflows. 2005 needs only project workflow. For
	 * example, 1007 with workflow off and Gantt on returns true, and 1010 in the same state
	 * returns false.
	 */
	@Override
	public boolean isEnabledReceiverWithWorkflow(ProjectBase pb, int udaSet, int refNo) {
		boolean enable = true;
		boolean isProjectWorkflowEnabled = pb.isTaskFlowEnabled();
		boolean isTaskWorkflowEnabled = pb.isTaskFlowEnabled(udaSet);
		boolean isGanttEnabled = pb.isGanttEnabled();
		switch (refNo) {
			case 1007:
				if (!(isProjectWorkflowEnabled && isTaskWorkflowEnabled) && !isGanttEnabled) {
					enable = false;
				}
				break;
			case 1010:
				if (!(isProjectWorkflowEnabled && isTaskWorkflowEnabled)) {
					enable = false;
				}
				break;
			case 2005:
				if (!isProjectWorkflowEnabled) {
					enable = false;
				}
				break;
			default:
				break;
		}
		return enable;
	}

	@Override
	public void emailToDo(Company company, @Nullable ProjectBase proj, int objKey, ToDo toDo, boolean needToSendToDo)
			throws ServerException {
		// Each top-level call starts with a new, empty HashSet, so no state from an earlier call
		// carries over.
		emailToDo(company, proj, objKey, toDo, needToSendToDo, new HashSet<>());
	}
}
