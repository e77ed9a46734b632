/*
 * Spring repository that reuses all ProjSubTeamDao queries, with db type 1 set at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProjSubTeamMQDao extends ProjSubTeamDao {

    public ProjSubTeamMQDao() {
        // MQ database
        this.setDbType(1);
    }

}
