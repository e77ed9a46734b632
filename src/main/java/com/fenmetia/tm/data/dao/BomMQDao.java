/*
 * Variant of BomDao that only sets the inherited db type to 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class BomMQDao extends BomDao {

    public BomMQDao() {
        this.setDbType(1);
    }

}
