// Stand-in for the vendor word-processing library (com.aspose.words.Table), written from its callers.
package com.aspose.words;

import org.w3c.dom.Element;

public class Table extends Node {
	Table(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.TABLE;
	}

	public NodeCollection<Row> getRows() {
		return getChildNodes(NodeType.ROW, false);
	}
}
