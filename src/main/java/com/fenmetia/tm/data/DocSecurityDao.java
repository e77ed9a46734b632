/*
 * Reads and writes the document-security tables for one company at a time: watermark and print
 * settings per confidentiality id (doc_security), policy headers, the rules under each policy, and
 * confidentiality levels. Every method follows one pattern. It builds SQL with named placeholders,
 * lets the inherited getSQLStatement wrap it, binds values with setParameter, renders the final
 * text with genSQLString and runs it on a plain Statement from the caller's Connection. Single-row
 * loaders return null and count loaders return 0 when nothing matches, while list loaders return
 * an empty list. Failures log the rendered SQL and rethrow, and the connection is never closed or
 * committed here, so the caller owns the transaction.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The class declares no instance fields of its own; each
 * method creates its statement, SQL wrapper and result set as locals and releases them before
 * returning.
 */
@Repository
public class DocSecurityDao extends DaoBase implements DocSecurityDaoIF {

    /**
     * Shared logger, used only inside the catch blocks to write the rendered SQL at warn level
     * when a statement fails.
     */
    private static final Logger _cat = LoggerFactory.getLogger (DocSecurityDao.class);

    /**
     * Fetches the watermark and print settings stored for one confidentiality id of a company,
     * matched on conf_obj_id rather than conf_obj_key. A missing row comes back as null, and if
     * several rows matched, only the first becomes a DocSecurityRule.
     */
    @Override
    public DocSecurityRule loadDocSecurityRule (Connection _conn, int companyKey, int confObjID) throws SQLException {
        // The SQL is assembled from fragments that end in newlines, so the text logged on failure
        // keeps one clause per line.
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // These are the only columns the DocSecurityRule built from this result set can see;
            // any field it needs must be selected here.
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            add_watermark_flag, \n");
            _sql.append ("            can_print_flag, \n");
            _sql.append ("            show_watermark_img, \n");
            _sql.append ("            show_watermark_label, \n");
            _sql.append ("            watermark_img, \n");
            _sql.append ("            watermark_img_pos, \n");
            _sql.append ("            watermark_label, \n");
            _sql.append ("            watermark_label_pos, \n");
            _sql.append ("            conf_obj_id \n");
            _sql.append ("        FROM doc_security \n");
            _sql.append ("        WHERE company_key = :companyKey AND conf_obj_id = :confObjID");

            // The statement is created before the SQL is wrapped, so if createStatement throws,
            // _sqlStmt is still null and the catch block logs nothing.
            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            // The names given here match the :companyKey and :confObjID placeholders in the text,
            // and genSQLString is called only after both are bound.
            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("confObjID", confObjID);

            // The rendered string is sent through executeQuery on a plain Statement, and the catch
            // block logs the text produced by the same genSQLString call.
            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            // Only the first row is read, and the cursor is already positioned on it when the
            // constructor receives the result set.
            if (_rs.next ()) {
                return new DocSecurityRule (_rs);
            }

            // Returning null instead of an empty rule lets callers tell "no settings stored" apart
            // from stored settings.
            return null;
        }
        catch (SQLException e) {
            // The rendered SQL is logged and the original SQLException is rethrown unchanged, so
            // callers still see its message and state code.
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            // The result set is closed before its statement. Close errors are swallowed so they
            // cannot replace the returned value or an exception already in flight. The Connection
            // stays open for the caller.
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Inserts a doc_security row keyed by company and confidentiality id, with the flags, image,
     * label and position numbers stored as passed. Nothing here checks for an existing row, so a
     * second create for the same pair adds another row or fails, depending on the table's
     * constraints. Existing rows are changed through updateDocSecurityRule.
     */
    @Override
    public void createDocSecurityRule (Connection _conn, int companyKey, String addWatermarkFlag, 
                        String canPrintFlag, String showWatermarkImgFlag, String showWatermarkLabelFlag, 
                        String watermarkImg, int watermarkImgPos, String watermarkLabel, int watermarkLabelPos, 
                        int confObjID) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" INSERT INTO doc_security( \n");
            _sql.append ("            company_key, \n");
            _sql.append ("            add_watermark_flag, \n");
            _sql.append ("            can_print_flag, \n");
            _sql.append ("            show_watermark_img, \n");
            _sql.append ("            show_watermark_label, \n");
            _sql.append ("            watermark_img, \n");
            _sql.append ("            watermark_img_pos, \n");
            _sql.append ("            watermark_label, \n");
            _sql.append ("            watermark_label_pos, \n");
            _sql.append ("            conf_obj_id \n");
            _sql.append ("        ) VALUES ( \n");
            // The nth placeholder fills the nth column in the list above, so the two lists must be
            // edited together.
            _sql.append ("            :companyKey, \n");
            _sql.append ("            :addWatermarkFlag, \n");
            _sql.append ("            :canPrintFlag, \n");
            // The parameters named showWatermarkImgFlag and showWatermarkLabelFlag fill columns
            // show_watermark_img and show_watermark_label, which carry no _flag suffix.
            _sql.append ("            :showWatermarkImgFlag, \n");
            _sql.append ("            :showWatermarkLabelFlag, \n");
            _sql.append ("            :watermarkImg, \n");
            _sql.append ("            :watermarkImgPos, \n");
            _sql.append ("            :watermarkLabel, \n");
            _sql.append ("            :watermarkLabelPos, \n");
            _sql.append ("            :confObjID \n");
            _sql.append ("        )");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("addWatermarkFlag", addWatermarkFlag);
            _sqlStmt.setParameter ("canPrintFlag", canPrintFlag);
            _sqlStmt.setParameter ("showWatermarkImgFlag", showWatermarkImgFlag);
            _sqlStmt.setParameter ("showWatermarkLabelFlag", showWatermarkLabelFlag);
            _sqlStmt.setParameter ("watermarkImg", watermarkImg);
            _sqlStmt.setParameter ("watermarkImgPos", watermarkImgPos);
            _sqlStmt.setParameter ("watermarkLabel", watermarkLabel);
            _sqlStmt.setParameter ("watermarkLabelPos", watermarkLabelPos);
            _sqlStmt.setParameter ("confObjID", confObjID);

