/*
 * Writes and reads rows of the tm_doc table through Spring's NamedParameterJdbcTemplate, using SQL
 * Server functions such as getdate and CHARINDEX inside the SQL text. Each method builds one SQL
 * statement in a StringBuilder, binds its values as named parameters, and runs it once through the
 * template from the parent DocDao. Every update is keyed on both doc_obj_key and company_key, and
 * the columns it leaves out keep their stored values. One update takes a DocBaseBean and gets its
 * parameter values by reflection over the bean's fields instead of from method arguments.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.dao.mapper.DocRowMapper;

import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Subclass of DocDao registered as a Spring repository; it holds no state of its own beyond what
 * the parent keeps, so each call is independent of the others.
 */
@Repository
public class DocMQDao extends DocDao {
    private static Logger _cat = LoggerFactory.getLogger(DocMQDao.class);

    /**
     * Runs the parent constructor first, so the parent is set up before its database type is
     * assigned.
     */
    public DocMQDao() {
        super();

        // Stores 1 as the database type in the parent; the SQL in this class uses SQL Server
        // syntax throughout.
        setDbType(1);
    }

    /**
     * Finds the uploaded, top-level, unlocked and unarchived documents under one parent whose
     * app_short_data holds the given file name as a whole entry. A document archived through
     * archiveDoc has is_archived_flag 'Y', so this query no longer returns it. The result is
     * empty, not null, when no row matches.
     */
    @Override
    public List<Doc> loadDocsByFileName(int companyKey, int projObjKey, int parentObjKey, String fileName) {
        StringBuilder sql = new StringBuilder();
        // The conditions added below use the alias d, so the text from generateDocSQL must select
        // from the document table under that alias and end just before a WHERE clause.
        sql.append(generateDocSQL());
        // companyKey, projObjKey and parentObjKey must all match; a document from another company
        // or another root never matches, even with the same parent key.
        sql.append("WHERE d.company_key = :companyKey \n");
        sql.append("    AND d.root_obj_key = :projObjKey \n");
        sql.append("    AND d.uploaded_flag = 'Y' \n");
        sql.append("    AND d.parent_obj_key = :parentObjKey \n");
        // Treats app_short_data as a list of entries, each bounded by semicolons. For fileName
        // "a.pdf" the searched text is ';a.pdf;', compared literally, so characters such as % and _
        // in the name have no special meaning. It matches ";x.doc;a.pdf;" but not ";ba.pdf;" or a
        // stored value with no semicolon after the name. An entry only counts when both delimiters
        // are in the stored text.
        sql.append("    AND CHARINDEX(concat(';', :fileName, ';'), CAST(d.app_short_data AS NVARCHAR(MAX))) > 0 \n");
        // These three flags are compared with 'N' exactly, so a row with NULL in any of them is
        // left out as well, because a comparison with NULL is not true.
        sql.append("    AND d.is_subdoc = 'N' \n");
        sql.append("    AND d.w_locked = 'N' \n");
        sql.append("    AND d.is_archived_flag = 'N' \n");

        // Each value is bound as a named parameter, so the file name is never pasted into the SQL
        // text. Only the searched text is built, inside the database, from the bound value.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("fileName", fileName);

        // DocRowMapper turns each returned row into a Doc, in whatever order the database returns
        // them, since this query adds no ORDER BY.
        return getNamedParameterJdbcTemplate().query(sql.toString(), params, new DocRowMapper());
    }

