package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReportAux;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.IssueTimeSheetIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import com.aspose.words.Document;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttendanceTreeNode;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConvert;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocxConvert;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueReportDataItem;
import com.fenmetia.tm.data.IssueReportDataItemFieldContent;
import com.fenmetia.tm.data.IssueReportDataItemGroup;
import com.fenmetia.tm.data.IssueReportDataItemRow;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportHandler;
import com.fenmetia.tm.data.MarsReportHandler4TaskflowReport;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjMemberUserBean;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.PushNotificationTargetSetting;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.TagRecord;
import com.fenmetia.tm.data.TagRecordForDoc;
import com.fenmetia.tm.data.TagTableRecord;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.ChromePdfPrinter;
import com.fenmetia.tm.server.EventIFImpl;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.server.report.helper.MarsReportUdaBuilder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.servlet.http.HttpServletResponse;
import net.sf.jasperreports.engine.JasperPrint;
import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;

/**
 * Spring creates a single instance of this controller by default, so every field is shared by
 * concurrent requests. Each handler receives the WebContext of its own call. Handlers are attached
 * by key to the ASP dispatch manager in registerRequests at startup.
 */
@Controller
@SuppressWarnings({ "unchecked" })
public class MarsWIF {

    /**
     * getClass() returns the runtime class. If this controller is subclassed, or proxied through a
     * subclass, the log category follows that class rather than MarsWIF.
     */
    // Log
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    // FIELDS
    @Autowired
    private Application app;

    @Autowired
    private VirtualSession session;

    /**
     * The ASP qualifier picks the RequestDispatchManager that these keys are registered with.
     * Without it, field injection fails at startup once more than one bean of this type exists and
     * none is marked primary.
     *
     * The request dispatch manager.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private TaskIF _taskIF = null;

    @Autowired
    private TopicIF _topicIF = null;

    /**
     * The project interface implementation.
     */
    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private UdaIF _udaIF = null;

    /**
     * The issue interface implementation.
     */
    @Autowired
    private MarsIF _marsIF = null;

    /**
     * The knowledge interface implementation.
     */
    @Autowired
    private KnowledgeIF knowledgeIF = null;

    /**
     * The resource interface implementation.
     */
    @Autowired
    private ResourceIF resourceIF = null;

    @Autowired
    private EventIF eventIF = null;

    @Autowired
    private TaskFlowIF taskFlowIF = null;

    @Autowired
    private SharedReportIF _sharedReportIF = null;

    @Autowired
    private AttachmentIF _attachmentIF = null;

    @Autowired
    private CompanyIF companyIF;

    /**
     * This field is protected rather than private, so subclasses and classes in this package can
     * reach it directly.
     */
    @Autowired
    protected MarsReportAux marsReportAux;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private MarsUdaDefDaoIF MarsUdaDefDao;

    @Autowired
    private GenKey genKey;

    /**
     * Like marsReportAux, this field is protected.
     */
    @Autowired
    protected IterationIF iterationIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;

    @Autowired
    private IssueTimeSheetIF issueTimeSheetIF;

    @Autowired
    private DocDeliveryIF docDeliveryIF;

    @Autowired
    private DocIF docIF;

    @Autowired
    private AsposeLibraryIF asposeLibraryIF;

    @Autowired
    private PushNotificationIF pushNotificationIF;

    @Autowired
    private FolderIF folderIF;

    @Autowired
    private MasterDataIF masterDataIF;

    @PostConstruct
    private void registerRequests() {
        // Inside each anonymous ProcessRequest below, an unqualified call such as
        // marsReportItemClick(cont) is looked up in the anonymous class and ProcessRequest first.
        // It reaches the MarsWIF method only when neither of them declares a method of that name.
        // The lambdas and method references at the end are resolved against MarsWIF directly. Each
        // registration creates a new handler object that holds a reference to this controller.
        rm.registerProcessRequest("mars_report_item_click", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                marsReportItemClick(cont);
            }
        });
        // The mrae_ keys come as a plain key and a do_ key for update and for new, with do_remove
        // on its own. Each is a separate entry, so removing one leaves its partner registered.
        rm.registerProcessRequest("mrae_upd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {

                autoEmailUpdate(cont);
            }
        });

        rm.registerProcessRequest("mrae_do_upd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailDoUpdate(cont);
            }
        });
        rm.registerProcessRequest("mrae_do_remove", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailRemove(cont);
            }
        });

        rm.registerProcessRequest("mrae_new", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailNew(cont);
            }
        });
        rm.registerProcessRequest("mrae_do_new", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {

                autoEmailDoNew(cont);
            }
        });

        rm.registerProcessRequest("mars_choice_internal_user_with_filter", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                choiceInternalUserWithFilter(cont);
            }
        });

        rm.registerProcessRequest("mr_view_new", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewNewCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_view", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_save", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                saveCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_save_excel", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                saveAsExcelCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_del", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMarsReport(cont);
            }
        });
        rm.registerProcessRequest("mr_edit_saved", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editSavedCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_apply_saved", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                applySavedCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_grouping", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setGroupingCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_trans_to", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                transToSettingIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_apply_form", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                applyFormCustomizeIssueReport(cont);
            }
        });
        rm.registerProcessRequest("mr_new", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                newQueryCustomizeIssueReport(cont);
            }
        });

        rm.registerProcessRequest("mars_select_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSelectIssueType(cont);
            }
        });

        rm.registerProcessRequest("mars_report_to_freq_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MarsReportToFreqReport(cont);
            }
        });

        rm.registerProcessRequest("mars_reports_main", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsReport(cont);
            }
        });

        rm.registerProcessRequest("mars_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSearchMeeting(cont);
            }
        });

        rm.registerProcessRequest("mars_meeting_overview_main_page", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsMeetingOverview(cont);
            }
        });

        rm.registerProcessRequest("mars_meeting_notification_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsMeetingNotificationSetting(cont);
            }
        });

        // The module check runs inside toProcess, so it is evaluated against the company of each
        // incoming request, not once at registration. A company with any of the PM, AM or WM
        // modules reaches marsSearchIssue. A company with none of them falls through to
        // marsIssueSetting.
        rm.registerProcessRequest("mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // The result is dereferenced with no null check, so a null company ends this
                // request with a NullPointerException.
                Company company = TMWMUtil.getCompany(cont);

                if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule()) {
                    marsSearchIssue(cont);
                } else {
                    marsIssueSetting(cont);
                }
            }
        });

        // This key and mars_meeting above both end in marsSearchMeeting. A change meant for only
        // one of the keys has to split them first.
        rm.registerProcessRequest("mars_search_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSearchMeeting(cont);
            }
        });

        // Unlike mars_issue, this key reaches marsSearchIssue without the company module check.
        rm.registerProcessRequest("mars_search_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSearchIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_search_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSearchAction(cont);
            }
        });

        rm.registerProcessRequest("mars_meeting_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsMeetingSetting(cont);
            }
        });

        // Unlike mars_issue, this key reaches marsIssueSetting whatever modules the company has.
        rm.registerProcessRequest("mars_issue_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsIssueSetting(cont);
            }

        });

        rm.registerProcessRequest("mars_add_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMeeting(cont);
            }
        });

        rm.registerProcessRequest("mars_setting_issue_add_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSettingIssueAddType(cont);
            }
        });

        // This method reference, like the lambdas at the end, compiles only because ProcessRequest
        // has a single abstract method. The referenced method must take one WebContext. It may
        // throw no checked exception that toProcess does not declare.
        rm.registerProcessRequest("mars_setting_edit_bia", this::marsSettingEditBIA);

        rm.registerProcessRequest("mars_setting_edit_uda", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSettingEditUDA(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_edit_default_security_level", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSettingEditDefaultSecurityLevel(cont);
            }
        });
        rm.registerProcessRequest("mars_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setProjectIssueProcesses(cont);
            }
        });
        rm.registerProcessRequest("mars_do_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doProcessInvolving(cont);
            }
        });
        rm.registerProcessRequest("mars_add_meeting_room", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMeetingRoom(cont);
            }
        });
        rm.registerProcessRequest("mars_update_meeting_room", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingRoom(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_meeting_room", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMeetingRoom(cont);
            }
        });
        rm.registerProcessRequest("mars_update_security_level", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateSecurityLevel(cont);
            }
        });
        rm.registerProcessRequest("mars_update_issue_priority", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateIssuePriority(cont);
            }
        });
        rm.registerProcessRequest("mars_update_issue_priority_by_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateIssuePriorityByIssueType(cont);
            }
        });
        rm.registerProcessRequest("mars_set_assigned_owner_send_mail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setAssignedOwnerSendMail(cont);
            }
        });
        rm.registerProcessRequest("mars_set_assigned_manager_send_mail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setAssignedManagerSendMail(cont);
            }
        });
        rm.registerProcessRequest("mars_update_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateIssueType(cont);
            }
        });
        rm.registerProcessRequest("mars_active_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                activeIssueType(cont);
            }
        });
        rm.registerProcessRequest("mars_inactive_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                inactiveIssueType(cont);
            }
        });

        // Default priorities are activated by two scopes, by default and by issue type, each with
        // an active key and an inactive key. The four keys go to four separate methods.
        rm.registerProcessRequest("mars_active_default_issue_priority", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                activeIssuePriorityByDefault(cont);
            }
        });

        rm.registerProcessRequest("mars_inactive_default_issue_priority", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                inactiveIssuePriorityByDefault(cont);
            }
        });

        rm.registerProcessRequest("mars_active_issue_type_issue_priority", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                activeIssuePriorityByIssueType(cont);
            }
        });

        rm.registerProcessRequest("mars_inactive_issue_type_issue_priority", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                inactiveIssuePriorityByIssueType(cont);
            }
        });

        rm.registerProcessRequest("mars_update_highlight_enabled_flag", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMarsDueDayAlarmFlag(cont);
            }
        });

        rm.registerProcessRequest("mars_validate_highlight_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                validateMarsDaysBeforeDueToSetting(cont);
            }
        });

        rm.registerProcessRequest("mars_save_highlight_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                saveMarsDaysBeforeDueToSetting(cont);
            }
        });

        rm.registerProcessRequest("mars_cancel_highlight_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                cancelMarsDaysBeforeDueToSetting(cont);
            }
        });

        rm.registerProcessRequest("mars_change_issue_default_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                changeIssueTypeDefaultProcess(cont);
            }
        });

        rm.registerProcessRequest("mars_batch_add_issue_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                batchAddIssueTypeProcess(cont);
            }
        });

        rm.registerProcessRequest("mars_issue_type_add_state", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addIssueTypeState(cont);
            }
        });

        rm.registerProcessRequest("mars_delete_issue_uda", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteIssueUDA(cont);
            }
        });

        rm.registerProcessRequest("mars_reorder_issue_uda", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                reorderIssueUDA(cont);
            }
        });

        rm.registerProcessRequest("mars_save_issue_tag", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                saveIssueUdaTag(cont);
            }
        });

        rm.registerProcessRequest("mars_cancel_issue_tag", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                cancelIssueTag(cont);
            }
        });

        rm.registerProcessRequest("mars_upload_tag_file", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                createTagFile(cont);
            }
        });

        rm.registerProcessRequest("mars_quality_issue_download", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                downloadQualityIssue(cont);
            }
        });
        rm.registerProcessRequest("mars_import_quality_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                importQualityIssue(cont);
            }
        });
        rm.registerProcessRequest("mars_download_quality_issue_file", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                downloadQualityIssueFile(cont);
            }
        });
        // p_mars_enable and p_mars_enabled differ by one letter and go to different methods. A
        // request that sends the wrong one of the two reaches the other handler rather than
        // failing.
        rm.registerProcessRequest("p_mars_enable", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableProjMars(cont);
            }
        });
        rm.registerProcessRequest("p_mars_enabled", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projectMarsEnabled(cont);
            }
        });
        rm.registerProcessRequest("mars_quality_issue_enable", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableQualityIssue(cont);
            }
        });
        rm.registerProcessRequest("p_issue_type_adv_settings", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projIssueTypeAdvSettings(cont);
            }
        });

        // The project issue type and app type each have an active key and an inactive key. These
        // are four separate entries, so a change to one usually needs the matching change in the
        // other three.
        rm.registerProcessRequest("p_mars_inactive_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                inactiveProjIssueType(cont);
            }
        });
        rm.registerProcessRequest("p_mars_inactive_issue_app_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                inactiveProjIssueAppType(cont);
            }
        });
        rm.registerProcessRequest("p_mars_active_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                activeProjIssueType(cont);
            }
        });
        rm.registerProcessRequest("p_mars_active_issue_app_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                activeProjIssueAppType(cont);
            }
        });

        rm.registerProcessRequest("mars_reorder_issue_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                reorderIssueType(cont);
            }
        });

        rm.registerProcessRequest("p_mars_menu_group_add", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addIssueTypeMenuGroup(cont);
            }
        });
        rm.registerProcessRequest("p_mars_menu_group_rename", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                renameIssueTypeMenuGroup(cont);
            }
        });
        rm.registerProcessRequest("p_mars_menu_group_reorder", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                reorderIssueTypeMenuGroup(cont);
            }
        });
        rm.registerProcessRequest("p_mars_menu_group_delete", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteIssueTypeMenuGroup(cont);
            }
        });

        rm.registerProcessRequest("p_view_mars_issue_list", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjMarsIssueList(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_overview", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMarsIssueOverview(cont);
            }
        });

        rm.registerProcessRequest("mars_issue_relation", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMarsIssueRelation(cont);
            }
        });

        rm.registerProcessRequest("mars_issue_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMarsIssueAction(cont);
            }
        });

        rm.registerProcessRequest("p_view_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjMarsIssue(cont);
            }
        });
        rm.registerProcessRequest("mars_add_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // Entry through this key passes null for both trailing arguments, so addMarsIssue
                // has to accept null there.
                addMarsIssue(cont, null, null);
            }
        });

        rm.registerProcessRequest("p_add_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addProjMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("p_add_mars_issue_in_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addProjMarsIssueInMeeting(cont);
            }
        });

        // The add, edit and quick-report flows below are each registered twice, once as the plain
        // key and once as the do_ key, and often again with a p_ prefix. Every variant is its own
        // entry and must be kept or removed on its own.
        rm.registerProcessRequest("mars_do_add_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path doAddMarsIssue receives null as its second argument.
                doAddMarsIssue(cont, null);
            }
        });

        rm.registerProcessRequest("p_do_add_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddProjMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // This key passes null for both objects and false for both flags.
                editMarsIssue(cont, null, null, false, false);
            }
        });

        rm.registerProcessRequest("p_edit_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editProjMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue_generate_uda_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editMarsIssueGenerateUdaAsync(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue_generate_attr_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editMarsIssueGenerateAttrAsync(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue_priority_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editMarsIssueGeneratePriorityAsync(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue_state_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editMarsIssueGenerateStateAsync(cont);
            }
        });

        rm.registerProcessRequest("mars_update_field_detail_view_flag_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMarsFieldDetailViewFlagAsync(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_get_issue_priority_archived_flag_sync", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                getIssuePriorityArchivedFlag(cont);
            }
        });

        rm.registerProcessRequest("mars_do_edit_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_meeting_attachment", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                meetingMarsAttachment(cont);
            }
        });
        rm.registerProcessRequest("mars_quick_report_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path quickReportMarsIssue receives null as its second argument.
                quickReportMarsIssue(cont, null);
            }
        });

        rm.registerProcessRequest("p_quick_report_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                quickReportProjMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_do_quick_report_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path doQuickReportMarsIssue receives null as its second argument.
                doQuickReportMarsIssue(cont, null);
            }
        });

        rm.registerProcessRequest("p_execute_multiple_mars_issue_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                executeMultipleMarsIssueProcess(cont);
            }
        });

        rm.registerProcessRequest("p_do_execute_multiple_mars_issue_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doExecuteMultipleMarsIssueProcess(cont);
            }
        });

        rm.registerProcessRequest("prepare_mars_issue_workflow_attrs", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                prepareMarsIssueWorkflowAttr(cont);
            }
        });

        rm.registerProcessRequest("p_execute_mars_issue_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                executeIssueProcess(cont);
            }
        });

        rm.registerProcessRequest("p_mars_check_process_instance_exists", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                checkProcessInstanceExists(cont);
            }
        });

        rm.registerProcessRequest("p_do_execute_mars_issue_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doExecuteIssueProcess(cont);
            }
        });

        rm.registerProcessRequest("p_do_quick_report_mars_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doQuickReportProjMarsIssue(cont);
            }
        });

        rm.registerProcessRequest("mars_edit_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path the flag is always false.
                editMarsIssueToDo(cont, false);
            }
        });

        rm.registerProcessRequest("p_edit_mars_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editProjMarsIssueToDo(cont);
            }
        });

        rm.registerProcessRequest("mars_suggest_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                suggestMarsIssueToDo(cont);
            }
        });

        rm.registerProcessRequest("p_suggest_mars_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                suggestProjMarsIssueToDo(cont);
            }
        });

        rm.registerProcessRequest("mars_do_edit_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditMarsIssueToDo(cont);
            }
        });

        rm.registerProcessRequest("p_do_edit_mars_issue_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjMarsIssueToDo(cont);
            }
        });
        rm.registerProcessRequest("mars_join_issue", new ProcessRequest() {

            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                joinMarsIssue(cont);
            }
        });
        // This key and mars_choice_internal_user_with_filter above are separate entries with
        // separate methods.
        rm.registerProcessRequest("mars_choice_user_with_filter", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                choiceUserWithFilter(cont);
            }
        });
        rm.registerProcessRequest("mars_set_issue_archived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // Entry through this key passes null for both trailing arguments.
                setMarsIssueArchived(cont, null, null);
            }
        });
        rm.registerProcessRequest("p_set_mars_issue_archived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setProjMarsIssueArchived(cont);
            }
        });
        rm.registerProcessRequest("mars_set_action_archived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setMarsActionArchived(cont);
            }
        });
        rm.registerProcessRequest("mars_add_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // Entry through this key passes null for both trailing arguments, in the same way
                // as mars_add_issue.
                addMarsAction(cont, null, null);
            }
        });
        rm.registerProcessRequest("p_add_mars_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addProjMarsAction(cont);
            }
        });
        rm.registerProcessRequest("mars_do_add_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddMarsAction(cont);
            }
        });
        rm.registerProcessRequest("p_do_add_mars_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddProjMarsAction(cont);
            }
        });
        rm.registerProcessRequest("mars_edit_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // As with mars_edit_issue, this key passes null for both objects and false for
                // both flags.
                editMarsAction(cont, null, null, false, false);
            }
        });

        rm.registerProcessRequest("p_edit_mars_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editProjMarsAction(cont);
            }
        });

        rm.registerProcessRequest("mars_do_edit_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditMarsAction(cont);
            }
        });

        rm.registerProcessRequest("mars_quick_report_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                quickReportAction(cont);
            }
        });

        rm.registerProcessRequest("mars_do_quick_report_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doQuickReportAction(cont);
            }
        });

        rm.registerProcessRequest("mars_do_add_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddMeeting(cont);
            }
        });
        // Key names and method names do not map one to one. This key goes to viewMeeting, while
        // mars_meeting_overview_main_page goes to marsMeetingOverview. Search by the key string
        // when tracing a request.
        rm.registerProcessRequest("mars_meeting_overview", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMeeting(cont);
            }
        });
        rm.registerProcessRequest("mars_meeting_instance", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMeetingInstanceByMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_meeting_instance_overview", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMeetingInstance(cont);
            }
        });
        rm.registerProcessRequest("mars_edit_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editMeeting(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_action", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMarsAction(cont);
            }
        });
        rm.registerProcessRequest("mars_action_submit_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // Entry through this key passes null for both trailing arguments.
                viewActionSubmitEmailNotification(cont, null, null);
            }
        });
        rm.registerProcessRequest("mars_action_do_submit_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doActionSubmitEmailNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path viewMarsMeetingMinute receives null as its second argument.
                viewMarsMeetingMinute(cont, null);
            }
        });
        rm.registerProcessRequest("mars_checkout_draft_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                checkOutDraftMarsMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_edit_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // This key passes null and false.
                editMarsMeetingMinute(cont, null, false);
            }
        });
        rm.registerProcessRequest("mars_do_edit_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditMarsMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_update_meeting_info", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingInfo(cont);
            }
        });
        rm.registerProcessRequest("mars_update_meeting_adenda", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingAgenda(cont);
            }
        });
        rm.registerProcessRequest("mars_update_meeting_note", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingNote(cont);
            }
        });
        rm.registerProcessRequest("mars_add_meeting_attendant", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMeetingAttendant(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_meeting_attendant", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMeetingAttendant(cont);
            }
        });
        rm.registerProcessRequest("mars_add_meeting_ext_attendant", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMeetingExtAttendant(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_meeting_ext_attendant", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMeetingExtAttendant(cont);
            }
        });
        rm.registerProcessRequest("mars_add_meeting_discussion", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMeetingDiscussion(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_meeting_discussion", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMeetingDiscussion(cont);
            }
        });
        rm.registerProcessRequest("mars_get_attendant_by_projects", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                getAttendantByProjects(cont);
            }
        });
        rm.registerProcessRequest("mars_add_attendant_by_projects", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addAttendantByProjects(cont);
            }
        });
        rm.registerProcessRequest("mars_meeting_update_notification_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingNotificationSetting(cont);
            }
        });
        rm.registerProcessRequest("mars_immediately_send_meeting_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                sendMeetingNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_immediately_do_send_meeting_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSendMeetingNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_cancel_meeting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                cancelMeeting(cont);
            }
        });
        rm.registerProcessRequest("mars_meeting_do_update_notification_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateMeetingNotificationSetting(cont);
            }
        });
        rm.registerProcessRequest("mars_update_meeting_resolution", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMeetingResolution(cont);
            }
        });
        rm.registerProcessRequest("mars_record_meeting_attendant", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                recordMeetingAttendant(cont);
            }
        });
        rm.registerProcessRequest("mars_publish_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                publishMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_do_publish_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doPublishMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_export_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                exportMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_resolve_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                resolveMarsIssue(cont);
            }
        });
        rm.registerProcessRequest("mars_batch_download_meeting_minute", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                batchDownloadMeetingMinute(cont);
            }
        });
        rm.registerProcessRequest("mars_validate_issue_state", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                validateMarsIssueState(cont);
            }
        });
        rm.registerProcessRequest("mars_continue_add_issue", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                continueAddIssue(cont);
            }
        });
        rm.registerProcessRequest("mars_get_issue_info", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                getMarsIssueInfo(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_submit_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewIssueSubmitEmailNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_do_submit_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doIssueSubmitEmailNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_checkout_issue_detail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                checkOutMarsIssueDetail(cont);
            }
        });
        rm.registerProcessRequest("mars_view_issue_detail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMarsIssueDetail(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_add_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // On this path addMarsSettingIssueRuleDueDate receives null as its second
                // argument.
                addMarsSettingIssueRuleDueDate(cont, null);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_edit_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // This key passes null and then false for both flags.
                editMarsSettingIssueRuleDueDate(cont, null, false, false);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_do_add_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddMarsSettingIssueRuleDueDate(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_do_edit_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditMarsSettingIssueRuleDueDate(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_delete_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMarsSettingIssueRuleDueDate(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_enable_rule_duedate", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableMarsSettingIssueRuleDueDate(cont);
            }
        });
        rm.registerProcessRequest("mars_fetch_issue_date_type_field", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                fetchIssueDateTypeField(cont);
            }
        });
        rm.registerProcessRequest("mars_fetch_issue_state_field", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                fetchIssueState(cont);
            }
        });
        rm.registerProcessRequest("mars_window_proxy", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsWindowProxy(cont);
            }
        });
        rm.registerProcessRequest("mars_do_set_field_display_order", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSetFieldOrder(cont);
            }
        });
        // Not every key is prefixed with mars_. This class also registers dashboard_, p_, cp_,
        // mr_, mrae_ and ws_ keys, plus keys such as prepare_mars_issue_workflow_attrs and
        // show_parent_state_selector. A search for the mars_ prefix alone misses handlers.
        rm.registerProcessRequest("dashboard_issues", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                getIssues(cont);
            }
        });
        rm.registerProcessRequest("mars_edit_action_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editActionToDo(cont);
            }
        });

        rm.registerProcessRequest("mars_do_edit_action_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditActionToDo(cont);
            }
        });


        rm.registerProcessRequest("mars_action_overview_for_todo", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewActionOverviewForTodo(cont);
            }
        });
        // This entry and a few others list ServerException before SkipTemplateException. The order
        // inside a throws clause has no effect.
        rm.registerProcessRequest("mars_report_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                emailNotification(cont);
            }
        });
        rm.registerProcessRequest("mars_report_do_email_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                doEmailNotification(cont);
            }
        });
        rm.registerProcessRequest("p_view_issues", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjIssuesNew(cont);
            }
        });

        rm.registerProcessRequest("p_view_issue_general", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjIssueGeneral(cont);
            }
        });

        rm.registerProcessRequest("p_view_issue_batch_create_k", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showProjIssueUploadWindow(cont);
            }
        });

        rm.registerProcessRequest("p_download_issue_sample_xls", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                downloadIssueSampleXls(cont);
            }
        });

        rm.registerProcessRequest("p_import_issue_from_xls", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                batchCreateIssueFromXls(cont);
            }
        });

        rm.registerProcessRequest("p_import_issue_data_from_xls", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                importIssueDataFromExcel(cont);
            }
        });

        rm.registerProcessRequest("p_view_task_issues", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjTaskIssues(cont);
            }
        });

        rm.registerProcessRequest("p_edit_issue_mail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editProjMarsIssueNotification(cont);
            }
        });

        rm.registerProcessRequest("p_do_edit_issue_mail", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                sendProjMarsIssueNotification(cont);
            }
        });

        rm.registerProcessRequest("p_upload_mars_attachment_category", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                uploadIssueCategory(cont);
            }
        });

        rm.registerProcessRequest("p_do_upload_mars_attachment_category_from_excel", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                importIssueAttachmentCategoryFromXls(cont);
            }
        });

        // The four archive keys share setIssueArchivedFlag and differ only in the two booleans.
        // The first is true for the archived keys and false for the unarchived ones. The second is
        // false for the cp_ keys and true for the p_ keys. For example, cp_set_issue_archived
        // passes (true, false) and p_set_issue_unarchived passes (false, true). Swapping either
        // literal sends a request to the opposite case without any error.
        rm.registerProcessRequest("cp_set_issue_archived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setIssueArchivedFlag(cont, true, false);
            }
        });

        rm.registerProcessRequest("cp_set_issue_unarchived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setIssueArchivedFlag(cont, false, false);
            }
        });

        // For the p_ keys the second argument is true.
        rm.registerProcessRequest("p_set_issue_archived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setIssueArchivedFlag(cont, true, true);
            }
        });

        rm.registerProcessRequest("p_set_issue_unarchived", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setIssueArchivedFlag(cont, false, true);
            }
        });
        rm.registerProcessRequest("mars_issue_print_preview", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                issuePrintPreview(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_download_pdfform", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                downloadIssuePrintPreviewAsPDFForm(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_download_wordform", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                downloadIssuePrintPreviewAsWordForm(cont);
            }
        });

        rm.registerProcessRequest("mars_uda_selection_download_format", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                downloadMarsUdaSelectionFormat(cont);
            }
        });

        rm.registerProcessRequest("mars_setting_edit_issue_type_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                marsSettingEditIssueTypeGroup(cont);
            }
        });

        rm.registerProcessRequest("mars_setting_issue_type_group_move_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                issueTypeGroupMoveType(cont);
            }
        });

        rm.registerProcessRequest("mars_issue_type_group_move_type", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                issueTypeGroupMoveTypeAction(cont);
            }
        });
        rm.registerProcessRequest("p_task_issue_page", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewTaskProjIssuesDetailMode(cont);
            }
        });

        // Each time-sheet key hands its own name to updateIssueTimeSheet, so the one method can
        // tell its two entry points apart. The literal passed in must stay identical to the key it
        // is registered under. If the key is renamed and the literal is not, the method still
        // receives the old string.
        rm.registerProcessRequest("mars_issue_update_time_sheet", cont -> updateIssueTimeSheet(cont, "mars_issue_update_time_sheet"));
        // This key has the same target as the mars_ key above; only the string passed in differs.
        rm.registerProcessRequest("ws_issue_update_time_sheet", cont -> updateIssueTimeSheet(cont, "ws_issue_update_time_sheet"));
        // The two report families are told apart only by the number passed. Both report1 keys, the
        // query condition and the report, pass 6, and both report2 keys pass 7. A query-condition
        // key and its report key must pass the same number, or the condition screen and the report
        // are driven by different values.
        rm.registerProcessRequest("mars_issue_time_sheet_report1_query_condition", cont -> issueTimeSheetReportQueryCondition(cont, 6));
        rm.registerProcessRequest("mars_issue_time_sheet_report1", cont -> issueTimeSheetReport(cont, 6));
        // This pairs with mars_issue_time_sheet_report2 below; both pass 7.
        rm.registerProcessRequest("mars_issue_time_sheet_report2_query_condition", cont -> issueTimeSheetReportQueryCondition(cont, 7));
        rm.registerProcessRequest("mars_issue_time_sheet_report2", cont -> issueTimeSheetReport(cont, 7));
        // A method reference needs the target's parameters to match toProcess exactly, which here
        // is a single WebContext. If a target ever takes an extra argument, switch to a lambda
        // like the time-sheet ones above.
        rm.registerProcessRequest("mars_issue_time_sheet_report_save", this::saveIssueTimeSheetReport);
        rm.registerProcessRequest("mars_issue_time_sheet_report_export_xls", this::issueTimeSheetReportExportXls);
        // The start and run substitution keys are separate entries, and each must stay registered
        // to be reachable.
        rm.registerProcessRequest("start_issue_substitution_process", this::startIssueSubstitutionProcess);
        rm.registerProcessRequest("run_issue_substitution_process", this::runIssueSubstitutionProcess);
        rm.registerProcessRequest("show_parent_state_selector", this::showParentStateSelector);

        // The taskflow report keys cover much of what the mr_ keys cover: new, edit, view, save,
        // trans_to, apply_saved, edit_saved and save_excel. They dispatch to their own methods, so
        // a change to one family is not picked up by the other.
        rm.registerProcessRequest("mars_taskflow_report", this::viewTaskFlowReportList);
        rm.registerProcessRequest("mars_taskflow_report_new", this::newTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_edit", this::editTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_view", this::viewTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_save", this::saveTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_save_trans_to", this::transToTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_apply_saved", this::applySavedTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_edit_saved", this::editSavedTaskFlowReport);
        rm.registerProcessRequest("mars_taskflow_report_save_excel", this::saveAsExcelTaskFlowReport);

        // Menu commands of the issue pages that name a step or a dialog form of the handlers above.
        rm.registerProcessRequest("mars_search_issue_k", this::marsSearchIssue);
        rm.registerProcessRequest("mars_edit_issue_k", cont -> editMarsIssue(cont, null, null, false, false));
        rm.registerProcessRequest("mars_edit_action_k", cont -> editMarsAction(cont, null, null, false, false));
        rm.registerProcessRequest("p_do_edit_mars_action", this::doEditMarsAction);
        // Without a report_type in the form these are the time-sheet report of type 6, as report1.
        rm.registerProcessRequest("mars_issue_time_sheet_report_query_condition",
                cont -> issueTimeSheetReportQueryCondition(cont, TMWMUtil.newFormSetting(cont).getInt("report_type", 6)));
        rm.registerProcessRequest("mars_issue_time_sheet_report",
                cont -> issueTimeSheetReport(cont, TMWMUtil.newFormSetting(cont).getInt("report_type", 6)));
        // The report wizard's steps, reached as the step buttons of mr_trans_to and
        // mars_taskflow_report_save_trans_to reach them.
        rm.registerProcessRequest("mr_re_edit", cont -> {
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            reeditQueryCustomizeIssueReport(cont);
        });
        rm.registerProcessRequest("mr_set_layout", cont -> {
            final List<String> actionBiaStrings = new ArrayList<>();
            for (final Integer bia : MarsReportHandler.MARS_REPORT_ACTION_BIAS) {
                actionBiaStrings.add(MarsReportHandler.getBiaStringId("A" + bia));
            }
            cont.put("issueBias", MarsReportHandler.MARS_REPORT_ISSUE_BIAS);
            cont.put("actionBias", MarsReportHandler.MARS_REPORT_ACTION_BIAS);
            cont.put("actionBiaStrings", actionBiaStrings);
            cont.getRequest().setAttribute("toSetLayout", "Y");
            applyFormCustomizeIssueReport(cont);
        });
        rm.registerProcessRequest("mars_taskflow_report_re_edit", cont -> {
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            editTaskFlowReport(cont);
        });
        // The mail subscription of a saved report, as mrae_upd shows it.
        rm.registerProcessRequest("mrae_view", this::autoEmailUpdate);
    }

	public int getMarsIssuePath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		Integer issueObjKey = (Integer)session.getAttribute(cont, domain.getDomainID(), "MarsIssuePath");
		// Returns 0 when no issue path is cached for this domain.
		return (issueObjKey != null) ? issueObjKey : 0;
	}
	
	public void cacheMarsIssuePath(WebContext cont, int issueObjKey){
		Domain domain  = TMWMUtil.getDomain(cont);
		session.setAttribute(cont, domain.getDomainID(), "MarsIssuePath", issueObjKey);
	}
	
	public void removeMarsIssuePath(WebContext cont){
		Domain domain  = TMWMUtil.getDomain(cont);
		session.removeAttribute(cont, domain.getDomainID(), "MarsIssuePath");
	}
	
	/**
	 * Reading the path also re-caches it, which republishes the meeting into the template context
	 * and clears any instance path there. A read therefore has side effects on the context.
	 */
	public Meeting getMarsMeetingPath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		Meeting meeting = (Meeting)session.getAttribute(cont, domain.getDomainID(), "MarsMeetingPath");
		if (meeting != null){
			cacheMarsMeetingPath(cont, meeting);
		}
		
		return meeting;
	}
	
	/**
	 * The meeting path wins when both are somehow present; otherwise the instance path, which may
	 * be null, is returned.
	 */
	public Object getMarsMeetingOrInstancePath(WebContext cont){
		if (getMarsMeetingPath(cont) == null){
			return getMarsMeetingInstancePath(cont);
		}else{
			return getMarsMeetingPath(cont);
		}
	}
	
	public Meeting cacheMarsMeetingPath(WebContext cont, Meeting meeting){
		Domain domain = TMWMUtil.getDomain(cont);
		
		if (meeting == null){
			return null;
		}
		
		// The meeting path and the meeting instance path are kept mutually exclusive: caching one
		// removes the other from both the session and the template context.
		session.setAttribute(cont, domain.getDomainID(), "MarsMeetingPath", meeting);
		session.removeAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath");
		cont.put("MarsMeetingPath", meeting);
		cont.remove("MarsMeetingInstancePath");
		return meeting;
	}
	
	public Meeting cacheMarsMeetingPath(WebContext cont, int meetingObjKey) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		Meeting meeting = _marsIF.getMeeting(meetingObjKey, company);
		return cacheMarsMeetingPath(cont, meeting);
	}

	
	public MeetingInstance getMarsMeetingInstancePath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		MeetingInstance meetingInstance = (MeetingInstance)session.getAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath");
		if (meetingInstance != null){
			cacheMarsMeetingInstancePath(cont, meetingInstance);
		}
		
		return meetingInstance;
	}
	
	public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, MeetingInstance meetingInstance){
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);

		if (meetingInstance == null){
			return null;
		}

		// Same exclusivity rule as cacheMarsMeetingPath; the authorizer is built for the current
		// user, so it is rebuilt on every cache call rather than stored in the session.
		session.setAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath", meetingInstance);
		session.removeAttribute(cont, domain.getDomainID(), "MarsMeetingPath");
		MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		cont.put("MarsMeetingInstancePath", meetingInstance);
		cont.put("marsMeetingAuthorizer", marsMeetingAuthorizer);
		cont.remove("MarsMeetingPath");
		return meetingInstance;
	}
	
	public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, int instanceID) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		MeetingInstance meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
		return cacheMarsMeetingInstancePath(cont, meetingInstance);
	}
	
	/**
	 * Reloads the instance by its ID so the session copy reflects stored state; with nothing
	 * cached, it returns null and loads nothing.
	 */
	public MeetingInstance refreshMeetingInstancePath(WebContext cont) throws ServerException{
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance != null){
			meetingInstance = cacheMarsMeetingInstancePath(cont, meetingInstance.getMeetingInstanceBase().getInstanceID());
		}
		
		return meetingInstance;
	}
	
	public Meeting refreshMeetingPath(WebContext cont) throws ServerException{
		Meeting meeting = getMarsMeetingPath(cont);
		if (meeting != null){
			meeting = cacheMarsMeetingPath(cont, meeting.getMeetingBase().getMeetingObjKey());
		}
		
		return meeting;
	}


	public void getIssues(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		
		List<Issue> issues = (List<Issue>)session.getAttribute(cont, company.getDomainId(), "DashboardIssues");
		// A sort request reuses the list kept in the session from the previous dashboard query and
		// only changes the sort column. Any other request rebuilds the list from the dashboard
		// parameters.
		if (fs.containsKey("sort_mars_issue")) {
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
		}else {
			// Validation must run before the parsing below; afterwards reportType is a non-empty
			// integer and every key list holds integer tokens, so parseInt cannot fail on them.
			validateParameterOfGetIssuesUrlFromDashboard(fs);
			
			int reportType = Integer.parseInt(fs.getValue("reportType"));
			List<String> issueTypeKey = CtuUtil.makeTokens(fs.getValue("issueTypeKey"), ",");
			List<String> rootObjKey = CtuUtil.makeTokens(fs.getValue("rootObjKey"), ",");
			List<String> projOwnerKey = CtuUtil.makeTokens(fs.getValue("projOwnerKey"), ",");
			List<String> issueOwnerOrgKey = getOrgKeysWithChildOrg(company.getCompanyKey(), CtuUtil.makeTokens(fs.getValue("issueOwnerOrgKey"), ","));
			List<String> notInIssueOwnerOrgKey = CtuUtil.makeTokens(fs.getValue("notInIssueOwnerOrgKey"), ",");
			List<String> issueOwnerKey = CtuUtil.makeTokens(fs.getValue("issueOwnerKey"), ",");
			List<String> projOwnerOrgKey = getOrgKeysWithChildOrg(company.getCompanyKey(), CtuUtil.makeTokens(fs.getValue("projOwnerOrgKey"), ","));
			List<String> knowledgeTypeKey = CtuUtil.makeTokens(fs.getValue("knowledgeTypeKey"), ",");
			List<String> knowledgeTypeKeyWithChild = new ArrayList<>();
			// Each requested knowledge type is widened with its child nodes; children are added
			// first and the requested keys last, with no removal of duplicates.
			for(String key : knowledgeTypeKey ) {
				for(TreeNode node : (List<TreeNode>) knowledgeIF.getKnowledgeRoot(company).getChildKnowledgeNodes(Integer.parseInt(key))) {
					knowledgeTypeKeyWithChild.add(String.valueOf(node.getNodeKey()));
				}
			}
			knowledgeTypeKeyWithChild.addAll(knowledgeTypeKey);
			String startDate = fs.getValue("startDate");
			String endDate = fs.getValue("endDate");
			String isCompleted = fs.getValue("isCompleted");
			String isClosed = fs.getValue("isClosed");
			String dateType = fs.getValue("dateType");
			List<String> priority = CtuUtil.makeTokens(fs.getValue("priority"), ",");
			
			issues = _marsIF.getIssues(fs, company, user, reportType, issueTypeKey, rootObjKey, projOwnerKey, projOwnerOrgKey, issueOwnerOrgKey, notInIssueOwnerOrgKey, issueOwnerKey, knowledgeTypeKeyWithChild,
									 startDate, endDate, isCompleted, isClosed, dateType, priority);

			listSortInfo.setList(-1, issues, 0);
			listSortInfo.setAttrIndex(6006);
		}
		
		// The session keeps the unfiltered list; project filtering is reapplied for the current
		// user on every call, including sort requests.
		cont.put("issues", _marsIF.filterIssueByProject(company, user, issues));
		session.setAttribute(cont, company.getDomainId(), "DashboardIssues", issues);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "dashboard_issues");
	}
	
	/**
	 * Expands organization keys with all descendants from the OBS tree. For example, parents
	 * ["10"] with children 11 and 12 give ["11", "12", "10"]. Keys are not deduplicated, and an
	 * empty parentKeys list yields an empty result.
	 */
	public List<String> getOrgKeysWithChildOrg(int companyKey, List<String> parentKeys) throws ServerException{
		List<String> keysWithChild = new ArrayList<>();
		OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);		
		for(String key : parentKeys) {
			List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(Integer.parseInt(key));	
			for(TreeNode childTreeNode : allChildTreeNode){
				keysWithChild.add(String.valueOf(childTreeNode.getNodeKey()));
			}
		}	
		keysWithChild.addAll(parentKeys);
		return keysWithChild;
	}
	
	/**
	 * reportType and endDate are required, and startDate is optional. isClosed must be y or n,
	 * isCompleted only y, and dateType new or complete, all compared case-insensitively. Integer
	 * parameters may be comma-separated lists.
	 */
	private void validateParameterOfGetIssuesUrlFromDashboard(FormSetting fs) throws InvalidParameterServerException{
    	if(fs.hasNonEmptyValue("reportType")) {
    		validateIntegers(fs, "reportType");
			validateIntegers(fs, "issueTypeKey");
			validateIntegers(fs, "rootObjKey");
			validateIntegers(fs, "projOwnerKey");
			validateIntegers(fs, "projOwnerOrgKey");
			validateIntegers(fs, "issueOwnerOrgKey");
			validateIntegers(fs, "notInIssueOwnerOrgKey");
			validateIntegers(fs, "issueOwnerKey");
			validateIntegers(fs, "knowledgeTypeKey");
			validateIntegers(fs, "priority");
			validateyyyyMMdd(fs, "startDate");
			
			if(fs.hasNonEmptyValue("endDate")) {
				validateyyyyMMdd(fs, "endDate");
				if(fs.hasNonEmptyValue("isClosed")) {
					if(!fs.getValue("isClosed").toLowerCase().equals("y") && !fs.getValue("isClosed").toLowerCase().equals("n")) {
						throw new InvalidParameterServerException("Invalid parameter isFinished : isFinished is null! ");
					}
				}
				
				if(fs.hasNonEmptyValue("isCompleted")) {
					if(!fs.getValue("isCompleted").toLowerCase().equals("y")) {
						throw new InvalidParameterServerException("Invalid parameter isCompleted : isCompleted is null! ");
					}			
				}
				
				if(fs.hasNonEmptyValue("dateType")) {
					if(!fs.getValue("dateType").toLowerCase().equals("new") && !fs.getValue("dateType").toLowerCase().equals("complete")) {
						throw new InvalidParameterServerException("Invalid parameter isFinished : isCreate is null! ");
					}
				}
				
			}else {
				throw new InvalidParameterServerException("Invalid parameter endDate : endDate is null! ");
			}
			
    	}else {
    		throw new InvalidParameterServerException("Invalid parameter reportType : reportType is null! ");
    	}
	}
	
	/**
	 * Only the length and integer form are checked, not a real calendar date: "99999999" passes.
	 * An empty value is accepted.
	 */
	private void validateyyyyMMdd(FormSetting fs, String parameter) throws InvalidParameterServerException{
		if(fs.hasNonEmptyValue(parameter)) {
			if(fs.getValue(parameter).length()!=8) {
				throw new InvalidParameterServerException("start date format is not yyyyMMdd : " + fs.getValue(parameter));
			}
			validateIntegers(fs, parameter);
		}
	}
	
	/**
	 * An absent or empty parameter passes; otherwise every comma-separated token must be an
	 * integer.
	 */
	private void validateIntegers(FormSetting fs, String parameter) throws InvalidParameterServerException{
		if(fs.hasNonEmptyValue(parameter)) {
			List<String> keys = CtuUtil.makeTokens(fs.getValue(parameter), ",");
			for(String key : keys ) {
				if(!CtuUtil.isInteger(key)) {
					throw new InvalidParameterServerException(parameter+" is not Integer :" + key);
				}
			}
		}
	}
	
	private void refreshMeetingOrInstanceCache(WebContext cont) throws ServerException{
		if (getMarsMeetingPath(cont) != null){
			refreshMeetingPath(cont);
		}else{
			refreshMeetingInstancePath(cont);
		}
	}
	
	private void marsSelectIssueType(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String parentForm = fs.getValue("form_name");
		String nameField = fs.getValue("field_name");
		String keyField = fs.getValue("hidden_name");
		
		cont.put("parentForm", parentForm);
		cont.put("nameField", nameField);
		cont.put("keyField", keyField);

		// Only the presence of multi and prt counts, not their values.
		if ( fs.containsKey("multi") ){
			cont.put("multi_select", true);
		}else{
			cont.put("multi_select", false);
		}
		
		List<IssueType> issueTypeList = _marsIF.getIssueTypes(company.getCompanyKey());
		cont.put("issueTypeList", issueTypeList);
		
		List<IssueType> issueArchivedTypeList = _marsIF.getArchivedIssueTypes(company.getCompanyKey());
		cont.put("issueArchivedTypeList", issueArchivedTypeList);
		
		if ( fs.containsKey("prt") ){
			cont.put("Printable", true);
		}else{
			cont.put("Printable", false);
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null, "mars_select_issue_type");
	}
	
	private void MarsReportToFreqReport(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		JSONObject responseData = new JSONObject();

		ValidationException ve = new ValidationException();
		int reportKey = fs.getInt("report_key", -1);
		
		boolean isFreqReport = fs.getValue("isFreqReport").equalsIgnoreCase("Y");
		
		// An absent report_key yields the default -1; the page is then forwarded back to the
		// report list with a warning instead of updating anything.
		if ( reportKey == -1 ){
			ve.addMessage("msg.warning.all_project_report.report_not_found");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "mars_reports_main");
			return;
		}
		
		_marsIF.setFreqMarsReportForUser(user, fs);
		
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}
	
	private void marsSaveIssueToXls( List<Issue> issueList, WebContext cont, MarsReport report ) throws SkipTemplateException, ServerException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		// excel파일 생성
		String filePath = companyIF.makeCompanyIssueExcelFilePath(company, user.getUserID()+new Date().getTime() + "-Issue.xls");
		FileOutputStream fileOut = null;
		try{	
			fileOut = new FileOutputStream(filePath);
			if (!report.getMarsReportHandler(company, user).exportIssuesToXls(company, user, issueList, fileOut)) {
				throw new ServerException("Writing xls failed");
			}
						
		}catch(Exception e){
			_cat.error("getIsFinishIssueStatisticsTitleList", e);
		}finally{
			if (fileOut != null) {
				try {
					fileOut.close();
				}catch(Exception e) {
					//do nothing more
				}
			}
		}
		
		// FileDown
		File file = null;
		try{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "Issue.xls", "application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			// The temporary file is deleted whether or not sending succeeded, so each export
			// leaves no file behind.
			file.delete();
		}
		
		// This method never returns normally: either the SkipTemplateException from sendFile
		// propagates, or this exception is thrown.
		throw new InvalidParameterServerException("cannot download file");	
	}
	
	private void marsReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		List<ProjectBase> projBaseList = projectIF.getManagedProjects(company, user);
		cont.put("projBaseList", projBaseList);
		List<Organization> managedOrgList = resourceIF.getManagedOrgList(company, user, false);
		
		// notHasAuth is set only when the user manages neither a project nor an organization.
		if(projBaseList.size()==0 && managedOrgList.size()==0) {
			cont.put("notHasAuth",true);
		}
		
		Map<Integer, Boolean> reportKey2IsFreqReportMap = new HashMap<>();
		
		Map<Integer, List<MarsReport>> reportMap = _marsIF.getTypeM2MarsReports(company, user);
		//Customize 
		List<MarsReport> issueCustomizeReportList = reportMap.getOrDefault(5,new ArrayList<MarsReport>());
		List<SharedReport> issueCustomizeSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 5);
		
		if (issueCustomizeSharedReportList != null) {
			// Shared reports whose parent is already in the user's own list are dropped, so each
			// report appears only once on the page.
			Set<Integer> reportKeysInIssueCustomizeReportList = issueCustomizeReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueCustomizeSharedReportList.removeIf(report -> reportKeysInIssueCustomizeReportList.contains(report.getParentObjKey()));
		}
		
		cont.put("issueCustomizeReportList", issueCustomizeReportList );
		cont.put("issueCustomizeSharedReportList", issueCustomizeSharedReportList);
		
		//TimeSheet
		List<MarsReport> issueTimeSheetReportList = reportMap.getOrDefault(6,new ArrayList<MarsReport>());
		List<SharedReport> issueTimeSheetSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 6);
		
		if (issueTimeSheetSharedReportList != null) {
			Set<Integer> reportKeysInIssueTimeSheetReportList = issueTimeSheetReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueTimeSheetSharedReportList.removeIf(report -> reportKeysInIssueTimeSheetReportList.contains(report.getParentObjKey()));
		}
		
		cont.put("issueTimeSheetReportList",issueTimeSheetReportList);
		cont.put("issueTimeSheetSharedReportList", issueTimeSheetSharedReportList);
		//HumanResourceTimeSheet
		List<MarsReport> issueHumanResourceTimeSheetReportList = reportMap.getOrDefault(7,new ArrayList<MarsReport>());
		List<SharedReport> issueHumanResourceTimeSheetSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 7);

		if (issueHumanResourceTimeSheetSharedReportList != null) {
			Set<Integer> reportKeysInIssueHumanResourceTimeSheetReportList = issueHumanResourceTimeSheetReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueHumanResourceTimeSheetSharedReportList.removeIf(report -> reportKeysInIssueHumanResourceTimeSheetReportList.contains(report.getParentObjKey()));
		}
		
		
		cont.put("issueHumanResourceTimeSheetReportList",issueHumanResourceTimeSheetReportList);
		cont.put("issueHumanResourceTimeSheetSharedReportList", issueHumanResourceTimeSheetSharedReportList);
		
		
		// peek converts each report's XML query to JSON before the templates use it, while the
		// same pass records the frequent-report flag per report key.
		Stream.of(issueCustomizeReportList, issueTimeSheetReportList, issueHumanResourceTimeSheetReportList)
				.flatMap(Collection::stream)
				.peek(MarsReport::convertXMLQueryToJSON)
				.forEach(report -> reportKey2IsFreqReportMap.put(report.getReportKey(), report.isFreqForUser(user.getUserKey())));
		
		Map<String, Boolean> mrItemClick = getMarsReportItemClickCache(cont);
		cont.put("mrItemClick", mrItemClick);
		
		cont.put("isFreqReportM", reportKey2IsFreqReportMap);
		
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		cont.put("issueArchivedTypeList", _marsIF.getArchivedIssueTypes(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_reports_main");
	}

	private int computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException{
		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		
		// Without objKey, the project's own object key is used.
		int objKey = fs.getInt("objKey", project.getProjObjKey());
		
		WorkPackage wp1 = null;
		int tkey1 = fs.getInt("tkey1", -1);
		// tkey1 only matters when it is positive and is not the project root itself.
		if (tkey1 > 0 && tkey1 != project.getProjObjKey()){
			// A failed tree lookup is ignored on purpose and falls back to searching the project's
			// tasks; only if both find nothing is the key rejected.
			try {
				wp1 = (WorkPackage)treeRoot.getTreeNode(tkey1).getValue();
			}catch(Exception e) {
			}

			if (wp1 == null){
				wp1 = project.getTaskByTaskObjKey(tkey1);
			}
			
			if (wp1 == null){
				throw new InvalidParameterServerException("invalid work package key");
			}
		}
		
		computeTreeInfo(cont, pp, fs, wp1, 1, objKey);

		return objKey;

	}

private void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();
        // Without a "level" field, level and objKey come from the cached path: a task gives 3, a
        // topic gives 2. Otherwise only objKey changes and level keeps the caller's value.
        if (!fs.containsKey("level")) {
            if (pp.getTask() != null) {
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            } else if (pp.getTopic() != null) {
                level = 2;
                objKey = pp.getTopic().getTopicObjKey();
            } else {
                //para doesn't change then
                objKey = pp.getProjObjKey();
            }
        } else {
            //for go project tree overview
            level = fs.getInt("level", 1);
            // A "level" field rebuilds the path from the form's task or topic. It is cached so
            // later requests start from the new node.
            if (level == 3) {
                Task task = _taskIF.computeTask(cont, session, fs);
                objKey = task.getTaskObjKey();
                pp = new ProjectPath(company, user, task);
            } else if (level == 2) {
                Topic topic = _topicIF.computeTopic(cont, session, fs);
                objKey = topic.getTopicObjKey();
                pp = new ProjectPath(company, user, topic);
            }else {
                pp = new ProjectPath(company, user, project);
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        WorkPackage wp = null;

        // A task is the focus only in two-tier projects; otherwise the topic base is used when a
        // topic is set, and wp stays null if neither applies.
        if (project.getProjBase().isTwoTier() && pp.getTask() != null) {
            wp = pp.getTask().getTaskBase();
        } else if (pp.getTopic() != null) {
            wp = pp.getTopic().getTopicBase();
        }
        boolean isPureDetailNoExpand = false;
        boolean showsAllWorkPackage = false;
        boolean isDetailWpExpand = true;

        // The lists are per domain and edited in place; an empty list stands in when the session
        // has none. They are written back in cacheHierarchyTreeInfo.
        List<String> tkey1List = (List) session.getAttribute(cont, domain.getDomainID(), "tkey1List");
        if (tkey1List == null) {
            tkey1List = new ArrayList<String>();
        }
        List<String> tkey2List = (List) session.getAttribute(cont, domain.getDomainID(), "tkey2List");
        if (tkey2List == null) {
            tkey2List = new ArrayList<String>();
        }
        if (fs != null) {
            // checkCmdExtends may add "directExpand" to fs from a one-shot session flag, so it has
            // to run before the directExpand check further down.
            checkCmdExtends(cont, fs, domain.getDomainID());
        }
        // Clicking the toggle of wp1 cycles its state. If it is expanded it collapses. If it is
        // the selected node it loses selection and isDetailWpExpand goes false, so the tkey step
        // below does not reselect it. Otherwise it becomes expanded.
        if (wp1 != null) {
            if (tkey1List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
            } else if (tkey2List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                tkey2List.remove(String.valueOf(wp1.getWorkPackageKey()));
                isDetailWpExpand = false;
            } else {
                tkey1List.add(String.valueOf(wp1.getWorkPackageKey()));
            }
        }
        /*
         * check if selected workpackage change, if true, we need make expand the
         * previous workpackage
         */
        if (tkey2List.size() > 0 && wp != null) {
            int previousObjKey = Integer.parseInt(tkey2List.get(0));
            WorkPackage previousWorkPackage = null;
            // Tree lookup failures are swallowed on purpose; the lookup then falls back to the
            // project's task by key.
            try {
                previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
            } catch (Exception e) {
            }
            if (previousWorkPackage == null) {
                previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
            }
            if (previousWorkPackage != null && previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()) {
                boolean doesPreviousObjHasChidren = false;
                // Only topic (2) and task (3) bases are checked for children; any other type
                // leaves the flag false and the old node is not expanded.
                switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
                case 2:
                    TopicBase tp = (TopicBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tp.hasTopic() || tp.hasTask();
                    break;
                case 3:
                    TaskBase tkb = (TaskBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tkb.hasTask();
                    break;
                }
                if (doesPreviousObjHasChidren) {
                    tkey1List.add(String.valueOf(previousObjKey));
                }
            }
        }
        // this user click this node directly.(click the link name)
        if (fs != null && fs.containsKey("tkey") && isDetailWpExpand && wp != null) {
            tkey2List.clear();
            tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
        }
        // A node is never kept both expanded and selected; selection wins.
        if (wp != null && tkey1List.contains("" + wp.getWorkPackageKey()) && tkey2List.contains("" + wp.getWorkPackageKey())) {
            tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
        }
        if (fs != null && fs.containsKey("hasSubOnFocus")) {
            tkey2List.clear();
        }
        // For direct expand, let all parents of the node expand.
        if (wp != null && fs != null && fs.containsKey("directExpand")) {
            Iterator<TreeNode> it = treeRoot.getTreeNodeChain(wp.getWorkPackageKey()).iterator();
            while (it.hasNext()) {
                int parentKey = it.next().getNodeKey();
                if (!tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey))) {
                    tkey1List.add(String.valueOf(parentKey));
                }
            }
        }
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
        cont.put("objSeqNoMap", project.getWbsCodeMap());
        // Pure-detail and show-all modes are always off here.
        List treeList = projectIF.getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, showsAllWorkPackage, "", user);
        cacheHierarchyTreeInfo(cont, project, level, objKey, tkey1List, tkey2List, treeList);
	}

    /**
     * Stores the tree view state in the session for this domain, then forwards to the cache page.
     */
    private void cacheHierarchyTreeInfo(WebContext cont, Project ViewProject, int level, int objKey, List tkey1List, List tkey2List, List treeList) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        // docBase is kept only while the viewed project is a doc holder.
        if (!ViewProject.getProjBase().isDocHolder()) {
            session.removeAttribute(cont, domainID, "docBase");
        }
        session.setAttribute(cont, domainID, "ViewProject", ViewProject);
        // A negative level or key leaves the earlier session value in place.
        if (level >= 0) {
            session.setAttribute(cont, domainID, "level", String.valueOf(level));
        }
        if (objKey >= 0) {
            session.setAttribute(cont, domainID, "SelectedObjKey", String.valueOf(objKey));
        }
        session.setAttribute(cont, domainID, "tkey1List", tkey1List);
        session.setAttribute(cont, domainID, "tkey2List", tkey2List);
        session.setAttribute(cont, domainID, "treeList", treeList);
        // Forward errors are ignored; the session has already been updated.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        } catch (Exception e) {
        }
    }

    /**
     * If the session flag ViewDirectExpand is set, marks the form setting for
     * direct expansion and resets the flag.
     *
     * @param cont
     * @param fs
     */
    private void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        // The flag acts once: it is reset to false after it marks fs.
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        if (directExpandBoolean != null && directExpandBoolean) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    private MeetingDiscussion computeMeetingDiscussion(WebContext cont, FormSetting fs) throws ServerException {
        MeetingDiscussion meetingDiscussion = null;
        if (fs != null) {
            // A missing or negative ID puts null into the context.
            int discussionID = fs.getInt("meetingDiscussionID", -1);
            if (discussionID >= 0) {
                meetingDiscussion = _marsIF.getMeetingDiscussion(discussionID);
            }
        }
        cont.put("meetingDiscussion", meetingDiscussion);
        return (meetingDiscussion);
    }

    private void marsMeeting(WebContext cont) throws ServerException, SkipTemplateException {
        // A meeting path takes precedence over a meeting instance path; with neither, the search
        // page is shown.
        if (getMarsMeetingPath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_overview");
        } else if (getMarsMeetingInstancePath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        } else {
            rm.forwardRequest(cont, "mars_search_meeting");
        }
    }

    @SuppressWarnings("unused")
    private void marsMeetingOverview(WebContext cont) throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        // The module check runs before any forward, so companies without it get only the warning
        // page.
        if (!company.hasMeetingModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (getMarsMeetingPath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        } else if (getMarsMeetingInstancePath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }

    private void marsMeetingNotificationSetting(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        if (getMarsMeetingPath(cont) != null) {
            cont.put("isMeeting", true);
            cont.put("meetingInfo", getMarsMeetingPath(cont));
            // Only the meeting's manager or host can manage it, and never once it is cancelled.
            boolean canManage = getMarsMeetingPath(cont).getMeetingBase().getManager() == user.getUserKey() || getMarsMeetingPath(cont).getMeetingBase().getHost() == user.getUserKey();
            cont.put("canManage", canManage && !getMarsMeetingPath(cont).getMeetingBase().isCancelled());
            getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);
        } else if (getMarsMeetingInstancePath(cont) != null) {
            MeetingInstance mi = getMarsMeetingInstancePath(cont);
            cont.put("isMeeting", false);
            cont.put("meetingInfo", mi);
            // The authorizer is expected to be in the context already.
            MarsMeetingAuthorizer marsMeetingAuthorizer = (MarsMeetingAuthorizer) cont.get("marsMeetingAuthorizer");
            // An object key of 0 for both formal and draft minutes means no minutes exist. Only
            // then can the instance be managed.
            boolean noHasMiunte = (mi.getMeetingInstanceBase().getFormalMMObjKey() == 0) && (mi.getMeetingInstanceBase().getDraftMMObjKey() == 0);
            cont.put("canManage", marsMeetingAuthorizer.canCancel() && noHasMiunte && !mi.getMeetingInstanceBase().isCancelled());
            cont.put("sendLog", _marsIF.getMeetingInstanceSendNotificationLog(mi.getMeetingInstanceBase().getInstanceID()));

            mi.getMeetingInstanceBase().toFormSetting(fs);
        }

        String originalMailList = fs.getValue("meeting_alarm_email_list");
        StringBuilder hiddenMailStr = new StringBuilder();
        // The stored address list is split. The returned part is shown, and whatever
        // processSaveMail writes to the builder goes into a separate hidden field.
        String showMail = notifierIF.processSaveMail(originalMailList, hiddenMailStr);

        fs.put("meeting_alarm_email_list", showMail);
        fs.put("hidden_extra_email_list", hiddenMailStr.toString());

        TMWMUtil.setLanguage(cont, user.getLanguage());
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_notification_setting");
    }

    private void marsIssue(WebContext cont) throws ServerException, SkipTemplateException {
        // A positive issue path means an issue is selected.
        if (getMarsIssuePath(cont) > 0) {
            rm.forwardRequest(cont, "mars_issue_overview");
        } else {
            rm.forwardRequest(cont, "mars_search_issue");
        }
    }

    public void setupMarsIssueMenu(WebContext cont) throws ServerException {
        int issuePath = getMarsIssuePath(cont);
        if (issuePath > 0) {
            cont.put("issue", _marsIF.getIssue(issuePath));
        }
    }

    /**
     * queryFs：用于存放上次用户查询条件
     */
    private void marsSearchIssue(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting(cont.getRequest());
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap"))));

        boolean isAdvancedSearch = fs.getInt("query_type", 0) == 1;
        // An explicit isPage overrides show_by_page; paging is on by default.
        boolean isPage = (fs.getValue("isPage", fs.getValue("show_by_page", "Y")).equalsIgnoreCase("Y")) ? true : false;

        cont.put("show_by_page", isPage ? "Y" : "N");

        List<Integer> worksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(company);
        cont.put("worksheetsObjKeyList", worksheetsObjKeyList);

        // A project limit in the context overrides the form's value.
        if (cont.get("limitProjObjKey") != null) {
            int limitProjObjKey = Integer.valueOf("" + cont.get("limitProjObjKey"));
            fs.put("limitProjObjKey", String.valueOf(limitProjObjKey));
        }
        int limitProjObjKey = fs.getInt("limitProjObjKey", -1);
        // A positive key fixes the search to that one project and fills in its name for display.
        if (limitProjObjKey > 0) {
            ProjectBaseBrief pbb = projectIF.getProjBaseBrief(company.getCompanyKey(), limitProjObjKey);
            fs.put("keyProjects", String.valueOf(pbb.getProjObjKey()));
            fs.put("txtProjects", pbb.getProjName());

            fs.put("isProjLimitSearch", "1");

        } else if (!fs.containsKey("keyProjects")) {
            fs.put("keyProjects", String.valueOf(limitProjObjKey));
            fs.put("txtProjects", "");

            fs.put("isProjLimitSearch", "1");
        }
        boolean isFirstInPage = false;
        // First entry carries none of the query, cache, sort or page fields. It runs a default
        // query for the current user's issues with state 2.
        if (!fs.containsKey("do_query") && !fs.containsKey("do_cache") && !fs.containsKey("sort_mars_issue") && !fs.containsKey("page") && !fs.containsKey("isPage")) {//刚进入页面
            isFirstInPage = true;
            fs.put("do_query", "true");
            fs.put("owner_key", String.valueOf(user.getUserKey()));
            fs.put("owner_key_show", user.getDisplayName());
            fs.put("state", "2");
        }

        boolean isResetCachedQueryFs = true;
        ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
        boolean isFromForm = false;
        if (fs.getValue("do_query").equals("true")) {
            // Quick-search (qs_) or advanced (as_) fields are copied onto the common names the
            // query reads.
            if (!isFirstInPage) {//非首次进入本页面才去读表单值
                String summary = fs.getValue("qs_summary");
                String ownerKeyShow = fs.getValue("qs_owner_key_show");
                String ownerKey = fs.getValue("qs_owner_key");
                String state = fs.getValue("qs_state");
                String stateExtra = fs.getValue("qs_state_extra");
                if (isAdvancedSearch) {
                    summary = fs.getValue("as_summary");
                    ownerKeyShow = fs.getValue("as_owner_key_show");
                    ownerKey = fs.getValue("as_owner_key");
                    state = fs.getValue("as_state");
                    stateExtra = fs.getValue("as_state_extra");
                }
                fs.put("summary", summary);
                fs.put("owner_key_show", ownerKeyShow);
                fs.put("owner_key", ownerKey);
                fs.put("state", state);
                fs.put("state_extra", stateExtra.trim());//去掉首尾空格
                isFromForm = true;
            }
            try {
                List<Issue> result = _marsIF.queryMarsIssue(company, user, fs);

                /* 需要过滤掉已经被忽略的问题 */
                Set<Integer> ignoreIssueKeyList = collectIgnoreIssueKeyListForSearchingIssue(company, user, fs);
                if (ignoreIssueKeyList.size() > 0) {
                    // Walking backwards keeps the indexes of unvisited entries valid while
                    // removing.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        Issue issue = result.get(i);
                        if (ignoreIssueKeyList.contains(issue.getIssueObjKey())) {
                            result.remove(i);
                        }
                    }
                }

                // The fresh result replaces the cached list.
                listSortInfo.setList(-1, result, app.getRecordsPerPage());//堆列表设置默认值

            } catch (ValidationException ve) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
            }

        } else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_issue") || fs.containsKey("page") || fs.containsKey("isPage")) {
            //设置一下是否用翻页
            if (fs.containsKey("isPage")) {
                // Zero records per page switches paging off.
                int recordsPerPage = isPage ? app.getRecordsPerPage() : 0;
                listSortInfo.setRecordNumPerPage(recordsPerPage);
            }
            listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
            //翻页或者换子页面回来,不要刷新缓存的查询条件.
            isResetCachedQueryFs = false;
        }

        Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();

        if (listSortInfo != null) {
            List<Issue> issueList = (List<Issue>) listSortInfo.getList();
            if (issueList != null) {
                //对于项目问题，获得所属项目的Project对象
                for (Issue issue : issueList) {
                    Project proj = null;
                    // A Project is loaded only for project issues whose root key is a worksheet;
                    // otherwise the authorizer gets null.
                    if (issue != null && issue.isProjIssue() && worksheetsObjKeyList.contains(issue.getRootObjKey())) {
                        proj = projectIF.getProject(company, issue.getRootObjKey());
                    }
                    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
                    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
                    issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
                }
            }
        }
        //优先级与问题类型的组合列表
        int issue_type_key_query = fs.getInt("issue_type", 0);
        List<IssuePriority> issueTypePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(), issue_type_key_query);
        if (fs.containsKey("msgFromNotificationK")) {
            String msgFromNotificationK = fs.getValue("msgFromNotificationK");
            cont.put("msgFromNotificationK", msgFromNotificationK);
        }
        cont.put("issueTypePriorityList", issueTypePriorityList);
        cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
        cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
        cont.put("issuePriorityList", _marsIF.getIssuePriorities(company.getCompanyKey()));
        cont.put("issueAuthorizerMap", issueAuthorizerMap);

        setupMarsIssueMenu(cont);

        cont.put("Printable", fs.containsKey("prt"));
        cont.put("isFromForm", isFromForm);
        // queryFs is saved only for a new query. The form is always filled from the session copy,
        // so paging shows the last query's conditions.
        if (isResetCachedQueryFs) {
            session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);
        }
        TMWMUtil.setFormSetting(cont, (FormSetting) session.getAttribute(cont, domain.getDomainID(), "queryFs"));

        TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_search_issue");
    }

    /**
 * Handles Mars meeting, action and search web requests.
 */


	/**
	* Collect the ignored issue key list while doing a newly relating.
	*
	* @param company the company.
	* @param user the user.
	* @param fs the form-submit module.
	* @return the ignored issue key list.
	* @throws ServerException if a lookup fails.
	*/
	public Set<Integer> collectIgnoreIssueKeyListForSearchingIssue(Company company,
	                                                              User user,
	                                                              FormSetting<?> fs)
		throws ServerException
	{
		// A set, so a key found by several sources appears once.
		Set<Integer> ignoreIssueKeyList = new HashSet<Integer>();

		if (fs.containsKey("ignoreReferencedObjKey") && fs.containsKey("rootObjKey"))
		{
			int rootObjKey = fs.getInt("rootObjKey", -1);
			int referencedObjKey = fs.getInt("ignoreReferencedObjKey", -1);
			// Both keys must parse to non-negative values. -1 stands for an absent or unreadable
			// parameter.
			if (rootObjKey >= 0 && referencedObjKey >= 0)
			{
				//Collect the issues of children issues.
				List<Issue> childIssueList = _marsIF
					.getAllIssuesByParentKey(
						rootObjKey,
						referencedObjKey);
				for (Issue childIssue : childIssueList)
				{
					ignoreIssueKeyList.add(childIssue.getIssueObjKey());
				} //End of for(Issue childIssue : childIssueList)

				//Collect the issues of referenced issues.
				List<RelatedIssue> findReferencedIssues = _marsIF
					.getReferencedIssues(referencedObjKey);
				// Only referenced issues that pass the user's security filter are added to the
				// ignore set.
				List<RelatedIssue> referencedIssueList = _marsIF
					.filterRelatedIssueBySecurity(user, findReferencedIssues);
				for (RelatedIssue referencedIssue : referencedIssueList)
				{
					ignoreIssueKeyList.add(referencedIssue.getIssueObjKey());
				} //End of for(RelatedIssue referencedIssue :
				  //referencedIssueList)
			}
		}

		// Any one of these keys enters the block, but nothing is collected unless
		// ignoreMeetingObjKey is present and non-negative.
		if (fs.containsKey("ignoreMeetingObjKey") || fs.containsKey("ignoreMeetingInstanceID") ||
		    fs.containsKey("ignoreMmObjKey"))
		{
			int meetingObjKey = fs.getInt("ignoreMeetingObjKey", -1);
			int instanceID = fs.getInt("ignoreMeetingInstanceID", -1);
			int mmObjKey = fs.getInt("ignoreMmObjKey", -1);
			if (meetingObjKey >= 0)
			{
				List<MeetingDiscussion> childDiscussionList = new ArrayList<MeetingDiscussion>();

				// An instance ID of 0 or less means the whole meeting. Otherwise only that
				// instance is used, plus its minutes when mmObjKey is positive.
				if (instanceID <= 0)
				{
					childDiscussionList.addAll(_marsIF
						.getMeetingDiscussionsByMeeting(
							meetingObjKey,
							company));
				}
				else
				{
					childDiscussionList.addAll(_marsIF
						.getMeetingDiscussionsByMeetingInstance(
							meetingObjKey,
							instanceID,
							company));

					if (mmObjKey > 0)
						childDiscussionList.addAll(_marsIF
							.getMeetingDiscussionsByMeetingMinutes(
								meetingObjKey,
								instanceID,
								mmObjKey,
								company));
				}

				for (MeetingDiscussion childDiscussion : childDiscussionList)
				{
					ignoreIssueKeyList.add(childDiscussion.getIssueObjKey());
				} //End of for(MeetingDiscussion childDiscussion : childDiscussionList)
			}
		}

		if (fs.containsKey("ignoreIssueKeys"))
		{
			List<String> ignoreIssueKeys = com.fenmetia.framework.common.CtuUtil
				.makeTokens(fs.getValue("ignoreIssueKeys"), ",");
			for (String issueKeyText : ignoreIssueKeys)
			{
				// Blank tokens are skipped, and a token that does not parse as an int is dropped
				// without affecting the others.
				if (issueKeyText.trim().length() > 0)
				{
					try
					{
						int issueKey = Integer.parseInt(issueKeyText);
						ignoreIssueKeyList.add(issueKey);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		return ignoreIssueKeyList;
	}


	/**
	* Search meetings.
	*/
	private void marsSearchMeeting(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		// Companies without the meeting module get an access-violation warning before any lookup.
		if (!company.hasMeetingModule())
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		//JSP file dir.
		getMarsMeetingOrInstancePath(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		List<MeetingInstanceBase> result = new ArrayList<MeetingInstanceBase>();
		int queryType = fs.getInt("query_type", 0);
		boolean isAdvancedSearch = (queryType == 1);

		String showByPage = fs.getValue("show_by_page", "Y");
		// An explicit isPage parameter overrides show_by_page, and both default to Y.
		boolean isPage = fs.getValue("isPage", showByPage).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");

		boolean usePreviousQueryValue = false;
		//First into this page
		if (!fs.containsKey("btnSearch")
		  && !fs.containsKey("do_cache")
		  && !fs.containsKey("sort_mars_meeting_instance")
		  && !fs.containsKey("page"))
		{
			CtuDate fromCtuDate = companyIF.getToday(company);
			CtuDate toCtuDate = companyIF.getToday(company);
			fromCtuDate.addDays(-7);
			toCtuDate.addDays(7);
			CalendarParams params = new CalendarParams(1, fromCtuDate);
			
			fs.put("from_meeting_date", params.getStartDate().toString());
			
			params = new CalendarParams(1, toCtuDate);
			fs.put("to_meeting_date", params.getEndDate().toString());
		}

		try
		{
			// Sorting, paging, cache and page-size requests without btnSearch do not query again.
			// They reuse the session sort info, the permission maps and the stored queryFs.
			if (!fs.containsKey("btnSearch") &&
			  (fs.containsKey("do_cache")
			    || fs.containsKey("sort_mars_meeting_instance")
			    || fs.containsKey("page")
			    || fs.containsKey("isPage")))
			{
				ListSortInfo listSortInfo = SortUtil.makeSessionMarsMeetingInstanceSortInfo(cont,
					session);
				usePreviousQueryValue = true;

				if (fs.containsKey("isPage"))
				{
					// Turning paging off passes 0 records per page.
					int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
					listSortInfo.setRecordNumPerPage(recordsPerPage);
				} //End of if(fs.containsKey("isPage"))

				makeSessionMarsSearchMeetingAndMinute(cont);
				// -1 is passed for a missing sort or page parameter.
				listSortInfo.setAttrIndex(fs.getInt("sort_mars_meeting_instance", -1));
				listSortInfo.setPageNum(fs.getInt("page", -1));
			}
			else
			{
				/////////////////////////////////////////////
				//(1)Check the validation
				_marsIF.validationMarsSearchMeeting(rb, fs);

				//(2)Retrieve the query values from different start choice.
				if (isAdvancedSearch)
				{
					fs.put("summary", fs.getValue("as_summary"));
					fs.put("keyProjects", fs.getValue("as_keyProjects"));
					fs.put("txtProjects", fs.getValue("as_txtProjects"));

					String meetingDateFrom = fs.getValue("from_meeting_date");
					String meetingDateTo = fs.getValue("to_meeting_date");
					CtuDate meetingCtuDateFrom = null;
					CtuDate meetingCutDateTo = null;

					CtuDate today = companyIF.getToday(company);
					CalendarParams todayParams = new CalendarParams(1, today);
					CtuDate thisWeekFirstDate = todayParams.getStartDate();

					meetingCtuDateFrom = new CtuDate(meetingDateFrom);
					meetingCutDateTo = new CtuDate(meetingDateTo);

					int meetingDurationFrom = 0, meetingDurationTo = 0;
					if (!meetingDateFrom.trim().isEmpty())
					{
						CalendarParams params = new CalendarParams(1,
							meetingCtuDateFrom);

						// An advanced search stores its dates as week counts, so a later quick
						// search rebuilds a comparable range. A from-date in this week or later
						// counts as 1 week; an earlier one counts whole weeks, e.g. daysBetween 21
						// gives 3 and 10 gives 1, while 1 to 6 truncates to 0.
						if (thisWeekFirstDate.isOlderOrEqual(params.getStartDate()))
						{
							meetingDurationFrom = 1;
						}
						else
						{
							int days = thisWeekFirstDate.daysBetween(params.getStartDate());
							int weeks = 0;
							// A zero day difference is forced to 1 week so the duration is never 0
							// here. Only a nonzero gap under 7 days can give 0.
							if (days == 0)
								weeks = 1;
							else
								weeks = days / 7;
							meetingDurationFrom = weeks;
						}
					}

					if (!meetingDateTo.trim().isEmpty())
					{
						CalendarParams params = new CalendarParams(1,
							meetingCutDateTo);

						// This test is the mirror of the from-date one: a to-date period starting
						// no later than this week counts as 1. A later one gets its week count by
						// the same truncating division.
						if (!thisWeekFirstDate.isOlder(params.getStartDate()))
						{
							meetingDurationTo = 1;
						}
						else
						{
							int days = thisWeekFirstDate.daysBetween(params.getStartDate());
							int weeks = 0;
							if (days == 0)
								weeks = 1;
							else
								weeks = days / 7;
							meetingDurationTo = weeks;
						}
					}

					fs.put("from_meeting_duration","" + meetingDurationFrom);
					fs.put("to_meeting_duration", "" + meetingDurationTo);
					
				}
				else
				{
					fs.put("summary", fs.getValue("qs_summary"));
					fs.put("keyProjects", fs.getValue("qs_keyProjects"));
					fs.put("txtProjects", fs.getValue("qs_txtProjects"));

					// Quick search works backwards from week counts, defaulting to 1. For example,
					// a from-duration of 2 starts at the period containing today minus 14 days.
					int meetingDurationFrom = fs.getInt("from_meeting_duration", 1);
					int meetingDurationTo = fs.getInt("to_meeting_duration", 1);
					CtuDate fromCtuDate = companyIF.getToday(company);
					CtuDate toCtuDate = companyIF.getToday(company);
					fromCtuDate.addDays(-7 * meetingDurationFrom);
					toCtuDate.addDays(7 * meetingDurationTo);
					CalendarParams params = new CalendarParams(1, fromCtuDate);

					// A count of 0 or less stores an empty date instead of one computed from
					// today.
					if (meetingDurationFrom > 0)
						fs.put("from_meeting_date", params.getStartDate().toString());
					else
						fs.put("from_meeting_date", "");

					params = new CalendarParams(1, toCtuDate);
					if (meetingDurationTo > 0)
						fs.put("to_meeting_date", params.getEndDate().toString());
					else
						fs.put("to_meeting_date", "");
				}

				//(3)Do query
				Map<Integer,Boolean> canViewInstance = new HashMap<Integer,Boolean>();
				Map<Integer,Boolean> canEditInstance = new HashMap<Integer,Boolean>();
				
				result = _marsIF.searchMeetingsAndMinutes(user,
					company,
					fs,
					canViewInstance,
					canEditInstance);
					
				//(4)Create the sorted list
				ListSortInfo listSortInfo = new ListSortInfo(9);
				// The query may return null, so an empty list is substituted before it reaches
				// ListSortInfo.
				if (result == null)
					result = new ArrayList<MeetingInstanceBase>();
				listSortInfo.setList(-1, result, (isPage ? app.getRecordsPerPage() : 0));
				// The view and edit maps filled by searchMeetingsAndMinutes are cached. Later sort
				// or page requests, which skip the query, can then still render permissions.
				setSessionMarsSearchMeetingAndMinute(cont,canViewInstance, canEditInstance);
				
				SortUtil.setMarsMeetingInstanceListSortInfo(cont, session, listSortInfo);

				// queryFs is what a later cached request redisplays as the form values.
				session.setAttribute(cont, domainID, "queryFs", fs);

			}
		}
		catch (ValidationException ve)
		{
			// On validation failure the session sort info and maps are still prepared so the page
			// renders. The rejected input is saved as queryFs and shown again.
			SortUtil.makeSessionMarsMeetingInstanceSortInfo(cont, session);
			makeSessionMarsSearchMeetingAndMinute(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			session.setAttribute(cont, domainID, "queryFs", fs);
		}

		List<MeetingClassification> meetingClassifications = _marsIF
			.getMeetingClassifications(company.getCompanyKey());
		cont.put("meetingClassificationList", meetingClassifications);

		if (usePreviousQueryValue)
		{
			TMWMUtil.setFormSetting(cont, (FormSetting<?>) session
				.getAttribute(cont, domainID, "queryFs"));
		}
		else
		{
			TMWMUtil.setFormSetting(cont, fs);
		}

		TMWMUtil.setDisplay(cont, null, "mars_meeting", "mars_search_meeting");
	}


	/**
	* Stores the per-instance view and edit permission maps in the session
	* and puts them into <code>cont</code>.
	*/
	private void setSessionMarsSearchMeetingAndMinute(WebContext cont, Map canViewInstance, Map canEditInstance)
	{
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		
		session.setAttribute(cont,domainID, "MarsCanViewMeetingInstance", canViewInstance);
		session.setAttribute(cont,domainID, "MarsCanEditMeetingInstance", canEditInstance);
		
		cont.put("MarsCanViewMeetingInstance",canViewInstance);
		cont.put("MarsCanEditMeetingInstance",canEditInstance);
		
	}
	
	/**
	* Reads the cached per-instance view and edit permission maps from the
	* session, stores them back and puts them into <code>cont</code>.
	*/
	private void makeSessionMarsSearchMeetingAndMinute(WebContext cont)
	{
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		// The maps are read and written back unchanged, so the session keeps them for further
		// cached requests.
		Map canViewInstance = (Map)session.getAttribute(cont, domainID, "MarsCanViewMeetingInstance");
		Map canEditInstance = (Map)session.getAttribute(cont, domainID, "MarsCanEditMeetingInstance");
		
		session.setAttribute(cont,domainID, "MarsCanViewMeetingInstance", canViewInstance);
		session.setAttribute(cont,domainID, "MarsCanEditMeetingInstance", canEditInstance);
		
		cont.put("MarsCanViewMeetingInstance",canViewInstance);
		cont.put("MarsCanEditMeetingInstance",canEditInstance);
	}
	
	/**
	* Search a list of actions.
	*/
	private void marsSearchAction(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		int queryType = fs.getInt("query_type", 0);
		boolean isAdvancedSearch = (queryType == 1);
		String showByPage = fs.getValue("show_by_page", "Y");
		boolean isPage = fs.getValue("isPage", showByPage).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");

		boolean notFirstIn = true;
		// On the first visit with no query, cache, sort, page or isPage parameter, the form is
		// seeded to list the user's own actions in state 2. do_query is set so the query runs at
		// once.
		if (!fs.containsKey("do_query")
		    && (!fs.containsKey("do_cache"))
		    && (!fs.containsKey("sort_mars_action"))
		    && (!fs.containsKey("page"))
		    && (!fs.containsKey("isPage"))
		    )
		{
			notFirstIn = false;
			fs.put("show_by_page", "Y");
			fs.put("query_type", "0");
			fs.put("do_query", "true");
			fs.put("owner_key", String.valueOf(user.getUserKey()));

			fs.put("owner_key_show", user.getDisplayName());
			fs.put("state", "2");
		}

		boolean isResetCachedQueryFs = true;
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsActionSortInfo(cont,
			session);
		if (fs.getValue("do_query").equals("true"))
		{
			try
			{
				// A first visit uses the seeded values directly. Later submissions copy the qs_ or
				// as_ fields, depending on query_type, onto the plain names the query reads.
				if (notFirstIn)
				{
					String summary = fs.getValue("qs_summary");
					String owner_key_show = fs.getValue("qs_owner_key_show");
					String owner_key = fs.getValue("qs_owner_key");
					String state = fs.getValue("qs_state");
					String stateExtra = fs.getValue("qs_state_extra");
					if (isAdvancedSearch)
					{
						summary = fs.getValue("as_summary");
						owner_key_show = fs.getValue("as_owner_key_show");
						owner_key = fs.getValue("as_owner_key");
						state = fs.getValue("as_state");
						stateExtra = fs.getValue("as_state_extra");
					}

					fs.put("summary", summary);
					fs.put("owner_key_show", owner_key_show);
					fs.put("owner_key", owner_key);
					fs.put("state", state);
					fs.put("state_extra", stateExtra.trim());
				} //End of if(notFirstIn)

				List<Action> searchResult = new ArrayList<Action>(_marsIF
					.queryMarsAction(
						company,
						user,
						fs,
						isAdvancedSearch));

				int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
				
				listSortInfo.setList(-1, searchResult, recordsPerPage);
			}
			catch (ValidationException ve)
			{
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
		}
		else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_action") || fs.containsKey("page")
		    ||fs.containsKey("isPage"))
		{
			if (fs.containsKey("isPage"))
			{
				int recordsPerPage = (isPage ? app.getRecordsPerPage() : 0);
				listSortInfo.setRecordNumPerPage(recordsPerPage);
			} //End of if(fs.containsKey("isPage"))
			
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_action", -1));
			listSortInfo.setPageNum(fs.getInt("page", -1));
			// The stored queryFs is kept only on the cached path. Every query, including one that
			// fails validation, replaces it with the current form.
			isResetCachedQueryFs = false;
		}

		// Report permissions are computed only for the actions the list info currently holds.
		List<Action> actionsInCurrentPage = listSortInfo.getList();
		cont.put("canReportActionKeys", _marsIF
			.getCanReportActionKeyList(
				company,
				user,
				actionsInCurrentPage));
		setupMarsIssueMenu(cont);

		cont.put("Printable", fs.containsKey("prt"));

		if (isResetCachedQueryFs)
			session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);

		TMWMUtil.setFormSetting(cont, (FormSetting<?>) session
			.getAttribute(cont, domain.getDomainID(), "queryFs"));
	
		TMWMUtil.setDisplay(cont, null, "mars_search_action", "mars_search_action");
	}


	/**
	* Retrieve all information in meeting setting page.
	*/
	private void marsMeetingSetting(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		//JSP file dir.
		getMarsMeetingOrInstancePath(cont);

		// Only meeting admins, admins and super users pass. Everyone else gets an
		// AccessViolationServerException before any data is loaded.
		if (user.hasRole("meeting_admin") || user.isAdmin() || user.hasRole("super_user")) {}
		else
			throw new AccessViolationServerException("Access deny, user "
				+ user.getUserKey()
				+ " can't edit meeting setting");

		List meetingRooms = _marsIF.getAllMeetingRooms(company.getCompanyKey());
		List meetingClassifications = _marsIF.getMeetingClassifications(company.getCompanyKey());

		cont.put("meetingLocationList", meetingRooms);
		cont.put("securityLevelList", meetingClassifications);
		cont.put("defaultAlarmWhen", company.getMeetingAlarmWhen());
		cont.put("companyKey", company.getCompanyKey());
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "mars_meeting_setting", "mars_meeting_setting");
	}
	
	/**
	 * Loads an issue with its project, path, workflow state and UDA values into the context. It
	 * then dispatches to the action page or overview depending on project membership and view
	 * rights.
	 */
	private void checkOutMarsIssueDetail(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);	
		
		// The issue is placed in the context before the null check, so on an unknown key the
		// context holds null when the exception is thrown.
		cont.put("issue", issue);

		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		
		// A root key of 0 means the issue has no root object, so its path is cached from the issue
		// key instead.
		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);
		
		Project project = null;
		
		if (issue.isProjIssue()) {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}
		
		if(project!=null)
		{
			ProjTeam projTeam = project.getProjTeam();
			UserProjRole userRole = projTeam.getUserProjRole(user.getUserKey());
			cont.put("UserProjRole", userRole);
		}
		ProjectPath projectPath=null;
		// Any failure reading the cached path is ignored. A path is then built only when the issue
		// has a project, so for other issues null is stored and cached under both context keys.
		try
		{
			projectPath=ProjectPath.getCachedProjectPath(cont, session, false);
		}
		catch(Exception e){}
		
		if(projectPath==null && project!=null)
		{
			boolean isPopupEdit = fs.getBool("isPopupEdit");
			projectPath=new ProjectPath(company, user, project, isPopupEdit);
		}
		cont.put("projectPath", projectPath);
		cont.put("ProjectPath", projectPath);
		ProjectPath.cacheProjectPath(cont, session, projectPath);		

		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
		
		// A state instance exists only for a positive key. Only then are stateInstance and
		// processExecuting set.
		if (issue.getWorkflowStateInstanceKey() > 0) {
			StateInstance stateInstance = taskFlowIF
					.loadStateInstance(company.getCompanyKey(), issue.getWorkflowStateInstanceKey());
			cont.put("stateInstance", stateInstance);
			cont.put("processExecuting", Boolean.valueOf(true));
		}
		boolean isPopupEdit = fs.getBool("isPopupEdit");
		if(isPopupEdit)
			cont.put("isPopupEdit", true);
		Action action=null;
		
		// The action is looked up only when the parameter is present. Without an action, no action
		// authorizer is created and the first dispatch branch cannot match.
		if(fs.containsKey("actionObjKey"))
		{
			action=issue.getAction(fs.getInt("actionObjKey", -1));
		}	
		MarsActionAuthorizer actionAuthorizer=null;
		if(action!=null)
		{
			actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);
		}
		
		IssueType issueType = _marsIF.getIssueType(issue.getIssueTypeKey());
		cont.put("IssueType", issueType);
		cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
		// 取得 UDA
		Map<Integer, String> udaMapByRefNo = new HashMap<>();
	
		MarsModule marsModule = _marsIF.getMarsModule(company);
		List<CommonAttributeDef> udaDefList = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
		// Only attributes of category 3 with a non-negative refNo are kept. A missing value is
		// stored as "" so every kept refNo maps to a string.
		for (CommonAttributeDef udaDef : udaDefList) {
			if (udaDef.getCategory() != 3) {
				continue;
			}
			int refNo = udaDef.getRefNo();
			if (refNo < 0) {
				continue;
			}
			String value = issue.getUdaValue(refNo);
			udaMapByRefNo.put(refNo, (value == null) ? "" : value);
		}
		cont.put("udaMapByRefNo", udaMapByRefNo);
		
		// Branch order matters: for an issue outside a project, a viewable action is checked
		// before issue-level view, so the action page is served even when the issue itself is not
		// viewable. Anything not matched ends in an access violation.
		if(project==null &&action!=null && actionAuthorizer!=null &&actionAuthorizer.canView())
		{
			rm.forwardRequest(cont, "mars_issue_action");
		}
		else if(project==null && issueAuthorizer.canView())
		{
			
			String accessEmailLinkWithoutLogin = "accessEmailLinkWithoutLogin";//是否登入後從E-mail連結進入
			// The redirect is set only when the flag is non-blank and both keys are positive.
			// pkey=5, objKey=42 gives the CHTTP prefix plus
			// "/mars_checkout_issue_detail?pkey=5&objKey=42". The same rule is repeated in the
			// project branch.
			if (fs.containsKey(accessEmailLinkWithoutLogin) && !fs.getValue(accessEmailLinkWithoutLogin, "").isBlank()) {
				
				int pkey = fs.getInt("pkey", 0);
				int objKey = fs.getInt("objKey", 0);
				
				if (pkey > 0 && objKey > 0) {
					cont.put("redirectUrl",
							TMWMUtil.getCHTTP(cont) + "/mars_checkout_issue_detail" + String.format("?pkey=%s&objKey=%s", pkey, objKey));
				}
				
			}

			TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "worksheet_application");		
		}
		else if(project!=null && issueAuthorizer.canView())
		{
			// Inside a project, tab 2 forwards to the action page. Any other or missing tab shows
			// the overview.
			if (fs.getInt("selectedTab", -1) == 2) {
				rm.forwardRequest(cont, "mars_issue_action");
			}
			else
			{
				
				String accessEmailLinkWithoutLogin = "accessEmailLinkWithoutLogin";//是否登入後從E-mail連結進入
				if (fs.containsKey(accessEmailLinkWithoutLogin) && !fs.getValue(accessEmailLinkWithoutLogin, "").isBlank()) {
					
					int pkey = fs.getInt("pkey", 0);
					int objKey = fs.getInt("objKey", 0);
					
					if (pkey > 0 && objKey > 0) {
						cont.put("redirectUrl",
								TMWMUtil.getCHTTP(cont) + "/mars_checkout_issue_detail" + String.format("?pkey=%s&objKey=%s", pkey, objKey));
					}
					
				}
				
				
				TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "worksheet_application");
			}
		}
		else
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
	}
	
	/**
	 * Shows the full issue detail. The view check runs before any related meetings, work items or
	 * logs are loaded.
	 */
	private void viewMarsIssueDetail(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		
		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont,issueObjKey); 
		
		Project project = null;
		
		if (issue.isProjIssue()) {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}
		
		List<UserBrief> issueToDoOwners=taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project,issueToDoOwners,_marsIF, companyIF);
		if (!issueAuthorizer.canView()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
		}
		
		// get related meeting discussion of this issue
		List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
		Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);
		
		// get related work items of this issue
		MultiValueTreeMap relatedWorkItemMap = _marsIF.makeGroupRelatedWorkItemList(_marsIF.getRelatedWorkItems(issue.getIssueObjKey()));
		_marsIF.getRelatedWorkItemSummaryMap(company, relatedWorkItemMap);
		
		Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);
		
		cont.put("isShowControlButton", Boolean.TRUE);
		cont.put("ViewProject", project);
		cont.put("issue", issue);
		MarsModule marsModule = _marsIF.getMarsModule(company);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
		cont.put("marsAttributeDetailOrder",marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		// get mod-log of this issue
		cont.put("issueModLogList", _marsIF.getMarsModLogs(issue.getIssueObjKey()));
		cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
		cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
		cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
		// Only an action of this issue gets its action mod-log.
		int actionObjKey=fs.getInt("actionObjKey", -1);
		if(actionObjKey>=0 && issue.getAction(actionObjKey) != null)
			cont.put("actionModLogList", _marsIF.getMarsModLogs(actionObjKey));	
		
		// One authorizer per child action, keyed by action object key. A repeated key keeps the
		// last authorizer.
		Map<Integer, MarsActionAuthorizer> actionAuthorizerMap=new HashMap<Integer, MarsActionAuthorizer>();
		for(Action childAction: issue.getActions()) {
			MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
			actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
		}
		cont.put("actionAuthorizerMap", actionAuthorizerMap);
		// Printable is true whenever "prt" is present, whatever its value.
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_view_issue_detail");
	}
	
	/**
	 * Requires any one of the mars_admin, admin or super_user rights before loading anything.
	 */
	private void marsIssueSetting(WebContext webContext) throws ServerException {
		User user = TMWMUtil.getUser(webContext);
		if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't edit issue setting");
		} 
		
		Company company = TMWMUtil.getCompany(webContext);
		FormSetting formSetting = TMWMUtil.newFormSetting(webContext);
		int companyKey = company.getCompanyKey();
		List<IssueType> issueTypeList = null;
		List<IssuePriority> issuePriorityList = null;
		MarsModule marsModule = null;
		MarsSetting marsSetting = null;
		Map processesMap = new HashMap();
		Map statesMap = new HashMap();
		List<MarsNotification> marsNotificationList = null;
		List<IssueTypeGroup> issueTypeGroupList = null;
		Map<Integer, String[]> groupRelateIssueTypeNameList = new HashMap<Integer, String[]>();
		JSONArray issueTypeNameJson = new JSONArray();
		// A ServerException in this block is only logged, unless the mars module or setting was
		// not loaded, in which case it is rethrown. Values loaded before the failure are
		// kept, and the ones not yet loaded stay at their initial values.
		try {
			
			marsModule = _marsIF.getMarsModule(company);
			marsSetting = marsModule.getMarsSetting();
			issueTypeList = _marsIF.getIssueTypesContainArchived(companyKey);
			//取得所有type的process和state
			getTypeProcesses(issueTypeList, processesMap);
			getTypeStates(issueTypeList, statesMap);
			issuePriorityList = _marsIF.getIssuePriorities(companyKey);
			List<IssuePriority> activeDefaultPriorities = new ArrayList<IssuePriority>();
			List<IssuePriority> archivedDefaultPriorities = new ArrayList<IssuePriority>();
			// 將啟用項目移到上方顯示，停用移到下方
			for (IssuePriority priority : issuePriorityList) {
				if (priority.isArchived()) {
					// 停用 issue priority
					archivedDefaultPriorities.add(priority);
				} else {
					// 啟用 issue priority
					activeDefaultPriorities.add(priority);
				}
			}
			Collections.reverse(activeDefaultPriorities);
			issuePriorityList = new ArrayList();
			issuePriorityList.addAll(activeDefaultPriorities);
			issuePriorityList.addAll(archivedDefaultPriorities);

			marsNotificationList = _marsIF.getMarsNotificationByCompany(company);
			
			// issueTypeGroup setting
			issueTypeGroupList = _marsIF.getIssueTypesGroup(companyKey);
			
			groupRelateIssueTypeNameList = _marsIF.getIssueTypesGroupContainIssueTypeNameMap(companyKey);

			
			// Builds one flat array: each group entry is followed by one entry per issue type name
			// in it. Group entries carry path [group], and type entries carry path [group, name].
			// Group "G" with types "T1", "T2" gives three entries.
			for(IssueTypeGroup issueTypeGroup : issueTypeGroupList){
				JSONObject obj = new JSONObject();
				obj.put("companyKey", issueTypeGroup.getCompanyKey());
				obj.put("issueTypeGroupKey", issueTypeGroup.getIssueTypeGroupKey());
				obj.put("issueTypeGroupName", issueTypeGroup.getIssueTypeGroupName());
				obj.put("isEnable", issueTypeGroup.getIsEnable());
				// "name" repeats the group name so group and type entries share the same field.
				obj.put("name", issueTypeGroup.getIssueTypeGroupName());
				obj.put("groupSortOrder", issueTypeGroup.getGroupSortOrder());
				JSONArray path = new JSONArray();
				path.put(issueTypeGroup.getIssueTypeGroupName());
				obj.put("path", path);
				issueTypeNameJson.put(obj);
				
				String[] nameList = groupRelateIssueTypeNameList.get(issueTypeGroup.getIssueTypeGroupKey());
				JSONArray children = new JSONArray();
				for(String name : nameList){
					JSONObject nameObj = new JSONObject();
					nameObj.put("name", name);
					JSONArray pathArray = new JSONArray();
					pathArray.put(issueTypeGroup.getIssueTypeGroupName());
					pathArray.put(name);
					nameObj.put("path", pathArray);
					children.put(nameObj);
					issueTypeNameJson.put(nameObj);
				}

			}
		} catch (ServerException e) {
			_cat.warn(" issue type setting page error! " + e);
			if (marsModule == null || marsSetting == null)
				throw e;
		}
		
		// 表單組態
		formSetting.put("assignedOwnerSendMail", marsSetting.getNotifyIssueOwnerFlag());
		formSetting.put("assignedManagerSendMail", marsSetting.getNotifyIssueManagerFlag());
		formSetting.put("pushNotifyOwner", marsSetting.getPushIssueOwnerFlag());
		formSetting.put("pushNotifyManager", marsSetting.getPushIssueManagerFlag());
		// Action owner mail is always offered as "N" here, independent of the stored setting.
		formSetting.put("assignedActionOwnerSendMail", "N");
		webContext.put("marsIssueUda", marsModule.getMarsUda());
		webContext.put("issueTypeList", issueTypeList);
		webContext.put("issuePriorityList", issuePriorityList);
		webContext.put("processesMap", processesMap);
		webContext.put("statesMap", statesMap);
		webContext.put("marsNotificationList", marsNotificationList);
		// for issue type group ordering
		webContext.put("issueTypeGroupList", issueTypeGroupList);
		webContext.put("issueTypeNameJson", issueTypeNameJson);
		webContext.put("relateIssueTypeNameList", groupRelateIssueTypeNameList);
		setupMarsIssueMenu(webContext);
		TMWMUtil.setFormSetting(webContext, formSetting);
		TMWMUtil.setDisplay(webContext, null, "mars_issue_setting", "mars_issue_setting");
	}
	
	/**
	 * Maps each issue type key to its states. A repeated key keeps the last list.
	 */
	private void getTypeStates(List<IssueType> issueTypeList, Map statesMap) throws ServerException {
		for(IssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueStates(issueTypeKey);
			statesMap.put(issueTypeKey, ls);
		}
	}
	
	// For Project Issue Type
	private void getProjTypeStates(List<ProjIssueType> issueTypeList, Map statesMap) throws ServerException {
		for(ProjIssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueStates(issueTypeKey);
			statesMap.put(issueTypeKey, ls);
		}
	}
		
	/**
	 * Maps each issue type key to its processes. A repeated key keeps the last list.
	 */
	private void getTypeProcesses(List<IssueType> issueTypeList, Map processesMap) throws ServerException {
		for(IssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueProcesses(0, issueTypeKey);
			processesMap.put(issueTypeKey, ls);
		}
	}
	
	// For Project Issue Type
	private void getProjTypeProcesses(List<ProjIssueType> issueTypeList, Map processesMap) throws ServerException {
		for(ProjIssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueProcesses(0, issueTypeKey);
			processesMap.put(issueTypeKey, ls);
		}
	}
	
	/**
	 * Prepares the add-meeting form with classifications and rooms. The menu tag defaults to
	 * mars_add_meeting.
	 */
	private void addMeeting(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		getMarsMeetingOrInstancePath(cont);
		//當從新增議程new進入時，"from_cmd"參數是空的，所以要放一些值給他
		if("".equals(fs.getValue("from_cmd"))) {
			fs.put("from_cmd", "mars_search_meeting");
			fs.put("menu_tag", "mars_add_meeting");
		}
		
		cont.put("meetingClassificationList", _marsIF.getMeetingClassifications(company.getCompanyKey()));
		cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
		
		//決定menuTag值
		String menuTag = fs.getValue("menu_tag", "mars_add_meeting");		
		
		TMWMUtil.setDisplay(cont, null, menuTag, "mars_add_meeting");
		TMWMUtil.setFormSetting(cont, fs);
	}
    
    private void marsSettingIssueAddType(WebContext cont)throws AccessViolationServerException{
    	ValidationException ve = new ValidationException();
    		    	
    	User user = TMWMUtil.getUser(cont);
    	Company company = TMWMUtil.getCompany(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
    	if (!user.hasRole("mars_admin") && 
        		!user.isAdmin() && 
        		!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
           			" can't edit issue setting");
    	
    	{
    		List<IssuePriority> defaultPriorities = _marsIF.getIssuePriorities(company.getCompanyKey());
    		List<IssuePriority> activePriorities  = new ArrayList<IssuePriority>();
    		List<IssuePriority> archivedPriorities= new ArrayList<IssuePriority>();
    		for (IssuePriority priority : defaultPriorities) {
    			if (priority.isArchived()) {
    				archivedPriorities.add(priority);
    				continue;
    			}
    			activePriorities.add(priority);
    		}
    		Collections.reverse(activePriorities);
    		List<IssuePriority> issueDefaultPriorityList = new ArrayList<IssuePriority>(activePriorities);
    		issueDefaultPriorityList.addAll(archivedPriorities);
    		cont.put("issueDefaultPriorityList", issueDefaultPriorityList);
    	}
    	
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);

        cont.put("issueTypeGroupKey", issueTypeGroupKey);
        
        try{
        	boolean hasFile = fs.hasUploadedFile();

        	boolean isImport = fs.getBool("isImport");
            
            //when no file and import has been checked
            if(isImport && !hasFile){
                ve.addMessage(rb.getString("wm.label.import_issue_type_select"));            
            }
           
            if (ve.hasMessage())
            	throw ve;
            
            if(isImport){           	
	            IssueType issueType = this._marsIF.parseBasicIssueType(company, fs, user, ve);            
	            	            
	            cont.put("newObjKey", issueType.getIssueTypeKey());
	            cont.put("issueTypeName", issueType.getIssueTypeName());
	            cont.put("issueTypeCodingNo", issueType.getIssueTypeCodingNo());
	            cont.put("description", issueType.getDescription());
	            
	            cont.put("isImport", "Y");
	            
	            fs.put("issueTypeRecordTimeSheetRadio", 
	            		issueType.getRecordTimeSheet());
	            
	            List<IssueStateDef> stateDefs = issueType.getIssueStateDefs();
	            List<Map<String, String>> statusDefList = new ArrayList<Map<String, String>>();
	            for (IssueStateDef stateDef : stateDefs) {
	            	Map<String, String> statusDefMap = new HashMap<String, String>();
	            		statusDefMap.put("isTerminateStateFlag", stateDef.getIsTerminateStateFlag());
	            		statusDefMap.put("stateName",			 stateDef.getStateName());
	            		statusDefMap.put("description", 		 stateDef.getDescription());
	            		statusDefMap.put("isFinishStateFlag",	 stateDef.getIsFinishStateFlag());
	            		
	            		int stateAttribute = 0;
	            		if (stateDef.getIsTerminateStateFlag().equals("Y")) 
							stateAttribute = 1;
						else if (stateDef.getIsFinishStateFlag().equals("Y"))
		            		stateAttribute = 2;
						
						statusDefMap.put("stateAttribute",  	stateAttribute + "");
	            	statusDefList.add(statusDefMap);
				}
	            
	            List<IssuePriority> priorities = issueType.getIssuePriorities();
	            List<Map<String, String>> priorityDefList = new ArrayList<Map<String,String>>();
                for (IssuePriority priority : priorities) {
                	Map<String, String> priorityDefMap = new HashMap<String, String>();
                	priorityDefMap.put("isArchivedFlag", priority.getIsArchivedFlag());
                	priorityDefMap.put("priorityName", 	 priority.getSummary());
                	priorityDefMap.put("priorityDescription", 	priority.getDescription());
                	
                	priorityDefList.add(priorityDefMap);
                }
	                
	            cont.put("statusDefList", statusDefList);
	            cont.put("priorityDefList", priorityDefList);
	            
	            cont.put("processingMode", issueType.getProcessingMode());
            }else
	            cont.put("isImport", "N");

	        TMWMUtil.setFormSetting(cont, fs);
	        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type");
		}catch(ValidationException e){
			cont.put("issueTypeGroupKey", issueTypeGroupKey);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type_by_import");        	
        }
    }
    
    /*
     * Process Involving
     *
     */ 
    private void doProcessInvolving(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
    
        int projObjKey = pp.getProjObjKey();
        
        String isInvolved = fs.getValue("isInvolved");
        String isDefault  = fs.getValue("isDefault");
        String sendEmailNotifyFlag  = fs.getValue("send_email_notify_flag");
        
        int issueTypeKey = fs.getInt("issue_type_key", 0);
    
        int defaultProcessKey = 0;
        try {
        	defaultProcessKey = Integer.parseInt(isDefault);
        }catch(Exception e){        	
        };

        List<String> isInvolvedList =  CtuUtil.makeTokens(isInvolved, ",");
        
        Set<String> addProcessKey = new HashSet<String>();
        
        // -999 stands for the "none" process
        if (defaultProcessKey > 0 || defaultProcessKey == -999)
        	addProcessKey.add(defaultProcessKey + "");
        
        for (String keyString : isInvolvedList) {
        	if (keyString.trim().length() > 0)
        		addProcessKey.add(keyString);
        }
        
        List keys = new ArrayList();
        keys.addAll(addProcessKey);

        _marsIF.updateIssueProcessByProjObjKey(pp.getProjObjKey(), 
        									   issueTypeKey, 
        									   keys, 
        									   sendEmailNotifyFlag, 
        									   defaultProcessKey);
        
        objIF.removeCachedObject(company.getCompanyKey(),projObjKey);
        
        TMWMUtil.setDoneMessage(cont, "msg.don.process_involving");
        TMWMUtil.setDoneButton(
        cont,
        1,
        "button.continue",
        "p_work_flow",
        null, null);
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
	}
  
    private void setProjectIssueProcesses(WebContext cont) throws ServerException{
    	Company company = TMWMUtil.getCompany(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);

    	IssueType      issueType 	      = null;
        List<IssueProcess> issueProcesses   = null;
        List<ProcessBase>  processFromQueryResult = null;
        
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        
        List<String> processkeyFromQueryResultList = 
        	CtuUtil.makeTokens(fs.getValue("processkey_from_query_process"), ",");
        
        List<Integer> addProcessKeys = new ArrayList<Integer>();
		for (String keyString : processkeyFromQueryResultList) {
			try {
				int key = Integer.parseInt(keyString);
				if (key > 0)
					addProcessKeys.add(Integer.parseInt(keyString));
			} catch (NumberFormatException e) {}
		}
	
		try {
			//load the issue type
			issueType = _marsIF.getIssueType(issueTypeKey);

			issueProcesses = _marsIF.getIssueProcesses(
							pp.getProjObjKey(), issueTypeKey);
			
			processFromQueryResult = taskFlowIF
					.loadProcessListByProcessKeys(
							company.getCompanyKey(), addProcessKeys);
		} catch (ServerException e) {
			_cat.error("setProjectIssueProcesses", e);
			e.printStackTrace();
		}
    	
    	String send_email_notify_flag = "Y";
    	if (issueProcesses.size() > 0 && !issueProcesses.get(0).sendEmailNotify()) 
    		send_email_notify_flag = "N";
    	fs.put("send_email_notify_flag", send_email_notify_flag);

    	String noneProcessIsChecked = "";
    	String noneProcessIsDefault = "";


    	// if there is no selected process, select none process.
    	if (issueProcesses.size() == 0) {
    		noneProcessIsChecked = "checked";
    		noneProcessIsDefault = "checked";
    	}else {
    		for (IssueProcess ip : issueProcesses) {
    			if (ip.getProcessKey() == -999) {
    				if (ip.isDefaultProcess())
    					noneProcessIsDefault = "checked";
    				noneProcessIsChecked = "checked";
    			}
    		}
    	}
    	
    	// get external process list.
    	List<ProcessBase> externalProcesses = 
    			taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 
    												  8);
		
		HashMap<Integer, ProcessBase> externalProcessesMap = new HashMap<Integer, ProcessBase>();
    	// exchange ProcessBase object list to map, key:processKey, value:ProcessBase
		for (ProcessBase p : externalProcesses) 
			externalProcessesMap.put(Integer.valueOf(p.getProcessKey()), p);
    	
        cont.put("noneProcessIsChecked", 	noneProcessIsChecked);
        cont.put("noneProcessIsDefault", 	noneProcessIsDefault);
        cont.put("projObjKey", 				pp.getProjObjKey());
        cont.put("issueType",                issueType);
        
        cont.put("issue_type_key",           issueTypeKey);  
        cont.put("issueProcesses",           issueProcesses);
        cont.put("processFromQueryResult",   processFromQueryResult);
        
        cont.put("externalProcesses",        externalProcessesMap);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_work_flow", "mars_process_involving");
    }
    
    private void marsSettingEditBIA(WebContext cont) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
    	
        if (!user.hasRole("mars_admin") && 
        		!user.isAdmin() && 
        		!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
              			" can't edit mars issue UDA setting");
        
        if (fs.containsKey("isUpdate") && 
        	fs.containsKey("biaRefNo") && 
        	!fs.getValue("biaRefNo").isEmpty()) {
        	displayBiaInfo(cont, fs);
        }else if (fs.containsKey("doUpdate")) {
        	try {
        		MarsBiaDef marBiaDef = doUpdateBIA(company, user, fs);
        	
        		cont.put("editOK", "Y");
        	
        		cont.put("MarsBiaDef", marBiaDef);
        	}catch(ValidationException ve) {
        	    	MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company)
	                        							.getMarsBia()
														.getMarsBiaDef(fs.getInt("issueTypeKey", 0), 
																       fs.getInt("bia_ref_no", -1));
					cont.put("MarsBiaDef", marsBiaDef);
					
	        		TMWMUtil.setValidationMessages(cont, ve.getMessages());	
        	}
        }
            
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_bia");
    }
  
    private void marsSettingEditUDA(WebContext cont) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());

        if (!user.hasRole("mars_admin") && 
		   	!user.isAdmin() && 
		   	!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
        								" can't edit mars issue UDA setting");
        
        int udaType = fs.getInt("uda_type", 0);
        
        if (udaType == 18) {
        	fs.put("uda_is_required", "N");
        	fs.put("uda_is_in_summary_view", "N");
        }
        
        if (fs.containsKey("select_uda_type")) {
        	int issueTypeKey = fs.getInt("issueTypeKey", 0);
        	
        	// 19 is the calculation UDA type
        	if (udaType == 19)
        		cont.put("udaDefs", 
        				this._marsIF.getMarsModule(company)
        						.getMarsUda()
        						.getUdaOrderUsedByCalculation(issueTypeKey));
        }else if (fs.containsKey("isUpdate") && 
        		  fs.containsKey("udaRefNo") && 
        		  !fs.getValue("udaRefNo").isEmpty()) {
        	displayUdaInfo(cont, fs);
        }else if (fs.containsKey("uda_type")) {
        	try {
        		if (fs.containsKey("uda_ref_no")) {
        			MarsUdaDef uda = doUpdateUDA(company, user, fs);
        		
        			cont.put("editOK", "Y");
        		
        			cont.put("uda", uda);
        		}else {
        			MarsUdaDef uda = doAddUDA(company, user, fs);
        	        	
        			cont.put("editOK", "Y");
        			
        			cont.put("uda", uda);
        		}
        	}catch(ValidationException ve) {
        		if (fs.containsKey("uda_ref_no")) {
        			int issueTypeKey = fs.getInt("issueTypeKey", 0);
        			int udaRefNo = fs.getInt("uda_ref_no",-1);
        			MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
        	    	cont.put("EditUdaDef", marsUdaDef);
        			
        	    	if (marsUdaDef.isCalculationUDA())
        	    		cont.put("udaDefs", 
        	    				 this._marsIF.getMarsModule(company)
        	    				 			 .getMarsUda()
        	    				 			 .getUdaOrderUsedByCalculation(issueTypeKey));
            	}else {
        			int issueTypeKey = fs.getInt("issueTypeKey", 0);

        			if (udaType == 19)
        				cont.put("udaDefs", 
        						this._marsIF.getMarsModule(company)
        									.getMarsUda()
        									.getUdaOrderUsedByCalculation(issueTypeKey));        					
            	}
        	
        		TMWMUtil.setValidationMessages(cont, ve.getMessages());
        	}
        }
        
        cont.put("uda_type", udaType);
       
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_uda");        
    }
    
    private void marsSettingEditDefaultSecurityLevel(WebContext cont) throws ServerException {
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = TMWMUtil.newFormSetting(cont);
    	
    	if (!user.hasRole("mars_admin") && 
		   	!user.isAdmin() && 
		   	!user.hasRole("super_user"))
    		throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
				" can't edit mars issue setting");
    	
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	IssueType issueType = this._marsIF.getIssueType(issueTypeKey);
    	
    	String defaultSecurityLevel = issueType.getDefaultSecurityLevel();
    	
    	if (fs.containsKey("doUpdate")) {
    		defaultSecurityLevel = fs.getValue("default_security_level");
    		
    		this._marsIF.updateIssueTypeDefaultSecurityLevel(issueTypeKey, defaultSecurityLevel);
    		
    		cont.put("editOK", "Y");
    	}

    	cont.put("DefaultSecurityLevel", defaultSecurityLevel);
    	
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", 
        				"mars_setting_edit_default_security_level");          
    }
    
    private void displayUdaInfo(WebContext cont, FormSetting fs) 
    throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	MarsModule marsModule = this._marsIF.getMarsModule(company);
    	MarsUda marsUda = marsModule.getMarsUda();
    	
    	int udaRefNo = fs.getInt("udaRefNo", 0);
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	MarsUdaDef marsUdaDef = marsUda.getMarsUdaDef(issueTypeKey, udaRefNo);
    	
    	if (marsUdaDef == null)
    		throw new InvalidParameterServerException("displayUdaInfo: invalid uda ref no -- uda_ref_no="+udaRefNo+" issueTypeKey="+issueTypeKey);
    	
    	if (marsUdaDef.isCalculationUDA())
    		cont.put("udaDefs", 
    				  this._marsIF.getMarsModule(company)
    				  			  .getMarsUda()
    				  			  .getUdaOrderUsedByCalculation(issueTypeKey));
    	
    	cont.put("EditUdaDef", marsUdaDef);            	
    	cont.put("uda_ref_no", udaRefNo);  
    }
    
    private void displayBiaInfo(WebContext cont, FormSetting fs) 
    throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	
    	int biaRefNo = fs.getInt("biaRefNo", 0);
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company)
    						.getMarsBia()
    						.getMarsBiaDef(issueTypeKey, biaRefNo);
    	
    	if (marsBiaDef == null)
    		throw new InvalidParameterServerException("displayBiaInfo: invalid bia ref no -- bia_ref_no="+biaRefNo+" issueTypeKey="+issueTypeKey);
    	
    	cont.put("MarsBiaDef", marsBiaDef);
    }    
    
    private MarsUdaDef doAddUDA(Company company, User user, FormSetting fs) 
    throws ValidationException, ServerException {
    	try {
    	this._marsIF.reorderMarsAttributes(company, fs, 
    			new ValidationException());
    	}catch(Exception e) {}
    	
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
	    int udaRefNo = this._udaIF.addUdaDefForIssue(company, user, fs);
	    	
	    MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
	    	    	
	    marsUdaDef.setSeqNo(marsUdaDef.getSeqNo() + AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
	    
	    return marsUdaDef;
    }

	private MarsUdaDef doUpdateUDA(Company company, User user, FormSetting fs) 
	throws ValidationException, ServerException {
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	int udaRefNo = fs.getInt("uda_ref_no", -1);
    	
    	this._udaIF.updateUdaDefForIssue(company, user, fs);
    	
    	MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);

    	return marsUdaDef;
	}
	
	private MarsBiaDef doUpdateBIA(Company company, User user, FormSetting fs) 
	throws ValidationException, ServerException {
    	this._udaIF.updateBiaDefForIssue(company, user, fs);
	    	    	
	    return this._marsIF.getMarsModule(company)
	   					   .getMarsBia()
	   					   .getMarsBiaDef(fs.getInt("issueTypeKey", 0), fs.getInt("bia_ref_no", -1));
	}
	
	private void addMeetingRoom(WebContext cont) throws SkipTemplateException, ServerException{
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();	
        	   	
        int meetingRoomKey = 0;
        
        if(fs.containsKey("summary")){
        	String summary = fs.getValue("summary");
        	String description = fs.getValue("description");
	        
	        BasicValidation.validateStringLength(
	                 fs,
	                 "summary",
	                 rb.getString("wm.label.mars.selections"),
	                 false,
	                 255,
	                 ve,
	                 rb);
	        
	        if(!ve.hasMessage()){
	        	meetingRoomKey = _marsIF.createMeetingRoom(company.getCompanyKey(),
	        										  	   summary,
	              										   description);
	        	
	        }
        }else{
     	   BasicValidation.validateEmpty(fs, "summary", rb.getString("wm.label.mars.selections"), false, ve);
        }
        
	    JSONObject data = new JSONObject();
	    try 
	    {
			data.put("meetingRoomKey", String.valueOf(meetingRoomKey));			
	    }
	    catch (JSONException e)
	    {
	    	_cat.warn("Add Meeting Room failed!", e);
	    }
        
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, data);
    }

	private void updateMeetingRoom(WebContext cont) throws SkipTemplateException, ServerException{
    	User user = TMWMUtil.getUser(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        	   	
        int meetingRoomKey = fs.getInt("meetingRoomKey", 0);
        
        if(meetingRoomKey > 0){
        	String summary = fs.getValue("summary");
        	String description = fs.getValue("description");
	        
	        BasicValidation.validateStringLength(
	                 fs,
	                 "summary",
	                 rb.getString("wm.label.mars.selections"),
	                 false,
	                 255,
	                 ve,
	                 rb);
	        
	        if(!ve.hasMessage()){
	        	_marsIF.updateMeetingRoom(meetingRoomKey,
	        							  summary,
	        							  description,
	        							  "N");
	        }
        }else{
     	   ve.addMessage("msg.validation.mars_update_meeting_room_failed");
        }
        
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void deleteMeetingRoom(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int meetingRoomKey = fs.getInt("meetingRoomKey", 0);
        if (meetingRoomKey > 0) {
            String summary = fs.getValue("summary");
            String description = fs.getValue("description");
            this._marsIF.updateMeetingRoom(meetingRoomKey, summary, description, "Y");
        } else {
            ve.addMessage("msg.validation.mars_delete_meeting_room_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void updateIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();

        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (issueTypeKey > 0) {
            String name = fs.getValue("name");
            String description = fs.getValue("description");

            BasicValidation.validateStringLength(fs, "name",
                    rb.getString("wm.label.mars_issue_type_name"), false,
                    255, ve, rb);

            boolean issueTypeNameExist
                    = this._marsIF.isIssueTypeNameDuplicate(issueTypeKey, name, company.getCompanyKey());
            if (issueTypeNameExist) {
                fs.markLabel("name");
                ve.addMessage("msg.validation.issue_type_name_exist");
            }

            String codingNo = fs.getValue("codingNo");
            if (!"".equals(codingNo)) {
                boolean issueTypeCodingNoExist
                        = this._marsIF.isIssueTypeCodingNoDuplicate(issueTypeKey, codingNo, company.getCompanyKey());
                if (issueTypeCodingNoExist) {
                    fs.markLabel("codingNo");
                    ve.addMessage("msg.validation.issue_type_coding_no.exist");
                }
            }

            if (!ve.hasMessage()) {
                this._marsIF.updateIssueType(issueTypeKey, name, description, codingNo);
            }

            boolean recordTimeSheet = "Y".equals(fs.getValue("recordTimeSheet", "N"));

            this._marsIF.updateIssueTypeRecordTimeSheet(issueTypeKey, recordTimeSheet);
        } else {
            ve.addMessage("msg.validation.mars_update_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (issueTypeKey > 0) {
            this._marsIF.updateIssueTypeInArchivedFlag(issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        if (issueTypeKey > 0) {
            this._marsIF.updateIssueTypeArchivedFlag(issueTypeKey, "N");
            if (companyKey > 0) {
                IssueTypeGroup issueTypeGroupData
                        = this._marsIF.getIssueTypeGroupByIssueTypeKey(companyKey, issueTypeKey);
                Integer[] tmpIssueTypeList = {issueTypeKey};
                this._marsIF.issueTypeListMoveGroup(tmpIssueTypeList, issueTypeGroupData.getIssueTypeGroupKey(),
                        issueTypeGroupData.getIssueTypeGroupKey(), companyKey);
            } else {
                ve.addMessage("msg.validation.mars_active_issue_type_failed");
            }
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveProjIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueTypeArchivedFlag(projObjKey, issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveProjIssueAppType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueAppTypeArchivedFlag(projObjKey, issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeProjIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int menuGroupKey = fs.getInt("menuGroupKey", 1);
        boolean isIssueProcessingModeProcess = _marsIF.getIssueType(issueTypeKey).isIssueProcessingModeProcess();

        if (projObjKey > 0 && issueTypeKey > 0) {
            try {
                this._marsIF.activateProjIssueTypeInMenuGroup(company.getCompanyKey(), projObjKey, issueTypeKey, menuGroupKey);
                if (isIssueProcessingModeProcess) {
                    this.projectIF.enableTaskFlowFlag(company.getCompanyKey(), projObjKey);
                }
            } catch (ServerException se) {
                ve.addMessage(se.getMessage());
            }
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeProjIssueAppType(WebContext cont)
            throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueAppTypeArchivedFlag(projObjKey, issueTypeKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void reorderIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        this._cat.debug("Reorder issue type start");
        TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        List<ProjIssueType> projIssueType = null;
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();

        boolean isTaskFlowEnabled = projectPath.getProject().getProjBase().isTaskFlowEnabled();

        List<IssueTypeGroup> grouplist = this._marsIF.getIssueTypesGroup(companyKey);
        for (IssueTypeGroup groupObj : grouplist) {
            projIssueType = this._marsIF.loadAllProjIssueTypesByGroupKey(companyKey,
                    projObjKey, groupObj.getIssueTypeGroupKey(), isTaskFlowEnabled, "");
            this._cat.debug("projIssueType: " + projIssueType);
            this._marsIF.updateProjIssueTypeSeqNo(companyKey, projObjKey, fs, projIssueType);
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private boolean isIssueTypeMenuGroupNameDuplicate(User user, int companyKey, int projObjKey, int excludeMenuGroupKey, String menuGroupName) {
        String defaultName = user.getResourceBundle().getString("wm.label.default.issue_type_menu_group").trim().toLowerCase();
        String newName = menuGroupName.trim().toLowerCase();
        for (IssueTypeMenuGroup menuGroup : this._marsIF.getIssueTypeMenuGroups(companyKey, projObjKey)) {
            if (menuGroup.getMenuGroupKey() == excludeMenuGroupKey) {
                continue;
            }
            String compareName = menuGroup.getMenuGroupName().trim().isEmpty() ? defaultName
                    : menuGroup.getMenuGroupName().trim().toLowerCase();
            if (newName.equals(compareName)) {
                return true;
            }
        }
        return false;
    }

    private void addIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        String menuGroupName = fs.getValue("menuGroupName", "").trim();

        if ((projObjKey > 0) && (menuGroupName.length() > 0)) {
            if (isIssueTypeMenuGroupNameDuplicate(user, companyKey, projObjKey, 0, menuGroupName)) {
                ve.addMessage("msg.warn.mars_menu_group_name_duplicate");
            } else {
                this._marsIF.insertIssueTypeMenuGroup(companyKey, projObjKey, menuGroupName);
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void renameIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        int menuGroupKey = fs.getInt("menuGroupKey", 0);
        String menuGroupName = fs.getValue("menuGroupName", "").trim();

        if ((projObjKey > 0) && (menuGroupKey > 0) && (menuGroupName.length() > 0)) {
            if (isIssueTypeMenuGroupNameDuplicate(user, companyKey, projObjKey, menuGroupKey, menuGroupName)) {
                ve.addMessage("msg.warn.mars_menu_group_name_duplicate");
            } else {
                this._marsIF.updateIssueTypeMenuGroupName(companyKey, projObjKey, menuGroupKey, menuGroupName);
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void reorderIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        String menuGroupKeys = fs.getValue("menuGroupKeys", "").trim();

        if ((projObjKey <= 0) || (menuGroupKeys.length() <= 0)) {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        } else {
            try {
                List<Map<String, Object>> sortList = new ArrayList<>();
                Set<Integer> requestKeys = new HashSet<>();
                String[] keys = menuGroupKeys.split(",");
                for (int i = 0; i < keys.length; i++) {
                    int menuGroupKey = Integer.parseInt(keys[i].trim());
                    Map<String, Object> sortObj = new HashMap<>();
                    sortObj.put("menuGroupKey", menuGroupKey);
                    sortObj.put("seqNo", i + 1);
                    sortList.add(sortObj);
                    requestKeys.add(menuGroupKey);
                }

                // The requested order must cover exactly the project's current menu groups
                Set<Integer> currentKeys = new HashSet<>();
                for (IssueTypeMenuGroup menuGroup : this._marsIF.getIssueTypeMenuGroups(companyKey, projObjKey)) {
                    currentKeys.add(menuGroup.getMenuGroupKey());
                }

                if (requestKeys.equals(currentKeys)) {
                    this._marsIF.updateIssueTypeMenuGroupSortOrder(companyKey, projObjKey, sortList);
                } else {
                    ve.addMessage("msg.error.mars_menu_group_operation_failed");
                }
            } catch (NumberFormatException e) {
                ve.addMessage("msg.error.mars_menu_group_operation_failed");
            }
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void deleteIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        int menuGroupKey = fs.getInt("menuGroupKey", 0);

        if ((projObjKey > 0) && (menuGroupKey > 0)) {
            try {
                this._marsIF.deleteIssueTypeMenuGroup(companyKey, projObjKey, menuGroupKey);
            } catch (ServerException se) {
                ve.addMessage(se.getMessage());
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssuePriorityByDefault(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateDefaultIssuePriorityArchivedFlag(defaultIssuePriorityKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_default_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssuePriorityByDefault(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateDefaultIssuePriorityArchivedFlag(defaultIssuePriorityKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_default_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssuePriorityByIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateIssueTypePriorityArchivedFlag(defaultIssuePriorityKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_by_issue_type_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssuePriorityByIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateIssueTypePriorityArchivedFlag(defaultIssuePriorityKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_by_issue_type_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void changeIssueTypeDefaultProcess(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int processKey = fs.getInt("processKey", 0);
        int projObjKey = fs.getInt("objKey", 0);

        if (issueTypeKey > 0 && processKey != 0) {
            this._marsIF.setDefaultIssueProcess(projObjKey, issueTypeKey, processKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_change_issue_type_default_process_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void batchAddIssueTypeProcess(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        List<String> processKeyList = CtuUtil.makeTokens(fs.getValue("processKeys"), ",");
        List<Integer> addProcessKeys = null;
        JSONObject reMap = new JSONObject();

        if (issueTypeKey > 0 && processKeyList.size() != 0) {
            addProcessKeys = this._marsIF.batchCreateIssueProcess(issueTypeKey, processKeyList);
        } else {
            ve.addMessage("msg.validation.mars_add_issue_type_process_failed");
        }

        try {
            reMap.put("newProcessKeys", new JSONArray(addProcessKeys));
        } catch (JSONException e) {
            this._cat.warn("Batch Add IssueType Process failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
    }

    /**
 * Spring controller for issue-type state, UDA and tag edits, and for importing quality issues from
 * uploaded Word files. Each handler replies through TMWMUtil.setResponseDataToJSONType, with
 * errors carried as ValidationException messages.
 */

	private void addIssueTypeState(WebContext cont) throws SkipTemplateException,ServerException{
		User user=TMWMUtil.getUser(cont);
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		CtuResourceBundle rb=user.getResourceBundle();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		JSONObject reMap=new JSONObject();
		// A key of 0 or less, including an absent field, skips the save and reports the add-state
		// failure message.
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		if(issueTypeKey>0){
			try{
				BasicValidation.validateStringLength(fs,"name",
					rb.getString("wm.label.mars_issue_type_state_name"),
					false,255,ve,rb);
				if(!ve.hasMessage()){
					String name=fs.getValue("name");
					String description=fs.getValue("description");
					// stateType: 1 = terminate, 2 = finish
					int stateAttribute=fs.getInt("stateType",0);
					// Any stateType other than 1 or 2 stores the state as neither finish nor
					// terminate.
					String isFinish=CtuUtil.toYesNo(stateAttribute==2);
					String isTerminate=CtuUtil.toYesNo(stateAttribute==1);
					int stateKey=_marsIF.createIssueStateDef(company.getCompanyKey(),issueTypeKey,
							name,description,isFinish,isTerminate);
					reMap.put("stateKey",String.valueOf(stateKey));
				}
			}catch(JSONException e){
				_cat.warn("addIssueTypeState failed!",e);
			}
		}
		else ve.addMessage("msg.validation.mars_add_issue_state_failed");
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,reMap);
	}


	private void deleteIssueUDA(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		// -1 marks an absent refNo. Ref number 0 is accepted.
		int udaRefNo=fs.getInt("udaRefNo",-1);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		
		if(udaRefNo>-1){
			// a UDA referenced by a calculation UDA cannot be deleted
			List<MarsUdaDef>udaList=_marsIF.getMarsModule(company).getMarsUda().getAllUdaOrder(issueTypeKey).stream().filter(MarsUdaDef::isCalculationUDA).collect(Collectors.toList());
			List<String>usedByNames=new ArrayList<>();
			for(MarsUdaDef uda:udaList){
				// A calculation UDA blocks the delete if the ref number matches either of its two
				// operands.
				if((uda.getCalculationRefNo1()==udaRefNo)||(uda.getCalculationRefNo2()==udaRefNo))
					usedByNames.add(uda.getName());
			}
			if(!usedByNames.isEmpty()){
				String joinedNames=String.join(rb.getString("wm.label.comma"),usedByNames);
				ve.addMessageWithArgs("msg.validation.delete_uda_used_by_calculation",joinedNames);
			}
			if(!ve.hasMessage()){
				try{
					_udaIF.deleteIssueUdaDef(company,udaRefNo,issueTypeKey);
				}catch(ServerException e){
					ve.addMessage("msg.validation.mars_delete_issue_uda_failed");
				}
			}
		}
		else ve.addMessage("msg.validation.mars_delete_issue_uda_failed");
		TMWMUtil.setResponseDataToJSONType(cont,ve);
	}

	private void saveIssueUdaTag(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		int refNo=fs.getInt("refNo",-1);
		String tagName=fs.getValue("tagName");
		JSONObject responseData=new JSONObject();
		try{
			if(refNo>-1){
				// ref numbers 6000-6027 are built-in attribute tags, the rest are UDA tags
				if(refNo<=6027&&refNo>=6000){
					_marsIF.updateMarsBiaTagName(company.getCompanyKey(),issueTypeKey,refNo,tagName);
					// The name sent back is read again after the update, so the client sees the
					// stored value.
					responseData.put("newTagName",_marsIF.getMarsBiaTag(company.getCompanyKey(),issueTypeKey,refNo).getBiaTagName());
				}else{
					_udaIF.updateMarsUdaTagName(issueTypeKey,refNo,tagName);
					responseData.put("newTagName",_udaIF.getMarsUdaTag(issueTypeKey,refNo).getUdaTagName());
				}
			}
			else ve.addMessage("msg.validation.mars_save_issue_tag_failed");
		}catch(JSONException e){
			_cat.warn("cancel issue uda tag failed! issue_type_key < 0 ",e);
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,responseData);
	}

	/**
	 * This only reads the stored tag name and sends it back as oldTagName. Nothing is changed.
	 */
	private void cancelIssueTag(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		ValidationException ve=new ValidationException();
		FormSetting fs=new FormSetting<>(cont.getRequest());
		int issueTypeKey=fs.getInt("issueTypeKey",0);
		int refNo=fs.getInt("refNo",-1);
		JSONObject responseData=new JSONObject();
		try{
			if(refNo>-1){
				if(refNo<=6027&&refNo>=6000){
					responseData.put("oldTagName",_marsIF.getMarsBiaTag(company.getCompanyKey(),issueTypeKey,refNo).getBiaTagName());
				}else{
					responseData.put("oldTagName",_udaIF.getMarsUdaTag(issueTypeKey,refNo).getUdaTagName());
				}
			}
			else ve.addMessage("msg.validation.mars_cancel_issue_tag_failed");
		}catch(JSONException e){
			_cat.warn("cancel issue uda tag failed! issue_type_key < 0 ",e);
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve,false,responseData);
	}
	
	
	private void importQualityIssue(WebContext cont) throws SkipTemplateException,ServerException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp=ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj=pp.getProject();
		
	    FormSetting fs=TMWMUtil.newFormSetting(cont);
	    String targetDir=_marsIF.getCompanyIssueTypeTagFileDir(company);
	    int issueTypeKey=fs.getInt("issueTypeKey",0);
	    int rootObjKey=fs.getInt("projObjKey",0);
	    int parentObjKey=fs.getInt("taskObjKey",0);
	   
    	// With neither a project key nor a task key, the issue hangs directly under the current
    	// project.
    	if(rootObjKey==0 && parentObjKey==0 ){
    		rootObjKey=proj.getProjObjKey();
    		parentObjKey=proj.getProjObjKey();
    	}
	    
		ValidationException ve = new ValidationException();
		List<UploadedFile> uFileList=null;
		try{
			try{
				uFileList=fs.getUploadedFiles(companyIF.getCompanyAttachmentDir(company),"attachment_obj_key");
			}catch(FileSizeLimitException e){
				throw e.toValidationException();
			}
		}catch(ValidationException v){
			if(uFileList!=null){
				for(UploadedFile uFile:uFileList){
					String dir=companyIF.getCompanyAttachmentDir(company)+uFile.getFileKey();
					try{
						Files.deleteIfExists(Paths.get(dir));
					}catch(InvalidPathException ipe){
						ipe.printStackTrace();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont,v);
			return;
		}
		// Files that end in neither .doc nor .docx keep a null parameter map.
		for(UploadedFile uFile:uFileList){
			String fileName=uFile.getOriginalFileName();
			Map<String,String>parameterMap=null;
			if(fileName.endsWith(".doc"))parameterMap=getParameterForDoc(company,user,uFile,issueTypeKey,targetDir,ve);
			if(fileName.endsWith(".docx"))parameterMap=getParameterForDocx(company,user,uFile,issueTypeKey,targetDir,ve);
			// ve is shared by every file. The first file that fails ends the request, but issues
			// already created for earlier files remain.
			if(ve.hasMessage()){
				// Only the failing upload is deleted here. Earlier files stay, since their issues
				// were created.
				String dir=companyIF.getCompanyAttachmentDir(company)+uFile.getFileKey();
				try{
					Files.deleteIfExists(Paths.get(dir));
				}catch(InvalidPathException ipe){
					ipe.printStackTrace();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
				TMWMUtil.setResponseDataToJSONType(cont,ve);
				return;
			}
			_marsIF.createQualityIssue(company,user,parameterMap,rootObjKey,parentObjKey,issueTypeKey,uFile);
		}
		JSONObject responseData=new JSONObject();
		try{
			responseData.put("successMsg",rb.getString("msg.done.success_create_tag_file"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		TMWMUtil.setResponseDataToJSONType(cont,ve);
	}
	
	

	private Map<String,String>getParameterForDoc(Company company,User user,UploadedFile uFile,
		int issueTypeKey,String targetDir,ValidationException ve){
		CtuResourceBundle rb=user.getResourceBundle();
		// The uploaded file is read from the company attachment directory under its file key.
		String dir=companyIF.getCompanyAttachmentDir(company)+File.separator+uFile.getFileKey();
		HWPFDocument doc=null;
		String refFileKey=null;
		try(InputStream is=new FileInputStream(dir)){
			doc=new HWPFDocument(is);
			// the uploaded document names its reference tag file as "$$<fileKey>"
			Pattern refPattern=Pattern.compile("\\${2}\\w*");
			Range r=doc.getRange();
			String text=r.text();
			if(text!=null){
				Matcher matcher=refPattern.matcher(text);
				// When the document has several $$ markers, the last one wins.
				while(matcher.find()){
			    	refFileKey=matcher.group().trim();
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		if(refFileKey==null){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}
		// Drops the leading "$$", so "$$abc" becomes the key "abc", which is looked up in
		// targetDir.
		refFileKey=refFileKey.substring(2,refFileKey.length());
		String refDir=targetDir+File.separator+refFileKey;
		List<TagRecordForDoc>paraTagList=new ArrayList<TagRecordForDoc>();
		try(InputStream refIs=new FileInputStream(refDir)){
			Pattern pattern=Pattern.compile("\\$\\w*");
			HWPFDocument refDoc=new HWPFDocument(refIs);
			Range r=refDoc.getRange();
			for(int i=0;i<r.numSections();i++){
				Section s=r.getSection(i);
				for(int j=0;j<s.numParagraphs();j++){
					Paragraph p=s.getParagraph(j);
					String text=p.text();
					Matcher matcher=pattern.matcher(text);
					while(matcher.find()){
				    	String tagName=matcher.group().trim();
						// $projname and $usercompany are never taken from the uploaded file.
						if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
					    	// The start position is the first occurrence of the tag text in the
					    	// paragraph, not the matcher position.
					    	int tagStartIndex=text.indexOf(tagName);
							// Worked example: in "Owner: $owner (dept)", the tag starts at 7 and
							// nextStr is " (dept)". In the uploaded "Owner: Team A (dept)", that
							// text is found at 13, so the value is "Team A".
							String nextStr=text.substring(tagStartIndex+tagName.length(),text.length());
							paraTagList.add(new TagRecordForDoc(i,j,tagStartIndex,tagName,nextStr));
						}
					}
				}
			}
		}catch(FileNotFoundException e){
			// A missing reference file is a validation error. Other read errors are only logged,
			// and whatever tags were collected are still used.
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}catch(IOException e){
			e.printStackTrace();
		}
		// the value of each tag is the text at the tag's position up to the text that followed it in the reference file
		Map<String,String>parameterMap=new HashMap<String,String>();
		// doc is non-null here, because refFileKey is only set after the upload was parsed.
		Range r=doc.getRange();
		for(TagRecordForDoc tr : paraTagList){
			// Values are read back by the section and paragraph position taken from the reference
			// file. The uploaded document must keep that layout, or the tag is skipped.
			if(tr.getSectionIndex()>=r.numSections())continue;
			Section section=r.getSection(tr.getSectionIndex());
			if(tr.getParaIndex()>=section.numParagraphs())continue;
			String text=section.getParagraph(tr.getParaIndex()).text();
			// A start equal to the text length is allowed, and gives an empty value.
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			// An empty nextStr means the tag ended its paragraph, so the value runs to the
			// paragraph end.
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				// If the text after the tag is gone, the tag gets no entry at all.
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			// A tag name that appears more than once keeps the value of its last record.
			parameterMap.put(tr.getTagName(), value);
		}
		List<MarsUdaTag>tagList=MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(),issueTypeKey);
		// The map is returned even if checks added messages to ve. importQualityIssue tests ve
		// before it creates the issue.
		checkUdaValue(company.getCompanyKey(),issueTypeKey,parameterMap,tagList,uFile,rb,ve);
		return parameterMap;
	}
	
	
	private Map<String,String>getParameterForDocx(Company company,User user,UploadedFile uFile,int issueTypeKey, 
		String targetDir,ValidationException ve){
		CtuResourceBundle rb=user.getResourceBundle();
		String dir=companyIF.getCompanyAttachmentDir(company)+File.separator+uFile.getFileKey();
		XWPFDocument docx=null;
	    String refFileKey=null;
	    Pattern pattern=Pattern.compile("\\$\\w*");
	    Pattern refPattern=Pattern.compile("\\${2}\\w*");
	    try(InputStream is=new FileInputStream(dir)){
	    	docx=new XWPFDocument(is);
			XWPFWordExtractor wordExtractor=new XWPFWordExtractor(docx);
			// The extractor text includes tables, so the $$ marker may sit anywhere in the
			// document.
			String text=wordExtractor.getText();
			Matcher matcher=refPattern.matcher(text);
			while(matcher.find()){
		    	refFileKey=matcher.group().trim();
			}
	    }catch(FileNotFoundException e){
			e.printStackTrace();
	    }catch(IOException e){
			e.printStackTrace();
	    }
	    if(refFileKey==null){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
	    }
	    refFileKey=refFileKey.substring(2,refFileKey.length());
		String refDir=targetDir+File.separator+refFileKey;
		List<TagRecord>paraTagList=new ArrayList<TagRecord>();
		List<TagTableRecord>tableTagList=new ArrayList<TagTableRecord>();
		try(InputStream refIs=new FileInputStream(refDir)){
			XWPFDocument refDocx=new XWPFDocument(refIs);
			// getParagraphs returns body paragraphs only. Table text is indexed separately below.
			List<XWPFParagraph>refPara=refDocx.getParagraphs();
			for(int paraIndex=0;paraIndex<refPara.size();paraIndex++){
				String paraStr=refPara.get(paraIndex).getText();
				Matcher paraMatcher=pattern.matcher(paraStr);
				while(paraMatcher.find()){
			    	String tagName=paraMatcher.group().trim();
					if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
				    	int tagStartIndex=paraStr.indexOf(tagName);
						String nextStr=paraStr.substring(tagStartIndex+tagName.length(),paraStr.length());
						paraTagList.add(new TagRecord(paraIndex,tagStartIndex,tagName,nextStr));
					}
				}
			}
			// Table, row, cell and paragraph indexes count position only. They must match the
			// uploaded document's structure for a value to be found.
			int tableIndex=0;
			for(XWPFTable tbl:refDocx.getTables()){
				int rowIndex=0;
				for(XWPFTableRow row:tbl.getRows()){
					int cellIndex=0;
					for(XWPFTableCell cell:row.getTableCells()){
						List<XWPFParagraph>tableParaList=cell.getParagraphs();
						for(int tableParaIndex=0;tableParaIndex<tableParaList.size();tableParaIndex++){
							String tableStr=tableParaList.get(tableParaIndex).getText();
							Matcher tableMatcher=pattern.matcher(tableStr);
							while(tableMatcher.find()){
						    	String tagName=tableMatcher.group().trim();
								if(!tagName.equals("$projname") && !tagName.equals("$usercompany")){
							    	int tagStartIndex=tableStr.indexOf(tagName);
									String nextStr=tableStr.substring(tagStartIndex+tagName.length(),tableStr.length());
									tableTagList.add(new TagTableRecord(tableIndex,rowIndex,cellIndex,tableParaIndex,tagStartIndex,tagName,nextStr));
								}
							}
						}
						cellIndex++;
					}
					rowIndex++;
				}
				tableIndex++;
			}
		}catch(FileNotFoundException e){
			ve.addMessage(rb.getString("msg.validation.mars_check_ref_file_not_exist"));
			return null;
		}catch(IOException e){
			e.printStackTrace();
		}
		Map<String,String>parameterMap=new HashMap<String,String>();
		// docx is non-null here for the same reason as in the .doc path.
		List<XWPFParagraph>parameterPara=docx.getParagraphs();
		for(TagRecord tr : paraTagList){
			if(tr.getParaIndex()>=parameterPara.size())continue;
			String text=parameterPara.get(tr.getParaIndex()).getText();
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			parameterMap.put(tr.getTagName(), value);
		}
		// Same extraction rule as for body paragraphs, addressed by table, row, cell and paragraph
		// index.
		for(TagTableRecord tr : tableTagList){
			List<XWPFTable>tables=docx.getTables();
			if(tr.getTableIndex()>=tables.size())continue;
			List<XWPFTableRow>rows=tables.get(tr.getTableIndex()).getRows();
			if(tr.getRowIndex()>=rows.size())continue;
			List<XWPFTableCell>cells=rows.get(tr.getRowIndex()).getTableCells();
			if(tr.getCellIndex()>=cells.size())continue;
			List<XWPFParagraph>cellParas=cells.get(tr.getCellIndex()).getParagraphs();
			if(tr.getParaIndex()>=cellParas.size())continue;
			String text=cellParas.get(tr.getParaIndex()).getText();
			if(text==null||tr.getTagStartIndex()>text.length())continue;
			String value=null;
			if(tr.getNextStr()!=null && tr.getNextStr().length()>0){
				int endIndex=text.indexOf(tr.getNextStr(),tr.getTagStartIndex());
				if(endIndex<0)continue;
				value=text.substring(tr.getTagStartIndex(),endIndex);
			}else{
				value=text.substring(tr.getTagStartIndex());
			}
			// Table values are stored after paragraph values, so a table tag overwrites a body tag
			// of the same name.
			parameterMap.put(tr.getTagName(), value);
		}
		List<MarsUdaTag>tagList=MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(),issueTypeKey);
		checkUdaValue(company.getCompanyKey(),issueTypeKey,parameterMap,tagList,uFile,rb,ve);
		return parameterMap;
	}

	/**
	 * 檢查整個 uda欄位,此 uda不提供註冊的欄位,故不檢查 name, status
	 * @param companyKey
	 * @param issueTypeKey
	 * @param parameterMap data_uda_content欄位資料
	 * @param tagList List<MarsUdaTag>
	 * @param uFile UploadedFile
	 * @param rb CtuResourceBundle
	 * @param ve ValidationException
	 */
	private void checkUdaValue(int companyKey, int issueTypeKey, Map<String, String> parameterMap, List<MarsUdaTag> tagList, UploadedFile uFile, CtuResourceBundle rb, ValidationException ve) {
		String preMsg= rb.getString("msg.validation.quality_issue_data_error");
		String fileName = uFile.getOriginalFileName();
		List<MarsBiaTag> biaList = _marsIF.getMarsBiaTags(companyKey, issueTypeKey);
		for (MarsBiaTag mbt : biaList) {
			String biaValue = parameterMap.get(mbt.getBiaTagName());
			if ((biaValue != null) && (biaValue.length() > 0)) {
                switch (mbt.getBiaRefNo()) {
                    case 6018:	//此數字對應 issue 主檔 state_key
                        Map<String, Integer> stateMap = new HashMap<>();
                        List<IssueStateDef> stateList = _marsIF.getIssueStates(issueTypeKey);
                        if (stateList.size() > 0) {
                            for (IssueStateDef isd : stateList) {
                                stateMap.put(isd.getStateName(), isd.getStateKey());
                            }
                        }
                        if (stateMap.get(biaValue) == null) {
                            ve.addMessage(preMsg + " " + fileName + " " + rb.getString("wm.label.mars.bia_6018") + " : " + rb.getString("msg.validation.mars_check_state_error"));
                        } else {
                            parameterMap.put(mbt.getBiaTagName(), String.valueOf(stateMap.get(biaValue)));
                        }
                        break;
				}
			}
		}
		
		for (MarsUdaTag mut : tagList) {
			String value = parameterMap.get(mut.getUdaTagName());
			MarsUdaDef mud= MarsUdaDefDao.loadMarsUdaDef(companyKey, issueTypeKey, 1, mut.getUdaRefNo());
			String udaName= mud.getName();
			String msg= preMsg + " " + fileName + " " + udaName + " : ";
			//首先檢查檔名取出$得到的 tag summary
			String summaryValue = parameterMap.get("$summary");
			if ((summaryValue != null) && (summaryValue.length() > 0)) {
				if ("Y".equals(mud.getUdaIsRequired())) {
					if ((value == null) || (value.length() <= 0)) {
						msg = msg + rb.getString("msg.validation.quality_issue_required");
						ve.addMessage(msg);
					}
				}
				if ((value != null) && (value.length() > 0)) {
					switch (mut.getUdaType()) {
						case 1:
							try {
								if (value.matches("^[+-]?[\\d]+$")) {
									int intValue = Integer.parseInt(value);
									String upperLimit = mud.getUdaAttr1();
									if ((upperLimit != null) && (upperLimit.length() > 0)) {
										int upInt = Integer.parseInt(upperLimit);
										if (intValue > upInt) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
									String lowerLimit = mud.getUdaAttr2();
									if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
										int lowInt = Integer.parseInt(lowerLimit);
										if (intValue < lowInt) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
								} else {
									msg = msg + rb.getString("msg.validation.quality_issue_format");
									ve.addMessage(msg);
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 8:
							try {
								if (Float.valueOf(value).isInfinite()) {
									msg = msg + rb.getString("msg.validation.quality_issue_limit");
									ve.addMessage(msg);
								}
								float floatValue = Float.parseFloat(value);
								String upperLimit = mud.getUdaAttr1();
								if ((upperLimit != null) && (upperLimit.length() > 0)) {
									float upFloat = Float.parseFloat(upperLimit);
									if (floatValue > upFloat) {
										msg = msg + rb.getString("msg.validation.quality_issue_out_range");
										ve.addMessage(msg);
									}
								}
								String lowerLimit = mud.getUdaAttr2();
								if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
									float lowFloat = Float.parseFloat(lowerLimit);
									if (floatValue < lowFloat) {
										msg = msg + rb.getString("msg.validation.quality_issue_out_range");
										ve.addMessage(msg);
									}
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 3:
							if (!(value.matches("(\\d{4}-\\d{2}-\\d{2})|(\\d{2,3}\\u5e74\\d{1,2}\\u6708\\d{1,2}\\u65e5)"))) {
								msg = msg + rb.getString("msg.validation.quality_issue_date_format");
								ve.addMessage(msg);
							} else {
								String[] strArray = null;
								if (value.contains("-")) {	//表示西元年
									strArray = value.split("-");
									try {
										LocalDate.of(Integer.parseInt(strArray[0]), Integer.parseInt(strArray[1]),Integer.parseInt(strArray[2]));
										parameterMap.put(mut.getUdaTagName(), strArray[0] + strArray[1] + strArray[2]);
									} catch (DateTimeException dt) {
										msg = msg + rb.getString("msg.validation.quality_issue_date_range");
										ve.addMessage(msg);
									}
									break;
								}
								int yyyy = 0;
								String mm = null;
								String dd = null;
								strArray = value.split("\\u5e74");
								yyyy = Integer.parseInt(strArray[0].trim()) + 1911;
								strArray = strArray[1].split("\\u6708");
								mm = strArray[0].trim();
								strArray = strArray[1].split("\\u65e5");
								dd = strArray[0].trim();
								if (mm.length() < 2) {
									mm = "0" + mm;
								}
								if (dd.length() < 2) {
									dd = "0" + dd;
								}
								try {
									LocalDate.of(yyyy, Integer.parseInt(mm), Integer.parseInt(dd));
									parameterMap.put(mut.getUdaTagName(), yyyy + mm + dd);
								} catch (DateTimeException dt) {
									msg = msg + rb.getString("msg.validation.quality_issue_date_range");
									ve.addMessage(msg);
								}
							}
							break;
						case 4:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 6:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 11:
							try {
								if (value.matches("^[+-]?[\\d]+$")) {
									long longValue = Long.parseLong(value);
									String upperLimit = mud.getUdaAttr1();
									if ((upperLimit != null) && (upperLimit.length() > 0)) {
										long upLong = Long.parseLong(upperLimit);
										if (longValue > upLong) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
									String lowerLimit = mud.getUdaAttr2();
									if ((lowerLimit != null) && (lowerLimit.length() > 0)) {
										long lowLong = Long.parseLong(lowerLimit);
										if (longValue < lowLong) {
											msg = msg + rb.getString("msg.validation.quality_issue_out_range");
											ve.addMessage(msg);
										}
									}
								} else {
									msg = msg + rb.getString("msg.validation.quality_issue_format");
									ve.addMessage(msg);
								}
							} catch (NumberFormatException e) {
								msg = msg + rb.getString("msg.validation.quality_issue_format");
								ve.addMessage(msg);
							}
							break;
						case 9:
							ve.addMessage(rb.getString("msg.validation.quality_issue_no_use"));
							//尚未用到, 故暫時不檢查
							break;
						case 5:
							if (!Arrays.asList(mud.getUdaSelections().split(",")).contains(value)) {
								msg = msg + rb.getString("msg.validation.quality_issue_selection");
								ve.addMessage(msg);
							}
							break;
					}
				}
			} else {
				msg = fileName + rb.getString("msg.validation.mars_check_summary_tag_content");
				ve.addMessage(msg);
				break;
			}
		}
	}
	
	private void createTagFile(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String targetDir = _marsIF.getCompanyIssueTypeTagFileDir(company);
		List<UploadedFile> uFileList = null;

		try {
			try {
				uFileList = fs.getUploadedFiles(targetDir, "tag_file_key");
			} catch (FileSizeLimitException e) {
				throw e.toValidationException();
			}

			List<String> requiredUda = new ArrayList<String>();
			// type=1 為 issue uda
			List<MarsUdaDef> udaList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
			if ((udaList != null) && (udaList.size() > 0)) {
				for (MarsUdaDef mud : udaList) {
					if ("Y".equals(mud.getUdaIsRequired())) {
						String requiredTag = MarsUdaDefDao.loadMarsUdaTag(issueTypeKey, mud.getRefNo()).getUdaTagName();
						if ((requiredTag != null) && (requiredTag.length() > 0)) {
							requiredUda.add(requiredTag);
						}
					}
				}
			}
			List<MarsBiaTag> biaList = _marsIF.getMarsBiaTags(company.getCompanyKey(), issueTypeKey);
			List<MarsUdaTag> issueTagList = _udaIF.getMarsUdaTags(company, issueTypeKey);
			for (UploadedFile uFile : uFileList) {
				checkUploadFile(uFile, ve, targetDir, rb, requiredUda, issueTagList, biaList);
			}
			//沒有問題的上傳檔，記得到資料表中
			for (UploadedFile uFile : uFileList) {
				_udaIF.addTagFile(company.getCompanyKey(), user, uFile, issueTypeKey, 0);
			}
		} catch (ValidationException v) {
			// the upload itself may have failed, leaving no files to remove
			if (uFileList != null) {
				for (UploadedFile uFile : uFileList) {
					String dir = targetDir + File.separator + uFile.getFileKey();
					try {
						Files.deleteIfExists(Paths.get(dir));
					} catch (InvalidPathException ipe) {
						ipe.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont, v);
			return;
		}

		JSONObject responseData = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			for (UploadedFile uFile : uFileList) {
				JSONObject jObj = new JSONObject();
				jObj.put("fileName", uFile.getOriginalFileName());
				jObj.put("fileKey", uFile.getFileKey());
				jArray.put(jObj);
			}
			responseData.put("fileList", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void downloadQualityIssue(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		int proObjKey = pp.getProjObjKey();

		List<IssueTypeTagFile> tagFileList = _marsIF.getProjIssueTypeTagFiles(company.getCompanyKey(), proObjKey);
		if ((tagFileList != null) && (tagFileList.size() > 0)) {
			if (issueTypeKey == -1) {	//預設 issueTypeKey 以第一個為主
				issueTypeKey = tagFileList.stream().findFirst().get().getIssueTypeKey();
			}
			Map<Integer, String> issueNameMap = new HashMap<>();
			List<Integer> orderList = new ArrayList<>();
			for (IssueTypeTagFile t : tagFileList) {
				if (issueNameMap.get(t.getIssueTypeKey()) == null) {
					orderList.add(t.getIssueTypeKey());
					issueNameMap.put(t.getIssueTypeKey(), t.getIssueTypeName());
				}
			}
			cont.put("issueTypeNameMap", issueNameMap);
			cont.put("issueTypeKeyList", orderList);
			cont.put("tagFileList", tagFileList);
		}
		cont.put("nowIssueTypeKey", issueTypeKey);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_quality_issue_download", "mars_quality_issue_download");
	}

	private void downloadQualityIssueFile(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		int projObjKey = pp.getProjObjKey();
		
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String tagFileObjKey = fs.getValue("tagFileObjKey");	//此 value 值,其實是 tag檔次主鍵
		String path = _marsIF.getCompanyIssueTypeTagFileDir(company);
		String filePath = path + File.separator + tagFileObjKey;
		TagFile t = _udaIF.getMarsTagFile(Integer.parseInt(tagFileObjKey));
		String fileName = t.getOriginalFileName();
		List<MarsBiaTag> issueBiaTagList = _marsIF.getMarsBiaTags(company.getCompanyKey(), issueTypeKey);	//bia
		List<MarsUdaTag> issueTagList = _udaIF.getMarsUdaTags(company, issueTypeKey);						//uda
		List<String> biaStrList = issueBiaTagList.stream().map(s -> s.getBiaTagName()).collect(Collectors.toList());
		List<String> tagStrList = issueTagList.stream().map(s -> s.getUdaTagName()).collect(Collectors.toList());
		tagStrList.addAll(biaStrList);
		tagStrList.add("$summary");
		InputStream inputStream = null;
		String summaryValue = null;
		if (fileName.endsWith(".doc")) {
			summaryValue = fileName.substring(0, fileName.indexOf(".doc"));
			HWPFDocument doc = null;
			try (InputStream is = new FileInputStream(filePath)) {
				doc = new HWPFDocument(is);
				DocConvert dc = new DocConvert(doc);
				dc.replaceStr("$projname", proj.getProjBase().getProjName());
				dc.replaceStr("$summary", summaryValue);//置換掉summary
				dc.replaceStr("$usercompany", user.getCompanyName());
				dc.replaceBlank(tagStrList);
				dc.setFileKey(tagFileObjKey);	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				dc.getDoc().write(baos);
				inputStream = new ByteArrayInputStream(baos.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
		if (fileName.endsWith(".docx")) {
			summaryValue = fileName.substring(0, fileName.indexOf(".docx"));
			XWPFDocument docx = null;
			try (InputStream is = new FileInputStream(filePath)) {
				docx = new XWPFDocument(is);
				DocxConvert convert = new DocxConvert(docx);
				convert.replaceStr("$projname", proj.getProjBase().getProjName());
				convert.replaceStr("$summary", summaryValue);//置換掉summary
				convert.replaceStr("$usercompany", user.getCompanyName());
				convert.replaceBlank(tagStrList);
				convert.setFileKey(tagFileObjKey);	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				convert.getDocx().write(baos);
				inputStream = new ByteArrayInputStream(baos.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SimpleFiles.sendFile(cont, inputStream, t.getOriginalFileName(), t.getFileType(), true);
	}
	
	/**
	 * 檢查上傳檔案
	 */
	private void checkUploadFile(UploadedFile uFile, ValidationException ve, String targetDir, CtuResourceBundle rb, List<String> requiredUda, List<MarsUdaTag> issueTagList, List<MarsBiaTag> biaList) throws ValidationException {
		String fileName = uFile.getOriginalFileName();
		int fileKey = uFile.getFileKey();
		String location = targetDir + File.separator + fileKey;
		List<String> udaStringList = issueTagList.stream().map(s -> s.getUdaTagName()).collect(Collectors.toList());
		udaStringList.add("$summary");
		for (MarsBiaTag mbt : biaList) {
			if ((6018 == mbt.getBiaRefNo().intValue()) && ("Y".equals(mbt.getBiaIsRequiredFlag()))) {
				String biaStr = mbt.getBiaTagName().trim();
				if ((biaStr != null) && (biaStr.length() > 0)) {
					requiredUda.add(biaStr);
					udaStringList.add(biaStr);
				}
			}
		}
		List<String> tagList = new ArrayList<>();
		boolean summaryTag = true;
		boolean duplicateTag = false;
		int requiredSize = requiredUda.size();
		try (InputStream is = new FileInputStream(location)) {
			if (fileName.endsWith(".docx")) {
				XWPFDocument xDoc = new XWPFDocument(is);
				XWPFWordExtractor wordExtractor = new XWPFWordExtractor(xDoc);
				String text = wordExtractor.getText();
				if (text.contains("$summary")) {
					summaryTag = false;
				}
				Pattern pattern = Pattern.compile("\\$\\w*");
				Matcher matcher = pattern.matcher(text);
				while (matcher.find()) {
					String keyStr = matcher.group().trim();
					if (udaStringList.contains(keyStr)) {
						if (tagList.contains(keyStr)) {
							duplicateTag = true;
						} else {
							tagList.add(keyStr);
						}
					}
					if (requiredUda.contains(keyStr)) {
						--requiredSize;
					}
				}
			} else if (fileName.endsWith(".doc")) {
				HWPFDocument hDoc = new HWPFDocument(is);
				WordExtractor we = new WordExtractor(hDoc);
				String word = we.getText();
				if (word.contains("$summary")) {
					summaryTag = false;
				}
				Pattern pattern = Pattern.compile("\\$\\w*");
				Matcher matcher = pattern.matcher(word);
				while (matcher.find()) {
					String keyStr = matcher.group().trim();
					if (udaStringList.contains(keyStr)) {
						if (tagList.contains(keyStr)) {
							duplicateTag = true;
						} else {
							tagList.add(keyStr);
						}
					}
					if (requiredUda.contains(keyStr)) {
						--requiredSize;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (summaryTag) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_required_tag"));
			throw ve;
		}
		if (requiredSize > 0) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_required_tag"));
			throw ve;
		}
		if (duplicateTag) {
			ve.addMessage(fileName + " " + rb.getString("msg.validation.mars_check_duplicate_tag"));
			throw ve;
		}
	}
	
	private void reorderIssueUDA(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		int issueTypeKey = fs.getInt("issue_type_key",-1);
		if(issueTypeKey<0){
			_cat.warn("reorder mars issue uda failed! issue_type_key < 0 ");
			ve.addMessage("msg.mars.reorder_issue_uda_fail");
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		JSONObject responseData = new JSONObject();
		
		boolean isRestoreDefault = fs.getValue("restore", "N").equalsIgnoreCase("Y");
		try{
			List<String> udaRefNoList = CtuUtil.makeTokens(fs.getValue("udaRefNo"), ",");
			if(udaRefNoList!=null && udaRefNoList.size() > 0){
				_marsIF.checkIssueUdaSeqNo(fs, rb, ve, udaRefNoList);
				
				if(!ve.hasMessage()){
					if(isRestoreDefault){
						_marsIF.reStoreDefaultSortMartAttributes(company,issueTypeKey,1);
					}else{
						_marsIF.reorderMarsAttributes(company,fs, ve);	
					}
				}
				
			}
		}catch(Exception e){
			_cat.warn("reorder mars issue uda failed!", e);
			ve.addMessage("msg.mars.reorder_issue_uda_fail");
		}
		
		if (!ve.hasMessage()) {
			try {
				MarsAttribute marsAttribute = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey);
				List<CommonAttributeDef> marsUdaDefList = marsAttribute.getAllAttributeOrder();
				// attributes 6008, 6009 and 6014 are left out of the list
				marsUdaDefList = marsUdaDefList.stream().filter(x -> x.getRefNo() != 6008 && x.getRefNo() != 6009 && x.getRefNo() != 6014).collect(Collectors.toList());
				JSONArray issueBiaUdaData = new JSONArray();
				MarsAttributePermissionHelper marsAttributePermission = new MarsAttributePermissionHelper();
				for (CommonAttributeDef marsAttrDef : marsUdaDefList){
					JSONObject m = new JSONObject();
					m.put("type", rb.getString("mars.uda_type."+marsAttrDef.getType()));
					m.put("category", rb.getString("wm.label.proj_field_category."+marsAttrDef.getCategory()));
					// category 1: built-in attribute, category 3: user-defined attribute
					if(marsAttrDef.getCategory() == 1) {
						int biaRefNo = marsAttrDef.getRefNo();
						MarsBia marsBia = marsAttribute.getMarsBia();
						marsBia.setResourceBundle(rb);
						MarsBiaDef marsBiaDef = marsBia.getMarsBiaDef(issueTypeKey, biaRefNo);

						m.put("name",marsBia.getBiaName(issueTypeKey, biaRefNo));
						m.put("isRequired",marsBiaDef.getBiaIsRequired());
						m.put("isFromBia","Y");
						m.put("detailViewFlag",marsBiaDef.getBiaIsInDetailView());
						m.put("companyKey",""+company.getCompanyKey());
						m.put("issueTypeKey",""+issueTypeKey);
						m.put("udaRefNo",""+marsBiaDef.getBiaRefNo());
						m.put("seqNo",""+marsBiaDef.getBiaSeqNo());
						m.put("fieldCategory",""+marsBiaDef.getCategory());
						m.put("isCanSettingCreate", marsAttributePermission.isCanSettingCreateOfBia(marsBiaDef.getBiaRefNo()));
						m.put("isCanSettingEdit", marsAttributePermission.isCanSettingEditOfBia(marsBiaDef.getBiaRefNo()));
						m.put("isCanSettingView", marsAttributePermission.isCanSettingViewOfBia(marsBiaDef.getBiaRefNo()));
					} else if (marsAttrDef.getCategory() == 3){
						int udaRefNo =  marsAttrDef.getRefNo();
						MarsUda marsUda = marsAttribute.getMarsUda();
						MarsUdaDef marsUdaDef = marsUda.getMarsUdaDef(issueTypeKey, udaRefNo);
						m.put("name",marsUdaDef.getName());
						m.put("isRequired",marsUdaDef.getUdaIsRequired());
						m.put("isFromBia","N");
						m.put("detailViewFlag",marsUdaDef.getUdaIsInDetailView());
						m.put("companyKey",""+company.getCompanyKey());
						m.put("issueTypeKey",""+issueTypeKey);
						m.put("udaRefNo",""+marsUdaDef.getUdaRefNo());
						m.put("seqNo",""+marsUdaDef.getUdaSeqNo());
						m.put("fieldCategory",""+marsUdaDef.getCategory());
						m.put("isCanSettingCreate", true);
						m.put("isCanSettingEdit", true);
						m.put("isCanSettingView", true);
					}
					issueBiaUdaData.put(m);
				}
				responseData.put("marsAttrDefList", issueBiaUdaData);
			}catch(JSONException e){
				_cat.warn("Reorder Issue UDA failed!", e);
			}
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, responseData);
	}
	
	/**
	 * Updates the summary and description for a selected security level.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void updateSecurityLevel(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		int classificationKey = fs.getInt("classificationKey", 0);

		if (classificationKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				_marsIF.updateMeetingClassification(classificationKey, summary, description);
			}

		} else {
			ve.addMessage("msg.validation.mars_update_security_level_failed");
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	
	private void getIssuePriorityArchivedFlag(WebContext cont) throws SkipTemplateException,ServerException{
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());

		int priorityKey = fs.getInt("priorityKey", 0);
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
			resultData.put("oldSummary", issuePriority.getSummary());
			resultData.put("oldDescription", issuePriority.getDescription());
		}catch(JSONException e){
			_cat.warn("Get Issue Priority Archived Flag failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	/**
	 * Updates the summary and description for a selected issue priority.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void updateIssuePriority(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		int priorityKey = fs.getInt("priorityKey", 0);

		if (priorityKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				_marsIF.updateIssuePriority(priorityKey, summary, description);
			}

		} else {
			ve
					.addMessage("msg.validation.mars_update_default_issue_priority_failed");
		}
		
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
		}catch(JSONException e){
			_cat.warn("Update Issue Priority failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	private void updateIssuePriorityByIssueType(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		int priorityKey = fs.getInt("priorityKey", 0);

		if (priorityKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				_marsIF.updateIssuePriority(priorityKey, summary, description);
			}

		} else {
			ve
					.addMessage("msg.validation.mars_update_issue_type_priority_failed");
		}
		
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
		}catch(JSONException e){
			_cat.warn("Update Issue Priority By Issue Type failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	/**
	 * Saves whether the issue owner gets a mail and a push notice when an
	 * issue of the given issue type is assigned.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void setAssignedOwnerSendMail(WebContext cont) throws SkipTemplateException,ServerException {
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		try {
			_marsIF.setAssignedOwnerSendMail(company,
					(fs.getValue("isSend").equals("Y")) ? true : false,
					(fs.getValue("shouldPush").equals("Y")) ? true : false,issueTypeKey);
		} catch (ServerException e) {
			ve.addMessage("msg.validation.mars_set_assigned_notice_failed");
			_cat.error("Something's wrong in MarsWIF -> setAssignedOwnerSendMail", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}

	/**
	 * Saves whether the assigned manager gets a mail and a push notice for
	 * issues of the given issue type.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void setAssignedManagerSendMail(WebContext cont) throws SkipTemplateException,ServerException {
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int issueTypeKey = fs.getInt("issueTypeKey", -1);

		try {
			_marsIF.setAssignedManagerSendMail(company,
					(fs.getValue("isSend").equals("Y")) ? true : false,
					(fs.getValue("shouldPush").equals("Y")) ? true : false,issueTypeKey);
		} catch (ServerException e) {
			ve.addMessage("msg.validation.mars_set_assigned_notice_failed");
			_cat.error("Something's wrong in MarsWIF -> setAssignedManagerSendMail", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	@SuppressWarnings("deprecation")
	private void enableProjMars(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext, session, true);
		if (!projectPath.canManage()) {
			throw new AccessViolationServerException(
					"Access deny, user "+user.getUserKey()+" can't enableProjMars");
		}
		
		_marsIF.enableProjMars(company.getCompanyKey(), projectPath.getProjObjKey());
		if(projectPath.getProject().getProjBase().isTaskFlowEnabled()){
			_marsIF.createDefaultProjIssueProcesses(company.getCompanyKey(), projectPath.getProjObjKey());
		}
		projectPath = new ProjectPath(company, user, projectPath.getProjObjKey());
		ProjectPath.cacheProjectPath(webContext, session, projectPath);
		
		TMWMUtil.setDoneMessage(webContext, "msg.done.proj_mars_enabled");
		TMWMUtil.setDoneButton(webContext, 
				1,
				"button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", null);
	}
	
	@SuppressWarnings(value = { "deprecation", "unchecked" })
	private void projectMarsEnabled(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		FormSetting formSetting = TMWMUtil.newFormSetting(webContext);
		
		int companyKey = company.getCompanyKey();
		int projObjKey;
		List<ProjIssueType> issueTypeList = null;
		List<IssuePriority> issuePriorityList = null;
		MarsModule marsModule = null;
		MarsSetting marsSetting = null;
		Map processesMap = new HashMap();
		Map statesMap = new HashMap();
		List<MarsNotification> marsNotificationList = null;
		int issueTypeListSize = 0;
		int issueTypeListEnabledSize = 0;
		List<IssueTypeGroup> issueTypeGroupList = null;
		Map<Integer, List<ProjIssueType>> issueTypeListByGroupKey = new HashMap<Integer, List<ProjIssueType>>();
		// Get cached project path
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext,session, true);
		Project project = projectPath.getProject();
		projObjKey = projectPath.getProjObjKey();
		boolean isTaskFlowEnabled = project.getProjBase().isTaskFlowEnabled();
		_cat.debug("ProjectPath { project : " + project + " , projObjKey : " + projObjKey + " , projFlow : "+project.getProjBase().isTaskFlowEnabled()+" }");
		
		try {
			
			marsModule = _marsIF.getMarsModule(company);
			marsSetting = marsModule.getMarsSetting();
			

			
			issueTypeList = _marsIF.getProjIssueTypes(companyKey,projObjKey,isTaskFlowEnabled);
			//Issue Type List Size.
			issueTypeListSize = _marsIF.getProjIssueTypes(companyKey,projObjKey,true).size();
			//Issue Type List which do not Archived
			issueTypeListEnabledSize = _marsIF.getUnarchivedProjIssueTypes(companyKey,projObjKey,isTaskFlowEnabled).size();
			
			getProjTypeProcesses(issueTypeList,processesMap);
			getProjTypeStates(issueTypeList,statesMap);
			
			issuePriorityList = _marsIF.getIssuePriorities(companyKey); 
			marsNotificationList = _marsIF.getMarsNotificationByCompany(company);
			
			//get issue type group
			issueTypeGroupList = _marsIF.getIssueTypesGroup(companyKey);
			for(IssueTypeGroup itg :issueTypeGroupList){
				int groupKey = itg.getIssueTypeGroupKey();
				List<ProjIssueType> groupProjIssueType = _marsIF.loadAllProjIssueTypesByGroupKey(companyKey,projObjKey,itg.getIssueTypeGroupKey(), true, "");
				issueTypeListByGroupKey.put(groupKey, groupProjIssueType);
			}

		} catch (ServerException e) {
			_cat.warn("failed to load issue type setting page. projObjKey={}",projObjKey, e);
			throw e;
		}
		_cat.debug("-----projectMarsEnabled-----");
		_cat.debug("marsModule:" + marsModule);
		_cat.debug("processesMap:" + processesMap);
		_cat.debug("statesMap:" + statesMap);
		_cat.debug("marsSetting:" + marsSetting);
		_cat.debug("issueTypeList:" + issueTypeList);
		_cat.debug("issuePriorityList:" + issuePriorityList);
		_cat.debug("marsNotificationList:" + marsNotificationList);
		formSetting.put("assignedOwnerSendMail", marsSetting.getNotifyIssueOwnerFlag());
		formSetting.put("assignedManagerSendMail", marsSetting.getNotifyIssueManagerFlag());
		formSetting.put("assignedActionOwnerSendMail", "N");
		
		
		webContext.put("marsIssueUda", marsModule.getMarsUda());
		webContext.put("issueTypeList", issueTypeList);
		webContext.put("issueTypeListSize", issueTypeListSize);
		webContext.put("issueTypeListEnabledSize", issueTypeListEnabledSize);
		
		webContext.put("issuePriorityList", issuePriorityList);
		webContext.put("processesMap", processesMap);
		webContext.put("statesMap", statesMap);
		webContext.put("marsNotificationList", marsNotificationList);
		webContext.put("issueTypeGroupList", issueTypeGroupList);
		webContext.put("issueTypeListByGroupKey", issueTypeListByGroupKey);
		//issue type menu group
		List<IssueTypeMenuGroup> issueTypeMenuGroupList = _marsIF.getIssueTypeMenuGroups(companyKey,projObjKey);
		
		if (issueTypeMenuGroupList.isEmpty()) {
			IssueTypeMenuGroup defaultMenuGroup = new IssueTypeMenuGroup();
			defaultMenuGroup.setCompanyKey(companyKey);
			defaultMenuGroup.setProjObjKey(projObjKey);
			defaultMenuGroup.setMenuGroupKey(1);
			defaultMenuGroup.setSortOrder(1);
			defaultMenuGroup.setIsDefaultFlag("Y");
			issueTypeMenuGroupList = new ArrayList<IssueTypeMenuGroup>();
			issueTypeMenuGroupList.add(defaultMenuGroup);
		}
		
		Map<Integer, Integer> issueTypeMenuGroupKeyMap = new HashMap<Integer, Integer>();
		if (issueTypeList != null) {
			for (ProjIssueType projIssueType : issueTypeList) {
				if (!projIssueType.isArchived()) {
					issueTypeMenuGroupKeyMap.put(projIssueType.getIssueTypeKey(),
							projIssueType.getMenuGroupKey());
				}
			}
		}
		
		Map<Integer, String> issueTypeMenuGroupNameMap = new HashMap<Integer, String>();
		for (IssueTypeMenuGroup menuGroup : issueTypeMenuGroupList) {
			issueTypeMenuGroupNameMap.put(menuGroup.getMenuGroupKey(), menuGroup.getMenuGroupName());
		}
		
		webContext.put("issueTypeMenuGroupList", issueTypeMenuGroupList);
		webContext.put("issueTypeMenuGroupKeyMap", issueTypeMenuGroupKeyMap);
		webContext.put("issueTypeMenuGroupNameMap", issueTypeMenuGroupNameMap);
		_cat.debug("issueTypeList.size:"+issueTypeList.size());
		TMWMUtil.setFormSetting(webContext, formSetting);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", "p_mars_enabled");
	}
	
	
	private void enableQualityIssue(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext, session, true);
		if (!projectPath.canManage()) {
			throw new AccessViolationServerException(
					"Access deny, user "+user.getUserKey()+" can't enableProjMars");
		}
		
		
		_marsIF.enableProjQualityIssue(company.getCompanyKey(), projectPath.getProjObjKey());
		projectPath = new ProjectPath(company, user, projectPath.getProjObjKey());
		ProjectPath.cacheProjectPath(webContext, session, projectPath);
		
		TMWMUtil.setDoneMessage(webContext, "msg.done.proj_mars_quality_issue_enabled");
		TMWMUtil.setDoneButton(webContext, 
				1,
				"button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", null);
	}
	
	private void projIssueTypeAdvSettings(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int companyKey = company.getCompanyKey();

		int projObjKey = fs.getInt("pKey",-1);
		Project project;
		// a project key in the request replaces the cached project path
		if(projObjKey!=-1){
			project = projectIF.getProject(company, projObjKey);
			ProjectPath pp = new ProjectPath(company ,TMWMUtil.getUser(cont), project);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}else{
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
			project = pp.getProject();
			projObjKey = pp.getProjObjKey();
		}
		
		List<IssueType> issueTypes = _marsIF.getUnarchivedProjIssueTypes(companyKey,projObjKey,project.getProjBase().isTaskFlowEnabled());
		ProjIssueType currProjIssueType = _marsIF.getProjIssueType(projObjKey, fs.getInt("issueTypeKey",-1));

		cont.put("issueTypes",issueTypes);
		cont.put("currProjIssueType",currProjIssueType);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_issue_type_adv_settings");
	}

	/**
   * view project mars issue list
   * @param cont
   * @throws ServerException
   */
	private void viewProjMarsIssueList(WebContext cont) throws ServerException {
		
		//initialize variable block
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		//use this form object to retrieve parameters from web 
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		//display options
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
	
		//without a "level" parameter, level and object key come from the project path
		// level: 1 = project, 2 = topic, 3 = task
		int level = 1;
		int objKey = this.computeTreeInfo(cont, pp, fs);
		if (!fs.containsKey("level") && pp != null) {
			if (pp.getTask() != null) {
			  level = 3; objKey = pp.getTask().getTaskObjKey() ;
			} else if (pp.getTopic() != null ) {
			  level = 2; objKey = pp.getTopic().getTopicObjKey() ;              
			} else {
        objKey = pp.getProjObjKey();
			}
			
		} else if (fs.containsKey("level") && objKey > 0) {
		  level = fs.getInt("level", 1);
		  if (level == 3) {
        Task task = this._taskIF.computeTask(cont, session, fs);
        objKey = task.getTaskObjKey();
        pp = new ProjectPath(company, user, task);
      } else if (level == 2) {
        Topic topic = this._topicIF.computeTopic(cont, session, fs);
        objKey = topic.getTopicObjKey();
        pp = new ProjectPath(company, user, topic);
      } else if (level == 1) {
        pp.toProjectView(); 
      }
			ProjectPath.cacheProjectPath(cont, session, pp);
		} else {
		  throw new InvalidParameterServerException("ProjectPath not cache");
		}
		
		if (!fs.containsKey("show_all_mars_issue")) {
			String showAllMarsIssue = (String) session.getAttribute(cont, company.getDomainId(), "show_all_mars_issue"); 
			if (showAllMarsIssue != null) {
				fs.put("show_all_mars_issue", showAllMarsIssue);
			} else {
				fs.put("show_all_mars_issue", "N");
			}
		}
		
		session.setAttribute(cont, company.getDomainId(), "show_all_mars_issue", 
				fs.getValue("show_all_mars_issue","N"));
		
		boolean isShowAllMarsIssuesOnThisBranch = fs.getValue("show_all_mars_issue").equals("Y");
		
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		if (fs.containsKey("sort_mars_issue") || fs.containsKey("page")) {
		  listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
      listSortInfo.setPageNum(fs.getInt("page", -1));
		} else {
	    // query all issues of the project at once
		  List<Issue> originalIssueList = new ArrayList<Issue>();
		  fs.put("isProjLimitSearch", "1");
		  fs.put("keyProjects", "" + project.getProjObjKey());
		  List<Issue> allIssueList = new ArrayList<Issue>();
		  try {
		    allIssueList = this._marsIF.queryMarsIssue(company, user, fs);
		  } catch (ValidationException ve) {
		    this._cat.warn("query project issues failed! ", ve);
		    throw new InvalidParameterServerException("query project issues failed! " + ve.getMessage());
		  }
		  
      // parent ---> list of children
      Map<Integer, List<Issue>> issueMapByParentKey = this._marsIF.getIssueMapByParentKey(allIssueList);
		  
		  if (isShowAllMarsIssuesOnThisBranch) {
        // add wps here
        List<WorkPackage> allSpecWorkPackageList = this._topicIF.getAllSpecWorkPackage(project, user, false,
                                                                                       objKey, dp.getTopicShowArchived(),
                                                                                       dp.getTaskShowArchived(), true, true);
        List<Issue> childIssueList = null;
        if (objKey == project.getProjObjKey()) {
          if ((childIssueList = issueMapByParentKey.get(project.getProjObjKey())) != null) {
            originalIssueList.addAll(childIssueList); 
          }
        }
        for (WorkPackage childSpecWp : allSpecWorkPackageList) {
          if ((childIssueList = issueMapByParentKey.get(childSpecWp.getWorkPackageKey())) != null) {
            originalIssueList.addAll(childIssueList); 
          }
        }
      } else {
        List<Issue> childIssueList = issueMapByParentKey.get(objKey);
        if (childIssueList != null) {
          originalIssueList.addAll(childIssueList);
        }
      }
		
      listSortInfo.setList(objKey, originalIssueList, 0);
		}

    if (isShowAllMarsIssuesOnThisBranch) {
      // project/wp map list
      Map<Integer, List<WorkPackage>> allSpecWpLocationMap = this._topicIF.getAllSpecWorkPackageChainMapByObjKey(project, false, true);
      cont.put("allSpecWpLocationMap", allSpecWpLocationMap);
    } else {
      List<RelatedIssue> findReferencedIssues = _marsIF.getReferencedIssues(objKey);
      List<RelatedIssue> allReferencedIssueList = _marsIF.filterRelatedIssueBySecurity(user, findReferencedIssues);
      cont.put("allReferencedIssueList", allReferencedIssueList);
    }
    //authorizer per listed issue
    Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();
    List<Issue> issueList = listSortInfo.getList();
    if (issueList != null) {
      for (Issue issue : issueList) {
        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
        issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
      }
    }
    //mars setting 
    MarsModule marsModule = _marsIF.getMarsModule(company);
    cont.put("marsIssueUda", marsModule.getMarsIssueUda());
    cont.put("marsUda", marsModule.getMarsUda());
		cont.put("issueAuthorizerMap", issueAuthorizerMap);
		cont.put("isInChargeList", taskFlowIF.getIsInChargeList(project, user, listSortInfo.getList()));
		cont.put("isInChargeOfTheObject", taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));

		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDisplay(cont, null, "p_view_mars_issue_list", "p_view_mars_issue_list");
	}

  private void viewMarsIssueOverview(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    
    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = this._marsIF.getIssue(issueObjKey);
    if (issue == null) {
      throw new InvalidParameterServerException("invalid issue path!");
    } else {
      cacheMarsIssuePath(cont, issueObjKey);
    }
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    Project proj = null;
    if (issue.isProjIssue()) {
      proj = projectIF.getProject(company, issue.getRootObjKey());
      ProjIssueType projIssueType = _marsIF.getProjIssueType(proj.getProjObjKey(), issue.getIssueTypeKey());
      cont.put("avaiableRelatedIssueTypes", String.join(",", _marsIF.getUnarchivedReltedProjIssueTypes(projIssueType)));
      cont.put("canBrowseProject", projectIF.computeUserProjRole(proj, user).canBrowse());
    } else {
      IssueType issueType = _marsIF.getIssueType(issue.getIssueTypeKey());
      cont.put("avaiableRelatedIssueTypes", String.join(",", _marsIF.getUnarchivedReltedIssueTypes(issueType)));
    }
    cont.put("hasReverseRelatedIssues", _marsIF.hasReverseRelatedIssues(issue.getIssueObjKey())); 
    // security check
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
    if (!issueAuthorizer.canView()) {
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue");
    } 
    cont.put("issue", issue);
    cont.put("ViewProject", proj);
    
    cont.put("processingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getProcessingMode());
    MarsModule marsModule = _marsIF.getMarsModule(company);
    //mars attributes at issue level
    cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
    cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    // issue mod log
    cont.put("issueModLogList", this._marsIF.getMarsModLogs(issue.getIssueObjKey()));
    cont.put("issueAuthorizer", issueAuthorizer);
    cont.put("isInCharge", this.taskFlowIF.isInChargeOfTheObject(null, user, issue, true));
    cont.put("previousProcessState", this.taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey()));
    //countersign here
    Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<Integer, String>();
    List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I", issueObjKey, company.getCompanyKey(), 
        issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
    if (thisCounterSignToUserList.size() > 0) {
      counterSignFieldListMapByObjKey.put(issueObjKey, issue.getIssueCounterSignUserDisplay());
    }
    cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
    //set mars issue menu
    this.setupMarsIssueMenu(cont);
    
    IssueType issueType = this._marsIF.getIssueType(issue.getIssueTypeKey());
    
    cont.put("IssueType", issueType);
    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);
    
    TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "mars_issue_overview");
  }
  
  private void resolveMarsIssue(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    
    int issueObjKey = fs.getInt("issueObjKey", -1);
    
    MeetingDiscussion meetingDiscussion = this.computeMeetingDiscussion(cont, fs);
    
    if (meetingDiscussion == null && issueObjKey <= 0 ) {
      throw new InvalidParameterServerException("invalid discussionID! "+fs.getInt("meetingDiscussionID", -1));
    }
    
    if (meetingDiscussion != null) {
      issueObjKey = meetingDiscussion.getIssueObjKey();
    }
    
    Issue issue = this._marsIF.getIssue(issueObjKey);
    if (issue == null) {
      int key = -1;
      try {
        key = meetingDiscussion.getIssueObjKey();
      } catch (NullPointerException npe) {
        key = -1;
      }
      throw new InvalidParameterServerException("invalid issueObjKey! "+(key < 0 ? "null" : key));
    }
    
    boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    // security check
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, projectIF.getProject(companyIF.findCompany(user.getCompanyKey()), issue.getRootObjKey()), issueToDoOwners, _marsIF, companyIF);
    if (!issueAuthorizer.canView()) {
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue : "+issue.getIssueObjKey());
    }
    
    Project project = issue.isProjIssue() ? projectIF.getProject(company, issue.getRootObjKey()) : null;
    
    // this list contain all the related discussions, not only this one
    List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
    
    Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);
    
    // mod logs of all related discussions
    Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);
    
    MarsModule marsModule = _marsIF.getMarsModule(company);
    //mars attributes at issue level
    cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
    cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
    cont.put("ViewProject", project);
    cont.put("issue", issue);
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    // issue mod log
    cont.put("issueModLogList", this._marsIF.getMarsModLogs(issue.getIssueObjKey()));
    cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
    cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
    // all modlog for discussion
    cont.put("allDiscussionModLogMap", allDiscussionModLogMap);

    cont.put("issueAuthorizer", issueAuthorizer);
    cont.put("isInIFrame", true);
    
    int actionObjKey = fs.getInt("actionObjKey", -1);
    if (actionObjKey >= 0 && issue.getAction(actionObjKey) != null) {
      cont.put("actionModLogList", this._marsIF.getMarsModLogs(actionObjKey));
    }
    
    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);
    
    TMWMUtil.setDisplay(cont, null, "mars_resolve_issue", "mars_resolve_issue");
    
  }

    /**
 * MarsWIF is used to manager mars extension
 */

  /**
   * Download the formal minutes of the selected meetings as one zip of PDF files.
   */
  private void batchDownloadMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    HttpLanguage language = TMWMUtil.getLanguage(cont);

    FormSetting fs = new FormSetting(cont.getRequest());

    List<String> meetingInstanceIDList = CtuUtil.makeTokens(fs.getValue("selectGroup"), ",");
    // Keyed by meeting instance ID with the formal minutes key as the value. A duplicate ID in the
    // selection yields one entry. Because this is a HashMap, the zip order does not follow the
    // selection order.
    Map<Integer, Integer> downloadMeetingKeyMap = new HashMap<Integer, Integer>();

    try
    {
      ValidationException ve = new ValidationException();

      if (meetingInstanceIDList.size() == 0)
      {
        ve.addMessage("msg.validation.at_least_select_one_meeting");
      }
      else
      {
        for (String meetingInstanceIDStr : meetingInstanceIDList)
        {
          int instanceID = -1;
          MeetingInstance meetingInstance = null;

          try
          {
            // An ID that does not parse, is zero or less, or names no meeting of this company is
            // skipped without any validation message, so it simply drops out of the download.
            if ((instanceID = Integer.parseInt(meetingInstanceIDStr)) <= 0
              || (meetingInstance = _marsIF.getMeetingInstance(instanceID, company)) == null)
              throw new Exception();
          }
          catch (Exception e)
          {
            continue;
          }

          MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
          MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);

          if (!meetingAuthorizer.canViewMeetingMinutes())
            ve.addMessage(String.format("%s %s", meetingInstanceBase.getSummary(), rb.getString("msg.validation.mars_can_not_download_not_authorized")));
          else if (meetingInstanceBase.getFormalMMObjKey() > 0)
            downloadMeetingKeyMap.put(instanceID, meetingInstanceBase.getFormalMMObjKey());
          else
            ve.addMessage(String.format("%s %s", meetingInstanceBase.getSummary(), rb.getString("msg.validation.mars_can_not_download_publish_not_yet")));
        }
      }
      // One unauthorized or unpublished meeting cancels the whole download. Nothing has been
      // written to the response yet, so the search page can still be shown.
      if (ve.hasMessage())
        throw ve;
    }
    catch (ValidationException ve)
    {
      rm.forwardRequest(cont, "mars_search_meeting");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());

      FormSetting queryFs = TMWMUtil.getFormSetting(cont);

      // Only meetings that passed the checks stay selected on the search page. The map keys are
      // meeting instance IDs, which matches what the form posts in selectGroup. When there is no
      // form setting, nothing is reselected.
      if (queryFs != null)
        queryFs.putMultiValues("selectGroup", downloadMeetingKeyMap.keySet());

      return;
    }
    catch (Exception e)
    {
      _cat.warn("batch Download Meeting Minute failed! ", e);
      throw new ServerException(e);
    }

    ZipArchiveOutputStream out = null;

    try
    {
      HttpServletResponse response = cont.getResponse();
      // Headers must be set before the output stream is opened and written, or they are ignored
      // once the response is committed.
      response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, rb.getString("wm.label.mars_meeting_minute") + ".zip"));
      response.setContentType("application/zip");

      out = new ZipArchiveOutputStream(response.getOutputStream());
      // Entry names come from meeting summaries, so UTF-8 keeps non-ASCII titles readable.
      out.setEncoding("UTF-8");

      for (Integer mmObjKey : downloadMeetingKeyMap.values())
      {
        MeetingMinutes meetingMinutes = _marsIF.getMeetingMinutes(mmObjKey);

        // Minutes that can no longer be loaded are left out of the zip without notice.
        if (meetingMinutes == null)
          continue;

        try
        {
          // Characters not allowed in file names (\ / : * ? " < > |) are stripped from the
          // summary. For example, "Q1/Q2 review" becomes "Q1Q2 review-<meeting date>.pdf". Two
          // meetings with the same summary and date produce the same entry name.
          String pdfName = String.format("%s-%s.pdf", meetingMinutes.getMeetingSummary().replaceAll("[\\\\/:*?\"<>|]", ""), meetingMinutes.getMeetingCtuDate());
          _cat.info("pdfName: {}", pdfName);

          ZipArchiveEntry entry = new ZipArchiveEntry(pdfName);
          out.putArchiveEntry(entry);

          _cat.info("compute jasper report...");

          JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
          ByteArrayOutputStream bao = new ByteArrayOutputStream();
          // 6: PDF export
          TMServerUtil.exportJasperReport(bao, jasperPrint, 6, true);

          _cat.info("pdf content size: {}", bao.toByteArray().length);
          // The whole PDF is held in memory before it is copied into the entry.
          IOUtils.copy(new ByteArrayInputStream(bao.toByteArray()), out);
        }
        catch (Exception e)
        {
          // A failed export is only logged, so the remaining minutes are still written. The failed
          // one stays in the zip as an empty or partial entry.
          _cat.warn("batch Download Meeting Minute failed!", e);
        }
        finally
        {
          // Every opened entry has to be closed before the next putArchiveEntry, even when the
          // export failed.
          out.closeArchiveEntry();
        }
      }

      response.setStatus(HttpServletResponse.SC_OK);
    }
    catch (Exception e)
    {
      _cat.warn("batch Download Meeting Minute failed!", e);
      throw new ServerException(e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          // finish writes the zip central directory. Errors here and on close are swallowed
          // because the response is already committed.
          out.finish();
        }
        catch (Exception e)
        {
        }

        try
        {
          out.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    // Thrown on every successful path so no template is rendered after the zip body.
    throw new SkipTemplateException();
  }

  /**
   * view Mars issue relation
   */
  private void viewMarsIssueRelation(WebContext cont) throws ServerException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    // get issue object key

    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    // A request without objKey falls back to the issue path cached in the session context.
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null)
      throw new InvalidParameterServerException("invalid issue path!");

    // The path is cached only after the key resolves to an issue, so an invalid key is never
    // remembered.
    cacheMarsIssuePath(cont, issueObjKey);

    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    Project proj = null;
    MarsIssueAuthorizer issueAuthorizer = null;

    if (rootObjType == 21)
    {//非專案議題
      // The issue is reloaded as a worksheet issue and replaces the original, so everything below
      // works on the reloaded object.
      issue = workSheetIssueIF.getWorkSheetIssue(issue.getIssueObjKey());
      proj = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
      issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, (WorkSheet) proj, issueToDoOwners, _marsIF, companyIF);
    }
    else if (rootObjType == 1)
    {//專案議題
      proj = projectIF.getProject(company, issue.getRootObjKey());
      issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
    }
    else
    {
      // For any other root type, the authorizer gets no project.
      issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, null, issueToDoOwners, _marsIF, companyIF);
    }

    if (!issueAuthorizer.canView())
      throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

    // get issue related meeting discussion list
    List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));

    Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);

    // get issue related work item
    MultiValueTreeMap relatedWorkItemMap = _marsIF.makeGroupRelatedWorkItemList(_marsIF.getRelatedWorkItems(issue.getIssueObjKey()));

    _marsIF.getRelatedWorkItemSummaryMap(company, relatedWorkItemMap);

    // get all discussion mod log
    Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);

    cont.put("issue", issue);
    cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
    cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
    cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
    cont.put("issueAuthorizer", issueAuthorizer);
    setupMarsIssueMenu(cont);

    // The request's form setting is kept so the page can reuse its parameters.
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "mars_issue_relation", "mars_issue_relation");
  }

  /**
   * do add meeting.
   */
  private void doAddMeeting(WebContext cont) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    EventIFImpl.EventConfiguration conf = null;
    FormSetting fs = TMWMUtil.newFormSetting(cont);

    try
    {
      ValidationException ve = new ValidationException();

      // Attendant and issue rows are rebuilt first so that a redisplayed form after a validation
      // failure still shows them.
      setUsrInputInfo(cont, fs);

      // Forced before checkRepeatSetting reads the form, whatever the user sent.
      fs.put("repeat_until_flag", "1");

      // check meeting process type and belong project
      _marsIF.checkMeetingTypeAndBelongProj(rb, fs, ve);

      // check meeting subject
      BasicValidation.validateStringLength(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, 255, ve, rb);

      // check other location
      int meetingRoomKey = fs.getInt("meeting_room_key", 0);
      // A missing room key defaults to 0, and only then is the free-text location validated.
      if (meetingRoomKey == 0)
        BasicValidation.validateStringLength(fs, "other_location", rb.getString("wm.label.mars.meeting_location"), false, 255, ve, rb);

      if (ve.hasMessage())
      {
        throw ve;
      }
      else
        conf = eventIF.checkRepeatSetting(user, fs);
    }
    catch (ValidationException ve)
    {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      rm.forwardRequest(cont, "mars_add_meeting");
      return;
    }
    catch (Exception e)
    {
      _cat.warn("do Add Mars Meeting failed! ", e);
      throw new ServerException(e);
    }

    try
    {
      int meetingObjKey = _marsIF.createMeeting(cont, company, user, fs, rb, conf);

      // add default notification setting
      _marsIF.addDefaultMeetingNotification(user, company, meetingObjKey);

      cacheMarsMeetingPath(cont, meetingObjKey);
      // The new meeting becomes the cached path before redirecting, so the overview opens on it.
      rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_overview_main_page", "msg.done.add_meeting"));

      TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", null);
    }
    catch (ValidationException ve)
    {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      rm.forwardRequest(cont, "mars_add_meeting");
      return;
    }
    catch (Exception e)
    {
      _cat.warn("create meeting error: ", e);

      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setValidationMessages(cont, new ValidationException("msg.validation.add_meeting_failed").getMessages());

      rm.forwardRequest(cont, "mars_add_meeting");

      return;
    }
  }

  /**
   * get user input info , convert to Map and set to list
   */
  private void setUsrInputInfo(WebContext cont, FormSetting fs)
  {
    List attendantList = new ArrayList();
    List extAttendantList = new ArrayList();
    List discussionsList = new ArrayList();

    // attendantItem lists row numbers. Each row's fields are read from parameters suffixed with
    // that number.
    List<String> attendantItemList = CtuUtil.makeTokens(fs.getValue("attendantItem"), ",");

    for (String rowNum : attendantItemList)
    {
      Map m = new HashMap();

      // A row without a user key gets -1.
      int userKey = fs.getInt("attendantUserKey_" + rowNum, -1);

      m.put("userKey", userKey);
      m.put("name", fs.getValue("attendantName_" + rowNum));
      m.put("department", fs.getValue("attendantDepartment_" + rowNum));
      m.put("title", fs.getValue("attendantPart_" + rowNum));
      m.put("phone", fs.getValue("attendantWorkPhone_" + rowNum));
      m.put("phone_ext", fs.getValue("attendantPhoneExt_" + rowNum));
      m.put("mobile", fs.getValue("attendantMobile_" + rowNum));
      m.put("email", fs.getValue("attendantEmail_" + rowNum));

      // Rows with a positive user key are internal attendants. Everything else, including 0 and
      // -1, is treated as external.
      if (userKey > 0)
        attendantList.add(m);
      else
        extAttendantList.add(m);
    }

    List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");

    for (String issueObjKey : issueObjKeyList)
    {
      Map m = new HashMap();

      // The key is kept as the raw string from the form and is not parsed.
      m.put("issueObjKey", issueObjKey);
      m.put("projName", fs.getValue("issueProjName_" + issueObjKey));
      m.put("summary", fs.getValue("issueSummary_" + issueObjKey));
      m.put("type", fs.getValue("issueType_" + issueObjKey));
      m.put("owner", fs.getValue("issueOwner_" + issueObjKey));
      m.put("priority", fs.getValue("issuePriority_" + issueObjKey));
      m.put("state", fs.getValue("issueState_" + issueObjKey));
      m.put("planFinish", fs.getValue("issuePlanFinish_" + issueObjKey));

      discussionsList.add(m);
    }

    cont.put("attendantList", attendantList);
    cont.put("extAttendantList", extAttendantList);
    cont.put("discussionsList", discussionsList);
  }

  /**
   * view Mars issue action
   */
  private void viewMarsIssueAction(WebContext cont) throws ServerException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null)
      throw new InvalidParameterServerException("invalid issue path!");

    cacheMarsIssuePath(cont, issueObjKey);

    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    Project proj = null;

    // Only project issues load a project. For other issues the authorizer gets null.
    if (issue.isProjIssue())
      proj = projectIF.getProject(company, issue.getRootObjKey());

    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);

    if (!issueAuthorizer.canView())
      throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

    cont.put("issue", issue);
    cont.put("issueAuthorizer", issueAuthorizer);

    Action action = null;
    // When no action matches, the page falls back to listing all actions with their authorizers.
    if (fs.containsKey("actionObjKey"))
      action = issue.getAction(fs.getInt("actionObjKey", -1));

    if (action != null)
    {
      MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);

      if (!actionAuthorizer.canView())
        throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

      cont.put("actionModLogList", _marsIF.getMarsModLogs(action.getActionObjKey()));
      cont.put("actionAuthorizer", actionAuthorizer);
    }
    else
    {
      Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();

      for (Action childAction : issue.getActions())
      {
        MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
        actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
      }

      cont.put("actionAuthorizerMap", actionAuthorizerMap);
    }

    // The issue type of the issue is expected to exist. No null check is made before reading its
    // processing mode.
    cont.put("actionProcessingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getActionProcessingMode());
    setupMarsIssueMenu(cont);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "mars_issue_action", "mars_issue_action");
  }

    // This file is an excerpt of the MarsWIF class. It holds the handlers that show issues,

    // meetings, meeting instances and meeting minutes, and the edit form for meetings.

    // Members used here but declared elsewhere in the class:

    //   public Meeting getMarsMeetingPath(WebContext cont)

    //   public Meeting cacheMarsMeetingPath(WebContext cont, Meeting meeting)

    //   public Meeting cacheMarsMeetingPath(WebContext cont, int meetingObjKey) throws ServerException

    //   public MeetingInstance getMarsMeetingInstancePath(WebContext cont)

    //   public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, MeetingInstance meetingInstance)

    //   public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, int instanceID) throws ServerException

    //   private void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey) throws ServerException

    //   private void editMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException

    //   private void viewMarsMeetingMinute(WebContext cont, FormSetting fs) throws ServerException

    //   private Map<Integer, MarsIssueAuthorizer> getIssueKeyToAuthorizer(WebContext cont, Company company, User user, List<MeetingDiscussion> discussions) throws ServerException

    private void viewProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());

        int objKey = fs.getInt("objKey", -1);
        Issue issue = _marsIF.getIssue(objKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey! " + objKey);
        }
        fs.put("pkey", String.valueOf(issue.getRootObjKey()));

        Project project = null;
        ProjectPath pp = null;
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        if (!isDocDeliveryIssue) {
            pp = projectIF.computeProjectPath(cont, session, fs, true);
            if (pp.getObjKey() != issue.getParentObjKey()) {
                try {
                    pp = new ProjectPath(company, user, issue.getParentObjKey());
                    ProjectPath.cacheProjectPath(cont, session, pp);
                } catch (Exception e) {
                    if (!user.hasRole("mars_admin")) {
                        throw e;
                    }
                    rm.forwardRequest(cont, "mars_view_issue_detail");
                }
            }
            project = pp.getProject();
        }

        boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
        OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }

        // get tree info
        if (!isDocDeliveryIssue) {
            computeTreeInfo(cont, pp, fs, null, -1, issue.getParentObjKey());
        }

        // related meeting info
        List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(
                _marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
        Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);

        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);

        // get attr info
        MarsModule marsModule = _marsIF.getMarsModule(company);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
        cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());

        cont.put("ViewProject", project);
        cont.put("issue", issue);
        cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
        cont.put("issueModLogList", _marsIF.getMarsModLogs(issue.getIssueObjKey()));
        cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
        cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        cont.put("issueAuthorizer", issueAuthorizer);
        cont.put("isInCharge", taskFlowIF.isInChargeOfTheObject(project, user, issue, true));
        cont.put("actionProcessingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getActionProcessingMode());

        Action action = null;
        if (fs.containsKey("actionObjKey")) {
            action = issue.getAction(fs.getInt("actionObjKey", -1));
        }
        if (action != null) {
            MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);
            if (!actionAuthorizer.canView()) {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
            }
            cont.put("actionModLogList", _marsIF.getMarsModLogs(action.getActionObjKey()));
            cont.put("actionAuthorizer", actionAuthorizer);
        } else {
            Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();
            for (Action childAction : issue.getActions()) {
                MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
                actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
            }
            cont.put("actionAuthorizerMap", actionAuthorizerMap);
        }

        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);

        if (project != null && project.getProjBase().isTwoTier()) {
            if (action != null) {
                rm.forwardRequest(cont, "mars_issue_action");
            } else {
                rm.forwardRequest(cont, "mars_checkout_issue_detail");
            }
        } else if (isDocDeliveryIssue) {
            rm.forwardRequest(cont, "mars_checkout_issue_detail");
        } else {
            rm.forwardRequest(cont, "mars_checkout_issue_detail");
        }
    }

    private void viewMeetingInstanceByMinute(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int instanceID = fs.getInt("instanceID", -1);
        MeetingInstance meetingInstance = null;
        if (instanceID > 0) {
            try {
                meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                if (meetingInstance == null) {
                    throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
                }
                cacheMarsMeetingInstancePath(cont, meetingInstance);
            } catch (Exception e) {
                _cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        } else {
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        boolean canViewMeetingMinutes = marsMeetingAuthorizer.canViewMeetingMinutes();
        if (canViewMeetingMinutes && meetingInstance.getFormalMMObjKey() > 0) {
            rm.forwardRequest(cont, "mars_meeting_minute");
        } else if (canViewMeetingMinutes && meetingInstance.getDraftMMObjKey() > 0) {
            fs.putString("mmObjKey", meetingInstance.getDraftMMObjKey() + "");
            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);
        } else {
            this.rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }

    private void viewMeetingInstance(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        int instanceID = fs.getInt("instanceID", -1);
        int parentType = fs.getInt("parentType", -1);
        MeetingInstance meetingInstance = null;
        Meeting meeting = getMarsMeetingPath(cont);
        if (instanceID > 0) {
            try {
                if (parentType == 16) {
                    meetingInstance = this.getMeetingInstanceBasesByMeetingObjKey(company, instanceID, fs);
                } else {
                    meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                }
                cacheMarsMeetingInstancePath(cont, meetingInstance);
            } catch (Exception e) {
                _cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        } else if (meeting != null) {
            int meetingObjKey = meeting.getMeetingBase().getMeetingObjKey();
            meetingInstance = this.getMeetingInstanceBasesByMeetingObjKey(company, meetingObjKey, fs);
            this.cacheMarsMeetingInstancePath(cont, meetingInstance);
        } else {
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        if (!marsMeetingAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view meeting instance : " + meetingInstance.getMeetingInstanceBase().getInstanceID());
        }
        List<MarsModLog> modLogList = _marsIF.getMarsModLogs(
                meetingInstance.getMeetingInstanceBase().getInstanceID());
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                meetingInstance.getDiscussions());
        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(
                meetingInstance.getDiscussions());
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);
        cont.put("modLogList", modLogList);
        cont.put("meetingInstance", meetingInstance);
        List<MeetingDiscussion> discussions = meetingInstance.getPlannedDiscussions();
        JSONObject attachmentsManager = new JSONObject();
        attachmentsManager.put("projObjKey", meetingInstance.getMeetingInstanceBase().getProjObjKey());
        attachmentsManager.put("meetingObjKey", meetingInstance.getMeetingInstanceBase().getMeetingObjKey());
        attachmentsManager.put("instanceID", meetingInstance.getMeetingInstanceBase().getInstanceID());
        cont.put("attachmentsManager",attachmentsManager);

        JSONArray Discussions = new JSONArray();

        if (discussions.size() != 0) {
            int i = 1;
            for (MeetingDiscussion discussion : discussions) {
                MarsIssueAuthorizer marsIssueAuthorizer = issueKeyToAuthorizer.get(discussion.getIssueObjKey());
                JSONObject discussionObject = new JSONObject();
                discussionObject.put("itemNumber", i);
                i++;
                if (marsIssueAuthorizer.canView()) {
                    discussionObject.put("formLink",
                            TMWMUtil.getCHTTP(cont) + "/mars_view_issue_detail?prt&" +
                                    String.format("objKey=%s", discussion.getIssueObjKey()));
                } else {
                    discussionObject.put("formLink", 0);
                }
                discussionObject.put("form", discussion.getSummary());
                discussionObject.put("projectName", discussion.getProjName());
                discussionObject.put("type", discussion.getIssueType());
                discussionObject.put("personInCharge", discussion.getOwnerName() + "(" + discussion.getManagerID() + ")");
                discussionObject.put("priorityLevel", discussion.getPriority());
                discussionObject.put("status", discussion.getStateName());
                discussionObject.put("completionDeadline", FormSetting.formatDateTime(discussion.getPlanFinish(),
                        user.getLanguage().getLocale(), company.getTimeZone()));
                List<Attachment> attachment = issueKeyToAttachments.get(discussion.getIssueObjKey());
                StringBuilder sb = new StringBuilder();
                sb.append("<div style=\"height:100%; white-space: pre-wrap; line-height: 1.5;\">");
                for (Attachment a : attachment) {
                    String href = a.getContentUrl();
                    String value = FormSetting.toHTMLString(a.getAttachmentName());
                    sb.append("<a href=\"")
                            .append(href)
                            .append("\" target=\"_blank\">")
                            .append(value)
                            .append("</a><br>");
                }
                sb.append("</div>");
                discussionObject.put("attachment", sb);
                discussionObject.put("issueObjKey", discussion.getIssueObjKey());
                Discussions.put(discussionObject);
            }
        }

        cont.put("Discussions", Discussions);

        JSONArray ModLogList = new JSONArray();

        if (modLogList.size() != 0) {
            for (MarsModLog modLog : modLogList) {
                JSONObject modLogObject = new JSONObject();
                modLogObject.put("editTime", FormSetting.formatDateTime(modLog.getModifiedAt(),
                        user.getLanguage().getLocale(), company.getTimeZone()));
                modLogObject.put("editor", FormSetting.toHTMLString(modLog.getModifiedByName()));
                modLogObject.put("editDescription", FormSetting.toHTMLString(modLog.getReason()));
                ModLogList.put(modLogObject);
            }
        }

        JSONObject meetingInstanceBase = new JSONObject();
        meetingInstanceBase.put("editTime", FormSetting.formatDateTime(meetingInstance.getMeetingInstanceBase().getCreatedAt(),
                user.getLanguage().getLocale(), company.getTimeZone()));
        meetingInstanceBase.put("editor", FormSetting.toHTMLString(meetingInstance.getMeetingInstanceBase().getCreatedByName()));
        meetingInstanceBase.put("editDescription", rb.getString("wm.label.object_created"));
        ModLogList.put(meetingInstanceBase);

        cont.put("agGridModLogList", ModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_instance_overview");
    }

    /**
     * get meetingInstanceBases
     *
     * @param company company
     * @param meetingObjKey meetingObjKey
     * @param fs FormSetting
     * @throws com.fenmetia.framework.common.ServerException
     */
    private MeetingInstance getMeetingInstanceBasesByMeetingObjKey(Company company, int meetingObjKey, FormSetting fs) throws ServerException {
        List meetingInstanceBases = _marsIF.getMeetingInstanceBasesByMeeting(company, meetingObjKey);
        MeetingInstanceBase meetingInstanceBase = (MeetingInstanceBase) meetingInstanceBases.get(0);
        int instance = meetingInstanceBase.getInstanceID();
        fs.put("instanceID", instance + "");
        return _marsIF.getMeetingInstance(instance, company);
    }

    private void editMeeting(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting(cont.getRequest());
        Meeting meeting = getMarsMeetingPath(cont);
        if (meeting != null) {
            meeting.getMeetingBase().toFormSetting(fs);
            cont.put("attendantList", meeting.getAttendants());
            cont.put("discussionsList", meeting.getDiscussions());
            cont.put("meetingBaseInfo", meeting.getMeetingBase());
            cont.put("isEditMeeting", true);
            cont.put("isSingleInstance", meeting.getMeetingBase().getRepeatType() == 0);
            Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                    meeting.getDiscussions());
            cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        } else if (getMarsMeetingInstancePath(cont) != null) {
            MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
            MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
            meetingInstanceBase.toFormSetting(fs);
            cont.put("attendantList", meetingInstance.getAttendants());
            cont.put("discussionsList", meetingInstance.getDiscussions());
            cont.put("meetingBaseInfo", meetingInstanceBase);
            cont.put("isEditMeeting", false);
            cont.put("isSingleInstance", meetingInstanceBase.isSingleInstance());
            Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                    meetingInstance.getDiscussions());
            cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        }

        List<MeetingClassification> meetingClassifications = _marsIF.getMeetingClassifications(company.getCompanyKey());
        List<MeetingRoom> meetingRooms = _marsIF.getAllMeetingRooms(company.getCompanyKey());

        cont.put("meetingClassificationList", meetingClassifications);
        cont.put("meetingRoomList", meetingRooms);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_edit_meeting");
    }

    private void viewMeeting(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Meeting meeting = null;
        MeetingInstance meetingInstance = this.getMarsMeetingInstancePath(cont);
        int meetingObjKey = fs.getInt("meetingObjKey", -1);
        List<MeetingDiscussion> discussions = new ArrayList<>();

        if (meetingObjKey > 0) {
            meeting = this.cacheMarsMeetingPath(cont, meetingObjKey);
            discussions = meeting.getDiscussions();
        } else if (meetingInstance != null) {
            meetingObjKey = meetingInstance.getMeetingInstanceBase().getMeetingObjKey();
            discussions = meetingInstance.getDiscussions();
            // View Meeting Authorizer
            MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
            if (!marsMeetingAuthorizer.canView()) {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can view meeting " + meetingObjKey);
            }

            try {
                meeting = _marsIF.getMeeting(meetingObjKey, company);
                if (meeting != null) {
                    this.cacheMarsMeetingPath(cont, meeting);
                }
            } catch (Exception e) {
                throw new InvalidParameterServerException("invalid meetingObjKey, Key:" + meetingObjKey);
            }

        } else {
            meeting = this.getMarsMeetingPath(cont);
            discussions = meeting.getDiscussions();
        }

        if (meeting == null) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " meeting is null ");
        }
        boolean canManager = false;
        if (meeting.getMeetingBase().getManager() == user.getUserKey() ||
                meeting.getMeetingBase().getHost() == user.getUserKey() ||
                user.hasRole("meeting_admin") ||
                user.isAdmin()) {
            canManager = true;
        }

        List<MarsModLog> modLogList = _marsIF.getMarsModLogs(meeting.getMeetingBase().getMeetingObjKey());

        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(discussions);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);

        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                discussions);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);

        cont.put("modLogList", modLogList);
        cont.put("canManager", canManager);
        cont.put("meetingInfo", meeting);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_overview");
    }

    private void addMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
        editMarsIssue(cont, fs, pp, true, false);
    }

	/**
	 * addMarsIssue project issue
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addProjMarsIssue(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = null;

		// A positive parentObjKey builds a fresh path from that key; otherwise the cached path is
		// used.
		int parentObjKey = fs.getInt("parentObjKey", -1);
		if (parentObjKey > 0) {
			// new task
			pp = new ProjectPath(company, user, parentObjKey);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}
		
		String mode = fs.getValue("mode", "");
		cont.put("settingMode", mode);

		_marsIF.findProcessSubstitutionIssueType(company.getCompanyKey())
			.ifPresent(it -> cont.put("processSubstitutionIssueType", it));
		addMarsIssue(cont, null, pp);
	}

	/**
	 * Flattens project members into one bean per user. Members with a null or empty user list add
	 * nothing, and each bean carries the role flags of the member entry it came from.
	 */
	private List<ProjMemberUserBean> getProjMemberUserList(List<ProjMember> projMembers) {

		List<ProjMemberUserBean> projMemberUserBeanList = new ArrayList<ProjMemberUserBean>();	
		Iterator<ProjMember> iterator = projMembers.iterator();

		while(true == iterator.hasNext()) {
			ProjMember unitMember = iterator.next();

			if(unitMember.getUsers() != null && unitMember.getUsers().size() > 0) {
				MemberProjRole memberProjRole = unitMember.getMemberProjRole();

				List<User> userList = unitMember.getUsers();

				Iterator<User> iterator2 = userList.iterator();

				while(true == iterator2.hasNext()) {
					User unitUser = iterator2.next();

					ProjMemberUserBean projMemberUserBean = new ProjMemberUserBean();

					projMemberUserBean.setUserKey(unitUser.getUserKey());
					projMemberUserBean.setUserName(unitUser.getUserName());
					projMemberUserBean.setUserID(unitUser.getUserID());
					projMemberUserBean.setCanAdmin(memberProjRole.canAdmin());
					projMemberUserBean.setCanManage(memberProjRole.canManage());
					projMemberUserBean.setCanWork(memberProjRole.canWork());
					projMemberUserBean.setSuspended(unitUser.isSuspended());
					projMemberUserBean.setArchived(unitUser.isArchived());

					// Duplicates are judged by ProjMemberUserBean.equals. The first occurrence,
					// with its member's role flags, is kept, and the check scans the whole list
					// each time.
					if(false == projMemberUserBeanList.contains(projMemberUserBean)) {
						projMemberUserBeanList.add(projMemberUserBean);
					}

					projMemberUserBean = null;
				}
			}
		}

		return projMemberUserBeanList;
	}

	/**
	 * addProjMarsIssueInMeeting project mars Issue in Metting
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addProjMarsIssueInMeeting(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = new FormSetting(cont.getRequest());

		int projObjKey = fs.getInt("projKey", 0);
		
		// The path is rebuilt and cached only when a project key is given and differs from the
		// cached one, so later requests in the session see it.
		if (projObjKey > 0 && (pp == null || pp.getProjObjKey() != projObjKey)) {
			pp = new ProjectPath(company, user, projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}
		
		editMarsIssue(cont, fs, pp, true, false);
	}


	private void doAddMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// Create formSetting from request
		FormSetting fs = TMWMUtil.newFormSetting(cont, false);
		// set default owner and manager
		if (!fs.containsKey("owner_key_0")) {
			fs.put("owner_key_0", String.valueOf(user.getUserKey()));
		}

		if (!fs.containsKey("manager_key_0")) {
			fs.put("manager_key_0", String.valueOf(user.getUserKey()));
		}

		Project project = null;
		String menuTag = "mars_issue_overview";
		String cancelMenuTag = "mars_add_issue";
		int parentObjKey = 0;
		int parentObjType = -1;
		if (pp != null) {
			project = pp.getProject();
			menuTag = "p_view_mars_issue_list";
			cancelMenuTag = "p_view_mars_issue_list";
			// determine parent obj key and type
			if (project.getProjBase().isTwoTier()) {
				// For topic
				parentObjKey = fs.getInt("parentObjKey", pp.getObjKey());
			} else {
				// For phase
				parentObjKey = pp.getObjKey();
			}
			// Checked deepest first, so a path holding a task is typed 3 even when it also has a
			// topic.
			if (pp.getTask() != null) {
				// For task
				parentObjType = 3;
			} else if (pp.getTopic() != null) {
				// For topic
				parentObjType = 2;
			} else {
				// For phase
				parentObjType = 1;
			}
		}
		boolean isAddIssuePopupWindow = fs.containsKey("isAddIssuePopupWindow");
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");

		// Add Mars Issue
		int issueObjKey = 0; // for popup mode
		String doneCmd = menuTag;
		// determine done cmd
		if (pp != null) {
			// Chosen from the number of issueObjKey tokens in the request, not from how many
			// issues are actually created.
			if (issueObjKeyList.size() == 1) {
				// create single issue, goto issue overview page
				doneCmd = "p_view_mars_issue";
			} else {
				// multi create issue, back to issue list page
				doneCmd = "p_view_mars_issue_list";
			}
		} else {
			// for workflow create issue mear continue
			doneCmd = "mars_continue_add_issue";
		}

		try {
			// Create issues
			List<FormSetting> allFsList = _marsIF.separateBatchUpdateMarsIssueFormSetting(company, user, fs, project,
					true, false, false);
			Collection<Integer> resultIssueObjKeyList = _marsIF.batchCreateMarsIssue(company, user, project, allFsList,
					parentObjKey, parentObjType);
			// Assign value to variables used by TM_Command template
			Issue issue = null;
			if (resultIssueObjKeyList.size() == 1) {
				// single issue case
				issueObjKey = resultIssueObjKeyList.iterator().next();
				issue = _marsIF.getIssue(issueObjKey);
				if (pp != null) {
					doneCmd += ("?objKey=" + issueObjKey); // created in project
				} else {
					cacheMarsIssuePath(cont, issueObjKey); // created out of project
					cont.put("issue", issue);
				}
			} else if(resultIssueObjKeyList.size() >= 1) {
				// multi issue case
				issueObjKey = resultIssueObjKeyList.iterator().next();
				issue = _marsIF.getIssue(issueObjKey);
				if (pp != null) {
					doneCmd += ("?objKey=" + issueObjKey); // created in project
				} else {
					cacheMarsIssuePath(cont, issueObjKey); // created out of project
					cont.put("issue", issue);
				}
			}
			//send email notifier
			if (issue != null) {
				if (fs.getValue("notification_flag", "N").equals("Y")) {
					String mailTypeText = rb.getString("wm.label.issue.new.notifier");
					_marsIF.sendIssueEmailNotifier(fs, company, user, project, issue,"", mailTypeText);
				}
				if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
					// item_keys is read as a comma-separated list.
					List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(","))
							.collect(Collectors.toList());
					String title = String.format(rb.getString("wm.label.app_push_notification.action_title"), issue.getIssueType(), rb.getString("wm.label.create"));
					pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
				}
			}
		} catch (ValidationException ve) {
			// error raised
			if (isAddIssuePopupWindow) {
				// popup error mesg directly in add issue window
				cont.put("msg", ve.getMessage());
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// re-display add page
			TMWMUtil.setFormSetting(cont, fs);
			addMarsIssue(cont, fs, pp);
			return;
		} catch (Exception e) {
			throw new ServerException("Error occurs while creating Issues", e);
		}
		
		// Display success msg
		if (isAddIssuePopupWindow) {
			// set result data and return
			JSONObject responseData = new JSONObject();
			cont.put("isOK", "Y");
			try {
				responseData.put("issueObjKey", issueObjKey);
			} catch (JSONException e) {
				// A JSON failure is only logged; the popup still gets isOK with whatever data was
				// set.
				_cat.warn("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
		} else {
			// Out of a project, or in print mode, the created issue is shown with its authorizer.
			// The flags present in the request are reset in the context before returning.
			if (pp == null || fs.containsKey("prt")) {
				// show issue in printer friendly page for workflow
				Issue issue = _marsIF.getIssue(issueObjKey);
				// set issue and authorizer
				cont.put("issue", issue);
				// This is passed over from other pages
				boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
				List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
				cont.put("issueAuthorizer", MarsIssueAuthorizer.getInstance(issue, user, obsRoot, issueToDoOwners, _marsIF, companyIF));
				// clear flags and return
				if (fs.containsKey("objKey")) {
					cont.put("objKey", "");
				}
				if (fs.containsKey("projKey")) {
					cont.put("projKey", fs.getValue("projKey"));
				}
				if (fs.containsKey("prt")) {
					cont.put("prt", "");
				}
				if (fs.containsKey("noNote")) {
					cont.put("noNote", "");
				}
				TMWMUtil.setFormSetting(cont, fs);
				// With a callback the request is forwarded within the same request; otherwise the
				// browser is redirected to the overview with a done notice.
				if (fs.containsKey("callBackFunc")) {
					rm.forwardRequest(cont, "mars_continue_add_issue");
				} else {
					rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_issue_overview", "msg.done.add_mars_issue"));
				}
			} else {
				TMWMUtil.setDoneMessage(cont, "msg.done.add_mars_issue");
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
						doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			}
		}
	}

	/**
	 * doAddProjMarsIssue
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doAddProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		// resolve the project from the parent task
		Company company = TMWMUtil.getCompany(cont);
		Task task = _taskIF.getTask(company, fs.getInt("parentObjKey", 0));

		int projObjKey = 0;
		if(task != null) {
			projObjKey = task.getTaskBase().getProjObjKey();
		}
		_cat.debug("projObjKey-------: " + projObjKey);
		// The project comes from the parent task. The cached path is replaced only when it belongs
		// to a different project.
		if (projObjKey > 0 && (pp == null || pp.getProjObjKey() != projObjKey)) {
			_cat.debug("new pp---------------");
			pp = new ProjectPath(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont), projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}

		doAddMarsIssue(cont, pp);
	}

	/**
	 * Edit mars issue
	 * 
	 * @param cont
	 * @param fs
	 * @throws ServerException
	 */
	private void editMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);

		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);


		// Determine which situation to process
		MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

		getMarsMeetingInstancePath(cont);
		getMarsMeetingPath(cont);


		Project project = null;
		String menuTag = "mars_issue_overview";
		// A meeting discussion takes precedence over the project path. Its issue must exist, or
		// the request fails with an invalid parameter.
		if (meetingDiscussion != null) {
			// For meeting
			Issue issue = _marsIF.getIssue(meetingDiscussion.getIssueObjKey());
			if (issue == null) {
				throw new InvalidParameterServerException("invalid issueObjKey! " + meetingDiscussion.getIssueObjKey());
			}
			
			if (issue.isProjIssue()) {
				project = projectIF.getProject(company, issue.getRootObjKey());
			}
			menuTag = "mars_resolve_issue";
		} else {
			if (isAddMode) {
				menuTag = "mars_add_issue";
			}
			if (pp != null) {
				project = pp.getProject();
				menuTag = "p_view_mars_issue_list";
			}
		}
		// Computed before the edit loop below, so it reflects only the meeting or path project,
		// not a project picked up from the edited issues. Workflow requires the company module
		// and, when there is a project, task flow enabled on it.
		boolean isWorkFlowEnabled = company.hasWorkflowModule() && (project == null || project.getProjBase().isTaskFlowEnabled());

		Map<Integer, Object> originatorObjMap = new HashMap<Integer, Object>();

		if (!isAddMode) {

			List<Integer> issueObjKeyList = fs.getIntegers("issueObjKey");
			Map<String, Issue> issueMapByObjKey = new HashMap<String, Issue>();
			Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();

			// Unknown keys are skipped silently. Each project issue replaces project, so with
			// several issues the last project issue decides ViewProject and the issue type list; a
			// non-project issue keeps the previous value.
			for (Integer issueObjKey : issueObjKeyList) {
				Issue issue = _marsIF.getIssue(issueObjKey);
				if (issue == null) {
					continue;
				}
				issueMapByObjKey.put("" + issueObjKey, issue);
				if (issue.isProjIssue()) {
					project = projectIF.getProject(company, issue.getRootObjKey());
				}
				List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
				MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
				issueAuthorizerMap.put(issueObjKey, issueAuthorizer);

				// The suffix "_" plus the key lets several issues share one form without clashing.
				// When isIgnoreDefaultData is set, the values already in the request are kept
				// instead.
				if (!isIgnoreDefaultData) {
					issue.toFormSetting(fs, "_" + issueObjKey);
				}

				// Only a positive originator key is resolved. Type 6 goes to docIF and type 24 to
				// docDeliveryIF; any other type stores null but still sets isSignProcessIssue.
				if(issue.getOriginatorKey() > 0) {
					Object originatorObj = null ;
					switch (issue.getOriginatorType()) {
					case 6:
						originatorObj = docIF.getDoc(company.getCompanyKey(), issue.getOriginatorKey());
						break;
					case 24:
						originatorObj = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
						break;
					}
					originatorObjMap.put(issue.getIssueObjKey(), originatorObj);
					cont.put("isSignProcessIssue", true);
				}
			}
			cont.put("issueMapByObjKey", issueMapByObjKey);
			cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
			cont.put("issueAuthorizerMap", issueAuthorizerMap);

		}
		// Always put, so the template gets an empty map in add mode.
		cont.put("originatorObjMap", originatorObjMap);

		// Setup others
		cont.put("ViewProject", project);
		cont.put("isAddMode", isAddMode);
		if (fs.getBool("isPopupEdit")) {
			cont.put("isPopupEdit", true);
		}
		List<IssueType> issueTypes = (project != null)
				? _marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), project.getProjObjKey(), isWorkFlowEnabled)
				: _marsIF.getIssueTypes(company.getCompanyKey(), isWorkFlowEnabled);

		// Only the exact value "Y" turns report mode on.
		boolean isReportMode = (fs.containsKey("isReport") && fs.get("isReport").equals("Y")) ? true : false;

		// filter issue types by issue type keys
		if (fs.containsKey("issue_type_keys")) {
			// The result follows the order of issueTypes, not of the requested keys. Keys matching
			// no type are ignored.
			List issueTypeKeys = fs.getStrings("issue_type_keys");
			List<IssueType> limitedIssueTypes = new ArrayList<IssueType>(issueTypeKeys.size());
			for (IssueType issueType : issueTypes) {
				for (Object issueTypeKey : issueTypeKeys) {
					if (String.valueOf(issueType.getIssueTypeKey()).equals(issueTypeKey)) {
						limitedIssueTypes.add(issueType);
					}
				}
			}
			issueTypes = limitedIssueTypes;
		}
		// group issue types when opened from the task dialog
		if ("create_issue_dialog_in_p_view_task0_k".equals(fs.getValue("parent_dialog_id"))) {
			cont.put("createWithIssueTypeGroup", true);
		}
		cont.put("issueTypeList", issueTypes);
		cont.put("isReportMode", isReportMode);
		cont.put("Printable", fs.containsKey("prt"));
		
		// Set this flag used in multi-add
		cont.put("alwaysSentMailFlag", false);

		// Check if attached to issue type
		int issueTypeKey = fs.getInt("issue_type_key", -1);
		if (issueTypeKey > 0) {
			cont.put("issueTypeKey", issueTypeKey);
		}

		// Construct leftbar
		if (project == null) {
			setupMarsIssueMenu(cont);
		}

		// WorkFlow, set command to prepare attrs
		if (fs.containsKey("executeProcess") && fs.getValue("executeProcess").equals("true")) {
			cont.put("attrCommand", "prepare_mars_issue_workflow_attrs");
		}

		// The ajax sub page is used only for a dialog inside a two-tier project; every other case
		// renders the full edit page.
		if (fs.containsKey("parent_dialog_id") && project != null && project.getProjBase().isTwoTier()) { 
			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			TMWMUtil.setFormSetting(cont, fs);
			// Go to ajax page
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "mars_edit_issue_k");
		} else {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_issue");
		}
	}

	/**
	 * editProjMarsIssue
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void editProjMarsIssue(WebContext cont) throws ServerException {
		editMarsIssue(cont, null, null, false, false);
	}

	/**
	 * 编辑问题时异步获取UDA
	 */
	@Deprecated
	private void editMarsIssueGenerateUdaAsync(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int projObjKey = fs.getInt("projObjKey", -1);
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		Project project = null;
		// A failed lookup is swallowed and leaves project null, so the page falls back to the
		// company's user list.
		if (projObjKey > 0 && projObjKey != 99 && projObjKey != 98) {
			try {
				project = projectIF.getProject(company, projObjKey);
			} catch(Exception e) {
				
			}
		}
		// marked holds a comma-separated list of label names to mark on the form.
		List<String> markedNameList = CtuUtil.makeTokens(fs.getValue("marked"), ",");
		for (String markedName: markedNameList) {
			fs.markLabel(markedName);
		}
		
		// Get available users 
		cont.put("ViewProject", project);
		if (project == null) {
			List<UserBrief> users = userIF.getActiveUserBriefsByCompany(company);
			Iterator<UserBrief> it = users.iterator();
			// Group entries are removed so that only individual users are offered.
			while (it.hasNext()) {
				UserBrief ub = it.next();
				if (ub.isGroup()) {
					it.remove();
				}
			}
			cont.put("allUserBrief", users);
		}
		
		cont.put("marsIssueUdaOrder", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
		cont.put("ajaxPage", true);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"mars_edit_issue_generate_uda_async", "mars_edit_issue_generate_uda_async");
	}


    /**
     * Fills the context for the async attribute section of the issue form, in add or edit mode.
     * Edit mode also supplies the stored issue and its authorizer.
     */
    public void editMarsIssueGenerateAttrAsync(WebContext cont)
    throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest(), false);

        int projObjKey = fs.getInt("projObjKey", -1); 
        int parentObjKey = fs.getInt("parentObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);

        // Stays 0 when neither key is positive, so issue processes are then loaded with project
        // key 0.
        int projObjKeyForLoadingIssueProcesses = 0;
        // Only the exact value "true" selects add mode. Any other value means edit mode, and
        // "seqNo" is read as the issue key.
        boolean isAddMode = fs.getValue("isAddMode").equals("true");
        int issueObjKey = fs.getInt("seqNo", 0);

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

        computeMeetingDiscussion(cont, fs);
        getMarsMeetingInstancePath(cont);
        getMarsMeetingPath(cont);

        Project project = null;
        // projObjKey wins when both keys are positive. parentObjKey is resolved to its project
        // through ProjectPath.
        if (projObjKey > 0)
        {
            project = projectIF.getProject(company, projObjKey);
            projObjKeyForLoadingIssueProcesses = projObjKey;
        }
        else if (parentObjKey > 0)
        {
            project = new ProjectPath(company, user, parentObjKey).getProject();
            projObjKeyForLoadingIssueProcesses = project.getProjObjKey();
        }
        // "marked" is a comma-separated label list, so "a,b" marks labels a and b.
        List<String> markedNameList = CtuUtil.makeTokens(fs.getValue("marked"), ",");
        for (String markedName : markedNameList)
        {
            fs.markLabel(markedName);
        }
        cont.put("ViewProject", project);

        // Without a project, the template gets every active user in the company with group entries
        // removed. Removal goes through the iterator because the list is modified while looping.
        if (project == null)
        {
            List<UserBrief> users = userIF.getActiveUserBriefsByCompany(company);
            for (Iterator<UserBrief> it = users.iterator(); it.hasNext(); )
            {
                UserBrief ub = it.next();
                if (ub.isGroup())
                    it.remove();
            }
            cont.put("allUserBrief", users);
        }

        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        // Stored in the form setting so the form shows the issue type's default security level.
        fs.put("defaultSecurityLevel", issueType.getDefaultSecurityLevel());
        String processingMode = issueType.getProcessingMode();

        List<IssueStateDef> issueStates = _marsIF.getIssueStates(issueTypeKey);
        List<IssueProcess> issueProcesses = _marsIF.getIssueProcesses(projObjKeyForLoadingIssueProcesses, issueTypeKey);
        List<CommonAttributeDef> marsIssueAttrList = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();

        // (edit mode) issue
        if (!isAddMode)
        {
            Issue issue = _marsIF.getIssue(issueObjKey);

            List<UserBrief> issueToDoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
            MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, this._marsIF, this.companyIF);

            // The in-charge flag is set only for workflow-mode issues with a positive workflow
            // state instance key. Otherwise "workFlowIsInCharge" is absent from the context.
            if (issue.isWorkflowMode() && issue.getWorkflowStateInstanceKey() > 0)
            {
                cont.put("workFlowIsInCharge", this.taskFlowIF.isInChargeOfTheObject(project, user, issue, true));
            }

            cont.put("oldIssue", issue);
            cont.put("issueAuthorizer", issueAuthorizer);
        }
        // add mode
        else
        {
            _cat.info("autofill related issue key: {}", fs.getValue("related_issue_key"));
            // Related-issue autofill failures are logged and swallowed so the add form still
            // renders. Keys of 0 or less are skipped.
            if (fs.containsKey("related_issue_key"))
            {
                // fill related issue template to formsetting
                try
                {
                    int relatedIssueKey = fs.getInt("related_issue_key", 0);
                    if (relatedIssueKey > 0)
                    {
                        this._marsIF.fillRelatedIssueFormSetting(fs, relatedIssueKey, issueTypeKey);
                    }
                }
                catch (Exception e)
                {
                    _cat.error("fail to auto fill related issue attributes", e);
                }
            }

            // The default-value fallback runs only with a known project, and after the
            // related-issue fill.
            if (project != null)
            {
                this._marsIF.fallbackAutoFilledValueToDefaultValue(fs, user, project, marsIssueAttrList);
            }
        }

        cont.put("processingMode", processingMode);
        cont.put("issueStateList", issueStates);
        cont.put("issueProcessList", issueProcesses);
        cont.put("marsIssueAttrList", marsIssueAttrList);
        cont.put("issuePriorityList", _marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey));
        cont.put("marsUdaList", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
        cont.put("viewableProjects", projectIF.getProjectUdaInfo(company.getCompanyKey(), user));

        cont.put("ajaxPage", true);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_edit_issue_generate_attr_async", "mars_edit_issue_generate_attr_async");
    }

    /**
     * Returns the priorities of one issue type as two JSON arrays. The ValidationException is
     * always empty, and a JSONException is only logged before the response is sent.
     */
    private void editMarsIssueGeneratePriorityAsync(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int issueTypeKey = fs.getInt("issueTypeKey", 0);

        int companyKey = company.getCompanyKey();

        ValidationException ve = new ValidationException();

        List<IssuePriority> priorityResult = this._marsIF.getIssuePriorities(companyKey, issueTypeKey);

        JSONObject priorityResultData = new JSONObject();

        List<Integer> priorityKeyList = new ArrayList<Integer>();
        List<String> prioritySummaryList = new ArrayList<String>();
        // The two lists are parallel, so index i of priorityKeyList belongs to index i of
        // prioritySummaryList.
        for (IssuePriority issuePriority : priorityResult)
        {
            priorityKeyList.add(issuePriority.getPriorityKey());
            prioritySummaryList.add(issuePriority.getSummary());
        }

        try
        {
            priorityResultData.put("priorityKeyList", new JSONArray(priorityKeyList));
            priorityResultData.put("prioritySummaryList", new JSONArray(prioritySummaryList));
        }
        catch (JSONException e)
        {
            this._cat.warn("editMarsIssueGeneratePriorityAsync failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, priorityResultData);

    }

    /**
     * Returns the states of one issue type, the six processing labels with their selection marks,
     * and the processing mode as JSON.
     */
    private void editMarsIssueGenerateStateAsync(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());

        int issueTypeKey = fs.getInt("issueTypeKey", 0);

        ValidationException ve = new ValidationException();

        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();

        List<IssueStateDef> stateResult = this._marsIF.getIssueStates(issueTypeKey);

        JSONObject stateResultData = new JSONObject();

        String processingMode = this._marsIF.getIssueType(issueTypeKey).getProcessingMode();

        // Processing
        List<String> processingList = new ArrayList<String>();
        List<String> processingSelectedList = new ArrayList<String>();
        this._cat.debug("processingList: ");
        // The loop runs for i from 0 to 5 inclusive, giving six labels,
        // "wm.label.mars_search_state_0" to "_5". processingSelectedList is index-aligned with
        // processingList.
        for (int i = 0; i <= 5; i++)
        {
            processingList.add(rb.getString("wm.label.mars_search_state_" + i));
            processingSelectedList.add(fs.selected("issue_state", String.valueOf(i)));
        }
        List<Integer> stateKeyList = new ArrayList<Integer>();
        List<String> stateNameList = new ArrayList<String>();
        for (IssueStateDef issueState : stateResult)
        {
            stateKeyList.add(issueState.getStateKey());
            stateNameList.add(issueState.getStateName());
        }

        try
        {
            stateResultData.put("stateKeyList", new JSONArray(stateKeyList));
            stateResultData.put("stateNameList", new JSONArray(stateNameList));
            stateResultData.put("processingList", new JSONArray(processingList));
            stateResultData.put("processingSelectedList", new JSONArray(processingSelectedList));
            stateResultData.put("processingMode", processingMode);
        }
        catch (JSONException e)
        {
            _cat.warn("editMarsIssueGenerateStateAsync failed!", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, stateResultData);

    }

    /**
     * Sets the detail and summary view flags of one field and answers with the detail flag as
     * stored after the update.
     */
    private void updateMarsFieldDetailViewFlagAsync(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int companyKey = company.getCompanyKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int refNo = fs.getInt("refNo", 0);
        int fieldCategory = fs.getInt("fieldCategory", 0);
        String detailViewFlag = fs.getValue("detailViewFlag", "N");
        String summaryViewFlag = fs.getValue("detailViewFlag", "N");

        // Category 3 fields are looked up among the UDA definitions. A UDA of type 18 always gets
        // summary flag "N".
        if (fieldCategory == 3)
        {
            MarsUdaDef marsUdaDef = this._marsIF.getMarsModule(company).getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
            if (marsUdaDef.getUdaType() == 18)
                summaryViewFlag = "N";

        }

        ValidationException ve = new ValidationException();

        List<MarsUdaDef> calculationUdas = this._marsIF.getMarsModule(company).getMarsUda().getAllUdaOrder(issueTypeKey)
            .stream()
            .filter(MarsUdaDef::isCalculationUDA)
            .collect(Collectors.toList());

        StringBuilder beUsedUdaName = new StringBuilder();

        // collect the calculation UDAs that refer to this field
        for (MarsUdaDef uda : calculationUdas)
        {
            // A calculation UDA counts when either of its two calculation references equals refNo.
            // Names are joined with "、", so two matches give "A、B".
            if (uda.getCalculationRefNo1() == refNo || uda.getCalculationRefNo2() == refNo)
            {
                if (beUsedUdaName.length() > 0)
                {
                    beUsedUdaName.append("、");
                }
                beUsedUdaName.append(uda.getUdaName());
            }
        }

        if (beUsedUdaName.length() > 0)
        {
            ve.addMessageWithArgs("msg.validation.delete_uda_used_by_calculation", beUsedUdaName);
        }

        // When a calculation UDA still refers to the field, nothing is updated and the JSON
        // response carries the validation message.
        if (ve.hasMessage())
        {
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, null);
            return;
        }

        this._marsIF.updateMarsDetailViewFlag(companyKey, issueTypeKey, 1, refNo, fieldCategory, detailViewFlag);
        this._marsIF.updateMarsSummaryViewFlag(companyKey, issueTypeKey, 1, refNo, fieldCategory, summaryViewFlag);
        // The cached module is dropped after both flag updates and before the definitions are read
        // back below.
        this._marsIF.removeCachedMarsModule(company.getCompanyKey());

        // Stays "" for field categories other than 1 and 3.
        String detailViewFlagAfterUpdate = "";

        if (fieldCategory == 1)
        {
            MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company).getMarsBia().getMarsBiaDef(issueTypeKey, refNo);
            if (marsBiaDef.isInDetailView())
            {
                detailViewFlagAfterUpdate = "Y";
            }
            else
            {
                detailViewFlagAfterUpdate = "N";
            }
        }
        else if (fieldCategory == 3)
        {
            MarsUdaDef marsUdaDef = this._marsIF.getMarsModule(company).getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
            if (marsUdaDef.isInDetailView())
            {
                detailViewFlagAfterUpdate = "Y";
            }
            else
            {
                detailViewFlagAfterUpdate = "N";
            }
        }

        JSONObject priorityResultData = new JSONObject();
        try
        {
            priorityResultData.put("detailViewFlag", detailViewFlagAfterUpdate);
        }
        catch (JSONException e)
        {
            this._cat.warn("updateMarsFieldDetailViewFlagAsync failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, null, false, priorityResultData);

    }

    /**
     * Saves one or more issues from the form. "issueObjKey" may hold several comma-separated keys,
     * and the redirect target depends on the meeting discussion, "prt" and the key count.
     */
    private void doEditMarsIssue(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        Project project = null;
        int issueObjKey;
        FormSetting fs = TMWMUtil.newFormSetting(cont, false);
        boolean isEditIssuePopupWindow = fs.containsKey("isEditIssuePopupWindow");
        List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
        boolean isReport = fs.getValue("isReport", "N").equals("Y");

        MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

        String doneCmd = "mars_checkout_issue_detail";

        // A meeting discussion takes precedence over "prt" and multi-key edits when choosing
        // doneCmd. Its issue must exist, and a project is loaded only for project issues.
        if (meetingDiscussion != null)
        {
            Issue issue = _marsIF.getIssue(meetingDiscussion.getIssueObjKey());

            if (issue == null)
                throw new InvalidParameterServerException("invalid issueObjKey! " + meetingDiscussion.getIssueObjKey());

            if (issue.isProjIssue())
            {
                project = projectIF.getProject(company, issue.getRootObjKey());
            }

            doneCmd = "mars_resolve_issue?prt&meetingDiscussionID=" + meetingDiscussion.getMeetingDiscussionID();
        }
        else if (fs.containsKey("prt"))
        {
            doneCmd = "mars_resolve_issue";
        }
        else if (issueObjKeyList.size() > 1)
        {
            doneCmd = "p_view_mars_issue_list";
        }

        try
        { // edit
            // 將formsetting分離
            List<FormSetting> allFsList = this._marsIF.separateBatchUpdateMarsIssueFormSetting(company, user, fs, project, false, false, false);

            // 更新
            Collection<Integer> resultIssueObjKeyList = this._marsIF.batchUpdateMarsIssue(company, user, project, allFsList, meetingDiscussion, false);
            // Notifications, path caching and redirect parameters run only when exactly one issue
            // was updated. With several or none, doneCmd keeps the target chosen above, without
            // parameters.
            if (resultIssueObjKeyList != null && resultIssueObjKeyList.size() == 1)
            {
                issueObjKey = resultIssueObjKeyList.iterator().next();

                Issue issue = _marsIF.getIssue(issueObjKey);

                if (issue.isProjIssue())
                {
                    project = projectIF.getProject(company, issue.getRootObjKey());

                    if (project.getProjBase().isThreeTier())
                    {
                        ProjectPath pp = new ProjectPath(company, user, project);
                        cont.put("ProjectPath", pp);
                    }
                }

                if (fs.getValue("notification_flag", "N").equals("Y"))
                { // send email notification
                    String isWordFormAttached = fs.getValue("attachWordFile", "false");
                    boolean attachWordFile = isWordFormAttached.equals("true");

                    _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "",
                                                 rb.getString("wm.label.issue.edit.notifier"),
                                                 attachWordFile);
                }

                if (fs.getValue("app_push_notification_flag", "N").equals("Y"))
                {
                    // "item_keys" is comma-separated, so "a,b" gives ["a", "b"].
                    List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
                    // The title is built from the issue type and either the report label or the
                    // edit label, depending on isReport.
                    String title = String.format(rb.getString("wm.label.app_push_notification.action_title"),
                                                 issue.getIssueType(),
                                                 isReport ? rb.getString("wm.label.mars_issue_report") : rb.getString("wm.label.edit"));
                    this.pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
                }

                if (meetingDiscussion != null)
                {
                    refreshMeetingOrInstanceCache(cont);
                }
                else if (fs.containsKey("prt"))
                {
                    doneCmd += ("?issueObjKey=" + issueObjKey + "&prt");
                }
                else if (project != null && project.getProjBase().isThreeTier())
                {
                    doneCmd += ("?objKey=" + issueObjKey);// 3-tier
                }
                else
                {
                    doneCmd += ("?objKey=" + issueObjKey);
                    this.cacheMarsIssuePath(cont, issueObjKey);
                    cont.put("issue", issue);
                }

                // The popup flag is appended with "?" when doneCmd is still bare and with "&" when
                // it already has parameters. For example, "mars_checkout_issue_detail?objKey=5"
                // becomes "mars_checkout_issue_detail?objKey=5&isPopupEdit=true".
                if (fs.getBool("isPopupEdit") && doneCmd.startsWith("mars_checkout_issue_detail"))
                {
                    if (doneCmd.equals("mars_checkout_issue_detail"))
                    {
                        doneCmd += ("?isPopupEdit=true");
                    }
                    else
                    {
                        doneCmd += ("&isPopupEdit=true");
                    }
                }
            }
        }
        catch (ValidationException ve)
        {
            // A popup edit answers with the validation messages as JSON. Otherwise the edit form
            // is shown again with the messages and the submitted values.
            if (isEditIssuePopupWindow)
            {
                cont.put("msg", ve.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                editMarsIssue(cont, fs, null, false, true);

                TMWMUtil.setValidationMessages(cont, ve.getMessages());

                TMWMUtil.setFormSetting(cont, fs);

                return;
            }
        }
        catch (Exception e)
        {
            this._cat.warn("do Edit Mars Issue failed! ", e);
            throw new ServerException(e);
        }

        // Popup edits answer with JSON and never redirect.
        if (isEditIssuePopupWindow)
        {
            JSONObject responseData = new JSONObject();
            cont.put("isOK", "Y");

            try
            {
                // This is the toString of the submitted key list, for example "[12, 15]", not the
                // keys returned by the update.
                responseData.put("issueObjKey", issueObjKeyList.toString());
            }
            catch (JSONException e)
            {
                this._cat.warn("Fail to parse json object.", e);
            }

            TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
            return;
        }

        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        this.rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.edit_mars_issue"));
    }

    /**
     * Resolves the meeting instance from instanceID according to parentType. With 16, instanceID
     * is a meeting and its first instance base is used. With 17, it is the instance itself.
     * Otherwise it is meeting minutes. The resolved instance is written back to "instanceID".
     */
    private void meetingMarsAttachment(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int instanceID = fs.getInt("instanceID", -1);
        int parentType = fs.getInt("parentType", -1);
        MeetingInstance meetingInstance = null;

        int instance = -1;
        if (instanceID > 0)
        {
            try
            {
                if (parentType == 16)
                {
                    List meetingInstanceBases = _marsIF.getMeetingInstanceBasesByMeeting(company, instanceID);
                    // An empty list throws here. The catch below reports that, like any other
                    // lookup failure, as an invalid instanceID.
                    MeetingInstanceBase meetingInstanceBase = (MeetingInstanceBase) meetingInstanceBases.get(0);
                    instance = meetingInstanceBase.getInstanceID();
                    meetingInstance = _marsIF.getMeetingInstance(instance, company);
                    fs.put("instanceID", "" + instance);
                }
                else if (parentType == 17)
                {
                    meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                }
                else
                {
                    MeetingMinutes meetingMinute = _marsIF.getMeetingMinutes(instanceID);
                    instance = meetingMinute.getInstanceID();
                    meetingInstance = _marsIF.getMeetingInstance(instance, company);
                    fs.put("instanceID", "" + instance);
                }

                if (meetingInstance == null)
                    throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);

                this.cacheMarsMeetingInstancePath(cont, meetingInstance);
            }
            catch (Exception e)
            {
                this._cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        }
        else
        {
            // Without a positive instanceID, the instance comes from the cached meeting instance
            // path.
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        boolean canViewMeetingMinutes = marsMeetingAuthorizer.canViewMeetingMinutes();

        // Formal minutes are shown before draft minutes. Without either, or without view
        // permission, the request goes to the instance overview.
        if (canViewMeetingMinutes && meetingInstance.getFormalMMObjKey() > 0)
        {

            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);

        }
        else if (canViewMeetingMinutes && meetingInstance.getDraftMMObjKey() > 0)
        {
            // The draft key is put in the form so that the minutes view opens the draft.
            fs.putString("mmObjKey", "" + meetingInstance.getDraftMMObjKey());

            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);
        }
        else
        {
            this.rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }
	
	/**
	 * quickReport Mars Issue Report.
	 * @throws com.fenmetia.framework.common.ServerException
	 */
	private void quickReportMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=TMWMUtil.newFormSetting(cont);
		
		List<Issue> selectedPointList=null;
		String menuTag="mars_issue";
		ValidationException ve=new ValidationException();
		CtuResourceBundle rb = user.getResourceBundle();
		
		if(pp!=null) {	
			menuTag="p_view_mars_issue_list";
			
			selectedPointList=_marsIF.getIssuesByIssueKeyList(fs.getStrings("taskmove"));
			cont.put("ViewProject", pp.getProject());
		}
		else {
			selectedPointList=_marsIF.getIssuesByIssueKeyList(fs.getStrings("selectGroup"));
		}
		
		boolean quickReportAtTwoTierProject=pp!=null&&pp.getProject().getProjBase().isNonSPTwoTier();
		
		OBSRoot obsRoot=resourceIF.getOBSTree(company.getCompanyKey(),user.getOrgType(),
				TMWMUtil.isLdap(cont));
		
		Map<Integer,MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<>(); //Key:issueObjKey
		Map<Integer,List<IssueProcess>> issueProcessMap=new HashMap<>(); //Key:IssueType
		List<Integer> workFlowIsInChargeList = new ArrayList<>();
		List<String> canEditIssue = new ArrayList<>();
		Map<Integer,String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer,String> counterSignUserKeyMapByObjKey = new HashMap<>();
		boolean isProcessStateExecutor = false;
		
		for(Issue issue:selectedPointList) {
			
			Project proj=null;
			if(issue.isProjIssue()) {
				
				proj=projectIF.getProject(company,issue.getRootObjKey());
			}
			List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);

			MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj,
					issueToDoOwners, _marsIF, companyIF);

			issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
			
			//issue with a running workflow state: skip finished ones and ones the user cannot execute
			if(issue.getWorkflowStateInstanceKey()!=0) {
				
				StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), issue.getWorkflowStateInstanceKey());
				
				if(stateInstance.isFinishedOrRejectedState()){
					
					ve.addMessage(issue.getSummary() + " " + rb.getString("msg.process_done"));
					continue;
				}
				
				if(!issueAuthorizer.isWorkFlowExecutor()&&!issueAuthorizer.isCanViewByCounterSignToUser(user)){
					
					ve.addMessage(issue.getSummary() + " " + rb.getString("msg.auth.issue_cant_process"));
					continue;
				}
				
			}
			else if(!issueAuthorizer.canStartWorkflowProcess()) {
				
				ve.addMessage(issue.getSummary() + " " + rb.getString("msg.auth.issue_cant_process"));
				continue;
			}
			canEditIssue.add(""+issue.getIssueObjKey());

			if (issue.getProcessKey() > 0 && taskFlowIF.isInChargeOfTheObject(proj, user, issue, true)) {

				workFlowIsInChargeList.add(issue.getIssueObjKey());
			}
			//workflow mode issue without a started state: keep its process key in the form
			if(issue.isWorkflowMode()&&issue.getWorkflowStateInstanceKey()<=0)
				fs.put("process_key_"+issue.getIssueObjKey(),""+issue.getProcessKey());
			
			//two-tier project: collect the processes of each issue type once
			if(quickReportAtTwoTierProject&&!issueProcessMap.containsKey(issue.getIssueTypeKey()))
				issueProcessMap.put(issue.getIssueTypeKey(), _marsIF.getIssueProcesses(proj.getProjObjKey(), issue.getIssueTypeKey()));

			List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I",
					issue.getIssueObjKey(), company.getCompanyKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
					issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
			if (thisCounterSignToUserList.size() > 0) {
				List<String> counterSignFieldList = new ArrayList<>();
				for (Integer userKey : thisCounterSignToUserList) {

					User toUser = userIF.getUserByUserKey(company, userKey);
					counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}

				counterSignFieldListMapByObjKey.put(issue.getIssueObjKey(), String.join(",", counterSignFieldList));
				counterSignUserKeyMapByObjKey.put(issue.getIssueObjKey(), thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}

			List<UserBrief> parentObjToDoOwner = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);
			for(UserBrief parentObjToDoOwnerUser : parentObjToDoOwner) {

				if(user.getUserKey() == parentObjToDoOwnerUser.getUserKey()) {
					isProcessStateExecutor = true;
				}
			}
		}
		cont.put("counterSignFieldListMapByObjKey",counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey",counterSignUserKeyMapByObjKey);

		cont.put("isProcessStateExecutor",isProcessStateExecutor);

		Map<Integer,TaskflowBase> previousProcessState=new HashMap<>();
		for(Issue issue:selectedPointList)
			previousProcessState.put(issue.getIssueObjKey(),taskFlowIF.loadLatestExecutedProcessState(company,issue.getIssueObjKey(),issue.getProcessInstanceKey()));
		cont.put("previousProcessState",previousProcessState);

		cont.put("selectedPointList",selectedPointList);
		cont.put("issueAuthorizerMap",issueAuthorizerMap);
		cont.put("workFlowIsInChargeList",workFlowIsInChargeList);
		if(pp==null)	setupMarsIssueMenu(cont);
		
		if (selectedPointList.isEmpty()) {
			
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessage(cont, "msg.validation.at_least_select_one_issue");
			return ;
		}
		
		if(ve.hasMessage()) {
			JSONObject extraResponseData = new JSONObject();
			try {
				extraResponseData.put("canEditIssue",canEditIssue);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return ;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		if(quickReportAtTwoTierProject) {	//two-tier project: it is a popup dialog
			
			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			cont.put("issueProcessMap", issueProcessMap);
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "mars_quick_report_issue_k");
		}
		else
			TMWMUtil.setDisplay(cont,null,menuTag,"mars_quick_report_issue");
	}
	
	private void quickReportProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp=null;
		
		int objKey = fs.getInt("objKey",-1);
		if(fs.containsKey("objKey")&&objKey>0) {
			pp=new ProjectPath(company, user, objKey);
		}
		else {
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}
		quickReportMarsIssue(cont,pp);
	}
	
	private void doQuickReportMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest()); 
		
		Project project=null;
		boolean isTwoTierProj=false;
		String menuTag="mars_issue";
		
		if(pp!=null) {
			
			project=pp.getProject();
			isTwoTierProj=project.getProjBase().isTwoTier();
			menuTag="p_view_mars_issue_list";
		}
		
		try{
			
			List<FormSetting> allFsList = _marsIF.separateBatchReportMarsIssueFormSetting(user, fs);
			_marsIF.batchUpdateMarsIssue(company, user, project, allFsList, null, false);
			
		}catch(ValidationException ve){
			
			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			else {
				
				quickReportMarsIssue(cont,pp);  
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return ;
			
		}catch(Exception e){
			
			_cat.warn("do Quick Report Mars Issue failed! ", e);
			throw new ServerException(e);
		}
		

		removeMarsIssuePath(cont);
		if(isTwoTierProj)
			TMWMUtil.setResponseDataToJSONType(cont, null);
		else
			rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.update_general"));
	}
	
	private void doQuickReportProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());
		ProjectPath pp=null;
		
		boolean isTwoTier = fs.containsKey("is_two_tier")&&fs.getBool("is_two_tier");
		if(isTwoTier){ //two-tier project: path taken from the first issue

			int firstIssueObjKey = (Integer) fs.getIntegers("issueObjKey").get(0);
			if(firstIssueObjKey<0)
				throw new ServerException("None valid objKey found!");
			Issue issue = _marsIF.getIssue(firstIssueObjKey);
			pp=new ProjectPath(company, user, issue.getRootObjKey());
		}
		else{
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}
		doQuickReportMarsIssue(cont,pp);
	}
	

	private void executeMultipleMarsIssueProcess(WebContext cont) throws ServerException, SkipTemplateException {

		quickReportProjMarsIssue(cont);
		TMWMUtil.setSubPage(cont, "p_execute_multiple_mars_issue_process");
	}

	private List<FormSetting> separateMarsIssueFs(FormSetting fs, CtuResourceBundle rb){
		List<FormSetting> allFsList = new ArrayList<>();
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
		for (String key : issueObjKeyList) {

			int issueObjKey = -1;
			try {
				issueObjKey = Integer.parseInt(key);
			}catch (Exception e) {} //ignored
			if (issueObjKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", issueObjKey);
			FormSetting<?> childFs = new FormSetting();
			childFs.put("issueObjKey", key);
			TMServerUtil.separateBatchFormSettingValue(fs, "issue_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "process_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_instance_key", batchAttrSuffix, childFs);

			TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "selected_user_keys", batchAttrSuffix, childFs);
			String memo = childFs.getValue("memo");
			if (memo != null && memo.length() > 0)
				childFs.put("memoPrefix", rb.getString("wm.label.mars_issue_report") + ": ");

			String selectedUserKeys = childFs.getValue("selected_user_keys");
			_cat.info("selected user keys: {}",fs.getValue("selected_user_keys"+batchAttrSuffix));
			_cat.info("selected user keys: {}",selectedUserKeys);
			childFs.put("hidden_process_counterSign_executor_user" + batchAttrSuffix, selectedUserKeys);
			
			//set todo owner
			childFs.put("selected_todo_owners", selectedUserKeys);
			
			allFsList.add(childFs);
		}
		return allFsList;
	}

	private void doExecuteMultipleMarsIssueProcess(WebContext cont)throws  ServerException, SkipTemplateException{

		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		Project project=null;
		boolean isTwoTierProj=false;
		String menuTag="mars_issue";
		ProjectPath pp=null;
		
		boolean isTwoTier = fs.containsKey("is_two_tier")&&fs.getBool("is_two_tier");
		if(isTwoTier){ //two-tier project: path taken from the first issue

			int firstIssueObjKey = (Integer) fs.getIntegers("issueObjKey").get(0);
			if(firstIssueObjKey<0)
				throw new ServerException("None valid objKey found!");
			Issue issue = _marsIF.getIssue(firstIssueObjKey);
			pp=new ProjectPath(company, user, issue.getRootObjKey());
		}
		else{
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}

		if(pp!=null) {

			project=pp.getProject();
			isTwoTierProj=project.getProjBase().isTwoTier();
			menuTag="p_view_mars_issue_list";
		}

		try {
			CtuResourceBundle rb = user.getResourceBundle();
			List<FormSetting> allFsList = separateMarsIssueFs(fs, rb);
			_marsIF.batchUpdateMarsIssue(company, user, project, allFsList, null, true);

			removeMarsIssuePath(cont);
			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, null);
			else
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.update_general"));

		} catch (ValidationException ve) {

			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			else {

				this.quickReportMarsIssue(cont, pp);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}catch(Exception e){

			_cat.warn("do Quick Report Mars Issue failed! ", e);
			throw new ServerException(e);
		}
	}

	private void prepareMarsIssueWorkflowAttr(WebContext cont) throws ServerException {
		editMarsIssueGenerateAttrAsync(cont);

		Company company=TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int issueTypeKey = fs.getInt("issueTypeKey", -1);

		List<CommonAttributeDef> marsIssueAttrList = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

		//keep only the workflow attributes
		List<CommonAttributeDef> workflowAttrs = new ArrayList<>();
		int[] attrRefNos = {6000, 6003, 6015, 6018};

		for (int refNo: attrRefNos){
			workflowAttrs.addAll(marsIssueAttrList.stream().filter(a->a.getRefNo()==refNo)
					.collect(Collectors.toList()));
		}

		cont.put("showWorkflow",true);
		cont.put("marsIssueAttrList",workflowAttrs);
	}

	private void executeIssueProcess(WebContext cont) throws  ServerException, SkipTemplateException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		int issueObjKey = fs.getInt("issueObjKey", -1);

		Issue issue = _marsIF.getIssue(issueObjKey);
		cont.put("issue", issue);

		cont.put("issueProcess", _marsIF.getIssueProcesses(issue.getRootObjKey(), issue.getIssueTypeKey()));
		cont.put("uuid", UUID.randomUUID());

		cont.put("previousProcessState",taskFlowIF.loadLatestExecutedProcessState(company,issue.getIssueObjKey(),issue.getProcessInstanceKey()));

		//put object authorized
		OBSRoot obsRoot=resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(),
				false);
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);

		if(issue.isProjIssue()) {
			Project project=null;
			ProjectPath pp=new ProjectPath(company, user, issue.getRootObjKey(), true);
			project=pp.getProject();

			MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project,
					issueToDoOwners, _marsIF, companyIF);
			cont.put("issueAuthorizer", issueAuthorizer);
		}

		Map<Integer,String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer,String> counterSignUserKeyMapByObjKey = new HashMap<>();

		List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I",
				issue.getIssueObjKey(), company.getCompanyKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
				issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
		if (thisCounterSignToUserList.size() > 0) {
			List<String> counterSignFieldList = new ArrayList<>();
			for (Integer userKey : thisCounterSignToUserList) {

				User toUser = userIF.getUserByUserKey(company, userKey);
				counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
			}

			counterSignFieldListMapByObjKey.put(issue.getIssueObjKey(), String.join(",", counterSignFieldList));
			counterSignUserKeyMapByObjKey.put(issue.getIssueObjKey(), thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
		}

		cont.put("counterSignFieldListMapByObjKey",counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey",counterSignUserKeyMapByObjKey);

		//opened from a parent dialog: render as an ajax sub page
		if(!fs.getValue("parent_dialog_id").isEmpty()) {

			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "p_execute_mars_issue_process");
		}
		else
			TMWMUtil.setDisplay(cont,null,null,"p_execute_mars_issue_process");
	}

	private void checkProcessInstanceExists(WebContext cont) throws  ServerException, SkipTemplateException{

		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		try {
			List<FormSetting> allFs = new ArrayList<>();
			allFs.add(fs);
			_marsIF.checkProcessInstanceExist(company, user, allFs);
			TMWMUtil.setResponseDataToJSONType(cont, null);
		} catch (ValidationException ve) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
	}

    /**
 * Web handlers for issue processing, to-do editing and issue search. Each handler reads a
 * FormSetting from the request and either fills the WebContext for a template or redirects.
 */

	private void doExecuteIssueProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		// A non-empty parent_dialog_id selects a JSON response (success or validation errors)
		// instead of a redirect or a re-rendered page.
		boolean isDialog = !fs.getValue("parent_dialog_id").isEmpty();

		try {
			List<FormSetting> allFs = new ArrayList<>();
			allFs.add(fs);
			Issue issue = _marsIF.getIssue(fs.getInt("issueObjKey", -1));
			boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

			String selectedUserKeys = fs.getValue("selected_user_keys");
			// The chosen users are copied under two more keys, including a per-issue key. For
			// objKey 42 that key is "selected_user_keys_42".
			fs.put("selected_todo_owners", selectedUserKeys);
			fs.put("selected_user_keys_" + fs.getValue("issueObjKey"), selectedUserKeys);

			// This check runs before the update and inside the try, so a ValidationException from
			// it is reported the same way as one from the update.
			_marsIF.checkProcessInstanceExist(company, user, allFs);

			Project proj = null;
			// Doc delivery issues skip the cached project path and pass a null project to the
			// batch update.
			if (!isDocDeliveryIssue) {
				ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
				proj = pp.getProject();
			}
			_marsIF.batchUpdateMarsIssue(company, user, proj, allFs, null, false);

			if (isDialog) {
				TMWMUtil.setResponseDataToJSONType(cont, null);
			} else {
				String command = "mars_checkout_issue_detail?objKey=" + fs.getValue("issueObjKey");
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(command, "msg.done.update_general"));
			}
		} catch (ValidationException ve) {
			if (isDialog) {
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			} else {
				// Without a dialog, the page is re-rendered here with the messages and the
				// submitted form, instead of redirecting.
				quickReportMarsIssue(cont, null);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}
	}

	private void editMarsIssueToDo(WebContext cont, boolean isDiscussMode) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		// The counter-sign key is computed for every request, but it is used only when
		// isCounterSign is "true".
		int issueObjKey = fs.getInt("objKey", -1);
		// issue key to use when the request is a counter-sign
		int computedIssueObjKey = taskFlowIF.computeIssueObjKey4CounterSign(cont, fs, company, user, issueObjKey);

		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			// An illegal counter-sign request returns without setting a display or an issue in the
			// context.
			if(!fs.containsKey("isCounterSignLegal") || !fs.getValue("isCounterSignLegal", "N").equals("Y")) {
				return ;
			}
			issueObjKey = computedIssueObjKey;
		}

		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null) throw new InvalidParameterServerException("invalid issue path!");
		cont.put("issue", issue);
		boolean originatorIsPdf = false; // whether the originator document's file extension is PDF
		if (company.hasPdfReviewAnnotationModule()) {
			// Only originator type 6 is checked for a PDF. A failed lookup is logged and treated
			// as non-PDF rather than failing the page.
			if (issue.getOriginatorType() == 6) {
				try {
					Doc annotationDoc = docIF.getDoc(company.getCompanyKey(), issue.getOriginatorKey());
					originatorIsPdf = (annotationDoc != null && "PDF".equalsIgnoreCase(annotationDoc.getFileExtension()));
				} catch (Exception e) {
					_cat.warn("fail to check PDF review annotation document, issueObjKey={}, originatorKey={}", issueObjKey, issue.getOriginatorKey(), e);
					originatorIsPdf = false;
				}
			}
		}
		cont.put("originatorIsPdf", originatorIsPdf);
		String docDeliveryType = "";
		int docDeliveryKey = issue.getOriginatorKey();
		boolean tagActive;
		try {
			// Any failure here, including a missing delivery, leaves tagActive false. If only the
			// tag check fails, docDeliveryType keeps the value already read.
			DocDelivery doc = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
			docDeliveryType = doc.getType();
			tagActive = doc.isTagActivatedForUser(user.getUserKey());
		} catch (Exception e) {
			tagActive = false;
		}
		cont.put("tagActive", tagActive);
		cont.put("docDeliveryType", docDeliveryType);

		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);

		String menuTag = "mars_issue_overview";
		// A negative proj_obj_key selects the to-do menu. A missing key defaults to 0, which is
		// not negative.
		if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
		} else if (issue.isProjIssue()) {
			menuTag = "p_view_mars_issue_list";
		}

		Project project = null;
		if (issue.isProjIssue()) {
			ProjectPath pp = new ProjectPath(company, user, issue.getRootObjKey(), true);
			cont.put("ProjectPath", pp);
			project = pp.getProject();
		}

		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

		// whether the PDF review annotation can be edited by this user
		cont.put("pdfReviewEditable", originatorIsPdf && issueAuthorizer.isWorkFlowProcessingAndNotClose()
				&& (user.isSuperUser() || issueAuthorizer.isWorkFlowExecutor()));

		ValidationException ve = new ValidationException();
		// Discuss mode skips every access check. With no process (key 0), a non-owner needs
		// update-state or counter-sign view rights, or the request fails. With a process, problems
		// are collected in ve and shown as messages instead of thrown.
		if (!isDiscussMode) {
			if (issue.getProcessKey() == 0) {
				if (issue.getOwnerKey() != user.getUserKey()) {
					if (!issueAuthorizer.canUpdateState() && !issueAuthorizer.isCanViewByCounterSignToUser(user)) {
						throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't update issue state");
					}
				}
			} else {
				taskFlowIF.validateToDoExecutable(fs, company, user, project, issue, false, issueAuthorizer.canUpdateState(), ve);
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("ViewProject", project);
		cont.put("issue", issue);
		// -1 means no original owner was given, so originOwner is null.
		int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
		cont.put("originOwner", (originOwnerKey != -1) ? userIF.getUserByUserKey(company, originOwnerKey) : null);
		cont.put("issueAuthorizer", issueAuthorizer);
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey()));
		cont.put("isInCharge", taskFlowIF.isInChargeOfTheObject(project, user, issue, false));
		cont.put("isDiscussMode", isDiscussMode);
		cont.put("alwaysSentMailFlag", false);
		taskFlowIF.computeCounterSignRelatedObjects(cont, fs, company, issue);
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_issue_todo");
	}

	private void editProjMarsIssueToDo(WebContext cont) throws ServerException {
		editMarsIssueToDo(cont, false);
	}

	private void suggestMarsIssueToDo(WebContext cont) throws ServerException {
		editMarsIssueToDo(cont, true);
	}

	private void suggestProjMarsIssueToDo(WebContext cont) throws ServerException {
		suggestMarsIssueToDo(cont);
	}

	private void doEditMarsIssueToDo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());

		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null)
			throw new InvalidParameterServerException("invalid objKey " + issueObjKey);

		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);

		String menuTag = "mars_issue_overview";
		String doneCmd = menuTag;
		// Each branch overwrites doneCmd. With prt, substitution issues return to the overview and
		// other issues to the resolve page. Otherwise a negative proj_obj_key returns to the to-do
		// list.
		if (fs.containsKey("prt") && issue.isProcessSubstitutionIssue()) {
			doneCmd = "mars_issue_overview?objKey=" + issueObjKey + "&prt";
		} else if (fs.containsKey("prt")) {
			menuTag = "mars_resolve_issue";
			doneCmd = "mars_resolve_issue?issueObjKey=" + issueObjKey + "&prt";
		} else if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
			doneCmd = "to_do";
		} else {
			doneCmd = "mars_issue_overview?objKey=" + issueObjKey;
		}
		fs.put("stateName", issue.getWorkflowStateName());
		String signatureFileContent = fs.getValue("signature_record_file");

		
		try {
			if (fs.containsKey("counterSignKey")) {  //会签流程处理
				// If the issue requires a signature and none was sent, the exception is caught
				// right here, so it never reaches the outer handler. The user is redirected with
				// an empty message key, and nothing is updated.
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					try { // a signature record is required
						throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
					}catch (ValidationException e) {
						rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, ""));
						return;
					}
				}
				taskFlowIF.doCounterSignByToUser(company, user, fs.getValue("memo", ""), issueObjKey, "I",
						issue.getRootObjKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
						issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), fs);
			} else if (fs.containsKey("workflow_state_instance_key") && fs.getInt("workflow_state_instance_key", -1) == -777) {
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					try { // a signature record is required
						throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
					}catch (ValidationException e) {
						rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, ""));
						return;
					}
				}
				taskFlowIF.executeProcessCounterSign(fs, issueObjKey, company, "I", issue.getProcessKey(),
						issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(),
						user);
			} else if(fs.containsKey("workflow_state_instance_key") && fs.getInt("workflow_state_instance_key", -1) == -771) {
				String comment = fs.getValue("memo");
				taskFlowIF.processSignatureRecordForCommentByProcessExecutor(issue, company, user, comment);  //審批流程备注处理
				_marsIF.updateIssueToDo(company, user, fs, issue);
			} else {
				_marsIF.updateIssueToDo(company, user, fs, issue);
			}
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			editMarsIssueToDo(cont, false);
			return;
		}catch (Exception e) {
			throw new ServerException(e);
		}

		cont.put("Printable", fs.containsKey("prt"));
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.edit_mars_issue"));
	}

	private void doEditProjMarsIssueToDo(WebContext cont) throws ServerException, SkipTemplateException {
		doEditMarsIssueToDo(cont);
	}

	public void marsSearchJoinIssue(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap"))));
		boolean isAdvancedSearch = (fs.getInt("query_type", 0) == 1);
		boolean isPage = fs.getValue("isPage", fs.getValue("show_by_page", "Y")).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");
		List<Integer> worksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(company);
		Set<Integer> worksheetObjKeys = worksheetsObjKeyList.stream().collect(Collectors.toSet());
		cont.put("worksheetsObjKeyList", worksheetsObjKeyList);
		// A limitProjObjKey in the context, set by joinMarsIssue, overrides any request value of
		// the same name.
		if (cont.get("limitProjObjKey") != null) {
			int limitProjObjKey = Integer.valueOf(cont.get("limitProjObjKey") + "");
			fs.put("limitProjObjKey", String.valueOf(limitProjObjKey));
		}
		int limitProjObjKey = fs.getInt("limitProjObjKey", -1);

		// A positive limit pins the project filter to that one project. Otherwise, when no project
		// filter was sent, keyProjects gets the limit value itself, -1 by default.
		if (limitProjObjKey > 0) {
			ProjectBaseBrief pbb = projectIF.getProjBaseBrief(company.getCompanyKey(), limitProjObjKey);
			fs.put("keyProjects", String.valueOf(pbb.getProjObjKey()));
			fs.put("txtProjects", pbb.getProjName());
			fs.put("isProjLimitSearch", "1");
		} else if (!fs.containsKey("keyProjects")) {
			fs.put("keyProjects", String.valueOf(limitProjObjKey));
			fs.put("txtProjects", "");
			fs.put("isProjLimitSearch", "1");
		}

		boolean isFirstInPage = false;
		// the first time enter this page
		if (!fs.containsKey("do_query") && !fs.containsKey("do_cache") && !fs.containsKey("sort_mars_issue") && !fs.containsKey("page") && !fs.containsKey("isPage")) {
			isFirstInPage = true;
			fs.put("do_query", "true");
			fs.put("owner_key", String.valueOf(user.getUserKey()));
			fs.put("owner_key_show", user.getDisplayName());
			fs.put("state", "2");
		}

		boolean isResetCachedQueryFs = true;
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		boolean isFromForm = false;
		// Query fields come from the qs_ set, or from the as_ set when query_type is 1. On a first
		// visit they are not read, so the defaults above stand.
		if (fs.getValue("do_query").equals("true")) {
			// simple form
			if (!isFirstInPage) {
				String summary = fs.getValue("qs_summary");
				String ownerKeyShow = fs.getValue("qs_owner_key_show");
				String ownerKey = fs.getValue("qs_owner_key");
				String state = fs.getValue("qs_state");
				String stateExtra = fs.getValue("qs_state_extra");

				if (isAdvancedSearch) {
					summary = fs.getValue("as_summary");
					ownerKeyShow = fs.getValue("as_owner_key_show");
					ownerKey = fs.getValue("as_owner_key");
					state = fs.getValue("as_state");
					stateExtra = fs.getValue("as_state_extra");
				}

				fs.put("summary", summary);
				fs.put("owner_key_show", ownerKeyShow);
				fs.put("owner_key", ownerKey);
				fs.put("state", state);
				fs.put("state_extra", stateExtra.trim());
				isFromForm = true;
			}

			try {
				// leave out doc delivery issues and issues of worksheets
				List<Issue> result = _marsIF.queryMarsIssue(company, user, fs).stream().filter(i -> !i.isDocDeliveryIssue()).filter(i -> !worksheetObjKeys.contains(i.getRootObjKey())).collect(Collectors.toList());
				// drop the ignored issues
				Set<Integer> ignoreIssueKeyList = collectIgnoreIssueKeyListForSearchingIssue(company, user, fs);
				if (ignoreIssueKeyList.size() > 0) {
					// The loop walks backwards so that a removal does not shift entries not yet
					// visited.
					for (int i=result.size()-1; i>=0; i--) {
						Issue issue = result.get(i);
						if (ignoreIssueKeyList.contains(issue.getIssueObjKey())) {
							result.remove(i);
						}
					}
				}
				listSortInfo.setList(-1, result, app.getRecordsPerPage());
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
		} else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_issue") || fs.containsKey("page") || fs.containsKey("isPage")) {
			if (fs.containsKey("isPage")) {
				int recordsPerPage = isPage ? app.getRecordsPerPage() : 0;
				listSortInfo.setRecordNumPerPage(recordsPerPage);
			}
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
			listSortInfo.setPageNum(fs.getInt("page", -1));
			isResetCachedQueryFs = false;
		}

		Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<>();
		if (listSortInfo != null) {
			List<Issue> issueList = listSortInfo.getList();
			if (issueList != null) {
				for (Issue issue : issueList) {
					Project proj = null;
					if (issue != null && issue.isProjIssue()) {
						proj = projectIF.getProject(company, issue.getRootObjKey());
					}
					List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
					MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
					issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
				}
			}
		}

		int issue_type_key_query = fs.getInt("issue_type", 0);
		List<IssuePriority> issueTypePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(), issue_type_key_query);

		if (fs.containsKey("msgFromNotificationK")) {
			String msgFromNotificationK = fs.getValue("msgFromNotificationK");
			cont.put("msgFromNotificationK", msgFromNotificationK);
		}

		cont.put("issueTypePriorityList", issueTypePriorityList);
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		cont.put("issuePriorityList", _marsIF.getIssuePriorities(company.getCompanyKey()));
		cont.put("issueAuthorizerMap", issueAuthorizerMap);
		setupMarsIssueMenu(cont);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("isFromForm", isFromForm);

		// Only a fresh query replaces the cached form. The page always shows the session copy, so
		// paging and sorting keep the last criteria.
		if (isResetCachedQueryFs)
			session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);

		TMWMUtil.setFormSetting(cont, (FormSetting) session.getAttribute(cont, domain.getDomainID(), "queryFs"));
		TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_search_issue");
	}

	private void joinMarsIssue(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		int projObjKey = fs.getInt("projKey", -1);
		// This context value is read by marsSearchJoinIssue, so it must be set before that call.
		if (projObjKey >= 0)
			cont.put("limitProjObjKey", projObjKey);

		marsSearchJoinIssue(cont);
		// This runs after the search so that it replaces the display the search has just set.
		TMWMUtil.setDisplay(cont, null, "mars_join_issue", "mars_join_issue");
	}

    /**
 * Controller handlers for creating, editing, archiving and deleting Mars
 * actions and issues.
 */

	private void setMarsIssueArchived(
			WebContext cont,
			FormSetting fs,
			ProjectPath pp) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);

		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		String menuTag = "mars_search_issue";
		String doneCmd = menuTag;
		if (pp != null) {
			menuTag = "p_view_mars_issue_list";
			doneCmd = "p_view_mars_issue_list";
		}

		List issueObjKeyList = CtuUtil.makeTokens(fs.getValue("selectGroup"),
				",");

		try {
			ValidationException ve = new ValidationException();

			// Validation.
			if (issueObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_issue");
			} else {

				// Get Issue List.
				List<Issue> issueList = _marsIF
						.getIssuesByIssueKeyList(issueObjKeyList);

				// Arrange by Project.
				MultiValueMap issueListByProjMap = new MultiValueMap();
				for (Issue issue : issueList) {
					issueListByProjMap.put(issue.getRootObjKey(), issue);
				}

				//ArchiveIssues.
				Iterator<Integer> issueListByProjMapIt = issueListByProjMap
						.keySet().iterator();
				while (issueListByProjMapIt.hasNext()) {
					Integer rootObjKey = issueListByProjMapIt.next();
					List<Issue> childIssueList = (List<Issue>) issueListByProjMap
							.get(rootObjKey);
					Project proj = null;
					if (pp == null && rootObjKey.intValue() > 0) {
						proj = projectIF.getProject(company, rootObjKey
								.intValue());
					}
					_marsIF.archiveIssues(company, proj, childIssueList);
				}
			}

			if (ve.hasMessage()) {
				throw ve;
			}

		} catch (ValidationException ve) {
			rm.forwardRequest(cont, doneCmd);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;

		} catch (Exception e) {
			_cat.warn("set Mars Issue Archived failed! ", e);
			throw new ServerException(e);
		}

		removeMarsIssuePath(cont);
		TMWMUtil.setDoneMessage(cont, "msg.validation.mars_delete_issue_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void setProjMarsIssueArchived(
			WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		fs.putMultiValues("selectGroup", fs.getValue("taskmove"), ",");

		setMarsIssueArchived(cont, fs, pp);

	}

	private void setMarsActionArchived(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		FormSetting fs = new FormSetting(cont.getRequest());

		List actionObjKeyList = CtuUtil
				.makeTokens(fs.getValue("selectGroup"), ",");
		try {
			ValidationException ve = new ValidationException();

			// Validation.
			if (actionObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_action");
			} else {
				_marsIF.deleteAction(actionObjKeyList);
			}

			if (ve.hasMessage()) {
				throw ve;
			}

		} catch (ValidationException ve) {
			rm.forwardRequest(cont, "mars_search_action");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;

		} catch (Exception e) {
			_cat.warn("set Mars Action Archived failed! ", e);
			throw new ServerException(e);
		}

		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
				"mars_search_action", "msg.validation.mars_archive_mars_action_success"));

	}

	private void addMarsAction(
			WebContext cont,
			FormSetting fs,
			ProjectPath pp) throws ServerException {

		editMarsAction(cont, fs, pp, true, false);
	}

	private void addProjMarsAction(
			WebContext cont) throws ServerException {

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		addMarsAction(cont, null, pp);

	}

	private void doAddMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		String menuTag = "mars_issue_action";
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

		if (parentIssue == null) {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}

		if (parentIssue.getRootObjKey() == 0) {
			cacheMarsIssuePath(cont, parentIssueObjKey);
		}

		Project project = null;
		ProjectPath pp = null;
		if (parentIssue.isProjIssue()) {
			project = projectIF.getProject(company, parentIssue.getRootObjKey());
			pp = new ProjectPath(company, user, project);
			cont.put("ProjectPath", pp);
		}

		String doneCmd = "mars_issue_action" + "?objKey=" + parentIssueObjKey;

		String dialogID = fs.getValue("parent_dialog_id");
		List actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"),
				",");

		try {

			// every action needs an owner key entry, even an empty one
			for (String actionObjKey : (List<String>) actionObjKeyList) {
				if (!fs.containsKey("owner_key_" + actionObjKey))
					fs.put("owner_key_" + actionObjKey, "");
			}

			_marsIF.validationBatchAddUpdatedActionFormSetting(cont, user, fs);

			fs = _marsIF.cloneActionFormSettingByOwnerKey(cont, fs);
			List<FormSetting> allFsList = _marsIF.separateMarsActionFormSetting(fs);

			Collection<Integer> resultActionObjKeyList = _marsIF.batchCreateMarsAction(company, user, project, allFsList, parentIssue);

			// mail 발송을 위함.
			for (Integer actionObjKeyForMail : resultActionObjKeyList) {
				Issue issue = _marsIF.getIssue(parentIssueObjKey);
				Action action = _marsIF.getAction(actionObjKeyForMail);
				// notification Controll
				if (fs.getValue("notification_flag", "N").equals("Y") && issue != null) {
					String memo = fs.getValue("memo_" + actionObjKeyForMail);
					String mailTypeText = rb.getString("wm.label.action.new.notifier");
					_marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, memo, mailTypeText);
				}
			}
		} catch (ValidationException ve) {
			if (parentIssue.isProjIssue() && project.getProjBase().isNonSPTwoTier()) {
				if (!StringUtil.isBlank(dialogID)) {
					cont.put("msg", ve.getMessage());
					TMWMUtil.setResponseDataToJSONType(cont, ve);
					return;
				} 
			} 

			if (actionObjKeyList.size() == 1) {
				List<String> userKeyList = CtuUtil.makeTokens(fs.getValue("owner_key_" + (String) actionObjKeyList.get(0)), ",");
				List<UserBrief> ownerList = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), userKeyList);
				cont.put("ownerList", ownerList);
			}

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			addMarsAction(cont, fs, pp);

			return;

		} catch (Exception e) {
			_cat.warn("do Add Mars Action failed! ", e);
			throw new ServerException(e);
		}

		cont.put("issue", parentIssue);
		cont.put("Printable", fs.containsKey("prt"));

		/*
		 * 프로젝트의 Process Utilization Type이 Non-SP이면서
		 * 2-tier이고 호출된 화면이 Ajax dialog일 경우
		 * 클라이언트측(json 형태)으로 해당 작업 완료를 알리고 리턴 처리함.
		 */
		if (parentIssue.isProjIssue() && (project.getProjBase().isNonSPTwoTier())) {
			if (!StringUtil.isBlank(dialogID)) {
				JSONObject responseData = new JSONObject();
				cont.put("isOK", "Y");
				try {
					responseData.put("issueObjKey", parentIssue.getIssueObjKey());
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
				return;
			}
		}

		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd,
				"msg.done.add_mars_action"));
	}

	private void doAddProjMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		doAddMarsAction(cont);

	}

	private void editMarsAction(
			WebContext cont, FormSetting fs, ProjectPath pp,
			boolean isAddMode, boolean isIgnoreDefaultData) 
	throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);

		User user = TMWMUtil.getUser(cont);

		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = null;
		if (parentIssueObjKey > 0
				&& (parentIssue = _marsIF.getIssue(parentIssueObjKey)) != null) {

			Project project = null;
			if (parentIssue.isProjIssue()) {
				project = projectIF.getProject(company, parentIssue.getRootObjKey());
			}
			String menuTag = "mars_issue_action";

			if (meetingDiscussion != null) {

				menuTag = "mars_resolve_issue";

			} else if (pp != null) {
				menuTag = "p_view_mars_issue_list";
			}

			List<ActionStateDef> ActionStateDefsList = _marsIF
					.getActionStateDefs(parentIssue.getIssueTypeKey());
			cont.put("actionStateDefsList", ActionStateDefsList);

			// !isAddMode : isUpdateMode.
			if (!isAddMode) {
				List actionObjKeyList = CtuUtil.makeTokens((String) fs
						.getValue("actionObjKey"), ",");

				Action action;
				//key : String, value : Action.
				Map<String, Action> actionMapByObjKey = new HashMap<String, Action>();

				//key : int, value : MarsActionAuthorizer.
				Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();

				List<Integer> workFlowIsInChargeList = new ArrayList<Integer>();

				for (String actionObjKey : (List<String>) actionObjKeyList) {
					// skip keys that are not numeric or not actions of the parent issue
					try {
						if ((action = parentIssue.getAction(Integer.parseInt(actionObjKey))) == null)
							throw new Exception();
					} catch (Exception e) {
						continue;
					}
					actionMapByObjKey.put(actionObjKey, action);

					actionAuthorizerMap.put(action.getActionObjKey(),
							MarsActionAuthorizer.getInstance(action,
									parentIssue, user));

					if (action.getProcessKey() > 0) {
						if (taskFlowIF.isInChargeOfTheObject(
								project, user, action, true)) {
							workFlowIsInChargeList.add(action.getActionObjKey());
						}
					}

					if (!isIgnoreDefaultData)
						action.toFormSetting(fs, "_" + actionObjKey);
				}

				cont.put("actionMapByObjKey", actionMapByObjKey);
				cont.put("actionAuthorizerMap", actionAuthorizerMap);
				cont.put("workFlowIsInChargeList", workFlowIsInChargeList);

			}

			if (project != null) {

				cont.put("projOwner", userIF.getUserByUserKey(company, project.getProjBase().getProjOwnerKey()));

			} else {
				cont.put("allUserBrief", userIF.getUserBriefsByCompanyKey(company.getCompanyKey()));
			}

			List<ActionProcess> actionProcesses = _marsIF.getActionProcesses(parentIssue.getIssueTypeKey());

			if (actionProcesses.size() > 0) {
				int processKey = actionProcesses.get(0).getProcessKey();

				for (ActionProcess actionProcess : actionProcesses) {
					if (actionProcess.isDefault()) {
						processKey = actionProcess.getProcessKey();
					}
				}

				if (processKey > 0) {
					com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
					List<State> stateList = process.getStates();
					cont.put("workflowState", stateList.get(1));
				}

				cont.put("actionProcessList", actionProcesses);
			}

			String actionProcessingMode = _marsIF.getIssueType(parentIssue.getIssueTypeKey()).getActionProcessingMode();
			cont.put("actionProcessingMode", actionProcessingMode);

			cont.put("ViewProject", project);
			cont.put("isAddMode", isAddMode);

			cont.put("parentIssue", parentIssue);

			cont.put("issue", parentIssue);

			cont.put("alwaysSentMailFlag", false);

			//printable
			cont.put("Printable", fs.containsKey("prt"));

			TMWMUtil.setFormSetting(cont, fs);

			String dialogID = fs.getValue("parent_dialog_id");
			if (project != null
					&& project.getProjBase().isTwoTier()
					&& !StringUtil.isBlank(dialogID)) {
				cont.put("parentDialogId", dialogID);

				TMWMUtil.markAsAjaxPage(cont);
				TMWMUtil.setSubPage(cont, "mars_edit_action_k");
			} else {
				TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_action");
			}
		} else {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}
		return;
	}

	private void editProjMarsAction(
			WebContext cont) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		editMarsAction(cont, null, pp, false, false);

	}

	private void doEditMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		ProjectPath pp = null;
		Project project = null;

		String menuTag = "mars_issue_action";

		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

		if (parentIssue == null) {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}

		if (parentIssue.getRootObjKey() == 0) {

			cacheMarsIssuePath(cont, parentIssueObjKey);
		}

		if (parentIssue.isProjIssue()) {

			int projObjKey = parentIssue.getRootObjKey();

			project = projectIF.getProject(company, projObjKey);
			pp = new ProjectPath(company, user, project);
			cont.put("ProjectPath", pp);
		}

		String doneCmd = "mars_issue_action" + "?objKey=" + parentIssueObjKey;

		try {

			_marsIF.validationBatchAddUpdatedActionFormSetting(cont, user, fs);
			List<FormSetting> allFsList = _marsIF.separateMarsActionFormSetting(fs);

			Collection<Integer> actionKeys = _marsIF.batchUpdateMarsAction(company, user, allFsList);

			Action action;
			if (actionKeys.size() == 1) {
				//mail send code.
				int actionObjKey = actionKeys.iterator().next();
				Issue issue = _marsIF.getIssue(parentIssueObjKey);
				action = _marsIF.getAction(actionObjKey);

				// notification Controll 
				if (fs.getValue("notification_flag", "N").equals("Y")
						&& issue != null) {
					String memo = fs.getValue("memo_" + actionObjKey);
					String mailTypeText = rb.getString("wm.label.action.edit.notifier");
					_marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, memo, mailTypeText);

					//doneCmd parameter 변경.
					doneCmd += "&actionObjKey=" + actionObjKey;
				}
			}

		} catch (ValidationException ve) {
			editMarsAction(cont, fs, pp, false, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;

		} catch (Exception e) {
			_cat.warn("do Edit Mars Action failed! ", e);
			throw new ServerException(e);
		}

		cont.put("issue", parentIssue);
		cont.put("Printable", fs.containsKey("prt"));

		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd,
				"msg.done.edit_mars_action"));

		return;
	}

	private void deleteMarsAction(
			WebContext cont) throws SkipTemplateException, ServerException {

		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");

		try {
			if (actionObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_action");
			} else {
				_marsIF.deleteAction(actionObjKeyList);
			}
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_archive_mars_action_failed");
			_cat.warn("delete mars action failed!", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}

    private void viewMarsMeetingMinute(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        MeetingInstance meetingInstance = null;
        if (fs.containsKey("instanceID")) {
            meetingInstance = cacheMarsMeetingInstancePath(cont, fs.getInt("instanceID", -1));
        } else {
            meetingInstance = getMarsMeetingInstancePath(cont);
        }
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
        int meetingObjKey = meetingInstanceBase.getMeetingObjKey();
        int instanceID = meetingInstanceBase.getInstanceID();
        int mmObjKey = fs.getInt("mmObjKey", -1);
        MeetingMinutes meetingMinute = meetingInstance.getLatestFormalMinutes();
        List<MeetingAttendant> actualAttendantList = meetingInstance.getActualAttendants();
        List<MeetingDiscussion> actualDiscussionList = meetingInstance.getActualDiscussions();
        
        // a requested minutes version other than the latest formal one replaces it, with its own attendants and discussions
        if (mmObjKey >= 0 && (meetingMinute == null || mmObjKey != meetingMinute.getMmObjKey())) {
            meetingMinute = meetingInstance.getMeetingMinutes(mmObjKey);
            if (meetingMinute != null) {
                actualAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
                actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
            }
        }
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user, actualDiscussionList);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        List<MarsModLog> meetingMinuteModLogList = null;
        if (meetingMinute != null) {
            meetingMinuteModLogList = _marsIF.getMarsModLogs(meetingMinute.getMmObjKey());
        }
        
        MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        if (!meetingAuthorizer.canViewMeetingMinutes()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view meetingMinutes");
        }

        List<Integer> actualAttendantKeyList = _marsIF.getActualAttendantRefIDList(meetingInstance.getInvitedAttendants(), actualAttendantList);
        List<MeetingAttendant> meetingMinuteActualAttendantList = new ArrayList<MeetingAttendant>();
        meetingMinuteActualAttendantList.addAll(meetingInstance.getInvitedAttendants());
        meetingMinuteActualAttendantList.addAll(_marsIF.getActualAttendantForMinuteOnly(actualAttendantList));

        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(actualDiscussionList);
        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(actualDiscussionList);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);
        cont.put("meetingInstance", meetingInstance);
        cont.put("meetingMinute", meetingMinute);
        cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
        cont.put("actualAttendantKeyList", actualAttendantKeyList);
        cont.put("meetingMinuteActualAttendantList", meetingMinuteActualAttendantList);
        cont.put("meetingMinuteActualDiscussionList", actualDiscussionList);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        cont.put("meetingMinuteModLogList", meetingMinuteModLogList);
        cont.put("meetingAuthorizer", meetingAuthorizer);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_meeting_minute");
    }

    private void checkOutDraftMarsMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        MeetingInstance meetingInstance = refreshMeetingInstancePath(cont);
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        // create a draft when none exists yet
        MeetingMinutes meetingMinutes = meetingInstance.getLatestDraftMinutes();
        if (meetingMinutes == null) {
            int newMmObjKey = _marsIF.createMeetingMinute(company, user, meetingInstance);
            meetingMinutes = _marsIF.getMeetingMinutes(newMmObjKey);
            refreshMeetingInstancePath(cont);
        }
        if (meetingMinutes == null) {
            throw new InvalidParameterServerException("checkout meeting minute failed!");
        }
        rm.forwardRequest(cont, "mars_edit_meeting_minute");
    }

    private void editMarsMeetingMinute(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        MeetingMinutes meetingMinutes = meetingInstance.getLatestDraftMinutes();
        if (meetingMinutes == null) {
            throw new InvalidParameterServerException("cannot get meeting minutes");
        }
        int meetingObjKey = meetingMinutes.getMeetingObjKey();
        int instanceID = meetingMinutes.getInstanceID();
        int mmObjKey = meetingMinutes.getMmObjKey();
        if (!isIgnoreDefaultData) {
            meetingMinutes.toFormSetting(fs);
        }

        List<MeetingAttendant> latestDraftAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
        List<MeetingDiscussion> latestDraftActualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user, latestDraftActualDiscussionList);
        List<Integer> actualAttendantKeyList = _marsIF.getActualAttendantRefIDList(meetingInstance.getInvitedAttendants(), latestDraftAttendantList);
        List<MeetingAttendant> meetingMinuteActualAttendantList = _marsIF.getActualAttendantForMinuteOnly(latestDraftAttendantList);
        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(latestDraftActualDiscussionList);
        cont.put("meetingInstance", meetingInstance);
        cont.put("meetingMinute", meetingMinutes);
        cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
        cont.put("actualAttendantKeyList", actualAttendantKeyList);
        cont.put("meetingMinuteActualAttendantList", meetingMinuteActualAttendantList);
        cont.put("meetingMinuteActualDiscussionList", latestDraftActualDiscussionList);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        InvitedAttendantsInGrid(cont, meetingInstance, meetingMinuteActualAttendantList);
        meetingMinuteActualDiscussionInGrid(cont, fs, latestDraftActualDiscussionList, issueKeyToAuthorizer);
        attachmentsManagerInGrid(cont, meetingMinutes);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_edit_meeting_minute");
    }

    private void InvitedAttendantsInGrid(WebContext cont, MeetingInstance meetingInstance, List<MeetingAttendant> meetingMinuteActualAttendantList) {
        List<MeetingAttendant> invitedAttendants = meetingInstance.getInvitedAttendants();
        JSONArray InvitedAttendants = new JSONArray();

        for (MeetingAttendant invitedAttendant : invitedAttendants) {
            JSONObject invitedAttendantObject = new JSONObject();
            invitedAttendantObject.put("name", invitedAttendant.getUserName() + "(" + invitedAttendant.getUserID() + ")");
            invitedAttendantObject.put("orgName", invitedAttendant.getOrg());
            invitedAttendantObject.put("title", invitedAttendant.getTitle());
            invitedAttendantObject.put("email", invitedAttendant.getEmail());
            InvitedAttendants.put(invitedAttendantObject);

        }
        if (meetingMinuteActualAttendantList.size() != 0) {
            for (MeetingAttendant invitedAttendant : meetingMinuteActualAttendantList) {
                JSONObject invitedAttendantObject = new JSONObject();
                invitedAttendantObject.put("name", invitedAttendant.getUserName());
                invitedAttendantObject.put("orgName", invitedAttendant.getOrg());
                invitedAttendantObject.put("title", invitedAttendant.getTitle());
                invitedAttendantObject.put("email", invitedAttendant.getEmail());
                InvitedAttendants.put(invitedAttendantObject);
            }
        }
        cont.put("InvitedAttendants", InvitedAttendants);
    }

    private void meetingMinuteActualDiscussionInGrid(WebContext cont, FormSetting fs, List<MeetingDiscussion> latestDraftActualDiscussionList, Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        JSONArray latestDraftActualDiscussionArray = new JSONArray();
        if (latestDraftActualDiscussionList.size() != 0) {
            int i = 1;
            for (MeetingDiscussion latestDraftActualDiscussion : latestDraftActualDiscussionList) {
                JSONObject latestDraftActualDiscussionObject = new JSONObject();
                MarsIssueAuthorizer marsIssueAuthorizer = issueKeyToAuthorizer.get(latestDraftActualDiscussion.getIssueObjKey());
                latestDraftActualDiscussionObject.put("itemNumber", i);
                i++;
                if (marsIssueAuthorizer.canView()) {
                    latestDraftActualDiscussionObject.put("formLink", (TMWMUtil.getCHTTP(cont) + "/mars_view_issue_detail?prt&" + String.format("objKey=%s", latestDraftActualDiscussion.getIssueObjKey())));
                } else {
                    latestDraftActualDiscussionObject.put("formLink", 0);
                }
                latestDraftActualDiscussionObject.put("form", latestDraftActualDiscussion.getSummary());
                latestDraftActualDiscussionObject.put("projectName", latestDraftActualDiscussion.getProjName());
                latestDraftActualDiscussionObject.put("type", latestDraftActualDiscussion.getIssueType());
                latestDraftActualDiscussionObject.put("personInCharge", latestDraftActualDiscussion.getOwnerName() + "(" + latestDraftActualDiscussion.getManagerID() + ")");
                latestDraftActualDiscussionObject.put("priorityLevel", latestDraftActualDiscussion.getPriority());
                latestDraftActualDiscussionObject.put("status", latestDraftActualDiscussion.getStateName());
                latestDraftActualDiscussionObject.put("completionDeadline", FormSetting.formatDateTime(latestDraftActualDiscussion.getPlanFinish(), user.getLanguage().getLocale(), company.getTimeZone()));
                latestDraftActualDiscussionObject.put("issueObjKey", latestDraftActualDiscussion.getIssueObjKey());
                latestDraftActualDiscussionArray.put(latestDraftActualDiscussionObject);
            }
        }
        cont.put("meetingMinuteActualDiscussionInGrid", latestDraftActualDiscussionArray);
    }

    private void attachmentsManagerInGrid(WebContext cont, MeetingMinutes meetingMinutes) {
        JSONObject attachmentsManager = new JSONObject();
        attachmentsManager.put("projObjKey", meetingMinutes.getProjObjKey());
        attachmentsManager.put("meetingObjKey", meetingMinutes.getMmObjKey());
        attachmentsManager.put("instanceID", meetingMinutes.getInstanceID());
        cont.put("attachmentsManager", attachmentsManager);
    }

    private void doEditMarsMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        int mmObjKey = fs.getInt("mmObjKey", -1);
        MeetingMinutes oldMeetingMinutes = null;
        JSONObject responseData = new JSONObject();
        try {
            if (mmObjKey <= 0 || (oldMeetingMinutes = _marsIF.getMeetingMinutes(mmObjKey)) == null) {
                throw new Exception();
            }
            MeetingMinutes newMeetingMinutes = _marsIF.updateMeetingMinute(company, user, fs, oldMeetingMinutes, ve);
            if (newMeetingMinutes != null) {
                responseData.put("meeting_summary_visible", newMeetingMinutes.getMeetingSummary());
                responseData.put("time_visible", _marsIF.makeMeetingMinuteDateTime(newMeetingMinutes, rb));
                responseData.put("meeting_room_key_visible", _marsIF.makeMeetingMinuteRoomString(newMeetingMinutes));
                responseData.put("hosted_by_visible", userIF.getUserDisplayName(newMeetingMinutes.getHostName(), newMeetingMinutes.getHostID()));
                responseData.put("recorded_by_visible", userIF.getUserDisplayName(newMeetingMinutes.getRecorderName(), newMeetingMinutes.getRecorderID()));
                responseData.put("discussions_record_visible", newMeetingMinutes.getDiscussionsRecord());
            }
            refreshMeetingInstancePath(cont);
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (Exception e) {
            ve.addMessage("msg.validation.mars_update_mars_meeting_minute_failed");
            _cat.warn("do edit mars meeting minute failed!", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void choiceUserWithFilter(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        int orgObjKey = 0;
        if (TMWMUtil.getUser(cont).isExternal()) {
            orgObjKey = TMWMUtil.getUser(cont).getOrgKey();
        }
        resourceIF.putAllOfOBS(cont, true, false, 0, orgObjKey);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_choice_user_with_filter", "mars_choice_user_with_filter");
    }

    private void updateMeetingInfo(WebContext cont) throws SkipTemplateException, ServerException {

        ValidationException ve = new ValidationException();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int meetingObjKey = fs.getInt("meetingObjKey", 0);
        int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
        JSONObject reMap = new JSONObject();
        EventIFImpl.EventConfiguration timeConf = null;
        //validation
        try {
            timeConf = checkUpdateMeetingInfoData(fs, user);
        } catch (ValidationException e) {
            ve = e;
        }

        if (!ve.hasMessage()) {
            //update meeting or meetinginstance
            try {
                if (meetingInstanceID == 0) {
                    MeetingBase oldMeetingBase = cacheMarsMeetingPath(cont, meetingObjKey).getMeetingBase();
                    Meeting newMeeting = _marsIF.updateMeetingInfo(fs, company, user, oldMeetingBase, timeConf, reMap);
                    cacheMarsMeetingPath(cont, newMeeting);
                } else {
                    MeetingInstanceBase oldMeetingInstanceBase = cacheMarsMeetingInstancePath(cont, meetingInstanceID).getMeetingInstanceBase();
                    if (oldMeetingInstanceBase.isSingleInstance()) {
                        MeetingInstance newMeetingInstance = _marsIF.updateSingleMeetingInstanceInfo(fs, company, user, oldMeetingInstanceBase, timeConf, reMap);
                        cacheMarsMeetingInstancePath(cont, newMeetingInstance);
                    } else {
                        MeetingInstance newMeetingInstance = _marsIF.updateMeetingInstanceInfo(fs, company, user, oldMeetingInstanceBase, timeConf, reMap);
                        cacheMarsMeetingInstancePath(cont, newMeetingInstance);
                    }
                }
            } catch (ValidationException e) {
                ve = e;
            } catch (Exception e) {
                _cat.warn("Update Meeting Info failed!", e);
                ve.addMessage("msg.mars.update_meeting_info_fail");
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
    }

    private EventIFImpl.EventConfiguration checkUpdateMeetingInfoData(FormSetting fs, User user) throws ValidationException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();

        int meetingObjKey = fs.getInt("meetingObjKey", 0);
        if (meetingObjKey == 0) {
            ve.addMessage("msg.mars.update_meeting_agenda_fail");
            throw ve;
        }

        BasicValidation.validateStringLength(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, 255, ve, rb);
        int meetingRoomKey = fs.getInt("meeting_room_key", 0);
        if (meetingRoomKey == 0) {
            BasicValidation.validateStringLength(fs, "other_location", rb.getString("wm.label.mars.meeting_location"), false, 255, ve, rb);
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        fs.put("repeat_until_flag", "1");
        fs.put("repeat_type", "" + fs.getInt("repeat_type", 0));
        try {
            BasicValidation.validateEmpty(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, ve);
            return eventIF.checkRepeatSetting(user, fs);
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            _cat.warn(" check input data error ", e);
            ve.addMessage("msg.mars.update_meeting_agenda_fail");
            throw ve;
        }

    }
	
	private void updateMeetingAgenda(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		String newAgenda = fs.getValue("agenda");
		boolean isSingleInstance = (fs.getValue("isSingleInstance").equals("true"));
		if (meetingObjKey > 0) {
			try {
				if (meetingInstanceID == 0 || isSingleInstance) {
					MeetingBase oldMeetingBase = _marsIF.getMeetingBase(meetingObjKey);
					_marsIF.updateMeetingAgenda(company, user, oldMeetingBase, meetingInstanceID, newAgenda);
				} else {
					_marsIF.updateMeetingInstanceAgenda(company, user, meetingObjKey, meetingInstanceID, newAgenda);
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("update meeting agenda failed ", e);
				ve.addMessage("msg.mars.update_meeting_agenda_fail");
			}
		} else {
			ve.addMessage("msg.mars.update_meeting_agenda_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	
	private void updateMeetingNote(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		String newNote = fs.getValue("note");
		boolean isSingleInstance = (fs.getValue("isSingleInstance").equals("true"));

		if (meetingObjKey > 0) {
			try {
				if (meetingInstanceID == 0 || isSingleInstance) {
					MeetingBase oldMeetingBase = _marsIF.getMeetingBase(meetingObjKey);
					_marsIF.updateMeetingNote(company, user, oldMeetingBase, meetingInstanceID, newNote);
				} else {
					_marsIF.updateMeetingInstanceNote(company, user, meetingObjKey, meetingInstanceID, newNote);
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("update meeting note failed ", e);
				ve.addMessage("msg.mars.update_meeting_note_fail");
			}
		} else {
			ve.addMessage("msg.mars.update_meeting_note_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		JSONObject reMap = new JSONObject();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> keys = CtuUtil.makeTokens(fs.getValue("userKeys"), ",");	
		int keySize = keys.size();
		Integer[] attendantIDArray = new Integer[keySize];
		Arrays.fill(attendantIDArray, -1);
		if (meetingObjKey > 0 && keySize > 0) {
			try {
				List<MeetingAttendant> dbHasAttendant = new ArrayList<MeetingAttendant>();
				if (meetingInstanceID == 0) {
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeeting(meetingObjKey));
				} else {
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID));
					if (mmObjKey > 0) {
						dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey));
					}
				}
				List<Integer> hasAdd = new ArrayList<Integer>();
				for (int i = 0; i < keySize; i++) {
					String userKeyString = keys.get(i);
					boolean canAdd = true;
					if (userKeyString.trim().length() != 0) {
						int userKey = Integer.parseInt(userKeyString);
						if (!hasAdd.contains(userKey)) {
							hasAdd.add(userKey);
							for (MeetingAttendant attendant: dbHasAttendant) {
								if (attendant.getUserKey() == userKey) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								int attendantID = _marsIF.createMeetingAttendant(meetingObjKey, meetingInstanceID, mmObjKey, userKey, "C");
								attendantIDArray[i] = attendantID;
							}
						}
					}
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.create_meeting_attendant_fail");
		}
		try {
			reMap.put("attendantID", new JSONArray(attendantIDArray));
		} catch (JSONException e) {
			_cat.warn("addMeetingAttendant failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
		
		if (meetingAttendantID > 0) {
			try {
				_marsIF.deleteMeetingAttendant(meetingAttendantID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.delete_meeting_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_attendant_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingExtAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		String name = fs.getValue("name");
		String company = fs.getValue("company");
		String title = fs.getValue("title");
		String workPhone = fs.getValue("phone");
		String workPhoneExt = fs.getValue("phoneExt");
		String mobilePhone = fs.getValue("moblie");
		String email = fs.getValue("email");
		
		boolean canAdd = (meetingObjKey > 0);
		if (!canAdd) {
			ve.addMessage("msg.mars.create_meeting_ext_attendant_fail");
		}
		if (canAdd) {
			BasicValidation.validateStringLength(fs, "name", rb.getString("wm.label.name"), false, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "company", rb.getString("wm.label.mars_department") + "/" + rb.getString("wm.label.company_name"), true, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "title", rb.getString("wm.label.mars_post"), true, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "email", rb.getString("wm.label.mars_email"), true, 255, ve, rb);
			BasicValidation.validateEmailId(fs, "email", true, ve);
			BasicValidation.validateStringLength(fs, "phone", rb.getString("wm.label.user_work_phone"), true, 25, ve, rb);
			BasicValidation.validateStringLength(fs, "phoneExt", rb.getString("wm.label.mars_phone_ext"), true, 25, ve, rb);
			BasicValidation.validateStringLength(fs, "moblie", rb.getString("wm.label.mars_mobile_phone"), true, 25, ve, rb);
			if (ve.hasMessage()) {
				canAdd = false;
			}
		}
		int attendantID = -1;
		if (canAdd) {
			try {
				attendantID = _marsIF.createMeetingExtAttendant(meetingObjKey, meetingInstanceID, mmObjKey, null, name, company, title, email, workPhone, workPhoneExt, mobilePhone, "C");
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_ext_attendant_fail");
			}
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("attendantID", String.valueOf(attendantID));
		} catch (JSONException e) {
			_cat.warn("addMeetingExtAttendant failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingExtAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
		
		if (meetingAttendantID > 0) {
			try {
				_marsIF.deleteMeetingExtAttendant(meetingAttendantID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("delete ext attendant failed! ", e);
				ve.addMessage("msg.mars.delete_meeting_ext_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_ext_attendant_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingDiscussion(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> keys = CtuUtil.makeTokens(fs.getValue("issueKeys"), ",");	
		int keySize = keys.size();
		Integer[] discussionIDArray = new Integer[keySize];
		Arrays.fill(discussionIDArray, -1);
		if (meetingObjKey > 0 && keySize > 0) {
			try {
				List<MeetingDiscussion> dbHasDiscussion = new ArrayList<MeetingDiscussion>();
				if (meetingInstanceID == 0) {
					dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeeting(meetingObjKey, company));
				} else {
					dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeetingInstance(meetingObjKey, meetingInstanceID, company));
					if (mmObjKey > 0) {
						dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey, company));
					}
				}
				List<Integer> hasAdd = new ArrayList<Integer>();
				for (int i = 0; i < keySize; i++) {
					String issueObjKeyString = keys.get(i);
					boolean canAdd = true;
					if (issueObjKeyString.trim().length() != 0) {
						int issueObjKey = Integer.parseInt(issueObjKeyString);
						if (!hasAdd.contains(issueObjKey)) {
							hasAdd.add(issueObjKey);
							for (MeetingDiscussion discussion: dbHasDiscussion) {
								if (discussion.getIssueObjKey() == issueObjKey) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								int discussionID = _marsIF.createMeetingDiscussion(company, meetingObjKey, meetingInstanceID, mmObjKey, issueObjKey, "C");
								discussionIDArray[i] = discussionID;
							}
						}
					}
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_discussion_fail");
			}
		} else {
			ve.addMessage("msg.mars.create_meeting_discussion_fail");
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("discussionID", new JSONArray(discussionIDArray));
		} catch (JSONException e) {
			_cat.warn("addMeetingDiscussion failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingDiscussion(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingDiscussionID = fs.getInt("meetingDiscussionID", 0);
		
		if (meetingDiscussionID > 0) {
			try {
				_marsIF.deleteMeetingDiscussion(company, meetingDiscussionID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.delete_meeting_discussion_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_discussion_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}		
	
	private void addAttendantByProjects(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> projectObjKeyList = CtuUtil.makeTokens(fs.getValue("projectObjKeys"), ",");	
		
		JSONArray addUsers = new JSONArray(); 
		if (meetingObjKey > 0 && projectObjKeyList.size() > 0) {
			try {
				List<MeetingAttendant> dbHasAttendant = new ArrayList<MeetingAttendant>();
				if (meetingObjKey > 0) 
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeeting(meetingObjKey));
				if (meetingInstanceID > 0)
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID));
				if (mmObjKey > 0)
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey));
				List<Integer> ignoreUserList = new ArrayList<Integer>();
				for (MeetingAttendant hasAttendant: dbHasAttendant) {
					ignoreUserList.add(hasAttendant.getUserKey());
				}
				getNeedAddUserList(addUsers, company, projectObjKeyList, ignoreUserList);
				_marsIF.addMeetingAttendants(meetingObjKey, meetingInstanceID, mmObjKey, addUsers);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_attendant_fail");
			}
		}
		JSONObject responseData = new JSONObject();
		try {
			responseData.put("users", addUsers);
		} catch (JSONException e) {
			_cat.warn("addAttendantByProjects failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}
	
	private void getAttendantByProjects(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		List<String> projectObjKeyList = CtuUtil.makeTokens(fs.getValue("projectObjKeys"), ",");	
		
		JSONArray addUsers = new JSONArray(); 
		if (projectObjKeyList.size() > 0) {
			try {
				getNeedAddUserList(addUsers, company, projectObjKeyList, null);
			} catch (ServerException e) {
			}
		}
		JSONObject responseData = new JSONObject();
		try {
			responseData.put("users", addUsers);
		} catch (JSONException e) {
			_cat.warn("getAttendantByProjects failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void getNeedAddUserList(JSONArray addUsers, Company company, List<String> projectObjKeyList, List<Integer> ignoreUserList) throws NumberFormatException, ServerException {
		if (ignoreUserList == null) ignoreUserList = new ArrayList<Integer>();
		User u ;
		JSONObject m;
		List<User> listUsers = new ArrayList<User>();
		for (String projectObjKey: projectObjKeyList) {
			int projKey = Integer.parseInt(projectObjKey);
			listUsers.addAll(projectIF.getProjTeam(company, projKey).getCanBrowseMembers());
		}
		for (Iterator<User> i = listUsers.iterator(); i.hasNext(); ) {
			u = i.next();
			if (!ignoreUserList.contains(u.getUserKey()) && u.isGroup() == false) {
				m = new JSONObject();
				try {
					m.put("key", "" + u.getUserKey());
					m.put("name", u.getUserName());
					m.put("id", u.getUserID());
					m.put("org", u.getOrg());
					m.put("title", u.getTitle());
					m.put("workPhone", u.getWorkPhone());
					m.put("workPhoneExt", u.getWorkPhoneExt());
					m.put("mobilePhone", u.getMobilePhone());
					m.put("email", u.getEmail());
				} catch (JSONException e) {
					_cat.warn("getNeedAddUserList failed!", e);
				}
				ignoreUserList.add(u.getUserKey());
				addUsers.put(m);
			}
		}
	}
	
	private void updateMeetingResolution(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingDiscussionID = fs.getInt("meetingDiscussionID", 0);
		try {
			MeetingDiscussion oldMeetingDiscussion = null;
			if (meetingDiscussionID <= 0 || (oldMeetingDiscussion = _marsIF.getMeetingDiscussion(meetingDiscussionID)) == null) {
				throw new Exception();
			}
			_marsIF.updateMeetingResolution(company, meetingDiscussionID, fs.getValue("resolution", oldMeetingDiscussion.getResolution()), fs.getValue("note", oldMeetingDiscussion.getNote()), oldMeetingDiscussion.getIssueModLogKeys());
			refreshMeetingInstancePath(cont);
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_update_mars_meeting_resolution_failed");
			_cat.warn("update meeting resolution failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
    
	private void recordMeetingAttendant(WebContext cont) throws ServerException, SkipTemplateException {
    	FormSetting fs = new FormSetting(cont.getRequest());
    	
    	ValidationException ve = new ValidationException();
    	
    	int meetingObjKey = fs.getInt("meetingObjKey", 0);
    	int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
    	int mmObjKey = fs.getInt("mmObjKey", 0);
    	int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
    	boolean isChecked = fs.getValue("isChecked").equalsIgnoreCase("true");
    	    	
    	try {
    		if(meetingObjKey<=0 || meetingInstanceID<=0 || meetingAttendantID<=0)
    			throw new Exception();
    		MeetingAttendant oldAttendant = null;
    		//from the latest attendant list, check if the actual attendant has been in the list
    		List<MeetingAttendant> invitedAttendantList = _marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID);
    		for(MeetingAttendant attendant : invitedAttendantList)
    			if(attendant.getMeetingAttendantID()==meetingAttendantID){
    				oldAttendant = attendant;
    				break;	
    			}
    		if(oldAttendant==null)
    			throw new Exception();
    		
    		MeetingAttendant newAttendant = null;
    		List<MeetingAttendant> actualAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey);
    		if(actualAttendantList!=null){
    			for(MeetingAttendant attendant : actualAttendantList)
    				if(!attendant.getMode().equals("C") && oldAttendant.equalsAttendant(attendant)){
    					newAttendant = attendant;
    					break;
    				}
    		}				
			
    		if(isChecked^newAttendant!=null){
        		//if is not a guest attendant
    			if(!oldAttendant.isFromOutside()){
    				//create meeting attendant
    				if(isChecked)
    					_marsIF.createMeetingAttendant(meetingObjKey, meetingInstanceID, mmObjKey, oldAttendant.getUserKey(), "A");
    				//delete meeting attendant
    				else
    					_marsIF.deleteMeetingAttendant(newAttendant.getMeetingAttendantID());
        		}else{
        			//create external attendant
        			if(isChecked)
        				_marsIF.createMeetingExtAttendant(meetingObjKey, meetingInstanceID, mmObjKey, 
        									 oldAttendant.getIdentifiedID(), oldAttendant.getUserName(), oldAttendant.getOrg(), 
        									 oldAttendant.getTitle(), oldAttendant.getEmail(), oldAttendant.getWorkPhone(), 
        									 oldAttendant.getWorkPhoneExt(), oldAttendant.getMobilePhone(), "A");
        			//delete external attendant
        			else
        				_marsIF.deleteMeetingExtAttendant(newAttendant.getMeetingAttendantID());
        		}
        	}
    		
    		//update cache
    		refreshMeetingInstancePath(cont);
    	
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_set_mars_meeting_attendant_fail");
			_cat.warn("record meeting attendant failed!", e);

		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
    
	private void publishMeetingMinute(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance == null)
			throw new InvalidParameterServerException("invalid meeting instance path!");
		MeetingMinutes meetingMinute = meetingInstance.getLatestDraftMinutes();
		if (meetingMinute == null)
			throw new InvalidParameterServerException("invalid draft meeting minutes!");
		
		//check authority
		MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		if(!meetingAuthorizer.canPublishMeetingMinutes())
			throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't publish meetingMinutes");
		
		int meetingObjKey = meetingMinute.getMeetingObjKey();
		int instanceID = meetingMinute.getInstanceID();
		int mmObjKey = meetingMinute.getMmObjKey();

		List<Attachment> allAttachmentList = new ArrayList<Attachment>();
		List<Attachment> actualAttachmentList = _attachmentIF.getAttachments(mmObjKey, 18);
		allAttachmentList.addAll(meetingInstance.getMeetingAttachments());
		allAttachmentList.addAll(meetingInstance.getInstanceAttachments());
		allAttachmentList.addAll(actualAttachmentList);
		
		List<MeetingDiscussion> actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
		
		for(MeetingDiscussion discussion : actualDiscussionList){
			List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			for(Attachment attachment : issueAttachmentList)
				if(attachment.isFile())
					allAttachmentList.add(attachment);
		}
		
		cont.put("meetingMinute", meetingMinute);
		cont.put("attachments", allAttachmentList);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_publish_meeting_minute");
	}
	
	private void doPublishMeetingMinute(WebContext cont)
	throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance == null)
			throw new InvalidParameterServerException("invalid meeting instance path!");
		MeetingMinutes meetingMinute = meetingInstance.getLatestDraftMinutes();
		if (meetingMinute == null)
			throw new InvalidParameterServerException("invalid draft meeting minutes!");
		
		//check authority
		MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		if(!meetingAuthorizer.canPublishMeetingMinutes())
			throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't publish meetingMinutes");
		
		_marsIF.publishMeetingMinute(company, user, fs, meetingInstance, meetingMinute);
		refreshMeetingInstancePath(cont);
		
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_minute", "msg.done.publish_mars_meeting_minutes"));
	}
	
	private void updateMeetingNotificationSetting(WebContext cont)
	throws ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		
		if(getMarsMeetingPath(cont) != null){
			cont.put("isMeeting", true);
			getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);		
		} else if (getMarsMeetingInstancePath(cont) != null){
			cont.put("isMeeting", false);
			if(getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getFormalMMObjKey()>0
					|| getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getDraftMMObjKey()>0)
				throw new InvalidParameterServerException("can not update meeting notification setting!");
			getMarsMeetingInstancePath(cont).getMeetingInstanceBase().toFormSetting(fs);
		}
	
		//to hide extra email function	
		String originalMailList = fs.getValue("meeting_alarm_email_list");
		StringBuilder hiddenMailStr = new StringBuilder();
		String showMail = notifierIF.processSaveMail(originalMailList, hiddenMailStr);
		fs.put("meeting_alarm_email_list", showMail);
		fs.put("hidden_extra_email_list", hiddenMailStr.toString());
		
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_update_notification_setting");
	}
	
	private void sendMeetingNotification(WebContext cont)
	throws ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if ( meetingInstance == null ) {
			throw new InvalidParameterServerException(" Immediately send meeting notification page error");
		}

		List<Attachment> allAttachmentList = new ArrayList<Attachment>();
		allAttachmentList.addAll(meetingInstance.getAttachments());
		
		List<MeetingDiscussion> actualDiscussionList = meetingInstance.getDiscussions();
		
		for(MeetingDiscussion discussion : actualDiscussionList){
			List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			for(Attachment attachment : issueAttachmentList)
				if(attachment.isFile())
				allAttachmentList.add(attachment);
		}
		
		cont.put("meetingInstance", meetingInstance);
		cont.put("attachments", allAttachmentList);
		
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_immediately_send_meeting_notification");
	}
	
	private void doSendMeetingNotification(WebContext cont)
	throws ServerException, SkipTemplateException {

			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
			HttpLanguage language = TMWMUtil.getLanguage(cont);
			MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
			if ( meetingInstance == null ) {
				throw new InvalidParameterServerException(" Immediately send meeting notification page error");
			} 
			
			String emailTo = fs.getValue("mail_to");
			String extraEmailTo = fs.getValue("extra_email_list");
			String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list");
			String toSelf = user == null? "" : user.getActiveEmail();
			
			try{
				if(toSelf == null && emailTo.trim().length() == 0 && extraEmailTo.length() == 0 && hiddenExtraEmailTo.length() == 0){
					ValidationException ve = new ValidationException();
					ve.addMessage("msg.validation.no_email_address");
					throw ve;
				}
			}catch(ValidationException veX){
				TMWMUtil.setFormSetting(cont, fs);
				sendMeetingNotification(cont);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
			
			int instanceID = meetingInstance.getMeetingInstanceBase().getInstanceID();
			try{
				notifierIF.emailMarsMeeting(company, user, fs, instanceID, language, false);
			}catch(ServerException se){
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.mars_send_meeting_notification_failed") ;
				TMWMUtil.setFormSetting(cont, fs);
				sendMeetingNotification(cont);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}

			List<Attachment> allAttachmentList = new ArrayList<Attachment>();
			allAttachmentList.addAll(meetingInstance.getAttachments());
			
			List<MeetingDiscussion> actualDiscussionList = meetingInstance.getDiscussions();
			
			for(MeetingDiscussion discussion : actualDiscussionList){
				List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
				for(Attachment attachment : issueAttachmentList)
					if(attachment.isFile())
					allAttachmentList.add(attachment);
			}
			
			cont.put("meetingInstance", meetingInstance);
			cont.put("attachments", allAttachmentList);
			
			rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
						"mars_meeting_instance_overview" , "msg.done.send_meeting_notification"));
		
	}
	
	private void cancelMeeting(WebContext cont)
	throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		if (fs.getValue("cancelMeeting").length() > 0) {
			
			if (meetingObjKey == 0) {
				throw new InvalidParameterServerException(" cancel meeting error");
			} else {
				if(meetingInstanceID > 0){
					_marsIF.cancelMeetingInstace(fs, company, user, meetingInstanceID);	
					
					cacheMarsMeetingInstancePath(cont, meetingInstanceID);
				}else{
					_marsIF.cancelMeeting(fs, company, user, meetingObjKey);
					
					cacheMarsMeetingPath(cont, meetingObjKey);
				}
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
						"mars_meeting_overview_main_page" , "msg.done.mars_cancel_meeting"));
				return;
			}
		} else {
			if(getMarsMeetingPath(cont)!=null){
				cont.put("meetingObjKey", getMarsMeetingPath(cont).getMeetingBase().getMeetingObjKey());
				cont.put("isMeeting", true);
				getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);

			}else if(getMarsMeetingInstancePath(cont)!=null){
				cont.put("meetingObjKey", getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getMeetingObjKey());
				cont.put("meetingInstanceID", getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getInstanceID());
				cont.put("isMeeting", false);
				getMarsMeetingInstancePath(cont).getMeetingInstanceBase().toFormSetting(fs);
			}

		}
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_cancel_meeting");
	}
	
	private void doUpdateMeetingNotificationSetting(WebContext cont)
	throws ServerException, SkipTemplateException {
		
		FormSetting fs = new FormSetting(cont.getRequest());
		Company    company   =   TMWMUtil.getCompany(cont);
		User       user      =   TMWMUtil.getUser(cont);

		String meetingAlarmFlag=fs.getValue("meeting_alarm_flag","N").trim();
		
		//over event validate start
		if(meetingAlarmFlag.equals("Y")){
			ValidationException ve = new ValidationException();
			
			processMeetingAlarmWhen("meeting_alarm_when", fs, ve);
			processMeetingAlarmTo(user, company, fs, ve);

			if(ve.hasMessage()){
	
				getMarsMeetingOrInstancePath(cont);
				
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_update_notification_setting");
				return;
			}
		}
		//over event validate end
		
		if(getMarsMeetingPath(cont)!=null){
			Meeting m = getMarsMeetingPath(cont);
			_marsIF.updateMeetingAlarm(user, company, fs, m);

		}else if(getMarsMeetingInstancePath(cont)!=null){
			MeetingInstance mi = getMarsMeetingInstancePath(cont);
			if(mi.getMeetingInstanceBase().isSingleInstance())
				_marsIF.updateMeetingAlarmByMeetingInstance(user, company, fs, mi);
			else
				eventIF.updateEventAlarmByMeetingInstance(user, company, fs, mi);
		}

		//refresh the cached meeting or instance
		refreshMeetingOrInstanceCache(cont);
		
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_notification_setting", "msg.done.update_meeting_notification"));
	}
		
	private void processMeetingAlarmTo(User user, Company company, FormSetting fs, ValidationException ve) 
										throws ServerException{
		String meetingAlarmTo = fs.getValue("meeting_alarm_to").trim();
		String meetingAlarmEmails = fs.getValue("meeting_alarm_email_list").trim();
		String extraEmailList = fs.getValue("hidden_extra_email_list").trim();
		
		List<String> meetingAlarmToList = CtuUtil.makeTokens(meetingAlarmTo, ",");
		int alarmToCount = 0;
		
		for(String alarmTo : meetingAlarmToList){
			int value = Integer.parseInt(alarmTo);
			
			switch(value){
				case 18: 
					alarmToCount++;
					break;
			}
		}
		
		//check email
		String allMailString = notifierIF.expandEmailTo(meetingAlarmEmails, extraEmailList, company, user, 1);
		List meetingAlarmEmailList = CtuUtil.makeTokens(allMailString, ",");
		BasicValidation.validateEmails(meetingAlarmEmailList, fs, "wm.label.extra_email_list", "extra_email_list", ve, user.getResourceBundle());
		
		if(alarmToCount==0 && meetingAlarmEmails.length()==0){
			ve.addMessage("msg.validation.need_alarm_to");
			fs.markLabel("meeting_alarm_to");
		}
	}
	
	
	private void processMeetingAlarmWhen(String alarmWhenLabel, FormSetting fs, ValidationException ve) 
												throws ServerException{
		String meetingAlarmWhen = fs.getValue(alarmWhenLabel).trim();
		StringTokenizer st = new StringTokenizer(meetingAlarmWhen, ", ");
		int count = 0;
		while(st.hasMoreTokens()) {
			String token = st.nextToken();							
			if(token.length() > 0){
				try{
					int value = Integer.parseInt(token);
					
					switch(value){
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							count++;
							break;
						default:
							throw new InvalidParameterServerException("invalid meeting alarm when value");
					}
				} catch(NumberFormatException e){
					throw new InvalidParameterServerException("invalid meeting alarm when value");
				}
			}
		}
		if(count==0){
			ve.addMessage("msg.validation.need_event_alarm_when");
			fs.markLabel(alarmWhenLabel);
		}
	}
	
	private void exportMeetingMinute(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int mmObjKey = fs.getInt("mmObjKey", -1);
		
		MeetingMinutes meetingMinutes = null;
		
		if (mmObjKey > 0 && (meetingMinutes = _marsIF.getMeetingMinutes(mmObjKey)) != null) {
			int meetingObjKey = meetingMinutes.getMeetingObjKey();
			int instanceID = meetingMinutes.getInstanceID();
			MeetingInstance meetingInstance=_marsIF.getMeetingInstance(instanceID, company);
			
			//check authority
			MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
			if(!meetingAuthorizer.canViewMeetingMinutes())
				throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view meetingMinutes");
			
			//check if has attachment(s)
			List<Attachment> attachmentList = new ArrayList<Attachment>();
			attachmentList.addAll(meetingInstance.getAttachments());
			attachmentList.addAll(_attachmentIF.getAttachments(mmObjKey, 18));
			
			List<MeetingDiscussion> actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
			
			for(MeetingDiscussion discussion : actualDiscussionList){
				int issueObjKey = discussion.getIssueObjKey();
				List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(issueObjKey, 10);
				attachmentList.addAll(issueAttachmentList);
			}
			if(attachmentList.size() > 0){
				// export zip file
				getMeetingMinuteDownloadZip(cont, rb, company, language, user, meetingMinutes, attachmentList);
			}else{
				// export excel file
				JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
				if (jasperPrint != null) {
					TMServerUtil.exportJasperReport(cont, rb.getString("wm.label.mars_meeting_minute")+".xlsx", jasperPrint, 
							5, true);
				}
			}
			throw new SkipTemplateException();
		} else {
			throw new InvalidParameterServerException("invalid mmObjKey! "+mmObjKey);
		}
		
	}

    /**
 * Spring controller whose private handlers serve the issue pages: meeting-minute zip export, issue
 * lookups, the finish-state check, due-date notification rules, the window proxy and per-domain
 * session caches.
 */

	/**
	 * Streams a zip holding the exported meeting minute and every attachment whose file exists. It
	 * never returns normally: it ends in SkipTemplateException on success, or ServerException if
	 * any step fails.
	 */
	private void getMeetingMinuteDownloadZip(WebContext cont, 
			CtuResourceBundle rb, 
			Company company, 
			HttpLanguage language, 
			User user, 
			MeetingMinutes meetingMinutes, 
			List<Attachment> attachmentList) throws ServerException, SkipTemplateException {
		ZipArchiveOutputStream out = null;
		try {
			final HttpServletResponse response = cont.getResponse();
			// Headers and content type must be set before getOutputStream, because they cannot
			// change once the body starts.
			response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, rb.getString("wm.label.mars_meeting_minute") + ".zip"));
			response.setContentType("application/zip");
			out  = new ZipArchiveOutputStream(response.getOutputStream());
			out.setEncoding("UTF-8");
			try{
		        out.putArchiveEntry(new ZipArchiveEntry(rb.getString("wm.label.mars_meeting_minute")+ ".xlsx"));
		        JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
		        TMServerUtil.exportJasperReportLogic(out, Arrays.asList(jasperPrint), 5, true);
			}catch(Exception e) {
				_cat.warn("add meeting minute xls to zip failed!");
				throw e;
			}finally {
				// Closing the entry in finally leaves the archive consistent even when the export
				// throws.
				out.closeArchiveEntry();
			}
			
			String filePath;
			Map<String, Map<String, Integer>> fileNameMap = new HashMap<String, Map<String, Integer>>();
			for(Attachment attachment : attachmentList) {
				// An attachment whose file is missing from the company attachment directory is
				// left out of the zip with no message.
				filePath = companyIF.getCompanyAttachmentDir(company)  + attachment.getAttachmentObjKey();
				final File file = new File(filePath);
				if(!file.exists()) {
					continue;
				}
             	FileInputStream fis = null;
				try {
	                // fileNameMap records names already used, so two attachments with the same
	                // file name get distinct entry names instead of colliding.
	                String fileName = FileUtil.getNotDuplicateFileName(fileNameMap, "path", attachment.getFileName());
	                ZipArchiveEntry zipEntry = new ZipArchiveEntry(fileName);
					out.putArchiveEntry(zipEntry);

	                final byte[] b = new byte[(int) file.length()];
	                fis = new FileInputStream(file);
	                int len;
	                while ((len = fis.read(b)) > 0) {
	                    out.write(b, 0, len);
	                }	
				}catch(Exception e) {
					_cat.warn("add meeting attachments to zip failed!");
					throw e;
				}finally {
					if(fis!=null) {
						fis.close();
					}
					// Each entry is closed even when copying fails, so the stream is never left
					// with an open entry.
					out.closeArchiveEntry();
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
		}catch(Exception e) {
			_cat.warn("export meeting minute failed!", e);
			throw new ServerException(e);
		}
		finally {
	        if (out != null) {
	        	try {
	        		// finish writes the zip central directory. Without it the archive cannot be
	        		// read, so it runs before close and on every path. Errors here are ignored so
	        		// the original failure is the one reported.
	        		out.finish();
	            }catch(Exception e) {}
	        	try {
	        		out.close();
	            }catch(Exception e) {}
	        }
		}
		//skip template
		throw new SkipTemplateException();
	}
	
	/**
	 * Returns summary fields of one issue as JSON. If a meeting discussion resolves, its issue key
	 * replaces the issueObjKey parameter.
	 */
	private void getMarsIssueInfo(WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final ValidationException ve = new ValidationException();

		final FormSetting fs = new FormSetting(cont.getRequest());
		final MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);
		int issueObjKey = fs.getInt("issueObjKey", -1);
		if(meetingDiscussion!=null) {
			issueObjKey = meetingDiscussion.getIssueObjKey();
		}
		final Issue issue = _marsIF.getIssue(issueObjKey);
		final JSONObject data = new JSONObject();
		if(issue!=null) {
			final String planFinish = FormSetting.formatDateTime(issue.getPlanFinish(), user.getLanguage().getLocale(), company.getTimeZone());
	        try {
				data.put("summary", issue.getSummary());
				data.put("projName", issue.getProjName());
				data.put("type", issue.getIssueType());
				data.put("owner", issue.getOwnerName());
				data.put("priority", issue.getPriorityName());
				data.put("state", issue.getStateName());
				data.put("planFinish", planFinish);
			} catch (JSONException e) {
				_cat.warn("getMarsIssueInfo failed!", e);
			}
		}else {
			// When no issue is found, the response carries this message and an empty data object.
			ve.addMessage("no issue");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, data);
	}

	private void continueAddIssue(WebContext cont) throws ServerException {
		final FormSetting fs = new FormSetting(cont.getRequest());
        final Issue issue = (Issue) cont.get("issue");
        if(issue == null) {
			throw new InvalidParameterServerException("issue cannot be null! ");
        }
        if(cont.containsKey("prt")) {
        	fs.putObject("prt", cont.get("prt"));
        }
        if(cont.containsKey("noNote")) {
        	fs.putObject("noNote", cont.get("noNote"));
        }
        if(cont.containsKey("callBackFunc")) {
        	fs.putObject("callBackFunc", cont.get("callBackFunc"));
        }
        if(cont.containsKey("objKey")) {
        	fs.putObject("objKey", cont.get("objKey"));
        }
        if(cont.containsKey("projKey")) {
        	fs.putObject("projKey", cont.get("projKey"));
        }
        cont.put("issue", issue);
        cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_add_issue", "mars_continue_add_issue");
	}

	/**
	 * For each comma-separated issue key, works out whether the requested target state is a finish
	 * state. It lists the issues that would reach it while at least one of their actions is not
	 * closed.
	 */
	private void validateMarsIssueState(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
		boolean isBatchMode = fs.getValue("isBatchMode").equalsIgnoreCase("true");
		JSONArray unDoneIssueList = new JSONArray();
		try {
			for(String issueObjKey : issueObjKeyList) {
				// In batch mode every parameter name gets "_" plus the issue key, e.g. key 12
				// reads "mode_12" and "issue_state_key_12". Otherwise the plain names are used.
				String batchAttrSuffix = isBatchMode?String.format("_%s", issueObjKey):"";
				int mode = fs.getInt("mode"+batchAttrSuffix, -1);
				String finishStateName = null;
				Issue issue = null;
				// A key that does not parse or matches no issue is skipped without a message.
				try {
					if((issue = _marsIF.getIssue(Integer.parseInt(issueObjKey)))==null) {
						throw new Exception();
					}
				}catch(Exception e) {
					continue;
				}
				// A mode below zero allows either kind. Mode 1 checks an issue state and mode 2
				// checks a workflow state.
				if((mode < 0 || mode == 1) && fs.containsKey("issue_state_key"+batchAttrSuffix)){
					IssueStateDef issueStateDef = _marsIF.getIssueStateDef(fs.getInt("issue_state_key"+batchAttrSuffix, 0));
					if(issueStateDef!=null&&issueStateDef.isFinishState()) {
						finishStateName = issueStateDef.getStateName();
					}
				}else if((mode < 0 || mode == 2) && fs.containsKey("process_key"+batchAttrSuffix)&&fs.containsKey("workflow_state_key"+batchAttrSuffix)){
					int processKey = fs.getInt("process_key"+batchAttrSuffix, 0);
					int workflowStateKey = fs.getInt("workflow_state_key"+batchAttrSuffix, 0);
					if(processKey>0&&workflowStateKey>0) {
						StateDef stateDef = taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, workflowStateKey);
						if(stateDef.isFinishedState()) {
							finishStateName = stateDef.getDisplay();
						}
					}
				}else if((mode < 0 ||mode == 2) && fs.containsKey("workflow_state_instance_key"+batchAttrSuffix)){
					int workFlowStateInstanceKey = fs.getInt("workflow_state_instance_key"+batchAttrSuffix, 0);
					// A zero state-instance key carries no target, so the issue is skipped.
					if(workFlowStateInstanceKey == 0) {
						continue;
					}
					int currentProcessInstanceKey = fs.getInt("current_process_instance_key"+batchAttrSuffix, 0);
					boolean isCounterSign = false;
					if(workFlowStateInstanceKey>0&&currentProcessInstanceKey>0) {
						ProcessInstance p = taskFlowIF.loadProcessInstance(company.getCompanyKey(), currentProcessInstanceKey);
						// If the current process instance cannot be loaded, the issue is reported
						// as revoked and not checked further.
						if(p==null) {
							ve.addMessage(issue.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
							continue;
						}
					}else if(workFlowStateInstanceKey == -777) {
						isCounterSign = true;
						String counterSignExecutor = "";
						// Both branches build the same name, "selected_user_keys_" plus the issue
						// key.
						if(batchAttrSuffix.isEmpty()) {
							counterSignExecutor = fs.getValue("selected_user_keys_"+issueObjKey, "");
						}else {
							counterSignExecutor = fs.getValue("selected_user_keys"+batchAttrSuffix, "");
						}
						if(counterSignExecutor.isEmpty()) {
							ve.addMessage(issue.getSummary() + " " + rb.getString("msg.warning.process.countersign.executor.null"));
							continue;
						}
					}else if(workFlowStateInstanceKey == -7771 || workFlowStateInstanceKey == -771) {
						isCounterSign = true;
					}
					int checkWorkFlowStateInstanceKey = 0;
					// For countersign the finish check uses the issue's current workflow state
					// instance, not the posted key.
					if(isCounterSign) {
						checkWorkFlowStateInstanceKey = issue.getWorkflowStateInstanceKey();
					}else {
						checkWorkFlowStateInstanceKey = workFlowStateInstanceKey;
					}
					StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), checkWorkFlowStateInstanceKey);
					if(stateInstance.isFinishedState()) {
						finishStateName = stateInstance.getDisplay();
					}
				}
				// Issues with no finish-state target are never listed.
				if(finishStateName==null) {
					continue;
				}
				boolean isUnclosed = false;
				if(issue.getActions()!=null) {
					for(Action action : issue.getActions()) {
						if(!action.isCloseState()) {
							isUnclosed =  true;
							break;
						}
					}
				}
				if(isUnclosed) {
					JSONObject issueInfoMap = new JSONObject();
					issueInfoMap.put("type", issue.getIssueType());
					issueInfoMap.put("summary", issue.getSummary());
					issueInfoMap.put("finishStateName", finishStateName);
					unDoneIssueList.put(issueInfoMap);
				}
			}
		}catch(Exception e) {
			ve.addMessage("msg.validation.mars_validate_mars_issue_state_failed");
			_cat.warn("validate mars issue state failed!", e);
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("unDoneIssueList", unDoneIssueList);
		} catch (JSONException e) {
			_cat.warn("validateMarsIssueState failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);		
	}
	
	private void addMarsSettingIssueRuleDueDate(WebContext cont, FormSetting fs) throws ServerException{
		editMarsSettingIssueRuleDueDate(cont, fs, true, false);
	}

	/**
	 * Fills the due-date rule form. In edit mode, isIgnoreDefaultData true keeps the submitted
	 * values instead of overwriting them with the stored rule, which is how invalid input is
	 * redisplayed.
	 */
	private void editMarsSettingIssueRuleDueDate(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException{
		final Company company = TMWMUtil.getCompany(cont);

		if(fs==null) {
			fs = new FormSetting(cont.getRequest());
		}
		if(!isAddMode) {
			int notificationObjKey = fs.getInt("notificationObjKey", -1);
			MarsNotification marsNotification = null;
			if(notificationObjKey > 0) {
				marsNotification = _marsIF.getMarsNotification(company, notificationObjKey);
				if(marsNotification != null) {
					if(!isIgnoreDefaultData) {
						marsNotification.toFormSetting(fs);
					}
				}
			}
			cont.put("marsNotification", marsNotification);
			fs.put("send_as_outlook", marsNotification.isSentAsOutlookEvent()?"Y":"N");
			fs.put("send_repeat", marsNotification.isSendRepeat()?"Y":"N");
			PushNotificationTargetSetting.handleExtraEmailList(fs);
		}
		cont.put("isAddMode", isAddMode);
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_edit_rule_duedate");
	}
	
	private void doAddMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final String menuTag = "mars_issue_setting";
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			_marsIF.createMarsNotification(company, user, fs);
		}catch(ValidationException ve) {
			// On validation failure the form is shown again with the submitted values and
			// messages, and no redirect happens.
			addMarsSettingIssueRuleDueDate(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}catch(Exception e) {
			_cat.warn("do Add Mars Setting Issue DueDate failed!", e);
			throw new ServerException(e);
		}
		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.add_mars_notification_rule"));
	}

	private void doEditMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final String menuTag = "mars_issue_setting";
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		final MarsNotification marsNotification = _marsIF.getMarsNotification(company, notificationObjKey);
		if(notificationObjKey <= 0 || marsNotification == null) {
			throw new InvalidParameterServerException("invalid notificationObjKey " + notificationObjKey);
		}
		try {
			_marsIF.updateMarsNotification(company, user, fs, marsNotification);
		}catch(ValidationException ve) {
			// Passes isIgnoreDefaultData as true so the user's rejected input is shown rather than
			// the saved rule.
			editMarsSettingIssueRuleDueDate(cont, fs, false, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}catch(Exception e) {
			_cat.warn("do Edit Mars Setting Issue DueDate failed!", e);
			throw new ServerException(e);
		}
		TMWMUtil.setFormSetting(cont, fs);
		// The redirect is issued first, so the notification recomputation below never delays the
		// response.
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.edit_mars_notification_rule"));
		// Only active rules trigger the recomputation. It runs on its own thread after the request
		// is answered, so its failures are only logged and never reach the user.
		if (marsNotification.isActive()) {
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(() -> {
				try {
					notifierIF.notificationRecordUpdatedByNotificationRuleChangedOrAdded(company, _marsIF.updateNotificationWithFormSetting(
							company, user, fs, marsNotification));
				} catch (Exception e) {
					_cat.info("Validation Exception:", e);
				}
			});
			// shutdown lets the submitted task finish and then releases the thread, so no executor
			// outlives the task.
			executorService.shutdown();
		}
	}
	
	private void deleteMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		try {
			// A missing or non-positive key is treated like any other failure and reported as a
			// validation message in the JSON response.
			if(notificationObjKey <=0 ) {
				throw new Exception("notificationObjKey: " + notificationObjKey);
			}
			_marsIF.deleteMarsNotification(company, notificationObjKey);
		}catch(Exception e) {
			ve.addMessage("msg.validation.mars_archive_mars_notification_rule_failed");
			_cat.warn("delete Mars Setting Issue Rule DueDate failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void enableMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		Boolean isEnabled = null;
		// Only exactly "Y" or "N" selects an action. Any other value fails below with no user
		// message, only a log entry.
		if(fs.getValue("isEnabledFlag").equals("Y")) {
			isEnabled = true;
		}else if (fs.getValue("isEnabledFlag").equals("N")) {
			isEnabled = false;
		}
		try {
			if(notificationObjKey <=0 || isEnabled==null) {
				throw new Exception("notificationObjKey: " + notificationObjKey + ", isEnabledFlag: " + isEnabled);
			}
			if(isEnabled) {
				_marsIF.enableMarsNotification(company, notificationObjKey);
			}else {
				_marsIF.suspendMarsNotification(company, notificationObjKey);
			}
		}catch(Exception e) {
			if(isEnabled!=null) {
				if(isEnabled) {
					ve.addMessage("msg.validation.mars_active_mars_notification_rule_failed");
				}else{
					ve.addMessage("msg.validation.mars_inactive_mars_notification_rule_failed");
				}
			}
			_cat.warn("enable or disable Mars Setting Issue Rule DueDate failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	/**
	 * Forwards every request parameter except those starting with "proxy" as a query string, with
	 * proxyCmd as the command. E.g. proxyCmd=x, issueObjKey=5 and a=b give queryString
	 * "issueObjKey=5&a=b", in map iteration order.
	 */
	private void marsWindowProxy(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		List<String> queryParam = new ArrayList<String>();
		Map<String, Object> map = fs.getMap();
		for(String fsMapKey : map.keySet()) {
			if(fsMapKey.startsWith("proxy")) {
				continue;
			}else {
				queryParam.add(String.format("%s=%s", fsMapKey, fs.getValue(fsMapKey)));
			}
		}
		cont.put("editIssueObjKey", fs.getInt("issueObjKey", -1));
		cont.put("editDiscussionID", fs.getInt("meetingDiscussionID", -1));
		cont.put("queryCmd", fs.getValue("proxyCmd"));
		cont.put("queryString", CtuUtil.joinTokens(queryParam, "&"));
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_window_proxy", "mars_window_proxy");
	}

	/**
	 * The session cache helpers below store form settings under the current domain ID, so each
	 * domain keeps its own query conditions.
	 */
	private void removeCachedIssueQueryCondition(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "mr_form_setting_of_query_condition");
	}

	private FormSetting getCachedIssueQueryCondition(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		return (FormSetting) session.getAttribute(cont, domainID, "mr_form_setting_of_query_condition");
	}

	private void cacheIssueQueryCondition(WebContext cont, FormSetting fs) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont, domainID, "mr_form_setting_of_query_condition", fs);
	}

	private void removeCachedIssueQueryConditionForTaskFlowReport(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "task_flow_report_setting_of_query_condition");
	}

	private FormSetting getCachedIssueQueryConditionForTaskFlowReport(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		return (FormSetting) session.getAttribute(cont, domainID, "task_flow_report_setting_of_query_condition");
	}

	private void cacheIssueQueryConditionForTaskFlowReport(WebContext cont, FormSetting fs) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont, domainID, "task_flow_report_setting_of_query_condition", fs);
	}

	private void removeCacheIssueReportLayoutFS(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "mr_form_setting_of_report_layout");
	}

    /**
 * Controller for the customized issue report steps: query, layout, grouping and preview. Each
 * step's form is cached in the session per domain.
 */

    /**
     * Caches the layout form under the current domain so it survives across requests.
     */
    private void cacheIssueReportLayoutFS(final WebContext cont, final FormSetting fs) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "mr_form_setting_of_report_layout", fs);
    }

    private FormSetting getCacheIssueReportLayoutFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting)session.getAttribute(cont, domainID, "mr_form_setting_of_report_layout");
    }

    // ***** Report Grouping FS
    private void removeCacheIssueReportGroupingFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "mr_form_setting of report_grouping");
    }

    /**
     * The grouping cache uses its own key, distinct from the layout key.
     */
    private void cacheIssueReportGroupingFS(final WebContext cont, final FormSetting fs) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "mr_form_setting of report_grouping", fs);
    }

    private FormSetting getCacheIssueReportGroupingFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting)session.getAttribute(cont, domainID, "mr_form_setting of report_grouping");

    }

    @SuppressWarnings({"unchecked", "rawtypes", "unused"})
    private void transToSettingIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        final CtuResourceBundle rb = user.getResourceBundle();

        // read form from request
        final FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();

        final String fromWhere = fs.getValue("fromWhere");
        // fromWhere names the step the user is leaving. That step's form is cached before moving
        // on, so later steps and the preview can restore it.
        if (fromWhere.equalsIgnoreCase("nowInSetLayout")) {
            cacheIssueReportLayoutFS(cont, fs);
        } else if (fromWhere.equalsIgnoreCase("nowInSetQuery")) {
            try {
                _marsIF.validateCustomizeIssueReportQuery(fs, company, ve, rb);
                if (ve.hasMessage()) {
                    throw ve;
                }
            } catch (ValidationException vex) {
                TMWMUtil.setValidationMessages(cont, vex.getMessages());
                editQueryCustomizeIssueReport(cont, fs);
                // A report_key of 0 or more means an existing report is being edited. Otherwise
                // the page for a new report is shown.
                if (fs.getInt("report_key", -1) >= 0) { // report exists
                    TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_re_edit");
                } else {
                    TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_new");
                }
                // On validation failure the query is not cached and no other step is opened.
                return;
            }
            // The query condition is cached only after it validates. The layout step reads it back
            // and needs it present.
            cacheIssueQueryCondition(cont, fs);
        } else if (fromWhere.equalsIgnoreCase("nowInSetGrouping")) {
            cacheIssueReportGroupingFS(cont, fs);
        }

        // The target step comes from whichever button key the form carries. If several are
        // present, the first match in this order wins.
        if (fs.containsKey("querySetting")) {
            // This request attribute makes editQueryCustomizeIssueReport reload the cached query
            // instead of the submitted form.
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            newQueryCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_set_layout")) {
            final List<String> actionBiaStrings = new ArrayList<>();
            for (final Integer bia : MarsReportHandler.MARS_REPORT_ACTION_BIAS) {
                // Action BIA ids are looked up with an "A" prefix, e.g. 3 becomes "A3".
                actionBiaStrings.add(MarsReportHandler.getBiaStringId("A" + bia));
            }
            cont.put("issueBias", MarsReportHandler.MARS_REPORT_ISSUE_BIAS);
            cont.put("actionBias", MarsReportHandler.MARS_REPORT_ACTION_BIAS);
            cont.put("actionBiaStrings", actionBiaStrings);

            cont.getRequest().setAttribute("toSetLayout", "Y");
            applyFormCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_grouping")) {
            cont.getRequest().setAttribute("toSetGrouping", "Y");
            setGroupingCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_view")) {
            cont.getRequest().setAttribute("toView", "Y");
            viewCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_re_edit")) {
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            reeditQueryCustomizeIssueReport(cont);
        }
    }

    /**
     * Shows the grouping page, restoring the cached grouping form when coming from the step
     * switch.
     */
    private void setGroupingCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        FormSetting<FormBean> oldGroupingFS = null;
        final String toSetGrouping = (String)cont.getRequest().getAttribute("toSetGrouping");
        // Only when reached through transToSettingIssueReport is the cached grouping form
        // restored.
        if ((toSetGrouping != null) && toSetGrouping.equalsIgnoreCase("Y")) {
            oldGroupingFS = getCacheIssueReportGroupingFS(cont);

        }
        final int issueTypeKey = fs.getInt("issueTypeKey", -1);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("issueBiaTitle", newMarsReportBiaTitle(company, TMWMUtil.getUser(cont), issueTypeKey));

        // UDA types that can't be used in a report
        final Set<Integer> notValidTypesForReport = Set.of(
                Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(18));
        final List<MarsUdaDef> allDetailUdas = _marsIF.getMarsModule(company)
                .getMarsUda().getDetailUdaOrder(issueTypeKey);
        final List<MarsUdaDef> marsIssueUdaOrder = allDetailUdas.stream()
                .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                .collect(Collectors.toList());
        // Virtual table totals are built from the full UDA list, not the filtered one.
        marsIssueUdaOrder.addAll(MarsReportUdaBuilder.buildVirtualTableTotalUdas(allDetailUdas));
        cont.put("marsIssueUdaOrder", marsIssueUdaOrder);

        // These flags are read from the submitted form before fs may be swapped for the cached
        // grouping form.
        cont.put("hasProjIssue", fs.getValue("hasProjIssue").equalsIgnoreCase("Y"));
        cont.put("hasNonProjIssue", fs.getValue("hasNonProjIssue").equalsIgnoreCase("Y"));
        cont.put("isShowProcessExecutive", fs.getValue("isShowProcessExecutive").equalsIgnoreCase("Y"));

        // The cached form replaces the request form only for rendering. The context values above
        // were already taken from the request.
        if (oldGroupingFS != null) {
            fs = oldGroupingFS;
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_grouping");

    }

    /**
     * Builds the BIA title for an issue type, or a title with no BIA for keys of 0 or less.
     */
    private MarsBiaTitle newMarsReportBiaTitle(final Company company, final User user, final int issueTypeKey) throws ServerException {
        MarsBia marsBia = null;
        // A key of 0 or less, including the -1 default, gives the title a null MarsBia.
        if (issueTypeKey > 0) {
            marsBia = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
        }
        return new MarsBiaTitle(marsBia, issueTypeKey, user.getResourceBundle());
    }

    /**
     * Shows the layout page. Issue source flags, issue type and UDA columns come from the cached
     * query, not the request.
     */
    private void applyFormCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        FormSetting oldQueryCondition = null;
        FormSetting oldLayoutFS = null;
        final String toSetLayout = (String)cont.getRequest().getAttribute("toSetLayout");
        if ((toSetLayout != null) && toSetLayout.equalsIgnoreCase("Y")) {
            oldLayoutFS = getCacheIssueReportLayoutFS(cont);
            oldQueryCondition = getCachedIssueQueryCondition(cont);
            // This branch needs the query condition already cached by the query step, since it is
            // read without a null check.
            final boolean hasProjIssue = oldQueryCondition.getValue("issue_source_proj").equalsIgnoreCase("Y");
            cont.put("hasProjIssue", hasProjIssue);
            final boolean hasNonProjIssue = oldQueryCondition.getValue("issue_source_nonProj").equalsIgnoreCase("Y");
            cont.put("hasNonProjIssue", hasNonProjIssue);
            final boolean hasWorksheetsIssue = oldQueryCondition.getValue("issue_source_worksheet").equalsIgnoreCase("Y");
            cont.put("hasWorksheetsIssue", hasWorksheetsIssue);
            // Defaults to an empty string when the query has no archived flag.
            final String isArchivedFlag = oldQueryCondition.getValue("isArchivedFlag", "");
            cont.put("isArchivedFlag", isArchivedFlag);
            final int issueTypeKey = oldQueryCondition.getInt("issue_type", -1);
            cont.put("issueTypeKey", issueTypeKey);
            cont.put("issueBiaTitle", newMarsReportBiaTitle(company, user, issueTypeKey));

            // These excluded UDA types must match the set in setGroupingCustomizeIssueReport.
            final Set<Integer> notValidTypesForReport = Set.of(Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(18));
            final List<MarsUdaDef> allDetailUdas = _marsIF.getMarsModule(company)
                    .getMarsUda().getDetailUdaOrder(issueTypeKey);
            final List<MarsUdaDef> marsIssueUdaOrder = allDetailUdas.stream()
                    .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                    .collect(Collectors.toList());
            final List<MarsUdaDef> virtualTotals = MarsReportUdaBuilder.buildVirtualTableTotalUdas(allDetailUdas);
            marsIssueUdaOrder.addAll(virtualTotals);
            cont.put("marsIssueUdaOrder", marsIssueUdaOrder);

            final String projKeys = oldQueryCondition.getValue("proj_key");
            CtuUtil.makeTokens(projKeys, ",");

            try {
                final IssueType issueType = _marsIF.getIssueType(issueTypeKey);
                // The executive column is shown only for processing mode "P". Any lookup failure,
                // e.g. for key -1, turns it off.
                cont.put("isShowProcessExecutive", issueType.getProcessingMode().equals("P")); // is for processingMode
            } catch (final Exception e) {
                cont.put("isShowProcessExecutive", false); // is for processingMode
            }

            // related issue type
            if (oldQueryCondition.containsKey("related_issue_type")) {
                try {
                    final int relatedIssueTypeKey = oldQueryCondition.getInt("related_issue_type", -1);
                    if (relatedIssueTypeKey > 0) {
                        final IssueType relatedIssueType = _marsIF.getIssueType(relatedIssueTypeKey);
                        cont.put("relatedIssueType", relatedIssueType);
                        final List<MarsUdaDef> relatedIssueTypeUdas = _marsIF.getMarsModule(company)
                                .getMarsUda().getDetailUdaOrder(relatedIssueType.getIssueTypeKey()).stream()
                                .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                                .collect(Collectors.toList());
                        cont.put("marsRelatedIssueUdaOrder", relatedIssueTypeUdas);
                        cont.put("relatedIssueBiaTitle", newMarsReportBiaTitle(company, user, relatedIssueTypeKey));
                    }
                } catch (final Exception e) {
                    _cat.error("invalid related_issue_type", e);
                }


            }

        }

        // The cached layout form, when present, replaces the submitted one for rendering.
        if (oldLayoutFS != null) {
            fs = oldLayoutFS;
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
    }

    // Setting query to frame
    private void newQueryCustomizeIssueReport(final WebContext cont) throws ServerException {
        // Differs from reeditQueryCustomizeIssueReport only in the page shown.
        final FormSetting fs = new FormSetting(cont.getRequest());
        editQueryCustomizeIssueReport(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_new");
    }

    private void reeditQueryCustomizeIssueReport(final WebContext cont) throws ServerException {
        final FormSetting fs = new FormSetting(cont.getRequest());
        editQueryCustomizeIssueReport(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_re_edit");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void editQueryCustomizeIssueReport(final WebContext cont, FormSetting fs) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);
        final CtuResourceBundle rb = user.getResourceBundle();

        // uda_set defaults to 0.
        final int udaSet = fs.getInt("uda_set", 0);
        cont.put("SelectedUdaSet", udaSet);
        final List<IssueType> issueTypeList = _marsIF.getIssueTypesContainArchived(company.getCompanyKey());
        cont.put("issueTypeList", issueTypeList);
        final List<List<String>> marsParentStateList = new ArrayList<>();
        // Archived projects are left out. Each row is [name, "mars", object key, label], and an
        // empty task label falls back to the localized default.
        projectIF.getProjectsByUser(company.getCompanyKey(), user)
                .stream()
                .filter(item -> !item.isArchived())
                .forEach(item -> marsParentStateList.add(new ArrayList<String>() {{
                    add(item.getProjName());
                    add("mars");
                    add(String.valueOf(item.getProjObjKey()));
                    add(item.getTaskLabel().isEmpty() ? rb.getString("wm.label.task") : item.getTaskLabel());
                }}));
        cont.put("marsParentStateList", marsParentStateList);
        final List<List<String>> wsParentStateList = new ArrayList<>();
        // Worksheet rows have the same four-column shape as project rows, tagged "ws".
        workSheetIF.filterIsWorkSheetEnabled(
                        workSheetIF.getViewableWorkSheetssByUser(company.getCompanyKey(), user))
                .forEach(item -> wsParentStateList.add(
                        new ArrayList<String>() {{
                            add(item.getWorkSheetName());
                            add("ws");
                            add(String.valueOf(item.getWorkSheetObjKey()));
                            add(item.getMasterDataLabel().isEmpty() ? rb.getString("wm.label.worksheet_masterdata")
                                    : item.getMasterDataLabel());
                        }}));
        cont.put("wsParentStateList", wsParentStateList);

        final String backQuerySetting = (String)cont.getRequest().getAttribute("backQuerySetting");
        // The cached query is loaded before the checks below, so issue type and states come from
        // it.
        if ((backQuerySetting != null) && backQuerySetting.equalsIgnoreCase("Y")) {
            fs = getCachedIssueQueryCondition(cont);
        }
        // new=Y clears all three cached steps so a new report starts empty.
        if (fs.containsKey("new") && fs.getValue("new").equalsIgnoreCase("Y")) {
            removeCachedIssueQueryCondition(cont);
            removeCacheIssueReportGroupingFS(cont);
            removeCacheIssueReportLayoutFS(cont);
            cont.put("isNew", true);
        }
        int issueTypeKey = fs.getInt("issue_type", -1);
        // The context keeps -1 when no type is chosen. The first issue type stands in only for the
        // lookups below, which assumes the list is not empty.
        cont.put("issueTypeKey", issueTypeKey);
        if (issueTypeKey == -1) {
            issueTypeKey = issueTypeList.get(0).getIssueTypeKey();
        }
        cont.put("issueBiaTitle", newMarsReportBiaTitle(company, user, issueTypeKey));

        final List<IssueStateDef> issueTypeStateList = _marsIF.getIssueStates(issueTypeKey);
        final List<Integer> issueStateList = fs.getIntegers("issue_state");
        final List<Integer> issueTypeStateIsCatch = new ArrayList<>();
        _cat.debug("issueStateList : ");
        _cat.debug("" + issueStateList.size());
        for (int i : issueStateList) {
            _cat.debug(i + ", ");
        }
        // Builds one flag per state plus a leading flag. The leading entry is 1 only when the
        // first selected value is 0. An empty selection leaves the list empty.
        if (issueStateList.size() != 0) {
            if (issueStateList.get(0).intValue() == 0) {
                issueTypeStateIsCatch.add(1);
            } else {
                issueTypeStateIsCatch.add(0);
            }
            // A first value of 1 to 5 is read as a state category, not a state key, and only that
            // first value counts. Each state is scored as 3 if it is a terminate state, otherwise
            // 4 if it is a finish state, otherwise 2, and it is marked 1 when its score equals the
            // selection. Example: selection [4] with states Open, Done (finish), Cancelled
            // (terminate) gives [0, 0, 1, 0].
            if ((issueStateList.get(0).intValue() > 0) && (issueStateList.get(0).intValue() < 6)) {
                for (final IssueStateDef isd : issueTypeStateList) {
                    int oldStateDef = 2;
                    // The terminate flag is checked first, so a state flagged both terminate and
                    // finish scores 3.
                    if (isd.getIsTerminateStateFlag().equals("Y")) {
                        oldStateDef = 3;
                    } else if (isd.getIsFinishStateFlag().equals("Y")) {
                        oldStateDef = 4;
                    }
                    if (issueStateList.get(0).intValue() == oldStateDef) {
                        issueTypeStateIsCatch.add(1);
                    } else {
                        issueTypeStateIsCatch.add(0);
                    }
                }
            } else {
                for (final IssueStateDef isd : issueTypeStateList) {
                    int isCatch = 0;
                    for (int isl : issueStateList) {
                        if (isd.getStateKey() == isl) {
                            isCatch = 1;
                            break;
                        }
                    }
                    issueTypeStateIsCatch.add(isCatch);
                }
            }
        }
        cont.put("issueTypeStateList", issueTypeStateList);
        cont.put("issueTypeStateIsCatch", issueTypeStateIsCatch);

        final List<Integer> issueTypeStateListValue = new ArrayList<>();
        final List<String> issueTypeStateListHTML = new ArrayList<>();
        _cat.debug("issueTypeStateList");
        for (final IssueStateDef isd : issueTypeStateList) {
            _cat.debug(isd.getStateName() + ", " + isd.getStateKey());
            issueTypeStateListValue.add(isd.getStateKey());
            // Names are wrapped in single quotes, e.g. Open becomes 'Open'.
            issueTypeStateListHTML.add("'" + isd.getStateName() + "'");
        }
        cont.put("issueTypeStateListValue", issueTypeStateListValue);
        cont.put("issueTypeStateListHTML", issueTypeStateListHTML);

        final List<IssuePriority> issueTypePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey);
        cont.put("issueTypePriorityList", issueTypePriorityList);
        cont.put("marsIssueUdaOrder", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
        cont.put("allUserBrief", userIF.getUserBriefsByCompanyKey(company.getCompanyKey()));

        // Starts from the first type's processing mode and takes the selected type's mode when one
        // matches. If several match, the last one wins.
        String defaultIssueTypeState = issueTypeList.get(0).getProcessingMode();
        for (final IssueType issueType : issueTypeList) {
            if (fs.selected("issue_type", String.valueOf(issueType.getIssueTypeKey())).equals("selected")) {
                defaultIssueTypeState = issueType.getProcessingMode();
            }
        }
        cont.put("defaultIssueTypeState", defaultIssueTypeState);

        TMWMUtil.setFormSetting(cont, fs);
    }

    /**
     * Builds a temporary report from the three cached step forms and runs its query for preview.
     */
    private void viewNewCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);

        final FormSetting fs = new FormSetting(cont.getRequest());
        final List<Attachment> attachments = _attachmentIF.getAllAttachments();
        MarsReport report = null;
        List<IssueReportDataItemGroup> groupList = null;
        try {
            final FormSetting queryFs = getCachedIssueQueryCondition(cont);
            final FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
            final FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);
            report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
            // If validation fails, report and groupList stay null and are still placed in the
            // context.
            groupList = report.getMarsReportHandler4CustomizeReport(company, user).query(true);
        } catch (final ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
        }

        cont.put("groupList", groupList);
        cont.put("report", report);
        // The printable view is chosen by the mere presence of "prt".
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("attachments", attachments);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
    }


	private void viewCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());

		List<Attachment> attachments = _attachmentIF.getAllAttachmentsByCompany(company.getCompanyKey());
		Map<String, Attachment> attachmentData = attachments.stream()
				.collect(Collectors.toMap(a -> String.valueOf(a.getAttachmentObjKey()), a -> a));

		MarsReport report = null;
		User reportOwner = user;
		List<IssueReportDataItemGroup> groupList = null;
		try {
			FormSetting queryFs = getCachedIssueQueryCondition(cont);
			FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
			FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

			if (queryFs.getInt("report_key",-1) >= 0) {//edit query
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

				//Report Name
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key",-1));
			} else {
				report = _marsIF.createMarsReportForCustomizeTmp(company, reportOwner, queryFs, layoutFs, groupingFs);
			}
			groupList = report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);

		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
		}

		cont.put("groupList", groupList);
		settingCustomizeIssueReportInAgGrid(cont, groupList);
		cont.put("report", report);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("attachments", attachments);
		cont.put("attachmentData", attachmentData);
		cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
	}

	private void saveCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		String reportName = fs.getValue("report_name").trim();

		MarsReport report = null;
		try{
			FormSetting queryFs = getCachedIssueQueryCondition(cont);
			FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
			FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

			if (reportName.length() <= 0) {
				throw new ValidationException();
			}

			if (fs.containsKey("save")) {
				report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
				report.setReportName(reportName);
				report = _marsIF.storeMarsReport(report, company, user);
			}
			else if (fs.containsKey("update")) {
				queryFs.put("report_name", reportName);
				report = _marsIF.updateMarsReport(company, user,queryFs, layoutFs, groupingFs);
			}

			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");

			TMWMUtil.setDoneButton(cont, 1, "button.continue","mars_reports_main", null, null);
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", null);

			removeCachedIssueQueryCondition(cont);
			removeCacheIssueReportGroupingFS(cont);
			removeCacheIssueReportLayoutFS(cont);
		} catch(ValidationException ve) {
			viewCustomizeIssueReport(cont);

			ve.addMessage("report_name", "msg.validation.value_required");

			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
		} catch (Exception ex){
			throw new ServerException(ex);
		}
	}

	private void saveAsExcelCustomizeIssueReport(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());

		FormSetting queryFs = getCachedIssueQueryCondition(cont);
		FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
		FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

		MarsReport report = null;
		User reportOwner = user;
		//temp file
		String filePath = companyIF.makeCompanyIssueExcelFilePath(company, user.getUserID() + new Date().getTime() + "-IssueReport.xls");
		FileOutputStream fileOut = null;
		try {
			if (queryFs.getInt("report_key",-1) >= 0) {//edit query
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

				//Report Name
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key",-1));
			} else {
				report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
			}
			fileOut = new FileOutputStream(filePath);
			report.getMarsReportHandler(company, reportOwner)
					.exportToXls(_marsIF.getCustomizeTitleMap(company, user, queryFs), fileOut);
		} catch (FileNotFoundException e) {
			_cat.error("marsCustomizeReport Save as Excel failed", e);
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
			return;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch(Exception ignored) {}
			}
		}
		String fileName = "IssueReport";
		if (report.getReportName() != null && report.getReportName().length() > 0) {
			fileName = report.getReportName();
		}
		File file = null;
		try  {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file,
					fileName + ".xls",
					"application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			file.delete();
		}
		throw new InvalidParameterServerException("cannot download file");
	}

	private void deleteMarsReport(WebContext cont) throws ServerException, SkipTemplateException {
		TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		JSONObject responseData = new JSONObject();
		ValidationException ve = new ValidationException();
		try {
			_marsIF.deleteMarsReport(fs);
		} catch (ServerException se) {
			_cat.warn("Do Delete Mars Report failed!", se);
			ve.addMessage("msg.delete_query_failed");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void editSavedCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		MarsReport report = _marsIF.getMarsReport(fs);

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, user);
		cacheIssueQueryCondition(cont, queryFs);
		cacheIssueReportLayoutFS(cont, layoutFs);
		cacheIssueReportGroupingFS(cont, groupingFs);

		//Report Name
		fs.put("report_name", queryFs.getValue("report_name"));

		cont.getRequest().setAttribute("backQuerySetting", "Y");
		reeditQueryCustomizeIssueReport(cont);
	}

	private void showParentStateSelector(WebContext cont) throws ServerException {
		try {
			FormSetting fs = new FormSetting(cont.getRequest());
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);

			ObjectMapper mapper = new ObjectMapper();
			CtuResourceBundle rb = user.getResourceBundle();

			if("mars".equals(fs.getValue("type"))){
				int projObjKey = fs.getInt("objKey", 0);
				ProjectBase p = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);

				Queue<AttendanceTreeNode> q = new LinkedList<>();
				AttendanceTreeNode root = new AttendanceTreeNode();
				root.setName(p.getProjName());
				root.setKey(String.valueOf(p.getProjObjKey()));
				root.setType(AppConstants.PARENT_STATE_PROJECT_CODE);
				root.setSeqNo(null);

				q.add(root);

				while(!q.isEmpty()){
					AttendanceTreeNode node = q.poll();
					List<TaskBase> tasks = projectIF.loadTasks(Integer.parseInt(node.getKey())).stream().filter(task -> task.getIsArchivedFlag().equals("N")).collect(Collectors.toList());
					List<AttendanceTreeNode> child = this.convertTaskToTreeNode(tasks);
					q.addAll(child);
					node.setChildrenNodes(child);
				}

				cont.put("source", mapper.writeValueAsString(List.of(root)));
				cont.put("gridTitle", p.getTaskLabel().isEmpty() ? rb.getString("wm.label.task") : p.getTaskLabel());
			}
			else if("ws".equals(fs.getValue("type"))){
				int wsaObjKey = fs.getInt("objKey", 0);
				List<MasterDataBase> masterDatas = masterDataIF.loadWorkSheetMasterDatas(company.getCompanyKey(), wsaObjKey);
				WorkSheetBase w = workSheetIF.getWorkSheetBase(company.getCompanyKey(), wsaObjKey);

				Map<Integer, List<AttendanceTreeNode>> map = new HashMap<>();
				List<AttendanceTreeNode> groups = new ArrayList<>();

				for(MasterDataBase data : masterDatas){
					AttendanceTreeNode node = new AttendanceTreeNode();

					if(data.isGroup()){
						node.setKey(String.valueOf(data.getMasterDataObjKey()));
						node.setId(String.valueOf(data.getGroupKey()));
						node.setName(data.getMasterDataName());
						node.setType(AppConstants.PARENT_STATE_GROUP_CODE);
						groups.add(node);
					}
					else{
						List<AttendanceTreeNode> list = map.computeIfAbsent(data.getGroupKey(), k -> new ArrayList<>());
						node.setKey(String.valueOf(data.getMasterDataObjKey()));
						node.setId(String.valueOf(data.getGroupKey()));
						node.setName(data.getMasterDataName());
						node.setType(data.isArchived() ? AppConstants.PARENT_STATE_INACTIVE_CODE : AppConstants.PARENT_STATE_ACTIVE_CODE);
						list.add(node);
					}

				}

				for(AttendanceTreeNode group : groups){
					List<AttendanceTreeNode> childs = map.getOrDefault(Integer.parseInt(group.getId()), new ArrayList<>());
					for(AttendanceTreeNode child : childs){
						child.setParentKey(String.valueOf(group.getKey()));
					}
					group.setChildrenNodes(childs);
				}

				groups.addAll(map.getOrDefault(0, new ArrayList<>()));
				cont.put("source", mapper.writeValueAsString(groups));
				cont.put("gridTitle", w.getMasterDataLabel().isEmpty() ? rb.getString("wm.label.worksheet_masterdata") : w.getMasterDataLabel());
			}
			cont.put("selected", fs.getValue("selected"));
			cont.put("sourceType", fs.getValue("type"));
			cont.put("sourceFormName", fs.getValue("form_name"));
			cont.put("sourceFieldName", fs.getValue("field_name"));
			cont.put("sourceHiddenFileName", fs.getValue("hidden_field_name"));



			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "show_parent_state_selector");
		}
		catch (Exception e){
			_cat.error("fail to load parent state selector", e);
		}
	}

	private List<AttendanceTreeNode> convertTaskToTreeNode(List<TaskBase> tasks){
		List<AttendanceTreeNode> ret = new ArrayList<>();
		for(TaskBase task : tasks){
			AttendanceTreeNode node = new AttendanceTreeNode();
			node.setKey(String.valueOf(task.getTaskObjKey()));
			node.setParentKey(String.valueOf(task.getParentObjKey()));
			node.setName(task.getName());
			node.setType(AppConstants.PARENT_STATE_TASK_CODE);
			node.setSeqNo(String.valueOf(task.getSeqNo()));
			ret.add(node);
		}

		return ret;
	}

	private void applySavedCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);

		User reportOwner = TMWMUtil.getUser(cont);
		MarsReport report = _marsIF.getMarsReport(fs);

		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();

		if("Y".equals(fs.getValue("isShared")) || report.getUserKey() != userKey){
			reportOwner = userIF.getUserByUserKey(company, report.getUserKey());

			//檢查此使用者是否有權限查看
			boolean canView;
			//當使用者是報表擁有者時，就不需要檢查
			if(user.getUserKey() == reportOwner.getUserKey()) {
				canView = true;
			} else {
				List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(companyKey, userKey, 8);
				List<SharedReport> sharedReportsByOrgObjKey = _sharedReportIF.getSharedReportsByOrgObjKey(companyKey, user.getInOrgObjKey());
				List<SharedReport> sharedReportsByUserKey = _sharedReportIF.getSharedReportsByUserKey(companyKey, userKey);

				if(taskflowSharedReportList == null){
					taskflowSharedReportList = new ArrayList<>();
				}
				taskflowSharedReportList.addAll(sharedReportsByOrgObjKey);
				taskflowSharedReportList.addAll(sharedReportsByUserKey);

				if(taskflowSharedReportList.isEmpty()){
					canView = false;
				}
				else{
					canView = taskflowSharedReportList.stream()
						.map(SharedReport::getParentObjKey)
						.anyMatch(k -> k.intValue() == report.getReportKey());
				}
			}
			if(!canView) {
				TMWMUtil.setWarning(cont, "msg.access_violation");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
		}

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, reportOwner);
		cacheIssueQueryCondition(cont, queryFs);
		cacheIssueReportLayoutFS(cont, layoutFs);
		cacheIssueReportGroupingFS(cont, groupingFs);

		List<IssueReportDataItemGroup> groupList = report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);

		//Report Name
		fs.put("report_name", queryFs.getValue("report_name"));

		if (queryFs.getInt("related_issue_type",-1) != -1) {
			IssueType relatedIssueType = _marsIF.getIssueType(queryFs.getInt("related_issue_type",-1));
			cont.put("relatedIssueTypeName", relatedIssueType.getIssueTypeName());
		}
		IssueType issueType = _marsIF.getIssueType(queryFs.getInt("issue_type",-1));
		cont.put("issueTypeName", issueType.getIssueTypeName());
		cont.put("groupList", groupList);
		settingCustomizeIssueReportInAgGrid(cont, groupList);
		cont.put("report", report);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());


		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
	}
	
	/**
	 * Builds the ag-Grid JSON for a customized issue report: one row array, title and bottom-row
	 * array per group, all stored in the template context.
	 */
	private void settingCustomizeIssueReportInAgGrid (WebContext cont, List<IssueReportDataItemGroup> groupList) {	
		JSONArray groupTitle = new JSONArray(); //save section title
		JSONArray allGroupListItemArray = new JSONArray(); //save report data
		JSONArray pinnedBottomRowData = new JSONArray(); //save bottom row (sum, avg)
		
		// Titles and columnDetailNum come from the first group only and are reused for every
		// group, so all groups must share the first group's column layout.
		boolean isFirst = true;
		int columnDetailNum = 0;
		
		//for each section
		for (IssueReportDataItemGroup group: groupList) {
			JSONArray groupListItemArray = new JSONArray(); //save report data in this section
			JSONArray bottomRowData = new JSONArray(); //save bottom row (sum, avg) data in this section
			
			int titleNum = group.getColumnNum();
			// Reads item 0, row 0, so every group needs at least one item with at least one row.
			int columnNum = group.getItem(0).getRow(0).getTotalFieldNums(); //get field numbers
			int itemNum = group.getTotalItemNum();
			
			groupTitle.put(group.getGroupTitle());
			
			/******************************* section title setting ************************************/
			
			if (isFirst) {		
				columnDetailNum = settingCustomizeIssueReportTitleInAgGrid(cont, group, columnDetailNum);  //setting section title
				isFirst = false;
			}		
			
			/****************************** data setting in this section **************************************/
			
			if (titleNum == columnNum) { // not have UDA/bottom row/detail expand section
				for (int itemCount=0; itemCount<itemNum; itemCount++) {  //for each row
					IssueReportDataItem item = group.getItem(itemCount);
					JSONObject jsonRowObject = new JSONObject(); //save data in this row
					
					//detail data save
					JSONArray jsonDetailRowArray = new JSONArray(); // save detail data in this row					
					
					for (int itemGroupCount=0; itemGroupCount<item.getTotalRowNums(); itemGroupCount++) { //detail section inside
						JSONObject jsonDetailRowObject = new JSONObject(); //get detail data in this row
						int detailItemCount = 1; //Notice: it start with 1, not 0
						int columnIdCount = 1; //Notice: it start with 1, not 0
						
						if (itemGroupCount == 0) { //first row data
							for (int fieldCount=0; fieldCount<columnNum; fieldCount++) {  //for each column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums()>1) { //subcontent
									StringBuilder fieldContent = new StringBuilder();
									for (int i=0; i<item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums(); i++) {
										IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(i);
										if (i != 0) {
											fieldContent.append(",");
										}
										fieldContent.append(field.getContent());							
									}
									
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);								
									
									// The last columnDetailNum fields go to the expandable detail
									// row. Example: columnNum 6, columnDetailNum 2 puts fields
									// 0..3 in field1..field4 and fields 4..5 in
									// detailField1..detailField2.
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , fieldContent);	
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									} else { //need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										// The link and align keys share names with the main row's
										// keys but go into the separate detail object, so the two
										// never collide.
										String linkKey ="link" + detailItemCount;
										String alignKey ="align" + detailItemCount;
										
										// Emptiness is judged on the first content only, but the
										// joined string is what gets written. The counter still
										// advances so the keys stay aligned with the detail
										// titles.
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , fieldContent);
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											jsonDetailRowObject.put("haveDetail", true);		
										}										
										
										detailItemCount++;
									}																
								} else { //only one content
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);
									
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , field.getContent());
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									} else { //need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										String linkKey ="link" + detailItemCount;
										String alignKey ="align" + detailItemCount;
										
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , field.getContent());
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											jsonDetailRowObject.put("haveDetail", true);	
										}										
										
										detailItemCount++;
									}																
								}							
							}					
						} else { //other row data
							// Rows after the first only read the first columnDetailNum fields.
							// Each one fills the next detailField slot of its own detail entry.
							for (int fieldCount=0; fieldCount<columnDetailNum; fieldCount++) {  //for each detail column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}
																		
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);
									
									String fieldKey = "detailField" + detailItemCount;
									String linkKey ="link" + detailItemCount;
									String alignKey ="align" + detailItemCount;
									
									if (!field.getContent().equals("")) { //content is empty don't set data
										jsonDetailRowObject.put(fieldKey , field.getContent());
										jsonDetailRowObject.put(linkKey, field.getHyperlink());
										jsonDetailRowObject.put(alignKey, field.getAlignStyle());
										jsonDetailRowObject.put("haveDetail", true);		
									}											
									
									detailItemCount++;
								}								
							}
						}
						
						// Every row of the item adds one detail entry, including the first row,
						// even when that entry stays empty.
						jsonDetailRowArray.put(jsonDetailRowObject);
					}
					
					//detail row data
					jsonRowObject.put("detail", jsonDetailRowArray);
					
					//save section row data	
					groupListItemArray.put(jsonRowObject);				
				}
				
				
			} else {   // have UDA/bottom row/detail expand section		
				for (int itemCount=0; itemCount<itemNum; itemCount++) {  //for each row
					IssueReportDataItem item = group.getItem(itemCount);
					
					//first row of this item
					IssueReportDataItemRow row = item.getRow(0);					
					
					JSONObject jsonRowObject = new JSONObject(); //save data in this row
					
					//detail data save
					JSONArray jsonDetailRowArray = new JSONArray(); // save detail data in this row
					
					
					for (int itemGroupCount=0; itemGroupCount<item.getTotalRowNums(); itemGroupCount++) { //detail section inside
						JSONObject jsonDetailRowObject = new JSONObject(); //get detail data in this row
						int detailItemCount = 1; //Notice: it start with 1, not 0
						int columnIdCount = 1; //Notice: it start with 1, not 0						
						
						if (itemGroupCount == 0) { //first row data
							for (int fieldCount=0; fieldCount<columnNum; fieldCount++) {  //for each column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}
																		
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);	
									
									
									String attr = row.getField(fieldCount).getAttr();
									
									boolean showMultiLayerSelect = false;
									
									// When a sum or average row is shown, the first column is
									// never expanded as a multi-layer select, even if its UDA is
									// type 17.
									if (fieldCount != 0 || (!group.hasShowSum() && !group.hasShowAvg()) ) {
										if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) { //17 is multi-layer select type
											showMultiLayerSelect = true;
										}									
									}
									
									if (showMultiLayerSelect && columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											String fieldKey = "field" + columnIdCount;							
											jsonRowObject.put(fieldKey , chainItem.get("value"));
											columnIdCount++;
										}
										// Skip the depth levels this chain did not fill, so later
										// columns stay under their titles. Example: columnIdCount
										// 3, depth 3, chain 2 writes field3 and field4, then jumps
										// to 6, leaving field5 unset.
										columnIdCount += (depthList.size() - chainList.size());
									} else if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , field.getContent());
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									}  else if (showMultiLayerSelect) {									
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											String fieldKey = "detailField" + detailItemCount;
											String alignKey =	"align" + detailItemCount;
											
											jsonDetailRowObject.put(fieldKey , chainItem.get("value"));
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											detailItemCount++;
										}
										// Same skip as in the main row: a short chain still uses
										// up every depth slot of detailField numbering.
										detailItemCount += (depthList.size() - chainList.size());
									} else {
										//need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										String linkKey ="link" + detailItemCount;
										
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , field.getContent());
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put("haveDetail", true);
										}

										detailItemCount++;
									} 
								}	
							}					
						} else { //other row data
							for (int fieldCount=0; fieldCount<columnDetailNum; fieldCount++) {  //for each detail column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}									
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);								
									
									String fieldKey = "detailField" + detailItemCount;
									String linkKey ="link" + detailItemCount;
									String alignKey ="align" + detailItemCount;
									
									String attr = item.getRow(itemGroupCount).getField(fieldCount).getAttr();									
									
									boolean showMultiLayerSelect = false;
									
									if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) { //17 is multi-layer select type
										showMultiLayerSelect = true;
									}
									
									if (showMultiLayerSelect) {
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											fieldKey = "detailField" + detailItemCount;							
											jsonDetailRowObject.put(fieldKey , chainItem.get("value"));
											detailItemCount++;
										}
										// Same skip as above, so later detail fields keep the
										// numbering the detail titles expect.
										detailItemCount += (depthList.size() - chainList.size());
									} else {
										// Here content is written and haveDetail is set even when
										// the content is an empty string, unlike in the first row.
										jsonDetailRowObject.put(fieldKey , field.getContent());
										jsonDetailRowObject.put(linkKey, field.getHyperlink());
										jsonDetailRowObject.put(alignKey, field.getAlignStyle());
										jsonDetailRowObject.put("haveDetail", true);
										detailItemCount++;
									}										
									
								}							
							}
						}									
						
						jsonDetailRowArray.put(jsonDetailRowObject);			
					}
					
					//detail row data
					jsonRowObject.put("detail", jsonDetailRowArray);
					
					//save section row data	
					groupListItemArray.put(jsonRowObject);	
				}						
			}
			
			/******************************* bottom row data setting ***************************************/
			
			if (group.hasShowSum()) { //row sum data setting
				JSONObject sumObject = new JSONObject();
				
				for (int i=0; i<group.getSumList().size(); i++) { //for each column
					String fieldKey = "field" + (i+1);
					String alignKey =	"align" + (i+1);
					sumObject.put(fieldKey, group.getSumList().get(i));
					sumObject.put(alignKey, "right");
				}
				
				bottomRowData.put(sumObject);
			}
			
			if (group.hasShowAvg()) { //row avg data setting
				JSONObject avgObject = new JSONObject();
				
				// This loop is bounded by the sum list, so the average list must be at least as
				// long as it.
				for (int i=0; i<group.getSumList().size(); i++) { //for each column
					String fieldKey = "field" + (i+1);
					String alignKey =	"align" + (i+1);
					avgObject.put(fieldKey, group.getAvgList().get(i));
					avgObject.put(alignKey, "right");
				}
				
				bottomRowData.put(avgObject);
			}
						
			// A bottom-row array is added for every group, even an empty one, so its index matches
			// the group's index in allGroupListItem and groupTitle.
			pinnedBottomRowData.put(bottomRowData);
			
			allGroupListItemArray.put(groupListItemArray);
		}	
		
		// With no groups, the template receives the number 0 instead of arrays. groupTitleList is
		// set here because the title step never ran.
		if (groupList.size() == 0) {
			cont.put("groupTitleList", 0);
			cont.put("allGroupListItem", 0);
			cont.put("groupTitle", 0);	
			cont.put("pinnedBottomRowData",0);
		} else {
			cont.put("allGroupListItem", allGroupListItemArray);
			cont.put("groupTitle", groupTitle);	
			cont.put("pinnedBottomRowData", pinnedBottomRowData);
		}			
	}
	
	/**
	 * Returns the columnDetailNum passed in plus the number of fields whose attr starts with 'R'.
	 * It also puts the main and detail column definitions for the grid into the context.
	 */
	private int settingCustomizeIssueReportTitleInAgGrid(WebContext cont, IssueReportDataItemGroup group, int columnDetailNum) {
		int  titleNum = group.getColumnNum(); 
		int fieldNum = group.getItem(0).getRow(0).getTotalFieldNums(); 
		int columnDetailNumInTitle = 0;
		boolean haveDetail = false;
		
		JSONArray jsonListTitleArray = new JSONArray();
		JSONArray jsonDetailTitleArray = new JSONArray();
		JSONObject groupTitleList = new JSONObject(); 
		
		boolean isFirstTitle = true;
		
		//setting title		
		IssueReportDataItem item = group.getItem(0);
		IssueReportDataItemRow row = item.getRow(0);
		
		//use UDA field to calculate how many column need to show in the detail section
		for (int i=0; i<fieldNum; i++) {
			String attr = row.getField(i).getAttr();
			// The empty check has to come first, because charAt(0) on an empty attr would throw.
			if (!attr.equals("") && attr.charAt(0) == 'R') { //detail field need to show in expand
				columnDetailNum++;	
				columnDetailNumInTitle++;	
				haveDetail = true;
				
				if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) {
					UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
					List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());					
					// A multi-layer detail field counts as one data field but takes one title
					// column per depth level. Example: two 'R' fields, one with depth 3, gives
					// columnDetailNum 2 but columnDetailNumInTitle 4.
					columnDetailNumInTitle += (depthList.size() - 1);
				}			
			}
		}
		
		int columnDetailCount = 1;
		
		for (int columnCount=0; columnCount<titleNum; columnCount++) {		
			JSONObject jsonTitleObject = new JSONObject(); 
		
			// The last columnDetailNumInTitle titles go to the detail grid. Example: titleNum 8
			// and 4 detail titles gives field1..field4 in the main grid and
			// detailField1..detailField4 in the detail grid.
			if (titleNum - columnCount > columnDetailNumInTitle) {
				
				// Main titles are numbered by position, so the data keys must advance with the
				// same count, including expanded multi-layer columns.
				String fieldValue = "field" + (columnCount+1);
				jsonTitleObject.put("headerName", group.getColumnTitle(columnCount));	
				jsonTitleObject.put("field", fieldValue);
				
				// Only the first main column gets the fixed 65 width, and only when a sum or
				// average row is shown.
				if ( (group.hasShowAvg() || group.hasShowSum()) && isFirstTitle) {
					jsonTitleObject.put("minWidth", 65);
					jsonTitleObject.put("maxWidth", 65);
					isFirstTitle = false;
				}
				
				jsonListTitleArray.put(jsonTitleObject);			
			} else {
				String fieldDetailValue = "detailField" + columnDetailCount;
				
				jsonTitleObject.put("headerName", group.getColumnTitle(columnCount));	
				jsonTitleObject.put("field", fieldDetailValue);
				
				columnDetailCount++;
				
				jsonDetailTitleArray.put(jsonTitleObject);
			}
		}
		
		// The expand column uses ag-Grid's group cell renderer for the master/detail toggle. It is
		// added only when some field belongs in the detail grid, and it always goes last.
		if (haveDetail) {
			JSONObject jsonTitleObject = new JSONObject(); 
			jsonTitleObject.put("headerName", "");	
			jsonTitleObject.put("field", "");
			jsonTitleObject.put("cellRenderer", "agGroupCellRenderer");
			jsonTitleObject.put("minWidth", 60);	
			jsonTitleObject.put("maxWidth", 60);
					
			jsonListTitleArray.put(jsonTitleObject);
		}		
		
		groupTitleList.put("title", jsonListTitleArray);
		groupTitleList.put("detailTitle", jsonDetailTitleArray);
		
		cont.put("groupTitleList", groupTitleList);
		
		return columnDetailNum;
	}
		
	/**
	 * Shows the internal-user picker with the OBS data. isUdaSelect is passed straight from the
	 * request to the template.
	 */
	private void choiceInternalUserWithFilter(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		resourceIF.putAllOfOBS(cont, true, false);
		// Printable is true whenever "prt" is present, whatever its value.
		cont.put("Printable", fs.containsKey("prt"));

		cont.put("isUdaSelect", fs.getValue("isUdaSelect"));
		cont.put("isShowCurrentUser", true);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_choice_internal_user_with_filter", "mars_choice_internal_user_with_filter");		
	}
	
	//----New Auto Email----//
	private void autoEmailNew(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The key is read only for the error message, and it is -1 when the request does not
		// supply it.
		int reportKey = fs.getInt("report_key", -1);
		
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
		
		// Defaults are written into the form setting before it is stored, so the form opens
		// pre-filled.
		report.setDefaultAutoEmailInfoToFormSetting(fs);
		cont.put("MarsReport", report);
		
		String menuTag = "mars_reports_main";		
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");
	}
	
	private void autoEmailDoNew(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int reportKey = fs.getInt("report_key", -1);
		
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
				
		String menuTag = "mars_reports_main";
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		// A validation failure shows the form again with the messages and the submitted values.
		// Any other ServerException goes to the caller.
		try {
			_marsIF.updateMarsReportEmailInfo(company, user, report, fs);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_created");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag, null, null);
			
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("MarsReport", report);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");				
		}
	}
	
	//----Update Auto Email----//
	private void autoEmailUpdate(WebContext cont) throws ServerException {
		// The return value is not used.
		TMWMUtil.getCompany(cont);
		FormSetting fs = null;
		String menuTag = null;
		
		fs = new FormSetting(cont.getRequest());
		int reportKey = fs.getInt("report_key", -1);
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
		
		// The email keys below are put after this call, so they replace any value the report wrote
		// for them.
		report.autoEmailInfoToFormSetting(fs);
		StringBuilder hidden_extra_email_list = new StringBuilder();
		// The builder is filled by this call, so it must be read only after it returns.
		String email_list = notifierIF.processSaveMail(report.getEmailList(), hidden_extra_email_list);
		fs.put("extra_email_list", email_list);
		fs.put("hidden_extra_email_list", hidden_extra_email_list.toString());
		
		cont.put("MarsReport", report);
		
		menuTag = "mars_reports_main";
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mrae_upd");
	}

  private void autoEmailDoUpdate( WebContext cont ) throws ServerException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );

    int reportKey = fs.getInt("report_key", -1);
    MarsReport report = _marsIF.getMarsReport(fs);
    if( report == null ) {
      throw new InvalidParameterServerException("invalid report " + reportKey);
    }
    String menuTag = "mars_reports_main";
    if ( 8 == report.getReportType()){
      menuTag = "mars_taskflow_report";
    }
    try {
      _marsIF.updateMarsReportEmailInfo(company, user, report, fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_updated");
      TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,null,null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont,  ve.getMessages() );
      cont.put("MarsReport", report);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");
    }
  }

  private void autoEmailRemove( WebContext cont ) throws ServerException, SkipTemplateException {
    FormSetting fs = new FormSetting( cont.getRequest() );
    int reportKey = fs.getInt("report_key", -1);
    MarsReport report = _marsIF.getMarsReport(fs);
    if( report == null ) {
      throw new InvalidParameterServerException("invalid report " + reportKey);
    }

    _marsIF.removeMarsReportAutoEmail(report);

    String menuTag = "mars_reports_main";
    if ( 8 == report.getReportType()){
      menuTag = "mars_taskflow_report";
    }
    TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_updated");
    TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,null,null);

    TMWMUtil.setDisplay(cont, null, menuTag, null);

  }

  @SuppressWarnings("unchecked")
  private  Map<String, Boolean> getMarsReportItemClickCache(WebContext cont) {
	  Map<String, Boolean> itemClick=(Map)session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "mr_ItemClick");
      return itemClick;

  }

  private void cacheMarsReportItemClick(WebContext cont, Map<String, Boolean> clickItem) {
      session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "mr_ItemClick", clickItem);
  }
  private void marsReportItemClick(WebContext cont) throws SkipTemplateException, ServerException{
	  ValidationException ve = new ValidationException();
	  FormSetting  fs = new FormSetting(cont.getRequest());
	  Map<String, Boolean> itemClick=getMarsReportItemClickCache( cont );
	  if(itemClick==null) {
		  itemClick=new HashMap<String,Boolean>();
	  }
	  String reportType=fs.getValue("reportType");
	  Boolean isOpen=itemClick.get(reportType);
	  if(isOpen==null) {
		  isOpen=false;
	  }
	  // toggle the open state of the clicked report item
	  if(isOpen) {
		  isOpen=false;
	  }else {
		  isOpen=true;
	  }

	  itemClick.put(reportType, isOpen);

	  cacheMarsReportItemClick(cont,itemClick);

	  JSONObject responseData =new JSONObject();
	  try {
		responseData.put("result", isOpen.toString());
	} catch (JSONException e) {
		_cat.warn("marsReportItemClick failed!",e);
	}
	  TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
  }

  private void doSetFieldOrder(WebContext cont) throws ServerException, SkipTemplateException{
      Company company=TMWMUtil.getCompany(cont);
      FormSetting fs = new FormSetting(cont.getRequest());
      ProjectPath pp=ProjectPath.getCachedProjectPath( cont, session, true);
      User user = TMWMUtil.getUser(cont);
	  Project proj = pp.getProject();

      if( !pp.canManage() && !user.hasRole("super_user") ) {
          throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set mars field display order " + pp.getProjObjKey());
      }

      int udaSet = fs.getInt("uda_set", 0);
      boolean isRestoreDefault = fs.getValue("restore", "N").equalsIgnoreCase("Y") ? true : false;
      if(isRestoreDefault) {
    	  _udaIF.reStoreDefaultSortProjAttributes(company, proj, udaSet);
      }else {
    	  _udaIF.reorderProjAttributes(company, proj, udaSet, fs);
      }


      proj = projectIF.getProject(company, proj.getProjObjKey());
      pp = new ProjectPath(company, user, proj);

      ProjectPath.cacheProjectPath(cont, session, pp);
      cont.put("uda_set", udaSet);
      rm.forwardRequest( cont, "p_set_field_display_order" );
  }
  private void viewIssueSubmitEmailNotification(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    String menuTag = "mars_issue_overview";
    int issueObjKey = fs.getInt("issueObjKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null) {
      throw new InvalidParameterServerException("invalid issue path!");
    } else {
      if (issue.getRootObjKey() == 0)
        cacheMarsIssuePath(cont, issueObjKey);
    }

    Project project = null;
    boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

    if( issue.getRootObjKey() > 0 ) {
      try {
        if( !isDocDeliveryIssue ){
          project = projectIF.getProject(company, issue.getRootObjKey());

          ProjectPath pp = new ProjectPath(company, user, project);

          ProjectPath.cacheProjectPath(cont, session, pp);
          cont.put("pkey", project.getProjObjKey());
        }else{
          cont.put("pkey", issue.getRootObjKey());
        }
          menuTag = "p_view_mars_issue_list";
        cont.put("project", project);
      } catch(Exception e) {
        if (!user.hasRole("mars_admin")) throw e;
        menuTag = "mars_view_issue_detail";
        cont.put("project", project);
        if( !isDocDeliveryIssue ) {
          cont.put("pkey", project.getProjObjKey());
        }else{
          cont.put("pkey", issue.getRootObjKey());
        }
      }
    } else {
      cont.put("project", project);
      cont.put("pkey", 0);
    }

    cont.put("issue", issue);
    cont.put("Printable", fs.containsKey("prt"));
    cont.put("alwaysSentMailFlag", true);

    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

    if (!issueAuthorizer.canView()){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue");
    }

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "mars_issue_submit_email_notification");
  }

  private void doIssueSubmitEmailNotification(WebContext cont) throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );

    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);
    if( issue == null )
      throw new InvalidParameterServerException("invalid issue path!");

    Project project = null;
    ProjectPath pp = null;
    int pkey = 0;
    boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

    String doneCmd = "mars_issue_overview";

    if (fs.containsKey("prt")) {
      doneCmd = "mars_resolve_issue";

    } else {
      if ( issue.isProjIssue() && !isDocDeliveryIssue  ) {
        project = projectIF.getProject(company, issue.getRootObjKey());
        pkey = project.getProjObjKey();
        if (project.getProjBase().isThreeTier()){
          try {
            pp = new ProjectPath(company, user, project);

            ProjectPath.cacheProjectPath(cont, session, pp);

            doneCmd = "p_view_mars_issue";
          } catch(Exception e) {
            if (!user.hasRole("mars_admin")) throw e;
            doneCmd = "mars_view_issue_detail";
          }
        }
      }
      if( isDocDeliveryIssue ) {
        pkey = issue.getIssueObjKey();
      }
      if (!issue.isProjIssue() || project.getProjBase().isTwoTier()){
        cacheMarsIssuePath(cont, issueObjKey);
      }
      cont.put("project", project);
      cont.put("pkey", pkey);
      cont.put("issue", issue);
    }

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      String isWordFormAttached = fs.getValue("attachWordFile", "false");
      boolean attachWordFile = isWordFormAttached.equals("true");
      _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "", rb.getString("wm.label.issue.notifier"), attachWordFile);
    }

    if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
      List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
      String title = String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType());
      pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
    }

    if (pp != null) {
      doneCmd += "?pkey=" + pkey + "&objKey=" + issueObjKey;
    } else {
      if (fs.containsKey("prt")) {
        doneCmd += "?issueObjKey=" + issueObjKey + "&prt";
      } else {
        doneCmd += "?pkey=0&objKey=" + issueObjKey;
      }
    }

    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);

    rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.email_send_success"));
  }

  private void viewActionSubmitEmailNotification(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    if (fs == null)
      fs = new FormSetting( cont.getRequest() );

    int parentIssueObjKey = fs.getInt("issueObjKey", -1);
    Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

    if (parentIssueObjKey > 0 && parentIssue != null) {
      String actionObjKey = fs.getValue("actionObjKey");
      Action action = parentIssue.getAction(Integer.parseInt(actionObjKey));
      if (action == null) {
        throw new InvalidParameterServerException("invalid actionObjKey " + actionObjKey);
      }
      cont.put("action", action);

      Project project = null;
      String menuTag = "mars_issue_action";

      MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

      if (meetingDiscussion != null) {
        project = projectIF.getProject(company, parentIssue.getRootObjKey());
        menuTag = "mars_resolve_issue";
        cont.put("meetingDiscussionID", meetingDiscussion.getMeetingDiscussionID());
      } else {
        if (pp != null) {
          project = pp.getProject();
          menuTag = "p_view_mars_issue_list";
        }
      }

      if (project != null) {
        cont.put("pkey", project.getProjObjKey());
      } else {
        cont.put("pkey", 0);
      }
      cont.put("project", project);
      cont.put("issue", parentIssue);
      cont.put("Printable", fs.containsKey("prt"));
      cont.put("alwaysSentMailFlag", true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, menuTag, "mars_action_submit_email_notification");
    } else {
      throw new InvalidParameterServerException("invalid parent issueObjKey " + parentIssueObjKey);
    }
  }

  private void doActionSubmitEmailNotification(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting( cont.getRequest() );

    int issueObjKey = fs.getInt("objKey",-1);
    int actionObjKey = fs.getInt("actionObjKey", -1);

    Issue issue = _marsIF.getIssue(issueObjKey);
    Action action = null;
    MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);
    
    if( issue == null )
      throw new InvalidParameterServerException("invalid issue path!");
    
    action = issue.getAction(String.valueOf(actionObjKey));

    if ( action == null )
      throw new InvalidParameterServerException("invalid action path!");

    String doneCmd = "mars_issue_action";

    Project project = null;
    ProjectPath pp = null;
    int pkey = 0;

    
    if (meetingDiscussion != null && fs.containsKey("prt")){
      cont.put("meetingDiscussionID", meetingDiscussion.getMeetingDiscussionID());
      if (issue.isProjIssue()){
        project = projectIF.getProject(company, issue.getRootObjKey());
      }
      doneCmd = "mars_resolve_issue?prt&objKey=" + issue.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey() + "&meetingDiscussionID=" + meetingDiscussion.getMeetingDiscussionID();
    } else if (issue.isProjIssue()) {
      doneCmd = "p_view_mars_issue?objKey="+issueObjKey+"&selectedTab=2&actionObjKey="+actionObjKey;
      project = projectIF.getProject(company, issue.getRootObjKey());
      pp = new ProjectPath(company, user, project);
      ProjectPath.cacheProjectPath(cont, session, pp);
      pkey = project.getProjObjKey();

      cont.put("project", project);
      cont.put("pkey", pkey);
      cont.put("issue", issue);
      cont.put("action", action);

    } else {
      if (issue.getRootObjKey() == 0) {
        cacheMarsIssuePath(cont, issueObjKey);

        doneCmd += "?objKey=" + issueObjKey + "&actionObjKey=" + actionObjKey;

        cont.put("project", project);
        cont.put("pkey", 0);
        cont.put("issue", issue);
        cont.put("action", action);

      }
    }

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      String mailTypeText = rb.getString("wm.label.action.notifier");
      _marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, "", mailTypeText);
    }

    cont.put("Printable", fs.containsKey("prt"));
    TMWMUtil.setFormSetting(cont, fs);
    rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.email_send_success"));
  }

  private void editActionToDo( WebContext cont ) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    TaskFlowWIF.dispatchToDoContextVar(cont, fs);

    int actionObjKey = fs.getInt("objKey", -1);
    Action action = _marsIF.getAction( actionObjKey );

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), true)){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view action:"+actionObjKey);
    }

    cont.put("action", action);
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "to_do", "mars_edit_action_todo");
  }

  private void doEditActionToDo(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    CtuResourceBundle rb = user.getResourceBundle();

    int actionObjKey = fs.getInt("action_obj_key", -1);
    Action action = _marsIF.getAction( actionObjKey );
    if (action == null) throw new InvalidParameterServerException("invalid actionObjKey : " + actionObjKey);

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), false)){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't edit todo, action:"+actionObjKey);
    }

    if( fs.containsKey("workflow_state_instance_key") ) {
      int newStateInstanceKey = fs.getInt("workflow_state_instance_key", action.getWorkflowStateInstanceKey());
      try {
        taskFlowIF.executeProcessAction(fs, company, user, null, action,
                action.getWorkflowStateInstanceKey(), action.getProcessInstanceKey(), newStateInstanceKey);
      } catch (ValidationException vec) {
        TMWMUtil.setValidationMessages( cont, vec.getMessages() );
        TMWMUtil.setFormSetting( cont, fs );
        return;
      }
    } else if( fs.containsKey("process_reply") ) {
      String reply = fs.getValue("process_reply").trim();
      if( !reply.isEmpty() ) {
        String log = String.format("%s: %s", rb.getString("wm.label.process.reply"), reply);
        _marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), actionObjKey, log);
      }
    }

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      _marsIF.sendActionTodoEmailNotifier(company, user, fs, action);
    }

    TMWMUtil.setDoneMessage( cont, "msg.done.update_general");
    TMWMUtil.setDoneButton( cont, 1, "button.continue", "to_do?" + TaskFlowWIF.dispatchToDoContextVarByGetParam(fs), null, null);
    TMWMUtil.setDisplay( cont, null, "to_do", null);
  }

  private void viewActionOverviewForTodo(WebContext cont) throws ServerException {
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    int actionObjKey = fs.getInt("objKey", -1);
    Action action = _marsIF.getAction(actionObjKey);

    Issue issue = _marsIF.getIssue(action.getIssueObjKey());
    MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), true)
            && !actionAuthorizer.canView()){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view action:"+actionObjKey);
    }
    cont.put("actionAttachmentList", _attachmentIF.getAttachments(actionObjKey, 11));
    cont.put("actionModLogList", _marsIF.getMarsModLogs(actionObjKey));

    cont.put("action", action);
    cont.put("Printable", fs.containsKey("prt"));
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "to_do", "mars_action_overview_for_todo");
  }
    
    /**
     * quick report mode
     *
     * add field actionAuthorizerMap to context object.
     *
     * actionAuthorizerMap is a Map< Integer, MarsActionAuthorizer > of the
     * selected actions.
     *
     * action setting之權限判斷與資訊整合於此
     */
    private void quickReportAction(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();

        List<Action> selectedActions = _marsIF.getActionsByActionKeyList(CtuUtil.makeTokens(fs.getValue("selectGroup"), ","));

        // The cast selects String.valueOf(Object), so a missing attribute becomes the text "null"
        // and isLdap is false.
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = _marsIF.getActionAuthorizerMap(company, user, selectedActions, isLdap);
        List<Integer> workFlowIsInChargeList = _marsIF.getActionWorkFlowInChargeList(company, user, selectedActions);

        cont.put("selectedPointList", selectedActions);
        cont.put("actionAuthorizerMap", actionAuthorizerMap);
        cont.put("workFlowIsInChargeList", workFlowIsInChargeList);

        // The authorizer lookups above still run for an empty selection, and the empty results are
        // put into the context first.
        if (selectedActions.isEmpty())
        {
            ve.addMessage("msg.validation.at_least_select_one_action");
        }

        if (ve.hasMessage())
        {
            // On failure the user goes back to the search page, and the messages are set after
            // forwarding.
            rm.forwardRequest(cont, "mars_search_action");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_search_action", "mars_quick_report_action");
    }

    private void doQuickReportAction(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            List<FormSetting> allFsList = _marsIF.separateBatchReportActionFormSetting(user, fs);
            _marsIF.batchUpdateMarsAction(company, user, allFsList);
        }
        catch (ValidationException ve)
        {
            // quickReportAction is run again to rebuild the selection context. The messages and
            // the submitted form are set after it so they replace the form that call stored.
            quickReportAction(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }
        catch (Exception e)
        {
            // Any failure other than validation aborts the request as a ServerException.
            throw new ServerException("do Quick Report Mars Action failed! ", e);
        }

        // On success the user is redirected to the search page with a completion notification.
        rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_search_action", "msg.done.update_general"));
    }

    private void emailNotification(WebContext cont) throws ServerException
    {
        ProjectPath.getCachedProjectPath(cont, session, false);

        FormSetting fs = TMWMUtil.newFormSetting(cont);

        cont.put("Printable", fs.containsKey("prt"));

        int reportKey = fs.getInt("report_key", -1);
        MarsReport report = _marsIF.getMarsReport(reportKey);

        // An unknown report key ends the request with InvalidParameterServerException.
        if (report == null)
        {
            throw new InvalidParameterServerException("invalid report " + reportKey);
        }

        report.setDefaultAutoEmailInfoToFormSetting(fs);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("marsReport", report);

        TMWMUtil.setDisplay(cont, null, "mars_report_email_notification", "mars_report_email_notification");
    }

    private void doEmailNotification(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        FormSetting queryFs = getCachedIssueQueryCondition(cont);

        ValidationException ve = new ValidationException();

        try
        {
            int reportKey = fs.getInt("reportKey", 0);
            // A missing reportKey reads as 0 and yields the failure message without any lookup.
            if (reportKey > 0)
            {
                MarsReport report = _marsIF.getMarsReport(reportKey);

                // For this report type the cached query condition is replaced by the task-flow
                // variant before sending.
                if (8 == report.getReportType())
                {
                    //add taskFlow info
                    queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);
                }

                notifierIF.sendMarsReportEmailNotification(fs, queryFs, company, user, report);
            }
            else
            {
                _cat.warn("Can't find Resource Report by ReportKey" + reportKey + "!");
                ve.addMessage("msg.validate.send_resource_report_email_failed");
            }
        }
        catch (ServerException se)
        {
            // Send failures are reported to the client as a validation message rather than
            // rethrown.
            _cat.warn("Send Resource Report Email failed!", se);
            ve.addMessage("msg.validate.send_resource_report_email_failed");
        }

        JSONObject responseData = null;
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void updateMarsDueDayAlarmFlag(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        JSONObject responseData = new JSONObject();

        try
        {
            // A missing flag raises ServerException, which the catch below turns into a generic
            // message in the JSON response instead of letting it propagate.
            if (!fs.containsKey("rdEnabledFlag"))
            {
                throw new ServerException();
            }
            companyIF.updateMarsRemainingDaysEnabledFlag(company, fs);
            // The stored flag is echoed back as "Y" or "N" so the page can show the saved state.
            responseData.put("rdEnabledFlagVal", fs.getBool("rdEnabledFlag")?"Y":"N");
        }
        catch (ServerException se)
        {
            _cat.warn("Update mars remaining days enabled flag failed!", se);
            ve.addMessage("msg.server_exception");
        }
        catch (JSONException je)
        {
            _cat.warn("Update mars remaining days enabled flag, put value to JSONObject failed!", je);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void validateMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        boolean badDueToAlert = false;
        boolean badDueToWarn = false;
        boolean dueToAlertLessThanDueToWarn =  false;
        // badDueToAlert which is false as default, set true when validate daysBeforeDueToAlert return invalid msg! 
        // same as the other two.
        BasicValidation.validateInteger(fs, "daysBeforeDueToAlert", rb.getString("msg.validation.mars_highlight_left_input"), false, false, ve);
        // ve is new here, so a count of exactly one means the alert check just added a message.
        if (ve.getMessageSize() == 1)
        {
            badDueToAlert = true;
        }
        BasicValidation.validateInteger(fs, "daysBeforeDueToWarn", rb.getString("msg.validation.mars_highlight_right_input"), false, false, ve);
        // The message count tells which check failed, since ve starts empty. One message with the
        // alert value valid means the warn value added it, and two messages mean both failed. For
        // example, alert "x" and warn "3" leave one message, so only badDueToAlert is set.
        if (ve.getMessageSize() == 1 && !badDueToAlert || ve.getMessageSize() == 2)
        {
            badDueToWarn = true;
        }
        if (!badDueToAlert && !badDueToWarn)
        {
            // Parsing is reached only when both fields passed validateInteger.
            int daysBeforeDueToAlert = Integer.parseInt(fs.getValue("daysBeforeDueToAlert"));
            int daysBeforeDueToWarn = Integer.parseInt(fs.getValue("daysBeforeDueToWarn"));
            // The alert threshold must be at least the warn threshold. Alert 3 with warn 5 is
            // rejected and both labels are marked.
            if (daysBeforeDueToAlert < daysBeforeDueToWarn)
            {
                dueToAlertLessThanDueToWarn = true;
                ve.addMessage(rb.getString("msg.validation.mars_highlight_wrong_value"));
                fs.markLabel("daysBeforeDueToAlert");
                fs.markLabel("daysBeforeDueToWarn");
            }
        }
        JSONObject responseData = new JSONObject();
        try
        {
            responseData.put("badDueToAlert", Boolean.toString(badDueToAlert));
            responseData.put("badDueToWarn", Boolean.toString(badDueToWarn));
            responseData.put("dueToAlertLessThanDueToWarn", Boolean.toString(dueToAlertLessThanDueToWarn));
        }
        catch (JSONException se)
        {
            _cat.warn("Validate issue remaining days setting failed!", se);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void saveMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        // Both values must be numeric. Integer.parseInt throws NumberFormatException on other
        // input, and nothing here catches it.
        int daysBeforeDueToAlert = Integer.parseInt(fs.getValue("daysBeforeDueToAlert"));
        int daysBeforeDueToWarn = Integer.parseInt(fs.getValue("daysBeforeDueToWarn"));
        JSONObject responseData = new JSONObject();
        companyIF.updateMarsRemainingDaysSetting(company, daysBeforeDueToAlert, daysBeforeDueToWarn);

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void cancelMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        new FormSetting(cont.getRequest());
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try
        {
            // The company's stored values are returned so the client can restore the fields.
            responseData.put("daysBeforeDueToAlert", company.getDaysBeforeDueToAlert());
            responseData.put("daysBeforeDueToWarn", company.getDaysBeforeDueToWarn());
        }
        catch (JSONException se)
        {
            _cat.warn("Put latest issue highlight setting to JSON failed!", se);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private List<Map.Entry<Integer, CtuDate>> getProjectKeyToStartDateListWithSortByDate(List<ProjectBase> projects)
    {
        Map<Integer, CtuDate> projectKeyToStartDate = new HashMap<>();
        for (ProjectBase p : projects)
        {
            // If two projects share a key, the later one overwrites the earlier, so each key
            // appears once in the sorted list.
            projectKeyToStartDate.put(p.getProjObjKey(), p.getStartCtuDate());
        }
        List<Map.Entry<Integer, CtuDate>> list = new ArrayList<>(projectKeyToStartDate.entrySet());
        list.sort(new Comparator<Map.Entry<Integer, CtuDate>>()
        {
            @Override
            public int compare(Map.Entry<Integer, CtuDate> o1, Map.Entry<Integer, CtuDate> o2)
            {
                // YYYYMMDD numbers compare in the same order as the dates, because a later year,
                // month or day always gives a larger number. Every project needs a start date,
                // since getValue() is dereferenced here.
                return o1.getValue().getYYYYMMDD() - o2.getValue().getYYYYMMDD();
            }
        });
        return list;
    }

    private Map<Integer, MarsIssueAuthorizer> getIssueKeyToAuthorizer(WebContext cont, Company company, User user,
                                                                      List<MeetingDiscussion> discussions) throws ServerException
    {
        // An empty list returns at once, which skips the OBS tree and issue lookups.
        if (discussions.isEmpty()) return new HashMap<>();

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(),isLdap);
        Project project = null;

        List<Integer> issueObjKeys = new ArrayList<>();
        for (MeetingDiscussion meetingDiscussion : discussions)
        {
            issueObjKeys.add(meetingDiscussion.getIssueObjKey());
        }

        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = new HashMap<>();
        // The HashSet drops duplicate issue keys when several discussions point at the same issue.
        List<Issue> findIssues = _marsIF.findIssuesByIssueObjKeys(company.getCompanyKey(), new HashSet<>(issueObjKeys));

        Set<Integer> workSheetIssueObjKeys = workSheetIssueIF.filterWorkSheetIssueObjKeys(new HashSet<Integer>(issueObjKeys));

        cont.put("workSheetIssueObjKeys", workSheetIssueObjKeys);

        Map<Integer, WorkSheet> workSheets = new HashMap<Integer, WorkSheet>();
        // Only issues that pass the security filter get an authorizer, and the others are absent
        // from the returned map.
        for (Issue issue : _marsIF.filterIssueBySecurity(user, findIssues))
        {
            List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);

            if (issue.isProjIssue())
            {
                if (workSheetIssueObjKeys.contains(issue.getIssueObjKey()))
                {
                    _cat.info("worksheet issue");
                    // When the lookup throws, the lambda returns null and computeIfAbsent stores
                    // nothing. A later issue with the same root key tries the lookup again, and
                    // this issue gets a null workSheet.
                    WorkSheet workSheet = workSheets.computeIfAbsent(issue.getRootObjKey(), (key) -> {
                        try {
                            return workSheetIF.getWorkSheet(company, key);
                        }
                        catch (Exception e) {
                            return null;
                        }
                    });

                    WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners, _marsIF, companyIF);
                    issueKeyToAuthorizer.put(issue.getIssueObjKey(), issueAuthorizer);
                    // Worksheet issues get only the worksheet authorizer and skip the generic one
                    // below.
                    continue;
                }
                else
                {
                    _cat.info("project issue");
                }

                try {
                    project = projectIF.getProject(company, issue.getRootObjKey());
                } catch (Exception e) {}

            }
            MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
            issueKeyToAuthorizer.put(issue.getIssueObjKey(), issueAuthorizer);
        }

        return issueKeyToAuthorizer;
    }

    private void viewProjIssues(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        // A missing proj_obj_key reads as -1 and is rejected before any lookup.
        if (projObjKey == -1)
        {
            String errorMessage = String.format("View proj(%d) issues fail!", projObjKey);
            throw new ServerException(errorMessage);
        }
        
        ProjectPath pp = new ProjectPath(company, user, projObjKey);
        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("projObjKey", projObjKey);

        MarsModule marsModule = _marsIF.getMarsModule(company);

        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
        cont.put("marsAttributeDetailOrder", _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getSummaryAttributeOrder());

        _cat.debug("view proj issue");

        List<CommonAttributeDef> abo= _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
        for( CommonAttributeDef cad : abo )
        {
            _cat.debug(ReflectionToStringBuilder.toString(cad));
        }

        cont.put("udaList", udaList);

        int taskObjKey = fs.getInt("taskObjKey", -1);


        List<Issue> orderedProjIssues = null;
        {
            // 查出子issue
            FormSetting queryFs = new FormSetting();
            queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
            queryFs.put("isProjLimitSearch", "1");
            queryFs.put("issue_type_key", Integer.toString(issueTypeKey));

            projectIF.getProject(company, pp.getProjObjKey());

            List<Issue> allQueriedProjIssues;
            try
            {
                // leave out issues that belong to worksheets
                queryFs.put("no_worksheet_issue", "Y");
                allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
            }
            catch (ValidationException e)
            {
                // Query validation errors are not shown to the user and abort the page as a
                // ServerException.
                throw new ServerException("Validation fail! : " + e.getMessage());
            }

            List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);

            // 把project底下的issues轉換成parentObjKey->List<Issue>的map
            Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);

            // 把指定的子issues取出來
            List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
            // orderedProjIssues stays null when the task has no child issues.
            if (childIssueList != null)
            {
                // 依據wbs排序
                orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
            }
            
            ArrayList<String> udaUserList = new ArrayList<String>(10);
            
            // JSON object text mapping user id -> "name(id)"
            StringBuilder objSb = new StringBuilder("{");
            for(MarsUdaDef udaDef : udaList)
            {
                // UDAs with a negative reference number are skipped.
                if(udaDef.getRefNo() < 0)
                {
                    continue;
                }
                
                // user type uda
                if(udaDef.getType() == 4)
                {
                    for(Issue issue : filteredProjIssues)
                    {
                        String udaValue = issue.getUdaValue(udaDef.getRefNo());
                        List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
                        for(String userId : userIds)
                        {
                            // ids are de-duplicated across all UDAs and issues, so each user is
                            // looked up and written only once.
                            if(udaUserList.contains(userId))
                            {
                                continue;
                            }
                            User udaUser = userIF.getUserByUserID(company, userId);
                            // Ids that match no user in the company are skipped and do not appear
                            // in the mapping.
                            if(udaUser == null)
                            {
                                continue;
                            }

                            // udaUserList and objSb grow together, so a non-empty list means the
                            // object already has an entry and needs a separating comma. The result
                            // looks like {"u1":"Name(u1)","u2":"Name2(u2)"}.
                            if(udaUserList.isEmpty() == false)
                            {
                                objSb.append(",");
                            }
                            objSb.append(JSONObject.quote(userId)).append(":").append(JSONObject.quote(udaUser.getUserName() + "(" + userId + ")"));
                            
                            udaUserList.add(userId);
                        }
                    }
                }
            }
            
            List<ProjMember> memList = pp.getProject().getProjTeam().getProjMembers();
            for(ProjMember mem : memList)
            {
                // Users already added from user-type UDA values keep their first entry, and
                // project members only fill in ids not yet listed.
                if(udaUserList.contains(mem.getId()))
                {
                    continue;
                }        
                
                if(udaUserList.isEmpty() == false)
                {
                    objSb.append(",");
                }
                objSb.append(JSONObject.quote(mem.getId())).append(":").append(JSONObject.quote(mem.getName() + "(" + mem.getId() + ")"));

                udaUserList.add(mem.getId());                
            }
            
            // objSb always starts with "{", so the closing brace is always added. With no users
            // the result is "{}".
            if(objSb.length() != 0)
            {
                objSb.append("}");
            }        
            
            cont.put("udaUserNameMapping", objSb);
        }

        boolean issueBtn = false;
        List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);

        // The quality issue button shows only when the project flag is "Y" and the issue type has
        // at least one tag file.
        if("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null &&  fileList.isEmpty() == false)
        {
            issueBtn = true;
        }
        cont.put("qualityIssueBtn", issueBtn);
        
        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        
        cont.put("isIssueProcessingModeStatus", issueType.isIssueProcessingModeStatus());
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
        cont.put("isActionProcessingModeProcess", issueType.isActionProcessingModeProcess());
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_view_issues");
    }
    
	@SuppressWarnings("deprecation")
	private void viewProjTaskIssues(WebContext cont) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		final int taskObjKey = fs.getInt("taskObjKey", -1);
		final int issueTypeKey = fs.getInt("issueTypeKey", -1);

		if (company == null || user == null || taskObjKey == -1) {
			throw new ServerException("View task's issues fail!");
		}

		ProjectPath pp = new ProjectPath(company, user, taskObjKey);

        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        boolean isIssueProcessingModeStatus = issueType.isIssueProcessingModeStatus();
        cont.put("isIssueProcessingModeStatus", isIssueProcessingModeStatus);
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
		cont.put("pp", pp);
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("taskObjKey", taskObjKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("issueTypeName", _marsIF.getIssueType(issueTypeKey).getIssueTypeName());
        MarsModule marsModule = _marsIF.getMarsModule(company);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
		cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder());
        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("udaList", udaList);

        List<Issue> orderedProjIssues = new ArrayList<>();
        {
            FormSetting<FormBean> queryFs = new FormSetting<>();
            queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
            queryFs.put("isProjLimitSearch", "1");
            queryFs.put("issue_type_key", Integer.toString(issueTypeKey));
            projectIF.getProject(company, pp.getProjObjKey());

            List<Issue> allQueriedProjIssues;
            try {
                queryFs.put("no_worksheet_issue", "Y");
                allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
            } catch (ValidationException e) {
                throw new ServerException("Validation fail! : " + e.getMessage());
            }

            List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);
            Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);
            List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
            if (childIssueList != null) {
                orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
            }
        }

		/**
		 * udaUserNameMapping JSON: key userID, value "userName(userID)"
		 * */
		ArrayList<String> udaUserList = new ArrayList<>(10);
		HashMap<String, User> memoUdaUser = new HashMap<>();

		StringBuilder objSb = new StringBuilder("{");
		for (MarsUdaDef udaDef : udaList) {
			if (udaDef.getRefNo() < 0 || udaDef.getType() != 4) {
				continue;
			}
			for (Issue issue : orderedProjIssues) {
				String udaValue = issue.getUdaValue(udaDef.getRefNo());
				List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
				for (String userId : userIds) {
					if (udaUserList.contains(userId)) {
						continue;
					}
					User udaUser = memoUdaUser.computeIfAbsent(userId, new Function<String, User>() {
						@Override
						public User apply(String userId) {
							try {
								return userIF.getUserByUserID(company, userId);
							} catch (ServerException e) {
								// ignore
							}
							return null;
						}
					});

					if (udaUser == null) {
						continue;
					}
					if (!udaUserList.isEmpty()) {
						objSb.append(",");
					}
					objSb.append(JSONObject.quote(userId)).append(":").append(JSONObject.quote(udaUser.getUserName() + "(" + userId + ")"));
					udaUserList.add(userId);
				}
			}
		}

		List<ProjMember> memList =  pp.getProject().getProjTeam().getProjMembers();
		for (ProjMember mem : memList) {
			if (udaUserList.contains(mem.getId())) {
				continue;
			}
			if (!udaUserList.isEmpty()) {
				objSb.append(",");
			}
			objSb.append(JSONObject.quote(mem.getId())).append(":").append(JSONObject.quote(mem.getName() + "(" + mem.getId() + ")"));
			udaUserList.add(mem.getId());
		}

		if (objSb.length() != 0) {
			objSb.append("}");
		}
		cont.put("udaUserNameMapping", objSb);

		boolean issueBtn = false;
		List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);
		if ("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null && !fileList.isEmpty()) {
			issueBtn = true;
		}
		cont.put("qualityIssueBtn", issueBtn);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_issues");
	}

    public static List<Issue> sortIssuesByWbsLocation(MarsIF marsIF, TopicIF topicIF, List<Issue> allIssues, User user, Project project) throws ServerException {
        List<Issue> orderedProjIssues = new ArrayList<>();
        Map<Integer, List<Issue>> issueMapByParentKey = marsIF.getIssueMapByParentKey(allIssues);
        /* issues by wbs location */
        List<WorkPackage> allSpecWorkPackageList =
                topicIF.getAllSpecWorkPackage(project, user, false, project.getProjObjKey(), false, false, true, true);
        List<Issue> issuesBelowProjectNode = issueMapByParentKey.get(project.getProjObjKey());
        if (issuesBelowProjectNode != null) { orderedProjIssues.addAll(issuesBelowProjectNode); }
        for (WorkPackage childSpecWp : allSpecWorkPackageList) {
            List<Issue> issuesBelowWorkItemNode = issueMapByParentKey.get(childSpecWp.getWorkPackageKey());
            if (issuesBelowWorkItemNode != null) { orderedProjIssues.addAll(issuesBelowWorkItemNode); }
        }
        /* end of issues by wbs location */
        return orderedProjIssues;
    }

    private void viewProjIssueGeneral(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
        }

        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        if(pp.getObjKey() != issue.getRootObjKey()){
            // the computed path does not point at the issue's root, rebuild it from the issue's parent
            pp = new ProjectPath(company, user, issue.getParentObjKey());
            ProjectPath.cacheProjectPath(cont, session, pp);
        }
        Project project = pp.getProject();

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }

        MarsModule marsModule = _marsIF.getMarsModule(company);

        /*
         * for UI layout, fragment the detail block
         */
        List<CommonAttributeDef> marsDetailAttributeOrder = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
        List<CommonAttributeDef> basicAttrOrder = new ArrayList<>();
        List<CommonAttributeDef> settingAttrOrder = new ArrayList<>();
        List<CommonAttributeDef> controlAttrOrder = new ArrayList<>();
        for (CommonAttributeDef cad : marsDetailAttributeOrder) {
            if (cad.getRefNo() == 6019) {
                settingAttrOrder.add(cad);
            }
            else if (cad.getRefNo() == 6007
                    || cad.getRefNo() == 6006
                    || cad.getRefNo() == 6018) {
                controlAttrOrder.add(cad);
            }
            else {
                basicAttrOrder.add(cad);
            }
        }

        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
        cont.put("basicAttrOrder", basicAttrOrder);
        cont.put("settingAttrOrder", settingAttrOrder);
        cont.put("controlAttrOrder", controlAttrOrder);

        cont.put("project", project);
        cont.put("issue", issue);
        cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
        cont.put("issueAuthorizer", issueAuthorizer);
        cont.put("isInCharge",
                taskFlowIF.isInChargeOfTheObject(project, user, issue, true));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_issue_general");
    }

    private void showProjIssueUploadWindow(WebContext cont)
            throws ServerException{
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int projObjKey = fs.getInt("projObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        cont.put("projObjKey", projObjKey);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_issue_batch_create_k");
    }

    private void downloadIssueSampleXls(WebContext cont)
            throws ServerException, SkipTemplateException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", -1);

        boolean isUpdateMode = !fs.getValue("updateMode").isEmpty();
        _marsIF.convertIssueContentForXls(company, user, fs, pp.getProject(), issueTypeKey, isUpdateMode);
        String filePath = _marsIF.createIssueSampleXls(company, user, fs, issueTypeKey);
        File file = null;
        try {
            file = new File(filePath);
            SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
        } finally {
            file.delete();
        }
    }

    private void batchCreateIssueFromXls(WebContext cont)
            throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();

        int projObjKey = fs.getInt("projObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
            if (uFile == null) {
                throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
            }
            _marsIF.importIssueDataFromXls(company, user, uFile, projObjKey, issueTypeKey, rb);

            JSONObject responseData = new JSONObject();
            responseData.put("DoneMsg", "");
            TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
        }catch (ValidationException ve) {
            cont.put("msg", ve.getMessage());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
        } catch (ServerException se) {
            throw se;
        } catch (Exception e) {
            throw new ServerException(e);
        } finally {
            FileUtil.deleteFile(uFile);
        }
    }

    private void importIssueDataFromExcel(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting<?> queryFs = TMWMUtil.newFormSetting(cont);
        Project project = pp.getProject();
        boolean isCreate = !queryFs.containsKey("isUpdate");
        int issueTypeKey = queryFs.getInt("issueTypeKey", -1);
        int parentObjKey = queryFs.getInt("objKey", pp.getObjKey());

        if (!queryFs.containsKey("issueTypeKey")) {
            throw new InvalidParameterServerException("issueTypeKey: " + issueTypeKey);
        }

        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create task from csv on project " + pp.getProjObjKey());
        }
        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(queryFs, companyIF.getTmpDir(company));
            if (uFile == null) {
                throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
            }
            _marsIF.importIssueDataFromExcel(company, user, project, issueTypeKey, parentObjKey, isCreate, uFile.getFile());

            JSONObject responseData = new JSONObject();
            responseData.put("DoneMsg", "");
            TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
        } catch (ValidationException ve) {
            cont.put("msg", ve.getMessage());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        } catch (ServerException se) {
            throw se;
        } catch (Exception e) {
            throw new ServerException(e);
        } finally {
            FileUtil.deleteFile(uFile);
        }

        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
        pp.resetCachedProject(cont, session);

        TMWMUtil.setResponseDataToJSONType(cont, null);
    }

    private void editProjMarsIssueNotification(WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
        }
        cont.put("issue", issue);
        cont.put("issueObjKey", issueObjKey);
        cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
        cont.put("company", company);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_edit_issue_mail");
    }

    private void sendProjMarsIssueNotification(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            ve.addMessage(rb.getString("msg.send.mars.issue.notification.fail"));
            cont.put("msg", ve);
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        }

        Project project = null;
        if (issue.isProjIssue()) {
            project = projectIF.getProject(company, issue.getRootObjKey());
        }

        if (fs.getValue("notification_flag", "N").equals("Y")) {
            String isWordFormAttached = fs.getValue("attachWordFile", "false");
            boolean attachWordFile = isWordFormAttached.equals("true");
            _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "", rb.getString("wm.label.issue.notifier"), attachWordFile);
        }
        
        if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
        	List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
        	String title = String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType());
        	pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
        }
        
        TMWMUtil.setResponseDataToJSONType(cont, null, false, null);
    }

	/**
	 * Shows the page for uploading issue attachment categories.
	 **/
	protected void uploadIssueCategory(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if(!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update attachment " + pp.getProjObjKey());
        }

		int issueTypeKey = fs.getInt("issue_type_key", 0);
		cont.get("msg");
		cont.put("Printable", Boolean.valueOf(fs.containsKey("prt")));
		cont.put("issueTypeKey", Integer.valueOf(issueTypeKey));
		MarsModule marsModule = _marsIF.getMarsModule(company);

        cont.put("allMarsAttributesList", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder());
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));

		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("userKey", user.getUserKey());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_mars_attachment_category", "p_upload_mars_attachment_category");
	}

    protected void importIssueAttachmentCategoryFromXls(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();

        FormSetting fs = new FormSetting<>(cont.getRequest());
        String startNumber = fs.getValue("startNumber").trim();
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user "
                    + user.getUserKey() + " cannot import data to update attachment "
                    + projObjKey);
        }

        UploadedFile uFile = null;
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        try {
            ValidationException ve = new ValidationException();
            try {
                Integer.parseInt(startNumber);
            } catch (NumberFormatException e) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            int newObjKey = genKey.genKey("obj_key");
            try {
                uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), newObjKey + "");
            } catch (FileSizeLimitException e) {
                e.printStackTrace();
            }
            if (uFile == null) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            String xlsName = uFile.getOriginalFileName();
            if (!xlsName.endsWith(".xls") && !xlsName.endsWith(".xlsx")) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            _marsIF.importIssueAttachmentCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs, issueTypeKey);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            MarsModule marsModule = _marsIF.getMarsModule(company);
            cont.put("issueTypeKey", issueTypeKey);
            List<CommonAttributeDef> allAttributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            cont.put("allMarsAttributesList", allAttributes);
            cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
            cont.get("msg");
            cont.put("Printable", fs.containsKey("prt"));
            TMWMUtil.setDisplay(cont, null, "p_upload_mars_attachment_category", "p_upload_mars_attachment_category");
            return;
        } finally {
            try {
                if (uFile != null)
                    Files.deleteIfExists(uFile.getFile().toPath());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("editOK", "Y");
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_upload_mars_attachment_category");
    }


    private void setIssueArchivedFlag(WebContext cont, boolean isArchivedFlag, boolean isInProject) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        if (isInProject) {
            boolean isTwoTier = fs.getBool("is_two_tier");
            ProjectPath pp;
            if (isTwoTier) {
                int projObjKey = fs.getInt("projObjKey", -1);
                if (projObjKey < 0) {
                    throw new InvalidParameterServerException("Project is not exist.");
                }
                fs = TMWMUtil.newFormSetting(cont);
                pp = new ProjectPath(company, user, projObjKey);
                isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
            } else {
                pp = ProjectPath.getCachedProjectPath(cont, session, true);
            }
            boolean isMarsAdmin = user.hasRole("mars_admin");
            Project proj = pp.getProject();
            if (!pp.canManage() && !(isMarsAdmin && pp.canBrowse())) {
                throw new AccessViolationServerException("user "
                        + user.getUserKey() + " cannot set form archived"
                        + proj.getProjObjKey());
            }
        }
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            String taskmove = fs.getValue("taskmove");
            if (taskmove.isEmpty()) {
                ve.addMessage("command error. please contact Administrator.");
            } else {
                List<String> issueKeyList = CtuUtil.makeTokens(taskmove, ",");
                if (issueKeyList.isEmpty()) {
                    ve.addMessage("None of item is selected.");
                } else {
                    responseData = _marsIF.setIssueArchivedFlag(company, user, rb, issueKeyList, isArchivedFlag, ve);
                }
            }
        } catch (Exception e) {
            throw new ServerException(e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Fetches the date type fields of an issue type.
     */
    private void fetchIssueDateTypeField(WebContext cont) throws ServerException,
            SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        JSONObject responseData = new JSONObject();
        try {
            int issueTypeKey = fs.getInt("issueTypeKey", -1);
            JSONArray dateTypeField = _marsIF.fetchIssueDateTypeFieldForAjax(
                    company, user, fs, issueTypeKey);
            responseData.put("dateTypeField", dateTypeField);
            MarsModule marsModule = _marsIF.getMarsModule(company);
            MarsBia marsBia = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
            marsBia.setResourceBundle(user.getResourceBundle());
            responseData.put("biaNameActualFinish", marsBia.getBiaName(issueTypeKey, 6012));
            responseData.put("biaNameOwner", marsBia.getBiaName(issueTypeKey, 6003));
            responseData.put("biaNameManager", marsBia.getBiaName(issueTypeKey, 6004));
        } catch (JSONException e) {
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }

    private void fetchIssueState(WebContext cont) throws ServerException,
            SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        JSONObject responseData = new JSONObject();
        try {
            int issueTypeKey = fs.getInt("issueTypeKey", -1);
            JSONArray issueState = _marsIF.fetchIssueStateAjax(company, user,
                    fs, issueTypeKey);
            responseData.put("issueState", issueState);
        } catch (JSONException e) {
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }


    //print preview for issue
    private void issuePrintPreview(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issue path!");
        }
        cacheMarsIssuePath(cont, issueObjKey);
        try {
            String htmlContent = _marsIF.prepareIssuePreview(company, user, issue, true);
            cont.put("htmlContent", htmlContent);
        } catch (Exception e) {
            _cat.error("fail to prepare issue preview", e);
        }
        cont.put("Printable", true);
        cont.put("isIncludeSubpageOnly", true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_print_preview", "mars_issue_print_preview");
    }

    private void marsSettingEditIssueTypeGroup(WebContext cont) throws AccessViolationServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException("Access deny, user "
                    + user.getUserKey() + " can't edit issue type group setting");
        }
        List<IssueType> issueTypeList = null;
        MarsModule marsModule = null;
        Map processesMap = new HashMap();
        Map statesMap = new HashMap();
        try {
            marsModule = _marsIF.getMarsModule(company);
            issueTypeList = _marsIF.getIssueTypesByGroup(company.getCompanyKey(), issueTypeGroupKey);
            getTypeProcesses(issueTypeList, processesMap);
            getTypeStates(issueTypeList, statesMap);
        } catch (ServerException e) {
            _cat.warn(" issue type group edit setting page error! " + e);
        }
        cont.put("marsIssueUda", marsModule.getMarsUda());
        cont.put("processesMap", processesMap);
        cont.put("statesMap", statesMap);
        cont.put("issueTypes", issueTypeList);
        Map<String, Object> issueTypeGroupData = _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), issueTypeGroupKey);
        cont.put("issueTypeGroup", issueTypeGroupData);
        cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_issue_type_group");
    }

    private void issueTypeGroupMoveType(WebContext cont) throws AccessViolationServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException("Access deny, user "
                    + user.getUserKey() + " can't edit issue type group move type setting");
        }
        cont.put("issueTypeGroupKey", issueTypeGroupKey);
        cont.put("issueTypeGroupName", _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), issueTypeGroupKey).get("issueTypeGroupName"));
        cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));
        cont.put("relateIssueTypeList", _marsIF.getIssueTypesByGroup(company.getCompanyKey(), issueTypeGroupKey));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_type_group_move_type");
    }

    private void issueTypeGroupMoveTypeAction(WebContext cont) throws SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int currentIssueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        int moveIssueTypeGroupKey = fs.getInt("moveToIssueTypeGroupKey", 0);
        String moveIssueTypeList = fs.getValue("moveIssueTypeList");

        try {
            validateInputDataForIssueTypeGroupMoveType(fs, rb, company, moveIssueTypeList);
            String[] issueTypeAry = moveIssueTypeList.split(",");
            Integer[] issueTypeAry2 = new Integer[issueTypeAry.length];
            for (int i = 0; i < issueTypeAry.length; i++) {
                issueTypeAry2[i] = Integer.parseInt(issueTypeAry[i]);
            }
            _marsIF.issueTypeListMoveGroup(issueTypeAry2, currentIssueTypeGroupKey, moveIssueTypeGroupKey, company.getCompanyKey());
            cont.put("executeSuccessMsg", rb.getString("wm.label.move_issue_type.success"));
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "mars_setting_edit_issue_type_group");
            return;
        } catch (ValidationException e) {
            cont.put("issueTypeGroupKey", currentIssueTypeGroupKey);
            cont.put("issueTypeGroupName", _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), currentIssueTypeGroupKey).get("issueTypeGroupName"));
            cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));
            cont.put("relateIssueTypeList", _marsIF.getIssueTypesByGroup(company.getCompanyKey(), currentIssueTypeGroupKey));
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
        } catch (ServerException e) {
            _cat.warn(" setting issue type group move issue type", e);
            ValidationException ve = new ValidationException();
            //set some error message
            ve.addMessage("wm.label.move_issue_type.fail");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }


        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_type_group_move_type");
    }

    private void validateInputDataForIssueTypeGroupMoveType(FormSetting fs, CtuResourceBundle rb, Company company, String moveIssueTypeList) throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();
        if (moveIssueTypeList.isEmpty()) {
            ve.addMessage("msg.validation.issue_type_group_list_null");
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    private void viewTaskProjIssuesDetailMode(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        int taskObjKey = fs.getInt("taskObjKey", -1);
        if (company == null || user == null || taskObjKey == -1 || projObjKey == -1) {
            throw new ServerException("View task's issues fail!");
        }

        ProjectPath pp = new ProjectPath(company, user, taskObjKey);

        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("projObjKey", projObjKey);
        cont.put("taskObjKey", taskObjKey);
        MarsModule marsModule = _marsIF.getMarsModule(company);
        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
        cont.put("marsAttributeDetailOrder", _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder());

        _cat.debug("view proj issue");
        List<CommonAttributeDef> abo = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
        if (_cat.isDebugEnabled()){
            for (CommonAttributeDef cad : abo){
                _cat.debug(ReflectionToStringBuilder.toString(cad));
            }
        }
        cont.put("udaList", udaList);
        List<Issue> orderedProjIssues = new ArrayList<Issue>();
        FormSetting<?> queryFs = new FormSetting<>();
        queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
        queryFs.put("isProjLimitSearch", "1");
        queryFs.put("issue_type_key", Integer.toString(issueTypeKey));
        projectIF.getProject(company, pp.getProjObjKey());
        List<Issue> allQueriedProjIssues = null;
        try {
            queryFs.put("no_worksheet_issue", "Y");
            allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
        } catch (ValidationException e) {
            throw new ServerException("Validation fail! : " + e.getMessage());
        }

        // filter out issue from unauthorized projects
        List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);

        Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);
        List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
        if (childIssueList != null) {
            orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
        }
        ArrayList<String> udaUserList = new ArrayList<String>(10);
        StringBuilder objSb = new StringBuilder("{");
        for (MarsUdaDef udaDef : udaList) {
            if (udaDef.getRefNo() < 0) {
                continue;
            }
            if (udaDef.getType() == 4) {
                for (Issue issue : orderedProjIssues) {
                    String udaValue = issue.getUdaValue(udaDef.getRefNo());
                    List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
                    for (String userId : userIds) {
                        if (udaUserList.contains(userId)) {
                            continue;
                        } else {
                            User udaUser = userIF.getUserByUserID(company, userId);
                            if (udaUser == null) {
                                continue;
                            }
                            if(!udaUserList.isEmpty()) {
                                objSb.append(",");
                            }
                            objSb.append(JSONObject.quote(userId)).append(":").append(JSONObject.quote(udaUser.getUserName() + "(" + userId + ")"));
                            udaUserList.add(userId);
                        }
                    }
                }
            }
        }
        List<ProjMember> memList = pp.getProject().getProjTeam().getProjMembers();
        for (ProjMember mem : memList) {
            if (udaUserList.contains(mem.getId())) {
                continue;
            }
            if(!udaUserList.isEmpty()) {
                objSb.append(",");
            }
            objSb.append(JSONObject.quote(mem.getId())).append(":").append(JSONObject.quote(mem.getName() + "(" + mem.getId() + ")"));
            udaUserList.add(mem.getId());
        }
        if (objSb.length()!=0){
            objSb.append("}");
        }
        cont.put("udaUserNameMapping", objSb);
        boolean qualityIssueBtn = false;
        List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);
        if ("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null && !fileList.isEmpty()) {
            qualityIssueBtn = true;
        }
        cont.put("qualityIssueBtn", qualityIssueBtn);
        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        cont.put("isIssueProcessingModeStatus", issueType.isIssueProcessingModeStatus());
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
        cont.put("isActionProcessingModeProcess", issueType.isActionProcessingModeProcess());
        String isAddMode = fs.getValue("mode", "");
        cont.put("isAddMode", isAddMode);
        int stateKey = fs.getInt("stateKey", -1);
        cont.put("stateKey", stateKey);
        String lightColor = fs.getValue("light", "");
        cont.put("lightColor", lightColor);

        Project project1 = pp.getProject();
        cont.put("ViewProject", project1);
        cont.put("taskIndexName", _taskIF.getTaskBase(company.getCompanyKey(), taskObjKey).getName());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_task_issue_page");
    }

    private void updateIssueTimeSheet(final WebContext cont, final String menu) {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);
        Issue issue = _marsIF.getIssue(issueObjKey);
        int rootObjType = objIF.getObjType(issue.getCompanyKey(), issue.getRootObjKey());
        cont.put("rootObjType", rootObjType);
        cont.put("issue", issue);
        TMWMUtil.setDisplay(cont, null, menu, "mars_issue_update_time_sheet");
    }

    private void issueTimeSheetReportQueryCondition(final WebContext cont, final int reportType) {
        Company company = TMWMUtil.getCompany(cont);
        List<IssueType> issueTypes = _marsIF.getIssueTypes(company.getCompanyKey()).stream()
                .filter(it -> "Y".equals(it.getRecordTimeSheet())).collect(Collectors.toList());
        cont.put("selectableIssueTypes", issueTypes);
        cont.put("reportType", reportType);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        issueTimeSheetIF.parseQueryParam(fs);
        TMWMUtil.setFormSetting(cont, fs);
        if (!fs.containsKey("query_range_type")) {
            fs.put("query_range_type", "pw");
        }
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_issue_time_sheet_report_query_condition");
    }

    private MarsReport parseIssueTimeSheetMarsReportFromForm(Company company, User user, FormSetting<?> fs)
            throws ValidationException {
        MarsReport report = new MarsReport();
        report.setCompanyKey(company.getCompanyKey());
        report.setUserKey(user.getUserKey());
        try {
            int marsReportKey = fs.getInt("report_key", 0);
            report = _marsIF.getMarsReport(marsReportKey);
        } catch (Exception ignored) {
        }
        if (fs.containsKey("report_type")) {
            JSONObject queryCondition = issueTimeSheetIF.parseReportCondition(fs, user.getResourceBundle());
            report.setQueryJSON(queryCondition);
        }
        return report;
    }

    private void issueTimeSheetReport(final WebContext cont, final int reportType) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        try {
            MarsReport report = parseIssueTimeSheetMarsReportFromForm(company, user, fs);
            report.setReportType(reportType);
            StringBuilder html = new StringBuilder();
            boolean hasData = issueTimeSheetIF.reportHTML(company, user, report, new Date(), html);
            cont.put("reportContent", html.toString());
            cont.put("report", report);
            cont.put("hasData", hasData);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            issueTimeSheetReportQueryCondition(cont, reportType);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (Exception e) {
            _cat.error("fail to render report html", e);
        }
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_issue_time_sheet_report");
    }

    private void saveIssueTimeSheetReport(final WebContext cont) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        String reportName = fs.getValue("report_name");
        String q = fs.getValue("q");
        int reportKey = fs.getInt("report_key", 0);
        int reportType = fs.getInt("report_type", 6);

        MarsReport report = new MarsReport();
        report.setCompanyKey(company.getCompanyKey());
        report.setUserKey(user.getUserKey());
        report.setReportName(reportName);
        report.parseUrlQueryParam(q);
        report.setReportKey(reportKey);
        report.setReportType(reportType);

        _marsIF.saveMarsReport(report);

        TMWMUtil.setDoneMessage(cont, "msg.success.issue_time.report_saved");
        String nextCommand = "mars_reports_main";
        TMWMUtil.setDoneButton(cont, 1, "button.continue", nextCommand, null, null);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", null);
    }


    private void issueTimeSheetReportExportXls(final WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        String q = fs.getValue("q");
        String reportName = fs.getValue("report_name");
        int reportType = fs.getInt("report_type", 6);
        MarsReport report = new MarsReport();
        report.setReportType(reportType);
        report.setReportName(reportName);
        report.parseUrlQueryParam(q);
        CtuResourceBundle rb = user.getResourceBundle();
        String defaultXlsName = reportType == 7 ?
                rb.getString("wm.label.issue_time_sheet.header.title2") :
                rb.getString("wm.label.issue_time_sheet.header.title1");
        String xlsName = report.getReportName().isEmpty() ? defaultXlsName : report.getReportName();
        try {
            Workbook workbook = issueTimeSheetIF.reportXls(company, user, report);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            workbook.write(outputStream);
            SimpleFiles.sendFile(cont, outputStream.toByteArray(), xlsName + ".xls", "application/vnd.ms-excel");
            workbook.close();
        } catch (IOException e) {
            _cat.error("fail to render report excel", e);
            throw new ServerException(e);
        }
    }

    private void downloadIssuePrintPreviewAsPDFForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        File file = null;
        try {
            Issue issue = _marsIF.getIssue(issueObjKey);
            String htmlContent = _marsIF.prepareIssuePreview(company, user, issue, false);

            boolean landscape = _marsIF.getIssueType(issue.getIssueTypeKey()).isLandscapePrintSetting();
            byte[] pdfBytes;
            try {
                pdfBytes = ChromePdfPrinter.htmlToPdf(htmlContent, landscape,
                        java.nio.file.Paths.get(companyIF.getTmpDir(company)));
            } catch (Exception chromeEx) {
                _cat.warn("Chrome PDF rendering unavailable, falling back to Aspose", chromeEx);
                pdfBytes = asposeLibraryIF.htmlToPdf(company, htmlContent, landscape);
            }

            file = java.nio.file.Paths.get(companyIF.getTmpDir(company), UUID.randomUUID() + ".pdf").toFile();
            java.nio.file.Files.write(file.toPath(), pdfBytes);
            SimpleFiles.sendFile(cont, file, issue.getSummary() + ".pdf", "application/octet-stream");
        } catch (Exception e) {
            if (file != null && file.exists()) {
                if (file.delete()) {
                    _cat.info("file {} deleted", file.toPath());
                }
            } else {
                _cat.error("Fail to download issue print preview as PDF", e);
            }
        }
    }

    private void downloadIssuePrintPreviewAsWordForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        File file = null;
        try {
            Issue issue = _marsIF.getIssue(issueObjKey);
            Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
            file = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
            SimpleFiles.sendFile(cont, file, issue.getSummary() + ".doc", "application/octet-stream");
        } catch (Exception e) {
            if (file != null && file.exists()) {
                if (file.delete()) {
                    _cat.info("file {} deleted", file.toPath());
                }
            } else {
                _cat.error("Fail to download word", e);
            }
        }
    }

    private void startIssueSubstitutionProcess(WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        int originatorKey = fs.getInt("originatorKey", -1);
        int originatorType = fs.getInt("originatorType", -1);
        int projObjKey = fs.getInt("projObjKey", -1);
        cont.put("originatorKey", originatorKey);
        cont.put("originatorType", originatorType);
        cont.put("projObjKey", projObjKey);
        cont.put("ajaxPage", true);
        Optional<IssueType> issueType = _marsIF.findProcessSubstitutionIssueType(company.getCompanyKey());
        cont.put("showPriorityField", false);
        if (issueType.isPresent()) {
            IssueType it = issueType.get();
            cont.put("issueTypeName", it.getIssueTypeName());
            List<IssuePriority> issuePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(),
                    it.getIssueTypeKey());
            cont.put("issuePriorityList", issuePriorityList);
            cont.put("showPriorityField", _marsIF.isPriorityBiaActivated(company, it.getIssueTypeKey()));
        }
        if (originatorType == 24) {
            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
                    originatorKey);
            List<ProcessBase> processList = docDeliveryIF.loadDocDeliveryProcessList(company);
            cont.put("processList", processList);
            // doc delivery
            String issueSummary = String.format("%s %s", docDelivery.getIssuingID(), docDelivery.getSubject()).trim();
            fs.put("summary", issueSummary);
            if ("I".equals(docDelivery.getType())) {
                cont.put("rootObjKey", 99); // incoming
            } else if ("O".equals(docDelivery.getType())) {
                cont.put("rootObjKey", 98);// outgoing
            }
        } else if (originatorType == 6) {
            Doc doc = docIF.getDoc(company.getCompanyKey(), originatorKey);
            issueType.ifPresent(it -> {
                List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(doc.getCompanyKey(),
                        doc.getRootObjKey(), 5);
                List<ProjProcess> processList = new ArrayList<>();
                try {
                    for (ProjProcess pl : processListAll) {
                        com.fenmetia.tm.data.Process pb = taskFlowIF.loadProcess(company.getCompanyKey(),
                                pl.getProcessKey());
                        if (pb.getCategoryKey() == 6
                                || pb.getCategoryKey() == 3) {
                            processList.add(pl);
                        }
                    }
                } catch (Exception e) {
                    _cat.error("fail to get projProcess:" + e);
                }
                cont.put("processList", processList);
            });
            fs.put("summary", doc.getDocSummary());
            cont.put("rootObjKey", doc.getRootObjKey());
        } else if (originatorType == 3) {
            TaskBase tb = _taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            issueType.ifPresent(it -> {
                List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(tb.getCompanyKey(), tb.getRootObjKey(),
                        0);
                List<ProjProcess> processList = new ArrayList<>();
                try {
                    for (ProjProcess pl : processListAll) {
                        com.fenmetia.tm.data.Process pb = taskFlowIF.loadProcess(company.getCompanyKey(),
                                pl.getProcessKey());
                        if (pb.getCategoryKey() == 6) {
                            processList.add(pl);
                        }
                    }
                } catch (Exception e) {
                    _cat.error("fail to get projProcess:" + e);
                }
                cont.put("processList", processList);
            });
            // task
            fs.put("summary", tb.getName());
            cont.put("rootObjKey", tb.getRootObjKey());
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "start_issue_substitution_process", "start_issue_substitution_process");
    }


    private void runIssueSubstitutionProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int originatorKey = fs.getInt("originatorKey", -1);
        int originatorType = fs.getInt("originatorType", -1);
        int projObjKey = fs.getInt("projObjKey", -1);
        cont.put("originatorKey", originatorKey);
        cont.put("originatorType", originatorType);
        cont.put("projObjKey", projObjKey);
        cont.put("ajaxPage", true);
        Optional<Issue> issue = Optional.empty();
        if (originatorType == 24) {
            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
                    originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), docDelivery.getProcessInstanceKey());
        } else if (originatorType == 6) {
            Doc doc = docIF.getDoc(company.getCompanyKey(), originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
            if (issue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                try {
                    cont.getSession().setAttribute("docList", String.valueOf(originatorKey));
                    rm.forwardRequest(cont, "pd_quick_edit_docs");
                    return;
                } catch (Exception ignored) {
                }
            }
        } else if (originatorType == 3) {
            TaskBase tb = _taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), tb.getProcessInstanceKey());
        }
        issue.ifPresentOrElse(value -> {
            cont.put("issue", value);
            TMWMUtil.setDisplay(cont, null, "run_issue_substitution_process", "run_issue_substitution_process");
        }, () -> {
            // no issue found
            try {
                startIssueSubstitutionProcess(cont);
            } catch (ServerException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void downloadMarsUdaSelectionFormat(WebContext cont) throws SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int udaRefNo = fs.getInt("udaRefNo", -1);
        JSONObject json = _udaIF.getDefaultMultiSelectionUDARoot();
        try {
            MarsUdaDef uda = _udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
            json = new JSONObject(uda.getUdaAttr4());
        } catch (Exception ignored) {
        }
        HttpServletResponse res = cont.getResponse();
        res.reset();
        res.setContentType("application/vnd.ms-excel;charset=utf-8");
        res.setHeader("Content-Disposition",
                "attachment; " + "filename=\"" + "sample.xls"
                        + "\"");
        try (Workbook workbook = _udaIF.convertMultiLayerSelectionJSONToExcel(user, json)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            workbook.write(outputStream);
            try (OutputStream out = new BufferedOutputStream(res.getOutputStream())) {
                outputStream.writeTo(out);
                outputStream.flush();
                out.flush();
                res.setStatus(HttpServletResponse.SC_OK);
            } catch (Exception e) {
                _cat.warn("Fail to send file", e);
                try {
                    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (Exception e1) {
                }
            }
        } catch (IOException e) {
            try {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e1) {
            }
        }
        throw new SkipTemplateException();
    }

    private void viewProjIssuesNew(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", - 1);
        if (projObjKey == -1) {
            String errorMessage = String.format("View proj(%d) issues fail!", projObjKey);
            throw new ServerException(errorMessage);
        }
        ProjectPath pp = new ProjectPath(company, user, projObjKey);
        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        int udaSet =  fs.getInt("uda_set", 0);
        cont.put("SelectedUdaSet", udaSet);
        cont.put("UserProjRole", pp.getUserProjRole());
        cont.put("issueParentObjKey", fs.getInt("parent_key", 0));
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "worksheet_application");
    }

    public void viewTaskFlowReport(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User reportOwner = user;
        MarsReport report;

        try{
            FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont); //used for regenerate report
            if(queryFs.getInt("report_key", -1) >= 0){
                FormSetting layoutFs = new FormSetting();
                FormSetting groupingFs = new FormSetting();

                report = _marsIF.getMarsReport(queryFs);
                reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
                report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

                fs.put("report_name", queryFs.getValue("report_name"));
                fs.put("report_key", ""+queryFs.getInt("report_key", -1));

                JSONObject queryJSON = report.getQueryJSON();
                MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);
                marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
                JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();
                cont.put("rowData", jsonArray);

            } else {
                report = _marsIF.createMarsReportForTaskflowTmp(company, reportOwner, fs);
                JSONObject queryJSON = report.getQueryJSON();
                MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);
                marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
                JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();
                cacheIssueQueryConditionForTaskFlowReport(cont, fs);
                cont.put("rowData", jsonArray);
            }

        }catch(ValidationException ve){
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont,null, "mars_taskflow_report", "mars_taskflow_report_query");
            return;
        }

        cont.put("report", report);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont,null, "mars_taskflow_report", "mars_taskflow_report_view");
    }

    public void newTaskFlowReport(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        boolean validCompany = company.hasPMModule() || company.hasAMModule() || company.hasWorkflowModule();
        boolean validUser = user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsProjManager() || user.isUserAsWorkSheetManager() || user.isDocAdmin() || user.isDocDeliveryAdmin();
        boolean canCreate = user.isInternal() && validCompany && validUser;

        if (!canCreate) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        prepareTaskFlowReport(cont);

        TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_query");
    }

    public void editTaskFlowReport(WebContext cont) throws ServerException {

        prepareTaskFlowReport(cont);

        TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_query");
    }

	private void prepareTaskFlowReport(WebContext cont) {

		Company company = TMWMUtil.getCompany(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		TMWMUtil.getUser(cont);

		String backQuerySetting = (String) cont.getRequest().getAttribute("backQuerySetting");
		if (backQuerySetting != null && backQuerySetting.equalsIgnoreCase("Y")) { // Back from query
			fs = getCachedIssueQueryConditionForTaskFlowReport(cont);
		}

		if (fs.containsKey("new") && fs.getValue("new").equalsIgnoreCase("Y")) {
			removeCachedIssueQueryConditionForTaskFlowReport(cont);

			cont.put("isNew", true);
		}

		List<IssueType> issueTypeList = _marsIF.getIssueTypesWithConditions(company.getCompanyKey(), null, "P");
		cont.put("issueTypeList", issueTypeList);

		TMWMUtil.setFormSetting(cont, fs);
	}

	private void viewTaskFlowReportList(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		List<ProjectBase> projBaseList = projectIF.getManagedProjects(company, user);
		cont.put("projBaseList", projBaseList);
		List<Organization> managedOrgList = resourceIF.getManagedOrgList(company, user, false);
		if(projBaseList.isEmpty() && managedOrgList.isEmpty()) {
			cont.put("notHasAuth", true);
		}

		Map<Integer, List<MarsReport>> reportMap = _marsIF.getTypeM2MarsReports(company, user);

		List<MarsReport> taskflowReportList = reportMap.getOrDefault(8, new ArrayList<>());
		List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 8);
		if(taskflowSharedReportList != null) {
			Set<Integer> reportKeysInIssueCustomizeReportList = taskflowReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			taskflowSharedReportList.removeIf(report -> reportKeysInIssueCustomizeReportList.contains(report.getParentObjKey()));
		}

		cont.put("taskflowReportList", taskflowReportList);
		cont.put("taskflowSharedReportList", taskflowSharedReportList);

		int userKey = user.getUserKey();
		cont.put("isFreqReportM", taskflowReportList.stream().peek(MarsReport::convertXMLQueryToJSON).collect(Collectors.toMap(MarsReport::getReportKey, r -> r.isFreqForUser(userKey))));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report");
	}

	private void saveTaskFlowReport(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		String reportName = fs.getValue("report_name");
		fs.put("report_type", String.valueOf(8));

		MarsReport report = null;

		try {
			FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);

			if (reportName.isEmpty()) {
				throw new ValidationException();
			}

			if (fs.containsKey("save")) {
				report = _marsIF.createMarsReportForTaskflowTmp(company, user, queryFs);
				report.setReportName(reportName);

				report = _marsIF.storeMarsReport(report, company, user);
			} else if (fs.containsKey("update")) {
				queryFs.put("report_name", reportName);
				report = _marsIF.updateMarsReport(company, user, queryFs, null, null);
			}

			cont.put("report", report);

			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");

			TMWMUtil.setDoneButton(cont, 1, "button.continue", "mars_taskflow_report", null, null);
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", null);

			removeCachedIssueQueryConditionForTaskFlowReport(cont);
		} catch (ValidationException ve) {
			viewCustomizeIssueReport(cont);

			ve.addMessage("report_name", "msg.validation.value_required");
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);

			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report");
		} catch (Exception ex) {
			throw new ServerException(ex);
		}
	}

	private void transToTaskFlowReport(WebContext cont) throws ServerException {
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String fromWhere = fs.getValue("fromWhere");
		if(fromWhere.equalsIgnoreCase("nowInSetQuery")) {
			cacheIssueQueryConditionForTaskFlowReport(cont, fs);
		}
		if (fs.containsKey("querySetting")) {
			cont.getRequest().setAttribute("backQuerySetting", "Y");
			newTaskFlowReport(cont);
		} else if (fs.containsKey("mars_taskflow_report_view")) {
			viewTaskFlowReport(cont);
		} else if (fs.containsKey("mars_taskflow_report_re_edit")) {
			cont.getRequest().setAttribute("backQuerySetting", "Y");
			editTaskFlowReport(cont);
		}
	}

	private void applySavedTaskFlowReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User reportOwner = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		MarsReport report = _marsIF.getMarsReport(fs);
		if (fs.getValue("isShared").equals("Y")) {
			boolean canView = true;
			List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), reportOwner.getUserKey(), 8);
			if (taskflowSharedReportList != null && !taskflowSharedReportList.isEmpty()) {
				List<Integer> sharedReportParentObjKeys = taskflowSharedReportList.stream().map(SharedReport::getParentObjKey).collect(Collectors.toList());
				if(!sharedReportParentObjKeys.contains(report.getReportKey())){
					canView = false;
				}
			} else {
				canView = false;
			}

			if (!canView) {
				TMWMUtil.setWarning(cont, "msg.access_violation");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
		}

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();

		report.toFormSetting(queryFs, layoutFs, groupingFs, company, reportOwner);
		cacheIssueQueryConditionForTaskFlowReport(cont, queryFs);
		viewTaskFlowReport(cont);
	}

	private void editSavedTaskFlowReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		MarsReport report = _marsIF.getMarsReport(fs);
		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, user);
		cacheIssueQueryConditionForTaskFlowReport(cont, queryFs);
		fs.put("report_name", queryFs.getValue("report_name"));

		cont.getRequest().setAttribute("backQuerySetting", "Y");
		editTaskFlowReport(cont);
	}

	private void saveAsExcelTaskFlowReport(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);

		MarsReport   report = null;
		User         reportOwner = user;

		String filePath = companyIF.makeCompanyTaskFlowReportExcelFilePath(company, user.getUserID() + new Date().getTime() + "-" + "TaskFlowReport.xls");
		FileOutputStream fileOut = null;
		new LinkedHashMap<>();

		try {
			//Check if the report is a normal report which can be fetched. If not, then generate a new MarsReport and set queryFs.
			if (queryFs.getInt("report_key", -1) >= 0) {
				FormSetting layoutFs = new FormSetting();
				FormSetting groupingFs = new FormSetting();
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key", -1));
				JSONObject queryJSON = report.getQueryJSON();
				MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);

				marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
				JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();

				cont.put("rowData", jsonArray);
			} else {
				report = _marsIF.createMarsReportForTaskflowTmp(company, reportOwner, queryFs);
				JSONObject queryJSON = report.getQueryJSON();
				MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);

				marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
				JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();

				cont.put("rowData", jsonArray);
			}

			cont.put("report", report);

			fileOut = new FileOutputStream(filePath);
			report.getMarsReportHandler(company, reportOwner);

			final Map<String, String> taskFlowReportTitleMap = _marsIF.getTaskFlowReportTitleMap(company, user, queryFs);
			report.getMarsReportHandler(company, reportOwner).exportToXls(taskFlowReportTitleMap, fileOut);
		} catch (FileNotFoundException e) {
			_cat.error("marsCustomizeReport Save as Excel failed", e);
		} catch (ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_view");
			return;
		} catch (Exception e) {
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("errorMsg", rb.getString("msg.error.export_excel_failed"));
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_view");
			return;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
				}
			}
		}

		String fileName = "TaskFlowReport";
		if (report.getReportName() != null && report.getReportName().length() > 0) {
			fileName = report.getReportName();
		}

		File file = null;
		try {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, fileName + ".xls", "application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		throw new InvalidParameterServerException("cannot download file");
	}
}
