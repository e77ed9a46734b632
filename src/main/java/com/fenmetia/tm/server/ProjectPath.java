/*
 * Builds and caches one user's position inside a project or worksheet: an object key resolved to
 * its project, optional common topic, doc-holding topic and task, plus the user's role on that
 * root. Each constructor clears every field, places the object through setup or a set* helper,
 * then calls initObjKey and computeUserProjRole in that order; most then run the topic or task
 * access checks, which need m_user and m_upr already set. The static cache methods keep the path
 * in the virtual session under one of three keys and rebuild it from its stored object key on
 * every fetch, so role and access checks are re-run each time. UDA task choices, the current UDA
 * set and the chosen project version are kept as separate session attributes under the same domain
 * ID.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.lang.Nullable;
import org.webmacro.servlet.WebContext;

/**
 * <p>Description: Describes a specific path of the current project</p>
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ProjectPath {
  private static Logger log = LoggerFactory.getLogger(ProjectPath.class);

  /**
   * Key of the deepest object chosen by initObjKey: task, then doc-holding topic, then project,
   * then worksheet. It stays -1 if nothing was set, and toProjectView or toTopicView can move it.
   */
  public int getObjKey() {
    return m_objKey;
  }

  /**
   * Requires a project path; m_project is dereferenced without a check, so use getRootObjKey when
   * the path may be a worksheet.
   */
  public int getProjObjKey() {
    return m_project.getProjObjKey();
  }

  /**
   * Project key when a project is set, else worksheet key, else 0. The constructors never leave
   * both roots set, because setWorkSheet clears m_project.
   */
  public int getRootObjKey() {
    if (m_project != null) {
      return m_project.getProjObjKey();
    }
    if (m_workSheet != null) {
      return m_workSheet.getWorkSheetObjKey();
    }
    return (0);
  }

  public Project getProject() {
    return m_project;
  }

  /**
   * Returns m_workSheet through the Project return type, so WorkSheet is assignable to Project;
   * null only when neither root is set.
   */
  @Nullable
  public Project getRootObject() {
	  if (m_project != null) {
	      return m_project;
	    }
    if (m_workSheet != null) {
      return m_workSheet;
    }
    return (null);
  }
  /**
   * Requires a worksheet path; there is no null check.
   */
  public int getWorkSheetObjKey(){
	  return m_workSheet.getWorkSheetObjKey();
  }
  /**
   * Null when the topic given to setTopic is a doc holder, since setTopic fills m_topic only for
   * common topics.
   */
  public Topic getTopic() {
    return m_topic;
  }

  /**
   * The topic given to setTopic whether or not it is a doc holder; for a common topic it is the
   * same object getTopic returns.
   */
  public Topic getDocHoldingTopic() {
    return m_docHoldingTopic;
  }

  public Task getTask() {
    return m_task;
  }
  public WorkSheet getWorkSheet() {
	    return m_workSheet;
	  }

  public UserProjRole getUserProjRole() {
    return m_upr;
  }
  /**
   * Version of the project as loaded, for SP projects only; null on a worksheet path or a non-SP
   * project. getCurrentProjVersion prefers the version chosen in session.
   */
  public Integer getProjVersion() {
    return m_project != null && isSPProject() ? Integer.valueOf(m_project.getProjBase().getVersion()) : null;
  }
  /**
   * Ignores the set number and returns a new empty list on each call.
   */
  public List getStateDefs(int a_nUdaSet) {
    List lst = new LinkedList();
    return lst;
  }

  public List getStateDefs() {
    return getStateDefs(0);
  }
  /**
   * Null rather than an empty list when the path has no worksheet; getProjSubTeams below follows
   * the same rule for projects.
   */
  public List getWorkSheetSubTeams() {
      if (m_workSheet != null) {
          return m_workSheet.getWorkSheetSubTeams();
        }
        return null;
  }
  public List getProjSubTeams() {
      if (m_project != null) {
        return m_project.getProjSubTeams();
      }
      return null;
    }

  /**
   * m_upr is filled by computeUserProjRole, which every constructor reaches, so these role checks
   * can delegate without a null check.
   */
  public boolean canManage() {
    return m_upr.canManage();
  }

  /**
   * Without a project, as on a worksheet path, only the work flag counts. With a project, managers
   * can always work, while plain workers are blocked once the project base reports closed or
   * terminated. Because && binds tighter than ||, canManage false, canWork true and closed true
   * gives false.
   */
  public boolean canWork() {
	    if(m_project == null)
	    	return m_upr.canWork();
	    else
	    	return m_upr.canManage() ||
    	m_upr.canWork() && !m_project.getProjBase().isClosedOrTerminated();
  }

  public boolean canBrowse() {
    return m_upr.canBrowse();
  }

  public boolean canSchedule() {
    return m_upr.canSchedule();
  }

  public boolean canImportMPP() {
    return m_upr.canImportMPP();
  }

  /**
   * Moves the view up to the project by dropping topic and task. m_docHoldingTopic is kept, so
   * isProjDocHolder still reports on it. Requires a project.
   */
  public void toProjectView() {
    m_topic = null;
    m_task = null;
    m_objKey = m_project.getProjObjKey();
  }

  /**
   * Drops the task and points m_objKey at the common topic, or at the project when there is none.
   * A doc-holder topic alone leads to the project, because m_topic stays null for doc holders.
   */
  public void toTopicView() {
    m_task = null;
    m_objKey = m_topic == null ? m_project.getProjObjKey() : m_topic.getTopicObjKey();
  }



  /**
   * old sn generation control logic
   * @deprecated
   */
  @Deprecated
  private boolean m_blSNGen;
  /**
   * if SN generation is enabled for current project path, default is false
   * @deprecated
   * @return boolean
   */
  @Deprecated
  public boolean isSNGenerationEnabled() {
    return m_blSNGen;
  }

  /**
   * Tasks chosen for each non-default task-level UDA set, keyed by set number; filled by
   * setUDA234Task and mirrored in session as UDA_TASK plus the set number.
   */
  HashMap<Integer, Task> m_UDA_TASK;
  /**
   * Set number whose task getUDA234Task() returns; 0 unless it is restored from session or set by
   * setCurrentUdaSet.
   */
  int m_nCurrentUdaSet;

  /**
   * Same as the five-argument form with isWorkSheet false.
   */
  public static ProjectPath getCachedProjectPath(WebContext cont, VirtualSession vs,
                                                 boolean mustExist, boolean isCrossProjDocHolder) throws ServerException {
	  return getCachedProjectPath(cont, vs, mustExist, isCrossProjDocHolder, false);
  }

  /**
   * Reads from the plain ProjectPath key.
   */
  public static ProjectPath getCachedProjectPath(WebContext cont, VirtualSession vs, boolean mustExist)
      throws ServerException {
	  return getCachedProjectPath(cont, vs, mustExist, false);
  }

  public static ProjectPath getCachedProjectPath(WebContext cont,VirtualSession vs, boolean mustExist, boolean isCrossProjDocHolder, boolean isWorkSheet) throws ServerException
  {
	  Domain domain = TMWMUtil.getDomain(cont);
	  String domainID = domain.getDomainID();
	  Company comp = TMWMUtil.getCompany(cont);
	  User user = TMWMUtil.getUser(cont);
	  // When both flags are true, the doc-holder key wins over the worksheet key.
	  String projectPathKey = "ProjectPath";

	  if (isCrossProjDocHolder) {
          projectPathKey = "DocProjectPath";
      }
	  else if (isWorkSheet) {
          projectPathKey = "WorkSheetPath";
      }

	  // The session entry only supplies the previous object key; the cached object itself is
	  // replaced below.
	  ProjectPath pp = (ProjectPath) vs.getAttribute(cont, domainID, projectPathKey);

	  // With mustExist false, a missing cache is normal and the result is null.
	  if (pp == null) {
	        if (mustExist) {
	          throw new InvalidParameterServerException("no cached ProjectPath");
	        }
	        log.debug("getCachedProjectPath, no cached project found. Ok.");
	        return null;
	      }

	  // Rebuilding through a constructor recomputes the role and, for project paths, the topic and
	  // task checks, so permission changes made since caching take effect. Worksheets go through
	  // the five-argument constructor, which runs neither check.
	  try {
          if (!isWorkSheet){
		    pp = new ProjectPath(comp, user, pp.getObjKey());
          }
          else {
    		pp = new ProjectPath(comp, user, pp.getObjKey(), false, isWorkSheet);
          }
	  }
      catch (AccessViolationServerException ex) {
	        removeCachedProjectPath(cont, projectPathKey, vs, domainID);
	        throw ex;
	    }

      // Project paths get their UDA tasks and current set restored from session and the
      // parent-archived flag recomputed; worksheet paths recompute their settings instead.
      if (!isWorkSheet) {
	  initUDA234Task(cont,pp,vs);
	  pp.getProject().calcParentArchived();
      } else {
    	  pp.getWorkSheet().calcWorkSheetSetting();
      }
	        // Stores the fresh path back; for SP projects this also swaps in the version chosen in
	        // session.
	        cacheProjectPath(cont, vs, pp, isCrossProjDocHolder, isWorkSheet);
    	    return pp;

	  }
  /**
   * Clears one cache key from both the template context and the session.
   */
  protected static void removeCachedProjectPath(WebContext cont, String projectPathKey, VirtualSession vs,
	      String domainID) {
	    cont.remove(projectPathKey);
	    vs.removeAttribute(cont, domainID, projectPathKey);
	  }

  /**
   * Reloads only m_project, at the version currently chosen in session; topic, task and role stay
   * as they were. Does nothing on a worksheet path.
   */
  public void resetCachedProject(WebContext cont, VirtualSession vs) throws ServerException {
	    Company comp = TMWMUtil.getCompany(cont);
	    if(m_project != null){
	        m_project = getProjectIF().getProject(comp, m_project.getProjObjKey(), getCurrentProjVersion(cont, vs));
	    }
  }

  /**
   * Walks set numbers 2 to 8 and, for each set ProjUda treats as a non-default task-level set,
   * passes the stored UDA_TASK session value back through setUDA234Task with blSetCurrUdaSet
   * false. A null session value is written back to session but is not put into the map.
   */
  public static void initUDA234Task(WebContext cont,ProjectPath pp,VirtualSession vs)
  {
	// init UDA task
      Domain domain = TMWMUtil.getDomain(cont);
      for ( int u = 2 ; u<=8 ; u++ ) {
        if ( ProjUda.isNonDefaultUdaSetOfTaskLevel(u) ) {
          pp.setUDA234Task(cont,vs,u,(Task) vs.getAttribute(cont, domain.getDomainID(), "UDA_TASK" + u), false);
        }
      }

      // restore current uda object
      Integer iCurrentUdaSet = (Integer) vs.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "CURRENT_UDA_SET");
      // A missing CURRENT_UDA_SET falls back to 0.
      if(iCurrentUdaSet != null) {
        pp.m_nCurrentUdaSet = iCurrentUdaSet.intValue();
      } else {
        pp.m_nCurrentUdaSet = 0;
      }
  }

  /**
   * Caches under the plain ProjectPath key.
   */
  public static void cacheProjectPath(WebContext cont, VirtualSession vs, ProjectPath pp)
      throws ServerException {
	  cacheProjectPath(cont, vs, pp, false);
  }

  /**
   * Caches as a project path, not as a worksheet path.
   */
  public static void cacheProjectPath(WebContext cont, VirtualSession vs, ProjectPath pp, boolean isCrossProjDocHolder)
          throws ServerException {
	  cacheProjectPath(cont, vs, pp, isCrossProjDocHolder, false);
  }

  public static void cacheProjectPath(WebContext cont, VirtualSession vs, ProjectPath pp, boolean isCrossProjDocHolder, boolean isWorkSheet)
          throws ServerException {
	    Company comp = TMWMUtil.getCompany(cont);
	    Domain domain = TMWMUtil.getDomain(cont);
	    String projectPathKey = "ProjectPath";

	    if (isCrossProjDocHolder) {
          projectPathKey = "DocProjectPath";
        }
	    else if ( isWorkSheet) {
          projectPathKey = "WorkSheetPath";
        }

	    // A null path clears only the context entry; the session attribute under the key is left
	    // as it was.
	    if (pp != null) {
	    	if(!pp.isWorkSheetPath()){
	      Integer currentProjVersion = pp.getCurrentProjVersion(cont, vs);
	      // For SP projects outside a cross-project doc holder, the stored project must be the
	      // version chosen in session. A path loaded at version 3 with session version 5 is
	      // reloaded at version 5, and its archived flag is recomputed before caching. With no
	      // session value, getCurrentProjVersion returns the loaded version, so nothing is
	      // reloaded.
	      if (pp.isSPProject() && !isCrossProjDocHolder && !Objects.equals(pp.getProjVersion(), currentProjVersion)){
	          Project proj = pp.getProjectIF().getProject(comp, pp.getProjObjKey(), currentProjVersion);
	          proj.calcParentArchived();
	          pp.m_project = proj;
	        }
	    	}

	      vs.setAttribute(cont, domain.getDomainID(), projectPathKey, pp);
	    }
	    else {
	      cont.remove(projectPathKey);
	    }

	    // The context always receives the path under ProjectPath, whichever session key was used.
	    cont.put("ProjectPath", pp);
	  }




  // fields

  private User m_user;

  /**
   * -1 until initObjKey finds an object.
   */
  private int m_objKey;

  private Project m_project = null;
  private Topic m_topic = null;

  /**
   * Topic passed to setTopic, whether or not it is a doc holder; validateTopicAccess uses its type
   * to pick which tree to check.
   */
  private Topic m_docHoldingTopic = null;
  private Task m_task = null;
  private WorkSheet m_workSheet =null;
  /**
   * Role from computeUserProjRole; for a task counter signer it may be switched to browse.
   */
  private UserProjRole m_upr = null;

  /**
   * True only after setWorkSheet; it decides which role lookup computeUserProjRole uses.
   */
  private boolean m_isWorkSheet = false;

  // constructors


  public ProjectPath(Company a_company, User a_user, Project a_project) throws ServerException {
    // No forced browse, so a user without browse rights gets AccessViolationServerException.
    this(a_company, a_user, a_project, false);
  }

  /**
   * The field reset is repeated in every constructor so the set* helpers start from empty. With
   * a_forceToBeCanBrowse true the path is built even when the user may not browse, and
   * m_upr.canBrowse() stays false. No topic or task check runs, since setProject leaves both null.
   */
  public ProjectPath(Company a_company, User a_user, Project a_project, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setProject(a_project);
    initObjKey();
    computeUserProjRole(a_company, a_user, a_forceToBeCanBrowse);
  }

  /**
   * setWorkSheet sets m_isWorkSheet, so computeUserProjRole uses the worksheet team and role. No
   * topic or task check runs.
   */
  public ProjectPath(Company a_company, User a_user, WorkSheet a_workSheet, boolean a_forceToBeCanBrowse) throws ServerException {
	    m_objKey = -1;
	    m_project = null;
	    m_topic = null;
	    m_docHoldingTopic = null;
	    m_task = null;
	    m_upr = null;
	    m_user = null;
	    m_workSheet = null;
	    m_isWorkSheet = false;

	    m_blSNGen = false;

	    m_UDA_TASK = new HashMap();
	    m_nCurrentUdaSet = 0;

	    setWorkSheet(a_workSheet);
	    initObjKey();
	    computeUserProjRole(a_company, a_user, a_forceToBeCanBrowse);
	  }

  /**
   * validateTopicAccess runs after the role is computed because it lets managers through via
   * canManage.
   */
  public ProjectPath(Company a_company, User a_user, Topic a_topic) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setTopic(a_company, a_topic);
    initObjKey();
    computeUserProjRole(a_company, a_user, false);
    validateTopicAccess();
  }

  /**
   * ignoreTopicCheck true builds the path without the topic chain check; role and browse checks
   * still apply.
   */
  public ProjectPath(Company comp, User user, Topic a_topic, boolean ignoreTopicCheck, boolean a_forceToBeCanBrowse) throws
      ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;
    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setTopic(comp, a_topic);
    initObjKey();
    computeUserProjRole(comp, user, a_forceToBeCanBrowse);
    if (! ignoreTopicCheck) {
      validateTopicAccess();
    }
  }

  /**
   * Checks both the topic chain and the task access list; the forcing variant below checks only
   * the topic chain.
   */
  public ProjectPath(Company a_company, User a_user, Task a_task) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setTask(a_company, a_task);
    initObjKey();
    computeUserProjRole(a_company, a_user, false);
    validateTopicAccess();
    validateTaskAccess();
  }

  public ProjectPath(Company comp, User user, Task a_task, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setTask(comp, a_task);
    initObjKey();
    computeUserProjRole(comp, user, a_forceToBeCanBrowse);
    validateTopicAccess();
  }

  /**
   * Same as the Topic, boolean, boolean form with the topic check always on.
   */
  public ProjectPath(Company comp, User user, Topic a_topic, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setTopic(comp, a_topic);
    initObjKey();
    computeUserProjRole(comp, user, a_forceToBeCanBrowse);
    validateTopicAccess();
  }

  /**
   * Doc path without forced browse.
   */
  public ProjectPath(Company comp, User user, Doc a_doc) throws ServerException {
	  this(comp, user, a_doc, false);
  }

  public ProjectPath(Company comp, User user, Doc a_doc, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    // Use the latest version of the doc.
    a_doc = m_docIF.computeLatestDoc(comp.getCompanyKey(), a_doc);

    // Built from the latest version's parent key through setup, so m_objKey becomes that parent's
    // key, not the doc's. A missing parent or one of an unhandled type raises
    // InvalidParameterServerException.
    setup(comp, user, a_doc.getParentObjKey(), a_forceToBeCanBrowse);
    validateTopicAccess();
  }

  public ProjectPath(Company comp, User user, Photo a_photo) throws ServerException {
	  this(comp, user, a_photo, false);
  }

  public ProjectPath(Company comp, User user, Photo a_photo, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;
    // Use the latest version of the photo.
    a_photo = m_docIF.computeLatestPhoto(comp.getCompanyKey(), a_photo);

    // Same parent-based resolution as for docs, applied to the latest photo.
    setup(comp, user, a_photo.getParentObjKey(), a_forceToBeCanBrowse);
    validateTopicAccess();
  }

  public ProjectPath(Company a_company, User a_user, News a_news) throws ServerException {
    // The news item's parent decides the path. Both topic and task checks run, so a task parent
    // also needs task access.
    int news_parent_obj_key = a_news.getParentObjKey();
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;

    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setup(a_company, a_user, news_parent_obj_key, false);
    validateTopicAccess();
    validateTaskAccess();
  }

  /**
   * Accepts any object setObj recognises; other types raise InvalidParameterServerException.
   */
  public ProjectPath(Company a_company, User a_user, Object a_object) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;
    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setObj(a_company, a_object);
    initObjKey();
    computeUserProjRole(a_company, a_user, false);
    validateTopicAccess();
  }

  /**
   * Loads the object by key through setup and applies both the topic and task checks;
   * getCachedProjectPath rebuilds project paths with this form.
   */
  public ProjectPath(Company a_company, User a_user, int a_nKey) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;
    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;
    setup(a_company, a_user, a_nKey, false);
    validateTopicAccess();
    validateTaskAccess();
  }

  /**
   * The forcing variant checks the topic chain but not task access.
   */
  public ProjectPath(Company comp, User user, int a_nKey, boolean a_forceToBeCanBrowse) throws ServerException {
    m_objKey = -1;
    m_project = null;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
    m_upr = null;
    m_user = null;
    m_workSheet = null;
    m_isWorkSheet = false;

    m_blSNGen = false;
    m_UDA_TASK = new HashMap();
    m_nCurrentUdaSet = 0;

    setup(comp, user, a_nKey, a_forceToBeCanBrowse);
    validateTopicAccess();
  }

  /**
   * Whether the result is a worksheet path depends only on the type of object the key loads. No
   * topic or task check runs here.
   */
  public ProjectPath(Company comp, User user, int a_nKey, boolean a_forceToBeCanBrowse, boolean a_isWorkSheet) throws ServerException {
	    m_objKey = -1;
	    m_project = null;
	    m_topic = null;
	    m_docHoldingTopic = null;
	    m_task = null;
	    m_upr = null;
	    m_user = null;
	    m_workSheet = null;
	    m_isWorkSheet = false;

	    m_blSNGen = false;
	    m_UDA_TASK = new HashMap();
	    m_nCurrentUdaSet = 0;

	    setup(comp, user, a_nKey, a_forceToBeCanBrowse);
	  }
	  /**
	   * Resolves a key to an object, places it, then sets m_objKey and the role. A key with no
	   * object is reported with that key.
	   */
	  private void setup(Company comp, User user, int a_nKey, boolean a_forceToBeCanBrowse) throws ServerException {
	    Object obj = m_objIF.getObject(comp, a_nKey);
	    if (obj == null) {
	      throw new InvalidParameterServerException("invalid object key " + a_nKey);
	    }
	    setObj(comp, obj);
	    initObjKey();
	    computeUserProjRole(comp, user, a_forceToBeCanBrowse);
	  }

  // private methods

  private void initObjKey() {
    // Task comes first, then doc-holding topic, then project, then worksheet. A task inside a
    // topic yields the task key, and a bare topic yields its own key because setTopic sets
    // m_docHoldingTopic for every topic. With nothing set, the value stays -1.
    if (m_task != null) {
      m_objKey = m_task.getTaskObjKey();
    }
    else if (m_docHoldingTopic != null) { // doc holder topic is higher level than common topic
      m_objKey = m_docHoldingTopic.getTopicObjKey();
    }
    else if (m_project != null) {
      m_objKey = m_project.getProjObjKey();
    } else if (m_workSheet != null) {
        m_objKey = m_workSheet.getWorkSheetObjKey();
    }
  }

  /**
   * Leaves m_workSheet and m_isWorkSheet untouched; the constructors have already cleared them.
   */
  private void setProject(Project a_project) {
    m_project = a_project;
    m_topic = null;
    m_docHoldingTopic = null;
    m_task = null;
  }

  private void setWorkSheet(WorkSheet a_workSheet) {
	    m_workSheet = a_workSheet;
	    m_project = null;
	    m_topic = null;
	    m_docHoldingTopic = null;
	    m_task = null;
	    m_isWorkSheet = true;
	  }

  /**
   * Loads the topic's project by key, replacing m_project. m_topic is only assigned for common
   * topics, so an earlier value survives a doc-holder topic. m_task is cleared, which is why
   * setTask assigns the task only after calling setTopic.
   */
  private void setTopic(Company a_company, Topic a_topic) throws ServerException {
    TopicBase TopicBase = a_topic.getTopicBase();
    m_project = m_projectIF.getProject(a_company, TopicBase.getProjObjKey());
    // set doc holder topic
    m_docHoldingTopic = a_topic;
    // set common topic, if given topic is not a doc holder
    if (! TopicBase.isDocHolder()) {
      m_topic = a_topic;
    }
    m_task = null;
  }

  /**
   * For the default set, a task in a three-tier project that sits under a topic has that topic
   * loaded and passed to setTopic before m_task is set. For other sets the task's parent is looked
   * up: a topic parent becomes the topic, and a task parent becomes m_task, with its parent topic
   * loaded first in three-tier projects.
   */
  private void setTask(Company comp, Task task) throws ServerException{
    TaskBase taskBase = task.getTaskBase();
    m_project = m_projectIF.getProject(comp, taskBase.getProjObjKey());
    if (taskBase.getUdaSet() == 0) { // Default data
      if(m_project.getProjBase().isThreeTier()      &&
          (taskBase.getParentObjKey() != m_project.getProjObjKey()) ) {
        m_topic = m_topicIF.getTopic(comp, taskBase.getParentObjKey());
        if(m_topic != null) {
          setTopic(comp,m_topic);
        }
      } else {
        m_topic = null;
      }
      m_task = task;
    } else { // uda
      // For non-default sets the given task itself never becomes m_task. One placed directly under
      // the project leaves the path at project level.
      if(taskBase.getParentObjKey() != m_project.getProjObjKey()) {
        Object parentObj = m_objIF.getObject(comp, taskBase.getParentObjKey());
        if(parentObj != null) {
          if(parentObj instanceof Topic) {
            m_topic = (Topic)parentObj;
            setTopic(comp, m_topic);
          } else if (parentObj instanceof Task) {
            if(m_project.getProjBase().isThreeTier()) {
              m_topic = m_topicIF.getTopic(comp, ((Task)parentObj).getTaskBase().getParentObjKey());
              if(m_topic != null) {
                setTopic(comp,m_topic);
              }
            }
            m_task = (Task)parentObj;
          }
        }
      }
    }
  }

  /**
   * Only the folder's project is kept; topic and task stay null, so the path sits at project
   * level.
   */
  private void setFolder(Company a_company, Folder a_folder) throws ServerException{
    m_project = m_projectIF.getProject(a_company, a_folder.getProjObjKey());
  }

  private void setObj(Company a_company, Object a_object) throws ServerException {
    // The casts show the codes: 1 project, 2 topic, 3 task, 4 folder, 21 worksheet. Any other code
    // is rejected.
    switch(ObjIFImpl.getObjType(a_object)) {
      case 1:
        setProject((Project) a_object);
        break;

      case 2:
        setTopic(a_company, (Topic) a_object);
        break;

      case 3:
        setTask(a_company, (Task) a_object);
        break;

      case 4:
        setFolder(a_company, (Folder) a_object);
        break;

        case 21:
            setWorkSheet((WorkSheet) a_object);
            break;


      default:
        throw new InvalidParameterServerException("object is not in any project");
    }
  }

  /**
   * Each branch first calls the team reset for its root key, then derives the role from the loaded
   * root and the user.
   */
  private void computeUserProjRole(Company a_company, User a_user, boolean a_forceToBeCanBrowse) throws ServerException {
    m_user = a_user;
    if(isWorkSheetPath()) {
        m_workSheetIF.resetWorkSheetTeamByWSKey(a_company, this.m_workSheet.getWorkSheetObjKey());
        m_upr = m_workSheetIF.computeUserWorkSheetRole(this.m_workSheet, a_user);
    } else {
      m_projectIF.resetProjTeamByProjectKey(a_company, this.m_project.getProjObjKey());
      m_upr = m_projectIF.computeUserProjRole(this.m_project, a_user);
      // A counter signer of the task may browse it even without a project role.
      if (null != m_task && !m_upr.canBrowse()) {
        ProcessCounterSign m_processCounterSign = m_taskFlowIF.getProcessCounterSign(a_company.getCompanyKey(),
          "T", this.m_task.getTaskObjKey(),
          this.m_task.getTaskBase().getProcessKey(),
          this.m_task.getTaskBase().getProcessInstanceKey(),
          this.m_task.getTaskBase().getStateKey(),
          this.m_task.getTaskBase().getStateInstanceKey(), "");

        // Browse is granted only when a counter sign record exists for the task's current process
        // state and it is addressed to this user. The role object is changed in place.
        if (null != m_processCounterSign && m_taskFlowIF.isCounterSignToUser(m_processCounterSign.getCounterSignObjKey(), m_user.getUserKey())) {
          m_upr.setCanBrowse(true);
        }
      }
    }
    // Browse is the minimum right; forcing skips only this throw. The message names the worksheet
    // or project key.
    if (! m_upr.canBrowse() && ! a_forceToBeCanBrowse) {
        if(isWorkSheetPath()) {
    	  throw new AccessViolationServerException("user " + a_user.getUserKey() + " is not authorized to access worksheet " + m_workSheet.getWorkSheetObjKey());
    	  }
        throw new AccessViolationServerException("user " + a_user.getUserKey() + " is not authorized to access project " + m_project.getProjObjKey());
    }
  }

  /**
   * check if current user has the access to access the resources in current topic path
   * @throws TopicAccessServerException if the user has no access
   * @throws ServerException if unexpected exceptions raised
   */
  private void validateTopicAccess() throws TopicAccessServerException, ServerException {
    // No check is done when the project does not restrict topics, when the user can manage, or
    // when the path has no topic. Otherwise every node on the chain from the root must list
    // the user.
    if (! m_project.getProjBase().checkTopicAccess() || canManage() || m_docHoldingTopic == null) {
      return;
    }
    // A doc-holder topic is checked against the doc-holding tree and a common topic against the
    // main tree. For a common topic, m_topic and m_docHoldingTopic are the same object.
    TreeRoot treeRoot = null;
    Topic pathTopic = null;
    if(m_docHoldingTopic.getTopicBase().isDocHolder()) {
      treeRoot = m_project.getDocHoldingTreeRoot();
      pathTopic = m_docHoldingTopic;
    } else {
      treeRoot = m_project.getTreeRoot();
      pathTopic = m_topic;
    }
    // An empty or null chain means the topic is not in the chosen tree. Otherwise every node must
    // list the user; a chain A, B, C fails even if only B omits the user.
    List authorityTopicList = treeRoot.getTreeNodeChain(pathTopic.getTopicObjKey());
    if (authorityTopicList == null || authorityTopicList.size() == 0) {
      throw new InvalidParameterServerException("invalid topic key " + pathTopic.getTopicObjKey());
    }
    TopicBase TopicBase;
    TreeNode node;
    for (Iterator it = authorityTopicList.iterator(); it.hasNext();) {
      node = (TreeNode) it.next();
      TopicBase = (TopicBase) node.getValue();
      if (! TopicBase.inAccessList(m_user)) {
        throw new TopicAccessServerException();
      }
    }
  }

  /**
   * Returns without checking when task access is off, the user manages, no task is on the path,
   * the project itself is a doc holder, or there is no tree. Two-tier projects check every node on
   * the task's chain, and other projects check only the task's own access list.
   */
  private void validateTaskAccess() throws TaskAccessServerException, ServerException {
    if (! m_project.getProjBase().checkTaskAccess() || canManage() || m_task == null) {
      return;
    }
    if(m_project.getProjBase().isDocHolder()) { // Doc holder doesn't support task access
      return;
    }

    TreeRoot treeRoot = m_project.getTreeRoot();
    if(treeRoot == null) {
    	return;
    }
    int taskKey = m_task.getTaskObjKey();
    List authorityTopicList = null;

    if(m_project.getProjBase().isTwoTier()) {
      authorityTopicList = treeRoot.getTreeNodeChain(taskKey);
      if (authorityTopicList == null || authorityTopicList.size() == 0) {
        throw new InvalidParameterServerException("invalid task key " + taskKey);
      }

      TaskBase TaskBase;
      TreeNode node;
      for (Iterator it = authorityTopicList.iterator(); it.hasNext();) {
        node = (TreeNode) it.next();
        TaskBase = (TaskBase) node.getValue();
        if (! TaskBase.inAccessList(m_user)) {
          throw new TaskAccessServerException();
        }
      }
    } else {
      TaskBase taskBase = m_task.getTaskBase();
      if(!taskBase.inAccessList(m_user)) {
        throw new TaskAccessServerException();
      }
    }
  }

  /**
   * check if we are in a project doc holder now
   * by topic path (common topic or doc holder topic) and project type
   * @return boolean if current path in project doc holder
   */
  public boolean isProjDocHolder() {
    // True only inside a doc-holder topic of an ordinary project, not within a project that is
    // itself a doc holder. Needs m_project whenever a topic is set.
    boolean result = false;
    if( null != m_docHoldingTopic ){
      TopicBase tb = m_docHoldingTopic.getTopicBase();
      if(!m_project.getProjBase().isDocHolder() && tb.isDocHolder()) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Additionally requires the doc-holder topic to sit directly under the project, that is, its
   * parent key equals its project key.
   */
  public boolean isProjDocHolderRoot() {
    boolean result = false;
    if( null != m_docHoldingTopic ){
      TopicBase tb = m_docHoldingTopic.getTopicBase();
      if(!m_project.getProjBase().isDocHolder() && tb.isDocHolder() && tb.getProjObjKey() == tb.getParentObjKey()) {
        result = true;
      }
    }
    return result;
  }

  /**
   * The same test on bases. A null base, or a topic from another project, logs a warning and gives
   * false instead of throwing.
   */
  public static boolean isProjDocHolderRoot(ProjectBase pb,TopicBase tb){
	  boolean result = false;
	  if(pb == null){
		  log.warn("Project base shouldn't be null!!");
	  }else if(tb == null){
		  log.warn("Topic base shouldn't be null!!");
	  }else if(tb.getProjObjKey() != pb.getProjObjKey()){
		  log.warn("Topic should be in Project!!");
	  }else if(!pb.isDocHolder() && tb.isDocHolder() && tb.getProjObjKey() == tb.getParentObjKey()){
		  result =true;
	  }
	  return result;
  }

  /**
   * check if we are in or on a cross-project doc holder now
   * by project type
   * @return boolean if current path in or on a cross-project doc holder
   */
  public boolean isCrossProjDocHolder() {
    // True whenever the project itself is a doc holder, whatever topic is current.
    boolean result = false;
    if(m_project.getProjBase().isDocHolder()) {
      return true;
    }
    return result;
  }

  /**
   * Also requires the path to point at the project, as after toProjectView.
   */
  public boolean isCrossProjDocHolderRoot() {
    return m_project.getProjBase().isDocHolder() && m_project.getProjObjKey() == m_objKey;
  }


  /**
   * Needs m_project; cacheProjectPath checks isWorkSheetPath before reaching it.
   */
  public boolean isSPProject(){
    return m_project.getProjBase().isSPProject();
  }

  /**
   * Only non-default task-level sets enter the map, and a null task never replaces an entry there.
   * The session attribute is written for any set, including null, so a null clears what
   * initUDA234Task restores on the next fetch.
   */
  public void setUDA234Task(WebContext cont, VirtualSession vs, int a_nSet, Task a_task, boolean blSetCurrUdaSet)
  {
    if ( blSetCurrUdaSet ) {
      // save current uda set to session for next time use.
      setCurrentUdaSet(cont, vs, a_nSet);
    }

    if ( ProjUda.isNonDefaultUdaSetOfTaskLevel(a_nSet)
        && a_task != null ) {
      m_UDA_TASK.put(a_nSet, a_task);
    }

    // keep in session
    Domain domain = TMWMUtil.getDomain(cont);
    vs.setAttribute(cont, domain.getDomainID(), "UDA_TASK"+ a_nSet, a_task);
  }

  /**
   * Kept in this path and in session, so initUDA234Task restores it on the next fetch.
   */
  public void setCurrentUdaSet(WebContext cont, VirtualSession vs, int a_nUdaSet) {
    m_nCurrentUdaSet = a_nUdaSet;

    // keep in session
    vs.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "CURRENT_UDA_SET", new Integer(m_nCurrentUdaSet));
  }

  public int getCurrentUdaSet() {
    return m_nCurrentUdaSet;
  }

  /**
   * Null for sets ProjUda does not treat as non-default task-level, and for sets never given a
   * task.
   */
  public Task getUDA234Task(int a_nSet)
  {
    Task ret = null;

    if ( ProjUda.isNonDefaultUdaSetOfTaskLevel(a_nSet) ) {
      ret = (Task)m_UDA_TASK.get(a_nSet);
    }

    return ret;
  }

  public Task getUDA234Task()
  {
    return getUDA234Task(m_nCurrentUdaSet);
  }

  /**
   * The session value keyed by CURRENT_PROJ_VERSION plus the project key wins; without one the
   * loaded project's version is used, and non-SP projects give null. Project 42 with session value
   * 5 gives 5 even while version 3 is loaded.
   */
  public Integer getCurrentProjVersion(WebContext webContext, VirtualSession vs) {
    if (!isSPProject()) {
      return null;
    }
    Domain domain = TMWMUtil.getDomain(webContext);
    Integer projVersion = (Integer) vs.getAttribute(webContext, domain.getDomainID(), "CURRENT_PROJ_VERSION" + getProjObjKey());
    return projVersion != null ? projVersion : getProjVersion();
  }

  /**
   * Records the chosen version per project key and reloads m_project only when the loaded version
   * differs. Non-SP projects are ignored entirely.
   */
  public void setCurrentProjVersion(WebContext webContext, VirtualSession vs, int projVersion)
          throws ServerException {
    if (!isSPProject()) {
      return;
    }
    Company comp = TMWMUtil.getCompany(webContext);
    Domain domain = TMWMUtil.getDomain(webContext);
    vs.setAttribute(webContext, domain.getDomainID(), "CURRENT_PROJ_VERSION" + getProjObjKey(), projVersion);
    if (m_project.getProjBase().getVersion() != projVersion) {
      m_project = getProjectIF().getProject(comp, getProjObjKey(), Integer.valueOf(projVersion));
    }
  }

  /**
   * Holds when the path was built from a project or folder, after toProjectView, or after
   * toTopicView with no common topic.
   */
  public boolean isLocatedAtProjectLevel() {
    return m_objKey == m_project.getProjObjKey();
  }

  /**
   * Null when topic access is unrestricted or the user manages, so there is nothing to filter.
   * Otherwise the keys are the project key plus every topic that lists the user and whose whole
   * chain also lists the user; the values are always empty strings.
   */
  public HashMap getAccessibleParentKeys() {
    HashMap keys = null;
    if (m_project.getProjBase().checkTopicAccess() && !canManage()) {
      keys = new HashMap();
      keys.put(m_project.getProjObjKey(), "");
      List topics = m_project.getTopics();
      TopicBase topic;
      for (Iterator it = topics.iterator(); it.hasNext();) {
        topic = (TopicBase) it.next();
        List parents = m_project.getTreeRoot().getTreeNodeChain(
            topic.getTopicObjKey());
        if (topic.inAccessList(m_user) && checkAccessInChain(parents)) {
          keys.put(topic.getTopicObjKey(), "");
        }
      }
    }
    return keys;
  }
  /**
   * An empty chain counts as accessible; the first node that does not list the user ends the
   * check.
   */
  private boolean checkAccessInChain(List parents) {
    Iterator it = parents.iterator();
    TreeNode tNode;
    TopicBase topic;
    while (it.hasNext()) {
      tNode = (TreeNode) it.next();
      topic = (TopicBase) tNode.getValue();
      if (!topic.inAccessList(m_user)) {
        return false;
      }
    }
    return true;
  }

  /// for convinience
  private ProjectIF getProjectIF() {
    return m_projectIF;
  }

  public String getProjectManagementType()

  {
   // Keeps this default when the lookup throws any Exception.
   String projectManagementType = "traditional";
   try {
     projectManagementType = m_projectIF.getProjectManagementType(m_project.getProjBase());
   }
   catch (Exception e) {
     // fall back to the default type
   }
   return projectManagementType;
  }

  public boolean isDocWorkFlowNotStartedOrClose(Doc doc) throws ServerException {
    // A state instance key of 0 means no workflow has started; otherwise the loaded state must be
    // finished or rejected.
    if(0 == doc.getStateInstanceKey()){
      return true;
    }
    StateInstance currState = m_taskFlowIF.loadStateInstance(doc.getCompanyKey(), doc.getStateInstanceKey());
    if(currState.isFinishedState() || currState.isRejectedState()){
      return true;
    }
    return false;
  }

  /** ******************************************************** **/
  /** DI Framework specific code **/
  @Autowired
  private DocIF m_docIF;

  @Autowired
  private ObjIF m_objIF;

  @Autowired
  private ProjectIF m_projectIF;

  @Autowired
  private TopicIF m_topicIF;

  @Autowired
  private SnGeneratorIF m_snGeneratorIF;

  @Autowired
  private TaskFlowIF m_taskFlowIF;

  @Autowired
  private WorkSheetIF m_workSheetIF;

  @Autowired
  private DailyReportIF m_dailyReportIF;

  /**
   * Set only by setWorkSheet.
   */
  public boolean isWorkSheetPath(){
	  return m_isWorkSheet;
  }
  public boolean isDailyReportDetailFormEnabled() {
	    // False without a project or when the lookup throws; otherwise true only if a setting for
	    // question type 2 exists and reports itself enabled.
	    if (m_project == null) {
	      return false;
	    }
	    try {
	      Optional<DailyReportQuestionSetting> d1 = m_dailyReportIF.getDailyReportQuestionSettingByQuestionType
	          (m_project.getCompanykey(), m_project.getProjObjKey(), 2);
	      return d1.isPresent() && d1.get().checkEnabled();
	    } catch (Exception ex) {
	    }
	    return false;
	  }
}