    /**
     * Rewrites the workflow, access, version and PDF conversion columns of one document in a
     * single statement. It does not touch the sda or uda columns, restrict_actual_date, photo_date
     * or photo_location, which keep their stored values. Each String argument is written as given,
     * so a null becomes NULL in its column rather than leaving the old value.
     */
    @Override
    public void updateDocForProcess(int docObjKey, int companyKey, int parentObjKey, int folderObjKey, String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey, int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData, String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList, String userGroupAccessList, String subteamAccessList, String orgAccessList, int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag, String convertToPDFFlag, int convertToPDFSize, int confidentialityKey, int docSecurityPolicyKey, int author, String note) {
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
        // The time comes from the database clock through getdate, not from the caller, so every
        // update in this class stamps last_modified_at the same way.
        _sql.append("    last_modified_at = getdate(), \n");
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
        // The column name differs from the parameter name: docSecurityPolicyKey is stored in
        // policy_obj_key.
        _sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
        _sql.append("    author = :author, \n");
        _sql.append("    note = :note \n");
        // Both keys must match; a docObjKey paired with the wrong companyKey updates no row, and
        // the method still returns normally.
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        // The map starts with docObjKey as an Integer; the other int values are boxed by addValue.
        // Every :name in the SQL needs an entry here, or the template throws when it runs the
        // statement.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", Integer.valueOf(docObjKey))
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

        // The template expands each :name into a JDBC placeholder and binds the values from the
        // map; the affected row count it returns is not used.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Rewrites nearly every column of one document, including the sda0 to sda19 and uda columns,
     * restrict_actual_date, photo_date and photo_location. Unlike updateDocForProcess it does not
     * set convert_to_pdf_flag or convert_to_pdf_size. Each argument is bound to the :name with the
     * same spelling, so the order of the SET list and of the addValue calls does not matter, only
     * the names.
     */
    @Override
    public void updateDoc(int docObjKey, int companyKey, int parentObjKey, int folderObjKey, String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey, int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData, String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList, String userGroupAccessList, String subteamAccessList, String orgAccessList, int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag, int confidentialityKey, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, int docSecurityPolicyKey, int author, String note, String restrictActualDate, String photoDate, String photoLocation) {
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
        // last_modified_at is set by getdate here as well, so callers have no argument for it.
        _sql.append("    last_modified_at = getdate(), \n");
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
        // sda0 to sda19 are bound one to one from the arguments of the same name; changing the
        // count means changing the signature, the SET list and the map together.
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
        // The uda list goes from uda19 straight to uda60; uda20 to uda59 are not in this
        // statement, so this method leaves those columns as they are.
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
        // As in updateDocForProcess, docSecurityPolicyKey is written to policy_obj_key.
        _sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
        _sql.append("    author = :author, \n");
        _sql.append("    note = :note, \n");
        // The three date and location values are bound as Strings, so the database converts them
        // to its column types, and a value it can't convert makes the update fail.
        _sql.append("    restrict_actual_date = :restrictActualDate, \n");
        _sql.append("    photo_date = :photoDate, \n");
        _sql.append("    photo_location = :photoLocation \n");
        // The same company-scoped key pair as every other update in the class; one matching row at
        // most is expected per call.
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        // Over a hundred entries are bound here; a name spelled differently from the SQL, or left
        // out, makes the template throw when the statement runs.
        SqlParameterSource params = new MapSqlParameterSource("docObjKey", Integer.valueOf(docObjKey))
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
            .addValue("sda0", sda0)
            .addValue("sda1", sda1)
            .addValue("sda2", sda2)
            .addValue("sda3", sda3)
            .addValue("sda4", sda4)
            .addValue("sda5", sda5)
            .addValue("sda6", sda6)
            .addValue("sda7", sda7)
            .addValue("sda8", sda8)
            .addValue("sda9", sda9)
            .addValue("sda10", sda10)
            .addValue("sda11", sda11)
            .addValue("sda12", sda12)
            .addValue("sda13", sda13)
            .addValue("sda14", sda14)
            .addValue("sda15", sda15)
            .addValue("sda16", sda16)
            .addValue("sda17", sda17)
            .addValue("sda18", sda18)
            .addValue("sda19", sda19)
            .addValue("uda0", uda0)
            .addValue("uda1", uda1)
            .addValue("uda2", uda2)
            .addValue("uda3", uda3)
            .addValue("uda4", uda4)
            .addValue("uda5", uda5)
            .addValue("uda6", uda6)
            .addValue("uda7", uda7)
            .addValue("uda8", uda8)
            .addValue("uda9", uda9)
            .addValue("uda10", uda10)
            .addValue("uda11", uda11)
            .addValue("uda12", uda12)
            .addValue("uda13", uda13)
            .addValue("uda14", uda14)
            .addValue("uda15", uda15)
            .addValue("uda16", uda16)
            .addValue("uda17", uda17)
            .addValue("uda18", uda18)
            .addValue("uda19", uda19)
            .addValue("uda60", uda60)
            .addValue("uda61", uda61)
            .addValue("uda62", uda62)
            .addValue("uda63", uda63)
            .addValue("uda64", uda64)
            .addValue("uda65", uda65)
            .addValue("uda66", uda66)
            .addValue("uda67", uda67)
            .addValue("uda68", uda68)
            .addValue("uda69", uda69)
            .addValue("uda70", uda70)
            .addValue("uda71", uda71)
            .addValue("uda72", uda72)
            .addValue("uda73", uda73)
            .addValue("uda74", uda74)
            .addValue("uda75", uda75)
            .addValue("uda76", uda76)
            .addValue("uda77", uda77)
            .addValue("uda78", uda78)
            .addValue("uda79", uda79)
            .addValue("docSecurityPolicyKey", docSecurityPolicyKey)
            .addValue("author", author)
            .addValue("note", note)
            .addValue("restrictActualDate", restrictActualDate)
            .addValue("photoDate", photoDate)
            .addValue("photoLocation", photoLocation);

        // The whole row is changed in one statement, so either all listed columns change or, if
        // the statement fails, none do.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks one document as deleted by recording who did it and when, while the row itself stays
     * in the table. It changes no other flags, so is_archived_flag and the rest keep their values.
     */
    @Override
    public void updateDocForDeleted(int docObjKey, int companyKey, int deletedBy) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    deleted_by = :deletedBy, \n");
        _sql.append("    last_modified_at = getdate(), \n");
        _sql.append("    deleted_at = getdate(), \n");
        // doc_size is reset to 0 along with the deletion marks; both timestamps come from the same
        // getdate call in one statement.
        _sql.append("    doc_size = 0 \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", Integer.valueOf(docObjKey))
            .addValue("companyKey", companyKey)
            .addValue("deletedBy", deletedBy);

        // No row changes when the keys don't match, and the call still completes without error.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Records only the outcome of a PDF conversion on one document, plus last_modified_at; all
     * other columns stay as they are.
     */
    @Override
    public void updateDocForPDFConvert(int docObjKey, int companyKey, String convertToPDFFlag, int convertToPDFSize) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        _sql.append("    last_modified_at = getdate(), \n");
        _sql.append("    convert_to_pdf_flag = :convertToPDFFlag, \n");
        _sql.append("    convert_to_pdf_size = :convertToPDFSize \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", Integer.valueOf(docObjKey))
            .addValue("companyKey", companyKey)
            .addValue("convertToPDFFlag", convertToPDFFlag)
            .addValue("convertToPDFSize", convertToPDFSize);

        // The size is bound as an int, so a conversion size above Integer.MAX_VALUE can't be
        // passed in through this method.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets is_archived_flag to 'Y' for one document and stamps last_modified_at. After this call
     * loadDocsByFileName no longer finds the document, since it only returns rows whose flag is
     * 'N'.
     */
    @Override
    public void archiveDoc(int docObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_doc SET \n");
        // The flag is a literal in the SQL, so this method can only archive; setting the flag back
        // to 'N' needs one of the full updates, which bind isArchivedFlag.
        _sql.append("    is_archived_flag = 'Y', \n");
        _sql.append("    last_modified_at = getdate() \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("docObjKey", Integer.valueOf(docObjKey))
            .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Builds a parameter map from a DocBaseBean by reading each of its fields by reflection, keyed
     * by the field name. For a field named seqNo holding 5, the map gets seqNo = 5, which fills
     * :seqNo in the SQL.
     */
    private SqlParameterSource getParams(DocBaseBean doc) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // getDeclaredFields returns only the fields declared in DocBaseBean itself, including
        // private and static ones, but none inherited from a superclass, and it does not look at
        // the runtime subclass of doc.
        Field[] fields = DocBaseBean.class.getDeclaredFields();
        for (Field field : fields) {
            // The field's current accessible setting is kept so it can be put back after the value
            // is read.
            boolean isAccessible = field.isAccessible();
            try {
                // Private fields can't be read without this call, so without it field.get would
                // throw for them.
                field.setAccessible(true);
                // If reading a field throws, the catch below takes it, that field gets no entry,
                // and the loop moves on to the next one.
                params = params.addValue(field.getName(), field.get(doc));
            } catch (Exception e) {

            } finally {
                // Runs whether or not the read succeeded, putting the field's accessible setting
                // back to what it was before.
                field.setAccessible(isAccessible);
            }
        }
        // The map holds one entry for each field that could be read, in the order
        // getDeclaredFields returned them.
        return params;
    }

    /**
     * Writes the same columns as the long updateDoc, except photo_date and photo_location, but
     * takes every value from a DocBaseBean. The values come from getParams, so each :name in this
     * SQL must equal a field name declared in DocBaseBean, or the template throws when the
     * statement runs.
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
        _sql.append("    last_modified_at = getdate(), \n");
        _sql.append("    is_required_flag = :isRequiredFlag, \n");
        _sql.append("    to_be_filled = :toBeFilled, \n");
        _sql.append("    serial_number = :serialNumber, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        // The parameter here is spelled subTeamAccessList, with a capital T, unlike
        // subteamAccessList in the other updates; it has to match the bean's field name exactly.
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
        // This statement ends with restrict_actual_date, so photo_date and photo_location keep
        // their stored values when a bean is saved this way.
        _sql.append("    restrict_actual_date = :restrictActualDate \n");
        _sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

        // docObjKey and companyKey for the WHERE clause also come from the bean's fields, so the
        // bean decides which row is changed.
        SqlParameterSource params = getParams(doc);

        // Entries in the map that no :name uses are ignored by the template; only the names that
        // appear in the SQL are bound.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
