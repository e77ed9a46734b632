// Stand-in for the vendor word-processing library (com.aspose.words.NodeCollection), written from its callers.
package com.aspose.words;

import java.util.Iterator;
import java.util.List;

/** Nodes in document order. */
public class NodeCollection<T extends Node> implements Iterable<T> {
	private final List<Node> nodes;
	private final Node owner;

	NodeCollection(List<Node> nodes) {
		this(nodes, null);
	}

	NodeCollection(List<Node> nodes, Node owner) {
		this.nodes = nodes;
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) nodes.get(index);
	}

	public int getCount() {
		return nodes.size();
	}

	/** Appends the node to the node that owns this collection. */
	public void add(T node) {
		owner.append(node);
		nodes.add(node);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		return (Iterator<T>) nodes.iterator();
	}
}
