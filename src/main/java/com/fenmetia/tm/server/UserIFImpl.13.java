package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationAD;
import com.fenmetia.tm.data.OrganizationBaseAD;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.ldap.DirectoryServiceManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);
    
    @Autowired
    private Application _app;
    
    @Autowired
    private LogDaoIF logDao;
    
    @Autowired
    private UserDaoIF UserDao;
    
    @Autowired
    private SecurityTokenDaoIF SecurityTokenDao;
    
    @Autowired
    private OrganizationDaoIF OrganizationDao;
    
    @Autowired
    private GenKey genKey;
    
    @Autowired
    private OrganizationIF organizationIF;
    
    @Autowired
    private ResourceIF resourceIF;
    
    @Autowired
    private DirectoryServiceManager dirServiceManager;
    
    private Object syncToken = new Object();

    
    /**
     * Synchronizes one company's departments and users with the directory service in a single
     * transaction. It creates or updates orgs and users seen in the directory, archives
     * departments no longer mapped, and archives and suspends internal users missing from the
     * directory.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public boolean syncWithDirectoryService(Company company) throws ServerException, ValidationException
    {
        ValidationException ve = new ValidationException();
        
        int companyKey = company.getCompanyKey();
        OrganizationAD currentOrg = null;
        OrganizationBaseAD orgBase = null;
        // User IDs of existing users that were overwritten with directory data in this run.
        Set existedUserIDsOfWhomAreConvertedToFromLdap = new HashSet();
        // Filled by getOrgList with directory users keyed by user ID. It is used to detect users
        // deleted on the directory.
        HashMap userId2UserBriefAD = new HashMap();
        
        HashMap existedUserTable = new HashMap();
        // Existing users grouped by the string form of their org key.
        HashMap usersExistedOnlyInDBGroupedByOrgKey = new HashMap();
        UserBrief orgStaff = null;
        UserBrief userInDB = null;
        
        // Orgs are only written when the sync mode is 0. Otherwise new users get org key 0 and
        // existing users keep their current org.
        boolean isSyncOrg = _app.getLdapSyncMode() == 0;
        int orgObjKey = 0;
        int parentObjKey = 0;
        int userKey = 0;
        
        List orgsOnDirectory = dirServiceManager.getOrgList(company, userId2UserBriefAD);
        List existedOrgBases = organizationIF.getDepartments(companyKey);
        List existedTMUsers = resourceIF.getPersons(companyKey);
        
        //construct temp tables from current content
        convertUserListToHashMap(existedTMUsers, existedUserTable, usersExistedOnlyInDBGroupedByOrgKey);
        HashMap existedOrgBaseMap = convertOrganizationBasesFromList2HashMap(existedOrgBases);
        HashMap orgKeyTable = computeOrgKeyTable(existedOrgBaseMap, orgsOnDirectory);
        
        //check existence for external user
        checkUserExistenceForExternalUsers(ve, existedUserTable, orgsOnDirectory);
        
        // All checks run before any write, so a failing external-user check throws with the
        // database left untouched.
        if(ve.hasMessage())
            throw ve;
        
        //update
        for(Iterator itor = orgsOnDirectory.iterator(); itor.hasNext(); )
        {
            // Reset per org so that a failed lookup below yields 0 instead of the previous org's
            // keys.
            orgObjKey = 0;
            parentObjKey = 0;
            currentOrg = (OrganizationAD)itor.next();
            orgBase = currentOrg.getOrgBase();
            //skip user-group-only structures
            if(orgBase.getOrganizationObjKey() < 0)
                continue;
            try
            {
                // Both keys are translated through orgKeyTable, which maps a directory key string
                // to a database org key string. A missing entry makes parseInt throw, which is
                // swallowed and leaves that key at 0. For a top-level org this usually means
                // parentObjKey stays 0.
                orgObjKey = Integer.parseInt((String)orgKeyTable.get(orgBase.getOrganizationObjKey() + ""));
                parentObjKey = Integer.parseInt((String)orgKeyTable.get(orgBase.getParentObjKey() + ""));
            }
            catch(Exception ex) {/*ignored*/}
            //update org table if it is needed.
            if(isSyncOrg)//false means no need to synchronize org
            {
                // A key of 0 is never written as a department.
                if(orgBase.getOrganizationObjKey() > 0)
                {
                    // Existing departments are matched by LDAP ID, not by object key.
                    if(!existedOrgBaseMap.containsKey(orgBase.getLdapID()))
                    OrganizationDao.createDepartmentAndOrg(
                            companyKey, 
                            orgObjKey, 
                            parentObjKey, 
                            0, 
                            orgBase.getName().toLowerCase(), 
                            orgBase.getName(), 
                            "", 
                            "", 
                            "", 
                            orgBase.getName(), 
                            orgBase.getLdapPath(),
                            orgBase.getLdapID());
                    else
                        OrganizationDao.updateDepartmentAndOrg(
                                companyKey, 
                                orgObjKey, 
                                parentObjKey, 
                                orgBase.getName(), 
                                orgBase.getName(), 
                                orgBase.getName(), 
                                orgBase.getLdapPath(),
                                orgBase.getLdapID());
                }//write into organization table, create or update
            }
            
            //update user table
            List orgStaffs = currentOrg.getStaffs();
            for(Iterator staffItor = orgStaffs.iterator(); staffItor.hasNext(); )
            {
                orgStaff = (UserBrief)staffItor.next();
                
                // A new user is stored with a lower-cased ID, but the lookup here uses the ID
                // exactly as the directory returns it.
                userInDB = (UserBrief)existedUserTable.get(orgStaff.getUserID());
                // Admin accounts are left as they are. They are also excluded from the suspension
                // pass at the end.
                if(userInDB != null && userInDB.isAdmin())//TM super admin are never overwritten by user data from LDAP server
                    continue;
                //can't find any db user whose user id equals to user id on org service, create it.
                if(userInDB == null)
                {
                    userKey = genKey.genKey("user_key");
                    UserDao.createUser(
                                userKey, 
                                companyKey, 
                                0, 
                                isSyncOrg ? orgObjKey : 0, 
                                0, 
                                orgStaff.getUserID().toLowerCase(), 
                                "", //dummy password
                                orgStaff.getUserName(), 
                                0,
                                "admin",
                                "S",
                                7,
                                "F",
                                "", 
                                "", 
                                "", 
                                orgStaff.getWorkPhone(), 
                                orgStaff.getWorkPhoneExt(), 
                                orgStaff.getHomePhone(), 
                                orgStaff.getMobilePhone(), 
                                orgStaff.getFax(), 
                                orgStaff.getEmail(), 
                                orgStaff.getDocServerId(),
                                orgStaff.getMobileEmail(), 
                                "",//memo
                                "", //account
                                "", 
                                "", 
                                "", 
                                "Y",
                                orgStaff.getLdapCN(), 
                                orgStaff.getLdapOU(), 
                                orgStaff.getLdapID(),
                                "N",
                                "",
                                0,
                                0,
                                0,
                                0,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "");
                }//create it
                else//exists in db, overwrite it with fresh content from org service
                {
                    // The current supervisor flag and external list are kept unless the user
                    // changes org below.
                    boolean isSupervisor = userInDB.isOrgSupervisor();
                    String extDirectedOrgList = userInDB.getExtDirectedOrgList();
                    int oldOrgKey = userInDB.getOrgKey();
                    //move to other org
                    if(isSyncOrg && oldOrgKey != orgObjKey)
                    {
                        Department oldOrg = OrganizationDao.loadDepartment(companyKey, oldOrgKey);
                        // A missing old department is treated as having empty auth lists.
                        String newDirectedByList = oldOrg != null ? oldOrg.getDirectedByList() : "";
                        String newExtDirectedByList = oldOrg != null ? oldOrg.getExtDirectedByList() : "";
                        isSupervisor = false;
                        extDirectedOrgList = "";
                        
                        newDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(newDirectedByList, ","));
                        newExtDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(newExtDirectedByList, ","));
                        OrganizationDao.updateDepartmentDirectedByList(oldOrgKey, companyKey, newDirectedByList);
                        OrganizationDao.updateDepartmentExtDirectedByList(oldOrgKey, companyKey, newExtDirectedByList);
                        
                        //remove the user from the auth lists of every ext directed org
                        List oldExtDirectedOrgList = resourceIF.getExtDirectedOrgList(userInDB);
                        for(Iterator orgListItor = oldExtDirectedOrgList.iterator(); orgListItor.hasNext(); )
                        {
                            String orgKeyStr = (String)orgListItor.next();
                            // Keys that are not numbers become -1 and are skipped.
                            int orgKeyInt = StringUtil.parseInteger(orgKeyStr, -1);
                            if(orgKeyInt >= 0)
                            {
                                oldOrg = OrganizationDao.loadDepartment(companyKey, orgKeyInt);
                                if(oldOrg != null)
                                {
                                    newDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(oldOrg.getDirectedByList(), ","));
                                    newExtDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(oldOrg.getExtDirectedByList(), ","));
                                    OrganizationDao.updateDepartmentDirectedByList(orgKeyInt, companyKey, newDirectedByList);
                                    OrganizationDao.updateDepartmentExtDirectedByList(orgKeyInt, companyKey, newExtDirectedByList);
                                }
                            }
                        }
                    }
                    
                    // An archived directory entry forces status "S"; otherwise the status stored
                    // in the database is kept.
                    UserDao.updateUserFromDirectory(
                            companyKey, 
                            isSyncOrg ? orgObjKey : oldOrgKey, 
                            orgStaff.getUserID(), 
                            orgStaff.getUserName(), 
                            orgStaff.isArchived() ? "S" : userInDB.getUserStatus(), 
                            orgStaff.getWorkPhone(), 
                            orgStaff.getHomePhone(), 
                            orgStaff.getMobilePhone(), 
                            orgStaff.getFax(), 
                            orgStaff.getEmail(), 
                            orgStaff.getMobileEmail(), 
                            orgStaff.getIsArchivedFlag(), 
                            orgStaff.getLdapCN(), 
                            orgStaff.getLdapOU(), 
                            orgStaff.getLdapID(),
                            isSupervisor ? "Y" : "N", 
                            extDirectedOrgList);
                    // Recorded so the org-archiving pass below does not strip this user's
                    // supervisor rights. Admins and newly created users are never added here.
                    existedUserIDsOfWhomAreConvertedToFromLdap.add(orgStaff.getUserID());
                }//overwrite it
            }//for users
        }//for org
        
        if(isSyncOrg)
        {
            //archive orgs that exist only in db server
            for(Iterator orgItor = existedOrgBases.iterator(); orgItor.hasNext(); )
            {
                Department ob = (Department)orgItor.next();
                // A department is archived only if it is not suspended, has a positive key and no
                // directory org maps to it. containsValue scans the whole table for each
                // department.
                if(!ob.isSuspended() && ob.getOrgObjKey() > 0 && !orgKeyTable.containsValue(ob.getOrgObjKey() + ""))
                {
                    //set its supervisor no longer a supervisor
                    List users = (List)usersExistedOnlyInDBGroupedByOrgKey.get(ob.getOrgObjKey() + "");
                    // Users are grouped by the org key as a string, so the lookup key must be
                    // built the same way.
                    if(users != null && users.size() > 0)
                    {
                        for(Iterator itor = users.iterator(); itor.hasNext(); )
                        {
                            UserBrief ub = (UserBrief)itor.next();
                            // Users already refreshed from the directory keep their privileges
                            // even though their old org is being archived.
                            if(existedUserIDsOfWhomAreConvertedToFromLdap.contains(ub.getUserID()))//already synchronized from directory, keep it
                                continue;
                            UserDao.changeSupervisorPrivilege(companyKey, ub.getUserKey(), 0, "N", "");
                            
                            //remove private permission
                            List oldExtDirectedOrgList = resourceIF.getExtDirectedOrgList(ub);
                            for(Iterator orgListItor = oldExtDirectedOrgList.iterator(); orgListItor.hasNext(); )
                            {
                                String orgKeyStr = (String)orgListItor.next();
                                // Same parsing rule as above: a non-numeric key stays -1 and is
                                // skipped.
                                int orgKeyInt = -1;
                                try
                                {
                                    orgKeyInt = Integer.parseInt(orgKeyStr);
                                }
                                catch(NumberFormatException ex){}
                                if(orgKeyInt >= 0)
                                {
                                    Department oldOrg = OrganizationDao.loadDepartment(companyKey, orgKeyInt);
                                    if(oldOrg != null)
                                    {
                                        String oldDirectedByList = resourceIF.removeUserFromAuthList(ub.getUserKey(), CtuUtil.makeTokens(oldOrg.getDirectedByList(), ","));
                                        String oldExtDirectedByList = resourceIF.removeUserFromAuthList(ub.getUserKey(), CtuUtil.makeTokens(oldOrg.getExtDirectedByList(), ","));
                                        OrganizationDao.updateDepartmentDirectedByList(orgKeyInt, companyKey, oldDirectedByList);
                                        OrganizationDao.updateDepartmentExtDirectedByList(orgKeyInt, companyKey, oldExtDirectedByList);
                                    }
                                }
                            }
                        }
                    }
                    
                    // The auth lists are cleared before archiving so that the archived department
                    // grants no authority.
                    OrganizationDao.updateDepartmentDirectedByList(ob.getOrgObjKey(), company.getCompanyKey(), "");
                    OrganizationDao.updateDepartmentExtDirectedByList(ob.getOrgObjKey(), company.getCompanyKey(), "");
                    OrganizationDao.archiveOrganization(ob.getOrgObjKey(), companyKey);
                }
            }
        }
        
        //inactive user, set its status suspended
        for(Iterator itor = existedUserTable.keySet().iterator(); itor.hasNext(); )
        {
            String userId = (String)itor.next();
            orgStaff = (UserBrief)existedUserTable.get(userId);
            // A user is suspended only if they are internal, not an admin, not of type 999, and
            // absent from the directory user map filled by getOrgList.
            if(orgStaff != null && 
                    !orgStaff.isAdmin() && 
                    orgStaff.getUserType() != 999 && 
                    !userId2UserBriefAD.containsKey(orgStaff.getUserID()) 
                    && orgStaff.isInternal())//synchronize internal user only
            {
                // Archived first, then status set to "S".
                LOGGER.debug("archive & suspend user " + orgStaff.getUserID() + " for it is deleted on directory");
                UserDao.archiveUser(company.getCompanyKey(), orgStaff.getUserKey());
                UserDao.changeUserStatus(company.getCompanyKey(), orgStaff.getUserKey(), "S");
            }///if the user is deleted on org server
        }
        // Dropped after all writes so the next read rebuilds the tree from the synced data.
        resourceIF.removeCachedObsTree(company.getCompanyKey(), 0);
        // Always true; failures surface as exceptions.
        return true;
    }
    
    @Transactional(readOnly = true)
    @Override
    public UserMainpageConf getUserMainpageConf(int companyKey, int userKey)
    {
        return createUserMainpageConfIfNotExisted(companyKey, userKey);
    }
}
