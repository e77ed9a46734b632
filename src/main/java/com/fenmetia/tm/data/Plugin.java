/*
 * Holds one plugin entry: its place in the menu (parent menu, menu command, role, domain,
 * company), the jar file and main class to load, and two string maps of requests and messages.
 * Values are set only by the constructors and read back through getters. There are no setters, so
 * nothing changes after construction except through the maps it shares with the caller.
 */
package com.fenmetia.tm.data;

import java.util.Map;

public class Plugin {

    //键值
    private int reportKey=-1;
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

    //报表main类全路径
    private String mainClass = "";
    //报表jar包全路径
    private String jarFile = "";
    //request key值
    private Map<String, String> requests;
    /**
     * Both maps keep the references passed in and are null after the no-argument constructor; the
     * getters hand back these same references.
     */
    private Map<String, String> messages;


    /**
     * Leaves reportKey at -1 and otherwise assigns exactly what the keyed constructor below
     * assigns.
     */
    public Plugin(String _parentMenu, String _menuCmd, String _menuRoleID, String _domainID, String _companyID,
                  String _jarFile, String _mainClass, Map<String, String> _requests, Map<String, String> _messages) {

        this.parentMenu = _parentMenu;
        this.menuCmd = _menuCmd;
        this.menuRoleID = _menuRoleID;
        this.domainID = _domainID;
        this.companyID = _companyID;

        this.jarFile = _jarFile;
        this.mainClass = _mainClass;
        this.requests = _requests;
        this.messages = _messages;

    }

    public Plugin(int _reportKey, String _parentMenu, String _menuCmd, String _menuRoleID, String _domainID, String _companyID,
                  String _jarFile, String _mainClass, Map<String, String> _requests, Map<String, String> _messages) {
        this.reportKey = _reportKey;
        this.parentMenu = _parentMenu;
        this.menuCmd = _menuCmd;
        this.menuRoleID = _menuRoleID;
        this.domainID = _domainID;
        this.companyID = _companyID;

        this.jarFile = _jarFile;
        this.mainClass = _mainClass;
        this.requests = _requests;
        this.messages = _messages;
    }

    /**
     * Keeps every default: empty strings, reportKey -1 and null maps.
     */
    public Plugin(){

    }

    public int getReportKey(){
        return this.reportKey;
    }


    public String getMainClass() {
        return mainClass;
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

    public String getJarFile() {
        return jarFile;
    }

    public Map<String, String> getRequests() {
        return requests;
    }

    public  Map<String, String> getMessages(){
        return this.messages;
    }

    public String getDomainID() {
        return domainID;
    }

    public String getCompanyID() {
        return companyID;
    }

}
