/*
 * Reads and writes rows of the folder table through the named-parameter JDBC template from
 * DaoBase, and maps each result row to a Folder or a DocBaseFolder. Each public method builds its
 * SQL in a StringBuilder, binds values by name and runs one statement; the class declares no
 * fields of its own. Writes take their values from getParams, which turns a Folder into named
 * parameters. DocBaseFolder writes use getDocBaseParams, which adds three access lists on top of
 * those. The load methods filter by company and usually by project, and most of them sort by
 * folder_name.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.dao.mapper.DocBaseFolderRowMapper;
import com.fenmetia.tm.data.dao.mapper.FolderRowMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository. The MQ and OQ subclasses reuse every query here and differ
 * only in the value they pass to setDbType.
 */
@Repository
public class FolderDao extends DaoBase implements FolderDaoIF {

  /**
   * Looks up one folder by its key alone, with no company or project check. Spring's
   * queryForObject throws EmptyResultDataAccessException when no row matches and
   * IncorrectResultSizeDataAccessException when more than one row matches.
   */
  @Override
  public Folder getFolder (int folderObjKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    // Each fragment starts with spaces because StringBuilder adds no separator; without them
    // "folder" and "WHERE" would run together.
    statement.append( "  WHERE folder_obj_key = :folderObjKey");

    return (Folder) getNamedParameterJdbcTemplate( ).queryForObject(
        statement.toString(),
        new MapSqlParameterSource("folderObjKey", folderObjKey),
        new FolderRowMapper( )
    );
  }

  /**
   * Runs the same query as getFolder but maps the row with DocBaseFolderRowMapper, so the same
   * no-row and many-row exceptions apply.
   */
  @Override
  public DocBaseFolder getDocBaseFolder(int folderObjKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE folder_obj_key = :folderObjKey");

    return (DocBaseFolder) getNamedParameterJdbcTemplate( ).queryForObject(
        statement.toString(),
        new MapSqlParameterSource("folderObjKey", folderObjKey),
        new DocBaseFolderRowMapper()
    );
  }

