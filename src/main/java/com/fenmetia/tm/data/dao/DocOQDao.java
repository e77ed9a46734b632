/*
 * Writes changes to rows of the tm_doc table through the NamedParameterJdbcTemplate inherited from
 * DocDao, overriding its update operations. Each method builds a fixed UPDATE statement with named
 * placeholders, binds values by name and runs it in one call. Every statement is limited by its
 * WHERE clause to one doc_obj_key within one company_key. The full-row updates overwrite every
 * listed column with whatever the caller passes, while the narrower methods touch only the
 * deletion, PDF-conversion or archive columns. The bean-based updateDoc binds its parameters
 * through reflection in getParams, so its placeholder names must equal the declared field names of
 * DocBaseBean.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocBaseBean;

import java.lang.reflect.Field;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The methods keep no state between calls: each builds its SQL text and parameter map in local
 * variables, so nothing from one update carries into the next within this class.
 */
@Repository
public class DocOQDao extends DocDao {

	public DocOQDao() {
		// Fixes the database-type setting inherited from DocDao at construction, before any method
		// here can run; the value is passed as is and its meaning lives in DocDao.
		setDbType(2);
	}

	/**
	 * Overwrites the document's process, placement, access and PDF-conversion columns in one
	 * statement, but leaves the sda and uda columns, restrict_actual_date and the photo columns
	 * untouched. Every String argument is bound as given, so a null becomes SQL NULL in its
	 * column, and every int is written as is, 0 included; a caller that wants to keep a stored
	 * value must pass the current one back in.
	 */
	@Override
	public void updateDocForProcess(final int docObjKey, final int companyKey,
			final int parentObjKey, final int folderObjKey,
			final String docServerId, final int stateKey, final int processKey,
			final int processInstanceKey, final int stateInstanceKey,
			final int seqNo, final int size, final String isArchivedFlag,
			final String docSummary, final String appLongData,
			final String appShortData, final String knowledgeType,
			final String isRequiredFlag, final int toBeFilled,
			final String serialNumber, final String accessList,
			final String userGroupAccessList, final String subteamAccessList,
			final String orgAccessList, final int docVersionDefKey,
			final String currVersion, final String prevVersion,
			final String verifiedAt, final String docSecurityEnabledFlag,
			final String convertToPDFFlag, final int convertToPDFSize,
			final int confidentialityKey, final int docSecurityPolicyKey,
			final int author, final String note) {

		// The name after each colon must match a key added to params below, and it is not always
		// the column name: doc_size takes :size and policy_obj_key takes :docSecurityPolicyKey.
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
		// The timestamp comes from the database clock inside the statement rather than from the
		// JVM, so it is never a bound parameter.
		_sql.append("    last_modified_at = current_timestamp, \n");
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
		_sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
		_sql.append("    author = :author, \n");
		_sql.append("    note = :note \n");
		// Both keys must match: a docObjKey that exists only under another company_key matches no
		// row, so zero rows change and no error is raised.
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		// Each addValue returns the same MapSqlParameterSource, so the chain builds one map; key
		// order does not matter because binding is by name, and a key that no placeholder uses is
		// ignored.
		SqlParameterSource params = new MapSqlParameterSource("docObjKey",
				docObjKey).addValue("companyKey", companyKey).addValue(
				"parentObjKey", parentObjKey).addValue("folderObjKey",
				folderObjKey).addValue("docServerId", docServerId).addValue(
				"stateKey", stateKey).addValue("processKey", processKey)
				.addValue("processInstanceKey", processInstanceKey).addValue(
						"stateInstanceKey", stateInstanceKey).addValue("seqNo",
						seqNo).addValue("size", size).addValue("isArchivedFlag",
						isArchivedFlag).addValue("docSummary", docSummary)
				.addValue("appLongData", appLongData).addValue("appShortData",
						appShortData).addValue("knowledgeType", knowledgeType)
				.addValue("isRequiredFlag", isRequiredFlag).addValue(
						"toBeFilled", toBeFilled).addValue("serialNumber",
						serialNumber).addValue("accessList", accessList)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("subteamAccessList", subteamAccessList).addValue(
						"orgAccessList", orgAccessList).addValue(
						"docVersionDefKey", docVersionDefKey).addValue(
						"currVersion", currVersion).addValue("prevVersion",
						prevVersion).addValue("verifiedAt", verifiedAt)
				.addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
				.addValue("convertToPDFFlag", convertToPDFFlag).addValue(
						"convertToPDFSize", convertToPDFSize).addValue(
						"confidentialityKey", confidentialityKey).addValue(
						"docSecurityPolicyKey", docSecurityPolicyKey).addValue(
						"author", author).addValue("note", note);

		// Runs the statement and discards the affected-row count, so the caller cannot tell zero
		// matching rows from one; database errors surface as Spring DataAccessException
		// subclasses.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

	}

