/*
 * Reuses every FolderDao query and passes 2 to the inherited setDbType.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class FolderOQDao extends FolderDao {
  public FolderOQDao() {
    super();
    setDbType(2);
  }
}
