package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * Status data access methods for Oracle database.
 *
 */
@Repository
public class StatusOQDao extends StatusDao {

  /**
   * Constructor.
   */
  public StatusOQDao() {
    super();
    // Passes type code 2, while StatusMQDao passes 1.
    setDbType(2);
  }

}
