/*
 * Declares, with no method bodies, the service contract that server code calls for organization
 * and HRBS trees, resource categories and skill levels, resource usage reservations and estimates,
 * time codes, time reports, time sheet audits, work month settings, and spreadsheet import and
 * export, as the parameter and return types show. Callers pass a Company, User or FormSetting
 * together with int keys. Many methods return nothing and instead fill raw List or Map arguments
 * that the caller creates and owns. The tree types returned by getOBSTree and getHRBSTree are the
 * same types that the walking, checking, expanding and sorting members accept. An implementation
 * must also satisfy IFServer and the String-keyed CacheManager.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.HumanResourceReservation;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceCategoryBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.ResourceUsageSummary;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskResourceUsage;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.TimeSheetAuditLog;
import com.fenmetia.tm.data.TimeSheetLog;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkMonthSettings;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.webmacro.servlet.WebContext;

 /**
  * Every member here is implicitly public and abstract, so an implementing class must declare each
  * method public. Binding CacheManager to String and Object means the compiler checks nothing
  * about the values held through that inherited contract.
  */
 public interface ResourceIF  extends  IFServer , CacheManager<String, Object>
 {
	 /**
	  * Returns nothing and declares no exception. Its company and user key pair matches the first
	  * two parameters of getOBSTree and getIndependentPersonnels.
	  */
	 public void removeCachedObsTree(int companyKey,  int userKey);
	 public List<UserBrief> getIndependentPersonnels (int companyKey, int userKey, boolean isFullTree)  throws ServerException;
     /**
      * Returns a raw OBSRoot, so anything read from it is unchecked. The two-argument overload
      * below returns OBSRoot<? extends OrganizationBase> instead, which lets callers read nodes as
      * OrganizationBase, but through the wildcard any method taking the type parameter accepts
      * only null.
      */
     public OBSRoot getOBSTree(int companyKey, int userKey, boolean isFullTree) throws ServerException;
     public CompanyOBS getCompanyOBS(int companyKey) throws ServerException;
     public OBSRoot<? extends OrganizationBase> getOBSTree(int companyKey, int userKey) throws ServerException;
     /**
      * Overloaded like getOBSTree: this form takes the isFullTree flag and the next one omits it.
      * Both declare ServerException, so an implementation may not throw any other checked
      * exception.
      */
     public Organization getOrganizationRoot (int companyKey, int userKey,boolean isFullTree)  throws ServerException;
     public Organization getOrganizationRoot (int companyKey, int userKey) throws ServerException;
     /**
      * Returns nothing, so its result can only land in the passed Map<Integer, Integer>. The next
      * method takes the same kind of map last rather than first, so argument order differs between
      * the two.
      */
     public void recordTreeLayer(Map<Integer, Integer> organizationMap, TreeRoot obsRoot);
     public void recordTreeLayerByOrgKeyList(OBSRoot obsRoot, List<Integer> subtreeOrgKeys, Map<Integer, Integer> organizationMap);

     public void refreshTreeNodeOpenFlag(TreeRoot obsRoot,int rootKey);

     /**
      * focusMap is a raw Map, so key and value types are an unchecked agreement between caller and
      * implementation.
      */
     public void doFocusCheck(Map focusMap, Organization parentNode,TreeRoot obsRoot);
     /**
      * Like the other void make methods below, it hands its output back through the raw List
      * argument, so the caller must pass a mutable list.
      */
     public void makeResultList(OBSRoot obsRoot,int nodeKey,List resultList, boolean isFullTree);
     /**
      * Takes both an output List and a Map<Integer, Integer> and declares ServerException. It is
      * the only one of the neighbouring tree-list builders that can throw a checked exception.
      */
     public void getManagedInternalOrgListByUser (OBSRoot obsRoot, List orgList, User user,
            boolean isFullTree, Map<Integer, Integer> orgMap)throws ServerException;
     public  void makeSortedOrgList(OBSRoot obsRoot,int rootKey,List sortedOrgList, boolean isFullTree);
     public void makeMoveToList(OBSRoot obsRoot,int rootKey,List moveToList,List orgList,List personList);
     public List makeSortOrgsListBySeqNo(List orgList);
     /**
      * Accepts a raw List but promises List<UserBrief>, so the element type of the result depends
      * on what the caller put in. A wrong element fails only when read, with ClassCastException.
      */
     public List<UserBrief> makeSortPersonsListBySeqNo(List personList);
     public List makeSortKeyListBySeqNo(List keyList);
     public List<Organization> makeSortList (OBSRoot obsRoot, List orgList);

     public void expandTreeNodes(TreeRoot obsRoot,int orgKey,boolean openFlag);
     public void expandAllTreeNodes(TreeRoot obsRoot,int rootKey,boolean openFlag);

     /**
      * Takes two raw maps, checkMap and truecheckMap. changeParentCheck and changePersonnelCheck
      * below take only checkMap, so callers must pass the same map instance across these calls if
      * they mean to share state.
      */
     public void checkOrganization(int companyObjKey, OBSRoot obsRoot,Organization org,boolean checkFlag, Map checkMap, Map truecheckMap);
     public void changeOrganizationCheck(Organization parentOrg,boolean checkFlag, Map checkMap,Map truecheckMap);
     public void changeParentCheck(Organization childOrg,boolean checkFlag, Map checkMap);
     public void changePersonnelCheck(int userObjKey, boolean checkFlag, Map checkMap);
     public void examineParentCheck(int currOrgKey, OBSRoot obsRoot,Organization org,Map checkMap,Map trueCheckMap);
     /**
      * The only boolean result among the check methods. The others report through their map
      * arguments.
      */
     public boolean isAllChildrenCheck(Organization org, OBSRoot obsRoot,Map checkMap,Map truecheckMap);

     public void recordWhetherOrgIsEmpty(Map emptyMap,OBSRoot trimOBS,List<Organization> orgList,boolean isFullTree,boolean isCheck);

    /**
     * Unlike getOBSTree, this returns a raw HRBSRoot and declares no exception.
     */
    public HRBSRoot getHRBSTree(int companyObjKey);
    /**
     * Besides implementation state, its three raw List arguments are its only way back to the
     * caller, so all three must be mutable. The String and int arguments are passed by value and
     * cannot carry anything back.
     */
    public void genHrbsPath(TreeRoot hrbsTree,int rootKey, String hrbsPath, int level, List pathList, List keyList, List levelList);
    public List getShowHrbsTree(TreeRoot hrbsTree, List pathList, List nodeList, int perKey,int level);
    public List getShowMoveHrbsTree(TreeRoot hrbsTree,List pathList, List nodeList);

    public int getResourceCategoryChildrenResourceCount(TreeNode dcategory);
    public List<ResourceCategoryBase> loadResourceCategoryByCompanyKey (int comKey);
    public List<ResourceCategoryBase> loadResourceCategoriesByParentObjKey (int comKey, int pObjKey);
    public int getResourceCategoryChildSize(ResourceCategoryBase rcbase, int size);
    /**
     * Only this create method takes a String period. Like the skill-level create and delete
     * methods, it declares only ValidationException.
     */
    public void createResourceCategory(FormSetting formSetting, Company company, String period, User user) throws ValidationException;
    public void createSkillLevel(FormSetting formSetting, Company company, User user) throws ValidationException;
    /**
     * Unlike createSkillLevel and deleteSkillLevel, it also declares ServerException, so callers
     * of all three must handle a wider set here.
     */
    public void updateSkillLevel(FormSetting formSetting, Company company, User user)
    throws ServerException, ValidationException;
    public void deleteSkillLevel(FormSetting formSetting, Company company, User user) throws ValidationException;
    public void deleteResource(FormSetting formSetting, Company company, User user) throws ValidationException;
    /**
     * Takes the two float bounds directly instead of a FormSetting and declares no exception. Any
     * checking of the bounds is therefore not signalled through a checked exception.
     */
    public void updateNormalResourceCategory(Company company, User user, float minPoint, float maxPoint);
    public void updateResourceCategory(FormSetting formSetting, Company company, User user)
    throws ValidationException;
    /**
     * Takes neither Company nor User, so the form and index are the only inputs besides
     * implementation state.
     */
    public void moveResourceCategory(FormSetting formSetting, int rcIndex);
    public void sortSkillLevel(List sortEntries, FormSetting formSetting, User user) throws ValidationException;
    public SkillLevelBase loadSkillLevel(int companyKey, int slKey);
    public List<SkillLevelBase> loadSkillLevelsByRCObjKey (int companyKey, int rcObjKey);
    public void sortHumanYellowPageDataItemList(boolean orderDesc, int sortColumn,List humanYellowPageDataItemList, User user, Company company);

     public List<Resource> loadHumanResourcesByRcObjKey (int companyKey, int rcObjKey);
     /**
      * The hideCheckBox flag is a String here, not a boolean. The all-resources variant on the
      * next line has the identical parameter list.
      */
     public List<Resource> loadResourcesBySkillKey (int companyKey, int skillKey, String hideCheckBox);
     public List<Resource> loadAllResourcesBySkillKey (int companyKey, int skillKey, String hideCheckBox);
     public Map getUserKeysFromResources(List resList);
     public Resource loadResource (int companyKey, int objKey);
     public List<Resource> getHumanResources(int companyKey);
     /**
      * The only method here taking a CtuResourceBundle together with a ProjTeam, returning a
      * single ProjResource.
      */
     public ProjResource getProjResource(CtuResourceBundle resourceBundle, ProjTeam projTeam);
     public List<Resource> getProjHumanResources(int companyKey, int proj_objkey);

     /**
      * This is a different method from deleteResource above. It takes the same three arguments and
      * declares the same exception.
      */
     public void deleteResourceCatgory(FormSetting formSetting, Company company, User user)
    throws ValidationException;
     /**
      * Puts User first and then FormSetting, the reverse of most create methods here. With two int
      * keys of the same type in a row, the compiler cannot catch swapped arguments.
      */
     public void createHrbsResource(User user, FormSetting formSetting, int treeObjKey, int edit_key)
    throws ValidationException;
     public Map<Integer, OrganizationBase> getOrgKeyM2OrganizationBases(int companyKey);
     public List<OrganizationBase> getOrganizationBases(int comKey);
     public String getOrgName(int companyKey, int organizationKey);
     /**
      * Overloads getOrgName with an extra int. All three parameters are ints, so positional
      * mistakes compile silently.
      */
     public String getOrgName(int companyKey, int organizationKey, int userKey);
	 public OrganizationBase getOrganizationBaseByOrgObjKey(int companyKey, int organizationKey);
	 public List<OrganizationBase> getOrganizationBaseByParentKey(int companyKey, int parentKey, int orgType);
	 /**
	  * Accepts any Collection<Integer>, so a Set or List of parent keys both fit. The single-key
	  * form above takes one int.
	  */
	 public List<OrganizationBase> getOrganizationBaseByParentKeys(int companyKey, Collection<Integer> parentKeys, int orgType);
	 public List<UserBrief> getPersons(int comKey);
	 public List getAllPersonnelsFromOBS(OBSRoot obs, Organization rootNode);
	 public String getOrgMenuTagByOrgType(int orgTypeKey);
	 public int getNewPersonnelUserTypeByOrgType(int orgTypeKey);
	 public int getOpenAccountUserTypeByOrgType(int orgTypeKey);
	 /**
	  * The only personnel create method returning an int. Creation is otherwise reported through
	  * the FormSetting and the other arguments.
	  */
	 public int createPersonnels(FormSetting formSetting, Company company,User operator, OrganizationBase org, int orgType);
	 /**
	  * Overloaded on User versus UserBrief. Java picks the overload from the static type of the
	  * argument at compile time, not from the runtime object.
	  */
	 public List<String>  getExtDirectedOrgList(User user );
	 public List<String>  getExtDirectedOrgList(UserBrief newUser );
	 /**
	  * Overloaded with the single raw-List form further down, which takes no Company, operator or
	  * parent organization.
	  */
	 public void updatePersonnels(FormSetting formSetting, Company company, User operator,
	            User user, OrganizationBase parentOrg, List<Resource> resKeyList);

	 /**
	  * The add and single-remove forms take an int user key, while removeUsersFromAuthList takes
	  * user ids as List<String>. Callers must convert between the two representations. All three
	  * return a String.
	  */
	 public String addUserToAuthList(int userKey, List<String> authList);
	 public String removeUserFromAuthList(int userKey, List<String> authList);
	 public String removeUsersFromAuthList(List<String> userIds, List<String> authList);
	 public void changeDirectedAndExtDirectedByList(Department dept, String userName, String userWWN);
	 /**
	  * Two adjacent booleans, isDirectedBy and isChangeDirectedByTRName, are not told apart by the
	  * compiler, so they must be passed in declared order.
	  */
	 public void changeDirectedOrExtDirectedBy(Company company, User nowPMUser,
	            boolean isDirectedBy, boolean isChangeDirectedByTRName, int userObjKey) ;
	 public void changeExtDirectedOrgAndBy(Company company, String queryName, User previousUser);
	 public void updatePersonnels(List personnelList);
	 public void sortOrganizations(List<Organization> sortList);
	 /**
	  * Takes a raw List of keys plus three ints, including an operator key. moveOrganizationsV2 at
	  * the end of this interface takes typed OrganizationBase elements and a target key, and no
	  * operator key.
	  */
	 public void moveOrganizations (List orgKeyList, int forSmove, int moveTo, int operatorKey);
	 public void movePersonnel(User user, OrganizationBase parentOrg, OrganizationBase targetOrg,
	            int forSmove, int moveTo);
	 public void movePersonnels(List<User> moveList, OrganizationBase parentOrg, OrganizationBase targetOrg,
	            int forSmove, Company company, User user);
	 /**
	  * Takes typed List<Integer> and List<User>, while makeSortedUsersList below takes raw lists.
	  * Only this one gets element checks from the compiler.
	  */
	 public void makeUsersList(Company company, List<Integer> userKeyList, List<User> usersList);

	 public void makeSortedUsersList(Company company, List userKeyList, List usersList);

	 public void archiveOrganizations(List orgKeyList, Company company);
	 public void archivePersonnels(Company company, User operator, List<User> moveList, OrganizationBase parentOrg, List orgList);
	 public void archivePersonnel(Company company, User operator,User user, OrganizationBase parentOrg, List orgList);
	 public boolean hasActivePersonnels(List personnelList, OBSRoot OBS, List orgList, List userList );
	 /**
	  * One of three getAllChildOrgs overloads. Two fill a caller-supplied List and return nothing,
	  * and the third takes a User and returns List<Organization>.
	  */
	 public void getAllChildOrgs(List orgKeyList, OBSRoot OBS, List orgList);
	 public void getAllChildOrgs(OBSRoot OBS, Organization parent, List orgList);
	 /**
	  * SuppressWarnings on an abstract declaration covers only this signature. It is not
	  * inherited, so it has no effect inside an implementing method.
	  */
	 @SuppressWarnings("unchecked")
	 public List<Organization> getManagedOrgList( Company company,User user, boolean includeSubtree)throws ServerException;
	 public int computeActivePersonnels( OBSRoot OBS, int organizationKey,
	            List treeSearchResults);
	 /**
	  * Both the parameter and the result are List<Integer>, and it declares ServerException.
	  */
	 public List<Integer> getHigherOrgKeyList(OBSRoot OBS, int tragetOrgKey, List<Integer> orgList) throws ServerException;
	 /**
	  * This putAllOfRBS form takes a List<Integer> and declares no exception. The three-boolean
	  * form below declares ServerException.
	  */
	 public void  putAllOfRBS(WebContext context, boolean isInternalViewAsExternal,List<Integer> mainpulatedOrgList);
     /**
      * The only member returning an org.json JSONObject. showPersonnelsFromThese is a typed
      * List<Integer>.
      */
     public JSONObject getAllOBS(int companyKey, String loginUserIdentifier, boolean checkPublicOrgOnly, boolean showPersonnels, List<Integer> showPersonnelsFromThese) throws ServerException;
	 /**
	  * The putAllOfOBS overloads do not agree on which boolean comes first: this one starts with
	  * showPersonnels, while the others start with isInternalViewAsExternal. Boolean arguments
	  * must follow each overload's own order, because the compiler cannot tell them apart.
	  */
	 public void  putAllOfOBS(WebContext context,boolean showPersonnels, boolean checkPublicOrgOnly,List<Integer> mainpulatedOrgList) throws ServerException;

	 /**
	  * Among the putAllOfOBS forms, only this one takes explicit company and user keys. The
	  * three-argument form takes neither.
	  */
	 public void putAllOfOBS(WebContext context, boolean isInternalViewAsExternal,
			    boolean showPersonnelsForAllOrg, int companyKey, int userKey) throws ServerException;
     public  void  putAllOfRBS(WebContext context,boolean isInternalViewAsExternal, boolean showPersonnelsForAllOrg) throws ServerException;
	 public  void  putAllOfOBS(WebContext context,boolean isInternalViewAsExternal, boolean showPersonnelsForAllOrg) throws ServerException ;
	 public int getMaxSeq(int companyKey, int parentOrgKey, int orgType);
	 public int getMaxSeqOfPerson(Organization organization);
     /**
      * These permission predicates declare no checked exception. The two deprecated
      * canManageOrganization overloads below declare ServerException.
      */
     public boolean canManageAnyOneOrg(User user, int companyKey) ;
     public boolean canManageOBS(User user);
     public boolean canManageProj(Company company, User user);
     public boolean isSuperUser(User user);
     public boolean isHRBSadmin(User user);
     /**
      * Deprecated, so callers get a compiler warning. The overload below takes the same arguments
      * except the OBSRoot.
      */
     @Deprecated
     public boolean canManageOrganization (Company company, User user, OBSRoot obs, int orgKey) throws ServerException;
     @Deprecated
     public boolean canManageOrganization (Company company,  User user, int orgKey) throws ServerException;
	 /**
	  * Receives a caller-owned ValidationException as an argument and also declares
	  * ServerException. It can therefore work on an existing exception object while still able to
	  * throw a separate checked one.
	  */
	 public  void checkPersonnelData(FormSetting formSetting,ValidationException exception,
	            OrganizationBase parentOrg, Company company, CtuResourceBundle resource, int index,
	            String organizationDataItems) throws ServerException;
	 public List  decomposeCheckHrbsValue(int rcIndex, FormSetting formSetting);
	 /**
	  * Takes a ValidationException argument but declares no throws clause.
	  */
	 public List  decomposeCheckEstimateValue(int index, FormSetting formSetting,
	            ValidationException exception);
     public ResourceCategoryBase getResourceCategoryByRcKey (int companyKey, int rcIndex);
     public List  getSkillLevelBySlKeyList(int companyKey, List slkeyList);

	 /**
	  * Has the same parameter list as getHolidays below and differs only in returning String dates
	  * instead of CtuDate values.
	  */
	 public List<String> getHolidaysInYYYYMMDD(CtuDate startDate, CtuDate endDate, int objKey,
	            int cacheId);
	 /**
	  * Its List<CtuDate> result has the exact type isHoliday accepts as its first argument.
	  */
	 public List<CtuDate> getHolidays(CtuDate startDate, CtuDate endDate, int objKey, int cacheId);
	 public List getScheduleDateInfo(Company company,int taskObjKey);
	 public List<CtuDate> getScheduleDateInfo(CtuDate scStartCtuDate,CtuDate scEndCtuDate);



     /**
      * Both receives a ValidationException and declares one in its throws clause, so callers must
      * be ready for one thrown as well as supplying one. It returns a raw Map.
      */
     public Map prepareDataBykeyStr(Company company, ProjectBase project, TaskBase task,
            String resourceUsageDataItems, FormSetting formSetting, boolean isEstimate, ValidationException exception) throws ValidationException;

     /**
      * Takes the same kind of exception argument as prepareDataBykeyStr but declares nothing.
      */
     public List checkEstimateResourceUsages(Company company, ProjectBase project,
            int identifier, FormSetting formSetting, boolean isEstimate,ValidationException exception);

     public List filterEmptyNewResourceUsages(List dataList);
     /**
      * The estimate delete, create and update methods all declare both ServerException and
      * ValidationException.
      */
     public void deleteEstimateResourceUsages(Company company, int taskObjKey,FormSetting formSetting)
    throws ServerException, ValidationException;
     public void genSortSkillTable(Map retMap, SkillLevelBase sl, int  rcKey);
     public void createEstimateResourceUsages(Company company, int taskObjKey,
            FormSetting formSetting, ProjectBase project) throws ServerException, ValidationException;
     public Map makeResKeyToResource(int comKey);

     /**
      * Returns Map<String, String>, while makeResKeyToUserKey below returns a raw Map for the same
      * arguments. Only this form gives typed access.
      */
     public Map<String, String> makeResKeyToUserKeyMap(int comKey, List resKeyList);
     public Map makeResKeyToUserKey(int comKey, List resKeyList);
     public Map makeUserKeyToUserName(int comKey, List userKeyList);
     /**
      * The two makeUserKeyToOrgKey overloads fill a caller-supplied Map and List. One starts from
      * a key list, the other from a company and node key.
      */
     public void makeUserKeyToOrgKey(OBSRoot OBS,List userKeyList,Map userKeyToOrgKey, List orgKeyList);
     public void makeUserKeyToOrgKey(OBSRoot OBS,int comKey,int nodeKey,Map userKeyToOrgKey, List orgKeyList);
     public Map makeOrgKeyToOrg(OBSRoot OBS, List orgKeyList);
     public Map makeUserKeyToUserBrief(int comKey, List userKeyList);
     /**
      * Takes six raw maps and two raw lists and returns nothing. Any results go into those
      * arguments, so the caller must pass mutable instances and keep their roles in declared
      * order.
      */
     public void divideReserveBlockToRTandOT(Map blockRT, Map blockOT, Map sumRT, Map sumOT,
            Map reserveBlock, Map usedBlock,List rtList, List otList) throws ServerException;
     public void getDateRangeByDatesList(List datesList, Map rangeMap) throws ServerException;

     public void makeUsedBlock(List rangeList, List rus, Map userKeyToResKey, int comKey,Map orgKeyToOrg, Map usedBlock);
     public Map makeUserKeyToNonProjTimeReportsMap(Company company);
     public Map makeResKeyAndDateByTaskMap(int taskObjKey, List rus);

     /**
      * Three more int keys are passed in a row after Company, and the compiler cannot catch their
      * order. Declares both exceptions.
      */
     public void editReserveResourceUsages(Company company, int taskObjKey, int rcKey, int slKey, Map oldData,
            Map newData, Map tableMap, CtuResourceBundle resourceBundle, Map percentBlock,
            FormSetting formSetting) throws ServerException, ValidationException;
     public void updateEstimateResourceUsages(Company company, ProjectBase project,
            int taskObjKey, FormSetting formSetting) throws ServerException, ValidationException;
     public List getAllEstimationResourceUsage(int comKey, int rcKey);
     public List getAllReservationResourceUsageByTaskKey(int comKey, int slKey);
     public List genAllResourceReservationBookenRange(List ruList);
     public Map getShowReservationResourceUsageMap(List reservationBookenRangeList);
     public List getAllEstimateRCKeyByCompanyKey(int comKey);
     public List getAllEstimateByCompanyKey(int comKey);

     public List<ResourceUsage> findResourceUsages(int comKey, String name);
     /**
      * Takes startDate as a String. Other members take dates as CtuDate or as an int, so callers
      * convert between three date forms.
      */
     public List<ResourceUsage> findResourceUsages(int comKey, String name, String startDate, boolean orderAsc);

     /**
      * One of three getReservationResourceUsage overloads, with three, six and eight parameters.
      * Only the larger two take a raw humanResource Map.
      */
     public List<ResourceUsage> getReservationResourceUsage(int comObjKey,CtuDate startCtuDate, CtuDate endCtuDate);
     public List getCheckResourceUsages(List bookenRangeList,List checkList);
     /**
      * Takes no arguments and returns nothing, so any effect is on implementation state.
      */
     public void setCachedOBSUpdateTime();
     /**
      * Returns Object, so callers must cast. A wrong cast fails at runtime with
      * ClassCastException.
      */
     public Object getCachedResourceUsageSummaryList (int comKey, int proj_objKey, String dataType);
     public void removeCachedResourceUsageSummaryList (int comKey, int proj_objKey);
     public void removeAllCachedResourceUsageSummaryData ();
     /**
      * Three removeResourceEstimateCache overloads, taking (int, int), (Company, Project, int,
      * int) and (Company, Project, int). The two int forms differ by one trailing int.
      */
     public void removeResourceEstimateCache(int comKey, int proj_objKey);
     public void removeResourceEstimateCache(Company company, Project project,int taskObjKey, int rcObjKey);
     public void removeResourceEstimateCache(Company company, Project project, int taskObjKey);
     public List getProjResourceUsageSummarysList(Company company,Project project,String startDate, String endDate);
     public List getTopicResourceUsageSummarysList(Company company,Topic topic,String startDate, String endDate);
     public void setTaskRUBTitle(Company company,List rus);
     public List getTopicResourceUsageSummarys(Company company,Topic topic,String startDate, String endDate);
     /**
      * Takes two ResourceUsageSummary arguments plus an int period and returns a
      * ResourceUsageSummary.
      */
     public ResourceUsageSummary sumResouceUsageBrief(int comKey,ResourceUsageSummary ruB,ResourceUsageSummary ruB1,String startDate, int period) ;
     public ResourceUsageSummary newResouceUsageBrief(int comKey, ResourceUsageSummary ruB1, String startDate);
     /**
      * Overloads the Topic form above with int topic and rc keys. Both return raw Lists.
      */
     public List getTopicResourceUsageSummarys(Company company,int topicObjKey,int rcObjKey, String startDate, String endDate);
     public List getTaskResourceUsagesSummarys(Company company,int taskObjKey,int rcObjKey, String startDate);
     public List makeResourceUsagesSummarys(Company company,List rus,String startDate);

     public List getSpecificResourceUsageShowList(Company company,ProjectBase project, int rcIndex,FormSetting formSetting);
     public List getResourceUsageShowList(Company company,int slKey);
     public List getResourceUsageSummarysShowList(Company company,int rcKey,Object levelItem,String startDate, String endDate)  ;

     /**
      * CalendarParams has no import here, like ProjectPath and IFServer, so it resolves to the
      * com.fenmetia.tm.server package. Moving it out needs an import added here.
      */
     public CalendarParams getWeekDates(Company company,int weekIndex,int pproj_objKey) throws ServerException ;
     public Map getResKeysToResourceUsageMap(List timeBlockRange);
     /**
      * Overloaded on Set versus List. An argument whose static type is only Collection matches
      * neither and will not compile.
      */
     public List<Resource> getHumanResourcesByResKeys (int companyKey, Set resKeySetValue);
     public List<Resource> getHumanResourcesByResKeys (int companyKey, List resKeyListValue);
     public List<SkillLevelBase> getSkillLevelByCompanyKey(int companyKey);

     public void makeCalendarCalculationMap (List rangeList,Map resourceMap, List sltskRAL,Map usedRAMapRT, Map usedRAMapOT, Map usedRAMapsum,Map userKeyToOrgKeyMap);
     public List makeCalendarShowList (Company company,List schedularInfoList,Map usedUserKeyRT, Map usedUserKeyOT);
     public List<Resource> getHumanResourcesByUserKey(int companyKey,int userKey);
     /**
      * Takes user keys as Collection<String>, while getHumanResourcesByUserKey takes an int.
      * getUserKeyListByResKeyList also returns String keys, so user keys travel in both forms.
      */
     public List<Resource> getHumanResourcesByUserKeys(int companyKey,Collection<String> userKeys, boolean isInternalViewAsExternal);
     public List<String> getHumanResKeysByUserKeys(int companyKey,List<String> userKeys);
     public List<Integer> getHumanResourceKeysByUserKey(int companyKey, int userKey);
     public List<String> getUserKeyListByResKeyList(int companyKey, List resKeyList);
     /**
      * Takes resKeyList as Collection<Integer> and fills the two raw maps passed after it.
      */
     public void calculateRtAndOtMap(List sltskRAL,List rangeList,Collection<Integer> resKeyList,Map usedRAMapRT,Map usedRAMapOT);
     public void makeSingleCalendarTable(Company company,List pageResourceKeys,Map userKeyToOrgKeyMap,List schedularInfoList,List userKeyList,Map calendarTable);
     public void getShowOpenNodeList(TreeRoot hrbsTree, int nodeKey,List showList);

     /**
      * The HRBS check methods here share a raw checkMap argument and return nothing. Their results
      * therefore go into that map or into implementation state.
      */
     public void expandAllSkillLevels(HRBSRoot hrbsTree,int noKey,boolean flag,Map checkMap);
     public void checkResourceCategory(HRBSRoot hrbs,int nodeKey,boolean flag, Map checkMap);

     public void reCheckParentRc(HRBSRoot hrbs,ResourceCategory tree, boolean flag, Map checkMap);
     public void checkSkillLevel(ResourceCategory tree, int slPrimKey,boolean flag, Map checkMap);
     public void reCheckSkillLevel(ResourceCategory tree, int slPrimKey,boolean flag, Map checkMap) ;

     /**
      * The five release methods return nothing and declare no exception. Any failure they report
      * must be unchecked.
      */
     public void releaseResourceUsagesByProject(Company company, Project project);
     public void releaseResourceUsagesByTopic(Company company,int topicPrimKey);
     public void releaseResourceUsagesByTask(Company company, int taskObjKey);
     public void releaseResourceUsagesByTaskKeyList(Company company,List taskKeyList);
     public void releaseResourceUsagesByResKeys(Company company, int taskKey, List resKeyList);
     public List getResourceUsagesByResKeys(Company company, int taskKey,String startDate, String endDate);
     public List getEstimateRcKeyListByRC(Company company,List RSBList);
     public List getEstimateSlKeyListBySL(Company company,List RSBList);
     /**
      * The rc/sl-key mappings below use String keys and values, including user keys as Strings.
      */
     public Map<String, List<String>> getRcSlKeyM2UserKeyListFromProjMember(CtuResourceBundle resourceBundle, Company company, Project project);
     public Map<String, List<String>> getUserKeyM2RcSlKeyListFromProjMember(Company company, Project project,HRBSRoot<ResourceCategory> hrbs, CtuResourceBundle resourceBundle);
     public Map<String, String> getUserKeyM2UserNameIDFromProjectMember(Project project);
     public Map<String, String> getUserKeyM2UserNameIDFromProjectMember(Company company, Project project, String skillname, CtuResourceBundle resourceBundle);
     public Map<String, String> getRcSlKeyM2RcSlNameFromProjectMember(Company company, Project project,HRBSRoot hrbs, CtuResourceBundle resourceBundle);
     public Map<String, String> getRcSlKeyM2RcSlNameFromProjectMemberByUserKey(Company company, Project project,HRBSRoot hrbs,int useObjKey, CtuResourceBundle resourceBundle);
    public void reProduceProjResourcePlanFs(FormSetting sourceForm,FormSetting targetForm);
    public boolean checkProjResourcePlanData(FormSetting formSetting,
            ValidationException exception, CtuResourceBundle resourceBundle, Map<Integer, String> rcNameMap, Map<Integer, Integer> rcSlnumMap);
    /**
     * Returns a nested map keyed first by Integer and then by Integer, with Boolean values.
     */
    public Map<Integer, Map<Integer, Boolean>> getTaskM2MapOfUserKeyM2IsOvertime(Company company, Map<Integer, TaskResourceUsage> taskResourceUsageMap, List<TaskBase> taskMilestoneList);
    public Map<Integer, Float> getDateM2HumanResourceTotalReservedHours(Company company, int testDate, int humanResourceKey, int taskObjKey);
    public List<HumanResourceReservation> getHumanResourceReservationListByUser(Company company,int testDate, int userKey, int humanResourceKey);
    /**
     * Each row is a Map<String, Object>, so field types inside a row are checked only at runtime
     * by whoever reads them.
     */
    public void updateOrCreateResourceUsagesByRUDataMap(Company company, Map<Integer, List<Map<String, Object>>> createData, Map<Integer, List<Map<String, Object>>> modifyData );
    /**
     * Returns nothing. It fills the two caller-supplied maps, which have the same row shape that
     * updateOrCreateResourceUsagesByRUDataMap accepts.
     */
    public void getResourceUsageDataFromFs(FormSetting fs, Company company, Project project,int userKey, Map<Integer, List<Map<String, Object>>> reserveUsages, Map<Integer, List<Map<String, Object>>> estimateUsages);
    public int createNormalHumanResource(Company company, int userKey, int defaultRcSlKey);
    public void clearResourceUsagesOfMilestoneTask(Company company,Project proj);
    public void resplitClearTaskReservedResourceUsages(Company company,List<Integer> reportTaskKeyList);
    public boolean canAccessForProjectResource(Company company,ProjectPath path);
    public void resplitPlannedTimeToTaskReservedResourceUsages(Company company,Project proj, List<Integer> taskObjKeyList) throws ServerException ;
    /**
     * Returns rows in the same Map<String, Object> form and declares ServerException.
     */
    public List<Map<String, Object>> splitTotalTimeOfResToDate(Company company,int totalDate, int resObjKey, float planHour) throws ServerException;
    public Map<Integer, TaskResourceUsage> getTaskKeyM2TaskResourceUsage(Company company, HRBSRoot hrbs, int projectObjKey,List<TaskBase> tasks);
    /**
     * Both this and the next lookup take four ints in a row. The next one uses a different order,
     * comKey, userKey, rcKey, slKey, with the same types, so positional errors compile.
     */
    public int getHumanResKeyByUserKeyAndRcSlKeyContainsLowerSL(int companyKey,int userKey, int rcKey, int slKey);
    public int getHumanResourceKeyByUserKeyAndRcSlKey(int comKey, int userKey, int rcKey, int slKey);
    public Map<Integer, Integer> getResKeyM2ProjMemberCountByResKeys(Company company,List<Integer> humanResKeys);
    public Map<Integer,Integer> getResKeyM2ProjMemberCount(Company company);
    public List getAllPlanResourceUsagesByProjObjKey(Company company, int projObjKey);
    public Map<Integer, List<ResourceUsage>> getTaskKeyM2ResourceUsagesByProjKey(Company company,int proj_objKey);
    public List getReservedResourceUsagesByUserKey(Company company, int userObjKey, CtuDate startCtuDate, CtuDate endCtuDate);
    public List<ResourceUsage> getResourceUsagesByTaskKey(Company company, int taskObjKey, String startDate);
    /**
     * The date-range helpers declare ServerException. extendDateRange returns nothing and works on
     * the passed list.
     */
    public List <CtuDate> getEditTaskReservationDateRange(List tskReservedResourceList) throws ServerException ;
    public void extendDateRange(Company company,List dateRangeList, int usedDate)throws ServerException ;
    public List<ResourceUsage> getReservationResourceUsage(int comObjKey, int checkDate,CtuDate startDate, CtuDate endDate, Map humanResource,boolean isInternalViewAsExternal);
    public List<ResourceUsage> getReservationResourceUsageByProjKey(int comObjKey, int proj_objKey, CtuDate startCtuDate, CtuDate endCtuDate, Map humanResource,boolean isInternalViewAsExternal);
    public List<ResourceUsage> getReservationResourceUsage(int comObjKey, int proj_objKey,boolean hideProjCheckBox, int taskObjKey, boolean isEst,CtuDate startCtuDate,CtuDate endCtuDate, Map humanResource);
    public List<ResourceUsage> getTimeReportResourceUsages(int comObjKey, List<String> userKeyList,CtuDate startCtuDate, CtuDate endCtuDate);
    public Map genTimeReportResourceUsagesMapKeyByUserKey(List timeReportRUs, List rangeList);
    public Map getReservationResourceUsageMap(int comKey, int slKey, CtuDate startCtuDate, CtuDate EndCtuDate);
    public List getAllTimeReports(int comKey, int slKey, CtuDate startCtuDate, CtuDate EndCtuDate, List projKeyList,boolean uidUserDef);
    public void initialAvailableShowTable(Company company,Map workingResourceTable,List rangeList,List pageResourceKeys);
    public void calculateAvailableResourceUsages(Company company,Map workingResourceTable, List bookenRangeList, Map userKeyToOrgKeyMap);
    public Map makeFieldKeyToNonProjTimeReportMap(Company company);
    public Map getEditDataBlock(  Company company,ResourceCategory rc, SkillLevel sl, List hourFrames,List percentBlock,List ra1, List checkList, List percentBlock2);
    public void putReserveBlockToFormSetting(FormSetting formSetting, Map planDataBlock);
    public void getReserveBlock(Company company, FormSetting formSetting, Map planDataBlock,boolean ignoreError) throws ValidationException;
    public void getEditReserveBlock(List selectEntriesList, Map percentBlock);
    public void getProjMemberResourcesByResources(List pmList, List rsbList, List rcList, List slList, List resKeyList);
    public List genTimeSumList(List dataList, Project proj, String action);
	/**
	 * The time code queries take either a Company or a raw int company key.
	 */
	public List<TimeCode> getTimeCodesByUserIgnoreCaseInactivate (Company company, int userKey) ;
	public List<TimeCode> getTimeCodesByUser (int companyObjKey, int userKey) ;
	public List<TimeCode> getAllTimeCodes (int objKey) ;
    public List<TimeCode> getNonProjectTimeCodes (int companyKey);
    /**
     * Takes dates as int here, while getTimeReportsByUserKeys takes CtuDate, so the same range
     * needs two encodings.
     */
    public List<TimeReport> getTimeReportsByUser (int companyKey, int userObjKey,int startDate,int endDate) ;
    public int getTimeReportsCount (int companyKey, int userObjKey,int startDate,int endDate);
    public List<TimeReport> getTimeReportsByUserKeys (int companyKey, CtuDate startDate, CtuDate endDate, List userObjKeys, boolean isInternalViewAsExternal);
     /**
      * The plain and wizard forms have identical parameter lists. Both take a caller-owned
      * ValidationException and a rowIndex, and neither declares a throws clause.
      */
     public void checkTimeCodeValue (CtuResourceBundle resourceBundle, Company company, User user, FormSetting formSetting, int rowIndex, ValidationException exception, boolean filterInactive);
     public void checkTimeCodeValueForWizard (CtuResourceBundle resourceBundle, Company company, User user, FormSetting formSetting, int rowIndex, ValidationException exception, boolean filterInactive);
     /**
      * Both create forms declare ServerException and ValidationException.
      */
     public void createTimeCode (Company company,FormSetting formSetting,User user)
    throws ServerException,ValidationException;
     public void createTimeCodeForWizard(Company company,FormSetting formSetting,User user)
    throws ServerException,ValidationException;
     public void updateEditedTimeCode(int checkBoxKey, FormSetting printPdfData);
    /**
     * Takes five ints, three of them in a row at the end. Argument order is the only guard.
     */
    public boolean userCanEditTimeSheet(FormSetting formSetting,boolean isCurrentUser,boolean canMaintain, Company company, int checkValue,int date, int offSet,int checkBoxKey);
    public Map<String, String> getLastWeekProjectTimeSheetRowMap(Company company, int userKeyValue, CtuResourceBundle resourceBundle, CtuDate rs, CtuDate cs, boolean savedRs);
    public Map<String, String> getTimeReportMap(Company company, List<TimeReport> fYearCheckListRB, List<String> saveRs, CtuResourceBundle resourceBundle, CtuDate rs, CtuDate cs);
    public float getUserReportTimeTotalByTask(int companyKey,int timeCode,int taskObjKey);
    public Map<Integer,List<TimeReport>>  getTaskKeyM2TimeReportByTaskList(int companyKey,List<TaskBase> listRB);
    public void getUsersByOrgList(Company company, User user,Map resultUsers) throws ServerException ;
    public void filterRUs(Company company,User user,List resultList,Map usersMap) throws ServerException ;
    public void filterTRs(Company company,User user,List ruList) throws ServerException ;
    public void getOrgsByOrgList(Company company,User user,List keyList,Map resultOrgs) throws ServerException ;
    /**
     * As above, the annotation covers only this declaration and not implementations.
     */
    @SuppressWarnings("unchecked")
	public void getAllProjMembersByProject(Company company, User user,Map result);
    @SuppressWarnings("unchecked")
    public void getMamageProjBaseList(Company company,User user,List tiList,List matchList);
    public List getManageOrganizationList(Company company, User user) throws ServerException;
    /**
     * Deprecated and declares ServerException.
     */
    @Deprecated
    public Organization getInternalRootOrg(Company company) throws ServerException;
    public List filterByProj(Company company,List result,String sort,String selectBy);
    public List filterByOrg(List result,String sort,String selectBy);
    public List getprojKeyListByPM(Company company, User user);
    public void ctrlResourceCheckBox(int domainKey, List result,String checkValue);
    public List makeConstrainForLdapShow(int comKey, OBSRoot OBS, Organization rootNode);
    public List makeConstrainOrgForLdapShow(int comKey, OBSRoot OBS);
    /**
     * The only LDAP-related member declaring an exception. The lookup maps below are keyed by
     * String and declare none.
     */
    public void createOBSAllFromLdap(int companyKey) throws ServerException;
    public int genOrgObjKey();
    public String makeUpDN(String uid, String userDn, boolean isOrg);
    public Map<String, Department> getAllDepartmentsLdapIDInDB(int comKey);
    public Map<String, UserBrief> getAllPersonnelsLdapIDInDB(int comKey);
    public Map<String, UserBrief> getAllPersonnelsUserIDInDB(int comKey);
    /**
     * Returns a raw TreeSet, so the element type and ordering come from however the implementation
     * constructs it.
     */
    public TreeSet resourceComparator(int companyKey);

     public void  genShowAddTeamPersonList(List allRU, List result, OBSRoot OBS, Organization rootNode, boolean showUidUserDef);

     public boolean isUserIdInSystem(UserBrief ub);
     public void composeObsColumnNameAndExplainToString(Company company,FormSetting formSetting, User user, boolean showUidUserDef, int comKey, OBSRoot OBS, Organization rootNode, CtuResourceBundle resourceBundle) throws ServerException;
     public Map<String, Organization> getCanAddPersionOrgMap(OBSRoot OBS,Organization rootNode);
     public void composeComparativeTableDataString(FormSetting formSetting,CtuResourceBundle resourceBundle,OBSRoot OBS,Organization rootNode,Company company,int comKey) throws ServerException ;
     public String getOrgPath(OBSRoot OBS, int organizationKey, Company company,int comKey) throws ServerException;


     /**
      * Writes text into the passed StringBuilder, since StringBuilder is mutable. Also declares
      * IOException alongside the two service exceptions.
      */
     public void parseExcelToPersionDataList(List tableList,
            UploadedFile uf,CtuResourceBundle resourceBundle,boolean showUidUserDef, List rsbList,Company company, StringBuilder strBuf,int comKey)
    throws ValidationException, ServerException,IOException ;
     public List<String> createPersionsUnderOrg(List ruList,User user ,Company company,List rsbList,Organization rootNode,boolean showUidUserDef, List checkList,int comKey, OBSRoot OBS)
    throws ValidationException, ServerException;

    /**
     * Both transfer methods return a String and declare ServerException.
     */
    public String transferCsvToXlsForObs( Company company,User user,FormSetting formSetting,CtuResourceBundle resourceBundle,boolean showUidUserDef,int comKey ) throws ServerException;
    public String transferCsvToXlsForHrbs( Company company,  User user,FormSetting formSetting,CtuResourceBundle resourceBundle) throws ServerException;
	public  void composeHrbsColumnNameAndExplainToString( FormSetting formSetting, HRBSRoot HRBS, CtuResourceBundle resourceBundle);
    /**
     * Takes two separate StringBuilder arguments, and both can receive text from the
     * implementation.
     */
    public  void parseExcelToHrbsDataList(Map rsbMap,UploadedFile uf,CtuResourceBundle resourceBundle,boolean showUidUserDef, HRBSRoot HRBS, StringBuilder strBuf, StringBuilder strBf)
    throws ValidationException, ServerException,IOException ;
    public  void createRcOrSlUnderHRBS(Map ruMap,  User user ,Company company,List rsbList,boolean showUidUserDef, HRBSRoot HRBS,CtuResourceBundle resourceBundle, StringBuilder stb,int comKey) throws ValidationException, ServerException;
    /**
     * Returns a raw Set.
     */
    public  Set genRevertionCanNotShowChackBoxList(int comKey, List checkList,List allActionsList);
	public void resequenceOrganizations(int objKey, int moveChildFromKey, int moveChildToKey);

	public Map<String, ProjectBase> makeProjSelectMap(List<ProjectBase> result);
    public Map makeUserBriefSelectMap(List result);
	public List<String> filterProjSelect(List<ProjectBase> result,FormSetting<?> formSetting);
    public  List filterUserSelect(Company company,User user,List result,FormSetting formSetting)throws ServerException ;
    /**
     * The select helpers return raw Lists and take FormSetting as their last argument.
     */
    public  List doProjSelect(List result, List bucket, FormSetting formSetting);
    public  List deleteProjSelect(List selectList,FormSetting formSetting);
    public  List removeRepeatedSelect( List result , List bucket);

    public  List doResultSelect(List result, List bucket, FormSetting formSetting);
    public  List deleteSelect(List bucket,FormSetting formSetting);
    public  List removeRepeatedProjSelect( List result , List printPdfData);
    public void resequenceHrbss(int comKey, boolean isHrbsNode,int objKey);
    public List getHasNoUnarchivedFirstTierTopicProjKeyList(Company company,List projList);
	public List<String> getHRBSNodeSequence(int companyKey);
	public List sortResourceUsageSummaryBySkillLevel(Company company,List ruSum);
	public  List<UserBrief> getSortByManagePersons(Department  department ,List<UserBrief> users) ;

	public List getDirectBossByUser(Company company,User previousUser);
	public List<Organization> getAllChildOrgs( User user, OBSRoot OBS);
	/**
	 * Declares ServerException. Its last three parameters are int, int, String and must be passed
	 * in that order.
	 */
	public List<UserBrief> findUserBriefsByOrgNameAndUserName (Company domain,String orgName,String userId,
			int chooseObjKey, boolean isInternalViewAsExternal, int printWriter, int showListKey, String showListKey2)throws ServerException;
    public List<Map<String, Object>> findUserBriefsByUserNameDiffExtAndNot (User domain,Company company, String extUserId,int chooseObjKey, boolean isPulllist, int showListKey)throws ServerException;
    public List<Map<String, Object>> findOrgsByOrgName (User domain,Company company, String orgName,int chooseObjKey, boolean isPulllist, int showListKey)throws ServerException;
    /**
     * Takes any Collection<Resource> and returns lists grouped under Integer keys.
     */
    public Map<Integer, List<Resource>> getHumanResourceMapByUserKey(Collection<Resource> resources);
    public void setTimeCodeListByType(List typeList, List codeList, List<TimeCode> list);
    /**
     * Takes eleven arguments and declares both exceptions. Two date ranges appear, weekList and
     * the startDate and endDate pair.
     */
    public void reportTimeReportsByUser (Company company, CtuResourceBundle resourceBundle,User user,List<CtuDate> weekList,Map ruMap,FormSetting formSetting,int companyKey, int userKey,CtuDate startDate, CtuDate endDate, User maintainedInfo)
    throws ServerException, ValidationException ;
    /**
     * The delete, update and create forms all take the time sheet owner as a separate User and
     * declare no exception.
     */
    public void deleteTimeReports (Company company, List<TimeReport> timeRecords, User timeSheetOwner);
    public void updateTimeReport (Company company, TimeReport timeRecord, User timeSheetOwner);
    public void createTimeReport (Company company, TimeReport timeRecord, User timeSheetOwner);
     public List<TimeSheetLog> getTimeSheetLogsByUser (Company company,int userKey,CtuDate startDate, CtuDate endDate,boolean forInternal, int companyKey, CtuResourceBundle resourceBundle);
     public List<TimeSheetLog> getTimeSheetLogsByDateRange (int companyKey,String dateRange, int rmId, int fYear);
    public List<TimeSheetAuditLog> getTimeSheetAuditLogs(int auditObjKey);
    public boolean isHoliday(List<CtuDate> holidays, CtuDate reportDate);
    /**
     * Receives a caller-owned ValidationException and returns a float. Dates arrive as Strings
     * here.
     */
    public float checkTimeReportHour(FormSetting formSetting, ValidationException exception, CtuResourceBundle resourceBundle, String strVal, int companyKey, int userKey, boolean forInternal, String startDate, String endDate);
    public Map<String, Integer> getYearMonthMap (List<CtuDate> dateList, List monthDays);
    public TaskResourceUsage getTaskResourceUsage (Company company, int taskKey);
    public TaskResourceUsage getTaskResourceUsage (Company company, TaskBase task);
    /**
     * Java is case sensitive, so this and getUserCanUseHoursMap below are two distinct methods,
     * not overloads. This one returns its map, while the other fills two caller-supplied
     * String-keyed maps.
     */
    public Map<Integer, Map<Integer, Float>> getuserCanUseHoursMap(Company company,
            TaskResourceUsage taskResourceUsage,CtuDate startCtuDate, CtuDate endCtuDate);
    public void getUserCanUseHoursMap(Company company,List<Integer> humanResourceKeys,
            CtuDate startCtuDate, CtuDate endCtuDate, Map<String, Map<Integer, Float>> userCanUseHoursMap, Map<String, Map<Integer, Float>> userReservedHoursMap);
    /**
     * Returns a boolean and declares both exceptions. doAssignedWorkingHours below declares only
     * ServerException and takes an ignoreCheck flag.
     */
    public boolean assignedWorkingHours (Company company, FormSetting formSetting, CtuResourceBundle resourceBundle, TaskBase task, Project project,
            CtuDate startCtuDate, CtuDate endCtuDate, List<CtuDate>  taskDateRange, TaskResourceUsage taskResourceUsage)
    throws ValidationException,ServerException ;
    public void doAssignedWorkingHours (Company company, FormSetting formSetting, TaskBase task, Project project, List<CtuDate>  taskDateRange,
            TaskResourceUsage taskResourceUsage,boolean ignoreCheck) throws ServerException;
    public List getHasNoInvalidTaskTwoTierProjKeyList(Company company,List projKeyList);
	public Map<Integer, Float> getNotDisplayedRHourMap(TaskResourceUsage taskResourceUsage,CtuDate startCtuDate, CtuDate endCtuDate);
	public List<TaskBase> releaseTaskResources(Company company,Project project);
    public void deleteExpiredReservedWorkingHours(Company company, int timeReportOuKey, List<String> dateObjKeyList);
    /**
     * Create and update declare no exception, so among these four members only
     * validateWorkMonthSetting can report a checked ValidationException.
     */
    public void createWorkMonthSettings(int companyKey, int year, FormSetting formSetting);
    public WorkMonthSettings getWorkMonthSettings(int companyKey, int y);
    public void updateWorkMonthSettings(int comKey, int yr, FormSetting formSetting);
    public void validateWorkMonthSetting(FormSetting printPdfData) throws ValidationException;
    public void archiveTimecode(int companyKey, int timeReportId, int fYearObjKey);
    public List<TimeCode> getTimeCodes(int comKey, int checkValue, List<Integer> idList);
    public int getAuditKey();
    /**
     * Two getTimeSheetAudit overloads, with five and two arguments. Both return a single
     * TimeSheetAudit.
     */
    public TimeSheetAudit getTimeSheetAudit(int audObjKey, int idObjKey, CtuDate startDate, CtuDate endDate, String isPulllist);
    public TimeSheetAudit getTimeSheetAudit(int auditKey, int comKey);
    /**
     * Takes three collections: two of Integer and one of String.
     */
    public List<TimeSheetAudit> getTimeSheetAuditsByStatusAndOwners(Collection<Integer> aKeyList, Collection<Integer> rmKeyList, Collection<String> rsKeyList);
    public List<TimeSheetAudit> getTimeSheetAuditsByState(int comKey, int idKey);
    public void createTimeSheetAudit(int comKey, int timeReportKey, int approverObjKey, CtuDate startDate, CtuDate endDate, String isPulllist);
    public void updateTimeSheetAuditStatus(TimeSheetAudit audit, int approverKey, int comObjKey,String status);
    public boolean checkTimeSheetAuditAuthorized(int comKey, int user1, User user2);
    public List<BiaDef> getHumanResourceBia(int companyKey);
    public UserBia getUserBia(Company company);
    /**
     * Refers to a nested type of ResourceIFImpl, so this interface compiles only with that class
     * present and that nested type accessible from this package.
     */
    public List<User> listPersonnelByCond (Company company,User retrievalCondition, ResourceIFImpl.ListingPersonnelCond listingPersonnelCond)  throws ServerException ;
	public Map<String, String> getResourceCategoryNameAndRcIdData(int companyObjKey);
    public FormSetting importResourceManagementDataFromExcel (WebContext webContext, Company company,  User user, Project project, int startDateObjKey, int filterRCValue, boolean encodingRS, File excelFile)  throws ServerException , ValidationException;
    public String getWorkSheetMembers(Company company,User user, int projectOBj);
    /**
     * Returns nothing, so a refusal reaches the caller only as the declared ServerException or as
     * an unchecked exception.
     */
    public void checkOBSAuthentication(Company company, User user, OBSRoot<?> OBS, int organizationKey) throws ServerException;
    /**
     * Declares no exception, while most other organization operations that touch trees declare
     * ServerException.
     */
    public void moveOrganizationsV2(List<OrganizationBase> srcOrgKeyList, int targetOrgKey, int forSmove, int moveTo) ;
}
