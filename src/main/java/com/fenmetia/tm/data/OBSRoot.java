/*
 * Holds a tree of organizations, with an Organization as each node's value, and answers lookups by
 * organization key, org id, code, user key and user id. TreeRoot supplies the tree and its key,
 * code and chain lookups. This class adds three hash indexes, filled once in the constructor from
 * the same list given to the tree, so each id or user lookup first maps to an organization key and
 * then fetches the node. Tree-walking helpers collect direct or all descendant children,
 * optionally skipping suspended ones. A reporting lookup climbs a user's organization chain to
 * find a department with a supervisor.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OBSRoot<T extends OrganizationBase> extends com.fenmetia.tm.data.TreeRoot {	

	// key: org_id , value : org_key
	private Map<String, Integer> orgIdToOrgKey = new HashMap<String, Integer>();

	// key: user_key , value : org_key
	private Map<Integer, Integer> userKeyToOrgKey = new HashMap<Integer, Integer>();
	
	// key: user_id , value : org_key
	private Map<String, Integer> userIDToOrgKey = new HashMap<String, Integer>();

	/**
	 * The list must hold Organization elements, since the index builder reads it that way; super
	 * builds the tree first, then the indexes are built.
	 */
	public OBSRoot(int treeKey, List organizations) {
		super(treeKey, organizations);
		createIndexesForLookupLater(organizations);
	}

	public List<TreeNode> getAllOrganizationNodes() {
		return getAllNodesInOrder();
	}

	/**
	 * Casts each node value to Organization and keeps the tree's node order; a value of another
	 * type throws ClassCastException.
	 */
	public List<Organization<T>> getAllOrganizations() {
		List<Organization<T>> OrganizationList = new LinkedList<Organization<T>>();
		List<TreeNode> tNodeList = getAllNodesInOrder();
		for (TreeNode kNode : tNodeList) {
			OrganizationList.add((Organization) kNode.getValue());
		}
		return OrganizationList;
	}

	/**
	 * return directly child-Organization of a internal Organization
	 */
	public List<Organization> getChildOrganizations(int organizationObjKey) {
		// The key must exist in the tree, because the returned node is used without a null check.
		TreeNode<Organization> tNode = getTreeNode(organizationObjKey);
		List<Organization> OrganizationList = new LinkedList<Organization>();
		for (TreeNode<Organization> kNodeObj : tNode.getChildren()) {
			OrganizationList.add(kNodeObj.getValue());
		}
		return OrganizationList;
	}
	
	/**
	 * return directly child-Organization of a internal Organization
	 * exclude the node that suspended
	 */
	public List<Organization> getActiveChildOrganizations(int organizationObjKey) { 
		TreeNode<Organization> tNode = getTreeNode(organizationObjKey);
		List<Organization> OrganizationList = new LinkedList<Organization>();
		for (TreeNode<Organization> kNodeObj : tNode.getChildren()) {
		    // A suspended child is skipped together with its whole subtree in
		    // getAllActiveChildOrganizations, because that recursion only descends through
		    // children returned here.
		    if (kNodeObj.getValue().getOrgBase().isSuspended())
		        continue;
		    
			OrganizationList.add(kNodeObj.getValue());
		}
		return OrganizationList;		
	}
	
    /**
     * get all descendent nodes of a internal Organization
     */
    @SuppressWarnings("unchecked")
    public List<Organization> getAllChildOrganizations(int organizationObjKey) {
        // Depth-first pre-order: each child is added, then all of its descendants, before the next
        // sibling; for children A (with child A1) and B the result is A, A1, B.
        List<Organization> organizationList = new LinkedList();

        for(Organization o : getChildOrganizations(organizationObjKey)) {
            organizationList.add(o);
            if(!getChildOrganizations(o.getOrgObjKey()).isEmpty()) {
                organizationList.addAll(getAllChildOrganizations(o.getOrgObjKey()));
            }
        }

        return organizationList;
    }	
	
	/**
	 * get all  descendent active nodes of a internal Organization
	 */
	@SuppressWarnings("unchecked")
	public List<Organization> getAllActiveChildOrganizations(int organizationObjKey){
	    List<Organization> organizationList = new LinkedList();

        for(Organization o : getActiveChildOrganizations(organizationObjKey)) {
            organizationList.add(o);
            if(!getActiveChildOrganizations(o.getOrgObjKey()).isEmpty()) {
               organizationList.addAll(getAllActiveChildOrganizations(o.getOrgObjKey()));
            }
        }

        return organizationList;	    
	}
	
	public Organization<T> getOrganization(int organizationObjKey) {
		TreeNode tNode = getTreeNode(organizationObjKey);
		if (tNode != null) {
			Organization<T> value = (Organization) tNode.getValue();
			return value;
		}
		return null;

	}

	/**
	 * Resolves through userKeyToOrgKey; if a user is listed in several organizations, the one
	 * indexed last wins.
	 */
	public Organization<T> getOrganizationByUserKey(int userKey) {
		Integer organizationObjKey = userKeyToOrgKey.get(userKey);
		if (organizationObjKey != null) {
			return getOrganization(organizationObjKey.intValue());
		}

		return null;
	}

	public Organization<T> getOrganizationByUserID(String userID) {
		Integer organizationObjKey = userIDToOrgKey.get(userID);
		if (organizationObjKey != null) {
			return getOrganization(organizationObjKey.intValue());
		}

		return null;
	}
	
	/**
	 * 根据人员key获取所在组织节点的人员摘要信息
	 */
	public UserBrief getUserByUserKey(int userKey) {
	    Organization org = getOrganizationByUserKey(userKey);
	    if(org == null)
	        return null;
	    
	    List<UserBrief> personnels = org.getPersonnels();
	    // The index only names the organization; the user's own record is found by scanning its
	    // personnel for the same key.
	    for(UserBrief person : personnels)
	        if(person.getUserKey() == userKey)
	            return person;
	    
	    return null;	    
	}
	
	/**
	 * 根据人员id获取所在组织节点的人员摘要信息
	 */
	public UserBrief getUserByUserID(String userID) {
	    Organization<T> org = getOrganizationByUserID(userID);
	    if(org == null)
	        return null;
	    
	    // The index lookup above matches the ID exactly, while this scan ignores case.
	    for(UserBrief person : org.getPersonnels())
        if(person.getUserID().equalsIgnoreCase(userID))
            return person;
	    
	    return null;	    
	}	

	/**
	 * Any parse failure, including a null or non-numeric string, yields null rather than an
	 * exception.
	 */
	public Organization<T> getOrganization(String organizationObjKey) {
		try {
			return getOrganization(Integer.parseInt(organizationObjKey));
		} catch (Exception e) {
			return null;
		}

	}

	public List<TreeNode> getOrganizationChain(int organizationObjKey) {
		return getTreeNodeChain(organizationObjKey);
	}

	public String getOrgsNameByOrgKeys(String orgKeys) {
		return this.getOrgsNameByOrgKeys(orgKeys, ",");
	}

	/**
	 * 根据机构的key获取机构名称列表字符串
	 */
	public String getOrgsNameByOrgKeys(String orgKeys, String delimiters) {
		StringBuilder nameStr = new StringBuilder();
		// Keys are always split on commas, and delimiters is used only to join the names. Tokens
		// that fail to parse are logged and skipped, and keys with no organization are skipped
		// without a log.
		for (String tempKey : CtuUtil.makeTokens(orgKeys, ",")) {
			try {
				Organization<T> organization = this.getOrganization(Integer.parseInt(tempKey));
				if (organization != null) {
					nameStr.append(delimiters).append(organization.getOrgBase().getName());
				}
			} catch (Exception ex) {
				_cat.warn("invalid orgKey in getOrgsNameByOrgKeys of OBSRoot , wrong keyStr :" + tempKey);
			}
		}

		// Every name is prefixed with the delimiter, so removing the first literal occurrence
		// drops the leading one; keys "3,7" with names A and B and delimiter ";" build ";A;B" and
		// return "A;B".
		return nameStr.toString().replaceFirst(Pattern.quote(delimiters), "");
	}

	/**
	 * 通过id查找Organization
	 */
	public Organization<T> getOrganizationByOrgId(String orgId) {
		Integer organizationObjKey = orgIdToOrgKey.get(orgId);
		if (organizationObjKey != null) {
			return getOrganization(organizationObjKey.intValue());
		}

		return null;
	}

	/**
	 * Checks only the org-id index, so it answers only for ids present at construction.
	 */
	public boolean containsOrganization(String orgId) {
		return orgIdToOrgKey.containsKey(orgId);
	}
	
	
	/**
	 * 通过组织编码查找组织节点。
	 * @param bsCode	组织编码
	 * @return			查找结果，如果查不到则返回null
	 */
	public Organization<T> getOrganizationByBsCode(String bsCode) {
		TreeNode node = getTreeNodeBySN(bsCode);
		if (node != null) {
			Organization<T> value = (Organization) node.getValue();
			return value;
		}
		return null;
	}

	private void createIndexesForLookupLater(List<Organization<T>> organizations) {
		for (Organization<T> org : organizations) {
			// HashMap put overwrites, so a repeated org id, user key or user id keeps the
			// organization that comes later in the list.
			this.orgIdToOrgKey.put(org.getOrgBase().getId(), org.getOrgObjKey());
			for (UserBrief user : org.getPersonnels()) {
				this.userKeyToOrgKey.put(user.getUserKey(), org.getOrgObjKey());
				this.userIDToOrgKey.put(user.getUserID(), org.getOrgObjKey());
			}
		}
	}
	
    /**
     * 查找用户的上级组织，对于部门管理者，返回的是上级部门
     */
    public Organization<T> getReportToOrganization(int userKey) {
        Organization<T> organization = getOrganizationByUserKey(userKey);
        // Only users indexed at construction are found; any other user raises
        // IllegalStateException. The assert below is checked only when assertions are enabled.
        if(organization == null) throw new IllegalStateException(String.format("user(%s) not found!", userKey));
        assert organization.getOrgBase().isInternal() : "right now, getReportToOrganization only supports internal obs";
        int orgKey = organization.getOrgObjKey();
        if(organization.getOrgBase() instanceof Department) {
            Department dep = (Department)organization.getOrgBase();
            // A department's manager reports above it, so the search starts from the parent
            // organization's key instead.
            if(dep.managedBy(userKey))
                orgKey = organization.getOrgBase().getParentObjKey();
        }
        List<TreeNode> organizationChain = getOrganizationChain(orgKey);
        // The chain is reversed in place before walking. The walk returns the first Department
        // with a supervisor, and gives null at the first node whose base is not a Department or
        // when the chain ends.
        Collections.reverse(organizationChain);
        for (TreeNode treeNode : organizationChain) {
            Organization<T> org = (Organization<T>)treeNode.getValue();
            T orgBase = org.getOrgBase();
            if (!(orgBase instanceof Department)) break;
            Department dep = (Department)org.getOrgBase();
            if (dep.hasSupervisor()) return org;
        }
        return null;
    }
	
}
