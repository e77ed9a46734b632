/*
 * Spring repository that reuses DocSecurityDao unchanged except for passing 2 to setDbType.
 */
package com.fenmetia.tm.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class DocSecurityOQDao extends DocSecurityDao {
  private static final Logger _cat = LoggerFactory.getLogger(DocSecurityOQDao.class);

  public DocSecurityOQDao() {
    super();
    this.setDbType(2);
  }
}
