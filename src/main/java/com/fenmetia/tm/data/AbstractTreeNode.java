package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;

import java.util.LinkedList;
import java.util.List;

/**
 * 對 Tree 可 traverse 的行為
 */
public abstract class AbstractTreeNode<T> {
	/** 父節點，可為 null */
	protected AbstractTreeNode<T> _parent;
	/** 子節點列表，自己和自己一定不能在孩子列表 */
	protected List<AbstractTreeNode<T>> _children = new LinkedList<AbstractTreeNode<T>>();
	/** Cache 用，用在 leaf node 根在 level 幾 */
	protected int _treeLevel;

	public AbstractTreeNode<T> getParent() {
		return _parent;
	}

	public void setParent(AbstractTreeNode<T> parent) {
		this._parent = parent;
	}

	public int getChildrenSize() {
		return _children.size();
	}

	public boolean hasChildren() {
		return !_children.isEmpty();
	}

	/** 為了給不同型態的子類別處理，具體轉換為何種型態由該子類別實作 */
	public abstract T getValue() throws ServerException;

	// --- Work with Transversal algorithm --- //

	/** 加子節點 */
	public void addChild(AbstractTreeNode<T> child) {
		// A null child is ignored. The cache is cleared before the childAdded hook runs, so the
		// hook never sees stale cached values.
		if (child != null) {
			_children.add(child);
			clearCache();
			childAdded();
		}
	}

	/** 清空個別 Node 儲存的 cache */
	abstract void clearCache();

	/**
	 * Empty hooks for subclasses. childRemoved is never called from this class.
	 */
	protected void childRemoved() {
	}

	protected void childAdded() {
	}

	public int getTreeLevel() {
		return _treeLevel;
	}

	/** 為了效能考量，cache level in tree */
	public void setTreeLevel(int level) {
		// Only stores the value; nothing here recomputes it when the tree changes.
		_treeLevel = level;
	}
}
