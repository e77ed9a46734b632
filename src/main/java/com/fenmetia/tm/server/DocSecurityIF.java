/*
 * Declares the server contract for document security: per-object security rules, named policies
 * with their own rule lists and sequence numbers, confidentiality entries tied to policies, and
 * checks of whether a user is authorized by a policy rule. Most methods run on a JDBC Connection
 * passed in by the caller and report failure as ServerException. The authorization checks, the
 * policy lookup by key string, the policy auth list and the uploaded-file updates take domain
 * objects and no Connection. The in-memory sort takes neither a Connection nor a company.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityPolicyRule;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.file.UploadedFile;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public abstract interface DocSecurityIF extends IFServer {
	/**
	 * Takes only the caller's Connection and returns an int, with no company or object scope.
	 */
	public abstract int genDocSecurityKey(Connection conn)
			throws ServerException;

	/**
	 * Scoped by a company key plus an object key. The same pair is used by getDocSecurityRule, so
	 * the two calls address the same rule.
	 */
	public abstract int createDocSecurityRuleIfNotExist(
			Connection conn, int companyKey, int objKey)
			throws ServerException;

	/**
	 * The four booleans, two Strings and three ints are positional, and their names carry no
	 * meaning. A swapped boolean or int still compiles, so callers must follow the
	 * implementation's order exactly.
	 */
	public abstract void updateDocSecurityRule(Connection conn,
			int docSecurityKey, boolean flag1, boolean flag2,
			boolean flag3, boolean flag4, String value1,
			int intValue1, String value2, int intValue2, int intValue3)
			throws ServerException;

	public abstract DocSecurityRule getDocSecurityRule(
			Connection conn, int companyKey, int objKey)
			throws ServerException;

	/**
	 * Looks up by company key and policy key, while getDocSecurityRule and getDocConfidentiality
	 * take an object key instead.
	 */
	public abstract DocSecurityPolicy getDocSecurityPolicy(
			Connection conn, int companyKey, int policyKey)
			throws ServerException;

	/**
	 * The two boolean options narrow or widen the result; the two-argument overload below omits
	 * them.
	 */
	public abstract List<DocSecurityPolicy> loadDocSecurityPolicies(
			Connection conn, int companyKey, boolean option1,
			boolean option2) throws ServerException;

	public abstract List<DocSecurityPolicy> loadDocSecurityPolicies(
			Connection conn, int companyKey) throws ServerException;

	/**
	 * Takes the same parameters as the loadDocSecurityPolicies overloads but returns a Map keyed
	 * by Integer instead of a List.
	 */
	public abstract Map<Integer, DocSecurityPolicy> loadObjKeyM2DocSecurityPolicy(
			Connection conn, int companyKey, boolean option1,
			boolean option2) throws ServerException;

	public abstract Map<Integer, DocSecurityPolicy> loadObjKeyM2DocSecurityPolicy(
			Connection conn, int companyKey) throws ServerException;

	/**
	 * Returns policies ordered by sequence number. The sortDocSecurityPolicyBySeqNo method below
	 * does the ordering on a list already in memory.
	 */
	public abstract List<DocSecurityPolicy> loadDocSecurityPoliciesSortedBySeqNo(
			Connection conn, int companyKey) throws ServerException;

	/**
	 * Filters by a name pattern plus the same two boolean options as the full list loader.
	 */
	public abstract List<DocSecurityPolicy> loadDocSecurityPoliciesByLikeName(
			Connection conn, int companyKey, String name,
			boolean option1, boolean option2)
			throws ServerException;

	public abstract int createDocSecurityPolicy(Connection conn,
			int companyKey, String name) throws ServerException;

	/**
	 * Takes the policy key and a new name; enable, disable and archive below take only the key and
	 * also return an int.
	 */
	public abstract int updateDocSecurityPolicy(Connection conn,
			int companyKey, int policyKey, String name)
			throws ServerException;

	public abstract int enableDocSecurityPolicy(Connection conn,
			int companyKey, int policyKey) throws ServerException;

	public abstract int disableDocSecurityPolicy(Connection conn,
			int companyKey, int policyKey) throws ServerException;

	public abstract int archiveDocSecurityPolicy(Connection conn,
			int companyKey, int policyKey) throws ServerException;

	/**
	 * Returns a boolean for a single policy, which a caller can check before disabling or
	 * archiving it.
	 */
	public abstract boolean isDocSecurityPolicyApplied(
			Connection conn, int companyKey, int policyKey)
			throws ServerException;

	/**
	 * expectedSeqNos is a Map from Integer to Integer; the caller builds the whole mapping before
	 * one call.
	 */
	public abstract void refreshDocSecurityPolicySeqNoByExpectedSeqNo(
			Connection conn, int companyKey,
			Map<Integer, Integer> expectedSeqNos) throws ServerException;

	/**
	 * Needs no Connection or company and declares no checked exception, so it can reorder a list
	 * already loaded.
	 */
	public abstract List<DocSecurityPolicy> sortDocSecurityPolicyBySeqNo(
			List<DocSecurityPolicy> policies);

	public abstract DocSecurityPolicyRule getDocSecurityPolicyRule(
			Connection conn, int companyKey, int policyKey,
			int ruleKey) throws ServerException;

	/**
	 * The boolean overload adds one option; the overload without it is the plain rule list for a
	 * policy.
	 */
	public abstract List<DocSecurityPolicyRule> loadDocSecurityPolicyRules(
			Connection conn, int companyKey, int policyKey,
			boolean option) throws ServerException;

	public abstract List<DocSecurityPolicyRule> loadDocSecurityPolicyRules(
			Connection conn, int companyKey, int policyKey)
			throws ServerException;

	/**
	 * After policyKey come three Strings, two ints and four Strings, nine values in all.
	 * updateDocSecurityPolicyRule takes only eight after ruleKey, one String fewer, so the same
	 * argument list cannot be reused.
	 */
	public abstract int createDocSecurityPolicyRule(
			Connection conn, int companyKey, int policyKey,
			String value1, String value2, String value3,
			int intValue1, int intValue2, String value4,
			String value5, String value6, String value7)
			throws ServerException;

	public abstract int updateDocSecurityPolicyRule(
			Connection conn, int companyKey, int policyKey,
			int ruleKey, String value1, String value2,
			String value3, int intValue1, int intValue2,
			String value4, String value5, String value6)
			throws ServerException;

	/**
	 * Addressed by company, policy and rule key together, matching getDocSecurityPolicyRule.
	 */
	public abstract int archiveDocSecurityPolicyRule(
			Connection conn, int companyKey, int policyKey,
			int ruleKey) throws ServerException;

	/**
	 * Finds by id, while getDocConfidentiality below finds by object key; both are scoped by
	 * company.
	 */
	public abstract DocConfidentiality getDocConfidentialityById(
			Connection conn, int companyKey, int id)
			throws ServerException;

	public abstract DocConfidentiality getDocConfidentiality(
			Connection conn, int companyKey, int objKey)
			throws ServerException;

	/**
	 * Takes the Company object rather than a company key, unlike its neighbours.
	 */
	public abstract List<DocConfidentiality> loadDocConfidentialities(
			Connection conn, Company company)
			throws ServerException;

	/**
	 * Counts confidentiality entries linked to one policy, for example before that policy is
	 * archived.
	 */
	public abstract int countConfidentialityByPolicy(
			Connection conn, int companyKey, int policyKey)
			throws ServerException;

	/**
	 * Sets the linked policy key, a name and a flag on one confidentiality entry.
	 */
	public abstract int updateDocConfidentiality(Connection conn,
			int companyKey, int confidentialityKey, int policyKey, String name,
			boolean flag) throws ServerException;

	/**
	 * Checks one rule against the user's context given as a Project, a UserProjRole and the user's
	 * groups.
	 */
	public abstract boolean beAuthorizedByDocSecurityPolicyRule(
			DocSecurityPolicyRule rule,
			Company company, User user, Project project,
			UserProjRole userProjRole, List<UserGroup> userGroups)
			throws ServerException;

	/**
	 * Overload of the check above that takes a ProjectPath instead of a Project and a role.
	 */
	public abstract boolean beAuthorizedByDocSecurityPolicyRule(
			DocSecurityPolicyRule rule,
			Company company, User user,
			ProjectPath projectPath, List<UserGroup> userGroups)
			throws ServerException;

	/**
	 * Resolves a policy from a String key instead of an int, with no Connection.
	 */
	public abstract DocSecurityPolicy getDocSecurityPolicyByKeyStr(
			Company company, String keyStr) throws ServerException;

	/**
	 * Returns a raw List, so element types are not checked by the compiler and callers must cast.
	 */
	public abstract List getPolicyAuthList(Company company,
			User user, DocSecurityPolicy policy,
			Project project, UserProjRole userProjRole)
			throws ServerException;

	/**
	 * Acts on an UploadedFile with two Strings, a flag and an int, and returns an int.
	 */
	public abstract int updateDocSecuritySetForSaveFile(Company company,
			UploadedFile uploadedFile, String value1,
			String value2, boolean flag, int intValue)
			throws ServerException;

	/**
	 * Also acts on an UploadedFile, but takes a FormSetting and a DocSecurityRule and returns
	 * nothing.
	 */
	public abstract void updateDocSecuritySetForUploadedFileExtName(
			Company company, boolean flag1,
			FormSetting formSetting, int intValue,
			UploadedFile uploadedFile, DocSecurityRule rule,
			String value, boolean flag2) throws ServerException;
}
