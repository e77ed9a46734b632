package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ObjRef;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The object reference data access object
 */
@Repository
public class ObjectDao extends DaoBase implements ObjectDaoIF {
	
	/**
	 * Returns the object reference by the given object key
	 * 
	 * @param objKey	The object key
	 * @return ObjRef
	 */
	public ObjRef loadObjRef(int objKey) {
		// queryForObject fails when no row, or more than one row, has this key. The lookup is not
		// limited by company.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" SELECT obj_key, obj_type FROM obj_ref WHERE obj_key = :objKey");
		
		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(), 
				new MapSqlParameterSource("objKey", objKey),
				BeanPropertyRowMapper.newInstance(ObjRef.class));
	}
	
	/**
	 * Insert a new object reference into the database
	 * 
	 * @param companyKey	The company key
	 * @param objKey		The object key
	 * @param objType       The object type
	 */
	public void createObjRef(int companyKey, int objKey, int objType) {		
		
		StringBuilder _sql = new StringBuilder();

		// The caller supplies obj_key. Nothing is generated or checked for duplicates here.
		_sql.append("INSERT INTO obj_ref(company_key, obj_key, obj_type) \n");
		_sql.append("    VALUES(:companyKey, :objKey, :objType)");
				
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("objKey", objKey)
			.addValue("objType", objType);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}	
	
	/**
	 * Retrieve the object type by the object key.
	 * 
	 * @param objKey	The object key
	 * @return			The object type
	 */
	public int getObjType(int objKey) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append("SELECT obj_type FROM obj_ref WHERE obj_key = :objKey");
				
		// Fails, as loadObjRef does, when the key has no row. No company filter applies.
		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(), 
				new MapSqlParameterSource("objKey", objKey), Integer.class);
	}
}
