/*
 * Declares the news data operations that NewsDao implements for plain and worksheet entries:
 * single loads, filtered and unfiltered lists, a free-form search, inserts and updates. Every
 * operation takes a company key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.WorkSheetNews;

import java.sql.Timestamp;
import java.util.List;

//@formatter:off
public interface NewsDaoIF {
	 /**
	  * In NewsDao this throws instead of returning null when no single matching entry exists.
	  */
	 News loadNews(final int newsObjKey, final int companyKey);
	 
	 /**
	  * Variants without "All" skip entries whose expiration date is before today; the "All"
	  * variants return every entry.
	  */
	 List<News> loadNewsListByParentKey(final int parentObjKey, final int companyKey);
	 
	 List<News> loadAllNewsListByParentKey(final int parentObjKey, final int companyKey);
	 
	 List<News> loadNewsListByProjKey(final int projObjKey, final int companyKey);
	 
	 List<News> loadAllNewsListByProjKey(final int projObjKey, final int companyKey);

	 /**
	  * Each Literal is SQL text that continues its branch's WHERE clause. The worksheet fragment
	  * matters only when hasWorkSheet is true.
	  */
	 List<News> findNewsList(final int companyKey, final Literal extraWhere, final boolean hasWorkSheet, final Literal workSheetExtraWhere);
	  
	 /**
	  * newsObjKey is supplied by the caller; NewsDao does not generate it.
	  */
	 void createNews(final int newsObjKey, final int companyKey, final int projObjKey, final int parentObjKey, 
			 final int createdBy, final Timestamp expirationDate, final String newsSummary, 
			 final String newsDesc, final String newsIsHtml);
	 
	 void updateNews(final int newsObjKey, final int companyKey, final int parentObjKey, final Timestamp expirationDate, 
			 final String isArchivedFlag, final String newsSummary, final String newsDesc, final String newsIsHtml);

	 WorkSheetNews loadWorkSheetNews(final int workSheetNewsObjKey, final int companyKey);
	 
	 List<WorkSheetNews> loadNewsListByWorkSheetObjKey(final int workSheetObjKey, final int companyKey);
	 
	 List<WorkSheetNews> loadAllNewsListByWorkSheetObjKey(final int workSheetObjKey, final int companyKey);
	 
	 List<WorkSheetNews> loadWorkSheetNewsByNewsKey(final int newsKey, final int companyKey);

	 void createWorkSheetNews(final int workSheetNewsObjKey, final int companyKey, final int workSheetObjKey, final int parentObjKey, 
			 final int createdBy, final Timestamp expirationDate, final String workSheetNewsSummary, 
			 final String workSheetNewsDesc, final String workSheetNewsIsHtml);
	 
	 /**
	  * oldWorkSheetNews is the key of the wsa_news row to overwrite.
	  */
	 void updateWorkSheetNews(final int oldWorkSheetNews, final int companyKey, final int parentObjKey, 
			 final Timestamp expirationDate, final String isArchivedFlag, final String workSheetNewsSummary, 
			 final String workSheetNewsDesc, final String workSheetNewsIsHtml);
}
//@formatter:on
