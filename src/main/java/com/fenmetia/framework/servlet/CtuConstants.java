/*
 * Shared string keys under which WebMacro context variables, such as language, user roles, menu,
 * pages and form settings, and the resource bundle are stored.
 */
package com.fenmetia.framework.servlet;

public class CtuConstants {
    // webmacro context variables
    public static final String CTU_LANGUAGE = "Language";
    public static final String CTU_USER_ROLES = "UserRoles";    
    public static final String CTU_MENU = "Menu";
    public static final String CTU_MAIN_PAGE = "MainPage";
    public static final String CTU_MENU_TAG = "MenuTag";
    public static final String CTU_SUB_PAGE = "SubPage";
    public static final String CTU_FORM_SETTING = "FormSetting";

    // Webmacro resource bundle
    public static final String CTU_RESOURCE_BUNDLE = "RB";
}
