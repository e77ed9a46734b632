package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {

	private final static Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

	@Override
	public void removeSpTaskFundValue(int version, SPTaskBase oldSpTaskBase) {
		if(oldSpTaskBase == null) return;
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			
			// Funds that hold a value are reset to 0; empty funds keep the null marker.
			spProjDao.updateSpTaskAdditionalAttr(conn, oldSpTaskBase.getTaskObjKey(), version,
					oldSpTaskBase.getParentObjKey(),
					oldSpTaskBase.getIsArchivedFlag(),
					oldSpTaskBase.getHasTaskFlag(),
					oldSpTaskBase.getContainSubTaskFlag(),
					oldSpTaskBase.getAccessList(),
					oldSpTaskBase.getUserGroupAccessList(),
					oldSpTaskBase.getSubTeamAccessList(),
					!isNullSpValue(oldSpTaskBase.getGovCommissionedFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovGrantsFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovOthersFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovOwnedFund()) ? 0.0 : -99999.0);
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("removeSpTaskFundValue() failed ! ", e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public void restoreAggregatedBias(Company company, int projObjKey, int version, Collection<Integer> deletedTaskKeyList) {
		if(deletedTaskKeyList == null) return;
		
		List<SPTaskBase> spTaskList = new ArrayList<SPTaskBase>();
		for (int taskKey : deletedTaskKeyList) {
			SPTaskBase spTaskBase = getSPTask(taskKey, company.getCompanyKey(), version);
			if(spTaskBase == null) continue;
			spTaskList.add(spTaskBase); // keep the result in previous version.
			// clear fundings of spTask.
			removeSpTaskFundValue(version, spTaskBase);
		}
		
		// Aggregation errors are swallowed so the restore loop below still runs. Without it, tasks
		// would be left with zeroed funds.
		try {
			if (deletedTaskKeyList.size() > 0) {
				AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), projObjKey, version);
				agSpBia.aggregatedBias();
			}			
		} catch (Exception e) {
			// Ignore any errors here.
		}

		// Put back original values of spTaskBase.
		for (SPTaskBase spTaskBase : spTaskList) {
			if(spTaskBase != null) {
				pureRestoreSpTaskAdditionalAttr(spTaskBase, version);
			}
		}
	}
	
	protected static Set<Integer> pseudoRootBudgetSubjects = new LinkedHashSet<Integer>();
	
	protected static Set<Integer> nonPseudoRootBudgetSubjects = new LinkedHashSet<Integer>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2PseudoRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2TaxRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2NonPseudoRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	// Key : superSubject, Value : sub budget subjects
	protected static Map<Integer, List<Integer>> superM2SubBudgetSubjects = new HashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, Integer> subM2SuperBudgetSubject = new HashMap<Integer, Integer>();
	
	protected static Map<Integer, String> subjectNumberToName = new HashMap<Integer, String>();
	
	static {
		// Root Budget Subjects Initialization.
		for(int[] valuateType2RootSubjects : AppConstants.SP_VALUATE_TYPE_M2_PSEUDO_ROOT_BUDGET_SUBJECT) {
			int valuateType = valuateType2RootSubjects[0];
			
			List<Integer> pseudoRootSubjects = new ArrayList<Integer>();
			List<Integer> taxRootSubjects = new ArrayList<Integer>();
			for(int i=1; i<valuateType2RootSubjects.length; i++) {
				pseudoRootSubjects.add(valuateType2RootSubjects[i]);
				//非最後一個科目即為營業稅
				if(i != valuateType2RootSubjects.length - 1) {
					taxRootSubjects.add(valuateType2RootSubjects[i]);
				}
			}
			pseudoRootBudgetSubjects.addAll(pseudoRootSubjects);
			valuateTypeM2PseudoRootBudgetSubjects.put(valuateType, pseudoRootSubjects);
			valuateTypeM2TaxRootBudgetSubjects.put(valuateType, taxRootSubjects);
		}
		// Each row is {valuateType, rootSubject...}. Every root r is also registered as the pseudo
		// root -r. This loop depends on the pseudo loop above having run first.
		for(int[] valuateType2RootSubjects : AppConstants.SP_VALUATE_TYPE_M2_NON_PSEUDO_ROOT_BUDGET_SUBJECT) {
			int valuateType = valuateType2RootSubjects[0];
			List<Integer> pseudoRootSubjects = new ArrayList<Integer>();
			List<Integer> rootSubjects = new ArrayList<Integer>();
			for(int i=1; i<valuateType2RootSubjects.length; i++) {
				pseudoRootSubjects.add(-1 * valuateType2RootSubjects[i]);
				rootSubjects.add(valuateType2RootSubjects[i]);
			}
			pseudoRootBudgetSubjects.addAll(pseudoRootSubjects);
			nonPseudoRootBudgetSubjects.addAll(rootSubjects);

			// The valuate type must already be a row of the pseudo table, or get() returns null
			// and class initialisation fails. The negated subjects are put in front: row {t, x}
			// turns t's pseudo list [a, b] into [-x, a, b].
			valuateTypeM2PseudoRootBudgetSubjects.get(valuateType).addAll(0, pseudoRootSubjects);
			valuateTypeM2NonPseudoRootBudgetSubjects.put(valuateType, rootSubjects);
		}
		
		// Sub Budget Subjects Initialization.
		for(int[] super2SubSubjects : AppConstants.SP_SUPER_M2_SUB_BUDGET_SUBJECTS) {
			// Non childen super budget subjects.
			if(super2SubSubjects.length == 2 && super2SubSubjects[1] == 0) continue;
			
			int superSubject = super2SubSubjects[0];
			List<Integer> subSubjects = new ArrayList<Integer>();
			for(int i=1; i<super2SubSubjects.length; i++) {
				int subSubject = super2SubSubjects[i];
				subSubjects.add(subSubject);
				if(subSubject != 0) {
					subM2SuperBudgetSubject.put(subSubject, superSubject);
				}
			}
			
			superM2SubBudgetSubjects.put(superSubject, subSubjects);
		}
	}
	
	/**
	 * Returns a copy so callers can modify it without changing the shared set.
	 */
	public static Set<Integer> getPseudoRootBudgetSubjects() {
		return new LinkedHashSet<Integer>(pseudoRootBudgetSubjects);
	}
	
	public static Set<Integer> getNonPseudoRootBudgetSubjects() {
		return new LinkedHashSet<Integer>(nonPseudoRootBudgetSubjects);
	}
	
	public static boolean isPseudoRootBudgetSubject(int subject) {
		return pseudoRootBudgetSubjects.contains(subject);
	}
	
	public static boolean isPseudoRootBudget(SpBudget budget) {
		return isPseudoRootBudgetSubject(budget.getRootSubject());
	}
	
	public static boolean isNonPseudoRootBudgetSubject(int subject) {
		return nonPseudoRootBudgetSubjects.contains(subject);
	}
	
	public static boolean isNonPseudoRootBudget(SpBudget budget) {
		return isNonPseudoRootBudgetSubject(budget.getRootSubject());
	}
	
	public static boolean isRootBudgetSubject(int subject) {
		return isPseudoRootBudgetSubject(subject) || isNonPseudoRootBudgetSubject(subject);
	}
	
	public static List<Integer> getPseudoRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2PseudoRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2PseudoRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static List<Integer> getTaxRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2TaxRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2TaxRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static List<Integer> getNonPseudoRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2NonPseudoRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2NonPseudoRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static int getSuperBudgetSubject(int subSubject) {
		if(subM2SuperBudgetSubject.containsKey(subSubject)) {
			return subM2SuperBudgetSubject.get(subSubject);
		}
		
		// -1 means the subject has no parent.
		return -1;
	}
	
	public static List<Integer> getSubBudgetSubjects(int superSubject) {
		List<Integer> ret = new ArrayList<Integer>();
		if(superM2SubBudgetSubjects.containsKey(superSubject)) {
			ret.addAll(superM2SubBudgetSubjects.get(superSubject));
		}
		return ret;
	}
	
	/**
	 * A super subject of -1 stands for the top of the tree, whose children are the non-pseudo
	 * roots.
	 */
	public static boolean containsBudgetSubject(int superSubject, int subSubject) {
		if(superSubject == -1 && isNonPseudoRootBudgetSubject(subSubject)) {
			return true;
		}
		
		return getSubBudgetSubjects(superSubject).contains(subSubject);
	}
	
	public static int getRootBudgetSubject(int subject) {
		if(isRootBudgetSubject(subject)) {
			return subject;
		}
		
		// 若是樹中的節點,去 super matrix 中取得 root 是誰
		int ret = -1;
		// Climbs child-to-parent links to the topmost ancestor. It returns -1 for a subject that
		// is neither a root nor registered as a child. It ends only if the links contain no cycle.
		while(subM2SuperBudgetSubject.containsKey(subject)) {
			subject = subM2SuperBudgetSubject.get(subject);
			ret = subject;
		}
		return ret;
	}
	
	public static int getProjValuateType(int subject) {
		int rootSubject = getRootBudgetSubject(subject);
		
		// Pseudo lists are searched first. They also hold the negated non-pseudo roots, so -r
		// resolves to r's valuate type. It returns 0 when no list contains the root.
		for(int valuateType : valuateTypeM2PseudoRootBudgetSubjects.keySet()) {
			if(valuateTypeM2PseudoRootBudgetSubjects.get(valuateType).contains(rootSubject)) {
				return valuateType;
			}
		}
		
		for(int valuateType : valuateTypeM2NonPseudoRootBudgetSubjects.keySet()) {
			if(valuateTypeM2NonPseudoRootBudgetSubjects.get(valuateType).contains(rootSubject)) {
				return valuateType;
			}
		}
		
		return 0;
	}
	
	public static int getFirstNonPseudoBudgetSubjectOrderByValuateType(int valuateType) {
		// A return of 0 marks a valuate type without a defined first order.
		switch (valuateType) {
		case 1:
				return 2;
		case 2:
				return 1;
		case 3:
				return 1;
		default:
				return 0;
		}
	}
	
	public static int getFirstBudgetSubjectOrderBySubject(int subject) {
		// Pseudo roots always start at order 1, whatever their valuate type.
		if(isPseudoRootBudgetSubject(subject)) {
			return 1;
		}
		
		switch (getProjValuateType(subject)) {
			case 1:
					return 2;
			case 2:
					return 1;
			case 3:
					return 1;
			default:
					return 0;
		}
	}
	
	// Collects the sub-subject groups at the given order, walking down from the first non-pseudo order (up to order 4).
	public static List<List<Integer>> getBudgetSubjectsListByOrder(int valuateType, int order) {
		List<List<Integer>> ret = new ArrayList<List<Integer>>();
		
		int firstOrder = getFirstNonPseudoBudgetSubjectOrderByValuateType(valuateType);
		if(firstOrder == order) {
			ret.add(getNonPseudoRootBudgetSubjectsByValuateType(valuateType));
		} else if(firstOrder < order && order <= 4) {
			for(List<Integer> superSubjects : getBudgetSubjectsListByOrder(valuateType, order - 1)) {
				for(int superSubject : superSubjects) {
					List<Integer> subjects = getSubBudgetSubjects(superSubject);
					if(!subjects.isEmpty()) {
						ret.add(subjects);
					}
				}
			}
		}
		
		return ret;
	}
	
	public static boolean isCommissionedLaborInclueSubcontractBudgetSubject(int subject) {
		return subject == 305095 || subject == 10305090;
	}
	
	public static boolean isCommissionedLaborInclueSubcontractBudget(SpBudget budget) {
		// Archived budgets never count, even when the order-4 subject matches.
		return isCommissionedLaborInclueSubcontractBudgetSubject(budget.getOrder4Subject()) && !budget.isArchived();
	}
	
	@Override
	public List<SpBudget> getSpBudgets(Connection conn, int projObjKey, int version) throws ServerException {
		// A null conn means a connection is opened and closed here. Otherwise the caller owns the
		// connection and it stays open.
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) conn = tmDB.getConnection();
			return spProjDao.loadSpBudgetByProj(conn, projObjKey, version);
		} catch(Throwable t) {
			_cat.error("getSpBudgetsByProj()", t);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public List<SpBudget> getSpBudgetsByParentObjKey(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) conn = tmDB.getConnection();
			return spProjDao.loadSpBudgetsByParent(conn, projObjKey, parentObjKey, version);
		} catch(Throwable t) {
			_cat.error("getSpBudgetsByProj()", t);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public Map<Integer, SpBudget> getKeyM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		// A budget key loaded twice keeps the later budget. Iteration follows load order.
		Map<Integer, SpBudget> ret = new LinkedHashMap<Integer, SpBudget>();
		for(SpBudget budget : getSpBudgets(conn, projObjKey, version)) {
			ret.put(budget.getBudgetKey(), budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, SpBudget> getKeyM2SpBudgetByParent(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		Map<Integer, SpBudget> ret = new LinkedHashMap<Integer, SpBudget>();
		for(SpBudget budget : getSpBudgetsByParentObjKey(conn, projObjKey, parentObjKey, version)) {
			ret.put(budget.getBudgetKey(), budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projObjKey, int version, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = new LinkedHashMap<Integer, List<SpBudget>>();
		for(SpBudget budget : getSpBudgetsByParentObjKey(conn, projObjKey, parentObjKey, version)) {
			int rootSubject = budget.getRootSubject();
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
			ret.get(rootSubject).add(budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		Map<Integer, List<SpBudget>> ret = new LinkedHashMap<Integer, List<SpBudget>>();
		for(SpBudget budget : getSpBudgets(conn, projObjKey, version)) {
			int rootSubject = budget.getRootSubject();
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
			ret.get(rootSubject).add(budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projObjKey, int version, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = getRawRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
		for(int rootSubject : getNonPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		for(int rootSubject : getPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		// Every known root gets at least an empty list, so callers can call get() on a root
		// without a null check. Non-pseudo roots come first among the added keys.
		Map<Integer, List<SpBudget>> ret = getRawRootSubjectM2SpBudget(conn, projObjKey, version);
		for(int rootSubject : getNonPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		for(int rootSubject : getPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey, boolean isShowArchived) throws ServerException {
		if(!isShowArchived) {
			return getRootSubjectM2NonArchivedSpBudgetBySpProj(conn, spProjBase, parentObjKey);
		} else {
			return getRootSubjectM2SpBudgetBySpProj(conn, spProjBase, parentObjKey);
		}
	}

	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = getRootSubjectM2SpBudget(conn, spProjBase.getProjObjKey(), spProjBase.getVersion(), parentObjKey);
		
		// Types 1, 2 and 3 drop the roots of the other scheme and their negated pseudo roots. Type
		// 1 drops type 2's roots, while types 2 and 3 drop type 1's. Any other type yields an
		// empty map.
		if(spProjBase.getValuateType() == 1
				|| spProjBase.getValuateType() == 2
				|| spProjBase.getValuateType() == 3) {
			int excludedValuateType = spProjBase.getValuateType() == 1 ? 
					2 : 1;
			for(int rootSubject : getNonPseudoRootBudgetSubjectsByValuateType(excludedValuateType)) {
				ret.remove(rootSubject);
				ret.remove(rootSubject * -1);
			}
			
			if(spProjBase.getValuateType() == 2) {
				// 營業稅
				ret.remove(-11);
			}
		} else {
			ret.clear();
		}
		
		return ret;
	}

	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2NonArchivedSpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey) throws ServerException {
		// Archived budgets are removed in place from the lists of the returned map.
		Map<Integer, List<SpBudget>> ret = getRootSubjectM2SpBudgetBySpProj(conn, spProjBase, parentObjKey);
		for(List<SpBudget> budgets : ret.values()) {
			for(Iterator<SpBudget> budgetsItr = budgets.iterator(); 
					budgetsItr.hasNext();) {
				SpBudget budget = budgetsItr.next();
				if(budget.isArchived()) {
					budgetsItr.remove();
				}
			}
		}
		return ret;
	}
	
	@Override
	public SpBudget getSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		Map<Integer, List<SpBudget>> rootSubjectM2SpBudgets = getRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
		// Returns the first matching budget under this root, or null when there is none.
		if(rootSubjectM2SpBudgets.containsKey(300000)) {
			for(SpBudget budget : rootSubjectM2SpBudgets.get(300000)) {
				if(isCommissionedLaborInclueSubcontractBudget(budget)) {
					return budget;
				}
			}
		}
		return null;
	}
	
	@Override
	public List<SpBudget> getSpBudgetsOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int version) throws ServerException {
		List<SpBudget> ret = new ArrayList<SpBudget>();
		Map<Integer, List<SpBudget>> rootSubjectM2SpBudgets = getRootSubjectM2SpBudget(conn, projObjKey, version);
		if(rootSubjectM2SpBudgets.containsKey(300000)) {
			for(SpBudget budget : rootSubjectM2SpBudgets.get(300000)) {
				if(isCommissionedLaborInclueSubcontractBudget(budget)) {
					ret.add(budget);
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean hasSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		return getSpBudgetOfCommissionedLaborIncludeSubcontract(conn, projObjKey, parentObjKey, version) != null;
	}
	
	protected Object spBudgetSyncLock = new Object();
	
	@Override
	public void createPseudoSpBudgetsIfNotExisted(Connection conn, User user, int projObjKey, int objKey, int version) throws ServerException {
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}
			
			// The check-then-insert is serialized per instance so concurrent calls do not both
			// store the same missing pseudo root. The read goes through the same connection, so it
			// sees rows this transaction has not committed yet.
			synchronized (spBudgetSyncLock) {
				// This is a copy, so removeAll does not change the static set.
				Set<Integer> pseudoRootSubjects = getPseudoRootBudgetSubjects();
				pseudoRootSubjects.removeAll(getRawRootSubjectM2SpBudget(conn, projObjKey, version, objKey).keySet());
				
				for(int pseudoRootSubject : pseudoRootSubjects) {
					SpBudget budget = newSpBudgetInstance(user, projObjKey, objKey, version);
					budget.setOrder1Subject(pseudoRootSubject);
					
					storeSpBudget(conn, budget);
				}
			}
			
			// Commits only a connection opened here. A caller's connection is left for the caller
			// to commit or roll back.
			if(isLocalTrans) conn.commit();
		} catch (Throwable t) {
			_cat.error("createPseudoSpBudgetsIfNotExisted()", t);
			if(isLocalTrans) dbUtil.rollbackQuietly(conn);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}

}
