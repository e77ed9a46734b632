/*
 * Spring repository that reuses all ProjSubTeamDao queries, with db type 2 set at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProjSubTeamOQDao extends ProjSubTeamDao {

    public ProjSubTeamOQDao() {
        // OQ database
        this.setDbType(2);
    }

}
