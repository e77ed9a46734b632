/*
 * Manages a company's document security data and checks it against users. The data covers the
 * watermark and print rule for each confidentiality ID, named policies kept in a dense seqNo
 * order, the rules inside each policy, and confidentiality rows. Most data methods take a
 * Connection that may be null. When it is null they open one from tmDB, then commit or roll back
 * and close it themselves. Otherwise they join the caller's transaction and leave commit and close
 * to the caller, which is how these methods call one another on a single connection. The upload
 * methods tie a stored rule to a watermark image on disk, writing the rule first and moving files
 * after, so a file failure can roll the rule back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityDaoIF;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityPolicyRule;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds only injected collaborators and no mutable state of its own, so all data it handles lives
 * in the database and on disk.
 */
@Service
public class DocSecurityIFImpl implements DocSecurityIF {

	private static Logger log = LoggerFactory.getLogger(DocSecurityIFImpl.class);

	@Autowired
	private Application _app;
	@Autowired
	private DataSource tmDB;
	/**
	 * All persistence goes through this DAO; flag columns are passed as "Y"/"N" strings, and the
	 * list loaders take a name pattern where these methods pass "%" to mean every name.
	 */
	@Autowired
	private DocSecurityDaoIF DocSecurityDao;
	@Autowired
	private DBUtil dbUtil;
	/**
	 * Every new policy key, policy-rule key and confidentiality key is drawn from the one
	 * "doc_security_policy_key" counter through genDocSecurityKey, so the three kinds share a
	 * counter.
	 */
	@Autowired
	private GenKey genKey;

	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
	
	/**
	 * Used only by beAuthorizedByDocSecurityPolicyRule, to fetch the user's groups when the caller
	 * passes none.
	 */
	@Autowired(required = true)
	private UserIF userIF = null;


