package com.fenmetia.framework.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Roles
{
  protected static Logger _cat=LoggerFactory.getLogger(Roles.class);

  /**
   * Each role ID is stored as both key and value, so duplicates collapse and insertion order is
   * not kept.
   */
  protected HashMap<String,String> _roles;

  /**
    Construct an empty object with no roles. Call addRole()
    to add roles
  */
  public Roles()
  {
    _roles = new HashMap<String,String>();
  }

  /**
    Construct an object with the roles specified in the given string. The
    string is a coma separated list of roleIDs.
  */
  public Roles(String roles)
  {
    _roles = new HashMap<String,String>();
    if (roles != null)
    {
      // StringTokenizer skips empty tokens, so "a,,b" gives a and b. IDs are not trimmed, so " a"
      // and "a" differ.
      StringTokenizer st = new StringTokenizer(roles,",");
      while(st.hasMoreTokens())
        addRole(st.nextToken());
    }
  }

  /**
    Construct an object with the roles specified in string array. The string array contains roleIDs.
  */
  public Roles(String[] roles)
  {
    _roles = new HashMap<String,String>();
    addRoles(roles);
  }

  /**
    Add the given role (roleID) to the roles
  */
  public void addRole(String roleID)
  {
    if (roleID == null || roleID.length() == 0)
      return;
    _roles.put(roleID,roleID);
  }

  /**
    Add the roles in given string array.
  */
  public void addRoles(String[] roles)
  {
    if (roles == null)
      return;
    int size = roles.length;
    for(int i=0;i<size;i++)
      addRole(roles[i]);
  }

  /**
    parse the roles specified in given string. The string contains coma separated roleIDs.
    roles will be added to current object
  */
  public void addRoles(String roles)
  {
    if (roles != null)
    {
      StringTokenizer st = new StringTokenizer(roles,",");
      while(st.hasMoreTokens())
        addRole(st.nextToken());
    }
  }

  /**
    Remove the given role
  */
  public void removeRole(String role)
  {
    if (role == null)
      return;
    _roles.remove(role);
  }

  /**
    Return true if this roles object contains the given role
  */
  public boolean hasRole(String role)
  {
    if (role == null)
      return false;
    return _roles.get(role) != null;
  }

  /**
    Return the roles in string representation
  */
  public String toString()
  {
    return _roles.toString();
  }

  /**
    Encode this Role into a string format
  */
  public String encode()
  {
    // Every ID is framed in commas: {a,b} gives ",a,b," in map order, and no roles gives ",".
    StringBuilder sbuf = new StringBuilder();
    Iterator it = _roles.values().iterator();
    while(it.hasNext())
    {
      String role = (String)it.next();
      sbuf.append(",").append(role);
    }
    sbuf.append(",");
    return sbuf.toString();
  }

  public Set getSet()
  {
    return _roles.keySet();
  }

  /**
   * 根据管理员权限角色过滤新的角色集
   * @param newRolesStr 新的角色集
   * @param adminRoles  管理员权限角色
   * @return 以逗号分隔的角色串
   */
  public static String filterRoles(Roles allowedRoles,Roles adminRoles,Roles oldRoles,String newRolesStr)
  {
    if (newRolesStr == null)
    {
      newRolesStr = "";
    }
    if (allowedRoles == null)
      return "";
    Roles newRoles = new Roles(newRolesStr);

    StringBuilder rolesStr1 = new StringBuilder(64);
    // Only roles listed in allowedRoles can appear in the result. For a role the admin holds,
    // newRolesStr decides; for one the admin lacks, it is kept only if oldRoles had it. The output
    // is framed like encode().
    Iterator it = allowedRoles._roles.keySet().iterator();
    while(it.hasNext())
    {
      String allowedRole = (String)it.next();
      // Holding material_manage also lets the admin grant material_user. In this branch
      // material_user is never emitted itself; it is replaced by the single strongest material
      // role found in the new roles.
      boolean allowedMaterialRole = allowedRole.equals("material_user") && adminRoles.hasRole("material_manage");
      if (adminRoles.hasRole(allowedRole) || allowedMaterialRole)
      {
        //如果权限为material_view,material_modify,material_manage则进行特殊处理
        if (allowedRole.equals("material_user"))
        {
          String materialRole = getMaterialRole(newRoles);
          if (materialRole!=null)
          {
            rolesStr1.append(",").append(materialRole);
          }
        }
        else
        {
          if (newRoles.hasRole(allowedRole))
            rolesStr1.append(",").append(allowedRole);
        }
      }
      else //不能给管理员拥有的权限，该权限只能由域管理员改变
      {
        if(oldRoles!=null&&oldRoles.hasRole(allowedRole))
          rolesStr1.append(",").append(allowedRole);
      }
    }
    rolesStr1.append(",");
    return rolesStr1.toString();


  }

  /**
   * Order of precedence is manage, then modify, then view. Returns null when none is present.
   */
  private static String getMaterialRole(Roles newRoles)
  {
    if (newRoles.hasRole("material_manage"))
    {
      return "material_manage";
    }
    else if (newRoles.hasRole("material_modify"))
    {
      return "material_modify";
    }
    else if (newRoles.hasRole("material_view"))
    {
      return "material_view";
    }
    else
    {
      return null;
    }
  }
}
