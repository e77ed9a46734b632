package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Builds and sends the HTML notification mails for bulletin posts and tasks. Each send fills a
 * fresh WebMacro context from _wm, renders a mail template, and sends from the acting user. An
 * empty recipient list ends the call quietly, with no exception.
 */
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
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    private WebMacro _wm = CtuWMUtil.createWm();

    @Override
    public void emailBulletin(Company company, User user, int sendCondition, BulletinBoard bulletinBoard, BulletinPost bulletinPost, String emailTo, String extraEmailTo,
            String hiddenExtraEmailTo) throws ServerException {
        HttpLanguage language = company.getHttpLanguage();

        Project proj = projectIF.getProject(company, bulletinBoard.getProjObjKey());
        // Hidden extra addresses are merged into extraEmailTo before the recipient list is built,
        // so both reach computeEmailToList.
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new LinkedList();
        boolean isWorkerToSelfOnly = false;
        List emailToList = new ArrayList();
        // The ",4" appended to emailTo makes recipient code 4 apply on every bulletin mail,
        // whatever the caller selected. ownerEmailsList stays empty here because a bulletin has no
        // task owners.
        String tempEmailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, isWorkerToSelfOnly, ownerEmailsList);
        if (tempEmailToList.length() > 0) {
            emailToList.add(tempEmailToList);
        }
        Set extraEmailSet = new HashSet();
        // matches "(userID)" entries, optionally followed by '*', in the owner/member strings
        Pattern pattern = Pattern.compile("\\(([\\S&&[^\\(\\)]]+)\\)\\*?(\\s|,|$)");
        // Recipient codes 9 and 10 add the board's owners and members. Both go into one set, so a
        // user who is both owner and member is listed once.
        if (emailToContains(emailTo, String.valueOf(9))) {
            // For an owner string such as "Ann (ann01)*, Bob (bob2)", the pattern yields ann01 and
            // bob2. An ID must be followed by whitespace, a comma or the end of the string.
            Matcher ownerMatcher = pattern.matcher(bulletinBoard.getOwners());
            while (ownerMatcher.find()) {
                String userID = ownerMatcher.group(1);
                User u = null;

                if (userID != null) {
                    if ((u = userIF.getUserByUserID(company, userID)) != null) {
                        String email = u.getEmail();
                        if (email != null) {
                            // Users with a null or blank address are skipped, and the stored
                            // address is trimmed.
                            if (!(email = email.trim()).isEmpty()) {
                                extraEmailSet.add(email);
                            }
                        }
                    }
                }
            }
        }
        if (emailToContains(emailTo, String.valueOf(10))) {
            Matcher memberMatcher = pattern.matcher(bulletinBoard.getMembers());
            while (memberMatcher.find()) {
                String userID = memberMatcher.group(1);
                User u = null;
                if (userID != null) {
                    if ((u = userIF.getUserByUserID(company, userID)) != null) {
                        String email = u.getEmail();
                        if (email != null) {
                            if (!(email = email.trim()).isEmpty()) {
                                extraEmailSet.add(email);
                            }
                        }
                    }
                }
            }
        }
        // The owner/member addresses are only joined in when present, so no empty token enters the
        // comma-separated list.
        if (extraEmailSet.size() > 0) {
            emailToList.add(CtuUtil.joinTokens(extraEmailSet, ","));
        }
        String resultEmailToList = CtuUtil.joinTokens(emailToList, ",");
        if (resultEmailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailBullein in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        StringBuilder subjectBuffer = new StringBuilder();
        subjectBuffer.append("[");
        // Condition 1 uses the create label and 2 the reply label. Any other value leaves "[]" in
        // front of the post summary, for example "[]Weekly plan".
        switch (sendCondition) {
            case 1:
                subjectBuffer.append(rb.getString("wm.label.email_create_forum_info"));
                break;
            case 2:
                subjectBuffer.append(rb.getString("wm.label.email_reply_forum_info"));
                break;
        }
        subjectBuffer.append("]");
        subjectBuffer.append(bulletinPost.getBulletinPostBase().getSummary());

        // This fallback follows its own mapping: 0 and 1 pick "New Post" and "Post Updated", and
        // any other value keeps "Post Notification".
        String defaultSubject = "Post Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Post";
                break;
            case 1:
                defaultSubject = "Post Updated";
                break;
        }
        String subject = computeEmailSubject(subjectBuffer.toString(), defaultSubject);

        cont.put("bulletinBoard", bulletinBoard);
        cont.put("bulletinPostBase", bulletinPost.getBulletinPostBase());
        cont.put("project", proj);

        String message = writeTemplateToString("mail/bulletin.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, resultEmailToList);
        mailDebugLog(receiverInfo, "sending bulletin notification mail", from, subject, message);

        try {
            // Subject and body are converted with toHTMLAscii only after the message has been
            // prepared. Any send failure is logged with its cause and rethrown as a
            // ServerException without it.
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email bulletin due to ", e);
            throw new ServerException("Notifier failed to email post");
        }
    }

    @Override
    public void emailTaskNotification(Company company, User user, ProjectPath pp, Task task, LicenseKey _licenseKey, List<StateDef> stateDefs, String emailTo, String emailSubject,
            String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        // A null path or a path without a project is an error, checked before the user. A call
        // with both missing therefore reports the project, and task must be non-null for the
        // message.
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        if (proj == null) {
            NotifierIFImpl.log.warn("emailTask: task " + task.getTaskObjKey() + " has no project ");
            throw new ServerException("task " + task.getTaskObjKey() + " has no project ");
        }

        if (user == null) {
            throw new ServerException("emailTask: invalid user ");
        }

        // Losing browse rights on the project is not an error. The mail is skipped and only
        // logged.
        if (!pp.canBrowse()) {
            NotifierIFImpl.log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        // The task key, the uda set and the process instance key are passed so that task-specific
        // recipients can be resolved.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, task.getTaskBase().getTaskObjKey(), task.getTaskBase().getUdaSet(), task.getTaskBase()
                .getProcessInstanceKey(), null);
        if (emailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailTask in email notification: no mail sent! email List is empty.");
            return;
        }

        int stateInstanceKey = task.getTaskBase().getStateInstanceKey();
        // Task-flow changes use a separate path. With sendCondition 4, a positive state instance
        // key and task flow enabled for the task's own uda set, the mail goes out through
        // emailToTaskflowChange and the task template below is never rendered. The check uses the
        // task's uda set, not the udaSet argument.
        if (sendCondition == 4 && stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(task.getTaskBase().getUdaSet())) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), task.getTaskBase().getTaskObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("Task", task);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", udaSet);
        // Chinese and Taiwanese labels are joined without a space. In English the words are joined
        // as "<new> <label>".
        String space = language.isTaiwan() || language.isChina() ? "" : " ";

        Topic topic = null;
        int pkey = task.getTaskBase().getParentObjKey();
        // In a three-tier project, a task whose parent is not the project itself must sit under
        // the path's topic when udaSet is 0. Otherwise the mail is dropped with a warning. For
        // other uda sets, a mismatched topic is still passed to the template.
        if ((pkey != proj.getProjObjKey()) && (proj.getProjBase().isThreeTier())) {
            topic = pp.getTopic();
            if ((udaSet == 0) && ((topic == null) || (topic.getTopicObjKey() != pkey))) {
                NotifierIFImpl.log.warn("task " + task.getTaskObjKey() + " has an inconsistent parent key" + pkey);
                return;
            }
        }
        cont.put("Topic", topic);

        String topicLabel = proj.getProjBase().getTopicLabel();
        // An unset or empty project topic label falls back to the resource bundle's generic label.
        if ((topicLabel == null) || (topicLabel.length() == 0)) {
            topicLabel = rb.getString("wm.label.topic");
        }
        cont.put("TopicLabel", topicLabel);
        String taskLabel = proj.getProjBase().getTaskLabel(udaSet);
        cont.put("TaskLabel", taskLabel);
        String subject = "";

        // emailSubject must not be null, because only its length is tested. With an empty subject
        // and condition 0, the result reads "<new> <label> <notify> (<project name>)".
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + taskLabel;
                    break;
                case 1:
                    subject = taskLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = taskLabel;
            }
            subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }

        // This fallback is passed to computeEmailSubject together with the built subject and
        // depends only on sendCondition.
        String defaultSubject = "Task Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Task";
                break;
            case 1:
                defaultSubject = "Task Updated";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // Rendering must come after every context put above, since the template reads those names
        // from the context.
        String message = writeTemplateToString("mail/task.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending task notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email task due to ", e);
            throw new ServerException("Notifier failed to email task");
        }

    }

    @Override
    public void emailMultiTasks(Company company, User user, ProjectPath pp, List<TaskBase> taskList, int parentKey, LicenseKey _licenseKey, List stateDefs, String emailTo, String emailSubject,
            String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        if (proj == null) {
            NotifierIFImpl.log.warn("emailMultiTasks: has no project ");
            throw new ServerException("tasks has no project ");
        }

        if (user == null) {
            throw new ServerException("emailMultiTasks: invalid user ");
        }

        if (!pp.canBrowse()) {
            NotifierIFImpl.log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        // Owner addresses are gathered across every task. The shared userKeys set lets
        // computeOwnerEmailList see users already collected from earlier tasks.
        Iterator it = taskList.iterator();
        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        while (it.hasNext()) {
            TaskBase task = (TaskBase) it.next();
            computeOwnerEmailList(proj.getProjBase(), company, task.getUdaSet(), proj.getProjObjKey(), task.getTaskObjKey(), ownerEmailsList, userKeys);
        }
        // Code 4 is forced on here as well, and the worker-to-self-only flag is always false.
        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, ownerEmailsList);
        if (emailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailMultiTasks in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("taskList", taskList);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", udaSet);
        String space = language.isTaiwan() || language.isChina() ? "" : " ";

        // Unlike the single-task mail, Topic and TopicLabel are only put into the context for
        // three-tier projects. The parent is the caller's parentKey, not one read from the tasks.
        if (proj.getProjBase().isThreeTier()) {
            Topic topic = null;
            int pkey = parentKey;
            if (pkey != proj.getProjObjKey()) {
                topic = pp.getTopic();
                if ((udaSet == 0) && ((topic == null) || (topic.getTopicObjKey() != pkey))) {
                    NotifierIFImpl.log.warn("tasks has an inconsistent parent key" + pkey);
                    return;
                }
            }
            cont.put("Topic", topic);
            String topicLabel = proj.getProjBase().getTopicLabel();
            if ((topicLabel == null) || (topicLabel.length() == 0)) {
                topicLabel = rb.getString("wm.label.topic");
            }
            cont.put("TopicLabel", topicLabel);
        }
        String taskLabel = proj.getProjBase().getTaskLabel(udaSet);
        cont.put("TaskLabel", taskLabel);
        String subject = "";

        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + taskLabel;
                    break;
                case 1:
                    subject = taskLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = taskLabel;
            }
            subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }

        String defaultSubject = "Task Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Task";
                break;
            case 1:
                defaultSubject = "Task Updated";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // The same template as the single-task mail is used, but it receives taskList instead of
        // Task.
        String message = writeTemplateToString("mail/task.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending multi tasks notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email multi task due to ", e);
            throw new ServerException("Notifier failed to email task");
        }
    }
}
