/*
 * Reuses every FolderDao query and passes 1 to the inherited setDbType.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class FolderMQDao extends FolderDao {
  public FolderMQDao() {
    super();
    setDbType(1);
  }
}
