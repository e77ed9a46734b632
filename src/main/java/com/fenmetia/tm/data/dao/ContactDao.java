/*
 * Reads, inserts and deletes rows of the contact table through the named-parameter JDBC template
 * from DaoBase, each method assembling its SQL in a StringBuilder and binding values by name.
 * Reads map rows into Contact through the project's BeanPropertyRowMapper, and writes discard the
 * affected-row count. No state is kept between calls, so the methods can run in any order.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ContactDao extends DaoBase implements ContactDaoIF {

  /**
   * Looks up by contact_key alone. queryForObject expects exactly one row, so a missing key throws
   * EmptyResultDataAccessException rather than returning null.
   */
  @Override
  public Contact loadContact(int contactKey) {
    StringBuilder _sql = new StringBuilder();
         
    // SELECT clause
    _sql.append(" SELECT contact_key, \n");
    _sql.append("     company_key, \n");
    _sql.append("     user_key, \n");
    _sql.append("     contact_name, \n");
    _sql.append("     group_keys, \n");
    _sql.append("     user_keys, \n");
    _sql.append("     emails \n");
         
    // FROM clause
    _sql.append(" FROM     contact \n");
           
    // WHERE clause
    _sql.append("   WHERE contact_key = :contactKey");
            
    // return result
    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("contactKey", contactKey), BeanPropertyRowMapper.newInstance(Contact.class));
  }

  /**
   * Filters on both company and user and sorts by contact_key to give a stable order. No match
   * gives an empty list, not null.
   */
  @Override
  public List<Contact> loadUserContactList(int companyKey, int userKey) {
  	StringBuilder _sql = new StringBuilder();
    // SELECT clause
    _sql.append(" SELECT contact_key, \n");
    _sql.append("     company_key, \n");
    _sql.append("     user_key, \n");
    _sql.append("     contact_name, \n");
    _sql.append("     group_keys, \n");
    _sql.append("     user_keys, \n");
    _sql.append("     emails \n");
            
    // FROM clause
    _sql.append(" FROM contact \n");
          
    // WHERE clause
    _sql.append("   WHERE company_key = :companyKey \n");
    _sql.append("     AND user_key = :userKey \n");
          
    // ORDER BY clause
    _sql.append("   ORDER BY contact_key ASC");
            
    //return result
    return getNamedParameterJdbcTemplate().query(_sql.toString(),new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey),BeanPropertyRowMapper.newInstance(Contact.class));
  }

  /**
   * contactKey comes from the caller and is inserted as given; nothing here generates or checks
   * it.
   */
  @Override
  public void createContact(int companyKey, int userKey, int contactKey, String contactName, String groupKeys, String userKeys,
      String emails) {
    StringBuilder _sql = new StringBuilder();
                
    // INSERT INTO clause
    _sql.append(" INSERT INTO contact (company_key, \n");
    _sql.append("     user_key, \n");
    _sql.append("     contact_key, \n");
    _sql.append("     contact_name, \n");
    _sql.append("     group_keys, \n");
    _sql.append("     user_keys, \n");
    _sql.append("     emails) VALUES(\n");

    // VALUES clause => set parameter
    _sql.append("     :companyKey, \n");
    _sql.append("     :userKey, \n");
    _sql.append("     :contactKey, \n");
    _sql.append("     :contactName, \n");
    _sql.append("     :groupKeys, \n");
    _sql.append("     :userKeys, \n");
    _sql.append("     :emails)");
            
    // Each placeholder name needs a value here, or the template throws while expanding the SQL.
    // Null strings bind as SQL NULL.
    SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("contactKey", contactKey)
            .addValue("contactName", contactName)
            .addValue("groupKeys", groupKeys)
            .addValue("userKeys", userKeys)
            .addValue("emails", emails);
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes by contact_key alone. Because the count is discarded, a key that matches nothing
   * completes without error.
   */
  @Override
  public void deleteContact(int contactKey) {
    StringBuilder _sql = new StringBuilder();
         
    // DELETE FROM clause
    _sql.append(" DELETE FROM contact \n");
           
    // WHERE clause
    _sql.append("   WHERE contact_key = :contactKey");
           
    getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("contactKey", contactKey));
  }

}
