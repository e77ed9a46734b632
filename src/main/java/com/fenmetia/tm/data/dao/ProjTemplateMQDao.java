/*
 * Spring repository that inherits ProjTemplateDao unchanged, except that its constructor sets db
 * type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProjTemplateMQDao extends ProjTemplateDao {
    public ProjTemplateMQDao() {
        // MQ database
        setDbType(1);
    }

}