            // Success is signalled only by returning without an exception; the row count stays
            // inside the method.
            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Overwrites every setting of the doc_security row for this company and confidentiality id.
     * All eight value columns are set, so a caller changing one setting must pass the current
     * values of the rest. A pair that matches no row changes nothing, and the method still returns
     * normally.
     */
    @Override
    public void updateDocSecurityRule (Connection _conn, int companyKey, String addWatermarkFlag, 
                        String canPrintFlag, String showWatermarkImgFlag, String showWatermarkLabelFlag, 
                        String watermarkImg, int watermarkImgPos, String watermarkLabel, int watermarkLabelPos, 
                        int confObjID) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_security \n");
            // company_key and conf_obj_id appear only in the WHERE clause, so this update cannot
            // move a rule to another confidentiality id.
            _sql.append ("        SET    add_watermark_flag = :addWatermarkFlag, \n");
            _sql.append ("            can_print_flag = :canPrintFlag, \n");
            _sql.append ("            show_watermark_img = :showWatermarkImgFlag, \n");
            _sql.append ("            show_watermark_label = :showWatermarkLabelFlag, \n");
            _sql.append ("            watermark_img = :watermarkImg, \n");
            _sql.append ("            watermark_img_pos = :watermarkImgPos, \n");
            _sql.append ("            watermark_label = :watermarkLabel, \n");
            _sql.append ("            watermark_label_pos = :watermarkLabelPos \n");
            _sql.append ("        WHERE company_key = :companyKey AND conf_obj_id = :confObjID");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("addWatermarkFlag", addWatermarkFlag);
            _sqlStmt.setParameter ("canPrintFlag", canPrintFlag);
            _sqlStmt.setParameter ("showWatermarkImgFlag", showWatermarkImgFlag);
            _sqlStmt.setParameter ("showWatermarkLabelFlag", showWatermarkLabelFlag);
            _sqlStmt.setParameter ("watermarkImg", watermarkImg);
            _sqlStmt.setParameter ("watermarkImgPos", watermarkImgPos);
            _sqlStmt.setParameter ("watermarkLabel", watermarkLabel);
            _sqlStmt.setParameter ("watermarkLabelPos", watermarkLabelPos);
            _sqlStmt.setParameter ("confObjID", confObjID);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Looks up one policy header by company and policy key.
     */
    @Override
    public DocSecurityPolicy loadDocSecurityPolicy (Connection _conn, int companyKey, int policyObjKey) 
            throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            policy_name, \n");
            _sql.append ("            seq_no, \n");
            _sql.append ("            is_suspended_flag, \n");
            _sql.append ("            is_archived_flag \n");
            _sql.append ("        FROM doc_security_policy \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            if (_rs.next ()) {
                return new DocSecurityPolicy (_rs);
            }

