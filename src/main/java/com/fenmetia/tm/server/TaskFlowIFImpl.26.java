package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private MarsDaoIF MarsDao;

    /**
     * Used when the caller has no control data or signature: it passes a fresh empty map and a
     * null signature.
     */
    @Transactional
    public int executeProcessAction(FormSetting form_setting, Company company,
                                    User exec_user, Project proj,
                                    Object obj, Integer old_state_ins_key, int new_process_ins_key, int new_state_ins_key) {

        // exec_user must not be null, because the bundle is fetched even when no reply is given.
        CtuResourceBundle rb = exec_user.getResourceBundle();

        // the reply typed in the form is logged together with the action
        String reply = null;
        if (form_setting != null) {
            String replyFieldValue = form_setting.getValue("process_reply");
            // A missing or empty reply field leaves reply null rather than producing a label with
            // no text. For example, "ok" becomes the localized label, then ": ", then "ok".
            if (replyFieldValue != null && replyFieldValue.length() > 0) {
                reply = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
            }
        }
        UploadedFile file = null;
        // A new map per call, so entries added for one action never reach another.
        Map proc_ctrl_data_map = new HashMap<>();

        return executeProcessAction(form_setting, company, exec_user, proj, obj, old_state_ins_key, new_process_ins_key, new_state_ins_key,
                false, reply, file, proc_ctrl_data_map, null);
    }

    /**
     * Same reply handling as the shorter overload, but it forwards the caller's control data map
     * and signature unchanged.
     */
    @Transactional
    public int executeProcessAction(FormSetting form_setting, Company company,
                                    User exec_user, Project proj,
                                    Object obj, Integer old_state_ins_key, int new_process_ins_key, int new_state_ins_key,
                                    Map proc_ctrl_data_map,
                                    JSONObject signatureJSONObject) {

        CtuResourceBundle rb = exec_user.getResourceBundle();

        // the reply typed in the form is logged together with the action
        String reply = null;
        if (form_setting != null) {
            String replyFieldValue = form_setting.getValue("process_reply");
            if (replyFieldValue != null && replyFieldValue.length() > 0) {
                reply = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
            }
        }
        UploadedFile file = null;

        return executeProcessAction(form_setting, company, exec_user, proj, obj, old_state_ins_key, new_process_ins_key, new_state_ins_key,
                false, reply, file, proc_ctrl_data_map, signatureJSONObject);
    }

    @Transactional
    public void resetTaskFlow(Company company, int userKey, Project proj, Object obj, StateInstance st) {
        // A null object or state makes the reset a no-op, so callers may pass whatever the lookup
        // returned.
        if (obj == null || st == null) {
            return;
        }

        // Only a rejected or finished state resets the object's process; any other state leaves it
        // as it is.
        if (st.isRejectedState() || st.isFinishedState()) {
            // The first matching type wins, so an object matching several of these types gets only
            // one reset, and ProjectBase is tested last. An object of none of these types is left
            // untouched.
            if (obj instanceof TopicBase) {
                TopicBase topic = (TopicBase) obj;
                logger.info("reset topic process: {}", topic.getTopicObjKey());
                TopicDao.adoptProcess(topic.getProjObjKey(), topic.getTopicObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof TaskBase) {
                TaskBase task = (TaskBase) obj;
                logger.info("reset task process: {}", task.getTaskObjKey());
                TaskDao.adoptProcess(task.getProjObjKey(), task.getTaskObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof ScheduleDraft) {
                ScheduleDraft draft = (ScheduleDraft) obj;
                logger.info("reset scheduleDraft process: {}", draft.getDraftKey());
            } else if (obj instanceof Issue) {
                Issue issue = (Issue) obj;
                logger.info("reset issue process: {}", issue.getIssueObjKey());
                MarsDao.adoptIssueProcess(issue.getIssueObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                logger.info("reset action process: {}", action.getActionObjKey());
                MarsDao.adoptActionProcess(action.getActionObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof Doc) {
                // a document keeps its process
            } else if (obj instanceof ProjectBase) {
                ProjectBase projectBase = (ProjectBase) obj;
                logger.info("reset project process: {}", projectBase.getProjObjKey());
                ProjectDao.adoptProcess(projectBase.getProjObjKey(), 0, 0, 0, 0, 0);
            }
        }
    }
}
