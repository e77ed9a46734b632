/*
 * Indexes a project's human-resource assignments two ways, built once when the constructor calls
 * init. Each Resource is bucketed by its resource class and skill level key into a
 * HumanResourcesType that collects user keys, and is also listed under its user key in a multimap.
 * A final "0/0" bucket holds every team member user. Team users with no resource go into a
 * separate list. The lookup methods afterwards read these structures and return them directly or
 * as copies.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *  此class內存放各專案內所有定義於Project Team內的所有User Resource(Resource Level)
 *
 */
public class ProjResource {

  private final Logger LOG = LoggerFactory.getLogger(ProjResource.class);
  private final CtuResourceBundle rb;
  private final ProjTeam team;
  private final List<Resource> humanResources;
  private Map<String, HumanResourcesType> resourcesTypesMapByRcKeyAndSlKey;
  private ListMultimap<Integer, Resource> resourcesMapByUserKey;
  /**
   * Filled only in init, from team users whose key has no entry in resourcesMapByUserKey.
   */
  private List<User> usersNotAssignedResource;  // Team Member中未指定人力資源Level的使用者

  public ProjResource(CtuResourceBundle rb, final ProjTeam team, final List<Resource> humanResources) {
    this.rb = rb;
    this.team = team;
    this.humanResources = humanResources;
    resourcesTypesMapByRcKeyAndSlKey = new HashMap<String, HumanResourcesType>();
    resourcesMapByUserKey = ArrayListMultimap.create();
    usersNotAssignedResource = new ArrayList<User>();
    init();
  }

  private void init() {

    for (Resource res : humanResources) {
      // e.g. RC key 3 and SL key 7 give "3/7"; the first resource with that key creates the bucket
      // with its names, later ones only add users.
      String key = res.getRCKey() + "/" + res.getSLKey();
      HumanResourcesType hrt = resourcesTypesMapByRcKeyAndSlKey.get(key);
      if (null == hrt) {
        hrt = new HumanResourcesType(res.getRcObjKey(), res.getRcName(), res.getSlObjKey(), res.getSlName());
        resourcesTypesMapByRcKeyAndSlKey.put(key, hrt);
      }
      // The resource's root object key serves as the user key; a user with two resources lands in
      // two buckets and twice in the multimap.
      int userKey = res.getRootObjKey();
      hrt.addResourceUser(userKey);
      resourcesMapByUserKey.put(userKey, res);
    }
    
    // This key view is read only after the loop has put every resource.
    Set<Integer> addedUserKeys = resourcesMapByUserKey.keySet();
    HumanResourcesType normalHrt = new HumanResourcesType(0, rb.getString("wm.label.rm_normal_human_resource"), 0, "");
    // Put after the loop, so this normal bucket replaces any bucket built from resources keyed
    // "0/0".
    resourcesTypesMapByRcKeyAndSlKey.put("0/0", normalHrt);
    // Every team user joins the normal bucket whether assigned or not; only users with no resource
    // at all are also listed as unassigned.
    for(User u : team.getAllUserFromProjectMembers()) {
      normalHrt.addResourceUser(u.getUserKey());
      if(!addedUserKeys.contains(u.getUserKey())) {
        usersNotAssignedResource.add(u);
      }
    }
  }

  public int getCompanyKey() {
    return team.getCompanyKey();
  }
  
  public int getProjObjKey() {
    return team.getProjObjKey();
  }

  public List<Resource> getHumanResources() {
    return humanResources;
  }
  
  /**
   * 取得專案的team projTeam
   */
  public ProjTeam getTeam() {
    return team;
  }
  
  public List<User> getUsersNotAssignedResource() {
    return usersNotAssignedResource;
  }
  public List<HumanResourcesType> getHumanResourcesTypes() {
    // Returns a fresh list whose order follows HashMap iteration, not insertion.
    return new ArrayList<HumanResourcesType>(resourcesTypesMapByRcKeyAndSlKey.values());
  }

  public List<Resource> getHumanResourcesByUserKey(int userKey) {
    // ArrayListMultimap returns an empty list for an unknown key rather than null.
    return resourcesMapByUserKey.get(userKey);
  }

  public List<Integer> getHumanResourcesKeysByUserKey(int userKey) {
    List<Integer> ret = new ArrayList<Integer>();
    for (Resource res : resourcesMapByUserKey.get(userKey)) {
      ret.add(res.getResObjKey());
    }
    return ret;
  }

  // 依Resource Class及Skill Level抓取Team Member
  public Set<Integer> getUserKeys(int rcObjKey, int slObjKey) {
    // The lookup key uses the same "rc/sl" form, so 0 and 0 give the normal bucket with every team
    // user; an unknown pair gives a new empty set.
    HumanResourcesType hrt = resourcesTypesMapByRcKeyAndSlKey.get(rcObjKey + "/" + slObjKey);
    if (null != hrt) {
      return hrt.getUserKeys();
    } else {
      return new HashSet<Integer>();
    }

  }

  /**
   * Resource Class / Skill Level，及該Resource Class/Skill Level內專案成員中所有使用者的Key
   *
   */
  public class HumanResourcesType {
    private int rcObjKey;
    private String rcName;
    private int slObjKey;
    private String slName;
    private Set<Integer> userKeys;

    public HumanResourcesType(int rcObjKey, String rcName, int slObjKey, String slName) {
      super();
      this.rcObjKey = rcObjKey;
      this.rcName = rcName;
      this.slObjKey = slObjKey;
      this.slName = slName;
      userKeys = new HashSet<Integer>();
    }

    public void addResourceUser(Integer userKey) {
      this.userKeys.add(userKey);
    }

    public int getRcObjKey() {
      return rcObjKey;
    }

    public String getRcName() {
      return rcName;
    }

    public int getSlObjKey() {
      return slObjKey;
    }

    public String getSlName() {
      return slName;
    }

    public Set<Integer> getUserKeys() {
      return userKeys;
    }
    
    //若沒有資源類別，回傳空字串
    //若沒有Skill Level，僅回傳資源類別名字
    public String getDisplayName() {
      // A negative class key gives "", skill key 0 gives only the class name, anything else gives
      // "class / skill"; the normal bucket therefore shows only its localized label.
      if(getRcObjKey() < 0) 
        return "";
      if(getSlObjKey() == 0) 
        return getRcName();
      else
        return String.format("%s / %s", getRcName(), getSlName());
    }
  }

}
