/*
 * Registers an EquipmentDao bean with the same SQL, whose constructor sets database type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class EquipmentMQDao extends EquipmentDao {

    public EquipmentMQDao() {

        super();
        setDbType(1);
    }

}
