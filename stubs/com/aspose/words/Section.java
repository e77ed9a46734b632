// Stand-in for the vendor word-processing library (com.aspose.words.Section), written from its callers.
package com.aspose.words;

/** The (only) section of a document. */
public class Section {
	private final Document doc;

	Section(Document doc) {
		this.doc = doc;
	}

	public PageSetup getPageSetup() {
		return doc.pageSetup;
	}
}
