/*
 * Keeps a registry of menu items by ID and a set of named root menus built from them, for display
 * filtered by role. Items are created first through the create methods, which check the role
 * through the supplied RolesBase and reject duplicate IDs. addMenu then groups registered items
 * under a registered root ID, applying any "+" flag entries found in the list and linking parents
 * and root IDs. The getMenu overloads read those root lists back, keeping only the direct children
 * of the requested ID and, optionally, only those the given roles allow.
 */
package com.fenmetia.framework.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Menu
{
    private static final Logger _cat = LoggerFactory.getLogger(Menu.class);
    /**
     * Root menu ID to the ordered items given to addMenu for it; an entry is never replaced once
     * stored.
     */
    private Map<String, List<MenuItem>> _rootMenus = new ConcurrentHashMap<String, List<MenuItem>>();
    /**
     * Every created item keyed by its ID; addMenu and getMenu can only resolve IDs registered
     * here.
     */
    private Map<String, MenuItem> _menuItems = new ConcurrentHashMap<String, MenuItem>();
    private RolesBase _useRolesBase;

    public Menu(RolesBase rolesBase)
    {
        _useRolesBase = rolesBase;
    }

    /**
     * Display options parsed from a "+" entry in an addMenu list, for the item that directly
     * follows it.
     */
    private static class SubmenuFlags
    {
        private boolean _isLabel = false;
        private int _indentLevel = 0;
        private boolean _hide = false;
        private boolean _end = false;
        private boolean _isAlignRight = false;

        public void reset()
        {
            _isLabel = false;
            _indentLevel = 0;
            _hide = false;
            _end = false;
            _isAlignRight = false;
        }

        public boolean isLabel()
        {
            return _isLabel;
        }

        public int getIndentLevel()
        {
            return _indentLevel;
        }

        public boolean doNotDisplay()
        {
            return _hide;
        }

        public boolean endDisplay()
        {
            return _end;
        }

        public boolean isAlignRight()
        {
            return _isAlignRight;
        }

        /**
         * A string is a flag entry only when its first character is '+', for example "+label,tab".
         */
        public static boolean containsFlags(String str)
        {
            return (str != null && str.charAt(0) == '+');
        }

        /**
         * Tokens are split on commas, pluses and spaces, so "+tab,tab right" gives indent level 2
         * and right alignment. Unknown tokens are logged and ignored. State is cleared first, so
         * flags from an earlier entry never carry over.
         */
        public void parseFlags(String flags)
        {
            reset();
            if (flags == null)
            {
                return;
            }
            _cat.info("parse submenu flags {}", flags);
            StringTokenizer st = new StringTokenizer(flags, ",+ ");
            while (st.hasMoreTokens())
            {
                String flag = st.nextToken();
                if (flag.equalsIgnoreCase("label"))
                {
                    _isLabel = true;
                }
                else if (flag.equalsIgnoreCase("hide"))
                {
                    _hide = true;
                }
                else if (flag.equalsIgnoreCase("tab"))
                {
                    _indentLevel++;
                }
                else if (flag.equalsIgnoreCase("end"))
                {
                    _end = true;
                }
                else if (flag.equalsIgnoreCase("right"))
                {
                    _isAlignRight = true;
                }
                else
                {
                    _cat.warn("invalid submenu flag {}", flag);
                }
            }
        }
    }

    /**
     * menuID must already be a created item and must not yet have a root menu. Entries that are
     * unknown, already tied to their root, or ancestors of menuID are skipped with a warning, and
     * the rest are stored in order. The list is stored even when every entry was skipped.
     */
    public void addMenu(String menuID, String[] subMenu)
    {
        MenuItem menuItem = _menuItems.get(menuID);
        if (menuItem == null)
        {
            _cat.warn("AddMenu(): cannot create a menu with null/undefined menu id");
            return;
        }
        if (_rootMenus.get(menuID) != null)
        {
            _cat.warn("AddMenu({}): cannot redefine an existing menu", menuID);
            return;
        }
        if (subMenu == null)
        {
            _cat.warn("AddMenu({}): cannot accept empty menu", menuID);
            return;
        }
        int size = subMenu.length;
        List<MenuItem> nodes = new ArrayList<MenuItem>();
        SubmenuFlags flags = new SubmenuFlags();
        // Index of the entry the most recent flags belong to; any other index resets them.
        int flagsIndex = 0;

        for (int i = 0; i < size; ++i)
        {
            String id = subMenu[i];
            if (SubmenuFlags.containsFlags(id))
            {
                flags.parseFlags(id);
                flagsIndex = i + 1;
                continue;
            }
            // flags only apply to the entry directly following them
            if (flagsIndex != i)
            {
                flags.reset();
            }
            MenuItem subMenuItem = _menuItems.get(id);
            if (subMenuItem == null)
            {
                _cat.warn("AddMenu({}): subMenuItem {} is either null or undefined", menuID,
                        (id == null ? "null" : id));
                continue;
            }
            // Flags only switch these item settings on and never off, but the indent level below
            // is always overwritten, with 0 when no flags apply. They are applied before the
            // checks that follow, so an item skipped by those checks still keeps them.
            if (flags.isLabel())
            {
                subMenuItem.setIsLabelOnly(true);
            }
            if (flags.doNotDisplay())
            {
                subMenuItem.setDoNotDisplay(true);
            }
            if (flags.endDisplay())
            {
                subMenuItem.setEndDisplay(true);
            }
            if (flags.isAlignRight())
            {
                subMenuItem.setIsAlignRight(true);
            }
            subMenuItem.setIndentLevel(flags.getIndentLevel());

            // An item whose parent ID equals its recorded root menu ID is treated as already
            // placed in a menu and is not added again.
            if (subMenuItem.getParent() != null
                    && subMenuItem.getParent().getID().equals(subMenuItem.getRootMenuID()))
            {
                _cat.warn("AddMenu({}): subMenuItem {} is already associated with another menu",
                        menuID, (id == null ? "null" : id));
                continue;
            }

            // Walks up from menuID through its parents. Finding the entry on that path means it is
            // an ancestor, and adding it would create a loop. For example, in addMenu("b", {"a"})
            // where b's parent is a, the walk reaches a and a is skipped.
            MenuItem parentMenu = menuItem;
            while (parentMenu != null)
            {
                if (subMenuItem == parentMenu)
                {
                    break;
                }
                parentMenu = parentMenu.getParent();
            }
            if (parentMenu != null)
            {
                _cat.warn("AddMenu({}): subMenuItem {} is cyclic", menuID, (id == null ? "null"
                        : id));
                continue;
            }
            if (_cat.isDebugEnabled())
            {
                _cat.debug("AddMenu({}): adding submenu item {}", menuID, id);
            }
            nodes.add(subMenuItem);
            // An existing parent is kept, so an item created with a parent ID stays under that
            // parent and is only listed in this root. Pseudo items are never given a parent here.
            if (subMenuItem.isPsudo() == false && subMenuItem.getParent() == null)
            {
                subMenuItem.setParent(menuItem);
            }
            subMenuItem.setRootMenuID(menuID);
        }
        if (_cat.isInfoEnabled())
        {
            _cat.info("AddMenu({}): menu created", menuID);
        }
        _rootMenus.put(menuID, nodes);
    }

    /**
     * Uses the root list stored for menuID. If there is none, it uses the list of the root that
     * the item was added to. Only entries whose parent has this ID are returned, in a new list.
     * Example: root "main" lists a, whose parent is main, and b, whose parent is a.
     * getMenu("main") returns [a] and getMenu("a") returns [b]. Entries without a parent never
     * appear.
     */
    public List<MenuItem> getMenu(String menuID)
    {
        if (menuID == null)
        {
            return null;
        }
        if (_cat.isDebugEnabled())
        {
            _cat.debug("GetMenu({}): called", menuID);
        }
        List<MenuItem> lis = _rootMenus.get(menuID);
        if (lis == null)
        {
            MenuItem menuItem = _menuItems.get(menuID);
            if (menuItem != null)
            {
                lis = _rootMenus.get(menuItem.getRootMenuID());
            }
        }
        if (lis == null)
        {
            return null;
        }
        List<MenuItem> subLis = new ArrayList<MenuItem>();
        for (MenuItem subMenuItem : lis)
        {
            if (subMenuItem.getParent() != null && subMenuItem.getParent().getID().equals(menuID))
            {
                subLis.add(subMenuItem);
            }
        }
        return subLis;
    }

    /**
     * Pseudo items always pass the role check. With null roles, only pseudo items are kept.
     */
    public List<MenuItem> getMenu(String menuID, Roles roles)
    {
        List<MenuItem> nodes = getMenu(menuID);
        if (nodes == null)
        {
            return null;
        }
        List<MenuItem> lis = new ArrayList<MenuItem>();
        for (MenuItem menuItem : nodes)
        {
            if (menuItem.supportRoles(roles))
            {
                lis.add(menuItem);
                if (_cat.isDebugEnabled())
                {
                    _cat.debug("GetMenu({}, ...): add item {}", menuID, menuItem.getID());
                }
            }
        }
        return lis;
    }

    public List<MenuItem> getMenu(MenuItem menu, Roles roles)
    {
        if (menu == null)
        {
            return null;
        }
        return getMenu(menu.getID(), roles);
    }

    public List<MenuItem> getMenu(MenuItem menu)
    {
        if (menu == null)
        {
            return null;
        }
        return getMenu(menu.getID());
    }

    /**
     * Pseudo items have no role or URL. A duplicate ID returns null and leaves the existing item
     * unchanged.
     */
    public MenuItem createPsudoMenuItem(String id)
    {
        if (id == null)
        {
            _cat.warn("key parameters to CreateMenuItem cannot be null");
            return null;
        }
        MenuItem menuItem = _menuItems.get(id);
        if (menuItem != null)
        {
            _cat.warn("psudo menu item '{}' in createMenuItem already defined", id);
            return null;
        }
        menuItem = new MenuItem(id);
        _menuItems.put(id, menuItem);
        return menuItem;
    }

    public MenuItem createMenuItem(String id, String roleID, String url)
    {
        if (id == null)
        {
            _cat.warn("key parameters to CreateMenuItem cannot be null");
            return null;
        }
        // The role is checked before the duplicate check, so an unknown role returns null even for
        // an ID that is already in use.
        String role = _useRolesBase.getRole(roleID);
        if (role == null)
        {
            _cat.warn("role ID {} in createMenuItem {} is undefined", roleID, id);
            return null;
        }
        MenuItem menuItem = _menuItems.get(id);
        if (menuItem != null)
        {
            _cat.warn("menu item '{}' in createMenuItem already defined", id);
            return null;
        }
        menuItem = new MenuItem(id, roleID, url);
        _menuItems.put(id, menuItem);
        if (_cat.isDebugEnabled())
        {
            _cat.debug("new menu item {} created", id);
        }
        return menuItem;
    }

    /**
     * The item is removed only from the ID registry. It stays in any root menu list and remains
     * the parent of its children.
     */
    public void removeMenuItem(String id)
    {
        if (id == null)
        {
            _cat.warn("key parameters to CreateMenuItem cannot be null");
            return;
        }
        _menuItems.remove(id);
        if (_cat.isDebugEnabled())
        {
            _cat.debug("menu item {} has been deleted", id);
        }
    }

    public MenuItem createMenuItem(String id, String roleID, String url, String domainID, String companyID)
    {
        if (id == null)
        {
            _cat.warn("key parameters to CreateMenuItem cannot be null");
            return null;
        }
        String role = _useRolesBase.getRole(roleID);
        if (role == null)
        {
            _cat.warn("role ID {} in createMenuItem {} is undefined", roleID, id);
            return null;
        }
        MenuItem menuItem = _menuItems.get(id);
        if (menuItem != null)
        {
            _cat.warn("menu item '{}' in createMenuItem already defined", id);
            return null;
        }
        menuItem = new MenuItem(id, roleID, url, domainID, companyID);
        _menuItems.put(id, menuItem);
        if (_cat.isDebugEnabled())
        {
            _cat.debug("new menu item {} created", id);
        }
        return menuItem;
    }

    /**
     * The parent must already exist, otherwise IllegalArgumentException is thrown before anything
     * is created. If the plain create fails and returns null, no parent is set.
     */
    public MenuItem createMenuItem(String id, String roleID, String url, String parentId)
    {
        MenuItem parentMenuItem = _menuItems.get(parentId);
        if (parentMenuItem == null)
        {
            throw new IllegalArgumentException("parent menu item not found: " + parentId);
        }
        MenuItem menuItem = createMenuItem(id, roleID, url);
        if (menuItem == null)
        {
            return null;
        }
        menuItem.setParent(parentMenuItem);
        return menuItem;
    }

    /**
     * Collects IDs from menuID upward and stops before untilParentMenuID, which is left out. For
     * the chain c→b→a with until "a", the result is [c, b]. An unknown menuID gives an empty list,
     * and an until ID that never matches runs to the top item.
     */
    public List<String> getMenuGroupChain(String menuID, String untilParentMenuID)
    {
        MenuItem parentMenuItem;
        List<String> lis = new ArrayList<String>();
        MenuItem menuItem = getMenuItem(menuID);
        if (menuItem != null)
        {
            lis.add(menuItem.getID());
            while ((parentMenuItem = menuItem.getParent()) != null)
            {
                if (parentMenuItem.getID().equals(untilParentMenuID))
                {
                    break;
                }
                lis.add(parentMenuItem.getID());
                menuItem = parentMenuItem;
            }
        }
        return lis;
    }

    public MenuItem getMenuItem(String id)
    {
        if (id == null)
        {
            return null;
        }
        return _menuItems.get(id);
    }

    /**
     * Falls back to the key companyId + "_" + id. For example, id "home" with companyId "c1" looks
     * up "c1_home".
     */
    public MenuItem getMenuItem(String id, String companyId)
    {
        if (id == null)
        {
            return null;
        }
        MenuItem menuItem = _menuItems.get(id);
        return (menuItem != null) ? menuItem : _menuItems.get(companyId + "_" + id);
    }

    /**
     * Returns the live map itself, so changes made through it affect this menu.
     */
    public Map<String, List<MenuItem>> getRootMenus()
    {
        return _rootMenus;
    }

    public Map<String, MenuItem> getMenuItems()
    {
        return _menuItems;
    }

}
