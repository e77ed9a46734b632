/*
 * Carries one uploaded file as saved on disk, with its form input name, content type and client
 * file name. The size values are read from the file each time they are requested.
 */
package com.fenmetia.tm.server.file;

import com.fenmetia.framework.common.FileUtil;

import java.io.File;

public class UploadedFile {
	
	private String originalFileName;
	private File file;
	private String inputName;
	private String contentType;
	
	public UploadedFile(File file, String contentType, String inputName, String originalFileName) {
		this.file = file;
		this.contentType = contentType;
		this.inputName = inputName;
		this.originalFileName = originalFileName;
	}
	
	/**
	 * The saved file's name must be the integer key. For example, a file named "1234" gives 1234;
	 * any other name makes parseInt throw.
	 */
	public int getFileKey() {
		return Integer.parseInt(this.file.getName());
	}
	
	public File getFile() {
		return this.file;
	}
	
	public String getFileType() {
		return this.contentType;
	}	
	
	public String getOriginalFileName() {
		return this.originalFileName;
	}

	public long getFileSize() {
		// With no file the size is 0, so getReadableFileSize still returns a value.
		return this.file != null ? this.file.length() : 0;
	}
	
	public String getReadableFileSize() {
		return FileUtil.bytesToDisplaySize(getFileSize());
	}
	
	public String getInputName() {
		return this.inputName;
	}
	
}
