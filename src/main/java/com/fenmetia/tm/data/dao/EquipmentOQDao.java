/*
 * Registers an EquipmentDao bean with the same SQL, whose constructor sets database type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class EquipmentOQDao extends EquipmentDao {

    public EquipmentOQDao() {

        super();
        setDbType(2);
    }


}
