package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LuceneSubject;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.util.List;

/**
 * Interface for Search Service<br/>
 * 
 */
public interface SearchIF extends IFServer {

	/**
	 * The implementation first deletes any entry with the same objKey and searchType, so calling
	 * this again replaces the entry instead of adding a second one.
	 */
	public void createSearchIndex(Company company, int rootObjKey,
			int parentObjKey, int parentObjType, int objKey, int udaSet,
			int searchType, String summary, String description,
			boolean descIsHTML, String attributeData, int createdBy,
			int createdAt, int lastModifiedAt, String knowledgeTypes,
			String isArchived);

	/**
	 * To create search index for tm docs
	 * @param company
	 * @param searchType
	 * @param docSubject
	 * @param createdAt
	 * @param lastModifiedAt
	 */
	public void createSearchIndex(Company company, int searchType,
			LuceneSubject docSubject, int createdAt, int lastModifiedAt);

	/**
	 * An index entry is identified by objKey together with searchType, so the same objKey can have
	 * separate entries under different search types.
	 */
	public void deleteSearchIndex(Company company, int objKey, int searchType);

	public void rebuildSearchDB(Company company);

	/**
	 * The implementation returns an empty list instead of throwing when the index cannot be opened
	 * or the search fails.
	 */
	public List<CtuSearchDocument> basicSearch(Company company,
			String rootObjKeys, String queryString) throws ServerException;

	/**
	 * Advanced Search
	 * @param company
	 * @param user
	 * @param fs
	 * @return search result document list
	 * @throws ServerException
	 */
	public List<CtuSearchDocument> advancedSearch(Company company, User user,
			FormSetting<?> fs) throws ServerException;

	/**
	 * Use for user search
	 * 
	 * @param company
	 * @param queryString
	 * @return search result document list
	 */
	public List<CtuSearchDocument> userSearch(Company company, String queryString);

	/**
	 * Use for org search
	 * 
	 * @param company
	 * @param queryString
	 * @return search result document list
	 */
	public List<CtuSearchDocument> orgSearch(Company company, String queryString);

	/**
	 * check permission for search result
	 * 
	 * @param docs
	 *            search result
	 * @param user
	 *            current user
	 */
	public void checkSearchResultPermission(List<CtuSearchDocument> docs,
			User user);

	/**
	 * @param docs
	 *            search result docs to compute location
	 * @param project
	 *            location
	 */
	public void computeDocLocation(List<CtuSearchDocument> docs, Project project);
}
