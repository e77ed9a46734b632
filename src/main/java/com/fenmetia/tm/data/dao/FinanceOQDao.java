/*
 * Finance DAO for database type 2 that fetches a batch of new object keys in a single query.
 */
package com.fenmetia.tm.data.dao;

import java.util.List;

public class FinanceOQDao extends FinanceDao {

    public FinanceOQDao(){
        super();
        this.setDbType(2);
    }

    @Override
    protected List<Integer> generateNewKeys(int numKeys) {
        // CONNECT BY level <= n produces n rows, each with the next sequence value, so 3 yields
        // three keys.
        String sql = String.format("SELECT obj_key_seq.NEXTVAL FROM dual CONNECT BY level <= %d", numKeys);
        return this.getJdbcTemplate().queryForList(sql, Integer.class);
    }

}
