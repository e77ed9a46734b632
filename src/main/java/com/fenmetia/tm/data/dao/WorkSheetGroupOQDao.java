/*
 * Group DAO variant that changes only how genKey fetches the next sequence value, using the
 * NEXTVAL FROM DUAL form.
 */
package com.fenmetia.tm.data.dao;

public class WorkSheetGroupOQDao extends WorkSheetGroupDao {
    public WorkSheetGroupOQDao() {
        setDbType(2);
    }

    @Override
    protected Integer genKey() {
        assert getJdbcTemplate() != null;
        return getJdbcTemplate().queryForObject("SELECT worksheet_group_key_seq.NEXTVAL FROM DUAL", Integer.class);
    }
}
