/*
 * Read-only view of an indexed object: keys, text, attribute data and creator; getIsArchivedFlag
 * returns "N" unless overridden.
 */
package com.fenmetia.tm.data;

public interface LuceneSubject {
	int getRootObjKey();
	
	int getParentObjKey();
	
	int getParentObjType();

	int getObjKey();
	
	int getUdaSet();

	String getSummary();
	
	String getDescription();

	// true の場合、説明フィールドは HTML のコンテンツです。
	boolean descIsHTML();

	String getAttributeData();

	int getCreatedBy();

	String getKnowledgeTypes();

	default String getIsArchivedFlag() {
		return "N";
	}
}
