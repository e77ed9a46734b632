/*
 * Reads and writes document rows in tm_doc and photo rows in tm_photo through the
 * NamedParameterJdbcTemplate inherited from DaoBase. Every full document read starts from the
 * shared SELECT text built by generateDocSQL, which joins tm_doc to users, project, process,
 * state, to-do, owner and security tables. Each loader then appends its own WHERE text, sometimes
 * a caller-supplied Literal condition and an ORDER BY, and maps rows with DocRowMapper. Writes are
 * single INSERT, UPDATE or DELETE statements whose :name placeholders are bound from a
 * MapSqlParameterSource, built argument by argument or filled by reflection from a DocBaseBean.
 * The class keeps no fields of its own, so its methods need no particular call order.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.DocRowMapper;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean. Every method builds one SQL string, binds named parameters and runs it
 * through getNamedParameterJdbcTemplate(); none of them return or check the affected row count, so
 * an update or delete that matches no row finishes without error.
 */
@Repository
public class DocDao extends DaoBase implements  DocDaoIF {

    /**
     * Builds the SELECT list and FROM/JOIN part shared by every Doc loader, with no WHERE or ORDER
     * BY. The text ends with a newline after the last join, so a caller can append "WHERE ..."
     * directly. All joins are LEFT JOINs, so a tm_doc row survives when a related row is missing.
     * However, loadDoc, loadDocsByParentKey, loadDocsByProjKey and loadDocsByExtraCond add
     * d.created_by = u.user_key and p.proj_obj_key = d.root_obj_key, which drops documents with no
     * matching creator or project.
     */
    public String generateDocSQL() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT d.company_key, \n");
        sql.append("    d.doc_obj_key, \n");
        sql.append("    d.root_obj_key, \n");
        sql.append("    d.parent_obj_key, \n");
        // dpot supplies the parent object type; if doc_parent_obj_type has no row for this
        // document, the column comes back NULL.
        sql.append("    dpot.parent_obj_type, \n");
        sql.append("    d.folder_obj_key, \n");
        sql.append("    d.doc_server_id, \n");
        // server_name is NULL unless a doc_server row matches both the document's company and its
        // doc_server_id.
        sql.append("    ds.server_name, \n");
        sql.append("    d.state_key, \n");
        // s is the state instance named by d.state_instance_key, not by d.state_key. The display,
        // permission and is_multi_decision_flag values all describe that instance and are NULL
        // when the document has no matching instance row.
        sql.append("    s.display, \n");
        sql.append("    s.permission, \n");
        sql.append("    d.process_key, \n");
        // process_id and process_name come from the process join on company and process_key; they
        // are NULL when process_key matches no process of that company.
        sql.append("    pro.process_id, \n");
        sql.append("    pro.process_name, \n");
        sql.append("    d.process_instance_key, \n");
        sql.append("    d.state_instance_key, \n");
        // The deadline comes from the to_do join, which matches on the document's process instance
        // and to_do_type 5 or 18. A document with several such to-do rows yields one result row
        // per match, and a document with none gets NULL here.
        sql.append("    td.deadline, \n");
        sql.append("    COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
        sql.append("    d.doc_type, \n");
        sql.append("    d.seq_no, \n");
        sql.append("    d.created_at, \n");
        sql.append("    d.last_modified_at, \n");
        sql.append("    d.created_by, \n");
        // u, u1 and u2 each add user_id and user_name, for the creator, the deleter and the
        // author, so these two labels appear three times in the result. Only their position in the
        // select list tells them apart, and inserting or moving columns above them shifts those
        // positions.
        sql.append("    u.user_id, \n");
        sql.append("    u.user_name, \n");
        sql.append("    d.doc_size, \n");
        sql.append("    d.is_archived_flag, \n");
        sql.append("    d.doc_summary, \n");
        sql.append("    d.app_long_data, \n");
        sql.append("    d.app_short_data, \n");
        sql.append("    d.deleted_by, \n");
        // The deleter's user columns are NULL whenever deleted_by matches no tm_user row.
        sql.append("    u1.user_id, \n");
        sql.append("    u1.user_name, \n");
        sql.append("    d.deleted_at, \n");
        sql.append("    d.verified_at, \n");
        sql.append("    d.is_subdoc,\n");
        // w_locked and w_locked_by are set by lockDoc and unlockDoc. Several lookups further down
        // keep only rows where w_locked is 'N'.
        sql.append("    d.w_locked, \n");
        sql.append("    d.w_locked_by, \n");
        sql.append("    d.is_frozen_flag, \n");
        sql.append("    p.status, \n"); //project state
        sql.append("    psi.is_finished_state_flag, \n"); //project state instance
        // Both psi flags follow p.state_instance_key, so they describe the project's state
        // instance rather than the document's. They are NULL when the root matches no project or
        // the project has no matching state instance.
        sql.append("    psi.is_rejected_state_flag, \n");
        sql.append("    d.knowledge_type, \n");
        // is_required_flag and to_be_filled are read back exactly as the create and update methods
        // write them from their arguments.
        sql.append("    d.is_required_flag, \n");
        sql.append("    d.to_be_filled, \n");
        sql.append("    d.serial_number, \n");
        sql.append("    d.access_list, \n");
        sql.append("    d.user_group_access_list, \n");
        sql.append("    d.subteam_access_list, \n");
        sql.append("    d.org_access_list, \n");
        // uploaded_flag is 'Y' only after an upload is recorded (updateDocForUploaded sets it).
        // loadDocsByProjKey and loadDocsByFileName return only such rows.
        sql.append("    d.uploaded_flag, \n");
        sql.append("    d.doc_version_def_key, \n");
        sql.append("    d.curr_version, \n");
        sql.append("    d.prev_version, \n");
        sql.append("    d.doc_security_enabled_flag, \n");
        // The convert_to_pdf columns are written only by updateDocForProcess and
        // updateDocForPDFConvert among the methods here; the create methods leave them to the
        // table.
        sql.append("    d.convert_to_pdf_flag, \n");
        sql.append("    d.convert_to_pdf_size, \n");
        sql.append("    d.confidentiality_key, \n");
        sql.append("    s.is_multi_decision_flag, \n");
        // The sda block covers indexes 0 to 19. The uda block covers 0 to 19 and 60 to 79; 20 to
        // 59 are not selected. The create methods and both full updateDoc variants use the same
        // index ranges, so adding an index means changing each of those statements as well as this
        // list.
        sql.append("    d.sda0, d.sda1, d.sda2, d.sda3, d.sda4, \n");
        sql.append("    d.sda5, d.sda6, d.sda7, d.sda8, d.sda9, \n");
        sql.append("    d.sda10, d.sda11, d.sda12, d.sda13, d.sda14, \n");
        sql.append("    d.sda15, d.sda16, d.sda17, d.sda18, d.sda19, \n");
        sql.append("    d.uda0, d.uda1, d.uda2, d.uda3, d.uda4, \n");
        sql.append("    d.uda5, d.uda6, d.uda7, d.uda8, d.uda9, \n");
        sql.append("    d.uda10, d.uda11, d.uda12, d.uda13, d.uda14, \n");
        sql.append("    d.uda15, d.uda16, d.uda17, d.uda18, d.uda19, \n");
        sql.append("    d.uda60, d.uda61, d.uda62, d.uda63, d.uda64, \n");
        sql.append("    d.uda65, d.uda66, d.uda67, d.uda68, d.uda69, \n");
        sql.append("    d.uda70, d.uda71, d.uda72, d.uda73, d.uda74, \n");
        sql.append("    d.uda75, d.uda76, d.uda77, d.uda78, d.uda79, \n");
        // policy_obj_key is the column the writes below fill from the docSecurityPolicyKey
        // parameter. policy_name is NULL when that key matches no policy of the same company.
        sql.append("    d.policy_obj_key, \n");
        sql.append("    dsp.policy_name, \n");
        sql.append("    d.author, \n");
        // The author's user columns come from u2; they are NULL when author matches no tm_user
        // row.
        sql.append("    u2.user_id, \n");
        sql.append("    u2.user_name, \n");
        sql.append("    d.note, \n");
        sql.append("    d.restrict_actual_date, \n");
        // photo_date and photo_location are written by photoToDoc and by the argument-list
        // updateDoc. The other create and update methods leave them unchanged.
        sql.append("    d.photo_date, \n");
        sql.append("    d.photo_location, \n");
        // When the document has no matching process_instance row, or that row's flag is NULL, the
        // value reads 'N'. This keeps the column non-NULL for every returned row. It is the last
        // select item, so it carries no trailing comma before FROM.
        sql.append("    COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag \n");

        // tm_doc is aliased d. Every loader's WHERE text and every caller-supplied extra condition
        // refer to this alias and to the join aliases below.
        sql.append("FROM tm_doc  d \n");
        // p is joined on d.root_obj_key. Loaders that also require p.proj_obj_key = d.root_obj_key
        // keep only documents whose root key matches a project row.
        sql.append("LEFT JOIN project p ON (p.proj_obj_key = d.root_obj_key) \n");
        sql.append("LEFT JOIN tm_user u ON (d.created_by = u.user_key) \n");
        sql.append("LEFT JOIN tm_user u1 ON (d.deleted_by = u1.user_key) \n");
        sql.append("LEFT JOIN doc_parent_obj_type dpot ON (dpot.doc_obj_key = d.doc_obj_key) \n");
        sql.append("LEFT JOIN tm_user u2 ON (d.author = u2.user_key) \n");
        // s is matched on state_instance_key alone, with no company condition, unlike the process,
        // policy and server joins further down.
        sql.append("LEFT JOIN state_instance s ON (s.state_instance_key = d.state_instance_key) \n");
        sql.append("LEFT JOIN to_do td ON ( \n");
        sql.append("    td.process_instance_key = d.process_instance_key \n");
        // The two type codes are appended as numbers, giving "(td.to_do_type = 5 OR td.to_do_type
        // = 18)". The inner parentheses keep the OR from escaping the AND with the process
        // instance match; without them, every to_do of type 18 would join to every document.
        sql.append("    AND (td.to_do_type = ").append(5).append(" OR td.to_do_type = ").append(18).append(")\n");
        sql.append(")");
        // tow matches owner rows by company, obj_type 6 and the document's own key. More than one
        // owner row for the same document multiplies the result rows.
        sql.append("LEFT JOIN todo_owner tow ON (tow.company_key = d.company_key \n");
        sql.append("    AND tow.obj_type = ").append(6).append(" AND tow.obj_key = d.doc_obj_key) \n");
        // The issue is joined only when d.process_instance_key > 0. A document with key 0 or below
        // never picks up an issue, and therefore never gets an issue-level owner through tow2.
        sql.append("LEFT JOIN issue isu ON (d.process_instance_key = isu.process_instance_key AND d.process_instance_key > 0) \n");
        // tow2 refers to isu.issue_obj_key, so this join must stay after the issue join; when isu
        // found nothing, tow2 finds nothing either.
        sql.append("LEFT JOIN todo_owner tow2 ON (tow2.company_key = d.company_key \n");
        sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        // The ON condition spans this line and the next without parentheses; both predicates
        // belong to it because the next LEFT JOIN starts only after them.
        sql.append("LEFT JOIN process pro ON pro.company_key = d.company_key \n");
        sql.append("    AND pro.process_key = d.process_key \n");
        // pi is the process instance row whose signature flag feeds the COALESCE in the select
        // list.
        sql.append("LEFT JOIN process_instance pi ON (pi.company_key = d.company_key AND pi.process_instance_key = d.process_instance_key) \n");
        sql.append("LEFT JOIN doc_security_policy dsp ON (dsp.company_key = d.company_key \n");
        sql.append("    AND dsp.policy_obj_key = d.policy_obj_key) \n");
        // ds matches on company plus server_id = d.doc_server_id, so a server id is only resolved
        // within the document's own company.
        sql.append("LEFT JOIN doc_server ds ON (ds.company_key = d.company_key \n");
        sql.append("    AND ds.server_id = d.doc_server_id) \n");
        // psi reads p.state_instance_key, so it must come after the project join. It reuses
        // state_instance under a second alias so the document's state (s) and the project's state
        // (psi) can be read side by side.
        sql.append("LEFT JOIN state_instance psi ON ( \n");
        sql.append("    psi.state_instance_key = p.state_instance_key) \n");

        return sql.toString();
    }

