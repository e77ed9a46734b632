/*
 * BiaDefDao with database type 1 set at construction, and all of its SQL is inherited.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class BiaDefMQDao extends BiaDefDao {
  public BiaDefMQDao() {
    this.setDbType(1);
  }
}
