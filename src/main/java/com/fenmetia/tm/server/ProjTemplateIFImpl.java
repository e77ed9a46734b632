/*
 * Builds, imports, exports and instantiates project templates for a company. createProjectTemplate
 * copies a live project's settings and field definitions onto a template row inside a
 * TransactionTemplate callback, under a per-company monitor from lockersByCompany, then starts a
 * background thread for the template XML. exportDataAsXMLFiles renders template and project data
 * through xml/project.wm and zips the result as <company base dir>/<templateKey>.zip, which
 * parseXMLTemplate and toNewProject read back. toNewProject creates a project from a template and,
 * when include_datas is Y, replays topics, tasks, schedules, folders and docs, translating old
 * object keys to new ones through maps that each step fills for the next.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import org.springframework.dao.DataAccessException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjTemplateDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.StatusDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.webmacro.servlet.WebContext;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.ProjProcess;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.SdaSetBase;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TreeMap;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TriggerMail;
import org.w3c.dom.Node;
import com.fenmetia.framework.spring.transRetry.TransRetryable;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.TreeRoot;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import org.apache.commons.io.IOUtils;
import org.webmacro.Context;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.server.fulltextsearch.ProjIndexBuilder;
import java.util.Arrays;
import java.util.HashSet;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Status;
import java.sql.Timestamp;
import java.util.Date;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;


/**
 * Spring registers this service as a singleton shared by all requests. The only mutable state it
 * keeps itself is lockersByCompany, a concurrent map. Every other instance field is an injected
 * collaborator or one of the constant lookup arrays further down.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF
{
    @Autowired
    private Application             _app = null;

    @Autowired
    private DataSource              tmDB;

    @Autowired
    BiaDefDaoIF                     BiaDefDao;
    @Autowired
    private ObjectDaoIF             ObjectDao;
    @Autowired
    private ProjectDaoIF            ProjectDao;
    @Autowired
    private ProjSubTeamDaoIF        ProjSubTeamDao;
    @Autowired
    ProjTemplateDaoIF               ProjTemplateDao;
    @Autowired
    SdaDefDaoIF                     SdaDefDao;
    @Autowired
    private StatisticsDaoIF         StatisticsDao;
    @Autowired
    private TopicDaoIF              TopicDao;
    @Autowired
    private TaskDaoIF               TaskDao;
    @Autowired
    UdaDefDaoIF                     UdaDefDao;
    @Autowired
    private UsageDaoIF              UsageDao;
    @Autowired
    private LogDaoIF                LogDao;
    @Autowired
    private BulletinDaoIF           BulletinDao;
    @Autowired
    private ResourceDaoIF           ResourceDao;
    @Autowired
    private TaskReportDaoIF         TaskReportDao;
    @Autowired
    private TriggerDaoIF            TriggerDao;
    @Autowired
    private ProjMemberDaoIF         ProjMemberDao;
    @Autowired
    private DocDaoIF                DocDao;
    @Autowired
    private SPProjDaoIF             SPProjDao;
    @Autowired
    MarsDaoIF                       MarsDao;
    @Autowired
    private DBUtil                  dbUtil;
    @Autowired
    GenKey                          genKey;

    @Autowired
    private CompanyIF               companyIF;
    @Autowired
    private DocIF                   docIF;
    @Autowired
    private ProjectIF               projectIF;
    @Autowired
    private UdaIF                   udaIF;
    @Autowired
    private DailyReportIF           dailyReportIF;
    @Autowired
    private DocSecurityIF           docSecurityIF;
    @Autowired
    private GanttIF                 ganttIF;
    /**
     * Same interface type as MarsDao. Loading issue processes and cloning or updating issue types
     * and menu groups go through this field, while creating issue processes goes through MarsDao.
     */
    @Autowired
    MarsDaoIF                       marsDao;
    @Autowired
    private NotifierIF              notifierIF;
    @Autowired
    private ResourceReportIF        resourceReportIF;
    @Autowired
    private SPProjIF                spProjIF;
    @Autowired
    TaskFlowIF                      taskFlowIF;
    @Autowired
    private TaskIF                  taskIF;
    @Autowired
    private StatisticsIF            statisticsIF;
    @Autowired
    private TaskReportIF            taskReportIF;
    @Autowired
    private TriggerIF               triggerIF;

    /**
     * Used only by createProjTemplateRelated. The value its callback returns is the new template
     * key as a boxed Integer.
     */
    @Autowired
    private TransactionTemplate     txTemplate;

    @Autowired
    private FolderDaoIF             folderDao;
    @Autowired
    private StatusDaoIF             statusDao;
    @Autowired
    private ColorTagDaoIF           colorTagDao;

    /**
     * Holds one monitor object per company key, created on first use; nothing in this class
     * removes an entry. loadProjTemplates, createProjTemplateRelated, updateProjectTemplate and
     * admin_do_update synchronize on it, so this JVM does not list and rewrite one company's
     * templates at the same time. Java monitors are reentrant and TransactionTemplate runs its
     * callback on the calling thread. That lets updateProjectTemplate hold the lock while
     * createProjTemplateRelated takes it again.
     */
    private final Map<Integer, Object>
                                    lockersByCompany = new ConcurrentHashMap<>();

    /**
     * These are the lifecycle hooks required by ProjTemplateIF. This implementation has nothing to
     * set up at start or release at stop.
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
     * computeIfAbsent on a ConcurrentHashMap runs the factory at most once per key. Two threads
     * that ask for the same company at the same moment therefore receive the same Object and
     * exclude each other when they synchronize on it.
     */
    final Object getLockerByCompany( final int companyKey )
    {
        return lockersByCompany.computeIfAbsent(companyKey, k->{return new Object();});
    }

    /**
     * Maps a project to the template made from it by scanning every template of the company and
     * taking the first whose project key matches. The result is 0 when nothing matches or when
     * loading fails, and the failure is logged rather than thrown. Example: with templates (key
     * 501, project 90) and (key 502, project 91), projectKey 91 gives 502. A project with two
     * templates resolves to whichever one the DAO lists first.
     */
    @Override
    public int getProjTempKey( final int projectKey, final Company company )
    {
        int ProjTempKey = 0;
        try {
            final List list = this.loadProjTemplates(company);
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final ProjTemplate obj = (ProjTemplate) iterator.next();
                final int key = obj.getProjObjKey();
                if (key == projectKey) {
                    ProjTempKey = obj.getTemplateKey();
                    break;
                }
            }
        }
        catch (final ServerException e) {
            ProjTemplateIFImpl.log.warn("create getProjTempKey failed", (Throwable)e);
        }
        return ProjTempKey;
    }

    /**
     * Assembles the full template view. It reads the template row, the template's UDA, SDA and BIA
     * definitions and the default BIA definitions of bia set 5, and wraps them as ProjUda,
     * ProjSda, ProjBia and ProjAttribute inside a TMTemplate. A key with no template row ends in
     * InvalidParameterServerException. The three definition lists are fetched before that check.
     */
    @Override
    public TMTemplate getTMTemplate( final int projTemplateKey, final Company company ) throws ServerException
    {
        final int companyKey = company.getCompanyKey();
        final ProjTemplate projTemplate = ProjTemplateDao.loadProjTemplate(companyKey, projTemplateKey);
        final List udaDefs = UdaDefDao.loadUdaDefs(projTemplateKey);
        final List sdaDefs = SdaDefDao.loadProjSdaDefs(companyKey, projTemplateKey);
        final List biaDefs = udaIF.getBiaDefs(companyKey, projTemplateKey);
        ProjTemplateIFImpl.log.debug("access DB for proj template " + projTemplateKey);
        if (projTemplate == null) {
            ProjTemplateIFImpl.log.error("projTemplate obj does not exist");
            throw new InvalidParameterServerException("projTemplate obj does not exist");
        }
        final List docBiaDefBases = projectIF.loadDefaultBiaDefsByBiaSet(5);
        final ProjUda projUda = new ProjUda(udaDefs);
        final ProjSda projSda = new ProjSda(projTemplate, sdaDefs);
        final ProjBia projBia = new ProjBia(company, projTemplate, biaDefs, docBiaDefBases);
        final ProjAttribute projAttr = new ProjAttribute(projTemplate, projBia, projSda, projUda);
        final TMTemplate template = new TMTemplate(projTemplate);
        template.setProjAttribute(projAttr);
        return template;
    }

    /**
     * Returns the template's UDA definitions after removing every entry whose reference number
     * ProjUda.isTopicUDA rejects. The list that udaIF.getUdaDefs returns is filtered in place and
     * handed back.
     */
    @Override
    public List<UdaDef> getTopicUda( final int projTemplateKey, final Company company ) throws ServerException
    {
        final List TopicList = udaIF.getUdaDefs(company, projTemplateKey);
        TopicList.removeIf((Predicate<UdaDef>) udadef -> !ProjUda.isTopicUDA(udadef.getUdaRefNo()));
        return TopicList;
    }

    /**
     * Task-level counterpart of getTopicUda. Entries whose reference number ProjUda.isTaskUDA
     * rejects are removed from the loaded list.
     */
    @Override
    public List<UdaDef> getTaskUda( final int projTemplateKey, final Company company ) throws ServerException
    {
        final List ret = udaIF.getUdaDefs(company, projTemplateKey);
        ret.removeIf((Predicate<UdaDef>) udadef -> !ProjUda.isTaskUDA(udadef.getUdaRefNo()));
        return ret;
    }

    /**
     * Reads under the company monitor, so within this JVM a listing does not interleave with a
     * template being created, rebuilt or replaced by this service.
     */
    @Override
    public List<ProjTemplate> loadProjTemplates( final Company company ) throws ServerException
    {
        final int companyKey = company.getCompanyKey();
        synchronized (this.getLockerByCompany(companyKey)) {
            return this.ProjTemplateDao.loadProjTemplates(companyKey);
        }
    }

    /**
     * Entry point for saving a project as a template. It normalises the project's feature flags,
     * reads the export options from the form, gathers trigger data outside the transaction, writes
     * the template in createProjTemplateRelated and then starts XML generation with the same
     * options. An oldTemplateKey of 0 draws a new key. A non-zero key is reused, which is how
     * updateProjectTemplate rebuilds a template in place.
     */
    @Override
    public void createProjectTemplate( final int user, final Project project, final Company company, final FormSetting<?> fs, final WebContext cont, final int oldTemplateKey ) throws ServerException
    {
        final ProjectBase projBase = project.getProjBase();
        final int projObjKey = projBase.getProjObjKey();
        // A missing flag on the project counts as N, and missing email notify rules count as an
        // empty string. The template row therefore gets no null in these five columns.
        final String ganttEnabledFlag = (projBase.getIsGanttEnabledFlag() == null) ? "N" : projBase.getIsGanttEnabledFlag();
        final String projResourceEnabledFlag = (projBase.getProjResourceEnabledFlag() == null) ? "N" : projBase.getProjResourceEnabledFlag();
        final String marsEnabledFlag = (projBase.getMarsEnabledFlag() == null) ? "N" : projBase.getMarsEnabledFlag();
        final String projIsTriggerEnabledFlag = (projBase.getIsTriggerEnabledFlag() == null) ? "N" : projBase.getIsTriggerEnabledFlag();
        final String projEmailNotifyRules = (projBase.getEmailNotifyRules() == null) ? "" : projBase.getEmailNotifyRules();
        final String projSettingAlterable = fs.getValue("not_change_setting");
        final User userObj = TMWMUtil.getUser(cont);
        final List subTeams = project.getProjSubTeams();
        // Draws one proj_sub_team_key value per sub-team before the transaction starts.
        // createSubTeam later pairs these keys with the sub-teams by position. It throws if the
        // counts differ, as they do when a key draw failed.
        final List subTeamKeys = this.makeObjKeyList(subTeams, "proj_sub_team_key");
        final boolean all_topics = fs.getValue("all_topics", "Y").equals("Y");
        final boolean all_tasks;
        List udaSets;
        // Task export is switched on either by a non-empty udaset field or by all_topics. Example:
        // udaset "2,3" yields the tokens ["2","3"] and all_tasks true. With udaset empty and
        // all_topics N, all_tasks is false and the token list is empty.
        if (fs.getValue("udaset") != null && fs.getValue("udaset").length() > 0 || all_topics) {
            all_tasks = true;
            udaSets = CtuUtil.makeTokens(fs.getValue("udaset", "0"), ",");
        }
        else {
            all_tasks = false;
            udaSets = new ArrayList<>();
        }
        // Issue-type settings follow the project's own flag rather than a form option.
        final boolean mars_issue_type_settings = projBase.isMarsEnabled();
        final boolean all_required_doc = fs.getValue("all_required_doc", "Y").equals("Y");
        final boolean all_doc_dirs = fs.getValue("all_doc_dirs", "Y").equals("Y");
        final boolean public_report = fs.getValue("public_report", "Y").equals("Y");
        final boolean trigger_enabled = project.getProjBase().isTriggerEnabled();
        ProjTemplateIFImpl.log.info("all_topics: {}\nall_tasks: {}\nmars_issue_type_settings: {}\nall_required_doc: {}\npublic_report: {}\ntrigger_enabled: {}", (Object[])new Object[] { all_topics, all_tasks, mars_issue_type_settings, all_required_doc, public_report, trigger_enabled });
        final List ruleInfos;
        // Email-notification rules are collected only for trigger-enabled projects. That is also
        // the only case in which createProjTemplateRelated copies them to the template.
        if (trigger_enabled) {
            ruleInfos = this.triggerIF.getProjectsRuleInfo(project, company, false, false, userObj.getResourceBundle());
        }
        else {
            ruleInfos = new ArrayList();
        }
        List<Trigger> triggerList;
        // Web-service triggers are copied unless the form sets webservice_trigger_configuration to
        // something other than Y. The trigger list and the company's external services are loaded
        // here, before the transaction opens.
        if (fs.getValue("webservice_trigger_configuration", "Y").equals("Y")) {
            triggerList = this.triggerIF.loadWsTriggerList(company.getCompanyKey(), projObjKey);
            final Map services = this.triggerIF.loadExternalServicesMap(company.getCompanyKey());
            // keep only valid, enabled triggers whose external service is active and accessible to this project
            triggerList = triggerList.stream().filter(t -> t.isValid() && t.getRule().isEnabled()).filter(t -> {
                final ExternalService e = (ExternalService) services.get(t.getRule().getServiceObjKey());
                return e != null && !e.isArchived() && e.isEnabled() && e.inAccessList(projObjKey);
            }).collect(Collectors.toList());
        }
        else {
            triggerList = new ArrayList<>();
        }
        final int templateKey;
        try {
            // If this call throws, genProjTemplateXML is not reached, so no XML thread starts for
            // a template whose rows were not written.
            templateKey = this.createProjTemplateRelated(project, company, user, oldTemplateKey, projBase, ganttEnabledFlag, projResourceEnabledFlag, marsEnabledFlag, projIsTriggerEnabledFlag, projEmailNotifyRules, projSettingAlterable, subTeams, subTeamKeys, all_topics, all_tasks, all_required_doc, all_doc_dirs, public_report, trigger_enabled, ruleInfos, triggerList);
        } catch (final UndeclaredThrowableException e) {
            // TransactionTemplate wraps the ServerException that the callback passes on.
            throw rethrow$(e.getCause());
        }
        // Runs only after createProjTemplateRelated has returned the key. The thread gets the same
        // option flags that decided what was copied, plus the UDA set tokens from the form.
        this.genProjTemplateXML(project, company, cont, templateKey, all_topics, all_tasks, udaSets, mars_issue_type_settings, all_required_doc, all_doc_dirs, public_report, trigger_enabled);
    }

    /**
     * Writes the template row and everything copied from the project inside one
     * TransactionTemplate callback, and returns the template key. All writes run under the company
     * monitor, so this JVM does not build two templates of one company at once. The caller
     * prepares sub-team keys, rule infos and the filtered trigger list in advance, which keeps
     * that work out of the locked section.
     */
    protected int createProjTemplateRelated( final Project project, final Company company, final int user, final int oldTemplateKey, final ProjectBase projectBase, final String ganttEnabledFlag, final String projResourceEnabledFlag, final String marsEnabledFlag, final String projIsTriggerEnabledFlag, final String projEmailNotifyRules, final String projSettingAlterable, final List<ProjSubTeamBase> subTeams, final List<Integer> subTeamKeys, final boolean all_topics, final boolean all_tasks, final boolean all_required_doc, final boolean all_doc_dirs, final boolean public_report, final boolean trigger_enabled, final List<Map<String, Object>> ruleInfos, final List<Trigger> triggerList )
    {
        final int projObjKey = projectBase.getProjObjKey();
        final int companyKey = company.getCompanyKey();
        final Object result = this.txTemplate.execute( status->
        {
            int newTemplateKey = 0;
            try {
                // Template creation is serialized per company; a data or server failure rolls the
                // transaction back and is passed on to the caller.
                synchronized (this.getLockerByCompany(companyKey)) {
                    // The update path passes in its old key, so the rebuilt template keeps the key
                    // that projects and the download zip path refer to. A fresh create draws a new
                    // obj_key.
                    newTemplateKey = (oldTemplateKey == 0) ? this.genKey.genKey("obj_key") : oldTemplateKey;
                    // The slot after the mars flag receives N here. admin_do_update fills that
                    // slot from getIsFromImport(), and the XML import fills it with Y. Task flow
                    // is stored as Y only when the company has the workflow module and the project
                    // uses task flow. The include-data column becomes N only when all five export
                    // options are off. The project's uda40 to uda59 values fill the twenty
                    // template-level UDA slots.
                    this.ProjTemplateDao.createProjTemplate(
                            newTemplateKey, companyKey, projObjKey, projectBase.getProjName(), projectBase.getProjDesc(),
                            projectBase.getProjType(), user, projectBase.getTopicLabel(), projectBase.getTaskLabel(),
                            projectBase.getSecondTaskLabel(), projectBase.getThirdTaskLabel(),
                            projectBase.getFourthTaskLabel(), projectBase.getFifthTaskLabel(),
                            projectBase.getSixthTaskLabel(), projectBase.getCheckTopicAccessFlag(),
                            projectBase.getCheckTaskAccessFlag(), projectBase.getIsThreeTierFlag(),
                            projectBase.getTaskKeyIndex(), projectBase.getSecondTaskKeyIndex(),
                            projectBase.getThirdTaskKeyIndex(), projectBase.getFourthTaskKeyIndex(),
                            projectBase.getFifthTaskKeyIndex(), projectBase.getSixthTaskKeyIndex(),
                            projectBase.getTaskSortingIndex(), projectBase.getSecondTaskSortingIndex(),
                            projectBase.getThirdTaskSortingIndex(), projectBase.getFourthTaskSortingIndex(),
                            projectBase.getFifthTaskSortingIndex(), projectBase.getSixthTaskSortingIndex(),
                            projectBase.getTaskSortingOrder(), projectBase.getSecondTaskSortingOrder(),
                            projectBase.getThirdTaskSortingOrder(), projectBase.getFourthTaskSortingOrder(),
                            projectBase.getFifthTaskSortingOrder(), projectBase.getSixthTaskSortingOrder(),
                            projectBase.getProjBIAInvisibility(), projectBase.getProhibitTaskBatchEdit(),
                            projectBase.getProhibitTaskArchive(), projectBase.getProhibitTaskMove(), ganttEnabledFlag,
                            company.hasWorkflowModule() && projectBase.isTaskFlowEnabled() ? "Y" : "N", "",
                            projectBase.getIsDocDeliveryEnabledFlag(), projectBase.getIsDocSecurityEnabledFlag(),
                            projectBase.getIsSPProjFlag(), projectBase.getReportPeriod(),
                            projectBase.needsToLoadCustomizedRpt() ? "Y" : "N", projectBase.getUseWorkingDayFlag(),
                            projectBase.getEnabledUdaSets(), projectBase.getEnabledSdaSets(),
                            company.hasWorkflowModule() ? projectBase.getTaskflowEnabledUdaSets() : "",
                            !all_topics && !all_tasks && !all_required_doc && !all_doc_dirs && !public_report ? "N" : "Y",
                            projResourceEnabledFlag, marsEnabledFlag, "N", projectBase.getObjective(),
                            projectBase.getDeliverables(), projectBase.getBudget(), projectBase.getResources(),
                            projectBase.getAssumptions(), projectBase.getConstraints(), projectBase.getOthers(),
                            projectBase.getAuthorizedAt(), projectBase.getProjImportance(),
                            projectBase.getCpMarkedByFlag(), projectBase.getCpFloatCriteria(),
                            projectBase.getUdaSet0UniqueConstraint(), projectBase.getUdaSet1UniqueConstraint(),
                            projectBase.getUdaSet2UniqueConstraint(), projectBase.getUdaSet3UniqueConstraint(),
                            projectBase.getUdaSet4UniqueConstraint(), projectBase.getUdaSet6UniqueConstraint(),
                            projectBase.getUdaSet7UniqueConstraint(), projectBase.getSda0(), projectBase.getSda1(),
                            projectBase.getSda2(), projectBase.getSda3(), projectBase.getSda4(), projectBase.getSda5(),
                            projectBase.getSda6(), projectBase.getSda7(), projectBase.getSda8(), projectBase.getSda9(),
                            projectBase.getSda10(), projectBase.getSda11(), projectBase.getSda12(), projectBase.getSda13(),
                            projectBase.getSda14(), projectBase.getSda15(), projectBase.getSda16(), projectBase.getSda17(),
                            projectBase.getSda18(), projectBase.getSda19(), projectBase.getUda40(), projectBase.getUda41(),
                            projectBase.getUda42(), projectBase.getUda43(), projectBase.getUda44(), projectBase.getUda45(),
                            projectBase.getUda46(), projectBase.getUda47(), projectBase.getUda48(), projectBase.getUda49(),
                            projectBase.getUda50(), projectBase.getUda51(), projectBase.getUda52(), projectBase.getUda53(),
                            projectBase.getUda54(), projectBase.getUda55(), projectBase.getUda56(), projectBase.getUda57(),
                            projectBase.getUda58(), projectBase.getUda59(), projIsTriggerEnabledFlag, projSettingAlterable,
                            projEmailNotifyRules, "", projectBase.getEnabledUdasetConstraint(),
                            projectBase.getCostManagementEnableFlag(), projectBase.getDailyReportEnabledFlag(),
                            projectBase.getCustomerKey(), projectBase.getQualityIssueEnabledFlag(),
                            projectBase.getAllowProjInfoEditByManager());
                    // Processes, field definitions, issue types, sub-teams, public reports, colour tags and
                    // triggers are copied from the project key to the template key; topics, tasks and docs
                    // go into the template XML that genProjTemplateXML writes afterwards.
                    if (company.hasWorkflowModule() && project.getProjProcesses().size() > 0) {
                        // Project processes are cloned only when the workflow module is present
                        // and the project has at least one.
                        this.taskFlowIF.cloneProjProcesses(project.getProjProcesses(), companyKey, newTemplateKey);
                    }
                    if (company.hasWorkflowModule()) {
                        // Reads the issue processes stored under the project key and writes each
                        // one under the template key with the same issue type, process and flags.
                        // toNewProject later reads issue processes from the template's source
                        // project key, not from the template key.
                        for (final IssueProcess process : this.marsDao.loadIssueProcesses(projObjKey)) {
                            this.MarsDao.createIssueProcess(newTemplateKey, process.getIssueTypeKey(), process.getProcessKey(), process.getIsDefaultProcessFlag(), process.getSendEmailNotifyFlag());
                        }
                    }
                    // The DAOs copy the field definitions from the project key to the template
                    // key. The SDA sequence numbers are copied by a separate call after the SDA
                    // definitions.
                    this.UdaDefDao.cloneUdaDefs(companyKey, projObjKey, newTemplateKey);
                    this.SdaDefDao.cloneSDADefs(companyKey, projObjKey, newTemplateKey);
                    this.SdaDefDao.cloneSdaSeqNo(projObjKey, newTemplateKey);
                    this.BiaDefDao.cloneBIADefs(companyKey, projObjKey, newTemplateKey);
                    // Issue types and their menu groups are copied only when marsEnabledFlag is Y.
                    if ("Y".equals(marsEnabledFlag)) {
                        this.marsDao.cloneProjectIssueTypes(companyKey, projObjKey, newTemplateKey);
                        this.marsDao.cloneIssueTypeMenuGroups(companyKey, projObjKey, newTemplateKey);
                    }
                    this.createSubTeam(companyKey, newTemplateKey, subTeamKeys, subTeams);
                    if (public_report) {
                        this.clonePublicReportsToTemplate(company, project, newTemplateKey);
                    }
                    // Each colour tag loaded for the project is given the template key in memory
                    // and passed to createColorTag. The template thus gets tags carrying its own
                    // key.
                    for (final ColorTag tag : this.colorTagDao.getColorTags(projObjKey)) {
                        tag.setObjKey(newTemplateKey);
                        this.colorTagDao.createColorTag(tag);
                    }
                    // Copying triggers takes three calls in this order. First come notification
                    // rules with their conditions and mail, then web-service rules with their
                    // parameters, and finally the template's trigger switch is set from the
                    // project's flag.
                    if (trigger_enabled) {
                        this.createTaskEmailNotificationTriggers(companyKey, newTemplateKey, ruleInfos);
                        this.createWebserviceTrigger(companyKey, newTemplateKey, triggerList);
                        this.triggerIF.updateTriggerSwitch2ProjEnabled(company, newTemplateKey, projIsTriggerEnabledFlag);
                    }
                }
            } catch (final DataAccessException | ServerException e) {
                log.error("create project template failed", e);
                status.setRollbackOnly();
                // rethrow$ lets the checked ServerException leave the lambda without a
                // declaration. A DataAccessException is unchecked and leaves the callback as it
                // is.
                throw rethrow$(e);
            }
            return newTemplateKey;
        });
        // The callback's int comes back as an Object and is unboxed by this cast.
        return (int)(result);
    }

    /**
     * Hands XML generation to a new GenTemplateXMLThread and returns at once. The caller's request
     * can therefore finish before the file exists, and an exception inside the thread does not
     * propagate to this method. The thread receives a clone of the request's web context rather
     * than the context itself.
     */
    private void genProjTemplateXML( final Project project, final Company company, final WebContext cont, final int templateKey, final boolean all_topics, final boolean all_tasks, final List udaSets, final boolean mars_issue_type_settings, final boolean all_required_doc, final boolean all_doc_dirs, final boolean public_report, final boolean trigger_enabled )
    {
        final projTemplateValidatorErrorHandler.GenTemplateXMLThread genThread = new projTemplateValidatorErrorHandler.GenTemplateXMLThread(company.getDomainId(), company.getCompanyId(), project.getProjObjKey(), templateKey, (WebContext)cont.clone(), all_topics, all_tasks, mars_issue_type_settings, all_required_doc, all_doc_dirs, public_report, trigger_enabled, udaSets);
        genThread.start();
    }

    /**
     * Removes one template by company and key. updateProjectTemplate calls it before rebuilding
     * under the same key, and admin_do_update calls it after copying the template to a new key.
     */
    @Transactional
    @TransRetry
    @Override
    public void deleteProjTemplate( final int projTemplateKey, final Company company, final FormSetting<?> fs ) throws ServerException
    {
        this.ProjTemplateDao.deleteProjTemplate(company.getCompanyKey(), projTemplateKey);
    }
    

    /**
     * Task-level UDA sets in the order the four tag arrays below follow: position i of each array
     * belongs to set taskLevelUdaSets[i]. Example: i = 1 is UDA set 2, which reads
     * second_task_key_index, second_task_sorting_index, second_task_sorting_order and
     * udaset2_unique_constraint.
     */
    protected final int[] taskLevelUdaSets = new int[] {0, 2, 3, 4, 6, 7};
 // There is a hole in the numbers.
    protected final String[] taskKeyIndexXmlTags = new String[] {"task_index_key", "second_task_key_index", "third_task_key_index", "fourth_task_key_index", "fifth_task_key_index", "sixth_task_key_index"};
    protected final String[] taskSortingIndexXmlTags = new String[] {"task_sorting_index", "second_task_sorting_index", "third_task_sorting_index", "fourth_task_sorting_index", "fifth_task_sorting_index", "sixth_task_sorting_index"};
    protected final String[] taskSortingOrderXmlTags = new String[] {"task_sorting_order", "second_task_sorting_order", "third_task_sorting_order", "fourth_task_sorting_order", "fifth_task_sorting_order", "sixth_task_sorting_order"};
    /**
     * The unique-constraint tags name their UDA set number directly, so sets 1 and 5 have no entry
     * here. createProjectTemplateFromXML reads set 1's constraint separately under
     * udaset1_unique_constraint.
     */
    protected final String[] taskUniqueConstXmlTags = new String[] {"udaset0_unique_constraint", "udaset2_unique_constraint", "udaset3_unique_constraint", "udaset4_unique_constraint", "udaset6_unique_constraint", "udaset7_unique_constraint"};


	/**
	 * Draws one key from the named sequence per list element, all on one pooled connection that is
	 * closed afterwards. A null list gives an empty result. If a draw fails, the SQLException is
	 * only logged and the shorter list is returned. createSubTeam rejects such a list through its
	 * size check, while the trigger import draws a fresh key for any position past the end.
	 */
	private List<Integer> makeObjKeyList(List objList, String sequenceName) {
		List<Integer> objKeyList = new ArrayList<>();

		if (objList == null) {
			return objKeyList;
		}
		Connection conn = null;
		try {
			conn = this.tmDB.getConnection();
			for (int i = 0; i < objList.size(); i++) {
				objKeyList.add(genKey.genKey(conn, sequenceName));
			}
		} catch (SQLException sqle) {
			log.warn("makeObjKeyList failed: " + sqle);

		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		return objKeyList;
	}

	/**
	 * Counts every descendant of projData named elementName, at any depth, and draws that many
	 * obj_key values. processTopics, processTasks and processResourceEstimates take these keys by
	 * the index of the elements they walk. The elements counted here and the elements walked there
	 * must be the same set. A null element gives an empty list.
	 */
	private List<Integer> makeObjKeyList(Element projData, String elementName) {
		List<Integer> objKeyList = new ArrayList<>();

		if (projData == null) {
			return objKeyList;
		}

		NodeList nodeList = projData.getElementsByTagName(elementName);
		if (log.isDebugEnabled()) {
			log.debug("element: " + elementName + " , Number: " + nodeList.getLength());
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			objKeyList.add(genKey.genKey("obj_key"));
		}

		return objKeyList;
	}

	/**
	 * Numbers children per parent, starting at 1, and remembers the last number given for each
	 * parent in seqNOs. Example: parents 10, 10, 20 and 10 receive 1, 2, 1 and 3.
	 */
	private int getSeqNo(Map<Integer, Integer> seqNOs, int parentObjKey) {
		int seqNo = seqNOs.get(parentObjKey) == null ? 1 : seqNOs.get(parentObjKey) + 1;
		seqNOs.put(parentObjKey, seqNo);
		return seqNo;
	}

	/**
	 * Looks up the new key for an old task key. A missing entry or a non-numeric value gives 0,
	 * which the schedule and dependency importers treat as a reason to skip the row.
	 */
	private int computeNewTaskObjKey(String oldTaskObjKey, Map<String, String> parentObjKeysOfTaskType) {
		try {
			return Integer.parseInt(parentObjKeysOfTaskType.get(oldTaskObjKey));
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * Parses leniently. Null or empty input gives 0 without a message, and a malformed string
	 * gives 0 with a warning. Callers use it where 0 already means none, such as a missing policy
	 * or parent key.
	 */
	private int parseInt(String str) {
		if ((str == null) || (str.length() == 0)) {
			return 0;
		}
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			log.warn("~accident~ : parse int failed! NumberStr:" + str);
		}
		return i;
	}

	/**
	 * Decides whether the docs' policy keys from the XML can be kept. The result is true only when
	 * the company has at least one policy and every doc's policy_obj_key is either 0 or one of
	 * those policies. Example: with policies {7, 9}, docs carrying 7, 0 and 9 give true, while
	 * docs carrying 7 and 12 give false. On false, processDocs stores 0 for every doc. Null docs
	 * or a company without policies also give false.
	 */
	private boolean checkPolicyExist(Element docs, Company company) throws ServerException {
		if (docs == null)
			return false;
		List<String> policyKeyList = new ArrayList<String>();
		List policyList = this.docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey(), true, true);
		if ((policyList == null) || (policyList.size() == 0))
			return false;
		for (int i = 0; i < policyList.size(); i++) {
			DocSecurityPolicy docPolicy = (DocSecurityPolicy) policyList.get(i);
			policyKeyList.add(Integer.toString(docPolicy.getPolicyObjKey()));
		}
		NodeList docList = docs.getElementsByTagName("doc");
		for (int i = 0; i < docList.getLength(); i++) {
			Element doc = (Element) docList.item(i);
			int policyObjKey = parseInt(getElementValue(doc, "policy_obj_key"));
			// A known policy key needs no action, so this branch is empty and the loop moves on.
			if (policyKeyList.contains(Integer.toString(policyObjKey)))
				;
			else if (policyObjKey != 0)
				return false;
		}
		return true;
	}

	/**
	 * Creates the template's folders whose parent_obj_key is oldParentObjKey (the project, a task or
	 * a folder of the source project), then their sub-folders, and records each old folder key with
	 * its new key in parentObjKeysOfFolderType for the docs. Each element carries the folder table's
	 * columns by name, as the doc elements do; visited stops a folder that the XML lists twice.
	 */
	@TransRetry
	@Transactional
	private void processFolder(Company company, User user, ProjectBase project, int oldParentObjKey, Element folders, Map<String, String> parentObjKeysOfTaskType,
			Map<String, String> parentObjKeysOfFolderType, Set<Integer> visited, Map<Integer, Integer> subTeamKeyMap) {
		NodeList folderList = folders.getElementsByTagName("folder");
		for (int i = 0; i < folderList.getLength(); i++) {
			Element element = (Element) folderList.item(i);
			int oldFolderKey = parseInt(getElementValue(element, "folder_obj_key"));
			// Handles only direct children of oldParentObjKey in this pass. visited.add returns
			// false for a key already seen, so a folder that the XML lists twice is created once.
			if (parseInt(getElementValue(element, "parent_obj_key")) != oldParentObjKey || !visited.add(oldFolderKey)) {
				continue;
			}
			String oldParent = String.valueOf(oldParentObjKey);
			// Looks the new parent up as a folder first, then as a task, and otherwise uses the
			// new project. Example: the top-level call passes the source project key. In a
			// two-tier project the task map holds that key and yields the new project key; in a
			// three-tier project the fallback gives the same result.
			int newParentKey = parentObjKeysOfFolderType.containsKey(oldParent) ? parseInt(parentObjKeysOfFolderType.get(oldParent))
					: parentObjKeysOfTaskType.containsKey(oldParent) ? parseInt(parentObjKeysOfTaskType.get(oldParent))
					: project.getProjObjKey();
			// A missing task_obj_key defaults to "0", which has no entry in the task map, so the
			// folder gets task key 0.
			String oldTask = getElementValue(element, "task_obj_key", "0");
			int newTaskKey = parentObjKeysOfTaskType.containsKey(oldTask) ? parseInt(parentObjKeysOfTaskType.get(oldTask)) : 0;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			int newFolderKey = genKey.genKey("obj_key");
			folderDao.createFolder(new Folder(newFolderKey, company.getCompanyKey(), project.getProjObjKey(), newTaskKey, newParentKey,
					now, user.getUserKey(), now, false, getElementValue(element, "folder_type", ""),
					parseInt(getElementValue(element, "folder_type_key", "0")), getElementValue(element, "folder_name", ""),
					getElementValue(element, "access_list", ""), "Y".equals(getElementValue(element, "is_pdf_confidential", "N")),
					"Y".equals(getElementValue(element, "is_pdf_downloadable", "Y")), getElementValue(element, "pdf_watermark_user_flag", "N"),
					getElementValue(element, "pdf_watermark_time_flag", "N"), getElementValue(element, "show_doc_after_proc", "N")));
			// The mapping is recorded before descending, so sub-folders, and later the docs in
			// processDocs, resolve this folder to its new key.
			parentObjKeysOfFolderType.put(String.valueOf(oldFolderKey), String.valueOf(newFolderKey));
			// Descends depth-first. Each call rescans the whole folder list, so n folders cost
			// about n squared element visits.
			processFolder(company, user, project, oldFolderKey, folders, parentObjKeysOfTaskType, parentObjKeysOfFolderType, visited, subTeamKeyMap);
		}
	}

	/**
	 * Builds the 40-slot UDA value list that createDocTemplate receives. Every slot starts empty,
	 * and each docUda fills the slot that ProjUda.udaLevelRefNo_2_SeqBasedOnZero gives for its
	 * reference number. Removing and then adding at the same index keeps the size at 40. A
	 * position outside 0 to 39 throws IndexOutOfBoundsException. A missing docUdas element leaves
	 * all 40 slots empty.
	 */
	private List<String> getDocUdas(Element docUdas) {
		List<String> udas = new ArrayList<String>();
		for (int i = 0; i < 0x28; i++) {
			udas.add("");
		}
		if (docUdas == null) {
			return udas;
		}
		NodeList docUdaList = docUdas.getElementsByTagName("docUda");
		for (int i = 0; i < docUdaList.getLength(); i++) {
			Element docUda = (Element) docUdaList.item(i);
			int udaRefNo = getElementAsInt(docUda, "uda_ref_no");
			int seq = ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
			udas.remove(seq);
			udas.add(seq, getElementValue(docUda, "uda_value"));
		}
		return udas;
	}

	/**
	 * Collects the distinct parent_obj_key values of all doc elements as a map from each key to
	 * itself. processTopics and processTasks only call containsKey on it, to decide whether an
	 * imported topic or task gets its has-doc flag. Null docs give an empty map.
	 */
	private Map<String, String> getDocElementParent(Element docs) {
		Map<String,String> parentObjKeysOfDocType = new HashMap<String, String>();
		if (docs == null) {
			return parentObjKeysOfDocType;
		}
		NodeList docList = docs.getElementsByTagName("doc");
		for (int i = 0; i < docList.getLength(); i++) {
			if (log.isDebugEnabled()) {
				log.debug("begin to process task no." + (i + 1) + "/" + docList.getLength());
			}
			Element doc = (Element) docList.item(i);
			String parentObjKeyString = getElementValue(doc, "parent_obj_key");
			parentObjKeysOfDocType.put(parentObjKeyString, parentObjKeyString);
		}
		return parentObjKeysOfDocType;
	}

	
	private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
	
	/**
	 * Holds the import settings of one task-level UDA set. The constructor's values -1, -999 and 1
	 * are also what a key or sorting field pointing at a user-defined PDA is reset to during
	 * import.
	 */
	protected class TaskLevelUdaSetData {
		protected int keyIndex;
		protected int sortingIndex;
		protected int sortingOrder;
		protected String uniqueConstraint;
		protected List<SdaSetBase> sdaSetBaseList;
		
		protected TaskLevelUdaSetData() {
			keyIndex = -1;
			sortingIndex = -999;
			sortingOrder = 1;
			uniqueConstraint = "";
			sdaSetBaseList = new ArrayList<SdaSetBase>();
		}
	}
	
	/**
	 * Translates an old parent key through the topic map first and then the task map. A key found
	 * in neither gives 0, meaning no parent. A mapped value that is not a number raises a
	 * ValidationException carrying invalid_parent_obj_key. Example: with the topic map
	 * {"90"->"1200"}, "90" becomes 1200 and "77" becomes 0.
	 */
	private int computeParentObjKey(Map<String, String> parentObjKeysOfTopicType, 
    		Map<String, String> parentObjKeysOfTaskType, 
    		String oldParentObjKeyString) throws ValidationException {
		
		ValidationException ve = new ValidationException();
		
		try {
			if(parentObjKeysOfTopicType.containsKey(oldParentObjKeyString)) {
				String parenObjKeyString = parentObjKeysOfTopicType.get(oldParentObjKeyString);
				return Integer.parseInt(parenObjKeyString);
			} else if(parentObjKeysOfTaskType.containsKey(oldParentObjKeyString)) {
				String parenObjKeyString = parentObjKeysOfTaskType.get(oldParentObjKeyString);
				
				return Integer.parseInt(parenObjKeyString);
			} else {
				//cannot find the related new parent obj key
				return 0; //no parent
			}
		} catch (NumberFormatException nfe) {
			log.debug("invalid_parent_obj_key");
			ve.addMessage("invalid_parent_obj_key");
			throw ve;
		}
	}
	
	/**
	 * Same lookup with folders tried first, parsed leniently, so a doc inside an imported folder
	 * lands under the new folder key. Topics and tasks are consulted only when the folder map
	 * misses.
	 */
	private int computeParentObjKey(Map<String, String> parentObjKeysOfTopicType, 
    		Map<String, String> parentObjKeysOfTaskType, 
    		Map<String, String> parentObjKeysOfFolderType,
    		String oldParentObjKeyString) throws ValidationException {
		
		if(parentObjKeysOfFolderType.containsKey(oldParentObjKeyString)) {
			return parseInt(parentObjKeysOfFolderType.get(oldParentObjKeyString));
		} else {
			return computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, oldParentObjKeyString);
		}
	}
	
	/**
	 * Works like getInt but quietly: a missing or malformed value yields 0 without logging a
	 * warning.
	 */
	private int getElementAsInt(Element element, String elementName) {
		String strValue = getElementValue(element, elementName);
		int intValue = 0;
		
		try {
			intValue = Integer.parseInt(strValue);
		} catch(NumberFormatException e) {}
		
		return intValue;
	}
    
    /**
     * Turns a topic element into the FormSetting shape that the topic UDA processing reads.
     * parent_obj_key is translated through topicObjKeys, the caller's old-to-new topic map.
     * Because that map grows as topics are created, a parent topic must come earlier in the XML
     * than its children.
     */
    private FormSetting topicElementToFormSetting(Element topic, Map topicObjKeys) {
    	FormSetting fs = new FormSetting();
    	
    	String parent_obj_key = getElementValue(topic, "parent_obj_key");
    	
        parent_obj_key = "" + topicObjKeys.get(parent_obj_key);
        
        if(!parent_obj_key.equals("")) fs.put("parent_obj_key", parent_obj_key);
        
        fs.put("topic_summary", getElementValue(topic, "topic_summary"));
        fs.put("topic_desc", getElementValue(topic, "topic_desc"));
        fs.put("contain_subtopic_flag", getElementValue(topic, "contain_subtopic_flag"));
        fs.put("is_doc_holder_flag", getElementValue(topic, "is_doc_holder_flag"));
        
        // An empty milestone flag is left out of the form rather than stored as an empty value.
        String isMilestoneFlag = getElementValue(topic, "is_milestone_flag");
        if(isMilestoneFlag!=null && !isMilestoneFlag.trim().equals("")) {
        	fs.put("is_milestone_flag", isMilestoneFlag);
        }
        fs.put("external_workflow_process_id", getElementValue(topic, "external_workflow_process_id"));
        fs.put("process_key", getElementValue(topic, "process_key"));
        fs.put("policy_obj_key", getElementValue(topic, "policy_obj_key"));
        fs.put("weight", getElementValue(topic, "weight"));
        
        //Get uda info
        Element udaBriefs = (Element) topic.getElementsByTagName("udaBriefs").item(0);
        // The topic must contain a udaBriefs element. Without one, item(0) is null and this line
        // throws NullPointerException.
        NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
        
        for (int i = 0; i < udaBriefList.getLength(); i++) {
        	Element udaBrief = (Element)udaBriefList.item(i);
        	
        	String udaType = getElementValue(udaBrief, "uda_type")!=null ? getElementValue(udaBrief, "uda_type").trim() : "";
        	
			// A type-9 value arrives as one string and is split at the first semicolon into the _0
			// and _1 form fields. Example: with uda_ref_no 5, "a;b;c" gives uda5_0 = "a" and
			// uda5_1 = "b;c". A value without a semicolon leaves both fields empty.
			if(udaType.equals("9")) {
				String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
				String udaValue = getElementValue(udaBrief, "uda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(udaValue!=null && udaValue.length()>0) {
					int semicolonIndex = udaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = udaValue.substring(0, semicolonIndex);
						value_1 = udaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("uda" + udaRefNo + "_0", value_0);
				fs.put("uda" + udaRefNo + "_1", value_1);
			} else {
				fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
			}
		}
        
        return fs;
    }
    
    /**
     * Task counterpart of topicElementToFormSetting, without a parent lookup. UDA briefs carry
     * their own type, but SDA briefs do not. SDA types therefore come from sdaTypeMap, which
     * processTasks builds from the structure's sda elements keyed by reference number.
     */
    private FormSetting taskElementToFormSetting(Element task, Map<String, String> sdaTypeMap) {
    	FormSetting fs = new FormSetting();
    	
    	fs.put("task_desc", getElementValue(task, "task_desc"));
        
        String isMilestoneFlag = getElementValue(task, "is_milestone_flag");
        if(isMilestoneFlag!=null && !isMilestoneFlag.trim().equals("")) {
        	fs.put("is_milestone_flag", isMilestoneFlag);
        }
        fs.put("external_workflow_process_id", getElementValue(task, "external_workflow_process_id"));
        fs.put("process_key", getElementValue(task, "process_key"));
        fs.put("percentage_est_method", getElementValue(task, "percentage_est_method"));
        fs.put("weight", getElementValue(task, "weight"));
        fs.put("abs_weight", getElementValue(task, "abs_weight"));
        fs.put("sub_team_access_list", getElementValue(task, "sub_team_access_list"));
        
        //Get uda info
        Element udaBriefs = (Element) task.getElementsByTagName("udaBriefs").item(0);
        NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
        
        for (int i = 0; i < udaBriefList.getLength(); i++) {
        	Element udaBrief = (Element)udaBriefList.item(i);
        	
        	String udaType = getElementValue(udaBrief, "uda_type")!=null ? getElementValue(udaBrief, "uda_type").trim() : "";
        	
        	if(udaType.equals("9")) {
				String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
				String udaValue = getElementValue(udaBrief, "uda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(udaValue!=null && udaValue.length()>0) {
					int semicolonIndex = udaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = udaValue.substring(0, semicolonIndex);
						value_1 = udaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("uda" + udaRefNo + "_0", value_0);
				fs.put("uda" + udaRefNo + "_1", value_1);
			} else {
				fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
			}
		}
        
        //Get sda info
        Element sdaBriefs = (Element) task.getElementsByTagName("sdaBriefs").item(0);
        // Both udaBriefs and sdaBriefs must be present in a task element. A missing one makes
        // item(0) null, and the following line then throws.
        NodeList sdaBriefList = sdaBriefs.getElementsByTagName("sdaBrief");
        
        for (int i = 0; i < sdaBriefList.getLength(); i++) {
        	Element sdaBrief = (Element)sdaBriefList.item(i);
        	String sdaRefNo = getElementValue(sdaBrief, "sda_ref_no");
        	String sdaType = sdaTypeMap.get(sdaRefNo);
        	
        	if(sdaType==null) sdaType = "";
        	
        	// An SDA whose reference number is not in the map gets type "" and is stored whole
        	// under sda<refNo>. Type 9 is split at the first semicolon, as for UDAs.
        	if(sdaType.equals("9")) {
				String sdaValue = getElementValue(sdaBrief, "sda_value");
				
				String value_0 = "";
				String value_1 = "";
				
				if(sdaValue!=null && sdaValue.length()>0) {
					int semicolonIndex = sdaValue.indexOf(";");
					if(semicolonIndex != -1) {
						value_0 = sdaValue.substring(0, semicolonIndex);
						value_1 = sdaValue.substring(semicolonIndex+1);
					}
				}
				
				fs.put("sda" + sdaRefNo + "_0", value_0);
				fs.put("sda" + sdaRefNo + "_1", value_1);
			} else {
				fs.put("sda" + getElementValue(sdaBrief, "sda_ref_no"), getElementValue(sdaBrief, "sda_value"));
			}
		}
        
        return fs;
    }
    
    /**
	 * return the dir string to save or get exported template. If the dir does not exist yet,
	 * it will create a new dir 
	 */
	@Override
	public String getImportPath(Company company, String projTemplatePath) {
		String path;
		// The suffix is appended without a separator, so projTemplatePath must bring its own
		// leading slash. File.mkdir creates only the last directory level, and the path is
		// returned whether or not that worked.
		path = companyIF.getCompanyBaseDir(company)+ projTemplatePath;
		File templateDir = new File(path);
		if(!templateDir.exists() || !templateDir.isDirectory()){
        	//create the dir
			templateDir.mkdir();
        }
		
		return path;
	}
	
	/**
	 * Imports an uploaded template zip. It checks that a name was given, unzips into the cleared
	 * temp folder, parses project.xml, creates the template from its proj_structure element, and
	 * finally moves the zip to the template's download path. Unzip and parse failures reach the
	 * caller as ValidationException messages rather than as ServerException.
	 */
	@Override
	public void parseXMLTemplate(Company company, User user, String zipFilename, FormSetting<?> fs) throws ServerException, ValidationException {
			ValidationException ve = new ValidationException();
			
			Document doc = null;
			
			// check that a template name is given
			BasicValidation.validateEmpty(fs, "TmplNameCreate", false, ve);

			if (ve.hasMessage())
				throw ve;
				
			// Empties and returns the path <company tmp>/tmp; the unzip below writes into that
			// folder.
			String tempXmlPath = makeTempXMLPath(company);		
			
			try {
				CtuUtil.unzip(zipFilename, tempXmlPath);
			} catch(Throwable t) {
				ve.addMessage("msg.invalid_template_file");
				throw ve;
			}								
			
			String tmplName = fs.getValue("TmplNameCreate");

			try {
				// project.xml was extracted just above, so parseZippedProjTemplate skips its own
				// unzip here, parses the file and then deletes it.
				doc = parseZippedProjTemplate(zipFilename, tempXmlPath, fs);
			} catch  (ServerException se) {
				// The ServerException message is a resource key such as
				// msg.xml_template_validation_exception. It is reused as the validation message
				// shown to the user.
				ve.addMessage(se.getMessage());
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
			
			Element docRoot = doc.getDocumentElement();
			Element structure = (Element) docRoot.getElementsByTagName("proj_structure").item(0);
			
        	// The structure element, not the document root, becomes the docRoot of the template
        	// build. The readers for reports and triggers go up to its parent to search more
        	// widely.
        	int templateKey = createProjectTemplateFromXML(company, user, tmplName, structure);
			
			// move zipXML to target location
			File _oldFile = new File(zipFilename);
			// Renaming puts the uploaded zip at <company base dir>/<templateKey>.zip, the path
			// where getXMLFileForDownload and toNewProject look for it.
			File _newFile = new File(makeXMLZipFilePath(company, templateKey));
			
			_oldFile.renameTo(_newFile);

	}
	
	/**
	 * unzip and extract the specific project template in xml format
	 * 
	 * @param fs <tt>FormSetting</tt> data
	 * @throws ServerException
	 */
	private Document parseZippedProjTemplate(String zipFilename, String tempXmlPath, FormSetting fs) throws ServerException {
		Document doc = null;
		
		// The archive must hold project.xml at its top level.
		String projXmlFilename = tempXmlPath + "/" + "project.xml";
		
		try {
			File xmlFile = new File(projXmlFilename);
			// The unzip is skipped when an earlier step has already extracted the file, as
			// parseXMLTemplate does.
			if(!xmlFile.exists()) {
				CtuUtil.unzip(zipFilename, tempXmlPath);
			}
		} catch(IOException ioe) {
			this.log.warn("parse zipped proj template: " + ioe);
        	throw new ServerException("msg.invalid_template_file");
		}
        try{
        	doc = getDocFromXML(projXmlFilename);
        }catch(SAXException saxe) {
        	// Marks the upload field so the form can point at it. The ServerException message is a
        	// resource key.
        	fs.markLabel("projtemplate_path");
        	this.log.warn("parse project template failed. ", saxe);
        	throw new ServerException("msg.xml_template_validation_exception");
        }catch(IOException ioe) {
        	fs.markLabel("projtemplate_path");
        	this.log.info("IOException occurs when parsing project template xml files", ioe);
        	throw new ServerException("msg.read_xml_template_failed");
        }
        
        // Delete this file
        try {
        	// The extracted XML is deleted after parsing while the zip stays in place, so the next
        	// caller unzips again.
        	File xmlFile = new File(projXmlFilename);
        	xmlFile.delete();
        } catch(Exception e){}
		
		return doc;
	}
	
    /**
     * Convert an xml file to xml document
     * 
     * @param xmlFile the <tt>File</tt> instance.
     * @return A <tt>Document</tt> instance.
     * @throws SAXException If there is an parser error.
     * @throws FileNotFoundException If the xmlFile does not exist.
     */
    @Override
    public Document getDocFromXML(File xmlFile)
	throws SAXException, IOException {
    	// Reads the same file twice. The SAX pass validates and reports problems through
    	// projTemplateValidatorErrorHandler, and the DOM pass then builds the Document that is
    	// returned. An exception from the first pass ends the method before the second one starts.
    	String vendorParserClass = "org.apache.xerces.parsers.SAXParser";
    	
    	// Both passes force the encoding of HttpLanguage.getTAIWANUTF() on the input. The file
    	// must therefore be written in that encoding, which is what createXMLFile uses during
    	// export.
    	String encoding = HttpLanguage.getTAIWANUTF().getEncoding();

        FileInputStream fis = null;
        Document doc = null;
        
        // Handle the first read used for validation.
        try {
        	fis = new FileInputStream(xmlFile);
            XMLReader reader = XMLReaderFactory.createXMLReader(vendorParserClass);
            reader.setErrorHandler(new projTemplateValidatorErrorHandler(log));
            reader.setFeature("http://xml.org/sax/features/validation", true);
            // external general entities are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // With external DTD loading off, a DOCTYPE that points to an external DTD is not read
            // during validation.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputSource inputSource = new InputSource(fis);
            inputSource.setEncoding(encoding);
            reader.parse(inputSource);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        
        // Handle the second read used to parsing and generate document.
        try {
        	fis = new FileInputStream(xmlFile);
            // The second pass does not validate; it only builds the DOM tree.
            DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputSource inputSource = new InputSource(fis);
            inputSource.setEncoding(encoding);
            parser.parse(inputSource);
            doc = parser.getDocument();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }

        return doc;
    }
    
    /**
     * Convert an xml file to xml document
     * 
     * @param xmlFilePath the xml document path and filename.
     * @return A <tt>Document</tt> instance.
     * @throws SAXException If there is an parser error.
     * @throws FileNotFoundException If the xmlFile does not exist.
     */
    @Override
    public Document getDocFromXML(String xmlFilePath)
	throws SAXException, IOException {
    	// Compose the xml file.
        File xmlFile = new File(xmlFilePath);

        // Convert the xml file to xml document.
        return getDocFromXML(xmlFile);
    }
	
	/**
	 * Determines the task-level UDA set data of an XML project template.
	 * 
	 * <ul>
	 * <li>reads key index, sorting index, sorting order and unique constraint
	 * of every task-level UDA set from the template</li>
	 * <li>collects the enabled SDA sets that are not user defined PDA, together
	 * with their SDA set bases</li>
	 * <li>for user defined PDA of a task-level UDA set, removes PDA fields from
	 * its key index, sorting index and order, and unique constraint</li>
	 * <li>project-level PDA are skipped</li>
	 * </ul>
	 * 
	 * @param user
	 *        The user calling this import
	 * @param _docRoot
	 *        The root element of the XML template
	 * @param ret_enabledSdaSets
	 *        StringBuilder used to return the 'enabled_sda_sets' value of the XML template
	 * @param ret_udaSetM2TaskLevelUdaSetDat
	 *        Map used to return the determined configuration settings for all task-level UDA sets 
	 * @throws ServerException if an error occurs
	 */
	protected void createProjectTemplateFromXML_determineTaskLevelUdaSetData(
			User user, Element _docRoot,
			StringBuilder ret_enabledSdaSets,
			Map<Integer, TaskLevelUdaSetData> ret_udaSetM2TaskLevelUdaSetDat
			) throws ServerException
	{
		// Both output containers are reset first, so the caller may pass containers it used
		// before.
		ret_udaSetM2TaskLevelUdaSetDat.clear();
		
		//> initialize default data and read config settings from template first
		for (int i=0; i<this.taskLevelUdaSets.length; i++) {
			TaskLevelUdaSetData data = new TaskLevelUdaSetData();
			
			// Missing or non-numeric values fall back to -1, -999 and 1, the same defaults as
			// TaskLevelUdaSetData's constructor. getInt logs a warning for each fallback it takes.
			data.keyIndex        = getInt(this.getElementValue(_docRoot, this.taskKeyIndexXmlTags[i]), -1);
			data.sortingIndex    = getInt(this.getElementValue(_docRoot, this.taskSortingIndexXmlTags[i]), -999);
			data.sortingOrder    = getInt(this.getElementValue(_docRoot, this.taskSortingOrderXmlTags[i]), 1);
			data.uniqueConstraint = this.getElementValue(_docRoot, this.taskUniqueConstXmlTags[i]);
			
			ret_udaSetM2TaskLevelUdaSetDat.put(this.taskLevelUdaSets[i], data);
		}
		
		//> process enabled SDA sets
		ret_enabledSdaSets.setLength(0);
		
		// Entries have the form udaSet:sdaSet. Example: "0:1,2:10001,-1:3" keeps "0:1" in the
		// output and treats 2:10001 as a user-defined PDA of set 2, whose fields are then stripped
		// from set 2's settings. -1:3 is dropped as project-level. A token without a colon, or
		// with non-numeric parts, throws NumberFormatException out of the method.
		List<String> orgEnabledSdaSets = CtuUtil.makeTokens(
				this.getElementValue(_docRoot, "enabled_sda_sets"), ",");
		
		for (String enabledSdaSet : orgEnabledSdaSets) {
			String[] udaSet_sdaSet = enabledSdaSet.split(":");
			int udaSet = Integer.parseInt(udaSet_sdaSet[0]);
			int sdaSet = Integer.parseInt(udaSet_sdaSet[1]);
			
			boolean isProjLevelPda = udaSet == -1;  // udaSet -1 denotes a project-level PDA
			boolean isCustomDefinedPda = sdaSet >= 10000 || isProjLevelPda;
			
			// data is null for a UDA set outside the six task-level sets. Such a set's bases are
			// then fetched into a throwaway list, so the call only serves to fail on an invalid
			// set.
			TaskLevelUdaSetData data = ret_udaSetM2TaskLevelUdaSetDat.get(udaSet);
			
			if (!isCustomDefinedPda) {
				//== simply add SDA sets not part of a user defined PDA to the enabled SDA sets
				ret_enabledSdaSets.append(
						(ret_enabledSdaSets.length() == 0) ? "" : ",").
					append(udaSet).append(":").append(sdaSet);
				
				//- if an exception occurs (e. g. because of an invalid UDA or
				//  SDA set) we give up and pass that exception instead of ignoring
				//  it here and failing later when passing these UDA and SDA settings
				(data != null ? data.sdaSetBaseList : new ArrayList<SdaSetBase>()).addAll(this.udaIF.getSdaSetBases(
						0, sdaSet, user));
		} else if (!isProjLevelPda && data != null) {
				//=== one of the user defined PDA of the task UDA sets
				
				if (this.createProjectTemplateFromXML_isPdaField(data.keyIndex)) {
					// A key index or sorting index that points at a PDA field (10000 or more) goes
					// back to its default. The custom PDA sets are left out of enabled_sda_sets
					// and out of the SDA definitions created later.
					data.keyIndex = -1;
				}
				
				if (this.createProjectTemplateFromXML_isPdaField(data.sortingIndex)) {
					data.sortingIndex = -999;
					data.sortingOrder = 1;
				}
				
				// Removes PDA fields from the comma list. Example: "3,10002,5" becomes "3,5".
				// Every token must be numeric, because the String overload of the check parses it.
				List<String> uniqueConstTokens = CtuUtil.makeTokens(data.uniqueConstraint, ",");
				data.uniqueConstraint = "";
				
				for (String token : uniqueConstTokens) {
					if (!this.createProjectTemplateFromXML_isPdaField(token)) {
						data.uniqueConstraint += (
								(data.uniqueConstraint.equals("") ? "" : ",") + token);
					}
				}
			}
		} //for (String enabledSdaSet : orgEnabledSdaSets)
	}
	
	/**
	 * @param _fieldKey
	 *        The field index to check
	 * @return
	 *        whether the passed field index is the index of a user defined PDA
	 */
	protected boolean createProjectTemplateFromXML_isPdaField(String _fieldKey) {
		return this.createProjectTemplateFromXML_isPdaField(
				Integer.parseInt(_fieldKey));
	}
	
	/**
	 * @param _fieldKey
	 *        The field index to check
	 * @return
	 *        whether the passed field index is the index of a user defined PDA
	 */
	protected boolean createProjectTemplateFromXML_isPdaField(int _fieldKey) {
		// 10000 is the same boundary the SDA-set check uses: set numbers and field indexes from
		// 10000 up count as user-defined PDA.
		return _fieldKey >= 10000;
	}


	/**
	 * Reads all uda elements and rewrites aggregated definitions that lack an aggregation pattern.
	 * A set-0 definition has its attr4 moved into the pattern and attr4 cleared, and every parent
	 * reference number it then reports is recorded with avg, sum, min or max. A set-1 definition
	 * with refNo r first produces a set -1 definition r+40, then gets the pattern "<kind>:<r+40>".
	 * Example: set 0 naming parent 5 for sum, followed by set 1 refNo 5, gives set -1 refNo 45 and
	 * the pattern "sum:45". Set-0 elements must precede set-1 ones.
	 */
	private List<UdaDef> getUdaDefsFromXML(Element docRoot) {
		HashMap parentAggregationRefNoTable = new HashMap();
		NodeList level0Elements = docRoot.getElementsByTagName("uda");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node UdaElement = level0Elements.item(i);
			UdaDef _udadef = createUdaDefFromXML((Element) UdaElement);
			if (_udadef.isAggregated() && _udadef.getUdaSet() != -1) {
				if (_udadef.getAggregationPattern() == null || _udadef.getAggregationPattern().equals("")) {
					if (_udadef.getUdaSet() == 0) {
						//public uda
						_udadef = createAggregateUdaDef(_udadef, _udadef.getUdaSet(), _udadef.getUdaRefNo(), "", _udadef.getUdaAttr4());
						
						if (_udadef.getParentUdaRefNoForAvgAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForAvgAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "avg");
						}
						if (_udadef.getParentUdaRefNoForSumAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForSumAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "sum");
						}
						if (_udadef.getParentUdaRefNoForMinAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForMinAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "min");
						}
						if (_udadef.getParentUdaRefNoForMaxAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForMaxAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "max");
						}							
					}
					else if (_udadef.getUdaSet() == 1) {
						//create proj uda first
						int byProjectUdaRefNo = _udadef.getUdaRefNo() + 40;
						String aggregateParentType = (String)parentAggregationRefNoTable.get((int) _udadef.getUdaRefNo());
						UdaDef projectUdadef = createAggregateUdaDef(_udadef, -1, byProjectUdaRefNo, "", "");
						result.add(projectUdadef);
						//then create personal uda that has info of corresponding public and project udas
						_udadef = createAggregateUdaDef(_udadef, _udadef.getUdaSet(), _udadef.getUdaRefNo(), "", aggregateParentType + ":" + byProjectUdaRefNo);
					}
				}
			}
			result.add(_udadef);
		}
		return result;
	}

	/**
	 * Produces one SdaDef per sda element anywhere below docRoot, in document order. Both key
	 * fields are 0, because the definitions are written under new keys later.
	 */
	private List<SdaDef> getSdaDefsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("sda");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node SdaElement = level0Elements.item(i);
			SdaDef _sdadef = createSdaDefFromXML((Element) SdaElement);
			result.add(_sdadef);
		}
		return result;
	}

	private List<BiaDef> getBiaDefsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("bia");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node biaElement = level0Elements.item(i);
			BiaDef _biadef = createBiaDefFromXML((Element) biaElement);
			result.add(_biadef);
		}
		return result;
	}

	private List<ProjIssueType> getIssueTypesFromXML(Element docRoot) {
		NodeList els = docRoot.getElementsByTagName("issue_type");
		List result = new ArrayList(els.getLength());
		for (int i = 0; i < els.getLength(); i++) {
			Element el = (Element) els.item(i);
			ProjIssueType it = new ProjIssueType();
			it.setIssueTypeKey(this.getElementAsInt(el, "issue_type_key"));
			it.setIssueTypeSeqNo(this.getElementAsInt(el, "issue_type_seq_no"));
			// Missing archive flags default to N and a missing menu group to 1. The issue type key
			// and sequence number become 0 when absent.
			it.setIsArchivedFlag(this.getElementValue(el, "is_archived_flag", "N"));
			it.setIsArchivedAppFlag(this.getElementValue(el, "is_archived_app_flag", "N"));
			it.setMenuGroupKey(this.getInt(this.getElementValue(el, "menu_group_key", "1")));
			result.add(it);
		}
		return result;
	}

	private List<IssueTypeMenuGroup> getIssueTypeMenuGroupsFromXML(Element docRoot) {
		NodeList els = docRoot.getElementsByTagName("issue_type_menu_group");
		List result = new ArrayList(els.getLength());
		for (int i = 0; i < els.getLength(); i++) {
			Element el = (Element) els.item(i);
			IssueTypeMenuGroup menuGroup = new IssueTypeMenuGroup();
			menuGroup.setMenuGroupKey(this.getInt(this.getElementValue(el, "menu_group_key", "1")));
			menuGroup.setMenuGroupName(this.getElementValue(el, "menu_group_name", ""));
			// A missing sort order becomes 999 and a missing name becomes empty.
			menuGroup.setSortOrder(this.getInt(this.getElementValue(el, "sort_order", "999")));
			result.add(menuGroup);
		}
		return result;
	}

	private List<ProjSubTeamBase> getSubTeamsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("subTeam");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node SubTeamElement = level0Elements.item(i);
			ProjSubTeamBase _subTeam = createSubTeamFromXML((Element) SubTeamElement);
			result.add(_subTeam);
		}
		return result;
	}

	/**
	 * Computes the values of the template's project-level UDAs from the first udaBriefs element
	 * below docRoot in document order. The values pass through ProjUda.processUdaInputValues with
	 * a fresh ValidationException, so invalid values do not stop the import.
	 * createProjectTemplateFromXML reads the first twenty entries of the result.
	 */
	private String[] getProjTemplateUdaValuesFromXML(Element docRoot, List<UdaDef> udaDefs) throws ServerException {
		FormSetting fs = new FormSetting();
		NodeList allUdaBriefs = docRoot.getElementsByTagName("udaBriefs");
		if (allUdaBriefs.getLength() > 0) {
			Element udaBriefs = (Element) allUdaBriefs.item(0);
			NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
			for (int i = 0; i < udaBriefList.getLength(); i++) {
				Element udaBrief = (Element) udaBriefList.item(i);
				String udaType = getElementValue(udaBrief, "uda_type") != null ? getElementValue(udaBrief, "uda_type").trim()
						: "";
				if (udaType.equals("9")) {
					String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
					String udaValue = getElementValue(udaBrief, "uda_value");
					String value_0 = "";
					String value_1 = "";
					if (udaValue != null && udaValue.length() > 0) {
						int semicolonIndex = udaValue.indexOf(";");
						if (semicolonIndex != -1) {
							value_0 = udaValue.substring(0, semicolonIndex);
							value_1 = udaValue.substring(semicolonIndex + 1);
						}
					}
					fs.put("uda" + udaRefNo + "_0", value_0);
					fs.put("uda" + udaRefNo + "_1", value_1);
				} else {
					fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
				}
			}
		}
		ProjUda projUda = new ProjUda(udaDefs);
		int taskKeyIndex = -1;
		return projUda.processUdaInputValues(null, 20, 40, taskKeyIndex, projUda.getProjectUdaOrder(), fs, new ValidationException(),
				false, true);
	}

	/**
	 * Same as the UDA variant, for SDAs. SDA briefs carry no type, so a reference-number-to-type
	 * map is built from the parsed definitions. Invalid values are likewise dropped through a
	 * throwaway ValidationException.
	 */
	private String[] getProjTemplateSdaValuesFromXML(Element docRoot, List<SdaDef> sdaDefs) throws ServerException {
		FormSetting fs = new FormSetting();
		NodeList allSdaBriefs = docRoot.getElementsByTagName("sdaBriefs");
		if (allSdaBriefs.getLength() > 0) {
			HashMap refNoM2Type = new HashMap();
			for (SdaDef sdaDef:sdaDefs) {
				refNoM2Type.put(String.valueOf(sdaDef.getSdaRefNo()), String.valueOf(sdaDef.getSdaType()));
			}
			Element sdaBriefs = (Element) allSdaBriefs.item(0);
			NodeList sdaBriefList = sdaBriefs.getElementsByTagName("sdaBrief");
			for (int i = 0; i < sdaBriefList.getLength(); i++) {
				Element sdaBrief = (Element) sdaBriefList.item(i);
				String sdaRefNo = getElementValue(sdaBrief, "sda_ref_no");
				String sdaType = (String) refNoM2Type.get(sdaRefNo);
				sdaType = sdaType == null ? "" : sdaType;
				if (sdaType.equals("9")) {
					String sdaValue = getElementValue(sdaBrief, "sda_value");
					String value_0 = "";
					String value_1 = "";
					if (sdaValue != null && sdaValue.length() > 0) {
						int semicolonIndex = sdaValue.indexOf(";");
						if (semicolonIndex != -1) {
							value_0 = sdaValue.substring(0, semicolonIndex);
							value_1 = sdaValue.substring(semicolonIndex + 1);
						}
					}
					fs.put("sda" + sdaRefNo + "_0", value_0);
					fs.put("sda" + sdaRefNo + "_1", value_1);
				} else {
					fs.put("sda" + getElementValue(sdaBrief, "sda_ref_no"), getElementValue(sdaBrief, "sda_value"));
				}
			}
		}
		int taskKeyIndex = -1;
		ProjSda projSda = new ProjSda(sdaDefs);
		return projSda.processSdaInputValues(null, 20, 0, taskKeyIndex, projSda.getSdaOrder(-1), fs, new ValidationException(),
				false, null, true);
	}

	/**
	 * Public reports are searched from docRoot's parent, as are rules, conditions, notifications
	 * and mails below, so they are found anywhere under that parent and not only inside
	 * proj_structure.
	 */
	private List<TaskReport> getPublicReportsFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("publicReport");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node publicReportElement = level0Elements.item(i);
			TaskReport _tasKReport = createTaskReportFromXML((Element) publicReportElement);
			result.add(_tasKReport);
		}
		return result;
	}

	private List<Rule> getRulesFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("rule");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node ruleElement = level0Elements.item(i);
			Rule rule = createRuleFromXML((Element) ruleElement);
			result.add(rule);
		}
		return result;
	}

	private List<Condition> getConditionsFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("condition");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node condElement = level0Elements.item(i);
			Condition cond = createConditionFromXML((Element) condElement);
			result.add(cond);
		}
		return result;
	}

	private List<TaskNotification> getTaskNotificationsFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("taskNotification");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node tnElement = level0Elements.item(i);
			TaskNotification tn = createTaskNotificationFromXML((Element) tnElement);
			result.add(tn);
		}
		return result;
	}

	private List<TriggerMail> getTriggerMailsFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("triggerMail");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node tnElement = level0Elements.item(i);
			TriggerMail mail = (TriggerMail) createTriggerMailFromXML((Element) tnElement);
			result.add(mail);
		}
		return result;
	}

	/**
	 * Both leading keys are 0, because the definition is written under the template key later.
	 * Missing numeric fields become 0 with a logged warning.
	 */
	private SdaDef createSdaDefFromXML(Element SdaElement) {
		return new SdaDef(
				0,
				0,
				this.getInt(this.getElementValue(SdaElement, "uda_set")),
				this.getInt(this.getElementValue(SdaElement, "sda_ref_no")),
				this.getInt(this.getElementValue(SdaElement, "sda_type")),
				this.getInt(this.getElementValue(SdaElement, "sda_set")),
				this.getElementValue(SdaElement, "sda_name"),
				this.getInt(this.getElementValue(SdaElement, "sda_seq_no")),
				this.getElementValue(SdaElement, "sda_is_in_summary_view"),
				this.getElementValue(SdaElement, "sda_selections"),
				this.getInt(this.getElementValue(SdaElement, "sda_default_selection_index")),
				this.getElementValue(SdaElement, "sda_allow_multiple_selection"),
				this.getElementValue(SdaElement, "sda_attr1"),
				this.getElementValue(SdaElement, "sda_attr2"),
				this.getElementValue(SdaElement, "sda_attr3"),
				this.getElementValue(SdaElement, "sda_attr4"),
				this.getElementValue(SdaElement, "sda_attr5"),
				this.getElementValue(SdaElement, "sda_attr6"),
				this.getElementValue(SdaElement, "allow_worker_edit"),
				this.getElementValue(SdaElement, "sda_is_required"),
				this.getElementValue(SdaElement, "enabled_flag"),
				this.getElementValue(SdaElement, "appear_for_setting")
				);
	}

	private UdaDef createUdaDefFromXML(Element UdaElement) {
		//check old uda types
		int udaType = this.getInt(this.getElementValue(UdaElement, "uda_type"));
		if (udaType == 1 || udaType == 11) { //map old types 1 and 11 to type 8
			udaType = 8;
		}
		// Types other than 1 and 11 pass through unchanged, and both key fields are 0, as in the
		// SDA reader.
		return new UdaDef(
				0,
				0,
				this.getInt(this.getElementValue(UdaElement, "uda_ref_no")),
				udaType,
				this.getInt(this.getElementValue(UdaElement, "uda_set")),
				this.getElementValue(UdaElement, "uda_name"),
				this.getInt(this.getElementValue(UdaElement, "uda_seq_no")),
				this.getElementValue(UdaElement, "uda_is_in_summary_view"),
				this.getElementValue(UdaElement, "uda_selections"),
				this.getInt(this.getElementValue(UdaElement, "uda_default_selection_index")),
				this.getElementValue(UdaElement, "uda_allow_multiple_selection"),
				this.getElementValue(UdaElement, "uda_attr1"),
				this.getElementValue(UdaElement, "uda_attr2"),
				this.getElementValue(UdaElement, "uda_attr3"),
				this.getElementValue(UdaElement, "uda_attr4"),
				this.getElementValue(UdaElement, "uda_attr5"),
				this.getElementValue(UdaElement, "uda_attr6"),
				this.getElementValue(UdaElement, "allow_worker_edit"),
				this.getElementValue(UdaElement, "uda_is_required"),
				this.getElementValue(UdaElement, "aggregation_pattern"),
				this.getElementValue(UdaElement, "aggregate_from_here"),
				this.getElementValue(UdaElement, "allow_view_user_groups"),
				this.getElementValue(UdaElement, "allow_edit_user_groups"),
				this.getElementValue(UdaElement, "allow_lock_user_groups"),
				this.getElementValue(UdaElement, "uda_select_print_type")
				);
	}

	private ProjSubTeamBase createSubTeamFromXML(Element SubTeamElement) {
		// Keeps the keys from the XML. createSubTeam uses getProjSubTeamKey() as the old key that
		// it maps to a newly drawn one.
		return new ProjSubTeamBase(
				this.getInt(this.getElementValue(SubTeamElement, "subTeam_proj_key")),
				this.getInt(this.getElementValue(SubTeamElement, "subTeam_key")),
				this.getElementValue(SubTeamElement, "subTeam_name")
				);
	}
	
	/**
	 * Copies a definition with a new set, reference number and attr4, and with the last argument
	 * placed in the aggregation-pattern slot. Both key fields stay 0.
	 */
	private UdaDef createAggregateUdaDef(UdaDef _tempUdadef, int udaSet, int udaRefNo, String udaAttr4, String aggregateParent) {
		return new UdaDef(
				0,
				0,
				udaRefNo,
				_tempUdadef.getUdaType(),
				udaSet,
				_tempUdadef.getUdaName(),
				_tempUdadef.getUdaSeqNo(),
				_tempUdadef.getUdaIsInSummaryView(),
				_tempUdadef.getUdaSelections(),
				_tempUdadef.getUdaDefaultSelectionIndex(),
				_tempUdadef.getUdaAllowMultipleSelection(),
				_tempUdadef.getUdaAttr1(),
				_tempUdadef.getUdaAttr2(),
				_tempUdadef.getUdaAttr3(),
				udaAttr4,
				_tempUdadef.getUdaAttr5(),
				_tempUdadef.getUdaAttr6(),
				_tempUdadef.getAllowWorkerEdit(),
				_tempUdadef.getUdaIsRequired(),
				aggregateParent,
				_tempUdadef.getAggregateFromFlag(),
				_tempUdadef.getAllowViewUserGroups(),
				_tempUdadef.getAllowEditUserGroups(),
				_tempUdadef.getAllowLockUserGroups(),
				_tempUdadef.getUdaSelectPrintType()
				);
	}

	/**
	 * Owner, project and report keys are 0. The two blank strings after repeat_modifier match the
	 * ones updateTaskReportEmailInfo writes later. A missing task filter gets "-1,P,L,D,C,F" and a
	 * missing task-status flag gets N.
	 */
	private TaskReport createTaskReportFromXML(Element taskReportElement) {
		return new TaskReport(
				0,
				0,
				0,
				this.getInt(this.getElementValue(taskReportElement, "uda_set")),
				0,
				this.getElementValue(taskReportElement, "report_name"),
				this.getElementValue(taskReportElement, "query"),
				this.getElementValue(taskReportElement, "task_attrs"),
				this.getElementValue(taskReportElement, "topic_attrs"),
				this.getElementValue(taskReportElement, "format"),
				this.getInt(this.getElementValue(taskReportElement, "email_time")),
				this.getInt(this.getElementValue(taskReportElement, "repeat_type")),
				this.getElementValue(taskReportElement, "repeat_modifier"),
				"",
				"",
				this.getElementValue(taskReportElement, "show_task_id"),
				this.getElementValue(taskReportElement, "show_task_desc"),
				this.getElementValue(taskReportElement, "show_created_at"),
				this.getElementValue(taskReportElement, "show_created_by"),
				this.getElementValue(taskReportElement, "show_last_modified_at"),
				this.getElementValue(taskReportElement, "show_topic_owner"),
				this.getElementValue(taskReportElement, "show_owner"),
				this.getElementValue(taskReportElement, "show_state"),
				this.getElementValue(taskReportElement, "show_path"),
				this.getElementValue(taskReportElement, "show_is_archived"),
				this.getElementValue(taskReportElement, "show_task_filter", "-1,P,L,D,C,F"),
				this.getElementValue(taskReportElement, "grouping_attrs"),
				this.getElementValue(taskReportElement, "sorting_attrs"),
				this.getElementValue(taskReportElement, "is_public"),
				this.getElementValue(taskReportElement, "show_wbs_code"),
				this.getElementValue(taskReportElement, "show_task_status", "N")
				);
	}

	/**
	 * rule_obj_key keeps the exported key, which is used only to match the rule with its
	 * conditions, notifications and mails. The rule is written under a fresh key.
	 */
	private Rule createRuleFromXML(Element ruleElement) {
		return new Rule(
				this.getInt(this.getElementValue(ruleElement, "rule_obj_key")),
				0,
				this.getElementValue(ruleElement, "rule_name"),
				this.getElementValue(ruleElement, "apply_for_flag"),
				this.getElementValue(ruleElement, "to_email_flag"),
				this.getElementValue(ruleElement, "to_alert_flag"),
				this.getElementValue(ruleElement, "to_moveto_flag"),
				this.getElementValue(ruleElement, "to_set_value_flag"),
				this.getElementValue(ruleElement, "to_archive_flag"),
				this.getElementValue(ruleElement, "to_do_remote_call_flag"),
				this.getInt(this.getElementValue(ruleElement, "service_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "alert_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "moveto_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "uda_set")),
				this.getInt(this.getElementValue(ruleElement, "uda_ref_no")),
				this.getElementValue(ruleElement, "uda_value"),
				this.getElementValue(ruleElement, "is_enabled_flag"),
				this.getElementValue(ruleElement, "is_archived_flag"),
				this.getElementValue(ruleElement, "remote_protocol"),
				this.getElementValue(ruleElement, "remote_host"),
				this.getElementValue(ruleElement, "remote_tcp_port"),
				this.getElementValue(ruleElement, "remote_url_path"),
				this.getElementValue(ruleElement, "remote_client_class"),
				this.getInt(this.getElementValue(ruleElement, "returnType")),
				this.getElementValue(ruleElement, "op_namespace_uri"),
				this.getElementValue(ruleElement, "op_name"),
				"",
				this.getElementValue(ruleElement, "is_local"),
				this.getElementValue(ruleElement, "is_async")
			);
	}

	/**
	 * Keeps both exported keys. rule_obj_key ties the condition to its rule, and cond_obj_key lets
	 * a notification's main condition be recognised and remapped.
	 */
	private Condition createConditionFromXML(Element conditionElement) {
		return new Condition(
				this.getInt(this.getElementValue(conditionElement, "cond_obj_key")),
				this.getInt(this.getElementValue(conditionElement, "rule_obj_key")),
				this.getInt(this.getElementValue(conditionElement, "case_on")),
				this.getInt(this.getElementValue(conditionElement, "uda_set")),
				this.getInt(this.getElementValue(conditionElement, "uda_ref_no")),
				this.getInt(this.getElementValue(conditionElement, "operator")),
				this.getElementValue(conditionElement, "threshold"),
				this.getElementValue(conditionElement, "tolerance"),
				this.getElementValue(conditionElement, "is_floating_condition_flag"),
				this.getElementValue(conditionElement, "logical_operator")
			);
	}

	/**
	 * company_key and proj_obj_key are read from the XML, but the import writes its own company
	 * key and template key instead.
	 */
	private TaskNotification createTaskNotificationFromXML(Element taskNotificationElement) {
		return new TaskNotification(
				this.getInt(this.getElementValue(taskNotificationElement, "notify_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "rule_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "company_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "proj_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "main_cond_obj_key")),
				this.getElementValue(taskNotificationElement, "additional_cond_obj_keys"),
				this.getElementValue(taskNotificationElement, "notify_type_flag"),
				this.getElementValue(taskNotificationElement, "send_as_outlook_event_flag"));
	}

	/**
	 * As with notifications, the mail's company and project keys from the XML are replaced by the
	 * import's own keys when the mail is written.
	 */
	private TriggerMail createTriggerMailFromXML(Element taskNotificationElement) {
		return new TriggerMail(this.getInt(this.getElementValue(taskNotificationElement, "mail_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "rule_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "company_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "proj_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "repeat_gap")),
				this.getElementValue(taskNotificationElement, "mail_to"),
				this.getElementValue(taskNotificationElement, "sub_teams"),
				this.getElementValue(taskNotificationElement, "rcpt_list"),
				this.getElementValue(taskNotificationElement, "user_group_list"),
				this.getElementValue(taskNotificationElement, "contact_list"),
				this.getElementValue(taskNotificationElement, "uid_specified_in_uda"),
				this.getElementValue(taskNotificationElement, "func_mgr_of_uid_specified_in_uda"),
				this.getElementValue(taskNotificationElement, "subject"),
				this.getElementValue(taskNotificationElement, "body"));
	}

    private static final String XMLFilePrifixes[] = new String[] {
        "PROJECT", "TASKS", "REQUIRED_DOCS", "SUBTEAMS", "UDAS", "TOPICS", "TASK_DEPENDENCY", "USER_GROUPS", "DOC_DIRS", "MISSUE_SETTINGS"
    };
    private BiaDef createBiaDefFromXML(Element BiaElement)
    {
        // A missing detail-view flag defaults to Y. Other missing text fields become empty and
        // missing numbers become 0.
        return new BiaDef(
                0, 0,
                getInt(getElementValue(BiaElement, "bia_ref_no")),
                getInt(getElementValue(BiaElement, "bia_type")),
                getInt(getElementValue(BiaElement, "bia_set")),
                getInt(getElementValue(BiaElement, "bia_seq_no")),
                getElementValue(BiaElement, "bia_is_in_detail_view", "Y"),
                getElementValue(BiaElement, "bia_is_in_summary_view"),
                getElementValue(BiaElement, "bia_is_required"),
                getElementValue(BiaElement, "allow_view_user_groups"),
                getElementValue(BiaElement, "allow_edit_user_groups"),
                getElementValue(BiaElement, "allow_lock_user_groups"),
                getElementValue(BiaElement, "isSecretShow")
        );
    }
    /**
     * Missing or malformed values, null included, yield 0 with a logged warning.
     */
    private int getInt(String intValue)
    {
        return getInt(intValue, 0);
    }
    /**
     * Integer.parseInt also throws NumberFormatException for null, so every input that cannot be
     * parsed takes the default.
     */
    private int getInt(String intValue, int defaultValue)
    {
        try {
            return Integer.parseInt(intValue);
        } catch(NumberFormatException nfe) {
            log.warn(nfe.getMessage());
        }
        return defaultValue;
    }
    /**
     * Long counterpart of getInt; the import uses it for the budget.
     */
    private long getLong(String longValue, long defaultValue)
    {
        try {
            return Long.parseLong(longValue);
        } catch(NumberFormatException nfe) {
            log.warn(nfe.getMessage());
        }
        return defaultValue;
    }
    private String getElementValue(Element docRoot, String elementName, String defaultValue)
    {
        String result = getElementValue(docRoot, elementName);
        // An empty result, which also covers a missing element, is replaced by defaultValue.
        return result.isEmpty() ? defaultValue : result;
    }
    /**
     * Returns the trimmed text of elementName anywhere below docRoot, and never null. When several
     * elements share the name, the last one in document order wins, and within it the last text
     * child. Only TEXT_NODE children count, so CDATA sections are not read. Example: asking a root
     * element for uda_set while its descendants hold several uda_set tags returns the final one's
     * value.
     */
    private String getElementValue(Element docRoot, String elementName)
    {
        String elementValue = "";
        NodeList level0Elements = docRoot.getElementsByTagName(elementName);
        for (int i=0; i < level0Elements.getLength(); ++i) {
            Node level0Element = level0Elements.item(i);
            if (level0Element.hasChildNodes()) {
                NodeList level1Elements = level0Element.getChildNodes();
                for (int j=0; j < level1Elements.getLength(); ++j) {
                    Node level1Element = level1Elements.item(j);
                    if (level1Element.getNodeType() == Node.TEXT_NODE) {
                        elementValue = level1Element.getNodeValue().trim();
                    }
                }
            }
        }
        return elementValue;
    }
    /**
     * Copies each filtered web-service trigger to the template. The rule gets a new trigger_key
     * value, and each condition and rule parameter gets its own new key, all pointing at the new
     * rule.
     */
    final void createWebserviceTrigger(int companyKey, int templateKey, List<Trigger> triggerList)
    {
        log.info("copy webservice triggers...  found {}", Integer.valueOf(triggerList.size()));
        for (Trigger t : triggerList) {
            int ruleObjKey = genKey.genKey("trigger_key");
            Rule rule = t.getRule();
            TriggerDao.createTriggerRule(
                ruleObjKey,
                templateKey,
                rule.getRuleName(),
                rule.getApplyForFlag(),
                rule.getToEmailFlag(),
                rule.getToAlertFlag(),
                rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(),
                rule.getToDoRemoteCallFlag(),
                rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(),
                rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(),
                rule.getIsEnabledFlag());
           
            for (Condition cond : t.getCondition()) {
                int condObjKey = genKey.genKey("trigger_key");
                TriggerDao.createTriggerCondition(
                        condObjKey,
                        ruleObjKey,
                        cond.getCaseOn(),
                        cond.getUdaSet(),
                        cond.getUdaRefNo(),
                        cond.getOperator(),
                        cond.getThreshold(),
                        cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
            }

            for (RuleParameter p : t.getParams()) {
                int parameterKey = genKey.genKey("trigger_key");
                // Parameters carry the company key, which the rule and condition rows here do not.
                TriggerDao.createRuleParameter(
                    companyKey,
                    ruleObjKey,
                    parameterKey,
                    p.getSeqNO(),
                    p.getValueColumn(),
                    p.getValue());
            }
        }

    }
    private String makeTempXMLPath(Company company)
    {
        // Each call starts from an empty <company tmp>/tmp: the files inside are deleted and then
        // the folder itself. File.delete does not remove a non-empty subdirectory, so a nested
        // folder keeps the parent folder in place as well.
        String filePath = (companyIF.getTmpDir(company)) + "/tmp";
        File dir = new File(filePath);
        // remove a temp folder left from an earlier export
        if(dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++ )
                files[i].delete();
            dir.delete();
        }
        return filePath;
    }


    /**
     * Builds the download and import path of a template. Example: template 123 maps to <company
     * base dir>/123.zip.
     */
    private String makeXMLZipFilePath(Company company, int templateKey)
    {
        String targetDir = companyIF.getCompanyBaseDir(company);
        return targetDir + "/" + templateKey + ".zip";
    }
    private void deleteXMLFile(Company company, int templateKey) 
    {
        String filePath = makeXMLZipFilePath(company, templateKey);
        File file = new File(filePath);
        log.info("delete zip file contains project data: " + filePath);
        file.delete();
    }
    /**
     * Returns the path of the template's zip, building it first when the file is missing. The
     * fallback export runs synchronously with every option off and no UDA sets. Topics, tasks,
     * required docs, reports and triggers are therefore left out, while structure, folders, colour
     * tags and resource estimates are written. A key of 0 or less returns null without touching
     * the disk.
     */
    @Override
    public String getXMLFileForDownload(
            Company company,
            int template_key, 
            Context cont
            ) throws ServerException {
        
        if(template_key <= 0)
            return null;
        String filePath = makeXMLZipFilePath(company, template_key);
        File file = new File(filePath);
        if(!file.exists()) {
            TMTemplate template = getTMTemplate(template_key,company);
            ProjTemplate tmpl = template.getProjTemplate();
            Project proj = projectIF.getProject(company,tmpl.getProjObjKey());
            exportDataAsXMLFiles(company.getDomainId(), company.getCompanyId(), proj.getProjObjKey(), template_key, cont, false, false, false, false, false, false, false, null);                  
        }
        return filePath;
    }

    private void checkUdaSetDependencies(List<String> udaSetList) {
        // UDA set 0 is exported as well whenever set 2, 3, 4, 6 or 7 is selected.
        
        if (udaSetList == null)
            return;
        
        if (udaSetList.contains(Integer.toString(0)))
            return;
        
        if (udaSetList.contains(Integer.toString(2))
            || udaSetList.contains(Integer.toString(3))
            || udaSetList.contains(Integer.toString(4))
            || udaSetList.contains(Integer.toString(6))
            || udaSetList.contains(Integer.toString(7))) {
            // Inserts "0" at the front, so the list must be modifiable. Example: ["3","6"] becomes
            // ["0","3","6"], while ["1"] stays as it is.
            udaSetList.add(0, Integer.toString(0));
        }
    }
   
    
    /*
     * Collects a required document of type 2 or 5 that is neither a subdoc
     * nor archived, and records how many copies of it are to be filled.
     */
    private void setRequireDoc(int level,  Doc doc, List<Doc> docs, Map<String, String> toBeFilled, Set<Integer> existUdaSet0TaskKeySet, Company company, Map<Integer, Doc> docObjKeyMap) throws ServerException{
        if((doc.getDocType() == 2 || doc.getDocType() == 5)
            && !doc.isSubdoc()
            && !doc.isArchived()
            && doc.isRequired()
            ) {
            // codoc: 
            if(doc.getDocType() == 5) {
                // A co-doc of type 5 records the number of its sub co-docs as the count to be
                // filled.
                int number = docIF.getSubCodocNumber(doc, company);
                toBeFilled.put(Integer.toString(doc.getDocObjKey()), Integer.toString(number));
            }
            else if(doc.getDocType() == 2) {
                // A type-2 doc counts once. Its containing folder doc, when docObjKeyMap has it,
                // is added before the doc with the count 0, so the folder travels along without
                // having to be filled.
                toBeFilled.put(Integer.toString(doc.getDocObjKey()), "1");
                
                if(doc.getFolderObjKey() > 0) {
                    Doc folderDoc = docObjKeyMap.get(doc.getFolderObjKey());
                    
                    if(folderDoc != null) {
                        toBeFilled.put(Integer.toString(folderDoc.getDocObjKey()), "0");
                        docs.add(folderDoc);                    
                    }
                }
            }
            docs.add(doc);
        }
    }
    
    private int getLevel(Project proj, int objKey)
    {
        // Classifies a doc's parent key. The project itself gives 2, a topic of a three-tier
        // project or a node of the doc-holding tree gives 1, and anything else gives 0.
        // exportDataAsXMLFiles treats level 0 as task-level docs.
        TreeRoot treeRoot = proj.getTreeRoot();
        TreeRoot dRoot = proj.getDocHoldingTreeRoot();
        if( proj.getProjObjKey() == objKey)
            return 2;
        else if( (proj.getProjBase().isThreeTier() && treeRoot.getTreeNode(objKey) != null) || (dRoot.getTreeNode(objKey) != null))
            return 1;
        else
            return 0;        
    }
    /**
     * Renders the view to a string through NotifierIF, then writes it to xmlDirPath/xmlFileName in
     * the language's encoding. closeQuietly on the BufferedWriter closes the whole stream chain
     * beneath it.
     */
    private void createXMLFile(String xmlDirPath, String wm, String xmlFileName, Context cont, HttpLanguage lang) throws IOException, ServerException
    {
        String xmlString = notifierIF.writeTemplateToString(wm, cont);
        BufferedWriter bw = null;
        try {
            FileOutputStream fos = new FileOutputStream(xmlDirPath + "/" + xmlFileName);
            OutputStreamWriter osw = new OutputStreamWriter(fos, lang.getEncoding());
            bw = new BufferedWriter(osw);
            bw.write(xmlString);
        }
        finally{
            
            IOUtils.closeQuietly(bw);
        }
    }
    
    /**
     * Deletes the plain files inside xmlDir and then xmlDir itself; the export writes only
     * project.xml there.
     */
    private void deleteTempXmlDir(File xmlDir) {
        if(!xmlDir.exists())
            return;
        File[] files = xmlDir.listFiles();
        for(int i = 0; i < files.length; i++) {
            File file = files[i];
            if(file.isFile())
                file.delete();
        }
        xmlDir.delete();        
    }
    /**
     * Collects report briefs stored under fromProjKey with owner key 0, for every task-level UDA
     * set from 0 to 8. Owner 0 is the owner that the template-side writers use.
     */
    private List<TaskReportBrief> getPublicReportsFromProjTemplate(int companyKey, int fromProjKey)
    {
        List<TaskReportBrief> reports = new ArrayList<>();

       for( int udaSet = 0; udaSet <= 8; ++udaSet) {
            if(ProjUda.isUdaSetOfTaskLevel(udaSet)) {
                reports.addAll(TaskReportDao.loadTaskReportBriefs(companyKey, 0, fromProjKey, udaSet));
            }
        }
        return reports;        
    }


	/**
	 * Loads each full report with one DAO call per brief, keeping the brief order.
	 */
	private List<TaskReport> getTaskReportFromTaskReportBrief(final List<TaskReportBrief> list) {

		final List<TaskReport> result = new ArrayList<TaskReport>();

		for (final TaskReportBrief taskReportBrief : list) {

			result.add(TaskReportDao.loadTaskReport(taskReportBrief.getReportKey()));

		}

		return result;
	}

	/**
	 * Rebuilds a project's template in place. It finds the template key, keeps the original
	 * creator, deletes the template and writes it again from the current project under the same
	 * key, with the form deciding what is copied. The monitor is taken here and again inside
	 * createProjTemplateRelated on the same thread, which Java's reentrant monitors allow.
	 */
	@Transactional
	@Override
	public void updateProjectTemplate(final Project project, final Company company, final FormSetting fs, final WebContext ctx)
			throws ServerException {
		final ProjectBase projmgt = project.getProjBase();
		final int oldTempKey = getProjTempKey(projmgt.getProjObjKey(), company);
		final TMTemplate tm = getTMTemplate(oldTempKey, company);
		final ProjTemplate pt = tm.getProjTemplate();

		// the old template is removed first and then rebuilt from the project
		synchronized (getLockerByCompany(company.getCompanyKey())) {
			this.deleteProjTemplate(oldTempKey, company, fs);

			createProjectTemplate(pt.getCreatedBy(), project, company, fs, ctx, oldTempKey);
		}

	}

	/**
	 * Renames or re-describes a template by copying it to a new key. The row is written again with
	 * the form's name, description, type, labels and access flags, and the remaining columns come
	 * from the loaded template. Then UDA definitions, project processes and sub-teams are copied
	 * from the old key, and the old template is deleted. These three kinds of data are the only
	 * ones this method carries to the new key.
	 */
	@Override
	@Transactional
	public void admin_do_update(final ProjTemplate projtemplate, final Company company, final FormSetting fs)
			throws ValidationException, ServerException {
		final int oldTempKey = getProjTempKey(projtemplate.getProjObjKey(), company);
		int newTempKey = 0;
		final ValidationException ve = new ValidationException();
		// A blank update_proj_template_name stops the update before anything is written.
		BasicValidation.validateEmpty(fs, "update_proj_template_name", false, ve);
		if (ve.hasMessage()) {
			throw ve;
		} else {
			final int companyKey = company.getCompanyKey();
			final List subTeams = projectIF.getSubteamList(oldTempKey);
			// Sub-team keys are drawn outside the lock, one for each sub-team of the old template.
			final List subTeamKeys = makeObjKeyList(subTeams, "proj_sub_team_key");
			synchronized (getLockerByCompany(company.getCompanyKey())) {
				newTempKey = genKey.genKey("obj_key");

				// check_task_access falls back to the stored flag when the form lacks it. The
				// other form-driven slots take the form's values as given.
				ProjTemplateDao.createProjTemplate(newTempKey, companyKey, projtemplate.getProjObjKey(),
						fs.getValue("update_proj_template_name"), fs.getValue("TmplDescUpdate"),
						fs.getValue("proj_type"), projtemplate.getCreatedBy(), fs.getValue("topic_label"),
						fs.getValue("task_label"), projtemplate.getSecondTaskLabel(),
						projtemplate.getThirdTaskLabel(), projtemplate.getFourthTaskLabel(),
						projtemplate.getFifthTaskLabel(), projtemplate.getSixthTaskLabel(),
						fs.getValue("check_topic_access"), fs.getValue("check_task_access",
								projtemplate.getCheckTaskAccessFlag()),
						projtemplate.getIsThreeTierFlag(), projtemplate.getTaskKeyIndex(),
						projtemplate.getSecondTaskKeyIndex(), projtemplate.getThirdTaskKeyIndex(),
						projtemplate.getFourthTaskKeyIndex(), projtemplate.getFifthTaskKeyIndex(),
						projtemplate.getSixthTaskKeyIndex(), projtemplate.getTaskSortingIndex(),
						projtemplate.getSecondTaskSortingIndex(), projtemplate.getThirdTaskSortingIndex(),
						projtemplate.getFourthTaskSortingIndex(), projtemplate.getFifthTaskSortingIndex(),
						projtemplate.getSixthTaskSortingIndex(), projtemplate.getTaskSortingOrder(),
						projtemplate.getSecondTaskSortingOrder(), projtemplate.getThirdTaskSortingOrder(),
						projtemplate.getFourthTaskSortingOrder(), projtemplate.getFifthTaskSortingOrder(),
						projtemplate.getSixthTaskSortingOrder(), projtemplate.getProjBiaInvisibility(),
						projtemplate.getProhibitTaskBatchEdit(), projtemplate.getProhibitTaskArchive(),
						projtemplate.getProhibitTaskMove(), projtemplate.getIsGanttEnabledFlag(),
						projtemplate.getIsTaskFlowEnabledFlag(), projtemplate.getIsDocFlowEnabledFlag(),
						projtemplate.getIsDocDeliveryEnabledFlag(), projtemplate.getIsDocSecurityEnabledFlag(),
						projtemplate.getIsSPProjFlag(), projtemplate.getReportPeriod(),
						projtemplate.getLoadCustomizedRptFlag(), projtemplate.getUseWorkingDayFlag(),
						projtemplate.getEnabledUdaSets(), projtemplate.getEnabledSdaSets(),
						projtemplate.getTaskflowEnabledUdaSets(), projtemplate.getIncludeDataFlag(),
						projtemplate.getProjResourceEnabledFlag(), projtemplate.getMarsEnabledFlag(),
						projtemplate.getIsFromImport(),

						projtemplate.getObjective(), projtemplate.getDeliverables(), projtemplate.getBudget(),
						projtemplate.getResources(), projtemplate.getAssumptions(), projtemplate.getConstraints(),
						projtemplate.getOthers(), projtemplate.getAuthorizedAt(), projtemplate.getProjImportance(),
						projtemplate.getCpMarkedByFlag(), projtemplate.getCpFloatCriteria(),
						projtemplate.getUdaSet0UniqueConstraint(), projtemplate.getUdaSet1UniqueConstraint(),
						projtemplate.getUdaSet2UniqueConstraint(), projtemplate.getUdaSet3UniqueConstraint(),
						projtemplate.getUdaSet4UniqueConstraint(), projtemplate.getUdaSet6UniqueConstraint(),
						projtemplate.getUdaSet7UniqueConstraint(),

						projtemplate.getSda0(), projtemplate.getSda1(), projtemplate.getSda2(),
						projtemplate.getSda3(), projtemplate.getSda4(), projtemplate.getSda5(),
						projtemplate.getSda6(), projtemplate.getSda7(), projtemplate.getSda8(),
						projtemplate.getSda9(), projtemplate.getSda10(),

						projtemplate.getSda11(), projtemplate.getSda12(), projtemplate.getSda13(),
						projtemplate.getSda14(), projtemplate.getSda15(), projtemplate.getSda16(),
						projtemplate.getSda17(), projtemplate.getSda18(), projtemplate.getSda19(),

						projtemplate.getUda20(), projtemplate.getUda21(), projtemplate.getUda22(),
						projtemplate.getUda23(), projtemplate.getUda24(), projtemplate.getUda25(),
						projtemplate.getUda26(), projtemplate.getUda27(), projtemplate.getUda28(),
						projtemplate.getUda29(), projtemplate.getUda30(), projtemplate.getUda31(),
						projtemplate.getUda32(), projtemplate.getUda33(), projtemplate.getUda34(),
						projtemplate.getUda35(), projtemplate.getUda36(), projtemplate.getUda37(),
						projtemplate.getUda38(), projtemplate.getUda39(),

						projtemplate.getEmailNotifyRules(), projtemplate.getIsProjSettingAlterableFlag(),
						projtemplate.isTriggerEnabled() ? "Y" : "N", projtemplate.getExternalWorkflowEnabledUdaSets(),
						projtemplate.getEnabledUdasetConstraint(),projtemplate.getCostManagementEnableFlag(), projtemplate.getDailyReportEnabledFlag(),
						projtemplate.getCustomerKey(), projtemplate.getQualityIssueEnabledFlag(),projtemplate.getAllowProjInfoEditByManager());

				UdaDefDao.cloneUdaDefs(company.getCompanyKey(), oldTempKey, newTempKey);

				taskFlowIF.cloneProjProcesses(taskFlowIF.getProjProcesses(company.getCompanyKey(), oldTempKey),
						company.getCompanyKey(), newTempKey);

				createSubTeam(companyKey, newTempKey, subTeamKeys, subTeams);

				this.deleteProjTemplate(oldTempKey, company, fs);
			}
		}
	}

	
	/**
	 * Creates a project from a template and returns its key. The form is validated first and all
	 * messages are thrown together. Then the template zip is parsed and keys are drawn, and the
	 * project rows, definitions, workflow data, sub-teams, optional content, bulletin board, time
	 * code, triggers, statistics settings and reports are written in that order. The whole body
	 * sits in one try, so any Throwable leaves through rethrow$ unchanged.
	 */
	@Override
	@Transactional(rollbackFor = ValidationException.class)
	public int toNewProject(User user, Company company, int templateKey, FormSetting fs) throws ServerException, ValidationException {
		try {
			// validation
			ValidationException ve = new ValidationException();
			
			// get user resource bundle
			CtuResourceBundle rb = user.getResourceBundle();
			
			// Load project template
			TMTemplate template = this.getTMTemplate(templateKey, company);
			ProjTemplate projtemplate = template.getProjTemplate();
			
			if(projtemplate == null) {
				log.warn("load proj template: " + templateKey + " failed!");
				throw new ServerException("proj template is null");
			}
			
			boolean isSPProj = projtemplate.isSPProject();
			
			// Validation for project data
			BasicValidation.validateEmpty(fs, "proj_name", !isSPProj ? rb.getString("wm.label.proj_name") : rb.getString("wm.label.sp_proj_name"), false, ve);
			projectIF.checkProjectIdIsSingle(ve, fs, company.getCompanyKey());
			
			int startDate = projectIF.processDate(fs, "proj_start_date", !isSPProj ? rb.getString("wm.label.proj_start_date") : rb.getString("wm.label.sp_proj_start_date"), 0, false, ve);
			int endDate = projectIF.processDate(fs, "proj_end_date", !isSPProj ? rb.getString("wm.label.must_finish_date") : rb.getString("wm.label.sp_proj_must_finish_date"), 0, true, ve);
			
			BasicValidation.validateLong(fs, "budget", true, ve);
			
	    	int authorizedAt = projectIF.processDate(fs, "authorized_at", rb.getString("wm.label.authorized_at"), 0, true, ve);
			
	    	// The end date is checked against the start date only when both dates were given,
	    	// meaning both are greater than 0.
	    	if (endDate > 0 && startDate > 0 && endDate < startDate) {
				ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
				fs.markLabel("proj_end_date");	
			}
			
			// udas value
			String[] uda_values = new String[20];
			String[] sda_values = new String[20];
			Arrays.fill(uda_values, "");
			Arrays.fill(sda_values, "");
			
			// input validation, attributes of type 4 are left out
			List<UdaDef> prjUdaDefList = template.getProjUda().getProjectUdaOrder();
			prjUdaDefList.removeIf(udaDef -> udaDef.getUdaType() == 4);
			int taskKeyIndex = -1;
			// Produces the values for the twenty project-level UDA columns of createProjectBase,
			// with errors collected in ve.
			uda_values = template.getProjUda().processUdaInputValues(null, 20, 40, taskKeyIndex, prjUdaDefList, fs, ve, false);
			
			List<SdaDef> prjSdaDefList = template.getProjSda().getSdaOrder(-1);
			
			// Type-4 SDA definitions are left out in the same way before the SDA values are
			// processed.
			for (Iterator<SdaDef> prjSdaDefItr = prjSdaDefList.iterator(); prjSdaDefItr.hasNext();) {
				SdaDef sdaDef = (SdaDef)prjSdaDefItr.next();
				if (sdaDef.getSdaType() == 4) {
					prjSdaDefItr.remove();
				}
			}
			
			sda_values = template.getProjSda().processSdaInputValues(null, 20, 0, taskKeyIndex, prjSdaDefList, fs, ve, false, null);

			// All validation messages gathered so far are thrown together, before any key is drawn
			// or any row is written.
			if (ve.hasMessage()) {
				throw ve;
			}
			
			String projType = fs.getValue("proj_type");
			
			// xml files
			List<Integer> subTeamKeys = null;
			List<Integer> topicObjKeys = null;
			List<Integer> docTopicObjKeys = null;
			List<Integer> taskObjKeys = null;
			List<Integer> resourceEstObjKeys = null;
			
			// XML path
			String zippedProjTemplateXmlPath = "";
			String tempXmlPath = "";
			Document doc = null;
			Element docRoot = null;
			Element projDatas = null; 
			Element projStruc = null;		
			Element topics = null;
			Element docTopics = null;
			
			// Get proj data flag from servlet input
			String include_datas = fs.getValue("include_datas");
			boolean includeDatas = include_datas.equals("Y") ? true : false;		
			
			// make an xml temp path
			zippedProjTemplateXmlPath = makeXMLZipFilePath(company, templateKey);		
			tempXmlPath = makeTempXMLPath(company);
			doc = parseZippedProjTemplate(zippedProjTemplateXmlPath,tempXmlPath, fs);
			
			// get root of document xml
			docRoot = doc.getDocumentElement(); 
			
			projDatas = (Element) docRoot.getElementsByTagName("proj_datas").item(0);
			projStruc = (Element) docRoot.getElementsByTagName("proj_structure").item(0);
			
			// Sub-teams are read from the whole document and get their new keys in advance.
			// createSubTeam pairs the two lists by position and returns the old-to-new map that
			// processTasks uses for task access lists.
			List subTeams = getSubTeamsFromXML(docRoot);
			subTeamKeys = makeObjKeyList(subTeams, "proj_sub_team_key");
			
			if (includeDatas == true) {
				// Get Topic from the xml		
				topics = (Element) docRoot.getElementsByTagName("topics").item(0);
				// Get Doc topic from the xml		
				docTopics = (Element) docRoot.getElementsByTagName("docTopics").item(0);
				
				// Keys are drawn per element. The i-th key becomes the key of the i-th element
				// that processTopics, processTasks or processResourceEstimates visits, for topics,
				// doc topics, tasks and resource estimates alike.
				topicObjKeys = makeObjKeyList(topics, "topic");
				docTopicObjKeys = makeObjKeyList(docTopics, "topic");
				
				taskObjKeys = makeObjKeyList(projDatas, "task");
				resourceEstObjKeys = makeObjKeyList(projDatas, "resource_est");
			}		
			
			// generate project key;
			int newProjectKey = genKey.genKey("obj_key");
			
			// generate bb key
			int bbObjKey = genKey.genKey("bb_key");
			
			// generate timecode key
			int timecodeKey = genKey.genKey("obj_key");
			
			int statistReportKey = 0;
			
			// make project
			String loadCustomizedRptFlag = projtemplate.getLoadCustomizedRptFlag();	
			// A blank customised-report flag is stored as N, and the task-flow flag below is
			// treated the same way.
			if(loadCustomizedRptFlag == null || loadCustomizedRptFlag.trim().equals("")) {
				loadCustomizedRptFlag = "N";
			}
			
			String isTaskFlowEnabledFlag = projtemplate.getIsTaskFlowEnabledFlag();
			 if(isTaskFlowEnabledFlag == null || isTaskFlowEnabledFlag.equals("")) {
				 isTaskFlowEnabledFlag = "N";
			 }
			 
			// The company's default thresholds are read once and reused for the SPI and CPI
			// settings created at the end.
			SpiSetting spiSetting = statisticsIF.loadDefaultSpiSettingByCompanyKey(company.getCompanyKey());
			float warning = spiSetting.getWarning();
			float reminding = spiSetting.getReminding();
			int spiOption = spiSetting.getSpiOption();
			
			// Task flow is enabled on the project only when the company has the workflow module
			// and the template has at least one process. The same condition decides below whether
			// those processes are cloned.
			List templProcessList = taskFlowIF.getProjProcesses(projtemplate.getCompanyKey(), projtemplate.getTemplateKey());
			boolean existProjProcessOfTempl = templProcessList.size()>0? true : false;
			
			// The creating user becomes the project manager. Gantt is kept only for companies with
			// time management. Objective, deliverables, budget, resources, assumptions,
			// constraints and others take the form's value, with the template's as fallback.
			ProjectDao.createProjectBase(
					projtemplate.getCompanyKey(),
					newProjectKey, 
					fs.getValue("proj_name"),
					fs.getValue("proj_id"),
					fs.getValue("proj_desc"), 
					user.getUserKey(),
					user.getUserID(),
					projType,// from create page
					projtemplate.getProjImportance(),	
					fs.getValue("proj_sponsor"),	
					fs.getValue("proj_office_address"), 
					startDate,
					endDate,
					0, // actualDuration  hours
					user.getUserKey(), // proj manager
					templateKey,//proj template key
					projtemplate.getTopicLabel(),
					projtemplate.getTaskLabel(),
					projtemplate.getSecondTaskLabel(),
					projtemplate.getThirdTaskLabel(),
					projtemplate.getFourthTaskLabel(),
					projtemplate.getFifthTaskLabel(),
					projtemplate.getSixthTaskLabel(),
					projtemplate.getCheckTopicAccessFlag(),
					projtemplate.getCheckTaskAccessFlag(),
					projtemplate.getIsThreeTierFlag(),
					projtemplate.getTaskKeyIndex(),
					projtemplate.getSecondTaskKeyIndex(),
					projtemplate.getThirdTaskKeyIndex(),
					projtemplate.getFourthTaskKeyIndex(),
					projtemplate.getFifthTaskKeyIndex(),
					projtemplate.getSixthTaskKeyIndex(),
					projtemplate.getTaskSortingIndex(),
					projtemplate.getSecondTaskSortingIndex(),
					projtemplate.getThirdTaskSortingIndex(),
					projtemplate.getFourthTaskSortingIndex(),
					projtemplate.getFifthTaskSortingIndex(),
					projtemplate.getSixthTaskSortingIndex(),
					projtemplate.getTaskSortingOrder(),
					projtemplate.getSecondTaskSortingOrder(),
					projtemplate.getThirdTaskSortingOrder(),
					projtemplate.getFourthTaskSortingOrder(),
					projtemplate.getFifthTaskSortingOrder(),
					projtemplate.getSixthTaskSortingOrder(),
					projtemplate.getProjBiaInvisibility(),
					projtemplate.getProhibitTaskBatchEdit(),
					projtemplate.getProhibitTaskArchive(),
					projtemplate.getProhibitTaskMove(),
					"Y", // enable optimistic locking
					company.isTimeMgtSupported() ? projtemplate.getIsGanttEnabledFlag() : "N",
					"N",
					projtemplate.getIsDocSecurityEnabledFlag(),
					company.hasWorkflowModule() && existProjProcessOfTempl ? isTaskFlowEnabledFlag : "N",
					projtemplate.getTriggerEnabledFlag(),
					projtemplate.getIsDocDeliveryEnabledFlag(),
					projtemplate.getIsProjSettingAlterableFlag(),
					projtemplate.getUseWorkingDayFlag(),
					projtemplate.getCpMarkedByFlag(),
					projtemplate.getCpFloatCriteria(),
					"N",
					projtemplate.getIsSPProjFlag(),
					loadCustomizedRptFlag,
					projtemplate.getEnabledUdaSets(),
					projtemplate.getEnabledSdaSets(),
					projtemplate.getEnabledUdasetConstraint(),
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
					statistReportKey,
					projtemplate.getProjResourceEnabledFlag(),
					projtemplate.getMarsEnabledFlag(),
					projtemplate.getCostManagementEnableFlag(),
					projtemplate.getDailyReportEnabledFlag(),
					projtemplate.getQualityIssueEnabledFlag(),
					projtemplate.getProjPhotoEnabledFlag(),
					projtemplate.getCustomerKey(),
					fs.getValue("objective", projtemplate.getObjective()),
					fs.getValue("deliverables", projtemplate.getDeliverables()),
					fs.getLong("budget", projtemplate.getBudget()),
					fs.getValue("resources", projtemplate.getResources()),
					fs.getValue("assumptions", projtemplate.getAssumptions()),
					fs.getValue("constraints", projtemplate.getConstraints()),
					fs.getValue("others",projtemplate.getOthers()),
					authorizedAt,
					sda_values[0], sda_values[1], sda_values[2], sda_values[3], sda_values[4], 
					sda_values[5], sda_values[6], sda_values[7], sda_values[8], sda_values[9], 
					sda_values[10], sda_values[11], sda_values[12], sda_values[13], sda_values[14],
					sda_values[15], sda_values[16], sda_values[17], sda_values[18], sda_values[19],
					uda_values[0], uda_values[1], uda_values[2], uda_values[3], uda_values[4],
					uda_values[5], uda_values[6], uda_values[7], uda_values[8], uda_values[9],
					uda_values[10],uda_values[11],uda_values[12],uda_values[13],uda_values[14],
					uda_values[15],uda_values[16],uda_values[17],uda_values[18],uda_values[19],
					projtemplate.getAllowProjInfoEditByManager());
			
			//create the record in the new SP Project table
			if (isSPProj) {
				// This step runs on the connection bound to the current transaction, so it commits
				// or rolls back with the rest of the method. A failure is rethrown as a ServerException.
				Connection conn = null;
				try {
					conn = DataSourceUtils.getConnection(tmDB);
					spProjIF.createSpProj(conn, company, newProjectKey, user, startDate, endDate, authorizedAt, projtemplate.getReportPeriod());
				} catch (Exception e) {
					throw new ServerException("create proj from template failed! Exception:", e);
				} finally {
					DataSourceUtils.releaseConnection(conn, tmDB);
				}
			}
			
			// create proj team
			ProjMemberDao.addProjMember(
					projtemplate.getCompanyKey(), 
					newProjectKey, 
					user.getUserKey(), 
					"i",
					"U", 
					"" );
			
			//update unique constraint
			ProjectDao.setUniqueConstraint(projtemplate.getCompanyKey(),newProjectKey, 
					projtemplate.getUdaSet0UniqueConstraint(),projtemplate.getUdaSet1UniqueConstraint(),
					projtemplate.getUdaSet2UniqueConstraint(),projtemplate.getUdaSet3UniqueConstraint(),
					projtemplate.getUdaSet4UniqueConstraint(), projtemplate.getUdaSet6UniqueConstraint(),
					projtemplate.getUdaSet7UniqueConstraint());
			
			// update project management type
			String projectManagementType = getElementValue(projStruc,"project_management_type");
			log.info("create project with projectManagementType: "+projectManagementType);
			// Only traditional, agile and hybrid are accepted. Anything else, a missing element
			// included, is stored as traditional.
			if (!(projectManagementType.equals("traditional")) && !(projectManagementType.equals("agile"))
					&& !(projectManagementType.equals("hybrid"))) {
				projectManagementType = "traditional";
			}
			ProjectDao.setProjectManagementType(company.getCompanyKey(), newProjectKey, projectManagementType);
			
			if (projectManagementType.equals("agile") || projectManagementType.equals("hybrid")) {
				// create iteration status
				log.info("create project status for agile project...");
				// projDatas must exist both here and at the colour tags below, whether or not data
				// import was chosen. A zip without proj_datas makes these calls throw
				// NullPointerException.
				final Element iterationStatus = (Element) projDatas.getElementsByTagName("iteration_status").item(0);
				if (iterationStatus != null) {				
					processIterationStatus(company,user,newProjectKey,iterationStatus);
				}
			}
			
			/* Import color Tags */
			final Element colorTags = (Element) projDatas.getElementsByTagName("colorTags").item(0);
			if (colorTags != null) {
				processColorTags(colorTags,newProjectKey);
			}
			
			
			//create proj processes for workflow
			if (company.hasWorkflowModule() && existProjProcessOfTempl) {
				ProjectDao.setTaskFlowForSpecifiedUdaSet(projtemplate.getCompanyKey(), newProjectKey, projtemplate.getTaskflowEnabledUdaSets());
				taskFlowIF.cloneProjProcesses(templProcessList, company.getCompanyKey(), newProjectKey);
			}
			taskFlowIF.createProjectDefaultProjProcessesIfNotExists(company.getCompanyKey(), newProjectKey);
			
			// clone the issue processes of the template project
			if(company.hasWorkflowModule()) {
				// Issue processes are read from the template's source project key, not from the
				// template key.
				List<IssueProcess>  ipList = marsDao.loadIssueProcesses(projtemplate.getProjObjKey());
				for(IssueProcess ip : ipList) {
					MarsDao.createIssueProcess(newProjectKey, ip.getIssueTypeKey(), ip.getProcessKey(), ip.getIsDefaultProcessFlag(), ip.getSendEmailNotifyFlag());
				}
			}
			
			// initialize a task auto-number of the new proj
			ProjectDao.createProjTaskNo(company.getCompanyKey(),newProjectKey, 0);
			// create object ref for this new project
			ObjectDao.createObjRef(company.getCompanyKey(),newProjectKey, 1);
					
			// insert a log
			LogDao.log(company.getCompanyKey(),user.getUserKey(), "new project: " + newProjectKey);
			
			// Definitions are cloned from the template key, so processData later works with the
			// new project's own copies.
			UdaDefDao.cloneUdaDefs(company.getCompanyKey(),templateKey, newProjectKey);
			SdaDefDao.cloneSDADefs(company.getCompanyKey(),templateKey, newProjectKey);
			SdaDefDao.cloneSdaSeqNo(templateKey, newProjectKey);
			BiaDefDao.cloneBIADefs(company.getCompanyKey(),templateKey, newProjectKey);
			
			//Clone the project's featured info from the template project.
			if (projtemplate.isMarsEnabled()) {
				ProjectDao.enableMars(company.getCompanyKey(), newProjectKey);
				
				// The new project's menu groups are replaced only when the template has any. The
				// template's issue types are then applied one by one, including their app archived
				// flag.
				int groupCount = marsDao.countIssueTypeMenuGroups(company.getCompanyKey(), templateKey);

				if (groupCount > 0) {
					marsDao.deleteAllIssueTypeMenuGroups(company.getCompanyKey(), newProjectKey);
					marsDao.cloneIssueTypeMenuGroups(company.getCompanyKey(), templateKey, newProjectKey);
				}

				List<ProjIssueType> typeList = marsDao.loadAllProjIssueTypes(company.getCompanyKey(), templateKey, new Literal(""));
				for (ProjIssueType type: typeList) {
					marsDao.updateNewProjectIssueType(newProjectKey, type);
					marsDao.updateProjIssueAppTypeIsArchivedFlag(newProjectKey, type.getIssueTypeKey(), type.getIsArchivedAppFlag());
				}
			}

			
			//create project's usage object
			UsageDao.createProjUsage(company.getCompanyKey(),newProjectKey);	
			
			//create subTeam
			Map<Integer, Integer> subTeamKeyMap = createSubTeam(company.getCompanyKey(), newProjectKey, subTeamKeys, subTeams);
			
			// The doc-holder root topic is created here only when no doc topics will be imported,
			// because data import is off or the template had none. With import off,
			// docTopicObjKeys is null, and the short-circuiting || keeps it from being read.
			if (!includeDatas || docTopicObjKeys.size() == 0)
			{			
				//create the project Home docTopic
				int objKey = genKey.genKey("obj_key");
				
				// Object references in this class use 2 for topics, 3 for tasks in processTasks,
				// and 1 for the project.
				ObjectDao.createObjRef(company.getCompanyKey(), objKey, 2);
				
				String isMilestoneFlag = "N";
				
				int docHolderRootTaskNo = 0;			
				
				// The root topic is parented to the project itself. It is written with the fixed
				// values shown, forty empty UDA values, an empty knowledge string and task number
				// 0.
				TopicDao.createTopic(
					objKey,//objKey, 
					company.getCompanyKey(),//cmpyKey, 
					newProjectKey,//projKey, 
					newProjectKey,//parentKey, 
					-999,//type 
					0,//statusKey, 		
					0,//assignKey, 
					999, 
					user.getUserKey(),//creatorKey, 
					"DOC_HOLDER_ROOT",//name, 				 
					"",//desc, 
					"*",//objClass, 
					"*",//objClassID, 
					"*",//projPath, 
					"*",//parentPath, 
					"Y",//public_ind, 
					"Y",//public_perm, 
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"",
					isMilestoneFlag, //isMilestoneFlag text(1) yes, no, 
					docHolderRootTaskNo // taskNo
				);
			}
			
			// import proj content from xml
			if (includeDatas == true) {
				// load udas, sdas of the new project
				ProjUda projUda = new ProjUda(UdaDefDao.loadUdaDefs(newProjectKey));
				ProjSda projSda = new ProjSda(projtemplate, SdaDefDao.loadProjSdaDefs(company.getCompanyKey(), newProjectKey));
				
				//To set newProjectKey as the root parent path of each topic and task in importing progress
				List<String> parentList = new ArrayList<String>();
				// The new project key is the first entry. processTopics appends the key of each
				// topic it creates.
				parentList.add(Integer.toString(newProjectKey));
				// create topics
				processData(
					company, 
					user,
					newProjectKey,
					projUda, 
					projSda,
					projDatas,
					parentList,
					projtemplate, 
					projStruc,
					topicObjKeys,
					docTopicObjKeys,
					taskObjKeys,
					resourceEstObjKeys,
					subTeamKeyMap);
			}
			
			// create a new bulletin board
			BulletinDao.createBulletinBoard(
					company.getCompanyKey(),bbObjKey, newProjectKey, 
					fs.getValue("title"), user.getUserKey(),
					"", "", "", "", "",
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")));
			
			ResourceDao.createTimeCode(company.getCompanyKey(),timecodeKey, newProjectKey,fs.getValue("proj_name"), fs.getValue("proj_id"));

			// Triggers clone
			List<Integer> rulesKey = triggerIF.cloneTriggers(company.getCompanyKey(), templateKey, newProjectKey);
			// cloneTriggers returns the new rule keys, which are stored as the project's email
			// notify rules with a trailing comma. Example: keys 11 and 12 give "11,12,", and no
			// rules give an empty string.
			StringBuilder emailNotifyRules = new StringBuilder();
			for(Integer rk : rulesKey) {
				emailNotifyRules.append(rk.toString());
				emailNotifyRules.append(",");
			}
			
			ProjectDao.setProjEmailNotifyRules(newProjectKey, emailNotifyRules.toString());
			
			// SP projects get their own SPI setting without the SPI option. Both kinds of project
			// then get the same CPI setting.
			if(isSPProj) {
				//Create SPI setting if it is a SP Project
				StatisticsDao.createSPISettingForSPProj(company.getCompanyKey(), newProjectKey, warning, reminding);
			} else {
				//create a spi, cpi defaul settings
				StatisticsDao.createSPISetting(company.getCompanyKey(), newProjectKey, warning, reminding, spiOption);
			}
			StatisticsDao.createCPISetting(company.getCompanyKey(), newProjectKey, warning, reminding);
			
			// reset flags in project
			TopicDao.resetHasTopicFlag(newProjectKey);
			TopicDao.resetHasTaskFlag(newProjectKey);
			
			// clone the template's public reports into the new project
			clonePublicReportsToProject(company.getCompanyKey(), user.getUserKey(), templateKey, newProjectKey);
			
			// clone company daily report default settings
			if (projtemplate.isDailyReportEnabled()) {
				// Daily report settings are cloned from the company defaults only when the
				// template enables daily reports.
				dailyReportIF.cloneCompanyDailyReportDefaultSettings(company.getCompanyKey(), newProjectKey);
			}
			
			// Aggregated UDA values are refreshed after all imported tasks exist.
			AggregateUda.refreshAllAggregatedUda(projectIF, company, user, newProjectKey, -1);
			
			ProjIndexBuilder indexBuilder = new ProjIndexBuilder(company.getDomainId(), company.getCompanyId(), newProjectKey);
			// run() is called rather than start(), so the full-text index is built on this thread
			// before the project key is returned.
			indexBuilder.run();
			
			return newProjectKey;		
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


    /**
     * Replays the content sections of proj_datas into the new project. The order matters: topics
     * and doc topics fill the topic map, tasks fill the task map, folders fill the folder map, and
     * later steps only translate keys. Nothing happens when the template or proj_datas is missing.
     * projStruc must be present, because its sdas element supplies the types for task SDA values.
     */
    @Transactional
    private void processData(Company comp, User user, int projObjKey, ProjUda projUda,
                             ProjSda projSda, Element projDatas, List parentList, ProjTemplate projTemplate,
                             Element projStruc, List topicKeyMap, List docTopicObjKeys, List taskKeyMap,
                             List resourceEstimateKeyMap, Map subTeamKeyMap) throws ValidationException, ServerException {
        try {
            if (projTemplate == null || projDatas == null) {
                return;
            }

            int srcProjObjKey = projTemplate.getProjObjKey();

            String checkTopicAccessFlag = projTemplate.getCheckTopicAccessFlag();
            Element xmlTopics = (Element) projDatas.getElementsByTagName("topics").item(0);
            Element xmlTasks = (Element) projDatas.getElementsByTagName("tasks").item(0);
            Element xmlSdas = (Element) projStruc.getElementsByTagName("sdas").item(0);
            // Project Schedule
            Element xmlTaskSchedules = (Element) projDatas.getElementsByTagName("task_schedules").item(0);
            Element xmlTaskDependencies = (Element) projDatas.getElementsByTagName("task_dependencies").item(0);
            Element xmlTaskConstraints = (Element) projDatas.getElementsByTagName("task_constraints").item(0);
            // Any one of the three schedule sections marks the newer export format. Without them,
            // processTasks builds schedules from each task's sda1 value instead.
            boolean isNewScheduleVersion = (xmlTaskSchedules != null || xmlTaskDependencies != null || xmlTaskConstraints != null);


            Element xmlDocs = (Element) projDatas.getElementsByTagName("docs").item(0);
            Element xmlResourceEstimates = (Element) projDatas.getElementsByTagName("resource_estimates").item(0);

            Element xmlDocTopics = (Element) projDatas.getElementsByTagName("docTopics").item(0);
            Element xmlFolders = (Element) projDatas.getElementsByTagName("folders").item(0);

            ProjectBase pb = projectIF.getProjectBase(comp.getCompanyKey(), projObjKey);
            Map parentObjKeysOfTopicType = new HashMap();
            Map parentObjKeysOfTaskType = new HashMap();
            Map parentObjKeysOfFolderType = new HashMap();

            // Seeds the topic map with source project key to new project key, so top-level topics
            // resolve to the project; in a two-tier project top-level tasks do the same. Example:
            // source 90 and new 1200 give "90" -> "1200".
            parentObjKeysOfTopicType.put(Integer.toString(srcProjObjKey), Integer.toString(projObjKey));

            if (pb.isTwoTier()) {
                parentObjKeysOfTaskType.put(Integer.toString(srcProjObjKey), Integer.toString(projObjKey));
            }

            // Indexes the processes declared on the new project by key. Process keys from the XML
            // that are not found here are replaced with -999.
            List projProcessList = taskFlowIF.getProjProcesses(comp.getCompanyKey(), pb.getProjObjKey());
            Map processKeyM2ProjProcess = new HashMap();

            for (Iterator iterator = projProcessList.iterator(); iterator.hasNext(); ) {
                ProjProcess pp = (ProjProcess) iterator.next();
                processKeyM2ProjProcess.put(pp.getProcessKey(), pp);
            }

            try {
                Map parentObjKeysOfDocType = getDocElementParent(xmlDocs);

                // Regular topics exist only in three-tier projects. Doc topics are processed in
                // every case, and because their check flag is empty they get empty access lists.
                if (pb.isThreeTier()) {
                    processTopics(comp, user, pb, projUda, processKeyM2ProjProcess, xmlTopics,
                            parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                            parentObjKeysOfDocType, parentList, topicKeyMap, checkTopicAccessFlag);
                }

                processTopics(comp, user, pb, projUda, processKeyM2ProjProcess, xmlDocTopics,
                        parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfDocType,
                        parentList, docTopicObjKeys, "");

                // A new schedule draft is created before the tasks are saved
                int draftKey = -1;
                int versionNo = 1;
                // With gantt on, a schedule draft of type C takes the next version number before
                // the tasks are created.
                if (pb.isGanttEnabled()) {
                    draftKey = genKey.genKey("schedule_draft_key");
                    versionNo = TaskDao.getNextVersionOfScheduleDraft(comp.getCompanyKey(), projObjKey, "C");
                    TaskDao.createScheduleDraft(comp.getCompanyKey(), projObjKey, draftKey, versionNo, "C",
                            0, 0, 0, 0, 0, "N");
                }

                processTasks(comp, user, pb, projUda, projSda, processKeyM2ProjProcess,
                        taskKeyMap, draftKey, xmlTasks, parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                        parentObjKeysOfDocType, xmlSdas, isNewScheduleVersion, subTeamKeyMap);

                // Schedules and dependencies are imported only after every task key is in the map,
                // because both translate task keys.
                if (pb.isGanttEnabled() && isNewScheduleVersion) {
                    processTaskSchedules(comp, pb, xmlTaskSchedules, parentObjKeysOfTaskType);
                    processTaskDependencies(xmlTaskDependencies, parentObjKeysOfTaskType);
                }

                // Shared across the recursive processFolder calls, so each folder is created only
                // once.
                Set visited = new HashSet();

                if (xmlFolders != null) {
                    // Folders start from the source project key and need the task map, so they
                    // come after tasks. They come before docs, which need the folder map.
                    processFolder(comp, user, pb, srcProjObjKey, xmlFolders,
                            parentObjKeysOfTaskType, parentObjKeysOfFolderType, visited, subTeamKeyMap);
                }
                processDocs(comp, user, pb, processKeyM2ProjProcess, xmlDocs,
                        parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfFolderType);

                // Templates built from an uploaded XML carry the from-import flag and skip the
                // resource estimates.
                if (!projTemplate.isFromImport()) {
                    processResourceEstimates(comp.getCompanyKey(), projObjKey, resourceEstimateKeyMap,
                            xmlResourceEstimates, parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                            parentObjKeysOfDocType);
                }

            } catch (ValidationException ve) {
                log.warn("ValidationException occurred: " + ve);

                if (ve.hasMessage()) {
                    Object[] mesgs = ve.getMessages();
                    for (int i = 0; i < mesgs.length; i++) {
                        log.warn("Exception " + (i + 1) + ": " + mesgs[i].toString());
                    }
                }

                // The detailed messages are logged and replaced by one generic message for the
                // user.
                ValidationException nve = new ValidationException();
                nve.addMessage("msg.validation.invalid_datas_in_proj_template");

                throw nve;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


	/**
	 * Creates one topic per topic element in document order, using the pre-drawn key at the same
	 * index, so topicKeys must hold at least as many keys as there are elements. The parent is
	 * translated through parentObjKeysOfTopicType, and each created topic adds its own mapping, so
	 * parents must come before children. With inputMustCheckTopicAccessPerm Y all four access
	 * lists are "*"; otherwise they are empty.
	 */
	@Transactional
	private void processTopics(Company comp, User u, ProjectBase pb, ProjUda projUda, Map<Integer, ProjProcess> processKeyM2ProjProcess, Element topics, Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfDocType, List<String> pcTopicKeys, List<Integer> topicKeys, String inputMustCheckTopicAccessPerm) throws ServerException {
        if (topics == null) return;
        
        ValidationException ve = new ValidationException();
        NodeList ts = topics.getElementsByTagName("topic");
        
        Map seqNOs = new HashMap();
        
        log.debug("Number of topics need to be created: " + ts.getLength());
        for (int i = 0; i < ts.getLength(); i++)
        {
            log.debug("begin to process topic no." + (i+1) + "/" + ts.getLength());
            Element topic = (Element)ts.item(i);

            FormSetting fs = this.topicElementToFormSetting(topic, parentObjKeysOfTopicType);

            // The key list is indexed by element position. A topic beyond the end of the list
            // throws IndexOutOfBoundsException.
            int topicObjKey = ((Integer)topicKeys.get(i)).intValue();
            
            this.ObjectDao.createObjRef(
                comp.getCompanyKey(),
                topicObjKey,
                2
            );
        
            String[] udaValues = projUda.processUdaInputValues(null, 40, 20, -1, projUda.getTopicUdaOrder(), fs, ve, false, false);

            int parentObjKey = fs.getInt("parent_obj_key", pb.getProjObjKey());
            int topicOwnerKey = fs.getInt("topic_owner_key", 0);

	    if (inputMustCheckTopicAccessPerm == null) { inputMustCheckTopicAccessPerm = ""; }
	    
            String accessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String userGroupAccessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String subTeamAccessList =  (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";
            String orgAccessList = (inputMustCheckTopicAccessPerm.equalsIgnoreCase("Y")) ? "*" : "";

            // always is N when importing project templates
            String isMilestoneFlag = "N";

            int processKey = fs.getInt("process_key", -999);
            
            // only keep processes declared on the project
            boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
            processKey = (isDeclaredOnProjProcess) ? processKey : -999;
    
            this.TopicDao.createTopic(
                topicObjKey, // topicobjkey
                comp.getCompanyKey(), // compobjkey
                pb.getProjObjKey(), // projobjkey
                parentObjKey, // parentobjkey
		processKey, // process-key
		0, // session-key
                topicOwnerKey, // owner
                this.getSeqNo(seqNOs, parentObjKey), // seqno
                u.getUserKey(), // creator
                fs.getValue("topic_summary"), // title
		fs.getValue("topic_desc"),
                accessList, // accesslist
                userGroupAccessList, // grouplist
                subTeamAccessList, // subteam
                orgAccessList, // orglist
                fs.getValue("contain_subtopic_flag", "N"),
                fs.getValue("is_doc_holder_flag", "N"),
                udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],
                udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19],
                udaValues[20], udaValues[21], udaValues[22], udaValues[23], udaValues[24], udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29],
                udaValues[30], udaValues[31], udaValues[32], udaValues[33], udaValues[34], udaValues[35], udaValues[36], udaValues[37], udaValues[38], udaValues[39],
                
                this.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
                
                isMilestoneFlag,
                
                fs.getInt("policy_obj_key", 0)
            );
    
            this.TopicDao.updateTopicWeight(topicObjKey,
                                    fs.getInt("weight", 1),
                                    fs.getInt("abs_weight", -999)
                                   );
    
            // Marks the parent as holding topics, using the same parent key the topic was created
            // under.
            this.TopicDao.setHasTopicAndContainTopicsFlag(fs.getInt("parent_obj_key", pb.getProjObjKey()));
    
            String topicObjKeyOld = this.getElementValue(topic, "topic_obj_key");
            parentObjKeysOfTopicType.put(this.getElementValue(topic, "topic_obj_key"), Integer.toString(topicObjKey));
		
            // When the old topic key appears as a doc parent in the XML, the new topic gets its
            // has-doc flag.
            if (parentObjKeysOfDocType.containsKey(topicObjKeyOld))
            {
                this.docIF.updateHasDocFlag(comp.getCompanyKey(), topicObjKey, AppConstants.OBJ_TYPE_TOPIC, true);
            }

            // A process is adopted only for a positive key. After the check above, such a key is a
            // process declared on the project.
            boolean hasAppliedProcess = processKey > 0;
            if (hasAppliedProcess)
            {
                this.TopicDao.adoptProcess(pb.getProjObjKey(), topicObjKey, 0, 0);
            }
	    
	    
            pcTopicKeys.add(Integer.toString(topicObjKey));
            
            if (log.isDebugEnabled()) log.debug("topic no." + (i+1)+ "/" + ts.getLength() + " created");
        }
        
        // update topic count
        this.UsageDao.updateTopicCount(comp.getCompanyKey(), pb.getProjObjKey(), ts.getLength(), 0);

    }

	/**
	 * Creates one task per task element in document order, using the pre-drawn key at the same
	 * index. UDA and SDA values are checked against the task's own UDA set. Each task records its
	 * old-to-new key, so later tasks, schedules, dependencies, folders and docs can find it. A
	 * parent key that was not created earlier resolves to 0.
	 */
	@Transactional
	private void processTasks(Company comp, User u, ProjectBase pb, ProjUda projUda, ProjSda projSda, Map<Integer, ProjProcess> processKeyM2ProjProcess, List<Integer> pckeys, int draftKey, Element tasks, Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfDocType, Element sdas, boolean isNewScheduleVersion, Map<Integer, Integer> subTeamKeyMap) throws ValidationException, ServerException {
      try
      {
        ValidationException ve = new ValidationException();

        // This map is built before the null check on tasks, so sdas must exist even when there are
        // no tasks.
        Map sdaTypeMap = new HashMap();
        {
            NodeList ts = sdas.getElementsByTagName("sda");
            for (int i = 0; i < ts.getLength(); i++)
            {
                Element sda = (Element)ts.item(i);
                
                String sda_ref_no = this.getElementValue(sda, "sda_ref_no");
                String sda_type = this.getElementValue(sda, "sda_type");
                sdaTypeMap.put(sda_ref_no, sda_type);
            }
        }

        
        if (tasks == null) return;
        
        NodeList ts = tasks.getElementsByTagName("task");
        int i;
        for (i = 0; i < ts.getLength(); i++)
        {
            Element task = (Element)ts.item(i);
            
            String parentObjKeyString = this.getElementValue(task, "parent_obj_key");
            int parentObjKey = this.computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeyString);
            FormSetting fs = this.taskElementToFormSetting(task, sdaTypeMap);

            int udaSet = this.getElementAsInt(task, "uda_set");
            int sdaSet = this.getElementAsInt(task, "sda_set");
            
            // The key index depends on the task's UDA set, so each task level validates against
            // its own key field.
            int taskKeyIndex = pb.getTaskKeyIndex(udaSet);
            String[] sdaValues = projSda.processSdaInputValues(null, 20, 0, taskKeyIndex, projSda.getSdaOrder(udaSet), fs, ve, false, null, true);
            String[] udaValues = projUda.processUdaInputValues(null, 40, 0, taskKeyIndex, projUda.getTaskUdaOrder(udaSet), fs, ve, false, true);
            // The first task with a validation message stops the import. processData turns that
            // into one generic message.
            if (ve.hasMessage()) throw ve;

            int taskObjKey = ((Integer)pckeys.get(i)).intValue();
            
            this.ObjectDao.createObjRef(
                comp.getCompanyKey(),
                taskObjKey,
                3
            );
            
            String isMilestoneFlag = fs.getValue("is_milestone_flag", "N");
            int taskOwnerKey = fs.getInt("task_owner_key", 0);
            
            // only keep processes declared on the project
            int processKey = fs.getInt("process_key", -999);
            boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
            processKey = (isDeclaredOnProjProcess) ? processKey : -999;
            
                String subTeamAccessList;
                // A missing access list means open access, "*", for all four lists. A specific
                // sub-team list clears the other three lists, so only sub-teams restrict access.
                subTeamAccessList = fs.getValue("sub_team_access_list", "*");
                String accessList;
                String userGroupAccessList;
                String orgAccessList;
                
                if ("*".equals(subTeamAccessList) == false)
                {
                    accessList = "";
                    userGroupAccessList = "";
                    orgAccessList = "";
                    
		    // map the old sub-team keys to the new ones
		    if (subTeamAccessList.length() > 0) {
			    
			    // Old sub-team keys are rewritten through subTeamKeyMap, and unknown keys are
			    // kept. Example: "101,102" with {101 -> 5001} becomes "5001,102". A non-numeric
			    // entry makes Integer.valueOf throw.
			    String[] oldStmarr = subTeamAccessList.split(",");
			    
			    for (int l=0; l < oldStmarr.length ; l++) {
				    
				    String b = oldStmarr[l];
				    Integer stupdated = (Integer)subTeamKeyMap.get(Integer.valueOf(b));
				    
				    if (stupdated != null) {
					    oldStmarr[l] = String.valueOf(stupdated);
				    }
			    }
			    subTeamAccessList = String.join(",",oldStmarr);
		    }
                }
                else
                {
                    accessList = "*";
                    userGroupAccessList = "*";
                    subTeamAccessList =  "*";
                    orgAccessList = "*";
                }


	    String lockedColumnsRefNumbers = this.getElementValue(task, "locked_columns_ref_numbers");
		    
	    // Tasks of UDA set 0 are placed after the current maximum sequence number under their
	    // parent. Tasks of other sets get 999999.
	    int seqNo = 999999;
	    
		if (udaSet == 0)
		{
			seqNo = this.TaskDao.getTasksMaxSeqNoByParentObjKey(pb.getProjObjKey(), parentObjKey, udaSet) + 1;
		}
		
		
            this.TaskDao.createTask(
                taskObjKey, // task-obj-key
                comp.getCompanyKey(),
                
                pb.getProjObjKey(),
                parentObjKey, // parent-obj-key
                
                seqNo, // seq-no
                
                processKey, // process-key
                0, // session-key
                taskOwnerKey, // task-owner-key
                u.getUserKey(), // creator-key
                
                TMServerUtil.genTaskID("", i+1), // taskID
                "", // granularity,
                
                accessList, // acl
                userGroupAccessList, // gal
                subTeamAccessList, // stal
                orgAccessList, // oal
                
                udaSet,
                sdaSet,
                
                fs.getInt("percentage_est_method", 0), // percentage method

                fs.getInt("weight", 1), // weight

                fs.getInt("abs_weight", -999),
                
                
                sdaValues[0], sdaValues[1], sdaValues[2], sdaValues[3], sdaValues[4],
                sdaValues[5], sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9],
                
                sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14],
                sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18], sdaValues[19],
                
                
		udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4],
                udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],

                udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14],
                udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19],
                udaValues[20], udaValues[21], udaValues[22], udaValues[23], udaValues[24],
                udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29],

                udaValues[30], udaValues[31], udaValues[32], udaValues[33], udaValues[34],
                udaValues[35], udaValues[36], udaValues[37], udaValues[38], udaValues[39],
		
                this.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
                
                isMilestoneFlag,

                (taskObjKey + AppConstants.MSPROJ_UNIQUE_ID_BIAS), // external key

                "N", // role permission
		
		lockedColumnsRefNumbers
            );
            
            // SP projects need an extra attribute row for each set-0 task, plus a has-task flag on
            // a parent that is not the project. Both are written on a connection taken straight
            // from the data source, with its own commit and rollback.
            if (pb.isSPProject() && udaSet == 0) {
		   
		    Connection conn = null;
		    
		    try
		    {
			    conn = this.tmDB.getConnection();
			    conn.setAutoCommit(false);
			    
			    this.SPProjDao.createSpTaskAdditionalAttr(conn, taskObjKey, 0, parentObjKey, "N", "N", "N", accessList, userGroupAccessList, subTeamAccessList,
				-99999.0, -99999.0, -99999.0, -99999.0);
			    
			    
			    if (parentObjKey != pb.getProjObjKey())
			    {
				this.SPProjDao.updateSpTaskHasTaskFlag(conn, parentObjKey, 0, "Y", "Y");
			    }
			    conn.commit();
			    
		    } catch (Exception e) {
		    
		    	this.dbUtil.rollbackQuietly(conn);
			throw new ServerException("create/update SpProj tasks failed! Exception:",e);
			
		    } finally {
			    this.dbUtil.closeQuietly(conn);
		    }
	    }
            String taskObjKeyOld = this.getElementValue(task, "task_obj_key");
            // The mapping is stored before the next task is read, so a child task later in the XML
            // finds its parent.
            parentObjKeysOfTaskType.put(taskObjKeyOld, Integer.toString(taskObjKey));
            // In a three-tier project the parent is a topic. Otherwise the parent is a task, which
            // is flagged and marked as a sub-task container.
            if (pb.isThreeTier())
            {
                this.TopicDao.setHasTaskFlag(parentObjKey);
            }
            else
            {
                this.TaskDao.setHasTaskFlag(parentObjKey);
                this.TaskDao.markTaskAsSubTaskContainer(parentObjKey);
            }
                    
            if (parentObjKeysOfDocType.containsKey(taskObjKeyOld))
            {
                this.docIF.updateHasDocFlag(comp.getCompanyKey(), taskObjKey, AppConstants.OBJ_TYPE_TASK, true);
            }
            
            // Older exports carry no schedule sections. For set-0 tasks with SDA set 0, a schedule
            // is then made from sda1 as the original duration, but only when that value is
            // positive.
            if (pb.isGanttEnabled() && isNewScheduleVersion == false && udaSet == 0 && sdaSet == 0)
            {
                int originalDuration = 0;
                try
                {
                    originalDuration = fs.getInt("sda1", -1);
                }
                catch (NumberFormatException e)
                {
                }
                
                if(originalDuration > 0)
                {
                    final int actualDuration = 0;
                    final int totalFloat = 0;
                    final int startDateVariance = 0;
                    final int finishDateVariance = 0;
                    
                    // schedule here
                    this.TaskDao.createTaskSchedule(
                        comp.getCompanyKey(),
                        pb.getProjObjKey(),
                        taskObjKey,
                  
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        
                        originalDuration,
                        0,
                        actualDuration,
                        totalFloat, // float
                        startDateVariance,
                        finishDateVariance
                    );
                }
            }            

            boolean hasAppliedProcess = processKey > 0;
            if (hasAppliedProcess && isDeclaredOnProjProcess)
            {
                this.TaskDao.adoptProcess(pb.getProjObjKey(), taskObjKey, 0, 0);
            }
            
            if (log.isDebugEnabled()) log.debug("task no." + (i+1)+ "/" + ts.getLength() + " created");
        }
        
        // After the loop, i equals the number of tasks created, so the auto-number continues after
        // them. Example: 12 tasks received IDs from positions 1 to 12, and the counter is set to
        // 12.
        this.ProjectDao.setProjTaskNo(pb.getProjObjKey(), i);
      }
      catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
    }

	/**
	 * Creates one estimate per resource_est element with the pre-drawn key at the same index,
	 * attached to the translated root topic or task, or to 0 when the root is unmapped.
	 * sl_obj_key, rc_obj_key and rt must be numeric, or the import ends. Usages are written with
	 * type E, which is the type the export query selects.
	 */
	@Transactional
	private void processResourceEstimates(int companyKey, int projObjKey, List<Integer> resourceEstimates, Element resourceEstimatesDom, Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfDocType) throws ValidationException {
      try
      {
        if (resourceEstimatesDom == null) return;

        NodeList resEsts= resourceEstimatesDom.getElementsByTagName("resource_est");
        for (int i = 0; i < resEsts.getLength(); i++)
        {
            Element resEst = (Element)resEsts.item(i);
            
            String rootObjKeyString = this.getElementValue(resEst, "root_obj_key");
            String rcObjKeyString = this.getElementValue(resEst, "rc_obj_key");
            String slObjKeyString = this.getElementValue(resEst, "sl_obj_key");
            String rtString = this.getElementValue(resEst, "rt");
            
            int rootObjKey = this.computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, rootObjKeyString);
            this.ResourceDao.createResourceUsage(
                (Integer)resourceEstimates.get(i),
                Integer.parseInt(slObjKeyString),
                Integer.parseInt(rcObjKeyString),
                0,
                projObjKey,
                companyKey,
                rootObjKey,
                Float.parseFloat(rtString),
                0.0F,
                "E",
                "H",
                0
            );
        }
      }
      catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
    }

	/**
	 * Copies only each scheduled task's original duration; every date and the other figures start
	 * at zero. Schedule rows for tasks that were not imported are skipped.
	 */
	@Transactional
	private void processTaskSchedules(Company comp, ProjectBase projBase, Element taskSchedulesDom, Map<String, String> parentObjKeysOfTaskType) {
        if (taskSchedulesDom == null) return;
        
        
        NodeList scheduledTasks = taskSchedulesDom.getElementsByTagName("task_schedule");
        for (int i = 0; i < scheduledTasks.getLength(); i++)
        {
            Element taskSchedule = (Element)scheduledTasks.item(i);

            String oldTaskObjKey = this.getElementValue(taskSchedule, "task_obj_key");
            int taskObjKey = this.computeNewTaskObjKey(oldTaskObjKey, parentObjKeysOfTaskType);
            if (taskObjKey == 0) continue;

            int originalDuration = this.getElementAsInt(taskSchedule, "original_duration");

            final int actualDuration = 0;
            final int totalFloat = 0;
            final int startDateVariance = 0;
            final int finishDateVariance = 0;
            
            this.TaskDao.createTaskSchedule(
                comp.getCompanyKey(), // companyKey
                projBase.getProjObjKey(),
                taskObjKey,
                
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                
                originalDuration,
                0,
                actualDuration,
                totalFloat, // float
                startDateVariance,
                finishDateVariance
            );
        }
    }

	
	/**
	 * Recreates the dependencies whose two ends were both imported; a dependency on a task that is
	 * not in the map is dropped. A constraint type outside AppConstants.RELATION_TYPE_ARRAY is
	 * stored as 0, and the lag is kept.
	 */
	@Transactional
	private void processTaskDependencies(Element taskDependencies, Map parentObjKeysOfTaskType){
		if (taskDependencies == null) return;
		Set relConstraintTypeSet = new HashSet();
		int[] RELATION_TYPE_ARRAY = AppConstants.RELATION_TYPE_ARRAY;
		for(int t : RELATION_TYPE_ARRAY){
			relConstraintTypeSet.add(t);
		}
		NodeList taskDependencyList = taskDependencies.getElementsByTagName("task_dependency");
		for (int i = 0; i < taskDependencyList.getLength(); i++) {
			Element taskDependency = (Element) taskDependencyList.item(i);
			String oldTaskObjKey = getElementValue(taskDependency, "task_obj_key");
			int taskObjKey = computeNewTaskObjKey(oldTaskObjKey, parentObjKeysOfTaskType);
			if (taskObjKey == 0)
				continue;
			String oldDependantObjKey = getElementValue(taskDependency, "dependant_obj_key");
			int dependantObjKey = computeNewTaskObjKey(oldDependantObjKey, parentObjKeysOfTaskType);
			if(dependantObjKey == 0) 
				continue;
			int constraintType = getElementAsInt(taskDependency, "constraint_type");
			if(!relConstraintTypeSet.contains(constraintType)){
				constraintType = 0; 
			}
			int lag = getElementAsInt(taskDependency, "lag");
			TaskDao.createTaskDependency(taskObjKey, dependantObjKey, constraintType, lag);			
		}
	}
	
	/**
	 * Creates the doc records of the imported content. New keys for all docs are drawn first, so a
	 * doc's folder_obj_key, which names another doc, translates whatever the order. Docs whose
	 * parent cannot be translated are skipped.
	 */
	@Transactional
	private void processDocs(Company comp, User user, ProjectBase pb, Map processKeyM2ProjProcess
			, Element docs, Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType, Map parentObjKeysOfFolderType) throws ValidationException, ServerException {
		try {
			ValidationException ve= new ValidationException();
			if (docs == null) return;
			NodeList docList = docs.getElementsByTagName("doc");
			int recordNo = 0;

			boolean policyExist = checkPolicyExist(docs, comp);

			// Policy keys survive only when checkPolicyExist accepts the whole set; otherwise
			// every doc gets policy 0.
			Map newDocObjKeyMap = new HashMap();
			// put all old doc key and new key pairs into map
			for (int i = 0; i < docList.getLength(); i++) {
				Element doc = (Element) docList.item(i);
				String doc_obj_key_old = getElementValue(doc, "doc_key");
				newDocObjKeyMap.put(doc_obj_key_old, docIF.genDocObjKey());
			}
			boolean isProjLevelHasDoc = false;
			
			for (int i = 0; i < docList.getLength(); i++) {
				
				if(log.isDebugEnabled()) log.debug("begin to process task no." + (i+1) + "/" + docList.getLength());
				Element doc = (Element) docList.item(i);
				Element docUdas = (Element)doc.getElementsByTagName("docUdas").item(0);
				List udas = getDocUdas(docUdas);
				String doc_obj_key_old = getElementValue(doc, "doc_key");
				String parentObjKeyString = getElementValue(doc, "parent_obj_key");
				String serialNumber = getElementValue(doc, "serial_number");
				String doc_summary = getElementValue(doc, "doc_summary");
				String folder_obj_key_old = getElementValue(doc, "folder_obj_key");
				
				String app_long_data = getElementValue(doc, "app_long_data"); 
				String is_required_flag_old = getElementValue(doc, "is_required_flag");
				String externalWorkflowProcessID = getElementValue(doc, "external_workflow_process_id"); 
				String docSecurityEnabledFlag = getElementValue(doc, "doc_security_enabled_flag"); 
				int confidentialityKey = parseInt(getElementValue(doc, "confidentiality_key"));		
				int policyObjKey = policyExist ? parseInt(getElementValue(doc, "policy_obj_key")) : 0;

				String authorText = getElementValue(doc, "author");
				int author = (authorText == null || authorText.length() == 0) ? 0 : parseInt(authorText);            	
				
				String note = getElementValue(doc, "note");            	
				String restrictActualDate = getElementValue(doc, "restrict_actual_date");		
				String accessList = "*", userGroupAccessList = "*", subteamAccessList="*", orgAccessList="*";
				String appShortData="";
				int toBeFilled = getElementAsInt(doc, "to_be_filled");
				int docType = getElementAsInt(doc, "doc_type");
				Integer docObjKey = (Integer) newDocObjKeyMap.get(doc_obj_key_old);
				if (docObjKey == null) continue;
				Integer folderObjKey = (Integer) newDocObjKeyMap.get(folder_obj_key_old);
				String isReqFlag = "";
				// An explicit required flag is kept as it is. Otherwise type-2 docs become
				// required and other docs get an empty flag.
				if(is_required_flag_old.trim().length() > 0){
					isReqFlag = is_required_flag_old;
				}else if(docType == 2){
					isReqFlag = "Y";
				}
				int parentObjKey = computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfFolderType, parentObjKeyString);
				if (parentObjKey == 0) continue;
				if(!isProjLevelHasDoc && parentObjKey == pb.getProjObjKey()){
					isProjLevelHasDoc = true;
				}

				// Types 2 and 3 are written as a single record each.
				if(docType == 2 || docType == 3){
					docIF.createDocTemplate(user, comp, docObjKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",docType, recordNo, toBeFilled,
							doc_summary,app_long_data, appShortData, isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
							udas, externalWorkflowProcessID, docSecurityEnabledFlag, confidentialityKey,policyObjKey,author,note,restrictActualDate);
					recordNo++;
				}else{
					// Other types are scanned for sub-doc names in app_long_data. Each name
					// becomes a type-6 co-doc whose short data is the parent's new key, and the
					// parent's short data lists the co-doc keys with a trailing comma. Example
					// with recordNo 0 and two names: the co-docs get 1 and 2, the parent gets 3,
					// and the next doc starts at 4.
					List subDocNameList = new ArrayList();
					docIF.parserHtml(app_long_data, ve, null, subDocNameList);

					StringBuilder appShortDataTemp = new StringBuilder();
					if(subDocNameList.size() > 0){
						// co-doc type
						int codocType = 6;
						for(Object subCodocSummaryO: subDocNameList){
							recordNo ++;
							String subCodocSummary = (String)subCodocSummaryO;
							int codocKey = docIF.genDocObjKey();
							docIF.createDocTemplate(user, comp, codocKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",codocType, recordNo, 1,
									subCodocSummary,"", Integer.toString(docObjKey), isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
									udas, externalWorkflowProcessID, docSecurityEnabledFlag, 0,0,author,note,restrictActualDate);
							appShortDataTemp.append(codocKey).append(",");
						}
						recordNo ++;
						appShortData = appShortDataTemp.toString();
					}
					docIF.createDocTemplate(user, comp, docObjKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",docType, recordNo, toBeFilled,
							doc_summary,app_long_data, appShortData, isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
							udas, externalWorkflowProcessID, docSecurityEnabledFlag, confidentialityKey,policyObjKey,author,note,restrictActualDate);
					recordNo ++;
				}
				
				String processKeyStr = getElementValue(doc,"process_key").trim();
				// An empty process key means no process. A non-numeric one throws and ends the
				// import.
				int processKey = processKeyStr.equals("") ? -999 : Integer.parseInt(processKeyStr);
				boolean hasAppliedProcess = processKey > 0;
				boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
				if(hasAppliedProcess && isDeclaredOnProjProcess){
					DocDao.adoptProcess(pb.getProjObjKey(), docObjKey, processKey, 0, 0, 0);
				}
				if(log.isDebugEnabled()) log.debug("task no." + (i+1) + "/" + docList.getLength() + " created");
			}
			// The project gets its has-doc flag when at least one doc sits directly under it.
			if(isProjLevelHasDoc){
				docIF.updateHasDocFlag(comp.getCompanyKey(), pb.getProjObjKey(), 1, true);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Creates the agile statuses of the new project, each with a new key and the project as
	 * parent. A priority that does not parse is logged and left unset. archived and completed are
	 * true only for the text "true", in any letter case. A non-empty color_tag creates a colour
	 * tag keyed by the status.
	 */
	@Transactional
	private void processIterationStatus(Company company, User user, int projObjKey, Element iterationStatus) {
		NodeList statusList = iterationStatus.getElementsByTagName("status");
		for (int i = 0; i < statusList.getLength(); i++) {
			Element status = (Element) statusList.item(i);
			Status s = new Status();
			s.setStatusObjKey(genKey.genKey("obj_key"));
			s.setCompanyKey(company.getCompanyKey());
			s.setProjObjKey(projObjKey);
			s.setParentObjKey(projObjKey);
			try{
				s.setPriority(Double.parseDouble(getElementValue(status, "priority")));
			}catch(Exception e){
				log.error("fail to parse status priority", e);
			}
			Timestamp now = new Timestamp(new Date().getTime());
			s.setCreatedAt(now);
			s.setCreatedBy(user.getUserKey());		
			s.setArchived(Boolean.parseBoolean(getElementValue(status, "archived")));
			s.setStatusName(getElementValue(status,"status_name"));
			s.setCompleted(Boolean.parseBoolean(getElementValue(status, "completed")));
			statusDao.createStatus(s);
			// add to color_tag
			String backgroundColor = getElementValue(status,"color_tag").trim();
			if(backgroundColor.length() > 0){
				ColorTag colorTag = new ColorTag();
				colorTag.setObjKey(s.getStatusObjKey());
				colorTag.setBackgroundColor(backgroundColor);
				colorTagDao.createColorTag(colorTag);
			}
			log.info("create status: " + s.getStatusObjKey());
		}
	}


    /**
     * Creates one colour tag per colorTag element, keyed by the new project.
     */
    @Transactional
    private void processColorTags(Element colorTags, int newProjObjKey) {
        log.info("create color tags for project: {}", newProjObjKey);
        final NodeList colorTagList = colorTags.getElementsByTagName("colorTag");
        for (int i = 0; i < colorTagList.getLength(); i++) {
            final Element e = (Element)colorTagList.item(i);
            final ColorTag newColorTag = new ColorTag();
            newColorTag.setObjKey(newProjObjKey);
            newColorTag.setBackgroundColor(getElementValue(e, "background_color"));
            newColorTag.setForegroundColor(getElementValue(e, "foreground_color"));
            newColorTag.setTag(getElementValue(e, "tag"));
            colorTagDao.createColorTag(newColorTag);
        }
    }

	
    /**
     * Writes a template from an imported proj_structure element and returns its key. Everything is
     * parsed first; then the template row is created and the definitions, processes, issue types,
     * sub-teams, reports and triggers are written under it. The template is marked as imported and
     * as having its XML, and issue management is enabled for it whatever the file says.
     */
    @Transactional
	protected int createProjectTemplateFromXML(Company company, User user, String NewProjTmplName, Element docRoot)
			throws InvalidLicenseServerException, ServerException 
	{
		try {
		int i = 0;

		List UdaDefs = this.getUdaDefsFromXML(docRoot);

		List SdaDefs = this.getSdaDefsFromXML(docRoot);
		List BiaDefs = this.getBiaDefsFromXML(docRoot);
		List ProjIssueTypes = this.getIssueTypesFromXML(docRoot);
		Map BiaDefRefNoM2XBiaDef = new HashMap();
		for (Object biaDefObj : BiaDefs) {
			BiaDef biaDef = (BiaDef) biaDefObj;
			BiaDefRefNoM2XBiaDef.put(biaDef.getBiaRefNo(), biaDef);
		}
		String[] Udas = this.getProjTemplateUdaValuesFromXML(docRoot, UdaDefs);
		String[] Sdas = this.getProjTemplateSdaValuesFromXML(docRoot, SdaDefs);

		List Teams = this.getSubTeamsFromXML(docRoot);
		// Sub-team keys are drawn up front, and createSubTeam pairs them with the sub-teams by
		// position.
		List TeamKeys = this.makeObjKeyList(Teams, "proj_sub_team_key");

		List Reports = this.getPublicReportsFromXML(docRoot);

		List Rules = this.getRulesFromXML(docRoot);

		List Conditions = this.getConditionsFromXML(docRoot);

		List Notifications = this.getTaskNotificationsFromXML(docRoot);

		List Emails = this.getTriggerMailsFromXML(docRoot);

		// Keys are drawn by list position, and the loops below take the key at the same index,
		// drawing a fresh one if the list came up short. Remote-call rules are skipped later but
		// still occupy a position.
		List RuleKeys = this.makeObjKeyList(Rules, "trigger_key");
		List CondKeys = this.makeObjKeyList(Conditions, "trigger_key");
		List NotKeys = this.makeObjKeyList(Notifications, "task_notification_key");
		List EmlKeys = this.makeObjKeyList(Emails, "tm_mail_key");

		StringBuilder EnabledSdaSets = new StringBuilder();
		// The TreeMap keeps the sets in ascending order, so SDA definitions are created set by
		// set.
		Map UdaSet2TaskLevelUdaSetDataMap = new TreeMap();

		this.createProjectTemplateFromXML_determineTaskLevelUdaSetData(user, docRoot, EnabledSdaSets, UdaSet2TaskLevelUdaSetDataMap);

		// All six entries exist, because the determining step puts one in for each task-level set.
		// Set 0's data fills the first slot of each group in the template row.
		ProjTemplateIFImpl.TaskLevelUdaSetData TopicUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(0);
		ProjTemplateIFImpl.TaskLevelUdaSetData FirstTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(2);
		ProjTemplateIFImpl.TaskLevelUdaSetData SecondTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(3);
		ProjTemplateIFImpl.TaskLevelUdaSetData ThirdTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(4);
		ProjTemplateIFImpl.TaskLevelUdaSetData FourthTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(6);
		ProjTemplateIFImpl.TaskLevelUdaSetData FifthTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(7);


		// A blank critical-path mark defaults to P, and blank topic and task access checks default
		// to N.
		String CPMarkedByFlag = this.getElementValue(docRoot, "cp_marked_by_flag").trim();
		if (CPMarkedByFlag.equals(""))
			CPMarkedByFlag = "P";
		String topicAuth = this.getElementValue(docRoot, "topic_auth");
		if (topicAuth == null || topicAuth.trim().length() == 0) {
			topicAuth = "N";
		}
		String taskAuth = this.getElementValue(docRoot, "task_auth");
		if (taskAuth == null || taskAuth.trim().length() == 0) {
			taskAuth = "N";
		}

		// The SP flag also decides which default BIA definitions createDefaultBia builds below.
		boolean isSPProj = this.getElementValue(docRoot, "is_sp_proj_flag").equalsIgnoreCase("Y");
		i = this.genKey.genKey("obj_key");

		// A name from the form wins over the file's name. The slot after the mars flag gets Y,
		// marking the template as imported, task flow is stored as N, and the customer key is 0.
		this.ProjTemplateDao.createProjTemplate(i, company.getCompanyKey(),
				this.getInt(this.getElementValue(docRoot, "proj_obj_key")),
				(NewProjTmplName == null) || (NewProjTmplName.equals("")) ? this.getElementValue(docRoot, "name") : NewProjTmplName,
				this.getElementValue(docRoot, "description"), this.getElementValue(docRoot, "proj_type"),
				user.getUserKey(), this.getElementValue(docRoot, "topic_label"), this.getElementValue(docRoot, "task_label"),
				this.getElementValue(docRoot, "second_task_label"), this.getElementValue(docRoot, "third_task_label"),
				this.getElementValue(docRoot, "fourth_task_label"), this.getElementValue(docRoot, "fifth_task_label"),
				this.getElementValue(docRoot, "sixth_task_label"),
				topicAuth,taskAuth,
				this.getElementValue(docRoot, "is_three_tier"),
				TopicUdaSetData.keyIndex, FirstTaskUdaSetData.keyIndex, SecondTaskUdaSetData.keyIndex, ThirdTaskUdaSetData.keyIndex, FourthTaskUdaSetData.keyIndex, FifthTaskUdaSetData.keyIndex,
				TopicUdaSetData.sortingIndex, FirstTaskUdaSetData.sortingIndex, SecondTaskUdaSetData.sortingIndex, ThirdTaskUdaSetData.sortingIndex, FourthTaskUdaSetData.sortingIndex, FifthTaskUdaSetData.sortingIndex,
				TopicUdaSetData.sortingOrder, FirstTaskUdaSetData.sortingOrder, SecondTaskUdaSetData.sortingOrder, ThirdTaskUdaSetData.sortingOrder, FourthTaskUdaSetData.sortingOrder, FifthTaskUdaSetData.sortingOrder,

				this.getElementValue(docRoot, "bia_invisiblity"), this.getElementValue(docRoot, "prohibit_task_batch_edit"),
				this.getElementValue(docRoot, "prohibit_task_archive"), this.getElementValue(docRoot, "prohibit_task_move"),

				this.getElementValue(docRoot, "gantt_enabled"), "N", this.getElementValue(docRoot, "docflow_enabled"), this.getElementValue(docRoot, "doc_delivery_enabled_flag"), this.getElementValue(docRoot, "doc_security_enabled_flag"), isSPProj ? "Y" : "N",
				this.getElementValue(docRoot, "rpt_period"), this.getElementValue(docRoot, "load_customized_rpt_flag").equals("Y") ? "Y" : "N", this.getElementValue(docRoot, "use_working_day_flag"), this.getElementValue(docRoot, "enabled_uda_sets"),
				EnabledSdaSets.toString(), "", this.getElementValue(docRoot, "include_data_flag"), this.getElementValue(docRoot, "proj_resource_enabled_flag").equals("Y") ? "Y" : "N",
				this.getElementValue(docRoot, "mars_enabled_flag").equals("Y") ? "Y" : "N", "Y", this.getElementValue(docRoot, "objective"), this.getElementValue(docRoot, "deliverables"), this.getLong(this.getElementValue(docRoot, "budget"), 0L), this.getElementValue(docRoot, "resources"), this.getElementValue(docRoot, "assumptions"),
				this.getElementValue(docRoot, "constraints"), this.getElementValue(docRoot, "others"), this.getInt(this.getElementValue(docRoot, "authorized_at"), 0), this.getInt(this.getElementValue(docRoot, "proj_importance"), 0), CPMarkedByFlag, this.getInt(this.getElementValue(docRoot, "cp_float_criteria"), 0),
				TopicUdaSetData.uniqueConstraint, this.getElementValue(docRoot, "udaset1_unique_constraint"), FirstTaskUdaSetData.uniqueConstraint, SecondTaskUdaSetData.uniqueConstraint, ThirdTaskUdaSetData.uniqueConstraint, FourthTaskUdaSetData.uniqueConstraint, FifthTaskUdaSetData.uniqueConstraint, Sdas[0], Sdas[1], Sdas[2], Sdas[3], Sdas[4], Sdas[5], Sdas[6], Sdas[7], Sdas[8], Sdas[9], Sdas[10], Sdas[11], Sdas[12], Sdas[13], Sdas[14], Sdas[15], Sdas[16], Sdas[17], Sdas[18], Sdas[19], Udas[0], Udas[1], Udas[2], Udas[3], Udas[4],
				Udas[5], Udas[6], Udas[7], Udas[8], Udas[9], Udas[10], Udas[11], Udas[12], Udas[13], Udas[14], Udas[15], Udas[16], Udas[17], Udas[18], Udas[19],
				this.getElementValue(docRoot, "trigger_enabled_flag"), this.getElementValue(docRoot, "projSettingAlterable"), this.getElementValue(docRoot, "email_notify_rules"), this.getElementValue(docRoot, "external_workflow_enabled_uda_sets"), this.getElementValue(docRoot, "enabled_udaset_constraint"), this.getElementValue(docRoot, "cost_mgt_enable_flag"),this.getElementValue(docRoot, "con_daily_report_enabled_flag"),
				0, this.getElementValue(docRoot, "quality_issue_enabled_flag"), this.getElementValue(docRoot, "allow_proj_info_edit_by_manager", "N"));

		// Marks the XML as present; parseXMLTemplate moves the zip to this template's path right
		// after this method returns.
		this.ProjTemplateDao.setXMLCreatedFlag(company.getCompanyKey(), i);
		this.taskFlowIF.createProjectDefaultProjProcessesIfNotExists(company.getCompanyKey(), i);

		// Blank user-group lists default to "*".
		for (Object element : UdaDefs) {
			UdaDef _udadef = (UdaDef) element;
			String allowViewUserGroups = _udadef.getAllowViewUserGroups();
			if (allowViewUserGroups == null || allowViewUserGroups.trim().length() == 0) {
				allowViewUserGroups = "*";
			}
			String allowEditUserGroups = _udadef.getAllowEditUserGroups();
			if (allowEditUserGroups == null || allowEditUserGroups.trim().length() == 0) {
				allowEditUserGroups = "*";
			}
			String allowLockUserGroups = _udadef.getAllowLockUserGroups();
			if (allowLockUserGroups == null || allowLockUserGroups.trim().length() == 0) {
				allowLockUserGroups = "*";
			}
			this.UdaDefDao.createUdaDef(company.getCompanyKey(), i, _udadef.getUdaRefNo(), _udadef.getUdaType(), _udadef.getUdaSet(), _udadef.getUdaName(), _udadef.getUdaSeqNo(), _udadef.getUdaIsInSummaryView(), _udadef.getUdaSelections(), _udadef.getUdaDefaultSelectionIndex(), _udadef.getUdaAllowMultipleSelection(), _udadef.getUdaAttr1(), _udadef.getUdaAttr2(), _udadef.getUdaAttr3(), _udadef.getUdaAttr4(), _udadef.getUdaAttr5(), _udadef.getUdaAttr6(), _udadef.getAllowWorkerEdit(), _udadef.getUdaIsRequired(), _udadef.getAggregationPattern(), _udadef.getAggregateFromFlag(), allowViewUserGroups, allowEditUserGroups, allowLockUserGroups);
		}

		Map XSdaDefs = new HashMap();

		for (Object element : SdaDefs) {
			SdaDef sdaDef = (SdaDef) element;
			XSdaDefs.put(sdaDef.getUdaSet() + ":" + sdaDef.getSdaSet() + ":" + sdaDef.getSdaRefNo(), sdaDef);
		}

		Set hasCreateSdaDefs = new HashSet();

		// The company's SDA set bases decide which SDA fields the template gets. The file can only
		// adjust their labels and options, looked up by the key udaSet:sdaSet:refNo.
		for (Iterator localIterator = UdaSet2TaskLevelUdaSetDataMap.keySet().iterator(); localIterator.hasNext(); ) {
			int udaSet = ((Integer) localIterator.next()).intValue();
			ProjTemplateIFImpl.TaskLevelUdaSetData data = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(Integer.valueOf(udaSet));

			for (Object element : data.sdaSetBaseList) {
				SdaSetBase sdaSetBase = (SdaSetBase) element;
				SdaDef sdaDef = (SdaDef) XSdaDefs.get(udaSet + ":" + sdaSetBase.getSdaSet() + ":" + sdaSetBase.getSdaRefNo());
				// take the XML definition only when it matches the company's SDA type and is shown for setting
				boolean updatesFromXml = (sdaDef != null) && (sdaDef.getSdaType() == sdaSetBase.getSdaType()) && (sdaSetBase.getAppearForSetting().equalsIgnoreCase("Y"));
				hasCreateSdaDefs.add(udaSet + "#" + 2 + "#" + sdaSetBase.getSdaRefNo());
				this.SdaDefDao.createSdaDef(company.getCompanyKey(), i, udaSet, sdaSetBase.getSdaRefNo(), sdaSetBase.getSdaType(), sdaSetBase.getSdaSet(),
						updatesFromXml ? sdaDef.getSdaName() : sdaSetBase.getSdaName(),
						updatesFromXml ? sdaDef.getSdaSeqNo() : sdaSetBase.getSdaSeqNo(),
						updatesFromXml ? sdaDef.getSdaIsInSummaryView() : sdaSetBase.getSdaIsInSummaryView(),
						updatesFromXml ? sdaDef.getSdaSelections() : sdaSetBase.getSdaSelections(),
						updatesFromXml ? sdaDef.getSdaDefaultSelectionIndex() : sdaSetBase.getSdaDefaultSelectionIndex(),
						updatesFromXml ? sdaDef.getSdaAllowMultipleSelection() : sdaSetBase.getSdaAllowMultipleSelection(),
						updatesFromXml ? sdaDef.getSdaAttr1() : sdaSetBase.getSdaAttr1(),
						updatesFromXml ? sdaDef.getSdaAttr2() : sdaSetBase.getSdaAttr2(),
						updatesFromXml ? sdaDef.getSdaAttr3() : sdaSetBase.getSdaAttr3(),
						updatesFromXml ? sdaDef.getSdaAttr4() : sdaSetBase.getSdaAttr4(),
						updatesFromXml ? sdaDef.getSdaAttr5() : sdaSetBase.getSdaAttr5(),
						updatesFromXml ? sdaDef.getSdaAttr6() : sdaSetBase.getSdaAttr6(),
						updatesFromXml ? sdaDef.getAllowWorkerEdit() : sdaSetBase.getAllowWorkerEdit(),
						updatesFromXml ? sdaDef.getSdaIsRequired() : sdaSetBase.getSdaIsRequired(),
						updatesFromXml ? sdaDef.getEnabledFlag() : sdaSetBase.getDefaultEnabled(),
						sdaSetBase.getAppearForSetting());
			}
		}

		// Default BIA definitions are created first. A file entry then updates visibility, the
		// required flag and the sequence number of the matching reference number, but only when
		// its BIA set matches too. Access group lists stay as created.
		this.udaIF.createDefaultBia(company.getCompanyKey(), i, isSPProj);

		List biaDefs = this.udaIF.getBiaDefs(company.getCompanyKey(), i);
		for (Object element : biaDefs) {
			BiaDef biaDef = (BiaDef) element;
			if (!BiaDefRefNoM2XBiaDef.containsKey(biaDef.getBiaRefNo())) {
				continue;
			}
			BiaDef xBiaDef = (BiaDef) BiaDefRefNoM2XBiaDef.get(biaDef.getBiaRefNo());
			if (xBiaDef.getBiaSet() != biaDef.getBiaSet()) {
				continue;
			}
			this.BiaDefDao.updateBiaDef(company.getCompanyKey(), biaDef.getParentObjKey(), biaDef.getBiaSet(), biaDef.getBiaRefNo(), xBiaDef.getBiaIsInDetailView(), xBiaDef.getBiaIsInSummaryView(), xBiaDef.getBiaIsRequired(), biaDef.getAllowViewUserGroups(), biaDef.getAllowEditUserGroups(), biaDef.getAllowLockUserGroups());
			this.BiaDefDao.setBiaDefSeqNo(company.getCompanyKey(), biaDef.getParentObjKey(), biaDef.getBiaSet(), biaDef.getBiaRefNo(), xBiaDef.getBiaSeqNo());
		}

		// Issue management is enabled for every imported template.
		this.ProjectDao.enableMars(company.getCompanyKey(), i);

		// The file's menu groups replace the template's only when the file has at least one.
		List xmlIssueTypeMenuGroups = this.getIssueTypeMenuGroupsFromXML(docRoot);
		if (!xmlIssueTypeMenuGroups.isEmpty()) {
			this.marsDao.deleteAllIssueTypeMenuGroups(company.getCompanyKey(), i);
			for (Object element : xmlIssueTypeMenuGroups) {
				IssueTypeMenuGroup obj = (IssueTypeMenuGroup) element;
				this.marsDao.createIssueTypeMenuGroup(company.getCompanyKey(), i, obj.getMenuGroupKey(), obj.getMenuGroupName(), obj.getSortOrder());
			}
		}

		for (Object element : ProjIssueTypes) {
			ProjIssueType obj = (ProjIssueType) element;
			this.marsDao.updateNewProjectIssueType(i, obj);
			this.marsDao.updateProjIssueAppTypeIsArchivedFlag(i, obj.getIssueTypeKey(), obj.getIsArchivedAppFlag());
		}

		// sub-team creation runs through the transaction-retry aspect
		// The join point and the closure carry the same company key, template key, team keys and
		// teams.
		Map resultMap = this.createSubTeam(company.getCompanyKey(), i, TeamKeys, Teams);

		// Each report is written as a public report of the template with owner 0, its email
		// schedule copied and the recipient fields blank.
		for (Object element : Reports) {
			TaskReport _taskReport = (TaskReport) element;
			int task_report_key = this.genKey.genKey("task_report_key");
			this.TaskReportDao.createTaskReport(company.getCompanyKey(), 0, i, _taskReport.getUdaSet(), task_report_key, _taskReport.getReportName(), _taskReport.getQuery(), _taskReport.getTaskAttrs(), _taskReport.getTopicAttrs(), _taskReport.getFormat(), _taskReport.getShowTaskIdFlag(), _taskReport.getShowTaskDescFlag(), _taskReport.getShowCreatedAtFlag(), _taskReport.getShowCreatedByFlag(), _taskReport.getShowLastModifiedAtFlag(), _taskReport.getShowIsArchivedFlag(), _taskReport.getShowTaskFilter(), _taskReport.getShowTopicOwner(), _taskReport.getShowOwner(), _taskReport.getShowState(), _taskReport.getShowPath(), _taskReport.getGroupingAttrs(), _taskReport.getSortingAttrs(), _taskReport.getShowWbsCode(), _taskReport.getShowTaskStatus());
			this.TaskReportDao.updateTaskReportEmailInfo(task_report_key, 0, i, _taskReport.getEmailTime(), _taskReport.getRepeatType(), _taskReport.getRepeatModifier(), "", "");
			this.TaskReportDao.setTaskReportPublicFlag(task_report_key, 0, i, "Y");
		}

		// Rules that call a remote service are not imported. For each other rule, notifications
		// and mails are matched through the exported rule key. The rule's conditions are written
		// for each matching notification. The main condition is remapped to its new key and the
		// rest are joined with a trailing comma. Example: conditions 7 (main) and 8 with new keys
		// 301 and 302 give main 301 and "302,".
		for (int j = 0; j < Rules.size(); j++) {
			Rule rule = (Rule) Rules.get(j);

			if (rule.isToCallRemoteService()) {
				continue;
			}
			int ruleObjKey = rule.getRuleObjKey();
			int key;
			if (j >= RuleKeys.size())
				key = this.genKey.genKey("trigger_key");
			else {
				key = ((Integer) RuleKeys.get(j)).intValue();
			}
			this.TriggerDao.createTriggerRule(key, i, rule.getRuleName(), rule.getApplyForFlag(), rule.getToEmailFlag(), rule.getToAlertFlag(), rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(), rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(), rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(), rule.getIsEnabledFlag());

			for (int k = 0; k < Notifications.size(); k++) {
				TaskNotification tn = (TaskNotification) Notifications.get(k);
				if (tn.getRuleObjKey() != ruleObjKey)
					continue;
				int mainCondKey = tn.getMainCondKey();
				StringBuilder condKeys = new StringBuilder();
				for (int l = 0; l < Conditions.size(); l++) {
					Condition condition = (Condition) Conditions.get(l);
					if (condition.getRuleObjKey() == ruleObjKey) {
						int tempCondKey;
						if (l >= CondKeys.size())
							tempCondKey = this.genKey.genKey("trigger_key");
						else {
							tempCondKey = ((Integer) CondKeys.get(l)).intValue();
						}
						if (mainCondKey == condition.getCondObjKey())
							mainCondKey = tempCondKey;
						else {
							condKeys.append(tempCondKey).append(",");
						}
						this.TriggerDao.createTriggerCondition(tempCondKey, key, condition.getCaseOn(), condition.getUdaSet(), condition.getUdaRefNo(), condition.getOperator(), condition.getThreshold(), condition.getTolerance(), condition.getIsFloatingConditionFlag(), condition.getLogicalOperator());
					}
				}
				int tempTaskNotKey;
				if (k >= NotKeys.size())
					tempTaskNotKey = this.genKey.genKey("task_notification_key");
				else {
					tempTaskNotKey = ((Integer) NotKeys.get(k)).intValue();
				}
				this.TriggerDao.createTaskNotification(tempTaskNotKey, key, company.getCompanyKey(), i, mainCondKey, condKeys.toString(), tn.getNotifyTypeFlag(), tn.getSendAsOutlookEventFlag());
			}
			// Mails matched by the exported rule key are written under the new rule, with the
			// import's company and template keys.
			for (int k = 0; k < Emails.size(); k++) {
				TriggerMail triggerMail = (TriggerMail) Emails.get(k);
				if (triggerMail.getRuleObjKey() == ruleObjKey) {
					int tempEmlKey;
					if (k >= EmlKeys.size())
						tempEmlKey = this.genKey.genKey("tm_mail_key");
					else {
						tempEmlKey = ((Integer) EmlKeys.get(k)).intValue();
					}
					this.TriggerDao.createTriggerMail(tempEmlKey, key, company.getCompanyKey(), i, triggerMail.getRepeatGap(), triggerMail.getMailTo(), triggerMail.getSubTeams(), triggerMail.getRcptList(), triggerMail.getUserGroupList(), triggerMail.getContactList(), triggerMail.getUidSpecifiedInUda(), triggerMail.getFuncMgrOfUidSpecifiedInUda(), triggerMail.getSubject(), triggerMail.getBody());
				}
			}
		}
		return i;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Creates the sub-teams under the given key using the pre-drawn keys by position, and returns
     * a map from old key to new key. The two lists must be the same size, or a ServerException is
     * thrown before anything is written. A blank name repeats the last non-blank one. Example:
     * names "A" and blank with keys 71 and 72 create 71 "A" and 72 "A".
     */
    @Transactional
    @TransRetryable
    final Map<Integer, Integer> createSubTeam(int companyKey, int templateKey, List<Integer> subTeamKeys, List<ProjSubTeamBase> SubTeam) throws ServerException
    {
        try {
            if (subTeamKeys.size() != SubTeam.size()) {
            throw new ServerException("subTeamKeys.size() != SubTeam.size()");
            }

            Map subTeamKeyMap = new HashMap(SubTeam.size());
            int idx = 0;
            int subteamkey = 0;
            String subteamname="";
            for (Iterator rit = SubTeam.iterator(); rit.hasNext(); ) {
                ProjSubTeamBase projSubTeamBase = (ProjSubTeamBase)rit.next();
                subteamkey = (Integer)subTeamKeys.get(idx);
                subTeamKeyMap.put(projSubTeamBase.getProjSubTeamKey(), subteamkey);
                if (!projSubTeamBase.getSubTeamName().equals(""))
                    subteamname = projSubTeamBase.getSubTeamName();
                this.ProjSubTeamDao.createProjSubTeam(templateKey, subteamkey, subteamname);
                idx++;
            }
            return subTeamKeyMap;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    /**
     * Copies each email notification rule gathered by getProjectsRuleInfo to the template. Each
     * map must hold rule, conditions, taskNotification and triggerMail. The rule, its conditions,
     * one notification and one mail get fresh keys. The main condition key is remapped, and the
     * other condition keys are listed with a trailing comma. The notification keeps its original
     * company key, while the mail takes the parameter.
     */
    @Transactional
    @TransRetryable
    final void createTaskEmailNotificationTriggers(int companyKey, int templateKey, List<Map<String, Object>> ruleInfos)
    {
		for(int i=0; i<ruleInfos.size(); i++) {
			Map ruleMap = (Map) ruleInfos.get(i);
			Rule rule = (Rule) ruleMap.get("rule");
			List conditions = (List) ruleMap.get("conditions"); // List of Condition
			TaskNotification taskNotification = (TaskNotification) ruleMap.get("taskNotification");
			TriggerMail triggerMail = (TriggerMail) ruleMap.get("triggerMail");
			
			// Create rule
			int mainConditionObjKey = taskNotification.getMainCondKey();
			int ruleObjKey = this.genKey.genKey("trigger_key");
			this.TriggerDao.createTriggerRule(ruleObjKey, templateKey, rule.getRuleName(), rule.getApplyForFlag(),
					rule.getToEmailFlag(), rule.getToAlertFlag(), rule.getToMoveToFlag(), rule.getToSetValueFlag(),
					rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(), rule.getServiceObjKey(), rule.getAlertObjKey(),
					rule.getMovetoObjKey(), rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(),
					rule.getIsEnabledFlag());
			
			// Create condition
			StringBuilder additionalCondKeys = new StringBuilder();	
			for (Iterator rit = conditions.iterator(); rit.hasNext(); ) {
				Condition cond = (Condition)rit.next();
				int condObjKey = this.genKey.genKey("trigger_key");
				if (mainConditionObjKey == cond.getCondObjKey()) {
					mainConditionObjKey = condObjKey;
				} else {
					additionalCondKeys.append(condObjKey).append(",");
				}
				this.TriggerDao.createTriggerCondition(condObjKey, ruleObjKey, cond.getCaseOn(), cond.getUdaSet(), cond.getUdaRefNo(),
						cond.getOperator(), cond.getThreshold(), cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
			}
			
			// Create notification
			int taskNotificationObjKey = this.genKey.genKey("task_notification_key");
			this.TriggerDao.createTaskNotification(taskNotificationObjKey, ruleObjKey, taskNotification.getCompanyKey(), templateKey, 
					mainConditionObjKey, additionalCondKeys.toString(), taskNotification.getNotifyTypeFlag(), taskNotification.getSendAsOutlookEventFlag());
			
			// create mail
			int triggerMailKey = this.genKey.genKey("tm_mail_key");
			this.TriggerDao.createTriggerMail(triggerMailKey, ruleObjKey, companyKey, templateKey, triggerMail.getRepeatGap(), triggerMail.getMailTo(),
					triggerMail.getSubTeams(), triggerMail.getRcptList(), triggerMail.getUserGroupList(), triggerMail.getContactList(),
					triggerMail.getUidSpecifiedInUda(), triggerMail.getFuncMgrOfUidSpecifiedInUda(), triggerMail.getSubject(), triggerMail.getBody());
			
		}
	}
    /**
     * Conditions are loaded before their rule is deleted, so they can still be found and removed
     * afterwards. Rule parameters are removed last.
     */
    @Transactional
    @TransRetryable
    private void deleteTriggers(int companyKey, int templateKey)
    {
		List<Rule> rules = this.TriggerDao.loadTriggerRules(templateKey);
		for (Rule rule : rules) {
			// Load conditions
			List<Condition> conditions = this.TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
			
			// Delete rule
			int ruleObjKey = rule.getRuleObjKey();
			this.TriggerDao.deleteRule(ruleObjKey);
			
			// Delete condition
			for (Condition cond: conditions) {
				int condObjKey = cond.getCondObjKey();
				this.TriggerDao.deleteCondition(ruleObjKey, condObjKey);
			}
			
			this.TriggerDao.deleteRuleParameter(companyKey, rule.getRuleObjKey());
		}
		
	}
    
    /**
     * Builds the template zip. It gathers the template, its definitions, the chosen project
     * content and the trigger data into the web context, renders xml/project.wm as project.xml in
     * a temp folder, zips that folder to the template's path and deletes it. Folders, colour tags,
     * resource estimates and the management type are included whatever the flags say. A
     * non-positive key returns at once.
     */
    @Transactional
    @TransRetryable
    void exportDataAsXMLFiles(String domainID, String companyID, int projObjKey, int template_key, Context cont, boolean all_topics, boolean all_tasks, boolean mars_issue_type_settings, boolean all_required_doc, boolean all_doc_dirs, boolean public_report, boolean trigger_enabled, List udaSetList) throws ServerException
    {
		try {
			if (template_key<=0) return;
			
		   	HttpLanguage lang = HttpLanguage.getTAIWANUTF();
			Company company = this.companyIF.findCompany(domainID, companyID);
			Project proj = this.projectIF.getProject(company, projObjKey);
			TMTemplate template = this.getTMTemplate(template_key, company);
			ProjTemplate tmpl = template.getProjTemplate();
			
			List udaDefs = this.udaIF.getUdaDefs(company, template_key);
			List sdaDefs = this.udaIF.getSdaDefs(company, template_key);
			List biaDefs = this.udaIF.getBiaDefs(company.getCompanyKey(), template_key);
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
			
			// Dependencies and constraints travel only together with the tasks.
			if (all_tasks==true) {
				taskDependencies = this.ganttIF.getTaskDependencyByProjectKey(proj.getProjObjKey());
				taskConstraints = this.ganttIF.getTaskConstraintByProj(proj.getProjObjKey(), false);
			}
			
			if (all_tasks==true) {
				// A three-tier project loads its set-0 tasks through the DAO. A two-tier project
				// takes every node of the task tree, in tree order.
				if(tmpl.isThreeTier()){
					tasks = this.taskIF.loadTasksByProject(projObjKey, 0);
				} else {
					for (Iterator nit = tRoot.getAllNodesInOrder().iterator(); nit.hasNext(); ) {
						TreeNode treeNode = (TreeNode)nit.next();
						tasks.add(treeNode.getValue());
					}
				}
				
			}			
			
			// Extra UDA sets add the tasks that the context's user can access. Set 0 is skipped
			// because it was loaded above, and non-numeric tokens are ignored. The list gets set 0
			// prepended first when a dependent set is present.
			if(udaSetList != null) {
            	this.checkUdaSetDependencies(udaSetList);
            	
        		for (Iterator<String> iterator = udaSetList.iterator(); iterator.hasNext();) {
                    try {
                        int udaSet = Integer.parseInt(iterator.next());
                        
                        if (udaSet != 0) {
                	        User user = TMWMUtil.getUser(cont);
                	        
                            List otherTasks = this.taskIF.getAllTasksByUdaSetWithAccess(company, proj, user, udaSet, true);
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
			if(mars_issue_type_settings) {
				issueTypes = this.marsDao.loadAllProjIssueTypes(company.getCompanyKey(), proj.getProjObjKey(), new Literal(""));
				issueTypeMenuGroups = this.marsDao.loadIssueTypeMenuGroups(company.getCompanyKey(), proj.getProjObjKey());
			} else {
				issueTypes = new ArrayList();
				issueTypeMenuGroups = new ArrayList();
			}
			
			// A required doc is exported when it sits on the project, or on a topic of a
			// three-tier project with all_topics, or in the doc-holding tree with all_doc_dirs, or
			// at level 0 with all_tasks. Docs in an archived folder are dropped. A failed folder
			// lookup, such as for a parent that is not a folder, is ignored.
			if (all_required_doc==true) {
				List docTemp = this.docIF.getDocsByRootKey(company, proj.getProjObjKey(),"");
				Map docObjKeyMap = this.docIF.getDocMapByObjKey(docTemp);
				Iterator docTempIte = docTemp.iterator();
				Set existTaskKeySet = new HashSet();
				
				for (Iterator eit = tasks.iterator(); eit.hasNext(); ) {
					TaskBase task = (TaskBase)eit.next();
					
					existTaskKeySet.add(task.getTaskObjKey());
				}
				
				while (docTempIte.hasNext()) {
					Doc doc = (Doc) docTempIte.next();
					try {
						Folder folder = this.folderDao.getFolder(doc.getParentObjKey());
						if(folder.isArchived())
							continue;
					} catch(Exception e) {}
					int level = this.getLevel(proj,doc.getParentObjKey());
					boolean isOthersDoc = (dRoot.getTreeNode(doc.getParentObjKey())!=null);

					if ((level == 2) || (proj.getProjBase().isThreeTier()&&all_topics&&!isOthersDoc&&level==1) || (all_doc_dirs==true) && isOthersDoc && level==1||(all_tasks==true&&level==0))	
						this.setRequireDoc(level, doc, docs, toBeFilled, existTaskKeySet, company, docObjKeyMap);
								
				}
			}
			
			if (public_report) {
				publicReports = this.getTaskReportFromTaskReportBrief(this.getPublicReportsFromProjTemplate(company.getCompanyKey(), template_key));
			}
			
			// Rules that call a remote service are left out. For the others, notification and mail
			// lists stay aligned with the rule list, while their conditions are collected into one
			// flat list.
			if (trigger_enabled) {
				List originalRules = this.TriggerDao.loadTriggerRules(template_key);
				for (Iterator rit = originalRules.iterator(); rit.hasNext(); ) {
					Rule rule = (Rule)rit.next();
					if(rule.isToCallRemoteService())
						continue;
					rules.add(rule);
					// Load conditions
					List cs = this.TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
					conditions.addAll(cs);
					
					// Load notification
					TaskNotification taskNotification = this.TriggerDao.loadTaskNotification(company.getCompanyKey(), template_key, rule.getRuleObjKey());
					taskNotifications.add(taskNotification);
					
					//Load mail
					TriggerMail triggerMail = this.TriggerDao.loadTriggerMail(company.getCompanyKey(), template_key, rule.getRuleObjKey());
					triggerMails.add(triggerMail);
				}
			}

            List<Folder> folders = this.folderDao.loadFoldersByProject(company.getCompanyKey(), projObjKey).stream().filter(f -> !f.isArchived()).collect(Collectors.toList());
            List projectColorTags = this.colorTagDao.getColorTags(projObjKey);

			// Builds the SQL fragment handed to findResourceUsages: estimate-type usages whose
			// root is a non-archived task of this project. Only the integer project key is
			// concatenated into it.
			StringBuilder sb = new StringBuilder();
			sb.append(" AND u.root_obj_key IN (");
			sb.append("SELECT task_obj_key FROM task WHERE proj_obj_key=");
			sb.append(proj.getProjObjKey());
			sb.append(" AND is_archived_flag = 'N'");
			sb.append(")");
			sb.append(" AND u.type='E'");
			Literal extraWhere = new Literal(sb.toString());
			List resourceEstimates = this.resourceReportIF.findResourceUsages(company.getCompanyKey(), extraWhere);
			
			CtuUtil ctuUtil = new CtuUtil();
			
			// These are the names that xml/project.wm reads from the context.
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

            String projectManagementType = this.ProjectDao.getProjectManagementType(company.getCompanyKey(), projObjKey);
            cont.put("projectManagementType", projectManagementType);

            // Statuses go into the file only for agile and hybrid projects, each with its first
            // colour tag attached.
            if (projectManagementType.equals("agile") || projectManagementType.equals("hybrid")) {
                List status = this.statusDao.loadProjectStatus(company.getCompanyKey(), projObjKey);

                for (Iterator it = status.iterator(); it.hasNext(); ) {
                    Status statusItem = (Status)it.next();

                    List<ColorTag> colorTags = this.colorTagDao.getColorTags(statusItem.getStatusObjKey());
                    if (colorTags.size() > 0)
                        statusItem.setColorTag(colorTags.get(0));
                }

                cont.put("status", status);
            }

			try {
			    String tmpDirPath = this.companyIF.getTmpDir(company);
		        // The temp folder is named after the template key and created under the company's
		        // tmp directory.
		        String xmlDirPath = tmpDirPath + "/" + tmpl.getTemplateKey();
				File xmlDir = new File(xmlDirPath);
				
				if (!xmlDir.exists()) 
					xmlDir.mkdir();
							 
				this.createXMLFile(xmlDirPath, "xml/project.wm", "project.xml", cont, lang);
				
				String filePath = this.makeXMLZipFilePath(company, template_key);
				// The zip is written to <company base dir>/<templateKey>.zip, the path the
				// download and toNewProject read.
				CtuUtil.zip(xmlDirPath, filePath);

				if (xmlDir.exists()) {
					this.deleteTempXmlDir(xmlDir);
				}

	        } catch (IOException ioe) {
                throw new ServerException(ioe);
            }
			
			// The XML-created flag is set only after the zip was written, since an IOException
			// above ends the method first.
			this.ProjTemplateDao.setXMLCreatedFlag(company.getCompanyKey(), template_key);
			
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

		
	}

   
    @Transactional
    @TransRetryable
    private void setPublicTaskReportIntoProject(int companyKey, int reportOwnerKey, List<TaskReport> reports, int toProjKey)
    {
		for (TaskReport taskReport : (List<TaskReport>) reports) {
			// skip reports that have no owning user
			if (taskReport.getUserKey() == -1) {
				continue;
			}
			// Each report gets a new key and is written under toProjKey with the given owner. Its
			// email schedule is copied with the two recipient fields blank, and it is then flagged
			// public.
			int taskReportKey = this.genKey.genKey("task_report_key");
			this.TaskReportDao.createTaskReport(companyKey, reportOwnerKey, toProjKey, taskReport.getUdaSet(),
					taskReportKey, taskReport.getReportName(), taskReport.getQuery(), taskReport.getTaskAttrs(),
					taskReport.getTopicAttrs(), taskReport.getFormat(), taskReport.getShowTaskIdFlag(),
					taskReport.getShowTaskDescFlag(), taskReport.getShowCreatedAtFlag(),
					taskReport.getShowCreatedByFlag(), taskReport.getShowLastModifiedAtFlag(),
					taskReport.getShowIsArchivedFlag(), taskReport.getShowTaskFilter(),
					taskReport.getShowTopicOwner(), taskReport.getShowOwner(), taskReport.getShowState(),
					taskReport.getShowPath(), taskReport.getGroupingAttrs(), taskReport.getSortingAttrs(),
					taskReport.getShowWbsCode(), taskReport.getShowTaskStatus());
			this.TaskReportDao.updateTaskReportEmailInfo(taskReportKey, reportOwnerKey, toProjKey,
					taskReport.getEmailTime(), taskReport.getRepeatType(), taskReport.getRepeatModifier(), "", "");
			// Note: always set the report as public
			this.TaskReportDao.setTaskReportPublicFlag(taskReportKey, reportOwnerKey, toProjKey, "Y");
		}
	}
    /**
     * Clones the public reports stored under the template key into the new project, with the
     * creating user as owner.
     */
    @Transactional
    @TransRetryable
    private void clonePublicReportsToProject(int companyKey, int reportOwnerKey, int fromProjKey, int toProjKey)
    {
		try {
			List publicBriefReports = this.getPublicReportsFromProjTemplate(companyKey, fromProjKey);
			List taskReports = this.getTaskReportFromTaskReportBrief(publicBriefReports);
			this.setPublicTaskReportIntoProject(companyKey, reportOwnerKey, taskReports, toProjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
    /**
     * Collects the management team's public reports of the project for every task-level UDA set
     * from 0 to 9 and writes them to the template with owner 0.
     */
    @Transactional
    @TransRetryable
    final void clonePublicReportsToTemplate(Company company, Project fromProjTemplate, int toProjKey)
    {
		try {
			List publicBriefReports = new ArrayList<>();
			int first = 0;
			int howMany = 10;
			for (int udaSet = first; udaSet < howMany; udaSet++) {
				if (ProjUda.isUdaSetOfTaskLevel(udaSet)) {
					publicBriefReports.addAll(this.taskReportIF.getPublicReportsCreatedByManagemetTeam(
							company.getCompanyKey(), fromProjTemplate, udaSet));
				}
			}
			int companyKey = company.getCompanyKey();
			List publicReports = this.getTaskReportFromTaskReportBrief(publicBriefReports);
			int ownerKey = 0;
			this.setPublicTaskReportIntoProject(companyKey, ownerKey, publicReports, toProjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}


	// Throws any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast to T lets each call site infer T as RuntimeException, so a checked
		// exception leaves a lambda or an undeclared method unchanged. The RuntimeException return
		// type lets callers write throw rethrow$(e), so the branch visibly ends there.
		throw (T) thrown;
	}
}
