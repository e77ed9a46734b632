/*
 * Groups three OBSRoot trees (internal, vendor and customer) and answers user, organization and
 * tree-node lookups across them as if they were one. Every lookup asks the internal root first,
 * then the vendor root, then the customer root, and returns the first non-null answer. A key
 * present in more than one tree therefore resolves to the internal tree before the vendor tree,
 * and to the vendor tree before the customer tree.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class CompanyOBS {

	private OBSRoot intOBSRoot;
	private OBSRoot vendorOBSRoot;
	private OBSRoot customerOBSRoot;

	/**
	 * Argument position fixes search order: the first root is searched first, the second next, the
	 * third last.
	 */
	public CompanyOBS(OBSRoot intOBSRoot, OBSRoot venOBSRoot, OBSRoot cusObsTree) {
		this.intOBSRoot = intOBSRoot;
		this.vendorOBSRoot = venOBSRoot;
		this.customerOBSRoot = cusObsTree;
	}

	public OBSRoot getInternalOBS() {
		return intOBSRoot;
	}

	public OBSRoot getVendorOBS() {
		return vendorOBSRoot;
	}

	public OBSRoot getCustomerOBS() {
		return customerOBSRoot;
	}

	public UserBrief getUserByUserID(String userID) {
		UserBrief user = intOBSRoot.getUserByUserID(userID);
		if (user != null) {
			return user;
		}
		user = vendorOBSRoot.getUserByUserID(userID);
		if (user != null) {
			return user;
		}
		// The customer root's answer is returned as is, so null here means none of the three roots
		// knew the user.
		return customerOBSRoot.getUserByUserID(userID);
	}

	public UserBrief getUserByUserKey(int userKey) {
		UserBrief user = intOBSRoot.getUserByUserKey(userKey);
		if (user != null) {
			return user;
		}
		user = vendorOBSRoot.getUserByUserKey(userKey);
		if (user != null) {
			return user;
		}
		return customerOBSRoot.getUserByUserKey(userKey);
	}

	public Organization getOrganization(int orgKey) {
		Organization org = intOBSRoot.getOrganization(orgKey);
		if (org != null) {
			return org;
		}
		org = vendorOBSRoot.getOrganization(orgKey);
		if (org != null) {
			return org;
		}
		return customerOBSRoot.getOrganization(orgKey);
	}

	public Organization getOrganizationByOrgId(String orgId) {
		Organization org = intOBSRoot.getOrganizationByOrgId(orgId);
		if (org != null) {
			return org;
		}
		org = vendorOBSRoot.getOrganizationByOrgId(orgId);
		if (org != null) {
			return org;
		}
		return customerOBSRoot.getOrganizationByOrgId(orgId);
	}

	public List<TreeNode> getTreeNodeChain(int orgKey) {
		List<TreeNode> nodes = intOBSRoot.getTreeNodeChain(orgKey);
		if (nodes != null) {
			return nodes;
		}
		nodes = vendorOBSRoot.getTreeNodeChain(orgKey);
		if (nodes != null) {
			return nodes;
		}
		return customerOBSRoot.getTreeNodeChain(orgKey);
	}

	public TreeNode getTreeNode(int orgKey) {
		TreeNode node = intOBSRoot.getTreeNode(orgKey);
		if (node != null) {
			return node;
		}
		node = vendorOBSRoot.getTreeNode(orgKey);
		if (node != null) {
			return node;
		}
		return customerOBSRoot.getTreeNode(orgKey);
	}

	/**
	 * Short-circuits like the lookups: a later root is consulted only when every earlier one
	 * returned false.
	 */
	public boolean containsOrganization(String orgId) {
		return intOBSRoot.containsOrganization(orgId)
				|| vendorOBSRoot.containsOrganization(orgId)
				|| customerOBSRoot.containsOrganization(orgId);
	}
}
