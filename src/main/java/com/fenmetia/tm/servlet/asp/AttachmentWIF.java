/*
 * Serves attachment commands on the ASP request dispatcher: listing and viewing attachments as
 * JSON, creating and deleting them, and streaming their files for download or preview, with
 * matching download and preview for meeting attachments. The listing merges attachments from
 * linked meeting records into the parent's own list and sorts them by creation time before turning
 * them into JSON through AttachmentIF. Create and delete pass most of the work to AttachmentIF.
 * Around that call they may add a modification-log entry and may reset the workflow of the parent
 * task or issue when the form asks for it. Download and preview share one method whose flag
 * selects forced download. For 3D file types, preview instead renders a viewer page that points
 * back at the download command.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MeetingIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class AttachmentWIF
{

    private static final Logger LOG = LoggerFactory.getLogger(AttachmentWIF.class);
    /**
     * Both names refer to the same logger.
     */
    private static final Logger _cat = LOG;

    private static final String LOG_CREATE = "log.create";//common log
    private static final String LOG_CHANGED = "log.changed";
    private static final String LOG_DELETE = "log.delete";
    /**
     * Message keys written to the modification log for work-order parents when an attachment is
     * added or deleted.
     */
    private static final String LOG_ADD_ATTACHMENT = "log.add_attachment";
    private static final String LOG_DELETE_ATTACHMENT = "log.delete_attachment";

    @Autowired
    private Application app;
    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private GenKey genKey;
    @Autowired
    private AttachmentIF attachmentIF;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private DocIF docIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private ModLogDaoIF modLogDao;
    @Autowired
    private WorkItemDaoIF workItemDao;

    @Autowired
    private AttachmentDaoIF attachmentDao;

    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private MeetingIF meetingIF;

    @Autowired
    private MeetingDaoIF meetingDao;
    /**
     * The last two commands use method references; this compiles because each method has the same
     * WebContext signature as ProcessRequest.toProcess.
     */
    @PostConstruct
    private void registerRequests()
    {
        rm.registerProcessRequest("attachment_view_attachments", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                viewAttachments(cont);
            }
        });
        rm.registerProcessRequest("attachment_view_attachment", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                viewAttachment(cont);
            }
        });
        rm.registerProcessRequest("attachment_create_attachment", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                createAttachment(cont);
            }
        });
        rm.registerProcessRequest("attachment_delete_attachment", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                deleteAttachment(cont);
            }
        });
        rm.registerProcessRequest("attachment_download_attachment", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                downloadAttachment(cont);
            }
        });
        rm.registerProcessRequest("attachment_preview_attachment", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                previewAttachment(cont);
            }
        });

        rm.registerProcessRequest("meeting_attachment_download_attachment", this::downloadMeetingAttachment);
        rm.registerProcessRequest("meeting_attachment_preview_attachment", this::previewMeetingAttachment);

    }

    private void viewAttachments(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();
        // Missing parameters default to -1, which the check below rejects.
        int parentObjKey = fs.getInt("parentObjKey", -1);
        int parentType = fs.getInt("parentType", -1);
        try
        {
            if (parentObjKey < 0 || parentType < 0)
            {
                // Thrown inside the try, so the caller gets a validation message, not an
                // exception. For example, with parentType absent, parentType is -1, this throws,
                // and the catch adds msg.attachment.parent_obj_is_illegal while the JSON stays
                // empty.
                throw new ServerException(MessageFormat.format("Attachment parent object {0} does not exist.", parentObjKey));
            }
            List<Attachment> attachments = attachmentIF.getAttachments(parentObjKey, parentType);

            //In order to compatible with current state, attachments which belong to a meeting should be displayed
            //in its meeting minutes/meeting instance.
            //move this logic to service layer later
            computeMarsMeetingAttachments(parentObjKey, parentType, attachments);
            // Sorting runs after the meeting attachments have been merged in, so the whole
            // combined list is ordered.
            sort(attachments);

            jsonObject.put("attachments", attachmentIF.parseToJSON(TMWMUtil.getCompany(cont),
                    attachments, parentObjKey, parentType));
        }
        catch (Exception e)
        {
            ve.addMessage("msg.attachment.parent_obj_is_illegal");
            LOG.error("Fail to get attachments to view.", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, jsonObject);
    }

    private void viewAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int attachmentObjKey = fs.getInt("attachmentObjKey", -1);
        Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);
        // An attachment that belongs to another company is reported the same way as one that does
        // not exist.
        if (attachment == null || attachment.getCompanyKey() != TMWMUtil.getCompany(cont).getCompanyKey())
        {
            throw new ServerException(MessageFormat.format("Attachment {0} does not exist.", attachmentObjKey));
        }
        JSONObject jsonObject = new JSONObject();
        // The single attachment is wrapped in a one-element list so the list converter can be
        // reused, and its only element is taken back out.
        jsonObject.put("attachment", attachmentIF.parseToJSON(TMWMUtil.getCompany(cont), Collections.singletonList(attachment),
                attachment.getParentObjKey(), attachment.getParentType()).get(0));
        TMWMUtil.setResponseDataToJSONType(cont, null, false, jsonObject);
    }

    private void sort(List<Attachment> attachments)
    {
        // Sorts in ascending createdAt order, earliest first. Collections.sort is stable, so equal
        // timestamps keep the order they came in.
        Collections.sort(attachments, new Comparator<Attachment>()
        {
            @Override
            public int compare(Attachment a1, Attachment a2)
            {
                return a1.getCreatedAt().compareTo(a2.getCreatedAt());
            }
        });
    }

    private void computeMarsMeetingAttachments(int parentObjKey, int parentType, List<Attachment> attachments) throws
            ServerException
    {
        // Parent type 18 is loaded as meeting minutes. The attachments of its instance, fetched
        // with type 17, and of its meeting, fetched with type 16, are appended. Parent type 17 is
        // loaded as a meeting instance and only its meeting's type-16 attachments are appended.
        // Any other type leaves the list unchanged. The list passed in must accept addAll.
        if (parentType == 18)
        {
            MeetingMinutes mm = marsIF.getMeetingMinutes(parentObjKey);
            //attachments belong to meeting instances.
            attachments.addAll(attachmentIF.getAttachments(mm.getInstanceID(),
                    17));
            //attachments belong to meeting template
            attachments.addAll(attachmentIF.getAttachments(mm.getMeetingObjKey(),
                    16));
        }
        else if (parentType == 17)
        {
            MeetingInstanceBase mi = marsIF.getMeetingInstanceBase(parentObjKey);
            //attachments belong to meeting template
            attachments.addAll(attachmentIF.getAttachments(mi.getMeetingObjKey(),
                    16));

        }
    }

    //resets the workflow state of the task or issue owning the attachment
    public void resetTaskflowWhenAttachmentChanged(Company company, User user, int parentType, int parentObjKey)
    {
        // Parent types other than 3 and 10 do nothing. Any failure is logged and swallowed, so a
        // failed reset never fails the attachment request that called it.
        try
        {
            if (parentType == 3)
            {// for attachment added in task detail page
                // The task's state instance is loaded with the task's own company key, then the
                // flow is reset on behalf of the current user.
                TaskBase dataItem = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                StateInstance stateInstance = taskFlowIF.loadStateInstance(dataItem.getCompanyKey(),
                        dataItem.getStateInstanceKey());

                taskFlowIF.resetTaskFlow(company, user.getUserKey(), null, dataItem, stateInstance);
            }
            else if (parentType == 10)
            {// for attachment added in issue detail page
                // The issue is found by its key alone, and its workflow state instance is loaded
                // with the issue's company key.
                Issue issue = marsIF.getIssue(parentObjKey);
                StateInstance stateInstance = taskFlowIF.loadStateInstance(issue.getCompanyKey(),
                        issue.getWorkflowStateInstanceKey());
                taskFlowIF.resetTaskFlow(company, user.getUserKey(), null, issue, stateInstance);
            }
        }
        catch (Exception e)
        {
            _cat.error("fail to reset taskflow when attachment changes", e);
        }

    }

    private void createAttachment(WebContext cont)
            throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> formSetting = TMWMUtil.newFormSetting(cont);
        // Stays null for URL attachments, because no file is uploaded for them.
        UploadedFile file = null;
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();
        try
        {
            // url attachment does not need to upload file
            if (!formSetting.containsKey("url"))
            {
                try
                {
                    // The upload is placed in the company's attachment directory, named after a
                    // newly generated attachment_obj_key value.
                    file = formSetting.getUploadedFile(companyIF.getCompanyAttachmentDir(company),
                            String.valueOf(genKey.genKey("attachment_obj_key")));
                }
                catch (FileSizeLimitException e)
                {
                    // This ValidationException is thrown into the outer try, so the catch at the
                    // end handles it by adding msg.attachment.create_attachment_fail to ve.
                    throw e.toValidationException();
                }
            }
            
            //for work order
            if(formSetting.getInt("parentType", -1) == 20) {
            	int companyKey = company.getCompanyKey();
            	formSetting.getInt("projObjKey", -1);
            	int workItemKey = formSetting.getInt("workItemObjKey", -1);
            	int userKey = user.getUserKey();
            	// The log entry is written only when the work item loads; an unknown key writes
            	// nothing.
            	workItemDao.loadWorkItem(companyKey, workItemKey).ifPresent((workItem) -> {
            		modLogDao.createModLog(companyKey, workItem.getWorkItemObjKey(), userKey, LOG_ADD_ATTACHMENT);
            	});
            }
            
            // AttachmentIF returns both the response JSON and any validation messages; both
            // replace the local defaults below.
            Map.Entry<JSONObject, ValidationException> entry = attachmentIF.createAttachmentCommon(company, user, formSetting, file);

            // The workflow reset runs only after the attachment has been created, using the parent
            // type and key from the form.
            if (formSetting.getValue("resetTaskFlow").equals("Y"))
            {
                int parentType = formSetting.getInt("parentType", -1);
                int parentObjKey = formSetting.getInt("parentObjKey", -1);
                resetTaskflowWhenAttachmentChanged(company, user, parentType, parentObjKey);
            }
            jsonObject = entry.getKey();
            ve = entry.getValue();
        }
        catch (Exception e)
        {
            // Any failure, including one from creation or the reset, ends up as a single generic
            // create failure in the response.
            e.printStackTrace();
            ve.addMessage("msg.attachment.create_attachment_fail");
            LOG.error("Fail to create attachment.", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, true, jsonObject);
    }

    private void deleteAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        int attachmentObjKey = fs.getInt("attachmentObjKey", -1);
        int userKey = user.getUserKey();
        // The attachment is loaded before deletion so its parent type and key can still be read
        // for the log entry and the workflow reset.
        Attachment attachment = attachmentDao.loadAttachment(attachmentObjKey);
        
        //for work order
        if(fs.getInt("parentType", -1) == 20) {
        	// The log is written against the stored parent key of the attachment, not one taken
        	// from the form.
        	modLogDao.createModLog(company.getCompanyKey(), attachment.getParentObjKey(), userKey, LOG_DELETE_ATTACHMENT);
        }

        // The reset happens before deleteAttachmentCommon runs, and it uses the attachment's
        // stored parent, not form values.
        if (fs.getValue("resetTaskFlow").equals("Y"))
        {
            int parentType = attachment.getParentType();
            int parentObjKey = attachment.getParentObjKey();
            resetTaskflowWhenAttachmentChanged(company, user, parentType, parentObjKey);
        }

        Map.Entry<JSONObject, ValidationException> entry = attachmentIF.deleteAttachmentCommon(company, user.getUserKey(), fs);
        ValidationException ve = entry.getValue();
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void downloadAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        getAttachment(cont, true);
    }

    private void previewAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        getAttachment(cont, false);
    }

    private void getAttachment(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
    {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        // A command path argument takes priority over the form field, and the key is the text
        // before its first slash; for example, 42/report.pdf gives 42.
        String pathArg = TMWMUtil.getCommandArg(cont);
        int attachmentObjKey;
        if (StringUtil.isBlank(pathArg))
        {
            attachmentObjKey = fs.getInt("attachmentObjKey", -1);
        }
        else
        {
            attachmentObjKey = Integer.valueOf(pathArg.substring(0, pathArg.indexOf('/')));
        }
        if (attachmentIF.getAttachment(attachmentObjKey) == null)
        {
            throw new ServerException(MessageFormat.format("Attachment {0} does not exist.", attachmentObjKey));
        }

        // Preview of a 3D file type sends no file. It sets the command, key and file name for the
        // preview_3d_file template, which loads the file through the download command.
        if (!forceDownload)
        {
            //if type is 3d model, direct to a 3D preview(in download command)
            Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);
            if (AppConstants.FILE_TYPE_3D.contains(attachment.getFileType()))
            {
                //download command does the real preview
                cont.put("command", "attachment_download_attachment");
                cont.put("objKey", attachment.getAttachmentObjKey());
                cont.put("fileName", attachment.getFileName());
                cont.put("Printable", true);
                TMWMUtil.setDisplay(cont, null, "preview_3d_file", "preview_3d_file");
                return;
            }
        }

        Attachment attach = attachmentIF.getAttachment(attachmentObjKey);
        // The path is the directory string followed directly by the key with no separator added,
        // so the directory value must end in one.
        String fileDir = companyIF.getCompanyAttachmentDir(company) + attachmentObjKey;
        // forceDownload is passed through so the same stream serves both download and preview.
        SimpleFiles.sendFile(cont, new File(fileDir), attach.getFileName(), attach.getMimeType(), forceDownload);
    }

    private void downloadMeetingAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        getMeetingAttachment(cont, true);
    }

    private void previewMeetingAttachment(WebContext cont) throws ServerException, SkipTemplateException
    {
        getMeetingAttachment(cont, false);
    }

    private void getMeetingAttachment(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
    {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        String pathArg = TMWMUtil.getCommandArg(cont);
        User user = TMWMUtil.getUser(cont);
        int companyKey = company.getCompanyKey();
        int attachmentKey;
        if (StringUtil.isBlank(pathArg))
        {
            // The form field here is attachmentKey, not the attachmentObjKey used for ordinary
            // attachments.
            attachmentKey = fs.getInt("attachmentKey", -1);
        }
        else
        {
            attachmentKey = Integer.parseInt(pathArg.substring(0, pathArg.indexOf('/')));
        }
        // The lookup is made through the current company, and a missing result is reported as a
        // ServerException.
        MeetingAttachmentV2 attachment = meetingIF.getAttachment(company, attachmentKey);
        if (attachment == null)
        {
            throw new ServerException(MessageFormat.format("Attachment {0} does not exist.", attachmentKey));
        }

        // check permission
        MeetingInstanceV2 meeting = attachment.isInstance() ?
                meetingDao.loadMeetingInstance(companyKey, attachment.getMeetingInstanceKey()) :
                new MeetingInstanceV2(meetingDao.loadMeeting(companyKey, attachment.getMeetingKey()));
        if (!meeting.canView(user)) {
            throw new AccessViolationServerException("User can't access.");
        }

        // Same 3D preview redirect as for ordinary attachments, but it points at the meeting
        // download command.
        if (!forceDownload)
        {
            //if type is 3d model, direct to a 3D preview(in download command)
            if (AppConstants.FILE_TYPE_3D.contains(attachment.getFileType()))
            {
                //download command does the real preview
                cont.put("command", "meeting_attachment_download_attachment");
                cont.put("objKey", attachment.getAttachmentKey());
                cont.put("fileName", attachment.getFileName());
                cont.put("Printable", true);
                TMWMUtil.setDisplay(cont, null, "preview_3d_file", "preview_3d_file");
                return;
            }
        }
        // The file location comes from MeetingIF, not from the company attachment directory used
        // for ordinary attachments.
        File file = meetingIF.getAttachmentFile(company, attachmentKey);
        SimpleFiles.sendFile(cont, file, attachment.getFileName(), attachment.getMimeType(), forceDownload);
    }
}
