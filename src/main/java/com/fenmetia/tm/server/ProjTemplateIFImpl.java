package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.webmacro.servlet.WebContext;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF
{
    private static final Logger     log;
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

    @Autowired
    private TransactionTemplate     txTemplate;

    @Autowired
    private FolderDaoIF             folderDao;
    @Autowired
    private StatusDaoIF             statusDao;
    @Autowired
    private ColorTagDaoIF           colorTagDao;

    /**
     * One lock object per company key, created on first use and never removed. Templates of
     * different companies do not block each other.
     */
    private final Map<Integer, Object>
                                    lockersByCompany = new ConcurrentHashMap<>();

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap is atomic, so every caller asking for the same
     * company key gets the same lock object, even when two calls race on the first request.
     */
    final Object getLockerByCompany( final int companyKey )
    {
        return lockersByCompany.computeIfAbsent(companyKey, k->{return new Object();});
    }

    /**
     * Returns the template key of the first loaded template whose project object key equals
     * projectKey. Returns 0 when no template matches or when loading fails; a failure is only
     * logged as a warning, so callers cannot tell "no template" from "load error".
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
     * Builds a TMTemplate from the template row plus its UDA, SDA and BIA definitions. The
     * existence check comes after all definition loads, so a missing template still costs those
     * queries before InvalidParameterServerException is thrown.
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

    @Override
    public List<UdaDef> getTopicUda( final int projTemplateKey, final Company company ) throws ServerException
    {
        final List TopicList = udaIF.getUdaDefs(company, projTemplateKey);
        // removeIf changes the list returned by getUdaDefs in place, so that list must be
        // modifiable, or UnsupportedOperationException is thrown. Only topic-level UDAs are kept.
        TopicList.removeIf((Predicate<UdaDef>) udadef -> !ProjUda.isTopicUDA(udadef.getUdaRefNo()));
        return TopicList;
    }

    @Override
    public List<UdaDef> getTaskUda( final int projTemplateKey, final Company company ) throws ServerException
    {
        final List ret = udaIF.getUdaDefs(company, projTemplateKey);
        // Same in-place filter as getTopicUda, keeping only task-level UDAs.
        ret.removeIf((Predicate<UdaDef>) udadef -> !ProjUda.isTaskUDA(udadef.getUdaRefNo()));
        return ret;
    }

    @Override
    public List<ProjTemplate> loadProjTemplates( final Company company ) throws ServerException
    {
        final int companyKey = company.getCompanyKey();
        // Template loading for one company is serialized on that company's lock.
        synchronized (this.getLockerByCompany(companyKey)) {
            return this.ProjTemplateDao.loadProjTemplates(companyKey);
        }
    }

    /**
     * Copies a project into a template in two stages. First all template rows are written in one
     * transaction, then the template XML is generated on a separate thread.
     */
    @Override
    public void createProjectTemplate( final int user, final Project project, final Company company, final FormSetting<?> fs, final WebContext cont, final int oldTemplateKey ) throws ServerException
    {
        final ProjectBase projBase = project.getProjBase();
        final int projObjKey = projBase.getProjObjKey();
        // Null project flags default to "N" and null notify rules to "", so the DAOs below never
        // receive null for these values.
        final String ganttEnabledFlag = (projBase.getIsGanttEnabledFlag() == null) ? "N" : projBase.getIsGanttEnabledFlag();
        final String projResourceEnabledFlag = (projBase.getProjResourceEnabledFlag() == null) ? "N" : projBase.getProjResourceEnabledFlag();
        final String marsEnabledFlag = (projBase.getMarsEnabledFlag() == null) ? "N" : projBase.getMarsEnabledFlag();
        final String projIsTriggerEnabledFlag = (projBase.getIsTriggerEnabledFlag() == null) ? "N" : projBase.getIsTriggerEnabledFlag();
        final String projEmailNotifyRules = (projBase.getEmailNotifyRules() == null) ? "" : projBase.getEmailNotifyRules();
        final String projSettingAlterable = fs.getValue("not_change_setting");
        final User userObj = TMWMUtil.getUser(cont);
        final List subTeams = project.getProjSubTeams();
        final List subTeamKeys = this.makeObjKeyList(subTeams, "proj_sub_team_key");
        // Every checkbox-style form value counts as true when it is absent, because "Y" is the
        // default.
        final boolean all_topics = fs.getValue("all_topics", "Y").equals("Y");
        final boolean all_tasks;
        List udaSets;
        // all_tasks is true when a udaset list is given or all topics are copied. udaSets is split
        // from the comma-separated udaset value, with "0" as the default. Otherwise udaSets stays
        // empty.
        if (fs.getValue("udaset") != null && fs.getValue("udaset").length() > 0 || all_topics) {
            all_tasks = true;
            udaSets = CtuUtil.makeTokens(fs.getValue("udaset", "0"), ",");
        }
        else {
            all_tasks = false;
            udaSets = new ArrayList<>();
        }
        final boolean mars_issue_type_settings = projBase.isMarsEnabled();
        final boolean all_required_doc = fs.getValue("all_required_doc", "Y").equals("Y");
        final boolean all_doc_dirs = fs.getValue("all_doc_dirs", "Y").equals("Y");
        final boolean public_report = fs.getValue("public_report", "Y").equals("Y");
        final boolean trigger_enabled = project.getProjBase().isTriggerEnabled();
        ProjTemplateIFImpl.log.info("all_topics: {}\nall_tasks: {}\nmars_issue_type_settings: {}\nall_required_doc: {}\npublic_report: {}\ntrigger_enabled: {}", (Object[])new Object[] { all_topics, all_tasks, mars_issue_type_settings, all_required_doc, public_report, trigger_enabled });
        final List ruleInfos;
        // Rule infos are only fetched when triggers are enabled. An empty list makes the rule loop
        // in createProjTemplateRelated a no-op.
        if (trigger_enabled) {
            ruleInfos = this.triggerIF.getProjectsRuleInfo(project, company, false, false, userObj.getResourceBundle());
        }
        else {
            ruleInfos = new ArrayList();
        }
        List<Trigger> triggerList;
        // Web service triggers are filtered here whether or not triggers are enabled. They are
        // only written to the template when trigger_enabled is true.
        if (fs.getValue("webservice_trigger_configuration", "Y").equals("Y")) {
            triggerList = this.triggerIF.loadWsTriggerList(company.getCompanyKey(), projObjKey);
            final Map services = this.triggerIF.loadExternalServicesMap(company.getCompanyKey());
            // keep only valid, enabled triggers whose external service is active and accessible to this project
            triggerList = triggerList.stream().filter(t -> t.isValid() && t.getRule().isEnabled()).filter(t -> {
                // A trigger whose service key has no entry in the map is dropped, as is one whose
                // service is archived, disabled or not accessible to this project.
                final ExternalService e = (ExternalService) services.get(t.getRule().getServiceObjKey());
                return e != null && !e.isArchived() && e.isEnabled() && e.inAccessList(projObjKey);
            }).collect(Collectors.toList());
        }
        else {
            triggerList = new ArrayList<>();
        }
        final int templateKey = this.createProjTemplateRelated(project, company, user, oldTemplateKey, projBase, ganttEnabledFlag, projResourceEnabledFlag, marsEnabledFlag, projIsTriggerEnabledFlag, projEmailNotifyRules, projSettingAlterable, subTeams, subTeamKeys, all_topics, all_tasks, all_required_doc, all_doc_dirs, public_report, trigger_enabled, ruleInfos, triggerList);
        // This runs only after createProjTemplateRelated has returned the new key. It is outside
        // that transaction, so a failure while generating the XML does not undo the template rows.
        this.genProjTemplateXML(project, company, cont, templateKey, all_topics, all_tasks, udaSets, mars_issue_type_settings, all_required_doc, all_doc_dirs, public_report, trigger_enabled);
    }

    protected int createProjTemplateRelated( final Project project, final Company company, final int user, final int oldTemplateKey, final ProjectBase projectBase, final String ganttEnabledFlag, final String projResourceEnabledFlag, final String marsEnabledFlag, final String projIsTriggerEnabledFlag, final String projEmailNotifyRules, final String projSettingAlterable, final List<ProjSubTeamBase> subTeams, final List<Integer> subTeamKeys, final boolean all_topics, final boolean all_tasks, final boolean all_required_doc, final boolean all_doc_dirs, final boolean public_report, final boolean trigger_enabled, final List<Map<String, Object>> ruleInfos, final List<Trigger> triggerList )
    {
        final int projObjKey = projectBase.getProjObjKey();
        final int companyKey = company.getCompanyKey();
        // All copies below share one transaction; a runtime exception from any step rolls back
        // every row written for the new template.
        final Object result = this.txTemplate.execute( status->
        {
            int newTemplateKey = 0;
            // oldTemplateKey 0 means a brand-new template. Any other value uses the overload that
            // also takes the old key.
            if (oldTemplateKey == 0) {
                newTemplateKey = this.ProjTemplateDao.createProjTemplate(projectBase, user, ganttEnabledFlag, companyKey);
            }
            else {
                newTemplateKey = this.ProjTemplateDao.createProjTemplate(projectBase, user, ganttEnabledFlag, companyKey, oldTemplateKey);
            }
    
            // With no old template the new key stands in. For example, old 0 and new 812 pass 812
            // to every copy step that takes an old key, so those steps never receive 0.
            final int _oldTemplateKey = (oldTemplateKey == 0) ? newTemplateKey : oldTemplateKey;
            this.UdaDefDao.createUdaDefsForT(newTemplateKey, companyKey, project.getProjUdaDefs());
            this.SdaDefDao.createProjSdaDefsForT(newTemplateKey, companyKey, project.getProjSdaDefs(), _oldTemplateKey);
            this.UsageDao.createUsagesForT(newTemplateKey, companyKey, projObjKey, projResourceEnabledFlag, _oldTemplateKey);
            this.ResourceDao.createResourcesForT(newTemplateKey, companyKey, projObjKey, all_topics, all_tasks);
            this.MarsDao.createIssueTypeSettingsForT(newTemplateKey, marsEnabledFlag, projSettingAlterable, projEmailNotifyRules, all_topics, _oldTemplateKey);
            this.BiaDefDao.createBiaDefsForT(newTemplateKey, companyKey, project.getProjBiaDefs());
            this.BiaDefDao.createProjBiasForT(newTemplateKey, project.getProjBiaDefs());
            this.folderDao.createFoldersForT(newTemplateKey, projObjKey, company, all_tasks, _oldTemplateKey);
            this.statusDao.createStatusesForT(newTemplateKey, projObjKey, company, _oldTemplateKey);
            this.ProjSubTeamDao.createProjSubTeamsForT(newTemplateKey, subTeams, subTeamKeys);
            this.DocDao.createProjectDocRqmtSets(newTemplateKey, project.getProjectDocRqmtSets(), all_required_doc, all_doc_dirs, _oldTemplateKey);
            // When public_report is false, the daily report map is built from a null project, and
            // no report subscription is created below.
            final Project project2 = (public_report ? project : null);
            final DailyReportMap drm = this.dailyReportIF.getDailyReportMap(company, project2);
            drm.setTemplateKey(newTemplateKey);
            drm.setSaveConfigurationSet(true);
            this.dailyReportIF.genDailyReportData(company, drm, _oldTemplateKey);
            if (public_report) {
                // The subscription is tagged with the new template key before it is created.
                drm.setFromTemplate(newTemplateKey);
                this.dailyReportIF.createReportSub(company, drm);
            }
            this.colorTagDao.createColorTagsForT(newTemplateKey, this.ProjectDao.getColorTagsList(project));
            this.TopicDao.createTopicLabel(newTemplateKey, project.getTopicLabelList());
            this.ObjectDao.updateObjectsLfs(newTemplateKey, ProjectDao.getLfsByProjObjKey(projObjKey));
            taskFlowIF.addTypeFlowForTemplate(projObjKey, newTemplateKey, project.getProjTypeFlowBases());
            if (trigger_enabled) {
                for (final Map map : ruleInfos) {
                    this.TriggerDao.createRuleWithTriggerForTTransaction(map, newTemplateKey, company.getCompanyKey());
                }
                for (final Trigger t : triggerList) {
                    TriggerDao.createWsTriggerForTTransaction(t, newTemplateKey);
                }
                // The template's trigger switch is set from the project's trigger flag, defaulted
                // to "N" earlier.
                this.triggerIF.updateTriggerSwitch2ProjEnabled(company, newTemplateKey, projIsTriggerEnabledFlag);
            }
            spProjIF.copyXMLFromProjectToTemplate(company, projObjKey, newTemplateKey);
            Project project3 = project;
            // When triggers were copied, tasks are created from a freshly loaded basic project
            // instead of the passed-in object.
            if (trigger_enabled) {
                project3 = this.ProjectDao.loadLatestBasicProject(projObjKey, company);
            }
            taskIF.createTaskForTemplate(project3, newTemplateKey, company, all_tasks, all_required_doc, _oldTemplateKey);
            return newTemplateKey;
        });
        // The callback always returns an int key, so unboxing the result does not meet null.
        return (int)(result);
    }

    private void genProjTemplateXML( final Project project, final Company company, final WebContext cont, final int templateKey, final boolean all_topics, final boolean all_tasks, final List udaSets, final boolean mars_issue_type_settings, final boolean all_required_doc, final boolean all_doc_dirs, final boolean public_report, final boolean trigger_enabled )
    {
        // The web context is cloned so the background thread gets its own copy instead of sharing
        // the request's object. The thread is started and not joined, so the caller gets no result
        // or error from it.
        final projTemplateValidatorErrorHandler.GenTemplateXMLThread genThread = new projTemplateValidatorErrorHandler.GenTemplateXMLThread(company.getDomainId(), company.getCompanyId(), project.getProjObjKey(), templateKey, (WebContext)cont.clone(), all_topics, all_tasks, mars_issue_type_settings, all_required_doc, all_doc_dirs, public_report, trigger_enabled, udaSets);
        genThread.start();
    }

    @Transactional
    @Override
    public void updateProjectTemplate( final Project project, final Company company, final FormSetting<?> fs, final WebContext cont ) throws ServerException
    {
        try {
            // The call, its arguments and a join point go to TransRetryAspect.annoteAboveMethod
            // inside a transaction. Any Throwable is passed to rethrow$, so checked exceptions
            // pass through without being wrapped.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] { project, company, fs, cont });
            final TransRetryAspect aspectOf = TransRetryAspect.aspectOf();
            aspectOf.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure5(new Object[] { this, project, company, fs, cont, joinPoint }).linkClosureAndJoinPoint(69648));
        }
        catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @Transactional
    @Override
    public void admin_do_update( final ProjTemplate projtemplate, final Company company, final FormSetting<?> fs ) throws ValidationException, ServerException
    {
        try {
            // Same pattern as updateProjectTemplate, with this method's own join point and
            // arguments.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { projtemplate, company, fs });
            final TransRetryAspect aspectOf = TransRetryAspect.aspectOf();
            aspectOf.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure13(new Object[] { this, projtemplate, company, fs, joinPoint }).linkClosureAndJoinPoint(69648));
        }
        catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @Transactional
    @Override
    public void deleteProjTemplate( final int projTemplateKey, final Company company, final FormSetting<?> fs ) throws ServerException
    {
        try {
            // The int key is boxed for the join point's argument array. Otherwise the pattern is
            // the same as in updateProjectTemplate.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] { Conversions.intObject(projTemplateKey), company, fs });
            final TransRetryAspect aspectOf = TransRetryAspect.aspectOf();
            aspectOf.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure19(new Object[] { this, Conversions.intObject(projTemplateKey), company, fs, joinPoint }).linkClosureAndJoinPoint(69648));
        }
        catch (final Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    static
    {
        ajc$preClinit();
        log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
    }

    /**
     * The five arrays that follow are parallel to this one: index i in each belongs to UDA set
     * taskLevelUdaSets[i]. For example, index 3 means set 4, "fourth_task_key_index" and
     * "udaset4_unique_constraint". Adding or removing a set means changing every array at the same
     * position.
     */
    protected final int[] taskLevelUdaSets = new int[] {0, 2, 3, 4, 6, 7}; // There is a hole in the numbers.
    protected final String[] taskKeyIndexXmlTags = new String[] {"task_index_key", "second_task_key_index", "third_task_key_index", "fourth_task_key_index", "fifth_task_key_index", "sixth_task_key_index"};
    protected final String[] taskSortingIndexXmlTags = new String[] {"task_sorting_index", "second_task_sorting_index", "third_task_sorting_index", "fourth_task_sorting_index", "fifth_task_sorting_index", "sixth_task_sorting_index"};
    protected final String[] taskSortingOrderXmlTags = new String[] {"task_sorting_order", "second_task_sorting_order", "third_task_sorting_order", "fourth_task_sorting_order", "fifth_task_sorting_order", "sixth_task_sorting_order"};
    protected final String[] taskUniqueConstXmlTags = new String[] {"udaset0_unique_constraint", "udaset2_unique_constraint", "udaset3_unique_constraint", "udaset4_unique_constraint", "udaset6_unique_constraint", "udaset7_unique_constraint"};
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
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
}
