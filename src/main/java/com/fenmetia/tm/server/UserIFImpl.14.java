package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl  extends TimestampedObjectCacheManager<String, User> implements UserIF {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);
	
	@Autowired
	private UserDaoIF UserDao = null;
	@Autowired
	private MarsDaoIF MarsDao = null;
	@Autowired
	private ModLogDaoIF ModLogDao = null;
	@Autowired
	private OrganizationDaoIF OrganizationDao = null;
	@Autowired
	private ProjMemberDaoIF ProjMemberDao = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TaskFlowIF taskFlowIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TopicIF topicIF = null;
	
	private Object syncToken = new Object();
	
	
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public void handoverOwner(User modifier, Company company, int fromUserKey, int objType, Map handoverData)
	{
		// checked exceptions from the helpers are rethrown unchanged
		try
		{
			Set<String> needAddProjMemberList = new HashSet<String>();
			// Members to add are collected from the handover data before any update runs.
			this.getNeedAddProjMembersForHandover(handoverData, company, needAddProjMemberList);
			Map logMap = new HashMap();
			Map marsLogMap = new HashMap();
			
			List marsLogModLogKeys = null;

			List updateList = null;
			List updateToDoOwnerList = null;
			List updateToDoOwnerMappingList = null;
			// Any objType other than 2, 3 or 9 fills no update list, yet still adds project
			// members and writes a log from empty maps.
			if(objType == 2){
				updateList=new ArrayList();
				this.topicIF.getBatchChangeTopicOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, updateList);
			}
			else if(objType == 3){
				updateList=new ArrayList();
				this.taskIF.getBatchChangeTaskOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, updateList);
			}
			
			else if(objType == 9){
				updateToDoOwnerList=new ArrayList();
				updateToDoOwnerMappingList = new ArrayList();
				// Filled only on the type 9 path, together with marsLogMap.
				marsLogModLogKeys= new ArrayList<Integer>();
				this.taskFlowIF.getBatchChangeTodoOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, marsLogMap, marsLogModLogKeys, updateToDoOwnerList,updateToDoOwnerMappingList);
			}
			// Only topic and task handovers add project members, and they are added before the
			// owner change is applied; handover type 9 skips this step.
			if(objType != 9)
				this.addProjMembersForHandover(company, modifier, needAddProjMemberList);
			if(objType == 2){
				this.topicIF.batchChangeTopicOwner( updateList);
			}
			else if(objType == 3){
				this.taskIF.batchChangeTaskOwner(company, updateList);
			}
			else if(objType == 9){
				this.taskFlowIF.batchChangeTodoOwner(company, updateToDoOwnerList,updateToDoOwnerMappingList);
			}
			// The log is written last, in the same transaction as the updates; marsLogModLogKeys
			// stays null unless objType is 9.
			this.createHandoverOwnerLog(company, modifier, logMap, marsLogMap, marsLogModLogKeys);
		}
		catch(Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public boolean doSetDefaultDocServer(Company company, String serverId)
	{
		Department dep = this.OrganizationDao.loadDepartmentByOrgId(company.getCompanyKey(), company.getCompanyId());

		this.OrganizationDao.updateOrganizationDocServer(dep.getOrgObjKey(), company.getCompanyKey(), serverId);
		
		// Always true; a failure surfaces as an exception and rolls the transaction back instead.
		return true;
	}
	
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public UserHomepageConf getUserHomepageConf(int companyKey, int userKey)
	{
		return this.createUserHomepageConf(companyKey, userKey);
	}
}