    /**
     * Loads one document by company and key. The extra predicates on u and p mean it is found only
     * if its creator exists in tm_user and its root matches a project. queryForObject throws
     * EmptyResultDataAccessException when nothing matches and
     * IncorrectResultSizeDataAccessException when the joins yield more than one row, for example
     * when two to_do rows of type 5 or 18 share the document's process instance.
     */
    @Override
    public Doc loadDoc(int docObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateDocSQL());

        // The WHERE keyword follows the newline that ends generateDocSQL's text. The trailing AND
        // on each line chains the four conditions.
        _sql.append("WHERE d.company_key = :companyKey AND \n");
        _sql.append("    d.doc_obj_key = :docObjKey AND \n");
        _sql.append("    d.created_by = u.user_key AND \n");
        _sql.append("    p.proj_obj_key = d.root_obj_key");

        // Only :companyKey and :docObjKey are placeholders; the other two conditions compare
        // columns and need no binding.
        Doc ret = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                    .addValue("docObjKey", docObjKey), new DocRowMapper()
        );

        return ret;
    }

    /**
     * Lists the documents under one parent within a company, using the shared SELECT. When
     * extraCondition is non-null, its toString text is appended as raw SQL after the fixed
     * predicates and before ORDER BY, so it must start with its own connective such as AND and use
     * the aliases from generateDocSQL. A null extraCondition adds nothing.
     */
    @Override
    public List<Doc> loadDocsByParentKey(int companyKey, int parentObjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateDocSQL());

        _sql.append("WHERE d.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND d.company_key = :companyKey \n");
        _sql.append("    AND d.created_by = u.user_key \n");
        _sql.append("    AND p.proj_obj_key = d.root_obj_key \n");

        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }

        // Rows come newest modification first. Rows with equal last_modified_at are ordered by
        // seq_no, then serial_number, then doc_summary. Example: two documents modified at the
        // same instant with seq_no 2 and 1 come out as 1, then 2. The same ORDER BY is used by the
        // project and extra-condition loaders.
        _sql.append("ORDER BY d.last_modified_at DESC, d.seq_no ASC, d.serial_number,d.doc_summary ASC");

        // query returns an empty list, not null, when no row matches. Each joined to-do or owner
        // match adds its own Doc to the list.
        List<Doc> ret = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("parentObjKey", parentObjKey), new DocRowMapper());

        return ret;
    }

    /**
     * Lists the documents of one project (root_obj_key) within a company, limited to rows with
     * uploaded_flag 'Y'. A document that was created but never marked uploaded is left out.
     * extraCondition is spliced in the same way as in loadDocsByParentKey.
     */
    @Override
    public List<Doc> loadDocsByProjKey(int companyKey, int projObjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateDocSQL());

        _sql.append("WHERE d.company_key = :companyKey \n");
        _sql.append("    AND d.root_obj_key = :projObjKey \n");
        _sql.append("    AND d.created_by = u.user_key \n");
        _sql.append("    AND d.uploaded_flag = 'Y' \n");
        _sql.append("    AND p.proj_obj_key = d.root_obj_key \n");

        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }

        _sql.append("ORDER BY d.last_modified_at DESC, d.seq_no ASC, d.serial_number,d.doc_summary ASC");

        List<Doc> ret = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey), new DocRowMapper());

        return ret;
    }

    /**
     * Company-wide variant of the loaders. Without extraCondition it returns every document of the
     * company that has a known creator and a project root, so the caller's Literal is the only
     * other filter.
     */
    @Override
    public List<Doc> loadDocsByExtraCond(int companyKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateDocSQL());

        _sql.append("WHERE d.company_key = :companyKey \n");
        _sql.append("    AND d.created_by = u.user_key \n");
        _sql.append("    AND p.proj_obj_key = d.root_obj_key \n");

        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }

        _sql.append("ORDER BY d.last_modified_at DESC, d.seq_no ASC, d.serial_number,d.doc_summary ASC");

        // Only :companyKey is bound, so any value the extra condition needs must already be
        // written into its text.
        List<Doc> ret = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey), new DocRowMapper());

        return ret;
    }

    /**
     * Returns the documents attached to the process instances of the given to-dos. A null list
     * throws NullPointerException at isEmpty. Unlike the other loaders, this one has no creator or
     * project predicate and no ORDER BY, so row order is whatever the database returns.
     */
    @Override
    public List<Doc> loadDocsByToDos(int companyKey, List<ToDo> todoList) {
        // An empty list would produce "IN ()", which standard SQL rejects, so it returns a new
        // empty list without querying.
        if (todoList.isEmpty()) {
            return new ArrayList<>();
        }

        // Each key is turned into text and joined with commas. Example: to-dos with process
        // instance keys 12, 40 and 12 give "12,40,12", and the repeated 12 matches the same rows
        // only once. A null key would throw NullPointerException in Object::toString.
        String processInstanceKeys = todoList
                .stream()
                .map(ToDo::getProcessInstanceKey)
                .map(Object::toString)
                .collect(Collectors.joining(","));

        // The keys are written into the SQL text rather than bound, so only companyKey is a named
        // parameter. The leading newline separates WHERE from the last join.
        String sql = generateDocSQL() + "\nWHERE d.company_key = :companyKey AND"
                + "\nd.process_instance_key IN (" + processInstanceKeys + ")";

        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(sql, params, new DocRowMapper());
    }

    /**
     * Inserts one tm_doc row from explicit arguments, with the key supplied by the caller rather
     * than generated here. Columns not listed, such as process_instance_key, state_instance_key,
     * created_at, last_modified_at, deleted_by, deleted_at, is_subdoc, w_locked, is_frozen_flag,
     * the convert_to_pdf columns and the photo columns, take whatever values the table itself
     * provides.
     */
    @Override
    public void createDoc(int docObjKey, int companyKey, int rootObjKey, int parentObjKey, int folderObjKey
            , String docServerId, int processKey, int stateKey, int docType, int seqNo, int createdBy
            , int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData
            , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList
            , String userGroupAccessList, String subteamAccessList, String orgAccessList, String uploadedFlag
            , int docVersionDefKey, String currVersion, String prevVersion, String docSecurityEnabledFlag
            , int confidentialityKey, String sda0, String sda1, String sda2, String sda3, String sda4
            , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11
            , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18
            , String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5
            , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12
            , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19
            , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66
            , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73
            , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79
            , String verifiedAt, int docSecurityPolicyKey, int author, String note, String restrictActual
    ) {
        // The column list and the VALUES list below must stay in the same order. Placeholders are
        // matched to the parameter map by name but to the columns by position.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO tm_doc( \n");
        _sql.append("    doc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    folder_obj_key, \n");
        _sql.append("    doc_server_id, \n");
        _sql.append("    process_key, \n");
        _sql.append("    state_key, \n");
        _sql.append("    doc_type, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    created_by, \n");
        // doc_size is filled from the :size placeholder, and the map below binds that name from
        // the size argument.
        _sql.append("    doc_size, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    doc_summary, \n");
        _sql.append("    app_long_data, \n");
        _sql.append("    app_short_data, \n");
        _sql.append("    knowledge_type, \n");
        _sql.append("    is_required_flag, \n");
        _sql.append("    to_be_filled, \n");
        _sql.append("    serial_number, \n");
        _sql.append("    access_list, \n");
        _sql.append("    user_group_access_list, \n");
        _sql.append("    subteam_access_list, \n");
        _sql.append("    org_access_list, \n");
        _sql.append("    uploaded_flag, \n");
        _sql.append("    doc_version_def_key, \n");
        _sql.append("    curr_version, \n");
        _sql.append("    prev_version, \n");
        _sql.append("    doc_security_enabled_flag, \n");
        _sql.append("    confidentiality_key, \n");
        _sql.append("    sda0, sda1, sda2, sda3, sda4, \n");
        _sql.append("    sda5, sda6, sda7, sda8, sda9, \n");
        _sql.append("    sda10, sda11, sda12, sda13, sda14, \n");
        _sql.append("    sda15, sda16, sda17, sda18, sda19, \n");
        _sql.append("    uda0, uda1, uda2, uda3, uda4, \n");
        _sql.append("    uda5, uda6, uda7, uda8, uda9, \n");
        _sql.append("    uda10, uda11, uda12, uda13, uda14, \n");
        _sql.append("    uda15, uda16, uda17, uda18, uda19, \n");
        _sql.append("    uda60, uda61, uda62, uda63, uda64, \n");
        _sql.append("    uda65, uda66, uda67, uda68, uda69, \n");
        _sql.append("    uda70, uda71, uda72, uda73, uda74, \n");
        _sql.append("    uda75, uda76, uda77, uda78, uda79, \n");
        // verifiedAt and restrictActual are Strings and are bound as such, so the database must be
        // able to convert their text to the column types.
        _sql.append("    verified_at, \n");
        // policy_obj_key takes :docSecurityPolicyKey and restrict_actual_date takes
        // :restrictActual; the column and placeholder names differ.
        _sql.append("    policy_obj_key, \n");
        _sql.append("    author, \n");
        _sql.append("    note, \n");
        _sql.append("    restrict_actual_date \n");
        // Every placeholder from here down must have an entry in params, or
        // NamedParameterJdbcTemplate throws before the statement runs.
        _sql.append("    ) VALUES(\n");
        _sql.append("        :docObjKey, \n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :rootObjKey, \n");
        _sql.append("        :parentObjKey, \n");
        _sql.append("        :folderObjKey, \n");
        _sql.append("        :docServerId, \n");
        _sql.append("        :processKey, \n");
        _sql.append("        :stateKey, \n");
        _sql.append("        :docType, \n");
        _sql.append("        :seqNo, \n");
        _sql.append("        :createdBy, \n");
        _sql.append("        :size, \n");
        _sql.append("        :isArchivedFlag, \n");
        _sql.append("        :docSummary, \n");
        _sql.append("        :appLongData, \n");
        _sql.append("        :appShortData, \n");
        _sql.append("        :knowledgeType, \n");
        _sql.append("        :isRequiredFlag, \n");
        _sql.append("        :toBeFilled, \n");
        _sql.append("        :serialNumber, \n");
        _sql.append("        :accessList, \n");
        _sql.append("        :userGroupAccessList, \n");
        _sql.append("        :subteamAccessList, \n");
        _sql.append("        :orgAccessList, \n");
        _sql.append("        :uploadedFlag,\n");
        _sql.append("        :docVersionDefKey,\n");
        _sql.append("        :currVersion,\n");
        _sql.append("        :prevVersion,\n");
        _sql.append("        :docSecurityEnabledFlag, \n");
        _sql.append("        :confidentialityKey, \n");
        _sql.append("        :sda0, :sda1, :sda2, :sda3, :sda4, \n");
        _sql.append("        :sda5, :sda6, :sda7, :sda8, :sda9, \n");
        _sql.append("        :sda10, :sda11, :sda12, :sda13, :sda14, \n");
        _sql.append("        :sda15, :sda16, :sda17, :sda18, :sda19, \n");
        _sql.append("        :uda0, :uda1, :uda2, :uda3, :uda4, \n");
        _sql.append("        :uda5, :uda6, :uda7, :uda8, :uda9, \n");
        _sql.append("        :uda10, :uda11, :uda12, :uda13, :uda14, \n");
        _sql.append("        :uda15, :uda16, :uda17, :uda18, :uda19, \n");
        _sql.append("        :uda60, :uda61, :uda62, :uda63, :uda64, \n");
        _sql.append("        :uda65, :uda66, :uda67, :uda68, :uda69, \n");
        _sql.append("        :uda70, :uda71, :uda72, :uda73, :uda74, \n");
        _sql.append("        :uda75, :uda76, :uda77, :uda78, :uda79, \n");
        _sql.append("        :verifiedAt, \n");
        _sql.append("        :docSecurityPolicyKey, \n");
        _sql.append("        :author, \n");
        _sql.append("        :note, \n");
        _sql.append("        :restrictActual \n");
        _sql.append("        )");

        // Each addValue puts one name-to-value entry in the map, so the order of these calls does
        // not matter. A null String argument is bound as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey)
                .addValue("docServerId", docServerId)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("docType", docType)
                .addValue("seqNo", seqNo)
                .addValue("createdBy", createdBy)
                .addValue("size", size)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSummary", docSummary)
                .addValue("appLongData", appLongData)
                .addValue("appShortData", appShortData)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isRequiredFlag", isRequiredFlag)
                .addValue("toBeFilled", toBeFilled)
                .addValue("serialNumber", serialNumber)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subteamAccessList", subteamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("uploadedFlag", uploadedFlag)

                .addValue("docVersionDefKey", docVersionDefKey)
                .addValue("currVersion", currVersion)
                .addValue("prevVersion", prevVersion)
                .addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
                .addValue("confidentialityKey", confidentialityKey)

                .addValue("sda0", sda0).addValue("sda1", sda1).addValue("sda2", sda2).addValue("sda3", sda3).addValue("sda4", sda4)
                .addValue("sda5", sda5).addValue("sda6", sda6).addValue("sda7", sda7).addValue("sda8", sda8).addValue("sda9", sda9)
                .addValue("sda10", sda10).addValue("sda11", sda11).addValue("sda12", sda12).addValue("sda13", sda13).addValue("sda14", sda14)
                .addValue("sda15", sda15).addValue("sda16", sda16).addValue("sda17", sda17).addValue("sda18", sda18).addValue("sda19", sda19)
                .addValue("uda0", uda0).addValue("uda1", uda1).addValue("uda2", uda2).addValue("uda3", uda3).addValue("uda4", uda4)
                .addValue("uda5", uda5).addValue("uda6", uda6).addValue("uda7", uda7).addValue("uda8", uda8).addValue("uda9", uda9)
                .addValue("uda10", uda10).addValue("uda11", uda11).addValue("uda12", uda12).addValue("uda13", uda13).addValue("uda14", uda14)
                .addValue("uda15", uda15).addValue("uda16", uda16).addValue("uda17", uda17).addValue("uda18", uda18).addValue("uda19", uda19)
                .addValue("uda60", uda60).addValue("uda61", uda61).addValue("uda62", uda62).addValue("uda63", uda63).addValue("uda64", uda64)
                .addValue("uda65", uda65).addValue("uda66", uda66).addValue("uda67", uda67).addValue("uda68", uda68).addValue("uda69", uda69)
                .addValue("uda70", uda70).addValue("uda71", uda71).addValue("uda72", uda72).addValue("uda73", uda73).addValue("uda74", uda74)
                .addValue("uda75", uda75).addValue("uda76", uda76).addValue("uda77", uda77).addValue("uda78", uda78).addValue("uda79", uda79)
                .addValue("verifiedAt", verifiedAt)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey)
                .addValue("author", author)
                .addValue("note", note)
                .addValue("restrictActual", restrictActual);

        // The statement inserts one row; a duplicate key or constraint failure surfaces as a
        // Spring DataAccessException from update.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts a tm_doc row like the argument-list createDoc, and additionally writes
     * last_modified_at, deleted_by, deleted_at, photo_date and photo_location. The archived flag
     * decides whether the row is also written as deleted.
     */
    @Override
    public void photoToDoc(int docObjKey, int companyKey, int rootObjKey, int parentObjKey, int folderObjKey
            , String docServerId, int processKey, int stateKey, int docType, int seqNo, int createdBy
            , int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData
            , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList
            , String userGroupAccessList, String subteamAccessList, String orgAccessList, String uploadedFlag
            , int docVersionDefKey, String currVersion, String prevVersion, String docSecurityEnabledFlag
            , int confidentialityKey, String sda0, String sda1, String sda2, String sda3, String sda4
            , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11
            , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18
            , String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5
            , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12
            , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19
            , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66
            , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73
            , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79
            , String verifiedAt, int docSecurityPolicyKey, int author, String note, String restrictActual
            , String photoDate, String photoLocation
            , Timestamp lastModifiedAt
    ) {
        //local변수
        int deletedBy= isArchivedFlag.equals("Y")? -999: 0 ;
        // deletedBy, set on the line above, is -999 when isArchivedFlag equals "Y" exactly and 0
        // otherwise; a null isArchivedFlag throws NullPointerException there. deletedAt stays null
        // unless deletedBy is non-zero, in which case it copies lastModifiedAt. Example: "Y" with
        // lastModifiedAt t writes deleted_by -999 and deleted_at t. "N" or lowercase "y" writes 0
        // and NULL.
        Timestamp deletedAt = null ;

        if(deletedBy !=0 ){
            deletedAt = lastModifiedAt;
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO tm_doc( \n");
        _sql.append("    doc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    folder_obj_key, \n");
        _sql.append("    doc_server_id, \n");
        _sql.append("    process_key, \n");
        _sql.append("    state_key, \n");
        _sql.append("    doc_type, \n");
        _sql.append("    seq_no, \n");
        // last_modified_at takes the caller's timestamp instead of a database default, so the
        // inserted row can carry a time other than the insert time.
        _sql.append("    last_modified_at, \n");
        _sql.append("    created_by, \n");
        _sql.append("    doc_size, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    doc_summary, \n");
        _sql.append("    app_long_data, \n");
        _sql.append("    app_short_data, \n");
        // deleted_by and deleted_at are filled from the two locals computed above, not from
        // arguments.
        _sql.append("    deleted_by, \n");
        _sql.append("    deleted_at, \n");
        _sql.append("    knowledge_type, \n");
        _sql.append("    is_required_flag, \n");
        _sql.append("    to_be_filled, \n");
        _sql.append("    serial_number, \n");
        _sql.append("    access_list, \n");
        _sql.append("    user_group_access_list, \n");
        _sql.append("    subteam_access_list, \n");
        _sql.append("    org_access_list, \n");
        _sql.append("    uploaded_flag, \n");
        _sql.append("    doc_version_def_key, \n");
        _sql.append("    curr_version, \n");
        _sql.append("    prev_version, \n");
        _sql.append("    doc_security_enabled_flag, \n");
        _sql.append("    confidentiality_key, \n");
        _sql.append("    sda0, sda1, sda2, sda3, sda4, \n");
        _sql.append("    sda5, sda6, sda7, sda8, sda9, \n");
        _sql.append("    sda10, sda11, sda12, sda13, sda14, \n");
        _sql.append("    sda15, sda16, sda17, sda18, sda19, \n");
        _sql.append("    uda0, uda1, uda2, uda3, uda4, \n");
        _sql.append("    uda5, uda6, uda7, uda8, uda9, \n");
        _sql.append("    uda10, uda11, uda12, uda13, uda14, \n");
        _sql.append("    uda15, uda16, uda17, uda18, uda19, \n");
        _sql.append("    uda60, uda61, uda62, uda63, uda64, \n");
        _sql.append("    uda65, uda66, uda67, uda68, uda69, \n");
        _sql.append("    uda70, uda71, uda72, uda73, uda74, \n");
        _sql.append("    uda75, uda76, uda77, uda78, uda79, \n");
        _sql.append("    verified_at, \n");
        _sql.append("    policy_obj_key, \n");
        _sql.append("    author, \n");
        _sql.append("    note, \n");
        _sql.append("    restrict_actual_date, \n");
        // photo_date and photo_location are the last two columns and match the last two
        // placeholders in VALUES.
        _sql.append("    photo_date, \n");
        _sql.append("    photo_location \n");
        _sql.append("    ) VALUES(\n");
        _sql.append("        :docObjKey, \n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :rootObjKey, \n");
        _sql.append("        :parentObjKey, \n");
        _sql.append("        :folderObjKey, \n");
        _sql.append("        :docServerId, \n");
        _sql.append("        :processKey, \n");
        _sql.append("        :stateKey, \n");
        _sql.append("        :docType, \n");
        _sql.append("        :seqNo, \n");
        _sql.append("        :lastModifiedAt, \n");
        _sql.append("        :createdBy, \n");
        _sql.append("        :size, \n");
        _sql.append("        :isArchivedFlag, \n");
        _sql.append("        :docSummary, \n");
        _sql.append("        :appLongData, \n");
        _sql.append("        :appShortData, \n");
        _sql.append("        :deletedBy, \n");
        _sql.append("        :deletedAt, \n");
        _sql.append("        :knowledgeType, \n");
        _sql.append("        :isRequiredFlag, \n");
        _sql.append("        :toBeFilled, \n");
        _sql.append("        :serialNumber, \n");
        _sql.append("        :accessList, \n");
        _sql.append("        :userGroupAccessList, \n");
        _sql.append("        :subteamAccessList, \n");
        _sql.append("        :orgAccessList, \n");
        _sql.append("        :uploadedFlag,\n");
        _sql.append("        :docVersionDefKey,\n");
        _sql.append("        :currVersion,\n");
        _sql.append("        :prevVersion,\n");
        _sql.append("        :docSecurityEnabledFlag, \n");
        _sql.append("        :confidentialityKey, \n");
        _sql.append("        :sda0, :sda1, :sda2, :sda3, :sda4, \n");
        _sql.append("        :sda5, :sda6, :sda7, :sda8, :sda9, \n");
        _sql.append("        :sda10, :sda11, :sda12, :sda13, :sda14, \n");
        _sql.append("        :sda15, :sda16, :sda17, :sda18, :sda19, \n");
        _sql.append("        :uda0, :uda1, :uda2, :uda3, :uda4, \n");
        _sql.append("        :uda5, :uda6, :uda7, :uda8, :uda9, \n");
        _sql.append("        :uda10, :uda11, :uda12, :uda13, :uda14, \n");
        _sql.append("        :uda15, :uda16, :uda17, :uda18, :uda19, \n");
        _sql.append("        :uda60, :uda61, :uda62, :uda63, :uda64, \n");
        _sql.append("        :uda65, :uda66, :uda67, :uda68, :uda69, \n");
        _sql.append("        :uda70, :uda71, :uda72, :uda73, :uda74, \n");
        _sql.append("        :uda75, :uda76, :uda77, :uda78, :uda79, \n");
        _sql.append("        :verifiedAt, \n");
        _sql.append("        :docSecurityPolicyKey, \n");
        _sql.append("        :author, \n");
        _sql.append("        :note, \n");
        _sql.append("        :restrictActual, \n");
        _sql.append("        :photoDate, \n");
        _sql.append("        :photoLocation \n");
        _sql.append("        )");

        // The map also carries lastModifiedAt, deletedBy and deletedAt in addition to the entries
        // the argument-list createDoc binds; a null deletedAt is bound as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey)
                .addValue("docServerId", docServerId)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("docType", docType)
                .addValue("seqNo", seqNo)
                .addValue("lastModifiedAt", lastModifiedAt)
                .addValue("createdBy", createdBy)
                .addValue("size", size)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSummary", docSummary)
                .addValue("appLongData", appLongData)
                .addValue("appShortData", appShortData)
                .addValue("deletedBy", deletedBy)
                .addValue("deletedAt", deletedAt)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isRequiredFlag", isRequiredFlag)
                .addValue("toBeFilled", toBeFilled)
                .addValue("serialNumber", serialNumber)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subteamAccessList", subteamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("uploadedFlag", uploadedFlag)

                .addValue("docVersionDefKey", docVersionDefKey)
                .addValue("currVersion", currVersion)
                .addValue("prevVersion", prevVersion)
                .addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
                .addValue("confidentialityKey", confidentialityKey)

                .addValue("sda0", sda0).addValue("sda1", sda1).addValue("sda2", sda2).addValue("sda3", sda3).addValue("sda4", sda4)
                .addValue("sda5", sda5).addValue("sda6", sda6).addValue("sda7", sda7).addValue("sda8", sda8).addValue("sda9", sda9)
                .addValue("sda10", sda10).addValue("sda11", sda11).addValue("sda12", sda12).addValue("sda13", sda13).addValue("sda14", sda14)
                .addValue("sda15", sda15).addValue("sda16", sda16).addValue("sda17", sda17).addValue("sda18", sda18).addValue("sda19", sda19)
                .addValue("uda0", uda0).addValue("uda1", uda1).addValue("uda2", uda2).addValue("uda3", uda3).addValue("uda4", uda4)
                .addValue("uda5", uda5).addValue("uda6", uda6).addValue("uda7", uda7).addValue("uda8", uda8).addValue("uda9", uda9)
                .addValue("uda10", uda10).addValue("uda11", uda11).addValue("uda12", uda12).addValue("uda13", uda13).addValue("uda14", uda14)
                .addValue("uda15", uda15).addValue("uda16", uda16).addValue("uda17", uda17).addValue("uda18", uda18).addValue("uda19", uda19)
                .addValue("uda60", uda60).addValue("uda61", uda61).addValue("uda62", uda62).addValue("uda63", uda63).addValue("uda64", uda64)
                .addValue("uda65", uda65).addValue("uda66", uda66).addValue("uda67", uda67).addValue("uda68", uda68).addValue("uda69", uda69)
                .addValue("uda70", uda70).addValue("uda71", uda71).addValue("uda72", uda72).addValue("uda73", uda73).addValue("uda74", uda74)
                .addValue("uda75", uda75).addValue("uda76", uda76).addValue("uda77", uda77).addValue("uda78", uda78).addValue("uda79", uda79)
                .addValue("verifiedAt", verifiedAt)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey)
                .addValue("author", author)
                .addValue("note", note)
                .addValue("restrictActual", restrictActual)
                .addValue("photoDate", photoDate)
                .addValue("photoLocation", photoLocation);


        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts the same columns as the argument-list createDoc, but takes every value from
     * getParams(doc). getParams names each entry after a DocBaseBean field. Every placeholder
     * here, including :size, :subTeamAccessList, :docSecurityPolicyKey and :restrictActualDate,
     * must therefore equal a declared DocBaseBean field name, or the template throws for the
     * unmatched placeholder.
     */
    @Override
    public void createDoc(DocBaseBean doc) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO tm_doc( \n");
        _sql.append("    doc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    folder_obj_key, \n");
        _sql.append("    doc_server_id, \n");
        _sql.append("    process_key, \n");
        _sql.append("    state_key, \n");
        _sql.append("    doc_type, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    created_by, \n");
        _sql.append("    doc_size, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    doc_summary, \n");
        _sql.append("    app_long_data, \n");
        _sql.append("    app_short_data, \n");
        _sql.append("    knowledge_type, \n");
        _sql.append("    is_required_flag, \n");
        _sql.append("    to_be_filled, \n");
        _sql.append("    serial_number, \n");
        _sql.append("    access_list, \n");
        _sql.append("    user_group_access_list, \n");
        _sql.append("    subteam_access_list, \n");
        _sql.append("    org_access_list, \n");
        _sql.append("    uploaded_flag, \n");
        _sql.append("    doc_version_def_key, \n");
        _sql.append("    curr_version, \n");
        _sql.append("    prev_version, \n");
        _sql.append("    doc_security_enabled_flag, \n");
        _sql.append("    confidentiality_key, \n");
        _sql.append("    sda0, sda1, sda2, sda3, sda4, \n");
        _sql.append("    sda5, sda6, sda7, sda8, sda9, \n");
        _sql.append("    sda10, sda11, sda12, sda13, sda14, \n");
        _sql.append("    sda15, sda16, sda17, sda18, sda19, \n");
        _sql.append("    uda0, uda1, uda2, uda3, uda4, \n");
        _sql.append("    uda5, uda6, uda7, uda8, uda9, \n");
        _sql.append("    uda10, uda11, uda12, uda13, uda14, \n");
        _sql.append("    uda15, uda16, uda17, uda18, uda19, \n");
        _sql.append("    uda60, uda61, uda62, uda63, uda64, \n");
        _sql.append("    uda65, uda66, uda67, uda68, uda69, \n");
        _sql.append("    uda70, uda71, uda72, uda73, uda74, \n");
        _sql.append("    uda75, uda76, uda77, uda78, uda79, \n");
        _sql.append("    verified_at, \n");
        _sql.append("    policy_obj_key, \n");
        _sql.append("    author, \n");
        _sql.append("    note, \n");
        _sql.append("    restrict_actual_date \n");
        _sql.append("    ) VALUES(\n");
        _sql.append("        :docObjKey, \n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :rootObjKey, \n");
        _sql.append("        :parentObjKey, \n");
        _sql.append("        :folderObjKey, \n");
        _sql.append("        :docServerId, \n");
        _sql.append("        :processKey, \n");
        _sql.append("        :stateKey, \n");
        _sql.append("        :docType, \n");
        _sql.append("        :seqNo, \n");
        _sql.append("        :createdBy, \n");
        _sql.append("        :size, \n");
        _sql.append("        :isArchivedFlag, \n");
        _sql.append("        :docSummary, \n");
        _sql.append("        :appLongData, \n");
        _sql.append("        :appShortData, \n");
        _sql.append("        :knowledgeType, \n");
        _sql.append("        :isRequiredFlag, \n");
        _sql.append("        :toBeFilled, \n");
        _sql.append("        :serialNumber, \n");
        _sql.append("        :accessList, \n");
        _sql.append("        :userGroupAccessList, \n");
        // This placeholder is spelled :subTeamAccessList, unlike the :subteamAccessList used by
        // the argument-list methods. Here it is looked up among DocBaseBean's field names.
        _sql.append("        :subTeamAccessList, \n");
        _sql.append("        :orgAccessList, \n");
        _sql.append("        :uploadedFlag,\n");
        _sql.append("        :docVersionDefKey,\n");
        _sql.append("        :currVersion,\n");
        _sql.append("        :prevVersion,\n");
        _sql.append("        :docSecurityEnabledFlag, \n");
        _sql.append("        :confidentialityKey, \n");
        _sql.append("        :sda0, :sda1, :sda2, :sda3, :sda4, \n");
        _sql.append("        :sda5, :sda6, :sda7, :sda8, :sda9, \n");
        _sql.append("        :sda10, :sda11, :sda12, :sda13, :sda14, \n");
        _sql.append("        :sda15, :sda16, :sda17, :sda18, :sda19, \n");
        _sql.append("        :uda0, :uda1, :uda2, :uda3, :uda4, \n");
        _sql.append("        :uda5, :uda6, :uda7, :uda8, :uda9, \n");
        _sql.append("        :uda10, :uda11, :uda12, :uda13, :uda14, \n");
        _sql.append("        :uda15, :uda16, :uda17, :uda18, :uda19, \n");
        _sql.append("        :uda60, :uda61, :uda62, :uda63, :uda64, \n");
        _sql.append("        :uda65, :uda66, :uda67, :uda68, :uda69, \n");
        _sql.append("        :uda70, :uda71, :uda72, :uda73, :uda74, \n");
        _sql.append("        :uda75, :uda76, :uda77, :uda78, :uda79, \n");
        _sql.append("        :verifiedAt, \n");
        _sql.append("        :docSecurityPolicyKey, \n");
        _sql.append("        :author, \n");
        _sql.append("        :note, \n");
        // :restrictActualDate is named differently from the :restrictActual of the argument-list
        // createDoc and must likewise match a DocBaseBean field.
        _sql.append("        :restrictActualDate \n");
        _sql.append("        )");

        // Entries in params that no placeholder uses are ignored, so extra bean fields do no harm.
        SqlParameterSource params = getParams(doc);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Builds a parameter map from each field declared directly on DocBaseBean, whatever its
     * visibility, and uses the field's Java name as the parameter name. Only fields declared by
     * DocBaseBean itself are read, not inherited ones and not those of a subclass the passed
     * object may be. Static fields are read too. The result feeds both createDoc(DocBaseBean) and
     * updateDoc(DocBaseBean).
     */
    private SqlParameterSource getParams(DocBaseBean doc) {
        MapSqlParameterSource params = new MapSqlParameterSource();

        // Declaration order does not matter, because the map is keyed by name.
        Field[] fields = DocBaseBean.class.getDeclaredFields();

        for (Field field : fields) {
            // The current accessibility is saved first so the finally block can restore it after
            // reading.
            boolean isAccessible = field.isAccessible();

            try {
                // setAccessible(true) lets Field.get read private fields of the bean.
                field.setAccessible(true);

                // addValue returns the same source, so the reassignment keeps the one map. When
                // Field.get throws, for example because doc is null and the field is an instance
                // field, the catch below moves on and that name is absent from the map.
                params = params.addValue(field.getName(), field.get(doc));
            } catch (Exception ignored) {
            } finally {
                // This restores the saved flag whether or not the read succeeded.
                field.setAccessible(isAccessible);
            }
        }

        return params;
    }

    /**
     * Rewrites the process, placement, access, version and security columns of one document,
     * matched by key and company. It also stamps last_modified_at with the database's now(). It
     * additionally sets convert_to_pdf_flag and convert_to_pdf_size, and leaves the sda and uda
     * columns, restrict_actual_date, photo_date and photo_location unchanged. root_obj_key,
     * created_by, doc_type and uploaded_flag are never changed by it.
     */
    @Override
    public void updateDocForProcess(int docObjKey, int companyKey, int parentObjKey, int folderObjKey
            , String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey
            , int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData
            , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList
            , String userGroupAccessList, String subteamAccessList, String orgAccessList
            , int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag
            , String convertToPDFFlag, int convertToPDFSize, int confidentialityKey, int docSecurityPolicyKey, int author, String note
    ) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    folder_obj_key = :folderObjKey, \n");
        _sql.append("    doc_server_id = :docServerId, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    seq_no = :seqNo, \n");
        _sql.append("    doc_size = :size, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    doc_summary = :docSummary, \n");
        _sql.append("    app_long_data = :appLongData, \n");
        _sql.append("    app_short_data = :appShortData, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        // The modification time comes from the database clock via now(), not from a Java argument.
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    is_required_flag = :isRequiredFlag, \n");
        _sql.append("    to_be_filled = :toBeFilled, \n");
        _sql.append("    serial_number = :serialNumber, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list = :subteamAccessList, \n");
        _sql.append("    org_access_list = :orgAccessList, \n");
        _sql.append("    doc_version_def_key = :docVersionDefKey, \n");
        _sql.append("    curr_version = :currVersion, \n");
        _sql.append("    prev_version = :prevVersion, \n");
        _sql.append("    verified_at = :verifiedAt, \n");
        _sql.append("    doc_security_enabled_flag = :docSecurityEnabledFlag, \n");
        _sql.append("    convert_to_pdf_flag = :convertToPDFFlag, \n");
        _sql.append("    convert_to_pdf_size = :convertToPDFSize, \n");
        _sql.append("    confidentiality_key = :confidentialityKey, \n");
        // policy_obj_key is set from :docSecurityPolicyKey. note is the last assignment, so it
        // carries no trailing comma before WHERE.
        _sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
        _sql.append("    author = :author, \n");
        _sql.append("    note = :note \n");
        // Both key and company must match. A document key from another company updates nothing.
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        // All placeholders, including the two in WHERE, are bound here. A null String argument
        // writes NULL into its column.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey)
                .addValue("docServerId", docServerId)
                .addValue("stateKey", stateKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("seqNo", seqNo)
                .addValue("size", size)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSummary", docSummary)
                .addValue("appLongData", appLongData)
                .addValue("appShortData", appShortData)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isRequiredFlag", isRequiredFlag)
                .addValue("toBeFilled", toBeFilled)
                .addValue("serialNumber", serialNumber)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subteamAccessList", subteamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("docVersionDefKey", docVersionDefKey)
                .addValue("currVersion", currVersion)
                .addValue("prevVersion", prevVersion)
                .addValue("verifiedAt", verifiedAt)
                .addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
                .addValue("convertToPDFFlag", convertToPDFFlag)
                .addValue("convertToPDFSize", convertToPDFSize)
                .addValue("confidentialityKey", confidentialityKey)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey)
                .addValue("author", author)
                .addValue("note", note);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Full argument-list update of one document matched by key and company. It covers every column
     * updateDocForProcess sets except the convert_to_pdf pair, plus all sda and uda columns,
     * restrict_actual_date, photo_date and photo_location. Because every listed column is
     * overwritten, a caller must pass the current value for anything it means to keep; a null
     * String writes NULL.
     */
    @Override
    public void updateDoc(int docObjKey, int companyKey, int parentObjKey, int folderObjKey
            , String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey
            , int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData
            , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList
            , String userGroupAccessList, String subteamAccessList, String orgAccessList
            , int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag
            , int confidentialityKey
            , String sda0, String sda1, String sda2, String sda3, String sda4
            , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11
            , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18
            , String sda19
            , String uda0, String uda1, String uda2, String uda3, String uda4, String uda5
            , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12
            , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19
            , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66
            , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73
            , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79
            , int docSecurityPolicyKey, int author, String note, String restrictActualDate, String photoDate, String photoLocation
    ) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    folder_obj_key = :folderObjKey, \n");
        _sql.append("    doc_server_id = :docServerId, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    seq_no = :seqNo, \n");
        _sql.append("    doc_size = :size, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    doc_summary = :docSummary, \n");
        _sql.append("    app_long_data = :appLongData, \n");
        _sql.append("    app_short_data = :appShortData, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        // last_modified_at again comes from the database's now(), so callers cannot set it through
        // this method.
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    is_required_flag = :isRequiredFlag, \n");
        _sql.append("    to_be_filled = :toBeFilled, \n");
        _sql.append("    serial_number = :serialNumber, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list = :subteamAccessList, \n");
        _sql.append("    org_access_list = :orgAccessList, \n");
        _sql.append("    doc_version_def_key = :docVersionDefKey, \n");
        _sql.append("    curr_version = :currVersion, \n");
        _sql.append("    prev_version = :prevVersion, \n");
        _sql.append("    verified_at = :verifiedAt, \n");
        _sql.append("    doc_security_enabled_flag = :docSecurityEnabledFlag, \n");
        _sql.append("    confidentiality_key = :confidentialityKey, \n");
        _sql.append("    sda0 = :sda0, \n");
        _sql.append("    sda1 = :sda1, \n");
        _sql.append("    sda2 = :sda2, \n");
        _sql.append("    sda3 = :sda3, \n");
        _sql.append("    sda4 = :sda4, \n");
        _sql.append("    sda5 = :sda5, \n");
        _sql.append("    sda6 = :sda6, \n");
        _sql.append("    sda7 = :sda7, \n");
        _sql.append("    sda8 = :sda8, \n");
        _sql.append("    sda9 = :sda9, \n");
        _sql.append("    sda10 = :sda10, \n");
        _sql.append("    sda11 = :sda11, \n");
        _sql.append("    sda12 = :sda12, \n");
        _sql.append("    sda13 = :sda13, \n");
        _sql.append("    sda14 = :sda14, \n");
        _sql.append("    sda15 = :sda15, \n");
        _sql.append("    sda16 = :sda16, \n");
        _sql.append("    sda17 = :sda17, \n");
        _sql.append("    sda18 = :sda18, \n");
        _sql.append("    sda19 = :sda19, \n");
        _sql.append("    uda0 = :uda0, \n");
        _sql.append("    uda1 = :uda1, \n");
        _sql.append("    uda2 = :uda2, \n");
        _sql.append("    uda3 = :uda3, \n");
        _sql.append("    uda4 = :uda4, \n");
        _sql.append("    uda5 = :uda5, \n");
        _sql.append("    uda6 = :uda6, \n");
        _sql.append("    uda7 = :uda7, \n");
        _sql.append("    uda8 = :uda8, \n");
        _sql.append("    uda9 = :uda9, \n");
        _sql.append("    uda10 = :uda10, \n");
        _sql.append("    uda11 = :uda11, \n");
        _sql.append("    uda12 = :uda12, \n");
        _sql.append("    uda13 = :uda13, \n");
        _sql.append("    uda14 = :uda14, \n");
        _sql.append("    uda15 = :uda15, \n");
        _sql.append("    uda16 = :uda16, \n");
        _sql.append("    uda17 = :uda17, \n");
        _sql.append("    uda18 = :uda18, \n");
        _sql.append("    uda19 = :uda19, \n");
        _sql.append("    uda60 = :uda60, \n");
        _sql.append("    uda61 = :uda61, \n");
        _sql.append("    uda62 = :uda62, \n");
        _sql.append("    uda63 = :uda63, \n");
        _sql.append("    uda64 = :uda64, \n");
        _sql.append("    uda65 = :uda65, \n");
        _sql.append("    uda66 = :uda66, \n");
        _sql.append("    uda67 = :uda67, \n");
        _sql.append("    uda68 = :uda68, \n");
        _sql.append("    uda69 = :uda69, \n");
        _sql.append("    uda70 = :uda70, \n");
        _sql.append("    uda71 = :uda71, \n");
        _sql.append("    uda72 = :uda72, \n");
        _sql.append("    uda73 = :uda73, \n");
        _sql.append("    uda74 = :uda74, \n");
        _sql.append("    uda75 = :uda75, \n");
        _sql.append("    uda76 = :uda76, \n");
        _sql.append("    uda77 = :uda77, \n");
        _sql.append("    uda78 = :uda78, \n");
        _sql.append("    uda79 = :uda79, \n");
        _sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
        _sql.append("    author = :author, \n");
        _sql.append("    note = :note, \n");
        // The three date and location columns arrive as Strings and are bound as such, so the
        // database must accept their text for the column types.
        _sql.append("    restrict_actual_date = :restrictActualDate, \n");
        _sql.append("    photo_date = :photoDate, \n");
        _sql.append("    photo_location = :photoLocation \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        // The map has one entry per placeholder; a missing entry would make the template throw
        // before any column is changed.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey)
                .addValue("docServerId", docServerId)
                .addValue("stateKey", stateKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("seqNo", seqNo)
                .addValue("size", size)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSummary", docSummary)
                .addValue("appLongData", appLongData)
                .addValue("appShortData", appShortData)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isRequiredFlag", isRequiredFlag)
                .addValue("toBeFilled", toBeFilled)
                .addValue("serialNumber", serialNumber)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subteamAccessList", subteamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("docVersionDefKey", docVersionDefKey)
                .addValue("currVersion", currVersion)
                .addValue("prevVersion", prevVersion)
                .addValue("verifiedAt", verifiedAt)
                .addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
                .addValue("confidentialityKey", confidentialityKey)
                .addValue("sda0", sda0).addValue("sda1", sda1).addValue("sda2", sda2).addValue("sda3", sda3).addValue("sda4", sda4)
                .addValue("sda5", sda5).addValue("sda6", sda6).addValue("sda7", sda7).addValue("sda8", sda8).addValue("sda9", sda9)
                .addValue("sda10", sda10).addValue("sda11", sda11).addValue("sda12", sda12).addValue("sda13", sda13).addValue("sda14", sda14)
                .addValue("sda15", sda15).addValue("sda16", sda16).addValue("sda17", sda17).addValue("sda18", sda18).addValue("sda19", sda19)
                .addValue("uda0", uda0).addValue("uda1", uda1).addValue("uda2", uda2).addValue("uda3", uda3).addValue("uda4", uda4)
                .addValue("uda5", uda5).addValue("uda6", uda6).addValue("uda7", uda7).addValue("uda8", uda8).addValue("uda9", uda9)
                .addValue("uda10", uda10).addValue("uda11", uda11).addValue("uda12", uda12).addValue("uda13", uda13).addValue("uda14", uda14)
                .addValue("uda15", uda15).addValue("uda16", uda16).addValue("uda17", uda17).addValue("uda18", uda18).addValue("uda19", uda19)
                .addValue("uda60", uda60).addValue("uda61", uda61).addValue("uda62", uda62).addValue("uda63", uda63).addValue("uda64", uda64)
                .addValue("uda65", uda65).addValue("uda66", uda66).addValue("uda67", uda67).addValue("uda68", uda68).addValue("uda69", uda69)
                .addValue("uda70", uda70).addValue("uda71", uda71).addValue("uda72", uda72).addValue("uda73", uda73).addValue("uda74", uda74)
                .addValue("uda75", uda75).addValue("uda76", uda76).addValue("uda77", uda77).addValue("uda78", uda78).addValue("uda79", uda79)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey)
                .addValue("author", author)
                .addValue("note", note)
                .addValue("restrictActualDate", restrictActualDate)
                .addValue("photoDate", photoDate)
                .addValue("photoLocation", photoLocation);


        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves one document under a new parent, reading its key and company from the Doc. No other
     * column changes, not even last_modified_at, so loaders sorting by modification time do not
     * move it up.
     */
    @Override
    public void updateDocParentObjKey(Doc doc, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        // No newlines are appended here, so the leading spaces in the next two strings are the
        // only separators between SET, the assignment and WHERE.
        _sql.append("UPDATE tm_doc SET");
        _sql.append("    parent_obj_key = :parentObjKey");
        _sql.append(" WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", doc.getDocObjKey())
                .addValue("companyKey", doc.getCompanyKey())
                .addValue("parentObjKey", parentObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Bean-based counterpart of the argument-list updateDoc, without photo_date and
     * photo_location. Values come from getParams(doc), so :docObjKey, :companyKey, :size,
     * :subTeamAccessList, :docSecurityPolicyKey and :restrictActualDate, like every other
     * placeholder here, must equal DocBaseBean field names.
     */
    @Override
    public void updateDoc(DocBaseBean doc) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    folder_obj_key = :folderObjKey, \n");
        _sql.append("    doc_server_id = :docServerId, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    seq_no = :seqNo, \n");
        _sql.append("    doc_size = :size, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    doc_summary = :docSummary, \n");
        _sql.append("    app_long_data = :appLongData, \n");
        _sql.append("    app_short_data = :appShortData, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    is_required_flag = :isRequiredFlag, \n");
        _sql.append("    to_be_filled = :toBeFilled, \n");
        _sql.append("    serial_number = :serialNumber, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        // The capital-T spelling matches the one in createDoc(DocBaseBean), since both read from
        // getParams.
        _sql.append("    subteam_access_list = :subTeamAccessList, \n");
        _sql.append("    org_access_list = :orgAccessList, \n");
        _sql.append("    doc_version_def_key = :docVersionDefKey, \n");
        _sql.append("    curr_version = :currVersion, \n");
        _sql.append("    prev_version = :prevVersion, \n");
        _sql.append("    verified_at = :verifiedAt, \n");
        _sql.append("    doc_security_enabled_flag = :docSecurityEnabledFlag, \n");
        _sql.append("    confidentiality_key = :confidentialityKey, \n");
        _sql.append("    sda0 = :sda0, \n");
        _sql.append("    sda1 = :sda1, \n");
        _sql.append("    sda2 = :sda2, \n");
        _sql.append("    sda3 = :sda3, \n");
        _sql.append("    sda4 = :sda4, \n");
        _sql.append("    sda5 = :sda5, \n");
        _sql.append("    sda6 = :sda6, \n");
        _sql.append("    sda7 = :sda7, \n");
        _sql.append("    sda8 = :sda8, \n");
        _sql.append("    sda9 = :sda9, \n");
        _sql.append("    sda10 = :sda10, \n");
        _sql.append("    sda11 = :sda11, \n");
        _sql.append("    sda12 = :sda12, \n");
        _sql.append("    sda13 = :sda13, \n");
        _sql.append("    sda14 = :sda14, \n");
        _sql.append("    sda15 = :sda15, \n");
        _sql.append("    sda16 = :sda16, \n");
        _sql.append("    sda17 = :sda17, \n");
        _sql.append("    sda18 = :sda18, \n");
        _sql.append("    sda19 = :sda19, \n");
        _sql.append("    uda0 = :uda0, \n");
        _sql.append("    uda1 = :uda1, \n");
        _sql.append("    uda2 = :uda2, \n");
        _sql.append("    uda3 = :uda3, \n");
        _sql.append("    uda4 = :uda4, \n");
        _sql.append("    uda5 = :uda5, \n");
        _sql.append("    uda6 = :uda6, \n");
        _sql.append("    uda7 = :uda7, \n");
        _sql.append("    uda8 = :uda8, \n");
        _sql.append("    uda9 = :uda9, \n");
        _sql.append("    uda10 = :uda10, \n");
        _sql.append("    uda11 = :uda11, \n");
        _sql.append("    uda12 = :uda12, \n");
        _sql.append("    uda13 = :uda13, \n");
        _sql.append("    uda14 = :uda14, \n");
        _sql.append("    uda15 = :uda15, \n");
        _sql.append("    uda16 = :uda16, \n");
        _sql.append("    uda17 = :uda17, \n");
        _sql.append("    uda18 = :uda18, \n");
        _sql.append("    uda19 = :uda19, \n");
        _sql.append("    uda60 = :uda60, \n");
        _sql.append("    uda61 = :uda61, \n");
        _sql.append("    uda62 = :uda62, \n");
        _sql.append("    uda63 = :uda63, \n");
        _sql.append("    uda64 = :uda64, \n");
        _sql.append("    uda65 = :uda65, \n");
        _sql.append("    uda66 = :uda66, \n");
        _sql.append("    uda67 = :uda67, \n");
        _sql.append("    uda68 = :uda68, \n");
        _sql.append("    uda69 = :uda69, \n");
        _sql.append("    uda70 = :uda70, \n");
        _sql.append("    uda71 = :uda71, \n");
        _sql.append("    uda72 = :uda72, \n");
        _sql.append("    uda73 = :uda73, \n");
        _sql.append("    uda74 = :uda74, \n");
        _sql.append("    uda75 = :uda75, \n");
        _sql.append("    uda76 = :uda76, \n");
        _sql.append("    uda77 = :uda77, \n");
        _sql.append("    uda78 = :uda78, \n");
        _sql.append("    uda79 = :uda79, \n");
        _sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
        _sql.append("    author = :author, \n");
        _sql.append("    note = :note, \n");
        // restrict_actual_date is the last assignment here, so it has no trailing comma before
        // WHERE.
        _sql.append("    restrict_actual_date = :restrictActualDate \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = getParams(doc);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks one document as deleted without removing the row. It records who deleted it, sets
     * deleted_at and last_modified_at to now(), and drops doc_size to 0. None of the loaders in
     * this class filter on deleted_by, so such documents are still returned unless a caller's
     * extra condition excludes them.
     */
    @Override
    public void updateDocForDeleted(int docObjKey, int companyKey, int deletedBy) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    deleted_by = :deletedBy, \n");
        _sql.append("    last_modified_at = now(), \n");
        // now() is evaluated for the statement, so last_modified_at and deleted_at receive the
        // same time.
        _sql.append("    deleted_at = now(), \n");
        _sql.append("    doc_size = 0 \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("deletedBy", deletedBy);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Records the result of a PDF conversion: the flag and the converted size. It also touches
     * last_modified_at with now(), which moves the document up in the loaders' ordering.
     */
    @Override
    public void updateDocForPDFConvert(int docObjKey, int companyKey, String convertToPDFFlag, int convertToPDFSize) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    convert_to_pdf_flag = :convertToPDFFlag, \n");
        _sql.append("    convert_to_pdf_size = :convertToPDFSize \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("convertToPDFFlag", convertToPDFFlag)
                .addValue("convertToPDFSize", convertToPDFSize);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves every document of the company whose parent is oldParentDocObjKey under
     * newParentDocObjKey in a single statement. folder_obj_key, is_subdoc and last_modified_at are
     * left as they are. When no row has the old parent, nothing changes.
     */
    @Override
    public void reparentSubdocs(int newParentDocObjKey, int oldParentDocObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :newParentDocObjKey \n");
        _sql.append("WHERE parent_obj_key = :oldParentDocObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("newParentDocObjKey", newParentDocObjKey)
                .addValue("oldParentDocObjKey", oldParentDocObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Turns one document into a child of another document. It sets is_subdoc to 'Y' and
     * folder_obj_key to 0, so the document no longer sits in a folder. The filename lookups
     * further down skip it because they require is_subdoc 'N'.
     */
    @Override
    public void changeToSubdoc(int docObjKey, int companyKey, int parentDocObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :parentDocObjKey, \n");
        _sql.append("    is_subdoc = 'Y', \n");
        _sql.append("    folder_obj_key = 0 \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentDocObjKey", parentDocObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves one document to a new parent and folder together, leaving is_subdoc and timestamps
     * unchanged.
     */
    @Override
    public void reparentDoc(int docObjKey, int companyKey, int parentObjKey, int folderObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    folder_obj_key = :folderObjKey \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Re-parents only the documents under oldParentObjKey that also sit in folderObjKey. Their
     * folder_obj_key stays the same, so they keep the same folder under the new parent. Documents
     * in other folders of the old parent are not touched.
     */
    @Override
    public void reparentFolderChildren(int companyKey, int oldParentObjKey, int newParentObjKey, int folderObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    parent_obj_key = :newParentObjKey \n");
        _sql.append("WHERE parent_obj_key = :oldParentObjKey \n");
        _sql.append("    AND folder_obj_key = :folderObjKey \n");
        _sql.append("    AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("oldParentObjKey", oldParentObjKey)
                .addValue("newParentObjKey", newParentObjKey)
                .addValue("folderObjKey", folderObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the sort position of a document. The WHERE clause matches on doc_obj_key alone, with no
     * company condition, so it updates every row carrying that key.
     */
    @Override
    public void updateDocSeqNo(int docObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE doc_obj_key = :docObjKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("seqNo", seqNo);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns, in seq_no order, the keys of documents with doc_type 3 under the given parent and
     * folder within the company. It returns an empty list when none exist.
     */
    @Override
    public List<Integer> getDocFolderObjKeys(int companyKey, int parentObjKey, int folderObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT doc_obj_key \n");
        _sql.append("    FROM tm_doc \n");
        _sql.append("WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND folder_obj_key = :folderObjKey \n");
        _sql.append("    AND company_key = :companyKey \n");
        _sql.append("    AND doc_type = 3 \n");
        _sql.append("ORDER BY seq_no ASC");

        List<Integer> ret = this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("folderObjKey", folderObjKey), Integer.class);

        return ret;
    }

    /**
     * Marks one document write-locked by userKey. The update has no condition on the current
     * w_locked value, so calling it on a locked document replaces w_locked_by with the new
     * userKey. Locked rows are skipped by the filename lookups, getDocKeyByParentObjKey and
     * deleteDoc.
     */
    @Override
    public void lockDoc(int docObjKey, int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    w_locked = 'Y', \n");
        _sql.append("    w_locked_by = :userKey \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Resets the lock to w_locked 'N' and w_locked_by 0, regardless of which user holds it. Only
     * docObjKey and companyKey are bound.
     */
    @Override
    public void unlockDoc(int docObjKey, int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    w_locked = 'N', \n");
        _sql.append("    w_locked_by = 0 \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets is_frozen_flag to 'Y' for one document; last_modified_at is not touched. The flag is
     * only read back through the shared SELECT.
     */
    @Override
    public void freezeDoc(int docObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET is_frozen_flag = 'Y' \n");
        _sql.append("    WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets is_frozen_flag back to 'N' and, like freezeDoc, leaves every other column unchanged.
     */
    @Override
    public void unFreezeDoc(int docObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET is_frozen_flag = 'N' \n");
        _sql.append("    WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets is_archived_flag to 'Y' and touches last_modified_at. After this the document is
     * excluded from the filename lookups, from getDocKeyByParentObjKey, and from deleteDoc, which
     * only deletes rows whose flag is 'N'.
     */
    @Override
    public void archiveDoc(int docObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    is_archived_flag = 'Y', \n");
        _sql.append("    last_modified_at = now() \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks the document as uploaded and records its stored size. uploaded_flag 'Y' is what
     * loadDocsByProjKey and loadDocsByFileName require before they return the row.
     */
    @Override
    public void updateDocForUploaded(int docObjKey, int companyKey, int docSize) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    uploaded_flag = 'Y', \n");
        _sql.append("    doc_size = :docSize \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", docObjKey)
                .addValue("companyKey", companyKey)
                .addValue("docSize", docSize);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Attaches one document to a process and state, both definition and instance keys. The WHERE
     * clause matches on root_obj_key and doc_obj_key with no company condition. A root that
     * differs from the document's actual root updates nothing.
     */
    @Override
    public void adoptProcess(int rootObjKey, int docObjKey, int processKey, int stateKey, int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append("WHERE root_obj_key = :rootObjKey \n");
        _sql.append("    AND doc_obj_key = :docObjKey");

        SqlParameterSource params = new MapSqlParameterSource("rootObjKey", rootObjKey)
                .addValue("docObjKey", docObjKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets one user attribute column to NULL for every document of a project within a company. The
     * column name is uda's toString text placed directly into the SQL, so it must be a bare column
     * name. Example: "uda5" yields "UPDATE tm_doc SET uda5 = null" limited to the given company
     * and root.
     */
    @Override
    public void clearUdaForDoc(int companyKey, int projObjKey, Literal uda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE tm_doc SET");
        _sql.append(" ").append(uda.toString()).append(" = null \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns doc_type of the document under the given parent. queryForObject throws when no row
     * or more than one row matches. A NULL doc_type comes back as a null Integer and throws
     * NullPointerException when unboxed into the int.
     */
    @Override
    public int getDocType(int parentObjKey, int docObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT doc_type \n");
        _sql.append("    FROM tm_doc \n");
        _sql.append("    WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("      AND doc_obj_key = :docObjKey");

        int ret = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("parentObjKey", parentObjKey)
            .addValue("docObjKey", docObjKey), Integer.class);

        return ret;
    }

    /**
     * Like clearUdaForDoc but for an sda column and across the whole company, with no project
     * condition. Every document of the company loses that value.
     */
    @Override
    public void clearSdaForDoc(int companyKey, Literal sda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET");
        _sql.append(" ").append(sda.toString()).append(" = null \n");
        _sql.append("    WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public List<Photo> loadPhotosByParentKey(int companyKey, int parentObjKey) {
        return null;
    }

    /**
     * Inserts one tm_photo row with a key supplied by the caller. photo_date, created_at,
     * last_modified_at and is_photo_deleted are not listed, so they take whatever the table itself
     * provides. updatePhoto can set them later.
     */
    @Override
    public void createPhoto(int photoObjKey, int companyKey, int rootObjKey, String photoName, int parentObjKey
            , String fileName, String fileType, String photoNote, String photoLocation, int folderObjKey, int photoType
            , int seqNo, int createdBy, int photoSize
    ) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO tm_photo( \n");
        _sql.append("    photo_obj_key , \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    photo_name, \n");
        _sql.append("    parent_obj_key , \n");
        _sql.append("    file_name, \n");
        _sql.append("    file_type, \n");
        _sql.append("    photo_note, \n");
        _sql.append("    photo_location, \n");
        _sql.append("    folder_obj_key, \n");
        _sql.append("    photo_type , \n");
        _sql.append("    seq_no , \n");
        _sql.append("    created_by , \n");
        _sql.append("    photo_size \n");
        _sql.append("    ) VALUES(\n");
        _sql.append("        :photoObjKey, \n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :rootObjKey, \n");
        _sql.append("        :photoName, \n");
        _sql.append("        :parentObjKey, \n");
        _sql.append("        :fileName, \n");
        _sql.append("        :fileType, \n");
        _sql.append("        :photoNote, \n");
        _sql.append("        :photoLocation, \n");
        _sql.append("        :folderObjKey, \n");
        _sql.append("        :photoType, \n");
        _sql.append("        :seqNo, \n");
        _sql.append("        :createdBy, \n");
        _sql.append("        :photoSize \n");
        _sql.append("        )");

        // Each placeholder has exactly one entry here; the column and VALUES lists above must stay
        // in the same order.
        SqlParameterSource params = new MapSqlParameterSource("photoObjKey", photoObjKey)
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("photoName", photoName)
                .addValue("parentObjKey", parentObjKey)
                .addValue("fileName", fileName)
                .addValue("fileType", fileType)
                .addValue("photoNote", photoNote)
                .addValue("photoLocation", photoLocation)
                .addValue("folderObjKey", folderObjKey)
                .addValue("photoType", photoType)
                .addValue("seqNo", seqNo)
                .addValue("createdBy", createdBy)
                .addValue("photoSize", photoSize);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Lists the photos of one project within a company, newest modification first and then by
     * seq_no. extraCondition, when non-null, is appended as raw SQL after the fixed predicates,
     * uses alias p, and must start with its own connective. Rows are mapped into Photo by the
     * project's BeanPropertyRowMapper. Photos are returned whatever their is_photo_deleted value
     * unless the condition filters them.
     */
    @Override
    public List<Photo> loadPhotosByExtraCond(int companyKey, int rootObjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT p.photo_obj_key, \n");
        _sql.append("    p.company_key, \n");
        _sql.append("    p.root_obj_key, \n");
        _sql.append("    p.photo_name, \n");
        _sql.append("    p.parent_obj_key, \n");
        _sql.append("    p.file_name, \n");
        _sql.append("    p.file_type, \n");
        _sql.append("    p.photo_note, \n");
        _sql.append("    p.photo_location, \n");
        _sql.append("    p.photo_date, \n");
        _sql.append("    p.created_at, \n");
        _sql.append("    p.last_modified_at, \n");
        _sql.append("    p.folder_obj_key, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.seq_no, \n");
        _sql.append("    p.created_by, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.photo_size, \n");
        _sql.append("    p.is_photo_deleted \n");
        _sql.append("FROM tm_photo p \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.root_obj_key = :rootObjKey \n");

        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }

        _sql.append("ORDER BY p.last_modified_at DESC, p.seq_no ASC");

        List<Photo> ret = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey), BeanPropertyRowMapper.newInstance(Photo.class)
        );

        return ret;
    }

    /**
     * Same query as loadPhotosByExtraCond, but filtered by parent_obj_key instead of root_obj_key.
     * The parameter is bound under the name parentjKey, which must match the placeholder on the
     * WHERE line.
     */
    @Override
    public List<Photo> loadPhotosByParentKey(int companyKey, int parentjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT p.photo_obj_key, \n");
        _sql.append("    p.company_key, \n");
        _sql.append("    p.root_obj_key, \n");
        _sql.append("    p.photo_name, \n");
        _sql.append("    p.parent_obj_key, \n");
        _sql.append("    p.file_name, \n");
        _sql.append("    p.file_type, \n");
        _sql.append("    p.photo_note, \n");
        _sql.append("    p.photo_location, \n");
        _sql.append("    p.photo_date, \n");
        _sql.append("    p.created_at, \n");
        _sql.append("    p.last_modified_at, \n");
        _sql.append("    p.folder_obj_key, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.seq_no, \n");
        _sql.append("    p.created_by, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.photo_size, \n");
        _sql.append("    p.is_photo_deleted \n");
        _sql.append("FROM tm_photo p \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.parent_obj_key = :parentjKey \n");

        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }

        _sql.append("ORDER BY p.last_modified_at DESC, p.seq_no ASC");

        List<Photo> ret = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentjKey", parentjKey), BeanPropertyRowMapper.newInstance(Photo.class)
        );

        return ret;
    }

    /**
     * Loads one photo by company and key, adding the creator's user_name under the alias
     * createdByName. The LEFT JOIN leaves that value NULL when created_by matches no user.
     * queryForObject throws when the photo does not exist.
     */
    @Override
    public Photo loadPhoto(int companyKey, int photoObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT p.photo_obj_key, \n");
        _sql.append("    p.company_key, \n");
        _sql.append("    p.root_obj_key, \n");
        _sql.append("    p.photo_name, \n");
        _sql.append("    p.parent_obj_key, \n");
        _sql.append("    p.file_name, \n");
        _sql.append("    p.file_type , \n");
        _sql.append("    p.photo_note, \n");
        _sql.append("    p.photo_location, \n");
        _sql.append("    p.photo_date, \n");
        _sql.append("    p.created_at, \n");
        _sql.append("    p.folder_obj_key, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.seq_no, \n");
        _sql.append("    p.created_by, \n");
        _sql.append("    p.photo_size, \n");
        _sql.append("    p.last_modified_at, \n");
        _sql.append("    p.is_photo_deleted, \n");
        _sql.append("    u1.user_name as createdByName\n");
        _sql.append("FROM tm_photo p LEFT JOIN tm_user u1 ON (p.created_by = u1.user_key)\n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("  AND p.photo_obj_key = :photoObjKey  \n");

        Photo ret = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("photoObjKey", photoObjKey), BeanPropertyRowMapper.newInstance(Photo.class)
        );

        return ret;
    }

    /**
     * Updates one photo's name, note, location, date and folder, matched by key, company and
     * project. last_modified_at takes the caller's timestamp rather than the database clock.
     */
    @Override
    public void updatePhoto(int companyKey, int projKey, int photoKey, String photoName, String photoNote, String photoLocation, String photoDate
            , int folderObjKey, Timestamp lastModifiedAt
    ) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_photo SET \n");
        _sql.append("    photo_name = :photoName, \n");
        _sql.append("    photo_note = :photoNote, \n");
        _sql.append("    photo_location  = :photoLocation, \n");
        _sql.append("    photo_date  = :photoDate, \n");
        _sql.append("    folder_obj_key = :folderObjKey, \n");
        _sql.append("    last_modified_at = :lastModifiedAt\n");
        _sql.append("WHERE photo_obj_key = :photoKey AND company_key = :companyKey AND root_obj_key = :projKey");

        SqlParameterSource params = new MapSqlParameterSource("photoKey", photoKey)
                .addValue("companyKey", companyKey)
                .addValue("projKey", projKey)
                .addValue("photoName", photoName)
                .addValue("photoNote", photoNote)
                .addValue("photoLocation", photoLocation)
                .addValue("photoDate", photoDate)
                .addValue("folderObjKey", folderObjKey)
                .addValue("lastModifiedAt", lastModifiedAt);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates the descriptive fields of every photo in the project whose file_name equals
     * fileName. Several photos sharing that name are all changed. Folder and last_modified_at stay
     * as they were.
     */
    @Override
    public void updatePhoto(int companyKey, int projKey, String fileName, String photoName, String photoNote, String photoLocation, String photoDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_photo SET \n");
        _sql.append("    photo_name = :photoName, \n");
        _sql.append("    photo_note = :photoNote, \n");
        _sql.append("    photo_location  = :photoLocation, \n");
        _sql.append("    photo_date  = :photoDate \n");
        _sql.append("WHERE file_name = :fileName AND company_key = :companyKey AND root_obj_key = :projKey");

        SqlParameterSource params = new MapSqlParameterSource("fileName", fileName)
                .addValue("companyKey", companyKey)
                .addValue("projKey", projKey)
                .addValue("photoName", photoName)
                .addValue("photoNote", photoNote)
                .addValue("photoLocation", photoLocation)
                .addValue("photoDate", photoDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves one photo to another parent and rewrites its file name and descriptive fields, with
     * the caller's timestamp. No newlines are appended, so the leading spaces in each fragment are
     * what separate the assignments and the WHERE conditions.
     */
    @Override
    public void updatePhoto(int companyKey, int projObjKey, int parentObjKey, int photoObjKey, String fileName, String photoName, String photoNote
            , String photoLocation, String photoDate
            , Timestamp lastModifiedAt
    ) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_photo SET");
        _sql.append("  parent_obj_key = :parentObjKey,");
        _sql.append("  file_name = :fileName,");
        _sql.append("  photo_name = :photoName,");
        _sql.append("  photo_note = :photoNote,");
        _sql.append("  photo_location = :photoLocation,");
        _sql.append("  photo_date = :photoDate,");
        _sql.append("  last_modified_at = :lastModifiedAt");
        _sql.append("    WHERE company_key = :companyKey AND");
        _sql.append("          root_obj_key = :projObjKey AND");
        _sql.append("          photo_obj_key = :photoObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("photoObjKey", photoObjKey)
                .addValue("fileName", fileName)
                .addValue("photoName", photoName)
                .addValue("photoNote", photoNote)
                .addValue("photoLocation", photoLocation)
                .addValue("photoDate", photoDate)
                .addValue("lastModifiedAt", lastModifiedAt);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the photo's is_photo_deleted value and last_modified_at without removing the row. The
     * match is on photo_obj_key alone, with no company or project condition.
     */
    @Override
    public void updatePhoto(int photoObjKey, String isPhotoDeleted, Timestamp lastModifiedAt) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_photo SET \n");
        _sql.append("    last_modified_at= :lastModifiedAt, \n");
        _sql.append("    is_photo_deleted=:isPhotoDeleted \n");
        _sql.append("WHERE photo_obj_key =:photoObjKey");

        SqlParameterSource params = new MapSqlParameterSource("photoObjKey", photoObjKey)
                .addValue("isPhotoDeleted", isPhotoDeleted)
                .addValue("lastModifiedAt", lastModifiedAt);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the photo row outright, matched on photo_obj_key alone. Afterwards loadPhoto and
     * getProjPhotoIsPhotoDeletedFlag throw for this key.
     */
    @Override
    public void deletePhoto(int photoObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM tm_photo");
        _sql.append("  WHERE photo_obj_key = :photoObjKey");

        SqlParameterSource params = new MapSqlParameterSource("photoObjKey", photoObjKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Loads one photo only if it belongs to the given parent within the company. It does not add
     * createdByName, unlike loadPhoto. queryForObject throws when the key exists under a different
     * parent.
     */
    @Override
    public Photo loadPhotoByParentKey(int companyKey, int photoObjKey, int parentKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT p.photo_obj_key, \n");
        _sql.append("    p.company_key, \n");
        _sql.append("    p.root_obj_key, \n");
        _sql.append("    p.photo_name, \n");
        _sql.append("    p.parent_obj_key, \n");
        _sql.append("    p.file_name, \n");
        _sql.append("    p.file_type , \n");
        _sql.append("    p.photo_note, \n");
        _sql.append("    p.photo_location, \n");
        _sql.append("    p.photo_date, \n");
        _sql.append("    p.created_at, \n");
        _sql.append("    p.folder_obj_key, \n");
        _sql.append("    p.photo_type, \n");
        _sql.append("    p.seq_no, \n");
        _sql.append("    p.created_by, \n");
        _sql.append("    p.photo_size, \n");
        _sql.append("    p.last_modified_at, \n");
        _sql.append("    p.is_photo_deleted \n");
        _sql.append("FROM tm_photo p \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("  AND p.parent_obj_key = :parentKey  \n");
        _sql.append("  AND p.photo_obj_key = :photoObjKey  \n");

        Photo ret = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("photoObjKey", photoObjKey)
                        .addValue("parentKey", parentKey),
                BeanPropertyRowMapper.newInstance(Photo.class)
        );

        return ret;
    }

    /**
     * Returns the stored is_photo_deleted text for one photo, or null if the column is NULL. It
     * throws when no photo matches the company and key.
     */
    @Override
    public String getProjPhotoIsPhotoDeletedFlag(int companyKey, int photoObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT is_photo_deleted \n");
        _sql.append("    FROM tm_photo \n");
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("    AND photo_obj_key = :photoObjKey");

        String ret = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("photoObjKey", photoObjKey), String.class);

        return ret;
    }

    /**
     * Returns, in seq_no order, the keys of top-level, unlocked, unarchived documents of a project
     * whose parent is a topic. fileName is not a bare name but SQL text appended verbatim after
     * the project predicate. It must begin with a connective such as AND and may refer to the
     * aliases d and t.
     */
    @Override
    public List<Integer> loadDocsByFilename(int companyKey, int projKey, String fileName) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.doc_obj_key \n");
        // The comma join with topic acts as an inner join through the d.parent_obj_key =
        // t.topic_obj_key predicate below, so documents whose parent is not a topic are left out.
        _sql.append("    FROM tm_doc d, topic t \n");
        _sql.append("    WHERE d.root_obj_key = :projKey  \n");
        _sql.append(fileName + "\n");
        _sql.append("    AND d.company_key = :companyKey \n");
        _sql.append("    AND d.is_subdoc = 'N' \n");
        _sql.append("    AND d.parent_obj_key =  t.topic_obj_key \n");
        _sql.append("  \t AND d.w_locked = 'N' \n");
        _sql.append("    AND d.is_archived_flag = 'N' \n");
        _sql.append("    ORDER BY d.seq_no ASC");

        List<Integer> ret = this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), new MapSqlParameterSource("projKey", projKey)
                .addValue("companyKey", companyKey), Integer.class);

        return ret;
    }

    /**
     * Variant without the topic table. It keeps only documents whose parent is the project itself,
     * since parent_obj_key is compared to the same :projKey as root_obj_key. fileNameQuery is
     * spliced in as raw SQL like fileName above. The surrounding fragments carry their own leading
     * spaces, because no newlines are appended.
     */
    @Override
    public List<Integer> loadDocsByFilenameV9(int companyKey, int projKey, String fileNameQuery) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT d.doc_obj_key");
        _sql.append("  FROM tm_doc d");
        _sql.append("  WHERE d.root_obj_key = :projKey  ");
        _sql.append(fileNameQuery);
        _sql.append("  AND d.company_key = :companyKey");
        _sql.append("  AND d.is_subdoc = 'N'");
        _sql.append("  AND d.parent_obj_key = :projKey");
        _sql.append("  AND d.w_locked = 'N'");
        _sql.append("  AND d.is_archived_flag = 'N'");
        _sql.append("  ORDER BY d.seq_no ASC");

        List<Integer> ret = this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), new MapSqlParameterSource("projKey", projKey)
                        .addValue("companyKey", companyKey), Integer.class);

        return ret;
    }

    /**
     * Returns full Doc rows for uploaded, top-level, unlocked, unarchived documents under one
     * parent whose app_short_data lists the given file name. It has no creator or project
     * predicate and no ORDER BY.
     */
    @Override
    public List<Doc> loadDocsByFileName(int companyKey, int projObjKey, int parentObjKey, String fileName) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateDocSQL());

        sql.append("WHERE d.company_key = :companyKey \n");
        sql.append("    AND d.root_obj_key = :projObjKey \n");
        sql.append("    AND d.uploaded_flag = 'Y' \n");
        sql.append("    AND d.parent_obj_key = :parentObjKey \n");
        // app_short_data must contain the name enclosed in semicolons. Example: ";a.pdf;b.pdf;"
        // matches fileName "b.pdf" through the pattern "%;b.pdf;%", but "b.pdf" alone without the
        // semicolons does not. A % or _ in fileName acts as a LIKE wildcard.
        sql.append("    AND d.app_short_data LIKE '%;' || :fileName || ';%' \n");
        sql.append("    AND d.is_subdoc = 'N' \n");
        sql.append("    AND d.w_locked = 'N' \n");
        sql.append("    AND d.is_archived_flag = 'N' \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("fileName", fileName);

        List<Doc> ret = this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new DocRowMapper());

        return ret;
    }

    /**
     * Returns, in seq_no order, the keys of unlocked, unarchived documents directly under one
     * parent in a project. Subdocuments are included, since is_subdoc is not tested here.
     */
    @Override
    public List<Integer> getDocKeyByParentObjKey(int companyKey, int projObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT doc_obj_key \n");
        _sql.append("    FROM tm_doc       \n");
        _sql.append("    WHERE company_key = :companyKey  \n");
        _sql.append("    AND root_obj_key = :projObjKey  \n");
        _sql.append("    AND parent_obj_key = :parentObjKey  \n");
        _sql.append("    AND w_locked = 'N' \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("    ORDER BY seq_no ASC");

        List<Integer> ret = this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey), Integer.class);

        return ret;
    }

    /**
     * Removes one document row only when it is unlocked and not archived. A locked or archived
     * document, or a key outside the given company and project, matches nothing and is left in
     * place without any error.
     */
    @Override
    public void deleteDoc(int companyKey, int projObjKey, int docObjKey) {
        String _sql = " DELETE FROM tm_doc WHERE company_key = :companyKey AND root_obj_key = :projObjKey AND doc_obj_key = :docObjKey AND w_locked = 'N'  AND is_archived_flag = 'N' ";

        this.getNamedParameterJdbcTemplate().update(_sql, new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("docObjKey", docObjKey)
        );
    }

    /**
     * Returns the company owning a project. queryForObject throws when the project key does not
     * exist, and a NULL company_key would throw on unboxing into the int.
     */
    @Override
    public int loadProjectCompanyKey(int projObjKey) {
        return this.getNamedParameterJdbcTemplate().queryForObject("SELECT company_key FROM project WHERE proj_obj_key = :projObjKey",
                new MapSqlParameterSource("projObjKey", projObjKey), Integer.class);
    }
}
