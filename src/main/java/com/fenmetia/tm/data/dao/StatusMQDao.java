package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * Status data access methods for MySQL database.
 *
 */
@Repository
public class StatusMQDao extends StatusDao {

  /**
   * Constructor.
   */
  public StatusMQDao() {
    super();
    // Passes type code 1, while StatusOQDao passes 2.
    setDbType(1);
  }

}
