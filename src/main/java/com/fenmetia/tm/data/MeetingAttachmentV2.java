/*
 * Carries one meeting attachment, which may be minutes, an uploaded file or a URL, and turns it
 * into named SQL parameters for Spring JDBC. The type field holds one of the three TYPE constants;
 * getAttachmentType maps it to a separate numeric code, and isInstance tells whether a meeting
 * instance key is set. clone makes a shallow copy.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class MeetingAttachmentV2 implements Cloneable {
    private Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Values of the type field; getAttachmentType translates them.
     */
    public static final int TYPE_MINUTES = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_URL = 2;
    
    private int companyKey;
    private int meetingKey;
    private int meetingInstanceKey;
    private int attachmentKey;
    private int createBy;
    private String createByName;
    private String createById;
    private Timestamp createAt;
    private Timestamp lastModifiedAt;
    private String attachmentName;
    private String fileName;
    private String fileType;
    private int fileSize;
    private String mimeType;
    private String contentUrl;
    private int type;
    private int attachmentType;
    
    
	/*******************************
    * Constructor
    *******************************/
    public MeetingAttachmentV2() {
    }

    /**
     * createByName and createById are not set here and stay null until their setters run.
     */
    public MeetingAttachmentV2(int companyKey
            , int meetingKey
            , int meetingInstanceKey
            , int attachmentKey
            , int createBy
            , Timestamp createAt
            , Timestamp lastModifiedAt
            , String attachmentName
            , String fileName
            , String fileType
            , int fileSize
            , String mimeType
            , String contentUrl
            , int type
            ) {
        this.companyKey = companyKey;
        this.meetingKey = meetingKey;
        this.meetingInstanceKey = meetingInstanceKey;
        this.attachmentKey = attachmentKey;
        this.createBy = createBy;
        this.createAt = createAt;
        this.lastModifiedAt = lastModifiedAt;
        this.attachmentName = attachmentName;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.contentUrl = contentUrl;
        this.type = type;
    }

    /**
     * Parameter names match the property names; the creation and modification timestamps and the
     * creator's name and id are left out, so SQL using this source can refer only to the twelve
     * names added here.
     */
    public MapSqlParameterSource toSqlParams() {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("companyKey", getCompanyKey()); 
        params.addValue("meetingKey", getMeetingKey()); 
        params.addValue("meetingInstanceKey", getMeetingInstanceKey()); 
        params.addValue("attachmentKey", getAttachmentKey()); 
        params.addValue("createBy", getCreateBy()); 
        params.addValue("attachmentName", getAttachmentName()); 
        params.addValue("fileName", getFileName()); 
        params.addValue("fileType", getFileType()); 
        params.addValue("fileSize", getFileSize()); 
        params.addValue("mimeType", getMimeType()); 
        params.addValue("contentUrl", getContentUrl()); 
        params.addValue("type", getType()); 
        return params;
    }
    
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getMeetingKey() {
		return meetingKey;
	}
	public void setMeetingKey(int meetingKey) {
		this.meetingKey = meetingKey;
	}
	public int getMeetingInstanceKey() {
		return meetingInstanceKey;
	}
	public void setMeetingInstanceKey(int meetingInstanceKey) {
		this.meetingInstanceKey = meetingInstanceKey;
	}
	public int getAttachmentKey() {
		return attachmentKey;
	}
	public void setAttachmentKey(int attachmentKey) {
		this.attachmentKey = attachmentKey;
	}

	public int getCreateBy() {
		return createBy;
	}

	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}

	public String getCreateByName() {
		return createByName;
	}

	public void setCreateByName(String createByName) {
		this.createByName = createByName;
	}

	public String getCreateById() {
		return createById;
	}

	public void setCreateById(String createById) {
		this.createById = createById;
	}

	public Timestamp getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Timestamp createAt) {
		this.createAt = createAt;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
	public String getAttachmentName() {
		return attachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Object.clone copies field by field, so the copy shares the Timestamp objects and the logger
	 * with this one, and changing a shared Timestamp in place affects both. Since the class
	 * implements Cloneable the catch is not expected to run, but would return null.
	 */
	public MeetingAttachmentV2 clone() {
		MeetingAttachmentV2 obj = null;
		try {
			obj = (MeetingAttachmentV2) super.clone();
		} 
		catch (CloneNotSupportedException e) {
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Computed from type on each call: 0 gives 9, 1 gives 2, 2 gives 1, and any other value gives
	 * 0.
	 */
	public int getAttachmentType() {
		switch(getType()) {
		case TYPE_MINUTES:
			return 9;
		case TYPE_FILE:
			return 2;
		case TYPE_URL:
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * Kept out of Jackson output; true only for a positive instance key, so 0 or a negative key
	 * means no instance.
	 */
	@JsonIgnore
	public boolean isInstance() {
		return meetingInstanceKey > 0;
	}
}
