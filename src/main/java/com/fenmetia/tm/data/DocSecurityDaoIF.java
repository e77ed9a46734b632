/*
 * Declares data access for document security rules, policies, policy rules and confidentiality
 * entries. Every method takes a JDBC Connection from the caller and a companyKey, so all work runs
 * on a connection the caller supplies. Loads return DocSecurityRule, DocSecurityPolicy,
 * DocSecurityPolicyRule or DocConfidentiality objects, raw Lists or int counts; create, update and
 * archive return nothing. Every method declares SQLException. Yes/no values travel as strings, and
 * the policy classes shown treat only "Y" as set.
 */
package com.fenmetia.tm.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface DocSecurityDaoIF {
  
  /**
   * The rule is selected by companyKey and ruleObjKey.
   */
  DocSecurityRule loadDocSecurityRule(Connection conn,
                                      int companyKey,
                                      int ruleObjKey) throws SQLException;

  /**
   * The many adjacent String flags are positional, so swapping two compiles without error. The
   * order here (roles, download, no-watermark, archived, org key, printing, group key, user)
   * differs from the policy-rule methods below.
   */
  void createDocSecurityRule(Connection conn,
                             int companyKey,
                             String authToProjRole,
                             String authToOrgRole,
                             String allowsDownloadingSrcFileFlag,
                             String allowsNoWatermarkFlag,
                             String isArchivedFlag,
                             int authToOrgKey,
                             String allowsPrintingFlag,
                             int authToGroupKey,
                             int userKey) throws SQLException;
  
  /**
   * Takes the same parameter list, in the same order, as createDocSecurityRule.
   */
  void updateDocSecurityRule(Connection conn,
                             int companyKey,
                             String authToProjRole,
                             String authToOrgRole,
                             String allowsDownloadingSrcFileFlag,
                             String allowsNoWatermarkFlag,
                             String isArchivedFlag,
                             int authToOrgKey,
                             String allowsPrintingFlag,
                             int authToGroupKey,
                             int userKey) throws SQLException;
  
  /**
   * Returns a single DocSecurityPolicy for the given policyObjKey.
   */
  DocSecurityPolicy loadDocSecurityPolicy(Connection conn,
                                          int companyKey, 
                                          int policyObjKey) throws SQLException;
  
  /**
   * Filters are passed as strings, including isSuspendedFlag and isArchivedFlag in the same string
   * form that DocSecurityPolicy reads as "Y".
   */
  List loadDocSecurityPolicies(Connection conn,
                               int companyKey, 
                               String name,
                               String isSuspendedFlag,
                               String isArchivedFlag) throws SQLException;

  /**
   * After the keys, the parameters follow DocSecurityPolicy's field order: name, seqNo, suspended
   * flag, archived flag.
   */
  void createDocSecurityPolicy(Connection conn, 
                               int companyKey,
                               int userKey,
                               String name,
                               int seqNo,
                               String isSuspendedFlag,
                               String isArchivedFlag) throws SQLException;
  
  /**
   * Matches createDocSecurityPolicy except that policyObjKey, naming the policy to change, takes
   * the place of userKey.
   */
  void updateDocSecurityPolicy(Connection conn, 
                               int companyKey,
                               int policyObjKey,
                               String name,
                               int seqNo,
                               String isSuspendedFlag,
                               String isArchivedFlag) throws SQLException;
  
  /**
   * Archiving is its own call, separate from the isArchivedFlag passed to updateDocSecurityPolicy.
   */
  void archiveDocSecurityPolicy(Connection conn, 
                                int companyKey, 
                                int policyObjKey) throws SQLException;
  
  /**
   * Returns an int count for one policy.
   */
  int loadAppliedCountForPolicy(Connection conn, 
                                int companyKey,
                                int policyObjKey) throws SQLException;

  /**
   * The rule is addressed by both policyObjKey and policyRuleObjKey.
   */
  DocSecurityPolicyRule loadDocSecurityPolicyRule(Connection conn, 
                                                  int companyKey,
                                                  int policyObjKey,
                                                  int policyRuleObjKey) throws SQLException;
  
  /**
   * Archived rows are chosen here by a boolean, whereas loadDocSecurityPolicies takes a flag
   * string.
   */
  List loadDocSecurityPolicyRules(Connection conn, 
                                  int companyKey,
                                  int policyObjKey,
                                  String name,
                                  boolean includeArchived) throws SQLException;

  /**
   * From name through isArchivedFlag, the order matches the DocSecurityPolicyRule constructor;
   * authToOrgName is not a parameter.
   */
  void createDocSecurityPolicyRule(Connection conn, 
                                   int companyKey,
                                   int userKey,
                                   int policyObjKey,
                                   String name,
                                   String authToProjRole,
                                   String authToOrgRole,
                                   int authToOrgKey,
                                   int authToGroupKey,
                                   String allowsDownloadingSrcFileFlag,
                                   String allowsNoWatermarkFlag,
                                   String allowsPrintingFlag,
                                   String isArchivedFlag) throws SQLException;

  /**
   * Same order as createDocSecurityPolicyRule, with policyRuleObjKey in place of userKey to pick
   * the rule.
   */
  void updateDocSecurityPolicyRule(Connection conn, 
                                   int companyKey,
                                   int policyObjKey,
                                   int policyRuleObjKey, 
                                   String name,
                                   String authToProjRole,
                                   String authToOrgRole,
                                   int authToOrgKey,
                                   int authToGroupKey,
                                   String allowsDownloadingSrcFileFlag,
                                   String allowsNoWatermarkFlag,
                                   String allowsPrintingFlag,
                                   String isArchivedFlag) throws SQLException;

  void archiveDocSecurityPolicyRule(Connection conn, 
                                    int companyKey,
                                    int policyObjKey,
                                    int policyRuleObjKey) throws SQLException;
  
  /**
   * Looks up one DocConfidentiality by its own object key.
   */
  DocConfidentiality loadDocConfidentiality(Connection conn,
                                            int companyKey, 
                                            int confidentialityObjKey) throws SQLException;
  
  /**
   * Despite the method name, the key taken here is a policyObjKey.
   */
  DocConfidentiality loadDocConfidentialityById(Connection conn,
                                                int companyKey, 
                                                int policyObjKey) throws SQLException;
  
  List loadDocConfidentialities(Connection conn,
                                int companyKey) throws SQLException;
  
  /**
   * Returns an int count keyed by policyObjKey.
   */
  int loadConfidentialityCountByPolicy(Connection conn,
                                       int companyKey,
                                       int policyObjKey) throws SQLException;
  
  /**
   * Takes no description, unlike updateDocConfidentiality.
   */
  void createDocConfidentiality(Connection conn, 
                                int companyKey,
                                int userKey,
                                int policyObjKey,
                                String name,
                                int seqNo) throws SQLException;
  
  /**
   * Here seqNo comes before policyObjKey, the reverse of the create call; both are ints, so a swap
   * still compiles.
   */
  void updateDocConfidentiality(Connection conn, 
                                int companyKey,
                                int confidentialityObjKey,
                                int seqNo,
                                int policyObjKey,
                                String name,
                                String description) throws SQLException;
}