  /**
   * Returns every folder of a project for the company, across all types and parents, or an empty
   * list if none match. There is no ORDER BY, so the row order is whatever the database returns.
   */
  @Override
  public List<Folder> loadFoldersByProject(int companyKey, int projObjKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey");

    return getNamedParameterJdbcTemplate( ).query(
        statement.toString(),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey ),
        new FolderRowMapper( )
    );
  }

  /**
   * Narrows the project listing to a single folder type and type key, sorted by folder_name; both
   * type values must match exactly.
   */
  @Override
  public List<Folder> loadFoldersByProject(int companyKey, int projObjKey, String folderType, int folderTypeKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey AND");
    statement.append( "        folder_type = :folderType AND");
    statement.append( "        folder_type_key = :folderTypeKey");
    statement.append( "  ORDER BY folder_name");

    return getNamedParameterJdbcTemplate( ).query(
        statement.toString( ),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey )
            .addValue( "folderType", folderType )
            .addValue( "folderTypeKey", folderTypeKey ),
        new FolderRowMapper( )
    );
  }

  /**
   * Lists folders of one type across every project of the company whose project row has
   * is_doc_holder_flag 'Y'. No proj_obj_key is bound, so the result can mix folders from several
   * projects.
   */
  @Override
  public List<DocBaseFolder> loadAllDocBaseFolders(int companyKey, String folderType, int folderTypeKey) {
    StringBuilder sql = new StringBuilder();
    sql.append( "SELECT * FROM folder f");
    sql.append( "  INNER JOIN project p ON f.proj_obj_key = p.proj_obj_key ");
    // :companyKey appears in both the join and the WHERE clause; a single named value fills both
    // places, so folder and project must belong to the same company.
    sql.append( "        AND p.company_key = :companyKey AND p.is_doc_holder_flag = 'Y'");
    sql.append( "  WHERE f.company_key = :companyKey AND");
    sql.append( "        f.folder_type = :folderType AND");
    sql.append( "        f.folder_type_key = :folderTypeKey");
    sql.append( "  ORDER BY folder_name");

    SqlParameterSource params = new MapSqlParameterSource( )
        .addValue( "companyKey", companyKey )
        .addValue( "folderType", folderType )
        .addValue( "folderTypeKey", folderTypeKey );

    return getNamedParameterJdbcTemplate( ).query(
        sql.toString( ),
        params,
        new DocBaseFolderRowMapper( )
    );
  }

  /**
   * Returns the direct children of one parent folder by exact parent_obj_key, so only one level of
   * the tree comes back per call.
   */
  @Override
  public List<Folder> loadFoldersByParent(int companyKey, int projObjKey, int parentObjKey, String folderType, int folderTypeKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey AND");
    statement.append( "        parent_obj_key = :parentObjKey AND");
    statement.append( "        folder_type = :folderType AND");
    statement.append( "        folder_type_key = :folderTypeKey");
    statement.append( "  ORDER BY folder_name");

    return getNamedParameterJdbcTemplate( ).query(
        statement.toString(),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey )
            .addValue( "parentObjKey", parentObjKey )
            .addValue( "folderType", folderType )
            .addValue( "folderTypeKey", folderTypeKey ),
        new FolderRowMapper( )
    );
  }

  @Override
  public List<Folder> loadFoldersByParents(int companyKey, int projObjKey, Collection<Integer> parentObjKeys, String folderType, int folderTypeKey) {
    // An empty key set would produce "in ()", which is not valid SQL, so the query is skipped and
    // a new empty list is returned.
    if ( parentObjKeys.isEmpty( ) ) {
      return new ArrayList<>( );
    }
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey AND");
    // The keys are written into the statement text joined by commas, not bound as parameters. For
    // example, keys 3, 7 and 9 give "parent_obj_key in (3,7,9)".
    statement.append( "        parent_obj_key in (").append( StringUtils.join( parentObjKeys, "," ) ).append( ") AND");
    statement.append( "        folder_type = :folderType AND");
    statement.append( "        folder_type_key = :folderTypeKey");
    statement.append( "  ORDER BY folder_name");

    // No parent key is added here, because the IN list is already part of the SQL text.
    return getNamedParameterJdbcTemplate( ).query(
        statement.toString(),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey )
            .addValue( "folderType", folderType )
            .addValue( "folderTypeKey", folderTypeKey ),
        new FolderRowMapper( )
    );
  }

  /**
   * Uses the same filter and sort as loadFoldersByParent, but each row goes through
   * DocBaseFolderRowMapper.
   */
  @Override
  public List<DocBaseFolder> loadDocBaseFolders(int companyKey, int projObjKey, int parentObjKey, String folderType, int folderTypeKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey AND");
    statement.append( "        parent_obj_key = :parentObjKey AND");
    statement.append( "        folder_type = :folderType AND");
    statement.append( "        folder_type_key = :folderTypeKey");
    statement.append( "  ORDER BY folder_name");

    return getNamedParameterJdbcTemplate( ).query(
        statement.toString(),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey )
            .addValue( "parentObjKey", parentObjKey )
            .addValue( "folderType", folderType )
            .addValue( "folderTypeKey", folderTypeKey ),
        new DocBaseFolderRowMapper( )
    );
  }

  /**
   * Lists the folders linked to one task in a project, filtered by folder type and type key and
   * sorted by folder_name.
   */
  @Override
  public List<Folder> loadFoldersByTask(int companyKey, int projObjKey, int taskObjKey, String folderType, int folderTypeKey) {
    StringBuilder statement = new StringBuilder();
    statement.append( "SELECT * FROM folder");
    statement.append( "  WHERE company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey AND");
    statement.append( "        task_obj_key = :taskObjKey AND");
    statement.append( "        folder_type = :folderType AND");
    statement.append( "        folder_type_key = :folderTypeKey");
    statement.append( "  ORDER BY folder_name");

    return getNamedParameterJdbcTemplate( ).query(
        statement.toString(),
        new MapSqlParameterSource( )
            .addValue( "companyKey", companyKey )
            .addValue( "projObjKey", projObjKey )
            .addValue( "taskObjKey", taskObjKey )
            .addValue( "folderType", folderType )
            .addValue( "folderTypeKey", folderTypeKey ),
        new FolderRowMapper( )
    );
  }

  /**
   * Inserts one row with every column named explicitly, including folder_obj_key, so the key comes
   * from the folder object and not from the database. The three access-list columns that
   * createDocBaseFolder writes are left out here and take their column default.
   */
  @Override
  public int createFolder(Folder folder) {
    StringBuilder statement = new StringBuilder();
    statement.append( "INSERT INTO folder(");
    statement.append( "  folder_obj_key,");
    statement.append( "  company_key,");
    statement.append( "  proj_obj_key,");
    statement.append( "  task_obj_key,");
    statement.append( "  parent_obj_key,");
    statement.append( "  created_at,");
    statement.append( "  created_by,");
    statement.append( "  last_modified_at,");
    statement.append( "  is_archived_flag,");
    statement.append( "  folder_type,");
    statement.append( "  folder_type_key,");
    statement.append( "  folder_name,");
    statement.append( "  access_list,");
    statement.append( "  is_pdf_confidential,");
    statement.append( "  is_pdf_downloadable,");
    statement.append( "  pdf_watermark_user_flag,");
    statement.append( "  pdf_watermark_time_flag,");
    statement.append( "  show_doc_after_proc");
    // These placeholders pair by position with the column list above. Adding a column means adding
    // the column, its placeholder at the same position and a matching key in getParams.
    statement.append( "  )  VALUES (");
    statement.append( "    :folderObjKey,");
    statement.append( "    :companyKey,");
    statement.append( "    :projObjKey,");
    statement.append( "    :taskObjKey,");
    statement.append( "    :parentObjKey,");
    statement.append( "    :createdAt,");
    statement.append( "    :createdBy,");
    statement.append( "    :lastModifiedAt,");
    statement.append( "    :archived,");
    statement.append( "    :folderType,");
    statement.append( "    :folderTypeKey,");
    statement.append( "    :folderName,");
    statement.append( "    :accessList,");
    statement.append( "    :isPDFConfidential,");
    statement.append( "    :isPDFDownloadable,");
    statement.append( "    :PDFWatermarkUserFlag,");
    statement.append( "    :PDFWatermarkTimeFlag,");
    statement.append( "    :onlyShowDocAfterProcessFlag");
    statement.append( "  )");

    SqlParameterSource params = getParams( folder );
    // update returns the number of rows the statement affected.
    return getNamedParameterJdbcTemplate( ).update(statement.toString(), params );
  }

  /**
   * Performs the same insert as createFolder and also writes user_group_access_list,
   * org_access_list and subteam_access_list, whose values come from getDocBaseParams.
   */
  @Override
  public int createDocBaseFolder(DocBaseFolder folder) {
    StringBuilder statement = new StringBuilder();
    statement.append( "INSERT INTO folder(");
    statement.append( "  folder_obj_key,");
    statement.append( "  company_key,");
    statement.append( "  proj_obj_key,");
    statement.append( "  task_obj_key,");
    statement.append( "  parent_obj_key,");
    statement.append( "  created_at,");
    statement.append( "  created_by,");
    statement.append( "  last_modified_at,");
    statement.append( "  is_archived_flag,");
    statement.append( "  folder_type,");
    statement.append( "  folder_type_key,");
    statement.append( "  folder_name,");
    statement.append( "  access_list,");
    statement.append( "  is_pdf_confidential,");
    statement.append( "  user_group_access_list,");
    statement.append( "  org_access_list,");
    statement.append( "  subteam_access_list,");
    statement.append( "  is_pdf_downloadable,");
    statement.append( "  pdf_watermark_user_flag,");
    statement.append( "  pdf_watermark_time_flag,");
    statement.append( "  show_doc_after_proc");
    statement.append( "  )  VALUES (");
    statement.append( "    :folderObjKey,");
    statement.append( "    :companyKey,");
    statement.append( "    :projObjKey,");
    statement.append( "    :taskObjKey,");
    statement.append( "    :parentObjKey,");
    statement.append( "    :createdAt,");
    statement.append( "    :createdBy,");
    statement.append( "    :lastModifiedAt,");
    statement.append( "    :archived,");
    statement.append( "    :folderType,");
    statement.append( "    :folderTypeKey,");
    statement.append( "    :folderName,");
    statement.append( "    :accessList,");
    statement.append( "    :isPDFConfidential,");
    statement.append( "    :userGroupAccessList,");
    statement.append( "    :orgAccessList,");
    statement.append( "    :subteamAccessList,");
    statement.append( "    :isPDFDownloadable,");
    statement.append( "    :PDFWatermarkUserFlag,");
    statement.append( "    :PDFWatermarkTimeFlag,");
    statement.append( "    :onlyShowDocAfterProcessFlag");
    statement.append( "  )");

    SqlParameterSource params = getDocBaseParams( folder );
    return getNamedParameterJdbcTemplate( ).update(statement.toString(), params );
  }

  /**
   * Updates the row that matches key, company and project. If the folder's companyKey or
   * projObjKey differ from the stored row, nothing is updated and 0 is returned. created_at,
   * created_by, folder_type and folder_type_key are not in the SET list and keep their inserted
   * values.
   */
  @Override
  public int updateFolder(Folder folder) {
    StringBuilder statement = new StringBuilder();
    statement.append( "UPDATE folder SET");
    statement.append( "  task_obj_key = :taskObjKey,");
    statement.append( "  parent_obj_key = :parentObjKey,");
    statement.append( "  last_modified_at = :lastModifiedAt,");
    statement.append( "  is_archived_flag = :archived,");
    statement.append( "  folder_name = :folderName,");
    statement.append( "  access_list = :accessList,");
    statement.append( "  is_pdf_confidential = :isPDFConfidential,");
    statement.append( "  is_pdf_downloadable = :isPDFDownloadable, ");
    statement.append( "  pdf_watermark_user_flag = :PDFWatermarkUserFlag, ");
    statement.append( "  pdf_watermark_time_flag = :PDFWatermarkTimeFlag, ");
    statement.append( "  show_doc_after_proc = :onlyShowDocAfterProcessFlag ");
    statement.append( "    WHERE folder_obj_key = :folderObjKey AND");
    statement.append( "          company_key = :companyKey AND");
    statement.append( "          proj_obj_key = :projObjKey");

    SqlParameterSource params = getParams( folder );
    return getNamedParameterJdbcTemplate( ).update(statement.toString(), params );
  }

  /**
   * Does everything updateFolder does and also rewrites the subteam, org and user-group access
   * lists.
   */
  @Override
  public int updateDocBaseFolder(DocBaseFolder folder) {
    StringBuilder statement = new StringBuilder();
    statement.append( "UPDATE folder SET");
    statement.append( "  task_obj_key = :taskObjKey,");
    statement.append( "  parent_obj_key = :parentObjKey,");
    statement.append( "  last_modified_at = :lastModifiedAt,");
    statement.append( "  is_archived_flag = :archived,");
    statement.append( "  folder_name = :folderName,");
    statement.append( "  access_list = :accessList,");
    statement.append( "  is_pdf_confidential = :isPDFConfidential,");
    statement.append( "  subteam_access_list = :subteamAccessList,");
    statement.append( "  org_access_list = :orgAccessList, ");
    statement.append( "  user_group_access_list = :userGroupAccessList,");
    statement.append( "  is_pdf_downloadable = :isPDFDownloadable, ");
    statement.append( "  pdf_watermark_user_flag = :PDFWatermarkUserFlag, ");
    statement.append( "  pdf_watermark_time_flag = :PDFWatermarkTimeFlag, ");
    statement.append( "  show_doc_after_proc = :onlyShowDocAfterProcessFlag ");
    statement.append( "    WHERE folder_obj_key = :folderObjKey AND");
    statement.append( "          company_key = :companyKey AND");
    statement.append( "          proj_obj_key = :projObjKey");

    SqlParameterSource params = getDocBaseParams( folder );
    return getNamedParameterJdbcTemplate( ).update(statement.toString(), params );
  }

  /**
   * Deletes by key, company and project. getParams supplies every field, but only these three
   * placeholders are used. The return value is the number of rows removed, 0 when none matched.
   */
  @Override
  public int deleteFolder(Folder folder) {
    StringBuilder statement = new StringBuilder();
    statement.append( "DELETE FROM folder");
    statement.append( "  WHERE folder_obj_key = :folderObjKey AND");
    statement.append( "        company_key = :companyKey AND");
    statement.append( "        proj_obj_key = :projObjKey");

    SqlParameterSource params = getParams( folder );
    return getNamedParameterJdbcTemplate( ).update(statement.toString(), params );
  }

  /**
   * Builds the named values shared by the inserts, updates and deletes, with one key per
   * placeholder. The folder must not be null, because every getter is called. Booleans become the
   * strings "Y" or "N", so an archived folder binds archived="Y". The watermark flags and
   * onlyShowDocAfterProcessFlag are passed through unchanged.
   */
  protected MapSqlParameterSource getParams(Folder folder) {
    return new MapSqlParameterSource( )
        .addValue( "folderObjKey", folder.getFolderObjKey() )
        .addValue( "companyKey", folder.getCompanyKey() )
        .addValue( "projObjKey", folder.getProjObjKey() )
        .addValue( "taskObjKey", folder.getTaskObjKey() )
        .addValue( "parentObjKey", folder.getParentObjKey() )
        .addValue( "createdAt", folder.getCreatedAt() )
        .addValue( "createdBy", folder.getCreatedBy() )
        .addValue( "lastModifiedAt", folder.getLastModifiedAt() )
        .addValue( "archived", folder.isArchived() ? "Y" : "N" )
        .addValue( "folderType", folder.getFolderType() )
        .addValue( "folderTypeKey", folder.getFolderTypeKey() )
        .addValue( "folderName", folder.getFolderName() )
        .addValue( "accessList", folder.getAccessList() )
        .addValue( "isPDFConfidential", folder.isPDFConfidential() ? "Y" : "N" )
        .addValue( "isPDFDownloadable", folder.isPDFDownloadable() ? "Y" : "N" )
        .addValue( "PDFWatermarkUserFlag", folder.getPDFWatermarkUserFlag() )
        .addValue( "PDFWatermarkTimeFlag", folder.getPDFWatermarkTimeFlag() )
        .addValue( "onlyShowDocAfterProcessFlag", folder.getOnlyShowDocAfterProcessFlag() );
  }

  /**
   * Starts from getParams, so every base key is present, then adds the three access lists that
   * only the DocBaseFolder insert and update use.
   */
  protected MapSqlParameterSource getDocBaseParams(DocBaseFolder folder) {
    MapSqlParameterSource params = getParams(folder);
    params.addValue( "subteamAccessList", folder.getSubteamAccessList() )
        .addValue( "orgAccessList", folder.getOrgAccessList() )
        .addValue( "userGroupAccessList", folder.getUserGroupAccessList() );
    return params;
  }

}
