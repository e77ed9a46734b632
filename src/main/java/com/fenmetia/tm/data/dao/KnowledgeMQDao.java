/*
 * Reuses every KnowledgeDao statement unchanged, setting db type 1 at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class KnowledgeMQDao extends KnowledgeDao {
    public KnowledgeMQDao() {
        this.setDbType(1);
    }
}
