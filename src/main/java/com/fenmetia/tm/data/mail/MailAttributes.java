/*
 * Carries the sender, subject, HTML body and attachments of one outgoing mail. The sender name and
 * address are fixed at construction, while the other parts are set later and read back through the
 * getters. Setting an ICS calendar part marks the mail as a calendar item.
 */
package com.fenmetia.tm.data.mail;

import jakarta.mail.internet.MimeBodyPart;

import java.util.ArrayList;
import java.util.List;

public class MailAttributes {

	private String fromName;
	private String fromEmailAddress;
	private String subject;
	private String htmlContent;
	private MimeBodyPart icsAttachment;
	private List<MimeBodyPart> attachments;
	
	public MailAttributes(String fromName, String fromEmailAddress) {
		this.fromName = fromName;
		this.fromEmailAddress  = fromEmailAddress;
	}
	
	/**
	 * True exactly when an ICS part is set, and setting that part back to null makes this false
	 * again.
	 */
	public boolean isOutlook() {
		return icsAttachment != null;
	}
	
	/**
	 * Returns false both for a list that was never set and for an empty one.
	 */
	public boolean hasAttachments() {
		return attachments != null && !attachments.isEmpty();
	}

	public String getFromName() {
		return fromName;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public String getSubject() {
		return subject;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public MimeBodyPart getIcsAttachment() {
		return icsAttachment;
	}

	public List<MimeBodyPart> getAttachment() {
		return attachments;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public void setIcsAttachment(MimeBodyPart icsAttachment) {
		this.icsAttachment = icsAttachment;
	}

	/**
	 * Stores the caller's list itself, so later addAttachment calls append into that same list.
	 */
	public void setAttachments(List<MimeBodyPart> attachments) {
		this.attachments = attachments;
	}

	public void addAttachment(MimeBodyPart attachment) {
		// The list is created on first use, so a new instance can add attachments without calling
		// setAttachments first.
		if (attachments == null) {
			attachments = new ArrayList<MimeBodyPart>();
		}
		attachments.add(attachment);
	}
	
}
