/*
 * Same queries as AttachmentDao, constructed with setDbType(2).
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class AttachmentOQDao extends AttachmentDao {

  public AttachmentOQDao() {
    setDbType(2);
  }

}
