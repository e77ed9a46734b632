/*
 * Contract for reading and updating bia definitions and their tags, keyed by company, parent
 * object, set and ref number. MarsBiaDefDao implements it in the shown code.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTag;

import java.util.List;

public interface MarsBiaDefDaoIF {
	List<MarsBiaDef> loadDefaultMarsBiaDefs(
			int companyKey,
			int parentObjKey,
			int biaSet);

	List<MarsBiaTag> loadMarsBiaTags(
			int companyKey,
			int parentObjKey);

	/**
	 * Unlike loadMarsBiaTags, this targets one ref number and, in the shown implementation,
	 * expects exactly one row.
	 */
	MarsBiaTag loadMarsBiaTag(
			int companyKey,
			int parentObjKey,
			int biaRefNo
	);

	/**
	 * The shown implementation returns the count of updated rows.
	 */
	int updateMarsBiaDef(MarsBiaDef marsBiaDef);

	void updateMarsBiaTag(
			int companyKey,
			int parentObjKey,
			int biaRefNo,
			String biaTagName
	);

	List<MarsBiaDef> loadMarsBiaDefs(
			int companyKey,
			int biaSet
	);

	/**
	 * issueTypeKey is stored as parent_obj_key for each copied base row.
	 */
	void createDefaultBiaDefs(
			int companyKey,
			int issueTypeKey);

	void setBiaDefSeqNo(
			int companyKey,
			int parentObjKey,
			int biaSet,
			int biaRefNo,
			int biaSeqNo
			);

	void setBiaDefDetailView(
			int companyKey,
			int parentObjKey,
			int biaSet,
			int biaRefNo,
			String detailViewFlag
			);

	void setBiaDefSummaryView(
			int companyKey,
			int parentObjKey,
			int biaSet,
			int biaRefNo,
			String summaryViewFlag
	);

	void createBiaDef(
			int parentObjKey,
			int set,
			int refNo,
			int type,
			int seqNo,
			String isInDetailView,
			String isInSummaryView,
			int companyKey,
			String isRequiredFlag,
			String tagName,
			String biaName,
			String biaDescription
			);
}
