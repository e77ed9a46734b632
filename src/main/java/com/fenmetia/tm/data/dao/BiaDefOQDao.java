/*
 * BiaDefDao with database type 2 set at construction, and all of its SQL is inherited.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class BiaDefOQDao extends BiaDefDao {
  public BiaDefOQDao() {
    this.setDbType(2);
  }
}
