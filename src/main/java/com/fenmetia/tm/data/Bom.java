/*
 * Keeps the bill-of-materials items of one material instance in three lists (loaded, added,
 * removed) and turns them into a numbered tree. Every mutator edits a list or an item and then
 * calls init, which rebuilds the subitem-key index. build loads the nested sub-items through
 * bomDao into structureMap, passes that map to BomGraph, and writes each tree node's serial number
 * back onto its item. persist writes the three lists through bomDao, and diff renders localized
 * change lines against another Bom. Spring's @Configurable injection fills the data source, DBUtil
 * and DAO fields by type.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.db.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections.ListUtils;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class Bom implements Cloneable, ConfigurableObject {

	@Autowired
	private DataSource tmDB;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private BomDaoIF bomDao;
	
	/**
	 * Stays null until build has run.
	 */
	private BomTreeRoot<BomGraph.BomEdge> bomTreeRoot;

	private MaterialInstance instance;

	/**
	 * Holds the caller's list itself, not a copy, so removeItem also removes from the list that
	 * was passed in.
	 */
	private List<BomItem> oldItems;

	private List<BomItem> newItems;

	/**
	 * Filled only by removeItem with loaded items, which persist then deletes.
	 */
	private List<BomItem> deleteItems;

	/**
	 * Index by subitem key. It is rebuilt from getAllItems (loaded items first, then added ones),
	 * so an added item with the same key as a loaded one wins.
	 */
	private HashMap<Integer, BomItem> itemMap;

	/**
	 * Maps a material instance key to its direct items. build stores the instance's own items
	 * under its key and one entry for each sub-item instance that has children. BomGraph later
	 * adds an entry under key 0 to this same map.
	 */
	private HashMap<Integer, List<BomItem>> structureMap;

	private List<String> differences;

	public final BomTreeRoot<BomGraph.BomEdge> getBomTreeRoot() {
		return bomTreeRoot;
	}

	public Bom(MaterialInstance materialInstance, List<BomItem> items) {
		// tmDB, dbUtil and bomDao are injected by @Configurable, so no field initializer may use
		// them.
		// newItems must exist before init runs, because getAllItems unions oldItems with newItems.
		newItems = new LinkedList<BomItem>();
		deleteItems = new LinkedList<BomItem>();
		structureMap = new HashMap<Integer, List<BomItem>>();
		differences = new LinkedList<String>();
		instance = materialInstance;
		oldItems = items;
		init();
	}

	/**
	 * Rebuilds the index from scratch rather than patching it, so it is correct after any add,
	 * remove or edit.
	 */
	private void init() {
		itemMap = new HashMap<Integer, BomItem>();
		for (BomItem item : getAllItems()) {
			itemMap.put(item.getSubitemKey(), item);
		}
	}
	
	public final void build() throws ServerException {
		// getAllItems returns a fresh list, so items added after build are not part of this root
		// entry until build runs again.
		structureMap.put(instance.getMaterialInstanceKey(), getAllItems());
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			for (BomItem item : getAllItems()) {
				prepareStructureMap(conn, item);
			}
		} catch (SQLException e) {
			throw new ServerException("Fail to prepare structure map", e);
		} finally {
			// Runs on success and on failure alike, so the connection is released even when the
			// structure load throws.
			dbUtil.closeQuietly(conn);
		}
		
		// Throws a RuntimeException if any item leads back to a material already on its path, so
		// no tree is built in that case.
		BomGraph graph = new BomGraph(instance, structureMap);
		bomTreeRoot = new BomTreeRoot<BomGraph.BomEdge>(instance.getCompanyKey(), graph.getComputedEdges());
		bomTreeRoot.getNodeTree();
		
		// Each node wraps an edge, and the BS code goes to the edge's target item. An item reached
		// through several paths therefore ends up with the code of whichever node is visited last.
		for (TreeNode treeNode : bomTreeRoot.getAllNodesInOrder()) {
			BomGraph.BomEdge bomEdge = (BomGraph.BomEdge) treeNode.getValue();
			BomItem bomItem = bomEdge.getTo();
			bomItem.setBsCode(bomTreeRoot.getSerialNumberByNodeKey(treeNode.getNodeKey()));
		}
	}

	private void prepareStructureMap(Connection conn, BomItem item) throws SQLException {
		try {
			// Loads depth-first. An instance with no sub-items gets no map entry, and the
			// recursion stops there. A sub-item that appears under several parents is loaded again
			// each time.
			List<BomItem> subitems = bomDao.loadBomItems(item.getSubitemInstanceKey());
			if (!subitems.isEmpty()) {
				structureMap.put(item.getSubitemInstanceKey(), subitems);
			} else {
				return;
			}
			
			for (BomItem subitem : subitems) {
				prepareStructureMap(conn, subitem);
			}
		} catch (SQLException e) {
			// Each level wraps the cause again, so a failure deep in the tree carries one message
			// per ancestor instance key.
			throw new SQLException("Fail to load subitems of material instance " + item.getSubitemInstanceKey(), e);
		}
	}

	/**
	 * Check if the given material has BOM
	 * 
	 * @param materialInstanceKey
	 * @return true if the material has BOM, otherwise false
	 */
	public final boolean hasSubItem(int materialInstanceKey) {
		// Only gives true for keys loaded by build, or for key 0 once BomGraph has added it, and
		// false before build has run.
		return structureMap.keySet().contains(materialInstanceKey) && !structureMap.get(materialInstanceKey).isEmpty();
	}

	public final void addItem(BomItem item) {
		newItems.add(item);
		init();
	}

	/**
	 * If the key is unknown, getBomItem returns null and neither list changes.
	 */
	public final void removeItem(int subitemKey) {
		BomItem item = getBomItem(subitemKey);
		// A loaded item is queued for deletion in the store. An added item is simply dropped,
		// because it was never stored.
		if (oldItems.contains(item)) {
			oldItems.remove(item);
			deleteItems.add(item);
		} else {
			newItems.remove(item);
		}
		init();
	}
	
	/**
	 * The update edits the shared item in place. The init call keeps the same keys, since only the
	 * quantity changes.
	 */
	public final void updateItemQuantity(int subitemKey, float quantity) {
		getBomItem(subitemKey).setQuantity(quantity);
		init();
	}
	
	public final void updateItemDesc(int subitemKey, String description) {
		getBomItem(subitemKey).setDescription(description);
		init();
	}

	public final void updateItemNote(int subitemKey, String note) {
		getBomItem(subitemKey).setNote(note);
		init();
	}

	public final List<BomItem> getOldItems() {
		return oldItems;
	}

	public final List<BomItem> getNewItems() {
		return newItems;
	}

	public final BomItem getBomItem(int subitemKey) {
		return itemMap.get(subitemKey);
	}

	/**
	 * A new list on each call: loaded items first, then added ones. Changes to the returned list
	 * do not reach the Bom.
	 */
	public final List<BomItem> getAllItems() {
		return ListUtils.union(oldItems, newItems);
	}

	/**
	 * The order is creates, then updates, then deletes. The retry advice wraps the transaction
	 * advice, so every attempt runs in its own transaction.
	 */
	@Transactional
	@TransRetry
	public final void persist() {
		for (BomItem item : newItems) {
			bomDao.createBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey(), item.getQuantity(), item.getDescription(), item.getNote());
		}

		// Every loaded item is written back, whether it changed or not.
		for (BomItem item : oldItems) {
			bomDao.updateBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey(), item.getQuantity(), item.getDescription(), item.getNote());
		}
		
		for (BomItem item : deleteItems) {
			bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
		}
	}

	/**
	 * Resets differences on each call, so getDifferences shows only the latest comparison.
	 */
	public final void diff(Bom target, CtuResourceBundle rb) {
		differences = new LinkedList<String>();
		compareBomItems(target, rb);
	}

	private void compareBomItems(Bom target, CtuResourceBundle rb) {
		List<String> diffs = new LinkedList<String>();
		// Added items are always reported, even when target is null.
		for (BomItem item : newItems) {
			diffs.add(MessageFormat.format(composeNewSubItemMsgPattern(rb), item.getSubitemId()));
		}

		if (target == null) {
			differences.addAll(diffs);
			return;
		}

		// Loaded items are matched with target's items by subitem key. Items the target does not
		// know are skipped, and quantities are compared as exact floats.
		for (BomItem item : oldItems) {
			BomItem oldItem = target.getBomItem(item.getSubitemKey());
			if (oldItem == null) {
				continue;
			}

			if (oldItem.getQuantity() != item.getQuantity()) {
				diffs.add(MessageFormat.format(
					composeUpdQuantityMsgPattern(rb),
					item.getSubitemId(),
					oldItem.getQuantity(),
					item.getQuantity()
				));
			}
			
			if (!oldItem.getDescription().equals(item.getDescription())) {
				diffs.add(MessageFormat.format(
					composeUpdDescMsgPattern(rb),
					item.getSubitemId(),
					oldItem.getDescription(),
					item.getDescription()
				));
			}
			
			if (!oldItem.getNote().equals(item.getNote())) {
				diffs.add(MessageFormat.format(
					composeUpdNoteMsgPattern(rb),
					item.getSubitemId(),
					oldItem.getNote(),
					item.getNote()
				));
			}
		}
		
		// target is not null here, because the null case returned earlier. A removal is reported
		// only if the target still has that item.
		for (BomItem item : deleteItems) {
			BomItem oldItem = target.getBomItem(item.getSubitemKey());
			if (oldItem != null) {
				diffs.add(MessageFormat.format(composeDeleteSubItemMsgPattern(rb), item.getSubitemId()));
			}
		}

		differences.addAll(diffs);
	}

	/**
	 * Builds a MessageFormat pattern from localized labels with {0} for the sub-item id. For
	 * example, with the labels Create and Sub item and id A1, the line reads "* Create Sub item A1
	 * ".
	 */
	private String composeNewSubItemMsgPattern(CtuResourceBundle rb) {
		final StringBuilder sb = new StringBuilder();
		sb.append("* ")
			.append(rb.getString("log.create")).append(" ")
			.append(rb.getString("wm.label.bom_sub_item")).append(" ")
			.append("{0} ")
		;
		return sb.toString();
	}

	private String composeDeleteSubItemMsgPattern(CtuResourceBundle rb) {
		final StringBuilder sb = new StringBuilder();
		sb.append("* ")
			.append(rb.getString("log.delete")).append(" ")
			.append(rb.getString("wm.label.bom_sub_item")).append(" ")
			.append("{0} ")
		;
		return sb.toString();
	}

	/**
	 * {0} is the sub-item id, {1} the target's old quantity and {2} the new one. Each value sits
	 * on its own tab-indented line.
	 */
	private String composeUpdQuantityMsgPattern(CtuResourceBundle rb) {
		final StringBuilder sb = new StringBuilder();
		sb.append("* ")
			.append(rb.getString("wm.label.modified")).append(" ")
			.append(rb.getString("wm.label.bom_sub_item")).append(" ")
			.append("{0} ")
			.append(rb.getString("wm.label.bom.material.quantity")).append(": ").append("\n\t")
			.append(rb.getString("log.old_value")).append(": ").append("{1} ").append("\n\t")
			.append(rb.getString("log.new_value")).append(": ").append("{2} ")
		;
		return sb.toString();
	}
	
	private String composeUpdDescMsgPattern(CtuResourceBundle rb) {
		final StringBuilder sb = new StringBuilder();
		sb.append("* ")
			.append(rb.getString("wm.label.modified")).append(" ")
			.append(rb.getString("wm.label.bom_sub_item")).append(" ")
			.append("{0} ")
			.append(rb.getString("wm.label.bom.material.desc")).append(": ").append("\n\t")
			.append(rb.getString("log.old_value")).append(": ").append("{1} ").append("\n\t")
			.append(rb.getString("log.new_value")).append(": ").append("{2} ")
		;
		return sb.toString();
	}
	
	private String composeUpdNoteMsgPattern(CtuResourceBundle rb) {
		final StringBuilder sb = new StringBuilder();
		sb.append("* ")
			.append(rb.getString("wm.label.modified")).append(" ")
			.append(rb.getString("wm.label.bom_sub_item")).append(" ")
			.append("{0} ")
			.append(rb.getString("wm.label.bom.material.note")).append(": ").append("\n\t")
			.append(rb.getString("log.old_value")).append(": ").append("{1} ").append("\n\t")
			.append(rb.getString("log.new_value")).append(": ").append("{2} ")
		;
		return sb.toString();
	}

	public final List<String> getDifferences() {
		return differences;
	}

	/**
	 * Object.clone copies the fields shallowly. The item lists are then replaced: loaded items are
	 * copied one by one, the added list starts empty, and init re-indexes the copies. Edits to the
	 * clone's items therefore leave this Bom's items untouched.
	 */
	@Override
	protected final Bom clone() {
		try {
			Bom clone = (Bom) super.clone();
			clone.oldItems = new LinkedList<BomItem>();
			clone.newItems = new LinkedList<BomItem>();
			for (BomItem item : oldItems) {
				clone.oldItems.add(item.clone());
			}
			clone.init();
			return clone;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Leaves instance, oldItems and itemMap null, so init, build and getAllItems need the other
	 * constructor's state.
	 */
	public Bom() {
		newItems = new LinkedList<BomItem>();
		deleteItems = new LinkedList<BomItem>();
		structureMap = new HashMap<Integer, List<BomItem>>();
		differences = new LinkedList<String>();
	}

	
}
