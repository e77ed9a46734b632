/*
 * Turns a structure map (instance key to direct items) into a directed JUNG graph under a
 * synthetic root item, then into a sorted list of numbered edges for a tree. init first checks for
 * paths that lead back to a material, then adds vertices and edges recursively from the root.
 * After that it walks the graph depth-first, so every path gets its own BomEdge with a fresh key
 * and its parent edge's key.
 */
package com.fenmetia.tm.data;

import edu.uci.ics.jung.graph.DirectedSparseGraph;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BomGraph {

	private MaterialInstance instance;
	
	private HashMap<Integer, List<BomItem>> structureMap;
	
	/**
	 * Edge names are only the string form of currentEdgeKey. The edges carry no data of their own.
	 */
	private DirectedSparseGraph<BomItem, String> graph;
	
	/**
	 * Both counters start here, so no edge key can be 0, which marks an edge with no parent.
	 */
	private static final int EDGE_KEY_START_FROM = 100;
	
	private int currentEdgeKey;
	
	private int bomEdgeKey;
	
	private List<BomEdge> computedEdges;

	public BomGraph(MaterialInstance instance, HashMap<Integer, List<BomItem>> structureMap) {
		graph = new DirectedSparseGraph<BomItem, String>();
		currentEdgeKey = EDGE_KEY_START_FROM;
		bomEdgeKey = EDGE_KEY_START_FROM;
		computedEdges = new LinkedList<BomEdge>();
		this.instance = instance;
		this.structureMap = structureMap;

		init();
	}
	
	private void init() {
		BomItem rootItem = new BomItem(
			-1, -1, "",
			0, 0,
			"", "", "", "",
			0, "",
			1.0F, 0.0F,
			"", ""
		);
		
		// self
		BomItem self = new BomItem(
			0, 0, "",
			instance.getMaterialInstanceKey(), instance.getMaterialKey(),
			instance.getRevision(), instance.getMaterialId(), instance.getMaterialNo(),
			instance.getName(), instance.getStatus(),
			instance.getUnit(), instance.getPricePerUnit(),
			(float) 1, "", ""
		);
		// structureMap is the caller's map, so this entry under key 0 is also visible to Bom.
		structureMap.put(0, Arrays.asList(self));
		
		validateItemRelationships();
		processItem(null, rootItem);
		findPaths(rootItem, null);
		
		Collections.sort(computedEdges);
	}

	private void validateItemRelationships() {
		List<Integer> itemKeysCauseTrouble = new LinkedList<Integer>();
		// Only the instance's top-level items start a check, each with an empty path. All
		// offending material keys are collected before the single throw.
		for (BomItem item : structureMap.get(instance.getMaterialInstanceKey())) {
			if (checkItemExistenceOnPath(new LinkedList<BomItem>(), item)) {
				itemKeysCauseTrouble.add(item.getMaterialKey());
			}
		}
		
		if (!itemKeysCauseTrouble.isEmpty()) {
			throw new RuntimeException("closed paths caused by Material: " + itemKeysCauseTrouble.toString());
		}
	}

	/**
	 * One path list is passed down the whole recursion; each item is removed again once its
	 * sub-items are checked, so it holds only the items on the current path.
	 */
	private boolean checkItemExistenceOnPath(List<BomItem> itemsOnCurrentPath, BomItem item) {
		// The path list works as a stack: push here, pop when all sub-items pass. Returning true
		// early leaves the path unpopped, but the search ends at that point anyway.
		itemsOnCurrentPath.add(item);
		for (BomItem subItem : findSubItems(item)) {
			if (checkExistance(itemsOnCurrentPath, subItem)) {
				return true;
			} else if (checkItemExistenceOnPath(itemsOnCurrentPath, subItem)) {
				return true;
			}
		}
		itemsOnCurrentPath.remove(itemsOnCurrentPath.size() - 1);
		return false;
	}
	
	private boolean checkExistance(List<BomItem> items, BomItem target) {
		for (BomItem checkItem : items) {
			// Items match by material rather than by identity, so two different items of the same
			// material on one path count as a loop.
			if (checkItem.comesFromTheSameMaterial(target)) {
				return true;
			}
		}
		
		return false;
	}

	private void processItem(BomItem parent, BomItem item) {
		graph.addVertex(item);
		
		if (parent != null) {
			// Postfix increment gives edge names 100, 101 and so on in creation order.
			graph.addEdge(currentEdgeKey++ + "", parent, item);
		}
		
		List<BomItem> subItems = findSubItems(item);
		
		for (BomItem subItem : subItems) {
			processItem(item, subItem);
		}
	}
	
	private List<BomItem> findSubItems(BomItem item) {
		if (structureMap.containsKey(item.getSubitemInstanceKey())) {
			return structureMap.get(item.getSubitemInstanceKey());
		} else {
			return new LinkedList<BomItem>();
		}
	}
	
	private void findPaths(BomItem item, BomEdge parentEdge) {
		// The successor order comes from JUNG, so edge keys follow that order, not structureMap's.
		BomItem[] children = graph.getSuccessors(item).toArray(new BomItem[0]);
		int parentedgeSeqNo;
		for (BomItem child : children) {
			if (parentEdge != null) {
				parentedgeSeqNo = parentEdge.getBomEdgeKey();
			} else {
				// Edges out of the root get parent key 0, which marks them as top-level.
				parentedgeSeqNo = 0;
			}
			
			// A vertex reached through several parents is expanded once per parent. Each path
			// through it gets its own edges and keys.
			BomEdge edge = new BomEdge(bomEdgeKey++, item, child, parentedgeSeqNo);
			computedEdges.add(edge);
			
			findPaths(child, edge);
		}
	}
	
	public final List<BomEdge> getComputedEdges() {
		return computedEdges;
	}
	
	public DirectedSparseGraph<BomItem, String> getGraph() {
		return graph;
	}

	/**
	 * Inner class, so each edge belongs to the BomGraph that made it. As a tree element, its key
	 * is bomEdgeKey and its parent key is parentEdgeKey.
	 */
	public class BomEdge implements Comparable<BomEdge>, TreeNodeElement {
		
		private final int bomEdgeKey;
		
		private final BomItem from;
		
		private final BomItem to;
		
		private final int parentEdgeKey;
		
		public BomEdge(final int bomEdgeKey, final BomItem from, final BomItem to, final int parentEdgeKey) {
			this.bomEdgeKey = bomEdgeKey;
			this.from = from;
			this.to = to;
			this.parentEdgeKey = parentEdgeKey;
		}

		@Override
		public final String toString() {
			return MessageFormat.format("Edge {2} (Parent Edge: {3}) " + "- From Vertex {0} To Vertex {1}", 
					from.getSubitemId(),
					to.getSubitemId(),
					bomEdgeKey,
					parentEdgeKey
				)
			;
		}
		
		public final int getBomEdgeKey() {
			return bomEdgeKey;
		}

		public final BomItem getFrom() {
			return from;
		}

		public final BomItem getTo() {
			return to;
		}

		public final int getParentEdgeKey() {
			return parentEdgeKey;
		}

		@Override
		public final int compareTo(BomEdge target) {
			if (!getFrom().comesFromTheSameMaterial(target.getFrom())) {
				return getFrom().getSubitemKey() - target.getFrom().getSubitemKey();
			} else {
				return getTo().getSubitemKey() - target.getTo().getSubitemKey();
			}
		}
	
		@Override
		public int getTreeParentObjKey() {
			return getParentEdgeKey();
		}
		
		@Override
		public int getKey() {
			return getBomEdgeKey();
		}
		
		@Override
		public String getName() {
			return toString();
		}
		
		@Override
		public int getObjType() {
			// Returns -1 for every edge.
			return -1;
		}

	}
	
}
