/*
 * Variant of BomDao that only sets the inherited db type to 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class BomOQDao extends BomDao {

    public BomOQDao() {
        this.setDbType(2);
    }

}
