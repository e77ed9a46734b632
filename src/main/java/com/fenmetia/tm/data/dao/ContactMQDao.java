/*
 * Contact DAO that passes db type 1 to DaoBase and reuses every inherited query.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ContactMQDao extends ContactDao {

  public ContactMQDao() {
    setDbType(1);
  }

}
