/*
 * Stores and queries worksheet master-data rows in the wsa_master table. Each row is keyed by
 * company, worksheet (wsa_obj_key) and its own wsam_obj_key, and carries name, owner, access
 * lists, flags, ordering and forty user-defined text columns uda20 to uda59. Full-row reads start
 * from the shared SELECT built by generateMasterDataSQL, append their own WHERE clause and map
 * rows with MasterDataBaseRowMapper. Named-parameter statements go through
 * getNamedParameterJdbcTemplate, while the batch methods bind positional parameters through
 * getJdbcTemplate with a BatchPreparedStatementSetter. seq_no orders rows within a worksheet,
 * group rows are marked by is_group_flag 'Y' with group_key ordering them, and flags are stored as
 * the strings 'Y' and 'N'.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.dao.mapper.MasterDataBaseRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class MasterDataDao extends DaoBase implements MasterDataDaoIF {
    /**
     * Inserts one row whose key masterDataObjKey comes from the caller and is not generated here.
     * Both created_by and last_audited_by take userKey, so a new row starts out audited by its
     * creator. Columns not listed, such as created_at, is_archived_flag, locked or has_issue, are
     * left to whatever the table supplies. Adding a column takes three matching edits: the column
     * list, the VALUES list and an addValue under the same name.
     */
    @Override
    public void createMasterData(int companyKey, int userKey, int masterDataObjKey, int worksheetObjKey,
                                            String masterDataName, String masterDataDESC, int parentObjKey,
                                            String masterDataNoStr, int seqNo, int masterDataOwnerKey, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList,
                                            String uda20, String uda21, String uda22, String uda23, String uda24,
                                            String uda25, String uda26, String uda27, String uda28, String uda29,
                                            String uda30, String uda31, String uda32, String uda33, String uda34,
                                            String uda35, String uda36, String uda37, String uda38, String uda39,
                                            String uda40, String uda41, String uda42, String uda43, String uda44,
                                            String uda45, String uda46, String uda47, String uda48, String uda49,
                                            String uda50, String uda51, String uda52, String uda53, String uda54,
                                            String uda55, String uda56, String uda57, String uda58, String uda59) {
        StringBuilder sql = new StringBuilder();
        // Columns and the VALUES entries below pair up by position, so the two lists must stay in
        // the same order; the placeholders themselves are matched to params by name.
        sql.append(" INSERT INTO wsa_master( \n");
        sql.append("     wsam_obj_key, \n");
        sql.append("     company_key, \n");
        sql.append("     wsa_obj_key, \n");
        sql.append("     parent_obj_key, \n");
        sql.append("     created_by, \n");
        sql.append("     last_audited_by, \n");
        sql.append("     wsam_id, \n");
        sql.append("     wsam_name, \n");
        sql.append("     wsam_desc, \n");
        sql.append("     seq_no, \n");
        sql.append("     wsam_owner_key, \n");
        sql.append("     access_list, \n");
        sql.append("     user_group_access_list, \n");
        sql.append("     subteam_access_list, \n");
        sql.append("     org_access_list, \n");
        sql.append("     uda20, uda21, uda22, uda23, uda24,\n");
        sql.append("     uda25, uda26, uda27, uda28, uda29,\n");
        sql.append("     uda30, uda31, uda32, uda33, uda34,\n");
        sql.append("     uda35, uda36, uda37, uda38, uda39,\n");
        sql.append("     uda40, uda41, uda42, uda43, uda44,\n");
        sql.append("     uda45, uda46, uda47, uda48, uda49,\n");
        sql.append("     uda50, uda51, uda52, uda53, uda54,\n");
        sql.append("     uda55, uda56, uda57, uda58, uda59\n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :masterDataObjKey, \n");
        sql.append("     :companyKey, \n");
        sql.append("     :worksheetObjKey, \n");
        sql.append("     :parentObjKey, \n");
        sql.append("     :userKey, \n");
        // This second :userKey fills last_audited_by; a named parameter may appear more than once
        // and binds the same value each time.
        sql.append("     :userKey, \n");
        sql.append("     :masterDataNoStr, \n");
        sql.append("     :masterDataName, \n");
        sql.append("     :masterDataDESC, \n");
        sql.append("     :seqNo, \n");
        sql.append("     :masterDataOwnerKey, \n");
        sql.append("     :accessList, \n");
        sql.append("     :userGroupAccessList, \n");
        sql.append("     :subTeamAccessList, \n");
        sql.append("     :orgAccessList, \n");
        sql.append("     :uda20, :uda21, :uda22, :uda23, :uda24,\n");
        sql.append("     :uda25, :uda26, :uda27, :uda28, :uda29,\n");
        sql.append("     :uda30, :uda31, :uda32, :uda33, :uda34,\n");
        sql.append("     :uda35, :uda36, :uda37, :uda38, :uda39,\n");
        sql.append("     :uda40, :uda41, :uda42, :uda43, :uda44,\n");
        sql.append("     :uda45, :uda46, :uda47, :uda48, :uda49,\n");
        sql.append("     :uda50, :uda51, :uda52, :uda53, :uda54,\n");
        sql.append("     :uda55, :uda56, :uda57, :uda58, :uda59\n");
        sql.append(" )");
        // Every placeholder name in the SQL needs a matching key here, otherwise the template
        // throws before the statement is run.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("masterDataObjKey", masterDataObjKey)
                .addValue("companyKey", companyKey)
                .addValue("worksheetObjKey", worksheetObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("userKey", userKey)
                .addValue("userKey", userKey)
                .addValue("masterDataNoStr", masterDataNoStr)
                .addValue("masterDataName", masterDataName)
                .addValue("masterDataDESC", masterDataDESC)
                .addValue("seqNo", seqNo)
                .addValue("masterDataOwnerKey", masterDataOwnerKey)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subTeamAccessList", subTeamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("uda20", uda20).addValue("uda21", uda21).addValue("uda22", uda22).addValue("uda23", uda23).addValue("uda24", uda24)
                .addValue("uda25", uda25).addValue("uda26", uda26).addValue("uda27", uda27).addValue("uda28", uda28).addValue("uda29", uda29)
                .addValue("uda30", uda30).addValue("uda31", uda31).addValue("uda32", uda32).addValue("uda33", uda33).addValue("uda34", uda34)
                .addValue("uda35", uda35).addValue("uda36", uda36).addValue("uda37", uda37).addValue("uda38", uda38).addValue("uda39", uda39)
                .addValue("uda40", uda40).addValue("uda41", uda41).addValue("uda42", uda42).addValue("uda43", uda43).addValue("uda44", uda44)
                .addValue("uda45", uda45).addValue("uda46", uda46).addValue("uda47", uda47).addValue("uda48", uda48).addValue("uda49", uda49)
                .addValue("uda50", uda50).addValue("uda51", uda51).addValue("uda52", uda52).addValue("uda53", uda53).addValue("uda54", uda54)
                .addValue("uda55", uda55).addValue("uda56", uda56).addValue("uda57", uda57).addValue("uda58", uda58).addValue("uda59", uda59);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns the highest seq_no among rows sharing both worksheet and parent. COALESCE turns the
     * NULL that MAX gives for no rows into 0, so the value can be unboxed into int; children with
     * seq_no 1, 2 and 5 give 5, a parent with no children gives 0.
     */
    @Override
    public int getMasterDataMaxSeqNoByParentObjKey(int workSheetObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COALESCE(MAX(seq_no), 0) \n");
        _sql.append(" FROM wsa_master \n");
        _sql.append(" WHERE wsa_obj_key = :workSheetObjKey AND \n");
        _sql.append("     parent_obj_key = :parentObjKey");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("workSheetObjKey", workSheetObjKey)
                        .addValue("parentObjKey", parentObjKey),
                Integer.class);
    }

    /**
     * Builds the shared SELECT for every full-row read here, with the columns handed to
     * MasterDataBaseRowMapper plus the owner's user_name from tm_user. It ends with the join and a
     * newline but no WHERE, so callers append their own WHERE clause directly.
     */
    public String generateMasterDataSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT md.wsam_obj_key, \n");
        sql.append("       md.company_key, \n");
        sql.append("       md.wsa_obj_key, \n");
        sql.append("       md.parent_obj_key, \n");
        sql.append("       md.created_at, \n");
        sql.append("       md.created_by, \n");
        sql.append("       md.last_modified_at, \n");
        sql.append("       md.last_audited_by, \n");
        sql.append("       md.is_archived_flag, \n");
        sql.append("       md.wsam_id, \n");
        sql.append("       md.wsam_name, \n");
        sql.append("       md.wsam_desc, \n");
        sql.append("       md.wsam_owner_key, \n");
        sql.append("       u.user_name, \n");
        sql.append("       md.locked, \n");
        sql.append("       md.locked_by, \n");
        sql.append("       md.seq_no, \n");
        sql.append("       md.has_wsam, \n");
        sql.append("       md.contain_wsam, \n");
        sql.append("       md.has_issue, \n");
        sql.append("       md.access_list, \n");
        sql.append("       md.user_group_access_list, \n");
        sql.append("       md.subTeam_access_list, \n");
        sql.append("       md.org_access_list, \n");
        sql.append("       md.wsam_setting, \n");
        sql.append("       md.uda20, md.uda21, md.uda22, md.uda23, md.uda24, \n");
        sql.append("       md.uda25, md.uda26, md.uda27, md.uda28, md.uda29, \n");
        sql.append("       md.uda30, md.uda31, md.uda32, md.uda33, md.uda34, \n");
        sql.append("       md.uda35, md.uda36, md.uda37, md.uda38, md.uda39, \n");
        sql.append("       md.uda40, md.uda41, md.uda42, md.uda43, md.uda44, \n");
        sql.append("       md.uda45, md.uda46, md.uda47, md.uda48, md.uda49, \n");
        sql.append("       md.uda50, md.uda51, md.uda52, md.uda53, md.uda54, \n");
        sql.append("       md.uda55, md.uda56, md.uda57, md.uda58, md.uda59, \n");
        sql.append("       md.is_group_flag, md.group_key \n");
        sql.append("FROM wsa_master md\n");
        // The join matches wsam_owner_key to tm_user.user_key to supply user_name; once a WHERE on
        // md columns is appended, tm_user rows matching no master data drop out because their md
        // columns are NULL.
        sql.append("FULL OUTER JOIN tm_user u ON md.wsam_owner_key = u.user_key \n");
        return sql.toString();
    }

    /**
     * Returns every row of one worksheet, archived and group rows included, in ascending seq_no
     * order so list position follows the stored ordering; an empty worksheet gives an empty list.
     */
    @Override
    public List<MasterDataBase> loadWorkSheetMasterDatas(int companyKey, int workSheetObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateMasterDataSQL());
        sql.append("WHERE md.company_key = :companyKey AND \n");
        sql.append("      md.wsa_obj_key = :workSheetObjKey \n");
        sql.append("ORDER BY md.seq_no \n");
        return getNamedParameterJdbcTemplate().query(sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey), new MasterDataBaseRowMapper());
    }

    /**
     * Sets has_issue to 'Y' or 'N' on the given rows within one company and returns how many rows
     * changed. An empty set returns 0 without touching the database, since IN () with nothing
     * inside is not valid SQL.
     */
    @Override
    public int updateMasterDataHasIssue(int companyKey, Set<Integer> masterDataObjKeys, boolean hasIssue) {
        if (masterDataObjKeys.size() == 0) {
            return 0;
        }

        StringBuilder sql = new StringBuilder();
        StringBuilder masterData = new StringBuilder();

        // The keys are ints and are written straight into the IN list instead of being bound; for
        // the set {3, 7} this builds "3,7" and the clause reads IN (3,7), in the set's iteration
        // order, which does not change the result.
        for (int masterDataObjKey : masterDataObjKeys) {
            if (masterData.length() > 0) {
                masterData.append(",");
            }

            masterData.append(masterDataObjKey);
        }
        // Only :hasIssue and :companyKey are expanded by the template; the key list is already
        // literal text.
        sql.append("UPDATE wsa_master SET has_issue = :hasIssue \n");
        sql.append("  WHERE company_key = :companyKey \n");
        sql.append("    AND wsam_obj_key IN (").append(masterData).append(")");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("hasIssue", hasIssue ? "Y" : "N")
                .addValue("companyKey", companyKey);

        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Loads one row by its full key; queryForObject throws EmptyResultDataAccessException when no
     * row matches instead of returning null.
     */
    @Override
    public MasterDataBase loadWorkSheetMasterData(int companyKey, int workSheetObjKey, int masterDataObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateMasterDataSQL());
        sql.append("WHERE md.company_key = :companyKey AND \n");
        sql.append("      md.wsa_obj_key = :workSheetObjKey AND \n");
        sql.append("      md.wsam_obj_key = :masterDataObjKey \n");

        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("masterDataObjKey", masterDataObjKey), new MasterDataBaseRowMapper());
    }

    /**
     * Uses the same filter as loadWorkSheetMasterDatas plus an IN list of the requested keys
     * joined with commas by the stream. Keys belonging to another worksheet or company are simply
     * absent from the result, and no ORDER BY is applied. An empty set short-circuits to a new
     * empty list.
     */
    @Override
    public List<MasterDataBase> loadWorkSheetMasterDataByMasterDataObjKeys(int companyKey, int workSheetObjKey, Set<Integer> masterDataObjKeys) {
        if (masterDataObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        StringBuilder sql = new StringBuilder();
        sql.append(generateMasterDataSQL());
        sql.append("WHERE md.company_key = :companyKey AND \n");
        sql.append("      md.wsa_obj_key = :workSheetObjKey AND \n");
        sql.append("      md.wsam_obj_key IN (")
                .append(masterDataObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("workSheetObjKey", workSheetObjKey);

        return getNamedParameterJdbcTemplate().query(sql.toString(), params, new MasterDataBaseRowMapper());
    }

    /**
     * Overwrites every editable column of one row and stamps last_modified_at with the database's
     * now() and last_audited_by with userKey. Each uda and access-list argument replaces the
     * stored value, so a null argument clears that column and callers keeping a value must pass it
     * back. seq_no, parent_obj_key and wsam_id are not touched.
     */
    @Override
    public void updateMasterData(int companyKey, int userKey, int masterDataObjKey, int worksheetObjKey,
                                String masterDataName, String masterDataDESC, int masterDataOwnerKey, String isArchivedFlag,
                                String isLockedFlag, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList,
                                String uda20, String uda21, String uda22, String uda23, String uda24,
                                String uda25, String uda26, String uda27, String uda28, String uda29,
                                String uda30, String uda31, String uda32, String uda33, String uda34,
                                String uda35, String uda36, String uda37, String uda38, String uda39,
                                String uda40, String uda41, String uda42, String uda43, String uda44,
                                String uda45, String uda46, String uda47, String uda48, String uda49,
                                String uda50, String uda51, String uda52, String uda53, String uda54,
                                String uda55, String uda56, String uda57, String uda58, String uda59) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE wsa_master SET \n");
        sql.append("     last_modified_at = now(), \n");
        sql.append("     last_audited_by = :userKey, \n");
        sql.append("     is_archived_flag = :isArchivedFlag, \n");
        sql.append("     wsam_name = :masterDataName, \n");
        sql.append("     wsam_desc = :masterDataDESC, \n");
        sql.append("     wsam_owner_key = :masterDataOwnerKey, \n");
        sql.append("     locked = :isLockedFlag, \n");
        sql.append("     access_list = :accessList, \n");
        sql.append("     user_group_access_list = :userGroupAccessList, \n");
        sql.append("     subteam_access_list = :subTeamAccessList, \n");
        sql.append("     org_access_list = :orgAccessList, \n");
        sql.append("     uda20 = :uda20, uda21 = :uda21, uda22 = :uda22, uda23 = :uda23, uda24 = :uda24,\n");
        sql.append("     uda25 = :uda25, uda26 = :uda26, uda27 = :uda27, uda28 = :uda28, uda29 = :uda29,\n");
        sql.append("     uda30 = :uda30, uda31 = :uda31, uda32 = :uda32, uda33 = :uda33, uda34 = :uda34,\n");
        sql.append("     uda35 = :uda35, uda36 = :uda36, uda37 = :uda37, uda38 = :uda38, uda39 = :uda39,\n");
        sql.append("     uda40 = :uda40, uda41 = :uda41, uda42 = :uda42, uda43 = :uda43, uda44 = :uda44,\n");
        sql.append("     uda45 = :uda45, uda46 = :uda46, uda47 = :uda47, uda48 = :uda48, uda49 = :uda49,\n");
        sql.append("     uda50 = :uda50, uda51 = :uda51, uda52 = :uda52, uda53 = :uda53, uda54 = :uda54,\n");
        sql.append("     uda55 = :uda55, uda56 = :uda56, uda57 = :uda57, uda58 = :uda58, uda59 = :uda59\n");
        // All three keys must match, so a row key passed with the wrong worksheet or company
        // changes nothing and raises no error.
        sql.append(" WHERE  wsam_obj_key = :masterDataObjKey AND \n");
        sql.append("        company_key = :companyKey AND \n");
        sql.append("        wsa_obj_key = :worksheetObjKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("masterDataObjKey", masterDataObjKey)
                .addValue("companyKey", companyKey)
                .addValue("worksheetObjKey", worksheetObjKey)
                .addValue("userKey", userKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("isLockedFlag", isLockedFlag)
                .addValue("masterDataName", masterDataName)
                .addValue("masterDataDESC", masterDataDESC)
                .addValue("masterDataOwnerKey", masterDataOwnerKey)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList",userGroupAccessList)
                .addValue("subTeamAccessList", subTeamAccessList)
                .addValue("orgAccessList",orgAccessList)
                .addValue("uda20", uda20).addValue("uda21", uda21).addValue("uda22", uda22).addValue("uda23", uda23).addValue("uda24", uda24)
                .addValue("uda25", uda25).addValue("uda26", uda26).addValue("uda27", uda27).addValue("uda28", uda28).addValue("uda29", uda29)
                .addValue("uda30", uda30).addValue("uda31", uda31).addValue("uda32", uda32).addValue("uda33", uda33).addValue("uda34", uda34)
                .addValue("uda35", uda35).addValue("uda36", uda36).addValue("uda37", uda37).addValue("uda38", uda38).addValue("uda39", uda39)
                .addValue("uda40", uda40).addValue("uda41", uda41).addValue("uda42", uda42).addValue("uda43", uda43).addValue("uda44", uda44)
                .addValue("uda45", uda45).addValue("uda46", uda46).addValue("uda47", uda47).addValue("uda48", uda48).addValue("uda49", uda49)
                .addValue("uda50", uda50).addValue("uda51", uda51).addValue("uda52", uda52).addValue("uda53", uda53).addValue("uda54", uda54)
                .addValue("uda55", uda55).addValue("uda56", uda56).addValue("uda57", uda57).addValue("uda58", uda58).addValue("uda59", uda59)
                ;

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets seq_no of one row; batchUpdateMasterDataSeqNo runs the same statement once per list
     * element.
     */
    @Override
    public void updateMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey, int seqNo) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE wsa_master SET \n");
        sql.append("     seq_no = :seqNo \n");
        sql.append(" WHERE  wsam_obj_key = :masterDataObjKey AND \n");
        sql.append("        company_key = :companyKey AND \n");
        sql.append("        wsa_obj_key = :worksheetObjKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("worksheetObjKey", worksheetObjKey)
                .addValue("masterDataObjKey", masterDataObjKey)
                .addValue("seqNo", seqNo);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Each inner list is read by index as [companyKey, worksheetObjKey, masterDataObjKey, seqNo],
     * the argument order of updateMasterDataSeqNo. Example: [5, 10, 42, 3] sets seq_no to 3 on row
     * 42 of worksheet 10 in company 5. Every inner list needs at least four elements, and a null
     * element fails on unboxing.
     */
    @Override
    public void batchUpdateMasterDataSeqNo(final List<List<Integer>> data) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE wsa_master SET \n");
        sql.append(" seq_no = ? \n");
        sql.append(" WHERE wsam_obj_key = ? AND \n");
        sql.append(" company_key = ? AND \n");
        sql.append(" wsa_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // Positional parameters follow the SQL text, not the list order, so index 3
                // (seqNo) binds first and index 0 (companyKey) binds third.
                ps.setInt(1, data.get(i).get(3));
                ps.setInt(2, data.get(i).get(2));
                ps.setInt(3, data.get(i).get(0));
                ps.setInt(4, data.get(i).get(1));
            }

            // getBatchSize fixes how many times setValues is called, once per inner list with i
            // running from 0.
            public int getBatchSize() {
                return data.size();
            }
        };
        getJdbcTemplate().batchUpdate(sql.toString(), setter);
    }

    /**
     * Resolves a row key from its visible ID within a worksheet; company_key is not part of the
     * filter, so the worksheet key alone scopes the lookup. queryForObject throws when no row, or
     * more than one, has that ID.
     */
    @Override
    public int getMasterDataObjKey(int workSheetObjKey,String masterDataID){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT wsam_obj_key FROM wsa_master \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey \n");
        sql.append("    AND wsam_id = :masterDataID");

        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),new MapSqlParameterSource("workSheetObjKey", workSheetObjKey)
                .addValue("masterDataID",masterDataID),Integer.class);
    }

    /**
     * Counts unarchived rows of the worksheet other than wsamObjKey, so a row being edited is not
     * counted against itself; a result above 0 means another live row meets the conditions.
     */
    @Override
    public int findUnArchivedMasterData(int companyKey,int workSheetObjKey,int wsamObjKey,StringBuilder extraWhere){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT count(*) FROM wsa_master \n");
        sql.append(" WHERE company_key = :companyKey AND \n");
        sql.append("       wsa_obj_key = :workSheetObjKey AND \n");
        // Live rows hold 'N' here, matching the 'Y'/'N' values written by setMasterDataArchiveFlag
        // and updateMasterData.
        sql.append("       is_archived_flag = 'N' AND \n");
        sql.append("       wsam_obj_key <> :wsamObjKey \n");

        // extraWhere is appended as raw SQL after the last condition, so it must begin with a
        // connector such as AND and can use only the three named parameters bound below; null adds
        // nothing.
        if (extraWhere != null) {
            sql.append(" ");
            sql.append(extraWhere.toString());
            sql.append("\n");
        }
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),new MapSqlParameterSource("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("wsamObjKey", wsamObjKey),Integer.class);
    }

    /**
     * Loads the unarchived row with the given wsam_id in a worksheet; queryForObject throws when
     * none exists or when several unarchived rows share that ID.
     */
    @Override
    public MasterDataBase findUnArchivedMasterDataById(int companyKey, int workSheetObjKey,String masterDataId) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateMasterDataSQL());
        sql.append("WHERE  md.company_key = :companyKey AND \n");
        sql.append("       md.wsa_obj_key = :workSheetObjKey AND \n");
        sql.append("       md.wsam_id = :masterDataId AND \n");
        sql.append("       md.is_archived_flag = 'N' \n");
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),new MapSqlParameterSource("companyKey", companyKey)
                .addValue("masterDataId",masterDataId)
                .addValue("workSheetObjKey", workSheetObjKey),new MasterDataBaseRowMapper());
    }

    /**
     * Sets is_archived_flag to 'Y' or 'N' for the given row keys, with the keys alone selecting
     * rows and no company or worksheet filter. An empty set returns early because IN () is not
     * valid SQL.
     */
    @Override
    public void setMasterDataArchiveFlag(Set<Integer> wsamObjKeys, boolean archived) {
        if (wsamObjKeys.size() == 0) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE wsa_master \n");
        sql.append("    SET is_archived_flag = :isArchivedFlag \n");
        sql.append("    WHERE wsam_obj_key IN (")
                .append(wsamObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");
        SqlParameterSource params = new MapSqlParameterSource("isArchivedFlag", archived ? "Y" : "N");
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets one user-defined column to null on every row of a worksheet in one company. The column
     * name is uda's string form spliced into the SQL, since a column name cannot be a bound
     * parameter.
     */
    @Override
    public void clearUda(int workSheetObjKey, int companyKey, Literal uda) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE wsa_master SET");
        sql.append(" ");
        sql.append(uda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Counts group rows (is_group_flag 'Y') in a worksheet; count(*) yields one row even when
     * nothing matches, and a null from the template is still mapped to 0 before unboxing.
     */
    @Override
    public int getCountOfGroups(int companyKey, int workSheetObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(*) FROM wsa_master \n");
        _sql.append(" WHERE  wsa_obj_key = :workSheetObjKey AND \n");
        _sql.append("        company_key = :companyKey AND \n");
        _sql.append("        is_group_flag = 'Y' \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        Integer numberOfGroups = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
        return numberOfGroups == null ? 0 : numberOfGroups;
    }

    /**
     * Turns an existing row into a group by setting is_group_flag to 'Y' and giving it groupKey;
     * it does not check whether another group row already holds that key.
     */
    @Override
    public void setMasterDataAsGroup(int companyKey, int masterDataObjKey, int workSheetObjKey, int groupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE wsa_master SET \n");
        _sql.append("     group_key = :groupKey, \n");
        _sql.append("     is_group_flag = :isGroupFlag \n");
        _sql.append(" WHERE  wsam_obj_key = :masterDataObjKey AND \n");
        _sql.append("        company_key = :companyKey AND \n");
        _sql.append("        wsa_obj_key = :workSheetObjKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("groupKey", groupKey)
                .addValue("isGroupFlag", "Y")
                .addValue("companyKey", companyKey)
                .addValue("masterDataObjKey", masterDataObjKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns the group_key of each group row in the worksheet, smallest first; rows without the
     * group flag are excluded even when they carry a group_key.
     */
    @Override
    public List<Integer> loadWorkSheetMasterGroupKeys(int companyKey, int wsaObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT group_key FROM wsa_master \n");
        _sql.append(" WHERE  company_key = :companyKey AND \n");
        _sql.append("        wsa_obj_key = :wsaObjKey AND \n");
        _sql.append("        is_group_flag = :isGroupFlag \n");
        _sql.append(" ORDER BY group_key ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("isGroupFlag", "Y");

        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
    }

    /**
     * Renumbers group keys pairwise: the i-th old key is replaced by the i-th new key on every row
     * of the worksheet that carries it, group rows and members alike. newMasterDataGroupKeyList
     * must be at least as long as the old list, and pairs whose keys are equal are skipped.
     */
    @Override
    public void batchUpdateOrderKeys(List<Integer> masterDataGroupKeyList, List<Integer> newMasterDataGroupKeyList,
                                                            int companyKey, int wsaObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE wsa_master \n");
        _sql.append(" SET group_key = :newOrder \n");
        _sql.append(" WHERE  company_key = :companyKey AND \n");
        _sql.append("        wsa_obj_key = :wsaObjKey AND \n");
        _sql.append("        group_key = :oldOrder \n");

        // Statements run one at a time in list order, each matching rows as left by the earlier
        // ones, so the order of the pairs decides the outcome whenever a new key equals a later
        // old key.
        for (int i = 0; i < masterDataGroupKeyList.size(); i++) {
            int oldOrder = masterDataGroupKeyList.get(i);
            int newOrder = newMasterDataGroupKeyList.get(i);
            if (oldOrder == newOrder)
                continue;
            // The template also takes named parameters as a plain Map, and a fresh map is built
            // for each pair.
            Map<String, Object> params = new HashMap<>();
            params.put("newOrder", newOrder);
            params.put("oldOrder", oldOrder);
            params.put("companyKey", companyKey);
            params.put("wsaObjKey", wsaObjKey);
            getNamedParameterJdbcTemplate().update(_sql.toString(), params);
        }
    }

    /**
     * Returns wsam_name of the group row holding originGroupKey; queryForObject throws when no
     * group row, or more than one, has that key.
     */
    @Override
    public String getMasterDataGroupName(int companyKey, int workSheetObjKey, int originGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT wsam_name FROM wsa_master \n");
        _sql.append(" WHERE  company_key = :companyKey AND \n");
        _sql.append("        wsa_obj_key = :workSheetObjKey AND \n");
        _sql.append("        group_key = :groupKey AND \n");
        _sql.append("        is_group_flag = :isGroupFlag \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("groupKey", originGroupKey)
                .addValue("isGroupFlag", "Y");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, String.class);
    }

    /**
     * Moves every listed row into targetGroupValue with one batched statement per key; group,
     * company and worksheet values are the same for each statement and only the row key varies.
     */
    @Override
    public void updateMasterDataGroup(int companyKey, int workSheetObjKey, List<Integer> updatedMasterDataObjKeys, int targetGroupValue) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE wsa_master SET \n");
        _sql.append(" group_key = ? \n");
        _sql.append(" WHERE wsam_obj_key = ? AND \n");
        _sql.append(" company_key = ? AND \n");
        _sql.append(" wsa_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, targetGroupValue);
                ps.setInt(2, updatedMasterDataObjKeys.get(i));
                ps.setInt(3, companyKey);
                ps.setInt(4, workSheetObjKey);
            }
            // getBatchSize is the list's size, so setValues is called once per key with i from 0
            // to size minus one.
            public int getBatchSize() {
                return updatedMasterDataObjKeys.size();
            }
        };
        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }

    /**
     * Renumbers seq_no from 1 in list order: for [42, 17, 8], row 42 gets 1, row 17 gets 2 and row
     * 8 gets 3. Rows of the worksheet not in the list keep their old seq_no.
     */
    @Override
    public void rearrangeMasterDataSeqNo(int companyKey, int workSheetObjKey, List<Integer> toBeUpdatedList) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE wsa_master SET \n");
        _sql.append(" seq_no = ? \n");
        _sql.append(" WHERE wsam_obj_key = ? AND \n");
        _sql.append(" company_key = ? AND \n");
        _sql.append(" wsa_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // i is zero-based, hence i + 1 so the first listed row gets seq_no 1.
                ps.setInt(1, i + 1);
                ps.setInt(2, toBeUpdatedList.get(i));
                ps.setInt(3, companyKey);
                ps.setInt(4, workSheetObjKey);
            }
            public int getBatchSize() {
                return toBeUpdatedList.size();
            }
        };
        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }

    /**
     * Each inner list is read as [groupKey, masterDataObjKey, companyKey, worksheetObjKey], the
     * same order as the positional parameters, unlike batchUpdateMasterDataSeqNo whose lists start
     * with companyKey. Example: [2, 42, 5, 10] puts row 42 of worksheet 10 in company 5 into group
     * 2.
     */
    @Override
    public void batchUpdateMasterDataGroupKey(final List<List<Integer>> toBeUpdatedList) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE wsa_master SET \n");
        _sql.append(" group_key = ? \n");
        _sql.append(" WHERE wsam_obj_key = ? AND \n");
        _sql.append(" company_key = ? AND \n");
        _sql.append(" wsa_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, toBeUpdatedList.get(i).get(0));
                ps.setInt(2, toBeUpdatedList.get(i).get(1));
                ps.setInt(3, toBeUpdatedList.get(i).get(2));
                ps.setInt(4, toBeUpdatedList.get(i).get(3));
            }

            public int getBatchSize() {
                return toBeUpdatedList.size();
            }
        };
        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }
}
