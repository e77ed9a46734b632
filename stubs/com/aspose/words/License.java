// Stand-in for the vendor word-processing library (com.aspose.words.License), written from its callers. This stand-in refuses every licence file.
package com.aspose.words;

import java.io.IOException;
import java.io.InputStream;

public class License {
	/** Refuses the licence: the stand-in accepts none. The stream is closed. */
	public void setLicense(InputStream licence) throws IOException {
		licence.close();
		throw new IllegalStateException("the licence is refused");
	}
}