            // Null when the company has no policy with this key, which includes a key that belongs
            // only to another company.
            return null;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Lists a company's policies whose names match likeName, optionally including suspended and
     * archived ones, ordered by policy key. likeName goes straight into LIKE, so the caller adds
     * any wildcards. For example, 'Legal%' matches 'Legal Hold', while plain 'Legal' matches only
     * that exact name.
     */
    @Override
    public List loadDocSecurityPolicies (Connection _conn, int companyKey, String likeName, String includesSuspended, 
                        String includesArchived) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            policy_name, \n");
            _sql.append ("            seq_no, \n");
            _sql.append ("            is_suspended_flag, \n");
            _sql.append ("            is_archived_flag \n");
            _sql.append ("        FROM doc_security_policy \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_name like :likeName \n");
            // Each include switch short-circuits its filter. With 'Y', the first test is true for
            // every row; with any other value, only rows whose flag is 'N' remain. For example,
            // includesSuspended 'N' with includesArchived 'Y' lists active policies plus those
            // archived but not suspended.
            _sql.append ("            AND (:includesSuspended = 'Y' OR is_suspended_flag = 'N') \n");
            _sql.append ("            AND (:includesArchived = 'Y' OR is_archived_flag = 'N') \n");
            _sql.append ("        ORDER BY policy_obj_key");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("likeName", likeName);
            _sqlStmt.setParameter ("includesSuspended", includesSuspended);
            _sqlStmt.setParameter ("includesArchived", includesArchived);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            // A new list is built on every call. When no row matches, the result is empty, never
            // null.
            List _lis = new ArrayList ();
            while (_rs.next ()) {
                _lis.add (new DocSecurityPolicy (_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Inserts a policy header. The caller supplies the policy key; nothing here generates it or
     * checks it against existing rows.
     */
    @Override
    public void createDocSecurityPolicy (Connection _conn, int companyKey, int policyObjKey, 
                        String name, int seqNo, 
                        String isSuspendedFlag, String isArchivedFlag) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" INSERT INTO doc_security_policy( \n");
            _sql.append ("            company_key, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            policy_name, \n");
            _sql.append ("            seq_no, \n");
            _sql.append ("            is_suspended_flag, \n");
            _sql.append ("            is_archived_flag \n");
            _sql.append ("        ) VALUES ( \n");
            _sql.append ("            :companyKey, \n");
            _sql.append ("            :policyObjKey, \n");
            _sql.append ("            :name, \n");
            _sql.append ("            :seqNo, \n");
            _sql.append ("            :isSuspendedFlag, \n");
            _sql.append ("            :isArchivedFlag \n");
            _sql.append ("        )");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("name", name);
            // seqNo is stored as given, and archiveDocSecurityPolicy later resets it to 0.
            _sqlStmt.setParameter ("seqNo", seqNo);
            _sqlStmt.setParameter ("isSuspendedFlag", isSuspendedFlag);
            _sqlStmt.setParameter ("isArchivedFlag", isArchivedFlag);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Rewrites the name, sequence number and both flags of one policy. Passing 'Y' for
     * isArchivedFlag here archives the policy without the suspension and seq_no reset that
     * archiveDocSecurityPolicy applies.
     */
    @Override
    public void updateDocSecurityPolicy (Connection _conn, int companyKey, int policyObjKey, 
                        String name, int seqNo, 
                        String isSuspendedFlag, String isArchivedFlag) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_security_policy \n");
            // All four columns are overwritten, so the caller must pass current values for any it
            // does not mean to change.
            _sql.append ("        SET    policy_name = :name, \n");
            _sql.append ("            seq_no = :seqNo, \n");
            _sql.append ("            is_suspended_flag = :isSuspendedFlag, \n");
            _sql.append ("            is_archived_flag = :isArchivedFlag \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("name", name);
            _sqlStmt.setParameter ("seqNo", seqNo);
            _sqlStmt.setParameter ("isSuspendedFlag", isSuspendedFlag);
            _sqlStmt.setParameter ("isArchivedFlag", isArchivedFlag);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Archives a policy in a single statement and leaves the row in the table.
     * loadDocSecurityPolicy therefore still returns it, and loadAppliedCountForPolicy still counts
     * the rows that reference it.
     */
    @Override
    public void archiveDocSecurityPolicy (Connection _conn, int companyKey, int policyObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_security_policy \n");
            _sql.append ("        SET    seq_no = 0, \n");
            // Suspension is set together with archiving, so a policy archived here appears in
            // loadDocSecurityPolicies only when both include switches are 'Y'.
            _sql.append ("            is_suspended_flag = 'Y', \n");
            _sql.append ("            is_archived_flag = 'Y' \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Returns how many rows across four tables point at this policy: confidentiality levels,
     * knowledge entries, documents and topics, each matched on company and policy key. Example: 2
     * confidentiality rows, 0 knowledge rows, 3 documents and 1 topic give 2 + 0 + 3 + 1 = 6.
     */
    @Override
    public int loadAppliedCountForPolicy (Connection _conn, int companyKey, int policyObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The four correlated subqueries are evaluated against the single policy row found by
            // the outer query. Each COUNT yields 0 rather than NULL when nothing matches, so the
            // sum is always a number.
            _sql.append (" SELECT \n");
            _sql.append ("        ( \n");
            _sql.append ("            SELECT COUNT(dc.conf_obj_key) FROM doc_confidentiality dc \n");
            _sql.append ("            WHERE dc.company_key = sp.company_key AND dc.policy_obj_key = sp.policy_obj_key \n");
            _sql.append ("        ) + \n");
            _sql.append ("        ( \n");
            _sql.append ("            SELECT COUNT(k.knowledge_obj_key) FROM knowledge k \n");
            _sql.append ("            WHERE k.company_key = sp.company_key AND k.policy_obj_key = sp.policy_obj_key \n");
            _sql.append ("        ) + \n");
            _sql.append ("        ( \n");
            _sql.append ("            SELECT COUNT(d.doc_obj_key) FROM tm_doc d \n");
            _sql.append ("            WHERE d.company_key = sp.company_key AND d.policy_obj_key = sp.policy_obj_key \n");
            _sql.append ("        ) + \n");
            _sql.append ("        ( \n");
            _sql.append ("            SELECT COUNT(tp.topic_obj_key) FROM topic tp \n");
            _sql.append ("            WHERE tp.company_key = sp.company_key AND tp.policy_obj_key = sp.policy_obj_key \n");
            _sql.append ("        ) \n");
            // The outer query reads the policy itself. If no policy row exists, no row comes back
            // and the method returns 0, even if other tables still hold that policy key.
            _sql.append ("        FROM doc_security_policy sp \n");
            _sql.append ("        WHERE sp.company_key = :companyKey AND sp.policy_obj_key = :policyObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            // getInt(1) reads the single computed column by position, because the sum carries no
            // alias.
            if (_rs.next ()) {
                return _rs.getInt (1);
            }

            return 0;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Loads one rule under a policy, keyed by company, policy and rule key, together with the name
     * of the organization it authorizes when one is found. Returns null when no rule matches.
     */
    @Override
    public DocSecurityPolicyRule loadDocSecurityPolicyRule (Connection _conn, int companyKey, 
                        int policyObjKey, int policyRuleObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT r.company_key, \n");
            _sql.append ("            r.policy_obj_key, \n");
            _sql.append ("            r.policy_rule_obj_key, \n");
            _sql.append ("            r.rule_name, \n");
            _sql.append ("            r.auth_to_proj_role, \n");
            _sql.append ("            r.auth_to_org_role, \n");
            _sql.append ("            r.auth_to_org_key, \n");
            _sql.append ("            r.auth_to_group_key, \n");
            _sql.append ("            r.download_source_file_flag, \n");
            _sql.append ("            r.allows_no_watermark_flag, \n");
            _sql.append ("            r.allows_printing_flag, \n");
            _sql.append ("            r.is_archived_flag, \n");
            _sql.append ("            o.org_name \n");
            _sql.append ("        FROM doc_security_policy_rule r \n");
            // The LEFT OUTER JOIN keeps the rule when auth_to_org_key matches no organization of
            // type 0 in the same company. In that case org_name is NULL in the row the
            // DocSecurityPolicyRule constructor reads.
            _sql.append ("        LEFT OUTER JOIN organization o ON \n");
            _sql.append ("            o.org_obj_key = r.auth_to_org_key AND o.company_key = r.company_key AND \n");
            _sql.append ("            o.type = 0 \n");
            // The policy key is part of the filter, so a rule key paired with the wrong policy
            // returns null instead of the rule.
            _sql.append ("        WHERE r.company_key = :companyKey AND r.policy_obj_key = :policyObjKey AND \n");
            _sql.append ("            r.policy_rule_obj_key = :policyRuleObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("policyRuleObjKey", policyRuleObjKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            if (_rs.next ()) {
                return new DocSecurityPolicyRule (_rs);
            }

            return null;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Lists the rules of one policy whose names match likeName, with caller-supplied wildcards as
     * for policies. Each row carries the same organization-name join and the list is ordered by
     * rule key. No match gives an empty list.
     */
    @Override
    public List loadDocSecurityPolicyRules (Connection _conn, int companyKey, int policyObjKey, String likeName, 
                        boolean includesArchived) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT r.company_key, \n");
            _sql.append ("            r.policy_obj_key, \n");
            _sql.append ("            r.policy_rule_obj_key, \n");
            _sql.append ("            r.rule_name, \n");
            _sql.append ("            r.auth_to_proj_role, \n");
            _sql.append ("            r.auth_to_org_role, \n");
            _sql.append ("            r.auth_to_org_key, \n");
            _sql.append ("            r.auth_to_group_key, \n");
            _sql.append ("            r.download_source_file_flag, \n");
            _sql.append ("            r.allows_no_watermark_flag, \n");
            _sql.append ("            r.allows_printing_flag, \n");
            _sql.append ("            r.is_archived_flag, \n");
            _sql.append ("            o.org_name \n");
            _sql.append ("        FROM doc_security_policy_rule r \n");
            _sql.append ("        LEFT OUTER JOIN organization o ON \n");
            _sql.append ("            o.org_obj_key = r.auth_to_org_key AND o.company_key = r.company_key AND \n");
            _sql.append ("            o.type = 0 \n");
            _sql.append ("        WHERE r.company_key = :companyKey AND r.policy_obj_key = :policyObjKey AND \n");
            _sql.append ("            r.rule_name like :likeName \n");
            // Unlike the policy list, this archive switch is a Java boolean compared with SQL
            // TRUE. When the bound value renders as true every rule passes; otherwise only rules
            // whose is_archived_flag is 'N' remain.
            _sql.append ("            AND (:includesArchived = TRUE OR r.is_archived_flag = 'N') \n");
            _sql.append ("        ORDER BY r.policy_rule_obj_key");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("likeName", likeName);
            _sqlStmt.setParameter ("includesArchived", includesArchived);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            List _lis = new ArrayList ();
            while (_rs.next ()) {
                _lis.add (new DocSecurityPolicyRule (_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Inserts a rule under a policy. The caller supplies the rule key and every authorization
     * target and flag, and nothing here checks for an existing rule with the same keys.
     */
    @Override
    public void createDocSecurityPolicyRule (Connection _conn, int companyKey, int policyObjKey, 
                        int policyRuleObjKey, String name, String authToProjRole, String authToOrgRole, 
                        int authToOrgKey, int authToGroupKey, String allowsDownloadingSrcFileFlag, 
                        String allowsNoWatermarkFlag, String allowsPrintingFlag, 
                        String isArchivedFlag) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" INSERT INTO doc_security_policy_rule( \n");
            _sql.append ("            company_key, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            policy_rule_obj_key, \n");
            _sql.append ("            rule_name, \n");
            _sql.append ("            auth_to_proj_role, \n");
            _sql.append ("            auth_to_org_role, \n");
            _sql.append ("            auth_to_org_key, \n");
            _sql.append ("            auth_to_group_key, \n");
            // The parameter allowsDownloadingSrcFileFlag is stored in download_source_file_flag;
            // the other flag columns keep their parameter names.
            _sql.append ("            download_source_file_flag, \n");
            _sql.append ("            allows_no_watermark_flag, \n");
            _sql.append ("            allows_printing_flag, \n");
            _sql.append ("            is_archived_flag \n");
            _sql.append ("        ) VALUES ( \n");
            _sql.append ("            :companyKey, \n");
            _sql.append ("            :policyObjKey, \n");
            _sql.append ("            :policyRuleObjKey, \n");
            _sql.append ("            :name, \n");
            _sql.append ("            :authToProjRole, \n");
            _sql.append ("            :authToOrgRole, \n");
            _sql.append ("            :authToOrgKey, \n");
            _sql.append ("            :authToGroupKey, \n");
            _sql.append ("            :allowsDownloadingSrcFileFlag, \n");
            _sql.append ("            :allowsNoWatermarkFlag, \n");
            _sql.append ("            :allowsPrintingFlag, \n");
            _sql.append ("            :isArchivedFlag \n");
            _sql.append ("        )");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("policyRuleObjKey", policyRuleObjKey);
            _sqlStmt.setParameter ("name", name);
            _sqlStmt.setParameter ("authToProjRole", authToProjRole);
            _sqlStmt.setParameter ("authToOrgRole", authToOrgRole);
            _sqlStmt.setParameter ("authToOrgKey", authToOrgKey);
            _sqlStmt.setParameter ("authToGroupKey", authToGroupKey);
            _sqlStmt.setParameter ("allowsDownloadingSrcFileFlag", allowsDownloadingSrcFileFlag);
            _sqlStmt.setParameter ("allowsNoWatermarkFlag", allowsNoWatermarkFlag);
            _sqlStmt.setParameter ("allowsPrintingFlag", allowsPrintingFlag);
            _sqlStmt.setParameter ("isArchivedFlag", isArchivedFlag);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Overwrites every editable column of one rule. The three keys appear only in the WHERE
     * clause, so this call cannot move a rule to another policy. A key triple that matches no rule
     * changes nothing and returns normally.
     */
    @Override
    public void updateDocSecurityPolicyRule (Connection _conn, int companyKey, int policyObjKey, 
                        int policyRuleObjKey, String name, String authToProjRole, String authToOrgRole, 
                        int authToOrgKey, int authToGroupKey, String allowsDownloadingSrcFileFlag, 
                        String allowsNoWatermarkFlag, String allowsPrintingFlag, 
                        String isArchivedFlag) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_security_policy_rule \n");
            _sql.append ("        SET    rule_name = :name, \n");
            _sql.append ("            auth_to_proj_role = :authToProjRole, \n");
            _sql.append ("            auth_to_org_role = :authToOrgRole, \n");
            _sql.append ("            auth_to_org_key = :authToOrgKey, \n");
            _sql.append ("            auth_to_group_key = :authToGroupKey, \n");
            _sql.append ("            download_source_file_flag = :allowsDownloadingSrcFileFlag, \n");
            _sql.append ("            allows_no_watermark_flag = :allowsNoWatermarkFlag, \n");
            _sql.append ("            allows_printing_flag = :allowsPrintingFlag, \n");
            _sql.append ("            is_archived_flag = :isArchivedFlag \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey AND \n");
            _sql.append ("            policy_rule_obj_key = :policyRuleObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("policyRuleObjKey", policyRuleObjKey);

            _sqlStmt.setParameter ("name", name);
            _sqlStmt.setParameter ("authToProjRole", authToProjRole);
            _sqlStmt.setParameter ("authToOrgRole", authToOrgRole);
            _sqlStmt.setParameter ("authToOrgKey", authToOrgKey);
            _sqlStmt.setParameter ("authToGroupKey", authToGroupKey);
            _sqlStmt.setParameter ("allowsDownloadingSrcFileFlag", allowsDownloadingSrcFileFlag);
            _sqlStmt.setParameter ("allowsNoWatermarkFlag", allowsNoWatermarkFlag);
            _sqlStmt.setParameter ("allowsPrintingFlag", allowsPrintingFlag);
            _sqlStmt.setParameter ("isArchivedFlag", isArchivedFlag);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Marks one rule archived and touches nothing else; rules have no suspend flag or sequence
     * reset. The row remains, so loadDocSecurityPolicyRule still finds it, while
     * loadDocSecurityPolicyRules hides it unless includesArchived is set.
     */
    @Override
    public void archiveDocSecurityPolicyRule (Connection _conn, int companyKey, int policyObjKey, 
                        int policyRuleObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_security_policy_rule \n");
            _sql.append ("        SET    is_archived_flag = 'Y' \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey AND \n");
            _sql.append ("            policy_rule_obj_key = :policyRuleObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("policyRuleObjKey", policyRuleObjKey);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Loads one confidentiality level by its key conf_obj_key and returns null when absent.
     * loadDocConfidentialityById finds the same kind of row by conf_obj_id instead.
     */
    @Override
    public DocConfidentiality loadDocConfidentiality (Connection _conn, int companyKey, 
                        int confObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            conf_obj_key, \n");
            _sql.append ("            conf_obj_id, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            label, \n");
            _sql.append ("            use_default_layout_flag \n");
            _sql.append ("        FROM doc_confidentiality \n");
            _sql.append ("        WHERE company_key = :companyKey AND conf_obj_key = :confObjKey");
            
            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("confObjKey", confObjKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            if (_rs.next ()) {
                return new DocConfidentiality (_rs);
            }

            return null;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Looks the level up by conf_obj_id, the same value doc_security rows are keyed on in
     * loadDocSecurityRule. If several levels of a company share an id, only the first row returned
     * is used.
     */
    @Override
    public DocConfidentiality loadDocConfidentialityById (Connection _conn, int companyKey, 
                        int confObjId) throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            conf_obj_key, \n");
            _sql.append ("            conf_obj_id, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            label, \n");
            _sql.append ("            use_default_layout_flag \n");
            _sql.append ("        FROM doc_confidentiality \n");
            _sql.append ("        WHERE company_key = :companyKey AND conf_obj_id = :confObjId");
            
            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("confObjId", confObjId);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            if (_rs.next ()) {
                return new DocConfidentiality (_rs);
            }

            return null;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Returns every confidentiality level of the company, ordered by conf_obj_id rather than the
     * internal key. The list is empty when the company has none.
     */
    @Override
    public List loadDocConfidentialities (Connection _conn, int companyKey) 
            throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT company_key, \n");
            _sql.append ("            conf_obj_key, \n");
            _sql.append ("            conf_obj_id, \n");
            _sql.append ("            policy_obj_key, \n");
            _sql.append ("            label, \n");
            _sql.append ("            use_default_layout_flag \n");
            _sql.append ("        FROM doc_confidentiality \n");
            _sql.append ("        WHERE company_key = :companyKey \n");
            _sql.append ("        ORDER BY conf_obj_id");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            List _lis = new ArrayList ();
            while (_rs.next ()) {
                _lis.add (new DocConfidentiality (_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }

    /**
     * Counts the confidentiality levels assigned to a policy, which is the first of the four terms
     * summed by loadAppliedCountForPolicy. Unlike that method, it returns the count even when the
     * policy row itself no longer exists.
     */
    @Override
    public int loadConfidentialityCountByPolicy (Connection _conn, int companyKey, int policyObjKey) 
            throws SQLException {
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" SELECT COUNT(conf_obj_key) \n");
            _sql.append ("        FROM doc_confidentiality \n");
            _sql.append ("        WHERE company_key = :companyKey AND policy_obj_key = :policyObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);

            _rs = _stmt.executeQuery (_sqlStmt.genSQLString ());

            // COUNT without GROUP BY yields exactly one row, so the fallback to 0 is reached only
            // if no row comes back.
            if (_rs.next ()) {
                return _rs.getInt (1);
            }

            return 0;
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Inserts a confidentiality level with a caller-supplied key, id, label and policy key.
     * use_default_layout_flag is absent from the column list, so a new row takes whatever the
     * table supplies until updateDocConfidentiality sets it.
     */
    @Override
    public void createDocConfidentiality (Connection _conn, int companyKey, int confObjKey, 
                        int confObjID, String label, int policyObjKey) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" INSERT INTO doc_confidentiality( \n");
            _sql.append ("            company_key, \n");
            _sql.append ("            conf_obj_key, \n");
            _sql.append ("            conf_obj_id, \n");
            _sql.append ("            label, \n");
            _sql.append ("            policy_obj_key \n");
            _sql.append ("        ) VALUES ( \n");
            _sql.append ("            :companyKey, \n");
            _sql.append ("            :confObjKey, \n");
            _sql.append ("            :confObjID, \n");
            _sql.append ("            :label, \n");
            _sql.append ("            :policyObjKey \n");
            _sql.append ("        )");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("confObjKey", confObjKey);
            _sqlStmt.setParameter ("confObjID", confObjID);
            _sqlStmt.setParameter ("label", label);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
    /**
     * Rewrites the id, policy, label and layout flag of the level found by company and
     * conf_obj_key. The policy key comes before the label here, the reverse of
     * createDocConfidentiality. doc_security rows are looked up by conf_obj_id, and nothing in
     * this method rewrites them, so changing the id leaves existing watermark settings stored
     * under the old id.
     */
    @Override
    public void updateDocConfidentiality (Connection _conn, int companyKey, int confObjKey, 
                        int confObjID, int policyObjKey, String confObjLabel, 
                        String useDefaultWatermarkLayoutFlag) throws SQLException {
    
        StringBuilder _sql = new StringBuilder ();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append (" UPDATE doc_confidentiality \n");
            _sql.append ("        SET    conf_obj_id = :confObjID, \n");
            _sql.append ("            policy_obj_key = :policyObjKey, \n");
            _sql.append ("            label = :confObjLabel, \n");
            // This is the only place in the class that writes use_default_layout_flag.
            _sql.append ("            use_default_layout_flag = :useDefaultWatermarkLayoutFlag \n");
            _sql.append ("        WHERE company_key = :companyKey AND conf_obj_key = :confObjKey");

            _stmt = _conn.createStatement ();
            _sqlStmt = getSQLStatement (_sql.toString ());

            _sqlStmt.setParameter ("companyKey", companyKey);
            _sqlStmt.setParameter ("confObjKey", confObjKey);

            _sqlStmt.setParameter ("confObjID", confObjID);
            _sqlStmt.setParameter ("policyObjKey", policyObjKey);
            _sqlStmt.setParameter ("confObjLabel", confObjLabel);
            _sqlStmt.setParameter ("useDefaultWatermarkLayoutFlag", useDefaultWatermarkLayoutFlag);

            _returnCode = _stmt.executeUpdate (_sqlStmt.genSQLString ());
        }
        catch (SQLException e) {
            if (_sqlStmt != null)
                _cat.warn (_sqlStmt.genSQLString ());
            throw e;
        }
        finally {
            if (_rs != null) { try { _rs.close (); } catch (Exception e) { } }
            if (_stmt != null) { try { _stmt.close (); } catch (Exception e) { } }
        }
    }
    
}
