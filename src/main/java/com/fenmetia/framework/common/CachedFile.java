/*
 * Holds one cached file's content, either as bytes or as text, with its modification time and an
 * approximate size.
 */
package com.fenmetia.framework.common;

public class CachedFile {
	private long _lastModified;
	private byte[] _byteArray = null;
	private String _charArray = null;
	private int size;
	
	public CachedFile(byte[] byteArray, long lastModified) {
		_lastModified =  lastModified;
		_byteArray = byteArray;
		size    = byteArray.length;
	}

	public CachedFile(String charArray, long lastModified) {
		_lastModified =  lastModified;
		_charArray = charArray;
		// Text is counted as two bytes per char, so 10 chars give size 20.
		size    = (charArray.length() << 1);
	}

	public long lastModified() {
		return _lastModified;
	}

	public int size() {
		return size;
	}
	
	public String getCharArray() {
		return _charArray;
	}
	
	public byte[] getByteArray() {
		return _byteArray;
	}
}
