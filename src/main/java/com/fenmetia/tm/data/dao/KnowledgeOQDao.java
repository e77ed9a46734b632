/*
 * Reuses every KnowledgeDao statement unchanged, setting db type 2 at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class KnowledgeOQDao extends KnowledgeDao {
    public KnowledgeOQDao() {
        this.setDbType(2);
    }
}