	/**
	 * A locally opened connection runs in auto-commit, so the counter advance is committed at
	 * once; with a caller's connection it belongs to that transaction. The initial -1 is never
	 * returned, because any failure throws instead.
	 */
	@Override
	public int genDocSecurityKey(Connection conn) throws com.fenmetia.framework.common.ServerException {
		int ret = -1;
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			ret = genKey.genKey(conn, "doc_security_policy_key");
			return ret;
		} catch (Throwable e) {
			log.warn("genDocSecurityKey", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}

	/**
	 * Returns 1 when a default rule was inserted and 0 when a rule already existed for this
	 * company key and confidentiality ID.
	 */
	@Override
	public int createDocSecurityRuleIfNotExist(Connection conn, int companyKey, int confObjID) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			int ret = 0;
			if (DocSecurityDao.loadDocSecurityRule(conn, companyKey, confObjID) == null) {
				// The default rule has all four flags "Y", an empty image name and label, and both
				// positions 0.
				DocSecurityDao.createDocSecurityRule(conn, companyKey, "Y", "Y", "Y", "Y", "", 0, "", 0, confObjID);
				ret = 1;
			}

			if (isLocalTrans) conn.commit();
			return ret;
		} catch (Throwable e) {
			log.warn("createDocSecurityRuleIfNotExist", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("createDocSecurityRuleIfNotExist", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("createDocSecurityRuleIfNotExist", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Overwrites the rule identified by company key and confidentiality ID, turning each boolean
	 * into "Y" or "N"; no existence check is made here.
	 */
	@Override
	public void updateDocSecurityRule(Connection conn, int companyKey, boolean addWatermark, boolean printable, 
			boolean showWatermarkImg, boolean showWatermarkLabel, String watermarkImg, int watermarkImgPos, String watermarkLabel, 
			int watermarkLabelPos, int confObjID) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityDao.updateDocSecurityRule(conn, companyKey, addWatermark? "Y": "N", 
				printable? "Y": "N", showWatermarkImg? "Y": "N", showWatermarkLabel? "Y": "N", watermarkImg, 
				watermarkImgPos, watermarkLabel, watermarkLabelPos, confObjID);

			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("updateDocSecurityRule", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("updateDocSecurityRule", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("updateDocSecurityRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Creates and reloads the default rule when none exists, so a first read also seeds the row;
	 * manual commit keeps the lookup, the insert and the reload in one transaction.
	 */
	@Override
	public DocSecurityRule getDocSecurityRule(Connection conn, int companyKey, int confObjID) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityRule dsr = DocSecurityDao.loadDocSecurityRule(conn, companyKey, confObjID);
			if (dsr == null) {
				// Passing conn keeps the insert inside this transaction; with a local connection
				// the commit below persists it.
				createDocSecurityRuleIfNotExist(conn, companyKey, confObjID);
				dsr = DocSecurityDao.loadDocSecurityRule(conn, companyKey, confObjID);
			}

			if (isLocalTrans) conn.commit();
			return dsr;
		} catch (Throwable e) {
			log.warn("getDocSecurityRule", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("getDocSecurityRule", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("getDocSecurityRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public DocSecurityPolicy getDocSecurityPolicy(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
		} catch (Throwable e) {
			log.warn("getDocSecurityPolicy", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("getDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * The two booleans become the DAO's "Y"/"N" filters for suspended and archived policies. The
	 * overload below passes false and false, and that active-only list is what seqNo renumbering
	 * and getDocSecurityPolicyByKeyStr work on.
	 */
	@Override
	public List<DocSecurityPolicy> loadDocSecurityPolicies(Connection conn, int companyKey, boolean includesSuspended, boolean includesArchived) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicies(conn, companyKey, "%", includesSuspended? "Y": "N", includesArchived? "Y": "N");
		} catch (Throwable e) {
			log.warn("loadDocSecurityPolicies", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadDocSecurityPolicies", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public List<DocSecurityPolicy> loadDocSecurityPolicies(Connection conn, int companyKey) throws com.fenmetia.framework.common.ServerException {
		return loadDocSecurityPolicies(conn, companyKey, false, false);
	}

	/**
	 * Keys the list by policyObjKey in a TreeMap, so iteration runs in ascending key order, not
	 * seqNo order; a repeated key would keep the later policy.
	 */
	@Override
	public Map<Integer, DocSecurityPolicy> loadObjKeyM2DocSecurityPolicy(Connection conn, int companyKey, boolean includesSuspended, boolean includesArchived) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			Map<Integer, DocSecurityPolicy> ret = new TreeMap<Integer, DocSecurityPolicy>();
			List<DocSecurityPolicy> policies = loadDocSecurityPolicies(conn, companyKey, includesSuspended, includesArchived);
			for (DocSecurityPolicy policy : policies) {
				ret.put(policy.getPolicyObjKey(), policy);
			}
			return ret;
 		} catch (Throwable e) {
			log.warn("loadObjKeyM2DocSecurityPolicy", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadObjKeyM2DocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public Map<Integer, DocSecurityPolicy> loadObjKeyM2DocSecurityPolicy(Connection conn, int companyKey) throws com.fenmetia.framework.common.ServerException {
		return loadObjKeyM2DocSecurityPolicy(conn, companyKey, false, false);
	}

	/**
	 * Active policies only, ordered by stored seqNo with 0 or negative values placed last; the
	 * exact ordering is in sortDocSecurityPolicyByExpectedSeqNo.
	 */
	@Override
	public List<DocSecurityPolicy> loadDocSecurityPoliciesSortedBySeqNo(Connection conn, int companyKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			List<DocSecurityPolicy> ret = sortDocSecurityPolicyBySeqNo(loadDocSecurityPolicies(conn, companyKey));

			if (isLocalTrans) conn.commit();
			return ret;
		} catch (Throwable e) {
			log.warn("loadDocSecurityPoliciesSortedBySeqNo", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("loadDocSecurityPoliciesSortedBySeqNo", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadDocSecurityPoliciesSortedBySeqNo", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Wraps likeName in "%" on both sides, so "ab" becomes "%ab%" and matches any name containing
	 * it.
	 */
	@Override
	public List<DocSecurityPolicy> loadDocSecurityPoliciesByLikeName(Connection conn, int companyKey, String likeName, boolean includesSuspended, boolean includesArchived) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicies(conn, companyKey, "%" + likeName + "%", includesSuspended? "Y": "N", includesArchived? "Y": "N");
		} catch (Throwable e) {
			log.warn("loadDocSecurityPoliciesByLikeName", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadDocSecurityPoliciesByLikeName", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Passes the name itself as the pattern, includes suspended ("Y") and excludes archived ("N").
	 * Name checks therefore count disabled policies but ignore archived ones, so an archived name
	 * can be used again.
	 */
	private List<DocSecurityPolicy> loadUnarchivedDocSecurityPoliciesByName(Connection conn, int companyKey, String name) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicies(conn, companyKey, name, "Y", "N");
		} catch (Throwable e) {
			log.warn("loadUnarchivedDocSecurityPoliciesByName", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadUnarchivedDocSecurityPoliciesByName", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * 
	 * @param conn
	 * @param companyKey
	 * @param name
	 * @throws com.fenmetia.framework.common.ServerException
	 * @return if the name is duplicated with other unarchived policies, return -1, else return the policyObjKey of the new policy.
	 */
	@Override
	public int createDocSecurityPolicy(Connection conn, int companyKey, String name) throws com.fenmetia.framework.common.ServerException {
		// New policies are stored with seqNo 0 and the suspended flag "Y", so they stay out of the
		// active list and its renumbering until enabled. On a duplicate name, -1 is returned
		// before any key is drawn.
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			// Check duplicate names
			boolean hasSameNamedPolicy = loadUnarchivedDocSecurityPoliciesByName(conn, companyKey, name).size() > 0;
			if (hasSameNamedPolicy) return -1;

			int policyObjKey = genDocSecurityKey(conn);
			DocSecurityDao.createDocSecurityPolicy(conn, companyKey, policyObjKey, name, 0, "Y", "N");
			
			if (isLocalTrans) conn.commit();
			return policyObjKey;
		} catch (Throwable e) {
			log.warn("createDocSecurityPolicy", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("createDocSecurityPolicy", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("createDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * 
	 * @param conn
	 * @param policyObjKey
	 * @param name
	 * @return 1 for sucessfully updated, -1 for the new name is duplicated with an existed name, 0 for nothing happened, -2 for not found.
	 * @throws com.fenmetia.framework.common.ServerException
	 */
	@Override
	public int updateDocSecurityPolicy(Connection conn, int companyKey, int policyObjKey, String name) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityPolicy policy = DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
			if (policy == null) return -2;
			// String.equals is exact, so a change of case alone still goes on to the duplicate
			// check.
			if (policy.getName().equals(name)) return 0;// The same name. Nothing happens.

			List<DocSecurityPolicy> sameNamedPolicies = loadUnarchivedDocSecurityPoliciesByName(conn, companyKey, name);
			// The search can return this policy itself. A single hit that is this same policy is
			// tolerated; a different first hit, or two or more hits, returns -1.
			if (sameNamedPolicies.size() > 0) {
				boolean isFirstPolicySame = sameNamedPolicies.get(0).getPolicyObjKey() == policy.getPolicyObjKey();
				if (!isFirstPolicySame || sameNamedPolicies.size() > 1) return -1;
			}

			// Only the name changes; seqNo and both flags are written back as loaded.
			DocSecurityDao.updateDocSecurityPolicy(conn, policy.getCompanyKey(), policy.getPolicyObjKey(), name, policy.getSeqNo(),
				policy.getIsSuspendedFlag(), policy.getIsArchivedFlag());

			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("updateDocSecurityPolicy", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("updateDocSecurityPolicy", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("updateDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Returns -1 for a missing policy, 0 if it is already enabled and 1 after enabling.
	 */
	@Override
	public int enableDocSecurityPolicy(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityPolicy policy = DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
			if (policy == null) return -1;// Not exist
			if (!policy.isSuspended()) return 0;// The same state. Nothing happens.

			// Clearing the suspended flag also writes seqNo 0, so the renumbering that follows
			// puts this policy after every policy that already has a positive seqNo. Example: with
			// A=1 and B=2, enabling C gives A=1, B=2, C=3.
			DocSecurityDao.updateDocSecurityPolicy(conn, policy.getCompanyKey(), policy.getPolicyObjKey(), policy.getName(), 0, "N", policy.getIsArchivedFlag());
			refreshDocSecurityPolicySeqNo(conn, companyKey);
			
			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("enableDocSecurityPolicy", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("enableDocSecurityPolicy", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("enableDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public int disableDocSecurityPolicy(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityPolicy policy = DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
			if (policy == null) return -1;// Not exist
			if (policy.isSuspended()) return 0;// The same state. Nothing happens.

			// A policy with an applied count above zero is refused with -2 before any write.
			if (isDocSecurityPolicyApplied(conn, companyKey, policyObjKey)) return -2;// Already applied. cannot disable

			// Stores seqNo 0 with suspended "Y". The renumbering below sees only active policies,
			// so it closes the gap. Example: A=1, B=2, C=3, then disabling B leaves A=1, C=2.
			DocSecurityDao.updateDocSecurityPolicy(conn, policy.getCompanyKey(), policy.getPolicyObjKey(), policy.getName(), 0, "Y", policy.getIsArchivedFlag());
			refreshDocSecurityPolicySeqNo(conn, companyKey);
			
			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("disableDocSecurityPolicy", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("disableDocSecurityPolicy", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("disableDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Same applied-count guard and renumbering as disabling, but it ignores the suspended flag, so
	 * both active and suspended policies can be archived.
	 */
	@Override
	public int archiveDocSecurityPolicy(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityPolicy policy = DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
			if (policy == null) return -1;// Not exist
			if (policy.isArchived()) return 0;// The same state. Nothing happens.

			if (isDocSecurityPolicyApplied(conn, companyKey, policyObjKey)) return -2;// Already applied. cannot archive

			DocSecurityDao.archiveDocSecurityPolicy(conn, companyKey, policyObjKey);
			refreshDocSecurityPolicySeqNo(conn, companyKey);
			
			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("archiveDocSecurityPolicy", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("archiveDocSecurityPolicy", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("archiveDocSecurityPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public boolean isDocSecurityPolicyApplied(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			// This count gates both disabling and archiving a policy.
			int howMany = DocSecurityDao.loadAppliedCountForPolicy(conn, companyKey, policyObjKey);

			if (isLocalTrans) conn.commit();
			return howMany > 0;
		} catch (Throwable e) {
			log.warn("isDocSecurityPolicyApplied", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("isDocSecurityPolicyApplied", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("isDocSecurityPolicyApplied", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Sorts active policies by the expected seqNo in the map and rewrites them as 1..n, so stored
	 * values stay dense even when the map has gaps. A key missing from the map counts as 0 and
	 * goes last. Example: {A:5, B:2} with C absent yields B=1, A=2, C=3.
	 */
	@Override
	public void refreshDocSecurityPolicySeqNoByExpectedSeqNo(Connection conn, int companyKey, Map<Integer, Integer> policyObjKeyM2ExpectedSeqNo) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			refreshDocSecurityPolicySeqNo(conn,
					sortDocSecurityPolicyByExpectedSeqNo(loadDocSecurityPolicies(conn, companyKey), policyObjKeyM2ExpectedSeqNo));

			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("refreshDocSecurityPolicySeqNoByExpectedSeqNo", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("refreshDocSecurityPolicySeqNoByExpectedSeqNo", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("refreshDocSecurityPolicySeqNoByExpectedSeqNo", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Re-sorts the active policies by their current seqNo and rewrites them as 1..n; enable,
	 * disable and archive use this to close gaps and move seqNo-0 policies to the end.
	 */
	private void refreshDocSecurityPolicySeqNo(Connection conn, int companyKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			refreshDocSecurityPolicySeqNo(conn, sortDocSecurityPolicyBySeqNo(loadDocSecurityPolicies(conn, companyKey)));

			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("refreshDocSecurityPolicySeqNo", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("refreshDocSecurityPolicySeqNo", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("refreshDocSecurityPolicySeqNo", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	private void refreshDocSecurityPolicySeqNo(Connection conn, List<DocSecurityPolicy> policies) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			int seqNo = 0;
			for (DocSecurityPolicy policy : policies) {
				// Writes seqNo 1, 2, 3 and so on in list order, with every other column written
				// back as loaded; an empty list makes no writes.
				DocSecurityDao.updateDocSecurityPolicy(conn, policy.getCompanyKey(), policy.getPolicyObjKey(), policy.getName(),
					++seqNo, policy.getIsSuspendedFlag(), policy.getIsArchivedFlag());
			}

			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("refreshDocSecurityPolicySeqNo", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("refreshDocSecurityPolicySeqNo", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("refreshDocSecurityPolicySeqNo", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Sorts ascending by expected seqNo, treats negatives as 0 and puts every 0 after all positive
	 * values; ties fall back to ascending policyObjKey, so the result does not depend on input
	 * order. Example: A(key 7)=0, B(key 3)=2, C(key 9)=1, D(key 4)=0 gives C, B, D, A.
	 */
	private List<DocSecurityPolicy> sortDocSecurityPolicyByExpectedSeqNo(List<DocSecurityPolicy> policies, Map<Integer, Integer> policyObjKeyM2ExpectedSeqNo) {
		class cmp implements Comparable<cmp> {
			private DocSecurityPolicy policy;
			private int exceptedSeqNo;
			cmp(DocSecurityPolicy policy, int expectedSeqNo) {
				this.policy = policy;
				this.exceptedSeqNo = expectedSeqNo < 0? 0: expectedSeqNo;
			}
			@Override
			public int compareTo(cmp o) {
				if (this.exceptedSeqNo == o.exceptedSeqNo) return this.policy.getPolicyObjKey() - o.policy.getPolicyObjKey();
				// When exactly one side is 0 the operands flip, so the 0 compares greater: this=0
				// and o=3 give 3 > 0, which puts this after o.
				return (this.exceptedSeqNo == 0 || o.exceptedSeqNo == 0)? o.exceptedSeqNo - this.exceptedSeqNo: this.exceptedSeqNo - o.exceptedSeqNo;
			}
		}

		List<cmp> cmps = new ArrayList<cmp>();
		for (DocSecurityPolicy policy : policies) {
			// Policies missing from the map get 0 and so sort last.
			cmps.add(new cmp(policy, policyObjKeyM2ExpectedSeqNo.containsKey(policy.getPolicyObjKey())
				? policyObjKeyM2ExpectedSeqNo.get(policy.getPolicyObjKey()).intValue(): 0));
		}

		Collections.sort(cmps);
		List<DocSecurityPolicy> ret = new ArrayList<DocSecurityPolicy>();
		for (cmp c : cmps) ret.add(c.policy);
		return ret;
	}

	@Override
	public List<DocSecurityPolicy> sortDocSecurityPolicyBySeqNo(List<DocSecurityPolicy> policies) {
		Map<Integer, Integer> policyObjKeyM2ExpectedSeqNo = new HashMap<Integer, Integer>();
		// Each policy's stored seqNo is its expected value, so the result is the stored order with
		// unnumbered (0) policies last.
		for (DocSecurityPolicy policy : policies) policyObjKeyM2ExpectedSeqNo.put(policy.getPolicyObjKey(), policy.getSeqNo());
		return sortDocSecurityPolicyByExpectedSeqNo(policies, policyObjKeyM2ExpectedSeqNo);
	}

	@Override
	public DocSecurityPolicyRule getDocSecurityPolicyRule(Connection conn, int companyKey, int policyObjKey, int policyRuleObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicyRule(conn, companyKey, policyObjKey, policyRuleObjKey);
		} catch (Throwable e) {
			log.warn("getDocSecurityPolicyRule", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("getDocSecurityPolicyRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Loads every rule of one policy using "%" as the name pattern; the three-argument overload
	 * below leaves out archived rules.
	 */
	@Override
	public List<DocSecurityPolicyRule> loadDocSecurityPolicyRules(Connection conn, int companyKey, int policyObjKey, boolean includesArchived) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicyRules(conn, companyKey, policyObjKey, "%", includesArchived);
		} catch (Throwable e) {
			log.warn("loadDocSecurityPolicyRules", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadDocSecurityPolicyRules", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public List<DocSecurityPolicyRule> loadDocSecurityPolicyRules(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		return loadDocSecurityPolicyRules(conn, companyKey, policyObjKey, false);
	}

	/**
	 * Exact-name search among the unarchived rules of one policy, so names need only be unique
	 * within a policy.
	 */
	private List<DocSecurityPolicyRule> loadUnarchivedDocSecurityPolicyRulesByName(Connection conn, int companyKey, int policyObjKey, String name) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocSecurityPolicyRules(conn, companyKey, policyObjKey, name, false);
		} catch (Throwable e) {
			log.warn("loadUnarchivedDocSecurityPolicyRulesByName", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("loadUnarchivedDocSecurityPolicyRulesByName", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public int createDocSecurityPolicyRule(Connection conn, int companyKey, int policyObjKey, String name,
		String authToProjRole, String authToOrgRole, int authToOrgKey, int authToGroupKey,
		String allowsDownloadingSrcFileFlag, String allowsNoWatermarkFlag, String allowsPrintingFlag, String isArchivedFlag)
		throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			// Role codes are checked before any database access. Return codes: -3 bad project
			// role, -4 bad org role, -2 unknown policy, -1 name already used by an unarchived rule
			// of this policy; success returns the new rule key.
			Auth auth = new Auth(authToProjRole, authToOrgRole, authToOrgKey, authToGroupKey);
			if (!auth.isAuthToProjRoleValid) return -3;
			if (!auth.isAuthToOrgRoleValid) return -4;

			DocSecurityPolicy policy = DocSecurityDao.loadDocSecurityPolicy(conn, companyKey, policyObjKey);
			if (policy == null) return -2;

			// Check duplicated names
			boolean hasSameNamedRule = loadUnarchivedDocSecurityPolicyRulesByName(conn, companyKey, policyObjKey, name).size() > 0;
			if (hasSameNamedRule) return -1;

			int policyRuleObjKey = genDocSecurityKey(conn);

			// Each flag is trimmed and kept only if it is a single Y or N in either case, then
			// upper-cased; anything else, such as "" or "yes", becomes "N". Example: " y " becomes
			// "Y". A null flag fails at trim and comes back as a ServerException.
			allowsDownloadingSrcFileFlag = validateString(allowsDownloadingSrcFileFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			allowsNoWatermarkFlag = validateString(allowsNoWatermarkFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			allowsPrintingFlag = validateString(allowsPrintingFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			isArchivedFlag = validateString(isArchivedFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			DocSecurityDao.createDocSecurityPolicyRule(conn, companyKey, policyObjKey, policyRuleObjKey, name,
				auth.authToProjRole, auth.authToOrgRole, auth.authToOrgKey, auth.authToGroupKey,
				allowsDownloadingSrcFileFlag, allowsNoWatermarkFlag, allowsPrintingFlag, isArchivedFlag);

			if (isLocalTrans) conn.commit();
			return policyRuleObjKey;
		} catch (Throwable e) {
			log.warn("createDocSecurityPolicyRule", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("createDocSecurityPolicyRule", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("createDocSecurityPolicyRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public int updateDocSecurityPolicyRule(Connection conn, int companyKey, int policyObjKey, int policyRuleObjKey, String name,
		String authToProjRole, String authToOrgRole, int authToOrgKey, int authToGroupKey,
		String allowsDownloadingSrcFileFlag, String allowsNoWatermarkFlag, String allowsPrintingFlag)
		throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			// Same role checks and negative codes as creation, but success returns 1.
			Auth auth = new Auth(authToProjRole, authToOrgRole, authToOrgKey, authToGroupKey);
			if (!auth.isAuthToProjRoleValid) return -3;
			if (!auth.isAuthToOrgRoleValid) return -4;

			DocSecurityPolicyRule rule = DocSecurityDao.loadDocSecurityPolicyRule(conn, companyKey, policyObjKey, policyRuleObjKey);
			if (rule == null) return -2;

			// Check duplicated names
			List<DocSecurityPolicyRule> sameNamedRules = loadUnarchivedDocSecurityPolicyRulesByName(conn, companyKey, policyObjKey, name);
			if (sameNamedRules.size() > 0) {
				// There are some rules with the same name
				boolean isFirstRuleSame = sameNamedRules.get(0).getPolicyRuleObjKey() == rule.getPolicyRuleObjKey();
				// Check whether the first one is the rule to be updated or not.
				if (!isFirstRuleSame || sameNamedRules.size() > 1) return -1;
			}

			allowsDownloadingSrcFileFlag = validateString(allowsDownloadingSrcFileFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			allowsNoWatermarkFlag = validateString(allowsNoWatermarkFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			allowsPrintingFlag = validateString(allowsPrintingFlag.trim(), "^[YNyn]$", "N").toUpperCase();
			// The archived flag is written back as loaded, so this method can neither archive nor
			// restore a rule.
			DocSecurityDao.updateDocSecurityPolicyRule(conn, rule.getCompanyKey(), rule.getPolicyObjKey(), rule.getPolicyRuleObjKey(), name,
				auth.authToProjRole, auth.authToOrgRole, auth.authToOrgKey, auth.authToGroupKey,
				allowsDownloadingSrcFileFlag, allowsNoWatermarkFlag, allowsPrintingFlag, rule.getIsArchivedFlag());

			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("updateDocSecurityPolicyRule", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("updateDocSecurityPolicyRule", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("updateDocSecurityPolicyRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public int archiveDocSecurityPolicyRule(Connection conn, int companyKey, int policyObjKey, int policyRuleObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocSecurityPolicyRule rule = DocSecurityDao.loadDocSecurityPolicyRule(conn, companyKey, policyObjKey, policyRuleObjKey);
			// Returns -1 for a missing rule, 0 if already archived and 1 after archiving; unlike
			// policies, rules get no applied check and no renumbering.
			if (rule == null) return -1;// Not exist
			if (rule.isArchived()) return 0;

			DocSecurityDao.archiveDocSecurityPolicyRule(conn, companyKey, policyObjKey, policyRuleObjKey);

			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("archiveDocSecurityPolicyRule", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("archiveDocSecurityPolicyRule", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("archiveDocSecurityPolicyRule", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Trims a rule's role fields and records whether each one is an accepted code before the rule
	 * is stored.
	 */
	private class Auth {
		public final boolean isAuthToProjRoleValid;
		public final boolean isAuthToOrgRoleValid;
		public final String authToProjRole;
		public final String authToOrgRole;
		public final int authToOrgKey;
		public final int authToGroupKey;

		public Auth(String authToProjRole, String authToOrgRole, int authToOrgKey, int authToGroupKey) {
			// Process ProjRole
			this.authToProjRole = authToProjRole.trim();
			// The accepted project-role codes are those getPolicyAuthList tests: "e" project
			// owner, "m" manage, "w" work and "b" browse; empty means no project-role criterion.
			isAuthToProjRoleValid = (this.authToProjRole.equals("e") || this.authToProjRole.equals("m") ||
				this.authToProjRole.equals("w") || this.authToProjRole.equals("b") || this.authToProjRole.equals(""));

			// Process OrgRole
			this.authToOrgRole = authToOrgRole.trim();
			isAuthToOrgRoleValid = (this.authToOrgRole.equals("o") || this.authToOrgRole.equals("q") || this.authToOrgRole.equals(""));
			// An unaccepted org role forces the org key to -1, which getPolicyAuthList reads as no
			// org criterion; create and update reject such a rule anyway.
			this.authToOrgKey = (isAuthToOrgRoleValid? authToOrgKey: -1);

			this.authToGroupKey = authToGroupKey;
		}
	}

	@Override
	public DocConfidentiality getDocConfidentialityById(Connection conn, int companyKey, int confObjId) throws ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocConfidentialityById(conn, companyKey, confObjId);
		} catch (Throwable e) {
			log.warn("getDocConfidentiality", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("getDocConfidentiality", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	@Override
	public DocConfidentiality getDocConfidentiality(Connection conn, int companyKey, int confObjKey) throws ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadDocConfidentiality(conn, companyKey, confObjKey);
		} catch (Throwable e) {
			log.warn("getDocConfidentiality", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("getDocConfidentiality", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Seeds defaults on first access: an empty list triggers one new row per entry of
	 * AppConstants.DOC_DELIVERY_SECRET_LEVEL, then a reload. A locally opened connection is in
	 * auto-commit, so each seeded insert commits as it runs.
	 */
	@Override
	public List<DocConfidentiality> loadDocConfidentialities(Connection conn, Company company) throws ServerException {
		List<DocConfidentiality> ret = null;
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			ret = DocSecurityDao.loadDocConfidentialities(conn, company.getCompanyKey());
			if (ret.isEmpty()) {
				createCompanyDocConfidentialitiesIfNotExist(conn, company);
				ret = DocSecurityDao.loadDocConfidentialities(conn, company.getCompanyKey());
			}
		} catch (Throwable e) {
			log.warn("loadDocConfidentialities", e);
			if (isLocalTrans) dbUtil.rollbackQuietly(conn);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans) dbUtil.closeQuietly(conn);
		}
		return ret;
	}

	@Override
	public int countConfidentialityByPolicy(Connection conn, int companyKey, int policyObjKey) throws com.fenmetia.framework.common.ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return DocSecurityDao.loadConfidentialityCountByPolicy(conn, companyKey, policyObjKey);
		} catch (Throwable e) {
			log.warn("countConfidentialityByPolicy", e);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("countConfidentialityByPolicy", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Draws a key from the shared counter, inserts one row and returns that key; a local
	 * connection uses manual commit so the key draw and the insert commit together.
	 */
	protected int createDocConfidentiality(Connection conn, int companyKey, int confObjID, String label, 
			int policyObjKey) throws ServerException {
		int confObjKey = -1;
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}
			
			confObjKey = genDocSecurityKey(conn);
			DocSecurityDao.createDocConfidentiality(conn, companyKey, confObjKey, confObjID, label, policyObjKey);
			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("createDocConfidentiality", e);
			if (isLocalTrans) dbUtil.rollbackQuietly(conn);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans) dbUtil.closeQuietly(conn);
		}
		return confObjKey;
	}

	/**
	 * Returns -1 if no row has this key. Otherwise it overwrites the policy link, label and
	 * default-layout flag, keeping company, key and confObjID as loaded.
	 */
	@Override
	public int updateDocConfidentiality(Connection conn, int companyKey, int confObjKey, int policyObjKey, 
			String confObjLabel, boolean useDefaultWatermarkLayout) throws ServerException {
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			DocConfidentiality docConf = DocSecurityDao.loadDocConfidentiality(conn, companyKey, confObjKey);
			if (docConf == null) return -1;// Not exist

			DocSecurityDao.updateDocConfidentiality(conn, docConf.getCompanyKey(), docConf.getConfObjKey(),
					docConf.getConfObjID(), policyObjKey, confObjLabel, useDefaultWatermarkLayout ? "Y" : "N");

			if (isLocalTrans) conn.commit();
			return 1;
		} catch (Throwable e) {
			log.warn("updateDocConfidentiality", e);
			if (isLocalTrans && conn != null) try { conn.rollback(); }
				catch (Throwable e1) { log.warn("updateDocConfidentiality", e1); throw new com.fenmetia.framework.common.ServerException(e1); }
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans && conn != null) try { conn.close(); }
				catch (Throwable e) { log.warn("updateDocConfidentiality", e); throw new com.fenmetia.framework.common.ServerException(e); }
		}
	}

	/**
	 * Inserts one row per entry of AppConstants.DOC_DELIVERY_SECRET_LEVEL, each linked to policy
	 * key -1. It makes no existence check of its own; loadDocConfidentialities calls it only when
	 * the company has no rows.
	 */
	protected void createCompanyDocConfidentialitiesIfNotExist(Connection conn, Company company) throws com.fenmetia.framework.common.ServerException {
		CtuResourceBundle rb = company.getResourceBundle();
		boolean isLocalTrans = (conn == null);
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			for (int confObjID : AppConstants.DOC_DELIVERY_SECRET_LEVEL) {
				// The label comes from the company's resource bundle, keyed by the prefix plus the
				// ID, for example "..._default_label_3" for ID 3.
				String label = rb.getString("wm.label.doc_confidentiality_default_label_" + confObjID);
				createDocConfidentiality(conn, company.getCompanyKey(), confObjID, label, -1);
			}
			
			if (isLocalTrans) conn.commit();
		} catch (Throwable e) {
			log.warn("createCompanyDocConfidentialitiesIfNotExist", e);
			if (isLocalTrans) dbUtil.rollbackQuietly(conn);
			throw new com.fenmetia.framework.common.ServerException(e);
		} finally {
			if (isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}

	/**
	 * Grants when any single criterion of the rule matches, checked in this order: org, special
	 * group keys, a positive group key, then project owner or role. The ref_ parameters are
	 * optional: when null, the user's groups or project role are fetched only if that check is
	 * reached.
	 */
	@Override
	public boolean beAuthorizedByDocSecurityPolicyRule(DocSecurityPolicyRule rule, Company company, User user, 
			Project project,UserProjRole ref_projRole, List<UserGroup> ref_userGroups) throws com.fenmetia.framework.common.ServerException {
		if (!company.hasDocSecurityModule()) return false;

		// The user must belong to or manage the rule's org key, and then either the rule targets
		// org members or it targets directors and the user manages that org.
		if (((rule.getAuthToOrgKey() == user.getOrgKey()) || user.canManageOrg(rule.getAuthToOrgKey())) && 
				(rule.forOrgMember() || (rule.forOrgDirector() && user.canManageOrg(rule.getAuthToOrgKey()))))
			return true;		// Permission for all members of the organization or director

		// Internal user permission ?
		if (rule.getAuthToGroupKey() == -99999 && user.isInternal())
			return true;

		// External user permission ?
		if (rule.getAuthToGroupKey() == -88888 && user.isExternal())
			return true;

		// Permission granted for member in a specific user group
		if (rule.getAuthToGroupKey() > 0) {
			// Group membership is loaded only for a positive group key, and only when the caller
			// passed no list.
			if (ref_userGroups == null) ref_userGroups = userIF.getUserGroupsByUserKey(company.getCompanyKey(), user.getUserKey());
			for (UserGroup group : ref_userGroups) if (group.getGroupKey() == rule.getAuthToGroupKey()) return true;
		}
		
		// check cross project file
		boolean isCrossProjDocHolder = project.getProjBase().isDocHolder();
		// Owner and project-role checks are skipped for document-holder projects, so those can
		// grant only through the org or group criteria above.
		if (!isCrossProjDocHolder) {
			// Check project roles
			if (ref_projRole == null) ref_projRole = projectIF.computeUserProjRole(project, user);
			boolean isProjOwner = project.getProjBase().getProjOwnerKey() == user.getUserKey();
			if ((rule.forProjectOwner() && isProjOwner) ||
				(rule.forManager() && ref_projRole.canManage()) ||
				(rule.forWorker() && ref_projRole.canWork()) ||
				(rule.forBrowser() && ref_projRole.canBrowse())) {
				return true;// Permission granted for member of specific role
			}
		}

		return false;
	}

	@Override
	public boolean beAuthorizedByDocSecurityPolicyRule(DocSecurityPolicyRule rule, Company company, User user, 
			ProjectPath pp,	List<UserGroup> ref_userGroups) throws com.fenmetia.framework.common.ServerException {
		// Uses the project and the already-computed role held by the ProjectPath, so the role is
		// not computed again.
		return beAuthorizedByDocSecurityPolicyRule(rule, company, user, pp.getProject(), pp.getUserProjRole(), ref_userGroups);
	}

	private String validateString(String src, String validatedRex, String defaultIfNotValid) {
		// String.matches needs the whole string to match, so "Y" passes "^[YNyn]$" but "YN" does
		// not; a null src gets the default.
		if (src != null && src.matches(validatedRex)) return src;
		return defaultIfNotValid;
	}

	/**
	 * Among the comma-separated keys that name an active policy of the company, returns the one
	 * with the lowest seqNo, or null if none match. Example: "7,3" where policy 7 has seqNo 2 and
	 * policy 3 has seqNo 1 returns policy 3.
	 */
	@Override
	public DocSecurityPolicy getDocSecurityPolicyByKeyStr(Company company, String keyStr) throws com.fenmetia.framework.common.ServerException {
		DocSecurityPolicy securityPolicy = null;
		DocSecurityPolicy aSecurityPolicy = null;
		List keyList = CtuUtil.makeTokens(keyStr, ",");
		if (keyList == null || keyList.size() == 0) return null;
		
		Map poMap = new HashMap();
		// Only active policies are loaded, so keys of suspended or archived policies are never
		// chosen.
		List securityPolicyList = loadDocSecurityPolicies(null, company.getCompanyKey());
		if (securityPolicyList == null || securityPolicyList.size() <= 0) return null;

		for (Iterator it = securityPolicyList.iterator(); it.hasNext();) {
			aSecurityPolicy = (DocSecurityPolicy) it.next();
			// Keys are stored as decimal strings so they compare directly with the tokens from
			// keyStr.
			poMap.put("" + aSecurityPolicy.getPolicyObjKey(), aSecurityPolicy);
		}

		for (Iterator itt = keyList.iterator(); itt.hasNext();) {
			String key = (String) itt.next();
			aSecurityPolicy = (DocSecurityPolicy) poMap.get(key);
			// Until a policy is chosen, any lookup result is taken, even null for an unknown key,
			// so an unknown first key just leaves the choice to the next key.
			if (securityPolicy == null) securityPolicy = aSecurityPolicy;
			else if (aSecurityPolicy != null && aSecurityPolicy.getSeqNo() < securityPolicy.getSeqNo()) securityPolicy = aSecurityPolicy;
		}
		return securityPolicy;
	}

	/**
	 * Collects the rights that the policy's unarchived rules grant, as the strings
	 * "DownloadingSrcFile", "NoWatermark" and "Printing", each at most once in first-granted
	 * order. A rule applies only if at least one of its set criteria matches and none fails.
	 * Example: a rule with project role "w" and group 5 gives nothing to a worker outside group 5.
	 */
	@Override
	public List getPolicyAuthList(Company company, User user, DocSecurityPolicy securityPolicy, 
			Project project, UserProjRole projRole) throws com.fenmetia.framework.common.ServerException {
		List authList = new LinkedList();
		if (securityPolicy == null) return authList;
		List ruleList = loadDocSecurityPolicyRules(null, company.getCompanyKey(), securityPolicy.getPolicyObjKey(), false);
		if (ruleList == null || ruleList.size() == 0) return authList;

		boolean isMatchGroup = false;
		for (Iterator it = ruleList.iterator(); it.hasNext();) {
			boolean matchAtLeastRuleRole = false;
			boolean failMatchRuleRole = false;
			DocSecurityPolicyRule rule = (DocSecurityPolicyRule) it.next();
			String authRole = (rule.getAuthToProjRole() != null) ? rule.getAuthToProjRole().trim() : "";
			int authOrgKey = rule.getAuthToOrgKey();
			String authOrgRole = (rule.getAuthToOrgRole() != null) ? rule.getAuthToOrgRole().trim(): "";
			int authGroupKey = rule.getAuthToGroupKey();
			
			// Project-role criteria are ignored for document-holder projects; otherwise a code the
			// user does not hold, or any code other than b, w, m or e, fails the rule.
			if (!project.getProjBase().isDocHolder() && authRole != null && authRole.length() > 0) {
				if (authRole.equals("b") && projRole.canBrowse()) matchAtLeastRuleRole = true;
				else if (authRole.equals("w") && projRole.canWork()) matchAtLeastRuleRole = true;
				else if (authRole.equals("m") && projRole.canManage()) matchAtLeastRuleRole = true;
				else if (authRole.equals("e") && project.getProjBase().getProjOwnerKey() == user.getUserKey()) matchAtLeastRuleRole = true;
				else failMatchRuleRole = true;
			}

			// An org key of -1 or lower means no org criterion. Otherwise the user must belong to
			// or manage that org; role "q" accepts any such user, "o" only one who manages it, and
			// any other role fails.
			if (authOrgKey > -1) {
				if (authOrgKey != user.getOrgKey() && !user.canManageOrg(authOrgKey)) failMatchRuleRole = true;
				else if (authOrgRole.equals("q")) matchAtLeastRuleRole = true;
				else if (authOrgRole.equals("o") && user.canManageOrg(authOrgKey)) matchAtLeastRuleRole = true;
				else failMatchRuleRole = true;
			}

			// Reset for each rule; group keys 0 and -1 mean no group criterion.
			isMatchGroup = false;
			if (authGroupKey == 0 || authGroupKey == -1) {
				// No group restriction.
			} else {
				if (-99999 == authGroupKey) {
					if (user.isInternal()) isMatchGroup = true;
				} else if (-88888 == authGroupKey) {
					if (user.isExternal()) isMatchGroup = true;
				} else {
					// The user's group keys come as one comma-separated string; tokens that are
					// not integers, such as an empty one, are skipped by the ignored parse
					// exception.
					String userGroupKeys[] = user.getUserGroupKeys().split(",");
					for (String key : userGroupKeys) {
						try {
							if (Integer.parseInt(key) == authGroupKey) {
								isMatchGroup = true;
								break;
							}
						} catch (Exception e) { }
					}
				}

				if (isMatchGroup) matchAtLeastRuleRole = true;
				else failMatchRuleRole = true;
			}

			// A rule with no criteria at all sets neither flag and so grants nothing.
			if (matchAtLeastRuleRole && !failMatchRuleRole) {
				if (!authList.contains("DownloadingSrcFile") && rule.allowsDownloadingSrcFile()) authList.add("DownloadingSrcFile");
				if (!authList.contains("NoWatermark") && rule.allowsNoWatermark()) authList.add("NoWatermark");
				if (!authList.contains("Printing") && rule.allowsPrinting()) authList.add("Printing");
			}
		}

		return authList;
	}

	/**
	 * Moves an uploaded watermark image into place beside the upload. Returns 0 for no upload and
	 * 1 on success. The negative codes are: -1 old image could not be moved aside, -2 an existing
	 * file with the target name could not be deleted, -3 the move failed but the old image was
	 * restored, -4 the move failed and the old image was not restored.
	 */
	@Override
	public int updateDocSecuritySetForSaveFile(Company company, UploadedFile uFile, String extName, 
			String oldWatermarkImg, boolean setPreviewSecuritySet, int confObjID) throws com.fenmetia.framework.common.ServerException {
		boolean hasNoUploading = (extName == null);
		if (hasNoUploading) {
			// With no upload but preview requested, the company rule's image file is copied over
			// the file named by the rule stored under company key -888, both in the company image
			// directory; either rule is created first if missing.
			if (setPreviewSecuritySet) {
				DocSecurityRule companyDsr = getDocSecurityRule(null, company.getCompanyKey(), confObjID);
				DocSecurityRule previewDsr = getDocSecurityRule(null, -888, confObjID);
				String companyWatermarkImagePath = String.format("%s%s%s", companyIF.getCompanyImgDir(company), File.separator, companyDsr.getWatermarkImg());
				String previewPath = String.format("%s%s%s", companyIF.getCompanyImgDir(company), File.separator, previewDsr.getWatermarkImg());
				TMServerUtil.copyFile(companyWatermarkImagePath, previewPath);
			}
			return 0;// It is good enough. Nothing happens.
		}

		File f = uFile.getFile();
		String destDir = f.getParent();
		// Ensures the directory ends in a separator so file names can be appended directly.
		if (!destDir.endsWith(File.separator)) destDir += File.separator;

		File legacyOrg = null;
		File legacyBak = null;
		// Requires a non-null oldWatermarkImg, where an empty name means no previous image. The
		// old file is renamed to a millisecond-timestamp ".bak" name instead of being deleted, so
		// it can be put back if the new file cannot be moved.
		boolean hasLegacy = (oldWatermarkImg.length() > 0);
		if (hasLegacy) {
			legacyOrg = new File(destDir + oldWatermarkImg);
			if (legacyOrg.exists()) {
				legacyBak = new File(destDir + System.currentTimeMillis() + ".bak");
				if (!legacyOrg.renameTo(legacyBak)) return -1;// Error!!! Cannot rename legacy
			} else {
				legacyOrg = null;
			}
		}

		// Example: confObjID 2 with extName "png" gives "watermark2.png", or "previewmark2.png"
		// for preview. If the old image had that same name it was already moved to .bak, so this
		// exists check only finds other files left under that name.
		String newFilePath = destDir + (setPreviewSecuritySet? "previewmark" + confObjID + ".": "watermark" + confObjID + ".") + extName;
		File newFile = new File(newFilePath);
		boolean hasInvalidLegacy = newFile.exists();
		if (hasInvalidLegacy) if (!newFile.delete()) return -2;// Error!!! Cannot delete existing file

		// If the upload cannot be renamed, the backup goes back to its original name before the
		// error code is returned.
		if (!uFile.getFile().renameTo(newFile)) {
			if (legacyBak != null) {
				if (!legacyBak.renameTo(legacyOrg)) {
					return -4; // 回復舊圖檔失敗!!!
				}
			}
			return -3;// 重新命名檔案失敗
		}

		// The backup is deleted only once the new file is in place; the delete result is not
		// checked.
		if (legacyBak != null) legacyBak.delete(); // Delete legacy
		return 1;// 目前狀況良好
	}

	@Override
	public void updateDocSecuritySetForUploadedFileExtName(Company company, boolean setPreviewSecuritySet,
			FormSetting fs, int confObjID, UploadedFile uFile, DocSecurityRule dsr, String extName, boolean hasError) 
			throws ServerException {

		// Runs the rule writes in one manual-commit transaction and commits only after the image
		// file step succeeds; file moves are not undone by a rollback.
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			// With no upload the stored image name is kept; otherwise it becomes the name
			// updateDocSecuritySetForSaveFile gives the file, so row and file agree once both
			// succeed.
			updateDocSecurityRule(conn, (setPreviewSecuritySet? -888: company.getCompanyKey()),
					fs.getValue("addWatermarkFlag", "Y").equalsIgnoreCase("Y"),
					fs.getValue("canPrintFlag", "Y").equalsIgnoreCase("Y"),
					fs.getValue("showWatermarkImgFlag", "Y").equalsIgnoreCase("Y"),
					fs.getValue("showWatermarkLabelFlag", "Y").equalsIgnoreCase("Y"),
					(extName == null) ?	dsr.getWatermarkImg() : (setPreviewSecuritySet? "previewmark" + confObjID + "." : "watermark" + confObjID + ".") + extName, 
					fs.getInt("watermarkImgPos", 0), fs.getValue("watermarkLabel", ""),
					fs.getInt("watermarkLabelPos", 0), confObjID);

			// Set previewmark DocSecurity, apply to preview Project
			if (!setPreviewSecuritySet) {
				// When the company rule is saved, the same form values are also written to the
				// rule under key -888; getDocSecurityRule on this connection creates that rule if
				// missing before its image name is read.
				updateDocSecurityRule(conn, -888,
						fs.getValue("addWatermarkFlag", "Y").equalsIgnoreCase("Y"),
						fs.getValue("canPrintFlag", "Y").equalsIgnoreCase("Y"),
						fs.getValue("showWatermarkImgFlag", "Y").equalsIgnoreCase("Y"),
						fs.getValue("showWatermarkLabelFlag", "Y").equalsIgnoreCase("Y"),
						(extName == null) ? getDocSecurityRule(conn, -888, confObjID).getWatermarkImg() : "previewmark" + confObjID + "." + extName, 
						fs.getInt("watermarkImgPos", 0), fs.getValue("watermarkLabel", ""),
						fs.getInt("watermarkLabelPos", 0), confObjID);
			}
			// On a caller-reported error the upload is deleted and the rule writes above are
			// rolled back; no file has been moved yet.
			if (hasError) {
				FileUtil.deleteFile(uFile);
				dbUtil.rollbackQuietly(conn);
				return;
			}

			int retCode = updateDocSecuritySetForSaveFile(company, uFile, extName, dsr.getWatermarkImg(), setPreviewSecuritySet, confObjID);
			boolean savesSuccessfully = (retCode >= 0);
			if (!savesSuccessfully) {
				int rollback_legacy_watermark_image_unsuccessfully = -4;// 回復舊圖檔失敗!!!
				// After -4 the old image no longer has its original name, so the rule is rewritten
				// with an empty image name on its own connection. That write commits on its own,
				// and the rollback that follows does not undo it.
				if (retCode == rollback_legacy_watermark_image_unsuccessfully) updateDocSecurityRule(null, dsr.getCompanyKey(), 
						dsr.addWatermark(), dsr.canPrint(), dsr.showWatermarkImg(), dsr.showWatermarkLabel(), "", dsr.getWatermarkImgPos(), 
						dsr.getWatermarkLabel(), dsr.getWatermarkLabelPos(), confObjID);

				log.warn("updateDocSecuritySet: cannot save file successfully! retCode=" + retCode);
				// Throwing leads to the catch below, which rolls back this transaction's rule
				// writes and wraps the exception.
				throw new ServerException("cannot save file successfully!");
			}

			conn.commit();
		} catch (Throwable e) {
			dbUtil.rollbackQuietly(conn);
			throw new ServerException("updateDocSecuritySet", e);
		} finally {
			dbUtil.closeQuietly(conn);
		}		
	}
}
