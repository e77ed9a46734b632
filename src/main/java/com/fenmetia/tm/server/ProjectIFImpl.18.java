/*
 * Provides project services: it builds and caches a per-project ProjAttribute from BIA, SDA and
 * UDA definitions, creating default BIA definitions when none exist. It sets project flags through
 * ProjectDao and then refreshes or drops the cached project object through objIF. It picks report
 * and overview attribute lists by matching ref numbers against AppConstants arrays. It maps team
 * members to their human resources and writes member mod logs when resources change. Resource
 * updates run in a fixed order: check membership, take old and new snapshots, build the change
 * text, then log only if that text is non-empty.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private SdaDefDaoIF SdaDefDao;
    @Autowired
    private UdaDefDaoIF UdaDefDao;
    @Autowired
    private BiaDefDaoIF BiaDefDao;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private UdaIF udaIF;
    @Autowired
    private CompanyIF companyIF;
    
	@Override
    @Transactional
    public void createProjMemberModLog(Company company, int userKey, int projObjKey, StringBuilder reason) {
    	// The reason builder is turned into a string here, so anything the caller appends
    	// afterwards is not stored; the record is keyed by company, user and project object with
    	// the fixed type "P".
    	ModLog log = new ModLog(company.getCompanyKey(), userKey, projObjKey, "P", reason.toString());
    	ModLogDao.create(log);
    }
	
    /**
     * On a cache hit the cached object is returned, and a non-null team replaces its team in
     * place, so every holder of that cached instance sees the new team; a null team leaves the old
     * one. On a miss every definition set is loaded, defaults are filled in, and the result is
     * cached.
     */
    public ProjAttribute getProjAttribute(Company company, ProjectBase projBase, ProjTeam projTeam) {
    	ProjAttribute projAttr = this.getCachedProjAttribute(projBase.getProjObjKey());
    	if (projAttr != null) {
    		if (projTeam != null) {
    			projAttr.resetProjTeam(projTeam);
    		}
    		return projAttr;
    	} 
    	int projObjKey = projBase.getProjObjKey();
    	int companyKey = company.getCompanyKey();
		List biaDefs = BiaDefDao.loadBiaDefs(companyKey, projObjKey); 
		List sdaDefs = SdaDefDao.loadProjSdaDefs(companyKey, projObjKey);
		List udaDefs = UdaDefDao.loadUdaDefs(projObjKey);
		// With no BIA definitions for the project, defaults are created (passing whether it is an
		// SP project) and reloaded, so ProjBia is first built from a non-empty list.
		if (biaDefs == null || biaDefs.size() == 0) {
			udaIF.createDefaultBia(companyKey, projObjKey, projBase.isSPProject());
			biaDefs = BiaDefDao.loadBiaDefs(companyKey, projObjKey); 
		}
		// Default definitions for set 5 go to ProjBia; if the document order it derives is empty,
		// set-5 definitions are created for the project, the definitions are fetched again through
		// udaIF, and ProjBia is rebuilt with the same default list.
		List docBiaDefBases = loadDefaultBiaDefsByBiaSet(5);
		ProjBia projBia = new ProjBia(company, projBase, projTeam, biaDefs, docBiaDefBases);
		if (projBia.getDocBiaOrder() == null || projBia.getDocBiaOrder().size() == 0) {
			udaIF.createDefaultBIADefsByBiaSet(company.getCompanyKey(), projObjKey, 5);
			biaDefs = udaIF.getBiaDefs(company.getCompanyKey(), projObjKey);    
			projBia = new ProjBia(company, projBase, projTeam, biaDefs, docBiaDefBases);
		}
		ProjSda projSda = new ProjSda(projBase, projTeam, sdaDefs);
		ProjUda projUda = new ProjUda(projBase, projTeam, udaDefs);
		projAttr = new ProjAttribute(projBase, projBia,  projSda, projUda);
		// Cached under the project object key, so later calls with that key skip all DAO loads
		// until the entry is gone.
		this.cacheProjAttribute(projObjKey, projAttr);
		return projAttr;
    }

    @Override
    public ProjAttribute getProjAttribute(int companyKey, int projObjKey) throws ServerException {
    	ProjAttribute projAttr = this.getCachedProjAttribute(projObjKey);
    	if (projAttr != null) {
    		return projAttr;
    	} 
    	Company company = companyIF.findCompany(companyKey);
    	ProjectBase projBase = getProjectBase(companyKey, projObjKey);
    	ProjTeam projTeam = getProjTeam(company, projObjKey);
    	return getProjAttribute(company, projBase, projTeam);
    }
    
    @Override
    public List<ModLog> getProjMemberModLogs(int projObjKey){
    	return ModLogDao.loadProjMemberModLogsByProjKey(projObjKey);
    }
    
	@Override
	public List<WorkPackage> getAllWorkPackages(Project proj, boolean isProjDocHolder) {
        List<WorkPackage> resultWpList = new ArrayList<WorkPackage>();
        List<?> allTopicBaseList = proj.getTopics();
        if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
        	allTopicBaseList = proj.getDocHoldingTopics();
        } 
        if (allTopicBaseList != null) {
        	resultWpList.addAll((List<WorkPackage>)allTopicBaseList);
        } 
        List<?> allTaskBaseList = proj.getTasks();
        if (allTaskBaseList != null) {
        	resultWpList.addAll((List<WorkPackage>)allTaskBaseList);
        }
        return resultWpList;
	}
	
	
	@Override
    @Transactional
	public void activeTaskAccessRestriction(Project project, int userKey, CtuResourceBundle rb) {
		ProjectBase projBase = project.getProjBase();
		projBase.setAccessRestriction(AppConstants.ACTIVE_ACCESS_ID);
		projBase.setLastModByKey(userKey);
		projBase.setLastModDate();
		ProjectDao.update(projBase);
        objIF.updateInCache(projBase);
	}
	@Override
    @Transactional
    public void activeTopicAccessRestriction(Project project, int userKey, int companyKey, CtuResourceBundle rb) {
		ProjectBase projBase = project.getProjBase();
		projBase.setTopicAccessRestriction(AppConstants.ACTIVE_ACCESS_ID);
		projBase.setLastModByKey(userKey);
		projBase.setLastModDate();
		ProjectDao.update(projBase);
        objIF.updateInCache(projBase);
	}
	
	@Override
    @Transactional
	public void activeCostManagementEnableFlag(int projObjKey) {
		ProjectBase projBase = ProjectDao.load(projObjKey);
		projBase.setCostManagementEnableFlag("Y");
		ProjectDao.update(projBase);
        objIF.updateInCache(projBase);
	}
	@Override
    @Transactional
	public void enableCostManagementModule(int companyKey, int projObjKey, HttpLanguage lang) {	
		ProjectBase projectBase = ProjectDao.load(projObjKey);
		projectBase.setCostManagementEnableFlag("Y");
		ProjectDao.update(projectBase);
		objIF.updateInCache(projectBase);
	}
	
	@Override
	public List<ProjAttributeDef> getReportBiaDetail(Project project){
		List<ProjAttributeDef> sourceBiaDetailForReport = project.getProjAttribute().getAttributeOrder(-1);
		List<ProjAttributeDef> reportBiaDetail = new LinkedList<ProjAttributeDef>();
		for (int i = 0; i< AppConstants.REPORT_PROJECT_OVERVIEW_DETAIL_BIAS.length; i++) {
			for (int j=0; j<sourceBiaDetailForReport.size(); j++ ) {
				if (sourceBiaDetailForReport.get(j).getRefNo() == AppConstants.REPORT_PROJECT_OVERVIEW_DETAIL_BIAS[i]) {
					reportBiaDetail.add(sourceBiaDetailForReport.get(j));
					break;
				}
			}
		}
		return reportBiaDetail;
	}
	
	@Override
	public List<ProjAttributeDef> getReportBiaList(Project project){
		List<ProjAttributeDef> sourceBiaListForReport = project.getProjAttribute().getListAttributeOrder(-1);
		List<ProjAttributeDef> reportBiaList = new LinkedList<ProjAttributeDef>();
		for (int i = 0; i<AppConstants.REPORT_PROJECT_OVERVIEW_SUMMARY_BIAS.length; i++) {
			for (int j=0; j<sourceBiaListForReport.size(); j++ ) {
				if (sourceBiaListForReport.get(j).getRefNo() == AppConstants.REPORT_PROJECT_OVERVIEW_SUMMARY_BIAS[i]) {
					reportBiaList.add(sourceBiaListForReport.get(j));
					break;
				}
			}
			
		}
		return reportBiaList;
	}
	
	@Override
	public List<ProjAttributeDef> getBasicBiaList(Project project){
		ProjSda projSda = project.getProjSda();
		ProjUda projUda = project.getProjUda();
		int udaSet =-1;
		List<ProjAttributeDef> basicBiaList = new LinkedList<ProjAttributeDef>();
		List<ProjAttributeDef> sourceBiaListForBasic = project.getProjAttribute().getListAttributeOrder(udaSet);
		for (int i = 0; i < AppConstants.BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS.length; i++) {
			for (int j=0; j< sourceBiaListForBasic.size(); j++ ) {
				if (sourceBiaListForBasic.get(j).getRefNo() == AppConstants.BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS[i]) {
					basicBiaList.add(sourceBiaListForBasic.get(j));
					break;
				}
			}
		}
		basicBiaList.addAll(projSda.getListSdaOrder(udaSet));
		basicBiaList.addAll(projUda.getListUdaOrderByUdaSet(udaSet));
		return basicBiaList;
	}

	
	@Override
	public List<ProjAttributeDef> getBasicBiaDetail(Project project){
  		ProjSda projSda = project.getProjSda();
		ProjUda projUda = project.getProjUda();
		int udaSet = -1;
		List<ProjAttributeDef> basicBiaDetail = new LinkedList<ProjAttributeDef>();
		List<ProjAttributeDef> sourceBiaDetailForBasic = project.getProjAttribute().getAttributeOrder(udaSet);
		for (int i=0; i<AppConstants.BASIC_PROJECT_OVERVIEW_DETAIL_BIAS.length; i++) {
			for (int j=0; j<sourceBiaDetailForBasic.size(); j++) {
				if (sourceBiaDetailForBasic.get(j).getRefNo() == AppConstants.BASIC_PROJECT_OVERVIEW_DETAIL_BIAS[i]) {
					basicBiaDetail.add(sourceBiaDetailForBasic.get(j));
					break;
				}
			}
		}
		basicBiaDetail.addAll(projSda.getSdaOrder(udaSet));
		basicBiaDetail.addAll(projUda.getUdaOrderByUdaSet(udaSet));
		return basicBiaDetail;
	}
	
	@Override
	public int getIntFilterValue(ProjFilter projectFilter, int defaultVal) {
		try {
			return Integer.parseInt(projectFilter.getAttrValue());
		} catch (Exception e) {
			return defaultVal;
		}
	}

	  @Override
	  public Map<User, List<Resource>> getAllResourceMapByProjTeam(ProjTeam projTeam){
	      Map<User, List<Resource>> ret = new LinkedHashMap<>();
	      
	      List<User> projUsers = projTeam.getAllUserFromProjectMembers();
	      List<String> userKeys = new ArrayList<>();
	      for(User projUser: projUsers){
	        userKeys.add(String.valueOf(projUser.getUserKey()));
	      }
	      
	      // User keys are sent as strings, and the looked-up resources are then grouped back by
	      // integer user key.
	      List<Resource> allProjResource = resourceIF.getHumanResourcesByUserKeys(projTeam.getCompanyKey(), userKeys, false);
	      Map<Integer, List<Resource>> userKeyToResource = resourceIF.getHumanResourceMapByUserKey(allProjResource);
	      
	      for(User projUser: projUsers){
	        int projUserKey = projUser.getUserKey();
	        if(userKeyToResource.containsKey(projUserKey)){
	          ret.put(projUser, userKeyToResource.get(projUserKey));
	        } else {
	          ret.put(projUser, new ArrayList<Resource>());
	        }
	      }
	      return ret;
	  }
	  
	  @Override
	  @Transactional
	  public void updateProjResource(FormSetting<?> fs, ProjTeam projTeam, User executor, Company company)
	      throws ServerException {
	    // Only the rows the grid form reports as modified are taken as Resource objects.
	    List<Resource> gridResources = (List<Resource>)fs.getGridForm().getModifiedResult(Resource.class);
	    
	    checkUpdateProjResource(projTeam, gridResources);
	    
	    // Both snapshots start from the same current resource map; only the new one then has the
	    // grid rows applied, so the diff reflects the grid changes alone.
	    ProjResource oldProjResource = new ProjResource(projTeam, executor, company);
	    oldProjResource.setAllResourceMapByProjTeam(getAllResourceMapByProjTeam(projTeam));
	    
	    ProjResource newProjResource = new ProjResource(projTeam, executor, company);
	    newProjResource.setAllResourceMapByProjTeam(getAllResourceMapByProjTeam(projTeam));
	    newProjResource.setAllResources(gridResources);
	    newProjResource.addProjUserResource();
	    
	    StringBuilder logOfUpdateProjResource = createUpdateProjResourcelog(oldProjResource, newProjResource, fs.getResourceBundle());
	    
	    // An empty change text means no member's resources differed, so no mod log row is written.
	    if(logOfUpdateProjResource.length()>0){
	      createProjMemberModLog(company, executor.getUserKey(), projTeam.getProjObjKey(), logOfUpdateProjResource);
	    }
	  }

	@Override
	public boolean isProjADocHolder(int companyKey, int projObjKey) {
		// Only an exact "Y" counts as a doc holder; any other flag value gives false.
		return ProjectDao.getProjIsDocHolderFlag(companyKey, projObjKey).equals("Y");
	}
	
	@Override
	@Transactional
	public void updateToNeedScheduled(int projObjKey) {
		ProjectDao.updateNeedScheduledFlag(projObjKey, "Y");
	}

	/**
	 * Each resource's root object key is taken as the user key and must belong to the team; the
	 * first miss throws with the project and resource keys in the message.
	 */
	private void checkUpdateProjResource(ProjTeam projTeam, List<Resource> updateResources) throws ServerException{
	  for(Resource updateResource: updateResources){
	    int rootObjKey = updateResource.getRootObjKey();
	    if( !projTeam.containsUser(rootObjKey) ){
	      throw new AccessViolationServerException("the user ("+rootObjKey+") is not project member. projObjKey" + projTeam.getProjObjKey()+" resourceKey:"+updateResource.getResObjKey());
	    }
	  }
	}
	
	/**
	 * Returns an empty builder if either snapshot is null. Different list sizes always count as a
	 * change. With equal sizes, the user is unchanged only when every new key is among the old
	 * ones, e.g. old [10,11] and new [10,12] are logged, and two empty lists are not.
	 */
	private StringBuilder createUpdateProjResourcelog(ProjResource oldProjResource, ProjResource newProjResource, CtuResourceBundle rb) {
	  StringBuilder  log = new StringBuilder();
	  if(oldProjResource==null || newProjResource ==null){
	    return log;
	  }
	  ProjTeam projTeam = newProjResource.getTeam();
	  List<User> changeUsers =new ArrayList<>();
	  for(User user: projTeam.getAllUserFromProjectMembers()){
	    List<Resource> oldRes = oldProjResource.getHumanResourcesByUserKey(user.getUserKey());
	    List<Resource> newRes = newProjResource.getHumanResourcesByUserKey(user.getUserKey());
	    // a user counts as unchanged when each new resource matches an old one of the same count
	    boolean isChange = true;
	    if(oldRes.size() == newRes.size()){
	      isChange = false;
	      for(Resource  newRe: newRes){
	        boolean isMatched = false;
	        for(Resource oldRe: oldRes){
	          if(newRe.getResObjKey() == oldRe.getResObjKey()){
	            isMatched = true;
	          }
	        }
	        if(!isMatched){
	          isChange = true;
	          changeUsers.add(user);
	        }
	      }
	    }
	    if(isChange){
	      // Each changed user adds one entry: a label built from two bundle keys, the user's
	      // display name, and the old and new resource strings.
	      LogUtil.makeChangeLog(log, rb.getString("log.changed")+" "+rb.getString("wm.label.user_res_cat_and_skill_level"), user.getDisplayName(), getStringByResources(oldRes), getStringByResources(newRes),rb, true); 
	    }
	  }

	  
	  return log;
	}
	
	/**
	 * Joins the category and skill level names with commas and no trailing comma, e.g. [A,B] gives
	 * "A,B"; an empty list gives an empty string.
	 */
	private String getStringByResources(List<Resource> resources){
	  StringBuilder strs = new StringBuilder();
	  for(int i =0;i<resources.size();i++){
	    strs.append(resources.get(i).getCategoryAndSkillLevelName());
	    if(i!=resources.size()-1){
	      strs.append(",");
	    }
	  }
	  return strs.toString();
	}

	public void afterPropertiesSet() throws Exception {
		start();
	}

	@Override
	public List<ProjDiInfo> getProjDiInfo(int companyKey, int projObjKey) {
		return ProjectDao.getProjDiInfo(companyKey, projObjKey);
	}

	@Override
	public String loadUniqueConstraint(int companyKey, int projObjKey, String extraWhere) throws ServerException {
		// The caller's extra condition is wrapped in a Literal before it reaches the DAO.
		String unique = ProjectDao.getUniqueConstraint(companyKey, projObjKey, new Literal(extraWhere));
		return unique;
	}

	@Override
	public String loadDefaultIndex(int companyKey, int projObjKey, String extraWhere) throws ServerException {
		String index = ProjectDao.getDefaultIndex(companyKey, projObjKey, new Literal(extraWhere));
		return index;
	}

	@Override
	public void enableProjPhoto(int companyKey, int projObjKey) throws ServerException {
		// Unlike the cost and access flags, the photo flag drops the cached object rather than
		// updating it, so the next read reloads it from the DAO.
		ProjectDao.updateProjPhotoEnabledFlag(projObjKey, "Y");
		objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	public void disableProjPhoto(int companyKey, int projObjKey) throws ServerException {
		// Mirror of enableProjPhoto, storing "N" and dropping the cached object.
		ProjectDao.updateProjPhotoEnabledFlag(projObjKey, "N");
		objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	public void updateAllowProjInfoEditByManager(int projObjKey, String flag) {
		// The flag string is passed to the DAO unchanged, and the object cache is not touched.
		ProjectDao.updateAllowProjInfoEditByManager(projObjKey, flag);
	}

	@Override
	public void setToApplySystemHolidayProj(int projObjKey) throws ServerException {
		// Stores "Y" directly through the DAO; the cache is not refreshed here.
		ProjectDao.updateApplySystemHolidayFlag(projObjKey,"Y");
	}

	@Override
	public void setToNotApplySystemHolidayProj(int projObjKey)
			throws ServerException {
		// Stores "N"; as with the "Y" setter, the cache is left as it is.
		ProjectDao.updateApplySystemHolidayFlag(projObjKey,"N");
	}
}
