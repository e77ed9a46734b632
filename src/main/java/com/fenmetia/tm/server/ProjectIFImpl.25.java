/*
 * Rebuilds a project's team from form input and switches a project's TaskFlow flag on or off.
 * updateTeam parses user, group and organization keys into management, worker and guest lists,
 * reusing existing members where it can. It validates every list before it changes anything, then
 * deletes all members and re-adds the owner and each sub team as separate TransRetryAspect calls.
 * After that it replaces resource mappings, evicts the cached team and project, reloads the team
 * and writes a modification log. Each public operation runs its body through
 * AnnotationTransactionAspect's around advice, and the bodies share the injected DAOs and services
 * through the ajc$this instance.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * A Spring service bean; the static bodies below receive this instance as ajc$this and reach the
 * injected DAOs, services and cache methods through it.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	private static final Logger logger;
	
	@Autowired private ProjectDaoIF ProjectDao;
	@Autowired private ProjMemberDaoIF ProjMemberDao;
	@Autowired private ResourceDaoIF ResourceDao;
	@Autowired private UserIF userIF;
	@Autowired private ObjIF objIF;
	@Autowired private LicenseIF licenseIF;
	@Autowired private ResourceIF resourceIF;
	@Autowired private CompanyIF companyIF;
	
	/**
	 * Static join point parts: 14 to 17 mark the owner, management, worker and guest saves in
	 * updateTeam, 18 the log write, and 19 to 22 the transaction calls for updateTeam,
	 * saveProjectTeamSubTeam, enableTaskFlowFlag and disableTaskFlowFlag.
	 */
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	
	private static JoinPoint.StaticPart ajc$tjp_22;
	
	static final void updateTeam_aroundBody54(ProjectIFImpl ajc$this, Company company, User admin, Project project, List oldTeam, FormSetting fs, List resourceList, JoinPoint thisJoinPoint)  {
		try {
		int company_key = company.getCompanyKey();
		int proj_obj_key = project.getProjBase().getProjObjKey();
		CtuResourceBundle resourceBundle = admin.getResourceBundle();
		
		// Every user brief of the company, keyed by user key; it resolves submitted keys that are
		// not already on the non-admin old team.
		Map allUserBriefMap = ajc$this.userIF.getUserBriefMapByUserKey(company_key);
		
		String mgmtTeamString = fs.getValue("management_team");
		String workerTeamString = fs.getValue("worker_team");
		String guestTeamString = fs.getValue("guest_team");
		
		String mgmtOrgString = fs.getValue("management_org");
		String workerOrgString = fs.getValue("worker_org");
		String guestOrgString = fs.getValue("guest_org");
		
		// Defaults to "" when the form has no "function" value. Only members added here get this
		// permission, because members carried over from the old team keep their own permission in
		// saveProjectTeamSubTeam.
		String permission = fs.getValue("function", "");
		
		List<Object> mgmtTeam = new ArrayList();
		List<Object> workerTeam = new ArrayList();
		List<Object> guests = new ArrayList();
		
		// Keys join member type and member key, such as "U12", "G12" or "O5". This keeps a user, a
		// group and an organization that share a number apart.
		Map<String,ProjMember> oldTeamMap = new HashMap();
		Map<Integer,String> newTeamRoleMap = new HashMap();
		
		// Members whose role can administer are left out, so a submitted key that matches one
		// resolves as a fresh user brief and not as the old member.
		for(Iterator i = oldTeam.iterator(); i.hasNext() ; ) {
			ProjMember projMember = (ProjMember)i.next();
			if (!projMember.getMemberProjRole().canAdmin()) {
				oldTeamMap.put(projMember.getType()+projMember.getMemberKey(), projMember);
			}
		}
		// Validation errors from all three user lists are collected here and thrown together after
		// the organization lists, before any row is deleted.
		ValidationException ve = new ValidationException();
		// Example: "12, 34,12" adds 12 and 34 as "m" and skips the second 12. A token "abc" fails
		// to parse and is skipped silently, with no validation message. Because newTeamRoleMap is
		// shared, a key listed here takes precedence over the worker and guest lists.
		for(String token : CtuUtil.makeTokens(mgmtTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			
			// A user entry is looked up before a group entry, so if both share the key, the old
			// user member is the one reused.
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				// A key that is neither an old non-admin member nor a known user brief, such as
				// 99, records a validation message and is left out of every list.
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				mgmtTeam.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "m");
			}
			else {
				mgmtTeam.add(projMember);
				newTeamRoleMap.put(userOrgKey, "m");
			}
		}
		// Follows the same rules as the management list. A key already placed as management is
		// skipped, so listing 12 in both keeps it as "m".
		for(String token : CtuUtil.makeTokens(workerTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				workerTeam.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "w");
			}
			else {
				workerTeam.add(projMember);
				newTeamRoleMap.put(userOrgKey, "w");
			}
		}
		// Guests are parsed last, so a key already placed in management or worker is skipped here.
		for(String token : CtuUtil.makeTokens(guestTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				guests.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "b");
			}
			else {
				guests.add(projMember);
				newTeamRoleMap.put(userOrgKey, "b");
			}
		}
		
		// Organization tokens are tracked as strings in their own set, apart from newTeamRoleMap.
		// An organization and a user with the same number can therefore both join.
		HashSet addedOrgKeys = Sets.newHashSet();
		
		// Organization lists split only on commas. An unknown organization is dropped without a
		// validation message, and the first list that names a token decides its sub team.
		for(String token : CtuUtil.makeTokens(mgmtOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				mgmtTeam.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = ajc$this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				mgmtTeam.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		for(String token : CtuUtil.makeTokens(workerOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				workerTeam.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = ajc$this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				workerTeam.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		for(String token : CtuUtil.makeTokens(guestOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				guests.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = ajc$this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				guests.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		// Throwing here leaves the stored team untouched, because the deletion comes later.
		if (ve.hasMessage())
			throw ve;
		
		// The resource view is taken from the team as it was before the deletion and is passed
		// along as oldProjResource.
		ProjResource projResource = ajc$this.resourceIF.getProjResource(resourceBundle, project.getProjTeam());
		
		// The owner is required and checked before the delete that follows, so a project without
		// an owner fails and keeps its members. Once this passes, every member row of the project
		// is removed and rebuilt from the lists.
		if (project.getProjTeam().getOwner() == null)
			throw new ServerException("updateTeam failed! projObjKey:" + proj_obj_key);
		
		// Here, ProjTeam has been build successfully, so first delete all old members in the project. 
		ajc$this.ProjMemberDao.deleteProjMembers(proj_obj_key);
		
		// Each sub team is saved through the transaction retry aspect
		
		// Owner
		List ownerList = Lists.newArrayList(project.getProjTeam().getOwner());
		// The owner is saved first with role "i" and an empty permission. The argument array
		// follows saveProjectTeamSubTeam's parameter order: company, project key, form, list,
		// role, permission and resource.
		Object ownerArgs[] = new Object[7];
		ownerArgs[0] = company;
		ownerArgs[1] = Conversions.intObject(proj_obj_key);
		ownerArgs[2] = fs;
		ownerArgs[3] = ownerList;
		ownerArgs[4] = "i";
		ownerArgs[5] = "";
		ownerArgs[6] = projResource;
		JoinPoint ownerJoinPoint = Factory.makeJP(ajc$tjp_14, ajc$this, ajc$this, ownerArgs);
		TransRetryAspect ownerRetryAspect = TransRetryAspect.aspectOf();
		Object ownerClosureArgs[] = new Object[10];
		ownerClosureArgs[0] = ajc$this;
		ownerClosureArgs[1] = ajc$this;
		ownerClosureArgs[2] = company;
		ownerClosureArgs[3] = Conversions.intObject(proj_obj_key);
		ownerClosureArgs[4] = fs;
		ownerClosureArgs[5] = ownerList;
		ownerClosureArgs[6] = "i";
		ownerClosureArgs[7] = "";
		ownerClosureArgs[8] = projResource;
		ownerClosureArgs[9] = ownerJoinPoint;
		// Each sub team is handed to TransRetryAspect as its own call with its own join point, so
		// the owner, management, worker and guest saves stay separate.
		ownerRetryAspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure45(ownerClosureArgs).linkClosureAndJoinPoint(4112));
		
		// Management Team
		Object mgmtArgs[] = new Object[7];
		// Management members are saved with role "m" and the form's permission. For example, new
		// user 34 gets that permission, while a reused member keeps its old one.
		mgmtArgs[0] = company;
		mgmtArgs[1] = Conversions.intObject(proj_obj_key);
		mgmtArgs[2] = fs;
		mgmtArgs[3] = mgmtTeam;
		mgmtArgs[4] = "m";
		mgmtArgs[5] = permission;
		mgmtArgs[6] = projResource;
		JoinPoint mgmtJoinPoint = Factory.makeJP(ajc$tjp_15, ajc$this, ajc$this, mgmtArgs);
		TransRetryAspect mgmtRetryAspect = TransRetryAspect.aspectOf();
		Object mgmtClosureArgs[] = new Object[10];
		mgmtClosureArgs[0] = ajc$this;
		mgmtClosureArgs[1] = ajc$this;
		mgmtClosureArgs[2] = company;
		mgmtClosureArgs[3] = Conversions.intObject(proj_obj_key);
		mgmtClosureArgs[4] = fs;
		mgmtClosureArgs[5] = mgmtTeam;
		mgmtClosureArgs[6] = "m";
		mgmtClosureArgs[7] = permission;
		mgmtClosureArgs[8] = projResource;
		mgmtClosureArgs[9] = mgmtJoinPoint;
		mgmtRetryAspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure47(mgmtClosureArgs).linkClosureAndJoinPoint(4112));
		
		// Worker Team
		Object workerArgs[] = new Object[7];
		// Worker members are saved with role "w", in the same way as management.
		workerArgs[0] = company;
		workerArgs[1] = Conversions.intObject(proj_obj_key);
		workerArgs[2] = fs;
		workerArgs[3] = workerTeam;
		workerArgs[4] = "w";
		workerArgs[5] = permission;
		workerArgs[6] = projResource;
		JoinPoint workerJoinPoint = Factory.makeJP(ajc$tjp_16, ajc$this, ajc$this, workerArgs);
		TransRetryAspect workerRetryAspect = TransRetryAspect.aspectOf();
		Object workerClosureArgs[] = new Object[10];
		workerClosureArgs[0] = ajc$this;
		workerClosureArgs[1] = ajc$this;
		workerClosureArgs[2] = company;
		workerClosureArgs[3] = Conversions.intObject(proj_obj_key);
		workerClosureArgs[4] = fs;
		workerClosureArgs[5] = workerTeam;
		workerClosureArgs[6] = "w";
		workerClosureArgs[7] = permission;
		workerClosureArgs[8] = projResource;
		workerClosureArgs[9] = workerJoinPoint;
		workerRetryAspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure49(workerClosureArgs).linkClosureAndJoinPoint(4112));
		
		// Guest Team
		Object guestArgs[] = new Object[7];
		// Guest members are saved with role "b", and they are the last sub team written.
		guestArgs[0] = company;
		guestArgs[1] = Conversions.intObject(proj_obj_key);
		guestArgs[2] = fs;
		guestArgs[3] = guests;
		guestArgs[4] = "b";
		guestArgs[5] = permission;
		guestArgs[6] = projResource;
		JoinPoint guestJoinPoint = Factory.makeJP(ajc$tjp_17, ajc$this, ajc$this, guestArgs);
		TransRetryAspect guestRetryAspect = TransRetryAspect.aspectOf();
		Object guestClosureArgs[] = new Object[10];
		guestClosureArgs[0] = ajc$this;
		guestClosureArgs[1] = ajc$this;
		guestClosureArgs[2] = company;
		guestClosureArgs[3] = Conversions.intObject(proj_obj_key);
		guestClosureArgs[4] = fs;
		guestClosureArgs[5] = guests;
		guestClosureArgs[6] = "b";
		guestClosureArgs[7] = permission;
		guestClosureArgs[8] = projResource;
		guestClosureArgs[9] = guestJoinPoint;
		guestRetryAspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure51(guestClosureArgs).linkClosureAndJoinPoint(4112));
		
		// Save Resources
		if (resourceList != null && !resourceList.isEmpty()) {
			// Mappings are replaced only when a non-empty list is given. A null or empty
			// resourceList leaves the existing mappings as they are.
			ajc$this.ResourceDao.deleteProjMemberResMapping(proj_obj_key);
			for(Iterator i=resourceList.iterator(); i.hasNext(); ) {
				Resource resource = (Resource)i.next();
				ajc$this.ResourceDao.createProjMemberResMapping(company_key, proj_obj_key, resource.getRootObjKey(), resource.getResObjKey());
			}
		}
		
		// Both caches are evicted before the reload, so getProjTeam reads the rows just written
		// and the log compares against them.
		ajc$this.removeCachedProjTeam(proj_obj_key);
		ajc$this.removeCachedProject(company.getCompanyKey(), proj_obj_key);
		ProjTeam projTeam = ajc$this.getProjTeam(company, proj_obj_key);
		
		// Create modification log
		int userKey = admin.getUserKey();
		
		// The log compares the old non-admin members with the reloaded team. Admin members never
		// entered oldTeamMap, so they do not appear on the old side.
		StringBuilder sb = ajc$this.makeProjMemberModLog(admin, oldTeamMap, projTeam);
		
		// The log is written through one more TransRetryAspect call, with the company, the acting
		// user's key, the project key and the built text.
		Object logArgs[] = new Object[4];
		logArgs[0] = company;
		logArgs[1] = Conversions.intObject(userKey);
		logArgs[2] = Conversions.intObject(proj_obj_key);
		logArgs[3] = sb;
		JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, logArgs);
		TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
		Object logClosureArgs[] = new Object[7];
		logClosureArgs[0] = ajc$this;
		logClosureArgs[1] = ajc$this;
		logClosureArgs[2] = company;
		logClosureArgs[3] = Conversions.intObject(userKey);
		logClosureArgs[4] = Conversions.intObject(proj_obj_key);
		logClosureArgs[5] = sb;
		logClosureArgs[6] = logJoinPoint;
		logRetryAspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure53(logClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Packs the receiver, the six arguments and the join point into a closure and passes it with
	 * ajc$tjp_19 to the transaction around advice. The aspect then applies its transaction
	 * settings and runs updateTeam_aroundBody54.
	 */
	static final void updateTeam_aroundBody56(ProjectIFImpl ajc$this, Company company, User admin, Project project, List oldTeam, FormSetting fs, List resourceList, JoinPoint thisJoinPoint)
    {
        AnnotationTransactionAspect annotationtransactionaspect = AnnotationTransactionAspect.aspectOf();
        Object aobj[] = new Object[8];
        aobj[0] = ajc$this;
        aobj[1] = company;
        aobj[2] = admin;
        aobj[3] = project;
        aobj[4] = oldTeam;
        aobj[5] = fs;
        aobj[6] = resourceList;
        aobj[7] = thisJoinPoint;
        annotationtransactionaspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ProjectIFImpl$AjcClosure55(aobj), ajc$tjp_19);
    }

	/**
	 * Inserts one member row per list entry and chooses the key and type by the entry's class. An
	 * empty list inserts nothing, and an entry of any other class is skipped.
	 */
	static final void saveProjectTeamSubTeam_aroundBody58(ProjectIFImpl ajc$this, Company company, int proj_obj_key, FormSetting fs, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint thisJoinPoint) {
		for(Iterator i=teamlist.iterator(); i.hasNext(); ) {
			Object teamObj = i.next();
			// ProjMember is checked first, so a carried-over member keeps its stored type and
			// permission. The permission argument applies only to the branches below.
			if (teamObj instanceof ProjMember) {
				ProjMember projMember = (ProjMember)teamObj;
				ajc$this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, projMember.getMemberKey(), userProjRoles, projMember.getType(), projMember.getPermission());
			}
			else
			if (teamObj instanceof UserBrief) {
				UserBrief ubrief = (UserBrief)teamObj;
				// A user brief that is a group is stored as type "G", and otherwise as "U".
				String type = (ubrief.isGroup()) ? "G" : "U";
				ajc$this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, ubrief.getUserKey(), userProjRoles, type, permission);
			}
			else
			if (teamObj instanceof User) {
				User user = (User)teamObj;
				String type = (user.isGroup()) ? "G" : "U";
				ajc$this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, user.getUserKey(), userProjRoles, type, permission);
			}
			else
			if (teamObj instanceof OrganizationBase) {
				OrganizationBase orgBase = (OrganizationBase)teamObj;
				// Organizations are stored as type "O" under their organization object key.
				ajc$this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, orgBase.getOrgObjKey(), userProjRoles, "O", permission);
			}
		}
	}

	/**
	 * Passes the nine packed values and ajc$tjp_20 to the transaction around advice, which runs
	 * saveProjectTeamSubTeam_aroundBody58.
	 */
	static final void saveProjectTeamSubTeam_aroundBody60(ProjectIFImpl ajc$this, Company company, int proj_obj_key, FormSetting fs, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource, JoinPoint thisJoinPoint)
	{
		AnnotationTransactionAspect annotationtransactionaspect = AnnotationTransactionAspect.aspectOf();
		Object aobj[] = new Object[9];
		aobj[0] = ajc$this;
		aobj[1] = company;
		aobj[2] = Conversions.intObject(proj_obj_key);
		aobj[3] = fs;
		aobj[4] = teamlist;
		aobj[5] = userProjRoles;
		aobj[6] = permission;
		aobj[7] = oldProjResource;
		aobj[8] = thisJoinPoint;
		annotationtransactionaspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ProjectIFImpl$AjcClosure59(aobj), ajc$tjp_20);
	}

	/**
	 * Switches on TaskFlow for one project, but only when the company's license includes the
	 * workflow module.
	 */
	static final void enableTaskFlowFlag_aroundBody62(ProjectIFImpl ajc$this, int companyKey, int projObjKey, JoinPoint thisJoinPoint) {
		try {
		Company company = ajc$this.companyIF.findCompany(companyKey);
		LicenseKey licenseKey = ajc$this.licenseIF.getLicenseKey(company);
		// Without the module the call logs a warning and returns. Nothing changes and no exception
		// reaches the caller.
		if (!licenseKey.hasWorkflowModule()) {
			logger.warn("company " + companyKey + " has no license to enable TaskFlow");
			return;
		}
		
		// Enabling sets both the TaskFlow flag and the Mars flag of the project.
		ajc$this.ProjectDao.enableTaskFlow(companyKey, projObjKey);
		ajc$this.ProjectDao.enableMars(companyKey, projObjKey);
		
		// The cached project object is evicted so the next read sees the new flags.
		ajc$this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Passes the company key, project key and join point with ajc$tjp_21 to the transaction around
	 * advice, which runs enableTaskFlowFlag_aroundBody62.
	 */
	static final void enableTaskFlowFlag_aroundBody64(ProjectIFImpl ajc$this, int companyKey, int projObjKey, JoinPoint thisJoinPoint)
	{
		AnnotationTransactionAspect annotationtransactionaspect = AnnotationTransactionAspect.aspectOf();
		Object aobj[] = new Object[4];
		aobj[0] = ajc$this;
		aobj[1] = Conversions.intObject(companyKey);
		aobj[2] = Conversions.intObject(projObjKey);
		aobj[3] = thisJoinPoint;
		annotationtransactionaspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ProjectIFImpl$AjcClosure63(aobj), ajc$tjp_21);
	}

	/**
	 * Disabling checks no license and clears only the TaskFlow flag, leaving the Mars flag as it
	 * is. Then it evicts the cached object.
	 */
	static final void disableTaskFlowFlag_aroundBody66(ProjectIFImpl ajc$this, int companyKey, int projObjKey, JoinPoint thisJoinPoint)
	{
		
		ajc$this.ProjectDao.disableTaskFlow(companyKey, projObjKey);
		
		ajc$this.objIF.removeCachedObject(companyKey, projObjKey);
	}

	/**
	 * Passes the packed keys and ajc$tjp_22 to the transaction around advice, which runs
	 * disableTaskFlowFlag_aroundBody66.
	 */
	static final void disableTaskFlowFlag_aroundBody68(ProjectIFImpl ajc$this, int companyKey, int projObjKey, JoinPoint thisJoinPoint)
	{
		AnnotationTransactionAspect annotationtransactionaspect = AnnotationTransactionAspect.aspectOf();
		Object aobj[] = new Object[4];
		aobj[0] = ajc$this;
		aobj[1] = Conversions.intObject(companyKey);
		aobj[2] = Conversions.intObject(projObjKey);
		aobj[3] = thisJoinPoint;
		annotationtransactionaspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ProjectIFImpl$AjcClosure67(aobj), ajc$tjp_22);
	}
}
