// Stand-in for the vendor word-processing library (com.aspose.words.StructuredDocumentTag), written from its callers.
package com.aspose.words;

import org.w3c.dom.Element;

/**
 * A content control (w:sdt). Its kinds (getSdtType) are 10 picture, 11 rich text (also a control
 * without a kind), 12 plain text and 0 any other kind.
 */
public class StructuredDocumentTag extends Node {
	StructuredDocumentTag(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.STRUCTURED_DOCUMENT_TAG;
	}

	private Element part(Element parent, String name) {
		for (org.w3c.dom.Node c = parent == null ? null : parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && name.equals(c.getLocalName())) {
				return (Element) c;
			}
		}
		return null;
	}

	@Override
	Element content() {
		Element c = part(xml, "sdtContent");
		if (c == null) {
			c = element("sdtContent");
			xml.appendChild(c);
		}
		return c;
	}

	private String property(String name) {
		Element e = part(part(xml, "sdtPr"), name);
		return e == null ? "" : e.getAttributeNS(W, "val");
	}

	public int getSdtType() {
		Element pr = part(xml, "sdtPr");
		if (part(pr, "picture") != null) return 10;
		if (part(pr, "text") != null) return 12;
		for (String kind : new String[] {"comboBox", "dropDownList", "date", "docPartObj", "docPartList", "group", "citation", "bibliography", "equation"}) {
			if (part(pr, kind) != null) return 0;
		}
		return 11;
	}

	public String getTitle() {
		return property("alias");
	}

	public String getTag() {
		return property("tag");
	}

	/** Takes the tag away and leaves its content in its place. */
	public void removeSelfOnly() {
		Element c = content();
		while (c.getFirstChild() != null) {
			xml.getParentNode().insertBefore(c.getFirstChild(), xml);
		}
		xml.getParentNode().removeChild(xml);
	}
}
