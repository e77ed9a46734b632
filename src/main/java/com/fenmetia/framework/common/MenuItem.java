/*
 * Holds one menu entry: its ID, URL base, required role, parent link and the display settings that
 * Menu.addMenu sets from submenu flags. A pseudo item, made by the one-argument constructor, has
 * no URL and passes every role check. supportRoles decides visibility for Menu.getMenu, and getURL
 * builds the link, adding the item's ID as a tag parameter.
 */
package com.fenmetia.framework.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuItem
{
    private static final Logger _cat = LoggerFactory.getLogger(MenuItem.class);
    private String id, urlBase, roleID;
    private MenuItem parent;
    private int indentLevel = 0;
    private boolean isLabelOnly = false;
    /**
     * Set only by the one-argument constructor, and never changed afterward.
     */
    private boolean _isPsudo = false;
    private boolean _hide = false;
    private boolean _end = false;
    private boolean _isAlignRight = false;
    private boolean _isSimpleFileCmd = false;
    private boolean _isPluginCmd = false;
    private String _domainID = "";
    private String _companyID = "";
    /**
     * Empty until Menu.addMenu records the root menu this item was added to.
     */
    private String _rootMenuID = "";

    public MenuItem(String id)
    {
        this.id = id;
        this.urlBase = null;
        this.roleID = "";
        this.parent = null;
        _isPsudo = true;
    }

    public MenuItem(String id, String roleID, String urlBase)
    {
        this.id = id;
        this.roleID = roleID;
        this.urlBase = urlBase;
        this.parent = null;
    }

    public MenuItem(String id, String roleID, String urlBase, String domainID, String companyID)
    {
        this.id = id;
        this.roleID = roleID;
        this.urlBase = urlBase;
        this.parent = null;
        this._domainID = domainID;
        this._companyID = companyID;
    }

    public MenuItem(String id, String roleID, String urlBase, int indentLevel, boolean isLabelOnly)
    {
        this.id = id;
        this.roleID = roleID;
        this.urlBase = urlBase;
        this.parent = null;
        this.indentLevel = indentLevel;
        this.isLabelOnly = isLabelOnly;
    }

    public void setParent(MenuItem parent)
    {
        this.parent = parent;
    }

    public void setIndentLevel(int indentLevel)
    {
        this.indentLevel = indentLevel;
    }

    public int getIndentLevel()
    {
        return indentLevel;
    }

    public void setIsLabelOnly(boolean isLabelOnly)
    {
        this.isLabelOnly = isLabelOnly;
    }

    public boolean isLabelOnly()
    {
        return isLabelOnly;
    }

    /**
     * Like the other display setters, this returns the value it just stored.
     */
    public boolean setDoNotDisplay(boolean hide)
    {
        _hide = hide;
        return _hide;
    }

    public boolean doNotDisplay()
    {
        return _hide;
    }

    public boolean setEndDisplay(boolean end)
    {
        _end = end;
        return _end;
    }

    public boolean endDisplay()
    {
        return _end;
    }

    public boolean setIsAlignRight(boolean isAlignRight)
    {
        _isAlignRight = isAlignRight;
        return _isAlignRight;
    }

    public boolean isAlignRight()
    {
        return _isAlignRight;
    }

    public String getID()
    {
        return id;
    }

    public String getURLBase()
    {
        return urlBase;
    }

    public boolean isPsudo()
    {
        return _isPsudo;
    }

    public void setIsSimpleFileCmd(boolean flag)
    {
        _isSimpleFileCmd = flag;
    }

    public boolean isSimpleFileCmd()
    {
        return _isSimpleFileCmd;
    }

    public void setIsPluginCmd(boolean flag)
    {
        _isPluginCmd = flag;
    }

    public boolean isPluginCmd()
    {
        return _isPluginCmd;
    }

    public void setRootMenuID(String rootMenuID)
    {
        _rootMenuID = rootMenuID;
    }

    public String getRootMenuID()
    {
        return _rootMenuID;
    }
    
    
    /**
     * Adds "tag=<id>" with "?" when urlBase has no query, and with "&" when it has one. A "http:"
     * prefix is replaced by the http argument plus "/". For example, "http:app/x?a=1" with ID "m1"
     * gives http + "/app/x?a=1&tag=m1". A base starting with "https" has six characters removed
     * and gets the https argument instead. "https:" does not match the "http:" test, because its
     * fifth character is 's'.
     */
    public String getURL(String http, String https)
    {
        if (urlBase == null)
        {
            return null;
        }
        String del = ((urlBase.indexOf('?') == -1) ? "?" : "&");
        if (urlBase.startsWith("http:"))
        {
            return http + "/" + urlBase.substring(5) + del + "tag=" + id;
        }
        else if (urlBase.startsWith("https"))
        {
            return https + "/" + urlBase.substring(6) + del + "tag=" + id;
        }
        return urlBase + del + "tag=" + id;
    }

    public void setRoleID(String roleId)
    {
        roleID = roleId;
    }

    public String getRoleID()
    {
        return roleID;
    }

    public MenuItem getParent()
    {
        return parent;
    }

    /**
     * Pseudo items are always allowed. Other items need a non-null roles object that holds this
     * item's role ID.
     */
    public boolean supportRoles(Roles roles)
    {
        if (_isPsudo)
        {
            return true;
        }
        if (roles == null)
        {
            return false;
        }
        return roles.hasRole(roleID);
    }

    public String toString()
    {
        return id + ":" + urlBase;
    }

    public String getDomainID()
    {
        return _domainID;
    }

    public String getCompanyID()
    {
        return _companyID;
    }

}
