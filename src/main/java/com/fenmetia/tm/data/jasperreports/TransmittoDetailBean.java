/*
 * Holds the seven text fields of one transmittal line, each with a getter and setter that only
 * read or replace it; every field is null until set.
 */
package com.fenmetia.tm.data.jasperreports;

/**
 * One line of a transmittal report: a document sent, with its copies and comment.
 */
public class TransmittoDetailBean {

	/**
	 * Copies, pieces and revision are kept as text, not numbers, so any formatting the caller puts
	 * in them reaches the report unchanged.
	 */
	private String serial;
	private String description;
	private String drawings;
	private String revNo;
	private String copies;
	private String pieces;
	private String comment;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDrawings() {
		return drawings;
	}

	public void setDrawings(String drawings) {
		this.drawings = drawings;
	}

	public String getRevNo() {
		return revNo;
	}

	public void setRevNo(String revNo) {
		this.revNo = revNo;
	}

	public String getCopies() {
		return copies;
	}

	public void setCopies(String copies) {
		this.copies = copies;
	}

	public String getPieces() {
		return pieces;
	}

	public void setPieces(String pieces) {
		this.pieces = pieces;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
