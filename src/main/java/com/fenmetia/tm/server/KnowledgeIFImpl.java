/*
 * Manages a per-company tree of knowledge categories, requests for viewing, and the access
 * filtering of full-text search hits. The class is itself a timestamped cache keyed by company
 * key: getKnowledgeRoot builds a KnowledgeRoot from the DAO on a miss and stores it. Create,
 * update, move and batch resequence remove that entry so the next read rebuilds the tree.
 * Request-for-viewing finders assemble an extra WHERE fragment as text and hand it to the DAO as a
 * Literal. For search results, getAuthorityObjKeyListBySearchResult and getUserHasOutProjEventList
 * produce lists that makeFilteredList then uses to keep, drop or queue each hit.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ReqForViewing;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.EventDaoIF;
import com.fenmetia.tm.data.dao.KnowledgeDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ReqForViewingDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.lucene.document.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KnowledgeIFImpl extends TimestampedObjectCacheManager<Integer, KnowledgeRoot> implements KnowledgeIF {
	private static final Logger _cat = LoggerFactory.getLogger(KnowledgeIFImpl.class);
	
	@Autowired
	private EventDaoIF eventDao;
	@Autowired
	private KnowledgeDaoIF KnowledgeDao;
	@Autowired
	private ReqForViewingDaoIF ReqForViewingDao;
	@Autowired
	private MarsDaoIF marsDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private BulletinIF bulletinIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private UserIF userIF = null;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private OrganizationIF organizationIF;

	/**
	 * Empty lifecycle hook; nothing is prepared up front because the cache fills lazily in
	 * getKnowledgeRoot.
	 */
	@Override
	public void start() {
	}
	

	@Override
	public void stop() {
	}

	/**
	 * Validates that item_name is present, then inserts a new category as the last child of its
	 * parent and returns its generated key. The sequence number comes from the cached tree, so a
	 * parent that has 3 children gives the new item seqNo 4.
	 */
	@Transactional
	@Override
	public int createKnowledge(User user, Company company, FormSetting fs)
			throws ValidationException {
		int companyKey = company.getCompanyKey();
		// Loaded before validation, so a cache miss rebuilds the tree even when the form then
		// fails.
		KnowledgeRoot knowledgeRoot = this.getKnowledgeRoot(company, user);
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(fs, "item_name", false, ve);
		if (ve.hasMessage()) {
			throw ve;
		} else {
			
			String dir_name = "";
			String dir_description = "";
			String isArchivedFlag = "N";
			String km = "knowledge_key";
			int knowledgeObjKey = 0;
			int parentObjKey = 0;
			
			// A missing parent_obj_key defaults to 0, which makes the new item a top-level
			// category.
			parentObjKey = fs.getInt("parent_obj_key",0);
			dir_name = fs.getValue("item_name");
			dir_description = fs.getValue("description");
			int seqNo = 0;
			TreeNode treeNode;
			// Key 0 addresses the tree's root node, so a top-level item counts the root's
			// children.
			if( parentObjKey == 0 ) {
				treeNode = knowledgeRoot.getTreeNode(0);
			} else {
				treeNode = knowledgeRoot.getTreeNode(parentObjKey);
			}
			
			// If the parent key is not in the cached tree, seqNo stays 0 and the row is inserted
			// with that value.
			if( treeNode != null ) {
				seqNo = treeNode.getChildrenSize()+1;
			}
			
			//Get the doc security policy.
			int docSecurityPolicy = fs.getInt("docSecurityPolicyKey", 0);
			
			// Keys come from the shared generator under the knowledge_key sequence name.
			knowledgeObjKey = genKey.genKey(km);
			KnowledgeDao.createKnowledge(companyKey, knowledgeObjKey, parentObjKey, seqNo, dir_name, dir_description, isArchivedFlag, docSecurityPolicy);
			
			//clean the cache so that the new km will displayed.
			removeCachedKnowledgeRoot(companyKey);
			return knowledgeObjKey;
		}
	}
	
	@Override
	public List<Knowledge> loadAllKnowledges( Company company) 
	{
		return loadAllKnowledges( company, company.getResourceBundle());
	}
	/**
	 * Items whose policy key is -1 get a localized display name from the given bundle; other
	 * policy names stay as loaded. A null or empty DAO result is returned unchanged.
	 */
	@Override
	public List<Knowledge> loadAllKnowledges( Company company, CtuResourceBundle rb) 
	{
		int companyKey = company.getCompanyKey();
		List allKM = null;		
		allKM = KnowledgeDao.loadAllKnowledges(companyKey);
		
		if (allKM != null && allKM.size() > 0){
			for(Iterator iter = allKM.iterator(); iter.hasNext();)
			{
				Knowledge knowledge = (Knowledge) iter.next();
				if ( knowledge.getDocSecurityPolicyKey() == -1 ){
		    		knowledge.setDocSecurityPolicyName(rb.getString("wm.label.doc_confidentiality_policy_inherited"));
				}
			}			
		}
		return allKM;
	}
	
	/**
	 * Reads one category and fills in the inherited-policy label the same way loadAllKnowledges
	 * does.
	 */
	@Override
	public Knowledge getKnowledge(User user, Company company, int kmObjKey) 
	{
		Knowledge km = null;
		CtuResourceBundle rb = null;
		
		// The label uses the user's bundle when a user is given and falls back to the company's
		// bundle when the user is null.
		if ( user != null ){
			rb = user.getResourceBundle();
    	}else{
    		rb = company.getResourceBundle();
    	}
		
		km = KnowledgeDao.loadKnowledge(company.getCompanyKey(), kmObjKey);
		if (km.getDocSecurityPolicyKey() == -1)
		{
    		km.setDocSecurityPolicyName(rb.getString("wm.label.doc_confidentiality_policy_inherited"));
		}
		return km;
	}
	/**
	 * Keeps the stored parent and sequence number from oldKnowledge, so only name, description and
	 * policy can change here; the archive flag is always written as N.
	 */
	@Transactional
	@Override
	public void updateKnowledge(User user, Company company,
			Knowledge oldKnowledge, FormSetting fs) throws ValidationException {
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(fs, "item_name", false, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		
		int companyKey = company.getCompanyKey();
		int knowledgeObjKey = oldKnowledge.getKnowledgeObjKey();
		int parentObjKey = oldKnowledge.getParentObjKey();
		int seqNO = oldKnowledge.getSeqNO();
		String name = fs.getValue("item_name");
		String desc = fs.getValue("description");
		String isArchived = "N";
		// A missing policy field is written as 0, not left at the old value.
		int docSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
		KnowledgeDao.updateKnowledge(companyKey, knowledgeObjKey, parentObjKey, seqNO, name, desc, isArchived, docSecurityPolicyKey);
		//clean the cache so that the updated km will displayed.
		removeCachedKnowledgeRoot(companyKey);
		
	}
	
	
	/**
	 * Renumbers the children of every parent that has at least one item, each parent once, then
	 * drops the cached tree.
	 */
	@Override
	public void batchSetSequenceOfKnowledges(Company company) {
	    
		KnowledgeRoot knowledgeRoot = this.getKnowledgeRoot(company);
		List allKnowledgeList = knowledgeRoot.getAllKnowledgeNodes();
		Iterator it = allKnowledgeList.iterator();
		// Parent keys are kept as decimal strings, so the contains check compares text such as
		// "12".
		List repeatList = new LinkedList();
		// Locks this service object, the same monitor moveKnowledges holds while it moves and
		// renumbers, so the two do not interleave within this instance.
		synchronized (this) {
			while(it.hasNext()) {
				TreeNode node = (TreeNode)it.next();
				Knowledge knowledge = (Knowledge) node.getValue();
				//if the parent node has already resort the children. Don't resort again.
				if( repeatList.contains(""+knowledge.getParentObjKey())) {
					continue;
				}
				resequenceKnowledges(knowledge.getParentObjKey());
				repeatList.add(""+knowledge.getParentObjKey());
			}
		}
		
		// Sequence numbers changed only in the database, so the cached tree is discarded to be
		// rebuilt on the next read.
		removeCachedKnowledgeRoot(company.getCompanyKey());
	}
	
	/**
	 * Resequence a set of km under one parent
	 * 
	 * @param parentObjKey
	 */
	@Transactional
	@Override
	public void resequenceKnowledges( int parentObjKey) 
	{
		List keys = KnowledgeDao.getKnowledgeObjKeys( parentObjKey);
		int seqNo = 1;
		for( Iterator ite=keys.iterator(); ite.hasNext(); ){
			int key = (Integer)ite.next();
			KnowledgeDao.updateKnowledgeSeqNo(key, seqNo++);
		}		
	}
	
	/**
	 * Moves the comma-separated keys in move_map under target_key, appending them after the
	 * target's current children, then renumbers the folder they left.
	 */
	@Transactional
	@Override
	public void moveKnowledges(User user, Company company, FormSetting fs) throws ServerException
	{
		KnowledgeRoot knowledgeRoot = this.getKnowledgeRoot(company,user);
		int companyKey = company.getCompanyKey();

		int target_key = fs.getInt("target_key", -1);
		int parent_key = fs.getInt("parent_map_key", -1);
		
		// Moving into the same parent is a no-op; this also returns when both fields are missing
		// and default to -1.
		if (target_key == parent_key)
		{
			return;
		}
		
		List moveKMList = CtuUtil.makeTokens(fs.getValue("move_map"), ",");
		Iterator it = moveKMList.iterator();
		String tmpKeyStr = "";
		// Every token is parsed before any row is written, so one non-numeric key aborts the whole
		// move with an invalid-parameter error and nothing is moved.
		while(it.hasNext())
		{
			try
			{
				tmpKeyStr = (String)it.next();
				int tmpIntKey = Integer.parseInt(tmpKeyStr);				
			}
			catch (NumberFormatException e)
			{
				_cat.info("<-accident->--Wrong Number:"+ tmpKeyStr);
				throw new InvalidParameterServerException("invalid key:"+tmpKeyStr);
			}			
		}
		
		TreeNode targetNode;
		// Key 0 addresses the root, so a move to the top level appends after the top-level items.
		if( target_key == 0 ) {
			targetNode = knowledgeRoot.getTreeNode(0);
		} else {
			targetNode = knowledgeRoot.getTreeNode(target_key);
		}
		
		synchronized (this) {
			it = moveKMList.iterator();
			int kmObjKey = 0;
			// Example: a target with 2 children and move_map "7,9" gives item 7 seqNo 3 and item 9
			// seqNo 4.
			int newSeqNo = targetNode.getChildrenSize()+1;
			while(it.hasNext())
			{
				kmObjKey = Integer.parseInt((String)it.next());
				KnowledgeDao.moveKnowledge(companyKey, kmObjKey, target_key, newSeqNo);
				newSeqNo++;
			}
			
			//resequence the folder from which the km move
			resequenceKnowledges(parent_key);
		}
		
		removeCachedKnowledgeRoot(companyKey);
	}
	
	/**
	 * Collects date errors in two scratch exceptions so that each date range reports at most one
	 * bad-format message. The order check for a range runs only when both its dates and its count
	 * parsed. The exception is returned, not thrown, so the caller tests hasMessage.
	 */
	@Override
	public ValidationException validationBeforeSearch(Company company, User user, FormSetting fs)
	{
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		ValidationException ve_1 = new ValidationException();
		ValidationException ve_2 = new ValidationException();

    	BasicValidation.validateDate(fs, "created_at_0", "created_at", true, true, ve_1);
    	BasicValidation.validateDate(fs, "created_at_1", "created_at", true, true, ve_1);
    	BasicValidation.validateInteger(fs, "created_at_2", "created_at", true, true, ve_1);
    	
    	BasicValidation.validateDate(fs, "last_modified_at_0", "last_modified_at", true, true, ve_2);
    	BasicValidation.validateDate(fs, "last_modified_at_1", "last_modified_at", true, true, ve_2);
    	BasicValidation.validateInteger(fs, "last_modified_at_2", "last_modified_at", true, true, ve_2);
    	
    	// Any format error in the created range is reported once, under created_at_0.
    	if (ve_1.hasMessage())
    	{
    		ve.addMessage("created_at_0", "created_at", true, "msg.validation.bad_date_format");
    	}
    	else
    	{
        	BasicValidation.validateDateOrder(fs, "created_at_1", "created_at_1", "created_at_0", "created_at_0", rb.getString("wm.label.created_at"), true, ve);
    	}

    	if (ve_2.hasMessage())
    	{
    		ve.addMessage("last_modified_at_0", "last_modified_at", true, "msg.validation.bad_date_format");
    	}
    	else
    	{
        	BasicValidation.validateDateOrder(fs, "last_modified_at_1", "last_modified_at_1", "last_modified_at_0", "last_modified_at_0", rb.getString("wm.label.last_modified_at"), true, ve);
    	}
    	
		BasicValidation.validateEmpty(fs, "query", false, ve);
		BasicValidation.validateEmpty(fs, "query_item", false, ve);
    	
    	return ve;
	}
	
	private int genReqForViewingKey(){
		int reqForViewingKey = 0;
    	synchronized(this)
    	{
    		reqForViewingKey = this.genKey.genKey("rfv_key");
    	}
    	return reqForViewingKey;
	}
	
	/**
	 * Requires a non-empty reason, then stores the request dated today in the company's time zone
	 * with the reason and note from the form, and returns the generated rfv_key.
	 */
	@Transactional
	@Override
	public int createReqForViewing(Company company, User user, int projObjKey, int objKey, String summary, int searchType, FormSetting fs) throws ValidationException {
		int companyKey = company.getCompanyKey();
		
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(fs, "reason", false, ve);
		
		if (ve.hasMessage()) {
			throw ve;
		}

		int reqForViewingKey = 0;

		CtuDate toDay = new CtuDate();
		toDay.setToToday(company.getTimeZone());
		
		reqForViewingKey = genKey.genKey("rfv_key");

		ReqForViewingDao.createReqForViewing(companyKey, reqForViewingKey, projObjKey, objKey, searchType, user.getUserKey(), toDay.getYYYYMMDD(), summary, fs.getValue("reason"), fs.getValue("note"));			
		
		return reqForViewingKey;
	}
	
	@Transactional
	@Override
	public void updateReqForViewing(Company company, int requestObjKey, int status, CtuDate expirationDate, CtuDate nowDate) throws ValidationException
	{
		int companyKey = company.getCompanyKey();
		// Both dates are stored as YYYYMMDD values.
		ReqForViewingDao.updateReqForViewingStatus(companyKey, requestObjKey, status, expirationDate.getYYYYMMDD(), nowDate.getYYYYMMDD());
	}
	
	@Override
	public Optional<ReqForViewing> getReqForViewingByReqForViewingKey(Company company, int reqForViewingKey) {
		// Any runtime exception from the DAO load is reported as an empty Optional instead of
		// propagating.
		try {
			return Optional.of(ReqForViewingDao.loadReqForViewing(company.getCompanyKey(), reqForViewingKey));
		} catch (RuntimeException re) {
			return Optional.empty();
		}
	}

	/**
	 * Returns the user's requests in status 0 or 1 created within a seven-day window that includes
	 * today.
	 */
	@Override
	public List<ReqForViewing> getReqForViewingsByUserKey(Company company, int userKey) 
	{
		int companyKey = company.getCompanyKey();
		List reqForViewingList = null;
		CtuDate toDay = new CtuDate();
		toDay.setToToday(company.getTimeZone());
		// Going back 6 days keeps today in the window: on day 10 the lower bound is day 4, giving
		// seven days.
		toDay.addDays(-6);//a week before now.
		StringBuilder _sb = new StringBuilder();
		_sb.append(" AND (r.status=");
		_sb.append(0);
		_sb.append(" OR r.status=");
		_sb.append(1);
		_sb.append(")");
		//We should get replies in this week and new query created before now.
		_sb.append(" AND r.created_at>=");
		_sb.append(toDay.getYYYYMMDD());
		reqForViewingList = findReqForViewingsByUser(companyKey, userKey, _sb.toString());			

		return reqForViewingList;
	}
	
	/**
	 * On a miss, builds the root from all company items, labelled with the user's bundle when a
	 * user is given, and builds its tree before storing it. A hit is stored again as the same
	 * object.
	 */
	@Override
	public KnowledgeRoot getKnowledgeRoot(Company company, User user) 
	{
		int companyKey = company.getCompanyKey();
		KnowledgeRoot knowledgeRoot = getCachedKnowledgeRoot(companyKey);
		if ( knowledgeRoot == null ){
			if ( user != null ){
				knowledgeRoot = new KnowledgeRoot(companyKey, this.loadAllKnowledges(company, user.getResourceBundle()));
			}else{
				knowledgeRoot = new KnowledgeRoot(companyKey, this.loadAllKnowledges(company));
			}

			knowledgeRoot.getKnowledgeTree(); //build the tree before caching
		}
		
		cacheKnowledgeRoot(companyKey, knowledgeRoot);
		return knowledgeRoot;
	}
	
	/**
	 * Same as the two-argument form, but a miss always labels inherited policies with the
	 * company's bundle.
	 */
	@Override
	public KnowledgeRoot getKnowledgeRoot(Company company) 
	{
		int companyKey = company.getCompanyKey();
		KnowledgeRoot knowledgeRoot = getCachedKnowledgeRoot(companyKey);
		if ( knowledgeRoot == null )
		{
			knowledgeRoot = new KnowledgeRoot(companyKey, this.loadAllKnowledges(company));
			knowledgeRoot.getKnowledgeTree(); //build the tree before caching
		}
		cacheKnowledgeRoot(companyKey, knowledgeRoot);
		return knowledgeRoot;
	}
	
	private void cacheKnowledgeRoot(int companyKey, KnowledgeRoot _kRoot) 
	{
		super.put(companyKey, _kRoot);
	}
	
	private KnowledgeRoot getCachedKnowledgeRoot( int companyKey) 
	{
		return super.get(companyKey);
	}
	
	private void removeCachedKnowledgeRoot( int companyKey) 
	{
		super.remove(companyKey);
	}
	
	/**
	 * Indexes the search hits by object key, then creates one request per key listed in
	 * apply_consult_key, appending each new request key as a string to reqForViewingKeyList.
	 * Returns how many keys were listed.
	 */
	@Transactional
	@Override
	public int batchCreateReqForViewings(Company company, User user, List TextSearchList, FormSetting fs, List reqForViewingKeyList) throws ServerException, ValidationException 
	{
		List objKeyList = CtuUtil.makeTokens(fs.getValue("apply_consult_key"), ",");
		HashMap findTypeMap = new HashMap();
		HashMap findProjKeyMap = new HashMap();
		HashMap findSummaryMap = new HashMap();
		
		//Itereate over all the search result to fill the search info
		CtuSearchDocument document;
		int searchType;
		for (Iterator iter = TextSearchList.iterator(); iter.hasNext();)
		{
			document = (CtuSearchDocument)iter.next();
			searchType = document.getType();
			findTypeMap.put(document.getObjKey(), searchType);
			findProjKeyMap.put(document.getObjKey(), document.getRootObjKey());
			// Types 5 and 6 take the hit's description as the request summary; every other type
			// takes its summary.
			if (searchType == 5 || searchType == 6 ){
				findSummaryMap.put(document.getObjKey(), document.getDescription());
			}else{
				findSummaryMap.put(document.getObjKey(), document.getSummary());
			}
		}
		//Create all the request for viewing
		for (Iterator iter = objKeyList.iterator(); iter.hasNext();)
		{
			// Every listed key must be numeric and must appear among the hits, since its type and
			// project are read back from the maps filled above.
			int objKey = Integer.parseInt((String)iter.next());
			int type = (Integer)findTypeMap.get(objKey);
			
			//We don't user the join attribute. Only consider the project.
			int projKey = (Integer)findProjKeyMap.get(objKey);
			
			//The summary is used for creating req for viewing.
			String summary = (String)findSummaryMap.get(objKey);
			// Type 1 hits use their own key as the project key, matching makeFilteredList, which
			// looks such hits up in the project map by obj_key.
			if (type == 1){
				projKey = objKey;
			}			
			// Each call validates the reason again, so an empty reason throws on the first key,
			// before any insert.
			int reqForViewingKey = createReqForViewing(company, user, projKey, objKey, summary, type, fs);
			reqForViewingKeyList.add(""+reqForViewingKey);			
		}

		return objKeyList.size();
	}

	/**
	 * Joins the active email of each listed project's owner, each followed by a comma, so two
	 * owners produce both values with a trailing comma. Keys not among the company's projects are
	 * skipped, and an owner of two listed projects appears twice.
	 */
	@Override
	public String getEmailToByProjOwnerKeyList(Company company, List applyProjKeyList) throws ServerException 
	{
		// A null or empty list returns an empty string without loading projects.
		if (applyProjKeyList == null || applyProjKeyList.size() == 0)
		{
			return "";
		}

		List copProjList = projectIF.getProjects(company.getCompanyKey());
		HashMap projKeyToProjBaseMap = new HashMap();
		String mailTo = "";

		for (Iterator iter = copProjList.iterator(); iter.hasNext(); ){
			ProjectBase projbase = (ProjectBase)iter.next();
			projKeyToProjBaseMap.put(""+projbase.getProjObjKey(), projbase);
		}
		
		for (Iterator iter = applyProjKeyList.iterator(); iter.hasNext(); ){
			String projKey = (String)iter.next();
			ProjectBase projbase = (ProjectBase)projKeyToProjBaseMap.get(projKey);			
			if (projbase == null) {
				continue;
			}
			User projOwner = userIF.getUserByUserKey(company, projbase.getProjOwnerKey());
			
			if (projOwner.getActiveEmail() != null){
				mailTo += projOwner.getActiveEmail() + ",";
			}
		}
		
		return mailTo;
	}

	/**
	 * Returns only requests in status 0 for the project.
	 */
	@Override
	public List<ReqForViewing> getReqForViewingsByProjKey(Company company, int projObjKey) 
	{
		int companyKey = company.getCompanyKey();
		StringBuilder _sb = new StringBuilder();
		_sb.append(" AND r.status=");
		_sb.append(0);

		return findReqForViewingsByProj(companyKey, projObjKey, _sb.toString());
	}
	
	/**
	 * Builds an extra condition from the comma-separated states field, so "1, 3" becomes AND
	 * (r.status=1 OR r.status=3), then bounds created_at by created_at_0 and created_at_1, both
	 * inclusive.
	 */
	@Override
	public List<ReqForViewing> findReqForViewingByUser(Company company, User user, FormSetting fs) throws ServerException 
	{
		String stateKeys = fs.getValue("states");
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();

		List reqForViewingList = null;
		StringBuilder _sb = new StringBuilder();
		List _sKeys = CtuUtil.makeTokens(stateKeys, ",");
		
		if (!_sKeys.isEmpty()){
			for (int i=0; i<_sKeys.size(); i++)
			{
				if (i == 0){
					_sb.append(" AND (");
				}else{
					_sb.append(" OR ");
				}
				// Each state passes through the lenient parseInt, so what is appended is always an
				// integer and a bad token becomes status 0.
				_sb.append("r.status="+parseInt(((String)_sKeys.get(i)).trim()));
				if (i == (_sKeys.size()-1)) {
					_sb.append(")");
				}
			}
		}
		
		String dayStr0 =  fs.getValue("created_at_0");
		String dayStr1 =  fs.getValue("created_at_1");
		
		CtuDate cdate0 = null;
		CtuDate cdate1 = null;
		
		// Both bounds are rendered in YYYYMMDD form before being appended to the condition.
		cdate0 = new CtuDate(dayStr0);
		cdate1 = new CtuDate(dayStr1);

		_sb.append(" AND r.created_at >= ");
		_sb.append(cdate0.getYYYYMMDD());

		_sb.append(" AND r.created_at <= ");
		_sb.append(cdate1.getYYYYMMDD());

		reqForViewingList = findReqForViewingsByUser(companyKey, userKey, _sb.toString());			

		return reqForViewingList;
	}
	
	/**
	 * Same condition building as findReqForViewingByUser, but states come from consult_state and
	 * the query is restricted to one project.
	 */
	@Override
	public List<ReqForViewing> findReqForViewingByProj(Company company, int projObjKey, FormSetting fs) throws ServerException 
	{
		String stateKeys = fs.getValue("consult_state");
		String dayStr0 =  fs.getValue("created_at_0");
		String dayStr1 =  fs.getValue("created_at_1");
		
		CtuDate cdate0 = null;
		CtuDate cdate1 = null;
		StringBuilder _sb = new StringBuilder();
		List _sKeys = CtuUtil.makeTokens(stateKeys, ",");
		
		if (!_sKeys.isEmpty()){
			for (int i=0; i<_sKeys.size(); i++)
			{
				if (i == 0){
					_sb.append(" AND (");
				}else{
					_sb.append(" OR ");
				}
				_sb.append("r.status="+parseInt(((String)_sKeys.get(i)).trim()));
				if (i == (_sKeys.size()-1)) {
					_sb.append(")");
				}
			}
		}
		
		cdate0 = new CtuDate(dayStr0);
		cdate1 = new CtuDate(dayStr1);

		_sb.append(" AND r.created_at >= ");
		_sb.append(cdate0.getYYYYMMDD());

		_sb.append(" AND r.created_at <= ");
		_sb.append(cdate1.getYYYYMMDD());
		
		int companyKey = company.getCompanyKey();
	
		List reqForViewingList = findReqForViewingsByProj(companyKey, projObjKey, _sb.toString());			
			
		return reqForViewingList;
	}
	
	/**
	 * Same condition building as findReqForViewingByProj, restricted to one object key instead of
	 * a project.
	 */
	@Override
	public List<ReqForViewing> findReqForViewingByObjKey(Company company, int objKey, FormSetting fs) 
	  throws ServerException 
	{
		String stateKeys = fs.getValue("consult_state");
		String dayStr0 =  fs.getValue("created_at_0");
		String dayStr1 =  fs.getValue("created_at_1");
		
		CtuDate cdate0 = null;
		CtuDate cdate1 = null;
		StringBuilder _sb = new StringBuilder();
		List _sKeys = CtuUtil.makeTokens(stateKeys, ",");
		
		if (!_sKeys.isEmpty()){
			for (int i=0; i<_sKeys.size(); i++)
			{
				if (i == 0){
					_sb.append(" AND (");
				}else{
					_sb.append(" OR ");
				}
				_sb.append("r.status="+parseInt(((String)_sKeys.get(i)).trim()));
				if (i == (_sKeys.size()-1)) {
					_sb.append(")");
				}
			}
		}
		
		cdate0 = new CtuDate(dayStr0);
		cdate1 = new CtuDate(dayStr1);

		_sb.append(" AND r.created_at >= ");
		_sb.append(cdate0.getYYYYMMDD());

		_sb.append(" AND r.created_at <= ");
		_sb.append(cdate1.getYYYYMMDD());
		
		int companyKey = company.getCompanyKey();
	
		List reqForViewingList = findReqForViewingsByObjKey(companyKey, objKey, _sb.toString());			
			
		return reqForViewingList;
	}
	
	/**
	 * Each of these three finders receives a fragment that its builder above starts with " AND"
	 * and passes it to the DAO wrapped in a Literal.
	 */
	private List<ReqForViewing> findReqForViewingsByProj(int companyKey, int projObjKey, String extraWhere) 
	{
		Literal _extraWhere = new Literal(extraWhere);
		return ReqForViewingDao.findRequestsByProj(companyKey, projObjKey, _extraWhere);
	}
	
	private List<ReqForViewing> findReqForViewingsByUser(int companyKey, int userKey, String extraWhere) 
	{
		Literal _extraWhere = new Literal(extraWhere);
		return ReqForViewingDao.findRequestsByUser(companyKey, userKey, _extraWhere);
	}

	private List<ReqForViewing> findReqForViewingsByObjKey(int companyKey, int objKey, String extraWhere) 
	{
		Literal _extraWhere = new Literal(extraWhere);
		return ReqForViewingDao.findRequestsByObjKey(companyKey, objKey, _extraWhere);
	}

	/**
	 * Applies one status to every request key in objKey: 1 when the form has agree, 2 for refuse,
	 * 3 for cancel, tested in that order, and 0 when none is present. Returns the number of keys.
	 */
	@Transactional
	@Override
	public int batchUpdateReqForViewings(Company company, User user, List allApplyReqForViewingList, FormSetting fs, List verifiedReqForViewingList) throws ValidationException 
	{
		List objKeyList = CtuUtil.makeTokens(fs.getValue("objKey"), ",");
		
		//collect the requests that were selected in objKey.
		if( allApplyReqForViewingList != null && verifiedReqForViewingList != null ) {
			for (Iterator iter = allApplyReqForViewingList.iterator(); iter.hasNext();) {
				ReqForViewing reqViewing = (ReqForViewing)iter.next();
				if( objKeyList.contains(""+reqViewing.getRequestObjKey())) {
					verifiedReqForViewingList.add(reqViewing);
				}
			}
		}
		
		int status = 0;
		if (fs.containsKey("agree")){
			status = 1;
		}else if (fs.containsKey("refuse")){
			status = 2;
		}else if (fs.containsKey("cancel")){
			status = 3;
		}
		
		//Get the expiration days. Default 7 days.
		int expDays = fs.getInt("expDate", 7);

		CtuDate expDate = new CtuDate();
		CtuDate nowDate = new CtuDate();
		expDate.setToToday();
		expDate.addDays(expDays);
		nowDate.setToToday();
		
		for (Iterator iter = objKeyList.iterator(); iter.hasNext();)
		{
			// A non-numeric key throws NumberFormatException partway through the loop.
			int requestObjKey = Integer.parseInt((String)iter.next());
			updateReqForViewing(company, requestObjKey, status, expDate, nowDate);
		}

		return objKeyList.size();
	}
	
	/**
	 * Keys are project keys as strings, matching how makeFilteredList looks up its root_obj_key
	 * and obj_key text fields.
	 */
	@Override
	public HashMap getProjKeyToProjBaseMap(Company company) 
	  throws ServerException
	{
		List copProjList = projectIF.getProjects(company.getCompanyKey());
		Iterator it = copProjList.iterator();
		HashMap keyToProjMap = new HashMap();
		while(it.hasNext())
		{
			ProjectBase base = (ProjectBase)it.next();
			keyToProjMap.put(""+base.getProjObjKey(), base);
		}
		
		// The company doc center is added too and replaces any project entry with the same key.
		ProjectBase docCenter = projectIF.getCompanyDocCenter(company.getCompanyKey());
		if( docCenter != null ) {
			keyToProjMap.put(""+docCenter.getProjObjKey(), docCenter);
		}
		
		return keyToProjMap;
	}
	
	/**
	 * Boards are keyed by their key as a string, as makeFilteredList looks them up by root_obj_key
	 * or bb_obj_key.
	 */
	@Override
	public HashMap getBoardKeyToBulletinBoardMap(Company company) 
	  throws ServerException
	{
		List copBoardList = bulletinIF.loadAllBulletinBoards(company.getCompanyKey());
		Iterator it = copBoardList.iterator();
		HashMap keyToBoardMap = new HashMap();
		while(it.hasNext())
		{
			BulletinBoard board = (BulletinBoard)it.next();
			keyToBoardMap.put(""+board.getBbObjKey(), board);
		}
		
		return keyToBoardMap;
	}
	
	/**
	 * True only when at least one project returned for the user has that user as its owner.
	 */
	@Override
	public boolean isUserHasResponsibleAnyProject(Company company, User user) throws ServerException 
	{
		List userInOnProjList = projectIF.getProjectsByUser(company.getCompanyKey(), user);
		if( userInOnProjList == null || userInOnProjList.size() == 0 ) {
			return false;
		}
		Iterator it = userInOnProjList.iterator();
		while( it.hasNext() ) {
			ProjectBase projbase = (ProjectBase)it.next();
			if( projbase.getProjOwnerKey() == user.getUserKey() ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Adds the node to treeList, then descends depth-first into its children when all items are
	 * shown, when its key is in kmKey1List, or when it is in kmKey2List and isPureDetailNoExpand
	 * is false. Children whose key is in avoidSelfKnowledge are skipped together with their
	 * subtrees. Example: avoidSelfKnowledge "5" drops child 5 and everything below it, but the
	 * node passed in is always added.
	 */
	@Override
	public void getTreeNodeToShow(Company company, List treeList, TreeNode knowledgeNode, 
			List kmKey1List, List kmKey2List, boolean isPureDetailNoExpand, boolean isAllKnowledgeShow, String avoidSelfKnowledge, User user, LicenseKey _licenseKey) 
    throws ServerException
	{
		Knowledge knowledge = (Knowledge)knowledgeNode.getValue();
		treeList.add(knowledgeNode);
		List avoidSelfTopicList = new LinkedList();
		boolean multiKnowledge = false;
		// A comma marks a list of keys to avoid; without one the value is treated as a single key.
		if( avoidSelfKnowledge != null && avoidSelfKnowledge.indexOf(',') != -1 ) {
			avoidSelfTopicList = CtuUtil.makeTokens(avoidSelfKnowledge,",");
			multiKnowledge = true;
		}
		
		if (isAllKnowledgeShow 
		|| (kmKey2List != null && kmKey2List.contains(""+knowledge.getKnowledgeObjKey()) && !isPureDetailNoExpand)
		|| (kmKey1List != null && kmKey1List.contains(""+knowledge.getKnowledgeObjKey()))
		){
			if( knowledgeNode.hasChildren() ) {
				Iterator ite = knowledgeNode.getChildren().iterator();
				while( ite.hasNext() ) 
				{
					TreeNode subTreeNode = (TreeNode)ite.next();					
					Knowledge subOneKnowledge = (Knowledge)subTreeNode.getValue(); 
					
					if( avoidSelfKnowledge == null || avoidSelfKnowledge.length() == 0 ) {
						getTreeNodeToShow(company, treeList, subTreeNode, kmKey1List, kmKey2List, isPureDetailNoExpand, isAllKnowledgeShow, avoidSelfKnowledge,user,_licenseKey); 
					}
					else if( multiKnowledge ) {
						if( avoidSelfTopicList.contains(""+subOneKnowledge.getKnowledgeObjKey()) ) {
							continue;
						}
						getTreeNodeToShow(company, treeList, subTreeNode, kmKey1List, kmKey2List, isPureDetailNoExpand, isAllKnowledgeShow, avoidSelfKnowledge,user,_licenseKey); 
					}
					else {
						// The single-key form is parsed for each child, so non-numeric text throws
						// NumberFormatException.
						int avoidTopicKey = Integer.parseInt(avoidSelfKnowledge);
						if(subOneKnowledge.getKnowledgeObjKey() == avoidTopicKey) {
							continue;
						}
						getTreeNodeToShow(company, treeList, subTreeNode, kmKey1List, kmKey2List, isPureDetailNoExpand, isAllKnowledgeShow, avoidSelfKnowledge,user,_licenseKey); 
					}					
				}
			}
		}
	}

	/**
	 * Flattens the tree for display, starting from the top-level list under key 0 and excluding
	 * the self keys at the top level as well as below.
	 */
	@Override
	public List getTreeNodeList(Company company, KnowledgeRoot treeRoot,
			List kmKey1List, List kmKey2List, boolean isPureDetailNoExpand,
			boolean isAllKnowledgesShow, String selfKnowledgeKey, User user, LicenseKey _licenseKey) 
	  throws ServerException
	{
		List baseTopics = treeRoot.getList(0);
		List treeList = new LinkedList();
		List selfKnowledgeKeyList = new LinkedList();
		boolean multiKnowledge = false;
		if( selfKnowledgeKey != null && selfKnowledgeKey.indexOf(',') != -1 ) {
			selfKnowledgeKeyList = CtuUtil.makeTokens(selfKnowledgeKey,",");
			multiKnowledge = true;
		}
		
		TreeNode tmpNode = null;
		Knowledge tmpKnowledge = null;
    	for (Iterator iter=baseTopics.iterator(); iter.hasNext();) 
    	{ 	
        	tmpNode = (TreeNode)iter.next();
        	tmpKnowledge = (Knowledge)tmpNode.getValue();
        	
        	if( multiKnowledge ) {
        		if( selfKnowledgeKeyList.contains(""+tmpKnowledge.getKnowledgeObjKey())) {
        			continue;
        		}
        		getTreeNodeToShow(company, treeList, tmpNode, kmKey1List, kmKey2List, isPureDetailNoExpand, isAllKnowledgesShow, selfKnowledgeKey,user,_licenseKey);
        	}
        	else {
	        	// Without a comma, a non-empty selfKnowledgeKey must be one integer or
	        	// Integer.parseInt throws.
	        	if( selfKnowledgeKey != null && selfKnowledgeKey.length() > 0 ) { 
					if(Integer.parseInt(selfKnowledgeKey) == tmpKnowledge.getKnowledgeObjKey()) 
						continue;
	        	}
	        	getTreeNodeToShow(company, treeList, tmpNode, kmKey1List, kmKey2List, isPureDetailNoExpand, isAllKnowledgesShow, selfKnowledgeKey,user,_licenseKey);
        	}
    	}
    	
    	return treeList;
	}
	
	/**
	 * Joins the string keys into an IN list, so ["3", "8"] becomes AND event_obj_key IN (3,8), and
	 * returns the events the DAO finds for the user.
	 */
	@Override
	public List<Event> findEventByEvnetKeysList(int companyKey, int userKey, List eventKeyList) 
	{
		StringBuilder _sb = new StringBuilder();
		Iterator _ite = eventKeyList.iterator();
		int count = 1;
		while( _ite.hasNext() ) 
		{
			String key = (String)_ite.next();
			_sb.append(key);
			// The comma goes between items only: with three keys, counts 1 and 2 append one and
			// count 3 does not.
			if( count < eventKeyList.size() ) {
				_sb.append(",");
			}
			count++;
		}
		String eventKeys = _sb.toString();
		Literal extraWhere = new Literal( " AND event_obj_key" + " IN (" + eventKeys + ")" );
		return eventDao.findEventList(companyKey, userKey, extraWhere);
	}
	
	/**
	 * Returns the types as strings because makeFilteredList tests verifySearchTypeList.contains
	 * against the string search_type.
	 */
	@Override
	public List getAllDocTypeList(){
		List allDocTypeList = new LinkedList();
		allDocTypeList.add("6");
		allDocTypeList.add("7");
		allDocTypeList.add("5");
		allDocTypeList.add("8");
		allDocTypeList.add("4");
		return allDocTypeList;
	}
	
	/**
	 * Get all the search types for verification, including the topic and task types.
	 */
	@Override
	public List getVerifySearchTypeList(){
		List tmpList = new LinkedList();
		tmpList.addAll(getAllDocTypeList());
		tmpList.add("2");
		tmpList.add("3");
		return tmpList;
	}
	
	/**
	 * Lenient parse: null or empty text yields 0 silently, and non-numeric text yields 0 with a
	 * warning.
	 */
	private int parseInt(String str){
		if( str == null || str.length() == 0 ) {
			return 0;
		}
		
		int value = 0;
 		try {
 			value = Integer.parseInt(str);
 		}catch (NumberFormatException ex) {
 			_cat.warn("~accident~ : parse int failed! NumberStr:"+str);
 			value = 0;
 		}
 		
 		return value;
	}
	
	/**
	 * Only obj_type "6" remaps search_type through the table, so type "2" becomes "6"; any other
	 * obj_type returns search_type unchanged. A type missing from the table becomes null.
	 */
	private String genDocKeyForSearchKeyTable(String obj_type, String search_type) {
		if( obj_type != null && !obj_type.equals("0") && obj_type.equals("6") ) {
			Map searchKeyTable = new HashMap();
			genDocKeyForSearchKeyTable(searchKeyTable);
			 
			search_type = (String)searchKeyTable.get(search_type);
		}
		
		return search_type;
	}
	
	
	/**
	 * Works in two passes. The first loads, once per project, the work package keys that topicIF
	 * returns for the user for every project with a type 2 or 3 hit. The second keeps the object
	 * key of each such hit found in its project's list.
	 */
	@Override
	public List<Integer> getAuthorityObjKeyListBySearchResult(Company company, User user,List<Document> searchResultList) throws ServerException
	{
		List authorityObjKeyList = new ArrayList();
		
		// A null result list yields an empty list.
		if (searchResultList == null){
			return authorityObjKeyList;	
		}

        // Apache Commons MultiValueMap keeps every value put under a key, so the repeated put
        // calls build one collection of work package keys per project.
        MultiValueMap validObjKeyListByProj = new MultiValueMap();
        
        List allSpecWorkPackageList;
        WorkPackage wp;
        
        for(Document doc:searchResultList){
        	int rootObjKey = parseInt(doc.get("root_obj_key"));
        	int searchType = parseInt(doc.get("type"));
            int objType = parseInt(doc.get("obj_type"));
            
            // A non-zero objType routes the type through the remap, which changes it only for
            // objType 6; the lenient parse turns a null from the table into 0.
            if( objType != 0 ) {
            	searchType = parseInt(genDocKeyForSearchKeyTable(""+objType, ""+searchType));
            }
            
            if((searchType == 2 || searchType == 3) && !validObjKeyListByProj.containsKey(rootObjKey))
            {
            	Project proj = projectIF.getProject(company, rootObjKey);
            	allSpecWorkPackageList  =  topicIF.getAllSpecWorkPackage(proj, user, false, false, false, true);
            	
            	for (Iterator iter = allSpecWorkPackageList.iterator(); iter.hasNext();)
                {
            		wp = (WorkPackage)iter.next();
            		validObjKeyListByProj.put(rootObjKey, wp.getWorkPackageKey());
                }            	
            }
        }
        
        
        for(Document doc:searchResultList){
        	int rootObjKey = parseInt(doc.get("root_obj_key"));
        	int searchType = parseInt(doc.get("type"));
        	int objKey = parseInt(doc.get("obj_key"));
        	int objType = parseInt(doc.get("obj_type"));
        	
            if( objType != 0 ) {
            	searchType =  parseInt(genDocKeyForSearchKeyTable(""+objType, ""+searchType));
            }
        	
        	// Only type 2 and 3 hits can enter the authority list.
        	if(searchType != 2 && searchType != 3)
        		continue;
        	
        	List validObjKeyList = (List)validObjKeyListByProj.get(rootObjKey);
        	
        	if(validObjKeyList!=null && validObjKeyList.contains(objKey))
        	{
        		authorityObjKeyList.add(objKey);
        	}
        }
        
        return authorityObjKeyList;
	}
		
	
	/**
	 * Fills the remap table used when obj_type is 6; it is rebuilt on every call to the
	 * two-argument overload.
	 */
	private void genDocKeyForSearchKeyTable(Map<String, String> table) {
		table.put("0", "4");
		table.put("1", "5");
		table.put("2", "6");
		table.put("3", "7");
		table.put("4", "8");
		
		table.put("5", "13");
		table.put("6", "14");
	}

	/**
	 * Decides for each hit whether it is listed, dropped, or queued for an access application in
	 * needApplyObjKeys. After remapping the type, hits are checked in order: type 12 through its
	 * bulletin board, type 14 dropped, classified, guest and type 10 exclusions, type 16 through
	 * its delivery, and all others through project access and authorityObjKeyList.
	 */
	@Override
	public List<Document> makeFilteredList(List<Document> originalList
							, Map<String,ProjectBase> keyToProjMap
							, Set<Integer> inMemberProjKeySet
							, Map<String,BulletinBoard> keyToBoardMap
			                , Map<Integer, Doc> keyToDocMap
							, Map<Integer,DocDelivery> keyToDocDeliveryMap
							, List userHasOutProjEventList
							, List<Integer> authorityObjKeyList
							, List verifySearchTypeList
							, Company company
							, User user
							, List needApplyObjKeys
			                , boolean isNeedAuthorityNotShow) throws ServerException
	{
		List filteredList = new ArrayList();
		
		// A null input yields an empty list.
		if (originalList == null) return filteredList;
		
		for (Document document : originalList) {
			String root_obj_key = document.get("root_obj_key");
			String topic_obj_key = document.get("topic_obj_key");
			String task_obj_key = document.get("task_obj_key");
			String uda_set = document.get("uda_set");
			String search_type = document.get("type");
			String obj_key = document.get("obj_key");
			String obj_type = document.get("obj_type");
			String bbObjKey = document.get("bb_obj_key");
			ProjectBase projBase = null;
			search_type = genDocKeyForSearchKeyTable(obj_type, search_type);
			
			// Type 1 hits are looked up in the project map by their own key, every other type by
			// its root key.
			if (Integer.parseInt(search_type) == 1) {
				projBase = keyToProjMap.get(obj_key);
			} else {
				projBase = keyToProjMap.get(root_obj_key);
			}
			
			// The board is found by root key first, then by bb_obj_key; a hit matching neither is
			// dropped.
			if (Integer.parseInt(search_type) == 12) {
				BulletinBoard bulletinBoard = keyToBoardMap.get(root_obj_key);
				if( bulletinBoard == null && bbObjKey != null && bbObjKey.length() > 0 ) {
					bulletinBoard = keyToBoardMap.get(bbObjKey);
				}
				if( bulletinBoard == null ) {
					continue;
				}
				
				// Boards with project key 0 are listed for admins, for any board type other than
				// C, or when BulletinPath allows browsing.
				if( bulletinBoard.getProjObjKey() == 0 ) {
					if(user.isAdmin() || !bulletinBoard.getBulletinType().equals("C") 
					||	new BulletinPath( company,user,bulletinBoard,0).canBrowse() ) {
						filteredList.add(document);
					}
					continue;
				}
				
				projBase = keyToProjMap.get(""+bulletinBoard.getProjObjKey());
				// Boards in a classified project need the user to be a member under the root or
				// object key; boards in other projects are listed.
				if( projBase != null && projBase.isClassified() ) {
					if(!inMemberProjKeySet.contains(Integer.valueOf(root_obj_key)) && 
							!inMemberProjKeySet.contains(Integer.valueOf(obj_key))) {
						continue;
					}
				}
				//if public all can see
				filteredList.add(document);
			} else if(Integer.parseInt(search_type) == 14) {
				// folder hits are not listed
			} else if((projBase != null && projBase.isClassified()  //deny the classified project doc if not in the project.
					   && !inMemberProjKeySet.contains(Integer.valueOf(root_obj_key)) 
					   && !inMemberProjKeySet.contains(Integer.valueOf(obj_key))) 
					|| (user.isGuest() //if is guest deny the doc not in the project.
						&& !inMemberProjKeySet.contains(Integer.valueOf(root_obj_key)) 
						&& !inMemberProjKeySet.contains(Integer.valueOf(obj_key)))
					|| (Integer.parseInt(search_type) == 10 
						&& root_obj_key.equals("0") && !userHasOutProjEventList.contains(obj_key))) {
				// Dropped: hits in a classified project the user is not a member of, guest hits
				// outside the user's projects, and type 10 hits with root 0 whose key is not in
				// userHasOutProjEventList.
				continue;
			} else if (Integer.parseInt(search_type) == 16){
				// Guests never see type 16 hits, while admins and the two roles see all of them.
				// Others see only hits with a loaded delivery; outside the project they must also
				// be on its access list, or the key is queued while the hit stays listed.
				if( user.isGuest() ) {
					continue;
				} else if( user.isAdmin() || user.hasRole("super_user") || user.hasRole("doc_delivery_admin") ) {
					filteredList.add(document);
					continue;
				} else {
					//if all upload doc authority check error,block the doc here.
					try {
						DocDelivery docDelivery = keyToDocDeliveryMap.get(Integer.parseInt(obj_key));
						if( docDelivery == null ) {
							continue;
						}
						
						//if not in the project need check the permission auth.
						if( !inMemberProjKeySet.contains(Integer.valueOf(root_obj_key))
						&&	!docDelivery.inAccessList(user)) {
							needApplyObjKeys.add(""+obj_key);
						}
						filteredList.add(document);
						continue;
					} catch( Exception e ) {
						continue;
					}
				}
			} else { //filter construction doc_lib doc.
				// need_authority selects between listing a hit directly and requiring an
				// application for it.
				boolean need_authority = false;
                // Public or classified projects that check neither topic nor task access list
                // verify-type hits without authority.
                if (projBase != null && (projBase.isPublic() || projBase.isClassified()) //public and classified project without topic and task access
                		&& !projBase.checkTopicAccess() && !projBase.checkTaskAccess()
                		&& verifySearchTypeList.contains(search_type)) {
                	need_authority = false;
		        } else if(Integer.parseInt(search_type) == 10) {
		        	need_authority = false;
		        } else if( (projBase != null && projBase.isDocHolder())
		        		|| inMemberProjKeySet.contains(Integer.valueOf(root_obj_key)) 
		        		|| inMemberProjKeySet.contains(Integer.valueOf(obj_key)) ) {
					//the object should be in the authority list, search type should be in verifySearchTypeList.
					if ((verifySearchTypeList.contains(search_type))
					&& (projBase != null && (projBase.checkTopicAccess() || projBase.checkTaskAccess()))) {
						if (!authorityObjKeyList.contains(parseInt(obj_key))) {
							need_authority = true;
						}
					}
		        } else {
	        		// Any other hit, outside the user's projects, needs authority.
	        		need_authority = true;
	        	}
	            
	            if (need_authority) {
	            	// Without the KM module, or for guests, such hits are dropped. Otherwise they
	            	// are listed only when isNeedAuthorityNotShow is true, and their key is queued
	            	// in either case.
	            	boolean isRightFeature = company.hasKMModule();
	            	if( !isRightFeature || user.isGuest() ) {
	            		continue;
	            	}
	            	if( isNeedAuthorityNotShow ) {
	            		filteredList.add(document);
	            	}
	            	needApplyObjKeys.add(""+obj_key);
	            } else {
	            	filteredList.add(document);
	            }
			}
		}
		
		return filteredList;
	}
	
	
	/**
	 * Collects type 10 hits with root key 0, asks the event query which of them the user gets, and
	 * returns those event keys as strings to match the string contains test in makeFilteredList.
	 */
	@Override
	public List getUserHasOutProjEventList(Company company, User user, final List resultList) {
		List searchKeyList = new LinkedList();
		List eventList = null;
		List returnKeyList = new LinkedList();

        for (Iterator _ite=resultList.iterator(); _ite.hasNext(); ){
			Document doc = (Document)_ite.next();
      		// Fields are read through getField(...).stringValue(), so each hit needs root_obj_key,
      		// type and obj_key.
      		int rootObjKey = Integer.parseInt(doc.getField("root_obj_key").stringValue());
      		int type = Integer.parseInt(doc.getField("type").stringValue());
      		int objKey = Integer.parseInt(doc.getField("obj_key").stringValue());
      		
      		if(type == 10 && rootObjKey == 0){
      			searchKeyList.add(""+objKey);
      		}
      	}
        
        // Returning early on no keys keeps the IN list below from ever being empty.
        if (searchKeyList.size() == 0){
        	return returnKeyList;
        }
		
		eventList = findEventByEvnetKeysList(company.getCompanyKey(), user.getUserKey(), searchKeyList);
		
		if (eventList == null){
        	return new LinkedList();
		}
		
		for (Iterator it = eventList.iterator(); it.hasNext();)
		{
			Event event = (Event) it.next();
			returnKeyList.add(""+event.getEventObjKey());
		}
		return returnKeyList;
	}
	
	
	/**
	 * Maps each type 12 hit's post key, as a string, to that post's knowledge types text. It
	 * returns an empty map when the list holds Doc objects or when no posts are found.
	 */
	private HashMap getBulletinKeyToKnowMap(int companyKey, List list, boolean docIsDocument) {
		HashMap bulletinKeyToKnowMap = new HashMap();
    	if( !docIsDocument ) {
    		return bulletinKeyToKnowMap;
    	}
    	
		List bulletinKeys = new LinkedList();
		
		for (Iterator it = list.iterator(); it.hasNext();) {
			Document document = (Document) it.next();
			int searchType = parseInt(""+document.get("type") );
			if (searchType == 12) {
				bulletinKeys.add(document.get("obj_key"));
			}
		}
		
		List postList = bulletinIF.findPostListByPostKeys(companyKey, bulletinKeys);
		if( postList == null || postList.size() == 0 ) {
			return new HashMap();
		}
		Iterator it = postList.iterator();
		while( it.hasNext() ) { 
			BulletinPostBase postBase = (BulletinPostBase)it.next();
			bulletinKeyToKnowMap.put(""+postBase.getBpObjKey(), postBase.getKnowledgeType());
		}
    	
    	return bulletinKeyToKnowMap;
	}
	
	/**
	 * Removes in place every item whose type is not selected in query_item. When categories are
	 * selected, it also removes items of a checked type whose knowledge types share no key with
	 * those categories and their descendants. Items are Lucene Documents when docIsDocument is
	 * true, else Doc objects whose doc type is converted to a search type.
	 */
	@Override
	public void filterSelectedItemAndKnowledge(Company company, FormSetting fs, List list, boolean docIsDocument) {
		List queryItemList = CtuUtil.makeTokens(fs.getValue("query_item"), ",");
		
    	//supplement sub category
        if (queryItemList.contains("2")){
     	   queryItemList.add("15");
        }

        if (queryItemList.contains("4")){
     	   queryItemList.add("5");
     	   queryItemList.add("6");
     	   queryItemList.add("8");
     	   queryItemList.add("13");
     	   queryItemList.add("14");
        }

		//filter the knowledge type if the item select this function
        KnowledgeRoot knowledgeRoot = this.getKnowledgeRoot(company);
    	List queryKnowList = CtuUtil.makeTokens(fs.getValue("knowledges"), ",");
    	List allKnowList = new LinkedList();
		// Each selected key adds itself and its descendants once; selecting 3 whose children are 7
		// and 9 gives ["3", "7", "9"].
		if( queryKnowList != null && queryKnowList.size() > 0 ) {
			for (Iterator it = queryKnowList.iterator(); it.hasNext();) {
				String knowledgeKeyStr = (String) it.next();
				int knowledgeKey = Integer.parseInt(knowledgeKeyStr);
				allKnowList.add(""+knowledgeKey);
				List tmpList = new LinkedList();
				TreeNode parentNode = knowledgeRoot.getTreeNode(knowledgeKey);
				knowledgeRoot.getAllChildren(tmpList, parentNode);
	            if (tmpList != null && tmpList.size() > 0) {
					for(int i=0;i<tmpList.size();i++){
						TreeNode node = (TreeNode)tmpList.get(i);
	                	Knowledge knowledge = (Knowledge)node.getValue();
	                	if (!allKnowList.contains(""+knowledge.getKnowledgeObjKey())){
							allKnowList.add(""+knowledge.getKnowledgeObjKey());
	                	}	                	
					}
	            }
			}
		}
    	
    	// Category filtering runs only when at least one category was selected; otherwise only the
    	// type filter applies.
    	boolean isNeedFilterKnowledge = allKnowList.size() > 0;
    	List mustCheckKnowledgeSearchTypeList = new LinkedList();
    	// The types to check are stored as Integers because searchType below is compared as an
    	// int.
    	for (int i=0;i<AppConstants.FILTER_KNOWLEDTE_TYPE.length;i++){
    		mustCheckKnowledgeSearchTypeList.add(Integer.valueOf(AppConstants.FILTER_KNOWLEDTE_TYPE[i]));
    	}
    	
    	//only filter when knowledge tree is selected
    	HashMap bulletinKeyToKnowMap = new HashMap();
    	if( isNeedFilterKnowledge ) {
    		bulletinKeyToKnowMap = getBulletinKeyToKnowMap(company.getCompanyKey(), list, docIsDocument);
    	}
		
    	Document document;
    	Doc doc;
    	int searchType;
    	String knowledgesStr;
		for (Iterator it = list.iterator(); it.hasNext();) {
			if( docIsDocument ) {
				document = (Document) it.next();
				searchType = parseInt(""+document.get("type") );
				// Type 12 hits take their knowledge types from the post map built above, with
				// empty text when the post was not found.
				if( searchType == 12 ) {
					knowledgesStr = (bulletinKeyToKnowMap.get(document.get("obj_key")) != null) ?
							(String)bulletinKeyToKnowMap.get(document.get("obj_key")):"";
				}
				else {
					knowledgesStr = document.get("knowledge_types");
				}
			} else {
				doc = (Doc) it.next();
				searchType = AppUtil.convertDocTypeToSearchType(doc.getDocType());
				knowledgesStr = doc.getKnowledgeTypes();
			}
			// The type filter applies to every item, whether or not categories are selected.
			if (!queryItemList.contains(""+searchType)){
				it.remove();
				continue;
			}
			
			if (isNeedFilterKnowledge && mustCheckKnowledgeSearchTypeList.contains(searchType)){
				// Empty knowledge types cannot match any category, so such items are removed.
				if (knowledgesStr == null || knowledgesStr.length() == 0){
					it.remove();
					continue;
				}
				
        		List knowTypeList = CtuUtil.makeTokens(knowledgesStr, ",");
        		Iterator kt = knowTypeList.iterator();
        		boolean isRemove = true;
        		while(kt.hasNext()){
        			String knowType = (String) kt.next();
        			// Tokens are trimmed, so "3, 7" matches both 3 and 7.
        			knowType = knowType.trim();
        			if (allKnowList.contains(knowType)){
    				   isRemove = false;
    				   break;
        			}
        		}
        		if (isRemove){
				   it.remove();
        		}
				
			}
		}    	

	}
	
	/**
	 * Writes every column the caller gives; the boolean is stored as Y or N, and the cache is
	 * dropped as in the form-based update.
	 */
	@Override
	@Transactional
	public void updateKnowledge(int companyKey, int knowledgeObjKey, int parentObjKey, int seqNO, String name, String description, boolean isArchived, int docSecurityPolicyKey)
	{
		String isArchivedFlag = "N";
		if (isArchived){
			isArchivedFlag = "Y";
		}
		
		KnowledgeDao.updateKnowledge(companyKey, knowledgeObjKey, parentObjKey, seqNO, name, description, isArchivedFlag, docSecurityPolicyKey);
		//clean the cache so that the updated km will displayed.
		removeCachedKnowledgeRoot(companyKey);
	}
	
	/**
	 * Find the manager of the meeting instance the request refers to.
	 */
	@Override
	public User findOwnerByReqForViewings(Company company, ReqForViewing req) throws ServerException
	{
		// The request's object key is used as the meeting instance key.
		MeetingInstanceBase meeting = marsDao.loadMeetingInstance(req.getObjKey());
		return userIF.getUserByUserKey(company, meeting.getManager());
	}
	
	/**
	 * Runs a basic search rooted at the company key and orgType joined by a comma, keeps type 22
	 * and 23 hits and, for type 22, only organizations of orgType. Hits that still need
	 * authorization after the permission check are removed, so only directly viewable hits are
	 * returned.
	 */
	@Override
	public List<CtuSearchDocument> searchObs(Company company, User user, int orgType, String queryString) throws ServerException
	{
		// A blank query returns an empty list without searching.
		if (StringUtil.isBlank(queryString)) {
			return new ArrayList<>();
		}
		String rootObjKeys = company.getCompanyKey() + "," + orgType;
		List list = searchIF.basicSearch(company, rootObjKeys, queryString);
		
		//keep only the hits of the two organization types, and only organizations of the wanted type
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			CtuSearchDocument searchDocument = (CtuSearchDocument)it.next();
			if( searchDocument.getType() != 23 && searchDocument.getType() != 22 ) {
				it.remove();
			}
			if( searchDocument.getType() == 22 && organizationIF.getOrganizationBase(company.getCompanyKey(),
					searchDocument.getObjKey()).getType() != orgType ) {
				it.remove();
			}
		}
		
		// The permission check must run before the loop below, which reads needAuthorization on
		// each remaining hit.
		searchIF.checkSearchResultPermission(list, user);
		Iterator it2 = list.iterator();
		while( it2.hasNext() ) {
			CtuSearchDocument searchDocument = (CtuSearchDocument)it2.next();
			if( searchDocument.needAuthorization() ) {
				it2.remove();
			}
		}
		return list;
	}
	
}
