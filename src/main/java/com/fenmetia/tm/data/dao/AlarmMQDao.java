package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 鬧鐘MQDao Class Implementation
 * </pre>
 */
@Repository
public class AlarmMQDao extends AlarmDao {
    /**
     * <pre>
     * 建構子
     * <pre>
     */
    public AlarmMQDao() {
        // Type 1 selects this DAO's database; all SQL is inherited.
        setDbType(1); // 設定資料庫類型
    }
}
