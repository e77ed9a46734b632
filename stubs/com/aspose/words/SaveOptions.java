// Stand-in for the vendor word-processing library (com.aspose.words.SaveOptions), written from its callers.
package com.aspose.words;

/** How a document is saved. */
public abstract class SaveOptions {
	private int saveFormat;
	private boolean exportGeneratorName = true;
	private String tempFolder;

	public int getSaveFormat() {
		return saveFormat;
	}

	public void setSaveFormat(int saveFormat) {
		this.saveFormat = saveFormat;
	}

	/** Whether the file names the program that made it. */
	public boolean isExportGeneratorName() {
		return exportGeneratorName;
	}

	public void setExportGeneratorName(boolean exportGeneratorName) {
		this.exportGeneratorName = exportGeneratorName;
	}

	/** Where temporary files go while saving (null: in memory). */
	public String getTempFolder() {
		return tempFolder;
	}

	public void setTempFolder(String tempFolder) {
		this.tempFolder = tempFolder;
	}
}
