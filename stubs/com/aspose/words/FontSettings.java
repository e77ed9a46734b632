// Stand-in for the vendor word-processing library (com.aspose.words.FontSettings), written from its callers.
package com.aspose.words;

/** The font used where a document names none (PDF output). */
public class FontSettings {
	private static final FontSettings DEFAULT = new FontSettings();

	private final SubstitutionSettings substitutionSettings = new SubstitutionSettings();

	public static FontSettings getDefaultInstance() {
		return DEFAULT;
	}

	public SubstitutionSettings getSubstitutionSettings() {
		return substitutionSettings;
	}

	public static class SubstitutionSettings {
		private final DefaultFontSubstitution defaultFontSubstitution = new DefaultFontSubstitution();

		public DefaultFontSubstitution getDefaultFontSubstitution() {
			return defaultFontSubstitution;
		}
	}

	public static class DefaultFontSubstitution {
		private String defaultFontName;

		public String getDefaultFontName() {
			return defaultFontName;
		}

		public void setDefaultFontName(String defaultFontName) {
			this.defaultFontName = defaultFontName;
		}
	}
}
