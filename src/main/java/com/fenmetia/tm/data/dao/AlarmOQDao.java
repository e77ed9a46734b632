package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 鬧鐘OQDao Class Implementation
 * </pre>
 */
@Repository
public class AlarmOQDao extends AlarmDao {
    /**
     * <pre>
     * 建構子
     * <pre>
     */
    public AlarmOQDao() {
        // Type 2 selects this DAO's database; all SQL is inherited.
        setDbType(2); // 設定資料庫類型
    }
}