	/**
	 * Full overwrite of the tm_doc row, including sda0 to sda19, the uda columns in two ranges (0
	 * to 19 and 60 to 79), restrict_actual_date and the photo columns. It does not set
	 * convert_to_pdf_flag or convert_to_pdf_size, which keep their stored values. As in
	 * updateDocForProcess, null Strings become NULL and every listed column is replaced, so a
	 * partial change requires the caller to pass the current values of all other fields.
	 */
	@Override
	public void updateDoc(final int docObjKey, final int companyKey,
			final int parentObjKey, final int folderObjKey,
			final String docServerId, final int stateKey, final int processKey,
			final int processInstanceKey, final int stateInstanceKey,
			final int seqNo, final int size, final String isArchivedFlag,
			final String docSummary, final String appLongData,
			final String appShortData, final String knowledgeType,
			final String isRequiredFlag, final int toBeFilled,
			final String serialNumber, final String accessList,
			final String userGroupAccessList, final String subteamAccessList,
			final String orgAccessList, final int docVersionDefKey,
			final String currVersion, final String prevVersion,
			final String verifiedAt, final String docSecurityEnabledFlag,
			final int confidentialityKey, final String sda0, final String sda1,
			final String sda2, final String sda3, final String sda4,
			final String sda5, final String sda6, final String sda7,
			final String sda8, final String sda9, final String sda10,
			final String sda11, final String sda12, final String sda13,
			final String sda14, final String sda15, final String sda16,
			final String sda17, final String sda18, final String sda19,
			final String uda0, final String uda1, final String uda2,
			final String uda3, final String uda4, final String uda5,
			final String uda6, final String uda7, final String uda8,
			final String uda9, final String uda10, final String uda11,
			final String uda12, final String uda13, final String uda14,
			final String uda15, final String uda16, final String uda17,
			final String uda18, final String uda19, final String uda60,
			final String uda61, final String uda62, final String uda63,
			final String uda64, final String uda65, final String uda66,
			final String uda67, final String uda68, final String uda69,
			final String uda70, final String uda71, final String uda72,
			final String uda73, final String uda74, final String uda75,
			final String uda76, final String uda77, final String uda78,
			final String uda79,
			final int docSecurityPolicyKey, final int author, final String note,
			final String restrictActualDate,
			final String photoDate, final String photoLocation) {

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
		_sql.append("    last_modified_at = current_timestamp, \n");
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
		
		// For the sda columns the placeholder name equals the column name, so the column, the
		// placeholder and the addValue key must change together when one is added or removed.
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

		// The uda columns jump from uda19 to uda60; uda20 to uda59 are not in this statement, so
		// whatever they hold is left unchanged by this method.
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
		_sql.append("    restrict_actual_date = :restrictActualDate, \n");
		_sql.append("    photo_date = :photoDate, \n");
		// photo_location is the last SET item and has no trailing comma; adding a column after it
		// means moving the comma, or the statement fails to parse.
		_sql.append("    photo_location = :photoLocation \n");
		
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		// Each argument is bound under the placeholder name used above. A placeholder with no
		// matching key makes the template throw before the statement is sent, so adding a column
		// needs both an SQL line and an addValue call.
		SqlParameterSource params = new MapSqlParameterSource("docObjKey",
				docObjKey).addValue("companyKey", companyKey).addValue(
				"parentObjKey", parentObjKey).addValue("folderObjKey",
				folderObjKey).addValue("docServerId", docServerId).addValue(
				"stateKey", stateKey).addValue("processKey", processKey)
				.addValue("processInstanceKey", processInstanceKey).addValue(
						"stateInstanceKey", stateInstanceKey).addValue("seqNo",
						seqNo).addValue("size", size).addValue("isArchivedFlag",
						isArchivedFlag).addValue("docSummary", docSummary)
				.addValue("appLongData", appLongData).addValue("appShortData",
						appShortData).addValue("knowledgeType", knowledgeType)
				.addValue("isRequiredFlag", isRequiredFlag).addValue(
						"toBeFilled", toBeFilled).addValue("serialNumber",
						serialNumber).addValue("accessList", accessList)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("subteamAccessList", subteamAccessList).addValue(
						"orgAccessList", orgAccessList).addValue(
						"docVersionDefKey", docVersionDefKey).addValue(
						"currVersion", currVersion).addValue("prevVersion",
						prevVersion).addValue("verifiedAt", verifiedAt)
				.addValue("docSecurityEnabledFlag", docSecurityEnabledFlag)
				.addValue(
						"confidentialityKey", confidentialityKey)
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
				.addValue("docSecurityPolicyKey", docSecurityPolicyKey).addValue(
						"author", author).addValue("note", note)
				.addValue("restrictActualDate", restrictActualDate)
				.addValue("photoDate", photoDate)
				.addValue("photoLocation", photoLocation)
				;

		// Single execution, as in the other methods; the affected-row count is not returned to the
		// caller.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

	}

	
	/**
	 * Marks the row as deleted rather than removing it: it records who deleted it, stamps
	 * last_modified_at and deleted_at from current_timestamp in the same statement, and zeroes
	 * doc_size. All other columns, including is_archived_flag and the access lists, keep their
	 * values, and calling it again overwrites deleted_by and moves deleted_at forward.
	 */
	@Override
	public void updateDocForDeleted(final int docObjKey, final int companyKey,
			final int deletedBy) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE tm_doc SET \n");
		_sql.append("    deleted_by = :deletedBy, \n");
		_sql.append("    last_modified_at = current_timestamp, \n");
		_sql.append("    deleted_at = current_timestamp, \n");
		// doc_size is set to the literal 0 in the SQL, so no size argument is bound. As the last
		// SET item, it carries no trailing comma.
		_sql.append("    doc_size = 0 \n");
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("docObjKey",
				docObjKey).addValue("companyKey", companyKey).addValue(
				"deletedBy", deletedBy);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	
	/**
	 * Updates only the conversion flag and size plus last_modified_at, so the caller does not need
	 * the rest of the row. The long updateDoc leaves these two columns alone, but
	 * updateDocForProcess overwrites them with its own arguments.
	 */
	@Override
	public void updateDocForPDFConvert(final int docObjKey,
			final int companyKey, final String convertToPDFFlag,
			final int convertToPDFSize) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE tm_doc SET \n");
		_sql.append("    last_modified_at = current_timestamp, \n");
		_sql.append("    convert_to_pdf_flag = :convertToPDFFlag, \n");
		_sql.append("    convert_to_pdf_size = :convertToPDFSize \n");
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("docObjKey",
				docObjKey).addValue("companyKey", companyKey).addValue(
				"convertToPDFFlag", convertToPDFFlag)
				.addValue("convertToPDFSize", convertToPDFSize);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets is_archived_flag to the literal 'Y' and refreshes last_modified_at; on a row that is
	 * already archived, this only moves the timestamp. Only the full-row updates can set the flag
	 * back, and they write whatever isArchivedFlag value they receive.
	 */
	@Override
	public void archiveDoc(final int docObjKey, final int companyKey) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE tm_doc SET \n");
		_sql.append("    is_archived_flag = 'Y', \n");
		_sql.append("    last_modified_at = current_timestamp \n");
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("docObjKey",
				docObjKey).addValue("companyKey", companyKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	
	// Binds every declared field of DocBaseBean under its field name.
	private SqlParameterSource getParams(DocBaseBean doc) {
		// Starts empty and gains one entry per readable field. The key is the Java field name, not
		// a column name, which is why updateDoc(DocBaseBean) names its placeholders after the
		// bean's fields.
		MapSqlParameterSource params = new MapSqlParameterSource();
		
		// getDeclaredFields returns only fields declared in DocBaseBean itself, static ones
		// included and inherited ones excluded, so a value held in a superclass field of the bean
		// is never bound. The array has no guaranteed order, which does not matter because binding
		// is by name.
		Field[] fields = DocBaseBean.class.getDeclaredFields();
		for (Field field : fields) {
			// The original accessibility flag is saved so that the finally block can restore it
			// after the read, whether or not the read succeeded.
			boolean isAccessible = field.isAccessible();
			try {
				field.setAccessible(true);
				// setAccessible lets private fields be read, and field.get boxes primitives, so an
				// int field is bound as an Integer and a null reference field as SQL NULL. If the
				// read throws, the empty catch skips that field and its name stays unbound.
				params = params.addValue(field.getName(), field.get(doc));
			} catch (Exception e) {
			} finally {
				field.setAccessible(isAccessible);
			}
	    }
		// The map may also hold keys for fields that the SQL never mentions; those are ignored
		// when the statement runs.
		return params;
	}
	
	
	/**
	 * Bean-based counterpart of the long updateDoc: it sets the same core, sda and uda columns and
	 * restrict_actual_date, but not photo_date or photo_location, and it leaves the PDF-conversion
	 * columns alone. Values come from getParams, so each placeholder below must equal a declared
	 * field name of DocBaseBean. A placeholder with no such field, or one whose read failed, makes
	 * the template throw before any row changes.
	 */
	@Override
	public void updateDoc(final DocBaseBean doc) {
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
		// :size binds the bean field named size into the doc_size column. Renaming that field
		// breaks this statement without a compile error, because the link is only a string.
		_sql.append("    doc_size = :size, \n");
		_sql.append("    is_archived_flag = :isArchivedFlag, \n");
		_sql.append("    doc_summary = :docSummary, \n");
		_sql.append("    app_long_data = :appLongData, \n");
		_sql.append("    app_short_data = :appShortData, \n");
		_sql.append("    knowledge_type = :knowledgeType, \n");
		_sql.append("    last_modified_at = CURRENT_TIMESTAMP, \n");
		_sql.append("    is_required_flag = :isRequiredFlag, \n");
		_sql.append("    to_be_filled = :toBeFilled, \n");
		_sql.append("    serial_number = :serialNumber, \n");
		_sql.append("    access_list = :accessList, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		// Placeholders here are matched case-sensitively against bean field names, so
		// subTeamAccessList must be spelled exactly as the DocBaseBean field is; the key spelling
		// in the long updateDoc has no bearing on this method.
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
		
		
		// policy_obj_key is filled from :docSecurityPolicyKey, so the bean field that carries the
		// policy must have exactly that name.
		_sql.append("    policy_obj_key = :docSecurityPolicyKey, \n");
		_sql.append("    author = :author, \n");
		_sql.append("    note = :note, \n");
		
		// restrict_actual_date is the final SET item, so it carries no trailing comma before the
		// WHERE clause.
		_sql.append("    restrict_actual_date = :restrictActualDate \n");
		
		// The target row is chosen from the bean's own docObjKey and companyKey fields, not from
		// separate arguments, so the bean must carry both keys of the row to change.
		_sql.append("WHERE doc_obj_key = :docObjKey AND company_key = :companyKey");

		// Built fresh on every call by reflection over all declared fields, so the reflection cost
		// is paid on each update.
		final SqlParameterSource params = getParams(doc);

		
		// Executes once and discards the affected-row count, so a bean that points at a missing
		// row changes nothing and reports nothing.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

}
