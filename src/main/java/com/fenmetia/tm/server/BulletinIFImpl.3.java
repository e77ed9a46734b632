package com.fenmetia.tm.server;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinRole;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BulletinIFImpl implements BulletinIF {
	
	private static final String QUOTE_FLAG = "==============================";
	@Autowired
	private BulletinDaoIF BulletinDao;
	@Autowired
	private DocIF docIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;

	@Override
	public List<String> getSubKeyListByObject(Company company, User user, Object object, Project proj) throws ServerException {
		TreeRoot treeRoot = proj.getTreeRoot();
		TreeRoot docTreeRoot = proj.getDocHoldingTreeRoot();
		
		Task task = null;
		Topic topic = null;
		TopicBase topicBase;
		List<String> topicKeys;
		List<String> docKeys; 
		List<String> zeroTaskKeys;
		List<String> unZeroTaskKeys ;
		TaskBase taskBase;
		List subTopics;
		TreeNode parentNode;
		Iterator it = null;
		
		List<String> subKeyList = new LinkedList<String>();
		if (object instanceof Task){
			task = (Task) object;
			List unZeroUdaSetTasks = taskIF.loadTasksByParent(task.getTaskObjKey());
			it = unZeroUdaSetTasks.iterator();
			while(it.hasNext()){
				taskBase = (TaskBase) it.next();
				subKeyList.add(""+taskBase.getTaskObjKey()) ;
			}
			//add holding docs of parent task
			List<Doc> holdingDocs = task.getDocs();
			it = holdingDocs.iterator();
			while(it.hasNext()){
				Doc td = (Doc) it.next();
				if(td.getDocType() == 3){
					List childrenDocs = td.getChildren();
					if(childrenDocs != null){
						for(Doc cd: (List<Doc>)childrenDocs){
							int docObjKey = cd.getDocObjKey();
							subKeyList.add(""+docObjKey);
						}
					}
				}
				subKeyList.add(""+td.getDocObjKey());
			}
			
		}else if (object instanceof Topic){
			topicKeys = new LinkedList<String>();
			zeroTaskKeys = new LinkedList<String>();
			unZeroTaskKeys = new LinkedList<String>();
			docKeys = new LinkedList<String>();
			
			topic = (Topic) object;
			subTopics = new LinkedList<TreeNode>();
			parentNode = treeRoot.getTreeNode(topic.getTopicObjKey());
			if (parentNode ==null){
				parentNode = docTreeRoot.getTreeNode(topic.getTopicObjKey());
				docTreeRoot.getAllChildren(subTopics, parentNode);
			}else{
				treeRoot.getAllChildren(subTopics, parentNode);
			}
			it = subTopics.iterator();
			//add parent topic and its subtopic
			topicKeys.add(""+topic.getTopicObjKey());
			while(it.hasNext()){
				TreeNode tn = (TreeNode) it.next();
				topicBase = (TopicBase) tn.getValue();
				topicKeys.add(""+topicBase .getTopicObjKey());
			}
			//add parent topic's tasks
			List zeroTaskList = topicIF.getAllTasksOnThisBranch(company, user, proj, topic, 0, true);
			it = zeroTaskList.iterator();
			while(it.hasNext()){
				taskBase = (TaskBase) it.next();
				zeroTaskKeys .add(""+taskBase.getTaskObjKey());
			}
			//add task-uda tasks
			List enabledUdaSetList = proj.getProjBase().getEnabledUdaSetList();
			if(enabledUdaSetList != null && enabledUdaSetList.size() > 0){
				for(int i=0;i <enabledUdaSetList.size(); i++){
					int udaSet = Integer.parseInt((String)enabledUdaSetList.get(i));
					List unZeroTaskList = topicIF.getAllTasksOnThisBranch(company, user, proj, topic, udaSet, true);
					it = unZeroTaskList.iterator();
					while(it.hasNext()) {
						taskBase = (TaskBase) it.next();
						unZeroTaskKeys.add(""+taskBase .getTaskObjKey());
					}
				}
			}
			List docList;
			List docParentKeyList = new LinkedList();
			//add docs in parent topic,subtopic and its Zero uda tasks
			docParentKeyList.addAll(topicKeys);
			docParentKeyList.addAll(zeroTaskKeys);

			docList = docIF.findDocsByParentKeysInProject(company.getCompanyKey(), proj.getProjObjKey(), docParentKeyList );
			it = docList.iterator();
			while(it.hasNext()){
				Doc d = (Doc) it.next();
				docKeys.add(""+d.getDocObjKey());
			}
			//concatenate topicsKeys,allTaskKeys and docKeys
			subKeyList .addAll(topicKeys);
			subKeyList .addAll(zeroTaskKeys);
			subKeyList .addAll(unZeroTaskKeys);
			subKeyList .addAll(docKeys);
		}else{
			throw new InvalidParameterServerException("missing parent object");
		}

		return subKeyList;
	}
	
	@Override
	public List<BulletinPostBase> findAllTiersPostListByParentObjKey(Company company,User user, int parentObjKey, Project proj,boolean isDigestMode) throws ServerException {
		int userKey = user.getUserKey();
		List<String> parentKeyList = new LinkedList<String>();

		Doc doc = docIF.getDoc(company, parentObjKey);
		if (doc!=null){
			parentKeyList.add(""+doc.getDocObjKey());
		}else{
			Object _parent = objIF.getObject(company, parentObjKey);
			Topic _parentTopic;
			Task _parentTask ;
			if (ObjIFImpl.getObjType(_parent)== 3){
				_parentTask = (Task)_parent;
				if (_parentTask.getTaskBase().getUdaSet()!= 0){
					parentKeyList.add(""+_parentTask.getTaskObjKey());
				}else{
					parentKeyList = getSubKeyListByObject(company, user, _parentTask,proj);
					if(!parentKeyList.contains(""+_parentTask.getTaskObjKey())){
						parentKeyList.add(""+_parentTask.getTaskObjKey());
					}
				}
			}else if (ObjIFImpl.getObjType(_parent) == 2){
				_parentTopic = (Topic)_parent;
				parentKeyList = getSubKeyListByObject(company, user, _parentTopic,proj);
				if (!parentKeyList.contains(""+_parentTopic.getTopicObjKey())){
					parentKeyList.add(""+_parentTopic.getTopicObjKey());
				}
			}
		}

		List<BulletinPostBase> returnPostList = findPostListByParentKeysList(company.getCompanyKey(), userKey, isDigestMode, parentKeyList);

		return returnPostList;
	}

	@Override
	public List<BulletinPostBase> findPostListByParentKeysList(int companyKey, int userKey, boolean isDigestMode, List<String> parentKeyList) {
		Iterator _ite;
		StringBuilder _sb = new StringBuilder();
		_ite = parentKeyList.iterator();
		int count=1;
		while (_ite.hasNext()) {
			String key = (String) _ite.next();
			_sb.append(Integer.parseInt(key.trim()));
			if(count<parentKeyList.size()){
			  _sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();	
		String orderBy = " ORDER BY b.last_replied_at desc";
		Literal extraWhere;
		if (parentKeys.length()>0){
			extraWhere = new Literal(" AND parent_obj_key IN ("+parentKeys+")"+" AND is_digest_flag="+(isDigestMode?"'Y'":"'N'") + orderBy);
		}else{
			extraWhere = new Literal(orderBy);
		}
		return BulletinDao.findBulletinThreads(companyKey, userKey, extraWhere);
	}
	
	@Override
	public List<BulletinPostBase> findPostListByPostKeys(int companyKey, List<String> postKeys) {
		Iterator _ite;
		StringBuilder _sb = new StringBuilder();
		_ite = postKeys.iterator();
		int count=1;
		while (_ite.hasNext()) {
			String key = (String) _ite.next();
			_sb.append(Integer.parseInt(key.trim()));
			if(count<postKeys.size()){
			  _sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();	
		
		Literal extraWhere = new Literal(" AND bp_obj_key IN ("+parentKeys+")") ;
	
		return BulletinDao.findBulletinPostBases(companyKey, extraWhere);
	}

	BulletinRole getBulletinRoleByUser(int companyKey, int bbObjKey, int userKey) {
		  return BulletinDao.loadBulletinRole(companyKey,bbObjKey,userKey);
	}
	
	
	@Override
    public boolean isIndependentBulletinBoard(BulletinBoard _board) {
		return _board.getProjObjKey()==0; 
	}

	@Override
	public void postProcessorForDigest(List<BulletinPostBase> posts, StringBuilder result, Locale locale, TimeZone timeZone,boolean removeQuote) {
		
		int markLen = QUOTE_FLAG.length();
		for(BulletinPostBase bpb:posts){
			String description = bpb.getDescription();
			String removedQuoteDescription = description.trim();
		    int quotePos = description.indexOf(QUOTE_FLAG);  
			int tmpQuotePos=quotePos;
			
			// find the last quote mark
			while( (tmpQuotePos=description.indexOf(QUOTE_FLAG, quotePos+markLen) )>0){
				quotePos=tmpQuotePos;
			}
			
			if(quotePos>0  && removeQuote){
				removedQuoteDescription= description.substring(quotePos+markLen);
				removedQuoteDescription = removedQuoteDescription.trim();
			}

			if(removedQuoteDescription.length() > 0 ){
				result.append(removedQuoteDescription);
			}

		}
	}

	@Override
	public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company, User user, boolean showsArchived) throws ServerException {
		return getAllBullietnBoardsByUserRole(company,user,showsArchived,null,null);
	}

	@Override
	public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company, User user, boolean showsArchived,Map<Integer, ProjectBase> ref_objKeyM2CompanyProj,Map<Integer, ProjectBase> ref_objKeyM2UserProj) throws ServerException {
		if(ref_objKeyM2CompanyProj==null){
			ref_objKeyM2CompanyProj= projectIF.getObjKeyM2Project(company.getCompanyKey());
		}
		if(ref_objKeyM2UserProj==null){
			ref_objKeyM2UserProj = projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user);
		}
		
		List<BulletinBoard> bulletinBoards = loadAllBulletinBoards(company.getCompanyKey());
		Iterator it = bulletinBoards.iterator();
		while(it.hasNext()){
			BulletinBoard board = (BulletinBoard) it.next();
			//clear inaccessible and archived projBB
			if(board.getProjObjKey()> 0){
				if(!company.hasPMModule()&&!company.hasWMModule() && !company.hasAMModule()){
					it.remove();
					continue;
				}
				if(!ref_objKeyM2UserProj.containsKey(board.getProjObjKey()) && !board.inAccessList(user.getUserID()) ){
					it.remove();
					continue;
				}
				ProjectBase pb = ref_objKeyM2CompanyProj.get(board.getProjObjKey());
				if(pb == null || !showsArchived && pb.isClosedOrTerminated()){
					it.remove();
					continue;
				}
			}
		}
		
		return bulletinBoards;
	}
	@Override
	public List<BulletinPostBase> findBulletinPostBases(Company company, int userKey, String orderBy, String appendExtraWhere, int limlt, List<BulletinBoard> bulletinBoardsList) {

		int companyKey = company.getCompanyKey();
		StringBuilder _sb = new StringBuilder();
		Iterator _ite = bulletinBoardsList.iterator();
		BulletinBoard board;
		int count = 1;
		while (_ite.hasNext()) {
			board = (BulletinBoard) _ite.next();
			_sb.append(board.getBbObjKey());
			if (count < bulletinBoardsList.size()) {
				_sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();
		Literal extraLimlt = new Literal("" + limlt);
		String orderBysql = " ORDER BY " + orderBy;
		Literal extraWhere = null;
		if (parentKeys.length() > 0) {
			extraWhere = new Literal(" AND b.bb_obj_key IN (" + parentKeys + ") " + appendExtraWhere + orderBysql);
		} else {
			extraWhere = new Literal(appendExtraWhere + orderBysql);
		}
		return BulletinDao.findBulletinThreads(companyKey, userKey, extraWhere, extraLimlt);
	}
	@Override
	public List<BulletinPostBase> loadSubscribeBulletinPostBasesByUser(Company company, int userKey) {
		return findSubscribeBulletinPostBasesByUser(company, userKey, null);
	}

	@Override
	public List<BulletinPostBase> findSubscribeBulletinPostBasesByUser(Company company, int userKey, String extraWhere) {
		int companyKey = company.getCompanyKey();
		String sql = " AND b.bp_obj_key in " +
		             "(select bp_obj_key from  bulletin_subscription where  user_key = "+userKey+") " +
		             "\n AND b.parent_post_key = 0 " + 
		             " AND b.is_deleted_flag='N'";
		
		if(extraWhere != null){
			sql+=extraWhere;
		}
		Literal actualExtraWhere = new Literal(sql);

		return BulletinDao.loadSubscribeBulletinPostBases(companyKey, actualExtraWhere);
	}

	@Transactional
	@Override
	public void createSubscribe(int companyKey, int userKey, int bpObjKey) {
		BulletinDao.createSubscribe(companyKey,userKey,bpObjKey);
	}

	@Transactional
	@Override
	public void deleteSubscribe(int companyKey, int userKey, int bpObjKey) {
		BulletinDao.deleteSubscribe(companyKey,userKey,bpObjKey);		
	}

	@Transactional
	@Override
	public void createBulletinLog(int companyKey, int userKey, int bpObjKey) {
		BulletinDao.createBulletinLog(companyKey,userKey,bpObjKey);		
	}

	@Transactional
	@Override
	public void updateTopBulletinPost(BulletinPostBase bps, int companyKey) {
		BulletinDao.updateTopBulletinPost(bps, companyKey);
		
	}

     @Transactional
	 @Override
	public void updateBulletinPostDigestState(BulletinPostBase bps, int companyKey, String digestState) {
		BulletinDao.updateBulletinPostDigestState(bps, companyKey, digestState);	 
     }

}
