/*
 * Contract for uda definitions, their tags and tag files, which are attached files carrying a
 * creation time, user, sequence number, name, type, path and size. Most methods take a company key
 * and a parent object key, and definitions are further addressed by set and ref number. It also
 * covers ordering and detail- or summary-view flags per definition, parallel to MarsBiaDefDaoIF.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.TagFile;

import java.sql.Timestamp;
import java.util.List;

public interface MarsUdaDefDaoIF {

	public MarsUdaDef loadMarsUdaDef(int companyKey,
									 int parentObjKey,
									 int udaSet,
									 int udaRefNo);

	public List<MarsUdaDef> loadAllMarsUdaDefs(
			int companyKey,
			int parentObjKey);

	public List<MarsUdaDef> loadAllMarsUdaDefsByIssueTypeKey(
	        int companyKey,
            int parentObjKey,
            int issueTypeKey
			);

	public List<MarsUdaTag> loadMarsUdaTags(
			int companyKey,
			int parentObjKey);

	/**
	 * Takes only company and parent, with no set or ref number, unlike loadMarsBiaTag.
	 */
	public MarsUdaTag loadMarsUdaTag(
			int companyKey,
			int parentObjKey);

	public List<TagFile> loadTagFiles(
			int companyKey,
			int parentObjKey);

	public int createMarsUdaDef(MarsUdaDef udaDef);

	void createMarsUdaTag(
			int companyKey,
			int parentObjKey,
			int udaSet,
			int udaRefNo,
			String tagName,
			int tagSeqNo);

	void createTagFile(
			int companyKey,
			int parentObjKey,
			int udaRefNo,
			Timestamp createdDate,
			int userKey,
			int fileSeqNo,
			String fileName,
			String fileType,
			String filePath,
			int fileSize);

	/**
	 * Has no parent object or set argument, so it addresses the tag by company and ref number
	 * alone.
	 */
	public void updateMarsUdaTag(
			int companyKey,
			int udaRefNo,
			String udaTagName);

	public int updateMarsUdaDef(MarsUdaDef udaDef);

	public void deleteMarsUdaDef(int companyKey,
								 int parentObjKey,
								 int udaSet,
								 int udaRefNo);

	public void deleteMarsUdaTag(int companyKey,
								 int parentObjKey,
								 int udaSet,
								 int udaRefNo);

	/**
	 * Tag files are addressed by tagFileKey, and getTagFile takes no company key.
	 */
	public void deleteTagFile(
			int companyKey,
			int tagFileKey);

	public TagFile getTagFile(int tagFileKey);

	void setMarsUdaDefSeqNo(
			int companyKey,
			int parentObjKey,
			int udaSet,
			int udaRefNo,
			int udaSeqNo);

	void setUdaDefDetailView(
			int companyKey,
			int parentObjKey,
			int udaSet,
			int udaRefNo,
			String detailViewFlag
	);

	void setUdaDefSummaryView(
			int companyKey,
			int parentObjKey,
			int udaSet,
			int udaRefNo,
			String summaryViewFlag
	);

	int loadUdaDefType(
			int companyKey,
			int udaRefNo);
}
