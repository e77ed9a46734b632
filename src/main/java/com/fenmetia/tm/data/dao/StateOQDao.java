package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * State data access methods: Oracle.
 */
@Repository
public class StateOQDao extends StateDao {

    /**
     * Constructor.
     */
    public StateOQDao() {
        super();
        // Passes type code 2, while the sibling StateMQDao passes 1.
        setDbType(2);
    }

}
