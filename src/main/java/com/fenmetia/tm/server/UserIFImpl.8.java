/*
 * Serves user-related operations on top of a cache of User objects keyed by String. These cover
 * project handover membership, expiry alarms, choosing a user's download doc server,
 * field-by-field change logs for three user kinds, full-text indexing, finding a department's
 * supervisors, dashboard authorization and per-user homepage settings. Most work is delegated to
 * the injected DAO and service interfaces. The handover helpers run in order:
 * getNeedAddProjMembersForHandover fills a set of "projObjKey,userKey" strings, and
 * addProjMembersForHandover then parses and applies it. The only state shared across calls is the
 * lock that serializes dashboard admin sync.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * 功能：        用户数据访问
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String,User> implements UserIF, ConfigurableObject {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

	@Autowired
	private Application	_app;

	@Autowired
	private UserDaoIF UserDao;

	@Autowired
	private OrganizationDaoIF OrganizationDao;

	@Autowired
	private DocIF docIF;
	
	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private SearchIF searchIF;
	
	/**
	 * Guards syncDashboardAdminAuth so the read of the dashboard admin state and the create or
	 * remove that follows it happen as one step per instance, and two concurrent calls cannot both
	 * decide to create.
	 */
	private final Object syncDashboardAdminAuthLock = new Object();

	@Transactional
	private void createHandoverOwnerLog(Company comp, User user,
			Map logMap,
			Map issueLogMap,
			List<Integer> issueLogModLogKeys) {
	}

	@Transactional
	private void addProjMembersForHandover(Company comp, User user, Set<String> projMemberList) throws ServerException {
		// Each entry must hold exactly two comma-separated integers, project first, as built by
		// getNeedAddProjMembersForHandover; for example "15,42" adds user 42 to project 15. A
		// malformed entry throws NumberFormatException or ArrayIndexOutOfBoundsException.
		for(String pi : projMemberList){
			String[] s1 = pi.split(",");
			int projObjKey = Integer.parseInt(s1[0]);
			int userKey = Integer.parseInt(s1[1]);
			projectIF.createProjMemberForHandover(comp, user, userKey, projObjKey);
		}
	}
	
	@Transactional
	private void addCreateProjMemberModLogForHandover(Company comp, User user, int userKey, int projObjKey){
		projectIF.createProjMemberModLogForHandover(comp, user, userKey, projObjKey);
	}	
	
	/**
	 * Keys of data are the users handing work over. Results are added to the caller's set, so
	 * duplicates across users or calls collapse. The set is only filled here; nothing is written
	 * until addProjMembersForHandover runs.
	 */
	private void getNeedAddProjMembersForHandover(Map<Integer, List<HandoverItem>> data, Company comp, Set<String> projMemberList) throws ServerException {
		for(Integer outUserKey : data.keySet()){
			// The user must resolve to a non-null value, because hasRole is called on it without a
			// check.
			User u = getUserByUserKey(comp, outUserKey);
			// 超级用户不需要自动加入项目团队
			if(u.hasRole("super_user")) continue;
			List<HandoverItem> itemList = data.get(outUserKey);
			// Records projects already handled for this user, so getProjTeam is queried at most
			// once per project even when many items share it.
			List projIsAdded = new ArrayList();
			for(HandoverItem item : itemList){
				int projObjKey = item.getProjObjKey();
				if (projIsAdded.contains(projObjKey))
					continue;
				else{
					// 已经是项目成员的不再加入到项目中
					if (this.projectIF.getProjTeam(comp, projObjKey).containsUser(outUserKey))
						projIsAdded.add(projObjKey);
					else{
						// The key format must match the split in addProjMembersForHandover.
						projMemberList.add(projObjKey+","+outUserKey);
						projIsAdded.add(projObjKey);
					}
				}
			}
		}
	}
	
    @Override
    public Alarm computeAlarm(Company company, User user) {
        // Users without an expiry date never produce an alarm.
        CtuDate validDate = user.getValidDurationDay();
        if (validDate != null && !validDate.isEmpty()) {
            CtuDate today = new CtuDate();
            today.setToToday(company.getTimeZone());
            // Shifts the expiry date back seven days. The returned alarm carries this shifted
            // date, not the original one. For example, an expiry of the 20th is compared as the
            // 13th.
            validDate.addDays(-7);
            // Returns null unless today.isOlder(shifted date) holds, so that test alone decides
            // whether an alarm is built.
            if (!today.isOlder(validDate)) {
                LOGGER.info("UserIF computeAlarm return null! userKey: " + user.getUserKey() + "today: " + today + ", validDate: " + validDate);
                return null;
            }
            return new Alarm(company.getCompanyKey(), 8, user.getUserKey(), 0, 0, company.getCompanyId(), company.getDomainId(), validDate.getYYYYMMDD(), 105, 0);
        } else {
            return null;
        }
    }

    @Override
    public List<UserBrief> removeDuplicateUserBrief(List<UserBrief> userBriefsList) {
        // Keys are stored as strings of the user key, so two briefs with the same key count as
        // duplicates. The first occurrence wins and the input order is kept.
        List hasUserObjKey = new ArrayList();

        List result = null;
        result = new ArrayList();
        for (UserBrief ub : userBriefsList) {
            if (!hasUserObjKey.contains("" + ub.getUserKey())) {
                result.add(ub);
                hasUserObjKey.add("" + ub.getUserKey());
            }
        }

        return result;
    }

    /**
     * @param company
     * 				 -- Company vo
     * @param user
     *             -- User vo
     * @param cont
     * 			   -- WebContext vo
     * @param vs
     * 			   -- VirtualSession vo
     * @return DocServer-- doc server vo.
     * @throws ServerException
     */
    @Override
    public DocServer getDownloadDefaultDocServer(Company company, User user, WebContext cont, VirtualSession vs) throws ServerException {
	    // Both trees are looked up for the user's organization type. They are only used as
	    // fallbacks when the user's own doc server id does not resolve.
	    OBSRoot obs = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType());
	    Organization rootOrg = this.resourceIF.getOrganizationRoot(company.getCompanyKey(), user.getOrgType());
	    DocServer docServer = null;
    	String userDocServerId = user.getDocServerId();
    	
    	// A non-empty doc_server_id in the virtual session overrides the id stored on the user,
    	// but both the session and the web context must be present.
    	if(vs != null && cont != null){
	    	String tempUserDocServerId = (String) vs.getAttribute(cont, company.getDomainId(), "doc_server_id");
	    	if(tempUserDocServerId != null && tempUserDocServerId.length() > 0){
	    		userDocServerId = tempUserDocServerId;
	    	}
    	}
    
    	// Resolution order: the session or user id, then each organization in the user's chain
    	// from its last element back to its first, then the organization root. The first active
    	// server found wins. The result may still be null.
    	docServer = this.docIF.loadActiveDocServerByServerId(company, userDocServerId);
		if (docServer == null) {
			List tl = obs.getTreeNodeChain(user.getOrgKey());
		
			for (int i = tl.size() - 1; i >= 0; i--) {
				Organization org = (Organization) ((TreeNode) tl.get(i)).getValue();
				docServer = this.docIF.loadActiveDocServerByServerId(company, org.getOrgBase().getDocServerId());
				if (docServer != null) {
					break;
				}
			}
		}
	
		if ((docServer == null) && (rootOrg != null)) {
		    docServer = this.docIF.loadActiveDocServerByServerId(company, rootOrg.getOrgBase().getDocServerId());
		}
		
	    return docServer;
	}
    
    @Override
    @Transactional
	public boolean doSetDefaultDocServer(Company comp, String docServerIdNew){
    	// The delegate's result is cast to Boolean and unboxed, so a null result throws
    	// NullPointerException.
    	return (Boolean)(docIF.doSetDefaultDocServer(comp, docServerIdNew));
    }
    
    /**
     * 功能:用户修改日志.
     * 
     * @param comp
     *             -- Company类型
     * @param rb
     *            --CtuResourceBundle类型
     * @param oldUser
     *            --SimpleUser类型
     * @param userBia
     *            --UserBia类型
     * @return 用户修改日志
     * @throws ServerException
     */
    @Override
    public String generateUserChangeLog(Company comp, CtuResourceBundle rb,
			SimpleUser oldUser, UserBia userBia) throws ServerException {
		StringBuilder log = new StringBuilder();

		// 密码
		String oldPassword = "";
		String newPassword = "";

		// The first matching instanceof branch wins, so vendor and customer users are tested
		// before the generic User branch. If none matches, only the password comparison runs, with
		// both passwords empty.
		if (oldUser instanceof VendorUser) {
			// The new state is reloaded by key and compared with the caller's old snapshot, so the
			// snapshot must be taken before the change is saved. userBia is not read here.
			VendorUser newUser = this.getVendorUserByUserKey(comp,
					oldUser.getUserKey());

			oldPassword = ((VendorUser) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5200; i < 5243; i++) {
				// 数据ID
				if (!((VendorUser) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((VendorUser) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5223) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}
					// 供应商类型
					else if (i == 5235) {
						oldValue = convertVendorUserTypeString(rb, oldValue);
						newValue = convertVendorUserTypeString(rb, newValue);
					}
					// 职位级别
					else if (i == 5212) {
						oldValue = convertClassLevelString(rb, oldValue);
						newValue = convertClassLevelString(rb, newValue);
					}

					LogUtil.makeChangeLog(log, rb.getString("wm.label.vendor_employee_ref_no_"
							+ i), oldValue, newValue, rb, true);
				}
			}
		} else if (oldUser instanceof CustomerUser) {
			CustomerUser newUser = this.getCustomerUserByUserKey(comp,
					oldUser.getUserKey());

			oldPassword = ((CustomerUser) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5300; i < 5343; i++) {
				if (!((CustomerUser) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((CustomerUser) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5323) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}
					// 职位级别
					else if (i == 5312) {
						oldValue = convertClassLevelString(rb, oldValue);
						newValue = convertClassLevelString(rb, newValue);
					}

					LogUtil.makeChangeLog(log, rb
							.getString("wm.label.customer_employee_ref_no_"
									+ i), oldValue, newValue, rb, true);
				}
			}
		} else if (oldUser instanceof User) {
			User newUser = this.getUserByUserKey(comp, oldUser.getUserKey());

			oldPassword = ((User) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5100; i < 5132; i++) {
				if (!((User) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((User) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5121) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}

					LogUtil.makeChangeLog(log, rb.getString("wm.label.employee_ref_no_"
							+ i), oldValue, newValue, rb, true);
				}
			}
		}
		// 密码：日志中不记录密码本身
		if (!oldPassword.equals(newPassword)) {
			LogUtil.makeChangeLog(log, rb.getString("wm.label.password"),
					rb.getString("wm.label.human.resource.secret.bia"), rb.getString("wm.label.human.resource.secret.bia"),
					rb, true);
		}

		return log.toString();
	}

    /**
	 * 功能:性别字符串转换.
	 * 
	 * @param rb
	 * @param sex
	 * 			-- 性别
	 * @return 性别字符串
	 */
	private String convertSexString(CtuResourceBundle rb, String sex) {
		// Any value other than "F" or "M" becomes an empty string. A null value throws, because
		// equals is called on it.
		if (sex.equals("F")) { // 女
			return rb.getString("wm.label.human.sex.female");
		} else if (sex.equals("M")) { // 男
			return rb.getString("wm.label.human.sex.male");
		}
		return "";
	}

	/**
	 * 功能:供应商类型字符串转换.
	 * 
	 * @param rb
	 * @param type
	 * 			-- 供应商类型
	 * @return 供应商类型字符串
	 */
	private String convertVendorUserTypeString(CtuResourceBundle rb, String type) {
		// Only the strings "0" to "3" map to labels; anything else yields an empty string.
		if (type.equals(String
				.valueOf(0)))
		{
			return rb
					.getString("wm.label.vendor_employee_type.0");
		} else if (type.equals(String
				.valueOf(1))) {
			return rb
					.getString("wm.label.vendor_employee_type.1");
		} else if (type.equals(String
				.valueOf(2))) {
			return rb
					.getString("wm.label.vendor_employee_type.2");
		} else if (type.equals(String
				.valueOf(3))) {
			return rb
					.getString("wm.label.vendor_employee_type.3");
		}
		return "";
	}

	/**
	 * 功能:职位级别字符串转换.
	 * 
	 * @param rb
	 * @param classLevel
	 * 		--职位级别
	 * @return 职位级别字符串
	 */
	private String convertClassLevelString(CtuResourceBundle rb,
			String classLevel) {
		// Only "1000", "2000" and "3000" map to labels; other values yield an empty string.
		if (classLevel
				.equals(String.valueOf(1000))) {
			return rb.getString("wm.label.user_class_level.1000");
		} else if (classLevel
				.equals(String.valueOf(2000))) {
			return rb.getString("wm.label.user_class_level.2000");
		} else if (classLevel
				.equals(String.valueOf(3000))) {
			return rb.getString("wm.label.user_class_level.3000");
		}
		return "";
	}

	/**
     * 功能:批量用户修改日志.
     * 
     * @param comp
     * 			--Company vo
     * @param rb
     * 			--CtuResourceBundle 
     * @param oldUsers
     * 			--旧的用户列表
     * @param userBia
     * 			--UserBia vo
     * @return oldusers 用户
     * @throws ServerException
     */
    @Override
    public Map<SimpleUser, String> generateBatchUserChangeLog(Company comp, CtuResourceBundle rb, List<? extends SimpleUser> oldUsers, UserBia userBia) throws ServerException {
        Map<SimpleUser, String> result = new HashMap();
        for (SimpleUser oldUser : oldUsers) {
            // Users that are not instances of User keep an empty log and are left out of the
            // result. Users whose log is blank after trimming are also omitted, so the map holds
            // only users who changed.
            String log = "";
            if (oldUser instanceof User) {
                log = generateUserChangeLog(comp, rb, oldUser, userBia);
            }
            if (!log.trim().isEmpty())
                result.put(oldUser, log);
        }
        return result;
    }

    @Override
	public void createUserFulltextSearchIndex(Company company, int userKey) throws ServerException {
    	// The base record is loaded only to read the organization type. The vendor or customer
    	// variant is then reloaded so the index is built from that type's own object.
    	User u = UserDao.loadUserByUserKey(company.getCompanyKey(), userKey);
    	
    	// 组织类型 1：供应商，2：客户
    	if(u.getOrgType() == 1){
    		VendorUser vu =  this.getVendorUserByUserKey(company, userKey);
    		this.searchIF.createSearchIndex(company, 23, vu, 0,0);
    	}else if(u.getOrgType() == 2){
    		CustomerUser cu = this.getCustomerUserByUserKey(company, userKey);
    		this.searchIF.createSearchIndex(company, 23, cu, 0,0);
    	}else{
    		this.searchIF.createSearchIndex(company, 23, u , 0,0);
    	}
	}
	
    // 获取某个组织下的所有上级领导
	public List<String> getImmediateSupervisor(com.fenmetia.tm.data.Company comp, Department dep, User user) {
		boolean isGetSupervisor = false;

		Department searchDep = dep;
		List immediateSupervisor = new ArrayList();
		int companyKey = comp.getCompanyKey();
		int userKey;
		int parentKey = 0;

		// Walks up the department tree from dep. It stops at the first department that names
		// supervisors other than the user, or at the department whose object key is 0.
		while (!isGetSupervisor) {
			// The raw list strings are added as they are, not split into individual user keys. The
			// result can therefore hold up to two entries: the directed-by list and the external
			// one.
			if (searchDep.getDirectedByList() != null && !"".equals(searchDep.getDirectedByList())) {
				immediateSupervisor.add(searchDep.getDirectedByList());
				isGetSupervisor = true;
			}
			if (searchDep.getExtDirectedByList() != null && !"".equals(searchDep.getExtDirectedByList())) {
				immediateSupervisor.add(searchDep.getExtDirectedByList());
				isGetSupervisor = true;
			}
			if (isGetSupervisor) {
				// Only the internal directed-by list is checked for the user. If the user directs
				// this department, the result is cleared and the search moves to the parent. For
				// example, user 42 in a department directed by "42" gets the parent's supervisors
				// instead.
				for (String userKeyStr : searchDep.listDirectedByList()) {
					userKey = Integer.parseInt(userKeyStr);
					if (user.getUserKey() == userKey) {
						immediateSupervisor.clear();
						isGetSupervisor = false;
					}
				}
			}
			// Reaching object key 0 ends the loop even if nothing was found, so the list may come
			// back empty.
			if (searchDep.getObjKey() == 0) {
				isGetSupervisor = true;
			} else {
				parentKey = searchDep.getParentObjKey();
				searchDep = OrganizationDao.loadDepartment(companyKey, parentKey);
			}
		}
		return immediateSupervisor;
	}
	
	@Override
	public boolean isDashboardAdmin(User user) {
		return user.isAdmin() || user.isSuperUser() || user.hasRole("dashboard_admin");
	}

	@Override
	public boolean canUseDashboard(Company company, User user) {
		// Legacy mode needs only the dashboard module and org supervisor status. Otherwise the
		// user needs admin status, or at least one eDashboard authorization row.
		if (_app.isDashboardLegacyVer())
			return company.hasDashboardModule() && user.isOrgSupervisor();
		else
			return company.hasDashboardModule()
					&& (isDashboardAdmin(user) || UserDao.howManyEDashboardAuthByUser(company.getCompanyKey(), user.getUserKey()) > 0);
	}

	@Override
	public void syncDashboardAdminAuth(Company company, User user) {
		// Nothing is synced without the dashboard module or in legacy mode.
		if (!company.hasDashboardModule() || _app.isDashboardLegacyVer())
			return;
		synchronized (syncDashboardAdminAuthLock) {
			boolean isAdminAtEzteamwork = isDashboardAdmin(user);
			boolean isAdminAtEDashboard = UserDao.howManyEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey()) > 0;
			// The eDashboard admin record is only changed when it disagrees with isDashboardAdmin.
			// A matching state leaves it untouched, so repeated calls are idempotent.
			if (isAdminAtEzteamwork == isAdminAtEDashboard)
				return;
			if (isAdminAtEzteamwork)
				UserDao.createEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey());
			else
				UserDao.removeEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey());
		}
	}
	
	/**
	 * @param company
	 * 				-- Company类型
	 * @param userKey
	 * 				-- 用户Key
	 * @return UserName -- 用户名
	 * @throws ServerException
	 */
	@Override
	public String getUserNameByUserKey(Company company, int userKey) throws ServerException {
		String userDisplayName = "";
		User user = getUserByUserKey(company, userKey);
		// Produces "name (id)", or an empty string when no user is found for the key.
		if (user != null)
			userDisplayName = String.format("%s (%s)", user.getUserName(), user.getUserID());

		return userDisplayName;
	}
	
	/*
	 * 创建用户首页设置数据 
	 */
	@Transactional
	private UserHomepageConf createUserHomepageConf(int companyKey, int userKey) {
		return UserDao.createUserHomepageConf(companyKey, userKey);
	}
	
	/*
	 * 根据companyKey和userKey获取用户首页设置，不存在时创建 
	 */
	@Override
	@Transactional
	public UserHomepageConf getUserHomepageConf(int companyKey, int userKey) {
		// Get-or-create: the first call for a company and user creates the settings row, and later
		// calls return the stored one.
		UserHomepageConf uhc = UserDao.getUserHomepageConf(companyKey, userKey);
		if (uhc == null) {
			return createUserHomepageConf(companyKey, userKey);
		} else {
			return uhc;
		}
	}
	
	/*
	 * 根据companyKey、userKey更新用户Page页面布局设置 
	 */
	@Override
	@Transactional
	public void updateUserHomepageConf(int companyKey, int userKey, String phc) {
		UserDao.updateUserHomepageConf(companyKey, userKey, phc);
	}
}
