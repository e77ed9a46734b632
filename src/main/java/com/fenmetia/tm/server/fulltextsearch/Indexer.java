/*
 * Maintains an on-disk Lucene index at a given path. initSearchDB creates an empty index the first
 * time a path is used, createSearchIndex appends one document, and deleteSearchIndex removes
 * documents by the key string searchType + "-" + objKey. Each call opens and closes its own
 * Directory and IndexWriter, so no writer stays open between calls. createSearchIndex and
 * deleteSearchIndex are static synchronized and share the class monitor, while initSearchDB locks
 * a separate object and so does not block them.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.SearchUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Indexer {

	private static final Logger _cat = LoggerFactory.getLogger(Indexer.class);
	/**
	 * Guards only directory creation in initSearchDB; it is a different monitor from the one the
	 * synchronized methods hold.
	 */
	private final static Object _lock = new Object();

	/**
	 * Return the indexPath if the search DB already exists, otherwise, a new
	 * search DB will be created with it.
	 */
	public static String initSearchDB(String companyID, String indexPath) throws IOException {
		if (_cat.isDebugEnabled()) {
			_cat.debug("search index path is {}", indexPath);
		}

		// An existing path returns at once, without checking that it holds an index; this check
		// runs outside the lock, so two threads can both pass it.
		File dir = new File(indexPath);
		if (dir.exists()) {
			return indexPath;
		}

		synchronized (_lock) {
			Directory indexDir = null;
			IndexWriter writer = null;
			try {
				// mkdir creates only the last path element and returns false if it already exists
				// (for example, made by another thread) or cannot be made; then nothing is written
				// and the path is still returned.
				if (dir.mkdir()) {
					indexDir = FSDirectory.open(dir.toPath());
					// Opening and closing a writer on the empty directory writes an initial empty
					// index; nulling the writer afterwards keeps the finally block from closing it
					// twice.
					writer = new IndexWriter(indexDir, new IndexWriterConfig());
					writer.close();
					writer = null;
					_cat.info("created a new search db for {}", companyID);
				}
			} catch (IOException e) {
				_cat.warn("Failed to initialize search db for {}", companyID, e);
				// Rethrown after logging, and the finally block still releases the writer and
				// directory.
				throw e;
			} finally {
				// Errors from close are swallowed so they cannot hide the exception being
				// rethrown.
				try {if (writer != null) writer.close();} catch (Exception e) {}
				try {if (indexDir != null) indexDir.close();} catch (Exception e) {}
			}
		}

		return indexPath;
	}

	/**
	 * Create search index.
	 */
	public static synchronized void createSearchIndex(String indexPath,
			int rootObjKey, int parentObjKey, int parentObjType, int objKey,
			int udaSet, int searchType, String summary, String description,
			boolean descIsHTML, String attributeData, int createdBy,
			int createdAt, int lastModifiedAt, String knowledgeTypes, String isArchived) {

		if (_cat.isDebugEnabled()) _cat.debug("create search ");

		Directory indexDir = null;
		IndexWriter writer = null;
		try {
			// The CJK analyzer tokenizes the text fields; the deleteSearchIndex config needs none
			// because deleting by Term does not analyze.
			Analyzer analyzer = new CJKAnalyzer();
			indexDir = FSDirectory.open(Paths.get(indexPath));

			writer = new IndexWriter(indexDir, new IndexWriterConfig(analyzer));
			StringBuilder body = new StringBuilder();
			// Search type 26 indexes only attributeData; every other type builds description,
			// summary and attributeData joined by spaces, e.g. "d", "s", "a" gives "d s a", and a
			// null part appends the text "null".
			if (searchType == 26) {
				body.append(attributeData);
			} else {
				if (descIsHTML)
					body.append(SearchUtil.removeHTMLTags(description));
				else
					body.append(description);
				body.append(' ').append(summary);
				body.append(' ').append(attributeData);
			}

			// The key joins search type and object key, e.g. 3 and 42 give "3-42", the same form
			// deleteSearchIndex matches.
			CtuSearchDocument doc = new CtuSearchDocument(searchType + "-" + objKey, objKey, rootObjKey,
					parentObjKey, parentObjType, udaSet, searchType, summary,
					description, createdBy, new CtuDate(createdAt), new CtuDate(lastModifiedAt), knowledgeTypes,
					isArchived, body.toString());
			// addDocument never replaces an earlier document with the same key, so indexing an
			// object twice leaves two entries.
			writer.addDocument(doc.toLuceneDocument());
			writer.commit();
		} catch (Exception e) {
			// Every failure is only logged; the caller is not told that the document was not
			// added.
			_cat.warn("Failed to create index", e);
		} finally {
			try {if (writer != null) writer.close();} catch (Exception e) {}
			try {if (indexDir != null) indexDir.close();} catch (Exception e) {}
		}
	}

	/**
	 * Delete index by searchType and objectKey.
	 */
	public static synchronized void deleteSearchIndex(String indexPath, int objKey, int searchType) throws Exception{
		Directory indexDir = null;
		IndexWriter writer = null;
		try {
			indexDir = FSDirectory.open(Paths.get(indexPath));
			writer = new IndexWriter(indexDir, new IndexWriterConfig());
			// Removes every document whose index_obj_key term equals the key; the order is
			// searchType first, then objKey.
			writer.deleteDocuments(new Term("index_obj_key", searchType + "-" + objKey));
			// Closing commits the delete; unlike createSearchIndex, exceptions here reach the
			// caller.
			writer.close();
			writer = null;
		} finally {
			try {
				if (writer != null) writer.close();
				if (indexDir != null) indexDir.close();
			} catch (Exception e) { }
		}
	}
}
