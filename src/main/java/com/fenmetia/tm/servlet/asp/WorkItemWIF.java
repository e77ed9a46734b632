/*
 * Registers seven AJAX request handlers with the ASP dispatch manager. Two of them archive or
 * unarchive work items, and the other five prepare template data for adding, viewing, editing and
 * listing the attachments of project work items. Each of the five view handlers reads the form and
 * resolves a ProjectPath, either from a positive parentObjKey or from the session's cached path.
 * It then loads project data through the injected service interfaces, puts the data in the
 * WebMacro context, and finishes by marking an AJAX page and naming the sub-page template. Two
 * helpers are shared: one flattens the project team into per-user beans, and one decides edit
 * rights from the caller's project role.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjMemberUserBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.server.ColorTagIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkItemIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * A Spring bean, so all fields are injected before the PostConstruct registration runs.
 */
@Controller
public class WorkItemWIF {
	
	private final Logger _cat = LoggerFactory.getLogger (getClass());
	
	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	/**
	 * Handlers are registered in the dispatch manager bean qualified as ASP, so the request names
	 * below belong to that manager.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
	private WorkItemIF workItemIF = null;
	@Autowired
	private UserIF userIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ColorTagIF colorTagIF;
	@Autowired
	protected IterationIF iterationIF;
	
	/**
	 * Runs once after injection, because the dispatch manager must already be set when the
	 * handlers are registered.
	 */
	@PostConstruct
	private void registerRequests () {
		
		rm.registerProcessRequest ("p_set_work_item_archived", new ProcessRequest () {
			
			@Override
			public void toProcess (WebContext cont) throws SkipTemplateException, ServerException {
				
				// Archives the selected work items; the unarchive handler differs only in passing
				// false as the flag.
				setWorkItemArchivedFlag(cont, true, true);
				
			}
			
		});
		
		rm.registerProcessRequest ("p_set_work_item_unarchived", new ProcessRequest () {
			
			@Override
			public void toProcess (WebContext cont) throws SkipTemplateException, ServerException {
				
				setWorkItemArchivedFlag(cont, false, true);
				
			}
			
		});
		
		// Each registration binds a request name to a private method; the view handlers set a
		// sub-page with the same name as their request.
		rm.registerProcessRequest("proj_add_new_work_item", new ProcessRequest () {
			
			@Override
			public void toProcess (WebContext cont) throws SkipTemplateException, ServerException {
				
				addProjectNewWorkItem(cont);
					
			}
			
		});
		
	    rm.registerProcessRequest ("proj_view_work_item_detail", new ProcessRequest () {

            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

            	showProjectWorkItemDetail(cont);

            }

        });
	    
