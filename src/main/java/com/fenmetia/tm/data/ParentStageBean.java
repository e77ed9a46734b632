/*
 * Carries a task's WBS code, an index column and a stage group name, all starting as "" from the
 * instance initializer. With preConstruction set, Spring injects the master-data DAO by type
 * before the constructor and initializer run.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.data.dao.MasterDataDaoIF;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ParentStageBean implements Serializable {

    @Autowired
    private MasterDataDaoIF masterDataDaoIF;

    private static final long serialVersionUID = 1L;

    private String wbsCode; // task wbs code
    private String indexColumn; // ss的indexColumn
    private String groupName; // ss所属的阶段

    public String getWbsCode() {
        return wbsCode;
    }

    public void setWbsCode(String wbsCode) {
        this.wbsCode = wbsCode;
    }

    public String getIndexColumn() {
        return indexColumn;
    }

    public void setIndexColumn(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Looks up the worksheet master data for the issue's root and parent keys, then the group name
     * by that data's group key. Any exception, including a missing DAO or missing master data,
     * leaves groupName unchanged.
     */
    public void setGroupName(int companyKey, Issue issue) {
        try {
            MasterDataBase masterDataBase = masterDataDaoIF.loadWorkSheetMasterData(companyKey, issue.getRootObjKey(), issue.getParentObjKey());
            groupName = masterDataDaoIF.getMasterDataGroupName(companyKey, issue.getRootObjKey(), masterDataBase.getGroupKey());
        } catch (Exception e) {

        }
    }

    {
        this.wbsCode = "";
        this.indexColumn = "";
        this.groupName = "";
    }

}
