/*
 * Inherits every SinoTechSyncDao query unchanged but sets the inherited db type to 1.
 */
package com.fenmetia.tm.data.dao.cust.chunyuan;

import org.springframework.stereotype.Repository;

@Repository
public class SinoTechSyncMQDao extends SinoTechSyncDao {
    public SinoTechSyncMQDao() {
        setDbType(1);
    }
}