	    rm.registerProcessRequest ("proj_edit_old_work_item", new ProcessRequest () {

            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

            	editProjectOldWorkItemDetail(cont);

            }

        });
	    
	    rm.registerProcessRequest ("proj_view_work_item_attachments_ref", new ProcessRequest () {

            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

            	viewProjectWorkItemAttachmentsRef(cont);

            }

        });
	    
	    rm.registerProcessRequest ("proj_view_work_item_attachments", new ProcessRequest () {

            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

            	viewProjectWorkItemAttachments(cont);

            }

        });
		
	}
	
	/**
	 * Builds one bean per user rather than per member, copying the member's role permissions onto
	 * each of that member's users. Members with a null or empty user list add nothing. Duplicates
	 * are dropped with contains, which uses the bean's equals, so what counts as the same user
	 * depends on that class. Example: member A (manage) has users u1 and u2, and member B has u2;
	 * the result holds u1 and u2 from A, plus B's u2 only if it is not equal to A's.
	 */
	private List<ProjMemberUserBean> getProjMemberUserList(List<ProjMember> projMembers){
		List<ProjMemberUserBean> projMemberUserBeanList = new ArrayList<>();
		for(Iterator<ProjMember> iterator =  projMembers.iterator();true == iterator.hasNext();)
		{
			ProjMember unitMember = iterator.next();
			if(unitMember.getUsers() == null || unitMember.getUsers().size() <= 0)
			{
				continue;
			}
			
			// The role is read once per member and shared by all of that member's users.
			MemberProjRole memberProjRole = unitMember.getMemberProjRole();
			List<User> userList = unitMember.getUsers();
			for(Iterator<User> iterator2 = userList.iterator();true == iterator2.hasNext();)
			{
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
				
				// Keeps first-seen order, so an earlier member's permissions win for an equal
				// bean.
				if(false == projMemberUserBeanList.contains(projMemberUserBean))
				{
					projMemberUserBeanList.add(projMemberUserBean);
					
				}
				
				projMemberUserBean = null;
			}
			
		}
		return projMemberUserBeanList;
		
	}
	
	/**
	 * Returns JSON instead of a template. Validation problems are collected in ve and sent in the
	 * response, not thrown. Any exception in the try block becomes a ServerException, and then no
	 * JSON response is written here.
	 */
	private void setWorkItemArchivedFlag (WebContext cont, boolean isArchivedFlag, boolean isInProject)
            throws ServerException, SkipTemplateException
    {

        Company company = TMWMUtil.getCompany (cont);
        User user = TMWMUtil.getUser (cont);

        CtuResourceBundle rb = user.getResourceBundle ();

        FormSetting fs = new FormSetting (cont.getRequest());

        JSONObject responseData = new JSONObject();

        ValidationException ve = new ValidationException ();

        try {

        	// taskmove carries the selected work item keys as one comma-delimited value.
        	String taskmove = fs.getValue("taskmove");

            // An empty value means the client sent no selection command at all; this is reported
            // separately from a value that yields no keys.
            if (taskmove.equals ("")) {
                ve.addMessage ("command error. please contact Administrator.");
            } else {

                List<String> workItemKeyList = CtuUtil.makeTokens(taskmove, ",");

                if (workItemKeyList.size () == 0) {

                    ve.addMessage ("None of item is selected.");

                } else {
                	
                	// The service fills the response data and may add its own messages to ve,
                	// which the response then reports together with the data.
                	responseData = workItemIF.setWorkItemArchivedFlag(company, user, rb, workItemKeyList, isArchivedFlag, ve);

                }

            }

        } catch (Exception e) {
            throw new ServerException (e);
        }

        // Reached whenever no exception was thrown, so a request that fails validation still gets
        // a JSON reply carrying the messages.
        TMWMUtil.setResponseDataToJSONType (cont, ve, false, responseData);

    }
	
	/**
	 * Managers and admins may edit any work item, while workers may edit only items whose owner
	 * key equals their user key; without a project role nobody may edit. Example: a canWork-only
	 * user with key 7 can edit an item owned by 7 but not one owned by 9. With a null work item,
	 * only manage or admin rights count.
	 */
	private boolean getCanEditAuthority(User user, WorkItem workItem, ProjectPath pp) {
		
		boolean canEdit = false;
		
		UserProjRole currentUser = pp.getUserProjRole();
		if(null != currentUser)
		{
			canEdit = (currentUser.canManage() || currentUser.canAdmin() || (workItem != null && (user.getUserKey() == workItem.getOwnerObjKey()) && currentUser.canWork()));
			
		}
		else
		{
			canEdit = false;
		}
		
		return canEdit;
		
	}
	
	/**
	 * Loads one work item with its owner's name, plus the team, role, task label and status list
	 * the detail template needs, and computes the edit flag.
	 */
	private void showProjectWorkItemDetail (WebContext cont) throws SkipTemplateException, ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = null;
		
		// A missing parameter reads as -1, so both a missing value and 0 fall back to the path
		// cached in the session.
		int parentObjKey = fs.getInt("parentObjKey", -1);
		
		if (parentObjKey > 0) {
			
			pp = new ProjectPath(company, user, parentObjKey);
				
		} else {
			
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		}
		
		int taskObjKey = fs.getInt("taskObjKey", -1);
		
		Project project = pp.getProject();
		
		int workItemObjKey = fs.getInt("workItemObjKey", -1);
		WorkItem workItem = null;
		try {
			// If the lookup throws ValidationException, the error is logged and workItem stays
			// null; the owner-name step is skipped because it sits in the same try block.
			workItem = iterationIF.getSingleWorkItemByWorkItemObjKey(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey(), taskObjKey, workItemObjKey);
			
			// Resolves the owner's key to a display name and stores it on the item for the
			// template.
			String OwnerName = userIF.getUserNameByUserKey(company, workItem.getOwnerObjKey());
			workItem.setOwnerName(OwnerName);
		} catch(ValidationException e) {
			_cat.error("fail to get workItem", e);
		}
		cont.put("workItem", workItem);
		cont.put("userIF", userIF);
		cont.put("company", company);
		
		List<ProjMember> projMembers = projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();
		cont.put("ProjectPath", pp);
        cont.put("ProjMembers", projMembers);
        
        // This role comes from the project's base and team; the edit check below uses the role
        // held by the ProjectPath instead.
        UserProjRole role = projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
        cont.put("UserProjRole", role);

		TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		// Joins the WBS code and task name with one space, for example "1.2" and "Design" give
		// "1.2 Design".
		String labelWBS = String.format("%s %s", taskBase.getWBSCode(),taskBase.getName());
		cont.put("labelWBS", labelWBS);
		
		List<ProjMemberUserBean> projMemberUserBeanList = getProjMemberUserList(projMembers);
		
		cont.put("projMemberUserBeanList", projMemberUserBeanList);
		
		List<Status> statusList = null;
		// If the status lookup fails, the stack trace is printed and an empty list is used, so the
		// template always receives a list.
		try {
			statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
		} catch(Exception e) {
			statusList = new ArrayList<Status>();
			e.printStackTrace();
		}
		
		cont.put("statusList", statusList);
		cont.put("projObjKey", project.getProjObjKey());
		// parentObjKey in the context is set to the work item's key, not the request's parent key,
		// so child lists on the page hang off the work item.
		cont.put("parentObjKey", workItemObjKey);
		cont.put("parentType", 20);
		cont.put("maxRowCount", 10);
		cont.put("workItemObjKey", workItemObjKey);
		cont.put("userKey", user.getUserKey());
		cont.put("companyKey", company.getCompanyKey());
		
		boolean canEdit = false;
		canEdit = getCanEditAuthority(user, workItem, pp);
		// The same flag governs both editing the item and deleting its existing attachments.
		cont.put("canEdit", canEdit);
		cont.put("canDeleteExistAttachments", canEdit);
		
		// Echoes the form values, marks the response as an AJAX fragment, and selects the sub-page
		// template.
		TMWMUtil.setFormSetting (cont, fs);
		TMWMUtil.markAsAjaxPage (cont);
		TMWMUtil.setSubPage (cont, "proj_view_work_item_detail");
		
	}
	
	/**
	 * Prepares the edit form: it loads the work item with its colour tags alongside the project's
	 * tags, team, role, task label and status list, without resolving the owner name.
	 */
	private void editProjectOldWorkItemDetail (WebContext cont) throws SkipTemplateException, ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = null;
		
		int parentObjKey = fs.getInt("parentObjKey", -1);
		
		if (parentObjKey > 0) {
			
			pp = new ProjectPath(company, user, parentObjKey);
				
		} else {
			
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		}
		
		int taskObjKey = fs.getInt("taskObjKey", -1);
		
		Project project = pp.getProject();
		
		int workItemObjKey = fs.getInt("workItemObjKey", -1);
		WorkItem workItem = null;
		try {
			workItem = iterationIF.getSingleWorkItemByWorkItemObjKey(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey(), taskObjKey, workItemObjKey);
		} catch(ValidationException e) {
			_cat.error("fail to get workItem", e);
		}
		cont.put("workItem", workItem);
		// workItemObjKey goes into the context only when the item was found; otherwise the
		// template sees no such key.
		if (workItem != null) {
			cont.put("workItemObjKey", workItem.getWorkItemObjKey());
		}
		
		List<ColorTag> projColorTags = colorTagIF.getColorTags(project.getProjObjKey());
		// Project tags are sorted with the ColorTag comparator before display; the item's own tags
		// are passed unsorted.
		projColorTags.sort( new ColorTag.ColorTagComparator());
		cont.put("projColorTags", projColorTags);
		
		if (workItem != null) {
			
			// getColorTags takes an object key, so the same call serves both the project's tags
			// and the work item's tags.
			List<ColorTag> workItemColorTags = colorTagIF.getColorTags(workItem.getWorkItemObjKey());
			cont.put("workItemColorTags", workItemColorTags);
			
		}
		
		List<ProjMember> projMembers = projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();
		cont.put("ProjectPath", pp);
        cont.put("ProjMembers", projMembers);
        
        UserProjRole role = projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
        cont.put("UserProjRole", role);

		TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		String labelWBS = String.format("%s %s", taskBase.getWBSCode(),taskBase.getName());
		cont.put("labelWBS", labelWBS);
		
		List<ProjMemberUserBean> projMemberUserBeanList = getProjMemberUserList(projMembers);
		
		cont.put("projMemberUserBeanList", projMemberUserBeanList);
		
		List<Status> statusList = null;
		try {
			statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
		} catch(Exception e) {
			statusList = new ArrayList<Status>();
			e.printStackTrace();
		}
		
		cont.put("statusList", statusList);
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());

		cont.put("project", project);
		cont.put("projObjKey", project.getProjObjKey());
		
		TMWMUtil.setFormSetting (cont, fs);
		TMWMUtil.markAsAjaxPage (cont);
		TMWMUtil.setSubPage (cont, "proj_edit_old_work_item");
		
	}
	
	/**
	 * Prepares the blank form for a new work item. Here parentObjKey names the parent task, whose
	 * archived state is passed on, and there is no existing item to load.
	 */
	private void addProjectNewWorkItem (WebContext cont) throws SkipTemplateException, ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		
		ProjectPath pp = null;
		
		int parentObjKey = fs.getInt("parentObjKey", -1);
		
		// The task is looked up with the parent key before that key is tested for being positive.
		TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);

		if (parentObjKey > 0) {
			
			pp = new ProjectPath(company, user, parentObjKey);
				
		} else {
			
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		}
		
        // A fresh random UUID is put in the context on each request for the form to use.
        cont.put("UUID", UUID.randomUUID());
        
        Project project = pp.getProject();
		
		List<ProjMember> projMembers = projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();
		cont.put("ProjectPath", pp);
        cont.put("ProjMembers", projMembers);
        
        UserProjRole role = projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
        cont.put("UserProjRole", role);
        
        // shouldBeArchived is true only when the parent task exists and is archived; a missing
        // task gives false.
        if (task != null) {
        	
            if( task.isArchived() ) {
            	
                cont.put("shouldBeArchived", true);
                
            } else {
            	
                cont.put("shouldBeArchived", false);
                
            }
            
		} else {
			
            cont.put("shouldBeArchived", false);
            
		}
        
        // As in the edit form, the project tags are sorted with the ColorTag comparator.
        List<ColorTag> projColorTags = colorTagIF.getColorTags(project.getProjObjKey());
        projColorTags.sort( new ColorTag.ColorTagComparator());
        cont.put("projColorTags", projColorTags);

		List<ProjMemberUserBean> projMemberUserBeanList = getProjMemberUserList(projMembers);

		cont.put("projMemberUserBeanList", projMemberUserBeanList);
		
		// Starts as an empty list, so a failed lookup leaves the template an empty status list
		// without reassigning it.
		List<Status> statusList = new ArrayList<Status>();
		try {

			statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		cont.put("statusList", statusList);
		// The parent dialog id from the request is passed through unchanged to the template.
		cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
		cont.put("project", project);
		cont.put("projObjKey", project.getProjObjKey());
		
		TMWMUtil.setFormSetting (cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "proj_add_new_work_item");
		
	}
	
	/**
	 * Feeds the attachment-reference sub-page. It passes the request's task and work item keys
	 * straight to the template without loading the item, and sets no edit flag.
	 */
	private void viewProjectWorkItemAttachmentsRef(WebContext cont) throws SkipTemplateException, ServerException {
		
		FormSetting fs = new FormSetting(cont.getRequest());
		
		Company company  = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		ProjectPath pp = null;
		
		int parentObjKey = fs.getInt("parentObjKey", -1);
		
		if (parentObjKey > 0) {
			
			pp = new ProjectPath(company, user, parentObjKey);
			
		} else {
			
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		}
		
        Project project = pp.getProject();
        
        int taskObjKey = fs.getInt("taskObjKey", -1);
        int workItemObjKey = fs.getInt("workItemObjKey", -1);
        
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("projObjKey", project.getProjObjKey());
        cont.put("taskObjKey", taskObjKey);
        cont.put("workItemObjKey", workItemObjKey);
        
        // Only the flattened member beans reach the template here; the raw member list is not put
        // in the context.
        List<ProjMember> projMembers = projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();
		List<ProjMemberUserBean> projMemberUserBeanList = getProjMemberUserList(projMembers);
        cont.put("projMemberUserBeanList", projMemberUserBeanList);
        

        List<Status> statusList = null;
        
        try {
            statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
        } catch (Exception e) {
        	statusList = new ArrayList<Status>();
			e.printStackTrace();
		}
        cont.put("statusList", statusList);
		
		TMWMUtil.setFormSetting (cont, fs);
		TMWMUtil.markAsAjaxPage (cont);
		TMWMUtil.setSubPage (cont, "proj_view_work_item_attachments_ref");

	}
	
    /**
     * Loads the work item so that its owner and the caller's edit rights can be sent to the
     * attachment sub-page.
     */
    private void viewProjectWorkItemAttachments(WebContext cont) throws SkipTemplateException, ServerException {
		
		FormSetting fs = new FormSetting(cont.getRequest());
		Company company  = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		ProjectPath pp = null;
		
		int parentObjKey = fs.getInt("parentObjKey", -1);
		
		if (parentObjKey > 0) {
			
			pp = new ProjectPath(company, user, parentObjKey);
			
		} else {
			
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		}
		
        Project project = pp.getProject();
        
        int taskObjKey = fs.getInt("taskObjKey", -1);
        int workItemObjKey = fs.getInt("workItemObjKey", -1);
        
        WorkItem workItem = null;
		try {
			workItem = iterationIF.getSingleWorkItemByWorkItemObjKey(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey(), taskObjKey, workItemObjKey);
		} catch(ValidationException e) {
			_cat.error("fail to get workItem", e);
		}
		cont.put("workItem", workItem);
		
		// ownerObjKey is set only when the item was found; the item key written here is replaced a
		// few lines below by the request value.
		if (workItem != null) {
			cont.put("workItemObjKey", workItem.getWorkItemObjKey());
			cont.put("ownerObjKey", workItem.getOwnerObjKey());
		}
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("User", user);
        cont.put("projObjKey", project.getProjObjKey());
        cont.put("taskObjKey", taskObjKey);
        // Written unconditionally from the request, so the template always has a workItemObjKey,
        // -1 when the parameter is missing.
        cont.put("workItemObjKey", workItemObjKey);
        cont.put("parentType", 20);
		cont.put("maxRowCount", 10);
	
        boolean canEdit = false;
        // With a null item, only managers and admins get edit and delete rights, as the ownership
        // test needs an item.
        canEdit = getCanEditAuthority(user, workItem, pp);
		cont.put("canEdit", canEdit);
		cont.put("canDeleteExistAttachments", canEdit);
		List<Status> statusList = null;
        
        // A failed status lookup again falls back to an empty list after printing the stack trace.
        try {
            statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
        } catch (Exception e) {
        	statusList = new ArrayList<Status>();
			e.printStackTrace();
		}
        cont.put("statusList", statusList);
		
		TMWMUtil.setFormSetting (cont, fs);
		TMWMUtil.markAsAjaxPage (cont);
		TMWMUtil.setSubPage (cont, "proj_view_work_item_attachments");

	}
	
	
}
