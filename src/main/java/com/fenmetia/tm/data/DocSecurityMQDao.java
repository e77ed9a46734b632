/*
 * Spring repository that reuses DocSecurityDao unchanged except for passing 1 to setDbType.
 */
package com.fenmetia.tm.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class DocSecurityMQDao extends DocSecurityDao {
  private static final Logger _cat = LoggerFactory.getLogger(DocSecurityMQDao.class);

  public DocSecurityMQDao() {
    super();
    this.setDbType(1);
  }
}
