package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * The Class MasterDataMQDao.
 */
public class MasterDataMQDao extends MasterDataDao {

    /**
     * Instantiates a new master data mq dao.
     */
    public MasterDataMQDao() {
        // The dbType is set in the constructor so it is in place before any base-class query runs.
        // Apart from the timestamp function, it is the only difference from MasterDataOQDao.
        setDbType(1);
    }

    /**
     * Update master data.
     *
     * @param companyKey the company key
     * @param userKey the user key
     * @param masterDataObjKey the master data obj key
     * @param worksheetObjKey the worksheet obj key
     * @param masterDataName the master data name
     * @param masterDataDESC the master data desc
     * @param masterDataOwnerKey the master data owner key
     * @param isArchivedFlag the is archived flag
     * @param isLockedFlag the is locked flag
     * @param accessList the access list
     * @param userGroupAccessList the user group access list
     * @param subTeamAccessList the sub team access list
     * @param orgAccessList the org access list
     * @param uda20 the uda 20
     * @param uda21 the uda 21
     * @param uda22 the uda 22
     * @param uda23 the uda 23
     * @param uda24 the uda 24
     * @param uda25 the uda 25
     * @param uda26 the uda 26
     * @param uda27 the uda 27
     * @param uda28 the uda 28
     * @param uda29 the uda 29
     * @param uda30 the uda 30
     * @param uda31 the uda 31
     * @param uda32 the uda 32
     * @param uda33 the uda 33
     * @param uda34 the uda 34
     * @param uda35 the uda 35
     * @param uda36 the uda 36
     * @param uda37 the uda 37
     * @param uda38 the uda 38
     * @param uda39 the uda 39
     * @param uda40 the uda 40
     * @param uda41 the uda 41
     * @param uda42 the uda 42
     * @param uda43 the uda 43
     * @param uda44 the uda 44
     * @param uda45 the uda 45
     * @param uda46 the uda 46
     * @param uda47 the uda 47
     * @param uda48 the uda 48
     * @param uda49 the uda 49
     * @param uda50 the uda 50
     * @param uda51 the uda 51
     * @param uda52 the uda 52
     * @param uda53 the uda 53
     * @param uda54 the uda 54
     * @param uda55 the uda 55
     * @param uda56 the uda 56
     * @param uda57 the uda 57
     * @param uda58 the uda 58
     * @param uda59 the uda 59
     */
    @Override
    public void updateMasterData(int companyKey, int userKey, int masterDataObjKey
    		,int worksheetObjKey, String masterDataName, String masterDataDESC 
    		,int masterDataOwnerKey,String isArchivedFlag,String isLockedFlag
    		,String accessList ,String userGroupAccessList ,String subTeamAccessList
    		,String orgAccessList ,String uda20, String uda21, String uda22, String uda23, String uda24
    		,String uda25, String uda26, String uda27, String uda28, String uda29
    		,String uda30, String uda31, String uda32, String uda33, String uda34
    		,String uda35, String uda36, String uda37, String uda38, String uda39
    		,String uda40, String uda41, String uda42, String uda43, String uda44
    		,String uda45, String uda46, String uda47, String uda48, String uda49
    		,String uda50, String uda51, String uda52, String uda53, String uda54
    		,String uda55, String uda56, String uda57, String uda58, String uda59) {
    			
    	
        // Writes every editable column of one wsa_master row in a single statement, with no
        // merging. A null argument is bound as SQL NULL and clears that column. A caller that
        // changes one field must still pass the current values of all the others, including uda20
        // through uda59.
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE wsa_master SET \n");
        // getdate() takes the time from the database server rather than the JVM, so the stamp does
        // not follow the application host's clock or zone. MasterDataOQDao uses CURRENT_TIMESTAMP
        // here instead.
        sql.append("     last_modified_at = getdate(), \n");
        // The caller's userKey is recorded as the auditor. The owner is set separately from
        // masterDataOwnerKey.
        sql.append("     last_audited_by = :userKey, \n");
        sql.append("     is_archived_flag = :isArchivedFlag, \n");
        sql.append("     wsam_name = :masterDataName, \n");
        sql.append("     wsam_desc = :masterDataDESC, \n");
        sql.append("     wsam_owner_key = :masterDataOwnerKey, \n");
        sql.append("     locked = :isLockedFlag, \n");  
        
        sql.append("     access_list = :accessList, \n");
        sql.append("     user_group_access_list = :userGroupAccessList, \n");
        sql.append("     subteam_access_list = :subTeamAccessList, \n");
        sql.append("     org_access_list = :orgAccessList, \n");
        
        sql.append("     uda20 = :uda20, uda21 = :uda21, uda22 = :uda22, uda23 = :uda23, uda24 = :uda24,\n");
        sql.append("     uda25 = :uda25, uda26 = :uda26, uda27 = :uda27, uda28 = :uda28, uda29 = :uda29,\n");
        sql.append("     uda30 = :uda30, uda31 = :uda31, uda32 = :uda32, uda33 = :uda33, uda34 = :uda34,\n");
        sql.append("     uda35 = :uda35, uda36 = :uda36, uda37 = :uda37, uda38 = :uda38, uda39 = :uda39,\n");
        sql.append("     uda40 = :uda40, uda41 = :uda41, uda42 = :uda42, uda43 = :uda43, uda44 = :uda44,\n");
        sql.append("     uda45 = :uda45, uda46 = :uda46, uda47 = :uda47, uda48 = :uda48, uda49 = :uda49,\n");
        sql.append("     uda50 = :uda50, uda51 = :uda51, uda52 = :uda52, uda53 = :uda53, uda54 = :uda54,\n");
        // This line has no trailing comma because WHERE follows. A column added after uda59 needs
        // a comma here first.
        sql.append("     uda55 = :uda55, uda56 = :uda56, uda57 = :uda57, uda58 = :uda58, uda59 = :uda59\n");
        // All three keys must match, so a master data key paired with another company or worksheet
        // updates no row. The count returned by update() is dropped, so a miss raises no error.
        sql.append(" WHERE  wsam_obj_key = :masterDataObjKey AND \n");
        sql.append("        company_key = :companyKey AND \n");
        sql.append("        wsa_obj_key = :worksheetObjKey \n");
        // Each :name in the SQL needs a value of the same name here. If one is missing, the
        // template throws before the statement is sent; an extra value is ignored. A new column
        // has to be added in both places.
        SqlParameterSource params = new MapSqlParameterSource().addValue("masterDataObjKey", masterDataObjKey)
                .addValue("companyKey", companyKey)
                .addValue("worksheetObjKey", worksheetObjKey)
                .addValue("userKey", userKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("isLockedFlag", isLockedFlag)
                .addValue("masterDataName", masterDataName)
                .addValue("masterDataDESC", masterDataDESC)
                .addValue("masterDataOwnerKey", masterDataOwnerKey)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subTeamAccessList", subTeamAccessList)
                .addValue("orgAccessList", orgAccessList)
                
                .addValue("uda20", uda20)
                .addValue("uda21", uda21)
                .addValue("uda22", uda22)
                .addValue("uda23", uda23)
                .addValue("uda24", uda24)
                .addValue("uda25", uda25)
                .addValue("uda26", uda26)
                .addValue("uda27", uda27)
                .addValue("uda28", uda28)
                .addValue("uda29", uda29)
                .addValue("uda30", uda30)
                .addValue("uda31", uda31)
                .addValue("uda32", uda32)
                .addValue("uda33", uda33)
                .addValue("uda34", uda34)
                .addValue("uda35", uda35)
                .addValue("uda36", uda36)
                .addValue("uda37", uda37)
                .addValue("uda38", uda38)
                .addValue("uda39", uda39)
                .addValue("uda40", uda40)
                .addValue("uda41", uda41)
                .addValue("uda42", uda42)
                .addValue("uda43", uda43)
                .addValue("uda44", uda44)
                .addValue("uda45", uda45)
                .addValue("uda46", uda46)
                .addValue("uda47", uda47)
                .addValue("uda48", uda48)
                .addValue("uda49", uda49)
                .addValue("uda50", uda50)
                .addValue("uda51", uda51)
                .addValue("uda52", uda52)
                .addValue("uda53", uda53)
                .addValue("uda54", uda54)
                .addValue("uda55", uda55)
                .addValue("uda56", uda56)
                .addValue("uda57", uda57)
                .addValue("uda58", uda58)
                .addValue("uda59", uda59);
        // No transaction is opened here, so the statement runs in whatever transaction is already
        // bound to the template's data source.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

}
