// Stand-in for the vendor word-processing library (com.aspose.words.Row), written from its callers.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Row extends Node {
	Row(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.ROW;
	}

	public CellCollection getCells() {
		List<Node> cells = new ArrayList<Node>();
		for (Object c : getChildNodes(NodeType.CELL, false)) {
			cells.add((Node) c);
		}
		return new CellCollection(cells, this);
	}
}
