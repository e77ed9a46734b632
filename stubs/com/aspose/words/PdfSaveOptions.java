// Stand-in for the vendor word-processing library (com.aspose.words.PdfSaveOptions), written from its callers.
package com.aspose.words;

public class PdfSaveOptions extends SaveOptions {
	public PdfSaveOptions() {
		setSaveFormat(SaveFormat.PDF);
	}
}
