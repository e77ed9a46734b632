/*
 * Spring repository that inherits ProjTemplateDao unchanged, except that its constructor sets db
 * type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProjTemplateOQDao extends ProjTemplateDao {

    public ProjTemplateOQDao() {
        // OQ database
        this.setDbType(2);
    }
}
