package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T extends TreeNodeElement> extends AbstractTreeNode<T> {
    private final TreeRoot root; // the tree root
    private final int nodeKey;
    private final int parentNodeKey;
    @Deprecated
    private boolean isOpen = false;
    private T nodeElement;
    private List<T> childrenValues;

    public TreeNode(T nodeElement, TreeRoot<T> root) {
        this.nodeElement = nodeElement;
        this.root = root;
        // Key and parent key are read once, so later changes to the element do not move the node.
        // A null element gives 0 for both.
        nodeKey = (nodeElement == null) ? 0 : nodeElement.getKey();
        parentNodeKey = (nodeElement == null) ? 0 : nodeElement.getTreeParentObjKey();
    }

    /**
     * Clear the cache (local variables) in the object
     */
    @Override
    public void clearCache() {
        // Call this after the children change, or getChildrenValues keeps returning the old list.
        childrenValues = null;
    }

    // Immutable properties
    @Override
    public T getValue() {
        return nodeElement;
    }

    public int getNodeKey() {
        return nodeKey;
    }

    public int getParentNodeKey() {
        return parentNodeKey;
    }

    /** the tree root */
    public TreeRoot getRoot() {
        return root;
    }

    @Deprecated
    public boolean isOpened() {
        return isOpen;
    }

    @Deprecated
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Depth-first, parent before children. A node with a null element is skipped, but its children
     * still get level + 1, so top-level nodes under the level-0 dummy get level 1.
     */
    public List<TreeNode<T>> makeNodeTree(List<TreeNode<T>> list, int level) {
        if (nodeElement != null) { // avoid adding the node with a null element
            setTreeLevel(level);
            list.add(this);
        }
        int nextLevel = level + 1;
        Iterator<TreeNode<T>> it = getChildren().iterator();
        while (it.hasNext()) {
            TreeNode childNode = it.next();
            childNode.makeNodeTree(list, nextLevel);
        }
        return list;
    }

    /**
     *
     * @param superNodeKey the key of the parent node
     * @return true if this node is a descendant of node with superNodeKey
     */
    public boolean isDescendent(int superNodeKey) {
        if (superNodeKey == 0) {
            return false;
        }
        // The walk starts at this node, so a node counts as its own descendant. It stops at the
        // first node with key 0, or after a node that has no parent.
        for (TreeNode<T> tNode = this; tNode != null && tNode.getNodeKey() != 0; tNode = (TreeNode<T>) tNode._parent) {
            if (tNode.nodeKey == superNodeKey) {
                return true;
            }
        }
        return false;
    }

    public List<T> getChildrenValues() throws ServerException {
        if (childrenValues != null) {
            // The same cached list instance is returned until clearCache, so a caller's changes to
            // it show in later calls.
            return childrenValues;
        }
        List<T> tmpChildrenValues = new LinkedList<>();
        Iterator<TreeNode<T>> it = getChildren().iterator();
        while (it.hasNext()) {
            tmpChildrenValues.add((T) it.next().getValue());
        }
        this.childrenValues = tmpChildrenValues;
        return childrenValues;
    }

    /**
     *
     * @return A list contains child nodes
     */
    public List<TreeNode<T>> getChildren() {
        // A new list on each call, so changing it leaves the tree as it is.
        List<TreeNode<T>> list = new LinkedList<>();
        Iterator<AbstractTreeNode<T>> it = _children.iterator();
        while (it.hasNext()) {
            list.add((TreeNode) it.next());
        }
        return list;
    }

    /**
     *
     * @return the index of this node in parent tree node
     */
    public int getNodeIndex() {
        TreeNode<T> parentNode = (TreeNode<T>) getParent();
        List<TreeNode<T>> childNode = parentNode.getChildren();
        int index = childNode.indexOf(this);
        if (index == -1) {
            return -1;
        } else {
            // 1-based, so the first child gives 1.
            return index + 1;
        }
    }

}
