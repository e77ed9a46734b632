/*
 * Gives typed access to a company's material categories kept in the superclass tree, plus a
 * separate root category that is not in the node list handed to the superclass. Lookups by key,
 * code, key list, ancestor chain, full ordering and children each unwrap tree nodes into their
 * category values.
 */
package com.fenmetia.tm.data;

import com.google.common.collect.Lists;

import java.util.List;

public class MaterialTreeRoot<T extends MaterialCategory> extends TreeRoot<MaterialCategory> {
	private MaterialCategory root;
	
	public MaterialTreeRoot(int companyKey, MaterialCategory root, List<MaterialCategory> pers) {
		super(companyKey, pers);
		this.root = root;
	}
	
	public MaterialCategory getRoot() {
		return root;
	}
	
	public MaterialCategory getCategory(int categoryKey) {
		// Key 0 is answered from the root field without consulting the tree.
		if(categoryKey == 0) {
			return root;
		}
		return (MaterialCategory) getTreeNode(categoryKey).getValue();
	}

	public MaterialCategory getCategoryByCode(String code) {
		TreeNode node = getTreeNodeBySN(code);
		if (node != null) {
			return (MaterialCategory) node.getValue();
		}
		// Returned when no node has the given code.
		return null;
	}
	
	public List<MaterialCategory> getCategories(List<Integer> categoryKeys) {
		List<MaterialCategory> categories = Lists.newArrayList();
		for(Integer key : categoryKeys) {
			categories.add(getCategory(key));
		}
		return categories;
	}
	
	public List<MaterialCategory> getCategoryChain(int categoryKey) {
		// The root is always first, followed by the categories of the node chain for the key, in
		// the order the superclass returns them.
		List<MaterialCategory> categories = Lists.newArrayList(root);
		for(TreeNode<MaterialCategory> node : getTreeNodeChain(categoryKey)) {
			categories.add(node.getValue());
		}
		return categories;
	}

	public List<MaterialCategory> getAllCategories() {
		List<MaterialCategory> categories = Lists.newArrayList();
		List<TreeNode<MaterialCategory>> nodes = getAllNodesInOrder();
		for(TreeNode<MaterialCategory> node : nodes) {
			categories.add(node.getValue());
		}
		return categories;
	}
	
	public List<MaterialCategory> getChildCategories(int categoryKey) {
		List<TreeNode<MaterialCategory>> childNodes = getAllChildren(categoryKey);
		List<MaterialCategory> categories = Lists.newArrayList();
		for(TreeNode<MaterialCategory> node : childNodes) {
			categories.add(node.getValue());
		}
		return categories;
	}
}
