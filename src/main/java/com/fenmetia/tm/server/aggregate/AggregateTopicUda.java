/*
 * Recomputes UDA values that roll up from child topics and work packages to their parent topics
 * and then to the project, and writes the results back. refreshAllTopicAggregateMain recomputes
 * every aggregate of a project in one batch. aggregatedByTopicAggregateUdaMain pushes a single
 * topic's change up its ancestor chain. Both collect pending results in an ordered map keyed
 * "uda_<udaNo>_<objKey>", group them per object into a 40-slot value array, rewrite each topic or
 * project row through the DAOs and evict the project cache. updateAggregatedUdaOfParentObject
 * instead carries values upward in a FormSetting, updating each parent topic and then the project
 * through topicIF and projectIF; the per-type arithmetic is delegated to AggregateTopicUdaUtil and
 * AggregateTaskUdaUtil.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire=Autowire.BY_TYPE)
public class AggregateTopicUda implements ConfigurableObject {
    
	/**
	 * Set once in the constructor; used only to log warnings for bad chain lookups and date
	 * conversions.
	 */
	private Logger _cat;
	@Autowired
    private ProjectDaoIF ProjectDao;
	
	@Autowired
    private TopicDaoIF TopicDao;
	
	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private UdaIF udaIF;
	
	@Autowired
	private TopicIF topicIF; 
	
	/**
	 * Helper that performs the topic-level aggregation arithmetic and writes results into the
	 * shared doAggregateMap or doAggregateTable; created per instance and holds no injected fields
	 * of its own here.
	 */
	private AggregateTopicUdaUtil agTopicUtil;
	
    public AggregateTopicUda() {
		_cat = LoggerFactory.getLogger(this.getClass());
		agTopicUtil = new AggregateTopicUdaUtil();
    }
    
    /**
     * Full batch refresh: finds topic UDAs that aggregate from here, groups the tree's objects by
     * parent, computes parent aggregates level by level up to the project, then writes every
     * collected value in one pass.
     */
    @Transactional
    public void refreshAllTopicAggregateMain(Project proj, Company company)
			throws ServerException {	
		List topisUdaDefList = proj.getProjUda().getTopicListUdaOrder();
		List aggregateFromHereList = new LinkedList();
		Map topicUdaDefTable = new HashMap();
		Set archivedKeySet = new HashSet();

		// Stays true only if no topic UDA has aggregateFromHere; in that case nothing is computed
		// or written and the method returns early.
		boolean notCanAggregate = true;
		for(int i=0;i<topisUdaDefList.size();i++){
			UdaDef udaDef = (UdaDef)topisUdaDefList.get(i);
			if(udaDef.aggregateFromHere()){
				aggregateFromHereList.add(udaDef);
				notCanAggregate = false;
			}
			// The table holds every topic UDA, not just aggregating ones, because project-level
			// steps look up a UDA's own parent UDA by reference number.
			topicUdaDefTable.put(udaDef.getUdaRefNo(),udaDef);
		}
		
		if (notCanAggregate) {
			topicUdaDefTable = null;
			aggregateFromHereList = null;
			return;
		}
		
		TreeRoot treeRoot = proj.getTreeRoot();
		// Objects in archivedKeySet are passed to the util so archived subtrees can be left out of
		// the sums.
		this.computeTopicParentAnyArchivedKeySet(treeRoot,archivedKeySet);
		int projObjKey = proj.getProjObjKey();
		List topicBaseList = new LinkedList();
		// Only three-tier projects fill topicBaseList; otherwise it stays empty, no parents are
		// grouped, and the run goes straight to a project-level pass over an empty child list.
		if (proj.getProjBase().isThreeTier()){
			List workpackageList = treeRoot.getAllValues();
			for(int j = 0;j<workpackageList.size();j++){
				WorkPackage wp = (WorkPackage)workpackageList.get(j);
				topicBaseList.add((TopicBase)wp);
			}
		}			
		
		// workPackageMap and parentTopicBaseMap are keyed by parent object key,
		// corelationTopicBaseMap maps a parent to its own parent, and doAggregateMap collects the
		// "uda_<udaNo>_<objKey>" results; LinkedHashMap keeps the insertion order used by the
		// later loops.
		LinkedHashMap workPackageMap = new LinkedHashMap();
		LinkedHashMap parentTopicBaseMap = new LinkedHashMap();
		LinkedHashMap corelationTopicBaseMap = new LinkedHashMap();
		
		LinkedHashMap doAggregateMap = new LinkedHashMap();
		LinkedList projKeyTopicBaselist = new LinkedList();		
		
		this.initRefreshAllTopicAggregateInfo(topicBaseList,treeRoot,workPackageMap,parentTopicBaseMap,
				corelationTopicBaseMap,projKeyTopicBaselist,projObjKey);
		
		List doAggregateTopicKeyList = new LinkedList();
		// First level: for every parent that holds a task-bearing child, aggregate all of that
		// parent's children; each parent key is appended to doAggregateTopicKeyList as the seed
		// for climbing upward.
		Iterator parentiKeys = workPackageMap.keySet().iterator();
		while (parentiKeys.hasNext()) {
			Integer parentObjKey = (Integer) parentiKeys.next();
			List aggregateTopicBaseList = (List) parentTopicBaseMap.get(parentObjKey);
	       	this.computeUpdateTopicAggregateBatchSub(company,proj.getProjBase(),parentObjKey,doAggregateTopicKeyList,
	       			aggregateFromHereList,aggregateTopicBaseList,doAggregateMap,topicUdaDefTable,archivedKeySet,false);
		}
		// Climbs from those parents toward the root and finishes with the project-level
		// aggregation; this must run before the write step so doAggregateMap is complete.
		doUpdateTopicAggregateBatch(company,proj.getProjBase(),doAggregateTopicKeyList,aggregateFromHereList,
					projKeyTopicBaselist,doAggregateMap,corelationTopicBaseMap,parentTopicBaseMap,topicUdaDefTable,archivedKeySet);

		// Persists every value gathered in doAggregateMap; objects not found in topicBaseList are
		// written as the project row.
		this.doUpdateTopicAggregateBatch(proj.getProjBase(), company, doAggregateMap,topicBaseList);
		
		doAggregateMap = null;
		topicBaseList = null;
		parentTopicBaseMap = null;
		projKeyTopicBaselist = null;
		aggregateFromHereList = null;
	}
    
    /**
     * Builds the set of archived objects together with all their descendants. For example, if A is
     * archived and has children B and C, the set ends as {A, B, C} even when B and C are not
     * archived themselves.
     */
    private void computeTopicParentAnyArchivedKeySet(TreeRoot treeRoot,Set archivedKeySet){  //动态计算父节点是否有下游是已归档的子主题、工作包
    	
    	List treeNodeChainList = treeRoot.getAllValues();   
    	Iterator it = treeNodeChainList.iterator();
    	while (it.hasNext()) {
    		TopicBase archivedTopicBase = (TopicBase) it.next();
    		int topicObjKey = archivedTopicBase.getTopicObjKey();
    		// A node already in the set lies under an archived ancestor whose subtree was added
    		// earlier, so walking it again would add nothing.
    		if (archivedKeySet.contains(topicObjKey)){
    			continue;
    		}
    		if (archivedTopicBase.isArchived()){
    			archivedKeySet.add(topicObjKey);
    			List tmpTreeNodeChainList = new LinkedList();
    			TreeNode treeNode = treeRoot.getTreeNode(topicObjKey);
    			treeRoot.getAllChildren(tmpTreeNodeChainList,treeNode);
    			Iterator it2 = tmpTreeNodeChainList.iterator();
    			while (it2.hasNext()) {
    				TreeNode tmpTreeNode = (TreeNode) it2.next();
    				archivedKeySet.add(tmpTreeNode.getNodeKey());
    			}
    		}
    	}
    }
    
    /**
     * Splits the objects into those directly under the project, kept only if not archived, and
     * those under a topic, grouped by parent. Task-bearing children also mark their parent in
     * workPakgeMap and, when that parent is not at top level, link it to its own parent so the
     * batch climb can continue.
     */
    @SuppressWarnings("unchecked")
	private void initRefreshAllTopicAggregateInfo(List<TopicBase> topicBaseList,TreeRoot treeRoot,
    		LinkedHashMap<Integer,List<TopicBase>> workPakgeMap,LinkedHashMap<Integer,List<TopicBase>> parentTopicBaseMap,
    		LinkedHashMap<Integer,TopicBase> corelationTopicBaseMap,LinkedList<TopicBase> projeKeyTopicBaselist,
    		int projObjKey){
    	Iterator it = topicBaseList.iterator();
    	while (it.hasNext()) {
    		TopicBase topicBase = (TopicBase) it.next();
    		int parentObjKey = topicBase.getParentObjKey();
    		// Archived top-level objects are dropped here so the project-level pass never sees
    		// them; children of topics are grouped regardless of archiving.
    		if (parentObjKey == projObjKey){
    			if (!topicBase.isArchived()) {
    				projeKeyTopicBaselist.add(topicBase);
				}
    			continue;
    		}else{    			
    			// Reuses the parent's existing list when present so all siblings end in one list;
    			// the put is harmless when the list was already stored.
    			List tmpTopicBaseList = new LinkedList<TopicBase>();
    			if (parentTopicBaseMap.containsKey(parentObjKey)){
    				tmpTopicBaseList = parentTopicBaseMap.get(parentObjKey);    				
    			} 
    			tmpTopicBaseList.add(topicBase);
    			parentTopicBaseMap.put(parentObjKey, tmpTopicBaseList);
    			if (topicBase.hasTask()){
    				List workPakgeList = new LinkedList<TopicBase>();
    				if (workPakgeMap.containsKey(parentObjKey)){
    					workPakgeList = workPakgeMap.get(parentObjKey);
    				}
    				workPakgeList.add(topicBase);
    				workPakgeMap.put(parentObjKey, workPakgeList);
    				// The parent must be in the tree, since its key is taken from a child that is
    				// itself in the tree.
    				TopicBase parentTopicBase = (TopicBase)treeRoot.getValue(parentObjKey);
    				// Top-level parents get no entry, which later stops the upward climb at them.
    				if (parentTopicBase.getParentObjKey()!= projObjKey){
    					TopicBase tempParentTopicBase = (TopicBase) treeRoot.getValue(parentTopicBase.getParentObjKey());
    					corelationTopicBaseMap.put(parentObjKey, tempParentTopicBase);
    				}
				}
    		}
    	}      	
    }
    
    /**
     * Writes the batch results: indexes the given objects by key, groups the pending values per
     * object, builds each object's UDA array and rewrites its row, then drops the project's cached
     * objects so later reads see the new values.
     */
    @Transactional
    private void doUpdateTopicAggregateBatch(ProjectBase projBase, Company company, LinkedHashMap<String,String> doAggregateTable, List<TopicBase> topicBaseList)throws ServerException{
    	
    	int companyKey = company.getCompanyKey();   	
    	// Only objects in topicBaseList can be matched here; any other key in the table, such as
    	// the project key, yields null below and is treated as the project.
    	Map topicBaseHashMap = new HashMap();
    	Iterator it = topicBaseList.iterator();
    	while (it.hasNext()) {
    		TopicBase topicBase = (TopicBase) it.next();
    		topicBaseHashMap.put(topicBase.getTopicObjKey(), topicBase);
    	}
    	
    	Map udaValueArrayInfoTable = new HashMap();
    	Iterator doIt  = doAggregateTable.keySet().iterator();
    	while (doIt.hasNext()) {
    		String key = (String) doIt.next();
    		// Table keys have the form "uda_<udaNo>_<objKey>", so token 2 is the object key and
    		// token 1 the UDA number.
    		int objKey = this.getTopicAggregateTableKey(2, key);
    		int udaNo  = this.getTopicAggregateTableKey(1, key);
    		String udaValue = (String) doAggregateTable.get(key);
    		Map udaValueTable = (Map) udaValueArrayInfoTable.get(objKey);
    		// Each object gets one map of udaNo to value, so several UDAs of the same object end
    		// up in a single row update.
    		if (udaValueTable == null){
    			udaValueTable = new HashMap();
    		}
    		udaValueTable.put(udaNo, udaValue);
    		udaValueArrayInfoTable.put(objKey, udaValueTable);
		}  
    	
    	Iterator uvait = udaValueArrayInfoTable.keySet().iterator();
    	while(uvait.hasNext()){
    		// Forty slots match the topic row's UDA columns; the project write uses only the first
    		// twenty.
    		String[] udaValueArray = new String[40];
    		Integer objKey = (Integer) uvait.next();
    		TopicBase topicBase = (TopicBase) topicBaseHashMap.get(objKey);
    		Map udaValueTable = (Map) udaValueArrayInfoTable.get(objKey);
    		this.computeTopicAggregateUdaArray(udaValueArray,udaValueTable,topicBase,projBase);
    		this.updateTopicAggregateDB(companyKey,projBase,topicBase,udaValueArray);
    	}
		// 刷新项目缓存
    	projectIF.removeCachedObjectsOfProject(company, projBase.getProjObjKey());
    }
    
    /**
     * Recursive upward climb: for each key just aggregated, looks up that object's own parent in
     * corelationTopicBaseMap and aggregates the parent's children, collecting the parent keys for
     * the next round. When a round yields no keys, it aggregates the top-level objects into the
     * project instead.
     */
    @Transactional
    private void doUpdateTopicAggregateBatch(Company company,ProjectBase proj,List<Integer> doAggregateTopicKeyList,List<UdaDef> aggregateFromHereList,
    		LinkedList<TopicBase> projKeyTopicBaselist,LinkedHashMap<String,String> doAggregateMap,LinkedHashMap<Integer,TopicBase> corelationTopicBaseMap,
    		LinkedHashMap<Integer,List<TopicBase>> parentTopicBaseMap,Map<Integer,UdaDef> topicUdaDefTable,Set archivedKeySet){
    	List topicBaseList = null;
    	// An empty list is the stop condition; it is reached when none of the previous keys has an
    	// entry in corelationTopicBaseMap. For W under T under G under the project, the rounds are
    	// [T], then [G], then [], which triggers the project pass.
    	if (doAggregateTopicKeyList.size() > 0){
    		List parentTopicObjKeysList = new LinkedList();

    		for (Iterator it = doAggregateTopicKeyList.iterator();it.hasNext();) {
    			int key = (Integer) it.next();
    			if (corelationTopicBaseMap.containsKey(key)) {
        			TopicBase parentTopicBase = (TopicBase) corelationTopicBaseMap.get(key);
        			int parentObjKey = parentTopicBase.getTopicObjKey();
        			if (parentTopicBaseMap.containsKey(parentObjKey)){
        				topicBaseList =  (List) parentTopicBaseMap.get(parentObjKey);
        				// computeUpdateTopicAggregateBatchSub appends parentObjKey to
        				// parentTopicObjKeysList, which becomes the input of the next recursion.
        				this.computeUpdateTopicAggregateBatchSub(company,proj,parentObjKey,parentTopicObjKeysList,
        						aggregateFromHereList,topicBaseList,doAggregateMap,topicUdaDefTable,archivedKeySet,false);
        			}
        		}
			}

    		this.doUpdateTopicAggregateBatch(company,proj,parentTopicObjKeysList,aggregateFromHereList,
    				projKeyTopicBaselist,doAggregateMap,corelationTopicBaseMap,parentTopicBaseMap,topicUdaDefTable,archivedKeySet);
    	}else {
    		// The project pass uses projKeyTopicBaselist and isByProject=true, so the util
    		// resolves the target UDA one level further up, from the topic UDA to the project UDA.
    		this.computeUpdateTopicAggregateBatchSub(company,proj,proj.getProjObjKey(),doAggregateTopicKeyList,
    				aggregateFromHereList,projKeyTopicBaselist,doAggregateMap,topicUdaDefTable,archivedKeySet,true);
		}
    	
    }
    
    /**
     * Records parentObjKey as aggregated, then for each aggregating UDA and each of its aggregate
     * types asks the util to compute the parent's value from aggregateTopicBaseList into
     * doAggregateMap.
     */
    private void computeUpdateTopicAggregateBatchSub(Company company,ProjectBase projBase,
    		Integer parentObjKey,List doAggregateTopicKeyList,List<UdaDef> aggregateFromHereList,List<TopicBase> aggregateTopicBaseList,
    		LinkedHashMap<String,String> doAggregateMap,Map<Integer,UdaDef> topicUdaDefTable, Set archivedKeySet,boolean isByProject){
    	// Added before any computation, so the key is listed even when a UDA yields no types.
    	doAggregateTopicKeyList.add(parentObjKey);
		for (Iterator it = aggregateFromHereList.iterator();it.hasNext();) {
			UdaDef topicUdaDef = (UdaDef) it.next(); 
			int udaRefNo = topicUdaDef.getUdaRefNo();
			List aggreTypeList = udaIF.getAggregatedUdaNoOrAggregatedTypeList(topicUdaDef, 0);
			Iterator aggreTypeItrator = aggreTypeList.iterator();
			while(aggreTypeItrator.hasNext()){				
				String aggreateType = (String)aggreTypeItrator.next(); 
				// The UDA on the parent level that receives this type of aggregate, such as the
				// topic UDA fed by a sum of work-package values.
				int aggregateUdaRefNo = topicUdaDef.getParentUdaRefNoForAggregation(aggreateType);
				int keyUdaRefNo = aggregateUdaRefNo;
				// For the project, the receiving UDA is looked up in topicUdaDefTable and its own
				// parent UDA for the same type becomes the key, one level higher. This assumes
				// that UDA is in the table.
				if (isByProject) {
					UdaDef keyUdaDef = (UdaDef) topicUdaDefTable.get(keyUdaRefNo);
					keyUdaRefNo = keyUdaDef.getParentUdaRefNoForAggregation(aggreateType);
				}
				agTopicUtil.computeTopicUdaAggregateUdaValueBatch(projBase,company,topicUdaDef,aggregateTopicBaseList,doAggregateMap,
						parentObjKey,udaRefNo,aggregateUdaRefNo,keyUdaRefNo,aggreateType,archivedKeySet);
			}
		}
    }
    
    /**
     * Incremental update after one topic changes or is created: compares the stored tree version
     * with the current database version. For each changed aggregating UDA, it updates the direct
     * parent or the project, then walks the remaining ancestors and finally the project, and
     * writes all values at once.
     */
    @Transactional
    public void aggregatedByTopicAggregateUdaMain(Project proj,TopicBase oldTopic,Company company,int topicKey,boolean isNotArchived,boolean isCreateTopic)
			throws ServerException {
    	List topisUdaDefList = proj.getProjUda().getTopicListUdaOrder();
    	
		Map topicUdaDefTable = new HashMap();
		boolean notCanAggregate = true;
		
		// add becomes 1 when the topic is not archived; it is passed to the project-level util
		// calls.
		int add = 0;
		if (isNotArchived){
			add = 1;
		}		

		for(int i=0;i<topisUdaDefList.size();i++){
			UdaDef udaDef = (UdaDef)topisUdaDefList.get(i);
			if(udaDef.aggregateFromHere()){		
				notCanAggregate = false;
			}
			topicUdaDefTable.put(udaDef.getUdaRefNo(),udaDef);
		}
		
		if (notCanAggregate) {
			return;
		}
		
		int companyKey = company.getCompanyKey();

		TreeRoot treeRoot = proj.getTreeRoot();  
		// sonTopicBase is the current database state and oldTopicBase the state still held in the
		// project tree. On creation there is no old state, so both refer to the same object.
		TopicBase sonTopicBase = this.topicIF.getTopicBase(companyKey, topicKey);
		TopicBase oldTopicBase = null;
		if (isCreateTopic){
			oldTopicBase = sonTopicBase;
		} else {
			oldTopicBase = (TopicBase) treeRoot.getValue(topicKey);
		}
		Map doAggregateTable = new LinkedHashMap();
		
	    // Only UDAs that aggregate from here are considered; others were only needed in
	    // topicUdaDefTable.
	    for (Iterator it = topisUdaDefList.iterator(); it.hasNext();) {
	    	UdaDef topicUdaDef = (UdaDef) it.next();  		
			if (!topicUdaDef.aggregateFromHere()){
				continue;
			}
			
			int udaRefNo = topicUdaDef.getUdaRefNo();
			int udaType = topicUdaDef.getUdaType();
			String newUdaValue = "";
			String oldUdaValue = "";
			
			// An archived topic contributes an empty value, so archiving or restoring shows up as
			// a change even when the stored value is unchanged.
			if (!sonTopicBase.isArchived()){
				newUdaValue = sonTopicBase.getUdaValue(udaRefNo);
			}
			
			if (!oldTopicBase.isArchived()){
				oldUdaValue = oldTopicBase.getUdaValue(udaRefNo);
			}
			
			// Skipped only when archiving state and trimmed value are both unchanged; creation
			// always proceeds because the new topic adds to counts and totals.
			if (oldTopicBase.isArchived() == sonTopicBase.isArchived() && newUdaValue.trim().equals(oldUdaValue.trim()) && !isCreateTopic){  //uda值无变化
				continue;
			}		
					
			// The aggregate types configured for this UDA, each with its own receiving UDA on the
			// parent level.
			List<String> aggreTypeList = (List<String>)udaIF.getAggregatedUdaNoOrAggregatedTypeList(topicUdaDef, 0);
			
			for(int index=0;index<aggreTypeList.size();index++){
				String aggregateType = (String)aggreTypeList.get(index); 
				int aggreUdaRefNo = topicUdaDef.getParentUdaRefNoForAggregation(aggregateType);
				
				// On creation only "avg" is recomputed; a null type is not skipped.
				if (isCreateTopic && aggregateType != null && !aggregateType.equals("avg")){    //新建主题时，只有avg需要累加子主题的父父项目以上的uda
					continue;
				}
				
				// A topic that has subtopics contributes its own aggregated value (the receiving
				// UDA) rather than its raw value. The replaced values are not reset, so they carry
				// into the next type of the loop.
				if (!sonTopicBase.isArchived() && sonTopicBase.hasTopic()){
					newUdaValue = sonTopicBase.getUdaValue(aggreUdaRefNo);
				}
				
				if (!oldTopicBase.isArchived() && oldTopicBase.hasTopic()){
					oldUdaValue = oldTopicBase.getUdaValue(aggreUdaRefNo);
				}
				
				Map aggregatUdaInfo = null;
				Object aggregattObj = null;
				
				// A top-level topic feeds the project directly; otherwise the parent topic from
				// the tree receives the old/new pair in an info map.
				if (sonTopicBase.getParentObjKey() == proj.getProjObjKey()){
					UdaDef aggregateUdaDef = (UdaDef) topicUdaDefTable.get(aggreUdaRefNo);
					aggregattObj = proj.getProjBase();
					agTopicUtil.computeTopicUdaAggregateUdaValueByProject(
							company, proj.getProjBase(), sonTopicBase, udaRefNo, add, doAggregateTable, aggregateType, 
							newUdaValue, aggregateUdaDef);
				} else {
					aggregattObj = treeRoot.getValue(sonTopicBase.getParentObjKey()); 
					aggregatUdaInfo = this.getTopicAggregateUdaInfo(oldUdaValue, newUdaValue, udaRefNo, aggreUdaRefNo);		
					agTopicUtil.computeUdaValueByTopicUdaAggregate(company,aggregattObj,aggregatUdaInfo,doAggregateTable,aggregateType,udaType,sonTopicBase);
				}				
			}
			// After the direct parent, the change keeps propagating to higher ancestors and then
			// the project.
			if (sonTopicBase.getParentObjKey() != proj.getProjObjKey()){
				TopicBase parentTopicBase = (TopicBase)treeRoot.getValue(sonTopicBase.getParentObjKey());
				List parnetTreeNodeLsit = new LinkedList();
				// getTreeNodeChain gives the chain to the grandparent, which the walk consumes
				// from its last element upward. When the parent sits directly under the project,
				// the list holds only the parent's own node.
				if (parentTopicBase.getParentObjKey() != proj.getProjObjKey()) {
					parnetTreeNodeLsit = treeRoot.getTreeNodeChain(parentTopicBase.getParentObjKey());
				} else {
					TreeNode treeNode = treeRoot.getTreeNode(parentTopicBase.getTopicObjKey());
					parnetTreeNodeLsit.add(treeNode);
				}
				this.aggregatedByTopicAggregateUda(company,proj.getProjBase(),parnetTreeNodeLsit,aggreTypeList,topicUdaDef,parentTopicBase,
						doAggregateTable,topicUdaDefTable,udaType,udaRefNo,add,isCreateTopic);				
			}
		} 	
	    
	    // All values gathered for every UDA and ancestor are written in one pass.
	    this.doUpdateTopicAggregate(proj.getProjBase(),company, doAggregateTable);	    
	}    
    
    /**
     * Like the batch writer, but loads the affected topics from the database by key; any key that
     * is not returned as a topic, such as the project key, is written as the project row.
     */
    @Transactional
    private void doUpdateTopicAggregate(ProjectBase projBase,Company company, Map<String,String> doAggregateTable) throws ServerException{
    	List topicKeysList = new LinkedList();
    	int companyKey = company.getCompanyKey();
    	for (Iterator it = doAggregateTable.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			// First pass only collects object keys, as strings, for a single lookup call.
			int objKey = this.getTopicAggregateTableKey(2, key);
			topicKeysList.add(Integer.toString(objKey));
		}    	
    	List topicBaseList = this.topicIF.getTopicsByTopicObjKeys(companyKey,topicKeysList);
    	
    	Map topicBaseHashMap = new HashMap();
    	Iterator it = topicBaseList.iterator();
    	while (it.hasNext()) {
    		TopicBase topicBase = (TopicBase) it.next();
    		topicBaseHashMap.put(topicBase.getTopicObjKey(), topicBase);
    	}
    	
    	// Groups the pending values per object so each row is rewritten once; the second pass over
    	// the table uses the same key parsing as the first.
    	Map udaValueArrayInfoTable = new HashMap();
    	Iterator doIt  = doAggregateTable.keySet().iterator();
    	while (doIt.hasNext()) {
    		String key = (String) doIt.next();
    		int objKey = this.getTopicAggregateTableKey(2, key);
    		int udaNo  = this.getTopicAggregateTableKey(1, key);
    		String udaValue = (String) doAggregateTable.get(key);
    		Map udaValueTable = (Map) udaValueArrayInfoTable.get(objKey);
    		if (udaValueTable == null){
    			udaValueTable = new HashMap();
    		}
    		udaValueTable.put(udaNo, udaValue);
    		udaValueArrayInfoTable.put(objKey, udaValueTable);
		}    	
    	
    	Iterator uvait = udaValueArrayInfoTable.keySet().iterator();
    	while(uvait.hasNext()){
    		String[] udaValueArray = new String[40];
    		Integer objKey = (Integer) uvait.next();
    		// A null topicBase selects the project branch in both computeTopicAggregateUdaArray
    		// and updateTopicAggregateDB.
    		TopicBase topicBase = (TopicBase) topicBaseHashMap.get(objKey);
    		Map udaValueTable = (Map) udaValueArrayInfoTable.get(objKey);
    		this.computeTopicAggregateUdaArray(udaValueArray,udaValueTable,topicBase,projBase);
    		this.updateTopicAggregateDB(companyKey,projBase,topicBase,udaValueArray);
    	}
    	// 刷新项目缓存
    	projectIF.removeCachedObjectsOfProject(company, projBase.getProjObjKey());
    }
    
    /**
     * Returns the integer at token index type of the "_"-separated key, or -1 if that token is
     * missing or not a number. For "uda_7_1052", type 1 gives 7 and type 2 gives 1052.
     */
    private int getTopicAggregateTableKey(int type,String key){
    	List keysList = CtuUtil.makeTokens(key, "_");
		try{
			return Integer.parseInt((String) keysList.get(type));
		}catch(Exception e){
			return -1;
		}				

    }
    
    /**
     * Fills udaValueArray with every UDA of one level, taking the pending value when there is one
     * and the stored value otherwise. The row update then rewrites all UDA columns without losing
     * untouched ones.
     */
    private void computeTopicAggregateUdaArray(String[] udaValueArray,Map<Integer,String> udaValueTable,TopicBase topicBase,ProjectBase projBase){
		// A topic uses level-1 UDAs; without a topic the array is built from the project's level-2
		// UDAs, whose positions fall in the first twenty slots that the project write reads.
		if(topicBase != null){	    
			String tmpUdaValue = "";
		    for(int udaRefNo:ProjUda.getAllUdaRefNoByUdaLevel(1)){
	    		if (udaValueTable.containsKey(udaRefNo)){
	    			tmpUdaValue = udaValueTable.get(udaRefNo);
	    		} else {
	    			tmpUdaValue = topicBase.getUdaValue(udaRefNo);
	    		}
		    	udaValueArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)] = tmpUdaValue;
	    	}
		} else{
	    	String tmpUdaValue = "";
		    for(int udaRefNo:ProjUda.getAllUdaRefNoByUdaLevel(2)){
	    		if (udaValueTable.containsKey(udaRefNo)){
	    			tmpUdaValue = udaValueTable.get(udaRefNo);
	    		} else {
	    			tmpUdaValue = projBase.getUdaValue(udaRefNo);
	    		}
		    	udaValueArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)] = tmpUdaValue;
	    	}
		}    		
    }
    
    @Transactional
    private void updateTopicAggregateDB(int companyKey, ProjectBase oldProj,TopicBase oldTb,String[] udaValues)
	{
     	// Both branches pass every non-UDA column through unchanged from the in-memory object, so
     	// only UDA columns take new values; stale object fields would overwrite newer database
     	// values.
     	if (oldTb != null){	
    	    TopicDao.updateTopic(oldTb.getTopicObjKey(), companyKey, oldTb.getTopicOwnerKey(),oldTb.getParentObjKey(), oldTb.getStateKey(), 
    	    		oldTb.getProcessKey(),oldTb.getProcessInstanceKey(), oldTb.getStateInstanceKey(),oldTb.getSeqNo(), 
    	    		oldTb.getIsArchivedFlag(),oldTb.getTopicSummary(),oldTb.getTopicDesc(), oldTb.getAccessList(), 
    	    		oldTb.getUserGroupAccessList(),oldTb.getSubTeamAccessList(), oldTb.getOrgAccessList(),
    	    		oldTb.getContainSubTopicFlag(), oldTb.getIsDocHolderFlag(),udaValues[0],udaValues[1],
    	    		udaValues[2],udaValues[3],udaValues[4],udaValues[5],udaValues[6],udaValues[7],udaValues[8],
    	    		udaValues[9],udaValues[10],udaValues[11],udaValues[12],udaValues[13],udaValues[14],udaValues[15],
    	    		udaValues[16],udaValues[17],udaValues[18],udaValues[19],udaValues[20],udaValues[21],udaValues[22],
    	    		udaValues[23],udaValues[24],udaValues[25],udaValues[26],udaValues[27],udaValues[28],udaValues[29],
    	    		udaValues[30],udaValues[31],udaValues[32],udaValues[33],udaValues[34],udaValues[35],udaValues[36],
    	    		udaValues[37],udaValues[38],udaValues[39], oldTb.getKnowledgeTypes(),oldTb.getIsMilestoneFlag(),
    	    		oldTb.getDocSecurityPolicyKey()); 
    	}else{
     		// The project update passes the twenty project UDA slots; date fields are converted
     		// with getYYYYMMDD and several labels are trimmed before saving.
     		ProjectDao.updateProjectBase(companyKey,oldProj.getProjObjKey(),oldProj.getProjName(),oldProj.getProjID(),
     	   			oldProj.getProjDesc(),oldProj.getProjOwnerKey(),oldProj.getProjOwnerID(),oldProj.getProjType(),
    				oldProj.getProjImportance(),oldProj.getProjSponsor().trim(),oldProj.getProjOfficeAddress(),
    				oldProj.getStartCtuDate().getYYYYMMDD(),oldProj.getEndCtuDate().getYYYYMMDD(),oldProj.getProjStatus(),
    				oldProj.getTopicLabel().trim(),oldProj.getTaskLabel().trim(),oldProj.getSecondTaskLabel().trim(),
    				oldProj.getThirdTaskLabel().trim(),oldProj.getFourthTaskLabel().trim(),oldProj.getFifthTaskLabel().trim(),
    				oldProj.getSixthTaskLabel().trim(),oldProj.getCheckTopicAccessFlag(),oldProj.getCheckTaskAccessFlag(),
    				oldProj.getIsThreeTierFlag(),oldProj.getTaskKeyIndex(),oldProj.getSecondTaskKeyIndex(),
    				oldProj.getThirdTaskKeyIndex(),oldProj.getFourthTaskKeyIndex(),oldProj.getFifthTaskKeyIndex(),
    				oldProj.getSixthTaskKeyIndex(),oldProj.getTaskSortingIndex(),oldProj.getSecondTaskSortingIndex(),
    				oldProj.getThirdTaskSortingIndex(),oldProj.getFourthTaskSortingIndex(),oldProj.getFifthTaskSortingIndex(),
    				oldProj.getSixthTaskSortingIndex(),oldProj.getTaskSortingOrder(),oldProj.getSecondTaskSortingOrder(),
    				oldProj.getThirdTaskSortingOrder(),oldProj.getFourthTaskSortingOrder(),oldProj.getFifthTaskSortingOrder(),
    				oldProj.getSixthTaskSortingOrder(),oldProj.getIsArchivedFlag(),oldProj.getIsGanttEnabledFlag(),
    				oldProj.getIsTaskFlowEnabledFlag(),oldProj.getIsTriggerEnabledFlag(),oldProj.getUseWorkingDayFlag(),
    				oldProj.getCpMarkedByFlag(), oldProj.getCpFloatCriteria(),oldProj.getEnabledUdaSets(),oldProj.getEnabledSdaSets(),
    				oldProj.getKnowledgeTypes(),oldProj.getStatisticReportKey(),oldProj.getProjResourceEnabledFlag(),
    				oldProj.getMarsEnabledFlag(),oldProj.getCostManagementEnableFlag(),oldProj.getDailyReportEnabledFlag(),
    				oldProj.getQualityIssueEnabledFlag(),oldProj.getProjPhotoEnabledFlag(),
    				oldProj.getCustomerKey(),oldProj.getObjective(), oldProj.getDeliverables(),
    				oldProj.getBudget(),oldProj.getResources(), oldProj.getAssumptions(), oldProj.getConstraints(),oldProj.getOthers(),
    				oldProj.getAuthorizedAt(),oldProj.getUdaSet0UniqueConstraint(),oldProj.getUdaSet1UniqueConstraint(),
    				oldProj.getUdaSet2UniqueConstraint(),oldProj.getUdaSet3UniqueConstraint(),oldProj.getUdaSet4UniqueConstraint(),
    				oldProj.getUdaSet6UniqueConstraint(),oldProj.getUdaSet7UniqueConstraint(),oldProj.getProcessKey(),
    				oldProj.getProcessInstanceKey(),oldProj.getStateInstanceKey(), oldProj.getSda0(), oldProj.getSda1(),
    				oldProj.getSda2(), oldProj.getSda3(), oldProj.getSda4(), oldProj.getSda5(), oldProj.getSda6(),
    				oldProj.getSda7(), oldProj.getSda8(), oldProj.getSda9(), oldProj.getSda10(), oldProj.getSda11(),
    				oldProj.getSda12(), oldProj.getSda13(), oldProj.getSda14(), oldProj.getSda15(), oldProj.getSda16(),
    				oldProj.getSda17(), oldProj.getSda18(), oldProj.getSda19(), udaValues[0], udaValues[1], udaValues[2], 
    				udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],
    				udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15], udaValues[16],
    				udaValues[17], udaValues[18], udaValues[19]);    	}
    		
    }
    
    /**
     * Pushes one UDA change up an ancestor list, from its last element to its first, then into the
     * project. At each step the object just updated becomes the source, its stored value the old
     * value and its freshly computed pending value the new one.
     */
    private void aggregatedByTopicAggregateUda(Company company,ProjectBase projBase,List<TreeNode> parentTreeNodeList,
    		List<String> typeList,UdaDef topicUdaDef,TopicBase sonTopicBase,
    		Map<String,String> doAggregateTable,Map<Integer,UdaDef> topicUdaDefTable, int udaType,int udaRefNo,int add,boolean isCreateTopic){
 		
		for(String aggregateType:typeList){
			
			// Same creation rule as the main loop: only "avg" types are processed for a new topic.
			if (isCreateTopic && aggregateType != null && !aggregateType.equals("avg")){
				continue;
			}
			
			int aggreageUdaNo = topicUdaDef.getParentUdaRefNoForAggregation(aggregateType);
			int sonTopicKey = sonTopicBase.getTopicObjKey();
			
			String oldValue = sonTopicBase.getUdaValue(aggreageUdaNo);
			// The new value is whatever was already computed for the starting topic in this run;
			// it is null if no entry exists for that key.
			String newValue = doAggregateTable.get("uda_" + aggreageUdaNo + "_" + sonTopicKey);
			Map aggregatUdaInfo = null;
			TopicBase formTopicBase = sonTopicBase;

			// Walks from the end of the list toward index 0, so values climb from the nearest
			// ancestor to the farthest.
			for(int index=parentTreeNodeList.size()-1;index>-1;index--){
				TreeNode parnetTreeNode = (TreeNode)parentTreeNodeList.get(index);
				TopicBase topicBase = (TopicBase)parnetTreeNode.getValue();
				
				aggregatUdaInfo = this.getTopicAggregateUdaInfo(oldValue, newValue, udaRefNo, aggreageUdaNo);	
				agTopicUtil.computeUdaValueByTopicUdaAggregate(company,topicBase,aggregatUdaInfo,doAggregateTable,aggregateType,udaType,formTopicBase);
				
				// Moves the source up one level so the next ancestor is fed from the one just
				// computed.
				sonTopicKey = topicBase.getTopicObjKey();
				formTopicBase = topicBase;
				oldValue = topicBase.getUdaValue(aggreageUdaNo);
				newValue = doAggregateTable.get("uda_" + aggreageUdaNo + "_" + sonTopicKey);
			}
			
			// After the walk, formTopicBase is the topmost ancestor handled and newValue its
			// pending value; the project UDA receiving this type comes from topicUdaDefTable.
			UdaDef projectAggregateUda = (UdaDef) topicUdaDefTable.get(aggreageUdaNo);
			agTopicUtil.computeTopicUdaAggregateUdaValueByProject(
					company, projBase, formTopicBase, udaRefNo, add, doAggregateTable, aggregateType, 
					newValue, projectAggregateUda);
		}
    }
    
    /**
     * Packs the old and new values with both UDA reference numbers into the map format the util
     * expects, using the keys "oldUdaValue", "newUdaValue", "aggreUdaRefNo" and "udaRefNo".
     */
    private Map getTopicAggregateUdaInfo(String oldValue,String newValue,int udaRefNo,int aggreUdaRefNo){
    	Map aggregatUdaInfo = new HashMap();    	
    	aggregatUdaInfo.put("oldUdaValue", oldValue);
    	aggregatUdaInfo.put("newUdaValue", newValue);
    	aggregatUdaInfo.put("aggreUdaRefNo", aggreUdaRefNo);
    	aggregatUdaInfo.put("udaRefNo", udaRefNo);
    	return aggregatUdaInfo;
    }
 
    /**
     * 沿树节点链逐级更新父节点的uda，最后更新项目的uda
     */
    @Transactional
    public void updateAggregatedUdaOfParentObject(Project project,int parent_obj_key,int topicObjKey,Company company,User user,FormSetting fs,String whoCall,int action)
			throws ValidationException, ServerException {
    	// Passed unchanged to every updateTopic call made through doUpdateParent.
    	boolean convection = false;
    	TreeRoot treeRoot =  project.getTreeRoot();
    	TreeNode treeNodeParent = null;
    	List treeNodeList = new ArrayList();
    	int projObjKey = project.getProjObjKey();
		// If the chain cannot be built, a warning is logged and the list stays empty, so no
		// parents and no project are updated.
		try{
			treeNodeList = treeRoot.getTreeNodeChain(topicObjKey);
		}catch (Exception ex){
			_cat.warn("invalid parameter");
		}		
        
		// Element i-1 of the chain is treated as the parent of element i, so index 0 is the
		// topmost ancestor. For chain [G, T, W] the pairs are (T, W) and then (G, T).
		if (parent_obj_key != projObjKey){
			for (int i=treeNodeList.size()-1; i>0; i--) {
				treeNodeParent = (TreeNode) treeNodeList.get(i-1);
				TreeNode treeNodeOldTopicBase = (TreeNode) treeNodeList.get(i);
				boolean isCreateTopicParent = false;
				TopicBase topicBase = (TopicBase) treeNodeParent.getValue();
				// Marks the direct parent of a newly created topic so the avg count for that
				// parent is adjusted by one.
				if (topicBase.getTopicObjKey() == parent_obj_key){
					isCreateTopicParent = true;
				}
				// doUpdateParent leaves the parent's new aggregated values in fs, so they become
				// the child values for the next pair up.
				this.doUpdateParent(user,fs,company,project,treeNodeOldTopicBase,treeNodeParent, whoCall,isCreateTopicParent,convection,action);
				// Above the first level the child is an ancestor that is not archived.
				fs.put("is_archived_flag", "N");
			}
			// Ensures the project step treats the child as not archived, even when the loop did
			// not run.
			fs.put("is_archived_flag", "N");
		}  
		
		boolean isCreateTopic = false;
		// A topic created directly under the project changes the project's avg count.
		if ((parent_obj_key == projObjKey)&& whoCall.equals("p_do_add_topic")){
			isCreateTopic = true;
		}
		
		if (treeNodeList.size()>0){
			TopicBase oldTopiBase = null; 
			
			// Either branch ends with the chain's first node, the topmost ancestor, which is the
			// child seen by the project update. Action 2 is passed instead of the caller's action.
			if(treeNodeParent == null){
				treeNodeParent = (TreeNode)treeNodeList.get(0); 
				oldTopiBase = (TopicBase)treeNodeParent.getValue();
			}else{
				oldTopiBase = (TopicBase)treeNodeParent.getValue();
			}
			this.updateAggregatedUdaOfProject(user,fs,company,project,oldTopiBase,whoCall,isCreateTopic,2);
		}		
	}
    
    /**
     * 当更新任务（概要任务）uda及是否归档变化，父主题或工作包需要重新计算uda时使用
     */
    @Transactional
	private void doUpdateParent(User user, FormSetting fs, Company company,
			 Project proj, TreeNode treeNodeOldTopicBase,
			TreeNode treeNodeParent, String whoCall,boolean isCreateTopicParent,boolean convection,int action)
			throws ValidationException, ServerException {
		
		// Recomputes the parent topic's aggregated UDAs from one child. fs carries the child's new
		// values in and the parent's results out; fs2 is the parent's full form with those results
		// merged in for topicIF.updateTopic.
		TopicBase parentTopic = (TopicBase)treeNodeParent.getValue();
		TopicBase oldTopic = (TopicBase)treeNodeOldTopicBase.getValue();
		List isAggregateList = new ArrayList();
		FormSetting fs2 = new FormSetting();
		String newUdaValue = "";
		String oldUdaValue = "";
		int newAvgCount = 0;
		int oldAvgCount = 0;
		// Assumes fs holds "is_archived_flag"; archived children contribute "" for max/min and "0"
		// otherwise.
		boolean isArchived = fs.getValue("is_archived_flag").equals("Y");
		List udaDefList = udaIF.getUdaDefs(company, parentTopic.getProjObjKey());
	
		// fs now describes the parent, so its own parent is the next target when the caller moves
		// up a level.
		fs.put("parent_obj_key", ""+parentTopic.getParentObjKey());
		
		for (int i=0; i<udaDefList.size(); i++) {
			UdaDef taskUda = (UdaDef) udaDefList.get(i);
			// Only UDA set 0 with aggregation enabled takes part; each of its aggregate types maps
			// to a topic UDA (aggreUdaRefNoInt) and from there to a project UDA (projectUdaRef).
			if (taskUda.getUdaSet() != 0){
				continue;
			}
			
			if (!taskUda.isAggregated()){
				continue;
			}
			int udaType = taskUda.getUdaType();
			List aggreTypeList = udaIF.getAggregatedUdaNoOrAggregatedTypeList(taskUda, 0);
			
			for(int j=0;j<aggreTypeList.size();j++){
				
				newUdaValue = "";
				oldUdaValue = "";
				newAvgCount = 0;
				oldAvgCount = 0;
				
				String computeTyp = ""+aggreTypeList.get(j);
				String aggreUdaRefNoString = ""+taskUda.getParentUdaRefNoForAggregation(computeTyp);
				// Remembered so that after the loop exactly these UDA keys are copied from fs into
				// fs2.
				isAggregateList.add("uda"+aggreUdaRefNoString);
				int aggreUdaRefNoInt = Integer.parseInt(aggreUdaRefNoString);					
				ProjUda projUda = proj.getProjUda();
				UdaDef topicUdaDef = projUda.getUdaDef(1, aggreUdaRefNoInt);
				int projectUdaRef = topicUdaDef.getParentUdaRefNoForAggregation(computeTyp);
		
				if(isArchived){
					if (computeTyp.equals("max") || computeTyp.equals("min")){
						newUdaValue = "";
					}else{
						newUdaValue = "0";
					}
				}else{
					if(!fs.getValue("uda"+aggreUdaRefNoString).equals("")){
						newUdaValue = fs.getValue("uda" + aggreUdaRefNoString);
					}
				}
				
				// The average divisor is the number of non-archived siblings under the child's
				// parent; new and old counts differ when a child enters or leaves that set.
				if (computeTyp.equals("avg")){
					List avgCountList = topicIF.getTopics(proj.getProjObjKey(),oldTopic.getParentObjKey() );
					int avgCount = this.getNotArchivedTopicCount(avgCountList);
					if (isCreateTopicParent){
						newAvgCount = avgCount;
						oldAvgCount = avgCount - 1;
					}else{
						newAvgCount = avgCount;
						oldAvgCount = avgCount;
					}	
					// For an update, the counts follow the archiving transition. If the child was
					// just archived and 3 siblings remain, new is 3 and old is 4; if it was
					// restored, old is one less and its old value counts as "0".
					if (whoCall.equals("p_update_topic")){
						if ((isArchived &&  oldTopic.isArchived())|| (!isArchived && !oldTopic.isArchived())){
							newAvgCount = avgCount;
							oldAvgCount = avgCount;
						}else if(isArchived && !oldTopic.isArchived()){
							newAvgCount = avgCount;
							oldAvgCount = avgCount + 1;
						}else if(!isArchived && oldTopic.isArchived()){
							newAvgCount = avgCount;
							oldAvgCount = avgCount - 1;
							oldUdaValue = "0";
						}
					}
				}
										
				// For a child that is not archived, the old value is its stored value of the
				// receiving UDA; in the restore case above oldTopic is archived, so "0" is kept.
				if (oldTopic != null && !oldTopic.isArchived()){
					oldUdaValue = oldTopic.getUdaValue(aggreUdaRefNoInt);
				}
				
				// When adding a task or topic, non-avg results start from the parent's current
				// value. Date UDAs (type 3) are converted to their database form, and a conversion
				// failure only logs and keeps the raw value.
				if (whoCall.equals("p_do_add_task") || whoCall.equals("p_do_add_topic")){
					if (!computeTyp.equals("avg")){
						String udaValue = parentTopic.getUdaValue(aggreUdaRefNoInt);
						if (udaType == 3) {
							try {
								if(udaValue != null && !udaValue.equals("")){
									CtuDate ctuDate = new CtuDate(Integer.parseInt(udaValue));
									udaValue = ctuDate.toDBValue();
								}
							} catch (Exception ex) {
								_cat.warn("Exception" + ":" + ex.toString());
							}
							fs.put("uda" + aggreUdaRefNoInt, udaValue);
						} else {
							fs.put("uda" + aggreUdaRefNoInt, udaValue);
						}
					}			
				}
				
				// For a new topic, non-avg types are not recomputed: sum with an empty parent
				// value becomes "0" for type 1 or "0.0" otherwise, and max/min keep the parent
				// value. All other cases go through AggregateTaskUdaUtil, which writes the result
				// into fs.
				if (whoCall.equals("p_do_add_topic") && (!computeTyp.equals("avg"))) {
					if (computeTyp.equals("sum")){
						if (fs.getValue("uda" + aggreUdaRefNoInt).equals("")) {
							if (udaType == 1) {
								fs.put("uda" + aggreUdaRefNoInt, "0");
							} else {
								fs.put("uda" + aggreUdaRefNoInt, "0.0");
							}
						} 
					}
				} else {
					AggregateTaskUdaUtil agTaskUtil = new AggregateTaskUdaUtil();
					agTaskUtil.computeUdaValueByTaskUdaAggregate(fs,company,
							0, aggreUdaRefNoInt,
							projectUdaRef,newUdaValue,
							oldUdaValue,
							newAvgCount, oldAvgCount,
							computeTyp, udaType, parentTopic,whoCall,action);
				}
			}
			
		}
		
		// fs2 starts from the parent's stored fields so the update preserves everything except the
		// aggregated UDAs copied in next.
		parentTopic.toFormSetting(fs2);
		
		Iterator isAggregateUdaIt = isAggregateList.iterator();
		while(isAggregateUdaIt.hasNext()){
			String udaKey = (String)isAggregateUdaIt.next();
			fs2.put(udaKey,fs.getValue(udaKey));
		}
		
		// access_list_all is set when either form's access list is "*".
		if (fs.getValue("access_list").trim().equals("*") || fs2.getValue("access_list").trim().equals("*")){
			fs2.put("access_list_all", "Y");
		}
		topicIF.updateTopic(user, company, proj, parentTopic,convection,fs2);

	}
    
    /**
     * 更新项目uda， 比如任务、工作包、子主题增、删、改、归档、不归档后
     */
    @Transactional
    private void updateAggregatedUdaOfProject(User user, FormSetting fs, Company company, Project proj,TopicBase oldTopicBase,String whoCall,boolean isCreateTopic, int action)throws ValidationException, ServerException {
    	// Same scheme as doUpdateParent, one level higher: the topmost ancestor is the child, and
    	// the project is updated through projectIF.updateProject with a fresh fs2 holding only
    	// project UDA keys plus the name and owner ID.
    	String newUdaValue = "";
    	String oldUdaValue = "";
    	String computeType = "";
    	String aggreUdaRefNoString = ""; 
    	int newAvgCount = 0;
    	int oldAvgCount = 0;
    	FormSetting fs2 = new FormSetting();
    	// fs holds the topmost ancestor's new values left by the parent walk, or the caller's
    	// values when no walk ran.
    	boolean isArchived = fs.getValue("is_archived_flag").equals("Y");
    	ProjectBase projBase = proj.getProjBase();
    	List udaDefList = udaIF.getUdaDefs(company, oldTopicBase.getProjObjKey());
    	
    	for (int i=0; i<udaDefList.size(); i++) {
    		UdaDef taskUda = (UdaDef) udaDefList.get(i);
    		if (taskUda.getUdaSet() != 0){
    			continue;
    		}
    		if (!taskUda.isAggregated()){
    			continue;
    		}
			int udaType = taskUda.getUdaType();
			List aggreTypeList = udaIF.getAggregatedUdaNoOrAggregatedTypeList(taskUda, 0);
			
			for(int j=0;j<aggreTypeList.size();j++){			
				newUdaValue = "";
	    		oldUdaValue = "";
	    		computeType = "";
	    		aggreUdaRefNoString = "";
	    		newAvgCount = 0;
	    		oldAvgCount = 0;
				
	    		computeType = ""+aggreTypeList.get(j);				
				// Receiving topic UDA for this type; its own parent UDA for the same type
				// (projectAggreUdaRefNoInt) is the project column that fs2 fills.
				aggreUdaRefNoString = Integer.toString(taskUda.getParentUdaRefNoForAggregation(computeType));
				
				//++++++++新的uda值+++++++++++
				if(isArchived){
					if (computeType.equals("max") || computeType.equals("min")){
						newUdaValue = "";
					}else{
						newUdaValue = "0";
					}
				}else{					
					if (!fs.getValue("uda" + aggreUdaRefNoString).equals("")) {
						newUdaValue = fs.getValue("uda" + aggreUdaRefNoString);
					}  
				}
				//++++++++++新的uda值  end++++++++++++++++

				//++++++++++++旧的uda值++++++++++++++++++++++++
				int aggreUdaRefNoInt = Integer.parseInt(aggreUdaRefNoString);
				// The average divisor here counts non-archived topics directly under the project,
				// adjusted on creation and on archiving changes like the parent-level case.
				if (computeType.equals("avg")){
					List avgCountList = new ArrayList();
					avgCountList = topicIF.getTopics(proj.getProjObjKey(), proj.getProjObjKey());
					int avgCount = this.getNotArchivedTopicCount(avgCountList);
					if (isCreateTopic){
						newAvgCount = avgCount;
						oldAvgCount = avgCount - 1;
					}else{
						newAvgCount = avgCount;
						oldAvgCount = avgCount;
					}	
					if (whoCall.equals("p_update_topic")){
						if ((isArchived &&  oldTopicBase.isArchived())|| (!isArchived && !oldTopicBase.isArchived())){
							newAvgCount = avgCount;
							oldAvgCount = avgCount;
						}else if(isArchived && !oldTopicBase.isArchived()){
							newAvgCount = avgCount;
							oldAvgCount = avgCount + 1;
						}else if(!isArchived && oldTopicBase.isArchived()){
							newAvgCount = avgCount;
							oldAvgCount = avgCount - 1;
						}
					}
				}
				// An archived old topic contributes "0".
				if (oldTopicBase.isArchived()) {
					oldUdaValue = "0";
				} else if (oldTopicBase != null){
    				oldUdaValue = oldTopicBase.getUdaValue(aggreUdaRefNoInt);
    			}
				//++++++++++++++旧的uda值   end+++++++++++++++++++++++++++++++++++
				
				UdaDef topicUdaDef = proj.getProjUda().getUdaDef(1, aggreUdaRefNoInt);
				int projectAggreUdaRefNoInt = topicUdaDef.getParentUdaRefNoForAggregation(computeType);
				
				// Pre-fills non-avg project values for additions and for whoCall "all", reading
				// the project by the topic UDA number and storing under the project UDA key; dates
				// are converted as in doUpdateParent.
				if ((whoCall.equals("p_do_add_task") || whoCall.equals("p_do_add_topic") || whoCall.equals("all"))
						&& (!computeType.equals("avg"))){
					String udaValue = projBase.getUdaValue(aggreUdaRefNoInt);
					if (udaType == 3) {
						try {
							if (udaValue != null && !udaValue.equals("")) {
								CtuDate ctuDate = new CtuDate(Integer.parseInt(udaValue));
								udaValue = ctuDate.toDBValue();
							}
						} catch (Exception ex) {
							_cat.warn("Exception" + ":" + ex.toString());
						}
						fs2.put("uda" + projectAggreUdaRefNoInt, udaValue);
					} else {
						fs2.put("uda" + projectAggreUdaRefNoInt, udaValue);
					}
				}
									
				// A new top-level topic leaves non-avg values as pre-filled, except an empty sum,
				// which becomes "0" or "0.0"; otherwise AggregateTaskUdaUtil computes the project
				// value into fs2.
				if (whoCall.equals("p_do_add_topic") && (!computeType.equals("avg"))) {
					if (whoCall.equals("p_do_add_topic") && computeType.equals("sum")){
						if (fs.getValue("uda" + aggreUdaRefNoInt).equals("")) {
							if (udaType == 1) {
								fs2.put("uda" + projectAggreUdaRefNoInt, "0");
							} else {
								fs2.put("uda" + projectAggreUdaRefNoInt, "0.0");
							}
						} 
					}
				} else {
					AggregateTaskUdaUtil agTaskUtil = new AggregateTaskUdaUtil();
					agTaskUtil.computeUdaValueByTaskUdaAggregate(fs2,company,0, aggreUdaRefNoInt,projectAggreUdaRefNoInt,
							newUdaValue,oldUdaValue,newAvgCount, oldAvgCount,computeType,udaType,projBase,whoCall,action);
				}
			}
			
		}		
		// Name and owner ID are added to the form alongside the computed UDA values before the
		// project update.
		fs2.put("proj_name", proj.getProjBase().getProjName());
		fs2.put("proj_owner_id", proj.getProjBase().getProjOwnerID());

		projectIF.updateProject(user, company, proj, fs2);		
	}
    
    /**
     * Counts entries that are not archived; an empty list gives 0.
     */
    private int getNotArchivedTopicCount(List tasksList){
    	int count = 0;
    	Iterator it = tasksList.iterator();
    	while (it.hasNext()) { 
    		TopicBase topicBase = (TopicBase) it.next();
    		if (!topicBase.isArchived()){
    			count ++;
    		}
    	}    	
    	return count;
    }
}
