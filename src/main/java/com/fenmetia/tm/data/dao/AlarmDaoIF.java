package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Alarm;

import java.util.List;

/**
 * <pre>
 * 鬧鐘Dao Interface
 * </pre>
 */
public interface AlarmDaoIF {

    /**
     * 取得所有的鬧鐘
     * 
     * @return 所有的鬧鐘清單
     */
    List<Alarm> loadAllAlarms();

    /**
     * 透過 鬧鐘類型, 相關類別Key, 行事曆物件key, 事件物件key與所屬租戶key 設定時鐘
     * 
     * @param alarmType  鬧鐘類型
     * @param objKey 相關類別Key
     * @param ruleObjKey 行事曆物件key
     * @param condObjKey 事件物件key
     * @param companyKey 租戶key
     */
    void createAlarm(int alarmType, int objKey, int ruleObjKey, int condObjKey, int companyKey);

    /**
     * 透過 鬧鐘類型, 相關類別Key, 行事曆物件key, 事件物件key、所屬租戶key, 鬧鐘日, 鬧鐘時間與提早鬧鐘時間 設定時鐘
     * 
     * @param alarmType 鬧鐘類型
     * @param objKey 相關類別Key
     * @param ruleObjKey 行事曆物件key
     * @param condObjKey 事件物件key
     * @param companyKey 租戶key
     * @param alarmYYYYMMDD 鬧鐘日
     * @param alarmHHMM 鬧鐘時間
     * @param earlyTime 提早鬧鐘時間
     */
    void createAlarm(int alarmType,
                     int objKey, 
                     int ruleObjKey, 
                     int condObjKey, 
                     int companyKey,
                     int alarmYYYYMMDD,
                     int alarmHHMM,
                     int earlyTime);

    /**
     * 刪除鬧鐘
     * 
     * @param alarmType 鬧鐘類型
     * @param objKey 相關類別Key
     */
    void deleteAlarm(int alarmType, int objKey);
    
    /**
     * 刪除屬於指定物件之待辦事項的鬧鐘
     * 
     * @param objKey 待辦事項所屬物件key
     * @return 刪除的筆數
     */
    int deleteAlarmForTodoByObjKey(int objKey);

    /**
     * 刪除鬧鐘
     * 
     * @param alarmType 鬧鐘類型
     * @param objKey 相關類別Key
     * @param condObjKey 事件物件key
     */
    void deleteAlarm(int alarmType, int objKey, int condObjKey);
}
