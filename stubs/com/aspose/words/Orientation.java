// Stand-in for the vendor word-processing library (com.aspose.words.Orientation), written from its callers.
package com.aspose.words;

public final class Orientation {
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;

	private Orientation() {
	}
}
