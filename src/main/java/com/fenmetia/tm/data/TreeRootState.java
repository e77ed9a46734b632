/*
 * Tracks which tree nodes are opened, as a set of integer node keys, and which single node has
 * focus; isParentsOpened checks that state against the node chain a TreeRoot returns for a key.
 */
package com.fenmetia.tm.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeRootState {

	public Integer getFocusedNodeKey() {
		return focusNodeKey;
	}

	public void focus(int nodeKey) {
		focusNodeKey = nodeKey;
	}

	public void open(int nodeKey) {
		openedNodeKeys.add(nodeKey);
	}

	public void close(int nodeKey) {
		openedNodeKeys.remove(nodeKey);
	}

	public void focusAndOpen(int nodeKey) {
		focus(nodeKey);
		open(nodeKey);
	}

	public boolean isOpened(int nodeKey) {
		return openedNodeKeys.contains(nodeKey);
	}

	/**
	 * Returns false at the first chain node that is not in the opened set; an empty chain yields
	 * true.
	 */
	public boolean isParentsOpened(TreeRoot tree, int nodeKey) {
		List<TreeNode> nodes = tree.getTreeNodeChain(nodeKey);
		for (TreeNode node : nodes) {
			if (!isOpened(node.getNodeKey())) {
				return false;
			}
		}
		return true;
	}

	public boolean isFocused(int nodeKey) {
		// Stays null until focus is first called, so no key counts as focused before then.
		return focusNodeKey != null && focusNodeKey.equals(nodeKey);
	}

	public void toggle(int nodeKey) {
		if (isOpened(nodeKey)) {
			close(nodeKey);
		} else {
			open(nodeKey);
		}

	}

	private Set<Integer> openedNodeKeys = new HashSet<Integer>();
	private Integer focusNodeKey;
}
