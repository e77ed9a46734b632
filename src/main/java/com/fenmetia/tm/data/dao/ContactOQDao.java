/*
 * Contact DAO that passes db type 2 to DaoBase and reuses every inherited query.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ContactOQDao  extends ContactDao {

  public ContactOQDao() {
    setDbType(2);
  }

}
