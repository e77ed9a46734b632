// Stand-in for the vendor word-processing library (com.aspose.words.DocSaveOptions), written from its callers.
package com.aspose.words;

public class DocSaveOptions extends SaveOptions {
	public DocSaveOptions() {
		setSaveFormat(SaveFormat.DOC);
	}
}
