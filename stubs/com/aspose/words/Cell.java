// Stand-in for the vendor word-processing library (com.aspose.words.Cell), written from its callers.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Cell extends Node {
	Cell(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.CELL;
	}

	/** The cell's paragraphs; adding one appends it to the cell. */
	public NodeCollection<Paragraph> getParagraphs() {
		List<Node> paragraphs = new ArrayList<Node>();
		for (Object p : getChildNodes(NodeType.PARAGRAPH, false)) {
			paragraphs.add((Node) p);
		}
		return new NodeCollection<Paragraph>(paragraphs, this);
	}
}
