// Stand-in for the vendor word-processing library (com.aspose.words.Node), written from its callers; the document is an Apache POI XWPFDocument, read and changed through its XML.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A node of a Word document: a view of one element of the document's XML.
 */
public abstract class Node {
	static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	final Document doc;
	Element xml;

	Node(Document doc, Element xml) {
		this.doc = doc != null ? doc : (Document) this;
		this.xml = xml;
	}

	public abstract int getNodeType();

	/** The element that holds this node's children. */
	Element content() {
		return xml;
	}

	/** The node for an element, or null for an element that is no node (properties, text). */
	static Node wrap(Document doc, Element e) {
		if (!W.equals(e.getNamespaceURI())) {
			return null;
		}
		switch (e.getLocalName()) {
		case "tbl": return new Table(doc, e);
		case "tr": return new Row(doc, e);
		case "tc": return new Cell(doc, e);
		case "p": return new Paragraph(doc, e);
		case "sdt": return new StructuredDocumentTag(doc, e);
		case "r": return e.getElementsByTagNameNS(W, "drawing").getLength() > 0 ? new Shape(doc, e) : new Run(doc, e);
		default: return null;
		}
	}

	/**
	 * The child nodes of the given type (NodeType.ANY for all), in document order; deep also
	 * takes the children's descendants.
	 */
	public <T extends Node> NodeCollection<T> getChildNodes(int nodeType, boolean deep) {
		List<Node> nodes = new ArrayList<Node>();
		collect(content(), nodeType, deep, nodes);
		return new NodeCollection<T>(nodes);
	}

	private void collect(Element parent, int nodeType, boolean deep, List<Node> nodes) {
		for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				Node n = wrap(doc, (Element) c);
				if (n != null && (nodeType == NodeType.ANY || n.getNodeType() == nodeType)) {
					nodes.add(n);
				}
				if (deep) {
					collect(n == null ? (Element) c : n.content(), nodeType, true, nodes);
				}
			}
		}
	}

	public boolean hasChildNodes() {
		return getChildNodes(NodeType.ANY, false).getCount() > 0;
	}

	/** Removes the child nodes; the element's properties stay. */
	public void removeAllChildren() {
		for (Node n : getChildNodes(NodeType.ANY, false)) {
			n.xml.getParentNode().removeChild(n.xml);
		}
	}

	/** The text of the node, with line breaks as ControlChar.LINE_BREAK. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		text(content(), sb);
		return sb.toString();
	}

	private static void text(Element e, StringBuilder sb) {
		for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				Element ce = (Element) c;
				String name = ce.getLocalName();
				if ("t".equals(name)) {
					sb.append(textOf(ce));
				} else if ("br".equals(name)) {
					sb.append(ControlChar.LINE_BREAK);
				} else if ("tab".equals(name)) {
					sb.append('\t');
				} else if (!name.endsWith("Pr")) {
					text(ce, sb);
					if ("p".equals(name)) {
						sb.append('\r');
					}
				}
			}
		}
	}

	/** The text inside an element (the XML store offers no DOM level 3). */
	static String textOf(Element e) {
		StringBuilder sb = new StringBuilder();
		for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE || c.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
				sb.append(c.getNodeValue());
			}
		}
		return sb.toString();
	}

	/** A new WordprocessingML element of this node's document. */
	Element element(String localName) {
		return doc.dom.createElementNS(W, "w:" + localName);
	}

	/** Adds a child node to this node, moving it from wherever it was. */
	void append(Node child) {
		content().appendChild(child.xml);
	}
}
