/*
 * Reads a company's document version definitions and their numbered versions, and maintains the
 * proj_doc_version rows that tie a project object to a definition and sequence number. The loaders
 * return beans built by the project's BeanPropertyRowMapper, with SQL aliases renaming columns
 * where the bean expects another label. Each createProjDocVersionMapping call writes one mapping
 * row, and deleteProjDocVersionMapping removes all of a project's rows together.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DocVersionDao extends DaoBase implements DocVersionDaoIF {
	
	//
	// Mandatory arguments that must be included:
	// companyKey
	//
	@Override
	public List<DocVersionDef> loadAllDocVersionDefs(int companyKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    doc_version_def_key, ");
		_sql.append("    is_default_rule_flag, ");
		_sql.append("    def_name ");
		_sql.append("FROM doc_version_def ");
		_sql.append("WHERE company_key = :companyKey ");
		// Ordered by definition key so callers get the definitions in a repeatable order.
		_sql.append("ORDER BY doc_version_def_key");
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey), 
				BeanPropertyRowMapper.newInstance(DocVersionDef.class));
		
	}

	//
	// Mandatory arguments that must be included:
	// companyKey
	//
	@Override
	public List<DocVersion> loadAllDocVersions(int companyKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    doc_version_def_key, ");
		_sql.append("    seq_no, ");
		_sql.append("    version, ");
		// The alias presents do_flag to the row mapper under the label draft_official_flag.
		_sql.append("    do_flag AS draft_official_flag ");
		_sql.append("FROM doc_version ");
		_sql.append("WHERE company_key = :companyKey ");
		// Sorting by definition key and then seq_no keeps each definition's versions adjacent and
		// in sequence, e.g. (1,1),(1,2),(2,1), so callers can group them in one pass.
		_sql.append("ORDER BY doc_version_def_key, seq_no");
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey), 
				BeanPropertyRowMapper.newInstance(DocVersion.class));
		
	}

	@Override
	public void createProjDocVersionMapping(int companyKey, int projObjKey,
			String knowledgeObjKeys,
			int docVerDefKey, int seqNO) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO proj_doc_version( ");
		_sql.append("    company_key, ");
		_sql.append("    proj_obj_key, ");
		_sql.append("    knowledge_obj_keys, ");
		_sql.append("    doc_version_def_key, ");
		_sql.append("    seq_no) ");
		_sql.append("VALUES( ");
		_sql.append("    :companyKey, ");
		_sql.append("    :projObjKey, ");
		// knowledgeObjKeys is stored as a single string value in one column; this method neither
		// splits nor checks it.
		_sql.append("    :knowledgeObjKeys, ");
		_sql.append("    :docVerDefKey, ");
		_sql.append("    :seqNO ");
		_sql.append("    )");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("knowledgeObjKeys", knowledgeObjKeys)
				.addValue("docVerDefKey", docVerDefKey)
				.addValue("seqNO", seqNO);
		
		// Calling this again for the same project adds another row rather than replacing one;
		// deleteProjDocVersionMapping is what clears a project's rows.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}
	
	@Override
	public void deleteProjDocVersionMapping(int companyKey, int projObjKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM proj_doc_version ");
		_sql.append("WHERE company_key = :companyKey ");
		// Matches on project only, so every mapping row of that project in the company is removed
		// in one statement.
		_sql.append("    AND proj_obj_key = :projObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

	}

	@Override
	public List<ProjDocVersionMapping> loadProjDocVersionMappings(
			int companyKey, int projObjKey) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    proj_obj_key, ");
		_sql.append("    knowledge_obj_keys, ");
		// These aliases rename the columns to doc_ver_def_key and seqNO, the labels the row mapper
		// receives for this bean.
		_sql.append("    doc_version_def_key AS doc_ver_def_key, ");
		_sql.append("    seq_no AS seqNO ");
		_sql.append("FROM proj_doc_version ");
		_sql.append("WHERE company_key = :companyKey ");
		_sql.append("    AND proj_obj_key = :projObjKey ");
		// Ascending seq_no returns the project's mappings in sequence order; a project with no
		// mappings gives an empty list.
		_sql.append("ORDER BY seq_no ASC");
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(ProjDocVersionMapping.class));
		
	}

}
