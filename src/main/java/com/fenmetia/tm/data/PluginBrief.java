/*
 * Carries only a plugin's menu placement (parent menu, menu command, role, domain, company),
 * without the report key, jar, main class or maps; the single constructor fixes the values and
 * getters expose them.
 */
package com.fenmetia.tm.data;

public class PluginBrief {
    //db存储的menuCmd
    private String menuCmd="";
    //父菜单
    private String parentMenu="";
    //所属的menu Role
    private String menuRoleID="";
    //所属domain
    private String domainID="";
    //所属公司
    private String companyID="";


    /**
     * Every field comes from this constructor, and a null argument replaces the empty-string
     * default.
     */
    public PluginBrief(String _parentMenu, String _menuCmd, String _menuRoleID,String _domainID, String _companyID) {

        this.parentMenu = _parentMenu;
        this.menuCmd = _menuCmd;
        this.menuRoleID = _menuRoleID;
        this.domainID = _domainID;
        this.companyID = _companyID;
    }
    public String getMenuCmd() {
        return menuCmd;
    }

    public String getMenuRoleID() {
        return menuRoleID;
    }

    public String getParentMenu(){
        return this.parentMenu;
    }

    public String getDomainID() {
        return domainID;
    }

    public String getCompanyID() {
        return companyID;
    }
}
