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
import org.webmacro.servlet.WebContext;

/**
 * Spring creates a single instance of this controller by default, so every field is shared by
 * concurrent requests. Each handler receives the WebContext of its own call. Handlers are attached
 * by key to the ASP dispatch manager in registerRequests at startup.
 */
@Controller
public class MarsWIF {

    /**
     * getClass() returns the runtime class. If this controller is subclassed, or proxied through a
     * subclass, the log category follows that class rather than MarsWIF.
     */
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application app;

    @Autowired
    private VirtualSession session;

    /**
     * The ASP qualifier picks the RequestDispatchManager that these keys are registered with.
     * Without it, field injection fails at startup once more than one bean of this type exists and
     * none is marked primary.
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

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private UdaIF _udaIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private KnowledgeIF knowledgeIF = null;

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
    }
}
